/*
 * Shows a paged history list for one user in a RecyclerView, with pages fetched through
 * HistoryActivityPresenter, which calls back successGetHistoryList or faildGetList. The first page
 * is requested with an empty time. Each later page is requested from onLoadMore with the time of
 * the last loaded item, after a null placeholder row is appended and a one-second delay. The
 * callbacks strip that trailing placeholder and append the new rows. A page of fewer than 20 rows
 * sets end, which stops onLoadMore from requesting more.
 */
package com.torlevia.cmarccompany.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.adapter.AdapterHistoryRecyclerView;
import com.torlevia.cmarccompany.interfaces.OnLoadMoreListener;
import com.torlevia.cmarccompany.model.History;
import com.torlevia.cmarccompany.model.RepoHistory;
import com.torlevia.cmarccompany.presenter.HistoryActivityPresenter;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements OnLoadMoreListener {
    
    RecyclerView recyclerView;
    
    ArrayList<History> histories;

    HistoryActivityPresenter presenter;

    AdapterHistoryRecyclerView adapter;

    /**
     * Becomes true once a page returns fewer than 20 items; onLoadMore checks it before requesting
     * more.
     */
    boolean end;

    /**
     * Read from the "userKey" extra, defaulting to -1 when absent; HistorySuperUserActivity omits
     * the extra for its first row.
     */
    int userKey;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initBackbutton();
        initTitle(getResources().getString(R.string.distributionhistory));

        userKey = getIntent().getIntExtra("userKey", -1);
        presenter = new HistoryActivityPresenter(this);

        setRecyclerView();

        // The first page passes an empty time string; later pages pass the last item's time from
        // onLoadMore.
        presenter.request_GetHistoryList("",userKey);

    }

    private void setRecyclerView() {

        histories = new ArrayList<>();
        LinearLayoutManager lm = new LinearLayoutManager(this);

        recyclerView = (RecyclerView) findViewById(R.id.activity_histroy_rv_recyclerview);
        recyclerView.setLayoutManager(lm);

        adapter = new AdapterHistoryRecyclerView(this, recyclerView, histories);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);


    }

    @Override
    public void onLoadMore() {

        if(!end) {

            // Relies on histories holding at least one item, since with an empty list get(-1)
            // would throw.
            final String time = histories.get(histories.size() - 1).getTime();
            // The null entry is a placeholder row; both callbacks remove it as the last element.
            histories.add(null);
            adapter.notifyItemInserted(histories.size() - 1);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    presenter.request_GetHistoryList(time,userKey);

                }
            }, 1000);
        }

    }


    public void successGetHistoryList(RepoHistory repoHistory) {

        adapter.setUserName(repoHistory.getEnterpriseUserName());
        // On the first page the list is still empty, so nothing is removed; on later pages the
        // last element is the null placeholder added by onLoadMore.
        if(histories.size() > 0) {
            histories.remove(histories.size() - 1);
            adapter.notifyItemRemoved(histories.size());
        }

        if(repoHistory.getData() != null) {
            histories.addAll(repoHistory.getData());
            // With a page size of 20, a page of 20 rows keeps end false so another load may
            // follow, while 7 rows sets end true; a null data list leaves end unchanged.
            if(repoHistory.getData().size() < 20){
                end = true;
                adapter.setEnd(end);
            }else{
                end =false;
                adapter.setEnd(end);
            }
        }

        adapter.notifyDataSetChanged();
        adapter.setLoaded();

    }


    /**
     * Removes the trailing placeholder like the success path but adds nothing and leaves end as it
     * was, so the end flag does not block a later onLoadMore.
     */
    public void faildGetList() {
        if(histories.size() > 0) {
            histories.remove(histories.size() - 1);
            adapter.notifyItemRemoved(histories.size());
        }

        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }
}
