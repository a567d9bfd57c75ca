/*
 * Lets the user pick one of two power values for a workgroup disk and save that choice to the
 * server. The power and diskId extras set the starting state: "1" selects the all-people row, and
 * any other value, including a missing extra, selects the manager row. Tapping a row updates both
 * icons and the power field. The save button sends request 491 with workgroup_id set to diskId; on
 * errcode 0 the screen returns RESULT_OK and finishes, and otherwise it shows the server message
 * or a default and stays open.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class PrivilegeManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private FrameLayout title;

    /**
     * Holds "0" or "1" once a row is tapped; until then it keeps the intent value, which getExras
     * sets to null when the extra is absent.
     */
    String power= "";
    String diskId = "";
    private ImageView onlyManagerIv;
    private LinearLayout onlyManagerLl;
    private ImageView onlyAllPeopleIv;
    private LinearLayout onlyAllPeopleLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used just below are only assigned in findView, and power only in
        // getExras, neither of which this class calls itself.
        setContentView(R.layout.activity_privilege_manager);
        super.onCreate(savedInstanceState);
        text_title.setText("权限设置");
        button_title_right.setText("保存");
        // Exactly one icon ends up selected, so the two rows act as a radio pair.
        if ("1".equals(power)){
            onlyManagerIv.setSelected(false);
            onlyAllPeopleIv.setSelected(true);
        }else {
            onlyAllPeopleIv.setSelected(false);
            onlyManagerIv.setSelected(true);
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title = (FrameLayout) findViewById(R.id.title);
        onlyManagerIv = (ImageView) findViewById(R.id.onlyManagerIv);
        onlyManagerLl = (LinearLayout) findViewById(R.id.onlyManagerLl);
        onlyAllPeopleIv = (ImageView) findViewById(R.id.onlyAllPeopleIv);
        onlyAllPeopleLl = (LinearLayout) findViewById(R.id.onlyAllPeopleLl);

    }

    @Override
    protected void getExras() {
        diskId = mIntent.getStringExtra("diskId");
        power = mIntent.getStringExtra("power");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        onlyManagerLl.setOnClickListener(this);
        onlyAllPeopleLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                setPrivilege();
                break;
            case R.id.onlyAllPeopleLl:
                // Each branch deselects the other icon before selecting its own, so only one stays
                // selected, and sets power to match the chosen row.
                onlyManagerIv.setSelected(false);
                onlyAllPeopleIv.setSelected(true);
                power = "1";
                break;
            case R.id.onlyManagerLl:
                onlyAllPeopleIv.setSelected(false);
                onlyManagerIv.setSelected(true);
                power = "0";
                break;
            default:break;
        }
    }

    /**
     * 设置权限
     */
    private void setPrivilege() {
        // Sends whatever power currently holds; if no row was tapped, that is the intent value
        // unchanged.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getCurrentUser().getId());
        map.put("workgroup_id", diskId);
        map.put("power", power);
        // Request id 491 ties this call to the progress dialog and to the result handling in
        // callBackForServerData.
        getDataFromServer(new HttpRequest(491, "https://disk.example/app/dingpan/setPower", map) {

            @Override
            public BaseResult parse(JSONObject jobj) throws DataParseException {
                return new BaseResult(jobj);
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest requestBean, String JsonStr) {
        switch (requestBean.getId()) {
            case 491:
                try {
                    JSONObject jsonObject = new JSONObject(JsonStr);
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0) {
                        ToastUtil.showToast(this, "设置成功");
                        // RESULT_OK with an empty intent only signals success; the caller gets no
                        // data back.
                        setResult(RESULT_OK,new Intent());
                        finish();
                    } else {
                        ToastUtil.showToast(this, jsonObject.isNull("msg") ? "设置失败，请重试" : jsonObject
                                .getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors, such as a missing errcode, show the same default failure text
                    // as an empty msg.
                    ToastUtil.showToast(this, "设置失败，请重试");
                }
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest requestBean, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest requestBean, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest requestBean) {
        // The dialog shown here for 491 is cancelled in callAfterDataBack; other ids show nothing.
        switch (requestBean.getId()){
            case 491:
                showProgressDialog("正在设置权限");
                break;
            default:break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest requestBean) {
        switch (requestBean.getId()){
            case 491:
                cancelProgressDialog();
                break;
            default:break;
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
}
