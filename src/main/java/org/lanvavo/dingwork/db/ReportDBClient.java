/*
 * Stores work reports in a local SQLite database, with one table per user named "report" followed
 * by that user's id. Every public method takes the user id and points the shared namestr field at
 * that user's table. It then opens a writable database, runs its statements and closes the
 * database before returning, all while holding the static lock obj, so only one call touches the
 * database at a time. The insert paths create the table first; the other writers assume it exists,
 * and the readers swallow exceptions and return null, zero or an empty string when the table or
 * rows are missing. Rows are read back through one shared column list and one cursor mapper into
 * Report objects, and some readers wrap each one in a WorkList.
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

import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.WorkList;

import xtom.frame.util.PreferenceUtil;

public class ReportDBClient extends SQLiteOpenHelper{

	
	/**
	 * Raising VERSION makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade drops
	 * the per-user report tables.
	 */
	private static final String DBNAME = "report5.db";
	private static final int VERSION = 6;
	private static ReportDBClient mClient;
	/**
	 * Static lock held by every method that touches the database, so statements and the namestr
	 * reassignment before them never interleave across threads.
	 */
	private static Object obj=new Object();
	//设置保存数据的表 名称
	protected static final String REPORT = "report";
	/**
	 * Table the next statement targets; each method overwrites it with REPORT plus the caller's
	 * user id before use, so user id "42" gives table "report42".
	 */
	String namestr=REPORT;
	/**
	 * Application context, kept so onUpgrade can write preferences even though SQLiteOpenHelper
	 * does not pass a context to it.
	 */
	private static Context mContext;
	//查询语句前缀
	private String SELECTFROMSTR = "select id,post_uid,post_nickname,title,content,create_time,deal_time,workreport_status,status,do_uid,do_nickname,copy_from_uid,copy_nickname,is_filed,filed_time,ma_id from ";
	String myuid;


	private ReportDBClient(Context context, String post_uid) {
		super(context, DBNAME, null, VERSION);
		myuid = post_uid;
	}

	/**
	 * Returns the one shared instance. The post_uid of the first call fixes myuid, which onCreate
	 * and onUpgrade use; later calls with another id only refresh mContext, and their table is
	 * chosen per method call instead.
	 */
	public static ReportDBClient get(Context context, String post_uid) {
        mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new ReportDBClient(context,post_uid);
		}

		return mClient;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file is first created, so only the table for myuid
		// is made here; tables for other user ids are created on demand by the insert methods.
		namestr=REPORT+myuid;
		dbCreateReportTable(db);
	}

	private void dbCreateReportTable(SQLiteDatabase db) {
		// "if not exists" lets the insert paths call this before every write without failing when
		// the table is already there; rows inserted without a value get ma_id '0'.
		db.execSQL("create table if not exists "
				+namestr
				+ " (id integer primary key,post_uid text,is_image text,week text,content text,post_nickname text,start_time text,create_time text,is_read integer,is_delete integer, deal_time text, do_uid text, do_nickname text,do_user_num integer, read_num integer, read_time_1st text,is_filed integer,filed_time text,back2 integer,local_creat_time text,back3 text,title text,workreport_status text,status text,copy_from_uid text,copy_nickname text,ma_id text DEFAULT '0')");
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // Resets the stored preference "maxgonggao_id_" plus myuid to 0 whenever the schema
        // version changes.
        PreferenceUtil.putInt2(mContext, "maxgonggao_id_" + myuid, 0);
		// Table names are collected first and dropped only after the cursor over sqlite_master is
		// closed.
		ArrayList<String> tablelist = new ArrayList<String>();
		// 查询所有的表名
		Cursor cursor_test = db.rawQuery(
				"select name from sqlite_master where type='table' order by name", null);
		while (cursor_test.moveToNext()) {
			String tablename = cursor_test.getString(0);
			// The table namestr currently names is kept.
			if (tablename.equals(namestr)){
				continue;
			}			
			// Prefix match: every other table whose name begins with "report" is dropped, for
			// example "report42" and "report7".
			if (tablename.startsWith(REPORT)) {
				tablelist.add(tablename);
			}
		}
		cursor_test.close();

		if (tablelist.size() > 0) {
			for (String tablename : tablelist) {
				Log.w("NoteDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
			}		
		}		
	}

	/**
	 * Deletes the row with this id; it returns false only on an SQLException, so an id that
	 * matches no row still gives true.
	 */
	public boolean delete(String id,String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();

			namestr=REPORT+post_uid;
			try{
				db.execSQL("delete from "
						+ namestr
						+ " where id=?", new Object[]{id});
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Soft delete: it sets is_delete to 1 and keeps the row, which select_deled then returns and
	 * select_nodel, getnum_nodel and select_all skip; it returns true even when no row matched.
	 */
	public boolean set_delete(int id,String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			String temp="update "
					+ namestr
					+ " set is_delete=? where id=" +"'" + id + "'";
			Object[] bindArgs = { 1 };
			try{
				db.execSQL(temp, bindArgs);
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * 数据库插入语句执行
	 */
	public boolean insert(Report report,String post_uid) {
		// Creating the table first makes the first write for a new user id succeed; a second
		// report with the same id breaks the primary key and returns false.
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			try{
				dbCreateReportTable(db);
				dbInsertReport(report, db);
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	
	/**
	 * Binds 26 values to 26 placeholders in column order, with back2 always 0 and back3 left NULL.
	 * The caller must set namestr and close db.
	 */
	private void dbInsertReport(Report report, SQLiteDatabase db) {
		db.execSQL("insert into "
				+namestr
				+ "(id,post_uid,is_image,week,content,post_nickname,start_time,create_time,is_read,is_delete,deal_time,do_uid,do_nickname,do_user_num,read_num,read_time_1st,is_filed,filed_time,back2,local_creat_time,title,workreport_status,status,copy_from_uid,copy_nickname,ma_id) values (?,?,?," +
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{report.getId(), 
						report.getpost_uid(),
						report.getis_image(), 
						report.getweek(), 
						report.getcontent(), 
						report.getpost_nickname(),
						report.getstart_time(), 
						report.getcreate_time(), 
						report.getis_read(),
						report.getis_delete(),
						report.getdeal_time(),
						report.getdo_uid(),
						report.getdo_nickname(),
						report.getdo_user_num(),
						report.getread_num(),
						report.getread_time_1st(),
						report.is_filed,
						report.getfiled_time(),
						0,
						report.local_create_time,
						report.getTitle(),
						report.getWorkreport_status(),
						report.getStatus(),
						report.getCopy_from_uid(),
						report.getCopy_nickname(),
						report.getMa_id()
				});
	}

	/**
	 * A null or empty list returns false before the database is opened. Rows go in one by one
	 * without a transaction, so if row three fails, rows one and two stay stored and the method
	 * returns false.
	 */
	public boolean insert(ArrayList<Report> lreport,String post_uid) {
		synchronized(obj){
			if(lreport==null||lreport.size()==0)
			{
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			try{
				dbCreateReportTable(db);
			}catch (SQLException e) {
				db.close();
				return false;
			}

			for (Report report:lreport)
			{
				try{
					dbInsertReport(report, db);
				}catch (SQLException e) {
					db.close();
					return false;
				}
			}

			db.close();
			return true;
		}
	}
	
	/*
	 * 服务器返回的数据，用事务处理：已存在的更新，不存在的插入
	 */
	public boolean replace_Servier(ArrayList<Report> replacelreport,String post_uid){
		// Upserts server data: for each report, an existing row with the same id is updated and a
		// missing one is inserted, all inside one transaction; a null or empty list returns false.
		synchronized(obj){
			if(replacelreport==null||replacelreport.size()==0)
			{
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			try{
				dbCreateReportTable(db);
			}catch (SQLException e) {
				db.close();
				return false;
			}
		    
			// The transaction starts after the table exists, so every row in the loop is either
			// committed together or rolled back together.
			db.beginTransaction();
			for (Report report:replacelreport)
			{
				Cursor mCursor = null;
				try{
					// Probes whether the id already exists; a count above zero selects the update
					// branch, otherwise dbInsertReport runs.
					mCursor = db.rawQuery("select post_uid from "+namestr+" where id=?", new String[]{String.valueOf(report.getId())});
					if(mCursor!=null&&mCursor.getCount()>0){//已存在则更新
						// The update leaves id, post_uid, is_image, week, content, post_nickname,
						// local_creat_time and back2 as first stored, and rewrites only the fields
						// listed here.
						db.execSQL("update "
								+namestr+
								" set start_time=?,create_time=?,is_read=?,is_delete=?," +
								"deal_time=?,do_uid=?,do_nickname=?,do_user_num=?,read_num=?," +
								"read_time_1st=?,is_filed=?,filed_time=?,title=?" +
								",workreport_status=?,status=?,copy_from_uid=?,copy_nickname=?,ma_id=? " +
								"where id=?",
								new Object[]{
										report.getstart_time(),
										report.getcreate_time(), 
										report.getis_read(), 
										report.getis_delete(),
										report.getdeal_time(),
										report.getdo_uid(),
										report.getdo_nickname(),
										report.getdo_user_num(),
										report.getread_num(),
										report.getread_time_1st(),
										report.is_filed,
										report.getfiled_time(),
										report.getTitle(),
										report.getWorkreport_status(),
										report.getStatus(),
										report.getCopy_from_uid(),
										report.getCopy_nickname(),
										report.getMa_id(),
										String.valueOf(report.getId())
								});
					}else {
						dbInsertReport(report, db);
					}
					if(mCursor!=null)
					{
						mCursor.close();
					}
					
				}catch (SQLException e) {
					Log.w("DB","insert  e="+e);
					if(mCursor!=null)
					{
						mCursor.close();
					}
					// Ending without setTransactionSuccessful rolls back every row this call
					// already wrote.
					db.endTransaction();
					db.close();
					return false;
				}
			}
			// Marked successful only after every report is processed, so the commit covers the
			// whole list.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
			
		}
	}
	
	
	/**
	 * Drops this user's table and ignores any error; the next insert or replace_Servier recreates
	 * it empty.
	 */
	public void clear(String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			try{
				db.execSQL("drop table if exists " + namestr);
			}catch (SQLException e) {}
			db.close();
		}
	}

	/**
	 * Returns true when the table has no rows, including soft-deleted ones, or when the query
	 * fails, for example because the table does not exist, since count stays 0.
	 */
	public boolean isEmpty (String post_uid)
	{
		synchronized (obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr =REPORT+post_uid;
			Cursor mCursor = null;
			int count=0;
			try{
				mCursor = db.rawQuery("select * from " + namestr, null);
				count=mCursor.getCount();
			}catch (SQLException e) {
			}finally{
				if(mCursor!=null)
					mCursor.close();
			}
			db.close();
			if (count==0)
			{
				return true;
			}
			else {
				return false;
			}
		}

	}

	/**
	 * Returns every row in table order without sorting, or null rather than an empty list when
	 * there are no rows or the query fails, so callers must check for null.
	 */
	public ArrayList<Report> select(String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			ArrayList<Report> lregroup = null;
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR + namestr, null);
				if (temp != null && temp.getCount() > 0) {
					lregroup = new ArrayList<Report>();
					temp.moveToFirst();
					Report report = null;
					// Reads exactly getCount rows, moving to the next row after each one is
					// mapped.
					for (int i = 0; i < temp.getCount(); i++) {
						report=getReportFromCursor(temp);
						lregroup.add(report);
						temp.moveToNext();
					}
				}
			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return lregroup;
		}
	}
	
	/**
	 * Maps the SELECTFROMSTR columns by position into the 16-argument Report constructor; id and
	 * is_filed are read as int and the rest as strings.
	 */
	private Report getReportFromCursor(Cursor temp){
		return new Report(temp.getInt(0), 
				temp.getString(1), 
				temp.getString(2), 
				temp.getString(3), 
				temp.getString(4), 
				temp.getString(5), 
				temp.getString(6), 
				temp.getString(7), 
				temp.getString(8), 
				temp.getString(9), 
				temp.getString(10), 
				temp.getString(11), 
				temp.getString(12), 
				temp.getInt(13),
				temp.getString(14),
				temp.getString(15));
	}

	/**
	 * Returns only rows whose is_delete is 0, so soft-deleted rows and rows with a NULL is_delete
	 * are left out; like select, it gives null when nothing matches.
	 */
	public ArrayList<Report> select_nodel(String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			ArrayList<Report> lregroup = null;
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR+ namestr+" where is_delete ='0'", null);
				if (temp != null && temp.getCount() > 0) {
					lregroup = new ArrayList<Report>();
					temp.moveToFirst();
					Report report=null;
					for (int i = 0; i < temp.getCount(); i++) {
						report=getReportFromCursor(temp);
						lregroup.add(report);
						temp.moveToNext();
					}
				}
			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return lregroup;
		}
	}

	/**
	 * Counts the rows that select_nodel would return; the count is 0 when nothing matches and also
	 * when the table is missing.
	 */
	public int getnum_nodel(String post_uid) {
		synchronized(obj){
			int num=0;
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			Cursor temp=null;
			
			try{
				temp = db.rawQuery("select * from "+ namestr+" where is_delete ='0'", null);
				if (temp != null && temp.getCount() > 0) {
					num= temp.getCount();
				}
			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return num;
		}
	}

	/**
	 * Takes two steps: it finds the largest create_time, then reads the title of a row with that
	 * time. It returns "" when the table is empty or missing.
	 */
	public String getlast_content(String post_uid) {
		synchronized(obj){
			String last_content="";
			String last_time = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			//查询最大的发送时间
			Cursor temp = null;
			Cursor temp2 = null;
			try {
				// max works on the stored text, so values compare as strings, for example "9"
				// ranks above "10".
				temp = db.rawQuery("select create_time from "+ namestr+" where create_time = (select max(create_time) from "+ namestr+")", null);
				if (temp != null&&temp.getCount()>0) {
					temp.moveToFirst();
					last_time=temp.getString(0);
					temp.close();
				}
				if(!TextUtils.isEmpty(last_time)){
					// If several rows share the latest create_time, the title comes from the first
					// row the cursor returns.
					temp2 = db.rawQuery("select title from "+ namestr+" where create_time =?", new String[]{last_time});
					if(temp2 != null && temp2.getCount() > 0){
						temp2.moveToFirst();
						last_content = temp2.getString(0);
						temp2.close();
					}
				}
			} catch (Exception e) {
			}finally{
				if(temp!=null)
					temp.close();
				if(temp2!=null)
					temp2.close();
			}
			db.close();
			return last_content;
		}
	}

	/**
	 * Returns the soft-deleted rows (is_delete 1), in table order, or null when there are none.
	 */
	public ArrayList<Report> select_deled(String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			ArrayList<Report> lregroup = null;
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR + namestr+" where is_delete ='1'", null);
				if (temp != null && temp.getCount() > 0) {
					lregroup = new ArrayList<Report>();
					temp.moveToFirst();
					Report report =null;
					for (int i = 0; i < temp.getCount(); i++) {
						report=getReportFromCursor(temp);
						lregroup.add(report);
						temp.moveToNext();
					}
				}

			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return lregroup;
		}
	}
	
	/**
	 * Wraps the search text in %, so "plan" becomes "%plan%" and matches it anywhere in content or
	 * title; results come newest create_time first, and a % or _ typed by the user also acts as a
	 * wildcard.
	 */
	public ArrayList<Report> select_search(String post_uid,String content) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			ArrayList<Report> lregroup = null;
			Cursor temp=null;
			try{
				String pattern = "%"+content+"%";
				temp = db.rawQuery(SELECTFROMSTR + namestr+" where content like ? or title like ? order by create_time desc", new String[]{pattern, pattern});
				if (temp != null && temp.getCount() > 0) {
					lregroup = new ArrayList<Report>();
					temp.moveToFirst();
					Report report = null;
					for (int i = 0; i < temp.getCount(); i++) {
						report = getReportFromCursor(temp);
						lregroup.add(report);
						temp.moveToNext();
					}
				}

			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return lregroup;
		}
	}
	
	/**
	 * Like select_search, but it matches only content and also requires do_uid to equal other_uid.
	 */
	public ArrayList<Report> select_search_other(String post_uid,String content,String other_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			ArrayList<Report> lregroup = null;
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR + namestr+" where content like ? and do_uid=? order by create_time desc", new String[]{"%"+content+"%", String.valueOf(other_uid)});
				if (temp != null && temp.getCount() > 0) {
					lregroup = new ArrayList<Report>();
					temp.moveToFirst();
					Report report = null;
					for (int i = 0; i < temp.getCount(); i++) {
						report = getReportFromCursor(temp);
						lregroup.add(report);
						temp.moveToNext();
					}
				}

			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return lregroup;
		}
	}

	/**
	 * Returns the row with this id, or null when none matches or the query fails.
	 */
	public Report selectone(int id,String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR + namestr + " where id="+"'"+id+"'", null);
				if (temp != null && temp.getCount() > 0) {
					temp.moveToFirst();
					Report report=getReportFromCursor(temp);
					temp.close();
					db.close();
					return report;
				}
			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return null;
		}

	}

	/**
	 * Finds the row whose stored local_creat_time text equals the decimal form of time, so 12345
	 * matches '12345'; it returns the first such row or null.
	 */
	public Report select_bytime(String post_uid,long time) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR + namestr
						+ " where local_creat_time ='"+time+"'", null);
				if (temp != null && temp.getCount() > 0) {
					new ArrayList<Report>();
					temp.moveToFirst();
					int count = temp.getCount();
					if(count>0){
						Report mgonggao=getReportFromCursor(temp);
						temp.close();
						db.close();
						return mgonggao;
					}

				}

			}catch (Exception e) {
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return null;
		}
	}


	/**
	 * Returns the reports this user posted, newest create_time first, each wrapped in a WorkList,
	 * or null when there are none.
	 */
	public ArrayList<WorkList> select_sent(String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			ArrayList<WorkList> lreportsent = null;
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR + namestr + " where post_uid=?"+" order by create_time desc", new String[]{String.valueOf(post_uid)});
				if (temp != null && temp.getCount() > 0) {
					lreportsent = new ArrayList<WorkList>();
					temp.moveToFirst();
					Report report=null;
					WorkList reportsent = null;
					for (int i = 0; i < temp.getCount(); i++) {
						report = getReportFromCursor(temp);
						reportsent = new WorkList(report);
						lreportsent.add(reportsent);
						temp.moveToNext();
					}
				}

			}catch (Exception e) {
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return lreportsent;
		}
	}


	/**
	 * Returns the largest deal_time as text, compared the same way as in getlast_content, or ""
	 * when the table is empty or missing.
	 */
	public String getmaxdeal_time(String post_uid) {
		synchronized(obj){
			String[] maxtime=new String[]{""};
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			//查询最大的处理时间
			Cursor temp=null;
			try {
				temp = db.rawQuery("select deal_time from "+ namestr+" where deal_time = (select max(deal_time) from "+ namestr+")", null);
				if (temp != null&&temp.getCount()>0) {
					temp.moveToFirst();
					maxtime[0]=temp.getString(0);
					temp.close();
					db.close();
				}
			} catch (Exception e) {
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return maxtime[0];
		}
	}

	/**
	 * The "is_read='0'" condition makes only the first call take effect, so read_time_1st keeps
	 * the first read time. That first call also sets deal_time to the same value; later calls
	 * change nothing and still return true.
	 */
	public boolean set_read(int id,String post_uid,String deal_time)
	{
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			String temp="update "
					+namestr
					+ " set is_read=?,read_time_1st=?,deal_time=? where id=" + "'"+id+"'"+" and is_read='0'";
			Object[] bindArgs={1,deal_time,deal_time};
			try{
				db.execSQL(temp, bindArgs);
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			
			return true;
		}
	}
	
	/**
	 * Overwrites deal_time for this id; it returns true even when no row matched.
	 */
	public boolean set_changetime(int id,String post_uid,String deal_time)
	{
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			String temp="update "
					+namestr
					+ " set deal_time=? where id=" + "'"+id+"'";
			Object[] bindArgs={deal_time};
			try{
				db.execSQL(temp, bindArgs);
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			
			return true;
		}
	}
	/**
	 * Reads deal_time for this id, or returns "" when the row or table is missing.
	 */
	public String get_changetime(int id,String post_uid)
	{
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			String result="";
			Cursor temp=null;
			try {
				temp = db.rawQuery("select deal_time from "+ namestr+" where id ='"+id+"'", null);
				if (temp != null&&temp.getCount()>0) {
					temp.moveToFirst();
					result=temp.getString(0);
					temp.close();
					db.close();
				}
			} catch (Exception e) {
			}finally{
				if(temp!=null)
					temp.close();
			}
			db.close();
			return result;
		}
	}
	
	/**
	 * Matches on both id and copy_from_uid, so a row with the same id but a different
	 * copy_from_uid is left unchanged; status is written into is_filed as given.
	 */
	public boolean set_filed_status(int id,int status,String deal_time,
			String post_uid,String copy_from_uid)
	{
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			String temp="update "
					+namestr
					+ " set is_filed=?,filed_time=? where id=?" 
					+ " and copy_from_uid=?";
			Object[] bindArgs={status,deal_time,String.valueOf(id),String.valueOf(copy_from_uid)};
			try{
				db.execSQL(temp, bindArgs);
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			
			return true;
		}
	}
	
	/**
	 * Sets workreport_status to 1 for this id; it returns true even when no row matched.
	 */
	public boolean setCopyIsRead(int id,String post_uid)
	{
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			String temp="update "
					+namestr
					+ " set workreport_status=? where id=" + "'"+id+"'";
			Object[] bindArgs={1};
			try{
				db.execSQL(temp, bindArgs);
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			
			return true;
		}
	}
	
	
	/**
	 * Null or empty tips return false before the lock is taken or the database is opened;
	 * otherwise the value is stored in ma_id.
	 */
	public boolean updateArriveTips(String tips,String post_uid,int id){
		if(tips == null || tips.isEmpty()){
			return false;
		}
		
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			String temp="update "
					+namestr
					+ " set ma_id=?  where id=" 
					+ "'"+id+"'";
			Object[] bindArgs={tips};
			try{
				db.execSQL(temp, bindArgs);
			}catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			
			return true;
		}
	}
	
	/**
	 * Marks each work as filed (is_filed 1, filed_time deal_time) in one transaction, matching its
	 * id and taking multi_task_id as copy_from_uid. Any failure rolls back the whole list; an
	 * empty list commits nothing and returns true.
	 */
	public boolean filedWorks(ArrayList<WorkList> works,String deal_time,
			String post_uid){
		synchronized(obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = REPORT + post_uid;
			db.beginTransaction();
			for (WorkList work : works) {
				try {
					db.execSQL("update "
									+ namestr
									+ " set is_filed=?,filed_time=? where id=?" + " and copy_from_uid=?",
							new Object[]{1, deal_time, String.valueOf(work.id), String.valueOf(work.multi_task_id)});
				} catch (SQLException e) {
					db.endTransaction();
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
	 * Returns the same non-deleted rows as select_nodel, in table order, but wrapped in WorkList;
	 * it returns null when there are none.
	 */
	public ArrayList<WorkList> select_all(String post_uid) {
		synchronized(obj){
			SQLiteDatabase db = getWritableDatabase();
			namestr=REPORT+post_uid;
			ArrayList<WorkList> lworklist=null;
			Cursor temp=null;
			try{
				temp = db.rawQuery(SELECTFROMSTR + namestr
						+ " where is_delete ='0'", null);
				if (temp != null && temp.getCount() > 0) {
					lworklist = new ArrayList<WorkList>();
					temp.moveToFirst();
					for (int i = 0; i < temp.getCount(); i++) {
						Report mgroup = getReportFromCursor(temp);
						lworklist.add(new WorkList(mgroup));
						temp.moveToNext();
					}
				}
			}catch(Exception e){
			}finally{
				if(temp!=null)
					temp.close();
			}

			db.close();
			return lworklist;
		}

	
	}

}
