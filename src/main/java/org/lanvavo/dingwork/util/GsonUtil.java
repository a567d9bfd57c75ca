package org.lanvavo.dingwork.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON to beans and back with Gson.
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T toBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** A JSON array text to a list of beans of cls. */
	public static <T> List<T> toList(String json, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		JsonArray array = new JsonParser().parse(json).getAsJsonArray();
		for (JsonElement element : array) {
			list.add(gson.fromJson(element, cls));
		}
		return list;
	}

	public static <T> List<T> toList(JSONArray array, Class<T> cls) {
		return toList(array.toString(), cls);
	}

	/** A JSON object text to a map (raw: texts stay String, numbers come back as Double). */
	public static Map toMap(String json) {
		return gson.fromJson(json, Map.class);
	}
}
