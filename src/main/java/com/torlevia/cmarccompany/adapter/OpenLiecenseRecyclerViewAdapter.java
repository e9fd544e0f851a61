/*
 * Shows a list of OpenLiecense entries in a RecyclerView as three kinds of row, chosen by each
 * entry's own type: header, content or footer. getItemViewType turns the entry type into one of
 * the int constants, onCreateViewHolder inflates the layout for that int, and onBindViewHolder
 * casts the holder back by the same int before filling its text views. Content rows also make the
 * link text open the entry's link through an ACTION_VIEW intent started from the stored context.
 * The adapter reads straight from the list it was given.
 */
package com.torlevia.cmarccompany.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.model.OpenLiecense;

import java.util.ArrayList;

public class OpenLiecenseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row kinds returned by getItemViewType; any entry type other than HEADER or FOOTER becomes
     * TYPE_CONTENT.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CONTENT = 2;
    private static final int TYPE_FOOTER = 3;
    private Context mContext;
    private ArrayList<OpenLiecense> mOpenLicenseArray;

    /**
     * The recyclerView argument is neither stored nor used; mContext serves both for inflating
     * rows and for starting the link intent.
     */
    public OpenLiecenseRecyclerViewAdapter(Context mContext, RecyclerView recyclerView, ArrayList<OpenLiecense> mOpenLicenseArray) {
        this.mContext = mContext;
        this.mOpenLicenseArray = mOpenLicenseArray;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an entry whose type is FOOTER returns 3, so onCreateViewHolder builds a
        // FooterViewHolder from the footer layout.
        if (mOpenLicenseArray.get(position).getmType() == OpenLiecense.Type.HEADER) {
            return TYPE_HEADER;
        } else if (mOpenLicenseArray.get(position).getmType() == OpenLiecense.Type.FOOTER) {
            return TYPE_FOOTER;
        }
        return TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_openliecenseheader, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_openliecensefooter, parent, false));
        }
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_openliecense, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Kept final so the click listener below reads the entry bound at this position.
        final OpenLiecense openLiecense = mOpenLicenseArray.get(position);
        // The holder's view type is the one onCreateViewHolder built it for, so each cast below
        // matches the holder's class.
        if (viewHolder.getItemViewType() == TYPE_HEADER) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.tv_Title.setText(openLiecense.getContent());

        } else if (viewHolder.getItemViewType() == TYPE_FOOTER) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            holder.tv_Content.setText(openLiecense.getContent());

        } else {
            ContentViewHolder holder = (ContentViewHolder) viewHolder;
            holder.tv_CopyRight.setText(openLiecense.getCopyRight());
            holder.tv_Title.setText(openLiecense.getContent());
            holder.tv_Link.setText(openLiecense.getLink());
            // A fresh listener is set on every bind, so a recycled row opens the link of its
            // current entry and not the one it showed before.
            holder.tv_Link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(openLiecense.getLink()));
                    mContext.startActivity(intent);

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Headers and footers are ordinary list entries, so they count toward the size like
        // content rows.
        return mOpenLicenseArray.size();
    }


    /**
     * Holder for content rows; the three views are looked up once here so that binding only sets
     * their text.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_Title, tv_Link, tv_CopyRight;

        public ContentViewHolder(View v) {
            super(v);
            tv_Title = (TextView) v.findViewById(R.id.item_openliecense_TV_Title);
            tv_Link = (TextView) v.findViewById(R.id.item_openliecense_TV_Link);
            tv_CopyRight = (TextView) v.findViewById(R.id.item_openliecense_TV_CopyRight);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_Title;

        public HeaderViewHolder(View view) {
            super(view);
            tv_Title = (TextView) view.findViewById(R.id.item_openliecenseheader_TV_Title);
        }
    }//class HeaderViewHolder END


    class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_Content;

        public FooterViewHolder(View view) {
            super(view);
            tv_Content = (TextView) view.findViewById(R.id.item_openliecensefooter_TV_Content);
        }
    }//class FooterViewHolder END


}
