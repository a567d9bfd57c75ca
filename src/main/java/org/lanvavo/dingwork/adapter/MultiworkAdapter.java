package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.util.PreferenceUtil;

/**
 * List adapter for work items. Each row uses a two-line or three-line layout chosen by
 * getItemViewType, and setData fills both layouts through one ViewHolder.
 */
public class MultiworkAdapter extends XtomAdapter {

	private DisplayImageOptions options;
	private List<WorkList> workinfos;
	private String myuid;

	private View.OnLongClickListener longlistener;
	
	private static class ViewHolder {
		View work_lay;
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		ImageView workimg;
		ImageView work_ignore;
		TextView workcontent;
		TextView secondcontent;
		TextView time;
		ImageView alarmimg;
		ImageView repeatimg;

		TextView doname;
		ImageView multiimg;
		TextView task_status2;

		View bottomview;
		View topline;

		TextView moreguantxt;
		ImageView failimg;

	}

	/**
	 * Filled on first use in setData and never reset here, so every later row is compared against
	 * that first value.
	 */
	private String nowtime;// 当前时间字符
	private String todaystr;// 今天
	private String yestodaystr;// 昨天
	private SimpleDateFormat dateFormat;

	private SparseIntArray workMsgArray;
	private ArrayList<NoteName> note_names;

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh the list itself.
	 */
	public void setWorkinfos(List<WorkList> workinfos) {
		this.workinfos = workinfos;
	}

	public MultiworkAdapter(Context c, List<WorkList> workinfos, String myuid) {
		super(c);
		this.workinfos = workinfos;
		this.myuid = myuid;
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.displayer(new RoundCenterDisplayer(10)).build();

	}

	// 备注名
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public void setmsgnumarray(SparseIntArray workMsgArray) {
		this.workMsgArray = workMsgArray;
	}

	public void setLongClickListener(View.OnLongClickListener longlistener) {
		this.longlistener = longlistener;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView requires view types in the range 0 to getViewTypeCount() - 1, so these values must
	 * stay 0 and 1.
	 */
	private static final int VIEWTYPE_DO_WORK_TWO = 0;
	private static final int VIEWTYPE_DO_WORK_THREE = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Must agree with setData: a recycled view is only reused for a row of the same type. Rows for
	 * work done by someone else always get three lines. My own work gets three lines only when it
	 * has a second line or an image attachment with a URL.
	 */
	@Override
	public int getItemViewType(int position) {
		position = position - First_item_index;
		WorkList work = workinfos.get(position);
		boolean private_type = false;
		if (!myuid.equals(work.do_uid)) {// 拟事
			return VIEWTYPE_DO_WORK_THREE;
		} else if (isNull(work.second_line)) {
			if (work.attachment_type == 1 && !isNull(work.attachment_url)) {
				private_type = true;
			}
		} else {
			private_type = true;
		}
		if (!private_type)
			return VIEWTYPE_DO_WORK_TWO;
		return VIEWTYPE_DO_WORK_THREE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can be reused as is because ListView only hands back views of this same view
		// type.
		int viewtype = getItemViewType(position);
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = get(viewtype);
		}
		setData(view, position);
		return view;
	}

