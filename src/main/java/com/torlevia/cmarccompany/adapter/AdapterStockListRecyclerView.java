/*
 * Shows Stock entries as rows of product name and total count, inflating item_stock for each row
 * and filling it from the list entry at that position.
 */
package com.torlevia.cmarccompany.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.model.Stock;

import java.util.ArrayList;

public class AdapterStockListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference; the caller must notify the adapter after changing it.
     */
    private ArrayList<Stock> items;

    public AdapterStockListRecyclerView(Context context, RecyclerView rv, ArrayList<Stock> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_stock, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_productName.setText(items.get(position).getSvcNm());
        // The count is turned into text first, because TextView.setText with an int argument
        // treats the number as a resource id.
        viewHolder.tv_count.setText(String.valueOf(items.get(position).getTotalCount()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's two text views once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_count;
        public TextView tv_productName;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_count = itemView.findViewById(R.id.item_stock_tv_count);
            tv_productName = itemView.findViewById(R.id.item_stock_tv_productName);
        }
    }
}
