package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * Location record; longitude and latitude stay strings as sent, with no numeric parsing.
 */
public class FootMark extends BaseRequest {

    private String id;
    private String uid; //所属的uid
    private String lng; //经度
    private String lat; //纬度
    private String location; //位置
    private String create_time; //创建时间


    /**
     * A null json leaves every field null. A JSONException is rethrown as DataParseException, so
     * no partial record is returned.
     */
    public FootMark(JSONObject json) throws DataParseException {
        super();

        if (json != null) {
            try {
                this.id = get(json, "id");
                this.uid = get(json, "uid");
                this.lng = get(json, "lng");
                this.lat = get(json, "lat");
                this.location = get(json, "location");
                this.create_time = get(json, "create_time");

            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }

    }


    public String getid() {
        return this.id;
    }

    public String getuid() {
        return this.uid;
    }

    public String getlng() {
        return this.lng;
    }

    public String getlat() {
        return this.lat;
    }

    public String getlocation() {
        return this.location;
    }

    public String getcreate_time() {
        return this.create_time;
    }
}
