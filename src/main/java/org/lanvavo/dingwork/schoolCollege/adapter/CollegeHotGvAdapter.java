/*
 * Feeds a grid of hot course tiles from CollegeContentBean entries, showing at most four. getView
 * reuses views through a ViewHolder kept as the view's tag. For each position it swaps between two
 * overlay views by bought_area, toggles the bought label, writes the current price with a count
 * line, shows or hides an original price, and loads the cover image. Price text is formatted by
 * UIUtil.getPriceNo0, and the original price is passed to UIUtils.setDeleteLine, a separate helper
 * class.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingwork.schoolCollege.util.UIUtil;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.XtomAdapter;

public class CollegeHotGvAdapter extends XtomAdapter {
	Context context;
	/**
	 * Held by reference, so later edits to the caller's list are read on the next getCount or
	 * getView.
	 */
	ArrayList<CollegeContentBean> datas;
	DisplayImageOptions options;

	public CollegeHotGvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
		super(context);
		this.context = context;
		this.datas = datas;

		// Built once for all tiles: RGB_565 halves bitmap memory against ARGB_8888, and covers are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)

				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list gives no tiles; otherwise the count is capped at four, so 9 entries give 4
		// and 2 give 2.
		if (null == datas)
			return 0;
		else if(datas.size() < 4)
			return datas.size();
		else
			return 4;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CollegeContentBean data = datas.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_college_hot_gv, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A bought_area of exactly 1 shows collegeBuy and hides the collegeNoBuy layout, and any
		// other value does the reverse. Both views are set in each branch, so a recycled tile
		// never shows both or neither.
		if(1 == data.getBought_area()){
			holder.collegeNoBuy.setVisibility(View.GONE);
			holder.collegeBuy.setVisibility(View.VISIBLE);
		} else{
			holder.collegeBuy.setVisibility(View.GONE);
			holder.collegeNoBuy.setVisibility(View.VISIBLE);
		}

		// Only an is_bought value of exactly 1 shows the label, and the else branch clears it on
		// reused tiles.
		if(1 == data.getIs_bought()){
			holder.collegeLabel.setVisibility(View.VISIBLE);
		} else{
			holder.collegeLabel.setVisibility(View.GONE);
		}

		// A keytype of "2" appends "/年" to both the current and the original price and labels the
		// count "人订阅". Other values, null included, use plain prices and label the count "人购买".
		if ("2".equals(data.getKeytype())) {
			holder.collegePrice.setText("¥" + UIUtil.getPriceNo0(data.getPrice()) + "/年");
			holder.collegeSubscribe.setText(data.getCount() + "人订阅");
			if (UIUtil.priceIsNull(data.getOriginal_price())) {
				// INVISIBLE rather than GONE keeps the original price's space in the layout, so
				// tiles with and without it share the same arrangement.
				holder.originalPrice.setVisibility(View.INVISIBLE);
			} else {
				holder.originalPrice.setVisibility(View.VISIBLE);
				holder.originalPrice.setText("¥" + UIUtil.getPriceNo0(data.getOriginal_price()) + "/年");
				UIUtils.setDeleteLine(holder.originalPrice);
			}
		} else {
			holder.collegePrice.setText("¥" + UIUtil.getPriceNo0(data.getPrice()));
			holder.collegeSubscribe.setText(data.getCount() + "人购买");
			if (UIUtil.priceIsNull(data.getOriginal_price())) {
				holder.originalPrice.setVisibility(View.INVISIBLE);
			} else {
				holder.originalPrice.setVisibility(View.VISIBLE);
				holder.originalPrice.setText("¥" + UIUtil.getPriceNo0(data.getOriginal_price()));
				UIUtils.setDeleteLine(holder.originalPrice);
			}
		}

		// The cover loads asynchronously into the tile with the shared options, after all the text
		// and badges are set.
		ImageLoader.getInstance().displayImage(data.getImg(),
				holder.collegeHotPic, options, null);

		return convertView;
	}

	/**
	 * collegeNoBuy is cast to RelativeLayout and the others to ImageView or TextView; each cast
	 * must match the widget type in item_college_hot_gv.
	 */
	public static class ViewHolder {
		public View rootView;
		public ImageView collegeBuy;
		public ImageView collegeHotPic;
		public TextView collegeSubscribe;
		public TextView collegePrice;
		public TextView originalPrice;
		public ImageView collegeLabel;
		public RelativeLayout collegeNoBuy;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.collegeBuy = (ImageView) rootView.findViewById(R.id.collegeBuy);
			this.collegeHotPic = (ImageView) rootView.findViewById(R.id.collegeHotPic);
			this.collegeSubscribe = (TextView) rootView.findViewById(R.id.collegeSubscribe);
			this.collegePrice = (TextView) rootView.findViewById(R.id.collegePrice);
			this.originalPrice = (TextView) rootView.findViewById(R.id.originalPrice);
			this.collegeLabel = (ImageView) rootView.findViewById(R.id.collegeLabel);
			this.collegeNoBuy = (RelativeLayout) rootView.findViewById(R.id.collegeNoBuy);
		}
	}
}
