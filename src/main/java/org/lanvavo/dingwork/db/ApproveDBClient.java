/*
 * Stores approval records in a local SQLite file, with one table per user and per kind of list,
 * and reads them back as Approve or WorkList objects. Each table name is a prefix chosen by an
 * integer flag plus the uid. All tables share one column layout, so the same insert, query and
 * parse code serves each of them. The public data methods hold one static lock, point the shared
 * namestr field at the target table, open the writable database, run their SQL and close the
 * database before returning. Server results arrive through replace_Servier, which updates or
 * inserts rows keyed by id and copy_from_uid; the other methods delete, mark, archive, count,
 * search and list those rows.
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

import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.WorkList;

import xtom.frame.util.PreferenceUtil;

/**
 * Single shared helper reached through get. The uid stored when it is built names the table that
 * onCreate makes and that onUpgrade migrates.
 */
public class ApproveDBClient extends SQLiteOpenHelper {

    /**
     * Created by the first get call and returned unchanged by every later one.
     */
    private static ApproveDBClient mClient;
    private static final String DBNAME = "approve4.db";

    /**
     * Application context kept in a static field so onUpgrade can write preferences; get
     * overwrites it on every call.
     */
    private static Context mContext ;
    /**
     * Storing the application context rather than the caller's context means no activity is held
     * by the static field. The uid only counts when no instance exists yet: after get(ctx, "42"),
     * a call to get(ctx, "77") returns the same object, whose myuid is still "42". The data
     * methods still use the uid passed to each of them.
     */
    public static ApproveDBClient get(Context mContext,String uid) {
        ApproveDBClient.mContext = mContext.getApplicationContext();

        ApproveDBClient client = mClient;
        if (client == null) {
            client = new ApproveDBClient(ApproveDBClient.mContext,uid);
            mClient = client;
        }
        return client;
    }

    /**
     * Table name prefixes chosen by proflag in most methods: 0 gives APPROVEOLD, 1 gives APPROVE
     * and any other value gives APPROVEV2. For example, uid "42" with flag 2 names the table
     * approvev242.
     */
    protected static final String APPROVEOLD = "approve";
    protected static final String APPROVE = "approvenew";
    protected static final String APPROVEV2 = "approvev2";
    /**
     * Appended straight after a table name, so it starts with a space. Column order is part of the
     * contract: parseCursorApprove, selectone and select_bytime read the first eighteen columns by
     * position (id at 0 through copy_nickname at 17), and onUpgrade's "select *,''" copy depends
     * on the column count. Moving any of those first eighteen columns breaks the positional reads.
     */
    protected static final String CREATETABLE = " (id integer,post_uid text,approve_status text,title text,post_nickname text,create_time text,deal_time text,is_delete integer,status integer,do_uid text, do_nickname text, do_user_num integer, back1 text,is_filed integer,filed_time text,local_creat_time text,copy_from_uid text," +
            "copy_nickname text,back3 text, " +
            "ma_id text DEFAULT '0',approve_number text," +
            "to_sender text," +
            "s_title text)";
    /**
     * Target table of the current call. Each data method reassigns it inside the lock before
     * building SQL, so nothing depends on the value left by an earlier call.
     */
    String namestr = APPROVE;
    /**
     * Static, so calls made through any instance run one at a time; it guards both database access
     * and the shared namestr field.
     */
    private static Object lock;

    /**
     * uid given when the instance was built. Only onCreate and onUpgrade read it; the data methods
     * take their own uid argument.
     */
    String myuid;

    static {
        lock = new Object();
    }

    /**
     * Schema version 9 is passed to SQLiteOpenHelper, so a file stored under a lower version
     * triggers onUpgrade on the next getWritableDatabase call.
     */
    private ApproveDBClient(Context context,String uid) {
        super(context, DBNAME, null, 9);
        myuid = uid;
    }


