// Stand-in for the LitePal ORM library (not served here): the SQLite work behind the calls this app makes.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.litepal.LitePal;

/**
 * Maps a model class to a table: one column per declared non-static field of a plain type (the class and
 * its superclasses up to LitePalSupport), lists of plain values as a JSON text column, and lists of other
 * models as a one-to-many link (the other table gets a "&lt;table&gt;_id" column). Table and column names are
 * the lower-cased class and field names; the row id is the "id" column. Tables are made on first use.
 */
public final class Store {

	private static final Map<Class<?>, Table> TABLES = new HashMap<>();

	private Store() {
	}

	static final class Column {
		final Field field;
		/** The column name (the lower-cased field name). */
		final String name;
		/** The name as written in SQL, quoted, as a field may be named like an SQL keyword (order). */
		final String sqlName;
		final boolean list;

		Column(Field field, boolean list) {
			this.field = field;
			this.name = field.getName().toLowerCase();
			this.sqlName = '"' + name + '"';
			this.list = list;
		}
	}

	static final class Table {
		final Class<?> type;
		/** The table name as written in SQL (quoted lower-cased class name). */
		final String name;
		final List<Column> columns = new ArrayList<>();
		/** Fields holding a collection of other models: one-to-many links. */
		final List<Field> many = new ArrayList<>();
		Field idField;

		Table(Class<?> type) {
			this.type = type;
			this.name = '"' + type.getSimpleName().toLowerCase() + '"';
		}

		String linkColumn() {
			return type.getSimpleName().toLowerCase() + "_id";
		}
	}

	// ---------------------------------------------------------------- mapping

