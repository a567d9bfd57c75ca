/*
 * Holds one evaluation of a service: the same company and service identifiers as ServiceHuifu,
 * plus an average score and a list of ImageVideoAttach entries. All other fields are strings. The
 * constructor sets nothing, so getAttach_url returns null on a fresh instance.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

public class ServicePingjia {
	private ArrayList<ImageVideoAttach> attach_url;
	private String company_id;
	private String id;
	private String passed;
	private String company_name;
	private String service_title;
	private String average_score;
	private String content;
	private String create_time;
	private String service_id;

	public ServicePingjia() {
	}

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

	public String getService_title() {
		return service_title;
	}

	public String getAverage_score() {
		return average_score;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getService_id() {
		return service_id;
	}

}
