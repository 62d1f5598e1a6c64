/*
 * Maps session ids to conversation rows whose _id is the thread id used by the messages table, and
 * keeps each conversation's unread count.
 */
package com.evvozo.yuntongxun.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 会话表：每个会话（群组 id 或用户 id）一行，行的 _id 就是消息表的 thread_id
 */
public class ConversationSqlManager {

	/**
	 * 会话的 thread id；还没有这个会话时为 0
	 */
	public static long querySessionIdForBySessionId(String sessionId) {
		if (sessionId == null) {
			return 0;
		}
		Cursor cursor = IMSQLiteHelper.getDatabase().query(IMSQLiteHelper.TABLE_CONVERSATIONS,
				new String[]{"_id"}, "session_id = ?", new String[]{sessionId}, null, null, null);
		try {
			// 0 means no conversation; AUTOINCREMENT row ids start at 1, so no real thread has id
			// 0.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 会话的 thread id，没有时先建这个会话
	 */
	public static synchronized long getOrInsertSessionId(String sessionId) {
		// Synchronized check-then-insert so concurrent callers for the same new session get one
		// row; insert returns -1 on failure, for example when a null session id breaks the NOT
		// NULL constraint.
		long thread = querySessionIdForBySessionId(sessionId);
		if (thread > 0) {
			return thread;
		}
		ContentValues values = new ContentValues();
		values.put("session_id", sessionId);
		return IMSQLiteHelper.getDatabase().insert(IMSQLiteHelper.TABLE_CONVERSATIONS, null, values);
	}

	/**
	 * 会话多了一条未读消息
	 */
	public static void increaseUnreadCount(long threadId) {
		// The increment happens inside SQL instead of as a read followed by a write, so no count
		// is lost between the two.
		IMSQLiteHelper.getDatabase().execSQL("UPDATE " + IMSQLiteHelper.TABLE_CONVERSATIONS
				+ " SET unread_count = unread_count + 1 WHERE _id = ?", new Object[]{threadId});
	}

	/**
	 * 会话的消息都已读
	 */
	public static void setChattingSessionRead(long threadId) {
		ContentValues values = new ContentValues();
		values.put("unread_count", 0);
		IMSQLiteHelper.getDatabase().update(IMSQLiteHelper.TABLE_CONVERSATIONS, values, "_id = ?",
				new String[]{String.valueOf(threadId)});
	}
}
