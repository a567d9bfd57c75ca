/*
 * Stores lists of InfoTab entries (id, name, editable) in one shared SQLite database. Each user
 * has two tables, mytab plus the uid and alltab plus the uid, and the mytab flag picks between
 * them. Every public method takes the static lock, opens the writable database, sets namestr to
 * the chosen table and closes the database before returning. insert creates its table without "if
 * not exists", so a table must be dropped with clear before a new list is written to it.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.entity.InfoTab;

public class InfoTabDbClient extends SQLiteOpenHelper {

	private static final String DBNAME = "dingdinginfotab.db";
	private static Context mContext;
	private static InfoTabDbClient mClient;
	private static Object lock = new Object();
	String namestr;
	String myuid;
	
	protected static final String MYTAB = "mytab";
	protected static final String ALLTAB = "alltab";

	private InfoTabDbClient(Context context,String myuid) {
		// Version 1 with an empty onUpgrade, so no schema migration runs.
		super(context, DBNAME, null, 1);
		this.myuid = myuid;
	}

	public static InfoTabDbClient get(Context context,String uid) {
		mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new InfoTabDbClient(mContext,uid);
		}
		return mClient;
	}

	/**
	 * Runs only when the database file is first created, making the mytab table for the
	 * construction uid; alltab tables and other users' tables come from insert.
	 */
	public void onCreate(SQLiteDatabase db) {
		namestr = MYTAB+myuid;
		db.execSQL("create table " + namestr
				+ " (id text,"
				+ "name text," + "editable integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean insert(List<InfoTab> maplist,String uid,boolean mytab) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			boolean issuccess = false;
			if(mytab){
				namestr = MYTAB+uid;
			}else{
				namestr = ALLTAB+uid;
			}
			// Fails if the table already exists, including the mytab table onCreate made, so
			// insert returns false until clear drops it.
			try {
				// 创建表
				db.execSQL("create table " + namestr + " (id text,"
						+ "name text," + "editable integer)");
			} catch (SQLException e) {
				db.close();
				return issuccess;
			}
			// The inserts share one transaction, so a failure rolls them all back. The table
			// created just above stays, because its creation ran outside the transaction, and a
			// retry needs clear first.
			db.beginTransaction();
			for (InfoTab map : maplist) {
				try {
					db.execSQL("insert into "
							+ namestr
							+ "(id,name,editable) "
							+ "values (?,?,?)",
							new Object[] { map.getChannelid(),
									map.getName(), map.getEditable() });
				} catch (SQLException e) {
					db.endTransaction();
					db.close();
					return issuccess;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			issuccess = true;
			return issuccess;
		}
	}

	/**
	 * Returns null when the table is empty or missing; editable is read back as an int.
	 */
	public ArrayList<InfoTab> select(String uid,boolean mytab) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			if(mytab){
				namestr = MYTAB+uid;
			}else{
				namestr = ALLTAB+uid;
			}
			ArrayList<InfoTab> myinfolist = null;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					myinfolist = new ArrayList<InfoTab>();
					cursor.moveToFirst();
					int i = 0;
					while (i++ < cursor.getCount()) {
						myinfolist.add(new InfoTab(cursor.getString(0), cursor
								.getString(1), cursor.getInt(2)));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();

			return myinfolist;
		}
	}

	public void clear(String uid,boolean mytab) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			if(mytab){
				namestr = MYTAB+uid;
			}else{
				namestr = ALLTAB+uid;
			}
			try {
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLException e) {
			}
			db.close();
		}
	}

}
