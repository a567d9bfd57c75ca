/*
 * Shows input tips as a RecyclerView list, one row per Tip in list order, reusing the POI row
 * layout with its selection icon hidden. Each row shows the tip name over its address, or its
 * district when the address is empty, and the shared click listener finds the tapped tip from the
 * row position stored in the item view's tag.
 */
package com.brirobex.map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.brirobex.map.R;

import java.util.List;

/**
 * @Description:用于显示提示的适配器
 */
public class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	// 提示搜索结果
	private List<Tip> tips;

	public TipAdapter(Context context, List<Tip> tips) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.tips = tips;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new TipViewHolder(inflater.inflate(R.layout.map_poi_item,
				parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		bindItem((TipViewHolder) holder, position);
	}

	private void bindItem(TipViewHolder holder, int position) {
		// position indexes tips directly, so the tag set below equals the list index of the tip
		// shown.
		Tip tip = tips.get(position);
		String main, desc;
		main = tip.getName();
		desc = tip.getAddress();
		if (TextUtils.isEmpty(desc)) {
			desc = tip.getDistrict();
		}
		holder.nameView.setText(main);
		holder.addressView.setText(desc);
		// GONE removes the selection icon from the layout entirely, since tip rows have no
		// selected state.
		holder.selectedView.setVisibility(View.GONE);
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(clickListener);
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so the adapter can be built before any tips are supplied.
		int count = 0;
		if (tips != null) {
			count += tips.size();
		}
		return count;
	}

	private static class TipViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView nameView;
		TextView addressView;
		ImageView selectedView;

		public TipViewHolder(View v) {
			super(v);
			nameView = (TextView) v.findViewById(R.id.poi_name);
			addressView = (TextView) v.findViewById(R.id.poi_address);
			selectedView = (ImageView) v.findViewById(R.id.poi_select);
			rootView = v.findViewById(R.id.itemview);
		}
	}
}
