/*
 * Stores a local copy of user records in one SQLite table, "members", in "ddmember.db", through a
 * single shared helper got from get. Callers write SimpleUser objects with insert, update or
 * insertOrUpdate, and set note names in back2 with setNoteName. Reads come back as SimpleUser,
 * DdUser, NoteName or OneUser objects, or as a set of uids. Every data method takes the static
 * lock obj, opens the database and closes it before returning, so calls from different threads run
 * one at a time and no connection stays open between calls. Readers pick columns by position, so
 * they depend on the column order set in onCreate.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;

/**
 * 用户数据库
 */
public class PersionDBClient extends SQLiteOpenHelper {

    /**
     * Table name used in every statement; it is joined into the SQL text, not bound as an
     * argument.
     */
    protected static final String PERSIONS = "members";
    private static final String DBNAME = "ddmember.db";
    /**
     * Shared instance returned by get; it is created on the first call and reused afterwards.
     */
    private static PersionDBClient mClient = null;
    private static Context mContext = null;
    /**
     * Lock shared by all data methods, so one method's open, use and close sequence never overlaps
     * another's.
     */
    private static Object obj = new Object();

    private PersionDBClient(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number would leave the existing
        // table as it is.
        super(context, DBNAME, null, 1);
    }

    public static PersionDBClient get(Context context) {
        // The application context is kept so the helper does not hold an activity; later calls
        // store their context, but the instance built on the first call is still returned.
        mContext = context.getApplicationContext();
        if (mClient == null) {
            mClient = new PersionDBClient(mContext);
        }
        return mClient;
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers use these positions: 0 uid, 1 usercode, 2 nickname, 3 pinyin, 4 mobile, 5
        // avatar, 6 avatarbig, 7 back1, 8 back2, 9 job, 10 company, 11 back3. uid is the primary
        // key, so a second insert with the same uid fails.
        String mString = "create table " + PERSIONS
                + " (uid text primary key,usercode text,"
                + "nickname text,pinyin text, mobile text,avatar text,avatarbig text,"
                + "back1 text,back2 text,job text,company text,back3 text)";
        db.execSQL(mString);
    }

    // 如果存在更新数据
    public boolean insertOrUpdate(SimpleUser entity) {
        // Chooses update when a row with this client id exists and insert otherwise, so a stored
        // uid does not hit the primary key failure a plain insert would.
        if (isExist(entity.getClient_id()))
            return update(entity);
        else
            return insert(entity);
    }

