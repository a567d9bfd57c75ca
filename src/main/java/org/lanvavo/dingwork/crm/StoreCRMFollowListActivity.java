/*
 * Screen listing customer follow-ups. On create it requests the full list from the CRM service and
 * registers a local broadcast receiver that repeats the request when the followup.fresh action
 * arrives. The response is matched by request id 405 in callBackForServerData and parsed into
 * CustomerFollowup objects stored in followupDataList. That is the same list instance handed to
 * StoreCRMFollowUPAdapter in setListener, so clearing and refilling it, then calling
 * notifyDataSetChanged, redraws the rows. After a response or a failure the progress bar is hidden
 * and the empty view is attached.
 */
package org.lanvavo.dingwork.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class StoreCRMFollowListActivity extends BaseActivity {

    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Shared by reference with mAdapter, so it must only be changed in place (clear and add).
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<CustomerFollowup> followupDataList = new ArrayList<>();
    //UI东西
    private ImageButton back;
    private TextView title;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private View emptyLayoutView;
    private StoreCRMFollowUPAdapter mAdapter;

    @Override
    protected void getExras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_follow_list);
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        mFilter = new IntentFilter();
        mFilter.addAction("org.lanvavo.dingwork.crm.followup.fresh");
        // Any code in the app can reload this screen by sending the followup.fresh action through
        // LocalBroadcastManager.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("org.lanvavo.dingwork.crm.followup.fresh".equals(intent.getAction())) {
                    getCustomerFollowList();
                }
            }
        };
        broadcastManager.registerReceiver(mReceiver, mFilter);
        getCustomerFollowList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the receiver, which holds a reference to this activity, from
        // starting new requests after the screen is gone.
        broadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    private void getCustomerFollowList() {
        String url = addCRMWebService("enterprise/customer/lists_all");
        HashMap<String, String> params = new HashMap<String, String>();
        // company_id is sent only when a company group for the current user exists in the local
        // database; user_id is always sent.
        Group group = GroupListDBClient.get(mappContext).getCompany(getCurrentUser().getId());
        if (group != null) {
            params.put("company_id", group.getGroup_id());
        }
        params.put("user_id", getCurrentUser().getId());
        params.put("httptype", "crm");
        // The map returned by setCrmSignCommonData replaces params, so the request uses whatever
        // that helper returns.
        params = BaseUtil.setCrmSignCommonData(mappContext,params);
        // Id 405 is the value callBackForServerData checks to recognise this response.
        getDataFromServer(new HttpRequest(405, url, params) {

            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new MResult<BaseResult>(jo) {

                    @Override
                    public BaseResult parse(JSONObject jo2) throws DataParseException {
                        return new BaseResult(jo2);
                    }

                };
            }

        });
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.title_text);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        emptyLayoutView = findViewById(R.id.empty_layout);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.customer_followup_list);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Both paging and pull-to-refresh are off. Reloads come only from onCreate and the
        // broadcast receiver.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);

        mAdapter = new StoreCRMFollowUPAdapter();
        // The adapter gets the activity's own list instance; callBackForServerData later fills
        // that same object.
        mAdapter.setAllDatas(followupDataList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Both this path and the failure path hide the progress bar and attach the empty view, so
        // the spinner stops whatever the outcome.
        mRecyclerView.setEmptyView(emptyLayoutView);
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        mRecyclerView.setEmptyView(emptyLayoutView);
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {

    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        if (request.getId() == 405) {
            progressbar.setVisibility(View.GONE);
            mRecyclerView.setEmptyView(emptyLayoutView);
            try {
                JSONObject object = new JSONObject(data);
                // Only an errcode of 0 together with a data key replaces the list. Any other
                // response leaves the rows currently shown unchanged.
                if (object.getInt("errcode") == 0 && object.has("data")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // The list is cleared before refilling so a refresh replaces the rows instead
                    // of appending duplicates.
                    followupDataList.clear();
                    if (jsonArray.length()>0){
                        for (int i=0;i<jsonArray.length();i++){
                            try {
                                CustomerFollowup customerFollowup = new CustomerFollowup(jsonArray.getJSONObject(i));
                                followupDataList.add(customerFollowup);
                            } catch (DataParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs even when the array is empty, so an empty result also clears the rows
                    // on screen. This relies on mAdapter already having been created in
                    // setListener.
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
