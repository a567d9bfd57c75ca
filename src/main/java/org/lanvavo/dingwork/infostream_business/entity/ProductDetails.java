/*
 * Read-only product detail: image, title, mobile, price, content and serviceThree. Price is text
 * rather than a number, and every field stays null unless filled from outside.
 */
package org.lanvavo.dingwork.infostream_business.entity;

import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;
import java.util.ArrayList;

public class ProductDetails {
	private String img;
	private String title;
	private String mobile;
	private String price;
	private String content;
	private String serviceThree;

	public ProductDetails() {
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPrice() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public String getServiceThree() {
		return serviceThree;
	}

}
