/*
 * Holds one progress entry of an OKR as parsed from server JSON: text content, up to four images
 * each with a second large slot, an optional attached file, and who posted it and when. It is
 * filled only by the JSON constructor and then read through getters; there are no setters.
 */
package org.lanvavo.dingwork.entity;

import org.lanvavo.dingwork.approve.data.ApproveModelContentBean;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class OKRInfoProgress extends BaseRequest {
	private String file_url;
	private String content;
	private String create_time;
	/**
	 * The four image slots are parsed in parallel with the four image_large slots of the same
	 * index.
	 */
	private String image0;
	private String image1;
	private String image2;
	private String image3;
	private String image_large0;
	private String image_large1;
	private String image_large2;
	private String image_large3;
	private String schedule_type;
	private String post_nickname;
	private String post_uid;
	private String schedule_status;
	/**
	 * file_name, file_url and file_size are read independently, so one may be present while
	 * another is absent.
	 */
	private String file_name;
	private long file_size;

	public OKRInfoProgress(JSONObject obj) throws DataParseException {
		// A null obj leaves every field null and file_size 0; a JSONException from any field read
		// aborts parsing as DataParseException.
		if (obj != null) {
			try {
				file_url = get(obj, "file_url");
				content = get(obj, "content");
				create_time = get(obj, "create_time");
				image0 = get(obj, "image0");
				image1 = get(obj, "image1");
				image2 = get(obj, "image2");
				image3 = get(obj, "image3");
				image_large0 = get(obj, "image_large0");
				image_large1 = get(obj, "image_large1");
				image_large2 = get(obj, "image_large2");
				image_large3 = get(obj, "image_large3");
				schedule_type = get(obj, "schedule_type");
				post_nickname = get(obj, "post_nickname");
				post_uid = get(obj, "post_uid");
				schedule_status = get(obj, "schedule_status");
				file_name = get(obj, "file_name");
				// optLong never throws, so a missing or non-numeric file_size just gives 0 rather
				// than failing the whole entry.
				file_size = obj.optLong("file_size");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getFile_url() {
		return file_url;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImage0() {
		return image0;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public String getImage3() {
		return image3;
	}

	public String getImage_large0() {
		return image_large0;
	}

	public String getImage_large1() {
		return image_large1;
	}

	public String getImage_large2() {
		return image_large2;
	}

	public String getImage_large3() {
		return image_large3;
	}

	public String getSchedule_type() {
		return schedule_type;
	}

	public String getPost_nickname() {
		return post_nickname;
	}

	public String getPost_uid() {
		return post_uid;
	}

	public String getSchedule_status() {
		return schedule_status;
	}

	public String getFile_name() {
		return file_name;
	}

	public long getFile_size() {
		return file_size;
	}

}
