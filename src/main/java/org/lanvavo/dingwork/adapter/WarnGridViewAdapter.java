/*
 * Shows each Warning's content text in a grid cell. getView reuses a recycled cell when the grid
 * supplies one; otherwise get inflates a new cell and stores a ViewHolder on it under the R.id.TAG
 * key. setData then reads that holder back and fills its single TextView from the warning at the
 * same position. The list passed in is kept by reference, and getCount reads its size, so the list
 * must be non-null.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Warning;

import xtom.frame.XtomAdapter;

public class WarnGridViewAdapter extends XtomAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Warning> datas;

	public WarnGridViewAdapter(Context context, List<Warning> datas) {
		this.mContext = context;
		this.datas = datas;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datas.size();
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

		log_w("getView  position=" + position);
		if (convertView == null) {
			convertView = get();
		}

		setData(position, convertView);
		return convertView;
	}

	/**
	 * Inflates the cell layout and caches its TextView in a holder, so later binds skip
	 * findViewById.
	 */
	private View get() {
		View convertView = null;
		convertView = mInflater.inflate(R.layout.listitem_gridview_warns, null);
		ViewHolder holder = new ViewHolder();

		holder.daytxt = (TextView) convertView.findViewById(R.id.daytxt);

		convertView.setTag(R.id.TAG, holder);

		return convertView;
	}

	private void setData(int position, View convertView) {

		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);

		Warning warning = datas.get(position);
		String txt = warning.getcontent();
		holder.daytxt.setText(txt);

	}

	private static class ViewHolder {
		private TextView daytxt;

	}

}
