package com.evvozo.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * A list adapter over a database cursor. Each row is read from the cursor into an item by
 * getItem(T, Cursor). The cursor is loaded by initCursor on first use, not in the constructor,
 * because a subclass's fields are not yet set while this constructor runs.
 */
public abstract class CCPListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/** The item passed to getItem(T, Cursor) for every row. */
	protected T t;
	private Cursor mCursor;

	public CCPListAdapter(Context ctx, T t) {
		mContext = ctx;
		this.t = t;
	}

	public void setCursor(Cursor cursor) {
		mCursor = cursor;
	}

	/**
	 * Loads the cursor through initCursor the first time it is needed.
	 */
	public Cursor getCursor() {
		if (mCursor == null) {
			initCursor();
		}
		return mCursor;
	}

	@Override
	public int getCount() {
		Cursor cursor = getCursor();
		if (cursor == null) {
			return 0;
		}
		return cursor.getCount();
	}

	/**
	 * Returns null for a position outside the cursor, e.g. -1 or getCount().
	 */
	@Override
	public T getItem(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
			return null;
		}
		return getItem(t, cursor);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重新查询数据并刷新列表
	 */
	public abstract void notifyChange();

	/**
	 * 首次使用时设置游标
	 */
	protected abstract void initCursor();

	/**
	 * Reads the row the cursor is on.
	 */
	protected abstract T getItem(T t, Cursor cursor);
}
