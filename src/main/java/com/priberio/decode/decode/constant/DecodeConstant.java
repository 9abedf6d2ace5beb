/*
 * Holds the current decode mode in a mutable static field shared across the process, starting from
 * the value in Constants.
 */
package com.priberio.decode.decode.constant;

import com.priberio.decode.configuration.Constants;

/**
 * 当前解码模式：0 追溯查询，1 防伪验证，2 二维码
 */
public class DecodeConstant {

    public static int decodeMode = Constants.DecodeConstant.DECODE_MODE_TRAC_SOURCE;
}
