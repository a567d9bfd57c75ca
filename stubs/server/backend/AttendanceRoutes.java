// Backend stand-in routes for the attendance part. An attendance group ("att_groups": caption, team_id,
// members, locations, wifi, rules [{type 0 on-work / 1 off-work, require_time}], photo, free_address) is
// what the admin's setting pages save; each member gets a day's task ("att_tasks") the first time the
// day's schedule is read, and punches ("att_punches") fill the task's rules in order.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class AttendanceRoutes {
	private AttendanceRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		b.on("/statistics/team/indexSchedule", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : groupsOf(store, r.get("user_id"))) {
				JSONObject task = task(store, g, r.get("user_id"));
				out.put(new JSONObject().put("id", task.get("id")).put("team_id", g.optString("team_id"))
						.put("schedule_id", g.get("id")).put("schedule", g.optString("caption"))
						.put("date", task.get("date")).put("enabled", true)
						.put("number", String.valueOf(punches(store, task).size())).put("photo", g.optString("photo", "0"))
						.put("type", "0"));
			}
			return Reply.data(out);
		});
		// How many attendance groups the user takes part in (none: the app offers to set one up).
		b.on("/settings/schedule/number", r -> Reply.data(new JSONObject().put("number", groupsOf(store, r.get("user_id")).size())));
		// The user's days in each of the user's groups (of one team when team_id names one), newest first,
		// 20 a page; today's task is made on first read, as the day's schedule makes it.
		b.on("/statistics/team/history", r -> {
			List<JSONObject> days = new ArrayList<>();
			for (JSONObject g : groupsOf(store, r.get("user_id"))) {
				if (r.get("team_id") != null && !r.get("team_id").isEmpty() && !r.get("team_id").equals(g.optString("team_id"))) continue;
				task(store, g, r.get("user_id"));
				days.addAll(store.find("att_tasks", t -> t.optString("schedule_id").equals(g.optString("id")) && t.optString("user_id").equals(r.get("user_id"))));
			}
			days.sort((a, c) -> c.optString("date").compareTo(a.optString("date")));
			int from = Math.min(days.size(), 20 * Integer.parseInt(r.get("pages") == null ? "0" : r.get("pages")));
			JSONArray out = new JSONArray();
			for (JSONObject t : days.subList(from, Math.min(days.size(), from + 20))) {
				JSONObject g = store.first("att_groups", "id", t.optString("schedule_id"));
				StringBuilder times = new StringBuilder();
				for (JSONObject p : punches(store, t)) times.append(times.length() == 0 ? "" : " ").append(p.optString("punch_time"));
				out.put(new JSONObject().put("id", t.get("id")).put("date", t.optString("date")).put("schedule", g.optString("caption"))
						.put("txt1", times.toString()).put("txt2", "").put("enabled", !"1".equals(g.optString("deleted")))
						.put("team_id", g.optString("team_id")).put("schedule_id", g.get("id")));
			}
			return Reply.data(out);
		});
		// The work library's attendance tile: how many days the user's history holds, and the group of the newest.
		b.on("/statistics/team/gzk", r -> {
			List<JSONObject> days = store.find("att_tasks", t -> t.optString("user_id").equals(r.get("user_id")));
			days.sort((a, c) -> c.optString("date").compareTo(a.optString("date")));
			JSONObject g = days.isEmpty() ? null : store.first("att_groups", "id", days.get(0).optString("schedule_id"));
			return Reply.data(new JSONObject().put("nums", days.size()).put("name", g == null ? "" : g.optString("caption")));
		});
		// A free export (under three months): the records of the members chosen, kept with where they go.
		b.on("/statistics/team/freeExport", r -> {
			JSONObject export = new JSONObject().put("records", new JSONArray());
			for (String k : new String[] {"user_id", "team_id", "ids", "start_time", "end_time", "export_type", "email", "dingpan_type", "schedule_id", "keytype"})
				if (r.get(k) != null) export.put(k, r.get(k));
			JSONArray ids = new JSONArray(r.get("ids") == null ? "[]" : r.get("ids"));
			for (int i = 0; i < ids.length(); i++) {
				for (JSONObject g : groupsOf(store, ids.getString(i))) {
					if (r.get("team_id") != null && !r.get("team_id").equals(g.optString("team_id"))) continue;
					JSONArray signs = signs(store, g, ids.getString(i), r.get("start_time"), r.get("end_time"));
					for (int k = 0; k < signs.length(); k++) export.getJSONArray("records").put(signs.get(k));
				}
			}
			return Reply.data(new JSONObject().put("id", store.insert("att_exports", export).get("id")));
		});
		// The members of the attendance group (schedule_id) that a group export may choose from.
		b.on("/Personnel/Group/scheduleUserList", r -> {
			JSONObject g = store.first("att_groups", "id", r.get("schedule_id"));
			JSONArray members = g == null ? new JSONArray() : g.getJSONArray("members"), out = new JSONArray();
			for (int i = 0; i < members.length(); i++) {
				JSONObject u = store.first("users", "id", members.getString(i));
				if (u != null) out.put(new JSONObject().put("uid", u.getString("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")));
			}
			return Reply.data(out);
		});
		// The attendance group's (schedule_id) maker and the admins set to it ("admins", uids).
		b.on("/Personnel/Group/groupAdminList", r -> {
			JSONObject g = store.first("att_groups", "id", r.get("schedule_id"));
			if (g == null) return Reply.fail("考勤组不存在");
			return Reply.data(new JSONObject().put("create_uid", g.optString("admin")).put("admin_list", g.optJSONArray("admins") == null ? new JSONArray() : g.getJSONArray("admins")));
		});
		b.on("/settings/schedule/taskCount", r -> Reply.data(new JSONObject().put("count",
				store.find("att_punches", p -> p.optString("user_id").equals(r.get("user_id")) && today().equals(p.optString("work_time"))).size())));
		b.on("/settings/schedule/taskDetail", r -> {
			JSONObject task = store.first("att_tasks", "id", r.get("task_id"));
			if (task == null) return Reply.fail("任务不存在");
			JSONObject g = store.first("att_groups", "id", task.optString("schedule_id"));
			return Reply.data(detail(store, g, task));
		});
		b.on("/statistics/statistics/personalAttendance", r -> {
			JSONObject g = store.first("att_groups", "id", r.get("schedule_id"));
			JSONArray all = g == null ? new JSONArray() : signs(store, g, r.get("user_id"), r.get("start_time"), r.get("end_time"));
			return Reply.data(new JSONObject().put("all", all).put("set_address", g == null || g.optInt("free_address") == 1 ? 0 : 1));
		});
		// The member's records in each of the member's groups (of one company when tid is given).
		b.on("/statistics/statistics/personals", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : groupsOf(store, r.get("user_id"))) {
				if (r.get("tid") != null && !r.get("tid").equals(g.optString("team_id"))) continue;
				out.put(new JSONObject().put("caption", g.optString("caption")).put("all", signs(store, g, r.get("user_id"), r.get("start_time"), r.get("end_time"))));
			}
			return Reply.data(out);
		});
		b.on("/settings/schedule/punchRank", r -> {
			JSONObject task = store.first("att_tasks", "id", r.get("task_id"));
			if (task == null) return Reply.fail("任务不存在");
			String day = r.get("date") == null ? today()
					: new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(r.get("date")));
			return Reply.data(rank(store, task, day, r.get("user_id")));
		});
		b.on("/settings/schedule/punch", r -> {
			JSONObject task = store.first("att_tasks", "id", r.get("task_id"));
			if (task == null) return Reply.fail("任务不存在");
			JSONObject g = store.first("att_groups", "id", task.optString("schedule_id"));
			JSONObject user = store.first("users", "id", r.get("user_id"));
			String now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
			List<JSONObject> done = punches(store, task);
			JSONArray rules = g.getJSONArray("rules");
			// The first rule not punched yet; once only the last is left, later punches replace its punch.
			int rule = Math.min(done.size(), rules.length() - 1);
			JSONObject punch = new JSONObject();
			for (String k : new String[] {"caption", "address", "latitude", "longitude", "mac", "ssid", "images", "remark", "device_id", "nickname", "avatar"})
				punch.put(k, r.get(k) == null ? "" : r.get(k));
			JSONObject rl = rules.getJSONObject(rule);
			boolean onTime = "0".equals(rl.optString("type")) ? now.compareTo(rl.optString("require_time")) <= 0 : now.compareTo(rl.optString("require_time")) >= 0;
			punch.put("user_id", r.get("user_id")).put("task_id", task.get("id")).put("schedule_id", g.get("id"))
					.put("work_time", task.get("date")).put("rule", rule).put("type", rl.optString("type"))
					.put("status", onTime ? "1" : "0".equals(rl.optString("type")) ? "2" : "3")
					.put("punch_time", now).put("punch_ts", System.currentTimeMillis() / 1000);
			store.remove("att_punches", p -> p.optString("task_id").equals(task.optString("id")) && p.optInt("rule") == punch.optInt("rule"));
			store.insert("att_punches", punch);
			// Today's order of first punches among the group's members.
			Set<String> order = new LinkedHashSet<>();
			for (JSONObject p : store.find("att_punches", p -> p.optString("schedule_id").equals(g.optString("id")) && task.optString("date").equals(p.optString("work_time"))))
				order.add(p.optString("user_id"));
			List<String> ranks = new ArrayList<>(order);
			JSONObject first = store.first("users", "id", ranks.get(0));
			return Reply.data(new JSONObject().put("is_first", done.isEmpty()).put("rank", ranks.indexOf(r.get("user_id")) + 1)
					.put("schedule_create_time", g.optString("create_time"))
					.put("top_one", new JSONArray().put(new JSONObject().put("user_id", ranks.get(0))
							.put("nickname", first == null ? "" : first.optString("nickname"))
							.put("avatar", first == null ? "" : first.optString("avatar")))));
		});
		// A paid export (three months or more): an order waits for the pay app, whose answer decides it.
		b.on("/statistics/team/appPay", r -> {
			JSONObject order = new JSONObject().put("status", "unpaid");
			for (String k : new String[] {"user_id", "team_id", "schedule_id", "ids", "start_date", "end_date", "money", "paytype", "export_type", "email", "keytype"})
				if (r.get(k) != null) order.put(k, r.get(k));
			store.insert("att_export_orders", order);
			String no = order.getString("id");
			// 1 Alipay: the order string for the pay app; 2 WeChat Pay: the prepay order for the WeChat app.
			if ("1".equals(r.get("paytype"))) return Reply.data(new JSONObject().put("order_string", "out_trade_no=" + no + "&total_amount=" + order.optString("money")));
			// The WeChat answer here has an empty sign, and its prepay id and nonce are both the
			// order's own id. WeChat Pay's app payment instead takes a prepay id issued by WeChat
			// and a signature computed over these fields. The Alipay answer above is also only the
			// trade number and amount, while an Alipay app order string is signed.
			return Reply.data(new JSONObject().put("appid", "wx-standin").put("partid", "").put("prepayid", no).put("package", "Sign=WXPay")
					.put("noncestr", no).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", ""));
		});
		// Staff location: a location group of the user and the colleagues chosen; its members, online
		// once they have reported a position ("staff_positions" {uid, group_id, address, createtime}).
		b.on("location.app.example/app/group/addGroup", r -> {
			JSONArray members = new JSONArray().put(r.get("user_id"));
			StringBuilder name = new StringBuilder();
			JSONArray chosen = new JSONArray(r.get("user_ids") == null ? "[]" : r.get("user_ids"));
			for (int i = 0; i < chosen.length(); i++) {
				if (!chosen.getString(i).equals(r.get("user_id"))) members.put(chosen.getString(i));
				JSONObject u = store.first("users", "id", chosen.getString(i));
				if (u != null) name.append(name.length() == 0 ? "" : "、").append(u.optString("nickname"));
			}
			JSONObject group = store.insert("location_groups", new JSONObject().put("user_id", r.get("user_id")).put("name", name.toString()).put("members", members));
			return Reply.data(new JSONObject().put("id", group.get("id")).put("name", group.get("name")));
		});
		b.on("location.example/app/user/list", r -> {
			JSONObject group = store.first("location_groups", "id", r.get("group_id"));
			if (group == null) return Reply.fail("定位组不存在");
			JSONArray online = new JSONArray(), offline = new JSONArray();
			JSONArray members = group.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				String uid = members.getString(i);
				JSONObject u = store.first("users", "id", uid);
				List<JSONObject> at = store.find("staff_positions", p -> p.optString("uid").equals(uid) && p.optString("group_id").equals(group.optString("id")));
				JSONObject row = new JSONObject().put("id", group.get("id") + "-" + uid).put("uid", uid).put("group_id", group.get("id"))
						.put("status", locationStatus(group, uid)).put("user_name", u == null ? "" : u.optString("nickname")).put("avatar", u == null ? "" : u.optString("avatar"))
						.put("is_location", at.isEmpty() ? "0" : "1").put("address", at.isEmpty() ? "" : at.get(at.size() - 1).optString("address"))
						.put("createtime", at.isEmpty() ? "" : at.get(at.size() - 1).optString("createtime")).put("distance", "");
				(at.isEmpty() ? offline : online).put(row);
			}
			return Reply.data(new JSONObject().put("online", online).put("offline", offline));
		});
		// Field sign-in (outside the attendance groups): a member signs in at a place with a note;
		// the photos' keys follow once uploaded.
		b.on("/web/webservice/system_service.php?action=add_workgroup_sign", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			List<JSONObject> before = store.find("field_signs", s -> s.optString("user_id").equals(user.optString("id")));
			boolean same = true;
			for (JSONObject s : before) same = same && s.optString("device_sn").equals(r.get("device_sn"));
			JSONObject sign = new JSONObject().put("user_id", user.get("id")).put("workgroup_id", r.get("workgroup_id"))
					.put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar"))
					.put("images", new JSONArray()).put("sign_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			for (String k : new String[] {"lng", "lat", "location", "address", "device_sn", "remark"})
				sign.put(k, r.get(k) == null ? "" : r.get(k));
			store.insert("field_signs", sign);
			return Reply.infor(new JSONObject().put("sign_id", sign.get("id")).put("issame", same ? "1" : "0"));
		});
		b.on("/web/webservice/system_service.php?action=save_workgroup_sign_image", r -> {
			JSONObject sign = store.first("field_signs", "id", r.get("sign_id"));
			if (sign == null) return Reply.fail("签到不存在");
			for (int i = 0; r.get("images[" + i + "]") != null; i++) sign.getJSONArray("images").put(r.get("images[" + i + "]"));
			return Reply.infor(null);
		});
		// One member's field sign-ins of a day (in the team when workgroup_id names one), newest first.
		b.on("/web/webservice/system_service.php?action=get_user_track_data_v2", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			String team = r.get("workgroup_id") == null || "0".equals(r.get("workgroup_id")) ? null : r.get("workgroup_id");
			List<JSONObject> signs = store.find("field_signs", s -> s.optString("user_id").equals(r.get("user_id"))
					&& s.optString("sign_time").startsWith(String.valueOf(r.get("sign_date"))) && (team == null || team.equals(s.optString("workgroup_id"))));
			JSONArray out = new JSONArray();
			for (int i = signs.size() - 1; i >= 0; i--) out.put(signRow(signs.get(i)));
			return Reply.infor(out);
		});
		// A team's field sign-ins of a day, newest first.
		b.on("/web/webservice/system_service.php?action=get_workgroup_track_data_v2", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			List<JSONObject> signs = store.find("field_signs", s -> s.optString("workgroup_id").equals(r.get("workgroup_id"))
					&& s.optString("sign_time").startsWith(String.valueOf(r.get("sign_date"))));
			JSONArray out = new JSONArray();
			for (int i = signs.size() - 1; i >= 0; i--) out.put(signRow(signs.get(i)));
			return Reply.infor(out);
		});
		// A member's field sign-ins (the caller's when no member is named), in a team and on a day when
		// those are given (the day 0000-00-00: every day), newest first, 20 a page.
		b.on("/web/webservice/system_service.php?action=get_user_sign_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String uid = r.get("member_id") == null || r.get("member_id").isEmpty() ? user.getString("id") : r.get("member_id");
			String team = r.get("workgroup_id") == null || "0".equals(r.get("workgroup_id")) ? "" : r.get("workgroup_id");
			String day = r.get("sign_date") == null || "0000-00-00".equals(r.get("sign_date")) ? "" : r.get("sign_date");
			List<JSONObject> signs = store.find("field_signs", s -> s.optString("user_id").equals(uid) && s.optString("sign_time").startsWith(day)
					&& (team.isEmpty() || team.equals(s.optString("workgroup_id"))));
			int from = 20 * Integer.parseInt(r.get("page") == null ? "0" : r.get("page"));
			JSONArray out = new JSONArray();
			for (int i = signs.size() - 1 - from; i >= 0 && out.length() < 20; i--) out.put(signRow(signs.get(i)));
			return Reply.infor(out);
		});
		registerRuleTemplates(b);
		registerLocationGroups(b);
	}

	/**
	 * The saved rule templates of a team ("att_templates" {team_id, type, address, red}), which its
	 * admin may delete; and for the rule's member picker, each member of a team with the names of
	 * the team's attendance groups the member is in.
	 */
	private static void registerRuleTemplates(Backend b) {
		Store store = b.store;
		b.on("/settings/schedule/templates", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : store.find("att_templates", t -> r.get("team_id") == null || r.get("team_id").isEmpty() ? ApproveRoutes.role(store, t.optString("team_id"), r.get("user_id")) != null
					: t.optString("team_id").equals(r.get("team_id"))))
				out.put(new JSONObject().put("id", t.get("id")).put("type", t.optString("type")).put("address", t.optString("address"))
						.put("power", ApproveRoutes.isAdmin(ApproveRoutes.role(store, t.optString("team_id"), r.get("user_id"))) ? 1 : 0).put("red", t.optInt("red")));
			return Reply.data(out);
		});
		b.on("/settings/schedule/delTemplate", r -> {
			JSONObject t = store.first("att_templates", "id", r.get("template_id"));
			if (t == null || !ApproveRoutes.isAdmin(ApproveRoutes.role(store, t.optString("team_id"), r.get("user_id")))) return Reply.fail("模板不存在");
			store.remove("att_templates", x -> x == t);
			return Reply.data(new JSONObject());
		});
		b.on("/settings/schedule/participantScheduleList", r -> {
			JSONArray out = new JSONArray();
			Set<String> seen = new LinkedHashSet<>();
			for (JSONObject m : store.find("members", m -> m.optString("company_id").equals(r.get("team_id")))) {
				if (!seen.add(m.optString("uid"))) continue;
				JSONArray names = new JSONArray();
				for (JSONObject g : groupsOf(store, m.optString("uid"))) if (g.optString("team_id").equals(r.get("team_id"))) names.put(g.optString("caption"));
				out.put(new JSONObject().put("user_id", m.optString("uid")).put("schedules", names));
			}
			return Reply.data(out);
		});
	}

	/**
	 * Staff location after a group is made: a member's answer to the request ("statuses" of the
	 * group: 0 waiting, 1 agreed, 2 refused; its maker agreed), the positions a member who agreed
	 * reports, the group's name and members, the group deleted, its members' last positions and a
	 * member's track of a day.
	 */
	private static void registerLocationGroups(Backend b) {
		Store store = b.store;
		b.on("location.api.example/app/message/getStatus", r -> {
			JSONObject g = store.first("location_groups", "id", r.get("group_id"));
			boolean in = g != null && g.getJSONArray("members").toString().contains("\"" + r.get("user_id") + "\"");
			return Reply.data(new JSONObject().put("is_exit", in ? "1" : "0").put("status", in ? locationStatus(g, r.get("user_id")) : "0"));
		});
		b.on("location.api.example/app/message/agree", r -> {
			JSONObject g = store.first("location_groups", "id", r.get("group_id"));
			if (g == null || !g.getJSONArray("members").toString().contains("\"" + r.get("user_id") + "\"")) return Reply.fail("定位组不存在");
			if (!g.has("statuses")) g.put("statuses", new JSONObject());
			g.getJSONObject("statuses").put(r.get("user_id"), r.get("status"));
			return Reply.data(new JSONObject());
		});
		b.on("location.example/app/user/upload", r -> {
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			for (JSONObject g : store.find("location_groups", g -> g.optJSONArray("members").toString().contains("\"" + r.get("user_id") + "\"")))
				if ("1".equals(locationStatus(g, r.get("user_id"))))
					store.insert("staff_positions", new JSONObject().put("uid", r.get("user_id")).put("group_id", g.get("id")).put("lat", r.get("lat"))
							.put("lng", r.get("lng")).put("address", r.get("address")).put("createtime", now));
			return Reply.data(new JSONObject());
		});
		b.on("api.example/app/group/updateGroup", r -> {
			JSONObject g = store.first("location_groups", "id", r.get("group_id"));
			if (g == null) return Reply.fail("定位组不存在");
			g.put("name", r.get("name"));
			return Reply.data(new JSONObject());
		});
		b.on("location.app.example/app/user/add", r -> {
			JSONObject g = store.first("location_groups", "id", r.get("group_id"));
			if (g == null) return Reply.fail("定位组不存在");
			JSONArray chosen = new JSONArray(r.get("user_ids") == null ? "[]" : r.get("user_ids"));
			for (int i = 0; i < chosen.length(); i++)
				if (!g.getJSONArray("members").toString().contains("\"" + chosen.getString(i) + "\"")) g.getJSONArray("members").put(chosen.getString(i));
			return Reply.data(new JSONObject());
		});
		b.on("location.example/app/user/del", r -> {
			JSONObject g = store.first("location_groups", "id", r.get("group_id"));
			if (g == null) return Reply.fail("定位组不存在");
			JSONArray members = g.getJSONArray("members");
			for (int i = members.length() - 1; i >= 0; i--) if (members.getString(i).equals(r.get("member_id"))) members.remove(i);
			return Reply.data(new JSONObject());
		});
		b.on("location.example/app/group/delGroup", r -> {
			JSONObject g = store.first("location_groups", "id", r.get("group_id"));
			if (g == null) return Reply.fail("定位组不存在");
			store.remove("location_groups", x -> x == g);
			JSONArray told = new JSONArray();
			for (int i = 0; i < g.getJSONArray("members").length(); i++) told.put(new JSONObject().put("uid", g.getJSONArray("members").getString(i)));
			return Reply.data(told);
		});
		// The members' last positions (those who have reported one).
		b.on("location.app-host.example/app/user/mapList", r -> {
			JSONObject g = store.first("location_groups", "id", r.get("group_id"));
			JSONArray out = new JSONArray();
			for (int i = 0; g != null && i < g.getJSONArray("members").length(); i++) {
				String uid = g.getJSONArray("members").getString(i);
				List<JSONObject> at = store.find("staff_positions", p -> p.optString("uid").equals(uid) && p.optString("group_id").equals(g.optString("id")));
				if (at.isEmpty()) continue;
				JSONObject p = at.get(at.size() - 1), u = store.first("users", "id", uid);
				out.put(new JSONObject().put("id", p.get("id")).put("uid", uid).put("lat_d", p.optDouble("lat")).put("lng_d", p.optDouble("lng"))
						.put("address", p.optString("address")).put("avatar", u == null ? "" : u.optString("avatar"))
						.put("user_name", u == null ? "" : u.optString("nickname")).put("isonline", 1));
			}
			return Reply.data(out);
		});
		// A member's track of a day in the group of the list row ("group-uid"): the positions in time
		// order, the first its start, the last its end.
		b.on("location.example/app/user/trace", r -> {
			String group = String.valueOf(r.get("id")).split("-")[0];
			List<JSONObject> at = store.find("staff_positions", p -> p.optString("uid").equals(r.get("user_id")) && p.optString("group_id").equals(group)
					&& p.optString("createtime").startsWith(String.valueOf(r.get("date"))));
			JSONArray out = new JSONArray();
			for (int i = 0; i < at.size(); i++) {
				JSONObject p = at.get(i);
				String time = p.optString("createtime").substring(11, 16);
				out.put(new JSONObject().put("id", p.get("id")).put("uid", p.optString("uid")).put("status", "0").put("address", p.optString("address"))
						.put("lat", p.optDouble("lat")).put("lng", p.optDouble("lng")).put("starttime", time).put("endtime", time)
						.put("start", i == 0 ? 1 : 0).put("end", i > 0 && i == at.size() - 1 ? 1 : 0).put("offline", 0));
			}
			return Reply.data(out);
		});
	}

	/** A member's answer to the group's location request: its maker agreed; "0" until answered. */
	static String locationStatus(JSONObject group, String uid) {
		if (uid.equals(group.optString("user_id"))) return "1";
		JSONObject statuses = group.optJSONObject("statuses");
		return statuses == null ? "0" : statuses.optString(uid, "0");
	}

	/** A field sign-in as the sign-in lists read it; its pictures' public addresses joined by "|". */
	static JSONObject signRow(JSONObject s) throws Exception {
		StringBuilder images = new StringBuilder();
		for (int k = 0; k < s.getJSONArray("images").length(); k++) images.append(k == 0 ? "" : "|").append(OssRoutes.address(s.getJSONArray("images").getString(k)));
		return new JSONObject().put("id", s.get("id")).put("uid", s.optString("user_id")).put("nickname", s.optString("nickname"))
				.put("avatar", s.optString("avatar")).put("location", s.optString("location")).put("address", s.optString("address"))
				.put("lat", s.optString("lat")).put("lng", s.optString("lng")).put("remark", s.optString("remark"))
				.put("create_time", s.optString("sign_time")).put("image_str", images.toString()).put("image_thumb_str", images.toString());
	}

	/** The member's record of each rule of the group on each day from..to (yyyy-MM-dd): the punch, or missing. */
	static JSONArray signs(Store store, JSONObject g, String uid, String from, String to) throws Exception {
		JSONObject user = store.first("users", "id", uid);
		JSONArray all = new JSONArray();
		List<JSONObject> tasks = store.find("att_tasks", t -> t.optString("schedule_id").equals(g.optString("id")) && t.optString("user_id").equals(uid)
				&& t.optString("date").compareTo(from) >= 0 && t.optString("date").compareTo(to) <= 0);
		for (JSONObject t : tasks) {
			JSONArray rules = g.getJSONArray("rules");
			for (int i = 0; i < rules.length(); i++) {
				JSONObject punch = null;
				for (JSONObject p : punches(store, t)) if (p.optInt("rule") == i) punch = p;
				all.put(new JSONObject().put("id", g.optInt("id")).put("attendanceIndex", i).put("attendanceName", g.optString("caption"))
						.put("signTime", punch == null ? rules.getJSONObject(i).optString("require_time") : punch.optString("punch_time"))
						.put("signType", rules.getJSONObject(i).optString("type")).put("signStatus", punch == null ? 0 : punch.optInt("status"))
						.put("signDate", t.optString("date")).put("signAddress", punch == null ? "" : punch.optString("address"))
						.put("remark", punch == null ? "" : punch.optString("remark")).put("uid", uid)
						.put("userName", user == null ? "" : user.optString("nickname")));
			}
		}
		return all;
	}

	/** The day's order of first punches in the group of the task: rank, time (s), nickname, avatar. */
	static JSONObject rank(Store store, JSONObject task, String day, String uid) throws Exception {
		JSONObject g = store.first("att_groups", "id", task.optString("schedule_id"));
		List<JSONObject> firsts = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		List<JSONObject> all = store.find("att_punches", p -> p.optString("schedule_id").equals(g.optString("id")) && day.equals(p.optString("work_time")));
		all.sort((a, c) -> Long.compare(a.optLong("punch_ts"), c.optLong("punch_ts")));
		for (JSONObject p : all) if (seen.add(p.optString("user_id"))) firsts.add(p);
		JSONArray list = new JSONArray();
		int mine = 0;
		for (int i = 0; i < firsts.size(); i++) {
			JSONObject p = firsts.get(i);
			JSONObject u = store.first("users", "id", p.optString("user_id"));
			if (p.optString("user_id").equals(uid)) mine = i + 1;
			list.put(new JSONObject().put("userId", p.optString("user_id")).put("rank", i + 1).put("time", p.optLong("punch_ts"))
					.put("nickname", u == null ? "" : u.optString("nickname")).put("avatar", u == null ? "" : u.optString("avatar")));
		}
		return new JSONObject().put("schedule_caption", g.optString("caption")).put("rank", mine)
				.put("schedule_create_time", g.optString("create_time")).put("rank_list", list);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** The attendance groups that the user takes part in. */
	static List<JSONObject> groupsOf(Store store, String uid) {
		return store.find("att_groups", g -> !"1".equals(g.optString("deleted")) && g.optJSONArray("members") != null
				&& g.optJSONArray("members").toString().contains("\"" + uid + "\""));
	}

	/** The user's task in the group for today, made on first use. */
	static JSONObject task(Store store, JSONObject g, String uid) throws Exception {
		String day = today();
		List<JSONObject> found = store.find("att_tasks", t -> t.optString("schedule_id").equals(g.optString("id"))
				&& t.optString("user_id").equals(uid) && day.equals(t.optString("date")));
		if (!found.isEmpty()) return found.get(0);
		return store.insert("att_tasks", new JSONObject().put("schedule_id", g.get("id")).put("user_id", uid).put("date", day));
	}

	static List<JSONObject> punches(Store store, JSONObject task) {
		List<JSONObject> out = store.find("att_punches", p -> p.optString("task_id").equals(task.optString("id")));
		out.sort((a, c) -> a.optInt("rule") - c.optInt("rule"));
		return out;
	}

	static JSONObject detail(Store store, JSONObject g, JSONObject task) throws Exception {
		String uid = task.optString("user_id");
		JSONObject user = store.first("users", "id", uid);
		JSONArray rules = g.getJSONArray("rules");
		List<JSONObject> done = punches(store, task);
		JSONArray list = new JSONArray();
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rl = rules.getJSONObject(i);
			JSONObject punch = null;
			for (JSONObject p : done) if (p.optInt("rule") == i) punch = p;
			boolean last = i == rules.length() - 1;
			list.put(new JSONObject().put("id", task.get("id") + "-" + i).put("type", rl.optString("type"))
					.put("status", punch == null ? "0" : punch.optString("status")).put("number", String.valueOf(i + 1))
					.put("photo", g.optString("photo", "0")).put("require_time", rl.optString("require_time"))
					.put("next_type", last ? "-1" : rules.getJSONObject(i + 1).optString("type"))
					.put("next_time", last ? "" : task.optString("date") + " " + rules.getJSONObject(i + 1).optString("require_time"))
					.put("punch", punch == null ? JSONObject.NULL : punch)
					.put("location", g.optJSONArray("locations") == null ? new JSONArray() : g.getJSONArray("locations"))
					.put("free_address", g.optInt("free_address")).put("free_time", g.optInt("free_time")));
		}
		return new JSONObject().put("server_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
				.put("work_time", task.get("date")).put("schedule_caption", g.optString("caption"))
				.put("schedule_deleted", g.optString("deleted", "0")).put("schedule_enabled", g.optString("enabled", "1"))
				.put("nickname", user == null ? "" : user.optString("nickname")).put("schedule_id", g.get("id"))
				.put("participant_status", 1).put("punch_count", done.size()).put("list", list);
	}
}
