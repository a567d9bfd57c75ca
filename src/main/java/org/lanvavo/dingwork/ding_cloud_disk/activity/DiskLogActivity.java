/*
 * Shows the log entries of one cloud disk, named by the diskId and diskType extras. onCreate sends
 * the logList request (id 493), with a waiting dialog shown and cancelled around it.
 * callBackForServerData turns the raw JSON array into DiskLog objects in datas, and initCourseRv
 * then puts a fresh adapter over that list on the RecyclerView.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.DiskLogRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.DiskLog;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class DiskLogActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private FrameLayout title;
    private RecyclerView diskLogRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, and text_title and button_title_right are
        // used right after it, so this order must be kept.
        setContentView(R.layout.activity_disk_log);
        super.onCreate(savedInstanceState);
        text_title.setText("盯盘日志");
        button_title_right.setVisibility(View.GONE);
        getMyDingDiskList();
    }

    /**
     * Creates a new LinearLayoutManager and adapter on every call, both over the same datas list;
     * it runs only after a full parse.
     */
    private void initCourseRv() {
        diskLogRv.setLayoutManager(new LinearLayoutManager(this));
        diskLogRvAdapter = new DiskLogRvAdapter(this, datas);
        diskLogRv.setAdapter(diskLogRvAdapter);
    }
    DiskLogRvAdapter diskLogRvAdapter;
    /**
     * Shared between the response handler, which refills it, and the adapter, which shows it.
     */
    ArrayList<DiskLog> datas = new ArrayList<>();
    /**
     * Requests the log list for the disk as request 493; the reply is read in
     * callBackForServerData.
     */
    private void getMyDingDiskList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        getDataFromServer(new HttpRequest(493, "https://cloud-disk.example/app/dingpan/logList", params) {
            @Override
            public BaseResult parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        });
    }

    @Override
    protected void findView() {
            button_title_left = (ImageButton) findViewById(R.id.button_title_left);
            button_title_right = (Button) findViewById(R.id.button_title_right);
            text_title = (TextView) findViewById(R.id.text_title);
            title = (FrameLayout) findViewById(R.id.title);
        diskLogRv = (RecyclerView) findViewById(R.id.diskLogRv);
    }
    String diskId;
    String diskType;
    @Override
    protected void getExras() {
        // Both extras go into the logList request unchecked, so a missing one reaches the server
        // as a null parameter value.
        diskId = mIntent.getStringExtra("diskId");
        diskType = mIntent.getStringExtra("diskType");
    }

    @Override
    protected void setListener() {
            button_title_left.setOnClickListener(this);
        }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        final JSONObject jobj;
        switch (request.getId()) {
            case 493:
                try {
                    jobj = new JSONObject(result);
                    // The list is touched only when errcode is 0, data is non-null, and its string
                    // form passes isNull.
                    if (jobj.getInt("errcode") == 0&&!jobj.isNull("data")) {
                        if (!isNull(jobj.getString("data"))) {
                            // getJSONArray throws before datas.clear if data is not an array; the
                            // catch below then leaves the previous entries shown.
                            JSONArray jsonArray = jobj.getJSONArray("data");
                            int length = jsonArray.length();
                            // Clearing first keeps a repeated response from adding its entries
                            // twice; an empty array leaves the list empty and still sets an
                            // adapter.
                            datas.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                // If one entry fails with DataParseException the loop stops,
                                // initCourseRv is skipped, and datas keeps the entries parsed up
                                // to that point.
                                datas.add(new DiskLog(job));
                            }
                            initCourseRv();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DataParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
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
            case 493:
                // The waiting dialog covers the logList request; callAfterDataBack cancels it for
                // the same id.
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 493:
                cancelProgressDialog();
                break;
        }
    }
}
