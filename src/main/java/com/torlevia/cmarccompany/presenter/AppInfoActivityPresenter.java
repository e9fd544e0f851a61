/*
 * Fetches the app's initial info for AppInfoActivity over Retrofit and reports the outcome back to
 * the activity. getAppInitialInfoInfo reads the installed version code and sends it, together with
 * the controller's ids and the platform name "Android", as an enqueued call. When the result code
 * is 200, the response is stored in AppController before the view is told of success. Any other
 * body, or a network failure, shows an alert and signals failure, and the progress dialog is
 * dismissed in both callbacks.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.AppInfoActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.AppInitialInfo;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppInfoActivityPresenter {
    AppInfoActivity view;

    public AppInfoActivityPresenter(AppInfoActivity view) {
        this.view = view;
    }

    public void getAppInitialInfoInfo(){
        TorleviaRetrofit torleviaRetrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
        PackageInfo pInfo = null;
        try {
            pInfo = view.getPackageManager().getPackageInfo(view.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionCode is sent so the server can answer for this build.
        Call<AppInitialInfo> request_appInfoCall = torleviaRetrofit.request_GetAppInfo(AppController.getInstance().getIds(), "Android", pInfo.versionCode);
        request_appInfoCall.enqueue(new Callback<AppInitialInfo>() {
            @Override
            public void onResponse(Call<AppInitialInfo> call, Response<AppInitialInfo> response) {
                // A null body, which Retrofit returns for non-2xx HTTP statuses, and any result
                // code other than 200 both take the failure branch.
                if (response.body() != null && response.body().getResultCode() == 200) {
                    AppController.getInstance().setAppInitialInfo(response.body());
                    view.successGetAppInfo();
                }else{
                    view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                    view.failedGetAppInfo();
                }
                view.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<AppInitialInfo> call, Throwable t) {
                // Covers transport errors where no response arrived; it reports a connection
                // failure rather than the unknown-error message.
                view.dismissProgressDialog();
                view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                view.failedGetAppInfo();
            }
        });
    }
}
