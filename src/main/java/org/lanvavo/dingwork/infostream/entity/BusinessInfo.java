/*
 * Holds one business record: company details such as name, legal person, registered capital,
 * credit code, establish time and scope, title tags, and review fields such as score, comment and
 * anonymity. Every field except isCompany has only a getter, so this class never fills them, and
 * isCompany is the only one a caller can set. All values are strings except the int isCompany and
 * the title_tags array.
 */
package org.lanvavo.dingwork.infostream.entity;


public class BusinessInfo {
	/**
	 * 0 until setIsCompany is called.
	 */
	private int isCompany;
	private String creditCode;
	private String companyId;
	private String id;
	private String img;
	private String avatar;
	private String randNum;
	private String companyName;
	private String legalPerson;
	private String regCapital;
	private String establishTime;
	/**
	 * The getter returns this same array, not a copy, so a caller's changes show here.
	 */
	private String[] title_tags;
	private String isRealname;
	private String abstractX;
	private String business_scope;
	private String changeContent;
	private String commentContent;
	private String is_anonymity;
	private String userAvatar;
	private String title;
	private String score;
	private String serviceThree;

	public BusinessInfo() {
	}

	public int getIsCompany() {
		return isCompany;
	}

	public void setIsCompany(int isCompany) {
		this.isCompany = isCompany;
	}

	public String getCreditCode() {
		return creditCode;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRandNum() {
		return randNum;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getLegalPerson() {
		return legalPerson;
	}

	public String getRegCapital() {
		return regCapital;
	}

	public String getEstablishTime() {
		return establishTime;
	}

	public String[] getTitle_tags() {
		return title_tags;
	}

	public String getIsRealname() {
		return isRealname;
	}

	public String getAbstractX() {
		return abstractX;
	}

	public String getBusiness_scope() {
		return business_scope;
	}

	public String getChangeContent() {
		return changeContent;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getIs_anonymity() {
		return is_anonymity;
	}

	public String getUserAvatar() {
		return userAvatar;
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

}
