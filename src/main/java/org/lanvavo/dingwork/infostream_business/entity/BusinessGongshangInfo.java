/*
 * Read-only record of a company's registration data: legal person, registered capital,
 * establishment and approval times, comStatus, telephone, email, url, credit, organisation and tax
 * codes, company type, twoIndustry, business term, regIns, registered location and business scope.
 * Every field is a string with no setter, and the empty constructor sets nothing. The shown code
 * therefore never assigns a value, and each getter returns null unless the fields are filled from
 * outside.
 */
package org.lanvavo.dingwork.infostream_business.entity;


public class BusinessGongshangInfo {
	private String legalPerson;
	private String regCapital;
	private String establishTime;
	private String comStatus;
	private String tel;
	private String email;
	private String url;
	private String creditCode;
	private String orgCode;
	private String taxNo;
	private String companyType;
	private String twoIndustry;
	private String businessTerm;
	private String approvedTime;
	private String regIns;
	private String regLocation;
	private String businessScope;

	public BusinessGongshangInfo() {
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

	public String getComStatus() {
		return comStatus;
	}

	public String getTel() {
		return tel;
	}

	public String getEmail() {
		return email;
	}

	public String getUrl() {
		return url;
	}

	public String getCreditCode() {
		return creditCode;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public String getCompanyType() {
		return companyType;
	}

	public String getTwoIndustry() {
		return twoIndustry;
	}

	public String getBusinessTerm() {
		return businessTerm;
	}

	public String getApprovedTime() {
		return approvedTime;
	}

	public String getRegIns() {
		return regIns;
	}

	public String getRegLocation() {
		return regLocation;
	}

	public String getBusinessScope() {
		return businessScope;
	}

}
