/*
 * Shows the members of one location-sharing group, split into an online section and an offline
 * section. onCreate asks the application for a location fix. The resulting
 * "org.lanvavo.dingwork.location" broadcast reaches handleEvent, which requests the member list
 * from the server, with coordinates only when the fix succeeded. The response rebuilds plist,
 * which the adapter displays, and personlocationList, which holds members only. A manage mode
 * (mStatus 1) adds an "add member" header and delete actions. Deleting a member or the whole group
 * calls the server and then sends Rong IM private messages to the affected users. isChange records
 * edits, and onDestroy announces them with a local broadcast.
 */
package org.lanvavo.dingwork.stuffLocation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.stuffLocation.adapter.LocationMemberListAdapter;
import org.lanvavo.dingwork.stuffLocation.entity.Locationstatus;
import org.lanvavo.dingwork.stuffLocation.entity.PersonLocationInfo;
import org.lanvavo.dingwork.stuffLocation.interface2.IondelbtnClickListener;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Describe: 组员列表
 */

public class LocationMemberListActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mButtonTitleLeft;
    private TextView mTvMenu1;
    private TextView mTvMenu2;
    private TextView mTvMenu3;
    private RelativeLayout mTitlebar;
    private RecyclerView mRv;
    private TextView mTvDelete;
    private View headview;
    /**
     * Overwritten by getExras from the "groupId" extra; every server request in this class sends
     * it as group_id.
     */
    private String groupId = "";
    /**
     * initView writes this to the header, so getExras must fill it before initView runs; a rename
     * returned in onActivityResult replaces it.
     */
    private String groupName = "";
    private ArrayList<SimpleUser> userselList;
    private View headviewAdd;
    /**
     * Both child screens are started with request code 1, so onActivityResult tells them apart
     * only by these result codes.
     */
    public static int RESULTCODE_UPDATE = 1000;
    public static int RESULTCODE_ADDMEMBER = 1001;
    /**
     * 0 is normal mode and 1 is manage mode; item clicks open the trace map only in mode 0.
     */
    private int mStatus;
    private ProgressBar mProgressbar;
    private RelativeLayout mRvGroupname;
    private TextView mTvGroupname;
    private ImageView mArrow;
    /**
     * 是否有变化
     */
    private boolean isChange;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver mReceiver;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced. Besides member rows it can hold one section-marker row of item type 1.
     */
    private List<PersonLocationInfo> plist = new ArrayList<>();
    private LinearLayout mLayoutAdd;
    private LocationMemberListAdapter mLocationMemberListAdapter;
    private RefreshLoadmoreLayout mRefreshlayout;
    /**
     * Holds real members only, with no marker row; its size decides whether a delete removes one
     * member or the whole group.
     */
    private List<PersonLocationInfo> personlocationList = new ArrayList<>();
    private View distance;
    private ImageView mWenhao;
    /**
     * True once the help page has been opened, which picks the wenhao icon over wenhao2.
     */
    private boolean isnew;
    /**
     * mSize counts recipients still waiting in the throttled group-deletion sender, and mPosition
     * is the next index into its list.
     */
    private int mSize;
    private int mPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener, because the listeners attach to the adapter it
        // creates. The receiver is registered before getLocation so the location broadcast cannot
        // arrive before anything is listening.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylocationlist);
        initView();
        initListener();
        registerReceiver();
        getLocation();
        BaseUtil.setUmengEvent(mappContext, "743_peoplelocation_locationpage");
    }

    /**
     * Uses the context-wide registerReceiver, not LocalBroadcastManager, so it must be released
     * with unregisterReceiver in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter("org.lanvavo.dingwork.location");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * Location runs in the application, and its result comes back as the
     * "org.lanvavo.dingwork.location" broadcast that handleEvent handles. The progress bar stays
     * visible until the list request's onAfter hides it.
     */
    private void getLocation() {
        ((DingdingApplication) mappContext).nowgetlocation();
        mProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * A broadcast without the "success" extra counts as a failure, and the list is still fetched,
     * only without coordinates.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
            boolean isSuccess = intent.getBooleanExtra("success", false);
            if (isSuccess) {
                //定位成功
                getMemberListData(true);
            } else {
                //定位失败
                getMemberListData(false);
            }
        }
    }

    @Override
    protected void getExras() {
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        userselList = getIntent().getParcelableArrayListExtra("exeuserList");
    }

    /**
     * Puts no "exeuserList" extra, so on this path getParcelableArrayListExtra leaves userselList
     * null.
     */
    public static void startLocationMemberActivity(Activity activity, String groupId, String groupName) {
        Intent intent = new Intent(activity, LocationMemberListActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        activity.startActivity(intent);
    }

    /**
     * View lookup is done in initView, called from onCreate, so this hook stays empty.
     */
    @Override
    protected void findView() {

    }

    private void initView() {
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mTvMenu1 = (TextView) findViewById(R.id.tv_menu1);
        mTvMenu1.setOnClickListener(this);
        mTvMenu2 = (TextView) findViewById(R.id.tv_menu2);
        mTvMenu2.setOnClickListener(this);
        mTvMenu3 = (TextView) findViewById(R.id.tv_menu3);
        mTvMenu3.setOnClickListener(this);
        mTitlebar = (RelativeLayout) findViewById(R.id.titlebar);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvDelete.setOnClickListener(this);
        // headview becomes the adapter's permanent header. headviewAdd is only inflated here;
        // enterManage adds it and enterNormal removes it.
        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        //设置适配器
        mLocationMemberListAdapter = new LocationMemberListAdapter(plist);
        //添加头部
        headview = LayoutInflater.from(this).inflate(R.layout.headview_locationname, null);
        mRvGroupname = (RelativeLayout) headview.findViewById(R.id.rv_groupname);
        mRvGroupname.setOnClickListener(this);
        mTvGroupname = (TextView) headview.findViewById(R.id.tv_groupname);
        mTvGroupname.setText(groupName);
        distance = headview.findViewById(R.id.distance);
        mLocationMemberListAdapter.setHeaderView(headview);
        //添加
        headviewAdd = LayoutInflater.from(this).inflate(R.layout.headview_locationadd,null);
        mLayoutAdd = (LinearLayout) headviewAdd.findViewById(R.id.layout_add);
        mLayoutAdd.setOnClickListener(this);
        mRv.setAdapter(mLocationMemberListAdapter);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mTitlebar.setOnClickListener(this);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mRv.setOnClickListener(this);
        //刷新
        mRefreshlayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshlayout);
        mWenhao = (ImageView) findViewById(R.id.wenhao);
        mWenhao.setOnClickListener(this);
        // "stuffguide" is set to true when the help page is opened in onClick, after which the
        // plain wenhao icon is shown.
        isnew = PreferenceUtil.getBoolean2(mContext,"stuffguide");
        if (isnew == true){
            mWenhao.setImageResource(R.drawable.wenhao);
        }else {
            mWenhao.setImageResource(R.drawable.wenhao2);
        }
    }

    /**
     * Listeners are attached in initListener, called from onCreate.
     */
    @Override
    protected void setListener() {

    }

    private void initListener() {
        // With a single member left, removing that member would empty the group, so a dialog
        // offers to delete the whole group instead. Example: with members A and B, deleting A
        // calls delMember(A's uid); with only A, showDelDialog appears.
        mLocationMemberListAdapter.setOnDelClickLister(new IondelbtnClickListener() {
            @Override
            public void onClick(PersonLocationInfo personLocationInfo) {
                if (personlocationList.size() == 1) {
                    showDelDialog();
                } else {
                    delMember(personLocationInfo.getUid());
                }


            }
        });
        // Item clicks act only in normal mode and on rows with a non-empty id. The current user's
        // own row always opens the map. For other rows, status "1" with is_location "1" opens the
        // map. Status "1" without a location, "0" (pending) and "2" (declined) each show a toast.
        // Any other status does nothing.
        mLocationMemberListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 点击成员查看位置轨迹
                if (mStatus == 0 && !TextUtils.isEmpty(plist.get(position).getId())) {
                    if (plist.get(position).getUid().equals(getCurrentUser().getId())) {
                        goMap(position);
                        return;
                    }
                    if ("1".equals(plist.get(position).getStatus())) {
                        if ("1".equals(plist.get(position).getIs_location())) {
                            goMap(position);
                        } else {
                            ToastUtil.showToast(LocationMemberListActivity.this, "无法获取对方的位置，请联系对方了解情况");
                        }
                    } else if ("0".equals(plist.get(position).getStatus())) {
                        ToastUtil.showToast(LocationMemberListActivity.this, "对方还未同意你的定位要求，无法查看");
                    } else if ("2".equals(plist.get(position).getStatus())) {
                        ToastUtil.showToast(LocationMemberListActivity.this, "对方未同意你的定位要求，无法查看");
                    }
                }
            }
        });
        // Pull-to-refresh reruns the whole locate-then-fetch cycle; load-more is switched off
        // below because the list arrives in one response.
        mRefreshlayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
                getLocation();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {

            }
        });
        mRefreshlayout.setLoadmoreable(false);
    }

    /**
     * The trace screen receives today's date from the device clock as yyyy-MM-dd, plus the
     * member's uid, name and the row id as prepage_id.
     */
    private void goMap(int position) {
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        String time = sim.format(new Date());
        Intent intent = new Intent(LocationMemberListActivity.this, LocationTraceActivity.class);
        intent.putExtra("uid", plist.get(position).getUid());
        intent.putExtra("username", plist.get(position).getUser_name());
        intent.putExtra("location_date", time);
        intent.putExtra("prepage_id", plist.get(position).getId());
        startActivity(intent);
    }

    /**
     * 获取组成员
     */
    private void getMemberListData(final boolean isSuccess) {
        // lat and lng come from the base class's last position and are sent only when the fix
        // succeeded; otherwise the server gets just the user and group.
        HashMap map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);
        if (isSuccess) {
            map.put("lat", getPosition().getLat());
            map.put("lng", getPosition().getLng());
        }

        HttpRequest request = new HttpRequest(0, "https://location.example/app/user/list", map) {


            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString(), PersonLocationInfo.class);
            }

        };

        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack<PersonLocationInfo>() {
            @Override
            public void onSuccess(HttpRequest request, PersonLocationInfo personLocationInfo) {
                // Both lists are rebuilt from scratch. Example: online [A, B] and offline [C] give
                // plist = A, B, marker, C (four rows) and personlocationList = A, B, C (three).
                // The distance view shows only when someone is online, and the marker is added
                // only when someone is offline.
                plist.clear();
                personlocationList.clear();
                List<PersonLocationInfo.OnlineBean> online = personLocationInfo.getOnline();
                List<PersonLocationInfo.OfflineBean> offline = personLocationInfo.getOffline();
                if (online != null && online.size() > 0) {
                    distance.setVisibility(View.VISIBLE);
                    for (int i = 0; i < online.size(); i++) {
                        PersonLocationInfo.OnlineBean onlineBean = online.get(i);
                        PersonLocationInfo p1 = new PersonLocationInfo(onlineBean.getId(),onlineBean.getUid(),onlineBean.getGroup_id(),
                                onlineBean.getStatus(),onlineBean.getCreatetime(),onlineBean.getUser_name(),onlineBean.getAvatar(),
                                onlineBean.getDistance(),onlineBean.getAddress(),onlineBean.getIs_location());
                        p1.setOnline(true);
                        p1.setItemType(2);
                        plist.add(p1);
                        personlocationList.add(p1);
                    }
                }else {
                    distance.setVisibility(View.GONE);
                }
                if (offline != null && offline.size() > 0) {
                    PersonLocationInfo p = new PersonLocationInfo();
                    p.setItemType(1);
                    plist.add(p);
                    for (int i = 0; i < offline.size(); i++) {
                        PersonLocationInfo.OfflineBean offlineBean = offline.get(i);
                        PersonLocationInfo p2 = new PersonLocationInfo(offlineBean.getId(),offlineBean.getUid(),offlineBean.getGroup_id(),
                                offlineBean.getStatus(),offlineBean.getCreatetime(),offlineBean.getUser_name(),offlineBean.getAvatar(),
                                offlineBean.getDistance(),offlineBean.getAddress(),offlineBean.getIs_location());
                        p2.setOnline(false);
                        p2.setItemType(2);
                        plist.add(p2);
                        personlocationList.add(p2);
                    }
                }

                // The adapter is notified only after both lists are complete, because it reads
                // plist directly.
                mRefreshlayout.refreshSuccess();
                mLocationMemberListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorResult) {
                // On either kind of failure, plist keeps its previous rows; only the refresh
                // indicator is reset.
                mRefreshlayout.refreshFailed();
                ToastUtil.showToast(LocationMemberListActivity.this, "获取成员列表失败");
            }

            @Override
            public void onNetWorkFailure(int errorCode, HttpRequest request) {
                mRefreshlayout.refreshFailed();
            }

            @Override
            public void onAfter(HttpRequest request) {
                // Runs after success or failure and hides the progress bar that getLocation
                // showed.
                mProgressbar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 删除成员
     *
     * @param memberId
     */
    private void delMember(final String memberId) {
        // On success the list is refreshed through a new location fix, the removed member is
        // messaged, and isChange makes onDestroy broadcast the edit. The failure callback is
        // empty, so a failed delete gives no feedback.
        HashMap map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);
        map.put("member_id", memberId);

        HttpRequest request = new HttpRequest(0, "https://location.example/app/user/del", map) {


            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }

        };

        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object o) {
                isChange = true;
                getLocation();
                setDelMessage(memberId);
                ToastUtil.showToast(LocationMemberListActivity.this, "删除成功");
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorResult) {
            }
        });

    }


    /**
     * Returning false leaves back-key handling to the default path.
     */
    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps on the header, the add header, the title bar and the help icon all arrive here
        // through the shared listener.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.tv_menu1:
                //进入管理模式
                enterManage();
                break;
            case R.id.tv_menu2:
                //查看位置权限
                Intent intent = new Intent(this, LocationUsersActivity.class);
                intent.putExtra("uid", getCurrentUser().getId());
                intent.putExtra("group_id", groupId);
                startActivity(intent);
                break;
            case R.id.tv_menu3:
                enterNormal();
                break;
            case R.id.tv_delete:
                delLocationGroupDialog();
                break;
            case R.id.rv_groupname:
                //组名修改
                Intent nameIntent = new Intent(this, GroupNameChangeActivity.class);
                nameIntent.putExtra("groupId",groupId);
                nameIntent.putExtra("groupName",groupName);
                // Rename and add-member both use request code 1; see the result-code fields.
                startActivityForResult(nameIntent,1);
                break;
            case R.id.layout_add:
                //添加人
                Intent intent1 = new Intent(mappContext, SelMemberFragmentActivity.class);
                intent1.putExtra("list_type", 2);// 部门查看
                intent1.putExtra("selme", false);// 无需选择自己
                intent1.putExtra("first_me", false);// 自己不排在第一个
                intent1.putExtra("titlestr", "选择");
                intent1.putExtra("entry", "10");
                intent1.putExtra("addtype", "1");
                intent1.putExtra("for_location",true);
                intent1.putExtra("groupId",groupId);
                startActivityForResult(intent1,1);
                break;
            case R.id.wenhao:
                Intent web = new Intent(mappContext,StuffLocationWebActivity.class);
                web.putExtra("weburl","http://web.example/dingtoutiao/problem_summary.html");
                startActivity(web);
                // The flag persists across launches, so later visits show the plain icon.
                PreferenceUtil.putBoolean2(mContext,"stuffguide",true);
                mWenhao.setImageResource(R.drawable.wenhao);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULTCODE_UPDATE result must carry a non-null intent with "groupname". Result codes
        // other than the two handled here are ignored.
        if (resultCode == RESULTCODE_UPDATE) {
            groupName = data.getStringExtra("groupname");
            mTvGroupname.setText(groupName);
            isChange = true;
        }else if (resultCode == RESULTCODE_ADDMEMBER){
            //添加成员后重新定位并刷新列表
            getLocation();
        }
    }

    /**
     * 管理模式
     */
    private void enterManage() {
        // tv_menu1 is hidden in manage mode and tv_menu3 in normal mode, so entering and leaving
        // alternate, and the add header is never added twice.
        mStatus = 1;
        //设置添加头
        mLocationMemberListAdapter.addHeaderView(headviewAdd);
        mTvDelete.setVisibility(View.VISIBLE);
        mTvMenu1.setVisibility(View.GONE);
        mTvMenu2.setVisibility(View.GONE);
        mLocationMemberListAdapter.setMode(true);
        mLocationMemberListAdapter.notifyDataSetChanged();

        mTvMenu3.setVisibility(View.VISIBLE);
    }

    /**
     * 普通模式
     */
    private void enterNormal() {
        // Reverses enterManage: it removes the add header, hides delete controls and restores the
        // normal menu items.
        mStatus = 0;
        //移除添加头
        mLocationMemberListAdapter.removeHeaderView(headviewAdd);
        mTvDelete.setVisibility(View.GONE);
        mTvMenu1.setVisibility(View.VISIBLE);
        mTvMenu2.setVisibility(View.VISIBLE);
        mLocationMemberListAdapter.setMode(false);
        mLocationMemberListAdapter.notifyDataSetChanged();
        mTvMenu3.setVisibility(View.GONE);
    }

    /**
     * 删除组前提示dialog
     */
    private void showDelDialog() {
        // The dialog is shown before setContentView, because AlertDialog fills its window with its
        // own layout when it is first shown, which would replace a layout set earlier. Tapping
        // outside or on cancel just dismisses it; ok deletes the whole group.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        //获取dialog窗口
        Window window = dialog.getWindow();
        //设置dialog弹入、弹出动画
        window.setWindowAnimations(R.style.dialog_style);
        //加载dialog布局文件
        window.setContentView(R.layout.dialog_del_last);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delGroup();
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除组
     */
    private void delGroup() {
        // The server answers with a list of Locationstatus entries whose uids are the members to
        // notify. On success the activity finishes, and because isChange is set, onDestroy sends
        // the change broadcast.
        HashMap map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);

        HttpRequest request = new HttpRequest(0, "https://location.example/app/group/delGroup", map) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonArray(json.toString(), Locationstatus.class);
            }

        };

        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack<List<Locationstatus>>() {
            @Override
            public void onBefore(HttpRequest request) {
                // The progress bar is shown in onBefore and hidden in onAfter, so it covers the
                // request whether it succeeds or fails.
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(HttpRequest request, List<Locationstatus> locationstatuses) {

                ToastUtil.showToast(LocationMemberListActivity.this, "删除成功");
                setDelMessage(locationstatuses);
                isChange = true;
                finish();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorResult) {
                ToastUtil.showToast(LocationMemberListActivity.this, "删除失败");
            }

            @Override
            public void onAfter(HttpRequest request) {
                mProgressbar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 人员被删除时发送消息
     *
     * @param uid
     */
    private void setDelMessage(String uid) {
        // The current user never messages themselves. The message is sent with empty push content
        // and data and no callbacks, so the send result is not checked.
        if (uid.equals(getCurrentUser().getId())){
            return;
        }
        TextMessage message = TextMessage.obtain("我已停止在上班期间获取你的位置，请知悉");
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, uid, message, "", "", null, null);
    }

    /**
     * 组被删除时给其他成员发送消息，每秒最多发送5条
     * @param datalist
     */
    private void setDelMessage(final List<Locationstatus> datalist) {
        //给出提示
        final List<Locationstatus> userlist = new ArrayList<>();
        // The current user is dropped first, so mSize counts only other members.
        for (Locationstatus locationstatus : datalist) {
            if (!getCurrentUser().getId().equals(locationstatus.getUid())){
                userlist.add(locationstatus);
            }
        }
        mSize = userlist.size();
        mPosition = 0;
        // The Handler is bound to the calling thread's Looper. The new Thread only posts the first
        // run, and every batch then runs on the Looper thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSize > 0){
                            // Each run sends min(5, mSize) messages, subtracts 5 and runs again
                            // after 1000 ms. Example: 12 recipients get batches of 5, 5 and 2 at 0
                            // s, 1 s and 2 s. mSize is then -3, so the fourth run sends nothing
                            // and stops.
                            for (int i = 0; i < (mSize >= 5 ? 5 : mSize); i++) {
                                TextMessage message = TextMessage.obtain(getString(R.string.string_nomoretips));
                                RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userlist.get(mPosition).getUid(), message, "", "", null, null);
                                mPosition ++;
                            }
                            mSize = mSize - 5;
                            handler.postDelayed(this,1000);
                        }else {
                            handler.removeCallbacks(this);
                        }

                    }
                },0);
            }
        }).start();
    }


    //删除群组对话框
    private void delLocationGroupDialog() {
        // Same pattern as showDelDialog with a different layout; it is reached from tv_delete in
        // manage mode, and ok deletes the whole group.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        //获取dialog窗口
        Window window = dialog.getWindow();
        //设置dialog弹入、弹出动画
        window.setWindowAnimations(R.style.dialog_style);
        //加载dialog布局文件
        window.setContentView(R.layout.dialog_delgruop);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delGroup();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Listeners for "org.lanvavo.dingwork.changestufflocation" hear about a rename or deletion
        // only once, when this screen is destroyed.
        if (isChange == true) {
            Intent intent = new Intent("org.lanvavo.dingwork.changestufflocation");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Every request in this class carries its own AbsNetWorkCallBack, so these base-class hooks
     * stay empty.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }
}
