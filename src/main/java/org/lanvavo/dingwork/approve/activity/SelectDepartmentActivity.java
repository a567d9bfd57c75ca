/*
 * Shows the departments of a group and returns the one the user taps. onCreate builds the adapter
 * over an empty list and wires its item-click listener. Then getDepartment loads the departments
 * for the "groupid" extra. On success the list field is replaced, the RecyclerView height is set
 * from the item count, and the adapter receives the new data. A tap returns the department's id,
 * full name and type with RESULT_OK and closes the screen.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.adapter.SelectDepartmentAdapter;
import org.lanvavo.dingwork.approve.data.DepartmentData;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class SelectDepartmentActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerView;
    private LinearLayout view1;
    private View view2;
    /**
     * Group id from the caller, sent to the server under the "tid" key.
     */
    String groupid;
    /**
     * Replaced as a whole when the request succeeds; the item-click listener indexes into whatever
     * list this field holds at the time of the tap.
     */
    List<DepartmentData> datas = new ArrayList<>();
    SelectDepartmentAdapter selectDepartmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        button_title_left.setImageResource(R.drawable.icon_back_down);
        text_title.setText("所在部门");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        selectDepartmentAdapter = new SelectDepartmentAdapter(this, datas);
        recyclerView.setAdapter(selectDepartmentAdapter);
        // pos is used as an index into datas, so it relies on the adapter showing the same list
        // the field refers to, which holds because both are set together in onSuccess.
        selectDepartmentAdapter.setOnClickItmeListener(new SelectDepartmentAdapter.OnClickItmeListener() {
            @Override
            public void clickItemSelectListener(int pos) {
                DepartmentData departmentData = datas.get(pos);
                Intent intent = new Intent();
                // The caller reads the result under the keys selectGroupId, selectGroupName and
                // type.
                intent.putExtra("selectGroupId", departmentData.getId());
                intent.putExtra("selectGroupName", departmentData.getFullname());
                intent.putExtra("type", departmentData.getType());
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
            }
        });
        // Sent only after the adapter and its listener exist, since the success callback calls
        // setDatas on the adapter.
        getDepartment();
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            //设置状态栏颜色（可以是任何颜色），系统会管理状态栏字体颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            //设置状态栏字体成黑色(android 6.0以上才有效)
            getWindow().getDecorView().setSystemUiVisibility(setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true));
        } else {
            super.setStatusBar();
        }
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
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
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        view1 = (LinearLayout) findViewById(R.id.view1);
        view2 = (View) findViewById(R.id.view2);
    }

    @Override
    protected void getExras() {
        // Must be read before onCreate calls getDepartment, which puts it into the request; an
        // absent extra leaves it null.
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closing with the title button sets no result, so the caller gets a cancelled result.
            case R.id.button_title_left:
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
        }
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
     * Requests the departments for the current user and groupid, parsed as a list of
     * DepartmentData.
     */
    private void getDepartment() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("tid", groupid);
        getDataFromServer("https://api.example/new/index/department", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult(json, DepartmentData.class);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                datas = ((NewResult) response).getDatas();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.weight = LinearLayout.LayoutParams.MATCH_PARENT;
                // Height depends on the count. More than 6 items caps the list at dip2Px(385), so
                // 10 items scroll inside that box. Fewer than 2 items (0 or 1) get dip2Px(145), so
                // the panel keeps a minimum size. From 2 to 6 items the list wraps its content.
                if (datas.size()>6){
                    layoutParams.height = UIUtils.dip2Px(385);
                }else if (datas.size()<2){
                    layoutParams.height = UIUtils.dip2Px(145);
                }else {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                // The changed params must be set back on the view for the new height to take
                // effect.
                recyclerView.setLayoutParams(layoutParams);
                selectDepartmentAdapter.setDatas(datas);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            // A network failure shows a generic message after the base handling, while a server
            // failure shows the server's own message.
            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                ToastUtil.showToast(mContext, "获取数据失败");
            }

            @Override
            public void onAfter() {
            }
        });
    }
}
