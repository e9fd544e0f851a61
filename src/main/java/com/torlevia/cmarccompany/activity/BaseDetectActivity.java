/*
 * Runs the scanning screen: a camera view that detects stickers, wide stickers and QR codes, a
 * flash toggle, a sliding drawer of vibrate, sound and left-hand switches saved in the "settings"
 * preferences, and a location client whose fixes are geocoded into a country code on a one-thread
 * executor. onCreate looks up views in a set order, because later steps read fields filled by
 * earlier ones. onResume restarts the camera and location and reloads the switches; onPause stops
 * both and drops the torch state. The drawer's open and close listeners pause and resume
 * detection, and playBeepSoundAndVibrate gives feedback according to the saved switches.
 */
package com.torlevia.cmarccompany.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.icscamera.ICSCameraView;
import com.torlevia.cmarccompany.icscamera.ICSInitializer;
import com.torlevia.cmarccompany.icscamera.model.DetectResult;
import com.torlevia.cmarccompany.util.LocationUtil;
import com.torlevia.cmarccompany.view.QrCodeFinderView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the click, switch-change and detect-result listener, so every button and
 * switch on this screen routes through onClick and onCheckedChanged below.
 */
public class BaseDetectActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ICSCameraView.OnDetectResultListener {

    protected ICSCameraView icsCameraView;
    boolean isSettingFailed;
    /**
     * A single worker thread that runs geocoding off the UI thread; it is shut down in onDestroy.
     */
    ExecutorService executorService;
    protected LinearLayout ll_flash1, ll_flash2;
    SlidingDrawer sd_SlidingDrawer;
    ImageView handleArrow;
    Switch sw_Vibrate, sw_LeftHand, sw_Sound;
    TextView tv_Vibrate, tv_LeftHand, tv_Sound, tv_closeDrawer, tv_GotoOtherMenu;
    /**
     * isVibrate, isSound and isLeftHand mirror the "settings" preferences and are reloaded from
     * them on every resume.
     */
    boolean isDetectSuccess, isVibrate, isSettings, isSound, isLeftHand;
    /**
     * isFlash is the torch state the user wants: true after onCreate, false after any pause, so a
     * returning user starts with the torch off until they toggle it.
     */
    boolean isFlash, isExposureAdjust;
    LocationClient locationClient;
    BDLocation location;
    QrCodeFinderView qrCodeFinderView;
    /**
     * Country code of the most recent fix that geocoded; stays null until one succeeds and keeps
     * its old value when a later lookup fails.
     */
    String lastLocationCode;
    /**
     * Set by the load callback; until then playBeepSoundAndVibrate skips the beep.
     */
    private boolean loaded;
    /**
     * Sample id returned by SoundPool.load, passed back to play.
     */
    private int beepSound;
    SoundPool soundpool;
    /**
     * Vibration length in milliseconds.
     */
    final long VIBRATE_DURATION = 200L;
    View view_Detect;


    public void resetCamera() {
      icsCameraView.resetDetect();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);

