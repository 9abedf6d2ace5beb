/*
 * List of date strings wrapped in the usual status, msg and data envelope. The dates are not
 * parsed here, and data is null when it is absent.
 */
package com.jalronex.tinsecret.gsonResponse;

import java.util.List;

/**
 * The days of the calendar that have promotions.
 */
public class CalendarDateResponse {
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
         * Kept in the order received; null, not empty, when absent.
         */
        private List<String> allDate;

        public List<String> getAllDate() {
            return allDate;
        }

        public void setAllDate(List<String> allDate) {
            this.allDate = allDate;
        }
    }
}
