/*
 * Shows a legacy android.hardware.Camera preview on a SurfaceView and passes every preview frame,
 * with the preview width and height, to a FrameResultListner. The surface callbacks drive the
 * lifecycle. surfaceCreated and surfaceChanged open the camera through a handler thread when none
 * is open, set orientation, focus, preview size and torch, start the preview, and then apply the
 * caller's option strings. surfaceDestroyed releases the camera and the thread. Options given
 * through setCameraParameter are stored, so options given before the camera opens take effect at
 * the next preview start.
 */
package com.torlevia.cmarccompany.icscamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ICSCamera1View extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, CameraInterface {

    /**
     * Thread whose looper runs Camera.open, so the camera's callbacks, onPreviewFrame included,
     * arrive on it. It is null until the first open and again after surfaceDestroyed.
     */
    private CameraHandlerThread mThread = null;
    private Camera mCamera;
    private Camera.Size previewSize;
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    private static final float ASPECT_RATIO_TOLERANCE = 0.01f;

    FrameResultListner frameResultListner;
    /**
     * Option strings of the form key=value, kept so they are applied again after each preview
     * start; null means none.
     */
    String[] parameter;
    /**
     * Torch state applied at every preview start in surfaceCreated and surfaceChanged. setFlash
     * does not change it, so a later surface change brings the torch back to this value.
     */
    boolean isStartFlash = false;

    public ICSCamera1View(Context context, boolean startFlash) {
        super(context);
        isStartFlash = startFlash;
    }

    @Override
    public void setFrameResultListener(FrameResultListner listner) {
        frameResultListner = listner;
    }

    /**
     * Runs on the handler thread. Any exception from Camera.open is swallowed, leaving mCamera
     * null, which surfaceChanged checks before using it.
     */
    private void oldOpenCamera() {
        try {
            mCamera = Camera.open();
            if (mCamera != null) {
                mCamera.setPreviewCallback(this);
            }
        }
        catch (Exception ex) {}
    }

    @Override
    @SuppressWarnings("deprecation")
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if(mCamera == null) {
                newOpenCamera();
            }

            Camera.Parameters param = mCamera.getParameters();
            // Anything but landscape, an undefined orientation included, takes the portrait
            // branch, which turns both the preview display and the picture rotation by 90 degrees.
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                param.set("orientation", "portrait");
                mCamera.setDisplayOrientation(90);
                param.setRotation(90);
            }else {
                param.set("orientation", "landscape");
                mCamera.setDisplayOrientation(0);
                param.setRotation(0);
            }
            mCamera.setParameters(param);
            // Runs after setParameters because setFlash fetches fresh parameters; run earlier, the
            // flash mode still held in param would be written back over it.
            setFlash(isStartFlash);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            applyCameraParameter();
        }

        catch (Exception e) {
            // A failure, such as no camera having opened, is only logged; surfaceChanged tries to
            // open the camera again.
            Log.d("ContentValues", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Torch off first, then the callback is cleared before stopPreview, so no frame reaches
        // onPreviewFrame after release. Setting mCamera and mThread to null makes the next surface
        // callback reopen the camera on a new handler thread.
        if (mCamera != null) {
            setFlash(false);
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    /**
     * Returns the supported preview size with the largest area that fits within width and height,
     * or null when none fits. Example: for 1280 by 720, among 1920x1080, 1280x720 and 640x480, the
     * first is too wide and 1280x720 wins with area 921600 over 307200.
     */
    private Camera.Size getBestPreviewSize(int width, int height)
    {
        Camera.Size result = null;

        for (Camera.Size size : mCamera.getParameters().getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    if (newArea > resultArea) result = size;
                }
            }
        }
        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Opens the camera if surfaceCreated could not, and returns without a preview when it is
        // still missing or the surface is gone.
        if(mCamera == null) {
            newOpenCamera();
        }
        if (mCamera == null || holder.getSurface() == null){
            return;
        }
        try {
            // The preview is stopped before the display and size change; a failure to stop is
            // ignored so setup goes on.
            try {
                mCamera.stopPreview();
            } catch(Exception e) {}
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters param = mCamera.getParameters();
            List<String> modes = param.getSupportedFocusModes();
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(param);
            previewSize = param.getPreviewSize();
            // The context must be an Activity; otherwise the cast throws and the catch below logs
            // it, leaving the preview stopped.
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            param = generateValidPreviewSize(mCamera, width, height);
            // Recorded so onPreviewFrame reports the size the new frames actually have.
            previewSize = param.getPreviewSize();
            mCamera.setParameters(param);
            setFlash(isStartFlash);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            applyCameraParameter();
        }

        catch (Exception e){
            Log.d("ContentValues", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Takes whatever size the parent's measure spec allows, without regard to the preview aspect
     * ratio. With an exact spec the view gets that size; with an at-most spec of 1080 and a
     * suggested minimum of 0 it gets 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Picks a size whose width/height lies within 0.1 of h/w and whose height is nearest h, or
     * failing that, the size with the nearest height at any ratio. Null sizes give null. Example:
     * w 1080 and h 1920 give a target of 1.778. Both 1920x1080 and 1280x720 match, with height
     * gaps of 840 and 1200, so 1920x1080 wins. On equal gaps the earlier size stays.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) h / w;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (optimalSize != null) {
            return optimalSize;
        }

        minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        return optimalSize;
    }

    /**
     * The handler thread is created once and reused. Holding its monitor across openCamera lets
     * that call wait on it. The posted task's notify needs the same monitor, so it can fire only
     * after wait has released it, and the wake-up cannot be missed.
     */
    private void newOpenCamera() {
        if(mThread == null) {
            mThread = new CameraHandlerThread();
        }
        synchronized(mThread) {
            mThread.openCamera();
        }
    }

    /**
     * Called on the handler thread's looper; the buffer is passed on unchanged.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Covers frames that arrive before surfaceChanged has recorded a size, as after the
        // preview start in surfaceCreated.
        if(previewSize == null){
            previewSize = camera.getParameters().getPreviewSize();
        }
        if(frameResultListner != null){
            frameResultListner.onPreviewFrame(data, previewSize.width, previewSize.height);
        }
    }

    @Override
    public void startCamera() {

    }

    @Override
    public void restartCamera() {

    }

    @Override
    public void stopCamera() {

    }

    @Override
    public void setFlash(boolean switching) {
        // No-op while no camera is open or it has no torch. Otherwise flash mode is switched
        // between torch and off.
        if(mCamera != null) {
            final Camera.Parameters params = mCamera.getParameters();
            // A camera without a torch lists no torch mode, and setParameters would refuse it.
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) return;
            if(switching) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(params);
        }
    }

    /**
     * Stores the options and applies them at once if a camera is open; otherwise they wait for the
     * next preview start.
     */
    @Override
    public void setCameraParameter(String[] option){
        parameter = option;
        applyCameraParameter();
    }

    private class CameraHandlerThread extends HandlerThread {
        Handler mHandler = null;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Synchronized because notify needs this thread's monitor; it blocks until the caller in
         * openCamera has released the monitor by waiting.
         */
        synchronized void notifyCameraOpened() {
            notify();
        }

        // Opens the camera on the handler thread and blocks until it is done
        void openCamera() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    oldOpenCamera();
                    notifyCameraOpened();
                }
            });
            try {
                // The caller must hold this thread's monitor, as newOpenCamera does; wait releases
                // it and returns after notifyCameraOpened.
                wait();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Returns a 1920x1080 preview at once whenever the list offers it. Otherwise the size is
     * chosen from preview sizes whose aspect ratio is within 0.01 of some picture size. Among
     * these it picks the one whose short side divided by long side is nearest 1, and only when the
     * gap is below 0.15. Example: 720x640 gives 640/720 ≈ 0.889, a gap of 0.111, which qualifies;
     * 640x480 gives a gap of 0.25, which does not. With no such size the current preview size
     * stays.
     */
    private static Camera.Parameters generateValidPreviewSize(Camera camera, int displayWidth, int displayHeight) {
        Camera.Parameters cameraParams = camera.getParameters();
        List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = cameraParams.getSupportedPictureSizes();
        Camera.Size bestAspectPreviewSize = null;
        // Starting at the cap lets one comparison both enforce the limit and track the best size
        // so far.
        double minDistortion = MAX_ASPECT_DISTORTION;
        Iterator<Camera.Size> previewIterator = previewSizes.iterator();

        while(true) {
            while (previewIterator.hasNext()) {
                Camera.Size size = previewIterator.next();
                float aspectRatio = (float) size.width / (float) size.height;

                if (size.width == 1920 && size.height == 1080) {
                    cameraParams.setPreviewSize(size.width, size.height);
                    return cameraParams;
                }

                Iterator<Camera.Size> pictureIterator = pictureSizes.iterator();
                while (pictureIterator.hasNext()) {
                    Camera.Size pictureSize = pictureIterator.next();
                    if (Math.abs(aspectRatio - (float) pictureSize.width / (float) pictureSize.height) < ASPECT_RATIO_TOLERANCE) {
                        boolean isCandidatePortrait = size.width < size.height;
                        // Dividing the shorter side by the longer keeps the ratio at or below 1 in
                        // either orientation, so 1280x720 and 720x1280 both give 0.5625 and a gap
                        // of 0.4375.
                        int maybeFlippedWidth = isCandidatePortrait ? size.width : size.height;
                        int maybeFlippedHeight = isCandidatePortrait ? size.height : size.width;
                        double aspectDistortion = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                        aspectDistortion = Math.abs(aspectDistortion - 1.0D);
                        if (aspectDistortion < minDistortion) {
                            minDistortion = aspectDistortion;
                            bestAspectPreviewSize = size;
                        }
                    }
                }
            }

            if (bestAspectPreviewSize != null)
                cameraParams.setPreviewSize(bestAspectPreviewSize.width, bestAspectPreviewSize.height);
            return cameraParams;
        }
    }

    private void applyCameraParameter(){
        if(mCamera != null && parameter != null) {
            Camera.Parameters param = getBestCameraParameters(parameter, mCamera.getParameters());
            // If the camera rejects a value, this throws to the caller: surfaceCreated and
            // surfaceChanged log it, and setCameraParameter passes it on.
            mCamera.setParameters(param);
        }
    }

    /**
     * Sets focus by preference: each supported mode in turn overwrites the last, so
     * continuous-picture beats continuous-video, then auto, infinity and fixed. Example: a camera
     * offering auto and continuous-video ends with continuous-video.
     */
    public Camera.Parameters getBestCameraParameters(String[] option,Camera.Parameters parameters){
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }catch (Exception e){}
        String logOptions = "";

        for(int i = 0; i < option.length; i++){
            logOptions += option[i];
        }
        if(option != null) for(String s : option){
            // An option without '=' fails the settings[1] access and is skipped by the catch; text
            // after a second '=' is dropped.
            String[] settings = s.split("=");
            try {
                if (settings[0] != null && settings[1] != null) {
                    // A defaultset value carries saturation,contrast. The camera's current
                    // saturation comes from "saturation", else the first "saturation-values"
                    // entry, else "saturation-step".
                    if (settings[0].startsWith("defaultset")) {
                        Pattern p = Pattern.compile("^[a-zA-Z]*$");
                        String[] values = settings[1].split(",");
                        Camera.Parameters camerapara = mCamera.getParameters();
                        String camerasaturationDefault = camerapara.get("saturation");
                        if (camerasaturationDefault == null) {
                            camerasaturationDefault = camerapara.get("saturation-values");
                            if (camerasaturationDefault != null)
                                camerasaturationDefault = camerasaturationDefault.split(",")[0];
                        }
                        if (camerasaturationDefault == null) {
                            camerasaturationDefault = camerapara.get("saturation-step");
                        }
                        // If none of the three keys exists, the matcher gets null and throws, and
                        // the option is skipped.
                        Matcher camerasat = p.matcher(camerasaturationDefault);
                        Matcher optionsat = p.matcher(values[0]);
                        // Applied only when the camera's value and the option's value are both
                        // letters-only or both not. Camera 5 with option 6 is applied; camera 5
                        // with option high is skipped.
                        if (camerasat.matches() && optionsat.matches() || (!camerasat.matches() && !optionsat.matches())) {
                            camerapara.set("saturation", values[0]);
                            // Without a contrast entry this throws before setParameters, so
                            // neither value is applied.
                            camerapara.set("contrast", values[1]);
                            mCamera.setParameters(camerapara);
                            // Also written into parameters so the final setParameters does not
                            // restore the earlier values.
                            parameters.set("saturation", values[0]);
                            parameters.set("contrast", values[1]);
                        }
                    } else if (settings[0].equalsIgnoreCase("auto-exposure") || settings[0].equalsIgnoreCase("metering-mode") || settings[0].equalsIgnoreCase("metering")) {
                        parameters.set(settings[0],settings[1]);
                    } else {
                        parameters.set(settings[0], settings[1]);
                    }
                }
            }catch(Exception e){
            }
        }

        try {
            // Set after the options, so a denoise option never takes effect.
            parameters.set("denoise","denoise-off");
            // One rejected value makes the camera refuse the whole set, and the failure is ignored
            // here.
            mCamera.setParameters(parameters);
        }catch (Throwable t){

        }

        return parameters;
    }
}
