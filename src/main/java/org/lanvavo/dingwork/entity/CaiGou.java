/*
 * Holds one purchase line (name, spec, unit, price, quantity, content, images, file and total)
 * parsed from JSON or filled through public fields. getOneStr packs the main values into one
 * string separated by "a#_@".
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

/*
采购
 */

public class CaiGou extends BaseRequest {
    public String name;
    public String norms;
    public String unit;
    public String price;
    public String num;
    public String content;
    public String imgstr;
    public String file_path;
    public String file_name;
    public long file_size;
    public String total_price;
    public String image_str;
    public String image_thumb_str;

    public CaiGou(JSONObject jo) throws DataParseException {
        if (jo != null) {
            try {
                name = get(jo, "name");
                norms = get(jo, "norms");
                unit = get(jo, "unit");
                price = get(jo, "price");
                num = get(jo, "num");
                content = get(jo, "content");
                imgstr = get(jo, "imgstr");
                // file_path is filled from the "file_url" key, as in BaoXiao.
                file_path = get(jo, "file_url");
                file_name = get(jo, "file_name");
                file_size = getlong(jo,"file_size");
                total_price = get(jo, "total_price");
                image_str = get(jo, "image_str");
                image_thumb_str = get(jo, "image_thumb_str");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public CaiGou(){

    }

    /**
     * Replaces each null string field except total_price and the two image fields with a single
     * space, which changes the object itself. It then joins ten values in a fixed order with
     * "a#_@", ending with the numeric file_size. total_price, image_str and image_thumb_str are
     * left out, so a reader of this string must not expect them. For example, a purchase with only
     * name "A" and file_size 5 gives "Aa#_@ a#_@ a#_@ a#_@ a#_@ a#_@ a#_@ a#_@ a#_@5".
     */
    public String getOneStr(){
		if(name==null)name=" ";
		if(norms==null)norms=" ";
		if(unit==null)unit=" ";
        if(price==null)price=" ";
        if(num==null)num=" ";
		if(content==null)content=" ";
		if(imgstr==null)imgstr=" ";
		if(file_path==null)file_path=" ";
		if(file_name==null)file_name=" ";
		return name+"a#_@"+
                norms+"a#_@"+
                unit+"a#_@"+
				price+"a#_@"+
				num+"a#_@"+
                content+"a#_@"+
				imgstr+"a#_@"+
				file_path+"a#_@"+
				file_name+"a#_@"+
					file_size;
    }

}
