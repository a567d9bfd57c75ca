/*
 * Holds one added-content entry with its creation time and author nickname, built either directly
 * from three values or from a server JSON object.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class AddContent extends BaseRequest {
    private String id;
    private String add_content;
    private String create_time;
    private String nickname;

    /**
     * Built locally without an id, so id stays null for entries that were not read from JSON.
     */
    public AddContent(String add_content, String create_time, String nickname) {
        this.add_content = add_content;
        this.create_time = create_time;
        this.nickname = nickname;
    }

    /**
     * Unlike the value constructor, this one also reads id; a null object leaves all four fields
     * null.
     */
    public AddContent(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                id = get(json, "id");
                add_content = get(json, "add_content");
                create_time = get(json, "create_time");
                nickname = get(json, "nickname");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getadd_content() {
        return add_content;
    }

    public String getcreate_time() {
        return create_time;
    }

    public String getnickname() {
        return nickname;
    }
}
