/*
 * Lists the user's exchange records as pages of Purchase items in a RecyclerView. getData requests
 * one page and appends the result to mList, which the PurchaseAdapter shares. The adapter's
 * load-more callback then asks for the next page. currentPage tracks the next page to fetch, and
 * loadMoreComplete allows only one load-more request at a time. Tapping a record opens a web page
 * for that order. The empty layout replaces the list when nothing comes back.
 */
package org.lanvavo.dingwork.rewardpoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rewardpoints.adapter.PurchaseAdapter;
import org.lanvavo.dingwork.rewardpoints.entity.Purchase;
import org.lanvavo.dingwork.view.CustomLoadMoreView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class PurchaseRecordActivity extends BaseActivity implements View.OnClickListener {
    private TextView mBtnGetmoney;
    PurchaseAdapter adapter;
    private LinearLayout mEmptyLayout;
    private ImageButton mButtonTitleLeft;
    private Button mButtonTitleRight;
    private TextView mTvTitleRight;
    private ImageView mIvRight;
    private TextView mTextTitle;
    private ImageView mTitleBottomLine;
    private FrameLayout mTitle;
    private RecyclerView mRvPurchase;
    /**
     * This same list object backs the adapter, so appending to it and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    private List<Purchase> mList = new ArrayList<>();
    /**
     * The page to request next. It starts at 1 and goes up only after a successful response, so a
     * failed page is requested again on the next attempt.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * True when no load-more request is in flight. The delayed load-more task clears it and
     * onAfter sets it back.
     */
    private boolean loadMoreComplete = true;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. This class never calls findView or setListener
        // itself, and their view lookups and the adapter depend on this layout.
        setContentView(R.layout.activity_purchaserecord);
        super.onCreate(savedInstanceState);
        // Loads the first page directly. This call does not touch loadMoreComplete.
        getData(1);
    }


    @Override
    protected void findView() {
        mBtnGetmoney = (TextView) findViewById(R.id.btn_getmoney);
        mBtnGetmoney.setOnClickListener(this);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText("兑换记录");
        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);
        mRvPurchase = (RecyclerView) findViewById(R.id.rv_purchase);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvPurchase.setLayoutManager(layoutManager);
        adapter = new PurchaseAdapter(mList);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        mRvPurchase.setAdapter(adapter);
    }

    /**
     * Sends user_id, page and page_size. The response is parsed as a JSON array of Purchase
     * objects.
     */
    private void getData(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("page", "" + page);
        params.put("page_size", "" + pageSize);
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "http://flow.rewards.example/integral/index/record", params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonArray(json.toString(), Purchase.class);
            }
        }, new AbsNetWorkCallBack<List<Purchase>>() {
            @Override
            public void onSuccess(HttpRequest request, List<Purchase> data) {
                // A short page marks the end of the list. For example, 7 records against a
                // pageSize of 20 ends paging, and load-more is no longer offered.
                if (data.size() < pageSize)
                    adapter.loadMoreEnd(true);
                mList.addAll(data);
                // Runs only when the first page returns nothing. After at least one record has
                // loaded, a later empty page does not show the empty layout.
                if (mList.size() <= 0) {
                    showEmpty();
                }
                adapter.notifyDataSetChanged();
                currentPage++;
                adapter.loadMoreComplete();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
                // Both server errors and network errors let the adapter show its retry state, and
                // currentPage stays unchanged.
                adapter.loadMoreFail();
            }

            @Override
            public void onNetWorkFailure(int errorCode, HttpRequest request) {
                adapter.loadMoreFail();
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                // Runs after success or failure alike, so the next scroll to the bottom can start
                // another request.
                loadMoreComplete = true;
            }
        });
    }

    private void showEmpty() {
        mRvPurchase.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The 500 ms delay, together with the flag check inside it, throttles repeated
                // load-more callbacks. A callback that arrives while a request is pending does
                // nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreComplete) {
                            loadMoreComplete = false;
                            getData(currentPage);
                        }
                    }
                }, 500);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(PurchaseRecordActivity.this, CommonWebActivity.class);
                // Reads the order id from mList at the clicked position. This relies on the
                // adapter showing mList in the same order.
                intent.putExtra("weburl", "http://web.rewards.example/integral/v3/#/changeResult?from=2&id=" + mList.get(position).getOrder_id());
                startActivity(intent);
            }
        });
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

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getmoney:
                // The empty layout's button leads to TaskActivity, and the title's left button
                // closes the screen.
                startActivity(new Intent(this, TaskActivity.class));
                break;
            case R.id.button_title_left:
                finish();
                break;
        }
    }
}
