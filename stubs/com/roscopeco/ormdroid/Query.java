// Stands in for ORMDroid's com.roscopeco.ormdroid.Query, which no registry serves: builds a SELECT
// on an entity's table from where(column).eq(value) / gt(value) and and(column), with every value
// passed as an SQL parameter.
package com.roscopeco.ormdroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Query<T extends Entity> {

	private final Class<T> clazz;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	Query(Class<T> clazz) {
		this.clazz = clazz;
	}

	public Query<T> where(String column) {
		where.append(column);
		return this;
	}

	public Query<T> and(String column) {
		where.append(" AND ").append(column);
		return this;
	}

	public Query<T> eq(Object value) {
		if (value == null) {
			where.append(" IS NULL");
			return this;
		}
		where.append(" = ?");
		args.add(value.toString());
		return this;
	}

	public Query<T> gt(Object value) {
		where.append(" > ?");
		args.add(value.toString());
		return this;
	}

	/**
	 * The first matching entity, or null when none matches.
	 */
	public T execute() {
		List<T> result = run(1);
		return result.isEmpty() ? null : result.get(0);
	}

	public List<T> executeMulti() {
		return run(0);
	}

	private List<T> run(int limit) {
		Cursor cursor = Entity.openTable(clazz).query(Entity.tableName(clazz), null,
				where.length() > 0 ? where.toString() : null, args.toArray(new String[args.size()]),
				null, null, null, limit > 0 ? String.valueOf(limit) : null);
		List<T> result = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				result.add(Entity.load(clazz, cursor));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not read " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return result;
	}
}
