/*
 * Lets the user switch sound, vibration and left-hand mode, with every switch and icon present
 * twice, once in a left-hand layout and once in a right-hand one. Each pair shares one listener
 * that copies the new state to both twins, so either layout shows the same values. Stored values
 * are read from the "settings" preferences in onCreate and written back with commit when back is
 * pressed or the screen finishes. Left-hand mode also chooses which layout is visible and which
 * back control the title bar shows.
 */
package com.torlevia.cmarccompany.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;

public class SettingsActivity extends BaseActivity {

    private Switch sw_Sound, sw_Vibrate, sw_LeftHand;
    private ImageView iv_sound, iv_vibrate;

    public Vibrator vibrator;

    LinearLayout ll_left, ll_right;
    private ImageView iv_sound2, iv_vibrate2;
    private Switch sw_Sound2, sw_Vibrate2, sw_LeftHand2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initBackbutton();
        initTitle(getResources().getString(R.string.settings));

        // The vibrate, sound and left-hand setups each attach their listeners before setting the
        // stored value, so a stored value that differs from the layout's starting state fires the
        // listener right away.
        setVibrator();
        setSw_Vibrate();
        setSw_Sound();
        setSw_LeftHand();

    }

    /**
     * Looks both containers up on every call; true shows the left layout and hides the right one,
     * and false does the reverse.
     */
    private void setLeftLayout(boolean isLeft) {


        ll_left = (LinearLayout) findViewById(R.id.activity_settings_ll_leftLayout);
        ll_right = (LinearLayout) findViewById(R.id.activity_settings_ll_rightLayout);

        if (isLeft) {
            ll_left.setVisibility(View.VISIBLE);
            ll_right.setVisibility(View.GONE);
        } else {
            ll_left.setVisibility(View.GONE);
            ll_right.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Overloads the no-argument initBackbutton called in onCreate: left-hand mode shows the back
     * image and hides the text control, otherwise the opposite; if the title bar lacks either
     * view, it returns without changing anything.
     */
    private void initBackbutton(boolean isLeft) {

        View rl_titlebar = findViewById(R.id.titlebar);
        ImageView iv_backbt = (ImageView) rl_titlebar.findViewById(R.id.back);
        TextView tv_backbt = (TextView) rl_titlebar.findViewById(R.id.iv_rightback);

        if (iv_backbt == null || tv_backbt == null) {
            return;
        }


        if (isLeft) {
            tv_backbt.setVisibility(View.GONE);
            iv_backbt.setVisibility(View.VISIBLE);
        } else {

            tv_backbt.setVisibility(View.VISIBLE);
            iv_backbt.setVisibility(View.GONE);
        }
    }


    /**
     * Tints an icon with the accent color when its setting is on and dark gray when it is off.
     */
    private void setImageActive(ImageView icon, boolean isChecked) {

        if (isChecked) {
            icon.setColorFilter(getColor(this, R.color.colorAccent));
        } else {
            icon.setColorFilter(getColor(this, R.color.colorDarkGray));

        }
    }


    /**
     * Setting a switch to the state it already has does not fire its listener again, so the
     * mirroring stops after one round: flipping sw_LeftHand to true re-enters here once through
     * sw_LeftHand2, and both calls then update the layout and the back control.
     */
    CompoundButton.OnCheckedChangeListener lefthandListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sw_LeftHand.setChecked(isChecked);
            sw_LeftHand2.setChecked(isChecked);
            setLeftLayout(isChecked);
            initBackbutton(isChecked);
        }
    };

    // 왼손잡이 체크
    private void setSw_LeftHand() {
        sw_LeftHand = (Switch) findViewById(R.id.activity_settings_sw_lefthand);
        sw_LeftHand2 = (Switch) findViewById(R.id.activity_settings_sw_lefthand2);

        // Left-hand mode defaults to false when nothing has been stored yet, while sound and
        // vibrate default to true.
        boolean isLeftHand = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("lefthand", false);

        sw_LeftHand.setOnCheckedChangeListener(lefthandListener);
        sw_LeftHand2.setOnCheckedChangeListener(lefthandListener);

        sw_LeftHand.setChecked(isLeftHand);
        sw_LeftHand2.setChecked(isLeftHand);

        // Called directly because the listener does not fire when the stored value equals the
        // switch's starting state.
        setLeftLayout(isLeftHand);
    }


    CompoundButton.OnCheckedChangeListener soundListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sw_Sound.setChecked(isChecked);
            sw_Sound2.setChecked(isChecked);
            setImageActive(iv_sound, isChecked);
            setImageActive(iv_sound2, isChecked);
        }
    };


    // 소리 체크
    private void setSw_Sound() {
        iv_sound = (ImageView) findViewById(R.id.activity_settings_iv_sound);
        iv_sound2 = (ImageView) findViewById(R.id.activity_settings_iv_sound2);
        sw_Sound = (Switch) findViewById(R.id.activity_settings_sw_sound);
        sw_Sound2 = (Switch) findViewById(R.id.activity_settings_sw_sound2);

        boolean isSound = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("sound", true);

        sw_Sound.setOnCheckedChangeListener(soundListener);
        sw_Sound2.setOnCheckedChangeListener(soundListener);

        sw_Sound.setChecked(isSound);
        sw_Sound2.setChecked(isSound);


        // Tinted directly for the same reason: the icons need their color even when setChecked
        // caused no callback.
        setImageActive(iv_sound, isSound);
        setImageActive(iv_sound2, isSound);
    }


    private void setVibrator() {

        // Keeps the system vibrator service in a public field.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }


    CompoundButton.OnCheckedChangeListener vibrateListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sw_Vibrate.setChecked(isChecked);
            sw_Vibrate2.setChecked(isChecked);
            setImageActive(iv_vibrate, isChecked);
            setImageActive(iv_vibrate2, isChecked);
        }
    };


    // 진동 체크
    private void setSw_Vibrate() {
        iv_vibrate = (ImageView) findViewById(R.id.activity_settings_iv_vibrate);
        iv_vibrate2 = (ImageView) findViewById(R.id.activity_settings_iv_vibrate2);
        sw_Vibrate = (Switch) findViewById(R.id.activity_settings_sw_vibrate);
        sw_Vibrate2 = (Switch) findViewById(R.id.activity_settings_sw_vibrate2);

        boolean isVibrate = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("vibrate", true);

        sw_Vibrate.setOnCheckedChangeListener(vibrateListener);
        sw_Vibrate2.setOnCheckedChangeListener(vibrateListener);

        sw_Vibrate.setChecked(isVibrate);
        sw_Vibrate2.setChecked(isVibrate);

        setImageActive(iv_vibrate, isVibrate);
        setImageActive(iv_vibrate2, isVibrate);
    }


    @Override
    public void onBackPressed() {
        // Saves only the first switch of each pair, which its listener keeps equal to its twin.
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putBoolean("vibrate", sw_Vibrate.isChecked());
        editor.putBoolean("lefthand", sw_LeftHand.isChecked());
        editor.putBoolean("sound", sw_Sound.isChecked());
        // commit writes synchronously, so the values are stored before the activity goes away.
        editor.commit();
        super.onBackPressed();

    }

    @Override
    public void finish() {
        // Repeats the save done in onBackPressed, so closing through finish without pressing back
        // also keeps the switch states.
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putBoolean("vibrate", sw_Vibrate.isChecked());
        editor.putBoolean("lefthand", sw_LeftHand.isChecked());
        editor.putBoolean("sound", sw_Sound.isChecked());
        editor.commit();
        super.finish();
    }
}
