/*
 * Stores attendance records in a local SQLite file, one table per user id whose name is the prefix
 * "atthistory2" followed by that id (uid "42" gives table "atthistory242"). A single helper
 * instance is shared, and each public method takes the static lock, opens the writable database,
 * points the shared field namestr at the caller's table, runs its SQL, and closes the database
 * before returning. The private insert, update and replace helpers read namestr, so they only work
 * after a public method has set it inside the lock. Writes report failure as false; reads mostly
 * swallow exceptions and return null, an empty list, 0 or "".
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.entity.AttendanceInfo;
import org.lanvavo.dingwork.util.BaseUtil;

public class AttendanceHistoryDBClient extends SQLiteOpenHelper {
	// 数据库文件名
	private static final String DBNAME = "correct.db";
	// 考勤历史表名前缀（后接用户id）
	protected static final String TABLENAME = "atthistory2";
	/**
	 * Shared target table for every SQL string built here, reassigned by each public method; it
	 * starts as the bare prefix until onCreate or a method call sets it.
	 */
	String namestr = TABLENAME;
	// 单例
	private static AttendanceHistoryDBClient mClient = null;
	// 定义上下文
	private static Context mContext = null;
	/**
	 * Raising this makes the framework call onUpgrade on the next open.
	 */
	private static final int VERSION = 5;

	// 定义等待池锁
	private static Object obj = new Object();
	/**
	 * The column order here fixes the indexes that getDataFromCursor reads; is_delete is never
	 * selected.
	 */
	private String SELECTFROMSTR = "select id, date, schedule, txt1, txt2, enabled, team_id, schedule_id"
			+ " from ";
	/**
	 * Set once, so only the uid passed when the singleton is first built reaches onCreate; later
	 * uids go through namestr instead.
	 */
	String myuid;

	private AttendanceHistoryDBClient(Context context, String uid) {
		super(context, DBNAME, null, VERSION); // 调用系统建库的方法
		myuid = uid;
	}

	/**
	 * Returns the same instance on every call after the first; the uid and context of later calls
	 * do not rebuild it, although mContext is overwritten each time.
	 */
	public static AttendanceHistoryDBClient get(Context context, String uid) {
		mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new AttendanceHistoryDBClient(mContext, uid);
		}

		return mClient;
	}

	/**
	 * Runs only when the database file is first created, during the first getWritableDatabase
	 * call, and creates the table for the uid given at construction.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		namestr = TABLENAME + myuid;
		dbCreateTable(db);
	}

	/**
	 * "if not exists" lets insert and replace call this before every write without failing on an
	 * existing table.
	 */
	private void dbCreateTable(SQLiteDatabase db) {
		String CreateTable = "create table if not exists " + namestr
				+ " (id integer primary key,date text,schedule text,txt1 text,txt2 text,enabled text,team_id text,is_delete integer,schedule_id text)"; // 生成数据库语句

		db.execSQL(CreateTable); // 执行创建表

	}

	/**
	 * Drops every table whose name starts with the prefix except the one named by namestr at that
	 * moment, and creates nothing in return. Since each public method opens the database before
	 * reassigning namestr, the kept name is the one from the previous call, or the bare prefix on
	 * the first call.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<String> tablelist = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"select name from sqlite_master where type='table' order by name",
				null);
		while (cursor.moveToNext()) {
			// 遍历出表名
			String tablename = cursor.getString(0);
			// The bare prefix also starts with the prefix, so this check is what keeps the table
			// named by namestr from being dropped.
			if (tablename.equals(namestr))
				continue;

			if (tablename.startsWith(TABLENAME)) {
				tablelist.add(tablename);
			}
		}
		cursor.close();
		if (tablelist.size() > 0) {
			for (String tn : tablelist) {
				Log.w("NoteDB", "del  tablename = " + tn);
				db.execSQL("drop table " + tn);
			}

		}
	}

	/**
	 * 根据ID删除 一条记录
	 * 
	 * @param id
	 *            记录ID
	 * @return 是否删除成功
	 */
	public boolean delete(String id, String uid) {
		// The lock object is static, so all reads and writes on every user's table run one at a
		// time.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			try {
				db.execSQL("delete from " + namestr + " where id=?",
						new Object[] { id });
			} catch (SQLException ex) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Soft delete: the row stays but is_delete becomes the integer 1, which moves it from
	 * select_nodel and getnum_nodel into select_deled. A missing id updates nothing and still
	 * returns true.
	 */
	public boolean set_delete(int id, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			String sql = "update " + namestr + " set is_delete=? where id='"
					+ id + "'";
			Object[] bindArgs = { 1 };
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException ex) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}

	}

	/**
	 * Creates the user's table if needed, then adds the record only when its id is absent; an
	 * existing row with that id is left unchanged and the call still returns true.
	 */
	public boolean insert(AttendanceInfo tbh, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			boolean flag = true;

			try {
				// 请注意此方法可以做表不存在时创建表
				dbCreateTable(db);

				dbInsertOrUpdateData(tbh, db);

			} catch (SQLException ex) {
				flag = false;
			}
			db.close();
			return flag;
		}

	}

	// 记录不存在时才插入，已存在的记录不更新
	private void dbInsertOrUpdateData(AttendanceInfo tbh, SQLiteDatabase db) {
		Cursor c = db.rawQuery("select id from " + namestr + " where id=?",
				new String[] { String.valueOf(tbh.getId()) });
		try {
			// A null or empty cursor means no row has this id, so the insert cannot collide with
			// the primary key.
			if (c == null || c.getCount() <= 0) {
				dbInsertData(tbh, db);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * Rewrites every listed column of the row with this id; is_delete is not in the list, so a
	 * soft-deleted row stays marked.
	 */
	private void dbUpdateData(AttendanceInfo tbh, SQLiteDatabase db) {

		String sql = "update " + namestr
				+ " set id=?,date=?,schedule=?,txt1=?,txt2=?,enabled=?,schedule_id=?,team_id=? "
				+ "where id=?";
		Object[] bindArgs = { tbh.getId(), tbh.getDate(), tbh.getSchedule(),
				tbh.getTxt1(), tbh.getTxt2(), tbh.isEnabled() ? "1" : "0",
				tbh.getSchedule_id(), tbh.getTeam_id(), tbh.getId() };
		db.execSQL(sql, bindArgs);

	}

	/**
	 * enabled is stored as text, "1" for true and "0" for false, and is_delete is left NULL, which
	 * counts as not deleted.
	 */
	private void dbInsertData(AttendanceInfo tbh, SQLiteDatabase db) {
		db.execSQL(
				"insert into "
						+ namestr
						+ "(id,date,schedule,txt1,txt2, enabled,schedule_id,team_id) "
						+ "values (?,?,?,?,?,?,?,?)",
				new Object[] { tbh.getId(), tbh.getDate(), tbh.getSchedule(),
						tbh.getTxt1(), tbh.getTxt2(), tbh.isEnabled() ? "1" : "0", tbh.getSchedule_id(),
						tbh.getTeam_id() });
	}
	/**
	 * SQLite's REPLACE deletes a row with the same id before inserting, so an existing row's
	 * is_delete falls back to NULL and a soft-deleted record reappears as not deleted.
	 */
	private void dbReplace(AttendanceInfo tbh, SQLiteDatabase db) {
		db.execSQL(
				"replace into "
						+ namestr
						+ "(id,date,schedule,txt1,txt2, enabled,schedule_id,team_id) "
						+ "values (?,?,?,?,?,?,?,?)",
				new Object[] { tbh.getId(), tbh.getDate(), tbh.getSchedule(),
						tbh.getTxt1(), tbh.getTxt2(), tbh.isEnabled() ? "1" : "0", tbh.getSchedule_id(),
						tbh.getTeam_id() });
	}

	/**
	 * Inserts the whole list inside one transaction; unlike the single-record insert there is no
	 * existence check, so an id already in the table raises the SQLException that ends the loop
	 * and returns false.
	 */
	public boolean insert(List<AttendanceInfo> list, String uid) {
		synchronized (obj) {
			// A null or empty list returns false without opening the database or creating the
			// table.
			if (list == null || list.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;

			try {
				// 请注意此方法可以做表不存在时创建表
				dbCreateTable(db);

			} catch (SQLException ex) {
				db.close();
				return false;
			}
			db.beginTransaction(); // 开始事务

			try {

				Iterator<AttendanceInfo> iterator = list.iterator();
				while (iterator.hasNext()) {
					AttendanceInfo tbh = (AttendanceInfo) iterator.next();
					dbInsertData(tbh, db);

				}
			} catch (SQLException ex) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return false;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}
	/**
	 * Same flow as the list insert, but each record goes through dbReplace, so existing ids are
	 * overwritten instead of failing.
	 */
	public boolean replace(List<AttendanceInfo> list, String uid) {
		synchronized (obj) {
			if (list == null || list.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			
			try {
				// 请注意此方法可以做表不存在时创建表
				dbCreateTable(db);
				
			} catch (SQLException ex) {
				db.close();
				return false;
			}
			db.beginTransaction(); // 开始事务
			
			try {
				
				Iterator<AttendanceInfo> iterator = list.iterator();
				while (iterator.hasNext()) {
					AttendanceInfo tbh = (AttendanceInfo) iterator.next();
					dbReplace(tbh, db);
					
				}
			} catch (SQLException ex) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return false;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}
	
	/**
	 * Upserts record by record without a transaction: ids already present are updated in place,
	 * keeping is_delete, and new ids are inserted. If one record fails, the ones before it stay
	 * written and false is returned.
	 */
	public boolean  replace_Servier(ArrayList<AttendanceInfo> list, String uid) {
		synchronized (obj) {
			if (list == null || list.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;

			try {
				// 请注意此方法可以做表不存在时创建表
				dbCreateTable(db);

			} catch (SQLException ex) {
				db.close();
				return false;
			}
			try {
				for (AttendanceInfo n : list) {
					Cursor c = db.rawQuery("select id from " + namestr
							+ " where id=?", new String[] { String.valueOf(n.getId()) });
					if (c != null && c.getCount() > 0) {
						dbUpdateData(n, db);
					} else {
						dbInsertData(n, db);
					}
					
					if (c!=null) {
						c.close();
					}
					
				}
			} catch (SQLException ex) {
				Log.w("DB", "insert  e=" + ex);
				db.close();
				return false;
			}
			
			db.close();
			return true;
		}
	}


	/**
	 * 删除表
	 */
	public void clear(String uid) {
		// Drops the user's table; a later insert or replace recreates it empty through
		// dbCreateTable.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			try {
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * 判断表的内容是否为空，true为空
	 */
	public boolean isEmpty(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			int i = 0;
			// A missing table makes rawQuery throw, which leaves i at 0, so this returns true for
			// a user whose table was never created or was cleared.
			try {
				Cursor cursor = db.rawQuery("select * from " + namestr, null);
				i = cursor.getCount();
				cursor.close();
			} catch (SQLException e) {
			}
			db.close();
			if (i == 0) {
				// 空的
				return true;
			}
			// 有数据
			return false;
		}
	}

	/**
	 * 查询数据库表中所有内容
	 * 
	 * @return 数据
	 */
	public ArrayList<AttendanceInfo> select(String uid) {
		// Unlike the filtered selects, this returns an empty list, never null, when no rows match
		// or the query fails; rows come newest first by the text order of date.
		synchronized (obj) {
			ArrayList<AttendanceInfo> list = new ArrayList<AttendanceInfo>();
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " order by date desc", null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * 把数据从cursor中取出来，保存到AttendanceInfo对象中,并返回AttendanceInfo对象
	 */
	private AttendanceInfo getDataFromCursor(Cursor c) {
		// Every column is read as a string in SELECTFROMSTR order, so the id, the enabled "1"/"0"
		// text and schedule_id all reach the constructor as strings.
		AttendanceInfo node = new AttendanceInfo(c.getString(0), c.getString(1),
				c.getString(2), c.getString(3), c.getString(4), c.getString(5),
				c.getString(6), c.getString(7));

		return node;

	}

	/**
	 * 查询数据库表中is_delete为空或为0的内容
	 */
	public ArrayList<AttendanceInfo> select_nodel(String uid) {
		// Returns null rather than an empty list when nothing matches, so callers must check for
		// null.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			ArrayList<AttendanceInfo> list = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where is_delete is null or is_delete ='0'", null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						list = new ArrayList<AttendanceInfo>();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							list.add(getDataFromCursor(cursor));
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}
	
	/**
	 * Counts the same rows select_nodel would return, using only the cursor's row count.
	 */
	public int getnum_nodel(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			Cursor cursor = null;
			int num=0;
			try {
				cursor = db.rawQuery("select * from "+namestr
						+ " where is_delete is null or is_delete ='0'", null);
				
				if (cursor != null) {
					// Counts only rows whose is_delete is NULL or '0'. Returns 0 if the query fails.
					num = cursor.getCount();
					
				}
			} catch (Exception e) {
				
			}
			if (cursor != null) {
				cursor.close();
				
			}
			db.close();
			return num;
		}
	}

	/**
	 * 查询数据库表中is_delete = 1的内容
	 */
	public ArrayList<AttendanceInfo> select_deled(String uid) {
		// Also returns null when nothing matches; the integer 1 written by set_delete compares
		// equal to '1' through the column's integer affinity.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			ArrayList<AttendanceInfo> list = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where is_delete ='1'", null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						list = new ArrayList<AttendanceInfo>();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							list.add(getDataFromCursor(cursor));
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * 按条件查询数据库表中所有内容（关键词）
	 * 
	 * @return 数据
	 */
	public ArrayList<AttendanceInfo> select_search(String uid, String key) {
		// The key is wrapped as "%key%", so key "am" matches any schedule containing "am"; an
		// empty key matches every row with a non-null schedule. Returns null when nothing matches.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			ArrayList<AttendanceInfo> list = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where schedule like ? order by date desc",
						new String[] { "%" + key + "%" });

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						list = new ArrayList<AttendanceInfo>();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							list.add(getDataFromCursor(cursor));
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * 按条件查询数据库表中所有内容（关键词、do_uid）
	 * The rows name no person: myuid is matched against team_id, which turnToIndexWorklist hands
	 * on as the item's do_uid.
	 * 
	 * @return 数据
	 */
	public ArrayList<AttendanceInfo> select_search_other(String uid, String key,
			String myuid) {
		// The parameter myuid shadows the field of the same name; this argument, not the
		// constructor's uid, is bound against team_id.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			ArrayList<AttendanceInfo> list = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where schedule like ? and team_id=? order by date desc",
						new String[] { "%" + key + "%", myuid });

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						list = new ArrayList<AttendanceInfo>();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							list.add(getDataFromCursor(cursor));
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * 根据打卡id查询一条记录
	 * 
	 * @param nc_id
	 *            记录id
	 */
	public AttendanceInfo selectone(int nc_id, String uid) {
		// The int id is quoted in the SQL text, and the integer affinity of the id column converts
		// it back so it matches. Returns null when the id is absent or the query fails.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr + " where id='"
						+ nc_id + "'", null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					AttendanceInfo mn = getDataFromCursor(cursor);
					cursor.close();
					db.close();
					return mn;
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * Only the first matching row is returned when several share the same date text; null when
	 * none match.
	 */
	public AttendanceInfo select_bytime(String uid, long date) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			Cursor cursor = null;
			try {
				// The date is stored as "yyyy-MM-dd HH:mm:ss" text, so the time in milliseconds is
				// written in that form to match it.
				cursor = db.rawQuery(SELECTFROMSTR + namestr + " where date ='"
						+ BaseUtil.TransLongTimeAndDate(date) + "'", null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						ArrayList<AttendanceInfo> list = new ArrayList<AttendanceInfo>();
						cursor.moveToFirst();
						if (cursor.getCount() > 0) {
							AttendanceInfo thread = getDataFromCursor(cursor);
							cursor.close();
							db.close();
							return thread;
						}
					}
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * max(date) compares text, so the result is the latest date only while every stored date uses
	 * one fixed-width layout. Returns "" for an empty or missing table.
	 */
	public String getmaxdeal_time(String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			String time = "";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select date from " + namestr
						+ " where date = (select max(date) from " + namestr
						+ ")", null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					time = cursor.getString(0);
					cursor.close();
					db.close();
					return time;
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return time;
		}
	}

	/**
	 * Returns 0 for an empty or missing table, so a result of 0 cannot be told apart from a stored
	 * id of 0.
	 */
	public int getmax_id(String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			int id = 0;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select id from " + namestr
						+ " where id = (select max(id) from " + namestr + ")",
						null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					id = cursor.getInt(0);
					cursor.close();
					db.close();
					return id;
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return id;
		}
	}
	
	/**
	 * Same as getmax_id but only among rows whose enabled text is "0"; returns 0 when no such row
	 * exists.
	 */
	public int getmax_id_not_today(String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			int id = 0;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select id from " + namestr
						+ " where id = (select max(id) from " + namestr + " where enabled='0')",
						null);
				
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					id = cursor.getInt(0);
					cursor.close();
					db.close();
					return id;
				}
			} catch (Exception e) {
				
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return id;
		}
	}

}
