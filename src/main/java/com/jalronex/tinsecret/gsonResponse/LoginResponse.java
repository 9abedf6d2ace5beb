/*
 * Holds the parsed reply of a login call as a three-part envelope: a success flag, a message and a
 * nested data object with the user's identifiers and tokens as text. Callers read status first and
 * only then walk into getData(), because the nested object is null when the reply has no data key.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * Answer of the login endpoints.
 */
public class LoginResponse {
    /**
     * A primitive, so a reply that lacks this key reads as false, the same as an explicit failure.
     */
    private boolean status;
    private String msg;
    /**
     * Null when the reply carries no data object, so check it before calling the nested getters.
     */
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

    /**
     * Every field here is a String, so values such as discount or cardNo arrive as text and must
     * be parsed by the caller before any arithmetic.
     */
    public static class DataBean {
        private String uid;
        private String userKey;
        private String nickName;
        private String accountToken;
        private String accessJwt;
        private String cardNo;
        private String discount;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUserKey() {
            return userKey;
        }

        public void setUserKey(String userKey) {
            this.userKey = userKey;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAccountToken() {
            return accountToken;
        }

        public void setAccountToken(String accountToken) {
            this.accountToken = accountToken;
        }

        public String getAccessJwt() {
            return accessJwt;
        }

        public void setAccessJwt(String accessJwt) {
            this.accessJwt = accessJwt;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }
    }
}
