/*
 * Process-wide singleton that logs each recognised code as a comma-separated line while a session
 * is open. start opens a session and resets the clock and the records, record appends only while a
 * session is open, and stop logs the elapsed time and count before closing and clearing. All three
 * methods synchronize on the one instance.
 */
package com.priberio.decode.utils;

import com.priberio.decode.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次扫码会话的识别统计：start 与 stop 之间记录每次识别到的码
 */
public class ScanSession {

    private static final String TAG = "ScanSession";

    private static ScanSession instance;

    private boolean started = false;
    private long startTime;
    private final List<String> records = new ArrayList<>();

    public static synchronized ScanSession getInstance() {
        if (instance == null) {
            instance = new ScanSession();
        }
        return instance;
    }

    private ScanSession() {
    }

    public synchronized void start() {
        started = true;
        startTime = System.currentTimeMillis();
        // Clearing here means a second start restarts the count and the elapsed time rather than
        // adding to them.
        records.clear();
    }

    public synchronized void stop() {
        // A stop without a preceding start logs nothing.
        if (started) {
            LogUtils.warn(TAG, "session " + (System.currentTimeMillis() - startTime) + "ms, "
                    + records.size() + " codes");
        }
        started = false;
        records.clear();
    }

    /**
     * 记录一次识别
     *
     * @param cameraApi 1 为 Camera1，2 为 Camera2
     */
    public synchronized void record(String vid, String cid, String decodeState, String dotSpacing,
                                    String quality, String brand, String osVersion, String model,
                                    int cameraApi) {
        if (!started) {
            return;
        }
        // Null arguments appear as the text null. With vid "A", cid "B", state "0", spacing "3",
        // quality "9", brand "X", version "13", model "M" and api 2, the line is
        // A,B,0,3,9,X,13,M,camera2.
        String record = vid + "," + cid + "," + decodeState + "," + dotSpacing + "," + quality + ","
                + brand + "," + osVersion + "," + model + ",camera" + cameraApi;
        records.add(record);
        LogUtils.warn(TAG, record);
    }
}
