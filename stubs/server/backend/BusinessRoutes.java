// Backend stand-in routes for the business part: media accounts (open, centre, articles, follows,
// visitors, fans). Accounts live in "media_accounts", articles in "media_articles", follows in
// "media_attention", visits in "media_visits".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class BusinessRoutes {
	private BusinessRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		// The user's media accounts, as the "me" tab and the publishing screens read them.
		b.on("/app/company/center", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("user_id"));
			return Reply.data(new JSONObject()
					.put("user", account == null ? JSONObject.NULL : personal(store, account))
					.put("company", new JSONArray())
					.put("allcompanys", new JSONArray()));
		});
		b.on("/app/company/userOpen", r -> {
			if (store.first("media_accounts", "user_id", r.get("user_id")) == null) {
				JSONObject user = store.first("users", "id", r.get("user_id"));
				store.insert("media_accounts", new JSONObject().put("user_id", r.get("user_id"))
						.put("user_name", user == null ? r.get("user_id") : user.optString("nickname"))
						.put("avatar", user == null ? "" : user.optString("avatar")).put("abstract", "")
						.put("createtime", now()));
			}
			return Reply.data(new JSONObject());
		});
		b.on("/app/user/center", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("user_id"));
			return Reply.data(account == null ? new JSONObject().put("is_kong", "1") : personal(store, account));
		});
		b.on("/app/user/otherCenter", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("other_id"));
			if (account == null) return Reply.data(new JSONObject().put("is_kong", "1"));
			if (!r.get("other_id").equals(r.get("user_id")))
				store.insert("media_visits", new JSONObject().put("user_id", r.get("other_id")).put("visitor_id", r.get("user_id")).put("createtime", now()));
			boolean mine = following(store, r.get("user_id"), r.get("other_id"));
			boolean theirs = following(store, r.get("other_id"), r.get("user_id"));
			return Reply.data(personal(store, account).put("is_attention", mine ? (theirs ? "2" : "1") : "0"));
		});
		b.on("/app/media/addImageText", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("user_id"));
			if (account == null) return Reply.fail("未开通媒体号");
			JSONObject article = store.insert("media_articles", new JSONObject().put("author_id", r.get("user_id"))
					.put("user_name", account.optString("user_name")).put("avatar", account.optString("avatar"))
					.put("title", r.get("title")).put("content", r.get("content")).put("type", "0").put("media_type", "1")
					.put("pic", new JSONArray()).put("article_time", now()).put("status", "1"));
			return Reply.data(new JSONObject().put("id", article.get("id")));
		});
		b.on("/app/media/list", r -> Reply.data(new JSONArray(articles(store, r.get("user_id")))));
		b.on("/app/media/otherList", r -> Reply.data(new JSONArray(articles(store, r.get("other_id")))));
		// A follow names the followed account as attention_id; status "2" when both follow each other.
		b.on("/app/attention/addAttention", r -> {
			if (!following(store, r.get("user_id"), r.get("attention_id")))
				store.insert("media_attention", new JSONObject().put("user_id", r.get("user_id")).put("other_id", r.get("attention_id")).put("createtime", now()));
			return Reply.data(new JSONObject().put("status", following(store, r.get("attention_id"), r.get("user_id")) ? "2" : "1"));
		});
		b.on("/app/attention/cancleAttention", r -> {
			store.remove("media_attention", row -> row.optString("user_id").equals(r.get("user_id")) && row.optString("other_id").equals(r.get("attention_id")));
			return Reply.data(new JSONObject().put("status", "0"));
		});
		// Paid export of searched companies: one fee unit per company in the range; the order waits
		// for the payment, which the pay stand-in never makes.
		b.on("/app/user/fee", r -> {
			int count = Integer.parseInt(r.get("end")) - Integer.parseInt(r.get("start")) + 1;
			return Reply.data(new JSONObject().put("fee", count * EXPORT_FEE_PER_COMPANY));
		});
		b.on("/app/user/export", r -> {
			int count = Integer.parseInt(r.get("end")) - Integer.parseInt(r.get("start")) + 1;
			JSONObject order = store.insert("export_orders", new JSONObject().put("user_id", r.get("user_id"))
					.put("start", r.get("start")).put("end", r.get("end")).put("type", r.get("type")).put("filter", r.get("filter"))
					.put("pay_type", r.get("pay_type")).put("fee", count * EXPORT_FEE_PER_COMPANY).put("paid", "0").put("createtime", now()));
			return Reply.data(new JSONObject().put("order_string", "export_order_id=" + order.getString("id")));
		});
	}

	static final int EXPORT_FEE_PER_COMPANY = 1;

	private static JSONObject personal(Store store, JSONObject account) throws Exception {
		String id = account.optString("user_id");
		return new JSONObject(account.toString()).put("is_kong", "0")
				.put("article_num", String.valueOf(store.find("media_articles", a -> id.equals(a.optString("author_id"))).size()))
				.put("attention_num", String.valueOf(store.find("media_attention", a -> id.equals(a.optString("user_id"))).size()))
				.put("fans_num", String.valueOf(store.find("media_attention", a -> id.equals(a.optString("other_id"))).size()));
	}

	private static boolean following(Store store, String userId, String otherId) {
		return !store.find("media_attention", a -> a.optString("user_id").equals(userId) && a.optString("other_id").equals(otherId)).isEmpty();
	}

	private static List<JSONObject> articles(Store store, String authorId) {
		List<JSONObject> out = new ArrayList<>(store.find("media_articles", a -> a.optString("author_id").equals(authorId)));
		java.util.Collections.reverse(out);
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
