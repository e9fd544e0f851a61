/*
 * Lists the current user followed by the staff returned by HistorySuperUserActivityPresenter, and
 * opens HistoryActivity for the tapped row. The list and adapter are built only in the presenter's
 * success callback, so nothing is shown before it arrives. Tapping row 0, which is the current
 * user, starts HistoryActivity without a userKey extra, so that screen reads -1. Other rows pass
 * the staff member's enterprise user key.
 */
package com.torlevia.cmarccompany.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.adapter.AdapterManageStaffRecyclerView;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.interfaces.ManagerClickListener;
import com.torlevia.cmarccompany.model.Staff;
import com.torlevia.cmarccompany.presenter.HistorySuperUserActivityPresenter;

import java.util.ArrayList;

public class HistorySuperUserActivity extends BaseActivity implements ManagerClickListener {

    RecyclerView rv_recyclerview;

    AdapterManageStaffRecyclerView adapter;

    HistorySuperUserActivityPresenter presenter;

    ArrayList<Staff> stafflist;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historysuper);

        initBackbutton();
        initTitle(getResources().getString(R.string.managestaff));


        stafflist = new ArrayList<>();
        presenter = new HistorySuperUserActivityPresenter(this);
        presenter.request_getMyStaffList();

    }
    
    public void successGetStaffList(ArrayList<Staff> slist) {

        // Cleared first so that a repeated success callback does not duplicate rows.
        stafflist.clear();

        // The current user always goes to index 0, and onClickManager relies on that position to
        // leave out the userKey extra.
        stafflist.add(new Staff(AppController.getInstance().getCurrentUser().getId()
                                                            , AppController.getInstance().getCurrentUser().getName()
                                                            , AppController.getInstance().getCurrentUser().getAuth()));
        stafflist.addAll(slist);


        adapter = new AdapterManageStaffRecyclerView(this,rv_recyclerview, stafflist);
        adapter.setListener(this);

        rv_recyclerview = (RecyclerView) findViewById(R.id.activity_managestaff_rv_recyclerview);
        rv_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        rv_recyclerview.setAdapter(adapter);

    }

    @Override
    public void onClickManager(Staff staff,int position) {

        Intent ti= new Intent(this,HistoryActivity.class);

        // Row 0 sends no key, so HistoryActivity falls back to its default of -1.
        if(position != 0) {
            ti.putExtra("userKey",staff.getEnterpriseUserKey());
        }

        startActivity(ti);
    }

}
