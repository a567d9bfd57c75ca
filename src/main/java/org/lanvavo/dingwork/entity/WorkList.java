/*
 * Converts many source records into one flat row type: a form parameter object, a JSON object,
 * Vote, GongGao, NoteInfo, OKRInfo, Report and Approve objects, or a positional field list. Each
 * constructor fills the shared public fields and sets category to a fixed code ("2", "6", "7",
 * "8", "9", "11" or "12"), so list code can tell rows apart without knowing their source. Several
 * paths also work out deal_time and sort_time, the times used to order rows. writeToParcel and the
 * private Parcel constructor must stay in the same field order so a row can pass between Android
 * components.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * Extends Work_Common, which supplies fields such as id, category, sort_time, local_create_time
 * and ccnum, and the helpers isNull, get, getInt and log_i used below.
 */
public class WorkList extends Work_Common implements Parcelable {
	
	/**
	 * Android looks up this static CREATOR to rebuild rows from a Parcel; createFromParcel hands
	 * off to the private Parcel constructor, so both depend on the field order in writeToParcel.
	 */
	public static final Parcelable.Creator<WorkList> CREATOR = new Creator<WorkList>() {
		public WorkList[] newArray(int size) {
			return new WorkList[size];
		}
		
		public WorkList createFromParcel(Parcel source) {
			return new WorkList(source);
		}
	};
	/**
	 * For a new row this takes the attachment_num argument, the JSON "multi_do_user_num" value, or
	 * the do-user count from a Report or Approve.
	 */
	public int multi_do_user_num;
	/**
	 * When a JSON row is not category "6" or "7" and has 0 here, this is set to the row's own id.
	 * Report and Approve rows store the parsed copy-from user id here, and category 6 form rows
	 * store p.getType().
	 */
	public int multi_task_id;
	public int multi_finish_num;
	/**
	 * A selection flag read and written only through isSel and setSel; no constructor sets it and
	 * writeToParcel does not write it.
	 */
	private boolean sel;
	/**
	 * Holds the raw schedule code; the base positional constructor maps it to
	 * period_schedule_name.
	 */
	public String period_schedule_val;
	/**
	 * Display name for period_schedule_val. It is set only by the base positional constructor
	 * (from the code) and by the JSON constructor (from the "period_schedule_name" key), and it is
	 * not parcelled.
	 */
	public String period_schedule_name;
	/**
	 * Set from the form parameters, from JSON, or by the overload that takes repeat_stop_time;
	 * writeToParcel does not write it.
	 */
	public String repeat_stop_time;
	public String period_summary_val;
	/**
	 * Read back through getMa_id; GongGao rows and some positional overloads fill it, and it is
	 * parcelled.
	 */
	public String ma_id;
	
	public WorkList() {
		super();
	}

