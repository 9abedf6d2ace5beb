/*
 * Maps a profile reply: a success flag and message around a data object with name, birthday,
 * address parts, sex, avatar and a nested coin count. Every profile field is a String and becomes
 * null when its key is missing, so screens that show them need null checks. The coin count is its
 * own object and can be null as well.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * The user's profile.
 */
public class UserInfoResponse {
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
        private String nickName;
        /**
         * Held as text, with no parsing into a date type.
         */
        private String birthday;
        /**
         * address, province, city and district are separate strings, and nothing here joins them
         * into one line.
         */
        private String address;
        /**
         * A string rather than an enum or a number; the value is kept exactly as sent.
         */
        private String sex;
        private String province;
        private String city;
        private String district;
        private String avatar;
        private CoinCountBean coinCount;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public CoinCountBean getCoinCount() {
            return coinCount;
        }

        public void setCoinCount(CoinCountBean coinCount) {
            this.coinCount = coinCount;
        }

        public static class CoinCountBean {
            /**
             * An int, whereas UserCoinCountResponse.DataBean keeps availQty as a double, so this
             * field holds whole numbers only; a missing key reads as 0.
             */
            private int availQty;

            public int getAvailQty() {
                return availQty;
            }

            public void setAvailQty(int availQty) {
                this.availQty = availQty;
            }
        }
    }
}
