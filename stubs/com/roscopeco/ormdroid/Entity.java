// Stands in for ORMDroid's com.roscopeco.ormdroid.Entity, which no registry serves. A subclass's
// public fields are the columns of a SQLite table named after the class; its int or long "id" field
// is the autoincrement primary key (0 until the entity is first saved).
package com.roscopeco.ormdroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a subclass's fields to a table by reflection but types only int, long, Integer, Long and
 * String: any other field gets a TEXT column filled from toString, and load reads it back with
 * getString, unlike ORMDroid, whose type mappings also cover booleans, floating-point numbers,
 * dates and references to other entities.
 */
public abstract class Entity {

	static final String ID_COLUMN = "id";

	public static <T extends Entity> Query<T> query(Class<T> clazz) {
		return new Query<T>(clazz);
	}

	/**
	 * Inserts the entity if it has no id yet, else updates its row. Returns the id.
	 */
	public int save() {
		SQLiteDatabase db = openTable(getClass());
		try {
			Field idField = getClass().getField(ID_COLUMN);
			ContentValues values = new ContentValues();
			for (Field field : columns(getClass())) {
				if (field.getName().equals(ID_COLUMN)) {
					continue;
				}
				Object value = field.get(this);
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Number) {
					// A double or float field is cut to its whole part here, so 2.5 is stored as
					// 2.
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					values.put(field.getName(), value.toString());
				}
			}

			long id = ((Number) idField.get(this)).longValue();
			if (id == 0) {
				id = db.insertOrThrow(tableName(getClass()), null, values);
				if (idField.getType() == long.class) {
					idField.setLong(this, id);
				} else {
					idField.setInt(this, (int) id);
				}
			} else {
				db.update(tableName(getClass()), values, ID_COLUMN + " = ?", new String[] { String.valueOf(id) });
			}
			return (int) id;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(getClass().getName() + " has no public id field", e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void delete() {
		SQLiteDatabase db = openTable(getClass());
		try {
			Object id = getClass().getField(ID_COLUMN).get(this);
			db.delete(tableName(getClass()), ID_COLUMN + " = ?", new String[] { String.valueOf(id) });
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(getClass().getName() + " has no public id field", e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static String tableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	static List<Field> columns(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		for (Field field : clazz.getFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !Modifier.isFinal(modifiers)) {
				result.add(field);
			}
		}
		return result;
	}

	/**
	 * The shared database, with the class's table created if it is not there yet.
	 */
	static SQLiteDatabase openTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (");
		String separator = "";
		for (Field field : columns(clazz)) {
			sql.append(separator).append(field.getName());
			Class<?> type = field.getType();
			if (field.getName().equals(ID_COLUMN)) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (type == int.class || type == long.class || type == Integer.class || type == Long.class) {
				sql.append(" INTEGER");
			} else {
				sql.append(" TEXT");
			}
			separator = ", ";
		}
		sql.append(")");

		SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
		db.execSQL(sql.toString());
		return db;
	}

	static <T extends Entity> T load(Class<T> clazz, Cursor cursor) throws Exception {
		T entity = clazz.newInstance();
		for (Field field : columns(clazz)) {
			int index = cursor.getColumnIndexOrThrow(field.getName());
			Class<?> type = field.getType();
			if (type == int.class) {
				field.setInt(entity, cursor.getInt(index));
			} else if (type == long.class) {
				field.setLong(entity, cursor.getLong(index));
			} else if (cursor.isNull(index)) {
				field.set(entity, null);
			} else if (type == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (type == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else {
				field.set(entity, cursor.getString(index));
			}
		}
		return entity;
	}
}
