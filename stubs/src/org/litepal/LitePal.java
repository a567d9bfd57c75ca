// Stand-in for the LitePal ORM library (not served here): only the members this app calls.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Store;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

/**
 * Entry point of the store. The database is "litepal.db" unless assets/litepal.xml names another
 * (&lt;dbname value="..."/&gt;); the model classes listed there (&lt;mapping class="..."/&gt;) get their tables when
 * the database opens, any other model's table is made the first time it is used.
 */
public class LitePal {

	private static SQLiteDatabase database;

	public static void initialize(Context context) {
		Context app = context.getApplicationContext();
		LitePalApplication.sContext = app != null ? app : context;
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			Context context = LitePalApplication.getContext();
			String name = "litepal";
			int version = 1;
			List<String> mapping = new ArrayList<>();
			try {
				InputStream in = context.getAssets().open("litepal.xml");
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
						if (e != XmlPullParser.START_TAG) {
							continue;
						}
						if ("dbname".equals(parser.getName())) {
							name = parser.getAttributeValue(null, "value");
						} else if ("version".equals(parser.getName())) {
							version = Integer.parseInt(parser.getAttributeValue(null, "value"));
						} else if ("list".equals(parser.getName()) || "mapping".equals(parser.getName())) {
							String cls = parser.getAttributeValue(null, "class");
							if (cls != null) {
								mapping.add(cls);
							}
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException | XmlPullParserException ignored) {
				// no litepal.xml: default name, tables made on first use
			}
			if (name.endsWith(".db")) {
				name = name.substring(0, name.length() - 3);
			}
			database = new SQLiteOpenHelper(context, name + ".db", null, version) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
			for (String cls : mapping) {
				try {
					Store.ensure(Class.forName(cls));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("litepal.xml maps a missing class " + cls, e);
				}
			}
		}
		return database;
	}

	public static FluentQuery where(String... conditions) {
		return new FluentQuery().where(conditions);
	}

	public static FluentQuery order(String column) {
		return new FluentQuery().order(column);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return Store.find(modelClass, null, null, null, false);
	}

	public static <T> T findLast(Class<T> modelClass) {
		List<T> list = Store.find(modelClass, null, "id desc", "1", false);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Runs the given SQL; the first string is the statement, the others its "?" values. */
	public static Cursor findBySQL(String... sql) {
		String[] args = new String[sql.length - 1];
		System.arraycopy(sql, 1, args, 0, args.length);
		return getDatabase().rawQuery(sql[0], args);
	}

	/** Deletes the rows matching the conditions (all rows when none are given); returns how many. */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return Store.deleteAll(modelClass, conditions);
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return Store.updateAll(modelClass, values, conditions);
	}

	public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
		synchronized (LitePal.class) { // as in save(): the transaction is taken under the table lock
			SQLiteDatabase db = getDatabase();
			db.beginTransaction();
			try {
				for (T model : collection) {
					if (!model.save()) {
						return false;
					}
				}
				db.setTransactionSuccessful();
				return true;
			} finally {
				db.endTransaction();
			}
		}
	}
}
