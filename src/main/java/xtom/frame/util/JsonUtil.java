/*
 * Parses a response body into a JSONObject after dropping a leading byte order mark and
 * surrounding whitespace.
 */
package xtom.frame.util;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public class JsonUtil {
    /**
     * 解析ResultBody字符串，生成JSONObject对象
     */
    public static JSONObject parseJsonObject(String bodyStr) throws DataParseException {
        if (bodyStr != null && bodyStr.startsWith("\ufeff")) {
            bodyStr = bodyStr.substring(1);
        }
        try {
            // Any failure, including a null body reaching trim, is wrapped in DataParseException.
            return new JSONObject(bodyStr.trim());
        } catch (final Exception e) {
            throw new DataParseException(e);
        }
    }
}
