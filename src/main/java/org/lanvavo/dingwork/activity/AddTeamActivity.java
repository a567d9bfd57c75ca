/*
 * Shows a paged list of nearby groups and companies for the user to join, fetched from the server
 * using the device's longitude and latitude. onCreate either asks for a fresh location, whose
 * result arrives as a broadcast handled by handleEvent, or reads the stored position straight
 * away; both routes end in getlistdata or locfailed. Request 172 carries "refresh" or "loadmore"
 * as its description, and the callback methods read that flag back to choose between replacing or
 * appending rows, and between the top progress bar and the list footer. fill_list keeps one
 * adapter over the shared nearusers list and wires the item click listeners into it.
 */
package org.lanvavo.dingwork.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AddTeamRecyclerAdapter;
import org.lanvavo.dingwork.entity.InviteUser;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class AddTeamActivity extends BaseCompatActivity {
    private XRecyclerView mRecyclerView;
    private AppBarLayout barLayout;
    private ProgressBar progressBar;
    private TextView title;
    private ImageButton back;
    private Button right;
    private AddTeamRecyclerAdapter nearadapter;
    /**
     * Page number sent with each nearby request. Pull-to-refresh resets it to 1, load more raises
     * it first, and a failed load more lowers it again, so the page that failed is the one asked
     * for next.
     */
    private int current_page = 1;
    private int companyNum;// 企业数
    private String lng;
    private String lat;
    /**
     * True when a fresh location was requested in onCreate. Only then is the broadcast receiver
     * registered, so onDestroy uses this flag to decide whether to unregister it.
     */
    private boolean regetloc;
    private boolean from_guide;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private boolean mloc_ing;
    private boolean mloc_fail = false;
    /**
     * Backing list handed to the adapter on its first creation. Refreshes clear and refill this
     * same instance rather than replacing it, so the adapter and the activity stay on one list.
     */
    private ArrayList<NearGroup> nearusers = new ArrayList<NearGroup>();
    private InviteUser addclient;

    /**
     * Invite action on a row. The clicked view's tag must hold a NearGroup, otherwise the cast
     * throws a ClassCastException.
     */
    private View.OnClickListener addlistener_2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NearGroup current = (NearGroup) v.getTag();
            InviteToTeam(current);
            HashMap<String, String> map = new HashMap<>();
            map.put("entry", "nearby_workgroup");
            MobclickAgent.onEvent(mContext, "linkman_join_workgroup",map);
        }
    };
    /**
     * Row click. Group type 0 opens the old-style group flow and type 2 the company flow. Any
     * other type matches no case, so the click only logs the analytics event.
     */
    private View.OnClickListener itemlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NearGroup m = (NearGroup) v.getTag();
            MobclickAgent.onEvent(mContext, "743_joincompanyorteam_near");
            switch (m.getGroup_type()) {
                case 0: //旧群组
                    JoinOldGroup(m);
                    break;
                case 2: //企业
                    JoinCompany(m);
                    break;
            }
        }
    };

    /**
     * Scan entry. With camera permission it opens CaptureActivity at once; without it, it asks
     * with request code 101 and onRequestPermissionsResult opens the scanner once the user grants
     * it. The analytics events are logged in both cases, whether or not the scanner opens.
     */
    private View.OnClickListener qrcodeclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 摄像头权限
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED){
                // Passing mContext here requires it to be an Activity, since the permission result
                // is delivered back to this activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(mContext,new String[]{Manifest.permission.CAMERA},101);
            }else {
                Intent PCIntent = new Intent(mContext, CaptureActivity.class);
                mContext.startActivity(PCIntent);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("entry", "scan");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend",map);
            MobclickAgent.onEvent(mContext,"743_joincompanyorteam_scan");
        }
    };
    private View scanLayout;
    private View searchLayout;
    private TextView search_txt;

    private View search_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addteam);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // mRecyclerView must already be assigned by findView at this point, or this call throws a
        // NullPointerException.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Chooses between waiting for a new location fix and using the stored position
        // immediately.
        regetloc = getApplicationContext().maybegetlocation();
        if (regetloc) {
            // Without location permission, nowgetlocation is deferred until the user answers
            // request 100.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                getApplicationContext().nowgetlocation();
            }
            // The receiver is registered on both permission branches, so a fix started later from
            // onRequestPermissionsResult still reaches handleEvent.
            mFilter = new IntentFilter("org.lanvavo.dingwork.location");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
            registerReceiver(mReceiver, mFilter);

        } else {
            lng = getPosition().getLng();
            lat = getPosition().getLat();

            // A longitude beginning with "0" counts as having no position. For example "0.0" skips
            // the request and shows the failure layout, while "116.3" loads page 1.
            if (lng.startsWith("0")) {
                progressBar.setVisibility(View.GONE);
                locfailed();
            } else {
                getlistdata("refresh");
            }
        }
        MobclickAgent.onEvent(mContext, "743_joincompanyorteam");
        MobclickAgent.onEvent(mContext, "743_joincompanyorteam_index");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 定位权限
        if (requestCode == 100){
            // An empty grantResults array, which Android can deliver when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getApplicationContext().nowgetlocation();
            } else {
                // Permission Denied
                mloc_fail = true;
                progressBar.setVisibility(View.GONE);
                locfailed();
            }
        }else if (requestCode == 101){
        // 相机权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent PCIntent = new Intent(mContext, CaptureActivity.class);
                mContext.startActivity(PCIntent);
            } else {
                // Permission Denied
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!!");
            }

        }else {
            // Request codes other than 100 and 101 go to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // The filter only admits this action, so this check just guards against other intents
        // reaching the method.
        if ("org.lanvavo.dingwork.location".equals(action)) {
            mloc_ing = false;
            // A missing "success" extra defaults to false, so such a broadcast is handled as a
            // failed fix.
            boolean success = intent.getBooleanExtra("success", false);// 定位是否成功
            if (success) {
                lng = getPosition().getLng();
                lat = getPosition().getLat();
                getlistdata("refresh");
            } else {
                // 定位失败
                mloc_fail = true;
                progressBar.setVisibility(View.GONE);
                locfailed();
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
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this must stay in step with the registration condition in onCreate.
        if (regetloc)
            unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    @Override
    protected boolean onKeyMenu() {


        return false;
    }

    @Override
    protected boolean onKeyBack() {
        BaseUtil.setUmengEvent(mappContext,"regist_joingroup_back");
        finish();
        return true;
    }


    @Override
    protected void findView() {


        back = (ImageButton) findViewById(R.id.button_title_left);

        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        search_lay = findViewById(R.id.search_lay);
        // This search row is hidden here but still gets a click listener in setListener, so
        // showing it again needs no further wiring.
        search_lay.setVisibility(View.GONE);
        search_txt =  findViewById(R.id.search_txt);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);

        barLayout = findViewById(R.id.app_bar);
        // 扫码
        scanLayout = findViewById(R.id.join_team_scan);
        // 搜索
        searchLayout = findViewById(R.id.join_team_search);
    }



    @Override
    protected void getExras() {
        companyNum = mIntent.getIntExtra("companyNum",0);
        from_guide = mIntent.getBooleanExtra("from_guide",false);
    }

    @Override
    protected void setListener() {
        title.setText(getResources().getString(R.string.join_team));
        // The skip button appears only when the screen is opened from the guide. Skipping opens
        // the first page with newUserGuide set to 1 and closes this screen.
        if (from_guide)
        {
            right.setVisibility(View.VISIBLE);
            right.setText("跳过");

            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //结束引导页  进入首页
                    BaseUtil.setUmengEvent(mappContext,"regist_joingroup_jump");
                    Intent intent3 = new Intent(mContext, FirstPageActivity.class);
                    intent3.putExtra("newUserGuide", 1);
                    startActivity(intent3);
                    finish();
                }
            });
        }else {
            right.setVisibility(View.GONE);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });

        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearchFunction();
            }
        });
        search_txt.setText("输入团队名称/ID搜索");
        // Refresh restarts at page 1. Load more asks for the next page, and the failure callbacks
        // undo that step if the request does not succeed.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener()
        {

            @Override
            public void onRefresh()
            {
                current_page = 1;
                getlistdata("refresh");

            }

            @Override
            public void onLoadMore()
            {
                current_page++;
                getlistdata("loadmore");
            }
        });

        // 摄像头点击事件
        scanLayout.setOnClickListener(qrcodeclicklistener);
        // 搜索
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearchFunction();
            }
        });

        // Scan and search headers start hidden. fill_list shows them once rows exist, and
        // locfailed shows them when there is no position.
        scanLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);

    }

    /**
     * Opens the group search screen and passes companyNum through, then logs the search entry
     * events.
     */
    private void gotoSearchFunction() {
        Intent intent = new Intent(mContext,SearchGroupActivity.class);
        intent.putExtra("companyNum",companyNum);
        mContext.startActivity(intent);
        HashMap<String, String> map = new HashMap<>();
        map.put("entry", "search");
        MobclickAgent.onEvent(mContext, "linkman_join_workgroup",map);
        MobclickAgent.onEvent(mContext,"743_joincompanyorteam_search");
    }


    /**
     * Builds the nearby request with the current page and coordinates under id 172. The flag
     * becomes the request description, which the callbacks later compare with "refresh" to pick
     * their branch.
     */
    private void getlistdata(String flag) {

        String urlstr2 = addCompanyWebService("nearby");
        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("dx_get","1");
        params2.put("page", String.valueOf(current_page));
        params2.put("lng", this.lng);
        params2.put("lat", this.lat);

        getDataFromServer_OAuth(new HttpRequest(172,
                urlstr2, params2, flag) {
            @Override
            public Object parse(JSONObject jsonobj) throws DataParseException {
                // Each JSON object in the response is turned into a NearGroup, and the result is
                // read back as GResult<NearGroup> in callBackForServerSucess.
                return new GResult<NearGroup>(
                        jsonobj) {
                    @Override
                    public NearGroup parse(JSONObject jsonobj)
                            throws DataParseException {
                        return new NearGroup(jsonobj);
                    }
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest param) {

        switch (param.getId()) {
            case 111:
                showProgressDialog("请稍后");
                break;
            case 172:
                // Only a refresh shows the top progress bar, because a load more already shows the
                // list footer. callAfterDataBack hides the bar for both kinds of request.
                if ("refresh".equals(param.getDescription()))
                    progressBar.setVisibility(View.VISIBLE);

                break;

            default:
                break;
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest param) {


        switch (param.getId()) {
            // Request 111 pairs a modal dialog shown before the call with its dismissal here.
            case 111:
                cancelProgressDialog();
                break;

            case 172:
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }



    @Override
    public void callBackForServerSucess(HttpRequest param, BaseResult result) {

        switch (param.getId()) {
            case 172: {
                ArrayList<NearGroup> objects = ((GResult<NearGroup>) result)
                        .getObjects();
                // A refresh replaces all rows and ends the pull state. A load more ends the footer
                // and appends any rows that came back.
                if ("refresh".equals(param.getDescription())) {
                    nearusers.clear();
                    nearusers.addAll(objects);
                    mRecyclerView.refreshComplete();

                } else {
                    mRecyclerView.loadMoreComplete();
                    if (objects.size() > 0) {
                        nearusers.addAll(objects);
                    }
                }
                fill_list();
                // Loading more stays on only while a page comes back full. For example, with a
                // system page size of 20, a reply of 20 rows enables it and a reply of 7 turns it
                // off.
                if (objects.size() >= getSysInitInfo().getSys_pagesize()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                }else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }

                break;
            }

            case 111:

                ToastUtil.showToast(mappContext, "已成功发送请求!");
                break;

            default:
                break;
        }
    }

    /**
     * Creates the adapter and attaches its three listeners the first time only. Later calls reset
     * its list and redraw it.
     */
    private void fill_list() {


        if (nearadapter == null) {
            nearadapter = new AddTeamRecyclerAdapter(mContext,nearusers,companyNum);
            mRecyclerView.setAdapter(nearadapter);
            nearadapter.setaddlisener(addlistener_2);
            nearadapter.setitemlisener(itemlistener);
            nearadapter.setqrlisener(qrcodeclicklistener);
        } else {
            nearadapter.setList(nearusers);
            nearadapter.notifyDataSetChanged();
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        //摄像头和搜索隐藏条件
        if (nearusers == null || nearusers.size() == 0)
        {
            scanLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }else {
            scanLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Failure layout for when there is no position. It overrides fill_list's rule and shows scan
     * and search even with an empty list, then turns off pull-to-refresh and load more, so the
     * list cannot retry.
     */
    private void locfailed() {
        fill_list();
        // 摄像头,搜索 显示
        scanLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);

        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);

    }

    @Override
    public void callBackForServerFailed(HttpRequest param, BaseResult result) {
        switch (param.getId()) {
            case 172:
                ToastUtil.showToast(mappContext, result.getMsg());
                // A refresh ends its pull state; a load more ends its footer and steps the page back.
                if ("refresh".equals(param.getDescription()))
                    mRecyclerView.refreshFail();
                else {
                    // For example, if page 3 fails, current_page returns to 2, and the next load
                    // more asks for page 3 again.
                    current_page--;
                    mRecyclerView.loadMoreComplete();
                }
                break;

            case 111:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
            default:
                break;
        }

    }

    @Override
    protected void callBackForGetDataFailed(int reason, HttpRequest param) {
        // The base class handles the general failure first. A failed refresh leaves the page at 1,
        // so only load more needs undoing.
        super.callBackForGetDataFailed(reason, param);
        // A load more that fails on the network likewise ends its footer and steps the page back.
        if (param.getId() == 172 && !"refresh".equals(param.getDescription())) {
            current_page--;
            mRecyclerView.loadMoreComplete();
        }
    }
    /**
     * Opens the verification screen for joining a group. The group id goes in the "uid" extra,
     * with bgroup set to true, origin set to 5 and the group type.
     */
    public void InviteToTeam(NearGroup gms) {

        Intent iiints2 = new Intent(mappContext,
                VerifyPersionActivity.class);

        iiints2.putExtra("bgroup", true);
        iiints2.putExtra("uid", gms.getid());
        iiints2.putExtra("origin", 5);
        iiints2.putExtra("type",gms.getGroup_type());
        startActivity(iiints2);

    }

    private void JoinOldGroup(NearGroup cgroup) {
        // An is_added value of "1" means the user already belongs, so the group home page opens.
        // Any other value, including null, opens the join page with the group's details and the
        // near-team label as its source.
        if ("1".equals(cgroup.getis_added())) {
            Intent iii = new Intent(mappContext, GroupHomePageActivity.class);
            iii.putExtra("groupnamestr", cgroup.getgroup_name());
            iii.putExtra("groupidstr", cgroup.getid());
            startActivity(iii);
        } else {
            Intent iiints = new Intent(mappContext, GroupPageActivity2.class);
            iiints.putExtra("groupavatorstr", cgroup.getgroup_avatar());
            iiints.putExtra("groupnamestr", cgroup.getgroup_name());
            iiints.putExtra("groupidstr", cgroup.getid());
            iiints.putExtra("groupcode", cgroup.getgroup_code());
            iiints.putExtra("grouppositionstr", cgroup.getlocation());
            iiints.putExtra("groupavatar_large", cgroup.getgroup_avatar_large());
            iiints.putExtra("fromstr", getResources().getString(
                    R.string.near_team));
            iiints.putExtra("fromtype", 2);
            startActivity(iiints);

        }
        HashMap<String, String> map = new HashMap<>();
        map.put("entry", "nearby_workgroup");
        MobclickAgent.onEvent(mContext, "linkman_join_workgroup",map);
    }

    /**
     * Follows the same choice as JoinOldGroup but also passes the group type and, on the join
     * page, the attestation status. It logs no analytics event of its own; only the row click's
     * event is recorded.
     */
    private void JoinCompany(NearGroup cgrop) {
        if ("1".equals(cgrop.getis_added())) {
            Intent iii = new Intent(mappContext,GroupHomePageActivity.class);
            iii.putExtra("groupnamestr", cgrop.getgroup_name());
            iii.putExtra("groupidstr", cgrop.getid());
            iii.putExtra("type",cgrop.getGroup_type());
            startActivity(iii);
        } else {
            Intent iiints = new Intent(mappContext,
                    GroupPageActivity2.class);
            iiints.putExtra("groupavatorstr", cgrop.getgroup_avatar());
            iiints.putExtra("groupnamestr", cgrop.getgroup_name());
            iiints.putExtra("groupidstr", cgrop.getid());
            iiints.putExtra("groupcode", cgrop.getgroup_code());
            iiints.putExtra("grouppositionstr", cgrop.getlocation());
            iiints.putExtra("groupavatar_large", cgrop.getgroup_avatar_large());
            iiints.putExtra("fromstr", getResources().getString(
                    R.string.near_team));
            iiints.putExtra("fromtype", 2);
            iiints.putExtra("type",cgrop.getGroup_type());
            iiints.putExtra("groupAttestation_status",cgrop.getAttestation_status());
            startActivity(iiints);
        }
    }

}
