/*
 * Seven strings for one item tied to a company: two ids, passed, the company name, atusername,
 * content and create_time. There are only getters, and the no-argument constructor leaves every
 * field null, so any getter may return null.
 */
package org.lanvavo.dingwork.entity;


public class CompanyHuifu {
	private String company_id;
	private String id;
	private String passed;
	private String company_name;
	private String atusername;
	private String content;
	private String create_time;

	public CompanyHuifu() {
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

	public String getAtusername() {
		return atusername;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

}
