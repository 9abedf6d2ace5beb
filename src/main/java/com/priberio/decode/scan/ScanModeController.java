/*
 * Wraps the DecodeEngine singleton, which is fetched when the controller is built. Each select
 * method writes one mode constant into the static DecodeConstant.decodeMode and passes the same
 * constant to the engine, so after any select the two hold the same mode. The other methods
 * forward their calls to the engine unchanged.
 */
package com.priberio.decode.scan;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.DecodeEngine;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;

public class ScanModeController {
    DecodeEngine decoder = DecodeEngine.getInstance();

    /**
     * 选择解码模式 2
     */
    public void selectModeTwo(){
        DecodeConstant.decodeMode = Constants.DecodeConstant.DECODE_MODE_QR;
        decoder.setScanMode(Constants.DecodeConstant.DECODE_MODE_QR);
    }

    /**
     * 选择解码模式 0
     */
    public void selectModeZero(){
        DecodeConstant.decodeMode = Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE;
        decoder.setScanMode(Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE);
    }

    /**
     * 选择解码模式 1
     */
    public void selectModeOne(){
        DecodeConstant.decodeMode = Constants.DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING;
        decoder.setScanMode(Constants.DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING);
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
