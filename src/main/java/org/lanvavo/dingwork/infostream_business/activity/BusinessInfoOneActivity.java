/*
 * Shows one section of a company's details as a vertical list of key/value rows, fetched from the
 * server for the credit code passed in. startAction packs the credit code, a section code and a
 * title into the Intent, getExras reads them back, and onCreate picks one of two requests by
 * section code. Both success callbacks refill the shared businessInfoListBeans list, switch
 * between the RecyclerView and the noResultLl placeholder, and hand the list to
 * businessInfoOneAdapter. The callbacks use the adapter assigned at the end of onCreate, so the
 * response must arrive after onCreate returns.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.adapter.BusinessInfoOneAdapter;
import org.lanvavo.dingwork.infostream_business.entity.BusinessGongshangInfo;
import org.lanvavo.dingwork.infostream_business.entity.BusinessInfoListBean;
import org.lanvavo.dingwork.infostream_business.entity.BusinessOtherInfo;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * Acts as its own click listener; setListener wires only the title bar's back button to it.
 */
public class BusinessInfoOneActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerview;
    private LinearLayout noResultLl;
    /**
     * Credit code of the company, sent as the credit_code parameter of both requests.
     */
    String businessId;
    /**
     * Section selector: the value gongshang picks the fixed registration request, and any other
     * value, null included, is sent as the code parameter of the accessory request.
     */
    String aboutCode;
    String title;
    /**
     * Backing list shared with businessInfoOneAdapter from onCreate onward; each successful
     * response clears and refills this same instance rather than replacing it.
     */
    ArrayList<BusinessInfoListBean> businessInfoListBeans=new ArrayList<>();
    BusinessInfoOneAdapter businessInfoOneAdapter;
    /**
     * The keys businessId, aboutCode and title must match the ones getExras reads; a null argument
     * arrives as a null extra.
     */
    public static void startAction(Context context,String businessId,String aboutCode,String title){
        Intent intent = new Intent(context,BusinessInfoOneActivity.class);
        intent.putExtra("businessId",businessId);
        intent.putExtra("aboutCode",aboutCode);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_info_one);
        // Needs text_title and title to be set already; in this class only findView and getExras
        // assign them, so both must have run before this point.
        text_title.setText(title);
        // Putting the constant first keeps a missing aboutCode from throwing: a null aboutCode,
        // for example, selects getBusinessOtherInfo.
        if ("gongshang".equals(aboutCode)){
            getBusinessGongshanInfo();
        }else{
            getBusinessOtherInfo();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        // The adapter starts on the still-empty shared list, which the request started above fills
        // later and passes on through setDatas.
        businessInfoOneAdapter = new BusinessInfoOneAdapter(this,businessInfoListBeans);
        recyclerview.setAdapter(businessInfoOneAdapter);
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
        // Reads the three extras under the same keys startAction writes; a missing one leaves its
        // field null.
        businessId = mIntent.getStringExtra("businessId");
        aboutCode = mIntent.getStringExtra("aboutCode");
        title = mIntent.getStringExtra("title");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_title_left:
                // Closing is the only action; any other clicked id falls through the switch and is
                // ignored.
                finish();
                break;
        }
    }
    //工商信息
    private void getBusinessGongshanInfo() {
        // Sends the logged-in user's id and the credit code; no section code goes out because this
        // endpoint returns one fixed record.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("credit_code", businessId);

        getDataFromServer("https://api.example/app/company/gongshang", params, new HttpCallback() {

            @Override
            public void onBefore() {

            }

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                // Wraps the JSON in a NewResult typed to BusinessGongshangInfo, which onSuccess
                // casts back and reads through getData.
                NewResult<BusinessGongshangInfo> result = new NewResult<>(
                        json, BusinessGongshangInfo.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                NewResult<BusinessGongshangInfo> result = (NewResult<BusinessGongshangInfo>) netResponse;
                BusinessGongshangInfo data = result.getData();
                // A response without a record shows the placeholder and leaves the previous list
                // content untouched.
                if (data==null){
                    noResultLl.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                    return;
                }
                noResultLl.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                // Clearing first keeps a repeated response from appending a second copy of the
                // rows.
                businessInfoListBeans.clear();
                // Builds seventeen rows in a fixed display order; four of them (phone, unified
                // credit code, company type and registration authority) use the three-argument
                // constructor with true.
                businessInfoListBeans.add(new BusinessInfoListBean("法定代表人",data.getLegalPerson()));
                businessInfoListBeans.add(new BusinessInfoListBean("注册资本",data.getRegCapital()));
                businessInfoListBeans.add(new BusinessInfoListBean("注册时间",data.getEstablishTime()));
                businessInfoListBeans.add(new BusinessInfoListBean("企业状态",data.getComStatus()));
                businessInfoListBeans.add(new BusinessInfoListBean("电话",data.getTel(),true));
                businessInfoListBeans.add(new BusinessInfoListBean("邮箱",data.getEmail()));
                businessInfoListBeans.add(new BusinessInfoListBean("公司网站",data.getUrl()));
                businessInfoListBeans.add(new BusinessInfoListBean("统一信用代码",data.getCreditCode(),true));
                businessInfoListBeans.add(new BusinessInfoListBean("组织机构代码",data.getOrgCode()));
                businessInfoListBeans.add(new BusinessInfoListBean("纳税人识别号",data.getTaxNo()));
                businessInfoListBeans.add(new BusinessInfoListBean("企业类型",data.getCompanyType(),true));
                businessInfoListBeans.add(new BusinessInfoListBean("所属行业",data.getTwoIndustry()));
                businessInfoListBeans.add(new BusinessInfoListBean("营业期限起止",data.getBusinessTerm()));
                businessInfoListBeans.add(new BusinessInfoListBean("核准日期",data.getApprovedTime()));
                businessInfoListBeans.add(new BusinessInfoListBean("登记机关",data.getRegIns(),true));
                businessInfoListBeans.add(new BusinessInfoListBean("注册地址",data.getRegLocation()));
                businessInfoListBeans.add(new BusinessInfoListBean("经营范围",data.getBusinessScope()));
                // Hands the refilled list, the same instance the adapter was built with, back to
                // the adapter.
                businessInfoOneAdapter.setDatas(businessInfoListBeans);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // Server-reported failure: the list is hidden, the placeholder is shown and the
                // message carried by the response is toasted.
                noResultLl.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                ToastUtil.showToast(mContext,netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                // Connection failures get only the base callback's handling, so the visible state
                // stays as it was.
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onAfter() {

            }
        });
    }
    //按 aboutCode 获取的附属信息
    private void getBusinessOtherInfo() {
        // Same identity parameters as the registration request plus code, which tells the
        // accessory endpoint which section to return.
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
                // Typed to BusinessOtherInfo; onSuccess reads the result as a list of groups
                // through getDatas.
                NewResult<BusinessOtherInfo> result = new NewResult<>(
                        json, BusinessOtherInfo.class);
                return result;
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                NewResult<BusinessOtherInfo> result = (NewResult<BusinessOtherInfo>) netResponse;
                List<BusinessOtherInfo> datas = result.getDatas();
                // Null and empty group lists both count as no data.
                if (datas==null||datas.size()==0){
                    noResultLl.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                    return;
                }

                noResultLl.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                businessInfoListBeans.clear();
                // First pass drops every row whose key is null or empty, since TextUtils.isEmpty
                // covers both. It uses Iterator.remove because removing through the list while
                // iterating would throw ConcurrentModificationException. This edits the lists
                // inside the response objects themselves.
                for (int i = 0; i < datas.size(); i++) {
                    List<BusinessInfoListBean> list = datas.get(i).getList();
                    Iterator<BusinessInfoListBean> iterator = list.iterator();
                    while(iterator.hasNext()){
                        BusinessInfoListBean next = iterator.next();
                        if (TextUtils.isEmpty(next.getKey())){
                            iterator.remove();
                        }
                    }
                }
                // Second pass flattens the groups into one list. The first row of each group after
                // the first gets the true flag, while the first group's first row and every later
                // row do not: for groups [A,B] and [C] the output is A, B, C(true). A group
                // emptied by the first pass adds nothing, so with groups [] and [D], D still gets
                // the flag because its group index is 1.
                for (int i = 0; i < datas.size(); i++) {
                    List<BusinessInfoListBean> list = datas.get(i).getList();
                    for (int j = 0; j < list.size(); j++) {
                        if (j==0){
                            if (i==0){
                                businessInfoListBeans.add(new BusinessInfoListBean(list.get(j).getKey(),list.get(j).getValue()));

                            }else{
                                businessInfoListBeans.add(new BusinessInfoListBean(list.get(j).getKey(),list.get(j).getValue(),true));

                            }
                        }else{
                            businessInfoListBeans.add(new BusinessInfoListBean(list.get(j).getKey(),list.get(j).getValue()));

                        }
                    }
                    // Runs once per group with the same list, so after the last group the adapter
                    // holds every flattened row.
                    businessInfoOneAdapter.setDatas(businessInfoListBeans);

                }


            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // Same failure handling as the registration request: placeholder shown and the
                // server message toasted.
                noResultLl.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                ToastUtil.showToast(mContext,netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onAfter() {

            }
        });
    }
}
