/*
 * Binds a list of Approve records into a RecyclerView: one row per approval, plus an optional
 * trailing "more old" row whose click listener the host supplies. The host passes its inputs in
 * through the setters: the list, remark names that override nicknames, per-id unread message
 * counts and the old-data flags. getItemCount and getItemViewType decide whether the last position
 * is that footer. setData_Approve fills each approval row, comparing it with its neighbours to
 * group rows by day and reading its status fields to pick text and colours. Tapping a row opens
 * one of two detail activities, chosen by isOldData.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.ApproveDetailOldActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

public class StoreApproveRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Rows posted by others and rows posted by the current user get different view types, but
	 * onCreateViewHolder inflates the same layout for both; only VIEWTYPE_MORE_OLD gets its own
	 * holder.
	 */
	private static final int VIEWTYPE_WORK_TWO = 0;
	private static final int VIEWTYPE_WORK_THREE = 1;
	private static final int VIEWTYPE_MORE_OLD = 2;
	private ArrayList<Approve> allapproves;
	private String myuid;
	protected Context mContext;
	private String todaystr;
	/**
	 * Optional remark names; the first entry whose uid matches replaces the poster or copier
	 * nickname on the row.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * When true and the list is non-empty, one extra footer position is added after the approvals.
	 */
	private boolean hasOldData = false;
	/**
	 * Picks ApproveDetailOldActivity rather than ApproveDetailNewActivity when a row is tapped.
	 */
	private boolean isOldData = false;//是否是旧数据
	private LayoutInflater mInflater;
	private android.view.View.OnClickListener moreClickListener;
	private AllUserDBClient userDBClient;
	/**
	 * Unread message counts keyed by approve id; read only for rows whose getstatus() is 3, and
	 * may be null.
	 */
	private SparseIntArray approveMsgArray;

	public StoreApproveRecyclerAdapter(Context context, ArrayList<Approve> list,
									   String myuid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.myuid = myuid;
		this.allapproves = list;
		// Captured once here and reused on every bind to tell which rows belong to today.
		todaystr = BaseUtil.getnowdaytimestr();
		userDBClient = AllUserDBClient.get(mContext, myuid);
	}

	/**
	 * Only swaps the reference; the adapter is not notified here, so the caller must trigger a
	 * refresh.
	 */
	public void setListData(ArrayList<Approve> list) {
		allapproves = list;
	}

	public void setnote_names(ArrayList<NoteName> notes) {
		note_names = notes;
	}

	public void setapprovemsgnumarray(SparseIntArray msgarray) {
		this.approveMsgArray = msgarray;
	}

	public void setHasOldData(boolean hasOldData) {
		this.hasOldData = hasOldData;
	}

	public void setMoreClickListener(android.view.View.OnClickListener listener) {
		this.moreClickListener = listener;
	}

	public void setIsOldData(boolean isoldData) {
		this.isOldData = isoldData;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEWTYPE_MORE_OLD) {
			return new ViewHolderMore(mInflater.inflate(R.layout.listitem_approve_moreold, parent, false));
		} else {
			return new ViewHolder1(mInflater.inflate(R.layout.listitem_daywork_approve1, parent, false));
		}

	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits at getItemCount() - 1, which equals allapproves.size() when hasOldData
		// is set, so it is checked before indexing the list; e.g. 3 approvals give rows at
		// positions 0–2 and the footer at 3.
		if (hasOldData && position == getItemCount() - 1) {
			return VIEWTYPE_MORE_OLD;
		}
		Approve tmp = allapproves.get(position);
		String post_uid = tmp.getpost_uid();
		if (myuid.equals(post_uid)) {
			return VIEWTYPE_WORK_THREE;
		} else {
			return VIEWTYPE_WORK_TWO;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Dispatch is by holder class rather than view type, so both approval view types share
		// setData_Approve.
		if (holder instanceof ViewHolder1) {
			setData_Approve((ViewHolder1) holder, position);
		} else if (holder instanceof ViewHolderMore) {
			((ViewHolderMore) holder).itemView.setOnClickListener(moreClickListener);
		}
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView icon_type;
		TextView workcontent, approveNumTv;
		TextView secondcontent;
		TextView time;
		TextView task_status;
		ImageView work_devide;
		TextView datetxt;
		View work_lay;

		public ViewHolder1(View view) {
			super(view);
			icon_type = (ImageView) view.findViewById(R.id.icon_type);
			workcontent = (TextView) view.findViewById(R.id.workcontent);
			approveNumTv = (TextView) view.findViewById(R.id.approveNumTv);
			secondcontent = (TextView) view.findViewById(R.id.secondcontent);
			time = (TextView) view.findViewById(R.id.time);
			task_status = (TextView) view.findViewById(R.id.task_status);
			datetxt = (TextView) view.findViewById(R.id.datetxt);
			work_devide = (ImageView) view.findViewById(R.id.work_devide);
			work_lay = view.findViewById(R.id.work_lay);
		}
	}

	class ViewHolderMore extends RecyclerView.ViewHolder {
		TextView moreold;

		public ViewHolderMore(View itemView) {
			super(itemView);
			moreold = (TextView) itemView.findViewById(R.id.moreold);
		}
	}

	/**
	 * Fills one approval row; it reads the neighbours at position - 1 and position + 1, so the
	 * list must match what getItemCount reported.
	 */
	private void setData_Approve(final ViewHolder1 holder, final int position) {
		final Approve approve = allapproves.get(position);
		String post_uid = approve.getpost_uid();
		String post_nickname = approve.getpost_nickname();
		// A remark name for the poster's uid replaces the server nickname; the copier's uid is
		// looked up the same way just below.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName tmpname : note_names) {
				if (tmpname.getuid().equals(approve.getpost_uid())) {
					post_nickname = tmpname.getnote_name();
					break;
				}
			}

		}
		String do_nickname = approve.getCopy_nickname();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName tmpname : note_names) {
				if (tmpname.getuid().equals(approve.getCopy_from_uid())) {
					do_nickname = tmpname.getnote_name();
					break;
				}
			}

		}
		boolean timeshow = false;
		// The date header shows on the first row and wherever BaseUtil.equal_str, called with
		// length 10, finds this row's create_time differs from the previous row's, so same-day
		// rows share one header.
		if (position == 0) {
			timeshow = true;
		} else {
			Approve pretmp = allapproves.get(position - 1);
			if (BaseUtil.equal_str(approve.getcreate_time(),
					pretmp.getcreate_time(), 10)) {
				timeshow = false;
			} else {
				timeshow = true;
			}
		}
		if (timeshow) {
			holder.datetxt.setVisibility(View.VISIBLE);
		} else {
			holder.datetxt.setVisibility(View.GONE);
		}
		// For a create_time laid out as yyyy-MM-dd HH:mm…, substring(5, 11) gives "MM-dd ", the
		// dashes become dots and substring(11, 16) appends "HH:mm", giving "MM.dd HH:mm"; text
		// shorter than 16 characters throws here.
		String thiscreatetime = approve.getcreate_time();
		String neededtime = thiscreatetime.substring(5, 11).replace('-', '.')
				+ thiscreatetime.substring(11, 16);
		String datestr = approve.getcreate_time();
		String timestr;
		// Today's rows show the last 5 characters (HH:mm) in the time field and a green "today"
		// header; other days show the first 5 (MM.dd) and a grey header from TransMothAndDay.
		if (BaseUtil.equal_str(datestr, todaystr, 10)) {
			timestr = "今日 " + BaseUtil.TransWeek(datestr.substring(0, 10));
			holder.datetxt.setTextColor(0xff1cb49d);
			holder.time.setText(neededtime.substring(neededtime.length() - 5, neededtime.length()));
		} else {
			timestr = BaseUtil.TransMothAndDay(datestr);
			holder.datetxt.setTextColor(0xffa3a3a3);
			holder.time.setText(neededtime.substring(0, 5));
		}
		holder.datetxt.setText(timestr);
		// The text is cleared as well as hidden so a recycled holder keeps no earlier approval
		// number.
		if (TextUtils.isEmpty(approve.getApprove_number())) {
			holder.approveNumTv.setVisibility(View.GONE);
			holder.approveNumTv.setText("");
		} else {
			holder.approveNumTv.setVisibility(View.VISIBLE);
			holder.approveNumTv.setText("审批编号：" + approve.getApprove_number());
		}
		// approve_status values: "-1" and "0" show waiting, "1" approved, "2" rejected, "3"
		// withdrawn, "5" voided and "4" waiting. For "0", getstatus() == 1 switches to the dimmed
		// icon and greyer text. Any other value leaves task_status text as the holder last had it.
		String status = approve.getapprove_status();
		if ("-1".equals(status)) {
			holder.task_status.setText("等待审批");
			holder.task_status.setTextColor(0xffaaaaaa);
			holder.icon_type.setImageResource(R.drawable.icon_approve);
			holder.workcontent.setTextColor(0xff222222);
			holder.secondcontent.setTextColor(0xff8a8a8a);
			holder.time.setTextColor(0xffc3c3c3);
		} else if ("0".equals(status)) {
			holder.task_status.setText("等待审批");
			holder.task_status.setTextColor(0xffaaaaaa);
			if (1 == approve.getstatus()) {
				holder.icon_type.setImageResource(R.drawable.icon_approve2);
				holder.workcontent.setTextColor(0xff999999);
				holder.secondcontent.setTextColor(0xffc3c3c3);
				holder.time.setTextColor(0xffc3c3c3);
			} else {
				holder.icon_type.setImageResource(R.drawable.icon_approve);
				holder.workcontent.setTextColor(0xff222222);
				holder.secondcontent.setTextColor(0xff8a8a8a);
				holder.time.setTextColor(0xffc3c3c3);
			}
		} else {
			if ("1".equals(status)) {
				holder.task_status.setText("已通过");
				holder.task_status.setTextColor(0xffc3c3c3);
			} else if ("2".equals(status)) {
				holder.task_status.setText("已拒绝");
				holder.task_status.setTextColor(0xffc3c3c3);
			} else if ("3".equals(status)) {
				holder.task_status.setText("已撤回");
				holder.task_status.setTextColor(0xffc3c3c3);
			} else if ("5".equals(status)) {
				holder.task_status.setText("已作废");
				holder.task_status.setTextColor(0xffc3c3c3);
			} else if ("4".equals(status)) {
				holder.task_status.setText("等待审批");
				holder.task_status.setTextColor(0xffc3c3c3);
			}
			// For settled approvals with getstatus() == 3, the unread count for approve.id decides
			// the style. A missing array, or a count of 0 (which SparseIntArray returns for absent
			// keys), gives the dimmed read look.
			if (3 == approve.getstatus()) {
				// 有未读消息数时按未读显示
				if (approveMsgArray == null || approveMsgArray.get(approve.id) <= 0) {
					//已读
					holder.icon_type.setImageResource(R.drawable.icon_approve2);
					holder.workcontent.setTextColor(0xff999999);
					holder.secondcontent.setTextColor(0xffc3c3c3);
					holder.time.setTextColor(0xffc3c3c3);
				} else {
					//未读
					holder.icon_type.setImageResource(R.drawable.icon_approve);
					holder.workcontent.setTextColor(0xff222222);
					holder.secondcontent.setTextColor(0xff8a8a8a);
					holder.time.setTextColor(0xffc3c3c3);
				}
			} else {
				holder.icon_type.setImageResource(R.drawable.icon_approve2);
				holder.workcontent.setTextColor(0xff999999);
				holder.secondcontent.setTextColor(0xffc3c3c3);
				holder.time.setTextColor(0xffc3c3c3);
			}
		}

		// Runs after the status block, so its labels override it. A returned or to-sender approval
		// reads as pending action in red for the poster. For other users, a returned one shows
		// "returned" only when getstatus() is 1, and a to-sender one shows "waiting".
		if (approve.getBack_to_sender() == 1) {
			if (myuid.equals(post_uid)) {
				holder.task_status.setText("待处理");
				holder.task_status.setTextColor(0xffff6767);
			} else {
				if (1 == approve.getstatus()) {// 已读
					holder.task_status.setText("已退回");
					holder.task_status.setTextColor(0xffc3c3c3);
				}
			}
		} else if (approve.getTo_sender() == 1) {
			if (myuid.equals(post_uid)) {
				holder.task_status.setText("待处理");
				holder.task_status.setTextColor(0xffff6767);
			} else {
				holder.task_status.setText("等待审批");
				holder.task_status.setTextColor(0xffa3a3a3);
			}
		}

		// Keeps only the HH:mm part when create_time has at least 16 characters.
		String work_time = thiscreatetime;
		if (work_time.length() >= 16) {
			work_time = work_time.substring(11, 16);
		}
		// The current user's own approvals read as time + "submitted" + title + "approval", with
		// S_title underneath.
		if (myuid.equals(post_uid)) {
			do_nickname = approve.getdo_nickname();
			String firstStr = work_time + " 提交了" + approve.gettitle()
					+ "审批";

			holder.workcontent.setText(firstStr);

			String secondStr = approve.getS_title();
			holder.secondcontent.setText(secondStr);

			holder.secondcontent.setVisibility(View.VISIBLE);

		} else {
			// Other users' rows with getstatus() 1 name the poster. Otherwise the row reads
			// "copied by" the copier, with the title alone when the copier is the poster and the
			// poster's name before the title otherwise.
			if (1 == approve.getstatus()) {
				String otherStr = "";
				if (myuid.equals(approve.getpost_uid())) {
					otherStr = work_time + " 我提交的" + approve.gettitle()
							+ "审批";
				} else {
					// Names longer than 5 characters are cut to 4 plus "...", so a 6-character
					// name becomes its first 4 characters followed by "..."; names of 5 or fewer
					// stay whole.
					post_nickname = post_nickname.length() > 5 ? post_nickname
							.substring(0, 4)
							+ "..."
							: post_nickname;
					otherStr = work_time + " " + post_nickname + "提交的"
							+ approve.gettitle() + "审批";
				}

				holder.workcontent.setText(otherStr);

				String secondStr = approve.getS_title();
				holder.secondcontent.setText(secondStr);
				holder.secondcontent.setVisibility(View.VISIBLE);
			} else {
				do_nickname = do_nickname.length() > 5 ? do_nickname.substring(
						0, 4) + "..." : do_nickname;
				String firstStr = work_time + " 由" + do_nickname + "抄送";
				holder.workcontent.setText(firstStr);
				String secondStr = approve.gettitle();
				// Appending "" turns getCopy_from_uid() into a string so it can be compared with
				// post_uid.
				if (approve.getpost_uid().equals(approve.getCopy_from_uid() + "")) {
					holder.secondcontent.setText(secondStr);
					holder.secondcontent.setVisibility(View.VISIBLE);
				} else {
					post_nickname = post_nickname.length() > 5 ? post_nickname
							.substring(0, 4)
							+ "..."
							: post_nickname;
					holder.secondcontent.setText(post_nickname + "："
							+ secondStr);
					holder.secondcontent.setVisibility(View.VISIBLE);
				}
			}
		}
		// The divider shows only when the next approval falls on the same day (the same equal_str
		// test at length 10), so it is absent after the last row of a day and after the final
		// approval.
		boolean showdevide = false;
		if (position < allapproves.size() - 1) {
			Approve nexttmp = allapproves.get(position + 1);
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
		// The shared listener reads the Approve back from the R.id.TAG tag, so the tag is reset on
		// every bind to follow view recycling.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, approve);

		// A non-empty Ma_id other than "0" puts the arrive_office_tips drawable to the right of
		// the time.
		if (isNull(approve.getMa_id()) || "0".equals(approve.getMa_id())) {
			holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrive_office_tips, 0);
		}
	}

	/**
	 * One listener is shared by all rows; it finds the tapped approval only through the view's
	 * tag.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Approve list_data = (Approve) v.getTag(R.id.TAG);
			Intent intent = null;
			if (isOldData) {
				intent = new Intent(mContext, ApproveDetailOldActivity.class);
			} else {
				intent = new Intent(mContext, ApproveDetailNewActivity.class);
			}

			// The detail screen gets the id, copier uid, status and number, plus isFromHistory set
			// to true.
			intent.putExtra("approve_id", list_data.getId());
			intent.putExtra("copy_from_uid", list_data.getCopy_from_uid());
			intent.putExtra("approve_status", list_data.getapprove_status());
			intent.putExtra("approve_number", list_data.getApprove_number());
			intent.putExtra("isFromHistory", true);
			mContext.startActivity(intent);
		}
	};


	@Override
	public int getItemCount() {
		// With hasOldData, one footer slot is added only when there is at least one approval, so
		// an empty list shows no footer.
		int counr = allapproves != null ? allapproves.size() : 0;
		if (hasOldData && counr > 0) {
			counr = counr + 1;
		}
		return counr;
	}

	/**
	 * Treats null and the empty string alike.
	 */
	protected boolean isNull(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}
}
