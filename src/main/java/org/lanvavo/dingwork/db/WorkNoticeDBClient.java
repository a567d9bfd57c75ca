/*
 * Stores work notices for each user in a separate table of the dingdingnotice.db SQLite database,
 * named worknotice followed by the uid each method receives. get hands out one shared helper, and
 * each data method holds the static obj lock while it opens the writable database, points namestr
 * at the user's table, runs its statements and closes the database again. The back1 column carries
 * the notice type, and the value '10' marks an accepted notice, which the *_accept methods and
 * clear_noaccept single out. The insert methods create the table when it is missing, so they can
 * be the first call made for a new uid.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.WorkNotice;

/**
 * 按用户分表存放提醒 (WorkNotice)
 * 
 */
public class WorkNoticeDBClient extends SQLiteOpenHelper {
	/**
	 * Shared instance, created on the first get call and returned unchanged afterwards, whatever
	 * uid later calls pass.
	 */
	private static WorkNoticeDBClient mClient = null;
	protected static final String WORKNOTICE = "worknotice";
	/**
	 * Application context from the latest get call; using the application context rather than the
	 * caller's keeps the helper tied to the process, not to one screen.
	 */
	private static Context mContext;
	private static final String DBNAME = "dingdingnotice.db";
	/**
	 * Static monitor that every data method locks, so their open, run and close sequences on the
	 * shared helper never overlap across threads.
	 */
	private static Object obj = new Object();
	/**
	 * Name of the table last used; each data method overwrites it from its uid argument before
	 * building SQL.
	 */
	String namestr = WORKNOTICE;
	/**
	 * uid given to the constructor; only onCreate reads it.
	 */
	String myuid;

	private WorkNoticeDBClient(Context context, String uid) {
		super(context, DBNAME, null, 1);
		myuid = uid;
	}

	/**
	 * Every call refreshes mContext, but only the first call's uid reaches the constructor.
	 */
	public static WorkNoticeDBClient get(Context context, String uid) {
		mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new WorkNoticeDBClient(mContext, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file is first created, so it builds the table only
		// for the uid the singleton was made with; tables for other uids come from the
		// create-if-not-exists statements in the insert methods.
		namestr = WORKNOTICE + myuid;
		String sql = "create table " + namestr + " (id text,post_uid text,start_time text,end_time text, period_summary_val text,content text,post_nickname text,summary_notice_time text,back1 text,back2 text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 删除指定ID和类型的记录
	 * 
	 * @param id
	 * @param uid
	 * @param notice_type
	 * @return 是否删除成功
	 */
	public boolean delete(String id, String uid, String notice_type) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			// Both id and type are bound as parameters; back1 is the column that holds the notice
			// type.
			String sql = "delete from " + namestr + " where id=?" + " and back1=?";
			try {
				db.execSQL(sql, new Object[] { id, notice_type });
			} catch (SQLException e) {
				// On an SQL error the database is still closed before false is returned, so the
				// helper is not left holding an open connection.
				db.close();
				return false;
			}
			db.close();

			return true;
		} 
	}
	
	/**
	 * Removes every row with this id, whatever its type.
	 */
	public boolean delete(String id, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			String sql = "delete from " + namestr + " where id=?";
			try {
				db.execSQL(sql, new Object[] { id });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();

			return true;
		} 
	}
	
	/**
	 * 删除指定类型 (back1) 的全部记录
	 * 
	 * @param type
	 * @param uid
	 * @return 是否删除成功
	 */
	public boolean deleteBytype(String type,String uid){
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			// Clears all notices of one type; a type with no rows still gives true, since only an
			// SQL error makes this fail.
			String sql = "delete from " + namestr + " where back1=?";
			try {
				db.execSQL(sql, new Object[] { type });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();

			return true;
		}
	}
	
