/*
 * Lets the user pick one member as the next approver and returns that member's id to the caller as
 * the activity result. onCreate builds the list adapter first and then sends two requests. One
 * fetches a duty text for the current approval step and passes it to the adapter with setContent.
 * The other fetches the selectable members and passes them, sorted, with setDatas. The search box
 * filters the loaded members by user name, and confirm reads the adapter's selected id and returns
 * it with RESULT_OK.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.SelectApproverFromPromoterAdapter;
import org.lanvavo.dingwork.approve.data.ApproveDutyContent;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class SelectApproverFromPromoterActivity extends BaseCompatActivity implements View.OnClickListener {
    String tid;
    String id;
    String now_step;
    /**
     * Id of the member the caller already chose, read from the "selectUserId" extra and passed to
     * the adapter when it is built.
     */
    String selectUserId;
    /**
     * Stays null until getContent succeeds, so the adapter is first built with a null content and
     * receives the real value later through setContent.
     */
    String content;
    /**
     * Starts as an empty list so the adapter has data before loading; getCompanyMember replaces
     * this field with the server's list, and filterData searches whatever list the field holds at
     * that moment.
     */
    List<MembersBean> datas = new ArrayList<>();
    List<MembersBean> searchDatas = new ArrayList<>();
    SelectApproverFromPromoterAdapter selectApproverFromPromoterAdapter;
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private MyEditWithRightClear exittxt;
    private RelativeLayout search_rootlay;
    private RecyclerView recyclerView;
    private TextView emptyview;
    private LinearLayout emptylay;
    private ProgressBar teammember_progress;
    private TextView confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen slides in from the bottom; each exit path
        // plays bottom_out to mirror it.
        overridePendingTransition(R.anim.bottom_in,R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_approver_from_promoter);
        // The title views are used right after setContentView, so findView must already have
        // assigned them by this point or these fields would still be null.
        button_title_left.setImageResource(R.drawable.icon_back_down);
        text_title.setText("转交下一步");
        // The adapter must exist before either request is sent, because both success callbacks
        // write into it.
        initRecyclerView();
        getContent();
        getCompanyMember();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true consumes the back key; no result is set here, so the caller gets a
        // cancelled result.
        finish();
        overridePendingTransition(R.anim.none,R.anim.bottom_out);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);

        exittxt = (MyEditWithRightClear) findViewById(R.id.exittxt);
        search_rootlay = (RelativeLayout) findViewById(R.id.search_rootlay);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        teammember_progress = (ProgressBar) findViewById(R.id.teammember_progress);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptylay = (LinearLayout) findViewById(R.id.emptylay);
        confirmTv = (TextView) findViewById(R.id.confirmTv);
    }

    @Override
    protected void getExras() {
        // These extras feed the request parameters and the adapter, so they must be read before
        // onCreate builds the adapter and sends the requests; a missing extra leaves its field
        // null.
        tid = mIntent.getStringExtra("tid");
        id = mIntent.getStringExtra("id");
        now_step = mIntent.getStringExtra("now_step");
        selectUserId = mIntent.getStringExtra("selectUserId");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        exittxt.addTextChangedListener(watcher);
    }

    /*
    * 搜索
    * */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            filterData(charSequence.toString());
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /*
   * 过滤查询
   * */
    private void filterData(String s) {
        // Until the member list has loaded there is nothing to search, so typing is ignored and
        // the adapter keeps what it shows.
        if (datas==null||datas.size() == 0) {
            return;
        }

        // An empty box restores the full list and hides any empty panel left over from an earlier
        // search.
        if (TextUtils.isEmpty(s)) {
            //搜索内容为空时，取总成员列表
            searchDatas.clear();
            emptylay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            selectApproverFromPromoterAdapter.setDatas(datas);
        } else {
            //搜索框有文字时，遍历总成员列表，找到所有包含所输入字符串的成员
            searchDatas.clear();
            for (int i = 0; i < datas.size(); i++) {
                // Plain case-sensitive substring test on the user name: typing "ab" keeps "abc"
                // and "cab" but drops "acb".
                if (datas.get(i).getUserName().contains(s)) {
                    searchDatas.add(datas.get(i));
                }
            }

            // One or more matches show the list; zero matches hide it and show the empty panel
            // with a search message instead.
            if (searchDatas.size() > 0) {
                emptylay.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                selectApproverFromPromoterAdapter.setDatas(searchDatas);
            } else {
                //无搜索结果
                recyclerView.setVisibility(View.GONE);
                emptylay.setVisibility(View.VISIBLE);
                emptyview.setText("未找到结果，换个姿势再来~");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                overridePendingTransition(R.anim.none,R.anim.bottom_out);
                break;
            case R.id.confirmTv:
                if (selectApproverFromPromoterAdapter==null){
                    return;
                }
                // The chosen member is tracked by the adapter, not by this activity; an empty id
                // means nothing is chosen, so a toast is shown and the screen stays open.
                String memberID = selectApproverFromPromoterAdapter.getSelectUserId();
                if (TextUtils.isEmpty(memberID)){
                    ToastUtil.showToast(this,"请先选择审批人");
                    return;
                }
                Intent intent=new Intent();
                // The caller reads the chosen id under the same "selectUserId" key it used to pass
                // the earlier choice in.
                intent.putExtra("selectUserId",memberID);
                setResult(RESULT_OK,intent);
                finish();
                overridePendingTransition(R.anim.none,R.anim.bottom_out);
                break;
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Built with the still-empty datas list and the null content; real values arrive later
        // through setDatas and setContent.
        selectApproverFromPromoterAdapter = new SelectApproverFromPromoterAdapter(this, datas,content,selectUserId);
        recyclerView.setAdapter(selectApproverFromPromoterAdapter);
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    /**
     * Asks for the duty data of the approval given by id, tid and now_step, parsed as one
     * ApproveDutyContent; only its content string is used.
     */
    private void getContent() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("id", id);
        params.put("tid", tid);
        params.put("now_step", now_step);
        getDataFromServer("https://api.example/new/Approval/duty",params , new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult(json,ApproveDutyContent.class);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                ApproveDutyContent datas=(ApproveDutyContent)((NewResult)response).getData();
                content=datas.getContent();
                selectApproverFromPromoterAdapter.setContent(content);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext,response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * Fetches the members that can be chosen for tid, parsed as a list of MembersBean, and shows
     * either the sorted list or an empty message.
     */
    private void getCompanyMember() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("tid", tid);
        getDataFromServer("https://api.example/new/index/copys", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult(json, MembersBean.class);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // The spinner is hidden in each of the three outcome callbacks, so a success, a
                // server failure or a network failure all remove it.
                teammember_progress.setVisibility(View.GONE);
                // Replaces the field instead of filling it, so from here on filterData searches
                // this new list; a null result is treated as empty.
                datas = ((NewResult) response).getDatas();
                if (datas == null || datas.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptylay.setVisibility(View.VISIBLE);
                    emptyview.setText("没有可以选择的成员～");
                } else {
                    // Sorted before it is shown; filter results keep this order because filterData
                    // walks datas from start to end.
                    GroupUtil.sortMemberlist(datas);
                    emptylay.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    selectApproverFromPromoterAdapter.setDatas(datas);
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                teammember_progress.setVisibility(View.GONE);
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                teammember_progress.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }
}
