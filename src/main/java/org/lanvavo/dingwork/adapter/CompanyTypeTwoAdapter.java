/*
 * Shows industry entries as single-choice rows, with a checkmark on the chosen row. The
 * constructor reorders the list so the entry named indutrytwo comes first, and preselects row 0
 * when haveindutry is true. Tapping a row stores its position in indutryposition, redraws the list
 * and calls the activity's setRightVisible. getIndutrytwo then reads the chosen name from the same
 * position.
 */
package org.lanvavo.dingwork.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CompanyTypeTwoActivity;
import org.lanvavo.dingwork.entity.Industry;

import xtom.frame.XtomAdapter;

public class CompanyTypeTwoAdapter extends XtomAdapter {

	public CompanyTypeTwoAdapter(CompanyTypeTwoActivity activity,
			ArrayList<Industry> types, boolean haveindutry, String indutrytwo) {
		mActivity=activity;
		this.types=types;
		this.haveindutry=haveindutry;
		this.indutrytwo=indutrytwo;
		// 将当前已选的二级行业移到列表首位
		for (int i = 0; i < this.types.size(); i++) {
			Industry type = this.types.get(i);
			if (indutrytwo.equals(this.types.get(i).getName())) {
				this.types.remove(i);
				this.types.add(0, type);
				break;
			}
		}
		// Preselects row 0, which holds the current industry only if a name matched above.
		if(haveindutry){
			indutryposition=0;
		}
	}
	boolean haveindutry;
	String indutrytwo;
	
	CompanyTypeTwoActivity mActivity;
	ArrayList<Industry> types;
	int indutryposition=-1;
	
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if(view == null){
			view = LayoutInflater.from(mActivity).inflate(R.layout.listitem_comtype, null);
			holder = new ViewHolder();
			holder.ct_typename = (TextView) view.findViewById(R.id.ct_typename);
			holder.ct_layout = view.findViewById(R.id.ct_layout);
			holder.ct_arrow = (ImageView) view.findViewById(R.id.ct_arrow);
			holder.ct_check = (ImageView) view.findViewById(R.id.ct_check);
			holder.top_div = view.findViewById(R.id.top_div);
			holder.bottom_div = view.findViewById(R.id.bottom_div);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		if(haveindutry){
			if(position==0){
				holder.top_div.setVisibility(View.VISIBLE);
				holder.bottom_div.setVisibility(View.VISIBLE);
			}else{
				holder.top_div.setVisibility(View.GONE);
				holder.bottom_div.setVisibility(View.GONE);
			}
		}else{
			holder.top_div.setVisibility(View.GONE);
			holder.bottom_div.setVisibility(View.GONE);
		}
		// Row 0 always gets the top divider, so without haveindutry it shows that divider only.
		if(position==0){
			holder.top_div.setVisibility(View.VISIBLE);
		}
		holder.ct_arrow.setVisibility(View.GONE);
		// indutryposition is -1 until a row is chosen, so no row shows a check.
		if(indutryposition==position){
			holder.ct_check.setVisibility(View.VISIBLE);
		}else{
			holder.ct_check.setVisibility(View.GONE);
		}
		holder.ct_typename.setText(types.get(position).getName());
		holder.ct_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				indutryposition=position;
				// Redrawing rebinds every row, which clears the old row's check and draws the new
				// one.
				notifyDataSetChanged();
				mActivity.setRightVisible();
			}
		});
		return view;
	}
	
	class ViewHolder {
		TextView ct_typename;
		View ct_layout;
		ImageView ct_arrow;
		ImageView ct_check;
		View bottom_div;
		View top_div;
	}

	/**
	 * Valid only once a row is chosen or preselected, so that indutryposition is at least 0.
	 */
	public String getIndutrytwo() {
		return types.get(indutryposition).getName();
	}
}
