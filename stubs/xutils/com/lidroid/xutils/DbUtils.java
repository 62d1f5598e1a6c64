// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores beans in an SQLite database of the app. A bean class is one table: @Table gives its name,
 * @Column fields are its columns and the @Id field its primary key. An int or long id of 0 means
 * "no id yet": the row gets the next auto-increment id, which is written back into the bean.
 * Supported field types: int/Integer, long/Long, String, boolean/Boolean (stored as 1/0) and
 * float/Float. Tables are created when first used.
 */
public class DbUtils {
	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (or creates) the database file dbName in the app's private database folder.
	 */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/**
	 * Opens the default database "xUtils.db".
	 */
	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		try {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
					.append(tableName(entityType)).append("\" (");
			boolean first = true;
			for (Field field : entityType.getDeclaredFields()) {
				String column = columnName(field);
				if (column == null) {
					continue;
				}
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append('"').append(column).append("\" ").append(sqlType(field.getType()));
				if (field.isAnnotationPresent(Id.class)) {
					sql.append(isAutoIncrement(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			sql.append(')');
			database.execSQL(sql.toString());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Inserts the bean as a new row; an existing row with the same id is an error.
	 */
	public synchronized void save(Object entity) throws DbException {
		insert(entity, SQLiteDatabase.CONFLICT_ABORT);
	}

	/**
	 * Inserts the bean, or replaces the row that has the same id.
	 */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return the first matching row as a new bean, or null when none matches
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = query(selector, "1");
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	/**
	 * @return every matching row as a new bean; empty when none matches
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, null);
	}

	private void insert(Object entity, int conflictAlgorithm) throws DbException {
		Class<?> entityType = entity.getClass();
		createTableIfNotExist(entityType);
		try {
			ContentValues values = new ContentValues();
			Field autoId = null;
			for (Field field : entityType.getDeclaredFields()) {
				String column = columnName(field);
				if (column == null) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(entity);
				if (field.isAnnotationPresent(Id.class) && isAutoIncrement(field)
						&& (value == null || ((Number) value).longValue() == 0)) {
					autoId = field;
					continue;
				}
				putValue(values, column, value);
			}
			// Unlike insert, insertWithOnConflict throws on failure; the row id it returns may be
			// negative, as ids are the beans' own.
			long rowId = database.insertWithOnConflict(tableName(entityType), null, values, conflictAlgorithm);
			if (autoId != null) {
				Class<?> idType = autoId.getType();
				if (idType == int.class || idType == Integer.class) {
					autoId.set(entity, (int) rowId);
				} else {
					autoId.set(entity, rowId);
				}
			}
		} catch (IllegalAccessException | RuntimeException e) {
			throw new DbException(e);
		}
	}

	private List<Object> query(Selector selector, String limit) throws DbException {
		Class<?> entityType = selector.getEntityType();
		createTableIfNotExist(entityType);
		List<Object> rows = new ArrayList<>();
		try (Cursor cursor = database.query(tableName(entityType), null, selector.getWhereClause(),
				selector.getWhereArgs(), null, null, selector.getOrderBy(), limit)) {
			Constructor<?> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : entityType.getDeclaredFields()) {
					String column = columnName(field);
					int index = column == null ? -1 : cursor.getColumnIndex(column);
					if (index == -1) {
						continue;
					}
					field.setAccessible(true);
					Object value = readValue(cursor, index, field.getType());
					// A NULL column leaves a primitive field at the value the constructor gave it.
					if (value != null || !field.getType().isPrimitive()) {
						field.set(entity, value);
					}
				}
				rows.add(entity);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		}
		return rows;
	}

	private static String tableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		return table != null ? table.name() : entityType.getName().replace('.', '_');
	}

	/**
	 * @return the column of an @Id or @Column field, or null for other fields
	 */
	private static String columnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		if (id != null) {
			return id.column();
		}
		Column column = field.getAnnotation(Column.class);
		return column != null ? column.column() : null;
	}

	private static boolean isAutoIncrement(Field field) {
		Class<?> type = field.getType();
		return type == int.class || type == Integer.class || type == long.class || type == Long.class;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Float) {
			values.put(column, (Float) value);
		} else {
			values.put(column, value.toString());
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (cursor.isNull(index)) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getString(index);
	}
}
