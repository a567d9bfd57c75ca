/*
 * Holds one lesson parsed from a JSON object and, because it extends LitePalSupport, can be stored
 * through LitePal. The constructor reads keys with org.json calls directly. String keys that are
 * missing or JSON null become Java null, and int keys use optInt, which falls back to 0. The
 * file_list array becomes QyxyFile objects in array order. After construction, only uids,
 * downfinish and status can be changed.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.exception.DataParseException;

public class QyxyLesson extends LitePalSupport {
	private int downfinish;
	private String lesson_name;
	private String author;
	private String lesson_book_name;
	private String business_name;
	private String status;
	private int length;
	private int type_color_rgb;
	private String cid;
	private String uids;
	private ArrayList<QyxyFile> file_list;


	/**
	 * With a null obj every field keeps its default, so getFile_list returns null. A JSONException
	 * from getString, getJSONArray or getJSONObject surfaces as DataParseException.
	 */
	public QyxyLesson(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				downfinish = obj.optInt("downfinish");
				lesson_name = obj.isNull("lesson_name") ? null : obj.getString("lesson_name");
				author = obj.isNull("author") ? null : obj.getString("author");
				lesson_book_name = obj.isNull("lesson_book_name") ? null : obj.getString("lesson_book_name");
				business_name = obj.isNull("business_name") ? null : obj.getString("business_name");
				status = obj.isNull("status") ? null : obj.getString("status");
				length = obj.optInt("length");
				type_color_rgb = obj.optInt("type_color_rgb");
				cid = obj.isNull("cid") ? null : obj.getString("cid");
				uids = obj.isNull("uids") ? null : obj.getString("uids");
				// The list is created before the key check, so a missing or JSON-null file_list
				// gives an empty list rather than null.
				file_list = new ArrayList<QyxyFile>();
				if (!obj.isNull("file_list")) {
					JSONArray arr = obj.getJSONArray("file_list");
					for (int i = 0; i < arr.length(); i++) {
						file_list.add(new QyxyFile(arr.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public int getDownfinish() {
		return downfinish;
	}

	public String getLesson_name() {
		return lesson_name;
	}

	public String getAuthor() {
		return author;
	}

	public String getLesson_book_name() {
		return lesson_book_name;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public String getStatus() {
		return status;
	}

	public int getLength() {
		return length;
	}

	public int getType_color_rgb() {
		return type_color_rgb;
	}

	public String getCid() {
		return cid;
	}

	public String getUids() {
		return uids;
	}

	public ArrayList<QyxyFile> getFile_list() {
		return file_list;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	public void setDownfinish(int downfinish) {
		this.downfinish = downfinish;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
