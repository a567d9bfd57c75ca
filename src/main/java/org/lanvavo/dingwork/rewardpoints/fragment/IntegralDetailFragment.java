/*
 * Shows one filtered list of reward-point or voucher records in a RecyclerView, or an empty-state
 * panel with a status-specific message when there are none. The owner calls setStatusAndArguments,
 * and optionally setActivity, before the fragment resumes. The first onResume sends a single
 * network request for the records and caches the reply in mListDatas; later resumes only redraw
 * from that cache. A successful reply fills the list through setDataFill and forwards the summary
 * totals to the owning activity. The gain link opens the task screen and passes along the jifen
 * string.
 */
package org.lanvavo.dingwork.rewardpoints.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rewardpoints.activity.PurchasDetailActivity;
import org.lanvavo.dingwork.rewardpoints.activity.TaskActivity;
import org.lanvavo.dingwork.rewardpoints.adapter.PurchaseDetailAdapter;
import org.lanvavo.dingwork.rewardpoints.entity.PurchaseDetail;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * 积分明细界面 fragment
 */
public class IntegralDetailFragment extends Fragment {

    private PurchaseDetailAdapter mAdapter;

    /**
     * Large enough that one request returns the whole list; this fragment does no paging.
     */
    private static final int PAGE_SIZE = 10000;
    private LinearLayout mEmptyLl;
    private TextView mEmptyTv;
    private TextView mGainTv;
    /**
     * Sent as the request's "status" filter, and also used to pick the empty-state text; only -1
     * and 0 show the gain link.
     */
    private int mStatus;
    /**
     * Set on the first resume and never cleared, so each fragment instance sends at most one
     * request.
     */
    private boolean isRequest = false;//防止被多次请求
    /**
     * Stays null until a reply carries at least one item, and is then reused on every later
     * resume.
     */
    private List<PurchaseDetail.Data> mListDatas;
    private RecyclerView mRecyclerView;
    private PurchasDetailActivity mActivity;
    private Context mContext;
    private String jifen;


    /**
     * Must run before onResume, because both values are read there; it returns this so calls can
     * be chained.
     */
    public IntegralDetailFragment setStatusAndArguments(int status, String jifen) {
        mStatus = status;
        this.jifen = jifen;
        return this;
    }

    /**
     * Optional; while it is null, the totals in the reply are not forwarded anywhere.
     */
    public IntegralDetailFragment setActivity(PurchasDetailActivity activity ){
        this .mActivity= activity;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager and for the Intent built in the gain-link click handler.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_integral_details_layout, container, false);
        mEmptyLl = (LinearLayout) inflate.findViewById(R.id.empty_ll);
        mEmptyTv = (TextView) inflate.findViewById(R.id.empty_tv);
        mGainTv = (TextView) inflate.findViewById(R.id.gain_tv);
        mGainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, TaskActivity.class).putExtra("jifen",jifen));
            }
        });
        mRecyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no rows; setDataFill hands it data through refreshDatas once
        // data is cached.
        mAdapter = new PurchaseDetailAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chooses the text by status, for example 1 gives the "not consumed" message; any other
        // value, such as 2, falls through to the generic message.
        mEmptyTv.setText(
                mStatus == -1 ? "暂无代金券记录，快去做任务赚取吧" :
                        mStatus == 0 ? "暂未获得代金券，快去做任务赚取吧" :
                                mStatus == 1 ? "暂未消耗代金券" :
                                        mStatus == 3 ? "暂无过期代金券" :
                                                "暂无代金券");
        mGainTv.setVisibility(mStatus == -1 || mStatus == 0 ? View.VISIBLE : View.GONE);
        // When returning to this screen, for example from TaskActivity, the cached list is redrawn
        // without a new request.
        if (isRequest) {
            setDataFill();
            return;
        }
        // The flag is set before the request goes out, so a second resume while the reply is
        // pending does not send again.
        isRequest = true;
        initData();
    }

    private void initData() {
        String urlStr = "http://flow.example/integral/index/userIntegralV2";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", DingdingApplication.getInstance().getCurrentUser().getId());//我的user_id
        paramsMap.put("status", String.valueOf(mStatus));//状态值
        paramsMap.put("page_size", String.valueOf(PAGE_SIZE));//单页条数
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, urlStr, paramsMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString(), PurchaseDetail.class);
            }
        }, new AbsNetWorkCallBack<PurchaseDetail>() {
            @Override
            public void onSuccess(HttpRequest request, PurchaseDetail purchaseDetail) {
                // Only a non-empty list replaces the cache; a null or empty data list keeps the
                // previous value, which on the first load is null, so the empty panel shows.
                if (purchaseDetail.data != null && purchaseDetail.data.size() > 0) {
                    mListDatas = purchaseDetail.data;
                }
                setDataFill();
                if (mActivity != null){
                    // The totals are forwarded even when the list itself was empty.
                    mActivity.setCardData(purchaseDetail.total,purchaseDetail.consume,purchaseDetail.integral,purchaseDetail.date);
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult) {

            }
        });
    }

    /**
     * Switches between the list and the empty panel based only on the cached data, so it gives the
     * same result on the first load and on later resumes.
     */
    private void setDataFill() {
        if (mListDatas == null || mListDatas.size() == 0) {//隐藏
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLl.setVisibility(View.VISIBLE);
        } else {
            mEmptyLl.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.refreshDatas(mListDatas);
        }
    }


}