	private View get(int type) {
		View view = null;
		ViewHolder holder;
		switch (type) {
		case VIEWTYPE_DO_WORK_TWO:
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_twoline_constraint, null);
			findView(holder, view);
			view.setTag(holder);
			break;
		case VIEWTYPE_DO_WORK_THREE:
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_threeline_constraint, null);
			findView(holder, view);
			view.setTag(holder);
			break;
		}
		return view;
	}

	/**
	 * A layout without a given id leaves that field null, which is why secondcontent and workimg
	 * are null-checked in setData.
	 */
	private void findView(ViewHolder holder, View view) {
		holder.icon_type = (ImageView) view.findViewById(R.id.icon_type);
		holder.msg_bg = view.findViewById(R.id.msg_bg);
		holder.unread_msg_number = (TextView) view
				.findViewById(R.id.unread_msg_number);
		holder.workimg = (ImageView) view.findViewById(R.id.workimg);
		holder.work_ignore = (ImageView) view.findViewById(R.id.work_ignore);
		holder.workcontent = (TextView) view.findViewById(R.id.workcontent);
		holder.secondcontent = (TextView) view.findViewById(R.id.secondcontent);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
		holder.repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
		holder.doname = (TextView) view.findViewById(R.id.doname);
		holder.multiimg = (ImageView) view.findViewById(R.id.multiimg);
		holder.task_status2 = (TextView) view.findViewById(R.id.task_status2);
		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.topline = view.findViewById(R.id.topline);
		holder.moreguantxt = (TextView) view.findViewById(R.id.moreguantxt);

		holder.failimg = (ImageView) view.findViewById(R.id.failimg);
		holder.work_lay = view.findViewById(R.id.work_lay);
	}

	private void setData(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();

		int realposition = position - First_item_index;
		WorkList work = workinfos.get(realposition);
		boolean morethan1day = false;

		// Only the first row shows the top line.
		if (realposition == 0) {
			morethan1day = true;
		}

		boolean private_type = false;
		if (work == null)
			return;

		if (work.attachment_type == 1 && !isNull(work.attachment_url)) {
			private_type = true;
		}

		if ("fail".equals(work.sendsuccess)) {
			holder.failimg.setVisibility(View.VISIBLE);
			holder.failimg.setOnClickListener(item_resend_clicklistener);
			// The resend listener reads the work from this tag; it is cleared so a recycled row
			// never resends stale data.
			holder.failimg.setTag(work);
		} else {
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}

		boolean isMyTodo = (myuid.equals(work.do_uid));
		boolean isMyPost = (work.post_uid.equals(myuid));

		// 管他多少人
		holder.multiimg.setVisibility(View.GONE);

		boolean finished = false;
		boolean ignored = false;
		if ("9".equals(work.task_status)) {
			finished = true;
		}
		if ("3".equals(work.task_status)) {
			ignored = true;
		}

		String task_status = work.task_status;
		if ("9".equals(task_status)) {// 完成
			// Plain string comparison. This matches time order only when both strings use the same
			// fixed-width format with the largest unit first.
			if (!isNull(work.end_time) && !work.end_time.startsWith("0") && !isNull(work.finish_time) && work.finish_time.compareTo(work.end_time) > 0) {
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("逾期完成");
			} else {
				holder.task_status2.setTextColor(0xFFC3C3C3);
				holder.task_status2.setText("已完成");
			}
			holder.task_status2.setVisibility(View.VISIBLE);
		} else if ("8".equals(task_status)) {
			holder.task_status2.setTextColor(0xFFFF6B6B);
			holder.task_status2.setText("等待验收");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else if ("7".equals(task_status)) {
			holder.task_status2.setTextColor(0xFFFF6B6B);
			holder.task_status2.setText("等待审核");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else if ("3".equals(task_status)) {
			holder.task_status2.setTextColor(0xFFBBBBBB);
			holder.task_status2.setText("已忽略");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else if ("2".equals(task_status)) {
			holder.task_status2.setTextColor(0xFFFF6B6B);
			holder.task_status2.setText("待接受");
			holder.task_status2.setVisibility(View.VISIBLE);
		} else {
			String end_time = work.end_time;
			// Empty end_time, or one starting with "0", means there is no deadline, so no overdue
			// label is shown.
			if (isNull(nowtime)) {
				nowtime = BaseUtil.getnowdaytimestr();
			}
			if (isNull(end_time) || end_time.startsWith("0")) {
				holder.task_status2.setVisibility(View.GONE);
			} else {
				if (nowtime.compareTo(end_time) < 0) {
					holder.task_status2.setVisibility(View.GONE);
				} else {
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("逾期中");
					holder.task_status2.setVisibility(View.VISIBLE);
				}
			}
		}

		if (!isMyTodo) {// 拟事
			String work_do_nice = work.do_nickname;

			// 备注名
			if (note_names != null && note_names.size() > 0) {
				boolean flag = false;
				for (NoteName nn : note_names) {
					if (nn.getuid().equals(work.do_uid)) {
						work_do_nice = nn.getnote_name();
						flag = true;
						break;
					}
				}
				if (!flag)
					work_do_nice = work.do_nickname;
			}

			holder.workcontent.setText("安排给" + work_do_nice);

			if (holder.secondcontent != null) {
				BaseActivity acti = (BaseActivity) mContext;
				holder.secondcontent.setText(acti.getFirstLine(work.content));
			}
		} else {
			BaseActivity acti = (BaseActivity) mContext;
			String firstline = acti.getFirstLine(work.content);
			holder.workcontent.setText(firstline);

			if (holder.secondcontent != null) {
				if (!isNull(work.second_line)) {
					holder.secondcontent.setText(work.second_line);
				} else if (private_type) {// 图片
					holder.secondcontent.setText("[图片]");
				} else {
					holder.secondcontent.setText("");
				}
			}
		}

		// The poster's name is shown only when the row is neither posted by me nor assigned to me.
		if (isMyPost || isMyTodo) {
			holder.doname.setVisibility(View.GONE);
		} else {
			holder.doname.setVisibility(View.VISIBLE);

			String post_nice = work.post_nickname;
			// 备注名
			if (note_names != null && note_names.size() > 0) {
				boolean flag = false;
				for (NoteName nn : note_names) {
					if (nn.getuid().equals(work.post_uid)) {
						post_nice = nn.getnote_name();
						flag = true;
						break;
					}
				}
				if (!flag)
					post_nice = work.post_nickname;
			}

			holder.doname.setText(post_nice);
		}

		// 类型图标
		if (finished) {
			holder.workcontent.setTextColor(0xFF999999);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xFFC3C3C3);
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		} else if (ignored) {
			holder.workcontent.setTextColor(0xFF999999);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xFFC3C3C3);
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		} else {
			holder.workcontent.setTextColor(0xFF222222);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xFF222222);
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}

		boolean has_pic = false;
		boolean has_voice = false;
		boolean isIgnoredWork = false;
		if (work.attachment_type == 1) {
			if (!isNull(work.attachment_url))
				has_pic = true;
		} else if (work.attachment_type == 2) {
			has_voice = true;
		}

		// Work ignored by someone else hides its image and shows the ignore marker instead.
		if (!isMyPost && !isMyTodo && "1".equals(work.is_ignore)) {
			isIgnoredWork = true;
			has_pic = false;
		}

		// 图标部分

		if (has_pic) {

			String att = work.attachment_url;
			String picpath;
			if (isUploadedOssFile(att) || att.startsWith("file:")
					|| att.startsWith("http:")) {
				picpath = att;
			} else {
				picpath = "file://" + att;
			}
			ImageLoader.getInstance().displayImage(picpath, holder.workimg,
					options, null);
			holder.workimg.setVisibility(View.VISIBLE);
		} else if (has_voice) {
			ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
			holder.workimg.setImageResource(R.drawable.voice_list_img);
			holder.workimg.setVisibility(View.VISIBLE);
		} else {
			if (holder.workimg != null)
				holder.workimg.setVisibility(View.GONE);
		}

		// 已忽略图标
		if (isIgnoredWork) {
			holder.work_ignore.setVisibility(View.VISIBLE);
		} else {
			holder.work_ignore.setVisibility(View.GONE);
		}
		String txtg = BaseUtil.TransTime(work.start_time, todaystr, yestodaystr);

		holder.time.setText(txtg);

		String work_repeat = work.repeat_name;
		String repeat_end_time = work.repeat_end_time;
		if (isNull(work_repeat) || "不重复".equals(work_repeat)) {
			holder.repeatimg.setVisibility(View.GONE);
		} else {
			if (isNull(nowtime)) {
				nowtime = BaseUtil.getnowdaytimestr();
			}

			if (isNull(repeat_end_time) || repeat_end_time.startsWith("0")) {
				holder.repeatimg.setVisibility(View.VISIBLE);
				holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
			} else {
				// Once now is past repeat_end_time, the repeat icon switches to the repeat_list_yu
				// variant.
				if (nowtime.compareTo(repeat_end_time) > 0) {
					holder.repeatimg.setVisibility(View.VISIBLE);
					holder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
				} else {
					holder.repeatimg.setVisibility(View.VISIBLE);
					holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
				}
			}
		}

		String work_remind_time = work.remind_time;

		if (isNull(work_remind_time) || work_remind_time.startsWith("0")) {
			holder.alarmimg.setVisibility(View.GONE);
		} else {
			if (isNull(nowtime)) {
				nowtime = BaseUtil.getnowdaytimestr();
			}

			boolean expired = false;

			// The expired alarm icon needs both a passed remind time and a stored flag of 1 under
			// "alarm_status_" + id, e.g. "alarm_status_42".
			if (nowtime.compareTo(work_remind_time) > 0) {
				String key = "alarm_status_" + work.id;
				if (PreferenceUtil.getInt2(mContext, key) == 1) {
					expired = true;
				}
			}

			if (expired) {
				holder.alarmimg.setVisibility(View.VISIBLE);
				holder.alarmimg.setImageResource(R.drawable.alarm_list_yu);
			} else {
				holder.alarmimg.setVisibility(View.VISIBLE);
				holder.alarmimg.setImageResource(R.drawable.alarm_list_n);
			}
		}

		int msgnum = 0;
		// SparseIntArray.get returns 0 for a missing id, so works without an entry show no badge.
		if (workMsgArray != null)
			msgnum = workMsgArray.get(work.id);

		if (msgnum == 0) {
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);
		} else {
			holder.msg_bg.setVisibility(View.VISIBLE);
			holder.unread_msg_number.setVisibility(View.VISIBLE);
			holder.unread_msg_number.setText(String.valueOf(msgnum));
			// Overrides the grey icon set above, so rows with unread messages always look active.
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}

		if (morethan1day)
			holder.topline.setVisibility(View.VISIBLE);
		else
			holder.topline.setVisibility(View.GONE);

		if (position == getCount() - 1) {
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.bottomview.setVisibility(View.GONE);
		}

		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setOnLongClickListener(longlistener);
		holder.work_lay.setTag(work);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorkList work = (WorkList) v.getTag();
			TaskInfoNewActivity.startAction(mContext, String.valueOf(work.id));
		}
	};

	private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finds the queued request by local_create_time. It clears the stopped flag and saves
			// it before the background sender is triggered. If no request is found, nothing
			// changes and the fail icon stays.
			WorkList data = (WorkList) v.getTag();
			NewWorkParam param = LitePal
					.where("local_create_time = ?",
							String.valueOf(data.local_create_time))
					.findFirst(NewWorkParam.class);

			if (param != null) {
				param.setStopped(0);
				param.save();
				DingBackgroundNetter.getInstance().addNetRequest();
				data.sendsuccess = "sending";
				v.setVisibility(View.GONE);
			}
		}
	};

	private int First_item_index = 0;

	/**
	 * Returns false for paths shorter than 5 characters, for absolute paths, and for "file:" or
	 * "http:" paths. Everything else counts as uploaded.
	 */
	protected boolean isUploadedOssFile(String file_path) {
		if (file_path.length() < 5)
			return false;
		if (file_path.startsWith("/"))
			return false;
		if (file_path.startsWith("file:"))
			return false;
		if (file_path.startsWith("http:"))
			return false;
		return true;
	}

	private boolean from_message_list;

	public void setFromMessageList(boolean from_message_list) {
		this.from_message_list = from_message_list;
	}

	@Override
	public int getCount() {
		return workinfos.size();
	}

}
