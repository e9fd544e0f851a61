/*
 * Shows packing entries, each with its detection time and sequence, and lets the user remove an
 * entry by tapping its remove icon. Removal edits the list kept by reference, so the caller's own
 * list loses the item, and notifies the RecyclerView so only that row is taken out.
 */
package com.torlevia.cmarccompany.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.model.PackingData;

import java.util.ArrayList;

public class AdapterPackingItemsRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PackingData> items;

    public AdapterPackingItemsRecyclerView(Context context, RecyclerView rv, ArrayList<PackingData> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_packingproduct, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_time.setText(items.get(position).getDetectTime());
        // The sequence is joined to an empty string so setText receives text rather than a number
        // it would read as a resource id.
        viewHolder.tv_sequence.setText(items.get(position).getSequence() + "");

        viewHolder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the holder is no longer attached, getAdapterPosition returns NO_POSITION
                // (-1), remove throws, and the empty catch makes the tap do nothing.
                try {
                    // the bound position goes stale once earlier rows are removed
                    int currentPosition = viewHolder.getAdapterPosition();
                    items.remove(currentPosition);
                    // Notifies only the removed row; notifying after the list change keeps the
                    // adapter's count and the RecyclerView in step.
                    notifyItemRemoved(currentPosition);
                } catch (Exception ignored) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's views once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_time;
        public TextView tv_sequence;
        public ImageView iv_remove;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_time = itemView.findViewById(R.id.item_packingproduct_tv_detectTime);
            tv_sequence = itemView.findViewById(R.id.item_packingproduct_tv_detectSequence);
            iv_remove = itemView.findViewById(R.id.item_packingproduct_iv_remove);
        }
    }
}
