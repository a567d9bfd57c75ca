/*
 * Describes one transaction or recharge entry, built either from a JSON object or from explicit
 * values. The JSON constructor reads eleven keys through BaseRequest helpers, with status read as
 * an int. The value constructor leaves source, create_time, coin_num and business_id null. id and
 * business_id are public fields, while money, regdate and keytype have no getter.
 */
package org.lanvavo.dingwork.entity;

import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Trade extends BaseRequest {
	private String source;
	public String id;
	private String type;
	private String create_time;
	private String coin_num;
	private String content;
	private int status;
	public String business_id;
	private String money;
	private String regdate;
	private String keytype;

	/**
	 * A null obj leaves the strings null and status 0. Any JSONException from the helpers is
	 * wrapped in DataParseException.
	 */
	public Trade(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				source = get(obj, "source");
				id = get(obj, "id");
				type = get(obj, "type");
				create_time = get(obj, "create_time");
				coin_num = get(obj, "coin_num");
				content = get(obj, "content");
				status = getInt(obj, "status");
				business_id = get(obj, "business_id");
				money = get(obj, "money");
				regdate = get(obj, "regdate");
				keytype = get(obj, "keytype");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * A recharge entry of the message-arrive log: its status, amount, description, date, kind of
	 * key, type and id.
	 */
	public Trade(int status, String money, String content, String regdate, String keytype,
			String type, String id) {
		this.status = status;
		this.money = money;
		this.content = content;
		this.regdate = regdate;
		this.keytype = keytype;
		this.type = type;
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCoin_num() {
		return coin_num;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

}
