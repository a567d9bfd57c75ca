/*
 * Reads the is_show value from a server JSON object into a read-only field; a null object skips
 * parsing and leaves the field null.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class AcShow extends BaseRequest {
    private String is_show;

    public AcShow(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                is_show = get(json, "is_show");

            } catch (JSONException e) {
                // Wrapping means callers deal with a single checked exception type for any parse
                // failure.
                throw new DataParseException(e);
            }
        }
    }

    public String getIs_show() {
        return is_show;
    }

}
