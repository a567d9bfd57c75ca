// Backend stand-in routes for the start path: init, SMS codes, sign-up and login, password, user info,
// logout; the account's e-mail and QQ/WeChat bindings, suggestions, the functions chosen under 更多 and feedback, phone-book backup,
// changing the phone number, the login screen's account appeal; the me tab's feedback group and execution power; crash logs.
// Accounts live in the store's "users" table; a login hands out a token that later calls carry.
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
		// corporation, avatar: an uploaded one's key, kept as its public address); a call carrying
		// no field to save only reads.
		b.on("/v1/user/info", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			if (r.get("nickname") != null) user.put("nickname", r.get("nickname"));
			if (r.get("corporation") != null) user.put("corporation", r.get("corporation"));
			if (r.get("avatar") != null) user.put("avatar", OssRoutes.address(r.get("avatar"))).put("avatarbig", OssRoutes.address(r.get("avatar")));
			return Reply.infor(publicUser(user));
		});
		// The upgrade check reads the newest Android release from get_init: the last row of the store's
		// "releases" table {version, update_log, package_filesize, update_url, must_update}; with none
		// published, the caller's own version. The service's phone and website are the last ones set
		// in the "sys_settings" table.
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
					.put("sys_period_list", new JSONObject())
					.put("sys_service_phone", setting(store, "sys_service_phone"))
					.put("sys_website_url", setting(store, "sys_website_url")));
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
		// Binding an e-mail address: a code is sent to it (table "email_codes" {email, code}), and the
		// code binds it to the account.
		b.on("/v1/user/email/send", r -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.remove("email_codes", row -> r.get("email").equals(row.optString("email")));
			store.insert("email_codes", new JSONObject().put("email", r.get("email")).put("code", code));
			return Reply.infor(null);
		});
		b.on("/v1/user/email/bind", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject sent = store.first("email_codes", "email", r.get("email"));
			if (sent == null || !sent.optString("code").equals(r.get("code"))) return Reply.fail("验证码错误", 1);
			store.remove("email_codes", row -> row == sent);
			user.put("email", r.get("email"));
			return Reply.infor(null);
		});
		// Unbinding the account's QQ or WeChat login (the user's "qq" and "wechat" flags, "1" bound).
		for (String platform : new String[] { "qq", "wechat" }) {
			b.on("/v1/user/" + platform + "/unbind", r -> {
				JSONObject user = byToken(store, r);
				if (user == null) return Reply.fail("请重新登录", 200);
				user.put(platform, "0");
				return Reply.infor(null);
			});
		}
		// After a binding changes the app asks for the account's bindings again.
		b.on("public/updatebind", r -> {
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null) return Reply.fail("账号不存在", 1);
			return Reply.infor(new JSONObject().put("email", user.optString("email")).put("mobile", user.optString("mobile"))
					.put("qq", user.optString("qq", "0")).put("wechat", user.optString("wechat", "0")));
		});
		// The lessons a user has learned (table "course_learned" {uid, cid}), counted on the profile card.
		b.on("/web/webservice/system_service.php?action=get_userfeed_count", r -> {
			if (byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(new JSONObject().put("feed_num", String.valueOf(store.find("course_learned", l -> l.optString("uid").equals(r.get("ddid"))).size())));
		});
		// Suggestions for more functions (table "suggestions"); the functions to vote for ("functions"
		// {image, function_name, need_user_num}), each one chosen ("is_choose" 1) where the user has a
		// "function_choices" row {uid, function_id, entry} for it.
		b.on("/web/webservice/system_service.php?action=get_function_list", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			org.json.JSONArray list = new org.json.JSONArray();
			for (JSONObject f : store.find("functions", f -> true)) {
				list.put(new JSONObject(f.toString()).put("is_choose", chosen(store, user, f) ? "1" : "0"));
			}
			return Reply.infor(list);
		});
		b.on("/web/webservice/system_service.php?action=sel_more_func", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject f = store.first("functions", "id", r.get("id"));
			if (f == null) return Reply.fail("功能不存在", 1);
			if (!chosen(store, user, f)) {
				store.insert("function_choices", new JSONObject().put("uid", user.getString("id")).put("function_id", f.getString("id")).put("entry", r.get("entry")));
				f.put("need_user_num", String.valueOf(f.optInt("need_user_num") + 1));
			}
			return Reply.infor(null);
		});
		b.on("/web/webservice/system_service.php?action=add_function_suggestion", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			store.insert("suggestions", new JSONObject().put("uid", user.getString("id")).put("nickname", r.get("nickname"))
					.put("content", r.get("content")).put("entry", r.get("entry")).put("create_time", ContactsRoutes.now()));
			return Reply.infor(null);
		});
		// Feedback and complaints about a user (to_uid) from the me tab and profiles (table "feedbacks").
		b.on("/web/webservice/system_service.php?action=add_feedback", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			store.insert("feedbacks", new JSONObject().put("uid", user.getString("id")).put("content", r.get("content"))
					.put("to_uid", r.get("to_uid") == null ? "" : r.get("to_uid")).put("create_time", ContactsRoutes.now()));
			return Reply.infor(null);
		});
		// A crash log the app sends before it closes (table "crash_logs" {uid, error, create_time}), also written to the console.
		b.on("/web/webservice/system_service.php?action=upload_log_err", r -> {
			JSONObject user = byToken(store, r);
			String uid = user == null ? "" : user.getString("id");
			store.insert("crash_logs", new JSONObject().put("uid", uid).put("error", r.get("error")).put("create_time", ContactsRoutes.now()));
			System.err.println("backend: crash log from uid " + uid + ":\n" + r.get("error"));
			return Reply.infor(null);
		});
		// Phone-book backup, set for each of the user's devices (table "pb_backups" {uid, device_sn,
		// device_name, is_backup}); the backed-up books are the "phone_books" rows {uid, device_sn,
		// phone_nickname, phone_mobile, pinyin} that the phone-book lookup keeps for such a device.
		b.on("/web/webservice/system_service.php?action=get_is_backup", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject backup = backup(store, user.getString("id"), r.get("device_sn"));
			return Reply.infor(new JSONObject().put("is_backup", backup == null ? 0 : backup.optInt("is_backup")));
		});
		b.on("/web/webservice/system_service.php?action=save_is_backup", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject backup = backup(store, user.getString("id"), r.get("device_sn"));
			if (backup == null) backup = store.insert("pb_backups", new JSONObject().put("uid", user.getString("id")).put("device_sn", r.get("device_sn")));
			backup.put("device_name", r.get("mobile_type")).put("is_backup", "1".equals(r.get("is_backup")) ? 1 : 0);
			return Reply.infor(null);
		});
		b.on("/web/webservice/system_service.php?action=get_pb_list", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			org.json.JSONArray devices = new org.json.JSONArray();
			for (JSONObject d : store.find("pb_backups", d -> d.optString("uid").equals(user.optString("id")) && d.optInt("is_backup") == 1)) {
				devices.put(new JSONObject().put("device_my", new JSONObject().put("device_sn", d.optString("device_sn")).put("device_name", d.optString("device_name")))
						.put("pbUsers", new org.json.JSONArray(store.find("phone_books", p -> p.optString("uid").equals(d.optString("uid")) && p.optString("device_sn").equals(d.optString("device_sn"))))));
			}
			return Reply.infor(new JSONObject().put("devicepb_list", devices));
		});
		// H5 pages the app opens in its web screens: the store's "pages" table, one {path, html} row a page.
		b.on("web.worktool.example/new_approval/v10/", (Backend.HtmlRoute) r -> page(store, r));
		registerPhoneAndAppeal(b);
		feedbackGroupAndPower(b);
	}

	/**
	 * Changing the phone number: the old one is confirmed, then the new one's SMS code (checked as
	 * sign-up checks it) makes it the account's number and login name. An appeal from the login screen
	 * about the account of a number is kept (table "complaints" {mobile, name, contact, reason, status}).
	 */
	private static void registerPhoneAndAppeal(Backend b) {
		Store store = b.store;
		b.on("User/verify_old_mobile", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			return user.optString("mobile").equals(r.get("old_mobile")) ? Reply.infor(null) : Reply.fail("手机号不正确", 1);
		});
		b.on("/v1/user/mobile/change", r -> {
			JSONObject user = byToken(store, r);
			if (user == null || !user.optString("id").equals(r.get("uid"))) return Reply.fail("请重新登录", 200);
			JSONObject sms = store.first("sms", "mobile", r.get("mobile"));
			if (sms == null || !sms.optString("code").equals(r.get("code"))) return Reply.fail("验证码错误", 1);
			if (store.first("users", "mobile", r.get("mobile")) != null) return Reply.fail("该手机号已注册", 1);
			store.remove("sms", row -> row == sms);
			user.put("mobile", r.get("mobile")).put("username", r.get("mobile"));
			return Reply.infor(null);
		});
		b.on("/web/webservice/system_service.php?action=complain_account", r -> {
			store.insert("complaints", new JSONObject().put("mobile", r.get("mobile")).put("name", r.get("name")).put("contact", r.get("contact"))
					.put("reason", r.get("reason")).put("status", "pending").put("create_time", ContactsRoutes.now()));
			return Reply.infor(null);
		});
	}

	/**
	 * The me tab's feedback group (the team the setting "feedback_group_id" names) and execution
	 * power, computed from the stored tasks ("tasks", one row an executor): a task is finished
	 * (task_status 8 or 9), overdue (unfinished past its end_time) or under way; "my" counts the
	 * tasks the user posted, "been" those the user does; warnings are "task_warnings" rows {task_id}.
	 */
	private static void feedbackGroupAndPower(Backend b) {
		Store store = b.store;
		b.on("/web/webservice/system_service.php?action=get_feedback_group", r -> {
			if (byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject group = store.first("workgroups", "id", setting(store, "feedback_group_id"));
			if (group == null) return Reply.fail("暂无反馈群");
			return Reply.infor(ContactsRoutes.node(group).put("group_id", group.getString("id")));
		});
		b.on("/web/webservice/system_service.php?action=get_power_chart", r -> {
			JSONObject user = byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String uid = user.getString("id");
			JSONObject chart = new JSONObject();
			for (String state : new String[] { "finish", "doing", "overdue" }) {
				chart.put(state + "_nums", store.find("tasks", t -> (uid.equals(t.optString("post_uid")) || uid.equals(t.optString("do_uid")))
						&& !"1".equals(t.optString("is_delete")) && state.equals(state(t))).size());
				for (String role : new String[] { "my", "been" }) {
					String key = "my".equals(role) ? "post_uid" : "do_uid";
					java.util.List<JSONObject> tasks = store.find("tasks", t -> uid.equals(t.optString(key)) && !"1".equals(t.optString("is_delete")) && state.equals(state(t)));
					chart.put(state + "_" + role + "_sum", String.valueOf(tasks.size()))
							.put(state + "_" + role + "_warning_sum", String.valueOf(tasks.stream().filter(t -> store.first("task_warnings", "task_id", t.optString("id")) != null).count()));
					if ("finish".equals(state)) chart.put("finish_" + role + "_overdue_sum", String.valueOf(tasks.stream().filter(CoreRoutes::late).count()));
				}
			}
			java.util.List<JSONObject> rank = powerRank(store, uid);
			int place = 1;
			while (place < rank.size() && !uid.equals(rank.get(place - 1).optString("uid"))) place++;
			return Reply.infor(chart.put("ranking", place).put("comment_tpl", "执行力 " + rank.get(place - 1).optString("executive_power")));
		});
		b.on("/web/webservice/system_service.php?action=get_power_rank", r -> {
			JSONObject user = byToken(store, r);
			return user == null ? Reply.fail("请重新登录", 200) : Reply.infor(powerRank(store, user.getString("id")));
		});
	}

	/** A task's state: finish, overdue or doing. */
	private static String state(JSONObject t) {
		if ("8".equals(t.optString("task_status")) || "9".equals(t.optString("task_status"))) return "finish";
		String end = t.optString("end_time");
		return !end.isEmpty() && !end.startsWith("0000") && end.compareTo(ContactsRoutes.now()) < 0 ? "overdue" : "doing";
	}

	/** Finished after its end_time. */
	private static boolean late(JSONObject t) {
		String end = t.optString("end_time");
		return !end.isEmpty() && !end.startsWith("0000") && t.optString("finish_time").compareTo(end) > 0;
	}

	/**
	 * The user and the user's colleagues by execution power, highest first: the share (in percent) of
	 * the tasks each does that were finished in time.
	 */
	private static java.util.List<JSONObject> powerRank(Store store, String uid) throws Exception {
		java.util.Set<String> uids = new java.util.LinkedHashSet<>();
		uids.add(uid);
		for (JSONObject m : ContactsRoutes.workmates(store, uid)) uids.add(m.optString("uid"));
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		for (String id : uids) {
			JSONObject u = store.first("users", "id", id);
			if (u == null) continue;
			java.util.List<JSONObject> tasks = store.find("tasks", t -> id.equals(t.optString("do_uid")) && !"1".equals(t.optString("is_delete")));
			long done = tasks.stream().filter(t -> "finish".equals(state(t)) && !late(t)).count();
			out.add(new JSONObject().put("uid", id).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
					.put("avatar_large", u.optString("avatar")).put("usercode", id).put("executive_power", String.valueOf(tasks.isEmpty() ? 0 : Math.round(100.0 * done / tasks.size()))));
		}
		out.sort((x, y) -> Integer.parseInt(y.optString("executive_power")) - Integer.parseInt(x.optString("executive_power")));
		return out;
	}

	private static Object page(Store store, Backend.Request r) {
		JSONObject page = store.first("pages", "path", r.path);
		return page == null ? Reply.fail("no page " + r.path) : page.optString("html");
	}

	/** The user's phone-book backup setting for the device, or null. */
	static JSONObject backup(Store store, String uid, String deviceSn) {
		java.util.List<JSONObject> rows = store.find("pb_backups", d -> d.optString("uid").equals(uid) && d.optString("device_sn").equals(deviceSn));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static String setting(Store store, String name) {
		java.util.List<JSONObject> rows = store.find("sys_settings", row -> row.has(name));
		return rows.isEmpty() ? "" : rows.get(rows.size() - 1).optString(name);
	}

	/** A new account for the number, as the first SMS login makes it. */
	public static JSONObject signUp(Store store, String mobile) throws Exception {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
		return store.insert("users", new JSONObject().put("mobile", mobile).put("username", mobile)
				.put("nickname", mobile).put("avatar", "").put("is_set_password", "0").put("regdate", now));
	}

	/** Whether the user has chosen the function under 更多. */
	private static boolean chosen(Store store, JSONObject user, JSONObject function) {
		return !store.find("function_choices", c -> c.optString("uid").equals(user.optString("id")) && c.optString("function_id").equals(function.optString("id"))).isEmpty();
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
