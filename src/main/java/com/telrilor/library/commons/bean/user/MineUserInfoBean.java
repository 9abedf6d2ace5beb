/*
 * Serializable user profile response that GlobalUser.updateByGetUserInfo merges into the held
 * user; it also formats a masked member card number for display.
 */
package com.telrilor.library.commons.bean.user;

import java.io.Serializable;

public class MineUserInfoBean implements Serializable {
    /**
     * paidMember 是否付费会员
     */
    public String email;
    public String id;
    public String mobile;
    public String username;
    public String headPicUrl;
    public String nickname;
    public String memberCardNo;//会员卡号
    public String sex;//性别 0 男 1女
    public String sexName; //性别
    public String zipCode;
    public String type;
    /**
     * When null, updateByGetUserInfo keeps the stored paid member flag unchanged.
     */
    public PaidMember paidMember;
    public String userLevlName;
    public String addressDetail;
    public String birthdayStr;
    public String userAddress;
    public String point;
    public String yBean;//伊豆

    public String getMemberCardNo() {
        try {
            // Replaces positions 3 to 5 with four asterisks and adds a fixed label prefix, so
            // 12345678901 becomes 123****78901. A null number or one shorter than three characters
            // throws; the exception is caught, and only the prefix is returned.
            StringBuffer buffer = new StringBuffer(memberCardNo);
            buffer.replace(3, 6, "****");
            return "会员账号 " + buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "会员账号 ";
    }

    public class PaidMember implements Serializable {
        public boolean paidMember;
        public String vipIcon;
        public String vipIcon2x;
        public String vipIcon3x;
        public String tabIcon;
        public String tabIcon2x;
        public String tabIcon3x;
    }
}
