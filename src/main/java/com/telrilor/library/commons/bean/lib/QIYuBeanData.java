/*
 * Serializable holder for a user id and a data string, as public fields.
 */
package com.telrilor.library.commons.bean.lib;

import java.io.Serializable;

/**
 * 客服用户信息 /customer/user/getInfo.do 的返回数据
 */
public class QIYuBeanData implements Serializable {
    public String userId;
    public String data;
}
