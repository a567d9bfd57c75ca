package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class DoNum extends BaseRequest {

    private int task_do_num;


    /**
     * A null json leaves task_do_num at 0. A parse error is rethrown as DataParseException.
     */
    public DoNum(JSONObject json) throws DataParseException {
        super();
        if (json != null) {
            try {
                this.task_do_num = getInt(json, "task_do_num");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }


    /**
     * Getter name differs from the field; it returns task_do_num.
     */
    public int getdo_num() {
        return task_do_num;
    }
}
