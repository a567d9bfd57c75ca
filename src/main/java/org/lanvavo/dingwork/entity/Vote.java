/*
 * Represents one vote item, built either from a JSON object or from stored values through the
 * eleven-argument constructor. The JSON path also reads sort_time and local_create_time, which the
 * value constructor leaves at null and 0. id, is_filed, deal_time, sort_time and local_create_time
 * are public fields. vote_status and vote_content also have setters, so they can be changed in
 * place.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Vote extends BaseRequest {
	private String sender_uid;
	private String sender_name;
	private String vote_status;
	private String vote_content;
	private String vote_title;
	private String create_time;
	public String deal_time;
	public int id;
	public int is_filed;
	private String filed_time;
	private String end_time;
	public String sort_time;
	public long local_create_time;

	/**
	 * A null obj leaves the strings null and id, is_filed and local_create_time at 0. Any
	 * JSONException from the helpers becomes DataParseException.
	 */
	public Vote(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				sender_uid = get(obj, "sender_uid");
				sender_name = get(obj, "sender_name");
				vote_status = get(obj, "vote_status");
				vote_content = get(obj, "vote_content");
				vote_title = get(obj, "vote_title");
				create_time = get(obj, "create_time");
				deal_time = get(obj, "deal_time");
				id = getInt(obj, "id");
				is_filed = getInt(obj, "is_filed");
				filed_time = get(obj, "filed_time");
				end_time = get(obj, "end_time");
				sort_time = get(obj, "sort_time");
				// Unlike the other keys, this uses optLong directly, which yields 0 when
				// local_create_time is absent or not numeric.
				local_create_time = obj.optLong("local_create_time");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * A row of VoteDBClient's table, in column order (local_creat_time left out).
	 */
	public Vote(int id, String sender_uid, String sender_name, String vote_status, String vote_title,
			String vote_content, String create_time, String deal_time, int is_filed, String filed_time,
			String end_time) {
		// Parameter order differs from field declaration order: vote_title comes before
		// vote_content. Swapping those two arguments would silently store the title as content.
		this.id = id;
		this.sender_uid = sender_uid;
		this.sender_name = sender_name;
		this.vote_status = vote_status;
		this.vote_title = vote_title;
		this.vote_content = vote_content;
		this.create_time = create_time;
		this.deal_time = deal_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.end_time = end_time;
	}

	public String getSender_uid() {
		return sender_uid;
	}

	public String getSender_name() {
		return sender_name;
	}

	public String getVote_status() {
		return vote_status;
	}

	public String getVote_content() {
		return vote_content;
	}

	public String getVote_title() {
		return vote_title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public int getId() {
		return id;
	}

	public int getis_filed() {
		return is_filed;
	}

	public String getFiled_time() {
		return filed_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setVote_status(String vote_status) {
		this.vote_status = vote_status;
	}

	public void setVote_content(String vote_content) {
		this.vote_content = vote_content;
	}

}
