/*
 * Handler that ignores every event and changes no state.
 */
package com.jalronex.tinsecret.chat.event;

import com.facebook.react.bridge.ReadableMap;

public class EmptyHandler extends AbstractEventHandler {
    public EmptyHandler() {

    }

    @Override
    public void handleEvent(ReadableMap data) {
        // Do nothing
    }
}
