/*
 * Lists the user's workflow entries for management and lets an admin edit, delete, enable or
 * disable each one, and assign administrators to attendance ('kaoqin') entries. onResume sends
 * three requests. Their parsed replies return through callBackForServerSucess by request id: 582
 * fills the shared workFolws list, 578 updates the expireGroupId preference, and 580 stores the
 * approveFlowPath used by the create buttons. Menu choices record their target in opeWorkFolw and
 * opeType, which the confirm dialog, the request callbacks and onActivityResult read later. Admin
 * assignment chains a server lookup, local database checks, the user picker and a background task
 * that fills the picker's data.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ManageSettingAdapter;
import org.lanvavo.dingwork.approve.activity.ApproveProcessActivity;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.entity.AttendanceGroupAdmin;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UserWorkGroup;
import org.lanvavo.dingwork.entity.UserWorkGroupNew;
import org.lanvavo.dingwork.entity.WorkFolw;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

//审批流程管理中心
public class ManageSettingActivity extends BaseCompatActivity implements
        View.OnClickListener {

    private ImageButton button_title_left;
    private LinearLayout emptyLl;
    private RecyclerView manageSettingRcv;
    private ImageView createWorkFlowIv;
    /**
     * List shared by the adapter and the callbacks. Each 582 reply replaces it, and the delete
     * callbacks remove opeWorkFolw from it before passing it back to the adapter through setDatas.
     */
    ArrayList<WorkFolw> workFolws = new ArrayList<WorkFolw>();
    ManageSettingAdapter manageSettingAdapter;
    private View add_btn;
    private AllUserDBClient alluserClient;
    /**
     * Holds the 580 reply. It stays null until that reply arrives, and onClick will not open the
     * create screen while it is null.
     */
    private ApproveFlowPath approveFlowPath;

    /**
     * Starts the screen with no extras, so getExras has nothing to read.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, ManageSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_setting);
        // Only sets up the list here. Entries arrive later from the requests sent in onResume, so
        // the list starts out empty.
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three loads run on every resume, so coming back from an edit or create screen
        // refreshes the list. Each reply is handled separately by its request id.
        getAllWorkFlowPath();
        getAllApproveFlowPath();
        userWorkgroups();
    }


    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        manageSettingRcv.setLayoutManager(layoutManager);
        // The adapter starts with the initial empty list. Later loads hand it each new list
        // through setDatas instead of relying on this reference.
        manageSettingAdapter = new ManageSettingAdapter(this, workFolws);
        manageSettingRcv.setAdapter(manageSettingAdapter);
        manageSettingAdapter.setOnClickItemListener(new ManageSettingAdapter.OnClickItemListener() {
            @Override
            public void clickItemListener(int position, final WorkFolw data) {
                // Only items whose is_admin is 1 open the menu; a tap on any other item does
                // nothing.
                if (data.getIs_admin() == 1) {
                    // Attendance entries build the dialog with the value 4 and a fourth option
                    // labelled 设置管理员. Every other type builds it with 3 and has no fourth option.
                    if ("kaoqin".equals(data.getType())) {
                        managerSettingDialog = new CloudDiskManagerDialog(mContext, 4, "");
                        managerSettingDialog.setText4("设置管理员");
                    } else {
                        managerSettingDialog = new CloudDiskManagerDialog(mContext, 3, "");
                    }
                    // The third option's label follows the status: '0' shows 停用 and any other
                    // value shows 启用. dialogClickItem3Listener branches on the same test, so the
                    // label and the action always agree.
                    if ("0".equals(data.getStatus())) {
                        managerSettingDialog.setText3("停用");
                    } else {
                        managerSettingDialog.setText3("启用");
                    }
                    managerSettingDialog.setText1("修改");
                    managerSettingDialog.setText2("删除");
                    managerSettingDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {

                        @Override
                        public void dialogClickItem1Listener() {
                            managerSettingDialog.dismiss();
                            // Attendance edits open the web group-detail page with isUpdate=1 and
                            // the entry id, then return before reaching the approval path below.
                            if ("kaoqin".equals(data.getType())) {
                                String h5WebUrl = H5UrlFactory.getH5AttendanceFullHttpUrl("attendance/v7/groupDetail/groupDetail.html?isUpdate=1&attendID=" + data.getId() + "&from=manage_setting");
                                Intent it = new Intent(mContext, AttendanceManagementActivity.class);
                                it.putExtra("weburl", h5WebUrl);
                                startActivity(it);
                                return;
                            }
                            // Approval edits pack the entry's id, a_id, titles, status and icon
                            // into an ApproveType. The tid and fullname go into a Group whose last
                            // argument is 0 when group_type is '3' and 2 otherwise.
                            // ApproveProcessActivity receives both as extras.
                            ApproveType approveType = new ApproveType(data.getId(), data.getA_id(), data.getType_title(), data.getTitle(), data.getStatus(), data.getIcon(), "");
                            Group groupinfo;
                            groupinfo = new Group(data.getTid(), data.getFullname(), data.getTid(), "", "", "3".equals(data.getGroup_type()) ? 0 : 2);
                            Intent toApproveProcess = new Intent(mContext, ApproveProcessActivity.class);
                            toApproveProcess.putExtra("groupinfo", groupinfo);
                            toApproveProcess.putExtra("approveType", approveType);
                            startActivity(toApproveProcess);
                        }

                        @Override
                        public void dialogClickItem2Listener() {

                            managerSettingDialog.dismiss();
                            // Delete only records the target and the operation here. The request
                            // is sent from commonDialogInterface once the user confirms.
                            opeWorkFolw = data;
                            opeType = "删除";
                            // Attendance deletes warn that clock-ins stop at once and label the
                            // button 删除. Approval deletes warn that initiators lose this flow and
                            // use 确定.
                            if ("kaoqin".equals(data.getType())) {
                                del_dialog("删除考勤组后该考勤任务将立即终止，员工将不能进行该考勤组的打卡，确认删除吗？", "删除");
                            } else {
                                del_dialog("删除后，该审批流程中的发起者将不能发起这个审批，确定要删除吗？", "确定");
                            }
                        }

                        @Override
                        public void dialogClickItem3Listener() {

                            managerSettingDialog.dismiss();
                            // Attendance disabling (status '0') goes through a confirmation with
                            // opeType 停用 and later sends '2'. Enabling sends '0' at once. Approval
                            // entries switch without a dialog: status '0' sends '2', and any other
                            // status sends '0'.
                            if ("kaoqin".equals(data.getType())) {
                                opeWorkFolw = data;
                                opeType = "停用";
                                //判断停用还是启用
                                if ("0".equals(data.getStatus())) {
                                    del_dialog("考勤组停用后，考勤规则将暂时失效，请谨慎操作", "停用");
                                } else {
                                    setAttenFlowStatus(data.getId(), "0");
                                }

                            } else {
                                //判断停用还是启用
                                if ("0".equals(data.getStatus())) {
                                    setApproveFlowStatus(data.getTid(), data.getId(), "2");
                                } else {
                                    setApproveFlowStatus(data.getTid(), data.getId(), "0");
                                }
                            }

                        }

                        @Override
                        public void dialogClickItem4Listener() {

                            managerSettingDialog.dismiss();
                            // opeWorkFolw is set before the lookup because both
                            // getAttenGroupAdmin's success callback and onActivityResult read it.
                            // For non-attendance entries nothing further happens.
                            opeWorkFolw = data;
                            if ("kaoqin".equals(data.getType())) {
                                getAttenGroupAdmin(data.getId());
                            }
                        }

                        @Override
                        public void dialogClickItem5Listener() {
                            managerSettingDialog.dismiss();
                        }

                        @Override
                        public void dialogClickCloseListener() {
                        }
                    });

                    return;
                }
            }
        });
    }

    /**
     * Kept in a field so the anonymous listeners can dismiss the dialog they belong to. Each admin
     * item tap replaces it with a new dialog.
     */
    private CloudDiskManagerDialog managerSettingDialog;


    /**
     * The pending operation shared by the menu listeners and commonDialogInterface. opeType is 删除
     * or 停用, and opeWorkFolw is the entry it applies to.
     */
    String opeType;
    WorkFolw opeWorkFolw;

    /**
     * Shows a confirm dialog with 取消 on the left and the given label on the right. The right
     * button reaches sel_button_2, which acts on opeType and opeWorkFolw rather than on anything
     * passed here.
     */
    private void del_dialog(String title, String right) {
        ConfirmDialog mDialog = new ConfirmDialog(this, title, null, "取消",
                right, 0xFF8A8A8A, 0xFF2DC4B9, false, commonDialogInterface);
        mDialog.show();
    }

    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {

        @Override
        public void sel_button_2() {
            // Dispatches on the stored operation. Attendance deletes call deleteAttenFlowStatus,
            // and approval deletes send status '3' through setApproveFlowStatus. 停用, which only
            // attendance entries set, sends '2' to disable the schedule.
            if (opeWorkFolw != null) {
                if ("删除".equals(opeType)) {
                    if ("kaoqin".equals(opeWorkFolw.getType())) {
                        deleteAttenFlowStatus(opeWorkFolw.getId());
                    } else {
                        setApproveFlowStatus(opeWorkFolw.getTid(), opeWorkFolw.getId(), "3");
                    }
                } else if ("停用".equals(opeType)) {
                    setAttenFlowStatus(opeWorkFolw.getId(), "2");
                }
            }
        }

        @Override
        public void sel_button_1() {
        }
    };

    @Override
    protected void findView() {

        // Binds the views that initRecyclerView and setListener use. add_btn and createWorkFlowIv
        // both lead to the same create action in onClick.
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        emptyLl = (LinearLayout) findViewById(R.id.emptyLl);
        manageSettingRcv = (RecyclerView) findViewById(R.id.manageSettingRcv);
        createWorkFlowIv = (ImageView) findViewById(R.id.createWorkFlowIv);
        add_btn = findViewById(R.id.add_btn);
    }

    @Override
    protected void setListener() {

        button_title_left.setOnClickListener(this);
        createWorkFlowIv.setOnClickListener(this);
        add_btn.setOnClickListener(this);
    }


    /**
     * 获取管理中心的 所有新版审批流程
     */
    public void getAllApproveFlowPath() {
        // The 580 reply is parsed into an MResult of ApproveFlowPath and delivered to
        // callBackForServerSucess. Its first item's is_admin, isbuy and workgroupid are later
        // passed to the create screen.
        String url = addSysWebService("webservice.php?m=webservice&c=user&a=approveallv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        getDataFromServer(new HttpRequest(580, url,
                params) {
            @Override
            public Object parse(JSONObject jsonObject)
                    throws DataParseException {
                return new MResult<ApproveFlowPath>(jsonObject) {
                    @Override
                    public ApproveFlowPath parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new ApproveFlowPath(jsonObject);
                    }
                };
            }
        });
    }

    /**
     * 获取管理中心的所有项目
     */
    public void getAllWorkFlowPath() {
        // Loads every entry shown in the list. It is keyed by the user id instead of the token,
        // and its parsed WorkFolw items reach callBackForServerSucess under id 582.
        String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=userAllv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getCurrentUser().getId());
        getDataFromServer(new HttpRequest(582, url,
                params) {
            @Override
            public Object parse(JSONObject jsonObject)
                    throws DataParseException {
                return new MResult<WorkFolw>(jsonObject) {
                    @Override
                    public WorkFolw parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new WorkFolw(jsonObject);
                    }
                };
            }
        });
    }

    /**
     * 获取所有审批流程圈子列表
     */
    public void userWorkgroups() {
        // Fetches the user's work groups with their expiry values. The 578 branch reads only the
        // first parsed UserWorkGroupNew and uses it to update the expireGroupId preference.
        String url = addSysWebService("webservice.php?m=webservice&c=user&a=userWorkgroupsv2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        getDataFromServer(new HttpRequest(578, url,
                params) {
            @Override
            public Object parse(JSONObject jsonObject)
                    throws DataParseException {
                return new MResult<UserWorkGroupNew>(jsonObject) {
                    @Override
                    public UserWorkGroupNew parse(JSONObject jsonObject)
                            throws DataParseException {
                        return new UserWorkGroupNew(jsonObject);
                    }
                };
            }
        });
    }

    //停用、启用或删除审批
    private String set_status;

    /**
     * Sends a new status for one approval flow. The status is copied into set_status because the
     * success callback reads it to pick its toast and follow-up. On '2' (停用) or '0' (启用) it
     * reloads the whole list. On '3' (删除) it drops opeWorkFolw locally without a reload.
     * setAttenFlowStatus writes the same field, so the callback sees the status sent most
     * recently.
     */
    private void setApproveFlowStatus(String gid, String sid, String status) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("user_id", getCurrentUser().getId());
        postParams.put("tid", gid);
        postParams.put("s_id", sid);
        postParams.put("status", status);
        set_status = status;
        getDataFromServer("https://flow.example/app/Adminsetting/update", postParams, new HttpCallback() {

            @Override
            public Object parse(JSONObject response) throws DataParseException {
                return new NewBaseResult(response);
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse resp) {
                if ("2".equals(set_status)) {
                    ToastUtil.showToast(mContext, "停用成功");
                    getAllWorkFlowPath();
                } else if ("0".equals(set_status)) {
                    ToastUtil.showToast(mContext, "启用成功");
                    getAllWorkFlowPath();
                } else if ("3".equals(set_status)) {
                    ToastUtil.showToast(mContext, "删除成功");
                    // List.remove(Object) matches by equals, so the entry removed is the one in
                    // workFolws that equals opeWorkFolw. The adapter then gets the shortened list
                    // instead of a fresh server copy.
                    workFolws.remove(opeWorkFolw);
                    manageSettingAdapter.setDatas(workFolws);
                }
            }

            @Override
            public void onFailure(HttpRequest req, NetResponse resp) {
                // Server-reported failures show the message carried in the response; network
                // failures go to the inherited handling.
                ToastUtil.showToast(mContext, resp.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

            @Override
            public void onBefore() {
                // A progress dialog covers the request from onBefore until onAfter, whether it
                // succeeds or fails.
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

        });
    }

    //停用 启用 考勤规则
    private void setAttenFlowStatus(String schedule_id, String status) {
        // Maps the shared status codes onto the attendance API's boolean: '0' gives enabled=true,
        // and any other value gives enabled=false. From the confirm dialog that other value is
        // '2'.
        HashMap<String, String> params = new HashMap<String, String>();
        // setSignCommonData receives the endpoint path and returns the map that replaces params.
        // The fields added afterwards go into that returned map.
        params = setSignCommonData(params, "settings/schedule/scheduleEnable");
        params.put("user_id", getCurrentUser().getId());
        if (status.equals("0")) {
            params.put("enabled", "true");
        } else {
            params.put("enabled", "false");
        }
        params.put("schedule_id", schedule_id);
        // Every attendance request in this class adds httptype=attendance next to its signed
        // fields.
        params.put("httptype", "attendance");
        set_status = status;
        getDataFromServer("http://attendance.example/settings/schedule/scheduleEnable", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject response) throws DataParseException {
                return new NewBaseResult(response);
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse resp) {
                // There is no '3' branch here, because attendance entries are deleted through
                // deleteAttenFlowStatus instead.
                if ("2".equals(set_status)) {
                    ToastUtil.showToast(mContext, "停用成功");
                    getAllWorkFlowPath();
                } else if ("0".equals(set_status)) {
                    ToastUtil.showToast(mContext, "启用成功");
                    getAllWorkFlowPath();
                }
            }

            @Override
            public void onFailure(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, resp.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    //删除 考勤规则

    private void deleteAttenFlowStatus(String schedule_id) {
        // Removes one attendance schedule by id. On success the entry held in opeWorkFolw leaves
        // workFolws and the adapter is refreshed from the local list, with no reload from the
        // server.
        HashMap<String, String> params = new HashMap<String, String>();
        params = setSignCommonData(params, "settings/schedule/scheduleRemove");
        params.put("user_id", getCurrentUser().getId());
        params.put("schedule_id", schedule_id);
        params.put("httptype", "attendance");
        getDataFromServer("http://attendance.example/settings/schedule/scheduleRemove", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject response) throws DataParseException {
                return new NewBaseResult(response);
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, "删除成功");
                workFolws.remove(opeWorkFolw);
                manageSettingAdapter.setDatas(workFolws);
            }

            @Override
            public void onFailure(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, resp.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }


    //设置考勤组管理员
    Group groupinfo;
    /**
     * Created lazily in getAttenGroupAdmin. Its isEmpty check there decides whether the picker may
     * open yet.
     */
    private PersionDBClient mDdClient;

    /**
     * Fetches an attendance group's creator and admin list. It then checks whether the current
     * user may change admins and opens the user picker with the existing admins preselected. The
     * picker's result returns under request code 321 to onActivityResult, which sends the new
     * list.
     */
    private void getAttenGroupAdmin(String atten_group_id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params = setSignCommonData(params, "Personnel/Group/groupAdminList");
        params.put("user_id", getCurrentUser().getId());
        params.put("schedule_id", atten_group_id);
        params.put("httptype", "attendance");
        getDataFromServer("http://attendance.example/Personnel/Group/groupAdminList", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject response) throws DataParseException {
                return new NewResult(response, AttendanceGroupAdmin.class);
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse resp) {
                AttendanceGroupAdmin groupAdmin = ((NewResult<AttendanceGroupAdmin>) resp).getData();

                // Looked up again whenever the group chosen from the menu is not the one held, so a
                // lookup for another group never reuses the last group's info.
                if (groupinfo == null || !groupinfo.getGroup_id().equals(opeWorkFolw.getTid())) {
                    groupinfo = GroupListDBClient.get(mContext).select(opeWorkFolw.getTid(), getCurrentUser().getId());
                }
                // Rebuilt on every lookup: the uids that setAllSelData leaves out of the picker's
                // candidates. It starts with the group creator when one is given, and the company
                // managers are added below.
                filterMultiUidList = new ArrayList<String>();
                if (!isNull(groupAdmin.getCreateUid())) {
                    filterMultiUidList.add(groupAdmin.getCreateUid());
                }

                // Each database client is created once and then reused. alluserClient comes from
                // the application context and allUserDBClient from the activity context.
                if (mDdClient == null) {
                    mDdClient = PersionDBClient.get(mappContext);
                }
                if (alluserClient == null) {
                    alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
                }
                if (allUserDBClient == null) {
                    allUserDBClient = AllUserDBClient.get(mContext, getCurrentUser().getId());
                }

                // When the group is known locally, every company manager of the group is added to
                // the filter. The current user must be the creator or one of those managers. For
                // example, a user who is neither gets the 没有权限 toast, and the picker never opens.
                if (groupinfo != null) {
                    ArrayList<SimpleUser> simplesUers = null;
                    boolean isMangager = false;
                    String group_id = groupinfo.getGroup_id();
                    simplesUers = alluserClient.getCompanyManager(getCurrentUser().getId(), group_id);
                    if (simplesUers != null) {
                        for (int j = 0; j < simplesUers.size(); j++) {
                            filterMultiUidList.add(simplesUers.get(j).getClient_id());
                            if (simplesUers.get(j).getClient_id().equals(getCurrentUser().getId())) {
                                isMangager = true;
                            }
                        }
                    }

                    if (!(getCurrentUser().getId().equals(groupAdmin.getCreateUid()) || isMangager)) {
                        ToastUtil.showToast(mContext, "您没有权限设置管理员");
                        return;
                    }
                }

                ArrayList<DdUser> simplesUers = new ArrayList<DdUser>();

                // Preselects existing admins who still belong to the entry's group, excluding the
                // current user. Each one becomes a DdUser built from the local user record.
                List<String> adminList = groupAdmin.getAdminList();
                if (adminList != null && adminList.size() > 0) {
                    for (int i = 0; i < adminList.size(); i++) {
                        String uid = adminList.get(i);
                        //管理员必须在考勤组里的人，排除自己
                        if (allUserDBClient.isUserInGroup(getCurrentUser().getId(), uid, opeWorkFolw.getTid())
                                && !uid.equals(getCurrentUser().getId())) {
                            OneUser oneUser = allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);
                            DdUser user = new DdUser(oneUser.getUid(),
                                    oneUser.getusercode(), oneUser.getNickname(),
                                    oneUser.getPinyin(), oneUser.getmobile(),
                                    oneUser.getAvatar(), oneUser.getAvatar_large(),
                                    oneUser.getis_activated(), oneUser.getnote_nickname(), "");
                            simplesUers.add(user);
                        }
                    }
                }

                // Until the person database has data, the picker stays closed and the toast asks
                // the user to wait.
                if (mDdClient.isEmpty()) {
                    ToastUtil.showToast(mContext, "请稍候");
                    return;
                }
                // Opens the picker with a limit of 2000 picks, no uid filter and the preselected
                // admins. The title is the group's short or nick name, or empty without a group,
                // and request code 321 routes the result back.
                startSelAcvity(2000, new ArrayList<String>(), simplesUers, groupinfo == null ? "" : groupinfo.getShort_nameOrNick_name(), false, 321);

                // The picker's full candidate list is built in the background after the picker
                // starts. The task then publishes it through SelUserDataHolder.
                setAllSelData makeuserTasks = new setAllSelData();
                makeuserTasks.execute(opeWorkFolw.getTid());
            }

            @Override
            public void onFailure(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, resp.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    //设置或取消管理员
    private void setAttendanceGroupAdmin(String atten_group_id, String uids) {
        // Sends the complete admin uid list for one schedule. onActivityResult passes a
        // comma-joined string, which is empty when the picker returned no users.
        HashMap<String, String> params = new HashMap<String, String>();
        params = setSignCommonData(params, "Personnel/Group/setGroupAdmin");
        params.put("user_id", getCurrentUser().getId());
        params.put("uids", uids);
        params.put("schedule_id", atten_group_id);
        params.put("httptype", "attendance");
        getDataFromServer("http://attendance.example/Personnel/Group/setGroupAdmin", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject response) throws DataParseException {
                return new NewBaseResult(response);
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, "设置成功");
            }

            @Override
            public void onFailure(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, resp.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍候");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }


    /**
     * Builds the picker's candidates off the main thread: every member of the given group except
     * uids in filterMultiUidList, each given an index letter. ddGroups is never filled, so
     * SelUserDataHolder receives users only.
     */
    private class setAllSelData extends AsyncTask<String, Void, Void> {
        private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();
        private ArrayList<DdGroup> ddGroups = new ArrayList<DdGroup>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(final String... params) {
            String groupid = params[0];
            AllUserDBClient allUserDB = AllUserDBClient.get(mappContext,
                    getCurrentUser().getId());

            ArrayList<OneUser> arrayList = allUserDB.getGroupUers(getCurrentUser()
                    .getId(), groupid);
            for (OneUser oneUser : arrayList) {
                boolean isdel = false;
                // A matching uid is removed from the filter on its first hit. The loop breaks
                // right after the removal because continuing a for-each over an ArrayList after
                // remove would throw ConcurrentModificationException.
                if (filterMultiUidList != null) {
                    for (String szluid : filterMultiUidList) {
                        if (oneUser.getUid().equals(szluid)) {
                            isdel = true;
                            filterMultiUidList.remove(szluid);
                            break;
                        }
                    }
                }

                if (!isdel) {
                    dduserList.add(new DdUser(oneUser.getUid(), oneUser
                            .getusercode(), oneUser.getNickname(), oneUser
                            .getPinyin(), oneUser.getmobile(), oneUser
                            .getAvatar(), oneUser.getAvatar_large(), oneUser
                            .getis_activated(), oneUser.getnote_nickname(), ""));
                }
            }

            // Letters are only filled where missing. They come from BaseUtil.getLetter on the
            // nickname, or on the name when the nickname is empty.
            if (dduserList != null && dduserList.size() > 0) {
                for (DdUser model : dduserList) {
                    if (isNull(model.getLetter())) {
                        model.setLetter(BaseUtil.getLetter(isNull(model
                                .getNickname()) ? model.getName() : model
                                .getNickname()));
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground and publishes both lists for the picker
            // to read.
            SelUserDataHolder.getInstance().setData(ddGroups, dduserList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the 321 picker request sends an update; cancelling leaves
        // the admins as they were.
        if (requestCode == 321 && resultCode == Activity.RESULT_OK) {
            ArrayList<DdUser> selUsers = data.getParcelableArrayListExtra("sel_users");
            // Joins the picked uids with commas; for example, uids 7, 9 and 12 give "7,9,12". When
            // nothing is picked, uids stays empty and that empty list is still sent.
            String uids = "";
            if (selUsers != null && selUsers.size() != 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < selUsers.size(); i++) {
                    if (i == 0) {
                        sb.append(selUsers.get(i).getUid());
                    } else {
                        sb.append("," + selUsers.get(i).getUid());
                    }
                    uids = sb.toString();
                }
            }
            // Uses the schedule id of opeWorkFolw, which was set when the admin option was chosen.
            setAttendanceGroupAdmin(opeWorkFolw.getId(), uids);
        }
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult resp) {
        // Routes each list reply by the request id given in the three loader methods. Ids not
        // listed here are ignored.
        int id = req.getId();
        MResult<WorkFolw> workFolwResp;
        switch (id) {
            case 582:
                workFolwResp = (MResult<WorkFolw>) resp;
                // The field is replaced, not refilled. An empty or null result shows the
                // empty-state view in place of the list without calling setDatas; otherwise the
                // adapter gets the new list.
                workFolws = workFolwResp.getObjects();
                if (workFolws == null || workFolws.size() == 0) {
                    manageSettingRcv.setVisibility(View.GONE);
                    emptyLl.setVisibility(View.VISIBLE);
                } else {
                    emptyLl.setVisibility(View.GONE);
                    manageSettingRcv.setVisibility(View.VISIBLE);
                    manageSettingAdapter.setDatas(workFolws);
                }
                break;
            case 578:
                MResult<UserWorkGroupNew> userWorkGroupResp = (MResult<UserWorkGroupNew>) resp;
                // Only the first UserWorkGroupNew is read. expireGroupId is cleared when is_new is
                // 1, expire_time is at most 90 and no groups are listed. Otherwise groups split by
                // expire_time: above 5, exactly 0, or any other value. Only the 0 group is stored,
                // its ids joined with '-'; ids 4 and 11 give "4-11". With no such group, the key
                // is cleared.
                if (userWorkGroupResp.getObjects().size() > 0) {
                    UserWorkGroupNew groupNew = userWorkGroupResp.getObjects().get(0);
                    if(groupNew.getIs_new() == 1 && groupNew.getExpire_time() <= 90 && groupNew.getData().size() == 0){
                        PreferenceUtil.putString2(this, "expireGroupId", "");
                    }else {
                        if (groupNew.getData().size() > 0) {
                            ArrayList<UserWorkGroup> groupNoexpires = new ArrayList<UserWorkGroup>();
                            ArrayList<UserWorkGroup> normalExpires = new ArrayList<UserWorkGroup>();
                            ArrayList<UserWorkGroup> endExpires = new ArrayList<UserWorkGroup>();
                            for (int i = 0; i < groupNew.getData().size(); i++) {
                                if (groupNew.getData().get(i).getExpire_time() > 5) {
                                    groupNoexpires.add(groupNew.getData().get(i));
                                } else {
                                    if (groupNew.getData().get(i).getExpire_time() == 0) {
                                        endExpires.add(groupNew.getData().get(i));
                                    } else {
                                        normalExpires.add(groupNew.getData().get(i));
                                    }
                                }
                            }
                            if (endExpires.size() > 0) {
                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < endExpires.size(); i++) {
                                    if (i == 0) {
                                        sb.append(endExpires.get(i).getId());
                                    } else {
                                        sb.append("-" + endExpires.get(i).getId());
                                    }
                                }
                                PreferenceUtil.putString2(this, "expireGroupId", sb.toString());
                            } else {
                                PreferenceUtil.putString2(this, "expireGroupId", "");
                            }
                        } else {
                            PreferenceUtil.putString2(this, "expireGroupId", "");
                        }
                    }
                }
                break;
            case 580:
                MResult<ApproveFlowPath> approveFlowPathResp = (MResult<ApproveFlowPath>) resp;
                if (approveFlowPathResp.getObjects().size() > 0) {
                    // Keeps the first ApproveFlowPath; an empty result leaves any earlier value in
                    // place.
                    approveFlowPath = approveFlowPathResp.getObjects().get(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult resp) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                this.finish();
                break;
            case R.id.add_btn:
            case R.id.createWorkFlowIv:
                // Until the 580 reply arrives, the create action only shows a please-retry toast.
                if (approveFlowPath == null) {
                    ToastUtil.showToast(this, "正在获取数据，请稍后再试！");
                    return;
                }
                //创建审批流程
                SelectWorkFlowTypeActivity.startAction(this, approveFlowPath.getIs_admin(), approveFlowPath.getIsbuy(), approveFlowPath.getWorkgroupid());
                // The bottom-in animation is set right after SelectWorkFlowTypeActivity is
                // started, so it applies to that transition.
                overridePendingTransition(R.anim.bottom_in, R.anim.none);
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
     * Short form that passes no max-count toast and no forced multi-select.
     */
    public void startSelAcvity(int maxNum, ArrayList<String> filterUidList,
                               ArrayList<DdUser> sel_users, String title_str, boolean sel_group, int request) {
        startSelAcvity(maxNum, filterUidList, sel_users, title_str, sel_group,
                request, null, false);
    }

    public void startSelAcvity(int maxNum, ArrayList<String> filterUidList,
                               ArrayList<DdUser> sel_users, String title_str, boolean sel_group, int request,
                               String maxnum_toast, boolean force_multisel) {
        // Packs the picker options as extras. userselList is added only when there are preselected
        // users, and the result returns to onActivityResult under the given request code.
        Intent toSel = new Intent(mContext, SelUserActivity.class);
        toSel.putExtra("maxnum", maxNum);
        toSel.putExtra("sel_group", sel_group);
        toSel.putStringArrayListExtra("filterUidList", filterUidList);

        if (!isNull(maxnum_toast))
            toSel.putExtra("maxnum_toast", maxnum_toast);
        toSel.putExtra("force_multisel", force_multisel);

        toSel.putExtra("bottom_in_out", false);
        if (sel_users != null && sel_users.size() > 0) {
            toSel.putParcelableArrayListExtra("userselList", sel_users);
        }
        toSel.putExtra("titlestr", title_str);
        startActivityForResult(toSel, request);
        rightInLeftOut();
    }

    /**
     * User database client for the membership checks and user lookups made while preselecting
     * admins; getAttenGroupAdmin creates it lazily.
     */
    private AllUserDBClient allUserDBClient;
    /**
     * Filled in getAttenGroupAdmin and consumed by setAllSelData, which removes matched entries.
     * getAttenGroupAdmin therefore rebuilds it before each picker launch.
     */
    private ArrayList<String> filterMultiUidList;
}
