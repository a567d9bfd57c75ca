/*
 * Represents a work report as a Work_Common item, built from JSON, from field values, from a
 * WorkList task, or from a Parcel. Besides copying data, most constructors derive sort_time. It is
 * filed_time when is_filed is 1, and otherwise a creation or first-read time. The JSON path also
 * fills a blank deal_time from create_time. writeToParcel and the Parcel constructor must keep the
 * same field order, because Parcel values are read back by position.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public class Report extends Work_Common implements Parcelable{
	
	private String post_uid;				//发布报告用户id
	private String is_image;
	private String week;
	private String content;					//报告内容
	private String post_nickname;			//用户NickName
	private String start_time;
	private String workgroup_name;			//群名称
	private String copy_from_uid;		
	private String copy_nickname;
	private String status;
	private String title;
	/**
	 * Public, unlike the other fields, so callers can change the read flag without a setter. The
	 * WorkList constructor sets it to 1 when task_status is "1".
	 */
	public int is_read;					//是否已读
	private int is_delete;					//是否已删除
	private String deal_time;				//处理时间
	private String do_uid;					//处理人id
	private String do_nickname;				//处理人nickname
	private int do_user_num;
	private String read_time_1st;
	private int read_num;
	private String workreport_status;
	private String filed_time;				//归档时间
	private String ma_id;
	private String create_time;
	private String add_workmate_uids;
	private String workreport_phone_usernames;

	public String getAdd_workmate_uids() {
		return add_workmate_uids;
	}

	public void setAdd_workmate_uids(String add_workmate_uids) {
		this.add_workmate_uids = add_workmate_uids;
	}

	public String getWorkreport_phone_usernames() {
		return workreport_phone_usernames;
	}

	public void setWorkreport_phone_usernames(String workreport_phone_usernames) {
		this.workreport_phone_usernames = workreport_phone_usernames;
	}

	/**
	 * Leaves every field of this class at its Java default.
	 */
	public Report() {
	}

	/**
	 * A null obj gives a report holding only Java defaults. All reads sit in one try block, so the
	 * first JSONException stops parsing and is rethrown as DataParseException.
	 */
	public Report(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				// id and is_filed are inherited from Work_Common and are filled here along with
				// this class's own fields.
				id = getInt(obj, "id");
				post_uid = get(obj, "post_uid");
				is_image = get(obj, "is_image");
				week = get(obj, "week");
				content = get(obj, "content");
				post_nickname = get(obj, "post_nickname");
				workgroup_name = get(obj, "workgroup_name");
				title = get(obj, "title");
				workreport_status = get(obj, "workreport_status");
				copy_from_uid = get(obj, "copy_from_uid");
				copy_nickname = get(obj, "copy_nickname");

				status = get(obj, "status");
				// When status reads back null, the value of user_identity is used in its place.
				if(status == null){
					status = get(obj, "user_identity");
				}

				// start_time and create_time both come from the create_time key, so
				// getcreate_time, which returns start_time, agrees with create_time on this path.
				start_time = get(obj, "create_time");
				create_time = get(obj, "create_time");
				is_read = getInt(obj, "is_read");
				is_delete = getInt(obj, "is_delete");
				deal_time = get(obj, "deal_time");
				do_uid = get(obj, "do_uid");
				do_nickname = get(obj, "do_nickname");
				do_user_num = getInt(obj, "do_user_num");
				read_time_1st = get(obj, "read_time_1st");
				read_num = getInt(obj, "read_num");
				is_filed = getInt(obj, "is_filed");
				filed_time = get(obj, "filed_time");
				add_workmate_uids = get(obj, "add_workmate_uids");
				workreport_phone_usernames = get(obj, "workreport_phone_usernames");
				ma_id = get(obj, "ma_id");

				// The constructors that set this inherited category all use "7"; the two shorter
				// field constructors leave it untouched.
				category = "7";

				// A deal_time that is null, empty or starts with the character '0' is replaced by
				// create_time. For example, "" becomes the creation time.
				if(deal_time == null||deal_time.length() ==0||deal_time.startsWith("0")){
					deal_time = create_time;
				}

				// Filed reports sort by filing time and all others by creation time. For example,
				// is_filed 0 gives sort_time = create_time.
				if(is_filed==1){
					sort_time = filed_time;
				}else{
					sort_time=create_time;
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Fills the listed fields and copies create_time into start_time. It sets neither sort_time
	 * nor category, and it leaves is_read, is_delete and the counters at 0.
	 */
	public Report(int id, String post_uid, String post_nickname, String title,
			String content, String create_time, String deal_time,
			String workreport_status, String status, String do_uid,
			String do_nickname, String copy_from_uid, String copy_nickname,
			int is_filed, String filed_time, String ma_id) {
		super();
		this.id = id;
		this.post_uid = post_uid;
		this.post_nickname = post_nickname;
		this.title = title;
		this.content = content;
		this.create_time = create_time;
		this.start_time = create_time;
		this.deal_time = deal_time;
		this.workreport_status = workreport_status;
		this.status = status;
		this.do_uid = do_uid;
		this.do_nickname = do_nickname;
		this.copy_from_uid = copy_from_uid;
		this.copy_nickname = copy_nickname;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.ma_id = ma_id;
	}

	/**
	 * 只填充部分字段
	 */
	public Report(int id, String post_uid, String title,
			String workreport_status, String copy_from_uid, String content,
			String post_nickname, String workgroup_name, String create_time) {
		this.id = id;
		this.post_uid = post_uid;
		this.title = title;
		this.workreport_status = workreport_status;
		this.copy_from_uid = copy_from_uid;
		this.content = content;
		this.post_nickname = post_nickname;
		this.workgroup_name = workgroup_name;
		this.create_time = create_time;
		// start_time mirrors create_time so that getcreate_time returns the given time.
		this.start_time = create_time;
	}

	/**
	 * Takes start_time and create_time separately. Unlike the JSON constructor, it uses
	 * read_time_1st as the sort time of an unfiled report. Title, status and workgroup_name are
	 * not set.
	 */
	public Report(
			int id,
			String post_uid,
			String is_image,
			String week,
			String content,
			String post_nickname,
			String start_time,
			String create_time,
			int is_read,
			int is_delete,
			String deal_time,
			String do_uid,
			String do_nickname,
			int do_user_num,
			int read_num,
			String read_time_1st,
			int is_filed,
			String filed_time
	) {
		this.id = id;
		this.post_uid = post_uid;
		this.is_image = is_image;
		this.content = content;
		this.post_nickname = post_nickname;
		this.start_time = start_time;
		this.week = week;
		this.create_time = create_time;
		this.is_read = is_read;
		this.is_delete = is_delete;
		this.deal_time = deal_time;
		this.do_uid = do_uid;
		this.do_nickname = do_nickname;
		this.do_user_num = do_user_num;
		this.read_time_1st = read_time_1st;
		this.read_num = read_num;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		// is_filed 1 takes filed_time. Any other value, 0 or otherwise, takes read_time_1st, which
		// may itself be null.
		if(is_filed==1){
			sort_time = filed_time;
		}else{
			sort_time=read_time_1st;
		}
		category = "7";
	}

	/**
	 * Same as the previous constructor, but also fills title, workreport_status, status and the
	 * copy fields; the sort_time rule is identical.
	 */
	public Report(int id, String post_uid,
				  String is_image,
				  String week,
				  String content,
				  String post_nickname,
				  String start_time,
				  String create_time,
				  int is_read,
				  int is_delete,
				  String deal_time,
				  String do_uid,
				  String do_nickname,
				  int do_user_num,
				  int read_num,
				  String read_time_1st,
				  int is_filed,
				  String filed_time,
				  String title,
				  String workreport_status,
				  String status,
				  String copy_from_uid,
				  String copy_nickname) {
		super();
		this.id = id;
		this.post_uid = post_uid;
		this.is_image = is_image;
		this.content = content;
		this.post_nickname = post_nickname;
		this.start_time = start_time;
		this.week = week;
		this.create_time = create_time;
		this.is_read = is_read;
		this.is_delete = is_delete;
		this.deal_time = deal_time;
		this.do_uid = do_uid;
		this.do_nickname = do_nickname;
		this.do_user_num = do_user_num;
		this.read_time_1st = read_time_1st;
		this.read_num = read_num;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		if(is_filed==1){
			sort_time = filed_time;
		}else{
			sort_time=read_time_1st;
		}
		this.title = title;
		this.workreport_status = workreport_status;
		this.status = status;
		this.copy_from_uid = copy_from_uid;
		this.copy_nickname = copy_nickname;
		category = "7";
	}

	/**
	 * 用工作圈的工作任务表示报告
	 *
	 * @param task
	 */
	public Report(WorkList task) {
		// Maps task fields onto report fields. The task's finish_time goes into week,
		// multi_do_user_num and multi_finish_num fill the counters, and the task's start_time
		// serves as both start and first read time.
		this.id = task.id;
		this.post_uid = task.post_uid;
		this.content = task.content;
		this.post_nickname = task.post_nickname;
		this.start_time = task.start_time;
		this.week = task.finish_time;
		this.create_time = task.create_time;
		// task_status "1" becomes is_read 1; any other value, null included, becomes 0, because
		// equals is called on the literal.
		if("1".equals(task.task_status)){
			is_read = 1;
		}else{
			is_read = 0;
		}

		this.deal_time = task.deal_time;
		this.do_uid = task.do_uid;
		this.do_nickname = task.do_nickname;
		this.do_user_num = task.multi_do_user_num;

		this.read_time_1st = task.start_time;//第一个阅读人的时间
		this.read_num = task.multi_finish_num;
		this.is_filed = task.is_filed;
		this.filed_time = task.filed_time;

		// Chooses among three values: filed_time when filed, else read_time_1st when isNull
		// reports it present, else the task's create_time. For example, an unfiled task with no
		// start_time sorts by create_time.
		if(is_filed==1){
			sort_time = filed_time;
		}else if(!isNull(read_time_1st)){
			sort_time=read_time_1st;
		}else{
			sort_time = task.create_time;
		}
		this.local_create_time = task.local_create_time;
		this.category="7";

		// The task's numeric multi_task_id is stored as a string in copy_from_uid, and ccname
		// becomes copy_nickname.
		copy_from_uid = String.valueOf(task.multi_task_id);
		copy_nickname = task.ccname;

		title = task.period_summary_name; //报告标题
		workreport_status = task.task_status;
		// period_summary_val goes into status. workreport_status reuses task_status, the same
		// value that decided is_read.
		status = task.period_summary_val;
	}

	public int getId() {
		return id;
	}

	public String getpost_uid() {
		return post_uid;
	}

	public String getis_image() {
		return is_image;
	}

	public String getweek() {
		return week;
	}

	public String getcontent() {
		return content;
	}

	public String getpost_nickname() {
		return post_nickname;
	}

	public String getstart_time() {
		return start_time;
	}

	/**
	 * Returns start_time, not create_time. The JSON constructor and the two shorter field
	 * constructors set both from one value, but the longer constructors and the WorkList and
	 * Parcel paths may hold different values.
	 */
	public String getcreate_time() {
		return start_time;
	}

	public int getis_read() {
		return is_read;
	}

	public int getis_delete() {
		return is_delete;
	}

	public String getdeal_time() {
		return deal_time;
	}

	public String getdo_uid() {
		return do_uid;
	}

	public String getdo_nickname() {
		return do_nickname;
	}

	public int getdo_user_num() {
		return do_user_num;
	}

	public String getread_time_1st() {
		return read_time_1st;
	}

	public int getread_num() {
		return read_num;
	}

	public String getfiled_time() {
		return filed_time;
	}

	public void setfiled_time(String filed_time) {
		this.filed_time = filed_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWorkreport_status() {
		return workreport_status;
	}

	public void setWorkreport_status(String workreport_status) {
		this.workreport_status = workreport_status;
	}

	public String getCopy_from_uid() {
		return copy_from_uid;
	}

	public void setCopy_from_uid(String copy_from_uid) {
		this.copy_from_uid = copy_from_uid;
	}
	public String getWorkgroup_name() {
		return workgroup_name;
	}

	public void setWorkgroup_name(String workgroup_name) {
		this.workgroup_name = workgroup_name;
	}

	public String getCopy_nickname() {
		return copy_nickname;
	}

	public void setCopy_nickname(String copy_nickname) {
		this.copy_nickname = copy_nickname;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getMa_id() {
		return ma_id;
	}

	public void setMa_id(String ma_id) {
		this.ma_id = ma_id;
	}


	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes this class's fields and then id; of the inherited fields only id is written. This
	 * order is the contract with Report(Parcel in), so a new field must be added at the same
	 * position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(post_uid);
		dest.writeString(is_image);
		dest.writeString(week);
		dest.writeString(title);
		dest.writeString(workreport_status);
		dest.writeString(copy_from_uid);
		dest.writeString(copy_nickname);
		dest.writeString(status);
		dest.writeString(content);
		dest.writeString(post_nickname);
		dest.writeString(workgroup_name);
		dest.writeString(create_time);
		dest.writeInt(is_read);
		dest.writeInt(is_delete);
		dest.writeString(start_time);
		dest.writeString(do_uid);
		dest.writeString(do_nickname);
		dest.writeInt(do_user_num);
		dest.writeString(read_time_1st);
		dest.writeInt(read_num);
		dest.writeString(deal_time);
		dest.writeString(filed_time);
		dest.writeString(add_workmate_uids);
		dest.writeString(workreport_phone_usernames);
		dest.writeString(ma_id);
		dest.writeInt(id);
	}

	/**
	 * Lets the platform rebuild Report objects and arrays from a Parcel, as the Parcelable
	 * interface requires.
	 */
	public static final Creator<Report> CREATOR = new Creator<Report>() {
		@Override
		public Report createFromParcel(Parcel source) {
			return new Report(source);
		}

		@Override
		public Report[] newArray(int size) {
			return new Report[size];
		}
	};

	/**
	 * Reads values in exactly the order writeToParcel wrote them. A mismatch would shift later
	 * values into the wrong fields or break on a string/int type change.
	 */
	protected Report(Parcel in) {
		post_uid = in.readString();
		is_image = in.readString();
		week = in.readString();
		title = in.readString();
		workreport_status = in.readString();
		copy_from_uid = in.readString();
		copy_nickname = in.readString();
		status = in.readString();
		content = in.readString();
		post_nickname = in.readString();
		workgroup_name = in.readString();
		create_time = in.readString();
		is_read = in.readInt();
		is_delete = in.readInt();
		start_time = in.readString();
		do_uid = in.readString();
		do_nickname = in.readString();
		do_user_num = in.readInt();
		read_time_1st = in.readString();
		read_num = in.readInt();
		deal_time = in.readString();
		filed_time = in.readString();
		add_workmate_uids = in.readString();
		workreport_phone_usernames = in.readString();
		ma_id = in.readString();
		id = in.readInt();
	}
}
