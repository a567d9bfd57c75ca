/*
 * Caches metadata for files known by a web address in the web_file table of ddwebfile.db. The
 * metadata covers local path, size, name, md5, owning uid, type, sender, upload time, download id
 * and a finished flag. saveFile inserts or overwrites a record keyed by web_path, and findByPath
 * reads one back into a WebFileRecord. Both hold the static lock and close the database before
 * returning, and the shared helper comes from getInstance.
 */
package com.brirobex.filemanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirobex.filemanager.model.WebFileRecord;

public class WebFileDb extends SQLiteOpenHelper
{
    private static Context appContext;
    private static Object lock = new Object();
    private static WebFileDb instance;


    private WebFileDb(Context context) {
        super(context, "ddwebfile.db", null, 1);
    }

    /**
     * The first call creates the helper; later calls store the context and reuse the same
     * instance.
     */
    public static WebFileDb getInstance(Context context)
    {
        appContext = context;
        if (instance == null)
            instance = new WebFileDb(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The column order here sets the cursor indexes that findByPath reads, so any change has
        // to be matched there and in the copy of this schema in saveFile.
        db.execSQL("create table web_file (web_path text primary key," + //web文件地址
                "local_path text," +
                "file_size long," +
                "file_name text," +
                "file_md5 text," +
                "myuid text," + //文件所属账号
                "type integer," + //文件类型
                "sender_name text," + //文件发送者姓名
                "upload_time long," +  //文件的上传时间
                "downloadId integer," + //文件在下载列表中的downloadId
                "downfinish integer," + //文件是否下载成功
                "back1 text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    //插入或者更新文件记录
    public boolean saveFile(WebFileRecord record)
    {
        synchronized (lock)
        {
            if(record == null)
                return false;
            SQLiteDatabase db = getWritableDatabase();
            try {
                // Repeats the onCreate schema so that a missing table is created before the write.
                db.execSQL("create table if not exists web_file (web_path text primary key," +
                        "local_path text," +
                        "file_size long," +
                        "file_name text," +
                        "file_md5 text," +
                        "myuid text," + //文件所属账号
                        "type integer," + //文件类型
                        "sender_name text," + //文件发送者姓名
                        "upload_time long," +  //文件的上传时间
                        "downloadId integer," + //文件在下载列表中的downloadId
                        "downfinish integer," + //文件是否下载成功
                        "back1 text)");
            } catch (SQLException e) {
                db.close();
                return false;
            }
            try {
                // replace into deletes any row with the same web_path and writes a new one, so
                // back1, which is not in the column list, ends up null.
                db.execSQL("replace into web_file(web_path,local_path,file_size,file_name,file_md5,myuid,type," +
                        "sender_name,upload_time,downloadId,downfinish) values (?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] { record.getWebPath(), record.getLocalPath(), record.getFileSize(), record.getFileName(),
                        record.getFileMd5(), record.getMyUid(), record.getType(), record.getSenderName(),
                        record.getUploadTime(), record.getDownloadId(), record.getDownFinish() });
            } catch (SQLException e) {
                Log.w("DB", "replace_Servier  e="+e);
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    public WebFileRecord findByPath(String webpath)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;
            try
            {
                // web_path is the primary key, so at most one row matches.
                cursor = db.rawQuery("select * from web_file where web_path=?", new String[] { webpath });
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    // The indexes follow the create order, from 0 for web_path to 10 for
                    // downfinish; back1 at 11 is not read.
                    WebFileRecord frd = new WebFileRecord(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7),
                            cursor.getLong(8), cursor.getInt(9), cursor.getInt(10));
                    cursor.close();
                    db.close();
                    return frd;
                }
            } catch (Exception e) {
                Log.w("DB", "findByPath  e="+e);
            }
            if (cursor != null)
                cursor.close();
            db.close();
            // Reached both when no row matches and when the query throws, so a null result means
            // either case.
            return null;
        }
    }
}
