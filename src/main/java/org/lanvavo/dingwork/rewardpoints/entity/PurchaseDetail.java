/*
 * Pairs a list of Data entries with four summary strings. The outer fields are public and directly
 * writable. Each Data entry keeps its fields private except integral, which is public and also
 * exposed through getIntegral.
 */
package org.lanvavo.dingwork.rewardpoints.entity;

import java.util.ArrayList;

public class PurchaseDetail {
	public ArrayList<Data> data;
	public String total;
	public String consume;
	public String integral;
	public String date;

	public PurchaseDetail() {
	}

	public static class Data {
		private String title;
		private String goods_id;
		private String status;
		public String integral;
		private String create_time;

		public Data() {
		}

		public String getTitle() {
			return title;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public String getStatus() {
			return status;
		}

		public String getIntegral() {
			return integral;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}
