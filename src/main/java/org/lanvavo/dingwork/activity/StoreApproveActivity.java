/*
 * Shows the approvals stored locally for the current user as a scrolling list with a month label
 * above it. onCreate registers a local broadcast receiver and starts a LoadApproveListTask, which
 * merges three database queries, sorts them and hands the result to filllistdate on the UI thread.
 * filllistdate builds the adapter on its first call and only swaps the adapter's data after that.
 * myapprovelist is the shared state: each finished load replaces it whole, while a delete
 * broadcast removes one row in place. The scroll listener reads the same list to keep the month
 * label in step with the topmost visible row.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.StoreApproveRecyclerAdapter;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Lists the current user's approvals from the local ApproveDBClient, newest first. The list is
 * reloaded when the screen is created, on every onResume, and on the approval broadcasts.
 */
public class StoreApproveActivity extends BaseActivity implements View.OnClickListener {
    /** title */
    private ImageButton back, right;
    private TextView title;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private StoreApproveRecyclerAdapter mAdapter;
    private TextView emptyview;
    private TextView monthinfo;
    private View emptyLayoutView;
    /**
     * Rows on screen, newest first; replaced by each finished load and read by the adapter and the
     * scroll listener.
     */
    private ArrayList<Approve> myapprovelist;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    /**
     * Taken from the application once in onCreate and given to the adapter when it is first built;
     * later loads do not refresh it.
     */
    private ArrayList<NoteName> note_names;
    private View search_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);
        // Of these four actions, only approve.delete is handled in place; the other three trigger
        // a full reload in handleEvent.
        mFilter = new IntentFilter("org.lanvavo.dingwork.approve.deal");
        mFilter.addAction("org.lanvavo.dingwork.changedapproves");
        mFilter.addAction("org.lanvavo.dingwork.approve.delete");
        mFilter.addAction("org.lanvavo.dingwork.approve.cs.read");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // The receiver is registered here and removed in onDestroy, so these broadcasts reach this
        // screen only while it exists.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        note_names = getApplicationContext().getnote_names();
        // A vertical LinearLayoutManager is what the scroll listener's instanceof check expects,
        // so the month label can follow scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(StoreApproveActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // This load overlaps the one onResume starts right after onCreate; each task builds a
        // fresh list, so whichever finishes last sets the rows.
        new LoadApproveListTask().execute();
    }

    /**
     * A deleted approval leaves the list at once; any other change re-reads the list from the
     * database.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.approve.delete".equals(action)) {
            // A missing extra reads as 0; only the first row with a matching id is removed, and
            // nothing happens if no list has loaded yet.
            int approve_id = intent.getIntExtra("approve_id", 0);
            if (myapprovelist != null) {
                for (int i = 0; i < myapprovelist.size(); i++) {
                    if (myapprovelist.get(i).getId() == approve_id) {
                        myapprovelist.remove(i);
                        // filllistdate only swaps the adapter data here, because a non-null list
                        // means an earlier load has already built the adapter.
                        filllistdate();
                        break;
                    }
                }
            }
        } else {
            new LoadApproveListTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadApproveListTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both fields are set in onCreate; the check keeps onDestroy from failing if creation
        // stopped before registering.
        if(broadcastManager != null && mReceiver != null){
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true marks the back key as handled once the screen is closing.
        finish();
        return true;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.title_text);
        monthinfo = (TextView) findViewById(R.id.data_work_info);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        search_lay = findViewById(R.id.search_lay2);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.string_approve);
        String empty_tips = String.format(getResources().getString(R.string.empty_rich_content),
                getResources().getString(R.string.approve_history));
        emptyview.setText(empty_tips);

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        // With pull-to-refresh off, the list changes only through LoadApproveListTask and the
        // delete broadcast.
        mRecyclerView.setPullRefreshEnabled(false);
        search_lay.setOnClickListener(this);
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_title_left) {
            onKeyBack();
        }
        // 搜索
        else if (id == R.id.search_lay2) {
            Intent intent = new Intent(mappContext, SearchWorkActivity.class);
            intent.putExtra("seatch_type", 6);
            startActivity(intent);
        }
    }

    private void filllistdate() {
        // For an empty list the month label is hidden, and the empty layout attached to the
        // RecyclerView shows in place of rows.
        if (myapprovelist == null || myapprovelist.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);
        } else {
            monthinfo.setVisibility(View.VISIBLE);
        }

        // 控制搜索框显示与否
        SearchLayoutController.getInstance().setSearchLayoutVisibility2(getWindow(),
                myapprovelist != null && !myapprovelist.isEmpty());

        // The adapter, empty view, foot view and scroll listener are set up only once; later calls
        // go to the else branch.
        if (mAdapter == null) {
            mAdapter = new StoreApproveRecyclerAdapter(mContext, myapprovelist, getCurrentUser().getId());
            mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);
            // 如果没数据  显示空显示框
            mRecyclerView.setEmptyView(emptyLayoutView);
            // 列表底部留空
            View foot_mView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
            mRecyclerView.setFootView(foot_mView);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager linearLayoutManager = recyclerView.getLayoutManager();
                    if (linearLayoutManager instanceof LinearLayoutManager) {
                        int firstVisibleItem = ((LinearLayoutManager) linearLayoutManager).findFirstVisibleItemPosition();
                        if (firstVisibleItem > 0) {
                            firstVisibleItem = firstVisibleItem - 1;
                        }
                        // The position is shifted down by one (0 stays 0) to index the list.
                        // The bounds check skips rows past the data, such as the foot view.
                        if (firstVisibleItem < myapprovelist.size()) {
                            String date_create = myapprovelist.get(firstVisibleItem).getcreate_time();
                            // Characters 5 and 6 hold the month digits and the first four the
                            // year, so create_time needs at least seven characters; a leading '0'
                            // is dropped, so month digits 03 give 3月 and 11 give 11月.
                            char mChar = date_create.charAt(5);
                            String date;
                            if (mChar == '0') {
                                date = date_create.substring(0, 4) + "年" + date_create.charAt(6) + "月";
                            } else {
                                date = date_create.substring(0, 4) + "年" + mChar + date_create.charAt(6)
                                        + "月";
                            }
                            monthinfo.setText(date);
                        }
                    }
                }
            });

            // The initial month label comes from the first, newest row.
            if (myapprovelist != null && myapprovelist.size() > 0) {
                // Uses the same month formatting as onScrolled, applied to row 0 so the label is
                // right before any scrolling.
                String date_create = myapprovelist.get(0).getcreate_time();
                char mChar = date_create.charAt(5);
                String date;
                if (mChar == '0') {
                    date = date_create.substring(0, 4) + "年" + date_create.charAt(6) + "月";
                } else {
                    date = date_create.substring(0, 4) + "年" + mChar + date_create.charAt(6) + "月";
                }
                monthinfo.setText(date);
            } else {
                monthinfo.setVisibility(View.GONE);
            }
        } else {
            // Each load yields a new list object, so the adapter is pointed at it before it is
            // notified.
            mAdapter.setListData(myapprovelist);
            mAdapter.notifyDataSetChanged();
        }
        // Hidden on every path, so the spinner disappears after the first load whether or not it
        // found rows.
        progressbar.setVisibility(View.GONE);
    }

    /**
     * The database is read on a worker thread. myapprovelist is replaced and the views are
     * touched only in onPostExecute on the UI thread.
     */
    private class LoadApproveListTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Approve> loaded;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            String user_id = getCurrentUser().getId();
            // Approvals of all three versions of the approval service (2, 1 and the old 0).
            ApproveDBClient client = ApproveDBClient.get(mappContext, user_id);
            ArrayList<Approve> list = new ArrayList<Approve>();
            // Querying in descending proflag order means rows with equal create_time keep a 2, 1,
            // 0 order, since Collections.sort is stable.
            for (int proflag = 2; proflag >= 0; proflag--) {
                ArrayList<Approve> part = client.select_nodel(user_id, proflag);
                if (part != null) {
                    list.addAll(part);
                }
            }
            // A list with one row or none is already in order and is not sorted.
            if (list != null && list.size() > 1) {
                Collections.sort(list, comparator);
            }
            // Kept in a task field instead of myapprovelist, so the worker thread never writes the
            // list that the adapter and scroll listener read.
            loaded = list;
            return null;
        }

        /**
         * Descending order by plain string comparison of create_time.
         */
        private Comparator<Approve> comparator = new Comparator<Approve>() {

            @Override
            public int compare(Approve approve1, Approve approve2) {
                String time1 = approve1.getcreate_time();
                String time2 = approve2.getcreate_time();

                // 降序排列
                if (time2.compareTo(time1) > 0) {
                    return 1;
                } else if (time2.compareTo(time1) == 0) {
                    return 0;
                }
                return -1;
            }

        };

        @Override
        protected void onPostExecute(Void result) {

            myapprovelist = loaded;
            filllistdate();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        int id = httpRequest.getId();
        // Request 147 gets a progress dialog from just before it is sent until its answer arrives,
        // and a toast with the server's message if it fails.
        if(id == 147){
            showProgressDialog("请稍后");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        int id = httpRequest.getId();
        if(id == 147){
            cancelProgressDialog();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
        httpRequest.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
        int id = httpRequest.getId();
        if(id == 147){
            ToastUtil.showToast(mappContext, baseResult.getMsg());
        }
    }
}
