/*
 * Loads the current user's attendance groups with their rankings and shows them as pages in a
 * ViewPager. onCreate sets up the pager adapter and its two callbacks, then sends one signed POST
 * request. callBeforeDataBack and callAfterDataBack show and hide a progress dialog around that
 * request, and callBackForServerData receives the raw response text. There the data array is
 * parsed with Gson into AttGroupRankListBean items. A single placeholder bean flagged as having no
 * group is used when the array is missing or empty, so after errcode 0 the adapter always gets at
 * least one page.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class AttGroupSignStatisticsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private ViewPager viewPager;
    AttGroupSignStatisticsVpAdapter attGroupSignStatisticsVpAdapter;
    /**
     * Reused for every response. It is cleared and refilled, then handed to the pager adapter as
     * the same list object.
     */
    ArrayList<AttGroupRankListBean> attGroupRankListBeans = new ArrayList<>();

    public static void startAction(Context mContext) {
        Intent intent = new Intent(mContext, AttGroupSignStatisticsActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // viewPager is used right after super.onCreate but is only assigned in findView, so
        // findView must have run by then.
        setContentView(R.layout.activity_attgroup_sign_statistics);
        super.onCreate(savedInstanceState);
        attGroupSignStatisticsVpAdapter = new AttGroupSignStatisticsVpAdapter(this);
        viewPager.setAdapter(attGroupSignStatisticsVpAdapter);
        attGroupSignStatisticsVpAdapter.setOnItemClickSomeThingListener(new AttGroupSignStatisticsVpAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickCreateAttGroup() {
                // Checks the local group database for whether the current user has no groups, and
                // passes the result to the type chooser as the isEmpty extra.
                boolean isAttendanceersEmpty = GroupListDBClient.get(mappContext).isEmpty(getCurrentUser().getId());
                Intent intent = new Intent(mContext, AttendanceTypeChooseActivity.class);
                intent.putExtra("isEmpty", isAttendanceersEmpty);
                startActivity(intent);
            }

            @Override
            public void clickAttGroupRankList(String taskId, String scheduleName) {
                AttGroupRankListActivity.startAction(mContext, taskId, scheduleName);
            }
        });
        attendanceGroupRanklist();
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            //设置状态栏颜色
            getWindow().setStatusBarColor(0xfff8f8f8);
            //修改状态栏文字颜色
            int flag =
                    setStatusBarDarkFont(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * 考勤组排名列表
     */
    private void attendanceGroupRanklist() {
        // The same key names the endpoint for addWebSignService and is also passed to
        // setSignCommonData along with the shared parameters.
        String requestKey = "settings/schedule/rankList";
        String url = addWebSignService(requestKey);
        HashMap<String, String> postParams = new HashMap<>();
        postParams = setSignCommonData(postParams, requestKey);
        postParams.put("user_id", getCurrentUser().getId());
        // Id 572 ties this request to the matching cases in the callback methods below. parse
        // wraps the response in BaseResult, while the list itself is read from the raw text in
        // callBackForServerData.
        HttpRequest asyncHttpRequest = new HttpRequest(572, url, postParams) {
            @Override
            public Object parse(JSONObject response) throws DataParseException {
                return new BaseResult(response);
            }
        };
        getDataFromServer(asyncHttpRequest);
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
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 572:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 572:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        switch (request.getId()) {
            case 572:
                try {
                    JSONObject jsonObjectResult = new JSONObject(result);
                    // Only errcode 0 is handled; any other code makes no change to the pager.
                    int errcode = jsonObjectResult.getInt("errcode");
                    if (errcode == 0) {
                        // A null data value, or one rejected by isNull, leads to the else branch,
                        // which shows the single no-group placeholder.
                        if (!jsonObjectResult.isNull("data") && !isNull(jsonObjectResult.getString("data"))) {
                            JSONArray datas = jsonObjectResult.getJSONArray("data");
                            int length = datas.length();
                            attGroupRankListBeans.clear();
                            for (int i = 0; i < length; i++) {
                                // Each array element is parsed again from its JSON text into a
                                // bean, with a new Gson instance for every element.
                                attGroupRankListBeans.add(new Gson().fromJson(datas.getString(i), AttGroupRankListBean.class));
                            }
                            // An empty array is treated like missing data so the pager still has
                            // one page.
                            if (attGroupRankListBeans.size() < 1) {
                                attGroupRankListBeans.add(new AttGroupRankListBean(true));
                            }
                            attGroupSignStatisticsVpAdapter.setDatas(attGroupRankListBeans);
                        } else {
                            attGroupRankListBeans.clear();
                            attGroupRankListBeans.add(new AttGroupRankListBean(true));
                            attGroupSignStatisticsVpAdapter.setDatas(attGroupRankListBeans);
                        }
                    }
                } catch (JSONException e1) {
                    // JSON errors, including a missing errcode or a data value that is not an
                    // array, are only printed and trigger no further update.
                    e1.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:// 返回
                finish();
                break;
        }
    }
}
