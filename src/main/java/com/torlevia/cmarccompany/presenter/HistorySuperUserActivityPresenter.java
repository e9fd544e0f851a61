/*
 * Fetches the staff list for the current user and passes only the list data to the super-user
 * history activity. Ids and token come from AppController, and the result code inside the body
 * selects the outcome. 200 delivers getData(), 403 sends the view to its start page, and 401 or
 * any other code shows an alert whose button finishes the activity. A network failure shows a
 * connection-error alert that also finishes the activity on click. Unlike the history-list loader,
 * the view gets no separate failure call before these alerts.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.HistorySuperUserActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.RepoStaffArray;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistorySuperUserActivityPresenter {
    /**
     * Activity this presenter drives; it is also the context for ConnectionUtil.getRetrofit and
     * for resource strings.
     */
    HistorySuperUserActivity view;

    public HistorySuperUserActivityPresenter(HistorySuperUserActivity v) {
        this.view = v;
    }

    /**
     * Needs a logged-in user, because the token is read straight from getCurrentUser(). Every callback
     * path dismisses the progress dialog shown here.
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
                                // A null body or any code other than 200, 403 and 401 reaches the
                                // final else.
                                if (response.body() != null && response.body().getResultCode() == 200) {
                                    // Only the payload from getData() reaches the view; the result
                                    // code is not passed on.
                                    view.successGetStaffList(response.body().getData());
                                } else if (response.body() != null && response.body().getResultCode() == 403) {
                                    view.forbiddenStartPage();
                                } else if (response.body() != null && response.body().getResultCode() == 401) {
                                    // The button listener closes the activity once the alert is
                                    // confirmed, so a 401 leaves this screen.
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
                                // Runs after whichever branch fired, so alerts appear while the
                                // progress dialog is still up.
                                view.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<RepoStaffArray> call, Throwable e) {
                                // On failure the order flips: the progress dialog goes first, then
                                // the alert.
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
