/*
 * Receives each camera preview frame buffer together with the preview width and height.
 */
package com.torlevia.cmarccompany.icscamera;

public interface FrameResultListner {
    void onPreviewFrame(byte[] data, int width, int height);
}
