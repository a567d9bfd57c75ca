/*
 * Binds coupon-center rows from Conpon_All.ListBean, filling in the amount, the name and the
 * spending threshold, and choosing which of three action views to show. The choice uses status,
 * and for normal coupons also has_get and user_vouchers_status: a "get" button, a "use" button, or
 * a tv_finish label saying used, expired or all claimed. Both buttons carry the item as their tag
 * and share the one listener given to setGetCouponListener. That listener is read at bind time, so
 * only rows bound after the setter call receive it.
 */
package org.lanvavo.dingwork.coupon.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.coupon.entity.Conpon_All;

public class AllCouponAdapter extends BaseQuickAdapter<Conpon_All.ListBean, BaseViewHolder> {

    private View.OnClickListener listener;

    public AllCouponAdapter(List<Conpon_All.ListBean> data) {
        super(R.layout.item_rv_coupon, data);
    }

    public void setGetCouponListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Conpon_All.ListBean item) {
        TextView jine = (TextView) helper.getView(R.id.jine);
        jine.setText(item.getMoney());
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        tvName.setText(item.getName());
        TextView tvRange = (TextView) helper.getView(R.id.tv_range);
        String minmoney = item.getMinmoney();
       // A minmoney of "0" shows 无门槛使用; any other value goes into the text, so "100" gives
       // 满¥100元可用.
       tvRange.setText(minmoney.equals("0") ? "无门槛使用" : "满¥" + item.getMinmoney() + "元可用");

        TextView tvUse = (TextView) helper.getView(R.id.tv_use);
        TextView tvFinish = (TextView) helper.getView(R.id.tv_finish);
        TextView tvGet = (TextView) helper.getView(R.id.tv_get);

        // The same item is tagged on both buttons; the shared listener tells them apart by the
        // clicked view.
        tvGet.setTag(item);
        tvUse.setTag(item);

        tvGet.setOnClickListener(listener);
        tvUse.setOnClickListener(listener);


        // Rows are recycled, so a status other than "1" or "2", or a claimed coupon whose
        // user_vouchers_status is not "1" to "3", keeps the visibilities left by the row's last
        // binding.
        if ("1".equals(item.getStatus())) {//正常优惠券

            if (item.getHas_get() == 1) {//已领取
                if ("1".equals(item.getUser_vouchers_status())) {
                    tvUse.setVisibility(View.VISIBLE);
                    tvGet.setVisibility(View.GONE);
                    tvFinish.setVisibility(View.GONE);
                } else if ("2".equals(item.getUser_vouchers_status())) {
                    tvUse.setVisibility(View.GONE);
                    tvGet.setVisibility(View.GONE);
                    tvFinish.setVisibility(View.VISIBLE);
                    tvFinish.setText("已使用");
                } else if ("3".equals(item.getUser_vouchers_status())) {
                    tvUse.setVisibility(View.GONE);
                    tvGet.setVisibility(View.GONE);
                    tvFinish.setVisibility(View.VISIBLE);
                    tvFinish.setText("已失效");
                }

            } else {
                tvUse.setVisibility(View.GONE);
                tvGet.setVisibility(View.VISIBLE);
                tvFinish.setVisibility(View.GONE);
            }

        } else if ("2".equals(item.getStatus())) {//已领完
            tvUse.setVisibility(View.GONE);
            tvGet.setVisibility(View.GONE);
            tvFinish.setVisibility(View.VISIBLE);
            tvFinish.setText("已领完");
        }


    }
}
