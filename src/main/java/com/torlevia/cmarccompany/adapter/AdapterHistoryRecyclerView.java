/*
 * Lists History entries page by page and asks for more as the user nears the bottom. The
 * constructor attaches a scroll listener that calls the OnLoadMoreListener when the last visible
 * row is within visibleThreshold rows of the end, then sets isLoading so the request fires once.
 * The caller must call setLoaded after the page is added and setEnd(true) when no pages remain. A
 * null list entry is drawn as a spinning loading row, and every other entry as a history row whose
 * tap opens DistributionActivity for that item's sequence.
 */
package com.torlevia.cmarccompany.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.BaseActivity;
import com.torlevia.cmarccompany.activity.DistributionActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.interfaces.OnLoadMoreListener;
import com.torlevia.cmarccompany.model.History;
import com.torlevia.cmarccompany.util.AESModule;

import java.util.ArrayList;

public class AdapterHistoryRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; a null list entry maps to VIEW_TYPE_LOADING and
     * anything else to VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context context;
    AppController app;
    private ArrayList<History> histories;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True from the moment a load is requested until setLoaded is called, which stops repeated
     * requests while the user keeps scrolling.
     */
    private boolean isLoading;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set through setEnd once there are no more pages; while true, no load is requested.
     */
    boolean end;
    /**
     * Optional name shown as the manager on every row; when null, the current user's name is used
     * instead.
     */
    String userName;

    public AdapterHistoryRecyclerView(Context context, RecyclerView rv, ArrayList<History> histories) {

        this.context = context;
        this.histories = histories;

        app = AppController.getInstance();

        // The RecyclerView must already have a LinearLayoutManager when this adapter is built; any
        // other manager type makes this cast throw.
        final LinearLayoutManager layoutManager =
                (LinearLayoutManager) rv.getLayoutManager();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and row 15 the last visible, 20 <= 15 + 5, so a load is
                // requested; with row 14 visible it is not. isLoading is set even when no listener
                // is registered, so no later request fires until setLoaded.
                if (!end && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    public void setUserName(String userName) {

        this.userName = userName;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list becomes a progress row; any other entry becomes a history row.
        return histories.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            vh = new HistoryViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            vh = new LoadingViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false));
        } else {
            // getItemViewType returns only the two types handled above, so this branch is not
            // reached.
            vh = null;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, chosen in onCreateViewHolder from the view type, decides which
        // binding runs.
        if (holder instanceof HistoryViewHolder) {

            // Final so the click listener below can still read this entry's sequence.
            final History history = histories.get(position);

            HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;

            // Uses the name given to setUserName when there is one; otherwise it asks
            // AppController for the signed-in user's name on each bind.
            historyViewHolder.tv_manager.setText((userName == null)?AppController.getInstance().getCurrentUser().getName():userName);

            // Splits the time at index 11 into a date line and a time line with spaces removed;
            // the time must be at least 11 characters long or substring throws.
            historyViewHolder.tv_time.setText(history.getTime().substring(0, 11) + "\n" + history.getTime().substring(11).replace(" ", ""));

            switch(history.getType()){
                case WH:
                    historyViewHolder.iv_event.setImageResource(R.drawable.ic_warehousing);
                    historyViewHolder.tv_event.setText(context.getResources().getString(R.string.stock));
                    historyViewHolder.tv_event.setTextColor(((BaseActivity) context).getColor(context, R.color.colorTeal));
                    historyViewHolder.iv_event.setColorFilter(((BaseActivity) context).getColor(context, R.color.colorTeal));
                    break;

                case RL:
                    historyViewHolder.iv_event.setImageResource(R.drawable.ic_release);
                    historyViewHolder.tv_event.setText(context.getResources().getString(R.string.release));
                    historyViewHolder.tv_event.setTextColor(((BaseActivity) context).getColor(context, R.color.colorRed));
                    historyViewHolder.iv_event.setColorFilter(((BaseActivity) context).getColor(context, R.color.colorRed));
                    break;

                case SL:
                    historyViewHolder.iv_event.setImageResource(R.drawable.ic_sell);
                    historyViewHolder.tv_event.setText(context.getResources().getString(R.string.sell));
                    historyViewHolder.tv_event.setTextColor(((BaseActivity) context).getColor(context, R.color.colorYellow));
                    historyViewHolder.iv_event.setColorFilter(((BaseActivity) context).getColor(context, R.color.colorYellow));
                    break;

                case TB:
                    historyViewHolder.iv_event.setImageResource(R.drawable.ic_refund);
                    historyViewHolder.tv_event.setText(context.getResources().getString(R.string.refund));
                    historyViewHolder.tv_event.setTextColor(((BaseActivity) context).getColor(context, R.color.colorPurple));
                    historyViewHolder.iv_event.setColorFilter(((BaseActivity) context).getColor(context, R.color.colorPurple));
                    break;
            }

            // Prefixes the sequence with the localised item-code label, giving text of the form
            // "label : sequence".
            historyViewHolder.tv_seq.setText(context.getResources().getString(R.string.itemCode)+" : "+history.getSequence());
            historyViewHolder.tv_product.setText(history.getSvcNm());
            // The business name is first decrypted as AES text; if decryption throws, the stored
            // value is shown unchanged.
            try{
                historyViewHolder.tv_manufactor.setText(AESModule.aesDecrypt(history.getBizNm()));
            }catch (Exception e){
                historyViewHolder.tv_manufactor.setText(history.getBizNm());
            }

            // Opens DistributionActivity with this row's sequence passed under the "seq" extra.
            historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DistributionActivity.class);
                    intent.putExtra("seq", history.getSequence());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // A loading row only needs its progress bar spinning with no fixed progress.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return histories == null ? 0 : histories.size();
    }

    /**
     * Must be called once a requested page has been added, so the scroll listener can request the
     * next one.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public boolean isEnd() {
        return end;
    }

    /**
     * Setting true stops the scroll listener from requesting more pages.
     */
    public void setEnd(boolean end) {
        this.end = end;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_seq;
        public TextView tv_manager;
        public TextView tv_time;
        public TextView tv_manufactor;
        public TextView tv_product;
        public ImageView iv_event;
        public TextView tv_event;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            tv_seq = itemView.findViewById(R.id.item_history_tv_seq);
            tv_manager = itemView.findViewById(R.id.item_history_tv_manager);
            tv_time = itemView.findViewById(R.id.item_history_tv_time);
            tv_manufactor = itemView.findViewById(R.id.item_history_tv_manufactor);
            tv_product = itemView.findViewById(R.id.item_history_tv_productName);
            iv_event = itemView.findViewById(R.id.item_history_iv_event);
            tv_event = itemView.findViewById(R.id.item_history_tv_event);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.item_progress);
        }
    }

    /**
     * Context.getColor exists only from API 23 (M); older devices use the Resources lookup
     * instead.
     */
    public int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }
}
