/*
 * Parses one message entry from a server JSON object into public String fields, each read from the
 * key of the same name through BaseRequest's get helper.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class WorkMsg extends BaseRequest {
    public String id;
    public String task_id;
    public String from_uid;
    public String is_read;
    public String title;
    public String content;
    public String create_time;
    public String nickname;
    public String avatar;
    public String usercode;

    /**
     * A null object leaves every field null, and any JSONException is rethrown as
     * DataParseException. The fields are public and have no getters, so callers read and write
     * them directly.
     */
    public WorkMsg(JSONObject obj) throws DataParseException {
        if (obj != null) {
            try {
                this.id = get(obj, "id");
                this.task_id = get(obj, "task_id");
                this.from_uid = get(obj, "from_uid");
                this.is_read = get(obj, "is_read");
                this.title = get(obj, "title");
                this.content = get(obj, "content");
                this.create_time = get(obj, "create_time");
                this.nickname = get(obj, "nickname");
                this.avatar = get(obj, "avatar");
                this.usercode = get(obj, "usercode");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }
}
