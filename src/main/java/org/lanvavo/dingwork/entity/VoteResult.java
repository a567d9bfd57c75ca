/*
 * Holds one option's vote result (id, name, proportion and vote count), all as strings read from a
 * JSON object with the base class's get. A null object, or the no-argument constructor, leaves
 * every field null, and a JSONException is rethrown as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import org.json.JSONObject;
import org.json.JSONException;


public class VoteResult extends BaseRequest {
	private String option_id;
	private String option_name;
	private String proportion;
	private String vote_num;

	public VoteResult(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				option_id = get(obj, "option_id");
				option_name = get(obj, "option_name");
				proportion = get(obj, "proportion");
				vote_num = get(obj, "vote_num");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public VoteResult() {
	}

	public String getOption_id() {
		return option_id;
	}

	public String getOption_name() {
		return option_name;
	}

	public String getProportion() {
		return proportion;
	}

	public String getVote_num() {
		return vote_num;
	}

}
