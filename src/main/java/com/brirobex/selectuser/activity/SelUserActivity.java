/*
 * Lets the user pick people from a flat user list and a tree of groups, then returns the choice to
 * the caller through the activity result and an EventBus post. getExras reads the launch options,
 * onCreate takes the user and group lists from the intent or from SelUserDataHolder (which may
 * load them later and call back onalldata_getted), and cal_data sorts users and links the group
 * tree. Each group the user drills into becomes a SelMemberFragment pushed on the back stack,
 * mirrored by selMemberFragments. Picks land in userselList through oneUserSel or allselGroup, are
 * announced by a local "changesel" broadcast, and are shown in a bottom strip or as a count.
 */
package com.brirobex.selectuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.selectuser.R;
import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.adapter.SelUserAdapter;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.brirobex.selectuser.fragment.SelMemberFragment;
import com.brirobex.selectuser.callback.SelUserCallback;
import com.brirobex.selectuser.listener.SelectionChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import xtom.frame.XtomCompatActivity;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PinyinHelper;
import xtom.frame.util.ToastUtil;

public class SelUserActivity extends XtomCompatActivity implements SelectionChangeListener, SelUserCallback {
    /**
     * Number of distinct user keys across the top-level groups and the flat user list, computed by
     * cal_data and shown as the total on the root page.
     */
    private int all_user_size;
    private SelUserAdapter.ItemClickListener avatarItemClickListener;
    private boolean bottomStyle;
    private View bottom_lay;
    private Button confirm_btn;
    private ArrayList<DdGroup> ddGroups;
    private ArrayList<DdUser> ddusers;
    private ArrayList<String> filterUidList;
    private String filter_sel_str;
    private boolean first_me;
    private boolean for_task;
    private boolean force_multisel;
    /**
     * Ids of groups marked as wholly selected; add does not check for duplicates, so one id can
     * appear more than once.
     */
    private ArrayList<String> groupselList = new ArrayList<>();
    /**
     * Uids chosen before this screen opened; they count toward the shown total and are treated
     * like filtered users, so they can be neither added nor removed here.
     */
    private ArrayList<String> haved_ids;
    private boolean hide_noactive;
    /**
     * 1 means single-select, where the first pick ends the screen; 2 means multi-select with a
     * bottom strip of chosen users. Set by getExras.
     */
    private int list_type = 0;
    private SelUserAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Upper bound on the selection size enforced by allselGroup; the launch intent defaults it to
     * 1.
     */
    private int maxnum = 0;
    private String maxnum_toast;
    private boolean only_ret_uid;
    private ProgressBar progressbar;
    private boolean selme = false;
    private ArrayList<SelMemberFragment> selMemberFragments = new ArrayList<>();
    private TextView selednumberTxt;
    private boolean sel_group;
    private boolean showOnlyNumber = false;
    private boolean approve_cc = false;
    private String tipsmsg;
    private String titlestr;
    private ArrayList<DdUser> userselList;
    private ImageView yinying;

