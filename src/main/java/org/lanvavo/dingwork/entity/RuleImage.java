/*
 * Parses one image record from a JSON object, mostly through BaseRequest's get helper. It keeps
 * title, uploader nick, image fields, id, poster id, size and creation time read-only after
 * construction.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class RuleImage extends BaseRequest {
	private String title;
	private String userNick;
	private String image_str;
	private String id;
	private String postUID;
	private long file_size;
	private String create_time;
	private String image;

	/**
	 * A null obj leaves the strings null and file_size 0. file_size uses optLong, which yields 0
	 * when the key is missing or not numeric. A JSONException from the get calls becomes
	 * DataParseException.
	 */
	public RuleImage(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				title = get(obj, "title");
				userNick = get(obj, "userNick");
				image_str = get(obj, "image_str");
				id = get(obj, "id");
				postUID = get(obj, "postUID");
				file_size = obj.optLong("file_size");
				create_time = get(obj, "create_time");
				image = get(obj, "image");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getImage_str() {
		return image_str;
	}

	public String getId() {
		return id;
	}

	public String getPostUID() {
		return postUID;
	}

	public long getFile_size() {
		return file_size;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImage() {
		return image;
	}

}
