/*
 * Lists the flow paths of one approval type and lets the user open, create, enable, disable or
 * delete them. getExras supplies the type id used by the list request, plus the caller's flow-path
 * id and a came-from-details flag. A row's operation button stores its index in opePosition and
 * opens a bottom menu. The menu maps the chosen label to a status code that setApproveTypeStatus
 * posts for the row at that index. Enable and disable reload the list, delete removes the row
 * locally, and each change posts EventBusRefreshList("2"). An incoming event with id "1" also
 * reloads the list.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.approve.adapter.ApproveTypeFlowPathManagerAdapter;
import org.lanvavo.dingwork.approve.data.ApproveTitle;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.approve.data.ApproveTypeFlowPath;
import org.lanvavo.dingwork.approve.data.EventBusRefreshList;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.PopMenuItem;
import org.lanvavo.dingwork.view.MenuAttendanceBottomView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class ApprovalTypeFlowPathManagerActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView download_now_iv;
    private TextView download_now_tv;
    private RelativeLayout download_now_rl;
    private RecyclerView approvalTypeRecyclerView;
    private TextView approveTypeFlowPathCreateTv;
    private LinearLayout approveTypeFlowPathCreateLl;

    /**
     * opePosition is the index of the row whose menu was last opened; setApproveTypeStatus and the
     * delete branch both read it. isAdmin comes from the extras and defaults to 0.
     */
    int opePosition, isAdmin;
    String approveTypeId;
    String approveTypeTitle;
    private String approveTypeUrl;

    ApproveTypeFlowPathManagerAdapter approveTypeFlowPathManagerAdapter;
    /**
     * Each successful load replaces this reference with the server's list rather than refilling
     * it, so any earlier reference still points at the old list.
     */
    List<ApproveTypeFlowPath> approveTypeFlowPaths = new ArrayList<>();
    /**
     * Holds the status sent by the most recent setApproveTypeStatus call; the success callback
     * branches on this field, not on the request it belongs to.
     */
    private String set_status;
    private String approveId;
    private boolean isFromApproveDetaisls = false;
    /**
     * Set true once the flow path the caller came from is disabled or deleted. The title back
     * button and the back key then open ApprovalTypeFlowPathListActivity before finishing.
     */
    private boolean noFlowPath = false;

    public static void startApproveTypeFlowPathManagerList(Context from, int isAdmin, String approveTypeId, String approveTypeTitle) {
        // Defaults to not-from-details with empty url and approve id, so the comparison that sets
        // noFlowPath can never match for screens opened this way.
        startApproveTypeFlowPathManagerList(from, isAdmin, approveTypeId, approveTypeTitle, false, "", "");
    }

    public static void startApproveTypeFlowPathManagerList(Context from, int isAdmin, String approveTypeId, String approveTypeTitle, boolean isFromApproveDetaisls, String approveTypeUrl, String approveId) {
        Intent intent = new Intent(from, ApprovalTypeFlowPathManagerActivity.class);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("approveTypeId", approveTypeId);
        intent.putExtra("approveTypeTitle", approveTypeTitle);
        intent.putExtra("isFromApproveDetaisls", isFromApproveDetaisls);
        intent.putExtra("approveTypeUrl", approveTypeUrl);
        intent.putExtra("approveId", approveId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_type_flowpath_manager);
        // 初始化标题
        text_title.setText(approveTypeTitle + "审批管理");
        approveTypeFlowPathCreateTv.setText("创建" + approveTypeTitle + "审批");
        // The adapter must exist before the first request, because the success callback hands the
        // loaded list to it.
        initCourseRv();
        getApprovalTypes();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent1(EventBusRefreshList event) {
        // Only id "1" reloads; this screen posts "2" after its own changes, so its own posts never
        // trigger a second reload here.
        if (event.id.equals("1")) {
            //刷新列表数据
            getApprovalTypes();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean onKeyBack() {
        // Same branch as the title back button, so both exits behave alike when the caller's flow
        // path is gone.
        if (noFlowPath) {
            ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(mContext, 4, approveTypeUrl,
                    "", 1, approveTypeId,
                    approveTypeTitle, null, "");
        }
        this.finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    private void initCourseRv() {
        approvalTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        approveTypeFlowPathManagerAdapter = new ApproveTypeFlowPathManagerAdapter(this, approveTypeFlowPaths);
        approvalTypeRecyclerView.setAdapter(approveTypeFlowPathManagerAdapter);
        approveTypeFlowPathManagerAdapter.setOnClickApproveFlowPath(new ApproveTypeFlowPathManagerAdapter.OnClickApproveFlowPathListener() {
            @Override
            public void clickOpeListener(int position, ApproveTypeFlowPath approveTypeFlowPath) {
                opePosition = position;
                ArrayList<PopMenuItem> datas = new ArrayList<>();
                // Status "0" is what "启用" (enable) sends and "2" is what "停用" (disable) sends, so
                // each row offers the opposite switch plus delete; any other status leaves the
                // list empty and an empty menu is still shown.
                if ("0".equals(approveTypeFlowPath.getStatus())) {
                    datas.add(new PopMenuItem("停用", "#6F6F6F"));
                    datas.add(new PopMenuItem("删除", "#FF3B30"));
                } else if ("2".equals(approveTypeFlowPath.getStatus())) {
                    datas.add(new PopMenuItem("启用", "#6F6F6F"));
                    datas.add(new PopMenuItem("删除", "#FF3B30"));
                }
                showBottomMenu(datas, "");
            }

            @Override
            public void clickItemListener(int position) {
                // Guards against a position that no longer fits the list, e.g. after a reload
                // returned fewer rows.
                if (position < 0 || position >= approveTypeFlowPaths.size()) {
                    return;
                }
                ApproveTypeFlowPath approveTypeFlowPath = approveTypeFlowPaths.get(position);
                ApproveType approveTitle = new ApproveType(approveTypeFlowPath.getId(), approveTypeFlowPath.getaId(), approveTypeFlowPath.getTypeTitle(),
                        approveTypeFlowPath.getTitle(), approveTypeFlowPath.getStatus(),
                        approveTypeFlowPath.getIcon(), "");
                // getTid is passed as both the first and third argument; the last argument is 0
                // when the type is "3" and 2 for anything else, e.g. type "1" gives 2.
                Group groupInfo = new Group(approveTypeFlowPath.getTid(), approveTypeFlowPath.getBusiness(),
                        approveTypeFlowPath.getTid(), "", "",
                        "3".equals(approveTypeFlowPath.getType()) ? 0 : 2);

                Intent intent = new Intent(mContext, ApproveProcessActivity.class);
                intent.putExtra("groupinfo", groupInfo);
                intent.putExtra("approveType", approveTitle);
                startActivity(intent);
            }
        });
    }

    private void getApprovalTypes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("type_id", approveTypeId);
        getDataFromServer("https://approval.example/new/Adminsetting/index", params, new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // The cast holds because parse below builds a NewResult; the field is replaced
                // first, then given to the adapter.
                approveTypeFlowPaths = (((NewResult<ApproveTypeFlowPath>) response).getDatas());
                approveTypeFlowPathManagerAdapter.setApproveTypeFlowPaths(approveTypeFlowPaths);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // onBefore and onAfter are empty, so list loads show no progress dialog, unlike
                // status updates.
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public Object parse(JSONObject obj) throws DataParseException {
                return new NewResult(obj, ApproveTypeFlowPath.class);
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void getExras() {
        // Absent string extras come back as null; isAdmin falls back to 0 and the details flag to
        // false.
        approveTypeTitle = mIntent.getStringExtra("approveTypeTitle");
        approveTypeId = mIntent.getStringExtra("approveTypeId");
        approveTypeUrl = mIntent.getStringExtra("approveTypeUrl");
        approveId = mIntent.getStringExtra("approveId");
        isAdmin = mIntent.getIntExtra("isAdmin", 0);
        isFromApproveDetaisls = mIntent.getBooleanExtra("isFromApproveDetaisls", false);

    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        download_now_iv = (ImageView) findViewById(R.id.download_now_iv);
        download_now_tv = (TextView) findViewById(R.id.download_now_tv);
        download_now_rl = (RelativeLayout) findViewById(R.id.download_now_rl);
        approvalTypeRecyclerView = (RecyclerView) findViewById(R.id.approvalTypeRecyclerView);
        approveTypeFlowPathCreateTv = (TextView) findViewById(R.id.approveTypeFlowPathCreateTv);
        approveTypeFlowPathCreateLl = (LinearLayout) findViewById(R.id.approveTypeFlowPathCreateLl);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        download_now_tv.setOnClickListener(this);
        approveTypeFlowPathCreateLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                if (noFlowPath) {
                    ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(mContext, 4, approveTypeUrl,
                            "", 1, approveTypeId,
                            approveTypeTitle, null, "");
                }
                this.finish();
                break;
            case R.id.download_now_tv:
                // Opens the fixed web page inside CommonWebActivity, passing it under the "weburl"
                // extra.
                Intent intent = new Intent(mContext, CommonWebActivity.class);
                intent.putExtra("weburl",
                        "http://web.example/headline/pcdetail.html?type=4");
                mContext.startActivity(intent);
                break;
            case R.id.approveTypeFlowPathCreateLl:
                // Creating passes only an ApproveTitle under "approveTitle", while opening an
                // existing row passes "groupinfo" and "approveType".
                ApproveTitle approveTitle = new ApproveTitle(approveTypeId, approveTypeTitle);
                Intent approveIntent = new Intent(mContext, ApproveProcessActivity.class);
                approveIntent.putExtra("approveTitle", approveTitle);
                startActivity(approveIntent);
                break;
            default:
                break;
        }
    }

    public void showBottomMenu(ArrayList<PopMenuItem> itemMenus, String currentId) {
        MenuAttendanceBottomView menu = new MenuAttendanceBottomView(this, currentId, itemMenus);
        menu.setOnShareBtnClickListener(new MenuAttendanceBottomView.OnShareBtnClickListener() {
            @Override
            public void onShareBtnCLick(JSONObject json) {
                // getJsonString yields "" when the key is missing, which matches no case, so such
                // a pick does nothing.
                switch (getJsonString(json, "typeTxt")) {
                    case "停用":
                        setApproveTypeStatus("2");
                        break;
                    case "删除":
                        del_dialog();
                        break;
                    case "启用":
                        setApproveTypeStatus("0");
                        break;
                }
            }
        });
        menu.show();
    }

    private void setApproveTypeStatus(String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // Reads the list at call time, so opePosition must still point at the row whose menu was
        // used.
        params.put("tid", approveTypeFlowPaths.get(opePosition).getTid());
        params.put("s_id", approveTypeFlowPaths.get(opePosition).getId());
        params.put("status", status);
        // Stored so the success callback knows which of the three actions finished.
        set_status = status;
        getDataFromServer("https://approval.example/new/Adminsetting/update", params, new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                if ("2".equals(set_status)) {
                    ToastUtil.showToast(mContext, "停用成功");
                    EventBus.getDefault().post(new EventBusRefreshList("2"));
                    getApprovalTypes();
                    // Compares the posted flow-path id with the caller's approveId. Only a match,
                    // when opened from details, sends the closelastpage broadcast and sets
                    // noFlowPath.
                    if ((isFromApproveDetaisls) && request.getParams().get("s_id").equals(approveId)) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("org.lanvavo.dingwork.closelastpage"));
                        noFlowPath = true;
                    }
                } else if ("0".equals(set_status)) {
                    ToastUtil.showToast(mContext, "启用成功");
                    EventBus.getDefault().post(new EventBusRefreshList("2"));
                    getApprovalTypes();
                } else if ("3".equals(set_status)) {
                    ToastUtil.showToast(mContext, "删除成功");
                    // Delete removes the row at opePosition locally instead of reloading, then
                    // refreshes the adapter with the same list.
                    approveTypeFlowPaths.remove(opePosition);
                    approveTypeFlowPathManagerAdapter.setApproveTypeFlowPaths(approveTypeFlowPaths);
                    EventBus.getDefault().post(new EventBusRefreshList("2"));
                    if ((isFromApproveDetaisls) && request.getParams().get("s_id").equals(approveId)) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("org.lanvavo.dingwork.closelastpage"));
                        noFlowPath = true;
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                // Every status update shows a progress dialog here and onAfter cancels it.
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

            @Override
            public Object parse(JSONObject obj) throws DataParseException {
                return new NewBaseResult(obj);
            }
        });
    }

    private void del_dialog() {
        // Second argument is null; the grey button is "取消" (cancel) and the teal one "确定"
        // (confirm), and only the confirm callback does anything.
        ConfirmDialog dialog = new ConfirmDialog(this, "删除后，该审批流程中的发起者将不能发起这个审批，确定要删除吗？", null
                , "取消", "确定",
                Color.rgb(138, 138, 138), Color.rgb(45, 196, 185), false,
                commonDialogInterface);
        dialog.show();
    }

    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {
        @Override
        public void sel_button_1() {
        }

        @Override
        public void sel_button_2() {
            // Status "3" is the value the success callback treats as a deletion.
            setApproveTypeStatus("3");
        }
    };

    public String getJsonString(JSONObject json, String key) {
        // Returns "" for a null object, a missing or JSON-null key, or a value getString cannot
        // convert.
        if (json != null && !json.isNull(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }
}
