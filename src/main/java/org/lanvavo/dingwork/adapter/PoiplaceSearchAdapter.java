/*
 * Shows autocomplete Tip results as list rows in the same layout as the POI list, with the tip's
 * name as the title and its district as the second line. Views are recycled through a ViewHolder
 * stored under R.id.TAG. setShowico(false) switches rows to a plain style with no location icon
 * and gray text.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class PoiplaceSearchAdapter extends XtomAdapter {
	private Context mContext;
	private ArrayList<Tip> tipsPlaces;
	private boolean showico=true;

	public PoiplaceSearchAdapter(Context context, ArrayList<Tip> tips) {
		super(context);
		this.tipsPlaces = tips;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list yields no rows, so getView is never asked for a position when tipsPlaces is
		// null.
		return this.tipsPlaces == null ? 0 : this.tipsPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return this.tipsPlaces == null ? null : this.tipsPlaces.get(position);
	}

	public void setShowico(boolean showico) {
		this.showico = showico;
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.listitem_poiplace, null);
			holder = new ViewHolder();

			holder.poi_ico = (ImageView) convertView.findViewById(R.id.loc_img);
			holder.poi_select = (ImageView) convertView
					.findViewById(R.id.poi_select);
			holder.poi_name = (TextView) convertView.findViewById(R.id.poi_name);
			holder.poi_address = (TextView) convertView
					.findViewById(R.id.poi_address);

			convertView.setTag(R.id.TAG, holder);
		}

		// Read back from the tag on every call, so new and recycled views follow one path.
		holder = (ViewHolder) convertView.getTag(R.id.TAG);
		
		// Applied on every bind while the icon is hidden, so the style holds for recycled views
		// too.
		if(!showico)
		{
			holder.poi_ico.setVisibility(View.GONE);
			holder.poi_name.setTextColor(mContext.getResources().getColor(R.color.gray33));
			holder.poi_address.setTextColor(mContext.getResources().getColor(R.color.grayAA));
		}

		Tip tip = (Tip) getItem(position);

		if (tip != null) {
			holder.poi_name.setText(tip.getName());
			holder.poi_address.setText(tip.getDistrict());
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView poi_select;// 是否选择了地址
		TextView poi_name;
		TextView poi_address;
		ImageView poi_ico;
	}
}
