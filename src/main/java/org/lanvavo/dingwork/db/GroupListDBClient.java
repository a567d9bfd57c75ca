/*
 * Stores the user's groups in one SQLite table keyed by (myuid, group_id) and returns them as
 * Group objects. toValues and fromCursor map a Group to and from a row. Reads go through query,
 * while writes call the database directly. Every database access and get hold the one static lock,
 * so calls from different threads run one at a time. Whole groups are written by the list insert,
 * which replaces rows. update_change, updateGroupAuthenticationState and setSortNum change only
 * some columns of rows already stored.
 */
package org.lanvavo.dingwork.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.dingwork.entity.Group;

/**
 * Local copy of the companies, departments and teams the signed-in user belongs to. All users'
 * rows share one table and are told apart by the myuid column. group_type 2 is a company, 1 a
 * department and 0 a team.
 */
public class GroupListDBClient extends SQLiteOpenHelper {

	private static final String DBNAME = "grouplist.db";
	private static final String TABLE = "grouplist";
	private static GroupListDBClient mClient;
	/**
	 * Static, so the singleton's creation and every read and write share one monitor.
	 */
	private static Object lock = new Object();

	/**
	 * These two lists define the schema in onCreate. toValues and fromCursor name the same columns
	 * by hand, so adding a column means editing all three.
	 */
	private static final String[] TEXT_COLUMNS = { "nickname", "short_name", "group_avatar",
			"group_avatar_large", "parent_id", "company_id", "created_at", "add_at", "easemob_groupid",
			"group_usercode", "lng", "lat", "location", "company_name", "group_scale", "pinyin",
			"sort_time", "authentication_uid", "auth_name", "industry_name", "company_code",
			"back1", "charindex" };
	private static final String[] INT_COLUMNS = { "group_type", "member_status", "member_num",
			"order_num", "authentication_state", "visable_to_child", "is_added", "admin_flag" };

	private GroupListDBClient(Context context) {
		// Version 1. Raising it runs onUpgrade, which drops every user's stored groups.
		super(context, DBNAME, null, 1);
	}

	public static GroupListDBClient get(Context context) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new GroupListDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key makes the replace in insert overwrite a row with the same myuid and
		// group_id. Another user's copy of that group stays untouched.
		StringBuilder sb = new StringBuilder("create table if not exists " + TABLE
				+ " (myuid text, group_id text");
		for (String c : TEXT_COLUMNS) {
			sb.append(", ").append(c).append(" text");
		}
		for (String c : INT_COLUMNS) {
			sb.append(", ").append(c).append(" integer");
		}
		sb.append(", primary key (myuid, group_id))");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is rebuilt empty, so groups must be fetched again after an upgrade.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	/**
	 * myuid comes from the argument, not from the group, so the caller chooses whose copy is
	 * written.
	 */
	private ContentValues toValues(Group g, String myuid) {
		ContentValues v = new ContentValues();
		v.put("myuid", myuid);
		v.put("group_id", g.getGroup_id());
		v.put("nickname", g.getNickname());
		v.put("short_name", g.getShort_name());
		v.put("group_avatar", g.getgroup_avatar());
		v.put("group_avatar_large", g.getgroup_avatar_large());
		v.put("parent_id", g.getParent_id());
		v.put("company_id", g.getCompany_id());
		v.put("created_at", g.getCreated_at());
		v.put("add_at", g.getAdd_at());
		v.put("easemob_groupid", g.geteasemob_groupid());
		v.put("group_usercode", g.getGroup_usercode());
		v.put("lng", g.getlng());
		v.put("lat", g.getlat());
		v.put("location", g.getlocation());
		v.put("company_name", g.getCompany_name());
		v.put("group_scale", g.getGroup_scale());
		v.put("pinyin", g.getPinyin());
		v.put("sort_time", g.getSort_time());
		v.put("authentication_uid", g.getAuthentication_uid());
		v.put("auth_name", g.getAuth_name());
		v.put("industry_name", g.getIndustry_name());
		v.put("company_code", g.getCompany_code());
		v.put("admin_flag", g.getAdmin_flag());
		v.put("back1", g.getback1());
		v.put("charindex", g.getCharindex());
		v.put("group_type", g.getGroup_type());
		v.put("member_status", g.getMember_status());
		v.put("member_num", g.getMember_num());
		v.put("order_num", g.getOrder_num());
		v.put("authentication_state", g.getAuthentication_state());
		v.put("visable_to_child", g.getVisable_to_child());
		v.put("is_added", g.getis_added());
		return v;
	}