	/**
	 * 更新一条已接收的提醒 (back1='10')
	 * @param notice
	 * @param uid
	 * @return 是否更新成功
	 */
	public boolean update_accept(WorkNotice notice, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			// Rewrites every column except id and back1, and only for the accepted row with this
			// id; execSQL reports no row count, so true means the statement ran even when no row
			// matched.
			String sql = "update " + namestr + " set post_uid=?,start_time=?,end_time=?,period_summary_val=?,content=?,post_nickname=?,summary_notice_time=?,back2=? "
						+ " where " + "id=?" + " and back1='10'";
			Object[] bindArgs = new Object[] {notice.post_uid, notice.start_time, notice.end_time,notice.period_summary_val, notice.content,notice.post_nickname, notice.summary_notice_time, notice.back2, notice.id };
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();

			return true;
		}
	}

	/**
	 * 向数据库中插入一条新的提醒 id,post_uid,start_time,end_time,period_summary_val
	 * ,content,post_nickname,summary_notice_time,back1,back2
	 * 
	 * @param task
	 * @return 是否插入成功
	 */
	public boolean insert(WorkNotice task, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			boolean result = false;
			try {
				// Creating the table here lets the first insert for a uid succeed even though
				// onCreate built a table only for the singleton's own uid.
				String sql = "create table if not exists " + namestr + " (id text,post_uid text,start_time text,end_time text, period_summary_val text,content text,post_nickname text,summary_notice_time text,back1 text,back2 text)";
				db.execSQL(sql);
				// back1 receives task.notice_type, in the same column order as the insert below.
				Object[] bindArgs = { task.id, task.post_uid, task.start_time, task.end_time, task.period_summary_val, task.content,
						task.post_nickname, task.summary_notice_time, task.notice_type, task.back2 };
				sql = "insert into " + namestr + "(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
						"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql, bindArgs);
				result = true;
			} catch (SQLException e) {
			}
			db.close();
			return result;
		}
	}
	
	/**
	 * 按 id 和类型插入或更新一条提醒
	 * @param task
	 * @return 是否成功
	 */
	public boolean insert_orupdate(WorkNotice task, String uid, String notice_type) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			boolean result = false;
			try {
				String sql = "create table if not exists " + namestr + " (id text,post_uid text,start_time text,end_time text, period_summary_val text,content text,post_nickname text,summary_notice_time text,back1 text,back2 text)";
				db.execSQL(sql);
				
				// Looks for an existing row with the same id and type; the cursor is closed at
				// once because only its count is needed.
				Cursor cursor = db.rawQuery("select * from " + namestr +" where id=? and back1=?", new String[] { String.valueOf(task.id), String.valueOf(notice_type) });
				boolean found = cursor != null && cursor.getCount() > 0;
				if (cursor != null) {
					cursor.close();
				}
				// A matching row gets only content and summary_notice_time changed; its other
				// columns keep their stored values. For example, a notice sent again with edited
				// text updates the text but keeps post_uid and start_time.
				if (found) {// 更新数据
					sql = "update " + namestr + " set "+"content=?,summary_notice_time=?" + " where " + "id=?"+" and back1=?";
					Object[] bindArgs = { task.content, task.summary_notice_time, String.valueOf(task.id), String.valueOf(notice_type) };
					db.execSQL(sql, bindArgs);
					
				} else { // 添加数据
					Object[] bindArgs = { task.id, task.post_uid, task.start_time, task.end_time, task.period_summary_val, task.content,
							task.post_nickname, task.summary_notice_time, task.notice_type, task.back2 };
					sql = "insert into " + namestr + "(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
							"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)";
					db.execSQL(sql, bindArgs);
				}
				result = true;
			} catch (SQLException e) {
			}
			db.close();
			return result;
		}
	}
	
	/**
	 * 向数据库中插入一条已接收的提醒, 先删除同 id 的已接收记录
	 * 
	 * @param task
	 * @return 是否插入成功
	 */
	public boolean insert_accept(WorkNotice task, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			boolean result = false;
			try {
				String sql = "create table if not exists " + namestr + " (id text,post_uid text,start_time text,end_time text, period_summary_val text,content text,post_nickname text,summary_notice_time text,back1 text,back2 text)";
				db.execSQL(sql);
				// Deleting any earlier accepted row with this id first means repeated calls for
				// the same id replace the accepted row instead of adding another.
				sql = "delete from " + namestr + " where id=? and "+"back1='10'";
				db.execSQL(sql, new Object[] { task.id });
				Object[] bindArgs = { task.id, task.post_uid, task.start_time, task.end_time, task.period_summary_val, task.content,
						task.post_nickname, task.summary_notice_time, task.notice_type, task.back2 };
				sql = "insert into " + namestr + "(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
						"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql, bindArgs);
				result = true;
			} catch (SQLException e) {
			}
			db.close();
			return result;
		}
	}

	/**
	 * 向数据库中插入一系列提醒的方法
	 * 
	 * @param list
	 * @return 是否插入成功
	 */
	public boolean insert(ArrayList<WorkNotice> list, String uid) {
		synchronized (obj) {
			// A null or empty list returns false without opening the database.
			if (list == null || list.size() == 0) {
				return false;
			}
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			try {
				String sql = "create table if not exists " + namestr + " (id text,post_uid text,start_time text,end_time text, period_summary_val text,content text,post_nickname text,summary_notice_time text,back1 text,back2 text)";
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			Object[] bindArgs = null;
			db.beginTransaction();
			for (WorkNotice task : list) {
				try {
					bindArgs = new Object[] { task.id, task.post_uid, task.start_time, task.end_time, task.period_summary_val, task.content,
							task.post_nickname, task.summary_notice_time, task.notice_type, task.back2 };
					String sql = "insert into " + namestr + "(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
							"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)";
					db.execSQL(sql, bindArgs);
				} catch (SQLException e) {
					// Ending the transaction without marking it successful rolls back every row
					// this call has inserted so far, so the list is stored entirely or not at all.
					db.endTransaction();
					db.close();
					return false;
				}
			}

			// Marking success before endTransaction is what commits all the rows.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

			return true;
		}
	}

	/* 清空 所有未接受的通知 */
	public void clear_noaccept(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			try {
				// In SQL a NULL back1 makes this comparison unknown, so rows with no type are kept
				// along with the accepted ones.
				String sql = "delete from " + namestr + " where back1 != '10'";
				db.execSQL(sql);
			} catch (SQLException e) {
			}
			db.close();
		}
	}
	
	/**
	 * 对数据库进行查询的方法
	 * 
	 * @return 是否查询结果为0，若无则返回true
	 */
	public boolean isEmpty(String uid) {
		synchronized (obj) {
			// Counts every row in the user's table; zero rows gives true.
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			String sql = "select * from " + namestr;
			Cursor cursor = db.rawQuery(sql, null);
			int result = cursor.getCount();
			cursor.close();
			db.close();
			return result == 0;
		}
	}

	public ArrayList<WorkNotice> select(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			Cursor cursor = null;
			ArrayList<WorkNotice> list = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				// Returns null, not an empty list, when the table has no rows or the query throws.
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<WorkNotice>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Columns are read by position, in table order id through back2, so the
						// constructor receives them in that order with back1 ninth.
						WorkNotice notice = new WorkNotice(cursor.getString(0),cursor.getString(1),cursor.getString(2)
								,cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6)
								,cursor.getString(7), cursor.getString(8), cursor.getString(9));
						list.add(notice);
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
	 * 删除指定id的已接收提醒
	 * @param uid
	 * @param id
	 * @return 是否存在这个id的已接收提醒
	 */
	public boolean delete_accept(String uid, String id){
		synchronized (obj) {
			boolean result = false;
			SQLiteDatabase db = WorkNoticeDBClient.this.getWritableDatabase();
			namestr = WORKNOTICE + uid;
			Cursor cursor = null;
			try {
				// This lookup decides the return value: true only when an accepted row with this
				// id existed before the delete.
				cursor = db.rawQuery("select * from " + namestr + " where id=? and back1='10'", new String[] { String.valueOf(id) });
				if (cursor != null && cursor.getCount() > 0) {
					result = true;
					db.execSQL("delete from " + namestr + " where id=? and back1='10'", new Object[] { String.valueOf(id) });
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return result;
		}
	}
}
