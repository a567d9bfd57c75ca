/*
 * Shows a list of GongGao announcements in a RecyclerView, with one layout for every row. Each
 * bind replaces the creator name with a remark name when one matches, styles the row by its
 * is_read flag, and compares create_time with the previous and next items to group rows by day.
 * Each day gets a date header at its start and dividers between its rows. Tapping a row opens
 * GongGaoInfoActivity for the GongGao stored in that row's tag.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

/**
 * 公告列表
 *
 */
public class StoreGonggaoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<GongGao> allggs;
	private String myuid;
	protected Context mContext;
	private String todaystr;
	private ArrayList<NoteName> note_names;
	private LayoutInflater mInflater;

	public StoreGonggaoRecyclerAdapter(Context context, ArrayList<GongGao> list,
									   String myuid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.myuid = myuid;
		this.allggs = list;
		// Captured once and reused on every bind to decide whether a header reads as today.
		todaystr = BaseUtil.getnowdaytimestr();
	}

	/**
	 * Only swaps the reference; the caller must notify the adapter.
	 */
	public void setListData(ArrayList<GongGao> list) {
		allggs = list;
	}

	public void setnote_names(ArrayList<NoteName> notes) {
		note_names = notes;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every row uses the same layout, whatever the view type.
		return new ViewHolder1(mInflater.inflate(R.layout.daywork_vote_store, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder1) {
			setData_Approve((ViewHolder1) holder, position);
		}
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView icon_type;
		TextView workcontent, time;
		TextView doname, task_status2;
		TextView datetxt;
		ImageView work_devide;
		ImageView toppost;//是否置顶
		public View work_lay;
		View msg_bg;//消息数目背景
		TextView unread_msg_number;//未读信息数目
		ImageView unread_msg_img;//未读信息红点提示
		TextView wran_txt;//信息发送失败提示文字
		ImageView failimg;//信息发送失败图片

		public ViewHolder1(View view) {
			super(view);
			icon_type = (ImageView) view.findViewById(R.id.icon_type);
			msg_bg = view.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) view.findViewById(R.id.unread_msg_img);
			wran_txt = (TextView) view.findViewById(R.id.wran_txt);
			workcontent = (TextView) view.findViewById(R.id.workcontent);
			time = (TextView) view.findViewById(R.id.time);
			doname = (TextView) view.findViewById(R.id.doname);
			failimg = (ImageView) view.findViewById(R.id.failimg);
			task_status2 = (TextView) view.findViewById(R.id.task_status2);
			datetxt = (TextView) view.findViewById(R.id.datetxt);
			work_devide = (ImageView) view.findViewById(R.id.work_devide);
			work_lay = view.findViewById(R.id.work_lay);
		}
	}

	/**
	 * Fills one announcement row, reading the neighbours at position - 1 and position + 1 to
	 * decide the header and the divider.
	 */
	private void setData_Approve(ViewHolder1 holder, int position) {
		getItemViewType(position);
		final GongGao approve = allggs.get(position);
		String do_nickname = approve.getcreate_nickname();
		// The first remark name whose uid matches the creator replaces the creator's nickname.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName tmpname : note_names) {
				if (tmpname.getuid().equals(approve.getcreate_uid())) {
					do_nickname = tmpname.getnote_name();
					break;
				}
			}

		}
		holder.doname.setText(do_nickname);
		holder.workcontent.setText(approve.gettitle());
		// is_read "0" gives the unread style with the status in red. Any other value, null
		// included, gives the read style.
		if ("0".equals(approve.getis_read())) {
			holder.icon_type.setImageResource(R.drawable.icon_gonggao_s);
			holder.workcontent.setTextColor(0xff585858);
			holder.task_status2.setText("未阅");
			holder.task_status2.setTextColor(0xffff6b6b);
		} else {
			holder.icon_type.setImageResource(R.drawable.icon_gonggao_n);
			holder.workcontent.setTextColor(0xff999999);
			holder.task_status2.setText("已阅");
			holder.task_status2.setTextColor(0xffb0b0b0);
		}

		// For a yyyy-MM-dd HH:mm… create_time this shows the full "MM.dd HH:mm"; text shorter than
		// 16 characters throws.
		String thiscreatetime = approve.getcreate_time();
		String neededtime = thiscreatetime.substring(5, 11).replace('-', '.')
				+ thiscreatetime.substring(11, 16);
		holder.time.setText(neededtime);
		// The red-dot indicator is always hidden in this list.
		holder.unread_msg_img.setVisibility(View.GONE);

		// A non-empty Ma_id other than "0" adds the arrive_office_tips drawable beside the time.
		if (isNull(approve.getMa_id()) || "0".equals(approve.getMa_id())) {
			holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrive_office_tips, 0);
		}
		boolean timeshow = false;
		// The header shows on the first row and wherever equal_str at length 10 reports a
		// different day from the previous row. Its text and colour are set only when it is shown.
		if (position == 0) {
			timeshow = true;
		} else {
			GongGao pretmp = allggs.get(position - 1);
			if (BaseUtil.equal_str(approve.getcreate_time(),
					pretmp.getcreate_time(), 10)) {
				timeshow = false;
			} else {
				timeshow = true;
			}
		}
		if (timeshow) {
			String datestr = approve.getcreate_time();
			String timestr;
			if (BaseUtil.equal_str(datestr, todaystr, 10)) {
				timestr = "今日 " + BaseUtil.TransWeek(datestr.substring(0, 10));
				holder.datetxt.setTextColor(0xff1cb49d);
			} else {
				timestr = BaseUtil.TransMothAndDay(datestr);
				holder.datetxt.setTextColor(0xffa3a3a3);
			}
			holder.datetxt.setText(timestr);
			holder.datetxt.setVisibility(View.VISIBLE);
		} else {
			holder.datetxt.setVisibility(View.GONE);
		}

		// The divider shows only when the next announcement falls on the same day, so none follows
		// the last row of a day.
		boolean showdevide = false;
		if (position < allggs.size() - 1) {
			GongGao nexttmp = allggs.get(position + 1);
			if (BaseUtil.equal_str(approve.getcreate_time(),
					nexttmp.getcreate_time(), 10)) {
				showdevide = true;
			} else {
				showdevide = false;
			}
		}
		if (showdevide) {
			holder.work_devide.setVisibility(View.VISIBLE);
		} else {
			holder.work_devide.setVisibility(View.GONE);
		}
		// The tag carries the GongGao to the shared click listener and is reset on each bind to
		// follow recycling.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, approve);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The info screen receives the announcement id, its workgroup id and
			// local_create_time.
			GongGao list_data = (GongGao) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
			intent.putExtra("id", list_data.id);
			intent.putExtra("groupid", list_data.getworkgroup_id());
			intent.putExtra("work_creattime", list_data.local_create_time);
			mContext.startActivity(intent);
		}
	};


	@Override
	public int getItemCount() {
		// There is no footer here, so the count is just the list size, or 0 when the list is null.
		return allggs != null ? allggs.size() : 0;
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

}
