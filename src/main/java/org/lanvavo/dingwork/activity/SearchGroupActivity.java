/*
 * Searches teams by name or ID on the server and shows them in a paged list, in one of two modes
 * chosen by the isAddParentSonCompany extra: joining a team, or linking a company as a child of
 * the caller's company. Each search is request 173, built by searchgroup from keyword and
 * current_page. Its description, "刷新" or "加载更多", tells the success and failure callbacks whether
 * to replace or append to userlists and how to roll back paging. The add listener given to the
 * adapter passes the tapped NearGroup to InviteToTeam, which opens the matching verify screen.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SeaTeamListAdapter;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.entity.NoticeId;
import org.lanvavo.dingwork.parent_son_company.activity.AddParentCompanyVerifyActivity;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 按团队名称或ID搜索团队，
 * 可申请加入团队，或在父子公司模式下申请关联公司
 */
public class SearchGroupActivity extends BaseCompatActivity implements
        OnEditorActionListener, TextWatcher {
    private XtomListView mListView;
    private EditText exittxt;
    private ImageButton search_cancel;
    private ProgressBar progressBar;
    private RefreshLoadmoreLayout layout;
    private View emptyviewLayout;
    /**
     * 1-based page sent as "page". It is reset to 1 for each new query, bumped before each
     * load-more and stepped back if that load-more fails.
     */
    private int current_page = 1;
    /**
     * The one list instance handed to the adapter when it is created. Callbacks clear and refill
     * it in place, so notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<NearGroup> userlists = new ArrayList<NearGroup>();
    private SeaTeamListAdapter mAdapter;
    private NearGroup addclient;
    private AlertDialog dlg;
    private String keyword;
    private TextView emptyview;
    /**
     * Read from the intent in getExras. When true, the search hits the child-company endpoint and
     * taps open the company-link screen instead of the team-join screen.
     */
    boolean isAddParentSonCompany = false;
    String myCompanyId;
    String myCompanyName;
    /**
     * Passed to the adapter once, when the adapter is first created.
     */
    private int companyNum;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.setContentView(R.layout.activity_searchteam);
    }

    @Override
    protected void onDestroy() {
        dlg = null;
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Hides the soft keyboard before back is handled.
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        return false;
    }

    // 输入框回车时的事件
    // 搜索完成之后收起软键盘
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search or go actions run a query. Other actions return false, so the
        // widget's default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO) {
            keyword = v.getText().toString();
            // A keyword that isNull rejects just hides the keyboard and clears the box. One that
            // passes but trims to empty, such as "   ", gets a toast instead.
            if (isNull(keyword)) {
                mInputMethodManager
                        .hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                exittxt.setText("");
            } else if (keyword.trim().isEmpty()) {
                ToastUtil.showToast(mappContext, "请输入内容");
            } else {
                // A new query starts from page 1. The list layout stays hidden behind the progress
                // bar until callAfterDataBack shows it again.
                current_page = 1;
                progressBar.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                searchgroup("刷新");
                mInputMethodManager.hideSoftInputFromWindow(
                        v.getWindowToken(), 0);
            }
            // Returning true consumes the search or go action whether or not a request was sent.
            return true;
        }
        return false;
    }

    // 搜索框取消
    private void cancelsearch() {
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        exittxt.setText("");
        if (keyword != null) {
            keyword = null;
        }
    }

    // 任务接口回调
    //-------------------------------------------------------------------------------------------------------------------

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        int id = request.getId();
        switch (id) {
            case 132: {
                MResult obj = (MResult) result;
                @SuppressWarnings("unchecked")
                ArrayList<NoticeId> lists = obj.getObjects();
                // Only the first NoticeId in the result is used, and its id is passed to the
                // application's join_group_after.
                NoticeId fragment = lists.get(0); // 信息ID
                getApplicationContext().join_group_after(fragment.getId());
                ToastUtil.showToast(mappContext, "已成功发送申请!");
            }
            break;
            case 111: {
                ToastUtil.showToast(mappContext, "已成功发送请求!");
            }
            break;
            case 173: {
                GResult<NearGroup> obj = (GResult<NearGroup>) result;
                ArrayList<NearGroup> lists = obj.getObjects();
                // A refresh replaces the whole list with the first page of results.
                if ("刷新".equals(request.getDescription())) {
                    layout.refreshSuccess();
                    userlists.clear();
                    userlists.addAll(lists);
                }
                // A load-more appends the new page. An empty page turns off the layout's
                // load-more.
                if ("加载更多".equals(request.getDescription())) {
                    layout.loadmoreSuccess();
                    mListView.stopLoadmore();
                    if (lists.size() > 0) {
                        userlists.addAll(lists);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        layout.setLoadmoreable(false);
                    }
                }
                // A full page means more rows may exist. With a page size of 20, getting 20 rows
                // keeps the list's load-more on, while getting 7 rows marks the list finished.
                if (lists.size() >= getSysInitInfo().getSys_pagesize()) {
                    mListView.loadmoreSuccess();
                    mListView.setLoadmoreable(true);
                } else {
                    mListView.loadmoreFinished();
                    mListView.setLoadmoreable(false);
                }

                // The adapter is created lazily on the first non-empty result, flagged as search
                // mode and given the add listener. Until then the list has no adapter, and the
                // empty view attached in callAfterDataBack shows instead.
                if (userlists.size() != 0) {
                    if (mAdapter == null) {
                        mAdapter = new SeaTeamListAdapter(mContext, userlists, mListView, isAddParentSonCompany, myCompanyId, myCompanyName);
                        mAdapter.setSearch(true);
                        mListView.setAdapter(mAdapter);
                        mAdapter.setaddlisener(addclicklisener);
                        mAdapter.setCompanyNum(companyNum);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int id = request.getId();
        switch (id) {
            case 132:
            case 111: {
                ToastUtil.showToast(mappContext, result.getMsg());
            }
            break;
            case 173: {
                if ("加载更多".equals(request.getDescription())) {
                    // A failed load-more undoes its page increment. If page 2 fails, current_page
                    // goes back to 1, and the next load-more asks for page 2 again. A failed
                    // refresh only shows the message.
                    current_page--;
                    layout.loadmoreSuccess();
                    mListView.stopLoadmore();
                }
                ToastUtil.showToast(mappContext, result.getMsg());
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        exittxt = (EditText) findViewById(R.id.exittxt);
        search_cancel = (ImageButton) findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyviewLayout = findViewById(R.id.emptyviewContainer);
    }

    @Override
    protected void getExras() {
        // Missing extras leave companyNum at 0, the mode false and both company strings null.
        companyNum = mIntent.getIntExtra("companyNum", 0);
        isAddParentSonCompany = mIntent.getBooleanExtra("isAddParentSonCompany", false);
        myCompanyId = mIntent.getStringExtra("myCompanyId");
        myCompanyName = mIntent.getStringExtra("myCompanyName");
    }

    @Override
    protected void setListener() {
        search_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Refresh starts only from the search box, so onStartRefresh does nothing. The layout's
        // pull-to-refresh and load-more are both switched off below.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout mRefreshLoadmoreLayout) {
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout mRefreshLoadmoreLayout) {
                current_page++;
                searchgroup("加载更多");
            }
        });
        layout.setLoadmoreable(false);
        // Paging is driven by the list view. Its load-more is enabled in the 173 success callback
        // only when a full page arrived.
        mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

            @Override
            public void onStartLoadmore() {
                current_page++;
                searchgroup("加载更多");
            }
        });
        layout.setRefreshable(false);
        exittxt.setOnEditorActionListener(this);
        exittxt.setHint("输入团队名称/ID搜索");
    }

    private OnClickListener addclicklisener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to hold that row's NearGroup. addclient keeps the
            // last one tapped.
            addclient = (NearGroup) v.getTag();
            InviteToTeam(addclient);
        }
    };

    /**
     * 打开验证页面：父子公司模式下申请关联该公司，
     * 否则申请加入该团队
     */
    public void InviteToTeam(NearGroup nearGroup) {
        String groupId = nearGroup.getid();
        // In company-link mode, the tapped group's id and name become the target company, and
        // FROM_SEARCH is passed as fromstr.
        if (isAddParentSonCompany) {
            Intent intent = new Intent(mContext, AddParentCompanyVerifyActivity.class);
            intent.putExtra("myCompanyId", myCompanyId);
            intent.putExtra("myCompanyName", myCompanyName);
            intent.putExtra("fromstr", AddParentCompanyVerifyActivity.FROM_SEARCH);
            intent.putExtra("targetCompanyId", groupId);
            intent.putExtra("targetCompanyName", nearGroup.getgroup_name());
            startActivity(intent);
        } else {
            // Otherwise the team-join verify screen opens with the group id and the group's type.
            Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
            //是群
            intent.putExtra("bgroup", true);
            //群的id
            intent.putExtra("uid", groupId);
            //从搜索入口
            intent.putExtra("origin", 1);
            intent.putExtra("type", nearGroup.getGroup_type());
            startActivity(intent);
        }
    }

    //--------------------------------------------------------------------------------------------
    // 发送http请求任务
    //--------------------------------------------------------------------------------------------

    // 按关键字搜索团队
    public void searchgroup(String des) {
        // No request is sent without a keyword, so a load-more after the keyword is cleared only
        // bumps current_page.
        if(isNull(keyword)){
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String searchGroupUrl;
        // Child-company search also sends the caller's company as node_id.
        if (isAddParentSonCompany) {
            searchGroupUrl = addCompanyWebService("search/child");
            map.put("node_id", myCompanyId);
        } else {
            searchGroupUrl = addCompanyWebService("search");
        }
        map.put("term", keyword);
        map.put("page", String.valueOf(current_page));
        map.put("dx_get", "1");
        // The callbacks switch on request id 173 and the description des. The response is parsed
        // into a GResult whose items are each built as a NearGroup.
        HttpRequest request = new HttpRequest(173,searchGroupUrl, map,des){

			@Override
			public Object parse(JSONObject jsonObj) throws DataParseException {
				return new GResult<NearGroup>(jsonObj){
				
					@Override
					public NearGroup parse(JSONObject jsonObject)
							throws DataParseException {
						return new NearGroup(jsonObject);
					}
					
				};
			}
        };
        getDataFromServer_OAuth(request);
    }

    // 回调以前执行
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

        // Only requests 132 and 111 show a blocking progress dialog. Searches use the inline
        // progress bar instead.
        int id = request.getId();
        switch (id) {
            case 132:
            case 111:
                showProgressDialog("请稍后");
                break;
        }

    }

    // 回调以后执行
    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int id = request.getId();
        switch (id) {
            case 173:
                // After every search, success or failure, the progress bar hides and the list
                // layout returns. The no-result text and empty view are attached only here, so
                // nothing says "no results" before the first search finishes.
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                emptyview.setText(R.string.nosearch_content);
                mListView.setEmptyView(emptyviewLayout);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 132:
            case 111:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Mirrors the editor-action path. Empty text clears the results and the empty-view text,
        // and any other text restarts the search at page 1.
        keyword = s.toString();
        if (isNull(keyword)) {
            emptyview.setText("");
            if (userlists != null) {
                userlists.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            current_page = 1;
            progressBar.setVisibility(View.VISIBLE);
            // Old rows are dropped before the request. The adapter is notified in
            // callAfterDataBack once the response lands.
            userlists.clear();
            searchgroup("刷新");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
