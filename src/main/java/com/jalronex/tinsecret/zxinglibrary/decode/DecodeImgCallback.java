package com.jalronex.tinsecret.zxinglibrary.decode;

import com.google.zxing.Result;

/**
 * Result of decoding a code from a picture.
 */
public interface DecodeImgCallback {

    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
