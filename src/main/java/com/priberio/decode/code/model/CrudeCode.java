/*
 * Holds the three strings that CodeParser.splitCrudeCode produces: the full raw code, its first
 * 108 characters as the encrypted part, and the remaining characters as the plain marking string.
 */
package com.priberio.decode.code.model;

public class CrudeCode {
    //原始码，带密文
    private String CrudeCode;
    //密文码
    private String encryptionCode;
    //明文码
    private String markingString;

    public String getCrudeCode() {
        return CrudeCode;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public String getMarkingString() {
        return markingString;
    }

    public void setCrudeCode(String crudeCode) {
        CrudeCode = crudeCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }
}
