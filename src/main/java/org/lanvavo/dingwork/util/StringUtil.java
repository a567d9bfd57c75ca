/*
 * Parses the query part of a URL into a map from each decoded parameter name to the list of its
 * decoded values, in the order they appear. Keys go into a HashMap, so the order of keys is not
 * kept.
 */
package org.lanvavo.dingwork.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtil {

    /**
     * Map<String, List<String>>    Map<参数名,参数值>
     * 参数名不重复，参数值集合可重复
     * 获取URL参数与对应值
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            // Splits on every '?': a URL with no '?' returns an empty map, and only the text
            // between the first and second '?' is parsed. For example, "x?a=1&a=2&b" gives a=[1,2]
            // and b=[""].
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // "a=b=c" yields value "b=c". "k" or "k=" yields "". A repeated key collects all
                    // its values in order.
                    String[] pair = param.split("=", 2);
                    // URLDecoder turns '+' into a space and %XX escapes into UTF-8 characters, in
                    // both names and values.
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it is rethrown as an AssertionError.
            throw new AssertionError(ex);
        }
    }
}
