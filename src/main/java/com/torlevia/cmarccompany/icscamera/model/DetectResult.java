package com.torlevia.cmarccompany.icscamera.model;

import android.content.Context;

import com.torlevia.cmarccompany.model.DetectData;

/**
 * What a detector hands to ICSCameraView. resultType 1 is a decoded value, 2 a found pattern.
 * "version&sequence" text and QR text are read through DetectData.
 */
public class DetectResult {

    public enum TargetType {
        STICKER, WIDESTICKER, QRSTICKER, PACKAGE, QRCODE, BARCODE
    }

    int resultType;
    TargetType targetType;
    DetectData detectData;
    String barcodeResult;

    public DetectResult(int resultType, TargetType targetType) {
        this.resultType = resultType;
        this.targetType = targetType;
    }

    public void setVerSeq(String verSeq) {
        detectData = new DetectData(verSeq, null, null, 0, null);
    }

    public void setQRResult(String text, Context context) {
        detectData = new DetectData(null, null, text, 0, context);
    }

    public void setBarcodeResult(String barcodeResult) {
        this.barcodeResult = barcodeResult;
    }

    public int getResultType() {
        return resultType;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    /**
     * -1 when the text gave no sequence, which the presenter treats as a wrong code.
     */
    public long getSeq() {
        if (detectData == null || detectData.getSequence() <= 0) return -1;
        return detectData.getSequence();
    }

    public boolean isICSQR() {
        return detectData != null && detectData.isICSQR();
    }

    public String getBarcodeResult() {
        return barcodeResult;
    }
}
