/*
 * Presenter for the sign-up screen, covering e-mail verification and account creation.
 * request_SendConfirmNumber and request_ReSendConfirmNumber call the same confirm-mail endpoint
 * and differ only in how they report the outcome. request_Confirm submits the number the user
 * entered, and request_SignUp submits the form. Each method shows the SignUpActivity's progress
 * dialog, sends one asynchronous request tagged with AppController's getIds() value, branches on
 * the body's resultCode, and dismisses the dialog on every path.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.SignUpActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.BaseResponse;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.AESModule;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivityPresenter {
    public SignUpActivityPresenter(SignUpActivity view){
        this.view = view;
    }
    /**
     * The activity that receives every result. It is set only by the constructor and read from
     * each callback.
     */
    SignUpActivity view;
    /**
     * Sends the whole sign-up form. The password, phone number, address and call number are
     * AES-encrypted, while the id, company fields, homepage and e-mail go as given.
     */
    public void request_SignUp(String id,String password,String companyName,String companyNumber,String companyNameLaw,String phoneNumber,String address,String homepage,String email,String call, SignUpActivity.SignUpType signUpType, User.YESNO manageYn, User.YESNO personalInfoYn){
        view.showPrgressDialog();
            // If any of the four aesEncrypt calls throws, no request is sent and the catch shows
            // the connection-failure alert. The enum arguments signUpType, manageYn and
            // personalInfoYn go to the server unchanged.
            try {
                TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
                retrofit.request_SignUp(AppController.getInstance().getIds(),
                        id, AESModule.aesEncrypt(password), companyName,companyNumber  ,companyNameLaw   ,  AESModule.aesEncrypt(phoneNumber), AESModule.aesEncrypt(address),   homepage, email, AESModule.aesEncrypt(call),signUpType,manageYn,personalInfoYn).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                        // Code 409 shows the overrapId message and 408 the overrapEmail message.
                        // Both alerts call the view's onBackPressed when their button is pressed.
                        // Any other result, including a null body, only shows the unknown-error
                        // alert and leaves the screen in place.
                        if(response.body()!=null && response.body().getResultCode()==200){
                                view.successSignup();
                        }else if(response.body()!=null && response.body().getResultCode()==409){
                            view.showAlert(view.getResources().getString(R.string.overrapId), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.onBackPressed();
                                }
                            }, null);
                        }else if(response.body()!=null && response.body().getResultCode()==408){
                            view.showAlert(view.getResources().getString(R.string.overrapEmail), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.onBackPressed();
                                }
                            }, null);
                        }else{
                            view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                        }
                        view.dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                        view.dismissProgressDialog();
                        view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                    }
                });
            } catch (Exception e) {
                // Runs when encryption or enqueuing fails before anything is sent. The dialog
                // shown at the start of the method is closed here.
                view.dismissProgressDialog();
                view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
            }
    }

    /**
     * Requests a verification number for the e-mail. Code 200 calls successSendConfirm, and 409
     * shows the overrapEmail alert with no button action. Every other result shows the
     * unknown-error alert.
     */
    public void request_SendConfirmNumber(String e_mail){
        view.showPrgressDialog();
            TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
            retrofit.request_ConfirmMail(AppController.getInstance().getIds(),e_mail).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                    if(response.body()!=null && response.body().getResultCode()==200){
                        view.successSendConfirm();
                    }else if(response.body()!=null && response.body().getResultCode()==409){
                        view.showAlert(view.getResources().getString(R.string.overrapEmail), null, null);
                    }else{
                        view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                    }
                    view.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {

                    view.dismissProgressDialog();
                    view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                }
            });
    }

    /**
     * Calls the same request_ConfirmMail endpoint as request_SendConfirmNumber, for a repeat send.
     * Success only shows a confirmation alert and does not call successSendConfirm again. A 409
     * alert dismisses itself and then calls onBackPressed.
     */
    public void request_ReSendConfirmNumber(String e_mail){
        view.showPrgressDialog();
            TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
            retrofit.request_ConfirmMail(AppController.getInstance().getIds(),e_mail).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                    if(response.body()!=null && response.body().getResultCode()==200){
                        view.showAlert(view.getResources().getString(R.string.success_SendCertificationNumber),null,null);
                    }else if(response.body()!=null && response.body().getResultCode()==409){
                        view.showAlert(view.getResources().getString(R.string.overrapEmail), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                view.onBackPressed();
                            }
                        }, null);
                    }else{
                        view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                    }
                    view.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {

                    view.dismissProgressDialog();
                    view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                }
            });
    }

    /**
     * Sends the e-mail together with the number the user entered, for the server to check. Code
     * 200 calls successConfirm, 400 shows the mismatch message, 404 shows the invalid-e-mail
     * message, and the rest fall to the unknown-error alert.
     */
    public void request_Confirm(String e_mail,String confirmNumber){
        view.showPrgressDialog();
            TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
            retrofit.request_Confirm(AppController.getInstance().getIds(),e_mail,confirmNumber).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                    if(response.body()!=null && response.body().getResultCode()==200){
                        view.successConfirm();
                    }else if(response.body()!=null && response.body().getResultCode()==400){
                        view.showAlert(view.getResources().getString(R.string.notMatchedCertification), null, null);
                    }else if(response.body()!=null && response.body().getResultCode()==404){
                        view.showAlert(view.getResources().getString(R.string.InvalidEmail), null, null);
                    }else{
                        view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                    }
                    view.dismissProgressDialog();

                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {

                    view.dismissProgressDialog();
                    view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                }
            });
    }
}
