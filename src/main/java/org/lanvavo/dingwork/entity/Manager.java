/*
 * Holds a manager's id and two avatar strings, filled either from a JSON object through the
 * inherited get helper or from three plain strings. It has getters only, so values are fixed after
 * construction.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Manager extends BaseRequest {
    private String id;// id
    private String avatar;// 头像

    public String getAvatar_large() {
        return avatar_large;
    }

    private String avatar_large;// 头像大图


    /**
     * In the JSON path the id comes from the "uid" key; a null object leaves all three fields
     * null, and a JSONException becomes a DataParseException.
     */
    public Manager(JSONObject jsonObject) throws DataParseException {
        if (jsonObject != null)
            try {
                id =  get(jsonObject, "uid");
                avatar = get(jsonObject, "avatar");
                avatar_large = get(jsonObject, "avatar_large");
                // Logs through the inherited log_i after the fields are set.
                log_i(toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
    }
    /**
     * Takes the values in the order id, avatar, avatar_large, matching what the JSON constructor
     * reads.
     */
    public Manager(String uid,String avatar,String avatar_large ) {
       this.id=uid;
       this.avatar=avatar;
        this.avatar_large=avatar_large;

    }
    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

}
