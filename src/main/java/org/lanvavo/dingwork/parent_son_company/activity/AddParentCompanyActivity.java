/*
 * Lets the current company find another company to link as parent or child. It lists the user's
 * earlier add history and companies near the device, and offers search, QR scanning and company
 * creation. Loading is chained: the history request (id 705) runs first, and whether it succeeds
 * or fails it starts page 1 of the nearby request (id 706). Nearby results then page through
 * current_page. The position comes from a live location broadcast or from the stored position. The
 * nearby request is skipped while the longitude is empty or starts with "0".
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CaptureActivity;
import org.lanvavo.dingwork.activity.CreateCompany1Activity;
import org.lanvavo.dingwork.activity.SearchGroupActivity;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.parent_son_company.adapter.AddParentCompanyAdapter;
import org.lanvavo.dingwork.parent_son_company.entity.AddHistory;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 功能: 添加子/母公司   搜索/扫码/创建   申请   附近......
 */

public class AddParentCompanyActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private XRecyclerView recyclerView;
    private LinearLayout join_team_search_ll;//搜索
    private LinearLayout join_team_scan_ll;//扫码
    private LinearLayout join_team_create_ll;//创建公司
    private AppBarLayout app_bar;
    private ProgressBar progressbar;
    private Toolbar toolbar;

    /**
     * Coordinates sent to the nearby request. getlistdata makes no request while lng is empty or
     * starts with "0".
     */
    private String lng;
    private String lat;

    /**
     * 1-based page of nearby companies. It is reset to 1 for each refresh, raised by load-more,
     * and lowered again when a load-more request fails.
     */
    private int current_page = 1;
    /**
     * addHistories is replaced by each history result and then handed to the adapter. nearGroups
     * is the same list the adapter was built with, and it is cleared and appended in place.
     */
    List<AddHistory> addHistories = new ArrayList<>();
    ArrayList<NearGroup> nearGroups = new ArrayList<>();
    AddParentCompanyAdapter addParentCompanyAdapter;

    /**
     * Read from the starting intent in getExras. It is sent as node_id with both requests and
     * forwarded to every screen opened from here.
     */
    String myCompanyId;//当前公司ID
    String myCompanyName;//当前公司名称


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_parent_company);
        text_title.setText("添加子/母公司");
        initRecyclerView();
        // regetloc chooses between live location and the stored position. It also decides in
        // onDestroy whether the receiver is unregistered, matching the registration below.
        regetloc = getApplicationContext().maybegetlocation();// 是否可以重新获取地址
        if (regetloc) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 100 is answered in onRequestPermissionsResult, which starts
                // location only if permission was granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                getApplicationContext().nowgetlocation();// 获取位置
            }
            // The action string must match the one checked in handleEvent, or location updates are
            // ignored.
            mFilter = new IntentFilter("org.lanvavo.dingwork.location");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
            registerReceiver(mReceiver, mFilter);
        } else {
            // The stored position is used as is. If lng starts with "0", getlistdata will skip the
            // nearby request.
            lng = getPosition().getLng();
            lat = getPosition().getLat();
            boolean iszero = lng.startsWith("0");
        }
        // History loads first in both branches. Its success or failure callback then requests page
        // 1 of nearby companies.
        getAddHistory();
    }

    private boolean regetloc;

    @Override
    protected void onDestroy() {
        // The receiver exists only when regetloc was true in onCreate, so unregistering is guarded
        // by the same flag.
        if (regetloc) {
            unregisterReceiver(mReceiver);// 取消广播
        }
        super.onDestroy();
    }

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Acts only on the location action with a true "success" extra. It rereads the stored position
     * and reloads page 1 only while no nearby company is listed yet. A later location update
     * therefore leaves loaded results and the current page alone.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.location".equals(action)) {
            boolean notify = intent.getBooleanExtra("success", false);
            if (notify) {
                lng = getPosition().getLng();
                lat = getPosition().getLat();
                if (nearGroups != null && nearGroups.size() > 0) {
                    return;
                } else {
                    current_page = 1;
                    getlistdata("refresh");
                }
            }
        }
    }

    /**
     * Requests the history list as id 705, keyed by the current company id. Each JSON item is
     * wrapped as an AddHistory inside a GResult, and the reply is handled under id 705 in the
     * callbacks below.
     */
    private void getAddHistory() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("node_id", myCompanyId);
        HttpRequest httpRequest = new HttpRequest(705, "https://gateway.service.example/v1/organization/child/deletehistory", parmas) {
            @Override
            public Object parse(JSONObject jb) throws DataParseException {
                return new GResult<AddHistory>(jb) {
                    @Override
                    public AddHistory parse(JSONObject jb) throws DataParseException {
                        return new AddHistory(jb);
                    }
                };
            }
        };
        getDataFromServer_OAuth(httpRequest);
    }

    /**
     * Requests one page of nearby companies as id 706. For example, lng "0.0" or an empty lng
     * returns before any request is made. refreshmethod is passed along as either "refresh" or
     * "loadmore".
     */
    private void getlistdata(String refreshmethod) {
        if (TextUtils.isEmpty(lng) || lng.startsWith("0")) {
            return;
        }
        String url = addCompanyWebService("nearby/child");
        HashMap<String, String> parma = new HashMap<String, String>();
        parma.put("dx_get", "1");
        parma.put("page", current_page + "");
        parma.put("lng", lng);
        parma.put("lat", lat);
        parma.put("node_id", myCompanyId);
        HttpRequest httpRequest = new HttpRequest(706, url, parma, refreshmethod) {
            @Override
            public Object parse(JSONObject jb) throws DataParseException {
                return new GResult<NearGroup>(jb) {
                    @Override
                    public NearGroup parse(JSONObject jb) throws DataParseException {
                        return new NearGroup(jb);
                    }
                };
            }
        };
        getDataFromServer_OAuth(httpRequest);
    }

    /**
     * Builds the vertical list over both history and nearby data. Tapping a nearby or history item
     * opens ApplyCompanyInfoActivity with isStartApply true and a fromstr that marks the source.
     * The add button instead opens AddParentCompanyVerifyActivity, with fromstr chosen by
     * isfromhistory.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        addParentCompanyAdapter = new AddParentCompanyAdapter(this, addHistories, nearGroups);
        recyclerView.setAdapter(addParentCompanyAdapter);
        addParentCompanyAdapter.setOnClickListener(new AddParentCompanyAdapter.OnClickItemListener() {
            @Override
            public void clickItemNearbyListener(String targetCompanyId, String targetCompanyName, String relation) {//附近的群 添加
                Intent intent = new Intent(mContext, ApplyCompanyInfoActivity.class);
                intent.putExtra("fromstr", AddParentCompanyVerifyActivity.FROM_NEARBY);
                intent.putExtra("targetCompanyId", targetCompanyId);
                intent.putExtra("targetCompanyName", targetCompanyName);
                intent.putExtra("relation", relation);
                intent.putExtra("myCompanyId", myCompanyId);
                intent.putExtra("myCompanyName", myCompanyName);
                intent.putExtra("isStartApply", true);
                startActivity(intent);
            }

            @Override
            public void clickItemAddBtListener(String targetCompanyId, String targetCompanyName, boolean isfromhistory) {
                Intent intent = new Intent(mContext, AddParentCompanyVerifyActivity.class);
                intent.putExtra("myCompanyId", myCompanyId);
                intent.putExtra("myCompanyName", myCompanyName);
                intent.putExtra("targetCompanyId", targetCompanyId);
                intent.putExtra("targetCompanyName", targetCompanyName);
                if (isfromhistory) {
                    intent.putExtra("fromstr", AddParentCompanyVerifyActivity.FROM_HISTORY);
                } else {
                    intent.putExtra("fromstr", AddParentCompanyVerifyActivity.FROM_NEARBY);
                }
                startActivity(intent);
            }

            @Override
            public void clickItemHistoryListener(String targetCompanyId, String targetCompanyName, String relation) {
                Intent intent = new Intent(mContext, ApplyCompanyInfoActivity.class);
                intent.putExtra("fromstr", AddParentCompanyVerifyActivity.FROM_HISTORY);
                intent.putExtra("targetCompanyId", targetCompanyId);
                intent.putExtra("targetCompanyName", targetCompanyName);
                intent.putExtra("relation", relation);
                intent.putExtra("myCompanyId", myCompanyId);
                intent.putExtra("myCompanyName", myCompanyName);
                intent.putExtra("isStartApply", true);
                startActivity(intent);
            }


        });
    }


    /**
     * Binds the views by id; the XRecyclerView uses the id listview.
     */
    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        recyclerView = (XRecyclerView) findViewById(R.id.listview);
        join_team_search_ll = (LinearLayout) findViewById(R.id.join_team_search_ll);
        join_team_scan_ll = (LinearLayout) findViewById(R.id.join_team_scan_ll);
        join_team_create_ll = (LinearLayout) findViewById(R.id.join_team_create_ll);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * Takes the current company id and name from the intent that started this screen.
     */
    @Override
    protected void getExras() {
        myCompanyId = mIntent.getStringExtra("myCompanyId");
        myCompanyName = mIntent.getStringExtra("myCompanyName");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        join_team_search_ll.setOnClickListener(this);
        join_team_scan_ll.setOnClickListener(this);
        join_team_create_ll.setOnClickListener(this);
        // Pull-to-refresh reloads history, which in turn reloads nearby page 1. Load-more raises
        // current_page first and then requests that page.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getAddHistory();
            }

            @Override
            public void onLoadMore() {
                current_page++;
                getlistdata("loadmore");
            }
        });
    }

    /**
     * Search and scan both pass isAddParentSonCompany true together with the current company.
     * Scanning first needs camera permission; if it is missing, request code 101 resumes the flow
     * in onRequestPermissionsResult. Create passes from "4".
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.join_team_search_ll:
                // 搜索
                intent = new Intent(mContext, SearchGroupActivity.class);
                intent.putExtra("isAddParentSonCompany", true);
                intent.putExtra("myCompanyId", myCompanyId);
                intent.putExtra("myCompanyName", myCompanyName);
                mContext.startActivity(intent);
                break;
            case R.id.join_team_scan_ll:
                // 扫码
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mContext,new String[]{Manifest.permission.CAMERA},101);
                }else{
                    intent = new Intent(mContext, CaptureActivity.class);
                    intent.putExtra("isAddParentSonCompany", true);
                    intent.putExtra("myCompanyId", myCompanyId);
                    intent.putExtra("myCompanyName", myCompanyName);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.join_team_create_ll:
                // 创建公司
                intent = new Intent(mappContext, CreateCompany1Activity.class);
                intent.putExtra("from", "4");
                startActivity(intent);
                break;
        }
    }

    /**
     * Code 100 is location and code 101 is camera; any other code goes to the superclass. An empty
     * grantResults array counts as denied, so location does nothing and the camera case shows the
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if( requestCode == 100 ){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getApplicationContext().nowgetlocation();// 获取位置
            }
            return;
        }
        if( requestCode == 101 ){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(mContext, CaptureActivity.class);
                intent.putExtra("isAddParentSonCompany", true);
                intent.putExtra("myCompanyId", myCompanyId);
                intent.putExtra("myCompanyName", myCompanyName);
                mContext.startActivity(intent);
            } else {
                ToastUtil.showToast(mappContext,"您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!!");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches on the request id. A history result resets the nearby list to page 1. A nearby
     * result on page 1 ends the refresh and clears the list, while later pages end the load-more.
     * Load-more stays on only when a page is full. Example: with sys_pagesize 20, a page of 20
     * keeps it on and a page of 7 turns it off.
     */
    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
        int type = httpRequest.getId();
        if( type == 705 ){
            //我的历史记录
            GResult<AddHistory> GResult = (GResult<AddHistory>) baseResult;
            addHistories = GResult.getObjects();
            current_page = 1;
            getlistdata("refresh");//接着获取附近的公司
            addParentCompanyAdapter.setAddHistories(addHistories);
            progressbar.setVisibility(View.GONE);
        }else if( type == 706 ){
            //附近的公司
            GResult<NearGroup> GResults = (GResult<NearGroup>) baseResult;
            ArrayList<NearGroup> groups = GResults.getObjects();
            if (current_page == 1) {
                recyclerView.refreshSuccess();
                nearGroups.clear();
            } else {
                recyclerView.loadMoreComplete();
            }
            progressbar.setVisibility(View.GONE);
            nearGroups.addAll(groups);
            addParentCompanyAdapter.setNearGroups(nearGroups);
            int sys_pagesize = getSysInitInfo().getSys_pagesize();
            if (groups.size() >= sys_pagesize) {
                recyclerView.setLoadingMoreEnabled(true);
            } else {
                recyclerView.setLoadingMoreEnabled(false);
            }
        }

    }

    /**
     * Nothing needs doing around requests here; the progress bar is hidden in the result callbacks
     * instead.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    /**
     * A failed history request still loads nearby companies. A failed nearby page 1 ends the
     * refresh as failed. A failed later page steps current_page back, for example from 3 to 2, so
     * the next load-more asks for page 3 again.
     */
    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
        int type = httpRequest.getId();
        if( type == 705 ){

            current_page = 1;
            getlistdata("refresh");//接着获取附近的公司
        }else if( type == 706 ){
            //附近的公司

            if (current_page == 1) {
                recyclerView.refreshFail();
            } else {
                current_page--;
                recyclerView.loadMoreComplete();
            }
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
