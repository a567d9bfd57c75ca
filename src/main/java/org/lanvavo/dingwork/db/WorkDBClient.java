/*
 * Keeps work items and attendance records in one SQLite file, with four kinds of per-user table
 * whose names are a fixed prefix followed by the user id. The data methods take the static lock,
 * open the writable database, write the target table name into the shared namestr field, run their
 * SQL and close the database again. sort_all_sent is the exception: it gets the lock only through
 * the methods it calls. onCreate builds only the works table of the uid given to the first get
 * call, and writers create the other tables on demand with create-if-not-exists. Reads that hit a
 * missing table end in a catch block and return their empty default. Rows mostly travel as
 * WorkList objects mapped to columns by position, and c_time is the key of the sending table.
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
import java.util.HashSet;
import java.util.Iterator;

import org.lanvavo.dingwork.entity.AttendanceInfo;
import org.lanvavo.dingwork.entity.WorkList;

// Singleton SQLite access for the per-user works, sending, sent and all-works tables.
public class WorkDBClient extends SQLiteOpenHelper {
    /**
     * Prefix of the all-works table name, with the uid appended. The onUpgrade branches for old
     * versions 5 to 8 drop every table whose name starts with it. insert_all and insert_all_signs
     * recreate the table on their next write.
     */
    protected static final String ALLWORKS = "allworks2";
    /**
     * Column list of a works table: 37 columns with id as the integer primary key. The readers
     * depend on these positions, for example index 23 for multi_task_id, 27 for c_time and 28 for
     * is_filed. The same list is written out literally in onCreate, onUpgrade and the works
     * writers, so a schema change has to be made in each of those places.
     */
    protected static final String CREATETABLE = "(id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text, parent_id text)";
    /**
     * Column list of an all-works table, 44 columns in total. It holds the works columns without a
     * primary key and without parent_id, with c_time declared long, title inserted after back13,
     * and ma_id through s_title at the end. That is why select_all and search_all read up to index
     * 43.
     */
    protected static final String CREATETABLE_ALL = "(id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, ma_id text,period_summary_val text,sort_time text,approve_number text,back_to_sender text,to_sender text, s_title text)";
    /**
     * Column list shared by the sending and sent tables, 40 columns. There is no primary key, so
     * the same id can be stored more than once. c_time is declared long, title follows back13, and
     * parent_id, approve_number and s_title sit at indexes 37 to 39.
     */
    protected static final String CREATETABLE_SENDING = "(id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, parent_id text, approve_number text, s_title text)";
    /**
     * Single database file that holds the tables of every user; the tables, not the file, are
     * separated per uid.
     */
    private static final String DBNAME = "dingdingworksnew3.db";
    /**
     * Prefix of the per-user sending table. Its rows are found by c_time, which insert_sending
     * fills from local_create_time, and no onUpgrade branch drops or prunes these tables.
     */
    protected static final String SENDINGWORKS = "sendingworks2";
    /**
     * Prefix of the per-user sent table. Upgrades from versions 2, 5, 7 and 8 drop these tables,
     * and upgrades from 3 and 4 prune them. The sent writers recreate them with
     * create-if-not-exists.
     */
    protected static final String SENTWORKS = "sentworks";
    /**
     * The one instance returned by get. Once it is set, nothing in this class replaces it, so the
     * uid it was built with stays the one from the first call.
     */
    private static WorkDBClient mClient = null;
    /**
     * Overwritten with the application context on every get call, including calls that find the
     * instance already built.
     */
    private static Context mContext = null;
    /**
     * Prefix of the per-user works table, the only table onCreate builds. The constructor also
     * stores the bare prefix as the first value of namestr.
     */
    protected static final String WORKS = "works";
    /**
     * Static monitor that each data method holds for its whole body. It guards both the open
     * database and namestr, so a method must set namestr and build its SQL inside the same
     * synchronized block or another thread could switch the table name in between.
     */
    private static Object lock = new Object();
    /**
     * Current table name, reassigned by each data method right after getWritableDatabase returns.
     * onCreate and onUpgrade run inside that call, so they see the value left by the previous
     * method or by the constructor unless they assign it themselves.
     */
    String namestr;
    /**
     * Uid fixed at construction. Only onCreate and the version 1 upgrade read it, to name the
     * works table they build; the data methods take their own uid argument instead.
     */
    String myuid;

    /**
     * Runs inside the first getWritableDatabase call when the file does not exist yet. It creates
     * only the works table of the construction uid. Sending, sent and all-works tables, and works
     * tables of other uids, appear later through the writers' create-if-not-exists statements. It
     * sets namestr as a side effect, and the calling method overwrites it right after.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        this.namestr = "works" + this.myuid;
        database.execSQL("create table " + this.namestr + " (id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text, parent_id text)");
    }

    /**
     * Runs inside getWritableDatabase when the stored version is below 9. Each branch tests
     * oldVersion for equality, so at most one branch runs and no steps chain: a file at version 2
     * gets only the version 2 drops, not those listed for 5 to 8. Every table it drops is
     * recreated empty by the next write that targets it, so dropped data is gone rather than
     * migrated.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 1 keeps the current user's works rows by moving them into a table with the
        // current schema, then drops every other works table. namestr is built from the
        // construction uid here.
        if (oldVersion == 1) {
            this.namestr = "works" + this.myuid;
            String tempName = this.namestr + "_temp";
            // Lists all tables to see whether the current user's works table exists. If it does
            // not, there is nothing to migrate and the method returns at once.
            Cursor cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            int found = 0;
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals(this.namestr)) {
                    found = 1;
                }
            }
            cursor.close();
            if (found == 0) {
                return;
            }
            // Renaming first frees the name, so the new table can be created under it while the
            // old rows stay readable from the temporary copy.
            database.execSQL("alter table " + this.namestr + " rename to " + tempName);
            database.execSQL("create table " + this.namestr + "(id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text, parent_id text)");
            // The select appends four empty strings to each old row, and the insert is positional.
            // So the old table must have exactly four columns fewer than the new one: 33 against
            // 37, with duration through parent_id receiving empty strings. Any other width makes
            // the statement fail.
            database.execSQL("insert into " + this.namestr + " select *,'','','','' from " + tempName);
            ArrayList tables = new ArrayList();
            Cursor tableCursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (tableCursor.moveToNext()) {
                String name = tableCursor.getString(0);
                Log.w("NoteDB", "find tablename = " + name);
                // Every other table whose name begins with the works prefix is dropped. That
                // includes the temporary copy made above, whose name also starts with it, and the
                // works tables of other uids.
                if (!name.equals(this.namestr) && name.startsWith("works")) {
                    tables.add(name);
                }
            }
            tableCursor.close();
            if (tables.size() > 0) {
                Iterator it = tables.iterator();
                while (it.hasNext()) {
                    String table = (String) it.next();
                    Log.w("NoteDB", "del  tablename = " + table);
                    database.execSQL("drop table " + table);
                }
            }
        }
        // Version 2 drops every works and sent table except the one currently named by namestr.
        // This branch does not set namestr, so the spared name is whatever the field holds now; on
        // a fresh instance that is the bare works prefix.
        if (oldVersion == 2) {
            ArrayList tables = new ArrayList();
            Cursor cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!name.equals(this.namestr) && (name.startsWith("works") || name.startsWith("sentworks"))) {
                    tables.add(name);
                }
            }
            cursor.close();
            if (tables.size() > 0) {
                Iterator it = tables.iterator();
                while (it.hasNext()) {
                    String table = (String) it.next();
                    Log.w("NoteDB", "del  tablename = " + table);
                    database.execSQL("drop table " + table);
                }
            }
        }
        // Versions 3 and 4 keep the sent tables and their other rows, removing only rows whose
        // category is '6'.
        if (oldVersion == 3 || oldVersion == 4) {
            ArrayList tables = new ArrayList();
            Cursor cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (name.startsWith("sentworks")) {
                        tables.add(name);
                    }
                }
                cursor.close();
            }
            if (tables.size() > 0) {
                Iterator it = tables.iterator();
                while (it.hasNext()) {
                    String table = (String) it.next();
                    Log.w("wDB", "del  tablename = " + table);
                    database.execSQL("delete from " + table + " where category ='6'");
                }
            }
        }
        // Version 5 drops the all-works and sent tables; works and sending tables stay.
        if (oldVersion == 5) {
            ArrayList tables = new ArrayList();
            Cursor cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!name.equals(this.namestr) && (name.startsWith("allworks2") || name.startsWith("sentworks"))) {
                    tables.add(name);
                }
            }
            cursor.close();
            if (tables.size() > 0) {
                Iterator it = tables.iterator();
                while (it.hasNext()) {
                    String table = (String) it.next();
                    Log.w("NoteDB", "del  tablename = " + table);
                    database.execSQL("drop table " + table);
                }
            }
        }
        // Version 6 drops only the all-works tables, so sent rows survive this step.
        if (oldVersion == 6) {
            ArrayList tables = new ArrayList();
            Cursor cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!name.equals(this.namestr) && name.startsWith("allworks2")) {
                    tables.add(name);
                }
            }
            cursor.close();
            if (tables.size() > 0) {
                Iterator it = tables.iterator();
                while (it.hasNext()) {
                    String table = (String) it.next();
                    Log.w("NoteDB", "del  tablename = " + table);
                    database.execSQL("drop table " + table);
                }
            }
        }
        // Versions 7 and 8 repeat the version 5 drops: all-works and sent tables go, works and
        // sending stay.
        if (oldVersion == 7 || oldVersion == 8) {
            ArrayList tables = new ArrayList();
            Cursor cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!name.equals(this.namestr) && (name.startsWith("allworks2") || name.startsWith("sentworks"))) {
                    tables.add(name);
                }
            }
            cursor.close();
            if (tables.size() > 0) {
                Iterator it = tables.iterator();
                while (it.hasNext()) {
                    String table = (String) it.next();
                    Log.w("NoteDB", "del  tablename = " + table);
                    database.execSQL("drop table " + table);
                }
            }
        }
    }

    /**
     * Private, so get is the only way to obtain an instance. Version 9 is what the onUpgrade
     * branches are measured against. A file already at 9 takes no branch, and raising the number
     * without adding a branch only updates the stored version.
     */
    private WorkDBClient(Context context, String myuid) {
        super(context, DBNAME, (SQLiteDatabase.CursorFactory) null, 9);
        this.namestr = WORKS;
        this.myuid = myuid;
    }

    /**
     * Returns the shared instance, creating it on the first call. The uid matters only on that
     * first call. Later callers passing another uid get the same instance, whose onCreate and
     * onUpgrade still use the first uid. The data methods work on whatever uid they are given.
     */
    public static WorkDBClient get(Context context, String myuid) {
        mContext = context.getApplicationContext();
        WorkDBClient workDBClient = mClient;
        if (workDBClient == null) {
            // The instance is built from the application context just stored, not from the context
            // the caller passed in.
            workDBClient = new WorkDBClient(mContext, myuid);
            mClient = workDBClient;
        }
        return workDBClient;
    }

    /**
     * Removes the works row whose id equals workList.id, embedded as a quoted literal. The id
     * column has integer affinity, so '42' is compared as 42 and still matches. Returns true
     * whenever the statement runs, even if no row matched, and false on SQLException, for example
     * when the table does not exist yet.
     */
    public boolean delete(WorkList workList, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            String sql = "delete from " + this.namestr + " where id='" + workList.id + "'";
            try {
                writableDatabase.execSQL(sql);
                // The database is closed after every call and reopened by the next
                // getWritableDatabase, so no connection stays open between calls. Every method
                // below follows the same open, act, close pattern.
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Same as the WorkList overload, but the id is bound as a parameter, so callers pass it as
     * text and integer affinity converts it for the comparison.
     */
    public boolean delete(String id, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            String sql = "delete from " + this.namestr + " where id=?";
            try {
                writableDatabase.execSQL(sql, new Object[]{id});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Removes a work together with every row whose parent_id holds the same id. For id "42" it
     * deletes row 42 and all rows with parent_id '42', but not rows that hang off those children
     * in turn.
     */
    public boolean deleteAll(String id, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            String sql = "delete from " + this.namestr + " where id=? or parent_id=?";
            try {
                writableDatabase.execSQL(sql, new Object[]{id, id});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Overwrites every column of the works row matching workList.id except id and back14, and
     * returns true even when no row matched. c_time takes current_time, back12 is reset to 0 and
     * back13 to an empty string. After an update, select_bytime and select_bymul_time no longer
     * find the row by its earlier back13 value.
     */
    public boolean update(WorkList workList, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            String sql = "update " + this.namestr + " set workgroup_id=?,post_uid=?,post_nickname=?,task_status=?,start_time=?,end_time=?,second_line=?,repeat_name=?,content=?,repeat_end_time=?,do_uid=?,do_nickname=?,create_time=?,finish_time=?,attachment_type=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=?,multi_do_user_num=?,category=?,multi_task_id=?,multi_finish_num=?,attachment_url=?,remind_time=?,c_time=?,is_filed=?,filed_time=?,back12=?,back13=?,audio=?,duration=?,period_schedule_val=?,parent_id=? where id='" + workList.id + "'";
            // Values follow the placeholders of the set clause one for one. Adding a column means
            // adding it at the same position in both lists, or every later column shifts by one.
            Object[] objArr = {workList.workgroup_id, workList.post_uid, workList.post_nickname, workList.task_status, workList.start_time, workList.end_time, workList.second_line, workList.repeat_name, workList.content, workList.repeat_end_time, workList.do_uid, workList.do_nickname, workList.create_time, workList.finish_time, Integer.valueOf(workList.attachment_type), workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete, Integer.valueOf(workList.multi_do_user_num), workList.category, Integer.valueOf(workList.multi_task_id), Integer.valueOf(workList.multi_finish_num), workList.attachment_url, workList.remind_time, workList.current_time, Integer.valueOf(workList.is_filed), workList.filed_time, 0, "", workList.audio, workList.duration, workList.period_schedule_val, workList.parent_id};
            try {
                writableDatabase.execSQL(sql, objArr);
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Upserts a batch into the works table by primary key. 'replace into' deletes any row with the
     * same id and inserts the new one, so columns not listed, such as back14, come back null
     * rather than keeping old values. A null or empty list returns false without opening the
     * database.
     */
    public boolean replace(ArrayList<WorkList> arrayList, String myuid) {
        synchronized (lock) {
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    this.namestr = WORKS + myuid;
                    try {
                        // Needed because onCreate built only the first uid's table and clear drops
                        // tables. A failure here returns false before any transaction is opened.
                        writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text, parent_id text)");
                    } catch (SQLException e) {
                        writableDatabase.close();
                        return false;
                    }
                    // One transaction covers the whole batch, so SQLite commits all rows together
                    // when the transaction ends.
                    writableDatabase.beginTransaction();
                    Iterator<WorkList> it = arrayList.iterator();
                    while (it.hasNext()) {
                        WorkList next = it.next();
                        try {
                            // back12 is written as 0 and back13 as an empty string. Replacing a
                            // row therefore discards any local creation time that the list insert
                            // stored in back13.
                            writableDatabase.execSQL("replace into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val,parent_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.id), next.workgroup_id, next.post_uid, next.post_nickname, next.task_status, next.start_time, next.end_time, next.second_line, next.repeat_name, next.content, next.repeat_end_time, next.do_uid, next.do_nickname, next.create_time, next.finish_time, Integer.valueOf(next.attachment_type), next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, Integer.valueOf(next.multi_do_user_num), next.category, Integer.valueOf(next.multi_task_id), Integer.valueOf(next.multi_finish_num), next.attachment_url, next.remind_time, next.current_time, Integer.valueOf(next.is_filed), next.filed_time, 0, "", next.audio, next.duration, next.period_schedule_val, next.parent_id});
                        } catch (SQLException e) {
                            Log.w("DB", "insert  e=" + e);
                            // When a row fails, the transaction is still marked successful. Rows
                            // written before it stay committed, the remaining rows are skipped,
                            // and the method reports false.
                            writableDatabase.setTransactionSuccessful();
                            writableDatabase.endTransaction();
                            writableDatabase.close();
                            return false;
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adds one row to the works table, creating the table if needed. An id that is already present
     * breaks the primary key; SQLite raises a constraint error, which is an SQLException, so the
     * method logs it and returns false. replace overwrites instead. back13 is stored as an empty
     * string.
     */
    public boolean insert(WorkList workList, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            boolean success = true;
            try {
                writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text, parent_id text)");
                writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val,parent_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(workList.id), workList.workgroup_id, workList.post_uid, workList.post_nickname, workList.task_status, workList.start_time, workList.end_time, workList.second_line, workList.repeat_name, workList.content, workList.repeat_end_time, workList.do_uid, workList.do_nickname, workList.create_time, workList.finish_time, Integer.valueOf(workList.attachment_type), workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete, Integer.valueOf(workList.multi_do_user_num), workList.category, Integer.valueOf(workList.multi_task_id), Integer.valueOf(workList.multi_finish_num), workList.attachment_url, workList.remind_time, workList.current_time, Integer.valueOf(workList.is_filed), workList.filed_time, 0, "", workList.audio, workList.duration, workList.period_schedule_val, workList.parent_id});
            } catch (SQLException e) {
                Log.w("DB", "insert  e=" + e);
                success = false;
            }
            // Closing happens on both outcomes here because the catch only records the failure and
            // falls through.
            writableDatabase.close();
            return success;
        }
    }

    /**
     * Batch form of insert using plain inserts in one transaction. A duplicate id ends the batch
     * at that row; rows before it are kept and false is returned. Unlike the single insert and
     * replace, this form stores local_create_time in back13, which select_bymul_time and
     * select_bytime later match on.
     */
    public boolean insert(ArrayList<WorkList> arrayList, String myuid) {
        synchronized (lock) {
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    this.namestr = WORKS + myuid;
                    try {
                        writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text, parent_id text)");
                    } catch (SQLException e) {
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.beginTransaction();
                    Iterator<WorkList> it = arrayList.iterator();
                    while (it.hasNext()) {
                        WorkList next = it.next();
                        try {
                            // back13 receives local_create_time as a Long. The column has text
                            // affinity, so SQLite stores the digits as text, which is why the
                            // lookups by back13 compare against strings.
                            writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val,parent_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.id), next.workgroup_id, next.post_uid, next.post_nickname, next.task_status, next.start_time, next.end_time, next.second_line, next.repeat_name, next.content, next.repeat_end_time, next.do_uid, next.do_nickname, next.create_time, next.finish_time, Integer.valueOf(next.attachment_type), next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, Integer.valueOf(next.multi_do_user_num), next.category, Integer.valueOf(next.multi_task_id), Integer.valueOf(next.multi_finish_num), next.attachment_url, next.remind_time, next.current_time, Integer.valueOf(next.is_filed), next.filed_time, 0, Long.valueOf(next.local_create_time), next.audio, next.duration, next.period_schedule_val, next.parent_id});
                        } catch (SQLException e) {
                            Log.w("DB", "insert  e=" + e);
                            writableDatabase.setTransactionSuccessful();
                            writableDatabase.endTransaction();
                            writableDatabase.close();
                            return false;
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Drops the user's works table outright rather than emptying it. Until the next insert,
     * replace or insertFromTodo recreates it, reads return their empty defaults and isEmpty
     * reports true.
     */
    public void clear(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            try {
                writableDatabase.execSQL("drop table if exists " + this.namestr);
                writableDatabase.close();
            } catch (SQLException e) {
                writableDatabase.close();
            }
        }
    }

    /**
     * Counts rows by running a full select. A missing table throws inside the try, the count stays
     * 0 and the method returns true, so an empty table and one that was never created look the
     * same to callers.
     */
    public boolean isEmpty(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            int count = 0;
            try {
                Cursor cursor = writableDatabase.rawQuery("select * from " + this.namestr, null);
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
            }
            writableDatabase.close();
            return count == 0;
        }
    }

    /**
     * Returns the works row with the given id, or null when there is none or the query fails.
     * Columns 0 to 26 map in order, then is_filed at 28, filed_time at 29 and audio to
     * period_schedule_val at 32 to 34. c_time, back12, back13 and back14 are not read back, and
     * parent_id is looked up by name.
     */
    public WorkList select(String id, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where id=?", new String[]{id});
                // id is the primary key, so at most one row can match and reading only the first
                // loses nothing.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id")));
                    cursor.close();
                    writableDatabase.close();
                    return workList;
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return null;
        }
    }

    /**
     * Returns all works rows sharing a multi_task_id, or null rather than an empty list when none
     * match, so callers must check for null. No order clause is given. The id arrives as text and
     * integer affinity converts it for the comparison, so '7' matches 7.
     */
    public ArrayList<WorkList> select_bymulid(String multiTaskId, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where multi_task_id=?", new String[]{multiTaskId});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    // The loop runs getCount times, reads the row the cursor sits on and then
                    // advances. Every list reader in this class uses the same pattern.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Finds works rows by back13. Only the batch inserts, insert with a list and insertFromTodo,
     * fill it, using local_create_time. Rows written by update, replace or the single insert hold
     * an empty back13 and never match a real time. Returns null when nothing matches.
     */
    public ArrayList<WorkList> select_bymul_time(String time, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where back13=?", new String[]{time});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Returns all works rows ordered by start_time ascending, compared as text, with null start
     * times first. With reverse, each row is inserted at index 0, which flips the order: start
     * times A < B < C come back as C, B, A. Returns null for an empty or missing table.
     */
    public ArrayList<WorkList> select(String myuid, boolean reverse) {
        WorkList workList;
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " order by start_time", null);
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (reverse) {
                            workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id")));
                            arrayList.add(0, workList);
                        } else {
                            workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id")));
                            arrayList.add(workList);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Counts distinct items across the works and sending tables. In works, rows with multi_task_id
     * above 0 collapse to one entry per multi-task, and the others count by id. In sending, rows
     * count once per distinct c_time. Example: works rows (id 1, multi 0), (id 2, multi 5) and (id
     * 3, multi 5) give 2, sending c_times 100, 100 and 200 give 2, so the result is 4.
     */
    public int getnum(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            HashSet<Integer> hashSet = new HashSet<>();
            Cursor cursor = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " order by start_time", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int id = cursor.getInt(0);
                        // Index 23 is multi_task_id in the works schema; getInt returns 0 for a
                        // null value, so such rows count by their own id.
                        int multiTaskId = cursor.getInt(23);
                        // Works of one multi-task count once
                        if (multiTaskId > 0) {
                            hashSet.add(Integer.valueOf(multiTaskId));
                        } else {
                            hashSet.add(Integer.valueOf(id));
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            HashSet<Long> sendingSet = new HashSet<>();
            // namestr is switched to the sending table inside the same locked call. An exception
            // from either query only leaves that part's set empty, and the other part still
            // counts.
            this.namestr = SENDINGWORKS + myuid;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // Index 27 is c_time in the sending schema, read as a long so that equal
                        // times collapse in the set.
                        sendingSet.add(Long.valueOf(cursor.getLong(27)));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return hashSet.size() + sendingSet.size();
        }
    }

    /**
     * Like the two-argument select, but keeps only rows whose is_delete is the text '0' and orders
     * by create_time. Rows whose flag is null or '1' are left out, and the result is null when
     * nothing qualifies.
     */
    public ArrayList<WorkList> select_notdel(String myuid, boolean reverse) {
        WorkList workList;
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where is_delete ='0' order by create_time", null);
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (reverse) {
                            workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id")));
                            arrayList.add(0, workList);
                        } else {
                            workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id")));
                            arrayList.add(workList);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Returns works rows whose content contains the keyword, ordered by start_time. The keyword
     * sits between % wildcards, so any % or _ inside it also acts as a wildcard, and SQLite's LIKE
     * ignores case only for ASCII letters. A null keyword becomes the text %null% through string
     * concatenation.
     */
    public ArrayList<WorkList> select(String myuid, String keyword, boolean reverse) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where content like ? order by start_time", new String[]{"%" + keyword + "%"});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Searches the works table by content, then the sending table by content or approve_number.
     * Sending matches are appended after the works matches, and each part is ordered by start_time
     * on its own, not merged. Returns null only when neither part finds anything.
     */
    public ArrayList<WorkList> select_search_store(String myuid, String keyword) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            String pattern = "%" + keyword + "%";
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where content like ? order by start_time", new String[]{pattern});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            this.namestr = SENDINGWORKS + myuid;
            try {
                // Sending rows go through the longer constructor because their column layout
                // differs from works, with c_time read as a long at index 27.
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where content like ? or approve_number like ? order by start_time", new String[]{pattern, pattern});
                if (cursor != null && cursor.getCount() > 0) {
                    // The works query may have produced no list, so the list is created here the
                    // first time a sending row is found.
                    if (arrayList == null) {
                        arrayList = new ArrayList<>();
                    }
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41)));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.w("workdb", "select_sending: e=" + e);
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Picks one works row among those whose back13 equals time, which is written as digits into a
     * quoted literal. A non-empty doUid selects the first row with that do_uid. doNickname is
     * tried only when doUid is empty. If the chosen key finds nothing, or both keys are empty, the
     * first row by start_time is returned. Example: rows with do_uid u1 and u2 and doUid "u3" give
     * the u1 row. Returns null when no row has that back13.
     */
    public WorkList select_bytime(String myuid, long time, String doUid, String doNickname) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            WorkList workList = null;
            try {
                // back13 holds local_create_time digits stored as text, and Java prints a long
                // with the same digits, so the literal matches the stored value exactly.
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where back13 ='" + time + "' order by start_time", null);
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (arrayList != null && arrayList.size() > 0) {
                // Prefer the work of the given receiver, else fall back to the first one
                if (!TextUtils.isEmpty(doUid)) {
                    Iterator<WorkList> it = arrayList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        WorkList next = it.next();
                        if (doUid.equals(next.do_uid)) {
                            workList = next;
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(doNickname)) {
                    Iterator<WorkList> it = arrayList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        WorkList next = it.next();
                        if (doNickname.equals(next.do_nickname)) {
                            workList = next;
                            break;
                        }
                    }
                }
                if (workList != null) {
                    // cursor is non-null here because the list is only built from a cursor that
                    // returned rows.
                    cursor.close();
                    writableDatabase.close();
                    arrayList.clear();
                    return workList;
                }
                cursor.close();
                writableDatabase.close();
                WorkList first = arrayList.get(0);
                arrayList.clear();
                return first;
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return null;
        }
    }

    /**
     * Returns the largest id in the works table by loading the row that holds max(id). Returns 0
     * when the table is empty or missing, which a caller cannot tell apart from a stored id of 0.
     */
    public int getmaxinfo(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            int maxId = 0;
            try {
                // The subquery yields a single value, so at most one row is returned, since ids
                // are unique.
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where id = (select max(id) from " + this.namestr + ")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    maxId = cursor.getInt(0);
                    cursor.close();
                    writableDatabase.close();
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return maxId;
        }
    }

    /**
     * Returns the largest c_time in the works table; the deal_time column is not consulted. c_time
     * has text affinity there, so the maximum is the greatest string: '9' beats '10', and values
     * order as times only when they all have the same length. Returns an empty string when there
     * are no rows or every c_time is null.
     */
    public String getmaxdeal_time(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            String maxTime = "";
            try {
                cursor = writableDatabase.rawQuery("select c_time from " + this.namestr + " where c_time = (select max(c_time) from " + this.namestr + ")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    maxTime = cursor.getString(0);
                    cursor.close();
                    writableDatabase.close();
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return maxTime;
        }
    }

    /**
     * Works in two steps. It finds the largest deal_time by string order, then reads content from
     * a row with exactly that deal_time; when several rows share it, whichever the second query
     * returns first wins. Returns an empty string if the table is empty, every deal_time is null
     * or empty, or a query fails.
     */
    public String getlast_content(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            String content = "";
            String dealTime = null;
            try {
                cursor = writableDatabase.rawQuery("select deal_time from " + this.namestr + " where deal_time = (select max(deal_time) from " + this.namestr + ")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    dealTime = cursor.getString(0);
                    cursor.close();
                }
                // The second query runs only when a non-empty time was found. A null maximum,
                // which happens when every deal_time is null, skips it and leaves content empty.
                if (!TextUtils.isEmpty(dealTime)) {
                    cursor = writableDatabase.rawQuery("select content from " + this.namestr + " where deal_time =?", new String[]{dealTime});
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        content = cursor.getString(0);
                        cursor.close();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return content;
        }
    }

    /**
     * Returns the rows soft-deleted by set_work_delete, those with is_delete '1', ordered by
     * start_time, or null when there are none.
     */
    public ArrayList<WorkList> getremovedlist(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where is_delete='1' order by start_time", null);
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Sets task_status of one works row. The id is an int written into a quoted literal that
     * integer affinity converts. Returns true even when no row has that id.
     */
    public boolean update_status(int id, String status, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + uid;
            String sql = "update " + this.namestr + " set task_status=? where id='" + id + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{status});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Soft delete: sets is_delete to '1' and keeps the row. The row then drops out of
     * select_notdel, select_for_store and select_sent_task and shows up in getremovedlist. delete
     * and deleteAll remove rows for real.
     */
    public boolean set_work_delete(int id, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + uid;
            String sql = "update " + this.namestr + " set is_delete=? where id='" + id + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{"1"});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Sets is_filed and filed_time of one works row by id. The status is stored as an integer and
     * the time as given.
     */
    public boolean set_filed_status(int id, int status, String filedTime, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + uid;
            String sql = "update " + this.namestr + " set is_filed=?,filed_time=? where id='" + id + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{Integer.valueOf(status), filedTime});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Marks a batch of works rows as filed, is_filed 1, with one shared filed time, in one
     * transaction. Unlike the insert batches, a failing row ends the transaction without marking
     * it successful, so every update of the batch is rolled back and false is returned. An empty
     * list commits nothing and returns true.
     */
    public boolean filedWorks(ArrayList<WorkList> arrayList, String filedTime, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + uid;
            writableDatabase.beginTransaction();
            Iterator<WorkList> it = arrayList.iterator();
            while (it.hasNext()) {
                try {
                    writableDatabase.execSQL("update " + this.namestr + " set is_filed=?,filed_time=? where id='" + it.next().id + "'", new Object[]{1, filedTime});
                } catch (SQLException e) {
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return false;
                }
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            writableDatabase.close();
            return true;
        }
    }

    /**
     * Sets is_filed and filed_time on every works row of one multi-task, the same grouping that
     * getnum counts as a single item.
     */
    public boolean set_filed_status_multi(int multi_task_id, int isFiled, String filed_time, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + uid;
            String sql = "update " + this.namestr + " set is_filed=?,filed_time=? where multi_task_id='" + multi_task_id + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{Integer.valueOf(isFiled), filed_time});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Sets is_ignore to '1' on one works row and leaves is_filed alone, unlike set_ignore_multi.
     */
    public boolean set_ignore(int id, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + uid;
            String sql = "update " + this.namestr + " set is_ignore=? where id='" + id + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{"1"});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * For every row of a multi-task, one statement marks it filed, is_filed 1, with the given time
     * and also ignored, is_ignore '1'.
     */
    public boolean set_ignore_multi(int multi_task_id, String filed_time, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + uid;
            String sql = "update " + this.namestr + " set is_filed=?,filed_time=?,is_ignore=? where multi_task_id='" + multi_task_id + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{1, filed_time, "1"});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Adds a batch to the sending table, which has no primary key, so the same id can be stored
     * twice. Rows are later found by c_time, taken from local_create_time, and rows written with
     * one local_create_time form a group for select_multi_sending. A failing row keeps earlier
     * rows committed and returns false; null or empty input returns false.
     */
    public boolean insert_sending(ArrayList<WorkList> arrayList, String myuid) {
        synchronized (lock) {
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    this.namestr = SENDINGWORKS + myuid;
                    try {
                        writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, parent_id text, approve_number text, s_title text)");
                    } catch (SQLException e) {
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.beginTransaction();
                    Iterator<WorkList> it = arrayList.iterator();
                    while (it.hasNext()) {
                        WorkList next = it.next();
                        try {
                            // Several columns hold other WorkList fields: back12 gets ccnum,
                            // back13 gets ccname, title gets period_summary_name and back14 gets
                            // repeat_stop_time. parent_id and s_title are not written and stay
                            // null.
                            writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14,approve_number) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.id), next.workgroup_id, next.post_uid, next.post_nickname, next.task_status, next.start_time, next.end_time, next.second_line, next.repeat_name, next.content, next.repeat_end_time, next.do_uid, next.do_nickname, next.create_time, next.finish_time, Integer.valueOf(next.attachment_type), next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, Integer.valueOf(next.multi_do_user_num), next.category, Integer.valueOf(next.multi_task_id), Integer.valueOf(next.multi_finish_num), next.attachment_url, next.remind_time, Long.valueOf(next.local_create_time), Integer.valueOf(next.is_filed), next.filed_time, Integer.valueOf(next.ccnum), next.ccname, next.period_summary_name, next.audio, next.duration, next.period_schedule_val, next.repeat_stop_time, next.approve_number});
                        } catch (SQLException e) {
                            Log.w("DB", "insert  e=" + e);
                            writableDatabase.setTransactionSuccessful();
                            writableDatabase.endTransaction();
                            writableDatabase.close();
                            return false;
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the first sending row with the given c_time, or null. The declared type long gives
     * c_time numeric affinity, so the quoted literal is compared as a number and matches the
     * stored value.
     */
    public WorkList select_sending(long cTime, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENDINGWORKS + myuid;
            Cursor cursor = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where c_time='" + cTime + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41));
                    cursor.close();
                    writableDatabase.close();
                    return workList;
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return null;
        }
    }

    /**
     * Returns every sending row sharing one c_time, the group that insert_sending wrote with one
     * local_create_time, or null when none match.
     */
    public ArrayList<WorkList> select_multi_sending(long cTime, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENDINGWORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where c_time='" + cTime + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41)));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Returns the user's sending rows except those of category '6', which it deletes from the
     * table in the same locked call, so a second call no longer sees them. Returns null when the
     * table is empty or missing, and an empty list when every row was category '6'.
     */
    public ArrayList<WorkList> select_sending(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENDINGWORKS + myuid;
            Cursor cursor = null;
            ArrayList<Long> deleteTimes = null;
            ArrayList<WorkList> result = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41));
                        // Category 6 rows are not returned but removed from the sending table below
                        if ("6".equals(workList.category)) {
                            if (deleteTimes == null) {
                                deleteTimes = new ArrayList<>();
                            }
                            deleteTimes.add(Long.valueOf(workList.local_create_time));
                        } else {
                            result.add(workList);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.w("workdb", "select_sending: e=" + e);
            }
            if (cursor != null) {
                cursor.close();
            }
            // The deletes run after the cursor is closed, with namestr still naming the sending
            // table. Each delete removes every sending row with that c_time, whatever its
            // category. The loop stops at the first failure, leaving later times in place.
            if (deleteTimes != null && deleteTimes.size() > 0) {
                Iterator<Long> it = deleteTimes.iterator();
                while (it.hasNext()) {
                    String sql = "delete from " + this.namestr + " where c_time='" + it.next().longValue() + "'";
                    try {
                        writableDatabase.execSQL(sql);
                    } catch (SQLException e) {
                        break;
                    }
                }
            }
            writableDatabase.close();
            return result;
        }
    }

    /**
     * Removes every sending row with the given c_time, the whole group of one send. Returns true
     * even if none matched.
     */
    public boolean delete_sending(long cTime, String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENDINGWORKS + myuid;
            String sql = "delete from " + this.namestr + " where c_time='" + cTime + "'";
            try {
                writableDatabase.execSQL(sql);
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Writes sendsuccess on every sending row of one c_time group, so all rows of a multi-row send
     * share one status.
     */
    public boolean set_sending_status(long cTime, String uid, String status) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENDINGWORKS + uid;
            String sql = "update " + this.namestr + " set sendsuccess=? where c_time='" + cTime + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{status});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Combines works rows not soft-deleted, ordered by create_time, with sending rows of category
     * '2' appended after them. Returns null only when both parts are empty.
     */
    public ArrayList<WorkList> select_for_store(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where is_delete ='0' order by create_time", null);
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            this.namestr = SENDINGWORKS + myuid;
            try {
                // The sending part has neither an is_delete filter nor an order clause, so its
                // rows follow whatever order SQLite returns.
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where category ='2'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41));
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(workList);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.w("workdb", "select_sending: e=" + e);
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Returns works rows the user posted, those whose post_uid equals myuid, that are not
     * soft-deleted, newest create_time first. Returns null when none match.
     */
    public ArrayList<WorkList> select_sent_task(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = WORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where post_uid =? and is_delete ='0' order by create_time desc", new String[]{myuid});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28), cursor.getString(29), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(cursor.getColumnIndex("parent_id"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Appends one row to the sent table, creating the table if needed; with no primary key,
     * repeating a call stores a duplicate. Uses the same field-to-column mapping as insert_sending
     * plus parent_id and s_title, but leaves approve_number null. Null input returns false before
     * the database is opened.
     */
    public boolean insert_sent(WorkList workList, String myuid) {
        synchronized (lock) {
            if (workList == null) {
                return false;
            }
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            try {
                writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, parent_id text, approve_number text, s_title text)");
                writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14,parent_id,s_title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(workList.id), workList.workgroup_id, workList.post_uid, workList.post_nickname, workList.task_status, workList.start_time, workList.end_time, workList.second_line, workList.repeat_name, workList.content, workList.repeat_end_time, workList.do_uid, workList.do_nickname, workList.create_time, workList.finish_time, Integer.valueOf(workList.attachment_type), workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete, Integer.valueOf(workList.multi_do_user_num), workList.category, Integer.valueOf(workList.multi_task_id), Integer.valueOf(workList.multi_finish_num), workList.attachment_url, workList.remind_time, Long.valueOf(workList.local_create_time), Integer.valueOf(workList.is_filed), workList.filed_time, Integer.valueOf(workList.ccnum), workList.ccname, workList.period_summary_name, workList.audio, workList.duration, workList.period_schedule_val, workList.repeat_stop_time, workList.parent_id, workList.s_title});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                Log.w("DB", "insert  e=" + e);
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Batch form that also writes approve_number. All inserts share one try block, so the first
     * failure keeps earlier rows committed and returns false. sort_all_sent relies on this method
     * to write rows back in list order.
     */
    public boolean insert_sent(ArrayList<WorkList> arrayList, String myuid) {
        synchronized (lock) {
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    this.namestr = SENTWORKS + myuid;
                    try {
                        writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, parent_id text, approve_number text, s_title text)");
                    } catch (SQLException e) {
                        writableDatabase.close();
                        return false;
                    }
                    // The transaction starts only after the table is known to exist. A failed
                    // create returns early and never leaves a transaction open.
                    writableDatabase.beginTransaction();
                    try {
                        Iterator<WorkList> it = arrayList.iterator();
                        while (it.hasNext()) {
                            WorkList next = it.next();
                            writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14,parent_id,approve_number,s_title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.id), next.workgroup_id, next.post_uid, next.post_nickname, next.task_status, next.start_time, next.end_time, next.second_line, next.repeat_name, next.content, next.repeat_end_time, next.do_uid, next.do_nickname, next.create_time, next.finish_time, Integer.valueOf(next.attachment_type), next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, Integer.valueOf(next.multi_do_user_num), next.category, Integer.valueOf(next.multi_task_id), Integer.valueOf(next.multi_finish_num), next.attachment_url, next.remind_time, Long.valueOf(next.local_create_time), Integer.valueOf(next.is_filed), next.filed_time, Integer.valueOf(next.ccnum), next.ccname, next.period_summary_name, next.audio, next.duration, next.period_schedule_val, next.repeat_stop_time, next.parent_id, next.approve_number, next.s_title});
                        }
                    } catch (SQLException e) {
                        Log.w("DB", "insert  e=" + e);
                        writableDatabase.setTransactionSuccessful();
                        writableDatabase.endTransaction();
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns sent rows posted by myuid, newest create_time first. The is_delete check runs in
     * Java and drops only the text '1', so rows with a null flag are kept, unlike the SQL filters
     * on '0' elsewhere. Returns an empty list, not null, when every row is flagged.
     */
    public ArrayList<WorkList> select_sent(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where post_uid =? order by create_time desc", new String[]{myuid});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41));
                        if (!"1".equals(workList.is_delete)) {
                            arrayList.add(workList);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Returns sent rows posted by myuid whose create_time is strictly greater than createTime as
     * text, newest first, keeping one row per id and category. createTime is bound as a string, so
     * the comparison follows string order. Rows come from the shorter constructor, which reads
     * columns up to index 35 and takes parent_id by name.
     */
    public ArrayList<WorkList> select_sent(String myuid, String createTime) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            HashSet<String> hashSet = new HashSet<>();
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where post_uid =? and create_time>? order by create_time desc", new String[]{myuid, createTime});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(cursor.getColumnIndex("parent_id")));
                        // Skip duplicates of the same id and category
                        if (workList.id > 0 && workList.category != null) {
                            // The key is recorded before the is_delete check, so when the newest
                            // copy is flagged deleted, older copies with the same key are dropped
                            // as well. Rows with an id of 0 or below, or without a category, are
                            // never deduplicated.
                            String key = workList.id + workList.category;
                            if (hashSet.contains(key)) {
                                cursor.moveToNext();
                                continue;
                            } else {
                                hashSet.add(key);
                            }
                        }
                        if (!"1".equals(workList.is_delete)) {
                            arrayList.add(workList);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            hashSet.clear();
            return arrayList;
        }
    }

    /**
     * Keeps one row per id for some categories. For '7', and for '2' and '12' with an id above 0,
     * an existing row with the same id and category is updated in place; otherwise a new row is
     * inserted. Category '6' is never written. Lookups and writes after the table creation sit
     * outside any try block, so an SQLException from them reaches the caller.
     */
    public boolean insert_or_update_sent(WorkList workList, String myuid) {
        synchronized (lock) {
            if (workList == null) {
                return false;
            }
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            try {
                writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, parent_id text, approve_number text, s_title text)");
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
            boolean updated = false;
            if ("7".equals(workList.category)) {
                // The lookup uses id and category together, so the same id under another category
                // gets a row of its own.
                Cursor cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where id='" + workList.id + "' and category ='7'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Category '7' refreshes only the status fields, from task_status to
                    // is_delete. Content and second_line keep the values they were first inserted
                    // with.
                    writableDatabase.execSQL("update " + this.namestr + " set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + workList.id + "' and category ='7'", new Object[]{workList.task_status, workList.finish_time, workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete});
                    updated = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if ("6".equals(workList.category)) {
                // Setting updated without any write keeps category '6' items out of the sent table
                // on this path.
                updated = true;
            }
            if ("2".equals(workList.category) && workList.id > 0) {
                Cursor cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where id='" + workList.id + "' and category ='2'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Categories '2' and '12' also refresh content and second_line, on top of the
                    // status fields that category '7' updates.
                    writableDatabase.execSQL("update " + this.namestr + " set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + workList.id + "' and category ='2'", new Object[]{workList.content, workList.second_line, workList.task_status, workList.finish_time, workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete});
                    updated = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if ("12".equals(workList.category) && workList.id > 0) {
                Cursor cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where id='" + workList.id + "' and category ='12'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    writableDatabase.execSQL("update " + this.namestr + " set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + workList.id + "' and category ='12'", new Object[]{workList.content, workList.second_line, workList.task_status, workList.finish_time, workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete});
                    updated = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!updated) {
                // The insert leaves approve_number null; only the list form of insert_sent fills
                // it.
                writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14,parent_id,s_title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(workList.id), workList.workgroup_id, workList.post_uid, workList.post_nickname, workList.task_status, workList.start_time, workList.end_time, workList.second_line, workList.repeat_name, workList.content, workList.repeat_end_time, workList.do_uid, workList.do_nickname, workList.create_time, workList.finish_time, Integer.valueOf(workList.attachment_type), workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete, Integer.valueOf(workList.multi_do_user_num), workList.category, Integer.valueOf(workList.multi_task_id), Integer.valueOf(workList.multi_finish_num), workList.attachment_url, workList.remind_time, Long.valueOf(workList.local_create_time), Integer.valueOf(workList.is_filed), workList.filed_time, Integer.valueOf(workList.ccnum), workList.ccname, workList.period_summary_name, workList.audio, workList.duration, workList.period_schedule_val, workList.repeat_stop_time, workList.parent_id, workList.s_title});
            }
            writableDatabase.close();
            return true;
        }
    }

    /**
     * Updates an existing sent row by id and category for categories '7', '6', '2' and '12', and
     * never inserts; any other category changes nothing. Returns true even when no row matched.
     * Only the table creation is guarded, so an SQLException from an update reaches the caller.
     */
    public boolean update_sent(WorkList workList, String myuid) {
        synchronized (lock) {
            if (workList == null) {
                return false;
            }
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            try {
                writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, parent_id text, approve_number text, s_title text)");
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
            if ("7".equals(workList.category)) {
                writableDatabase.execSQL("update " + this.namestr + " set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + workList.id + "' and category ='7'", new Object[]{workList.task_status, workList.finish_time, workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete});
            }
            if ("6".equals(workList.category)) {
                writableDatabase.execSQL("update " + this.namestr + " set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + workList.id + "' and category ='6'", new Object[]{workList.task_status, workList.finish_time, workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete});
            }
            if ("2".equals(workList.category)) {
                writableDatabase.execSQL("update " + this.namestr + " set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + workList.id + "' and category ='2'", new Object[]{workList.content, workList.second_line, workList.task_status, workList.finish_time, workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete});
            }
            if ("12".equals(workList.category)) {
                writableDatabase.execSQL("update " + this.namestr + " set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + workList.id + "' and category ='12'", new Object[]{workList.content, workList.second_line, workList.task_status, workList.finish_time, workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete});
            }
            writableDatabase.close();
            return true;
        }
    }

    /**
     * Empties the sent table but keeps it, whereas clear drops the works table altogether.
     */
    public void truncate_sent(String myuid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            try {
                writableDatabase.execSQL("delete from " + this.namestr);
                writableDatabase.close();
            } catch (SQLException e) {
                writableDatabase.close();
            }
        }
    }

    /**
     * Writes sendsuccess on every sent row with the given c_time, matched numerically through the
     * column's affinity.
     */
    public boolean set_sent_status(long cTime, String uid, String status) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            String sql = "update " + this.namestr + " set sendsuccess=? where c_time='" + cTime + "'";
            try {
                writableDatabase.execSQL(sql, new Object[]{status});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Removes every sent row with the given c_time, however many share it.
     */
    public boolean delete_sent(long cTime, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            String sql = "delete from " + this.namestr + " where c_time='" + cTime + "'";
            try {
                writableDatabase.execSQL(sql);
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Removes sent rows matching both id and category; the same id under another category stays.
     */
    public boolean delete_sent(int id, String category, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            String sql = "delete from " + this.namestr + " where id='" + id + "' and category =?";
            try {
                writableDatabase.execSQL(sql, new Object[]{category});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Like the id and category delete, but also removes rows whose parent_id is that id, within
     * the same category. For id 8 and category '2', it removes row 8 and its direct children of
     * category '2'.
     */
    public boolean delete_sent_all(int id, String category, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            String sql = "delete from " + this.namestr + " where (id='" + id + "' or parent_id='" + id + "') and category =?";
            try {
                writableDatabase.execSQL(sql, new Object[]{category});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Removes every sent row of one category, for any poster.
     */
    public boolean delete_sent_by_category(String category, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            String sql = "delete from " + this.namestr + " where category =?";
            try {
                writableDatabase.execSQL(sql, new Object[]{category});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Purges sent rows flagged is_delete '1'; rows whose flag is null stay.
     */
    public boolean delete_sent_deleted(String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            String sql = "delete from " + this.namestr + " where is_delete ='1'";
            try {
                writableDatabase.execSQL(sql);
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Rewrites the sent table in create_time order, newest first, by reading it, emptying it and
     * inserting the rows back. Only what select_sent returns goes back, so rows of other posters
     * and rows flagged '1' are removed for good. Its three steps each take the lock separately,
     * and the method returns true whether or not anything was rewritten.
     */
    public boolean sort_all_sent(String uid) {
        ArrayList<WorkList> sentList = select_sent(uid);
        if (sentList != null && sentList.size() > 0) {
            truncate_sent(uid);
            insert_sent(sentList, uid);
        }
        return true;
    }

    /**
     * Returns the newest sent row whose is_delete is '0', or null. 'limit 0,1' means offset 0 and
     * one row. Unlike select_sent, there is no post_uid filter.
     */
    public WorkList get_last_sent(String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            Cursor cursor = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where is_delete ='0' order by create_time desc limit 0,1 ", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41));
                    cursor.close();
                    writableDatabase.close();
                    return workList;
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return null;
        }
    }

    /**
     * Searches the whole sent table, with no post_uid filter, newest create_time first. Six fixed
     * keywords, the last compared ignoring case, each add one category value to the query, and the
     * second also searches approve_number. Any other keyword matches content by substring or title
     * exactly. Java then keeps only rows whose create_time is non-empty and not earlier than
     * createTime as text.
     */
    public ArrayList<WorkList> select_search_sent(String keyword, String myuid, String createTime) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                // Category names match all items of that category
                cursor = "任务".equals(keyword) ? writableDatabase.rawQuery("select * from " + this.namestr + " where content like '%" + keyword + "%' or category='2' order by create_time desc", null) : "审批".equals(keyword) ? writableDatabase.rawQuery("select * from " + this.namestr + " where content like '%" + keyword + "%' or approve_number like '%" + keyword + "%' or category='6' order by create_time desc", null) : "汇报".equals(keyword) ? writableDatabase.rawQuery("select * from " + this.namestr + " where content like '%" + keyword + "%' or category='7' order by create_time desc", null) : "投票".equals(keyword) ? writableDatabase.rawQuery("select * from " + this.namestr + " where content like '%" + keyword + "%' or category='12' order by create_time desc", null) : "公告".equals(keyword) ? writableDatabase.rawQuery("select * from " + this.namestr + " where content like '%" + keyword + "%' or category='9' order by create_time desc", null) : "OKR".equalsIgnoreCase(keyword) ? writableDatabase.rawQuery("select * from " + this.namestr + " where content like '%" + keyword + "%' or category='11' order by create_time desc", null) : writableDatabase.rawQuery("select * from " + this.namestr + " where content like ? or title=? order by create_time desc", new String[]{"%" + keyword + "%", String.valueOf(keyword)});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41));
                        // The comparison is inclusive here, unlike the strict greater-than in
                        // select_sent. Rows with a missing create_time never pass, so an empty
                        // list rather than null comes back when the query matched only such rows
                        // or older ones.
                        if (!TextUtils.isEmpty(workList.create_time) && workList.create_time.compareTo(createTime) >= 0) {
                            arrayList.add(workList);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Sets task_status of the sent row matching id and category; rows with the same id under other
     * categories are left alone.
     */
    public boolean set_sent_taskstatus(int id, String category, String status, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + uid;
            String sql = "update " + this.namestr + " set task_status=? where id='" + id + "' and category =?";
            try {
                writableDatabase.execSQL(sql, new Object[]{status, category});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Merges a batch of to-do items in one transaction. Items the user posted are first mirrored
     * into the sent table. Then each category '2' item is inserted into works unless a row with
     * its id already exists, and that existing row is left untouched. Items of other categories
     * never reach the works table. Null or empty input returns false.
     */
    public boolean insertFromTodo(ArrayList<WorkList> arrayList, String myuid) {
        synchronized (lock) {
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    this.namestr = WORKS + myuid;
                    try {
                        writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text, parent_id text)");
                    } catch (SQLException e) {
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.beginTransaction();
                    Iterator<WorkList> it = arrayList.iterator();
                    while (it.hasNext()) {
                        WorkList next = it.next();
                        // Only post_uid decides whether an item is mirrored into the sent table.
                        if (next.post_uid.equals(myuid)) {
                            // Own items are mirrored into the sent table: update an existing row or insert a new one
                            String sentTable = SENTWORKS + myuid;
                            Cursor cursor = null;
                            // Any error in the sent-table step is printed and skipped, including a
                            // missing sent table, which this method does not create. The item
                            // still goes on to the works step.
                            try {
                                boolean updated = false;
                                boolean handled = false;
                                if ("7".equals(next.category)) {
                                    cursor = writableDatabase.rawQuery("select * from " + sentTable + " where id='" + next.id + "' and category ='7'", null);
                                    if (cursor != null && cursor.getCount() > 0) {
                                        writableDatabase.execSQL("update " + sentTable + " set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + next.id + "' and category ='7'", new Object[]{next.task_status, next.finish_time, next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete});
                                        updated = true;
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    handled = true;
                                }
                                if ("6".equals(next.category)) {
                                    cursor = writableDatabase.rawQuery("select * from " + sentTable + " where id='" + next.id + "' and category ='6'", null);
                                    if (cursor != null && cursor.getCount() > 0) {
                                        writableDatabase.execSQL("update " + sentTable + " set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + next.id + "' and category ='6'", new Object[]{next.task_status, next.finish_time, next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete});
                                        updated = true;
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    handled = true;
                                }
                                if ("2".equals(next.category) && next.id > 0) {
                                    cursor = writableDatabase.rawQuery("select * from " + sentTable + " where id='" + next.id + "' and category ='2'", null);
                                    if (cursor != null && cursor.getCount() > 0) {
                                        // The category '2' mirror also copies end_time, which
                                        // insert_or_update_sent and update_sent leave unchanged.
                                        writableDatabase.execSQL("update " + sentTable + " set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=?,end_time=? where id='" + next.id + "' and category ='2'", new Object[]{next.content, next.second_line, next.task_status, next.finish_time, next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, next.end_time});
                                        updated = true;
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    handled = true;
                                }
                                if ("12".equals(next.category) && next.id > 0) {
                                    cursor = writableDatabase.rawQuery("select * from " + sentTable + " where id='" + next.id + "' and category ='12'", null);
                                    if (cursor != null && cursor.getCount() > 0) {
                                        writableDatabase.execSQL("update " + sentTable + " set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='" + next.id + "' and category ='12'", new Object[]{next.content, next.second_line, next.task_status, next.finish_time, next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete});
                                        updated = true;
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    handled = true;
                                }
                                // handled stays false for categories other than the four above,
                                // and for '2' or '12' with an id of 0 or below, so such items are
                                // neither updated nor inserted in the sent table.
                                if (!updated && handled) {
                                    // This insert writes neither approve_number nor s_title, so
                                    // both stay null on rows created through this path.
                                    writableDatabase.execSQL("insert into " + sentTable + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14,parent_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.id), next.workgroup_id, next.post_uid, next.post_nickname, next.task_status, next.start_time, next.end_time, next.second_line, next.repeat_name, next.content, next.repeat_end_time, next.do_uid, next.do_nickname, next.create_time, next.finish_time, Integer.valueOf(next.attachment_type), next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, Integer.valueOf(next.multi_do_user_num), next.category, Integer.valueOf(next.multi_task_id), Integer.valueOf(next.multi_finish_num), next.attachment_url, next.remind_time, Long.valueOf(next.local_create_time), Integer.valueOf(next.is_filed), next.filed_time, Integer.valueOf(next.ccnum), next.ccname, next.period_summary_name, next.audio, next.duration, next.period_schedule_val, next.repeat_stop_time, next.parent_id});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        // Category '2' is the only category this method stores in works; other
                        // items stop after the sent-table step.
                        if (next.category.equals("2")) {
                            // Existence is checked by id alone, which matches the works primary
                            // key, so an existing row blocks the insert whatever its other fields
                            // hold.
                            Cursor cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where id='" + next.id + "'", null);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.close();
                            } else {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                try {
                                    // This insert omits parent_id, which stays null, and stores
                                    // local_create_time in back13, as the list insert does.
                                    writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.id), next.workgroup_id, next.post_uid, next.post_nickname, next.task_status, next.start_time, next.end_time, next.second_line, next.repeat_name, next.content, next.repeat_end_time, next.do_uid, next.do_nickname, next.create_time, next.finish_time, Integer.valueOf(next.attachment_type), next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, Integer.valueOf(next.multi_do_user_num), next.category, Integer.valueOf(next.multi_task_id), Integer.valueOf(next.multi_finish_num), next.attachment_url, next.remind_time, next.current_time, Integer.valueOf(next.is_filed), next.filed_time, 0, Long.valueOf(next.local_create_time), next.audio, next.duration, next.period_schedule_val});
                                } catch (SQLException e) {
                                    Log.w("DB", "insert  e=" + e);
                                    // A failed works insert commits everything the batch has
                                    // written so far, in both tables, and returns false.
                                    writableDatabase.setTransactionSuccessful();
                                    writableDatabase.endTransaction();
                                    writableDatabase.close();
                                    return false;
                                }
                            }
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the user's own category '2' sent rows for one multi_task_id, newest first, skipping
     * rows flagged '1'. The multi_task_id is written into the SQL as a number.
     */
    public ArrayList<WorkList> select_sent_multasks(String myuid, int multi_task_id) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = SENTWORKS + myuid;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                cursor = writableDatabase.rawQuery("select * from " + this.namestr + " where post_uid =? and category ='2' and multi_task_id = " + multi_task_id + " order by create_time desc", new String[]{myuid});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        WorkList workList = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(cursor.getColumnIndex("parent_id")));
                        if (!"1".equals(workList.is_delete)) {
                            arrayList.add(workList);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Appends a batch to the all-works table, filling all 44 columns, including sort_time, which
     * select_all and search_all order by. With no primary key, inserting the same item twice
     * stores it twice; delete_all or delete_all_by_category clear old rows first. A failing row
     * keeps earlier rows committed and returns false.
     */
    public boolean insert_all(ArrayList<WorkList> arrayList, String myuid) {
        synchronized (lock) {
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    this.namestr = ALLWORKS + myuid;
                    try {
                        writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, ma_id text,period_summary_val text,sort_time text,approve_number text,back_to_sender text,to_sender text, s_title text)");
                    } catch (SQLException e) {
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.beginTransaction();
                    try {
                        Iterator<WorkList> it = arrayList.iterator();
                        while (it.hasNext()) {
                            WorkList next = it.next();
                            // back_to_sender and to_sender are bound as integers into text
                            // columns, so SQLite stores their digits as text and they read back as
                            // strings.
                            writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14,ma_id,period_summary_val,sort_time,approve_number,back_to_sender,to_sender,s_title) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.id), next.workgroup_id, next.post_uid, next.post_nickname, next.task_status, next.start_time, next.end_time, next.second_line, next.repeat_name, next.content, next.repeat_end_time, next.do_uid, next.do_nickname, next.create_time, next.finish_time, Integer.valueOf(next.attachment_type), next.sendsuccess, next.is_ignore, next.deal_time, next.is_read, next.is_delete, Integer.valueOf(next.multi_do_user_num), next.category, Integer.valueOf(next.multi_task_id), Integer.valueOf(next.multi_finish_num), next.attachment_url, next.remind_time, Long.valueOf(next.local_create_time), Integer.valueOf(next.is_filed), next.filed_time, Integer.valueOf(next.ccnum), next.ccname, next.period_summary_name, next.audio, next.duration, next.period_schedule_val, next.repeat_stop_time, next.ma_id, next.period_summary_val, next.sort_time, next.approve_number, Integer.valueOf(next.getBack_to_sender()), Integer.valueOf(next.getTo_sender()), next.getS_title()});
                        }
                    } catch (SQLException e) {
                        Log.w("DB", "insert  e=" + e);
                        writableDatabase.setTransactionSuccessful();
                        writableDatabase.endTransaction();
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stores attendance records in the all-works table as category '17' rows, so they page and
     * sort with the other items. id comes from getId_n, content and second_line from the two text
     * fields, repeat_name from the schedule id and period_schedule_val from the schedule.
     * attachment_type comes from isEnabled_n, and the date fills both create_time and sort_time.
     * Other columns stay null.
     */
    public boolean insert_all_signs(ArrayList<AttendanceInfo> attendanceInfos, String myuid) {
        synchronized (lock) {
            if (attendanceInfos != null) {
                if (attendanceInfos.size() != 0) {
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    this.namestr = ALLWORKS + myuid;
                    try {
                        writableDatabase.execSQL("create table if not exists " + this.namestr + " (id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text, ma_id text,period_summary_val text,sort_time text,approve_number text,back_to_sender text,to_sender text, s_title text)");
                    } catch (SQLException e) {
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.beginTransaction();
                    try {
                        Iterator<AttendanceInfo> it = attendanceInfos.iterator();
                        while (it.hasNext()) {
                            AttendanceInfo next = it.next();
                            writableDatabase.execSQL("insert into " + this.namestr + " (id,workgroup_id,content,second_line,repeat_name,create_time,category,period_schedule_val,attachment_type,sort_time) values (?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(next.getId_n()), next.getTeam_id(), next.getTxt1(), next.getTxt2(), next.getSchedule_id(), next.getDate(), "17", next.getSchedule(), Integer.valueOf(next.isEnabled_n()), next.getDate()});
                        }
                    } catch (SQLException e) {
                        Log.w("DB", "insert  e=" + e);
                        writableDatabase.setTransactionSuccessful();
                        writableDatabase.endTransaction();
                        writableDatabase.close();
                        return false;
                    }
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Empties the all-works table but keeps it, so the next insert_all needs no create step.
     */
    public void delete_all(String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = ALLWORKS + uid;
            try {
                writableDatabase.execSQL("delete from " + this.namestr);
                writableDatabase.close();
            } catch (SQLException e) {
                writableDatabase.close();
            }
        }
    }

    /**
     * Removes every all-works row of one category; with category '17' this removes all attendance
     * rows written by insert_all_signs.
     */
    public void delete_all_by_category(String uid, String category) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = ALLWORKS + uid;
            try {
                writableDatabase.execSQL("delete from " + this.namestr + " where category =?", new Object[]{category});
                writableDatabase.close();
            } catch (SQLException e) {
                writableDatabase.close();
            }
        }
    }

    /**
     * Returns one page of the all-works table, newest sort_time first. page is zero-based: page 2
     * with pageSize 20 gives offset 40, so rows 41 to 60 come back. A null category or '0' means
     * every category. Returns null when the page is empty, lies past the end, or the table is
     * missing.
     */
    public ArrayList<WorkList> select_all(String uid, String category, int page, int pageSize) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = ALLWORKS + uid;
            int offset = page * pageSize;
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                // offset and pageSize are written into the SQL as numbers; SQLite treats a
                // negative limit as no upper bound, so pageSize must be positive for paging to
                // hold.
                cursor = (category == null || "0".equals(category)) ? writableDatabase.rawQuery("select * from " + this.namestr + " order by sort_time desc limit " + offset + "," + pageSize, null) : writableDatabase.rawQuery("select * from " + this.namestr + " where category =? order by sort_time desc limit " + offset + "," + pageSize, new String[]{category});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41), cursor.getString(42), cursor.getString(43)));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.w("workdb", "select_all Exception e: " + e);
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Substring search over content, title and approve_number in the all-works table, optionally
     * limited to one category, newest sort_time first and without paging. A null category or '0'
     * searches every category.
     */
    public ArrayList<WorkList> search_all(String uid, String keyword, String category) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = ALLWORKS + uid;
            String pattern = "%" + keyword + "%";
            Cursor cursor = null;
            ArrayList<WorkList> arrayList = null;
            try {
                // The parentheses around the three LIKE tests make the category filter apply to
                // all of them; without them AND would bind only to the last test.
                cursor = (category == null || "0".equals(category)) ? writableDatabase.rawQuery("select * from " + this.namestr + " where content like ? or title like ? or approve_number like ? order by sort_time desc", new String[]{pattern, pattern, pattern}) : writableDatabase.rawQuery("select * from " + this.namestr + " where (content like ? or title like ? or approve_number like ?) and category =? order by sort_time desc", new String[]{pattern, pattern, pattern, category});
                if (cursor != null && cursor.getCount() > 0) {
                    arrayList = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        arrayList.add(new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27), cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35), cursor.getString(36), cursor.getString(37), cursor.getString(38), cursor.getString(39), cursor.getString(40), cursor.getString(41), cursor.getString(42), cursor.getString(43)));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.w("workdb", "select_all Exception e: " + e);
            }
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
            return arrayList;
        }
    }

    /**
     * Removes all-works rows matching id and category, including every duplicate left by repeated
     * insert_all calls.
     */
    public boolean delete_from_all(String id, String category, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = ALLWORKS + uid;
            String sql = "delete from " + this.namestr + " where id=? and category =?";
            try {
                writableDatabase.execSQL(sql, new Object[]{id, category});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Sets task_status on all-works rows matching id and category, with both bound as strings;
     * integer affinity converts the id for the comparison.
     */
    public boolean update_status_all(String id, String category, String status, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = ALLWORKS + uid;
            String sql = "update " + this.namestr + " set task_status=? where id=? and category =?";
            try {
                writableDatabase.execSQL(sql, new Object[]{status, id, category});
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }

    /**
     * Overwrites most columns of the all-works row found by id and category, adding sort_time and
     * approve_number to the set that update writes. title, back14, ma_id, period_summary_val,
     * back_to_sender, to_sender and s_title keep their values. back12 becomes 0 and back13 an
     * empty string. The same category appears in the set and where clauses, so this method cannot
     * move a row to another category.
     */
    public boolean update_from_all(WorkList workList, String uid) {
        synchronized (lock) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.namestr = ALLWORKS + uid;
            String sql = "update " + this.namestr + " set workgroup_id=?,post_uid=?,post_nickname=?,task_status=?,start_time=?,end_time=?,second_line=?,repeat_name=?,content=?,repeat_end_time=?,do_uid=?,do_nickname=?,create_time=?,finish_time=?,attachment_type=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=?,multi_do_user_num=?,category=?,multi_task_id=?,multi_finish_num=?,attachment_url=?,remind_time=?,c_time=?,is_filed=?,filed_time=?,back12=?,back13=?,audio=?,duration=?,period_schedule_val=?,sort_time=?,approve_number=? where id='" + workList.id + "' and category =?";
            // The first 36 values fill the set clause in order; the last binds the category
            // placeholder of the where clause.
            Object[] objArr = {workList.workgroup_id, workList.post_uid, workList.post_nickname, workList.task_status, workList.start_time, workList.end_time, workList.second_line, workList.repeat_name, workList.content, workList.repeat_end_time, workList.do_uid, workList.do_nickname, workList.create_time, workList.finish_time, Integer.valueOf(workList.attachment_type), workList.sendsuccess, workList.is_ignore, workList.deal_time, workList.is_read, workList.is_delete, Integer.valueOf(workList.multi_do_user_num), workList.category, Integer.valueOf(workList.multi_task_id), Integer.valueOf(workList.multi_finish_num), workList.attachment_url, workList.remind_time, workList.current_time, Integer.valueOf(workList.is_filed), workList.filed_time, 0, "", workList.audio, workList.duration, workList.period_schedule_val, workList.sort_time, workList.approve_number, workList.category};
            try {
                writableDatabase.execSQL(sql, objArr);
                writableDatabase.close();
                return true;
            } catch (SQLException e) {
                writableDatabase.close();
                return false;
            }
        }
    }
}
