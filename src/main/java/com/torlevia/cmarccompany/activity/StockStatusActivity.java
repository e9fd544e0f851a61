/*
 * Shows stock status as a vertical list. onCreate binds the RecyclerView before asking the
 * presenter for stock info, so the view exists when successGetStockList fills it with an adapter
 * built from the returned data.
 */
package com.torlevia.cmarccompany.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.adapter.AdapterStockListRecyclerView;
import com.torlevia.cmarccompany.model.RepoStockList;
import com.torlevia.cmarccompany.presenter.StockStatusActivityPresenter;

/**
 * Activity show Stock Status of Product EA
 */
public class StockStatusActivity extends BaseActivity {

    StockStatusActivityPresenter presenter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockstatus);
        initBackbutton();

        presenter = new StockStatusActivityPresenter(this);
        setWidget();
        // The request goes out only after setWidget, so recyclerView is set when the result comes
        // back.
        presenter.request_GetStockInfo();
    }

    private void setWidget(){
        recyclerView = (RecyclerView)findViewById(R.id.activity_stockstatus_rv_recyclerview);
    }

    public void successGetStockList(RepoStockList repoStockList){
        // Each result builds a new adapter and replaces any earlier one, so the list always shows
        // the latest data only.
        AdapterStockListRecyclerView adapterStockListRecyclerView = new AdapterStockListRecyclerView(this, recyclerView, repoStockList.getData());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterStockListRecyclerView);
    }
}