    // 插入数据
    public boolean insert(SimpleUser entity) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Argument order matches the column list: charindex fills pinyin, avatar_large fills
            // avatarbig, is_activated fills back1, note_nickname fills back2 and auth_flag fills
            // back3.
            Object[] args1 = {entity.getClient_id(),
                    entity.getusercode(), entity.getNickname(),
                    entity.getCharindex(), entity.getmobile(),
                    entity.getAvatar(), entity.getAvatar_large(),
                    entity.getis_activated(), entity.getnote_nickname(),
                    entity.getjob(), entity.getcompany(),
                    entity.getAuth_flag()};
            try {
                db.execSQL(
                        "insert into "
                                + PERSIONS
                                + " (uid,usercode,nickname,pinyin,mobile,avatar,avatarbig,back1,back2,job,company,back3) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                        args1);
            } catch (SQLException se) {
                // A failing insert, such as one with a duplicate uid, closes the database and
                // reports false instead of throwing.
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    // 插入数据
    public boolean insert(ArrayList<SimpleUser> entity_list) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            // All rows go in one transaction, so the list is committed once rather than row by
            // row.
            db.beginTransaction();
            for (SimpleUser entity : entity_list) {
                Object[] args1 = {entity.getClient_id(),
                        entity.getusercode(), entity.getNickname(),
                        entity.getCharindex(), entity.getmobile(),
                        entity.getAvatar(), entity.getAvatar_large(),
                        entity.getis_activated(), entity.getnote_nickname(),
                        entity.getjob(), entity.getcompany(),
                        entity.getAuth_flag()};
                try {
                    db.execSQL(
                            "insert into "
                                    + PERSIONS
                                    + " (uid,usercode,nickname,pinyin,mobile,avatar,avatarbig,back1,back2,job,company,back3) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                            args1);
                } catch (SQLException se) {
                    // On the first failing row the transaction is still marked successful, so rows
                    // inserted before it are kept and rows after it are not attempted; the caller
                    // only sees false.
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

    // 更改数据
    public boolean update(SimpleUser entity) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Sets every column, uid included, from the entity and matches on the entity's client
            // id, which is bound again as the thirteenth argument; if no row matches, nothing
            // changes and true is still returned.
            String sqlString = "update " + PERSIONS + " set "
                    + "uid=?,usercode=?," + "nickname=?,pinyin=?,mobile=?,"
                    + "avatar=?, avatarbig=?," + "back1=?,back2=?,"
                    + "job=?,company=?,back3=?"
                    + "where uid=?";
            Object[] args1 = {entity.getClient_id(),
                    entity.getusercode(), entity.getNickname(),
                    entity.getCharindex(), entity.getmobile(),
                    entity.getAvatar(), entity.getAvatar_large(),
                    entity.getis_activated(), entity.getnote_nickname(),
                    entity.getjob(), entity.getcompany(),
                    entity.getAuth_flag(), entity.getClient_id()};
            try {
                db.execSQL(sqlString, args1);
            } catch (SQLException se) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    // 是否存在uid用户
    public boolean isExist(String uid) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            // String.valueOf turns a null uid into the text "null", which only matches a row
            // stored with that uid.
            Cursor cursor = db.rawQuery("select * from " + PERSIONS
                    + " where uid=?", new String[]{String.valueOf(uid)});
            int a = 0;
            if (cursor != null) {
                a = cursor.getCount();
                cursor.close();
            }
            db.close();
            // Any matching row counts; since uid is the primary key, the count is 0 or 1.
            if (a > 0)
                return true;
            else
                return false;
        }
    }

    // 通过用户对象找到删除该用户
    public boolean delete(SimpleUser user) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // Deleting a uid that is not stored is not an error and returns true.
                db.execSQL("delete from " + PERSIONS + " where uid=?", new Object[]{user.getClient_id()});
            } catch (SQLException se) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    // 通过用户id删除用户
    public boolean delete(String uid) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.execSQL("delete from " + PERSIONS + " where uid=?", new Object[]{uid});
            } catch (SQLException se) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    // 清空
    public void clear() {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // Removes every row but keeps the table; a failure is ignored and the database is
                // still closed.
                db.execSQL("delete from " + PERSIONS);
            } catch (SQLException se) {
                // 忽略删除失败
            }
            db.close();
        }
    }

    // 是否空
    public boolean isEmpty() {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            int a = 0;
            // Reads every row just to count them; true when the count is zero.
            Cursor cursor = db.rawQuery("select * from " + PERSIONS, null);
            if (cursor != null) {
                a = cursor.getCount();
                cursor.close();
            }
            db.close();
            if (a == 0)
                return true;
            else
                return false;
        }
    }

    // 查找所有
    public ArrayList<SimpleUser> select() {
        synchronized (obj) {
            SQLiteDatabase sd = getWritableDatabase();
            // Stays null when the table is empty, so callers get null rather than an empty list.
            ArrayList<SimpleUser> recentlycall = null;
            Cursor cursor = null;
            try {
                cursor = sd.rawQuery("select * from " + PERSIONS, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        recentlycall = new ArrayList<SimpleUser>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); ++i) {
                            // Each row is put at index 0, so the list comes back in reverse of
                            // query order: rows read as A, B, C give C, B, A. Columns 7 and 11 are
                            // read as ints.
                            recentlycall.add(
                                    0,
                                    new SimpleUser(cursor.getString(0),
                                            cursor.getString(1), cursor
                                            .getString(2), cursor
                                            .getString(3), cursor
                                            .getString(4), cursor
                                            .getString(5), cursor
                                            .getString(6), cursor
                                            .getInt(7), cursor
                                            .getString(8), cursor
                                            .getString(9), cursor
                                            .getString(10),
                                            cursor.getInt(11)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                // 出错时返回已读取的部分
            }
            if (cursor != null) {
                cursor.close();
            }
            sd.close();
            return recentlycall;
        }
    }

    // 查找所有
    public ArrayList<DdUser> select_dduser() {
        synchronized (obj) {
            SQLiteDatabase sd = getWritableDatabase();
            ArrayList<DdUser> recentlycall = null;
            Cursor cursor = null;
            try {
                cursor = sd.rawQuery("select * from " + PERSIONS, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        recentlycall = new ArrayList<DdUser>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); ++i) {
                            // Builds a DdUser from the first nine columns, passing back1 as text
                            // (an int of 1 becomes "1") and null as the last argument; job,
                            // company and back3 are not read. Unlike select, rows stay in query
                            // order.
                            DdUser dd_user = new DdUser(cursor.getString(0),
                                    cursor.getString(1), cursor
                                    .getString(2), cursor
                                    .getString(3), cursor
                                    .getString(4), cursor
                                    .getString(5), cursor
                                    .getString(6), String.valueOf(cursor
                                    .getInt(7)),
                                    cursor.getString(8), null);
                            recentlycall.add(dd_user);
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                // 出错时返回已读取的部分
            }
            if (cursor != null) {
                cursor.close();
            }
            sd.close();
            return recentlycall;
        }
    }

    // 查找支持模糊查询
    public ArrayList<SimpleUser> select(String key) {
        synchronized (obj) {
            SQLiteDatabase sd = getWritableDatabase();
            ArrayList<SimpleUser> recentlycall = null;
            Cursor cursor = null;
            try {
                cursor = sd.rawQuery("select * from " + PERSIONS
                        + " where nickname like ?", new String[]{"%" + key + "%"});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Results are reversed as in select, and null is returned when nothing
                        // matches.
                        recentlycall = new ArrayList<SimpleUser>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); ++i) {
                            recentlycall.add(
                                    0,
                                    new SimpleUser(cursor.getString(0),
                                            cursor.getString(1), cursor
                                            .getString(2), cursor
                                            .getString(3), cursor
                                            .getString(4), cursor
                                            .getString(5), cursor
                                            .getString(6), cursor
                                            .getInt(7), cursor
                                            .getString(8), cursor
                                            .getString(9), cursor
                                            .getString(10),
                                            cursor.getInt(11)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                // 出错时返回已读取的部分
            }
            if (cursor != null) {
                cursor.close();
            }
            sd.close();
            return recentlycall;
        }
    }

    // 通过uid查找用户信息
    public SimpleUser getuserbyuid(String uid) {
        synchronized (obj) {
            SQLiteDatabase sd = getWritableDatabase();
            // Stays null both when no row has this uid and when the read throws.
            SimpleUser recentlycall = null;
            Cursor cursor = null;
            try {
                cursor = sd.rawQuery("select * from " + PERSIONS
                        + " where uid=?", new String[]{String.valueOf(uid)});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Only the first row is read; uid is the primary key, so there is at most
                        // one.
                        cursor.moveToFirst();
                        recentlycall = new SimpleUser(cursor.getString(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6), cursor.getInt(7),
                                cursor.getString(8),
                                cursor.getString(9),
                                cursor.getString(10), cursor.getInt(11));
                    }
                }
            } catch (Exception e) {
                // 出错时返回null
            }
            if (cursor != null) {
                cursor.close();
            }
            sd.close();
            return recentlycall;
        }
    }

    // 查找有备注名的
    public ArrayList<NoteName> selectnotes() {
        synchronized (obj) {
            SQLiteDatabase sd = getWritableDatabase();
            ArrayList<NoteName> recentlycall = null;
            Cursor cursor = null;
            try {
                cursor = sd.rawQuery("select * from " + PERSIONS, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Created as soon as the table has rows, so the result is an empty list,
                        // not null, when rows exist but none has a note name.
                        recentlycall = new ArrayList<NoteName>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); ++i) {

                            String key = cursor.getString(8);
                            // Keeps only rows whose back2 holds non-empty text; each NoteName gets
                            // the uid, the nickname and the note from back2.
                            if (key != null && key.length() > 0)
                                recentlycall.add(new NoteName(cursor
                                        .getString(0), cursor
                                        .getString(2), cursor
                                        .getString(8)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                // 出错时返回已读取的部分
            }
            if (cursor != null) {
                cursor.close();
            }
            sd.close();
            return recentlycall;
        }
    }

    // 查找所有
    public Set<String> selectall_id() {
        synchronized (obj) {
            SQLiteDatabase sd = getWritableDatabase();
            Set<String> recentlycall = null;
            Cursor cursor = null;
            try {
                cursor = sd.rawQuery("select * from " + PERSIONS, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // A set, so each uid appears once and no order is kept.
                        recentlycall = new HashSet<String>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); ++i) {

                            String uid = cursor.getString(0);
                            recentlycall.add(uid);
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                // 出错时返回已读取的部分
            }
            if (cursor != null) {
                cursor.close();
            }
            sd.close();
            return recentlycall;
        }
    }

    // 查找支持模糊查询不查找我
    public ArrayList<OneUser> select_search(String keystr, String myuid) {
        synchronized (obj) {
            SQLiteDatabase sd = getWritableDatabase();
            ArrayList<OneUser> recentlycall = null;
            Cursor cursor = null;
            try {
                // Leaves out the row whose uid equals myuid and tests the key against both
                // nickname and back2, the note name: with key "wang" either column containing
                // "wang" matches.
                cursor = sd.rawQuery("select * from " + PERSIONS
                        + " where uid != ? and " + "(nickname like ? or " + "back2 like ?" + ")",
                        new String[]{String.valueOf(myuid), "%" + keystr + "%", "%" + keystr + "%"});

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        recentlycall = new ArrayList<OneUser>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); ++i) {
                            int isactive = cursor.getInt(7);
                            // Columns 0 to 6 fill the first fields, then back1 as text, an empty
                            // string, back2, job and company, and finally two zeros; back3 is not
                            // read.
                            OneUser one_user = new OneUser(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                                    String.valueOf(isactive), "", cursor.getString(8), cursor.getString(9), cursor.getString(10), 0, 0);
                            // Inserted at index 0, so results come back in reverse of query order.
                            recentlycall.add(0, one_user);
                            cursor.moveToNext();
                        }

                    }
                }
            } catch (Exception e) {
                // 出错时返回已读取的部分
            }
            if (cursor != null) {
                cursor.close();
            }
            sd.close();
            return recentlycall;
        }
    }

    // 设置备注名字
    public boolean setNoteName(ArrayList<NoteName> list) {
        synchronized (obj) {
            // A null or empty list returns false without opening the database.
            if (list == null || list.size() == 0)
                return false;

            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            for (NoteName entity : list) {
                try {
                    db.execSQL("update " + PERSIONS
                                    + " set "
                                    + "back2=? "
                                    + "where uid=?",
                            new Object[]{entity.getnote_name(), entity.getuid()});
                } catch (SQLException se) {
                    // The transaction ends without being marked successful, so every note set
                    // earlier in the list is rolled back.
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

    // 设置备注名字
    public boolean setNoteName(NoteName entity) {
        synchronized (obj) {
            if (entity == null)
                return false;

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                // Writes the note name into back2 for that uid; a uid with no row changes nothing
                // and still returns true.
                db.execSQL("update " + PERSIONS
                                + " set "
                                + "back2=? "
                                + "where uid=?",
                        new Object[]{entity.getnote_name(), entity.getuid()});
            } catch (SQLException se) {

                db.close();
                return false;
            }

            db.close();
            return true;
        }
    }
}
