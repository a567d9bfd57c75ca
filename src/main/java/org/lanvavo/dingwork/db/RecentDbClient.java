/*
 * Keeps a per-user list of recent conversations in a SQLite database, with one table per user
 * named RECENT plus the user id, for example recent_42. One shared instance is created by get or
 * by either static inserRecent. Every instance method writes the table name into the shared
 * namestr field from the uid it is given before touching the database. Writes replace a row by
 * deleting any row with the same rid and inserting it again. select turns rows back into Recent
 * objects and reads the first character of rid as the group flag.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brirobex.share.entity.Recent;

import java.util.ArrayList;

/*
 * 最近通话记录 数据库创建、记录的增删改查
 */
public class RecentDbClient extends SQLiteOpenHelper{
	
    /**
     * Table name of the most recent operation; every method overwrites it from its uid argument,
     * so its value depends on which call ran last.
     */
    String namestr="recent_";
    /**
     * Uid captured at construction; only onCreate reads it, to name the table made when the
     * database file is first created.
     */
    String myuid;
	/**
	 * Single shared instance; once set, later calls to get or inserRecent reuse it whatever
	 * context or uid they pass.
	 */
	private static RecentDbClient mClient;//数据库会话对话列表
	
	private RecentDbClient(Context context,String myuid) {
		// Schema version 1; onUpgrade does nothing, so raising the version alters no table.
		super(context, DBNAME, null, 1);
		this.myuid=myuid;	
	}
	
