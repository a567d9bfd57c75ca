/*
 * Keeps, per user, tables of sent file names or paths with their send times, in the ddfile.db
 * SQLite file. getInstance hands out one shared helper. Each public method holds the static lock,
 * opens the writable database, rebuilds the table name from the lastfile flag and the uid, creates
 * the table if it is absent and closes the database before returning. Rows are keyed by name.
 */
package com.brirobex.filemanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirobex.filemanager.FileRecord;

import java.util.ArrayList;

public class SentFileDb extends SQLiteOpenHelper
{
    private static Context appContext;
    private static Object lock = new Object();
    private static SentFileDb instance;

    //当前操作的表名，last_file或local_file加用户id
    String lastFileTable = "last_file";
    String localFileTable = "local_file";
    String userId;

    private SentFileDb(Context context, String myuid) {
        super(context, "ddfile.db", null, 1);
        userId = myuid;
    }

    /**
     * Only the first call creates the helper, so the uid passed then is the one onCreate uses;
     * later calls store the context and return the same instance.
     */
    public static SentFileDb getInstance(Context context, String myuid)
    {
        appContext = context;
        if (instance == null)
            instance = new SentFileDb(context, myuid);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // This runs only when the database file is first created, so tables for any other uid come
        // from the create-if-not-exists statements in the write methods.
        lastFileTable = "last_file" + userId;
        db.execSQL("create table " + lastFileTable + " (name text primary key,time long, back text)");
        localFileTable = "local_file" + userId;
        db.execSQL("create table " + localFileTable + " (name text primary key,time long, back text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    //插入文件记录
    public boolean insertFile(boolean lastfile, FileRecord record, String myuid)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = getWritableDatabase();
            // lastFileTable is shared instance state reused for both table kinds; it is rebuilt at
            // the start of each method while the lock is held.
            if(lastfile){
                lastFileTable = "last_file" + myuid;
            }else{
                lastFileTable = "local_file" + myuid;
            }
            boolean isok = false;
            try {
                db.execSQL("create table if not exists " + lastFileTable + " (name text primary key,time long, back text)");
                // A plain insert fails on a name that already exists, since name is the primary
                // key; the SQLException is swallowed and false is returned.
                db.execSQL("insert into " + lastFileTable + "(name,time) values (?,?)",
                        new Object[] { record.getName(), record.getTime() });
                isok = true;
            } catch (SQLException e) {
            }
            db.close();
            return isok;
        }
    }

    public boolean replaceFiles(boolean lastfile, ArrayList<FileRecord> list, String myuid)
    {
        synchronized (lock)
        {
            // An empty or null list returns false without opening the database.
            if(list == null || list.size() == 0)
                return false;
            SQLiteDatabase db = getWritableDatabase();
            if(lastfile){
                lastFileTable = "last_file" + myuid;
            }else{
                lastFileTable = "local_file" + myuid;
            }
            try {
                db.execSQL("create table if not exists " + lastFileTable + " (name text primary key,time long, back text)");
            } catch (SQLException e) {
                db.close();
                return false;
            }
            // No transaction wraps the loop, so rows written before a failing one stay in the
            // table while the method returns false.
            for(FileRecord frd : list) {
                try {
                    db.execSQL("replace into " + lastFileTable + "(name,time) values (?,?)",
                            new Object[] { frd.getName(), frd.getTime() });
                } catch (SQLException e) {
                    Log.w("DB", "replace_Servier  e="+e);
                    db.close();
                    return false;
                }
            }
            db.close();
            return true;
        }
    }

    public ArrayList<FileRecord> queryFiles(boolean lastfile, String myuid)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = getWritableDatabase();
            ArrayList<FileRecord> files = null;
            Cursor cursor = null;
            try
            {
                if(lastfile){
                    lastFileTable = "last_file" + myuid;
                }else{
                    lastFileTable = "local_file" + myuid;
                }
                // Newest first. If the table is missing, the query throws and the exception is
                // swallowed, so the method returns null; it also returns null when there are no
                // rows, never an empty list.
                cursor = db.rawQuery("select * from " + lastFileTable + " order by time desc", null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    files = new ArrayList<FileRecord>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        // Column 0 is name and column 1 is time, following the create statement;
                        // back is not read.
                        FileRecord frd = new FileRecord(cursor.getString(0), cursor.getLong(1));
                        files.add(frd);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            db.close();
            return files;
        }
    }
}