	/**
	 * Base positional constructor; every other positional overload delegates here first. Besides
	 * copying its arguments, it derives period_schedule_name, falls back on a usable deal_time,
	 * and picks sort_time. Note that attachment_type and multi_do_user_num sit at different
	 * positions than in the argument order of the delegating overloads, so callers must match this
	 * signature exactly.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,
			String post_nickname, String task_status, String start_time,
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess,String is_ignore, String deal_time, 
			String is_read, String is_delete, int multi_do_user_num,
			String category,
			int multi_task_id,
			int multi_finish_num,
			String attachment_url,
			String remind_time,
			int is_filed,
			String filed_time,
			
			String audio,
			String duration,String period_schedule_val) {
		super();
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.post_uid = post_uid;
		this.task_status = task_status;
		this.start_time = start_time;
		this.end_time = end_time;
		this.second_line = second_line;
		this.repeat_name = repeat_name;
		this.content = content;
		this.post_nickname = post_nickname;
		this.repeat_end_time = repeat_end_time;
		this.do_uid = do_uid;
		this.do_nickname = do_nickname;
		this.create_time = create_time;
		this.finish_time = finish_time;
		this.sendsuccess =sendsuccess;
		this.is_ignore = is_ignore;
		this.deal_time = deal_time ;
		this.is_read = is_read;
		this.is_delete = is_delete;
		this.category = category;
		this.multi_do_user_num = multi_do_user_num;
		this.multi_task_id = multi_task_id;
		this.multi_finish_num = multi_finish_num;
		this.attachment_type = attachment_type;
		this.attachment_url = attachment_url;
		this.remind_time = remind_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.audio = audio;
		this.duration = duration;
		this.period_schedule_val = period_schedule_val;
		
		// Maps the schedule code to a display label: "-1", "0", "1", "7" and "30" each get their
		// own label. A null value or any other code leaves period_schedule_name null. For example,
		// "7" selects the fourth label.
		if("-1".equals(period_schedule_val))
		{
			period_schedule_name = "不汇报";
		}
		else if("0".equals(period_schedule_val))
		{
			period_schedule_name = "结束时汇报";
		}
		else if("1".equals(period_schedule_val))
		{
			period_schedule_name = "日汇报";
		}
		else if("7".equals(period_schedule_val))
		{
			period_schedule_name = "周汇报";
		}
		else if("30".equals(period_schedule_val))
		{
			period_schedule_name = "月汇报";
		}
		
		// A deal time counts as missing when it is null, empty or starts with "0", as the
		// "0000-00-00 00:00:00" placeholder used in this class does. It then falls back on
		// start_time if that is set and does not start with "0", and on create_time otherwise. So
		// deal "0000-00-00 00:00:00" with start "0000-00-00 00:00:00" ends up as create_time.
		if(deal_time==null||deal_time.length()==0||deal_time.startsWith("0"))
		{
			if(!isNull(start_time)&&!start_time.startsWith("0"))
			{
				this.deal_time = start_time;

			}
			else
			{
				this.deal_time = create_time;

			}
		}
		
		// Filed rows sort by filed_time; all others sort by create_time. This differs from the
		// JSON constructor, which uses deal_time for unfiled rows.
		if(this.is_filed==1)
		{
			sort_time = filed_time;
		}
		else
		{
			sort_time = create_time;
		}
	}

	/**
	 * Builds a row locally for an item the user has just submitted, before any server id exists.
	 * p's category picks one of the branches 2, 7, 6, 11 or 12. Any other category leaves every
	 * field except parent_id at its Java default. now_time serves as the create, deal and sort
	 * time in every branch, and local_create_time is copied through unchanged.
	 */
	public WorkList(NewWorkParam p, User user, SimpleUser c_user, int attachment_num, String now_time, long local_create_time, int cc_user_count, String cc_user_names) {
		super();
		// Each branch fills only the fields that category uses; fields a branch does not touch
		// stay null or 0.
		int current_category = p.getCategory();
		
		if(current_category == 2)
		{
			this.id = -1;//表示不可能永远不会和任何真实id相等。
			this.workgroup_id = p.getWorkgroup_id();
			this.post_uid = user.getId();
			// Status "1" when the poster is also the chosen doer (the user's id equals
			// c_user.client_id), "2" when the item is assigned to someone else.
			if(post_uid.equals(c_user.client_id))
			{
				this.task_status = "1";
			}
			else
			{
				this.task_status = "2";
			}
			
			 // A start time that the isNull check rejects, or one that starts with "0" like the
			 // zero placeholder, is replaced by now_time, so the stored start time is never the
			 // placeholder.
			 String start_time = p.getStart_time();
			 if(isNull(start_time)||start_time.startsWith("0"))
			 {
				 start_time = now_time;
			 }
			 
			 this.start_time = start_time;
			
			
			this.end_time = p.getEnd_time();
			
			String content = p.getContent();
			this.content = content;

			// Takes the text after the first newline as a preview of at most 50 characters.
			// Example: "Buy\nmilk" has the newline at index 3 and length 8, so line_and_more = 8 -
			// 3 - 1 = 4 and second_line = substring(4, 8) = "milk".
			int second_line_index = content.indexOf("\n");
			int total_length = content.length();
			int line_and_more = total_length - second_line_index - 1;
			
			// No newline (index -1), a newline as the first character (index 0), or a newline as
			// the last character all leave the preview empty, and substring is not reached.
			if(second_line_index<=0||second_line_index>=total_length-1)
			{
				this.second_line = "";
			}
			else
			{
				// Caps the preview so that substring's end index never passes 50 characters after
				// the newline.
				if(line_and_more>50)
				{
					line_and_more = 50;
				}
				
				this.second_line = content.substring(second_line_index+1, second_line_index+1+line_and_more);
			}

			String repeat_name = p.getRepeat_name();
			// For the custom repeat label, the custom value is inserted after the first character
			// of the custom name. For example, name "AB" with value "3" gives "A3B". The custom
			// name must be non-empty, or substring(0, 1) throws.
			if("自定义".equals(repeat_name))
			{
				String repeat_custom_name= p.getRepeat_custom_name();
				String repeat_custom_val= p.getRepeat_custom_val();
				repeat_name = repeat_custom_name.substring(0, 1)+repeat_custom_val+repeat_custom_name.substring(1);
			}
			
			
			this.repeat_name = repeat_name;
			this.post_nickname = user.getNickname();
			this.repeat_end_time = "0000-00-00 00:00:00";
			this.do_uid = c_user.getClient_id();
			String do_nname = c_user.getNickname();
			// If the doer has no nickname, the mobile number is shown instead. An 11-character
			// number keeps its first 3 and last 4 characters around "****", so "12345678901"
			// becomes "123****8901". Any other length is shown as is.
			if(isNull(do_nname))
			{
				  do_nname = c_user.getmobile();
				  if(do_nname!=null&&do_nname.length()==11)
				  {
					  do_nname = do_nname.substring(0,3)+"****"+do_nname.substring(7);
				  }
			}
			this.do_nickname = do_nname;
			this.create_time = now_time;
			this.finish_time = "0000-00-00 00:00:00";
			this.sendsuccess = "0";
			this.is_ignore = "0";
			this.deal_time = now_time;
			this.is_delete ="0";
			this.category = "2";
			
			
			// attachment_num is stored as the do-user count here and in branches 7 and 6.
			this.multi_do_user_num = attachment_num;
			this.multi_task_id = -1;
			this.multi_finish_num = 0;
			
		
			// p.getImages() holds several image values joined by the "a12b@" separator. Only the
			// first one is kept as attachment_url, and attachment_type 1 records that the row has
			// an image.
			String img = p.getImages();
			if(!isNull(img))
			{
				String[] img_array = img.split("a12b@");
				if(img_array!=null&&img_array.length>0)
				{
					this.attachment_type = 1;
					this.attachment_url = img_array[0];
				}
			}
			
			
			// An empty reminder is stored as the zero placeholder, so later code sees a string,
			// not null.
			String remind_time = p.getRemind_time();
			if(isNull(remind_time))
			{
				this.remind_time = "0000-00-00 00:00:00";
			}
			else
			{
				this.remind_time = remind_time;
			}
			
			// New rows start unfiled, so sort_time follows now_time, and filed_time holds the zero
			// placeholder.
			is_filed = 0;
			filed_time = "0000-00-00 00:00:00";
			sort_time = now_time;
			
		
				this.ccnum = cc_user_count;
				this.ccname = cc_user_names;
				

			
			this.local_create_time = local_create_time;
			
			this.audio = p.getVoicepath();
			this.duration = p.getDuration();
			this.period_schedule_val = p.getPeriod_schedule_val();
			
			// The branch ends by copying the repeat stop time from the form; the other branches
			// leave repeat_stop_time null.
			this.repeat_stop_time = p.getRepeat_stop_time();

		}
		else if(current_category == 7)
		{
			this.id = -1;//表示不可能永远不会和任何真实id相等。
			this.workgroup_id = p.getWorkgroup_id();
			this.post_uid = user.getId();
			// Category 7 rows start with status "1", and the doer is taken straight from c_user
			// with no mobile fallback.
			this.task_status = "1";
			this.post_nickname = user.getNickname();
			String start_time = p.getStart_time();
			this.start_time = start_time;
			this.end_time = p.getEnd_time();
			
			String img = p.getImages();
			if(!isNull(img))
			{
				String[] img_array = img.split("a12b@");
				if(img_array!=null&&img_array.length>0)
				{
					this.attachment_type = 1;
					this.attachment_url = img_array[0];
					// In this branch period_summary_val is set to "1" only when an image is
					// attached; without one it stays null.
					this.period_summary_val = "1";
				}
			}
			
			this.content = p.getContent();
			this.do_uid = c_user.getClient_id();
			this.do_nickname = c_user.getNickname();
			this.create_time = now_time;
			this.deal_time = now_time;
			this.multi_do_user_num = attachment_num;
			this.multi_finish_num = 0;
			this.category = "7";
			
			is_filed = 0;
			filed_time = "0000-00-00 00:00:00";
			sort_time = now_time;
			this.ccnum = cc_user_count;
			this.ccname = cc_user_names;
			this.local_create_time = local_create_time;
		}
		else if(current_category == 6)
		{
			this.id = -1;//表示不可能永远不会和任何真实id相等。
			this.workgroup_id = p.getWorkgroup_id();
			this.post_uid = user.getId();
			this.post_nickname = user.getNickname();
			this.task_status = "0";
			this.start_time = p.getStart_time();
			this.end_time = p.getEnd_time();
			// The form title goes into period_summary_name, which is the field Gson maps to the
			// JSON key "title".
			this.period_summary_name = p.getTitle();
			this.period_summary_val = "0";
			String img = p.getImages();
			if(!isNull(img))
			{
				String[] img_array = img.split("a12b@");
				if(img_array!=null&&img_array.length>0)
				{
					this.attachment_type = 1;
					this.attachment_url = img_array[0];
				}
			}
			
			
			this.content = p.getContent();
			this.do_uid = c_user.getClient_id();
			this.do_nickname = c_user.getNickname();
			this.create_time =now_time;
			this.deal_time = now_time;
			this.multi_do_user_num = attachment_num;
			this.multi_finish_num = 0;
			this.category = "6";
			is_filed = 0;
			filed_time = "0000-00-00 00:00:00";
			sort_time = now_time;
			this.ccnum = cc_user_count;
			this.ccname = cc_user_names;
			this.local_create_time = local_create_time;
			// In category 6, multi_task_id holds the form's type value rather than a task id.
			this.multi_task_id = p.getType();
			
		}
		else if(current_category == 11)
		{
			this.id = -1;//表示不可能永远不会和任何真实id相等。
			this.workgroup_id = p.getWorkgroup_id();
			this.post_uid = user.getId();
			this.post_nickname = user.getNickname();
			this.task_status = "0";
			this.start_time = p.getStart_time();
			this.end_time = p.getEnd_time();
			// Categories 11 and 12 swap the mapping used by category 6: the form content goes into
			// period_summary_name and the form title into content.
			this.period_summary_name = p.getContent();
			this.content = p.getTitle();
			this.create_time =now_time;
			this.deal_time = now_time;
			this.category = "11";
			is_filed = 0;
			filed_time = "0000-00-00 00:00:00";
			sort_time = now_time;
			this.local_create_time = local_create_time;
		}
		else if(current_category == 12)
		{
			this.id = -1;//表示不可能永远不会和任何真实id相等。
			this.workgroup_id = p.getWorkgroup_id();
			this.post_uid = user.getId();
			this.post_nickname = user.getNickname();
			this.task_status = "0";
			this.start_time = p.getStart_time();
			this.end_time = p.getEnd_time();
			this.period_summary_name = p.getContent();
			this.content = p.getTitle();
			this.create_time =now_time;
			this.deal_time = now_time;
			// Category 12 sets the poster as the doer; category 11 leaves do_uid null.
			this.do_uid = user.getId();
			this.category = "12";
			is_filed = 0;
			filed_time = "0000-00-00 00:00:00";
			sort_time = now_time;
			this.local_create_time = local_create_time;
		}
		
	
	}
	
