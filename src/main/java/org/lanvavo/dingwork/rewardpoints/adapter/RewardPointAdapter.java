/*
 * Binds reward goods rows with name, price in 元, times redeemed and image. The image load is
 * skipped when the host Activity is destroyed.
 */
package org.lanvavo.dingwork.rewardpoints.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rewardpoints.entity.RewardPoints;

public class RewardPointAdapter extends BaseQuickAdapter<RewardPoints, BaseViewHolder> {

    public RewardPointAdapter(List<RewardPoints> rewardPointsList) {
        super(R.layout.item_rv_jf, rewardPointsList);
    }

    @Override
    protected void convert(BaseViewHolder helper, RewardPoints item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_jf = helper.getView(R.id.tv_jf);
        ImageView iv_goods = helper.getView(R.id.iv_goods);
        TextView tvExchange = helper.getView(R.id.exchange_tv);
        // A null, empty or "0" convert count all show "已兑 0", and any other value is shown as
        // given.
        if(!TextUtils.isEmpty(item.getConvert_count()) && !item.getConvert_count().equals("0")){
            tvExchange.setText("已兑 " + item.getConvert_count());
        } else {
            tvExchange.setText("已兑 0");
        }

        tv_name.setText(item.getGoods_name());
        tv_jf.setText(item.getIntegral() + "元");
        // mContext must be an Activity. The image load is skipped once it is destroyed, and the
        // text fields above are still set.
        if(!((Activity)mContext).isDestroyed()){
            Glide.with(mContext).load(item.getImg()).into(iv_goods);
        }
    }
}
