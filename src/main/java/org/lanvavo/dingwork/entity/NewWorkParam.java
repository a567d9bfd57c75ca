package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

//work create的管理表
public class NewWorkParam extends LitePalSupport{
	
	
	/**
	 * LitePal stores each instance field as a column of this class's table. Renaming, retyping or
	 * removing a field changes the stored schema and the data kept under the old name.
	 */
	private long local_create_time;
	/**
	 * touids, hear_uids, do_phones and hear_phones are each a single String, so any list of
	 * recipients has to be packed into and split out of one value by callers.
	 */
	private String touids;
	private String hear_uids;
	private String do_phones;
	private String hear_phones;
	private String period_schedule_val;
	private String duration;
	private String voicepath;
	private String images;
	
	/**
	 * The primitive int fields here (is_remind, type, myuid, successed, priority, stopped,
	 * category, chat_type) start at 0 in a new object, so 0 cannot be told apart from not set.
	 */
	private int is_remind;
	private int type;
	private int myuid;/**标示这个数据是否是该用户的*/
	private int successed;//是否发送成功
	//标题
	private String title;
	//内容
	private String content;
	//开始时间
	private String start_time;
	//结束时间
	private String end_time;
	//优先级
	private int priority;
	//重复类型
	private String repeat_name;
	//重复类型的自定义名称
	private String repeat_custom_name;
	//自定义重复类型时的要设置的选项的内容
	private String repeat_custom_val;
	//停止重复动作的时间
	private String repeat_stop_time;
	//提醒时间
	private String remind_time;
	//附件的文件大小
	private long file_size;
	//附件的文件名
	private String file_name;
	//附件的文件路径
	private String file_path;

	//入口
	private String entry;

	//是否已经停止重复
	private int stopped;
	
	
	//第二行消息
	private String second_line;
	
	private String workgroup_id;
	//聊天对象的ID
	private String chat_targetId;
	private int category;
	//审批项
	private String approve_items_1;
	private String approve_items_2;
	private String approve_items_3;
	private String approve_items_4;
	private String approve_items_5;
	//聊天类型
	private int chat_type;

	public int getMyuid() {
		return myuid;
	}

	public void setMyuid(int myuid) {
		this.myuid = myuid;
	}

	/**
	 * @return the category
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * @return the entry
	 */
	public String getEntry() {
		return entry;
	}
	/**
	 * @param entry the entry to set
	 */
	public void setEntry(String entry) {
		this.entry = entry;
	}

