/*
 * Declares a routed provider contract for QR codes: reading a code string from a Bitmap, and
 * handling a scanned code either as a plain string or as a ScanResult with a flag and two extra
 * strings. DealQRCodeGetMemberId reports whether to continue, together with a member id.
 */
package com.telrilor.library.commons.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.zxing.ScanResult;

/**
 *扫码、二维码
 */

public interface QRCodeService extends IProvider {

    String getQRCodeByBitMap(Context context,Bitmap bitmap);

    public interface DealQRCodeGetMemberId {
        void dealStatus(boolean needContinue,String memberId);
    }

    void dealQRCode(Context context,String code);

    void dealQRCode(Context context, boolean b, ScanResult result, String s, String japplicationName);
}
