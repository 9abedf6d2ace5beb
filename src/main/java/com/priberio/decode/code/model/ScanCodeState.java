/*
 * The constants carry no value of their own, so callers branch on the constant itself.
 */
package com.priberio.decode.code.model;

/**
 * 发送码信息时的状态，决定服务器返回后给出的结果码
 */
public enum ScanCodeState {
    NORMAL,
    DISCERN_SEARECH_ERROR,
    SEARECH_DISCERN_ERROR,
    CODECOPY_ERROR,
    FAIL
}
