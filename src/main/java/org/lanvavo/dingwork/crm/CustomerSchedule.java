/*
 * Holds one CRM customer schedule row, all as strings, and turns it into a WorkList entry so the
 * row can be listed among the day's works.
 */
package org.lanvavo.dingwork.crm;

import org.lanvavo.dingwork.entity.WorkList;


public class CustomerSchedule {
	private String customer_name;
	private String customer_id;
	private String user_name;
	private String create_time;
	private String unread;
	private String user_id;
	private String type;
	/**
	 * Kept apart from user_name. Only user_name reaches the WorkList, so username, customer_id and
	 * unread are dropped by turntoWorkList.
	 */
	private String username;

	/**
	 * A row of CRMDBClient's schedule table, in column order after the id.
	 */
	public CustomerSchedule(String customer_name, String customer_id, String user_name,
			String create_time, String unread, String user_id, String type, String username) {
		this.customer_name = customer_name;
		this.customer_id = customer_id;
		this.user_name = user_name;
		this.create_time = create_time;
		this.unread = unread;
		this.user_id = user_id;
		this.type = type;
		this.username = username;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUnread() {
		return unread;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * The schedule as a today-list entry of category 18 (CRM); the schedule type goes to
	 * period_summary_name, which the list reads.
	 */
	public WorkList turntoWorkList() {
		WorkList workList = new WorkList();
		// Marks the entry as CRM so the list treats it by category rather than as an ordinary
		// work.
		workList.category = "18";
		workList.period_summary_name = this.getType();
		workList.create_time = this.getCreate_time();
		// The customer's name becomes the entry's text, the schedule owner's name its poster and
		// user_id its doer. For example, customer "A Ltd" with user "Li" shows as content "A Ltd"
		// posted by "Li".
		workList.content = this.getCustomer_name();
		workList.post_nickname = this.getUser_name();
		workList.do_uid = this.getUser_id();
		return workList;
	}
}
