/*
 * Lets a manager view, add, edit, disable and re-enable staff. Each action goes out through
 * ManageStaffActivityPresenter and returns through a matching success method, which updates
 * stafflist in place and notifies the adapter. Dialogs call the request_ methods. The modify
 * dialog is kept in dialogModify so that success callbacks can dismiss it. Disabled and re-enabled
 * staff move to the top of the list, with flags recording which change happened.
 */
package com.torlevia.cmarccompany.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.adapter.AdapterManageStaffRecyclerView;
import com.torlevia.cmarccompany.dialog.DIalogStaffAdd;
import com.torlevia.cmarccompany.dialog.DialogStaffModify;
import com.torlevia.cmarccompany.interfaces.ManagerClickListener;
import com.torlevia.cmarccompany.model.Staff;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.presenter.ManageStaffActivityPresenter;

import java.util.ArrayList;

public class ManageStaffActivity extends BaseActivity implements View.OnClickListener, ManagerClickListener {

    FloatingActionButton fab_add;
    DIalogStaffAdd dIalog_staffAdd;

    RecyclerView rv_recyclerview;

    AdapterManageStaffRecyclerView adapter;

    ManageStaffActivityPresenter presenter;


    ArrayList<Staff> stafflist;

    /**
     * Set by onClickManager through setDialogModify; cleared only when a success callback finds it
     * showing and dismisses it.
     */
    private DialogStaffModify dialogModify;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managestaff);

        initBackbutton();
        initTitle(getResources().getString(R.string.managestaff));

        stafflist = new ArrayList<>();
        presenter = new ManageStaffActivityPresenter(this);
        presenter.request_getMyStaffList();

        init_Fab_Add();
    }

    private void init_Fab_Add() {
        fab_add = (FloatingActionButton) findViewById(R.id.activity_managestaff_fab_add);
        fab_add.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_managestaff_fab_add :
                // Kept in a field because successAddStaff dismisses it, so that callback must only
                // follow an add started from this dialog.
                dIalog_staffAdd = new DIalogStaffAdd(this);
                dIalog_staffAdd.show();
            break;
        }
    }

    /**
     * The parameter shadows the field, hence this.stafflist; a new adapter over the field's list
     * is built on every call.
     */
    public void successGetStaffList(ArrayList<Staff> stafflist) {

        this.stafflist.clear();
        this.stafflist.addAll(stafflist);


        adapter = new AdapterManageStaffRecyclerView(this,rv_recyclerview, this.stafflist);
        adapter.setListener(this);

        rv_recyclerview = (RecyclerView) findViewById(R.id.activity_managestaff_rv_recyclerview);
        rv_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        rv_recyclerview.setAdapter(adapter);
    }

    public void request_AddStaff(String bizNumber,String password,String name,String mobilephone) {

        presenter.Request_AddStaff(bizNumber,password,name,mobilephone);
    }

    public void successAddStaff(String bizNumber, String name, String mobilephone) {

        // A newly added member is built locally with AU02 auth and only the new-staff flag set,
        // and is not reloaded from the server.
        Staff up = new Staff(bizNumber,name, User.Auth.AU02);
        up.setNewStaff(true);
        up.setNewDisable(false);
        up.setNewEnable(false);
        up.setMobilePhoneNumber(mobilephone);


        // Inserting at 0 shifts every existing row down by one position.
        stafflist.add(0,up);
        adapter.notifyItemInserted(0);

        dIalog_staffAdd.dismiss();
    }

    public void request_ModifyStaffInfo(int pos, int userKey, String pw, String staffName, String mbp) {


        presenter.request_modifyStaff(pos,userKey,pw,staffName,mbp);
    }

    /**
     * The position comes back unchanged from request_ModifyStaffInfo through the presenter, so it
     * assumes the list has not been reordered while the request was pending.
     */
    public void successModify(int position, String staffName, String mbp) {

        stafflist.get(position).setName(staffName);
        stafflist.get(position).setMobilePhoneNumber(mbp);

        adapter.notifyItemChanged(position);

        if(dialogModify != null) {
            if( dialogModify.isShowing()) {
                dialogModify.dismiss();
                dialogModify = null;
            }
        }

    }


    public void setDialogModify(DialogStaffModify dialogModify) {
        this.dialogModify = dialogModify;
    }


    public void request_DisableStaff(int position, int enterpriseUserKey) {
        presenter.request_DisableStaff(position,enterpriseUserKey);
    }

    public void successDisableStaff(int position) {
        if(dialogModify != null) {
            if( dialogModify.isShowing()) {
                dialogModify.dismiss();
                dialogModify = null;
            }
        }


        // The member is marked AU03 with only the disable flag set, then moved to the top of the
        // list.
        Staff up = stafflist.get(position);
        up.setAuth(User.Auth.AU03);
        up.setNewDisable(true);
        up.setNewEnable(false);
        up.setNewStaff(false);

        stafflist.remove(position);
        stafflist.add(0,up);

        // For position 3, the row moves from 3 to 0 and rows 0 to 3 (position + 1 = 4 items) are
        // rebound, because every row in that range changed index or flags.
        adapter.notifyItemMoved(position,0);
        adapter.notifyItemRangeChanged(0,position + 1);

    }


    public void request_EnableStaff(int position, int enterpriseUserKey) {
        presenter.request_EnableStaff(position,enterpriseUserKey);
    }

    public void successEnableStaff(int position) {
        if(dialogModify != null) {
            if( dialogModify.isShowing()) {
                dialogModify.dismiss();
                dialogModify = null;
            }
        }


        // Re-enabling restores AU02 with only the enable flag set, then moves the row to the top,
        // exactly as disabling does.
        Staff up = stafflist.get(position);
        up.setAuth(User.Auth.AU02);
        up.setNewDisable(false);
        up.setNewEnable(true);
        up.setNewStaff(false);

        stafflist.remove(position);
        stafflist.add(0,up);
        adapter.notifyItemMoved(position,0);
        adapter.notifyItemRangeChanged(0,position + 1);
    }



    @Override
    public void onClickManager(Staff staff, int position) {

        // Registered before show() so that the modify, disable and enable callbacks can dismiss
        // this dialog.
        DialogStaffModify modifyDialog = new DialogStaffModify(this,staff,position);

        setDialogModify(modifyDialog);

        modifyDialog.show();

    }
}