	/**
	 * Parses one server row. A null object returns at once, leaving every field at its default
	 * except parent_id, which is "0". Any JSONException from the get/getInt helpers is rethrown
	 * wrapped in DataParseException. After reading the fields, it applies the same deal_time
	 * fallback as the base constructor and picks sort_time.
	 */
	public WorkList(JSONObject result) throws DataParseException{
		if(result==null)
		{
			return;
		}
		try {
			category = get(result,
					"d_type");
	
			// Rows whose "d_type" is missing or empty are treated as category "2". This must
			// happen before the category checks below, which call category.equals.
			if(category==null||category.length()==0)
			{
				category = "2";
			}
			
			id = getInt(result, "id");
		    content = get(result,
					"content");
			start_time = get(result, "start_time");
			end_time = get(result, "end_time");
			workgroup_id = get(result,
					"workgroup_id");
			task_status = get(result,
					"task_status");
			post_uid = get(result,
					"post_uid");
			post_nickname=get(result,
					"post_nickname");

			period_summary_name =get(result,
					"period_summary_name");
			period_summary_val =get(result,
					"period_summary_val");
			summary_notice_time =get(result,
					"summary_notice_time");

			do_uid = get(result, "do_uid");
			do_nickname = get(result, "do_nickname");
			create_time = get(result, "create_time");
			finish_time = get(result, "finish_time");
			is_ignore = get(result, "is_ignore");
			deal_time = get(result, "deal_time");
			is_delete = get(result, "is_delete");
			multi_do_user_num = getInt(result,
					"multi_do_user_num");
			current_time =get(result,
					"current_time");
			
			add_workmate_uids =get(result,
					"add_workmate_uids");
			do_phone_usernames =get(result,
					"do_phone_usernames");
			hear_phone_usernames =get(result,
					"hear_phone_usernames");
			
			
			multi_task_id = getInt(result,
					"multi_task_id");
			
			// For categories other than "7" and "6", a zero multi_task_id is taken to mean a
			// single-doer row, and the row's own id is used so every such row has a group id.
			// Example: id 42 with multi_task_id 0 gives 42.
			if(!category.equals("7")&&!"6".equals(category))
			{
				if(multi_task_id == 0)
				{
					multi_task_id = id;
				}
			
			}
			
			
			//多完成数目
			multi_finish_num = getInt(result, "multi_finish_num");
			second_line = get(result, "second_line");
			repeat_name = get(result, "repeat_name");

			repeat_end_time = get(result, "repeat_end_time");

			attachment_type = getInt(result, "attachment_type");
			attachment_url = get(result, "attachment_url");
		
			remind_time = get(result, "remind_time");
			is_filed = getInt(result, "is_filed");
			filed_time = get(result, "filed_time");
			
			
			audio =get(result, "audio");
			duration =get(result, "duration");
			
			period_schedule_val =get(result, "period_schedule_val");
			period_schedule_name = get(result, "period_schedule_name");			
			repeat_stop_time =get(result, "repeat_stop_time");
			  
			
			// The server key "parent_task_id" overwrites the "0" default of parent_id.
			parent_id = get(result, "parent_task_id");
			 
			approve_number = get(result, "approve_number");
			s_title = get(result, "s_title");

			if(deal_time==null||deal_time.length()==0||deal_time.startsWith("0"))
			{
				if(!isNull(start_time)&&!start_time.startsWith("0"))
				{
					this.deal_time = start_time;

				}
				else
				{
					this.deal_time = create_time;

				}
			}
			
			// Unlike the base constructor, unfiled JSON rows sort by deal_time, which by this
			// point has already been replaced with start_time or create_time if it was missing.
			if(this.is_filed==1)
			{
				sort_time = filed_time;
			}
			else
			{
				sort_time = deal_time;
			}
			
			// Logs only the id, because toString returns nothing more.
			log_i(toString());
		
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	/**
	 * Turns a Vote into a category "12" row with no workgroup. The vote's content goes into
	 * period_summary_name and its title into content, matching the category 12 form branch. The
	 * vote's status becomes task_status, and my_id is recorded as the doer.
	 */
	public WorkList(Vote data,String my_id) {
		super();
		this.id = data.id;
		this.workgroup_id = "";
		this.post_uid = data.getSender_uid();
		this.post_nickname = data.getSender_name();
		this.task_status = data.getVote_status();
		this.period_summary_name = data.getVote_content();
		this.period_summary_val = "";
		this.content = data.getVote_title();
		this.start_time = data.getCreate_time();
		this.create_time = data.getCreate_time();
		this.deal_time = data.getDeal_time();
		this.is_delete = "0";
		this.category = "12";
		this.do_uid = my_id;
		sort_time = data.sort_time;
		is_filed = data.is_filed;
	}

	/**
	 * Turns a GongGao into a category "9" row. The item's read flag is stored in task_status, and
	 * its send status and ma_id are carried over. my_id is recorded as the doer, as in the Vote
	 * constructor.
	 */
	public WorkList(GongGao data,String my_id) {
		super();
		this.id = data.id;
		this.local_create_time = data.local_create_time;
		this.workgroup_id = data.getworkgroup_id();
		this.post_uid = data.getcreate_uid();
		this.post_nickname = data.getcreate_nickname();
		this.task_status = data.getis_read();
		this.period_summary_name = data.getcontent();
		this.period_summary_val = "";
		this.content = data.gettitle();
		this.start_time = data.getcreate_time();
		this.create_time = data.getcreate_time();
		this.deal_time = data.getDeal_time();
		this.is_delete = "0";
		this.category = "9";
		this.do_uid = my_id;
		sort_time = data.sort_time;
		is_filed = data.is_filed;
		
		this.sendsuccess = data.getSendstatus();
		this.ma_id = data.getMa_id();
	}

	/**
	 * Turns a NoteInfo into a category "8" row. The note status is stored in multi_finish_num and
	 * the note's duration in remind_time. No workgroup, poster or doer is set.
	 */
	public WorkList(NoteInfo data) {
		super();
		this.id = data.id;

		this.multi_finish_num = data.getNoteStatus();
		this.attachment_type = data.getAttachmentType();
		this.content = data.getContent();
		this.second_line = data.getSecondLine();
		this.remind_time = data.getDuration();
		this.attachment_url = data.getAttachmentUrl();
		this.deal_time = data.getDealTime();
		this.category = "8";
		this.sort_time = data.sort_time;
		this.local_create_time = data.local_create_time;
		this.sendsuccess = data.getSendstatus();
		
		// These later assignments replace the second_line and sort_time set above, so the row ends
		// with the title as second_line and the deal time as sort_time.
		this.second_line = data.getTitle();
		this.period_summary_name = data.getTitle();
		this.sort_time = data.getDealTime();
	}

	/**
	 * Turns an OKRInfo into a category "11" row. The objective becomes content, and the int status
	 * becomes task_status through string concatenation; for example, 3 becomes "3".
	 */
	public WorkList(OKRInfo data) {
		super();
		this.id = data.id;
		this.workgroup_id = data.getWorkgroup_id();
		this.post_uid = data.getPost_uid();
		this.task_status = data.getOkr_status()+"";
		this.content =data.getObjective();
		this.start_time = data.getStart_date();
		this.end_time = data.getEnd_date();
		this.post_nickname = data.getPost_nickname();
		this.create_time = data.getCreate_time();
		this.category = "11";
		is_filed = data.getIs_filed();
		this.filed_time = data.getFiled_time();
		sort_time = data.sort_time;
		this.local_create_time = data.local_create_time;
		this.sendsuccess = data.getSendstatus();
		
	}

	/**
	 * Turns a Report into a category "7" row. The report's week value is stored in finish_time,
	 * the read count in multi_finish_num, and the copy recipient names in ccname.
	 */
	public WorkList(Report data) {
		super();
		this.id = data.id;
		this.workgroup_id = "";
		this.post_uid = data.getpost_uid();
		this.post_nickname = data.getpost_nickname();
		this.content = data.getcontent();
		this.start_time = data.getcreate_time();
		this.create_time = data.getcreate_time();
		this.deal_time = data.getdeal_time();
		this.is_delete = String.valueOf(data.getis_delete());
		this.category = "7";
		this.finish_time= data.getweek();
		this.do_uid = data.getdo_uid();
		this.do_nickname = data.getdo_nickname();
		this.multi_do_user_num = data.getdo_user_num();
		this.multi_finish_num = data.getread_num();
		sort_time = data.sort_time;
		is_filed = data.is_filed;
		period_summary_val = data.getStatus();
		period_summary_name = data.getTitle();
		this.task_status = data.getWorkreport_status()+"";
		ccname = data.getCopy_nickname();
		// Integer.parseInt throws NumberFormatException for null or non-numeric input. That is
		// caught here, and multi_task_id then keeps its default of 0.
		try{
			multi_task_id = Integer.parseInt(data.getCopy_from_uid());
		}
		catch(NumberFormatException e) {
			
		}
		// Reassigns sort_time from the sort_time copied from data to start_time, which this
		// constructor set to the report's create time.
		sort_time = start_time;

	}

	/**
	 * Turns an Approve into a category "6" row. The approval status goes into task_status, the
	 * title into period_summary_name, and getstatus() as a string into period_summary_val.
	 * sort_time ends as create_time, replacing data.sort_time.
	 */
	public WorkList(Approve data) {
		super();
		this.id = data.id;
		this.workgroup_id = "";
		this.post_uid = data.getpost_uid();
		this.post_nickname = data.getpost_nickname();
		this.task_status = data.getapprove_status();
		this.period_summary_name = data.gettitle();
		this.period_summary_val = String.valueOf(data.getstatus());
		this.content = data.getcontent();
		this.create_time = data.getcreate_time();
		this.deal_time = data.getdeal_time();
		this.is_delete = String.valueOf(data.getis_delete());
		this.category = "6";
		this.do_uid = data.getdo_uid();
		this.do_nickname = data.getdo_nickname();
		this.multi_do_user_num = data.getdo_user_num();
		sort_time = data.sort_time;
		is_filed = data.is_filed;
		ccname = data.getCopy_nickname();
		approve_number = data.getApprove_number();
		try{
		multi_task_id = Integer.parseInt(data.getCopy_from_uid());
		}
		catch(NumberFormatException e) {
			
		}
		back_to_sender = data.getBack_to_sender();
		to_sender = data.getTo_sender();
		s_title = data.getS_title();
		
		sort_time = create_time;
	}

	/**
	 * Same mapping as the one-argument Approve constructor, plus isEnd stored as the string flag
	 * "1" or "0" in repeat_end_time.
	 */
	public WorkList(Approve data,boolean isEnd) {
		super();
		this.id = data.id;
		this.workgroup_id = "";
		this.post_uid = data.getpost_uid();
		this.post_nickname = data.getpost_nickname();
		this.task_status = data.getapprove_status();
		this.period_summary_name = data.gettitle();
		this.period_summary_val = String.valueOf(data.getstatus());
		this.content = data.getcontent();
		this.create_time = data.getcreate_time();
		this.deal_time = data.getdeal_time();
		this.is_delete = String.valueOf(data.getis_delete());
		this.category = "6";
		if(isEnd)
		{
			this.repeat_end_time = "1";
		}
		else
		{
			this.repeat_end_time = "0";
		}
		this.do_uid = data.getdo_uid();
		this.do_nickname = data.getdo_nickname();
		this.multi_do_user_num = data.getdo_user_num();
		sort_time = data.sort_time;
		is_filed = data.is_filed;
		approve_number = data.getApprove_number();
		s_title = data.getS_title();
		ccname = data.getCopy_nickname();
		try{

			multi_task_id = Integer.parseInt(data.getCopy_from_uid());
		}
		catch(NumberFormatException e) {
			
		}
		back_to_sender = data.getBack_to_sender();
		to_sender = data.getTo_sender();
		
		sort_time = create_time;
	}

	/**
	 * Builds a light row that uses only the private ids, uid, name, createtime and member_name
	 * fields plus category. create_time is mirrored from createtime so code that reads the shared
	 * field still sees the time.
	 */
	public WorkList(String ids,String uid,String name,String createtime,String member_name,String category)
	{
		super();
		this.ids = ids;
		this.uid = uid;
		this.name = name;
		this.createtime = createtime;
		this.member_name = member_name;
		this.category = category;
		this.create_time = createtime;
	}
	
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	/**
	 * These five fields are set only by the light constructor above and the accessors, and they
	 * are not parcelled.
	 */
	private String ids;
	private String uid;
	private String name;
	private String createtime;
	private String member_name;

	public int getBack_to_sender() {
		return back_to_sender;
	}
	public void setBack_to_sender(int back_to_sender) {
		this.back_to_sender = back_to_sender;
	}

	/**
	 * Stored as an int. It comes from Approve rows, from the Parcel, or from parsing a string in
	 * the last positional overload.
	 */
	private int back_to_sender;
	

	/**
	 * Runs the base constructor, then sets parent_id, which the base constructor never sets.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,
			String post_nickname, String task_status, String start_time,
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess, String is_ignore,
			String deal_time, String is_read, String is_delete,
			int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time,
			int is_filed, String filed_time, String audio, String duration,
			String period_schedule_val, String parentId) {
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time,
				end_time, second_line, repeat_name, content, repeat_end_time,
				do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete,
				multi_do_user_num, category, multi_task_id, multi_finish_num,
				attachment_url, remind_time, is_filed, filed_time, audio,
				duration, period_schedule_val);
		this.parent_id = parentId;
	}

	/**
	 * Runs the base constructor, then adds the copy count and names, the local create time,
	 * period_summary_name and parent_id.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,
			String post_nickname, String task_status, String start_time,
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess, String is_ignore,
			String deal_time, String is_read, String is_delete,
			int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time,
			long local_create_time, int is_filed, String filed_time,
			int ccnum, String ccname, String period_summary_name,
			String audio, String duration, String period_schedule_val,
			String parentId) {
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time,
				end_time, second_line, repeat_name, content, repeat_end_time,
				do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete,
				multi_do_user_num, category, multi_task_id, multi_finish_num,
				attachment_url, remind_time, is_filed, filed_time, audio,
				duration, period_schedule_val);
		this.ccname = ccname;
		this.ccnum = ccnum;
		this.local_create_time = local_create_time;
		this.period_summary_name = period_summary_name;
		this.parent_id = parentId;
	}

	/**
	 * Runs the base constructor, then adds the copy fields, local create time, period_summary_name
	 * and repeat_stop_time. Unlike the neighbouring overloads, it does not set parent_id.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,
			String post_nickname, String task_status, String start_time,
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess, String is_ignore,
			String deal_time, String is_read, String is_delete,
			int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time,
			long local_create_time, int is_filed, String filed_time,
			int ccnum, String ccname, String period_summary_name,
			String audio, String duration, String period_schedule_val,
			String repeat_stop_time, int cc_readed) {
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time,
				end_time, second_line, repeat_name, content, repeat_end_time,
				do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete,
				multi_do_user_num, category, multi_task_id, multi_finish_num,
				attachment_url, remind_time, is_filed, filed_time, audio,
				duration, period_schedule_val);
		this.ccname = ccname;
		this.ccnum = ccnum;
		this.local_create_time = local_create_time;
		this.period_summary_name = period_summary_name;
		this.repeat_stop_time = repeat_stop_time;
	}

	/**
	 * Runs the base constructor, then adds copy fields, local create time, both period_summary
	 * fields, ma_id and s_title.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,
			String post_nickname, String task_status, String start_time,
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess, String is_ignore,
			String deal_time, String is_read, String is_delete,
			int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time,
			long local_create_time, int is_filed, String filed_time,
			int ccnum, String ccname, String period_summary_name,
			String period_summary_val, String audio, String duration,
			String period_schedule_val, String ma_id, String s_title) {
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time,
				end_time, second_line, repeat_name, content, repeat_end_time,
				do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete,
				multi_do_user_num, category, multi_task_id, multi_finish_num,
				attachment_url, remind_time, is_filed, filed_time, audio,
				duration, period_schedule_val);
		this.ccname = ccname;
		this.ccnum = ccnum;
		this.local_create_time = local_create_time;
		this.period_summary_name = period_summary_name;
		this.period_summary_val = period_summary_val;
		this.ma_id = ma_id;
		this.s_title = s_title;
	}

	/**
	 * Runs the base constructor, then overwrites sort_time with the value passed in, so the
	 * filed/create-time choice made there does not survive.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,
			String post_nickname, String task_status, String start_time,
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess, String is_ignore,
			String deal_time, String is_read, String is_delete,
			int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time,
			long local_create_time, int is_filed, String filed_time,
			int ccnum, String ccname, String period_summary_name,
			String audio, String duration, String period_schedule_val, String reserved,
			String ma_id, String period_summary_val, String sort_time, String approve_number, String s_title) {
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time,
				end_time, second_line, repeat_name, content, repeat_end_time,
				do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete,
				multi_do_user_num, category, multi_task_id, multi_finish_num,
				attachment_url, remind_time, is_filed, filed_time, audio,
				duration, period_schedule_val);
		this.ccname = ccname;
		this.ccnum = ccnum;
		this.local_create_time = local_create_time;
		this.period_summary_name = period_summary_name;
		this.period_summary_val = period_summary_val;
		this.period_schedule_val = period_schedule_val;
		this.ma_id = ma_id;
		this.sort_time = sort_time;
		this.approve_number = approve_number;
		this.s_title = s_title;
	}
	
	/**
	 * Same as the overload above, plus back_to_sender and to_sender given as strings.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,
			String post_nickname, String task_status, String start_time,
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess, String is_ignore,
			String deal_time, String is_read, String is_delete,
			int multi_do_user_num, String category, int multi_task_id,
			int multi_finish_num, String attachment_url, String remind_time,
			long local_create_time, int is_filed, String filed_time,
			int ccnum, String ccname, String period_summary_name,
			String audio, String duration, String period_schedule_val, String reserved,
			String ma_id, String period_summary_val, String sort_time, String approve_number,
			String back_to_sender, String to_sender, String s_title) {
		this(id, workgroup_id, post_uid, post_nickname, task_status, start_time,
				end_time, second_line, repeat_name, content, repeat_end_time,
				do_uid, do_nickname, create_time, finish_time, attachment_type,
				sendsuccess, is_ignore, deal_time, is_read, is_delete,
				multi_do_user_num, category, multi_task_id, multi_finish_num,
				attachment_url, remind_time, is_filed, filed_time, audio,
				duration, period_schedule_val);
		this.ccname = ccname;
		this.ccnum = ccnum;
		this.local_create_time = local_create_time;
		this.period_summary_name = period_summary_name;
		this.period_summary_val = period_summary_val;
		this.period_schedule_val = period_schedule_val;
		this.ma_id = ma_id;
		this.sort_time = sort_time;
		this.approve_number = approve_number;
		this.s_title = s_title;
		// Empty or null strings become 0. Any other text is parsed as an int, so a non-numeric
		// value throws NumberFormatException from this constructor.
		this.back_to_sender = TextUtils.isEmpty(back_to_sender) ? 0 : Integer.parseInt(back_to_sender);
		this.to_sender = TextUtils.isEmpty(to_sender) ? 0 : Integer.parseInt(to_sender);
	}
	/**
	 * top_time is only written and read through these two accessors; no constructor sets it and it
	 * is not parcelled.
	 */
	public void settoptime(int top_time) {
		this.top_time = top_time;
	}

	public int gettoptime() {
		return this.top_time;
	}
	public String getMa_id() {
		return ma_id;
	}

	private int top_time;

	public boolean isSel() {
		return sel;
	}

	public void setSel(boolean sel) {
		this.sel = sel;
	}

	@Override
	public String toString() {
		return "WorkList [id=" + id + "]";
	}

	/**
	 * Reports whether both rows start on the same day by comparing the first ten characters of
	 * start_time, the "yyyy-MM-dd" part of the layout used by the "0000-00-00 00:00:00"
	 * placeholder. Both start times must be non-null and at least ten characters long, or
	 * subSequence throws.
	 */
	public boolean samedata(WorkList d) {
		CharSequence d1 = d.start_time.subSequence(0, 10);
		CharSequence d2 = start_time.subSequence(0, 10);
		return d2.equals(d1);
	}

	/**
	 * The write order here is a contract with the Parcel constructor: each value must be read back
	 * in the same position and with the same type. Fields not written here, such as ccnum, ccname,
	 * repeat_stop_time, period_schedule_name, sel and top_time, come back null, 0 or false after a
	 * round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(workgroup_id);	
		dest.writeString(post_uid);
		dest.writeString(post_nickname);
		dest.writeString(task_status);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(period_summary_name);
		dest.writeString(period_summary_val);
		dest.writeString(content);
		dest.writeString(summary_notice_time);
		dest.writeString(do_uid);
		dest.writeString(do_nickname);
		dest.writeString(create_time);
		dest.writeString(finish_time);
		dest.writeString(is_diary);
		dest.writeString(sendsuccess);
		dest.writeString(is_ignore);
		dest.writeString(deal_time);
		dest.writeString(is_read);
		dest.writeString(is_delete);
		dest.writeInt(multi_do_user_num);
		dest.writeString(category);
		dest.writeInt(multi_task_id);
		dest.writeInt(multi_finish_num);
		dest.writeString(second_line);
		dest.writeString(repeat_name);
		dest.writeString(repeat_end_time);
		dest.writeInt(attachment_type);
		dest.writeString(attachment_url);
		dest.writeString(remind_time);
		dest.writeString(sort_time);
		dest.writeInt(is_filed);
		dest.writeString(filed_time);
		dest.writeString(audio);
		dest.writeString(duration);
		dest.writeString(period_schedule_val);
		dest.writeLong(local_create_time);
		dest.writeString(ma_id);
		dest.writeString(parent_id);
		dest.writeString(approve_number);
		dest.writeInt(back_to_sender);
		dest.writeInt(to_sender);
		dest.writeString(s_title);
	}
	
	
	/**
	 * Reads the values in exactly the order writeToParcel wrote them; adding or moving a field
	 * requires the same change in both places. It runs no deal_time or sort_time derivation, so
	 * those values arrive as written.
	 */
	private WorkList(Parcel source) {
		id = source.readInt();
		workgroup_id = source.readString();
		post_uid = source.readString();
		post_nickname = source.readString();
		task_status = source.readString();
		start_time = source.readString();
		end_time = source.readString();
		period_summary_name = source.readString();
		period_summary_val = source.readString();
		content = source.readString();
		summary_notice_time = source.readString();
		do_uid = source.readString();
		do_nickname = source.readString();
		create_time = source.readString();
		finish_time = source.readString();
		this.is_diary = source.readString();
		sendsuccess = source.readString();
		is_ignore = source.readString();
		deal_time = source.readString();
		is_read = source.readString();
		is_delete = source.readString();
		multi_do_user_num = source.readInt();
		this.category = source.readString();
		multi_task_id = source.readInt();
		multi_finish_num = source.readInt();
		second_line = source.readString();
		repeat_name = source.readString();
		repeat_end_time = source.readString();
		attachment_type = source.readInt();
		attachment_url = source.readString();
		remind_time = source.readString();
		sort_time = source.readString();
		is_filed = source.readInt();
		filed_time = source.readString();
		audio = source.readString();
		duration = source.readString();
		period_schedule_val = source.readString();
		this.local_create_time = source.readLong();
		this.ma_id = source.readString();
		parent_id = source.readString();
		approve_number = source.readString();
		back_to_sender = source.readInt();
		to_sender = source.readInt();
		s_title = source.readString();

	}

	/**
	 * Stored as an int; it is filled from Approve rows, the Parcel, or the last positional
	 * overload.
	 */
	private int to_sender;
	public String user_status;
	
	public String filed_time;
	public String workgroup_id;	
	public String start_time;
	public String end_time;
	/**
	 * Gson fills this field from the JSON key "title", while the JSON constructor reads it from
	 * "period_summary_name".
	 */
	@SerializedName("title")
	public String period_summary_name;
	public String second_line;
	public String repeat_name;
	public String content;
	public String summary_notice_time;
	public String repeat_end_time;
	public String do_uid;
	public String is_delete;
	
	public String task_status;
	public String do_nickname;
	public String create_time;
	public String finish_time;
	public String is_diary;
	public String sendsuccess;
	public String is_ignore;
	public String deal_time;
	public String is_read;

	public int attachment_type;
	public String attachment_url;
	
	public String remind_time;
	public String audio;
	public String duration;
	public String s_title;
	public int ccnum;
	public String ccname;
	public String post_uid;
	public String post_nickname;
	public String approve_number;
	
	public String current_time;
	public String add_workmate_uids;
	public String do_phone_usernames;
	public String hear_phone_usernames;
	/**
	 * Defaults to "0", so rows built without a parent id still hold a value; the JSON constructor,
	 * the Parcel constructor and two overloads replace it.
	 */
	public String parent_id = "0";
	
	/**
	 * No file descriptors are written, so the Parcelable contract returns 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns "" for a null approve_number so callers can use the value without a null check.
	 */
	public String getApprove_number() {
		if(approve_number == null) {
			return "";
		}
		else {
			return approve_number;
		}
	}

	public void setApprove_number(String approve_number) {
		this.approve_number = approve_number;
	}

	public int getTo_sender() {
		return to_sender;
	}
	public void setTo_sender(int to_sender) {
		this.to_sender = to_sender;
	}
	/**
	 * Returns "" for a null s_title, the same way getApprove_number does.
	 */
	public String getS_title() {
		if(s_title == null) {
			return "";
		}
		else {
			return s_title;
		}
	}
	public void setS_title(String s_title) {
		this.s_title = s_title;
	}


}
