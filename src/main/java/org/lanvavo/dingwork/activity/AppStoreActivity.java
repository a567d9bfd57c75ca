/*
 * Runs an app launcher screen that shows a four-column grid with three sections: the user's own
 * apps, apps grouped as smart approval, and all other apps. Data first comes from the per-user
 * database or from built-in defaults. onResume then fetches the user's apps (request 484), and
 * that success fetches the full catalogue (574). The catalogue success requests approval activity
 * data and then the user's workgroups (578), which set the approval section title and a stored
 * list of expired group ids. Responses are routed by request id through the base class callbacks,
 * and most failures fall back to cached or default lists; tapping an app dispatches on its url.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AppStoreAdapter;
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
import org.lanvavo.dingwork.entity.NewUserAction;
import org.lanvavo.dingwork.entity.UserWorkGroup;
import org.lanvavo.dingwork.entity.UserWorkGroupNew;
import org.lanvavo.dingwork.infostream.helper.ItemDragHelperCallback;
import org.lanvavo.dingwork.util.AppUtil;
import org.lanvavo.dingwork.util.TimeUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Launcher activity; it holds the three app lists, passes them to a single adapter, and refreshes
 * them from the server each time it resumes.
 */
public class AppStoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private RecyclerView appStoreRcv;
    private GridLayoutManager gridLayoutManager;
    /**
     * Counters and last-item strings read from the launching intent; they are not used for display
     * here and are only forwarded by intentPutExtra to the screens opened for the "dingpan" app.
     */
    private int mtask_num;
    private int mapprove_num;
    private int mreport_num;
    private int mokr_num;
    private int mgg_num;
    private int mvote_num;
    private int mnote_num;
    private String mlast_note_str;
    private String mlast_task_str;
    private String mlast_approve_str;
    private String mlast_report_str;
    private String mlast_okr_str;
    private String mlast_gg_str;
    private String mlast_vote_str;
    /**
     * Approval app the user last tapped; set in clickItem before the flow-path request 579 and
     * read when that response arrives, so it must be assigned before getApproveFlowPath runs.
     */
    private App approveApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_store);
        super.onCreate(savedInstanceState);
        // Cached or default lists must be ready before the adapter is built, because
        // initRecyclerView hands these list references to the adapter.
        getDefaultData();
        // Drops only the first app named "盯盘" from the user's apps, and the break stops after that
        // one removal; a later server refresh in request 484 replaces the list without this
        // filter.
        for (int i = 0; i < mMyAppItems.size(); i++) {
            if ("盯盘".equals(mMyAppItems.get(i).getApp_name())) {//去除盯盘
                mMyAppItems.remove(i);
                break;
            }
        }
        initRecyclerView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs on every resume, so returning from another screen reloads the user's
        // apps and then, in a chain, the catalogue and the workgroups.
        getMyApps();
    }

    @Override
    protected void findView() {
        button_title_left = findViewById(R.id.button_title_left);
        appStoreRcv = findViewById(R.id.appStoreRcv);
    }

    /**
     * Created once in initRecyclerView; the server callbacks dereference it directly, so they rely
     * on onCreate having run first.
     */
    AppStoreAdapter appStoreAdapter;

    /**
     * The user's own apps; the approval and other lists are filtered against these by app name so
     * that no app appears twice.
     */
    private ArrayList<App> mMyAppItems = new ArrayList<>();
    private ArrayList<App> mApproveAppItems = new ArrayList<>();
    private ArrayList<App> mOtherAppItems = new ArrayList<>();

    /**
     * The null check makes setup run only once, so the layout manager, drag helper and listeners
     * are never attached a second time.
     */
    private void initRecyclerView() {
        if (appStoreAdapter == null) {
            gridLayoutManager = new GridLayoutManager(this, 4);
            appStoreRcv.setLayoutManager(gridLayoutManager);
            // The touch helper is passed to the adapter as well as attached to the list, which
            // lets the adapter start drags on the user's apps.
            ItemDragHelperCallback callback = new ItemDragHelperCallback();
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(appStoreRcv);
            appStoreAdapter = new AppStoreAdapter(this, helper, mMyAppItems,
                    mApproveAppItems, mOtherAppItems, appStoreRcv);
            // With 4 spans per row, view type 1 takes one cell, so four such items fill a row; any
            // other view type returns 4 and occupies a full row by itself.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {// 类型为1的项占一格，其余占满一行
                @Override
                public int getSpanSize(int position) {
                    int viewType = appStoreAdapter.getItemViewType(position);
                    return (viewType == 1) ? 1 : 4;
                }
            });
            // The tapped App is read from the view tag stored under R.id.TAG and then dispatched
            // by clickItem.
            appStoreAdapter.setOnMyAppItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    App data = (App) v.getTag(R.id.TAG);
                    clickItem(data);
                }
            });
            appStoreAdapter.setHideSmallTitleListener(new AppStoreAdapter.OnHideSmallTitleListener() {
                @Override
                public void hideSmaleTitle() {
                }
            });
            // After the user finishes reordering, the adapter's list becomes the field and its ids
            // are joined with commas in display order.
            appStoreAdapter.setOnMyAppEditCompleteListener(new AppStoreAdapter.OnMyAppEditCompleteListener() {
                @Override
                public void myAppEditComplete(ArrayList<App> mdatas) {
                    mMyAppItems = mdatas;
                    String orderlists = "";
                    int count = mMyAppItems.size();
                    int n = 0;
                    for (App doc : mMyAppItems) {
                        // A comma goes after every id except the last; for ids 3, 4 and 6 the loop
                        // builds "3,4,6", and an empty list gives "".
                        if (n < count - 1) {
                            orderlists = orderlists + doc.getApp_id() + ",";
                        } else {
                            orderlists = orderlists + doc.getApp_id();
                        }
                        n++;
                    }

                    // The database copy of the user's apps is only rewritten after the server
                    // accepts the new order (request 485 success).
                    saveAppOrder(orderlists);
                }
            });
            appStoreRcv.setAdapter(appStoreAdapter);
        }
    }


    /**
     * Built-in user apps used when the "app" table has no rows for this user; the list is cleared
     * first, so any partial content is replaced by exactly these seven entries.
     */
    private void initMyAppLocalData() {
        if (mMyAppItems == null) mMyAppItems = new ArrayList<>();
        mMyAppItems.clear();
        mMyAppItems.add(new App("任务", "3"));
        mMyAppItems.add(new App("汇报", "4"));
        mMyAppItems.add(new App("考勤", "6"));
        mMyAppItems.add(new App("请假", "13"));
        mMyAppItems.add(new App("出差", "14"));
        mMyAppItems.add(new App("请款", "15"));
        mMyAppItems.add(new App("报销", "16"));
    }

    /**
     * Loads the "app_other" table for the current user, and only if it returns null or no rows
     * falls back to eleven built-in entries.
     */
    private void initAllAppLocalData() {
        mOtherAppItems = AppDbClient.get(mappContext, getCurrentUser().getId()).select("app_other", getCurrentUser().getId());
        if (mOtherAppItems == null || mOtherAppItems.size() == 0) {
            if (mOtherAppItems == null) mOtherAppItems = new ArrayList<>();
            mOtherAppItems.clear();
            mOtherAppItems.add(new App("记事", "1"));
            mOtherAppItems.add(new App("任务", "3"));
            mOtherAppItems.add(new App("汇报", "4"));
            mOtherAppItems.add(new App("审批", "5"));
            mOtherAppItems.add(new App("考勤", "6"));
            mOtherAppItems.add(new App("签到", "7"));
            mOtherAppItems.add(new App("设置OKR", "8"));
            mOtherAppItems.add(new App("人员定位", "9"));
            mOtherAppItems.add(new App("客户管理", "10"));
            mOtherAppItems.add(new App("发起投票", "11"));
            mOtherAppItems.add(new App("发布公告", "12"));
        }
    }

    /**
     * Same pattern as above for the "app_approve" table, with ten built-in approval entries as the
     * fallback.
     */
    private void initApproveAppLocalData() {
        mApproveAppItems = AppDbClient.get(mappContext, getCurrentUser().getId()).select("app_approve", getCurrentUser().getId());
        if (mApproveAppItems == null || mApproveAppItems.size() == 0) {
            if (mApproveAppItems == null) mApproveAppItems = new ArrayList<>();
            mApproveAppItems.clear();
            mApproveAppItems.add(new App("请假", "13"));
            mApproveAppItems.add(new App("加班", "14"));
            mApproveAppItems.add(new App("换班", "15"));
            mApproveAppItems.add(new App("出差", "16"));
            mApproveAppItems.add(new App("采购", "17"));
            mApproveAppItems.add(new App("请款", "18"));
            mApproveAppItems.add(new App("报销", "19"));
            mApproveAppItems.add(new App("办公用品申请", "20"));
            mApproveAppItems.add(new App("用章申请", "21"));
            mApproveAppItems.add(new App("自由类型", "22"));
        }
    }

    /**
     * Builds all three lists from local data: the user's apps come from the database or the
     * built-in defaults, and each of the other two is filtered against them and sorted by order.
     */
    private void getDefaultData() {
        //我的应用
        mMyAppItems = AppDbClient.get(mappContext, getCurrentUser().getId()).select("app", getCurrentUser().getId());
        if (mMyAppItems == null || mMyAppItems.size() == 0) {
            initMyAppLocalData();
        }
        //全部应用
        initAllAppLocalData();
        // Filtering must happen after the user's apps are final, since it compares names against
        // mMyAppItems.
        allAppRemoveMyApp();
        sortDatas(mOtherAppItems);

        //智能审批
        initApproveAppLocalData();
        approveAppRemoveMyApp();
        sortDatas(mApproveAppItems);
    }

    @Override
    protected void getExras() {
        // Every value defaults to 0 or null when the extra is absent, and intentPutExtra sends the
        // same keys on unchanged.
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

        // Stays false unless the caller passes it; while false, tapping the "dingpan" app shows a
        // waiting toast instead of opening anything.
        loadedallworks = getIntent().getBooleanExtra("loadedallworks", false);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Read only by the "dingpan" branch of clickItem.
     */
    boolean loadedallworks = false;

    /**
     * Dispatches on the app's url; most cases open a screen through AppUtil or startActivity and
     * then log an analytics event tagged with entry "appStore".
     */
    private void clickItem(App data) {
        String sendtype = data.getUrl();
        HashMap<String, String> map = new HashMap<>();
        map.put("entry", "appStore");
        switch (sendtype) {
            case "location":

                AppUtil.location(this);
                MobclickAgent.onEvent(mappContext, "765_myapps_to_dingwei", map);
                break;
            case "task":
                AppUtil.sendTask(this, getCurrentUser());

                MobclickAgent.onEvent(mappContext, "765_myapps_to_renwu", map);
                break;
            case "report":
                AppUtil.sendReport(this, getCurrentUser().getId());

                MobclickAgent.onEvent(mappContext, "765_myapps_to_huibao", map);
                break;
            case "dingpan":
                if (!loadedallworks) {
                    ToastUtil.showToast(mappContext, "正在加载数据，请稍候!");
                    return;
                }
                getDingProtocol();
                MobclickAgent.onEvent(mappContext, "765_myapps_to_dingpan", map);
                break;
            case "attendance":
                startActivity(new Intent(mContext, AttendanceSignActionActivity.class));

                MobclickAgent.onEvent(mappContext, "765_myapps_to_kaoqin", map);
                break;
            case "customer":
                // The preference flag is written before the customer screen opens, so it is
                // already stored when that screen starts.
                PreferenceUtil.putBoolean2(this, "customer_app_red", true);
                MobclickAgent.onEvent(mappContext, "765_myapps_to_kehuguanli", map);
                AppUtil.customer(this, getCurrentUser().getId());
                break;
            case "note":
                AppUtil.sendNote(this);

                MobclickAgent.onEvent(mappContext, "765_myapps_to_jishi", map);
                break;
            case "okr":
                PreferenceUtil.putBoolean2(this, "action.showokr", true);
                AppUtil.sendOKR(this, getCurrentUser().getId());

                MobclickAgent.onEvent(mappContext, "765_myapps_to_okr", map);
                break;
            case "vote":
                PreferenceUtil.putBoolean2(this, "action.showtp", true);
                AppUtil.sendVote(this, getCurrentUser().getId());

                MobclickAgent.onEvent(mappContext, "765_myapps_to_faqitoupiao", map);
                break;
            case "notice":
                AppUtil.sendGongGao(this, getCurrentUser().getId());

                MobclickAgent.onEvent(mappContext, "765_myapps_to_fabugonggao", map);
                break;
            case "sign":
                AppUtil.sendQianDao(this, getCurrentUser().getId());

                MobclickAgent.onEvent(mappContext, "765_myapps_to_qiandao", map);
                break;

            case "approval":
                AppUtil.chooseApproveGroup(this, getCurrentUser().getId(), 0, "通用审批");

                MobclickAgent.onEvent(mappContext, "765_myapps_to_shenpi", map);
                break;
            // Each of these approval-type urls takes the same path: remember the app, stop if the
            // user belongs to no group, otherwise request the flow paths with the url as the type
            // key.
            case "qingjia":
            case "jiaban":
            case "chuchai":
            case "baoxiao":
            case "caigou":
            case "qingkuan":
            case "huanban":
            case "baogong":
            case "yongzhang":
            case "zy":
                approveApp = data;
                // When the group count is 0, the create-or-join dialog has already been shown and
                // no request is made.
                if (noHasGroup()) return;
                getApproveFlowPath(data.getUrl());
                break;

            case "gongchu":
                AppUtil.chooseApproveGroup(this, getCurrentUser().getId(), 3, "公出");
                break;
            default:
                break;
        }
    }

    /**
     * The database call returns an Object: an Integer gives its value, a Group counts as 1, and
     * any other result gives -1. Only an exact 0 shows the dialog and returns true, so -1 is
     * treated as having a group.
     */
    private boolean noHasGroup() {
        Object gourpnum = GroupListDBClient.get(this).getNumNoDep(getCurrentUser().getId());
        int mintgroupnum = -1;
        if (gourpnum instanceof Integer) {
            mintgroupnum = (int) gourpnum;
        } else if (gourpnum instanceof Group) {
            mintgroupnum = 1;
        }
        if (mintgroupnum == 0) {
            new MyNewDialog(this, "", getResources().getString(R.string.tips_no_company),
                    "创建", "加入", oklistener).show();
            MobclickAgent.onEvent(this, "creat_team_dialog");
            return true;
        }

        return false;
    }

    /**
     * 创建、加入
     */
    private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {
        @Override
        public void confirmmydialog() {
            MobclickAgent.onEvent(mContext, "743_createteam");
            Intent intent = new Intent(mappContext, CreateCompany1Activity.class);
            intent.putExtra("from", "4");
            startActivity(intent);
            MobclickAgent.onEvent(mContext, "creat_team_dialog_ok");
        }

        @Override
        public void cancelmydialog() {
            Intent intent = new Intent(mContext, AddTeamActivity.class);
            startActivity(intent);

            MobclickAgent.onEvent(mContext, "creat_team_dialog_cancel");
        }
    };

    /**
     * Request 484 fetches the user's apps, sending the token and the version string. Each JSON
     * object becomes an App, and the result arrives in callBackForServerSucess.
     */
    private void getMyApps() {
        String url = addSysWebService("webservice.php?m=webservice&c=apps&a=myv4");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("v", getVersionString());

        HttpRequest req = new HttpRequest(484, url, map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<App>(json) {
                    public App parse(JSONObject object) throws DataParseException {
                        return new App(object);
                    }
                };
            }
        };

        getDataFromServer(req);
    }

    /**
     * Request 574 fetches the full catalogue; only the success or failure of 484 starts it, so the
     * two requests always run in that order.
     */
    private void getOtherApps() {
        String url = addSysWebService("webservice.php?m=webservice&c=apps&a=myallv4");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("v", getVersionString());

        HttpRequest req = new HttpRequest(574, url, map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<App>(json) {
                    public App parse(JSONObject object) throws DataParseException {
                        return new App(object);
                    }
                };
            }
        };

        getDataFromServer(req);
    }

    /**
     * Activity pricing data from getApproveAction; if that request fails it keeps its previous
     * value, which can be null, and setApproveActionPrice checks for null.
     */
    private NewUserAction newUserAction;

    /**
     * Every outcome (success, server failure or network failure) goes on to userWorkgroups, so the
     * workgroup request runs whether or not the pricing data arrived.
     */
    public void getApproveAction() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        getDataFromServer(
                "https://approval.appserver.example/new/index/activity", params,
                new HttpCallback() {

                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public Object parse(JSONObject json) throws DataParseException {
                        return new NewResult<NewUserAction>(json, NewUserAction.class);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(HttpRequest request,
                                          NetResponse returnvalue) {
                        NewResult<NewUserAction> t = (NewResult<NewUserAction>) returnvalue;
                        newUserAction = t.getData();
                        userWorkgroups();
                    }

                    @Override
                    public void onFailure(HttpRequest request,
                                          NetResponse returnvalue) {
                        ToastUtil.showToast(mContext, returnvalue.getMsg());
                        userWorkgroups();
                    }

                    @Override
                    public void onNetFailure(HttpRequest request) {
                        super.onNetFailure(request);
                        userWorkgroups();
                    }
                });
    }

    /**
     * Request 578 fetches the user's workgroups, sending the user's own token; the response
     * decides the approval section title and the stored expired-group ids.
     */
    public void userWorkgroups() {
        String url = addSysWebService("webservice.php?m=webservice&c=user&a=userWorkgroupsv2");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getCurrentUser().getToken());

        HttpRequest req = new HttpRequest(578, url, map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<UserWorkGroupNew>(json) {
                    public UserWorkGroupNew parse(JSONObject object) throws DataParseException {
                        return new UserWorkGroupNew(object);
                    }
                };
            }
        };

        getDataFromServer(req);
    }

    /**
     * Request 579 asks for the flow paths of one approval type, where tid is the app url; a
     * progress dialog covers the wait.
     */
    public void getApproveFlowPath(String tid) {
        String url = addSysWebService("webservice.php?m=webservice&c=user&a=approvev2");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getCurrentUser().getToken());
        map.put("url", tid);

        HttpRequest req = new HttpRequest(579, url, map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<ApproveFlowPath>(json) {
                    public ApproveFlowPath parse(JSONObject object) throws DataParseException {
                        return new ApproveFlowPath(object);
                    }
                };
            }
        };

        getDataFromServer(req);
    }

    /**
     * Request 485 sends the comma-joined app ids; the response is only a BaseResult, and success
     * persists mMyAppItems locally.
     */
    public void saveAppOrder(String lists) {
        String url = addSysWebService("webservice.php?m=webservice&c=apps&a=modifyv4");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("lists", lists);
        map.put("token", getCurrentUser().getToken());
        map.put("v", getVersionString());

        HttpRequest req = new HttpRequest(485, url, map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        };

        getDataFromServer(req);
    }

    /**
     * Request 421 counts attendance schedules; its success body is handled as a raw string in
     * callBackForServerData, not as a parsed result.
     */
    private void getAttendanceSignNumber() {
        String url = addWebSignService("settings/schedule/number");
        HashMap<String, String> wait_sign_map = setSignCommonData(new HashMap<String, String>(),
                "settings/schedule/number");
        wait_sign_map.put("user_id", getCurrentUser().getId());
        HttpRequest req = new HttpRequest(421, url, wait_sign_map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject each) throws DataParseException {
                        return new BaseResult(each);
                    }
                };
            }
        };

        getDataFromServer(req);
    }

    /**
     * A per-user preference records an earlier agreement, and when it is set the network check is
     * skipped and the screen opens at once; otherwise request 497 asks the server whether the user
     * has consented.
     */
    private void getDingProtocol() {
        if (PreferenceUtil.getBoolean2(this, "Has_Agree_DingDiskProtocol_" + getCurrentUser().getId())) {
            PreferenceUtil.putString2(mappContext, "isAgreeDingDiskProtocol", "1");
            gotoDingDisk();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", getCurrentUser().getId());
            String url = "https://pan.appserver.example//app/agreement/agreementDetail";
            HttpRequest req = new HttpRequest(497, url, map) {

                @Override
                public Object parse(JSONObject json) throws DataParseException {
                    return new BaseResult(json);
                }
            };

            getDataFromServer(req);
        }
    }

    /**
     * Opens WorkStoreActivity with the forwarded extras and finishes this screen, so back
     * navigation skips the launcher.
     */
    private void gotoDingDisk() {
        Intent intent = new Intent(this, WorkStoreActivity.class);
        intentPutExtra(intent);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the same keys that getExras reads, except loadedallworks, which is not forwarded.
     */
    private void intentPutExtra(Intent intent) {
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
    }

    /**
     * Only requests 421, 497 and 579 show a progress dialog; the background refreshes 484, 485,
     * 574 and 578 do not.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 421:
                showProgressDialog("请稍后");
                break;
            case 497:
                showProgressDialog("正在进入盯盘");
                break;
            case 579:
                showProgressDialog("请稍后");
                break;
        }
    }

    /**
     * Closes the dialog for the same three ids that opened one in callBackForBeforeDataBack, which
     * keeps show and cancel paired.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 421:
                cancelProgressDialog();
                break;
            case 497:
                cancelProgressDialog();
                break;
            case 579:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult rs) {
        switch (req.getId()) {
            // The server list replaces the user's apps and is written to the "app" table (clear,
            // then insert) and passed to the adapter, and the catalogue request is started here.
            case 484:
                MResult<App> mResult = (MResult<App>) rs;
                if (mMyAppItems != null) {
                    mMyAppItems.clear();
                }
                mMyAppItems = mResult.getObjects();
                getOtherApps();

                AppDbClient.get(mappContext, getCurrentUser().getId()).clear("app", getCurrentUser().getId());
                AppDbClient.get(mappContext, getCurrentUser().getId()).insert("app", mMyAppItems, getCurrentUser().getId());
                appStoreAdapter.setMyAppItems(mMyAppItems);
                break;
            case 574:
                MResult<App> mresultList = (MResult<App>) rs;
                ArrayList<App> mmApps = mresultList.getObjects();

                // Both lists are emptied in place and refilled from one response, so each
                // catalogue app lands in exactly one of them.
                if (mApproveAppItems != null) mApproveAppItems.clear();
                if (mOtherAppItems != null) mOtherAppItems.clear();

                for (int i = 0; i < mmApps.size(); i++) {
                    App mApp = mmApps.get(i);
                    // Apps whose group is exactly "智能审批" go to the approval section, and every
                    // other group goes to the other section.
                    if ("智能审批".equals(mApp.getGroups())) {
                        mApproveAppItems.add(mApp);
                    } else {
                        mOtherAppItems.add(mApp);
                    }
                }
                // The unfiltered lists are stored in the database before filtering, so the cached
                // tables still hold apps that are also in the user's list; the local-load path
                // filters again.
                AppDbClient.get(mappContext, getCurrentUser().getId()).clear("app_approve", getCurrentUser().getId());
                AppDbClient.get(mappContext, getCurrentUser().getId()).insert("app_approve", mApproveAppItems, getCurrentUser().getId());
                AppDbClient.get(mappContext, getCurrentUser().getId()).clear("app_other", getCurrentUser().getId());
                AppDbClient.get(mappContext, getCurrentUser().getId()).insert("app_other", mOtherAppItems, getCurrentUser().getId());
                // Removing the user's apps and sorting happen after the database write, so only
                // the adapter receives the filtered view.
                approveAppRemoveMyApp();
                sortDatas(mApproveAppItems);
                allAppRemoveMyApp();
                sortDatas(mOtherAppItems);
                appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);

                //获取审批数据
                getApproveAction();
                break;
            case 485:
                // Runs on success of the order save; the database takes the reordered list that
                // myAppEditComplete assigned.
                AppDbClient.get(mappContext, getCurrentUser().getId()).clear("app", getCurrentUser().getId());
                AppDbClient.get(mappContext, getCurrentUser().getId()).insert("app", mMyAppItems, getCurrentUser().getId());
                break;
            case 578:
                // Only the first workgroup result is used. The approval title depends on whether
                // at least one hour (1000*60*60 = 3,600,000 ms) has passed since the registration
                // date, parsed as "yyyy-MM-dd HH:mm:ss".
                MResult<UserWorkGroupNew> userWorkgroup = (MResult<UserWorkGroupNew>) rs;
                if (userWorkgroup.getObjects().size() > 0) {
                    UserWorkGroupNew uwgn = userWorkgroup.getObjects().get(0);
                    try {
                        long time = TimeUtil.stringToLong(getCurrentUser().getRegdate(),
                                "yyyy-MM-dd HH:mm:ss");
                        long timecurrent = System.currentTimeMillis();
                        if ((timecurrent - time) > 1000 * 60 * 60)
                        {
                            // Groups are split by expire_time: 0 goes to one list and every other
                            // value to the other. If all groups are at 0, the price title uses the
                            // first one; otherwise the group with the smallest non-zero
                            // expire_time is shown.
                            if(uwgn.getData().size()>0){
                                ArrayList<UserWorkGroup> nolistUartl = new ArrayList<>();
                                ArrayList<UserWorkGroup> listUwgl = new ArrayList<>();
                                for(int i=0;i<uwgn.getData().size();i++){
                                    if(uwgn.getData().get(i).getExpire_time()==0){
                                        nolistUartl.add(uwgn.getData().get(i));
                                    }else{
                                        listUwgl.add(uwgn.getData().get(i));
                                    }
                                }
                                if(nolistUartl.size()==uwgn.getData().size()){
                                    setApproveActionPrice(nolistUartl.get(0));
                                }else{
                                    sortGroup(listUwgl);
                                    appStoreAdapter.setApproveTitle(0, null, listUwgl.get(0), null);
                                }
                            }else {
                                // No groups after the first hour: the title shows only activity
                                // pricing, with no group.
                                setApproveActionPrice(null);
                            }
                        } else {
                            // Within the first hour the same split is applied, but the all-zero
                            // and no-group cases pass the time left in the hour; for example,
                            // registering 20 minutes ago gives 3,600,000 − 1,200,000 = 2,400,000
                            // ms.
                            if(uwgn.getData().size()>0){
                                ArrayList<UserWorkGroup> nolistUartl = new ArrayList<>();
                                ArrayList<UserWorkGroup> listUwgl = new ArrayList<>();
                                for(int i=0;i<uwgn.getData().size();i++){
                                    if(uwgn.getData().get(i).getExpire_time()==0){
                                        nolistUartl.add(uwgn.getData().get(i));
                                    }else{
                                        listUwgl.add(uwgn.getData().get(i));
                                    }
                                }
                                if(nolistUartl.size()==uwgn.getData().size()){
                                    appStoreAdapter.setApproveTitle(3600000 - (timecurrent - time), nolistUartl.get(0), null, null);
                                }else{
                                    sortGroup(listUwgl);
                                    appStoreAdapter.setApproveTitle(0, null, listUwgl.get(0), null);
                                }
                            }else{
                                appStoreAdapter.setApproveTitle(3600000 - (timecurrent - time), null, null, null);
                            }
                        }

                    } catch (Exception e) {
                    }
                    // A new user with expire_time of at most 90 and no groups clears the stored
                    // ids and returns before the classification.
                    if (uwgn.getIs_new() == 1 && uwgn.getExpire_time() <= 90 && uwgn.getData().size() == 0)
                    {
                        PreferenceUtil.putString2(this,"expireGroupId","");
                        return;
                    }
                    // Groups are sorted by expire_time: above 5 counts as not expired, exactly 0
                    // as expired, and anything else (1 to 5, or negative) as about to expire; only
                    // the expired ids are stored.
                    if (uwgn.getData().size() > 0) {
                        ArrayList<UserWorkGroup> listUwwg = new ArrayList<>();
                        ArrayList<UserWorkGroup> listUwwgExpire = new ArrayList<>();
                        ArrayList<UserWorkGroup> listUwwgExpire2 = new ArrayList<>();
                        for (int i=0;i<uwgn.getData().size();i++)
                        {
                            if(uwgn.getData().get(i).getExpire_time()>5)
                            {   // 保存未过期的组id
                                listUwwg.add(uwgn.getData().get(i));
                            }else if(uwgn.getData().get(i).getExpire_time() ==0){
                                listUwwgExpire2.add(uwgn.getData().get(i));
                            }else // 保存即将过期的组id
                            {
                                listUwwgExpire.add(uwgn.getData().get(i));
                            }
                        }
                        // Expired ids are joined with "-", so ids 12 and 40 are stored as "12-40";
                        // with none, an empty string replaces any earlier value.
                        if(listUwwgExpire2.size()>0){
                            StringBuffer sb = new StringBuffer();
                            for(int j =0;j<listUwwgExpire2.size();j++){
                                if(j ==0){
                                    sb.append(listUwwgExpire2.get(j).getId());
                                }else{
                                    sb.append(
                                            "-"+ listUwwgExpire2.get(j).getId());
                                }
                            }
                            PreferenceUtil.putString2(this,"expireGroupId",sb.toString());
                        }else{
                            PreferenceUtil.putString2(this,"expireGroupId","");
                        }
                    }else{
                        PreferenceUtil.putString2(this,"expireGroupId","");
                    }
                }
                break;
            case 579:
                MResult<ApproveFlowPath> approveFlowPathList = (MResult<ApproveFlowPath>) rs;
                // An empty result list does nothing. A flow-path count of zero or more than one
                // opens the flow list screen, and exactly one opens the send-approval screen
                // directly.
                if (approveFlowPathList.getObjects().size() > 0) {
                    ApproveFlowPath approveFlowPath = approveFlowPathList.getObjects().get(0);
                    if (approveFlowPath.getData().size() == 0 || approveFlowPath.getData().size() > 1) {//去审批流程列表界面
                        ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(this, 1, approveApp.getUrl(),
                                "", approveFlowPath.getIs_admin(), approveApp.getApprove_id(), approveApp.getApp_name(),
                                approveFlowPath.getData(), "");
                    } else {
                        // With a single flow, the type and group are built from that flow's fields
                        // combined with the tapped approveApp; the flow's tid is used as both
                        // group id and the third Group argument.
                        ApproveFlowPath.DataBean dataBean = approveFlowPath.getData().get(0);
                        ApproveType approveType = new ApproveType(
                                dataBean.getId(), approveApp.getApprove_id(), approveApp.getApp_name(),
                                dataBean.getTitle(), "0", "", approveApp.getUrl()

                        );
                        Group group = new Group(
                                dataBean.getTid(), dataBean.getFullname(), dataBean.getTid(), "", "", 0
                        );
                        gotoSendapprove(approveType, group);
                    }
                }
                break;
        }
    }

    /**
     * 计算活动最低价格并设置审批标题
     * @param uartl
     */
    private void setApproveActionPrice(UserWorkGroup uartl) {
        if (newUserAction != null && newUserAction.getActivityPrice().size() > 0) {
            double price;
            int is_activity = newUserAction.getIs_activity();
            if (1 == is_activity) {
                price = newUserAction.getActivityPrice().get(0).getPriceDouble();
                for (int i = 0; i < newUserAction.getActivityPrice().size(); i++) {
                    if (newUserAction.getActivityPrice().get(i).getPriceDouble() < price) {
                        price = newUserAction.getActivityPrice().get(i).getPriceDouble();
                    }
                }
            } else {
                price = newUserAction.getActivityPrice().get(0).getOriginal_price_double();
                for (int i = 0; i < newUserAction.getActivityPrice().size(); i++) {
                    if (newUserAction.getActivityPrice().get(i).getOriginal_price_double() < price) {
                        price = newUserAction.getActivityPrice().get(i).getOriginal_price_double();
                    }
                }
            }
            newUserAction.setMinPrice(price);
            appStoreAdapter.setApproveTitle(0L, uartl, null, newUserAction);
        } else {
            appStoreAdapter.setApproveTitle(0L, uartl, null, null);
        }
    }

    /**
     * Sorts in place by ascending expire_time, so index 0 is the group expiring soonest among
     * those passed in.
     */
    private void sortGroup(ArrayList<UserWorkGroup> uwgl) {
        Collections.sort(uwgl, new Comparator<UserWorkGroup>() {
            @Override
            public int compare(UserWorkGroup o1, UserWorkGroup o2) {
                if (o1.getExpire_time() > o2.getExpire_time()) {
                    return 1;
                }
                if (o1.getExpire_time() < o2.getExpire_time()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    //全部应用需要过滤掉我的应用
    private void allAppRemoveMyApp() {
        for (int i = 0; i < mMyAppItems.size(); i++) {
            App myapp = mMyAppItems.get(i);
            for (int j = 0; j < mOtherAppItems.size(); j++) {
                if (myapp.getApp_name().equals(mOtherAppItems.get(j).getApp_name())) {
                    mOtherAppItems.remove(j);
                }
            }
        }

    }

    //智能审核应用需要过滤掉我的应用
    private void approveAppRemoveMyApp() {
        for (int i = 0; i < mMyAppItems.size(); i++) {
            App myapp = mMyAppItems.get(i);
            for (int j = 0; j < mApproveAppItems.size(); j++) {
                if (myapp.getApp_name().equals(mApproveAppItems.get(j).getApp_name())) {
                    mApproveAppItems.remove(j);
                }
            }
        }

    }


    /**
     * Sorts in place by ascending getOrder value; the adapter then shows the list in that order.
     */
    private void sortDatas(ArrayList<App> orderListItems) {
        Collections.sort(orderListItems, new Comparator<App>() {
            @Override
            public int compare(App t1, App t2) {
                if (t1.getOrder() > t2.getOrder()) {
                    return 1;
                }
                if (t1.getOrder() < t2.getOrder()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult res) {
        switch (req.getId()) {
            case 421:
                ToastUtil.showToast(mappContext, res.getMsg());
                break;
            case 484:
                getDefaultData();
                // The adapter must receive the lists again, because getDefaultData assigns new
                // list objects to the fields.
                appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);
                break;
            case 574:
                //加载本地应用数据
                getNetAllAppFailed();
                //获取审批action
                getApproveAction();
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int status, int id) {
        switch (id) {
            case 484:
                getDefaultData();
                appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);
                break;
            case 485:
                break;
            case 574:
                getNetAllAppFailed();
                //获取审批action
                getApproveAction();
                break;
            case 578:
                break;
            case 579:
                break;
            default:
                super.callBackForGetDataFailed(status, id);
        }
    }

    /**
     * Rebuilds only the approval and other lists from the database or defaults and keeps the
     * current user list, then pushes all three to the adapter.
     */
    private void getNetAllAppFailed() {
        //全部应用
        initAllAppLocalData();
        allAppRemoveMyApp();
        sortDatas(mOtherAppItems);

        //智能审批
        initApproveAppLocalData();
        approveAppRemoveMyApp();
        sortDatas(mApproveAppItems);
        appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);
    }

    @Override
    public void callBackForServerData(HttpRequest req, String data) {
        switch (req.getId()) {
            case 421:
                parseAttendanceNumberData(data, req);
                break;
            case 497:
                try {
                    JSONObject object = new JSONObject(data);
                    int errCode = object.getInt("errcode");
                    // With errcode 0, consent counts only when data.consent is the string "1", and
                    // a missing consent is treated as "0"; a null data object does nothing at all.
                    if (errCode == 0) {
                        if (!object.isNull("data")) {
                            JSONObject data_json = object.getJSONObject("data");
                            String consent = "0";
                            if (!data_json.isNull("consent")) {
                                consent = data_json.getString("consent");
                            }
                            if ("1".equals(consent)) {
                                // Agreement is saved per user, so the next tap on "dingpan" skips
                                // request 497 through getDingProtocol's preference check.
                                PreferenceUtil.putBoolean2(this, "Has_Agree_DingDiskProtocol_" + getCurrentUser().getId(),
                                        true);
                                PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "1");
                                gotoDingDisk();
                            } else {
                                PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                                // Without consent, the protocol screen opens with the forwarded
                                // extras and goAll set to true, and this screen stays open.
                                Intent intent = new Intent(this, DingCloudDiskProtocolActivity.class);
                                intentPutExtra(intent);
                                intent.putExtra("goAll", true);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Any non-zero errcode marks the protocol as not agreed and shows the
                        // server's msg, or a default message when msg is absent.
                        PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                        String msg = "确认身份失败，请重试";
                        if (!object.isNull("msg")) {
                            msg = object.getString("msg");
                        }
                        ToastUtil.showToast(this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 解析考勤排班数量是否为0
     */
    private void parseAttendanceNumberData(String data, HttpRequest req) {
        try {
            JSONObject object = new JSONObject(data);
            // When errcode is 0 and data is an object with a number field, a value of 0 opens the
            // attendance type chooser and any other value opens attendance management; if data or
            // number is missing, nothing happens.
            if (object.getInt("errcode") == 0) {//成功
                if (object.has("data") && object.get("data") instanceof JSONObject) {
                    JSONObject data_json = object.getJSONObject("data");
                    if (data_json.has("number")) {
                        if (data_json.getInt("number") == 0) {
                            startActivity(new Intent(this, AttendanceTypeChooseActivity.class));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            Intent intent1 = new Intent(this, AttendanceManagementActivity.class);
                            intent1.putExtra("has_bottom_line", false);
                            intent1.putExtra("sign_type", 12);
                            intent1.putExtra("entrance", "4");
                            startActivity(intent1);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                }
            } else {//失败
                // On failure, the data field itself is shown as the message when present,
                // otherwise "请求失败".
                ToastUtil.showToast(this, object.has("data") ? object.getString("data") : "请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The send-approval screen gets the approval type's fields and the group; Integer.parseInt
     * requires the approve id to be a numeric string, and a non-numeric one throws
     * NumberFormatException.
     */
    private void gotoSendapprove(ApproveType approveType, Group group) {
        Intent ingsend = new Intent(this, SendApproveNewActivity.class);
        int mapprovetype = Integer.parseInt(approveType.getA_id());
        ingsend.putExtra("fromApproveType", true);
        ingsend.putExtra("approve_type_str", approveType.getName());
        ingsend.putExtra("approve_url", approveType.getUrl());
        ingsend.putExtra("approve_type", mapprovetype);
        ingsend.putExtra("s_id", approveType.getId());
        ingsend.putExtra("title", approveType.getTitle());
        ingsend.putExtra("entry", "12");
        ingsend.putExtra("fromgroup", true);
        ingsend.putExtra("groupinfo", group);
        ingsend.putExtra("workgroup_id", group.getGroup_id());
        ingsend.putExtra("workgroup_name", group.getNickname());
        startActivity(ingsend);
    }
}
