// Backend stand-in routes for the im part.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class ImRoutes {
	private static final String SYS = "/web/webservice/system_service.php?action=";
	private static final int PAGE = 20;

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
		// Dings (light calls): a sent Ding is stored with its sender and the users it calls
		// (table "dingcalls"); its stop only records when the sender let go.
		b.on(SYS + "send_dingcall", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject call = new JSONObject(r.get("call"));
			JSONArray called = new JSONArray();
			for (String uid : call.optString("call_uids").split(",")) {
				JSONObject u = store.first("users", "id", uid);
				if (u != null) called.put(new JSONObject().put("uid", uid).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")).put("is_receipt", "0"));
			}
			long start = Long.parseLong(call.optString("starttimetamp", String.valueOf(System.currentTimeMillis())));
			store.insert("dingcalls", new JSONObject().put("post_uid", user.getString("id")).put("post_nickname", user.optString("nickname"))
					.put("content", call.optString("content")).put("audio", call.optString("audio")).put("duration", call.optString("duration"))
					.put("relation_type", call.optString("relation_type")).put("relation_id", call.optString("relation_id")).put("title", call.optString("title"))
					.put("workgroup_id", call.optString("workgroup_id")).put("starttimetamp", String.valueOf(start))
					.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(start)))
					.put("call_user_num", String.valueOf(called.length())).put("missed_user_num", String.valueOf(called.length()))
					.put("light_call_user_list", called));
			return Reply.infor(null);
		});
		b.on(SYS + "stop_dingcall", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject call = new JSONObject(r.get("call"));
			for (JSONObject d : store.find("dingcalls", d -> d.optString("post_uid").equals(user.optString("id")) && d.optString("starttimetamp").equals(call.optString("starttimetamp"))))
				d.put("stoptimetamp", call.optString("stoptimetamp"));
			return Reply.infor(null);
		});
		// A user's Ding record: the Dings the user sent or was called in, newest first, a page at a time.
		b.on(SYS + "get_user_light_call_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			String uid = r.get("uid");
			java.util.List<JSONObject> calls = store.find("dingcalls", d -> uid.equals(d.optString("post_uid")) || called(d, uid));
			java.util.Collections.reverse(calls);
			int page = r.get("page") == null ? 0 : Integer.parseInt(r.get("page"));
			return Reply.infor(calls.subList(Math.min(calls.size(), page * PAGE), Math.min(calls.size(), (page + 1) * PAGE)));
		});
		// A chat file downloaded from a friend: the call after it is answered.
		b.on(SYS + "receive_file_after", r -> CoreRoutes.byToken(store, r) == null ? Reply.fail("请重新登录", 200) : Reply.infor(null));
	}

	private static boolean called(JSONObject ding, String uid) {
		JSONArray users = ding.optJSONArray("light_call_user_list");
		for (int i = 0; users != null && i < users.length(); i++)
			if (uid.equals(users.optJSONObject(i).optString("uid"))) return true;
		return false;
	}
}
