/*
 * Shows the current user's apps as a paged grid of up to 12 icons per page in a ViewPager, with a
 * row of dots marking the current page, and routes a tapped icon to the screen that app opens.
 * onCreate draws the list cached in the local database, or a three-app default list when the cache
 * is empty. Each onResume then fetches the list from the server and redraws it. All server work
 * goes through HttpRequest objects whose numeric ids (484, 578, 579, 580, 421, 497) select the
 * branch in the shared before, after, success, failure and raw-JSON callbacks. The badge counts
 * and last-item strings read from the launching intent are passed on unchanged to the app store,
 * protocol and work store screens.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MyAppViewPagerAdapter;
import org.lanvavo.dingwork.approve.activity.ApprovalTypeFlowPathListActivity;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingwork.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.dingwork.db.AppDbClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.lanvavo.dingwork.entity.App;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.UserWorkGroup;
import org.lanvavo.dingwork.entity.UserWorkGroupNew;
import org.lanvavo.dingwork.util.AppUtil;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Handles the close, manage and app store buttons directly, and handles app taps through the pager
 * adapter's item listener.
 */
public class MyApplicationListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView myAppListCloseIv;
    private LinearLayout myAppPointContainer;
    private LinearLayout myAppListManageSettingLl;
    private ViewPager myAppViewPager;
    MyAppViewPagerAdapter myAppViewPagerAdapter;
    private LinearLayout root_rl,myAppListGoAppStoreLl;
    /**
     * Read from the launching intent; while false, tapping the dingpan app only shows a toast and
     * closes this screen.
     */
    boolean loadedallworks=false;
    /**
     * One entry per pager page, each a subList view of the full app list. getPagerDatas replaces
     * the whole field, and the dot listener reads the field each time it fires, so it always sees
     * the latest paging.
     */
    private ArrayList<List<App>> pagerDatas = new ArrayList<>();
    /**
     * With 12 per page, 13 apps need two pages: 12 icons on the first and 1 on the second.
     */
    private final int PAGE_NUM = 12;//屏幕可容纳的图标数
    /**
     * Set when an approval-type app is tapped, because the asynchronous 579 response needs that
     * app's url, approve id and name.
     */
    App approveApp;
    /**
     * These seven counts and the seven strings below are filled only in getExras and only passed
     * on as extras to the next screens.
     */
    private int mnote_num;
    private int mtask_num;
    private int mapprove_num;
    private int mreport_num;
    private int mokr_num;
    private int mgg_num;
    private int mvote_num;
    private String mlast_note_str;
    private String mlast_task_str;
    private String mlast_approve_str;
    private String mlast_report_str;
    private String mlast_okr_str;
    private String mlast_vote_str;
    private String mlast_gg_str;
    /**
     * Holds the first object returned by request 580.
     */
    private ApproveFlowPath approveFlowPath;
    /**
     * Created once and kept, so that redrawing the pages on every resume does not add another
     * listener to the pager.
     */
    private ViewPager.OnPageChangeListener pointPageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views are in place before the base
        // class's onCreate runs.
        setContentView(R.layout.activity_my_application_list);
        super.onCreate(savedInstanceState);
        // Reads the cached app rows stored for the current user id; this gives an immediate grid
        // before the server list arrives in onResume.
        ArrayList<App> appsDatas = AppDbClient.get(mappContext,getCurrentUser().getId()).select("app", getCurrentUser().getId());
        // A null or empty cache falls back to the built-in three-app list.
        if (appsDatas == null || appsDatas.size() == 0) {
            appsDatas = init_app_local_data();
        }
        //此处如果有盯盘应用预先处理掉-哪里都不显示此应用
        for (int i = 0; i < appsDatas.size(); i++) {
            // Only the first app named 盯盘 is removed. The break also ends the loop right after the
            // removal, so the shifted indexes are never walked.
            String app_name = appsDatas.get(i).getApp_name();
            if ("盯盘".equals(app_name)) {
                appsDatas.remove(i);
                break;
            }
        }
        //开始绘制view
        initViewPager(appsDatas);
        // Starts request 578; its response only updates the stored expired work-group ids and does
        // not change the grid.
        userWorkgroups();
    }

    /**
     * Builds the fallback list of three App entries, each with a name and a code. It is used here
     * in onCreate and again when request 484 fails and the cache is empty.
     */
    private ArrayList<App> init_app_local_data() {
        ArrayList<App> appsDatas = new ArrayList<>();
        App app_note_app = new App("任务", "3");
        appsDatas.add(app_note_app);
        App app_report_app = new App("汇报", "4");
        appsDatas.add(app_report_app);
        App app_attendance_app = new App("考勤", "6");
        appsDatas.add(app_attendance_app);
        return appsDatas;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first, so the grid is refreshed from
        // the server each time.
        getMyApps();
    }

    /**
     * Closes with a fade-out and returns true to mark the back key as handled.
     */
    @Override
    protected boolean onKeyBack() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.alpha_out3);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        // Returning false leaves the menu key unhandled by this screen.
        return false;
    }

    @Override
    protected void setStatusBar() {
        // On API 23 and up, the status bar is made transparent with dark icons over this screen's
        // layout; older versions keep the base class behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //透明状态栏
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            //黑色字体
            int flags = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(flags);
        } else {
            super.setStatusBar();
        }
    }

    //初始化应用列表
    private void initViewPager(final ArrayList<App> appsDatas) {
        // Fills the pagerDatas field first, because the adapter below is built from that field.
        getPagerDatas(appsDatas);
        myAppViewPagerAdapter = new MyAppViewPagerAdapter(this, pagerDatas);
        myAppViewPager.setAdapter(myAppViewPagerAdapter);
        // Each item view carries its App in the R.id.TAG tag, so one shared listener serves every
        // icon on every page.
        myAppViewPagerAdapter.setOnMyAppItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) v.getTag(R.id.TAG);
                clickItem(app);
            }
        });
    }

    //根据app数据总集获得每页的数据
    private void getPagerDatas(ArrayList<App> appsDatas) {
        // Zero apps give zero pages, which also falls into the hidden-dots branch below.
        pagerDatas = computePagerDatas(appsDatas);
        if (pagerDatas.size() <= 1) {//如果就一页则原点容器隐藏,无需使用ViewPager的总页数
            myAppPointContainer.setVisibility(View.GONE);
        } else {
            myAppPointContainer.setVisibility(View.VISIBLE);
            // Clears the dots from any earlier call, so a refresh from onResume does not add a
            // second row of dots.
            myAppPointContainer.removeAllViews();
            if (pagerDatas != null && pagerDatas.size() > 0) {
                for (int i = 0; i < pagerDatas.size(); i++) {
                    ImageView img = new ImageView(this);
                    if (i == 0) {//默认是第1页被选中
                        img.setImageResource(R.drawable.my_app_switch_indicator_selected);
                    } else {
                        img.setImageResource(R.drawable.my_app_switch_indicator_unselected);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each dot gets a 3 dp right margin; the dip value is converted to pixels for
                    // this screen's density.
                    params.rightMargin = BaseUtil.dip2px(this, 3);
                    myAppPointContainer.addView(img, params);
                }
            }
            // The listener is registered only once. Later calls only rebuild the dots, which the
            // same listener then updates.
            if (pointPageChangeListener == null) {
            pointPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The modulo keeps the index within the current page count; for example,
                    // position 3 with 2 pages selects dot 1.
                    int currentIndex = position % (pagerDatas.size());
                    for (int i = 0; i < pagerDatas.size(); i++) {
                        // getChildAt can return null if there are fewer dots than pages, so the
                        // null check guards against that.
                        ImageView itemImageView = (ImageView) myAppPointContainer.getChildAt(i);
                        if (itemImageView != null) {
                            itemImageView.setImageResource(R.drawable.my_app_switch_indicator_unselected);
                            if (currentIndex == i) {//当前页被选中时
                                itemImageView.setImageResource(R.drawable.my_app_switch_indicator_selected);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            myAppViewPager.addOnPageChangeListener(pointPageChangeListener);
            }
        }
    }

    //获得按照格式排列(每个pager显示app数量)的pagerDatas
    private ArrayList<List<App>> computePagerDatas(ArrayList<App> appsDatas) {
        // Splits the list into full pages plus one partial page. For 26 apps: count = 2 and
        // remainder = 2, giving the ranges [0,12), [12,24) and [24,26). Because subList returns
        // views, appsDatas must not be structurally changed after this, or the pages become
        // invalid.
        ArrayList<List<App>> pagerDatas = new ArrayList<>();
        int count = appsDatas.size() / PAGE_NUM;
        int remainder = appsDatas.size() % PAGE_NUM;
        for (int i = 0; i < count; i++) {
            pagerDatas.add(appsDatas.subList(i * PAGE_NUM, ((i + 1) * PAGE_NUM)));//循环添加的是12的倍数所以正常添加
        }
        if (remainder > 0) {//余数大于0时添加最后一组-需要截取[开始位置,剩下元素个数始终小于12]
            pagerDatas.add(appsDatas.subList(count * PAGE_NUM, appsDatas.size()));
        }
        return pagerDatas;
    }

    @Override
    protected void findView() {
        // Binds the views that setListener and the pager code use; findView must run before those.
        myAppListCloseIv = (ImageView) findViewById(R.id.myAppListCloseIv);
        myAppPointContainer = (LinearLayout) findViewById(R.id.myAppPointContainer);
        myAppListManageSettingLl = (LinearLayout) findViewById(R.id.myAppListManageSettingLl);
        myAppListGoAppStoreLl = (LinearLayout) findViewById(R.id.myAppListGoAppStoreLl);
        myAppViewPager = (ViewPager) findViewById(R.id.myAppViewPager);
        root_rl = (LinearLayout) findViewById(R.id.root_rl);
    }

    @Override
    protected void getExras() {
        // Missing extras default to 0 for counts, null for strings and false for loadedallworks.
        mnote_num = getIntent().getIntExtra("mnote_num", 0);
        mtask_num = getIntent().getIntExtra("mtask_num", 0);
        mapprove_num = getIntent().getIntExtra("mapprove_num", 0);
        mreport_num = getIntent().getIntExtra("mreport_num", 0);
        mokr_num = getIntent().getIntExtra("mokr_num", 0);
        mgg_num = getIntent().getIntExtra("mgg_num", 0);
        mvote_num = getIntent().getIntExtra("mvote_num", 0);
        mlast_note_str = getIntent().getStringExtra("mlast_note_str");
        mlast_task_str = getIntent().getStringExtra("mlast_task_str");
        mlast_approve_str = getIntent().getStringExtra("mlast_approve_str");
        mlast_report_str = getIntent().getStringExtra("mlast_report_str");
        mlast_okr_str = getIntent().getStringExtra("mlast_okr_str");
        mlast_vote_str = getIntent().getStringExtra("mlast_vote_str");
        mlast_gg_str = getIntent().getStringExtra("mlast_gg_str");
        loadedallworks = getIntent().getBooleanExtra("loadedallworks", false);
    }

    @Override
    protected void setListener() {
        // Registers this activity as the click handler for the three header and footer buttons
        // handled in onClick.
        myAppListCloseIv.setOnClickListener(this);
        myAppListManageSettingLl.setOnClickListener(this);
        myAppListGoAppStoreLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myAppListCloseIv:
                finish();
                overridePendingTransition(R.anim.none, R.anim.alpha_out3);
                break;
            case R.id.myAppListManageSettingLl:
                // If the user belongs to no team, noHasGroup has already shown the create/join
                // dialog on the main page, so this screen just closes instead of opening settings.
                if (noHasGroup()){
                    finishAlphaOut();
                    return;
                }
                ManageSettingActivity.startAction(MyApplicationListActivity.this);
                break;
            case R.id.myAppListGoAppStoreLl:
                // Logs an analytics event, then opens the app store with every badge value this
                // screen received, plus loadedallworks.
                BaseUtil.setUmengEvent(mappContext,"765_myapps_to_appstore");
                Intent i = new Intent(this, AppStoreActivity.class);
                i.putExtra("mnote_num", mnote_num);
                i.putExtra("mtask_num", mtask_num);
                i.putExtra("mapprove_num", mapprove_num);
                i.putExtra("mreport_num", mreport_num);
                i.putExtra("mokr_num", mokr_num);
                i.putExtra("mgg_num", mgg_num);
                i.putExtra("mvote_num", mvote_num);
                i.putExtra("mlast_note_str", mlast_note_str);
                i.putExtra("mlast_task_str", mlast_task_str);
                i.putExtra("mlast_approve_str", mlast_approve_str);
                i.putExtra("mlast_report_str", mlast_report_str);
                i.putExtra("mlast_okr_str", mlast_okr_str);
                i.putExtra("mlast_vote_str", mlast_vote_str);
                i.putExtra("mlast_gg_str", mlast_gg_str);
                i.putExtra("loadedallworks", loadedallworks);
                startActivity(i);
                break;
        }
    }

    //获取我的应用
    private void getMyApps() {
        // Request 484 sends the token and app version. The parsed App list arrives in
        // callBackForServerSucess, and failures go to the two failure callbacks, which both fall
        // back to the cache.
        String url = addSysWebService("webservice.php?m=webservice&c=apps&a=myv4");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", getToken());
        paramsMap.put("v", getVersionString());
        HttpRequest request = new HttpRequest(484, url, paramsMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<App>(json) {
                    @Override
                    public App parse(JSONObject json) throws DataParseException {
                        return new App(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * 获取审批流程
     */
    public void getApproveFlowPath(String url) {
        // Request 579 sends the tapped app's url code as "url". It shows a progress dialog, and
        // the reply decides between the flow-path list screen and going straight to sending an
        // approval.
        String myUrl = this.addSysWebService("webservice.php?m=webservice&c=user&a=approvev2");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", getCurrentUser().getToken());
        paramsMap.put("url", url);
        HttpRequest request = new HttpRequest(579, myUrl, paramsMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<ApproveFlowPath>(json) {
                    @Override
                    public ApproveFlowPath parse(JSONObject json) throws DataParseException {
                        return new ApproveFlowPath(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * 获取所有审批流程
     */
    public void getAllApproveFlowPath() {
        // Request 580 asks for all flow paths with only the token; its success handler keeps just
        // the first result object.
        String myUrl = this.addSysWebService("webservice.php?m=webservice&c=user&a=approveallv2");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", getCurrentUser().getToken());
        HttpRequest request = new HttpRequest(580, myUrl, paramsMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<ApproveFlowPath>(json) {
                    @Override
                    public ApproveFlowPath parse(JSONObject json) throws DataParseException {
                        return new ApproveFlowPath(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Only requests 421, 579 and 497 show a blocking progress dialog; the app list and
        // work-group requests load without one.
        switch (request.getId()) {
            case 421:
                this.showProgressDialog("请稍后");
                break;
            case 579:
                this.showProgressDialog("请稍后");
                break;
            case 497://打开盯盘过程中
                this.showProgressDialog("正在进入盯盘");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Closes the dialog for the same three ids that opened one in callBackForBeforeDataBack,
        // so each opened dialog is closed.
        switch (request.getId()) {
            case 421:
                this.cancelProgressDialog();
                break;
            case 579:
                this.cancelProgressDialog();
                break;
            case 497://打开盯盘过程中
                this.cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json) {
        // Raw JSON is handled here only for 421 (attendance count) and 497 (disk protocol status);
        // every other id is ignored in this callback.
        switch (request.getId()) {
            case 421:
                parseAttendanceNumberData(json,request);
                break;
            case 497:
                try {
                    JSONObject jo = new JSONObject(json);
                    // An errcode of 0 means success; a null data object then returns without
                    // navigating or closing the screen.
                    if (jo.getInt("errcode") == 0) {
                        if (jo.isNull("data"))
                            return;
                        JSONObject joData = jo.getJSONObject("data");
                        // Defaults to "0", so a missing consent field is treated as not yet
                        // agreed.
                        String consent = "0";
                        if (!joData.isNull("consent"))
                            consent = joData.getString("consent");
                        if ("1".equals(consent)) {//已经同意过
                            // Stores the agreement under a key that includes the user id;
                            // getDingProtocol checks this key, so later taps skip the request.
                            PreferenceUtil.putBoolean2(this, "Has_Agree_DingDiskProtocol_" + getCurrentUser().getId(), true);
                            PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "1");
                            gotoDingDisk();//不需要走协议界面即可进入钉盘
                        } else {
                            // Not agreed yet: the flag is stored as "0", then the protocol screen
                            // opens with the same badge extras plus goAll, and this screen closes.
                            PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                            Intent intent = new Intent(this, DingCloudDiskProtocolActivity.class);
                            intent.putExtra("mnote_num", mnote_num);
                            intent.putExtra("mtask_num", mtask_num);
                            intent.putExtra("mapprove_num", mapprove_num);
                            intent.putExtra("mreport_num", mreport_num);
                            intent.putExtra("mokr_num", mokr_num);
                            intent.putExtra("mgg_num", mgg_num);
                            intent.putExtra("mvote_num", mvote_num);
                            intent.putExtra("mlast_note_str", mlast_note_str);
                            intent.putExtra("mlast_task_str", mlast_task_str);
                            intent.putExtra("mlast_approve_str", mlast_approve_str);
                            intent.putExtra("mlast_report_str", mlast_report_str);
                            intent.putExtra("mlast_okr_str", mlast_okr_str);
                            intent.putExtra("mlast_vote_str", mlast_vote_str);
                            intent.putExtra("mlast_gg_str", mlast_gg_str);
                            intent.putExtra("goAll", true);
                            startActivity(intent);
                            finishAlphaOut();
                        }
                    } else {
                        // A non-zero errcode resets the flag and shows the server's msg, or a
                        // fixed message when msg is absent.
                        PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                        String msg = !jo.isNull("msg") ? jo.getString("msg") : "确认身份失败，请重试";
                        ToastUtil.showToast(this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int serviceId, int requestId) {
        // For request 484, the cache is read again, and the defaults are drawn only when it is
        // empty. Otherwise the grid drawn in onCreate stays. Other ids go to the base handler.
        switch (requestId) {
            case 484:
                ArrayList<App> appsDatas = AppDbClient.get(mappContext,getCurrentUser().getId()).select("app", getCurrentUser().getId());
                if (appsDatas == null || appsDatas.size() == 0) {
                    getPagerDatas(init_app_local_data());
                    myAppViewPagerAdapter.setMyAppsDatas(pagerDatas);
                }
                break;
            default:
                super.callBackForGetDataFailed(serviceId, requestId);
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult bs) {
        // 421 shows the server message as a toast. 484 uses the same cache-then-defaults fallback
        // as the data-failure callback. Other ids do nothing.
        switch (request.getId()) {
            case 421:
                ToastUtil.showToast(mappContext, bs.getMsg());
                break;
            case 484:
                ArrayList<App> appsDatas = AppDbClient.get(mappContext,getCurrentUser().getId()).select("app", getCurrentUser().getId());
                if (appsDatas == null || appsDatas.size() == 0) {
                    getPagerDatas(init_app_local_data());
                    myAppViewPagerAdapter.setMyAppsDatas(pagerDatas);
                }
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult bs) {
        switch (request.getId()) {
            case 580:
                MResult myresult2 = (MResult) bs;
                // An empty result leaves the previously stored approveFlowPath unchanged.
                if (myresult2.getObjects().size() > 0) {
                    approveFlowPath = (ApproveFlowPath) myresult2.getObjects().get(0);
                }
                break;
            case 484:
                MResult myresult = (MResult) bs;
                ArrayList<App> appsDatas = myresult.getObjects();
                // Clears and then inserts, so the cache matches the server list exactly. The
                // insert happens before the 盯盘 entry is removed, so the cached copy still holds
                // it, which is why onCreate filters it out as well.
                AppDbClient.get(mappContext,getCurrentUser().getId()).clear("app", getCurrentUser().getId());
                AppDbClient.get(mappContext,getCurrentUser().getId()).insert("app", appsDatas, getCurrentUser().getId());
                //此处如果有盯盘应用预先处理掉-哪里都不可见此应用
                for (int i = 0; i < appsDatas.size(); i++) {
                    String app_name = appsDatas.get(i).getApp_name();
                    if ("盯盘".equals(app_name)) {
                        appsDatas.remove(i);
                        break;
                    }
                }
                //开始绘制view
                getPagerDatas(appsDatas);
                // Passes the new pages to the existing adapter rather than building a new adapter.
                myAppViewPagerAdapter.setMyAppsDatas(pagerDatas);
                break;
            case 578:
                MResult myresult5 = (MResult) bs;
                // An empty result leaves the stored expireGroupId value unchanged.
                if (myresult5.getObjects().size() > 0) {
                    UserWorkGroupNew userWorkGroupNew = (UserWorkGroupNew) myresult5.getObjects().get(0);
                    // A new account (is_new 1), with expire_time at most 90 and no groups, clears
                    // expireGroupId and stops here.
                    if (userWorkGroupNew.getIs_new() == 1 && userWorkGroupNew.getExpire_time() <= 90 && userWorkGroupNew.getData().size() == 0) {
                        PreferenceUtil.putString2(this, "expireGroupId", "");
                        break;
                    }
                    if (userWorkGroupNew.getData().size() > 0) {
                        //按剩余天数把工作圈分为:大于5天、即将到期、已到期
                        ArrayList<UserWorkGroup> validGroups = new ArrayList<>();
                        ArrayList<UserWorkGroup> expiringGroups = new ArrayList<>();
                        ArrayList<UserWorkGroup> expiredGroups = new ArrayList<>();
                        // Sorts groups by remaining days: more than 5 is valid, exactly 0 is
                        // expired, and anything else (1 to 5, or below 0) counts as expiring.
                        for (int i = 0; i < userWorkGroupNew.getData().size(); i++) {
                            UserWorkGroup workGroup = (UserWorkGroup) userWorkGroupNew.getData().get(i);
                            if (workGroup.getExpire_time() > 5) {
                                validGroups.add(workGroup);
                            } else if (workGroup.getExpire_time() == 0) {
                                expiredGroups.add(workGroup);
                            } else {
                                expiringGroups.add(workGroup);
                            }
                        }
                        // Only expired groups are stored. For example, expired ids 7 and 9 are
                        // saved as "7-9", and a single id 7 is saved as "7".
                        if (expiredGroups.size() > 0) {
                            //已到期的工作圈id用"-"连接后保存
                            StringBuffer expireIds = new StringBuffer();
                            for (int i = 0; i < expiredGroups.size(); i++) {
                                if (i == 0) {
                                    expireIds.append(expiredGroups.get(i).getId());
                                } else {
                                    expireIds.append("-" + expiredGroups.get(i).getId());
                                }
                            }
                            PreferenceUtil.putString2(this, "expireGroupId", expireIds.toString());
                            break;
                        }
                        // Groups exist but none have expired, so the stored value is cleared.
                        PreferenceUtil.putString2(this, "expireGroupId", "");
                        break;
                    }
                    // Reached when the data list is empty but the new-account case above did not
                    // apply; the stored value is cleared here too.
                    PreferenceUtil.putString2(this, "expireGroupId", "");
                }
                break;
            case 579:
                MResult myresult3 = (MResult) bs;
                // approveApp was set by clickItem before request 579 was sent, so it describes the
                // app that was tapped.
                if (myresult3.getObjects().size() > 0) {
                    ApproveFlowPath approveFlowPath = (ApproveFlowPath) myresult3.getObjects().get(0);
                    int size = approveFlowPath.getData().size();
                    if (size == 0 || size > 1) {//多个审批流程或者没有流程进行选择界面
                        // Opens the flow-path chooser in mode 1, with the app's url, approve id
                        // and name, the admin flag and the list of returned paths.
                        ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(this, 1, approveApp.getUrl(), "", approveFlowPath.getIs_admin(), approveApp.getApprove_id(), approveApp.getApp_name(), approveFlowPath.getData(), "");
                    } else if (size == 1) {
                        // Exactly one path: the send screen opens directly. The path's tid serves
                        // as both the group id and the owner id, and fullname is used as the group
                        // name.
                        ApproveFlowPath.DataBean dataBean = approveFlowPath.getData().get(0);
                        gotoSendapprove(new ApproveType(dataBean.getId(), approveApp.getApprove_id(), approveApp.getApp_name()
                                , dataBean.getTitle(), "0", "", approveApp.getUrl()), new Group(dataBean.getTid(), dataBean.getFullname(), dataBean.getTid(), "", "", 0));
                    }
                    // Closes the screen in both branches, but only when the result held at least
                    // one object.
                    finishAlphaOut();
                }
                break;
        }
    }

    //单击item分发到不同的界面
    private void clickItem(App app) {
        // The url code picks the action; a null or empty code makes the tap do nothing.
        String url = app.getUrl();
        if (isNull(url))
            return;
        HashMap<String, String> map = new HashMap<>();
        // Every analytics event sent from a tap carries entry=myApps, so the events can be told
        // apart from other entry points.
        map.put("entry", "myApps");
        switch (url) {
            case "note":
                MobclickAgent.onEvent(mappContext, "765_myapps_to_jishi", map);
                AppUtil.sendNote(mContext);
                finishAlphaOut();
                break;
            case "task":
                MobclickAgent.onEvent(mappContext, "765_myapps_to_renwu", map);
                AppUtil.sendTask(mContext, getCurrentUser());
                finishAlphaOut();
                break;
            case "gongchu":
                // Several actions run from the main page activity. If it is not found, the action
                // is skipped, but this screen still closes.
                Activity gcActivity = getFirstPageActivity();
                if (gcActivity != null) {
                    AppUtil.chooseApproveGroup(gcActivity, getCurrentUser().getId(), 3, "公出");
                }
                finishAlphaOut();
                break;
            case "attendance":
                MobclickAgent.onEvent(mappContext, "765_myapps_to_kaoqin", map);
                // Opens the sign-in screen directly, without a server request first.
                final Intent intent = new Intent(mContext, AttendanceSignActionActivity.class);
                startActivity(intent);
                finishAlphaOut();
                break;
            case "report":
                MobclickAgent.onEvent(mappContext, "765_myapps_to_huibao", map);
                Activity reportActivity = getFirstPageActivity();
                if (reportActivity != null) {
                    AppUtil.sendReport(reportActivity, getCurrentUser().getId());
                }
                finishAlphaOut();
                break;
            case "notice":
                Activity noticeActivity = getFirstPageActivity();
                if (noticeActivity != null) {
                    AppUtil.sendGongGao(noticeActivity, getCurrentUser().getId());
                }
                MobclickAgent.onEvent(mappContext, "765_myapps_to_fabugonggao", map);
                finishAlphaOut();
                break;
            case "qingjia":
            case "chuchai":
            case "baoxiao":
            case "caigou":
            case "qingkuan":
            case "huanban":
            case "baogong":
            case "yongzhang":
            case "jiaban":
            case "zy":
                // approveApp is stored before the team check, so it is in place when the 579 reply
                // arrives. This screen stays open until that reply closes it.
                approveApp = app;
                if (noHasGroup()){
                    finishAlphaOut();
                    return;
                }
                getApproveFlowPath(app.getUrl());
                break;
            case "approval":
                Activity approvalActivity = getFirstPageActivity();
                if (approvalActivity != null) {
                    AppUtil.chooseApproveGroup(approvalActivity, getCurrentUser().getId(), 0, "通用审批");
                }
                MobclickAgent.onEvent(mappContext, "765_myapps_to_shenpi", map);
                finishAlphaOut();
                break;
            case "vote":
                // Sets a preference flag before opening the vote screen.
                PreferenceUtil.putBoolean2(this, "action.showtp", true);
                Activity voteActivity = getFirstPageActivity();
                if (voteActivity != null) {
                    AppUtil.sendVote(voteActivity, getCurrentUser().getId());
                }
                MobclickAgent.onEvent(mappContext, "765_myapps_to_faqitoupiao", map);
                finishAlphaOut();
                break;
            case "customer":
                // Sets the customer app's preference flag before opening it.
                PreferenceUtil.putBoolean2(this, "customer_app_red", true);
                MobclickAgent.onEvent(mappContext, "765_myapps_to_kehuguanli", map);
                Activity customerActivity = getFirstPageActivity();
                if (customerActivity != null) {
                    AppUtil.customer(customerActivity, getCurrentUser().getId());
                }
                finishAlphaOut();
                break;
            case "okr":
                // Sets the OKR preference flag before opening the OKR screen.
                PreferenceUtil.putBoolean2(this, "action.showokr", true);
                Activity okrActivity = getFirstPageActivity();
                if (okrActivity != null) {
                    AppUtil.sendOKR(okrActivity, getCurrentUser().getId());
                }
                MobclickAgent.onEvent(mappContext, "765_myapps_to_okr", map);
                finishAlphaOut();
                break;
            case "location":
                AppUtil.location(mContext);
                MobclickAgent.onEvent(mappContext, "765_myapps_to_dingwei", map);
                finishAlphaOut();
                break;
            case "dingpan":
                // Blocks entry until all work data has loaded, as reported by the loadedallworks
                // extra.
                if (!loadedallworks) {
                    ToastUtil.showToast(mappContext,"正在加载数据，请稍候!");
                    finishAlphaOut();
                    return;
                }
                MobclickAgent.onEvent(mappContext, "765_myapps_to_dingpan", map);
                // Either enters directly, using the stored agreement, or starts request 497 and
                // waits for its reply.
                getDingProtocol();
                break;
            case "sign":
                Activity signActivity = getFirstPageActivity();
                if (signActivity != null) {
                    AppUtil.sendQianDao(signActivity, getCurrentUser().getId());
                }
                MobclickAgent.onEvent(mappContext, "765_myapps_to_qiandao", map);
                finishAlphaOut();
                break;
        }
    }

    /**
     * Listener for the create/join team dialog. Its firstPageActivity field is resolved once, when
     * this activity object is built, not when a button is pressed.
     */
    private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {
        Activity firstPageActivity = getFirstPageActivity();

        @Override
        public void confirmmydialog() {
            // Create: opens company creation with from=4 from the main page activity, if one was
            // found, and logs analytics events.
            MobclickAgent.onEvent(mContext, "743_createteam");
            Intent it = new Intent(mappContext, CreateCompany1Activity.class);
            it.putExtra("from", "4");
            if (firstPageActivity != null) {
                firstPageActivity.startActivity(it);
            }
            MobclickAgent.onEvent(mContext, "creat_team_dialog_ok");
        }

        @Override
        public void cancelmydialog() {
            // Join: opens the add-team screen from the main page activity, if one was found.
            Intent it = new Intent(mContext, AddTeamActivity.class);
            if (firstPageActivity != null) {
                firstPageActivity.startActivity(it);
            }
            MobclickAgent.onEvent(mContext, "creat_team_dialog_cancel");
        }
    };

    //判断是否已经进入过team,没有则弹出创建/加入团队的对话框
    private boolean noHasGroup() {
        // getNumNoDep can return an Integer count, a Group (counted as 1) or null. Null leaves -1,
        // which is treated as having a team.
        GroupListDBClient groupListDBClient = GroupListDBClient.get(this);
        Object obj = groupListDBClient.getNumNoDep(getCurrentUser().getId());
        int groupNum = -1;
        if (obj != null) {
            if (obj instanceof Integer) {
                groupNum = (int) obj;
            } else if (obj instanceof Group) {
                groupNum = 1;
            }
        }
        // Only a count of exactly 0 shows the dialog and returns true; callers then close this
        // screen instead of continuing.
        if (groupNum == 0){
            Activity noGroupActivity = getFirstPageActivity();
            if (noGroupActivity != null) {
                // The dialog is hosted on the main page activity, so it stays visible after
                // callers finish this screen. If no main page is found, no dialog shows, but true
                // is still returned.
                new MyNewDialog(noGroupActivity, "", getResources().getString(R.string.tips_no_company), "创建", "加入", oklistener).show();
            }
            MobclickAgent.onEvent(this, "creat_team_dialog");
            return true;
        }
        return false;
    }

    //获取主界面对象
    private Activity getFirstPageActivity() {
        // Looks up the running main page instance in the activity registry; it can be null, so
        // every caller checks it.
        return ActivityRegistry.findActivity(FirstPageActivity.class);
    }

    /**
     * Closes with a slide-in and fade-out, used after every navigation. The back key and close
     * button use no enter animation instead.
     */
    private void finishAlphaOut() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.alpha_out3);
    }

    /**
     * 请求工作圈
     */
    public void userWorkgroups() {
        // Request 578 sends only the token; its reply updates expireGroupId in
        // callBackForServerSucess.
        String url = addSysWebService("webservice.php?m=webservice&c=user&a=userWorkgroupsv2");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", getCurrentUser().getToken());
        HttpRequest request = new HttpRequest(578, url, paramsMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<UserWorkGroupNew>(json) {
                    @Override
                    public UserWorkGroupNew parse(JSONObject json) throws DataParseException {
                        return new UserWorkGroupNew(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    //获取考勤的签到个数
    private void getAttendanceSignNumber() {
        // Request 421 uses the sign-service URL and common signed parameters, plus the user id.
        // The reply is read as raw JSON in parseAttendanceNumberData, with a progress dialog shown
        // while it runs.
        String url = addWebSignService("settings/schedule/number");
        HashMap<String, String> paramsMap = this.setSignCommonData(new HashMap<String, String>(), "settings/schedule/number");
        paramsMap.put("user_id",getCurrentUser().getId());
        HttpRequest request = new HttpRequest(421, url, paramsMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    //解析考勤获取签到个数返回的json
    private void parseAttendanceNumberData(String json,HttpRequest request){
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A count of 0 opens the attendance type chooser; any other count opens the management
            // screen. A missing data or number field navigates nowhere and leaves this screen
            // open.
            if (jsonObject.getInt("errcode") == 0) {
                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    if (jsonObjectData.has("number")) {
                        int signNumber = jsonObjectData.getInt("number");
                        if (signNumber == 0) {
                            startActivity(new Intent(this, AttendanceTypeChooseActivity.class));
                            finishAlphaOut();
                        } else {
                            Intent i = new Intent(mappContext, AttendanceManagementActivity.class);
                            i.putExtra("has_bottom_line", false);
                            i.putExtra("sign_type", 12);
                            i.putExtra("entrance", "4");
                            startActivity(i);
                            finishAlphaOut();
                        }
                    }
                }
            } else {
                // On a non-zero errcode, the data field is shown as the message, or a fixed text
                // when data is absent.
                ToastUtil.showToast(this, !jsonObject.has("data") ? "请求失败" : jsonObject.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //根据是否同意过钉盘协议来走不同的流程
    private void getDingProtocol() {
        // A stored per-user agreement skips the network check and enters directly.
        boolean hasAgreeDingDiskProtocol = PreferenceUtil.getBoolean2(this, "Has_Agree_DingDiskProtocol_" + getCurrentUser().getId());
        if (hasAgreeDingDiskProtocol) {
            PreferenceUtil.putString2(mappContext, "isAgreeDingDiskProtocol", "1");
            gotoDingDisk();
            return;
        }
        String url = "https://disk.example//app/agreement/agreementDetail";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", getCurrentUser().getId());
        // Request 497 sends the user id. The consent value is read in callBackForServerData, so
        // the BaseResult parse here is not used for navigation.
        HttpRequest request = new HttpRequest(497, url, paramsMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);
    }

    private void gotoDingDisk() {
        // Opens the work store screen with the badge extras (without goAll), then closes this
        // screen.
        Intent intent = new Intent(this, WorkStoreActivity.class);
        intent.putExtra("mnote_num", mnote_num);
        intent.putExtra("mtask_num", mtask_num);
        intent.putExtra("mapprove_num", mapprove_num);
        intent.putExtra("mreport_num", mreport_num);
        intent.putExtra("mokr_num", mokr_num);
        intent.putExtra("mgg_num", mgg_num);
        intent.putExtra("mvote_num", mvote_num);
        intent.putExtra("mlast_note_str", mlast_note_str);
        intent.putExtra("mlast_task_str", mlast_task_str);
        intent.putExtra("mlast_approve_str", mlast_approve_str);
        intent.putExtra("mlast_report_str", mlast_report_str);
        intent.putExtra("mlast_okr_str", mlast_okr_str);
        intent.putExtra("mlast_vote_str", mlast_vote_str);
        intent.putExtra("mlast_gg_str", mlast_gg_str);
        startActivity(intent);
        finishAlphaOut();
    }

    //到发布审批界面
    private void gotoSendapprove(ApproveType approveType, Group group) {
        // approve_type is parsed with Integer.parseInt, so the type's a_id must be a decimal
        // integer string, or a NumberFormatException is thrown. This method does not close the
        // screen; the 579 handler does that after calling it.
        Intent intent = new Intent(this, SendApproveNewActivity.class);
        intent.putExtra("approve_type", Integer.parseInt(approveType.getA_id()));
        intent.putExtra("fromApproveType", true);
        intent.putExtra("approve_type_str", approveType.getName());
        intent.putExtra("approve_url", approveType.getUrl());
        intent.putExtra("s_id", approveType.getId());//审批id
        intent.putExtra("title", approveType.getTitle());
        intent.putExtra("entry", "13");
        intent.putExtra("fromgroup", true);
        // Passes the whole Group as an extra, plus its id and nickname as separate extras.
        intent.putExtra("groupinfo", group);
        intent.putExtra("workgroup_id", group.getGroup_id());
        intent.putExtra("workgroup_name", group.getNickname());
        startActivity(intent);
    }

}