    /**
     * Runs only when the database file is first created, so it makes just the APPROVE table for
     * myuid. Every other table is made on demand by the "create table if not exists" step in the
     * insert methods.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Uses myuid rather than a call argument, because this runs from inside whichever data
        // method first opens the database.
        namestr = APPROVE+myuid;
        db.execSQL("create table "+namestr + CREATETABLE);
        Log.w("mlp","ApproveDBClient  onCreate");

    }

    /**
     * Runs inside the first getWritableDatabase call after the version rises, so myuid decides
     * which table the version-1 block rebuilds. The cleanup after that block runs whatever the
     * starting version is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion == 1) { //数据升级 表名为表前缀+人ID，这样本地每个用户有各自的数据，旧数据的格式都要等于新数据格式
            namestr = APPROVE+myuid;
            // Holding name for the old rows while the new table takes the real name. It starts
            // with APPROVE, so the drop loop below removes it.
            String cstr = namestr + "_temp";
            boolean isexist = false;
            // sqlite_master lists every table in the file; a plain string compare against namestr
            // sets isexist.
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                //遍历出表名
                String name = cursor.getString(0);
                if (name.equals(namestr)) {
                    isexist = true;
                }
            }
            cursor.close();
            if (!isexist) { //数据库还没存处理任务的表则不做数据库版本升级
                return;
            }
            db.execSQL("alter table " + namestr + " rename to " + cstr); //修改表的名字
            db.execSQL("create table " + namestr + CREATETABLE);         //创建一个新的表

            // No column list is given, so the old table's columns plus the one empty string must
            // match the 23 new columns in count and order. The empty string lands in the last
            // column, s_title.
            db.execSQL("insert into " + namestr + " select *,'' from " + cstr); //把旧的表的内容填充到新的表格。
            //补填copy_from_uid字段
            db.execSQL("update " + namestr + " set copy_from_uid=?", new Object[]{"0"});

            // Collects the other APPROVE-prefixed tables, including the _temp copy and tables
            // named for other uids, skipping only the table just rebuilt.
            ArrayList<String> tabls = new ArrayList<String>();
            Cursor tcursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (tcursor.moveToNext()) {
                //遍历出表名
                String name = tcursor.getString(0);
                Log.w("NoteDB", "find tablename = " + name);
                if (name.equals(namestr))
                    continue;
                if (name.startsWith(APPROVE) ) {
                    tabls.add(name);
                }
            }
            tcursor.close();

            if (tabls.size() > 0) {  //数据库升级的时候删除此表  因为有新的表代替。
                for (String name : tabls) {
                    Log.w("APPROVEDB", "del  tablename = " + name);
                    db.execSQL("drop table " + name);
                }
            }
        }
        // Runs for every upgrade, not only from version 1. The key carries myuid, so for uid 42
        // only maxapprove5_id_42 is reset and values stored for other uids stay as they are.
        PreferenceUtil.putInt2(mContext,"maxapprove5_id_"+myuid,0 ); //将本地的最大id清0

        // Drops each table whose name starts with APPROVE or APPROVEV2, including the one the
        // version-1 block just rebuilt, so after any upgrade these tables are gone until an insert
        // method recreates them. A table named from APPROVEOLD, such as approve42, matches neither
        // prefix and is kept.
        ArrayList<String> tabls = new ArrayList<String>();
        Cursor tcursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
        while (tcursor.moveToNext()) {
            //遍历出表名
            String name = tcursor.getString(0);
            Log.w("NoteDB", "find tablename = " + name);
            if (name.startsWith(APPROVE) || name.startsWith(APPROVEV2)) {
                tabls.add(name);
            }
        }
        tcursor.close();
        if (tabls.size() > 0) {
            for (String name : tabls) {
                Log.w("APPROVEDB", "del  tablename = " + name);
                db.execSQL("drop table " + name);
            }
        }
    }

    /**
     * Removes each row with this id from uid's APPROVE table, whoever posted it. It returns false
     * only when SQLite throws, for example on a missing table; an id that matches nothing still
     * gives true.
     */
    public boolean delete(String id,String uid) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVE+uid;
            try {
                db.execSQL("delete from " + namestr + " where id=?", new Object[]{String.valueOf(id)});
            } catch (SQLException e) {
                // The database is closed on both the failure and success paths, so the next call
                // reopens it through getWritableDatabase.
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Like delete, but a row posted by uid itself is kept: with uid "42", row 7 is removed only if
     * its post_uid is not "42".
     */
    public boolean deleteNotMySend(String id,String uid) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVE+uid;
            try {
                db.execSQL("delete from " + namestr + " where id=? and post_uid!=?", new Object[]{String.valueOf(id), String.valueOf(uid)});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * APPROVEV2 counterpart of deleteNotMySend, with the same post_uid rule.
     */
    public boolean deleteNotMySendV2(String id,String uid) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVEV2+uid;
            try {
                db.execSQL("delete from " + namestr + " where id=? and post_uid!=?", new Object[]{String.valueOf(id), String.valueOf(uid)});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Soft delete: sets is_delete to 1. select_nodel, getnum_nodel and select_all keep only rows
     * whose is_delete is 0, so they stop returning the row, while select, select_search and
     * selectone still return it.
     */
    public boolean set_delete(int id,String uid) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVE+uid;
            String sql = "update " + namestr + " set is_delete=? where id='" + id + "'";
            try {
                db.execSQL(sql, new Object[]{1});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Overwrites approve_status on every APPROVE-table row with this id; a SQL failure is reported
     * as false.
     */
    public boolean set_approve_status(int id, String approve_status, String uid) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVE+uid;
            String sql = "update " + namestr + " set approve_status=? where id='" + id + "'";
            try {
                db.execSQL(sql, new Object[]{approve_status});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * proflag chooses the table as in the other methods, and the table is created first if it is
     * missing. approve_number and s_title are not in the column list, so they stay NULL in rows
     * added here. back1 receives getcontent() and back3 receives getBack_to_sender().
     */
    public boolean insert(Approve listdata,String uid, int proflag) {

        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            boolean isok = true;
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            try {
                db.execSQL("create table if not exists " + namestr + CREATETABLE);
                // The 21 placeholders pair one to one with the 21 listed columns and the 21 array
                // entries; a new column needs an entry at the same position in all three.
                db.execSQL("insert into " + namestr + "(id,post_uid,approve_status,title,post_nickname,create_time,deal_time,is_delete,status,do_uid,do_nickname,do_user_num,back1,is_filed,filed_time,local_creat_time,copy_from_uid,copy_nickname,ma_id,back3" +
                                ",to_sender" +
                                ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{listdata.getId(), listdata.getpost_uid(), listdata.getapprove_status(), listdata.gettitle(), listdata.getpost_nickname(), listdata.getcreate_time(), listdata.getdeal_time(), listdata.getis_delete(),
                                listdata.getstatus(), listdata.getdo_uid(), listdata.getdo_nickname(), listdata.getdo_user_num(), listdata.getcontent(), listdata.getis_filed(), listdata.getfiled_time(),
                                listdata.local_create_time, listdata.getCopy_from_uid(), listdata.getCopy_nickname(),
                                listdata.getMa_id(),
                                listdata.getBack_to_sender(),
                                listdata.getTo_sender()
                        });
            } catch (SQLException e) {
                isok = false;
            }
            db.close();
            return isok;
        }
    }

    public boolean insert(ArrayList<Approve> listdatas,String uid,int proflag) {
        synchronized(lock) {
            // A null or empty list returns false before the database is opened or any table is
            // created.
            if(listdatas==null||listdatas.size()==0)
                return false;
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            try {
                db.execSQL("create table if not exists " + namestr + CREATETABLE);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            // All rows go in one transaction. If any insert throws, endTransaction runs without
            // setTransactionSuccessful, so none of this batch is kept: a failure on the third of
            // five rows leaves the table as it was, apart from the table creation above.
            db.beginTransaction();
            for (Approve listdata : listdatas) {
                try {
                    db.execSQL("insert into " + namestr + "(id,post_uid,approve_status,title,post_nickname,create_time,deal_time,is_delete,status,do_uid,do_nickname,do_user_num,back1,is_filed,filed_time,local_creat_time,copy_from_uid,copy_nickname,ma_id,back3,to_sender) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{listdata.getId(), listdata.getpost_uid(), listdata.getapprove_status(), listdata.gettitle(), listdata.getpost_nickname(), listdata.getcreate_time(), listdata.getdeal_time(), listdata.getis_delete(), listdata.getstatus(), listdata.getdo_uid(), listdata.getdo_nickname()
                                    , listdata.getdo_user_num(), listdata.getcontent(), listdata.getis_filed(), listdata.getfiled_time(),listdata.local_create_time,listdata.getCopy_from_uid(),listdata.getCopy_nickname(),
                                    listdata.getMa_id(),
                                    listdata.getBack_to_sender(),
                                    listdata.getTo_sender()
                            });
                } catch (SQLException e) {
                    db.endTransaction();
                    db.close();
                    return false;
                }
            }
            // Marking the transaction successful just before endTransaction is what commits every
            // row of the batch.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return true;
        }
    }

    //将服务器返回的结果更新到数据库。
    public boolean replace_Servier(ArrayList<Approve> listdatas,String uid,int proflag) {

        // Upsert keyed by the pair id and copy_from_uid, all in one transaction. A null or empty
        // list returns false without opening the database.
        synchronized(lock) {
            if(listdatas==null||listdatas.size()==0)
                return false;
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            try {
                db.execSQL("create table if not exists " + namestr + CREATETABLE);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.beginTransaction();
            for (Approve listdata : listdatas) {
                try {
                    // Existence check for the pair. With id 7, an item under copy_from_uid "3"
                    // updates the existing row for that pair, while an item with id 7 and
                    // copy_from_uid "0" is inserted as a second row, so one id can appear several
                    // times in a table.
                    Cursor cursor = db.rawQuery("select post_uid from " + namestr+ " where id=? and copy_from_uid=?", new String[]{String.valueOf(listdata.getId()), String.valueOf(listdata.getCopy_from_uid())});
                    if(cursor != null && cursor.getCount()>0){
                        // Rewrites every column except the two key columns. Unlike the insert
                        // methods, this path also writes approve_number and s_title.
                        db.execSQL("update " + namestr + " set post_uid=?,approve_status=?,title=?,post_nickname=?,create_time=?,deal_time=?,is_delete=?,status=?,do_uid=?,do_nickname=?,do_user_num=?,back1=?,is_filed=?,filed_time=?,local_creat_time=?,copy_nickname=?,ma_id=?,approve_number=?,back3=?," +
                                        "to_sender=?" +
                                        ",s_title=? where id=? and copy_from_uid=?" , new Object[]{listdata.getpost_uid(), listdata.getapprove_status(), listdata.gettitle(), listdata.getpost_nickname(), listdata.getcreate_time(), listdata.getdeal_time(), listdata.getis_delete(), listdata.getstatus(), listdata.getdo_uid(), listdata.getdo_nickname()
                                , listdata.getdo_user_num(), listdata.getcontent(), listdata.getis_filed(), listdata.getfiled_time(),listdata.local_create_time , listdata.getCopy_nickname(),
                                listdata.getMa_id(),
                                listdata.getApprove_number(),
                                listdata.getBack_to_sender(),
                                listdata.getTo_sender(),
                                listdata.getS_title(),
                                String.valueOf(listdata.getId()),
                                String.valueOf(listdata.getCopy_from_uid())});
                    }else{
                        // 23 columns with 23 placeholders, so rows added here carry approve_number
                        // and s_title as well.
                        db.execSQL("insert into " + namestr + " (id,post_uid,approve_status,title,post_nickname,create_time,deal_time,is_delete,status,do_uid,do_nickname,do_user_num,back1,is_filed,filed_time,local_creat_time,copy_from_uid,copy_nickname,ma_id,approve_number,back3" +
                                        ",to_sender,s_title" +
                                        ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{listdata.getId(), listdata.getpost_uid(), listdata.getapprove_status(), listdata.gettitle(), listdata.getpost_nickname(), listdata.getcreate_time(), listdata.getdeal_time(),
                                        listdata.getis_delete(), listdata.getstatus(), listdata.getdo_uid(), listdata.getdo_nickname(),
                                        listdata.getdo_user_num(), listdata.getcontent(), listdata.getis_filed(), listdata.getfiled_time(),listdata.local_create_time,listdata.getCopy_from_uid(),listdata.getCopy_nickname(),
                                        listdata.getMa_id(),
                                        listdata.getApprove_number(),
                                        listdata.getBack_to_sender(),
                                        listdata.getTo_sender(),
                                        listdata.getS_title()
                                });
                    }
                    // The cursor is only used for its row count, so it is closed once the update
                    // or insert has run.
                    if(cursor != null) {
                        cursor.close();
                    }
                } catch (SQLException e) {
                    Log.w("DB","insert  e="+e);
                    // This path still marks the transaction successful, so rows handled before the
                    // failing item are committed. The false result means the list was not fully
                    // applied, not that nothing was written.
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
     * Drops the whole table; "if exists" makes a missing table harmless and any SQLException is
     * ignored. A later insert or replace_Servier recreates the table with the same layout.
     */
    public void clear(String uid,int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if (proflag == 0)
                namestr = APPROVEOLD + uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            try {
                db.execSQL("drop table if exists " + namestr);
            } catch (SQLException e) {
            }
            db.close();
        }
    }

    /**
     * A missing table counts as empty.
     */
    public boolean isEmpty(String uid,int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            boolean bEmpty = true;
            int cnt = 0;
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            try {
                // Loads every row only to count them. A missing table makes rawQuery throw, the
                // catch leaves cnt at 0, and so the result is true.
                Cursor cursor = db.rawQuery("select * from " + namestr, null);
                cnt = cursor.getCount();
                cursor.close();
            } catch (SQLException e) {
            }
            db.close();
            if (cnt != 0)
                bEmpty = false;

            return bEmpty;
        }
    }

    /**
     * Returns null, not an empty list, when the table is missing or has no rows, so callers need a
     * null check. No order by is given, so rows come in whatever order SQLite returns them.
     */
    public ArrayList<Approve> select(String uid, int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            ArrayList<Approve> apps = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + namestr, null);
                if (cursor != null && cursor.getCount() > 0) {
                    apps = new ArrayList<Approve>();
                    cursor.moveToFirst();
                    // Runs getCount times, calling moveToNext after each parse, so each row is
                    // visited once.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        apps.add(parseCursorApprove(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {

            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return apps;
        }
    }

    /**
     * Needs a "select *" cursor in the CREATETABLE order. Positions 0 to 14 map to id through
     * filed_time, position 15 (local_creat_time) is skipped, 16 and 17 give copy_from_uid and
     * copy_nickname, and the last five columns are looked up by name.
     */
    private Approve parseCursorApprove(Cursor cursor){
        Approve listdata = new Approve(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
                cursor.getInt(7),cursor.getInt(8),cursor.getString(9),cursor.getString(10),cursor.getInt(11), cursor.getString(12),cursor.getInt(13),cursor.getString(14),cursor.getString(16),cursor.getString(17)
                ,cursor.getString(cursor.getColumnIndex("ma_id")),
                cursor.getString(cursor.getColumnIndex("approve_number")),
                cursor.getString(cursor.getColumnIndex("back3")),
                cursor.getString(cursor.getColumnIndex("to_sender")),
                cursor.getString(cursor.getColumnIndex("s_title")));
        return listdata;
    }
    /**
     * Same as select, but keeps only rows whose is_delete is 0, which are the rows set_delete has
     * not marked.
     */
    public ArrayList<Approve> select_nodel(String uid, int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            ArrayList<Approve> apps = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + namestr + " where is_delete ='0'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    apps = new ArrayList<Approve>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        apps.add(parseCursorApprove(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {

            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return apps;
        }
    }

    /**
     * Without a flag the count comes from the APPROVEV2 table.
     */
    public int getnum_nodel(String uid) {
        return getnum_nodel(uid,2);
    }

    /**
     * Counts rows whose is_delete is 0. A missing table also gives 0, because the exception is
     * swallowed and cnt keeps its start value.
     */
    public int getnum_nodel(String uid,int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            int cnt = 0;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + namestr + " where is_delete ='0'", null);
                if (cursor != null) {
                    cnt = cursor.getCount();
                }
            } catch (Exception e) {
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return cnt;
        }
    }

    /**
     * Defaults to the APPROVEV2 table, like getnum_nodel(uid).
     */
    public String getlast_content(String uid) {
        return getlast_content(uid,2);
    }

    /**
     * Returns the title of a row with the greatest create_time, or "" when the table is missing or
     * empty or that time is empty.
     */
    public String getlast_content(String uid,int proflag) {
        synchronized(lock) {
            String content = "";
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            try {
                // create_time is a text column, so max compares text rather than numbers: between
                // "999" and "1000", "999" is the larger.
                Cursor cursor = db.rawQuery("select create_time from " + namestr + " where create_time = (select max(create_time) from " + namestr + ")", null);
                String create_time = null;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    create_time = cursor.getString(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if(!TextUtils.isEmpty(create_time)) {
                    // A second query fetches the title by that time; when several rows share it,
                    // the first row SQLite returns wins.
                    cursor = db.rawQuery("select title from " + namestr + " where create_time =?", new String[]{create_time});
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        content = cursor.getString(0);
                    }
                    if (cursor != null) {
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
     * Wraps the term in % so it matches anywhere: "ab" becomes "%ab%" and finds a title such as
     * "lab report". Any % or _ the user types also acts as a wildcard, and SQLite's LIKE ignores
     * case only for ASCII letters by default. Deleted rows are not filtered out, and null is
     * returned when nothing matches.
     */
    public ArrayList<Approve> select_search(String uid,String search,int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            ArrayList<Approve> apps = null;
            Cursor cursor = null;
            try {
                String like = "%" + search + "%";
                // back1 holds what the inserts stored from getcontent(), so the content is
                // searched along with title and approve_number. Results come newest create_time
                // first, compared as text.
                cursor = db.rawQuery("select * from " + namestr + " where title like ? or back1 like ? or approve_number like ? order by create_time desc", new String[]{like, like, like});
                if (cursor != null && cursor.getCount() > 0) {
                    apps = new ArrayList<Approve>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        apps.add(parseCursorApprove(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return apps;
        }
    }

    /**
     * Matches on id only, so when the id exists under several copy_from_uid values the first row
     * returned is used. Returns null when no row matches or the query fails.
     */
    public Approve selectone(int id,String uid,int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            Cursor cursor = null;
            try {

                cursor = db.rawQuery("select * from " + namestr + " where id='"+id+"'", null);
                if (cursor != null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    // Same positional and by-name column mapping as parseCursorApprove.
                    Approve listdata = new Approve(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
                            cursor.getInt(7),cursor.getInt(8),cursor.getString(9),cursor.getString(10),cursor.getInt(11),cursor.getString(12),cursor.getInt(13),cursor.getString(14),cursor.getString(16),cursor.getString(17),
                            cursor.getString(cursor.getColumnIndex("ma_id")),  cursor.getString(cursor.getColumnIndex("approve_number")), cursor.getString(cursor.getColumnIndex("back3")), cursor.getString(cursor.getColumnIndex("to_sender")), cursor.getString(cursor.getColumnIndex("s_title")));
                    // Closes and returns early on a hit; the closing code below runs only on the
                    // miss and failure paths.
                    cursor.close();
                    db.close();
                    return listdata;
                }
            } catch (Exception e) {
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    /**
     * Finds a row by its local creation time. The long is written into the SQL as decimal text, so
     * 1234 is compared as '1234'. Returns null when no row matches.
     */
    public Approve select_bytime(String uid,long local_create_time,int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + namestr + " where local_creat_time ='"+local_create_time+"'", null);
                if (cursor != null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    Approve listdata = new Approve(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
                            cursor.getInt(7),cursor.getInt(8),cursor.getString(9),cursor.getString(10),cursor.getInt(11),cursor.getString(12),cursor.getInt(13),cursor.getString(14),cursor.getString(16),cursor.getString(17),
                            cursor.getString(cursor.getColumnIndex("ma_id")),  cursor.getString(cursor.getColumnIndex("approve_number")), cursor.getString(cursor.getColumnIndex("back3")), cursor.getString(cursor.getColumnIndex("to_sender")), cursor.getString(cursor.getColumnIndex("s_title")));
                    cursor.close();
                    db.close();
                    return listdata;
                }
            } catch (Exception e) {
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    /**
     * Always reads the APPROVEV2 table and keeps only rows whose post_uid equals uid, newest
     * create_time first. Each row is wrapped with the one-argument WorkList constructor, and null
     * is returned when there are none.
     */
    public ArrayList<WorkList> select_sent(String uid){
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVEV2 +uid;
            ArrayList<WorkList> apps = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + namestr + " where post_uid=? order by create_time desc", new String[]{String.valueOf(uid)});
                if (cursor != null && cursor.getCount() > 0) {
                    apps = new ArrayList<WorkList>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Approve listdata = parseCursorApprove(cursor);
                        WorkList workitem = new WorkList(listdata);
                        apps.add(workitem);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return apps;
        }
    }

    /**
     * Returns non-deleted rows as WorkList items, or null when there are none. proflag 0 calls the
     * two-argument constructor with true; any other flag passes false.
     */
    public ArrayList<WorkList> select_all(String uid,int proflag){
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            ArrayList<WorkList> apps = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + namestr + " where is_delete ='0'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    apps = new ArrayList<WorkList>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Approve listdata = parseCursorApprove(cursor);
                        WorkList workitem = null;
                        if(proflag==0) {
                            workitem = new WorkList(listdata, true);
                        }else {
                            workitem = new WorkList(listdata, false);
                        }
                        apps.add(workitem);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return apps;
        }
    }

    /**
     * Returns the greatest deal_time as stored, compared as text in the same way as create_time in
     * getlast_content. Returns "" when the table is missing or empty.
     */
    public String getmaxdeal_time(String uid,int proflag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            if(proflag==0)
                namestr = APPROVEOLD+uid;
            else if(proflag==1)
                namestr = APPROVE+uid;
            else
                namestr = APPROVEV2 +uid;
            Cursor cursor = null;
            String deal_time = "";
            try {

                cursor = db.rawQuery("select deal_time from " + namestr + " where deal_time = (select max(deal_time) from " + namestr + ")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    deal_time = cursor.getString(0);
                    cursor.close();
                    db.close();
                }
            } catch (Exception e) {
            }
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return deal_time;
        }
    }

    /**
     * Sets the archive flag and time on the APPROVEV2 row matching both id and tag, where tag is
     * compared with copy_from_uid, so other copies with the same id are left untouched.
     */
    public boolean set_filed_status(int id, int is_filed,String filed_time,String uid,String tag) {
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVEV2 +uid;
            String sql = "update " + namestr + " set is_filed=?,filed_time=? where id=? and copy_from_uid=?";
            try {
                db.execSQL(sql, new Object[]{is_filed,filed_time,String.valueOf(id),String.valueOf(tag)});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * A null or empty msgId returns false before the lock is taken, and nothing is written.
     * Otherwise the new ma_id goes to every APPROVEV2 row of uid with this id, whatever its
     * copy_from_uid.
     */
    public boolean updateArriveTips(String msgId, String uid,int id) {
        if(msgId==null||msgId.isEmpty())
            return  false;
        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVEV2 +uid;
            String sql = "update " + namestr + " set ma_id=?  where id='" + id + "'";
            try {
                db.execSQL(sql, new Object[]{msgId});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Archives a batch in one transaction, setting is_filed to 1 and the shared filedtime on each
     * item. Each item is matched by its id, with its multi_task_id compared against copy_from_uid.
     */
    public boolean filedWorks(ArrayList<WorkList> works,String filedtime,String uid){

        synchronized(lock) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = APPROVEV2 +uid;
            // If any update throws, endTransaction runs without setTransactionSuccessful, so the
            // whole batch is rolled back. An empty list commits nothing and still returns true.
            db.beginTransaction();
            for(WorkList workitem : works){
                try{
                    String sql = "update " + namestr + " set is_filed=?,filed_time=? where id=? and copy_from_uid=?";
                    db.execSQL(sql, new Object[]{1,filedtime,String.valueOf(workitem.id),String.valueOf(workitem.multi_task_id)});
                }catch (SQLException e) {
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

}
