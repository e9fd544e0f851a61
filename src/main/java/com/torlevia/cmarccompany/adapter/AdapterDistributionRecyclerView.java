/*
 * Shows a list of Distribution records as rows, each with a running number, manager and company
 * names, a two-line timestamp, an event icon and label, and an address. onCreateViewHolder
 * inflates item_distribution, the ViewHolder looks up its child views once, and onBindViewHolder
 * fills them from the list entry at that position. The context must be a BaseActivity for colour
 * lookups and a DistributionActivity for row taps, which move that activity's map to the record's
 * coordinates. The list is kept by reference, so the caller's later changes appear once the
 * adapter is notified.
 */
package com.torlevia.cmarccompany.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.BaseActivity;
import com.torlevia.cmarccompany.activity.DistributionActivity;
import com.torlevia.cmarccompany.model.Distribution;

import java.util.ArrayList;

public class AdapterDistributionRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating, string lookup and casting to the host activity; it must be the activity
     * itself, since an application context makes the casts in onBindViewHolder throw.
     */
    private Context context;

    private ArrayList<Distribution> distributions;

    public AdapterDistributionRecyclerView(Context context, RecyclerView rv, ArrayList<Distribution> distributions) {

        this.context = context;
        this.distributions = distributions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_distribution, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Final so the click listener created below can still read this record after the method
        // returns.
        final Distribution distribution = distributions.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tv_manager.setText(distribution.getEnterpriseUserName());
        viewHolder.tv_companyName.setText(distribution.getEnterpriseName());

        // Splits the timestamp at index 11: the first 11 characters form line one and the rest,
        // with spaces removed, form line two, so a "YYYY-MM-DD hh:mm:ss" value shows "YYYY-MM-DD "
        // above "hh:mm:ss". A time shorter than 11 characters makes substring throw.
        String time = distribution.getTime().substring(0, 11);

        viewHolder.tv_time.setText(time + "\n" + distribution.getTime().substring(11).replace(" ", ""));

        // Numbers rows from the bottom up: with 5 items, position 0 shows 5 and position 4 shows
        // 1. The number is turned into a String because setText(int) would treat it as a resource
        // id.
        viewHolder.tv_number.setText((distributions.size() - position) + "");

        // Each event type chooses its own icon, label and colour, and the one colour tints both
        // the label text and the icon.
        switch (distribution.getProductDistributionType()) {
            case WH:
                viewHolder.iv_event.setImageResource(R.drawable.ic_warehousing);
                viewHolder.tv_event.setText(context.getResources().getString(R.string.stock));
                viewHolder.tv_event.setTextColor(((BaseActivity)context).getColor(context,R.color.colorTeal));
                viewHolder.iv_event.setColorFilter(((BaseActivity)context).getColor(context,R.color.colorTeal));
                break;
            case RL:
                viewHolder.iv_event.setImageResource(R.drawable.ic_release);
                viewHolder.tv_event.setText(context.getResources().getString(R.string.release));
                viewHolder.tv_event.setTextColor(((BaseActivity)context).getColor(context,R.color.colorRed));
                viewHolder.iv_event.setColorFilter(((BaseActivity)context).getColor(context,R.color.colorRed));
                break;
            case SL:
                viewHolder.iv_event.setImageResource(R.drawable.ic_sell);
                viewHolder.tv_event.setText(context.getResources().getString(R.string.sell));
                viewHolder.tv_event.setTextColor(((BaseActivity)context).getColor(context,R.color.colorYellow));
                viewHolder.iv_event.setColorFilter(((BaseActivity)context).getColor(context,R.color.colorYellow));
                break;
            case TB:
                viewHolder.iv_event.setImageResource(R.drawable.ic_refund);
                viewHolder.tv_event.setText(context.getResources().getString(R.string.refund));
                viewHolder.tv_event.setTextColor(((BaseActivity)context).getColor(context,R.color.colorPurple));
                viewHolder.iv_event.setColorFilter(((BaseActivity)context).getColor(context,R.color.colorPurple));
                break;
        }

        // Any exception while building the address leaves a dash in the field, so the row still
        // binds.
        try {
            viewHolder.tv_location.setText(distribution.getDecFullAddress(context));
        } catch (Exception e){
            viewHolder.tv_location.setText("-");
        }

        // Tapping a row recentres the host DistributionActivity's map on the record's coordinates;
        // if reading them or the cast throws, the exception is swallowed and the tap does nothing.
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((DistributionActivity)context).updateMapLocation(new LatLng(distribution.getModifiedLat(context),distribution.getModifiedLng(context)));
                }catch (Exception e){

                }
            }
        });

    }

    @Override
    public int getItemCount() {

        return distributions.size();
    }

    /**
     * Caches the row's child views once per inflated row, so rebinding a recycled row needs no new
     * view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_number;
        public TextView tv_manager;
        public TextView tv_companyName;
        public TextView tv_time;
        public TextView tv_location;
        public ImageView iv_event;
        public TextView tv_event;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item = itemView.findViewById(R.id.item_distribution_ll_item);
            tv_number = itemView.findViewById(R.id.item_distribution_tv_number);
            tv_manager = itemView.findViewById(R.id.item_distribution_tv_manager);
            tv_companyName = itemView.findViewById(R.id.item_distribution_tv_companyname);
            tv_time = itemView.findViewById(R.id.item_distribution_tv_time);
            tv_location = itemView.findViewById(R.id.item_distribution_tv_location);
            iv_event = itemView.findViewById(R.id.item_distribution_iv_event);
            tv_event = itemView.findViewById(R.id.item_distribution_tv_event);

        }
    }
}
