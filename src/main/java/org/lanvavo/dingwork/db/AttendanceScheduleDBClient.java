/*
 * Keeps attendance schedule entries in a local SQLite file, with one table per user id named
 * TABLENAME followed by that uid. Callers reach the single shared instance through get, and every
 * public method follows one pattern: lock obj, open the writable database, point namestr at the
 * caller's table, run its SQL, then close the database. Writes upsert by id through
 * dbInsertOrUpdateData. Reads turn rows into entities through getDataFromCursor. Rows are removed
 * either for good (delete, deleteToday, clear) or by setting the is_delete flag (set_delete),
 * which the select_nodel and select_deled filters read back.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.dingwork.attendance.AttendanceSignIndexScheduleEntity;
import org.lanvavo.dingwork.util.BaseUtil;

/**
 * namestr is shared mutable state, so each method must set it inside the synchronized block before
 * using it. It is set only after getWritableDatabase returns, so onCreate and onUpgrade always see
 * the name left by an earlier call.
 */
public class AttendanceScheduleDBClient extends SQLiteOpenHelper {

    private static final String DBNAME = "correct.db";
    /**
     * Table names are this prefix plus the uid; for uid "7" the table is "schedule7". onUpgrade
     * relies on the prefix to decide which tables to drop.
     */
    protected static final String TABLENAME = "schedule";

    /**
     * The first call to get fixes the instance for the whole process, including the uid whose
     * table onCreate builds.
     */
    private static AttendanceScheduleDBClient mClient = null;
    private static Context mContext = null;

    String namestr = "schedule";
    /**
     * getDataFromCursor reads columns by position, so it depends on this exact column order.
     * is_delete is left out, so no entity carries the deleted flag.
     */
    private String SELECTFROMSTR = "select id, team_id, date, push_time, schedule, schedule_id, punch_txt, punch_txt_final, enabled, number, photo, type from ";

    /**
     * A static lock that serialises every database call on the shared instance, because each call
     * rewrites namestr and closes the database when it ends.
     */
    private static Object obj = new Object();

    /**
     * The uid given at construction; onCreate uses it to name the first table it creates.
     */
    String myuid = null;

    /**
     * Version 5 passed here is what triggers onUpgrade on devices whose file has a lower version.
     */
    private AttendanceScheduleDBClient(Context context, String uid) {
        super(context, DBNAME, null, 5);
        this.myuid = uid;
        this.namestr = TABLENAME + uid;
    }

    /**
     * After the first call, the uid argument is ignored and only mContext is refreshed. Per-user
     * work depends on the myuid that each method takes.
     */
    public static AttendanceScheduleDBClient get(Context context, String uid) {
        mContext = context.getApplicationContext();
        if (mClient == null) {
            mClient = new AttendanceScheduleDBClient(mContext, uid);
        }
        return mClient;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the construction uid's table is created here. Tables for other uids appear only
        // when insert or replace_Servier run dbCreateTable. Until then, reads on those uids hit a
        // missing table and fall into their catch blocks.
        namestr = TABLENAME + myuid;
        dbCreateTable(db);

    }

