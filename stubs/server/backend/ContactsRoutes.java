// Backend stand-in routes for the contacts part: OAuth access tokens for the organisation service,
// companies (table "workgroups", group_type 2, with a "members" list of uids) and their membership
// (table "members" rows {company_id, uid, role, node_id}), departments, invitations, teams.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

final class ContactsRoutes {
	private static final String ORG = "/v1/organization/";

	private ContactsRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		b.on("/v1/oauth/token", r -> {
			JSONObject user = null;
			if ("refresh_token".equals(r.get("grant_type"))) {
				JSONObject old = store.first("access_tokens", "refresh_token", r.get("refresh_token"));
				if (old != null) user = store.first("users", "id", old.optString("uid"));
			} else {
				user = CoreRoutes.byToken(store, r);
			}
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject token = store.insert("access_tokens", new JSONObject().put("uid", user.getString("id"))
					.put("access_token", UUID.randomUUID().toString().replace("-", ""))
					.put("refresh_token", UUID.randomUUID().toString().replace("-", "")));
			return Reply.data200(new JSONObject(token.toString()).put("expires_in", 7200).put("refresh_expires_in", 30 * 86400));
		});
		b.on("/web/webservice/system_service.php?action=get_workmate_data", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			java.util.List<JSONObject> mates = workmates(store, user.getString("id"));
			// The caller is always among the listed users, with no company (workgroup 0) when in none.
			if (mates.isEmpty()) mates.add(new JSONObject().put("uid", user.get("id")).put("nickname", user.optString("nickname"))
					.put("avatar", user.optString("avatar")).put("mobile", user.optString("mobile")).put("workgroup_id", "0").put("is_activated", 1));
			return Reply.infor(mates);
		});
		b.on(ORG + "companies", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String uid = user.getString("id");
			JSONObject company = store.insert("workgroups", new JSONObject().put("nickname", r.get("fullname"))
					.put("short_name", r.get("shortname")).put("group_type", 2).put("parent_id", "0")
					.put("lng", r.get("lng")).put("lat", r.get("lat")).put("location", r.get("location"))
					.put("creator", uid).put("created_at", now()).put("add_at", now()).put("members", new JSONArray().put(uid)));
			company.put("group_id", company.getString("id")).put("company_id", company.getString("id"));
			store.insert("members", new JSONObject().put("company_id", company.getString("id")).put("uid", uid)
					.put("role", "admin").put("node_id", company.getString("id")));
			return Reply.data200(company).put("current_time", now());
		});
	}

	/** The caller's colleagues: one row for each membership in the companies the caller belongs to. */
	static java.util.List<JSONObject> workmates(Store store, String uid) throws Exception {
		java.util.Set<String> companies = new java.util.HashSet<>();
		for (JSONObject m : store.find("members", m -> m.optString("uid").equals(uid))) companies.add(m.optString("company_id"));
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		for (JSONObject m : store.find("members", m -> companies.contains(m.optString("company_id")))) {
			JSONObject u = store.first("users", "id", m.optString("uid"));
			if (u == null) continue;
			out.add(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
					.put("mobile", u.optString("mobile")).put("workgroup_id", m.optString("node_id")).put("is_workmate", 1)
					.put("is_activated", 1).put("role", m.optString("role")).put("job", m.optString("job")));
		}
		return out;
	}

	/** The caller: by token, or by the organisation service's access token. */
	static JSONObject user(Store store, Backend.Request r) {
		JSONObject user = CoreRoutes.byToken(store, r);
		if (user != null) return user;
		JSONObject token = store.first("access_tokens", "access_token", r.get("access_token"));
		return token == null ? null : store.first("users", "id", token.optString("uid"));
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
	}
}
