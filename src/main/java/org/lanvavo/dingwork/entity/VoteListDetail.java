/*
 * Parses one vote option's result: its name, vote count, proportion and the uids who chose it, all
 * kept as strings via BaseRequest's get helper. A null object leaves all four null, and a
 * JSONException is rethrown as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class VoteListDetail extends BaseRequest {
	private String option_name;
	private String vote_num;
	private String proportion;
	private String vote_uids;

	public VoteListDetail(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				option_name = get(obj, "option_name");
				vote_num = get(obj, "vote_num");
				proportion = get(obj, "proportion");
				vote_uids = get(obj, "vote_uids");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getOption_name() {
		return option_name;
	}

	public String getVote_num() {
		return vote_num;
	}

	public String getProportion() {
		return proportion;
	}

	public String getVote_uids() {
		return vote_uids;
	}

}
