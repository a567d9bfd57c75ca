/*
 * Lists the direct child departments of a company, read from the local group database, and lets
 * the user open one or create a new one. Extras read in getExras feed getDepartmentList, which
 * queries the database, marks each entry as type 1 and passes the list to filllist, which sorts it
 * and hands it to the adapter. The add button opens a name-editing screen; the returned name goes
 * to addNewDepartment, whose reply (request 330) is stored locally, appended and redrawn. A local
 * broadcast listing deleted users prunes the member list, and request 123 reloads it from the
 * server and rebroadcasts it.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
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
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.util.ToastUtil;

/**
 * 选择部门界面
 */
public class CompanyDepartmentChooseActivity extends BaseCompatUIContorlActivity {

    private TextView title;// 界面的标题栏
    private ArrayList<SimpleUser> userList;// 群成员
    private Group groupinfo;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private ProgressBar progressbar;
    private CompanyMemberRecyclerAdapter adapter;
    private View emptyLayout;
    private TextView emptyView;
    /**
     * Request code passed to both startActivityForResult calls in this class; onActivityResult
     * checks only this code together with RESULT_OK.
     */
    private final int ADD_DEPARTMENT_RESULT = 1;// 请求码

    private ImageButton back;
    private ImageButton right;

    private String role;
    /**
     * Set to true by showright; showPopupMenu opens the add screen only while it is true.
     */
    private boolean right_add = false;
    private String groupidstr;
    private ArrayList<SimpleUser> selectMemberList;// 已经选中自带的成员

