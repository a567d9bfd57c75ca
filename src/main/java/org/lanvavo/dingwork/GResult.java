/*
 * Parses a JSON response envelope into status fields inherited from BaseResult, plus a list of
 * items built by the subclass's parse method. The constructor maps errcode to status and
 * error_code and copies msg and the time fields. It then reads data either as an array of objects
 * or as an object holding totalCount and listItems. Any JSONException is rethrown as
 * DataParseException, so a malformed envelope fails the whole construction.
 */
package org.lanvavo.dingwork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public abstract class GResult<T> extends BaseResult{
    /**
     * Stays empty for null input, a missing data field, or a totalCount of "0".
     */
    private ArrayList<T> objects = new  ArrayList<T>();
    private String totalCount;
    private String jsonInfoString;//直接返回data数据json
    private String workmate_time;

    public GResult(JSONObject resobj) throws DataParseException {
        // A null response leaves every field at its default and the list empty.
        if (resobj == null) {
            return;
        }
        try {
            isNewApi = false;
            jsonString = resobj.toString();
            // errcode 200 gives status 1 and error_code 0, 401 gives error_code 1401, and any
            // other code is copied with status 0; without errcode the inherited status fields are
            // left untouched.
            if (!resobj.isNull("errcode")) {
                final int errcode = resobj.getInt("errcode");
                if (errcode == 200) {
                    status = 1;
                    error_code = 0;
                } else if (errcode == 401) {
                    status = 0;
                    error_code = 1401;
                } else {
                    status = 0;
                    error_code = errcode;
                }
            }
            msg = get(resobj, "msg");
            current_time = get(resobj, "current_time");
            workmate_time = get(resobj, "workmate_time");
            if (!resobj.isNull("data") && !isNull(resobj.getString("data"))) {
                jsonInfoString=resobj.getString("data");
                Object obj = resobj.get("data");
                if (obj instanceof JSONArray) {
                    JSONArray mJson = (JSONArray) resobj.get("data");
                    boolean isJson = false;
                    int len = mJson.length();
                    // Items are parsed only when the first element is an object, so an array of
                    // strings or numbers yields an empty list, while a later non-object element
                    // makes getJSONObject throw.
                    if (len > 0 && mJson.get(0) instanceof JSONObject) {
                        isJson = true;
                    }
                    for (int i = 0; i < len; i++) {
                        if (isJson) {
                            objects.add(parse(mJson.getJSONObject(i)));
                        }
                    }
                } else {
                    // Data that is neither array nor object, such as a plain string, makes
                    // getJSONObject throw and ends as DataParseException.
                    JSONObject jdata = resobj.getJSONObject("data");
                    if (!jdata.isNull("totalCount")
                            && !isNull(jdata.getString("totalCount"))) {
                        totalCount = get(jdata, "totalCount");
                    }
                    // A totalCount of "0" stops here, before listItems is read.
                    if ("0".equals(totalCount)) {
                        return;
                    }
                    if (!jdata.isNull("listItems")
                            && !isNull(jdata.getString("listItems"))) {
                        JSONArray jsonobjs = jdata.getJSONArray("listItems");
                        int len = jsonobjs.length();
                        for (int i = 0; i < len; i++) {
                            objects.add(parse(jsonobjs.getJSONObject(i)));
                        }
                    } else {
                        // Without listItems the whole data object is parsed as the single item.
                        objects.add(parse(jdata));
                    }
                }
            }
        } catch (JSONException ex) {
            throw new DataParseException(ex);
        }
    }

    public abstract T parse(JSONObject jobj) throws DataParseException;

    public ArrayList<T> getObjects() {
        return objects;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * Returns 0 when totalCount is absent or not a number, because Integer.parseInt throws
     * NumberFormatException for both null and non-numeric text.
     */
    public int getTotalCount_int() {
        int count = 0;
        try {
            count = Integer.parseInt(totalCount);
        } catch (NumberFormatException e) {
        }
        return count;
    }

    public T parseint(int json) {
        return null;
    }

    public String getWorkmate_time() {
        return workmate_time;
    }

    public String getJsonInfoString() {
        return jsonInfoString;
    }
}
