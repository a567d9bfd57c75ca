/*
 * Keeps a list of frequently used approvers in one table, keyed by group id and approval type.
 * insert adds a row that the caller builds, and queryData returns the rows for one group and type
 * as ApproveSaveUser objects. delete removes that same set of rows, while query and update give
 * raw access to the table. Each method gets its database from the helper, which opens the file on
 * first use and creates the table at that point.
 */
package org.lanvavo.dingwork.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.entity.ApproveSaveUser;

/**
 * 常用审核的人的数据库
 */
public class ApproveUserDBClient extends SQLiteOpenHelper {
    /**
     * Holds the handle passed to onCreate, so it stays null when the file already existed when it
     * was opened.
     */
    private SQLiteDatabase db;
    private static final String DB_NAME = "approve.db";
    private static final int VERSION = 1;
    private static final String TABLE_NAME = "approveuser";
    /**
     * _id is an autoincrement key and the other five columns are unconstrained text, so inserting
     * the same approver twice stores two rows.
     */
    private static final String CREATE_TBL = "create table " + TABLE_NAME + "(_id integer primary key autoincrement," +
            "uid text, uname text, groupid text, groupname text, approvetype text)";

    public ApproveUserDBClient(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public ApproveUserDBClient(Context context, String name, int version) {
        this(context, name, null, version);
    }
    /**
     * Uses the fixed file name and version 1, so onUpgrade is never reached through this
     * constructor.
     */
    public ApproveUserDBClient(Context context) {
        this(context, DB_NAME, null, VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Set only when the database file is created; close() also closes the helper's own open
        // handle.
        this.db = db;
        System.out.println("Create Database");
        db.execSQL(CREATE_TBL);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       System.out.println("update Database");
    }

    public void insert(ContentValues cv) {
    	SQLiteDatabase d = this.getWritableDatabase();
        d.insert(TABLE_NAME, null, cv);
        // Closing here means the next call reopens the file through the helper.
        d.close();
    }
    public void delete(String groupid, String approvetype) {
        String where = "groupid = ? and approvetype = ?";
        SQLiteDatabase d = this.getWritableDatabase();
        // Unlike insert, this method leaves the database open.
        d.delete(TABLE_NAME, where, new String[] { groupid, approvetype });
    }
    public void update(ContentValues cv, String where, String[] whereValue) {
        SQLiteDatabase d = this.getWritableDatabase();
        d.update(TABLE_NAME, cv, where, whereValue);
    }

    /**
     * The returned cursor stays open on the database, and the caller has to close it.
     */
    public Cursor query() {
        SQLiteDatabase d = this.getReadableDatabase();
        return d.query(TABLE_NAME, null, null, null, null, null, null, null);
    }
    public List<ApproveSaveUser> queryData(String groupid, String approvetype) {
        List<ApproveSaveUser> list = new ArrayList<ApproveSaveUser>();
        SQLiteDatabase d = this.getReadableDatabase();
        Cursor cursor = d.query(TABLE_NAME, null, "groupid = ? and approvetype = ?",
                new String[] { groupid, approvetype }, null, null, null, null);
        // moveToNext from the starting position visits the first row first; an empty result skips
        // the loop and returns an empty list.
        while(cursor.moveToNext()) {
            // Columns are looked up by name, so the column order of the table does not matter
            // here.
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            String uname = cursor.getString(cursor.getColumnIndex("uname"));
            String groupid1 = cursor.getString(cursor.getColumnIndex("groupid"));
            String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
            String approvetype1 = cursor.getString(cursor.getColumnIndex("approvetype"));
            ApproveSaveUser user = new ApproveSaveUser(uid,uname,groupid1,groupname,approvetype1);
            list.add(user);
        }
        cursor.close();
        return list;
    }
    
    @Override
    public void close() {
        if(db != null)
            db.close();
        super.close();
    }

}
