/*
 * Shows a paged list of one company's products or services, fetched from a server and displayed in
 * a vertical RecyclerView inside a pull-to-refresh layout. The company id arrives as an intent
 * extra in getExras and is sent with every list request and every detail link. Pulling down resets
 * page to 1 and pulling up increments it, and both then call getProductData. Its callback either
 * replaces or appends to the shared datas list and closes the matching refresh or load-more
 * animation. Tapping a row opens a web detail page in InfoStreamBusinessActivity.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.infostream_business.adapter.BusinessProductAdapter;
import org.lanvavo.dingwork.infostream_business.entity.ProductBean;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.NetResponse;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpCallback;

//产品列表页
public class BusinessProductActivity extends BaseCompatActivity implements View.OnClickListener{

    private ImageButton button_title_left;
    private ImageButton button_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;

    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * The adapter holds the same datas list instance that getProductData fills, so row positions
     * map straight onto indexes of datas.
     */
    BusinessProductAdapter businessProductAdapter;
    ArrayList<ProductBean> datas=new ArrayList<>();
    String businessId;

    /**
     * One-based page number; the refresh and load-more listeners change it before each request,
     * and the failure callbacks roll a load-more step back.
     */
    int page=1;
    /**
     * Page size sent to the server and also the threshold for deciding whether another page may
     * exist.
     */
    int page_size=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_product);
        // text_title is not assigned in this method, so findView must already have bound the views
        // before this line runs.
        text_title.setText("产品/服务");

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        businessProductAdapter=new BusinessProductAdapter(this,datas);
        recyclerView.setAdapter(businessProductAdapter);
        businessProductAdapter.setOnItemClickSomeThingListener(new BusinessProductAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                Intent intent = new Intent(mContext, InfoStreamBusinessActivity.class);
                String url="https://web.service.example/enterprise/v3/#/servicedetail?credit_code="+businessId+"&service_id="+datas.get(position).getId();
                intent.putExtra("weburl", url);
                startActivity(intent);
            }
        });
        // The first load uses the initial page value of 1, so its result replaces rather than
        // appends.
        getProductData();
    }


    /**
     * Requests one page of products for businessId with status fixed at 1; the page number is read
     * from the field at call time, so callers must set page first.
     */
    private void getProductData(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("company_id", businessId);
        params.put("status", "1");
        params.put("page", page+"");
        params.put("page_size", page_size+"");
        getDataFromServer("https://company.service.example/app/service/list", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult<ProductBean>(json, ProductBean.class);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                List<ProductBean> temp=((NewResult<ProductBean>) response).getDatas();
                // A full page suggests more data may follow: with page_size 20, a reply of 20 rows
                // keeps load-more on, while a reply of 13 rows turns it off so the user cannot ask
                // for a page past the end.
                if (temp.size()>=page_size){
                    smartRefreshLayout.setEnableLoadMore(true);
                }else{
                    smartRefreshLayout.setEnableLoadMore(false);
                }
                // Page 1 means a first load or a pull-to-refresh, so old rows are dropped before
                // the new ones are added; any later page is appended after them.
                if (page==1){
                    smartRefreshLayout.finishRefresh();
                    datas.clear();
                }else{
                    smartRefreshLayout.finishLoadMore();
                }
                datas.addAll(temp);
                businessProductAdapter.setDatas(datas);
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                if (page==1){
                    smartRefreshLayout.finishRefresh();
                }else{
                    smartRefreshLayout.finishLoadMore();
                    // Undoes the increment made in onLoadMore so the next pull-up asks for the
                    // same page again instead of skipping it; for example, a failed request for
                    // page 3 leaves page at 2.
                    page--;
                }
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                if (page==1){
                    smartRefreshLayout.finishRefresh();
                }else{
                    smartRefreshLayout.finishLoadMore();
                    // Same rollback as onFailure, for requests that never got a server response.
                    page--;
                }
            }
        });
    }


    @Override
    protected void findView() {
        button_title_left = (ImageButton)findViewById(R.id.button_title_left);
        button_right = (ImageButton)findViewById(R.id.button_right);
        text_title = (TextView)findViewById(R.id.text_title);
        title_bottom_line = (ImageView)findViewById(R.id.title_bottom_line);
        title = (FrameLayout)findViewById(R.id.title);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this,"下拉刷新","正在刷新","释放刷新"));
        smartRefreshLayout.setRefreshFooter(new CustomFooter(this));
    }

    @Override
    protected void getExras() {
        // businessId is null if the launching intent lacks the extra, and it is then sent as-is in
        // the request params and the detail address.
        businessId=mIntent.getStringExtra("businessId");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page=1;
                getProductData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                getProductData();
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;

            default:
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
}
