/*
 * Shows a paged visitor list for one service account: yesterday's new potential clients for type
 * 1, or all visitors so far for type 2. onCreate reads the arguments from newInstance, sets up the
 * label, RecyclerView and adapter, and loads page 1. The refresh layout then resets page to 1 on
 * pull-down, or adds one on load-more, and calls getFangkeData again. The shared page field
 * decides whether a response replaces or extends fangkeDataList, and it is rolled back when a
 * load-more request fails.
 */
package org.lanvavo.dingwork.mediaaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.authentication.activity.AuthenticationTipsActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.adapter.FangkeAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.FangkeData;
import org.lanvavo.dingwork.mediaaccount.entity.FangkeData1;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;

public class FangkeFragment extends BaseFragment {

    private TextView fangkeNumTv;
    private RecyclerView fangkeRcv;
    FangkeAdapter fangkeAdapter ;
    List<FangkeData> fangkeDataList ;
    private SmartRefreshLayout smartRefreshLoadmoreLayout ;
    int type ; //-- 1 - 昨日新增潜在客户 2 - 累计访客客户
    String businessId ;//--哪个服务号

    /**
     * Page numbers start at 1. page_size is both the request size and the threshold that decides
     * whether load-more stays on.
     */
    int page = 1 ;
    int page_size = 15 ;
    private LinearLayout emptyView;


    public static FangkeFragment newInstance(int param1, String param2) {
        FangkeFragment fragment = new FangkeFragment();
        Bundle args = new Bundle();
        args.putInt("type", param1);
        args.putString("businessId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The views used just below are bound in
        // findView, so they must exist by the time the label and RecyclerView are touched.
        setContentView(R.layout.fragment_fangke);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing type key falls back to 1. With no arguments at all, type stays 0 and
            // businessId stays null, so no label is set and getFangkeData goes to the clientCount
            // endpoint.
            type = getArguments().getInt("type",1);
            businessId = getArguments().getString("businessId");
        }

        if (type == 1) {
            fangkeNumTv.setText("昨日新增");
        }else if (type == 2){
            fangkeNumTv.setText("累计访客");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fangkeRcv.setLayoutManager(layoutManager);

        fangkeAdapter = new FangkeAdapter(getContext(), fangkeDataList);
        fangkeAdapter.setOnClickgotoAuthenticationListener(onClickgotoAuthenticationListener);
        fangkeAdapter.setOnClickItemListener(new FangkeAdapter.OnClickItemListener() {
            @Override
            public void clickItem(FangkeData fangkeData) {
                //--进入他的名片
                Intent intent = new Intent(getActivity(), PersonalMediaActivity.class);
                //--如果是自己的话，直接进入这个界面
                if (getUser().getId().equals(fangkeData.getClient_id())) {
                    intent.putExtra("userid", fangkeData.getClient_id());
                    intent.putExtra("type", PersonalMediaActivity.TYPE_OWN);
                } else {
                    intent.putExtra("userid", fangkeData.getClient_id());
                    intent.putExtra("type", PersonalMediaActivity.TYPE_OTHWERS);
                }
                startActivity(intent);
            }
        });
        fangkeRcv.setAdapter(fangkeAdapter);

        getFangkeData();

    }

    @Override
    protected void findView() {
        fangkeNumTv = (TextView) rootView.findViewById(R.id.fangkeNumTv);
        fangkeRcv = (RecyclerView) rootView.findViewById(R.id.fangkeRcv);
        smartRefreshLoadmoreLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
        emptyView  = (LinearLayout) rootView.findViewById(R.id.emptyView);

        smartRefreshLoadmoreLayout.setRefreshHeader(new ClassicsHeader(getActivity(), "下拉刷新", "正在刷新", "释放刷新")) ;
        smartRefreshLoadmoreLayout.setRefreshFooter(new CustomFooter(getActivity())) ;

    }

    @Override
    protected void setListener() {
        smartRefreshLoadmoreLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down restarts from page 1, so the next success replaces the list instead of
                // appending to it.
                page = 1 ;
                getFangkeData();
            }
        });

        smartRefreshLoadmoreLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // page is raised before the request; the failure callbacks lower it again if the
                // request does not succeed.
                page ++ ;
                getFangkeData();
            }
        });

    }

    View.OnClickListener onClickgotoAuthenticationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Looks up the locally stored group for this service account and the current user, and
            // passes it to the certification tip screen.
            Group group = GroupListDBClient.get(mappContext).select(businessId, getUser().getId());
            Intent intent = new Intent(getActivity(), AuthenticationTipsActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("entry",2);//--申请认证
            startActivity(intent);

        }
    };

    private void getFangkeData() {
        String url = "" ;
        // Type 1 uses the yesterday endpoint; every other value, including 2 and an unset 0, uses
        // the cumulative one.
        if (type == 1) {
            url = "http://api.example/app/company/yesterClient";
        } else {
            url = "http://api.example/app/company/clientCount";
        }
        HashMap<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("user_id", getUser().getId());
        mapParam.put("company_id", businessId);
        mapParam.put("page", page + "");
        mapParam.put("page_size", page_size + "");
        // Keeps the page this request asks for, so the failure callbacks can tell whether page has
        // moved since. If a pull-down reset page to 1 while a page 3 request was pending, page no
        // longer equals 3 and the reset is kept.
        final int requestPage = page;

        getDataFromServer(url, mapParam, new HttpCallback() {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new NewResult(json, FangkeData1.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse response) {
                FangkeData1 fangkeData1 = (FangkeData1) ((NewResult) response).getData();
                // A full page means more may follow: 15 rows keep load-more on, while 9 rows turn
                // it off, treating a short page as the last.
                if (fangkeData1.getData().size() >= page_size) {
                    smartRefreshLoadmoreLayout.setEnableLoadMore(true);
                }else {
                    smartRefreshLoadmoreLayout.setEnableLoadMore(false);
                }
                // Page 1 replaces the list, and later pages append to it, so the list grows to 15,
                // 30, then 45 rows over three full loads.
                if (page == 1) {
                    smartRefreshLoadmoreLayout.finishRefresh();
                    fangkeDataList = fangkeData1.getData();
                } else {
                    smartRefreshLoadmoreLayout.finishLoadMore();
                    fangkeDataList.addAll(fangkeData1.getData());
                }

                // An empty result hides the list and shows the empty view with a count of 0.
                // Otherwise the label shows the server's total count, not the number of rows
                // loaded so far.
                if (fangkeDataList!=null && fangkeDataList.size() > 0) {
                    smartRefreshLoadmoreLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    fangkeNumTv.setText(fangkeData1.getCount() + "人");
                    fangkeAdapter.setDatas(fangkeDataList);
                }else {
                    smartRefreshLoadmoreLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    fangkeNumTv.setText(0 + "人");
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                // Ends whichever spinner was running. On a failed load-more, page drops back to
                // one below the failed page, so the next load-more asks for that page again: page
                // 3 fails, page becomes 2, and the next pull asks for 3.
                if (page == 1) {
                    smartRefreshLoadmoreLayout.finishRefresh();
                } else {
                    smartRefreshLoadmoreLayout.finishLoadMore();
                    if (page == requestPage) {
                        page = requestPage - 1;
                    }
                }

            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
                // Applies the same rollback on a network error. The requestPage > 1 check keeps a
                // failed first load from setting page to 0.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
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
     * These hooks are empty; the visitor request in getFangkeData handles its results in its own
     * HttpCallback.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult message) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult message) {

    }

}
