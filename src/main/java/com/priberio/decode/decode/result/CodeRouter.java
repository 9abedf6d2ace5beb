/*
 * Sends authentic-identification results for four fixed vid/cid pairs to DecodeResultDispatcher
 * instead of through its general checks. The dispatcher builds one router with itself and calls
 * isSpecialModel first. For a match it pauses decoding and then calls routeByCid. Each branch
 * either calls back into the dispatcher's sendCodeInfo with a NORMAL or DISCERN_SEARECH_ERROR
 * state, asks it to reset decoding, or does nothing.
 */
package com.priberio.decode.decode.result;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.ScanSession;

public class CodeRouter {

    /**
     * Back-reference to the owning dispatcher; every upload and reset from this router goes
     * through it.
     */
    private DecodeResultDispatcher resultDispatcher;

    public CodeRouter(DecodeResultDispatcher resultDispatcher) {
        this.resultDispatcher = resultDispatcher;
    }

    /**
     * Matches exactly four pairs: 1/73, 3/107, 1/75 and 10/1. Each id is passed to equals on a
     * string literal, so a null vid or cid yields false rather than throwing.
     */
    public boolean isSpecialModel(Code code) {
        String vid = code.getVid();
        String cid = code.getCid();
        return ("1".equals(vid) && "73".equals(cid)) ||
                ("3".equals(vid) && "107".equals(cid)) ||
                ("1".equals(vid) && "75".equals(cid)) ||
                ("10".equals(vid) && "1".equals(cid));
    }

    /**
     * Switching on cid alone is enough to tell the four special pairs apart, because their cids
     * 73, 107, 75 and 1 are all distinct. Any other cid falls to default, and nothing follows the
     * caller's pause.
     */
    public void routeByCid(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        String cid = codeDrawingInfo.getCode().getCid();

        switch (cid) {
            case "1":
                sendNormalResult(crudeCode, codeDrawingInfo);
                break;
            case "75":
                sendNormalResult(crudeCode, codeDrawingInfo);
                break;
            case "73":
                handleDecodeState(crudeCode, codeDrawingInfo);
                break;
            case "107":
                sendNormalResultForCid107(crudeCode, codeDrawingInfo);
                break;
            default:
                break;
        }
    }

    private void sendNormalResult(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        resultDispatcher.sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    /**
     * Sends the same arguments as sendNormalResult.
     */
    private void sendNormalResultForCid107(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        resultDispatcher.sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    /**
     * Only reached for cid 73. A SCAN anti-fake type is uploaded with DISCERN_SEARECH_ERROR rather
     * than reported locally. SUCCESS_0 and SUCCESS_6 are uploaded as NORMAL with no dot-spacing
     * check.
     */
    private void handleDecodeState(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        String antiFakeType = codeDrawingInfo.getAntiFakeType();
        Code code = codeDrawingInfo.getCode();

        // The last argument is 2 when CameraConfiguration.isUseCamera2 is set and 1 otherwise.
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

        if (AntiFakeType.SCAN.value.equals(antiFakeType) && !antiFakeType.isEmpty()) {
            resultDispatcher.sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.DISCERN_SEARECH_ERROR);
        } else {
            DecodeState decodeState = DecodeState.getDecodeState(codeDrawingInfo.getDecodeState());

            // Every state other than the two successes, including unknown ones via default, resets
            // decoding without an upload.
            switch (decodeState) {
                case SUCCESS_0:
                    resultDispatcher.sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
                    break;
                case SUCCESS_6:
                    resultDispatcher.sendCodeInfo(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
                    break;
                case TOOBIG:
                    resultDispatcher.resetDecode();
                    break;
                case CODECOPY:
                    resultDispatcher.resetDecode();
                    break;
                case MODELERROR_01:
                    resultDispatcher.resetDecode();
                    break;
                case MODELERROR_02:
                    resultDispatcher.resetDecode();
                    break;
                case FAIL:
                    resultDispatcher.resetDecode();
                    break;
                default:
                    resultDispatcher.resetDecode();
            }
        }
    }
}
