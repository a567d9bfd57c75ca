/*
 * Shows a company's accessory information as a list of BusinessOtherInfo groups, requested with
 * the credit code and the section code that startAction puts into the Intent. getExras reads those
 * extras, and onCreate sets the title, starts the request and attaches BusinessInfoTwoAdapter. The
 * callbacks then switch between the RecyclerView and the noResultLl placeholder. Unlike
 * BusinessInfoOneActivity, which flattens the same endpoint's data, this activity passes the
 * groups to the adapter as received, with empty-key rows kept. The success callback uses the
 * adapter assigned at the end of onCreate, so the response must arrive after onCreate returns.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.content.Context;
import android.content.Intent;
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
import org.lanvavo.dingwork.infostream_business.adapter.BusinessInfoTwoAdapter;
import org.lanvavo.dingwork.infostream_business.entity.BusinessOtherInfo;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class BusinessInfoTwoActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerview;
    private LinearLayout noResultLl;
    String businessId;
    String aboutCode;
    String title;
    BusinessInfoTwoAdapter businessInfoTwoAdapter;
    /**
     * Empty list given to the adapter in onCreate; a successful response replaces the field with
     * the server's group list, which may be null.
     */
    List<BusinessOtherInfo> businessOtherInfos=new ArrayList<>();
    /**
     * Writes the three extras under the keys getExras reads; aboutCode later becomes the request's
     * code parameter.
     */
    public static void startAction(Context context,String businessId,String aboutCode,String title){
        Intent intent = new Intent(context,BusinessInfoTwoActivity.class);
        intent.putExtra("businessId",businessId);
        intent.putExtra("aboutCode",aboutCode);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_info_one);
        // Requires findView and getExras to have assigned text_title and title before this line.
        text_title.setText(title);
        getBusinessOtherInfo();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        businessInfoTwoAdapter = new BusinessInfoTwoAdapter(this,businessOtherInfos);
        recyclerview.setAdapter(businessInfoTwoAdapter);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        noResultLl = (LinearLayout) findViewById(R.id.noResultLl);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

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
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void getExras() {
        // Missing extras leave these fields null; businessId and aboutCode go into the request map
        // as given.
        businessId = mIntent.getStringExtra("businessId");
        aboutCode = mIntent.getStringExtra("aboutCode");
        title = mIntent.getStringExtra("title");
    }

    //按 aboutCode 获取的附属信息
    private void getBusinessOtherInfo() {
        // Next to the user id and credit code, code selects which accessory section the endpoint
        // returns.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("credit_code", businessId);
        params.put("code", aboutCode);

        getDataFromServer("https://api.example/app/company/accessory", params, new HttpCallback() {

            @Override
            public void onBefore() {

            }

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                // Typed to BusinessOtherInfo so onSuccess can read the groups through getDatas.
                NewResult<BusinessOtherInfo> result = new NewResult<>(
                        json, BusinessOtherInfo.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                NewResult<BusinessOtherInfo> result = (NewResult<BusinessOtherInfo>) netResponse;
                businessOtherInfos = result.getDatas();
                // Null and empty both mean no data: the placeholder is shown and the adapter keeps
                // its previous content.
                if (businessOtherInfos==null||businessOtherInfos.size()==0){
                    noResultLl.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                    return;
                }
                noResultLl.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                // Hands over the response's own list; no rows are filtered or reordered here.
                businessInfoTwoAdapter.setDatas(businessOtherInfos);


            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // Server-reported failure: the placeholder is shown and the response message
                // toasted.
                noResultLl.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                ToastUtil.showToast(mContext,netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                // Network failures get only the base callback's handling.
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onAfter() {

            }
        });
    }

    @Override
    protected void setListener() {
        // The back button is the only view routed to onClick.
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_title_left:
                // finish is the only action; other ids are ignored.
                finish();
                break;
        }
    }
}
