/*
 * Shows a vertical, pull-to-refresh list of usage records for the current user. onCreate calls
 * getTradeList, which sends request 465 with the user id and version string. The raw reply reaches
 * callBackForServerData, and parseTimesAndMoneyData decodes it into tradelist. The adapter holds
 * that same list object, so the activity only changes the list and notifies the adapter. A refresh
 * clears the list before new entries are appended. The adapter is created on the first non-empty
 * result and only notified after that. Tapping a row's status view opens the message detail screen
 * for that record.
 */
package org.lanvavo.dingwork.messagearrive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.entity.Trade;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class ArriveTradeListActivity extends BaseCompatActivity {

    private ImageButton back;
    private Button right;
    private TextView title;
    protected XRecyclerView mRecyclerView;
    private ArrayList<EntityArriveLog> tradelist = new ArrayList<EntityArriveLog>();
    private ArriveTradeListRecyclerAdapter adapter;
    private ProgressBar progressbar;
    private TextView emptyview;
    /**
     * Each row's status view carries its EntityArriveLog as a tag, set in the adapter's
     * onBindViewHolder, so the click can recover the record. The detail screen receives the
     * record's ma_id as arrive_id, its uid as send_id, and a from_trade flag set to true.
     */
    private View.OnClickListener itemonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EntityArriveLog log = (EntityArriveLog) v.getTag();
            String topic_id=log.getMa_id();

            Intent send_intent = new Intent(mContext, ArriveMessageDetailActivity.class);
            send_intent.putExtra("arrive_id", topic_id);
            send_intent.putExtra("send_id", log.getUid());
            send_intent.putExtra("from_trade", true);
            startActivity(send_intent);
        }
    };

    @Override
    protected void getExras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recyclerview);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);

        // Loads the list at once with the same description string that pull-to-refresh uses, so
        // the first reply takes the refresh branch in parseTimesAndMoneyData.
        getTradeList("刷新");


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        // If ActivityRegistry holds no FirstPageActivity, one is started before this screen
        // finishes, so leaving here lands on it. Returning true marks the key as handled.
        if (null == ActivityRegistry.findActivity(FirstPageActivity.class)) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            startActivity(intent);
        }
        finish();
        return true;
    }

    /**
     * 查找控件
     */
    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (XRecyclerView) findViewById(R. id.list);
        emptyview = (TextView) findViewById(R.id.emptyview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

    }

    /**
     * 设置控件监听器
     */
    @Override
    protected void setListener() {

        title.setText("使用记录");
        // parseTimesAndMoneyData also sets the empty view's visibility directly after each
        // successful reply.
        mRecyclerView.setEmptyView(emptyview);
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Loading more is off, so the list holds only what one request returns, and onLoadMore
        // stays empty.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resends the same request with the refresh description, so a
                // successful reply replaces the old rows instead of adding to them.
                getTradeList("刷新");
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {

            default:
                break;
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {


            default:
                break;
        }
        // Hides the progress bar once the reply for request 465 has been handled.
        switch (request.getId()) {

            case 465:
                progressbar.setVisibility(View.GONE);
                break;


        }
    }


    /**
     * 获取使用记录列表
     */
    private void getTradeList(String msg) {
        // Request id 465 is the value that callBackForServerData, callBackForServerFailed and
        // callAfterDataBack switch on. msg is passed as the fourth constructor argument.
        // parseTimesAndMoneyData compares request.getDescription() with the same refresh string.
        HashMap params = new HashMap<>();
        params.put("uid", getCurrentUser().getId());
        params.put("v", getVersionString());
        HttpRequest request = new HttpRequest(465, "http://server.example/mustarriveorder/timesrecord", params, msg) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                // This typed parse wraps items as Trade objects. The rows shown here are built
                // instead from the raw reply in parseTimesAndMoneyData, as EntityArriveLog items.
                return new MResult<Trade>(json) {
                    @Override
                    public Trade parse(JSONObject json) throws DataParseException {
                        return new Trade(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * errcode 0 means success. Any other errcode ends the refresh as failed and shows the data
     * field, or a generic failure text, as a toast. For example, the reply
     * {errcode:0,data:[{..},{..}]} after a refresh leaves exactly two rows.
     */
    private void parseTimesAndMoneyData(HttpRequest request, String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            int errcode = jsonObject.getInt("errcode");
            if (errcode == 0) {
                if ("刷新".equals(request.getDescription())) {
                    mRecyclerView.refreshSuccess();
                    tradelist.clear();
                }
                // If data is missing or is not an array, nothing is added, so after a refresh the
                // list stays empty and the empty view is shown.
                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray) {
                    try {
                        String data = jsonObject.getString("data");
                        Type listType = new TypeToken<List<EntityArriveLog>>() {
                        }.getType();
                        ArrayList<EntityArriveLog> today_list = (ArrayList<EntityArriveLog>) new Gson().fromJson(data, listType);
                        tradelist.addAll(today_list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != tradelist && tradelist.size() != 0) {
                    emptyview.setVisibility(View.GONE);
                    // The adapter keeps a reference to tradelist, so later replies only need
                    // notifyDataSetChanged rather than a new adapter.
                    if (adapter == null) {
                        adapter = new ArriveTradeListRecyclerAdapter(mContext, tradelist);
                        adapter.setItemOnClickListener(itemonClickListener);
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    emptyview.setVisibility(View.VISIBLE);
                    // Notifying an existing adapter even when the list is empty makes it drop the
                    // rows that a refresh cleared.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else {
                mRecyclerView.refreshFail();
                ToastUtil.showToast(ArriveTradeListActivity.this, jsonObject.has("data") ? jsonObject.getString("data") : "请求失败");
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing errcode is logged and ends the refresh as failed, without
            // a toast.
            e.printStackTrace();
            mRecyclerView.refreshFail();
        }

    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        switch (request.getId()) {
            case 465:
                parseTimesAndMoneyData(request, result);
                break;

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {


            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {

            case 465:
               // Shows the message carried in the failed result.
               ToastUtil.showToast(mappContext,result.getMsg());

        }

    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the refresh state so the pull indicator does not keep spinning when there is no
        // network.
        mRecyclerView.refreshFail();
    }
}
