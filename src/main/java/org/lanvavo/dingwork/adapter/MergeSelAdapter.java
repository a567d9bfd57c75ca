/*
 * Lists fixed strings in a ListView, each with a mark that a tap toggles. getView reuses or
 * inflates a row, with get storing a holder under the R.id.TAG tag. setData then fills it: it
 * shows the top spacer on the first row, swaps the divider for the end image on the last row, and
 * draws the mark from sel_indexs. One shared click listener reads the row index from the
 * R.id.index tag and flips that entry between 0 and 1. Because of this, the array returned by
 * getSel_indexs keeps the choices across row reuse.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class MergeSelAdapter extends XtomAdapter {

	private String[] dataList;
	/**
	 * Holds one flag per string, 1 for marked and 0 otherwise, and every flag starts at 0. Clicks
	 * never change index 0, so it stays 0 even though its row shows a mark.
	 */
	private int[] sel_indexs;

	public MergeSelAdapter(Context context, String[] dataList) {
		super(context);
		this.dataList = dataList;
		sel_indexs = new int[dataList.length];
	}

	/**
	 * @return the sel_indexs
	 */
	public int[] getSel_indexs() {
		return sel_indexs;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.length;
	}

	/**
	 * Recycled rows keep their holder tag, so only new rows are inflated. setData must still run
	 * on every call because the row may now show a different position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = get();
		}
		setData(convertView, position);
		return convertView;
	}

	private View get() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_mergesel, null);
		ViewHolder2 viewHolder = new ViewHolder2();
		findViewText2(viewHolder, mView);
		mView.setTag(R.id.TAG, viewHolder);
		return mView;
	}

	private void setData(View mView, int position) {
		ViewHolder2 viewHolder = (ViewHolder2) mView.getTag(R.id.TAG);
		viewHolder.name.setText(dataList[position]);

		if (position == 0) {
			viewHolder.topview.setVisibility(View.VISIBLE);
		} else {
			viewHolder.topview.setVisibility(View.GONE);
		}

		// With three items, only position 2 shows the end image instead of the divider.
		if (position == this.getCount() - 1) {
			viewHolder.lastimg.setVisibility(View.VISIBLE);
			viewHolder.lineimg.setVisibility(View.GONE);
		} else {
			viewHolder.lastimg.setVisibility(View.GONE);
			viewHolder.lineimg.setVisibility(View.VISIBLE);
		}

		// the first item is always selected and cannot be toggled
		if (position == 0) {
			viewHolder.sel_img.setImageResource(R.drawable.sel_have);
			viewHolder.sel_img.setVisibility(View.VISIBLE);
		} else {
			if (sel_indexs[position] == 1) {
				viewHolder.sel_img.setImageResource(R.drawable.sel_yes);
				viewHolder.sel_img.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sel_img.setVisibility(View.INVISIBLE);
			}
		}

		// The index tag is rewritten on each bind so that a recycled row reports its current
		// position to the shared listener.
		mView.setTag(R.id.index, position);
		mView.setOnClickListener(itemclicklistener);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view is the row itself, so its own sel_img is updated directly without a
			// redraw, while the array keeps the state for later binds.
			int position = (Integer) v.getTag(R.id.index);
			if (position == 0) {
				return;
			}
			ImageView sel_img = (ImageView) v.findViewById(R.id.sel_img);
			if (sel_indexs[position] == 1) {
				sel_indexs[position] = 0;
				sel_img.setVisibility(View.INVISIBLE);
			} else {
				sel_indexs[position] = 1;
				sel_img.setVisibility(View.VISIBLE);
				sel_img.setImageResource(R.drawable.sel_yes);
			}
		}
	};

	private void findViewText2(ViewHolder2 viewHolder, View mView) {
		viewHolder.name = (TextView) mView.findViewById(R.id.name);
		viewHolder.sel_img = (ImageView) mView.findViewById(R.id.sel_img);
		viewHolder.topview = mView.findViewById(R.id.topview);
		viewHolder.lineimg = (ImageView) mView.findViewById(R.id.lineimg);
		viewHolder.lastimg = (ImageView) mView.findViewById(R.id.lastimg);
	}

	private static class ViewHolder2 {
		TextView name;
		ImageView sel_img;
		ImageView lineimg;
		ImageView lastimg;
		View topview;
	}
}
