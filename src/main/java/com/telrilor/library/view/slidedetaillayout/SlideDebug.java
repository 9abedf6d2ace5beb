/*
 * Holds a fixed debug switch, which is on, and a log tag.
 */
package com.telrilor.library.view.slidedetaillayout;

public class SlideDebug {

    public static final boolean DEBUG = true;
    public static final String TAG = "slide";
}
