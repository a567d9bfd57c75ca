/*
 * Describes one function entry read from a JSON object through the inherited get helper. It maps
 * image to func_img, function_name to func_str, is_choose to func_seled and need_user_num to
 * numberhas. All five values stay strings with getters only.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class MoreFunction extends BaseRequest {
    public MoreFunction(JSONObject jsonObject) throws DataParseException
    {
        // A null object leaves all five fields null; a JSONException is rethrown as
        // DataParseException.
        if (jsonObject != null)
            try {
                id = get(jsonObject, "id");
                func_img = get(jsonObject,"image");
                func_str = get(jsonObject,"function_name");
                func_seled = get(jsonObject,"is_choose");
                numberhas = get(jsonObject,"need_user_num");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
    }
    private String id;// id
    private String func_img;
    private String func_str;
    private String func_seled;
    private String numberhas;
    public String getid(){return id;}
    public String getfunc_img(){return func_img;}
    public String getfunc_str(){return func_str;}
    public String getfunc_seled(){return func_seled;}
    public String getnumberhas(){return numberhas;}
}
