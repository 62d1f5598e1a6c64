// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.db.sqlite;

/**
 * A query on one bean class for DbUtils.findFirst / findAll: at most one where condition and one
 * ascending order column. The value is passed to SQLite as a parameter.
 */
public class Selector {
	private final Class<?> entityType;
	private String whereClause;
	private String[] whereArgs;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * @param op an SQL comparison operator such as "="
	 */
	public Selector where(String column, String op, Object value) {
		whereClause = "\"" + column + "\" " + op + " ?";
		whereArgs = new String[] { String.valueOf(value) };
		return this;
	}

	/**
	 * Ascending order on the column.
	 */
	public Selector orderBy(String column) {
		orderBy = "\"" + column + "\"";
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * @return the condition with one "?" placeholder, or null for all rows
	 */
	public String getWhereClause() {
		return whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	/**
	 * @return the ORDER BY term, or null for none
	 */
	public String getOrderBy() {
		return orderBy;
	}
}
