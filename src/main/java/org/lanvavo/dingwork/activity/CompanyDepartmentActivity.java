/*
 * Shows the direct sub-departments of a company or department and, in department mode, its
 * members, with a search box and an options menu for administrators. The group id and mode come
 * from getExras. onCreate loads members with getClientList, then loads departments with
 * getDepartmentList, which ends in filllist. filllist sorts both shared lists, works out the
 * members who belong to no listed department, builds or refreshes the adapter, and broadcasts the
 * department count. Local broadcasts and the results of child screens replace or edit userList and
 * departlist and then refill the view. Server requests 321 (invite) and 330 (create department)
 * finish in callBackForServerSucess, which also updates the local databases.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.AddMember;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanyDepartmentActivity extends BaseCompatUIContorlActivity
{
    /**
     * Member list currently shown by the search filter; when the search text is empty it is the
     * same object as userList, not a copy.
     */
    private ArrayList<SimpleUser> filterDateList;
    /**
     * Id of the company or department node being shown, read from the "companyid" extra; it keys
     * the member and child-group database queries and is sent to child screens and broadcasts.
     */
    private String                groupidstr;

    /**
     * Members of groupidstr loaded from AllUserDBClient. getClientList and the 320 callback
     * replace the reference, so the adapter keeps the old list until filllist or filterData passes
     * in the new one.
     */
    private ArrayList<SimpleUser> userList;
    /**
     * Members of userList whose client id is not among the ids sortlist gets for departlist.
     * sortlist rebuilds it in place, and ungroupedMember hands it to the next screen through
     * TempDataUtil.
     */
    private ArrayList<SimpleUser> userUngroupList;

    private CharacterParser       characterParser;

    /**
     * Size of userUngroupList as of the last sortlist in department mode; the adapter receives it,
     * and receives 0 while a search is active.
     */
    private int                   nosortnum;

    private TextView              title;
    private ImageButton           back;
    private ImageButton           right;
    private View                  emptyLayout;
    private TextView              emptyView;
    private OptionPopupMenu_New   mPopupMenu;
    private ProgressBar           progressbar;

    private BroadcastReceiver     mReceiver;
    private LocalBroadcastManager broadcastManager;

    private IntentFilter          mFilter;

    /**
     * Filled from getPosition() only when the location broadcast reports success.
     */
    private String                lng;
    private String                lat;
    private String                pos_site;

    private CompanyMemberRecyclerAdapter   adapter;

    /**
     * Users sent in the last invite, kept so the 321 callback can add them to userList and to the
     * local database.
     */
    private ArrayList<SimpleUser> adduserss;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them. Clicks on a
     * department also use ADD_DEPART_RESULT.
     */
    private final int             ADD_DEPART_RESULT    = 1;
    private final int             UNGROUPED_RESULT     = 5;
    private final int             DELETE_RESULT        = 6;
    private final int             DEPART_SORT          = 10;
    private final int             DEPART_RENAME        = 11;

    private Group                 groupinfo;
    /**
     * Highest role of the current user over this group and its ancestors, computed once in
     * onCreate. The values "admin" and "leader" unlock the full menus, and the value is also
     * passed to child screens.
     */
    private String                my_admin_flag;

    private final int             ADD_USER_RESULT      = 21;
    /**
     * When true, the title button opens the new-department screen directly instead of a menu.
     */
    private boolean               right_add            = false;
    /**
     * Set by filterData: true while the search text is non-empty.
     */
    private boolean               showfilter           = false;
    /**
     * Direct child departments of groupidstr. It starts non-null, but getDepartmentList and the
     * delete, rename and sort results replace it with whatever list they get.
     */
    private ArrayList<Group>      departlist           = new ArrayList<Group>();
    private ArrayList<Group>      filterGrouplist;

    /**
     * TYPE_DEPARTMENT shows departments plus members. TYPE_MANAMGE shows only sub-departments (the
     * adapter gets a null user list) and returns RESULT_OK from finish so the caller can refresh.
     */
    public static final int       TYPE_DEPARTMENT      = 0;
    public static final int       TYPE_MANAMGE         = 1;
    private int                   type                 = TYPE_DEPARTMENT;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        characterParser = CharacterParser.getInstance();
        // On a fresh create userList is still null, so this load always runs here. It relies on
        // getExras having set groupidstr.
        if ((userList == null) || (userList.isEmpty())) {
            getClientList();// 获取部门成员
        }
        getGroupAuth();
        // getDepartmentList ends in filllist, which uses mRecyclerView, progressbar and the search
        // views, so those must already be bound when onCreate reaches this point.
        getDepartmentList();
        String uid_str = getCurrentUser().getId();
        // Builds the id chain from this group up to its top ancestor from the cached group list,
        // then asks the user database for the highest role the current user has on any group in
        // that chain.
        ArrayList<Group> grouplist = GroupListDBClient.get(mappContext).select(uid_str);
        ArrayList<String> parent_ids = new ArrayList<String>();
        addParentGroupId(grouplist, parent_ids, groupidstr);
        AllUserDBClient allclient = AllUserDBClient.get(mContext, uid_str);
        my_admin_flag = allclient.get_max_role(uid_str, parent_ids, uid_str);
        showright();
        // Actions this screen reacts to; every one is routed to handleEvent. The receiver is
        // registered with the local broadcast manager and removed again in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.dingwork.remove.members");
        mFilter.addAction("org.lanvavo.dingwork.remisegroup");
        mFilter.addAction("org.lanvavo.dingwork.change.notename");
        mFilter.addAction("org.lanvavo.dingwork.location");
        mFilter.addAction("org.lanvavo.dingwork.alluserlist");
        mFilter.addAction("org.lanvavo.dingwork.setleader"); // 设置领导
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Walks up the parent chain by recursion, adding each group id it finds. Example: with groups
     * 9 (parent 5) and 5 (parent "0"), starting at "9" gives ["9","5"] and stops at "0". If the
     * starting id is not in the list, nothing is added and the walk stops.
     */
    private void addParentGroupId(ArrayList<Group> grouplist, ArrayList<String> parent_ids, String groupid) {
        if (grouplist == null || grouplist.size() == 0) {
            return;
        }
        String parentid = null;
        for (Group item : grouplist) {
            if (item.getGroup_id().equals(groupid)) {
                parent_ids.add(item.getGroup_id());
                parentid = item.getParent_id();
                break;
            }
        }
        if (isNull(parentid)) {
            return;
        }
        if ("0".equals(parentid)) {
            return;
        }
        addParentGroupId(grouplist, parent_ids, parentid);
    }

    /**
     * Dispatches the local broadcasts registered in onCreate; the matching is on the exact action
     * string.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.location".equals(action)) {// 自己坐标发生成功
            boolean suc = intent.getBooleanExtra("success", false);
            log_w("org.lanvavo.dingwork.location suc =" + suc);
            if (suc) {
                Position pos = getPosition();
                lng = pos.getLng();
                lat = pos.getLat();
                pos_site = pos.getSitename();
            }

        } else if ("org.lanvavo.dingwork.remove.members".equals(action)) {// 成员已被踢出群组
            ArrayList<SimpleUser> delid = intent.getParcelableArrayListExtra("delid");
            // The app-wide user cache is refreshed before the empty check, so it is reloaded even
            // when the broadcast carries no ids.
            getApplicationContext().get_alluser();
            if (delid == null || delid.isEmpty()) {
                return;
            }
            // Drops each removed member from userList by matching client id, then redraws.
            // userList must already be loaded.
            for (SimpleUser item : delid) {
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).getClient_id().equals(item.getClient_id())) {
                        userList.remove(i);
                    }
                }
            }// 删除部分列表内存缓存

            filllist(); // 重新填充页面
        } else if ("org.lanvavo.dingwork.remisegroup".equals(action)) {
            // 无需处理
        } else if ("org.lanvavo.dingwork.change.notename".equals(action)) {
            // Updates the matching member's note name in place and redraws through the existing
            // adapter, which filllist created during onCreate.
            String to_uid = intent.getStringExtra("to_uid");
            String note_nickname = intent.getStringExtra("note_nickname");
            if (userList != null && userList.size() > 0) {
                for (SimpleUser item : userList) {
                    if (item.getClient_id().equals(to_uid)) {
                        item.setnote_nickname(note_nickname);
                        break;
                    }
                }
            }
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.alluserlist".equals(action)) {
            // Reloads both lists from the databases; getDepartmentList calls filllist, so this
            // also redraws.
            getClientList(); // 获取部门成员
            getDepartmentList();
        } else if ("org.lanvavo.dingwork.setleader".equals(action)) {
            // The list is reloaded first so the new leader flags are read before sorting; filllist
            // then sorts again and redraws.
            getClientList(); // 获取部门成员
            GroupUtil.sortUserlist(userList);
            filllist();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack()
    {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu()
    {
        return false;
    }

    @Override
    public void finish() {
        // In manage mode every way of closing, including the back key and the home item, reports
        // RESULT_OK.
        if (type == TYPE_MANAMGE) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void getExras()
    {
        // groupinfo is the node object itself; setleader, addMember, addNewDepartment and the
        // child screens read it without null checks, so callers must supply it for those actions.
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        groupidstr = mIntent.getStringExtra("companyid");
        type = mIntent.getIntExtra("type", TYPE_DEPARTMENT);
    }

    /**
     * 获取该企业所有成员
     */

    private void getClientList()
    {
        // Reads the members of groupidstr from the current user's local database. Only the
        // reference is replaced; the view changes on the next filllist.
        userList = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), groupidstr);
    }

    /**
     * Turns the lists into the view. It shows the recycler view, hides the spinner, ends the pull
     * refresh, sorts, then creates the adapter on the first call or swaps the lists in on later
     * calls. It always ends by broadcasting the department count.
     */
    private void filllist()
    {
        log_w("filllist  --");
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        mRecyclerView.refreshSuccess();

        sortlist();
        if (adapter == null) {
            if (type == TYPE_MANAMGE) {
                // Manage mode passes no users, an ungrouped count of 0, mode 2 and no department
                // click handler, so the rows are display only and the arrow is hidden.
                adapter = new CompanyMemberRecyclerAdapter(this, departlist, null, 0, 2);
                adapter.setgroupclicklistener(null);
                adapter.setHideArrow(true);
            } else {
                // Department mode passes the members and the ungrouped count. Clicking a
                // department opens its home screen, and clicking the top ungrouped entry opens the
                // ungrouped list.
                adapter = new CompanyMemberRecyclerAdapter(this, departlist, userList, nosortnum, 0);
                adapter.setgroupclicklistener(groupItemClick);
                adapter.setShowDepMemberNum(true);
                adapter.setItemClickListener(topUngroupClickListener);
            }

            adapter.setGroupinfo(groupinfo);

            adapter.setMyhomeclicklistener(homeClickListener);
            adapter.setUngroupedListener(ungroupedListener);
            ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
            adapter.setnote_names(note_names);

            adapter.setInGroup(true);
            mRecyclerView.setAdapter(adapter);
            log_w("filllist  --end");
        } else {
            // Members are only pushed in department mode, because the manage-mode adapter was
            // built without a user list.
            if (type == TYPE_DEPARTMENT) {
                adapter.setList(userList);
                adapter.setNosortnum(nosortnum);
            }
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }

        send_depart_num();
    }

    /**
     * Broadcasts how many direct sub-departments this node has, together with its id, so other
     * screens can update their counts; the count is 0 when departlist is null.
     */
    private void send_depart_num() {
        Intent send = new Intent();
        send.setAction("org.lanvavo.dingwork.company.departnum");
        int num = 0;
        if (departlist != null) {
            num = departlist.size();
        }
        send.putExtra("num", num);
        send.putExtra("workgroup_id", groupidstr);
        LocalBroadcastManager
                .getInstance(CompanyDepartmentActivity.this)
                .sendBroadcast(send);
    }

    /**
     * Sorts both lists in place. In department mode it also rebuilds userUngroupList: the members
     * whose client id is absent from the ids that getCompanyUersList returns for the listed
     * departments.
     */
    private void sortlist()
    {
        GroupUtil.sortUserlist(userList);
        GroupUtil.sortGrouplist(departlist);

        if (type == TYPE_DEPARTMENT) {
            AllUserDBClient allclient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
            /****** 该企业拥有有未分部的成员列表 */
            ArrayList<String> uids = new ArrayList<String>();
            // With no departments, uids stays empty, so every member counts as ungrouped.
            if (departlist != null && departlist.size() > 0) {
                uids = allclient.getCompanyUersList(getCurrentUser().getId(), departlist);
                allclient.getGroupUers_nums(getCurrentUser().getId(), departlist);
            }
            if (userUngroupList == null) {
                userUngroupList = new ArrayList<SimpleUser>();
            }
            userUngroupList.clear();
            if (userList != null) {
                // Example: members u1, u2, u3 with uids ["u2"] leave userUngroupList as [u1, u3],
                // and nosortnum becomes 2.
                for (SimpleUser u_item : userList) {
                    boolean isin = false;
                    for (String uid_item : uids) {
                        if (u_item.getClient_id().equals(uid_item)) {
                            isin = true;
                            break;
                        }
                    }
                    if (isin == false) {
                        userUngroupList.add(u_item);
                    }
                }
                nosortnum = userUngroupList.size();
            }
        }
    }

    /**
     * The same action as ungroupedListener; this one is given to the adapter as its item click
     * listener in department mode.
     */
    private View.OnClickListener    topUngroupClickListener         = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ungroupedMember();
        }
    };
    private View.OnClickListener    groupItemClick                  = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The adapter stores the clicked Group under the R.id.TAG key. The result returns
            // under ADD_DEPART_RESULT, so onActivityResult handles it like the new-department
            // screen: a RESULT_OK carrying "newname" creates a department.
            Group group = (Group) view.getTag(R.id.TAG);
            Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
            intent.putExtra("groupinfo", group);
            intent.putExtra("companyid", groupidstr);
            intent.putExtra("isaddmode", false);
            startActivityForResult(intent, ADD_DEPART_RESULT);
        }
    };

    private View.OnClickListener    homeClickListener               = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    private View.OnClickListener    ungroupedListener               = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            ungroupedMember();
        }
    };

    private View.OnClickListener    addListener                     = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mPopupMenu.dimiss();
            // Both modes allow at most 100 direct sub-departments; only the message differs. The
            // current toast is cancelled first so the new one shows at once.
            if (type == TYPE_MANAMGE && departlist != null && departlist.size() >= 100) {
                ToastUtil.cancelToast();
                ToastUtil.showToast(mappContext, "每个部门最多可设置100个子部门");
            } else if (type == TYPE_DEPARTMENT && departlist != null && departlist.size() >= 100) {
                ToastUtil.cancelToast();
                ToastUtil.showToast(mappContext, "每个公司最多可设置100个部门");
            } else {
                add_member();
            }
        }
    };

    private View.OnClickListener    deleteListener                  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mPopupMenu.dimiss();
            // Dismissing, renaming and sorting all need at least one department to act on, so each
            // first checks for an empty list.
            if (departlist == null || departlist.isEmpty()) {
                ToastUtil.showToast(mContext, "暂无可管理的部门");
            } else {
                deletemember();
            }
        }
    };

    private View.OnClickListener    renameListener                  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mPopupMenu.dimiss();
            if (departlist == null || departlist.isEmpty()) {
                ToastUtil.showToast(mContext, "暂无可管理的部门");
            } else {
                reameDepartment();
            }
        }
    };

    private View.OnClickListener    remiseListener                  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mPopupMenu.dimiss();
            if (departlist == null || departlist.isEmpty()) {
                ToastUtil.showToast(mContext, "暂无可管理的部门");
            } else {
                remiseGroup();
            }
        }
    };

    private View.OnClickListener    architectureListener            = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            Intent intent = new Intent(mappContext, CompanyArchitectureActivity.class);
            intent.putExtra("company_id", groupidstr);
            startActivity(intent);
        }
    };

    private View.OnClickListener    addUserListener                 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mPopupMenu.dimiss();
            add_user();
        }
    };

    private View.OnClickListener    leaderListener                  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            setleader();
        }
    };

    private View.OnClickListener    deleteUserListener              = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            deleteuser();
        }
    };

    /**
     * Filters on every keystroke; only onTextChanged does any work.
     */
    private TextWatcher             watcher                         = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            filterData(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }

    };

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        // The empty layout is shown by the recycler view whenever it has no rows; filterData
        // changes its text for searches.
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
    }

    @Override
    protected void setListener()
    {
        hideTopTextShowEdit();
        exittxt.setHint("搜索");
        title.setText(type == TYPE_MANAMGE ? "管理子部门" : "部门与成员");
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupMenu();
            }
        });
        emptyView.setText(type == TYPE_MANAMGE ?
                R.string.no_department : R.string.no_members);
        // The options button starts hidden; showright makes it visible again from onCreate and
        // from the department loads.
        right.setVisibility(View.GONE);
        // All rows are loaded at once, so load-more is turned off.
        mRecyclerView.setLoadingMoreEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull to refresh reloads from the local databases only. getDepartmentList's filllist
        // hides the spinner shown here and ends the refresh.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener()
        {
            @Override
            public void onRefresh()
            {
                progressbar.setVisibility(View.VISIBLE);

                getGroupAuth();
                getClientList();
                getDepartmentList();
            }

            @Override
            public void onLoadMore()
            {

            }
        });
        exittxt.addTextChangedListener(watcher);
        functionBtn.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest)
    {
        httpRequest.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest)
    {
        // Only request 320 opened a progress dialog that needs closing here.
        int id = httpRequest.getId();
        if (id == 320) {
            cancelProgressDialog();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult baseResult)
    {
        int id = httpRequest.getId();
        switch (id) {

            case 320:
                // The server's member list replaces the local one, and the screen then broadcasts
                // it with the group id. Clearing the search text makes the watcher call filterData
                // with an empty string, which restores the full lists.
                userList = ((GResult) baseResult).getObjects();
                filllist();
                Intent add_member = new Intent("org.lanvavo.dingwork.groupusers");
                add_member.putParcelableArrayListExtra("groupusers", userList);
                add_member.putExtra("groupid", groupidstr);
                broadcastManager.sendBroadcast(add_member);
                exittxt.setText("");
                break;
            case 330:// 新建部门
                GResult res = (GResult) baseResult;
                // The server returns only the new group. Its name and parent id are copied back
                // from the request parameters, it is marked as type 1 like the other department
                // entries, and it is stamped with the server time before being stored locally and
                // appended.
                Group group = (Group) res.getObjects().get(0);
                String name = httpRequest.getParams().get("name");
                String parent_id = httpRequest.getParams().get("parent_id");
                group.setNickname(name);
                group.setParent_id(parent_id);
                group.setGroup_type(1);
                group.setCreated_at(res.getCurrent_time());
                GroupListDBClient dbclient = GroupListDBClient.get(mappContext);
                dbclient.insert(group, getCurrentUser().getId());
                if (departlist == null) {
                    departlist = new ArrayList<Group>();
                }
                departlist.add(group);
                filllist();
                ToastUtil.showToast(this, R.string.creat_suc);
                workGroupChanged();
                break;
            case 331: {
                GResult groupRes = (GResult) baseResult;
                // The list is cleared and refilled rather than replaced, so any holder of this
                // same list object sees the new contents.
                departlist.clear();
                departlist.addAll(groupRes.getObjects());
                if (groupinfo != null) {
                    showright();
                }
                for (Group item : departlist) {
                    item.setGroup_type(1);
                }
                filllist();
                break;
            }
            case 321:
                ToastUtil.showToast(this, R.string.invite_suc);
                // Invites by mobile number go to people not yet in the local cache, so the whole
                // user list is refetched. Invites by id are added locally, and only when the
                // current user is a manager.
                if (httpRequest.getParams().containsKey("mobiles")) {
                    getApplicationContext().get_alluser();
                } else {
                    if (BaseUtil.isManager(my_admin_flag)) {
                        if ((adduserss != null) && (adduserss.size() > 0)) {
                            userList.addAll(adduserss);
                            filllist();
                            String uid_Str = getCurrentUser().getId();
                            AllUserDBClient allclient = AllUserDBClient.get(mappContext, uid_Str);
                            // groupidstr must be a decimal integer here; Integer.valueOf throws
                            // NumberFormatException otherwise.
                            int gid = Integer.valueOf(groupidstr).intValue();
                            for (SimpleUser user : adduserss) {
                                GUser item = new GUser(user);
                                item.node_id = gid;
                                item.role = "employee";
                                allclient.insert(item, uid_Str);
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
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult baseResult)
    {
        // Request 320 always shows its message. Other requests show one only when the message
        // passes the isNull check.
        switch (httpRequest.getId()) {
            case 320:
                ToastUtil.showToast(mContext, baseResult.getMsg());
                break;
            default:
                if (!isNull(baseResult.getMsg())) {
                    ToastUtil.showToast(mContext, baseResult.getMsg());
                }
        }
    }

    @Override
    protected void callBackForGetDataFailed(int ViewId, int ErrorType)
    {
        super.callBackForGetDataFailed(ViewId, ErrorType);
    }

    /**
     * Picks the menu by role and mode. The menu object is built on the first tap and reused after
     * that, so the variant chosen the first time is kept for this screen's life.
     */
    private void showPopupMenu() {
        if (right_add) {
            add_member();
        } else {
            if (!"admin".equals(my_admin_flag) && !"leader".equals(my_admin_flag)) {
                showPopupMenu_2();
            } else {
                if (type == TYPE_MANAMGE) {
                    showPopupMenu_4();
                } else {
                    showPopupMenu_8();
                }
            }
        }
    }

    private void showright() {
        right.setImageResource(R.drawable.more_option);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * Manage-mode menu for admins and leaders: add, dismiss, rename and sort sub-departments.
     */
    private void showPopupMenu_4()
    {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 4);
            mPopupMenu.setoptiontxt_1("新增部门");
            mPopupMenu.setoptiontxt_2("解散部门");
            mPopupMenu.setoptiontxt_3("重命名");
            mPopupMenu.setoptiontxt_4("排序");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(deleteListener);
            mPopupMenu.setop3lisner(renameListener);
            mPopupMenu.setop4lisner(remiseListener);

        }

        // Drops the menu under the title button, moved up by 20 pixels.
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    /**
     * Full company menu for admins and leaders in department mode; option n is wired to the nth
     * listener below.
     */
    private void showPopupMenu_8() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 8);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2("设置企业领导");
            mPopupMenu.setoptiontxt_3("设置离职员工");
            mPopupMenu.setoptiontxt_4("新增部门");
            mPopupMenu.setoptiontxt_5("解散部门");
            mPopupMenu.setoptiontxt_6("架构图");
            mPopupMenu.setoptiontxt_7("重命名");
            mPopupMenu.setoptiontxt_8("排序");

            mPopupMenu.setop1lisner(addUserListener);
            mPopupMenu.setop2lisner(leaderListener);
            mPopupMenu.setop3lisner(deleteUserListener);
            mPopupMenu.setop4lisner(addListener);
            mPopupMenu.setop5lisner(deleteListener);
            mPopupMenu.setop6lisner(architectureListener);
            mPopupMenu.setop7lisner(renameListener);
            mPopupMenu.setop8lisner(remiseListener);
        }

        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    /**
     * Reduced menu for other roles: invite members and the structure chart.
     */
    private void showPopupMenu_2()
    {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2("架构图");

            mPopupMenu.setop1lisner(addUserListener);
            mPopupMenu.setop2lisner(architectureListener);

        }

        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    //新建部门
    private void add_member() {
        // Asks for a name on the edit screen (type 5), which must return it as "newname" with
        // RESULT_OK; addNewDepartment then sends it to the server.
        Intent create_group = new Intent(mContext, EditNameActivity.class);
        create_group.putExtra("titlestr", "设置部门名称");
        create_group.putExtra("titlehintstr", "部门名称");
        create_group.putExtra("type", 5);
        startActivityForResult(create_group, ADD_DEPART_RESULT);
    }

    //未分配成员
    private void ungroupedMember() {
        Intent intent = new Intent(mappContext, CompanyMembersUngroupedActivity.class);
        // The list is passed through the TempDataUtil singleton rather than the intent, so it must
        // be set before the screen starts.
        TempDataUtil.getInstance().setUserList(userUngroupList);
        intent.putExtra("role", my_admin_flag);
        intent.putExtra("companyid", groupidstr);
        intent.putExtra("groupinfo", groupinfo);
        startActivityForResult(intent, UNGROUPED_RESULT);
    }

    //排序
    private void remiseGroup() {
        // The sort screen gets the current departments and must return the reordered list as
        // "departlist".
        Intent intent = new Intent(mappContext, DepartmentSortActivity.class);
        intent.putExtra("titlestr", "排序");
        intent.putExtra("groupinfo", groupinfo);
        intent.putParcelableArrayListExtra("departlist", departlist);
        intent.putExtra("type", 3);
        intent.putExtra("groupid", groupidstr);
        startActivityForResult(intent, DEPART_SORT);
    }

    //解散部门
    private void deletemember() {
        // The dismiss screen must return the remaining departments as "departlist"; the member
        // list is then reloaded.
        Intent delete_group = new Intent(mappContext, DeleteDeparmentActivity.class);
        delete_group.putExtra("titlestr", "解散部门");
        delete_group.putExtra("groupinfo", groupinfo);
        delete_group.putExtra("groupid", groupidstr);
        startActivityForResult(delete_group, DELETE_RESULT);
    }

    //重命名
    private void reameDepartment() {
        Intent rename = new Intent(mappContext, RenameDeparmentActivity.class);
        rename.putExtra("titlestr", "重命名");
        rename.putExtra("groupinfo", groupinfo);
        rename.putParcelableArrayListExtra("departlist", departlist);
        rename.putExtra("type", 2);
        rename.putExtra("groupid", groupidstr);
        startActivityForResult(rename, DEPART_RENAME);
    }

    //邀请成员
    private void add_user() {
        Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("team_add", true);
        intent.putExtra("type", type);
        intent.putExtra("groupinfo", groupinfo);
        // The ids of current members go to the picker as "haved_ids" so it can exclude people
        // already in the group.
        ArrayList<String> exist_id = new ArrayList<String>();
        for (SimpleUser item : userList) {
            exist_id.add(item.getClient_id());
        }
        intent.putStringArrayListExtra("haved_ids", exist_id);
        intent.putExtra("from_path", "GroupMemberActivity");
        startActivityForResult(intent, ADD_USER_RESULT);
    }

    //设置企业领导
    private void setleader() {
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        // Department mode uses type 4. In manage mode, type 6 is for a department whose parent is
        // the company itself and type 9 for a deeper one. Example: a department with parent_id
        // equal to company_id uses 6.
        int u_type = 4;
        if (type == TYPE_MANAMGE) {
            if (groupinfo.getParent_id().equals(groupinfo.getCompany_id())) {
                u_type = 6;
            } else {
                u_type = 9;
            }
        }
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("companyid", groupinfo.getCompany_id());
        // The member list travels through TempDataUtil. No result is awaited, and the leader
        // change comes back as the setleader broadcast.
        TempDataUtil.getInstance().setUserList(userList);
        intent.putExtra("type", u_type);
        startActivity(intent);
    }

    //设置离职员工
    private void deleteuser() {
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        TempDataUtil.getInstance().setUserList(userList);
        intent.putExtra("type", 1);
        intent.putExtra("role", my_admin_flag);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including back, is ignored. Apart from
        // ADD_DEPART_RESULT, each case reads data without a null check, so those screens must
        // return an Intent along with RESULT_OK.
        if (resultCode != RESULT_OK) {
            // The result check comes before the switch, so a cancelled child screen changes
            // nothing here.
            return;
        }
        switch (requestCode) {
            case ADD_DEPART_RESULT:
                if (data != null) {
                    String name = data.getStringExtra("newname");
                    addNewDepartment(name, groupinfo);
                }
                break;
            case DELETE_RESULT:
                // After a dismissal the members of the removed departments may be ungrouped now,
                // so members are reloaded and filllist recomputes the ungrouped set and sends the
                // count again.
                departlist = data.getParcelableArrayListExtra("departlist");
                adapter.setgroupList(departlist);
                adapter.notifyDataSetChanged();
                send_depart_num();
                getClientList();// 获取部门成员
                filllist();
                break;
            case DEPART_RENAME:
            case DEPART_SORT:
                // Renaming or sorting changes only the department list, so members and the
                // ungrouped count are not recomputed.
                departlist = data.getParcelableArrayListExtra("departlist");
                adapter.setgroupList(departlist);
                adapter.notifyDataSetChanged();
                send_depart_num();
                break;
            case ADD_USER_RESULT:
                ArrayList<SimpleUser> add_user = data.getParcelableArrayListExtra("add_users");
                addMember(add_user);
                break;
        }

    }

    /**
     * Resets the picked users to plain employees and keeps them for the 321 callback. It then
     * splits them: client id "0" goes into mobiles, any other id into uids. Example: ids 12, 0
     * (mobile m1) and 15 give uids "12,15" and mobiles "m1". Each joined list drops its trailing
     * comma, and an empty list is not sent.
     */
    private void addMember(ArrayList<SimpleUser> adduserss) {
        if (adduserss == null || adduserss.size() == 0) {
            return;
        }
        for (SimpleUser item : adduserss) {
            item.setRole("employee");
            item.setadmin_flag(0);
            item.setLeader_flag(0);
        }
        this.adduserss = adduserss;
        String uids = "";
        String mobiles = "";
        for (SimpleUser item : adduserss) {
            if (item.getClient_id().equals("0")) {
                mobiles += item.getmobile() + ",";
            } else {
                uids += item.getClient_id() + ",";
            }
        }

        if (uids.length() > 0) {
            if (uids.endsWith(",")) {
                uids = uids.substring(0, uids.length() - 1);
            }
        }
        if (mobiles.length() > 0) {
            if (mobiles.endsWith(",")) {
                mobiles = mobiles.substring(0, mobiles.length() - 1);
            }
        }

        String url = addCompanyWebService("applications/invite");
        HashMap<String, String> param = new HashMap<String, String>();
        // The invite targets groupinfo's group id. The reply is parsed as a GResult of AddMember
        // and arrives in callBackForServerSucess as request 321.
        param.put("node_id", groupinfo.getGroup_id());
        if (!isNull(uids)) {
            param.put("uids", uids);
        }
        if (!isNull(mobiles)) {
            param.put("mobiles", mobiles);
        }
        getDataFromServer_OAuth(new HttpRequest(321,
                url, param) {
            @Override
            public Object parse(JSONObject object)
                    throws DataParseException {
                return new GResult<AddMember>(object) {
                    @Override
                    public AddMember parse(JSONObject object)
                            throws DataParseException {
                        return new AddMember(object);
                    }
                };
            }
        });
    }

    /**
     * Creates a child of the given group with its name and the group's location fields. The 330
     * callback reads "name" and "parent_id" back from these parameters, so the keys must stay in
     * step.
     */
    private void addNewDepartment(String name, Group group) {
        String url = addCompanyWebService("departments");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("parent_id", group.getGroup_id());
        param.put("name", name);
        param.put("lng", group.getlng());
        param.put("lat", group.getlat());
        param.put("location", group.getlocation());
        getDataFromServer_OAuth(new HttpRequest(
                330, url, param) {
            @Override
            public Object parse(JSONObject object)
                    throws DataParseException {
                return new GResult<Group>(object) {
                    @Override
                    public Group parse(JSONObject object)
                            throws DataParseException {
                        return new Group(object);
                    }
                };
            }
        });
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the pull refresh as failed so the header does not stay in the loading state.
        mRecyclerView.refreshFail();
    }

    /**
     * Called from onCreate and from pull to refresh.
     */
    private void getGroupAuth() {
        // 空实现
    }

    // ////////////////////////////////////////////////////////////////////
    // 获取部门列表
    // ////////////////////////////////////////////////////////////////////
    private void getDepartmentList()
    {
        // Reads only the direct children of groupidstr from the cached group list and marks each
        // one type 1, as the 330 and 331 paths do. It then calls filllist, so it both loads and
        // redraws.
        GroupListDBClient dbclient = GroupListDBClient.get(mappContext);
        departlist = dbclient.selectDirectChildGroup(getCurrentUser().getId(), groupidstr);
        if (groupinfo != null) {
            showright();
        }

        if (departlist != null && departlist.size() > 0) {
            for (Group item : departlist) {
                item.setGroup_type(1);
            }
        }
        filllist();
    }

    /**
     * An empty query points the shown lists back at the full ones and restores the ungrouped
     * count. Any other query builds new lists: a department matches on its nickname or its index
     * tab, and a member also matches on a non-empty note name.
     */
    private void filterData(String filterStr)
    {
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = userList;
            filterGrouplist = departlist;
            emptyView.setText(R.string.no_members);
            showfilter = false;
        } else {
            filterDateList = new ArrayList<SimpleUser>();
            filterGrouplist = new ArrayList<Group>();
            emptyView.setText(R.string.nosearch_content);
            // 按部门名称查找
            if (departlist != null) {
                for (Group item : departlist) {
                    String groupnick = item.getNickname();
                    String tab = BaseUtil.getfirstLetter(item.getCharindex());

                    // The name test is case-sensitive, but the tab test lowercases the query.
                    // Example: if getfirstLetter yields "xsb", typing "XS" still matches through
                    // the tab.
                    if (groupnick.indexOf(filterStr) != -1 ||
                            tab.startsWith(filterStr.toLowerCase())) {
                        filterGrouplist.add(item);
                    }
                }
            }
            if (userList != null) {
                for (SimpleUser item : userList) {
                    String userNick = item.getNickname();
                    String noteNickName = item.getnote_nickname();
                    String tab = BaseUtil.getfirstLetter(item.getCharindex());
                    if (userNick.contains(filterStr) || tab.startsWith(filterStr.toLowerCase())) {
                        filterDateList.add(item);
                    } else {
                        if (!isNull(noteNickName)) {
                            if (noteNickName.contains(filterStr)) {
                                filterDateList.add(item);
                            }
                        }
                    }
                }
            }
            showfilter = true;
        }

        mRecyclerView.setEmptyView(emptyLayout);
        if (adapter != null) {
            // Only department mode pushes members, because the manage-mode adapter has no user
            // list. While searching the ungrouped count is passed as 0.
            if (type == TYPE_DEPARTMENT) {
                adapter.setList(filterDateList);
                adapter.setNosortnum(TextUtils.isEmpty(filterStr) ? nosortnum : 0);
            }
            adapter.setgroupList(filterGrouplist);
            adapter.setSearchStr(filterStr);
            if (TextUtils.isEmpty(filterStr)) {
                adapter.setInSearch(false);
            } else {
                adapter.setInSearch(true);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
