package com.telrilor.library.commons.event;

import com.telrilor.library.event.BaseEvent;

/**
 * 主页的tab控制器,收发事件的data为int,表示要跳转到第几栏.
 */
public class MainPageControlEvent extends BaseEvent<Integer> {
}
