/*
 * Read-only record of five strings (goods_id, convert_count, goods_name, integral and img), none
 * of which this class assigns.
 */
package org.lanvavo.dingwork.rewardpoints.entity;


public class RewardPoints {
	private String goods_id;
	private String convert_count;
	private String goods_name;
	private String integral;
	private String img;

	public RewardPoints() {
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getConvert_count() {
		return convert_count;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getIntegral() {
		return integral;
	}

	public String getImg() {
		return img;
	}

}
