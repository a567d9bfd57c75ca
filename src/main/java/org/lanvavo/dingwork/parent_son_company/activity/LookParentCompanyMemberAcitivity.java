/*
 * Shows a searchable, sorted list of members, fetched either for a company or for a department,
 * and opens a member's home page when one is tapped. Extras from the launching intent pick the
 * source: a non-empty companyId requests the detail endpoint with type "1" and takes its member
 * list, otherwise the members endpoint is queried with departmentId. Either response is sorted by
 * GroupUtil, stored in datas and handed to the adapter, or replaced by an empty-state message.
 * Typing in the search box filters datas by user-name substring into searchDatas, and clearing the
 * box restores the full list.
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.parent_son_company.adapter.ParentCompanyMemberAdatper;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.parent_son_company.entity.ParentSonCompanyDetails;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 查看母公司成员
 */
public class LookParentCompanyMemberAcitivity extends BaseCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private AppBarLayout app_bar;
    private ImageButton button_title_left;
    private TextView text_title;
    private TextView search_text;
    private MyEditWithRightClear exittxt1;
    private LinearLayout search_lay;
    private LinearLayout searchlayall;
    private ImageView title_bottom_line;
    private ProgressBar progressbar;
    private XRecyclerView recyclerView;
    private TextView emptyview;
    private LinearLayout empty_layout;

    /**
     * Created once in initRecyclerView; every later list change goes through its setDatas rather
     * than a new adapter.
     */
    ParentCompanyMemberAdatper parentCompanyMemberAdatper;
    String departmentName;
    String departmentId;
    String companyId;
    /**
     * The full, sorted member list; it is replaced by the network callbacks, and filterData always
     * reads this field, so it must hold the latest server result.
     */
    List<MembersBean> datas = new ArrayList<>();
    /**
     * Reused buffer for filter matches, cleared before each search and when the query is emptied.
     */
    List<MembersBean> searchDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields and companyId are read below without being bound here, so findView and
        // getExras must already have run by this point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_company_department);
        text_title.setText("成员");
        search_text.setVisibility(View.GONE);
        exittxt1.setVisibility(View.VISIBLE);
        exittxt1.setHint("搜索");
        initRecyclerView();

        // An empty or missing companyId selects the department request, which then depends on
        // departmentId from the extras.
        if (!TextUtils.isEmpty(companyId)) {
            getCompanyDetails("1");
        } else {
            getCompanyDepartmentMember();
        }
    }

    /**
     * 通过公司id获取公司详情
     */
    private void getCompanyDetails(final String type) {
        // Requests the company detail and shows its members; the type argument is sent as-is, and
        // the only caller passes "1".
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("node_id", companyId);
        map.put("type", type);
        getDataFromServer("https://server.example/app/index/getDetail", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult(json, ParentSonCompanyDetails.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // The parse step wraps the JSON as a single ParentSonCompanyDetails, so getData
                // rather than getDatas is read here; a null detail leaves the screen unchanged.
                ParentSonCompanyDetails companyDetails = (ParentSonCompanyDetails) ((NewResult) response).getData();
                if (companyDetails != null) {
                    // Reassigning the field, not copying into it, is what lets later searches see
                    // these members.
                    datas = companyDetails.getMembers();
                    if (datas != null && datas.size() > 0) {
                        // Sorting happens before the adapter gets the list, so both the shown
                        // order and the filter's result order follow GroupUtil's ordering.
                        GroupUtil.sortMemberlist(datas);
                        empty_layout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        parentCompanyMemberAdatper.setDatas(datas);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        empty_layout.setVisibility(View.VISIBLE);
                        emptyview.setText("暂无数据");
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // Server-reported failures only show the message; the list and empty view keep
                // their current state.
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {
                // Runs after success or failure, so any progress dialog is dismissed either way.
                cancelProgressDialog();
            }
        });
    }

    /**
     * 获得部门成员
     */
    private void getCompanyDepartmentMember() {
        // Fetches a department's members as a list; unlike the company path there is no type
        // parameter and the empty text reads "暂无成员".
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("node_id", departmentId);
        getDataFromServer("https://server.example/app/index/members", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult(json, MembersBean.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                // Parsed with MembersBean as the element type, so the result is a list read
                // through getDatas.
                datas = ((NewResult) response).getDatas();
                if (datas != null && datas.size() > 0) {
                    GroupUtil.sortMemberlist(datas);
                    empty_layout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    parentCompanyMemberAdatper.setDatas(datas);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    empty_layout.setVisibility(View.VISIBLE);
                    emptyview.setText("暂无成员");
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * Sets up a vertical list bound to datas at creation time and routes item taps to a member's
     * home page.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        parentCompanyMemberAdatper = new ParentCompanyMemberAdatper(this, datas);
        parentCompanyMemberAdatper.setOnClickListener(new ParentCompanyMemberAdatper.OnClickItemListener() {
            @Override
            public void clickItemListener(MembersBean selectMember) {
                // The tapped member's uid goes in as "useridstr", with a flag telling
                // HomePageActivity the member came from the parent company.
                Intent intentDetail = new Intent(mContext, HomePageActivity.class);
                intentDetail.putExtra("useridstr", selectMember.getUid());
                intentDetail.putExtra("isfromParentCompany", true);
                startActivity(intentDetail);
            }

            @Override
            public void clickItemSelectBtListener(ArrayList<MembersBean> arrayList) {

            }
        });
        recyclerView.setAdapter(parentCompanyMemberAdatper);
    }

    /**
     * Both key hooks return false, leaving back and menu keys to their default handling.
     */
    @Override
    protected boolean onKeyBack() {
        return false;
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
        recyclerView = (XRecyclerView) findViewById(R.id.list);
        emptyview = (TextView) findViewById(R.id.emptyview);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
        search_text = (TextView) findViewById(R.id.search_text);
        exittxt1 = (MyEditWithRightClear) findViewById(R.id.exittxt1);
        search_lay = (LinearLayout) findViewById(R.id.search_lay);
        searchlayall = (LinearLayout) findViewById(R.id.searchlayall);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // The loading indicator starts hidden and nothing here shows it again.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void getExras() {
        // departmentName is stored but not used by the code here; departmentId and companyId
        // decide which request runs.
        departmentName = mIntent.getStringExtra("departmentName");
        departmentId = mIntent.getStringExtra("departmentId");
        companyId = mIntent.getStringExtra("companyId");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        // Pull-to-refresh and load-more are both off, so the list only changes through the initial
        // request and the search filter.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        exittxt1.addTextChangedListener(watcher);
    }

    /**
     * Filters on every edit; onTextChanged passes the whole current text, not just the changed
     * part, so each call re-filters from scratch.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterData(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Shows only members whose user name contains searchname, or the full list when the query is
     * empty.
     */
    private void filterData(String searchname) {
        // Before the request returns, or when it found nobody, typing does nothing, so the empty
        // view set by the request stays in place.
        if (datas == null || datas.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(searchname)) {
            searchDatas.clear();
            for (int i = 0; i < datas.size(); i++) {
                // String.contains is case-sensitive and matches anywhere: a query "ab" keeps
                // "xaby" but not "Ab".
                if (datas.get(i).getUserName().contains(searchname)) {
                    searchDatas.add(datas.get(i));
                }
            }
            // No matches swaps the list for the empty view with a retry hint rather than showing
            // an empty adapter.
            if (searchDatas.size() > 0) {
                empty_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                parentCompanyMemberAdatper.setDatas(searchDatas);
            } else {
                recyclerView.setVisibility(View.GONE);
                empty_layout.setVisibility(View.VISIBLE);
                emptyview.setText("未找到结果，换个姿势再来~");
            }
        } else {
            // An emptied query resets the buffer and shows datas again, undoing any earlier
            // no-result state.
            searchDatas.clear();
            empty_layout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            parentCompanyMemberAdatper.setDatas(datas);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    /**
     * The base-class result hooks are left empty because each request handles its result in its
     * own HttpCallback.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult requestResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult requestResult) {

    }
}
