package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class ErrorLog extends BaseRequest {

    private String log; //错误日志

    public String getLog() {
        return log;
    }

    /**
     * A null json leaves log null. A JSONException is rethrown as DataParseException.
     */
    public ErrorLog(JSONObject json) throws DataParseException {
        super();
        if (json != null) {
            try {
                this.log = get(json, "log");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }

    }

}
