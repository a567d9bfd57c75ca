/*
 * Stores CustomerSchedule rows in the SQLite file crm.db, with one table per user named "schedule"
 * followed by the uid. Each data method takes the static lock, opens the writable database, points
 * the shared namestr field at that uid's table, runs its SQL and closes the database before it
 * returns. The private helpers build their SQL from namestr, so they must run only after a caller
 * has set it inside the lock. The write paths create the table when they need it. Reads on a
 * missing table fail and fall back to an empty, null or true result.
 */
package org.lanvavo.dingwork.crm;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.util.BaseUtil;

public class CRMDBClient extends SQLiteOpenHelper {
	/**
	 * Single shared instance. The first call to get creates it, and later calls return it.
	 */
	private static CRMDBClient mClient = null;

	/**
	 * Static monitor that every data method holds for its whole body, so another thread cannot
	 * switch namestr or the open database in the middle of a call.
	 */
	private static Object lock = new Object();
	/**
	 * Name of the table the current call works on. Each data method overwrites it with "schedule"
	 * + uid before any SQL runs, and the private helpers read it.
	 */
	String namestr = "schedule";
	private static final String DBNAME = "crm.db";

	/**
	 * Used in this class only as the name prefix that onUpgrade matches.
	 */
	protected static final String TABLENAME = "schedule";
	/**
	 * The uid given to the first get call. Only onCreate and onUpgrade read it, to know which
	 * table belongs to that user.
	 */
	String myuid = null;
	/**
	 * This column order fixes the cursor indices that getDataFromCursor reads: id at 0,
	 * customer_name at 1, and so on up to username at 8. The trailing space lets a table name be
	 * appended directly.
	 */
	private String SELECTFROMSTR = "select id,customer_name,customer_id,user_name,create_time,unread,user_id,punch_time,username from ";

	private CRMDBClient(Context context, String uid) {
		// Version 5: a database stored at a lower version goes through onUpgrade, and a new file
		// goes through onCreate.
		super(context, DBNAME, null, 5);
		myuid = uid;
	}

	/**
	 * Later calls return the existing instance whatever context or uid they pass, so onCreate and
	 * onUpgrade use the uid of the first caller.
	 */
	public static CRMDBClient get(Context context, String uid) {
		if (mClient == null)
			mClient = new CRMDBClient(context, uid);
		return mClient;
	}

	public void onCreate(SQLiteDatabase db) {
		// This runs inside getWritableDatabase, before the caller sets namestr, so it names the
		// first caller's table itself.
		namestr = "schedule" + myuid;
		dbCreateTable(db);
	}

