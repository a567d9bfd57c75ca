/*
 * Parses a score reply into the list of OKRScoreInfo entries plus the final score string.
 */
package org.lanvavo.dingwork.entity;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class OKRScoreList extends BaseRequest {
	private ArrayList<OKRScoreInfo> allScoresList;
	private String final_score;

	public OKRScoreList(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				// Created before the key check, so a missing or JSON-null allScoresList yields an
				// empty list; only a null obj leaves it null. One bad entry fails the whole list.
				allScoresList = new ArrayList<OKRScoreInfo>();
				if (!obj.isNull("allScoresList")) {
					JSONArray arr = obj.getJSONArray("allScoresList");
					for (int i = 0; i < arr.length(); i++) {
						allScoresList.add(new OKRScoreInfo(arr.getJSONObject(i)));
					}
				}
				final_score = get(obj, "final_score");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public ArrayList<OKRScoreInfo> getAllScoresList() {
		return allScoresList;
	}

	public String getFinal_score() {
		return final_score;
	}

}
