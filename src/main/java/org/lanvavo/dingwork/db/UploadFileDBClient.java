/*
 * Keeps upload tasks in one SQLite table, with rows looked up by objectKey and listed by uid.
 * insert records a task's uid, path, key and bundle map serialized to JSON. update rewrites sizes,
 * progress and flags for rows matching objectKey. delete and deleteAll remove rows, and select
 * rebuilds UploadFileData objects for a uid sorted newest first. Unlike the work-list helper,
 * these methods leave the database open until closeDB.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileData;
import org.lanvavo.dingwork.util.GsonUtil;

public class UploadFileDBClient extends SQLiteOpenHelper {

	private static final String DBNAME = "uploadfile.db";
	protected static final String UPLOADFILE = "uploadfile";

	/**
	 * Public static lock held by insert, update, delete and deleteAll; select and closeDB run
	 * without it.
	 */
	public static Object obj = new Object();
	private static Context mContext;
	private static UploadFileDBClient mClient;
	String namestr = UPLOADFILE;
	String uid;

	private UploadFileDBClient(Context context, String uid) {
		super(context, DBNAME, null, 1);
		this.uid = uid;
	}

	/**
	 * Only the first call builds the helper; the uid passed on later calls is not stored.
	 */
	public static UploadFileDBClient get(Context context, String uid) {
		mContext = context.getApplicationContext();
		UploadFileDBClient client = mClient;
		if (client == null)
			mClient = client = new UploadFileDBClient(mContext, uid);
		return client;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// totelsize, currentsize, isfailure and issuccess get no value from insert and are only
		// filled by update.
		db.execSQL("create table " + namestr
				+ " (uid text, filepath text, objectKey text, totelsize integer, currentsize integer, isfailure integer, issuccess integer, bundle text)");
	}

	// 插入任务
	public boolean insert(UploadFileData uploadFileData, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				// The bundle map is stored as JSON text and parsed back with GsonUtil.toMap in
				// select.
				String bundle = GsonUtil.toJson(uploadFileData.bundle);
				db.execSQL("insert into " + namestr + "(uid,filepath,objectKey,bundle) values (?,?,?,?)",
						new Object[] { uid, uploadFileData.filePath, uploadFileData.objectKey, bundle });
				return true;
			} catch (SQLException e) {
				Log.d("UploadLog", "insert:" + e.getMessage());
				return false;
			}
		}
	}


	// 修改状态
	public boolean update(UploadFileData uploadFileData, int isFailure, int isSuccess) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			String bundle = GsonUtil.toJson(uploadFileData.bundle);
			// Matches on objectKey, so every row sharing that key is rewritten. Setting objectKey
			// to the same value leaves the key unchanged.
			String sql = "update " + namestr
					+ " set filepath=?,objectKey=?,totelsize=?,currentsize=?,isfailure=?,issuccess=?,bundle=? where objectKey=?";
			Object[] args = { uploadFileData.filePath, uploadFileData.objectKey, uploadFileData.totel, uploadFileData.progress,
					isFailure, isSuccess, bundle, uploadFileData.objectKey };
			try {
				db.execSQL(sql, args);
				return true;
			} catch (SQLException e) {
				Log.d("UploadLog", "update:" + e.getMessage());
				return false;
			}
		}

	}

	// 删除任务
	public boolean delete(UploadFileData uploadFileData) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.execSQL("delete from " + namestr + " where objectKey=?", new Object[] { uploadFileData.objectKey });
				return true;
			} catch (SQLException e) {
				Log.d("UploadLog", "delete:" + e.getMessage());
				return false;
			}
		}
	}

	// 删除全部任务
	public boolean deleteAll() {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.execSQL("delete from " + namestr);
				return true;
			} catch (SQLException e) {
				Log.d("UploadLog", "delete:" + e.getMessage());
				return false;
			}
		}
	}

	/**
	 * 根据uid查询正在上传任务列表
	 */
	public List<UploadFileData> select(String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<UploadFileData> list = null;
		Cursor cursor = null;
		try {
			// list stays null, not empty, when the uid has no rows or the query throws.
			cursor = db.rawQuery("select * from " + namestr + " where uid=?", new String[] { uid });
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<UploadFileData>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					UploadFileData uploadFileData = new UploadFileData();
					uploadFileData.uid = cursor.getString(0);
					uploadFileData.filePath = cursor.getString(1);
					uploadFileData.objectKey = cursor.getString(2);
					uploadFileData.totel = cursor.getInt(3);
					uploadFileData.progress = cursor.getInt(4);
					uploadFileData.isFailure = cursor.getInt(5);
					uploadFileData.isSuccess = cursor.getInt(6);
					uploadFileData.bundle = GsonUtil.toMap(cursor.getString(7));
					list.add(uploadFileData);
					cursor.moveToNext();
				}
			}
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Log.d("UploadLog", e.getMessage());
		}
		// Sorting runs outside the try, so every returned bundle needs an upload_time entry that
		// parses as a long for the sort to complete.
		if (list != null && !list.isEmpty())
			sortDatas(list);
		return list;
	}

	// 按 upload_time 从新到旧排序
	private void sortDatas(ArrayList<UploadFileData> mUploadFileDatas) {
		// Sorts by upload_time, newest first. With f1 at 1000 and f2 at 2000, date2.after(date1)
		// returns 1, which places f1 after f2, so the 2000 task comes first.
		Collections.sort(mUploadFileDatas, new Comparator<UploadFileData>() {
			@Override
			public int compare(UploadFileData f1, UploadFileData f2) {
				Date date1 = new Date(Long.parseLong(f1.bundle.get("upload_time")));
				Date date2 = new Date(Long.parseLong(f2.bundle.get("upload_time")));
				if (date2.after(date1)) {
					return 1;
				} else if (date1.after(date2)) {
					return -1;
				} else {
					return 0;
				}

			}
		});

	}

	/**
	 * Version stays 1 and nothing is migrated here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
						  int newVersion) {
	}

	/**
	 * Opens the database if needed only to close it; any later method call reopens it through
	 * getWritableDatabase.
	 */
	public void closeDB() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.close();
		} catch (Exception e) {

			Log.d("UploadLog", "closeDB" + e.getMessage());
		}

	}

}
