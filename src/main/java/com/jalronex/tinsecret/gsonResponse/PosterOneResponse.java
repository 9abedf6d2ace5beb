/*
 * Maps one listing of a poster library: a data object with a truncation flag, a marker, a cdn
 * string and a contents list of entries, each with a type, path, name and url. Callers check
 * status, then data, then iterate contents, and each of these may be null when its key is missing.
 */
package com.jalronex.tinsecret.gsonResponse;

import java.util.List;

/**
 * One folder level of the poster library.
 */
public class PosterOneResponse {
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
         * Spelled with a capital I, so its accessors come out as isIsTruncated and setIsTruncated;
         * the field name is left as it stands because renaming it changes the key a field-name
         * mapper reads.
         */
        private boolean IsTruncated;
        /**
         * Declared as Object so any JSON type fits. Callers must check the runtime type before
         * casting, and it can also be null.
         */
        private Object marker;
        private String cdn;
        private List<ContentsBean> contents;

        public boolean isIsTruncated() {
            return IsTruncated;
        }

        public void setIsTruncated(boolean IsTruncated) {
            this.IsTruncated = IsTruncated;
        }

        public Object getMarker() {
            return marker;
        }

        public void setMarker(Object marker) {
            this.marker = marker;
        }

        public String getCdn() {
            return cdn;
        }

        public void setCdn(String cdn) {
            this.cdn = cdn;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }

        public void setContents(List<ContentsBean> contents) {
            this.contents = contents;
        }

        public static class ContentsBean {
            /**
             * An int whose values come from the server; a missing key reads as 0.
             */
            private int type;
            /**
             * path, name and url are separate strings, and nothing here joins them with cdn.
             */
            private String path;
            private String name;
            private String url;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
