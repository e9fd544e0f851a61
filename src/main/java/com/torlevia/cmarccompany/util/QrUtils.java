/*
 * Decodes QR codes and 1-D barcodes from semi-planar YUV 4:2:0 frames (a luma plane followed by
 * interleaved chroma) with ZXing. decode and decodeBarcode each pass the frame to crop, which
 * halves it with resizeYUV420, rotates the luminance a quarter turn and cuts a centred square.
 * Each then hands a HybridBinarizer bitmap to its reader and returns null instead of throwing when
 * nothing is read. encodeYUV420SP converts ARGB pixels into the same layout.
 */
package com.torlevia.cmarccompany.util;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.qrcode.QRCodeReader;

public class QrUtils {

    /**
     * Writes a full Y plane of width·height bytes, then one V,U pair per 2×2 block, so yuv420sp
     * needs width·height·3/2 bytes, and alpha is ignored. A white pixel gives Y =
     * ((220·255+128)>>8)+16 = 235 and U = V = 128.
     */
    private static void encodeYUV420SP(byte[] yuv420sp, int[] rgba,
                                       int width, int height) {


        // init in case we always skip optional parts
        byte Y=(byte) 0xFF;
        byte U=(byte) 0xFF;
        byte V=(byte) 0xFF;

        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int Yi;

        int R=0, G=0, B=0;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                R= (rgba[index] & 0x00FF0000) >> 16;
                G= (rgba[index] & 0x0000FF00) >> 8;
                B= (rgba[index] & 0x000000FF);
                Yi = ( ( (66 * R) + (129 * G) + (25 * B) + 128) >> 8) + 16;

                Y = (byte) Math.max(0, Math.min(Yi, 255));

                // U and V are only written for even rows and columns
                if (j%2==0 && i%2 ==0)
                {
                    U = (byte) Math.max(0, Math.min(((((-38 * R) -(74 * G) +(112 * B) + 128) >>8 )+128), 255));
                    V = (byte) Math.max(0, Math.min(((((112*R) -( 94*G) -(18*B) + 128) >>8 ) +128), 255));

                    yuv420sp[uvIndex++] = V;
                    yuv420sp[uvIndex++] = U;
                }

                yuv420sp[yIndex++]= Y;
                index++;
            }
        }
    }

    // The half-size, portrait-rotated crop that decode and decodeBarcode read
    private static PlanarYUVLuminanceSource crop(byte[] frameData, int rawWidth, int rawHeight, int decodeWidth) {

        // Halving comes first, so all later sizes, decodeWidth included, are in half-resolution
        // pixels: a 1280×720 frame with decodeWidth 600 becomes 640×360 with a 300-pixel square.
        frameData = resizeYUV420(frameData, rawWidth, rawHeight, 2);

        rawWidth = rawWidth / 2;
        rawHeight = rawHeight / 2;
        decodeWidth = decodeWidth /2;

        byte[] rotatedData = new byte[frameData.length];

        for (int y = 0; y < rawHeight; y++) {
            for (int x = 0; x < rawWidth; x++){
                // Moves pixel (x, y) to row x, column rawHeight−1−y, a clockwise quarter turn;
                // only the luminance bytes are copied, and the rest of rotatedData stays zero and
                // is not read by the luminance source.
                rotatedData[x * rawHeight + rawHeight - y -1] = frameData[x + y * rawWidth];
            }
        }

        PlanarYUVLuminanceSource source;

        try{
            // The rotated image is rawHeight wide and rawWidth tall; in the 640×360 example the
            // square starts at left 180−150 = 30 and top 320−150 = 170.
            source = new PlanarYUVLuminanceSource(rotatedData,
                    rawHeight,
                    rawWidth,
                    rawHeight / 2 - (decodeWidth / 2),
                    rawWidth / 2 - (decodeWidth / 2),
                    decodeWidth,
                    decodeWidth,
                    false);
        } catch(Exception decodeexception) {

            // PlanarYUVLuminanceSource throws when the square does not fit. The fallback takes
            // criteria, half the smaller side, and uses a square of criteria/2: with 640×360 and
            // decodeWidth 800, criteria = 180, giving a 90-pixel square at left 90, top 230.
            int criteria = rawHeight < rawWidth ? rawHeight / 2 : rawWidth / 2;

            source = new PlanarYUVLuminanceSource(rotatedData,
                    rawHeight,
                    rawWidth,
                    rawHeight / 2 - (criteria / 2),
                    rawWidth / 2 - (criteria / 2),
                    criteria / 2,
                    criteria / 2,
                    false);
        }

        return source;
    }

    static public Result decode(byte[] frameData, int rawWidth, int rawHeight, int decodeWidth) {

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(crop(frameData, rawWidth, rawHeight, decodeWidth)));

        QRCodeReader reader = new QRCodeReader();

        try {

            Result result;
            // A frame with no readable code makes decode throw NotFoundException, a
            // ReaderException, which turns into a null return below.
            result = reader.decode(bitmap);

            if (result != null) {
                reader.reset();
            } else {
                reader.reset();
                result = null;
            }

            return result;

        } catch (ReaderException | NullPointerException npe) {
            reader.reset();
            return null;

        }finally {
            reader.reset();
        }

    }

    // 1-D barcodes, read from the same crop as decode
    static public Result decodeBarcode(byte[] frameData, int rawWidth, int rawHeight, int decodeWidth) {

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(crop(frameData, rawWidth, rawHeight, decodeWidth)));

        // With null hints, MultiFormatOneDReader tries its default set of 1-D formats.
        MultiFormatOneDReader reader = new MultiFormatOneDReader(null);

        try {
            return reader.decode(bitmap);
        } catch (ReaderException | NullPointerException npe) {
            return null;
        } finally {
            reader.reset();
        }

    }

    static public byte[] resizeYUV420(byte[] oldData, int oldWidth, int oldHeight, int factor) {

        int newWidth = oldWidth / factor;
        // The output holds a luma plane of newWidth·(oldHeight/factor) bytes plus half that again
        // for chroma; for 1280×720 and factor 2 that is 230400 + 115200 = 345600 bytes.
        byte[] newData = new byte[newWidth * oldHeight / factor * 3 / 2];

        int i = 0;
        for (int y = 0; y < oldHeight; y += factor) {
            for (int x = 0; x < oldWidth; x += factor) {
                // Keeps every factor-th pixel of every factor-th row.
                newData[i] = oldData[y*oldWidth + x];
                i++;
            }
        }

        // The chroma plane starts at oldWidth·oldHeight and has oldHeight/2 rows. Stepping y by
        // factor up to oldHeight/factor and x by 2·factor keeps one interleaved pair out of every
        // two each way, which for factor 2 exactly fills the chroma part of newData.
        for (int y = 0; y < oldHeight / factor ; y += factor) {
            for (int x = 0; x < oldWidth; x += 2 * factor) {
                newData[i] = oldData[(oldWidth * oldHeight) + y*oldWidth + x];
                i++;
                newData[i] = oldData[(oldWidth * oldHeight) + y*oldWidth + (x+1)];
                i++;
            }
        }

        return newData;

    }
}
