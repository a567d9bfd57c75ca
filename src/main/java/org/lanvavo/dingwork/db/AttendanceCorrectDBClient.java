/*
 * Stores attendance corrections in a local SQLite file, with one table per user named TABLENAME
 * followed by the uid. A single helper instance is shared through get(). Every public method takes
 * the static lock, opens the writable database, points the shared namestr field at the caller's
 * table, runs its statements and closes the database before returning. Writes add or update rows
 * by task_detail_id, or flag them through is_delete. Reads turn rows into AttendanceCorrect
 * objects through getDataFromCursor, and failures are mostly swallowed into false, null, zero or
 * an empty string.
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
import java.util.Iterator;

import org.lanvavo.dingwork.entity.AttendanceCorrect;
import org.lanvavo.dingwork.util.BaseUtil;

public class AttendanceCorrectDBClient extends SQLiteOpenHelper
{

    // 数据库名称
    private static final String DBNAME = "correct.db";
    // 表名
    protected static final String TABLENAME = "correct";
    // 数据库版本
    private static final int VERSION = 5;

    /**
     * Holds the uid given to the first get() call; only onCreate reads it, so it names the table
     * made when a new database file is created.
     */
    String myuid;

    // 创建一个实例
    public static AttendanceCorrectDBClient get(Context context, String uid)
    {
        mContext = context.getApplicationContext();
        // Only the first call builds the instance, so later calls get the same object whatever uid
        // they pass; the uid that picks the table is the one handed to each method.
        if (mClient == null) {
            mClient = new AttendanceCorrectDBClient(mContext, uid);
        }
        return mClient;
    }

    private static AttendanceCorrectDBClient mClient = null; // 静态变量

    private static Context mContext = null; // 静态变量

    /**
     * Static lock held by every public database method, so the shared namestr field and the
     * opening and closing of the database do not interleave between threads.
     */
    private static Object obj = new Object(); // 同步锁

    /**
     * Name of the table the current call works on; each public method sets it to TABLENAME + uid
     * after opening the database, and the private helpers read it, so it must be set before they
     * run.
     */
    String namestr = "correct";

    private AttendanceCorrectDBClient(Context context, String uid)
    {
        super(context, DBNAME, null, VERSION);
        myuid = uid;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when getWritableDatabase finds no database file, which happens before the
        // calling method sets namestr, so this table is named from the uid of the first get()
        // call.
        namestr = TABLENAME + myuid;
        dbCreateTable(db);

    }

    private void dbCreateTable(SQLiteDatabase db)
    {
        // The id column is an integer primary key, so SQLite assigns it when an insert leaves it
        // out, and new rows start with is_delete 0, meaning not deleted.
        db.execSQL("create table if not exists "
                + namestr
                + " (id integer primary key,task_detail_id text,original_status text,status text,create_time text,original_status_text text,user_id text,punch_time text,username text,is_delete integer default 0)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion)
    {

        // Drops every table whose name starts with TABLENAME except the one namestr names at this
        // moment. The public methods open the database before setting namestr, so the kept table
        // is the one from the previous call, or plain TABLENAME on the first call. Dropped tables
        // are not rebuilt here; the insert methods create them again on the next write.
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = oldDb.rawQuery(
                "select name from sqlite_master where type='table' order by name", null);
        while (cursor.moveToNext()) {
            // 获取数据库表名
            String name = cursor.getString(0);
            if (!name.equals(namestr)) {
                // sqlite_master also lists system tables such as android_metadata, and this prefix
                // test leaves them alone.
                if (name.startsWith(TABLENAME)) {
                    list.add(name);
                }
            }
        }
        cursor.close();
        if (list.size() > 0) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                String s = (String) iter.next();
                Log.w("NoteDB", "del  tablename = " + s);
                oldDb.execSQL("drop table " + s);
            }
        }

    }

    /**
     * Removes rows outright by task_detail_id, unlike set_delete, which only flags them; returns
     * false if the statement fails, for example when the table does not exist.
     */
    public boolean delete(String id, String uid)
    {

        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            try {
                db.execSQL("delete from " + namestr + " where task_detail_id=?",
                        new Object[] {
                                String.valueOf(id)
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
     * Soft delete: sets is_delete to 1 on the row with this row id, so select_nodel and
     * getnum_nodel stop seeing it while select and select_deled still return it. An id that
     * matches no row is not an error and still returns true.
     */
    public boolean set_delete(int id, String uid)
    {

        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            try {
                String sql = "update " + namestr + " set is_delete=? where id='" + id + "'";
                Object[] bindArgs = {
                        1
                };
                db.execSQL(sql, bindArgs);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Creates the user's table if needed, then adds or updates the one record, so writing works
     * even after clear() has dropped the table.
     */
    public boolean insert(AttendanceCorrect ate, String uid)
    {

        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            try {
                dbCreateTable(db);
                dbInsertOrUpdateData(ate, db);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Counts rows with the same task_detail_id: none means insert, one or more means update.
     * task_detail_id therefore acts as the key, although the schema does not make it unique.
     */
    private void dbInsertOrUpdateData(AttendanceCorrect ate, SQLiteDatabase db)
    {
        Cursor cursor = db.rawQuery("select id from " + namestr + " where task_detail_id=?",
                new String[] {
                        String.valueOf(ate.getTask_detail_id())
                });
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (!found) {
            dbInsertData(ate, db);
        } else {
            dbUpdateData(ate, db);
        }

    }

    /**
     * Updates every row with that task_detail_id and leaves id and is_delete as they are, so a
     * soft-deleted record stays hidden after it is refreshed.
     */
    private void dbUpdateData(AttendanceCorrect ate, SQLiteDatabase db)
    {

        db.execSQL(
                "update "
                        + namestr
                        + " set task_detail_id=?,original_status=?,status=?,create_time=?,original_status_text=?,user_id=?,punch_time=?,username=? where task_detail_id=?",
                new Object[] {
                        ate.getTask_detail_id(), ate.getOriginal_status(), ate.getStatus(),
                        ate.getCreate_time(), ate.getOriginal_status_text(), ate.getUser_id(),
                        ate.getPunch_time(), ate.getUsername(),
                        String.valueOf(ate.getTask_detail_id())
                });

    }

    /**
     * id and is_delete are left out, so SQLite picks the next id and the row starts as not
     * deleted.
     */
    private void dbInsertData(AttendanceCorrect ate, SQLiteDatabase db)
    {
        db.execSQL(
                "insert into "
                        + namestr
                        + "(task_detail_id,original_status,status,create_time,original_status_text, user_id, punch_time, username) values (?,?,?,?,?,?,?,?)",
                new Object[] {
                        ate.getTask_detail_id(), ate.getOriginal_status(), ate.getStatus(),
                        ate.getCreate_time(), ate.getOriginal_status_text(), ate.getUser_id(),
                        ate.getPunch_time(), ate.getUsername()
                });
    }

    /**
     * A null or empty list returns false before the database is opened. Rows are written one by
     * one without a transaction, so a failure midway returns false but keeps the records already
     * written.
     */
    public boolean insert(ArrayList<AttendanceCorrect> list, String uid)
    {

        synchronized (obj) {
            if (list == null || list.size() == 0)
                return false;

            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            try {
                dbCreateTable(db);
            } catch (SQLException e) {
                db.close();
                return false;
            }

            for (AttendanceCorrect ate : list) {
                try {
                    dbInsertOrUpdateData(ate, db);
                } catch (SQLException e) {
                    db.close();
                    return false;
                }
            }
            db.close();
            return true;
        }
    }

    /**
     * Does the same lookup-then-update-or-insert as the list insert, with the update written
     * inline and any failure logged. With three records where the second fails, the first stays
     * written, the third is never tried, and false is returned.
     */
    public boolean replace_Servier(ArrayList<AttendanceCorrect> list, String uid)
    {

        synchronized (obj) {
            if (list == null || list.size() == 0)
                return false;

            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            try {
                dbCreateTable(db);
            } catch (SQLException e) {
                db.close();
                return false;
            }

            for (AttendanceCorrect ate : list) {
                try {
                    // 先查询再更新
                    Cursor cursor = db.rawQuery("select id from " + namestr
                            + " where task_detail_id=?", new String[] {
                                    String.valueOf(ate.getTask_detail_id())
                            });
                    if (cursor != null && cursor.getCount() > 0) {

                        db.execSQL(
                                "update "
                                        + namestr
                                        + " set task_detail_id=?,original_status=?,status=?,create_time=?,original_status_text=?,user_id=?,punch_time=?,username=? where task_detail_id=?",
                                new Object[] {
                                        ate.getTask_detail_id(), ate.getOriginal_status(),
                                        ate.getStatus(), ate.getCreate_time(),
                                        ate.getOriginal_status_text(), ate.getUser_id(),
                                        ate.getPunch_time(), ate.getUsername(),
                                        String.valueOf(ate.getTask_detail_id())
                                });
                    } else {
                        dbInsertData(ate, db);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (SQLException e) {
                    Log.w("DB", "insert  e=" + e);
                    db.close();
                    return false;
                }
            }
            db.close();
            return true;
        }
    }

    /**
     * Drops the user's whole table; errors are ignored, and nothing reports whether a table
     * existed. Later reads then meet a missing table, which they treat as empty.
     */
    public void clear(String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            try {
                db.execSQL("drop table if exists " + namestr);
            } catch (SQLException e) {
            }
            db.close();
        }
    }

    /**
     * A missing table, such as one dropped by clear() or not made yet for this uid, counts as
     * empty.
     */
    public boolean isEmpty(String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            int num = 0;
            try {
                Cursor cursor = db
                        .rawQuery("select * from " + namestr, null);

                num = cursor.getCount();
                cursor.close();
            } catch (SQLException e) {
            }
            db.close();
            return num == 0;
        }
    }

    /**
     * Returns every row, soft-deleted ones included, in no stated order. Returns null rather than
     * an empty list when the table is empty or missing, so callers must check for null.
     */
    public ArrayList<AttendanceCorrect> select(String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            ArrayList<AttendanceCorrect> back = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(SELECTFROMSTR + namestr, null);
                if (cursor != null && cursor.getCount() > 0) {
                    back = new ArrayList<AttendanceCorrect>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {

                        back.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return back;
        }

    }

    /**
     * Reads columns by position in SELECTFROMSTR order: index 0, the row id, is skipped and
     * indexes 1 to 8 go to the constructor, so this must change together with that string.
     * is_delete is not read.
     */
    private AttendanceCorrect getDataFromCursor(Cursor cursor)
    {
        AttendanceCorrect temp = new AttendanceCorrect(cursor.getString(1),
                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
        return temp;
    }

    /**
     * This is an instance field, so it is initialised before the constructor body runs and is
     * ready for every method even though it is declared below them.
     */
    private String SELECTFROMSTR = "select id,task_detail_id,original_status,status,create_time,original_status_text,user_id,punch_time,username from ";

    public ArrayList<AttendanceCorrect> select_nodel(String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            ArrayList<AttendanceCorrect> back = null;
            Cursor cursor = null;
            try {
                // is_delete is an integer column, so SQLite converts the text '0' to a number
                // before comparing, and the filter matches rows not flagged by set_delete.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='0'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    back = new ArrayList<AttendanceCorrect>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {

                        back.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return back;
        }
    }

    /**
     * Counts rows that are not soft-deleted; a missing table makes the query fail, and the count
     * stays 0.
     */
    public int getnum_nodel(String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            int count = 0;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + namestr + " where is_delete ='0'", null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return count;
        }
    }

    /**
     * A correction has no title; its text is original_status_text, which turntoWorkList hands on
     * as period_summary_val. Returns "" when there is no row or the query fails.
     */
    public String getlast_content(String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            String content = "";
            try {
                String last_creat_time = null;
                // create_time is text, so max() compares strings; with the "yyyy-MM-dd HH:mm:ss"
                // form, string order matches time order. Soft-deleted rows take part.
                Cursor cursor_cretaime = db.rawQuery("select create_time from " + namestr
                        + " where create_time = (select max(create_time) from " + namestr + ")",
                        null);
                if (cursor_cretaime != null && cursor_cretaime.getCount() > 0) {
                    cursor_cretaime.moveToFirst();
                    last_creat_time = cursor_cretaime.getString(0);
                }
                if (cursor_cretaime != null) {
                    cursor_cretaime.close();
                }

                // An empty or missing table leaves last_creat_time null, so the method returns "".
                if (!TextUtils.isEmpty(last_creat_time)) {
                    // If several rows share the latest create_time, the first row the query
                    // returns supplies the text.
                    Cursor cursor = db.rawQuery("select original_status_text from " + namestr
                            + " where create_time =?", new String[] {
                                    last_creat_time
                            });
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        content = cursor.getString(0);

                        cursor.close();
                    }
                }

            } catch (Exception e) {
            }
            db.close();
            return content;
        }

    }

    /**
     * Returns only soft-deleted rows, or null when there are none or the query fails.
     */
    public ArrayList<AttendanceCorrect> select_deled(String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;

            ArrayList<AttendanceCorrect> back = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='1'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    back = new ArrayList<AttendanceCorrect>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {

                        back.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return back;
        }
    }

    /**
     * A correction has no content or title; the text searched is original_status_text, and the
     * person of select_search_other is user_id, which turntoWorkList hands on as do_uid. Both
     * return null on no match or error.
     */
    public ArrayList<AttendanceCorrect> select_search(String uid, String str)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            ArrayList<AttendanceCorrect> back = null;
            Cursor cursor = null;
            try {
                // The search text is wrapped in % on both sides, so it matches anywhere in the
                // field. A % or _ inside it also acts as a wildcard, and a null str becomes the
                // pattern "%null%". Results come newest first by create_time string.
                cursor = db.rawQuery(SELECTFROMSTR + namestr
                        + " where original_status_text like ? order by create_time desc",
                        new String[] {
                                "%" + str + "%"
                        });
                if (cursor != null && cursor.getCount() > 0) {
                    back = new ArrayList<AttendanceCorrect>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {

                        back.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return back;
        }
    }

    public ArrayList<AttendanceCorrect> select_search_other(String uid, String str, String duid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            ArrayList<AttendanceCorrect> back = null;
            Cursor cursor = null;
            try {
                // String.valueOf turns a null duid into "null", which then has to equal user_id
                // exactly.
                cursor = db.rawQuery(SELECTFROMSTR + namestr
                        + " where original_status_text like ? and user_id=? order by create_time desc",
                        new String[] {
                                "%" + str + "%", String.valueOf(duid)
                        });
                if (cursor != null && cursor.getCount() > 0) {
                    back = new ArrayList<AttendanceCorrect>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {

                        back.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return back;
        }
    }

    /**
     * Looks up by the row id SQLite assigned, not by task_detail_id, and soft-deleted rows are
     * returned too; returns null when no row has the id or the query fails.
     */
    public AttendanceCorrect selectone(int id, String uid)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where id='" + id + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AttendanceCorrect temp = getDataFromCursor(cursor);

                    cursor.close();
                    db.close();
                    return temp;
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    /**
     * A correction keeps no local creation time, so the time in milliseconds is matched against
     * create_time, written in its "yyyy-MM-dd HH:mm:ss" form. Returns the first match, or null.
     */
    public AttendanceCorrect select_bytime(String uid, long creat)
    {
        synchronized (obj) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = TABLENAME + uid;
            ArrayList<AttendanceCorrect> backlist = null;
            Cursor cursor = null;
            try {
                // The millisecond time is turned into text by BaseUtil.TransLongTimeAndDate and
                // must equal create_time exactly, so a time differing by even one second finds
                // nothing.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where create_time ='"
                        + BaseUtil.TransLongTimeAndDate(creat) + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    backlist = new ArrayList<AttendanceCorrect>();
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {

                        AttendanceCorrect temp = getDataFromCursor(cursor);
                        cursor.close();
                        db.close();
                        return temp;
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }
}
