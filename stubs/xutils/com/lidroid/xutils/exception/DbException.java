// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.exception;

/**
 * Checked failure of a DbUtils operation; the cause is the SQLite or reflection error.
 */
public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
