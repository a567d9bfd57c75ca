/*
 * Wraps one value, new_phones, read from a JSON object through the inherited get helper; a null
 * object leaves it null and a JSONException becomes a DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class MergePbResult extends BaseRequest {

    private String new_phones;

    public MergePbResult(JSONObject jsonObject) throws DataParseException {
        if (jsonObject != null) {
            try {
                new_phones = get(jsonObject, "new_phones");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getNew_phones() {
        return new_phones;
    }
}
