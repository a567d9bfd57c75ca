package org.lanvavo.dingwork.approve.data;


public class ApproveModelContentBean {
	private String title;
	private int isneed;

	public ApproveModelContentBean() {
	}

	public String getTitle() {
		return title;
	}

	public int getIsneed() {
		return isneed;
	}

}
