/*
 * Authorization result holding a code string, the app's id, name, icon and field list, and the
 * user's nickname and head image URL.
 */
package com.telrilor.library.commons.bean.lib;

import java.util.List;

/**
 * @Description:授权返回信息
 */
public class LyfAuthBean {

    public String lyfcode;
    public AppBean app;
    public UserBean user;

    /**
     * Static nested classes, so each can be created without a LyfAuthBean.
     */
    public static class AppBean {

        public String appId;
        public String appName;
        public String appIcon;
        public List<FieldsBean> fields;

        public static class FieldsBean {

            public String name;
            public String field;
        }
    }

    public static class UserBean {

        public String nickName;
        public String headUrl;
    }
}
