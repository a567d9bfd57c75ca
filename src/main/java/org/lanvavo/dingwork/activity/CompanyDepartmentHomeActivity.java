/*
 * Shows one company department or child group as a list of its direct child groups and its
 * members. From it the user can join or leave the group, invite or move members, create
 * sub-departments and open the management screens. Child groups and members are read from the
 * local GroupListDBClient and AllUserDBClient stores into departlist and userList, and filllist
 * sorts them, works out hasJoin and hands them to a single adapter. Server calls are HttpRequest
 * tasks told apart by numeric ids, and callBackForServerSucess updates the lists and the local
 * store for each id before refilling the list. Local broadcasts from other screens and
 * pull-to-refresh trigger the same reloads, and the search box filters both lists in place.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.AddMember;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanyDepartmentHomeActivity extends BaseCompatUIContorlActivity {
    private ImageButton back, right;
    private Button saveBtn;
    private TextView title, emptyView;
    /**
     * Role of the current user, set once in onCreate as the highest role found over this group and
     * its ancestors; "admin" and "leader" unlock the six-option menu and direct joining.
     */
    private String my_admin_flag;
    /**
     * True when the current user's id appears in userList; sortlist recomputes it on every
     * filllist, and it picks the join or exit label in the menus.
     */
    private boolean hasJoin;
    private Group groupinfo;
    private String groupidstr;
    /**
     * Members of this group; getExras seeds it from TempDataUtil, and later it is reloaded from
     * the local store or replaced by server results.
     */
    private ArrayList<SimpleUser> userList;
    /**
     * Members handed in from the parent screen, to be moved into this group when the save button
     * is pressed in add mode.
     */
    private ArrayList<SimpleUser> selectMembersList;
    /**
     * Users picked on the invite screen, sent out in the remove.members broadcast after an invite
     * succeeds.
     */
    private ArrayList<SimpleUser> seluserss;
    /**
     * Users of the last invite request, kept so the success callback can write them to the local
     * store.
     */
    private ArrayList<SimpleUser> adduserss;
    /**
     * Search results; they point at the full lists again when the search text is empty.
     */
    private ArrayList<SimpleUser> filterDateList;
    private ArrayList<Group> filterGrouplist;
    /**
     * Created once by filllist; later fills only swap its lists.
     */
    private CompanyMemberRecyclerAdapter adapter;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;
    private ArrayList<SimpleUser> companyLeadersList;
    private ArrayList<SimpleUser> companyManagersList;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final int INVITE_MEMBER_RESULT = 1;
    private final int MANAMGE_CHILD_RESULT = 5;
    private final int ADD_DEPART_RESULT = 6;
    private final int MEMBER_CHANGE = 7;
    private boolean showfilter = false;
    /**
     * In add mode the right button creates a department, the save button is shown and search is
     * hidden; case 339 clears it after a successful move.
     */
    private boolean isAddMode = false;
    /**
     * Built on first use and then reused; my_admin_flag is only assigned in onCreate, so each
     * screen only ever builds one of the two menu layouts.
     */
    private OptionPopupMenu_New mPopupMenu;
    /**
     * Holds whichever dialog was opened last; each dialog method overwrites it, and the delayed
     * runnables dismiss this one.
     */
    private AlertDialog dlg;
    private Handler handler = new Handler();
    private ArrayList<Group> departlist;
    public static final int TYPE_DEPARTMENT = 0, TYPE_CHILDGROUP = 1;
    private View emptyLayout;
    private ProgressBar progressbar;
    /**
     * Kind of group shown; on child-group screens a search leaves the adapter's group list alone,
     * and the leader screen opens in a different mode.
     */
    private int type = TYPE_DEPARTMENT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // groupidstr and groupinfo are read below without a null check, so getExras must already
        // have set them from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        departlist = new ArrayList<>();
        String uid = getCurrentUser().getId();
        // Collect this group's id plus the ids of all its ancestors, so the role lookup below also
        // counts roles held higher up the tree.
        ArrayList<String> groupids = new ArrayList<>();
        ArrayList<Group> grouplist = GroupListDBClient.get(mappContext).select(uid);
        addParentGroupId(grouplist, groupids, groupidstr);
        my_admin_flag = AllUserDBClient.get(mContext, uid).get_max_role(uid, groupids, uid);
        getCompanyManagers();
        // Members are loaded before child groups because getDepartmentList ends in filllist, so
        // the first fill shows both lists.
        getClientList();
        getDepartmentList(groupinfo);
        // Listen for changes made by other screens; onDestroy unregisters this receiver.
        mFilter = new IntentFilter("org.lanvavo.dingwork.delgroupuser");
        mFilter.addAction("org.lanvavo.dingwork.setleader");
        mFilter.addAction("org.lanvavo.dingwork.workgroup.changed");
        mFilter.addAction("org.lanvavo.dingwork.alluserlist");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered on the application context's local manager, the same instance later used to
        // send this screen's own broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    //迭代找到当前组及组父的id
    private void addParentGroupId(ArrayList<Group> grouplist, ArrayList<String> groupids, String id) {
        // An empty or missing group list leaves groupids empty.
        if (grouplist == null || grouplist.size() == 0) {
            return;
        }
        // Walks upward: with groups 12 (parent 5) and 5 (parent 0) and id "12", it adds "12",
        // recurses with "5", adds "5" and stops, giving ["12","5"]. An id that is not in the list
        // adds nothing and ends the walk.
        String parent_id = null;
        for (Group group : grouplist) {
            if (group.getGroup_id().equals(id)) {
                groupids.add(group.getGroup_id());
                parent_id = group.getParent_id();
                break;
            }
        }
        // The walk ends at a missing parent or at "0", which marks the top of the tree.
        if (!isNull(parent_id) && !"0".equals(parent_id)) {
            addParentGroupId(grouplist, groupids, parent_id);
        }
    }

    private void getCompanyManagers() {
        String company_id = groupinfo.getCompany_id();
        if (null != groupinfo && groupinfo.getGroup_type() == 2) {
            String groupid = groupinfo.getGroup_id();
        }
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // Deleting a member, setting a leader and a changed all-user list each reload members from
        // the local store and refill; a changed work group reloads only the child groups.
        if ("org.lanvavo.dingwork.delgroupuser".equals(action)) {
            getClientList();
            filllist();
        } else if ("org.lanvavo.dingwork.setleader".equals(action)) {
            getClientList();
            filllist();
        } else if ("org.lanvavo.dingwork.workgroup.changed".equals(action)) {
            getDepartmentList(groupinfo);
        } else if ("org.lanvavo.dingwork.alluserlist".equals(action)) {
            getClientList();
            filllist();
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so handleEvent is no longer called once the
        // screen is gone.
        if (null != broadcastManager && null != mReceiver)
            broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected void getExras() {
        // Members and move candidates arrive through the TempDataUtil singleton rather than the
        // intent; each list is copied and its slot set to null, so the data is consumed once.
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        companyLeadersList = mIntent.getParcelableArrayListExtra("companyleaders");
        userList = TempDataUtil.copyData(TempDataUtil.getInstance().getUserList());
        TempDataUtil.getInstance().setUserList(null);
        selectMembersList = TempDataUtil.copyData(TempDataUtil.getInstance().getUserList2());
        TempDataUtil.getInstance().setUserList2(null);
        // groupinfo must be present in the intent; its id becomes groupidstr, which every local
        // query and most requests use.
        groupidstr = groupinfo.getGroup_id();
        isAddMode = mIntent.getBooleanExtra("isaddmode", false);
        type = mIntent.getIntExtra("type", TYPE_DEPARTMENT);

    }

    private void getDepartmentList(Group group) {
        // Reads only the direct children of groupidstr; the group argument is used just to decide
        // whether to refresh the header.
        departlist = GroupListDBClient.get(this).selectDirectChildGroup(getCurrentUser().getId(), groupidstr);
        if (group != null)
            showRight();
        if (departlist != null && departlist.size() > 0) {
            // Marks each child as type 1, the same type that case 330 gives a newly created
            // department.
            for (Group group1 :
                    departlist) {
                group1.setGroup_type(1);
            }
        }
        filllist();
    }

    private void getClientList() {
        // Replaces userList with the members of groupidstr from the local store; it does not touch
        // the view, so callers follow with filllist when the screen must change.
        userList = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), groupidstr);
    }

    private void filllist() {
        log_w("filllist  --");
        // Ends any pull-to-refresh or loading state before showing data.
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        mRecyclerView.refreshSuccess();
        sortlist();
        // Creates the adapter once, with a last argument of 1 in add mode and 0 otherwise; later
        // calls only swap the lists and the joined flag.
        if (adapter == null) {
            if (isAddMode) {
                adapter = new CompanyMemberRecyclerAdapter(this, departlist, userList, 0, 1);
            } else {
                adapter = new CompanyMemberRecyclerAdapter(this, departlist, userList, 0, 0);
            }
            adapter.setgroupclicklistener(childGroupClickListener);
            adapter.setGroupinfo(groupinfo);
            adapter.setMyhomeclicklistener(homeClickListener);
            adapter.setInGroup(hasJoin);
            ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
            adapter.setnote_names(note_names);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setInGroup(hasJoin);
            adapter.setList(userList);
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }
    }

    private void sortlist() {
        // If nothing has loaded userList yet, it is filled from the local store for groupinfo's
        // id, so the loop below never sees null.
        if (userList == null) {
            userList = new ArrayList<>();
            ArrayList<SimpleUser> localMembersList = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), groupinfo.getGroup_id());
            if (null != localMembersList) {
                userList.addAll(localMembersList);
            }
        }
        GroupUtil.sortUserlist(userList);
        // hasJoin is rebuilt from scratch: it is true only if some member's client id equals the
        // current user's id.
        hasJoin = false;
        for (SimpleUser user : userList) {
            if (user.getClient_id().equals(getCurrentUser().getId())) {
                hasJoin = true;
            }
        }
        GroupUtil.sortGrouplist(departlist);
    }

    public void callBackForServerSucess(HttpRequest TASK_ID, BaseResult bs) {
        // Each case is the task id given where the request was built: 330 create department, 339
        // move members, 344 and 519 invite, 342 leave, 341 direct join, 511 join application; 334
        // and 331 replace members and child groups with the server's list.
        switch (TASK_ID.getId()) {
            case 330:
                Group group = (Group) ((GResult) bs).getObjects().get(0);
                // 新创建的组需要将一些属性加进去
                String name = TASK_ID.getParams().get("name");
                // Name and parent come from the request's own params, which addNewDepartment set
                // to the typed name and this group's id.
                String parent_id = TASK_ID.getParams().get("parent_id");
                group.setNickname(name);
                // 将属性加完，存进数据库
                group.setParent_id(parent_id);
                // Type 1 matches how getDepartmentList marks child groups; the creation time is
                // the server's current time from the result.
                group.setGroup_type(1);
                GResult grs = (GResult) bs;
                group.setCreated_at(grs.getCurrent_time());
                // Stored under the current user, so later selectDirectChildGroup reads include the
                // new department.
                GroupListDBClient.get(mappContext).insert(group, getCurrentUser().getId());
                if (departlist == null) {
                    departlist = new ArrayList<>();
                }
                departlist.add(group);
                filllist();
                ToastUtil.showToast(this, R.string.creat_suc);
                workGroupChanged();
                break;
            case 334:
                GResult grs1 = (GResult) bs;
                userList = grs1.getObjects();
                filllist();
                break;
            case 331:
                GResult grs_c = (GResult) bs;
                departlist.clear();
                departlist.addAll(grs_c.getObjects());
                filllist();
                break;
            case 511:
                ToastUtil.showToast(this, "申请成功");
                break;
            case 339:
                // In add mode a success dialog appears and add mode ends; runnable calls showRight
                // two seconds later, which switches the header back to normal mode.
                if (isAddMode) {
                    success_dialog("移动成功!");
                    isAddMode = false;
                }
                if (null != selectMembersList) {
                    // Moved members are appended locally and written to the local store as
                    // employees of this node, without waiting for a reload.
                    userList.addAll(selectMembersList);
                    filllist();
                    String userid = getCurrentUser().getId();
                    AllUserDBClient all = AllUserDBClient.get(mappContext, userid);
                    // groupidstr must be numeric text; Integer.valueOf throws
                    // NumberFormatException otherwise.
                    int node_id = Integer.valueOf(groupidstr);
                    for (SimpleUser clientDialog : selectMembersList) {
                        GUser dbuser = new GUser(clientDialog);
                        dbuser.node_id = node_id;
                        dbuser.role = "employee";
                        all.insert(dbuser, userid);
                    }
                    // Tells other screens to re-read group members from the database and to drop
                    // the moved members from their lists.
                    broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingwork.groupuser.readdb"));
                    Intent i = new Intent("org.lanvavo.dingwork.remove.members");
                    i.putParcelableArrayListExtra("delid", selectMembersList);
                    broadcastManager.sendBroadcast(i);
                }
                break;
            case 344:
            case 519:
                ToastUtil.showToast(this, R.string.invite_suc);
                // Only managers write the invited users into the local store as employees; for
                // other roles nothing is stored here.
                if (BaseUtil.isManager(my_admin_flag)) {
                    if (null != adduserss && adduserss.size() > 0) {
                        String userid = getCurrentUser().getId();
                        AllUserDBClient all = AllUserDBClient.get(mappContext, userid);
                        int node_id = Integer.valueOf(groupidstr);
                        for (SimpleUser clientDialog : adduserss) {
                            GUser dbuser = new GUser(clientDialog);
                            dbuser.node_id = node_id;
                            dbuser.role = "employee";
                            all.insert(dbuser, userid);
                        }
                    }
                }
                // Both roles then reload members from the local store and refill.
                getClientList();
                filllist();
                Intent i = new Intent("org.lanvavo.dingwork.remove.members");
                i.putParcelableArrayListExtra("delid", seluserss);
                broadcastManager.sendBroadcast(i);
                break;
            case 342:
                // quit_dialog schedules runnable1, which finishes this screen with RESULT_OK two
                // seconds later.
                hasJoin = false;
                quit_dialog("退出成功");
                String userid = getCurrentUser().getId();
                boolean findit = false;
                // Finds the first member whose client id is the current user's; with members [a,
                // me, b] the index stops at 1 and that entry is removed.
                int index = 0;
                for (SimpleUser d : userList) {
                    if (userid.equals(d.getClient_id())) {
                        findit = true;
                        break;
                    }
                    index++;
                }
                if (findit) {
                    userList.remove(index);
                    filllist();
                }
                // Also removes the membership from the local store.
                AllUserDBClient client = AllUserDBClient.get(mappContext, userid);
                client.deleteFromGroup(userid, userid, groupinfo.getGroup_id());
                workGroupChanged();
                break;
            case 341:
                // Only admin and leader roles are joined directly; any other role gets a notice
                // and the rest of the case is skipped.
                if ("admin".equals(my_admin_flag) || "leader".equals(my_admin_flag)) {
                    ToastUtil.showToast(this, "加入成功");
                } else {
                    ToastUtil.showToast(this, "申请成功");
                    return;
                }

                // Builds a local member record for the current user from the session user, as an
                // activated employee of this node, and stores it.
                GUser self = new GUser();
                String userid2 = getCurrentUser().getId();
                self.uid = Integer.valueOf(userid2);
                self.avatar = getCurrentUser().getAvatarbig();
                self.avatar_thumb = getCurrentUser().getAvatar();
                self.role = "employee";
                self.nickname = getCurrentUser().getNickname();
                self.node_id = Integer.valueOf(groupidstr);
                self.mobile = getCurrentUser().getMobile();
                self.is_activated = 1;
                AllUserDBClient.get(mappContext, userid2).insert(self, userid2);
                if (userList == null)
                    userList = new ArrayList<>();
                // A SimpleUser built from the same record is appended, so the list shows the user
                // at once.
                SimpleUser dd = new SimpleUser(self);
                dd.setRole("employee");
                dd.setmobile(getCurrentUser().getMobile());
                dd.setusercode(getCurrentUser().getusercode());
                userList.add(dd);
                filllist();
                workGroupChanged();

                // 改变状态
                hasJoin = true;
                // filllist has already recomputed hasJoin from the new list; the adapter is told
                // again directly after the flag is set.
                adapter.setInGroup(true);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void showRight() {
        // Add mode shows the add icon, the save button and the top strip; normal mode shows the
        // more icon and the department search layout.
        right.setImageResource(isAddMode ? R.drawable.chat_add : R.drawable.more_option);
        saveBtn.setVisibility(isAddMode ? View.VISIBLE : View.GONE);
        if (!isAddMode) {
            showSearchlayoutDepartment();
        }
        findViewById(R.id.top_temp_layout).setVisibility(isAddMode ? View.VISIBLE : View.GONE);
    }

    public void callBackForServerFailed(HttpRequest TASK_ID, BaseResult bs) {
        // Failures of the listed tasks always show the server message; for any other task a toast
        // appears only when isNull reports the message as present.
        switch (TASK_ID.getId()) {
            case 334:
            case 339:
            case 342:
            case 344:
            case 511:
            case 519:
                ToastUtil.showToast(mContext, bs.getMsg());
                break;
            default:
                if (!isNull(bs.getMsg())) {
                    ToastUtil.showToast(mContext, bs.getMsg());
                }
        }
    }

    protected boolean onKeyMenu() {
        return false;
    }

    protected void callBackForGetDataFailed(int TASK_ID, int DATA_TYPE) {
        super.callBackForGetDataFailed(TASK_ID, DATA_TYPE);
    }

    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        saveBtn = (Button) findViewById(R.id.savebtn);
    }

    protected void setListener() {
        // Swaps the header text for the search box and names the screen after the group, falling
        // back to 部门 when groupinfo or its nickname is missing.
        hideTopTextShowEdit();
        exittxt.setHint("搜索");
        title.setText(null == groupinfo || isNull(groupinfo.getNickname()) ? "部门" : groupinfo.getNickname());
        back.setOnClickListener(new View.OnClickListener() {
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
        emptyView.setText(R.string.no_members);
        right.setVisibility(View.VISIBLE);
        // In add mode the search bar is hidden and the save button is labelled as a confirm
        // action.
        if (isAddMode) {
            hideSearchlayout();
            saveBtn.setText("确定");
        }
        showRight();
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenSaveSelectMembers();
            }
        });
        // Only pull-to-refresh is used; loading more is turned off.
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Hides the list and shows the spinner; getDepartmentList ends in filllist, which
                // hides the spinner again.
                mRecyclerView.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getClientList();
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {

            }
        });
        exittxt.addTextChangedListener(watcher);

    }

    private void doWhenSaveSelectMembers() {
        // Nothing happens when no members were handed in.
        if (null != selectMembersList && !selectMembersList.isEmpty()) {
            moveMember(selectMembersList);
        }

    }

    /**
     * Opens a dialog that an outside touch cannot close, with msg as its title, and schedules
     * runnable to close it and reapply showRight after 2000 ms.
     */
    protected void show(String msg) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);

        if (!isNull(msg)) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(msg);
        }
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Asks the user to confirm leaving; OK sends the leave request as task 342.
     */
    protected void showExitDepartmentDialog() {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("确定要退出" + groupinfo.getNickname() + "?");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                doWhenExitDepartmentClick();
            }
        });
    }

    /**
     * Join path for roles other than admin and leader: OK sends a join application as task 511
     * instead of joining directly.
     */
    protected void showJoinDepartmentDialog() {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("将向管理员申请加入" + groupinfo.getNickname());
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                applyJoinDepartmentClick();
            }
        });
    }


    /**
     * Direct join for admins and leaders: posts the current user's id as uids to members for this
     * node, as task 341.
     */
    private void doWhenJoinDepartmentClick() {
        String url = addCompanyWebService("members");
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id", groupidstr);
        String uid = getCurrentUser().getId();
        params.put("uids", uid);
        HttpRequest task = new HttpRequest(341, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(task);
    }

    /**
     * Posts only node_id to applications as task 511; on success the screen just shows a toast.
     */
    private void applyJoinDepartmentClick() {
        String url = addCompanyWebService("applications");
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id", groupidstr);
        HttpRequest task = new HttpRequest(511, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(task);
    }

    /**
     * groupinfo's id equals groupidstr, as getExras sets it.
     */
    private void doWhenExitDepartmentClick() {
        String url = addCompanyWebService("members/leave");
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id", groupinfo.getGroup_id());
        HttpRequest task = new HttpRequest(342, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(task);
    }

    /**
     * Same as show, but setCancelable(false) also keeps the back key from closing it; case 339
     * uses it after a move.
     */
    protected void success_dialog(String msg) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);

        if (!isNull(msg)) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(msg);
        }
        handler.postDelayed(runnable, 2000);
    }

    protected void quit_dialog(String msg) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        if (!isNull(msg)) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(msg);
        }
        handler.postDelayed(runnable1, 2000);
    }

    /**
     * Checks dlg for null before dismissing; showRight then reapplies the header, which matters
     * after case 339 has turned add mode off.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dlg != null)
                dlg.dismiss();
            showRight();
        }
    };

    /**
     * Runs after a successful leave: closes the dialog and finishes the screen with RESULT_OK.
     */
    private Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            dlg.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Shows a blocking progress dialog only for leave, invite and join-application requests.
     */
    protected void callBeforeDataBack(HttpRequest task_id) {
        int task = task_id.getId();
        switch (task) {
            case 342:
            case 344:
            case 511:
            case 519:
                showProgressDialog("请稍候");
        }
    }

    /**
     * Hides it for the same tasks and also for task 123.
     */
    protected void callAfterDataBack(HttpRequest task_id) {
        int task = task_id.getId();
        switch (task) {
            case 123:
            case 342:
            case 344:
            case 511:
            case 519:
                cancelProgressDialog();
                break;
        }
    }

    /**
     * Opens a new instance of this screen for the tapped child group, taken from the view's
     * R.id.TAG. Members and move candidates travel through TempDataUtil, which the new screen's
     * getExras copies and clears; add mode is passed on, so members can be moved into a deeper
     * group.
     */
    private View.OnClickListener childGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Group group = (Group) v.getTag(R.id.TAG);
            Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
            TempDataUtil.getInstance().setUserList(userList);
            intent.putParcelableArrayListExtra("companyleaders", companyLeadersList);
            TempDataUtil.getInstance().setUserList2(selectMembersList);
            intent.putExtra("admin_flag", my_admin_flag);
            intent.putExtra("companyid", groupidstr);
            intent.putExtra("type", CompanyDepartmentHomeActivity.TYPE_CHILDGROUP);
            intent.putExtra("isaddmode", isAddMode);
            intent.putExtra("groupinfo", group);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * In add mode the right button goes straight to naming a new department; admins and leaders
     * get the six-option menu, all others the two-option one.
     */
    private void showPopupMenu() {
        if (isAddMode) {
            add_new_department();
        } else if ("admin".equals(my_admin_flag) || "leader".equals(my_admin_flag)) {
            showPopupMenu_3();
        } else {
            showPopupMenu_2();
        }
    }

    private void showPopupMenu_3() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 6);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2("移除成员");
            mPopupMenu.setoptiontxt_3(hasJoin ? "退出部门" : "加入部门");
            mPopupMenu.setoptiontxt_4("设置部门领导");
            mPopupMenu.setoptiontxt_5(R.string.manager_department_child);
            mPopupMenu.setoptiontxt_6("设置可见权限");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(deleteListener);
            mPopupMenu.setop3lisner(addExitDepartmentListener);
            mPopupMenu.setop4lisner(setLeaderListener);
            mPopupMenu.setop5lisner(managerChildrenListener);
            mPopupMenu.setop6lisner(setVisableListener);
        }
        // The join or exit label is reset on every show, because hasJoin can change after the menu
        // is built.
        mPopupMenu.setoptiontxt_3(hasJoin ? "退出部门" : "加入部门");
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private void showPopupMenu_2() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2(hasJoin ? "退出部门" : "加入部门");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(addExitDepartmentListener);
        }
        mPopupMenu.setoptiontxt_2(hasJoin ? "退出部门" : "加入部门");
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    /**
     * Opens the name editor; its OK result comes back to onActivityResult as ADD_DEPART_RESULT and
     * goes on to addNewDepartment.
     */
    private void add_new_department() {
        Intent intent = new Intent(mappContext, EditNameActivity.class);
        intent.putExtra("titlestr", "设置部门名称");
        intent.putExtra("titlehintstr", "部门名称");
        intent.putExtra("type", 5);
        startActivityForResult(intent, ADD_DEPART_RESULT);
    }

    private void add_member() {
        Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("team_add", true);
        intent.putExtra("type", 1);
        intent.putExtra("groupinfo", groupinfo);
        // Passes the client ids of everyone already in userList as haved_ids; userList must not be
        // null here.
        ArrayList<String> exsitUsers = new ArrayList<>();
        for (SimpleUser user : userList) {
            exsitUsers.add(user.getClient_id());
        }
        intent.putStringArrayListExtra("haved_ids", exsitUsers);
        intent.putExtra("from_path", "GroupMemberActivity");
        startActivityForResult(intent, INVITE_MEMBER_RESULT);
    }

    private View.OnClickListener addDepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // Refuses once departlist holds 100 or more entries, with a department message for
            // type 1 and a company message for type 2; any other type goes straight to the editor.
            if (groupinfo.getGroup_type() == 1 && departlist != null && departlist.size() >= 100) {
                ToastUtil.showToast(mappContext, "每个部门最多可设置100个子部门");
            } else if (groupinfo.getGroup_type() == 2 && departlist != null && departlist.size() >= 100) {
                ToastUtil.cancelToast();
                ToastUtil.showToast(mappContext, "每个公司最多可设置100个部门");
            } else {
                Intent intent = new Intent(mContext, EditNameActivity.class);
                intent.putExtra("titlestr", "设置部门名称");
                intent.putExtra("titlehintstr", "部门名称");
                intent.putExtra("type", 5);
                startActivityForResult(intent, ADD_DEPART_RESULT);
            }
        }
    };
    private View.OnClickListener delDepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            add_member();
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // Removal needs at least one member; an empty or missing list shows a notice instead.
            if (userList == null || userList.isEmpty()) {
                ToastUtil.showToast(mContext, "暂无同事");
            } else {
                deletemember();
            }

        }
    };

    private View.OnClickListener addExitDepartmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // Joined users get the exit confirmation; admins and leaders who are not members join
            // at once, and others confirm an application first.
            if (hasJoin) {
                showExitDepartmentDialog();
            } else {
                if ("admin".equals(my_admin_flag) || "leader".equals(my_admin_flag)) {
                    doWhenJoinDepartmentClick();
                } else {
                    showJoinDepartmentDialog();
                }

            }
        }
    };
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the group home page with groupidstr and the group's type.
            Intent intent = new Intent(mappContext, GroupHomePageActivity.class);
            intent.putExtra("groupidstr", groupidstr);
            intent.putExtra("type", groupinfo.getGroup_type());
            startActivity(intent);
        }
    };

    private View.OnClickListener setLeaderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // Setting a leader also needs at least one member.
            if (userList == null || userList.isEmpty()) {
                ToastUtil.showToast(mContext, "暂无同事");
            } else {
                setDepartmentLeader();
            }
        }
    };

    private View.OnClickListener managerChildrenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            managerChildGroup();
        }
    };

    private View.OnClickListener setVisableListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            setDepartVisable();
        }
    };

    private void setDepartVisable() {

        Intent intent = new Intent(mappContext, GroupDepVisSettingActivity.class);
        // Always opens the visibility screen with role admin; only admins and leaders can reach
        // this option.
        intent.putExtra("role", "admin");
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("groupid", groupinfo.getGroup_id());
        startActivity(intent);

    }

    private void managerChildGroup() {
        // The child-group manager gets the member list and the role; on RESULT_OK,
        // MANAMGE_CHILD_RESULT reloads the child groups.
        Intent intent = new Intent(mappContext, CompanyDepartmentActivity.class);
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("admin_flag", my_admin_flag);
        intent.putExtra("companyid", groupidstr);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("type", TYPE_CHILDGROUP);
        startActivityForResult(intent, MANAMGE_CHILD_RESULT);
    }

    private void setDepartmentLeader() {
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("companyid", groupidstr);
        // ManageCompanyActivity receives the members through TempDataUtil; the mode is 6 on a
        // department screen and 9 on a child-group screen.
        TempDataUtil.getInstance().setUserList(userList);
        intent.putExtra("type", type == TYPE_DEPARTMENT ? 6 : 9);
        intent.putExtra("admin_flag", my_admin_flag);
        startActivityForResult(intent, MEMBER_CHANGE);
    }

    private void deletemember() {
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("companyid", groupidstr);
        TempDataUtil.getInstance().setUserList(userList);
        // Mode 7 is member removal, started without waiting for a result.
        intent.putExtra("type", 7);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case INVITE_MEMBER_RESULT:
                // The picked users are kept in seluserss for the success broadcast and sent as an
                // invite.
                ArrayList<SimpleUser> userlist = data.getParcelableArrayListExtra("add_users");
                seluserss = userlist;
                addMember(userlist);
                break;
            case MANAMGE_CHILD_RESULT:
                getDepartmentList(groupinfo);
                break;
            case ADD_DEPART_RESULT:
                String name = data.getStringExtra("newname");
                addNewDepartment(name, groupinfo);
                break;
            case MEMBER_CHANGE:
                // Only reloads userList from the store; the list on screen changes at the next
                // filllist.
                getClientList();
                break;

        }
    }

    private void addNewDepartment(final String name, final Group group) {
        String url = addCompanyWebService("departments");
        HashMap<String, String> params = new HashMap<>();
        // The new department's parent is the passed group, and it takes that group's location
        // fields.
        params.put("parent_id", group.getGroup_id());
        params.put("name", name);
        params.put("lng", group.getlng());
        params.put("lat", group.getlat());
        params.put("location", group.getlocation());
        HttpRequest task = new HttpRequest(330, url,
                params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<Group>(json) {
                    @Override
                    public Group parse(JSONObject json)
                            throws DataParseException {
                        return new Group(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(task);
    }

    /**
     * Splits members: real users (client id not "0") go into a comma list of ids, and phone-only
     * contacts go into a comma list of nickname|mobile|charindex entries. For members 7, one phone
     * contact and 9, this sends uids "7,9" and phone with one entry; the trailing comma is cut,
     * and a parameter is left out when its list is empty.
     */
    private void moveMember(ArrayList<SimpleUser> members) {
        if (members == null || members.size() == 0) {
            return;
        }
        StringBuilder id = new StringBuilder();
        StringBuilder phones_sb = new StringBuilder();
        for (SimpleUser user : members) {
            if (user.getClient_id().equals("0")) {
                phones_sb.append(user.getuser_nickname()).append("|");
                phones_sb.append(user.getmobile()).append("|");
                phones_sb.append(user.getCharindex());
                phones_sb.append(",");
            } else {
                id.append(user.getClient_id());
                id.append(",");
            }
        }
        String ids = "";
        String phones = "";
        if (id.length() > 0 && id.toString().endsWith(",")) {
            ids = id.substring(0, id.length() - 1);
        }
        if (phones_sb.length() > 0 && phones_sb.toString().endsWith(",")) {
            phones = phones_sb.substring(0, phones_sb.length() - 1);
        }
        String url = addCompanyWebService("members");
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id", groupinfo.getGroup_id());
        if (!isNull(ids)) {
            params.put("uids", ids);
        }
        if (!isNull(phones)) {
            params.put("phone", phones);
        }
        HttpRequest task = new HttpRequest(339, url,
                params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<AddMember>(json) {
                    @Override
                    public AddMember parse(JSONObject json)
                            throws DataParseException {
                        return new AddMember(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(task);
    }

    private void addMember(ArrayList<SimpleUser> members) {
        if (members == null || members.size() == 0) {
            return;
        }
        // Both roles post to the same invite endpoint and only the task id differs, 344 for
        // managers and 519 otherwise; callBackForServerSucess uses the role to decide whether to
        // write the users locally.
        String url;
        int method;
        if (BaseUtil.isManager(my_admin_flag)) {
            url = addCompanyWebService("applications/invite");
            method = 344;
        } else {
            url = addCompanyWebService("applications/invite");
            method = 519;
        }
        adduserss = members;
        StringBuilder id = new StringBuilder();
        StringBuilder phone_sb = new StringBuilder();
        // Users with client id "0" are sent by mobile number under mobiles and the others by id
        // under uids, each comma-joined without a trailing comma.
        for (SimpleUser user : members) {
            if (user.getClient_id().equals("0")) {
                phone_sb.append(user.getmobile());
                phone_sb.append(",");
            } else {
                id.append(user.getClient_id());
                id.append(",");
            }
        }
        String ids = "";
        String phones = "";
        if (id.length() > 0 && id.toString().endsWith(",")) {
            ids = id.substring(0, id.length() - 1);
        }
        if (phone_sb.length() > 0 && phone_sb.toString().endsWith(",")) {
            phones = phone_sb.substring(0, phone_sb.length() - 1);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id", groupinfo.getGroup_id());
        if (!isNull(ids)) {
            params.put("uids", ids);
        }
        if (!isNull(phones)) {
            params.put("mobiles", phones);
        }
        HttpRequest task = new HttpRequest(method, url,
                params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<AddMember>(json) {
                    @Override
                    public AddMember parse(JSONObject json)
                            throws DataParseException {
                        return new AddMember(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(task);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Filters on every change of the search text.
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

    private void filterData(String filterStr) {

        // New result lists on each change; when the text is empty they are pointed at the full
        // lists instead.
        filterDateList = new ArrayList<>();
        filterDateList.clear();
        filterGrouplist = new ArrayList<>();
        filterGrouplist.clear();
        if (TextUtils.isEmpty(filterStr)) {
            // Empty text restores the full lists and the no-members message and ends search mode.
            filterDateList = userList;
            filterGrouplist = departlist;
            emptyView.setText(R.string.no_members);
            showfilter = false;
        } else {
            emptyView.setText(R.string.nosearch_content);
            String nick_name, char_index, nick_name2, mobile;
            // A member matches if its note name, nickname or mobile contains the text, or if the
            // first letter BaseUtil derives from its char index starts with the lowercased text;
            // for example "13" matches any member whose mobile contains 13.
            for (SimpleUser d : userList) {
                nick_name = d.getNickname();
                char_index = d.getCharindex();
                char_index = BaseUtil.getfirstLetter(char_index);
                nick_name2 = d.getnote_nickname();
                mobile = d.getmobile();
                if ((nick_name2 != null && nick_name2.contains(filterStr))
                        || nick_name.indexOf(filterStr.toString()) != -1
                        || char_index.startsWith(filterStr.toString()
                        .toLowerCase()) || (!isNull(mobile) && mobile.contains(filterStr))) {
                    filterDateList.add(d);
                }
            }
            if (departlist != null) {
                // Child groups match only by nickname or by the first letter of their char index.
                for (Group group : departlist) {
                    nick_name = group.getNickname();
                    char_index = group.getCharindex();
                    char_index = BaseUtil.getfirstLetter(char_index);
                    if (nick_name.indexOf(filterStr.toString()) != -1
                            || char_index.startsWith(filterStr.toString()
                            .toLowerCase())) {
                        filterGrouplist.add(group);
                    }
                }
            }
            showfilter = true;
        }
        // Resets the list view and then pushes the results; the child-group list is replaced only
        // on department screens, and the adapter is told whether a search is active and what the
        // search text is.
        mRecyclerView.setEmptyView(emptyLayout);
        mRecyclerView.reset();
        if (adapter != null) {
            adapter.setList(filterDateList);
            if (type == TYPE_DEPARTMENT)
                adapter.setgroupList(filterGrouplist);
            if (TextUtils.isEmpty(filterStr))
                adapter.setInSearch(false);
            else
                adapter.setInSearch(true);
            adapter.setSearchStr(filterStr);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the pull-to-refresh state as failed when there is no network.
        mRecyclerView.refreshFail();
    }
}
