/*
 * Fetches the app's initial configuration at start-up by sending the platform name "Android" and
 * the installed versionCode, read from PackageManager. On a 200 body, the forceUpdate flag decides
 * the path. If it is set, the view goes to gotoUpdate; otherwise the AppInitialInfo is stored in
 * AppController and successGetAppInfo continues. Any other outcome shows an alert whose button
 * finishes the activity, so the splash does not move on.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.SplashActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.AppInitialInfo;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivityPresenter {

    SplashActivity view;

    public SplashActivityPresenter(SplashActivity view) {
        this.view = view;
    }

    /**
     * This method does not call showPrgressDialog itself, but both callbacks call
     * dismissProgressDialog.
     */
    public void getAppInitialInfoInfo(){
        TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra sections of package data, and only versionCode is read
            // from the result.
            packageInfo = view.getPackageManager().getPackageInfo(view.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        retrofit.request_GetAppInfo(AppController.getInstance().getIds(),"Android",packageInfo.versionCode).enqueue(new Callback<AppInitialInfo>() {
            @Override
            public void onResponse(Call<AppInitialInfo> call, Response<AppInitialInfo> response) {
                if(response.body() !=null && response.body().getResultCode()==200){
                    // When forceUpdate is true, the info is not stored in AppController, so only
                    // the update path runs.
                    if(response.body().isForceUpdate()){
                        view.gotoUpdate();
                    }else {
                        AppController.getInstance().setAppInitialInfo(response.body());
                        view.successGetAppInfo();
                    }
                }else{
                    view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            view.finish();
                        }
                    }, null);
                }
                // Runs after every onResponse branch, including the update and error paths.
                view.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<AppInitialInfo> call, Throwable t) {
                view.dismissProgressDialog();
                view.showAlert(view.getResources().getString(R.string.failedToConnectServer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        view.finish();
                    }
                }, null);
            }
        });
    }
}
