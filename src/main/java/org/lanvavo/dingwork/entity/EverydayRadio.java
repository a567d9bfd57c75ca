package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class EverydayRadio extends BaseRequest {

    private String radioid;
    private String date;
    /**
     * Both lists start empty, so the getters return an empty list, not null, when the keys are
     * absent.
     */
    private ArrayList<RadioItemlistBean> itemlist = new ArrayList<>();
    private ArrayList<RadioItemlistBean> history = new ArrayList<>();


    public EverydayRadio(JSONObject json) throws DataParseException {
        // No braces: the whole try block is the body of this if, so a null json leaves everything
        // unset.
        if (json != null)
            try {
                this.radioid = get(json, "radioid");
                this.date = get(json, "date");
                // A list is skipped when its key is JSON null or its string form fails
                // BaseRequest's isNull check. Otherwise it must be an array of objects.
                if (!json.isNull("itemlist") && !isNull(json.getString("itemlist"))) {
                    JSONArray itemlist = json.getJSONArray("itemlist");
                    int itemlistLength = itemlist.length();
                    for (int i = 0; i < itemlistLength; i++) {
                        JSONObject obj = itemlist.getJSONObject(i);
                        this.itemlist.add(new RadioItemlistBean(obj));
                    }

                }
                if (!json.isNull("history") && !isNull(json.getString("history"))) {
                    JSONArray history = json.getJSONArray("history");
                    int historyLength = history.length();
                    for (int i = 0; i < historyLength; i++) {
                        JSONObject obj = history.getJSONObject(i);
                        this.history.add(new RadioItemlistBean(obj));
                    }
                }

            } catch (JSONException e) {
                throw new DataParseException(e);
            }
    }


    public String getRadioid() {
        return radioid;
    }

    public void setRadioid(String radioid) {
        this.radioid = radioid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<RadioItemlistBean> getItemlist() {
        return itemlist;
    }

    public void setItemlist(ArrayList<RadioItemlistBean> itemlist) {
        this.itemlist = itemlist;
    }

    public ArrayList<RadioItemlistBean> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<RadioItemlistBean> history) {
        this.history = history;
    }
}
