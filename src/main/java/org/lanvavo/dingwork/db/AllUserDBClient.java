/*
 * Caches users and their group memberships in a local SQLite database, with one table per owner
 * uid named "alluser3" followed by that uid. Each row pairs one user with one workgroup_id.
 * insert_s writes rows with 0, and the GUser inserts write the group's node id, so one user can
 * have many rows. Callers get the shared instance from get and pass the owner uid to each method.
 * Each method rebuilds the table name into namestr, opens the database, runs its statements and
 * closes it again, all while holding one static lock. Failures are swallowed and come back as
 * false, null, 0 or an empty list.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UidInfo;

public class AllUserDBClient extends SQLiteOpenHelper {
    /**
     * Shared instance, built lazily by get. The constructor is private, so get is the only way to
     * obtain one.
     */
    private static AllUserDBClient mClient;
    /**
     * Application context from the latest get call. The helper itself was built with the context
     * of the first call.
     */
    private static Context mContext;
    private static final String DBNAME = "dingdingalluser.db";

    private AllUserDBClient(Context context, String uid) {
        // Schema version 4. A device that holds an older version runs onUpgrade once, when the
        // database is next opened.
        super(context, DBNAME, null, 4);
        this.myuid = uid;
    }

    protected final static String ALLUSER = "alluser3";
    /**
     * Lock shared by every data method. Calls from different threads therefore run one at a time,
     * which keeps namestr and the open or closed state of the connection consistent within a call.
     */
    private static Object obj=new Object();
    /**
     * Owner uid given when the instance was built. Only onCreate and onUpgrade read it; every
     * other method takes its owner uid as an argument.
     */
    String myuid;
    /**
     * Table name for the current call. Each method overwrites it before building SQL, so its value
     * only holds while that method keeps the lock.
     */
    String namestr = "alluser3";

    /**
     * Only the first call builds the instance, so its uid becomes the uid that onCreate uses for
     * the initial table; later calls get the same instance whatever uid they pass. The application
     * context is stored so the static field does not hold an Activity.
     */
    public static AllUserDBClient get(Context context, String uid) {
        mContext = context.getApplicationContext();
        if (mClient == null) {

            mClient = new AllUserDBClient(mContext, uid);
        }
        return mClient;
    }

    /**
     * Builds one ? per bound value, separated by commas, for IN lists. A count of 3 gives "?,?,?"
     * and a count of 0 gives an empty string.
     */
    private static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        namestr = "alluser3" + myuid;
        // This column order fixes the cursor indexes used by the select * readers: 0 uid, 1
        // usercode, 2 nickname, 3 mobile, 4 avatar, 5 avatar_large, 6 is_activated, 7
        // workgroup_id, 8 role, 9 notename, 10 server_flag, 11 auth_flag. There is no key or
        // unique constraint, so inserting the same uid and group twice stores two rows.
        String sqlto = "create table " + namestr
                + " (uid integer,usercode text,nickname text,mobile text,avatar text,avatar_large text,is_activated integer,workgroup_id integer,role text,notename text,server_flag integer,auth_flag integer)";
        sqLiteDatabase.execSQL(sqlto);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only the table of the uid this instance was built with is dropped; other owners' tables
        // stay. A failed drop, for example when that table never existed, is ignored so the
        // upgrade still completes. The next insert then recreates the table through create table
        // if not exists.
        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
            try {
                namestr = "alluser3" + myuid;
                String sql = "drop table " + namestr;
                sqLiteDatabase.execSQL(sql);
            } catch (Exception e) {

            }
        }
    }

    // 删除一个用户
    public boolean delete(String uid, String myuid) {
        // uid is the uid to remove and myuid is the owner uid that picks the table, which is the
        // reverse of deleteFromGroup's order. Every row of that uid goes, across all groups and
        // the workgroup_id 0 rows.
        synchronized (obj) {
            boolean iresult = true;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                // uid is bound as a string. The column's integer affinity makes SQLite turn a
                // numeric string such as "42" into 42 before comparing, so it matches the stored
                // integer.
                String sql = "delete from " + namestr + " where uid=?";
                sqLiteDatabase.execSQL(sql, new Object[]{uid});
            } catch (SQLException e) {
                iresult = false;
            }
            // The database is closed after every call, and the next getWritableDatabase reopens
            // it. Because this runs under the lock, no other call can be using the connection when
            // it closes.
            sqLiteDatabase.close();
            return iresult;
        }
    }

    // 从群里删除一个用户
    public boolean deleteFromGroup(String myuid, String uid, String groupid) {
        // myuid is the owner uid that picks the table, uid the member uid and groupid the group; only
        // that one membership row is removed.
        synchronized (obj) {
            boolean iresult = true;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                String sql = "delete from " + namestr + " where uid=? and workgroup_id=?";
                // The binding order follows the SQL, uid then groupid, not the parameter order
                // myuid, uid, groupid.
                sqLiteDatabase.execSQL(sql, new Object[]{uid, groupid});
            } catch (SQLException e) {
                iresult = false;
            }
            sqLiteDatabase.close();
            return iresult;
        }
    }

    // 添加一个用户进入群里
    public boolean insert(GUser gUser, String myuid) {
        // Adds one membership row, creating the owner's table first if it is missing. Returns true
        // only when the insert itself ran without an SQLException.
        synchronized (obj) {
            boolean iresult = false;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                String namestr2 = "create table if not exists " + namestr
                        + " (uid integer,usercode text,nickname text,mobile text,avatar text,avatar_large text,is_activated integer,workgroup_id integer,role text,notename text,server_flag integer,auth_flag integer)";
                sqLiteDatabase.execSQL(namestr2);

                String sql = "insert into " + namestr
                        + "(uid,usercode,nickname,mobile,avatar,avatar_large,is_activated,workgroup_id,role,notename,server_flag,auth_flag) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                // GUser fields are renamed on the way in: avatar_thumb goes to avatar, avatar to
                // avatar_large, node_id to workgroup_id and auth_status to auth_flag. usercode is
                // stored as an empty string.
                Object[] bindArgs = new Object[]{
                        gUser.uid,
                        "",
                        gUser.nickname,
                        gUser.mobile,
                        gUser.avatar_thumb,
                        gUser.avatar,
                        gUser.is_activated,
                        gUser.node_id,
                        gUser.role,
                        gUser.notename,
                        gUser.server_flag,
                        gUser.auth_status
                };
                sqLiteDatabase.execSQL(sql, bindArgs);
                iresult = true;
            } catch (SQLException e) {
            }
            sqLiteDatabase.close();
            return iresult;
        }
    }

    public boolean insert(ArrayList<GUser> group, String myuid) {
        synchronized (obj) {
            // A null or empty list returns false before the database is opened.
            if (group == null || group.size() == 0)
                return false;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                // The table is created outside the transaction, so it remains even if the batch
                // below fails.
                String namestr2 = "create table if not exists " + namestr
                        + " (uid integer,usercode text,nickname text,mobile text,avatar text,avatar_large text,is_activated integer,workgroup_id integer,role text,notename text,server_flag integer,auth_flag integer)";
                sqLiteDatabase.execSQL(namestr2);
            } catch (SQLException e1) {
                sqLiteDatabase.close();
                return false;
            }
            // All rows of the batch share one transaction. If any insert throws, endTransaction
            // runs without setTransactionSuccessful, which rolls back the rows this call already
            // wrote and makes the batch all or nothing.
            sqLiteDatabase.beginTransaction();
            for (GUser gUser : group) {
                try {
                    String sql = "insert into " + namestr
                            + "(uid,usercode,nickname,mobile,avatar,avatar_large,is_activated,workgroup_id,role,notename,server_flag,auth_flag) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                    Object[] bindArgs = new Object[]{
                            gUser.uid,
                            "",
                            gUser.nickname,
                            gUser.mobile,
                            gUser.avatar_thumb,
                            gUser.avatar,
                            gUser.is_activated,
                            gUser.node_id,
                            gUser.role,
                            gUser.notename,
                            gUser.server_flag,
                            gUser.auth_status
                    };
                    sqLiteDatabase.execSQL(sql, bindArgs);
                } catch (SQLException e) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                    return false;
                }

            }
            // Marking the transaction successful before endTransaction is what commits every row
            // of the batch.
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            return true;
        }
    }

    /**
     * Stores SimpleUser rows as friend rows: workgroup_id is fixed at 0 and role is an empty
     * string, and clearFriendUses removes exactly these rows. Null or empty input returns false,
     * and a failing row rolls back the whole batch, as in the GUser list insert.
     */
    public boolean insert_s(ArrayList<SimpleUser> group, String myuid) {
        synchronized (obj) {
            if (group == null || group.size() == 0)
                return false;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                String namestr2 = "create table if not exists " + namestr
                        + " (uid integer,usercode text,nickname text,mobile text,avatar text,avatar_large text,is_activated integer,workgroup_id integer,role text,notename text,server_flag integer,auth_flag integer)";
                sqLiteDatabase.execSQL(namestr2);
            } catch (SQLException e1) {
                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.beginTransaction();
            for (SimpleUser gUser : group) {
                try {
                    String sql = "insert into " + namestr
                            + "(uid,usercode,nickname,mobile,avatar,avatar_large,is_activated,workgroup_id,role,notename,server_flag,auth_flag) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                    // Unlike the GUser inserts, usercode, is_activated and auth_flag come from the
                    // SimpleUser getters, client_id becomes uid and the note nickname fills
                    // notename.
                    Object[] bindArgs = new Object[]{
                            gUser.getClient_id(),
                            gUser.getusercode(),
                            gUser.getNickname(),
                            gUser.getmobile(),
                            gUser.getAvatar(),
                            gUser.getAvatar_large(),
                            gUser.getis_activated(),
                            0,
                            "",
                            gUser.getnote_nickname(),
                            gUser.getServer_flag(),
                            gUser.getAuth_flag()
                    };
                    sqLiteDatabase.execSQL(sql, bindArgs);
                } catch (SQLException e) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                    return false;
                }

            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            return true;
        }
    }

    public void clearGroupUses(String myuid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                // '0' is a text literal, but the column's integer affinity makes SQLite compare it
                // as the number 0. This removes every group row and keeps the friend rows. Rows
                // whose workgroup_id is null compare as null and are also kept.
                String sql = "delete from " + namestr + " where workgroup_id !='0'";
                sqLiteDatabase.execSQL(sql);
            } catch (SQLException e) {
            }

            sqLiteDatabase.close();
        }
    }

    public void clearFriendUses(String myuid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                // In SQLite == means the same as =, so this removes exactly the workgroup_id 0
                // friend rows and leaves every group membership.
                String sql = "delete from " + namestr + " where workgroup_id =='0'";
                sqLiteDatabase.execSQL(sql);
            } catch (SQLException e) {
            }
            sqLiteDatabase.close();
        }
    }

    public boolean isEmpty(String myuid) {
        synchronized (obj) {
            // The writable handle is used here and in every reader. Either way, the first open
            // also gives the helper its chance to run onCreate or onUpgrade.
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            String sql = "select * from " + namestr;
            // A missing table counts as empty. The count covers every row in all groups.
            int count = 0;
            try {
                Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
                count = cursor.getCount();
                cursor.close();
            } catch (SQLException e) {
            }
            sqLiteDatabase.close();
            return count == 0;
        }
    }

    /**
     * Looks up user straId in the owner's table and builds a DdUser from the first matching row,
     * whichever group that row belongs to. Returns null when there is no row, no table or any read
     * error.
     */
    public com.brirobex.selectuser.entity.DdUser getUers_dd(String myUid, String straId) {
        synchronized (obj) {
            com.brirobex.selectuser.entity.DdUser uers = null;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myUid;

            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where uid=?", new String[]{straId});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Arguments in order: uid as text, usercode, nickname, an empty string,
                        // mobile, avatar, avatar_large, is_activated read as text, notename,
                        // another empty string, then server_flag and role.
                        uers = new com.brirobex.selectuser.entity.DdUser(String.valueOf(cursor.getInt(0)),
                                cursor.getString(1), cursor.getString(2), "", cursor.getString(3),
                                cursor.getString(4), cursor.getString(5), cursor.getString(6),
                                cursor.getString(9), "", cursor.getInt(10), cursor.getString(8));
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return uers;
        }
    }

    /**
     * Same lookup as getUers_dd, but the first row becomes a OneUser built from columns 0 to 10;
     * auth_flag in column 11 is not read. Returns null when nothing matches.
     */
    public OneUser getOnesUer(String myUid, String uid) {
        synchronized (obj) {
            OneUser oneUser = null;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myUid;

            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where uid=?", new String[]{uid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        oneUser = new OneUser(cursor.getInt(0), cursor.getString(1),
                                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                                cursor.getString(8), cursor.getString(9), cursor.getInt(10));
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return oneUser;
        }
    }

    public ArrayList<com.brirobex.selectuser.entity.DdUser> getDdUers(String myUid, String[] straId) {
        synchronized (obj) {
            // A null or empty id array returns null without opening the database.
            if (straId == null || straId.length == 0)
                return null;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myUid;
            // One transaction covers every lookup. Nothing is written, so committing it at the end
            // changes no data.
            sqLiteDatabase.beginTransaction();
            ArrayList<com.brirobex.selectuser.entity.DdUser> group = new ArrayList<>();
            // Each id costs one query and adds at most one entry, built from that id's first row.
            // Ids with no row are skipped, and a failing query drops only that id. For example,
            // ids {"3","8","3"} where only 3 has a row give two entries for 3.
            for (String uid : straId) {
                try {
                    Cursor cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where uid=?", new String[]{uid});
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // This DdUser uses the ten-argument form, so unlike getUers_dd it
                            // carries no server_flag or role.
                            group.add(
                                    new com.brirobex.selectuser.entity.DdUser(String.valueOf(cursor.getInt(0)),
                                            cursor.getString(1), cursor.getString(2), "", cursor.getString(3),
                                            cursor.getString(4), cursor.getString(5), cursor.getString(6),
                                            cursor.getString(9), ""));
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            // An empty result becomes null, so callers see null both for empty input and for no
            // matches.
            if (group.size() == 0) {
                group.clear();
                group = null;
            }
            return group;
        }
    }

    /**
     * Returns every row of that uid, one OneUser per group or friend row, in cursor order. Returns
     * null rather than an empty list when there are none.
     */
    public ArrayList<OneUser> getUers(String myUid, String uid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myUid;

            ArrayList<OneUser> group = null;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where uid=?", new String[]{uid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(new OneUser(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getString(3), cursor.getString(4),
                                    cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                                    cursor.getString(8), cursor.getString(9), cursor.getInt(10)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Reads the whole owner table as OneUser objects, one per row, so a member of two groups
     * appears twice. Returns null when the table is empty or missing.
     */
    public ArrayList<OneUser> select(String myuid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<OneUser> group = null;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(new OneUser(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getString(3), cursor.getString(4),
                                    cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                                    cursor.getString(8), cursor.getString(9), cursor.getInt(10)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    // 通过昵称与备注搜索
    public ArrayList<OneUser> select(String myuid, String keyword) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<OneUser> group = null;
            Cursor cursor = null;
            try {
                // keyword sits between % wildcards, so any % or _ inside it also acts as a wildcard,
                // and a null keyword searches for the text "null". An empty keyword matches every row
                // whose nickname or notename is not null. SQLite LIKE ignores case only for ASCII
                // letters.
                String pattern = "%" + keyword + "%";
                // The owner is left out through uid != ?, with the bound string converted by the
                // column's integer affinity before comparing.
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr
                        + " where  uid != ? and ( nickname like ? or notename like ?)",
                        new String[]{String.valueOf(myuid), pattern, pattern});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            OneUser oneUser = new OneUser(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getString(3), cursor.getString(4),
                                    cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                                    cursor.getString(8), cursor.getString(9), cursor.getInt(10));
                            // Several rows of the same uid are reduced to one: the first row seen
                            // is kept and later ones are skipped. Each kept user is inserted at
                            // index 0, so the list ends up in reverse cursor order. For example,
                            // rows with uids 5, 7, 5 give [5], then [7, 5], and the second 5 is
                            // skipped.
                            boolean contain = false;
                            for (OneUser user : group) {
                                if (user.getUid().equals(oneUser.getUid())) {
                                    contain = true;
                                }
                            }
                            if (!contain)
                                group.add(0, oneUser);
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Same search as select(myuid, keyword), but the owner's rows are included and all 12 columns,
     * auth_flag too, go into SimpleUser.
     */
    public ArrayList<SimpleUser> select_s(String myuid, String keyword) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<SimpleUser> group = null;
            Cursor cursor = null;
            try {
                String pattern = "%" + keyword + "%";
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr
                        + " where nickname like ? or notename like ?", new String[]{pattern, pattern});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            // The twelve-argument SimpleUser constructor takes auth_flag, column
                            // 11, as its last argument.
                            SimpleUser oneUser = new SimpleUser(cursor.getInt
                                    (0), cursor.getString
                                    (1), cursor.getString
                                    (2), cursor.getString
                                    (3), cursor.getString
                                    (4), cursor.getString
                                    (5), cursor.getInt
                                    (6), cursor.getInt
                                    (7), cursor.getString
                                    (8), cursor.getString
                                    (9), cursor.getInt
                                    (10), cursor.getInt
                                    (11));
                            // Same duplicate handling as select, keyed on client_id: the first row
                            // per uid is kept and each kept user is added at the front. The scan
                            // compares every new row with every kept user.
                            boolean contain = false;
                            for (SimpleUser user : group) {
                                if (user.getClient_id().equals(oneUser.getClient_id())) {
                                    contain = true;
                                }
                            }
                            if (!contain)
                                group.add(0, oneUser);
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Returns the members of one group as OneUser objects, columns 0 to 10. Unlike the other group
     * readers, it returns an empty list, never null, when the group has no rows or the query
     * fails.
     */
    public ArrayList<OneUser> getGroupUers(String myuid, String groupid) {
        synchronized (obj) {
            ArrayList<OneUser> group = new ArrayList<>();
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where workgroup_id=?", new String[]{groupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(new OneUser(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getString(3), cursor.getString(4),
                                    cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                                    cursor.getString(8), cursor.getString(9), cursor.getInt(10)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Returns group members as DdUser objects with the same arguments as getUers_dd, including
     * server_flag and role. Returns null when the group has no rows.
     */
    public ArrayList<com.brirobex.selectuser.entity.DdUser> getGroupUers_dd(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<com.brirobex.selectuser.entity.DdUser> group = null;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where workgroup_id=?", new String[]{groupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(new com.brirobex.selectuser.entity.DdUser(String.valueOf(cursor.getInt(0)),
                                    cursor.getString(1), cursor.getString(2), "", cursor.getString(3),
                                    cursor.getString(4), cursor.getString(5), cursor.getString(6),
                                    cursor.getString(9), "", cursor.getInt(10), cursor.getString(8)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Returns group members as SimpleUser objects filled from all twelve columns. Returns null
     * when the group has no rows.
     */
    public ArrayList<SimpleUser> getGroupUers_s(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<SimpleUser> group = null;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where workgroup_id=?", new String[]{groupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(new SimpleUser(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6),
                                    cursor.getInt(7), cursor.getString(8), cursor.getString(9), cursor.getInt(10),
                                    cursor.getInt(11)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    public int getGroupUers_num(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            int i = 0;
            Cursor cursor = null;
            try {
                // The count comes from getCount on a full select of the group's rows. A missing
                // table or a failed query leaves it at 0.
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where workgroup_id=?", new String[]{groupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        i = cursor.getCount();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return i;
        }
    }

    public ArrayList<UidInfo> getGroupUers_uidInfo(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<UidInfo> group = null;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where workgroup_id=?", new String[]{groupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            // UidInfo gets columns 0, 2 and 4, which are uid, nickname and avatar,
                            // all read as strings. getString on the integer uid column returns its
                            // text form.
                            group.add(new UidInfo(cursor.getString(0), cursor.getString(2),
                                    cursor.getString(4)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    public ArrayList<String> getGroupUers_uid(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            Cursor cursor = null;
            ArrayList<String> group = null;
            try {
                // Only uid is selected, so index 0 below is uid. A group with no rows gives null.
                cursor = sqLiteDatabase.rawQuery("select uid from " + namestr
                        + " where workgroup_id=?", new String[]{groupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(cursor.getString(0));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * The parameters run uid, note name, then owner uid. The update touches every row of that uid,
     * so the note name becomes the same across all groups and the friend row. Returns false only
     * when the statement throws, not when no row matched.
     */
    public boolean updatenotenamebyuid(String uid, String note_name, String myuid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            String sql = "update " + namestr + " set notename=?" + " where uid=?";
            Object[] file = new Object[]{note_name, uid};
            try {
                sqLiteDatabase.execSQL(sql, file);
            } catch (SQLException e) {
                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.close();
            return true;
        }
    }

    public ArrayList<String> getCompanyUersList(String myuid, ArrayList<Group> group2) {
        synchronized (obj) {
            ArrayList<String> group = new ArrayList<>();
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            // Group ids are turned into strings so they can bind into the IN list. For example,
            // groups with ids 3 and 8 give "workgroup_id in (?,?)" with args {"3","8"}.
            String[] ids = new String[group2.size()];
            for (int j = 0; j < ids.length; j++) {
                ids[j] = String.valueOf(group2.get(j).getGroup_id());
            }
            Cursor cursor = null;
            try {
                // group by uid folds a user who sits in several of the listed groups into a single
                // uid. No match leaves the returned list empty rather than null.
                cursor = sqLiteDatabase.rawQuery("select uid from " + namestr + " where workgroup_id in (" + makePlaceholders(ids.length) + ") group by uid", ids);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(cursor.getString(0));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Checks the owner's own membership: myuid is both the table suffix and the uid searched for,
     * and groupid is the group id.
     */
    public boolean isInGroup(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase getdata = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                Cursor cursor = getdata.rawQuery("select uid from " + namestr + " where workgroup_id=? and uid=?", new String[]{groupid, myuid});
                // Any matching row counts, so duplicate membership rows still give true. A missing
                // table throws inside the try, and the call ends as false.
                int count = cursor.getCount();
                cursor.close();
                if (count != 0) {
                    getdata.close();
                    return true;
                }
            } catch (Exception e) {
                getdata.close();
            }
            getdata.close();
            return false;
        }
    }

    /**
     * uid is the member uid and groupid the group; the group is bound first to match the SQL.
     */
    public boolean isUserInGroup(String myuid, String uid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase getdata = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                Cursor cursor = getdata.rawQuery("select uid from " + namestr + " where workgroup_id=? and uid=?", new String[]{groupid, uid});
                int count = cursor.getCount();
                cursor.close();
                if (count != 0) {
                    getdata.close();
                    return true;
                }
            } catch (Exception e) {
                getdata.close();
            }
            getdata.close();
            return false;
        }
    }

    /**
     * True only when the member's row in that group has the role 'admin' exactly. 'leader' does
     * not count here, unlike in isUserLeaderInGroup.
     */
    public boolean isUserManagerInGroup(String myuid, String uid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase getdata = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                String des = "select uid from " + namestr + " where workgroup_id=? and uid=? and role ='admin'";
                Cursor cursor = getdata.rawQuery(des, new String[]{groupid, uid});
                int count = cursor.getCount();
                cursor.close();
                if (count != 0) {
                    getdata.close();
                    return true;
                }
            } catch (Exception e) {
                getdata.close();
            }
            getdata.close();
            return false;
        }
    }

    public ArrayList<Group> getJoinedGroups(String myuid, ArrayList<Group> group2) {
        // Checks the owner's own membership by passing myuid both as the table owner and as the
        // person.
        return getJoinedGroups(myuid, myuid, group2);
    }

    /**
     * Builds a new list in group2's order. A group of type 1 is kept only when personid has a row
     * for its id; a group of any other type is kept without a query. A null group2 gives an empty
     * list. If a query throws, the groups gathered before it are returned and the rest are
     * dropped.
     */
    public ArrayList<Group> getJoinedGroups(String myuid, String personid, ArrayList<Group> group2) {
        synchronized (obj) {
            ArrayList<Group> group = new ArrayList<>();
            SQLiteDatabase getdata = getWritableDatabase();
            namestr = "alluser3" + myuid;

            if (group2 != null)
                try {
                    for (Group group1 : group2) {
                        if (group1.getGroup_type() == 1) {
                            Cursor cursor = getdata.rawQuery("select uid from "
                                    + namestr + " where workgroup_id=? and uid=?",
                                    new String[]{String.valueOf(group1.getGroup_id()), personid});
                            int count = cursor.getCount();
                            cursor.close();
                            if (count != 0) {
                                group.add(group1);
                            }
                        } else {
                            group.add(group1);
                        }
                    }
                } catch (Exception e) {
                    getdata.close();
                }
            getdata.close();

            return group;
        }
    }

    /**
     * Deletes only the owner's own row for groupid and leaves the other members' rows of that
     * group. groupid is the first parameter but is bound second, to match the SQL.
     */
    public boolean removeGroup(String groupid, String myuid) {
        synchronized (obj) {
            boolean iresult = true;
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                String sql = "delete from " + namestr + " where uid=? and workgroup_id=?";
                sqLiteDatabase.execSQL(sql, new Object[]{myuid, groupid});
            } catch (SQLException e) {
                iresult = false;
            }
            sqLiteDatabase.close();
            return iresult;
        }
    }

    public boolean joinGroup(String groupid, String uid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + uid;
            sqLiteDatabase.close();
            return true;
        }
    }

    public ArrayList<SimpleUser> getCompanyManager(String myuid, String workgroupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<SimpleUser> group = null;
            Cursor cursor = null;
            try {
                // role != 'employee' keeps admin, leader and any other role text, including the
                // empty role that insert_s writes. Rows with a null role are left out, because
                // comparing null yields null. Only client_id is filled in each SimpleUser.
                String sql = "select uid from " + namestr + " where workgroup_id=? and role != 'employee'";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{workgroupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            SimpleUser simpleUser = new SimpleUser();
                            simpleUser.setClient_id(cursor.getString(0));
                            group.add(simpleUser);
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Selects the rows with role 'admin' in the group and returns one SimpleUser per row with the
     * uid as client_id and the nickname set. Returns null when there are none.
     */
    public ArrayList<SimpleUser> getGroupCreater(String myuid, String workgroupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            ArrayList<SimpleUser> group = null;
            Cursor cursor = null;
            try {
                String sql = "select uid,role,nickname  from " + namestr + " where workgroup_id=? and role ='admin'";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{workgroupid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        group = new ArrayList<>();
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            SimpleUser simpleUser = new SimpleUser();
                            simpleUser.setClient_id(cursor.getString(0));
                            simpleUser.setadmin_flag(cursor.getInt(1));
                            simpleUser.setNickname(cursor.getString(2));
                            group.add(simpleUser);
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    /**
     * Returns the owner's row in group groupid, reading columns 0 to 9, or null when the owner is not
     * a member.
     */
    public SimpleUser getGroupUser(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            SimpleUser simpleUser = null;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where workgroup_id=? and uid=?", new String[]{groupid, myuid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            simpleUser = new SimpleUser(cursor.getInt(
                                    0), cursor.getString
                                    (1), cursor.getString
                                    (2), cursor.getString
                                    (3), cursor.getString
                                    (4), cursor.getString
                                    (5), cursor.getInt
                                    (6), cursor.getInt
                                    (7), cursor.getString
                                    (8), cursor.getString
                                    (9));
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return simpleUser;
        }
    }

    /**
     * Returns the owner's role text for the group, read by column name from the first matching
     * row. Returns null when the owner has no row or the query fails.
     */
    public String getRole(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            String role = null;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select role from " + namestr + " where workgroup_id=? and uid=?", new String[]{groupid, myuid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int k = cursor.getColumnIndex("role");
                        role = cursor.getString(k);
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return role;
        }
    }

    /**
     * True when the member has a row in the group whose role is anything but 'employee', so both
     * 'admin' and 'leader' count. A null role does not count.
     */
    public boolean isUserLeaderInGroup(String myuid, String uid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase getdata = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                String des = "select role from " + namestr + " where workgroup_id=? and uid=? and role != 'employee'";
                Cursor cursor = getdata.rawQuery(des, new String[]{groupid, uid});
                int count = cursor.getCount();
                cursor.close();
                if (count != 0) {
                    getdata.close();
                    return true;
                }
            } catch (Exception e) {
                getdata.close();
            }
            getdata.close();
            return false;
        }
    }

    public ArrayList<SimpleUser> getDepartmentLeader(String myuid, String str) {
        return null;
    }

    //权限值
    public int getUserInGroupAdminFlag(String myuid, String uid, String groupid) {
        return 0;
    }

    public int getUserInGroupLeaderFlag(String myuid, String uid, String groupid) {
        return 0;

    }


    // 获取用户在一组群里的最大权限
    public String get_max_role(String myuid, ArrayList<String> groupids, String uid) {
        synchronized (obj) {
            // A null or empty group list gives null. Otherwise roles rank admin over leader over
            // employee, and any other role text is ignored.
            if (groupids == null || groupids.size() == 0)
                return null;

            SQLiteDatabase getdata = getWritableDatabase();
            namestr = "alluser3" + myuid;

            getdata.beginTransaction();
            // The search starts at employee, so a user with no row in any listed group still gets
            // employee.
            String role = "employee";
            try {
                for (String groupid : groupids) {
                    String des = "select role from " + namestr + " where workgroup_id=? and uid=?";
                    Cursor cursor = null;
                    cursor = getdata.rawQuery(des, new String[]{groupid, uid});
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int k = cursor.getColumnIndex("role");
                            String g = cursor.getString(k);

                            // admin is the top rank, so the loop stops at the first one. For
                            // example, groups 1, 2 and 3 with roles leader, none and admin give
                            // leader after group 1, no change at group 2, then admin at group 3.
                            if ("admin".equals(g)) {
                                role = "admin";
                                break;
                            } else if ("leader".equals(g)) {
                                // leader only replaces the starting employee, so finding more
                                // leaders changes nothing.
                                if ("employee".equals(role))
                                    role = "leader";
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The transaction only wraps reads and is committed even after an exception. In that
            // case the role found before the failure is returned.
            getdata.setTransactionSuccessful();
            getdata.endTransaction();
            getdata.close();
            return role;

        }
    }

    public ArrayList<SimpleUser> getSomeUersList(String myuid, String[] uids, String groupid) {
        synchronized (obj) {
            ArrayList<SimpleUser> group = new ArrayList<>();

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            // Bound values are every uid followed by groupid. For example, uids {"4","9"} and
            // group "2" give args {"4","9","2"} for "uid in (?,?) and workgroup_id=?".
            String[] args = new String[uids.length + 1];
            System.arraycopy(uids, 0, args, 0, uids.length);
            args[uids.length] = groupid;
            Cursor cursor = null;
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + namestr + " where uid in (" + makePlaceholders(uids.length) + ") and workgroup_id=?", args);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            // Each SimpleUser is built from columns 0 to 9. No match leaves an
                            // empty list, not null.
                            group.add(new SimpleUser(cursor.getInt(0), cursor.getString
                                    (1), cursor.getString
                                    (2), cursor.getString
                                    (3), cursor.getString
                                    (4), cursor.getString
                                    (5), cursor.getInt
                                    (6), cursor.getInt
                                    (7), cursor.getString
                                    (8), cursor.getString
                                    (9)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }


    public boolean setRole(String myuid, String[] uids, String groupid, String role) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            String sql = "update " + namestr + " set role=?" + " where uid in (" + makePlaceholders(uids.length) + ") " +
                    "and workgroup_id=?";
            // The layout is role first, then the uids, then groupid. For example, two uids give a
            // four-slot array: [role, u1, u2, groupid].
            Object[] file = new Object[uids.length + 2];
            file[0] = role;
            System.arraycopy(uids, 0, file, 1, uids.length);
            file[uids.length + 1] = groupid;
            try {
                // Returns false only when the statement throws. Uids that have no row in the group
                // are simply not updated.
                sqLiteDatabase.execSQL(sql, file);
            } catch (SQLException e) {
                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.close();
            return true;
        }
    }

    public boolean clearLeader(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            // Demotes every leader of the group to employee in one statement. Admin rows and rows
            // of other groups are untouched.
            String sql = "update " + namestr + " set role=?" + " where role='leader' " +
                    "and workgroup_id=?";
            Object[] file = new Object[]{"employee", groupid};
            try {
                sqLiteDatabase.execSQL(sql, file);
            } catch (SQLException e) {
                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.close();
            return true;
        }
    }

    public boolean clearServiceFlag(String myuid, String groupid) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            // Resets server_flag to 0 for every row of the group. Calling this before
            // setServiceFlag leaves only the listed uids flagged.
            String sql = "update " + namestr + " set server_flag=0" +
                    " where workgroup_id=?";
            try {
                sqLiteDatabase.execSQL(sql, new Object[]{groupid});
            } catch (SQLException e) {
                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.close();
            return true;
        }
    }

    public boolean setServiceFlag(String myuid, String[] uids, String groupid, int role) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            // The int parameter named role is the server_flag value and is bound first, followed
            // by the uids and groupid as in setRole. hasPower treats a flag of 1 as granting
            // power.
            String sql = "update " + namestr + " set server_flag=?" + " where uid in (" + makePlaceholders(uids.length) + ") " +
                    "and workgroup_id=?";
            Object[] file = new Object[uids.length + 2];
            file[0] = role;
            System.arraycopy(uids, 0, file, 1, uids.length);
            file[uids.length + 1] = groupid;
            try {
                sqLiteDatabase.execSQL(sql, file);
            } catch (SQLException e) {
                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.close();
            return true;
        }
    }

    public boolean setNoteName(String myuid, ArrayList<NoteName> note_names) {
        synchronized (obj) {
            // A null or empty list returns false without opening the database.
            if (note_names == null || note_names.size() == 0)
                return false;

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                // The table is created first so that a batch arriving before any insert does not
                // throw. The updates then simply match no rows.
                String namestr2 = "create table if not exists " + namestr
                        + " (uid integer,usercode text,nickname text,mobile text,avatar text,avatar_large text,is_activated integer,workgroup_id integer,role text,notename text,server_flag integer,auth_flag integer)";
                sqLiteDatabase.execSQL(namestr2);
            } catch (SQLException e1) {
                sqLiteDatabase.close();
                return false;
            }

            // Each NoteName updates every row of its uid. If one update throws, the whole batch
            // rolls back and false is returned. An update that matches no row is not an error.
            sqLiteDatabase.beginTransaction();
            for (NoteName note_name : note_names) {
                try {

                    String sql = "update " + namestr + " set notename=?" + " where uid=?";
                    Object[] arry = new Object[]{note_name.getnote_name(), note_name.getuid()};

                    sqLiteDatabase.execSQL(sql, arry);
                } catch (SQLException e) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                    return false;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            return true;
        }
    }

    public boolean setNoteName(String myuid, NoteName note_name) {
        synchronized (obj) {
            // Same rules as the list form, but one update is run without a transaction. A null
            // note returns false before the database is opened.
            if (note_name == null)
                return false;

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            try {
                String namestr2 = "create table if not exists " + namestr
                        + " (uid integer,usercode text,nickname text,mobile text,avatar text,avatar_large text,is_activated integer,workgroup_id integer,role text,notename text,server_flag integer,auth_flag integer)";
                sqLiteDatabase.execSQL(namestr2);
            } catch (SQLException e1) {
                sqLiteDatabase.close();
                return false;
            }

            try {

                String sql = "update " + namestr + " set notename=?" + " where uid=?";
                Object[] arry = new Object[]{note_name.getnote_name(), note_name.getuid()};

                sqLiteDatabase.execSQL(sql, arry);
            } catch (SQLException e) {

                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.close();
            return true;
        }
    }

    public boolean deleteUsers(String myuid, ArrayList<SimpleUser> simpleUsers) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            // Each SimpleUser's row is removed by the pair of client_id and workgroup_id, all in
            // one transaction, so any failure keeps every row.
            sqLiteDatabase.beginTransaction();
            for (SimpleUser simpleUser : simpleUsers) {
                try {

                    String sql = "delete from " + namestr + " where uid=? and workgroup_id=?";
                    sqLiteDatabase.execSQL(sql, new Object[]{simpleUser.getClient_id(), simpleUser.getworkgroup_id()});
                } catch (SQLException e) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                    return false;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            return true;
        }
    }

    public boolean updataMyInfo(String myuid, SimpleUser simpleUser) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            try {
                // myuid is both the table suffix and the row key, so the owner's nickname and both
                // avatars change in every group and friend row. Other fields of simpleUser are
                // ignored.
                String sql = "update " + namestr + " set nickname=?,avatar=?,avatar_large=?" + " where uid=?";
                Object[] arry = new Object[]{
                        simpleUser.getNickname(),
                        simpleUser.getAvatar(),
                        simpleUser.getAvatar_large(),
                        myuid


                };
                sqLiteDatabase.execSQL(sql, arry);
            } catch (SQLException e) {

                sqLiteDatabase.close();
                return false;
            }
            sqLiteDatabase.close();
            return true;
        }
    }

    public ArrayList<String> getAdminGroupId(String myuid) {
        synchronized (obj) {
            ArrayList<String> group = new ArrayList<>();
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            Cursor cursor = null;
            try {
                // Collects the groups where the owner's role is 'admin'. Ids are read as int and
                // turned into strings, and no match leaves an empty list.
                String sql = "select workgroup_id from " + namestr + " where role='admin' and uid=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{myuid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(String.valueOf(cursor.getInt(0)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }

    public ArrayList<String> getAdminGroupId2(String myuid) {
        synchronized (obj) {
            ArrayList<String> group = new ArrayList<>();
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            Cursor cursor = null;
            try {
                // Same as getAdminGroupId, but leader also counts. A group appears more than once
                // if the owner has duplicate rows there.
                String sql = "select workgroup_id from " + namestr + " where uid=?" + " and (role='admin' or role='leader')";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{myuid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            group.add(String.valueOf(cursor.getInt(0)));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();
            return group;
        }
    }


    public boolean hasPower(String myuid, String groupId) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;
            Cursor cursor = null;
            int roleScheduleFlag = 0;
            String role = null;
            try {
                String sql = "select role,server_flag from " + namestr + " " +
                        "where workgroup_id=? and uid=?";
                // Reads the owner's first row in the group. Without a row, role stays null and the
                // flag stays 0, which gives false.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{groupId, myuid});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        role = cursor.getString(0);
                        roleScheduleFlag = cursor.getInt(1);
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            sqLiteDatabase.close();

            // Any one condition is enough: role admin, role leader, or server_flag 1 whatever the
            // role.
            if ("admin".equals(role) || "leader".equals(role) || roleScheduleFlag == 1)
                return true;

            return false;
        }
    }

    public void getGroupUers_nums(String myuid, ArrayList<Group> groups) {
        synchronized (obj) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            namestr = "alluser3" + myuid;

            Cursor cursor = null;
            // Writes each group's row count into the Group objects in place, one query per group.
            // A failed query stores 0. For example, three rows with workgroup_id 5 set member_num
            // to 3 on group 5.
            for (Group group : groups) {
                int si = 0;
                try {
                    cursor = sqLiteDatabase.rawQuery("select uid from " + namestr + " where workgroup_id=?",
                            new String[]{String.valueOf(group.getGroup_id())});
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            si = cursor.getCount();
                        }
                    }
                } catch (Exception e) {

                }
                // The cursor is closed before the next group's query replaces it. A cursor left
                // over from an earlier group is already closed, so closing it again after a failed
                // query does nothing.
                if (cursor != null)
                    cursor.close();

                group.setMember_num(si);
            }
            sqLiteDatabase.close();
        }
    }
}
