/*
 * Hosts an approval-request web page and answers its bridge calls with native pickers, local
 * database lookups and uploads. At creation the intent extras choose the group and the page URL,
 * and the group may be replaced by its parent company group. The page calls otherMothdForH5 by
 * method name. Each branch either replies at once through a completion handler taken from jsApi,
 * or opens another screen whose result comes back through onActivityResult (request codes 11, 12,
 * 110 and CODE_LOCATION) or an Rx event and is then sent to the page through the matching handler.
 * The approver-avatar path shares processUser across the Rx handler, setColorAvatar, the upload
 * callback and sendApproverInfoToH5, so for one selection they run in that order; a background
 * task decides whether the right title button for flow-path settings is shown.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.activity.ApprovalTypeFlowPathManagerActivity;
import org.lanvavo.dingwork.approve.activity.ApproveProcessActivity;
import org.lanvavo.dingwork.approve.activity.ApproveSelCompanyActivity;
import org.lanvavo.dingwork.approve.activity.ApproveSelUserActivity;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.ApproveProcessUserNew;
import org.lanvavo.dingwork.approve.data.ApproveTitle;
import org.lanvavo.dingwork.approve.data.ApproveTypeFlowPath;
import org.lanvavo.dingwork.approve.data.SeledCompanyUsers;
import org.lanvavo.dingwork.attendance.AttendanceLocationActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.ApproveUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.ApproveSaveUser;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.GroupNineAvatarImage;

import rx.functions.Action1;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.OnReturnValue;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Approval-sending screen built on CommonWebActivity, overriding its hooks for start parameters,
 * bridge methods, the back key, activity results, page-finished and server callbacks.
 */
public class SendApproveNewActivity extends CommonWebActivity {
    /**
     * Request code for the attendance location picker; onActivityResult handles it only together
     * with RESULT_OK.
     */
    private static int CODE_LOCATION = 236;
    /**
     * Contact database for the current user, opened in onCreate; it turns uids from the page into
     * full user records.
     */
    private AllUserDBClient allUserDBClient;
    //记录的审批人和抄送人
    private ApproveUserDBClient approveUserDBClient;


    //审批模板id
    private int approve_type;
    //审批模板名称
    private String approve_type_str;
    private String approve_uid;

    private String approve_name;
    private String approve_url;
    private String task_id;
    private String end_time;
    /**
     * Record id that goes into the default page URL and is passed to the flow-path manager.
     */
    private String s_id;

    //抄送人信息
    private ArrayList<Ccpersion> ccpersions;

    //审批入口
    private String entry;

    /**
     * Group the request is sent in. getExras reloads it from the group database and may swap it
     * for its company; several bridge calls fill it only when it is still null.
     */
    private Group groupinfo;
    /**
     * Group whose approver is chosen through h5SelectApproverNew; the Rx handler parses its id as
     * an int for processUser.cal, so it must be set before that event arrives.
     */
    private Group groupinfo_approver;
    /**
     * Uids already chosen on the page, kept between h5SelectApprover and the
     * event_approve_sel_company event that opens the member picker once a company is picked.
     */
    private ArrayList<String> filterUidList_approve;
    /**
     * Receiver for the close-last-page broadcast; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    /**
     * Contact note names; wherever one matches a uid, its note name replaces the nickname sent to
     * the page, and the first match wins.
     */
    private ArrayList<NoteName> note_names;
    /**
     * User passed in the intent; it supplies the default approver when entry is "1" or "4".
     */
    private SimpleUser user;
    private DdUser acceptUser = null;

    /**
     * Set by the page through h5SetBuyStatus; when true the back key closes the screen.
     */
    private boolean isBuy = false;
    /**
     * Read in getExras; when true onCreate starts the admin-group task.
     */
    private boolean fromApproveType = false;
    private TextView title;
    //可显示9宫格
    private GroupNineAvatarImage useravatar;

    private ImageButton left;


    private GroupListDBClient mGroupClient;

    /**
     * Approver choice built from the company-user event; read by the avatar upload path and by
     * sendApproverInfoToH5.
     */
    private ApproveProcessUserNew processUser;

    private View color_avatar;
    private ImageView color_img;

    private TextView avatar_name;
    /**
     * File name of the rendered colour avatar, set in setColorAvatar and read by the delayed
     * capture.
     */
    private String saveFileName;

    /**
     * Title from the intent; when present it is shown and titles sent by the page are ignored.
     */
    private String titleStr;
    /**
     * True when opened from sign-in; h5GetDefaultPeople then offers the group creator as the
     * default approver.
     */
    private boolean fromSign = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_sendapprove;
        super.onCreate(savedInstanceState);
        init_filetype("approve/", getCurrentUser().getId());
        uploadFileCategory = "6";
        isShowDialog = false;

        allUserDBClient = AllUserDBClient.get(mContext, getCurrentUser().getId());
        approveUserDBClient = new ApproveUserDBClient(mContext);
        note_names = getApplicationContext().getnote_names();

