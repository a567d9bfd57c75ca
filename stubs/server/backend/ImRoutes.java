// Backend stand-in routes for the im part.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class ImRoutes {
	private ImRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		// Banned words, kept per list ("ft": Banchat, bad, badchat); "get" answers the list in msg.
		b.on("/v1/chat/changebanword", r -> {
			String ft = r.get("ft"), word = r.get("word");
			if ("add".equals(r.get("type"))) {
				if (store.find("banwords", w -> ft.equals(w.optString("ft")) && word.equals(w.optString("word"))).isEmpty())
					store.insert("banwords", new JSONObject().put("ft", ft).put("word", word));
			} else if ("del".equals(r.get("type"))) {
				store.remove("banwords", w -> ft.equals(w.optString("ft")) && word.equals(w.optString("word")));
			}
			JSONArray words = new JSONArray();
			for (JSONObject w : store.find("banwords", w -> ft.equals(w.optString("ft")))) words.put(w.optString("word"));
			StringBuilder msg = new StringBuilder();
			for (int i = 0; i < words.length(); i++) msg.append(i == 0 ? "" : ",").append(words.getString(i));
			return Reply.data(words).put("msg", msg.toString());
		});
	}
}
