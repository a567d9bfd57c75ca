/*
 * Lists ZxlWork tasks as a connected column of rows whose layout depends on each row's place: top,
 * middle, bottom or a lone row. getItemViewType picks one of four types from the position and the
 * current count. getView passes that type to get, which inflates the matching layout when no
 * recycled row is given, and setData fills the content text plus the overdue and warning markers.
 * Tapping a row reads the ZxlWork from the view's plain tag and opens TaskInfoNewActivity with its
 * id. setListData replaces the list without refreshing, so callers notify the adapter themselves.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ZxlWork;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;

import xtom.frame.XtomAdapter;

public class ZxlWorkAdapter extends XtomAdapter {
	private List<ZxlWork> workinfos;

	private int real_num = 0;

	private static final int First_item_index = 0;


	private static final int VIEWTYPE_NORMAL_UP = 0;     //第一个
	private static final int VIEWTYPE_NORMAL_MID = 1;    //第二至倒数第二个
	private static final int VIEWTYPE_NORMAL_DOWN = 2;   //最后一个
	private static final int VIEWTYPE_NORMAL_SINGLE = 3;   //只有一个

	public ZxlWorkAdapter(Context context, List<ZxlWork> infos) {
		super(context);

		this.workinfos = infos;

	}

	public void setListData(List<ZxlWork> infos) {
		this.workinfos = infos;
	}

	@Override
	public int getCount() {

		return workinfos == null ? 0 : workinfos.size();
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
	public int getViewTypeCount() {
		// Must match the four VIEWTYPE constants 0 to 3, because the list keeps one recycle pool
		// per type and needs every type below this count.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {

		int type;

		// real_num is recomputed on each call. With one item the type is always SINGLE. With four
		// items, positions 0, 1, 2, 3 give UP, MID, MID, DOWN; with two, UP then DOWN.
		real_num = getCount();

		if (real_num == 1) {
			type = VIEWTYPE_NORMAL_SINGLE;
		} else if (position == 0 && real_num > 1) {
			type = VIEWTYPE_NORMAL_UP;
		} else if (position == real_num - 1) {
			type = VIEWTYPE_NORMAL_DOWN;
		} else {
			type = VIEWTYPE_NORMAL_MID;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int itemviewtype = getItemViewType(position);

		if (convertView == null) {
			convertView = get(itemviewtype);

		}
		setData(convertView, position);

		return convertView;
	}

	private void setData(View convertView, final int postion) {

		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);

		final int index = postion + First_item_index;


		ZxlWork workinfo = workinfos.get(index);


		String workcontent = workinfo.content;


		holder.workcontent.setText(workcontent);

		String isexpired = workinfo.is_overdue;
		// Only the exact string "1" shows the overdue marker; null or any other value hides it.
		// Calling equals on the literal avoids a null check.
		if ("1".equals(isexpired))//代表是过期了
		{
			holder.yuqiimg.setVisibility(View.VISIBLE);
		} else {
			holder.yuqiimg.setVisibility(View.GONE);
		}


		String is_warning = workinfo.is_warning;//是否预警
		if ("1".equals(is_warning)) {
			holder.warnimg.setVisibility(View.VISIBLE);
		} else {
			holder.warnimg.setVisibility(View.GONE);
		}


		// Reset on every bind so a recycled row opens the task it now shows; the holder stays
		// under R.id.TAG.
		convertView.setOnClickListener(itemclicklistener);
		convertView.setTag(workinfo);
	}

	private View get(int viewType) {

		View convertView = null;
		ViewHolder holder = new ViewHolder();
		// Each case inflates a different layout but binds the same three views, so setData works
		// on any type.
		switch (viewType) {

			case VIEWTYPE_NORMAL_UP:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_zxlwork_up, null);
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);

				break;

			case VIEWTYPE_NORMAL_MID:

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_zxlwork_mid, null);
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);
				break;

			case VIEWTYPE_NORMAL_DOWN:

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_zxlwork_down, null);
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);

				break;

			case VIEWTYPE_NORMAL_SINGLE:

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_zxlwork_single, null);
				findView(holder, convertView);
				convertView.setTag(R.id.TAG, holder);
				break;


		}


		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {


		holder.yuqiimg = (ImageView) convertView.findViewById(R.id.yuqiimg);//逾期的图标


		holder.warnimg = (ImageView) convertView.findViewById(R.id.warnimg);//预警的图标

		holder.workcontent = (TextView) convertView
				.findViewById(R.id.workcontent);

	}


	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ZxlWork workinfo = (ZxlWork) v.getTag();

			String task_id = String.valueOf(workinfo.id);

			TaskInfoNewActivity.startAction(mContext, task_id);
		}
	};


	private static class ViewHolder {


		ImageView yuqiimg;//逾期的标志


		ImageView warnimg;//预警标志


		TextView workcontent;//任务内容


	}

}
