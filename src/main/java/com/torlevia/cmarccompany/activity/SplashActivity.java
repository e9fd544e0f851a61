/*
 * Starts the app. It first checks the two storage permissions without prompting. If they are
 * granted, it loads the initial app info and initialises the camera module. If not, it opens
 * AuthorityActivity and then asks the system for the missing permissions. Once the app info
 * arrives, a 1.5-second delay sends the user to the menu when a saved login exists, or to sign-in
 * otherwise. A refused authority screen, a denied permission or the update prompt closes the
 * splash instead.
 */
package com.torlevia.cmarccompany.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.icscamera.ICSInitializer;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.presenter.SplashActivityPresenter;
import com.torlevia.cmarccompany.util.PrivateSettingsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 앱의 실행 화면입니다.
 * 일정 시간 실행 화면이 출력되고 나서,
 * SIgnIn Activity로 전이됩니다.
 *
 * In case use allows permissions to manage files,
 * Launch Application and begins to initiate the application.
 *
 */

public class SplashActivity extends BaseActivity {

    SplashActivityPresenter presenter;

    /**
     * These are checked in this order. Only the ones not yet granted are collected in
     * checkPermissions.
     */
    String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        presenter = new SplashActivityPresenter(this);

        // Passing false only checks the permissions, with no system prompt. Prompting happens
        // later, after AuthorityActivity returns.
        if(checkPermissions(false)){
            presenter.getAppInitialInfoInfo();
            ICSInitializer.getInstance().init(this, null);
        }
        else{
            startActivityForResult(new Intent(this, AuthorityActivity.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK from the authority screen,
        // closes the splash.
        if(requestCode == 1 && resultCode == RESULT_OK){
            // Passing true asks the system for any permissions still missing, under request code
            // 10, which onRequestPermissionsResult handles.
            checkPermissions(true);
        }
        else{
            finish();
        }
    }

    /**
     * 1.5 Seconds Runnable will help to show introduce image to users
     *
     * Check user's saved login information.
     */
    private void setSplashHandler(){
        // new Handler() binds to the looper of the thread that calls it, so the delayed runnable
        // runs on that same thread.
        Handler splashHandler = new Handler();
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                User user = PrivateSettingsUtil.getLoginUser(SplashActivity.this);
                // A saved user is put into AppController before MenuActivity starts, so the menu
                // has a current user. Both branches finish the splash so it leaves the back stack.
                if(user != null) {
                    AppController.getInstance().setUser(user);
                    startActivity(new Intent(SplashActivity.this, MenuActivity.class));
                    finish();
                }
                else{
                    startActivity(new Intent(SplashActivity.this, SignInActivity.class));
                    finish();
                }
            }
        }, 1500);
    }

    /**
     * 앱 정보 조회가 성공 했을 시, 실행 화면 이후의 전이를 시작합니다.
     */
    public void successGetAppInfo(){
        setSplashHandler();
    }

    /**
     * 사용하는 앱이 허용되는 버전이 아닐경우
     * 최신 버전으로 유도하기 위한 메소드 입니다.
     */
    public void gotoUpdate(){
        // Both listeners finish the splash. The first one also opens the store page built from
        // this app's package name.
        showAlert(getResources().getString(R.string.needToUpdate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        dialog.dismiss();
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    private boolean checkPermissions(boolean mManual){
        List<String> list = new ArrayList<String>();
        for(String item : permissions){
            if(ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) list.add(item);
        }

        if(list.isEmpty()){
            return true;
        }
        else{
            if(mManual){
                // The list is copied into an array sized to its contents. For example, if only
                // read is missing, a one-element array is requested.
                ActivityCompat.requestPermissions(this,list.toArray(new String[list.size()]) , 10);
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 10 :
                // An empty result array does nothing at all, neither starting the app nor
                // finishing.
                if(grantResults.length > 0) {
                    boolean isSuccess = true;
                    // One denial is enough to stop the loop. For example, results of [GRANTED,
                    // DENIED] set isSuccess to false at the second entry, and the splash finishes.
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            isSuccess = false;
                            break;
                        }
                    }
                    if (isSuccess) {
                        // This is the same startup pair as in onCreate, reached once every
                        // requested permission is granted.
                        presenter.getAppInitialInfoInfo();
                        ICSInitializer.getInstance().init(this, null);
                    } else {
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * The override leaves out the call to super, so the back key does nothing while the splash is
     * showing.
     */
    @Override
    public void onBackPressed() {
    }
}
