/*
 * Shows a mixed list of WorkList entries (tasks, approvals, reports, notes, notices, OKRs and
 * votes) as list rows, choosing one of three row layouts per entry from its category string and
 * the current user's role. getItemViewType picks the layout, and getView inflates it through get()
 * when no recycled view is passed in. getView then hands the row to the setData method for that
 * category. Each binder reads its holder from the row tag, resets widgets a recycled row may still
 * show, and sets texts, colors and icons from task_status. It then puts a click listener and the
 * entry, or a multi-task sibling list, on work_lay for that listener to read back. The binders
 * share workinfos, the two multi-task maps, myuid, the optional note_names aliases and two clock
 * strings captured once when the adapter is built.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.ApproveDetailNewActivity;
import org.lanvavo.dingwork.activity.ApproveDetailOldActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.OKRInfoActivity;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.XtomAdapter;

public class SearchWorkListAdapter extends XtomAdapter
{
	/**
	 * Rows in display order. getCount reports 0 while this is null, so the binders, which index it
	 * without a null check, are not called on a null list.
	 */
	private List<WorkList> workinfos;
	/**
	 * Keyed by an entry's multi_task_id and consulted only for entries whose id is positive.
	 * Having a key here is what marks a row as a multi-person task, and the value is the sibling
	 * list that the multi click listener receives.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;//选取多人列表中的任务集合
	/**
	 * Keyed by an entry's local_create_time and consulted only for entries whose id is zero or
	 * negative. Otherwise it is used the same way as multi_works_map.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;//选取待发送多人任务列表中的任务集合
	/**
	 * Subtracted from position to get the list index, and set only to 0 in the shown code.
	 * setData_Do and setData_Cc index by position directly, so all binders read the same entry
	 * only while this stays 0.
	 */
	private int First_item_index = 0;
	/**
	 * Compared with do_uid and post_uid to decide the layout and the wording. It is the receiver
	 * of equals() in getItemViewType, so it must not be null.
	 */
	private String myuid;// 用户uid
	/**
	 * Optional aliases looked up by uid. A null or empty list means the server nicknames are
	 * shown, and the first NoteName whose uid matches wins.
	 */
	private ArrayList<NoteName> note_names;

	/**
	 * The three view type values must stay 0, 1 and 2 because ListView requires each type to be
	 * below getViewTypeCount, which returns 3.
	 */
	private static final int VIEWTYPE_WORK_TWO = 0;
	private static final int VIEWTYPE_WORK_THREE = 1;
	//{ 6、审批  7、汇报    8、随手记    9、公告   11、OKR   12、投票 }
	private static final int VIEWTYPE_OKR = 2;
	
	/**
	 * Snapshot of the current time taken in the constructor. It is compared as a plain string with
	 * end_time, repeat_end_time and remind_time, so the results are right only when both sides
	 * share one zero-padded format. It is refreshed only when found empty, so it does not move
	 * while the adapter lives.
	 */
	private String nowtime;//现在的时间字符串

	private SimpleDateFormat dateFormat;

	/**
	 * Image options built once and passed to every loadimg call: disk cache only, no memory cache,
	 * with RoundCenterDisplayer doing the drawing.
	 */
	private DisplayImageOptions options;

	// 构造函数
	public SearchWorkListAdapter(Context context, List<WorkList> data, SparseArray<ArrayList<WorkList>> multi_works_map, LongSparseArray<ArrayList<WorkList>> multi_sending_works_map, String myuid)
	{
		// mContext, which the listeners and the inflater use, comes from the XtomAdapter
		// constructor.
		super(context);
		workinfos = data;
		this.multi_works_map = multi_works_map;
		this.multi_sending_works_map = multi_sending_works_map;
		First_item_index = 0;
		this.myuid = myuid;
		// Taken once here. Overdue, repeat and alarm decisions made during later binds all compare
		// against this same moment.
		nowtime = BaseUtil.getnowdaytimestr();
		options = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .displayer(new RoundCenterDisplayer(10))
        .build();
	}

	
	/**
	 * Stores the caller's list reference, so changes the caller later makes to that list show up
	 * in rows bound afterwards. It does not rebind rows already on screen.
	 */
	public void setnote_names(ArrayList<NoteName> note_names)
	{
		this.note_names = note_names;
	}

	// Item点击监听函数
	private View.OnClickListener itemclicklistener = new View.OnClickListener()
	{
		// Reads the WorkList that setData_Do or setData_Cc stored under R.id.TAG for a
		// single-person task, and opens the task detail with its id as a string.
		@Override
		public void onClick(View v)
		{
			WorkList workInfo = (WorkList) v.getTag(R.id.TAG);
			TaskInfoNewActivity.startAction(mContext, String.valueOf(workInfo.id));
		}
	};

	// 选取多人列表中的选中的任务的Item点击监听函数
	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener()
	{
		// The tag here is the whole sibling list stored by setData_Do or setData_Cc for a
		// multi-person row. It travels as a Serializable extra, so every WorkList in it must be
		// serializable when the intent is delivered.
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v)
		{
			ArrayList<WorkList> worklist = (ArrayList<WorkList>) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, MultiworkListActivity.class);
			intent.putExtra("worklist", worklist);
			mContext.startActivity(intent);
		}
	};
	
	// 审批列表item的点击监听函数
	private View.OnClickListener approve_itemclicklistener = new View.OnClickListener()
	{
		// Opens one of two approval detail screens depending on whether is_diary equals "1".
		// copy_from_uid is added only when multi_task_id is positive, so a receiver must handle
		// its absence.
		@Override
		public void onClick(View v)
		{
			WorkList approveInfo = (WorkList) v.getTag(R.id.TAG);
			
			Intent intent = null;
			// Uses equals on the literal, so a null is_diary falls through to the new detail
			// screen.
			if("1".equals(approveInfo.is_diary))//走的老的审批接口
			{
				intent = new Intent(mContext,ApproveDetailOldActivity.class);
			}
			else
			{
				intent = new Intent(mContext,ApproveDetailNewActivity.class);
			}
			intent.putExtra("approve_id", approveInfo.id);
			if (approveInfo.multi_task_id>0)
				intent.putExtra("copy_from_uid", String.valueOf(approveInfo.multi_task_id));
			intent.putExtra("approve_status", approveInfo.task_status);
			intent.putExtra("approve_number", approveInfo.getApprove_number());
			intent.putExtra("isFromHistory", true);
			mContext.startActivity(intent);
		}
	};
	
	// 汇报的点击监听函数
	private View.OnClickListener report_itemclicklistener = new View.OnClickListener()
	{
		// Opens the report detail. It passes the report id, the local creation time, and
		// multi_task_id as copy_from_uid only when that id is positive.
		@Override
		public void onClick(View v)
		{
			WorkList approveInfo = (WorkList) v.getTag(R.id.TAG);
			Intent intent = new  Intent(mContext,ReportInfoNewActivity.class);
			intent.putExtra("report_id", approveInfo.id);
			if (approveInfo.multi_task_id>0)
				intent.putExtra("copy_from_uid", String.valueOf(approveInfo.multi_task_id));
			intent.putExtra("work_creattime", approveInfo.local_create_time);
			mContext.startActivity(intent);
		}
	};
	
	//投票的点击监听函数
	private View.OnClickListener vote_itemclicklistener = new View.OnClickListener()
	{
		// Opens the vote screen with the id converted to a string and the local creation time.
		@Override
		public void onClick(View v)
		{
			WorkList approveInfo = (WorkList) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext,TouPiaoActivity.class);
			intent.putExtra("vote_id", String.valueOf(approveInfo.id));
			intent.putExtra("work_creattime", approveInfo.local_create_time);
			mContext.startActivity(intent);
		}
	};
	
	//公告的点击监听函数
	private View.OnClickListener gg_itemclicklistener = new View.OnClickListener()
	{
		// Opens the notice detail with the numeric id, the owning workgroup_id and the local
		// creation time.
		@Override
		public void onClick(View v)
		{
			WorkList workInfo = (WorkList) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext,GongGaoInfoActivity.class);
			intent.putExtra("id", workInfo.id);
			intent.putExtra("groupid", workInfo.workgroup_id);//所属公告组
			intent.putExtra("work_creattime", workInfo.local_create_time);
			mContext.startActivity(intent);
		}
	};

	// 随手记Item点击监听函数
	private View.OnClickListener note_itemclicklistener = new View.OnClickListener()
	{
		// Reads the plain view tag, not R.id.TAG, because setDataNote stores the entry with
		// setTag(noteinfo). The two calls must change together. The holder lives on the row root,
		// not on work_lay, so the two tags do not collide.
		@Override
		public void onClick(View v)
		{
			WorkList workinfo = (WorkList) v.getTag();
			Intent intent = new Intent(mContext,NoteActivity.class);
			intent.putExtra("entry", "1");
			intent.putExtra("nId", String.valueOf(workinfo.id));
			intent.putExtra("type", "3");
			mContext.startActivity(intent);
		}
	};
	
	// okr Item点击监听函数
	private View.OnClickListener okr_itemclicklistener = new View.OnClickListener()
	{
		// Opens the OKR detail with the id converted to a string and the local creation time.
		@Override
		public void onClick(View v)
		{
			WorkList okrInfo = (WorkList) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext,OKRInfoActivity.class);
			intent.putExtra("okr_id", String.valueOf(okrInfo.id));
			intent.putExtra("work_creattime", okrInfo.local_create_time);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Computed when the adapter is built. setDataApprove and setDataReport pass it with
	 * create_time and a length of 10 to BaseUtil.equal_str, and the result decides whether the row
	 * shows a time of day or a month and day.
	 */
	private String todaystr = BaseUtil.TransTimeAndDate(Calendar.getInstance());
	
	/**
	 * Replaces the rows and both multi-task maps together so the multi lookups match the new rows.
	 * note_names, nowtime and todaystr are kept as they were.
	 */
	public void setListData(ArrayList<WorkList> data, SparseArray<ArrayList<WorkList>> multi_works_map, LongSparseArray<ArrayList<WorkList>> multi_sending_works_map)
	{
		workinfos = data;
		this.multi_works_map = multi_works_map;
		this.multi_sending_works_map = multi_sending_works_map;
	}

	/**
	 * Returns null and getItemId returns 0. The click listeners get their data from view tags
	 * instead.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty.
		return (workinfos == null) ? 0 : workinfos.size();
	}

	//ItemViewType{0：两行文字+图片  1：三行文字+图片  2：OKR}
	@Override
	public int getViewTypeCount()
	{
		// Must match the number of distinct values getItemViewType can return, or ListView would
		// recycle rows into the wrong layout.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// category must be non-null because it is the receiver of equals(). Approvals and reports
		// get the two-line row when the current user is the doer and the three-line row otherwise.
		// Notes, votes and notices always get two lines, OKRs get their own layout, and every
		// other category is treated as a task.
		WorkList uInfo = workinfos.get(position);
		if (uInfo.category.equals("6"))//审批
		{
			String do_uid = uInfo.do_uid;
			return (myuid.equals(do_uid))?VIEWTYPE_WORK_TWO:VIEWTYPE_WORK_THREE;
		}
		if (uInfo.category.equals("7"))//汇报
		{
			String do_uid = uInfo.do_uid;
			return (myuid.equals(do_uid))?VIEWTYPE_WORK_TWO:VIEWTYPE_WORK_THREE;
		}
		if (uInfo.category.equals("8"))//随手记
		{
			return VIEWTYPE_WORK_TWO;
		}
		if (uInfo.category.equals("12"))//投票
		{
			return VIEWTYPE_WORK_TWO;
		}
		if (uInfo.category.equals("11"))//OKR
		{
			return VIEWTYPE_OKR;
		}
		if (uInfo.category.equals("9"))//公告
		{
			return VIEWTYPE_WORK_TWO;
		}
		//负责人是我的任务
		String do_uid = uInfo.do_uid;
		if(myuid.equals(do_uid))
		{
			if (isNull(uInfo.second_line))
			{
				// Here attachment types 1 and 2 both count as an image, unlike the check for
				// copied tasks further down.
				boolean hasImg = (uInfo.attachment_type == 1||uInfo.attachment_type == 2)&&(!isNull(uInfo.attachment_url))?true:false;
				if (hasImg)
				{
					String txt = uInfo.content.replaceAll("<img src.*?/>","").replaceAll("<audio src.*?</audio>","");
					if (isNull(txt))
						return VIEWTYPE_WORK_TWO;
					else
						return VIEWTYPE_WORK_THREE;
				}
				else
				{
					return VIEWTYPE_WORK_TWO;
				}
			}
			else
			{
				String txt = uInfo.content.replaceAll("<img src.*?/>","").replaceAll("<audio src.*?</audio>","");
				if (isNull(txt))
					return VIEWTYPE_WORK_TWO;
				else
					return VIEWTYPE_WORK_THREE;
			}
		}

		//是我发布的任务
		if (uInfo.post_uid.equals(myuid))
		{
			return VIEWTYPE_WORK_THREE;
		}

		//是抄送给我的任务
		if (isNull(uInfo.second_line))
		{
			boolean hasImg = (uInfo.attachment_type==1)&&(!isNull(uInfo.attachment_url))?true:false;
			if (hasImg)
			{
				return VIEWTYPE_WORK_THREE;
			}
			else
			{
				return VIEWTYPE_WORK_TWO;	
			}
		}
		else
		{
			return VIEWTYPE_WORK_THREE;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The type is worked out before inflating so that a new row gets the layout and holder
		// class the binder will cast to. A recycled convertView already matches because ListView
		// passes views of the same type.
		int type = getItemViewType(position);
		View view = convertView;
		if (view == null)
		{
			view = get(type);
		}
		int workinfo_index = (position - First_item_index);
		WorkList uInfo = workinfos.get(workinfo_index);
		String category = uInfo.category;
		// Dispatches on the same category strings as getItemViewType, so a category "11" entry
		// always reaches setDataOKR holding a ViewHolder_OKR. Any category not listed falls
		// through to the task binder.
		if("6".equals(category))//审批
		{
			setDataApprove(view, position, type);
		}
		else if ("7".equals(category))//汇报
		{
			setDataReport(view, position, type);
		}
		else if ("12".equals(category))//投票
		{
			setDataVote(view, position, type);
		}
		else if ("9".equals(category))//公告
		{
			setDataGg(view, position, type);
		}
		else if ("8".equals(category))//随手记
		{
			setDataNote(view, position);
		}
		else if ("11".equals(category))//OKR
		{
			setDataOKR(view, position);
		}
		else//任务
		{
			setDataWork(view, position, type);
		}
		return view;
	}
	
	

	/**
	 * 为审批Item的组件绑定数据
	 * 
	 * @param view
	 * @param position
	 * @param type
	 */
	private void setDataApprove(View view, int position, int type)
	{
		// Starts by hiding the widgets this category never uses, because the row may have been
		// recycled from a task or note row that showed them.
		ViewHolder_Work holder = (ViewHolder_Work) view.getTag();
		int workinfo_index = (position - First_item_index);
		WorkList approveInfo = workinfos.get(workinfo_index);
		holder.msg_bg.setVisibility(View.GONE);
		holder.work_ignore.setVisibility(View.GONE);
		holder.failimg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.workimg.setVisibility(View.GONE);
		// The two-line form is chosen only when the current user is the doer. It shows the
		// poster's alias followed by period_summary_name.
		if (type == VIEWTYPE_WORK_TWO)
		{
			String new_name = approveInfo.post_nickname;
			if(note_names!=null&&note_names.size()>0)
			{
				for(NoteName ni:note_names)
				{
					if(ni.getuid().equals(approveInfo.post_uid))
					{
						new_name = ni.getnote_name();
						break;
					}
				}
			}
			String str_to = new_name + "："+approveInfo.period_summary_name;

			holder.workcontent.setText(str_to);
		}
		else
		{
			// The three-line form writes secondcontent without a null check, so the three-line
			// layout must contain a secondcontent view.
			String new_name2 = approveInfo.do_nickname;
			if(note_names!=null&&note_names.size()>0)
			{
				for(NoteName ni:note_names)
				{
					if(ni.getuid().equals(approveInfo.do_uid))
					{
						new_name2 = ni.getnote_name();
						break;
					}
				}
			}
			// When the current user posted the approval, the row names the approver, looked up
			// through the aliases. Otherwise it shows ccname and post_nickname as the server sent
			// them, without alias lookup.
			if(myuid.equals(approveInfo.post_uid))
			{
				int count = approveInfo.multi_do_user_num;
				String str_try = "需要"+new_name2+"审批";  
				holder.workcontent.setText(str_try);
				holder.secondcontent.setText(approveInfo.period_summary_name);
			}
			else
			{
				String str="由"+approveInfo.ccname+"抄送";
				holder.workcontent.setText(str);
				String myApprove = approveInfo.post_nickname+"："+approveInfo.period_summary_name;
				holder.secondcontent.setText(myApprove);
			}

		}
		
		//审批组件中的编号内容处理
		if (TextUtils.isEmpty(approveInfo.getApprove_number()))
		{
			holder.approveNumTv.setVisibility(View.GONE);
			holder.approveNumTv.setText("");
		}
		else
		{
			holder.approveNumTv.setVisibility(View.VISIBLE);
			holder.approveNumTv.setText("审批编号："+approveInfo.getApprove_number());
		}

		// Only states "-1" and "0" keep the active icon and dark text, and "-1" alone gets the red
		// status color. States "1", "2", "3", "4" and "5" all switch to the faded icon_approve2
		// and grey text.
		String state = approveInfo.task_status;
		if ("-1".equals(state))// 未审批
		{
			holder.task_status2.setText("未审批");
			holder.task_status2.setTextColor(0xFFFF6767);
			holder.icon_type.setImageResource(R.drawable.icon_approve);
			holder.workcontent.setTextColor(0xFF222222);
			if (holder.secondcontent != null)
			{
				holder.secondcontent.setTextColor(0xFF8A8A8A);
			}
			holder.time.setTextColor(0xFFC3C3C3);
		}
		else if ("0".equals(state))// 等待审批
		{
			holder.task_status2.setText("等待审批");
			holder.task_status2.setTextColor(0xFFC3C3C3);
			holder.icon_type.setImageResource(R.drawable.icon_approve);
			holder.workcontent.setTextColor(0xFF222222);
			if (holder.secondcontent != null)
			{
				holder.secondcontent.setTextColor(0xFF8A8A8A);
			}
			holder.time.setTextColor(0xFFC3C3C3);
		}
		else
		{
			if ("1".equals(state))// 已通过
			{
				holder.task_status2.setText("已通过");
				holder.task_status2.setTextColor(0xFFC3C3C3);
			}
			else if ("2".equals(state))// 已拒绝
			{
				holder.task_status2.setText("已拒绝");
				holder.task_status2.setTextColor(0xFFC3C3C3);
			}
			else if ("3".equals(state))// 已撤回
			{
				holder.task_status2.setText("已撤回");
				holder.task_status2.setTextColor(0xFFC3C3C3);
			}
			else if ("5".equals(state))// 已作废
			{
				holder.task_status2.setText("已作废");
				holder.task_status2.setTextColor(0xFFC3C3C3);
			}
            else if ("4".equals(state))// 等待审批
            {
                holder.task_status2.setText("等待审批");
                holder.task_status2.setTextColor(0xFFC3C3C3);
            }
            holder.icon_type.setImageResource(R.drawable.icon_approve2);
            holder.workcontent.setTextColor(0xFF999999);
            if (holder.secondcontent != null)
            {
                holder.secondcontent.setTextColor(0xFFC3C3C3);
            }
            holder.time.setTextColor(0xFFC3C3C3);
        }
		holder.task_status2.setVisibility(View.VISIBLE);
		
		// 审批的时间处理
		String timeString = approveInfo.create_time;
		// create_time must have at least 16 characters in the form yyyy-MM-dd HH:mm, or substring
		// throws. For that form, substring(5,11) gives "MM-dd " and becomes "MM.dd ". Adding
		// substring(11,16) gives "MM.dd HH:mm", 11 characters.
		String creaTime = timeString.substring(5, 11).replace('-', '.')+timeString.substring(11, 16);
		// Same day shows the last five characters, HH:mm. Any other day shows the first five,
		// MM.dd.
		if (BaseUtil.equal_str(timeString, todaystr, 10))
		{
			holder.time.setText(creaTime.substring(creaTime.length()-5,creaTime.length()));
		}
		else
		{
			holder.time.setText(creaTime.substring(0, 5));
		}

		TextView timetxt = holder.secondcontent;

		holder.unread_msg_img.setVisibility(View.GONE);
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.datetxt.setVisibility(View.GONE);
		
		// Hides the divider under the last row. It compares position with the list size, which
		// matches the entry index only while First_item_index is 0.
		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}
		
		// The listener reads the entry back from R.id.TAG, so the tag must be set on the same
		// work_lay view that receives the click.
		holder.work_lay.setOnClickListener(approve_itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, approveInfo);
	}
	
	/**
	 * 为汇报Item的组件绑定数据
	 * 
	 * @param view
	 * @param position
	 * @param type
	 */
	private void setDataReport(View view, int position, int type)
	{
		ViewHolder_Work holder = (ViewHolder_Work) view.getTag();
		int workinfo_index = (position - First_item_index);
		WorkList reportInfo = workinfos.get(workinfo_index);
		
		holder.msg_bg.setVisibility(View.GONE);
		holder.work_ignore.setVisibility(View.GONE);
		holder.failimg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.workimg.setVisibility(View.GONE);
		
		// Hidden on every bind because recycled rows may come from an approval that showed the
		// number.
		holder.approveNumTv.setVisibility(View.GONE);// 汇报没有审批编号。
		
		if (type == VIEWTYPE_WORK_TWO)
		{
			String new_name1 = reportInfo.post_nickname;
			if(note_names!=null&&note_names.size()>0)
			{
				for(NoteName ni:note_names)
				{
					if(ni.getuid().equals(reportInfo.post_uid))
					{
						new_name1 = ni.getnote_name();
						break;
					}
				}
			}
			String str_to = new_name1 + ":  "+reportInfo.period_summary_name;
			holder.workcontent.setText(str_to);
		}
		else
		{
			// The three-line form looks up three aliases. The doer uses do_uid, the copier uses
			// multi_task_id turned into a uid string, and the poster uses post_uid. Each falls
			// back to the server name when no alias matches.
			String new_name2 = reportInfo.do_nickname;
			if(note_names!=null&&note_names.size()>0)
			{
				for(NoteName ni:note_names)
				{
					if(ni.getuid().equals(reportInfo.do_uid))
					{
						new_name2 = ni.getnote_name();
						break;
					}
				}
			}
			
			String ccname = reportInfo.ccname;
			if(note_names!=null&&note_names.size()>0)
			{
				for(NoteName ni:note_names)
				{
					if(ni.getuid().equals(String.valueOf(reportInfo.multi_task_id)))
					{
						ccname = ni.getnote_name();
						break;
					}
				}
			}
			
			String new_name3 = reportInfo.post_nickname;
			if(note_names!=null&&note_names.size()>0)
			{
				for(NoteName ni:note_names)
				{
					if(ni.getuid().equals(reportInfo.post_uid))
					{
						new_name3 = ni.getnote_name();
						break;
					}
				}
			}
			
			// If the current user posted the report, the first line names the receiver. Otherwise
			// the first line names the copier and the second prefixes the summary with the
			// poster's name.
			if(myuid.equals(reportInfo.post_uid))
			{
				String str_try = "汇报给"+new_name2;
				holder.workcontent.setText(str_try);
				String If_recieve_report = reportInfo.period_summary_name;
				holder.secondcontent.setText(If_recieve_report);
			}
			else
			{
				String str="由"+ccname+"抄送";
				holder.workcontent.setText(str);
				String myApprove = new_name3+"："+reportInfo.period_summary_name;
				holder.secondcontent.setText(myApprove);
			}
			
			
			
		}
		
		// task_status must be non-null because it is the receiver of equals(). "-1" shows red
		// unread text and "0" shows grey waiting text, both with the active icon. All other states
		// use the faded icon, labelled only for "1" and "3".
		String state = reportInfo.task_status;
		if(state.equals("-1")||state.equals("0"))
		{
			holder.icon_type.setImageResource(R.drawable.icon_report);
			holder.workcontent.setTextColor(0xFF222222);
		    if (holder.secondcontent != null)
		    {
		        holder.secondcontent.setTextColor(0xFF8A8A8A);
		    }
			if(state.equals("-1"))
			{
				holder.time.setTextColor(0xFFCCCCCC);
				holder.task_status2.setTextColor(0xFFFC686A);
				holder.task_status2.setText("未阅");
			}
			else if(state.equals("0"))
			{
				holder.time.setTextColor(0xFFC3C3C3);
				holder.task_status2.setTextColor(0xFFC3C3C3);
				holder.task_status2.setText("等待阅读");
			}
		}
		else
		{
			holder.icon_type.setImageResource(R.drawable.icon_report2);
			holder.workcontent.setTextColor(0xFF999999);
	        if (holder.secondcontent != null)
	        {
	            holder.secondcontent.setTextColor(0xFFC3C3C3);
	        }
	        holder.time.setTextColor(0xFFC3C3C3);
	        holder.task_status2.setTextColor(0xFFC3C3C3);
	        if(state.equals("1"))
			{
	        	holder.task_status2.setText("已阅");
			}
			else if(state.equals("3"))
			{
				holder.task_status2.setText("已撤销");
			}
		}

		// multi_task_id is an int, so its string form is never empty. The status shows only when
		// the id is 0. Otherwise INVISIBLE hides it but keeps its space in the layout.
		if (String.valueOf(reportInfo.multi_task_id).equals("0") || String.valueOf(reportInfo.multi_task_id).equals(""))
		{
			holder.task_status2.setVisibility(View.VISIBLE); // 汇报中的是否查看的状态
		}
		else
		{
			holder.task_status2.setVisibility(View.INVISIBLE);
		}

		// 汇报的时间的操作
		String timeString = reportInfo.create_time;
		// Same time format and same-day rule as in setDataApprove.
		String creaTime = timeString.substring(5, 11).replace('-', '.')+timeString.substring(11, 16);
		if (BaseUtil.equal_str(timeString, todaystr, 10))
		{
			holder.time.setText(creaTime.substring(creaTime.length()-5,creaTime.length()));
		}
		else
		{
			holder.time.setText(creaTime.substring(0, 5));
		}

		holder.unread_msg_img.setVisibility(View.GONE);
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		
		holder.datetxt.setVisibility(View.GONE);
		
		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}
		holder.work_lay.setOnClickListener(report_itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, reportInfo);
	}
	
	/**
	 * 处理投票item
	 * @param view
	 * @param position
	 * @param type
	 */
	private void setDataVote(View view, int position, int type)
	{
		ViewHolder_Work holder = (ViewHolder_Work) view.getTag();
		int workinfo_index = (position - First_item_index);
		WorkList voteInfo = workinfos.get(workinfo_index);
		
		holder.msg_bg.setVisibility(View.GONE);
		holder.work_ignore.setVisibility(View.GONE);
		holder.failimg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.workimg.setVisibility(View.GONE);
		
		holder.approveNumTv.setVisibility(View.GONE);// 投票没有审批编号。
		
		// The poster's alias is written into doname, and doname is set GONE further down in this
		// method.
		String new_name = voteInfo.post_nickname;
		if(note_names!=null&&note_names.size()>0)
		{
			for(NoteName ni:note_names)
			{
				if(ni.getuid().equals(voteInfo.post_uid))
				{
					new_name = ni.getnote_name();
					break;
				}
			}
		}
		
		holder.doname.setText(new_name);// 发起人
		holder.workcontent.setText(voteInfo.content);// 投票主题
		
		// Statuses "0", "1", "8" and "9" get labels, and only "0" uses the highlighted icon and
		// red text. Any other status hides the label.
		String txt = voteInfo.task_status;
		if ("0".equals(txt))//待投票
		{
			holder.task_status2.setTextColor(0xFFFF6B6B);
			holder.task_status2.setText("待投票");
			holder.task_status2.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.icon_vote_s);
		}
		else if ("1".equals(txt))//已投票
		{
			holder.task_status2.setTextColor(0xFFB5B5B5);
			holder.task_status2.setText("已投票");
			holder.task_status2.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.icon_vote_n);
		}
		else if ("8".equals(txt))//已截止
		{
			holder.task_status2.setTextColor(0xFFB5B5B5);
			holder.task_status2.setText("已截止");
			holder.task_status2.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.icon_vote_n);
        }
		else if ("9".equals(txt))//已完成
		{
			holder.task_status2.setTextColor(0xFFB5B5B5);
			holder.task_status2.setText("已完成");
			holder.task_status2.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.icon_vote_n);
		}
		else
		{
			holder.task_status2.setVisibility(View.GONE);
			holder.icon_type.setImageResource(R.drawable.icon_vote_n);
		}
		
		String timeString = voteInfo.create_time;
		// Votes always show the full MM.dd HH:mm with no same-day shortening, so create_time needs
		// 16 or more characters.
		String creaTime = timeString.substring(5, 11).replace('-', '.')+timeString.substring(11, 16);
		holder.time.setText(creaTime);

		holder.unread_msg_img.setVisibility(View.GONE);
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.datetxt.setVisibility(View.GONE);
		
		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}
		
		holder.work_lay.setOnClickListener(vote_itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, voteInfo);
	}
	
	/**
	 * 处理公告item
	 * @param view
	 * @param position
	 * @param type
	 */
	private void setDataGg(View view, int position, int type)
	{
		ViewHolder_Work holder = (ViewHolder_Work) view.getTag();
		int workinfo_index = (position - First_item_index);
		WorkList ggInfo = workinfos.get(workinfo_index);
		
		holder.msg_bg.setVisibility(View.GONE);
		holder.work_ignore.setVisibility(View.GONE);
		holder.failimg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.workimg.setVisibility(View.GONE);
		
		holder.approveNumTv.setVisibility(View.GONE);// 公告没有审批编号。
		
		String new_name = ggInfo.post_nickname;
		if(note_names!=null&&note_names.size()>0)
		{
			for(NoteName ni:note_names)
			{
				if(ni.getuid().equals(ggInfo.post_uid))
				{
					new_name = ni.getnote_name();
					break;
				}
			}
		}
		holder.doname.setText(new_name);// 发起人
		
		holder.workcontent.setText(ggInfo.content);// 公告主题
		
		// Only status "0" counts as unread. Any other value, including null, shows the notice as
		// read with the grey icon.
		String state = ggInfo.task_status;
		if("0".equals(state))
		{
			holder.icon_type.setImageResource(R.drawable.icon_gonggao_s);
			holder.workcontent.setTextColor(0xFF585858);
			holder.task_status2.setText("未阅");
			holder.task_status2.setTextColor(0xFFFF6B6B);
		}
		else
		{
			holder.icon_type.setImageResource(R.drawable.icon_gonggao_n);
			holder.workcontent.setTextColor(0xFF999999);
			holder.task_status2.setText("已阅");
            holder.task_status2.setTextColor(0xFFB0B0B0);
		}
		
		holder.task_status2.setVisibility(View.VISIBLE);
		
		String timeString = ggInfo.create_time;
		// Same full MM.dd HH:mm format as votes, with the same 16-character requirement.
		String creaTime = timeString.substring(5, 11).replace('-', '.')+timeString.substring(11, 16);
		holder.time.setText(creaTime);
		
		holder.unread_msg_img.setVisibility(View.GONE);
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.datetxt.setVisibility(View.GONE);
		
		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}
		
		holder.work_lay.setOnClickListener(gg_itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, ggInfo);
	}
	
	/**
	 * 处理OKR item
	 * @param view
	 * @param position
	 */
	private void setDataOKR(View view, int position)
	{
		// Casts to ViewHolder_OKR, which get() attaches only to VIEWTYPE_OKR rows. getItemViewType
		// returns that type for category "11" alone.
		ViewHolder_OKR holder = (ViewHolder_OKR) view.getTag();
		int workinfo_index = (position - First_item_index);
		WorkList okr = workinfos.get(workinfo_index);
		String content = okr.content;
		
		//目标用户的内容
		holder.workcontent.setText(content);
		
		String state = okr.task_status;
		// Any status other than "9" shows the in-progress image and darker text.
		if("9".equals(state))// 状态是9时，把等待完成的背景图换为已经完成的背景图。
		{
			holder.icon_type.setImageResource(R.drawable.okr_finish_img);
			holder.workcontent.setTextColor(0xFF999999);
		}
		else
		{
			holder.icon_type.setImageResource(R.drawable.okr_img);
			holder.workcontent.setTextColor(0xFF585858);
		}
		
		// OKR区间的文字处理,先得到开始时间和结束时间
		String starttime = okr.start_time;
		String endtime = okr.end_time;
		// start_time and end_time must hold a two-digit month at index 5 and 6 and a four-digit
		// year at index 0 to 3. The month is built from the two digit characters, so "07" gives 7.
		int start_month = (starttime.charAt(5)-'0')*10+(starttime.charAt(6)-'0');
		int end_month = (endtime.charAt(5)-'0')*10+(endtime.charAt(6)-'0');
		int diff_month = 0;
		// Counts months inclusively and wraps once over a year end. Start 3 and end 5 gives 3.
		// Start 11 and end 2 gives 2-11+12+1 = 4. Years are not compared, so the count is always
		// between 1 and 12.
		if(end_month>=start_month)
		{
			diff_month = end_month-start_month+1;
		}
		else
		{
			diff_month = (end_month-start_month)+12+1;
		}
		String timeRange = "";
		String start_year = starttime.substring(0, 4)+"年";
		String end_year = endtime.substring(0, 4)+"年";
		// Six or more months are shown as a range, "(Y1年) m － (Y2年) n". Shorter spans list each
		// month, and only the first month and a January crossing carry a year label.
		if(diff_month>=6)
		{
			timeRange = "("+start_year+") "+start_month+" － ("+end_year+") "+end_month;
			holder.okrmonth.setText(timeRange);
		}
		else
		{
			// start_month is advanced on each pass and goes above 12 after a year end. Trace for
			// start 11 and end 2: i=0 gives "(Y1年) 11", i=1 appends 12, i=2 sees 13 and appends
			// "(Y2年) 1", and i=3 sees 14 and appends 14-12 = 2.
			for(int i=0;i<diff_month;i++)
			{
				if(i==0)
				{
					timeRange = "("+start_year+") "+start_month;
				}
				else
				{
					if(start_month==13)
					{
						timeRange = timeRange+"　"+"("+end_year+") "+1;
					}
					else
					{
						if(start_month>12)
						{
							timeRange = timeRange +"　"+(start_month-12);
						}
						else
						{
							timeRange = timeRange +"　"+start_month;
						}
						
					}
					
				}
				start_month = start_month+1;
			}
			holder.okrmonth.setText(timeRange);
		}
		
		String timeString = okr.create_time;
		// Same full MM.dd HH:mm format as votes and notices.
		String creaTime = timeString.substring(5, 11).replace('-', '.')+timeString.substring(11, 16);
		holder.time.setText(creaTime);
		
		holder.datetxt.setVisibility(View.GONE);
		
		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}
		
		holder.work_lay.setOnClickListener(okr_itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, okr);
	}

	/**
	 * 为随手记Item的组件绑定数据
	 * 
	 * @param view
	 * @param position
	 */
	private void setDataNote(View view, int position)
	{
		ViewHolder_Work holder = (ViewHolder_Work) view.getTag();
		int workinfo_index = (position - First_item_index);
		WorkList noteinfo = workinfos.get(workinfo_index);
		
		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.datetxt.setVisibility(View.GONE);
		holder.workimg.setVisibility(View.GONE);
		
		holder.approveNumTv.setVisibility(View.GONE);// 随手记没有审批编号。

		//随手记item组件文字处理,有二级内容就显示二级内容，没有二级内容，就显示第一行处理过的内容
		 if(isNull(noteinfo.second_line))
		 {
			 String first_line = noteinfo.content;
			 //需要把item中的网络图片url映射成汉字，语音url映射成汉字
			 first_line = first_line.replaceAll("<img.*?/>", "[图片]");
			 String reg = "<audio.*?</audio>";
			 first_line = first_line.replaceAll(reg, "[语音]");
			
			 String showString = first_line.trim();
			 holder.workcontent.setText(showString);
		 }
		 else
		 {
			 holder.workcontent.setText(noteinfo.second_line);
		 }

		//随手记要显示的小图标
		 holder.icon_type.setImageResource(R.drawable.icon_note);

		//随手记item的时间处理
		String deal_time = noteinfo.deal_time;// 处理时间
		if (!isNull(deal_time))
		{
			if (deal_time.length() >= 16)
			{
				deal_time = deal_time.substring(5, 11).replace('-', '.') + deal_time.substring(11, 16);
			}
			
			holder.time.setText(deal_time);
		}
		else
		{
			holder.time.setText("");
		}

		holder.unread_msg_img.setVisibility(View.GONE);
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.GONE);
		holder.work_ignore.setVisibility(View.GONE);

		String send_success = noteinfo.sendsuccess;
		// Shows the failure mark when sendsuccess is exactly "fail". Otherwise it hides the mark
		// and clears its tag.
		if ("fail".equals(send_success))
		{
			holder.failimg.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}

		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}
		holder.work_lay.setOnClickListener(note_itemclicklistener);
		// Uses the plain tag, matching note_itemclicklistener, which calls getTag() without a key.
		holder.work_lay.setTag(noteinfo);

	}

	/**
	 * 为任务Item的组件绑定数据
	 * 
	 * @param view
	 * @param position
	 * @param type
	 */
	private void setDataWork(View view, int position, int type)
	{
		int workinfo_index = (position - First_item_index);
		WorkList workinfo = workinfos.get(workinfo_index);

		String doUid = workinfo.do_uid;

		// Makes the same doer test as getItemViewType, so the binder chosen here matches the
		// layout picked there.
		if (myuid.equals(doUid))
		{
			setData_Do(view, position, type);
		}
		else
		{
			setData_Cc(view, position, type);
		}
	}

	/*
	 * 处理负责人的显示的逻辑，调用该方法之前，要在setData中判断当前用户是负责人给他拍的任务再调用该方法
	 */
	private void setData_Do(View view, int position, int type)
	{
		// The caller must have checked that the current user is the doer. The entry is read at
		// position without subtracting First_item_index, and a null entry leaves the row as it
		// was.
		ViewHolder_Work holder = (ViewHolder_Work) view.getTag();
		WorkList workinfo = workinfos.get(position);
		if (workinfo == null)
			return;

		holder.datetxt.setVisibility(View.GONE);
		holder.approveNumTv.setVisibility(View.GONE);
		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}
		
		holder.work_ignore.setVisibility(View.GONE);

		String snd_success = workinfo.sendsuccess;//当任务发送失败时，有个去重发的灰色标记
		if ("fail".equals(snd_success))
		{
			holder.failimg.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}

		// 时间格式如：02.27 15:23
		String timeString = workinfo.create_time;
		// Needs create_time of 16 or more characters, as in the other binders, and shows MM.dd
		// HH:mm.
		String creaTime = timeString.substring(5, 11).replace('-', '.')+timeString.substring(11, 16);
		holder.time.setText(creaTime);

		//多人任务情况
		int task_id = workinfo.multi_task_id;
		boolean ismulti = false;
		// Entries with a positive id are matched to a group by multi_task_id. Others are matched
		// by local_create_time in the second map. A null map means the entry is treated as a
		// single task.
		if (workinfo.id>0)
		{
			if (multi_works_map!=null)
			{
				if (multi_works_map.indexOfKey(task_id)>=0)//是拍给多人的任务
				{
					ismulti = true;
				}
			}
		}
		else
		{
			if (multi_sending_works_map!=null)
			{
				if (multi_sending_works_map.indexOfKey(workinfo.local_create_time)>=0)
				{
					ismulti = true;
				}
			}
		}

		// 处理完成和忽略的两种状态
		boolean finish = false;
		boolean ignore = false;
		if(ismulti)
		{
			holder.multiimg.setVisibility(View.VISIBLE);//图标显示"多人"
			holder.multi_acceptnum.setVisibility(View.GONE);
			ArrayList<WorkList> worklist;
			if (workinfo.id>0)
			{
				worklist = multi_works_map.get(task_id);
			}
			else
			{
				worklist = multi_sending_works_map.get(workinfo.local_create_time);
			}
			// The sibling list must be non-null because size() is called on it. With an empty
			// list, number is 0, so finish and ignore both come out true.
			int number = worklist.size();
			int count = 0;
			int count_finish = 0;
			// Status "1" is skipped on purpose and counts toward neither total.
			for (WorkList work:worklist)
			{
				if (work.task_status.equals("1"))//已查看
				{
				}
				else if (work.task_status.equals("9"))//已完成
				{
					count_finish++;
				}
				else if (work.task_status.equals("3"))//已忽略
				{
					count++;
				}
			}
			// A group is finished when every sibling is finished or ignored, and ignored only when
			// all were ignored. For statuses 9, 3, 1 the totals are 1+1 = 2 of 3, so neither
			// holds. For 9, 3, 3 the group counts as finished but not ignored.
			finish = ((count_finish+count)==number)?true:false;//完成所有的
			ignore = (count==number)?true:false;//忽略所有的
			// The multi listener receives this list instead of a single entry.
			holder.work_lay.setTag(R.id.TAG, worklist);
		}
		else
		{
			holder.multiimg.setVisibility(View.GONE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			finish = ("9".equals(workinfo.task_status))?true:false;//任务的9：已完成
			ignore = ("3".equals(workinfo.task_status))?true:false;//任务的3:已忽略
		}
		
		String content = workinfo.content;
		
        //负责人内容逻辑处理，只显示第一行
        int p0 = content.indexOf("\n");
        int p1 = content.length();
        if (p0>0&&p0<(p1-1))
        {
             content = content.substring(0, p0);
        }
		holder.workcontent.setText(content);
		
		holder.doname.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.GONE);
		// Finished and ignored rows share the faded icon_task2 and grey text. Only open rows use
		// dark text and icon_task.
		if (finish)
		{
			holder.workcontent.setTextColor(0xFF999999);
            if (holder.secondcontent != null)
            {
                holder.secondcontent.setTextColor(0xFFC3C3C3);
            }
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}
		else if (ignore)
		{
			holder.workcontent.setTextColor(0xFF999999);
            if (holder.secondcontent != null)
            {
                holder.secondcontent.setTextColor(0xFFC3C3C3);
            }
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}
		else
		{
			holder.workcontent.setTextColor(0xFF222222);
			if (holder.secondcontent != null)
			{
				holder.secondcontent.setTextColor(0xFF222222);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}

		String end_time = workinfo.end_time;
		// A finished row keeps task_status2 hidden, because the label was set GONE just above.
		if ( (finish) )//已完成的任务。
		{
			holder.wran_txt.setVisibility(View.GONE);
		}
		else if (!isNull(end_time)&&!end_time.startsWith("0"))
		{
			String txt = workinfo.task_status;
			if ("9".equals(txt))//已完成
			{
				// Compares the two times as strings, so a finish after the deadline shows "逾期完成"
				// only when both use the same format. finish_time must be non-null here.
				if ((workinfo.finish_time).compareTo(workinfo.end_time)>0)
				{
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("逾期完成");
				}
				else
				{
					holder.task_status2.setTextColor(0xFFC3C3C3);
					holder.task_status2.setText("已完成");
				}
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("8".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待验收");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("7".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待审核");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("3".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFC3C3C3);
				holder.task_status2.setText("已忽略");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("2".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("待接受");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if (!isNull(end_time)&&!end_time.startsWith("0"))//已接受进行中的任务,并判断当前时间与结束时间的先后关系
			{
				if (nowtime.compareTo(end_time)>=0)
				{
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("逾期中");
					holder.task_status2.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.task_status2.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			holder.wran_txt.setVisibility(View.GONE);
		}

		boolean hasImage = false;
		// Only attachment type 1 with a url shows a thumbnail. The second line then falls back to
		// "[图片]" when second_line is empty.
		if (workinfo.attachment_type == 1)
		{
			String attachment_url = workinfo.attachment_url;
			if (!isNull(attachment_url))
			{
				loadimg(attachment_url, holder.workimg, options);
				hasImage = true;
			}
		}

		if (hasImage)
			holder.workimg.setVisibility(View.VISIBLE);
		else
			holder.workimg.setVisibility(View.GONE);
		
		if (holder.secondcontent != null)
		{
			boolean hastext = !isNull(workinfo.second_line);
			if (hastext)
			{
				holder.secondcontent.setText(workinfo.second_line);
			}
			else if (hasImage)
			{
				holder.secondcontent.setText("[图片]");
			}
			else
			{
				holder.secondcontent.setText("");
			}
		}
		
		
		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		/*
		 * 重复标签：重复结束时间已过显示过期图标，否则显示普通图标 */
		String repeat_name = workinfo.repeat_name;
		// An empty repeat_name or "不重复" hides the repeat icon. Otherwise the overdue icon is used
		// only when repeat_end_time is set, does not start with "0", and is earlier than nowtime.
		if(isNull(repeat_name)||"不重复".equals(repeat_name))
		{
			holder.repeatimg.setVisibility(View.GONE);
		}
		else
		{
			String r_end_time = workinfo.repeat_end_time;
			if(isNull(nowtime))
			{
				nowtime = BaseUtil.getnowdaytimestr();
			}
			if(!isNull(r_end_time)&&!r_end_time.startsWith("0"))
			{
				if(nowtime.compareTo(r_end_time)>0)//过期
				{
					holder.repeatimg.setVisibility(View.VISIBLE);
					holder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
				}
				else
				{
					holder.repeatimg.setVisibility(View.VISIBLE);
					holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
				}
			}
			else
			{
				holder.repeatimg.setVisibility(View.VISIBLE);
				holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
			}
		}
		
		
		// An empty remind_time or one starting with "0" hides the alarm icon. Any other value
		// always shows it, either normal or overdue.
		String r_time = workinfo.remind_time;
		if ((isNull(r_time)||r_time.startsWith("0")))
		{
			holder.alarmimg.setVisibility(View.GONE);
		}
		else
		{
			if (isNull(nowtime))
			{
				nowtime = BaseUtil.getnowdaytimestr();
			}
			boolean ispassed = (nowtime.compareTo(r_time) > 0);//是否过期
			boolean ispushed = false;//是否推送了闹铃提醒
			if (ispassed)
			{
				String spkey = "alarm_status_"+workinfo.id;
				int alarm_is_pushed = PreferenceUtil.getInt2(mContext, spkey);
				ispushed = (alarm_is_pushed == 1)?true:false;
			}
			// The overdue alarm icon needs both conditions: the remind time has passed, and the
			// preference "alarm_status_<id>" holds 1.
			ispassed = ispushed;
			if (ispassed)
			{
				holder.alarmimg.setVisibility(View.VISIBLE);
				holder.alarmimg.setImageResource(R.drawable.alarm_list_yu);
			}
			else
			{
				holder.alarmimg.setVisibility(View.VISIBLE);
				holder.alarmimg.setImageResource(R.drawable.alarm_list_n);
			}
		}
		
		holder.unread_msg_img.setVisibility(View.GONE);
		// Multi rows keep the sibling list tag set earlier, and single rows store the entry. This
		// matches what each listener casts the tag to.
		if (ismulti)
		{
			holder.work_lay.setOnClickListener(itemclicklistener_multi);
		}
		else
		{
			holder.work_lay.setOnClickListener(itemclicklistener);
			holder.work_lay.setTag(R.id.TAG, workinfo);
		}
	}

	/**
	 * 负责人不是我的任务，处理发布人和抄送人显示的逻辑
	 * 
	 * @param view
	 * @param position
	 * @param type
	 */
	private void setData_Cc(View view, int position, int type)
	{
		// Binds tasks the current user does not own. It reads the entry at position like
		// setData_Do, and a null entry leaves the row unchanged.
		ViewHolder_Work holder = (ViewHolder_Work) view.getTag();
		WorkList workinfo = workinfos.get(position);
		if (workinfo == null)
			return;

		holder.datetxt.setVisibility(View.GONE);
		holder.approveNumTv.setVisibility(View.GONE);
		boolean shownext = position < (workinfos.size()-1);
		if (shownext)
		{
			holder.work_devide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_devide.setVisibility(View.GONE);
		}

		String snd_success = workinfo.sendsuccess;
		if ("fail".equals(snd_success))
		{
			holder.failimg.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}

		// 时间格式如：02.27 15:23
		String timeString = workinfo.create_time;
		String creaTime = timeString.substring(5, 11).replace('-', '.')+timeString.substring(11, 16);
		holder.time.setText(creaTime);

		
		
		
		//多人任务的情况
		boolean finish = false;
		boolean ignore = false;
		// Only attachment type 1 with a non-empty url counts as an image. Copied tasks that were
		// ignored clear this flag below.
		boolean image = (workinfo.attachment_type==1&&!isNull(workinfo.attachment_url))?true:false;
		
		int task_id = workinfo.multi_task_id;
		boolean ismulti = false;
		if (workinfo.id>0)
		{
			if (multi_works_map!=null)
			{
				if (multi_works_map.indexOfKey(task_id)>=0)//是拍给多人的任务
				{
					ismulti = true;
				}
			}
		}
		else
		{
			if (multi_sending_works_map!=null)
			{
				if (multi_sending_works_map.indexOfKey(workinfo.local_create_time)>=0)
				{
					ismulti = true;
				}
			}
		}
				
		if(ismulti)
		{
			holder.multiimg.setVisibility(View.VISIBLE);
			holder.multi_acceptnum.setVisibility(View.GONE);

			ArrayList<WorkList> worklist;
			if (workinfo.id>0)
			{
				worklist = multi_works_map.get(task_id);
			}
			else
			{
				worklist = multi_sending_works_map.get(workinfo.local_create_time);
			}
			int number = worklist.size();
			int count = 0;
			int count_finish = 0;
			// Unlike setData_Do, only siblings with status "9" count toward finish here, so
			// ignored siblings keep the group from showing as finished.
			for (WorkList work:worklist)
			{
				if (work.task_status.equals("9"))
				{
					count_finish++;
				}
				else if (work.task_status.equals("3"))
				{
					count++;
				}
			}
			ignore = (count==number)?true:false;
			finish = (count_finish==number)?true:false;
			
			holder.work_lay.setTag(R.id.TAG, worklist);
		}
		else
		{
			holder.multiimg.setVisibility(View.GONE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			finish = ("9".equals(workinfo.task_status))?true:false;
			ignore = ("3".equals(workinfo.task_status))?true:false;
		}
		
		boolean showIgnore;// 是否显示忽略标记
		/* 分为两种情况：1.本人是拍任务的人，显示：安排给xxx 2.抄送人显示：首行任务内容和发布人名字 */
		if (workinfo.post_uid.equals(myuid))// 我是拍任务的
		{
			if(ismulti)
			{
				ArrayList<WorkList> worklist;
				if (workinfo.id>0)
				{
					worklist = multi_works_map.get(task_id);
				}
				else
				{
					worklist = multi_sending_works_map.get(workinfo.local_create_time);
				}
				// Names only the first sibling and adds "等". The sibling list must be non-empty,
				// or get(0) throws.
				String taskto = worklist.get(0).do_nickname+"等";
				holder.workcontent.setText("安排给"+taskto);
				holder.work_lay.setTag(R.id.TAG, worklist);
			}
			else
			{
				String new_nikname = workinfo.do_nickname;
				if(note_names!=null&&note_names.size()>0)
				{
					for(NoteName ni:note_names)
					{
						if(ni.getuid().equals(workinfo.do_uid))
						{
							new_nikname = ni.getnote_name();
							break;
						}
					}
				}
				holder.workcontent.setText("安排给"+new_nikname);
			}

			if (holder.secondcontent != null)
			{
				String content = workinfo.content;
				int p0 = content.indexOf("\n");
	            int p1 = content.length();
	            if (p0>0&&p0<(p1-1))
	            	content = content.substring(0, p0);
	            
				holder.secondcontent.setText(content);
			}
			
			holder.doname.setVisibility(View.GONE);
			showIgnore = false;
		}
		else
		{
			// A copied task shows the first line of its content, then second_line or "[图片]" or
			// nothing, and the poster's alias in doname.
			String content = workinfo.content;
            int p0 = content.indexOf("\n");
            int p1 = content.length();
            showIgnore = true;
            if (p0>0&&p0<(p1-1))
            	content = content.substring(0, p0);
            
            holder.workcontent.setText(content);
            
            if (holder.secondcontent != null)
            {
                boolean hastext = !isNull(workinfo.second_line);
                if (hastext)
                {
                        holder.secondcontent.setText(workinfo.second_line);
                }
                else if (image)
                {
                        holder.secondcontent.setText("[图片]");
                }
                else
                {
                        holder.secondcontent.setText("");
                }
            }
			
			String new_doname = workinfo.post_nickname;
			if(note_names!=null&&note_names.size()>0)
			{
				for(NoteName ni:note_names)
				{
					if(ni.getuid().equals(workinfo.post_uid))
					{
						new_doname = ni.getnote_name();
						break;
					}
				}
			}
			String pust_name_txt = new_doname;
			holder.doname.setText(pust_name_txt);
			holder.doname.setVisibility(View.VISIBLE);
			
			// An is_ignore of "1" keeps the ignore mark and drops the image. Any other value hides
			// the mark and leaves the image flag as computed.
			if( "1".equals(workinfo.is_ignore) )// 已忽略的任务不显示图片
				image = false;
			else
				showIgnore = false;
		}

		// 处理完成和忽略的状态
		if (finish)
		{
			holder.workcontent.setTextColor(0xFF999999);
            if (holder.secondcontent != null)
            {
            	holder.secondcontent.setTextColor(0xFFC3C3C3);
            }
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}
		else if (ignore)
		{
			holder.workcontent.setTextColor(0xFF999999);
            if (holder.secondcontent != null)
            	holder.secondcontent.setTextColor(0xFFC3C3C3);
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}
		else
		{
			holder.workcontent.setTextColor(0xFF222222);
            if (holder.secondcontent != null)
            	holder.secondcontent.setTextColor(0xFF222222);
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}

		String end_time = workinfo.end_time;

		// Same deadline labelling as in setData_Do. The block below runs later and sets the final
		// visibility and text of task_status2.
		if (finish)// 已完成
		{
			holder.wran_txt.setVisibility(View.GONE);
		}
		else if ((!isNull(end_time)&&!end_time.startsWith("0")))
		{
			String txt = workinfo.task_status;
			if ("9".equals(txt))//已完成
			{
				if ((workinfo.finish_time).compareTo(workinfo.end_time)>0)
				{
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("逾期完成");
				}
				else
				{
					holder.task_status2.setTextColor(0xFFC3C3C3);
					holder.task_status2.setText("已完成");
				}
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("8".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待验收");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("7".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待审核");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("3".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFC3C3C3);
				holder.task_status2.setText("已忽略");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ("2".equals(txt))
			{
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("待接受");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else if ((!isNull(end_time)&&!end_time.startsWith("0"))&&(nowtime.compareTo(end_time)>=0))//已过期的
			{
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("逾期中");
				holder.task_status2.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.task_status2.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.wran_txt.setVisibility(View.GONE);
		}
		
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		
		// Multi rows never show a status label. Single rows keep one only for "9", "3" and "2", so
		// the "8", "7" and overdue labels set above end up hidden.
		if (ismulti)
		{
			holder.task_status2.setVisibility(View.GONE);
		}
		else
		{
			String state = workinfo.task_status;
			if ("9".equals(state))
			{
				holder.task_status2.setVisibility(View.VISIBLE);

				// 逾期完成，已完成
				if (!isNull(end_time)&&!end_time.startsWith("0")&&!isNull(workinfo.finish_time)&&(workinfo.finish_time).compareTo(workinfo.end_time)>0)
				{
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("逾期完成");
				}
				else
				{
					holder.task_status2.setTextColor(0xFFC3C3C3);
					holder.task_status2.setText("已完成");
				}
				
			}
			else if ("3".equals(state))
			{
				holder.task_status2.setVisibility(View.VISIBLE);
				holder.task_status2.setTextColor(0xFFBBBBBB);
				holder.task_status2.setText("已忽略");
			}
			else if ("2".equals(state))
			{
				holder.task_status2.setVisibility(View.VISIBLE);
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("待接受");
			}
			else
			{
				holder.task_status2.setVisibility(View.GONE);
			}
		}
		
		
		
		// Loads the thumbnail only when the image flag is still set after the ignore rule above.
		if (image)
		{
			loadimg(workinfo.attachment_url, holder.workimg, options);
			holder.workimg.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.workimg.setVisibility(View.GONE);
		}
		if (showIgnore)
		{
			holder.work_ignore.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.work_ignore.setVisibility(View.GONE);
		}
		
		if ("7".equals(workinfo.category))//是汇报
		{
			holder.unread_msg_img.setVisibility(View.GONE);
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);
		}
		else
		{
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);
			holder.unread_msg_img.setVisibility(View.GONE);
		}
		
		// Single rows replace the work_lay tag with the entry. Multi rows keep the sibling list
		// stored earlier.
		if (ismulti)
		{
			holder.work_lay.setOnClickListener(itemclicklistener_multi);
		}
		else
		{
			holder.work_lay.setOnClickListener(itemclicklistener);
			holder.work_lay.setTag(R.id.TAG, workinfo);
		}
	}
	
	private void loadimg(String attachment_url, ImageView imgview, DisplayImageOptions options)
	{
		String url = attachment_url;
		if (!isNull(url))
		{
			if (!isUploadedOssFile(attachment_url)&&!url.startsWith("file")&&!url.startsWith("http:"))
			{
				url = "file://" + url;
			}
		}
		ImageLoader.getInstance().displayImage(url, imgview, options,null);
	}
	
	/**
	 * Treats as uploaded any string of five or more characters that does not start with "/",
	 * "file:" or "http:". For example "ab" is false, "/x/y.png" is false and "key/y.png" is true.
	 * file must be non-null.
	 */
	protected boolean isUploadedOssFile(String file) {
		//文件路径不合法，返回false
		if (file.length() < 5) {
			return false;
		}
		//本地文件返回false
		if (file.startsWith("/")) {
			return false;
		}
		if (file.startsWith("file:")) {
			return false;
		}
	    //不以http:开头的视为已上传的oss文件
		return !file.startsWith("http:");
	}


	/**
	 * Inflates with a null parent and attaches the holder as the root tag, where the binders read
	 * it back. An unknown type returns null.
	 */
	private View get(int TYPE)
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rowView = null;
		switch (TYPE)
		{
		case VIEWTYPE_WORK_TWO:
			ViewHolder_Work holder = new ViewHolder_Work();
			rowView = inflater.inflate(R.layout.daywork_twoline_store, null);
			findView(holder, rowView);
			rowView.setTag(holder);
			break;
		case VIEWTYPE_WORK_THREE:
			ViewHolder_Work holder_second_line = new ViewHolder_Work();
			rowView = inflater.inflate(R.layout.daywork_threeline_store, null);
			findView(holder_second_line, rowView);
			rowView.setTag(holder_second_line);
			break;
		case VIEWTYPE_OKR:
			ViewHolder_OKR holder_okr = new ViewHolder_OKR();
			rowView = inflater.inflate(R.layout.daywork_okr_store, null);
			findView_OKR(holder_okr, rowView);
			rowView.setTag(holder_okr);
			break;
		}
		return rowView;
	}

	/**
	 * The two-line and three-line layouts share these ids. A view missing from a layout is left
	 * null by findViewById, which is why several binders check secondcontent before using it.
	 */
	private void findView(ViewHolder_Work holder_tmp, View rowView)
	{
		holder_tmp.icon_type = (ImageView) rowView.findViewById(R.id.icon_type);
		holder_tmp.msg_bg = rowView.findViewById(R.id.msg_bg);
		holder_tmp.unread_msg_number = (TextView) rowView.findViewById(R.id.unread_msg_number);
		holder_tmp.unread_msg_img = (ImageView) rowView.findViewById(R.id.unread_msg_img);
		holder_tmp.wran_txt = (TextView) rowView.findViewById(R.id.wran_txt);
		holder_tmp.workimg = (ImageView) rowView.findViewById(R.id.workimg);
		holder_tmp.work_ignore = (ImageView) rowView.findViewById(R.id.work_ignore);

		holder_tmp.workcontent = (TextView) rowView.findViewById(R.id.workcontent);
		holder_tmp.approveNumTv = (TextView) rowView.findViewById(R.id.approveNumTv);
		holder_tmp.secondcontent = (TextView) rowView.findViewById(R.id.secondcontent);

		holder_tmp.time = (TextView) rowView.findViewById(R.id.time);
		holder_tmp.alarmimg = (ImageView) rowView.findViewById(R.id.alarmimg);
		holder_tmp.repeatimg = (ImageView) rowView.findViewById(R.id.repeatimg);
		holder_tmp.doname = (TextView) rowView.findViewById(R.id.doname);
		holder_tmp.multiimg = (ImageView) rowView.findViewById(R.id.multiimg);
		holder_tmp.multi_acceptnum = (TextView) rowView.findViewById(R.id.multi_acceptnum);
		holder_tmp.failimg = (ImageView) rowView.findViewById(R.id.failimg);
		
		holder_tmp.task_status2 = (TextView) rowView.findViewById(R.id.task_status2);
		
		holder_tmp.datetxt = (TextView) rowView.findViewById(R.id.datetxt);
		
		holder_tmp.work_devide = (ImageView) rowView.findViewById(R.id.work_devide);
		holder_tmp.work_lay = rowView.findViewById(R.id.work_lay);
	}
	
	/**
	 * 处理OKR组件的findview
	 * @param holder_tmp
	 * @param rowView
	 */
	private void findView_OKR(ViewHolder_OKR holder_tmp, View rowView)
	{
		holder_tmp.icon_type = (ImageView) rowView.findViewById(R.id.icon_type);
		holder_tmp.toppost = (ImageView) rowView.findViewById(R.id.toppost);
		holder_tmp.workcontent = (TextView) rowView.findViewById(R.id.secondcontent);
		holder_tmp.okrmonth = (TextView) rowView.findViewById(R.id.okrmonth);
		holder_tmp.time = (TextView) rowView.findViewById(R.id.time);
		holder_tmp.datetxt = (TextView) rowView.findViewById(R.id.datetxt);
		holder_tmp.failimg = (ImageView) rowView.findViewById(R.id.failimg);
		
		holder_tmp.work_devide = rowView.findViewById(R.id.work_devide);
		holder_tmp.work_lay = rowView.findViewById(R.id.work_lay);
	}

	/**
	 * Holds the views of one two-line or three-line row and is stored as the row root's tag.
	 * Binders for different categories reuse it, so each binder resets the widgets it does not
	 * use.
	 */
	private static class ViewHolder_Work
	{
		ImageView icon_type;
		
		View msg_bg;
		TextView unread_msg_number;
		ImageView unread_msg_img;
		TextView wran_txt;
		ImageView workimg;
		ImageView work_ignore;
		
		TextView workcontent;
		TextView approveNumTv;// 审批编号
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
		View work_lay;
		
	}
	
		/**
		 * Holds the views of one OKR row. Only setDataOKR reads it, and it writes icon_type,
		 * workcontent, okrmonth, time, datetxt, work_devide and work_lay.
		 */
		public static class ViewHolder_OKR
		{
			ImageView icon_type;
			ImageView toppost;
			TextView workcontent;
			TextView okrmonth;
			TextView time;
			ImageView failimg;
			
			TextView datetxt;
			
			View work_lay;
			View work_devide;
		}

}
