/*
 * Shows the user's app launcher as a four-column grid split into the user's own apps, approval
 * apps and other apps, and opens the matching screen when an app is tapped. On create, the lists
 * are first filled from the per-user local database (or built-in defaults) so the grid appears at
 * once; then request 484 fetches the user's apps, its success chains request 574 for all apps, and
 * that in turn fires request 578. Each HTTP request carries a numeric id, and the shared callbacks
 * switch on that id to route results, failures and progress dialogs. The three list fields are
 * shared with AppStoreAdapter and are pushed to it again after every reload.
 */
package org.lanvavo.dingwork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BasePullFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AddTeamActivity;
import org.lanvavo.dingwork.activity.CreateCompany1Activity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.SendApproveNewActivity;
import org.lanvavo.dingwork.activity.WorkStoreActivity;
import org.lanvavo.dingwork.adapter.AppStoreAdapter;
import org.lanvavo.dingwork.approve.activity.ApprovalTypeFlowPathListActivity;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.dingwork.db.AppDbClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.lanvavo.dingwork.entity.App;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.UserWorkGroupNew;
import org.lanvavo.dingwork.infostream.helper.ItemDragHelperCallback;
import org.lanvavo.dingwork.util.AppUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.PullRefreshView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Pull-to-refresh is turned off for this screen; the pull view's move events only drive the
 * gradient header and are forwarded to the hosting FirstPageActivity.
 */
public class AppStoreFragment extends BasePullFragment {

    /**
     * Kept as a field so the scroll listener can find the first visible item; it falls back to the
     * RecyclerView's layout manager if this is still null.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Pixel scroll offset past which the small title bar is shown; 0 means not yet computed, and
     * it is filled in on the first scroll event.
     */
    private int title_move_threshold = 0;
    private View titleTxt;
    private View titleLay;

    /**
     * Apps the user has pinned, in saved order; the approval and other lists never keep an app
     * with the same name as one here.
     */
    private ArrayList<App> mMyAppItems = new ArrayList<App>();
    private ArrayList<App> mApproveAppItems = new ArrayList<App>();
    private ArrayList<App> mOtherAppItems = new ArrayList<App>();
    private RecyclerView appStoreRcv;

    AppStoreAdapter appStoreAdapter;
    /**
     * App tapped from the approval group, kept here so the reply to request 579 can read its url,
     * approve id and name.
     */
    private App approveApp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, and pullRefreshView, which findView
        // assigns, is used right after that call.
        setContentView(R.layout.fragment_app_store);
        super.onCreate(savedInstanceState);
        setNo_show_cache_toast(true);
        pullRefreshView.setOnStartListener(new PullRefreshView.OnStartListener() {
            @Override
            public void onStartRefresh(PullRefreshView pull) {
                log_i("PullRefreshView.OnStartListener------------------onStartRefresh");
            }
        });
        // Refreshing is disabled, so the start listener above only logs and the pull gesture only
        // produces move and down events.
        pullRefreshView.setRefreshable(false);
        pullRefreshView.setOnMoveListener(onMoveListener);

