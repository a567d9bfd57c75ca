/*
 * Read-only details of a company application: fullname, avatarThumb, code, location,
 * authenticationState, legal person, peopleSize, oneIndustry and appplica_message. Every field is
 * a string, including peopleSize and authenticationState, so a caller has to parse them to compare
 * them. Each stays null unless filled from outside.
 */
package org.lanvavo.dingwork.parent_son_company.entity;


public class ApplyCompanyInfo {
	private String fullname;
	private String avatarThumb;
	private String code;
	private String location;
	private String authenticationState;
	private String legalPerson;
	private String peopleSize;
	private String oneIndustry;
	private String appplica_message;

	public ApplyCompanyInfo() {
	}

	public String getFullname() {
		return fullname;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public String getCode() {
		return code;
	}

	public String getLocation() {
		return location;
	}

	public String getAuthenticationState() {
		return authenticationState;
	}

	public String getLegalPerson() {
		return legalPerson;
	}

	public String getPeopleSize() {
		return peopleSize;
	}

	public String getOneIndustry() {
		return oneIndustry;
	}

	public String getAppplica_message() {
		return appplica_message;
	}

}
