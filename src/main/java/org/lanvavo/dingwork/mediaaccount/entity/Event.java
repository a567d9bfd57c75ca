/*
 * Bundles three boolean refresh flags into one value object; the no-argument constructor leaves
 * all of them false.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

public class Event {
	boolean isRefreshHead;
	boolean isTop;
	boolean isRefreshData;


	public Event(){}

	/**
	 * Arguments arrive as head, data, top, which is not the field order, so callers must pass them
	 * in this sequence.
	 */
	public Event(boolean isRefreshHead, boolean isRefreshData, boolean isTop) {
		this.isRefreshHead = isRefreshHead;
		this.isTop = isTop;
		this.isRefreshData = isRefreshData;
	}

	public boolean isRefreshData() {
		return isRefreshData;
	}

	public void setRefreshData(boolean refreshData) {
		isRefreshData = refreshData;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}

	public boolean isRefreshHead() {
		return isRefreshHead;
	}

	public void setRefreshHead(boolean refreshHead) {
		isRefreshHead = refreshHead;
	}

}
