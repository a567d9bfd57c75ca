/*
 * Carries one int, fixed at construction and read through getNum.
 */
package org.lanvavo.dingwork.parent_son_company.entity;


public class EventBusCloseCompanyPage {
	private int num;

	public EventBusCloseCompanyPage(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

}
