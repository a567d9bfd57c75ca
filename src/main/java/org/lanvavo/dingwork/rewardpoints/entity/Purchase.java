/*
 * Read-only record of five strings (order_id, img, goods_name, integral, add_time). No code here
 * assigns them, so each getter returns null until they are filled externally.
 */
package org.lanvavo.dingwork.rewardpoints.entity;


public class Purchase {
	private String order_id;
	private String img;
	private String goods_name;
	private String integral;
	private String add_time;

	public Purchase() {
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getImg() {
		return img;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getIntegral() {
		return integral;
	}

	public String getAdd_time() {
		return add_time;
	}

}
