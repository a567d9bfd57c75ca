/*
 * Holds one record of image, id, price, xy_id and two date-time strings, filled either from a JSON
 * object or directly through the second constructor. The JSON path shortens both date-time strings
 * to their first ten characters, while the direct constructor and the setters store values
 * unchanged. Every getter returns an empty string in place of null.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class MembershipCard extends BaseRequest {
	private String img;
	private String id;
	private String price;
	private String xy_id;
	private String regdate,expire_time;
	public MembershipCard(JSONObject jsonObject) throws DataParseException{
		if(jsonObject != null)
		{
			try {
				img = get(jsonObject, "img");
				id = get(jsonObject, "id");
				price = get(jsonObject, "price");
				xy_id = get(jsonObject, "xy_id");
				regdate = get(jsonObject, "regdate");
				expire_time = get(jsonObject, "expire_time");
				// A value longer than ten characters keeps only characters 0 to 9, so a
				// 19-character value becomes its first 10; values of ten or fewer characters are
				// left as they are.
				if(!TextUtils.isEmpty(regdate)&&regdate.length()>10)
                    regdate = regdate.substring(0,10);
				if(!TextUtils.isEmpty(expire_time)&&expire_time.length()>10)
					expire_time = expire_time.substring(0,10);
			} catch (JSONException e) {
				// Any JSONException from the reads above reaches callers as DataParseException,
				// and the truncation steps after the failing read are skipped.
				throw new DataParseException(e);
			}
		}
	}

	public MembershipCard(String id, String img, String price, String xy_id, String regdate,
			String expire_time) {
		super();
		this.id = id;
		this.img = img;
		this.price = price;
		this.xy_id = xy_id;
		this.regdate = regdate;
		this.expire_time = expire_time;
	}

	public String getId() {
		return id == null ? "" : id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg() {
		return img == null ? "" : img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getPrice() {
		return price == null ? "" : price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getXy_id() {
		return xy_id == null ? "" : xy_id;
	}
	public void setXy_id(String xy_id) {
		this.xy_id = xy_id;
	}
	public String getRegdate() {
		return regdate == null ? "" : regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public String getExpire_time() {
		return expire_time == null ? "" : expire_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	
	
}
