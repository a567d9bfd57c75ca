/*
 * Parses a vote's full detail from a JSON object: identifiers, status, type, anonymity flag,
 * participant counts, text, images and times, plus a list of choice strings and a list of
 * VoteResult entries. Scalars go through BaseRequest's get helper and stay strings, including the
 * counts. Both lists keep array order and are empty, not null, when their key is missing or JSON
 * null. With a null obj every field, the lists included, stays null.
 */
package org.lanvavo.dingwork.entity;

import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class VoteDetail extends BaseRequest {
	private String id;
	private String workgroup_id;
	private String post_uid;
	private String vote_status;
	private String vote_type;
	private String is_anonymous;
	private String total_user_num;
	private String finish_user_num;
	private String title;
	private String content;
	private String post_nickname;
	private String image_str;
	private String image_thumb;
	private String create_time;
	private String end_time;
	private ArrayList<String> choices;
	private ArrayList<VoteResult> voteResults;

	public VoteDetail(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				id = get(obj, "id");
				workgroup_id = get(obj, "workgroup_id");
				post_uid = get(obj, "post_uid");
				vote_status = get(obj, "vote_status");
				vote_type = get(obj, "vote_type");
				is_anonymous = get(obj, "is_anonymous");
				// The counts stay text. For example, total_user_num "10" and finish_user_num "4"
				// must be parsed to ints before computing 4 of 10 finished.
				total_user_num = get(obj, "total_user_num");
				finish_user_num = get(obj, "finish_user_num");
				title = get(obj, "title");
				content = get(obj, "content");
				post_nickname = get(obj, "post_nickname");
				image_str = get(obj, "image_str");
				image_thumb = get(obj, "image_thumb");
				create_time = get(obj, "create_time");
				end_time = get(obj, "end_time");
				choices = new ArrayList<String>();
				if (!obj.isNull("choices")) {
					JSONArray arr = obj.getJSONArray("choices");
					for (int i = 0; i < arr.length(); i++) {
						// Choices keep array order, so index i in this list matches position i of
						// the JSON choices array.
						choices.add(arr.getString(i));
					}
				}
				voteResults = new ArrayList<VoteResult>();
				if (!obj.isNull("voteResults")) {
					JSONArray arr = obj.getJSONArray("voteResults");
					for (int i = 0; i < arr.length(); i++) {
						// Each element must be a JSON object. Any other value makes getJSONObject
						// throw, and the whole detail fails with DataParseException rather than
						// skipping that entry.
						voteResults.add(new VoteResult(arr.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getWorkgroup_id() {
		return workgroup_id;
	}

	public String getPost_uid() {
		return post_uid;
	}

	public String getVote_status() {
		return vote_status;
	}

	public String getVote_type() {
		return vote_type;
	}

	public String getIs_anonymous() {
		return is_anonymous;
	}

	public String getTotal_user_num() {
		return total_user_num;
	}

	public String getFinish_user_num() {
		return finish_user_num;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPost_nickname() {
		return post_nickname;
	}

	public String getImage_str() {
		return image_str;
	}

	public String getImage_thumb() {
		return image_thumb;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public ArrayList<String> getChoices() {
		return choices;
	}

	public ArrayList<VoteResult> getVoteResults() {
		return voteResults;
	}

}
