/*
 * Shows the current user's stored announcements as a newest-first list with a month banner that
 * follows scrolling. Each onResume runs LoadApproveListTask, which reads and sorts the rows off
 * the main thread and then hands them to filllistdate. Local broadcasts for read, changed and
 * deleted announcements either reload the whole list or patch mygglist in place and redraw it.
 * filllistdate builds the adapter, footer, empty view and scroll listener on its first call and
 * afterwards only pushes the current list into the adapter. The receiver is registered in onCreate
 * and removed in onDestroy.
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
import org.lanvavo.dingwork.adapter.StoreGonggaoRecyclerAdapter;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 公告历史记录
 */
public class StoreGongGaoActivity extends BaseActivity implements View.OnClickListener {
    private TextView emptyview;
    private XRecyclerView mRecyclerView;
    private StoreGonggaoRecyclerAdapter mAdapter;
    private ProgressBar progressbar;
    private View search_lay;
    private TextView monthinfo;//日期
    /**
     * Backing list for the adapter, sorted newest first; it stays null until the first load task
     * finishes.
     */
    private ArrayList<GongGao> mygglist;

    private View emptyLayoutView;
    private ImageButton back, right;
    private TextView title;
    /**
     * Fetched once in onCreate and given to the adapter only when the adapter is first created;
     * later calls to filllistdate do not pass it again.
     */
    private ArrayList<NoteName> note_names;
    // 列表广播接收器
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and mRecyclerView is used right after it with
        // no findView call in this method, so the base onCreate is relied on to bind the views.
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);
        // One receiver serves three actions and handleEvent tells them apart by action string, so
        // a new action must be added both here and there.
        mFilter = new IntentFilter("org.lanvavo.dingwork.gg.read");
        mFilter.addAction("org.lanvavo.dingwork.changedggs");
        mFilter.addAction("org.lanvavo.dingwork.gonggao.delete");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        // Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
        // screen is paused.
        broadcastManager.registerReceiver(mReceiver, mFilter);
        note_names = getApplicationContext().getnote_names();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // A change of unknown extent triggers a full reload from the database rather than a patch.
        if ("org.lanvavo.dingwork.changedggs".equals(action)) {// 重新读取本地数据

            new LoadApproveListTask().execute();

        } else if ("org.lanvavo.dingwork.gg.read".equals(action)) {// 公告已读

            // ggid defaults to 0 when the extra is missing; only the first entry with a matching
            // id is updated, and the list is redrawn only if such an entry was found.
            int ggid = intent.getIntExtra("ggid", 0);
            String current_time = intent.getStringExtra("current_time");
            boolean flag = false;
            if (mygglist != null && mygglist.size() > 0) {
                for (GongGao gg : mygglist) {
                    if (gg.id == ggid) {
                        gg.setis_read("1");
                        // deal_time is overwritten only when the broadcast carried a time that
                        // isNull does not reject; otherwise the old value stays.
                        if (!isNull(current_time)) {
                            gg.deal_time = current_time;
                        }
                        flag = true;
                        break;
                    }
                }
            }
            if (flag)
                filllistdate();

        } else if ("org.lanvavo.dingwork.gonggao.delete".equals(action)) {// 公告删除

            int ggid = intent.getIntExtra("ggid", 0);
            boolean flag = false;
            // position counts the entries passed before the match, so after the break it is the
            // index of the first entry whose id equals ggid; a match at the third entry leaves it
            // at 2.
            int position = 0;
            if (mygglist != null && mygglist.size() > 0) {
                for (GongGao gg : mygglist) {
                    if (gg.id == ggid) {
                        flag = true;
                        break;
                    }
                    position++;
                }
            } else {
                // With no loaded list there is nothing to remove, so the broadcast is dropped.
                return;
            }
            if (flag) {
                // remove(int) removes by index, and the redraw goes through the existing adapter.
                mygglist.remove(position);
                filllistdate();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show up when the user returns,
        // even without a broadcast.
        new LoadApproveListTask().execute();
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
        title.setText(R.string.gonggao);
        String refresh_txt = getResources().getString(R.string.empty_rich_content);
        emptyview.setText(String.format(refresh_txt, getResources().getString(R.string.gg_history)));
        back.setOnClickListener(this);
        search_lay.setOnClickListener(this);
        // Pull-to-refresh is off, so reloading happens only through onResume and the changedggs
        // broadcast.
        mRecyclerView.setPullRefreshEnabled(false);//下拉刷新失效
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
                // exact key; this screen sends 9, while the OKR screen sends 11.
                it.putExtra("seatch_type", 9);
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
     * Redraws from mygglist. It hides the month banner for an empty list and shows the search bar
     * only for a non-empty one. On the first call it wires the adapter, empty view, footer and
     * scroll listener; later calls only hand the current list to the adapter and notify it.
     */
    private void filllistdate() {
        if (mygglist == null || mygglist.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);

        } else {
            monthinfo.setVisibility(View.VISIBLE);
        }
        // True means the list is null or empty, so the search bar gets the negation and is visible
        // only when there is at least one entry.
        boolean isLayoutVisibility = mygglist == null || mygglist.isEmpty();
        //根据列表是否为空显示或者隐藏搜索栏
        SearchLayoutController.getInstance().setSearchLayoutVisibility2(getWindow(), !isLayoutVisibility);
        if (mAdapter == null) {
            // The adapter is created once, so its user id and note names are fixed at that point.
            mAdapter = new StoreGonggaoRecyclerAdapter(mContext, mygglist, getCurrentUser().getId());
            mAdapter.setnote_names(note_names);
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
                    RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
                    if (mLayoutManager instanceof LinearLayoutManager) {
                        int firstCompletelyVisiblePos = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                        // Positions above zero are shifted down by one to get the data index,
                        // while 0 is left as is. A first visible position of 3 becomes entry 2,
                        // and both 0 and 1 map to entry 0.
                        if (firstCompletelyVisiblePos > 0) {//换算为数据列表中的位置
                            firstCompletelyVisiblePos--;
                        }
                        // Skips positions past the data, such as the footer row at the end.
                        if (firstCompletelyVisiblePos < mygglist.size()) {
                            String CreateTime = mygglist.get(firstCompletelyVisiblePos).getcreate_time();
                            // create_time is read at fixed offsets: characters 0-3 are the year
                            // and 5-6 the month. A leading '0' in the month is dropped, so month
                            // characters "04" give year + "年4月", while "11" gives year + "年11月".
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
            if (mygglist != null && mygglist.size() > 0) {
                //每个月的月份信息：顶部
                String CreateTime = mygglist.get(0).getcreate_time();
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
            mAdapter.setListData(mygglist);
            mAdapter.notifyDataSetChanged();
        }
        // The progress bar is hidden on every path, on the first build and on later refreshes
        // alike.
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
     * 从本地数据库读取公告列表并按创建时间倒序排列
     */
    private class LoadApproveListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread and read back in onPostExecute.
         */
        private ArrayList<GongGao> loaded;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String userId = getCurrentUser().getId();
            GongGaoDBClient db = GongGaoDBClient.get(mappContext, userId);
            // The list is loaded and sorted on the worker thread and assigned to the field on the
            // main thread, while the adapter keeps the reference it was built with. That is why
            // filllistdate passes the current list through setListData.
            ArrayList<GongGao> list = db.select(userId);
            // Lists of zero or one entry are already in order, so sorting is skipped; a null
            // result passes through, and filllistdate treats it as empty.
            if (list != null && list.size() > 1) {
                Collections.sort(list, comparator);
            }
            loaded = list;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Replacing the field here discards any in-place edits that broadcasts made to the
            // previous list.
            mygglist = loaded;
            filllistdate();
        }

        /**
         * Orders newest first by plain string comparison of create_time: if rhs sorts after lhs,
         * lhs is placed later. This follows time order only when all strings share one fixed-width
         * format; month digits "09" and "10" compare correctly because both have two characters.
         */
        private Comparator<GongGao> comparator = new Comparator<GongGao>() {
            @Override
            public int compare(GongGao lhs, GongGao rhs) {
                String lhscreate_time = lhs.getcreate_time();
                String rhscreate_time = rhs.getcreate_time();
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