	/**
	 * Creates the instance on the first call using the application context, so no shorter-lived
	 * context is held; the uid matters only for that first call.
	 */
	public static RecentDbClient get(Context context,String myuid) {
		if (mClient == null) {
			mClient = new RecentDbClient(context.getApplicationContext(),myuid);
		}
		return mClient;
	}	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, so it creates just the table for
		// the uid the instance was built with; tables for other uids come from the create table if
		// not exists in insert and isEmpty.
		namestr=RECENT+myuid;
		String sql="create table "+namestr+" (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)";
		db.execSQL(sql);		
	}	

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	/**
	 * 删除最近记录
	 */
	public boolean delete(final String rid,boolean ufori_group,String uid_par){
		// The stored rid carries a one-character prefix, '1' for a group and '0' otherwise, which
		// is the same split select makes; delete("7", true, "42") runs against recent_42 with rid
		// "17". Returns false only when SQLite raises an error, and true even if no row matched.
		final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
		namestr=RECENT+uid_par;
		String sql="delete from " + namestr + " where rid=?";
		String rid_full="";
		if(ufori_group==true){
			rid_full="1"+rid;
		}else{
			rid_full="0"+rid;
		}
		
		try {
			mWritableDatabase.execSQL(sql, new Object[] { rid_full });		
		} catch (SQLException exception) {
			mWritableDatabase.close();
			return false;
		}

		mWritableDatabase.close();
		return true;
	}
	
	/**
	 * 插入单条消息进最近记录
	 */
	public static boolean inserRecent(Context context, Recent entity,
			String myuid) {
		// Returns false without touching the database when the entity, uid or context is missing;
		// otherwise it uses the shared instance, creating it with this uid if none exists yet.
		if (entity == null) {
			return false;
		}
		if (TextUtils.isEmpty(myuid)) {
			return false;
		}
		if (context == null) {
			return false;
		}

		// Like get, this keeps the application context rather than the context as passed.
		if (mClient == null) {
			mClient = new RecentDbClient(context.getApplicationContext(), myuid);
		}

		// The uid passed here names the table, not the uid the instance was created with.
		return mClient.insert(entity, myuid);
	}
	
	/**
	 * 插入最近记录集合
	 */
	public static boolean inserRecent(Context context, ArrayList<Recent> array,
			String myuid) {
		// A null or empty list, an empty uid or a null context gives false before any database
		// work.
		if (array == null || array.size() == 0) {
			return false;
		}
		if (TextUtils.isEmpty(myuid)) {
			return false;
		}
		if (context == null) {
			return false;
		}

		if (mClient == null) {
			mClient = new RecentDbClient(context.getApplicationContext(), myuid);
		}

		return mClient.insert(array, myuid);
	}
	
	/**
	 * 插入最近记录
	 */
	public boolean insert(Recent recent, final String myuid) {
		// A one-to-one entry whose id equals the user's own uid is refused with false; group
		// entries skip this check.
		if (recent.isBgroup() == false) {
			if (recent.getId().equals(myuid))
				return false;//不添加本人的对话列表
		}
		final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
		namestr=RECENT+myuid;
		boolean result = false;

		// The table is created on demand, so a uid that onCreate never saw still gets its table
		// before the lookup.
		try {
			// 不存在就创建表
			mWritableDatabase
					.execSQL("create table if not exists "
							+ namestr
							+ " (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)");

			// 判断一下该记录是否已经存在
			int count = 0;
			final Cursor cursor = mWritableDatabase.rawQuery("select * from "
					+ namestr + " where rid=?", new String[] { String.valueOf(recent.getRid()) });
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			} 
		
			// Delete followed by insert stands in for an update, so the refreshed entry becomes a
			// new row instead of keeping its old one.
			if(count>0){
				//删除掉已经存在的记录，在添加一次实现更新
				mWritableDatabase
				.execSQL("delete from " + namestr + " where rid=?",
						new Object[] { String.valueOf(recent.getRid()) });
			}

			// The pinyin column is always written as an empty string, and select skips that
			// column.
			mWritableDatabase
					.execSQL(
							"insert into "
									+ namestr
									+ "(rid,usercode,nickname,pinyin,mobile,avatar,note_nickname,group_type,short_name) values (?,?,?,?,?,?,?,?,?)",
							new Object[] { recent.getRid(),recent.getUsercode(), recent.getNickname(), "", recent.getMobile(),recent.getAvatar(),recent.getNote_nickname(),recent.getGroup_type(),recent.getShort_name() });						
			// Reached only when every statement succeeded; an SQLException leaves result false and
			// still reaches the close below.
			result = true;
		} catch (SQLException exception) {
		}
		
		mWritableDatabase.close();

		return result;
	}
	
	/**
	 * 
	 * 描述：插入列表
	 * 
	 * @param entities
	 * @param myuid_str
	 */
	public boolean insert(final ArrayList<Recent> entities, final String myuid_str) {
		// Null or empty input returns false before the database is opened.
		if (entities == null || entities.size() == 0) {
			return false;
		}

		final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
		namestr=RECENT+myuid_str;
		// If the table cannot be created, nothing is written and false is returned.
		try {// 不存在就创建表
			mWritableDatabase
					.execSQL("create table if not exists " + namestr
							+ " (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)");
		} catch (SQLException exception) {
			mWritableDatabase.close();
			return false;
		}
		
		// No transaction wraps the loop, so when a statement fails, entries already written stay
		// in the table and the method returns false.
		try {
			for (Recent recent : entities) {
				// 判断一下该记录是否已经存在
				int count = 0;
				Cursor cursor = mWritableDatabase.rawQuery(
						"select * from " + namestr + " where rid=?",
						new String[] { String.valueOf(recent.getRid()) });
				if (cursor != null) {
					count = cursor.getCount();
					cursor.close();
				}
				
				// This is the same delete-then-insert replacement as the single insert, applied
				// per entry; if one rid appears twice in the list, only the later entry remains.
				if(count > 0){
					//删除掉已经存在的记录，再添加一次实现更新
					mWritableDatabase.execSQL("delete from " + namestr
							+ " where rid=?", new Object[] { String.valueOf(recent.getRid()) });
				}
				
				mWritableDatabase
				.execSQL(
						"insert into "
								+ namestr
								+ "(rid,usercode,nickname,pinyin,mobile,avatar,note_nickname,group_type,short_name) values (?,?,?,?,?,?,?,?,?)",
						new Object[] { recent.getRid(),recent.getUsercode(), recent.getNickname(), "", recent.getMobile(),recent.getAvatar(),recent.getNote_nickname(),recent.getGroup_type(),recent.getShort_name() });	
			}
		} catch (SQLException exception) {
			mWritableDatabase.close();
			return false;
		}
		
		mWritableDatabase.close();
		return true;
	}
	
	/**
	 * 清除数据库中联系人表
	 */
	public void clear(String myuid) {
		// Drops the whole table for this uid instead of deleting its rows; insert and isEmpty
		// recreate it on next use, while select on a dropped table returns null.
		final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
		namestr=RECENT+myuid;
		String sql = "drop table if exists " + namestr;
		try {
			mWritableDatabase.execSQL(sql);	
		} catch (SQLException exception) {
		}
		mWritableDatabase.close();
	}
	
	/** 
	 * 检查数据库中最近联系人是否为空
	 * @return
	 */
	public boolean isEmpty(String myuid) {
		// Creates the table first so the count never hits a missing table; an SQLException here is
		// not caught and reaches the caller.
		final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
		namestr=RECENT+myuid;
		mWritableDatabase
				.execSQL("create table if not exists "
						+ namestr
						+ " (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)");
		final Cursor cursor = mWritableDatabase.rawQuery("select * from "
				+ namestr, null);
		int count = cursor.getCount();
		cursor.close();
		mWritableDatabase.close();
		return count == 0;
	}
	
	
	/** 
	 * 查询数据库中当前最近联系人
	 * @return
	 */
	public ArrayList<Recent> select(String myuid) {
		// Returns null, not an empty list, when the table has no rows, does not exist, or the
		// query fails.
		final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
		namestr=RECENT+myuid;
		Cursor cursor = null;
		ArrayList<Recent> arraylist = null;

		try {
			cursor = mWritableDatabase.rawQuery("select * from " + namestr,
					null);
			if (cursor != null) {				
				if (cursor.getCount() > 0) {
					arraylist = new ArrayList<Recent>();
					cursor.moveToFirst(); // 游标移动到第一条记录
					for (int i = 0; i < cursor.getCount(); i++) {								
						String rid=cursor.getString(0);
						boolean group=false;	
						// The first character of rid is the group flag and the rest is the bare
						// id: "17" gives id "7" with group true, and "07" gives "7" with group
						// false. An empty rid throws, and the catch below then returns the rows
						// read so far.
						String rid_only=rid.substring(1);
						if(rid.charAt(0)=='1'){
							group=true;
						}
						
						// Column 3 (pinyin) is skipped; the other columns go to Recent in table
						// order.
						Recent temp = new Recent(rid_only,group,cursor.getString(1),cursor.getString(2),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getInt(7),cursor.getString(8));
						// Adding at index 0 reverses the cursor order, so the row read last comes
						// first.
						arraylist.add(0,temp);
						cursor.moveToNext(); // 游标移动到下一条记录
					}
				} 
			}
			
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		mWritableDatabase.close();
		return arraylist;
	}
	
	/**
	 * Prefix of every per-user table name.
	 */
	protected static final String RECENT = "recent_";	
	private final static String DBNAME = "dingdingrecent.db";
}
