/*
 * Shows a list of strings where at most one row, the one at sel_index, shows a selection mark; -1
 * marks none. Tapping a row only calls the listener set through setselListener, with the row view
 * whose R.id.index tag holds its position. The adapter never changes sel_index itself, so the
 * caller must update it through setselindex. Rows are inflated once and reused through a
 * ViewHolder2 kept under R.id.TAG.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class SingleSelAdapter extends XtomAdapter {
	private ArrayList<String> dataList;
	private ListView listview;
	/**
	 * -1 matches no position, so no row is marked until a caller sets an index.
	 */
	private int sel_index = -1;
	private View.OnClickListener clicklistener;
	public SingleSelAdapter(Context context,ArrayList<String> dataList,ListView listview) {
		super(context);
		this.dataList = dataList;
		this.listview = listview;
	}
	/**
	 * The listener is attached while binding, so rows already bound keep the previous listener
	 * until they are bound again.
	 */
	public void setselListener(View.OnClickListener clicklistener){
		this.clicklistener = clicklistener;
	}
	public int getselindex() {
		return sel_index;
	}

	public void setselindex(int sel_index) {
		this.sel_index = sel_index;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view.
		if(dataList ==null)
			return 0;
		return dataList.size();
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
		// Recycled rows already carry their holder, so only new rows are inflated.
		if(convertView == null)
			convertView = get();
		
		setData(convertView,position);
		return convertView;
	}
	private View get(){	
		View vgroup = LayoutInflater.from(mContext).inflate(R.layout.listitem_singlesel,null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder,vgroup);
		vgroup.setTag(R.id.TAG, holder);
		return vgroup;
	}
	private void setData(View convert,int i){
		 ViewHolder2 holder=(ViewHolder2) convert.getTag(R.id.TAG);
		 holder.name.setText(dataList.get(i));
		 // The first row gets the top spacer; only the last row shows the closing image and bottom
		 // view instead of the divider line.
		 if(i==0)
				holder.view_emp.setVisibility(View.VISIBLE);
		 else
				holder.view_emp.setVisibility(View.GONE);
			if(i==(getCount()-1)){
				holder.lastimg.setVisibility(View.VISIBLE);
				holder.lineimg.setVisibility(View.GONE);
				holder.bottomview.setVisibility(View.VISIBLE);
			}else{
				holder.lastimg.setVisibility(View.GONE);
				holder.lineimg.setVisibility(View.VISIBLE);
				holder.bottomview.setVisibility(View.GONE);
			}
		 // The mark is set on every bind, so a recycled row never keeps a mark from its earlier
		 // position.
		 if(sel_index == i){
			 holder.sel_img.setVisibility(View.VISIBLE);
		 }else{
			 holder.sel_img.setVisibility(View.INVISIBLE);
		 }
		 // The position is rewritten on each bind so the caller's listener reads the row's current
		 // position.
		 convert.setTag(R.id.index, i);
		 convert.setOnClickListener(clicklistener);
	}
	private void findViewText2(ViewHolder2 holder,View findview){
		holder.name = (TextView) findview.findViewById(R.id.name);
		holder.sel_img = (ImageView) findview.findViewById(R.id.sel_img);
		holder.view_emp = findview.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) findview.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) findview.findViewById(R.id.lastimg);
		holder.bottomview = findview.findViewById(R.id.bottomview);
	}
	private static class ViewHolder2{
		TextView name;
		ImageView sel_img;
		View view_emp;
		ImageView lastimg;
		ImageView lineimg;
		View bottomview;
	}
}
