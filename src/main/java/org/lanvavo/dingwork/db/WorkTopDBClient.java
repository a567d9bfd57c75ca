/*
 * Stores records of id, category and time for each user in a separate table of dingdingtop.db,
 * named worktop followed by the uid each method receives. get hands out one shared helper; each
 * method opens the writable database, points namestr at the user's table, runs its query or
 * statement and closes the database. insert creates the table when it is missing, isEmpty treats a
 * missing table as empty, and select, isSetTop and selectTopData return null or false when the
 * query fails. Unlike the notice store, these methods take no lock.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.WorkTop;

/**
 * 存放WorkTop相关数据
 * 
 */
public class WorkTopDBClient extends SQLiteOpenHelper {
	/**
	 * Shared instance from the first get call; later calls reuse it whatever uid they pass.
	 */
	private static WorkTopDBClient mClient = null;
	protected static final String WORKTOP = "worktop";
	private static Context mContext;
	private static final String DBNAME = "dingdingtop.db";
	String namestr = WORKTOP;
	String myuid;

	private WorkTopDBClient(Context context, String uid) {
		super(context, DBNAME, null, 1);
		myuid = uid;
	}

	public static WorkTopDBClient get(Context context, String uid) {
		mContext = context.getApplicationContext();
		if (mClient == null) {
			mClient = new WorkTopDBClient(mContext, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when dingdingtop.db is first created, so only the constructing uid's table is
		// made here; insert creates the others.
		namestr = WORKTOP + myuid;
		String sql = "create table " + namestr + " (id integer,category integer,time integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 删除指定ID和分类的记录
	 * 
	 * @param id
	 * @param category
	 * @param uid
	 * @return 是否删除成功
	 */
	public boolean delete(int id, int category, String uid) {
			SQLiteDatabase db = WorkTopDBClient.this.getWritableDatabase();
			namestr = WORKTOP + uid;
			// id and category are written as quoted literals; the columns' integer affinity makes
			// SQLite convert them back, so id 5 and category 2 give where id='5' and category='2',
			// which still match the stored integers 5 and 2.
			String sql = "delete from " + namestr + " where id='" + id + "' and category='"+category+"'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();

			return true;
	}

	/**
	 * 向数据库中插入一条新的记录
	 * 
	 * @param id
	 * @param category
	 * @param time
	 * @param uid
	 * @return 是否插入成功
	 */
	public boolean insert(int id, int category, int time, String uid) {
			SQLiteDatabase db = WorkTopDBClient.this.getWritableDatabase();
			namestr = WORKTOP + uid;
			boolean result = false;
			try {
				// Creating the table on demand lets the first insert for a new uid succeed.
				String sql = "create table if not exists " + namestr + " (id integer,category integer,time integer)";
				db.execSQL(sql);
				// Nothing checks for an existing id and category pair, so inserting the same pair
				// twice stores two rows.
				Object[] bindArgs = { id, category, time};
				sql = "insert into " + namestr + "(id,category,time) values (?,?,?)";
				db.execSQL(sql, bindArgs);
				result = true;
			} catch (SQLException e) {
			}
			db.close();
			return result;
	}

	public boolean isEmpty(String uid) {
		SQLiteDatabase db = WorkTopDBClient.this.getWritableDatabase();
		namestr = WORKTOP + uid;
		String sql = "select * from " + namestr;
		// A uid whose table does not exist yet counts as empty.
		Cursor cursor = null;
		int result = 0;
		try {
			cursor = db.rawQuery(sql, null);
			result = cursor.getCount();
		} catch (SQLException e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return result == 0;
}
	
	public ArrayList<WorkTop> select(String uid){
		SQLiteDatabase db = WorkTopDBClient.this.getWritableDatabase();
		namestr = WORKTOP + uid;
		Cursor cursor = null;
		ArrayList<WorkTop> list = null;
		try {
			cursor = db.rawQuery("select * from " + namestr, null);
			// Returns null rather than an empty list when there are no rows or the query throws.
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<WorkTop>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					WorkTop workTop = new WorkTop(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2));
					list.add(workTop);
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
	
	/**
	 * 对数据库进行置顶查询的方法 
	 * @param id
	 * @param category
	 * @return 置顶 or 不置顶
	 */
	public boolean isSetTop(String id, String uid, String category){
		// id and category are bound as text; the columns' integer affinity lets a bound '7' match
		// a stored 7.
		SQLiteDatabase db = WorkTopDBClient.this.getWritableDatabase();
		namestr = WORKTOP + uid;
		Cursor cursor = null;
		boolean result = false;
		try {
			// True if any row has this id in this category.
			cursor = db.rawQuery("select * from " + namestr +" where id=? and category=?", new String[] { String.valueOf(id), String.valueOf(category) });
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return result;
	}
	
	public ArrayList<WorkTop> selectTopData(String uid, int category){
		SQLiteDatabase db = WorkTopDBClient.this.getWritableDatabase();
		namestr = WORKTOP + uid;
		Cursor cursor = null;
		ArrayList<WorkTop> list = null;
		try {
			String sql = "select * from " + namestr;
			// A category of 0 or below means no filter, so every row of the user is returned;
			// category 3 instead builds select * from worktopU where category ='3'  order by time
			// desc.
			if(category > 0){
				sql = sql +" where category ='"+category+"' ";
			}
			// Sorting on time descending puts the row with the largest time value first.
			sql = sql + " order by time desc";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<WorkTop>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					WorkTop workTop = new WorkTop(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2));
					list.add(workTop);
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
