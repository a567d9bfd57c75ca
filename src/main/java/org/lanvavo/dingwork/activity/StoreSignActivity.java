/*
 * Pages through the team attendance history from a web service, appending each page to
 * allAttendacesList and showing it as a list with a month label for the top visible row. getExras
 * supplies the entry and workgroup_id extras; onCreate asks for page 0 with description "refresh",
 * while the load-more footer and isNeedGetMore ask for the next page with "loadmore". Each
 * response reaches parseHistoryData through callBackForServerData; it clears the list only for
 * "refresh", sets isDataAdd and calls filllistdate. filllistdate creates the adapter once and then
 * posts isNeedGetMore, which keeps fetching while the end of the list is on screen and the
 * previous page brought entries, so short pages fill the screen.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.StoreSignRecyclerAdapter;
import org.lanvavo.dingwork.attendance.SearchAttendanceActivity;
import org.lanvavo.dingwork.entity.AttendanceInfo;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DateUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtil;

public class StoreSignActivity extends BaseActivity implements View.OnClickListener {
    /** title */
    private ImageButton back, right;
    private TextView title;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    protected AppBarLayout barLayout;
    private StoreSignRecyclerAdapter mAdapter;
    private TextView emptyview;
    private TextView monthinfo;
    private View emptyLayoutView;
    private ArrayList<AttendanceInfo> allAttendacesList = new ArrayList<>();
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private View search_lay;
    private String entrance;
    /**
     * Zero-based page index sent as "pages"; it is incremented before every "loadmore" request.
     */
    private int page = 0;
    private String workgroup_id;
    
    /**
     * Holds only the entries of the latest page and is cleared before each one is parsed.
     */
    private ArrayList<AttendanceInfo> tempArray = new ArrayList<AttendanceInfo>();
    /**
     * True when the last response succeeded and its data array had at least one entry. It decides
     * whether isNeedGetMore fetches another page.
     */
    private boolean isDataAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);
        // Only this action is registered, and handleEvent just reads the action, so these
        // broadcasts leave the list unchanged.
        mFilter = new IntentFilter("org.lanvavo.dingwork.report.deal");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(StoreSignActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // getClientList reads entrance, which is set only in getExras, so that has run by this
        // point.
        getClientList(page,"refresh");
    }

    private void handleEvent(Intent intent) {
        intent.getAction();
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
        if(broadcastManager != null && mReceiver != null){
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void getExras() {
        // An entry of "2" makes every request carry team_id and is also passed on to the search
        // screen.
        entrance = mIntent.getStringExtra("entry");
        workgroup_id = mIntent.getStringExtra("workgroup_id");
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
        barLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.attendance_history);
        String empty_tips = String.format(getResources().getString(R.string.empty_rich_content),
                getResources().getString(R.string.attendance_history));
        emptyview.setText(empty_tips);

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        mRecyclerView.setPullRefreshEnabled(false);
        // 实现上拉加载
        mRecyclerView.setLoadingMoreEnabled(true);
        search_lay.setOnClickListener(this);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // 在这里加载更多数据
                page++;
                getClientList(page,"loadmore");
                Logger.logVerbose("loadmore", "load" + page);
            }

        });
        // Stays hidden until filllistdate runs for the first response.
        mRecyclerView.setVisibility(View.INVISIBLE);
        // 滑动时更新标题日期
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
                    // Position 0 stays 0 and later positions shift down by one, e.g. position 4
                    // reads list index 3; the checks skip positions past the data.
                    if (firstVisibleItem > 0) {
                        firstVisibleItem = firstVisibleItem - 1;
                    }
                    if (firstVisibleItem < allAttendacesList.size() && !allAttendacesList.isEmpty()) {
                        AttendanceInfo info = allAttendacesList.get(firstVisibleItem);
                        showTheFirstDate(info);
                    }
                }
            }
        });

        // 默认显示第一条数据
        if(allAttendacesList != null && allAttendacesList.size()>0){
            showTheFirstDate(allAttendacesList.get(0));
        } else {
            monthinfo.setVisibility(View.GONE);
        }

        // Hidden until filllistdate shows it for a first fill that has data.
        barLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示第一行标题日期
     * @param info
     */
    private void showTheFirstDate(AttendanceInfo info){
        String date_create = info.getDate();
        String date = "";
        // Only dates longer than six characters are split: characters 0-3 give the year and 5-6
        // the month, so month "07" becomes "7月"; shorter values fall back to the current month.
        if(date_create.length()>6){
            char mChar = date_create.charAt(5);
            if (mChar == '0') {
                date = date_create.substring(0, 4) + "年"
                        + date_create.charAt(6) + "月";
            } else {
                date = date_create.substring(0, 4) + "年" + mChar
                        + date_create.charAt(6) + "月";
            }
        } else {
            date = DateUtil.getCurrentTime("yyyy年MM月");
        }

        monthinfo.setText(date);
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
            Intent intent = new Intent(mappContext, SearchAttendanceActivity.class);
            intent.putExtra("entry", entrance);
            intent.putExtra("workgroup_id", workgroup_id);
            startActivity(intent);
        }
    }

    private void filllistdate() {
        // Undoes the INVISIBLE set in setListener.
        mRecyclerView.setVisibility(View.VISIBLE);
        if (allAttendacesList == null || allAttendacesList.size() == 0) {
            progressbar.setVisibility(View.GONE);
            hideSearchlayout();
            monthinfo.setVisibility(View.GONE);
        } else {
            monthinfo.setVisibility(View.VISIBLE);
            // The app bar is shown only on the fill that creates the adapter; later fills never
            // show it.
            if (mAdapter == null) {
                showSearchlayout();
            }

        }

        if (mAdapter == null) {
            mAdapter = new StoreSignRecyclerAdapter(mContext, allAttendacesList, getCurrentUser().getId());
            mAdapter.setEntrance(entrance);
            mRecyclerView.setAdapter(mAdapter);
            // 如果没数据  显示空显示框
            mRecyclerView.setEmptyView(emptyLayoutView);
        } else {
            mAdapter.setListData(allAttendacesList);
            mAdapter.notifyDataSetChanged();
        }
        // 加载完后调用此方法
        mRecyclerView.loadMoreComplete();
        
        // Posted so it runs after the new rows are laid out and the last visible position includes
        // them.
        mRecyclerView.post(new Runnable() {
			
			@Override
			public void run() {
				isNeedGetMore();
			}
		});
        
        progressbar.setVisibility(View.GONE);
    }
    
    /**
     * Fetches the next page when the end of the data is on screen, e.g. with 5 entries a last
     * visible position of 4 or more triggers it; position 0 alone, an empty list, never does.
     */
    private void isNeedGetMore(){
		RecyclerView.LayoutManager linearLayoutManager = mRecyclerView.getLayoutManager();
        if (linearLayoutManager instanceof LinearLayoutManager) {
            int lastVisibleItem = ((LinearLayoutManager) linearLayoutManager).findLastVisibleItemPosition();
            if (lastVisibleItem>0 && lastVisibleItem >= allAttendacesList.size() -1) {
            	// 必须是有更多的 可以加载
            	if(isDataAdd){
	            	page++;
	            	getClientList(page,"loadmore");
            	}
            }
        }
    }
    
    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        // These four callbacks only read the request id and have no effect.
        httpRequest.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        httpRequest.getId();
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
        httpRequest.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
        httpRequest.getId();
    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest, String data) {
        int id = httpRequest.getId();
        // 371 is the id given to every request built in getClientList.
        if (371 == id) {
            parseHistoryData(data, httpRequest);
        }
    }

    private void parseHistoryData(String data, HttpRequest httpRequest) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing errcode throws a JSONException, which is handled by the catch below.
            int errorCode = jsonObject.getInt("errcode");
            if (errorCode == 0) {

                // Cleared before parsing, so a response without a data array counts as no more
                // pages.
                isDataAdd = false;
                if (jsonObject.has("data")) {
                    if (jsonObject.get("data") instanceof JSONArray) {
                        // 下拉刷新重载数据
                        if (!httpRequest.getDescription().equals("loadmore")
                                && httpRequest.getDescription().equals("refresh")) {
                            allAttendacesList.clear();
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        tempArray.clear();
                        for (int iItem = 0; iItem < jsonArray.length(); iItem++) {
                            try {
                            	// Set before the entry is parsed, so a page whose entries all fail
                            	// to parse still counts as having data.
                            	isDataAdd = true;
                                AttendanceInfo info = new AttendanceInfo(
                                        jsonArray.getJSONObject(iItem));
                                allAttendacesList.add(info);
                                tempArray.add(info);
                            } catch (DataParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // An empty page turns off the load-more footer, and nothing here turns it
                        // back on.
                        if(!isDataAdd){
                        	mRecyclerView.setLoadingMoreEnabled(isDataAdd);
                        	Logger.logDebug("loadmore", "setLoadingMoreEnabled(false)");
                        }
                    }
                }

            } else {
                isDataAdd = false;
                // The data field, when present, is shown as the error text.
                ToastUtil.showToast(this, jsonObject.has("data") ? jsonObject
                        .getString("data") : "请求失败");
            }
            // Runs for both errcode branches. A JSONException skips it, leaving the list as it
            // was; only the footer's loading state is ended.
            filllistdate();
        } catch (JSONException e) {
            // Only the footer's loading state is ended here.
            e.printStackTrace();
            mRecyclerView.loadMoreComplete();
        }
    }

    // 获取考勤历史列表
    public void getClientList(int page, String descrip) {
        // Builds the history request; the common sign parameters are filled first and the user,
        // team and page are added on top.
        String url = addWebSignService("statistics/team/history");
        HashMap<String, String> paramsHashMap = setSignCommonData(new HashMap<String, String>(),
                "statistics/team/history");
        paramsHashMap.put("user_id", getCurrentUser().getId());
        // team_id is sent only for entry "2".
        if(entrance.equals("2")){
            paramsHashMap.put("team_id", workgroup_id);
        }
        paramsHashMap.put("pages", String.valueOf(page));
        // The description ("refresh" or "loadmore") goes back to parseHistoryData through
        // getDescription and decides whether the list is cleared; the list itself is parsed from
        // the raw string.
        HttpRequest httpRequest = new HttpRequest(371, url,
                paramsHashMap, descrip) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                BaseResult baseResult = new BaseResult(jsonObject);
                return baseResult;

            }
        };
        getDataFromServer(httpRequest);
    }

    /**
     * Hides the app bar when a fill finds no entries.
     */
    protected void hideSearchlayout() {
        barLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the app bar; filllistdate calls this only when it creates the adapter with data.
     */
    protected void showSearchlayout() {
        barLayout.setVisibility(View.VISIBLE);
    }

}
