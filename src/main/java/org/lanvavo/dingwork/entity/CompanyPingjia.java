/*
 * One item tied to a company, with a list of ImageVideoAttach attachments and strings for ids,
 * passed, type, three numbered fields, content, is_tel and create_time. There are only getters,
 * and the no-argument constructor leaves every field null.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

public class CompanyPingjia {
	private ArrayList<ImageVideoAttach> attach_url;
	private String company_id;
	private String id;
	private String passed;
	private String company_name;
	private String type;
	private String field_one;
	private String field_two;
	private String field_three;
	private String content;
	private String is_tel;
	private String create_time;

	public CompanyPingjia() {
	}

	/**
	 * Returns the held list itself, not a copy, so changes a caller makes to it change this
	 * object; it is null until the field is set.
	 */
	public ArrayList<ImageVideoAttach> getAttach_url() {
		return attach_url;
	}

	public String getCompany_id() {
		return company_id;
	}

	public String getId() {
		return id;
	}

	public String getPassed() {
		return passed;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getType() {
		return type;
	}

	public String getField_one() {
		return field_one;
	}

	public String getField_two() {
		return field_two;
	}

	public String getField_three() {
		return field_three;
	}

	public String getContent() {
		return content;
	}

	public String getIs_tel() {
		return is_tel;
	}

	public String getCreate_time() {
		return create_time;
	}

}
