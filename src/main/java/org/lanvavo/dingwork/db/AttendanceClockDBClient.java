/*
 * Keeps each user's reminder records in a table of its own inside one SQLite database, named
 * TABLENAME followed by the user id. A single shared helper is handed out by get. Every public
 * method takes the static lock, opens the writable database, points the shared namestr field at
 * the caller's table, runs its SQL and closes the database. The private helpers build their SQL
 * from that namestr, so they must only run after a public method has set it. Reads turn rows into
 * AttendanceInfo objects through getDataFromCursor, in the column order of SELECTFROMSTR.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.dingwork.entity.AttendanceInfo;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.Logger;

public class AttendanceClockDBClient extends SQLiteOpenHelper {

	/**
	 * One helper per process. Its uid is fixed by whichever call to get comes first.
	 */
	private static AttendanceClockDBClient mClient = null;
	private static Context mContext;
	private static final String DBNAME = "correct.db";
	protected static final String TABLENAME = "tipsalarm";
	/**
	 * Static monitor that serializes all public methods, since they share namestr and open and
	 * close the same helper.
	 */
	private static Object lock = new Object();
	String myuid;
	/**
	 * Table name used by the SQL of the current call. Each public method reassigns it, so its
	 * value only holds while that method keeps the lock.
	 */
	String namestr = TABLENAME;
	/**
	 * Columns in the order getDataFromCursor reads them by index: team_id comes before schedule_id
	 * here.
	 */
	private String SELECTFROMSTR = "select id, date, "
			+ "schedule, txt1, txt2, enabled," + " team_id, schedule_id from ";

	private AttendanceClockDBClient(Context context, String uid) {
		// Database version 5. Opening a file with a lower stored version runs onUpgrade.
		super(context, DBNAME, null, 5);
		myuid = uid;
	}

	/**
	 * The context is refreshed on every call, but the helper is built only once, so the uid passed
	 * on later calls is ignored. Per-user tables come from the uid each method takes instead.
	 */
	public static AttendanceClockDBClient get(Context context, String uid) {
		mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new AttendanceClockDBClient(mContext, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// On a fresh file, only the table of the uid the helper was built with is created. Tables
		// for other uids are made later by the insert paths.
		namestr = TABLENAME + myuid;
		dbCreateTable(db);
	}

	private void dbCreateTable(SQLiteDatabase db) {
		// number is the row key that getEarlyTips updates by. is_delete starts at 0 for new rows.
		// "if not exists" lets the insert paths call this before every write.
		String cmd = "create table if not exists " + namestr
				+ " (number integer  primary key AUTOINCREMENT," + "id text,"
				+ "date text," + "schedule text," + "txt1 text," + "txt2 text,"
				+ "enabled text," + "team_id text," + "schedule_id text,"
				+ "is_delete integer default 0" + ")";
		db.execSQL(cmd);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs inside getWritableDatabase, before the caller sets namestr, so namestr is
		// pointed here at the table of the uid given at construction, the current user's.
		namestr = TABLENAME + myuid;
		ArrayList<String> tablenames = new ArrayList<String>();
		Cursor c2 = db.rawQuery(
				"select name from sqlite_master where type='table' order by name",
				null);
		String tablename;
		while (c2.moveToNext()) {
			tablename = c2.getString(0);
			// startsWith also matches a table named exactly TABLENAME, which is dropped too.
			if (!tablename.equals(namestr) && tablename.startsWith(TABLENAME)) {
				tablenames.add(tablename);
			}
		}
		c2.close();
		// The upgrade only drops the other users' tables. The current user's table is kept as it
		// is.
		if (tablenames.size() > 0) {
			for (String tablenamestr : tablenames) {
				Log.w("NoteDB", "del  tablename = " + tablenamestr);
				db.execSQL("drop table " + tablenamestr);
			}
		}
	}

	/**
	 * Removes every row with this id. It returns false only when SQLite raises an error, and true
	 * even when nothing matched.
	 */
	public boolean delete(String id, String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			try {
				db.execSQL("delete from " + namestr + " where id=?",
						new Object[] { id });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Sets is_delete to 1 on rows whose text id equals rows. For example, 7 becomes the condition
	 * id='7'. execSQL reports no row count, so true does not mean that a row was marked.
	 */
	public boolean set_delete(int rows, String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			try {
				db.execSQL("update " + namestr
						+ " set is_delete=? where id='" + rows + "'",
						new Object[] { (int) 1 });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Creates the user's table if needed, then updates or adds the record. It returns false if
	 * either step raises an SQLException.
	 */
	public boolean insert(AttendanceInfo mdata, String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			boolean succ = true;
			namestr = TABLENAME + myuid;
			try {
				dbCreateTable(db);
				dbInsertOrUpdateData(mdata, db);
			} catch (SQLException e) {
				succ = false;
			}
			db.close();
			return succ;
		}
	}

	/**
	 * The lookup is by id alone. If any row has that id, all such rows are overwritten. Otherwise
	 * a new row is added.
	 */
	private void dbInsertOrUpdateData(AttendanceInfo mdata, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select id from " + namestr
				+ " where id=?", new String[] { String.valueOf(mdata.getId()) });
		if (cursor != null && cursor.getCount() > 0) {
			dbUpdateData(mdata, db);
		} else {
			dbInsertData(mdata, db);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void dbUpdateData(AttendanceInfo mdata, SQLiteDatabase db) {
		// id is set to its own value again. enabled is stored as the text "1" or "0", which
		// getEarlyTips filters on.
		db.execSQL(
				"update "
						+ namestr
						+ " set id=?,date=?,schedule=?,txt1=?,txt2=?,enabled=?,schedule_id=?,team_id=? where id=?",
				new Object[] { mdata.getId(), mdata.getDate(),
						mdata.getSchedule(), mdata.getTxt1(), mdata.getTxt2(),
						mdata.isEnabled() ? "1" : "0",
						mdata.getSchedule_id(), mdata.getTeam_id(),
						String.valueOf(mdata.getId())

				});
	}

	private void dbInsertData(AttendanceInfo mdata, SQLiteDatabase db) {
		// number and is_delete are not bound, so each new row gets the next autoincrement key and
		// is_delete 0.
		db.execSQL("insert into "
				+ namestr
				+ "(id,date,schedule,txt1,txt2, enabled,schedule_id,team_id) values (?,?,?,?,?,?,?,?)",
				new Object[] {

						mdata.getId(), mdata.getDate(), mdata.getSchedule(),
						mdata.getTxt1(), mdata.getTxt2(), mdata.isEnabled() ? "1"
								: "0", mdata.getSchedule_id(), mdata
								.getTeam_id() });
	}

	/**
	 * Defaults to update-or-insert for each record.
	 */
	public boolean insert(ArrayList<AttendanceInfo> mdatas, String myuid) {
		return insert(mdatas, myuid, true);
	}

	/**
	 * 批量插入
	 */
	public boolean insert(ArrayList<AttendanceInfo> mdatas, String myuid,
			boolean isupdate) {
		// A null or empty list returns false without opening the database.
		synchronized (lock) {
			if (mdatas == null || mdatas.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			boolean succ = true;
			namestr = TABLENAME + myuid;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			// There is no transaction, so when a record fails the loop stops with false and
			// records written before it stay in the table. With isupdate false, a repeated id
			// gives duplicate rows.
			for (AttendanceInfo mdata : mdatas) {
				try {
					if (isupdate) {
						dbInsertOrUpdateData(mdata, db);
					} else {
						dbInsertData(mdata, db);
					}
				} catch (SQLException e) {
					succ = false;
					db.close();
					return false;
				}
			}
			db.close();
			return succ;
		}
	}

	/**
	 * 替换数据 共用
	 */
	public boolean replace_Servier(ArrayList<AttendanceInfo> mdatas,
			String myuid) {
		synchronized (lock) {
			if (mdatas == null || mdatas.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			// Same per-record update-or-insert as dbInsertOrUpdateData, with the failure logged.
			// Records stored before a failure are kept.
			for (AttendanceInfo mdata : mdatas) {
				try {
					
					Cursor cursor = db.rawQuery("select id from " + namestr + " where id=?",
							new String[] { String.valueOf(mdata.getId()) });
					if (cursor != null && cursor.getCount() > 0) {
						dbUpdateData(mdata, db);
					} else {
						dbInsertData(mdata, db);
					}
					if (cursor != null) {
						cursor.close();
					}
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

	public void clear(String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			try {
				// Dropping the table removes all the user's rows. The insert paths recreate it,
				// and errors here are ignored.
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLException e) {

			}
			db.close();
		}
		return;
	}

	/**
	 * 判断本地数据库是否有数据
	 */
	public boolean isEmpty(String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			int count = 0;
			// A missing table (no insert yet for this uid, or cleared) counts as empty.
			try {
				// Rows with is_delete 1 count too, so soft-deleted rows keep the table non-empty.
				Cursor cursor = db.rawQuery("select * from " + namestr, null);
				count = cursor.getCount();
				cursor.close();
			} catch (SQLException e) {
			}
			db.close();
			if (count == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 获取最早的一条 未提示的提示条数
	 */
	public AttendanceInfo getEarlyTips(String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;
			AttendanceInfo mdata = null;
			try {

				Logger.logDebug(
						"AlarmReceiver",
						"select==>"
								+ "select id, date, "
								+ "schedule, txt1, txt2, enabled,"
								+ " team_id, schedule_id, number from "
								+ namestr
								+ " WHERE enabled='"
								+ 1
								+ "' ORDER BY date asc limit "
								+ 0
								+ "," + 1);
				// Picks one enabled row with the earliest date. Dates are "yyyy-MM-dd HH:mm:ss"
				// text, so text order is time order. limit 0,1 keeps the loop below to a single
				// pass.
				cursor = db.rawQuery("select " + "id, date, "
						+ "schedule, txt1, txt2, enabled,"
						+ " team_id, schedule_id, number from " + namestr
						+ " WHERE enabled='" + 1 + "' ORDER BY date asc limit "
						+ 0 + "," + 1, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						mdata = getDataFromCursor(cursor);
						// The reminder is moved one day later and disabled. For example, 08:30 on
						// one day becomes 08:30 the next. The returned object still holds the
						// values read before this update.
						Calendar cal = BaseUtil.TransCalendarFormat(
								mdata.getDate(), "yyyy-MM-dd HH:mm:ss");
						cal.add(Calendar.DATE, 1);
						String sql = "update "
								+ namestr
								+ " set date=?,enabled=? where number="
								+ cursor.getInt(8);
						Object[] object = new Object[] {
								BaseUtil.TransCalendarToString(cal,
										"yyyy-MM-dd HH:mm:ss"), "0" };
						Logger.logDebug("AlarmReceiver", "update==>" + sql);
						db.execSQL(sql, object);

					}

				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mdata;
		}
	}

	/**
	 * Returns every row in the order SQLite gives them. A missing table, no rows or an error all
	 * give null rather than an empty list.
	 */
	public ArrayList<AttendanceInfo> select(String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;

			ArrayList<AttendanceInfo> mdatas = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					mdatas = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						mdatas.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mdatas;
		}
	}

	private AttendanceInfo getDataFromCursor(Cursor cursor) {
		// Reads the eight columns by position, so any query passed here must start with the
		// SELECTFROMSTR column order.
		AttendanceInfo mdata = new AttendanceInfo(cursor.getString(0),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7));
		return mdata;
	}

	// /isdelete为0的数据
	public ArrayList<AttendanceInfo> select_nodel(String myuid_) {
		// Same result rules as select, limited to rows not marked by set_delete.
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid_;
			Cursor cursor = null;

			ArrayList<AttendanceInfo> mdatas = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where is_delete ='0'", null);
				if (cursor != null && cursor.getCount() > 0) {
					mdatas = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {

						mdatas.add(getDataFromCursor(cursor));
						cursor.moveToNext();

					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mdatas;
		}
	}

	public int getnum_nodel(String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;
			int num = 0;
			try {
				// Returns 0 when the table is missing or the query fails.
				cursor = db.rawQuery("select * from "

				+ namestr + " where is_delete ='0'", null);
				if (cursor != null) {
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

	// /isdelete为1的数据
	public ArrayList<AttendanceInfo> select_deled(String myuid) {
		// Only rows marked by set_delete, with null when there are none.
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;

			ArrayList<AttendanceInfo> mdatas = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where is_delete ='1'", null);
				if (cursor != null && cursor.getCount() > 0) {
					mdatas = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {

						mdatas.add(getDataFromCursor(cursor));
						cursor.moveToNext();

					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mdatas;
		}
	}

	// 查询==>按标题或正文
	public ArrayList<AttendanceInfo> select_search(String myuid,
			String context) {
		synchronized (lock) {

			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;

			ArrayList<AttendanceInfo> mdatas = null;
			try {
				// Only the schedule column is searched. Any % or _ in context acts as a wildcard,
				// and a null context searches for the text "null". Newest dates come first.
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where schedule like ?"
						+ " order by date desc", new String[] {
						"%" + context + "%" });
				if (cursor != null && cursor.getCount() > 0) {
					mdatas = new ArrayList<AttendanceInfo>();

					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {

						mdatas.add(getDataFromCursor(cursor));
						cursor.moveToNext();

					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mdatas;
		}
	}

	// 查询==>按标题或正文 指定人
	// The rows name no person: dealuid is matched against team_id, which turnToIndexWorklist
	// hands on as the item's do_uid.
	public ArrayList<AttendanceInfo> select_search_other(String myuid,
			String context, String dealuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;

			ArrayList<AttendanceInfo> mdatas = null;
			try {
				// Both conditions must hold. A null dealuid becomes the string "null", which then
				// has to match team_id literally.
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where schedule like ? and"
						+ " team_id=? order by date desc",
						new String[] { "%" + context + "%",
								String.valueOf(dealuid) });
				if (cursor != null && cursor.getCount() > 0) {
					mdatas = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {

						mdatas.add(getDataFromCursor(cursor));
						cursor.moveToNext();

					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mdatas;
		}
	}

	public AttendanceInfo selectone(int id_, String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;
			try {
				// id_ is written into a quoted literal, so 12 becomes id='12'. Only the first
				// matching row is returned, and null when none match or an error occurs.
				cursor = db.rawQuery(SELECTFROMSTR + namestr + " where id='"
						+ id_ + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					AttendanceInfo mdata = getDataFromCursor(cursor);
					cursor.close();
					db.close();
					return mdata;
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

	/*
	 * 通过加载当前 的提示时间获取具体数据
	 */
	public AttendanceInfo select_bytime(String myuid, long date) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;

			ArrayList<AttendanceInfo> mdatas = null;
			try {
				// The date is stored as "yyyy-MM-dd HH:mm:ss" text, so the time in milliseconds is
				// written in that form to match it. Only the first matching row is returned.
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where date ='" + BaseUtil.TransLongTimeAndDate(date) + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					mdatas = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						AttendanceInfo mdata = getDataFromCursor(cursor);
						cursor.close();
						db.close();
						return mdata;
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			// Reached when no row has that exact date text, or when the query fails.
			return null;
		}
	}

	// 获取最新处理时间
	public String getmaxdeal_time(String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myuid;
			Cursor cursor = null;
			String date = "";
			try {
				// max(date) is a text maximum, which is the latest time for this date format. It
				// gives an empty string when the table is missing, empty or has only null dates.
				cursor = db.rawQuery("select date "

				+ "from " + namestr + " where date = " + "(select max(date) from "
						+ namestr + ")", null);

				if (cursor != null && cursor.getCount() > 0) {

					cursor.moveToFirst();
					date = cursor.getString(0);
					cursor.close();
					db.close();
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return date;
		}
	}

}
