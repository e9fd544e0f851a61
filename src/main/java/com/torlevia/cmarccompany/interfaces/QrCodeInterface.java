package com.torlevia.cmarccompany.interfaces;

import android.content.res.Resources;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * Host contract for QR decoding: it receives a ZXing decode result and supplies resources and a
 * handler.
 */
public interface QrCodeInterface {
    void handleDecode(Result rawResult);
    Resources getResources();
    Handler getCaptureActivityHandler();
}
