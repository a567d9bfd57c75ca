/*
 * Shows a points detail screen: a summary card on top and a pager with four tabs, each an
 * IntegralDetailFragment with its own status code and the same "jifen" value taken from the
 * launching Intent. onCreate looks up the views first, then builds the fragments and wires the
 * pager to the sliding tab bar. The public setCardData method fills the totals and an optional
 * voucher notice. The back icon closes the screen and the explain text opens RewardPontRule.
 */
package org.lanvavo.dingwork.rewardpoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rewardpoints.fragment.IntegralDetailFragment;

import xtom.frame.http.HttpRequest;

public class PurchasDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private TextView mExplainTv;
    private TextView mTotalGetTv;
    private TextView mTotalExpendTv;
    private ImageView mCardLineIv;
    private TextView mTipTv;
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Copied from the "jifen" Intent extra in initData and passed unchanged to all four fragments;
     * it is null if the extra was not supplied.
     */
    private String jifen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchasedetail);
        initView();
        initData();
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mBackIv.setOnClickListener(this);
        mExplainTv = (TextView) findViewById(R.id.explain_tv);
        mExplainTv.setOnClickListener(this);
        mTotalGetTv = (TextView) findViewById(R.id.total_get_tv);
        mTotalExpendTv = (TextView) findViewById(R.id.total_expend_tv);
        mCardLineIv = (ImageView) findViewById(R.id.card_line_iv);
        mTipTv = (TextView) findViewById(R.id.tip_tv);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }


    /**
     * Needs initView to have run first, because it uses mViewPager and mTabLayout.
     */
    private void initData() {
        jifen = getIntent().getStringExtra("jifen");
        // Tab titles line up with the fragments by index: all, earned, used and expired map to
        // status codes -1, 0, 1 and 3.
        final String[] titles = {"全部", "获取", "使用", "过期"};
        final List<Fragment> fragments = new ArrayList<>();
        // Only this first fragment gets a reference to the activity; the other three are built
        // without it.
        fragments.add(new IntegralDetailFragment().setActivity(this).setStatusAndArguments(-1, jifen));
        fragments.add(new IntegralDetailFragment().setStatusAndArguments(0, jifen));
        fragments.add(new IntegralDetailFragment().setStatusAndArguments(1, jifen));
        fragments.add(new IntegralDetailFragment().setStatusAndArguments(3, jifen));

        // The adapter hands out these pre-built instances by position. getItem and getPageTitle
        // index two separate arrays, so titles and fragments must keep the same length and order.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        mTabLayout.setViewPager(mViewPager, titles);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Empty or null values leave the current text as it is, so a partial call changes only the
     * fields it supplies. The voucher notice stays hidden until a non-empty amount arrives, and
     * nothing here hides it again.
     */
    public void setCardData(String totalGet, String totalExpend, String amount, String expireDate) {
        if (!TextUtils.isEmpty(totalGet))
            mTotalGetTv.setText(totalGet);
        if (!TextUtils.isEmpty(totalExpend))
            mTotalExpendTv.setText(totalExpend);
        if (!TextUtils.isEmpty(amount)) {
            mCardLineIv.setVisibility(View.VISIBLE);
            mTipTv.setVisibility(View.VISIBLE);
            // For example, amount "50" and expireDate "X" produce the text "50元代金券将于X过期".
            mTipTv.setText(amount + "元代金券将于" + expireDate + "过期");
        }
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Returning false here does not block the default back-key handling in the base class.
     */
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
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.explain_tv:
                startActivity(new Intent(this, RewardPontRule.class));
                break;
        }
    }
}
