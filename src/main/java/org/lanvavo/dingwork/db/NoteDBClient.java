/*
 * Stores notes in a local SQLite file, with one table per user named "note" followed by the user
 * id, behind a single shared helper instance. Callers get the helper through get, then call the
 * insert, update, select and delete methods with a user id. Each of those methods takes a static
 * lock, opens the writable database, sets namestr to that user's table, runs its statement and
 * closes the database before returning. parseCursor turns rows into NoteInfo objects by reading
 * columns by position, in the order CREATETABLE declares them. Schema upgrades add the file and
 * title columns to every note table.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.WorkList;

import xtom.frame.util.ToastUtil;

public class NoteDBClient extends SQLiteOpenHelper {

	/**
	 * The file is opened at schema version 4 (see the constructor). An existing file at a lower
	 * version goes through onUpgrade, and one at a higher version goes through onDowngrade.
	 */
	private static final String DBNAME = "note.db";
	/**
	 * Static lock held by every data method, so calls from any thread run one at a time and the
	 * shared namestr is not changed in the middle of a statement.
	 */
	private static Object obj = new Object();

	/**
	 * Prefix of every per-user table name. onUpgrade also uses it to pick which tables to rebuild,
	 * drop or extend.
	 */
	protected static final String NOTEDB = "note";

	/**
	 * Table that the current call works on. Every data method sets it to NOTEDB plus the caller's
	 * uid before building its SQL.
	 */
	String namestr = NOTEDB;

	/**
	 * Column list appended after a table name. The positions 0 to 19 here are the indexes
	 * parseCursor reads, so a new column must go at the end and parseCursor must be extended to
	 * match. No key or unique constraint is declared, so duplicate ids can be stored unless the
	 * caller checks first, as replace_Servier does.
	 */
	protected static final String CREATETABLE = "(id integer,post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)";

	/**
	 * Single instance handed out by get.
	 */
	private static NoteDBClient mClient;

	/**
	 * Application context from the latest get call; only the downgrade toast uses it.
	 */
	private static Context mContext;

	/**
	 * Uid from the first get call. Only onCreate and onUpgrade read it; the data methods use their
	 * own uid argument instead.
	 */
	String myuid;

	/**
	 * Returns the shared helper and creates it on first use. The context is replaced on every
	 * call, but the uid reaches the constructor only the first time. Later calls with a different
	 * uid therefore get the same helper, while the data methods still pick tables from their uid
	 * argument.
	 */
	public static NoteDBClient get(Context c, String uid) {
		mContext = c.getApplicationContext();
		if (mClient == null) {
			mClient = new NoteDBClient(mContext, uid);
		}
		return mClient;
	}

	/**
	 * Passes a null cursor factory and schema version 4 to SQLiteOpenHelper. No database is opened
	 * until getWritableDatabase is called.
	 */
	private NoteDBClient(Context context, String uid) {
		super(context, DBNAME, null, 4);
		myuid = uid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when the file does not exist yet, during the first getWritableDatabase call,
		// so only the first user's table is made here. Tables for other uids are created on demand
		// by the insert methods and replace_Servier.
		namestr = NOTEDB+myuid;
		db.execSQL("create table " + namestr + CREATETABLE);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here
		// the database opens with its newer schema unchanged and the user only sees a warning.
		ToastUtil.showToast(mContext, "你正在使用低版本存在数据风险，请尽快升级版本");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Coming from version 1, the current user's table is rebuilt with the full column set, and
		// then every other note table is dropped.
		if (oldVersion == 1) {
			namestr = NOTEDB+myuid;
			String list_temp = namestr + "_temp";
			Cursor c = db
					.rawQuery(
							"select name from sqlite_master where type='table' order by name",
							null);
			// Every table name is scanned because a file first created for another uid may not
			// hold this user's table. If the table is absent, there is nothing to migrate.
			boolean found = false;
			while (c.moveToNext()) {

				String name = c.getString(0);
				if (name.equals(namestr)) {
					found = true;
				}
			}
			c.close();
			if (found) {
			// The old rows are kept under a temporary name so that the new table can take the
			// original name.
			db.execSQL("alter table " + namestr + " rename to " + list_temp);
			db.execSQL("create table " + namestr + CREATETABLE);
			// This is a positional copy. The old table must have exactly two fewer columns than
			// CREATETABLE, and the two empty strings fill the last two new columns.
			db.execSQL("insert into " + namestr + " select *,'','' from "
					+ list_temp);
			ArrayList<String> deletetable = new ArrayList<>();
			c = db.rawQuery(
					"select name from sqlite_master where type='table' order by name",
					null);
			// Collects every table starting with the prefix other than the rebuilt one. That
			// includes the temporary copy, whose name also starts with the prefix. Names are
			// gathered first and dropped only after the cursor is closed.
			while (c.moveToNext()) {
				String tablename = c.getString(0);
				Log.w("NoteDB", "find tablename = " + tablename);
				if (tablename.equals(namestr))
					continue;
				if (tablename.startsWith(NOTEDB)) {
					deletetable.add(tablename);
				}
			}
			c.close();
			if(deletetable.size()>0){
				for (String tablename : deletetable) {
					Log.w("NoteDB", "del  tablename = " + tablename);
					db.execSQL("drop table " + tablename);
				}
			}
			}
		}
		// Runs for targets 3 and 4 whatever the old version was, including right after the version
		// 1 rebuild. As a result, every remaining note table ends up with the four newer columns.
		if (newVersion == 4 || newVersion == 3) {
			Cursor c = db
					.rawQuery(
							"select name from sqlite_master where type='table' order by name",
							null);
			while (c.moveToNext()) {
				String tablename = c.getString(0);
				if (tablename.startsWith(NOTEDB)) {
					addNewColum(db, tablename, "file_name");
					addNewColum(db, tablename, "file_size");
					addNewColum(db, tablename, "file_url");
					addNewColum(db, tablename, "title");
				}
			}
			c.close();
		}
	}

	// Adds a text column unless the table's schema already mentions it
	private void addNewColum(SQLiteDatabase db, String tableName,
			String columnName) {
		// Treats the column as present if its name appears anywhere in the table's stored CREATE
		// text. For a table built from CREATETABLE all four names are found, so no ALTER runs.
		Cursor c = db.rawQuery("select * from sqlite_master where name='"+tableName+"' and sql like '%"+columnName+"%'", null);
		if(c==null||!c.moveToFirst()){
		    db.execSQL("alter table " + tableName + " add "
					+columnName+" text");
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Removes every row whose id equals the given id. It returns false only when SQLite raises an
	 * error, not when no row matched.
	 */
	public boolean delete(String id,String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
			try {
				db.execSQL("delete from " + namestr + " where id=?", new Object[] { id });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Inserts one note, creating the user's table first if it is missing. Values are bound in the
	 * order of the column list in this SQL, not the table's declared order, so each getter must
	 * stay aligned with its column name. On a SQL error it logs and returns false; the database is
	 * closed either way.
	 */
	public boolean insert(NoteInfo info,String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
		boolean r = false;
			try {
				db.execSQL(
						"create table if not exists " + namestr + CREATETABLE);
				String sql = "insert into "
						+ namestr
						+ "(id,post_uid,note_status,image_num,content,audio,duration,post_nickname,deal_time,images_list,attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url, title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(
						sql,
						new Object[] {
								info.getId(),
								info.getPostUID(),
								info.getNoteStatus(),
								info.getImageNum(),
								info.getContent(),
								info.getAudioPath(),
								info.getDuration(),
								info.getUserNick(),
								info.getDealTime(),
								info.getImageList(),
								info.getAttachmentUrl(),
								info.getOrderNum(),
								info.getSecondLine(),
								info.getAttachmentType(),
								info.local_create_time,
								info.getSendstatus() ,
								info.getFile_name() ,
								info.getFile_size() ,
								info.getFile_url(),
								info.getTitle(),
								});
				r = true;
			} catch (SQLException e) {
			Log.e("Dbclent", "insert: e="+e );
			}

			db.close();
			return r;
		}
	}

	
	/**
	 * Overwrites every column except id and local_creat_time on the rows whose local_creat_time
	 * equals info's. It returns true whenever no exception occurs, even if no row matched.
	 */
	public boolean update_bytime(NoteInfo info,String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
			String sql = "update "
						+ namestr
						+ " set post_uid=?,note_status=?,image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,images_list=?,attachment_url=?,order_num=?,second_line=?,attachment_type=?,sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where local_creat_time='"+info.local_create_time+"'";
			try {
				db.execSQL(
						sql,
						new Object[] {
								info.getPostUID(),
								info.getNoteStatus(),
								info.getImageNum(),
								info.getContent(),
								info.getAudioPath(),
								info.getDuration(),
								info.getUserNick(),
								info.getDealTime(),
								info.getImageList(),
								info.getAttachmentUrl(),
								info.getOrderNum(),
								info.getSecondLine(),
								info.getAttachmentType(),
								info.getSendstatus(),
								info.getFile_name(),
								info.getFile_size(),
								info.getFile_url(),
								info.getTitle(),
								});
			} catch (SQLException e) {
				db.close();
				Log.e("Dbclent", "update_bytime: e="+e );
				return false;
			}
			db.close();
			return true;
		}
	}
	
	/**
	 * Same update as update_bytime but keyed on info.id, so id and local_creat_time keep their
	 * stored values.
	 */
	public boolean update_byid(NoteInfo info,String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
			String sql = "update "
						+ namestr
						+ " set post_uid=?,note_status=?,image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,images_list=?,attachment_url=?,order_num=?,second_line=?,attachment_type=?,sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where id='"+info.id+"'";
			try {
				db.execSQL(
						sql,
						new Object[] {
								info.getPostUID(),
								info.getNoteStatus(),
								info.getImageNum(),
								info.getContent(),
								info.getAudioPath(),
								info.getDuration(),
								info.getUserNick(),
								info.getDealTime(),
								info.getImageList(),
								info.getAttachmentUrl(),
								info.getOrderNum(),
								info.getSecondLine(),
								info.getAttachmentType(),
								info.getSendstatus(),
								info.getFile_name(),
								info.getFile_size(),
								info.getFile_url(),
								info.getTitle()
								});
			} catch (SQLException e) {
				db.close();
				Log.e("Dbclent", "update_byid: e="+e );
				return false;
			}
			db.close();
			return true;
		}
	}
	
	
	/**
	 * Inserts every note in one transaction. A null or empty list returns false without opening
	 * the database. If any row fails, setTransactionSuccessful is skipped, so endTransaction in
	 * the finally block rolls back all rows of this call.
	 */
	public boolean insert(ArrayList<NoteInfo> list,String myuid) {
		synchronized (obj) {
			if (list == null || list.size() == 0)
			{
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			try {
				// The table is created outside the transaction. If creation fails, the method
				// returns before the transaction starts.
				db.execSQL(
						"create table if not exists " + namestr + CREATETABLE);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.beginTransaction();
			String sql = "insert into "
					+ namestr
					+ "(id,post_uid,note_status,image_num,content,audio,duration,post_nickname,deal_time,images_list,attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			try {
			for (NoteInfo info : list) {
				db.execSQL(
						sql,
						new Object[] {
								info.getId(),
								info.getPostUID(),
								info.getNoteStatus(),
								info.getImageNum(),
								info.getContent(),
								info.getAudioPath(),
								info.getDuration(),
								info.getUserNick(),
								info.getDealTime(),
								info.getImageList(),
								info.getAttachmentUrl(),
								info.getOrderNum(),
								info.getSecondLine(),
								info.getAttachmentType(),
								info.local_create_time,
								info.getSendstatus() ,
								info.getFile_name() ,
								info.getFile_size() ,
								info.getFile_url(),
								info.getTitle()
								});
			}
				// Reached only when every row went in; this marks the batch for commit at
				// endTransaction.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e("Dbclent", "insert: e="+e );
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
			return true;
		}
	}

	/**
	 * Merges a list of notes into the user's table one note at a time. A missing row is inserted
	 * and a found row is overwritten. images_list is absent from every statement here, so inserted
	 * rows leave it null and updated rows keep the stored value.
	 */
	public boolean replace_Servier(ArrayList<NoteInfo> list,String myuid) {
		synchronized (obj) {
			if (list == null || list.size() == 0)
			{
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			try {
				db.execSQL(
						"create table if not exists " + namestr + CREATETABLE);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.beginTransaction();
			String sql = "insert into "
					+ namestr
					+ "(id,post_uid,note_status,image_num,content,audio,duration,post_nickname,deal_time,attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			for (NoteInfo info : list) {
				try{
					Cursor c;
					// Choosing the lookup key: id 42 is looked up by id even if a local time is
					// also set. Id 0 with local_create_time 1234 is looked up by local_creat_time.
					// Id 0 with local_create_time 0 is skipped.
					if(info.id>0){
						c = db.rawQuery("select post_uid from " + namestr+" where id='" + info.id + "'", null);
					}else{
						if(info.local_create_time<=0)
							continue;
						c = db.rawQuery("select post_uid from " + namestr+" where local_creat_time='" + info.local_create_time + "'", null);
					}
					// The cursor is needed only for its row count, so it is closed before the
					// insert or update writes to the table.
					boolean missing = c==null||c.getCount()<=0;
					if (c != null) c.close();
					if(missing){
						db.execSQL(sql,
								new Object[] {
										info.getId(),
										info.getPostUID(),
										info.getNoteStatus(),
										info.getImageNum(),
										info.getContent(),
										info.getAudioPath(),
										info.getDuration(),
										info.getUserNick(),
										info.getDealTime(),
										info.getAttachmentUrl(),
										info.getOrderNum(),
										info.getSecondLine(),
										info.getAttachmentType(),
										info.local_create_time,
										info.getSendstatus() ,
										info.getFile_name() ,
										info.getFile_size() ,
										info.getFile_url(),
										info.getTitle()
										});
					}else{
						String sql_replace;
						if(info.id>0){
							// This update also writes id and local_creat_time, so a row matched by
							// id takes the incoming local time. The branch below does the reverse:
							// a row matched by local time takes the incoming id.
							sql_replace = "update " + namestr + " set id=?,post_uid=?,note_status=?,image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,attachment_url=?,order_num=?,second_line=?,attachment_type=?,local_creat_time=?,sendstatus=?,file_name=?,file_size=?,file_url=?, title=? where id='"+ info.id + "'";
							db.execSQL(sql_replace,
									new Object[] {
											info.getId(),
											info.getPostUID(),
											info.getNoteStatus(),
											info.getImageNum(),
											info.getContent(),
											info.getAudioPath(),
											info.getDuration(),
											info.getUserNick(),
											info.getDealTime(),
											info.getAttachmentUrl(),
											info.getOrderNum(),
											info.getSecondLine(),
											info.getAttachmentType(),
											info.local_create_time,
											info.getSendstatus() ,
											info.getFile_name() ,
											info.getFile_size() ,
											info.getFile_url(),
											info.getTitle()
											});
						}else{
							sql_replace = "update " + namestr + " set id=?,post_uid=?,note_status=?,image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,attachment_url=?,order_num=?,second_line=?,attachment_type=?,local_creat_time=?,sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where local_creat_time='"+info.local_create_time+"'";
							db.execSQL(sql_replace,
									new Object[] {
											info.getId(),
											info.getPostUID(),
											info.getNoteStatus(),
											info.getImageNum(),
											info.getContent(),
											info.getAudioPath(),
											info.getDuration(),
											info.getUserNick(),
											info.getDealTime(),
											info.getAttachmentUrl(),
											info.getOrderNum(),
											info.getSecondLine(),
											info.getAttachmentType(),
											info.local_create_time,
											info.getSendstatus() ,
											info.getFile_name() ,
											info.getFile_size() ,
											info.getFile_url(),
											info.getTitle()
											});
						}
						
					}
				}catch(SQLException e){
					Log.w("DB", "insert  e="+e);
					// The transaction is still marked successful before it ends, so rows written
					// earlier from this list stay committed. The failing note and those after it
					// are not written, and false is returned.
					db.setTransactionSuccessful();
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
	 * Drops the user's whole table and ignores errors. Afterwards the insert methods recreate the
	 * table, while the selects find no table and return null.
	 */
	public void clear(String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
			try {
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * Counts all rows of the user's table. There is no catch here, so a query error on a missing
	 * table reaches the caller.
	 */
	public boolean isEmpty(String myuid) {

		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
			Cursor c = db.rawQuery("select * from " + namestr, null);
			int count = c.getCount();
			c.close();
			db.close();
			return count == 0;
		}
	}

	/**
	 * Returns every row in storage order. Null means either the table could not be queried or it
	 * has no rows. A parse error partway through is swallowed, and the rows read so far are
	 * returned.
	 */
	public ArrayList<NoteInfo> select(String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			ArrayList<NoteInfo> list = null;
			Cursor c = null;
			try {
				c = db.rawQuery("select * from " + namestr, null);
			} catch (Exception e) {
				db.close();
				return null;
			}
			try {
				if (c != null && c.getCount() > 0) {
					list = new ArrayList<NoteInfo>();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						NoteInfo info = parseCursor(c);

						list.add(info);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}
	/**
	 * Queries in ascending deal_time order and puts each row at the front, so the list comes out
	 * newest first. deal_time is a text column, so values compare as strings. Example: "9" and
	 * "10" come back from SQLite as "10","9" and end up as "9","10" in the list.
	 */
	public ArrayList<NoteInfo> select_sorttime(String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			ArrayList<NoteInfo> list = null;
			Cursor c = null;
			try {
				c = db.rawQuery("select * from " + namestr + " order by deal_time",null);
			} catch (Exception e) {
				db.close();
				return null;
			}
			try {
				if (c != null && c.getCount() > 0) {
					list = new ArrayList<NoteInfo>();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						NoteInfo info = parseCursor(c);
						
						list.add(0,info);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}
	/**
	 * Builds a NoteInfo from the cursor's current row by column position. It relies on select *
	 * returning columns in CREATETABLE order, with order_num at 10 and attachment_url at 13.
	 */
	private NoteInfo parseCursor(Cursor c) {
		int c_id = c.getInt(0);
		String po_uid = c.getString(1);
		int status = c.getInt(2);
		int imgnum = c.getInt(3);
		String content = c.getString(4);
		String audiopath = c.getString(5);
		String duration = c.getString(6);
		String post_nickname = c.getString(7);
		String dealtime = c.getString(8);
		String imgLst = c.getString(9);
		String orderNum = c.getString(10);
		int attachment_type = c.getInt(11);
		String second_line = c.getString(12);
		String attachment_url = c.getString(13);
		long local_creat_time = c.getLong(14);
		String sendstatus = c.getString(15);
		String file_name = c.getString(16);
		String file_size = c.getString(17);
		String file_url = c.getString(18);
		String title = c.getString(19);


		NoteInfo info = new NoteInfo(c_id,po_uid,status,imgnum,content,audiopath,duration,post_nickname,dealtime,imgLst,orderNum,attachment_type,second_line,attachment_url,
				local_creat_time,sendstatus,file_name,file_size,file_url,title);
		return info;
	}

	/**
	 * Finds notes whose content or title contains key, newest deal_time first. The pattern is
	 * bound as a parameter, but % and _ inside key still act as LIKE wildcards, and a null key
	 * becomes the text "null".
	 */
	public ArrayList<NoteInfo> select_search(String myuid,String key) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			ArrayList<NoteInfo> list = null;
			Cursor c = null;
			try {
				String pattern = "%" + key + "%";
				c = db.rawQuery("select * from " + namestr + " where content like ? or title like ? order by deal_time desc",new String[] { pattern, pattern });
			} catch (Exception e) {
				db.close();
				return null;
			}
			try {
				if (c != null && c.getCount() > 0) {
					list = new ArrayList<NoteInfo>();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						NoteInfo info = parseCursor(c);
						list.add(info);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * Returns the first row whose id matches, or null when none matches or the query fails. The
	 * early return closes the cursor and the database itself because it skips the cleanup below.
	 */
	public NoteInfo selectone(int id,String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			Cursor c = null;
			try {
				c = db.rawQuery("select * from " + namestr + " where id='"+id+"'", null);
			} catch (Exception e) {
				db.close();
				return null;
			}
			try {
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					NoteInfo info = parseCursor(c);
					c.close();
					db.close();
					return info;
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * Returns the largest deal_time by text comparison, or an empty string when the table is empty
	 * or missing. The subquery finds the maximum and the outer query reads it back; with
	 * duplicates, only the first row is read.
	 */
	public String getmaxdeal_time(String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			String str = "";
			Cursor c = null;
			try {
				c = db.rawQuery("select deal_time from " + namestr+" where deal_time = (select max(deal_time) from "+namestr+")", null);
				if (c!=null && c.getCount() > 0) {
					c.moveToFirst();
					str = c.getString(0);
					c.close();
					db.close();
					return str;
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return str;
		}
	}

	/**
	 * Sets deal_time on the rows with the given id. A true result means the statement ran, not
	 * that a row changed.
	 */
	public boolean set_changetime(int id, String myuid, String time) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			String sql_replace = "update " + namestr
					+ " set deal_time=? where id='" + id + "'";
			try {
				db.execSQL(sql_replace, new Object[] { time });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Reads deal_time for the id. It returns an empty string when no row matches or the query
	 * fails, the same way getmaxdeal_time does.
	 */
	public String get_changetime(int id, String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			String str = "";
			Cursor c = null;
			try {
				c = db.rawQuery("select deal_time from " + namestr + " where id ='"+id+"'", null);
				if (c!=null && c.getCount() > 0) {
					c.moveToFirst();
					str = c.getString(0);
					c.close();
					db.close();
					return str;
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return str;
		}
	}

	/**
	 * Writes status and date together, so every status change also moves the note's deal_time and
	 * its place in the time-sorted lists.
	 */
	public boolean set_note_status(int id, int status, String date, String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			String sql = "update " + namestr+" set note_status=?,deal_time=? where id='" + id+"'";
			try {
				db.execSQL(sql, new Object[] { status ,date});
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	
	/**
	 * Finds a row by its local creation time and stores the id, sendstatus and deal_time from
	 * info. This lets a note first saved with only a local time be found by id later; other
	 * columns are untouched.
	 */
	public boolean update_fromnet_bytime(NoteInfo info,String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
		String sql = "update "+ namestr+" set id=?,sendstatus=?,deal_time=? where local_creat_time='"+info.local_create_time+"'";
			try {
				db.execSQL(
						sql,
						new Object[] {
								info.id,
								info.getSendstatus(),
								info.getDealTime()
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
	 * Like update_fromnet_bytime, but the row is found by id, so only sendstatus and deal_time
	 * change.
	 */
	public boolean update_fromnet_byid(NoteInfo info,String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
		String sql = "update "+ namestr+" set sendstatus=?,deal_time=? where id='"+info.id+"'";
			try {
				db.execSQL(
						sql,
						new Object[] {
								info.getSendstatus(),
								info.getDealTime()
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
	 * Changes only sendstatus, on the rows with the given local creation time.
	 */
	public boolean update_sendstatus(String sendstatus,long local_create_time,String myuid) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
		String sql = "update "+ namestr+" set sendstatus=? where local_creat_time='"+local_create_time+"'";
			try {
				db.execSQL(
						sql,
						new Object[] {
								sendstatus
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
	 * Looks up a note by its local creation time. It returns null when nothing matches or the
	 * query fails.
	 */
	public NoteInfo select_bytime(String myuid, long local_create_time) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
			Cursor c = null;
			try {
				c = db.rawQuery("select * from " + namestr + " where local_creat_time='"+local_create_time+"'", null);
			} catch (Exception e) {
				db.close();
				return null;
			}
			try {
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					NoteInfo info = parseCursor(c);
					c.close();
					db.close();
					return info;
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return null;
		}
	}
	
	/**
	 * Parses the whole row only to return its sendstatus. Null comes back when the row is missing,
	 * on a query error, and when the stored sendstatus is itself null.
	 */
	public String get_status_bytime(String myuid, long local_create_time) {
		synchronized (obj) {
		SQLiteDatabase db = getWritableDatabase();
		namestr = NOTEDB+myuid;
			Cursor c = null;
			try {
				c = db.rawQuery("select * from " + namestr + " where local_creat_time='"+local_create_time+"'", null);
			} catch (Exception e) {
				db.close();
				return null;
			}
			try {
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					NoteInfo info = parseCursor(c);
					c.close();
					db.close();
					return info.getSendstatus();
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * Same read as select, but each parsed NoteInfo is wrapped in a WorkList. It returns null for
	 * a missing or empty table.
	 */
	public ArrayList<WorkList> select_all(String myuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = NOTEDB+myuid;
			ArrayList<WorkList> list = null;
			Cursor c = null;
			try {
				c = db.rawQuery("select * from " + namestr, null);
			} catch (Exception e) {
				db.close();
				return null;
			}
			try {
				if (c != null && c.getCount() > 0) {
					list = new ArrayList<WorkList>();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						NoteInfo info = parseCursor(c);
						WorkList workList = new WorkList(info);
						list.add(workList);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}



}
