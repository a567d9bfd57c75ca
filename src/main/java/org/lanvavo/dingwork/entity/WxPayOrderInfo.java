package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;

public class WxPayOrderInfo extends BaseRequest {
	private String appid;
	private String partid;
	private String prepayid;
	private String packageName;
	private String noncestr;
	private String timestamp;
	private String sign;
	private String order_string;

	/**
	 * Callers parse inside their own JSON handling, so a parse failure is only logged, as in
	 * AlipayOrderInfo; fields read before it keep their values.
	 */
	public WxPayOrderInfo(JSONObject obj) {
		if (obj != null) {
			try {
				appid = get(obj, "appid");
				partid = get(obj, "partid");
				prepayid = get(obj, "prepayid");
				// The order carries this value under the key "package", a Java keyword.
				packageName = get(obj, "package");
				noncestr = get(obj, "noncestr");
				timestamp = get(obj, "timestamp");
				sign = get(obj, "sign");
				order_string = get(obj, "order_string");
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse WxPayOrderInfo json error");
			}
		}
	}

	public String getAppid() {
		return appid;
	}

	public String getPartid() {
		return partid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public String getOrder_string() {
		return order_string;
	}

}
