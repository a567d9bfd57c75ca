/*
 * Gson model of a coupon offer list. objectFromData parses a JSON string into ListBean entries
 * whose fields take the JSON keys of the same names.
 */
package org.lanvavo.dingwork.coupon.entity;

import com.google.gson.Gson;
import java.util.ArrayList;

public class Coupon {
	/**
	 * Null when the JSON carries no "list" key, and callers must check before iterating.
	 */
	private ArrayList<ListBean> list;

	public Coupon() {
	}

	public ArrayList<ListBean> getList() {
		return list;
	}

	public static Coupon objectFromData(String str) {
		// Returns null for a null or empty string and throws on malformed JSON.
		return new Gson().fromJson(str, Coupon.class);
	}

	public static class ListBean {
		private String keytype;
		private String keyid;
		private String id;
		private String money;
		private String minmoney;
		private String name;
		/**
		 * may_buy, status and the two times stay raw strings. Nothing here parses or compares
		 * them, so any checks on price, status or validity period belong to the caller.
		 */
		private String may_buy;
		private String status;
		private String starttime;
		private String endtime;

		public ListBean() {
		}

		public String getKeytype() {
			return keytype;
		}

		public String getKeyid() {
			return keyid;
		}

		public String getId() {
			return id;
		}

		public String getMoney() {
			return money;
		}

		public String getMinmoney() {
			return minmoney;
		}

		public String getName() {
			return name;
		}

		public String getMay_buy() {
			return may_buy;
		}

		public String getStatus() {
			return status;
		}

		public String getStarttime() {
			return starttime;
		}

		public String getEndtime() {
			return endtime;
		}
	}
}
