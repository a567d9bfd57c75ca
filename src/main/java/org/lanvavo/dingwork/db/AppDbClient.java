/*
 * Stores lists of App records in one SQLite file, with one table per groupId+approve_id pair and
 * nine text columns in every table. get() hands out one shared instance. insert creates a pair's
 * table and fills it inside a transaction, select reads the rows back in order, and clear drops
 * the table. All three hold a static lock and close the database they opened. insert fails when
 * the table already exists, so refreshing a pair's data means calling clear and then insert.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.entity.App;

public class AppDbClient extends SQLiteOpenHelper {
    private static Context mContext;
    /**
     * The single shared instance; after the first call to get, the uid passed to later calls is
     * not used.
     */
    private static AppDbClient mClient;    
    private static Object lock = new Object();
    private static final String DBNAME = "dingdingapps1.db"; 
    public static final String APP = "app";
    public static final String APP_APPROVE = "app_approve";
    public static final String APP_OTHER = "app_other";
    
	/**
	 * insert, select and clear each overwrite this with the table name for the current call; it
	 * starts as APP.
	 */
	String namestr=APP;
	String myuid ;
	private AppDbClient(Context cxt, String uid) {
		super(cxt, DBNAME, null, 1);
                myuid = uid;
	}
	public static AppDbClient get(Context ctx, String uid) {
		mContext = ctx;
		if (mClient == null) {
			mClient = new AppDbClient(ctx, uid);
		}
		return mClient;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file is first made, so these tables carry the first
		// uid; for example, uid "42" gives "app42", "app_approve42" and "app_other42".
		db.execSQL("create table "+quoteName(APP+myuid)+" (id text,name text,type text,icon text,url text,title text,sort text,groups text,approve_id text)");
		db.execSQL("create table "+quoteName(APP_APPROVE+myuid)+" (id text,name text,type text,icon text,url text,title text,sort text,groups text,approve_id text)");
		db.execSQL("create table "+quoteName(APP_OTHER+myuid)+" (id text,name text,type text,icon text,url text,title text,sort text,groups text,approve_id text)");
		
	}

	/**
	 * Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and is
	 * read as one identifier.
	 */
	private static String quoteName(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public boolean insert(String groupId, List<App> applist, String approve_id) {
		synchronized (lock) {
			if (applist == null || applist.size() == 0)
				return true;
			SQLiteDatabase db = this.getWritableDatabase();
			// Plain concatenation: groupId "g1" with approve_id "7" names the table "g17", and so
			// does groupId "g" with approve_id "17".
			namestr=groupId+approve_id;
			try {
				// The statement has no "if not exists", so it throws when the table is already
				// there; the method then returns false and writes nothing.
				db.execSQL("create table "+quoteName(namestr)+" (id text,name text,type text,icon text,url text,title text,sort text,groups text,approve_id text)");
			}catch(SQLException s)
			{
				db.close();
				return false;
			}			
			db.beginTransaction();
			for (App app : applist) {
				try {
					db.execSQL(
							"insert into "+quoteName(namestr)+"(id,name,type,icon,url,title,sort,groups,approve_id) values (?,?,?,?,?,?,?,?,?)",
							new Object[] { app.getApp_id(), app.getApp_name(),
									app.getType(), app.getIcon(), app.getUrl(), app.getTitle(), app.getSort(), app.getGroups(), app.getApprove_id()});
				} catch (SQLException s) {
					// Ending the transaction without setTransactionSuccessful rolls back the rows
					// inserted so far, which leaves the new table empty.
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

	public ArrayList<App> select(String groupId, String approve_id) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = null;
			ArrayList<App> list = null;
			namestr=groupId+approve_id;
			try {
				cursor = db.rawQuery("select * from "+quoteName(namestr), null);
				// The method returns null, not an empty list, when the table has no rows or the
				// query throws, for example because the table was never created.
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<App>();
					cursor.moveToFirst();
					// Columns are read by position, which matches the create order: id, name,
					// type, icon, url, title, sort, groups, approve_id.
					for (int i = 0; i < cursor.getCount(); i++) {
						App app = new App(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),cursor.getString(7),cursor.getString(8));
						list.add(app);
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

	public void clear(String groupId, String approve_id) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr=groupId+approve_id;
			try {
				// With "if exists", dropping a pair that was never inserted does nothing.
				db.execSQL("drop table if exists "+quoteName(namestr));
			}catch(SQLException s)
			{}
			db.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
