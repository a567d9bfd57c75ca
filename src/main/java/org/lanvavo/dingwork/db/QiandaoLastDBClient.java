/*
 * Keeps per-user data in "lastqiandao.db": for each group id the latest nickname and uid stored,
 * and a set of notice ids already recorded. Tables are named from the uid passed to get, so each
 * user has its own "newqd" and "newfriend" table, each created on its first write. Every data
 * method rebuilds the table name into namestr from myuid, opens the database, runs its statement
 * and closes it. Unlike the members store, these methods take no lock.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.entity.LastSign;

public class QiandaoLastDBClient extends SQLiteOpenHelper {

    /**
     * groupid is the primary key, so replace into keeps one row per group and a new write
     * overwrites the previous one.
     */
    protected static final String CREATETABLE = "(groupid integer primary key, usernickname text, uid text)";
    protected static final String QIANDAO = "newqd";
    protected static final String NEWFRIEND = "newfriend";
    private static final String DBNAME = "lastqiandao.db";
    private static QiandaoLastDBClient mClient = null;
    private static Context mContext = null;
    /**
     * This is set on every get call, so a later call with another uid switches the tables
     * used. Table names are "newqd" or "newfriend" followed by it, so uid "42" gives
     * "newqd42".
     */
    String myuid = "";

    private QiandaoLastDBClient(Context context, String uid) {
        // Version 3: a database stored at an older version is passed to onUpgrade on its first
        // open.
        super(context, DBNAME, null, 3);
        myuid = uid;
    }

    public static QiandaoLastDBClient get(Context context, String uid) {
        mContext = context.getApplicationContext();
        if (mClient == null) {
            mClient = new QiandaoLastDBClient(mContext, uid);
        }
        // Updated on every call, even when the instance already exists, so the uid from the latest
        // call decides which tables are used.
        mClient.myuid = uid;
        return mClient;
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {
        // 表按用户在使用时创建
    }

    /**
     * Working table name, reassigned by each data method and by onUpgrade before it is used.
     */
    String namestr = QIANDAO;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 2 is migrated; any other old version is left unchanged.
        if (oldVersion == 2) {
            // The upgrade runs on the first open of the database, so the table migrated is the one
            // for the uid set at that time.
            namestr = QIANDAO + myuid;
            String temp_str = namestr + "_temp";
            boolean issuccess = false;
            Cursor cursor = db
                    .rawQuery(
                            "select name from sqlite_master where type='table' order by name",
                            null);
            // Looks in sqlite_master for this user's table; if it does not exist there is nothing
            // to migrate.
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name.equals(namestr))
                    issuccess = true;
            }
            cursor.close();
            if (!issuccess)
                return;

            // 旧表补一个空的uid列
            db.execSQL("alter table " + namestr + " rename to " + temp_str);
            db.execSQL("create table " + namestr + QiandaoLastDBClient.CREATETABLE);
            db.execSQL("insert into " + namestr + " select *,'' from "
                    + temp_str);

            ArrayList<String> list = new ArrayList<String>();
            Cursor cursor_c = db
                    .rawQuery(
                            "select name from sqlite_master where type='table' order by name",
                            null);
            while (cursor_c.moveToNext()) {
                String name = cursor_c.getString(0);
                // The temporary table, such as "newqd42_temp", also starts with "newqd", so it is
                // dropped here along with the tables of every other uid.
                if (!name.equals(namestr) && name.startsWith(QIANDAO))
                    list.add(name);
            }
            cursor_c.close();
            if (list.size() > 0) {
                Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    db.execSQL("drop table " + iterator.next());
                }
            }
        }
    }

    // 插入最近签到
    public boolean insert(int groupid, String usernickname, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = QIANDAO + myuid;
        try {
            // Creates this user's table on first use, so no other method has to set it up.
            db.execSQL(
                    "create table if not exists " + namestr
                            + " " + QiandaoLastDBClient.CREATETABLE
            );
            // replace into overwrites the row of an existing groupid: storing group 7 twice leaves
            // only the second nickname and uid.
            db.execSQL(
                    "replace into " + namestr
                            + "(groupid,usernickname,uid) values (?,?,?)",
                    new Object[]{groupid, usernickname, uid}
            );
        } catch (SQLException se) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    // 删除
    public boolean delete(int groupid) {
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = QIANDAO + myuid;
        // If this user's table does not exist yet, the statement fails, the error is caught and
        // false is returned.
        String mString = "delete from " + namestr + " where groupid='" + groupid + "' ";
        try {
            db.execSQL(mString);
        } catch (SQLException se) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    // 通过groupid找最近的qiandao
    public LastSign selectLastName(int groupid) {
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = QIANDAO + myuid;
        // Returns null both when the group has no row and when the table does not exist yet; all
        // three columns are read as text, so groupid 7 comes back as "7".
        String mString = "select * from " + namestr + " where groupid='" + groupid + "' ";
        Cursor cursor = null;
        LastSign one_last = null;
        try {
            cursor = db.rawQuery(mString, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    one_last = new LastSign(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2));
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return one_last;
    }

    // 插入新的好友提醒
    public boolean insert_notice(String noticeid) {
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = NEWFRIEND + myuid;
        try {
            db.execSQL(
                    "create table if not exists " + namestr
                            + " (noticeid text primary key )"
            );
            // Storing the same notice id twice still leaves a single row.
            db.execSQL(
                    "replace into " + namestr
                            + "(noticeid) values (?)",
                    new Object[]{noticeid}
            );
        } catch (SQLException se) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    // 是否有这个新的朋友提醒
    public boolean has_notice(String noticeid) {
        // Before any notice is stored, or after clear_notice drops the table, the query fails and
        // false is returned.
        SQLiteDatabase db = this.getReadableDatabase();
        namestr = NEWFRIEND + myuid;
        String mString = "select * from " + namestr + " where noticeid=? ";
        Cursor cursor = null;
        boolean has_id = false;
        try {
            cursor = db.rawQuery(mString, new String[]{String.valueOf(noticeid)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    has_id = true;
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return false;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return has_id;
    }

    // 清空所有新的提醒
    public boolean clear_notice() {
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = NEWFRIEND + myuid;
        // Drops the whole table rather than deleting its rows; insert_notice recreates it. When no
        // table exists the drop fails and false is returned.
        String mString = "DROP TABLE " + namestr;
        try {
            db.execSQL(mString);
        } catch (SQLException se) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

}
