/*
 * Checks that the logged-in user's token is still accepted while the terms-agreement screen is in
 * use. request_TokenCheck sends AppController.ids, the current user's token and enterprise key,
 * and the country code from LocationUtil, then reacts to the body's resultCode. Code 200 needs no
 * action. Code 403 shows the server's message and calls the view's logout before finishing. A null
 * body, any other code or a transport failure shows an alert that finishes the activity.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.TermsAgreeActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.BaseResponse;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.ConnectionUtil;
import com.torlevia.cmarccompany.util.LocationUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsAgreeActivityPresenter {
    public TermsAgreeActivityPresenter(TermsAgreeActivity view) {
        this.view = view;
    }

    TermsAgreeActivity view;


    public void request_TokenCheck(){
        view.showPrgressDialog();
            TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
            // Reads the static AppController.ids field directly, where the other presenters call
            // getInstance().getIds(). It also requires a current user in AppController for the
            // token and enterprise key.
            retrofit.request_CheckToken(AppController.ids,
                    AppController.getInstance().getCurrentUser().getToken(),
                    LocationUtil.getCountryCode(view),
                    AppController.getInstance().getCurrentUser().getEnterpriseUserKey()
            ).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                    // Dismissed before branching, so the dialog is gone whichever alert, or none,
                    // follows.
                    view.dismissProgressDialog();
                    if(response.body()!=null && response.body().getResultCode()==200){//정상 토큰, 별도 처리 없음

                    }else if(response.body()==null){
                        view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                view.finish();
                            }
                        }, null);
                    }else if(response.body()!=null && response.body().getResultCode()==403){
                        // Shows the server-supplied message. On confirmation it calls logout
                        // before finish, so the view's logout runs while the activity is still
                        // alive.
                        view.showAlert(response.body().getResultMsg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               view.logout();
                                view.finish();
                            }
                        }, null);
                    }else{
                        // Any result code other than 200 and 403 also shows the server's resultMsg
                        // and then only finishes the activity, without logging out.
                        view.showAlert(response.body().getResultMsg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                view.finish();
                            }
                        }, null);
                    }

                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {

                    view.dismissProgressDialog();
                    view.showAlert(view.getResources().getString(R.string.failedToConnectServer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.finish();
                            dialog.dismiss();
                        }
                    }, null);
                }
            });
    }
}
