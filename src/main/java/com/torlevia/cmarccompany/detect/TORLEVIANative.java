/*
 * A Java binding to the HAROONDK native library, which the static block loads when the class is
 * first initialised, so a missing library fails at that point. The detect methods each take a long
 * pointer to image data and return their result as a String. packYvuInterleaved takes three plane
 * buffers, a target buffer, the frame size and the row and pixel strides. getInstance creates one
 * shared object lazily, on first call.
 */
package com.torlevia.cmarccompany.detect;

public class TORLEVIANative {


    static {
        System.loadLibrary("HAROONDK");
    }

    public static TORLEVIANative instance;

    public static TORLEVIANative getInstance() {
        if (null == instance) {
            instance = new TORLEVIANative();
        }
        return instance;
    }



    /*native call functions*/
   public native String detectWatermark1G2S(long yPtr);
    public native String detectWatermark1G3S(long yPtr);
    public native String detectWatermark2G(long yPtr, int mode);
    public native String detectWatermarkBarcode(long yPtr);
    public native String detectWatermarkBarcodeBefore(long yPtr);

    public static native void packYvuInterleaved(Object yBuf, Object uBuf,
                                                 Object vBuf, Object nvBuf,
                                                 int width, int height, int yRowStride, int uvRowStride,
                                                 int uvPixelStride, int type);
}
