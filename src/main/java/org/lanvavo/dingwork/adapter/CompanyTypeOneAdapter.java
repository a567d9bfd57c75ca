/*
 * Shows a list of top-level industries for picking a company type. The industry already chosen is
 * moved to the top and framed with dividers. Tapping a row opens CompanyTypeTwoActivity for result
 * with request code 1. It passes the industry id and name, whether this is the chosen industry,
 * and the chosen second-level value.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CompanyTypeActivity;
import org.lanvavo.dingwork.activity.CompanyTypeTwoActivity;
import org.lanvavo.dingwork.entity.Industry;

import xtom.frame.XtomAdapter;

public class CompanyTypeOneAdapter extends XtomAdapter {

	CompanyTypeActivity mActivity;
	ArrayList<Industry> types;
	String indutryone;
	String indutrytwo;

	/**
	 * Reorders the caller's list in place, and types refers to that same list. indutryone must not
	 * be null, since equals is called on it.
	 */
	public CompanyTypeOneAdapter(CompanyTypeActivity companyTypeActivity,
			ArrayList<Industry> typeNames, String indutryone, String indutrytwo) {
		super();
		this.mActivity = companyTypeActivity;
		this.types = typeNames;
		this.indutryone = indutryone;
		this.indutrytwo = indutrytwo;
		// move the already chosen industry to the top of the list
		for (int i = 0; i < typeNames.size(); i++) {
			Industry ind = typeNames.get(i);
			if (indutryone.equals(typeNames.get(i).getName())) {
				typeNames.remove(i);
				typeNames.add(0, ind);
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.listitem_comtype, null);
			holder = new ViewHolder();
			holder.ct_typename = (TextView) convertView
					.findViewById(R.id.ct_typename);
			holder.ct_layout = convertView.findViewById(R.id.ct_layout);
			holder.ct_arrow = (ImageView) convertView
					.findViewById(R.id.ct_arrow);
			holder.ct_check = (ImageView) convertView
					.findViewById(R.id.ct_check);
			holder.top_div = convertView.findViewById(R.id.top_div);
			holder.bottom_div = convertView.findViewById(R.id.bottom_div);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When an industry is chosen it sits at position 0, so only that row gets the top and
		// bottom dividers. With nothing chosen, no row has them.
		if (isNull(indutryone)) {
			holder.top_div.setVisibility(View.GONE);
			holder.bottom_div.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				holder.top_div.setVisibility(View.VISIBLE);
				holder.bottom_div.setVisibility(View.VISIBLE);
			} else {
				holder.top_div.setVisibility(View.GONE);
				holder.bottom_div.setVisibility(View.GONE);
			}
		}

		holder.ct_check.setVisibility(View.GONE);

		final Industry ind = types.get(position);
		holder.ct_typename.setText(ind.getName());
		// A new listener is set on each bind so that it captures the industry for this position
		// and not the one from a recycled view.
		holder.ct_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						CompanyTypeTwoActivity.class);
				intent.putExtra("parentid", ind.getId());
				intent.putExtra("typename", ind.getName());
				// haveindutry is true only for the chosen industry, so the next screen can
				// pre-select indutrytwo just for that parent.
				if (indutryone.equals(ind.getName())) {
					intent.putExtra("haveindutry", true);
				} else {
					intent.putExtra("haveindutry", false);
				}
				intent.putExtra("indutrytwo", indutrytwo);
				mActivity.startActivityForResult(intent, 1);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView ct_typename;
		ImageView ct_arrow;
		ImageView ct_check;
		View ct_layout;
		View top_div;
		View bottom_div;
	}

}
