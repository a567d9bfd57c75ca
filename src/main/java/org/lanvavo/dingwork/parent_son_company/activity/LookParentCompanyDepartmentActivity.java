/*
 * Shows the departments and members of one company in a single list and narrows that list as the
 * user types into the search box. The data is fetched once from the server. getExras reads the
 * company id, name and viewing direction, findView and setListener bind the views and the text
 * watcher, and onCreate builds the adapter and then sends the request. The downloaded
 * CompanyDepartment is kept in companyDepartment, and it is the only source the filter reads. Each
 * keystroke rebuilds two search lists from it, while an empty box hands the whole object back to
 * the adapter. Tapping a department or member opens its own screen.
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
import org.lanvavo.dingwork.parent_son_company.adapter.ParentCompanyDepartmentAdatper;
import org.lanvavo.dingwork.parent_son_company.entity.CompanyDepartment;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 域内部门页面
 */
public class LookParentCompanyDepartmentActivity extends BaseCompatActivity implements View.OnClickListener {
    private AppBarLayout app_bar;
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private ProgressBar progressbar;
    private XRecyclerView recyclerView;
    private TextView emptyview;
    private TextView search_text;
    private Toolbar toolbar;
    private LinearLayout empty_layout;
    private LinearLayout search_lay;
    private LinearLayout searchlayall;
    private MyEditWithRightClear exittxt1;
    /**
     * Last parsed response from the department request. It stays null until onSuccess runs, and
     * filterData treats null as nothing to search.
     */
    private CompanyDepartment companyDepartment;

    /**
     * Company to load, sent to the server as node_id.
     */
    String companyid;
    String companyName;
    /**
     * Viewing direction, compared with the LookParentCompanyHomeActivity TYPE constants to choose
     * the type parameter in getCompanyDepartment.
     */
    int type;


    /**
     * Scratch lists refilled by filterData on each keystroke. The same instances are passed to the
     * adapter every time and are cleared before each refill.
     */
    List<CompanyDepartment.DepartmentBean> searchDepartMents = new ArrayList<>();
    List<MembersBean> searchMembersBeans = new ArrayList<>();
    ParentCompanyDepartmentAdatper parentCompanyDepartmentAdatper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // text_title, exittxt1 and companyName are used directly below, so getExras and findView
        // must already have run by this point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_company_department);
        text_title.setText(companyName);
        // The static search label is hidden and the editable field is shown instead, because the
        // editable field is what drives filterData.
        search_text.setVisibility(View.GONE);
        exittxt1.setVisibility(View.VISIBLE);
        exittxt1.setHint("搜索");
        initRecyclerView();

        // Sent after initRecyclerView, so the adapter exists by the time onSuccess hands it data.
        getCompanyDepartment();

    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Built with null as its last argument. The data arrives later through
        // setCompanyDepartment or setDatas.
        parentCompanyDepartmentAdatper = new ParentCompanyDepartmentAdatper(this, companyName, null);
        recyclerView.setAdapter(parentCompanyDepartmentAdatper);
        parentCompanyDepartmentAdatper.setOnClickListener(new ParentCompanyDepartmentAdatper.OnClickItemListener() {
            @Override
            public void clickItemHomeBtListener() {
                finish();

            }

            @Override
            public void clickItemDepartMentListener(CompanyDepartment.DepartmentBean d) {
                // Opens the member list for the tapped department, keyed by its full name and id.
                Intent intent=new Intent(mContext, LookParentCompanyMemberAcitivity.class);
                intent.putExtra("departmentName",d.getFullname());
                intent.putExtra("departmentId",d.getId());
                startActivity(intent);

            }

            @Override
            public void clickItemMemeberListener(MembersBean ms) {
                // Opens the tapped member's profile with isfromParentCompany set to true.
                Intent intent=new Intent(mContext,HomePageActivity.class);
                intent.putExtra("useridstr",ms.getUid());
                intent.putExtra("isfromParentCompany",true);
                startActivity(intent);

            }
        });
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

