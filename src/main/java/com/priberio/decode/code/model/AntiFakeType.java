/*
 * Each constant exposes its string value as a public field, read without a getter.
 */
package com.priberio.decode.code.model;

/**
 * 防伪码类型：SCAN 为只可查询（追溯）的码
 */
public enum AntiFakeType {
    SCAN("0");

    public String value;

    AntiFakeType(String value) {
        this.value = value;
    }
}
