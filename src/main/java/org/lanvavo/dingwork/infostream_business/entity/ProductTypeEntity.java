/*
 * One row of a product type list, carrying a title and two independent flags, header and
 * historyHeader, that are fixed in the constructor and only read afterwards.
 */
package org.lanvavo.dingwork.infostream_business.entity;


public class ProductTypeEntity {
	private String title;
	private boolean historyHeader;
	private boolean header;

	public ProductTypeEntity(boolean header, boolean historyHeader, String title) {
		this.header = header;
		this.historyHeader = historyHeader;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean isHistoryHeader() {
		return historyHeader;
	}

	public boolean isHeader() {
		return header;
	}

}
