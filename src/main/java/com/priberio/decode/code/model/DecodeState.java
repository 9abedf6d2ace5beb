/*
 * Maps the decoder's state strings to named constants.
 */
package com.priberio.decode.code.model;

/**
 * 解码器给出的验证状态
 */
public enum DecodeState {
    SUCCESS_0("0"),
    FAIL("1"),
    TOOBIG("2"),
    CODECOPY("3"),
    MODELERROR_01("4"),
    MODELERROR_02("5"),
    SUCCESS_6("6");

    private String value;

    DecodeState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 未知的状态按 FAIL 处理，不返回 null
     */
    public static DecodeState getDecodeState(String value) {
        // Linear scan over all seven constants: "4" yields MODELERROR_01, while "7", "" or null
        // match nothing and fall through to FAIL, because equals is called on the constant's value
        // and never on the argument.
        for (DecodeState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return FAIL;
    }
}
