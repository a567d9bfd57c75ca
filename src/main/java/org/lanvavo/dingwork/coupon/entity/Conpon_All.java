/*
 * Gson model of a coupon list response. objectFromData parses a JSON string into a list of
 * ListBean entries, matching JSON keys to field names such as has_get and user_vouchers_status.
 */
package org.lanvavo.dingwork.coupon.entity;

import com.google.gson.Gson;
import java.util.ArrayList;

public class Conpon_All {
	/**
	 * Stays null when the JSON has no "list" key, so callers must check before iterating.
	 */
	private ArrayList<ListBean> list;

	public Conpon_All() {
	}

	public ArrayList<ListBean> getList() {
		return list;
	}

	public static Conpon_All objectFromData(String str) {
		// A null or empty string yields null, and malformed JSON makes Gson throw.
		return new Gson().fromJson(str, Conpon_All.class);
	}

	public static class ListBean {
		/**
		 * The only numeric field: a JSON value here that is not a number makes parsing fail, while
		 * the others take any text.
		 */
		private int has_get;
		private String keytype;
		private String keyid;
		private String id;
		private String money;
		private String name;
		private String minmoney;
		private String status;
		private String user_vouchers_status;

		public ListBean() {
		}

		public int getHas_get() {
			return has_get;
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

		public String getName() {
			return name;
		}

		public String getMinmoney() {
			return minmoney;
		}

		public String getStatus() {
			return status;
		}

		public String getUser_vouchers_status() {
			return user_vouchers_status;
		}
	}
}
