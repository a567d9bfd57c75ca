// The backend stand-in's store: named tables of JSON rows, each row given an increasing "id".
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private int nextId = 1000;

	public synchronized JSONObject insert(String table, JSONObject row) throws Exception {
		if (!row.has("id")) row.put("id", String.valueOf(nextId++));
		rows(table).add(row);
		return row;
	}

	public synchronized List<JSONObject> find(String table, Predicate<JSONObject> where) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows(table)) if (where.test(row)) out.add(row);
		return out;
	}

	public synchronized JSONObject first(String table, String key, String value) {
		for (JSONObject row : rows(table)) if (value != null && value.equals(row.optString(key, null))) return row;
		return null;
	}

	public synchronized boolean remove(String table, Predicate<JSONObject> where) {
		return rows(table).removeIf(where);
	}

	public synchronized void clear() {
		tables.clear();
	}

	private List<JSONObject> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}
}
