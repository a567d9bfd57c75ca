/*
 * Shows the user's own coupons and either sends the user to where a coupon can be spent or, when
 * opened for picking, hands the chosen coupon back to the caller. getExras reads the intent extras
 * keyid, keytype, from and fromPush, and these drive the request filter, the title-bar button and
 * which branch a row click takes. getData sends request 479 on every resume, and
 * callBackForServerSucess refills the shared mList that MyCouponAdapter renders, switching between
 * the list and the empty layout. findView must run before setListener, because setListener uses
 * the adapter that findView creates.
 */
package org.lanvavo.dingwork.coupon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.coupon.adapter.MyCouponAdapter;
import org.lanvavo.dingwork.coupon.entity.Coupon;
import org.lanvavo.dingwork.schoolCollege.activity.CollegeActivity;
import org.lanvavo.dingwork.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * Handles its own title-bar clicks through onClick; the other click handlers are anonymous
 * listeners installed in setListener.
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mTitleBottomLine;
    /**
     * Shown instead of the RecyclerView when the server returns an empty coupon list.
     */
    private View layout_empty;
    /**
     * 标题栏
     */
    private FrameLayout mTitle;

    /**
     * 返回按钮
     */
    private ImageButton mButtonTitleLeft;


    /**
     * 标题
     */
    private TextView mTextTitle;


    /**
     * 右边 文字 按钮
     */
    private TextView mTvTitleRight;
    /**
     * 右边 箭头图片
     */
    private ImageView mIvRight;
    /**
     * 右边 按钮
     */
    private Button mButtonTitleRight;
    private RecyclerView mRvMycoupon;
    /**
     * The same list instance is given to MyCouponAdapter, so the adapter sees every change made
     * here once notifyDataSetChanged is called.
     */
    private List<Coupon.ListBean> mList = new ArrayList<>();
    private MyCouponAdapter myCouponAdapter;
    /**
     * Optional filter taken from the intent; it is sent only when keyid and ketType are both
     * non-empty.
     */
    private String keyid;
    private String ketType;
    private TextView mIvGetcoupon;
    /**
     * 0 (the default when the extra is absent) means browse mode, where a row click navigates; 1
     * means picking mode, where a row click returns the coupon as a result.
     */
    private int from;
    /**
     * When true, finish() may open StartActivity first; see finish().
     */
    private boolean fromPush;


    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // 479 is the id given to the request built in getData, so only the coupon list response is
        // handled here.
        if (request.getId() == 479) {
            MResult<Coupon> list = (MResult<Coupon>) result;
            // When objects is null or empty, nothing is changed, so neither the list nor the empty
            // layout is toggled.
            if (list.getObjects() != null && list.getObjects().size()>0) {
                if (list.getObjects().get(0).getList()!= null &&  list.getObjects().get(0).getList().size() > 0 ) {
                    layout_empty.setVisibility(View.GONE);
                    mRvMycoupon.setVisibility(View.VISIBLE);
                    // Clearing first keeps rows from being duplicated, since this runs again after
                    // each onResume fetch.
                    mList.clear();
                    mList.addAll(list.getObjects().get(0).getList());
                    myCouponAdapter.notifyDataSetChanged();
                } else {
                    // mList is not cleared here, so older rows stay in the adapter but are hidden
                    // along with the RecyclerView.
                    layout_empty.setVisibility(View.VISIBLE);
                    mRvMycoupon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist before the base class's own
        // onCreate work runs.
        setContentView(R.layout.activity_mycoupo);
        super.onCreate(savedInstanceState);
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
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, for example after coming back from
        // CouponAvtivity, so the list reflects coupons claimed there.
        getData(keyid,ketType);
    }

    private void getData(String keyid,String ketType) {
        String url = this.addSysWebService("system_service.php?action=user_vouchers_list");
        HashMap<String, String> param = new HashMap<String, String>();
        // keyid 为空时查询全部优惠券
        if(!TextUtils.isEmpty(keyid) && !TextUtils.isEmpty(ketType)){
            param.put("keytype", ketType);
            param.put("keyid", keyid);
        }
        param.put("token", this.getToken());
        // Sends "2147483647" as the page size, so all coupons come back in one page and no paging
        // is done.
        param.put("page_size", Integer.MAX_VALUE+"");
        // The response JSON is wrapped in an MResult whose items are each built by
        // Coupon.objectFromData from that item's JSON text.
        this.getDataFromServer(new HttpRequest(479, url, param) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<Coupon>(json) {
                    @Override
                    public Coupon parse(JSONObject json) throws DataParseException {
                        return Coupon.objectFromData(json.toString());
                    }
                };
            }

        });

    }
    @Override
    protected void findView() {
        layout_empty = findViewById(R.id.layout_empty);
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);

        // Reads from, so the "不使用" button appears only if getExras has already run; in browse mode
        // the button keeps the visibility set by the layout.
        if(from == 1){
            mButtonTitleRight.setVisibility(View.VISIBLE);
            mButtonTitleRight.setText("不使用");
            mButtonTitleRight.setTextColor(Color.parseColor("#999999"));
            mButtonTitleRight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // setListener later installs its own listener on this button, replacing this one.
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);
        mRvMycoupon = (RecyclerView) findViewById(R.id.rv_mycoupon);
        mIvGetcoupon = (TextView) findViewById(R.id.tv_getcoupon);
        mTextTitle.setText("我的优惠券");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRvMycoupon.setLayoutManager(layoutManager);
        // The adapter gets mList itself rather than a copy, which is why callBackForServerSucess
        // changes mList and then calls notifyDataSetChanged.
        myCouponAdapter = new MyCouponAdapter(mList);

        mRvMycoupon.setAdapter(myCouponAdapter);


    }

    @Override
    protected void getExras() {
        keyid = getIntent().getStringExtra("keyid");
        ketType = getIntent().getStringExtra("keytype");
        // Absent extras give from = 0 and fromPush = false, which is browse mode.
        from = getIntent().getIntExtra("from",0);
        fromPush =  getIntent().getBooleanExtra("fromPush",false);

    }

    @Override
    public void finish(){
        // Runs on every close path, including the result-returning clicks: when opened from a push
        // with no FirstPageActivity in the registry, StartActivity is launched before this screen
        // closes.
        if(fromPush && ActivityRegistry.findActivity(FirstPageActivity.class)==null){
            startActivity(new Intent(mContext, StartActivity.class));
        }
        super.finish();
    }


    @Override
    protected void setListener() {
        mIvGetcoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same filter and mode to CouponAvtivity.
                Intent intent = new Intent(MyCouponActivity.this, CouponAvtivity.class);
                intent.putExtra("keytype", ketType);
                intent.putExtra("keyid", keyid);
                intent.putExtra("from", from);
                startActivity(intent);
            }
        });

        myCouponAdapter.setGetCouponListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row's ListBean, set by MyCouponAdapter.convert on tv_canuse.
                Coupon.ListBean couponBean = (Coupon.ListBean)v.getTag();
                // In browse mode the coupon's keytype picks the target: "0" opens the college
                // home, "1" a subject detail page, and "3" the course category list; any other
                // keytype does nothing.
                if(from==0){
                    if ("0".equals(couponBean.getKeytype())){
                        //跳转学院首页
                        startActivity(new Intent(MyCouponActivity.this, CollegeActivity.class));
                    }else{//跳转分类或者专题

                        if("1".equals(couponBean.getKeytype())){
                            BaseUtil.setUmengEvent(MyCouponActivity.this, "700_daxue_kechengzhuantixiangqing");
                            // Builds the subject detail URL with the coupon's keyid as sid; for
                            // example, keyid "12" gives "ztjj/ztjj.html?sid=12" before
                            // H5UrlFactory completes it.
                            String url = H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?" + "sid="+couponBean.getKeyid());
                            SchoolWebActivity.openSubjectDetails(mContext,url,false, 0);
                        }
                        //去分类列表
                        else if("3".equals(couponBean.getKeytype())){
                            Intent intent = new Intent(mappContext, CourseTypeListActivity.class);
                            // Maps keyid to the list tab by swapping 2 with 4 and 3 with 5 and
                            // passing other values through; for example, keyid "2" gives
                            // selectedPos 4, "1" stays 1, and an empty keyid gives 0.
                            int tempPos = 0;

                            if (!TextUtils.isEmpty(couponBean.getKeyid())) {
                                tempPos = Integer.valueOf(couponBean.getKeyid());
                                if (2 == tempPos) {
                                    tempPos = 4;
                                } else if (4 == tempPos) {
                                    tempPos = 2;
                                } else if (3 == tempPos) {
                                    tempPos = 5;
                                } else if (5 == tempPos) {
                                    tempPos = 3;
                                }
                            }
                            intent.putExtra("selectedPos", tempPos);
                            startActivity(intent);
                        }
                    }
                }else if(from == 1){
                    // In picking mode, returns the coupon's id, money and minmoney with
                    // RESULTCODE_COUPONUSE, then closes.
                    Intent intent = new Intent();
                    intent.putExtra("id", couponBean.getId());
                    intent.putExtra("money", couponBean.getMoney());
                    intent.putExtra("minmoney", couponBean.getMinmoney());
                    setResult(SchoolWebActivity.RESULTCODE_COUPONUSE, intent);
                   finish();
                }
            }
        });
        mButtonTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty strings for all three extras tell the caller that no coupon was picked,
                // under the same result code as a real pick.
                Intent intent = new Intent();
                intent.putExtra("id","");
                intent.putExtra("money", "");
                intent.putExtra("minmoney", "");
                setResult(SchoolWebActivity.RESULTCODE_COUPONUSE, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Back closes the screen through finish(), so the push case above applies here too.
            case R.id.button_title_left:
                finish();
            default:
                break;
        }

    }

}
