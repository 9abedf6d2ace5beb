/*
 * Takes decoded scan results from a DecodeEngine and sorts them by scan type. Each result is
 * either reported as a code straight back to the engine, or uploaded as a CodeInfo record to the
 * plugins/scan endpoint with the server's verdict reported afterwards. onDecodeInfo stores the
 * engine in decodeCallback before branching, and every later pause, reset or notification goes
 * through that field, doing nothing while it is null. Authentic-identification results for four
 * vid/cid pairs go to CodeRouter, which calls back into sendCodeInfo or resetDecode; the rest pass
 * decode-state, quality and dot-spacing checks. Test statistics and the set of flagged copy codes
 * persist across scans for the life of the instance.
 */
package com.priberio.decode.decode.result;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.CodeParser;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.DecodeEngine;
import com.priberio.decode.decode.constant.CodeModel;
import com.priberio.decode.decode.info.ScanResult2;
import com.priberio.decode.scan.result.GoodsDetails;
import com.priberio.decode.scan.result.testinfo.TestInfo;
import com.priberio.decode.utils.ScanSession;
import com.priberio.lib.net.ApiClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.subscriber.ResultSubscriber;
import com.priberio.lib.utils.log.LibLog;

import io.reactivex.disposables.Disposable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 扫码结果处理的类
 */

public class DecodeResultDispatcher {

    private String tag = "DecodeResultDispose";

    /**
     * Crude codes already flagged as copies. Only the first sighting of a code is uploaded, while
     * the 10007 notification repeats each time. Insertion-ordered and never cleared in this class.
     */
    private Set<String> decodedCodes;
    private DecodeEngine decodeCallback;
    /**
     * Running test-mode extremes, where 0 means no reading yet, so the first value seeds each one.
     */
    private int maxDotSpacing = 0;
    private int minDotSpacing = 0;
    private int minQuality = 0;

    private ApiClient networkClient = new ApiClient();
    /**
     * Hold the latest upload's disposable and subscriber; each sendCodeInfo call overwrites them.
     */
    private Disposable disposable;
    private ResultSubscriber subscriber;
    private final CodeRouter codeRouter;

    /**
     * The router gets this instance, so the two reference each other.
     */
    public DecodeResultDispatcher() {
        decodedCodes = new LinkedHashSet<>();
        codeRouter = new CodeRouter(this);
    }

    /**
     * The engine is stored first because the handlers and the asynchronous upload callbacks report
     * through decodeCallback. Scan types not listed are ignored.
     */
    public void onDecodeInfo(DecodeEngine decodeCallback, ScanResult2
            scanResult2) {
        String decodeInfo = scanResult2.getText();
        ScanType scanType = scanResult2.getType();
        this.decodeCallback = decodeCallback;

        switch (scanType) {
            case qr:
                handleQrCode(decodeInfo);
                break;
            case authenticIdentification:
                handleAuthenticIdentification(scanResult2);
                break;
            case tracing:
                handleTracing(decodeInfo);
                break;
            default:
                break;
        }
    }

    /**
     * QR text is reported unchanged with result code 1 and is never uploaded.
     */
    private void handleQrCode(String result) {
        notifyDecodeResult(1, result, ScanType.qr);
    }

    public void pauseDecode() {
        if (decodeCallback != null) {
            LibLog.debug(tag, "decodePause");
            decodeCallback.pauseDecode();
        }
    }

