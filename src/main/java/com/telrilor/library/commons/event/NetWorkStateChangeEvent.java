/*
 * Plain object rather than a BaseEvent, reporting the network state after it changes.
 */
package com.telrilor.library.commons.event;

/**
 * 当网络发生变化时候,触发的网络事件
 */
public class NetWorkStateChangeEvent {
    /**
     * 网络不可用
     */
    public static final int NetWorkLoss = 100;
    /**
     * 网络可用
     */
    public static final int NetWorkAvailable = 101;

    /**
     * The constructor takes any int without checking it against NetWorkLoss or NetWorkAvailable.
     */
    public int CurrentNetWorkStatus;

    public NetWorkStateChangeEvent(int currentNetWorkStatus) {
        CurrentNetWorkStatus = currentNetWorkStatus;
    }
}
