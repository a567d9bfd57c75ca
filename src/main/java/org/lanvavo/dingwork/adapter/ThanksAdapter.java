/*
 * Shows a list of strings that appears to loop forever. getCount reports Integer.MAX_VALUE, and
 * setData maps each position back into the list with a modulo of the size captured in the
 * constructor.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class ThanksAdapter extends XtomAdapter {

	private int size;
	private List<String> datas;
	private Context mContext;
	private LayoutInflater mInflater;

	public ThanksAdapter(Context mContext, List<String> list) {
		super();
		this.mContext = mContext;
		datas = list;
		// Fixed at construction; the list must be non-empty, or the modulo in setData divides by
		// zero.
		size = list.size();
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The huge count lets the list scroll practically without end; rows repeat through the
		// modulo in setData.
		return Integer.MAX_VALUE;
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
		View view = convertView;
		log_w("getView  position=" + position);
		if(convertView == null){
			view = get();
		}
		setData(position, view);
		return view;
	}

	private View get() {
		View view = mInflater.inflate(
				R.layout.listitem_thanks, null);
		ViewHolder mHolder = new ViewHolder();
		mHolder.txt = (TextView) view.findViewById(R.id.txt);
		view.setTag(R.id.TAG, mHolder);
		return view;
	}
	private void setData(int position, View view){
		ViewHolder mHolder = (ViewHolder) view.getTag(R.id.TAG);
		// For example, with 3 strings, position 7 gives 7 % 3 = 1, which is the second string.
		String str = datas.get(position % size);
		mHolder.txt.setText(str);
	}
	private static class ViewHolder {
		private TextView txt;

	}
}
