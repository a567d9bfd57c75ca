/*
 * Keeps a local SQLite cache of GongGao records in one shared database, with one table per user
 * named gonggao_ plus that user's uid. Callers reach a single process-wide instance through get.
 * Every public method takes the static lock, opens the writable database, points the shared
 * namestr field at the table for the uid it was given, runs its statement and closes the database
 * before returning, so namestr only means something inside one locked call. Write methods report
 * failure as false. Most read methods swallow errors and return null, 0 or an empty string. Rows
 * become GongGao objects through parseCursorGongGao, which depends on the column order set in
 * createTable, and several readers wrap them as WorkList items.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.WorkList;

import xtom.frame.util.PreferenceUtil;

public class GongGaoDBClient extends SQLiteOpenHelper {

	private static final String DBNAME = "gonggao.db";
	/**
	 * Holds the application context from the most recent get call; onUpgrade reads it to write the
	 * preference.
	 */
	private static Context mContext;
	/**
	 * Created by the first get call; later calls return the same object, so the uid passed on
	 * those later calls does not change myuid.
	 */
	private static GongGaoDBClient mClient;
	/**
	 * Static, so it serializes database work across every caller of this class, whichever uid they
	 * pass.
	 */
	private static Object lock = new Object();
	/**
	 * Name of the table the current statement targets. Calls for different uids share this field,
	 * so each method reassigns it before building SQL.
	 */
	String namestr = "gonggao_";
	/**
	 * Uid given at construction; only onCreate and onUpgrade use it, to decide which table they
	 * create or keep.
	 */
	String myuid;
	protected static final String GONGGAO = "gonggao_";

	private GongGaoDBClient(Context context,String myuid) {
		// Schema version 6: when a database file at a lower version is opened, SQLiteOpenHelper
		// runs onUpgrade from inside getWritableDatabase.
		super(context, DBNAME, null, 6);
		this.myuid = myuid;
	}

	public static GongGaoDBClient get(Context context,String uid) {
		mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new GongGaoDBClient(mContext,uid);
		}
		return mClient;
	}

	/**
	 * Runs only when the database file is first created, and builds just the construction uid's
	 * table; tables for other uids are made on demand by insert and replace_Servier.
	 */
	public void onCreate(SQLiteDatabase db) {
		namestr = GONGGAO + myuid;
		createTable(db);
	}
	
	/**
	 * The "if not exists" clause lets this run before every insert without failing. The column
	 * order is what parseCursorGongGao reads by position: id at index 0 through ma_id at 15. ma_id
	 * defaults to '0' when an insert leaves it out.
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + namestr
				+ " (id integer primary key,"
				+ "workgroup_id text," + "create_uid text," + "title text,"
				+ " content text," + "create_nickname text,"
				+ "create_time text," + "is_read text," + "read_num text,"
				+ "deal_time text," + "is_filed integer,"
				+ "filed_time text," + "is_image text," + "sendstatus text, "
				+ "local_create_time text, "
				+ "ma_id text DEFAULT '0')");

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PreferenceUtil.putInt2(mContext, "maxgonggao_id_"+myuid, 0);
		ArrayList<String> lognamelist = new ArrayList<String>();
		// Table names are collected into a list and dropped only after the cursor is closed,
		// rather than while iterating it.
		Cursor cursor = db
				.rawQuery(
						"select name from sqlite_master where type='table' order by name",
						null);
		// This runs inside getWritableDatabase, before the caller sets namestr, so namestr is
		// pointed here at the table of the uid given at construction, the current user's; that
		// table is kept, and every other gonggao_ table is dropped.
		namestr = GONGGAO + myuid;
		while (cursor.moveToNext()) {
			// 遍历出表名
			String name = cursor.getString(0);
			// With myuid 7, a table gonggao_42 is added to the drop list and gonggao_7 is kept;
			// tables without the gonggao_ prefix are never touched.
			if (!name.equals(namestr)
					&& name.startsWith(GONGGAO)) {
				lognamelist.add(name);
			}
		}
		cursor.close();
		if (lognamelist.size() > 0) {
			for (String tablename : lognamelist) {
				Log.w("NoteDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
			}
		}
		// Databases coming from version 1 or 2 also lose the current user's own table. A plain
		// "drop table" fails when the table is absent, and the empty catch absorbs that. onCreate
		// does not run after an upgrade, so the table only returns when insert or replace_Servier
		// calls createTable.
		if (oldVersion == 1 || oldVersion == 2 ) {
			try {
				namestr = GONGGAO + myuid;
				db.execSQL("drop table " + namestr);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The create_uid argument only selects the table; the row is found by id. The quoted id such
	 * as '5' still matches the integer primary key because SQLite applies the column's integer
	 * affinity to the literal. A true result means no SQL error, not that a row matched.
	 */
	public boolean update(String is_read, String deal_time, String create_uid,
			int id) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + create_uid;
			try {
				db.execSQL("update " + namestr + " set is_read=?,deal_time=?"
						+ " where id='" + id + "'", new Object[] { is_read,
						deal_time });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	
	public boolean updateArriveTips(String ma_id, String uid, int id) {
		// A null or empty ma_id is rejected before the lock is taken or the database is opened.
		if (ma_id == null || ma_id.isEmpty()) {
			return false;
		}
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try {
				db.execSQL("update " + namestr + " set ma_id=? "
						+ " where id='" + id + "'", new Object[] { ma_id });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * A plain insert: a note whose id already exists breaks the primary key, the SQLException is
	 * caught, and false is returned with nothing written.
	 */
	public boolean insert(GongGao note, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			boolean issuccess = false;
			namestr = GONGGAO + uid;
			try {
				createTable(db);
				// 创建表

				db.execSQL(
						"insert into "
								+ namestr
								+ "(id,workgroup_id,create_uid,title,content,create_nickname,create_time,is_read,read_num,"
								+ "deal_time,is_filed,filed_time,is_image,sendstatus,local_create_time,ma_id) "
								+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
								note.getid(),
								note.getworkgroup_id(),
								note.getcreate_uid(),
								note.gettitle(),
								note.getcontent(),
								note.getcreate_nickname(),
								note.getcreate_time(),
								note.getis_read(),
								note.getread_num(),
								note.getDeal_time(),
								note.is_filed,
								note.getFiled_time(),
								note.getis_image(),
								note.getSendstatus(),
								note.getLocal_create_time(), 
								note.getMa_id()});
				issuccess = true;
			} catch (SQLException e) {
			}
			db.close();
			return issuccess;
		}
	}

	public boolean delete(int id, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try {
				db.execSQL("delete from " + namestr + " where id='" + id + "'");
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * "replace into" overwrites any existing row with the same id in all 16 columns, including
	 * local ones such as is_read and is_filed. A null or empty list returns false without opening
	 * the database.
	 */
	public boolean replace_Servier(ArrayList<GongGao> notes, String uid) {
		synchronized (lock) {
			if (notes == null || notes.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try {
				createTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			// The whole batch runs in one transaction, so one failing row leaves none of the batch
			// stored.
			db.beginTransaction();
			for (GongGao note : notes) {
				try {
					db.execSQL(
							"replace into "
									+ namestr
									+ "(id,workgroup_id,create_uid,title,content,create_nickname,create_time,is_read,read_num,"
									+ "deal_time,is_filed,filed_time,is_image,sendstatus,local_create_time,ma_id) "
									+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									note.getid(),
									note.getworkgroup_id(),
									note.getcreate_uid(),
									note.gettitle(),
									note.getcontent(),
									note.getcreate_nickname(),
									note.getcreate_time(),
									note.getis_read(), 
									note.getread_num(),
									note.getDeal_time(), 
									note.is_filed,
									note.getFiled_time(),
									note.getis_image(),
									note.getSendstatus(),
									note.getLocal_create_time(),
									note.getMa_id()});

				} catch (SQLException e) {
					// Ending the transaction without setTransactionSuccessful rolls back every row
					// already written in this batch.
					db.endTransaction();
					Log.w("DB", "insert  e=" + e);
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}

	/**
	 * Drops the user's whole table; a later insert or replace_Servier recreates it through
	 * createTable.
	 */
	public void clear(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try {
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * Counts by loading every row. Unlike the other readers it has no catch, so a missing table
	 * sends the SQLException to the caller.
	 */
	public boolean isEmpty(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = db.rawQuery(
					"select * from " + namestr, null);
			int count = cursor.getCount();
			cursor.close();
			db.close();
			return count == 0 ? true : false;
		}
	}

	/**
	 * Also returns 0 when the table does not exist, because the query's exception is swallowed.
	 */
	public int getnum(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;

			int num = 0;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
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
	
	/**
	 * Returns null when no row has that id or the query fails.
	 */
	public GongGao getOneGongGao(String uid, int mc_id) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;

			GongGao gonggao = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr 
						+ " where id='" + mc_id + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					gonggao = parseCursorGongGao(cursor);
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return gonggao;
		}
	}

	/**
	 * Returns null, not an empty list, when the table is empty or missing. The loop reads exactly
	 * getCount rows, advancing after each one. No order by is used, so row order is whatever
	 * SQLite yields.
	 */
	public ArrayList<GongGao> select(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			ArrayList<GongGao> notes = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					notes = new ArrayList<GongGao>();
					cursor.moveToFirst();
					int i = 0;
					while (i++ < cursor.getCount()) {
						notes.add(parseCursorGongGao(cursor));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();

			return notes;
		}
	}

	/**
	 * Reads columns by position, so it only fits "select *" on tables built by createTable; a
	 * column added anywhere but the end would shift every later index. local_create_time is stored
	 * in a text column but read with getLong.
	 */
	private GongGao parseCursorGongGao(Cursor cursor) {
		GongGao n = new GongGao(cursor.getInt(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getString(7),
				cursor.getString(8), cursor.getString(9), cursor.getInt(10),
				cursor.getString(11), cursor.getString(12), cursor.getString(13),
				cursor.getLong(14), cursor.getString(15));
		return n;
	}

	/**
	 * is_filed is an integer column, so '0' is compared as 0: rows with 0 match, while rows with 1
	 * or NULL are left out.
	 */
	public ArrayList<WorkList> select_no_filed(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = null;
			ArrayList<WorkList> notes = null;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where is_filed ='0'", null);
				if (cursor != null && cursor.getCount() > 0) {
					notes = new ArrayList<WorkList>();
					cursor.moveToFirst();
					int i = 0;
					while (i++ < cursor.getCount()) {
						GongGao note = parseCursorGongGao(cursor);
						WorkList ww = new WorkList(note, uid);
						notes.add(ww);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return notes;
		}
	}

	/**
	 * The term is bound as a parameter inside %…%, so any % or _ it contains also acts as a
	 * wildcard, and a null term becomes the text "null". Results are sorted by create_time
	 * compared as text, highest first.
	 */
	public ArrayList<WorkList> select_search(String uid, String note) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = null;
			ArrayList<WorkList> notes = null;
			try {
				String pattern = "%" + note + "%";
				cursor = db.rawQuery("select * from " + namestr
						+ " where title like ? or content like ? order by create_time desc",
						new String[] { pattern, pattern });
				if (cursor != null && cursor.getCount() > 0) {
					notes = new ArrayList<WorkList>();
					cursor.moveToFirst();
					int i = 0;
					while (i++ < cursor.getCount()) {
						GongGao g = parseCursorGongGao(cursor);
						WorkList ww = new WorkList(g, uid);
						notes.add(ww);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return notes;
		}
	}
	
	/**
	 * The group id is bound as text; a null id becomes "null" through String.valueOf and matches
	 * nothing.
	 */
	public ArrayList<GongGao> selectbygroup(String uid, String id) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = null;
			ArrayList<GongGao> notes = null;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where workgroup_id=?", new String[] { String.valueOf(id) });
				if (cursor != null && cursor.getCount() > 0) {
					notes = new ArrayList<GongGao>();
					cursor.moveToFirst();
					int i = 0;
					while (i++ < cursor.getCount()) {
						GongGao note = parseCursorGongGao(cursor);
						notes.add(note);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return notes;
		}
	}

	/**
	 * Finds rows by local_create_time and overwrites sendstatus, id and create_time. If another
	 * row already holds the new id, the primary key conflict makes this return false and nothing
	 * changes.
	 */
	public boolean set_status(String uid, long local_create_time, String sendstatus, int id,
			String create_time) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try {
				// The long is written as its decimal digits in quotes, so it matches rows whose
				// stored text reads the same, for example '1700000000000'.
				db.execSQL("update " + namestr + " set sendstatus=?,id=?,"
						+ "create_time=?" + " where local_create_time='"
						+ local_create_time + "'", new Object[] { sendstatus,
						id, create_time });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * Same row lookup as the overload above, but only sendstatus changes and id and create_time
	 * stay as they are.
	 */
	public boolean set_status(String uid, long local_create_time, String sendstatus) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try {
				db.execSQL("update " + namestr + " set sendstatus=? " 
						+ " where local_create_time='"
						+ local_create_time + "'", new Object[] { sendstatus
						});
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Returns the first row with that local_create_time, or null when there is none or the query
	 * fails.
	 */
	public GongGao select_bytime(String uid, long local_create_time) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = null;
			GongGao note = null;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where local_create_time='" + local_create_time
						+ "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					note = parseCursorGongGao(cursor);
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();

			return note;
		}
	}

	/**
	 * Two steps: find the largest create_time by text comparison, then fetch the title of a row
	 * with that time, taking the first if several tie. Returns "" when the table is empty or
	 * missing or that create_time is empty.
	 */
	public String getlast_content(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			String s = "";
			Cursor cc = null;
			try {
				String create_time = null;
				cc = db.rawQuery("select create_time from " + namestr
						+ " where create_time = (select max(create_time) from "
						+ namestr + ")", null);
				if (cc != null && cc.getCount() > 0) {
					cc.moveToFirst();
					create_time = cc.getString(0);
				}
				if (cc != null) {
					// The first cursor is closed here because cc is then reused for the second
					// query; the close further down handles whichever cursor is still open.
					cc.close();
				}
				if(!TextUtils.isEmpty(create_time)){
					cc = db.rawQuery("select title from " + namestr
							+ " where create_time =?", new String[] { create_time });
					if (cc != null && cc.getCount() > 0) {
						cc.moveToFirst();
						s = cc.getString(0);
					}
				}
				
			} catch (Exception e) {
			}
			if (cc != null) {
				cc.close();
			}
			db.close();
			return s;
		}
	}

	public boolean set_filed_status(int id, int status, String filed_time,
			String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =GONGGAO + uid;
			try {
				db.execSQL(
						"update " + namestr
								+ " set is_filed=?,filed_time=?"
								+ " where id='" + id + "'", new Object[] {
								status, filed_time });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * No transaction: the loop stops at the first failing update, and updates already made stay
	 * applied. filed_time is left unchanged.
	 */
	public boolean set_filed_list_status(ArrayList<WorkList> worklist,
			int status, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			for (WorkList ww : worklist) {
				try {
					db.execSQL(
							"update " + namestr + " set is_filed=?"
									+ " where id='" + ww.id + "'",
							new Object[] { status });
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
	 * Keeps only rows whose create_uid equals the table owner's uid, with the highest create_time
	 * text first.
	 */
	public ArrayList<WorkList> select_sent(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = null;
			ArrayList<WorkList> notes = null;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where create_uid=?"
						+ " order by create_time desc", new String[] { uid });
				if (cursor != null && cursor.getCount() > 0) {
					notes = new ArrayList<WorkList>();
					cursor.moveToFirst();
					int i = 0;
					while (i++ < cursor.getCount()) {
						GongGao g = parseCursorGongGao(cursor);
						WorkList ww = new WorkList(g, uid);
						notes.add(ww);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return notes;
		}
	}

	public ArrayList<WorkList> select_all(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = null;
			ArrayList<WorkList> notes = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					notes = new ArrayList<WorkList>();
					cursor.moveToFirst();
					int i = 0;
					while (i++ < cursor.getCount()) {
						GongGao g = parseCursorGongGao(cursor);
						WorkList ww = new WorkList(g, uid);
						// Unlike the other WorkList readers, this one fills sort_time from
						// create_time for each item.
						ww.sort_time = ww.create_time;
						notes.add(ww);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return notes;
		}
	}

}
