/*
 * Shows the current user's stored OKR records as a newest-first list with a month banner that
 * follows scrolling. LoadOKRListTask, started once from onCreate, reads and sorts the records, and
 * its onPostExecute draws them through filllistdate. onResume does not reload, so later changes
 * arrive only through the okr.deal local broadcast, which updates the matching record's status in
 * place and redraws. filllistdate builds the adapter, footer, empty view and scroll listener on
 * its first call and afterwards only pushes the list into the adapter. The receiver lives from
 * onCreate to onDestroy.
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
import org.lanvavo.dingwork.adapter.GroupOKRRecyclerAdapter;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * OKR记录
 */
public class StoreOKRActivity extends BaseActivity implements View.OnClickListener {
    private TextView emptyview;
    private XRecyclerView mRecyclerView;
    private GroupOKRRecyclerAdapter mAdapter;
    private ProgressBar progressbar;
    private View search_lay;
    private TextView monthinfo;//日期
    /**
     * Stays null until the load task finishes; it is assigned in doInBackground and read by
     * filllistdate from onPostExecute.
     */
    private ArrayList<OKRInfo> myokrlist;

    private View emptyLayoutView;
    private ImageButton back, right;
    private TextView title;
    // 列表广播接收器
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and mRecyclerView is used without a findView
        // call in this method, so the base onCreate is relied on to bind the views.
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);
        // Only one action is registered, and handleEvent checks for the same string.
        mFilter = new IntentFilter("org.lanvavo.dingwork.okr.deal");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The only load of the list, so it reflects later changes only through the okr.deal
        // broadcast.
        new LoadOKRListTask().execute();
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.okr.deal".equals(action)) {// OKR状态发生改变

            String OKR_id = intent.getStringExtra("okr_id");
            String OKR_Status = intent.getStringExtra("okr_status");
            String current_time = intent.getStringExtra("current_time");
            // okr_id is parsed before the status is checked, so every okr.deal broadcast must
            // carry a numeric okr_id string or parseInt throws.
            int rq_okr_id = Integer.parseInt(OKR_id);
            boolean flag = false;
            // Without a status the list is left untouched and no redraw happens.
            if (!isNull(OKR_Status)) {
                int rq_okr_status = Integer.parseInt(OKR_Status);
                if (myokrlist != null && myokrlist.size() > 0) {
                    for (OKRInfo okr : myokrlist) {
                        // Only the first record with the matching id gets the new status, and flag
                        // makes filllistdate run only when such a record exists.
                        if (okr.id == rq_okr_id) {
                            okr.setOkr_status(rq_okr_status);
                            flag = true;
                            break;
                        }
                    }
                }
            }
            if (flag) {
                filllistdate();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the null checks keep teardown from failing if
        // those fields were never set.
        if (broadcastManager != null && mReceiver != null)
            broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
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
        search_lay = this.findViewById(R.id.search_lay2);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.string_okr);
        String refresh_txt = getResources().getString(R.string.empty_rich_content);
        emptyview.setText(String.format(refresh_txt, getResources().getString(R.string.string_okr)));
        back.setOnClickListener(this);
        search_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                this.onKeyBack();
                break;
            case R.id.search_lay2:
                Intent it = new Intent(mappContext, SearchWorkActivity.class);
                // The extra key is spelled "seatch_type" and the receiving screen must read that
                // exact key; this screen sends 11.
                it.putExtra("seatch_type", 11);
                startActivity(it);
                break;
        }
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Redraws from myokrlist. It hides the month banner for an empty list and shows the search bar
     * only for a non-empty one. On the first call it wires the adapter, empty view, footer and
     * scroll listener; later calls only hand the list to the adapter and notify it.
     */
    private void filllistdate() {
        if (myokrlist == null || myokrlist.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);

        }
        // True means the list is null or empty, so the search bar is visible only when there is at
        // least one record.
        boolean isLayoutVisibility = myokrlist == null || myokrlist.isEmpty();
        //根据列表是否为空显示或者隐藏搜索栏
        SearchLayoutController.getInstance().setSearchLayoutVisibility2(getWindow(), !isLayoutVisibility);
        if (mAdapter == null) {
            // The adapter is created once, so the user id it receives is fixed at that point.
            mAdapter = new GroupOKRRecyclerAdapter(mContext, myokrlist, getCurrentUser().getId());
            mRecyclerView.setAdapter(mAdapter);
            //空布局
            mRecyclerView.setEmptyView(emptyLayoutView);
            //添加底部布局
            View rootFooter = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
            mRecyclerView.setFootView(rootFooter);
            //RecyclerView滚动监听(动态改变顶部日期信息)
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The listener checks for a null or empty list itself, because scroll events
                    // can arrive whatever state the list is in.
                    if (myokrlist == null || myokrlist.size() == 0)
                        return;
                    RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
                    if (mLayoutManager instanceof LinearLayoutManager) {
                        int firstCompletelyVisiblePos = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                        // Positions above zero are shifted down by one to get the data index: a
                        // first visible position of 4 becomes record 3, and both 0 and 1 map to
                        // record 0.
                        if (firstCompletelyVisiblePos > 0) {//换算为数据列表中的位置
                            firstCompletelyVisiblePos--;
                        }
                        // Skips positions past the data, such as the footer row.
                        if (firstCompletelyVisiblePos < myokrlist.size()) {
                            String CreateTime = myokrlist.get(firstCompletelyVisiblePos).getCreate_time();
                            // Characters 0-3 of create_time are the year and 5-6 the month, with a
                            // leading '0' dropped: month characters "07" give year + "年7月", while
                            // "12" gives year + "年12月".
                            char c = CreateTime.charAt(5);
                            String scTime = "";
                            //每个月的月份信息
                            if (c == '0') {
                                scTime = CreateTime.substring(0, 4) + "年" + CreateTime.charAt(6) + "月";
                            } else {
                                scTime = CreateTime.substring(0, 4) + "年" + c + CreateTime.charAt(6) + "月";
                            }
                            monthinfo.setText(scTime);
                        }
                    }
                }
            });
            // The banner starts from the newest record, so it is right before any scrolling.
            if (myokrlist != null && myokrlist.size() > 0) {
                //每个月的月份信息：顶部
                String CreateTime = myokrlist.get(0).getCreate_time();
                char c = CreateTime.charAt(5);
                String scTime = "";
                if (c == '0') {
                    scTime = CreateTime.substring(0, 4) + "年" + CreateTime.charAt(6) + "月";
                } else {
                    scTime = CreateTime.substring(0, 4) + "年" + c + CreateTime.charAt(6) + "月";
                }
                monthinfo.setText(scTime);
            } else {
                monthinfo.setVisibility(View.GONE);
            }
        } else {
            mAdapter.setListData(myokrlist);
            mAdapter.notifyDataSetChanged();
        }
        // The progress bar is hidden on every path.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            // Request id 147 shows a blocking dialog before its response, callAfterDataBack
            // cancels it, and on failure the server message is shown as a toast.
            case 147:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 147:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {

        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 147:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
        }
    }

    /**
     * 从本地数据库读取OKR列表并按创建时间倒序排列
     */
    private class LoadOKRListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String userId = getCurrentUser().getId();
            OKRDBClient db = OKRDBClient.get(mappContext, userId);
            ArrayList<OKRInfo> loaded = db.select(userId);
            // Lists of zero or one record need no sorting; a null result passes through, and
            // filllistdate treats it as empty.
            if (loaded != null && loaded.size() > 1) {
                Collections.sort(loaded, comparator);
            }
            // The field is set here, and onPostExecute runs only after doInBackground returns, so
            // its redraw sees the new list.
            myokrlist = loaded;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            filllistdate();
        }

        /**
         * Orders newest first by plain string comparison of create_time: when rhs sorts after lhs,
         * lhs is placed later. This follows time order only when all strings share one fixed-width
         * format.
         */
        private Comparator<OKRInfo> comparator = new Comparator<OKRInfo>() {
            @Override
            public int compare(OKRInfo lhs, OKRInfo rhs) {
                String lhscreate_time = lhs.getCreate_time();
                String rhscreate_time = rhs.getCreate_time();
                if (rhscreate_time.compareTo(lhscreate_time) > 0) {
                    return 1;
                } else if (rhscreate_time.compareTo(lhscreate_time) == 0) {
                    return 0;
                }
                return -1;
            }
        };
    }
}
