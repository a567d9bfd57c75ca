/*
 * Holds one radio list entry parsed from a JSON object. Its string getters turn null into "" so
 * callers need no null checks. The JSON constructor fills every field except the play state. The
 * one-argument constructor sets only the audio type and leaves the rest null until setters run.
 * isPlaying starts at "0" and is never read from JSON, so it is local state that the caller
 * changes through setIsPlaying.
 */
package org.lanvavo.dingwork.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class RadioItemlistBean extends BaseRequest implements Serializable {
	/**
	 * Keeps the serialized form readable across builds as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = -6545031822899086661L;

	private String cid;
	private String radioid;
	private String audio;
	private String img;
	private String date;
	private String title;//文件标题
	private String titledesc;
	private String sid;
	private String audio_type;//音频类型

	// 已读未读状态
	private String is_read;
	// 播放状态，默认 "0"
	private String isPlaying = "0";

	/**
	 * A null obj leaves every parsed field null, so the getters return "" for them. A
	 * JSONException from any read stops parsing and is rethrown as DataParseException.
	 */
	public RadioItemlistBean(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				cid = get(obj, "cid");
				sid = get(obj, "sid");
				title = get(obj, "title");
				titledesc = get(obj, "titledesc");
				audio = get(obj, "audio");
				audio_type = get(obj, "audio_type");
				radioid = get(obj, "radioid");
				date = get(obj, "date");
				img = get(obj, "img");
				is_read = get(obj, "is_read");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
/**
 * Builds an entry from an audio type alone, with no JSON; isPlaying keeps its "0" default.
 */
public RadioItemlistBean(String type){
	audio_type = type;
}
	public String getCid() {
		return cid == null ? "" : cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSid() {
		return sid == null ? "" : sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitledesc() {
		return titledesc == null ? "" : titledesc;
	}

	public void setTitledesc(String titledesc) {
		this.titledesc = titledesc;
	}

	public String getAudio() {
		return audio == null ? "" : audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getAudio_type() {
		return audio_type == null ? "" : audio_type;
	}

	public void setAudio_type(String audio_type) {
		this.audio_type = audio_type;
	}

	public String getRadioid() {
		return radioid == null ? "" : radioid;
	}

	public void setRadioid(String radioid) {
		this.radioid = radioid;
	}

	public String getDate() {
		return date == null ? "" : date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Falls back to "0", the field's initial value, if a caller stored null.
	 */
	public String getIsPlaying() {
		return isPlaying == null ? "0" : isPlaying;
	}

	public void setIsPlaying(String isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Unlike the other getters this returns the field as is, so callers must handle null.
	 */
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIs_read() {
		return is_read == null ? "" : is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

}
