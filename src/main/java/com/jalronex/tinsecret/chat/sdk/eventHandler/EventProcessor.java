/*
 * Dispatches named events to handlers. Each handleEvent call asks HandlerBuilder for a handler by
 * event name, gives it the Context stored here and invokes it synchronously, with an optional
 * ResultHandler. The single instance is created eagerly. Until setContext runs, handlers are given
 * a null context.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.content.Context;

import org.json.JSONObject;

public class EventProcessor {

    /**
     * Event names passed to handleEvent, and HandlerBuilder chooses the handler for each name.
     */
    public static final String AppDidBecomeActive="AppDidBecomeActive";
    public static final String AppDidEnterBackground="AppDidEnterBackground";
    public static final String AppStatusDidChange="AppStatusDidChange";
    public static final String Login="Login";
    public static final String Logout="Logout";
    public static final String UnReadCount="UnReadCount";
    public static final String NewMessageDidExist="NewMessageDidExist";
    public static final String NewMessageArrivalHandler="NewMessageArrival";
    public static final String ContactListDidSync="ContactListDidSync";
    public static final String GroupListDidSync="GroupListDidSync";
    public static final String MessageDidSync="MessageDidSync";
    public static final String LessonMessageDidSync="LessonMessageDidSync";
    public static final String LessonNewMessageDidExistHandler = "LessonNewMessageDidExist";
    public static final String LessonHistoryMessageDidSyncHandler="LessonHistoryMessageDidSync";
    public static final String ExceptionReport="ExceptionReport";
    public static final String ChatOpen="ChatOpen";

    private static EventProcessor ourInstance = new EventProcessor();

    public static EventProcessor getInstance() {
        return ourInstance;
    }

    private EventProcessor() {
    }

    public void handleEvent(String eventName ,JSONObject param){

        AbstractEventHandler handler = HandlerBuilder.getInstance().build(eventName);
        // The context is set on every dispatch, so a later setContext applies to every event
        // dispatched after it.
        handler.setContext(this.context);
        handler.handleEvent(param);
    }

    /**
     * Does the same dispatch, but passes resultHandler to the handler's two-argument handleEvent.
     */
    public void handleEvent(String eventName,JSONObject param,ResultHandler resultHandler){

        AbstractEventHandler handler = HandlerBuilder.getInstance().build(eventName);
        handler.setContext(this.context);
        handler.handleEvent(param,resultHandler);
    }

    private Context context;
    public void setContext(Context context) {
        this.context=context;
    }
    public Context getContext() {
        return context;
    }

    //注册消息返回接口
    public interface ResultHandler{
        /**
         * A handler calls this to report an int status. The meaning of the values is not fixed
         * here.
         */
        void handler(int status);
    }
}
