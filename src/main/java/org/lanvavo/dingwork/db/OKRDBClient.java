/*
 * Stores OKR records in a per-user SQLite table inside okr.db, named "okr2" followed by the user
 * id, and reads them back as OKRInfo objects. Callers get one shared helper from get and pass the
 * user id to every data method. Each data method rebuilds the table name in the shared namestr
 * field, opens the writable database, runs its statements and closes the database before
 * returning. Every data method holds one static lock for that whole sequence. Rows are mapped by
 * column position, so CREATETABLE, the insert column lists and parseCursor must keep the same
 * sixteen-column order.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.entity.WorkList;

public class OKRDBClient extends SQLiteOpenHelper {
	/**
	 * Overwritten with the application context on every get call.
	 */
	private static Context mContext;
	/**
	 * Created on the first get call only; later calls with a different uid get this same instance
	 * back.
	 */
	private static OKRDBClient mClient = null;
	/**
	 * Table name of the user being served, rewritten by each data method; it is only consistent
	 * while the caller holds obj.
	 */
	String namestr = OKRDB;
	/**
	 * Read only by onCreate; the data methods use their own myuid parameter, which shadows this
	 * field.
	 */
	String myuid;

	private static final String DBNAME = "okr.db";

	protected static final String OKRDB = "okr2";
	/**
	 * Sixteen columns whose order fixes the cursor indexes used in parseCursor (id is 0,
	 * local_creat_time is 12, finish_time is 15); there is no primary key, so duplicate ids are
	 * not rejected.
	 */
	protected static final String CREATETABLE = "("
			+ "id integer,workgroup_id text,post_uid text,"
			+ "okr_status integer,objective text,start_date text,"
			+ "end_date text,post_nickname text, create_time text, is_filed integer, filed_time text, sort_time text,local_creat_time text,sendstatus text,key_result text,"
			+ "finish_time text" + ")";
	/**
	 * Shared lock across all data methods, so two threads never interleave the namestr rewrite and
	 * the open/close of the database.
	 */
	private static Object obj = new Object();

	private OKRDBClient(Context context,String uid) {
		// Schema version 1, so onCreate runs only when okr.db itself is first created.
		super(context, DBNAME, null, 1);
		myuid=uid;
	}


	/**
	 * The uid only takes effect on the very first call, where it reaches onCreate through the
	 * constructor.
	 */
	public static OKRDBClient get(Context context,String uid) {
		mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new OKRDBClient(mContext, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the table for the uid captured at construction; tables for other users appear
		// later through "create table if not exists" in the insert paths.
		namestr = OKRDB+myuid;
		db.execSQL("create table " + namestr + CREATETABLE);
	}

	/**
	 * No migration is done, so an existing table keeps its old columns even if CREATETABLE
	 * changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	
	
	/**
	 * Returns true even when no row has that id; false only when the statement throws.
	 */
	public boolean delete(String id,String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			try {
				d.execSQL("delete from " + namestr + " where id=?",
						new Object[] { id });
			} catch (SQLException e) {
				
				d.close();
				return false;
			}
			d.close();
			return true;
		}
	}

	/**
	 * Creates the table if needed, then appends one row; calling it twice with the same id leaves
	 * two rows.
	 */
	public boolean insert(OKRInfo se,String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			boolean bsucess = true;
			try {
				d.execSQL("create table if not exists " + namestr + CREATETABLE);
				// finish_time is always written as an empty string here; it is set later by
				// finish_okr_status.
				d.execSQL(
								"insert into "
										+ namestr
										+ "(id,workgroup_id,"
										+ "post_uid,okr_status,"
										+ "objective,start_date,"
										+ "end_date,post_nickname,create_time,is_filed,filed_time,sort_time,local_creat_time,sendstatus,key_result,finish_time)"
										+ " values "
										+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { se.getId(),
										se.getWorkgroup_id(),
										se.getPost_uid(),
										se.getOkr_status(),
										se.getObjective(),
										se.getStart_date(),
										se.getEnd_date(),
										se.getPost_nickname(),
										se.getCreate_time(),
										se.getIs_filed(),
										se.getFiled_time(),
										se.getSort_time(),se.local_create_time,
										se.getSendstatus(),se.getKey_result(),""});
			} catch (SQLException e) {
				// The error is logged and reported as false; the database is still closed below.
				Log.e("Dbclent", "insert: e="+e);
				bsucess = false;
			}
			d.close();
			return bsucess;
		}

	}
	
	/**
	 * A null or empty list returns false before the database is opened.
	 */
	public boolean insert(ArrayList<OKRInfo> selist,String myuid) {
		synchronized (obj) {
			if ((selist == null) || (selist.size() == 0)) {
				return false;
			}
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			try {
				d.execSQL("create table if not exists " + namestr + CREATETABLE);
			} catch (SQLException e) {
				d.close();
				return false;
			}
			// All rows go into one transaction so the batch is committed once; an SQLException
			// from a row is not caught in this method and goes to the caller.
			d.beginTransaction();
			for (OKRInfo se : selist) {
				d.execSQL(
								"insert into "
										+ namestr
										+ "(id,workgroup_id,"
										+ "post_uid,okr_status,"
										+ "objective,start_date,"
										+ "end_date,post_nickname,create_time,is_filed,filed_time,sort_time,local_creat_time,sendstatus,key_result,finish_time)"
										+ " values "
										+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { se.getId(),
										se.getWorkgroup_id(),
										se.getPost_uid(),
										se.getOkr_status(),
										se.getObjective(),
										se.getStart_date(),
										se.getEnd_date(),
										se.getPost_nickname(),
										se.getCreate_time(),
										se.getIs_filed(),
										se.getFiled_time(),
										se.getSort_time(),se.local_create_time,
										se.getSendstatus(),se.getKey_result(),""});
			}
			d.setTransactionSuccessful();
			d.endTransaction();
			d.close();
			return true;
		}

	}
	
	/**
	 * Merges a list into the table: each item is matched by id when id is positive, otherwise by
	 * local_creat_time, then updated if found or inserted if not.
	 */
	public boolean replace_Servier(ArrayList<OKRInfo> selist,String myuid) {
		synchronized (obj) {
			if ((selist == null) || (selist.size() == 0)) {
				return false;
			}
			
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			try {
				d.execSQL("create table if not exists " + namestr + CREATETABLE);
			} catch (SQLException e) {
				d.close();
				return false;
			}
			
			d.beginTransaction();
			for (OKRInfo se : selist) {
				try{
					Cursor cursor=null;
					// For example id 0 with local_create_time 1700 is matched on local_creat_time
					// '1700'; an item with neither value above zero is skipped.
					if (se.id>0){
						cursor=d.rawQuery("select post_uid from "+namestr+" where id='"+se.id+"'", null);
					}else if (se.local_create_time>0){
						cursor=d.rawQuery("select post_uid from "+namestr+" where local_creat_time='"+se.local_create_time+"'", null);
					}else{
						continue;
					}
					
					// Existence is read before the cursor is closed, since getCount cannot be used
					// afterwards.
					boolean exists = cursor!=null && cursor.getCount()>0;
					if (cursor!=null) {
						cursor.close();
					}
					if(!exists){
						d.execSQL(
								"insert into "
										+ namestr
										+ "(id,workgroup_id,"
										+ "post_uid,okr_status,"
										+ "objective,start_date,"
										+ "end_date,post_nickname,create_time,is_filed,filed_time,sort_time,local_creat_time,sendstatus,key_result,finish_time)"
										+ " values "
										+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { se.getId(),
										se.getWorkgroup_id(),
										se.getPost_uid(),
										se.getOkr_status(),
										se.getObjective(),
										se.getStart_date(),
										se.getEnd_date(),
										se.getPost_nickname(),
										se.getCreate_time(),
										se.getIs_filed(),
										se.getFiled_time(),
										se.getSort_time(),se.local_create_time,
										se.getSendstatus(),se.getKey_result(),""});
					}else{
						// Only okr_status, objective, create_time, is_filed, filed_time, sort_time
						// and sendstatus are rewritten; the other columns keep their stored
						// values.
						if (se.id>0){
							d.execSQL(
									"update "
									+ namestr
									+ " set okr_status=?,objective=?,create_time=?,is_filed=?,filed_time=?,sort_time=?,sendstatus=? where id="+"'"+se.id+"'",
							new Object[] { se.getOkr_status(),
											se.getObjective(),
											se.getCreate_time(),
											se.getIs_filed(),
											se.getFiled_time(),
											se.getSort_time(),
									se.getSendstatus() });
						}else{
							d.execSQL(
									"update "
									+ namestr
									+ " set okr_status=?,objective=?,create_time=?,is_filed=?,filed_time=?,sort_time=?,sendstatus=? where local_creat_time="+"'"+se.local_create_time+"'",
							new Object[] { se.getOkr_status(),
											se.getObjective(),
											se.getCreate_time(),
											se.getIs_filed(),
											se.getFiled_time(),
											se.getSort_time(),
									se.getSendstatus() });
						}
					}
					
				}catch(SQLException e){
					Log.w("DB", "insert  e="+e);
					// The transaction is marked successful before ending, so rows written for
					// earlier items in the list stay committed even though false is returned.
					d.setTransactionSuccessful();
					d.endTransaction();
					d.close();
					return false;
				}
				
			}
			d.setTransactionSuccessful();
			d.endTransaction();
			d.close();
			
			return true;
		}
	}
	
	/**
	 * Drops the whole table; reads return null until a write recreates it.
	 */
	public void clear(String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			try {
				d.execSQL("drop table if exists " + namestr);
			} catch (SQLException e) {
			}
			d.close();
		}
	}
	/**
	 * Creating the table first makes a missing table count as empty instead of failing the query.
	 */
	public boolean isEmpty(String myuid) {
		synchronized (obj) {
			boolean result = true;
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			d.execSQL("create table if not exists " + namestr + CREATETABLE);
			// 整个表中有无记录
			Cursor cursor = d.rawQuery("select * from " + namestr, null);
			int n = cursor.getCount();
			cursor.close();
			d.close();
			if (n != 0) {
				result = false;
			}
			return result;
		}
	}
	
	
	/**
	 * Returns null, never an empty list, when the table is missing or has no rows; without an
	 * order by, list order is whatever SQLite scans.
	 */
	public ArrayList<OKRInfo> select(String myuid) {
		synchronized (obj) {
			ArrayList<OKRInfo> list = null;
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			boolean found = false;
			try {
				cursor = d.rawQuery("select * from " + namestr, null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				list = new ArrayList<OKRInfo>();
				cursor.moveToFirst();
				// A failure while parsing stops the loop but keeps the rows already added.
				for (int i = 0; i < cursor.getCount(); i++) {

					list.add(parseCursor(cursor));
					cursor.moveToNext();

				}
			} catch (Exception e) {
				// keep the rows read so far
			}
			if (cursor != null) {
				cursor.close();
			}
			d.close();
			return list;
		}
	}
	
	
	/**
	 * Queries ascending and inserts each row at index 0, so the list comes out largest sort_time
	 * first; sort_time is text, so with values "9" and "10" the list starts with "9", because "10"
	 * sorts lexically before "9".
	 */
	public ArrayList<OKRInfo> select_sorttime(String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			ArrayList<OKRInfo> list = null;
			boolean found = false;
			try {
				cursor = d.rawQuery(
						"select * from " + namestr + " order by sort_time",
						null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				list = new ArrayList<OKRInfo>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					list.add(0, parseCursor(cursor));
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				// keep the rows read so far
			}
			
			if (cursor != null) {
				cursor.close();
			}
			d.close();
			return list;
		}
	}
	
	
	/**
	 * Same reversed ordering as select_sorttime, limited to rows whose is_filed is 0.
	 */
	public ArrayList<OKRInfo> select_sorttime_notfiled(String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			ArrayList<OKRInfo> list = null;
			boolean found = false;
			try {
				cursor = d.rawQuery(
						"select * from " + namestr
								+ " where is_filed='0'" + " order by sort_time",
						null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				list = new ArrayList<OKRInfo>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					list.add(0, parseCursor(cursor));
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				// keep the rows read so far
			}
			
			if (cursor != null) {
				cursor.close();
			}
			d.close();
			return list;
		}
	}
	
	/**
	 * Reads columns by index, relying on select * returning them in CREATETABLE order; column 12
	 * is read as a long for local_creat_time.
	 */
	private OKRInfo parseCursor(Cursor cursor) {

		OKRInfo info_t = new OKRInfo(cursor.getInt(0), cursor.getString(1),
				cursor.getString(2), cursor.getInt(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), 
				cursor.getInt(9),cursor.getString(10), cursor.getString(11),cursor.getLong(12),cursor.getString(13),cursor.getString(14),cursor.getString(15));

		return info_t;
	}
	
	/**
	 * The keyword is wrapped as %keyword% and bound as a parameter, so a % or _ inside it still
	 * acts as a wildcard, and a null keyword becomes the text "null". Results are already newest
	 * sort_time first, so rows are appended in order.
	 */
	public ArrayList<OKRInfo> select_search(String myuid,String key_word) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			ArrayList<OKRInfo> list = null;
			boolean found = false;
			try {
				cursor = d.rawQuery(
						"select * from " + namestr + " where objective like ? order by sort_time desc",
						new String[] { "%" + key_word + "%" });
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				list = new ArrayList<OKRInfo>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					list.add(parseCursor(cursor));
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				// keep the rows read so far
			}
			
			if (cursor != null) {
				cursor.close();
			}
			d.close();
			return list;
		}
	}
	
	
	
	/**
	 * If several rows share the id, only the first one returned by the cursor is used.
	 */
	public OKRInfo selectone(int quote,String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			boolean found = false;
			try {
				cursor = d.rawQuery("select * from " + namestr + " where id="
						+ "'" + quote + "'", null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				cursor.moveToFirst();

				OKRInfo info = parseCursor(cursor);
				
				cursor.close();
				d.close();
				return info;
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
		}
	}
	
	
	/**
	 * Returns an empty string when the table is missing or empty; max compares sort_time as text,
	 * and only the first row at that maximum is read.
	 */
	public String getmaxdeal_time(String myuid) {
		synchronized (obj) {
			String time = "";

			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;

			try {
				
				cursor = d.rawQuery("select sort_time from " + namestr+" where sort_time = (select max(sort_time) from "+namestr+")", null);
				
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					time=cursor.getString(0);
				}

			} catch (Exception e) {
			}

			if (cursor != null) {
				cursor.close();
			}
			d.close();
			return time;
		}

	}
	
	
	/**
	 * Copies the id, sendstatus and create_time onto the row that was stored locally with this
	 * local_creat_time; returns true even if no row matched.
	 */
	public boolean update_fromnet_bytime(OKRInfo se,String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
				String sql = "update " + namestr + " set id=?,sendstatus=?,create_time=?"
						+ " where local_creat_time=" + "'"
						+ se.local_create_time + "'";
				Object[] args = { se.id,se.getSendstatus(),se.getCreate_time() };
				try {
					d.execSQL(sql, args);
				} catch (SQLException e) {
					d.close();
					return false;
				}
			d.close();
			return true;
		}
	}
	
	
	
	/**
	 * Changes only sendstatus for rows with this local_creat_time; zero matched rows still return
	 * true.
	 */
	public boolean update_sendstatus(String sendstatus,long local_create_time,String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
				String sql = "update " + namestr + " set sendstatus=?"
						+ " where local_creat_time=" + "'"
						+ local_create_time + "'";
				Object[] args = { sendstatus };
				try {
					d.execSQL(sql, args);
				} catch (SQLException e) {
					d.close();
					return false;
				}
			d.close();
			return true;
		}
	}
	
	
	/**
	 * Looks up a row by its local creation time, returning null when absent or when parsing fails.
	 */
	public OKRInfo select_bytime(String myuid,long ldate) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			boolean found = false;
			try {
				cursor = d.rawQuery("select * from " + namestr + " where local_creat_time="
						+ "'" + ldate + "'", null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				cursor.moveToFirst();

				OKRInfo info = parseCursor(cursor);
				
				cursor.close();
				d.close();
				return info;
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
		}
	}
	
	/**
	 * Parses the whole row only to return its sendstatus; null means no row or a parse failure.
	 */
	public String get_status_bytime(String myuid,long ldate) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			boolean found = false;
			try {
				cursor = d.rawQuery("select * from " + namestr + " where local_creat_time="
						+ "'" + ldate + "'", null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				cursor.moveToFirst();

				OKRInfo info = parseCursor(cursor);
				
				cursor.close();
				d.close();
				return info.getSendstatus();
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
		}
	}
	
	
	
	
	/**
	 * Updates every row with this id; true unless the statement throws.
	 */
	public boolean set_filed_status(int id,int is_filed,String filed_time,String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
				String sql = "update " + namestr + " set is_filed=?,filed_time=?"
						+ " where id=" + "'"
						+ id + "'";
				Object[] args = { is_filed,filed_time };
				try {
					d.execSQL(sql, args);
				} catch (SQLException e) {
					 
					d.close();
					return false;
				}
				
			d.close();
			return true;
		}
	}
	
	public boolean finish_okr_status(int id,String finish_time,String myuid) {
		synchronized (obj) {
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
				String sql = "update " + namestr + " set okr_status=?,finish_time=?"
						+ " where id=" + "'"
						+ id + "'";
				// The status is bound as the string "9"; the integer column affinity stores it as
				// a number.
				Object[] args = { "9",finish_time };
				try {
					d.execSQL(sql, args);
				} catch (SQLException e) {
					 
					d.close();
					return false;
				}
				
			d.close();
			return true;
		}
	}
	
	/**
	 * Returns null when there are no rows, like select; each WorkList gets its sort_time
	 * overwritten with its create_time.
	 */
	public ArrayList<WorkList> select_all(String myuid) {
		synchronized (obj) {
			ArrayList<WorkList> list = null;
			SQLiteDatabase d = getWritableDatabase();
			namestr = OKRDB+ myuid;
			Cursor cursor = null;
			boolean found = false;
			try {
				cursor = d.rawQuery("select * from " + namestr, null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Exception e) {
			}
			if (!found) {
				if (cursor != null) {
					cursor.close();
				}
				d.close();
				return null;
			}
			try {
				list = new ArrayList<WorkList>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					OKRInfo info_t = parseCursor(cursor);
					WorkList info=new WorkList(info_t);
					info.sort_time=info.create_time;
					list.add(info);
					cursor.moveToNext();

				}
			} catch (Exception e) {
				// keep the rows read so far
			}
			if (cursor != null) {
				cursor.close();
			}
			d.close();
			return list;
		}
	}
	


}
