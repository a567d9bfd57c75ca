/*
 * Parses only a vote_id string from a JSON object. A null object leaves it null, and JSON errors
 * become DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class VoteId extends BaseRequest {
	private String vote_id;

	public VoteId(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				vote_id = get(obj, "vote_id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getVote_id() {
		return vote_id;
	}

}
