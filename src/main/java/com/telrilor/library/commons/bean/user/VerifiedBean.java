/*
 * Serializable record of identity verification data: contact and order details, real name,
 * certificate number, an int status and a reason.
 */
package com.telrilor.library.commons.bean.user;

import java.io.Serializable;

public class VerifiedBean implements Serializable {

    public String mobile;
    public String channel;
    public String orderCode;
    public String userId;

    public String realName;//真实姓名
    public String certificateNo;//身份证号
    public int authStatus;

    public String reason;
}
