package com.brirobex.audio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the play list: the audio url and title, the page it was started from, whether it
 * may be played (1) or not (0), the second it stops at (0: the end), and the caller's extra information (course id, cover image, ...).
 * It is stored as the JSON it was built from.
 */
public class AudioItem {
    private String url;
    private String title;
    private String webUrl;
    private int playPermission = 1;
    private int endTime;
    private JSONObject extraInfo;

    public AudioItem(JSONObject json) {
        url = json.optString("url");
        title = json.optString("title");
        webUrl = json.optString("webUrl");
        playPermission = json.optInt("playPermission", 1);
        endTime = json.optInt("endTime", 0);
        extraInfo = json.optJSONObject("extraInfo");
        if (extraInfo == null) {
            extraInfo = new JSONObject();
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("title", title);
            json.put("webUrl", webUrl);
            json.put("playPermission", playPermission);
            json.put("endTime", endTime);
            json.put("extraInfo", extraInfo);
        } catch (JSONException e) {
        }
        return json;
    }

    public String getUrl() {
        return url;
    }

    /** The audio to play (the url). */
    public String getPath() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.webUrl = pageUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.webUrl = baseUrl;
    }

    public int getPlayPermission() {
        return playPermission;
    }

    public void setPlayPermission(int playPermission) {
        this.playPermission = playPermission;
    }

    /** The second at which playback of this item stops; 0 plays it to the end. */
    public int getEndTime() {
        return endTime;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    /** The extra information, as the notification reads it ("img", "cid"). */
    public JSONObject getData() {
        return extraInfo;
    }
}
