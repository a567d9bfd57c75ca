/*
 * Shows the profile of one company: avatar, name, code, location, the sub-company and department
 * counts, and, in the parent-viewing-son direction, a grid of member avatars. getExras reads the
 * company id, name and viewing direction. onCreate then shows or hides the member row and requests
 * the details. onSuccess fills the header views and passes the converted members to filllist,
 * which sizes the grid to the screen width. Taps on the count rows and the member row open the
 * company list, department or member screens. Each gets companyId, and the first two also get the
 * name and the type.
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupmemGridAdapter;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.parent_son_company.entity.ParentSonCompanyDetails;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 查看域内公司页面
 */
public class LookParentCompanyHomeActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private ImageButton button_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    String companyId;
    String companyName;
    int type;//跳转过来的类型  1：子公司视角；  2：母公司视角

    /**
     * Values of type, also read by the department screen. The server request uses the opposite
     * numbering, so TYPE_SON_LOOK_PARENT sends "2" and TYPE_PARENT_LOOK_SON sends "1".
     */
    public static int TYPE_SON_LOOK_PARENT = 1;
    public static int TYPE_PARENT_LOOK_SON = 2;
    private ImageView userimg;
    private ImageView authimg;
    private ImageView flag_company;
    private TextView username;
    private LinearLayout namelay;
    private TextView userid;
    private ImageView line1;
    private TextView userlocation;
    private LinearLayout useridlay;
    private RelativeLayout infolay;
    private ImageView right_arrow;
    private TextView group_member_count;
    private GridView gridview;
    private GroupmemGridAdapter madapter;
    /**
     * Members converted to SimpleUser for GroupmemGridAdapter. It is only created in the
     * parent-viewing-son case with at least one member.
     */
    private ArrayList<SimpleUser> userList;
    private RelativeLayout clientlay;
    private ImageView qrcode;

    private LinearLayout topView;
    private TextView parentCompanyNumTv;
    private RelativeLayout parentCompanyLayRl;
    private TextView department_num;
    private RelativeLayout alldepartmentlay;
    /**
     * Last parsed details response, null until a request succeeds.
     */
    private ParentSonCompanyDetails companyDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_parent_company_home);
        // The views and type are used directly here, so findView and getExras must already have
        // run.
        title_bottom_line.setVisibility(View.GONE);
        // Son viewing parent hides the member row and requests type "2". Any other type shows the
        // row and requests type "1".
        if (type == TYPE_SON_LOOK_PARENT) {
            clientlay.setVisibility(View.GONE);
            getCompanyDetails("2");
        } else {
            clientlay.setVisibility(View.VISIBLE);
            getCompanyDetails("1");
        }

    }


    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_right = (ImageButton) findViewById(R.id.button_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);

        userimg = (ImageView) findViewById(R.id.userimg);
        authimg = (ImageView) findViewById(R.id.authimg);
        flag_company = (ImageView) findViewById(R.id.flag_company);
        username = (TextView) findViewById(R.id.username);
        namelay = (LinearLayout) findViewById(R.id.namelay);
        userid = (TextView) findViewById(R.id.userid);
        line1 = (ImageView) findViewById(R.id.line1);
        userlocation = (TextView) findViewById(R.id.userlocation);
        useridlay = (LinearLayout) findViewById(R.id.useridlay);
        infolay = (RelativeLayout) findViewById(R.id.infolay);
        right_arrow = (ImageView) findViewById(R.id.right_arrow);
        group_member_count = (TextView) findViewById(R.id.group_member_count);
        gridview = (GridView) findViewById(R.id.gridview);
        clientlay = (RelativeLayout) findViewById(R.id.clientlay);
        qrcode = (ImageView) findViewById(R.id.qrcode);

        topView = (LinearLayout) findViewById(R.id.topView);
        parentCompanyNumTv = (TextView) findViewById(R.id.parentCompanyNumTv);
        parentCompanyLayRl = (RelativeLayout) findViewById(R.id.parentCompanyLayRl);
        department_num = (TextView) findViewById(R.id.department_num);
        alldepartmentlay = (RelativeLayout) findViewById(R.id.alldepartmentlay);

    }

    @Override
    protected void getExras() {
        companyId = mIntent.getStringExtra("companyId");
        companyName = mIntent.getStringExtra("companyName");
        // A missing type defaults to the son-viewing-parent direction, which hides the member row.
        type = mIntent.getIntExtra("type", TYPE_SON_LOOK_PARENT);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        parentCompanyLayRl.setOnClickListener(this);
        alldepartmentlay.setOnClickListener(this);
        clientlay.setOnClickListener(this);
    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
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
        } else if (id == R.id.parentCompanyLayRl) {
            Intent intent = new Intent(mContext, ParentSonCompanyListActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("companyid", companyId);
            intent.putExtra("companyName", companyName);
            startActivity(intent);

        } else if (id == R.id.alldepartmentlay) {
            // The department screen reads the lowercase "companyid" key, while this screen itself
            // reads "companyId".
            Intent intent = new Intent(mContext, LookParentCompanyDepartmentActivity.class);
            intent.putExtra("companyid", companyId);
            intent.putExtra("companyName", companyName);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (id == R.id.clientlay) {
            gotoMemberList();
        }

    }

    /**
     * Shared by the member row and every avatar in the grid. Only the company id is passed, under
     * the key "companyId".
     */
    private void gotoMemberList() {
        Intent i = new Intent(mContext, LookParentCompanyMemberAcitivity.class);
        i.putExtra("companyId", companyId);
        startActivity(i);
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult br) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult br) {
    }

    private void getCompanyDetails(String requestType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", getCurrentUser().getId());
        hashMap.put("node_id", companyId);
        // requestType comes from onCreate, already mapped from type to the server's opposite
        // numbering.
        hashMap.put("type", requestType);

        getDataFromServer("https://api.example/app/index/getDetail", hashMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject t) throws DataParseException {
                return new NewResult<>(t, ParentSonCompanyDetails.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse response) {
                // A null data object leaves every view at its layout default.
                companyDetails = ((NewResult<ParentSonCompanyDetails>) response).getData();
                if (companyDetails != null) {
                    if (companyDetails.getNodes() != null) {
                        ParentSonCompanyDetails.NodesBean nodes = companyDetails.getNodes();
                        GlideApp.with(DingdingApplication.getmAppContext())
                                .load(nodes.getAvatarThumb())
                                .placeholder(R.drawable.default_company_avatar)
                                .error(R.drawable.default_company_avatar)
                                .into(userimg);
                        username.setText(nodes.getFullname());
                        // The code is prefixed with "ID: ", so for example code 1024 shows "ID:
                        // 1024".
                        userid.setText("ID: " + nodes.getCode());
                        // An empty or null location hides both the divider line1 and the location
                        // text, so no stray separator remains.
                        if (TextUtils.isEmpty(nodes.getLocation())) {
                            line1.setVisibility(View.GONE);
                            userlocation.setVisibility(View.GONE);
                        } else {
                            line1.setVisibility(View.VISIBLE);
                            userlocation.setVisibility(View.VISIBLE);
                            userlocation.setText(nodes.getLocation());
                        }

                    }

                    // Both counts are wrapped in parentheses; for example, a department count of 5
                    // shows "(5)".
                    parentCompanyNumTv.setText("(" + companyDetails.getCompanyCount() + ")");
                    department_num.setText("(" + companyDetails.getDepartment() + ")");

                    // The grid is filled only in the parent-viewing-son direction and only when
                    // members came back; otherwise filllist is never called.
                    if (type == TYPE_PARENT_LOOK_SON && companyDetails.getMembers() != null && companyDetails.getMembers().size() > 0) {
                        userList = new ArrayList<>();
                        userList.clear();
                        for (int i = 0; i < companyDetails.getMembers().size(); i++) {
                            // Each MembersBean is copied field by field: user name to nickname,
                            // uid to client_id, plus avatar and role.
                            SimpleUser u = new SimpleUser();
                            u.setNickname(companyDetails.getMembers().get(i).getUserName());
                            u.setClient_id(companyDetails.getMembers().get(i).getUid());
                            u.setAvatar(companyDetails.getMembers().get(i).getAvatar());
                            u.setRole(companyDetails.getMembers().get(i).getRole());
                            userList.add(u);
                        }
                        filllist();

                    }

                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }


            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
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

    /**
     * Sizes the grid from the screen width. The space left is the width minus 42dp, each cell is
     * 37dp, and the column count is how many whole cells fit. Example at density 2 on a 1080px
     * screen: 84px is reserved, leaving 996px, and cells are 74px, giving 13 columns. Twenty
     * members get the full 996px at 13 columns, while five members shrink the grid to 370px with 5
     * columns.
     */
    private void filllist() {

        final float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the dp-to-pixel value to the nearest pixel instead
        // of truncating it.
        int leftheight = (int) (42 * scale + 0.5);

        int measure_avialble_width = (int) (this.getResources().getDisplayMetrics().widthPixels - leftheight);
        int width = (int) (37 * scale + 0.5);
        int numcols = measure_avialble_width / width;
        int usernum = userList.size();
        // With at least a full row of members, the grid takes the whole available width and as
        // many columns as fit.
        if (usernum >= numcols) {
            ViewGroup.LayoutParams layoutParams = gridview
                    .getLayoutParams();
            layoutParams.width = measure_avialble_width;
            gridview.setLayoutParams(layoutParams);
            gridview.setNumColumns(numcols);
        } else {
            // With fewer members, the grid is narrowed to exactly usernum cells, so it is no wider
            // than its avatars.
            int mWidth = width * usernum;
            ViewGroup.LayoutParams layoutParams = gridview
                    .getLayoutParams();

            layoutParams.width = mWidth;
            gridview.setLayoutParams(layoutParams);
            gridview.setNumColumns(usernum);
        }
        // The adapter is built once, and later calls only swap its list. It is constructed with
        // numcols even when fewer columns are set on the grid.
        if (madapter != null) {
            madapter.setUsers(userList);
            madapter.notifyDataSetChanged();
        } else {
            madapter = new GroupmemGridAdapter(this, userList, numcols, false);
            madapter.setImgListener(imglisener);
            gridview.setAdapter(madapter);
        }
        int size = userList.size();
        // Shows the full member total regardless of columns; for example, 20 members shows "20人".
        group_member_count.setText(String.valueOf(size) + "人");
    }

    /**
     * The tapped view is ignored, so every avatar opens the whole member list rather than that
     * member's page.
     */
    private View.OnClickListener imglisener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoMemberList();

        }
    };


}
