package com.telrilor.library.commons.bean.user;

/**
 * Description : 全局关闭、调试开关状态等
 */

public class GloablConfigBean {

    /**
     * type : business
     * status : active
     * desc : 业务接口调试开关，active,关闭,off
     */

    public String type;
    /**
     * status is free text; nothing here limits it to the values listed above.
     */
    public String status;
    public String desc;

}
