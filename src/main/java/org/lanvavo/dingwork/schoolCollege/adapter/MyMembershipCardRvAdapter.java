/*
 * Shows membership cards in a RecyclerView. Each row loads the card's image into the background
 * view, prints the yearly price and the validity range, and tints both texts by the card's xy_id.
 * A tap on a row reports the card's id through the optional OnItemClickSomeThingListener, which
 * callers set after construction. setDatas swaps in a whole new list and refreshes.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.entity.MembershipCard;

// 会员卡列表适配器
public class MyMembershipCardRvAdapter extends RecyclerView.Adapter {

	/**
	 * Shared by every row: RGB_565 uses half the bitmap memory of ARGB_8888, and images are cached
	 * in memory and on disk, so scrolling back does not fetch them again.
	 */
	DisplayImageOptions options;

	Context context;
	ArrayList<MembershipCard> datas;
	OnItemClickSomeThingListener onItemClickSomeThingListener;

	public MyMembershipCardRvAdapter(Context context,
			ArrayList<MembershipCard> datas) {
		this.context = context;
		this.datas = datas;

		// 会员卡背景图片加载选项
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * Stores the passed reference itself, so later edits to that list show up after the next
	 * notify.
	 */
	public void setDatas(ArrayList<MembershipCard> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.item_membership_card_rv, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// Final so the click listener created below can capture it.
		final MembershipCard membershipCard = datas.get(position);

		ImageLoader.getInstance().displayImage(membershipCard.getImg(),
				viewHolder.vipBg, options, null);
		// Price and both date strings are shown as given, with no formatting; for example a price
		// of 199 gives "199/年".
		viewHolder.vipPrice.setText(membershipCard.getPrice() + "/年");
		viewHolder.vipTime.setText("有效期：" + membershipCard.getRegdate() + "至"
				+ membershipCard.getExpire_time());
		// Each xy_id from "1" to "6" selects one color resource for both the price and the
		// validity text. equals is called on the literal, so a null xy_id matches none of them and
		// causes no exception.
		if ("1".equals(membershipCard.getXy_id())) {
			viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,
					R.color.vip_guanli));
			viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,
					R.color.vip_guanli));
		} else if ("2".equals(membershipCard.getXy_id())) {
			viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,
					R.color.vip_yingxiao));
			viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,
					R.color.vip_yingxiao));
		} else if ("3".equals(membershipCard.getXy_id())) {
			viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,
					R.color.vip_qinggan));
			viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,
					R.color.vip_qinggan));
		} else if ("4".equals(membershipCard.getXy_id())) {
			viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,
					R.color.vip_zhichang));
			viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,
					R.color.vip_zhichang));
		} else if ("5".equals(membershipCard.getXy_id())) {
			viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,
					R.color.vip_jinrong));
			viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,
					R.color.vip_jinrong));
		} else if ("6".equals(membershipCard.getXy_id())) {
			viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,
					R.color.vip_guoxue));
			viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,
					R.color.vip_guoxue));
		}

		// A new listener is attached on every bind, and it reads the listener field only at click
		// time, so a listener set after binding still receives the clicks.
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickSomeThingListener != null) {
					onItemClickSomeThingListener
							.clickMembershipCardListener(membershipCard.getId());
				}
			}
		});

	}

	public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener l) {
		this.onItemClickSomeThingListener = l;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return datas == null ? 0 : datas.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View rootView;

		public ImageView vipBg;
		public TextView vipPrice;
		public TextView vipTime;

		public ViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;

			vipBg = (ImageView) rootView.findViewById(R.id.vipBg);
			vipPrice = (TextView) rootView.findViewById(R.id.vipPrice);
			vipTime = (TextView) rootView.findViewById(R.id.vipTime);

		}
	}

	/**
	 * Row-tap callback; receives the id string of the tapped card.
	 */
	public interface OnItemClickSomeThingListener {
		void clickMembershipCardListener(String id);
	}
}
