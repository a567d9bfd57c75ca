/*
 * Shows a list of type strings in an adapter-backed grid and marks one position as selected. The
 * selected cell's text view is set selected and its paint is drawn fake-bold. setSelectedPos moves
 * the mark and refreshes the grid, and getView recomputes the selection for each position it
 * draws.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

// 课程类型GridView适配器，选中项加粗显示
public class CourseTypeGvAdapter extends XtomAdapter {

	Context context;
	ArrayList<String> types;
	/**
	 * Position currently marked. There is no range check, so a value outside 0 to size-1 leaves
	 * every cell unmarked.
	 */
	Integer selectedPos = 0;

	public CourseTypeGvAdapter(Context context, ArrayList<String> types,
			int selectedPos) {
		super(context);
		this.context = context;
		this.types = types;
		this.selectedPos = selectedPos;
	}

	public void setSelectedPos(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = convertView;
		ViewHolder viewHolder = null;
		String type = types.get(position);
		// Recycled cells reuse the holder stored as the view's tag, so inflating and the
		// findViewById lookup happen only for new cells.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.item_course_type_gv, null);
			viewHolder = new ViewHolder(rootView);
			rootView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rootView.getTag();
		}

		viewHolder.courseType.setText(type);

		// Both branches set the selected state and the bold flag, so a recycled cell that was bold
		// does not keep its old look.
		if (selectedPos == position) {
			viewHolder.courseType.setSelected(true);
			viewHolder.courseType.getPaint().setFakeBoldText(true);
		} else {
			viewHolder.courseType.setSelected(false);
			viewHolder.courseType.getPaint().setFakeBoldText(false);
		}

		return rootView;
	}

	public static class ViewHolder {
		public View rootView;
		public TextView courseType;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.courseType = (TextView) rootView.findViewById(R.id.courseType);
		}

	}

}
