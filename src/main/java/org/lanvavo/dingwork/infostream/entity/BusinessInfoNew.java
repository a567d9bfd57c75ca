/*
 * Groups a list of BusinessInfo records with a service id and an int count. All three have only
 * getters, and nothing here ties count to the list's size.
 */
package org.lanvavo.dingwork.infostream.entity;

import java.util.ArrayList;

public class BusinessInfoNew {
	private String service_id;
	private ArrayList<BusinessInfo> list;
	private int count;

	public BusinessInfoNew() {
	}

	public String getService_id() {
		return service_id;
	}

	public ArrayList<BusinessInfo> getList() {
		return list;
	}

	public int getCount() {
		return count;
	}

}
