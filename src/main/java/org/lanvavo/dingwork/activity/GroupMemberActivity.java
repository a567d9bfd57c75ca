/*
 * Shows the members of one group in a sorted, searchable list and lets the user invite members or
 * open management screens for removing or promoting them. The member list arrives through
 * TempDataUtil and is then replaced by a local database query keyed by the current user and group
 * id. filllist sorts it and binds it to the adapter, and local broadcasts from other screens make
 * it reload or patch the list in place. Invitations go to the server as request 510. On success,
 * existing users invited by a manager are also appended locally and written to the database.
 * Search text filters the full list into a separate list that is handed to the adapter.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupMemberAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.GroupAuth;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupMemberActivity extends BaseCompatActivity {
    private GroupMemberAdapter adapter;
    private ImageButton back, right;
    private TextView title;
    /**
     * Master member list. getClientList and request 123 replace it wholesale, sortlist reorders it
     * in place, and filterData reads it but never changes it.
     */
    private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
    private XtomListView userListView;
    private OptionPopupMenu_New mPopupMenu;
    private Group groupinfo;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * True when the role is not a manager role. Tapping the title's right button then opens the
     * invite screen directly instead of a menu.
     */
    private boolean right_add = false;
    private GroupAuth groupauth;
    /**
     * Group id used for the database query, the adapter and outgoing broadcasts. It falls back to
     * the id in groupinfo when the extra is absent.
     */
    private String groupidstr;
    /**
     * Set by filterData: true while a non-empty search is applied, false otherwise.
     */
    private boolean showfilter = false;
    /**
     * List most recently given to the adapter by filterData. It is either a filtered copy or the
     * master list itself.
     */
    private ArrayList<SimpleUser> filterDateList;
    private TextView emptyView;
    private EditText exittxt;

    private ProgressBar progressbar;
    private RefreshLoadmoreLayout layout;
    private String role;
    /**
     * When true, onCreate asks the server for the group detail before filling the list.
     */
    private boolean fromChat;

    @Override
    protected void findView() {
        userListView = (XtomListView) findViewById(R.id.teammember_listview);
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
        emptyView = (TextView) findViewById(R.id.emptyview);
        View emptyLayout = findViewById(R.id.emptyviewContainer);
        userListView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        exittxt = (EditText) findViewById(R.id.exittxt);
    }

    @Override
    protected void getExras() {
        // If the groupidstr extra is missing, groupinfo must be present, or reading its id below
        // fails.
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        userList = TempDataUtil.getInstance().getUserList();
        // Clears the shared holder after taking the list, so a later screen does not pick up this
        // stale list.
        TempDataUtil.getInstance().setUserList(null);
        groupidstr = mIntent.getStringExtra("groupidstr");
        if (isNull(groupidstr)) {
            groupidstr = groupinfo.getGroup_id();
        }
        // The role decides the right-button icon in showright and which option menu showPopupMenu
        // opens.
        role = mIntent.getStringExtra("role");
        fromChat = mIntent.getBooleanExtra("fromChat", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmember);
        int user_n = 0;
        if (userList != null) {
            user_n = userList.size();
        }
        // Overwrites any list taken from TempDataUtil with the members stored locally for this
        // group.
        getClientList();
        showright();
        // Listens for four local actions: member deletion, admin changes, remisegroup (no handling
        // in handleEvent), and note-name changes.
        mFilter = new IntentFilter("org.lanvavo.dingwork.delgroupuser");
        mFilter.addAction("org.lanvavo.dingwork.setadmin");
        mFilter.addAction("org.lanvavo.dingwork.remisegroup");
        mFilter.addAction("org.lanvavo.dingwork.change.notename");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                handleEvent(intent);
            }
        };
        // The receiver is registered with the local broadcast manager, so only in-app broadcasts
        // reach it. onDestroy unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // The detail request (id 324) ends in filllist on success and on failure, so the list is
        // shown either way.
        if (fromChat) {
            getGroupdetail();
        } else {
            filllist();
        }
    }

    /**
     * Dispatches the local broadcasts registered in onCreate by action name and updates userList
     * and the adapter to match.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // After a deletion elsewhere, reloads the members from the database and rebinds them to
        // the adapter.
        if ("org.lanvavo.dingwork.delgroupuser".equals(action)) {
            getClientList();
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.setadmin".equals(action)) {
            // member_uids is a comma-separated list of the client ids that are now admins. If it
            // is empty, every member except those with flag 2 is demoted.
            String mememberStr = intent.getStringExtra("member_uids");
            String[] arr = null;
            if (!TextUtils.isEmpty(mememberStr)) {
                arr = mememberStr.split(",");
            }
            // Example: member_uids "5,9". Member 5 with flag 0 becomes flag 1, leader. Member 7
            // with flag 1 becomes flag 0, employee. A member with flag 2 keeps it.
            for (SimpleUser user : userList) {
                boolean bol = false;
                if (arr != null) {
                    for (String str : arr) {
                        if (user.getClient_id().equals(str)) {
                            bol = true;
                            break;
                        }
                    }
                }
                if (bol) {
                    user.setadmin_flag(1);
                    user.setRole("leader");
                } else {
                    if (user.getadmin_flag() != 2) {
                        user.setadmin_flag(0);
                        user.setRole("employee");
                    }
                }
            }
            // Re-sorts so that promoted members move up among the higher admin flags.
            sortlist();
            adapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.remisegroup".equals(action)) {

        } else if ("org.lanvavo.dingwork.change.notename".equals(action)) {
            // Updates the note name of the first member whose client id equals to_uid, then
            // rebinds the list.
            String uid = intent.getStringExtra("to_uid");
            String notename = intent.getStringExtra("note_nickname");
            if (userList != null && userList.size() > 0) {
                for (SimpleUser user : userList) {
                    if (user.getClient_id().equals(uid)) {
                        user.setnote_nickname(notename);
                        break;
                    }
                }
            }
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }

    private void getGroupdetail() {
        // Sends request 324 to the node endpoint with the group id and dx_get=1. The success
        // handler ignores the parsed Group and only fills the list.
        String url = addCompanyWebService("node");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("id", groupidstr);
        args.put("dx_get", "1");
        HttpRequest NodeRequest = new HttpRequest(324,
                url, args) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {

                return new GResult<Group>(jo) {

                    @Override
                    public Group parse(JSONObject jo)
                            throws DataParseException {

                        return new Group(jo);
                    }

                };

            }
        };
        getDataFromServer_OAuth(NodeRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guarded because onDestroy can run without onCreate having created the receiver.
        if (broadcastManager != null && mReceiver != null)
            broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {

        finish();
        return true;
    }

    private void getClientList() {
        // The database client is opened for the current user's id. The query then selects that
        // user's stored members of groupidstr.
        AllUserDBClient mAllUserDbClient = AllUserDBClient.get(
                mappContext, getCurrentUser().getId());
        userList = mAllUserDbClient.getGroupUers_s(getCurrentUser().getId(), groupidstr);
    }

    /**
     * Shared end point of loading: hides the progress bar, shows the list, and ends the refresh
     * state before binding.
     */
    private void filllist() {
        log_w("filllist  --");
        layout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        layout.refreshSuccess();
        // Sorts before binding so that the adapter always receives the ordered list.
        sortlist();
        // The first call builds the adapter with the app's note names. Later calls only swap in
        // the current userList.
        if (adapter == null) {
            adapter = new GroupMemberAdapter(this, userList,
                    userListView);
            adapter.setgroupId(groupidstr);
            ArrayList<NoteName> notenames = getApplicationContext().getnote_names();
            adapter.setnote_names(notenames);
            userListView.setAdapter(adapter);

        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }

    private void sortlist() {
        // Skipped for null or single-element lists, which need no ordering.
        if (userList != null && userList.size() >= 2) {
            // Each member's sort key comes from BaseUtil.getLetter, applied to the note name or,
            // if that is empty, the nickname.
            for (SimpleUser user : userList) {
                String userType = user.getnote_nickname();
                if (isNull(userType)) {
                    userType = user.getNickname();
                }
                user.setCharindex(BaseUtil.getLetter(userType));
            }
            // Orders by admin_flag descending, then by the sort key ascending. Example: flags 0,
            // 2, 1 become 2, 1, 0, and two members with flag 0 and keys "b" and "a" end up as "a"
            // then "b".
            Collections.sort(userList, new Comparator<SimpleUser>() {
                public int compare(SimpleUser lhs, SimpleUser rhs) {
                    if (rhs.getadmin_flag() > lhs.getadmin_flag()) {
                        return 1;
                    } else if (rhs.getadmin_flag() == lhs.getadmin_flag()) {
                        String name1 = rhs.getCharindex();
                        String name2 = lhs.getCharindex();
                        if (name1.compareTo(name2) > 0) {
                            return -1;
                        } else if (name1.compareTo(name2) < 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult obj) {
        int task = request.getId();

        // Dispatches on the request id. Ids 135, 324 and 333 only refill the list, and 123 and 510
        // also change data.
        switch (task) {
            case 123:
                // Request 123 replaces the list with the server's members, tells other screens via
                // the groupusers broadcast, and clears the search box.
                userList = ((MResult<SimpleUser>) obj).getObjects();
                filllist();
                Intent refrush = new Intent("org.lanvavo.dingwork.groupusers");
                refrush.putParcelableArrayListExtra("groupusers", userList);
                refrush.putExtra("groupid", groupidstr);
                broadcastManager.sendBroadcast(refrush);
                exittxt.setText("");
                break;
            case 135:
                filllist();
                break;
            case 324:
                filllist();
                break;
            case 333:
                filllist();
                break;
            case 510:
                ToastUtil.showToast(mContext, R.string.invite_suc);
                // If any invitee was sent by mobile number, the whole user set is reloaded
                // app-wide, and nothing is appended here, even for invitees sent by id.
                if (request.getParams().containsKey("mobiles")) {
                    getApplicationContext().get_alluser();
                } else {
                    // Only manager roles append invitees directly to the list and the database.
                    if (BaseUtil.isManager(role)) {
                        if (adduserss != null && adduserss.size() > 0) {
                            userList.addAll(adduserss);
                            filllist();
                            //更新数据库
                            String my_id = getCurrentUser().getId();
                            AllUserDBClient mAllUserDbClient = AllUserDBClient.get(
                                    mappContext, my_id);
                            // groupidstr must be numeric here, otherwise Integer.valueOf throws
                            // NumberFormatException.
                            int group_id = Integer.valueOf(groupidstr);

                            // Each invitee is stored as an employee of this group under the
                            // current user's database. The readdb broadcast then lets other
                            // screens reload from it.
                            for (SimpleUser user : adduserss) {
                                GUser guser = new GUser(user);
                                guser.node_id = group_id;
                                guser.role = "employee";
                                mAllUserDbClient.insert(guser, my_id);
                            }
                            broadcastManager.sendBroadcast(new Intent(
                                    "org.lanvavo.dingwork.groupuser.readdb"));
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult obj) {
        int task = request.getId();

        // For 135, 324 and 333, a fixed server message saying the group was dissolved closes the
        // screen. Any other failure still fills the list so that the progress bar does not stay
        // up.
        switch (task) {
            case 123:
                ToastUtil.showToast(mContext, obj.getMsg());
                break;
            case 135:
                if ("该组织已解散".equals(obj.getMsg())) {
                    ToastUtil.showToast(mContext, "该企业或团队已解散");
                    finish();
                } else {
                    filllist();
                }
                break;
            case 510:
                ToastUtil.showToast(mContext, obj.getMsg());
                break;
            case 324:
                if ("该组织已解散".equals(obj.getMsg())) {
                    ToastUtil.showToast(mContext, "该企业或团队已解散");
                    finish();
                } else {
                    filllist();
                }
                break;
            case 333:
                if ("该组织已解散".equals(obj.getMsg())) {
                    ToastUtil.showToast(mContext, "该企业或团队已解散");
                    finish();
                } else {
                    filllist();
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int taskId, int requestId) {
        super.callBackForGetDataFailed(taskId, requestId);
        // When no usable response arrived for 135, 324 or 333, the list is filled from whatever
        // userList already holds.
        int task = requestId;

        switch (task) {
            case 135:
                filllist();
                break;
            case 324:
                filllist();
                break;
            case 333:
                filllist();
                break;
        }
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });

        // The empty view doubles as the no-search-results message for an empty filter result.
        emptyView.setText(R.string.nosearch_content);
        right.setVisibility(View.INVISIBLE);

        userListView.init();
        userListView.setLoadmoreable(false);
        // A refresh would reload from the database, but refresh and load-more are both disabled
        // below.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                layout.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getClientList();

                filllist();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        layout.setLoadmoreable(false);
        layout.setRefreshable(false);
        // Every edit to the search box refilters the list through filterData.
        exittxt.addTextChangedListener(watcher);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Only requests 123 and 510 close the progress dialog once their response arrives.
        int task = request.getId();
        switch (task) {
            case 123:
                cancelProgressDialog();
                break;
            case 510:
                cancelProgressDialog();
                break;

        }
    }

    private void showPopupMenu() {
        // Non-managers invite directly. Otherwise admin gets three options, leader two, and any
        // other manager role one.
        if (right_add) {
            add_member();
        } else if ("admin".equals(role)) {
            showPopupMenu_3();
        } else if ("leader".equals(role)) {
            showPopupMenu_2();
        } else {
            showPopupMenu_1();
        }
    }

    private void showright() {
        if (BaseUtil.isManager(role)) {
            right.setImageResource(R.drawable.more_option);
        } else {
            right.setImageResource(R.drawable.chat_add);
            right_add = true;
        }
        right.setVisibility(View.VISIBLE);
    }

    private void showPopupMenu_3() {
        // The menu is built once per activity and then reused, so later calls only show it again
        // under the right button.
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(
                    GroupMemberActivity.this, 3);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2("移除成员");
            mPopupMenu.setoptiontxt_3("设置管理员");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(deleteListener);
            mPopupMenu.setop3lisner(setListener);
        }
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private void showPopupMenu_1() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(
                    GroupMemberActivity.this, 1);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setop1lisner(addListener);
        }
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private void showPopupMenu_2() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(
                    GroupMemberActivity.this, 2);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2("移除成员");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(deleteListener);
        }
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private void add_member() {
        Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("team_add", true);
        intent.putExtra("type", 0);
        intent.putExtra("groupinfo", groupinfo);
        // Passes the client ids of all current members as haved_ids to the selection screen.
        ArrayList<String> haved_ids = new ArrayList<String>();
        if (userList != null) {
            for (SimpleUser user : userList) {
                haved_ids.add(user.getClient_id());
            }
        }
        intent.putStringArrayListExtra("haved_ids", haved_ids);
        intent.putExtra("from_path", "GroupMemberActivity");
        // Request code 1 is the one onActivityResult handles to send the invitation.
        startActivityForResult(intent, 1);
    }

    private void remiseGroup() {
        Intent intent = new Intent(mappContext,
                ManageGroupActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        // The three ManageGroupActivity launchers share the member list through the TempDataUtil
        // singleton and differ in the type extra: 1 in deletemember, 2 in setmember, 3 here.
        TempDataUtil.getInstance().setUserList(userList);
        intent.putExtra("type", 3);
        intent.putExtra("groupauth", groupauth);
        startActivityForResult(intent, 3);
    }

    private void deletemember() {
        Intent intent = new Intent(mappContext,
                ManageGroupActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        TempDataUtil.getInstance().setUserList(userList);
        intent.putExtra("type", 1);
        intent.putExtra("groupauth", groupauth);
        startActivity(intent);
    }

    private void setmember() {
        Intent intent = new Intent(mappContext,
                ManageGroupActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        TempDataUtil.getInstance().setUserList(userList);
        intent.putExtra("type", 2);
        intent.putExtra("groupauth", groupauth);
        startActivity(intent);
    }

    private View.OnClickListener addListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            add_member();
            MobclickAgent.onEvent(mappContext,
                    "member_list_invite_workgroup_member");
        }
    };
    private View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            deletemember();
            MobclickAgent.onEvent(mappContext, "member_list_remove_member");
        }
    };

    private View.OnClickListener setListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            setmember();
            MobclickAgent.onEvent(mappContext,
                    "member_list_set_workgroup_admin");
        }
    };

    private View.OnClickListener remiseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            remiseGroup();
            MobclickAgent.onEvent(mappContext,
                    "member_list_remise_workgroup_admin");
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on RESULT_OK with request code 1 and sends the selected add_users to
        // addMember. Every other result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        addMember(data.<SimpleUser>
                                getParcelableArrayListExtra("add_users"));
                        return;
                }
                return;
        }
    }

    /**
     * Invitees of the last request, kept so that the 510 success handler can add them locally.
     */
    private ArrayList<SimpleUser> adduserss;

    /**
     * 添加成员
     *
     * @param addMembers
     */
    private void addMember(final ArrayList<SimpleUser> addMembers) {
        // A null or empty selection sends nothing.
        if (addMembers != null && addMembers.size() != 0) {
            adduserss = addMembers;
            String mobiles = "", uids = "";
            for (SimpleUser user : addMembers) {
                // Client id "0" marks a person invited by mobile, encoded as name|mobile|sortkey.
                // Example: ids 12 and 0 (name A, mobile m1, key a) give uids "12" and mobiles
                // "A|m1|a".
                if (user.getClient_id().equals("0")) {
                    mobiles += user.getuser_nickname() + "|" + user.getmobile()
                            + "|" + user.getCharindex() + ",";
                } else {
                    uids += user.getClient_id() + ",";
                }
            }
            // Trims the single trailing comma that the loop leaves after the last entry.
            if (uids.length() > 0 && uids.endsWith(",")) {
                uids = uids.substring(0, uids.length() - 1);
            }
            if (mobiles.length() > 0 && mobiles.endsWith(",")) {
                mobiles = mobiles.substring(0, mobiles.length() - 1);
            }

            String url = addCompanyWebService("applications/invite");
            HashMap<String, String> params = new HashMap<String, String>();
            // node_id comes from groupinfo, not groupidstr, so groupinfo must be set for
            // invitations to work.
            params.put("node_id", groupinfo.getGroup_id());
            // Only non-empty fields are sent, and the success handler branches on whether mobiles
            // was among them.
            if (!isNull(uids)) {
                params.put("uids", uids);
            }
            if (!isNull(mobiles)) {
                params.put("mobiles", mobiles);
            }

            HttpRequest AddMemberRequest = new HttpRequest(510, url, params) {

                @Override
                public Object parse(JSONObject jo) throws DataParseException {
                    return new GResult<BaseResult>(jo) {
                        @Override
                        public BaseResult parse(JSONObject jo) throws DataParseException {
                            return new BaseResult(jo);
                        }
                    };
                }
            };
            getDataFromServer_OAuth(AddMemberRequest);

        }
    }

    private void filterData(String search) {
        // A fresh list is built on each call, so an earlier filter result is never modified in
        // place.
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        // With no members, the adapter is left as it is and only showfilter is reset.
        if (userList == null || userList.size() == 0) {
            showfilter = false;
            return;
        }
        // An empty search hands the master list itself back to the adapter.
        if (TextUtils.isEmpty(search)) {
            filterDateList = userList;
            showfilter = false;
        } else {
            // Filters the whole member list, not the adapter's possibly filtered list.
            for (SimpleUser user : userList) {
                String userType = user.getNickname();
                String tag = BaseUtil.getfirstLetter(user.getCharindex());
                String nn = user.getnote_nickname();
                // A member matches if the note name contains the search text or the nickname
                // contains it. It also matches if the tag from BaseUtil.getfirstLetter of the sort
                // key starts with the lowercased search text.
                if ((nn != null && nn.contains(search))
                        || userType.indexOf(search.toString()) != -1
                        || tag.startsWith(search.toString().toLowerCase())) {
                    filterDateList.add(user);
                }
            }
            showfilter = true;
        }
        // The search string is passed on along with the list, and the adapter is only updated if
        // it already exists.
        if (adapter != null) {
            adapter.setSearchStr(search);
            adapter.setList(filterDateList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the pull-to-refresh state as failed when there is no network.
        layout.refreshFailed();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Filters on each text change with the full current text, so deleting characters
            // widens the result again.
            filterData(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
