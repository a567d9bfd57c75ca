/*
 * Lets the user pick members of one work group, either a single person or several people up to a
 * limit, and returns the choice to the calling activity. Members are read first from the local
 * user database and are fetched from the server only when that returns nothing. Either way the
 * list passes through fill_userlist, which drops inactive users before showing it. Ticking a row
 * in GroupMemselAdapter3 calls oneUserSel, which either confirms at once or updates the horizontal
 * avatar strip and the counter on the confirm button. The search box filters the same member list
 * in place, and cancelling the search restores the full list.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AvatarAdapter;
import org.lanvavo.dingwork.adapter.GroupMemselAdapter3;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class SelGroupMemberActivity extends BaseFragmentActivity implements
        View.OnClickListener, MyChangeSelListener {
    private View mheadview;
    private ProgressBar progressbar;
    private XtomListView userListView;
    private GroupMemselAdapter3 adapter;
    private String group_id, group_name, group_avatar, group_avatar_large;
    private TextView text_title;
    private View title_lay_0, title_lay_search;
    private Button search_cancel, confirm_btn;
    private EditText exittxt;
    private ImageButton back, button_title_right;
    private boolean hide_noactive;
    private Group groupinfo;
    private String titlestr;

    /**
     * A single user id handed to the list adapter; it is set on the adapter only when it is not
     * empty.
     */
    private String filterUserid;
    /**
     * Ids handed to the adapter through setfilterUserids; when the caller sends none, onCreate
     * makes a list that holds only the current user's id.
     */
    private ArrayList<String> filterUidList;

    /**
     * Selection limit shown on the confirm button and given to the adapter; onCreate sets it to
     * 100.
     */
    private int maxnum = 0;

    /**
     * The full member list. It is the source for search filtering and is what the adapter gets
     * back after a search is cancelled.
     */
    private ArrayList<SimpleUser> userList;

    private ImageView groupimg;
    private TextView groupname;
    private ArrayList<SimpleUser> filterDateList;
    /**
     * Users chosen so far. The same list object goes to AvatarAdapter and to
     * GroupMemselAdapter3.setSeledList, so both adapters see the same entries.
     */
    private ArrayList<SimpleUser> userselList;

    private AvatarAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View bottom_lay;
    /**
     * Read from the choosetype extra: 0 confirms on the first tap and hides the bottom bar; 1
     * returns a list; any other value returns an intent with no users.
     */
    private int list_type = 1;// 0 单选否

    private AllUserDBClient alldbClient;

    @Override
    protected void findView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        bottom_lay = findViewById(R.id.bottom_lay);
        userListView = (XtomListView) findViewById(R.id.teammember_listview);
        back = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (ImageButton) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_lay_0 = findViewById(R.id.title_lay_0);
        title_lay_search = findViewById(R.id.title_lay_search);
        search_cancel = (Button) findViewById(R.id.search_cancel);
        exittxt = (EditText) findViewById(R.id.exittxt);
    }

    @Override
    protected void getExras() {
        // Users already chosen by the caller come in preselected; a missing extra becomes an empty
        // list below, so later code can call size() on it.
        userselList = mIntent.getParcelableArrayListExtra("userselList");

        filterUidList = mIntent.getStringArrayListExtra("filterUidList");

        if (userselList == null)
            userselList = new ArrayList<SimpleUser>();

        group_name = mIntent.getStringExtra("group_name");
        group_avatar = mIntent.getStringExtra("group_avatar");
        group_avatar_large = mIntent.getStringExtra("group_avatar_large");
        filterUserid = mIntent.getStringExtra("filterUserid");
        hide_noactive = mIntent.getBooleanExtra("hide_noactive", false);
        list_type = mIntent.getIntExtra("choosetype", 1);
        titlestr = mIntent.getStringExtra("titlestr");
        groupinfo = mIntent.getParcelableExtra("groupinfo");

        // A Group extra takes priority: its id, name and avatars replace the separate extras.
        // group_id is read from its own extra only when there is no Group.
        if (groupinfo != null) {
            this.group_id = groupinfo.getGroup_id();
            this.group_name = groupinfo.getNickname();
            this.group_avatar = groupinfo.getgroup_avatar();
            this.group_avatar_large = groupinfo.getgroup_avatar_large();
        } else {
            group_id = mIntent.getStringExtra("group_id");
        }
    }

    @Override
    protected void setListener() {
        back.setImageResource(R.drawable.back_white_s);
        back.setOnClickListener(this);
        button_title_right.setImageResource(R.drawable.title_search);
        button_title_right.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        search_cancel.setOnClickListener(this);

        // Single-choice mode hides the confirm bar, because a tap returns straight away through
        // oneUserSel.
        if (list_type == 0) {
            bottom_lay.setVisibility(View.GONE);
        } else {
            bottom_lay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the lines after it use confirm_btn,
        // userselList and group_id, so those must already be assigned when super.onCreate returns.
        setContentView(R.layout.activity_selgroupmember);
        super.onCreate(savedInstanceState);

        maxnum = 100;
        int selsize = 0;
        if (userselList != null)
            selsize = userselList.size();

        // With 3 users preselected the button reads 确定(3/100).
        confirm_btn.setText("确定(" + selsize + "/" + maxnum + ")");

        if (mAdapter == null) {
            mAdapter = new AvatarAdapter(this, userselList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }


        String myid = getCurrentUser().getId();
        alldbClient = AllUserDBClient.get(mappContext, myid);
        // The local database is tried first. The request in getClientList is sent only when this
        // returns null or an empty list.
        userList = alldbClient.getGroupUers_s(myid, group_id);

        // By default the current user's own id is the only entry given to the adapter as a
        // filtered id.
        if (this.filterUidList == null) {
            filterUidList = new ArrayList<String>();
            filterUidList.add(this.getCurrentUser().getId());
        }

        if (userList == null || userList.size() == 0) getClientList();
        else {
            addHeadView();
            fill_userlist();
        }

        exittxt.addTextChangedListener(watcher);
    }


    //修改选择列表
    private void fill_sellist(boolean add, int pos) {
        // This branch only runs if onCreate did not already build the strip. The method never
        // changes userselList itself; it only reports a change at pos and refreshes the count.
        if (mAdapter == null) {
            mAdapter = new AvatarAdapter(this, userselList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            if (add) {
                // The strip scrolls to the new avatar, so an addition is visible even when the
                // strip is already full.
                mAdapter.notifyItemInserted(pos);
                mRecyclerView.smoothScrollToPosition(pos);
            } else {
                mAdapter.notifyItemRemoved(pos);
            }
        }

        int selsize = userselList.size();
        confirm_btn.setText("确定(" + selsize + "/" + maxnum + ")");
    }

    private void addHeadView() {
        // The header is inflated and attached only once. Later calls, such as a second server
        // reply, just refresh the group name and avatar.
        if (mheadview == null) {
            mheadview = LayoutInflater.from(mContext).inflate(
                    R.layout.head_groupsel, null);
            findHeadView(mheadview);
            SetHeadinfo();
            userListView.addHeaderView(mheadview);
        } else
            SetHeadinfo();
    }

    private void findHeadView(View headview) {
        groupimg = (ImageView) headview.findViewById(R.id.groupimg);
        groupname = (TextView) headview.findViewById(R.id.name);
    }

    private void SetHeadinfo() {
        // The group avatar is drawn rounded, with team_image as the fallback.
        loadImageround(group_avatar, R.drawable.team_image, groupimg);
        groupname.setText(group_name);
    }

    private void fill_userlist() {
        log_w("filllist  --");
        progressbar.setVisibility(View.GONE);

        // Every user whose is_activated is 0 is removed here, whatever hide_noactive says.
        ArrayList<Integer> rmlist = new ArrayList<Integer>();
        if (userList != null && userList.size() > 0) {
            int num = userList.size();
            for (int j = 0; j < num; j++) {
                // Each index is inserted at the front, so rmlist ends up in descending order. For
                // inactive users at 1 and 3, rmlist is [3, 1]. Removing index 3 first leaves index
                // 1 pointing at the same user. The loop variable is an int, so remove(int) removes
                // by position, not by object.
                if (userList.get(j).getis_activated() == 0)
                    rmlist.add(0, j);
            }

            if (rmlist.size() > 0) {
                for (int k : rmlist)
                    userList.remove(k);
            }
        }

        // The adapter is set up once with its limit, filters, preselected list and this activity
        // as the selection listener. Later calls only swap in the new list.
        if (adapter == null) {
            adapter = new GroupMemselAdapter3(this, userList, userListView, 2);
            if (!isNull(filterUserid))
                adapter.setfilterUserid(filterUserid);
            if (maxnum > 0)
                adapter.setMaxNum(maxnum);

            adapter.sethide_noactive(hide_noactive);
            adapter.setSeledList(userselList);

            adapter.setfilterUserids(filterUidList);
            adapter.setmyuserid(this.getCurrentUser().getId());

            adapter.setSeledListener(this);

            ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
            adapter.setnote_names(note_names);

            userListView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
        userListView.stopLoadmore();
    }

    public void getClientList() {
        // Request id 123 is how callBackForServerSucess and callBackForServerFailed recognise this
        // call.
        String url = addSysWebService("system_service.php?action=get_workgroup_member_list");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", this.getCurrentUser().getToken());
        params.put("workgroup_id", group_id);

        HttpRequest request = new HttpRequest(123, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {

                // Each item of the reply's object list is parsed into a SimpleUser, which is why
                // the success callback can cast the result to MResult<SimpleUser>.
                return new MResult<SimpleUser>(json) {
                    @Override
                    public SimpleUser parse(JSONObject json) throws DataParseException {
                        return new SimpleUser(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    protected void onDestroy() {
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
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                onKeyBack();
                break;
            case R.id.button_title_right:
                gotosearch();
                break;
            case R.id.confirm_btn:
                confirm_back();
                break;
            case R.id.search_cancel:
                cancelsearch();
                break;
            default:
                break;
        }
    }

    /**
     * Mode 0 returns only the first entry of userselList under seluser. Mode 1 returns the whole
     * list under add_users.
     */
    private void confirm_back() {
        Intent intent = new Intent();
        switch (list_type) {
            case 0:
                intent.putExtra("seluser", userselList.get(0));
                break;
            case 1:
                intent.putParcelableArrayListExtra("add_users", userselList);
                break;
            default:
                break;
        }
        // Leaving by the back key sets no result, so the caller sees a cancel.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void gotosearch() {
        title_lay_0.setVisibility(View.GONE);
        title_lay_search.setVisibility(View.VISIBLE);
        // Clearing the box fires the watcher. With an empty string, filterData puts the full
        // member list back before the user types.
        exittxt.setText("");
    }

    private void cancelsearch() {
        title_lay_0.setVisibility(View.VISIBLE);
        title_lay_search.setVisibility(View.GONE);
        // The keyboard is hidden, and the full userList is restored, because the adapter may still
        // be showing a filtered subset.
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        if (adapter != null) {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        if (request.getId() == 123) {
            // The server list replaces userList and takes the same path as the database list:
            // header first, then the inactive-user filter and adapter setup.
            userList = ((MResult<SimpleUser>) result).getObjects();

            addHeadView();
            fill_userlist();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        if (request.getId() == 123) {
            // On failure the server's message is shown, and the progress bar is left as it is.
            ToastUtil.showToast(mappContext, result.getMsg());
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Filtering runs on each keystroke against the full userList, not against the previous
            // result.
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

    private boolean showfilter;

    @Override
    public void oneUserSel(boolean check, int pos) {
        // In single-choice mode any tap confirms and closes at once. Otherwise check says whether
        // the user at pos was added to or removed from the selection.
        switch (list_type) {
            case 0:
                confirm_back();
                break;
            default:
                fill_sellist(check, pos);
                break;
        }
    }

    @Override
    public void allUsersel(Group group) {
    }

    private void filterData(String filterStr) {
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        // With no members loaded there is nothing to filter, and the adapter is left untouched.
        if (userList == null || userList.size() == 0) {
            showfilter = false;
            return;
        }
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows userList itself rather than a copy.
            filterDateList = userList;
            showfilter = false;
        } else {
            for (SimpleUser userInfo : userList) {
                String name = userInfo.getNickname();
                // A user matches when the nickname contains the query as typed (case-sensitive),
                // or when charindex starts with it, ignoring case. For example, "Zh" matches a
                // charindex of "ZHANGSAN", because both sides are lowercased to "zh" and
                // "zhangsan".
                String pinyin = userInfo.getCharindex().toLowerCase();
                if (name.indexOf(filterStr) != -1
                        || pinyin.startsWith(filterStr.toString().toLowerCase()))
                    filterDateList.add(userInfo);
            }
            showfilter = true;
        }

        if (adapter != null) {
            // The adapter is pointed at the filtered list. cancelsearch later points it back at
            // userList.
            adapter.setList(filterDateList);
            adapter.notifyDataSetChanged();
        }
    }
}
