/*
 * Keeps a per-account cache of contacts in a local SQLite file. Each owner id gets its own table,
 * named chuser plus that id, and there are day-keyed snapshot tables named some_user_ plus the
 * owner id plus the day. Callers get the single shared instance through get and pass the owner id
 * to every call. Each call rebuilds the table name into the shared namestr field, opens the
 * writable database, runs its statements and closes the database again. The insert overloads
 * create the table on demand, replace any earlier row for the same contact and stamp add_time with
 * the current day; the select overloads read rows back either by recency or by nickname.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

public class ChangUserDBClient extends SQLiteOpenHelper {
    /**
     * Replaced with the application context on every call to get, whether or not a new instance is
     * made.
     */
    private static Context mContext;
    private static final String DBNAME = "dingdingchuser.db";
    private static ChangUserDBClient mClient;
    protected static final String ALLUSER = "chuser";
    protected static final String SOME_USER = "some_user_";
    /**
     * Table name used by the current call. Every public method overwrites it before use, so its
     * value means nothing between calls and is shared by every caller of the single instance.
     */
    String namestr = ALLUSER;
    /**
     * Only read by onCreate, so only the id given to the first get names the table created along
     * with the file.
     */
    String myuid;

    /**
     * The first call builds the instance; later calls return that same instance and ignore their
     * myuid argument.
     */
    public static ChangUserDBClient get(final Context context, String myuid){
    	mContext = context.getApplicationContext();
    	if(mClient==null){
    		mClient = new ChangUserDBClient(mContext,myuid);
    	}
    	return mClient;
    }
    
    private ChangUserDBClient(Context context,String myuid) {
        // Schema version 2, so a file created at version 1 is passed through onUpgrade before
        // first use.
        super(context, DBNAME, null, 2);
        this.myuid = myuid;
    }
	/**
     * Method "onCreate"
     * 
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
        // Runs only when the file does not exist yet, and it creates just the table for the id
        // given at construction; tables for other owners come from creatSql.
        namestr = ALLUSER+myuid;

        // Same column layout as creatSql, and the two must stay in step. back1 receives the job
        // and back2 the company in every insert and update.
        String sql = "create table "
                + namestr
                + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,workgroup_id text,note_nickname text,back1 text,back2 text,add_time text)";
        db.execSQL(sql);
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
        // Only a file at version 1 lacks the add_time column, so only that path alters tables.
        if (oldVersion == 1) {
            ArrayList<String> userTables = new ArrayList<String>();
            Cursor dbCursor = db
                    .rawQuery(
                            "select name from sqlite_master where type='table' order by name",
                            null);
            while (dbCursor.moveToNext()) {
                String tablename = dbCursor.getString(0);
                // The prefix matches the per-owner contact tables only; some_user_ snapshot tables
                // are left as they are.
                if (tablename.startsWith(ALLUSER)) {
                    userTables.add(tablename);
                }
            }
            dbCursor.close();
            if (userTables.size() > 0) {
                try {
                    // Every existing row gets today's stamp, so contacts cached before the upgrade
                    // count as recent for the next six months.
                    String nowdaystr = BaseUtil.getnowdaystr();
                    for (String tableName : userTables) {
                        String sql = "alter table " + tableName
                                + " add add_time text";
                        db.execSQL(sql);

                        String update_sql = "update " + tableName
                                + " set add_time=?";
                        db.execSQL(update_sql, new Object[] { nowdaystr });
                    }
                } catch (SQLException e) {
                    for (String tableName : userTables) {
                        String sql = "drop table " + tableName;
                        db.execSQL(sql);
                    }
                }
            }

        }

    }

    /**
     * Method "delete"</br>
     * 根据id删除记录
     * 
     * @param id
     * @param uid
     * @return
     */
    public boolean delete(String id,String uid) {
        SQLiteDatabase db = null;
        boolean isSucc = false;
        db = getWritableDatabase();
        // Works on the owner's table named by uid and removes the rows for contact id. It returns
        // true even when no row matched, because execSQL reports no row count.
        namestr = ALLUSER+uid;
        try {
            String sql = "delete from " + namestr + " where uid=?";
            db.execSQL(sql, new Object[] { id });
            isSucc = true;
        } catch (SQLException e) {
            isSucc = false;
        }
        db.close();
        return isSucc;
    }

    /**
     * 
     * Method "update"
     * 
     * @param user
     * @param uid
     * @return
     */
    public boolean update(OneUser user,String uid) {
        SQLiteDatabase db = null;
        boolean isSucc = false;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        try {
            // Rewrites every column except uid and add_time, matching on the user's own id.
            // Because add_time is untouched, an update does not move a contact back into the
            // six-month window used by select.
            String sql = "update "
                    + namestr
                    +
                    " set usercode=?,nickname=?,pinyin=?,mobile=?,avatar=?,avatar_large=?,is_activated=?,workgroup_id=?,note_nickname=?,back1=?,back2=? where uid=?";
            
                db.execSQL(
						sql,
						new Object[] { user.getusercode(),
								user.getNickname(),
								user.getPinyin(),
								user.getmobile(),
								user.getAvatar(),
								user.getAvatar_large(),
								user.getis_activated(),
								user.getworkgroup_id(),
								user.getnote_nickname(),
								user.getjob(),
								user.getcompany(),
								String.valueOf(user.getUid())
								});
            
            isSucc = true;
        } catch (SQLException e) {
            isSucc = false;
        }
        db.close();
        return isSucc;
    }

    /**
     * Method "insert"
     * 
     * @param user
     * @param uid
     * @return
     */
    public boolean insert(OneUser user,String uid) {
        boolean isSucc = false;
        // A user whose id equals the owner id is refused, so the owner never appears in their own
        // contact list.
        if(uid.equals(user.getUid())){
        	return false;
        }
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        try {
            // Creates the table on demand, covering the case where clear or onUpgrade dropped it.
            creatSql(db, namestr);

            String findsql = "select * from " + namestr + " where uid=?";
            Cursor dbcursor = db.rawQuery(findsql,
                    new String[] { String.valueOf(user.getUid()) });
            int count = 0;
            if (dbcursor != null) {
                count = dbcursor.getCount();
                dbcursor.close();
            }
            // Deleting before inserting turns the insert into a replace that also refreshes
            // add_time to today. This keeps at most one row per contact and puts a contact written
            // again back inside the six-month window.
            if (count > 0) {
                String delsql = "delete from " + namestr + " where uid=?";
                db.execSQL(delsql,
                        new Object[] { String.valueOf(user.getUid()) });
            }
            String sql = "insert into "
                    + namestr
                    +
                    "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2,add_time) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Thirteen values in the column order above: job goes to back1, company to back2, and
            // the current day to add_time.
            db.execSQL(
					sql,
					new Object[] {user.getUid(),
							user.getusercode(),
							user.getNickname(),
							user.getPinyin(),
							user.getmobile(),
							user.getAvatar(),
							user.getAvatar_large(),
							user.getis_activated(),
							user.getworkgroup_id(),
							user.getnote_nickname(),
							user.getjob(),
							user.getcompany(),
                            BaseUtil.getnowdaystr()
							});
            isSucc = true;
        } catch (SQLException e) {
            isSucc = false;
        }
        db.close();
        return isSucc;
    }

    /**
     * Method "insert"
     * 
     * @param user
     * @param uid
     * @return
     */
    public boolean insert(SimpleUser user,String uid) {
        boolean isSucc = false;
        // SimpleUser rows are keyed by the client id, which is stored in the uid column.
        if(uid.equals(user.getClient_id())){
        	return false;
        }
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        try {
            creatSql(db, namestr);

            String findsql = "select * from " + namestr + " where uid=?";
            Cursor dbcursor = db.rawQuery(findsql,
                    new String[] { String.valueOf(user.getClient_id()) });
            int count = 0;
            if (dbcursor != null) {
                count = dbcursor.getCount();
                dbcursor.close();
            }
            if (count > 0) {
                String delsql = "delete from " + namestr + " where uid=?";
                db.execSQL(delsql,
                        new Object[] { String.valueOf(user.getClient_id()) });
            }
            String sql = "insert into "
                    + namestr
                    +
                    "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2,add_time) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The charindex value is stored in the pinyin column and workgroup_id is always
            // written as "0".
            db.execSQL(
					sql,
					new Object[] {user.getClient_id(),
							user.getusercode(),
							user.getNickname(),
							user.getCharindex(),
							user.getmobile(),
							user.getAvatar(),
							user.getAvatar_large(),
							user.getis_activated(),
							"0",
							user.getnote_nickname(),
							user.getjob(),
							user.getcompany(),
                            BaseUtil.getnowdaystr()
							});
            isSucc = true;
        } catch (SQLException e) {
            isSucc = false;
        }
        db.close();
        return isSucc;
    }

    /**
     * Method insert
     * 
     * @param users
     * @param uid
     */
    public boolean insert(ArrayList<OneUser> users,String uid) {
        // Null or empty input returns false without opening the database.
        if (users == null || users.size() == 0) {
            return false;
        }
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        // If the table cannot be created, nothing is written and the call reports failure.
        try {
            creatSql(db, namestr);
        } catch (SQLException e1) {
            db.close();
            return false;
        }
        for (OneUser user : users) {
            try {
            	// The owner's own entry is skipped without failing the batch.
            	if(uid.equals(user.getUid())){
            		continue;
            	}
                String findsql = "select * from " + namestr + " where uid=?";
                Cursor dbcursor = db.rawQuery(findsql,
                        new String[] { String.valueOf(user.getUid()) });
                int count = 0;
                if (dbcursor != null) {
                    count = dbcursor.getCount();
                    dbcursor.close();
                }
                if (count > 0) {
                    String delsql = "delete from " + namestr + " where uid=?";
                    db.execSQL(delsql,
                            new Object[] { String.valueOf(user.getUid()) });
                }
                String sql = "insert into "
                        + namestr
                        +
                        "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2,add_time) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(
                        sql,
                        new Object[] {user.getUid(),
								user.getusercode(),
								user.getNickname(),
								user.getPinyin(),
								user.getmobile(),
								user.getAvatar(),
								user.getAvatar_large(),
								user.getis_activated(),
								user.getworkgroup_id(),
								user.getnote_nickname(),
								user.getjob(),
								user.getcompany(),
                                BaseUtil.getnowdaystr()
								});
            } catch (SQLException e) {
                db.close();
                return false;
            }
        }
        db.close();
        return true;
    }

    /**
     * Method "insert"
     * 
     * @param users
     * @param uid
     * @param type
     * @return
     */
    public boolean insert(ArrayList<SimpleUser> users,String uid,int type) {
        // Same flow as the OneUser batch, with each row mapped as in the single SimpleUser insert.
        if (users == null || users.size() == 0) {
            return false;
        }
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        try {
            creatSql(db, namestr);
        } catch (SQLException e1) {
            db.close();
            return false;
        }
        for (SimpleUser user : users) {
            try {
            	// The owner's own entry is skipped here as well.
            	if(uid.equals(user.getClient_id())){
            		continue;
            	}
                String findsql = "select * from " + namestr + " where uid=?";
                Cursor dbcursor = db.rawQuery(findsql,
                        new String[] { String.valueOf(user.getClient_id()) });
                int count = 0;
                if (dbcursor != null) {
                    count = dbcursor.getCount();
                    dbcursor.close();
                }
                if (count > 0) {
                    String delsql = "delete from " + namestr + " where uid=?";
                    db.execSQL(delsql,
                            new Object[] { String.valueOf(user.getClient_id()) });
                }
                String sql = "insert into "
                        + namestr
                        +
                        "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2,add_time) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(
                        sql,
                        new Object[] {user.getClient_id(),
								user.getusercode(),
								user.getNickname(),
								user.getCharindex(),
								user.getmobile(),
								user.getAvatar(),
								user.getAvatar_large(),
								user.getis_activated(),
								"0",
								user.getnote_nickname(),
								user.getjob(),
								user.getcompany(),
                                BaseUtil.getnowdaystr()
								});
            } catch (SQLException e) {
                db.close();
                return false;
            }
        }
        db.close();
        return true;
    }

    /**
     * @param uid
     *            Method "clear"
     */
    public void clear(String uid) {
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        // Drops the owner's whole cache and ignores errors. The next insert recreates the table,
        // and the select methods return null while it is missing.
        String sql = "drop table if exists " + namestr;
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
        }
        db.close();
    }

    /**
     * Method "isEmpty"</br>
     * 判断数据库是否有数据
     * 
     * @return
     */
    public boolean isEmpty(String uid) {
        boolean isEmpty = true;
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        // Counts every row regardless of add_time. There is no catch here, so if the owner's table
        // does not exist the SQLiteException from rawQuery reaches the caller.
        String selsql = "select * from " + namestr;
        Cursor dbcursor = db.rawQuery(selsql, null);
        int count = 0;
        count = dbcursor.getCount();
        dbcursor.close();
        if (count != 0) {
            isEmpty = false;
        }
        db.close();
        return isEmpty;
    }

    /**
     * 查询半年内添加过的人，最多50个
     * 
     * @param uid
     * @return
     * 
     */
    public ArrayList<OneUser> select(String uid) {
        ArrayList<OneUser> users = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        /*取用户半年内的联系人*/
        String admindays = getSixMonthAgoDay();
        try {
            // add_time is text, so the filter compares strings against the yyyy-MM-dd bound.
            cursor = db.rawQuery("select * from " + namestr+" where add_time >= '"+admindays+"'", null);
            // When nothing matches, users stays null, so callers get null rather than an empty
            // list.
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<OneUser>();
                cursor.moveToFirst();
                for (int x = 0; x < cursor.getCount(); x++) {
                    // Columns 0 to 11 map in table order, with back1 and back2 passed as the tenth
                    // and eleventh values; add_time is not read.
                    OneUser user = new OneUser(cursor.getString(0),cursor.getString(1),cursor.getString(2),
                    		cursor.getString(3),
                    		cursor.getString(4),
                    		cursor.getString(5),
                    		cursor.getString(6),
                    		cursor.getString(7),
                    		cursor.getString(8),
                    		cursor.getString(9),
                    		cursor.getString(10),
                    		cursor.getString(11),0,0);
                    // Inserting at index 0 returns the rows in reverse cursor order.
                    users.add(0, user);
                    cursor.moveToNext();
                    // The break comes after the row is added, so the loop stops once x reaches 49
                    // with 50 users collected; with 30 matching rows it ends at 30.
                    if (x >= 49) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        if(cursor!=null){
        	cursor.close();
        }
        db.close();
        return users;
    }

    /**
     * 查询半年内添加过的人，最多50个
     * 
     * @param uid
     * @param type
     * @return
     * 
     */
    public ArrayList<SimpleUser> select(String uid,int type) {
        ArrayList<SimpleUser> users = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        /*取用户半年内的联系人*/
        String admindays = getSixMonthAgoDay();
        try {
            cursor = db.rawQuery("select * from " + namestr+" where add_time >= '"+admindays+"'", null);
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<SimpleUser>();
                cursor.moveToFirst();
                for (int x = 0; x < cursor.getCount(); x++) {
                    // Column 7 (is_activated) is read as an int and column 8 (workgroup_id) is
                    // skipped, so columns 9 to 11 fill the last three text values.
                    SimpleUser user = new SimpleUser(cursor.getString(0),cursor.getString(1),cursor.getString(2),
                    		cursor.getString(3),
                    		cursor.getString(4),
                    		cursor.getString(5),
                    		cursor.getString(6),
                    		cursor.getInt(7),
                    		cursor.getString(9),
                    		cursor.getString(10),
                    		cursor.getString(11),0);
                    users.add(0, user);
                    cursor.moveToNext();
                    if (x >= 49) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        	// Unlike the OneUser variant, a failure here is logged before the partial or null
        	// result is returned.
        	Log.w((ChangUserDBClient.class).getSimpleName(),"select e="+e);
        }

        if(cursor!=null){
        	cursor.close();
        }
        db.close();
        return users;
    }

    /**
     * 按昵称查询添加过的人
     * 
     * @param uid
     * @param nick
     * @return
     * 
     */
    public ArrayList<OneUser> select(String uid,String nick) {
        ArrayList<OneUser> users = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = ALLUSER+uid;
        try {
            // Matches nickname anywhere in the text, with no date filter and no row limit. Because
            // the pattern is built by concatenation, a null nick becomes the text "null", and % or
            // _ inside nick act as wildcards.
            cursor = db.rawQuery("select * from " + namestr+" where nickname like ?", new String[] { "%"+nick+"%" });
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<OneUser>();
                cursor.moveToFirst();
                for (int x = 0; x < cursor.getCount(); x++) {
                	OneUser user = new OneUser(cursor.getString(0),cursor.getString(1),cursor.getString(2),
                    		cursor.getString(3),
                    		cursor.getString(4),
                    		cursor.getString(5),
                    		cursor.getString(6),
                    		cursor.getString(7),
                    		cursor.getString(8),
                    		cursor.getString(9),
                    		cursor.getString(10),
                    		cursor.getString(11),0,0);
                    // Linear scan by uid over the rows kept so far, so only the first cursor row
                    // for each uid is returned.
                    boolean exit = false;
                    for(OneUser oneUser:users){
                    	if(oneUser.getUid().equals(user.getUid())){
                    		exit = true;
                    		break;
                    	}
                    }
                    if(!exit){
                    	users.add(0, user);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        }

        if(cursor!=null){
        	cursor.close();
        }
        db.close();
        return users;
    }
    
    /**
     * @param day
     * @param localUserid
     * Method "clear_some_user"
     */
    public boolean clear_some_user(String day,String localUserid) {
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        // The owner id and the day are joined with no separator to name the snapshot table.
        namestr = SOME_USER + localUserid+day;
        boolean isSucc = false;
        String sql = "drop table if exists " + namestr;
        try {
            db.execSQL(sql);
            isSucc = true;
        } catch (SQLException e) {
            isSucc = false;
        }
        db.close();
        return isSucc;
    }
    
    public boolean insert_clear_some_user(ArrayList<SimpleUser> users,String day,String localUserid) {
        if (users == null || users.size()==0) {
            return false;
        }
        boolean isSucc = false;
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        namestr = SOME_USER + localUserid+day;
        try {
        	/**先清空数据*/
			String delsql = "drop table if exists " + namestr;
			db.execSQL(delsql);
			/**创建表*/
			String createsql = "create table if not exists "
		            + namestr
		            + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,note_nickname text,user_nickname text,job text,company text,is_added text)"; 
			db.execSQL(createsql);
			
		} catch (SQLException e1) {
			db.close();
			return false;
		}
        String sql = "insert into "
                + namestr
                + "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,note_nickname,user_nickname,job,company,is_added) values (?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
        // Each user is inserted as is, with no duplicate check and no skipping of the owner. The
        // first failing row returns false and leaves the earlier rows in place.
        for(SimpleUser user:users){
        	try {
				db.execSQL(
						sql,
						new Object[] {user.getClient_id(),
								user.getusercode(),
								user.getNickname(),
								user.getCharindex(),
								user.getmobile(),
								user.getAvatar(),
								user.getAvatar_large(),
								user.getis_activated(),
								user.getnote_nickname(),
								user.getuser_nickname(),
								user.getjob(),
								user.getcompany(),
								user.getis_added()
								});
				isSucc = true;
			} catch (SQLException e) {
				isSucc = false;
                db.close();
                return false;
			}
        }
        db.close();
        
        // Reaching here means the list was non-empty and every row was inserted, so isSucc is
        // true.
        return isSucc;
    }
    
    public ArrayList<SimpleUser> select_some_user(String day,String localUserid) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        ArrayList<SimpleUser> users = null;
        namestr = SOME_USER + localUserid+day;
        try {
            // Reads the whole snapshot and appends rows in cursor order. is_activated and is_added
            // are read as ints, and null is returned when the table is missing or empty.
            cursor = db.rawQuery("select * from " + namestr, null);
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<SimpleUser>();
                cursor.moveToFirst();
                for (int x = 0; x < cursor.getCount(); x++) {
                    SimpleUser user = new SimpleUser(cursor.getString(0),cursor.getString(1),cursor.getString(2),
                    		cursor.getString(3),
                    		cursor.getString(4),
                    		cursor.getString(5),
                    		cursor.getString(6),
                    		cursor.getInt(7),
                    		cursor.getString(8),
                    		cursor.getString(9),
                    		cursor.getString(10),
                    		cursor.getString(11),
                    		cursor.getInt(12)
                    		);
                    users.add(user);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        }

        if(cursor!=null){
        	cursor.close();
        }
        db.close();
        return users;
    }

    /**
     * 
     * Method "creatSql"</br>
     * 表不存在时创建
     * 
     * @param db
     * @param tablename
     */
    private void creatSql(SQLiteDatabase db, String tablename) {
        // Must keep the same columns as onCreate, since both create the same per-owner contact
        // tables.
        String createsql = "create table if not exists "
                + tablename
                + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,workgroup_id text,note_nickname text,back1 text,back2 text,add_time text)"; 
        db.execSQL(createsql);
    }

    /**
     * 获取6个月前的日期
     * @return
     */
    public String getSixMonthAgoDay(){
        SimpleDateFormat dateFormatware = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -6);
        return dateFormatware.format(calendar.getTime());
    }
}
