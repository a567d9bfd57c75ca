package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class FiledReport extends BaseRequest {

    private int workreport_id; //工作报告id
    private int is_filed; //是否归档
    private String filed_time; //归档时间


    /**
     * A null json leaves the ids and is_filed at 0 and filed_time null. A parse error is rethrown
     * as DataParseException.
     */
    public FiledReport(JSONObject json) throws DataParseException {
        super();
        if (json != null) {
            try {
                this.workreport_id = getInt(json, "workreport_id");
                this.is_filed = getInt(json, "is_filed");
                this.filed_time = get(json, "filed_time");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }


    /**
     * Getter name differs from the field; it returns workreport_id.
     */
    public int getreport_id() {
        return workreport_id;
    }


    public int getis_filed() {
        return is_filed;
    }

    public String gettfiled_time() {
        return filed_time;
    }
}
