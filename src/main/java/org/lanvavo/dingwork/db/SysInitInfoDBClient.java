/*
 * Stores the system configuration from SysInitInfo as a single row with id '1' in the sysinitinfo
 * table, reached through one shared instance. insertOrUpdate checks for that row and then either
 * updates it or inserts a new one, and select reads it back into a SysInitInfo. Every database
 * step runs inside synchronized(obj) and opens the writable database itself.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.lanvavo.dingwork.entity.SysInitInfo;

/**
 * 初始化系统配置信息数据库创建、记录的增删改查
 */
public class SysInitInfoDBClient extends DBClient {

    /**
     * Private, so get is the only way to obtain an instance.
     */
    private SysInitInfoDBClient(Context context) {
        super(context);
    }

    /**
     * Shared instance, created once with the application context.
     */
    private static SysInitInfoDBClient mClient;

    public static SysInitInfoDBClient get(Context context) {
        if (mClient == null) {
            mClient = new SysInitInfoDBClient(
                    context.getApplicationContext());
        }
        return mClient;
    }

    /**
     * 如果存在则更新，否则插入
     */
    public boolean insertOrUpdate(SysInitInfo entity) {
        // The existence check and the write each take obj separately, so another thread's call can
        // run between them.
        if (isExist() == true) {
            return update(entity);
        } else {// 不存在记录
            return insert(entity);
        }
    }

    /**
     * 插入记录
     */
    private boolean insert(SysInitInfo entity) {
        synchronized (obj) {
            final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
            // Sixteen values in column order: the entity's last version goes to android_version,
            // and back1, back2 and back3 receive the share content, the service uid and an empty
            // string.
            Object[] insertData = new Object[] { entity.getSys_must_update(),
                    entity.getSys_web_root(), entity.getSys_web_service(),
                    entity.getSys_last_version(), entity.getandroid_update_url(),
                    entity.getSys_pagesize(), entity.getSys_service_phone(),
                    entity.getSys_default_avatar(),entity.getSys_default_avatarbig(),entity.getSys_msg_invite(),entity.getupdate_log(),
                    entity.getsys_website_url(),entity.getsys_bbs_url(),
                    entity.getsys_share_content(), entity.getsys_service_uid(),""};
            try {
                mWritableDatabase
                        .execSQL(
                                "insert into sysinitinfo (sys_must_update,sys_web_root,sys_web_service,android_version,android_update_url,sys_pagesize,sys_service_phone,sys_default_avatar,sys_default_avatarbig,sys_msg_invite,update_log,sys_website_url,sys_bbs_url,back1,back2,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                insertData);
            } catch (SQLException exception) {
                return false;
            }
            mWritableDatabase.close();
            return true;
        }
    }

    /**
     * 更新记录
     */
    private boolean update(SysInitInfo entity) {
        synchronized (obj) {
            final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();

            // Only the row with id '1' is ever updated.
            String rid_only = "1";
            String sql = "update sysinitinfo set sys_must_update=?,sys_web_root=?,sys_web_service=?,android_version=?,android_update_url=?,sys_pagesize=?,sys_service_phone=?,sys_default_avatar=?,sys_default_avatarbig=?,sys_msg_invite=?,update_log=?,sys_website_url=?,sys_bbs_url=?,back1=?,back2=?,back3=?"
                    + "where id='" + rid_only + "'";

            // The same sixteen values in the same order as insert, so both writes fill the columns
            // the same way.
            Object[] insertData = new Object[] { entity.getSys_must_update(),
                    entity.getSys_web_root(), entity.getSys_web_service(),
                    entity.getSys_last_version(), entity.getandroid_update_url(),
                    entity.getSys_pagesize(), entity.getSys_service_phone(),
                    entity.getSys_default_avatar(),entity.getSys_default_avatarbig(),entity.getSys_msg_invite(),entity.getupdate_log(),
                    entity.getsys_website_url(),entity.getsys_bbs_url(),
                    entity.getsys_share_content(), entity.getsys_service_uid(),""};
            try {
                // An update that matches no row changes nothing and still returns true;
                // insertOrUpdate calls this only after isExist has found the row.
                mWritableDatabase.execSQL(sql, insertData);
            } catch (SQLException exception) {
                return false;
            }
            mWritableDatabase.close();
            return true;
        }
    }

    /**
     * 判断是否存在当前记录
     */
    private boolean isExist() {
        synchronized (obj) {
            final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();
            int count = 0;
            String rid_only = "1";

            // Any count above zero means the row exists.
            Cursor cursor = mWritableDatabase.rawQuery("select * from sysinitinfo" + " where id='" + rid_only + "'", null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }

            mWritableDatabase.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 查询当前持有的记录
     */
    public SysInitInfo select() {
        synchronized (obj) {
            final SQLiteDatabase mWritableDatabase = this.getWritableDatabase();

            String rid_only = "1";

            // The selected column order matches the SysInitInfo constructor arguments below;
            // sys_pagesize at index 5 is read as an int and every other column as a string.
            Cursor cursor = mWritableDatabase.rawQuery(
                    "select sys_must_update,sys_web_root,sys_web_service,android_version,android_update_url,sys_pagesize,sys_service_phone,sys_default_avatar,sys_default_avatarbig,sys_msg_invite,update_log,sys_website_url,sys_bbs_url,back1,back2,back3 from sysinitinfo" + " where id='"
                            + rid_only + "'", null);
            // Returns null when no row with id '1' exists yet, for example before the first
            // insertOrUpdate.
            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst(); // 游标移动到第一条记录
                    // back1 and back2 are read into the constructor positions that hold the share
                    // content and service uid insert wrote there.
                    SysInitInfo temp = new SysInitInfo(cursor.getString(0), cursor
                            .getString(1), cursor.getString(2), cursor
                            .getString(3), cursor.getString(4), cursor
                            .getInt(5), cursor.getString(6), cursor
                            .getString(7), cursor.getString(8), cursor
                            .getString(9), cursor.getString(10), cursor
                            .getString(11), cursor.getString(12), cursor
                            .getString(13), cursor.getString(14), cursor
                            .getString(15));
                    cursor.close();
                    mWritableDatabase.close();

                    return temp;
                } else {
                    cursor.close();
                    mWritableDatabase.close();
                    return null;
                }
            } else {
                cursor.close();
                mWritableDatabase.close();
                return null;
            }
        }
    }

}
