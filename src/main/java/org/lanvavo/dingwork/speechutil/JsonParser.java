/*
 * Joins the first candidate of each word: {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} yields
 * "abc".
 */
package org.lanvavo.dingwork.speechutil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析语音听写的结果：ws 数组里每个词取 cw 的第一个候选 w，依次拼接
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        // Any JSON error, including a missing "ws" or an empty "cw" array, stops parsing. The
        // words joined so far are returned, which is "" when the input itself is not valid JSON.
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
