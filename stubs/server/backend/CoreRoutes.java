// Backend stand-in routes for the start path: init, SMS codes, sign-up and login, password, user info,
// logout. Accounts live in the store's "users" table; a login hands out a token that later calls carry.
package backend;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

public final class CoreRoutes {
	static final int MAX_PASSWORD_ERRORS = 5;
	private static final Random RANDOM = new Random();

	private CoreRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		b.on("/v1/user/sms/send", r -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.remove("sms", row -> r.get("mobile").equals(row.optString("mobile")));
			store.insert("sms", new JSONObject().put("mobile", r.get("mobile")).put("code", code));
			return Reply.infor(null);
		});
		b.on("/v1/user/login/sms", r -> {
			JSONObject sms = store.first("sms", "mobile", r.get("mobile"));
			if (sms == null || !sms.optString("code").equals(r.get("code"))) return Reply.fail("验证码错误", 1);
			store.remove("sms", row -> row == sms);
			JSONObject user = store.first("users", "mobile", r.get("mobile"));
			boolean created = user == null;
			if (created) user = signUp(store, r.get("mobile"));
			return Reply.infor(login(user, r).put("newUser", created));
		});
		b.on("/v1/user/sms/check", r -> {
			JSONObject sms = store.first("sms", "mobile", r.get("mobile"));
			if (sms == null || !sms.optString("code").equals(r.get("code"))) return Reply.fail("验证码错误", 1);
			store.remove("sms", row -> row == sms);
			String sign = UUID.randomUUID().toString().replace("-", "");
			store.insert("signs", new JSONObject().put("mobile", r.get("mobile")).put("sign", sign));
			return Reply.infor(new JSONObject().put("sign", sign));
		});
		b.on("/v1/user/login/pwd", r -> {
			JSONObject user = store.first("users", "mobile", r.get("username"));
			if (user == null) user = store.first("users", "username", r.get("username"));
			if (user == null) return Reply.fail("账号不存在", 1);
			int errors = user.optInt("password_errors");
			if (errors >= MAX_PASSWORD_ERRORS) return Reply.fail("账号已冻结", 416).put("data", new JSONObject().put("forbidden_left", 15 * 60));
			if (user.optString("password").isEmpty() || !user.optString("password").equals(r.get("password"))) {
				user.put("password_errors", errors + 1);
				return Reply.fail("密码错误", 415).put("data", new JSONObject().put("pwd_err_left", MAX_PASSWORD_ERRORS - errors - 1));
			}
			user.put("password_errors", 0);
			return Reply.infor(login(user, r).put("newUser", false));
		});
		b.on("/v1/user/password/set", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			user.put("password", r.get("password")).put("is_set_password", "1");
			return Reply.infor(null);
		});
		b.on("/web/webservice/system_service.php?action=get_token", r -> {
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null || !user.optString("user_secret").equals(r.get("user_secret"))) return Reply.fail("请重新登录", 200);
			String token = newToken(user);
			return Reply.infor(new JSONObject().put("uid", user.get("id")).put("token", token));
		});
		b.on("/web/webservice/system_service.php?action=get_rc_token", r -> {
			JSONObject user = byToken(store, r);
			return user == null ? Reply.fail("请重新登录", 200) : Reply.infor(new JSONObject().put("token", "rc:" + user.getString("id")));
		});
		b.on("/v1/user/logout", r -> {
			JSONObject user = byToken(store, r);
			if (user != null) user.remove("token");
			return Reply.infor(null);
		});
		// Changing a password: the old one is checked and answers with a one-time sign that the
		// modify call then carries instead of the old password.
		b.on("/v1/user/password/check", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			if (user.optString("password").isEmpty() || !user.optString("password").equals(r.get("password"))) return Reply.fail("原密码错误", 1);
			String sign = UUID.randomUUID().toString().replace("-", "");
			user.put("password_sign", sign);
			return Reply.infor(new JSONObject().put("sign", sign));
		});
		b.on("/v1/user/password/modify", r -> {
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null || r.get("sign") == null || !r.get("sign").equals(user.optString("password_sign"))) return Reply.fail("请先验证原密码", 1);
			user.remove("password_sign");
			user.put("password", r.get("password")).put("is_set_password", "1").put("password_errors", 0);
			return Reply.infor(null);
		});
		// The profile screens save through the same path that reads the user (with nickname,
		// corporation, avatar); a call carrying no field to save only reads.
		b.on("/v1/user/info", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			if (r.get("nickname") != null) user.put("nickname", r.get("nickname"));
			if (r.get("corporation") != null) user.put("corporation", r.get("corporation"));
			if (r.get("avatar") != null) user.put("avatar", r.get("avatar")).put("avatarbig", r.get("avatar"));
			return Reply.infor(publicUser(user));
		});
		// The upgrade check reads the newest Android release from get_init: the last row of the store's
		// "releases" table {version, update_log, package_filesize, update_url, must_update}; with none
		// published, the caller's own version.
		b.on("/web/webservice/index.php?action=get_init", r -> {
			java.util.List<JSONObject> releases = store.find("releases", row -> true);
			JSONObject last = releases.isEmpty() ? null : releases.get(releases.size() - 1);
			String version = last != null ? last.optString("version") : r.get("lastloginversion") == null ? "1.0.0" : r.get("lastloginversion");
			return Reply.infor(new JSONObject()
					.put("sys_web_root", "https://dd.service.example/")
					.put("sys_web_service", "https://dd.service.example/web/webservice/")
					.put("android_version", version)
					.put("android_update_url", last == null ? "" : last.optString("update_url"))
					.put("update_log", last == null ? "" : last.optString("update_log"))
					.put("package_filesize", last == null ? "" : last.optString("package_filesize"))
					.put("sys_must_update", last == null ? "0" : last.optString("must_update", "0"))
					.put("sys_pause_service", "0")
					.put("sys_pagesize", "20")
					.put("sys_period_list", new JSONObject()));
		});
		// Closing an account: first the reasons it can't be closed yet (the companies the user
		// created), then the SMS code check, then the deletion.
		b.on("public/iscancel", r -> {
			java.util.List<String> reasons = new java.util.ArrayList<>();
			for (JSONObject g : store.find("workgroups", g -> g.optString("creator").equals(r.get("uid"))))
				reasons.add("您是企业「" + g.optString("nickname") + "」的创建者，请先转让或解散该企业");
			return Reply.infor(reasons);
		});
		b.on("/v1/user/sms/checklogout", r -> {
			JSONObject sms = store.first("sms", "mobile", r.get("mobile"));
			if (sms == null || !sms.optString("code").equals(r.get("code"))) return Reply.fail("验证码不正确", 401);
			store.remove("sms", row -> row == sms);
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null) return Reply.fail("账号不存在", 1);
			String sign = UUID.randomUUID().toString().replace("-", "");
			user.put("logout_sign", sign);
			return Reply.infor(new JSONObject().put("sign", sign));
		});
		b.on("public/userlogout", r -> {
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null || !user.has("logout_sign")) return Reply.fail("请先验证手机号", 1);
			store.remove("users", row -> row == user);
			store.remove("members", m -> m.optString("uid").equals(user.optString("id")));
			return Reply.infor(null);
		});
		// The app hub: the published apps (table "apps", rows {id, name, icon, url, groups, sort,
		// default}) and each user's own list (table "my_apps" {uid, lists}: app ids in order); a user
		// who never saved a list has the apps marked default.
		b.on("apps/myallv4", r -> byToken(store, r) == null ? Reply.fail("请重新登录", 200) : Reply.infor(store.find("apps", a -> true)));
		b.on("apps/myv4", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject mine = store.first("my_apps", "uid", user.getString("id"));
			if (mine == null) return Reply.infor(store.find("apps", a -> "1".equals(a.optString("default"))));
			java.util.List<JSONObject> apps = new java.util.ArrayList<>();
			for (String id : mine.optString("lists").split(",")) {
				JSONObject app = store.first("apps", "id", id);
				if (app != null) apps.add(app);
			}
			return Reply.infor(apps);
		});
		b.on("apps/modifyv4", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			synchronized (store) { // one change: a reader never finds the user without a list
				store.remove("my_apps", m -> m.optString("uid").equals(user.optString("id")));
				store.insert("my_apps", new JSONObject().put("uid", user.getString("id")).put("lists", r.get("lists") == null ? "" : r.get("lists")));
			}
			return Reply.infor(null);
		});
		// H5 pages the app opens in its web screens: the store's "pages" table, one {path, html} row a page.
		b.on("web.worktool.example/new_approval/v10/", (Backend.HtmlRoute) r -> page(store, r));
	}

	private static Object page(Store store, Backend.Request r) {
		JSONObject page = store.first("pages", "path", r.path);
		return page == null ? Reply.fail("no page " + r.path) : page.optString("html");
	}

	/** A new account for the number, as the first SMS login makes it. */
	public static JSONObject signUp(Store store, String mobile) throws Exception {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
		return store.insert("users", new JSONObject().put("mobile", mobile).put("username", mobile)
				.put("nickname", mobile).put("avatar", "").put("is_set_password", "0").put("regdate", now));
	}

	/** The account that the call's token (or uid with it) names. */
	static JSONObject byToken(Store store, Backend.Request r) {
		String token = r.get("token");
		return token == null ? null : store.first("users", "token", token);
	}

	private static JSONObject login(JSONObject user, Backend.Request r) throws Exception {
		newToken(user);
		user.put("device_sn", r.get("device_sn")).put("user_secret", UUID.randomUUID().toString());
		return publicUser(user);
	}

	private static String newToken(JSONObject user) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		user.put("token", token);
		return token;
	}

	private static JSONObject publicUser(JSONObject user) throws Exception {
		JSONObject out = new JSONObject(user.toString());
		out.remove("password");
		out.remove("password_errors");
		return out.put("rc_token", "rc:" + user.getString("id")).put("usercode", user.getString("id"));
	}
}
