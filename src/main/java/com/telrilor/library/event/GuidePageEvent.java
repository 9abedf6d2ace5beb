/*
 * Event payload carrying an int array location, stored as passed.
 */
package com.telrilor.library.event;

/**
 * 引导页通信Event
 */

public class GuidePageEvent {
    public int[] location;

    public GuidePageEvent(int[] location){
        this.location=location;
    }
}
