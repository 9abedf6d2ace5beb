/*
 * Holds a reply carrying a user's binding data: a status flag, a message and a data object that
 * groups three nested records for birthday, binding info and a profile check. Every class here is
 * a plain bean whose private fields are reached only through matching getters and setters, with no
 * validation or other logic. Object fields stay null until they are set, and primitive fields stay
 * false or 0. Anyone reading down from getData() to a nested record should therefore expect null
 * at each level.
 */
package com.jalronex.tinsecret.gsonResponse;

import java.util.List;

public class BindModelResponse {

    /**
     * A primitive, so it reads false when never set, and that looks the same as an explicit false.
     */
    private boolean status;
    /**
     * Null until set; all three nested records are reached only through this object.
     */
    private DataBean data;
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Each of the three record fields is null on its own until set, so one being present says
     * nothing about the other two.
     */
    public static class DataBean {

        private BirthdayBean birthday;
        private BindInfoBean bindInfo;
        private UserInfoCheckBean userInfoCheck;

        public BirthdayBean getBirthday() {
            return birthday;
        }

        public void setBirthday(BirthdayBean birthday) {
            this.birthday = birthday;
        }

        public BindInfoBean getBindInfo() {
            return bindInfo;
        }

        public void setBindInfo(BindInfoBean bindInfo) {
            this.bindInfo = bindInfo;
        }

        public UserInfoCheckBean getUserInfoCheck() {
            return userInfoCheck;
        }

        public void setUserInfoCheck(UserInfoCheckBean userInfoCheck) {
            this.userInfoCheck = userInfoCheck;
        }

        /**
         * All three fields are primitives, so a record that exists but was never filled reports
         * false, false and 0.
         */
        public static class BirthdayBean {

            private boolean hasPopUp;
            private boolean hasBirthdayHint;
            /**
             * An int, so a code that was never set reads 0, the same as a real code of 0.
             */
            private int regionCode;

            public boolean isHasBirthdayHint() {
                return hasBirthdayHint;
            }

            public void setHasBirthdayHint(boolean hasBirthdayHint) {
                this.hasBirthdayHint = hasBirthdayHint;
            }

            public boolean isHasPopUp() {
                return hasPopUp;
            }

            public void setHasPopUp(boolean hasPopUp) {
                this.hasPopUp = hasPopUp;
            }

            public int getRegionCode() {
                return regionCode;
            }

            public void setRegionCode(int regionCode) {
                this.regionCode = regionCode;
            }
        }

        /**
         * Only id, nickName, bindPhoneNumber and bindCode have declared types; the other nineteen
         * fields are Object. Their getters return whatever runtime type was stored, so callers
         * must check the type or cast before using the value.
         */
        public static class BindInfoBean {

            /**
             * An int with no null state: a record whose id was never set reads 0.
             */
            private int id;
            private String nickName;
            private String bindPhoneNumber;
            /**
             * Object-typed; for example, after setBindEmail("a") the call getBindEmail() returns
             * that String. A (String) cast on this getter throws ClassCastException if some other
             * type was stored.
             */
            private Object bindEmail;
            private Object bindWechatUnionid;
            private String bindCode;
            private Object bindO2ODeviceId;
            private Object bindO2OCode;
            /**
             * The bank fields form three groups by name prefix: an unprefixed set, a taiwan set
             * and a malaysia set. Each field is stored on its own, and nothing here checks that
             * the fields of a group are filled together.
             */
            private Object bankNo;
            private Object bank;
            private Object bankDetail;
            private Object taiwanBank;
            private Object taiwanBankNo;
            private Object taiwanBankDetail;
            private Object paypalCardNo;
            private Object taiwanSwiftCode;
            private Object taiwanBranchCode;
            /**
             * Unlike the String bindPhoneNumber, this is an Object, so the two fields need
             * different handling when read.
             */
            private Object phoneRegion;
            private Object malaysiaBank;
            private Object malaysiaBankDetail;
            private Object malaysiaBankCardNo;
            private Object malaysiaSwiftCode;
            private Object malaysiaBranchCode;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getBindPhoneNumber() {
                return bindPhoneNumber;
            }

            public void setBindPhoneNumber(String bindPhoneNumber) {
                this.bindPhoneNumber = bindPhoneNumber;
            }

            /**
             * Like every Object getter in this class, this returns the stored reference unchanged,
             * with no conversion to String.
             */
            public Object getBindEmail() {
                return bindEmail;
            }

            public void setBindEmail(Object bindEmail) {
                this.bindEmail = bindEmail;
            }

            public Object getBindWechatUnionid() {
                return bindWechatUnionid;
            }

