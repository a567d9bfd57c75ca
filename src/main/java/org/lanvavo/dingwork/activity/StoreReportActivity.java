/*
 * Shows the current user's stored reports from the local report database as a list, sorted by
 * descending start_time string, with a month label that follows the top visible row. onCreate
 * registers a local broadcast receiver and starts LoadReportListTask, and onResume starts the task
 * again, so the list is reloaded on every return to the screen. The task replaces myreportlist on
 * the UI thread and calls filllistdate, which builds the adapter on the first call and afterwards
 * only hands it the new list. Broadcasts either change rows in place (read flag, deletion, status)
 * or trigger a full reload; the receiver is unregistered in onDestroy.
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
import org.lanvavo.dingwork.adapter.StoreReportRecyclerAdapter;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class StoreReportActivity extends BaseActivity implements View.OnClickListener {
    /** title */
    private ImageButton back, right;
    private TextView title;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private StoreReportRecyclerAdapter mAdapter;
    private TextView emptyview;
    private TextView monthinfo;
    private View emptyLayoutView;
    private ArrayList<Report> myreportlist;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private ArrayList<NoteName> note_names;
    private View search_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the view lookups in findView, whose results such as
        // mRecyclerView are used a few lines below, find this layout.
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);
        // Each of these four actions has its own branch in handleEvent; an action missing here
        // never reaches it.
        mFilter = new IntentFilter("org.lanvavo.dingwork.report.deal");
        mFilter.addAction("org.lanvavo.dingwork.changedreports");
        mFilter.addAction("org.lanvavo.dingwork.report.delete");
        mFilter.addAction("org.lanvavo.dingwork.report.cs.read");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Local broadcasts stay inside the app process; the matching unregister is in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // Kept so the adapter can be given the names when filllistdate first creates it.
        note_names = getApplicationContext().getnote_names();
        LinearLayoutManager layoutManager = new LinearLayoutManager(StoreReportActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // onResume starts another load right after this, and each task ends by replacing
        // myreportlist, so whichever finishes last decides the list shown.
        new LoadReportListTask().execute();
    }

    /**
     * Dispatches on the action; every branch looks the report up by id with a linear scan of
     * myreportlist, so nothing happens when the list is null, empty or lacks the id.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // UI更新 id，isread
        if ("org.lanvavo.dingwork.report.deal".equals(action)) {
            int report_id = intent.getIntExtra("report_id", 0);
            int is_read = intent.getIntExtra("is_read", 0);
            intent.getStringExtra("current_time");
            Report cur_item = null;
            if (myreportlist != null && myreportlist.size() > 0) {
                for (Report report : myreportlist) {
                    if (report.id == report_id) {
                        cur_item = report;
                        break;
                    }
                }
            }
            // Filed reports (is_filed == 1) keep their read flag, and the list is redrawn only
            // when the flag really changes, so a repeated broadcast with the same value costs
            // nothing.
            if (cur_item != null && cur_item.is_filed != 1) {
                if (cur_item.is_read != is_read) {
                    cur_item.is_read = is_read;
                    filllistdate();
                }
            }
        } else if ("org.lanvavo.dingwork.report.delete".equals(action)) {
            // 更改item数据
            int report_id = intent.getIntExtra("report_id", 0);
            // posi counts the entries passed before the match, e.g. ids [5, 9, 3] with report_id 9
            // stop with posi 1; removal happens after the loop, not inside the for-each, which
            // would fail on the next iteration.
            if (myreportlist != null && myreportlist.size() > 0) {
                boolean echo = false;
                int posi = 0;
                for (Report report : myreportlist) {
                    if (report.id == report_id) {
                        echo = true;
                        break;
                    } else {
                        posi++;
                    }
                }
                if (echo) {
                    myreportlist.remove(posi);
                    filllistdate();
                }
            }
        } else if ("org.lanvavo.dingwork.report.cs.read".equals(action)) {
            int report_id = intent.getIntExtra("report_id", 0);
            if (myreportlist != null && myreportlist.size() > 0) {
                boolean echo = false;
                int posi = 0;
                for (Report report : myreportlist) {
                    if (report.id == report_id) {
                        echo = true;
                        break;
                    } else {
                        posi++;
                    }
                }
                if (echo) {
                    // Only the model is changed; no filllistdate call follows, so the row shows
                    // the new status when the list is next redrawn.
                    myreportlist.get(posi).setWorkreport_status("1");
                }
            }
        } else if ("org.lanvavo.dingwork.changedreports".equals(action)) {
            // Another screen changed the stored reports, so the whole list is read again from the
            // database.
            new LoadReportListTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, picking up database changes made while it was
        // hidden.
        new LoadReportListTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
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
        title.setText(R.string.string_report);
        String empty_tips = String.format(getResources().getString(R.string.empty_rich_content),
                getResources().getString(R.string.report_history));
        emptyview.setText(empty_tips);

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        // Pull-to-refresh is off; fresh data comes only from onResume and the reload broadcast.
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
            // The extra key and the value 7 are sent exactly as written here.
            intent.putExtra("seatch_type", 7);
            startActivity(intent);
        }
    }

    /**
     * The first call builds the adapter, the empty view, the foot view, the scroll listener and
     * the month label. Later calls hand over the new list and notify, and show the month label
     * again if it was hidden. An empty or null list hides the progress bar and the month label.
     */
    private void filllistdate() {
        // The empty case does not return early, so the adapter still receives the empty list and
        // the empty view can appear.
        if (myreportlist == null || myreportlist.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);
        }

        // 控制搜索框显示与否
        SearchLayoutController.getInstance().setSearchLayoutVisibility2(getWindow(),
                myreportlist != null && !myreportlist.isEmpty());

        if (mAdapter == null) {
            mAdapter = new StoreReportRecyclerAdapter(mContext, myreportlist, getCurrentUser().getId());
            mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);
            // 如果没数据  显示空显示框
            mRecyclerView.setEmptyView(emptyLayoutView);
            // 列表底部留空
            View foot_mView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
            mRecyclerView.setFootView(foot_mView);

            // Keeps monthinfo on the month of the first visible report while the list scrolls.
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
                        // Any position above 0 is shifted down by one to index myreportlist, e.g.
                        // first visible position 3 reads list index 2; the size check skips
                        // positions past the data, such as the foot view.
                        if (firstVisibleItem > 0) {
                            firstVisibleItem = firstVisibleItem - 1;
                        }
                        if (firstVisibleItem < myreportlist.size()) {
                            String date_create = myreportlist.get(firstVisibleItem).getcreate_time();
                            // Characters 0-3 are read as the year and 5-6 as the month, with a
                            // leading zero dropped: month "04" gives year + "年4月", month "11"
                            // gives year + "年11月".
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

            // Sets the label once from the newest report; from then on the scroll listener keeps
            // it current.
            if (myreportlist != null && myreportlist.size() > 0) {
                String date_create = myreportlist.get(0).getcreate_time();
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
            mAdapter.setListData(myreportlist);
            mAdapter.notifyDataSetChanged();
            // The label is only set here when it was hidden, e.g. by an earlier empty list; while
            // visible the scroll listener owns its text.
            if (myreportlist != null && myreportlist.size() > 0 && monthinfo.getVisibility() != View.VISIBLE) {
                String date_create = myreportlist.get(0).getcreate_time();
                char mChar = date_create.charAt(5);
                // Same formatting as above, written inline: a '0' at index 5 becomes an empty
                // string.
                monthinfo.setText(date_create.substring(0, 4) + "年" + (mChar == '0' ? "" : String.valueOf(mChar))
                        + date_create.charAt(6) + "月");
                monthinfo.setVisibility(View.VISIBLE);
            }
        }
        // Reached on every path, so the progress bar is always gone after the first fill.
        progressbar.setVisibility(View.GONE);
    }

    /**
     * The database is read and sorted on a worker thread. myreportlist is replaced and the views
     * are touched only in onPostExecute on the UI thread.
     */
    private class LoadReportListTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Report> loaded_list;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reads the user id and opens the per-user database client off the UI thread.
            String user_id = getCurrentUser().getId();
            ReportDBClient client = ReportDBClient.get(mappContext, user_id);
            loaded_list = client.select_nodel(user_id);
            // Lists of zero or one report need no sorting.
            if (loaded_list != null && loaded_list.size() > 1) {
                Collections.sort(loaded_list, comparator);
            }
            return null;
        }

        /**
         * A new comparator is created with each task; it compares raw start_time strings, so the
         * order is chronological only while every value uses the same fixed-width format.
         */
        private Comparator<Report> comparator = new Comparator<Report>() {

            @Override
            public int compare(Report report1, Report report2) {
                String time1 = report1.getstart_time();
                String time2 = report2.getstart_time();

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

            // A null result from the database is passed on, and filllistdate treats it like an
            // empty list.
            myreportlist = loaded_list;
            filllistdate();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        int id = httpRequest.getId();
        // Request id 147 alone gets the blocking progress dialog; other ids pass through silently.
        if(id == 147){
            showProgressDialog("请稍后");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        int id = httpRequest.getId();
        if(id == 147){
            // Closes the dialog opened in callBeforeDataBack for the same request id.
            cancelProgressDialog();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
        // Success results are not used here; only the id is read.
        httpRequest.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
        int id = httpRequest.getId();
        if(id == 147){
            // Shows the server's message for a failed request 147.
            ToastUtil.showToast(mappContext, baseResult.getMsg());
        }
    }
}