        // Only the close-last-page action is filtered, and handleEvent checks the action again
        // before finishing.
        mFilter = new IntentFilter("org.lanvavo.dingwork.closelastpage");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // fromApproveType is assigned in getExras, so this check relies on getExras having run
        // during super.onCreate; otherwise it is still false and the admin task never starts.
        if (fromApproveType) {
            new getMyAdminGroupTask().execute();
        }
        // Subscribes the two Rx events that bring back company-picker results.
        setRxListen();
    }

    /**
     * Closes the screen on the close-last-page action, though finish may still wait for the draft
     * cache.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.closelastpage".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the approver database and the receiver; the null checks let a destroy pass even
        // if registration never happened.
        approveUserDBClient.close();
        if (broadcastManager != null && mReceiver != null)
            broadcastManager.unregisterReceiver(mReceiver);
        useravatar.removeAllViews();
    }

    /**
     * The address depends only on s_id and entry: s_id "35" with entry "10" gives the path
     * "applyfor?s_id=35&fromrecord=fromrecord", which H5UrlFactory turns into a full approval URL.
     */
    private String getH5FulHttpUrlFromtype(int type_id) {
        String newclickurl_part = "applyfor?s_id=" + s_id;
        if (TextUtils.equals(entry, "10")) {
            newclickurl_part += "&fromrecord=fromrecord";
        }
        return H5UrlFactory.getH5ApproveFullHttpUrl(newclickurl_part);
    }

    @Override
    protected void h5createAppreveParams() {
        // Start parameters for the page: team_id and team_name are empty strings without a group,
        // and team_portrait is put only when a group exists.
        JSONObject object = new JSONObject();
        try {
            object.put("team_id", groupinfo == null ? "" : groupinfo.getGroup_id());
            object.put("user_id", getCurrentUser().getId());

            object.put("team_name", groupinfo == null ? "" : groupinfo.getNickname());
            if (groupinfo != null) {
                String group_avatar = groupinfo.getGroup_avatar();
                if (isNull(group_avatar)) {
                    object.put("team_portrait", "");
                } else {
                    // Full URLs pass through unchanged; a relative avatar such as "a/b.png" gets
                    // the file host prefix.
                    if (group_avatar.startsWith("http")) {
                        object.put("team_portrait", group_avatar);

                    } else {
                        object.put("team_portrait", "https://files.example/" + group_avatar);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSONException, so the page gets whatever fields were already put.
        setH5StartParams(object);
    }

    @Override
    protected boolean onKeyBack() {
        // Always returns false; only after the page has marked the item as bought does back close
        // the screen here.
        if (isBuy) {
            finish();
        }
        return false;
    }

    @Override
    public void finish() {
        // While the page is saving a draft, closing is postponed and isNeedFinish is raised
        // instead of finishing.
        if (!callH5DraftCache()) {
            super.finish();
        } else {
            isNeedFinish = true;
        }

    }


    @Override
    protected void getExras() {
        // The group database is opened first because groupinfo is resolved through it below.
        mGroupClient = GroupListDBClient.get(this);
        fromApproveType = getIntent().getBooleanExtra("fromApproveType", false);

        titleStr = getIntent().getStringExtra("title");
        approve_type_str = getIntent().getStringExtra("approve_type_str");

        entry = getIntent().getStringExtra("entry");
        super.setApproveEntry(entry);
        // Template id defaults to 7 when the extra is missing; it keys saved approvers and the
        // admin settings request.
        approve_type = getIntent().getIntExtra("approve_type", 7);
        s_id = getIntent().getStringExtra("s_id");

        task_id = getIntent().getStringExtra("task_id");
        end_time = getIntent().getStringExtra("end_time");
        approve_uid = getIntent().getStringExtra("approve_uid");
        approve_url = getIntent().getStringExtra("approve_url");
        approve_name = getIntent().getStringExtra("approve_name");

        ccpersions = getIntent().getParcelableArrayListExtra("ccpersions");
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        if (groupinfo != null) {
            // Refreshes the passed group from the local database; select may give null, which the
            // next check handles.
            groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
        }
        if (groupinfo != null) {
            String company_id = groupinfo.getCompany_id();
            // A company id that is empty or "0" means no parent company; any other value replaces
            // the group with its company group.
            if (!(isNull(company_id) || company_id.equals("0"))) {
                groupinfo = mGroupClient.select(company_id, getCurrentUser().getId());
            }
            //取不到名称时重新查询
            if (groupinfo != null && isNull(groupinfo.getNickname())) {
                // Reloads by the group's own id when the record found has no nickname.
                groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
            }

        }
        user = getIntent().getParcelableExtra("user");
        url = getIntent().getStringExtra("weburl");
        // An explicit weburl wins; otherwise the URL is built from s_id and entry.
        if (isNull(url)) {
            url = getH5FulHttpUrlFromtype(approve_type);
        }


        //是否从签到跳转过来
        fromSign = getIntent().getBooleanExtra("fromsign", false);


    }

    @Override
    protected void findView() {
        super.findView();
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
        useravatar = (GroupNineAvatarImage) findViewById(R.id.useravatar);
        color_avatar = findViewById(R.id.color_avatar);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);


    }

    @Override
    protected void setTitleFromH5(String title) {
        // Titles from the page apply only when the intent gave none.
        if (isNull(titleStr)) this.title.setText(title);
    }

    @Override
    public void otherMothdForH5(String method, final JSONObject argsJsonobject) {

        if ("h5SetTitleInfo".equals(method)) {
            // h5SetTitleInfo touches views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SetTitleInfo(argsJsonobject);
                }
            });
        }

        //传给H5默认审批人
        if ("h5GetDefaultPeople".equals(method)) {
            // Reply shape: defaultUser is either "" or a two-item array [person, group] serialized
            // to a string rather than nested as JSON.
            JSONObject object = new JSONObject();
            try {
                ApproveSaveUser approveUserEntity;
                List<ApproveSaveUser> approveUserEntitys = null;
                // For entry "1" or "4" the default comes from the intent's user; for any other
                // entry, null included, it comes from approvers saved for this group.
                if (entry == null || !(entry.equals("1") || entry.equals("4"))) {
                    if (groupinfo != null) {
                        // Saved approvers are keyed by group id and template id; when none exist
                        // for this template, the template id stored in preferences under the group
                        // id (default 0) is tried instead.
                        approveUserEntitys = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(approve_type));
                        if (approveUserEntitys == null || approveUserEntitys.size() == 0) {
                            int savedType = PreferenceUtil.getIntWithDefault(mContext, groupinfo.getGroup_id(), 0);
                            approveUserEntitys = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(savedType));
                        }
                    }
                    if (approveUserEntitys == null || approveUserEntitys.size() == 0) {
                        object.put("defaultUser", "");
                    } else {
                        // The last row returned is used as the default approver.
                        approveUserEntity = approveUserEntitys.get(approveUserEntitys.size() - 1);
                        JSONArray array = new JSONArray();
                        JSONObject peopleObject = new JSONObject();
                        JSONObject groupObject = new JSONObject();
                        try {
                            String uname = approveUserEntity.getUname();

                            String uid = approveUserEntity.getUid();
                            if (note_names != null && note_names.size() > 0) {
                                for (NoteName name : note_names) {
                                    if (name.getuid().equals(uid)) {
                                        uname = name.getnote_name();
                                        break;
                                    }
                                }
                            }
                            peopleObject.put("personName", uname);
                            peopleObject.put("personId", approveUserEntity.getUid());

                            groupObject.put("teamName", approveUserEntity.getGroupname());
                            groupObject.put("workgroup_id", approveUserEntity.getGroupid());
                            array.put(peopleObject);
                            array.put(groupObject);

                            object.put("defaultUser", array.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    JSONArray array = new JSONArray();
                    JSONObject peopleObject = new JSONObject();
                    JSONObject groupObject = new JSONObject();
                    try {
                        String client_id = user.getClient_id();
                        String nickname = user.getNickname();
                        if (note_names != null && note_names.size() > 0) {
                            for (NoteName name : note_names) {
                                if (name.getuid().equals(client_id)) {
                                    nickname = name.getnote_name();
                                    break;
                                }
                            }
                        }

                        peopleObject.put("personName", nickname);
                        peopleObject.put("personId", client_id);
                        // Team name prefers the group's short name and falls back to its nickname;
                        // without a group the group object stays empty.
                        if (groupinfo != null) {
                            String short_name = groupinfo.getShort_name();
                            if (isNull(short_name)) {
                                groupObject.put("teamName", groupinfo.getNickname());
                            } else {
                                groupObject.put("teamName", short_name);
                            }
                            groupObject.put("workgroup_id", groupinfo.getGroup_id());

                        }

                        array.put(peopleObject);
                        array.put(groupObject);
                        object.put("defaultUser", array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // When opened from sign-in this overwrites defaultUser with the group creator.
                getSignGroupCreator(object);
                CompletionHandler handler_h5getdefaultpeople = jsApi.getCompleteHandler_h5GetDefaultPeople();
                // The reply is only sent if the page has registered a handler for this call.
                if (handler_h5getdefaultpeople != null) {
                    handler_h5getdefaultpeople.complete(object.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("info".equals(method)) {
            try {
                // Sets the title directly; unlike setTitleFromH5 this ignores titleStr.
                title.setText(argsJsonobject.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if ("chooseManyPersons".equals(method)) {
            try {
                // Group id from the page, or the current group's id when the page sends none.
                String groupid = null;
                if (argsJsonobject.has("groupid")) groupid = argsJsonobject.getString("groupid");
                if (isNull(groupid) && groupinfo != null) groupid = groupinfo.getGroup_id();
                ArrayList<String> haved_ids_list = new ArrayList<>();
                // selones lists uids already on the page; they go to the picker as haved_ids.
                if (argsJsonobject.has("selones")) {
                    Object values = argsJsonobject.get("selones");
                    if (values instanceof JSONArray) {
                        JSONArray selones = (JSONArray) values;
                        for (int i = 0; i < selones.length(); i++) {
                            haved_ids_list.add(selones.getJSONObject(i).getString("uid"));
                        }
                    }
                }

                ArrayList<DdUser> userselList = new ArrayList<DdUser>();
                // choosed entries are preselected users; each personId is looked up in the contact
                // database to get its nickname and avatar.
                if (argsJsonobject.has("choosed")) {
                    Object values = argsJsonobject.get("choosed");
                    if (values instanceof JSONArray) {
                        JSONArray selones = (JSONArray) values;
                        for (int i = 0; i < selones.length(); i++) {
                            String uid = get(selones.getJSONObject(i), "personId");
                            OneUser einfo = allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);
                            userselList.add(new DdUser(einfo.getUid(), einfo.getNickname(), einfo.getAvatar()));
                        }
                    }
                }

                selMany(groupid, haved_ids_list, userselList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if ("checkManyPersons".equals(method)) {
            // Shows the cc people from the intent in a read-only list; nothing happens when there
            // are none.
            if (ccpersions != null && ccpersions.size() > 0) {
                ArrayList<SimpleUser> euserList = new ArrayList<>();
                for (Ccpersion cc : ccpersions) {
                    euserList.add(new SimpleUser(cc));
                }
                Intent intent = new Intent(mappContext, DdUserListActivity.class);
                intent.putParcelableArrayListExtra("userselList", euserList);
                intent.putExtra("titlestr", "抄送人");
                startActivity(intent);
            }

        }
        if ("h5GetTeamCreater".equals(method)) {
            h5GetTeamCreater(argsJsonobject);
        }
        if ("h5workAttendanceLocation".equals(method)) {
            chooseAttendanceLocation(argsJsonobject);
        }

        if ("h5SendTaskDelayApprove".equals(method)) {
            try {
                // This local task_id shadows the field; only a non-empty id from the page triggers
                // the two broadcasts.
                String task_id = null;
                if (argsJsonobject.has("task_id")) task_id = argsJsonobject.getString("task_id");
                if (!isNull(task_id)) {
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.dingwork.h5SendTaskDelayApprove");
                    intent.putExtra("task_id", task_id);
                    // broadcastManager is normally set in onCreate; this creates it if it is still
                    // null.
                    if (broadcastManager == null) broadcastManager = LocalBroadcastManager.getInstance(this);
                    broadcastManager.sendBroadcast(intent);

                    //任务审批成功改变任务状态
                    Intent intent1 = new Intent();
                    // The second broadcast tells work lists to mark the task with status "7".
                    intent1.setAction("org.lanvavo.dingwork.work.change");
                    intent1.putExtra("changedwork_id", task_id);
                    intent1.putExtra("task_status", "7");
                    broadcastManager.sendBroadcast(intent1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("h5SetBuyStatus".equals(method)) {
            if (argsJsonobject.has("is_buy")) {
                try {
                    String isbuy = argsJsonobject.getString("is_buy");
                    // Only the exact string "true" turns isBuy on; any other value turns it off.
                    isBuy = TextUtils.equals(isbuy, "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //选择审批人
        if ("h5SelectApprover".equals(method)) {
            // tid is read only when no group is known yet. Without tid, getString throws and the
            // catch drops the whole branch.
            String tid = null;
            try {
                if (groupinfo == null)
                    tid = argsJsonobject.getString("tid");
                if (groupinfo == null) {
                    groupinfo = mGroupClient.select(tid, getCurrentUser().getId());
                }

                String grouptype = null;
                if (argsJsonobject.has("grouptype")) grouptype = argsJsonobject.getString("grouptype");

                //H5传过来的已选审批人
                ArrayList<String> filterUidList = new ArrayList<String>(1);
                if (argsJsonobject.has("selected")) {
                    Object args_selectedsJson = argsJsonobject.get("selected");
                    if (args_selectedsJson instanceof JSONArray) {
                        JSONArray selectedJarray = (JSONArray) args_selectedsJson;
                        for (int i = 0; i < selectedJarray.length(); i++) {
                            String arg = selectedJarray.getString(i);
                            if (!isNull(arg)) {
                                filterUidList.add(arg);
                            }
                        }
                    }
                }
                // type "1" or "2" sets the label shown when no person is available; other values
                // keep the previous label.
                String type = argsJsonobject.optString("type");
                if ("1".equals(type)) {
                    PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
                } else if ("2".equals(type)) {
                    PreferenceUtil.putString2(mContext, "tipofnoperson", "转呈人");
                }
                // grouptype "2" goes through the company picker and stores the filter list for the
                // event_approve_sel_company handler; Integer.valueOf throws for a non-numeric
                // group id, and the catch then drops the call.
                if ("2".equals(grouptype) && groupinfo != null) {
                    Intent selcompany = new Intent(mContext, ApproveSelCompanyActivity.class);
                    selcompany.putExtra("type", 2);
                    selcompany.putExtra("tid", Integer.valueOf(groupinfo.getGroup_id()));
                    selcompany.putExtra("from", "send_approve");
                    startActivity(selcompany);
                    filterUidList_approve = filterUidList;

                } else {
                    //选择审批人
                    selOne(filterUidList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("h5SelectApproverNew".equals(method)) {
            String tid = null;
            try {
                // tid is required here; a missing tid or any other failure ends silently with no
                // reply to the page.
                tid = argsJsonobject.getString("tid");
                groupinfo_approver = mGroupClient.select(tid, getCurrentUser().getId());
                // The chosen people come back through the event_approve_send_sel_companyuser Rx
                // event, not onActivityResult.
                selApprover();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Acts only when fromSign: puts the first group creator as the default approver, or "" when
     * the group has no creator; groupinfo must be non-null by then.
     */
    private void getSignGroupCreator(JSONObject object) throws JSONException {
        if (fromSign) {
            ArrayList<SimpleUser> groupCreater = AllUserDBClient.get(mContext, getCurrentUser().getId())
                    .getGroupCreater(getCurrentUser().getId(), groupinfo.getGroup_id());
            if (groupCreater != null && !groupCreater.isEmpty()) {
                SimpleUser creator = groupCreater.get(0);

                JSONArray array = new JSONArray();
                JSONObject peopleObject = new JSONObject();
                JSONObject groupObject = new JSONObject();
                try {
                    String client_id = creator.getClient_id();
                    String nickname = creator.getNickname();
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(client_id)) {
                                nickname = name.getnote_name();
                                break;
                            }
                        }
                    }

                    peopleObject.put("personName", nickname);
                    peopleObject.put("personId", creator.getClient_id());
                    // Team name uses the group's short name, or its nickname when there is none.
                    groupObject.put("teamName", groupinfo.getShort_nameOrNick_name());
                    groupObject.put("workgroup_id", groupinfo.getGroup_id());

                    array.put(peopleObject);
                    array.put(groupObject);

                    // JSON errors inside this block are swallowed, leaving defaultUser as the
                    // caller set it.
                    object.put("defaultUser", array.toString());
                } catch (Exception e) {

                }
            } else {
                object.put("defaultUser", "");
            }
        }
    }

    @Override
    protected void h5openWebView(JSONObject argsJsonobject) {
        try {
            // The page sends a relative url, which is turned into a full approval URL.
            String weburl = argsJsonobject.getString("url");
            weburl = H5UrlFactory.getH5ApproveFullHttpUrl(weburl);
            // isfinish defaults to "1": "0" opens the type chooser for a result, "2" first closes
            // any open detail screen and then opens one, anything else just opens one; the last
            // two also close this screen.
            String weburl_isfinish = "1";
            if (argsJsonobject.has("isfinish")) {
                weburl_isfinish = argsJsonobject.getString("isfinish");
            }
            String weburl_title = "";
            if (argsJsonobject.has("title")) {
                weburl_title = argsJsonobject.getString("title");
            }
            if (weburl_isfinish.equals("0")) {
                // Request 110; the chosen subtype returns in onActivityResult and is passed on to
                // the page.
                startActivityForResult(
                        new Intent(this, ApproveTypeChooseActivity.class)
                                .putExtra("weburl", weburl).putExtra("title", weburl_title),
                        110);
            } else if (weburl_isfinish.equals("2")) {
                // Closing an existing detail screen first leaves only the new one open.
                ActivityRegistry.finishActivity(ApproveDetailNewActivity.class);
                startActivity(new Intent(this, ApproveDetailNewActivity.class).putExtra("groupinfo", groupinfo).putExtra("weburl", weburl)
                        .putExtra("title", weburl_title).putExtra("from", "SendApproveNewActivity"));
                finish();
            } else {
                startActivity(new Intent(this, ApproveDetailNewActivity.class).putExtra("groupinfo", groupinfo).putExtra("weburl", weburl)
                        .putExtra("title", weburl_title).putExtra("from", "SendApproveNewActivity"));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the multi-select picker for cc people and loads the group's members in the background
     * for it.
     */
    private void selMany(String groupid, ArrayList<String> haved_ids_list, ArrayList<DdUser> userselList) {
        // Fills groupinfo only when it is still null; a failed lookup is ignored.
        if (!isNull(groupid) && groupinfo == null) {
            try {
                groupinfo = mGroupClient.select(groupid, getCurrentUser().getId());
            } catch (Exception e) {
            }
        }

        PreferenceUtil.putString2(mContext, "tipofnoperson", "抄送人");

        // Picker limits: up to 2000 people, no group selection, forced multi-select, approve_cc
        // mode.
        Intent sendtypeintent2to5 = new Intent(mContext, SelUserActivity.class);
        sendtypeintent2to5.putExtra("maxnum",  2000);
        sendtypeintent2to5.putExtra("sel_group",  false);
        sendtypeintent2to5.putExtra("force_multisel",  true);
        sendtypeintent2to5.putExtra("bottom_in_out",  false);
        sendtypeintent2to5.putExtra("showOnlyNumber",  true);
        sendtypeintent2to5.putExtra("approve_cc",  true);

        if (userselList != null && userselList.size() > 0) {
            sendtypeintent2to5.putParcelableArrayListExtra("userselList", userselList);
        }

        if (groupinfo != null) {
            sendtypeintent2to5.putExtra("titlestr", groupinfo.getShort_nameOrNick_name());
        }
        if (haved_ids_list != null && haved_ids_list.size() > 0) {
            sendtypeintent2to5.putStringArrayListExtra("haved_ids", haved_ids_list);
        }
        // Request 11; the chosen users come back in onActivityResult.
        startActivityForResult(sendtypeintent2to5, 11);
        rightInLeftOut();
        // Member loading starts after the picker is launched; the task hands its users to
        // SelUserDataHolder when done.
        new getAllUserTask().execute(groupid);
    }

    /**
     * Loads a group's members off the UI thread and publishes them to SelUserDataHolder.
     */
    private class getAllUserTask extends AsyncTask<String, Void, Void> {
        private String groupid;
        private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();
        private String myuid;

        @Override
        protected void onPreExecute() {
            // The current user id is read on the UI thread before the background work starts.
            myuid = getCurrentUser().getId();
        }

        @Override
        protected Void doInBackground(String... params) {
            groupid = params[0];
            AllUserDBClient allUserDBClient2 = AllUserDBClient.get(mContext, myuid);
            dduserList = allUserDBClient2.getGroupUers_dd(myuid, groupid);
            if (null != dduserList && dduserList.size() > 0) {
                for (DdUser user : dduserList) {
                    // Missing index letters are derived from the note name, or from the nickname
                    // when there is no note name.
                    if (isNull(user.getLetter())) {
                        String str = user.getNoteName();

                        if (isNull(str)) {
                            str = user.getNickname();
                        }
                        //设置首字母
                        user.setLetter(BaseUtil.getLetter(str));
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Only users are supplied; the group list is always empty.
            ArrayList<DdGroup> groups = new ArrayList<DdGroup>();
            SelUserDataHolder.getInstance().setData(groups, dduserList);
        }
    }

    /**
     * Opens the single-select approver picker for request 12. Without a group the user picks a
     * group first; with one, the member picker is limited to that group and hides the uids in
     * filterUidList.
     */
    public void selOne(ArrayList<String> filterUidList) {
        PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
        if (groupinfo == null) {
            Intent intent2 = new Intent(this, SelGroupActivity.class);
            intent2.putExtra("fromtype", "choosegroupmember");
            intent2.putExtra("noDepartment", true);
            startActivityForResult(intent2, 12);
        } else {
            Intent intent = new Intent(this, SelMemberFragmentActivity.class);
            intent.putExtra("list_type", 1);
            intent.putExtra("choiceType", 1);
            intent.putStringArrayListExtra("filterUidList", filterUidList);
            intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("only_group", true);
            intent.putExtra("show_admin_leader", true);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Opens the company approver picker for groupinfo_approver; the result returns through the Rx
     * event, not a request code.
     */
    public void selApprover() {
        ApproveGroup approveGroup = new ApproveGroup(groupinfo_approver);
        Intent intent = new Intent(mContext, ApproveSelUserActivity.class);
        intent.putExtra("approveGroup", approveGroup);
        intent.putExtra("sender_tid", approveGroup.getId());
        intent.putExtra("type", 1);
        intent.putExtra("from", "send_approve");
        startActivity(intent);
    }

    private void setRxListen() {

        // Receives the people picked for an approver. show_type 1 means several people, whose
        // avatars are composed into the nine-grid before upload. Otherwise a leader gets a fixed
        // avatar URL, a choice without an avatar gets a rendered colour avatar that is uploaded
        // before sending, and any other choice is sent at once.
        mRxManager.on("event_approve_send_sel_companyuser", new Action1<Object>() {
            @Override
            public void call(Object param) {
                SeledCompanyUsers users = (SeledCompanyUsers) param;
                processUser = new ApproveProcessUserNew(users, null);


                // groupinfo_approver must already be set by h5SelectApproverNew, and its id must
                // parse as an int.
                processUser.cal(Integer.parseInt(groupinfo_approver.getGroup_id()));

                if (processUser.getShow_type() == 1) {
                    //多人
                    String imageTags = processUser.getSponsorCompanyUsers().getUsersForImagestag();

                    // The listener fires once the grid images are loaded and uploads the composed
                    // picture.
                    useravatar.setImageDownFinishListener(imageDownFinishListener);
                    useravatar.setImagesData(processUser.getSponsorCompanyUsers().getUsersForImages(), imageTags);
                    log_w("EVENT_APPROVE_SEL_COMPANYUSER  SHOW_MANY_PERSION");
                } else {
                    if (processUser.isBleader()) {
                        processUser.setUpAvatarpath("https://files.example/lingdao.png");
                    } else if (isNull(processUser.getAvatar())) {
                        // The picture is named and coloured by the person's, department's or position's id.
                        int show = processUser.getShow_type();
                        // setColorAvatar reads the last character of this id as a digit to choose
                        // the colour.
                        processUser.setId(String.valueOf(show == ApproveProcessUserNew.SHOW_DEPARTMENT ? users.getDepartment().getId()
                                : show == ApproveProcessUserNew.SHOW_POSITION ? users.getPosition().getId() : users.getFirstuid()));
                        setColorAvatar();
                        // Returning skips the immediate send; the upload callback sends the info
                        // once the avatar is stored.
                        return;
                    }
                    sendApproverInfoToH5();
                }


            }
        });


        // After a company is chosen, opens that company's member picker with the stored filter for
        // request 12; the local groupinfo shadows the field, so the field keeps its value.
        mRxManager.on("event_approve_sel_company", new Action1<Object>() {
            @Override
            public void call(Object param) {
                ApproveGroup approveGroup = (ApproveGroup) param;
                Group groupinfo = new Group(approveGroup);

                Intent intent = new Intent(mContext, SelMemberFragmentActivity.class);
                intent.putExtra("list_type", 1);
                intent.putExtra("choiceType", 1);
                intent.putStringArrayListExtra("filterUidList", filterUidList_approve);
                intent.putExtra("groupinfo", groupinfo);
                intent.putExtra("only_group", true);
                startActivityForResult(intent, 12);
            }
        });


    }

    /**
     * bitmapPath is the composed grid image, which is uploaded; the upload then sends the approver
     * info.
     */
    private GroupNineAvatarImage.ImageDownFinishListener imageDownFinishListener = new GroupNineAvatarImage.ImageDownFinishListener() {
        @Override
        public void onImageLoadFinish(final String str, final String bitmapPath) {
            log_w("imageDownFinishListener  path=" + bitmapPath);
            sendAvatarToOss(bitmapPath);
        }
    };

    /**
     * Sends processUser to the page through the h5SelectApproverNew handler. The icon prefers the
     * uploaded avatar over processUser's own avatar, leader is "1" or "0", and type is "2" when
     * isBoneqian holds, else "1".
     */
    private void sendApproverInfoToH5() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("department_id", processUser.getSponsorCompanyUsers().getSeledDepartmentIds());
            jsonObject.put("positions_id", processUser.getSponsorCompanyUsers().getSeledPositionIds());
            jsonObject.put("u_ids", processUser.getSponsorCompanyUsers().getSeledOtherUsers());
            if (processUser.isBleader()) {
                jsonObject.put("leader", "1");
            } else {
                jsonObject.put("leader", "0");
            }
            jsonObject.put("tid", String.valueOf(processUser.getSponsorCompanyUsers().getApproveGroup().getId()));
            jsonObject.put("title", processUser.getNickname());

            String upAvatarPath = processUser.getUpAvatarpath();
            if (!isNull(upAvatarPath)) {
                jsonObject.put("icon", upAvatarPath);
            } else {
                jsonObject.put("icon", processUser.getAvatar());
            }


            if (isNull(processUser.getContent())) jsonObject.put("content", "");
            else jsonObject.put("content", processUser.getContent());

            if (processUser.getSponsorCompanyUsers().isBoneqian()) jsonObject.put("type", "2");
            else jsonObject.put("type", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();

        CompletionHandler handler = jsApi.getCompleteHandler_h5SelectApproverNew();
        handler.complete(value);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The intent title, when present, is set once here.
        if (!isNull(titleStr)) title.setText(titleStr);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // imgbtn_right1 is made visible by the admin task or onWebPageFinished.
        imgbtn_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApprovalTypes();
            }
        });
    }

    /**
     * Asks the server for admin flow paths of this template. Any returned path opens the flow-path
     * manager list; an empty or null list opens the approval process screen with the template id
     * and titleStr. A failure shows the server message, and a progress dialog covers the request.
     */
    private void getApprovalTypes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("type_id", String.valueOf(approve_type));

        getDataFromServer("https://api.example/new/Adminsetting/index", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult<>(json, ApproveTypeFlowPath.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                NewResult<ApproveTypeFlowPath> result = (NewResult<ApproveTypeFlowPath>) response;
                List<ApproveTypeFlowPath> list = result.getDatas();
                if (list != null && list.size() > 0) {
                    ApprovalTypeFlowPathManagerActivity.startApproveTypeFlowPathManagerList(mContext
                            , 1, String.valueOf(approve_type), approve_type_str, true, approve_url, s_id);
                } else {
                    ApproveTitle title = new ApproveTitle(String.valueOf(approve_type), titleStr);
                    Intent intent = new Intent(mContext, ApproveProcessActivity.class);
                    intent.putExtra("approveTitle", title);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse result) {
                ToastUtil.showToast(mContext, result.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);

            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择审批人的回调
        if (requestCode == 12) {
            // A cancelled picker returns no data, and the page then gets no reply.
            if (data == null) return;
            ArrayList<SimpleUser> users = data.getParcelableArrayListExtra("add_users");
            // The group from the result is used only when none was known, as when a group was
            // picked in SelGroupActivity first.
            if (groupinfo == null) {
                groupinfo = data.getParcelableExtra("groupinfo");
            }

            if (users != null && users.size() > 0) {
                // Single select: only the first returned user is sent.
                SimpleUser tuser = users.get(0);
                String client_id = tuser.getClient_id();
                String nickname = tuser.getNickname();
                // 先查找备注名，有有备注名的话显示 备注名
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName name : note_names) {
                        if (name.getuid().equals(client_id)) {
                            nickname = name.getnote_name();
                            break;
                        }
                    }
                }


                JSONObject uidobj = new JSONObject();
                try {
                    uidobj.put("name", nickname);
                    uidobj.put("uid", client_id);
                    if (isNull(tuser.getAvatar())) {
                        uidobj.put("avatar", "");
                    } else {
                        // Relative avatar paths get the file host prefix, full URLs pass
                        // unchanged, and an empty avatar is sent as "".
                        if (!tuser.getAvatar().startsWith("http")) {
                            uidobj.put("avatar", "https://files.example/" + tuser.getAvatar());
                        } else {
                            uidobj.put("avatar", tuser.getAvatar());
                        }
                    }
                    // avatar_word uses the raw nickname, not the note name, cut to its first two
                    // characters: "Anna" gives "An", while a one-character name stays whole.
                    String avatar_word = tuser.getNickname();
                    if (avatar_word.length() >= 2) {
                        avatar_word = avatar_word.substring(0, 2);
                    }
                    uidobj.put("avatar_word", avatar_word);

                    // The colour key falls back from user code to mobile to client id to "1", and
                    // its last character picks the colour, so "1023" gives "3".
                    String color_flag = tuser.getusercode();
                    if (isNull(color_flag)) color_flag = tuser.getmobile();
                    if (isNull(color_flag)) color_flag = tuser.getClient_id();
                    if (isNull(color_flag)) color_flag = "1";
                    String last1str = color_flag.substring(color_flag.length() - 1);
                    uidobj.put("color", BaseUtil.getAvatarColor(last1str));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String value = uidobj.toString();

                CompletionHandler handler = jsApi.getCompleteHandler_h5SelectApprover();
                handler.complete(value);

            }

        }

        //选择抄送人
        if (requestCode == 11) {
            // Null data returns without replying; a result with no users replies "[]".
            if (data == null) return;
            JSONArray jsonarray = new JSONArray();
            ArrayList<DdUser> users = data.getParcelableArrayListExtra("sel_users");
            if (groupinfo == null) {
                groupinfo = data.getParcelableExtra("groupinfo");
            }

            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    DdUser tuser = users.get(i);
                    String uid = tuser.getUid();
                    String clientname = tuser.getNickname();
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(uid)) {
                                clientname = name.getnote_name();
                                break;
                            }
                        }
                    }
                    JSONObject uidobj = new JSONObject();
                    try {
                        uidobj.put("personName", clientname);
                        uidobj.put("personId", uid);
                        jsonarray.put(uidobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String value = jsonarray.toString();

                CompletionHandler handler = jsApi.getCompleteHandler_chooseManyPersons();
                handler.complete(value);
            } else {
                CompletionHandler handler = jsApi.getCompleteHandler_chooseManyPersons();
                handler.complete("[]");
            }


        }
        // Passes the chosen subtype to the page; the value it returns is only logged.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            String subtypeinfo = data.getStringExtra("subtypeinfo");
            webView.callHandler("sendSubtypeToH5", new Object[]{subtypeinfo}, new OnReturnValue() {
                @Override
                public void onValue(String retValue) {
                    Logger.logDebug("jsbridge", "sendSubtypeToH5 call succeed,return value is " + retValue);
                }
            });
        }
        // Location picker result; its fields are forwarded as received.
        if (requestCode == CODE_LOCATION && resultCode == RESULT_OK) {
            String location = data.getStringExtra("location");
            String address = data.getStringExtra("address");
            String save_lat = data.getStringExtra("save_lat");
            String save_lng = data.getStringExtra("save_lng");
            String type = data.getStringExtra("type");
            getLocationDone(location, address, save_lat, save_lng, type);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void reloadUrl() {
        // Falls back to the built URL when url is null.
        loadUrl(url == null ? getH5FulHttpUrlFromtype(approve_type) : url);

    }

    /**
     * Opens the attendance location picker only when isOpen is "1"; the page's current location
     * prefills it, and category defaults to "6".
     */
    private void chooseAttendanceLocation(JSONObject jsonObject) {
        String isOpen = getJsonString(jsonObject, "isOpen");
        if (!isNull(isOpen) && isOpen.equals("1")) {
            String category = getJsonString(jsonObject, "category");

            JSONObject workAttendanceLocation = getJSONObject(jsonObject, "workAttendanceLocation");

            Intent i = new Intent(this, AttendanceLocationActivity.class);
            i.putExtra("lat", getJsonString(workAttendanceLocation, "latitude"));
            i.putExtra("lng", getJsonString(workAttendanceLocation, "longitude"));
            i.putExtra("location_name", getJsonString(workAttendanceLocation, "name"));
            i.putExtra("location_address", getJsonString(workAttendanceLocation, "location"));
            if (isNull(category)) category = "6";
            i.putExtra("category", category);
            startActivityForResult(i, CODE_LOCATION);
        }

    }

    /**
     * Reply for h5workAttendanceLocation; workAttendanceLocation is sent as a JSON string rather
     * than a nested object, and type passes through.
     */
    private void getLocationDone(String location_name, String location_address, String lat, String lng, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("name", location_name);
            object.put("location", location_address);
            object.put("latitude", lat);
            object.put("longitude", lng);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("workAttendanceLocation", object.toString());
            jsonObject.put("type", type);


            CompletionHandler handler = jsApi.getCompleteHandler_h5workAttendanceLocation();
            if (handler != null) {
                handler.complete(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //把组织创建者信息传给H5
    private void h5GetTeamCreater(JSONObject jsonObject) {
        // Without a group or a creator, no reply is sent.
        if (groupinfo == null) return;
        ArrayList<SimpleUser> groupCreater = AllUserDBClient.get(mContext, getCurrentUser().getId())
                .getGroupCreater(getCurrentUser().getId(), groupinfo.getGroup_id());
        if (groupCreater == null || groupCreater.isEmpty()) return;
        SimpleUser simpleUser = groupCreater.get(0);
        try {
            JSONObject jsonObject2 = new JSONObject();
            // The creator's nickname is sent as is, without note names.
            jsonObject2.put("uid", simpleUser.getClient_id());
            jsonObject2.put("name", simpleUser.getNickname());
            jsonObject2.put("teamname", groupinfo.getNickname());

            CompletionHandler handler_h5getteamcreator = jsApi.getCompleteHandler_h5GetTeamCreater();
            if (handler_h5getteamcreator != null) {
                handler_h5getteamcreator.complete(jsonObject2.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //发起审批时记录审批人和抄送人
    @Override
    protected void h5NetRequest(JSONObject jsontoserver) {
        // Records the people of a new approval before the page's request is sent: approval_peoples
        // and copy_peoples are joined with one comma, so "12,15" with "20" or ",20" both give
        // "12,15,20". Parse errors are ignored, and the finally block always forwards the request.
        try {
            if (jsontoserver.has("method")) {
                String method = jsontoserver.getString("method");
                if (method.endsWith("app/Sponsor/approvalAdd")) {
                    JSONObject argsobj = jsontoserver.getJSONObject("args");
                    String approve_peoples = argsobj.getString("approval_peoples");
                    String copy_peoples = argsobj.getString("copy_peoples");
                    if (!isNull(copy_peoples)) {
                        if (copy_peoples.startsWith(",")) {
                            approve_peoples = approve_peoples + copy_peoples;
                        } else {
                            approve_peoples = approve_peoples + "," + copy_peoples;
                        }
                    }
                    getApplicationContext().save_work_chang_db(approve_peoples);
                }
            }
        } catch (Exception e) {
        } finally {
            super.h5NetRequest(jsontoserver);
        }


    }

    /**
     * Empty override: this screen adds nothing when the page starts.
     */
    @Override
    protected void onH5StartGiveParams() {
    }

    //是否为管理员
    private boolean bAdmin = false;
    //是企业管理员的公司
    private ArrayList<String> groupIds = new ArrayList<>();

    /**
     * Finds the companies where the current user is an admin: doInBackground fills groupIds,
     * onPostExecute removes expired ones and sets bAdmin when any remain.
     */
    private class getMyAdminGroupTask extends AsyncTask<Void, Void, Void> {
        private String myuid;

        @Override
        protected void onPreExecute() {
            myuid = getCurrentUser().getId();
        }

        @Override
        protected Void doInBackground(Void... p) {
            ArrayList<String> useradminIds;
            // Admin group ids are mapped to group records; a null result leaves groupIds empty.
            useradminIds = AllUserDBClient.get(mContext, myuid).getAdminGroupId2(myuid);
            ArrayList<Group> myCompanygroups = GroupListDBClient.get(mappContext).select_somegroup(myuid, useradminIds);

            // Cleared first so that a repeated run does not add duplicates.
            groupIds.clear();
            if (myCompanygroups != null) {
                for (int i = 0; i < myCompanygroups.size(); i++) {
                    groupIds.add(myCompanygroups.get(i).getGroup_id());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void r) {
            //去掉过期的公司
            if (removeExpireGroup() > 0) {
                bAdmin = true;
            }

            // The button is changed only while isFinish() holds; onWebPageFinished also shows it
            // when bAdmin is already set, which covers a page that loads after this task ends.
            if (isFinish()) {
                if (bAdmin) {
                    if (groupIds.size() > 0) {
                        imgbtn_right1.setImageResource(R.drawable.approve_type_list_set);
                        imgbtn_right1.setVisibility(View.VISIBLE);
                    } else {
                        imgbtn_right1.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Removes the ids listed in the expireGroupId preference, separated by "-", and returns how
     * many remain; with "5-9" and groupIds [5, 7], 5 is removed and 1 is returned.
     */
    private int removeExpireGroup() {
        //过期组织
        String expireGroup = PreferenceUtil.getString2(this, "expireGroupId");
        if (!TextUtils.isEmpty(expireGroup)) {
            String[] groups = expireGroup.split("-");
            if (groups.length > 0 && groupIds != null && groupIds.size() > 0) {
                Iterator<String> iterator = groupIds.iterator();
                while (iterator.hasNext()) {
                    String uid = iterator.next();
                    for (int i = 0; i < groups.length; i++) {
                        if (uid.equals(groups[i])) {
                            iterator.remove();
                            break;
                        }
                    }

                }
            }
        }
        return groupIds.size();
    }

    @Override
    protected void onWebPageFinished(WebView view, String url) {
        super.onWebPageFinished(view, url);
        // The task may finish before the page does; in that case the button is shown here.
        if (bAdmin) {
            imgbtn_right1.setImageResource(R.drawable.approve_type_list_set);
            imgbtn_right1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uploads a local avatar under approve/. On success the public path, the file host plus the
     * object key, is stored in processUser before the approver info is sent; on failure a network
     * toast is shown on the UI thread.
     */
    private void sendAvatarToOss(final String srcPath) {
        showProgressDialog("请稍候");
        sendFileToOss("approve/", srcPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                cancelProgressDialog();
                String objectKey = request.getObjectKey();
                String localPthOld = request.getUploadFilePath();


                log_w("send file ok objectKey=" + objectKey + ",localPath=" + localPthOld);
                processUser.setUpAvatarpath("https://files.example/" + objectKey);
                sendApproverInfoToH5();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
            }
        });

    }

    /**
     * Renders a one-off avatar for processUser into color_avatar and uploads it. The last
     * character of the id is parsed as a digit, and 0 to 9 each pick the matching oval background.
     */
    private void setColorAvatar() {
        String id = processUser.getId();
        String firstWord = id.substring(id.length() - 1);
        int index = Integer.parseInt(firstWord);
        switch (index) {
            case 0:
                color_img.setImageResource(R.drawable.bg_oval_0);
                break;
            case 1:
                color_img.setImageResource(R.drawable.bg_oval_1);
                break;
            case 2:
                color_img.setImageResource(R.drawable.bg_oval_2);
                break;
            case 3:
                color_img.setImageResource(R.drawable.bg_oval_3);
                break;
            case 4:
                color_img.setImageResource(R.drawable.bg_oval_4);
                break;
            case 5:
                color_img.setImageResource(R.drawable.bg_oval_5);
                break;
            case 6:
                color_img.setImageResource(R.drawable.bg_oval_6);
                break;
            case 7:
                color_img.setImageResource(R.drawable.bg_oval_7);
                break;
            case 8:
                color_img.setImageResource(R.drawable.bg_oval_8);
                break;
            case 9:
                color_img.setImageResource(R.drawable.bg_oval_9);
                break;
        }

        String nickName = processUser.getNickname();

        // Names longer than two characters are cut: show type 0 keeps the last two, any other type
        // the first two, so "ABCD" gives "CD" or "AB".
        int numberNumber = nickName.length();
        if (numberNumber > 2) {
            if (processUser.getShow_type() == 0) {
                nickName = nickName.substring(numberNumber - 2);
            } else {
                nickName = nickName.substring(0, 2);
            }
        }
        avatar_name.setText(nickName);

        // Prefix by show type: 0 gives u_, 2 gives d_, 3 gives p_; id 123 at type 0 gives
        // approve_avatar_u_123.png.
        String idTmp = null;
        if (processUser.getShow_type() == 0)
            idTmp = "u_" + processUser.getId();
        else if (processUser.getShow_type() == 2)
            idTmp = "d_" + processUser.getId();
        else if (processUser.getShow_type() == 3)
            idTmp = "p_" + processUser.getId();

        saveFileName = "approve_avatar_" + idTmp + ".png";

        // The capture waits 100 ms after the colour and text are set before turning color_avatar
        // into an image file.
        avatar_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                String goodPath = BaseUtil.createImgFile(mContext, color_avatar, saveFileName);
                sendAvatarToOss(goodPath);
            }
        }, 100);


    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        // For the approval detail request, errcode 404 with a message shows it and closes the
        // screen, while a 404 without one does nothing; every response then goes on to the base
        // class.
        final String path = request.getPath();
        if (!isNull(path) && path.endsWith("app/Sponsor/detail") && !isNull(result)) {
            try {
                JSONObject object = new JSONObject(result);

                if (object.has("errcode")) {
                    int errorcode = object.getInt("errcode");
                    String msg = object.getString("msg");
                    if (errorcode == 404) {
                        if (!isNull(msg)) {
                            ToastUtil.showToast(mContext, msg);
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        super.callBackForServerData(request, result);
    }
}
