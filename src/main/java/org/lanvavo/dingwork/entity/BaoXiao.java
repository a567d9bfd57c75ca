/*
 * Holds one expense line (type, amount, content, images and an attached file) parsed from JSON, or
 * built empty and filled through its public fields. getOneStr flattens it into a single delimited
 * string.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

/*
报销
 */

public class BaoXiao extends BaseRequest{
    public String type;
    public String money;
    public String content;
    public String imgstr;
    public String file_path;
    public String file_name;
    public long file_size;
    public String image_str;
    public String image_thumb_str;

    public BaoXiao(JSONObject jo) throws DataParseException {
        if (jo != null) {
            try {
                type = get(jo, "type");
                money = get(jo, "money");
                content = get(jo, "content");
                imgstr = get(jo, "imgstr");
                // The field is named file_path but is filled from the "file_url" key.
                file_path = get(jo, "file_url");
                file_name = get(jo, "file_name");
                file_size = getlong(jo,"file_size");
                image_str = get(jo, "image_str");
                image_thumb_str = get(jo, "image_thumb_str");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public BaoXiao(){

    }

    /**
     * Replaces each null string field with a single space, which changes the object itself, then
     * joins seven values with the separator "a#_@". image_str and image_thumb_str are not
     * included. For example, with type "1", money "20", the other strings null and file_size 0,
     * the result is "1a#_@20a#_@ a#_@ a#_@ a#_@ a#_@0".
     */
    public String getOneStr(){
		if(type==null)type=" ";
		if(money==null)money=" ";
		if(content==null)content=" ";
        if(imgstr==null)imgstr=" ";
		if(file_path==null)file_path=" ";
		if(file_name==null)file_name=" ";
			return type+"a#_@"+
                    money+"a#_@"+
                    content+"a#_@"+
                    imgstr+"a#_@"+
                    file_path+"a#_@"+
					file_name+"a#_@"+
					file_size;
    }

}