    /**
     * Builds the sort key used by comparator_pinyin: pinyin tokens are appended each followed by a
     * space, other tokens are appended raw, and the result is lowercased. Empty names, names
     * starting with a digit and names that yield no tokens get "|", which compares greater than
     * any lowercase ASCII letter, so those users sort after lettered names.
     */
    public static String getLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "|";
        }
        if (Character.isDigit(name.toLowerCase().charAt(0))) {
            return "|";
        }
        StringBuilder sb = new StringBuilder();
        ArrayList<PinyinHelper.Token> tokens = PinyinHelper.getInstance().toTokens(name);
        if (tokens == null || tokens.size() <= 0) {
            return "|";
        }
        for (PinyinHelper.Token pinyinToken : tokens) {
            if (PinyinHelper.Token.PINYIN == pinyinToken.type) {
                sb.append(pinyinToken.pinyin);
                sb.append(" ");
            } else {
                sb.append(pinyinToken.raw);
            }
        }
        return sb.toString().toLowerCase();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_seluser);
        // The code below reads list_type, mRecyclerView and the intent extras, which only
        // getExras, findView and setListener assign, so it depends on those having run inside
        // super.onCreate.
        super.onCreate(bundle);
        if (this.list_type == 2) {
            // In multi-select mode the chosen users appear as
            // a horizontal strip.
            this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        // Single-select needs no strip or confirm button, because picking a user finishes the
        // screen at once.
        if (this.list_type == 1) {
            this.bottom_lay.setVisibility(View.GONE);
            this.yinying.setVisibility(View.GONE);
        }
        // Lists from the intent win; only when neither was passed does the shared holder supply
        // them, and its selection is used only if the intent brought none.
        if (this.ddGroups == null && this.ddusers == null) {
            SelUserDataHolder holder = SelUserDataHolder.getInstance();
            this.ddGroups = holder.getGroups();
            this.ddusers = holder.getUsers();
            ArrayList<DdUser> selectedList = this.userselList;
            if ((selectedList == null || selectedList.size() == 0) && holder.getSelectedUsers() != null) {
                this.userselList = holder.getSelectedUsers();
            }
            cal_data();
            // Still nothing after asking the holder, so it loads the data and reports back through
            // onalldata_getted; cal_data above then ran on null lists and left all_user_size at 0.
            if (this.ddGroups == null && this.ddusers == null) {
                holder.loadData(this);
            }
        } else {
            cal_data();
        }
        ArrayList<DdUser> selectedList = this.userselList;
        // With no prior selection the adapter is not built yet; fill_list builds it on the first
        // pick, already holding that user, so no insert notification is needed then.
        if (selectedList == null || selectedList.size() <= 0) {
            setconfirm_btn();
        } else {
            fill_list2();
        }
        // The count text is written here only when earlier picks exist; e.g. 2 selected plus 3 in
        // haved_ids shows a total of 5.
        if (this.showOnlyNumber) {
            ArrayList<String> havedList = this.haved_ids;
            int selectedCount = 0;
            int havedCount = havedList == null ? 0 : havedList.size();
            if (havedCount > 0) {
                ArrayList<DdUser> currentList = this.userselList;
                if (currentList != null) {
                    selectedCount = currentList.size();
                }
                this.selednumberTxt.setText("已选：" + (selectedCount + havedCount) + "人");
            }
        }
        // The root page gets the whole group list and no parent group; later pages are pushed by
        // groupuselsellistener.
        addLianxiFragment(this.ddGroups, this.ddusers, true, null);
    }

    /**
     * Reflects a single-user change that the caller has already applied to userselList at
     * position: an insert animates and scrolls to the new chip, a removal animates out. In count
     * mode only the text is refreshed.
     */
    private void fill_list(boolean add, int position) {
        if (this.showOnlyNumber) {
            ArrayList<DdUser> selectedList = this.userselList;
            int havedCount = 0;
            int size = selectedList == null ? 0 : selectedList.size();
            ArrayList<String> havedList = this.haved_ids;
            if (havedList != null) {
                havedCount = havedList.size();
            }
            this.selednumberTxt.setText("已选：" + (size + havedCount) + "人");
        } else {
            SelUserAdapter selUserAdapter = this.mAdapter;
            if (selUserAdapter == null) {
                this.mAdapter = new SelUserAdapter(this, this.userselList);
                this.mAdapter.setItemClickListener(this.avatarItemClickListener);
                this.mRecyclerView.setAdapter(this.mAdapter);
                this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            } else if (add) {
                selUserAdapter.notifyItemInserted(position);
                this.mRecyclerView.smoothScrollToPosition(position);
            } else {
                selUserAdapter.notifyItemRemoved(position);
            }
        }
        setconfirm_btn();
    }

    /**
     * Full refresh after bulk changes, such as selecting or clearing a whole group, or after
     * userselList was replaced; a null adapter is rebuilt around the current list.
     */
    private void fill_list2() {
        if (this.showOnlyNumber) {
            ArrayList<DdUser> selectedList = this.userselList;
            int havedCount = 0;
            int size = selectedList == null ? 0 : selectedList.size();
            ArrayList<String> havedList = this.haved_ids;
            if (havedList != null) {
                havedCount = havedList.size();
            }
            this.selednumberTxt.setText("已选：" + (size + havedCount) + "人");
        } else {
            SelUserAdapter selUserAdapter = this.mAdapter;
            if (selUserAdapter == null) {
                this.mAdapter = new SelUserAdapter(this, this.userselList);
                this.mAdapter.setItemClickListener(this.avatarItemClickListener);
                this.mRecyclerView.setAdapter(this.mAdapter);
                this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            } else {
                selUserAdapter.notifyDataSetChanged();
            }
        }
        setconfirm_btn();
    }

    /**
     * The count appears on the button only in strip mode with a non-empty selection, e.g. three
     * picks show "确定(3)".
     */
    private void setconfirm_btn() {
        ArrayList<DdUser> selectedList = this.userselList;
        int size = selectedList != null ? selectedList.size() : 0;
        if (this.showOnlyNumber) {
            this.confirm_btn.setText("确定");
        } else if (size > 0) {
            this.confirm_btn.setText("确定(" + size + ")");
        } else {
            this.confirm_btn.setText("确定");
        }
    }

    /**
     * The HTTP hooks of the base activity are left empty; this screen gets its data from the
     * intent or SelUserDataHolder.
     */
    @Override
    protected void addTokenManager() {
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
    }

    @Override
    protected void callBackForGetDataSuccess(HttpRequest httpRequest, Object obj) {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
    }

    @Override
    protected void onDestroy() {
        // The fragment list is dropped and the holder's shared data released when the screen goes
        // away, so a later picker starts from fresh holder state.
        this.selMemberFragments.clear();
        this.selMemberFragments = null;
        super.onDestroy();
        SelUserDataHolder.getInstance().release();
    }

    @Override
    protected boolean onKeyBack() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
        // Drill-down pages are on the back stack; popping one must also drop the last entry of
        // selMemberFragments so index size-1 keeps pointing at the visible page. The root page was
        // never added to the back stack, so index 0 stays.
        if (backStackEntryCount > 0) {
            log_w("back to list " + backStackEntryCount);
            supportFragmentManager.popBackStack();
            this.selMemberFragments.remove(this.selMemberFragments.size() - 1);
            return true;
        }
        finish();
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        this.mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        this.progressbar = (ProgressBar) findViewById(R.id.progressbar);
        this.confirm_btn = (Button) findViewById(R.id.confirm_btn);
        this.bottom_lay = findViewById(R.id.bottom_lay);
        this.yinying = (ImageView) findViewById(R.id.yinying);
        this.selednumberTxt = (TextView) findViewById(R.id.selednumber);
    }

    @Override
    protected void getExras() {
        // userselList is never null after this, which oneUserSel and allselGroup rely on.
        this.userselList = this.mIntent.getParcelableArrayListExtra("userselList");
        if (this.userselList == null) {
            this.userselList = new ArrayList<>();
        }
        this.ddusers = this.mIntent.getParcelableArrayListExtra("ddUsers");
        this.ddGroups = this.mIntent.getParcelableArrayListExtra("ddGroups");
        this.haved_ids = this.mIntent.getStringArrayListExtra("haved_ids");
        this.filterUidList = this.mIntent.getStringArrayListExtra("filterUidList");
        this.hide_noactive = this.mIntent.getBooleanExtra("hide_noactive", false);
        this.titlestr = this.mIntent.getStringExtra("titlestr");
        this.maxnum = this.mIntent.getIntExtra("maxnum", 1);
        this.maxnum_toast = this.mIntent.getStringExtra("maxnum_toast");
        this.force_multisel = this.mIntent.getBooleanExtra("force_multisel", false);
        this.only_ret_uid = this.mIntent.getBooleanExtra("only_ret_uid", false);
        this.selme = this.mIntent.getBooleanExtra("selme", false);
        this.first_me = this.mIntent.getBooleanExtra("first_me", false);
        this.for_task = this.mIntent.getBooleanExtra("for_task", false);
        this.showOnlyNumber = this.mIntent.getBooleanExtra("showOnlyNumber", false);
        this.sel_group = this.mIntent.getBooleanExtra("sel_group", false);
        // The intent key "bottom_in_out" controls the slide-down exit animation used in finish.
        this.bottomStyle = this.mIntent.getBooleanExtra("bottom_in_out", false);
        this.approve_cc = this.mIntent.getBooleanExtra("approve_cc", false);
        this.filter_sel_str = this.mIntent.getStringExtra("filter_sel_str");
        this.tipsmsg = this.mIntent.getStringExtra("tipsmsg");
        // e.g. the default maxnum of 1 gives single-select, maxnum 5 gives multi-select, and
        // force_multisel turns on multi-select even with maxnum 1.
        if (this.maxnum > 1) {
            this.list_type = 2;
        } else {
            this.list_type = 1;
        }
        if (this.force_multisel) {
            this.list_type = 2;
        }
    }

    /**
     * Shows or hides the bottom bar together with its shadow view so the two never disagree.
     */
    public void setBottomLayVisable(boolean visible) {
        if (visible) {
            this.bottom_lay.setVisibility(View.VISIBLE);
            this.yinying.setVisibility(View.VISIBLE);
            return;
        }
        this.bottom_lay.setVisibility(View.GONE);
        this.yinying.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        this.confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelUserActivity.this.confirm_back();
            }
        });
        this.avatarItemClickListener = new SelUserAdapter.ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            // Tapping a chip in the strip deselects that user, unless the user is filtered or was
            // already chosen earlier. The list is changed before oneUserSel so fill_list can
            // animate the removal at the same position.
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0) {
                    DdUser ddUser = (DdUser) SelUserActivity.this.userselList.get(position);
                    if (!SelUserActivity.this.is_filter_user(ddUser)) {
                        SelUserActivity.this.userselList.remove(position);
                        SelUserActivity.this.oneUserSel(false, position, ddUser);
                    }
                }
            }
        };
        // Count mode replaces the strip with the count text.
        if (this.showOnlyNumber) {
            this.mRecyclerView.setVisibility(View.GONE);
            this.selednumberTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns RESULT_OK even with nothing picked, then with no extras. Otherwise either a
     * comma-joined uid string or the user list, which is also posted on EventBus.
     */
    private void confirm_back() {
        Intent intent = new Intent();
        ArrayList<DdUser> selectedList = this.userselList;
        if (selectedList != null && selectedList.size() > 0) {
            if (this.only_ret_uid) {
                String uids = "";
                Iterator it = this.userselList.iterator();
                while (it.hasNext()) {
                    uids = uids + ((DdUser) it.next()).getUid() + ",";
                }
                // The size check above guarantees at least one trailing comma, so cutting the last
                // character is in range; uids 5 and 9 give "5,9".
                intent.putExtra("sel_uids", uids.substring(0, uids.length() - 1));
            } else {
                EventBus.getDefault().post(this.userselList);
                intent.putParcelableArrayListExtra("sel_users", this.userselList);
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Posts a non-empty list on EventBus and returns it under "sel_users", then closes.
     */
    protected void selone_tipsmsg(ArrayList<DdUser> users, String tipsmsg) {
        if (users != null && users.size() > 0) {
            EventBus.getDefault().post(users);
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("sel_users", users);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Single-select exit: the freshly picked user is in userselList, which is posted and returned;
     * when a tips message was given the same list goes through selone_tipsmsg instead.
     */
    private void selone_back() {
        if (isNull(this.tipsmsg)) {
            ArrayList<DdUser> selectedList = this.userselList;
            if (selectedList != null && selectedList.size() > 0) {
                EventBus.getDefault().post(this.userselList);
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("sel_users", this.userselList);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        selone_tipsmsg(this.userselList, this.tipsmsg);
    }

    /**
     * Pushes one page of the picker. The first call replaces the container content without a
     * back-stack entry; later calls hide the current top page, add the new one with slide
     * animations and record it on the back stack, so onKeyBack can pop it.
     */
    private void addLianxiFragment(ArrayList<DdGroup> groups, ArrayList<DdUser> users, boolean first, DdGroup ddGroup) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (!first) {
            beginTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
        }
        SelMemberFragment selMemberFragment = new SelMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", this.list_type);
        bundle.putBoolean("selme", this.selme);
        bundle.putBoolean("first_me", this.first_me);
        bundle.putBoolean("sel_group", this.sel_group);
        bundle.putBoolean("approve_cc", this.approve_cc);
        // Only the root page shows the caller's title; deeper pages are left to show their group.
        if (first && !isNull(this.titlestr)) {
            bundle.putString("titlestr", this.titlestr);
        }
        if (this.filterUidList != null) {
            bundle.putStringArrayList("filterUidList", this.filterUidList);
        }
        bundle.putBoolean("hide_noactive", this.hide_noactive);
        bundle.putInt("maxnum", this.maxnum);
        if (!isNull(this.maxnum_toast)) {
            bundle.putString("maxnum_toast", this.maxnum_toast);
        }
        bundle.putBoolean("first", first);
        bundle.putBoolean("bottomStyle", this.bottomStyle);
        if (!isNull(this.filter_sel_str)) {
            bundle.putString("filter_sel_str", this.filter_sel_str);
        }
        selMemberFragment.setArguments(bundle);
        selMemberFragment.setSelectedUsers(this.userselList);
        selMemberFragment.setSelectedIds(this.haved_ids);
        selMemberFragment.setGroups(groups);
        selMemberFragment.setUsers(users);
        selMemberFragment.setSelectedGroupIds(this.groupselList);
        selMemberFragment.setItemClickListener(this.groupuselsellistener);
        selMemberFragment.setBackListener(this.backlistener);
        selMemberFragment.setGroup(ddGroup);
        // The overall total applies only to the root page, where no parent group is given.
        if (ddGroup == null) {
            selMemberFragment.setTotalCount(this.all_user_size);
        }
        if (!first) {
            // Must run before the new page is appended below, because it hides the page currently
            // on top.
            beginTransaction.hide(this.selMemberFragments.get(this.selMemberFragments.size() - 1));
            beginTransaction.add(R.id.fragment_container, selMemberFragment);
            beginTransaction.addToBackStack(null);
            beginTransaction.commit();
        } else {
            beginTransaction.replace(R.id.fragment_container, selMemberFragment);
            beginTransaction.commit();
        }
        // Appended after the commit so this list stays in the same order as the visible stack.
        this.selMemberFragments.add(selMemberFragment);
    }

    @Override
    public void oneUserSel(boolean add, int position, DdUser ddUser) {
        log_w("sel num =" + this.userselList.size() + ", add=" + add);
        if (this.list_type == 1) {
            selone_back();
            return;
        }
        Intent intent = new Intent("com.brirobex.selectuser.changesel");
        intent.putExtra("ddUser", ddUser);
        intent.putExtra("add", add);
        sendBroadcast(intent);
        fill_list(add, position);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public boolean allselGroup(boolean select, DdGroup ddGroup) {
        String groupId = "0";
        if (ddGroup != null) {
            groupId = ddGroup.getId();
        }
        if (select) {
            ArrayList<DdUser> allGroupUsers = getAllGroupUsers(ddGroup, false);
            if (!(allGroupUsers == null || allGroupUsers.size() <= 0)) {
                // Rejects before counting overlap: a group with more eligible users than maxnum
                // can never fit, whatever is already picked.
                if (allGroupUsers.size() > this.maxnum) {
                    if (isNull(this.maxnum_toast)) {
                        ToastUtil.showToast(this.mContext, "最多只能选择" + this.maxnum + "个成员");
                    } else {
                        ToastUtil.showToast(this.mContext, this.maxnum_toast);
                    }
                    return false;
                }
                int newCount = 0;
                for (DdUser ddUser : allGroupUsers) {
                    if (!found_user_insel(this.userselList, ddUser)) {
                        newCount++;
                    }
                }
                // Every member is already picked, so only the group marks and the broadcast are
                // needed.
                if (newCount == 0) {
                    change_groupselList(true, groupId);
                    Intent intent = new Intent("com.brirobex.selectuser.changesel");
                    intent.putParcelableArrayListExtra("ddUsers", allGroupUsers);
                    intent.putExtra("add", select);
                    sendBroadcast(intent);
                    return true;
                } else if (newCount + this.userselList.size() > this.maxnum) {
                    if (isNull(this.maxnum_toast)) {
                        ToastUtil.showToast(this.mContext, "最多只能选择" + this.maxnum + "个成员");
                    } else {
                        ToastUtil.showToast(this.mContext, this.maxnum_toast);
                    }
                    return false;
                } else {
                    for (DdUser ddUser : allGroupUsers) {
                        if (!found_user_insel(this.userselList, ddUser)) {
                            this.userselList.add(ddUser);
                        }
                    }
                    fill_list2();
                    change_groupselList(true, groupId);
                    Intent intent = new Intent("com.brirobex.selectuser.changesel");
                    intent.putParcelableArrayListExtra("ddUsers", allGroupUsers);
                    intent.putExtra("add", select);
                    sendBroadcast(intent);
                }
            }
        } else {
            // Clearing removes each member found in userselList; members that were never picked
            // are skipped by change_from_sel.
            ArrayList<DdUser> allGroupUsers = getAllGroupUsers(ddGroup, false);
            if (allGroupUsers != null && allGroupUsers.size() > 0) {
                for (DdUser ddUser : allGroupUsers) {
                    change_from_sel(false, ddUser);
                }
                fill_list2();
                change_groupselList(false, groupId);
                Intent intent = new Intent("com.brirobex.selectuser.changesel");
                intent.putParcelableArrayListExtra("ddUsers", allGroupUsers);
                intent.putExtra("add", select);
                sendBroadcast(intent);
            }
        }
        return true;
    }

    /**
     * Gathers the group's own users, or the whole flat list when the group is null, then the users
     * of groups whose parent or grandparent is this group. Direct members are added as they are,
     * while subgroup members go through addtoUserlist so a person in several subgroups appears
     * once. With includeFiltered false, filtered and already-chosen users are left out.
     */
    public ArrayList<DdUser> getAllGroupUsers(DdGroup ddGroup, boolean includeFiltered) {
        ArrayList<DdUser> users = new ArrayList<>();
        String groupId = "0";
        if (ddGroup != null) {
            ArrayList<DdUser> groupUsers = ddGroup.getUsers();
            if (groupUsers != null && groupUsers.size() > 0) {
                for (DdUser ddUser : groupUsers) {
                    if (includeFiltered) {
                        users.add(ddUser);
                    } else if (!is_filter_user(ddUser)) {
                        users.add(ddUser);
                    }
                }
            }
            groupId = ddGroup.getId();
        } else {
            ArrayList<DdUser> allUsers = this.ddusers;
            if (allUsers != null && allUsers.size() > 0) {
                for (DdUser ddUser : this.ddusers) {
                    if (includeFiltered) {
                        users.add(ddUser);
                    } else if (!is_filter_user(ddUser)) {
                        users.add(ddUser);
                    }
                }
            }
        }
        // Relies on cal_data having replaced empty parent and grandparent ids with "0"; for a null
        // group this picks up top-level and second-level groups.
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            for (DdGroup childGroup : this.ddGroups) {
                if (childGroup.getParentId().equals(groupId)) {
                    ArrayList<DdUser> childUsers = childGroup.getUsers();
                    if (childUsers != null && childUsers.size() > 0) {
                        for (DdUser ddUser : childUsers) {
                            if (includeFiltered) {
                                addtoUserlist(users, ddUser);
                            } else if (!is_filter_user(ddUser)) {
                                addtoUserlist(users, ddUser);
                            }
                        }
                    }
                } else if (groupId.equals(childGroup.getGrandParentId())) {
                    ArrayList<DdUser> childUsers = childGroup.getUsers();
                    if (childUsers != null && childUsers.size() > 0) {
                        for (DdUser ddUser : childUsers) {
                            if (includeFiltered) {
                                addtoUserlist(users, ddUser);
                            } else if (!is_filter_user(ddUser)) {
                                addtoUserlist(users, ddUser);
                            }
                        }
                    }
                }
            }
        }
        return users;
    }

    /**
     * True when the uid is in filterUidList or in haved_ids, by linear scan of each list.
     */
    private boolean is_filter_user(DdUser ddUser) {
        ArrayList<String> filterList = this.filterUidList;
        if (filterList != null && filterList.size() > 0) {
            String uid = ddUser.getUid();
            Iterator it = this.filterUidList.iterator();
            while (it.hasNext()) {
                if (((String) it.next()).equals(uid)) {
                    return true;
                }
            }
        }
        ArrayList<String> havedList = this.haved_ids;
        if (havedList == null || havedList.size() <= 0) {
            return false;
        }
        String uid = ddUser.getUid();
        Iterator it = this.haved_ids.iterator();
        while (it.hasNext()) {
            if (((String) it.next()).equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks or unmarks the group with this id and every group whose parent or grandparent is that
     * id, i.e. two levels down.
     */
    private void change_groupselList(boolean add, String groupId) {
        ArrayList<DdGroup> groups = this.ddGroups;
        if (groups != null && groups.size() > 0) {
            for (DdGroup group : this.ddGroups) {
                if (group.getId().equals(groupId)) {
                    if (add) {
                        this.groupselList.add(group.getId());
                    } else {
                        // removeAll with a singleton deletes every copy, since repeated adds may
                        // have stored the same id more than once.
                        this.groupselList.removeAll(Collections.singleton(group.getId()));
                    }
                } else if (group.getParentId().equals(groupId)) {
                    if (add) {
                        this.groupselList.add(group.getId());
                    } else {
                        this.groupselList.removeAll(Collections.singleton(group.getId()));
                    }
                } else if (groupId.equals(group.getGrandParentId())) {
                    if (add) {
                        this.groupselList.add(group.getId());
                    } else {
                        this.groupselList.removeAll(Collections.singleton(group.getId()));
                    }
                }
            }
        }
    }

    /**
     * Same two-level walk as getAllGroupUsers, but collects identifiers in a set so duplicates
     * collapse. For a null group only the users of top-level and second-level groups are included,
     * not the flat user list.
     */
    public HashSet<String> getAllGroupUserIds(DdGroup ddGroup) {
        HashSet<String> hashSet = new HashSet<>();
        String groupId = "0";
        if (ddGroup != null) {
            ArrayList<DdUser> groupUsers = ddGroup.getUsers();
            if (groupUsers != null && groupUsers.size() > 0) {
                for (DdUser ddUser : groupUsers) {
                    hashSet.add(getUserIdorMoboile(ddUser));
                }
            }
            groupId = ddGroup.getId();
        }
        for (DdGroup childGroup : this.ddGroups) {
            if (childGroup.getParentId().equals(groupId)) {
                ArrayList<DdUser> childUsers = childGroup.getUsers();
                if (childUsers != null && childUsers.size() > 0) {
                    for (DdUser ddUser : childUsers) {
                        hashSet.add(getUserIdorMoboile(ddUser));
                    }
                }
            } else if (groupId.equals(childGroup.getGrandParentId())) {
                ArrayList<DdUser> childUsers = childGroup.getUsers();
                if (childUsers != null && childUsers.size() > 0) {
                    for (DdUser ddUser : childUsers) {
                        hashSet.add(getUserIdorMoboile(ddUser));
                    }
                }
            }
        }
        return hashSet;
    }

    private String getUserIdorMoboile(DdUser ddUser) {
        String uid = ddUser.getUid();
        // Users without a real uid, empty or "0", are identified by mobile number instead.
        return (TextUtils.isEmpty(uid) || "0".equals(uid)) ? ddUser.getMobile() : uid;
    }

    /**
     * Adds the user unless an equal one is present: a positive uid matches by uid, a uid of 0
     * matches by mobile. The uid must be a numeric string, as Integer.parseInt throws otherwise.
     */
    private void addtoUserlist(ArrayList<DdUser> users, DdUser ddUser) {
        if (users.size() > 0) {
            String uid = ddUser.getUid();
            boolean found = false;
            int uidValue = Integer.parseInt(uid);
            String mobile = ddUser.getMobile();
            for (DdUser listUser : users) {
                if ((uidValue > 0 && uid.equals(listUser.getUid())) || (uidValue == 0 && mobile.equals(listUser.getMobile()))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                users.add(ddUser);
            }
            return;
        }
        users.add(ddUser);
    }

    @Override
    public void onalldata_getted(ArrayList<DdUser> users, ArrayList<DdGroup> groups, ArrayList<DdUser> selectedUsers) {
        this.ddGroups = groups;
        this.ddusers = users;
        if (selectedUsers != null && (this.userselList == null || this.userselList.size() == 0)) {
            this.userselList = selectedUsers;
            this.mAdapter = null;
            fill_list2();
        }
        // Runs after userselList is settled so the groups get marks for the adopted selection.
        cal_data();
        // Index 0 is always the root page, which is the one waiting for the data.
        SelMemberFragment selMemberFragment = this.selMemberFragments.get(0);
        selMemberFragment.setUsers(users);
        selMemberFragment.setSelectedUsers(this.userselList);
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            ArrayList<DdGroup> topGroups = new ArrayList<>();
            for (DdGroup group : this.ddGroups) {
                // The root page shows only top-level groups; cal_data has just set missing parent
                // ids to "0".
                if (group.getParentId().equals("0")) {
                    topGroups.add(group);
                }
            }
            selMemberFragment.setGroups(topGroups);
        }
        selMemberFragment.setTotalCount(this.all_user_size);
        selMemberFragment.refresh();
    }

    /**
     * Same identity rule as addtoUserlist: positive uid by uid, uid 0 by mobile.
     */
    private boolean found_user_insel(ArrayList<DdUser> selected, DdUser ddUser) {
        String uid = ddUser.getUid();
        boolean found = false;
        int uidValue = Integer.parseInt(uid);
        String mobile = ddUser.getMobile();
        for (DdUser selUser : selected) {
            if ((uidValue > 0 && uid.equals(selUser.getUid())) || (uidValue == 0 && mobile.equals(selUser.getMobile()))) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Finds the user's position in userselList by the uid-or-mobile rule; adding skips a user
     * already present and removing deletes by that index.
     */
    private void change_from_sel(boolean add, DdUser ddUser) {
        String uid = ddUser.getUid();
        boolean found = false;
        int uidValue = Integer.parseInt(uid);
        String mobile = ddUser.getMobile();
        int index = 0;
        for (DdUser selUser : this.userselList) {
            if ((uidValue > 0 && uid.equals(selUser.getUid())) || (uidValue == 0 && mobile.equals(selUser.getMobile()))) {
                found = true;
                break;
            }
            index++;
        }
        if (add) {
            if (!found) {
                this.userselList.add(ddUser);
            }
        } else if (found) {
            // index is an int, so this removes by position rather than by object equality.
            this.userselList.remove(index);
        }
    }

    /**
     * Sorts the users by pinyin, links the group hierarchy, marks the selected users
     * in their groups and counts the distinct users.
     */
    private void cal_data() {
        ArrayList<DdUser> allUsers = this.ddusers;
        if (allUsers != null && allUsers.size() > 0) {
            for (DdUser user : this.ddusers) {
                // A sort letter that is already set is kept; otherwise the display name is used,
                // falling back to the plain name.
                if (isNull(user.getSortLetter())) {
                    String name = !isNull(user.getDisplayName()) ? user.getDisplayName() : user.getName();
                    user.setSortLetter(getLetter(name));
                }
            }
            Collections.sort(this.ddusers, this.comparator_pinyin);
        }
        ArrayList<DdGroup> topGroups = new ArrayList<>();
        ArrayList<DdGroup> secondGroups = new ArrayList<>();
        ArrayList<DdGroup> otherGroups = new ArrayList<>();
        HashSet<String> hashSet = new HashSet<>();
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            for (DdGroup group : this.ddGroups) {
                ArrayList<DdUser> groupUsers = group.getUsers();
                if (groupUsers != null && groupUsers.size() > 0) {
                    for (DdUser user : groupUsers) {
                        user.initKey();
                    }
                }
                group.initUserKeys();
                // Empty parent or grandparent ids become "0" so later equals checks have a value
                // and "0" means no ancestor.
                if (TextUtils.isEmpty(group.getParentId())) {
                    group.setParentId("0");
                }
                if (TextUtils.isEmpty(group.getGrandParentId())) {
                    group.setGrandParentId("0");
                }
                // Buckets groups by depth: parent "0" is top level, grandparent "0" is second
                // level, anything deeper is treated as third level.
                if ("0".equals(group.getParentId())) {
                    topGroups.add(group);
                } else if ("0".equals(group.getGrandParentId())) {
                    secondGroups.add(group);
                } else {
                    otherGroups.add(group);
                }
            }
        }
        // Order matters: third-level keys are merged into second-level groups first, so the
        // following merge into top-level groups carries them too. With top A, child B and
        // grandchild C holding key k, both B and A end up with k.
        if (secondGroups.size() > 0) {
            for (DdGroup group : secondGroups) {
                add_child_to_parent(otherGroups, group);
            }
        }
        if (topGroups.size() > 0) {
            for (DdGroup group : topGroups) {
                add_child_to_parent(secondGroups, group);
            }
        }
        topGroups.clear();
        secondGroups.clear();
        otherGroups.clear();
        ArrayList<DdGroup> groups = this.ddGroups;
        if (groups != null && groups.size() > 0) {
            ArrayList<DdUser> selectedList = this.userselList;
            // Each group whose key set contains a selected user's key records it in its selected
            // keys, created when missing.
            if (selectedList != null && selectedList.size() > 0) {
                for (DdUser user : this.userselList) {
                    user.initKey();
                }
                for (DdGroup group : this.ddGroups) {
                    HashSet<String> userKeys = group.getUserKeys();
                    if (userKeys != null && userKeys.size() > 0) {
                        for (DdUser user : this.userselList) {
                            if (userKeys.contains(user.getKey())) {
                                HashSet<String> selectedKeys = group.getSelectedKeys();
                                if (selectedKeys == null) {
                                    selectedKeys = new HashSet<>();
                                    group.setSelectedKeys(selectedKeys);
                                }
                                selectedKeys.add(user.getKey());
                            }
                        }
                    }
                }
            }
        }
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            for (DdGroup group : this.ddGroups) {
                // Only top-level groups are counted because their key sets already include their
                // subgroups; the set removes people who appear in several groups or also in the
                // flat list.
                if ("0".equals(group.getParentId()) && group.getUserKeys() != null) {
                    hashSet.addAll(group.getUserKeys());
                }
            }
        }
        if (this.ddusers != null && this.ddusers.size() > 0) {
            for (DdUser user : this.ddusers) {
                user.initKey();
                hashSet.add(user.getKey());
            }
        }
        this.all_user_size = hashSet.size();
        hashSet.clear();
    }

    // Merges the user keys of the direct children into the parent group.
    private void add_child_to_parent(ArrayList<DdGroup> children, DdGroup ddGroup) {
        if (children.size() > 0) {
            for (DdGroup child : children) {
                if (child.getParentId().equals(ddGroup.getId())) {
                    // The parent's key set is created when missing; children without keys add
                    // nothing.
                    HashSet<String> userKeys = ddGroup.getUserKeys();
                    HashSet<String> childKeys = child.getUserKeys();
                    if (userKeys == null) {
                        userKeys = new HashSet<>();
                        ddGroup.setUserKeys(userKeys);
                    }
                    if (childKeys != null) {
                        userKeys.addAll(childKeys);
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow finish immediately to replace the default exit
        // animation.
        super.finish();
        if (this.bottomStyle) {
            overridePendingTransition(R.anim.none, R.anim.bottom_out);
        }
    }

    /**
     * Click handler for group rows, with the group in the view's tag. In group-pick mode the group
     * itself is the result; otherwise the direct subgroups and the group's own users are pushed as
     * a new page.
     */
    private View.OnClickListener groupuselsellistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DdGroup ddGroup = (DdGroup) view.getTag();
            if (SelUserActivity.this.sel_group) {
                EventBus.getDefault().post(ddGroup);
                Intent intent = new Intent();
                intent.putExtra("sel_group", ddGroup);
                SelUserActivity.this.setResult(RESULT_OK, intent);
                SelUserActivity.this.finish();
                return;
            }
            String groupId = ddGroup.getId();
            ArrayList<DdGroup> childGroups = new ArrayList<>();
            for (DdGroup childGroup : SelUserActivity.this.ddGroups) {
                if (childGroup.getParentId().equals(groupId)) {
                    childGroups.add(childGroup);
                }
            }
            // A leaf group passes null instead of an empty list for its subgroups.
            if (childGroups.size() == 0) {
                childGroups = null;
            }
            SelUserActivity.this.addLianxiFragment(childGroups, ddGroup.getUsers(), false, ddGroup);
        }
    };
    /**
     * Lets a page's own back control behave like the hardware back key, popping one page or
     * closing the screen.
     */
    private View.OnClickListener backlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SelUserActivity.this.onKeyBack();
        }
    };

    /**
     * Orders users ascending by sort letter: other.compareTo(this) is negated into -1, 0 or 1, so
     * "a" comes before "b" and "|" names come last.
     */
    Comparator<DdUser> comparator_pinyin = new Comparator() {
        public int comparePinyin(DdUser ddUser, DdUser otherUser) {
            int compareTo = otherUser.getSortLetter().compareTo(ddUser.getSortLetter());
            return compareTo < 0 ? 1 : compareTo == 0 ? 0 : -1;
        }

        @Override
        public int compare(Object obj, Object otherObj) {
            return comparePinyin((DdUser) obj, (DdUser) otherObj);
        }
    };
}
