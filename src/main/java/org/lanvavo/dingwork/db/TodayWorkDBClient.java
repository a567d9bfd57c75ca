/*
 * Keeps a per-user snapshot of work items in a local SQLite database, with one table per user
 * named today2 followed by the uid. get hands out one shared helper. Each of the four table
 * operations locks t_obj, sets namestr to the user's table, opens the database, does its work and
 * closes it again. insert_today replaces the table's whole contents, select_today reads every row
 * back into WorkList objects, select_today_waitreports returns a filtered subset, and delete_today
 * drops the table.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.WorkList;

public class TodayWorkDBClient extends SQLiteOpenHelper {

	private static final String DBNAME = "todaywork.db";
	protected static final String TODAYWORKS = "today2";
	/**
	 * Column list appended after a table name in both create statements. The 40 columns are read
	 * by position in the selects, so adding or reordering a column here shifts every index used
	 * there.
	 */
	protected static final String CREATETABLE = "(id integer,workgroup_id text,post_uid text,post_nickname text,"
			+ " task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,"
			+ "repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,"
			+ "sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,"
			+ "multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,"
			+ "title text,period_summary_val text,audio text,duration text,period_schedule_val text,back14 text,ma_id text DEFAULT '0',s_title text)";

	private static Context mContext;
	private static TodayWorkDBClient mClient;

	/**
	 * Static lock shared by the four table methods, so their open, work and close steps never
	 * interleave across threads using the singleton.
	 */
	private static Object t_obj = new Object();
	/**
	 * Name of the table in use. Each operation overwrites it with today2 plus its uid, and
	 * onUpgrade spares whichever name it holds at that moment.
	 */
	String namestr = TODAYWORKS;
	String myuid;

	private TodayWorkDBClient(Context ctx,String uid) {
		super(ctx, DBNAME, null, 3);
		myuid = uid;
	}

	/**
	 * Only the first call builds the helper. Later calls return the same instance, and their uid
	 * never reaches myuid.
	 */
	public static TodayWorkDBClient get(Context ctx,String uid) {
		mContext = ctx.getApplicationContext();
		TodayWorkDBClient client = mClient;
		if (client == null)
			mClient = client = new TodayWorkDBClient(mContext,uid);
		return client;
	}

	// 创建用户表

	@Override
	public void onCreate(SQLiteDatabase db) {

		// onCreate runs only when the database file is first created, so only the uid from the
		// first get call gets its table here. Other users' tables come from the
		// create-if-not-exists step in insert_today.
		namestr = TODAYWORKS + myuid;
		db.execSQL("create table " + namestr + CREATETABLE);

	}

	/**
	 * Runs when an existing file has a version below 3. It lists all tables and drops each one
	 * whose name starts with today2, except namestr. Each method opens the database before
	 * reassigning namestr, so the spared name is the one set by the previous call, or today2
	 * itself on the first. Nothing is recreated here; the current user's table comes back through
	 * insert_today.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<String> tablelist = new ArrayList<String>();

		Cursor ccursor = db.rawQuery("select name from sqlite_master where "
				+ "type='table' order by name", null);

		while (ccursor.moveToNext()) {
			String name = ccursor.getString(0);
			if (!name.equals(namestr) && name.startsWith(TODAYWORKS)) {
				tablelist.add(name);
			}
		}
		ccursor.close();
		if (tablelist.size() > 0) {
			for (String tablename : tablelist) {
				Log.w("WorkListDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
			}
		}
	}

	// 插入任务
	public boolean insert_today(ArrayList<WorkList> worklists, String uid) {
		synchronized (t_obj) {
			// A null list fails before the database is opened. An empty list still clears the
			// table and returns true.
			if (worklists == null)
				return false;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = TODAYWORKS + uid;
			try {
				db.execSQL("create table if not exists " + namestr
						+ CREATETABLE);

			} catch (SQLException e) {
				db.close();
				return false;

			}

			try {
				// Rows are cleared before and outside the transaction, with errors ignored, so a
				// failed insert below leaves the table empty rather than restoring the old rows.
				db.execSQL("delete from " + namestr);
			} catch (SQLException e) {
			}

			db.beginTransaction();

			try {
				if (worklists.size() > 0) {
					for (WorkList worklist : worklists) {
						// Several fields go into columns with other names: local_create_time into
						// c_time, ccnum into back12, ccname into back13 and period_summary_name
						// into title. back14 is never written and stays null.
						db.execSQL(
								"insert into "
										+ namestr
										+ " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,"
										+ "repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,"
										+ "sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,"
										+ "multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,"
										+ "filed_time,back12,back13,title,period_summary_val,audio,duration,period_schedule_val,ma_id,s_title) values "
										+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { worklist.id, worklist.workgroup_id, worklist.post_uid, worklist.post_nickname,
										worklist.task_status, worklist.start_time, worklist.end_time, worklist.second_line,
										worklist.repeat_name, worklist.content, worklist.repeat_end_time, worklist.do_uid,
										worklist.do_nickname, worklist.create_time, worklist.finish_time, worklist.attachment_type,
										worklist.sendsuccess, worklist.is_ignore, worklist.deal_time, worklist.is_read, worklist.is_delete,
										worklist.multi_do_user_num, worklist.category, worklist.multi_task_id, worklist.multi_finish_num,
										worklist.attachment_url, worklist.remind_time, worklist.local_create_time, worklist.is_filed,
										worklist.filed_time, worklist.ccnum, worklist.ccname, worklist.period_summary_name,
										worklist.period_summary_val, worklist.audio, worklist.duration, worklist.period_schedule_val, worklist.ma_id,
										worklist.s_title });

					}

				}

			} catch (SQLException e) {
				Log.w("DB", "insert  e=" + e);
				// Ending without setTransactionSuccessful rolls back every row this call inserted.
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

	// 删除当前表
	public void delete_today(String uid) {
		synchronized (t_obj) {

			SQLiteDatabase db = this.getWritableDatabase();
			namestr = TODAYWORKS + uid;
			try {
				// Errors from the drop are swallowed, so the caller gets no sign of failure.
				db.execSQL("drop table if exists " + namestr);

			} catch (SQLException e) {

			}

			db.close();

		}
	}

	/*
	 * 查询当前表
	 */
	public ArrayList<WorkList> select_today(String uid) {
		synchronized (t_obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = TODAYWORKS + uid;
			// Stays null when the table has no rows or the query throws, for example when this
			// user's table was never created. Callers must handle null as well as a list.
			ArrayList<WorkList> mylist = null;
			Cursor c = null;

			try {
				c = db.rawQuery("select * from " + namestr, null);
				if (c != null && c.getCount() > 0) {
					mylist = new ArrayList<WorkList>();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						WorkList work;
						// Reads indices 0 to 36 in column order, skips back14 at 37, then reads
						// ma_id at 38 and s_title at 39.
						work = new WorkList(c.getInt(0), c.getString(1),
								c.getString(2), c.getString(3), c.getString(4),
								c.getString(5), c.getString(6), c.getString(7),
								c.getString(8), c.getString(9), c.getString(10),
								c.getString(11), c.getString(12),
								c.getString(13), c.getString(14), c.getInt(15),
								c.getString(16), c.getString(17),
								c.getString(18), c.getString(19),
								c.getString(20), c.getInt(21),
								c.getString(22), c.getInt(23), c.getInt(24),
								c.getString(25), c.getString(26),
								c.getLong(27), c.getInt(28), c.getString(29),
								c.getInt(30), c.getString(31), c.getString(32),
								c.getString(33),
								c.getString(34), c.getString(35),
								c.getString(36), c.getString(38),
								c.getString(39));
						mylist.add(work);
						c.moveToNext();
					}
				}
			} catch (Exception e) {

				// A failure partway through leaves mylist holding the rows built before it, and
				// that partial list is still returned.
				Log.w("workdb", "select_sending: e=" + e);

			} finally {
				if (c != null) {
					c.close();

				}
			}
			db.close();
			return mylist;
		}
	}



	/*
	 * 查询待报告的任务
	 */
	public ArrayList<WorkList> select_today_waitreports(String uid) {
		synchronized (t_obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = TODAYWORKS + uid;
			ArrayList<WorkList> mylist = null;
			Cursor c = null;

			try {
				c = db.rawQuery("select * from " + namestr, null);
				if (c != null && c.getCount() > 0) {
					mylist = new ArrayList<WorkList>();
					c.moveToFirst();
					// Every branch advances the cursor once, so each row is visited once. A row is
					// kept only when category is 7, post_uid differs from uid and task_status is
					// -1.
					for (int i = 0; i < c.getCount(); i++) {
						String post_uid = c.getString(2);// 发布者id
						String task_status = c.getString(4);// 完成状态判断
						String category = c.getString(22);
						if("7".equals(category)){
							if(!post_uid.equals(uid)){// 不是我发布的
								if("-1".equals(task_status)){
									WorkList work;
									work = new WorkList(c.getInt(0), c.getString(1),
											c.getString(2), c.getString(3), c.getString(4),
											c.getString(5), c.getString(6), c.getString(7),
											c.getString(8), c.getString(9), c.getString(10),
											c.getString(11), c.getString(12),
											c.getString(13), c.getString(14), c.getInt(15),
											c.getString(16), c.getString(17),
											c.getString(18), c.getString(19),
											c.getString(20), c.getInt(21),
											c.getString(22), c.getInt(23), c.getInt(24),
											c.getString(25), c.getString(26),
											c.getLong(27), c.getInt(28), c.getString(29),
											c.getInt(30), c.getString(31), c.getString(32),
											c.getString(33),
											c.getString(34), c.getString(35),
											c.getString(36), c.getString(38),
											c.getString(39));
									// Inserting at the front reverses table order: matching rows A
									// then B come back as [B, A]. If rows exist but none match,
									// the result is an empty list, not null.
									mylist.add(0, work);
									c.moveToNext();
								}else{
									c.moveToNext();
								}
							}else{
								c.moveToNext();
							}
						}else{
							c.moveToNext();
						}
					}
				}
			} catch (Exception e) {

				Log.w("workdb", "select_sending: e=" + e);

			} finally {
				if (c != null) {
					c.close();

				}
			}
			db.close();
			return mylist;
		}
	}
}
