/*
 * Reads one app entry (id, name, two image fields, introduction and Android URL) from JSON. After
 * a successful read it passes its toString text to log_i. There are getters but no setters, so the
 * fields are set only at construction.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Apps extends BaseRequest {

    private String id;

    private String appname;

    private String image;

    private String image_large;

    private String introduction;

    private String android_url;

    public Apps(JSONObject obj) throws DataParseException {
        if (obj != null) {
            try {
                this.id = get(obj, "id");
                this.appname = get(obj, "appname");
                this.image = get(obj, "image");
                this.image_large = get(obj, "image_large");
                this.introduction = get(obj, "introduction");
                this.android_url = get(obj, "android_url");
                log_i(toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    @Override
    public String toString() {
        // Includes only id, appname and android_url, so the logged line leaves out the image and
        // introduction fields.
        return "Apps [id=" + id + ",appname=" + appname + ",android_url =" + android_url + "]";
    }

    public String getId() {
        return id;
    }


    public String getappname() {
        return appname;
    }


    public String getimage() {
        return image;
    }


    public String getimage_large() {
        return image_large;
    }


    public String getintroduction() {
        return introduction;
    }


    public String getandroid_url() {
        return android_url;
    }

}
