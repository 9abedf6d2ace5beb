/*
 * Plain holder for fields parsed from a code's plaintext. Every value except the nested Code is
 * kept as a string, so numeric fields such as dot spacing and dot size are neither parsed nor
 * range-checked here, and unset fields stay null.
 */
package com.priberio.decode.code.model;

/**
 * 防伪码明文解析出的信息，见 CodeParser
 */
public class CodeDrawingInfo {

    private String encryptionCode;
    private String markingString;
    /**
     * Kept as a string, so it can be compared directly with AntiFakeType.SCAN.value.
     */
    private String antiFakeType;
    /**
     * Raw state string; DecodeState.getDecodeState turns it into the enum and maps unknown values
     * or null to FAIL.
     */
    private String decodeState;
    private String dotSpacing;
    private String codeDrawingQuality;
    private String dotSize;
    /**
     * Null until setCode is called, so callers must check it before reading vid or cid.
     */
    private Code code;

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getMarkingString() {
        return markingString;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }

    public String getAntiFakeType() {
        return antiFakeType;
    }

    public void setAntiFakeType(String antiFakeType) {
        this.antiFakeType = antiFakeType;
    }

    public String getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public String getDotSpacing() {
        return dotSpacing;
    }

    public void setDotSpacing(String dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public String getCodeDrawingQuality() {
        return codeDrawingQuality;
    }

    public void setCodeDrawingQuality(String codeDrawingQuality) {
        this.codeDrawingQuality = codeDrawingQuality;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }
}
