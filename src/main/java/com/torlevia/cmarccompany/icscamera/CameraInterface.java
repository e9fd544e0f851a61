/*
 * Common controls a camera view offers: a frame listener, string options, the torch, and start,
 * stop and restart calls.
 */
package com.torlevia.cmarccompany.icscamera;

public interface CameraInterface {
     void setFrameResultListener(FrameResultListner listener);
     void setCameraParameter(String[] parameter);
     void restartCamera();
     void startCamera();
     void stopCamera();
     void setFlash(boolean switching);
}
