/*
 * Two-level answer: status and msg at the top, with result and message in data. The two flags are
 * separate fields, so the caller has to read both; an absent data object is null.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * Answer of the bind-phone prompt check.
 */
public class BindPhoneResp {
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

    /**
     * Inner payload; result reads false when it is absent.
     */
    public static class DataBean {
        private boolean result;
        private String message;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
