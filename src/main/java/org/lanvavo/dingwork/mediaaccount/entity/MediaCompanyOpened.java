package org.lanvavo.dingwork.mediaaccount.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A company of the signed-in user (uid) whose media account is open, stored through LitePal.
 */
public class MediaCompanyOpened extends LitePalSupport {
	private String companyid;
	private String uid;

	public MediaCompanyOpened() {
	}

	public MediaCompanyOpened(CompanyInfo compInfo, String uid) {
		this.companyid = compInfo.getId();
		this.uid = uid;
	}

	public String getCompanyid() {
		return companyid;
	}
}
