/*
 * Binds a list of Vote records to RecyclerView rows that all use one layout. Each row shows the
 * sender (or a matching note name), the title, a status icon and label, and a short time. A date
 * header marks the first row of each day group, and a divider appears when the next row is in the
 * same group. Day groups come from BaseUtil.equal_str over 10 characters of create_time, so the
 * list should arrive ordered by creation time. Tapping a row opens TouPiaoActivity for that vote.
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
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Vote;
import org.lanvavo.dingwork.util.BaseUtil;

public class StoreVoteRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater mInflater;
	protected Context mContext;

	private String myuid;
	private ArrayList<Vote> allvotes;
	private ArrayList<NoteName> note_names;
	/**
	 * Captured once in the constructor, so the "today" check uses the day the adapter was built,
	 * not the day a row is bound.
	 */
	private String todaystr;

	public StoreVoteRecyclerAdapter(Context context, ArrayList<Vote> vlist, String uid) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.myuid = uid;
		this.allvotes = vlist;
		todaystr = BaseUtil.getnowdaytimestr();
	}

	/**
	 * Replaces the list reference only; the caller has to notify the adapter before the
	 * RecyclerView rebinds.
	 */
	public void setListData(ArrayList<Vote> vlist) {
		allvotes = vlist;
	}

	public void setnote_names(ArrayList<NoteName> list) {
		note_names = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new ViewHolder1(mInflater.inflate(R.layout.daywork_vote_store, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ViewHolder1) {
			setData_Approve(((ViewHolder1) holder), position);
		}
	}

	private void setData_Approve(ViewHolder1 holder, final int position) {

		this.getItemViewType(position);
		final Vote info = allvotes.get(position);
		String dofullname = info.getSender_name();
		// The first NoteName whose uid equals the sender uid wins; with no list or no match the
		// row keeps the sender name.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName notename : note_names) {
				if (notename.getuid().equals(info.getSender_uid())) {
					dofullname = notename.getnote_name();
					break;
				}
			}
		}
		holder.doname.setText(dofullname);

		holder.workcontent.setText(info.getVote_title());
		// Only status "0" gets the icon_vote_s icon and the darker title colour; every other
		// value, unknown ones included, gets the muted look.
		if ("0".equals(info.getVote_status())) {
			holder.icon_type.setImageResource(R.drawable.icon_vote_s);
			holder.workcontent.setTextColor(0xFF585858);
		} else {
			holder.icon_type.setImageResource(R.drawable.icon_vote_n);
			holder.workcontent.setTextColor(0xFF999999);
		}
		String createstr = info.getCreate_time();
		// create_time needs at least 16 characters or substring throws; for a value laid out as
		// yyyy-MM-dd HH:mm:ss, characters 5 to 10 give "MM-dd ", shown as "MM.dd ", and characters
		// 11 to 15 append "HH:mm".
		String timestr = createstr.substring(5, 11).replace('-', '.');
		timestr += createstr.substring(11, 16);
		holder.time.setText(timestr);

		// Holders are recycled, so visibility is reset on every bind; task_status2 stays visible
		// unless the status is not 0, 1, 8 or 9.
		holder.unread_msg_img.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.VISIBLE);

		final String status = info.getVote_status();
		if ("0".equals(status)) {
			holder.task_status2.setTextColor(0xFFFF6B6B);
			holder.task_status2.setText("待投票");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else if ("1".equals(status)) {
			holder.task_status2.setTextColor(0xFFB5B5B5);
			holder.task_status2.setText("已投票");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else if ("8".equals(status)) {
			holder.task_status2.setTextColor(0xFFB5B5B5);
			holder.task_status2.setText("已截止");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else if ("9".equals(status)) {
			holder.task_status2.setTextColor(0xFFB5B5B5);
			holder.task_status2.setText("已完成");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else {
			holder.task_status2.setVisibility(View.GONE);
		}

		// Example: three rows from one day followed by one from the next day give headers at
		// positions 0 and 3 only.
		boolean showdattime = false;
		if (position != 0) {
			Vote last = allvotes.get(position - 1);
			if (!BaseUtil.equal_str(info.getCreate_time(), last.getCreate_time(), 10)) {
				showdattime = true;
			}
		} else {
			showdattime = true;
		}
		if (showdattime) {
			String cttime = info.getCreate_time();
			String datestr;
			if (BaseUtil.equal_str(cttime, todaystr, 10)) {
				datestr = "今日 " + BaseUtil.TransWeek(cttime.substring(0, 10));
				holder.datetxt.setTextColor(0xFF1CB49D);
			} else {
				datestr = BaseUtil.TransMothAndDay(cttime);
				holder.datetxt.setTextColor(0xFFA3A3A3);
			}
			holder.datetxt.setText(datestr);
			holder.datetxt.setVisibility(View.VISIBLE);
		} else {
			holder.datetxt.setVisibility(View.GONE);
		}
		// The last row, and the last row of each day group, never get a divider.
		boolean shortDevide = false;
		if (position < allvotes.size() - 1) {
			Vote next = allvotes.get(position + 1);
			if (BaseUtil.equal_str(info.getCreate_time(), next.getCreate_time(), 10)) {
				shortDevide = true;
			}
		}
		if (shortDevide) {
			holder.work_devide.setVisibility(View.VISIBLE);
		} else {
			holder.work_devide.setVisibility(View.GONE);
		}

		// All rows share one listener, which reads the Vote back from the R.id.TAG tag; the tag is
		// rewritten on each bind, so a recycled row opens the vote it now shows.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, info);

	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Vote vote = (Vote) v.getTag(R.id.TAG);

			Intent intent = new Intent(mContext, TouPiaoActivity.class);
			intent.putExtra("vote_id", String.valueOf(vote.id));
			intent.putExtra("work_creattime", vote.local_create_time);
			mContext.startActivity(intent);

		}
	};

	@Override
	public int getItemCount() {
		return allvotes != null ? allvotes.size() : 0;
	}

	protected boolean isNull(String content) {
		return content == null || "".equals(content);
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		ImageView unread_msg_img;
		TextView wran_txt;
		TextView workcontent;
		TextView time, doname;
		ImageView failimg;
		TextView task_status2;
		ImageView toppost;
		TextView datetxt;
		public View work_lay;// 整个布局
		ImageView work_devide;

		public ViewHolder1(View v) {
			super(v);
			icon_type = (ImageView) v.findViewById(R.id.icon_type);
			msg_bg = (View) v.findViewById(R.id.msg_bg);
			task_status2 = (TextView) v.findViewById(R.id.task_status2);
			unread_msg_number = (TextView) v.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) v.findViewById(R.id.unread_msg_img);
			wran_txt = (TextView) v.findViewById(R.id.wran_txt);
			workcontent = (TextView) v.findViewById(R.id.workcontent);// 事件内容
			time = (TextView) v.findViewById(R.id.time);// 事件创建时间戳
			doname = (TextView) v.findViewById(R.id.doname);// 处理人
			failimg = (ImageView) v.findViewById(R.id.failimg);// 完成情况图标
			datetxt = (TextView) v.findViewById(R.id.datetxt);// 日期字符串
			work_devide = (ImageView) v.findViewById(R.id.work_devide);
			work_lay = (View) v.findViewById(R.id.work_lay);

		}
	}
}
