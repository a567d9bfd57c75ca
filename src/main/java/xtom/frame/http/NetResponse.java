/*
 * Reads the common envelope of a JSON response into status, msg, current_time, error_code and a
 * cache flag. It accepts three shapes: a status field, an errcode with ret_code pair, or errcode
 * alone. status 1 means success and 0 failure, and an explicit error_code field overrides whatever
 * the earlier branch set.
 */
package xtom.frame.http;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class NetResponse extends BaseRequest {
    protected int status;
    protected String msg;
    protected String current_time;
    protected int error_code;
    protected boolean from_DdNetCache;
    public NetResponse() {}

    /**
     * A null json leaves every field at its default: status 0, error_code 0, strings null, flag
     * false. A value of the wrong type raises DataParseException.
     */
    public NetResponse(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                if (!json.isNull("status")) {
                    this.status = json.getInt("status");
                } else if (!json.isNull("errcode") && !json.isNull("ret_code")) {
                    this.status = json.getInt("errcode");
                    if (this.status == 200) {
                        this.status = 1;
                    } else {
                        this.status = 0;
                    }

                    this.error_code = json.getInt("ret_code");
                    if (this.error_code == 200) {
                        error_code = 0;
                    }

                    if (error_code == 499) {
                        error_code = 200;
                    }

                    if (error_code > 0) {
                        this.status = 0;
                    }
                } else if (!json.isNull("errcode")) {
                    this.error_code = json.getInt("errcode");
                    // In this shape, errcode 0 means success.
                    if (this.error_code == 0) {
                        this.status = 1;
                    } else {
                        this.status = 0;
                    }
                }

                this.msg = get(json, "msg");
                this.current_time = get(json, "current_time");
                if (!json.isNull("error_code")) {
                    this.error_code = json.getInt("error_code");
                }

                // The key's presence alone sets the flag; its value is not checked.
                if (!json.isNull("from_DdNetCache")) {
                    from_DdNetCache = true;
                }else{
                    from_DdNetCache = false;
                }
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public NetResponse(int status, String msg, int errcode) {
        this.status = status;
        this.msg = msg;
        this.error_code = errcode;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Returns an empty string where getMsg would return null.
     */
    public String getMsgStr() {
        return msg == null ? "" : msg;
    }

    public String getCurrent_time() {
        return this.current_time;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getError_code() {
        return this.error_code;
    }

    public boolean getFrom_DdNetCache() {
        return this.from_DdNetCache;
    }

    public void setFrom_DdNetCache(boolean from_DdNetCache) {
        this.from_DdNetCache = from_DdNetCache;
    }
}
