package com.torlevia.cmarccompany.interfaces;

import com.torlevia.cmarccompany.activity.MenuActivity;

/**
 * Callbacks for a detection flow: success with a decoded QR sequence, image bytes and menu type;
 * failure; start; and a busy check.
 */
public interface DetectInterface {
    void successDetect(String decodeQRSeq, byte[] proofShot, MenuActivity.Menu menu);
    void failedDetect();
    void startDetectProcess();
    boolean getIsDetectProcess();
}