	/**
	 * @return the workgroup_id
	 */
	public String getWorkgroup_id() {
		return workgroup_id;
	}
	/**
	 * @param workgroup_id the workgroup_id to set
	 */
	public void setWorkgroup_id(String workgroup_id) {
		this.workgroup_id = workgroup_id;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the images
	 */
	public String getImages() {
		return images;
	}
	/**
	 * @param images the images to set
	 */
	public void setImages(String images) {
		this.images = images;
	}

	/**
	 * @return the touids
	 */
	public String getTouids() {
		return touids;
	}
	/**
	 * @param touids the touids to set
	 */
	public void setTouids(String touids) {
		this.touids = touids;
	}

	/**
	 * @return the hear_uids
	 */
	public String getHear_uids() {
		return hear_uids;
	}
	/**
	 * @param hear_uids the hear_uids to set
	 */
	public void setHear_uids(String hear_uids) {
		this.hear_uids = hear_uids;
	}
	/**
	 * @return the do_phones
	 */
	public String getDo_phones() {
		return do_phones;
	}
	/**
	 * @param do_phones the do_phones to set
	 */
	public void setDo_phones(String do_phones) {
		this.do_phones = do_phones;
	}
	/**
	 * @return the hear_phones
	 */
	public String getHear_phones() {
		return hear_phones;
	}
	/**
	 * @param hear_phones the hear_phones to set
	 */
	public void setHear_phones(String hear_phones) {
		this.hear_phones = hear_phones;
	}
	/**
	 * @return the start_time
	 */
	public String getStart_time() {
		return start_time;
	}
	/**
	 * @param start_time the start_time to set
	 */
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	/**
	 * @return the end_time
	 */
	public String getEnd_time() {
		return end_time;
	}
	/**
	 * @param end_time the end_time to set
	 */
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	/**
	 * @return the repeat_name
	 */
	public String getRepeat_name() {
		return repeat_name;
	}
	/**
	 * @param repeat_name the repeat_name to set
	 */
	public void setRepeat_name(String repeat_name) {
		this.repeat_name = repeat_name;
	}
	/**
	 * @return the repeat_custom_name
	 */
	public String getRepeat_custom_name() {
		return repeat_custom_name;
	}
	/**
	 * @param repeat_custom_name the repeat_custom_name to set
	 */
	public void setRepeat_custom_name(String repeat_custom_name) {
		this.repeat_custom_name = repeat_custom_name;
	}
	/**
	 * @return the repeat_custom_val
	 */
	public String getRepeat_custom_val() {
		return repeat_custom_val;
	}
	/**
	 * @param repeat_custom_val the repeat_custom_val to set
	 */
	public void setRepeat_custom_val(String repeat_custom_val) {
		this.repeat_custom_val = repeat_custom_val;
	}
	/**
	 * @return the remind_time
	 */
	public String getRemind_time() {
		return remind_time;
	}
	/**
	 * @param remind_time the remind_time to set
	 */
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	/**
	 * @return the is_remind
	 */
	public int getIs_remind() {
		return is_remind;
	}
	/**
	 * @param is_remind the is_remind to set
	 */
	public void setIs_remind(int is_remind) {
		this.is_remind = is_remind;
	}

	public long getLocal_create_time() {
		return local_create_time;
	}

	public void setLocal_create_time(long local_create_time) {
		this.local_create_time = local_create_time;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * @return the stopped
	 */
	public int isStopped() {
		// Returns the raw int flag rather than a boolean, so callers compare it against a number.
		return stopped;
	}
	/**
	 * @param stopped the stopped to set
	 */
	public void setStopped(int stopped) {
		this.stopped = stopped;
	}
	
	/**
	 * @return the voicepath
	 */
	public String getVoicepath() {
		return voicepath;
	}
	/**
	 * @param voicepath the voicepath to set
	 */
	public void setVoicepath(String voicepath) {
		this.voicepath = voicepath;
	}

	

	public int getChat_type() {
		return chat_type;
	}

	public void setChat_type(int chat_type) {
		this.chat_type = chat_type;
	}

	public String getChat_targetId() {
		return chat_targetId;
	}

	public void setChat_targetId(String chat_targetId) {
		this.chat_targetId = chat_targetId;
	}
	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}
	/**
	 * @param duration the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}
	/**
	 * @return the period_schedule_val
	 */
	public String getPeriod_schedule_val() {
		return period_schedule_val;
	}
	/**
	 * @param period_schedule_val the period_schedule_val to set
	 */
	public void setPeriod_schedule_val(String period_schedule_val) {
		this.period_schedule_val = period_schedule_val;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the file_size
	 */
	public long getFile_size() {
		// file_size is a long here but a String in NoteInfo, so moving a value between them needs
		// a conversion.
		return file_size;
	}
	/**
	 * @param file_size the file_size to set
	 */
	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}
	/**
	 * @return the file_name
	 */
	public String getFile_name() {
		return file_name;
	}
	/**
	 * @param file_name the file_name to set
	 */
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	/**
	 * @return the file_path
	 */
	public String getFile_path() {
		return file_path;
	}
	/**
	 * @param file_path the file_path to set
	 */
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	/**
	 * @return the approve_items_1
	 */
	public String getApprove_items_1() {
		return approve_items_1;
	}
	/**
	 * @param approve_items_1 the approve_items_1 to set
	 */
	public void setApprove_items_1(String approve_items_1) {
		this.approve_items_1 = approve_items_1;
	}
	/**
	 * @return the approve_items_2
	 */
	public String getApprove_items_2() {
		return approve_items_2;
	}
	/**
	 * @param approve_items_2 the approve_items_2 to set
	 */
	public void setApprove_items_2(String approve_items_2) {
		this.approve_items_2 = approve_items_2;
	}
	/**
	 * @return the approve_items_3
	 */
	public String getApprove_items_3() {
		return approve_items_3;
	}
	/**
	 * @param approve_items_3 the approve_items_3 to set
	 */
	public void setApprove_items_3(String approve_items_3) {
		this.approve_items_3 = approve_items_3;
	}
	/**
	 * @return the approve_items_4
	 */
	public String getApprove_items_4() {
		return approve_items_4;
	}
	/**
	 * @param approve_items_4 the approve_items_4 to set
	 */
	public void setApprove_items_4(String approve_items_4) {
		this.approve_items_4 = approve_items_4;
	}
	/**
	 * @return the approve_items_5
	 */
	public String getApprove_items_5() {
		return approve_items_5;
	}
	/**
	 * @param approve_items_5 the approve_items_5 to set
	 */
	public void setApprove_items_5(String approve_items_5) {
		this.approve_items_5 = approve_items_5;
	}


	/**
	 * @return the successed
	 */
	public int getSuccessed() {
		return successed;
	}

	/**
	 * @param successed the successed to set
	 */
	public void setSuccessed(int successed) {
		this.successed = successed;
	}

	/**
	 * 在所有审批项中批量替换字符串
	 * @param oldstr
	 * @param newstr
	 */
	public void replace_item_info(String oldstr ,String newstr){
		// Every literal occurrence of oldstr is replaced in each non-null item, and null items
		// stay null. For example, "a,b,c" with oldstr "," and newstr ";" becomes "a;b;c". A null
		// oldstr or newstr makes String.replace throw NullPointerException once a non-null item is
		// reached. An empty oldstr inserts newstr around every character, so "ab" with newstr "x"
		// becomes "xaxbx".
		if (this.approve_items_1 != null) {
			// String is immutable, so the result must be assigned back, and calling replace alone
			// would leave the item unchanged.
			this.approve_items_1  = this.approve_items_1.replace(oldstr,newstr);
		}
		if (this.approve_items_2 != null) {
			this.approve_items_2  = this.approve_items_2.replace(oldstr,newstr);
		}
		if (this.approve_items_3 != null) {
			this.approve_items_3  = this.approve_items_3.replace(oldstr,newstr);
		}
		if (this.approve_items_4 != null) {
			this.approve_items_4  = this.approve_items_4.replace(oldstr,newstr);
		}
		if (this.approve_items_5 != null) {
			this.approve_items_5  = this.approve_items_5.replace(oldstr,newstr);
		}
	}



	public String getRepeat_stop_time() {
		return repeat_stop_time;
	}


	public void setRepeat_stop_time(String repeat_stop_time) {
		this.repeat_stop_time = repeat_stop_time;
	}

	public String getSecond_line() {
		return second_line;
	}

	public void setSecond_line(String second_line) {
		this.second_line = second_line;
	}

}
