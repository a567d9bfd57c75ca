/*
 * Shows a company's members who are not in any department, sorted with higher admin_flag first and
 * then by an index letter, and lets managers move them or mark them as resigned. The starting list
 * comes through the TempDataUtil singleton in getExras. Pull-to-refresh asks the application to
 * reload all users. The resulting "alluserlist" local broadcast rebuilds userList from the
 * database, subtracting members of the direct child departments, and filllist then resorts and
 * redraws it. Two other broadcasts strike given client ids from the list in place. A search box
 * filters userList into filterDateList without changing it, and both menu actions hand userList to
 * ManageCompanyActivity through TempDataUtil.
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
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanyMembersUngroupedActivity extends BaseCompatUIContorlActivity {
    private TextView title;
    private ImageButton back;
    private ImageButton right;
    private String role;
    private TextView emptyView;
    private View emptyLayout;
    private OptionPopupMenu_New mPopupMenu;
    /**
     * Taken from the intent and passed unchanged to ManageCompanyActivity by both menu actions.
     */
    private Group groupinfo;
    /**
     * The list behind the adapter: sortlist reorders it in place, the removal broadcasts shrink
     * it, and a reload replaces it outright.
     */
    private ArrayList<SimpleUser> userList;
    private CompanyMemberRecyclerAdapter adapter;
    private ProgressBar progressbar;
    /**
     * The "companyid" extra, used as the parent group id for both database queries and sent back
     * out as "companyid" by moveMember.
     */
    private String groupidstr;
    /**
     * True only while a non-empty query is applied; filterDateList is rebuilt on every text
     * change.
     */
    private boolean showfilter = false;
    private ArrayList<SimpleUser> filterDateList = null;

    // 接受广播
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        showright();
        // filllist reads mRecyclerView and progressbar, so findView must already have assigned
        // them; this first pass shows the list taken in getExras.
        filllist();

        mFilter = new IntentFilter("org.lanvavo.dingwork.remove.members");
        mFilter.addAction("org.lanvavo.dingwork.delgroupuser");
        mFilter.addAction("org.lanvavo.dingwork.alluserlist");

        // 注册广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // The manager is fetched with the application context and keeps mReceiver, and through it
        // this activity, until onDestroy unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.remove.members".equals(action)) {
            // 移除成员
            ArrayList<SimpleUser> delid = intent.getParcelableArrayListExtra("delid");
            // No ids sent means no change, and the adapter is left untouched.
            if (delid.isEmpty())
                return;
            for (SimpleUser sSimpleUser : delid) {
                // Entries are matched on client_id and removed in place; the list is not resorted,
                // and the adapter is handed the same list object again.
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).getClient_id().equals(sSimpleUser.getClient_id())) {
                        userList.remove(i);
                    }
                }
            }
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingwork.delgroupuser".equals(action)) {
            //设置离职员工
            ArrayList<SimpleUser> delid = intent.getParcelableArrayListExtra("delid");
            if (delid.isEmpty())
                return;
            // Nothing happens when no list has been loaded.
            if (userList != null) {
                for (SimpleUser sSimpleUser : delid) {
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getClient_id().equals(sSimpleUser.getClient_id())) {
                            userList.remove(i);
                        }
                    }
                }
                adapter.setList(userList);
                adapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingwork.alluserlist".equals(action)) {
            // The reloaded members of the company less those in its departments, as the org chart
            // counts them.
            String uid = getCurrentUser().getId();
            AllUserDBClient allclient = AllUserDBClient.get(mappContext, uid);
            // The fresh database list replaces userList, so earlier in-place removals do not carry
            // over.
            userList = allclient.getGroupUers_s(uid, groupidstr);
            ArrayList<Group> departlist = GroupListDBClient.get(mappContext).selectDirectChildGroup(uid, groupidstr);
            // When groupidstr has no direct child departments, the whole company list is kept.
            if (userList != null && departlist != null && departlist.size() > 0) {
                ArrayList<String> uids = allclient.getCompanyUersList(uid, departlist);
                // Walking backwards means remove(i) only shifts entries already checked. With five
                // entries, removing index 3 leaves indexes 0 to 2 where they were for the next
                // steps.
                for (int i = userList.size() - 1; i >= 0; i--) {
                    if (uids.contains(userList.get(i).getClient_id()))
                        userList.remove(i);
                }
            }
            // filllist sorts the new list and swaps it into the adapter.
            filllist();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        role = getIntent().getStringExtra("role");
        // The shared list is copied and its slot cleared, so the handoff from the previous screen
        // is used once.
        userList = TempDataUtil.copyData(TempDataUtil.getInstance().getUserList());
        TempDataUtil.getInstance().setUserList(null);
        groupidstr = getIntent().getStringExtra("companyid");
    }

    private void filllist() {
        log_w("filllist  --");
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        // Ends the pull-to-refresh indicator whether this call came from onCreate or a reload.
        mRecyclerView.refreshSuccess();
        sortlist();
        // The adapter is built once with the application's note names; later calls only swap the
        // list and redraw.
        if (adapter == null) {
            adapter = new CompanyMemberRecyclerAdapter(this, null, userList, 0, 1);
            ArrayList<NoteName> list = getApplicationContext().getnote_names();
            adapter.setnote_names(list);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }


    private void sortlist() {
        // Lists with fewer than two entries are left as they are, and their charindex is not
        // recomputed here.
        if (userList != null && userList.size() >= 2) {
            //首字母排序
            for (SimpleUser user : userList) {
                // A note nickname, when set, takes priority over the nickname for the index
                // letter.
                String tnt = user.getnote_nickname();
                if (isNull(tnt))
                    tnt = user.getNickname();
                user.setCharindex(BaseUtil.getLetter(tnt));
            }
            // Higher admin_flag first, then by index letter ascending
            Collections.sort(userList, new Comparator<SimpleUser>() {
                @Override
                public int compare(SimpleUser lhs, SimpleUser rhs) {
                    // With lhs admin_flag 0 and rhs 1 this returns 1, so rhs sorts first. With
                    // equal flags, rhs "B" and lhs "A" gives t1 > t2, returns -1, and "A" comes
                    // first.
                    if (rhs.getadmin_flag() > lhs.getadmin_flag()) {
                        return 1;
                    } else if (rhs.getadmin_flag() == lhs.getadmin_flag()) {
                        String t1 = rhs.getCharindex();
                        String t2 = lhs.getCharindex();
                        if (t1.compareTo(t2) > 0) {
                            return -1;
                        } else if (t1.compareTo(t2) < 0) {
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


    /**
     * This activity starts nothing for a result, so its list changes only through the broadcasts
     * registered in onCreate and the search filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult result) {
        int viewid = httpRequest.getId();

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult result) {
        int viewid = httpRequest.getId();
        // A toast appears only when the server sent a non-empty message.
        if (!isNull(result.getMsg())) {
            ToastUtil.showToast(mContext, result.getMsg());
        }
    }

    @Override
    protected void callBackForGetDataFailed(int url, int type) {
        super.callBackForGetDataFailed(url, type);
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = (View) findViewById(R.id.empty_layout);
        // emptyLayout is shown in place of the list when the adapter has no rows, including a
        // search with no matches.
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
    }

    @Override
    protected void setListener() {
        hideTopTextShowEdit();
        exittxt.setHint("搜索");
        title.setText("未分配部门成员");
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
        emptyView.setText(R.string.nosearch_content);
        // showright sets this button from the role, so whichever of the two runs later decides its
        // visibility.
        right.setVisibility(View.GONE);

        // Only pull-to-refresh is used, because the whole list is always loaded at once.
        mRecyclerView.setLoadingMoreEnabled(false);
        //set layoutmanager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // filllist runs once get_alluser's broadcast arrives. It hides the progress bar
                // again and redraws from the reloaded userList.
                mRecyclerView.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getApplicationContext().get_alluser();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Every keystroke refilters from userList.
        exittxt.addTextChangedListener(watcher);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        int viewid = httpRequest.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        int viewid = httpRequest.getId();
        // The progress dialog is dismissed after every request, whatever its id.
        cancelProgressDialog();
    }

    private void showPopupMenu() {
        showPopupMenu_2();
    }

    private void showright() {
        //有管理权限
        if (!BaseUtil.isManager(role)) {
            right.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.VISIBLE);
        }
    }

    private void showPopupMenu_2() {
        // The menu is built on first use and reused after that, keeping its two listeners.
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            mPopupMenu.setoptiontxt_1("移动成员");
            mPopupMenu.setoptiontxt_2("设置离职员工");
            mPopupMenu.setop1lisner(moveMembersListener);
            mPopupMenu.setop2lisner(deleteListener);
        }
        // Drops below the title-bar button, shifted up by 20 pixels.
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is closed before leaving for the next screen.
            mPopupMenu.dimiss();
            deletemember();
        }
    };

    private View.OnClickListener moveMembersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            moveMember();
        }
    };

    private void deletemember() {
        // userList goes through TempDataUtil, not the Intent. Type 1 selects the resign flow, and
        // unlike moveMember no companyid is sent.
        Intent in = new Intent(mappContext, ManageCompanyActivity.class);
        in.putExtra("groupinfo", groupinfo);
        TempDataUtil.getInstance().setUserList(userList);
        in.putExtra("type", 1);
        in.putExtra("role", role);
        startActivity(in);
    }

    private void moveMember() {
        Intent in = new Intent(mappContext, ManageCompanyActivity.class);
        TempDataUtil.getInstance().setUserList(userList);
        // Type 5 selects the move flow, which also gets the company id.
        in.putExtra("type", 5);
        in.putExtra("groupinfo", groupinfo);
        in.putExtra("companyid", groupidstr);
        in.putExtra("role", role);
        startActivity(in);
    }


    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            filterData(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable dt) {
        }
    };

    private void filterData(String filterStr) {
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        // With no members the adapter is not updated, so it keeps whatever it showed before.
        if (userList == null || userList.size() == 0) {
            showfilter = false;
            return;
        }
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows the full userList object itself, so sort order is preserved.
            filterDateList = userList;
            showfilter = false;
        } else {
            for (SimpleUser sSimpleUser : userList) {
                String name = sSimpleUser.getNickname();
                String letterss = BaseUtil.getfirstLetter(sSimpleUser.getCharindex());
                String mnt = sSimpleUser.getnote_nickname();
                // A row matches when its note nickname or nickname contains the query
                // (case-sensitive), or when the letter string from its charindex starts with the
                // lowercased query. Typing "A" therefore tests the prefix "a".
                if ((mnt != null && mnt.contains(filterStr)) || name.indexOf(filterStr.toString()) != -1 || letterss.startsWith(filterStr.toString().toLowerCase())) {
                    filterDateList.add(sSimpleUser);
                }
            }
            showfilter = true;
        }
        if (adapter != null) {
            // The filtered list stays in the adapter until the next filllist or removal broadcast
            // puts userList back.
            adapter.setList(filterDateList);
            adapter.notifyDataSetChanged();
        }

    }



    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the pull-to-refresh indicator as failed when there is no network.
        mRecyclerView.refreshFail();
    }
}
