/*
 * Holds whether the user has viewed a guide, read from the JSON key view into the field viewed;
 * the setter lets callers change the value after parsing.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class AppGuide extends BaseRequest {
    private String viewed;

    /**
     * get方法
     */
    public String getViewed() {
        return viewed;
    }

    /**
     * set方法
     */
    public void setViewed(String viewed) {
        this.viewed = viewed;
    }

    public AppGuide(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                // A null object skips parsing and leaves viewed null.
                viewed = get(json, "view");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

}
