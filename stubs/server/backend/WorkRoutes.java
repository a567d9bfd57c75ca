// Backend stand-in routes for the work part. Votes live in "votes": {id, workgroup_id, post_uid,
// post_nickname, title, content, end_time, is_anonymous, vote_type, create_time, choices:[text],
// ballots:{uid: "1,3"}} (options are numbered from 1). Team notices live in "notices":
// {id, workgroup_id, create_uid, create_nickname, title, content, create_time, images_list, read_uids:[uid]}. Notes live in the store's "notes" table:
// {id, post_uid, post_nickname, content, title, second_line, attachment_type, attachment_url,
//  duration, images_list, image_num, note_status, create_time, update_time, client_time}.
// OKRs live in "okrs": {id, workgroup_id, post_uid, post_nickname, objective, key_result, start_date, end_date, create_time,
// okr_status ("0" under way, "9" finished), allProgressLists:[progress], scores:[{uid, score, content, ...}]}.
// Tasks live in "tasks", one row for each executor (do_uid), as WorkList reads them (a row given to
// another than its poster waits for acceptance, task_status "2"); a task's progress entries in its
// "schedules". Reports live in "reports": what the report page sends (workgroup_id,
// receive_uid, copy_to_uid, content, workreport_type, ...) with post_uid, post_nickname, create_time and read_uids:[uid].
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class WorkRoutes {
	private static final String SYS = "/web/webservice/system_service.php?action=";

	private WorkRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		notices(b, store);
		votes(b, store);
		okrs(b, store);
		tasks(b, store);
		taskProgress(b, store);
		reports(b, store);
		lists(b, store);
		removalsAndTaskPages(b, store);
		taskNotices(b, store);
		b.on(SYS + "add_note", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject note = new JSONObject().put("post_uid", user.getString("id"))
					.put("post_nickname", user.optString("nickname")).put("note_status", "0")
					.put("create_time", now()).put("update_time", now());
			return Reply.infor(fillNote(note, r, store.insert("notes", note)));
		});
		b.on(SYS + "save_note", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject note = store.first("notes", "id", r.get("note_id"));
			if (note == null || !note.optString("post_uid").equals(user.getString("id"))) return Reply.fail("笔记不存在");
			note.put("update_time", now());
			return Reply.infor(fillNote(note, r, note));
		});
		// Sharing a note to a team or a person keeps a share ("note_shares": note_id, workgroup_id,
		// user_id, uid) that the message card points to.
		b.on(SYS + "share_note", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject note = store.first("notes", "id", r.get("note_id"));
			if (note == null || !note.optString("post_uid").equals(user.getString("id"))) return Reply.fail("笔记不存在");
			JSONObject share = store.insert("note_shares", new JSONObject().put("note_id", note.getString("id")).put("uid", user.getString("id"))
					.put("workgroup_id", r.get("workgroup_id")).put("user_id", r.get("user_id")));
			return Reply.infor(new JSONObject().put("share_note_id", share.getString("id")).put("note_content", note.optString("content"))
					.put("note_title", note.optString("title")).put("image_num", note.optString("image_num", "0")).put("audio_num", "0").put("file_num", "0"));
		});
		b.on(SYS + "get_note_detail", r -> {
			JSONObject note = store.first("notes", "id", r.get("note_id"));
			return note == null ? Reply.fail("笔记不存在") : Reply.infor(note);
		});
	}

	private static void notices(Backend b, Store store) {
		b.on(SYS + "add_workgroup_notice", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONArray images = new JSONArray();
			for (int k = 0; r.get("images[" + k + "]") != null; k++) {
				// each picture comes as url|bigurl|width|height
				String[] p = r.get("images[" + k + "]").split("\\|", -1);
				images.put(new JSONObject().put("id", String.valueOf(k)).put("image", p[0]).put("image_large", p.length > 1 ? p[1] : p[0])
						.put("width", p.length > 2 ? p[2] : "").put("height", p.length > 3 ? p[3] : ""));
			}
			JSONObject notice = store.insert("notices", new JSONObject().put("workgroup_id", r.get("workgroup_id"))
					.put("create_uid", user.getString("id")).put("create_nickname", r.get("create_nickname"))
					.put("title", r.get("title")).put("content", r.get("content") == null ? "" : r.get("content"))
					.put("create_time", now()).put("images_list", images).put("read_uids", new JSONArray()));
			return Reply.infor(notice(notice, user));
		});
		b.on(SYS + "get_workgroup_notice_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			List<JSONObject> rows = store.find("notices", n -> n.optString("workgroup_id").equals(r.get("workgroup_id")));
			Collections.reverse(rows);
			JSONArray out = new JSONArray();
			for (JSONObject n : page(rows, r.get("page"))) out.put(notice(n, user));
			return Reply.infor(out);
		});
		b.on(SYS + "get_notice_detail", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject n = store.first("notices", "id", r.get("id"));
			if (n == null) return Reply.fail("公告不存在");
			JSONArray readers = n.getJSONArray("read_uids");
			if (!readers.toString().contains("\"" + user.getString("id") + "\"")) readers.put(user.getString("id"));
			JSONArray uids = new JSONArray();
			for (int i = 0; i < readers.length(); i++) uids.put(new JSONObject().put("uid", readers.getString(i)));
			return Reply.infor(notice(n, user).put("read_uid_list", uids));
		});
	}

	private static void votes(Backend b, Store store) {
		b.on(SYS + "add_vote", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONArray choices = new JSONArray();
			for (int k = 1; r.get("options[" + k + "]") != null; k++) choices.put(r.get("options[" + k + "]"));
			JSONObject vote = store.insert("votes", new JSONObject().put("workgroup_id", r.get("workgroup_id"))
					.put("post_uid", user.getString("id")).put("post_nickname", user.optString("nickname"))
					.put("title", r.get("title")).put("content", r.get("content") == null ? "" : r.get("content"))
					.put("end_time", r.get("end_time")).put("is_anonymous", r.get("is_anonymous")).put("vote_type", r.get("vote_type"))
					.put("create_time", now()).put("choices", choices).put("ballots", new JSONObject()));
			return Reply.infor(new JSONObject().put("id", vote.get("id")).put("sender_uid", user.getString("id"))
					.put("sender_name", user.optString("nickname")).put("vote_status", "0").put("vote_title", vote.get("title"))
					.put("vote_content", vote.get("content")).put("create_time", vote.get("create_time"))
					.put("deal_time", vote.get("create_time")).put("end_time", vote.get("end_time")));
		});
		b.on(SYS + "submit_vote", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject vote = store.first("votes", "id", r.get("vote_id"));
			if (vote == null) return Reply.fail("投票不存在");
			if (vote.getJSONObject("ballots").has(user.getString("id"))) return Reply.fail("已投票");
			vote.getJSONObject("ballots").put(user.getString("id"), r.get("votes"));
			return Reply.infor(new JSONObject().put("vote_id", vote.get("id"))).put("current_time", now());
		});
		b.on(SYS + "get_vote_detail", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject vote = store.first("votes", "id", r.get("vote_id"));
			if (vote == null) return Reply.fail("投票不存在", 183); // the app's code for a vote no longer there
			JSONObject ballots = vote.getJSONObject("ballots");
			JSONArray choices = vote.getJSONArray("choices");
			List<List<String>> voters = voters(vote);
			int given = voters.stream().mapToInt(List::size).sum();
			JSONArray results = new JSONArray();
			for (int i = 0; i < voters.size(); i++) {
				results.put(new JSONObject().put("option_id", String.valueOf(i + 1)).put("option_name", choices.getString(i))
						.put("vote_num", String.valueOf(voters.get(i).size())).put("proportion", String.valueOf(given == 0 ? 0 : voters.get(i).size() * 100 / given)));
			}
			JSONObject team = store.first("workgroups", "group_id", vote.optString("workgroup_id"));
			int total = team == null || team.optJSONArray("members") == null ? ballots.length() : team.getJSONArray("members").length();
			JSONObject out = new JSONObject(vote.toString());
			out.remove("ballots");
			return Reply.infor(out.put("vote_status", ballots.has(user.getString("id")) ? "1" : "0")
					.put("total_user_num", String.valueOf(total)).put("finish_user_num", String.valueOf(ballots.length()))
					.put("image_str", "").put("image_thumb", "").put("voteResults", results));
		});
	}

	/** Who chose each of the vote's options (a ballot holds the options' numbers, "1,3"). */
	private static List<List<String>> voters(JSONObject vote) throws Exception {
		List<List<String>> voters = new java.util.ArrayList<>();
		for (int i = 0; i < vote.getJSONArray("choices").length(); i++) voters.add(new java.util.ArrayList<>());
		JSONObject ballots = vote.getJSONObject("ballots");
		for (java.util.Iterator<String> it = ballots.keys(); it.hasNext(); ) {
			String uid = it.next();
			for (String option : ballots.getString(uid).split(",")) {
				int i = Integer.parseInt(option.trim()) - 1;
				if (i >= 0 && i < voters.size()) voters.get(i).add(uid);
			}
		}
		return voters;
	}

	private static void okrs(Backend b, Store store) {
		b.on(SYS + "add_okr", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.insert("okrs", new JSONObject().put("workgroup_id", r.get("workgroup_id"))
					.put("post_uid", user.getString("id")).put("post_nickname", user.optString("nickname"))
					.put("objective", r.get("objective")).put("key_result", r.get("key_result"))
					.put("start_date", r.get("start_date")).put("end_date", r.get("end_date")).put("create_time", now())
					.put("okr_status", "0").put("is_delete", "0").put("is_filed", "0")
					.put("allProgressLists", new JSONArray()).put("scores", new JSONArray()));
			return Reply.infor(okrOut(okr, user));
		});
		b.on(SYS + "get_okr_detail", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.first("okrs", "id", r.get("id"));
			return okr == null ? Reply.fail("OKR不存在") : Reply.infor(okrOut(okr, user));
		});
		b.on(SYS + "add_okr_schedule", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.first("okrs", "id", r.get("id"));
			if (okr == null) return Reply.fail("OKR不存在");
			JSONObject progress = new JSONObject().put("content", r.get("content")).put("schedule_status", r.get("schedule_status"))
					.put("schedule_type", "1").put("post_uid", user.getString("id")).put("post_nickname", user.optString("nickname"))
					.put("create_time", now());
			for (int k = 0; r.get("images[" + k + "]") != null; k++) progress.put("image" + k, OssRoutes.address(r.get("images[" + k + "]"))).put("image_large" + k, OssRoutes.address(r.get("images[" + k + "]")));
			okr.getJSONArray("allProgressLists").put(progress);
			return Reply.infor(null);
		});
		b.on(SYS + "finish_okr", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.first("okrs", "id", r.get("id"));
			if (okr == null || !okr.optString("post_uid").equals(user.getString("id"))) return Reply.fail("OKR不存在");
			okr.put("okr_status", "9").put("finish_time", now());
			return Reply.infor(null);
		});
		b.on(SYS + "add_okr_score", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.first("okrs", "id", r.get("id"));
			if (okr == null) return Reply.fail("OKR不存在");
			okr.getJSONArray("scores").put(new JSONObject().put("uid", user.getString("id")).put("score", r.get("score"))
					.put("content", r.get("content") == null ? "" : r.get("content")).put("create_time", now())
					.put("admin_flag", user.getString("id").equals(okr.optString("post_uid")) ? "0" : "1").put("image", user.optString("avatar")).put("image_large", user.optString("avatar")));
			return Reply.infor(null);
		});
		b.on(SYS + "get_okr_score_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.first("okrs", "id", r.get("id"));
			if (okr == null) return Reply.fail("OKR不存在");
			return Reply.infor(new JSONObject().put("allScoresList", okr.getJSONArray("scores")).put("final_score", finalScore(okr)));
		});
	}

	/** An OKR as the detail reads it: whether this user scored it, how many scores and their mean. */
	private static JSONObject okrOut(JSONObject okr, JSONObject user) throws Exception {
		JSONObject out = new JSONObject(okr.toString());
		JSONArray scores = (JSONArray) out.remove("scores");
		JSONArray replies = (JSONArray) out.remove("replies");
		boolean scored = scores.toString().contains("\"uid\":\"" + user.getString("id") + "\"");
		return out.put("reply_num", String.valueOf(replies == null ? 0 : replies.length())).put("is_score", scored ? "1" : "0").put("score_num", String.valueOf(scores.length()))
				.put("final_score", finalScore(okr));
	}

	/** The mean of the scores given, with one decimal ("" while none). */
	private static String finalScore(JSONObject okr) throws Exception {
		JSONArray scores = okr.getJSONArray("scores");
		if (scores.length() == 0) return "";
		double sum = 0;
		for (int i = 0; i < scores.length(); i++) sum += Double.parseDouble(scores.getJSONObject(i).getString("score"));
		return String.format(java.util.Locale.ROOT, "%.1f", sum / scores.length());
	}

	private static void tasks(Backend b, Store store) {
		b.on(SYS + "add_task", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String doers = r.get("do_uid") == null || "0".equals(r.get("do_uid")) ? user.getString("id") : r.get("do_uid");
			String[] uids = doers.split(",");
			JSONArray out = new JSONArray(), images = new JSONArray();
			// the task's pictures, uploaded before, come as their keys; the task's detail lists them
			for (int k = 0; r.get("images[" + k + "]") != null; k++) {
				String at = OssRoutes.address(r.get("images[" + k + "]"));
				images.put(new JSONObject().put("id", String.valueOf(k)).put("image", at).put("image_large", at));
			}
			String multi = null;
			for (String uid : uids) {
				JSONObject doer = store.first("users", "id", uid.trim());
				JSONObject task = new JSONObject().put("d_type", "2").put("content", r.get("content")).put("second_line", r.get("second_line"))
						.put("workgroup_id", r.get("workgroup_id")).put("post_uid", user.getString("id")).put("post_nickname", user.optString("nickname"))
						.put("do_uid", uid.trim()).put("do_nickname", doer == null ? "" : doer.optString("nickname"))
						.put("hear_uids", r.get("hear_uids")).put("start_time", r.get("start_time")).put("end_time", r.get("end_time"))
						.put("remind_time", r.get("remind_time")).put("repeat_name", r.get("repeat_name")).put("repeat_stop_time", r.get("repeat_stop_time"))
						.put("period_schedule_val", r.get("period_schedule_val")).put("audio", r.get("audio")).put("duration", r.get("duration"))
						.put("task_status", uid.trim().equals(user.getString("id")) ? "0" : "2").put("is_delete", "0").put("is_filed", "0")
						.put("create_time", now()).put("deal_time", now()).put("current_time", now())
						.put("multi_do_user_num", uids.length).put("multi_finish_num", 0).put("attachment_type", 0).put("images_list", images);
				store.insert("tasks", task);
				if (multi == null) multi = task.getString("id");
				out.put(task.put("multi_task_id", Integer.parseInt(multi)));
			}
			return Reply.infor(out);
		});
		// The tasks between the caller and another user (uid): given by one to the other, newest first.
		b.on(SYS + "get_interact_task_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String me = user.getString("id"), other = r.get("uid");
			List<JSONObject> rows = store.find("tasks", t -> !"1".equals(t.optString("is_delete"))
					&& (t.optString("post_uid").equals(me) && t.optString("do_uid").equals(other)
					|| t.optString("post_uid").equals(other) && t.optString("do_uid").equals(me)));
			Collections.reverse(rows);
			return Reply.infor(rows);
		});
	}

	private static void taskProgress(Backend b, Store store) {
		b.on(SYS + "add_task_schedule", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null) return Reply.fail("任务不存在");
			JSONArray images = new JSONArray();
			for (int k = 0; r.get("images[" + k + "]") != null; k++) images.put(r.get("images[" + k + "]"));
			if (!task.has("schedules")) task.put("schedules", new JSONArray());
			task.getJSONArray("schedules").put(new JSONObject().put("post_uid", user.getString("id")).put("post_nickname", user.optString("nickname"))
					.put("content", r.get("content")).put("schedule_status", r.get("schedule_status")).put("images", images)
					.put("file_url", r.get("file_url")).put("file_name", r.get("file_name")).put("file_size", r.get("file_size")).put("create_time", now()));
			task.put("deal_time", now());
			return Reply.infor(null).put("current_time", now());
		});
		// The executor's finish waits for the poster's acceptance ("8"), unless the poster does the task ("9").
		b.on(SYS + "finish_task", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String uid = user.getString("id");
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null || !uid.equals(task.optString("do_uid")) && !uid.equals(task.optString("post_uid"))) return Reply.fail("任务不存在");
			task.put("task_status", uid.equals(task.optString("do_uid")) && uid.equals(task.optString("post_uid")) ? "9" : "8")
					.put("finish_time", now()).put("deal_time", now());
			return Reply.infor(new JSONObject().put("task_id", task.get("id"))).put("current_time", now());
		});
		// Archives the task, or all the rows of a task given to several members (its multi_task_id).
		b.on(SYS + "filed_task", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			String id = r.get("task_id"), time = now();
			List<JSONObject> rows = store.find("tasks", t -> t.optString("id").equals(id) || t.optString("multi_task_id").equals(id));
			if (rows.isEmpty()) return Reply.fail("任务不存在");
			for (JSONObject t : rows) t.put("is_filed", "1").put("filed_time", time);
			return Reply.infor(new JSONObject().put("task_id", id).put("is_filed", 1).put("filed_time", time)
					.put("multi_task_id", rows.get(0).opt("multi_task_id")));
		});
	}

	private static void reports(Backend b, Store store) {
		// The report page sends its form through the app (h5NetRequest): all it sends is kept.
		b.on(SYS + "add_workreport_v2", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject report = new JSONObject();
			for (java.util.Map.Entry<String, String> p : r.params.entrySet()) {
				if (!java.util.Arrays.asList("action", "token", "v", "h5_networkid").contains(p.getKey())) report.put(p.getKey(), p.getValue());
			}
			JSONObject team = store.first("workgroups", "group_id", report.optString("workgroup_id"));
			store.insert("reports", report.put("post_uid", user.getString("id")).put("post_nickname", user.optString("nickname"))
					.put("workgroup_name", team == null ? "" : team.optString("nickname")).put("create_time", now()).put("read_uids", new JSONArray()));
			return Reply.infor(reportOut(report, user));
		});
		// A reader (a receiver or a copied member) opening the report has read it.
		b.on(SYS + "get_workreport_detail", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject report = store.first("reports", "id", r.get("workreport_id"));
			if (report == null || !mayRead(report, user)) return Reply.fail("汇报不存在");
			String uid = user.getString("id");
			if (!uid.equals(report.optString("post_uid")) && !report.getJSONArray("read_uids").toString().contains("\"" + uid + "\"")) {
				report.getJSONArray("read_uids").put(uid);
			}
			return Reply.infor(reportOut(report, user));
		});
		b.on(SYS + "get_user_workreport_list_v2", r -> reportList(store, r, "post_uid", r.get("user_id")));
		b.on(SYS + "get_workgroup_workreport_list_v2", r -> reportList(store, r, "workgroup_id", r.get("workgroup_id")));
		b.on(SYS + "get_workgroup_member_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject team = store.first("workgroups", "group_id", r.get("workgroup_id"));
			JSONArray out = new JSONArray();
			JSONArray members = team == null ? null : team.optJSONArray("members");
			for (int i = 0; members != null && i < members.length(); i++) {
				JSONObject u = store.first("users", "id", members.getString(i));
				if (u != null) out.put(new JSONObject().put("uid", u.get("id")).put("nickname", u.optString("nickname"))
						.put("avatar", u.optString("avatar")).put("mobile", u.optString("mobile")));
			}
			return Reply.infor(out);
		});
	}

	/** The reports whose key has the value that the caller may read, newest first, a page of 20. */
	private static Object reportList(Store store, Backend.Request r, String key, String value) throws Exception {
		JSONObject user = CoreRoutes.byToken(store, r);
		if (user == null) return Reply.fail("请重新登录", 200);
		List<JSONObject> rows = store.find("reports", t -> t.optString(key).equals(value) && mayRead(t, user));
		Collections.reverse(rows);
		JSONArray out = new JSONArray();
		for (JSONObject t : page(rows, r.get("page"))) out.put(reportOut(t, user));
		return Reply.infor(out);
	}

	/** The poster, the receivers and the copied members may read a report. */
	private static boolean mayRead(JSONObject report, JSONObject user) {
		String uid = user.optString("id");
		return uid.equals(report.optString("post_uid")) || ("," + report.optString("receive_uid") + "," + report.optString("copy_to_uid") + ",").contains("," + uid + ",");
	}

	/**
	 * A report as Report reads it: how many have read it and whether this user has; its status for the
	 * poster waits for reading ("0") until a reader has read it ("1"), for a reader it is unread ("-1") or read.
	 */
	private static JSONObject reportOut(JSONObject report, JSONObject user) throws Exception {
		JSONArray readers = report.getJSONArray("read_uids");
		JSONObject out = new JSONObject(report.toString());
		out.remove("read_uids");
		boolean mine = user.getString("id").equals(report.optString("post_uid"));
		boolean read = mine || readers.toString().contains("\"" + user.getString("id") + "\"");
		// a report the page sent without a title is named by its kind, as the report page names it
		int kind = java.util.Arrays.asList("0", "1", "2", "3", "4").indexOf(report.optString("workreport_type"));
		if (out.optString("title").isEmpty()) out.put("title", kind < 0 ? "汇报" : new String[] {"通用汇报", "日报", "周报", "月报", "进度汇报"}[kind]);
		return out.put("deal_time", report.optString("create_time")).put("read_num", readers.length()).put("is_read", read ? 1 : 0)
				.put("workreport_status", mine ? (readers.length() > 0 ? "1" : "0") : read ? "1" : "-1")
				.put("copy_from_uid", report.optString("copy_from_uid", "0")).put("user_identity", mine ? "1" : "2").put("is_delete", 0).put("is_filed", 0);
	}

	/** A multi-executor task's rows, a team's votes, and the messages left on an OKR (in its "replies"). */
	private static void lists(Backend b, Store store) {
		b.on(SYS + "get_multi_task_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(store.find("tasks", t -> !"1".equals(t.optString("is_delete"))
					&& t.optString("multi_task_id").equals(r.get("multi_task_id"))));
		});
		b.on(SYS + "get_workgroup_vote_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			List<JSONObject> rows = store.find("votes", v -> v.optString("workgroup_id").equals(r.get("workgroup_id")));
			Collections.reverse(rows);
			JSONArray out = new JSONArray();
			for (JSONObject v : page(rows, r.get("page"))) {
				out.put(new JSONObject().put("id", v.get("id")).put("sender_uid", v.get("post_uid")).put("sender_name", v.optString("post_nickname"))
						.put("vote_status", v.getJSONObject("ballots").has(user.getString("id")) ? "1" : "0").put("vote_title", v.get("title"))
						.put("vote_content", v.get("content")).put("create_time", v.get("create_time")).put("end_time", v.opt("end_time")));
			}
			return Reply.infor(out);
		});
		b.on(SYS + "add_okr_reply", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.first("okrs", "id", r.get("id"));
			if (okr == null) return Reply.fail("OKR不存在");
			if (!okr.has("replies")) okr.put("replies", new JSONArray());
			okr.getJSONArray("replies").put(new JSONObject().put("uid", user.getString("id")).put("content", r.get("content") == null ? "" : r.get("content"))
					.put("image", r.get("image") == null ? "" : OssRoutes.address(r.get("image"))).put("image_large", r.get("image") == null ? "" : OssRoutes.address(r.get("image"))).put("create_time", now()));
			return Reply.infor(null);
		});
		b.on(SYS + "get_okr_reply_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject okr = store.first("okrs", "id", r.get("id"));
			if (okr == null) return Reply.fail("OKR不存在");
			List<JSONObject> rows = new java.util.ArrayList<>();
			JSONArray replies = okr.optJSONArray("replies");
			for (int i = 0; replies != null && i < replies.length(); i++) rows.add(replies.getJSONObject(i));
			return Reply.infor(page(rows, r.get("page")));
		});
	}

	/**
	 * Deleting a task, notice, vote or note (its own poster only); reminding a task's executor; a
	 * vote's voters; a note shared in a chat; the task page's own screens and the export of works.
	 * A task keeps its reminders in "reminds" ({uid, entry, create_time}), its messages in "news"
	 * (WorkReply rows: news_status "6" tells of a change, whose record is in "changes"); the
	 * warnings the company's server writes of days the executor wrote no progress are the store's
	 * "task_warnings" ({task_id, content, create_time}; nothing in the app writes them), which the
	 * message list counts in a row of news_status "5". Exports are "exports" rows: what the export screen asks for, to
	 * the e-mail given (export_type 1) or to the user's disk (2). Old approvals ("old_approvals"
	 * {post_uid}) are the company's; nothing in the app writes them.
	 */
	private static void removalsAndTaskPages(Backend b, Store store) {
		b.on(SYS + "remove_task", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null || !task.optString("post_uid").equals(user.getString("id"))) return Reply.fail("任务不存在");
			task.put("is_delete", "1").put("deal_time", now());
			return Reply.infor(null);
		});
		b.on(SYS + "do_task_remind", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null) return Reply.fail("任务不存在");
			if (!task.has("reminds")) task.put("reminds", new JSONArray());
			task.getJSONArray("reminds").put(new JSONObject().put("uid", user.getString("id")).put("entry", r.get("entry")).put("create_time", now()));
			return Reply.infor(null);
		});
		b.on(SYS + "remove_notice", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject n = store.first("notices", "id", r.get("id"));
			if (n == null || !n.optString("create_uid").equals(user.getString("id"))) return Reply.fail("公告不存在");
			store.remove("notices", row -> row == n);
			return Reply.infor(null);
		});
		b.on(SYS + "remove_vote", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject vote = store.first("votes", "id", r.get("vote_id"));
			if (vote == null || !vote.optString("post_uid").equals(user.getString("id"))) return Reply.fail("投票不存在");
			store.remove("votes", row -> row == vote);
			return Reply.infor(null);
		});
		// One row for each option: its votes, their share and who gave them; an anonymous vote names none.
		b.on(SYS + "get_vote_user_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject vote = store.first("votes", "id", r.get("vote_id"));
			if (vote == null || !"0".equals(vote.optString("is_anonymous"))) return Reply.fail("本次为匿名投票");
			JSONArray choices = vote.getJSONArray("choices");
			List<List<String>> voters = voters(vote);
			int given = voters.stream().mapToInt(List::size).sum();
			JSONArray out = new JSONArray();
			for (int i = 0; i < voters.size(); i++) {
				out.put(new JSONObject().put("option_name", choices.getString(i)).put("vote_num", String.valueOf(voters.get(i).size()))
						.put("proportion", String.valueOf(given == 0 ? 0 : voters.get(i).size() * 100 / given)).put("vote_uids", String.join(",", voters.get(i))));
			}
			return Reply.infor(out);
		});
		b.on(SYS + "get_share_note_detail", r -> {
			JSONObject share = store.first("note_shares", "id", r.get("share_note_id"));
			JSONObject note = share == null ? null : store.first("notes", "id", share.optString("note_id"));
			return note == null ? Reply.fail("笔记不存在") : Reply.infor(note);
		});
		b.on(SYS + "remove_note", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject note = store.first("notes", "id", r.get("note_id"));
			if (note == null || !note.optString("post_uid").equals(user.getString("id"))) return Reply.fail("笔记不存在");
			store.remove("notes", row -> row == note);
			return Reply.infor(null);
		});
		// A delay (edit_mode 1) or an edit: what is sent goes to the task's rows, the change is recorded.
		b.on(SYS + "save_task", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null || !task.optString("post_uid").equals(user.getString("id"))) return Reply.fail("任务不存在");
			List<JSONObject> rows = store.find("tasks", t -> t == task || !task.optString("multi_task_id").isEmpty() && t.optString("multi_task_id").equals(task.optString("multi_task_id")));
			for (JSONObject t : rows) {
				for (String key : new String[] {"content", "second_line", "end_time", "remind_time", "repeat_stop_time", "audio", "duration"}) {
					if (r.get(key) != null) t.put(key, r.get(key));
				}
				t.put("deal_time", now());
			}
			String what = "1".equals(r.get("edit_mode")) ? "将截止时间改为" + r.get("end_time") : "修改了任务";
			news(task, user, what, "6");
			if (!task.has("changes")) task.put("changes", new JSONArray());
			task.getJSONArray("changes").put(new JSONObject().put("uid", user.getString("id")).put("nickname", user.optString("nickname"))
					.put("avatar", user.optString("avatar")).put("usercode", user.getString("id")).put("content", what).put("create_time", now()));
			return Reply.infor(new JSONObject().put("task_id", task.get("id")).put("task_list", new JSONArray(rows)));
		});
		b.on(SYS + "get_task_detail", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null || "1".equals(task.optString("is_delete"))) return Reply.fail("任务不存在或已删除", 175);
			JSONArray news = task.optJSONArray("news");
			return Reply.infor(new JSONObject(task.toString()).put("reply_num", news == null ? 0 : news.length()));
		});
		b.on(SYS + "get_task_news_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null || "1".equals(task.optString("is_delete"))) return Reply.fail("任务不存在或已删除", 175);
			List<JSONObject> rows = new java.util.ArrayList<>();
			JSONArray news = task.optJSONArray("news");
			int warnings = store.find("task_warnings", w -> w.optString("task_id").equals(task.optString("id"))).size();
			for (int i = 0; news != null && i < news.length(); i++) rows.add(0, news.getJSONObject(i));
			JSONObject doer = store.first("users", "id", task.optString("do_uid"));
			if (warnings > 0 && doer != null) {
				rows.add(0, new JSONObject().put("id", "w" + task.get("id")).put("task_id", task.get("id")).put("uid", doer.get("id"))
						.put("nickname", doer.optString("nickname")).put("avatar", doer.optString("avatar")).put("usercode", doer.get("id"))
						.put("content", String.valueOf(warnings)).put("news_status", "5").put("create_time", now()));
			}
			return Reply.infor(page(rows, r.get("page")));
		});
		b.on(SYS + "add_reply", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null || "1".equals(task.optString("is_delete"))) return Reply.fail("任务不存在或已删除", 175);
			JSONObject reply = news(task, user, r.get("content") == null ? "" : r.get("content"), "1");
			for (String key : new String[] {"audio", "duration", "location", "lng", "lat"}) {
				if (r.get(key) != null) reply.put(key, r.get(key));
			}
			if (r.get("image_large") != null) reply.put("image", OssRoutes.address(r.get("image_large"))).put("image_large", OssRoutes.address(r.get("image_large")));
			return Reply.infor(reply);
		});
		b.on(SYS + "get_task_warning_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			return task == null ? Reply.fail("任务不存在") : Reply.infor(store.find("task_warnings", w -> w.optString("task_id").equals(task.optString("id"))));
		});
		b.on(SYS + "get_task_content_history_list", r -> {
			if (CoreRoutes.byToken(store, r) == null) return Reply.fail("请重新登录", 200);
			JSONObject task = store.first("tasks", "id", r.get("task_id"));
			if (task == null) return Reply.fail("任务不存在");
			List<JSONObject> rows = new java.util.ArrayList<>();
			JSONArray changes = task.optJSONArray("changes");
			for (int i = 0; changes != null && i < changes.length(); i++) rows.add(0, changes.getJSONObject(i));
			return Reply.infor(page(rows, r.get("page")));
		});
		b.on(SYS + "export_excel", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			store.insert("exports", new JSONObject().put("uid", user.getString("id")).put("task_range", r.get("task_range"))
					.put("task_year_month", r.get("task_year_month")).put("workgroup_id", r.get("workgroup_id"))
					.put("export_type", r.get("export_type")).put("email", r.get("email")).put("create_time", now()));
			return Reply.infor(null);
		});
		b.on("/app/index/oldApproval", r -> Reply.data(new JSONObject()
				.put("status", store.find("old_approvals", a -> a.optString("post_uid").equals(r.get("user_id"))).size())));
	}

	/**
	 * After a task is sent, finished, changed or replied to, the app asks for the others on it to be told
	 * (work_id: the row acted on; save_task_after sends save_task's answer, task_id in its "task"). Each is
	 * sent a notice through the chat service's task mailbox: a SYSTEM text from "task_message" whose extra
	 * names category "2" and the receiver's row (workid): for a new task or a change, each executor's own
	 * row; for a finish or a reply, the row finished or replied on (the one the poster and those told see
	 * in the task's list of rows). Those told are the task's hear_uids ("0" for none); the acting user is
	 * never told.
	 */
	private static void taskNotices(Backend b, Store store) {
		for (String after : new String[] {"send_work_after", "finish_work_after", "save_task_after", "add_reply_after"}) {
			b.on(SYS + after, r -> {
				JSONObject user = CoreRoutes.byToken(store, r);
				if (user == null) return Reply.fail("请重新登录", 200);
				boolean saved = "save_task_after".equals(after);
				JSONObject task = store.first("tasks", "id", saved ? new JSONObject(r.get("task")).optString("task_id") : r.get("work_id"));
				if (task == null) return Reply.fail("任务不存在");
				String me = user.getString("id"), who = user.optString("nickname");
				List<JSONObject> rows = store.find("tasks", t -> t == task || !task.optString("multi_task_id").isEmpty()
						&& t.optString("multi_task_id").equals(task.optString("multi_task_id")) && !"1".equals(t.optString("is_delete")));
				java.util.Set<String> told = new java.util.LinkedHashSet<>(java.util.Arrays.asList(task.optString("hear_uids").split(",")));
				told.removeAll(java.util.Arrays.asList("", "0"));
				if ("send_work_after".equals(after)) {
					for (JSONObject t : rows) if (!t.optString("do_uid").equals(t.optString("post_uid")))
						taskNotice(t.optString("do_uid"), t, who + "给你安排了任务：" + t.optString("content"), "is_new", 1);
				} else if (saved) {
					for (JSONObject t : rows) {
						told.remove(t.optString("do_uid"));
						if (!t.optString("do_uid").equals(me)) taskNotice(t.optString("do_uid"), t, who + "修改了任务：" + t.optString("content"), null, null);
					}
					for (String uid : told) if (!uid.equals(me)) taskNotice(uid, task, who + "修改了任务：" + task.optString("content"), null, null);
				} else if ("finish_work_after".equals(after)) {
					told.add(task.optString("post_uid"));
					for (String uid : told) if (!uid.equals(me)) taskNotice(uid, task, who + "完成了任务：" + task.optString("content"), null, null);
				} else {
					JSONArray news = task.optJSONArray("news");
					String content = "";
					for (int i = 0; news != null && i < news.length(); i++) if (news.getJSONObject(i).optString("id").equals(r.get("reply_id"))) content = news.getJSONObject(i).optString("content");
					told.add(task.optString("post_uid"));
					told.add(task.optString("do_uid"));
					for (String uid : told) if (!uid.equals(me)) taskNotice(uid, task, who + "回复了任务：" + content, "is_reply", "1");
				}
				return Reply.infor(null);
			});
		}
	}

	/** A task mailbox notice to the user about the row (workid), with one more field of the extra (when key is not null). */
	private static void taskNotice(String uid, JSONObject row, String text, String key, Object value) throws Exception {
		io.rong.message.TextMessage notice = io.rong.message.TextMessage.obtain(text);
		notice.setExtra(new JSONObject().put("category", "2").put("workid", row.getString("id")).putOpt(key, value).toString());
		ApproveRoutes.send("task_message", Collections.singletonList(uid), io.rong.imlib.model.Conversation.ConversationType.SYSTEM, notice);
	}

	/** Adds a message to the task's list, as WorkReply reads it; returns it. */
	private static JSONObject news(JSONObject task, JSONObject user, String content, String status) throws Exception {
		if (!task.has("news")) task.put("news", new JSONArray());
		JSONArray news = task.getJSONArray("news");
		JSONObject row = new JSONObject().put("id", task.get("id") + "-" + news.length()).put("task_id", task.get("id"))
				.put("uid", user.getString("id")).put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar"))
				.put("usercode", user.getString("id")).put("content", content).put("news_type", "1").put("news_status", status).put("create_time", now());
		news.put(row);
		return row;
	}

	/** A notice as the lists read it: with read_num and whether this user has read it. */
	private static JSONObject notice(JSONObject n, JSONObject user) throws Exception {
		JSONArray readers = n.getJSONArray("read_uids");
		JSONObject out = new JSONObject(n.toString());
		out.remove("read_uids");
		JSONArray images = n.getJSONArray("images_list");
		return out.put("read_num", String.valueOf(readers.length())).put("is_image", images.length() > 0 ? "1" : "0")
				.put("is_read", readers.toString().contains("\"" + user.getString("id") + "\"") ? "1" : "0");
	}

	/** Page p (from 0) of 20 rows. */
	private static List<JSONObject> page(List<JSONObject> rows, String p) {
		int n = p == null ? 0 : Math.max(0, Integer.parseInt(p));
		int from = Math.min(rows.size(), n * 20);
		return rows.subList(from, Math.min(rows.size(), from + 20));
	}

	/** Copies what an add/save of a note sends: its fields and its pictures images[k]. */
	private static JSONObject fillNote(JSONObject note, Backend.Request r, JSONObject into) throws Exception {
		for (String key : new String[] {"content", "title", "second_line", "attachment_type", "attachment_url", "duration",
				"file_url", "file_size", "file_name", "client_time", "entry"}) {
			if (r.get(key) != null) note.put(key, r.get(key));
		}
		StringBuilder images = new StringBuilder();
		int count = 0;
		for (int k = 0; r.get("images[" + k + "]") != null; k++, count++) {
			if (k > 0) images.append(",");
			images.append(r.get("images[" + k + "]"));
		}
		if (count > 0 || !note.has("images_list")) note.put("images_list", images.toString()).put("image_num", String.valueOf(count));
		return into;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
