/*
 * Maps one page of history: a data object whose datas list holds entries with a typeDt code, a
 * creation date as text and a quantity as a double.
 */
package com.jalronex.tinsecret.gsonResponse;

import java.util.List;

/**
 * One page of the coin history.
 */
public class UserCoinListResponse {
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
         * Null rather than empty when the key is missing, so a loop over it needs a null check.
         */
        private List<DatasBean> datas;

        public List<DatasBean> getDatas() {
            return datas;
        }

        public void setDatas(List<DatasBean> datas) {
            this.datas = datas;
        }

        public static class DatasBean {
            /**
             * An int code from the server; a missing key reads as 0.
             */
            private int typeDt;
            private String createDate;
            /**
             * A double, so amounts with a fractional part are kept; nothing here checks its sign
             * or meaning.
             */
            private double qty;

            public int getTypeDt() {
                return typeDt;
            }

            public void setTypeDt(int typeDt) {
                this.typeDt = typeDt;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public double getQty() {
                return qty;
            }

            public void setQty(double qty) {
                this.qty = qty;
            }
        }
    }
}