	static Table table(Class<?> type) {
		// the database lock: LitePal.getDatabase holds it while making the tables litepal.xml lists
		synchronized (LitePal.class) {
			Table t = TABLES.get(type);
			if (t != null) {
				return t;
			}
			t = new Table(type);
			List<Class<?>> chain = new ArrayList<>();
			for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
				chain.add(0, c);
			}
			for (Class<?> c : chain) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
						continue;
					}
					f.setAccessible(true);
					Class<?> ft = f.getType();
					if (f.getName().equalsIgnoreCase("id") && (ft == int.class || ft == long.class || ft == Integer.class || ft == Long.class)) {
						t.idField = f;
					} else if (isPlain(ft)) {
						t.columns.add(new Column(f, false));
					} else if (Collection.class.isAssignableFrom(ft)) {
						Class<?> element = elementType(f);
						if (element == null) {
							continue;
						}
						if (LitePalSupport.class.isAssignableFrom(element)) {
							// Every list of models is taken as one-to-many, with a link column in
							// the other table, even when that class holds a list of this one back;
							// LitePal would then keep the pairs in a join table instead.
							t.many.add(f);
						} else if (isPlain(element)) {
							// A list of plain values becomes one JSON text column of this table,
							// with dates as milliseconds (see put and read), where LitePal keeps
							// such values in a table of their own.
							t.columns.add(new Column(f, true));
						}
					}
				}
			}
			TABLES.put(type, t);
			// Tables are made, and missing columns added, the first time a class is used, whatever
			// the version in litepal.xml, and no column is ever dropped; LitePal changes its
			// tables only when that version rises.
			create(t);
			for (Field f : t.many) {
				Table child = table(elementType(f));
				addColumn(child.name, t.linkColumn(), "integer");
			}
			return t;
		}
	}

	private static boolean isPlain(Class<?> c) {
		return c.isPrimitive() || c == String.class || c == Integer.class || c == Long.class || c == Short.class
				|| c == Float.class || c == Double.class || c == Boolean.class || c == Character.class
				|| c == Byte.class || c == Date.class || c == byte[].class;
	}

	private static Class<?> elementType(Field f) {
		Type g = f.getGenericType();
		if (g instanceof ParameterizedType) {
			Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
			if (a instanceof Class) {
				return (Class<?>) a;
			}
		}
		return null;
	}

	private static String sqlType(Column c) {
		if (c.list) {
			return "text";
		}
		Class<?> t = c.field.getType();
		if (t == String.class || t == char.class || t == Character.class) {
			return "text";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "real";
		}
		if (t == byte[].class) {
			return "blob";
		}
		return "integer";
	}

	private static void create(Table t) {
		SQLiteDatabase db = LitePal.getDatabase();
		StringBuilder sql = new StringBuilder("create table if not exists ").append(t.name)
				.append(" (id integer primary key autoincrement");
		for (Column c : t.columns) {
			sql.append(", ").append(c.sqlName).append(' ').append(sqlType(c));
		}
		db.execSQL(sql.append(')').toString());
		Set<String> have = columnsOf(t.name);
		for (Column c : t.columns) {
			if (!have.contains(c.name)) {
				db.execSQL("alter table " + t.name + " add column " + c.sqlName + " " + sqlType(c));
			}
		}
	}

	private static Set<String> columnsOf(String table) {
		Set<String> names = new HashSet<>();
		Cursor cursor = LitePal.getDatabase().rawQuery("pragma table_info(" + table + ")", null);
		try {
			int idx = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				names.add(cursor.getString(idx).toLowerCase());
			}
		} finally {
			cursor.close();
		}
		return names;
	}

	private static void addColumn(String table, String column, String type) {
		if (!columnsOf(table).contains(column)) {
			LitePal.getDatabase().execSQL("alter table " + table + " add column " + column + " " + type);
		}
	}

	/** Makes the table of a model class (and adds columns it lacks) if not done yet. */
	public static void ensure(Class<?> type) {
		table(type);
	}

	// ---------------------------------------------------------------- values

	private static void put(ContentValues values, Column c, Object v) {
		if (v == null) {
			values.putNull(c.sqlName);
			return;
		}
		if (c.list) {
			JSONArray array = new JSONArray();
			for (Object o : (Collection<?>) v) {
				array.put(o instanceof Date ? (Object) ((Date) o).getTime() : o);
			}
			values.put(c.sqlName, array.toString());
		} else if (v instanceof String) {
			values.put(c.sqlName, (String) v);
		} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			values.put(c.sqlName, ((Number) v).intValue());
		} else if (v instanceof Long) {
			values.put(c.sqlName, (Long) v);
		} else if (v instanceof Float) {
			values.put(c.sqlName, (Float) v);
		} else if (v instanceof Double) {
			values.put(c.sqlName, (Double) v);
		} else if (v instanceof Boolean) {
			values.put(c.sqlName, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Character) {
			values.put(c.sqlName, String.valueOf(v));
		} else if (v instanceof Date) {
			values.put(c.sqlName, ((Date) v).getTime());
		} else if (v instanceof byte[]) {
			values.put(c.sqlName, (byte[]) v);
		}
	}

	private static Object get(Object model, Field f) {
		try {
			return f.get(model);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Object model, Field f, Object v) {
		try {
			f.set(model, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object read(Cursor cursor, int i, Column c) {
		Class<?> t = c.field.getType();
		if (c.list) {
			Collection<Object> out = Set.class.isAssignableFrom(t) ? new HashSet<Object>() : new ArrayList<Object>();
			Class<?> element = elementType(c.field);
			try {
				JSONArray array = new JSONArray(cursor.getString(i));
				for (int k = 0; k < array.length(); k++) {
					out.add(convert(array.isNull(k) ? null : array.get(k), element));
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			return out;
		}
		if (t == String.class) {
			return cursor.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return cursor.getShort(i);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(i);
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		}
		if (t == char.class || t == Character.class) {
			String s = cursor.getString(i);
			return s.isEmpty() ? (char) 0 : s.charAt(0);
		}
		if (t == Date.class) {
			return new Date(cursor.getLong(i));
		}
		return cursor.getBlob(i);
	}

	private static Object convert(Object v, Class<?> t) {
		if (v == null) {
			return null;
		}
		if (t == String.class) {
			return String.valueOf(v);
		}
		if (t == Date.class) {
			return new Date(((Number) v).longValue());
		}
		if (v instanceof Number) {
			Number n = (Number) v;
			if (t == Integer.class) {
				return n.intValue();
			}
			if (t == Long.class) {
				return n.longValue();
			}
			if (t == Short.class) {
				return n.shortValue();
			}
			if (t == Byte.class) {
				return n.byteValue();
			}
			if (t == Float.class) {
				return n.floatValue();
			}
			if (t == Double.class) {
				return n.doubleValue();
			}
		}
		if (t == Character.class) {
			return String.valueOf(v).charAt(0);
		}
		return v;
	}

	/** All column values of a model. */
	private static ContentValues values(Table t, Object model) {
		ContentValues values = new ContentValues();
		for (Column c : t.columns) {
			put(values, c, get(model, c.field));
		}
		return values;
	}

	/** The column values that differ from those of a newly made model: what an update changes. */
	private static ContentValues changedValues(Table t, Object model) {
		Object fresh = newInstance(t.type);
		ContentValues values = new ContentValues();
		for (Column c : t.columns) {
			Object v = get(model, c.field);
			Object d = get(fresh, c.field);
			if (v == null ? d != null : !v.equals(d)) {
				put(values, c, v);
			}
		}
		return values;
	}

	/** Makes a model through its constructor with the fewest parameters, given default values. */
	private static Object newInstance(Class<?> type) {
		Constructor<?> best = null;
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
				best = c;
			}
		}
		Class<?>[] params = best.getParameterTypes();
		Object[] args = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			Class<?> p = params[i];
			if (p == boolean.class) {
				args[i] = false;
			} else if (p == char.class) {
				args[i] = (char) 0;
			} else if (p == long.class) {
				args[i] = 0L;
			} else if (p == float.class) {
				args[i] = 0f;
			} else if (p == double.class) {
				args[i] = 0d;
			} else if (p == short.class) {
				args[i] = (short) 0;
			} else if (p == byte.class) {
				args[i] = (byte) 0;
			} else if (p == int.class) {
				args[i] = 0;
			}
		}
		try {
			best.setAccessible(true);
			return best.newInstance(args);
		} catch (Exception e) {
			throw new RuntimeException("cannot make " + type.getName(), e);
		}
	}

	// ---------------------------------------------------------------- operations

	private static String[] args(String[] conditions) {
		if (conditions == null || conditions.length < 2) {
			return null;
		}
		String[] args = new String[conditions.length - 1];
		System.arraycopy(conditions, 1, args, 0, args.length);
		return args;
	}

	private static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	/** Inserts or (when already saved) rewrites a model, then links the saved models in its lists to it. */
	static void save(LitePalSupport model) {
		Table t = table(model.getClass());
		SQLiteDatabase db = LitePal.getDatabase();
		ContentValues values = values(t, model);
		long id = model.baseObjId;
		if (id > 0) {
			db.update(t.name, values, "id = ?", new String[]{String.valueOf(id)});
		} else {
			id = db.insertOrThrow(t.name, null, values);
			model.baseObjId = id;
			if (t.idField != null) {
				setId(model, t.idField, id);
			}
		}
		for (Field f : t.many) {
			Collection<?> children = (Collection<?>) get(model, f);
			if (children == null) {
				continue;
			}
			Table child = table(elementType(f));
			for (Object o : children) {
				long childId = ((LitePalSupport) o).baseObjId;
				if (childId > 0) {
					ContentValues link = new ContentValues();
					link.put(t.linkColumn(), id);
					db.update(child.name, link, "id = ?", new String[]{String.valueOf(childId)});
				}
			}
		}
	}

	private static void setId(Object model, Field f, long id) {
		if (f.getType() == int.class || f.getType() == Integer.class) {
			set(model, f, (int) id);
		} else {
			set(model, f, id);
		}
	}

	/** Deletes the rows matching the conditions, and the rows of other models linked to them. */
	public static int deleteAll(Class<?> type, String[] conditions) {
		Table t = table(type);
		SQLiteDatabase db = LitePal.getDatabase();
		String where = clause(conditions);
		String[] args = args(conditions);
		for (Field f : t.many) {
			Table child = table(elementType(f));
			db.delete(child.name, t.linkColumn() + " in (select id from " + t.name
					+ (where == null ? "" : " where " + where) + ")", args);
		}
		return db.delete(t.name, where, args);
	}

	static int delete(LitePalSupport model) {
		return deleteAll(model.getClass(), new String[]{"id = ?", String.valueOf(model.baseObjId)});
	}

	public static int updateAll(Class<?> type, ContentValues values, String[] conditions) {
		Table t = table(type);
		return LitePal.getDatabase().update(t.name, values, clause(conditions), args(conditions));
	}

	/** Writes the fields a model has changed from their defaults to every row matching the conditions. */
	static int updateAll(LitePalSupport model, String[] conditions) {
		Table t = table(model.getClass());
		ContentValues values = changedValues(t, model);
		if (values.size() == 0) {
			return 0;
		}
		return LitePal.getDatabase().update(t.name, values, clause(conditions), args(conditions));
	}

	public static <T> List<T> find(Class<T> type, String[] conditions, String order, String limit, boolean eager) {
		Table t = table(type);
		List<T> out = new ArrayList<>();
		Cursor cursor = LitePal.getDatabase().query(t.name, null, clause(conditions), args(conditions), null, null, order, limit);
		try {
			while (cursor.moveToNext()) {
				out.add(type.cast(fromRow(t, cursor)));
			}
		} finally {
			cursor.close();
		}
		if (eager) {
			for (T model : out) {
				long id = ((LitePalSupport) model).baseObjId;
				for (Field f : t.many) {
					Class<?> element = elementType(f);
					List<?> children = find(element, new String[]{t.linkColumn() + " = ?", String.valueOf(id)}, "id", null, false);
					Collection<Object> holder = Set.class.isAssignableFrom(f.getType()) ? new HashSet<Object>() : new ArrayList<Object>();
					holder.addAll(children);
					set(model, f, holder);
				}
			}
		}
		return out;
	}

	private static Object fromRow(Table t, Cursor cursor) {
		Object model = newInstance(t.type);
		long id = cursor.getLong(cursor.getColumnIndex("id"));
		((LitePalSupport) model).baseObjId = id;
		if (t.idField != null) {
			setId(model, t.idField, id);
		}
		for (Column c : t.columns) {
			int i = cursor.getColumnIndex(c.name);
			if (i < 0 || cursor.isNull(i)) {
				if (i >= 0 && !c.field.getType().isPrimitive()) {
					set(model, c.field, null);
				}
				continue;
			}
			set(model, c.field, read(cursor, i, c));
		}
		return model;
	}
}
