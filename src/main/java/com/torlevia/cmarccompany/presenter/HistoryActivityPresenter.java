/*
 * Loads a history list from the server for one time value and one enterprise user key, and routes
 * the outcome to the history activity. The request carries the app-wide ids and the current user's
 * token from AppController. The result code inside the response body, not the HTTP status, picks
 * the branch. Code 200 hands the whole body to the view. Other codes first report the failed load,
 * then either send the view to its start page or show an alert whose button closes the activity,
 * and a transport failure does the same with a connection-error alert.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.HistoryActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.RepoHistory;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistoryActivityPresenter {
    /**
     * The activity given at construction; it receives every UI call and also serves as the context
     * for ConnectionUtil.getRetrofit and for resource strings.
     */
    HistoryActivity view;

    public HistoryActivityPresenter(HistoryActivity v) {
        this.view = v;
    }

    /**
     * Needs a logged-in user, because the token is read straight from getCurrentUser(). The progress
     * dialog shown here is dismissed on every response path and on failure.
     */
    public void request_GetHistoryList(String time, int enterpriseUserKey) {
        view.showPrgressDialog();
        Retrofit retrofit = ConnectionUtil.getRetrofit(view);
        TorleviaRetrofit client = retrofit.create(TorleviaRetrofit.class);
        // time and enterpriseUserKey go out after the ids and token, in the order key first, then
        // time.
        Call<RepoHistory> request = client.request_HistroyList(AppController.getInstance().getIds(),
              AppController.getInstance().getCurrentUser().getToken(), enterpriseUserKey, time);

        request.enqueue(new Callback<RepoHistory>() {
                            @Override
                            public void onResponse(Call<RepoHistory> call, Response<RepoHistory> response) {

                                // Retrofit leaves body() null for a non-2xx HTTP status, so such a
                                // reply, like any result code other than 200, 403 or 401, ends in
                                // the unknown-error branch.
                                if (response.body() != null && response.body().getResultCode() == 200) {
                                    view.successGetHistoryList(response.body());
                                } else if (response.body() != null && response.body().getResultCode() == 403) {
                                    // Each failure branch calls faildGetList first, before its own
                                    // redirect or alert.
                                    view.faildGetList();
                                    view.forbiddenStartPage();
                                } else if (response.body() != null && response.body().getResultCode() == 401) {
                                    view.faildGetList();
                                    view.showAlert(view.getResources().getString(R.string.forbiddenAuth), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            view.finish();
                                        }
                                    }, null);
                                } else {
                                    view.faildGetList();
                                    view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            view.finish();
                                            dialog.dismiss();
                                        }
                                    }, null);
                                }
                                // Runs only after the chosen branch, so on the alert paths the
                                // alert is raised while the progress dialog is still showing.
                                view.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<RepoHistory> call, Throwable e) {
                                // Here the progress dialog is cleared before the alert, the
                                // reverse of the order in onResponse.
                                view.faildGetList();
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
}