        // Local data must be loaded before initRecyclerView, because the adapter is built with
        // these three lists.
        getDefaultData();
        initRecyclerView();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 85 dp rounded to pixels; for example, at density 3.0 it gives (int)(255 + 0.5) = 255 px,
        // and at density 2.0 it gives 170 px.
        pullDownDistance = (int) (85 * dm.density + 0.5f);
        // Starts the network chain 484, then 574, then 578, which replaces the local lists once
        // the replies arrive.
        getMyApps();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        animateUpFromCreat();
        // The app list is fetched again each time the fragment resumes, so changes made on other
        // screens show up here.
        getMyApps();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with hide/show do not get onResume, so becoming visible again also
        // triggers a reload.
        if (!hidden) {
            getMyApps();
        }
    }

    /**
     * Built-in default pinned apps, used only when the database holds no saved "app" rows for this
     * user.
     */
    private void initMyAppLocalData() {
        if (mMyAppItems == null) {
            mMyAppItems = new ArrayList<App>();
        }
        mMyAppItems.clear();
        mMyAppItems.add(new App("盯盘", "2"));
        mMyAppItems.add(new App("任务", "3"));
        mMyAppItems.add(new App("汇报", "4"));
        mMyAppItems.add(new App("考勤", "6"));
        mMyAppItems.add(new App("请假", "13"));
        mMyAppItems.add(new App("出差", "14"));
        mMyAppItems.add(new App("请款", "15"));
        mMyAppItems.add(new App("报销", "16"));
    }

    /**
     * Fills the other-apps list from the "app_other" table for this user, and falls back to a
     * fixed default set when the table is empty or the read returns null.
     */
    private void initAllAppLocalData() {

        // This replaces the field with a new list, so the adapter keeps its old list until
        // setAllItem is called.
        mOtherAppItems = AppDbClient.get(mappContext, getUser().getId()).select("app_other", getUser().getId());
        if (mOtherAppItems == null || mOtherAppItems.size() == 0) {
            if (mOtherAppItems == null) {
                mOtherAppItems = new ArrayList<App>();
            }
            mOtherAppItems.clear();
            mOtherAppItems.add(new App("记事", "1"));
            mOtherAppItems.add(new App("盯盘", "2"));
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
     * Same pattern as initAllAppLocalData, but for the "app_approve" table and the default
     * approval apps.
     */
    private void initApproveAppLocalData() {
        mApproveAppItems = AppDbClient.get(mappContext, getUser().getId()).select("app_approve", getUser().getId());
        if (mApproveAppItems == null || mApproveAppItems.size() == 0) {
            if (mApproveAppItems == null) {
                mApproveAppItems = new ArrayList<App>();
            }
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
     * Offline load: pinned apps come from the database or the defaults, then each group list is
     * loaded, stripped of pinned apps and sorted by order. It runs on create and again when
     * request 484 fails.
     */
    private void getDefaultData() {
        mMyAppItems = AppDbClient.get(mappContext, getUser().getId()).select("app", getUser().getId());
        if (mMyAppItems == null || mMyAppItems.size() == 0) {
            initMyAppLocalData();
        }
        initAllAppLocalData();
        // Removal must run after the pinned list is final, because it matches on the pinned app
        // names.
        allAppRemoveMyApp();
        sortDatas(mOtherAppItems);
        initApproveAppLocalData();
        approveAppRemoveMyApp();
        sortDatas(mApproveAppItems);
    }

    @Override
    protected void findView() {
        pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.frag_pull_view);
        rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
        gradientTopView = rootView.findViewById(R.id.gradientTopView);
        contentView = rootView.findViewById(R.id.contentView);
        titleTxt = rootView.findViewById(R.id.title_txt);
        titleLay = rootView.findViewById(R.id.appStoreTitle);

        appStoreRcv = (RecyclerView) rootView.findViewById(R.id.appStoreRcv);

    }

    /**
     * Runs only once; later reloads go through setMyAppItems or setAllItem instead of building a
     * new adapter.
     */
    private void initRecyclerView() {
        if (appStoreAdapter == null) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            appStoreRcv.setLayoutManager(gridLayoutManager);
            ItemDragHelperCallback callback = new ItemDragHelperCallback();
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(appStoreRcv);
            // The adapter gets the same touch helper that is attached to the RecyclerView, so
            // dragging inside the adapter can reorder pinned apps.
            appStoreAdapter = new AppStoreAdapter(getActivity(), touchHelper, mMyAppItems, mApproveAppItems, mOtherAppItems, appStoreRcv);

            // View type 1 is a normal app cell taking one of four columns; any other type fills
            // the whole row of 4, so headers sit on their own line.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeaderOrFooterPosition = appStoreAdapter.getItemViewType(position) != 1;
                    return isHeaderOrFooterPosition ? 4 : 1;
                }

            });

            // The adapter puts the App on each cell under R.id.TAG, and clickItem decides where to
            // go from its url.
            appStoreAdapter.setOnMyAppItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    App app = (App) view.getTag(R.id.TAG);
                    clickItem(app);

                }
            });

            appStoreAdapter.setHideSmallTitleListener(new AppStoreAdapter.OnHideSmallTitleListener() {
                @Override
                public void hideSmaleTitle() {
                    if (titleLay.getVisibility() == View.VISIBLE) {
                        titleLay.setVisibility(View.GONE);
                    }
                }
            });

            // Called when the user finishes editing the pinned apps; the edited list becomes the
            // field and its ids are sent to the server as a comma-separated string.
            appStoreAdapter.setOnMyAppEditCompleteListener(new AppStoreAdapter.OnMyAppEditCompleteListener() {
                @Override
                public void myAppEditComplete(ArrayList<App> mMyAllAppItems) {
                    mMyAppItems = mMyAllAppItems;
                    // The comma goes after every item except the last; for example, ids 2, 3 and 4
                    // give "2,3,4", and an empty list gives "".
                    int size = mMyAppItems.size();
                    String app_ids = "";
                    int pos = 0;
                    for (App app : mMyAppItems) {
                        if (pos < size - 1) {
                            app_ids += app.getApp_id() + ",";
                        } else {
                            app_ids += app.getApp_id();
                        }
                        pos++;
                    }
                    // Request 485; only its success writes mMyAppItems to the database, so a
                    // failed save leaves the old order stored locally.
                    saveAppOrder(app_ids);
                }
            });

            appStoreRcv.setAdapter(appStoreAdapter);
        }

    }

    @Override
    protected void setListener() {
        // Shows the small title bar once the list has scrolled past about 53 dp, and hides it
        // again below that.
        appStoreRcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (gridLayoutManager == null) {
                    gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                }

                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                View firstVisibleItemView = gridLayoutManager.findViewByPosition(firstVisibleItem);
                // The scroll offset is estimated as if every earlier item had the first visible
                // item's height; for example, item 2 with height 100 and top -30 gives 2*100+30 =
                // 230.
                int top = (firstVisibleItem) * firstVisibleItemView.getHeight() - firstVisibleItemView.getTop();
                log_i("onScrolled top =" + top);
                if (title_move_threshold == 0) {
                    title_move_threshold = BaseUtil.dip2px(getContext(), 53);
                }

                // If the threshold is 159 px (53 dp at density 3), an offset of 230 shows the bar
                // and an offset of 120 hides it.
                if (top > title_move_threshold) {
                    titleLay.setVisibility(View.VISIBLE);
                } else {
                    titleLay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Routes a tapped app by its url string to the matching screen and, for most cases, logs an
     * analytics event tagged with entry "appStore". A url that matches no case does nothing.
     */
    private void clickItem(App app) {
        String url = app.getUrl();

        HashMap<String, String> map = new HashMap<>();
        map.put("entry", "appStore");
        // Each case both opens a feature and records an event name; the approval urls share one
        // path that asks the server for the approval flow first.
        switch (url) {

            case "location":
                AppUtil.location(getActivity());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_dingwei", map);
                break;
            case "note":
                AppUtil.sendNote(getActivity());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_jishi", map);
                break;
            case "sign":
                AppUtil.sendQianDao(getActivity(), getUser().getId());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_qiandao", map);
                break;
            case "report":
                AppUtil.sendReport(getActivity(), getUser().getId());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_huibao", map);
                break;
            case "task":
                AppUtil.sendTask(getActivity(), getUser());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_renwu", map);
                break;
            case "okr":
                PreferenceUtil.putBoolean2(getActivity(), "action.showokr", true);
                AppUtil.sendOKR(getActivity(), getUser().getId());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_okr", map);
                break;
            case "approval":
                AppUtil.chooseApproveGroup(getActivity(), getUser().getId(), 0, "通用审批");
                MobclickAgent.onEvent(mappContext, "765_myapps_to_shenpi", map);
                break;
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
                // Stored before the group check, so the 579 reply can build the approval screen
                // from this app.
                approveApp = app;
                // If the user belongs to no company, the create/join dialog is shown and no flow
                // request is sent.
                if (noHasGroup()) return;
                getApproveFlowPath(app.getUrl());
                break;
            case "attendance":
                getAttendanceSignNumber();
                MobclickAgent.onEvent(mappContext, "765_myapps_to_kaoqin", map);
                break;
            case "gongchu":
                AppUtil.chooseApproveGroup(getActivity(), getUser().getId(), 3, "公出");
                break;
            case "dingpan":
                // The disk entry needs the calendar fragment's counters; while they are still
                // loading a toast is shown, and if the activity or fragment is missing the tap is
                // ignored.
                FirstPageActivity firstpageactivity = (FirstPageActivity) getActivity();
                if (firstpageactivity != null && firstpageactivity.caldarWorksFragment != null) {
                    if (!firstpageactivity.caldarWorksFragment.loadedallworks) {
                        ToastUtil.showToast(mappContext, "正在加载数据，请稍候!");
                        return;
                    }
                } else {
                    return;
                }
                getDingProtocol();
                MobclickAgent.onEvent(mappContext, "765_myapps_to_dingpan", map);
                break;
            case "vote":
                PreferenceUtil.putBoolean2(getActivity(), "action.showtp", true);
                AppUtil.sendVote(getActivity(), getUser().getId());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_faqitoupiao", map);
                break;
            case "notice":
                AppUtil.sendGongGao(getActivity(), getUser().getId());
                MobclickAgent.onEvent(mappContext, "765_myapps_to_fabugonggao", map);
                break;
            case "customer":
                PreferenceUtil.putBoolean2(getActivity(), "customer_app_red", true);
                MobclickAgent.onEvent(mappContext, "765_myapps_to_kehuguanli", map);
                AppUtil.customer(getActivity(), getUser().getId());
                break;
        }
    }

    /**
     * 检查群组状态
     */
    private boolean noHasGroup() {
        // The database call may return an Integer status or a Group; a Group counts as status 1,
        // and any other type leaves status at -1.
        Object group_status = GroupListDBClient.get(getActivity()).getNumNoDep(getUser().getId());
        int status = -1;
        if (group_status instanceof Integer) {
            status = (int) group_status;
        } else if (group_status instanceof Group) {
            status = 1;
        }
        // Only status 0 means no company; the dialog's confirm button opens company creation and
        // its cancel button opens team joining, via oklistener.
        if (status == 0) {
            MyNewDialog dialog = new MyNewDialog(getActivity(),
                    "", getResources().getString(R.string.tips_no_company),
                    "创建", "加入", oklistener);
            dialog.show();
            MobclickAgent.onEvent(getActivity(), "creat_team_dialog");
            return true;
        }
        return false;
    }

    /**
     * Request 484: fetches the user's pinned apps as a list of App parsed from each JSON item; a
     * success starts request 574.
     */
    private void getMyApps() {
        String url = addSysWebService("webservice.php?m=webservice&c=apps&a=myv4");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());

        // The number passed here is the id that every callback below switches on.
        HttpRequest request = new HttpRequest(484, url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new MResult<App>(jobject) {

                    @Override
                    public App parse(JSONObject jobj) throws DataParseException {
                        return new App(jobj);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    /**
     * Request 574: fetches all apps; the success handler splits them into the approval and other
     * groups.
     */
    private void getOtherApps() {
        String url = addSysWebService("webservice.php?m=webservice&c=apps&a=myallv4");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());

        HttpRequest request = new HttpRequest(574, url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new MResult<App>(jobject) {

                    @Override
                    public App parse(JSONObject jobj) throws DataParseException {
                        return new App(jobj);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    /**
     * Request 578: fetches the user's workgroups after the app lists settle; its result is not
     * used by any handler here, and its failures are ignored.
     */
    public void userWorkgroups() {
        String url = addSysWebService("webservice.php?m=webservice&c=user&a=userWorkgroupsv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser().getToken());
        HttpRequest userWgsrequest = new HttpRequest(578, url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {

                return new MResult<UserWorkGroupNew>(jobject) {
                    @Override
                    public UserWorkGroupNew parse(JSONObject jobj) throws DataParseException {
                        return new UserWorkGroupNew(jobj);
                    }
                };
            }
        };

        getDataFromServer(userWgsrequest);
    }

    /**
     * Request 579: asks for the approval flow paths of the given approval url; the reply decides
     * between a list screen and opening the send form directly.
     */
    public void getApproveFlowPath(String approve_url) {
        String serviceUrl = addSysWebService("webservice.php?m=webservice&c=user&a=approvev2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser().getToken());
        params.put("url", approve_url);
        HttpRequest req = new HttpRequest(579, serviceUrl, params) {
            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new MResult<ApproveFlowPath>(jobject) {
                    @Override
                    public ApproveFlowPath parse(JSONObject jobj) throws DataParseException {
                        return new ApproveFlowPath(jobj);
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    /**
     * Request 485 sends the comma-joined ids in "lists"; the handler only checks success, using a
     * BaseResult.
     */
    public void saveAppOrder(String app_ids) {
        String url = addSysWebService("webservice.php?m=webservice&c=apps&a=modifyv4");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lists", app_ids);
        params.put("token", getUser().getToken());
        params.put("v", getVersionString());

        HttpRequest request = new HttpRequest(485, url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new BaseResult(jobject);
            }
        };

        getDataFromServer(request);
    }

    /**
     * Request 421 asks how many attendance schedules the user has; callBackForServerData reads the
     * raw reply and opens one of two attendance screens.
     */
    private void getAttendanceSignNumber() {

        String url = addWebSignService("settings/schedule/number");
        HashMap<String, String> params = new HashMap<>();
        // setSignCommonData returns the map to use, and user_id is added to that returned map.
        params = setSignCommonData(params, "settings/schedule/number");
        params.put("user_id", getUser().getId());
        HttpRequest req = new HttpRequest(421, url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new MResult<BaseResult>(jobject) {

                    @Override
                    public BaseResult parse(JSONObject jobj) throws DataParseException {
                        return new BaseResult(jobj);
                    }
                };
            }
        };

        getDataFromServer(req);
    }

    /**
     * Opens the disk screen at once if this user already agreed to its protocol; otherwise request
     * 497 asks the server, and callBackForServerData handles the consent value.
     */
    private void getDingProtocol() {
        // The key includes the user id, so agreement is remembered per user on a shared device.
        String DING_AGREE_PROTOCOL = "Has_Agree_DingDiskProtocol_" + getUser().getId();
        boolean logintag = PreferenceUtil.getBoolean2(getActivity(), DING_AGREE_PROTOCOL);
        if (logintag) {
            // The global "isAgreeDingDiskProtocol" flag is set to "1" on this path as well, so it
            // matches the per-user key.
            PreferenceUtil.putString2(mappContext, "isAgreeDingDiskProtocol", "1");
            gotoDingDisk();
            return;
        }

        String url = "https://disk.example//app/agreement/agreementDetail";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        HttpRequest req = new HttpRequest(497, url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new BaseResult(jobject);
            }
        };

        getDataFromServer(req);
    }

    /**
     * Opens WorkStoreActivity with the calendar fragment's counters; it silently does nothing when
     * the host or that fragment is missing.
     */
    private void gotoDingDisk() {
        FirstPageActivity firstpageactivity = (FirstPageActivity) getActivity();
        if (firstpageactivity != null && firstpageactivity.caldarWorksFragment != null) {
            Intent intent = new Intent(getActivity(), WorkStoreActivity.class);
            intentPutExtra(firstpageactivity, intent);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Copies the counts and latest-item strings from the calendar fragment into the intent;
     * callers must have checked that caldarWorksFragment is not null.
     */
    private void intentPutExtra(FirstPageActivity firstpageactivity, Intent intent) {
        intent.putExtra("mnote_num", firstpageactivity.caldarWorksFragment.mnote_num);
        intent.putExtra("mtask_num", firstpageactivity.caldarWorksFragment.mtask_num);
        intent.putExtra("mapprove_num", firstpageactivity.caldarWorksFragment.mapprove_num);
        intent.putExtra("mreport_num", firstpageactivity.caldarWorksFragment.mreport_num);
        intent.putExtra("mokr_num", firstpageactivity.caldarWorksFragment.mokr_num);
        intent.putExtra("mgg_num", firstpageactivity.caldarWorksFragment.mgg_num);
        intent.putExtra("mvote_num", firstpageactivity.caldarWorksFragment.mvote_num);

        intent.putExtra("mlast_note_str", firstpageactivity.caldarWorksFragment.mlast_note_str);
        intent.putExtra("mlast_task_str", firstpageactivity.caldarWorksFragment.mlast_task_str);
        intent.putExtra("mlast_approve_str", firstpageactivity.caldarWorksFragment.mlast_approve_str);
        intent.putExtra("mlast_report_str", firstpageactivity.caldarWorksFragment.mlast_report_str);
        intent.putExtra("mlast_okr_str", firstpageactivity.caldarWorksFragment.mlast_okr_str);
        intent.putExtra("mlast_vote_str", firstpageactivity.caldarWorksFragment.mlast_vote_str);
        intent.putExtra("mlast_gg_str", firstpageactivity.caldarWorksFragment.mlast_gg_str);
    }

    /**
     * A progress dialog is shown only for requests the user started with a tap (579, 421, 497);
     * background list loads show none.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 579:
                showProgressDialog("请稍后");
                break;
            case 421:
                showProgressDialog("请稍后");
                break;
            case 497:
                showProgressDialog("正在进入盯盘");
                break;
        }
    }

    /**
     * Cancels the dialog for the same three ids, so every dialog shown before the reply is closed
     * afterwards.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 579:
                cancelProgressDialog();
                break;
            case 421:
                cancelProgressDialog();
                break;
            case 497:
                cancelProgressDialog();
                break;
        }
    }

    /**
     * Handles parsed replies by request id: 484 and 574 refresh the lists and the database, 485
     * stores the saved order, and 579 opens the approval screens.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request,
                                        BaseResult result) {
        switch (request.getId()) {
            case 484:
                MResult<App> res484 = (MResult<App>) result;
                // The old list is emptied and then replaced by the server's list, which becomes
                // the new pinned set.
                if (mMyAppItems != null) {
                    mMyAppItems.clear();
                }
                mMyAppItems = res484.getObjects();

                // The all-apps request starts here so that pinned apps can be removed from it once
                // it returns.
                getOtherApps();

                // The stored rows are cleared before inserting, so the table always matches the
                // latest server list instead of growing.
                AppDbClient.get(mappContext, getUser().getId()).clear("app", getUser().getId());
                AppDbClient.get(mappContext, getUser().getId()).insert("app", mMyAppItems, getUser().getId());
                appStoreAdapter.setMyAppItems(mMyAppItems);
                break;
            // The order save succeeded, so the in-memory pinned list replaces the stored "app"
            // rows.
            case 485:
                AppDbClient.get(mappContext, getUser().getId()).clear("app", getUser().getId());
                AppDbClient.get(mappContext, getUser().getId()).insert("app", mMyAppItems, getUser().getId());
                break;
            // Every app is split by its group name: the literal checked below sends it to the
            // approval list, and anything else goes to the other list.
            case 574:
                MResult<App> res = (MResult<App>) result;
                ArrayList<App> objs = res.getObjects();
                if (mApproveAppItems != null) {
                    mApproveAppItems.clear();
                }

                if (mOtherAppItems != null) {
                    mOtherAppItems.clear();
                }
                // Both lists are written to the database before pinned apps are removed, so the
                // tables keep the full server lists.
                for (int i = 0; i < objs.size(); i++) {
                    App app = objs.get(i);
                    if ("智能审批".equals(app.getGroups())) {
                        mApproveAppItems.add(app);
                    } else {
                        mOtherAppItems.add(app);
                    }
                }

                AppDbClient.get(mappContext, getUser().getId()).clear("app_approve", getUser().getId());
                AppDbClient.get(mappContext, getUser().getId()).insert("app_approve", mApproveAppItems, getUser().getId());

                AppDbClient.get(mappContext, getUser().getId()).clear("app_other", getUser().getId());
                AppDbClient.get(mappContext, getUser().getId()).insert("app_other", mOtherAppItems, getUser().getId());

                // Pinned apps are removed and sorted after storing, which matches what
                // getDefaultData shows when offline.
                approveAppRemoveMyApp();
                sortDatas(mApproveAppItems);
                allAppRemoveMyApp();
                sortDatas(mOtherAppItems);
                appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);
                // Workgroups are fetched last, after both the success and the failure of 574.
                userWorkgroups();
                break;
            // Reply ignored; the request needs no action here.
            case 578:
                break;
            case 579:
                MResult<ApproveFlowPath> approveFlowPathMResult = (MResult<ApproveFlowPath>) result;
                if (approveFlowPathMResult.getObjects().size() > 0) {
                    ApproveFlowPath apf = approveFlowPathMResult.getObjects().get(0);
                    // Zero or several flow paths open the list screen to choose one; exactly one
                    // path skips the list and goes straight to the send form.
                    if (apf.getData().size() == 0 || apf.getData().size() > 1) {
                        ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(getActivity(), 1,
                                approveApp.getUrl(), "", apf.getIs_admin(), approveApp.getApprove_id(),
                                approveApp.getApp_name(), apf.getData(), "");
                    } else {
                        // The single path's id and title, with the tapped app's approve id, name
                        // and url, build the type, and its tid and fullname build the group.
                        ApproveFlowPath.DataBean data = apf.getData().get(0);
                        ApproveType approveType = new ApproveType(data.getId(), approveApp.getApprove_id(), approveApp.getApp_name(), data.getTitle(), "0", "", approveApp.getUrl());
                        Group g = new Group(data.getTid(), data.getFullname(), data.getTid(), "", "", 0);
                        gotoSendapprove(approveType, g);
                    }
                }
                break;
        }
    }

    /**
     * parse attendance number data
     */
    private void parseAttendanceNumberData(String result, HttpRequest request) {
        // Reads the raw reply of request 421: with errcode 0 and a data object holding number, it
        // opens a screen; any other errcode shows a toast.
        try {
            JSONObject ja = new JSONObject(result);
            int errcode = ja.getInt("errcode");
            if (errcode == 0) {
                if (ja.has("data")) {
                    if (ja.get("data") instanceof JSONObject) {
                        JSONObject data = ja.getJSONObject("data");
                        if (data.has("number")) {
                            int number = data.getInt("number");
                            // 0 schedules opens the type-choose screen to set attendance up; any
                            // other count, such as 3, opens the management screen with sign_type
                            // 12 and entrance "4".
                            if (number == 0) {
                                startActivity(new Intent(getActivity(), AttendanceTypeChooseActivity.class));
                                getActivity().overridePendingTransition(org.lanvavo.dingwork.R.anim.right_in, org.lanvavo.dingwork.R.anim.left_out);
                            } else {
                                Intent intent = new Intent(getActivity(), AttendanceManagementActivity.class);
                                intent.putExtra("has_bottom_line", false);
                                intent.putExtra("sign_type", 12);
                                intent.putExtra("entrance", "4");
                                startActivity(intent);
                                getActivity().overridePendingTransition(org.lanvavo.dingwork.R.anim.right_in, org.lanvavo.dingwork.R.anim.left_out);
                            }
                        }
                    }
                }
            } else {
                // A default message is used unless the reply has a "data" field, whose text is
                // shown instead.
                String msg = "请求失败";
                if (ja.has("data")) {
                    msg = ja.getString("data");
                }
                ToastUtil.showToast(getActivity(), msg);
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON, or has no errcode, is only logged; no screen opens
            // and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Removes from the other list every app whose name matches a pinned app; it compares all
     * pairs, so the cost is pinned count times list size.
     */
    private void allAppRemoveMyApp() {
        for (int i = 0; i < mMyAppItems.size(); i++) {
            App app1 = mMyAppItems.get(i);
            for (int j = 0; j < mOtherAppItems.size(); j++) {
                App app2 = mOtherAppItems.get(j);
                if (app1.getApp_name().equals(app2.getApp_name())) {
                    mOtherAppItems.remove(j);
                    // Stepping back after a removal re-checks the item that moved into slot j; for
                    // example, other [A,B,B] with pinned [B] becomes [A] instead of [A,B].
                    j--;
                }
            }
        }
    }

    /**
     * Same name-based removal as allAppRemoveMyApp, applied to the approval list.
     */
    private void approveAppRemoveMyApp() {
        for (int i = 0; i < mMyAppItems.size(); i++) {
            App app1 = mMyAppItems.get(i);
            for (int j = 0; j < mApproveAppItems.size(); j++) {
                App app2 = mApproveAppItems.get(j);
                if (app1.getApp_name().equals(app2.getApp_name())) {
                    mApproveAppItems.remove(j);
                    j--;
                }
            }
        }
    }

    /**
     * Sorts in place by getOrder ascending, for example orders 3,1,2 become 1,2,3;
     * Collections.sort is stable, so apps with equal order keep their relative positions.
     */
    private void sortDatas(ArrayList<App> arr) {
        Collections.sort(arr, new Comparator<App>() {
            @Override
            public int compare(App app1, App app2) {
                if (app1.getOrder() > app2.getOrder()) {
                    return 1;
                } else if (app1.getOrder() < app2.getOrder()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Server-reported failures: 484 falls back to local data, 574 falls back to local group lists
     * and still fetches workgroups, and 421 shows the server message.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult result) {
        switch (request.getId()) {
            case 484:
                getDefaultData();
                appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);
                break;
            // A failed order save is not reported; the database keeps the previously stored order.
            case 485:

                break;
            case 574:
                getNetAllAppFailed();
                userWorkgroups();
                break;
            case 421:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
        }
    }

    /**
     * Transport-level failures use the same fallbacks as callBackForServerFailed; 578 and 579 are
     * silenced, and any other id goes to the base handling.
     */
    @Override
    protected void callBackForGetDataFailed(int errorType, int requestcode) {
        switch (requestcode) {
            case 578:
            case 579:
                break;
            case 484:
                getDefaultData();
                appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);
                break;
            case 485:

                break;
            case 574:
                getNetAllAppFailed();
                userWorkgroups();
                break;
            default:
                super.callBackForGetDataFailed(errorType, requestcode);
                break;
        }

    }

    /**
     * Offline rebuild of the two group lists with the current pinned list, pushed to the adapter
     * so the grid shows without the network.
     */
    private void getNetAllAppFailed() {
        initAllAppLocalData();
        allAppRemoveMyApp();
        sortDatas(mOtherAppItems);

        initApproveAppLocalData();
        approveAppRemoveMyApp();
        sortDatas(mApproveAppItems);
        appStoreAdapter.setAllItem(mMyAppItems, mApproveAppItems, mOtherAppItems);
    }

    /**
     * Raw-string replies for 497 (disk protocol) and 421 (attendance count), which are read here
     * as JSON instead of through callBackForServerSucess.
     */
    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        switch (request.getId()) {
            case 497:
                JSONObject joApp;
                try {
                    joApp = new JSONObject(result);
                    int errcode = joApp.getInt("errcode");
                    if (errcode == 0) {
                        if (!joApp.isNull("data")) {
                            JSONObject data = joApp.getJSONObject("data");
                            // A missing or null consent counts as "0", meaning not agreed.
                            String consent = "0";
                            if (!data.isNull("consent")) {
                                consent = data.getString("consent");
                            }
                            // Consent "1" stores both the per-user key and the global flag, so the
                            // next tap skips the request and opens the disk directly.
                            if ("1".equals(consent)) {
                                String DING_AGREE_PROTOCOL = "Has_Agree_DingDiskProtocol_" + getUser().getId();
                                PreferenceUtil.putBoolean2(getActivity(), DING_AGREE_PROTOCOL, true);
                                PreferenceUtil.putString2(getActivity(), "isAgreeDingDiskProtocol", "1");
                                gotoDingDisk();
                            } else {
                                // Without consent, the protocol screen opens with the same
                                // counters and goAll set; if the host or calendar fragment is
                                // missing, nothing opens.
                                PreferenceUtil.putString2(getActivity(), "isAgreeDingDiskProtocol", "0");
                                FirstPageActivity firstpageactivity = (FirstPageActivity) getActivity();
                                if (firstpageactivity != null && firstpageactivity.caldarWorksFragment != null) {
                                    Intent intent = new Intent(getActivity(), DingCloudDiskProtocolActivity.class);
                                    intentPutExtra(firstpageactivity, intent);
                                    intent.putExtra("goAll", true);
                                    startActivity(intent);
                                } else {
                                    return;
                                }
                            }
                        }
                    } else {
                        // A non-zero errcode also resets the global flag to "0" and shows the
                        // server msg, or a default text if msg is null.
                        PreferenceUtil.putString2(getActivity(), "isAgreeDingDiskProtocol", "0");
                        String msg = "确认身份失败，请重试";
                        if (!joApp.isNull("msg")) {
                            msg = joApp.getString("msg");
                        }
                        ToastUtil.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 421:
                parseAttendanceNumberData(result, request);
                break;
        }
    }

    /**
     * Pull distance drives only the gradient header, since refresh is disabled.
     */
    private void setPullViewsStatus(int distance) {
        setGradientTopView(distance);
    }

    /**
     * Each pull move and release is forwarded to the host activity's listener first, so the host
     * can react to the same gesture.
     */
    private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {
        @Override
        public void onMove(int distance) {
            ((FirstPageActivity) getActivity()).getOnMoveListener().onMove(distance);
            // The gradient is updated with the same distance that was forwarded to the host.
            setPullViewsStatus(distance);
            log_i("onMoveListener--------------------------onMove");
        }

        @Override
        public void onDown() {
            ((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
            // On release the gradient resets to 0 and hideMe is called.
            setGradientTopView(0);
            hideMe();
            log_i("onMoveListener--------------------------onDown");
        }

        @Override
        public void onRefreshFinish() {
        }
    };


    /**
     * Opens the approval send form with the chosen type and group; approve_type is parsed as an
     * int from getA_id, so that value must be numeric text.
     */
    private void gotoSendapprove(ApproveType approveType, Group g) {
        Intent i0 = new Intent(getActivity(), SendApproveNewActivity.class);
        int approve_type = Integer.parseInt(approveType.getA_id());
        i0.putExtra("fromApproveType", true);
        i0.putExtra("approve_url", approveType.getUrl());
        i0.putExtra("approve_type", approve_type);
        i0.putExtra("s_id", approveType.getId());
        i0.putExtra("title", approveType.getTitle());
        i0.putExtra("approve_type_str", approveType.getName());
        i0.putExtra("entry", "12");
        i0.putExtra("fromgroup", true);
        // The whole group goes under "groupinfo", and its id and nickname are also sent as
        // separate extras.
        i0.putExtra("groupinfo", g);
        i0.putExtra("workgroup_id", g.getGroup_id());
        i0.putExtra("workgroup_name", g.getNickname());

        startActivity(i0);
    }

    /**
     * Buttons of the no-company dialog shown by noHasGroup; each one opens a screen and logs its
     * own analytics event.
     */
    private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {

        // Confirm opens company creation with "from" set to "4" and logs two events, one before
        // and one after starting the activity.
        @Override
        public void confirmmydialog() {
            MobclickAgent.onEvent(getActivity(), "743_createteam");
            Intent intent = new Intent(mappContext, CreateCompany1Activity.class);
            intent.putExtra("from", "4");
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "creat_team_dialog_ok");
        }

        // Cancel opens the join-team screen instead of only closing the dialog.
        @Override
        public void cancelmydialog() {
            Intent intent = new Intent(getActivity(), AddTeamActivity.class);
            getActivity().startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "creat_team_dialog_cancel");
        }
    };
}
