/*
 * A handler that ignores its input and does nothing, for events that need no action.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import org.json.JSONObject;

/**
 * 空Handler，handleEvent不做任何处理
 **/

public class EmptyHandler extends AbstractEventHandler {

    public EmptyHandler(){

    }

    @Override
    public void handleEvent(JSONObject jsonParam) {

    }
}
