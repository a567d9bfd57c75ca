/*
 * Read-only record of one participant in a co-signed approval: names, ids, status strings, labels,
 * remark, times, images and attachment. Every field except labels is a String, and labels is the
 * only one with a setter.
 */
package org.lanvavo.dingwork.approve.data;
import java.util.List;


public class CoSignApproveDetails {
	private String uname;
	private String leader_des;
	private String initiator;
	/**
	 * isSelect and isNew are text, not booleans, so any test must compare strings.
	 */
	private String isSelect;
	private String uid;
	private String userStatus;
	private String user_turn_status;
	/**
	 * Has no initializer, so it stays null until it is set. setLabels replaces the reference
	 * rather than copying the list.
	 */
	private List<String> labels;
	private String duty;
	private String userNick;
	private String userAvatar;
	private String isNew;
	private String remark;
	private String step_operate_uid;
	private String back_user;
	private String last_deal_time;
	private String dealTime;
	private String imgs;
	private String attachment;

	public CoSignApproveDetails() {
	}

	public String getUname() {
		return uname;
	}

	public String getLeader_des() {
		return leader_des;
	}

	public String getInitiator() {
		return initiator;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public String getUid() {
		return uid;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public String getUser_turn_status() {
		return user_turn_status;
	}

	public List<String> getLabels() {
		return labels;
	}

	public String getDuty() {
		return duty;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getIsNew() {
		return isNew;
	}

	public String getRemark() {
		return remark;
	}

	public String getStep_operate_uid() {
		return step_operate_uid;
	}

	public String getBack_user() {
		return back_user;
	}

	public String getLast_deal_time() {
		return last_deal_time;
	}

	public String getDealTime() {
		return dealTime;
	}

	public String getImgs() {
		return imgs;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

}
