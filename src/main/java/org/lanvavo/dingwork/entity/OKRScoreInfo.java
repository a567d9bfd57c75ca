/*
 * Holds one score given to an OKR, parsed from server JSON: the score and comment text, time, an
 * admin flag, the scorer's uid and an image in two sizes. Every field stays a string, including
 * score.
 */
package org.lanvavo.dingwork.entity;

import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class OKRScoreInfo extends BaseRequest {
	private String score;
	private String content;
	private String create_time;
	private String admin_flag;
	private String uid;
	private String image;
	private String image_large;

	/**
	 * A null obj leaves all fields null; a JSON read error becomes DataParseException.
	 */
	public OKRScoreInfo(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				// The score is not converted to a number here, so any arithmetic on it needs its
				// own parsing.
				score = get(obj, "score");
				content = get(obj, "content");
				create_time = get(obj, "create_time");
				admin_flag = get(obj, "admin_flag");
				uid = get(obj, "uid");
				image = get(obj, "image");
				image_large = get(obj, "image_large");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getAdmin_flag() {
		return admin_flag;
	}

	public String getUid() {
		return uid;
	}

	public String getImage() {
		return image;
	}

	public String getImage_large() {
		return image_large;
	}

}
