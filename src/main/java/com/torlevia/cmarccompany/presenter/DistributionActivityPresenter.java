/*
 * Loads the distribution history for one scanned sequence and hands it to DistributionActivity. A
 * single asynchronous request is made with the stored ids and user token. Every outcome closes the
 * progress dialog. Success passes the data to the view, 403 goes to forbiddenStartPage, other
 * codes show an alert that closes the screen, and a connection failure only shows an alert.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.DistributionActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.RepoDistributionArray;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DistributionActivityPresenter {

    DistributionActivity view;

    public DistributionActivityPresenter(DistributionActivity view) {
        this.view = view;
    }

    /**
     * Each branch dismisses the progress dialog itself before acting, so the dialog is closed
     * before the list is shown or the screen changes.
     */
    public void requset_GetDistributionInfo(long sequence) {
        view.showPrgressDialog();
        ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class).request_GetDistributionList(
                AppController.getInstance().getIds(), AppController.getInstance().getCurrentUser().getToken(), sequence).enqueue(new Callback<RepoDistributionArray>() {
            @Override
            public void onResponse(Call<RepoDistributionArray> call, Response<RepoDistributionArray> response) {
                if (response.body() != null && response.body().getResultCode() == 200) {
                    view.dismissProgressDialog();
                    view.successGetDistributionList(response.body().getData());
                } else if (response.body() != null && response.body().getResultCode() == 403) {
                    view.dismissProgressDialog();
                    view.forbiddenStartPage();
                } else {
                    view.dismissProgressDialog();
                    // Confirming this alert finishes the activity, so a bad result code leaves the
                    // history screen.
                    view.showAlert(view.getResources().getString(R.string.unknownError),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    view.finish();
                                }
                            },
                            null);
                }
            }

            @Override
            public void onFailure(Call<RepoDistributionArray> call, Throwable t) {
                // The alert has no button listener, so after a connection failure the activity
                // stays open with no list loaded.
                view.dismissProgressDialog();
                view.showAlert(view.getResources().getString(R.string.failedToConnectServer),
                        null,
                        null);
            }
        });
    }
}
