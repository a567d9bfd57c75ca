// Backend stand-in routes for the contacts part: OAuth access tokens for the organisation service,
// companies (table "workgroups", group_type 2, with a "members" list of uids; one asked by its id is
// a "node", answered with its user code and head count) and their membership
// (table "members" rows {company_id, uid, role, node_id}), teams (group_type 0), join applications
// and invitations (table "applications" {type 0 from a user / 1 from a company, node_id, uid,
// status}), parent and son company links (table "company_links"), leaders, profile cards,
// real-name verification (tickets the face service refuses), nearby teams and people, handing on,
// dissolving and leaving, and a verified company's summary and renewal (which stays unpaid).
// Public/userAllv2 gives one row per membership, with node_id and role, which the member lists read.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvavo.dingwork.util.BaseUtil;

import java.util.UUID;

final class ContactsRoutes {
	private static final String ORG = "/v1/organization/";
	private static final int RENEW_PRICE = 600;

	private ContactsRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		registerCompanies(b);
		registerPeople(b);
		registerSettings(b);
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
		// Colleagues with their names' pinyin (SimpleUser's charindex, which pickers sort by). The
		// transliterator loads its rules on its first use, which takes a while: here, not in a request.
		BaseUtil.getLetter("张");
		b.on("/web/webservice/system_service.php?action=get_workmate_data", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			java.util.List<JSONObject> mates = workmates(store, user.getString("id"));
			// The caller is always among the listed users, with no company (workgroup 0) when in none.
			if (mates.isEmpty()) mates.add(new JSONObject().put("uid", user.get("id")).put("nickname", user.optString("nickname"))
					.put("avatar", user.optString("avatar")).put("mobile", user.optString("mobile")).put("workgroup_id", "0").put("is_activated", 1));
			withFriends(store, user.getString("id"), mates);
			for (JSONObject m : mates) m.put("pinyin", BaseUtil.getLetter(m.optString("nickname")));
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
		// All users of the caller's companies, one row per membership (GUser reads node_id, role):
		// the member lists of companies and departments are read from these rows by node.
		b.on("Public/userAllv2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			java.util.List<JSONObject> out = new java.util.ArrayList<>();
			for (JSONObject m : workmates(store, user.getString("id")))
				out.add(new JSONObject(m.toString()).put("node_id", m.optString("workgroup_id").isEmpty() ? "0" : m.getString("workgroup_id")).put("activated", 1));
			return Reply.infor(out);
		});
		// The job positions a user holds in a company (table "positions": {company_id, title, content, uids}).
		b.on("user/positions", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(store.find("positions", p -> p.optString("company_id").equals(r.get("tid"))
					&& java.util.Arrays.asList(p.optString("uids").split(",")).contains(r.get("uid"))));
		});
		// Real-name (face) verification: the check reads the user's finished verification (table
		// "identity_verifications" {uid, name, identification_number}); a token opens a ticket
		// (table "verify_tickets") that the face verification service would then settle; the
		// notify call reads the ticket's outcome.
		b.on("/aliauth/check.php", r -> {
			JSONObject done = store.first("identity_verifications", "uid", r.get("uid"));
			return done == null ? new JSONObject().put("code", 1001).put("errmsg", "未实名认证")
					: new JSONObject().put("code", 0).put("errmsg", "").put("data", done);
		});
		Backend.Route faceTicket = r -> {
			if (store.first("users", "id", r.get("uid")) == null) return new JSONObject().put("code", 1).put("errmsg", "请重新登录");
			JSONObject t = store.insert("verify_tickets", new JSONObject().put("uid", r.get("uid"))
					.put("token", UUID.randomUUID().toString().replace("-", "")));
			return new JSONObject().put("code", 0).put("errmsg", "")
					.put("data", new JSONObject().put("token", t.get("token")).put("ticket_id", t.get("id")));
		};
		b.on("/aliauth/token.php", faceTicket);
		// Company verification starts with the applicant's own face verification, the same ticket.
		b.on("/companyauth/token.php", faceTicket);
		b.on("/aliauth/notify.php", r -> {
			JSONObject ticket = store.first("verify_tickets", "id", r.get("ticket_id"));
			if (ticket == null || !ticket.optBoolean("passed")) return new JSONObject().put("code", 1001).put("errmsg", "认证未通过");
			JSONObject done = store.insert("identity_verifications", new JSONObject().put("uid", ticket.get("uid"))
					.put("name", ticket.optString("name")).put("identification_number", ticket.optString("identification_number")));
			return new JSONObject().put("code", 0).put("errmsg", "").put("data", done);
		});
		b.on(ORG + "positions/user", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			return Reply.data200(new JSONArray(store.find("positions", p -> java.util.Arrays.asList(p.optString("uids").split(",")).contains(r.get("uid")))));
		});
		// A team (workgroups row, group_type 0) made by the caller, its admin; its code is what
		// others search it by.
		b.on(ORG + "teams", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String uid = user.getString("id");
			JSONObject team = store.insert("workgroups", new JSONObject().put("nickname", r.get("name")).put("group_type", 0)
					.put("parent_id", "0").put("lng", r.get("lng")).put("lat", r.get("lat")).put("location", r.get("location"))
					.put("creator", uid).put("created_at", now()).put("add_at", now()).put("members", new JSONArray().put(uid)));
			team.put("group_id", team.getString("id")).put("company_id", team.getString("id")).put("code", String.valueOf(10000 + team.getInt("id")));
			store.insert("members", new JSONObject().put("company_id", team.getString("id")).put("uid", uid)
					.put("role", "admin").put("node_id", team.getString("id")));
			return Reply.data200(node(team));
		});
		// Searching teams and companies by name or code (the user code the app shows, 10000 + the id).
		b.on(ORG + "search", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String term = r.get("term") == null ? "" : r.get("term");
			JSONArray out = new JSONArray();
			for (JSONObject g : store.find("workgroups", g -> g.optInt("group_type") != 1
					&& (g.optString("nickname").contains(term) || g.optString("code", String.valueOf(10000 + g.optInt("id"))).equals(term)))) {
				boolean joined = g.optJSONArray("members") != null && g.getJSONArray("members").toString().contains("\"" + user.getString("id") + "\"");
				out.put(new JSONObject().put("id", g.getInt("id")).put("fullname", g.optString("nickname")).put("code", g.optString("code", String.valueOf(10000 + g.getInt("id"))))
						.put("avatar", g.optString("group_avatar")).put("location", g.optString("location"))
						.put("type", g.optInt("group_type") == 2 ? "company" : "team").put("joined_at", joined ? g.optString("add_at", now()) : ""));
			}
			return Reply.data200(out);
		});
		// Applying to join a team or company: the application waits for one of its admins.
		b.on(ORG + "applications", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject node = store.first("workgroups", "id", r.get("node_id"));
			if (node == null) return Reply.fail("团队不存在", 404);
			JSONObject a = store.insert("applications", new JSONObject().put("type", 0).put("node_id", node.getString("id"))
					.put("uid", user.getString("id")).put("message", r.get("message") == null ? "" : r.get("message"))
					.put("status", "pending").put("is_read", "0").put("create_time", now()));
			return Reply.data200(new JSONObject().put("id", a.get("id")));
		});
		// The requests the caller may answer: applications to the nodes the caller administers
		// (from a user, type 0), and invitations to the caller (from a company, type 1).
		b.on(ORG + "applicationswithchild", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONArray out = new JSONArray();
			for (JSONObject a : store.find("applications", a -> mayAnswer(store, a, user.optString("id")))) {
				JSONObject node = store.first("workgroups", "id", a.optString("node_id"));
				JSONObject from = store.first("users", "id", a.optString("uid"));
				boolean invite = a.optInt("type") == 1;
				out.put(new JSONObject().put("id", a.get("id")).put("type", a.optInt("type")).put("status", a.optString("status"))
						.put("is_read", a.optString("is_read")).put("attachment", a.optString("message")).put("create_time", a.optString("create_time"))
						.put("from_nodeid", a.optString("node_id")).put("from_uid", invite ? "" : a.optString("uid"))
						.put("nickname", invite ? node.optString("nickname") : from == null ? "" : from.optString("nickname"))
						.put("usercode", invite || from == null ? "" : from.optString("id"))
						.put("content", invite ? "邀请你加入" + node.optString("nickname") : "申请加入" + node.optString("nickname")));
			}
			// Applications of another company to link with one the caller administers (from a company, type 1).
			for (JSONObject l : store.find("company_links", l -> mayAnswer(store, new JSONObject(java.util.Collections.singletonMap("node_id", target(l))), user.optString("id")))) {
				JSONObject from = store.first("workgroups", "id", applicant(l));
				out.put(new JSONObject().put("id", l.get("id")).put("type", 1).put("status", l.optString("status")).put("is_read", l.optString("is_read"))
						.put("attachment", l.optString("message")).put("create_time", l.optString("create_time")).put("from_nodeid", applicant(l))
						.put("addchild", l.optString("addchild")).put("origin", l.optString("origin")).put("nickname", from == null ? "" : from.optString("nickname"))
						.put("avatar", from == null ? "" : from.optString("group_avatar"))
						.put("content", "1".equals(l.optString("addchild")) ? "申请添加贵企业为子公司" : "申请添加贵企业为母公司"));
			}
			return Reply.data200(out);
		});
		// Parent and son companies: an admin of a company finds other companies to link, and
		// applies to link one as its mother or its child
		// (table "company_links" {motherid, childid, addchild, origin, message, uid, status});
		// addchild "1": the applying company is the mother. The other company's admins answer.
		b.on(ORG + "search/child", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String term = r.get("term") == null ? "" : r.get("term"), mine = r.get("node_id");
			JSONArray out = new JSONArray();
			for (JSONObject g : store.find("workgroups", g -> g.optInt("group_type") == 2 && !g.optString("id").equals(mine)
					&& (g.optString("nickname").contains(term) || g.optString("code", g.optString("id")).equals(term)))) {
				out.put(new JSONObject().put("id", g.getInt("id")).put("fullname", g.optString("nickname")).put("code", g.optString("code", g.getString("id")))
						.put("avatar", g.optString("group_avatar")).put("location", g.optString("location")).put("type", "company"));
			}
			return Reply.data200(out);
		});
		b.on(ORG + "child/creat", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject link = new JSONObject().put("motherid", r.get("motherid")).put("childid", r.get("childid")).put("addchild", r.get("addchild"))
					.put("origin", r.get("origin")).put("message", r.get("message") == null ? "" : r.get("message")).put("uid", user.getString("id"));
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", applicant(link)), user.getString("id"))) return Reply.fail("无权添加", 403);
			link = store.insert("company_links", link.put("status", "pending").put("is_read", "0").put("create_time", now()));
			return Reply.data200(new JSONObject().put("id", link.get("id")));
		});
		// Removing a link (status "deleted", with when and by which company); the companies a company
		// was once linked to, each with whether this one removed the link.
		b.on(ORG + "child/delete", r -> {
			if (user(store, r) == null) return Reply.fail("请重新登录", 401);
			String node = r.get("node_id"), other = r.get("del_id");
			for (JSONObject l : store.find("company_links", l -> !"deleted".equals(l.optString("status"))
					&& (node.equals(l.optString("motherid")) && other.equals(l.optString("childid")) || other.equals(l.optString("motherid")) && node.equals(l.optString("childid")))))
				l.put("status", "deleted").put("del_time", now()).put("del_node", node);
			return Reply.data200(new JSONArray());
		});
		b.on(ORG + "child/deletehistory", r -> {
			String node = r.get("node_id");
			JSONArray out = new JSONArray();
			for (JSONObject l : store.find("company_links", l -> "deleted".equals(l.optString("status")) && (node.equals(l.optString("motherid")) || node.equals(l.optString("childid"))))) {
				JSONObject g = store.first("workgroups", "id", node.equals(l.optString("motherid")) ? l.optString("childid") : l.optString("motherid"));
				JSONObject owner = g == null ? null : store.first("users", "id", g.optString("creator"));
				if (g != null) out.put(new JSONObject().put("nodeid", g.getString("id")).put("avatar_thumb", g.optString("group_avatar")).put("code", g.optString("code", g.getString("id")))
						.put("fullname", g.optString("nickname")).put("del_time", l.optString("del_time")).put("del_by_we", node.equals(l.optString("del_node")) ? "1" : "0")
						.put("uid", g.optString("creator")).put("nickname", owner == null ? "" : owner.optString("nickname")));
			}
			return Reply.data200(out);
		});
		// A company's rules (table "company_rules" {workgroup_id, title, userNick, postUID, image, image_str,
		// file_size, create_time}): those of a company, and one removed by its id.
		b.on("Company/get_rules_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(store.find("company_rules", x -> x.optString("workgroup_id").equals(r.get("workgroup_id"))));
		});
		b.on("Company/remove_rules", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			return store.remove("company_rules", x -> x.optString("id").equals(r.get("rules_id"))) ? Reply.infor(null) : Reply.fail("删除失败", 1);
		});
		// A company's card, as the screens of a link application show it.
		b.on("/app/index/companyStatus", r -> {
			JSONObject g = store.first("workgroups", "id", r.get("node_id"));
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "企业不存在");
			return Reply.data(new JSONObject().put("fullname", g.optString("nickname")).put("code", g.optString("code", g.getString("id")))
					.put("avatarThumb", g.optString("group_avatar")).put("location", g.optString("location")).put("authenticationState", g.optString("authentication_state")));
		});
		b.on(ORG + "applications/read", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			for (JSONObject a : store.find("applications", a -> mayAnswer(store, a, user.optString("id")))) a.put("is_read", "1");
			return Reply.data200(new JSONArray());
		});
		// Agreeing to a request: the applicant (or the invited user) becomes a member of the node, and gets
		// the chat service's command to load the groups again.
		b.on(ORG + "applications/approve", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject a = store.first("applications", "id", r.get("id"));
			if (a == null || !mayAnswer(store, a, user.optString("id"))) return Reply.fail("无权处理该申请", 403);
			if ("pending".equals(a.optString("status"))) {
				a.put("status", "approved").put("is_read", "1");
				join(store, a.optString("node_id"), a.optString("uid"));
				ApproveRoutes.send("workmate_notice", java.util.Collections.singletonList(a.optString("uid")), io.rong.imlib.model.Conversation.ConversationType.SYSTEM,
						new io.rong.message.CommandNotificationMessage(new JSONObject().put("name", "update_workgroup").put("data", "").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
			}
			return Reply.data200(new JSONObject().put("id", a.get("id")));
		});
		// The friend requests and notices sent to the user (table "notices" {to_uid, from_uid, notice_type, ...}).
		b.on("/web/webservice/system_service.php?action=get_new_users_new", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(store.find("notices", n -> n.optString("to_uid").equals(user.optString("id"))));
		});
		// Setting the leaders of a company or department: the listed members become its leaders,
		// its other leaders employees again (admins stay admins).
		b.on(ORG + "leaders", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String node = r.get("node_id");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", node), user.getString("id"))) return Reply.fail("无权设置", 403);
			java.util.List<String> uids = java.util.Arrays.asList((r.get("uids") == null ? "" : r.get("uids")).split(","));
			for (JSONObject m : store.find("members", m -> m.optString("node_id").equals(node) && !"admin".equals(m.optString("role"))))
				m.put("role", uids.contains(m.optString("uid")) ? "leader" : "employee");
			return Reply.data200(new JSONArray());
		});
		// Which numbers of the phone's address book ("name|number|letters", comma separated) have
		// accounts: those come with their uid, the others with uid 0 (to be invited by SMS). When
		// the phone the user logged in on has its backup on, the book is kept as its backup.
		b.on("/web/webservice/system_service.php?action=get_phoneuser_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject backup = CoreRoutes.backup(store, user.getString("id"), user.optString("device_sn"));
			boolean keep = backup != null && backup.optInt("is_backup") == 1;
			if (keep) store.remove("phone_books", p -> p.optString("uid").equals(user.optString("id")) && p.optString("device_sn").equals(backup.optString("device_sn")));
			JSONArray out = new JSONArray();
			for (String entry : (r.get("phone") == null ? "" : r.get("phone")).split(",")) {
				String[] f = entry.split("\\|");
				if (f.length < 2) continue;
				JSONObject u = store.first("users", "mobile", f[1]);
				out.put(new JSONObject().put("uid", u == null ? "0" : u.getString("id")).put("nickname", u == null ? f[0] : u.optString("nickname"))
						.put("user_nickname", f[0]).put("mobile", f[1]).put("pinyin", f.length > 2 ? f[2] : "").put("is_activated", u == null ? 0 : 1).put("avatar", u == null ? "" : u.optString("avatar")));
				if (keep) store.insert("phone_books", new JSONObject().put("uid", user.getString("id")).put("device_sn", backup.optString("device_sn"))
						.put("phone_nickname", f[0]).put("phone_mobile", f[1]).put("pinyin", f.length > 2 && !f[2].isEmpty() ? f[2] : null));
			}
			return Reply.infor(out);
		});
		// Inviting users (by uid, or by mobile for those without an account yet) into a company or
		// department: each gets an invitation to agree to.
		b.on(ORG + "applications/invite", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String node = r.get("node_id");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", node), user.getString("id"))) return Reply.fail("无权邀请", 403);
			JSONArray out = new JSONArray();
			java.util.List<String> invited = new java.util.ArrayList<>();
			for (String uid : (r.get("uids") == null ? "" : r.get("uids")).split(",")) if (!uid.isEmpty()) invited.add(uid);
			for (String mobile : (r.get("mobiles") == null ? "" : r.get("mobiles")).split(",")) {
				if (mobile.isEmpty()) continue;
				JSONObject u = store.first("users", "mobile", mobile);
				invited.add(u == null ? "mobile:" + mobile : u.getString("id"));
			}
			for (String uid : invited) {
				JSONObject a = store.insert("applications", new JSONObject().put("type", 1).put("node_id", node).put("uid", uid)
						.put("from_uid", user.getString("id")).put("message", "").put("status", "pending").put("is_read", "0").put("create_time", now()));
				out.put(new JSONObject().put("id", a.get("id")).put("uid", uid));
			}
			return Reply.data200(out);
		});
		// A user's profile card.
		b.on("/web/webservice/system_service.php?action=get_user_info", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject u = store.first("users", "id", r.get("user_uid"));
			if (u == null) return Reply.infor(null);
			return Reply.infor(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname"))
					.put("avatar", u.optString("avatar")).put("avatar_large", u.optString("avatarbig")).put("mobile", u.optString("mobile")).put("usercode", u.get("id"))
					.put("corporation", u.optString("corporation")).put("job", u.optString("job")).put("is_activated", 1));
		});
		// A user's work groups: those the user is a member of, and the departments (group_type 1)
		// of the user's companies, which the org chart lists.
		b.on("/web/webservice/system_service.php?action=get_workgroup_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String uid = user.optString("id");
			java.util.Set<String> companies = new java.util.HashSet<>();
			for (JSONObject m : store.find("members", m -> m.optString("uid").equals(uid))) companies.add(m.optString("company_id"));
			// A group's user code, which its QR code carries, is 10000 more than its id (a scan takes
			// 10000 off).
			java.util.List<JSONObject> out = new java.util.ArrayList<>();
			for (JSONObject g : store.find("workgroups", g -> (g.optJSONArray("members") != null && g.optJSONArray("members").toString().contains("\"" + uid + "\""))
					|| (g.optInt("group_type") == 1 && companies.contains(g.optString("company_id")))))
				out.add(node(g));
			return Reply.infor(out);
		});
		// One team, company or department by its id (a scanned code's group code less 10000).
		b.on(ORG + "node", r -> {
			if (user(store, r) == null) return Reply.fail("请重新登录", 401);
			JSONObject g = store.first("workgroups", "id", r.get("id"));
			return Reply.data200(g == null ? new JSONArray() : new JSONArray().put(node(g)));
		});
		// Departments (workgroups rows of group_type 1) under a company or department, made,
		// renamed and dissolved by its admins; one with members is not dissolved.
		b.on(ORG + "departments", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject parent = store.first("workgroups", "id", r.get("parent_id"));
			if (parent == null) return new JSONObject().put("errcode", 404).put("msg", "上级部门不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", parent.getString("id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权新增部门");
			JSONObject dept = store.insert("workgroups", new JSONObject().put("nickname", r.get("name")).put("group_type", 1)
					.put("parent_id", parent.getString("id")).put("company_id", parent.optString("company_id", parent.getString("id")))
					.put("lng", r.get("lng")).put("lat", r.get("lat")).put("location", r.get("location"))
					.put("creator", user.getString("id")).put("created_at", now()).put("members", new JSONArray()));
			dept.put("group_id", dept.getString("id"));
			return Reply.data200(dept).put("current_time", now());
		});
		b.on(ORG + "departments/update", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject dept = store.first("workgroups", "id", r.get("id"));
			if (dept == null || dept.optInt("group_type") != 1) return new JSONObject().put("errcode", 404).put("msg", "部门不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", dept.getString("id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权修改部门");
			dept.put("nickname", r.get("name"));
			return Reply.data200(new JSONArray());
		});
		b.on(ORG + "departments/dissolve", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String id = r.get("id");
			JSONObject dept = store.first("workgroups", "id", id);
			if (dept == null || dept.optInt("group_type") != 1) return new JSONObject().put("errcode", 404).put("msg", "部门不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", id), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权解散部门");
			if (!store.find("members", m -> m.optString("node_id").equals(id)).isEmpty()
					|| !store.find("workgroups", g -> g.optString("parent_id").equals(id)).isEmpty())
				return new JSONObject().put("errcode", 400).put("msg", "部门下还有成员，不能解散");
			store.remove("workgroups", g -> g.optString("id").equals(id));
			return Reply.data200(new JSONArray());
		});
		// The org chart: an SVG picture (base64) of the company over its departments, each box with
		// its name and head count, drawn from the store.
		b.on(ORG + "chart", r -> {
			if (user(store, r) == null) return Reply.fail("请重新登录", 401);
			JSONObject company = store.first("workgroups", "id", r.get("company_id"));
			if (company == null) return new JSONObject().put("errcode", 404).put("msg", "企业不存在");
			java.util.List<JSONObject> depts = store.find("workgroups", g -> g.optInt("group_type") == 1 && company.optString("id").equals(g.optString("parent_id")));
			int width = Math.max(1, depts.size()) * 160;
			StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"180\">");
			chartBox(store, svg, company, width / 2 - 70, 20);
			for (int i = 0; i < depts.size(); i++) {
				svg.append("<line x1=\"" + width / 2 + "\" y1=\"70\" x2=\"" + (i * 160 + 80) + "\" y2=\"110\" stroke=\"#999\"/>");
				chartBox(store, svg, depts.get(i), i * 160 + 10, 110);
			}
			String base64 = java.util.Base64.getEncoder().encodeToString(svg.append("</svg>").toString().getBytes("UTF-8"));
			return Reply.data200(new JSONArray().put(new JSONObject().put("svg", base64)));
		});
		// A company's job positions (table "positions" {company_id, title, content, uids}) with the
		// members holding each; the entry "0" holds the company's members who hold none. Giving
		// members a position (id, uids) adds them to it.
		b.on(ORG + "positions/employees", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			if (r.get("node_id") == null) {
				JSONObject position = store.first("positions", "id", r.get("id"));
				if (position == null) return new JSONObject().put("errcode", 404).put("msg", "岗位不存在");
				if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", position.optString("company_id")), user.getString("id")))
					return new JSONObject().put("errcode", 403).put("msg", "无权设置岗位");
				java.util.Set<String> uids = new java.util.LinkedHashSet<>();
				for (String u : (position.optString("uids") + "," + r.get("uids")).split(",")) if (!u.isEmpty()) uids.add(u);
				position.put("uids", String.join(",", uids));
				return Reply.data200(new JSONArray());
			}
			JSONObject node = store.first("workgroups", "id", r.get("node_id"));
			String company = node == null ? r.get("node_id") : node.optString("company_id", node.optString("id"));
			JSONArray out = new JSONArray();
			java.util.Set<String> placed = new java.util.HashSet<>();
			for (JSONObject p : store.find("positions", p -> p.optString("company_id").equals(company))) {
				out.put(new JSONObject(p.toString()));
				placed.addAll(java.util.Arrays.asList(p.optString("uids").split(",")));
			}
			java.util.Set<String> unplaced = new java.util.LinkedHashSet<>();
			for (JSONObject m : store.find("members", m -> m.optString("company_id").equals(company))) if (!placed.contains(m.optString("uid"))) unplaced.add(m.optString("uid"));
			out.put(new JSONObject().put("id", "0").put("title", "未定岗成员").put("uids", String.join(",", unplaced)));
			return Reply.data200(out);
		});
		b.on(ORG + "positions/company", r -> {
			if (user(store, r) == null) return Reply.fail("请重新登录", 401);
			return Reply.data200(new JSONArray(store.find("positions", p -> p.optString("company_id").equals(r.get("company_id")))));
		});
	}

	/** Nearby teams and people; handing on, dissolving and leaving; a verified company's summary and renewal. */
	private static void registerCompanies(Backend b) {
		Store store = b.store;
		// Teams and companies near the caller (by the lng/lat they were made at), nearest first.
		b.on(ORG + "nearby", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONArray out = new JSONArray();
			for (JSONObject g : nearby(store.find("workgroups", g -> g.optInt("group_type") != 1), r, 1)) {
				boolean joined = g.optJSONArray("members") != null && g.getJSONArray("members").toString().contains("\"" + user.getString("id") + "\"");
				out.put(new JSONObject().put("id", g.getInt("id")).put("fullname", g.optString("nickname")).put("code", g.optString("code", g.getString("id")))
						.put("avatar", g.optString("group_avatar")).put("avatar_thumb", g.optString("group_avatar")).put("location", g.optString("location"))
						.put("distance", g.getString("distance")).put("type", g.optInt("group_type") == 2 ? "company" : "team")
						.put("joined_at", joined ? g.optString("add_at", now()) : ""));
			}
			return Reply.data200(out);
		});
		// People near the caller: those whose last look for people nearby was close by; the
		// caller's position is kept on the user's row for the next one to look.
		b.on("/web/webservice/system_service.php?action=get_nearuser_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			user.put("lat", r.get("lat")).put("lng", r.get("lng"));
			JSONArray out = new JSONArray();
			for (JSONObject u : nearby(store.find("users", u -> u != user), r, 0))
				out.put(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
						.put("distance", u.getString("distance")).put("is_activated", 1));
			return Reply.infor(out);
		});
		// Handing a company or team to a member: the creator becomes an employee, the member its
		// admin and creator.
		b.on(ORG + "transfer", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String id = r.get("id");
			JSONObject g = store.first("workgroups", "id", id);
			if (g == null || !user.getString("id").equals(g.optString("creator"))) return new JSONObject().put("errcode", 403).put("msg", "只有创建者可以转让");
			java.util.List<JSONObject> to = store.find("members", m -> id.equals(m.optString("company_id")) && m.optString("uid").equals(r.get("new_uid")));
			if (to.isEmpty()) return new JSONObject().put("errcode", 404).put("msg", "该成员不在企业中");
			for (JSONObject m : store.find("members", m -> id.equals(m.optString("company_id")) && m.optString("uid").equals(user.optString("id"))))
				m.put("role", "employee");
			to.get(0).put("role", "admin");
			g.put("creator", r.get("new_uid"));
			return Reply.data200(new JSONArray());
		});
		// Dissolving a company (with its departments) or a team: its admins only.
		Backend.Route dissolve = r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String id = r.get("id");
			if (store.first("workgroups", "id", id) == null || !mayAnswer(store, new JSONObject().put("type", 0).put("node_id", id), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权解散");
			store.remove("workgroups", g -> id.equals(g.optString("id")) || id.equals(g.optString("company_id")));
			store.remove("members", m -> id.equals(m.optString("company_id")));
			return Reply.data200(new JSONArray());
		};
		b.on(ORG + "companies/dissolve", dissolve);
		b.on(ORG + "teams/dissolve", dissolve);
		// Leaving a company or team (all its departments too), or a department alone.
		b.on(ORG + "members/leave", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String uid = user.getString("id"), node = r.get("node_id");
			JSONObject g = store.first("workgroups", "id", node);
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "团队不存在");
			boolean whole = node.equals(g.optString("company_id", node));
			store.remove("members", m -> uid.equals(m.optString("uid")) && node.equals(m.optString(whole ? "company_id" : "node_id")));
			for (JSONObject w : store.find("workgroups", w -> node.equals(w.optString("id")) || whole && node.equals(w.optString("company_id")))) {
				JSONArray members = w.optJSONArray("members"), left = new JSONArray();
				for (int i = 0; members != null && i < members.length(); i++) if (!uid.equals(members.optString(i))) left.put(members.get(i));
				w.put("members", left);
			}
			return Reply.data200(new JSONArray());
		});
		// A verified company's summary and the end of its verification, found by its credit code
		// (the workgroups row's company_code): page_views, collection, hot, hot_score, and
		// expire_time (seconds).
		b.on("/app/index/detail", r -> {
			JSONObject g = store.first("workgroups", "company_code", r.get("credit_code"));
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "企业不存在");
			return Reply.data(new JSONObject().put("company_name", g.optString("nickname")).put("credit_code", g.optString("company_code"))
					.put("avatar", g.optString("group_avatar")).put("page_views", g.optString("page_views", "0")).put("collection", g.optString("collection", "0"))
					.put("hot", g.optString("hot", "0")).put("hot_score", g.optString("hot_score", "0")));
		});
		b.on("/app/index/due", r -> {
			JSONObject g = store.first("workgroups", "company_code", r.get("company_id"));
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "企业不存在");
			return Reply.data(new JSONObject().put("expire_time", g.optString("expire_time")));
		});
		// Whether a company is verified (authentication_state 3), by its business id (its id).
		b.on("/m/service/v1/attestationResult", r -> {
			JSONObject g = store.first("workgroups", "id", r.get("business_id"));
			return Reply.data(new JSONObject().put("status", g != null && g.optInt("authentication_state") == 3 ? "1" : "0"));
		});
		// Renewing a company's verification for a year (600): an order kept in "company_renewals"
		// {uid, credit_code, pay_type, money, status}. It stays unpaid whatever the pay type, as no
		// pay service confirms it here: the wallet's coins (3) are refused, WeChat (1) and Alipay (2)
		// get an order that is never paid.
		b.on("/app/company/renew", r -> {
			JSONObject user = store.first("users", "id", r.get("user_id"));
			JSONObject g = store.first("workgroups", "company_code", r.get("credit_code"));
			if (user == null || g == null) return new JSONObject().put("errcode", 404).put("msg", "企业不存在");
			if ("3".equals(r.get("pay_type"))) return new JSONObject().put("errcode", 1).put("msg", "未支付");
			JSONObject order = store.insert("company_renewals", new JSONObject().put("uid", user.getString("id")).put("credit_code", r.get("credit_code"))
					.put("pay_type", r.get("pay_type")).put("money", RENEW_PRICE).put("status", "unpaid").put("create_time", now()));
			String no = order.getString("id");
			return Reply.data(new JSONObject().put("order_string", "out_trade_no=" + no + "&total_amount=" + RENEW_PRICE).put("appid", "wx-standin")
					.put("partid", "").put("prepayid", no).put("package", "Sign=WXPay").put("noncestr", no)
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", ""));
		});
	}

	/**
	 * People: finding users; friend requests (store "notices" rows {to_uid, from_uid, notice_type "1",
	 * status "0" waiting, "1" agreed}) and friends (table "friends" {uid, friend_uid}, a row each way),
	 * whom the caller's contact list (get_workmate_data) holds with the caller's remark names (table
	 * "note_names" {uid, to_uid, note_nickname}); deleting a friend; logging in on a PC by the code it
	 * shows (table "login_qrcodes" {qrcode, type, status}: the PC makes it "waiting", a scan makes it
	 * "scanned" by the user, who then confirms or cancels it).
	 */
	private static void registerPeople(Backend b) {
		Store store = b.store;
		String sys = "/web/webservice/system_service.php?action=";
		// Users by uid, by user code (their id), or by a keyword that is a number, a code or part of a
		// name; 20 a page from page 0; is_added 1 for the caller's contacts.
		b.on(sys + "get_user_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String uid = r.get("uid"), code = r.get("usercode"), key = r.get("keyword") == null ? "" : r.get("keyword");
			java.util.List<JSONObject> found = store.find("users", u -> uid != null ? uid.equals(u.optString("id")) : code != null ? code.equals(u.optString("id"))
					: !key.isEmpty() && (key.equals(u.optString("mobile")) || key.equals(u.optString("id")) || u.optString("nickname").contains(key)));
			java.util.List<JSONObject> contacts = withFriends(store, user.getString("id"), workmates(store, user.getString("id")));
			int from = Math.min(found.size(), 20 * Integer.parseInt(r.get("page") == null ? "0" : r.get("page")));
			JSONArray out = new JSONArray();
			for (JSONObject u : found.subList(from, Math.min(found.size(), from + 20))) {
				boolean added = contacts.stream().anyMatch(c -> c.optString("uid").equals(u.optString("id")));
				out.put(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
						.put("avatar_large", u.optString("avatarbig")).put("usercode", u.get("id")).put("mobile", u.optString("mobile")).put("job", u.optString("job"))
						.put("city_name", u.optString("city_name")).put("is_added", added ? 1 : 0).put("is_activated", 1).put("pinyin", BaseUtil.getLetter(u.optString("nickname"))));
			}
			return Reply.infor(out);
		});
		b.on(sys + "add_invite", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			if (store.first("users", "id", r.get("to_uid")) == null) return Reply.fail("用户不存在", 1);
			JSONObject n = store.insert("notices", new JSONObject().put("to_uid", r.get("to_uid")).put("from_uid", user.getString("id"))
					.put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar")).put("usercode", user.getString("id"))
					.put("content", "请求添加你为好友").put("attachment", r.get("attachment") == null ? "" : r.get("attachment")).put("origin", r.get("origin"))
					.put("notice_type", "1").put("status", "0").put("is_read", "0").put("create_time", now()));
			return Reply.infor(new JSONObject().put("id", n.get("id")));
		});
		// Agreeing to a request sent to the caller: the two become friends.
		b.on(sys + "agree_request", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject n = store.first("notices", "id", r.get("notice_id"));
			if (n == null || !user.getString("id").equals(n.optString("to_uid"))) return Reply.fail("请求不存在", 1);
			n.put("status", "1").put("is_read", "1");
			for (String[] pair : new String[][] { { n.getString("to_uid"), n.getString("from_uid") }, { n.getString("from_uid"), n.getString("to_uid") } })
				if (store.find("friends", f -> f.optString("uid").equals(pair[0]) && f.optString("friend_uid").equals(pair[1])).isEmpty())
					store.insert("friends", new JSONObject().put("uid", pair[0]).put("friend_uid", pair[1]));
			return Reply.infor(new JSONObject().put("id", n.get("id")));
		});
		// After a request (invite_id, the request's id) the invitee gets the chat service's new-friend notice
		// (category 10); after agreeing (friend_id, the id agree_request answered) both get the command to load
		// their contacts again.
		b.on(sys + "add_invite_after", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject n = store.first("notices", "id", r.get("invite_id"));
			if (n == null || !user.getString("id").equals(n.optString("from_uid"))) return Reply.fail("请求不存在", 1);
			io.rong.message.TextMessage notice = io.rong.message.TextMessage.obtain(n.optString("nickname") + n.optString("content"));
			notice.setExtra(new JSONObject().put("category", "10").put("workmate_notice_type", n.optString("notice_type")).put("workid", n.getString("id"))
					.put("user_nickname", n.optString("nickname")).put("user_avatar", n.optString("avatar")).toString());
			ApproveRoutes.send("workmate_notice", java.util.Collections.singletonList(n.getString("to_uid")), io.rong.imlib.model.Conversation.ConversationType.SYSTEM, notice);
			return Reply.infor(null);
		});
		b.on(sys + "agree_request_after", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject n = store.first("notices", "id", r.get("friend_id"));
			if (n == null || !user.getString("id").equals(n.optString("to_uid")) || !"1".equals(n.optString("status"))) return Reply.fail("请求不存在", 1);
			ApproveRoutes.send("workmate_notice", java.util.Arrays.asList(n.getString("to_uid"), n.getString("from_uid")), io.rong.imlib.model.Conversation.ConversationType.SYSTEM,
					new io.rong.message.CommandNotificationMessage(new JSONObject().put("name", "update_workmate").put("data", "").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
			return Reply.infor(null);
		});
		// A remark name (an empty one clears it).
		b.on(sys + "add_note_nickname", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String uid = user.getString("id"), name = r.get("note_nickname") == null ? "" : r.get("note_nickname");
			store.remove("note_names", n -> n.optString("uid").equals(uid) && n.optString("to_uid").equals(r.get("to_uid")));
			if (!name.isEmpty()) store.insert("note_names", new JSONObject().put("uid", uid).put("to_uid", r.get("to_uid")).put("note_nickname", name));
			return Reply.infor(null);
		});
		b.on(sys + "remove_user", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			store.remove("friends", f -> f.optString("uid").equals(user.optString("id")) && f.optString("friend_uid").equals(r.get("remove_uid")));
			return Reply.infor(null);
		});
		b.on(sys + "scan_qrcode_v2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject code = store.first("login_qrcodes", "qrcode", r.get("qrcode"));
			if (code == null || !"waiting".equals(code.optString("status"))) return Reply.fail("二维码已失效", 1);
			code.put("status", "scanned").put("uid", user.getString("id"));
			return Reply.infor(null);
		});
		b.on(sys + "login_qrcode_v2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject code = store.first("login_qrcodes", "qrcode", r.get("qrcode"));
			if (code == null || !"scanned".equals(code.optString("status")) || !code.optString("uid").equals(user.optString("id"))) return Reply.fail("二维码已失效", 1);
			code.put("status", "2".equals(r.get("operate")) ? "confirmed" : "cancelled");
			return Reply.infor(null);
		});
	}

	/** Adds to the contact rows the user's friends not yet among them, and gives each row the user's remark name for it. */
	static java.util.List<JSONObject> withFriends(Store store, String uid, java.util.List<JSONObject> rows) throws Exception {
		for (JSONObject f : store.find("friends", f -> f.optString("uid").equals(uid))) {
			JSONObject u = store.first("users", "id", f.optString("friend_uid"));
			if (u != null && rows.stream().noneMatch(m -> m.optString("uid").equals(u.optString("id"))))
				rows.add(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
						.put("mobile", u.optString("mobile")).put("usercode", u.get("id")).put("workgroup_id", "0").put("is_activated", 1));
		}
		for (JSONObject n : store.find("note_names", n -> n.optString("uid").equals(uid)))
			for (JSONObject m : rows) if (m.optString("uid").equals(n.optString("to_uid"))) m.put("note_nickname", n.optString("note_nickname"));
		return rows;
	}

	/**
	 * Company and team settings, by their admins: members taken out of a company, team or
	 * department, or put in a department; a team or company edited (and the company card's phone,
	 * address, e-mail, website, intro and industry, kept on its row); who may see a department; the
	 * order of departments; positions and position templates (table "position_templates" {title,
	 * content, uid, created_at}); the companies near one to link as its mother or child; a group's
	 * members. The industries a company picks from are rows of the store's "industries" table
	 * {id, name, parentid ("0" at the top)}, which the company sets and nothing in the app writes.
	 */
	private static void registerSettings(Backend b) {
		Store store = b.store;
		// Out of a company or team: every row of theirs in it and its departments; out of a
		// department: its row alone, and they stay in the company.
		b.on(ORG + "members/remove", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String node = r.get("node_id");
			JSONObject g = store.first("workgroups", "id", node);
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "团队不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", node), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权移除成员");
			String company = g.optString("company_id", node);
			boolean whole = node.equals(company);
			java.util.List<String> uids = java.util.Arrays.asList(r.get("uids").split(","));
			if (whole && uids.contains(g.optString("creator"))) return new JSONObject().put("errcode", 403).put("msg", "不能移除创建者");
			for (String uid : uids) {
				store.remove("members", m -> uid.equals(m.optString("uid")) && node.equals(m.optString(whole ? "company_id" : "node_id")));
				if (!whole && store.find("members", m -> uid.equals(m.optString("uid")) && company.equals(m.optString("company_id"))).isEmpty())
					store.insert("members", new JSONObject().put("company_id", company).put("uid", uid).put("role", "employee").put("node_id", company));
			}
			for (JSONObject w : store.find("workgroups", w -> node.equals(w.optString("id")) || whole && node.equals(w.optString("company_id")))) {
				JSONArray members = w.optJSONArray("members"), left = new JSONArray();
				for (int i = 0; members != null && i < members.length(); i++) if (!uids.contains(members.optString(i))) left.put(members.get(i));
				w.put("members", left);
			}
			return Reply.data200(new JSONArray());
		});
		// Into a department (or a company or team).
		b.on(ORG + "members", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String node = r.get("node_id");
			if (store.first("workgroups", "id", node) == null) return new JSONObject().put("errcode", 404).put("msg", "部门不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", node), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权添加成员");
			for (String uid : (r.get("uids") == null ? "" : r.get("uids")).split(",")) if (!uid.isEmpty()) join(store, node, uid);
			return Reply.data200(new JSONArray());
		});
		// A group's members, one row each (a company's or team's: all of its rows).
		b.on(ORG + "members/innode", r -> {
			if (user(store, r) == null) return Reply.fail("请重新登录", 401);
			String node = r.get("node_id");
			JSONObject g = store.first("workgroups", "id", node);
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "团队不存在");
			boolean whole = node.equals(g.optString("company_id", node));
			java.util.Set<String> seen = new java.util.HashSet<>();
			JSONArray out = new JSONArray();
			for (JSONObject m : store.find("members", m -> node.equals(m.optString(whole ? "company_id" : "node_id")))) {
				JSONObject u = store.first("users", "id", m.optString("uid"));
				if (u == null || !seen.add(m.optString("uid"))) continue;
				out.put(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
						.put("avatar_thumb", u.optString("avatar")).put("role", m.optString("role")).put("activated", 1).put("server_flag", m.optInt("server_flag")));
			}
			return Reply.data200(out);
		});
		b.on(ORG + "teams/update", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject team = store.first("workgroups", "id", r.get("id"));
			if (team == null || team.optInt("group_type") != 0) return new JSONObject().put("errcode", 404).put("msg", "团队不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", team.getString("id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权修改团队");
			team.put("nickname", r.get("name")).put("lat", r.get("lat")).put("lng", r.get("lng")).put("location", r.get("location"));
			return Reply.data200(new JSONArray().put(new JSONObject().put("avatar", team.optString("group_avatar")).put("group_avatar_large", team.optString("group_avatar_large"))));
		});
		// A company's names, place, industry ("one,two") and picture (a new one's key, kept as its public address).
		b.on(ORG + "companies/update", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject g = store.first("workgroups", "id", r.get("id"));
			if (g == null || g.optInt("group_type") != 2) return new JSONObject().put("errcode", 404).put("msg", "企业不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", g.getString("id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权修改企业");
			g.put("nickname", r.get("fullname")).put("short_name", r.get("shortname")).put("lat", r.get("lat")).put("lng", r.get("lng"))
					.put("location", r.get("location")).put("industry_name", r.get("industry"));
			if (r.get("avatar") != null && !r.get("avatar").isEmpty()) g.put("group_avatar", OssRoutes.address(r.get("avatar"))).put("group_avatar_large", OssRoutes.address(r.get("avatar")));
			return Reply.data200(new JSONObject().put("avatar", g.optString("group_avatar")).put("group_avatar_large", g.optString("group_avatar_large")));
		});
		b.on("/web/webservice/system_service.php?action=get_industry_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(store.find("industries", i -> i.optString("parentid", "0").equals(r.get("parentid"))));
		});
		// The company card (by the company's id, tid).
		b.on("/app/company/update", r -> {
			JSONObject g = store.first("workgroups", "id", r.get("tid"));
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "企业不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", g.getString("id")), r.get("user_id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权修改企业");
			for (String k : new String[] { "tel", "address", "email", "url", "des", "one_industry", "two_industry" }) if (r.get(k) != null) g.put(k, r.get(k));
			return Reply.data(new JSONArray());
		});
		// What the company card holds (as /app/company/update keeps it), by its credit code; a code
		// that no company has gets an empty card.
		b.on("/app/company/extra", r -> {
			JSONObject g = store.first("workgroups", "company_code", r.get("credit_code"));
			JSONObject card = new JSONObject();
			if (g != null) card.put("mobile", g.optString("tel")).put("address", g.optString("address")).put("email", g.optString("email"))
					.put("url", g.optString("url")).put("des", g.optString("des")).put("one_industry", g.optString("one_industry"))
					.put("two_industry", g.optString("two_industry"));
			return Reply.data(card);
		});
		// Visible to the subsidiaries ("1") or to its own company only ("0").
		b.on(ORG + "departments/visable", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject g = store.first("workgroups", "id", r.get("node_id"));
			if (g == null) return new JSONObject().put("errcode", 404).put("msg", "部门不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", g.getString("id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权设置");
			g.put("visable_to_child", Integer.parseInt(r.get("visable")));
			return Reply.data200(new JSONArray());
		});
		// The departments under one parent, numbered 1.. in the order given.
		b.on(ORG + "departments/sort", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String parent = r.get("parent_id");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", parent), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权排序");
			String[] ids = r.get("departments").split(",");
			for (int i = 0; i < ids.length; i++) {
				JSONObject d = store.first("workgroups", "id", ids[i]);
				if (d != null && parent.equals(d.optString("parent_id"))) d.put("order_num", i + 1);
			}
			return Reply.data200(new JSONArray());
		});
		// One position by its id (GET), or a new one (POST).
		b.on(ORG + "positions", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			if ("GET".equals(r.method)) {
				JSONObject p = store.first("positions", "id", r.get("id"));
				if (p == null) return new JSONObject().put("errcode", 404).put("msg", "岗位不存在");
				return Reply.data200(new JSONArray().put(p));
			}
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", r.get("company_id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权新增岗位");
			return Reply.data200(new JSONArray().put(store.insert("positions", new JSONObject().put("company_id", r.get("company_id"))
					.put("title", r.get("title")).put("content", r.get("content")).put("uids", "").put("created_at", now()))));
		});
		b.on(ORG + "positions/update", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject p = store.first("positions", "id", r.get("id"));
			if (p == null) return new JSONObject().put("errcode", 404).put("msg", "岗位不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", p.optString("company_id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权修改岗位");
			p.put("title", r.get("title")).put("content", r.get("content"));
			return Reply.data200(new JSONArray());
		});
		b.on(ORG + "positions/delete", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String company = r.get("company_id");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", company), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权删除岗位");
			java.util.List<String> ids = java.util.Arrays.asList(r.get("ids").split(","));
			store.remove("positions", p -> company.equals(p.optString("company_id")) && ids.contains(p.optString("id")));
			return Reply.data200(new JSONArray());
		});
		b.on(ORG + "positions/employees/remove", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			JSONObject p = store.first("positions", "id", r.get("id"));
			if (p == null) return new JSONObject().put("errcode", 404).put("msg", "岗位不存在");
			if (!mayAnswer(store, new JSONObject().put("type", 0).put("node_id", p.optString("company_id")), user.getString("id")))
				return new JSONObject().put("errcode", 403).put("msg", "无权设置岗位");
			java.util.List<String> gone = java.util.Arrays.asList(r.get("uids").split(","));
			java.util.List<String> left = new java.util.ArrayList<>();
			for (String u : p.optString("uids").split(",")) if (!u.isEmpty() && !gone.contains(u)) left.add(u);
			p.put("uids", String.join(",", left));
			return Reply.data200(new JSONArray());
		});
		// Position templates: a page of 15 whose titles hold the term (GET), or a new one (POST).
		b.on(ORG + "positions/vacancies", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			if (!"GET".equals(r.method)) {
				store.insert("position_templates", new JSONObject().put("title", r.get("title")).put("content", r.get("content"))
						.put("uid", user.getString("id")).put("created_at", now()));
				return Reply.data200(new JSONArray());
			}
			String term = r.get("term") == null ? "" : r.get("term");
			java.util.List<JSONObject> found = store.find("position_templates", t -> t.optString("title").contains(term));
			int from = Math.min(found.size(), (Integer.parseInt(r.get("page")) - 1) * 15);
			return Reply.data200(new JSONArray(found.subList(from, Math.min(from + 15, found.size()))));
		});
		// Companies within 10 km of the caller to link with its own (node_id), each with what it is to it already:
		// "mother" or "child" by a link not removed.
		b.on(ORG + "nearby/child", r -> {
			JSONObject user = user(store, r);
			if (user == null) return Reply.fail("请重新登录", 401);
			String mine = r.get("node_id");
			JSONArray out = new JSONArray();
			for (JSONObject g : nearby(store.find("workgroups", g -> g.optInt("group_type") == 2 && !g.optString("id").equals(mine)), r, 1)) {
				String id = g.getString("id"), relation = "";
				for (JSONObject l : store.find("company_links", l -> !"deleted".equals(l.optString("status")))) {
					if (id.equals(l.optString("motherid")) && mine.equals(l.optString("childid"))) relation = "mother";
					else if (mine.equals(l.optString("motherid")) && id.equals(l.optString("childid"))) relation = "child";
				}
				boolean joined = g.optJSONArray("members") != null && g.getJSONArray("members").toString().contains("\"" + user.getString("id") + "\"");
				out.put(new JSONObject().put("id", g.getInt("id")).put("fullname", g.optString("nickname")).put("code", g.optString("code", id))
						.put("avatar", g.optString("group_avatar")).put("avatar_thumb", g.optString("group_avatar")).put("location", g.optString("location"))
						.put("distance", g.getString("distance")).put("type", "company").put("joined_at", joined ? g.optString("add_at", now()) : "")
						.put("relation", relation));
			}
			return Reply.data200(out);
		});
	}

	/** The rows made or last seen within 10 km of the caller's lng/lat, nearest first, with their distance in metres; one page of 20. */
	static java.util.List<JSONObject> nearby(java.util.List<JSONObject> rows, Backend.Request r, int firstPage) throws Exception {
		double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		for (JSONObject row : rows) {
			if (row.optString("lat").isEmpty() || row.optString("lng").isEmpty()) continue;
			double la = Math.toRadians(row.getDouble("lat") - lat), lo = Math.toRadians(row.getDouble("lng") - lng);
			double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(row.getDouble("lat"))) * Math.pow(Math.sin(lo / 2), 2);
			long metres = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
			if (metres <= 10000) out.add(new JSONObject(row.toString()).put("distance", String.valueOf(metres)));
		}
		out.sort(java.util.Comparator.comparingLong(o -> o.optLong("distance")));
		int from = Math.max(0, (Integer.parseInt(r.get("page")) - firstPage) * 20);
		return out.subList(Math.min(from, out.size()), Math.min(from + 20, out.size()));
	}

	/** Whether the user answers the request: an admin of its node for an application, the invitee for an invitation. */
	static boolean mayAnswer(Store store, JSONObject a, String uid) {
		if (a.optInt("type") == 1) return uid.equals(a.optString("uid"));
		JSONObject node = store.first("workgroups", "id", a.optString("node_id"));
		String company = node == null ? a.optString("node_id") : node.optString("company_id", node.optString("id"));
		return !store.find("members", m -> m.optString("uid").equals(uid) && m.optString("company_id").equals(company)
				&& "admin".equals(m.optString("role"))).isEmpty();
	}

	/** The company that applied for a link, and the one it applied to. */
	static String applicant(JSONObject link) {
		return link.optString("1".equals(link.optString("addchild")) ? "motherid" : "childid");
	}

	static String target(JSONObject link) {
		return link.optString("1".equals(link.optString("addchild")) ? "childid" : "motherid");
	}

	/** Makes the user a member of the node (a team, company or department) and of its company. */
	static void join(Store store, String nodeId, String uid) throws Exception {
		JSONObject node = store.first("workgroups", "id", nodeId);
		if (node == null) return;
		String company = node.optString("company_id", nodeId);
		if (!store.find("members", m -> m.optString("uid").equals(uid) && m.optString("node_id").equals(nodeId)).isEmpty()) return;
		store.insert("members", new JSONObject().put("company_id", company).put("uid", uid).put("role", "employee").put("node_id", nodeId));
		JSONObject top = store.first("workgroups", "id", company);
		for (JSONObject g : new JSONObject[] { node, top }) {
			if (g == null) continue;
			JSONArray members = g.optJSONArray("members");
			if (members == null) g.put("members", members = new JSONArray());
			if (!members.toString().contains("\"" + uid + "\"")) members.put(uid);
		}
	}

	/** The caller's colleagues: one row for each membership in the companies the caller belongs to. */
	static java.util.List<JSONObject> workmates(Store store, String uid) throws Exception {
		java.util.Set<String> companies = new java.util.HashSet<>();
		for (JSONObject m : store.find("members", m -> m.optString("uid").equals(uid))) companies.add(m.optString("company_id"));
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		for (JSONObject m : store.find("members", m -> companies.contains(m.optString("company_id")))) {
			JSONObject u = store.first("users", "id", m.optString("uid"));
			if (u == null) continue;
			out.add(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")).put("avatar_thumb", u.optString("avatar"))
					.put("mobile", u.optString("mobile")).put("workgroup_id", m.optString("node_id")).put("is_workmate", 1)
					.put("is_activated", 1).put("role", m.optString("role")).put("job", m.optString("job")));
		}
		return out;
	}

	private static void chartBox(Store store, StringBuilder svg, JSONObject node, int x, int y) {
		String id = node.optString("id");
		String name = node.optString("nickname").replace("&", "&amp;").replace("<", "&lt;");
		int count = store.find("members", m -> id.equals(m.optString("node_id"))).size();
		svg.append("<rect x=\"" + x + "\" y=\"" + y + "\" width=\"140\" height=\"50\" fill=\"#E3F2FD\" stroke=\"#1E88E5\"/>")
				.append("<text x=\"" + (x + 10) + "\" y=\"" + (y + 30) + "\" font-size=\"14\">" + name + " (" + count + ")</text>");
	}

	/** A group as the app reads it: its row with its user code and its head count. */
	static JSONObject node(JSONObject g) throws Exception {
		JSONArray members = g.optJSONArray("members");
		return new JSONObject(g.toString()).put("group_usercode", String.valueOf(10000 + g.getInt("id"))).put("member_num", members == null ? 0 : members.length());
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
