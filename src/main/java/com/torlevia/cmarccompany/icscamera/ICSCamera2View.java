/*
 * Runs a camera2 device from the TextureView's lifecycle and turns each preview frame into an NV21
 * byte array for the FrameResultListner. openCamera starts a private handler thread, picks a YUV
 * size and opens the device. stateCallback's onOpened then leads to startPreview, whose session
 * callback stores mSession and sends the repeating request through applyRequest. The device,
 * session and reader callbacks all run on that handler thread, while startCamera, stopCamera and
 * setFlash are called by the view's owner. stopCamera releases everything, the thread included, so
 * the next openCamera starts from scratch.
 */
package com.torlevia.cmarccompany.icscamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.torlevia.cmarccompany.detect.TORLEVIANative;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Preview built on camera2, used for FULL and LEVEL_3 cameras. The camera opens when the texture
 * is available (or on startCamera if it already is) and closes when the texture is destroyed.
 * YUV_420_888 frames arrive on CameraHandlerThread and are handed on as NV21.
 */
public class ICSCamera2View extends TextureView implements TextureView.SurfaceTextureListener, ImageReader.OnImageAvailableListener, CameraInterface {

    /**
     * Created lazily by openCamera and quit by stopCamera; mHandler wraps its looper, and every
     * camera2 callback here is posted to it.
     */
    private HandlerThread mThread = null;
    private Handler mHandler;
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    /**
     * Kept after the session starts so setFlash can change FLASH_MODE and resubmit; null means no
     * preview request has been built yet, or the camera was stopped.
     */
    private CaptureRequest.Builder mRequestBuilder;
    private ImageReader mImageReader;
    /**
     * Set by openCamera before the device opens, and used by startPreview for both the texture
     * buffer and the ImageReader, so preview and frames share one size.
     */
    private Size previewSize;
    /**
     * Direct scratch buffer reused across frames while the frame size stays the same; only
     * onImageAvailable touches it, on the handler thread.
     */
    private ByteBuffer nvBuffer;

    FrameResultListner frameResultListner;
    /**
     * Torch state for the first request only; setFlash does not change it, so restartCamera brings
     * the torch back to this value.
     */
    boolean isStartFlash = false;

    public ICSCamera2View(Context context, boolean startFlash) {
        super(context);
        isStartFlash = startFlash;
        // Registered at construction so onSurfaceTextureAvailable fires once the view is attached
        // and its texture is ready.
        setSurfaceTextureListener(this);
    }

    @Override
    public void setFrameResultListener(FrameResultListner listner) {
        frameResultListner = listner;
    }

    /**
     * Opens the first listed camera, the one ICSCameraView checked the level of. Failures (no
     * permission, camera busy) are logged and leave mCamera null.
     */
    private void openCamera() {
        // A device that is already held is not opened twice; the handler thread is reused if it is
        // still running.
        if (mCamera != null) return;
        if (mThread == null) {
            mThread = new HandlerThread("CameraHandlerThread");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        try {
            CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            // Index 0 throws on an empty id list; that, and a null stream map below, end in the
            // catch with mCamera left null.
            String id = manager.getCameraIdList()[0];
            StreamConfigurationMap map = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            previewSize = chooseSize(map.getOutputSizes(ImageFormat.YUV_420_888));
            // Asynchronous: the result arrives in stateCallback on mHandler, and mCamera stays
            // null until onOpened.
            manager.openCamera(id, stateCallback, mHandler);
        } catch (Exception e) {
            Log.d("ContentValues", "Error opening camera: " + e.getMessage());
        }
    }

    /**
     * 1920x1080 when offered, as in the legacy view; otherwise the largest size not above it.
     */
    private static Size chooseSize(Size[] sizes) {
        // The first size is replaced by any size up to 1920x1080 that is larger, or by any size
        // that fits while the current pick is still too big. For 4032x3024, 1280x720, 1600x1200
        // the pick goes 4032x3024, then 1280x720 (fits, pick too big), then 1600x1200 (1920000
        // beats 921600). If no size fits, sizes[0] is returned.
        Size best = sizes[0];
        for (Size size : sizes) {
            if (size.getWidth() == 1920 && size.getHeight() == 1080) return size;
            int area = size.getWidth() * size.getHeight();
            int bestArea = best.getWidth() * best.getHeight();
            if (area <= 1920 * 1080 && (area > bestArea || bestArea > 1920 * 1080)) best = size;
        }
        return best;
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // startPreview needs both mCamera and the texture, so it runs only from here.
            mCamera = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Nulling mCamera lets a later startCamera open the device again, and makes a pending
            // onConfigured skip the session.
            camera.close();
            mCamera = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            mCamera = null;
        }
    };

