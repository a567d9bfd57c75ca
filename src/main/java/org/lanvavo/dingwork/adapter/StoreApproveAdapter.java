/*
 * Lists Approve records with two row layouts, chosen by whether the current user (myuid) posted
 * the record. In others' records the line reads "poster: title". In the user's own records the
 * title goes to secondcontent and the line above names the approver. Poster and approver nicknames
 * are replaced by a matching entry from note_names when one is present. A date header appears on
 * the first row and wherever a row's create time differs by day from the row above. A divider
 * appears when the next row shares the day. Tapping a row opens ApproveDetailActivity for that
 * record.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ApproveDetailActivity;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class StoreApproveAdapter extends XtomAdapter{
	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1 (here 0 and 1), as ListView
	 * requires for recycling.
	 */
	private final static int VIEWTYPE_WORK_TWO= 0;
    private final static int VIEWTYPE_WORK_THREE = 1;
    
	private ArrayList<Approve> allapproves;
	private String myuid;
	private ArrayList<NoteName> note_names;
	private String todaystr;

	
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the record that setData_Approve stored on work_lay under R.id.TAG.
			Approve info = (Approve) v.getTag(R.id.TAG);
			Intent personalhome = new Intent(mContext, ApproveDetailActivity.class);
			personalhome.putExtra("approve_id", info.id);
			personalhome.putExtra("work_creattime", info.local_create_time);
			mContext.startActivity(personalhome);
		}
	};
	
	public StoreApproveAdapter(Context mContext_, ArrayList<Approve> allapproves_, String myuid_) {
		super(mContext_);
		myuid = myuid_;
		allapproves = allapproves_;
		
		// Captured once, so the 今日 check compares against the day on which the adapter was built.
		todaystr = BaseUtil.getnowdaytimestr();
	}

	public void setListData(ArrayList<Approve> allapproves_) {
		allapproves = allapproves_;
	}
	
	public void setnote_names(ArrayList<NoteName> _note_names) {
		note_names = _note_names;
	}
	
	public int getCount() {
		if (allapproves != null)
			return allapproves.size();
		else
			return 0;
	}
	
	/**
	 * myuid must be non-null, since equals is called on it. A post_uid equal to myuid selects the
	 * three-line layout.
	 */
	public int getItemViewType(int position) {
		String postUid = allapproves.get(position).getpost_uid();
		boolean b = myuid.equals(postUid);
		return b ? VIEWTYPE_WORK_THREE : VIEWTYPE_WORK_TWO;
	}
	public int getViewTypeCount(){
		return 2;
	}
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (convertView == null)
			convertView = get(viewType);
		
		setData_Approve(convertView, position, viewType);
		
		return convertView;
	}
	
	private void setData_Approve(View convertView, int position, int viewType) {
		ViewHolder holder = null;
		holder = (ViewHolder) convertView.getTag();
		// value
		Approve info = allapproves.get(position);
		// image
		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.workimg.setVisibility(View.GONE);
		
		if (viewType == VIEWTYPE_WORK_TWO) { // 自己没有发布的
			String postNickName = info.getpost_nickname();
			// The first note whose uid matches wins. A null or empty list leaves the nickname as
			// it is.
			if (note_names != null && note_names.size() > 0) {
				for (NoteName note : note_names) {
					if (note.getuid().equals(info.getpost_uid())) {
						postNickName = note.getnote_name();
						break;
					}
				}
			}
			String con = postNickName + ":  " + info.gettitle();
			holder.workcontent.setText(con);
		} else {
			String doNickName = info.getdo_nickname();
			if (note_names != null && note_names.size() > 0) {
				for (NoteName note : note_names) {
					if (note.getuid().equals(info.getdo_uid())) {
						doNickName = note.getnote_name();
						break;
					}
				}
			}
			holder.secondcontent.setText(info.gettitle());
			String con = "";
			// With more than one approver the text adds 等 after the first name; for example, 3
			// approvers give 需要X等审批.
			if(info.getdo_user_num() > 1)
				con = "需要" + doNickName + "等审批";
			else
				con = "需要" + doNickName + "审批";
			holder.workcontent.setText(con);
		}
		
		String status = info.getapprove_status();
		if ("0".equals(status)) {
			holder.icon_type.setImageResource(R.drawable.home_approve_3_s);
			holder.workcontent.setTextColor(0xFF585858);
		} else {
			holder.icon_type.setImageResource(R.drawable.home_approve_3_n);
			holder.workcontent.setTextColor(0xFFb0b0b0);
		}
		
		// findViewById returns null when the inflated layout lacks the id, so this guard covers a
		// layout without secondcontent.
		if(holder.secondcontent != null)
			holder.secondcontent.setTextColor(0xFFb0b0b0);
		
		String timestr_temp = info.getcreate_time();
		// create_time needs at least 16 characters or substring throws. Characters 5 to 10 get '-'
		// replaced by '.', then characters 11 to 15 are appended. A value shaped "yyyy-MM-dd
		// HH:mm:ss" gives "MM.dd HH:mm".
		String timestr = timestr_temp.substring(5, 11).replace('-', '.') + timestr_temp.substring(11, 16);
		holder.time.setText(timestr);
		
		holder.unread_msg_img.setVisibility(View.GONE);
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.GONE);

		/* 时间框部分 */
		boolean isshowtime = false;
		// The header shows on the first row and whenever equal_str(..., 10) reports that this
		// create time differs from the previous row's. Grouping therefore depends on adjacent
		// rows, not on the whole list.
		if (position == 0) { // 第一个必显示
			isshowtime = true;
		} else {
			Approve lastwork = allapproves.get(position - 1);
			String newdaystr = info.getcreate_time();
			String lastdaystr = lastwork.getcreate_time();
			if (!BaseUtil.equal_str(newdaystr, lastdaystr, 10)) {
				isshowtime = true;
			}
		}

		if (isshowtime) { // 不相等显示
			String nowinfo = info.getcreate_time();
			String finaltime;
			// A match with todaystr gives the 今日 label plus TransWeek of the first 10 characters,
			// in its own colour. Other days use TransMothAndDay.
			if (BaseUtil.equal_str(nowinfo, todaystr, 10)) {
				String week = nowinfo.substring(0, 10);
				finaltime = "今日 " + BaseUtil.TransWeek(week);
				holder.datetxt.setTextColor(0xFF1cb49d);
			} else {
				finaltime = BaseUtil.TransMothAndDay(nowinfo);
				holder.datetxt.setTextColor(0xFFa3a3a3);
			}
			holder.datetxt.setText(finaltime);
			holder.datetxt.setVisibility(View.VISIBLE);
		} else
			holder.datetxt.setVisibility(View.GONE);

		/* 分割线部分 */
		boolean isshowdevide = false;
		// The last row never gets a divider because it has no next row to compare with.
		if (position < allapproves.size() - 1) {
			Approve nextwork = allapproves.get(position + 1);
			String newdaystr = info.getcreate_time();
			String nextdaystr = nextwork.getcreate_time();
			if (BaseUtil.equal_str(newdaystr, nextdaystr, 10)) {
				isshowdevide = true;
			}
		}

		if (isshowdevide)
			holder.work_devide.setVisibility(View.VISIBLE);
		else
			holder.work_devide.setVisibility(View.GONE);
		
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, info);
	}
	
	/**
	 * Both layouts are filled through the same findView, so each must use the ids that findView
	 * looks up. An id missing from a layout leaves that holder field null.
	 */
	private View get(int type) {
		View ret = null;
		ViewHolder holder = null;

		switch (type) {
		case VIEWTYPE_WORK_TWO:
			holder = new ViewHolder();
			ret = LayoutInflater.from(mContext).inflate(R.layout.daywork_twoline_store, null);
			findView(holder, ret);
			ret.setTag(holder);
			break;

		case VIEWTYPE_WORK_THREE:
			holder = new ViewHolder();
			ret = LayoutInflater.from(mContext).inflate(R.layout.daywork_threeline_store, null);
			findView(holder, ret);
			ret.setTag(holder);
			break;
		}

		return ret;
	}
	
	private void findView(ViewHolder holder, View ret) {
		holder.icon_type = (ImageView) ret.findViewById(R.id.icon_type);
		holder.msg_bg = (View)ret.findViewById(R.id.msg_bg);
		holder.unread_msg_number = (TextView)ret.findViewById(R.id.unread_msg_number);
		holder.unread_msg_img = (ImageView)ret.findViewById(R.id.unread_msg_img);
		holder.wran_txt = (TextView)ret.findViewById(R.id.wran_txt);
		holder.workimg = (ImageView)ret.findViewById(R.id.workimg);
		holder.work_ignore = (ImageView) ret.findViewById(R.id.work_ignore);
		holder.workcontent = (TextView)ret.findViewById(R.id.workcontent);
		holder.secondcontent = (TextView)ret.findViewById(R.id.secondcontent);
		holder.time = (TextView)ret.findViewById(R.id.time);
		holder.alarmimg = (ImageView) ret.findViewById(R.id.alarmimg);
		holder.repeatimg = (ImageView) ret.findViewById(R.id.repeatimg);
		holder.doname = (TextView)ret.findViewById(R.id.doname);	
		holder.multiimg = (ImageView)ret.findViewById(R.id.multiimg);
		holder.multi_acceptnum = (TextView)ret.findViewById(R.id.multi_acceptnum);
		holder.failimg = (ImageView) ret.findViewById(R.id.failimg);
		holder.task_status2 = (TextView)ret.findViewById(R.id.task_status2);
		holder.datetxt = (TextView)ret.findViewById(R.id.datetxt);
		holder.work_devide = (ImageView)ret.findViewById(R.id.work_devide);
		holder.work_lay = ret.findViewById(R.id.work_lay);
	}

	public static class ViewHolder {
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		ImageView unread_msg_img;
		TextView wran_txt; 
		ImageView workimg;
		ImageView work_ignore;
		TextView workcontent;
		TextView secondcontent;
		TextView time;
		ImageView alarmimg;
		ImageView repeatimg;
		TextView doname;
		ImageView multiimg;
		TextView multi_acceptnum;
		ImageView failimg;
		TextView task_status2;
		TextView datetxt;
		ImageView work_devide;
		public View work_lay;
	}
}
