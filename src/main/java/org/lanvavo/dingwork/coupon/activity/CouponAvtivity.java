/*
 * Lists coupons and lets the user claim or use them. getData posts request 480 for the whole list,
 * narrowed by keyid and keytype when from is 1. Its success callback either fills the adapter's
 * list or shows the empty layout. Tapping an item's button calls getCoupon, which posts request
 * 481, or opens the place where the coupon applies. Every 481 response, whether it succeeds or
 * fails, shows a toast and reloads the list, so each item's claimed state is refreshed.
 */
package org.lanvavo.dingwork.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.coupon.adapter.AllCouponAdapter;
import org.lanvavo.dingwork.coupon.entity.Conpon_All;
import org.lanvavo.dingwork.schoolCollege.activity.CollegeActivity;
import org.lanvavo.dingwork.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CouponAvtivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mButtonTitleLeft;
    private Button mButtonTitleRight;
    private TextView mTvTitleRight;
    private ImageView mIvRight;
    private TextView mTextTitle;
    private ImageView mTitleBottomLine;
    private FrameLayout mTitle;
    private RecyclerView mRvCoupon;
    private List<Conpon_All.ListBean> mList = new ArrayList<>();
    private AllCouponAdapter myCouponAdapter;
    /**
     * keyid, ketType and from come from intent extras. from is 1 when the screen was opened for
     * one subject or course, and defaults to 0.
     */
    private String keyid;
    private String ketType;
    private int from;
    /**
     * Shown instead of the RecyclerView when the server returns no coupons.
     */
    private View layout_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon);
        super.onCreate(savedInstanceState);
        // getData reads from, keyid and ketType, so getExras must already have filled them. The
        // response handler uses myCouponAdapter and layout_empty, which are set in findView.
        getData();
    }

    private void getData() {

        String subUrl = "system_service.php?action=vouchers_list";
        final String url = addSysWebService(subUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        // Only with from == 1 is the list filtered to the coupons for that key. Otherwise every
        // coupon is requested.
        if (from == 1) {
            //根据专题来获取
            params.put("keyid", keyid);
            params.put("kettype", ketType);
        }
        // Integer.MAX_VALUE as the page size, so the whole list comes back in one page with no
        // paging.
        params.put("page_size", "2147483647");
        // Id 480 routes this response to the list branch of the callbacks. The JSON is parsed into
        // a single Conpon_All wrapped in an MResult.
        HttpRequest mrequest = new HttpRequest(480, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                MResult<Conpon_All> mResult = new MResult<Conpon_All>(json) {

                    @Override
                    public Conpon_All parse(JSONObject json) throws DataParseException {
                        return Conpon_All.objectFromData(json.toString());
                    }
                };
                return mResult;
            }
        };
        getDataFromServer(mrequest);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        if (request.getId() == 480) {
            MResult mResult = (MResult) baseResult;
            // When the result holds no objects, nothing on screen changes. Otherwise only the
            // first object is read.
            if (mResult.getObjects() != null && mResult.getObjects().size() > 0) {
                Conpon_All conpon_all = (Conpon_All) mResult.getObjects().get(0);
                if (conpon_all.getList() == null || conpon_all.getList().size() <= 0) {
                    mRvCoupon.setVisibility(View.GONE);
                    layout_empty.setVisibility(View.VISIBLE);
                } else {
                    mRvCoupon.setVisibility(View.VISIBLE);
                    layout_empty.setVisibility(View.GONE);
                    // mList, the list given to the adapter in findView, is refilled in place
                    // rather than reassigned, and then the adapter is notified.
                    mList.clear();
                    mList.addAll(conpon_all.getList());
                    myCouponAdapter.notifyDataSetChanged();
                }
            }
        } else if (request.getId() == 481) {
            // Status 1 shows the server's own message, and any other status shows a fixed success
            // text. Both paths reload the list.
            if (baseResult.getStatus() == 1) {
                //如果已领取，刷新界面
                ToastUtil.showToast(mContext, baseResult.getMsg());
                getData();
            } else {
                //领取成功
                ToastUtil.showToast(mContext, "领取成功!");
                getData();
            }
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
        // Only a failed claim is handled: its message is shown and the list is reloaded. A failed
        // list request (480) changes nothing here.
        if (request.getId() == 481) {
            ToastUtil.showToast(mContext, baseResult.getMsg());
            getData();
        }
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

    @Override
    protected void findView() {
        layout_empty = findViewById(R.id.layout_empty);
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText("优惠券");
        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);
        mRvCoupon = (RecyclerView) findViewById(R.id.rv_coupon);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvCoupon.setLayoutManager(manager);
        // The adapter is built on mList, so later updates go through that same list object.
        myCouponAdapter = new AllCouponAdapter(mList);
        mRvCoupon.setAdapter(myCouponAdapter);
    }

    @Override
    protected void getExras() {
        keyid = getIntent().getStringExtra("keyid");
        ketType = getIntent().getStringExtra("keytype");
        from = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void setListener() {
        // myCouponAdapter must already exist, so findView has to run before this. Each clicked
        // view's tag must hold its Conpon_All.ListBean.
        myCouponAdapter.setGetCouponListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conpon_All.ListBean tag = (Conpon_All.ListBean) view.getTag();
                // has_get 1 means the coupon is already claimed and opens its target; 0 claims it.
                // Any other value does nothing.
                if (tag.getHas_get() == 1) {
                    //去使用优惠券
                    if (from == 0) {
                        //不是专题跟过来的
                        if ("0".equals(tag.getKeytype())) {
                            //跳转到大学
                            startActivity(new Intent(mContext, CollegeActivity.class));
                        } else if ("1".equals(tag.getKeytype())) {
                            // 专题
                            BaseUtil.setUmengEvent(mContext, "700_daxue_kechengzhuantixiangqing");
                            String url = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + tag.getKeyid());
                            SchoolWebActivity.openSubjectDetails(mContext, url, false, 0);
                        } else if ("3".equals(tag.getKeytype())) {
                            Intent mbaIntent = new Intent(mappContext, CourseTypeListActivity.class);
                            int schoolIndex = 0;
                            // With an empty keyid, the list opens at tab 0. Keys 2 and 4 swap, and
                            // keys 3 and 5 swap; other keys are used as they are. For example,
                            // keyid "3" gives selectedPos 5, and "1" gives 1.
                            if (!TextUtils.isEmpty(tag.getKeyid())) {

                                // map the coupon's key id to the tab position of the course type list
                                int k = Integer.valueOf(tag.getKeyid());
                                schoolIndex = k;
                                if (2 == k) {
                                    schoolIndex = 4;
                                } else if (4 == k) {
                                    schoolIndex = 2;
                                } else if (3 == k) {
                                    schoolIndex = 5;
                                } else if (5 == k) {
                                    schoolIndex = 3;
                                }
                            }
                            mbaIntent.putExtra("selectedPos", schoolIndex);
                            startActivity(mbaIntent);
                        }
                    } else if (from == 1) {
                        //专题过来或者是课程过来的，直接拿去使用
                        finish();
                    }
                } else if (tag.getHas_get() == 0) {
                    //还没领取
                    getCoupon(tag);
                }
            }
        });
    }

    /**
     * Claims one coupon by its id. Id 481 routes the reply, which is parsed only as a plain
     * BaseResult holding status and message.
     */
    private void getCoupon(Conpon_All.ListBean tag) {
        String subUrl = "system_service.php?action=get_vouchers";
        final String url = addSysWebService(subUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("vid", tag.getId());
        HttpRequest mrequest = new HttpRequest(481, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(mrequest);
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled; it closes the screen. The right button has this
        // listener but no case here.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }
}
