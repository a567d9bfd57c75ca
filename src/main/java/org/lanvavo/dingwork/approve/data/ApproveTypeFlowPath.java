/*
 * Read-only entry of an approval list: status, icon, titles, ids, type, business, sponsor count,
 * approver and creation time, all kept as strings.
 */
package org.lanvavo.dingwork.approve.data;


public class ApproveTypeFlowPath {
	private String status;
	private String icon;
	private String title;
	private String typeTitle;
	private String aId;
	private String id;
	private String type;
	/**
	 * tid is a String here but an int in ApproveProcessUserInfo, so comparing the two needs a
	 * conversion.
	 */
	private String tid;
	private String business;
	private String sponsorCount;
	private String approveUser;
	private String createTime;

	public ApproveTypeFlowPath() {
	}

	public String getStatus() {
		return status;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeTitle() {
		return typeTitle;
	}

	public String getaId() {
		return aId;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTid() {
		return tid;
	}

	public String getBusiness() {
		return business;
	}

	public String getSponsorCount() {
		return sponsorCount;
	}

	public String getApproveUser() {
		return approveUser;
	}

	public String getCreateTime() {
		return createTime;
	}

}
