/*
 * Shows the users of a group who are not yet in a given company position, and posts the ones the
 * user picks to that position. getExras reads the group id and the CompanyJob from the Intent.
 * getMembers loads the group's users from the local database and drops the position's current
 * members. filterData narrows that list by the search text and owns the CompanyJobUserAdapter,
 * which writes picks into the shared seluserList and reports each one through oneUserSel. Picks
 * drive the horizontal avatar strip and the confirm button's count, and confirming sends request
 * 507, whose success hands the selection back to the caller.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AvatarAdapter;
import org.lanvavo.dingwork.adapter.CompanyJobUserAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanyJobAddMemberActivity extends BaseCompatUIContorlActivity implements MyChangeSelListener {
    private View bottom_lay, bottom_lay_top_ty;
    private TextView right;
    private ProgressBar progressbar;
    private ImageButton back, option;
    private RecyclerView mSelRecyclerView;
    private CompanyJobUserAdapter adapter;
    private AvatarAdapter mSelAdapter;
    private TextView title, emptyView;
    private String groupidstr, company_id;

    private ArrayList<SimpleUser> userList;
    /**
     * Rows currently shown: when the search text is empty this is userList itself, otherwise a new
     * list holding only the matches.
     */
    private ArrayList<SimpleUser> filterDateList;
    /**
     * Picked users. The list is created once, in the first filterData call, and handed to both the
     * list adapter and the avatar adapter, so both read the same picks. It stays null until then,
     * which setconfirm_btn allows for.
     */
    private ArrayList<SimpleUser> seluserList;
    /**
     * Comma-separated client ids of the position's current members, taken from companyJob in
     * getExras; getMembers leaves these users out.
     */
    private String uids= null;
    private String keyword;
    private Button confirm_btn;
    private ArrayList<CompanyJob> joblist;
    private View emptyLayout;
    private CompanyJob companyJob;
    // 是否显示选择功能
    private boolean showSel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_selmember);
        // getMembers reads groupidstr and uids, so getExras must already have filled them by this
        // point.
        getMembers();
        // seluserList does not exist yet, so the button starts with a count of 0.
        setconfirm_btn();
        Group g = GroupListDBClient.get(mappContext).select(groupidstr, getCurrentUser().getId());
        if (g != null) {
            company_id = g.getCompany_id();
            // When the group id equals its company id the title reads company members, otherwise
            // department members. This replaces the title set in setListener, and no title change
            // happens when the group is not found.
            if(groupidstr.equals(company_id)) {
                title.setText("企业成员");
            }else{
                title.setText("部门成员");
            }
        }
        // First call: builds the adapter and shows the unfiltered list.
        filterData();
    }

    private void getJobList() {
        String url = addCompanyWebService("positions/employees");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("node_id", company_id);
        param.put("dx_get", "1");
        HttpRequest request = new HttpRequest(504, url, param) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<CompanyJob>(json) {
                    @Override
                    public CompanyJob parse(JSONObject json) throws DataParseException {
                        return new CompanyJob(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);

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
    public void finish() {
        super.finish();

    }

    @Override
    protected void getExras() {
        Intent intent = getIntent();
        groupidstr = intent.getStringExtra("groupidstr");
        companyJob = intent.getParcelableExtra("companyJob");
        // companyJob must be present in the Intent, since its uids are read straight away.
        uids = companyJob.getUids();
    }

    private void addToJob() {
        String url = addCompanyWebService("positions/employees");
        HashMap<String, String> param = new HashMap<>();
        param.put("id", companyJob.getId());
        // Joins the picked client ids with commas, the last one without a trailing comma: picks
        // with ids 4, 9 and 12 give "4,9,12". The confirm handler only calls this with at least
        // one pick.
        String uidsstr = "";
        int length = seluserList.size();
        int i = 0;
        for (SimpleUser su : seluserList) {
            if (i < length - 1) {
                uidsstr = uidsstr + su.getClient_id() + ",";
            } else {
                uidsstr = uidsstr + su.getClient_id();
            }
            i++;
        }
        param.put("uids", uidsstr);
        HttpRequest request = new HttpRequest(507, url, param) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<CompanyJob>(json) {
                    @Override
                    public CompanyJob parse(JSONObject json) throws DataParseException {
                        return new CompanyJob(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult br) {
        switch (request.getId()) {
            case 504:
                // Request 504 carries the position list. The first position whose id is "0" is
                // dropped; index counts the positions before it, so for ids [5, 0, 8] index stops
                // at 1 and [5, 8] remains.
                joblist = ((GResult<CompanyJob>) br).getObjects();
                // 去掉 id 为 "0" 的职位
                boolean contain = false;
                int index = 0;
                if (joblist != null && joblist.size() > 0) {
                    for (CompanyJob ob : joblist) {
                        String id =ob.getId();
                        if(id.equals("0")){
                            contain =true;
                            break;
                        }
                        index++;
                    }
                }

                if(contain && index>=0){
                    joblist.remove(index);
                }

                // Each user then gets the name of every position whose uid list holds their client
                // id, appended with commas to any job text already set. A user in positions A and
                // B ends with "A,B".
                for (SimpleUser su : userList) {
                    String uid = "," + su.getClient_id() + ",";
                    for (CompanyJob job : joblist) {
                        if (inJob(uid, job)) {
                            String job_str = su.getjob();
                            if (isNull(job_str)) {
                                su.setjob(job.getName());
                            } else {
                                job_str = job_str + "," + job.getName();
                                su.setjob(job_str);
                            }
                        }
                    }
                }
                // Redraws the list so the new job text shows.
                filterData();
                break;
            case 507:
                // 507 means the picks were added: they go back to the caller under "addusers" with
                // RESULT_OK before the screen closes.
                ToastUtil.showToast(mContext, "添加成功");
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("addusers", seluserList);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
        }
    }

    /**
     * Wraps both the uid list and the searched id in commas so only whole ids match: ",1," is not
     * found in ",12,3," but ",3," is. When isNull flags the position's uid list, no one is a
     * member.
     */
    private boolean inJob(String uid, CompanyJob job) {
        String uids_str = job.getUids();
        if (isNull(uids_str)) {
            return false;
        }
        uids_str = "," + uids_str + ",";
        return uids_str.contains(uid);
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult br) {
        // For 504 and 507 the server message is always toasted; other requests toast it only when
        // isNull does not flag it.
        switch (request.getId()) {
            case 504:
                ToastUtil.showToast(mContext, br.getMsg());
                break;
            case 507:
                ToastUtil.showToast(mContext, br.getMsg());
                break;
            default:
                if (!isNull(br.getMsg())) {
                    ToastUtil.showToast(mContext, br.getMsg());
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int netWorkID, int taskid) {
        super.callBackForGetDataFailed(netWorkID, taskid);
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
        emptyView = (TextView) this.findViewById(R.id.emptyview);
        emptyLayout = this.findViewById(R.id.empty_layout);
        // The empty layout is attached here and attached again on every filterData call.
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) this.findViewById(R.id.title);
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        option = (ImageButton) this.findViewById(R.id.button_title_right);
        right = (TextView) this.findViewById(R.id.text_right);
        bottom_lay = this.findViewById(R.id.bottom_lay);
        bottom_lay_top_ty = this.findViewById(R.id.bottom_lay_top_ty);
        mSelRecyclerView = (RecyclerView) this.findViewById(R.id.id_recyclerview);
        confirm_btn = (Button) this.findViewById(R.id.confirm_btn);
    }

    @Override
    protected void setListener() {
        hideTopTextShowEdit();
        exittxt.setHint("搜索");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Provisional title; onCreate replaces it once the group is found.
        title.setText("企业成员");
        emptyView.setText("没有可选择的成员");
        right.setVisibility(View.GONE);
        option.setVisibility(View.GONE);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming with nothing picked, or before seluserList exists, only shows a
                // toast; otherwise the add request starts.
                ArrayList<SimpleUser> select_list = seluserList;
                if (select_list == null || select_list.size() == 0) {
                    ToastUtil.showToast(mContext, "请选择成员!");
                    return;
                }
                addToJob();
            }
        });
        // Paging and pull-to-refresh are turned off, because the whole list comes from getMembers
        // at once.
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        exittxt.addTextChangedListener(watcher);
        showSelView();
    }

    private void showSelView() {
        bottom_lay.setVisibility(View.VISIBLE);
        bottom_lay_top_ty.setVisibility(View.VISIBLE);
        // If the adapter does not exist yet, only the bottom bar is shown; filterData sets choice
        // type 2 itself when it creates the adapter.
        if (adapter != null) {
            adapter.setChoiceType(2);
            adapter.setList_type(2);
            adapter.notifyDataSetChanged();
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit stores the keyword and refilters immediately, with no delay.
            keyword = s.toString();
            filterData();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Only the add request shows a blocking progress dialog; callAfterDataBack closes it for
        // 504 and 507.
        switch (request.getId()) {
            case 507:
                showProgressDialog("请稍候");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 504:
                cancelProgressDialog();
                break;
            case 507:
                cancelProgressDialog();
                break;
        }
    }

    private void getMembers() {
        String from_userid = getCurrentUser().getId();
        AllUserDBClient client = AllUserDBClient.get(mappContext, from_userid);
        // Group members come from the local user database, keyed by the current user and
        // groupidstr.
        userList = client.getGroupUers_s(getCurrentUser().getId(), groupidstr);

        // Removes users already in the position: with uids "3,7" and users 3, 5 and 7, only 5
        // remains. Nothing is removed when isNull flags uids.
        if(!isNull(uids)) {
            String usids[] = uids.split(",");

            // Removal goes through the iterator so the list can shrink during the walk without a
            // ConcurrentModificationException.
            Iterator<SimpleUser> it = userList.iterator();
            while (it.hasNext()) {
                SimpleUser item = it.next();
                boolean has = false;
                for (String uid : usids) {
                    if (uid.equals(item.getClient_id())) {
                        has = true;
                        break;
                    }
                }
                if (has) {
                    it.remove();
                }
            }
        }
    }

    private void filterData() {
        if (TextUtils.isEmpty(keyword)) {
            emptyView.setText("没有可选择的成员");
            filterDateList = userList;
        } else {
            emptyView.setText(R.string.nosearch_content);
            filterDateList = new ArrayList<SimpleUser>();
            for (SimpleUser user : userList) {
                String username = user.getNickname();
                String nickname = user.getnote_nickname();
                // A user is kept when the note nickname, if set, or the nickname contains the
                // keyword as a case-sensitive substring. For example, keyword "an" keeps the
                // nickname "Jane".
                if ((nickname != null && nickname.contains(keyword))
                        || username.contains(keyword)
                        || username.indexOf(keyword.toString()) != -1) {
                    filterDateList.add(user);
                }

            }
        }
        mRecyclerView.setEmptyView(emptyLayout);
        // The adapter and seluserList are created only on the first call, so later searches keep
        // the same picks while only the shown rows change.
        if (adapter == null) {
            adapter = new CompanyJobUserAdapter(this, filterDateList, 2, 0);
            seluserList = new ArrayList<SimpleUser>();
            adapter.setSeledList(seluserList);
            adapter.setShowbottomview(false);
            adapter.setSeledListener(this);
            adapter.setSearchStr(keyword);
            mRecyclerView.setAdapter(adapter);
            adapter.setChoiceType(2);
            mRecyclerView.setVisibility(View.VISIBLE);

        } else {
            // The adapter gets the keyword on every search, as well as the new rows.
            adapter.setSearchStr(keyword);
            // The new rows are set before notifyDataSetChanged so that the refresh draws them.
            adapter.setList(filterDateList);// 先执行这个方法
            adapter.notifyDataSetChanged();
        }
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        mRecyclerView.refreshFail();
    }

    /**
     * Called by the adapter after a pick changes seluserList.
     */
    @Override
    public void oneUserSel(boolean del, int position) {
        fill_bottom_list(del, position);
    }

    @Override
    public void allUsersel(Group group) {
    }

    /**
     * The first pick builds the horizontal avatar strip over seluserList itself. Later picks only
     * notify it: with del true, an insert at position plus a scroll to it; otherwise, a removal at
     * position. Every call refreshes the button count.
     */
    private void fill_bottom_list(boolean del, int position) {
        if (mSelAdapter == null) {
            mSelAdapter = new AvatarAdapter(this, seluserList);
            mSelRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mSelRecyclerView.setAdapter(mSelAdapter);
            mSelRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            if (del) {
                mSelAdapter.notifyItemInserted(position);
                mSelRecyclerView.smoothScrollToPosition(position);
            } else {
                mSelAdapter.notifyItemRemoved(position);
            }
        }
        setconfirm_btn();
    }

    private void setconfirm_btn() {
        // Shows the pick count, for example 确定(3) for three users, and 0 while seluserList is
        // null.
        int size = seluserList != null ? seluserList.size() : 0;
        confirm_btn.setText("确定(" + size + ")");
    }
}
