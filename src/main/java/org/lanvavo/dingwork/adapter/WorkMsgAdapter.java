/*
 * Lists WorkMsg task messages grouped under day headers, and opens the related task when a row is
 * tapped. getView inflates a row with get only when none is recycled, caching a ViewHolder under
 * R.id.TAG. setData fills the row, sets the day header and avatar, and stores the WorkMsg as the
 * row's plain tag. itemclicklistener reads that tag and passes task_id to
 * TaskInfoNewActivity.startAction. The context given to the constructor must be a BaseActivity,
 * since it is cast to one.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.WorkMsg;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class WorkMsgAdapter extends XtomAdapter {
	private XtomListView listView;
	private List<WorkMsg> workinfos;

	/**
	 * Offset from list position to data index; at 0 the two are the same.
	 */
	private static final int First_item_index = 0;
	private BaseActivity activity;


	DisplayImageOptions options;

	public WorkMsgAdapter(Context context, List<WorkMsg> infos,
	                      XtomListView listView) {
		super(context);
		activity = (BaseActivity) context;

		this.workinfos = infos;
		this.listView = listView;

		// Same options for every avatar: headtest placeholder while loading, for an empty URI and
		// on failure, RGB_565 bitmaps, memory and disk caching, and corners rounded with radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();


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
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = get(0);

		}
		setData(convertView, position);

		return convertView;
	}

	private void setData(View convertView, final int postion) {

		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);

		final int index = postion + First_item_index;

		// The bottom view shows only under the final entry, so a one-item list shows it on that
		// item.
		if (index == workinfos.size() - 1) {
			holder.lastview.setVisibility(View.VISIBLE);
		} else {
			holder.lastview.setVisibility(View.GONE);
		}

		WorkMsg workinfo = workinfos.get(index);

		String sendname = workinfo.nickname;
		holder.sendname.setText(sendname);
		String sendtime = workinfo.create_time;

		// create_time must hold at least 16 characters: characters 11 to 15 show as the send time,
		// and characters 0 to 9 serve as the day label below.
		sendtime = sendtime.substring(11, 16);
		holder.sendtime.setText(sendtime);

		String sendcontent = workinfo.content;
		holder.sendcontent.setText(sendcontent);

		String title = workinfo.title;
		title = "#" + title + "#";
		holder.workcontent.setText(title);

		String day_txt = workinfo.create_time;
		day_txt = day_txt.substring(0, 10);
		// A day header appears on the first row and wherever an entry's day differs from the
		// previous entry's. Days A, A, B give headers at positions 0 and 2. This grouping needs
		// entries ordered by day.
		if (postion == 0) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(day_txt);
		} else {
			WorkMsg lastworkinfo = workinfos.get(postion - 1 - First_item_index);
			String day_last = lastworkinfo.create_time;
			day_last = day_last.substring(0, 10);
			if (day_last.equals(day_txt)) {
				holder.date.setVisibility(View.GONE);
			} else {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(day_txt);
			}
		}

		String avatar = workinfo.avatar;

		if (!isNull(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, holder.avatar, options, null);

			holder.avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);

		} else {
			//无头像的人
			holder.avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// When isNull reports no usercode, from_uid supplies the colour digit instead.
			// Whichever value is used must end in a digit or parseInt throws
			// NumberFormatException; a value ending in 3 selects bg_oval_3.
			String usercode = workinfo.usercode;
			if (isNull(usercode)) {
				usercode = workinfo.from_uid;

			}
			int code = Integer.parseInt(usercode.substring(usercode.length() - 1));

			switch (code) {
				case 0:
					holder.color_img.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					holder.color_img.setImageResource(R.drawable.bg_oval_1);

					break;
				case 2:
					holder.color_img.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					holder.color_img.setImageResource(R.drawable.bg_oval_3);

					break;
				case 4:
					holder.color_img.setImageResource(R.drawable.bg_oval_4);

					break;
				case 5:
					holder.color_img.setImageResource(R.drawable.bg_oval_5);

					break;
				case 6:
					holder.color_img.setImageResource(R.drawable.bg_oval_6);

					break;
				case 7:
					holder.color_img.setImageResource(R.drawable.bg_oval_7);

					break;
				case 8:
					holder.color_img.setImageResource(R.drawable.bg_oval_8);

					break;
				case 9:
					holder.color_img.setImageResource(R.drawable.bg_oval_9);

					break;
			}


			// The placeholder keeps only the last two characters of the nickname: a four-character
			// name keeps characters 2 and 3.
			String name_txt = workinfo.nickname;
			int len = name_txt.length();
			if (len > 2) {
				name_txt = name_txt.substring(len - 2);
			}

			holder.avatar_name.setText(name_txt);
		}


		// Listener and tag are reset on every bind, so a recycled row opens the task of the entry
		// it now shows.
		convertView.setOnClickListener(itemclicklistener);
		convertView.setTag(workinfo);
	}

	private View get(int viewType) {

		View convertView = null;
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_work_msg, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, convertView);
		convertView.setTag(R.id.TAG, holder);

		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {

		holder.date = (TextView) convertView.findViewById(R.id.date);

		holder.sendname = (TextView) convertView.findViewById(R.id.sendname);

		holder.sendtime = (TextView) convertView.findViewById(R.id.sendtime);

		holder.sendcontent = (TextView) convertView
				.findViewById(R.id.sendcontent);

		holder.workcontent = (TextView) convertView
				.findViewById(R.id.workcontent);

		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);

		holder.lastview = convertView.findViewById(R.id.lastview);


		holder.color_avatar = convertView.findViewById(R.id.color_avatar);

		holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);

		holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
	}


	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag is the WorkMsg stored by setData, not the holder, which sits under R.id.TAG.
			WorkMsg workinfo = (WorkMsg) v.getTag();

			String task_id = String.valueOf(workinfo.task_id);

			TaskInfoNewActivity.startAction(mContext, task_id);
		}
	};



	private static class ViewHolder {
		TextView date;//前一天的时间和后一天的时间

		TextView sendname;

		TextView sendtime;

		TextView sendcontent;//消息内容

		TextView workcontent;//任务内容

		ImageView avatar;//头像

		View lastview;//只含有一条或者多条数据中的最后一条的底部

		View color_avatar;//没有头像的几种颜色
		ImageView color_img;
		TextView avatar_name;

	}

}
