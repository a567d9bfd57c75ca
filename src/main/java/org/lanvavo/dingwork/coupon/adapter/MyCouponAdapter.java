/*
 * Binds the user's coupon rows from Coupon.ListBean for MyCouponActivity, filling in the amount,
 * the name, the may_buy range, the threshold text and the validity period. The status field
 * chooses between coloured backgrounds with a clickable use button, and grey backgrounds with a
 * used or expired stamp. Only tv_canuse is clickable; it carries the item as its tag, and the
 * activity's listener reads that tag to navigate or to return the coupon.
 */
package org.lanvavo.dingwork.coupon.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.coupon.entity.Coupon;

public class MyCouponAdapter extends BaseQuickAdapter<Coupon.ListBean, BaseViewHolder> {
    private View.OnClickListener listener;

    public MyCouponAdapter(List<Coupon.ListBean> data) {
        super(R.layout.item_rv_mycoupon, data);
    }

    /**
     * The listener is read in convert, so it must be set before rows are bound for them to
     * respond.
     */
    public void setGetCouponListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon.ListBean item) {
        TextView jine = (TextView) helper.getView(R.id.jine);
        jine.setText(item.getMoney());
        TextView tvTitle = (TextView) helper.getView(R.id.tv_title);
        tvTitle.setText(item.getName());
        TextView tvBuyRange = (TextView) helper.getView(R.id.tv_buyrange);
        tvBuyRange.setText(item.getMay_buy());
        TextView rule = (TextView) helper.getView(R.id.rule);
        String minmoney = item.getMinmoney();
        // A minmoney of "0" shows 无门槛使用; otherwise the value is put into the text, so "50" gives
        // 满¥50元可用.
        rule.setText(minmoney.equals("0") ? "无门槛使用" : "满¥" + item.getMinmoney() + "元可用");

        View layout_left = helper.getView(R.id.layout_left);
        View layout_right = helper.getView(R.id.layout_right);
        TextView tv_canuse = (TextView) helper.getView(R.id.tv_canuse);
        TextView tv_connotuse = (TextView) helper.getView(R.id.tv_connotuse);
        TextView tv_finish = (TextView) helper.getView(R.id.tv_finish);
        TextView tv_lastTime = (TextView) helper.getView(R.id.tv_expirydate);
        ImageView iv_statu = (ImageView) helper.getView(R.id.iv_status);
        View line = helper.getView(R.id.line);

        // MyCouponActivity casts this tag back to Coupon.ListBean in its click handler.
        tv_canuse.setTag(item);

        tv_canuse.setOnClickListener(listener);

        //状态 1有效 2已使用 3已失效
        if ("1".equals(item.getStatus())) {//有效
            // Valid coupons get the coloured ticket backgrounds, show only tv_canuse and hide the
            // stamp.
            layout_left.setBackgroundResource(R.drawable.bg_coupon_large_left);
            layout_right.setBackgroundResource(R.drawable.bg_coupon_large_right);
            line.setBackgroundResource(R.drawable.xuxian);
            tv_canuse.setVisibility(View.VISIBLE);
            tv_connotuse.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);
            tv_lastTime.setText("有效期：" + item.getStarttime()+"至"+ item.getEndtime());
            iv_statu.setVisibility(View.GONE);
        } else if ("2".equals(item.getStatus())) {//已使用
            // Used coupons switch to grey backgrounds, hide the use button and show the used
            // stamp.
            layout_left.setBackgroundResource(R.drawable.bg_coupon_large_left_gray);
            layout_right.setBackgroundResource(R.drawable.bg_coupon_largel_right_gray);
            line.setBackgroundResource(R.drawable.xuxian_gray);
            tv_canuse.setVisibility(View.GONE);
            tv_connotuse.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);
            tv_lastTime.setText("有效期：" + item.getStarttime()+"至"+ item.getEndtime());
            iv_statu.setVisibility(View.VISIBLE);
            iv_statu.setImageResource(R.drawable.bg_coupon_yishiyong);

        } else if ("3".equals(item.getStatus())) {
            // Expired coupons get the same grey look as used ones, with the expired stamp instead.
            layout_left.setBackgroundResource(R.drawable.bg_coupon_large_left_gray);
            layout_right.setBackgroundResource(R.drawable.bg_coupon_largel_right_gray);
            line.setBackgroundResource(R.drawable.xuxian_gray);
            tv_canuse.setVisibility(View.GONE);
            // tv_connotuse and tv_finish are hidden in every branch; a status outside "1" to "3"
            // leaves all these views as the recycled row last had them.
            tv_connotuse.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);
            tv_lastTime.setText("有效期：" + item.getStarttime()+"至"+ item.getEndtime());
            iv_statu.setVisibility(View.VISIBLE);
            iv_statu.setImageResource(R.drawable.bg_coupon_shixiao);
        }


    }


}
