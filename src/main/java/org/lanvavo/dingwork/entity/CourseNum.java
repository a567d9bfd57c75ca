/*
 * Reads a single "feed_num" string from JSON and exposes it through a getter and setter. A parse
 * failure is rethrown as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class CourseNum extends BaseRequest{

    private String feed_num;

    public CourseNum(JSONObject jo) throws DataParseException {
        if(jo!=null){
            try {
                feed_num = get(jo,"feed_num");
                // Logs this object's default toString after the field is read.
                log_i(this.toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getFeed_num() {
        return feed_num;
    }

    public void setFeed_num(String feed_num) {
        this.feed_num = feed_num;
    }
}
