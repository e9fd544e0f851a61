/*
 * Sends the current user's own account changes, password, name and mobile phone, and reports the
 * outcome to the account activity. The password is encrypted only when non-empty and the phone
 * always. If either encryption throws, the connection-error alert is shown and nothing is sent. On
 * a result code of 200 the view receives the name and the encrypted phone; 403 sends it to the
 * start page, and every other code, 401 included, shows the unknown-error alert.
 */
package com.torlevia.cmarccompany.presenter;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.MyAccountActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.BaseResponse;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.AESModule;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyAccountActivityPresenter {
    /**
     * Activity being driven; also the context for the Retrofit client and the alert strings.
     */
    MyAccountActivity view;

    public MyAccountActivityPresenter(MyAccountActivity v) {
        this.view = v;
    }

    public void request_modifyMyAccount(String password, final String name, String mobilePhone) {
        view.showPrgressDialog();
        Retrofit retrofit = ConnectionUtil.getRetrofit(view);
        TorleviaRetrofit client = retrofit.create(TorleviaRetrofit.class);

        // Null or empty stays as given and goes out unencrypted, so an empty password field is
        // sent as "".
        String encryptPassword = password;

        // Failure here returns before the phone is touched, so no request is built.
        try {
            if (password != null && password.length() > 0) {
                encryptPassword = AESModule.aesEncrypt(password);
            }
        } catch (Exception e) {
            view.dismissProgressDialog();
            view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
            return;
        }

        // Phone encryption, request building and enqueue share this try; a throw here means no
        // callback, so the catch clears the dialog itself.
        try {
            final String encryptTelPhone = AESModule.aesEncrypt(mobilePhone);
            // Unlike the staff edit, no enterprise user key is sent; only ids, token, password,
            // name and phone.
            Call<BaseResponse> request = client.request_ModifyAccount(AppController.getInstance().getIds(),
                    AppController.getInstance().getCurrentUser().getToken(), encryptPassword, name, encryptTelPhone);
            request.enqueue(new Callback<BaseResponse>() {
                                @Override
                                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                    if (response.body() != null && response.body().getResultCode() == 200) {
                                        // The view gets the encrypted phone that was sent, not the
                                        // plain input.
                                        view.successModify(name, encryptTelPhone);

                                    } else if (response.body() != null && response.body().getResultCode() == 403) {
                                        view.forbiddenStartPage();
                                    } else {
                                        view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                                    }
                                    // Cleared after the branch, so the alert appears while the
                                    // progress dialog is still up.
                                    view.dismissProgressDialog();
                                }

                                @Override
                                public void onFailure(Call<BaseResponse> call, Throwable e) {
                                    view.dismissProgressDialog();
                                    view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                                }
                            }
            );
        } catch (Exception e) {
            view.dismissProgressDialog();
            view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
        }
    }
}
