/*
 * Hub screen whose four rows open settings, app info or the account screen, or log out. onCreate
 * looks up each row and registers this activity as its click listener, and onClick picks the
 * action from the tapped view's id. Logout turns off auto-login and restarts at sign-in in a fresh
 * task.
 */
package com.torlevia.cmarccompany.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.util.PrivateSettingsUtil;

public class MyMenuActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout ll_settings, ll_appInfo, ll_logout, ll_myaccount;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymenu);
        initTitle(getResources().getString(R.string.my_menu));
        setLl_settings();
        setLl_appInfo();
        setLl_logout();
        setLl_myaccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up on every resume instead of once in onCreate, so the back control is prepared
        // again each time this screen returns to the front.
        initBackbutton();
    }

    private void setLl_appInfo() {
        ll_appInfo = (LinearLayout) findViewById(R.id.activity_mymenu_ll_appInfo);
        ll_appInfo.setOnClickListener(this);
    }

    private void setLl_settings() {
        ll_settings = (LinearLayout) findViewById(R.id.activity_mymenu_ll_settings);
        ll_settings.setOnClickListener(this);
    }

    private void setLl_myaccount() {
        // The id is spelled ll_myaccont, and the matching case in onClick uses that same spelling.
        ll_myaccount = (LinearLayout) findViewById(R.id.activity_mymenu_ll_myaccont);
        ll_myaccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.activity_mymenu_ll_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_mymenu_ll_appInfo:
                intent = new Intent(this, AppInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_mymenu_ll_logout:

                // Passing false with no user turns auto-login off before the sign-in screen is
                // shown.
                PrivateSettingsUtil.setAutoLogin(false, this, null);

                intent = new Intent(this, SignInActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task and
                // makes sign-in the new root, so back cannot return to this menu.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AppController.allClearActivity();


                break;
            case R.id.activity_mymenu_ll_myaccont:
                intent = new Intent(this, MyAccountActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void setLl_logout() {
        ll_logout = (LinearLayout) findViewById(R.id.activity_mymenu_ll_logout);
        ll_logout.setOnClickListener(this);
    }
}
