/*
 * Lets the user pick people from several contact lists and then acts on the picked set according
 * to how it was started. getExras copies the Intent extras into fields, and findView looks up the
 * views. onCreate reads both sets of fields, so those methods must already have run. onCreate
 * works out the selection cap maxnum, sets up the horizontal avatar strip and the confirm button,
 * and shows the first list fragment. The child fragments get the same userselList object through
 * setseled_list and report each change through oneUserSel, which enforces the cap and refreshes
 * the strip. The confirm button picks one action from the mode flags: an approval copy, team
 * creation, a task, a location request, a company invitation, or a plain setResult. Server replies
 * come back through callBackForServerSucess and callBackForServerFailed, which tell them apart by
 * request id (122, 222, 321, 510).
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;
import com.google.gson.JsonArray;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AvatarAdapter;
import org.lanvavo.dingwork.approve.activity.ApproveSelCompanyActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.RecentDbClient;
import org.lanvavo.dingwork.entity.AddMember;
import org.lanvavo.dingwork.entity.DealApprove;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.fragment.DdFriendFragment;
import org.lanvavo.dingwork.fragment.GroupMemSelFragment;
import org.lanvavo.dingwork.fragment.MyContactsFragment;
import org.lanvavo.dingwork.fragment.SearchFragment;
import org.lanvavo.dingwork.fragment.SelMemberFragment;
import org.lanvavo.dingwork.interface2.MyGroupSelListener;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.dingwork.stuffLocation.activity.LocationMemberListActivity;
import org.lanvavo.dingwork.stuffLocation.entity.GroupMessage;
import org.lanvavo.dingwork.stuffLocation.entity.LocationGrouplistinfo;
import org.lanvavo.dingwork.stuffLocation.service.LocationUploadService;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Implements both listener interfaces so the hosted fragments can call back into it: selGroup,
 * selddcontact, selmycontact and searchPersion open further lists, oneUserSel reports a pick, and
 * onfilllistdone ends loading.
 */
