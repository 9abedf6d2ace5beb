/*
 * Single-constant enum whose string value is exposed as a public field.
 */
package com.priberio.decode.decode.constant;

/**
 * 码的模式：CODECOPY_ERROR 标记复制码的上报
 */
public enum CodeModel {
    CODECOPY_ERROR("codecopy_error");

    public String value;

    CodeModel(String value) {
        this.value = value;
    }
}
