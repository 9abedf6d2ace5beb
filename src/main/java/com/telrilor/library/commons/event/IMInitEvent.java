/*
 * Event with a String payload, plus two static int codes, 100 and 101.
 */
package com.telrilor.library.commons.event;

import com.telrilor.library.event.BaseEvent;

public class IMInitEvent extends BaseEvent<String> {

    public static int ImLogin = 100;
    public static int IMINit = 101;

}
