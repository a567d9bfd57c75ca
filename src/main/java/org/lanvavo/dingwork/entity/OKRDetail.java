/*
 * Holds the detail of one OKR entry, built either from a server JSON object with a nested list of
 * OKRInfoProgress records, or from an OKRInfo item. Counts and scores such as reply_num and
 * final_score are kept as strings. okr_status is the only field with a setter, so it is the one
 * value callers can change after construction.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class OKRDetail extends BaseRequest {
	private String reply_num;
	private ArrayList<OKRInfoProgress> allProgressLists;
	private String is_delete;
	private String okr_status;
	private String post_uid;
	private String is_score;
	private String score_num;
	private String final_score;
	private String objective;
	private String key_result;
	private String start_date;
	private String end_date;
	private String post_nickname;
	private String create_time;
	private String workgroup_id;

	/**
	 * A null obj leaves every field null, allProgressLists included. Otherwise the progress list
	 * is parsed before the plain fields, so a bad progress item throws before any of those fields
	 * is read.
	 */
	public OKRDetail(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				reply_num = get(obj, "reply_num");
				// The list is created before the key check, so after a parse from a non-null
				// object it is never null, though it may be empty.
				allProgressLists = new ArrayList<OKRInfoProgress>();
				// isNull is true both for a missing key and for a JSON null, and either case
				// leaves the list empty.
				if (!obj.isNull("allProgressLists")) {
					// getJSONArray throws JSONException when the value is not an array, which
					// surfaces as DataParseException.
					JSONArray arr = obj.getJSONArray("allProgressLists");
					for (int i = 0; i < arr.length(); i++) {
						// getJSONObject throws JSONException for an element that is not an object.
						// The elements reach OKRInfoProgress in array order, so list positions
						// match the JSON.
						allProgressLists.add(new OKRInfoProgress(arr.getJSONObject(i)));
					}
				}
				is_delete = get(obj, "is_delete");
				okr_status = get(obj, "okr_status");
				post_uid = get(obj, "post_uid");
				is_score = get(obj, "is_score");
				score_num = get(obj, "score_num");
				final_score = get(obj, "final_score");
				objective = get(obj, "objective");
				key_result = get(obj, "key_result");
				start_date = get(obj, "start_date");
				end_date = get(obj, "end_date");
				post_nickname = get(obj, "post_nickname");
				create_time = get(obj, "create_time");
				workgroup_id = get(obj, "workgroup_id");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * The detail known from a list item before the server's answer arrives.
	 */
	public OKRDetail(OKRInfo okrInfo) {
		this.objective = okrInfo.getObjective();
		this.key_result = okrInfo.getKey_result();
		this.start_date = okrInfo.getStart_date();
		this.end_date = okrInfo.getEnd_date();
		this.post_uid = okrInfo.getPost_uid();
		this.post_nickname = okrInfo.getPost_nickname();
		this.create_time = okrInfo.getCreate_time();
		this.workgroup_id = okrInfo.getWorkgroup_id();
		// String.valueOf stores the status in the same string form the JSON path uses; a status of
		// 1 becomes "1".
		this.okr_status = String.valueOf(okrInfo.getOkr_status());
		// A record of the local database is one not deleted.
		this.is_delete = "0";
	}

	public String getReply_num() {
		return reply_num;
	}

	public ArrayList<OKRInfoProgress> getAllProgressLists() {
		return allProgressLists;
	}

	public String getIs_delete() {
		return is_delete;
	}

	public String getOkr_status() {
		return okr_status;
	}

	public String getPost_uid() {
		return post_uid;
	}

	public String getIs_score() {
		return is_score;
	}

	public String getScore_num() {
		return score_num;
	}

	public String getFinal_score() {
		return final_score;
	}

	public String getObjective() {
		return objective;
	}

	public String getKey_result() {
		return key_result;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getPost_nickname() {
		return post_nickname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getWorkgroup_id() {
		return workgroup_id;
	}

	/**
	 * Replaces the status on this object only; no other field is touched.
	 */
	public void setOkr_status(String okr_status) {
		this.okr_status = okr_status;
	}

}
