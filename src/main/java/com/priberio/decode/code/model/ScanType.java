/*
 * Each constant stores its number explicitly, so getValue does not depend on declaration order or
 * ordinal.
 */
package com.priberio.decode.code.model;

/**
 * 扫码类型：0 追溯查询，1 防伪验证，2 二维码
 */
public enum ScanType {
    tracing(0),
    authenticIdentification(1),
    qr(2);

    private int value;

    ScanType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
