/*
 * Read-only record of three strings: integral, mobile and goods_name. The class never assigns them
 * itself.
 */
package org.lanvavo.dingwork.rewardpoints.entity;


public class Message {
	private String integral;
	private String mobile;
	private String goods_name;

	public Message() {
	}

	public String getIntegral() {
		return integral;
	}

	public String getMobile() {
		return mobile;
	}

	public String getGoods_name() {
		return goods_name;
	}

}
