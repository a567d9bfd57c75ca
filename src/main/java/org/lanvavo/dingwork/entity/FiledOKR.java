package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class FiledOKR extends BaseRequest {

    private int okr_id; //OKR id
    private int is_filed; //是否归档
    private String filed_time; //归档时间


    /**
     * A null json leaves the ids and is_filed at 0 and filed_time null. A parse error is rethrown
     * as DataParseException.
     */
    public FiledOKR(JSONObject json) throws DataParseException {
        super();
        if (json != null) {
            try {
                this.okr_id = getInt(json, "okr_id");
                this.is_filed = getInt(json, "is_filed");
                this.filed_time = get(json, "filed_time");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }


    public int getokr_id() {
        return okr_id;
    }


    public int getis_filed() {
        return is_filed;
    }

    public String gettfiled_time() {
        return filed_time;
    }
}
