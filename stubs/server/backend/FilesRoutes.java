// Backend stand-in routes for the files part: the cloud disk's terms, disk list, folders and files,
// recycle bin, log, search and expansion records. Disk entries live in the store's "disk_files" table,
// agreements in "disk_consent", the operation log in "disk_log", expansion orders in "disk_orders".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class FilesRoutes {
	/** The room a personal disk starts with (the stand-in's own figure). */
	static final long PERSONAL_CAPACITY = 1024L * 1024 * 1024;

	private FilesRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		// The app names these two with a doubled slash.
		b.on("//app/agreement/agreementDetail", r -> Reply.data(new JSONObject()
				.put("consent", store.first("disk_consent", "user_id", r.get("user_id")) == null ? "0" : "1")));
		b.on("//app/agreement/consentAgreement", r -> {
			if (store.first("disk_consent", "user_id", r.get("user_id")) == null)
				store.insert("disk_consent", new JSONObject().put("user_id", r.get("user_id")).put("time", now()));
			return Reply.data(null);
		});
		b.on("/app/dingpan/list", r -> {
			// A company's disk is listed for each company ("workgroups") the user is a member of
			// ("members" rows); its admins and leaders manage it.
			JSONArray company = new JSONArray();
			for (JSONObject m : store.find("members", m -> m.optString("uid").equals(r.get("user_id")))) {
				JSONObject c = store.first("workgroups", "id", m.optString("company_id"));
				if (c != null) company.put(disk(store, c.getString("id"), "1").put("group_name", c.optString("nickname"))
						.put("admin_flag", "admin".equals(m.optString("role")) || "leader".equals(m.optString("role")) ? "1" : "0"));
			}
			return Reply.data(new JSONObject().put("personal", disk(store, r.get("user_id"), "0"))
					.put("company", company).put("team", new JSONArray()));
		});
		b.on("/app/dingpan/power", r -> {
			JSONObject p = store.first("disk_power", "workgroup_id", r.get("disk_id"));
			return Reply.data(disk(store, r.get("disk_id"), r.get("disk_type")).put("power", p == null ? "0" : p.optString("power")));
		});
		b.on("/app/dingpan/setPower", r -> {
			store.remove("disk_power", p -> p.optString("workgroup_id").equals(r.get("workgroup_id")));
			store.insert("disk_power", new JSONObject().put("workgroup_id", r.get("workgroup_id")).put("power", r.get("power")).put("uid", r.get("user_id")));
			return Reply.data(null);
		});
		b.on("/app/dingpan/rename", r -> {
			JSONObject f = store.first("disk_files", "id", r.get("file_id"));
			if (f == null) return Reply.fail("文件不存在").put("errcode", 1);
			f.put("name", r.get("name")).put("update_time", now());
			log(store, r, r.get("content"));
			return Reply.data(null);
		});
		b.on("/app/dingpan/addRecycle", r -> {
			JSONObject f = store.first("disk_files", "id", r.get("file_id"));
			if (f == null) return Reply.fail("文件不存在").put("errcode", 1);
			f.put("recycled", true);
			log(store, r, "删除：" + f.optString("name"));
			return Reply.data(null);
		});
		b.on("/app/dingpan/recover", r -> {
			JSONObject f = store.first("disk_files", "id", r.get("file_id"));
			if (f == null) return Reply.fail("文件不存在").put("errcode", 1);
			f.put("recycled", false);
			log(store, r, "恢复：" + f.optString("name"));
			return Reply.data(null);
		});
		b.on("/app/dingpan/delete", r -> {
			JSONObject f = store.first("disk_files", "id", r.get("file_id"));
			if (f == null) return Reply.fail("文件不存在").put("errcode", 1);
			store.remove("disk_files", x -> x == f || x.optString("parent_id").equals(f.optString("id")));
			log(store, r, "彻底删除：" + f.optString("name"));
			return Reply.data(null);
		});
		b.on("/app/dingpan/deleteRecycle", r -> {
			store.remove("disk_files", f -> inDisk(f, r) && f.optBoolean("recycled"));
			log(store, r, "清空回收站");
			return Reply.data(null);
		});
		b.on("/app/dingpan/payInfo", r -> {
			// status 0: no paid expansion; the dates are those of the last paid order.
			List<JSONObject> paid = store.find("disk_orders", o -> inDisk(o, r) && o.optBoolean("paid"));
			JSONObject last = paid.isEmpty() ? null : paid.get(paid.size() - 1);
			return Reply.data(new JSONObject().put("status", last == null ? 0 : 1)
					.put("start_date", last == null ? "" : last.optString("start_date")).put("end_date", last == null ? "" : last.optString("end_date")));
		});
		b.on("/app/dingpan/pay", r -> {
			// An order waits for the pay service, which answers unpaid here: it stays unpaid.
			JSONObject order = new JSONObject().put("uid", r.get("user_id")).put("disk_id", r.get("disk_id")).put("disk_type", r.get("disk_type"))
					.put("paytype", r.get("paytype")).put("capacity", r.get("capacity")).put("years", r.get("years")).put("paid", false).put("create_time", now());
			store.insert("disk_orders", order);
			return Reply.data(new JSONObject().put("order_string", "out_trade_no=" + order.getString("id") + "&subject=disk-" + r.get("capacity") + "G-" + r.get("years") + "y"));
		});
		b.on("/app/dingpan/logList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject l : store.find("disk_log", l -> inDisk(l, r))) {
				JSONObject u = store.first("users", "id", l.optString("uid"));
				out.put(new JSONObject(l.toString()).put("nickname", u == null ? "" : u.optString("nickname")));
			}
			return Reply.data(out);
		});
		b.on("/app/dingpan/directoryDetailv2", r -> Reply.data(new JSONArray(entries(store, r, false))));
		b.on("/app/dingpan/recycleDetail", r -> Reply.data(new JSONArray(store.find("disk_files", f -> inDisk(f, r) && f.optBoolean("recycled")))));
		b.on("/app/dingpan/add", r -> add(store, r, r.get("objectkey"), r.get("size")));
		// A disk's file (one of the user's, or one sent in a chat), by its id, saved into the chosen disk's folder:
		// a new entry of the same stored object, which takes room in that disk too.
		b.on("/app/dingpan/uploadDingpan", r -> {
			JSONObject f = store.first("disk_files", "id", r.get("file_id"));
			if (f == null) return Reply.fail("文件不存在").put("errcode", 1);
			return add(store, r, f.optString("objectkey"), f.optString("size"));
		});
		// Whether a disk's file (a chat's file names it) is still there.
		b.on("/app/dingpan/search", r -> {
			JSONObject f = store.first("disk_files", "id", r.get("id"));
			return Reply.data(new JSONObject().put("has", f == null || f.optBoolean("recycled") ? "0" : "1"));
		});
		// Entries of the disk, under the folder searched from ("0": the whole disk), whose name holds the words.
		b.on("/app/dingpan/fuzzySearchv2", r -> Reply.data(new JSONArray(store.find("disk_files", f -> inDisk(f, r) && !f.optBoolean("recycled")
				&& f.optString("name").contains(r.get("keywords")) && under(store, f, r.get("parent_id"))))));
		// The disk's recycle bin: its deleted entries whose name holds the words.
		b.on("/app/dingpan/recycleSearch", r -> Reply.data(new JSONArray(store.find("disk_files", f -> inDisk(f, r) && f.optBoolean("recycled")
				&& f.optString("name").contains(r.get("keywords"))))));
		// The disk's expansion records: its paid orders, with who bought them.
		b.on("/app/dingpan/orderList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject o : store.find("disk_orders", o -> inDisk(o, r) && o.optBoolean("paid"))) {
				JSONObject u = store.first("users", "id", o.optString("uid"));
				out.put(new JSONObject(o.toString()).put("nickname", u == null ? "" : u.optString("nickname")));
			}
			return Reply.data(out);
		});
	}

	/** Whether the entry lies in the folder, at any depth ("0" is the disk's root). */
	private static boolean under(Store store, JSONObject f, String folder) {
		for (JSONObject p = f; p != null; p = store.first("disk_files", "id", p.optString("parent_id"))) {
			if ("0".equals(folder) || folder.equals(p.optString("parent_id"))) return true;
		}
		return false;
	}

	/** A disk's figures: its room and what its files take. */
	private static JSONObject disk(Store store, String diskId, String diskType) throws Exception {
		long used = 0;
		for (JSONObject f : store.find("disk_files", f -> f.optString("disk_id").equals(diskId) && f.optString("disk_type").equals(diskType)))
			used += f.optLong("size");
		return new JSONObject().put("id", diskId).put("group_type", diskType).put("capacity", PERSONAL_CAPACITY)
				.put("used", used).put("frozen", 0).put("expiration", "").put("end_date", "").put("authority", "1");
	}

	private static boolean inDisk(JSONObject f, Backend.Request r) {
		return f.optString("disk_id").equals(r.get("disk_id")) && f.optString("disk_type").equals(r.get("disk_type"));
	}

	private static List<JSONObject> entries(Store store, Backend.Request r, boolean recycled) {
		return store.find("disk_files", f -> inDisk(f, r) && f.optString("parent_id").equals(r.get("id")) && f.optBoolean("recycled") == recycled);
	}

	/** A new entry of the disk, for the object stored under the key, named and placed as the request says. */
	private static JSONObject add(Store store, Backend.Request r, String objectkey, String size) throws Exception {
		JSONObject row = new JSONObject().put("objectkey", objectkey).put("size", size);
		for (String k : new String[] {"type", "parent_id", "name", "disk_type", "disk_id"}) row.put(k, r.get(k));
		row.put("uid", r.get("user_id")).put("update_time", now()).put("recycled", false);
		store.insert("disk_files", row);
		log(store, r, r.get("content"));
		return Reply.data(row);
	}

	private static void log(Store store, Backend.Request r, String content) throws Exception {
		store.insert("disk_log", new JSONObject().put("disk_id", r.get("disk_id")).put("disk_type", r.get("disk_type"))
				.put("uid", r.get("user_id")).put("content", content).put("create_time", now()));
	}

	/** The disk's times are Unix seconds. */
	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
