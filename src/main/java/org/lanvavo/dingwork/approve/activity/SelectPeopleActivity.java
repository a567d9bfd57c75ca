/*
 * Shows the members returned by the approval member request for one tid, lets the user tick some
 * of them, and returns the picks to the caller. The launching intent supplies tid, the title, the
 * current picks and a set of fixed members. The picks list is given to the adapter and is also
 * changed in place here. Fetched members that are not fixed form tempMembers, which is what
 * select-all copies in. A name search swaps the adapter between the full list and a filtered copy.
 * Confirm puts the picks in the result intent and closes the screen.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import org.lanvavo.dingwork.parent_son_company.adapter.ParentCompanyMemberAdatper;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class SelectPeopleActivity extends BaseCompatActivity implements View.OnClickListener{

    private Button confirm_btn;
    private ImageButton button_title_left;
    private TextView txt_title_right,title_txt;
    private XRecyclerView recyclerView;
    private ImageView sel_all;
    private MyEditWithRightClear exittxt;
    private RelativeLayout search_rootlay, titleLay,bottom_lay;
    private ImageView titleline,bottom_lay_top_ty;
    private AppBarLayout app_bar;
    private LinearLayout emptylay,seled_lay;
    private ProgressBar teammember_progress;
    private TextView selednumber,emptyview;
    private Toolbar toolbar;
    /**
     * Sent as the tid parameter of the member request; read from the launching intent in getExras.
     */
    String tid;
    String title;
    /**
     * Full fetched list. onSuccess replaces the reference outright, so the adapter is given the
     * new list through setDatas rather than keeping the list it received at construction.
     */
    List<org.lanvavo.dingwork.parent_son_company.entity.MembersBean> datas = new ArrayList<>();
    /**
     * Reused for each keyword: it is cleared and refilled on every change, never reallocated.
     */
    List<org.lanvavo.dingwork.parent_son_company.entity.MembersBean> searchDatas = new ArrayList<>();
    ParentCompanyMemberAdatper parentCompanyMemberAdatper;
    /**
     * Current picks, taken from the intent or started empty. This same list object is passed to
     * the adapter, and select-all clears and refills it in place, so both sides see one selection.
     * It is what confirm returns.
     */
    ArrayList<MembersBean> selectMembers1=new ArrayList<>();
    /**
     * Members passed in as fixed. They are kept out of tempMembers, so select-all never adds them,
     * but they count toward the all-selected total.
     */
    ArrayList<MembersBean> defaultMembers=new ArrayList<>();
    /**
     * Fetched members whose uid matches no fixed member; select-all copies exactly this set into
     * the picks.
     */
    ArrayList<MembersBean> tempMembers=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_people);
        // title_txt and title must already be filled by findView and getExras here, or this line
        // throws.
        title_txt.setText(title);
        // The adapter must exist before the request starts, since onSuccess hands the fetched list
        // to it.
        initRecyclerView();
        getCompanyMember();
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Passing the picks and fixed lists lets the adapter read and report the same selection
        // the activity uses, with no copying.
        parentCompanyMemberAdatper = new ParentCompanyMemberAdatper(this, datas, true,selectMembers1,defaultMembers);
        parentCompanyMemberAdatper.setOnClickListener(new ParentCompanyMemberAdatper.OnClickItemListener() {
            @Override
            public void clickItemSelectBtListener(ArrayList<MembersBean> selectPeoples) {
                // The icon is ticked only when picks plus fixed members cover the whole fetched
                // list: with 5 fetched, 2 fixed and 3 picked, 3+2==5 gives the ticked icon. The
                // count shows only the picks, not the fixed members.
                if (selectPeoples!=null&&selectPeoples.size()>0){
                    if (selectMembers1.size()+defaultMembers.size()==datas.size()){
                        sel_all.setImageResource(R.drawable.sel_yes_new);
                    }else {
                        sel_all.setImageResource(R.drawable.sel_no_new);
                    }
                    selednumber.setText(selectPeoples.size()+"人");
                }else {
                    selednumber.setText("0人");
                    sel_all.setImageResource(R.drawable.sel_no_new);
                }
            }

            @Override
            public void clickItemListener(org.lanvavo.dingwork.parent_son_company.entity.MembersBean membersBean) {
            }
        });

        recyclerView.setAdapter(parentCompanyMemberAdatper);
    }

    /**
     * 获取公司所有成员信息
     */
    private void getCompanyMember() {
        // Request parameters: the current user's id and the tid from the intent.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", this.getCurrentUser().getId());
        map.put("tid", tid);
        getDataFromServer("https://approval.service.example/new/index/copys",
                map, new HttpCallback() {

                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public Object parse(JSONObject t) throws DataParseException {
                        // Parses the response body into a NewResult holding MembersBean items,
                        // which onSuccess reads through getDatas.
                        return new NewResult<org.lanvavo.dingwork.parent_son_company.entity.MembersBean>(t, org.lanvavo.dingwork.parent_son_company.entity.MembersBean.class);
                    }

                    @Override
                    public void onSuccess(HttpRequest request, NetResponse response) {
                        teammember_progress.setVisibility(View.GONE);
                        // May be null or empty; both cases fall to the else branch below.
                        datas = ((NewResult<org.lanvavo.dingwork.parent_son_company.entity.MembersBean>) response).getDatas();
                        if (datas != null && datas.size() > 0) {
                            // Sorting happens before tempMembers is built and before display, so
                            // both follow the sorted order.
                            GroupUtil.sortMemberlist(datas);
                            // Cleared first so a repeated load does not leave duplicates in
                            // tempMembers.
                            tempMembers.clear();
                            // Each fetched member is checked by uid against every fixed member and
                            // skipped on a match. Fetched A,B,C,D,E with fixed B,D gives
                            // tempMembers A,C,E.
                            for (int i=0;i<datas.size();i++){
                                org.lanvavo.dingwork.parent_son_company.entity.MembersBean all = datas.get(i);
                                boolean temp=false;
                                for (int j=0;j<defaultMembers.size();j++){
                                     org.lanvavo.dingwork.parent_son_company.entity.MembersBean membersBean1 = defaultMembers.get(j);
                                     if (membersBean1.getUid().equals(all.getUid())){
                                         temp=true;
                                         break;
                                     }
                                }
                                if (!temp){
                                    tempMembers.add(all);
                                }
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            emptylay.setVisibility(View.GONE);
                            parentCompanyMemberAdatper.setDatas(datas);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptylay.setVisibility(View.VISIBLE);
                            emptyview.setText("没有可以选择的成员～");

                        }
                        // Runs after both branches, so the count and the select-all icon reflect
                        // the passed-in picks as soon as loading ends.
                        if (selectMembers1!=null){
                            selednumber.setText(selectMembers1.size()+"人");
                            if (datas!=null&&selectMembers1.size()+defaultMembers.size()==datas.size()){
                                sel_all.setImageResource(R.drawable.sel_yes_new);
                            }else {
                                sel_all.setImageResource(R.drawable.sel_no_new);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, NetResponse response) {
                        teammember_progress.setVisibility(View.GONE);
                        // The spinner is hidden and the server's message is shown; the list stays
                        // as it was.
                        ToastUtil.showToast(mContext, response.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNetFailure(HttpRequest httpRequest) {
                        super.onNetFailure(httpRequest);
                        // Network errors get the callback's default handling first, then the
                        // spinner is hidden.
                        teammember_progress.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void findView() {
        confirm_btn=(Button)findViewById(R.id.confirm_btn);
        sel_all=(ImageView)findViewById(R.id.sel_all);
        selednumber=(TextView)findViewById(R.id.selednumber);
        seled_lay=(LinearLayout) findViewById(R.id.seled_lay);
        bottom_lay=(RelativeLayout) findViewById(R.id.bottom_lay);
        button_title_left=(ImageButton)findViewById(R.id.button_title_left);
        txt_title_right=(TextView)findViewById(R.id.txt_title_right);
        title_txt=(TextView)findViewById(R.id.title_txt);
        titleline=(ImageView) findViewById(R.id.titleline);
        titleLay=(RelativeLayout)findViewById(R.id.titleLay);
        recyclerView=(XRecyclerView) findViewById(R.id.teammember_listview);
        exittxt=(MyEditWithRightClear) findViewById(R.id.exittxt);
        search_rootlay=(RelativeLayout)findViewById(R.id.search_rootlay);

        toolbar= (Toolbar) findViewById(R.id.toolbar);
        app_bar= (AppBarLayout) findViewById(R.id.app_bar);
        teammember_progress=(ProgressBar) findViewById(R.id.teammember_progress);
        emptyview=(TextView)findViewById(R.id.emptyview);
        emptylay=(LinearLayout)findViewById(R.id.emptylay);
        bottom_lay_top_ty=(ImageView)findViewById(R.id.bottom_lay_top_ty);
    }

    @Override
    protected void getExras() {
        tid=mIntent.getStringExtra("tid");
        title=mIntent.getStringExtra("title");
        selectMembers1=(ArrayList<MembersBean>) mIntent.getSerializableExtra("selectPeoples");
        defaultMembers=(ArrayList<MembersBean>) mIntent.getSerializableExtra("defaultMembers");
        if (selectMembers1==null)selectMembers1=new ArrayList<>();
        if (defaultMembers==null)defaultMembers=new ArrayList<>();

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult response) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult response) {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void setListener() {
        confirm_btn.setOnClickListener(this);
        button_title_left.setOnClickListener(this);
        sel_all.setOnClickListener(this);
        // Both pull gestures are turned off because the list is loaded once, in full.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        // watcher is a field initializer, so it is already set when this runs even though it is
        // declared further down.
        exittxt.addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on every change using the whole current text, not just the edited span.
            filterData(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void filterData(String keyword) {
        // Does nothing until members have loaded; with no members the empty view stays as
        // onSuccess left it.
        if (datas != null && datas.size() != 0) {
            // An empty box restores the full list.
            if (TextUtils.isEmpty(keyword)) {
                searchDatas.clear();
                emptylay.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                parentCompanyMemberAdatper.setDatas(datas);
            } else {
                searchDatas.clear();
                for (int i = 0; i < datas.size(); i++) {
                    org.lanvavo.dingwork.parent_son_company.entity.MembersBean membersBean = datas.get(i);
                    // Case-sensitive substring match on the user name only; other fields are not
                    // searched.
                    if (membersBean.getUserName().contains(keyword)) {
                        searchDatas.add(datas.get(i));
                    }
                }
                if (searchDatas.size() > 0) {
                    emptylay.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The picks list is not touched while filtering, so picks made before or
                    // during a search are kept.
                    parentCompanyMemberAdatper.setDatas(searchDatas);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptylay.setVisibility(View.VISIBLE);
                    emptyview.setText("未找到结果，换个姿势再来~");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.sel_all:
                if (parentCompanyMemberAdatper!=null&&datas!=null){
                    // If picks plus fixed members already equal the full list, everything is
                    // deselected; otherwise the picks become every non-fixed member. With 5
                    // fetched, 2 fixed and 1 picked, 1+2≠5, so the picks become the 3 tempMembers.
                    // A second tap sees 3+2==5 and clears them. The test uses the full list even
                    // while a search filter is showing.
                    if (selectMembers1.size()+defaultMembers.size()==datas.size()){
                        sel_all.setImageResource(R.drawable.sel_no_new);
                        selectMembers1.clear();
                    }else {
                        sel_all.setImageResource(R.drawable.sel_yes_new);
                        selectMembers1.clear();
                        selectMembers1.addAll(tempMembers);
                    }
                    // Tells the adapter the new selection so the rows redraw to match.
                    parentCompanyMemberAdatper.setSelectAll(selectMembers1);
                    selednumber.setText(selectMembers1.size()+"人");
                }
                break;
            case R.id.confirm_btn:
                Intent intent = new Intent();
                // The result key is spelled selcetMembers and the caller must read that exact key.
                // Fixed members are not included unless they were picked.
                intent.putExtra("selcetMembers",selectMembers1);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.button_title_left:
                // Closes without setResult, so the caller gets RESULT_CANCELED and no data.
                finish();
                break;
        }
    }
}