    /**
     * One repeating request feeds the texture and the ImageReader.
     */
    private void startPreview() {
        try {
            SurfaceTexture texture = getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            // Two buffers suffice because onImageAvailable takes only the latest image and closes
            // it before returning.
            mImageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            mImageReader.setOnImageAvailableListener(this, mHandler);

            mRequestBuilder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mRequestBuilder.addTarget(surface);
            mRequestBuilder.addTarget(mImageReader.getSurface());
            mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // With AE mode ON, the FLASH_MODE set below is what turns the torch on or off.
            mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            mRequestBuilder.set(CaptureRequest.FLASH_MODE, isStartFlash ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);

            // Every surface a request targets must be among the session outputs, so both are
            // listed here.
            mCamera.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // stopCamera may have closed the device while the session was being
                    // configured; then the session is left unused.
                    if (mCamera == null) return;
                    mSession = session;
                    applyRequest();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.d("ContentValues", "Error configuring camera preview");
                }
            }, mHandler);
        } catch (Exception e) {
            Log.d("ContentValues", "Error starting camera preview: " + e.getMessage());
        }
    }

    private void applyRequest() {
        try {
            // setRepeatingRequest replaces any earlier repeating request, which is how setFlash
            // changes take effect; before onConfigured mSession is null and nothing is sent.
            if (mSession != null && mRequestBuilder != null)
                mSession.setRepeatingRequest(mRequestBuilder.build(), null, mHandler);
        } catch (Exception e) {
            Log.d("ContentValues", "Error applying camera request: " + e.getMessage());
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // acquireLatestImage drops older queued frames, so a slow consumer skips frames instead of
        // building a backlog; it returns null when nothing is queued.
        Image image = reader.acquireLatestImage();
        if (image == null) return;
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 size is the full Y plane plus half as many bytes of interleaved chroma; 1920x1080
        // gives 2073600 + 1036800 = 3110400 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        try {
            // The native packer writes through the buffer address, so the target is direct.
            if (nvBuffer == null || nvBuffer.capacity() != data.length)
                nvBuffer = ByteBuffer.allocateDirect(data.length);
            Image.Plane[] planes = image.getPlanes();
            TORLEVIANative.packYvuInterleaved(planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(), nvBuffer,
                    width, height, planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride(), 0);
            // rewind so get copies from index 0 whatever position the buffer was left at.
            nvBuffer.rewind();
            nvBuffer.get(data);
        } finally {
            // Closing in finally hands the buffer back to the two-image reader even when packing
            // throws.
            image.close();
        }
        // A new array per frame: ICSCameraView keeps it as the last image and detectors read it
        // on their own threads.
        if (frameResultListner != null) {
            frameResultListner.onPreviewFrame(data, width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopCamera();
        // Returning true lets TextureView release the SurfaceTexture itself once the camera is
        // closed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void startCamera() {
        // Before the texture exists, onSurfaceTextureAvailable opens the camera.
        if (isAvailable()) openCamera();
    }

    @Override
    public void restartCamera() {
        // stopCamera also ends the handler thread, so openCamera builds a fresh one.
        stopCamera();
        startCamera();
    }

    /**
     * Torch off first, as in the legacy view, then session, camera and reader are closed.
     */
    @Override
    public void stopCamera() {
        // Sent while the session is still open, so the torch-off request can reach the device
        // before the close.
        setFlash(false);
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        mRequestBuilder = null;
        if (mThread != null) {
            // quitSafely lets callbacks already queued at this moment finish before the looper
            // stops.
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }

    @Override
    public void setFlash(boolean switching) {
        // No-op until the preview request exists.
        if (mRequestBuilder != null) {
            mRequestBuilder.set(CaptureRequest.FLASH_MODE, switching ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
            applyRequest();
        }
    }

    @Override
    public void setCameraParameter(String[] parameter) {
        // The "key=value" options are legacy Camera parameters; ICSCameraView sends none here.
    }
}