    private void dbCreateTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + namestr
                + " (id text primary key" +
                ",team_id text" +
                ",date text" +
                ",push_time text" +
                ",schedule text" +
                ",schedule_id text" +
                ",punch_txt text" +
                ",punch_txt_final text" +
                ",enabled integer" +
                ",number text" +
                ",photo text" +
                ",type text" +
                ",is_delete integer)");
    }

    //数据库升级   //更新数据库
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // This runs inside getWritableDatabase, before the caller sets namestr, so the name kept
        // is the one left by the previous call. On a fresh instance that name is the table of the
        // uid given at construction. The kept table's schema is not changed.
        ArrayList<String> l = new ArrayList<String>();
        // Lists every table in the file so that tables from other users with the shared prefix can
        // be found.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table'" //表
                + " order by name", null);
        while (c.moveToNext()) {
            String tablename = c.getString(0);
            // The test is a prefix match. With a kept name of "schedule7", a table "schedule70"
            // also starts with the prefix and is dropped.
            if (!tablename.equals(namestr)) {
                if (tablename.startsWith(TABLENAME)) {//查到非本人创建的表
                    l.add(tablename);
                }
            }
        }
        c.close();
        if (l.size() > 0) {
            for (String tablename : l) {
                Log.w("NoteDB", "del  tablename = " + tablename);
                db.execSQL("drop table " + tablename);//删除
            }
        }
    }

    /**
     * A hard delete matched on the text id. A missing id is not an error and still returns true.
     */
    public boolean delete(final String scheduleid, String myuid) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            try {
                dbse.execSQL("delete from " + namestr + " where id=?", new Object[]{scheduleid});
            } catch (SQLException e) {
                dbse.close();
                return false;
            }
            dbse.close();
            return true;
        }
    }

    public boolean set_delete(final int post_id, String myuid) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;

            // The int id is written into the SQL as a quoted string; post_id 42 becomes id='42',
            // matching the text primary key. Only is_delete changes, and the row stays in the
            // table.
            String sql = "update " + namestr + " set is_delete=? where id='" + post_id + "'";
            Object bindArgs[] = new Object[]{1};
            try {
                dbse.execSQL(sql, bindArgs);
            } catch (SQLException e) {
                dbse.close();
                return false;
            }
            dbse.close();
            return true;
        }
    }

    /**
     * Creates the table first, so it works after clear or for a uid whose table does not exist
     * yet.
     */
    public boolean insert(AttendanceSignIndexScheduleEntity user, String myuid) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            try {
                dbCreateTable(dbse);
                dbInsertOrUpdateData(user, dbse);
            } catch (SQLException e) {
                dbse.close();
                return false;
            }
            dbse.close();
            return true;
        }
    }

    private void dbInsertOrUpdateData(AttendanceSignIndexScheduleEntity u, SQLiteDatabase dbse) {
        Cursor cursor = dbse.rawQuery("select id from " + namestr + " where id=?", new String[]{String.valueOf(u.getId())});
        // The select by id decides between update and insert. Because id is the primary key, at
        // most one row matches.
        if (cursor != null && cursor.getCount() > 0) {
            dbUpdateData(u, dbse);
        } else {
            dbInsertData(u, dbse);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void dbUpdateData(AttendanceSignIndexScheduleEntity u, SQLiteDatabase dbse) {
        // Every listed column is overwritten, but is_delete is not, so upserting a row that
        // set_delete flagged keeps it flagged.
        dbse.execSQL("update " + namestr + " set id=?,team_id=?, date=?, push_time=?, schedule=?, schedule_id=?, punch_txt=?, punch_txt_final=?, enabled=?, number=?, photo=?, type=?  where id=?", new Object[]{

                u.getId(),
                u.getTeam_id(),
                u.getDate(),
                u.getPush_time(),
                u.getSchedule(),
                u.getSchedule_id(),
                u.getPunch_txt(),
                u.getPunch_txt_final(),
                u.isEnabled()?1:0,
                u.getNumber(),
                u.getPhoto(),
                u.getType(),
                String.valueOf(u.getId())


        });
    }

    /**
     * Rows inserted here leave is_delete NULL. The '0' filter also matches NULL, and only
     * set_delete puts such a row into the '1' query.
     */
    private void dbInsertData(AttendanceSignIndexScheduleEntity u, SQLiteDatabase dbse) {
        dbse.execSQL("insert into " + namestr + "(id, team_id, date, push_time, schedule, schedule_id, punch_txt, punch_txt_final, enabled, number, photo, type " +
                ") values (?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{

                u.getId(),
                u.getTeam_id(),
                u.getDate(),
                u.getPush_time(),
                u.getSchedule(),
                u.getSchedule_id(),
                u.getPunch_txt(),
                u.getPunch_txt_final(),
                u.isEnabled()?1:0,
                u.getNumber(),
                u.getPhoto(),
                u.getType()



        });
    }

    /**
     * An empty or null list returns false without opening the database. Rows are written one
     * statement at a time with no transaction, so a failure part way leaves the earlier rows
     * written and returns false.
     */
    public boolean insert(ArrayList<AttendanceSignIndexScheduleEntity> list, String myuid) {
        synchronized (obj) {
            if (list == null || list.size() == 0) return false;
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            try {
                dbCreateTable(dbse);
            } catch (SQLException e) {
                dbse.close();
                return false;
            }
            for (AttendanceSignIndexScheduleEntity u : list) {
                try {
                    dbInsertOrUpdateData(u, dbse);
                } catch (SQLException e) {
                    dbse.close();
                    return false;
                }
            }
            dbse.close();
            return true;
        }
    }

    /**
     * This behaves like the list insert, but it logs the failure.
     */
    public boolean replace_Servier(ArrayList<AttendanceSignIndexScheduleEntity> list, String myuid) {
        // The per-item lookup repeats dbInsertOrUpdateData inline. Rows written before a failure
        // are kept.
        synchronized (obj) {
            if (list == null || list.size() == 0) return false;
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            try {
                dbCreateTable(dbse);
            } catch (SQLException e) {
                dbse.close();
                return false;
            }
            for (AttendanceSignIndexScheduleEntity u : list) {
                try {

                    Cursor cursor = dbse.rawQuery("select id from " + namestr + " where id=?", new String[]{String.valueOf(u.getId())});
                    if (cursor != null && cursor.getCount() > 0) {
                        dbUpdateData(u, dbse);
                    } else {
                        dbInsertData(u, dbse);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (SQLException e) {
                    Log.w("DB", "insert  e=" + e);
                    dbse.close();
                    return false;
                }
            }
            dbse.close();
            return true;
        }
    }

    /**
     * Drops the whole table for this uid, including rows flagged deleted. A later insert recreates
     * it, and reads before then come back empty or null from their catch paths.
     */
    public void clear(String myuid) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            try {
                dbse.execSQL("drop table if exists " + namestr);
            } catch (SQLException e) {
            }
            dbse.close();
        }
    }

    /**
     * All rows count, including those marked deleted. A missing table counts as empty.
     */
    public boolean isEmpty(String myuid) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            int count = 0;
            try {
                // A missing table raises an SQLException subclass, which is swallowed, so count
                // stays 0.
                Cursor cursor = dbse.rawQuery("select * from " + namestr, null);
                count = cursor.getCount();
                cursor.close();
            } catch (SQLException e) {
            }
            dbse.close();
            return count == 0;
        }
    }

    public ArrayList<AttendanceSignIndexScheduleEntity> select(String myuid) {
        // Starts as an empty list, so this method never returns null, unlike the other list
        // readers.
        ArrayList<AttendanceSignIndexScheduleEntity> list = new ArrayList<AttendanceSignIndexScheduleEntity>();
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // date is a text column compared as text against today's day string plus " 00:00".
                // Rows dated today or later sort at or above that bound; earlier days sort below
                // it. This uses the same bound as deleteToday.
                cursor = dbse.rawQuery(SELECTFROMSTR + namestr + " where date>='"+ BaseUtil.getnowdaystr()+" 00:00'", null);

                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    try {
                        // The loop runs getCount times from the first row. If one row fails to
                        // convert, the exception ends the loop and the rows read so far are
                        // returned.
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            list.add(getDataFromCursor(cursor));
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
        }
        return list;
    }

    /**
     * Builds an entity from the current cursor row without moving the cursor, so the caller
     * controls positioning.
     */
    private AttendanceSignIndexScheduleEntity getDataFromCursor(Cursor c) {
        AttendanceSignIndexScheduleEntity user = new AttendanceSignIndexScheduleEntity(

                c.getString(0),
                c.getString(1),
                c.getString(2),
                c.getString(3),
                c.getString(4),
                c.getString(5),
                c.getString(6),
                c.getString(7),
                c.getInt(8) == 1?true:false,
                c.getString(9),
                c.getString(10),
                c.getString(11)

        );
        return user;
    }

