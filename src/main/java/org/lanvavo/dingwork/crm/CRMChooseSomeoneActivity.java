/*
 * Lets the user pick a department or a member of a company group for CRM work. onCreate starts
 * MyTask, which reads members and child departments from the local databases off the main thread.
 * An ordinary user instead gets the departments they lead (with their members) or the departments
 * they joined. filllist then ranks the members and hands both lists to the adapter, and the search
 * box filters both lists as the user types. In TYPE_MANAMGE mode a tapped member is resolved to
 * one department and posted on EventBus, and any SimpleUser event closes every open instance of
 * this screen. Otherwise, taps open CRMActivity.
 */
package org.lanvavo.dingwork.crm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CompanyDepartmentActivity;
import org.lanvavo.dingwork.activity.CompanyDepartmentHomeActivity;
import org.lanvavo.dingwork.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CRMChooseSomeoneActivity extends BaseCompatUIContorlActivity {


    private TextView title;
    private ImageButton back;
    private ImageButton right;
    private Button rightBtn;
    private ProgressBar progressbar;
    private TextView emptyView;
    private View emptyLayout;
    private CompanyMemberRecyclerAdapter adapter;

    /**
     * Company scope used for flag lookups and the department-count broadcast; set in MyTask, and
     * when the group itself is company-type (group_type 2) it is the group's own id.
     */
    private String companyid;
    /**
     * Members currently shown unfiltered; refilled by MyTask or by the server reply for request
     * 320, and reordered in place by sortlist.
     */
    private ArrayList<SimpleUser> userList=new ArrayList<SimpleUser>();
    /**
     * Working copy handed to the adapter while a search is active; rebuilt on every filterData
     * call.
     */
    private ArrayList<SimpleUser> filterDateList=new ArrayList<SimpleUser>();
    /**
     * True while a non-empty search string is applied.
     */
    private boolean showfilter=false;
    private ArrayList<Group> mFirstDepartmentLists;
    private ArrayList<Group> mSubDepartmentLists;
    /**
     * Company leaders and admins collected by sortlist, passed to the department screens from the
     * title button; a member is added at most once because the two adding conditions require admin
     * flag 0 and admin flag above 0.
     */
    private ArrayList<SimpleUser> userLeaderList;
    private Group groupinfo;
    private boolean isCompanyCharger;
    private boolean isCompanyManager;
    private String category;
    private String type;
    private String tipMsg;
    private String titleStr;

    /**
     * In TYPE_DEPARTMENT mode tapping a row opens CRMActivity; in TYPE_MANAMGE mode a department
     * opens a nested copy of this screen and a member is chosen and posted.
     */
    public static final int TYPE_DEPARTMENT=0;
    public static final int TYPE_MANAMGE=1;
    private ArrayList<Group> departlist = new ArrayList<Group>();
    private ArrayList<Group> filterGrouplist = new ArrayList<Group>();
    private int chooseType = TYPE_DEPARTMENT;

    /**
     * Same as the full overload with an empty tip and an empty title, so a chosen member is posted
     * without a confirmation dialog.
     */
    public static void startAction(Context con, Group group, String type, String category, int choosetype){
        startAction(con,group,type,category,choosetype,"","");
    }
    /**
     * Packs the extras under the keys getExras reads back; note the choose mode travels under
     * "chose_type".
     */
    public static void startAction(Context con, Group group, String type, String category, int choosetype, String tipsmsg,String titlestr) {
            Intent intent= new Intent(con,CRMChooseSomeoneActivity.class);
            intent.putExtra("groupinfo", group);
            intent.putExtra("type", type);
            intent.putExtra("title", titlestr);
            intent.putExtra("category", category);
            intent.putExtra("chose_type", choosetype);
            intent.putExtra("tipsmsg", tipsmsg);
            con.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        // The task fills the shared lists in the background and only touches views in onPreExecute
        // and onPostExecute on the main thread.
        new MyTask().execute();
        // Registration is paired with the unregister in onDestroy, so a destroyed screen stops
        // receiving close events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any SimpleUser posted on the default bus closes this screen, including the one posted by
     * chooseUserDone, so nested instances opened for sub-departments all finish together once a
     * member is picked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(SimpleUser data){
        finish();
    }
    /**
     * Reads groups, flags and members from the local databases, leaving departlist and userList
     * ready for filllist.
     */
    private class MyTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if(groupinfo!=null) {
                companyid = groupinfo.getCompany_id();
                // A company-type group is its own company, so its group id replaces the company
                // id.
                if(groupinfo!=null&&groupinfo.getGroup_type()==2) companyid=groupinfo.getGroup_id();
                // isCompanyManager holds the leader check and isCompanyCharger the manager check,
                // both for the current user at company scope.
                isCompanyManager = AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(), getCurrentUser().getId(), companyid);

                isCompanyCharger = AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserManagerInGroup(getCurrentUser().getId(), getCurrentUser().getId(), companyid);
                departlist.clear();
                userList.clear();
                // The empty branch falls through to the direct load below, which is used when the
                // user leads the company, this group or any of its ancestors.
                if (isCompanyManager || isGroupLeader(groupinfo)) {
                } else {//普通人
                    // Ordinary user: start from the company's departments that the current user
                    // has joined.
                    ArrayList<Group> suballlist = GroupListDBClient.get(mContext).selectDepartments(groupinfo.getRealCompany_id(), getCurrentUser().getId());
                    ArrayList<Group> mysubgrouplists_simple = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(), suballlist);
                    ArrayList<Group> afterlistdata = new ArrayList<Group>();
                    ArrayList<Group> afterlistdata2 = new ArrayList<Group>();
                    ArrayList<Group> realgrouplist = new ArrayList<Group>();

                    for (Group cc : mysubgrouplists_simple) {
                        // Keep only the joined departments the current user leads.
                        if (AllUserDBClient.get(mappContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(), getCurrentUser().getId(), cc.getGroup_id())) {
                            afterlistdata.add(cc);
                        }
                    }
                    if (afterlistdata.size() > 0) {
                        afterlistdata2.addAll(afterlistdata);
                        // Drops any led department nested under another led one, leaving the
                        // topmost. Example: leading A and its child B, the pass for A finds
                        // isSubGroup(B, A) and removes B. The break right after remove stops the
                        // for-each on the modified list from advancing.
                        for (Group aaa : afterlistdata) {
                            for (Group bbb : afterlistdata2) {
                                if (isSubGroup(bbb, aaa)) {
                                    afterlistdata2.remove(bbb);
                                    break;
                                }
                            }
                        }
                        realgrouplist.addAll(afterlistdata2);
                        departlist.clear();
                        departlist.addAll(realgrouplist);

                        for (Group g : departlist) {
                            // Members of every top-level led department are gathered, so a member
                            // in two of them appears twice until merged below.
                            ArrayList<SimpleUser> userlists = AllUserDBClient.get(mContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), g.getGroup_id());
                            if (userlists != null) userList.addAll(userlists);
                        }

                        Collections.sort(userList, new Comparator<SimpleUser>() {
                            @Override
                            public int compare(SimpleUser lhs, SimpleUser rhs) {
                                return lhs.getClient_id().compareTo(rhs.getClient_id());
                            }
                        });
                        ListIterator<SimpleUser> it = userList.listIterator();
                        HashMap<String, SimpleUser> mapusers = new HashMap<String, SimpleUser>();
                        // Collapses duplicates by client id into the first instance, joining group
                        // ids with commas: a member found in groups 12 and 15 ends as one entry
                        // with group id "12,15".
                        while (it.hasNext()) {
                            SimpleUser simpleUser = it.next();
                            if (mapusers.containsKey(simpleUser.getClient_id())) {
                                SimpleUser cahce_s = mapusers.get(simpleUser.getClient_id());
                                cahce_s.setGroup_id(cahce_s.getGroup_id() + "," + simpleUser.getGroup_id());
                                mapusers.put(simpleUser.getClient_id(), cahce_s);
                            } else {
                                mapusers.put(simpleUser.getClient_id(), simpleUser);
                            }
                        }


                        userList.clear();
                        // Rebuilt in HashMap key order; the display order comes later from
                        // sortlist in filllist.
                        for (String key : mapusers.keySet()) {
                            SimpleUser simpleUser = mapusers.get(key);
                            userList.add(simpleUser);
                        }
                        // Returning here skips the direct-member load at the end.
                        return null;

                    } else {
                        departlist.clear();
                        departlist.addAll(mysubgrouplists_simple);
                        // No led departments: show joined departments only, removing each one that
                        // is the parent of another joined department so the deepest remain.
                        // Members stay empty in this case.
                        for (Group a : mysubgrouplists_simple) {
                            for (Group b : departlist) {
                                if (a.getParent_id().equals(b.getGroup_id())) {
                                    departlist.remove(b);
                                    break;
                                }
                            }
                        }
                        return null;
                    }
                }

                // Leader path: members placed directly in this group plus its direct child
                // departments.
                ArrayList<SimpleUser> userlists1 = AllUserDBClient.get(mContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), groupinfo.getGroup_id());
                if (userlists1 != null) userList.addAll(userlists1);
                ArrayList<Group> l = GroupListDBClient.get(mContext).selectDirectChildGroup(getCurrentUser().getId(), groupinfo.getGroup_id());
                if (l != null) departlist.addAll(l);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            filllist();
            // Reapplies text typed while loading, since filterData does nothing before the adapter
            // exists.
            if (!TextUtils.isEmpty(exittxt.getText())) filterData(exittxt.getText().toString());
            // The department-management button appears only for a company manager in department
            // mode.
            if (isCompanyCharger&&chooseType==TYPE_DEPARTMENT) rightBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void getExras() {
        // The passed group is reloaded from the local database by id; with no group the current
        // user's company is used, so groupinfo is set from here on unless the lookup itself yields
        // null.
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        if(groupinfo !=null) {
            groupinfo = GroupListDBClient.get(mContext).select(groupinfo.getGroup_id(), getCurrentUser().getId());
        }else {
            groupinfo = GroupListDBClient.get(mContext).getCompany(getCurrentUser().getId());
        }
        chooseType = mIntent.getIntExtra("chose_type",TYPE_DEPARTMENT);
        type = getIntent().getStringExtra("type");
        category = getIntent().getStringExtra("category");
        tipMsg = getIntent().getStringExtra("tipsmsg");
        titleStr = getIntent().getStringExtra("title");

    }

    /**
     * Asks the server for the company's member list as request 320, parsing each entry into a
     * SimpleUser; the reply is handled in callBackForServerSucess.
     */
    private void getClientList(){
        String baseUrl = addSysWebService( "webservice.php?m=Webservice&c=Company&a=get_company_member_list");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", getCurrentUser().getToken());
        param.put("workgroup_id", companyid);

        param.put("v", getVersionString());
        getDataFromServer(new HttpRequest(320, baseUrl, param) {

            @Override
            public Object parse(JSONObject content) throws DataParseException {

                return new MResult<SimpleUser>(content) {

                    @Override
                    public SimpleUser parse(
                            JSONObject content) throws DataParseException {
                        return new SimpleUser(content);
                    }
                };
            }
        });

    }

    /**
     * Shows the list and hides the progress, ranks members with sortlist, then creates the adapter
     * once or swaps the current lists into it.
     */
    private void filllist(){
            log_w("filllist  --");
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        mRecyclerView.refreshSuccess();

            sortlist();
        if (adapter == null) {
            adapter = new CompanyMemberRecyclerAdapter(this, departlist, userList, -1,
                    0);
            // Row taps reach groupItemClick, which dispatches on the tagged object.
            adapter.setgroupclicklistener(groupItemClick);
            adapter.setItemCanClick(true);
            adapter.setfromcrm(true);
            // Arrows are hidden in department mode, where a tap leaves this screen instead of
            // drilling down.
            adapter.setHideArrow(chooseType == TYPE_DEPARTMENT);
                ArrayList<NoteName> notename_list = getApplicationContext().getnote_names();
            adapter.setnote_names(notename_list);
            mRecyclerView.setAdapter(adapter);
                log_w("filllist  --end");
        } else {
            adapter.setList(userList);
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();

        }
        // With nothing to show, the search area is hidden.
        if (userList.isEmpty() && departlist.isEmpty()) {
            hideSearchlayout();
        }
        send_depart_num();
    }
    /**
     * Broadcasts the department count and company id inside this app so a listener can show the
     * count; a missing list counts as 0.
     */
    private void send_depart_num() {
        Intent il = new Intent();
        il.setAction("org.lanvavo.dingwork.company.departnum");
        int aa =0;
        if(departlist!=null) aa = departlist.size();
        il.putExtra("num", aa);
        il.putExtra("workgroup_id", companyid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(il);
    }
    /**
     * Sets each member's admin and leader flags and sort letter, collects company leaders and
     * admins, then orders the list. Flags are only computed when there are at least two members.
     */
    private void sortlist() {

        ArrayList<SimpleUser> userListadmin = new ArrayList<SimpleUser>();
        if (userLeaderList == null) userLeaderList = new ArrayList<SimpleUser>();
        userLeaderList.clear();
        if (userList != null && userList.size() >= 2) {
            for (SimpleUser su : userList) {
                // Admin flag is looked up at company scope and stored on the member for the
                // comparator below.
                int adminflag = AllUserDBClient.get(mContext, getCurrentUser().getId()).getUserInGroupAdminFlag(getCurrentUser().getId(), su.getClient_id(), companyid);
                su.setadmin_flag(adminflag);
                int leaderflag = AllUserDBClient.get(mContext, getCurrentUser().getId()).getUserInGroupLeaderFlag(getCurrentUser().getId(), su.getClient_id(), companyid);
                // Any company-level leader flag is normalised to 4 so company leaders rank above
                // department leaders.
                if (leaderflag > 0) {
                    su.setLeader_flag(4);
                    if (su.getadmin_flag() == 0) userLeaderList.add(su);
                } else {
                    for (SimpleUser del : userListadmin) {
                        if (su.getClient_id().equals(del.getClient_id())) {
                            if (su.getLeader_flag() == 0) {
                                if (isCompanyManager&&groupinfo.getGroup_type()==2) {
                                    su.setLeader_flag(2);
                                }
                                if (su.getadmin_flag() == 0) userLeaderList.add(su);
                                break;
                            }
                        }
                    }
                    // Unless a company leader is viewing a company-type group, members without a
                    // flag take their leader flag from the current group.
                    if(!isCompanyManager||groupinfo.getGroup_type()!=2) {
                        if (su.getLeader_flag() == 0) {
                            leaderflag = AllUserDBClient.get(mContext, getCurrentUser().getId()).getUserInGroupLeaderFlag(getCurrentUser().getId(), su.getClient_id(),
                                    groupinfo.getGroup_id());
                            su.setLeader_flag(leaderflag);
                        }
                    }
                }
                if (su.getadmin_flag() > 0) userLeaderList.add(su);
                String nickname = su.getnote_nickname();
                // The note name wins over the nickname for the sort letter.
                if (isNull(nickname)) nickname = su.getNickname();
                su.setCharindex(BaseUtil.getLetter(nickname));
            }
        }
        if (userList != null) {
            // Order: higher leader flag first, then higher admin flag, then ascending sort letter.
            // Example: a leader with flag 4 precedes a member with flag 0 whatever their letters.
            Collections.sort(userList, new Comparator<SimpleUser>() {
                @Override
                public int compare(SimpleUser lhs, SimpleUser rhs) {
                    if(rhs.getLeader_flag()>lhs.getLeader_flag()){
                        return 1;
                    }else  if(rhs.getLeader_flag()==lhs.getLeader_flag()){

                        if(rhs.getadmin_flag()>lhs.getadmin_flag()){
                            return 1;
                        }else if(rhs.getadmin_flag()==lhs.getadmin_flag()){
                            String charindex1=rhs.getCharindex();
                            String charindex2=lhs.getCharindex();
                            if (( charindex1.compareTo(charindex2)) > 0) {//b>a
                                return -1;
                            } else if (( charindex1.compareTo(charindex2)) < 0) {//b<a
                                return 1;
                            } else {
                                return 0;
                            }
                        }else{
                            return -1;
                        }

                    }else{
                        return -1;
                    }
                }
            });
        }

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 320:
                // Replaces the members with the server list and refills; clearing the search text
                // afterwards triggers the watcher, which resets the adapter to the full lists.
                MResult<SimpleUser> clients = (MResult<SimpleUser>) result;
                userList.clear();
                userList.addAll(clients.getObjects());
                filllist();
                exittxt.setText("");
                break;
            // After a successful create the work group is marked changed and the department list
            // is requested again.
            case 330:
                ToastUtil.showToast(this, R.string.creat_suc);
                workGroupChanged();
                getDepartmentList(groupinfo);
                break;
            default:
                break;
        }

    }


    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Request 320 always toasts the server message; other requests toast only a non-empty one.
        if (request.getId() == 320) {
            ToastUtil.showToast(mContext, result.getMsg());
        } else if (!isNull(result.getMsg())) {
            ToastUtil.showToast(mContext, result.getMsg());
        }
    }

    @Override
    protected void callBackForGetDataFailed(int cmd, int type) {
        super.callBackForGetDataFailed(cmd, type);
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        // The empty layout appears when the adapter has no rows, and its text is switched between
        // modes and by filterData.
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        rightBtn = (Button) findViewById(R.id.button_title_right_txt);
    }

    @Override
    protected void setListener() {
        // Switches the title bar to the search field used by the watcher.
        hideTopTextShowEdit();

        exittxt.setHint("搜索部门/员工");
        exittxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Focus is moved off the search field onto the back button.
        exittxt.clearFocus();
        back.requestFocus();
        if (chooseType == TYPE_MANAMGE) {
            title.setText(getIntent().getStringExtra("title"));
        } else {
            title.setText(R.string.crm_choose_department_next);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Company-type group: opens the company department screen with its own id as
                // company id. Otherwise the department home screen gets type 1 for a nested
                // department (parent is not the company) and 0 for a top-level one. Both receive
                // the leader list from the last sortlist.
                if (groupinfo.getGroup_type()==2) {
                    Intent i = new Intent(mContext, CompanyDepartmentActivity.class);
                    i.putExtra("companyid", groupinfo.getGroup_id());
                    i.putExtra("groupinfo", groupinfo);
                    i.putParcelableArrayListExtra("companyleaders",userLeaderList);
                    i.putExtra("admin_flag",2);

                    startActivity(i);
                }else {
                    Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
                    intent.putExtra("groupinfo", groupinfo);
                    int type = 0;
                    if (!groupinfo.getParent_id().equals(groupinfo.getCompany_id())) type = 1;
                    intent.putExtra("type", type);
                    intent.putParcelableArrayListExtra("companyleaders",userLeaderList);
                    intent.putExtra("admin_flag", 2);
                    intent.putExtra("companyid", companyid);
                    intent.putExtra("isaddmode",false);
                    startActivity(intent);
                }
            }
        });
        emptyView.setText(chooseType==TYPE_MANAMGE ? R.string.no_members : R.string.no_department);
        right.setVisibility(View.GONE);

        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The refresh handler reloads departments, but pull-to-refresh is switched off below, so
        // it only runs if refresh is triggered another way.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                progressbar.setVisibility(View.VISIBLE);
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {
            }
        });
        mRecyclerView.setPullRefreshEnabled(false);
        // Every edit refilters through filterData.
        exittxt.addTextChangedListener(watcher);
        functionBtn.setVisibility(View.GONE);

    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        int cmd = request.getId();
        switch (cmd) {
            case 320:

                break;
            default:
                break;
        }

    }

    /**
     * The progress dialog is dismissed only after request 320 completes.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int cmd = request.getId();
        switch (cmd) {
            case 320:
                cancelProgressDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Requests the child departments of the given group as request 331, parsing each entry into a
     * Group.
     */
    private void getDepartmentList(Group group) {
        String baseUrl = addSysWebService( "webservice.php?m=Webservice&c=Company&a=get_department_list");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", getCurrentUser().getToken());
        param.put("parent_id", group.getGroup_id());

        param.put("v", getVersionString());
        getDataFromServer(new HttpRequest(331, baseUrl, param) {

            @Override
            public Object parse(JSONObject content) throws DataParseException {
                return new MResult<Group>(content) {

                    @Override
                    public Group parse(JSONObject content) throws DataParseException {

                        return new Group(content);
                    }
                };
            }
        });
    }

    /**
     * Rebuilds the filtered lists from departlist and userList and hands them to the adapter. An
     * empty string restores both full lists. Otherwise an item matches when its nickname contains
     * the text (case-sensitive) or the first letter derived from its sort index starts with the
     * lowercased text, so typing "Z" is checked as "z".
     */
    private void filterData(String filterStr) {
        if (adapter == null) return;
        filterDateList.clear();
        filterGrouplist.clear();
        if (TextUtils.isEmpty(filterStr)) {
            if (userList != null) filterDateList.addAll(userList);
            if (departlist != null) filterGrouplist.addAll(departlist);
            emptyView.setText(R.string.no_members);
            showfilter=false;
        } else {
            emptyView.setText(R.string.nosearch_content);
            String firstchar;
            if (departlist != null) for (Group so : departlist) {
                String name = so.getNickname();
                firstchar = BaseUtil.getfirstLetter(so.getCharindex());
                if (name.indexOf(filterStr.toString()) != -1 || firstchar.startsWith(filterStr.toString().toLowerCase())) {
                    filterGrouplist.add(so);
                }
            }
            if (userList != null) for (SimpleUser so : userList) {
                String name = so.getNickname();
                firstchar = BaseUtil.getfirstLetter(so.getCharindex());
                if (name.indexOf(filterStr.toString()) != -1 || firstchar.startsWith(filterStr.toString().toLowerCase())) {
                    filterDateList.add(so);
                }
            }

            showfilter=true;
        }
        mRecyclerView.setEmptyView(emptyLayout);
        if (adapter != null) {
            adapter.setList(filterDateList);
            adapter.setgroupList(filterGrouplist);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        mRecyclerView.refreshFail();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            filterData(s.toString());
        }
    };

    /**
     * Each row carries its Group or SimpleUser in the R.id.TAG view tag; other tag values are
     * ignored.
     */
    private View.OnClickListener groupItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseRequest req = (BaseRequest) v.getTag(R.id.TAG);
            if (req instanceof Group) {
                Group group = (Group) req;
                doWhenClickGroupItem(group);
            } else if (req instanceof SimpleUser) {
                SimpleUser simuser = (SimpleUser) req;
                doWhenClickUserItem(simuser);
            }
        }
    };

    /**
     * Manage mode picks the member, turning a null tip into an empty one so no dialog is shown.
     * Department mode opens CRMActivity for that member's customers with mode 0.
     */
    private void doWhenClickUserItem(SimpleUser user) {
        if (chooseType == TYPE_MANAMGE) {
            if (isNull(tipMsg)) {
                chooseUserDone(user, "");
            } else {
                chooseUserDone(user, tipMsg);
            }
        } else {
            CRMActivity.startAction(mContext,groupinfo,"客户",type,category,0,user.getClient_id());
        }
    }

    /**
     * Departments of the real company that the given user has joined, from the local databases.
     */
    private ArrayList<Group> getRealDepartmentFromAllGroups(String userid) {
        ArrayList<Group> alllists = GroupListDBClient.get(mContext).selectDepartments(groupinfo.getRealCompany_id(), getCurrentUser().getId());
        ArrayList<Group> truelist = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(), userid, alllists);

        return truelist;
    }
    /**
     * Finds the single department to file the chosen member under. It starts from the member's
     * joined departments with parents removed. A user who is not company leader narrows these to
     * departments beneath the top-level departments they lead. More than one candidate opens a
     * chooser. Otherwise the department (or groupinfo when none remain) is set as the member's
     * company and the member is posted, closing subscribed screens. A non-empty tip asks for
     * confirmation first.
     */
    private void chooseUserDone(SimpleUser user,String tipsmsg) {
        ArrayList<Group> d_list = new ArrayList<Group>();
        ArrayList<Group> d_oriList = getRealDepartmentFromAllGroups(user.getClient_id());
        d_list.addAll(d_oriList);

        // Removes each department that is the parent of another joined one, so only the deepest
        // remain; the break keeps the for-each valid after removal.
        for (Group a : d_oriList) {
            for (Group b : d_list) {
                if (a.getParent_id().equals(b.getGroup_id())) {
                    d_list.remove(b);
                    break;
                }
            }
        }
        if(!isCompanyManager) {
            ArrayList<Group> mysubg_list = new ArrayList<Group>();
            for (Group g : getRealDepartmentFromAllGroups(getCurrentUser().getId())) {
                if (AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(), getCurrentUser().getId(), g.getGroup_id())) {
                    mysubg_list.add(g);
                }
            }
            ArrayList<Group> subcommg_list = new ArrayList<Group>();
            subcommg_list.addAll(mysubg_list);
            // Same topmost-only reduction as in MyTask: a led department nested in another led one
            // is dropped.
            for (Group sub : mysubg_list) {
                for (Group parent : subcommg_list) {
                    if (isSubGroup(parent, sub)) {
                        subcommg_list.remove(parent);
                        break;
                    }
                }
            }
            Log.d(TAG, "chooseUserDone: "+subcommg_list.size());
            ArrayList<Group> alllgroups = new ArrayList<Group>();
            alllgroups.addAll(d_list);
            d_list.clear();
            // Keeps a candidate only when isSubGroup places it beneath one of the current user's
            // topmost led departments.
            for (Group common : alllgroups) {
                for (Group my : subcommg_list) {
                    if (isSubGroup(common, my)) {
                        d_list.add(common);
                        break;
                    }
                }

            }
        }

        if(d_list.size()>1){
            AddCustomerChooseDepartmentActivity.startAction(mContext,user,d_list,tipsmsg);
        } else {
            if(isNull(tipsmsg)) {
                Group g = null;
                if(d_list.size()>0) g = d_list.get(0);
                else g =  groupinfo;
                user.setcompany(g.getGroup_id());
                EventBus.getDefault().post(user);
            }else {
                // Confirming in the dialog calls back here with an empty tip, which recomputes the
                // departments and posts the member.
                selone_tipsmsg(user,tipsmsg);
            }
        }
    }
    /**
     * Manage mode opens another instance of this screen for the sub-department, carrying tip and
     * title; department mode opens CRMActivity for the department with mode 2.
     */
    private void doWhenClickGroupItem(Group group) {
        if (chooseType == TYPE_MANAMGE) {
            startAction(mContext, group, type, category, chooseType,tipMsg, titleStr);
        } else {
            CRMActivity.startAction(mContext,group,"客户",type,category,2,"");
        }
    }

    /**
     * Holds the latest dialog so its buttons can dismiss it.
     */
    private AlertDialog dlg;
    /**
     * Shows a confirmation reading the tip followed by "assign to <nickname>?". The content view
     * is set on the window after show().
     */
    protected void selone_tipsmsg(final SimpleUser user,String tips) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg =  (TextView) window.findViewById(R.id.msg);
        String cancontent = tips+"分配给"+user.getNickname()+"吗？";
        if (!isNull(cancontent))
            msg.setText(cancontent);

        TextView cancel =  (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok =  (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                chooseUserDone(user,"");
            }
        });
    }

    /**
     * True only when son is a strict descendant of parent, walking parent ids through the local
     * database. A null group, an empty parent id or "0" ends the walk with false, and equal ids
     * give false. Example: C under B under A, isSubGroup(C, A) fails on C, recurses with B, whose
     * parent is A, and returns true.
     */
    private boolean isSubGroup(Group son , Group parent){
        if(son==null||isNull(son.getParent_id())||son.getParent_id().equals("0")) return false;
        if(son.getGroup_id().equals(parent.getGroup_id())){
            return false;
        }else if(son.getParent_id().equals(parent.getGroup_id())) {
            return true;
        }else {
            return isSubGroup(GroupListDBClient.get(mContext).select(son.getParent_id(), getCurrentUser().getId()),parent);
        }

    }
    /**
     * True when the current user leads the group or any ancestor, climbing parent ids until the id
     * is empty or "0" or the lookup returns null.
     */
    private boolean isGroupLeader(Group group){
        if(group!=null&&AllUserDBClient.get(mContext,getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(),getCurrentUser().getId(),group.getGroup_id())){
            return true;
        }else if(group!=null&&!isNull(group.getParent_id())&&!group.getParent_id().equals("0")) {
            return isGroupLeader(GroupListDBClient.get(mContext).select(group.getParent_id(), getCurrentUser().getId()));
        }
        return false;
    }
    /*
    不处理返回键
     */
    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
