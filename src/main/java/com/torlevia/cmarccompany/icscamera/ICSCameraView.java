/*
 * Hosts one camera preview in a FrameLayout. It uses the camera2 view when the first camera
 * reports FULL or LEVEL_3 hardware, and ICSCamera1View otherwise. As the FrameResultListner, it
 * stores each frame and hands it to the ICSDetectUtil detectors selected by the bit mask
 * selectedDetectMode. Results go to the main thread and reach the OnDetectResultListener only
 * while detectFlag is set. Options and the start-torch setting live in fields, so a rebuilt camera
 * view receives them.
 */
package com.torlevia.cmarccompany.icscamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.icscamera.model.DetectResult;

public class ICSCameraView extends FrameLayout implements FrameResultListner {
    Context context;
    CameraInterface cameraInterface;
    /**
     * Bit flags combined with OR for setSelectedDetectMode: STICKER|QRCODE, 0x11, runs
     * detectSticker and detectQR on each frame, and 0 runs none.
     */
    public static final int STICKER = 0x01;
    public static final int WIDESTICKER = 0x02;
    public static final int QRSTICKER = 0x04;
    public static final int PACKAGE = 0x08;
    public static final int QRCODE = 0x10;
    public static final int BARCODE = 0x20;




    /**
     * The latest frame buffer as received, not a copy, written by the frame callback and read
     * through the getters.
     */
    byte[] lastImage;
    int frameWidth;
    int frameHeight;


    private boolean isCamera2;

    ICSDetectUtil detectUtil;
    OnDetectResultListener listener;
    int selectedDetectMode =0;
    /**
     * Starts false, so no result reaches the listener until resetDetect or restartCameraView sets
     * it.
     */
    boolean detectFlag;
    private boolean startFlash = false;
    private String[] cameraParameter;

    static{
        System.loadLibrary("opencv_java3");
    }

    /**
     * This constructor and the next two build no camera view; restartCameraView builds one.
     */
    public ICSCameraView(Context context) {
        super(context);
    }

    public ICSCameraView(Context context, boolean startFlash) {
        super(context);
        this.startFlash = startFlash;
    }

    public ICSCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ICSSettings);
        startFlash = a.getBoolean(R.styleable.ICSSettings_startFlash, false);
        a.recycle();
    }

    public ICSCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ICSSettings);
        startFlash = a.getBoolean(R.styleable.ICSSettings_startFlash, false);
        a.recycle();
        cameraInit(context);
    }

    private void cameraInit(Context context){
        try {
            int level = getHardwareLevel(context);
            // Any other level, LIMITED or LEGACY for example, takes the legacy Camera path.
            if (level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                isCamera2 = true;
                ICSCamera2View cameraView = new ICSCamera2View(context, startFlash);
                cameraInterface = cameraView;
                this.addView(cameraView);
                // Only the camera2 view is started here; the legacy view starts from its surface
                // callbacks once the surface exists.
                cameraInterface.startCamera();
            } else {
                isCamera2 = false;
                ICSCamera1View surfaceCamera = new ICSCamera1View(context, startFlash);
                cameraInterface = surfaceCamera;
                this.addView(surfaceCamera);
                SurfaceHolder holder = surfaceCamera.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.addCallback(surfaceCamera);
            }
        } catch (CameraAccessException e) {
            isCamera2 = false;
            ICSCamera1View surfaceCamera = new ICSCamera1View(context, startFlash);
            cameraInterface = surfaceCamera;
            this.addView(surfaceCamera);
            SurfaceHolder holder = surfaceCamera.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(surfaceCamera);
        }
        detectUtil = new ICSDetectUtil(this);
        cameraInterface.setFrameResultListener(this);
        // Each new camera view gets the options set before it was built.
        setCameraParamater(cameraParameter);
    }

    private int getHardwareLevel(Context context) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] idList = cameraManager.getCameraIdList();
        // Only the first listed camera decides the path.
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(idList[0]);
        return cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
    }

    public void stopCameraView(){
        // Detaching the legacy view destroys its surface, and its surfaceDestroyed callback
        // releases the camera and thread.
        this.removeAllViews();
    }

    public void startCameraView(){

    }

    public void restartCameraView(){
        // Shares the lock with setFlash, so a torch call never meets a view half rebuilt.
        synchronized (this) {
            detectFlag = true;
            this.removeAllViews();
            cameraInit(getContext());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        lastImage = data;
        frameWidth = width;
        frameHeight = height;
        if((selectedDetectMode & STICKER) == STICKER)
            detectUtil.detectSticker(data, width, height);
        if((selectedDetectMode & WIDESTICKER) == WIDESTICKER)
            detectUtil.detectWideSticker(data, width, height);
        if((selectedDetectMode & QRSTICKER) == QRSTICKER)
            detectUtil.detectQRSticker(data, width, height);
        if((selectedDetectMode & PACKAGE) == PACKAGE)
            detectUtil.detectPackage(data, width, height);
        if((selectedDetectMode & QRCODE) == QRCODE)
            detectUtil.detectQR(data, width, height);
        if((selectedDetectMode & BARCODE) == BARCODE)
            detectUtil.detectBarcode(data, width, height);
    }

    public void setSelectedDetectMode(int selectedDetectMode){
        this.selectedDetectMode = selectedDetectMode;
    }

    public interface OnDetectResultListener {
        void getDetectResult(DetectResult detectResult);
    }

    public void handlingDetectResult(final DetectResult detectResult){
        if (listener == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread when the task runs, so stopDetect called after posting
                // drops the result. After a type 1 result, nothing more is delivered until
                // detection is reset.
                if(detectFlag) {
                    if(detectResult.getResultType()==1){
                        detectFlag = false;
                    }
                    listener.getDetectResult(detectResult);
                }
            }
        });
    }

    public void setCameraParamater(String[] option){
        cameraParameter = option;
        // The options are always kept for rebuilds, but only the legacy view receives them.
        if(cameraInterface != null && !isCamera2)
            cameraInterface.setCameraParameter(option);
    }

    public void stopDetect(){
        // Needs a built camera view, since detectUtil is created in cameraInit.
        detectUtil.stopDetect();
        detectFlag = false;
    }

    public void resetDetect(){
        detectUtil.resetDetectFlags();
        detectFlag = true;
    }

    public void setFlash(boolean startFlash){
        synchronized (this) {
            // Changes the torch now without touching startFlash, which the legacy view reapplies
            // at each surface change.
            cameraInterface.setFlash(startFlash);
        }
    }

    public void setStartFlash(boolean startFlash){
        // Affects only camera views that cameraInit builds afterwards.
        this.startFlash = startFlash;
    }

    public void setDetectListener(OnDetectResultListener listener) {
        this.listener = listener;
    }

    public byte[] getLastImage() {
        return lastImage;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }
}
