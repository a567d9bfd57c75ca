/*
 * Shows a paged list of business entries for one city, loaded from a server endpoint, with
 * pull-to-refresh and load-more. onCreate picks the city from the saved preference, then the app's
 * current position, or else requests a location that answers by broadcast, and then fetches page
 * 1. The location broadcast, a city chosen in CityChoiceActivity and pull-to-refresh each restart
 * at page 1 with service_id "0". getBusiness is the single loader: its callback replaces the list
 * on page 1, appends on later pages, keeps the server's service_id for the next page and switches
 * load-more on or off. Item and hot-word taps open detail web pages or search.
 */
package org.lanvavo.dingwork.infostream.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.infostream.activity.CityChoiceActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;
import org.lanvavo.dingwork.infostream.adapter.BusinessInfoAdapter;
import org.lanvavo.dingwork.infostream.entity.BusinessInfo;
import org.lanvavo.dingwork.infostream.entity.BusinessInfoNew;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.infostream_business.activity.SearchBusinessInfoActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class BusinessInfoFragment extends BaseFragment {
    /**
     * Receives the location broadcast; it is registered on the host activity in onCreate and
     * unregistered in onDestroy.
     */
    protected BroadcastReceiver mReceiver1;
    BusinessInfoAdapter businessInfoAdapter;
    List<BusinessInfo> businessInfos = new ArrayList<>();
    List<String> hotWords = new ArrayList<>();
    private XRecyclerView businessRcv;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView businessCityTv;
    private ImageView search_lay2;
    private TextView search_txt;
    private String business_city;
    /**
     * Lets a location result fill business_city only once; later location broadcasts just reload
     * the list.
     */
    boolean isFirstLocation = true;
    /**
     * Page last requested; it is raised before a load-more request and rolled back if that request
     * fails.
     */
    int page = 1;
    /**
     * True only while a location request started by getLocation is pending, so handleEvent ignores
     * location broadcasts it did not ask for.
     */
    boolean getlocationing = false;
    /**
     * Value returned by the server and sent back with the next page request; "0" starts from the
     * beginning.
     */
    String service_id = "0";
    /**
     * Rows per page; a first page shorter than this turns load-more off.
     */
    int page_size = 10;
    private RelativeLayout search_lay;
    private Toolbar toolbar;
    private AppBarLayout app_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views read below are assigned only in findView, so they must already be bound when
        // super.onCreate returns; the layout is therefore set before it.
        setContentView(R.layout.fragment_info_business);
        super.onCreate(savedInstanceState);
        businessCityTv.setVisibility(View.GONE);
        initRecyclerView();
        registerReceiver();
        business_city = PreferenceUtil.getString2(getActivity(), "business_city");
        // With no saved city, fall back to the app's known position; if that has no city either,
        // the city stays empty and a location request starts.
        if (TextUtils.isEmpty(business_city)) {
            Position position = getApplicationContext().getPosition();
            if (position == null || TextUtils.isEmpty(position.getCity())) {
                business_city = "";
                getLocation();
            } else {
                business_city = position.getCity();
            }
        }
        // Page 1 is requested at once even with an empty city; when a location broadcast arrives,
        // handleEvent loads page 1 again.
        if (page == 1) {
            showProgressDialog("正在获取数据");
            service_id = "0";
            getBusiness(page, "0");
        }
        BaseUtil.setUmengEvent(getContext(),"781_look_business_list");
    }

    private void registerReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("org.lanvavo.dingwork.location");
        mReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        getActivity().registerReceiver(mReceiver1, intent);
    }

    private void getLocation() {
        // Set before starting the request so that handleEvent accepts the broadcast that answers
        // it.
        getlocationing = true;
        getApplicationContext().nowgetlocation();
    }

    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
            // Broadcasts that arrive when no request from this fragment is pending are dropped,
            // and the flag is cleared so only one reload follows each request.
            if (!getlocationing) {
                return;
            }
            getlocationing = false;
            boolean location_success = intent.getBooleanExtra("success", false);
            if (location_success) {
                // On the first successful fix, take the city from the app's position unless a city
                // is already saved; a city chosen in the picker takes precedence.
                if (isFirstLocation) {
                    String location_city = PreferenceUtil.getString2(getActivity(), "business_city");
                    if (TextUtils.isEmpty(location_city)) {
                        if (getApplicationContext().getPosition() != null) {
                            business_city = getApplicationContext().getPosition().getCity();
                        } else {
                            business_city = "";
                        }
                    }
                    isFirstLocation = false;
                }
            }
            // Page 1 is reloaded whether locating succeeded or failed, using business_city as it
            // now stands.
            page = 1;
            service_id = "0";
            getBusiness(1, "0");
        }

    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver1);
        super.onDestroy();
    }

    private void initRecyclerView() {//初始化RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        businessRcv.setLayoutManager(linearLayoutManager);
        // The adapter starts with this list instance; later loads pass the current list to it
        // through setBusinessInfos.
        businessInfoAdapter = new BusinessInfoAdapter(getActivity(), businessInfos, false);
        businessRcv.setAdapter(businessInfoAdapter);
        businessInfoAdapter.setOnClickItemListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter puts the BusinessInfo on each clicked view. A company entry
                // (isCompany 1) opens the enterprise detail page by credit code. Any other entry
                // opens the service detail page, using the company id as credit_code together with
                // the entry id.
                BusinessInfo businessInfo = (BusinessInfo) view.getTag();
                if (1 == businessInfo.getIsCompany()) {
                    BaseUtil.setUmengEvent(getContext(),"781_business_details");
                    Intent intent = new Intent(getActivity(), InfoStreamBusinessActivity.class);
                    intent.putExtra("weburl", "https://web.app.example/enterprise/v3/#/detail?creditcode=" + businessInfo.getCreditCode());
                    startActivity(intent);
                } else {// 商户跳转
                    Intent intent = new Intent(getActivity(), InfoStreamBusinessActivity.class);
                    intent.putExtra("weburl", "https://web.app.example/enterprise/v3/#/servicedetail?credit_code=" + businessInfo.getCompanyId() + "&service_id=" + businessInfo.getId());
                    startActivity(intent);
                }
            }
        });
        businessInfoAdapter.setOnClickHotWordListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag of a hot-word view is the word itself; the search opens with it and the
                // current city.
                String hotWord = (String) view.getTag();
                SearchBusinessInfoActivity.startAction(getActivity(), hotWord,business_city);
            }
        });
        // The XRecyclerView's own pull and load-more are turned off; SmartRefreshLayout handles
        // both gestures.
        businessRcv.setPullRefreshEnabled(false);
        businessRcv.setLoadingMoreEnabled(false);
    }
    @Override
    protected void findView() {
        businessRcv = (XRecyclerView) rootView.findViewById(R.id.businessRcv);
        smartRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshLayout);
        businessCityTv = (TextView) rootView.findViewById(R.id.businessCityTv);
        search_lay2 = (ImageView) rootView.findViewById(R.id.search_lay2);
        search_txt = (TextView) rootView.findViewById(R.id.search_txt);
        search_lay = (RelativeLayout) rootView.findViewById(R.id.search_lay);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity(), "下拉刷新", "正在刷新",
                "释放刷新"));// 设置 Header
        smartRefreshLayout.setRefreshFooter(new CustomFooter(getActivity()));// 设置 Footer
    }

    @Override
    protected void setListener() {
        // Pull-down resets the page and the server cursor so the list is rebuilt from the start.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {// 下拉事件监听
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                service_id = "0";
                getBusiness(page,service_id);
            }

        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {// 上拉事件监听
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request; the failure callbacks lower it again.
                page++;
                getBusiness(page,service_id);
            }
        });
        search_lay2.setOnClickListener(new View.OnClickListener() {// 搜索

            @Override
            public void onClick(View view) {
                BaseUtil.setUmengEvent(getContext(),"781_business_click_search");
                // Search from the toolbar opens with no word and no city.
                SearchBusinessInfoActivity.startAction(getActivity(),"","");
            }
        });
        businessCityTv.setOnClickListener(new View.OnClickListener() {// 城市

            @Override
            public void onClick(View v) {
                // Request code 0; onActivityResult checks only the result code, 1000.
                startActivityForResult(new Intent(getActivity(), CityChoiceActivity.class)
                        .putExtra("city",business_city),0);
            }
        });
    }

    /**
     * The page and service_id parameters shadow the fields. The callbacks test the request's own
     * page and reach the fields through BusinessInfoFragment.this.
     */
    private void getBusiness(final int page, String service_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        params.put("service_id", service_id);
        params.put("city", business_city);
        getDataFromServer("https://company.app.example/app/index/indexv2", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<>(jsonObject, BusinessInfoNew.class);
            }
            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                NewResult<BusinessInfoNew> newNewResult = (NewResult<BusinessInfoNew>) netResponse;
                BusinessInfoNew businessInfoNew = newNewResult.getData();
                if (businessInfoNew != null) {
                    // Keep the server's service_id so the next load-more continues from it.
                    BusinessInfoFragment.this.service_id = businessInfoNew.getService_id();
                }
                // Page 1 replaces the list. A later page appends to it, and an empty or missing
                // page turns load-more off.
                if (page == 1) {
                    if (businessInfoNew != null) {
                        businessInfos = businessInfoNew.getList();
                    } else {
                        businessInfos = new ArrayList<>();
                    }
                    smartRefreshLayout.finishRefresh();// 结束下拉刷新...
                    // With page_size 10, a first page of 10 rows turns load-more on and a first
                    // page of 7 turns it off.
                    if (businessInfos.size() >= page_size) {
                        smartRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
                    }
                } else {
                    if (businessInfoNew != null) {
                        if (businessInfoNew.getList() == null || businessInfoNew.getList().size() <= 0) {
                            smartRefreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
                        } else {
                            businessInfos.addAll(businessInfoNew.getList());
                            smartRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
                        }
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
                    }
                    smartRefreshLayout.finishLoadMore();// 结束上拉刷新...
                }
                // Runs for every page, because on page 1 businessInfos may now be a different list
                // instance.
                businessInfoAdapter.setBusinessInfos(businessInfos);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    // The page is rolled back only if no newer request has changed it. For
                    // example, a load-more for page 3 fails while the field is still 3, so it
                    // returns to 2 and the next load-more asks for 3 again.
                    if (BusinessInfoFragment.this.page == page) {
                        BusinessInfoFragment.this.page = page - 1;
                    }
                    smartRefreshLayout.finishLoadMore(false);
                }
                ToastUtil.showToast(getContext(), netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
                // A network failure ends the same indicator and rolls the page back the same way,
                // but shows no toast.
                if (page == 1){
                    smartRefreshLayout.finishRefresh(false);
                }else {
                    if (BusinessInfoFragment.this.page == page) {
                        BusinessInfoFragment.this.page = page - 1;
                    }
                    smartRefreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {
                // Closes the progress dialog opened in onCreate; it runs after every request of
                // this loader.
                cancelProgressDialog();
            }
        });
    }
    /**
     * Fetches the hot-word list and hands it to the adapter, replacing hotWords; a failure only
     * shows the server message.
     */
    private void getBusinessHotWords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser().getId());
        getDataFromServer("https://company.app.example/app/index/hotWord", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<>(jsonObject, String.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                NewResult<String> newNewResult = (NewResult<String>) netResponse;
                hotWords = newNewResult.getDatas();
                businessInfoAdapter.setHotWords(hotWords);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(getContext(), netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Requests in this class handle their results in their own HttpCallback objects; these
     * base-class hooks are left empty.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {


    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 marks a city chosen in CityChoiceActivity. The city is saved so that the next
        // onCreate uses it first, then the label is updated and page 1 is reloaded.
        if (resultCode == 1000){
            String city = data.getStringExtra("city");
            PreferenceUtil.putString2(getActivity(), "business_city", city);
            business_city = city;
            businessCityTv.setText(city);
            page = 1;
            service_id = "0";
            getBusiness(1, "0");
        }
    }
}
