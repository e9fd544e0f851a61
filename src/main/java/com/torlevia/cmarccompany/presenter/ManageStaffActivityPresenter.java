/*
 * Drives the staff-management activity through five server calls: loading the staff list, adding a
 * staff member, editing one, and disabling or enabling one. Each call shows the progress dialog,
 * builds a client from ConnectionUtil, sends the app ids and current user's token from
 * AppController, and branches on the result code inside the response body. Passwords and phone
 * numbers are encrypted with AESModule before sending, and the view receives the encrypted phone
 * on success. Only the list load ties finish() to its alerts; the edit and status calls pass no
 * listener, and the row-changing calls return the list position to the view.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.ManageStaffActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.BaseResponse;
import com.torlevia.cmarccompany.model.RepoStaffArray;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.AESModule;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ManageStaffActivityPresenter {
    /**
     * Activity this presenter updates; also the context for building the client and reading
     * strings.
     */
    ManageStaffActivity view;

    public ManageStaffActivityPresenter(ManageStaffActivity v) {
        this.view = v;
    }

    /**
     * Same staff-list load as the super-user presenter: 200 passes getData() to the view, 403 goes
     * to the start page, and 401, other codes or a network failure show an alert whose button
     * finishes the activity.
     */
    public void request_getMyStaffList() {
        view.showPrgressDialog();
        Retrofit retrofit = ConnectionUtil.getRetrofit(view);
        TorleviaRetrofit client = retrofit.create(TorleviaRetrofit.class);
        Call<RepoStaffArray> request = client.request_GetStaffList(AppController.getInstance().getIds(),
                AppController.getInstance().getCurrentUser().getToken());

        request.enqueue(new Callback<RepoStaffArray>() {
                            @Override
                            public void onResponse(Call<RepoStaffArray> call, Response<RepoStaffArray> response) {
                                if (response.body() != null && response.body().getResultCode() == 200) {
                                    view.successGetStaffList(response.body().getData());
                                } else if (response.body() != null && response.body().getResultCode() == 403) {
                                    view.forbiddenStartPage();
                                } else if (response.body() != null && response.body().getResultCode() == 401) {
                                    view.showAlert(view.getResources().getString(R.string.forbiddenAuth), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            view.finish();
                                        }
                                    }, null);
                                } else {
                                    view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            view.finish();
                                            dialog.dismiss();
                                        }
                                    }, null);
                                }
                                // Dismissed after the branch, so alerts raised in onResponse come
                                // up while the progress dialog is still visible.
                                view.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<RepoStaffArray> call, Throwable e) {
                                view.dismissProgressDialog();
                                view.showAlert(view.getResources().getString(R.string.failedToConnectServer), new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        view.finish();
                                        dialog.dismiss();
                                    }
                                }, null);
                            }
                        }
        );
    }

    /**
     * account and name are sent as given; the password and mobile phone are AES-encrypted first.
     * The parameters read inside the callback are final so the anonymous Callback can capture
     * them.
     */
    public void Request_AddStaff(final String account, String password, final String name, final String mobilephone) {
        view.showPrgressDialog();
        // The try covers client setup, both encryptions and enqueue, so an encryption error is
        // reported with the same connection-error alert as a network problem.
        try {
            final Retrofit retrofit = ConnectionUtil.getRetrofit(view);
            final TorleviaRetrofit client = retrofit.create(TorleviaRetrofit.class);
            // Encrypted once and held in a final local so the same ciphertext is both sent and
            // later handed to successAddStaff.
            final String encryptPhone = AESModule.aesEncrypt(mobilephone);
            // Argument order is ids, token, account, encrypted password, name, encrypted phone;
            // the password is encrypted inline and not kept.
            Call<BaseResponse> request = client.request_AddStaff(AppController.getInstance().getIds(),
                    AppController.getInstance().getCurrentUser().getToken(), account, AESModule.aesEncrypt(password), name,
                    encryptPhone);

            request.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.body() != null && response.body().getResultCode() == 200) {
                        // The view gets the encrypted phone, matching what was sent, not the plain
                        // number.
                        view.successAddStaff(account, name, encryptPhone);
                    } else if (response.body() != null && response.body().getResultCode() == 403) {
                        view.forbiddenStartPage();
                    } else if (response.body() != null && response.body().getResultCode() == 401) {
                        // The alerts in this method pass null listeners, so no finish() is
                        // attached, unlike the list load.
                        view.showAlert(view.getResources().getString(R.string.forbiddenAuth), null, null);
                    } else if (response.body() != null && response.body().getResultCode() == 409) {
                        view.showAlert(view.getResources().getString(R.string.overrapId), null, null);
                    } else {
                        view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                    }
                    // Cleared after the branch, as in the list load.
                    view.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable e) {
                    view.dismissProgressDialog();
                    // Connection-error alert with no listener; the screen stays open for another
                    // attempt.
                    view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                }
            });
        } catch (Exception e) {
            // Reached when anything before or in enqueue throws; the callback then never runs, so
            // this is the only place the dialog is cleared on that path.
            view.dismissProgressDialog();
            view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
        }
    }

    /**
     * position is the row in the view's list, and enterpriseUserKey is the staff key sent to the server. The phone
     * is always encrypted, but the password only when it is non-empty.
     */
    public void request_modifyStaff(final int position, int enterpriseUserKey, String password, final String name, String mobilephone) {
        view.showPrgressDialog();
        // getRetrofit and create sit outside both try blocks, so an exception from them is not
        // caught in this method.
        Retrofit retrofit = ConnectionUtil.getRetrofit(view);
        TorleviaRetrofit client = retrofit.create(TorleviaRetrofit.class);

        // Starts as the raw value so a null or empty password is sent unchanged; for example ""
        // stays "" in the request.
        String encryptPassword = password;

        // This first try covers only password encryption and returns early on failure, so the
        // phone is never encrypted and no request is built.
        try {
            if (password != null && password.length() > 0) {
                encryptPassword = AESModule.aesEncrypt(password);
            }
        } catch (Exception e) {
            view.dismissProgressDialog();
            view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
            return;
        }

        try {
            // The phone is encrypted with no empty check, unlike the password; the result is kept
            // final for successModify.
            final String encryptMobilephone = AESModule.aesEncrypt(mobilephone);
            Call<BaseResponse> request = client.request_ModifyStaff(AppController.getInstance().getIds(),
                    AppController.getInstance().getCurrentUser().getToken(), enterpriseUserKey, encryptPassword, name, encryptMobilephone);

            request.enqueue(new Callback<BaseResponse>() {
                                @Override
                                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                    if (response.body() != null && response.body().getResultCode() == 200) {
                                        // position passes through from the caller untouched so the
                                        // view can update that row with the new name and encrypted
                                        // phone.
                                        view.successModify(position, name, encryptMobilephone);
                                    } else if (response.body() != null && response.body().getResultCode() == 403) {
                                        view.forbiddenStartPage();
                                    } else if (response.body() != null && response.body().getResultCode() == 401) {
                                        view.showAlert(view.getResources().getString(R.string.forbiddenAuth), null, null);
                                    } else {
                                        view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                                    }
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
            // Catches phone-encryption or request-building errors; no callback will follow, so the
            // progress dialog is cleared here.
            view.dismissProgressDialog();
            view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
        }
    }

    /**
     * position identifies the row for the view, and enterpriseUserKey goes to the server. Only a 200 changes the
     * row.
     */
    public void request_DisableStaff(final int position, int enterpriseUserKey) {
        view.showPrgressDialog();
        Retrofit retrofit = ConnectionUtil.getRetrofit(view);
        TorleviaRetrofit client = retrofit.create(TorleviaRetrofit.class);
        Call<BaseResponse> request = client.request_DisableStaff(AppController.getInstance().getIds(),
                AppController.getInstance().getCurrentUser().getToken(), enterpriseUserKey);

        request.enqueue(new Callback<BaseResponse>() {
                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                if (response.body() != null && response.body().getResultCode() == 200) {
                                    // position is not sent to the server; it only tells the view
                                    // which row to change.
                                    view.successDisableStaff(position);
                                } else if (response.body() != null && response.body().getResultCode() == 403) {
                                    view.forbiddenStartPage();
                                } else if (response.body() != null && response.body().getResultCode() == 401) {
                                    view.showAlert(view.getResources().getString(R.string.forbiddenAuth), null, null);
                                } else {
                                    view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                                }
                                // Cleared after the branch, as in the other calls.
                                view.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<BaseResponse> call, Throwable e) {
                                view.dismissProgressDialog();
                                view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                            }
                        }
        );
    }

    /**
     * Mirror of request_DisableStaff against the enable endpoint: position is returned to
     * successEnableStaff only on code 200, while 403 goes to the start page and 401, other codes
     * or a failure show alerts with no listener.
     */
    public void request_EnableStaff(final int position, int enterpriseUserKey) {
        view.showPrgressDialog();
        Retrofit retrofit = ConnectionUtil.getRetrofit(view);
        TorleviaRetrofit client = retrofit.create(TorleviaRetrofit.class);
        Call<BaseResponse> request = client.request_EnableStaff(AppController.getInstance().getIds(),
                AppController.getInstance().getCurrentUser().getToken(), enterpriseUserKey);

        request.enqueue(new Callback<BaseResponse>() {
                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                if (response.body() != null && response.body().getResultCode() == 200) {
                                    // Only this branch passes position back; every other outcome
                                    // leaves the view's row untouched.
                                    view.successEnableStaff(position);
                                } else if (response.body() != null && response.body().getResultCode() == 403) {
                                    view.forbiddenStartPage();
                                } else if (response.body() != null && response.body().getResultCode() == 401) {
                                    view.showAlert(view.getResources().getString(R.string.forbiddenAuth), null, null);
                                } else {
                                    view.showAlert(view.getResources().getString(R.string.unknownError), null, null);
                                }
                                view.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<BaseResponse> call, Throwable e) {
                                view.dismissProgressDialog();
                                view.showAlert(view.getResources().getString(R.string.failedToConnectServer), null, null);
                            }
                        }
        );
    }
}
