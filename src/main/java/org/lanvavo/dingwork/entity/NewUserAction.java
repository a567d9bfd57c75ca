package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

public class NewUserAction {
	private ArrayList<ActivityPrice> activityPrice;
	private int is_activity;
	private double minPrice;
	private String ico;

	public NewUserAction() {
	}

	public ArrayList<ActivityPrice> getActivityPrice() {
		return activityPrice;
	}

	public int getIs_activity() {
		return is_activity;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public String getIco() {
		return ico;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	/**
	 * One price of the offer: the offer price and the original price, as the server sends them.
	 */
	public static class ActivityPrice {
		private String price;
		private String original_price;

		public double getPriceDouble() {
			return Double.parseDouble(price);
		}

		public double getOriginal_price_double() {
			return Double.parseDouble(original_price);
		}
	}

}
