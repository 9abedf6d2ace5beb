/*
 * Event that controls which tip messages the main page shows. type and msg are not declared here,
 * so they are fields inherited from BaseEvent, and url and isSelect add a link and a selected
 * flag.
 */
package com.telrilor.library.commons.event;

import com.telrilor.library.event.BaseEvent;

/**
 * 控制那些消息显示的,type为要控制的栏目.
 */
public class MainPageTipEvent extends BaseEvent<Integer> {
    public MainPageTipEvent(int type, String msg, String url, boolean isSelect) {
        this.type = type;
        this.msg = msg;
        this.url = url;
        this.isSelect = isSelect;
    }

    /**
     * Use this constructor when only the link and selection state matter; it leaves type at 0 and
     * msg empty.
     */
    public MainPageTipEvent(String url, boolean isSelect) {
        this.type = 0;
        this.msg = null;
        this.url = url;
        this.isSelect = isSelect;
    }

    public String url;
    public boolean isSelect = false;//是否是选中的

    @Override
    public String toString() {
        // url is not printed here, but the inherited data is.
        return "MainPageTipEvent{" +
                "isSelect=" + isSelect +
                ", type=" + type +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
