/*
 * Maps the reply of a code lookup: the usual success flag and message around a data object with a
 * username, the code, a status and a last-use date, all as text.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * Answer of the ticket lookup of a scanned code.
 */
public class QRCcodeRes {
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
        private String username;
        private String code;
        /**
         * A String, unlike the boolean status of the outer reply. The two are separate values, and
         * this one is compared with equals rather than used as a flag.
         */
        private String status;
        /**
         * Raw text; any date parsing or comparison is left to the caller.
         */
        private String lastUseDate;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getLastUseDate() {
            return lastUseDate;
        }

        public void setLastUseDate(String lastUseDate) {
            this.lastUseDate = lastUseDate;
        }
    }
}