            public void setBindWechatUnionid(Object bindWechatUnionid) {
                this.bindWechatUnionid = bindWechatUnionid;
            }

            public String getBindCode() {
                return bindCode;
            }

            public void setBindCode(String bindCode) {
                this.bindCode = bindCode;
            }

            public Object getBindO2ODeviceId() {
                return bindO2ODeviceId;
            }

            public void setBindO2ODeviceId(Object bindO2ODeviceId) {
                this.bindO2ODeviceId = bindO2ODeviceId;
            }

            public Object getBindO2OCode() {
                return bindO2OCode;
            }

            public void setBindO2OCode(Object bindO2OCode) {
                this.bindO2OCode = bindO2OCode;
            }

            public Object getBankNo() {
                return bankNo;
            }

            public void setBankNo(Object bankNo) {
                this.bankNo = bankNo;
            }

            public Object getBank() {
                return bank;
            }

            public void setBank(Object bank) {
                this.bank = bank;
            }

            public Object getBankDetail() {
                return bankDetail;
            }

            public void setBankDetail(Object bankDetail) {
                this.bankDetail = bankDetail;
            }

            public Object getTaiwanBank() {
                return taiwanBank;
            }

            public void setTaiwanBank(Object taiwanBank) {
                this.taiwanBank = taiwanBank;
            }

            public Object getTaiwanBankNo() {
                return taiwanBankNo;
            }

            public void setTaiwanBankNo(Object taiwanBankNo) {
                this.taiwanBankNo = taiwanBankNo;
            }

            public Object getTaiwanBankDetail() {
                return taiwanBankDetail;
            }

            public void setTaiwanBankDetail(Object taiwanBankDetail) {
                this.taiwanBankDetail = taiwanBankDetail;
            }

            public Object getPaypalCardNo() {
                return paypalCardNo;
            }

            public void setPaypalCardNo(Object paypalCardNo) {
                this.paypalCardNo = paypalCardNo;
            }

            public Object getTaiwanSwiftCode() {
                return taiwanSwiftCode;
            }

            public void setTaiwanSwiftCode(Object taiwanSwiftCode) {
                this.taiwanSwiftCode = taiwanSwiftCode;
            }

            public Object getTaiwanBranchCode() {
                return taiwanBranchCode;
            }

            public void setTaiwanBranchCode(Object taiwanBranchCode) {
                this.taiwanBranchCode = taiwanBranchCode;
            }

            public Object getPhoneRegion() {
                return phoneRegion;
            }

            public void setPhoneRegion(Object phoneRegion) {
                this.phoneRegion = phoneRegion;
            }

            public Object getMalaysiaBank() {
                return malaysiaBank;
            }

            public void setMalaysiaBank(Object malaysiaBank) {
                this.malaysiaBank = malaysiaBank;
            }

            public Object getMalaysiaBankDetail() {
                return malaysiaBankDetail;
            }

            public void setMalaysiaBankDetail(Object malaysiaBankDetail) {
                this.malaysiaBankDetail = malaysiaBankDetail;
            }

            public Object getMalaysiaBankCardNo() {
                return malaysiaBankCardNo;
            }

            public void setMalaysiaBankCardNo(Object malaysiaBankCardNo) {
                this.malaysiaBankCardNo = malaysiaBankCardNo;
            }

            public Object getMalaysiaSwiftCode() {
                return malaysiaSwiftCode;
            }

            public void setMalaysiaSwiftCode(Object malaysiaSwiftCode) {
                this.malaysiaSwiftCode = malaysiaSwiftCode;
            }

            public Object getMalaysiaBranchCode() {
                return malaysiaBranchCode;
            }

            public void setMalaysiaBranchCode(Object malaysiaBranchCode) {
                this.malaysiaBranchCode = malaysiaBranchCode;
            }
        }

        /**
         * Two flags and a list of message strings; both flags read false when never set, and the
         * list reads null.
         */
        public static class UserInfoCheckBean {

            private boolean distributor;
            private boolean completed;
            private List<String> msgs;

            public boolean isDistributor() {
                return distributor;
            }

            public void setDistributor(boolean distributor) {
                this.distributor = distributor;
            }

            public boolean isCompleted() {
                return completed;
            }

            public void setCompleted(boolean completed) {
                this.completed = completed;
            }

            /**
             * Returns the stored list itself rather than a copy, so anything added through this
             * reference changes this object.
             */
            public List<String> getMsgs() {
                return msgs;
            }

            /**
             * Keeps the caller's list reference without copying it, so later changes to that list
             * show up through getMsgs().
             */
            public void setMsgs(List<String> msgs) {
                this.msgs = msgs;
            }
        }
    }
}
