/*
 * Shows each group as a single text row. The row text is the nickname, or for group_type 2 the
 * short name when it is not empty. setgroupList keeps the given list reference, and getCount reads
 * its size directly. Each row stores its Group under R.id.TAG and uses the listener passed to
 * setseloneclicklistener.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.XtomAdapter;

public class GroupListAdapter2 extends XtomAdapter{

	private Context mContext;
	private View.OnClickListener seloneclicklistener;
	private LayoutInflater inflater;
	private Activity mActivity;
	
	private ArrayList<Group> groupList;
	private int groupsize = 0;
	private int   list_type;
	
	public GroupListAdapter2(Context cont,ArrayList<Group> groupList) {
		mContext = cont;
		inflater=LayoutInflater.from(cont);
		setgroupList(groupList);
		mActivity = (Activity) mContext;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	public void setseloneclicklistener(View.OnClickListener seloneclicklistener){
		this.seloneclicklistener = seloneclicklistener;
	}
	
	/**
	 * Stores the given list itself rather than a copy, so later changes to it show up on the next
	 * refresh.
	 */
	public void setgroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
		if(groupList!=null) groupsize =  groupList.size(); else groupsize = 0;
	}
	
	private static class ViewHolder{
		TextView name;
	}
	
	@Override
	public int getCount() {
		// Reads the live list size instead of groupsize, so it stays correct even if the list
		// changed after setgroupList.
		return groupList == null?0:groupList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Only type 0 inflates a row; other types would return null.
			convertView = get(0);
		}
		setData(convertView,position);
		return convertView;
	}
	
	private View get(int type) {
		View view = null;
		ViewHolder holder = null;
		switch (type) {
		case 0:
			view = inflater.inflate(R.layout.listitem_text, null);
			holder = new ViewHolder();
			findViewText0(holder, view);
			view.setTag(holder);
			break;
		default:
			break;
		}
		return view;
	}
	
	private void setData(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		Group group = groupList.get(position);
		String nikename = group.getNickname();
		
		// For group_type 2, a non-empty short name replaces the nickname.
		if(group.getGroup_type() == 2){
			String rename = group.getShort_name();
			if(!isNull(rename)){
				nikename = rename;
			}
		}
		
		holder.name.setText(nikename);
		view.setOnClickListener(seloneclicklistener);
		// Stored under a key so that it does not replace the ViewHolder kept in the plain tag.
		view.setTag(R.id.TAG, group);
	}

	private void findViewText0(ViewHolder holder, View view) {
		
		holder.name = (TextView) view.findViewById(R.id.text);
	}
	
	@Override
	protected boolean isNull(String value) {
		if (value == null || "".equals(value))
			return true;
		return false;
	}

}
