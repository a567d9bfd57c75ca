/*
 * Parses a search response into two lists of CollegeContentBean, sp and item, each filled from the
 * JSON array of the same name when that key is present and not null. A missing key leaves its list
 * empty. An element that fails to parse aborts the constructor with DataParseException.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class CollegeSearchResult extends BaseRequest {
    private ArrayList<CollegeContentBean> sp = new ArrayList<>();
    private ArrayList<CollegeContentBean> item = new ArrayList<>();

    public CollegeSearchResult() {
    }

    public CollegeSearchResult(JSONObject json) throws DataParseException {
        if (json != null) {
            try {
                // array and length are reused by both loops. The second block overwrites them
                // before use.
                JSONArray array;
                int length;
                if (!json.isNull("sp") && !isNull(json.getString("sp"))) {
                    array = json.getJSONArray("sp");
                    length = array.length();
                    for (int i = 0; i < length; i++) {
                        CollegeContentBean temp = new CollegeContentBean(array.getJSONObject(i));
                        sp.add(temp);
                    }
                }
                if (!json.isNull("item") && !isNull(json.getString("item"))) {
                    array = json.getJSONArray("item");
                    length = array.length();
                    for (int i = 0; i < length; i++) {
                        CollegeContentBean temp = new CollegeContentBean(array.getJSONObject(i));
                        item.add(temp);
                    }
                }
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public ArrayList<CollegeContentBean> getSp() {
        // Falls back to a new empty list only when a setter stored null. That fallback is
        // detached, so adding to it does not change this result.
        return sp == null ? new ArrayList<CollegeContentBean>() : sp;
    }

    public void setSp(ArrayList<CollegeContentBean> sp) {
        this.sp = sp;
    }

    public ArrayList<CollegeContentBean> getItem() {
        // Same null fallback as getSp, applied to the item list.
        return item == null ? new ArrayList<CollegeContentBean>() : item;
    }

    public void setItem(ArrayList<CollegeContentBean> item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "CollegeSearchResult{" +
                "sp=" + sp +
                ", item=" + item +
                '}';
    }
}
