/*
 * Runs camera-frame recognizers on background threads, one worker per recognizer kind, and reports
 * hits to the owning ICSCameraView through handlingDetectResult. Each detect method checks its
 * static busy flag, sets it and starts one worker. A worker that finds nothing clears the flag so
 * the next frame can be tried. A worker that succeeds leaves the flag set, so that kind stays idle
 * until resetDetectFlags runs. stopDetect interrupts any recorded worker and sets every busy flag,
 * and resetDetectFlags (also called by the constructor) clears them; these flags and thread fields
 * are static, so all instances share them.
 */
package com.torlevia.cmarccompany.icscamera;

import android.util.TypedValue;

import com.google.zxing.Result;
import com.torlevia.cmarccompany.detect.TORLEVIANative;
import com.torlevia.cmarccompany.icscamera.model.DetectResult;
import com.torlevia.cmarccompany.util.QrUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class ICSDetectUtil {

    // For Detection
    static volatile boolean isDetectingSticker = false; static volatile Thread threadSticker;
    static volatile boolean isDetectWideSticker = false; static volatile Thread threadWideSticker;
    static volatile boolean isDetectQRSticker = false; static volatile Thread threadQRSticker;
    static volatile boolean isDetectPackage512 = false; static volatile Thread threadPack512;
    static volatile boolean isDetectPackage1024 = false; static volatile Thread threadPack1024;
    static volatile boolean isDetectQR = false; static volatile Thread threadQRCode;
    static volatile boolean isDetectBarcode = false; static volatile Thread threadBarcode;
    /**
     * Shared by the three sticker detectors. The first FINDPATTERN answer from any of them turns
     * it on, and while it is on, later FINDPATTERN answers are handled like NOTFOUND. Only
     * resetDetectFlags turns it off.
     */
    static boolean isFindPattern = false;

    ICSCameraView icsCameraView;
    /**
     * Pixel size of 240 dp on this display, passed to QrUtils by the QR and barcode workers; for
     * example, at a display density of 3.0 it is 720.
     */
    int cutSize = 0;

    public ICSDetectUtil(ICSCameraView view) {
        icsCameraView = view;
        this.cutSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240.0F, icsCameraView.getResources().getDisplayMetrics());
        // Clears flags that an earlier instance's stopDetect may have left set, since the flags
        // are static.
        resetDetectFlags();
    }

    public void detectSticker(final byte[] data, final int frameWidth, final int frameHeight) {
        // Returns at once while a sticker worker is running or after a hit, so frames that arrive
        // meanwhile are dropped rather than queued.
        if (isDetectingSticker == false) {
            isDetectingSticker = true;

            threadSticker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The row count is the height plus half the height, sized for a YUV 4:2:0
                    // frame: the full luma plane followed by the chroma rows. For example, a
                    // 1280x720 frame gives 1080 rows of 1280 bytes, 1,382,400 bytes in all.
                    Mat matInput = new Mat(frameHeight + (frameHeight / 2), frameWidth, CvType.CV_8UC1);
                    matInput.put(0, 0, data);

                    // The native call returns one of the two marker strings or, otherwise, the
                    // text that is passed to setVerSeq.
                    String resultString = TORLEVIANative.getInstance().detectWatermark1G3S(matInput.getNativeObjAddr());

                    // Markers are compared ignoring case.
                    if (resultString.equalsIgnoreCase(NOTFOUND) || resultString.equalsIgnoreCase(FINDPATTERN)) {
                        threadSticker = null;
                        // The first FINDPATTERN since the last reset is reported as a status-2
                        // STICKER result. The busy flag is cleared before reporting, so the next
                        // frame is still examined.
                        if (isFindPattern == false && resultString.equalsIgnoreCase(FINDPATTERN)) {
                            isFindPattern = true;
                            isDetectingSticker = false;

                            DetectResult result = new DetectResult(2, DetectResult.TargetType.STICKER);
                            icsCameraView.handlingDetectResult(result);
                        }
                        else
                            isDetectingSticker = false;

                        matInput.release();
                    }

                    else {
                        // Any other string is a hit: it is reported with status 1 and the busy
                        // flag stays set, so no further sticker detection starts until
                        // resetDetectFlags.
                        DetectResult result = new DetectResult(1, DetectResult.TargetType.STICKER);
                        result.setVerSeq(resultString);
                        icsCameraView.handlingDetectResult(result);

                        matInput.release();
                    }
                }
            });

            if (threadSticker != null)
                threadSticker.start();
            else
                isDetectingSticker = false;
        }
    }

    /**
     * Same flow as detectSticker, but it uses the barcode-watermark native call and WIDESTICKER
     * results. It shares isFindPattern, so a pattern already reported by another sticker detector
     * is not reported again.
     */
    public void detectWideSticker(final byte[] data, final int frameWidth, final int frameHeight) {
        if (isDetectWideSticker == false) {
            isDetectWideSticker = true;

            threadWideSticker = new Thread(new Runnable() {
                @Override
                public void run() {
                    Mat matInput = new Mat(frameHeight + (frameHeight / 2), frameWidth, CvType.CV_8UC1);
                    matInput.put(0, 0, data);

                    String resultString = TORLEVIANative.getInstance().detectWatermarkBarcode(matInput.getNativeObjAddr());

                    if (resultString.equalsIgnoreCase(NOTFOUND) || resultString.equalsIgnoreCase(FINDPATTERN)) {
                        threadWideSticker = null;
                        if (isFindPattern == false && resultString.equalsIgnoreCase(FINDPATTERN)) {
                            isFindPattern = true;
                            isDetectWideSticker = false;

                            DetectResult result = new DetectResult(2, DetectResult.TargetType.WIDESTICKER);
                            icsCameraView.handlingDetectResult(result);
                        }
                        else
                            isDetectWideSticker = false;

                        matInput.release();
                    }

                    else {
                        DetectResult result = new DetectResult(1, DetectResult.TargetType.WIDESTICKER);
                        result.setVerSeq(resultString);
                        icsCameraView.handlingDetectResult(result);

                        matInput.release();
                    }
                }
            });

            if (threadWideSticker != null)
                threadWideSticker.start();
            else
                isDetectWideSticker = false;
        }
    }

    /**
     * Same flow as detectSticker, but with detectWatermark1G2S and QRSTICKER results, behind the
     * same isFindPattern gate.
     */
    public void detectQRSticker(final byte[] data, final int frameWidth, final int frameHeight) {
        if (isDetectQRSticker == false) {
            isDetectQRSticker = true;

            threadQRSticker = new Thread(new Runnable() {
                @Override
                public void run() {
                    Mat matInput = new Mat(frameHeight + (frameHeight / 2), frameWidth, CvType.CV_8UC1);
                    matInput.put(0, 0, data);

                    String resultString = TORLEVIANative.getInstance().detectWatermark1G2S(matInput.getNativeObjAddr());

                    if (resultString.equalsIgnoreCase(NOTFOUND) || resultString.equalsIgnoreCase(FINDPATTERN)) {
                        threadQRSticker = null;
                        if (isFindPattern == false && resultString.equalsIgnoreCase(FINDPATTERN)) {
                            isFindPattern = true;
                            isDetectQRSticker = false;

                            DetectResult result = new DetectResult(2, DetectResult.TargetType.QRSTICKER);
                            icsCameraView.handlingDetectResult(result);
                        }
                        else
                            isDetectQRSticker = false;

                        matInput.release();
                    }

                    else {
                        DetectResult result = new DetectResult(1, DetectResult.TargetType.QRSTICKER);
                        result.setVerSeq(resultString);
                        icsCameraView.handlingDetectResult(result);

                        matInput.release();
                    }
                }
            });

            if (threadQRSticker != null)
                threadQRSticker.start();
            else
                isDetectQRSticker = false;
        }
    }

    /**
     * Decodes the QR code through QrUtils instead of the native library, so no Mat is built.
     */
    public void detectQR(final byte[] data, final int frameWidth, final int frameHeight) {
        if (isDetectQR == false) {
            isDetectQR = true;

            threadQRCode = new Thread(new Runnable() {
                @Override
                public void run() {
                    Result qrResult = QrUtils.decode(data, frameWidth, frameHeight, cutSize);
                    // Only a non-null result with non-empty text counts. It is reported with the
                    // view's context for setQRResult, and isDetectQR stays set.
                    if ((qrResult != null) && (qrResult.getText().length() > 0)) {
                        DetectResult result = new DetectResult(1, DetectResult.TargetType.QRCODE);
                        result.setQRResult(qrResult.getText(), icsCameraView.getContext());
                        icsCameraView.handlingDetectResult(result);
                        threadQRCode = null;
                    }
                    else {
                        threadQRCode = null;
                        isDetectQR = false;
                    }
                }
            });

            if (threadQRCode != null)
                threadQRCode.start();
            else
                isDetectQR = false;
        }
    }

    public void detectBarcode(final byte[] data, final int frameWidth, final int frameHeight) {
        if (isDetectBarcode == false) {
            isDetectBarcode = true;

            threadBarcode = new Thread(new Runnable() {
                @Override
                public void run() {
                    Result barcodeResult = QrUtils.decodeBarcode(data, frameWidth, frameHeight, cutSize);
                    // Accepts only text of exactly 16 characters. Anything else, such as a
                    // 13-character code, is discarded and the flag is cleared so the next frame is
                    // tried.
                    if (barcodeResult != null && barcodeResult.getText() != null && barcodeResult.getText().length() == 16) {
                        DetectResult result = new DetectResult(1, DetectResult.TargetType.BARCODE);
                        result.setBarcodeResult(barcodeResult.getText());
                        icsCameraView.handlingDetectResult(result);
                    }
                    else {
                        threadBarcode = null;
                        isDetectBarcode = false;
                    }
                }
            });

            if (threadBarcode != null)
                threadBarcode.start();
            else
                isDetectBarcode = false;
        }
    }

    /**
     * Runs two independent workers on the same frame, passing 512 to detectWatermark2G in one and
     * 1024 in the other. Each has its own busy flag, and either can report a PACKAGE hit.
     */
    public void detectPackage(final byte[] data, final int frameWidth, final int frameHeight) {
        if (isDetectPackage512 == false) {
            isDetectPackage512 = true;

            threadPack512 = new Thread(new Runnable() {
                @Override
                public void run() {
                    Mat matInput = new Mat(frameHeight + (frameHeight / 2), frameWidth, CvType.CV_8UC1);
                    matInput.put(0, 0, data);

                    String resultString = TORLEVIANative.getInstance().detectWatermark2G(matInput.getNativeObjAddr(), 512);

                    // Unlike the sticker detectors, this treats FINDPATTERN like NOTFOUND and
                    // produces no status-2 result.
                    if (resultString.equalsIgnoreCase(NOTFOUND) || resultString.equalsIgnoreCase(FINDPATTERN)) {
                        threadPack512 = null;
                        isDetectPackage512 = false;
                        matInput.release();
                    }
                    else {
                        DetectResult result = new DetectResult(1, DetectResult.TargetType.PACKAGE);
                        result.setVerSeq(resultString);
                        icsCameraView.handlingDetectResult(result);
                        threadPack512 = null;
                        matInput.release();
                    }
                }
            });

            if (threadPack512 != null)
                threadPack512.start();
            else
                isDetectPackage512 = false;
        }

        // The 1024 worker starts only when both dimensions reach 1024: 1920x1080 qualifies, while
        // 1280x720 does not because 720 is below 1024.
        if (isDetectPackage1024 == false && frameWidth >= 1024 && frameHeight >= 1024) {
            isDetectPackage1024 = true;

            threadPack1024 = new Thread(new Runnable() {
                @Override
                public void run() {
                    Mat matInput = new Mat(frameHeight + (frameHeight / 2), frameWidth, CvType.CV_8UC1);
                    matInput.put(0, 0, data);

                    String resultString = TORLEVIANative.getInstance().detectWatermark2G(matInput.getNativeObjAddr(), 1024);

                    if (resultString.equalsIgnoreCase(NOTFOUND) || resultString.equalsIgnoreCase(FINDPATTERN)) {
                        threadPack1024 = null;
                        isDetectPackage1024 = false;
                        matInput.release();
                    }
                    else {
                        DetectResult result = new DetectResult(1, DetectResult.TargetType.PACKAGE);
                        result.setVerSeq(resultString);
                        icsCameraView.handlingDetectResult(result);
                        threadPack1024 = null;
                        matInput.release();
                    }
                }
            });

            if (threadPack1024 != null)
                threadPack1024.start();
            else
                isDetectPackage1024 = false;
        }
    }

    /**
     * Re-arms every detector and the pattern gate. This is needed after any hit and after
     * stopDetect, since both leave flags set.
     */
    public void resetDetectFlags() {
        isFindPattern = false;
        isDetectingSticker = false;
        isDetectWideSticker = false;
        isDetectQRSticker = false;
        isDetectPackage512 = false;
        isDetectPackage1024 = false;
        isDetectQR = false;
        isDetectBarcode = false;
    }

    /**
     * Interrupts each worker whose thread field is still set; workers null their own field as they
     * finish, so those are skipped.
     */
    public void stopDetect() {
        if (threadSticker != null)
            threadSticker.interrupt();
        if (threadWideSticker != null)
            threadWideSticker.interrupt();
        if (threadQRSticker != null)
            threadQRSticker.interrupt();
        if (threadPack512 != null)
            threadPack512.interrupt();
        if (threadPack1024 != null)
            threadPack1024.interrupt();
        if (threadQRCode != null)
            threadQRCode.interrupt();
        if (threadBarcode != null)
            threadBarcode.interrupt();

        // Setting every busy flag turns all detect calls into no-ops until resetDetectFlags runs,
        // so no new worker starts after the stop.
        isDetectingSticker = true;
        isDetectWideSticker = true;
        isDetectQRSticker = true;
        isDetectPackage512 = true;
        isDetectPackage1024 = true;
        isDetectQR = true;
        isDetectBarcode = true;
    }


    /**
     * Marker strings that the native calls return instead of a decoded payload.
     */
    final static String NOTFOUND = "notFound";
    final static String FINDPATTERN = "findPattern";
}
