package org.lanvavo.dingwork.entity;

import xtom.frame.BaseRequest;
import org.json.JSONObject;
import org.json.JSONException;


public class PhotoInfo extends BaseRequest {
	private String photo;

	/**
	 * A parse failure is only logged, as for the statistics entry that holds the photos.
	 */
	public PhotoInfo(JSONObject obj) {
		if (obj != null) {
			try {
				photo = get(obj, "photo");
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse PhotoInfo json error");
			}
		}
	}

	public PhotoInfo() {
	}

	public String getPhoto() {
		return photo;
	}

}