        // One thread runs geocode lookups one at a time, in the order the fixes arrive.
        executorService = Executors.newFixedThreadPool(1);
        isExposureAdjust = false;
        icsCameraView = (ICSCameraView) findViewById(R.id.layout_detect_ICSCameraView);
        icsCameraView.setDetectListener(this);
        icsCameraView.setCameraParamater(ICSInitializer.getInstance().getParameter1G());
        isFlash = true;
        // The mode constants are OR-ed into one mask so all three kinds of code are detected at
        // once.
        icsCameraView.setSelectedDetectMode(ICSCameraView.STICKER | ICSCameraView.WIDESTICKER | ICSCameraView.QRCODE);
        // Order matters: view_Detect must be set before setSlidingDrawer and setFlash search
        // inside it, and the drawer must exist before the close-drawer and other-menu labels are
        // looked up in it.
        setViewDetect();
        setQrCodeFinderView();
        setLocationClient();
        setSoundPool();
        setSlidingDrawer();
        setTvcloseDrawer();
        setTvGotoOtherMenu();
    }

    /**
     * The hasOnClickListeners guard keeps a repeat call from replacing a listener already
     * attached.
     */
    protected void setTvcloseDrawer() {
        tv_closeDrawer = (TextView) sd_SlidingDrawer.findViewById(R.id.sliding_menu_tv_closeDrawer);

        if (!tv_closeDrawer.hasOnClickListeners()) {
            tv_closeDrawer.setOnClickListener(this);
        }
    }

    private void setViewDetect() {
        view_Detect = findViewById(R.id.detect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stops the client, so it is restarted here; the check avoids restarting one that
        // is still running.
        if(!locationClient.isStarted()) {
            locationClient.restart();
        }
        // The camera opens after this method, so its torch state goes with the new camera view.
        icsCameraView.setStartFlash(isFlash);
        icsCameraView.restartCameraView();
        isSettingFailed = false;
        sd_SlidingDrawer.close();
        initBackbutton();
        // Vibrate and sound must be set up before left-hand, because setSw_LeftHand repositions
        // tv_Sound, tv_Vibrate, sw_Sound and sw_Vibrate, which these two calls assign.
        setSw_Vibrate();
        setSw_Sound();
        setSw_LeftHand();
        icsCameraView.resetDetect();
        icsCameraView.setFlash(isFlash);
        // Repaints the flash buttons to match isFlash and attaches their click listeners if
        // missing.
        setFlash();
    }


    @Override
    protected void onPause() {
        // The torch is switched off before detection and the camera stop.
        icsCameraView.setFlash(false);
        icsCameraView.stopDetect();
        icsCameraView.stopCameraView();
        super.onPause();
        // Clearing isFlash here makes the next onResume open the camera with the torch off;
        // setFlash below repaints both buttons in the off colour.
        isFlash = false;
        qrCodeFinderView.clearAnimation();
        dismissProgressDialog();
        dissmissAlert();
        setFlash();
        locationClient.stop();
    }

    public QrCodeFinderView getQrCodeFinderView() {
        return qrCodeFinderView;
    }

    public void setQrCodeFinderView() {
        qrCodeFinderView = (QrCodeFinderView) findViewById(R.id.layout_detect_qfv_qrfindview);
        if (!qrCodeFinderView.hasOnClickListeners()) {
            qrCodeFinderView.setOnClickListener(this);
        }
    }

    /**
     * Keeps each new fix for getLocation and hands it to setMyLocation for geocoding.
     */
    class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            BaseDetectActivity.this.location = location;
            setMyLocation(location);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a queued lookup finish but accepts no new tasks.
        executorService.shutdown();
        soundpool.release();
    }

    /**
     * Posts the reverse geocode to the executor; a null location or a null address leaves
     * lastLocationCode unchanged.
     */
    private void setMyLocation(final BDLocation location) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                if (location != null) {
                    Address address = LocationUtil.getAddress(location.getLatitude(),
                            location.getLongitude(), BaseDetectActivity.this, Locale.getDefault());
                    if (address != null) {
                        lastLocationCode = address.getCountryCode();
                    }
                }
            }
        });
    }

    public void setLocationClient() {
        locationClient = new LocationClient(this);
        // Seeds location with the client's last known fix so getLocation can return a value before
        // the first callback.
        location = locationClient.getLastKnownLocation();
        locationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requests coordinates in the gcj02 coordinate system.
        option.setCoorType("gcj02");
        // A scan span of 10000 ms asks for a fix about every ten seconds while the client runs.
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(false);
        locationClient.setLocOption(option);
        locationClient.start();
        // Asks for an immediate fix instead of waiting for the first scan interval.
        locationClient.requestLocation();
    }

    public String getLastLocationCode() {
        return lastLocationCode;
    }

    /**
     * Creates the pool only once; on Lollipop and later it uses the builder with up to five
     * streams, and on older releases it uses the legacy constructor with one stream on the alarm
     * stream. The load listener and the beep load run on every call.
     */
    protected void setSoundPool() {
        if (soundpool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();

                soundpool = new SoundPool.Builder().setAudioAttributes(audioAttributes)
                        .setMaxStreams(5).build();

            } else {

                soundpool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            }
        }
        soundpool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                loaded = true;
            }
        });
        // Loading is asynchronous, so loaded stays false until the listener above runs.
        beepSound = soundpool.load(this, R.raw.beep, 1);
    }

    /**
     * Opening the drawer turns the torch off through pauseDetectAtSlideOpen and stops detection.
     * Closing it restores the torch to isFlash through restartDetectAtSlideClose and resets
     * detection. Both hooks are protected so subclasses can add their own steps.
     */
    protected void setSlidingDrawer() {
        sd_SlidingDrawer = (SlidingDrawer) view_Detect.findViewById(R.id.layout_detect_slidingdrawer);
        handleArrow = (ImageView) findViewById(R.id.layout_detect_iv_handlerarrow);
        sd_SlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                handleArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
                pauseDetectAtSlideOpen();
                icsCameraView.stopDetect();
            }
        });
        sd_SlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handleArrow.setImageResource(R.drawable.ic_back);
                restartDetectAtSlideClose();
                icsCameraView.resetDetect();
            }
        });
    }

    /**
     * Called when the drawer opens; the torch goes off without changing isFlash, so closing the
     * drawer can restore it.
     */
    protected void pauseDetectAtSlideOpen() {
        icsCameraView.setFlash(false);
    }

    protected void restartDetectAtSlideClose() {
        icsCameraView.setFlash(isFlash);
    }

    /**
     * Both flash buttons share one branch because only one of them is visible, depending on hand
     * mode. Example: with isFlash true, a tap sets it false, turns the torch off and repaints both
     * buttons in the mask colour.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_detect_ll_flash:
            case R.id.layout_detect_ll_flash2:
                isFlash = !isFlash;
                icsCameraView.setFlash(isFlash);
                setFlash();
                break;
            case R.id.sliding_menu_tv_closeDrawer:
                sd_SlidingDrawer.animateClose();
                break;
            case R.id.sliding_menu_tv_otherMenu:
                startActivity(new Intent(BaseDetectActivity.this, MyMenuActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Looks both buttons up again on every call and colours them light blue when the flash is on
     * and with the mask colour when it is off; the click listeners are attached only once.
     */
    protected void setFlash() {
        ll_flash1 = (LinearLayout) view_Detect.findViewById(R.id.layout_detect_ll_flash);
        ll_flash2 = (LinearLayout) view_Detect.findViewById(R.id.layout_detect_ll_flash2);
        if (isFlash) {
            ll_flash1.setBackgroundColor(getColor(this, R.color.colorLightBlueAlpha));
            ll_flash2.setBackgroundColor(getColor(this, R.color.colorLightBlueAlpha));
        } else {
            ll_flash1.setBackgroundColor(getColor(this, R.color.viewfinder_mask));
            ll_flash2.setBackgroundColor(getColor(this, R.color.viewfinder_mask));
        }
        if (!ll_flash1.hasOnClickListeners()) {
            ll_flash1.setOnClickListener(this);
        }
        if (!ll_flash2.hasOnClickListeners()) {
            ll_flash2.setOnClickListener(this);
        }
    }

    /**
     * Each case saves the new value with a synchronous commit and then runs the matching setter,
     * which reloads that same value. Because the switch already holds that state, setChecked sees
     * no change and does not call this method again.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        SharedPreferences sharedPreferences = getSharedPreferences("settings",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (v.getId()) {
            case R.id.sliding_menu_vibrate:
                isVibrate = checked;
                editor.putBoolean("vibrate", isVibrate);
                editor.commit();
                setSw_Vibrate();
                break;
            case R.id.sliding_menu_lefthand:
                isLeftHand = checked;
                editor.putBoolean("lefthand", isLeftHand);
                editor.commit();
                setSw_LeftHand();
                break;
            case R.id.sliding_menu_sound:
                isSound = checked;
                editor.putBoolean("sound", isSound);
                editor.commit();
                setSw_Sound();
                break;
            default:
                break;
        }
    }

    /**
     * Reads "lefthand" with false as the default. In left-hand mode the drawer and the menus are
     * rotated 180 degrees, the second flash button replaces the first, the close label moves left,
     * labels align right and switches align left, so on screen the layout appears mirrored.
     * Otherwise every one of these changes is undone. The listener is attached after setChecked,
     * so the first call does not trigger a save.
     */
    protected void setSw_LeftHand() {
        sw_LeftHand = (Switch) sd_SlidingDrawer.findViewById(R.id.sliding_menu_lefthand);
        tv_LeftHand = (TextView) sd_SlidingDrawer.findViewById(R.id.sliding_menu_tv_lefthand);
        isLeftHand = getSharedPreferences("settings", Activity.MODE_PRIVATE).getBoolean("lefthand", false);
        setHandLayoutSetting(isLeftHand);

        // Left-hand mode mirrors the drawer and swaps the flash button and label/switch sides
        if (isLeftHand) {
            sw_LeftHand.setChecked(true);
            sd_SlidingDrawer.setRotation(180);
            findViewById(R.id.layout_detect_slidingmenus).setRotation(180);
            LinearLayout ll = (LinearLayout) view_Detect.findViewById(R.id.layout_detect_ll_flash2);
            view_Detect.findViewById(R.id.layout_detect_ll_flash).setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams tv_layout = (LinearLayout.LayoutParams) tv_closeDrawer.getLayoutParams();
            tv_layout.gravity = Gravity.LEFT;
            tv_closeDrawer.setLayoutParams(tv_layout);
            setLayoutParm(tv_LeftHand, false);
            setLayoutParm(tv_Sound, false);
            setLayoutParm(tv_Vibrate, false);
            setLayoutParm(sw_LeftHand, true);
            setLayoutParm(sw_Vibrate, true);
            setLayoutParm(sw_Sound, true);
        } else {
            sw_LeftHand.setChecked(false);
            LinearLayout ll = (LinearLayout) view_Detect.findViewById(R.id.layout_detect_ll_flash2);
            view_Detect.findViewById(R.id.layout_detect_ll_flash).setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            sd_SlidingDrawer.setRotation(0);
            findViewById(R.id.layout_detect_slidingmenus).setRotation(0);
            LinearLayout.LayoutParams tv_layout = (LinearLayout.LayoutParams) tv_closeDrawer.getLayoutParams();
            tv_layout.gravity = Gravity.RIGHT;
            tv_closeDrawer.setLayoutParams(tv_layout);
            setLayoutParm(tv_Sound, true);
            setLayoutParm(tv_LeftHand, true);
            setLayoutParm(tv_Vibrate, true);
            setLayoutParm(sw_LeftHand, false);
            setLayoutParm(sw_Vibrate, false);
            setLayoutParm(sw_Sound, false);
        }
        sw_LeftHand.setOnCheckedChangeListener(this);
    }

    /**
     * Reads "sound" with true as the default, then shows it on the switch before attaching the
     * listener.
     */
    protected void setSw_Sound() {
        tv_Sound = (TextView) sd_SlidingDrawer.findViewById(R.id.sliding_menu_tv_sound);
        sw_Sound = (Switch) sd_SlidingDrawer.findViewById(R.id.sliding_menu_sound);
        isSound = getSharedPreferences("settings", Activity.MODE_PRIVATE).getBoolean("sound", true);
        if (isSound) {
            sw_Sound.setChecked(true);
        } else {
            sw_Sound.setChecked(false);
        }
        sw_Sound.setOnCheckedChangeListener(this);
    }

    /**
     * Reads "vibrate" with true as the default, in the same way as setSw_Sound.
     */
    protected void setSw_Vibrate() {
        tv_Vibrate = (TextView) sd_SlidingDrawer.findViewById(R.id.sliding_menu_tv_vibrate);
        sw_Vibrate = (Switch) sd_SlidingDrawer.findViewById(R.id.sliding_menu_vibrate);
        isVibrate = getSharedPreferences("settings", Activity.MODE_PRIVATE).getBoolean("vibrate", true);
        if (isVibrate) {
            sw_Vibrate.setChecked(true);
        } else {
            sw_Vibrate.setChecked(false);
        }
        sw_Vibrate.setOnCheckedChangeListener(this);
    }

    /**
     * Returns silently if the layout lacks either back view. Left-hand mode shows the image back
     * button; otherwise it shows the right-side text back button.
     */
    protected void setHandLayoutSetting(boolean isLeftHand) {
        ImageView backView = (ImageView) findViewById(R.id.back);
        TextView rightBackView = (TextView) findViewById(R.id.iv_rightback);
        if (backView == null || rightBackView == null) {
            return;
        }
        if (isLeftHand) {
            rightBackView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        } else {
            rightBackView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getDetectResult(DetectResult result) {

    }

    public boolean isSound() {
        return isSound;
    }

    /**
     * Changes only the in-memory flag; the next onResume reloads isSound from the preferences.
     */
    public void setSound(boolean isSound) {
        this.isSound = isSound;
    }


    /**
     * When the drawer is open, the first back press only closes it.
     */
    @Override
    public void onBackPressed() {
        if (sd_SlidingDrawer.isOpened()) {
            sd_SlidingDrawer.animateClose();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 0 removes the rule, so the opposite alignment is cleared and the two never apply together.
     */
    protected void setLayoutParm(View v, boolean alignParentLeft) {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (alignParentLeft) {
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        v.setLayoutParams(rl);
    }

    /**
     * Vibrates for VIBRATE_DURATION when vibrate is enabled. The beep plays only in normal ringer
     * mode, at the music stream's current share of its maximum: at 6 of 15 both channels play at
     * 0.4. setVolumeControlStream makes the hardware volume keys adjust the music stream. No sound
     * plays if the sample has not loaded yet.
     */
    public void playBeepSoundAndVibrate() {
        if (isVibrate) {
            final Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
        if (isSound) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                if (loaded) {
                    soundpool.play(beepSound, volume, volume, 1, 0, 1.0f);
                }
            }
        }
    }

    /**
     * Hooks up the label that opens MyMenuActivity through onClick.
     */
    protected void setTvGotoOtherMenu() {
        tv_GotoOtherMenu = (TextView) sd_SlidingDrawer.findViewById(R.id.sliding_menu_tv_otherMenu);
        if (!tv_GotoOtherMenu.hasOnClickListeners()) {
            tv_GotoOtherMenu.setOnClickListener(this);
        }
    }

    /**
     * Returns the last fix from the listener or, before the first callback, the last known
     * location, which may be null.
     */
    public BDLocation getLocation() {
        return location;
    }
}
