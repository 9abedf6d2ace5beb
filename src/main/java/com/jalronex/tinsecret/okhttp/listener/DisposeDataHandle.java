package com.jalronex.tinsecret.okhttp.listener;

/**
 * Carries the listener a response is handed to (and the class to parse it into, when given).
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
