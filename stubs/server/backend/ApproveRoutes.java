// Backend stand-in routes for the approve part. Approvals live in the store's "approvals" table:
// {id, post_uid, tid, title, content, approve_type, approve_status, create_time,
//  approvers:[{uid, approve_status, remark, deal_time}], copy_uids:[uid]}.
// Status: "0" waiting, "1" agreed, "2" refused, "3" recalled, "4" handed over (per approver).
// Templates of a team are "approve_templates" rows {id, tid, a_id, name, title, status, url};
// a team's purchase of the approval feature is an "approve_pay" row {tid, status}.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ApproveRoutes {
	private static final String SYS = "/web/webservice/system_service.php?action=";

	private ApproveRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		b.on(SYS + "get_approve_detail", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject a = store.first("approvals", "id", r.get("approve_id"));
			if (a == null) return Reply.fail("审批不存在");
			return Reply.infor(detail(store, a));
		});
		b.on(SYS + "deal_approve", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject a = store.first("approvals", "id", r.get("approve_id"));
			if (a == null) return Reply.fail("审批不存在");
			JSONArray approvers = a.getJSONArray("approvers");
			String status = r.get("approve_status");
			int index = -1;
			for (int i = 0; i < approvers.length(); i++) {
				JSONObject step = approvers.getJSONObject(i);
				if (step.optString("uid").equals(user.getString("id")) && "0".equals(step.optString("approve_status"))) {
					index = i;
					break;
				}
			}
			if (index < 0 || !"0".equals(a.optString("approve_status"))) return Reply.fail("无需审批");
			JSONObject step = approvers.getJSONObject(index);
			step.put("approve_status", status).put("remark", r.get("remark") == null ? "" : r.get("remark")).put("deal_time", now());
			List<String> notify = new ArrayList<>();
			notify.add(a.getString("post_uid"));
			if ("4".equals(status)) {
				// handed over: the chosen user becomes the next approver
				JSONArray moved = new JSONArray();
				for (int i = 0; i < approvers.length(); i++) {
					moved.put(approvers.get(i));
					if (i == index) moved.put(new JSONObject().put("uid", r.get("uid")).put("approve_status", "0"));
				}
				a.put("approvers", moved);
				notify.add(r.get("uid"));
			} else if ("2".equals(status)) {
				a.put("approve_status", "2");
			} else if (index == approvers.length() - 1) {
				a.put("approve_status", "1");
			} else {
				notify.add(approvers.getJSONObject(index + 1).optString("uid"));
			}
			cards(a, user.getString("id"), notify, true);
			return Reply.infor(new JSONObject().put("id", a.get("id")).put("approve_status", a.get("approve_status"))
					.put("to_uid", String.join(",", notify)));
		});
		b.on(SYS + "cancel_approve", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject a = store.first("approvals", "id", r.get("approve_id"));
			if (a == null || !a.optString("post_uid").equals(user.getString("id"))) return Reply.fail("不能撤销");
			if (!"0".equals(a.optString("approve_status"))) return Reply.fail("审批已结束");
			a.put("approve_status", "3");
			List<String> notify = new ArrayList<>();
			JSONArray approvers = a.getJSONArray("approvers");
			for (int i = 0; i < approvers.length(); i++) notify.add(approvers.getJSONObject(i).optString("uid"));
			cards(a, user.getString("id"), notify, true);
			return Reply.infor(new JSONObject().put("id", a.get("id")).put("approve_status", "3").put("to_uid", String.join(",", notify)));
		});
		b.on(SYS + "remove_approve", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			store.remove("approvals", a -> a.optString("id").equals(r.get("approve_id")) && a.optString("post_uid").equals(user.optString("id")));
			return Reply.infor(null);
		});
		// A sent approval (the send page's form): its approvers in the order given, the users copied,
		// the title of the template it was sent from.
		b.on("/app/Sponsor/approvalAdd", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject t = store.first("approve_templates", "id", r.get("s_id"));
			JSONArray approvers = new JSONArray();
			for (String uid : uids(r.get("approval_peoples"))) approvers.put(new JSONObject().put("uid", uid).put("approve_status", "0"));
			JSONObject a = store.insert("approvals", new JSONObject().put("post_uid", user.getString("id")).put("tid", r.get("tid")).put("s_id", r.get("s_id"))
					.put("title", r.get("title") != null ? r.get("title") : t == null ? "" : t.optString("title"))
					.put("content", r.get("content") == null ? "" : r.get("content")).put("approve_type", t == null ? 0 : t.optInt("a_id"))
					.put("approve_status", "0").put("create_time", now()).put("approvers", approvers).put("copy_uids", new JSONArray(uids(r.get("copy_peoples")))));
			cards(a, user.getString("id"), uids(r.get("approval_peoples")), true);
			cards(a, user.getString("id"), uids(r.get("copy_peoples")), false);
			return Reply.infor(new JSONObject().put("id", a.get("id")).put("to_uid", String.join(",", uids(r.get("approval_peoples")))));
		});
		// Users copied on an approval after it was sent.
		b.on(SYS + "save_approve_copy_user", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject a = store.first("approvals", "id", r.get("approve_id"));
			if (a == null || !involves(a, user.getString("id"))) return Reply.fail("审批不存在");
			JSONArray copies = a.optJSONArray("copy_uids");
			if (copies == null) a.put("copy_uids", copies = new JSONArray());
			for (String uid : uids(r.get("copy_uids"))) if (!copies.toString().contains("\"" + uid + "\"")) copies.put(uid);
			cards(a, user.getString("id"), uids(r.get("copy_uids")), true);
			return Reply.infor(new JSONObject().put("id", a.get("id")).put("to_uid", r.get("copy_uids")));
		});
		// After a send, a deal, a recall or a copy the app asks for the others to be told (those of
		// to_uid; after a send, do_uid, who deals with it next): each is sent the approval's card.
		for (String after : new String[] {"add_approve_after", "deal_approve_after", "cancel_approve_after", "cc_approve_after"}) {
			b.on(SYS + after, r -> {
				JSONObject user = CoreRoutes.byToken(store, r);
				if (user == null) return Reply.fail("请重新登录", 200);
				JSONObject a = store.first("approvals", "id", r.get("approve_id"));
				if (a != null) cards(a, user.getString("id"), uids(r.get("to_uid") == null ? r.get("do_uid") : r.get("to_uid")), false);
				return Reply.infor(null);
			});
		}
		// Lists, 20 a page from page 0: the approvals a user sent, must deal with, or is copied on (those the caller shares with that user).
		b.on("/new/approval/getUserApprovalLists", r -> {
			String uid = r.get("uid") == null ? r.get("user_id") : r.get("uid");
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject a : page(store.find("approvals", a -> involves(a, uid) && involves(a, r.get("user_id"))), r)) out.add(listItem(store, a));
			return Reply.data(new JSONArray(out));
		});
		b.on("/new/Approval/departmentData", r -> {
			String me = r.get("user_id");
			String keyword = r.get("keyword");
			String status = r.get("status");
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject a : store.find("approvals", a -> a.optString("tid").equals(r.get("tid")) && involves(a, me))) {
				if (keyword != null && !keyword.isEmpty() && !a.optString("title").contains(keyword) && !a.optString("content").contains(keyword)) continue;
				if (status != null && !status.isEmpty() && !"-1".equals(status) && !status.equals(a.optString("approve_status"))) continue;
				out.add(listItem(store, a));
			}
			return Reply.data(new JSONArray(page(out, r)));
		});
		// Templates of a team, the check that the user may send one, and the team's purchase.
		b.on("/app/Flowsetting/index", r -> Reply.data(new JSONArray(store.find("approve_templates", t -> t.optString("tid").equals(r.get("tid"))))));
		b.on("/app/Sponsor/approvalIn", r -> {
			boolean member = !store.find("members", m -> m.optString("company_id").equals(r.get("tid")) && m.optString("uid").equals(r.get("user_id"))).isEmpty();
			return member ? Reply.data(new JSONObject()) : Reply.fail("你不在该团队");
		});
		// The user's companies with the days left of their approval feature: until a paid row's
		// expire_date, 0 unpaid or over (the screens then leave that company out of approvals).
		b.on("user/userWorkgroupsv2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONArray groups = new JSONArray();
			long most = 0;
			java.util.Set<String> seen = new java.util.HashSet<>();
			for (JSONObject m : store.find("members", m -> user.optString("id").equals(m.optString("uid")))) {
				JSONObject g = store.first("workgroups", "id", m.optString("company_id")), pay = store.first("approve_pay", "tid", m.optString("company_id"));
				if (g == null || !seen.add(g.getString("id"))) continue;
				long days = pay == null || pay.optInt("status") != 1 ? 0 : Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(pay.optString("expire_date", "2000-01-01"))));
				most = Math.max(most, days);
				groups.put(new JSONObject().put("id", g.getString("id")).put("fullname", g.optString("nickname")).put("expire_time", days));
			}
			boolean isNew = System.currentTimeMillis() - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(user.optString("regdate", "2000-01-01 00:00:00")).getTime() < 3600000;
			return Reply.infor(new JSONObject().put("is_new", isNew ? 1 : 0).put("expire_time", most).put("data", groups));
		});
		// The approval feature's prices for new users ("approve_prices" {price, original_price}); an
		// offer is on when one is below its original price.
		b.on("approval.app.example/new/index/activity", r -> {
			List<JSONObject> prices = store.find("approve_prices", p -> true);
			boolean offer = prices.stream().anyMatch(p -> p.optDouble("price") < p.optDouble("original_price"));
			return Reply.data(new JSONObject().put("activityPrice", new JSONArray(prices)).put("is_activity", offer ? 1 : 0).put("ico", ""));
		});
		b.on("/app/Pay/buy", r -> {
			JSONObject pay = store.first("approve_pay", "tid", r.get("tid"));
			return Reply.data(new JSONObject().put("status", pay == null ? 0 : pay.optInt("status")));
		});
		// Flows of a template in a team (the admin's approval settings): "approve_flows" rows
		// {id, tid, a_id, title, content, status, type, sponsor_title, sponsor_num, sponsor_peoples,
		//  approval_peoples:[steps as the settings screen sends them], copy_peoples, form_id, create_time}.
		b.on("user/approvev2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			List<String> types = new ArrayList<>();
			for (JSONObject t : store.find("approve_templates", t -> t.optString("url").equals(r.get("url")))) types.add(t.optString("a_id"));
			return Reply.infor(flows(store, user.getString("id"), f -> types.contains(f.optString("a_id")), 0));
		});
		b.on("/new/Adminsetting/index", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject f : store.find("approve_flows", f -> f.optString("a_id").equals(r.get("type_id")) && isAdmin(role(store, f.optString("tid"), r.get("user_id"))))) {
				JSONObject team = store.first("workgroups", "group_id", f.optString("tid"));
				JSONObject t = store.first("approve_templates", "a_id", f.optString("a_id"));
				List<String> names = new ArrayList<>();
				JSONArray steps = f.optJSONArray("approval_peoples");
				for (int i = 0; steps != null && i < steps.length(); i++) names.add(steps.getJSONObject(i).optString("title"));
				out.add(new JSONObject().put("id", f.get("id")).put("tid", f.optString("tid")).put("aId", f.optString("a_id"))
						.put("title", f.optString("title")).put("typeTitle", t == null ? "" : t.optString("title"))
						.put("status", f.optString("status")).put("type", f.optString("type")).put("icon", "")
						.put("business", team == null ? "" : team.optString("nickname"))
						.put("sponsorCount", "all".equals(f.optString("sponsor_peoples")) ? "all" : f.optString("sponsor_num"))
						.put("approveUser", String.join("、", names)).put("createTime", f.optString("create_time")));
			}
			return Reply.data(new JSONArray(out));
		});
		b.on("/new/Adminsetting/detail", r -> {
			JSONObject f = store.first("approve_flows", "id", r.get("s_id"));
			if (f == null || !isAdmin(role(store, f.optString("tid"), r.get("user_id")))) return Reply.fail("流程不存在");
			JSONArray steps = new JSONArray();
			JSONArray sent = f.optJSONArray("approval_peoples");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject s = sent.getJSONObject(i);
				// a step's id, given once, names it alone (the step screen edits or removes it by id)
				if (!s.has("id")) s.put("id", store.insert("approve_steps", new JSONObject().put("s_id", f.getString("id"))).getString("id"));
				steps.put(new JSONObject().put("id", s.getString("id")).put("initiator", s.optString("initiator")).put("title", s.optString("title"))
						.put("icon", s.optString("icon")).put("leader", s.optString("leader")).put("tid", s.optInt("tid"))
						.put("content", s.optString("content")).put("type", s.optString("type")).put("qian_type", s.optString("qian_type"))
						.put("parent_id", s.optString("parent_id", "0"))
						.put("u_ids", new JSONObject().put("department_id", s.optString("department_id")).put("positions_id", s.optString("positions_id"))
								.put("u_ids", s.optString("u_ids"))));
			}
			JSONArray copies = new JSONArray();
			for (String uid : f.optString("copy_peoples").split(",")) if (!uid.isEmpty()) copies.put(person(store, uid).put("id", uid));
			boolean all = "all".equals(f.optString("sponsor_peoples"));
			JSONObject d = new JSONObject().put("id", f.get("id")).put("tid", f.optString("tid")).put("a_id", f.optString("a_id"))
					.put("title", f.optString("title")).put("status", f.optString("status")).put("content", f.optString("content"))
					.put("create_time", f.optString("create_time")).put("is_all", all ? 1 : 0).put("type", f.optInt("type"))
					.put("sponsor_num", f.optInt("sponsor_num")).put("sponsor_title", f.optString("sponsor_title"))
					.put("form_id", f.optString("form_id")).put("approval_peoples", steps).put("copy_peoples_format", copies);
			if (!all && !f.optString("sponsor_peoples").isEmpty()) d.put("sponsor_peoples", new JSONObject(f.optString("sponsor_peoples")));
			JSONObject form = store.first("approve_forms", "id", f.optString("form_id"));
			if (form != null) d.put("type_name", form.optString("typeName")).put("form_data", form.optJSONArray("content"));
			return Reply.data(d);
		});
		b.on("/new/Adminsetting/setingUpdatev2", r -> {
			JSONObject f = store.first("approve_flows", "id", r.get("s_id"));
			if (f == null || !isAdmin(role(store, f.optString("tid"), r.get("user_id")))) return Reply.fail("无权修改");
			for (String key : new String[] {"title", "content", "type", "sponsor_title", "sponsor_num", "sponsor_peoples", "form_id"}) {
				if (r.get(key) != null) f.put(key, r.get(key));
			}
			f.put("approval_peoples", new JSONArray(r.get("approval_peoples") == null ? "[]" : r.get("approval_peoples")));
			f.put("copy_peoples", r.get("copy_peoples") == null ? "" : r.get("copy_peoples"));
			return Reply.data(new JSONObject());
		});
		// The forms a template may use, and the departments and positions of a team.
		b.on("/new/index/getFormsdata", r -> Reply.data(new JSONArray(store.find("approve_forms", t -> t.optString("type_id").equals(r.get("type_id"))))));
		b.on("/new/index/departments", r -> {
			JSONArray deps = new JSONArray(store.find("departments", d -> d.optString("company_id").equals(r.get("tid"))));
			return Reply.data(new JSONObject().put("departments", deps).put("positions", new JSONArray()).put("members", members(store, r.get("tid"))));
		});
		registerFlowSettings(b);
	}

	/**
	 * The admin's flow settings: the teams a flow may be made for, a new flow, its status (2
	 * stopped, 0 in force, 3 deleted), one approver step edited or removed, the people who may be
	 * copied; and the flows a user may start from a note (all teams) or a team's chat.
	 */
	private static void registerFlowSettings(Backend b) {
		Store store = b.store;
		// The teams the user administers: companies, then teams; those whose approvals are bought.
		b.on("/new/index/companys", r -> {
			JSONArray companys = new JSONArray(), teams = new JSONArray(), buyids = new JSONArray();
			java.util.Set<String> seen = new java.util.HashSet<>();
			for (JSONObject m : store.find("members", m -> m.optString("uid").equals(r.get("user_id")) && isAdmin(m.optString("role")))) {
				JSONObject g = store.first("workgroups", "id", m.optString("company_id"));
				if (g == null || !seen.add(g.getString("id"))) continue;
				boolean company = g.optInt("group_type") == 2;
				(company ? companys : teams).put(new JSONObject().put("id", g.getInt("id")).put("fullname", g.optString("nickname"))
						.put("type", company ? "company" : "team").put("child", 0).put("group_type", g.optInt("group_type"))
						.put("company_id", g.getString("id")).put("avatar", g.optString("avatar")).put("time", 0).put("new_tag", 0));
				JSONObject pay = store.first("approve_pay", "tid", g.getString("id"));
				if (pay != null && pay.optInt("status") == 1) buyids.put(g.getString("id"));
			}
			return Reply.data(new JSONObject().put("companys", companys).put("teams", teams).put("buyids", buyids));
		});
		b.on("/new/Adminsetting/setingAddv2", r -> {
			if (!isAdmin(role(store, r.get("tid"), r.get("user_id")))) return Reply.fail("无权设置");
			JSONObject f = new JSONObject().put("status", "0").put("create_time", now())
					.put("approval_peoples", new JSONArray(r.get("approval_peoples") == null ? "[]" : r.get("approval_peoples")));
			for (String key : new String[] {"tid", "a_id", "type", "title", "content", "form_id", "sponsor_title", "sponsor_num", "sponsor_peoples", "copy_peoples", "attachment"})
				f.put(key, r.get(key) == null ? "" : r.get(key));
			return Reply.data(new JSONObject().put("id", store.insert("approve_flows", f).get("id")));
		});
		b.on("/new/Adminsetting/update", r -> {
			JSONObject f = store.first("approve_flows", "id", r.get("s_id"));
			if (f == null || !isAdmin(role(store, f.optString("tid"), r.get("user_id")))) return Reply.fail("流程不存在");
			if ("3".equals(r.get("status"))) store.remove("approve_flows", x -> x == f);
			else f.put("status", r.get("status"));
			return Reply.data(new JSONObject());
		});
		b.on("/new/Adminsetting/approveUpdate", r -> {
			JSONObject f = flowOfStep(store, r.get("id"), r.get("user_id"));
			JSONObject step = f == null ? null : step(f, r.get("id"));
			if (step == null) return Reply.fail("审批步骤不存在");
			for (String key : new String[] {"title", "content", "type", "qian_type", "initiator", "tid", "parent_id", "icon", "leader"})
				if (r.get(key) != null) step.put(key, r.get(key));
			JSONObject people = new JSONObject(r.get("approval_peoples") == null ? "{}" : r.get("approval_peoples"));
			for (String key : new String[] {"department_id", "positions_id", "u_ids"}) step.put(key, people.optString(key));
			return Reply.data(new JSONObject());
		});
		b.on("/new/Adminsetting/approveDelete", r -> {
			JSONObject f = flowOfStep(store, r.get("id"), r.get("user_id"));
			JSONObject step = f == null ? null : step(f, r.get("id"));
			if (step == null) return Reply.fail("审批步骤不存在");
			JSONArray steps = f.getJSONArray("approval_peoples");
			for (int i = steps.length() - 1; i >= 0; i--) if (steps.get(i) == step) steps.remove(i);
			return Reply.data(new JSONObject());
		});
		b.on("/new/index/copys", r -> Reply.data(members(store, r.get("tid"))));
		b.on("user/approveallv2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(flows(store, user.getString("id"), f -> true, 0));
		});
		b.on("user/approveWorkgroupv2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject pay = store.first("approve_pay", "tid", r.get("tid"));
			return Reply.infor(flows(store, user.getString("id"), f -> f.optString("tid").equals(r.get("tid")), pay != null && pay.optInt("status") == 1 ? 1 : 0)
					.put("workgroupid", r.get("tid")));
		});
	}

	/**
	 * The flows in force that the user may start (of the user's teams), as the flow lists read them:
	 * {is_admin, isbuy, data:[{id, tid, title, fullname, a_id, a_title}]}.
	 */
	private static JSONObject flows(Store store, String uid, java.util.function.Predicate<JSONObject> which, int isbuy) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject f : store.find("approve_flows", f -> which.test(f) && "0".equals(f.optString("status")) && role(store, f.optString("tid"), uid) != null)) {
			JSONObject team = store.first("workgroups", "group_id", f.optString("tid"));
			JSONObject t = store.first("approve_templates", "a_id", f.optString("a_id"));
			data.put(new JSONObject().put("id", f.get("id")).put("tid", f.optString("tid")).put("title", f.optString("title"))
					.put("fullname", team == null ? "" : team.optString("nickname")).put("a_id", f.optString("a_id"))
					.put("a_title", t == null ? "" : t.optString("title")));
		}
		boolean admin = !store.find("members", m -> m.optString("uid").equals(uid) && isAdmin(m.optString("role"))).isEmpty();
		return new JSONObject().put("is_admin", admin ? 1 : 0).put("isbuy", isbuy).put("data", data);
	}

	/** The flow that holds the step (its id given by the flow's detail), when the user administers its team. */
	private static JSONObject flowOfStep(Store store, String stepId, String uid) {
		JSONObject s = store.first("approve_steps", "id", stepId);
		JSONObject f = s == null ? null : store.first("approve_flows", "id", s.optString("s_id"));
		return f != null && isAdmin(role(store, f.optString("tid"), uid)) ? f : null;
	}

	private static JSONObject step(JSONObject f, String id) {
		JSONArray steps = f.optJSONArray("approval_peoples");
		for (int i = 0; steps != null && i < steps.length(); i++) if (id.equals(steps.optJSONObject(i).optString("id"))) return steps.optJSONObject(i);
		return null;
	}

	/** The team's members, once each, as the pickers read them (CUser, MembersBean). */
	private static JSONArray members(Store store, String tid) throws Exception {
		JSONArray out = new JSONArray();
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (JSONObject m : store.find("members", m -> m.optString("company_id").equals(tid))) {
			if (!seen.add(m.optString("uid"))) continue;
			JSONObject u = store.first("users", "id", m.optString("uid"));
			out.put(new JSONObject().put("uid", m.optString("uid")).put("nickname", u == null ? "" : u.optString("nickname"))
					.put("avatar", u == null ? "" : u.optString("avatar")).put("role", m.optString("role")));
		}
		return out;
	}

	/**
	 * The service tells the users of an approval: its card (ApproveMessageContentEx, drawn by
	 * ApproveMessageProviderEx) goes in the acting user's name to each of them. An action's route and the app's
	 * "_after" call that follows it tell each user once ("told": who has the latest action's card).
	 */
	private static void cards(JSONObject a, String from, List<String> to, boolean newAction) throws Exception {
		if (newAction || !a.has("told")) a.put("told", new JSONArray());
		JSONArray told = a.getJSONArray("told");
		List<String> untold = new ArrayList<>();
		for (String uid : to) if (!told.toString().contains("\"" + uid + "\"") && untold.add(uid)) told.put(uid);
		send(from, untold, io.rong.imlib.model.Conversation.ConversationType.PRIVATE, org.lanvavo.dingwork.rongIM.widget.provider.ApproveMessageContentEx
				.obtain(a.optString("title"), new JSONObject().put("approve_id", a.getString("id")).toString()));
	}

	/**
	 * The service's message to each of the users, in the name of from (a user, or a service's sender such as
	 * "workmate_notice"), through the IM stand-in. That stand-in sends as the user connected, so the service
	 * connects as the sender for the send, then connects back the user who was.
	 */
	static void send(String from, List<String> to, io.rong.imlib.model.Conversation.ConversationType type, io.rong.imlib.model.MessageContent content) {
		io.rong.imlib.RongIMClient im = io.rong.imlib.RongIMClient.getInstance();
		String connected = im.getCurrentUserId();
		if (!from.equals(connected)) im.connect("rc:" + from, null);
		for (String uid : to) im.sendMessage(io.rong.imlib.model.Message.obtain(uid, type, content), null, null, null);
		if (connected != null && !from.equals(connected)) im.connect("rc:" + connected, null);
	}

	/** The user's role in the team, or null when not a member. */
	static String role(Store store, String tid, String uid) {
		List<JSONObject> m = store.find("members", x -> x.optString("company_id").equals(tid) && x.optString("uid").equals(uid));
		return m.isEmpty() ? null : m.get(0).optString("role");
	}

	/** The user ids of a comma-joined list ("12,34", ",34" or empty). */
	private static List<String> uids(String joined) {
		List<String> out = new ArrayList<>();
		for (String uid : (joined == null ? "" : joined).split(",")) if (!uid.isEmpty()) out.add(uid);
		return out;
	}

	static boolean isAdmin(String role) {
		return "admin".equals(role) || "leader".equals(role);
	}

	private static boolean involves(JSONObject a, String uid) {
		if (uid == null) return false;
		if (uid.equals(a.optString("post_uid"))) return true;
		JSONArray approvers = a.optJSONArray("approvers");
		for (int i = 0; approvers != null && i < approvers.length(); i++) if (uid.equals(approvers.optJSONObject(i).optString("uid"))) return true;
		JSONArray copies = a.optJSONArray("copy_uids");
		for (int i = 0; copies != null && i < copies.length(); i++) if (uid.equals(copies.optString(i))) return true;
		return false;
	}

	/** The rows of the page asked (page, from 0), 20 a page. */
	private static List<JSONObject> page(List<JSONObject> rows, Backend.Request r) {
		int from = Math.min(rows.size(), 20 * Integer.parseInt(r.get("page") == null ? "0" : r.get("page")));
		return rows.subList(from, Math.min(rows.size(), from + 20));
	}

	private static JSONObject listItem(Store store, JSONObject a) throws Exception {
		JSONObject poster = store.first("users", "id", a.optString("post_uid"));
		return new JSONObject().put("id", a.get("id")).put("post_uid", a.optString("post_uid"))
				.put("post_nickname", poster == null ? "" : poster.optString("nickname"))
				.put("approve_status", a.optString("approve_status")).put("title", a.optString("title"))
				.put("content", a.optString("content")).put("create_time", a.optString("create_time"))
				.put("approve_number", a.optString("id"));
	}

	private static JSONObject detail(Store store, JSONObject a) throws Exception {
		JSONObject poster = store.first("users", "id", a.optString("post_uid"));
		JSONArray users = new JSONArray();
		// the sender comes first, then the approvers in order
		users.put(person(store, a.optString("post_uid")).put("approve_status", "0").put("remark", "").put("deal_time", a.optString("create_time")));
		JSONArray approvers = a.getJSONArray("approvers");
		for (int i = 0; i < approvers.length(); i++) {
			JSONObject step = approvers.getJSONObject(i);
			users.put(person(store, step.optString("uid")).put("approve_status", step.optString("approve_status", "0"))
					.put("remark", step.optString("remark")).put("deal_time", step.optString("deal_time")));
		}
		JSONArray copies = new JSONArray();
		JSONArray copyUids = a.optJSONArray("copy_uids");
		for (int i = 0; copyUids != null && i < copyUids.length(); i++) copies.put(person(store, copyUids.optString(i)));
		return new JSONObject().put("id", a.get("id")).put("post_uid", a.optString("post_uid"))
				.put("post_nickname", poster == null ? "" : poster.optString("nickname"))
				.put("post_avatar", poster == null ? "" : poster.optString("avatar"))
				.put("approve_status", a.optString("approve_status")).put("title", a.optString("title"))
				.put("content", a.optString("content")).put("create_time", a.optString("create_time"))
				.put("approve_number", a.optString("id")).put("approve_type", a.optInt("approve_type"))
				.put("approve_user_list", users).put("approve_copy_user_list", copies);
	}

	private static JSONObject person(Store store, String uid) throws Exception {
		JSONObject u = store.first("users", "id", uid);
		return new JSONObject().put("uid", uid).put("nickname", u == null ? "" : u.optString("nickname"))
				.put("avatar", u == null ? "" : u.optString("avatar"));
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
	}
}
