/*
 * Binds purchase history rows with the goods image, name, price in 元 and purchase time.
 */
package org.lanvavo.dingwork.rewardpoints.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rewardpoints.entity.Purchase;

public class PurchaseAdapter extends BaseQuickAdapter<Purchase, BaseViewHolder> {

    public PurchaseAdapter(List<Purchase> data) {
        super(R.layout.item_rv_purchase, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Purchase item) {
        ImageView img = helper.getView(R.id.img);
        // mContext must be an Activity. The image load is skipped once it is destroyed, and the
        // text fields are still filled.
        if(!((Activity)mContext).isDestroyed()){
            GlideApp.with(mContext).load(item.getImg()).into(img);
        }
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_jine = helper.getView(R.id.tv_jine);
        TextView tv_time = helper.getView(R.id.tv_time);
        tv_title.setText(item.getGoods_name());
        tv_jine.setText(item.getIntegral() + "元");
        tv_time.setText("购买时间："+item.getAdd_time());
    }
}
