package com.jalronex.tinsecret.gsonResponse;

/**
 * Answer of a bind check: data tells whether the value can be bound.
 */
public class BindCheckResponse {
    private boolean status;
    private String msg;
    private boolean data;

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

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
