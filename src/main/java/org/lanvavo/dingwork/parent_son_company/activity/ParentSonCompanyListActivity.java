/*
 * Shows the parent and subsidiary companies linked to one company, fetched from the server, and
 * lets the user open, add or unlink them. getExras reads the company id, name, role and view type
 * from the intent. When no Group object was passed, it rebuilds role and name from the local group
 * database. onCreate picks the list request by view type, and initRecyclerView wires the adapter
 * callbacks. Both list requests replace datas and switch between the list and the empty view.
 * Unlinking goes through setDepartmentsVisable; its reply arrives in callBackForServerSucess under
 * request id 708, where the stored deleteBean is removed and a local broadcast is sent.
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingwork.dialog.TwoLineWranDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.parent_son_company.adapter.ParentSonCompanyListAdapter;
import org.lanvavo.dingwork.parent_son_company.entity.ParentSonListBean;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class ParentSonCompanyListActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private ImageButton button_right;
    private TextView complete_btn;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private CloudDiskManagerDialog managerDialog;
    private View addView;
    /**
     * View mode from the intent "type" extra. onCreate compares it against TYPE_MY_COMPANY and the
     * two LookParentCompanyHomeActivity constants.
     */
    private int type;
    String companyid;
    /**
     * Role of the current user. After the user's own list loads, only "admin" or "leader" make the
     * add view or the right title button visible.
     */
    private String role;
    String companyName;
    /**
     * Not assigned in this class, so it holds the int default 0, which is also what getIntExtra
     * returns when the intent has no "type" extra.
     */
    public static int TYPE_MY_COMPANY;
    private Group companyinfo;
    /**
     * Rows shown by the adapter. Each successful list request replaces this reference with the
     * server list, and a successful unlink removes deleteBean from it.
     */
    List<ParentSonListBean> datas = new ArrayList<>();
    ParentSonCompanyListAdapter parentSonCompanyListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_son_company_list);
        title_bottom_line.setVisibility(View.GONE);
        // For the user's own company, the full list is loaded from index with role-based buttons.
        // When viewing another company, the title becomes its name, the right button is hidden,
        // and indexOther is called with "2" (subsidiary viewing its parent) or "1" (parent viewing
        // a subsidiary).
        if (type == TYPE_MY_COMPANY){
            text_title.setText("子/母公司");
            getCompanyParentSonList();
        }else if (type == LookParentCompanyHomeActivity.TYPE_SON_LOOK_PARENT){
            text_title.setText(companyName);
            //子公司查看父公司
            button_right.setVisibility(View.GONE);
            getCompanyParentSonList("2");
        }else if(type == LookParentCompanyHomeActivity.TYPE_PARENT_LOOK_SON){
            text_title.setText(companyName);
            //父公司查看子公司
            button_right.setVisibility(View.GONE);
            getCompanyParentSonList("1");
        }
        // The list requests call parentSonCompanyListAdapter.setDatas in their success callbacks,
        // so the adapter has to exist by then.
        initRecyclerView();
    }

    private void initRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        parentSonCompanyListAdapter = new ParentSonCompanyListAdapter(this,datas);
        recyclerView.setAdapter(parentSonCompanyListAdapter);

        parentSonCompanyListAdapter.setOnClickListener(new ParentSonCompanyListAdapter.OnClickItemListener() {
            @Override
            public void clickDeleteListener(ParentSonListBean parentSonListBean) {
                // Kept in a field because the reply to the unlink request arrives later in
                // callBackForServerSucess, which removes this same object from datas.
                deleteBean = parentSonListBean;
                TwoLineWranDialog twoLineWranDialog = new TwoLineWranDialog(mContext,"删除后，与该公司全部工作来往将同时失效");
                twoLineWranDialog.setTitle("确定删除该公司吗");
                twoLineWranDialog.setContentColor(R.color.grayAA);
                twoLineWranDialog.setConfirmText("确定");
                twoLineWranDialog.setOnDialogClickListener(new TwoLineWranDialog.OnDialogClickListener() {
                    @Override
                    public void dialogClickConfirmListener() {
                        // Status 2 marks a parent row, so the ancestor id is unlinked with ischild
                        // "0". Any other status is treated as a subsidiary, and the descendant id
                        // is unlinked with ischild "1".
                        if (2 == parentSonListBean.getStatus()){
                            //父公司
                            setDepartmentsVisable(deleteBean.getAncestorId(), "0");
                        }else {
                            //子公司
                            setDepartmentsVisable(deleteBean.getDescendantId(), "1");
                        }
                    }

                    @Override
                    public void dialogClickCloseListener() {

                    }
                });

            }

            @Override
            public void clickItemListener(int position, ParentSonListBean bean) {
                // If the company is in the local group table for the current user, its group home
                // page opens with type 2. Otherwise LookParentCompanyHomeActivity opens and is
                // told whether a subsidiary is viewing its parent or a parent its subsidiary.
                if (2 == bean.getStatus()){
                    //父公司
                    String parentCompanyId = bean.getAncestorId();
                    Group delpt = GroupListDBClient.get(mappContext).select(parentCompanyId, getCurrentUser().getId());
                    if (delpt != null) {
                        Intent intent = new Intent(mContext, GroupHomePageActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("groupnamestr", delpt.getNickname());
                        intent.putExtra("groupidstr", parentCompanyId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, LookParentCompanyHomeActivity.class);
                        intent.putExtra("companyName", bean.getFullname());
                        intent.putExtra("companyId", bean.getAncestorId());
                        intent.putExtra("type", LookParentCompanyHomeActivity.TYPE_SON_LOOK_PARENT);
                        startActivity(intent);
                    }
                }else {
                    //子公司
                    String sonCompanyId = bean.getDescendantId();
                    Group delpt = GroupListDBClient.get(mappContext).select(sonCompanyId, getCurrentUser().getId());
                    if (delpt != null) {
                        Intent intent = new Intent(mContext, GroupHomePageActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("groupnamestr", delpt.getNickname());
                        intent.putExtra("groupidstr", sonCompanyId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, LookParentCompanyHomeActivity.class);
                        intent.putExtra("companyName", bean.getFullname());
                        intent.putExtra("companyId", bean.getDescendantId());
                        intent.putExtra("type", LookParentCompanyHomeActivity.TYPE_PARENT_LOOK_SON);
                        startActivity(intent);
                    }


                }

            }


            @Override
            public void clickSonCompanyListener(ParentSonListBean bean) {
                // SonCompanyListActivity receives a one-entry catalogs list plus the subsidiary's
                // full name and descendant id.
                List<String> catalogs = new ArrayList<>();
                catalogs.add("");
                Intent intent = new Intent(mContext, SonCompanyListActivity.class);
                intent.putExtra("catalogs", (ArrayList<String>) catalogs);
                intent.putExtra("companyName",bean.getFullname());
                intent.putExtra("companyId",bean.getDescendantId());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取父子公司列表
     */
    private void getCompanyParentSonList(){
        // Loads the list for the user's own company: node_id is the company from the intent and
        // user_id the signed-in user.
        HashMap<String,String> params = new HashMap<>();
        params.put("user_id",getCurrentUser().getId());
        params.put("node_id",companyid);
        String url = "https://api.company.example/app/index/index";
        getDataFromServer(url, params, new HttpCallback() {
            @Override
            public Object parse(JSONObject o) throws DataParseException {
                return new NewResult<ParentSonListBean>(o,ParentSonListBean.class);
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse netResponse) {
                // The reference is replaced here, so later removals in callBackForServerSucess act
                // on this server list, not on the list the adapter was created with.
                datas = ((NewResult)netResponse).getDatas();
                // On empty or missing data, the empty view is shown and the right button hidden.
                // Only admins or leaders also get the add view.
                if (datas == null || datas.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    button_right.setVisibility(View.GONE);
                    if ("admin".equals(role) || "leader".equals(role)){
                        addView.setVisibility(View.VISIBLE);
                    }
                }else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    parentSonCompanyListAdapter.setDatas(datas);
                    // With rows present, the right menu button appears only for the admin or
                    // leader role.
                    if ("admin".equals(role) || "leader".equals(role)){
                        button_right.setVisibility(View.VISIBLE);
                    }else {
                        button_right.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFailure(HttpRequest req, NetResponse netResponse) {
                // On a server-side error the response message is toasted and the current list or
                // empty view stays as it was.
                ToastUtil.showToast(mContext,netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

            @Override
            public void onBefore() {
                // The progress dialog is shown before the request and dismissed in onAfter.
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }



    /**
     * 获取父子公司列表
     */
    private void getCompanyParentSonList(String type){
        // Variant for viewing another company: the type "1" or "2" chosen in onCreate is sent to
        // indexOther. No role-based buttons are touched here because onCreate already hid the
        // right button.
        HashMap<String,String> params = new HashMap<>();
        params.put("user_id",getCurrentUser().getId());
        params.put("node_id",companyid);
        params.put("type", type);
        String url = "https://api.company.example/app/index/indexOther";
        getDataFromServer(url, params, new HttpCallback() {
            @Override
            public Object parse(JSONObject o) throws DataParseException {
                return new NewResult<ParentSonListBean>(o,ParentSonListBean.class);
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse netResponse) {
                // Same replacement of datas as in the own-company request, but the empty case only
                // swaps the list for the empty view.
                datas = ((NewResult)netResponse).getDatas();
                if (datas == null || datas.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    parentSonCompanyListAdapter.setDatas(datas);
                }
            }

            @Override
            public void onFailure(HttpRequest req, NetResponse netResponse) {
                ToastUtil.showToast(mContext,netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

            @Override
            public void onBefore() {
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_right = (ImageButton) findViewById(R.id.button_right);
        complete_btn = (TextView) findViewById(R.id.complete_btn);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        // add_btn is held as a plain View because only its visibility and click listener are used.
        addView = findViewById(R.id.add_btn);
    }

    @Override
    protected void getExras() {
        // Falls back to 0 when the intent has no type.
        type = mIntent.getIntExtra("type",0);
        companyid = mIntent.getStringExtra("companyid");
        companyName = mIntent.getStringExtra("companyName");
        role = mIntent.getStringExtra("role");
        companyinfo = (Group) mIntent.getParcelableExtra("groupinfo");

        // Without a passed Group, the ids from companyid up through its parents are collected.
        // role is then taken from AllUserDBClient.get_max_role over that chain, overwriting any
        // intent value.
        if(companyinfo == null) {
            String userid = getCurrentUser().getId();
            ArrayList<Group> grouplist = GroupListDBClient.get(mappContext).select(userid);
            ArrayList<String> groupids = new ArrayList<>();
            addParentGroupId(grouplist, groupids, companyid);
            AllUserDBClient ac = AllUserDBClient.get(mContext, userid);
            role = ac.get_max_role(userid, groupids, userid);

            companyinfo = GroupListDBClient.get(mappContext).select(companyid, userid);
            // The short name is preferred, and the nickname is used when isNull reports it empty.
            // If the company is not in the table, companyName keeps the intent value.
            if(companyinfo != null) {
                String short_Name = companyinfo.getShort_name();
                if(isNull(short_Name)) {
                    companyName = companyinfo.getNickname();
                } else {
                    companyName = short_Name;
                }
            }
        }
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_right.setOnClickListener(this);
        complete_btn.setOnClickListener(this);
        addView.setOnClickListener(this);
    }

    /**
     * Walks up the group tree by parent_id, adding each id it finds. Example: C has parent B, B
     * has parent A, A has parent "0"; starting from C gives [C, B, A]. It stops on an empty list,
     * on an id not in the list (the parent stays null), or at parent "0".
     */
    private void addParentGroupId(ArrayList<Group> grouplist, ArrayList<String> pgroupids, String groupid) {
        if(grouplist == null || grouplist.size() == 0)
            return;

        String groupid_parent = null;
        for(Group g : grouplist) {
            if(g.getGroup_id().equals(groupid)) {
                pgroupids.add(g.getGroup_id());
                groupid_parent = g.getParent_id();
                break;
            }
        }

        if(!isNull(groupid_parent)) {
            if("0".equals(groupid_parent)) {
                return;
            } else {
                addParentGroupId(grouplist, pgroupids, groupid_parent);// 继续向上查找
            }
        }
    }

    /**
     * 删除与子/母公司的关联
     * @param id 要删除的公司id
     * @param showType 1为删除子公司，0为删除母公司
     */
    private void setDepartmentsVisable(String id, String showType) {
        // Request id 708 lets callBackForServerSucess tell this reply apart. node_id is the
        // current company and del_id the linked company being removed.
        String url = addCompanyWebService("child/delete");
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id",companyid);
        params.put("del_id",id);
        params.put("ischild",showType);
        HttpRequest  request = new HttpRequest(708, url, params) {
            @Override
            public Object parse(JSONObject result) throws DataParseException {
                return new GResult<NearGroup>(result) {
                    @Override
                    public NearGroup parse(JSONObject result) throws DataParseException {
                        return new NearGroup(result);
                    }
                };
            }
        };
        // Unlike the list requests, the reply comes back through callBackForServerSucess or
        // callBackForServerFailed, not through a callback object.
        getDataFromServer_OAuth(request);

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
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        // Only the unlink request uses id 708. deleteBean must still hold the row chosen in the
        // delete dialog.
        if(req.getId()  == 708){
            ToastUtil.showToast(mContext,"操作成功");
            datas.remove(deleteBean);

            // 广播公司删除
            Intent intent = new Intent("org.lanvavo.dingwork.company.delete");
            // The broadcast carries the current company id, not the id of the unlinked company.
            intent.putExtra("workgroup_id", companyid);
            LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
            // When the last row is gone the adapter is not refreshed; the list is hidden and the
            // empty view shown instead.
            if (datas != null && datas.size() > 0 ){
                parentSonCompanyListAdapter.setDatas(datas);
            }else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    ParentSonListBean deleteBean;

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.add_btn: {
                Intent intent = new Intent(mContext,AddParentCompanyActivity.class);
                intent.putExtra("myCompanyId",companyid);
                intent.putExtra("myCompanyName",companyName);
                startActivity(intent);
                break;
            }
            case R.id.button_right:
                //添加子/母公司或管理
                managerDialog = new CloudDiskManagerDialog(this, 2, "");
                managerDialog.setText1("添加子/母公司");
                managerDialog.setText1Color(R.color.gray44);
                managerDialog.setText2("管理");
                managerDialog.setText2Color(R.color.gray44);
                managerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                    @Override
                    public void dialogClickItem1Listener() {
                        managerDialog.dismiss();
                        Intent intent = new Intent(mContext,AddParentCompanyActivity.class);
                        intent.putExtra("myCompanyId",companyid);
                        intent.putExtra("myCompanyName",companyName);
                        startActivity(intent);
                    }

                    @Override
                    public void dialogClickItem2Listener() {
                        managerDialog.dismiss();
                        parentSonCompanyListAdapter.setManage(true);
                        text_title.setText("管理");
                        button_right.setVisibility(View.GONE);
                        complete_btn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void dialogClickItem3Listener() {

                    }

                    @Override
                    public void dialogClickItem4Listener() {

                    }

                    @Override
                    public void dialogClickItem5Listener() {

                    }

                    @Override
                    public void dialogClickCloseListener() {

                    }
                });
                break;
            case R.id.complete_btn:
                // Leaves manage mode and restores the own-company title and the right button.
                parentSonCompanyListAdapter.setManage(false);
                text_title.setText("子/母公司");
                complete_btn.setVisibility(View.GONE);
                button_right.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
