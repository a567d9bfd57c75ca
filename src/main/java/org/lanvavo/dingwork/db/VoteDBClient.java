/*
 * Stores vote records in a local SQLite file, keeping one table per user named "vote" plus the
 * user id passed in. A single shared helper is handed out by get. Each data method takes the user
 * id, points the shared namestr field at that user's table, opens the writable database, runs its
 * statements and closes the database before returning, all while holding the static lock obj so
 * these calls run one at a time. Write methods report success as a boolean by catching
 * SQLException, and the list inserts run in one transaction. Read methods rebuild Vote objects
 * from columns by position, usually wrapped in a WorkList, and return null rather than an empty
 * list when nothing matches.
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

import org.lanvavo.dingwork.entity.Vote;
import org.lanvavo.dingwork.entity.WorkList;

public class VoteDBClient extends SQLiteOpenHelper
{
	/**
	 * Opened with schema version 1, so onCreate runs only when this file does not exist yet.
	 */
	private static final String	DBNAME	= "vote.db";

	private static Context		mContext;
	/**
	 * Built on the first call to get, and every later call returns this same instance, so a later
	 * call with another uid still holds the uid of the first call.
	 */
	private static VoteDBClient	mClient;
	protected static final String VOTE = "vote";
	/**
	 * Static lock taken by every data method, because they all rewrite namestr and open and close
	 * the same database.
	 */
	private static Object obj = new Object();
	/**
	 * Read only by onCreate, to name the table created with the file.
	 */
	String myuid ;
	/**
	 * Table name for the current call; each method rebuilds it from its uid argument before any
	 * statement, inside the lock.
	 */
	String namestr = VOTE ;

	private VoteDBClient(final Context context, final String myuid)
	{
		super(context, DBNAME, null, 1);
		this.myuid = myuid ;
	}

	/**
	 * Stores the application context rather than the caller's, so the helper does not hold an
	 * Activity.
	 */
	public static VoteDBClient get(final Context context, final String myuid)
	{
		mContext = context.getApplicationContext();
		if (mClient == null)
			mClient = new VoteDBClient(context.getApplicationContext(), myuid);
		return mClient;
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		// Runs inside the first getWritableDatabase on a fresh file and creates only the table for
		// the constructor's uid. Tables for other users come from the "create table if not exists"
		// in the insert methods.
		namestr = VOTE+myuid;
		// Column order matters: the select methods read by index, 0 to 9 and then 11, and skip
		// local_creat_time at 10 and back3 at 12.
		final String TABLE_CREATE = "create table " + namestr + " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
		db.execSQL(TABLE_CREATE);
	}

	/**
	 * The version passed to super is always 1, so this is not reached.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase arg0, final int arg1, final int arg2)
	{
	}

	/**
	 * Returns true even when no row has that id, since execSQL reports no affected-row count.
	 */
	public boolean delete(final String id, String myuid )
	{
		synchronized (obj) {
			boolean tf = false;
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			try
			{
				db.execSQL("delete from " + namestr + " where id=?", new Object[]
				{ id });
				tf = true;
			}
			catch (final SQLException e)
			{
				tf = false;
			}
			db.close();
			return tf;
		}

	}
	
	public boolean set_vote_status(final int id, String vote_status, String deal_time, String myuid)
	{
		synchronized (obj) {
			boolean tf = false;
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			try
			{				
				// The id is spliced in as quoted text. The integer primary key's affinity turns
				// '5' into 5 for the comparison, so id 5 still matches.
				db.execSQL("update " + namestr + " set vote_status=?,deal_time=? where id='" + id + "'", new Object[]
				{ vote_status, deal_time });
				tf = true;				
			}
			catch (final SQLException e)
			{
				tf = false;
			}
			db.close();
			return tf;
		}

	}

	/**
	 * Creates the user's table first, so a uid other than the one the file was created with still
	 * works. A duplicate id violates the primary key and gives false.
	 */
	public boolean insert(final Vote vote, String myuid )
	{
		synchronized (obj) {
			boolean tf = false;
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			String backstr = "";
			try
			{
				final String TABLE_CREATE = "create table if not exists " + namestr + " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
				db.execSQL(TABLE_CREATE);
				db.execSQL(
						"insert into "
								+ namestr
								+ "(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3)"
								+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]
								{ vote.getId(), vote.getSender_uid(), vote.getSender_name(),vote.getVote_status(),vote.getVote_title(),vote.getVote_content(),
								vote.getCreate_time(),vote.getDeal_time(),vote.getis_filed(),vote.getFiled_time(),vote.local_create_time,vote.getEnd_time(),backstr});
				tf = true;
			}
			catch (final SQLException e)
			{
				tf = false;
			}
			db.close();
			return tf;
		}

	}
	public boolean insert(ArrayList<Vote> votes, String myuid)
	{
		synchronized (obj) {
			// An empty or null list returns false before the database is opened.
			if (votes == null || votes.size() == 0)
				return false;
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			String backstr = "";
			try {
				final String TABLE_CREATE = "create table if not exists " + namestr + " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
				db.execSQL(TABLE_CREATE);
			}
			catch (final SQLException eq)
			{
				db.close();
				return false;
			}
			// One transaction for the whole list: all rows are stored or none are.
			db.beginTransaction();
			for (final Vote vote : votes)
			{
				try
				{
					db.execSQL(
							"insert into "
									+ namestr
									+ "(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3)"
									+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]
									{ vote.getId(), vote.getSender_uid(), vote.getSender_name(),vote.getVote_status(),vote.getVote_title(),vote.getVote_content(),
									vote.getCreate_time(),vote.getDeal_time(),vote.getis_filed(),vote.getFiled_time(),vote.local_create_time,vote.getEnd_time(),backstr});
				}
				catch (final SQLException e)
				{
					// Ending the transaction without marking it successful rolls back the votes
					// inserted before the failing one, so false comes back with none of the list
					// stored. A duplicate id, the primary key, is one way to land here.
					db.endTransaction();
					db.close();
					return false;
				}
			}
			// The transaction is marked successful only after every row went in; endTransaction
			// then commits.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

			return true;
		}
	}
	/**
	 * "replace into" deletes any row with the same id before inserting, so incoming votes
	 * overwrite local copies. Rows whose ids are not in the list stay untouched.
	 */
	public boolean replace_Servier(ArrayList<Vote> votes, String myuid)
	{
		synchronized (obj) {
			if (votes == null || votes.size() == 0)
				return false;
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			String backstr = "";
			try {
				final String TABLE_CREATE = "create table if not exists " + namestr + " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
				db.execSQL(TABLE_CREATE);
			}
			catch (final SQLException eq)
			{
				db.close();
				return false;
			}
			db.beginTransaction();
			for (final Vote vote : votes)
			{
				try
				{
					db.execSQL("replace into "
									+ namestr
									+ "(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3)"
									+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]
									{ vote.getId(), vote.getSender_uid(), vote.getSender_name(),vote.getVote_status(),vote.getVote_title(),vote.getVote_content(),
									vote.getCreate_time(),vote.getDeal_time(),vote.getis_filed(),vote.getFiled_time(),vote.local_create_time,vote.getEnd_time(),backstr});
				}
				catch (final SQLException e)
				{
					// As in insert, rows written before this failure are rolled back and false
					// is returned.
					Log.w("DB", "insert  e=" + e);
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
	 * Drops the whole table instead of deleting rows, and ignores failure. The next insert or
	 * replace recreates it, and until then select returns null, getnum_nodel 0 and getlast_content
	 * "".
	 */
	public void clear(String myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			try
			{
				db.execSQL("drop table if exists " + namestr);
			}
			catch (final SQLException e)
			{
			}
			db.close();
		}
	}
	public boolean isEmpty(String myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			// Loads every row only to count them; the result is true exactly when the count is 0.
			final Cursor cursor = db.rawQuery("select * from " + namestr, null);
			final int num = cursor.getCount();
			cursor.close();
			db.close();
			if (num == 0)
				return true;
			else
				return false;
		}

	}
	
	/**
	 * Returns every row of the user's table as Vote objects, in the database's default order, or
	 * null when the table is empty or the query fails.
	 */
	public ArrayList<Vote> select(String  myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();

			this.namestr = VOTE+myuid;
			ArrayList<Vote> votes = null ;

					Cursor cursor = null;
					try{
						cursor =  db.rawQuery("select * from " + namestr, null);
					}
					catch(Exception ee)
					{  
						if (cursor != null)
							cursor.close();
						db.close();
						return votes ;	
					}

					try {
						if (cursor != null && cursor.getCount() > 0)
						{
							votes = new ArrayList<Vote>() ;
							cursor.moveToFirst();
							// Walks the cursor exactly getCount() times, advancing once per row
							// after reading it.
							for (int i = 0; i < cursor.getCount(); i++)
							{
								final Vote info = new Vote(cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getString(3),
										cursor.getString(4),
										cursor.getString(5),
										cursor.getString(6),
										cursor.getString(7),
										cursor.getInt(8),
										cursor.getString(9),
										cursor.getString(11));
								votes.add(info);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{  
					}

			if (cursor != null)
				cursor.close();
			db.close();
			return votes;
		}
	}
	
	
	/**
	 * Same row mapping as select, but keeps only unfiled votes and wraps each in a WorkList for
	 * the user.
	 */
	public ArrayList<WorkList> select_no_filed(String  myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			ArrayList<WorkList> works = null ;

					Cursor cursor = null;
					try{
						// The text '0' matches the integer 0 stored by insert, because the
						// is_filed column has integer affinity.
						cursor =  db.rawQuery("select * from " + namestr+" where is_filed ='0'", null);
					}
					catch(Exception ee)
					{  
						if (cursor != null)
							cursor.close();
						db.close();
						return works ;	
					}

					try {
						if (cursor != null && cursor.getCount() > 0)
						{
							works = new ArrayList<WorkList>() ;
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								final Vote info = new Vote(cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getString(3),
										cursor.getString(4),
										cursor.getString(5),
										cursor.getString(6),
										cursor.getString(7),
										cursor.getInt(8),
										cursor.getString(9),
										cursor.getString(11));
								WorkList w = new WorkList(info, myuid);
								works.add(w);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{  
					}

			if (cursor != null)
				cursor.close();
			db.close();
			return works;
		}
	}
	
	/**
	 * Counts all rows of the table and returns 0 if the query fails, for example when the table
	 * was dropped.
	 */
	public int getnum_nodel(String myuid)
	{
		synchronized (obj) {
			int num = 0 ;
			final SQLiteDatabase db = getWritableDatabase();

			this.namestr = VOTE + myuid;

					Cursor cursor = null;
					try
					{
						cursor = db.rawQuery("select * from " + namestr, null);
						if (cursor != null)
							num = cursor.getCount();
					}
					catch (Exception e)
					{ 
					}
 
			if (cursor != null)
				cursor.close();
			db.close();
			return num;
		}
	}
	/**
	 * Takes the title of the row with the latest create_time in two steps: first the maximum
	 * create_time, then a title with that time.
	 */
	public String getlast_content(String myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			String last_created_time = "";
			String back = "";
			this.namestr = VOTE+myuid;
			try{
				final Cursor cursor_date = 
						db.rawQuery("select create_time from " + namestr+" where create_time = (select max(create_time) from " + namestr+ ")", null);
				try
				{
					if(cursor_date != null && cursor_date.getCount() > 0)
					{
						cursor_date.moveToFirst();
						last_created_time = cursor_date.getString(0);
					}
				}
				finally
				{
					if (cursor_date != null)
						cursor_date.close();
				}
				
				// An empty or missing table leaves last_created_time empty, and the method returns
				// "".
				if(!TextUtils.isEmpty(last_created_time))
				{
					// When several rows share the latest time, the title of the first one returned
					// is used.
					final Cursor cursor = db.rawQuery("select vote_title from " + namestr + " where create_time = ?", new String[]
					{ last_created_time });
					if(cursor != null && cursor.getCount() > 0)
					{									
						cursor.moveToFirst();
						back = cursor.getString(0);				
						cursor.close();
					}
				}
			}
			catch(Exception ee)
			{  

			}
			db.close();

			return back;
		}
	}
	

	/**
	 * Matches the keyword anywhere in the title or content, newest create_time first by text
	 * order. For example, "plan" matches "Q3 plan review". A null keyword becomes the literal
	 * "%null%", and % or _ inside the keyword act as wildcards.
	 */
	public ArrayList<WorkList> select_search(String  myuid, String keyword)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			ArrayList<WorkList> works = null ;

					Cursor cursor = null;
					try{
						cursor =  db.rawQuery("select * from " + namestr+" where vote_title like ? or vote_content like ? order by create_time desc", new String[]
						{ "%"+keyword+"%", "%"+keyword+"%" });

					}
					catch(Exception ee)
					{  
						if (cursor != null)
							cursor.close();
						db.close();
						return works ;	
					}

					try {
						if (cursor != null && cursor.getCount() > 0)
						{
							works = new ArrayList<WorkList>() ;
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								final Vote info = new Vote(cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getString(3),
										cursor.getString(4),
										cursor.getString(5),
										cursor.getString(6),
										cursor.getString(7),
										cursor.getInt(8),
										cursor.getString(9),
										cursor.getString(11));
								WorkList w = new WorkList(info, myuid);
								works.add(w);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{  
					}

			if (cursor != null)
				cursor.close();
			db.close();
			return works;
		}
	}

	
	/**
	 * Returns the first row with this id as a Vote, or null when there is none or the query fails.
	 */
	public Vote selectone(int id, String  myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;

					Cursor cursor = null;
					try{
						cursor =  db.rawQuery("select * from " + namestr+" where id='" + id+"'", null);	
					}
					catch(Exception ee)
					{  

						if (cursor != null)
							cursor.close();
						db.close();

						return null ;
					}

					try {
						if (cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							final Vote info = new Vote(cursor.getInt(0),
									cursor.getString(1),
									cursor.getString(2),
									cursor.getString(3),
									cursor.getString(4),
									cursor.getString(5),
									cursor.getString(6),
									cursor.getString(7),
									cursor.getInt(8),
									cursor.getString(9),
									cursor.getString(11));
							// Closes here because the return skips the cleanup at the end of the
							// method.
							cursor.close();
							db.close();
							return info;
						}
					}
					catch (Exception e)
					{  
					}

			if (cursor != null)
				cursor.close();
			db.close();
			return null;
		}
	}

	/**
	 * Finds a vote by its local creation time. The long is written out as decimal text, so 1234
	 * matches a stored "1234" only.
	 */
	public Vote select_bytime(String  myuid, long local_create_time)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;

					Cursor cursor = null;
					try{
						// Even on an exact text match, only the first matching row is returned.
						cursor =  db.rawQuery("select * from " + namestr+" where local_creat_time ='" + local_create_time+"'", null);
					}
					catch(Exception ee)
					{  

						if (cursor != null)
							cursor.close();
						db.close();

						return null ;
					}

					try {
						if (cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							final Vote info = new Vote(cursor.getInt(0),
									cursor.getString(1),
									cursor.getString(2),
									cursor.getString(3),
									cursor.getString(4),
									cursor.getString(5),
									cursor.getString(6),
									cursor.getString(7),
									cursor.getInt(8),
									cursor.getString(9),
									cursor.getString(11));
							cursor.close();
							db.close();
							return info;
						}
					}
					catch (Exception e)
					{  
					}

			if (cursor != null)
				cursor.close();
			db.close();
			return null;
		}
	}
	//返回最新的处理时间

	public String getmaxdeal_time(String myuid)
	{
		// The maximum is taken by text comparison. "" comes back when the table is empty or
		// missing, or when every deal_time is null, because max is then null and "deal_time =
		// null" matches nothing.
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			String back = "";

			this.namestr = VOTE+myuid;
			Cursor cursor = null ;
			try{
				cursor =  db.rawQuery("select deal_time from " + namestr+" where deal_time = (select max(deal_time) from " + namestr+ ")", null);
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					back = cursor.getString(0);
					cursor.close();
					db.close();
				}
			}
			catch(Exception ee)
			{  
			}

			if (cursor != null)
				cursor.close();
			db.close();
			return back;
		}
	}
	
	/**
	 * Same id matching as set_vote_status; true only means the statement ran, not that a row
	 * changed.
	 */
	public boolean set_filed_status(final int id, int filed_status, String filed_time, String myuid)
	{
		synchronized (obj) {
			boolean tf = false;
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			try
			{				
				db.execSQL(
						"update "
								+ namestr + " set is_filed=?,filed_time=? where id='" + id + "'",
						new Object[]
								{ filed_status,filed_time});
				tf = true;				
			}
			catch (final SQLException e)
			{
				tf = false;
			}
			db.close();
			return tf;
		}

	}
	
	/**
	 * Keeps only the votes whose post_uid equals this user's id, that is, the ones the user
	 * posted, newest create_time first.
	 */
	public ArrayList<WorkList> select_sent(String  myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();
			this.namestr = VOTE+myuid;
			ArrayList<WorkList> works = null ;
					Cursor cursor = null;
					try{
					cursor =  db.rawQuery("select * from " + namestr+" where post_uid=? order by create_time desc", new String[]
					{ String.valueOf(myuid) });
					}
					catch(Exception ee)
					{   
						if (cursor != null)
							cursor.close();
						db.close();
						return works ;	
					}
 
					try {
						if (cursor != null && cursor.getCount() > 0)
						{
							works =  new ArrayList<WorkList>();
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								final Vote info = new Vote(cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getString(3),
										cursor.getString(4),
										cursor.getString(5),
										cursor.getString(6),
										cursor.getString(7),
										cursor.getInt(8),
										cursor.getString(9),
										cursor.getString(11));
								WorkList w = new WorkList(info, myuid);
								works.add(w);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{  
					}

			if (cursor != null)
				cursor.close();
			db.close();
			return works;
		}
	}
	
	/**
	 * Returns every vote of the user as a WorkList, or null when the table is empty or missing.
	 */
	public ArrayList<WorkList> select_all(String myuid)
	{
		synchronized (obj) {
			final SQLiteDatabase db = getWritableDatabase();

			this.namestr = VOTE+myuid;
			ArrayList<WorkList> works = null ;

					Cursor cursor = null;
					try{
					cursor =  db.rawQuery("select * from " + namestr, null);

					}
					catch(Exception ee)
					{  
						if (cursor != null)
							cursor.close();
						db.close();
						return works ;	
					}

					try {
						if (cursor != null && cursor.getCount() > 0)
						{
							works = new ArrayList<WorkList>() ;
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								final Vote info = new Vote(cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getString(3),
										cursor.getString(4),
										cursor.getString(5),
										cursor.getString(6),
										cursor.getString(7),
										cursor.getInt(8),
										cursor.getString(9),
										cursor.getString(11));
								WorkList w = new WorkList(info, myuid);	
								// This is the only list method here that copies create_time into
								// sort_time.
								w.sort_time = w.create_time ;
								works.add(w);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{  
					}

			if (cursor != null)
				cursor.close();
			db.close();
			return works;
		}
	}

}
