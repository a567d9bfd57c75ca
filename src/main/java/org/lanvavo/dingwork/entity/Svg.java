/*
 * Holds the string read from the JSON key "svg" and exposes it through a getter, with no setter.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Svg extends BaseRequest {

    private String svg_base64;

    public Svg(JSONObject obj) throws DataParseException {
        super();
        // A null obj leaves the value null; a JSONException becomes DataParseException.
        if (obj != null) {

            try {
                this.svg_base64 = get(obj, "svg");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }

        }
    }

    public String getSvg_base64() {
        return svg_base64;
    }
}
