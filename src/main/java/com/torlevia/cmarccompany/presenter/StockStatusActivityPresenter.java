/*
 * Loads a stock list for StockStatusActivity. request_GetStockInfo shows the progress dialog and
 * sends AppController's getIds() value with the current user's token, and the inner
 * StockListCallback interprets the reply. A 200 body goes to successGetStockList, and 403 goes to
 * forbiddenStartPage. Code 401, any other result and transport failures all show an alert whose
 * button finishes the activity.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.StockStatusActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.RepoStockList;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.ConnectionUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StockStatusActivityPresenter {
    public StockStatusActivityPresenter(StockStatusActivity view) {
        this.view = view;
    }

    StockStatusActivity view;

    public void request_GetStockInfo(){
        view.showPrgressDialog();
            TorleviaRetrofit retrofit = ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class);
            // Requires AppController to hold a current user, whose token is sent with the request.
            retrofit.request_GetStockList(AppController.getInstance().getIds(), AppController.getInstance().getCurrentUser().getToken()).enqueue(new StockListCallback());
    }
    /**
     * A named inner class instead of an anonymous one. Because it is not static, it reads the
     * presenter's view field directly.
     */
    class StockListCallback implements Callback<RepoStockList>{

        @Override
        public void onResponse(Call<RepoStockList> call, Response<RepoStockList> response) {
            if(response.body()!=null &&response.body().getResultCode()==200){
                view.successGetStockList(response.body());
            }else if( response.body()!=null &&response.body().getResultCode()==403){
                // Code 403 shows no alert here; the view decides what to do in forbiddenStartPage.
                view.forbiddenStartPage();
            }else if(response.body()!=null && response.body().getResultCode()==401) {//로그인 인증 오류
                view.showAlert(view.getResources().getString(R.string.forbiddenAuth), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        view.finish();
                    }
                }, null);
            }else{//그 외 오류
                // Also covers a null body, for example from an HTTP error response, since every
                // earlier branch requires a non-null body.
                view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.finish();
                        dialog.dismiss();
                    }
                }, null);
            }
            // Runs after every branch, so the progress dialog closes beneath whatever alert was
            // just shown.
            view.dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<RepoStockList> call, Throwable t) {
            view.dismissProgressDialog();
            view.showAlert(view.getResources().getString(R.string.failedToConnectServer), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    view.finish();
                    dialog.dismiss();
                }
            }, null);
        }
    }


}
