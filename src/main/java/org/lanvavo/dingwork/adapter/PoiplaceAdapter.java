/*
 * Lists map POIs in an AbsListView for choosing a location. In the default mode, row 0 is the
 * current address from addressloc and POI rows shift down by one. After a search, or when the icon
 * is hidden, rows map straight onto the POI list. selected_position marks one row, and
 * resetitemsimg moves that mark on the rows already on screen without rebinding them. Each row
 * keeps its ViewHolder under R.id.TAG and its LatLonPoint as the plain tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AddressLoc;

import xtom.frame.XtomAdapter;

public class PoiplaceAdapter extends XtomAdapter {

	private View fatherView;
	private List<PoiItem> poiitems;
	private AddressLoc addressloc;
	/**
	 * Counted in the same scheme as getCount, so in default mode 0 means the current-address row.
	 */
	private int selected_position = 0;
	private boolean searched = false;
	private BaseActivity mActivity;
	private boolean showico = true;

	public PoiplaceAdapter(Context context, List<PoiItem> items,
			AddressLoc addressloc, View fatherView) {
		super(context);
		this.poiitems = items;
		this.addressloc = addressloc;

		// The context must be a BaseActivity, or this cast throws ClassCastException.
		this.mActivity = (BaseActivity) context;
		this.fatherView = fatherView;
	}

	public void setListData(List<PoiItem> items) {
		this.poiitems = items;
	}

	public void setAddressData(AddressLoc addressloc) {
		this.addressloc = addressloc;
	}

	public void setselectpos(int position) {
		this.selected_position = position;
	}

	public void setsearched(boolean flag) {
		this.searched = flag;
	}

	public void setShowico(boolean showico) {
		this.showico = showico;
	}

	@Override
	public int getCount() {
		// The extra current-address row exists only in default mode, and a null list still yields
		// that one row. Example: 5 POIs give 6 rows in default mode and 5 after a search.
		if(searched || !showico)
			return this.poiitems == null ? 0 : this.poiitems.size();
		else
			return this.poiitems == null ? 1 : this.poiitems.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * fatherView must be the AbsListView this adapter feeds; selected_position is updated as well,
	 * so rows bound later get the same mark.
	 */
	public void resetitemsimg(int position) {
		AbsListView listview = (AbsListView) fatherView;
		this.selected_position = position;
		int visiblePosition = listview.getFirstVisiblePosition();
		int lastPosition = listview.getLastVisiblePosition();

		log_w("visiblePosition =" + visiblePosition + ",lastPosition="
				+ lastPosition + ",selected_position = " + selected_position);
		// Only on-screen rows exist as children, so adapter position i maps to child i minus the
		// first visible position. With first visible 3, last 7 and position 5, child 2 is marked
		// and children 0, 1, 3 and 4 are cleared.
		for (int i = visiblePosition; i <= lastPosition; i++) {
			View itemview = listview.getChildAt(i - visiblePosition);
			ViewHolder viewHolder = (ViewHolder) itemview.getTag(R.id.TAG);
			if (viewHolder != null) {
				if (i == position) {
					viewHolder.poi_select.setVisibility(View.VISIBLE);
				} else {
					viewHolder.poi_select.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = convertView;
		if (itemview == null)
			itemview = get(0);

		String data_addr = "";
		String data_name = "";
		LatLonPoint latLonPoint=null;
		if(searched || !showico)
		{
			PoiItem poiitem = poiitems.get(position);
			latLonPoint = poiitem.getLatLonPoint();
			data_name = poiitem.getTitle();
			data_addr = poiitem.getSnippet();
		}else{
			// Row 0 reads addressloc, which must be non-null in this mode.
			if (position == 0) {
				latLonPoint = addressloc.getLatLng();
				data_name = "[位置]";
				data_addr = addressloc.getAddress();

			} else {
				// Shift back by one because row 0 is taken by the current address.
				PoiItem poiitem = poiitems.get(position - 1);
				latLonPoint = poiitem.getLatLonPoint();
				data_name = poiitem.getTitle();
				data_addr = poiitem.getSnippet();
			}
		}		
		
		setData(itemview, position, latLonPoint, data_name, data_addr);
		return itemview;
	}

	private void setData(View itemview, int position,
			LatLonPoint latLonPoint, String poi_name, String poi_addr) {
		ViewHolder viewHolder = (ViewHolder) itemview.getTag(R.id.TAG);
		// A row without coordinates shows a fixed label in place of the name and hides the address
		// line.
		if (latLonPoint == null) {
			viewHolder.poi_name.setText("不限位置打卡");
			viewHolder.poi_address.setVisibility(View.GONE);
		} else {
			viewHolder.poi_address.setVisibility(View.VISIBLE);
			viewHolder.poi_name.setText(poi_name);
			viewHolder.poi_address.setText(poi_addr);
		}
		
		// The plain style hides the icon, swaps the selection image, switches to gray text and
		// shows the bottom line.
		if(!showico)
		{
			viewHolder.poi_ico.setVisibility(View.GONE);
			viewHolder.poi_select.setImageResource(R.drawable.attendance_location_selected);
			
			viewHolder.poi_name.setTextColor(mContext.getResources().getColor(R.color.gray33));
			viewHolder.poi_address.setTextColor(mContext.getResources().getColor(R.color.grayAA));
			
			
		    viewHolder.bottom_line.setVisibility(View.VISIBLE);
		}
		
		if (position == selected_position) {
			viewHolder.poi_select.setVisibility(View.VISIBLE);
		} else
			viewHolder.poi_select.setVisibility(View.INVISIBLE);
		// The plain tag carries the point for click handling; the holder lives under the R.id.TAG
		// key, so the two tags do not collide.
		itemview.setTag(latLonPoint);
	}

	private View get(int postion) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_poiplace, null);
		// 设置布局
		ViewHolder viewHolder = new ViewHolder();
		findView(viewHolder, view);
		view.setTag(R.id.TAG, viewHolder);
		return view;
	}

	private void findView(ViewHolder viewHolder, View view) {
		viewHolder.poi_select = (ImageView) view
				.findViewById(R.id.poi_select);
		viewHolder.poi_name = (TextView) view.findViewById(R.id.poi_name);
		viewHolder.poi_address = (TextView) view.findViewById(R.id.poi_address);
		viewHolder.poi_ico = (ImageView) view.findViewById(R.id.loc_img);
		viewHolder.bottom_line = view.findViewById(R.id.bottom_line);
	}

	private static class ViewHolder {
		ImageView poi_select;// 是否选择了地址
		TextView poi_name;
		TextView poi_address;
		ImageView poi_ico;
		View bottom_line;

	}
}
