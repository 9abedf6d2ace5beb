/*
 * Login response whose BaseResponse payload type is UserInfoDetailBean. GlobalUser.updateByLogin
 * reads ut from here and the profile, messaging token and address fields from the payload, taking
 * the member ID from id rather than memberId.
 */
package com.telrilor.library.commons.bean.user;

import com.telrilor.library.commons.bean.base.BaseResponse;

import java.io.Serializable;

public class LoginUserInfoBean extends BaseResponse<LoginUserInfoBean.UserInfoDetailBean> implements Serializable {
    /**
     * Session token; updateByLogin copies it only when non-empty, and isLogin treats an empty
     * token as logged out.
     */
    public String ut;
    public String image;
    public String imageKey;
    public boolean checkImage;
    public boolean isPwd;



    public static class UserInfoDetailBean implements Serializable {
        public String id;
        public String platformId;
        public String parentId;
        public String merchantId;
        public String merchantName;
        public String companyId;
        public String mobile;
        public String username;
        public Object avatarUrl;
        public String type;
        public String nickname;
        public String sex;
        public String country;
        public String province;
        public String city;
        public String headPicUrl;
        public String birthdayStr;
        public String addressDetail;
        public String anchorId;
        public String nimToken;
        public String nimAccount;
        public String userAddress;

        /**
         * 会员(id)
         */
        public String memberId;

    }
}
