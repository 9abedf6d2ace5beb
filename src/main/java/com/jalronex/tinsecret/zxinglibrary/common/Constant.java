package com.jalronex.tinsecret.zxinglibrary.common;

/**
 * Intent keys of the capture screen.
 */
public class Constant {

    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    public static final String CODED_CONTENT = "codedContent";
    public static final int REQUEST_IMAGE = 10;
}
