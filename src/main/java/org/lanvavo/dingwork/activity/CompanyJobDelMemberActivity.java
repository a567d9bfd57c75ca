/*
 * Lets the user pick current members of a company position and posts their ids to the position's
 * remove endpoint. The member list comes from TempDataUtil rather than the database. filterData
 * narrows it by the search text and owns the adapter, which writes picks into seluserList and
 * reports them through oneUserSel to the avatar strip and the remove button. Confirming sends
 * request 514 with the picked client ids, and its success branch prunes the picks from userList
 * before the result is set.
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
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Screen for picking members of companyJob to remove from it. A success returns RESULT_OK with the
 * remaining members ("users") and closes.
 */
public class CompanyJobDelMemberActivity extends BaseCompatUIContorlActivity implements MyChangeSelListener {
    private View bottom_lay, bottom_lay_top_ty;
    private TextView right;
    private ProgressBar progressbar;
    private ImageButton back, option;
    private RecyclerView mSelRecyclerView;
    private CompanyJobUserAdapter adapter;
    private AvatarAdapter mSelAdapter;
    private TextView title, emptyView;
    private String groupidstr, company_id;

    /**
     * Members offered for removal. The 514 success branch prunes this list, and it becomes the
     * result.
     */
    private ArrayList<SimpleUser> userList;
    private ArrayList<SimpleUser> filterDateList;
    /**
     * Picked users, shared by the list adapter and the avatar adapter. It is created in the first
     * filterData call and is null before that.
     */
    private ArrayList<SimpleUser> seluserList;
    private String uids= null;
    private String keyword;
    private Button confirm_btn;
    private View emptyLayout;
    private CompanyJob companyJob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_selmember);
        // getMembers runs first because filterData reads userList. setconfirm_btn runs before
        // filterData creates seluserList, so the count starts at 0.
        getMembers();
        setconfirm_btn();
        filterData();
        Group g = GroupListDBClient.get(mappContext).select(groupidstr, getCurrentUser().getId());
        if (g != null) {
            company_id = g.getCompany_id();
        }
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
        // companyJob must be in the Intent, since getUids is called on it at once.
        companyJob = intent.getParcelableExtra("companyJob");
        uids = companyJob.getUids();
    }

    private void delFromJob() {
        String url = addCompanyWebService("positions/employees/remove");
        HashMap<String, String> param = new HashMap<>();
        param.put("id", companyJob.getId());
        // Joins the picked client ids with commas, the last without a trailing comma: ids 2 and 6
        // give "2,6". The confirm handler only calls this with at least one pick.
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
        HttpRequest request = new HttpRequest(514, url, param) {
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
        getDataFromServer_OAuth(request);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult br) {
        switch (request.getId()) {
            case 514:
                ToastUtil.showToast(mContext, "移除成功");
                // Removes each user that isSame reports equal to any pick; userList [A, B, C] with
                // picks [B] leaves [A, C].
                Iterator<SimpleUser> it = userList.iterator();
                while (it.hasNext()) {
                    SimpleUser su = it.next();
                    for(SimpleUser ssu:seluserList){
                        if(su.isSame(ssu)){
                            it.remove();
                            // The break makes it.remove run at most once per element; a second
                            // call would throw IllegalStateException.
                            break;
                        }
                    }
                }
                Intent intent = new Intent();
                // The remaining members go back to the caller, which lists them.
                intent.putParcelableArrayListExtra("users", userList);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }


    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult br) {
        // For 514 the server message is always toasted; other requests toast it only when isNull
        // does not flag it.
        switch (request.getId()) {
            case 514:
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
        // Fixed title; unlike the add screen, onCreate does not replace it.
        title.setText("移除成员");

        right.setVisibility(View.GONE);
        option.setVisibility(View.GONE);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming with nothing picked, or before seluserList exists, only shows a
                // toast; otherwise the remove request starts.
                ArrayList<SimpleUser> select_list = seluserList;
                if (select_list == null || select_list.size() == 0) {
                    ToastUtil.showToast(mContext, "请选择成员!");
                    return;
                }
                delFromJob();
            }
        });
        // Paging and pull-to-refresh are turned off, because getMembers supplies the full list at
        // once.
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
        // type 2 when it creates it.
        if (adapter != null) {
            adapter.setChoiceType(2);
            adapter.setList_type(2);
            adapter.notifyDataSetChanged();
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every edit stores the keyword and refilters immediately.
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
        // Only the remove request shows a blocking progress dialog; callAfterDataBack closes it.
        switch (request.getId()) {
            case 514:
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
            case 514:
                cancelProgressDialog();
                break;
        }
    }

    private void getMembers() {

       // userList is the result of TempDataUtil.copyData on the shared TempDataUtil user list. No
       // ids are excluded here, unlike on the add screen.
       userList = TempDataUtil.copyData(TempDataUtil.getInstance().getUserList());

    }

    /**
     * The empty text and the adapter's search string are left unchanged here; only the shown rows
     * change.
     */
    private void filterData() {
        if (TextUtils.isEmpty(keyword)) {
            filterDateList = userList;
        } else {
            filterDateList = new ArrayList<SimpleUser>();
            for (SimpleUser user : userList) {
                String username = user.getNickname();
                String nickname = user.getnote_nickname();
                // A user is kept when the note nickname, if set, or the nickname contains the
                // keyword as a case-sensitive substring.
                if ((nickname != null && nickname.contains(keyword))
                        || username.contains(keyword)
                        || username.indexOf(keyword.toString()) != -1) {
                    filterDateList.add(user);
                }

            }
        }
        mRecyclerView.setEmptyView(emptyLayout);
        // The adapter and seluserList are created only on the first call, so picks survive later
        // searches.
        if (adapter == null) {
            adapter = new CompanyJobUserAdapter(this, filterDateList, 2, 0);
            seluserList = new ArrayList<SimpleUser>();
            adapter.setSeledList(seluserList);
            adapter.setShowbottomview(false);
            adapter.setSeledListener(this);
            mRecyclerView.setAdapter(adapter);
            adapter.setChoiceType(2);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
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

    @Override
    public void oneUserSel(boolean del, int position) {
        // Called by the adapter after a pick changes seluserList.
        fill_bottom_list(del, position);
    }

    private void fill_bottom_list(boolean del, int position) {
        // The first pick builds the horizontal avatar strip over seluserList itself. Later picks
        // notify an insert at position and scroll to it when del is true, and a removal otherwise.
        // Every call refreshes the button count.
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
        // Shows the pick count, for example 移除(2) for two users, and 0 while seluserList is null.
        int size = seluserList != null ? seluserList.size() : 0;
        confirm_btn.setText("移除(" + size + ")");
    }

    @Override
    public void allUsersel(Group group) {

    }
}
