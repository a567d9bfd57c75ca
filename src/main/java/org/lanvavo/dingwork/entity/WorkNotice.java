package org.lanvavo.dingwork.entity;


public class WorkNotice {
	public String post_uid;
	public String start_time;
	public String end_time;
	public String period_summary_val;
	public String content;
	public String post_nickname;
	public String summary_notice_time;
	public String back2;
	public String id;
	public String notice_type;

	/**
	 * A row of WorkNoticeDBClient's table, in column order; back1 is the notice type.
	 */
	public WorkNotice(String id, String post_uid, String start_time, String end_time,
			String period_summary_val, String content, String post_nickname,
			String summary_notice_time, String notice_type, String back2) {
		this.id = id;
		this.post_uid = post_uid;
		this.start_time = start_time;
		this.end_time = end_time;
		this.period_summary_val = period_summary_val;
		this.content = content;
		this.post_nickname = post_nickname;
		this.summary_notice_time = summary_notice_time;
		this.notice_type = notice_type;
		this.back2 = back2;
	}

	/**
	 * A reminder of one work item: what it says, when to remind and of which type.
	 */
	public WorkNotice(String id, String period_summary_val, String content,
			String summary_notice_time, String notice_type) {
		this.id = id;
		this.period_summary_val = period_summary_val;
		this.content = content;
		this.summary_notice_time = summary_notice_time;
		this.notice_type = notice_type;
	}
}
