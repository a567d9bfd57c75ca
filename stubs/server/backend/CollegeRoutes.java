// Backend stand-in routes for the college part: wallet (coins, coin packages, pay orders, trades),
// coupons, reward points (redemptions, vouchers, tasks), membership cards, the radio station, the
// college's courses (search, detail, likes, favourites, comments and their likes, study points,
// categories' subjects, search reports), must-arrive phone times. A pay order is stored as a trade
// that stays unpaid: no pay service can confirm it here; one paid from the balance takes the coins.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class CollegeRoutes {
	private static final String SYS = "/web/webservice/system_service.php?action=";

	private CollegeRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		b.on(SYS + "get_my_wallet", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			String uid = user.getString("id");
			int coupons = store.find("user_coupons", c -> uid.equals(c.optString("uid"))).size();
			return Reply.infor(new JSONObject().put("coin_num", user.optString("coin_num", "0"))
					.put("ma_num", user.optString("arrive_phone_times", "0")).put("vouchers_num", String.valueOf(coupons)));
		});
		b.on(SYS + "get_coin_goods_list", r -> Reply.infor(new JSONArray(store.find("coin_goods", g -> true))));
		b.on(SYS + "add_ali_order", r -> order(store, r, "alipay"));
		b.on(SYS + "add_wx_order", r -> order(store, r, "wxpay"));
		b.on(SYS + "get_trade_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(new JSONArray(store.find("trades", t -> user.optString("id").equals(t.optString("uid")))));
		});
		// Coupons: the shop's "vouchers" (status 1 open, 2 all claimed); a claim is a "user_coupons" row.
		b.on(SYS + "vouchers_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONArray list = new JSONArray();
			for (JSONObject v : store.find("vouchers", v -> r.get("keyid") == null || r.get("keyid").equals(v.optString("keyid")))) {
				JSONObject mine = claim(store, user, v.getString("id"));
				list.put(new JSONObject(v.toString()).put("has_get", mine == null ? 0 : 1)
						.put("user_vouchers_status", mine == null ? "" : mine.optString("status")));
			}
			return Reply.infor(new JSONObject().put("list", list));
		});
		b.on(SYS + "get_vouchers", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject v = store.first("vouchers", "id", r.get("vid"));
			if (v == null || !"1".equals(v.optString("status"))) return Reply.fail("优惠券已领完");
			if (claim(store, user, v.getString("id")) != null) return Reply.infor(null).put("msg", "已领取过该优惠券");
			store.insert("user_coupons", new JSONObject().put("uid", user.getString("id")).put("vid", v.getString("id")).put("status", "1"));
			return Reply.infor(null).put("msg", "领取成功");
		});
		b.on(SYS + "user_vouchers_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONArray list = new JSONArray();
			for (JSONObject c : store.find("user_coupons", c -> user.optString("id").equals(c.optString("uid")))) {
				JSONObject v = store.first("vouchers", "id", c.optString("vid"));
				if (v != null && (r.get("keyid") == null || r.get("keyid").equals(v.optString("keyid")))) {
					list.put(new JSONObject(v.toString()).put("id", c.getString("id")).put("status", c.optString("status")));
				}
			}
			return Reply.infor(new JSONObject().put("list", list));
		});
		// Reward points: a user's "integral" on the user row; the shop's "point_goods", redemptions
		// in "point_redeems"; the "point_tasks" catalogue with each user's "task_done" rows.
		b.on("/integral/index/getIntegral", r -> {
			JSONObject user = store.first("users", "id", r.get("user_id"));
			return user == null ? Reply.fail("no user") : Reply.data(new JSONObject().put("integral", user.optString("integral", "0")));
		});
		b.on("/score/index/getInfo", r -> {
			JSONObject user = store.first("users", "id", r.get("user_id"));
			return user == null ? Reply.fail("no user") : Reply.data(new JSONObject().put("score", user.optString("score", "0")));
		});
		b.on("/integral/index/goods", r -> {
			List<JSONObject> goods = store.find("point_goods", g -> true);
			int size = Integer.parseInt(r.params.getOrDefault("page_size", "20"));
			int from = Math.max(0, Integer.parseInt(r.params.getOrDefault("page", "1")) - 1) * size;
			return Reply.data(new JSONArray(goods.subList(Math.min(from, goods.size()), Math.min(from + size, goods.size()))));
		});
		// The shop's latest redemptions, each with its redeemer's mobile.
		b.on("/integral/index/notice", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject x : store.find("point_redeems", x -> true)) {
				JSONObject user = store.first("users", "id", x.optString("user_id"));
				list.put(new JSONObject(x.toString()).put("mobile", user == null ? "" : user.optString("mobile")));
			}
			return Reply.data(list);
		});
		// A user's own redemptions (order_id, goods_name, integral, add_time), a page at a time.
		b.on("/integral/index/record", r -> {
			List<JSONObject> mine = store.find("point_redeems", x -> x.optString("user_id").equals(r.get("user_id")));
			int size = Integer.parseInt(r.params.getOrDefault("page_size", "20"));
			int from = Math.max(0, Integer.parseInt(r.params.getOrDefault("page", "1")) - 1) * size;
			return Reply.data(new JSONArray(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))));
		});
		// A user's cash vouchers earned by tasks ("voucher_records": user_id, title, goods_id, integral
		// the amount, status 0 earned / 1 used / 3 expired, create_time, expire_time), by status (-1 all),
		// with the totals earned and used and the amount still held.
		b.on("/integral/index/userIntegralV2", r -> {
			List<JSONObject> mine = store.find("voucher_records", v -> v.optString("user_id").equals(r.get("user_id")));
			double[] sum = new double[4];
			String expires = "";
			for (JSONObject v : mine) {
				int status = v.optInt("status");
				if (status >= 0 && status < 4) sum[status] += v.optDouble("integral", 0);
				if (status == 0 && (expires.isEmpty() || v.optString("expire_time").compareTo(expires) < 0)) expires = v.optString("expire_time");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject v : mine) if ("-1".equals(r.get("status")) || v.optString("status").equals(r.get("status"))) rows.put(v);
			return Reply.data(new JSONObject().put("data", rows).put("total", String.valueOf(sum[0])).put("consume", String.valueOf(sum[1]))
					.put("integral", String.valueOf(sum[0] - sum[1] - sum[3])).put("date", expires));
		});
		// The college's push switch on the user row ("college_push"; on until the user turns it off).
		b.on(SYS + "ac_get_push", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			return user == null ? Reply.fail("请重新登录", 200) : Reply.infor(new JSONObject().put("is_open", user.optString("college_push", "1")));
		});
		b.on(SYS + "ac_set_push", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			user.put("college_push", r.get("is_open"));
			return Reply.infor(null);
		});
		// A user's college membership cards ("college_cards": uid, price, regdate, expire_time).
		b.on(SYS + "college_card_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			return Reply.infor(new JSONArray(store.find("college_cards", c -> user.optString("id").equals(c.optString("uid")))));
		});
		// The radio station: its programmes ("radio_items": radioid, date, cid, sid, title, audio,
		// audio_type); the newest day's are the day's list, the earlier ones its history.
		b.on(SYS + "get_radio_station_info", r -> {
			List<JSONObject> all = store.find("radio_items", x -> true);
			String day = "";
			for (JSONObject x : all) if (x.optString("date").compareTo(day) > 0) day = x.optString("date");
			String today = day;
			JSONArray list = new JSONArray(), history = new JSONArray();
			for (JSONObject x : all) (today.equals(x.optString("date")) ? list : history).put(x);
			return Reply.infor(new JSONObject().put("radioid", list.length() > 0 ? list.getJSONObject(0).optString("radioid") : "")
					.put("date", today).put("itemlist", list).put("history", history));
		});
		b.on("/integral/index/task", r -> {
			JSONObject user = store.first("users", "id", r.get("user_id"));
			if (user == null) return Reply.fail("no user");
			JSONArray tasks = new JSONArray();
			for (JSONObject t : store.find("point_tasks", t -> true)) {
				int done = store.find("task_done", d -> user.optString("id").equals(d.optString("uid")) && t.optString("type").equals(d.optString("type"))).size();
				tasks.put(new JSONObject(t.toString()).put("complete_count", done)
						.put("is_complete", done >= t.optInt("day_counts", Integer.MAX_VALUE) ? "1" : "0"));
			}
			return Reply.data(new JSONObject().put("task", tasks).put("user", new JSONObject().put("integral", user.optString("integral", "0"))));
		});
		// Courses: the college's "courses" catalogue; likes, favourites and comments per user.
		// The college's home: "college_sections" (title, type 1 subjects / 2 courses, style, course_ids)
		// with their courses, and its banners ("college_banners": pic, url, type, info_type); the
		// boutique subjects in "competitive_subjects".
		b.on(SYS + "college_indexv3", r -> {
			JSONArray sections = new JSONArray();
			for (JSONObject sec : store.find("college_sections", x -> true)) {
				JSONArray content = new JSONArray();
				JSONArray ids = sec.optJSONArray("course_ids");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject c = store.first("courses", "id", ids.optString(i));
					if (c != null) content.put(c);
				}
				sections.put(new JSONObject().put("title", sec.optString("title")).put("type", sec.optString("type"))
						.put("style", sec.optString("style")).put("content", content));
			}
			return object(new JSONObject().put("banner", new JSONArray(store.find("college_banners", x -> true))).put("recommend", sections));
		});
		b.on("/mobile/api/competitiveNew", r -> {
			List<JSONObject> all = store.find("competitive_subjects", c -> true);
			int size = Integer.parseInt(r.params.getOrDefault("pagesize", "10"));
			int from = Math.min(all.size(), Integer.parseInt(r.params.getOrDefault("page", "0")) * size);
			return new JSONObject().put("code", 0).put("data", new JSONArray(all.subList(from, Math.min(all.size(), from + size))));
		});
		b.on(SYS + "college_tags", r -> Reply.infor(new JSONArray()));
		b.on(SYS + "college_search", r -> {
			String key = r.params.getOrDefault("key", "");
			JSONArray items = new JSONArray();
			for (JSONObject c : store.find("courses", c -> c.optString("title").contains(key) || c.optString("sname").contains(key))) items.put(c);
			return object(new JSONObject().put("sp", new JSONArray()).put("item", items));
		});
		b.on(SYS + "ac_course_detail", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			JSONObject c = store.first("courses", "id", r.get("cid"));
			if (user == null || c == null) return Reply.fail("课程不存在");
			String uid = user.getString("id"), cid = c.getString("id");
			// the lessons before and after it in its subject, in catalogue order
			List<JSONObject> subject = store.find("courses", o -> o.optString("sid").equals(c.optString("sid")));
			int at = subject.indexOf(c);
			String prev = at > 0 ? subject.get(at - 1).getString("id") : "0", next = at < subject.size() - 1 ? subject.get(at + 1).getString("id") : "0";
			JSONObject sp = store.first("college_subjects", "id", c.optString("sid"));
			return Reply.infor(new JSONObject().put("cid", cid).put("sid", c.optString("sid")).put("course_title", c.optString("title"))
					.put("subscribe_num", sp == null ? "0" : sp.optString("count", "0"))
					.put("course_intro", c.optString("intro")).put("isaudio", "1").put("isvideo", c.optString("isvideo", "0")).put("video_url", c.optString("video_url")).put("audio_url", c.optString("audio_url"))
					.put("audio_freetime", c.optInt("audio_freetime", 0)).put("is_pay", c.optString("is_pay", "0")).put("subject_title", c.optString("sname"))
					.put("zan_num", String.valueOf(mark(store, "course_likes", null, cid).size()))
					.put("favorite_num", String.valueOf(mark(store, "course_favorites", null, cid).size()))
					.put("comments_num", mark(store, "course_comments", null, cid).size())
					.put("is_zan", mark(store, "course_likes", uid, cid).isEmpty() ? "0" : "1")
					.put("is_favorite", mark(store, "course_favorites", uid, cid).isEmpty() ? "0" : "1")
					.put("prev_cid", prev).put("next_cid", next).put("learn_status", "0").put("play_status", "0")
					.put("is_read", mark(store, "course_reads", uid, cid).isEmpty() ? "0" : "1"));
		});
		// Each comment with its id, its likes ("comment_likes" {uid, comment_id}) and whether the caller liked it.
		b.on(SYS + "ac_course_comment_list", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			JSONArray out = new JSONArray();
			for (JSONObject c : mark(store, "course_comments", null, r.get("cid"))) {
				String id = c.getString("id");
				List<JSONObject> likes = store.find("comment_likes", l -> id.equals(l.optString("comment_id")));
				boolean mine = user != null && likes.stream().anyMatch(l -> user.optString("id").equals(l.optString("uid")));
				out.put(new JSONObject(c.toString()).put("comment_id", id).put("zan_num", String.valueOf(likes.size())).put("is_zan", mine ? "1" : "0"));
			}
			return Reply.infor(out);
		});
		b.on(SYS + "ac_colleague_list", r -> Reply.infor(new JSONArray()));
		b.on(SYS + "ac_subject_intro", r -> Reply.infor(null));
		for (String[] a : new String[][] { { "ac_set_like", "course_likes", "add" }, { "ac_cancel_like", "course_likes", "remove" },
				{ "ac_add_favorite", "course_favorites", "add" }, { "ac_remove_favorite", "course_favorites", "remove" } }) {
			Backend.Route route = r -> {
				JSONObject user = CoreRoutes.byToken(store, r);
				if (user == null) return Reply.fail("请重新登录", 200);
				String uid = user.getString("id"), cid = r.get("cid");
				if ("add".equals(a[2])) {
					if (mark(store, a[1], uid, cid).isEmpty()) store.insert(a[1], new JSONObject().put("uid", uid).put("cid", cid));
				} else {
					store.remove(a[1], m -> uid.equals(m.optString("uid")) && cid.equals(m.optString("cid")));
				}
				return Reply.infor(null);
			};
			// the app's URL for adding a favourite ends in a space
			b.on(SYS + a[0], route);
			b.on(SYS + a[0] + " ", route);
		}
		// Must-arrive messages: the sender's phone-call quota (bought, so 0 until a purchase is
		// paid from the balance; no pay service confirms the others here) and the sent messages ("arrive_messages").
		b.on("/mustarriveorder/phone", r -> {
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null) return new JSONObject().put("errcode", 1).put("data", "请重新登录");
			return Reply.data(new JSONObject().put("times", user.optString("arrive_phone_times", "0")));
		});
		b.on("/mustarrive/add", r -> {
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null) return new JSONObject().put("errcode", 1).put("msg", "请重新登录");
			// by phone it uses one of the times a receiver
			if ("2".equals(r.get("type")))
				user.put("arrive_phone_times", String.valueOf(user.optInt("arrive_phone_times", 0) - new JSONArray(r.params.getOrDefault("users", "[]")).length()));
			JSONObject sent = store.insert("arrive_messages", new JSONObject().put("uid", r.get("uid")).put("content", r.get("content"))
					.put("info_id", r.get("info_id")).put("info_type", r.get("info_type")).put("type", r.get("type"))
					.put("users", r.get("users")).put("accept_id", r.get("accept_id")).put("accept_type", r.get("accept_type")).put("create_time", ContactsRoutes.now()));
			return Reply.data(sent.getString("id"));
		});
		// A user's learning of a course ("course_learned" {uid, cid, progress, finished}): begun when it
		// starts playing, its progress mark as playback passes one, finished at its end.
		for (String a : new String[] { "start_course_learn", "send_learn_progress", "finish_course_learn" }) {
			b.on(SYS + a, r -> {
				JSONObject user = CoreRoutes.byToken(store, r);
				if (user == null) return Reply.fail("请重新登录", 200);
				List<JSONObject> rows = mark(store, "course_learned", user.getString("id"), r.get("cid"));
				JSONObject row = rows.isEmpty() ? store.insert("course_learned", new JSONObject().put("uid", user.getString("id")).put("cid", r.get("cid"))) : rows.get(0);
				if (r.get("progress") != null) row.put("progress", r.get("progress"));
				if (a.startsWith("finish")) row.put("finished", "1");
				return Reply.infor(null);
			});
		}
		// A long lesson heard to ten minutes before its end: its study points ("study_score") go to the
		// user's score once, and it reads as read ("course_reads") from then on.
		b.on(SYS + "study_get_score", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			JSONObject c = store.first("courses", "id", r.get("cid"));
			if (user == null || c == null) return Reply.fail("课程不存在");
			if (!mark(store, "course_reads", user.getString("id"), c.getString("id")).isEmpty()) return Reply.fail("已领取过学习积分");
			store.insert("course_reads", new JSONObject().put("uid", user.getString("id")).put("cid", c.getString("id")));
			user.put("score", String.valueOf(user.optInt("score", 0) + c.optInt("study_score", 0)));
			return Reply.infor(new JSONObject().put("integral", c.optString("study_score", "0")));
		});
		// The college's six sections (xy_id 1 to 6, as the membership cards): the courses each holds,
		// and in "is_vip" whether the user's card of it is still valid, in section order.
		b.on(SYS + "college_sp_new", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			JSONObject out = new JSONObject();
			StringBuilder vip = new StringBuilder();
			String today = ContactsRoutes.now().substring(0, 10);
			for (int i = 1; i <= 6; i++) {
				String xy = String.valueOf(i);
				out.put(xy, store.find("courses", c -> xy.equals(c.optString("xy_id"))).size());
				boolean valid = !store.find("college_cards", c -> user.optString("id").equals(c.optString("uid")) && xy.equals(c.optString("xy_id"))
						&& c.optString("expire_time").compareTo(today) >= 0).isEmpty();
				vip.append(i > 1 ? "," : "").append(valid ? "1" : "0");
			}
			return object(out.put("is_vip", vip.toString()));
		});
		// "1" while the user holds a coupon that can still be used (a user_coupons row of status 1).
		b.on(SYS + "user_vouchers_status", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			boolean usable = !store.find("user_coupons", c -> user.optString("id").equals(c.optString("uid")) && "1".equals(c.optString("status"))).isEmpty();
			return Reply.infor(new JSONObject().put("status", usable ? "1" : "0"));
		});
		// A colleague's latest learning: the newest course_learned row of another member of my companies.
		b.on(SYS + "get_friend_action_last", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			java.util.Set<String> mates = new java.util.HashSet<>();
			for (JSONObject m : store.find("members", m -> user.optString("id").equals(m.optString("uid"))))
				for (JSONObject o : store.find("members", o -> m.optString("company_id").equals(o.optString("company_id")))) mates.add(o.optString("uid"));
			mates.remove(user.optString("id"));
			List<JSONObject> learned = store.find("course_learned", l -> mates.contains(l.optString("uid")));
			if (learned.isEmpty()) return Reply.infor(null);
			JSONObject last = learned.get(learned.size() - 1), who = store.first("users", "id", last.optString("uid")), course = store.first("courses", "id", last.optString("cid"));
			return Reply.infor(new JSONObject().put("image_url", who == null ? "" : who.optString("avatar")).put("nickname", who == null ? "" : who.optString("nickname"))
					.put("itemtitle", course == null ? "" : course.optString("title")));
		});
		// The marks of the lessons in my downloads: learned, begun, or not learned.
		b.on("/m/service/v1/getCourseStatusByID", r -> {
			JSONArray out = new JSONArray();
			for (String cid : r.params.getOrDefault("course_id", "").split(",")) {
				List<JSONObject> rows = mark(store, "course_learned", r.get("user_id"), cid);
				out.put(new JSONObject().put("course_id", cid).put("status", rows.isEmpty() ? "未学" : rows.get(0).has("finished") ? "已学" : "未完"));
			}
			return Reply.data(out);
		});
		// The radio's word of the day (the station's "radio_words" {content, username, img}, newest
		// last) and the listeners' requests to be read out ("radio_requests" {dd, number, content,
		// username, date}), one a day each.
		b.on("/list/addList", r -> {
			store.insert("radio_requests", new JSONObject().put("dd", r.get("dd")).put("number", r.get("number")).put("content", r.get("content"))
					.put("username", r.get("username")).put("date", ContactsRoutes.now().substring(0, 10)));
			return Reply.data(true);
		});
		b.on("/list/selList", r -> {
			List<JSONObject> words = store.find("radio_words", w -> true);
			JSONObject word = words.isEmpty() ? new JSONObject() : words.get(words.size() - 1);
			boolean sent = !store.find("radio_requests", q -> q.optString("dd").equals(r.get("dd")) && ContactsRoutes.now().startsWith(q.optString("date"))).isEmpty();
			return Reply.data(word).put("images", word.optString("img")).put("isUpload", sent ? 1 : 0);
		});
		b.on(SYS + "ac_add_comment", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			store.insert("course_comments", new JSONObject().put("uid", user.getString("id")).put("cid", r.get("cid"))
					.put("content", r.get("content")).put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar"))
					.put("create_time", String.valueOf(System.currentTimeMillis() / 1000)).put("zan_num", "0").put("is_zan", "0"));
			return Reply.infor(null);
		});
		likesSubjectsAndPhoneTimes(b);
	}

	/**
	 * Comment likes, a college category's subjects, the academy's search reports, and must-arrive
	 * phone times: their packages, a purchase (from the balance it takes the coins and adds the
	 * times; Alipay and WeChat orders stay unpaid) and the times used.
	 */
	private static void likesSubjectsAndPhoneTimes(Backend b) {
		Store store = b.store;
		for (String[] a : new String[][] { { "ac_set_comment_like", "add" }, { "ac_cancel_comment_like", "remove" } }) {
			Backend.Route route = r -> {
				JSONObject user = CoreRoutes.byToken(store, r);
				if (user == null) return Reply.fail("请重新登录", 200);
				String uid = user.getString("id"), id = r.get("comment_id");
				if (store.first("course_comments", "id", id) == null) return Reply.fail("评论不存在");
				List<JSONObject> mine = store.find("comment_likes", l -> uid.equals(l.optString("uid")) && id.equals(l.optString("comment_id")));
				if ("add".equals(a[1]) && mine.isEmpty()) store.insert("comment_likes", new JSONObject().put("uid", uid).put("comment_id", id));
				if ("remove".equals(a[1])) store.remove("comment_likes", mine::contains);
				return Reply.infor(null);
			};
			// the app's URL for a like ends in a space
			b.on(SYS + a[0], route);
			b.on(SYS + a[0] + " ", route);
		}
		// The college's subjects ("college_subjects" {title, sname, img, price, original_price, count,
		// keytype, type, is_bought}) of a category (type 0: all), a page (from 1) at a time.
		b.on(SYS + "college_sp_lists", r -> {
			String type = r.params.getOrDefault("type", "0");
			List<JSONObject> all = store.find("college_subjects", s -> "0".equals(type) || type.equals(s.optString("type")));
			int size = Integer.parseInt(r.params.getOrDefault("page_size", "10"));
			int from = Math.min(all.size(), Math.max(0, Integer.parseInt(r.params.getOrDefault("page", "1")) - 1) * size);
			return Reply.infor(new JSONArray(all.subList(from, Math.min(all.size(), from + size))));
		});
		b.on(SYS + "ac_add_action_report", r -> {
			JSONObject user = CoreRoutes.byToken(store, r);
			if (user == null) return Reply.fail("请重新登录", 200);
			store.insert("action_reports", new JSONObject().put("uid", user.getString("id")).put("keytype", r.get("keytype")).put("create_time", ContactsRoutes.now()));
			return Reply.infor(null);
		});
		// Packages of phone times ("arrive_packages" {times, money}).
		b.on("/mustarriveorder/times", r -> Reply.data(new JSONArray(store.find("arrive_packages", p -> true))));
		b.on("/mustarriveorder/add", r -> {
			JSONObject user = store.first("users", "id", r.get("uid"));
			if (user == null) return new JSONObject().put("errcode", 1).put("msg", "请重新登录");
			double money = Double.parseDouble(r.params.getOrDefault("money", "0"));
			List<JSONObject> pack = store.find("arrive_packages", p -> p.optDouble("money") == money);
			// any other number of times costs 0.2 yuan each, as the app prices it
			int times = pack.isEmpty() ? (int) Math.round(money / 0.2) : pack.get(0).optInt("times");
			JSONObject trade = new JSONObject().put("uid", user.getString("id")).put("source", "mustarrive").put("type", r.get("paytype"))
					.put("coin_num", "-" + r.get("money")).put("content", "购买必达电话" + times + "次").put("money", r.get("money"))
					.put("status", 0).put("create_time", ContactsRoutes.now());
			if ("3".equals(r.get("paytype"))) {
				double coins = user.optDouble("coin_num", 0);
				if (coins < money) return new JSONObject().put("errcode", 1).put("msg", "余额不足");
				user.put("coin_num", String.format(java.util.Locale.ROOT, "%.2f", coins - money)).put("arrive_phone_times", String.valueOf(user.optInt("arrive_phone_times", 0) + times));
				store.insert("trades", trade.put("status", 1));
				return Reply.data(new JSONObject());
			}
			return Reply.data(payOrder(store.insert("trades", trade).getString("id"), r.get("money"), "1".equals(r.get("paytype"))));
		});
		// The times used: a phone must-arrive message ("arrive_messages" of type 2) uses one a receiver.
		b.on("/mustarriveorder/timesrecord", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject m : store.find("arrive_messages", m -> m.optString("uid").equals(r.get("uid")) && "2".equals(m.optString("type"))))
				out.put(new JSONObject().put("ma_id", m.getString("id")).put("uid", m.optString("uid"))
						.put("times", String.valueOf(new JSONArray(m.optString("users", "[]")).length())).put("regdate", m.optString("create_time")));
			return Reply.data(out);
		});
	}

	/** {status:1, infor:{...}}: what BaseResultObject reads. */
	private static JSONObject object(JSONObject infor) throws Exception {
		return new JSONObject().put("status", 1).put("msg", "").put("error_code", 0).put("infor", infor);
	}

	/** Rows of a user's marks (likes, favourites, comments) on a course; uid null for everyone's. */
	private static List<JSONObject> mark(Store store, String table, String uid, String cid) {
		return store.find(table, m -> (uid == null || uid.equals(m.optString("uid"))) && String.valueOf(cid).equals(m.optString("cid")));
	}

	private static JSONObject claim(Store store, JSONObject user, String vid) {
		List<JSONObject> mine = store.find("user_coupons", c -> user.optString("id").equals(c.optString("uid")) && vid.equals(c.optString("vid")));
		return mine.isEmpty() ? null : mine.get(0);
	}

	/** Records the top-up as an unpaid trade and answers with what the pay SDK is handed. */
	private static JSONObject order(Store store, Backend.Request r, String payType) throws Exception {
		JSONObject user = CoreRoutes.byToken(store, r);
		if (user == null) return Reply.fail("请重新登录", 200);
		JSONObject good = store.first("coin_goods", "id", r.get("coin_goods_id"));
		String coins = good != null ? good.optString("coin_num") : r.get("coin_num");
		JSONObject trade = store.insert("trades", new JSONObject().put("uid", user.getString("id")).put("source", "recharge")
				.put("type", payType).put("coin_num", "+" + coins).put("content", "充值" + coins + "盯点")
				.put("money", good != null ? good.optString("price") : coins).put("status", 0).put("create_time", ContactsRoutes.now()));
		return Reply.infor(payOrder(trade.getString("id"), trade.optString("money"), "alipay".equals(payType)));
	}

	/** What the pay SDK is handed for a trade: Alipay's order string, or WeChat's pay request. */
	private static JSONObject payOrder(String no, String money, boolean alipay) throws Exception {
		if (alipay) return new JSONObject().put("order_string", "out_trade_no=" + no + "&total_amount=" + money);
		return new JSONObject().put("appid", "wx-standin").put("partid", "").put("prepayid", no)
				.put("package", "Sign=WXPay").put("noncestr", no).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "");
	}
}