	private void dbCreateTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// "if not exists" lets each write path call this every time without error when the table
		// is already there.
		sb.append("create table if not exists " + namestr + " (");
		// id is an integer primary key, so SQLite assigns it when an insert leaves it out, as
		// dbInsertData does.
		sb.append("id integer primary key,");
		sb.append("customer_name").append(" text,");
		sb.append("customer_id").append(" text,");
		sb.append("user_name").append(" text,");
		sb.append("create_time").append(" text,");
		sb.append("unread").append(" text,");
		sb.append("user_id").append(" text,");
		sb.append("punch_time").append(" text,");
		sb.append("username").append(" text)");
		db.execSQL(sb.toString());
	}

	/**
	 * Runs when the stored version is below 5, inside getWritableDatabase and so before the caller
	 * sets namestr. It keeps only the table of the uid given to get, the current user's. Every
	 * other table whose name starts with "schedule", other users' tables included, is dropped with
	 * its rows. Nothing is recreated here; the write paths create the table when they need it.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// 删除当前表以外所有以schedule开头的表
		namestr = "schedule" + myuid;
		ArrayList tableNames = new ArrayList();
		Cursor cursor = db.rawQuery(
				"select name from sqlite_master where type='table' order by name",
				null);
		while (cursor.moveToNext()) {
			String str = cursor.getString(0);
			if (!str.equals(namestr)&& str.startsWith(TABLENAME)) {
				tableNames.add(str);
			}
		}
		cursor.close();
		// The drops run only after the sqlite_master cursor is closed, so the scan has finished
		// before any schema change.
		if (tableNames.size() > 0) {
			Iterator iterator = tableNames.iterator();
			while (iterator.hasNext()) {
				String tablename = (String) iterator.next();
				Log.w("NoteDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
			}
		}
	}

	/**
	 * 删除日程
	 */
	public boolean delete(String customer_name, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			// namestr is set after getWritableDatabase because opening the database can run
			// onCreate or onUpgrade, and both overwrite namestr themselves.
			namestr = "schedule" + uid;
			try {
				StringBuilder sb = new StringBuilder("delete from ");
				// Removes every row with that customer name, not just one. The table is not
				// created here, so for a user with no table the statement throws and the method
				// returns false.
				sb.append(namestr).append(" where customer_name=?");
				db.execSQL(sb.toString(),
						new Object[] { String.valueOf(customer_name) });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Adds one schedule, or overwrites the matching rows when one with the same customer_name
	 * exists. Returns false if creating the table or the statement throws.
	 */
	public boolean insert(CustomerSchedule cs, String uid) {
		synchronized (lock) {
			boolean isInsertSuccess;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			try {
				dbCreateTable(db);
				dbInsertOrUpdateData(cs, db);
				isInsertSuccess = true;
			} catch (SQLException e) {
				isInsertSuccess = false;
			}

			db.close();
			return isInsertSuccess;
		}
	}

	/**
	 * customer_name acts as the key. If any row has the name, the method updates; otherwise it
	 * inserts. Example: with two rows named "A" stored, storing "A" again rewrites both rows and
	 * adds none.
	 */
	private void dbInsertOrUpdateData(CustomerSchedule cs,
			SQLiteDatabase db) {

		Cursor cursor = db.rawQuery("select id from "
				+ namestr + " where customer_name=?",
				new String[] { String.valueOf(cs.getCustomer_name()) });
		boolean exists = (cursor != null) && (cursor.getCount() > 0);
		if (cursor != null)
			cursor.close();
		// 如果存在 则更新 不存在就插入
		if (exists) {
			dbUpdateData(cs, db);
		} else {
			dbInsertData(cs, db);
		}
	}

	private void dbUpdateData(CustomerSchedule cs,
			SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Rewrites all eight data columns of every row whose customer_name matches, customer_name
		// included with its same value. id is left unchanged.
		sb.append("update " + namestr + " set ");
		sb.append("customer_name").append("=?,");
		sb.append("customer_id").append("=?,");
		sb.append("user_name").append("=?,");
		sb.append("create_time").append("=?,");
		sb.append("unread").append("=?,");
		sb.append("user_id").append("=?,");
		sb.append("punch_time").append("=?,");
		sb.append("username").append("=?");
		sb.append(" where customer_name=?");
		// Values follow the placeholder order. punch_time is filled from getType(), and the last
		// value is the key for the where clause.
		Object[] params = { cs.getCustomer_name(), cs.getCustomer_id(),
				cs.getUser_name(), cs.getCreate_time(), cs.getUnread(),
				cs.getUser_id(), cs.getType(), cs.getUsername(),
				String.valueOf(cs.getCustomer_name()) };
		db.execSQL(sb.toString(), params);
	}

	private void dbInsertData(CustomerSchedule cs,
			SQLiteDatabase db) {

		StringBuilder sb = new StringBuilder();
		sb.append("insert into " + namestr + "(");
		sb.append("customer_name,").append("customer_id,")
				.append("user_name,").append("create_time,")
				.append("unread,").append("user_id,").append("punch_time,")
				.append("username")
				.append(") values (?,?,?,?,?,?,?,?)");
		// Eight values for the eight placeholders, in column order. id is left to SQLite.
		Object[] params = { cs.getCustomer_name(), cs.getCustomer_id(),
				cs.getUser_name(), cs.getCreate_time(), cs.getUnread(),
				cs.getUser_id(), cs.getType(), cs.getUsername() };
		db.execSQL(sb.toString(), params);
	}

	/**
	 * Every element is added as a new row without the customer_name lookup, so a name that is
	 * already stored gets another row. A null or empty list returns false before the database is
	 * opened. Rows written before a failing element stay, since no transaction wraps the loop.
	 */
	public boolean insert(ArrayList<CustomerSchedule> scheduleList,
			String uid) {
		synchronized (lock) {
			if ((scheduleList == null) || (scheduleList.size() == 0))
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			try {
				dbCreateTable(db);
				Iterator iterator = scheduleList.iterator();
				while (iterator.hasNext()) {
					CustomerSchedule cs = (CustomerSchedule) iterator
							.next();
					try {
						dbInsertData(cs, db);
					} catch (SQLException e) {
						// The finally block closes the database on this return and on the one
						// below.
						return false;
					}
				}
				return true;
			} catch (SQLException e) {
			} finally {
				db.close();
			}

			// Reached only when dbCreateTable throws, because the outer catch swallows that
			// exception.
			return false;
		}
	}

	/**
	 * Each element is appended as a new row, as in the list insert. Existing rows are neither
	 * removed nor matched. An insert failure is logged, and the database is closed on each exit
	 * path.
	 */
	public boolean replace_Servier(ArrayList<CustomerSchedule> repalceList,
			String uid) {
		synchronized (lock) {
			if ((repalceList == null) || (repalceList.size() == 0))
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			Iterator iterator = repalceList.iterator();
			while (iterator.hasNext()) {
				CustomerSchedule cs = (CustomerSchedule) iterator
						.next();
				try {
					dbInsertData(cs, db);
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e);
					db.close();
					return false;
				}
			}
			db.close();
			return true;
		}
	}

	/**
	 * Drops the user's whole table, rows and schema alike. Errors are ignored, and the next write
	 * recreates the table empty.
	 */
	public void clear(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			StringBuilder sb = new StringBuilder();
			sb.append("drop table if exists ").append(namestr);
			try {
				db.execSQL(sb.toString());
			} catch (SQLException e) {

			}
			db.close();
			return;
		}
	}

	/**
	 * Returns true when the table has no rows or when the query throws, as it does for a table
	 * that was never created or was cleared.
	 */
	public boolean isEmpty(String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			StringBuilder sb = new StringBuilder();
			sb.append("select customer_name from ").append(
					namestr);
			Cursor cursor;
			try {
				cursor = db.rawQuery(
						sb.toString(), null);
			} catch (SQLException e) {
				db.close();
				return true;
			}
			int i = cursor.getCount();
			cursor.close();
			db.close();
			if (i != 0)
				flag = false;
			return flag;
		}
	}

	/**
	 * Returns every row in no set order. On no rows or any exception the list is empty, never
	 * null.
	 */
	public ArrayList<CustomerSchedule> select(String uid) {
		synchronized (lock) {
			ArrayList<CustomerSchedule> list = new ArrayList<CustomerSchedule>();
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			String sql = SELECTFROMSTR + namestr;
			try {
				cursor = db.rawQuery(sql, null);
				if ((cursor != null) && (cursor.getCount() > 0)) {
					cursor.moveToFirst();
					// Reads the current row first and then moves, once for each of the getCount
					// rows.
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
				cursor.close();
			db.close();
			return list;
		}
	}

	/**
	 * Expects a cursor positioned on a row of a SELECTFROMSTR query. Column 0 (id) is skipped, and
	 * columns 1 to 8 go to the constructor in that order, so the object does not carry the id.
	 */
	private CustomerSchedule getDataFromCursor(
			Cursor cursor) {
		CustomerSchedule n = new CustomerSchedule(cursor.getString(1),
				cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5),
				cursor.getString(6), cursor.getString(7),
				cursor.getString(8));
		return n;
	}

	/**
	 * Returns the customer_name of a row holding the largest create_time. Returns an empty string
	 * when the table is empty or missing, or when a query throws. create_time is text, so max
	 * compares the values as strings.
	 */
	public String getlast_content(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			String str = "";
			Cursor titleCursor = null;
			namestr = "schedule" + uid;
			StringBuilder sb = new StringBuilder();
			sb
					.append("select create_time from ")
					.append(namestr)
					.append(" where create_time = ")
					.append("(select max(create_time) from ").append(namestr)
					.append(")");
			String sql = sb.toString();
			try {
				String createTime = null;
				// The first query only finds the largest time, and the second query looks up a
				// name for it. When several rows share that time, the first row returned wins.
				Cursor maxCursor = db.rawQuery(sql, null);
				if ((maxCursor != null) && (maxCursor.getCount() > 0)) {
					maxCursor.moveToFirst();
					createTime = maxCursor.getString(0);
				}
				if (maxCursor != null)
					maxCursor.close();
				if (!TextUtils.isEmpty(createTime)) {
					titleCursor = db
							.rawQuery("select customer_name from " + namestr
									+ " where create_time" + " =?",
									new String[] { createTime });
					if ((titleCursor != null)
							&& (titleCursor.getCount() > 0)) {
						titleCursor.moveToFirst();
						str = titleCursor.getString(0);
						titleCursor.close();
					}
				}
			} catch (Exception e) {
			}
			db.close();
			return str;
		}
	}

	/**
	 * Matches customer_name as a substring, newest create_time first. Returns null, not an empty
	 * list, when nothing matches or the query throws. % and _ inside searchstr act as LIKE
	 * wildcards, and a null searchstr is searched as "null".
	 */
	public ArrayList<CustomerSchedule> select_search(String uid,
			String searchstr) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			String sql = SELECTFROMSTR + namestr
					+ " where customer_name like ? order by create_time desc";
			ArrayList<CustomerSchedule> list = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, new String[] {
						"%" + searchstr + "%" });
				if ((cursor != null) && (cursor.getCount() > 0)) {
					list = new ArrayList<CustomerSchedule>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
				cursor.close();
			db.close();
			return list;
		}
	}

	/**
	 * Works as select_search but also requires user_id to equal do_uid. A null do_uid becomes
	 * "null" through String.valueOf.
	 */
	public ArrayList<CustomerSchedule> select_search_other(
			String uid, String searchstr, String do_uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			String sql = SELECTFROMSTR + namestr
					+ " where customer_name like ? and user_id=? order by create_time desc";
			ArrayList<CustomerSchedule> list = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, new String[] {
						"%" + searchstr + "%", String.valueOf(do_uid) });
				if ((cursor != null) && (cursor.getCount() > 0)) {
					list = new ArrayList<CustomerSchedule>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
				cursor.close();
			db.close();
			return list;
		}
	}

	/**
	 * Looks up a row by primary key. Returns null when no row has that id or when the query
	 * throws. The id is written as quoted text, such as '5' for 5, and SQLite converts it to the
	 * integer column's type.
	 */
	public CustomerSchedule selectone(int id, String uid) {
		synchronized (lock) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			String sql = SELECTFROMSTR + namestr + " where " + "id" + "='"
					+ id + "'";
			CustomerSchedule schedule = null;
			try {
				cursor = db.rawQuery(sql, null);
				if ((cursor != null) && (cursor.getCount() > 0)) {
					cursor.moveToFirst();
					schedule = getDataFromCursor(cursor);
					cursor.close();
					db.close();
					return schedule;
				}
			} catch (Exception e) {
			}
			if (cursor != null)
				cursor.close();

			db.close();
			schedule = null;
			return schedule;
		}
	}

	/**
	 * Returns the first matching row, or null when none matches or the query throws. A schedule
	 * keeps no local creation time, so the time in milliseconds is matched against create_time,
	 * written in its "yyyy-MM-dd HH:mm:ss" form.
	 */
	public CustomerSchedule select_bytime(String uid,
			long loccreatetime) {
		synchronized (lock) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "schedule" + uid;
			// The text that BaseUtil.TransLongTimeAndDate returns must equal a stored create_time
			// exactly, character for character.
			String sql = SELECTFROMSTR + namestr + " where "
					+ "create_time" + " ='" + BaseUtil.TransLongTimeAndDate(loccreatetime) + "'";
			CustomerSchedule schedule = null;
			try {
				cursor = db.rawQuery(sql, null);
				if ((cursor != null) && (cursor.getCount() > 0)) {
					ArrayList<CustomerSchedule> list = new ArrayList<CustomerSchedule>();
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						schedule = getDataFromCursor(cursor);
						cursor.close();
						db.close();
						return schedule;
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
				cursor.close();
			db.close();
			schedule = null;
			return schedule;
		}
	}

}
