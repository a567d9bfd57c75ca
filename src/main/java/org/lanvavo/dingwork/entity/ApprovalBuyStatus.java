/*
 * Reads one integer status from a JSON object into a public field; a null object leaves status at
 * 0, and JSON errors become DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class ApprovalBuyStatus extends BaseRequest {
    public int status;

    public ApprovalBuyStatus(JSONObject json) throws DataParseException {
        if (json != null) {
            try {

              status = getInt(json,"status");

            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }
}
