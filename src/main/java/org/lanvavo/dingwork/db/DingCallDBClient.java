/*
 * Keeps one SQLite table of call records per user, named "dingcall" plus the uid, inside a single
 * shared helper instance. Each public method opens the writable database, points the shared
 * namestr field at the user's table, runs its statements and closes the database before returning.
 * The insert and replace methods create the table when it is missing, while onCreate creates only
 * the table for the uid given when the helper was first built. Readers map rows by column position
 * into DingCallData or DingCallDetail objects, and list readers return null rather than an empty
 * list when nothing is found or an error occurs.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.DingCallData;
import org.lanvavo.dingwork.entity.DingCallDetail;

public class DingCallDBClient extends SQLiteOpenHelper {

	private final static String DBNAME = "dingcall.db";

	/**
	 * Built on the first get call; later calls return this same instance, so myuid stays the uid
	 * from that first call.
	 */
	private static DingCallDBClient mClient;
	
	private static Context mContext;
	String myuid;
	
	private DingCallDBClient(Context context,String uid) {
		// Version is fixed at 1 and onUpgrade does nothing, so schema changes do not reach
		// existing database files.
		super(context, DBNAME, null, 1);
		myuid = uid;
	}

	public static DingCallDBClient get(Context context,String uid) {
		mContext = context;
		DingCallDBClient client;
		if (mClient == null) {
			client = new DingCallDBClient(context,uid);
			mClient = client;
		} else {
			client = mClient;
		}
		
		return client;
	}
	
	protected static final String DINGCALL = "dingcall";
	/**
	 * Table name used by the most recent call. Every method overwrites it before building its SQL.
	 */
	String namestr = DINGCALL;
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Runs only when the database file is first created, using the constructor's uid. The
		// numbered column comments are the cursor indices the select methods read by position.
		namestr = DINGCALL+myuid;
			//创建消息吩咐列表表
		String sql = ("create table "
				+ namestr+
				" (id integer primary key,"+	//0
				"from_name text,"+	//1
				"from_avatar text,"+//2
				"fromid text,"+//3
				"content text,"+//4
				"audiopath text,"+//5
				"audiolength text,"+//6
				"starttime long,"+//7
				"stoptime long,"+//8
				"create_time text,"+//9
				"deal_time text,"+// 10
				"missed_user_num integer,"+//11
				"alarmnum integer,"+// 12
				" is_delete integer, "+// 13
				" back1 integer, "+//14
				" back2 text)");
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
	}
	

	/**
	 * Returns false only when execSQL throws. Deleting an id that does not exist still returns
	 * true.
	 */
	public boolean delete(String id,String uid) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = DINGCALL+uid;
			try {
			db.execSQL("delete from " + namestr + " where id=?", new Object[] { id });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
	}
	/**
	 * Marks the row as deleted by setting is_delete to 1 instead of removing it. select_nodel and
	 * select_deled filter on this flag.
	 */
	public boolean set_delete(int id,String uid) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		String sql = "update " + namestr + " set is_delete=? where id='" + id + "'";
		Object[] bindArgs = { 1};
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			db.close();
			return false;
		}
		db.close();
		return true;
	}
	
	/**
	 * Copies data.missed_user_num into the row with the same id. If no row matches, nothing
	 * changes and true is still returned.
	 */
	public boolean updateMissCallNum(DingCallData data,String uid) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		int alarmnum = data.missed_user_num;
		String sql = "update " + namestr + " set missed_user_num=? where id='" + data.id + "'";
		Object[] bindArgs = { alarmnum };
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			db.close();
			return false;
		}
		db.close();
		return true;
	}
	/**
	 * Resets missed_user_num, not the alarmnum column, to 0 for the given id.
	 */
	public boolean clear_alarmnum(int id,String uid) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		String sql = "update " + namestr + " set missed_user_num=? where id='" + id + "'";
		Object[] bindArgs = { 0 };
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			db.close();
			return false;
		}
		db.close();
		return true;
	}

	
	/**
	 * Because id is the primary key, inserting an id that already exists throws and the method
	 * returns false.
	 */
	public boolean insert(DingCallData data,String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		try {
			db.execSQL("create table if not exists " + namestr+
					" (id integer primary key,"+	//0
					"from_name text,"+	//1
					"from_avatar text,"+//2
					"fromid text,"+//3
					"content text,"+//4
					"audiopath text,"+//5
					"audiolength text,"+//6
					"starttime long,"+//7
					"stoptime long,"+//8
					"create_time text,"+//9
					"deal_time text,"+// 10
					"missed_user_num integer,"+//11
					"alarmnum integer,"+// 12
				    " is_delete integer, "+
				    " back1 integer, "+
					" back2 text)");
				    
			
			// back1 and back2 are always written as 0 and an empty string.
			db.execSQL("insert into " + namestr+
						"(id,from_name,from_avatar,fromid,content,audiopath,audiolength,starttime,stoptime,create_time,deal_time,missed_user_num,alarmnum,is_delete,back1,back2) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {	data.id,data.fromninkname,data.fromavatar,data.fromid,data.content,data.audiopath,data.audiolenth,
							data.starttimetamp,data.stoptimetamp,data.create_time,data.deal_time,data.missed_user_num,data.alarmnum,data.is_delete,0,""});
		} catch (SQLException e) {
			db.close();
			return false;
		}
		db.close();
		
		return true;
	}

	
	/**
	 * A null or empty list returns false without opening the database. Rows are inserted one at a
	 * time with no transaction, so after a failure the earlier rows stay and the method returns
	 * false.
	 */
	public boolean insert(ArrayList<DingCallData> listdata,String uid) {
		
		if(listdata==null||listdata.size()==0){
			return false;
		}

		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		try {
			db.execSQL("create table if not exists " + namestr+
					" (id integer primary key,"+	//0
					"from_name text,"+	//1
					"from_avatar text,"+//2
					"fromid text,"+//3
					"content text,"+//4
					"audiopath text,"+//5
					"audiolength text,"+//6
					"starttime long,"+//7
					"stoptime long,"+//8
					"create_time text,"+//9
					"deal_time text,"+// 10
					"missed_user_num integer,"+//11
					"alarmnum integer,"+// 12
				    " is_delete integer, "+
				    " back1 integer, "+
					" back2 text)");
				    
			
		} catch (SQLException e) {
			db.close();
			return false;
		}
		
		
		for(DingCallData data:listdata){
			try {
			db.execSQL("insert into " + namestr+
						"(id,from_name,from_avatar,fromid,content,audiopath,audiolength,starttime,stoptime,create_time,deal_time,missed_user_num,alarmnum,is_delete,back1,back2) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {	data.id,data.fromninkname,data.fromavatar,data.fromid,data.content,data.audiopath,data.audiolenth,
							data.starttimetamp,data.stoptimetamp,data.create_time,data.deal_time,data.missed_user_num,data.alarmnum,data.is_delete,0,""});
			} catch (SQLException e) {
				db.close();
				return false;
			}
		}
		
		db.close();
		
		return true;
	}
	

	/**
	 * REPLACE overwrites any row with the same id. starttime and stoptime are not in the column
	 * list, so replaced or new rows leave them null. The first failing row stops the loop and
	 * returns false.
	 */
	public boolean replace_Servier(ArrayList<DingCallData> listdata,String uid) {
		
		if(listdata==null||listdata.size()==0){
			return false;
		}

		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		try {
			db.execSQL("create table if not exists " + namestr+
					" (id integer primary key,"+	//0
					"from_name text,"+	//1
					"from_avatar text,"+//2
					"fromid text,"+//3
					"content text,"+//4
					"audiopath text,"+//5
					"audiolength text,"+//6
					"starttime long,"+//7
					"stoptime long,"+//8
					"create_time text,"+//9
					"deal_time text,"+// 10
					"missed_user_num integer,"+//11
					"alarmnum integer,"+// 12
				    " is_delete integer, "+
				    " back1 integer, "+
					" back2 text)");
				    
			
		} catch (SQLException e) {
			db.close();
			return false;
		}
		
		
		for(DingCallData data:listdata){
			try {
			db.execSQL("replace into " + namestr+
						"(id,from_name,from_avatar,fromid,content,audiopath,audiolength,create_time,deal_time,missed_user_num,alarmnum,is_delete,back1,back2) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {	data.id,data.fromninkname,data.fromavatar,data.fromid,data.content,data.audiopath,data.audiolenth,
										data.create_time,data.deal_time,data.missed_user_num,data.alarmnum,data.is_delete,0,""});
			} catch (SQLException e) {
				Log.w("DB", "insert  e=" + e);
				db.close();
				return false;
			}
		}
		
		db.close();
		
		return true;
	}
	
	
	/**
	 * Drops the whole user table and ignores any error. The next insert or replace recreates it
	 * empty.
	 */
	public void clear( String uid) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		try {
			
			db.execSQL("drop table if exists "+namestr);
			
		} catch (SQLiteException se) {
		} catch (SQLException e) {
		}

		db.close();
	}
	/**
	 * Reports empty both when the table has no rows and when the query throws, for example because
	 * the table does not exist yet.
	 */
	public boolean isEmpty(String uid) {
		boolean isempty = true;
		SQLiteDatabase db = getWritableDatabase();
		namestr = DINGCALL+uid;
		Cursor cursor;
		try {
			cursor = db.rawQuery("select * from "+namestr,
					null);
		} catch (SQLiteException e) {
			db.close();
			return isempty;
		}
		int rs_len = cursor.getCount();
		cursor.close();
		db.close();
		if (rs_len != 0) {
			isempty = false;
		}
		return isempty;
	}
	

	/**
	 * Reads columns 0 to 13 of every row in table order; back1 and back2 are not read. Returns
	 * null when there are no rows, the table is missing or any exception occurs.
	 */
	public ArrayList<DingCallData> select(String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		namestr = DINGCALL+uid;
		ArrayList<DingCallData> datas = null;
		try {
			cursor = db.rawQuery("select * from "+namestr, null);
			if (cursor != null && cursor.getCount() > 0) {
				datas = new ArrayList<DingCallData>();
				
				cursor.moveToFirst();
				for (int j = 0; j < cursor.getCount(); j++) {
					
					datas.add(new DingCallData(
							/*id integer primary key,*/	/*(从0计数)*/
							 cursor.getInt(0), //0
							 cursor.getString(1),
							 cursor.getString(2),
							 cursor.getString(3),
							 cursor.getString(4),
							 cursor.getString(5),
							 cursor.getString(6),
							 cursor.getLong(7),
							 cursor.getLong(8),
							 cursor.getString(9),
							 cursor.getString(10),
							 cursor.getInt(11),
							 cursor.getInt(12),
							 cursor.getInt(13)
						
					));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return datas;
	}
	
	/**
	 * Builds lighter DingCallDetail objects. Columns are passed out of table order (fromid before
	 * from_name), and missed_user_num is read as a string, which is the form the list adapter
	 * compares with "0".
	 */
	public ArrayList<DingCallDetail> select_detail(String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		namestr = DINGCALL+uid;
		ArrayList<DingCallDetail> datas = null;
		try {
			cursor = db.rawQuery("select * from "+namestr, null);
			if (cursor != null && cursor.getCount() > 0) {
				datas = new ArrayList<DingCallDetail>();
				
				cursor.moveToFirst();
				for (int j = 0; j < cursor.getCount(); j++) {
					
					datas.add(new DingCallDetail(
							/*id integer primary key,*/	/*(从0计数)*/
							 cursor.getInt(0), //0
							 cursor.getString(3),//fromid
							 cursor.getString(1),//from_name
							 cursor.getString(4),//content
							 cursor.getString(5),//audiopath
							 cursor.getString(6),//audiolength
							 cursor.getString(11),//missed_user_num
							 cursor.getString(9)//create_time
					));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return datas;
	}
	
	
	public ArrayList<DingCallData> select_nodel(String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		namestr = DINGCALL+uid;
		ArrayList<DingCallData> datas = null;
		try {
			// Keeps only rows whose is_delete is 0, that is, rows not marked by set_delete.
			cursor = db.rawQuery("select * from "+namestr+" where is_delete ='0'", null);
			if (cursor != null && cursor.getCount() > 0) {
				datas = new ArrayList<DingCallData>();
				
				cursor.moveToFirst();
				for (int j = 0; j < cursor.getCount(); j++) {
					
					datas.add(new DingCallData(
							/*id integer primary key,*/	/*(从0计数)*/
							 cursor.getInt(0), //0
							 cursor.getString(1),
							 cursor.getString(2),
							 cursor.getString(3),
							 cursor.getString(4),
							 cursor.getString(5),
							 cursor.getString(6),
							 cursor.getLong(7),
							 cursor.getLong(8),
							 cursor.getString(9),
							 cursor.getString(10),
							 cursor.getInt(11),
							 cursor.getInt(12),
							 cursor.getInt(13)
						
					));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return datas;
	}
	
	
	
	public ArrayList<DingCallData> select_deled(String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		namestr = DINGCALL+uid;
		ArrayList<DingCallData> datas = null;
		try {
			// Returns only rows marked by set_delete, or null if there are none.
			cursor = db.rawQuery("select * from "+namestr+" where is_delete ='1'", null);
			if (cursor != null && cursor.getCount() > 0) {
				datas = new ArrayList<DingCallData>();
				
				cursor.moveToFirst();
				for (int j = 0; j < cursor.getCount(); j++) {
					
					datas.add(new DingCallData(
							/*id integer primary key,*/	/*(从0计数)*/
							 cursor.getInt(0), //0
							 cursor.getString(1),
							 cursor.getString(2),
							 cursor.getString(3),
							 cursor.getString(4),
							 cursor.getString(5),
							 cursor.getString(6),
							 cursor.getLong(7),
							 cursor.getLong(8),
							 cursor.getString(9),
							 cursor.getString(10),
							 cursor.getInt(11),
							 cursor.getInt(12),
							 cursor.getInt(13)
						
					));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return datas;
	}
	
	
	
	public ArrayList<DingCallData> select_search(String uid,String keyword) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		namestr = DINGCALL+uid;
		ArrayList<DingCallData> datas = null;
		try {
			// The keyword is bound as a parameter and wrapped in % for a substring match on
			// content. Any % or _ inside the keyword also acts as a wildcard.
			cursor = db.rawQuery("select * from "+namestr+" where content like ?", new String[] { "%"+keyword+"%" });
			if (cursor != null && cursor.getCount() > 0) {
				datas = new ArrayList<DingCallData>();
				
				cursor.moveToFirst();
				for (int j = 0; j < cursor.getCount(); j++) {
					
					datas.add(new DingCallData(
							/*id integer primary key,*/	/*(从0计数)*/
							 cursor.getInt(0), //0
							 cursor.getString(1),
							 cursor.getString(2),
							 cursor.getString(3),
							 cursor.getString(4),
							 cursor.getString(5),
							 cursor.getString(6),
							 cursor.getLong(7),
							 cursor.getLong(8),
							 cursor.getString(9),
							 cursor.getString(10),
							 cursor.getInt(11),
							 cursor.getInt(12),
							 cursor.getInt(13)
						
					));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return datas;
	}
	
	/**
	 * Returns the single row whose id matches. Returns null if there is no match, the table is
	 * missing or reading fails.
	 */
	public DingCallData selectone(int calid,String uid) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		namestr = DINGCALL+uid;
		try {
			cursor = db.rawQuery("select * from "+namestr+" where id='" + calid + "'", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				DingCallData data = new DingCallData(
						/*id integer primary key,*/	/*(从0计数)*/
						 cursor.getInt(0), //0
						 cursor.getString(1),
						 cursor.getString(2),
						 cursor.getString(3),
						 cursor.getString(4),
						 cursor.getString(5),
						 cursor.getString(6),
						 cursor.getLong(7),
						 cursor.getLong(8),
						 cursor.getString(9),
						 cursor.getString(10),
						 cursor.getInt(11),
						 cursor.getInt(12),
						 cursor.getInt(13)
						
				);
				cursor.close();
				db.close();
				return data;
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return null;
	}
	
	
	public ArrayList<DingCallData> selectalarms(String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;

		namestr = DINGCALL+uid;
		ArrayList<DingCallData> datas = null;
		try {
			// Picks rows with a positive unread count that were posted by someone other than the
			// given uid.
			cursor = db.rawQuery("select * from "+namestr+" where missed_user_num > 0 and fromid <>?", new String[] { String.valueOf(uid) });
			if (cursor != null && cursor.getCount() > 0) {
				datas = new ArrayList<DingCallData>();
				
				cursor.moveToFirst();
				for (int j = 0; j < cursor.getCount(); j++) {
					
					datas.add(new DingCallData(
							/*id integer primary key,*/	/*(从0计数)*/
							 cursor.getInt(0), //0
							 cursor.getString(1),
							 cursor.getString(2),
							 cursor.getString(3),
							 cursor.getString(4),
							 cursor.getString(5),
							 cursor.getString(6),
							 cursor.getLong(7),
							 cursor.getLong(8),
							 cursor.getString(9),
							 cursor.getString(10),
							 cursor.getInt(11),
							 cursor.getInt(12),
							 cursor.getInt(13)
						
					));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return datas;
	}
	
	/**
	 * Returns the largest id in the user's table. Returns 0 when the table is empty, missing or
	 * the query fails.
	 */
	public int getmaxid(String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;

		namestr = DINGCALL+uid;
		try {
			cursor = db.rawQuery("select * from "+namestr+" where id = (select max(id) from "+namestr+")", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int maxid = cursor.getInt(0);
				
				cursor.close();
				db.close();
				return maxid;
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return 0;
	}
	/**
	 * max() on the text column compares strings, so the result is only the latest time if
	 * deal_time values share one sortable format. Returns an empty string when no value is found.
	 */
	public String getmaxdeal_time(String uid) {
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;

		namestr = DINGCALL+uid;
		try {
			cursor = db.rawQuery("select deal_time from "+namestr+" where deal_time = (select max(deal_time) from "+namestr+")", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String maxdeal_time = cursor.getString(0);
				cursor.close();
				db.close();
				return maxdeal_time;
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close();
		return "";
	}
	
	
}