	/**
	 * Columns are found by name, so their order in the table does not matter. myuid is not read
	 * back into the Group.
	 */
	private Group fromCursor(Cursor c) {
		Group g = new Group();
		g.setGroup_id(c.getString(c.getColumnIndex("group_id")));
		g.setNickname(c.getString(c.getColumnIndex("nickname")));
		g.setShort_name(c.getString(c.getColumnIndex("short_name")));
		g.setgroup_avatar(c.getString(c.getColumnIndex("group_avatar")));
		g.setgroup_avatar_large(c.getString(c.getColumnIndex("group_avatar_large")));
		g.setParent_id(c.getString(c.getColumnIndex("parent_id")));
		g.setCompany_id(c.getString(c.getColumnIndex("company_id")));
		g.setCreated_at(c.getString(c.getColumnIndex("created_at")));
		g.setAdd_at(c.getString(c.getColumnIndex("add_at")));
		g.seteasemob_groupid(c.getString(c.getColumnIndex("easemob_groupid")));
		g.setGroup_usercode(c.getString(c.getColumnIndex("group_usercode")));
		g.setlng(c.getString(c.getColumnIndex("lng")));
		g.setlat(c.getString(c.getColumnIndex("lat")));
		g.setlocation(c.getString(c.getColumnIndex("location")));
		g.setCompany_name(c.getString(c.getColumnIndex("company_name")));
		g.setGroup_scale(c.getString(c.getColumnIndex("group_scale")));
		g.setPinyin(c.getString(c.getColumnIndex("pinyin")));
		g.setSort_time(c.getString(c.getColumnIndex("sort_time")));
		g.setAuthentication_uid(c.getString(c.getColumnIndex("authentication_uid")));
		g.setAuth_name(c.getString(c.getColumnIndex("auth_name")));
		g.setIndustry_name(c.getString(c.getColumnIndex("industry_name")));
		g.setCompany_code(c.getString(c.getColumnIndex("company_code")));
		g.setAdmin_flag(c.getInt(c.getColumnIndex("admin_flag")));
		g.setback1(c.getString(c.getColumnIndex("back1")));
		g.setCharindex(c.getString(c.getColumnIndex("charindex")));
		g.setGroup_type(c.getInt(c.getColumnIndex("group_type")));
		g.setMember_status(c.getInt(c.getColumnIndex("member_status")));
		g.setMember_num(c.getInt(c.getColumnIndex("member_num")));
		g.setOrder_num(c.getInt(c.getColumnIndex("order_num")));
		g.setAuthentication_state(c.getInt(c.getColumnIndex("authentication_state")));
		g.setVisable_to_child(c.getInt(c.getColumnIndex("visable_to_child")));
		g.setis_added(c.getInt(c.getColumnIndex("is_added")));
		return g;
	}

