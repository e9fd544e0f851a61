/*
 * Presenter for the sign-in screen. Each public method shows the SignInActivity's progress dialog,
 * builds a TorleviaRetrofit client through ConnectionUtil, and sends one asynchronous request
 * tagged with AppController's getIds() value. The usual flow asks for a certification code with
 * the e-mail and an encrypted password, then logs in with that code. request_ReAgreeTerms resends
 * term consents for an already loaded User. Results are routed by the resultCode in the response
 * body rather than by HTTP status, and every path dismisses the progress dialog.
 */
package com.torlevia.cmarccompany.presenter;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.BaseResponse;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.AESModule;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivityPresenter {
    public SignInActivityPresenter(final SignInActivity view){
        this.view = view;
    }

    /**
     * The activity that receives every result. It is set once by the constructor, and the
     * anonymous callbacks reach it through this presenter.
     */
    SignInActivity view;

    /**
     * Asks the server to issue a certification code, with the password AES-encrypted by AESModule
     * first. Code 200 calls successGetCertificationCode, and 412 and 414 show fixed localized
     * messages. Code 503 shows the server's own resultMsg, and anything else, including a null
     * body, shows the unknown-error message.
     */
    public void request_cetificationCode(String e_mail,String password){
        view.showPrgressDialog();
        try {
            TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
            // The try block covers only building, encrypting and enqueuing the call. An exception
            // thrown later inside the asynchronous callbacks is not caught here.
            retrofit.request_CertificationCode(AppController.getInstance().getIds(),e_mail,AESModule.aesEncrypt(password)).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                 // Each branch checks body() for null first. An HTTP error
                                 // response, whose body is null in Retrofit, therefore falls
                                 // through to the unknown-error branch.
                                 if(response.body()!=null && response.body().getResultCode()==200){
                                     view.successGetCertificationCode();
                                 }else if(response.body()!=null && response.body().getResultCode()==412){
                                     view.showAlert(view.getResources().getString(R.string.invalidLoginInfo), null,  null);
                                 }else if(response.body()!=null && response.body().getResultCode()==414){
                                     view.showAlert(view.getResources().getString(R.string.notExistPhoneNumber),null,null);
                                 }else if(response.body()!=null && response.body().getResultCode()==503){
                                     view.showAlert(response.body().getResultMsg(),null,null);
                                 }else{
                                     view.showAlert(view.getResources().getString(R.string.unknownError), null,  null);
                                 }
                                 view.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // Retrofit sends transport failures here instead of to onResponse, such as no
                    // connection, a timeout or a body that cannot be parsed. No result-code branch
                    // runs for them.
                    view.dismissProgressDialog();
                    view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null,  null);
                }
            });
        } catch (Exception e) {
            // Reached when the request could not be built or its password could not be encrypted.
            // The user gets the same connection-failure message as in onFailure.
            view.dismissProgressDialog();
            view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null,  null);
        }
    }

    /*
    * 개인정보이용약관 재동의
    * */
    public void request_ReAgreeTerms(final User user){
        // Sends the user's token, enterprise key and two consent flags, with a null flag sent as
        // User.YESNO.N. On 200, the same User object passed in goes to successGetUserInfo, the
        // same view callback that request_Login uses on success.
        view.showPrgressDialog();
        TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
        retrofit.request_ReAgreeTerms(AppController.getInstance().getIds(),
                user.getToken(),
                user.getEnterpriseUserKey(),
                user.getManageYn()==null? User.YESNO.N:user.getManageYn(),
                user.getPersonalInfoYn()==null ? User.YESNO.N:user.getPersonalInfoYn())
                .enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                view.dismissProgressDialog();
                if(response.body()!=null && response.body().getResultCode()==200) {
                    view.successGetUserInfo(user);
                }else{
                    view.showAlert(view.getResources().getString(R.string.unknownError), null,  null);
                }
                view.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                view.dismissProgressDialog();
                view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null,  null);
            }
        });
    }

    /**
     * Logs in with the e-mail and a certification code, such as the one requested by
     * request_cetificationCode, sent unencrypted. The response body is itself a User carrying the
     * result code, so on 200 it is handed whole to successGetUserInfo. Code 400 shows the mismatch
     * message.
     */
    public void request_Login(String e_mail,String certificationCode){
        view.showPrgressDialog();

                TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
                retrofit.request_Login(AppController.getInstance().getIds(),e_mail,certificationCode).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {

                        if(response.body()!=null && response.body().getResultCode()==200){
                            view.successGetUserInfo(response.body());
                        }else if(response.body()!=null && response.body().getResultCode()==400){
                            view.showAlert(view.getResources().getString(R.string.notMatchedCertification), null,  null);
                        }else{
                            view.showAlert(view.getResources().getString(R.string.unknownError), null,  null);
                        }
                        view.dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        view.dismissProgressDialog();
                        view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null,  null);
                    }
                });
    }
}