    /**
     * Replaced by the database result in getDepartmentList, so it may be null afterwards; the
     * create-department branch re-creates it in that case before appending.
     */
    private ArrayList<Group> departlist = new ArrayList<>();
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked row carries its Group under the R.id.TAG key.
            Group dgroup = (Group) v.getTag(R.id.TAG);
            // 跳转到部门界面
            Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
            // Both member lists travel to the next screen through the TempDataUtil singleton
            // rather than as intent extras.
            TempDataUtil.getInstance().setUserList(userList);
            TempDataUtil.getInstance().setUserList2(selectMemberList);
            intent.putExtra("companyid", groupidstr);
            intent.putExtra("role", role);
            intent.putExtra("groupinfo", dgroup);
            intent.putExtra("isaddmode", true);
            startActivityForResult(intent, ADD_DEPARTMENT_RESULT);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);

        // Needs groupidstr from getExras and the recycler and progress views to be set before it
        // runs, because the query and filllist use them.
        getDepartmentList(groupinfo);
        // 注册广播
        mFilter = new IntentFilter("org.lanvavo.dingwork.delgroupuser");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        // The receiver is registered for this activity's lifetime and removed again in onDestroy.
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.delgroupuser".equals(intent.getAction())) {
            // 获取删除列表
            ArrayList<SimpleUser> del_userlist = intent.getParcelableArrayListExtra("delid");
            // The intent must carry a "delid" list; an empty list returns without touching the
            // adapter.
            if (del_userlist.isEmpty())
                return;
            if (userList != null) {
                // 删除处理
                for (SimpleUser uobj : del_userlist) {
                    for (int i = 0; i < userList.size(); i++) {
                        SimpleUser item = userList.get(i);
                        // Members are compared by client id, so a deleted entry matches even when
                        // it is a different object.
                        if (item.getClient_id().equals(uobj.getClient_id())) {
                            userList.remove(i);
                        }
                    }
                }
                // The adapter is expected to exist here; filllist creates it when onCreate loads
                // the departments.
                adapter.setList(userList);
                adapter.notifyDataSetChanged();

            }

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
        // This group is later used as the parent of any department created from this screen.
        groupinfo = (Group) getIntent().getParcelableExtra("groupinfo");
        role = getIntent().getStringExtra("role");
        userList = mIntent.getParcelableArrayListExtra("members");
        selectMemberList = mIntent.getParcelableArrayListExtra("selmembers");
        groupidstr = mIntent.getStringExtra("companyid");
    }

    private void getDepartmentList(Group group) {
        GroupListDBClient db = GroupListDBClient.get(this.mappContext);
        // Only the direct children of the company given by groupidstr, stored for the current user
        // id, are returned.
        ArrayList<Group> glist = db.selectDirectChildGroup(getCurrentUser().getId(), groupidstr);
        departlist = glist;
        if (departlist != null && departlist.size() > 0) {
            for (Group item : departlist) {
                // Type 1 is given to every loaded group, the same value set on newly created
                // departments in the success callback.
                item.setGroup_type(1);
            }
        }
        filllist();
    }

    /**
     * 获取群成员列表
     */
    private void getClientList() {
        // Member-list request with id 123; its parsed GResult of SimpleUser is handled by the 123
        // branch of callBackForServerSucess.
        String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", groupidstr);
        HttpRequest request = new HttpRequest(123, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                GResult<SimpleUser> result = new GResult<SimpleUser>(json) {

                    @Override
                    public SimpleUser parse(JSONObject json) throws DataParseException {
                        SimpleUser client = new SimpleUser(json);
                        return client;
                    }
                };
                return result;
            }
        };
        getDataFromServer_OAuth(request);
    }

    private void filllist() {
        // Shows the list again and hides the progress bar that onRefresh made visible.
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        sortlist();
        // refresh data here
        mRecyclerView.refreshSuccess();
        // 刷新界面
        if (adapter == null) {
            // The adapter is built only once; later calls just swap in the current department list
            // and notify it.
            adapter = new CompanyMemberRecyclerAdapter(this, departlist, null, 0, 1);
            adapter.setgroupclicklistener(onItemClickListener);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 排序
     */
    private void sortlist() {
        GroupUtil.sortGrouplist(departlist);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {
        // The request id picks the branch: 330 is a created department, 331 a department list and
        // 123 the member list.
        int ask = request.getId();
        switch (ask) {
            case 330:
                // 获取创建部门的返回结果
                GResult<Group> result = (GResult<Group>) data;
                ArrayList<Group> datalist = result.getObjects();
                // The first parsed object is taken as the new department; its name and parent id
                // are then filled in from the request's own parameters and its creation time from
                // the response's current_time.
                Group newgroup = datalist.get(0);
                String name = request.getParams().get("name");
                String current_time = result.getCurrent_time();
                String parent_id = request.getParams().get("parent_id");
                newgroup.setNickname(name);
                newgroup.setParent_id(parent_id);
                newgroup.setGroup_type(1);
                newgroup.setCreated_at(current_time);
                // 往数据库添加记录
                GroupListDBClient db = GroupListDBClient.get(mappContext);
                // Stored under the current user id, so a later selectDirectChildGroup for this
                // company returns it.
                db.insert(newgroup, getCurrentUser().getId());
                if (departlist == null)
                    departlist = new ArrayList<Group>();
                departlist.add(newgroup);
                // 刷新界面
                filllist();
                ToastUtil.showToast(this, R.string.creat_suc);
                workGroupChanged();
                break;
            case 331:
                // 获取群部门
                GResult<Group> result2 = (GResult<Group>) data;
                // Contents are replaced in place, so the adapter keeps working on the same list
                // object.
                departlist.clear();
                departlist.addAll(result2.getObjects());
                filllist();
                break;
            case 123:
                GResult<SimpleUser> result3 = (GResult<SimpleUser>) data;
                // The whole member list is replaced by the server copy before it is broadcast
                // below.
                userList = result3.getObjects();
                filllist();
                // 用户变更处理
                Intent intent = new Intent("org.lanvavo.dingwork.groupusers");
                // Other screens receive the refreshed members together with the company id they
                // belong to.
                intent.putParcelableArrayListExtra("groupusers", userList);
                intent.putExtra("groupid", groupidstr);
                broadcastManager.sendBroadcast(intent);
                exittxt.setText("");
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {
        switch (request.getId()) {
            case 123:
                // For the member-list request the server message is shown even when empty; other
                // requests show it only when isNull reports it non-empty.
                ToastUtil.showToast(mContext, data.getMsg());

                break;
            default:
                if (!isNull(data.getMsg())) {
                    ToastUtil.showToast(mContext, data.getMsg());
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int ak, int errorCode) {
        super.callBackForGetDataFailed(ak, errorCode);
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        // The recycler shows this layout whenever its adapter has no items.
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
    }

    @Override
    protected void setListener() {
        hideSearchlayout();
        // The title bar layout is turned visible here, while the search layout is hidden just
        // before.
        findViewById(R.id.top_temp_layout).setVisibility(View.VISIBLE);
        // 设置界面title
        title.setText("选择部门");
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
        right.setVisibility(View.VISIBLE);
        // Gives the right button the add icon and enables the add action.
        showright();
        // Paging is switched off; pull-to-refresh is the only reload path.
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager linearlayout = new LinearLayoutManager(this);
        linearlayout.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearlayout);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // The list is hidden and the progress bar shown until filllist reverses both after
                // the database reload.
                mRecyclerView.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 123:

                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 123:
                // Every request, whatever its id, dismisses the progress dialog once its reply is
                // back.
                cancelProgressDialog();
                break;
            default:
                cancelProgressDialog();
                break;
        }
    }

    private void showPopupMenu() {
        if (right_add) {
            add_member();
        }
    }

    // 设置右边按钮
    private void showright() {
        right.setImageResource(R.drawable.chat_add);
        right_add = true;
    }

    // 添加部门
    private void add_member() {
        Intent newIntent = new Intent(mappContext, EditNameActivity.class);
        newIntent.putExtra("titlestr", "设置部门名称");
        newIntent.putExtra("titlehintstr", "部门名称");
        // Type 5 is passed to EditNameActivity along with the title and hint texts for a
        // department name.
        newIntent.putExtra("type", 5);
        startActivityForResult(newIntent, ADD_DEPARTMENT_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled edit, are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case ADD_DEPARTMENT_RESULT:
                        // The entered name is read from the "newname" extra and groupinfo is used
                        // as the parent.
                        String newdepartname = data.getStringExtra("newname");
                        addNewDepartment(newdepartname, groupinfo);
                        break;
                }
                break;
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        mRecyclerView.refreshFail();
    }

    private void addNewDepartment(String name, Group parent) {
        // Posts to the departments service with request id 330, sending the parent id, the new
        // name and the parent's longitude, latitude and location.
        String url = addCompanyWebService("departments");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("parent_id", parent.getGroup_id());
        params.put("name", name);
        params.put("lng", parent.getlng());
        params.put("lat", parent.getlat());
        params.put("location", parent.getlocation());
        HttpRequest request = new HttpRequest(330, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                GResult<Group> result = new GResult<Group>(json) {
                    @Override
                    public Group parse(JSONObject json) throws DataParseException {
                        Group group = new Group(json);
                        return group;
                    }
                };
                return result;
            }
        };
        // The reply is parsed into a GResult of Group and handled by the 330 branch of
        // callBackForServerSucess.
        getDataFromServer_OAuth(request);
    }

}
