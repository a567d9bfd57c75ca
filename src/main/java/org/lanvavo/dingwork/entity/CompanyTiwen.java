/*
 * Six strings for one item tied to a company: two ids, the company name, content, create_time and
 * status. Only getters exist and the no-argument constructor leaves each field null.
 */
package org.lanvavo.dingwork.entity;


public class CompanyTiwen {
	private String company_id;
	private String id;
	private String company_name;
	private String content;
	private String create_time;
	private String status;

	public CompanyTiwen() {
	}

	public String getCompany_id() {
		return company_id;
	}

	public String getId() {
		return id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getStatus() {
		return status;
	}

}