public class SelMemberFragmentActivity extends BaseCompatActivity implements SelMemberFragment.MySelListener,
        MyGroupSelListener {
    /**
     * Both bottom views are hidden together, in single-select mode (list_type 1) or through
     * setBottom_layGone.
     */
    private View bottom_lay;
    private View bottom_lay_top_ty;
    private Button confirm_btn;

    /**
     * Each fragment reference stays null until its sel* method has run; onKeyBack and
     * clearChildFragmentSelectionStatus null-check them before use.
     */
    private MyContactsFragment fragment1;
    private GroupMemSelFragment fragment2;
    private DdFriendFragment fragment3;
    private SearchFragment searchFragment;
    private SelMemberFragment selMemberFragment;
    /**
     * Only values 1 and 2 change behaviour here: 1 returns right after a single pick, and 2 builds
     * the avatar strip. Every fragment is still given list_type 2.
     */
    private int list_type = 0;// 0全部列表 1是选择单个用户 2是选择人员列表
    /**
     * The field starts at 0, but getExras uses 2 when the extra is absent. The value is forwarded
     * unchanged to every fragment.
     */
    private int choiceType = 0;

    /**
     * Read together with first_me in onCreate. Both flags are also forwarded to SelMemberFragment.
     */
    private boolean selme = false;//是否要自己放到人员列表中(默认不放)
    private boolean first_me = false;//是否要自己放到人员列表前面(默认放在最后)
    private boolean tomycontact;

    // for_location 是否为位置添加人员
    private boolean for_location = false;
    /**
     * Forwarded to every fragment except MyContactsFragment.
     */
    private boolean hide_noactive;
    /**
     * Used only by MyContactsFragment, through selmycontact.
     */
    private boolean phonebook_show_dialog;

    /**
     * Only chooses which analytics entry value selmycontact reports.
     */
    private String from_path;
    /**
     * pos_site, lat and lng become the location, lat and lng params when a team is created. The
     * location broadcast in handleEvent can overwrite them.
     */
    private String pos_site;
    private String entrance;
    /**
     * The current selection, in the same order as the avatar strip. getExras makes sure it is
     * never null, and fill_list(list) can swap in another list object.
     */
    private ArrayList<SimpleUser> userselList;
    private Group groupinfo;
    private String group_name;
    private String group_avatar;
    private String group_avatar_large;

    /**
     * Ids that are already members. Their count adds to the selection when the label and the cap
     * are worked out. May be null unless the caller supplies it.
     */
    private ArrayList<String> haved_ids;
    private ArrayList<String> canchooselist;
    /**
     * A value of 0 or less means the caller gave no cap, so onCreate picks a default.
     */
    private int maxnum = 0;

    private String lat;
    private String lng;
    /**
     * Read from the "team_add" extra. When set, the label and cap include haved_ids, and hasGroup
     * becomes false.
     */
    private boolean bteam_add;
    private boolean mloc_fail = false;
    /**
     * Team-creation mode: at least three members are required, the first avatar cannot be removed,
     * and confirm calls creatteaminfo.
     */
    private boolean creat_team = false;
    private String filter_sel_str;
    private boolean filter_no_show;

    // 过滤掉的用户
    private ArrayList<String> filterUidList;
    private boolean from_widget_call;
    /**
     * Makes checkfinish start FirstPageActivity when none is registered.
     */
    private boolean from_widget;
    // 已经选中能且必须删除的用户
    private ArrayList<String> seledUidList;
    private String seldedtoast;

    /**
     * Confirm opens cc_approve_dialog. The default cap in this mode is 10.
     */
    private boolean cc_approve;
    private String approve_id;
    private String add_team_id;
    private String add_team_name;
    /**
     * Defaults to "联系人" in getExras. When it is "执行人", the default confirm path refuses an empty
     * selection.
     */
    private String titlestr;
    /**
     * fromtask (from the "fromtask" extra) affects the cap and hasGroup; for_task routes confirm
     * to create_task. The two flags are independent.
     */
    private boolean fromtask;
    private boolean for_task;
    /**
     * Read from the "cs_task" extra; gives the highest-priority default cap of 100.
     */
    private boolean csTask;
    /**
     * 0 gives a default cap of 99, any other value 2000. Types 1 and 2 also add haved_ids to the
     * label and choose the company over-max toast.
     */
    private int type;

    /**
     * Switches the label to the "确定(n/max)" form.
     */
    private boolean show_number;

    /**
     * When set, the confirm button is enabled only while the selection is not empty.
     */
    private boolean confirm_btn_has_state;

    private boolean fromSetSignRule;

    private boolean groupexport;

    /**
     * Handed only to GroupMemSelFragment.
     */
    private ArrayList<SimpleUser> signGroupUsers;

    /**
     * Together with group_id, routes confirm to invite_company, which does nothing if group_id is
     * empty.
     */
    private boolean net_invite_company;
    private String group_id;
    private boolean show_admin_leader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the login check, so findView's views exist even when setup
        // stops early.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selmember);
        // A true result from checkLoginStatus skips the rest of the setup.
        if (checkLoginStatus())
            return;

        // Only fills the filter when the caller gave none; a caller-supplied list is used
        // unchanged.
        if (from_widget_call && filterUidList == null) {
            filterUidList = new ArrayList<String>();
            filterUidList.add(getCurrentUser().getId());
        }

        // Default cap order: csTask gives 100, then fromtask 2000, then cc_approve 10, otherwise
        // type 0 gives 99 and any other type 2000. For example, cs_task and fromtask both true
        // gives 100.
        if (this.maxnum <= 0) {
            if (csTask)
                maxnum = 100;
            else if (fromtask)
                this.maxnum = 2000;
            else if (cc_approve)
                this.maxnum = 10;
            else {
                if (type == 0)
                    maxnum = 99;// 团队邀请人员
                else
                    maxnum = 2000;// 组织架构邀请人员
            }
        }

        // Adding to a group whose group_usercode is in the stored "special_groups" set raises the
        // cap to 2000, even over a caller's value.
        if (bteam_add && groupinfo != null) {
            Set<String> special_groups = PreferenceUtil.getStringSet2(mContext, "special_groups");
            if (special_groups != null && special_groups.size() > 0
                    && special_groups.contains(groupinfo.getGroup_usercode())) {
                this.maxnum = 2000;
            }
        }
        // Runs last, so for non-task flows on a group with group_type other than 0, the group's
        // scale replaces any earlier cap. For example, scale "500" gives maxnum 500 even for a
        // special group.
        if (this.groupinfo != null && !fromtask && !csTask) {
            if (this.groupinfo.getGroup_type() != 0) {
                String scale = this.groupinfo.getGroup_scale();
                // For group type 1, the locally stored copy of the group (found by company id and
                // current user) supplies the scale when present.
                if (groupinfo.getGroup_type() == 1) {
                    mGroupClient = GroupListDBClient.get(this);
                    Group g = mGroupClient.select(this.groupinfo.getCompany_id(), getCurrentUser().getId());
                    if (g != null)
                        scale = g.getGroup_scale();
                }
                // Integer.parseInt throws NumberFormatException if scale is not a plain integer;
                // nothing here catches it.
                if (!isNull(scale))
                    this.maxnum = Integer.parseInt(scale);
            }
        }

        if (list_type == 2) {
            // getExras guarantees the list is non-null. The current user is put in as the first
            // avatar only when nothing was preselected and both selme and first_me are set.
            if (userselList.size() == 0 && selme && first_me) {
                User u = getCurrentUser();
                SimpleUser su = new SimpleUser(u.getId(), u.getusercode(), u.getNickname(), "", u.getMobile(),
                        u.getAvatar(), u.getAvatarbig());
                userselList = new ArrayList<SimpleUser>();
                userselList.add(su);
            }
            int num = userselList != null ? userselList.size() : 0;
            // Label choice, worked through: show_number with 3 picked and maxnum 99 gives
            // "确定(3/99)"; type 1 with 2 picked and 5 haved_ids gives "确定(7)".
            if (show_number)
                confirm_btn.setText("确定(" + num + "/" + maxnum + ")");
            else if (type == 2 || type == 1) {
                if (haved_ids != null)
                    num = num + haved_ids.size();
                setConfirm_btnText(num);
            } else if (bteam_add) {
                num = num + haved_ids.size();
                setConfirm_btnText(num);
            } else if (creat_team) {
                confirm_btn.setText("创建(" + num + "/" + maxnum + ")");
            } else
                setConfirm_btnText(num);

            // The enable state follows the combined count num, which may already include
            // haved_ids.
            if (confirm_btn_has_state) {
                if (num > 0)
                    confirm_btn.setEnabled(true);
                else
                    confirm_btn.setEnabled(false);
            }

            // In team creation this overrides the enable state: fewer than 3 disables the button.
            checkCreateTeamMembers(num);

            // The adapter is built once. Only this path attaches avatarItemClickListener; adapters
            // created in either fill_list overload do not get it.
            if (mAdapter == null) {
                mAdapter = new AvatarAdapter(this, userselList);
                // 点击事件监听
                mAdapter.setOnItemClickLitener(avatarItemClickListener);
                // Horizontal strip of picked avatars under the list.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        }

        // Single-select mode hides the confirm bar, because oneUserSel returns through selone_back
        // on the first pick.
        if (list_type == 1) {
            bottom_lay.setVisibility(View.GONE);
            bottom_lay_top_ty.setVisibility(View.GONE);
        }
        // Team creation shows the "need three" tip and prepares mGroupClient for saving the new
        // group. The receiver is registered globally with registerReceiver and unregistered in
        // onDestroy.
        if (creat_team) {
            tipsCreate.setVisibility(View.VISIBLE);
            mGroupClient = GroupListDBClient.get(this);

            mFilter = new IntentFilter("org.lanvavo.dingwork.location");
            // The delete action is subscribed to, but handleEvent reacts only to the location
            // action.
            mFilter.addAction("com.dingdingwork.selmember.delete");
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };

            registerReceiver(mReceiver, mFilter);
        }

        // Choice of first screen: tomycontact makes MyContactsFragment the root; a group from
        // hasGroup opens the company directory; otherwise SelMemberFragment becomes the root.
        if (tomycontact)
            selmycontact();
        else {
            if (hasGroup())
                selGroup(groupinfo);
            else
                addLianxiFragment();
        }
    }

    /**
     * The inner if/else is the whole body of if (creat_team), so outside team creation the button
     * is left as it is. For example, num 2 disables it and num 3 enables it.
     */
    private void checkCreateTeamMembers(int num) {
        if (creat_team)

            if (num >= 3)
                confirm_btn.setEnabled(true);
            else
                confirm_btn.setEnabled(false);
    }

    /**
     * On the location action, copies the application's cached Position into lat, lng and pos_site.
     * The success extra is only logged, and a null Position leaves the old values.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.location".equals(action)) {
            log_w("org.lanvavo.dingwork.location suc =" + intent.getBooleanExtra("success", false));
            Position position = getApplicationContext().getPosition();
            if (position != null) {
                lng = position.getLng();
                lat = position.getLat();
                pos_site = position.getSitename();
            }
        }
    }

    /**
     * Refreshes the strip and label after one entry at index has been added to or removed from
     * userselList. The list must already hold the change.
     */
    private void fill_list(boolean add, int index) {
        if (mAdapter == null) {
            mAdapter = new AvatarAdapter(this, userselList);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            if (add) {
                // Scrolls so the newly added avatar is in view.
                mAdapter.notifyItemInserted(index);
                mRecyclerView.smoothScrollToPosition(index);
            } else {
                mAdapter.notifyItemRemoved(index);
            }
        }

        int size = userselList.size();
        // Unlike onCreate, the show_number and creat_team labels here count only the picked users,
        // not haved_ids.
        if (show_number)
            confirm_btn.setText("确定(" + size + "/" + maxnum + ")");
        else if (bteam_add) {
            // Only this branch folds haved_ids into size, so the type 1 and 2 label set below also
            // includes them only when bteam_add is set.
            size = size + haved_ids.size();
            setConfirm_btnText(size);
        } else if (creat_team)
            confirm_btn.setText("创建(" + size + "/" + maxnum + ")");
        else
            setConfirm_btnText(size);

        if (confirm_btn_has_state) {
            if (size > 0)
                confirm_btn.setEnabled(true);
            else
                confirm_btn.setEnabled(false);
        }

        // Runs after the branches above and overwrites their label for types 1 and 2.
        if (type == 2 || type == 1)
            setConfirm_btnText(size);
        // The tip disappears once 3 or more are picked and returns below 3.
        if (creat_team && size > 2)
            tipsCreate.setVisibility(View.GONE);
        else if (creat_team && size < 3) {
            tipsCreate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created lazily by onCreate or by either fill_list overload, whichever runs first.
     */
    private AvatarAdapter mAdapter;
    /**
     * Built in setListener; onCreate attaches it when it creates the adapter.
     */
    private AvatarAdapter.OnItemClickLitener avatarItemClickListener;

    /**
     * Also swaps groupinfo, so a later confirm returns this group with the list.
     */
    public void fill_list(ArrayList<SimpleUser> userselList, Group group) {
        this.groupinfo = group;
        fill_list(userselList);
    }

    /**
     * Adopts the caller's list object as the selection. The label counts only that list, and no
     * cap or haved_ids check is made here.
     */
    public void fill_list(ArrayList<SimpleUser> userselList) {
        this.userselList = userselList;
        if (mAdapter == null) {
            mAdapter = new AvatarAdapter(this, this.userselList);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            mAdapter.setuserList(userselList);
            mAdapter.notifyDataSetChanged();
        }

        setConfirm_btnText(this.userselList.size());
    }

    /**
     * 0 shows the bare "确定"; for example 4 shows "确定(4)".
     */
    private void setConfirm_btnText(int size) {
        if (size == 0) {
            confirm_btn.setText("确定");
        } else {
            confirm_btn.setText("确定(" + size + ")");
        }
    }

    @Override
    protected void onDestroy() {
        // mReceiver is non-null only when onCreate registered it in team-creation mode.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        mReceiver = null;
        dlg = null;
        super.onDestroy();
    }


    /**
     * Returning true consumes Back. When fragments are on the back stack, the contacts, directory
     * and friend fragments get a chance in that order. The first that handles Back stops the
     * chain; SearchFragment is not asked.
     */
    @Override
    protected boolean onKeyBack() {
        FragmentManager fm = getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();

        if (n > 0) {

            log_w("back to list " + n);
            MyContactsFragment f1 = fragment1;
            if (f1 != null) {
                boolean ret = f1.onBackPressed();
                if (ret)
                    return true;
            }
            GroupMemSelFragment f2 = fragment2;
            if (f2 != null) {
                boolean ret = f2.onBackPressed();
                if (ret)
                    return true;
            }
            DdFriendFragment f3 = fragment3;
            if (f3 != null) {
                boolean ret = f3.onBackPressed();
                if (ret)
                    return true;
            }

            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the root
            // fragment in one step.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        } else
            checkfinish();
        return false;
    }

    /**
     * Runs checkfinish before finish, so a widget launch still leaves a FirstPageActivity.
     */
    public void myfinish() {
        checkfinish();
        finish();
    }

    private Runnable runnable1 = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * Only for widget launches: starts FirstPageActivity when ActivityRegistry finds none.
     */
    private void checkfinish() {
        if (from_widget) {
            if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
                startActivity(new Intent(mContext, FirstPageActivity.class));
            }
        }
    }

    @Override
    protected void findView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        bottom_lay = findViewById(R.id.bottom_lay);
        bottom_lay_top_ty = findViewById(R.id.bottom_lay_top_ty);
        tipsCreate = (TextView) findViewById(R.id.create_tips);

    }

    /**
     * Several extras use keys that differ from their fields: team_add fills bteam_add, cs_task
     * fills csTask, and addtype fills locationaddtype. Missing lists stay null except userselList.
     */
    @Override
    protected void getExras() {
        // Guaranteeing a non-null list lets onCreate, oneUserSel and the fragments call size()
        // without checks.
        userselList = mIntent.getParcelableArrayListExtra("userselList");
        if (userselList == null)
            userselList = new ArrayList<SimpleUser>();
        canchooselist = mIntent.getStringArrayListExtra("canchooselist");
        maxnum = mIntent.getIntExtra("maxnum", 0);
        haved_ids = mIntent.getStringArrayListExtra("haved_ids");

        list_type = mIntent.getIntExtra("list_type", 0);
        choiceType = mIntent.getIntExtra("choiceType", 2);

        from_path = mIntent.getStringExtra("from_path");
        entrance = mIntent.getStringExtra("entrance");
        groupinfo = mIntent.getParcelableExtra("groupinfo");

        lng = mIntent.getStringExtra("lng");
        lat = mIntent.getStringExtra("lat");
        pos_site = mIntent.getStringExtra("pos_site");
        group_name = mIntent.getStringExtra("group_name");
        group_avatar = mIntent.getStringExtra("group_avatar");
        group_avatar_large = mIntent.getStringExtra("group_avatar_large");

        mloc_fail = mIntent.getBooleanExtra("mloc_fail", false);
        creat_team = mIntent.getBooleanExtra("creat_team", false);

        fromtask = mIntent.getBooleanExtra("fromtask", false);
        csTask = mIntent.getBooleanExtra("cs_task", false);
        filterUidList = mIntent.getStringArrayListExtra("filterUidList");

        seledUidList = mIntent.getStringArrayListExtra("seledUidList");
        seldedtoast = mIntent.getStringExtra("seldedtoast");

        hide_noactive = mIntent.getBooleanExtra("hide_noactive", false);
        from_widget_call = mIntent.getBooleanExtra("from_widget_call", false);

        from_widget = mIntent.getBooleanExtra("from_widget", false);

        cc_approve = mIntent.getBooleanExtra("cc_approve", false);
        approve_id = mIntent.getStringExtra("approve_id");
        titlestr = mIntent.getStringExtra("titlestr");
        if (isNull(titlestr))
            titlestr = "联系人";

        bteam_add = mIntent.getBooleanExtra("team_add", false);
        selme = mIntent.getBooleanExtra("selme", false);
        first_me = mIntent.getBooleanExtra("first_me", false);

        for_task = mIntent.getBooleanExtra("for_task", false);
        for_location = mIntent.getBooleanExtra("for_location", false);
        // Location mode records a "743_peoplelocation_select" analytics event on entry.
        if (for_location) {
            BaseUtil.setUmengEvent(mappContext, "743_peoplelocation_select");
        }
        // "0" makes confirm create a new location group; "1" adds the picked users to the existing
        // groupId.
        locationaddtype = mIntent.getStringExtra("addtype");
        groupId = mIntent.getStringExtra("groupId");
        startday = mIntent.getStringExtra("startday");
        contentstr = mIntent.getStringExtra("contentstr");
        entry = mIntent.getStringExtra("entry");

        filter_sel_str = mIntent.getStringExtra("filter_sel_str");
        filter_no_show = mIntent.getBooleanExtra("filter_no_show", false);
        type = mIntent.getIntExtra("type", 0);
        show_number = mIntent.getBooleanExtra("show_number", false);

        confirm_btn_has_state = mIntent.getBooleanExtra("confirm_btn_has_state", false);

        phonebook_show_dialog = mIntent.getBooleanExtra("phonebook_show_dialog", false);
        fromSetSignRule = mIntent.getBooleanExtra("fromSetSignRule", false);
        groupexport = mIntent.getBooleanExtra("groupexport", false);
        signGroupUsers = mIntent.getParcelableArrayListExtra("signGroupUsers");

        tomycontact = mIntent.getBooleanExtra("tomycontact", false);
        net_invite_company = mIntent.getBooleanExtra("net_invite_company", false);
        group_id = mIntent.getStringExtra("group_id");

        show_admin_leader = mIntent.getBooleanExtra("show_admin_leader", false);
    }

    private String startday;
    private String contentstr;
    private String entry;
    private int delay1;
    /**
     * Counts down by 5 per batch and can drop below zero, which ends the sending loop.
     */
    private int msize1;// 剩余待发送数量,每秒最多发送5条
    /**
     * Index in the filtered user list of the next location request to send. Shared by sendMessage
     * and setRmMessage.
     */
    private int mPosition;
    private String groupId;
    private String locationaddtype = "";
    private TextView tipsCreate;
    private RecyclerView mRecyclerView;
    private ProgressBar progressbar;

    @Override
    protected void setListener() {
        // Every mode's confirm goes through confirm_back.
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirm_back();
            }
        });
        avatarItemClickListener = new AvatarAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored, and in team creation position 0 cannot be
                // removed. The entry is removed first, because oneUserSel and fill_list read the
                // already-shortened list.
                if (position >= 0 && !(creat_team && position == 0)) {// 填过的位置
                    userselList.remove(position);
                    oneUserSel(false, position);
                    // Broadcasts the remaining selection globally under the delete action, so
                    // receivers can update their own check marks.
                    sendBroadcast(new Intent("com.dingdingwork.selmember.delete").putParcelableArrayListExtra(
                            "add_users", userselList));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };
    }

    /**
     * Every mode first saves the picked users as recent contacts for the current user, even if a
     * later check rejects the confirm. After that, the first true flag decides: cc_approve,
     * creat_team, for_task, for_location, net_invite_company, otherwise the plain result.
     */
    private void confirm_back() {
        if (userselList != null && userselList.size() > 0) {
            ArrayList<Recent> recentlist = new ArrayList<Recent>();
            for (SimpleUser user : userselList)
                recentlist.add(new Recent(user));
            RecentDbClient.inserRecent(mappContext, recentlist, getCurrentUser().getId());
        }
        if (cc_approve)
            cc_approve_dialog();
        else if (creat_team)
            creatteaminfo();
        else if (for_task) {
            create_task();
        } else if (for_location) {
            showLocationRequestDialog(userselList);
        } else if (net_invite_company) {
            invite_company();
        } else {
            check_call();
            if (TextUtils.equals("执行人", titlestr) && userselList.isEmpty()) {
                ToastUtil.showToast(mappContext, "请选择执行人");
                return;
            }
            // The plain result is RESULT_OK with the list under add_users and the current
            // groupinfo.
            Intent i = new Intent();
            i.putParcelableArrayListExtra("add_users", userselList);
            i.putExtra("groupinfo", this.groupinfo);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * Confirmation dialog for location mode. OK runs addGroup or addMember by addtype; any other
     * addtype just closes the dialog.
     */
    private void showLocationRequestDialog(
            final ArrayList<SimpleUser> userselList) {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // 设置布局
        window.setContentView(R.layout.dialog_locationrequeset);

        TextView cancel_btn = (TextView) window.findViewById(R.id.cancel);
        TextView ok_btn = (TextView) window.findViewById(R.id.ok);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (locationaddtype.equals("0"))
                    addGroup(userselList);
                else if (locationaddtype.equals("1"))
                    addMember(userselList);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the current user id, the picked client ids and groupId. The ids go as a Gson JsonArray
     * string, for example ["12","34"]. On success it broadcasts locally that location data
     * changed, then sends the requests; on failure it toasts the server message.
     */
    private void addMember(final ArrayList<SimpleUser> userselList2) {
        HashMap<String, String> params = new HashMap<String, String>();
        JsonArray list = new JsonArray();
        for (int i = 0; i < userselList2.size(); i++) {
            list.add(userselList2.get(i).getClient_id());
        }
        params.put("user_id", getCurrentUser().getId());
        params.put("user_ids", list.toString());
        params.put("group_id", groupId);
        HttpRequest httpRequest = new HttpRequest(0,
                "https://location.app.example/app/user/add", params) {

            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsonObj
                        .toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(httpRequest,
                new AbsNetWorkCallBack() {

                    @Override
                    public void onFailure(HttpRequest httpRequst,
                                          BaseResult_New mbaseResult) {
                        ToastUtil.showToast(mContext, mbaseResult.getMsg());
                    }

                    @Override
                    public void onSuccess(HttpRequest httpRequst,
                                          Object result) {
                        Intent intent = new Intent(
                                "org.lanvavo.dingwork.changestufflocation");
                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(intent);
                        sendMessage(userselList2);
                    }
                });
    }

    /**
     * Builds one location-request message that carries groupId. It starts LocationUploadService if
     * the current user is in the list, and sends private IM messages to everyone else. The
     * activity finishes at once, and the batches keep running on the handler.
     */
    private void sendMessage(final ArrayList<SimpleUser> userselList) {
        final LocationMessageContent locationContent = LocationMessageContent
                .obtain(getResources().getString(R.string.location_Request),
                        GroupMessage.toJson(groupId, ""));

        final ArrayList<SimpleUser> userlist = new ArrayList<SimpleUser>();
        for (SimpleUser user : userselList) {
            if (!getCurrentUser().getId().equals(user.getClient_id())) {
                userlist.add(user);
            } else {// 若为自己则打开定时定位
                Intent intent = new Intent(this, LocationUploadService.class);
                startService(intent);
            }
        }

        // Created here on the UI thread, so the Handler posts to the main looper. The new thread
        // only schedules the first run, with no delay.
        final Handler handler = new Handler();
        msize1 = userlist.size();
        mPosition = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends at most 5 per second. For 12 users: positions 0-4 go out and
                        // msize1 becomes 7; a second later 5-9 go and it becomes 2; then 10-11 go
                        // and it becomes -3; the next run stops.
                        if (msize1 > 0) {
                            for (int i = 0; i < (msize1 >= 5 ? 5 : msize1); i++) {
                                RongIM.getInstance().sendMessage(
                                        Conversation.ConversationType.PRIVATE,
                                        userlist.get(mPosition).getClient_id(),
                                        locationContent,
                                        getString(R.string.location_Request),
                                        null,
                                        new RongIMClient.SendMessageCallback() {

                                            @Override
                                            public void onError(Integer messageId,
                                                                RongIMClient.ErrorCode errorCode) {

                                            }

                                            @Override
                                            public void onSuccess(Integer messageId) {
                                            }
                                        });
                                mPosition = mPosition + 1;
                            }
                            msize1 = msize1 - 5;
                            // Re-posts the same Runnable one second later for the next batch.
                            handler.postDelayed(this, 1000);
                        } else {
                            handler.removeCallbacks(this);
                        }
                    }
                }, 0);
            }
        }).start();

        Intent intent = new Intent();
        // Returns LocationMemberListActivity.RESULTCODE_ADDMEMBER instead of RESULT_OK, with an
        // empty Intent.
        setResult(LocationMemberListActivity.RESULTCODE_ADDMEMBER, intent);
        finish();

    }

    /**
     * Needs at least one pick. It creates a new location group from the picked ids, parses the
     * reply as LocationGrouplistinfo, broadcasts the change locally, and hands the group to
     * setRmMessage.
     */
    private void addGroup(final ArrayList<SimpleUser> userselList) {
        if (userselList == null || !(userselList.size() > 0)) {
            ToastUtil.showToast(mContext, "请先选择人员!");
            return;
        }

        JsonArray list = new JsonArray();
        for (int i = 0; i < userselList.size(); i++) {
            list.add(userselList.get(i).getClient_id());
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("user_ids", list.toString());
        HttpRequest httpRequest = new HttpRequest(0,
                "https://location.app.example/app/group/addGroup", params) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsonObj
                                .toString(),
                        LocationGrouplistinfo.class);
            }
        };

        NetWorkBuilder.get().getDataFromServer(httpRequest,
                new AbsNetWorkCallBack<LocationGrouplistinfo>() {

                    @Override
                    public void onFailure(HttpRequest httpRequest,
                                          BaseResult_New mbaseResult) {
                        ToastUtil.showToast(mContext, mbaseResult.getMsg());
                    }

                    @Override
                    public void onSuccess(HttpRequest httpRequest,
                                          LocationGrouplistinfo result) {
                        Intent intent = new Intent(
                                "org.lanvavo.dingwork.changestufflocation");
                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(intent);
                        setRmMessage(result);
                    }
                });

    }

    /**
     * Opens the member list for the new group, then sends the same 5-per-second location requests.
     * These carry the new group's id and name and go to everyone but the current user, whose own
     * upload service is started instead.
     */
    private void setRmMessage(final LocationGrouplistinfo locationGrouplistinfo) {
        final Handler handler = new Handler();
        Intent intent = new Intent(mContext, LocationMemberListActivity.class);
        intent.putParcelableArrayListExtra("exeuserList", userselList);
        intent.putExtra("groupId", locationGrouplistinfo.getId());
        intent.putExtra("groupName", locationGrouplistinfo.getName());
        startActivity(intent);
        final LocationMessageContent locationContent = LocationMessageContent
                .obtain(getResources().getString(R.string.location_Request),
                        GroupMessage.toJson(locationGrouplistinfo.getId(),
                                locationGrouplistinfo.getName()));

        final ArrayList<SimpleUser> userlist = new ArrayList<SimpleUser>();
        // Walks the activity field userselList, which confirm_back also passed to addGroup as its
        // argument.
        for (SimpleUser user : userselList) {
            if (!getCurrentUser().getId().equals(user.getClient_id())) {
                userlist.add(user);
            } else {// 若为自己则打开定时定位
                Intent t = new Intent(this, LocationUploadService.class);
                startService(t);
            }
        }
        msize1 = userlist.size();
        mPosition = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (msize1 > 0) {
                            for (int i = 0; i < (msize1 >= 5 ? 5 : msize1); i++) {
                                RongIM.getInstance().sendMessage(
                                        Conversation.ConversationType.PRIVATE,
                                        userlist.get(mPosition).getClient_id(),
                                        locationContent,
                                        getString(R.string.location_Request),
                                        null,
                                        new RongIMClient.SendMessageCallback() {

                                            @Override
                                            public void onError(Integer messageId,
                                                                RongIMClient.ErrorCode errorCode) {

                                            }

                                            @Override
                                            public void onSuccess(Integer messageId) {
                                            }
                                        });
                                mPosition = mPosition + 1;
                            }
                            msize1 = msize1 - 5;
                            handler.postDelayed(this, 1000);
                        } else {
                            handler.removeCallbacks(this);
                        }
                    }
                }, 0);
            }
        }).start();

        finish();
    }

    /**
     * Single-select return. It saves the pick as recent, closes any ApproveSelCompanyActivity
     * still registered, and returns RESULT_OK with add_users and groupinfo.
     */
    private void selone_back() {
        if (userselList != null && userselList.size() > 0) {
            ArrayList<Recent> recentlist = new ArrayList<Recent>();
            for (SimpleUser user : userselList)
                recentlist.add(new Recent(user));
            RecentDbClient.inserRecent(mappContext, recentlist, getCurrentUser().getId());
        }
        check_call();
        ActivityRegistry.finishActivity(ApproveSelCompanyActivity.class);
        Intent i = new Intent();
        i.putParcelableArrayListExtra("add_users", userselList);
        i.putExtra("groupinfo", this.groupinfo);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * 创建任务
     */
    private void create_task() {
        // Refuses an empty selection with a toast. Otherwise it starts SendTaskActivityNew with
        // the picks and the entry, startday and contentstr extras received at launch.
        if (userselList == null || !(userselList.size() > 0)) {
            ToastUtil.showToast(mContext, "请先选择人员!");
            return;
        }

        Intent intent = new Intent(mContext, SendTaskActivityNew.class);
        intent.putParcelableArrayListExtra("exeuserList", userselList);
        intent.putExtra("from_widget", from_widget);
        intent.putExtra("entry", entry);
        intent.putExtra("startday", startday);
        intent.putExtra("contentstr", contentstr);
        startActivity(intent);
        finish();

    }

    /**
     * 圈子联系人界面
     */
    private void addLianxiFragment() {
        // Uses replace with no back stack, so this fragment is the root. Its tag
        // "SelMemberFragment" is how the other sel* methods find it and hide it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        selMemberFragment = new SelMemberFragment();
        Bundle bundle = new Bundle();
        // Fragments always get list_type 2, whatever the activity's own list_type is.
        bundle.putInt("list_type", 2);
        bundle.putInt("choiceType", choiceType);
        bundle.putString("entrance", entrance);
        bundle.putBoolean("creat_team", creat_team);
        bundle.putBoolean("selme", selme);
        bundle.putBoolean("first_me", first_me);
        if (!isNull(titlestr))
            bundle.putString("titlestr", titlestr);
        if (filterUidList != null)
            bundle.putStringArrayList("filterUidList", filterUidList);

        if (seledUidList != null) {
            bundle.putStringArrayList("seledUidList", seledUidList);
            bundle.putString("seldedtoast", seldedtoast);
        }
        bundle.putBoolean("hide_noactive", hide_noactive);

        bundle.putInt("maxnum", maxnum);

        if (!isNull(filter_sel_str))
            bundle.putString("filter_sel_str", filter_sel_str);

        selMemberFragment.setArguments(bundle);
        selMemberFragment.setseled_list(userselList);
        selMemberFragment.sethaved_ids(this.haved_ids);
        transaction.replace(R.id.fragment_container, selMemberFragment, "SelMemberFragment");
        transaction.commit();
    }

    /**
     * 公司通讯录界面
     */
    @Override
    public void selGroup(Group g) {
        // Adds the directory above the hidden root and pushes a back-stack entry, so Back returns
        // to the root.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in,
                R.anim.back_left_in, R.anim.back_right_out);

        // Gets the group g, the sign-group users and the allowed-user list in addition to the
        // common selection arguments.
        fragment2 = new GroupMemSelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", 2);
        bundle.putInt("choiceType", choiceType);
        bundle.putBoolean("creat_team", creat_team);
        bundle.putParcelable("groupinfo", g);
        bundle.putBoolean("hide_noactive", hide_noactive);
        bundle.putBoolean("fromSetSignRule", fromSetSignRule);
        bundle.putBoolean("groupexport", groupexport);
        bundle.putBoolean("for_location", for_location);
        if (filterUidList != null)
            bundle.putStringArrayList("filterUidList", filterUidList);

        if (seledUidList != null) {
            bundle.putStringArrayList("seledUidList", seledUidList);
            bundle.putString("seldedtoast", seldedtoast);
        }
        bundle.putInt("maxnum", maxnum);
        if (!isNull(filter_sel_str))
            bundle.putString("filter_sel_str", filter_sel_str);

        bundle.putBoolean("show_admin_leader", show_admin_leader);
        fragment2.setArguments(bundle);
        fragment2.setSignGroupLUserist(this.signGroupUsers);
        fragment2.setseled_list(userselList);
        fragment2.sethaved_ids(this.haved_ids);
        fragment2.setCanChooseUserlist(this.canchooselist);
        Fragment f1 = fragmentManager.findFragmentByTag("SelMemberFragment");
        if (f1 != null)
            transaction.hide(f1);
        transaction.add(R.id.fragment_container, fragment2, "GroupMemSelFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Hides both bottom views, as single-select mode does in onCreate.
     */
    public void setBottom_layGone() {
        bottom_lay.setVisibility(View.GONE);
        bottom_lay_top_ty.setVisibility(View.GONE);
    }

    /**
     * 云通信联系人
     */
    @Override
    public void selddcontact() {
        // Friend list. It takes filter_no_show but no seledUidList.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in,
                R.anim.back_left_in, R.anim.back_right_out);
        fragment3 = new DdFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", 2);
        bundle.putInt("choiceType", choiceType);
        bundle.putBoolean("creat_team", creat_team);
        bundle.putBoolean("hide_noactive", hide_noactive);
        bundle.putBoolean("for_location", for_location);
        if (filterUidList != null)
            bundle.putStringArrayList("filterUidList", filterUidList);

        bundle.putInt("maxnum", maxnum);

        if (!isNull(filter_sel_str))
            bundle.putString("filter_sel_str", filter_sel_str);
        bundle.putBoolean("filter_no_show", filter_no_show);

        fragment3.setArguments(bundle);
        fragment3.setseled_list(this.userselList);
        fragment3.sethaved_ids(this.haved_ids);
        Fragment f1 = fragmentManager.findFragmentByTag("SelMemberFragment");
        if (f1 != null)
            transaction.hide(f1);
        transaction.add(R.id.fragment_container, fragment3, "DdFriendFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void selmycontact() {
        // When tomycontact is set, this fragment is the starting screen: no animation, replace,
        // and no back-stack entry. Otherwise it is stacked like the other lists.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!tomycontact)
            transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in,
                    R.anim.back_left_in, R.anim.back_right_out);
        fragment1 = new MyContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", 2);
        bundle.putInt("choiceType", choiceType);
        bundle.putInt("maxnum", maxnum);
        // backfinish true is always passed to MyContactsFragment.
        bundle.putBoolean("backfinish", true);
        bundle.putBoolean("phonebook_show_dialog", this.phonebook_show_dialog);
        bundle.putBoolean("for_location", for_location);
        if (filterUidList != null)
            bundle.putStringArrayList("filterUidList", filterUidList);

        fragment1.setArguments(bundle);
        fragment1.setseled_list(this.userselList);
        fragment1.sethaved_ids(this.haved_ids);

        // The bundle was already given to setArguments; this entry is added to that same Bundle
        // object.
        if (!isNull(filter_sel_str))
            bundle.putString("filter_sel_str", filter_sel_str);

        Fragment f1 = fragmentManager.findFragmentByTag("SelMemberFragment");
        if (f1 != null)
            transaction.hide(f1);
        if(tomycontact)
            transaction.replace(R.id.fragment_container, fragment1, "MyContactsFragment");
        else {
            transaction.add(R.id.fragment_container, fragment1, "MyContactsFragment");
            transaction.addToBackStack(null);
        }
        transaction.commit();

        // Reports which screen started a phone-book invitation. GroupMemberActivity and
        // GroupHomePageActivity both report "member_list".
        if ("GroupHomePageSettingActivity".equals(from_path)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry", "setting");
            MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book", map);
        } else if ("GroupMemberActivity".equals(from_path)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry", "member_list");
            MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book", map);
        } else if ("GroupHomePageActivity".equals(from_path)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry", "member_list");
            MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book", map);
        }
    }

    @Override
    public void searchPersion() {
        // Search screen, stacked above the hidden root like the other lists.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in,
                R.anim.back_left_in, R.anim.back_right_out);
        searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", 2);
        bundle.putInt("choiceType", choiceType);
        bundle.putBoolean("hide_noactive", hide_noactive);
        if (filterUidList != null)
            bundle.putStringArrayList("filterUidList", filterUidList);

        if (seledUidList != null) {
            bundle.putStringArrayList("seledUidList", seledUidList);
            bundle.putString("seldedtoast", seldedtoast);
        }
        bundle.putInt("maxnum", maxnum);
        if (!isNull(filter_sel_str)) {
            bundle.putString("filter_sel_str", filter_sel_str);
        }
        searchFragment.setArguments(bundle);
        searchFragment.setseled_list(this.userselList);
        searchFragment.sethaved_ids(this.haved_ids);

        Fragment f1 = fragmentManager.findFragmentByTag("SelMemberFragment");
        if (f1 != null)
            transaction.hide(f1);
        transaction.add(R.id.fragment_container, searchFragment, "SearchFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * One dialog reference shared by cc_approve_dialog and maxnum_dialog; cleared in onDestroy.
     */
    private AlertDialog dlg;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Set in onCreate for group type 1 or team creation. The team-creation success handler uses it
     * to save the new group.
     */
    private GroupListDBClient mGroupClient;
    private Group addedgroup;

    /**
     * Called after a fragment, or the avatar tap, has already changed userselList. In
     * single-select mode it returns immediately. Otherwise it checks the cap and refreshes the
     * strip through fill_list.
     */
    @Override
    public void oneUserSel(boolean add, int index) {
        int num = userselList.size();
        log_w("sel num =" + num + ", add=" + add);
        if (list_type == 1)
            selone_back();
        else {
            // Existing members count toward the cap. For a company group (type 1), the local
            // member count for that company replaces the haved_ids count.
            int hasize = haved_ids != null ? haved_ids.size() : 0;

            boolean hinres = false;// 是否有群成员 默认没有
            if (groupinfo != null && groupinfo.getGroup_type() == 1) {
                AllUserDBClient mAllUserDbClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
                ArrayList<String> groupList = mAllUserDbClient.getGroupUers_uid(getCurrentUser().getId(),
                        groupinfo.getCompany_id());
                if (groupList != null)
                    hasize = groupList.size();
                // Each picked user who is already in the company group is taken off num. Any such
                // user sets hinres, which skips the cap check below.
                for (SimpleUser simuer : userselList) {
                    if (mAllUserDbClient.isUserInGroup(getCurrentUser().getId(), simuer.getClient_id(),
                            groupinfo.getCompany_id())) {
                        num--;
                        hinres = true;
                    }
                }
            }
            boolean overmax = false;
            // 超过上限时撤销最后一次选择
            if(!hinres && (num + hasize) > maxnum)
            {
                overmax = true;
                if (userselList.size() > 0)
                    userselList.remove(userselList.size() - 1);
            }
            checkCreateTeamMembers(num + hasize);
            if (overmax) {
                // The company over-max text is used for team additions of type 1 or 2; every other
                // case uses the group text. Both are formatted with maxnum.
                if ((type == 2 || type == 1) && bteam_add) {
                    ToastUtil.showToast(mContext, String.format(getResources().getString(R.string.company_menmber_overmax),
                            maxnum + ""));
                } else {
                    ToastUtil.showToast(mContext, String.format(getResources().getString(R.string.group_menmber_overmax),
                            maxnum + ""));
                }
                clearChildFragmentSelectionStatus();
            } else {
                fill_list(add, index);
            }
        }
    }

    /**
     * Only visible fragments are given the trimmed selection, so their check marks match after a
     * pick is undone.
     */
    private void clearChildFragmentSelectionStatus() {

        GroupMemSelFragment f2 = fragment2;
        if (f2 != null && f2.isVisible()) {
            f2.cancelSelectIcoForSelectUser(userselList);
        }
        MyContactsFragment f1 = fragment1;
        if (f1 != null && f1.isVisible()) {
            f1.cancelSelectIcoForSelectUser(userselList);
        }
        DdFriendFragment f3 = fragment3;
        if (f3 != null && f3.isVisible()) {
            f3.cancelSelectIcoForSelectUser(userselList);
        }
        SearchFragment f4 = searchFragment;
        if (f4 != null && f4.isVisible()) {
            f4.cancelSelectIcoForSelectUser(userselList);
        }
        SelMemberFragment f5 = selMemberFragment;
        if (f5 != null && f5.isVisible()) {
            f5.cancelSelectIcoForSelectUser(userselList);
        }
    }

    @Override
    public void onfilllistdone() {
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void allselGroup(Group group) {

    }

    /**
     * Needs at least 3 picks. It posts the team name, location and members as request 122, tried
     * up to twice, and callBackForServerSucess finishes the creation.
     */
    private void creatteaminfo() {
        if (userselList.size() < 3) {
            ToastUtil.showToast(mContext, "最少要选择三个人才能创建团队!");
            return;
        }
        String url = addCompanyWebService("teams");
        HashMap<String, String> params = new HashMap<String, String>();
        // 创建圈子时,如果上层没有提供位置信息,这里需要获取位置信息去作为圈子的经纬度信息
        if (isNull(lng) || "0".equals(lng)) {
            Position pos = getApplicationContext().getPosition();
            if (pos != null) {
                lng = pos.getLng();
                lat = pos.getLat();
                pos_site = pos.getSitename();
            } else {
                lat = "0";
                lng = "0";
                pos_site = "";
            }
        }

        params.put("lng", lng);
        params.put("lat", lat);
        params.put("location", pos_site);
        params.put("name", group_name);
        String sb = "";
        String msb = "";
        // A client id of "0" marks a phone-book contact with no account, sent by mobile number.
        // For example, ids 7 and 9 and one such contact give uids "7,9" and one mobile.
        for (SimpleUser com : userselList) {
            if (com.getClient_id().equals("0")) {
                msb = msb + com.getmobile() + ",";
            } else {
                sb = sb + com.getClient_id() + ",";
            }
        }
        // Strips the comma left after the last entry; an empty string stays empty.
        if (sb.endsWith(",")) {
            sb = sb.substring(0, sb.length() - 1);
        }
        if (msb.endsWith(",")) {
            msb = msb.substring(0, msb.length() - 1);
        }
        params.put("uids", sb);
        if (!isNull(msb))
            params.put("mobiles", msb);

        HttpRequest request = new HttpRequest(122, url,
                params) {

            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new GResult<Group>(jsonObj) {
                    @Override
                    public Group parse(JSONObject json) throws DataParseException {
                        return new Group(json);
                    }
                };
            }
        };
        request.setTryTimes(2);
        getDataFromServer_OAuth(request);
        MobclickAgent.onEvent(mappContext, "linkman_add_workgroup_step3");
    }

    /**
     * Invites the picked users into node_id as request 510. callBackForServerSucess has no 510
     * branch, so a success only closes the progress dialog.
     */
    private void addUserToGroup(String node_id) {
        String sb = "";
        String msb = "";
        String url = addCompanyWebService("applications/invite");
        HashMap<String, String> params = new HashMap<String, String>();
        for (SimpleUser com : userselList) {
            if (com.getClient_id().equals("0")) {
                msb = msb + com.getmobile() + ",";
            } else {
                sb = sb + com.getClient_id() + ",";
            }
        }
        if (sb.endsWith(",")) {
            sb = sb.substring(0, sb.length() - 1);
        }

        if (msb.endsWith(",")) {
            msb = msb.substring(0, msb.length() - 1);
        }
        params.put("uids", sb);
        params.put("node_id", node_id);
        if (!isNull(msb))
            params.put("mobiles", msb);
        HttpRequest request = new HttpRequest(510,
                url, params) {
            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new GResult<BaseResult>(jsonObj) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        int id = request.getId();
        if (122 == id || 222 == id || 321 == id)
            showProgressDialog("请稍后");
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int id = request.getId();
        if (122 == id || 222 == id || 321 == id || 510 == id)
            cancelProgressDialog();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        int id = request.getId();
        // Team created: the first returned Group is named from the request's name param and saved
        // locally.
        if (122 == id) {
            addedgroup = (Group) ((GResult<Group>) result).getObjects().get(0);
            add_team_id = addedgroup.getGroup_id();
            add_team_name = request.getParams().get("name");
            addedgroup.setNickname(add_team_name);
            mGroupClient.insert(addedgroup, getCurrentUser().getId());
            // If any invite went by mobile number, the full user list is reloaded with
            // get_alluser. Otherwise members are stored locally: the current user as admin and the
            // rest as employee.
            if (request.getParams().containsKey("mobiles"))
                getApplicationContext().get_alluser();
            else {
                String muid = getCurrentUser().getId();
                ArrayList<GUser> arlist = new ArrayList<GUser>();
                for (SimpleUser user : userselList) {
                    GUser gu = new GUser(user);
                    if (muid.equals(user.getClient_id()))
                        gu.role = "admin";
                    else
                        gu.role = "employee";
                    // Integer.valueOf parses the new group id into the member's node_id.
                    gu.node_id = Integer.valueOf(addedgroup.getGroup_id());
                    arlist.add(gu);
                }
                AllUserDBClient.get(mappContext, getCurrentUser().getId()).insert(arlist, muid);
            }
            // Broadcasts the new group locally, opens its home page, then closes this screen and
            // the registered CreatTeamNameActivity.
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.dingwork.creatgroup");
            intent.putExtra("addedgroup", addedgroup);
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    intent);

            Intent i = new Intent(mContext, GroupHomePageActivity.class);
            i.putExtra("groupidstr", add_team_id);
            i.putExtra("groupnamestr", add_team_name);
            startActivity(i);
            finish();
            // 销毁
            ActivityRegistry.findActivity(CreatTeamNameActivity.class).finish();
        } else if (222 == id) {

            // Approval copy saved. The application is told the approval id and recipient before
            // the toast and finish.
            DealApprove da = ((MResult<DealApprove>) result).getObjects().get(0);
            if (da != null)
                getApplicationContext().cc_approve_after(da.id, da.to_uid);
            ToastUtil.showToast(mappContext, "抄送成功");
            finish();
        } else if (321 == id) {

            // Company invitation succeeded: returns RESULT_OK with an empty Intent.
            Intent t = new Intent();
            setResult(RESULT_OK, t);
            finish();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int id = request.getId();
        // Failures of the four known requests show the server message; any other id is ignored.
        if (122 == id || 222 == id
                || 321 == id || 510 == id) {
            ToastUtil.showToast(mContext, result.getMsg());
            return;
        }
    }


    /**
     * Needs at least one recipient. The dialog lists at most five nicknames, and a name longer
     * than 5 characters becomes its first 4 plus "...", for example "abcdefg" becomes "abcd...".
     * With 7 users it stops after the fifth and appends "等人"; with exactly 5 it lists all five and
     * appends nothing.
     */
    private void cc_approve_dialog() {
        int num = userselList.size();
        if (num == 0) {
            ToastUtil.showToast(mContext, "最少要选择一个抄送人!");
            return;
        }

        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // 设置布局
        window.setContentView(R.layout.dialog_approve);
        TextView tv = (TextView) window.findViewById(R.id.msg);
        tv.append("确定发送给");
        int hasmore = 0;
        for (int i = 0; i < num; i++) {
            String nick = userselList.get(i).getNickname();
            if (nick.length() > 5)
                nick = nick.substring(0, 4) + "...";
            tv.append(new SpannableString(nick));
            if (i >= 4 && i < num - 1)// 显示前5个
            {
                hasmore = 1;
                break;
            }
            if (i < num - 1)
                tv.append(",");
        }
        if (hasmore == 1)
            tv.append("等人");
        tv.append("吗?");
        window.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
        window.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        cc_approve();
                    }
                });

    }

    /**
     * Phone-book entries with client id "0" are skipped. The rest are sent comma-joined with the
     * user's token as request 222 through the non-OAuth getDataFromServer.
     */
    private void cc_approve() {
        String sb = "";
        for (SimpleUser com : userselList) {
            if (!com.getClient_id().equals("0")) {
                sb = sb + com.getClient_id() + ",";
            }
        }
        if (sb.endsWith(",")) {
            sb = sb.substring(0, sb.length() - 1);
        }
        String url = addSysWebService("system_service.php?action=save_approve_copy_user");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("copy_uids", sb); // 成员id,逗号分开
        params.put("approve_id", approve_id);
        HttpRequest request = new HttpRequest(222, url, params) {

            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new MResult<DealApprove>(jsonObj) {
                    @Override
                    public DealApprove parse(JSONObject json) throws DataParseException {
                        return new DealApprove(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Returns silently on an empty selection or an empty group_id. uids and mobiles are added only
     * when non-empty, and the request goes out as 321.
     */
    private void invite_company() {
        if (userselList == null || userselList.size() == 0)
            return;
        if (isNull(group_id))
            return;
        String url = addCompanyWebService("applications/invite");
        HashMap<String, String> params = new HashMap<String, String>();
        String uids = "";
        String mobiles = "";
        for (SimpleUser com : userselList) {
            if (com.getClient_id().equals("0"))
                mobiles = mobiles + com.getmobile() + ",";
            else
                uids = uids + com.getClient_id() + ",";
        }
        if (uids.length() > 0 && uids.endsWith(","))
            uids = uids.substring(0, uids.length() - 1);
        if (mobiles.length() > 0 && mobiles.endsWith(","))
            mobiles = mobiles.substring(0, mobiles.length() - 1);
        params.put("node_id", group_id);
        if (!isNull(uids))
            params.put("uids", uids);
        if (!isNull(mobiles))
            params.put("mobiles", mobiles);

        HttpRequest httpRequest = new HttpRequest(321,
                url, params) {

            @Override
            public Object parse(JSONObject jsonObj) throws DataParseException {
                return new GResult<AddMember>(jsonObj) {
                    @Override
                    public AddMember parse(JSONObject json) throws DataParseException {
                        return new AddMember(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(httpRequest);

    }

    /**
     * Shows the over-cap tip formatted with maxnum, plus the service phone number. Tapping the
     * root dismisses it; tapping the number opens the dialer through ACTION_DIAL.
     */
    private void maxnum_dialog() {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();

        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // 设置布局
        window.setContentView(R.layout.dialog_maxnum);// 加载自己的布局
        TextView noMore = (TextView) window.findViewById(R.id.over_max_tips);
        noMore.setText(String.format(getResources().getString(R.string.tips_group_overmax), maxnum + ""));

        window.findViewById(R.id.rootlay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView phoneTv = (TextView) window.findViewById(R.id.telnumber);
        phoneTv.setText(getSysInitInfo().getSys_service_phone());
        phoneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + getSysInitInfo().getSys_service_phone()));
                startActivity(intent);
            }
        });
    }

    private void check_call() {
    }

    /**
     * The company directory opens first only when a group was passed in and neither team_add nor
     * fromtask is set.
     */
    public boolean hasGroup() {
        return groupinfo != null && !bteam_add && !fromtask;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
