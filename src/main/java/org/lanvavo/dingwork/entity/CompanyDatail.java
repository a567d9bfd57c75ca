/*
 * Holds a company's profile values (avatar, real-name flag, views, hot values, collection count,
 * name, credit code) plus a nested set of comment scores, all filled through setters. getRandNum
 * derives a digits-only string from the credit code.
 */
package org.lanvavo.dingwork.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompanyDatail {
	private String avatar;
	private String is_realname;
	private String page_views;
	private String hot;
	private String collection;
	private Company_Comment comment;
	private String hot_score;
	private String company_name;
	private String credit_code;


	public String getCredit_code() {
		return credit_code;
	}

	public void setCredit_code(String credit_code) {
		this.credit_code = credit_code;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getIs_realname() {
		return is_realname;
	}
	public void setIs_realname(String is_realname) {
		this.is_realname = is_realname;
	}
	public String getPage_views() {
		return page_views;
	}
	public void setPage_views(String page_views) {
		this.page_views = page_views;
	}
	public String getHot() {
		return hot;
	}
	public void setHot(String hot) {
		this.hot = hot;
	}
	public String getCollection() {
		return collection;
	}
	public void setCollection(String collection) {
		this.collection = collection;
	}
	public Company_Comment getComment() {
		return comment;
	}
	public void setComment(Company_Comment comment) {
		this.comment = comment;
	}
	public String getHot_score() {
		return hot_score;
	}
	public void setHot_score(String hot_score) {
		this.hot_score = hot_score;
	}

	/**
	 * Requires credit_code to be set, because matching a null string throws NullPointerException.
	 */
	public String getRandNum(){
		return getNum(credit_code);
	}

	/**
	 * Removes every character that is not 0–9, so "91A1-2B3" gives "91123". The trim has nothing
	 * left to remove once only digits remain. The pattern is compiled again on each call.
	 */
	public String getNum(String content) {
		Pattern pattern = Pattern.compile("[^0-9]");
		Matcher matcher = pattern.matcher(content);
		String tmp = matcher.replaceAll("");
		return tmp.trim();
	}

	/**
	 * A non-static inner class, so an instance can only be created through an enclosing
	 * CompanyDatail object. It holds three score strings with plain accessors.
	 */
	public class Company_Comment {
		private String kehu_score;
		private String staff_score;
		private String general_score;
		public String getKehu_score() {
			return kehu_score;
		}

		public void setKehu_score(String kehu_score) {
			this.kehu_score = kehu_score;
		}

		public String getStaff_score() {
			return staff_score;
		}

		public void setStaff_score(String staff_score) {
			this.staff_score = staff_score;
		}

		public String getGeneral_score() {
			return general_score;
		}

		public void setGeneral_score(String general_score) {
			this.general_score = general_score;
		}
		
		

	}

	

}
