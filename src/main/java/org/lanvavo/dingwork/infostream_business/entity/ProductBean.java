/*
 * Read-only product list item: id, title, score, serviceThree, image, company id, nickname,
 * offline_reasion, comment count, and update and create times. Every value is a string, including
 * score and comment count, so a caller has to parse them before doing arithmetic. Nothing here
 * assigns a field, so each stays null unless filled from outside.
 */
package org.lanvavo.dingwork.infostream_business.entity;


public class ProductBean {
	private String id;
	private String title;
	private String score;
	private String serviceThree;
	private String img;
	private String companyId;
	private String nickname;
	private String offline_reasion;
	private String commentCount;
	private String updateTime;
	private String createTime;

	public ProductBean() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getScore() {
		return score;
	}

	public String getServiceThree() {
		return serviceThree;
	}

	public String getImg() {
		return img;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOffline_reasion() {
		return offline_reasion;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getCreateTime() {
		return createTime;
	}

}