        // Starts hidden, and nothing in this class shows it again.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void getExras() {
        companyid = mIntent.getStringExtra("companyid");
        companyName = mIntent.getStringExtra("companyName");
        // Falls back to TYPE_SON_LOOK_PARENT when the caller sends no type.
        type = mIntent.getIntExtra("type", LookParentCompanyHomeActivity.TYPE_SON_LOOK_PARENT);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        // The whole list comes from one request with no paging, so both pull gestures are switched
        // off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        exittxt1.addTextChangedListener(watcher);

    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }


    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, deletions included, so emptying the box restores the full
            // list.
            filterData(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Filters companyDepartment by substring match on department full names and member user names,
     * case-sensitive as String.contains is. Example: the keyword "Sales" keeps a department named
     * "Sales East" but not one named "sales".
     */
    private void filterData(String keyword) {
        // An empty or null keyword drops any search results and gives the adapter the full,
        // unfiltered object again.
        if (TextUtils.isEmpty(keyword)) {
            searchDepartMents.clear();
            searchMembersBeans.clear();
            empty_layout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            parentCompanyDepartmentAdatper.setCompanyDepartment(companyDepartment);
        } else {
            searchDepartMents.clear();
            searchMembersBeans.clear();
            // Data not loaded yet, or the request failed: the list is shown as it is instead of
            // reporting no results.
            if (companyDepartment == null) {
                empty_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                parentCompanyDepartmentAdatper.setCompanyDepartment(companyDepartment);
                return;
            }
            for (int i = 0; i < companyDepartment.getDepartment().size(); i++) {
                if (companyDepartment.getDepartment().get(i).getFullname().contains(keyword)) {
                    searchDepartMents.add(companyDepartment.getDepartment().get(i));
                }
            }

            // The members list may be null, so the null check is part of the loop condition and is
            // re-tested on each pass.
            for (int i = 0; companyDepartment.getMembers() != null && i < companyDepartment.getMembers().size(); i++) {
                if (companyDepartment.getMembers().get(i).getUserName().contains(keyword)) {
                    searchMembersBeans.add(companyDepartment.getMembers().get(i));
                }
            }
            // The empty-state message replaces the list only when neither departments nor members
            // matched.
            if (searchDepartMents.size() == 0 && searchMembersBeans.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                empty_layout.setVisibility(View.VISIBLE);
                emptyview.setText("未找到结果，换个姿势再来~");

            } else {
                empty_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Matches reach the adapter as two separate lists rather than as a
                // CompanyDepartment.
                parentCompanyDepartmentAdatper.setDatas(searchDepartMents, searchMembersBeans);
            }
        }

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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_title_left) {
            finish();
        }
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult br) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult br) {
    }

    private void getCompanyDepartment() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", getCurrentUser().getId());
        // The request type is the inverse of the local constant. TYPE_PARENT_LOOK_SON (2) sends
        // "1", and TYPE_SON_LOOK_PARENT (1) or any other value sends "2".
        if (type == LookParentCompanyHomeActivity.TYPE_PARENT_LOOK_SON) {
            hashMap.put("type", "1");
        } else {
            hashMap.put("type", "2");

        }
        hashMap.put("node_id", companyid);

        getDataFromServer("https://api.example/app/index/department", hashMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject t) throws DataParseException {
                return new NewResult<>(t, CompanyDepartment.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse response) {
                // Replaces the object filterData reads. Text already typed is not re-filtered; the
                // adapter simply gets the full object.
                companyDepartment = ((NewResult<CompanyDepartment>) response).getData();
                if (companyDepartment != null && companyDepartment.getMembers() != null) {
                    // Sorted in place before display, so both the full view and later search
                    // results, which iterate this list, keep GroupUtil's order.
                    GroupUtil.sortMemberlist(companyDepartment.getMembers());
                }

                parentCompanyDepartmentAdatper.setCompanyDepartment(companyDepartment);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse response) {
                // On a server-side error only a toast with the server's message is shown, and
                // companyDepartment keeps its previous value.
                ToastUtil.showToast(mContext, response.getMsg());
            }


            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
                // onBefore is empty here, so this only closes a progress dialog if one is already
                // showing.
                cancelProgressDialog();
            }
        });
    }


}
