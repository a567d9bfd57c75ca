/*
 * Shows the companies and teams the current user can pick for an approval, and routes a tap
 * according to the type extra. The list comes from the intent, from the companys endpoint, or, for
 * types 1 and 2, from the approveCompany endpoint scoped by tid. For type 0, a background task
 * reads the user's groups from the local database while the network call runs. checkAndSetAdapter
 * builds the adapter only once both results are in. It marks entries added since a purchase
 * broadcast and keeps the database groups not already listed as "not open" groups. A purchase
 * broadcast reloads the list after 800 ms.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.approve.adapter.ApproveSelCompanyAdapter;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.ApproveSender;
import org.lanvavo.dingwork.approve.data.SeledCompanyUsers;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class ApproveSelCompanyActivity extends BaseCompatActivity implements View.OnClickListener{

    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private RecyclerView recyclerView;
    private ProgressBar progressbar;
    /**
     * Mode from the "type" extra. Type 0 merges database groups and purchase ids. Types 1 and 2
     * load by tid. Type 2 also returns the tapped entry through an event instead of opening the
     * user screen.
     */
    private int type = 0;
    private int tid;

    /**
     * Current server list. getCompanys sets it to null while a request is in flight, so
     * checkAndSetAdapter waits for the new response instead of using the old list.
     */
    private ArrayList<ApproveGroup> groups;
    /**
     * Current user's database groups. checkAndSetAdapter removes, in place, every group already in
     * groups or in buyids, and the adapter shows what is left as not-open groups.
     */
    private ArrayList<Group> groupDBList;

    /**
     * Snapshot taken on the purchase broadcast. It stays null until the first broadcast, so the
     * initial load marks nothing as new.
     */
    private ArrayList<ApproveGroup> last_groups;
    /**
     * True once the database list is ready, or when groups came from the intent. For type 0,
     * building the adapter waits on this flag as well as on groups.
     */
    private boolean getted_groups;
    /**
     * 0 by default, which leaves the tapped group's time unchanged.
     */
    private long seltime;

    private String from;

    /**
     * Taken from TempDataUtil and cleared in onCreate, then put back on every item tap so the next
     * screen can read it.
     */
    private SeledCompanyUsers initSeledCompanyUsers;

    /**
     * Ids of purchased entries from the type 0 response. Database groups whose id appears here are
     * removed like listed ones.
     */
    private List<String> buyids;

    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A list passed in the intent skips both the network request and the database load.
        groups = getIntent().getParcelableArrayListExtra("groups");
        if (groups == null) {
            if (type == 1 || type == 2) {
                getCompanysForChild();
            } else {
                if (type == 0) {
                    // Runs at the same time as getCompanys. Whichever finishes second gets past
                    // the checks in checkAndSetAdapter and builds the adapter.
                    new LoadGroupDBTask().execute();
                }
                getCompanys();
            }
        }
        else {
            // The database task never runs on this path, so the flag is set here. Otherwise a
            // later type 0 reload would wait forever in checkAndSetAdapter.
            getted_groups = true;
            setAdapter(groups);
            progressbar.setVisibility(View.GONE);
        }

        // Read once and cleared, so the shared slot does not leak into another screen. onClick
        // stores it again before opening the user screen.
        initSeledCompanyUsers = TempDataUtil.getInstance().getSeledCompanyUsers2();
        TempDataUtil.getInstance().setSeledCompanyUsers2(null);

        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        mFilter = new IntentFilter("org.lanvavo.dingwork.approve.buyed");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("org.lanvavo.dingwork.approve.buyed".equals(action)) {

                    last_groups = groups;// 记住旧team列表

                    // 更新展示列表
                    title.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reload runs 800 ms after the broadcast, not at once.
                            // getted_groups stays true from the first load, so only the network
                            // result is awaited.
                            if (type == 1 || type == 2) {
                                getCompanysForChild();
                            } else {
                                getCompanys();
                            }
                        }
                    }, 800);
                }
            }
        };
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        broadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Loads companies and teams for the current user. The response drives checkAndSetAdapter,
     * where type 0 also waits for the database task.
     */
    private void getCompanys() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        groups = null;// 重置
        getDataFromServer("https://approval.example/new/index/companys", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult<ApproveSender>(json, ApproveSender.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse result) {
                NewResult<ApproveSender> r = (NewResult<ApproveSender>) result;
                ApproveSender sender = r.getData();
                // For types other than 0, a null sender leaves the screen as it was. For type 0,
                // an empty list is still built so the database groups can appear.
                if (type != 0 && sender == null) {
                    return;
                }

                // Stored even when null for type 0, replacing any earlier sender in the shared
                // slot.
                TempDataUtil.getInstance().setApproveSender(sender);

                // Companies come first, then teams, in one list. The new_tag marking and id
                // filtering in checkAndSetAdapter treat both the same way.
                groups = new ArrayList<>();
                if (sender != null) {
                    groups.addAll(sender.getCompanys());
                    groups.addAll(sender.getTeams());
                }
                if (type == 0 && sender != null) {
                    buyids = sender.getBuyids();
                }
                checkAndSetAdapter();
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onFailure(HttpRequest request, NetResponse result) {
                // The server message is shown and the list is left as it was. For type 0, groups
                // stays null, so no adapter is built from this request.
                ToastUtil.showToast(mContext, result.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the list for types 1 and 2 and passes it straight to setAdapter. The local list
     * shadows the field, so groups and last_groups keep their earlier values.
     */
    private void getCompanysForChild() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("tid", String.valueOf(tid));
        getDataFromServer("https://approval.example/new/index/approveCompany", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult<ApproveGroup>(json, ApproveGroup.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse result) {
                NewResult<ApproveGroup> r = (NewResult<ApproveGroup>) result;
                List<ApproveGroup> groups = r.getDatas();
                setAdapter(groups);
            }

            @Override
            public void onBefore() {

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
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter on each call. Type 0 always gets one, even with a null or empty list,
     * so database groups can still show. Other types keep the previous contents when the list is
     * null or empty.
     */
    private void setAdapter(List<ApproveGroup> groups) {
        if (type == 0 || (groups != null && groups.size() != 0)) {
            recyclerView.setVisibility(View.VISIBLE);
            ApproveSelCompanyAdapter adapter = new ApproveSelCompanyAdapter(mContext,
                    groups);
            adapter.setItemclicklistener(this);
            // Not-open groups are attached only when the filtered database list has at least one
            // entry.
            if (groupDBList != null && groupDBList.size() > 0) {
                adapter.setNotOpenGroups(groupDBList);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) super.findViewById(R.id.button_title_left);
        right = (ImageButton) super.findViewById(R.id.button_title_right);
        title = (TextView) super.findViewById(R.id.text_title);
        recyclerView = (RecyclerView) super.findViewById(R.id.recy);
        progressbar = (ProgressBar) super.findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        // Defaults: type 0, tid 0, no from, seltime 0.
        type = getIntent().getIntExtra("type", 0);
        tid = getIntent().getIntExtra("tid", 0);

        from = getIntent().getStringExtra("from");
        seltime = getIntent().getLongExtra("seltime", 0);
    }

    @Override
    protected void setListener() {
        title.setText("选择企业/团队");
        back.setOnClickListener(this);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            // Each row carries its ApproveGroup as the view tag.
            case R.id.item_layout:
                // Type 2 posts the tapped group as the event_approve_sel_company event and stays
                // on this screen. No user screen is opened.
                if (type == 2) {
                    ApproveGroup approveGroup = (ApproveGroup) v.getTag();

                    if (seltime > 0)
                        approveGroup.setTime(seltime);

                    mRxManager.post("event_approve_sel_company", approveGroup);
                    return;
                }

                // Put back on every tap because onCreate cleared the shared slot. Each launch of
                // the user screen sees the same starting selection.
                TempDataUtil.getInstance().setSeledCompanyUsers(initSeledCompanyUsers);
                ApproveGroup approveGroup = (ApproveGroup) v.getTag();
                Intent intent = new Intent(mContext, ApproveSelUserActivity.class);
                intent.putExtra("approveGroup", approveGroup);
                intent.putExtra("type", type);
                intent.putExtra("sender_tid", tid);
                // from is forwarded only when isNull does not hold for it.
                if (!isNull(from))
                    intent.putExtra("from", from);

                startActivity(intent);

                break;
            case R.id.right_icon:
                // The right icon's tag is a database Group, not an ApproveGroup. It is passed to
                // the web page along with the intro URL and the market marker.
                Group groupinfo = (Group) v.getTag();
                Intent intent2 = new Intent(this, CommonWebActivity.class);
                intent2.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?from=market");
                intent2.putExtra("groupinfo", groupinfo);
                startActivity(intent2);
                break;
        }

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    /**
     * Called on LoadGroupDBTask's background thread. It reads the current user's groups from the
     * database and drops those with group_type 1. A null query result is returned as is.
     */
    private ArrayList<Group> getMyGroups() {
        ArrayList<Group> groups = GroupListDBClient
                .get(mappContext).select(getCurrentUser().getId());

        if (groups != null && groups.size() > 0) {
            // 去掉 group_type 为 1 的群
            Iterator<Group> it = groups.iterator();
            while (it.hasNext()) {
                Group group = it.next();
                if (group.getGroup_type() == 1) {
                    it.remove();
                }
            }
        }

        return groups;
    }

    /**
     * onPreExecute clears getted_groups and onPostExecute sets it again. A network response that
     * arrives first therefore waits, and the database result then triggers the adapter build.
     */
    private class LoadGroupDBTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            getted_groups = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            groupDBList = getMyGroups();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getted_groups = true;
            checkAndSetAdapter();
        }
    }



    /**
     * Types other than 0 show groups directly; setAdapter ignores a null or empty list for them.
     * Type 0 needs both the server list and the database list, then marks new entries, filters the
     * database groups and sorts them.
     */
    private void checkAndSetAdapter() {
        if (type != 0) {
            setAdapter(groups);
            return;
        }

        // Still loading, or a request failed.
        if (groups == null)
            return;

        // The database task has not finished. Its onPostExecute calls this method again.
        if (!getted_groups)
            return;

        // 标记new
        if (last_groups != null && groups.size() > 0) {
            // An entry is new when its id is not in last_groups. For example, old ids {3, 5} and
            // new ids {3, 5, 8} mark only 8. If last_groups is empty, every entry is marked.
            for (ApproveGroup t : groups) {
                boolean flag = false;
                if (last_groups.size() > 0) {
                    for (ApproveGroup t2 : last_groups) {
                        if (t2.getId() == t.getId()) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) {
                    t.setNew_tag(1);
                }
            }
        }

        // 过滤不开通的团队
        if (groupDBList != null && groupDBList.size() > 0 && groups != null
                && groups.size() > 0) {
            // A database group is removed when its id matches a listed entry or a purchased id.
            // With listed ids {3, 5}, buyids ["7"] and database ids 3, 7 and 9, only 9 remains as
            // not open. This needs at least one listed entry; with an empty list nothing is
            // filtered, not even by buyids.
            Iterator<Group> it = groupDBList.iterator();
            while (it.hasNext()) {
                Group group = it.next();

                // group_id must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException.
                int id = Integer.valueOf(group.getGroup_id());
                boolean flag2 = false;
                for (ApproveGroup t : groups) {
                    if (t.getId() == id) {
                        flag2 = true;
                        break;
                    }
                }

                // The purchase check compares the raw strings, not the parsed numbers.
                if (!flag2 && buyids != null && buyids.size() > 0) {
                    for (String buyid : buyids) {
                        if (group.getGroup_id().equals(buyid)) {
                            flag2 = true;
                            break;
                        }
                    }
                }
                if (flag2) {
                    it.remove();
                }
            }
        }

        // The sort runs only for two or more groups. The comparator may write computed pinyin back
        // onto the groups.
        if (groupDBList != null && groupDBList.size() > 1) {
            Collections.sort(groupDBList, comparator_group);
        }

        setAdapter(groups);
    }

    /**
     * Orders database groups by group_type, highest first, then by pinyin ascending. For example,
     * types 2 and 0 put the type 2 group first; within one type, "li" comes before "wang".
     */
    private Comparator<Group> comparator_group = new Comparator<Group>() {

        @Override
        public int compare(Group old_group, Group new_group) {
            String old_pinyin = old_group.getPinyin();
            String new_pinyin = new_group.getPinyin();
            // A missing pinyin is computed from the nickname with getLetter2 and cached on the
            // group, so later comparisons reuse it.
            if (isNull(old_pinyin)) {
                old_pinyin = BaseUtil.getLetter2(old_group.getNickname());
                old_group.setPinyin(old_pinyin);
            }

            if (isNull(new_pinyin)) {
                new_pinyin = BaseUtil.getLetter2(new_group.getNickname());
                new_group.setPinyin(new_pinyin);
            }

            // A positive result places old_group after new_group, so a larger group_type sorts
            // earlier.
            if (new_group.getGroup_type() > old_group.getGroup_type())
                return 1;
            if (new_group.getGroup_type() < old_group.getGroup_type())
                return -1;
            // When isNull holds for either pinyin after the fill, groups of equal type count as
            // equal.
            if (isNull(old_pinyin) || isNull(new_pinyin))
                return 0;

            // new_pinyin greater gives -1, which keeps old_group first: ascending order.
            if (new_pinyin.compareTo(old_pinyin) > 0) {
                return -1;
            } else if (new_pinyin.compareTo(old_pinyin) == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    };
}
