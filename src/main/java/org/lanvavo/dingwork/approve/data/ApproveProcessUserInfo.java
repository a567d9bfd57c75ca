/*
 * Read-only data for one step of an approval: icon, title, leader, content and several ids and
 * type strings. Nothing here sets the fields, so each stays at its default unless it is set from
 * outside the shown methods.
 */
package org.lanvavo.dingwork.approve.data;

import java.util.ArrayList;

public class ApproveProcessUserInfo {
	private String icon;
	private String title;
	private String leader;
	private int tid;
	private String content;
	private String id;
	/**
	 * Despite its name, this holds an ApproveManyUsers object, not a list of ids.
	 */
	private ApproveManyUsers u_ids;
	private String initiator;
	private String type;
	private String qian_type;
	private String parent_id;

	public ApproveProcessUserInfo() {
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getLeader() {
		return leader;
	}

	public int getTid() {
		return tid;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public ApproveManyUsers getU_ids() {
		return u_ids;
	}

	public String getInitiator() {
		return initiator;
	}

	public String getType() {
		return type;
	}

	public String getQian_type() {
		return qian_type;
	}

	public String getParent_id() {
		return parent_id;
	}

}
