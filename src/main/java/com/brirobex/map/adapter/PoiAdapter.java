/*
 * Lists selectable places in a RecyclerView in one of three layouts chosen by flags. In tip mode a
 * single row shows selectedTip; with showPoisOnly each row is a PoiItem; otherwise row 0 is the
 * caller's own location and later rows are the PoiItems shifted by one. getItemCount and bindItem
 * must follow the same layout, and the setters do not notify the adapter of changes. A shared
 * click listener reads each row's position from the item view's tag, and selectedIndex marks one
 * row with the selection icon.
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

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.brirobex.map.R;
import com.brirobex.map.entity.PoiInfo;

import java.util.List;

/**
 * @Description:用于显示poi以及提示的适配器
 */
public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private LayoutInflater inflater;

	private View.OnClickListener clickListener;

	// poi搜索结果
	private List<PoiItem> poiItems;

	// 提示搜索结果
	private Tip selectedTip;

	/**
	 * When true, getItemCount returns 1 and bindItem shows selectedTip whatever poiItems holds.
	 */
	private boolean tipSearchMode;

	// 显示所有的poi，否则只显示周边的兴趣地点
	private boolean showPoisOnly = false;

	/**
	 * Row that shows the selection icon; 0 by default, which in the default layout is the
	 * own-location row.
	 */
	private int selectedIndex = 0;

	private PoiInfo selfLocation;

	public PoiAdapter(Context context, List<PoiItem> list,
			PoiInfo selfLocation) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.poiItems = list;
		this.selfLocation = selfLocation;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * @Title: setTipSearch
	 * @Description: 用于tip搜索。
	 * @param： tip
	 * @param： tipSearchMode
	 */
	public void setTipSearch(Tip tip, boolean tipSearchMode) {
		this.selectedTip = tip;
		this.tipSearchMode = tipSearchMode;
	}

	/**
	 * @Title:getTip
	 * @Description: 获取tip
	 * @return: Tip
	 */
	public Tip getTip() {
		return selectedTip;
	}

	/**
	 * @Title:isTipSearch
	 * @Description:判断是否是tip搜索模式
	 * @return: boolean
	 */
	public boolean isTipSearch() {
		return tipSearchMode;
	}

	/**
	 * @Title: getSelfLocation
	 * @Description: 获取当前位置
	 * @return
	 */
	public PoiInfo getSelfLocation() {
		return selfLocation;
	}

	public void setPoiItems(List<PoiItem> list) {
		this.poiItems = list;
	}

	public void setSelfLocation(PoiInfo point) {
		this.selfLocation = point;
	}

	/**
	 * @Title: getSelectedIndex
	 * @Description: 获取选中的项
	 * @return: int
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new PoiViewHolder(inflater.inflate(R.layout.map_poi_item,
				parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		bindItem((PoiViewHolder) holder, position);
	}

	private void bindItem(PoiViewHolder holder, int position) {
		String main, desc;
		if (tipSearchMode) {
			main = selectedTip.getName();
			desc = selectedTip.getAddress();
			if (TextUtils.isEmpty(desc)) {
				desc = selectedTip.getDistrict();
			}
		} else {
			if (showPoisOnly) {
				PoiItem poi = poiItems.get(position);
				poi.getLatLonPoint();
				main = poi.getTitle();
				desc = poi.getSnippet();
			} else {
				// Default layout: row 0 is the own location labelled "[位置]" with its title below,
				// and row n shows poiItems.get(n - 1), so row 3 shows the third POI.
				if (position == 0) {
					selfLocation.getPoint();
					desc = selfLocation.getTitle();
					main = "[位置]";
				} else {
					PoiItem poi = poiItems.get(position - 1);
					poi.getLatLonPoint();
					main = poi.getTitle();
					desc = poi.getSnippet();
					// The description falls back from snippet to ad name to the POI title, so the
					// second line is not left blank.
					if (isEmpty(desc)) {
						desc = poi.getAdName();
					}
					// 没有描述时地址栏也显示名称
					if (isEmpty(desc)) {
						desc = main;
					}
				}
			}
		}

		holder.nameView.setText(main);
		holder.addressView.setText(desc);
		// INVISIBLE hides the icon but keeps its space in the row layout.
		if (position == selectedIndex) {
			holder.selectedView.setVisibility(View.VISIBLE);
		} else {
			holder.selectedView.setVisibility(View.INVISIBLE);
		}
		// The adapter row is stored as the tag for the shared clickListener, so in the default
		// layout 0 means own location and n means poiItems index n - 1.
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(clickListener);
	}

	@Override
	public int getItemCount() {
		// Mirrors bindItem: 5 POIs give 6 rows in the default layout, and a null list there still
		// yields the single own-location row.
		if (tipSearchMode) {
			return 1;
		} else if (showPoisOnly) {
			return poiItems.size();
		} else {
			if (poiItems != null) {
				return 1 + poiItems.size();
			}
			return 1;
		}
	}

	private static class PoiViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView nameView;
		TextView addressView;
		ImageView selectedView;

		public PoiViewHolder(View v) {
			super(v);
			nameView = (TextView) v.findViewById(R.id.poi_name);
			addressView = (TextView) v.findViewById(R.id.poi_address);
			selectedView = (ImageView) v.findViewById(R.id.poi_select);
			rootView = v.findViewById(R.id.itemview);
		}
	}

	/**
	 * Treats null and "" as empty; whitespace-only text counts as not empty.
	 */
	protected boolean isEmpty(String text) {
		return (text == null) || "".equals(text);
	}
}
