/*
 * Models the reply for an account page: a success flag and message around a data object split into
 * five independent sections, for identity card, bindings, bank, Douyin and passport. Each section
 * is its own nested class, and any section can be null while the others are filled, so a caller
 * reads getData() and then checks each section on its own. Numeric fields are primitives and fall
 * back to zero when their key is missing, while text fields fall back to null.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * The account page: identity card, bindings, bank card, Douyin and passport.
 */
public class MyAccountResponse {
    /**
     * The outer flag is a boolean, unlike the int status fields inside IdcardBean and
     * PassportBean; they are separate fields with different types.
     */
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
         * Any of these five may be null independently, so a filled bind section says nothing about
         * whether the others are present.
         */
        private IdcardBean idcard;
        private BindBean bind;
        private BankBean bank;
        private DouyinBean douyin;
        private PassportBean passport;

        public IdcardBean getIdcard() {
            return idcard;
        }

        public void setIdcard(IdcardBean idcard) {
            this.idcard = idcard;
        }

        public BindBean getBind() {
            return bind;
        }

        public void setBind(BindBean bind) {
            this.bind = bind;
        }

        public BankBean getBank() {
            return bank;
        }

        public void setBank(BankBean bank) {
            this.bank = bank;
        }

        public DouyinBean getDouyin() {
            return douyin;
        }

        public void setDouyin(DouyinBean douyin) {
            this.douyin = douyin;
        }

        public PassportBean getPassport() {
            return passport;
        }

        public void setPassport(PassportBean passport) {
            this.passport = passport;
        }

        public static class IdcardBean {
            /**
             * An int whose codes are set by the server; an absent key reads as 0, so 0 cannot be
             * told apart from a missing value.
             */
            private int status;
            /**
             * Also an int that defaults to 0 when the key is missing.
             */
            private int checkNum;
            private String idCardNo;
            /**
             * Kept as raw text with no date parsing here, so any formatting or comparison is left
             * to the caller.
             */
            private String createDate;
            private String realName;
            private String tel;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getCheckNum() {
                return checkNum;
            }

            public void setCheckNum(int checkNum) {
                this.checkNum = checkNum;
            }

            public String getIdCardNo() {
                return idCardNo;
            }

            public void setIdCardNo(String idCardNo) {
                this.idCardNo = idCardNo;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public String getTel() {
                return tel;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }
        }

        public static class BindBean {
            /**
             * These bind fields are strings and become null when their key is missing, so callers
             * that show them need a null check.
             */
            private String bindPhoneNumber;
            private String bindEmail;
            private String bindWechatUnionid;
            private String bindCode;
            private String bindO2OCode;
            /**
             * The only boolean in this section; a missing key reads as false.
             */
            private boolean showAddBank;

            public String getBindPhoneNumber() {
                return bindPhoneNumber;
            }

            public void setBindPhoneNumber(String bindPhoneNumber) {
                this.bindPhoneNumber = bindPhoneNumber;
            }

            public String getBindEmail() {
                return bindEmail;
            }

            public void setBindEmail(String bindEmail) {
                this.bindEmail = bindEmail;
            }

            public String getBindWechatUnionid() {
                return bindWechatUnionid;
            }

            public void setBindWechatUnionid(String bindWechatUnionid) {
                this.bindWechatUnionid = bindWechatUnionid;
            }

            public String getBindCode() {
                return bindCode;
            }

            public void setBindCode(String bindCode) {
                this.bindCode = bindCode;
            }

            public String getBindO2OCode() {
                return bindO2OCode;
            }

            public void setBindO2OCode(String bindO2OCode) {
                this.bindO2OCode = bindO2OCode;
            }

            public boolean isShowAddBank() {
                return showAddBank;
            }

            public void setShowAddBank(boolean showAddBank) {
                this.showAddBank = showAddBank;
            }
        }

        public static class BankBean {
            /**
             * A null here can mean that the bank section was sent without this key. A missing
             * section leaves bank itself null instead.
             */
            private String bankCardNo;

            public String getBankCardNo() {
                return bankCardNo;
            }

            public void setBankCardNo(String bankCardNo) {
                this.bankCardNo = bankCardNo;
            }
        }

        public static class DouyinBean {
            /**
             * A count that defaults to 0 when the key is missing, so zero and absent look the
             * same.
             */
            private int count;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }

        public static class PassportBean {
            /**
             * Separate from the status field in IdcardBean, with the same int type and the same
             * zero default.
             */
            private int status;
            /**
             * A string held as sent; nothing here loads or checks it.
             */
            private String passportImg;
            private String tel;
            private String realName;
            private String passportNo;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getPassportImg() {
                return passportImg;
            }

            public void setPassportImg(String passportImg) {
                this.passportImg = passportImg;
            }

            public String getTel() {
                return tel;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public String getPassportNo() {
                return passportNo;
            }

            public void setPassportNo(String passportNo) {
                this.passportNo = passportNo;
            }
        }
    }
}
