/*
 * Contact and profile strings: mobile, address, email, url, des and the two industry fields. There
 * are only getters, and the no-argument constructor leaves every field null, so callers should
 * expect null from any of them.
 */
package org.lanvavo.dingwork.entity;


public class CompanyOtherInfo {
	private String mobile;
	private String address;
	private String email;
	private String url;
	private String des;
	private String one_industry;
	private String two_industry;

	public CompanyOtherInfo() {
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public String getUrl() {
		return url;
	}

	public String getDes() {
		return des;
	}

	public String getOne_industry() {
		return one_industry;
	}

	public String getTwo_industry() {
		return two_industry;
	}

}
