/*
 * A named group of key and value rows; nothing here sets either field, so both stay null unless
 * filled from outside.
 */
package org.lanvavo.dingwork.infostream_business.entity;

import java.util.ArrayList;

public class BusinessOtherInfo {
	private ArrayList<BusinessInfoListBean> list;
	private String name;

	public BusinessOtherInfo() {
	}

	public ArrayList<BusinessInfoListBean> getList() {
		return list;
	}

	public String getName() {
		return name;
	}

}
