/*
 * One key and value row of an info list, with a showLine flag stored alongside the pair.
 */
package org.lanvavo.dingwork.infostream_business.entity;


public class BusinessInfoListBean {
	private String key;
	private String value;
	private boolean showLine;

	public BusinessInfoListBean() {
	}

	/**
	 * The two-argument form leaves showLine at its default false.
	 */
	public BusinessInfoListBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/** showLine puts a divider line under this row. */
	public BusinessInfoListBean(String key, String value, boolean showLine) {
		this.key = key;
		this.value = value;
		this.showLine = showLine;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isShowLine() {
		return showLine;
	}

}