    /**
     * The decode state is cleared so the uploaded counterfeit field is empty for tracing. A SCAN
     * or empty anti-fake type is uploaded as NORMAL, and any other type as SEARECH_DISCERN_ERROR.
     */
    private void handleTracing(String result) {
        CrudeCode crudeCode = CodeParser.splitCrudeCode(result);
        CodeDrawingInfo codeDrawingInfo = CodeParser.parseCodeDrawingInfo(crudeCode.getMarkingString());
        codeDrawingInfo.setDecodeState("");

        String antiFakeType = codeDrawingInfo.getAntiFakeType();
        if (AntiFakeType.SCAN.value.equals(antiFakeType) || antiFakeType.isEmpty()) {
            sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.tracing, ScanCodeState.NORMAL);
        } else {
            sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.tracing, ScanCodeState.SEARECH_DISCERN_ERROR);
        }
    }

    private void handleAuthenticIdentification(ScanResult2 scanResult2) {
        String result = scanResult2.getText();
        LibLog.info(tag, "");
        CrudeCode crudeCode = CodeParser.splitCrudeCode(result);
        CodeDrawingInfo codeDrawingInfo = CodeParser.parseCodeDrawingInfo(crudeCode.getMarkingString());
        String antiFakeType = codeDrawingInfo.getAntiFakeType();
        Code code = codeDrawingInfo.getCode();

        ScanSession.getInstance().record(
                code.getVid(),
                code.getCid(),
                codeDrawingInfo.getDecodeState(),
                codeDrawingInfo.getDotSpacing(),
                codeDrawingInfo.getCodeDrawingQuality(),
                Constants.PhoneInfo.brand,
                Constants.PhoneInfo.osVersion,
                Constants.PhoneInfo.model,
                CameraConfiguration.isUseCamera2 ? 2 : 1);
        // Special pairs pause decoding and leave all further handling to the router; none of the
        // checks below run for them.
        if (codeRouter.isSpecialModel(code)) {
            pauseDecode();
            codeRouter.routeByCid(crudeCode, codeDrawingInfo);
            return;
        }

        // A SCAN anti-fake type reports 10001 to the engine at once, with no upload.
        if (AntiFakeType.SCAN.value.equals(antiFakeType) && !antiFakeType.isEmpty()) {
            notifyDecodeResult(10001, "", ScanType.authenticIdentification);
            return;
        }
        DecodeState decodeState = DecodeState.getDecodeState(codeDrawingInfo.getDecodeState());
        // Test mode only: it tracks extremes and posts a TestInfo without pausing, then falls
        // through to the normal handling below. parseInt throws if quality or spacing is not an
        // integer string.
        if (Constants.Test.isTest) {
            String dotSpacing = codeDrawingInfo.getDotSpacing();
            String codeDrawingQuality = codeDrawingInfo.getCodeDrawingQuality();
            String dotSize = codeDrawingInfo.getDotSize();

            int quality = Integer.parseInt(codeDrawingQuality);
            int spacing = Integer.parseInt(dotSpacing);
            // With qualities 5, 3, 7, minQuality goes 5, 3, 3. Because 0 also marks unset, a
            // stored 0 is replaced by the next reading.
            if (minQuality == 0) {
                minQuality = quality;
            }
            if (minQuality >= quality) {
                minQuality = quality;
            }
            // Spacings 12, 9, 15 give maxDotSpacing 12, 12, 15 and minDotSpacing 12, 9, 9.
            if (maxDotSpacing == 0) {
                maxDotSpacing = spacing;
            }
            if (maxDotSpacing <= spacing) {
                maxDotSpacing = spacing;
            }
            if (minDotSpacing == 0) {
                minDotSpacing = spacing;
            }
            if (minDotSpacing > spacing) {
                minDotSpacing = spacing;
            }

            TestInfo testInfo = new TestInfo();
            testInfo.setDecodeState(decodeState.getValue());
            testInfo.setMaxSize(Constants.ScanInfo.MAX_SIZE);
            testInfo.setMinSize(Constants.ScanInfo.MIN_SIZE);
            testInfo.setPicQuality(Constants.ScanInfo.PIC_QUALITY);
            testInfo.setMaxDotSize(Constants.ScanInfo.MAX_DOT_SIZE + "");
            testInfo.setDotSize(dotSize);
            testInfo.setCodeDrawingQuality(codeDrawingQuality);
            testInfo.setMaxDotSpacing(maxDotSpacing + "");
            testInfo.setMinDotSpacing(minDotSpacing + "");
            testInfo.setMinQuality(minQuality + "");
            testInfo.setDotSpacing(dotSpacing);
            testInfo.setMarkingString(crudeCode.getMarkingString());
            testInfo.setData(scanResult2.getData());

            notifyDecodeResultWithDetails(10008, "", ScanType.authenticIdentification, testInfo);
        }
        // Successes go to the dot-spacing check and FAIL gets a second look by quality. Every
        // other state, including unknown ones, resets decoding.
        switch (decodeState) {
            case SUCCESS_0:
                handleDotSpacing(crudeCode, codeDrawingInfo);
                break;
            case SUCCESS_6:
                handleDotSpacing(crudeCode, codeDrawingInfo);
                break;
            case TOOBIG:
                resetDecode();
                break;
            case CODECOPY:
                resetDecode();
                break;
            case MODELERROR_01:
                resetDecode();
                break;
            case MODELERROR_02:
                resetDecode();
                break;
            case FAIL:
                // With acceptable quality, FAIL is treated like a success; otherwise only an
                // oversized spacing turns it into a copy report.
                if (isQualityAcceptable(codeDrawingInfo.getCodeDrawingQuality())) {
                    handleDotSpacing(crudeCode, codeDrawingInfo);
                } else {
                    handleOversizedCode(crudeCode, codeDrawingInfo);
                }
                break;
            default:
                resetDecode();
                break;
        }
    }

    /**
     * Passes for a non-empty value whose integer is at most PIC_QUALITY, so lower numbers pass.
     * Null or empty fails, and a non-numeric string throws NumberFormatException.
     */
    private boolean isQualityAcceptable(String codeDrawingQuality) {
        return codeDrawingQuality != null && codeDrawingQuality.length() > 0
                && (Integer.parseInt(codeDrawingQuality)) <= Constants.ScanInfo.PIC_QUALITY;
    }

    private void handleOversizedCode(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        if (isOversized(Integer.parseInt(codeDrawingInfo.getDotSpacing()))) {
            handleCodeCopyError(crudeCode, codeDrawingInfo);
        } else {
            resetDecode();
        }
    }

    /**
     * The test is strictly greater than, so a spacing equal to MAX_SIZE is not oversized.
     */
    private boolean isOversized(int dotSpacing) {
        return dotSpacing > Constants.ScanInfo.MAX_SIZE;
    }

    /**
     * An in-range spacing pauses decoding before the NORMAL upload, and a successful server reply
     * then reports code 0.
     */
    private void handleDotSpacing(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        if (!isOversized(Integer.parseInt(codeDrawingInfo.getDotSpacing()))) {
            pauseDecode();
            sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
        } else {
            handleCodeCopyError(crudeCode, codeDrawingInfo);
        }
    }

    /**
     * Always reports 10007, which also pauses decoding. The first sighting of a crude code is also
     * uploaded with state SUCCESS_0 and anti-fake type CODECOPY_ERROR. That marker makes onSuccess
     * skip the reply, so this 10007 is the only report.
     */
    private void handleCodeCopyError(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        String encryptionCode = crudeCode.getCrudeCode();
        notifyDecodeResult(10007, "", ScanType.authenticIdentification);
        if (!decodedCodes.contains(encryptionCode)) {
            decodedCodes.add(encryptionCode);
            codeDrawingInfo.setDecodeState(DecodeState.SUCCESS_0.getValue());
            codeDrawingInfo.setAntiFakeType(CodeModel.CODECOPY_ERROR.value);
            sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.CODECOPY_ERROR);
        }
    }

    /**
     * Builds the upload from the code's encryption code plus the location, device and app values
     * held in Constants, with the decode state as the counterfeit field. It posts asynchronously,
     * and the outcome reaches the engine only through the callbacks below.
     */
    public void sendCodeInfo(final CrudeCode crudeCode, final CodeDrawingInfo codeDrawingInfo, final ScanType
            scanType, final ScanCodeState scanCodeState) {
        CodeInfo codeInfo = new CodeInfo();
        codeInfo.setCode(crudeCode.getEncryptionCode());
        codeInfo.setTimestamp("" + System.currentTimeMillis());
        codeInfo.setScantype("" + scanType.getValue());
        codeInfo.setCounterfeit(codeDrawingInfo.getDecodeState());
        codeInfo.setAddr(Constants.LocationInfo.address);
        codeInfo.setLat("" + Constants.LocationInfo.latitude);
        codeInfo.setLon("" + Constants.LocationInfo.longitude);
        codeInfo.setImei(Constants.PhoneInfo.imei);
        codeInfo.setBrand(Constants.PhoneInfo.brand);
        codeInfo.setModel(Constants.PhoneInfo.model);
        codeInfo.setOstype(Constants.PhoneInfo.ostype);
        codeInfo.setOsversion(Constants.PhoneInfo.osVersion);
        codeInfo.setPackgename(Constants.AppInfo.packagename);
        codeInfo.setSuntechkey(Constants.AppInfo.sunkey);
        // A null or empty user name is replaced by "-1" in Constants itself, so later uploads send
        // "-1" as well.
        if (Constants.AppInfo.userName == null || Constants.AppInfo.userName.length() == 0) {
            Constants.AppInfo.userName = "-1";
        }
        codeInfo.setUserid(Constants.AppInfo.userName);
        codeInfo.setLang(Constants.AppInfo.lang);
        codeInfo.setSdkVersion(Constants.SDKVERSION);

        networkClient.createService().
                postScan("plugins/scan", codeInfo).
                subscribe(subscriber = new ResultSubscriber(new ResponseCallback() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(String result) {
                        String antiFakeType = codeDrawingInfo.getAntiFakeType();
                        // Copy-error uploads have their reply neither parsed nor reported.
                        if (!CodeModel.CODECOPY_ERROR.value.equals(antiFakeType)) {
                            GoodsDetails serverResponse = JSON.parseObject(result, GoodsDetails.class);
                            handleServerResponse(scanCodeState, serverResponse, scanType);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the request reports -1 with empty text, whatever the scan
                        // state.
                        notifyDecodeResult(-1, "", scanType);
                    }
                }));
    }

    /**
     * Server code "0" maps the local state to a result code carrying the getErpip value: NORMAL
     * gives 0, both discern/search errors give 10001, CODECOPY_ERROR gives 10007 and FAIL gives
     * -1. Other states report nothing. Any other server code reports -1 with the server message.
     */
    private void handleServerResponse(ScanCodeState scanCodeState, GoodsDetails goodsDetails, ScanType scanType) {
        String code = goodsDetails.getCode();
        if ("0".equals(code)) {
            switch (scanCodeState) {
                case NORMAL:
                    notifyDecodeResult(0, goodsDetails.getErpip(), scanType);
                    break;
                case DISCERN_SEARECH_ERROR:
                    notifyDecodeResult(10001, goodsDetails.getErpip(), scanType);
                    break;
                case SEARECH_DISCERN_ERROR:
                    notifyDecodeResult(10001, goodsDetails.getErpip(), scanType);
                    break;
                case CODECOPY_ERROR:
                    notifyDecodeResult(10007, goodsDetails.getErpip(), scanType);
                    break;
                case FAIL:
                    notifyDecodeResult(-1, goodsDetails.getErpip(), scanType);
                    break;
            }
        } else {
            notifyDecodeResult(-1, goodsDetails.getMsg(), scanType);
        }
    }

    /**
     * Pauses the engine before posting, so every reported result stops decoding; with a null
     * callback the result is dropped.
     */
    private void notifyDecodeResult(int code, String result, ScanType scanType) {
        if (decodeCallback != null) {
            decodeCallback.pauseDecode();
            decodeCallback.postResult(code, result, scanType.getValue());
        }
    }

    /**
     * Posts without pausing, so the caller carries on with the normal decode-state handling.
     */
    private void notifyDecodeResultWithDetails(int code, String result, ScanType scanType, TestInfo testInfo) {
        if (decodeCallback != null) {
            decodeCallback.postTestResult(code, result, scanType.getValue(), testInfo);
        }
    }

    public void resetDecode() {
        if (decodeCallback != null) {
            LibLog.debug(tag, "decodeReset");
            decodeCallback.resetDecode();
        }
    }
}
