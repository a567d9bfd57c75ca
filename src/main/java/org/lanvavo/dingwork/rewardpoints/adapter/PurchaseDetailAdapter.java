/*
 * Binds voucher history rows. The goods id picks the voucher label, and the status picks the sign
 * and colour of the amount.
 */
package org.lanvavo.dingwork.rewardpoints.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rewardpoints.entity.PurchaseDetail;

public class PurchaseDetailAdapter extends BaseQuickAdapter<PurchaseDetail.Data, BaseViewHolder> {
    public PurchaseDetailAdapter(List<PurchaseDetail.Data> data){
        super(R.layout.item_rv_purchasedetail,data);
    }

    /**
     * Replaces the adapter's list with the given one, keeping that same object, and redraws every
     * row.
     */
    public void refreshDatas(List<PurchaseDetail.Data> datas) {
        mData = datas;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseDetail.Data item) {
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_jine = helper.getView(R.id.tv_jine);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_djq = helper.getView(R.id.tv_djq);
        tv_title.setText(item.getTitle());
        // A goods_id of "0" is labelled 代金券, and any other value, including null, is labelled 优惠券.
        if("0".equals(item.getGoods_id())){
            tv_djq.setText("代金券");
        }else{
            tv_djq.setText("优惠券");
        }
        // Status "0" is shown as a red gain and any other status as a grey deduction. For example,
        // integral "5" gives "+5元" or "-5元".
        if("0".equals(item.getStatus())){
            tv_jine.setTextColor(Color.parseColor("#ffff7c7c"));
            tv_jine.setText("+"+item.getIntegral()+"元");
        }else{
            tv_jine.setTextColor(Color.parseColor("#AAAAAA"));
            tv_jine.setText("-"+item.getIntegral()+"元");
        }
        tv_time.setText(item.getCreate_time());
    }
}
