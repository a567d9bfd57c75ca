/*
 * Feeds a list view of FootMark records, showing each one's location and creation time. The last
 * row uses its own layout, so getItemViewType and getViewTypeCount let the list recycle rows per
 * type. getView inflates a row only when it gets no recycled one, and setData fills the TextHolder
 * cached on that row.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.FootMark;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class TraceMapAdapter extends  XtomAdapter{
	private ArrayList<FootMark> footList;
    private XtomListView mListView;
	private static final int VIEWTYPE1 = 0;
	private static final int VIEWTYPE2 = 1;

	public TraceMapAdapter(Context mContext,ArrayList<FootMark> footList,XtomListView mListView) {
		super(mContext);
		this.footList = footList;
		this.mListView = mListView;
	}

	/**
	 * Only swaps the list reference. Nothing here tells the list view to redraw, so the caller
	 * must notify it after calling this.
	 */
	public void setList(ArrayList<FootMark> footList) {
		this.footList = footList;
	}
	@Override
	public int getCount() {
		return footList == null ? 0 : footList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With three marks, positions 0 and 1 get VIEWTYPE1 and position 2 gets VIEWTYPE2, the
		// last-row layout.
		if (position == footList.size()-1) {
			return VIEWTYPE2;
		}
		return VIEWTYPE1;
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
	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		if (view == null) {
			view = get(type);
		}
		FootMark footMark = footList.get(position);
		setData(type, view, footMark,position);
		// The plain tag carries the shown FootMark while the TextHolder sits under R.id.TAG, so
		// both can be read back from the row.
		view.setTag(footMark);
		return view;
	}
	
	/**
	 * Inflates the layout for the type without a parent view and caches its two text views in a
	 * TextHolder under R.id.TAG. mContext is inherited from XtomAdapter.
	 */
	private View get(int type) {
		View view = null;
		switch (type) {
		case VIEWTYPE1:
			view =  LayoutInflater.from(mContext).inflate(R.layout.listitem_trace, null);
			TextHolder holder = new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE2:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_trace_last, null);
			TextHolder textHolder = new TextHolder();
			findViewText(textHolder, view);
			view.setTag(R.id.TAG, textHolder);
			break;
		}
		return view;
	}
	
	private void setData(int type,View view,FootMark footMark,int position) {
		switch (type) {
		case VIEWTYPE1:
			TextHolder holder = (TextHolder) view.getTag(R.id.TAG);
			setDataText(holder,footMark,type,position);
			break;
		case VIEWTYPE2:
			TextHolder textHolder = (TextHolder) view.getTag(R.id.TAG);
			setDataText(textHolder,footMark,type,position);
			break;
		}
	}
	
	private void setDataText(TextHolder holder, FootMark footMark,int type,int position) {
		holder.tracename.setText(footMark.getlocation());
		holder.tracetime.setText(footMark.getcreate_time());
	}
	
	private void findViewText(TextHolder holder,View view) {
		holder.tracename = (TextView) view.findViewById(R.id.tracename);
		holder.tracetime = (TextView) view.findViewById(R.id.tracetime);
	}
	
	private static class TextHolder {
	    TextView tracename;
	    TextView tracetime;
	}
}