//未删除的
    public ArrayList<AttendanceSignIndexScheduleEntity> select_nodel(String myuid) {
        // Stays null when nothing matches or the query fails, so callers must check for null
        // rather than for an empty list.
        ArrayList<AttendanceSignIndexScheduleEntity> list = null;
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // Unflagged rows have a NULL is_delete, so the IS NULL clause is what makes
                // freshly inserted rows count as not deleted.
                cursor = dbse.rawQuery(SELECTFROMSTR + namestr + " where is_delete is null or is_delete ='0'", null);

                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    try {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            list.add(getDataFromCursor(cursor));
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
        }
        return list;
    }

//未删除的数目
    public int getnum_nodel(String myuid) {
        int num = 0;
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // Uses the same filter as select_nodel but only counts rows. A missing table
                // yields 0 through the swallowed exception.
                cursor = dbse.rawQuery("select * from " + namestr + " where is_delete is null or is_delete ='0'", null);

                if (cursor != null) {
                    num = cursor.getCount();
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
        }
        return num;
    }

//已删除的
    public ArrayList<AttendanceSignIndexScheduleEntity> select_deled(String myuid) {
        ArrayList<AttendanceSignIndexScheduleEntity> list = null;
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // The integer column's affinity turns the text '1' into the integer 1 that
                // set_delete stored, so flagged rows match.
                cursor = dbse.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='1'", null);

                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    try {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            list.add(getDataFromCursor(cursor));
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
        }
        return list;
    }

    public ArrayList<AttendanceSignIndexScheduleEntity> select_search(String myuid, String searchStr) {
        ArrayList<AttendanceSignIndexScheduleEntity> list = null;
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // The search text is wrapped in % wildcards and bound as a parameter. An empty
                // searchStr gives "%%", which matches any non-null schedule. Results come newest
                // first by text order of date.
                cursor = dbse.rawQuery(SELECTFROMSTR + namestr + " where schedule like ? order by date desc", new String[]{"%" + searchStr + "%"});
                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    try {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            list.add(getDataFromCursor(cursor));
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
        }
        return list;
    }

    /**
     * The rows name no person: userid is matched against team_id, which turnToIndexWorklist hands
     * on as the item's do_uid. Null on no match or error, like select_search.
     */
    public ArrayList<AttendanceSignIndexScheduleEntity> select_search_other(String myuid, String searchStr, String userid) {
        ArrayList<AttendanceSignIndexScheduleEntity> list = null;
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // String.valueOf also turns a null userid into the text "null", which is bound as
                // an ordinary value.
                cursor = dbse.rawQuery(SELECTFROMSTR + namestr + " where schedule like ? and team_id=? order by date desc", new String[]{"%" + searchStr + "%", String.valueOf(userid)});
                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    try {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            list.add(getDataFromCursor(cursor));
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
        }
        return list;
    }

    public AttendanceSignIndexScheduleEntity selectone(int id, String myuid) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // The int id is quoted into the SQL as text, as in set_delete. Only the first
                // matching row is returned; null covers both no match and failure.
                cursor = dbse.rawQuery(SELECTFROMSTR + namestr + " where id='" + id + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AttendanceSignIndexScheduleEntity dd = getDataFromCursor(cursor);
                    cursor.close();
                    dbse.close();
                    return dd;
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
            return null;
        }
    }

    public AttendanceSignIndexScheduleEntity select_bytime(String myuid,long time) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // The long is compared in its decimal form, so a row matches only when its date
                // text is exactly those digits. Given 1700000000000, only a date stored as
                // "1700000000000" matches.
                cursor = dbse.rawQuery(SELECTFROMSTR + namestr + " where date ='" + time + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<AttendanceSignIndexScheduleEntity> list = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    cursor.moveToFirst();
                    // getCount is already known to be positive here, so this always takes the
                    // first row.
                    if (cursor.getCount() > 0) {
                        AttendanceSignIndexScheduleEntity dd = getDataFromCursor(cursor);
                        cursor.close();
                        dbse.close();
                        return dd;
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
            return null;
        }
    }

//拿到最新一天的时间
    public String getmaxdeal_time(String myuid) {
        synchronized (obj) {
            // The empty string stands for both an empty or missing table and a query error.
            String time = "";
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            Cursor cursor = null;
            try {
                // max(date) is the greatest value in text order. The outer select returns that
                // value, and the first matching row supplies it.
                cursor = dbse.rawQuery("select date from " + namestr + " where date = (select max(date) from " + namestr + ")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    time = cursor.getString(0);
                    cursor.close();
                    dbse.close();
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            dbse.close();
            return time;
        }
    }

    //删除当天数据
    public boolean deleteToday(String myuid) {
        synchronized (obj) {
            SQLiteDatabase dbse = getWritableDatabase();
            this.namestr = TABLENAME + myuid;
            try {
                // A hard delete of every row dated from today's start onward, future dates
                // included. Once this succeeds, select returns an empty list until new rows are
                // written.
                dbse.execSQL("delete from " + namestr + " where date>='"+ BaseUtil.getnowdaystr()+" 00:00'");
            } catch (SQLException e) {
                dbse.close();
                return false;
            }
            dbse.close();
            return true;
        }
    }

}
