/*
 * Lists staff members by id and name, tints each row by status flags and authority, and reports
 * row taps to an optional ManagerClickListener. The context must be a BaseActivity for the colour
 * lookups. The listener is set after construction through setListener and may stay null, in which
 * case taps do nothing.
 */
package com.torlevia.cmarccompany.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.BaseActivity;
import com.torlevia.cmarccompany.interfaces.ManagerClickListener;
import com.torlevia.cmarccompany.model.Staff;
import com.torlevia.cmarccompany.model.User;

import java.util.ArrayList;

public class AdapterManageStaffRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<Staff> staffs;

    /**
     * Receives the tapped staff member and its position; while null, taps are ignored.
     */
    ManagerClickListener listener;

    public AdapterManageStaffRecyclerView(Context context, RecyclerView rv, ArrayList<Staff> staffs) {

        this.context = context;
        this.staffs = staffs;
    }

    public void setListener(ManagerClickListener listener){

        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_staff, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Final so the click listener below can hand this staff member to the listener.
        final Staff staff = staffs.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tv_id.setText(staff.getId());
        viewHolder.tv_name.setText(staff.getName());

        // Checks run in order and the first match wins: a new staff member gets the accent colour
        // even if other flags are set, AU01 and AU02 staff without flags get white, and everyone
        // else gets gray.
        if(staff.isNewStaff()){
            viewHolder.ll_item.setBackgroundColor(((BaseActivity)context).getColor(context, R.color.colorAccent));
        }
        else if(staff.isNewDisable()){ //신입 퇴사
            viewHolder.ll_item.setBackgroundColor(((BaseActivity)context).getColor(context, R.color.colorPinkAlpha));
        }
        else if(staff.isNewEnable()){ //이전에 퇴사했다가 신입 다시 등록
            viewHolder.ll_item.setBackgroundColor(((BaseActivity)context).getColor(context, R.color.colorGreenAlpha));
        }
        else if(staff.getAuth() == User.Auth.AU02|| staff.getAuth() == User.Auth.AU01){
            viewHolder.ll_item.setBackgroundColor(Color.WHITE);
        }
        else {
            viewHolder.ll_item.setBackgroundColor(((BaseActivity)context).getColor(context, R.color.colorGray));
        }


        // The position passed on is the one captured when the row was last bound.
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onClickManager(staff, position);
            }
        });
    }

    @Override
    public int getItemCount() {

        // Row count follows the list passed to the constructor, which is kept by reference.
        return staffs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public TextView tv_id;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item = itemView.findViewById(R.id.item_staff_ll_item);
            tv_name = itemView.findViewById(R.id.item_staff_tv_name);
            tv_id = itemView.findViewById(R.id.item_staff_tv_id);
        }
    }
}
