package com.priberio.decode.scan;

import com.priberio.decode.decode.DecodeEngine;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;

/**
 * Each mode selection writes the same value to DecodeConstant.decodeMode and to the engine, so the
 * two stay equal.
 */
public class ScanModeController {
    /**
     * The engine singleton is fetched when this controller is created.
     */
    DecodeEngine decoder = DecodeEngine.getInstance();

    /**
     * 选择解码模式 2
     */
    public void selectModeTwo(){
        DecodeConstant.decodeMode = 2;
        decoder.setScanMode(2);
    }

    /**
     * 选择解码模式 0
     */
    public void selectModeZero(){
        DecodeConstant.decodeMode = 0;
        decoder.setScanMode(0);
    }

    /**
     * 选择解码模式 1
     */
    public void selectModeOne(){
        DecodeConstant.decodeMode = 1;
        decoder.setScanMode(1);
    }

    /**
     * 停止解码
     */
    public void stopDecoding() {
        decoder.stopDecode();
    }

    public void resetDecoder() {
        decoder.resetDecode();
    }

    public void applyScreenInfo(ScreenInfo screenInfo) {
        decoder.setScreenInfo(screenInfo);
    }
}
