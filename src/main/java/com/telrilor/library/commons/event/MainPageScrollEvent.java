/*
 * Event for scrolling the home page, with an Integer payload and two static int codes.
 */
package com.telrilor.library.commons.event;

import com.telrilor.library.event.BaseEvent;

/**
 * 首页的滚动控制
 */

public class MainPageScrollEvent extends BaseEvent<Integer> {
    public static int BACK_TO_TOP = 2;
    public static int CHANGE_VIEW = 1;
}
