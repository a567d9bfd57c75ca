/*
 * Parses a pair of authority id strings from a JSON object, one under add_auth_id and one under
 * remove_auth_id; both stay null when the object is null.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class AddAuth extends BaseRequest {
    private String add_auth_id;
    private String remove_auth_id;

    public AddAuth(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                add_auth_id  = get(json, "add_auth_id");
                // Both keys are read inside one try, so an error on either one aborts construction
                // with DataParseException.
                remove_auth_id  = get(json, "remove_auth_id");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getadd_auth_id() {
        return add_auth_id;
    }
    public String getremove_auth_id() {
        return remove_auth_id;
    }

}
