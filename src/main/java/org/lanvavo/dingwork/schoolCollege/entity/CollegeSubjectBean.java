/*
 * Holds one subject entry parsed from a JSON object. String fields, count included, come through
 * the inherited get helper, and is_bought is read with getInt only when present and not null.
 * There is no no-argument constructor, so an instance is built only from JSON, and a null json
 * leaves every field unset. A JSONException becomes DataParseException.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class CollegeSubjectBean extends BaseRequest {
    private String id;
    private String title;
    private String sname;
    private String price;
    private String original_price;
    private String img;
    private String count;
    private String keytype;
    private String  type;
    /**
     * is_bought stays 0 when the key is missing or JSON null.
     */
    private int  is_bought;
    public CollegeSubjectBean(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                img = get(json, "img");
                id = get(json, "id");
                title = get(json, "title");
                sname = get(json, "sname");
                price = get(json, "price");
                original_price = get(json, "original_price");
                count = get(json, "count");
                keytype = get(json, "keytype");
                type =get(json,"type");
                if (!json.isNull("is_bought")) {
                    is_bought = json.getInt("is_bought");
                }
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getId() {
        // Returns "-1" for a null or empty id, so an id of "" reads as "-1" and callers always get
        // a non-empty string.
        return TextUtils.isEmpty(id) ? "-1" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getIs_bought() {
        return is_bought;
    }

    public void setIs_bought(int is_bought) {
        this.is_bought = is_bought;
    }

    /**
     * keytype, original_price and type read as "" when null. Title, sname, price, img and count
     * can still return null.
     */
    public String getKeytype() {
        return keytype == null ? "" : keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public String getOriginal_price() {
        return original_price == null ? "" : original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    /**
     * Prints raw field values, so nulls appear as null rather than as the defaults the getters
     * give.
     */
    @Override
    public String toString() {
        return "CollegeSubjectBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", sname='" + sname + '\'' +
                ", price='" + price + '\'' +
                ", original_price='" + original_price + '\'' +
                ", img='" + img + '\'' +
                ", count='" + count + '\'' +
                ", keytype='" + keytype + '\'' +
                ", is_bought=" + is_bought +
                '}';
    }

    public String getType() {
        return type==null?"":type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
