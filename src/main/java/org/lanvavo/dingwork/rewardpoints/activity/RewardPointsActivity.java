/*
 * Shows a rewards page: a two-column grid of redeemable goods under a header with the user's
 * points, growth value, a flipper of recent redemption messages and links to task, lottery, record
 * and detail screens. onCreate starts the goods, message and growth-value requests, and onResume
 * refreshes the points on every return to the screen. Goods load page by page: each success
 * appends to rewardPoints, advances currentpage and tells the adapter whether more pages exist.
 * The loadMoreComplete flag keeps only one load-more request in flight. Scrolling fades in the
 * title bar background and switches the title and status-bar icons between light and dark.
 */
package org.lanvavo.dingwork.rewardpoints.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rewardpoints.adapter.RewardPointAdapter;
import org.lanvavo.dingwork.rewardpoints.entity.GrowthValue;
import org.lanvavo.dingwork.rewardpoints.entity.Message;
import org.lanvavo.dingwork.rewardpoints.entity.RewardPoints;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.LoadMoreViewNone;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class RewardPointsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starting page number; both the initial request and the first value of currentpage use it.
     */
    private int DEDAULT_PAGE = 1;
    private ImageView mButtonTitleLeft;
    private TextView titletext;
    private RecyclerView mRv;
    private RewardPointAdapter mAdapter;
    /**
     * The same list object is handed to the adapter in findView, so the adapter sees items once
     * they are appended here and notifyDataSetChanged is called.
     */
    private List<RewardPoints> rewardPoints = new ArrayList<>();
    private ViewFlipper mVf;
    private RelativeLayout mTicketRl;
    private RelativeLayout mSweepstakeRl;
    /**
     * Next page to request; it advances by one only after a successful page load, so a failed page
     * is requested again on the next load-more.
     */
    private int currentpage = DEDAULT_PAGE;
    private Handler handler = new Handler();
    /**
     * True when no load-more request is running; the load-more runnable clears it before calling
     * getData, and onAfter sets it back.
     */
    private boolean loadMoreComplete = true;
    /**
     * A page that returns fewer than this many items is taken as the last one.
     */
    private int pageSize = 20;
    /**
     * Set from the launching intent in getExras and read in finish.
     */
    private boolean fromPush;
    private View titlelayout;
    private TextView tv_scroe;
    private int uiFlags;
    private TextView memberCenterGrowthValueTv;

    @Override
    protected void setStatusBar() {
        // Transparent status bar and layout flags need API 21 or higher; below that the window
        // keeps its default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw behind the status bar,
            // which the fading title bar depends on.
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            //noinspection ResourceType
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rewordpoints);
        // The layout is set first. The requests start after super.onCreate, and their callbacks
        // use mAdapter, mVf and the header text views that findView assigns.
        super.onCreate(savedInstanceState);
        getData(DEDAULT_PAGE);
        getMessgae();
        getGrowthValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the points shown are refreshed after returning from the task,
        // record or detail screens.
        getScore();
    }

    /**
     * Requests one page of goods for the current user; the parameter shadows the field, which only
     * the success callback advances.
     */
    private void getData(int currentpage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("page", currentpage + "");
        map.put("page_size", pageSize + "");
        HttpRequest req = new HttpRequest(0,//
                "http://flow.app.example/integral/index/goods"
                , map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return BaseResult_New.fromJsonArray(jsonObject.toString(), RewardPoints.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(req, new AbsNetWorkCallBack<List<RewardPoints>>() {
            @Override
            public void onSuccess(HttpRequest request, List<RewardPoints> result) {
                // A short page, for example 7 items against a pageSize of 20, tells the adapter
                // there is no more data to load.
                if (result.size() < pageSize) {
                    mAdapter.loadMoreEnd(true);
                }
                // With 20 items returned for page 1, currentpage becomes 2, so the next load-more
                // asks for page 2.
                RewardPointsActivity.this.currentpage += 1;
                rewardPoints.addAll(result);
                mAdapter.notifyDataSetChanged();
                mAdapter.loadMoreComplete();
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                // Runs after the request finishes, whether it succeeded or failed, so a failed
                // request does not block later load-more attempts.
                loadMoreComplete = true;
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New r) {
                // Lets the adapter show its load-more failure state; currentpage is unchanged, so
                // a retry asks for the same page.
                mAdapter.loadMoreFail();
            }

            @Override
            public void onNetWorkFailure(int errorCode, HttpRequest request) {
                mAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Fetches the recent redemption notices and hands them to refreshUI; a server failure leaves
     * the flipper as it is.
     */
    private void getMessgae() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        HttpRequest req = new HttpRequest(0,//
                "http://flow.app.example/integral/index/notice"
                , map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return BaseResult_New.fromJsonArray(jsonObject.toString(), Message.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(req, new AbsNetWorkCallBack<List<Message>>() {
            @Override
            public void onSuccess(HttpRequest request, List<Message> result) {
                refreshUI(result);
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New r) {
            }
        });
    }

    //获取成长值
    private void getGrowthValue() {
        // The result's score is shown in the growth value text in the header; a server failure
        // leaves that text unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        HttpRequest req = new HttpRequest(0,//
                "http://flow.app.example/score/index/getInfo"
                , map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsonObject.toString(), GrowthValue.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(req, new AbsNetWorkCallBack<GrowthValue>() {
            @Override
            public void onSuccess(HttpRequest request, GrowthValue result) {
                memberCenterGrowthValueTv.setText(result.getScore());
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New r) {
            }
        });
    }

    /**
     * Fetches the user's points, parsed into a Message, and writes getIntegral into tv_scroe; the
     * task and detail screens receive that text as the "jifen" extra.
     */
    private void getScore() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        HttpRequest req = new HttpRequest(0,//
                "http://flow.app.example/integral/index/getIntegral"
                , map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsonObject.toString(), Message.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(req, new AbsNetWorkCallBack<Message>() {
            @Override
            public void onSuccess(HttpRequest request, Message result) {
                tv_scroe.setText(result.getIntegral());
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New r) {
            }
        });
    }

    /**
     * An empty list hides the whole flipper. Otherwise one TextView per message is added, each
     * showing fixed text with the mobile and goods name inserted in two different highlight
     * colours.
     */
    private void refreshUI(List<Message> result) {
        if (result.size() <= 0) {
            mVf.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < result.size(); i++) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            // Inflated with a null parent so the view can be added to the flipper on its own.
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_rewardpoints_message, null);
            SpannableString spanMobile = new SpannableString(result.get(i).getMobile());
            // The span covers the whole mobile string; SPAN_EXCLUSIVE_EXCLUSIVE keeps it from
            // spreading onto the text appended after it.
            spanMobile.setSpan(new ForegroundColorSpan(Color.parseColor("#F5AF4B")), 0, spanMobile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString spanGoodName = new SpannableString(result.get(i).getGoods_name());
            spanGoodName.setSpan(new ForegroundColorSpan(Color.parseColor("#2DC4B9")), 0, spanGoodName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append("恭喜用户").append(spanMobile).append("成功兑换").append(spanGoodName);
            textView.setText(style);
            mVf.addView(textView);
        }
    }

    @Override
    protected void findView() {
        mButtonTitleLeft = (ImageView) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        titletext = (TextView) findViewById(R.id.text_title);
        titlelayout = findViewById(R.id.title);
        mRv = (RecyclerView) findViewById(R.id.recyclerview);
        // Two columns, so goods appear two per row below the full-width header.
        GridLayoutManager manager = new GridLayoutManager(RewardPointsActivity.this, 2);
        mRv.setLayoutManager(manager);
        mAdapter = new RewardPointAdapter(rewardPoints);
        // Every widget in the header comes from this inflated view, not from the activity layout,
        // so it is looked up through headView.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.headview_rewordpoint, null);
        mVf = (ViewFlipper) headView.findViewById(R.id.vf);
        tv_scroe = (TextView) headView.findViewById(R.id.tv_jf);
        // Applies the bundled bold font to the points number only.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.din_alternate_bold);//自定义字体
        tv_scroe.setTypeface(typeface);
        memberCenterGrowthValueTv = (TextView) headView.findViewById(R.id.memberCenterGrowthValueTv);
        LinearLayout memberCenterGrowthValueLl = (LinearLayout) headView.findViewById(R.id.memberCenterGrowthValueLl);
        memberCenterGrowthValueLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardPointsActivity.this, CommonWebActivity.class);
                intent.putExtra("weburl", "http://web.app.example/growing/v1/#/");
                startActivity(intent);
            }
        });
        mTicketRl = (RelativeLayout) headView.findViewById(R.id.ticket_rl);
        mTicketRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the points text as shown at click time, which may still be the layout
                // default if getScore has not returned yet.
                startActivity(new Intent(RewardPointsActivity.this, TaskActivity.class).putExtra("jifen", tv_scroe.getText().toString()));
            }
        });
        mSweepstakeRl = (RelativeLayout) headView.findViewById(R.id.sweepstake_rl);
        mSweepstakeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardPointsActivity.this, CommonWebActivity.class);
                // The lottery page address carries the current user's id as a query parameter.
                intent.putExtra("weburl", "http://web.app.example/activity/lottery/lottery.html?id=" + getCurrentUser().getId());
                startActivity(intent);
            }
        });
        headView.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RewardPointsActivity.this, PurchaseRecordActivity.class));
            }
        });
        headView.findViewById(R.id.tv_ticket_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RewardPointsActivity.this, PurchasDetailActivity.class).putExtra("jifen", tv_scroe.getText().toString()));
            }
        });
        mAdapter.addHeaderView(headView);
        // Sets a custom load-more footer view for the adapter.
        mAdapter.setLoadMoreView(new LoadMoreViewNone());
        mRv.setAdapter(mAdapter);
    }

    @Override
    protected void getExras() {
        fromPush = getIntent().getBooleanExtra("fromPush", false);
    }

    @Override
    public void finish() {
        // When the screen was opened from a push and ActivityRegistry finds no FirstPageActivity,
        // StartActivity is launched before closing so the app does not simply disappear.
        if (fromPush && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
            startActivity(new Intent(mContext, StartActivity.class));
        }
        super.finish();
    }

    @Override
    protected void setListener() {
        // Delays each load-more trigger by 500 ms. The flag check then skips the call if a
        // previous page request is still running.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreComplete) {
                            loadMoreComplete = false;
                            getData(currentpage);
                        }
                    }
                }, 500L);
            }
        });
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Sum of all vertical scroll deltas since the listener was added; it stands in for the
            // list's scroll position.
            int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;
                Log.d("ttt", totalDy + "");
                // Scrolled above the start: the title background is made fully transparent and the
                // colour update is skipped.
                if (totalDy < 0) {
                    // mutate keeps the alpha change on this view's drawable instead of any
                    // drawable state it may share through its resources.
                    titlelayout.getBackground().mutate().setAlpha(0);
                    return;
                }
                // Scroll distance over which the title fades in. If dip2px returns 552 and the
                // title is 144 px tall, maxOffset is 408; totalDy 204 gives scale 0.5 and alpha
                // 127; totalDy 500 caps at scale 1 and alpha 255.
                float maxOffset = BaseUtil.dip2px(mContext, 184) - titlelayout.getHeight() * 1.0f;
                float scale = Math.min(1.f, totalDy / maxOffset);
                titlelayout.getBackground().mutate().setAlpha((int) (255 * scale));
                // Past halfway opaque, the back icon and title turn dark and the status-bar icons
                // switch to dark. At exactly 0.5 they stay white.
                if (scale > 0.5) {
                    mButtonTitleLeft.setColorFilter(Color.parseColor("#333333"));
                    titletext.setTextColor(Color.parseColor("#333333"));
                    changStatusIconCollor(true);
                } else {
                    mButtonTitleLeft.setColorFilter(Color.parseColor(("#ffffff")));
                    titletext.setTextColor(Color.WHITE);
                    changStatusIconCollor(false);
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(RewardPointsActivity.this, CommonWebActivity.class);
                // Builds the product detail page address from the clicked item's goods id.
                intent.putExtra("weburl", "http://web.app.example/integral/v3/#/productDetail?id=" + rewardPoints.get(position).getGoods_id());
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the light-status-bar flag when black is true, giving dark icons, and clears it
     * otherwise. It reads the current flags and changes only that bit, so the layout flags from
     * setStatusBar stay. The flag needs API 23, so older devices are left unchanged.
     */
    public void changStatusIconCollor(boolean black) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (black) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_title_left) {
            finish();
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
