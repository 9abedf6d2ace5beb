/*
 * Carries a reply whose data object holds two image entries, each wrapped in its own one-field
 * class with a url string. The two wrappers differ only in the name of their string field, url
 * versus url_1, so they cannot share one class when filled by field name.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * The images of the main venue (Double 11) entries on the "My" page.
 */
public class MainVenueResponse {
    private boolean status;
    private String msg;
    private DataBean data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Either entry may be null on its own if its key is absent, so check each one before
         * reading its url.
         */
        private MyImgBean my_img;
        private MyImg1Bean my_img_1;

        public MyImgBean getMy_img() {
            return my_img;
        }

        public void setMy_img(MyImgBean my_img) {
            this.my_img = my_img;
        }

        public MyImg1Bean getMy_img_1() {
            return my_img_1;
        }

        public void setMy_img_1(MyImg1Bean my_img_1) {
            this.my_img_1 = my_img_1;
        }

        public static class MyImgBean {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public static class MyImg1Bean {
            /**
             * The field name is left as url_1 because it differs from the url field in the first
             * entry.
             */
            private String url_1;

            public String getUrl_1() {
                return url_1;
            }

            public void setUrl_1(String url_1) {
                this.url_1 = url_1;
            }
        }
    }
}
