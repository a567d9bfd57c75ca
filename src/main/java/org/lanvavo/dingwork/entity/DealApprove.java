/*
 * Reads the id, approve_status and to_uid strings of one approval reply from JSON into public
 * fields.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

//批复
public class DealApprove extends BaseRequest {
    public String id;
    public String approve_status;
    public String to_uid;

    /**
     * All three fields stay null when the object is null. approve_status is kept as the raw
     * string, with no mapping to any fixed set of values.
     */
    public DealApprove(JSONObject josn) throws DataParseException {
        if(josn!=null){
            try {
                id = get(josn,"id");
                approve_status = get(josn,"approve_status");
                to_uid = get(josn,"to_uid");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }
}
