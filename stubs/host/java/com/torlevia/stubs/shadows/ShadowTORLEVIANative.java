/*
 * Stand-in for the native detector library that TORLEVIANative loads, which cannot be had here;
 * not the vendor's code and no watermark reading. It reads a plain form instead:
 * the first row of the Y plane (the first luma row of the Mat at yPtr) starts with the ASCII text
 *   "ICS1G:<version>&<sequence>;"  read by the sticker detectors (1G2S, 1G3S, Barcode)
 *   "ICS2G:<version>&<sequence>;"  read by the package (label) detector, detectWatermark2G
 * e.g. "ICS1G:3&1024;" gives "3&1024". Anything else gives "notFound"; "findPattern" is never given.
 * packYvuInterleaved packs YUV_420_888 planes into NV21 for real.
 */
package com.torlevia.stubs.shadows;

import com.torlevia.cmarccompany.detect.TORLEVIANative;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = TORLEVIANative.class, isInAndroidSdk = false)
public class ShadowTORLEVIANative {

    static final String NOT_FOUND = "notFound";

    @Implementation
    public String detectWatermark1G2S(long yPtr) {
        return read(yPtr, "ICS1G");
    }

    @Implementation
    public String detectWatermark1G3S(long yPtr) {
        return read(yPtr, "ICS1G");
    }

    /** mode (512 or 1024, the window size of the real detector) does not matter here. */
    @Implementation
    public String detectWatermark2G(long yPtr, int mode) {
        return read(yPtr, "ICS2G");
    }

    @Implementation
    public String detectWatermarkBarcode(long yPtr) {
        return read(yPtr, "ICS1G");
    }

    /**
     * NV21: the Y rows, then V and U interleaved at half resolution. Absolute reads and writes, so
     * no buffer position moves. type is not read (the app passes 0, NV21).
     */
    @Implementation
    public static void packYvuInterleaved(Object yBuf, Object uBuf, Object vBuf, Object nvBuf,
                                          int width, int height, int yRowStride, int uvRowStride,
                                          int uvPixelStride, int type) {
        ByteBuffer y = (ByteBuffer) yBuf;
        ByteBuffer u = (ByteBuffer) uBuf;
        ByteBuffer v = (ByteBuffer) vBuf;
        ByteBuffer nv = (ByteBuffer) nvBuf;
        int out = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                nv.put(out++, y.get(row * yRowStride + col));
            }
        }
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int in = row * uvRowStride + col * uvPixelStride;
                nv.put(out++, v.get(in));
                nv.put(out++, u.get(in));
            }
        }
    }

    private static String read(long yPtr, String tag) {
        Mat frame = new Mat(yPtr);
        byte[] row;
        try {
            row = new byte[frame.cols()];
            frame.get(0, 0, row);
        } finally {
            disown(frame);
        }
        Matcher m = Pattern.compile("^" + tag + ":(\\d+&\\d+);")
                .matcher(new String(row, StandardCharsets.ISO_8859_1));
        return m.find() ? m.group(1) : NOT_FOUND;
    }

    /**
     * Mat(long) wraps the caller's native Mat, and every Java Mat deletes its native Mat when
     * finalized: two owners would free it twice and abort the JVM. The wrapper is pointed at
     * nothing (deleting null does nothing).
     */
    private static void disown(Mat wrapper) {
        try {
            Field nativeObj = Mat.class.getField("nativeObj");
            nativeObj.setAccessible(true);
            nativeObj.setLong(wrapper, 0L);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
