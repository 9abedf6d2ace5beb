/*
 * Maps a balance reply: a success flag and message around a data object with available and used
 * amounts and a note.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * The coin balance.
 */
public class UserCoinCountResponse {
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
         * Doubles, so fractional amounts survive, and a missing key reads as 0.0. Summing many
         * doubles can pick up binary rounding error, and formatting for display is left to the
         * caller.
         */
        private double availQty;
        private double usedQty;
        private String note;

        public double getAvailQty() {
            return availQty;
        }

        public void setAvailQty(double availQty) {
            this.availQty = availQty;
        }

        public double getUsedQty() {
            return usedQty;
        }

        public void setUsedQty(double usedQty) {
            this.usedQty = usedQty;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