	/**
	 * Returns a list even on failure: an SQLException is swallowed and the rows read so far, maybe
	 * none, are returned.
	 */
	private ArrayList<Group> query(String where, String[] args, String order) {
		synchronized (lock) {
			ArrayList<Group> list = new ArrayList<Group>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.query(TABLE, null, where, args, null, null, order);
				while (cursor.moveToNext()) {
					list.add(fromCursor(cursor));
				}
			} catch (SQLException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}

	public boolean insert(Group group, String myuid) {
		ArrayList<Group> list = new ArrayList<Group>();
		list.add(group);
		return insert(list, myuid);
	}

	/**
	 * Replaces rows with the same group_id, all in one transaction.
	 */
	public boolean insert(ArrayList<Group> groups, String myuid) {
		// Null returns false. An empty list commits nothing and returns true.
		if (groups == null) {
			return false;
		}
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				for (Group g : groups) {
					// Replaces the whole row. Any failure skips setTransactionSuccessful, so the
					// batch rolls back; for example, if the second of three groups fails, none are
					// stored and the method returns false.
					db.replaceOrThrow(TABLE, null, toValues(g, myuid));
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		}
	}

	/**
	 * A full replace: it also creates the row when the group was not stored.
	 */
	public boolean update(Group group, String myuid) {
		return insert(group, myuid);
	}

	/**
	 * Writes the fields an edit of the team changes: name, spelling, avatar and location.
	 */
	public boolean update_change(Group group, String myuid) {
		// Touches only these seven columns and returns true only when a stored row matched. The
		// result is false when this user has no such group.
		synchronized (lock) {
			ContentValues v = new ContentValues();
			v.put("nickname", group.getNickname());
			v.put("pinyin", group.getPinyin());
			v.put("group_avatar", group.getgroup_avatar());
			v.put("group_avatar_large", group.getgroup_avatar_large());
			v.put("lng", group.getlng());
			v.put("lat", group.getlat());
			v.put("location", group.getlocation());
			try {
				return getWritableDatabase().update(TABLE, v, "myuid=? and group_id=?",
						new String[] { myuid, group.getGroup_id() }) > 0;
			} catch (SQLException e) {
				return false;
			}
		}
	}

	/**
	 * Same pattern for the three authentication columns.
	 */
	public boolean updateGroupAuthenticationState(Group group, String myuid) {
		synchronized (lock) {
			ContentValues v = new ContentValues();
			v.put("authentication_state", group.getAuthentication_state());
			v.put("authentication_uid", group.getAuthentication_uid());
			v.put("auth_name", group.getAuth_name());
			try {
				return getWritableDatabase().update(TABLE, v, "myuid=? and group_id=?",
						new String[] { myuid, group.getGroup_id() }) > 0;
			} catch (SQLException e) {
				return false;
			}
		}
	}

	/**
	 * Stores each department's position in the list as its order_num.
	 */
	public void setSortNum(String myuid, ArrayList<Group> groups) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				// The list index becomes order_num: [A, B, C] gives 0, 1 and 2. Ids not stored
				// match no row and are skipped. An exception rolls back every position.
				for (int i = 0; i < groups.size(); i++) {
					ContentValues v = new ContentValues();
					v.put("order_num", i);
					db.update(TABLE, v, "myuid=? and group_id=?",
							new String[] { myuid, groups.get(i).getGroup_id() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * True even when nothing matched; only an SQLException gives false.
	 */
	public boolean delete(String group_id, String myuid) {
		synchronized (lock) {
			try {
				getWritableDatabase().delete(TABLE, "myuid=? and group_id=?",
						new String[] { myuid, group_id });
			} catch (SQLException e) {
				return false;
			}
			return true;
		}
	}

	public boolean delete(Group group, String myuid) {
		return delete(group.getGroup_id(), myuid);
	}

	public void deleteByIds(String myuid, ArrayList<String> ids) {
		// Each id is a separate delete, not one transaction, and failures are ignored.
		for (String id : ids) {
			delete(id, myuid);
		}
	}

	public void clear(String myuid) {
		synchronized (lock) {
			// Removes only this user's rows.
			getWritableDatabase().delete(TABLE, "myuid=?", new String[] { myuid });
		}
	}

	public boolean isEmpty(String myuid) {
		return select(myuid).isEmpty();
	}

	/** One group of this user, or null. */
	public Group select(String group_id, String myuid) {
		// Guarded because binding a null argument would throw.
		if (group_id == null) return null;
		ArrayList<Group> list = query("myuid=? and group_id=?", new String[] { myuid, group_id }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** All groups of this user, in sort order. */
	public ArrayList<Group> select(String myuid) {
		// order_num first, then sort_time. sort_time is a text column, so it compares as text.
		return query("myuid=?", new String[] { myuid }, "order_num, sort_time");
	}

	/**
	 * Groups whose name, short name or spelling contains the keyword; reverse puts the latest
	 * sort_time first.
	 */
	public ArrayList<Group> select(String myuid, String keyword, boolean reverse) {
		// The keyword becomes a LIKE pattern, so % or _ inside it act as wildcards, and a null
		// keyword turns into the literal text "null".
		String like = "%" + keyword + "%";
		return query("myuid=? and (nickname like ? or short_name like ? or pinyin like ?)",
				new String[] { myuid, like, like, like }, reverse ? "sort_time desc" : "sort_time");
	}

	public ArrayList<Group> select_somegroup(String myuid, ArrayList<String> group_ids) {
		ArrayList<Group> list = new ArrayList<Group>();
		if (group_ids == null) {
			return list;
		}
		// One query per id. Results follow the input order, missing ids are skipped and repeated
		// ids repeat.
		for (String id : group_ids) {
			Group g = select(id, myuid);
			if (g != null) {
				list.add(g);
			}
		}
		return list;
	}

	public Set<String> selectall_id(String myuid) {
		Set<String> ids = new HashSet<String>();
		for (Group g : select(myuid)) {
			ids.add(g.getGroup_id());
		}
		return ids;
	}

	/** The departments under the given company. */
	public ArrayList<Group> selectDepartments(String company_id, String myuid) {
		// Ordered by the order_num that setSortNum writes.
		return query("myuid=? and company_id=? and group_type=1", new String[] { myuid, company_id },
				"order_num");
	}

	/** The groups whose parent is the given group; none when no group is given. */
	public ArrayList<Group> selectDirectChildGroup(String myuid, String parent_id) {
		if (parent_id == null) return new ArrayList<Group>();
		return query("myuid=? and parent_id=?", new String[] { myuid, parent_id }, "order_num");
	}

	public ArrayList<Group> getAllCompany(String myuid) {
		// Sorted by sort_time as text; getCompany takes the first of these.
		return query("myuid=? and group_type=2", new String[] { myuid }, "sort_time");
	}

	/** The default company: the first one stored, or null when the user has none. */
	public Group getCompany(String myuid) {
		ArrayList<Group> list = getAllCompany(myuid);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Companies and teams, without departments. */
	public ArrayList<Group> getGroupNoDep(String myuid) {
		// Also excludes rows whose group_type is null, since null <> 1 is not true in SQL.
		return query("myuid=? and group_type<>1", new String[] { myuid }, "sort_time");
	}

	/**
	 * The number of groups as an Integer, except that a single group is returned itself.
	 */
	public Object getNum(String myuid) {
		// Callers must check the type. No groups gives Integer 0, one gives that Group, and three
		// give Integer 3.
		ArrayList<Group> list = select(myuid);
		if (list.size() == 1) {
			return list.get(0);
		}
		return Integer.valueOf(list.size());
	}

	/** As getNum, leaving departments out. */
	public Object getNumNoDep(String myuid) {
		// Counts over getGroupNoDep, with the same rule of returning the single group itself.
		ArrayList<Group> list = getGroupNoDep(myuid);
		if (list.size() == 1) {
			return list.get(0);
		}
		return Integer.valueOf(list.size());
	}
}
