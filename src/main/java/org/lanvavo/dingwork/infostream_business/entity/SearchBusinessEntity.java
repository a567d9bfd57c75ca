/*
 * One row of a business search list: a title plus header and historyHeader flags. The constructor
 * takes them in the order header, historyHeader, title, and they are fixed from then on.
 */
package org.lanvavo.dingwork.infostream_business.entity;


public class SearchBusinessEntity {
	private boolean historyHeader;
	private String title;
	private boolean header;

	public SearchBusinessEntity(boolean header, boolean historyHeader, String title) {
		this.header = header;
		this.historyHeader = historyHeader;
		this.title = title;
	}

	public boolean isHistoryHeader() {
		return historyHeader;
	}

	public String getTitle() {
		return title;
	}

	public boolean isHeader() {
		return header;
	}

}
