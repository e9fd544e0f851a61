/*
 * A dialog that lists PackingData items for a DetectActivity in a RecyclerView. The clear button
 * empties the list and refreshes the adapter. The close button and the back key both call
 * activity.setPackingCount() before dismissing, so the activity can refresh from the list on
 * either way out.
 */
package com.torlevia.cmarccompany.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.DetectActivity;
import com.torlevia.cmarccompany.adapter.AdapterPackingItemsRecyclerView;
import com.torlevia.cmarccompany.model.PackingData;

import java.util.ArrayList;

public class DialogPackingItemList extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener{

    RecyclerView recyclerView;
    AdapterPackingItemsRecyclerView adapter;
    TextView tv_close, tv_clear;
    ArrayList<PackingData> items;
    DetectActivity activity;
    /**
     * items is the caller's own list object, also handed to the adapter, so changes here are seen
     * by both.
     */
    public DialogPackingItemList(DetectActivity activity, ArrayList<PackingData> items){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_packingitemlist);

        setCanceledOnTouchOutside(false);
        setCancelable(true);
        this.activity=activity;
        this.items=items;

        recyclerView= (RecyclerView)findViewById(R.id.dialog_packingitemlist_rv_recyclerview);
        adapter= new AdapterPackingItemsRecyclerView(activity, recyclerView, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        tv_close= (TextView)findViewById(R.id.dialog_packingitemlist_tv_close);
        tv_clear= (TextView)findViewById(R.id.dialog_packingitemlist_tv_clear);

        tv_clear.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        setOnCancelListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_packingitemlist_tv_clear:
                // Empties the list the activity passed in, so the items stay cleared after the
                // dialog closes.
                items.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.dialog_packingitemlist_tv_close:
                activity.setPackingCount();
                dismiss();
                break;
        }
    }

    /**
     * Reached through the back key, since the dialog is cancelable but outside taps are turned
     * off.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.setPackingCount();
        dialogInterface.dismiss();
    }
}
