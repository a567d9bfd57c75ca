/*
 * Manages dingding.db at schema version 5. onCreate creates no tables; copyDataBase supplies them
 * by copying the bundled asset file into the app's database directory. Upgrades from version 1
 * drop the persions table, and every upgrade drops all tables whose names start with groups2.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import xtom.frame.util.FileUtil;

public class DBClient extends SQLiteOpenHelper {
	private static final String DBNAME = "dingding.db";
	public static Object obj = new Object();
	protected static final String USERS  = "users";
	protected static final String NEWDOWORKS  = "newdoworks";
	protected static final String SYSINITINFO  = "sysinitinfo";
	protected static final String DISTRICT  = "sys_cascade_district";
	protected static final String GROUPS  = "groups2";
	protected static final String PERSIONS  = "persions";
	public DBClient(final Context context) {
        super(context, DBNAME, null, 5);
    }
	/**
     * Method "onCreate"
     * 
     * @param arg0
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    /**
     * Method "onUpgrade"
     * 
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Only files at version 1 lose persions; the groups2 cleanup below runs for every upgrade.
    	if (oldVersion == 1) {
    		try {
    			String drop = "drop table if exists " + PERSIONS;
    			db.execSQL(drop);
			} catch (SQLException e) {
			}
    	}
    	// Every upgrade collects the tables whose names start with the groups2 prefix and drops
    	// them, discarding their cached rows.
    	ArrayList<String> userTables = new ArrayList<String>();
		Cursor dbCursor = db.rawQuery("select name from sqlite_master where type='table' order by name",
				null);
		while (dbCursor.moveToNext()) {
			String tablename = dbCursor.getString(0);
			Log.w("GroupListDBClient", "find tablename = " + tablename);
			if (tablename.startsWith(GROUPS)) {
				userTables.add(tablename);
			}
		}
		dbCursor.close();
		if (userTables.size() > 0) {
			for (String tableName : userTables) {
				Log.w("GroupListDBClient", "del  tablename = " + tableName);
				String sql = "drop table " + tableName;
				db.execSQL(sql);
			}
		}
    }
	
    /**
     * Returns true once the asset is fully written and false on any IOException.
     */
    public static boolean copyDataBase(Context context){
		String dbPath = context.getDatabasePath(DBNAME).getPath();
		// The database directory is derived by removing the file name from the full database path.
		String path = dbPath.replace(DBNAME, "");
		InputStream myInput = null;
		FileOutputStream outputStream = null;
		try {
			/**打开assets里的数据库*/
			myInput = context.getAssets().open(DBNAME);
			
			File dir = new File(path);
			if (!dir.exists()) {
				// mkdir creates only the last level of the path, so this relies on the parent
				// directories already existing.
				dir.mkdir();
			}
			File dbFile = new File(dbPath);
			// createNewFile does nothing if the file exists; FileOutputStream then truncates it,
			// so an existing database is overwritten.
			dbFile.createNewFile();
			
			/**打开文件流*/
			outputStream = new FileOutputStream(dbFile);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
			while((length = myInput.read(buffer)) > 0){
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			myInput.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Also closes the streams when an exception skips the close calls above.
			FileUtil.closeQuietly(outputStream);
			FileUtil.closeQuietly(myInput);
		}
    }
}
