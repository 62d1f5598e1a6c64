/*
 * Owns the single SQLiteOpenHelper for the IM database and defines its schema. Every storage
 * manager gets its connection through getDatabase, which opens the helper on first use against the
 * current application instance and reopens it if that instance changes. onCreate builds four
 * tables: messages link to conversations through thread_id, and imginfo.msglocalid holds a message
 * msgid.
 */
package com.evvozo.yuntongxun.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvozo.angleclass.MyApplication;

/**
 * 本地 IM 数据库 weclass_im.db：
 * conversations 会话（session_id ↔ 会话 _id，即 thread），messages 消息，imginfo 发送的图片，
 * contacts 群组联系人
 */
class IMSQLiteHelper extends SQLiteOpenHelper {

	static final String DB_NAME = "weclass_im.db";
	static final int DB_VERSION = 1;

	static final String TABLE_CONVERSATIONS = "conversations";
	static final String TABLE_MESSAGES = "messages";
	static final String TABLE_IMGINFO = "imginfo";
	static final String TABLE_CONTACTS = "contacts";

	/**
	 * sHelper and sContext are read and replaced only inside the synchronized getDatabase.
	 */
	private static IMSQLiteHelper sHelper;
	private static Context sContext;

	private IMSQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 应用的数据库（应用换了实例时重新打开）
	 */
	static synchronized SQLiteDatabase getDatabase() {
		Context context = MyApplication.getInstance();
		if (sHelper == null || sContext != context) {
			// The old helper is closed before it is replaced so its open connection is not left
			// behind.
			if (sHelper != null) {
				sHelper.close();
			}
			sHelper = new IMSQLiteHelper(context);
			sContext = context;
		}
		// getWritableDatabase creates the file and runs onCreate on first use.
		return sHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONVERSATIONS + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "session_id TEXT NOT NULL UNIQUE, "
				+ "unread_count INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "thread_id INTEGER NOT NULL, "
				+ "msgid TEXT, "
				+ "session_id TEXT, "
				+ "sender TEXT, "
				+ "receiver TEXT, "
				+ "direction INTEGER NOT NULL, "
				+ "msg_type INTEGER NOT NULL, "
				+ "text TEXT, "
				+ "local_path TEXT, "
				+ "file_name TEXT, "
				+ "file_ext TEXT, "
				+ "file_length INTEGER NOT NULL DEFAULT 0, "
				+ "duration INTEGER NOT NULL DEFAULT 0, "
				+ "user_data TEXT, "
				+ "user_type INTEGER NOT NULL DEFAULT -1, "
				+ "is_teacher INTEGER NOT NULL DEFAULT 0, "
				+ "status INTEGER NOT NULL, "
				+ "msg_time INTEGER NOT NULL, "
				+ "collected INTEGER NOT NULL DEFAULT 0)");
		// These indexes serve the per-thread, time-ordered queries in IMessageSqlManager and the
		// msgid lookups used for status updates, deletes and collecting.
		db.execSQL("CREATE INDEX messages_thread ON " + TABLE_MESSAGES + " (thread_id, msg_time)");
		db.execSQL("CREATE INDEX messages_msgid ON " + TABLE_MESSAGES + " (msgid)");
		db.execSQL("CREATE TABLE " + TABLE_IMGINFO + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msglocalid TEXT, "
				+ "big_img_path TEXT NOT NULL, "
				+ "is_gif INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "contact_id TEXT NOT NULL UNIQUE, "
				+ "joined INTEGER NOT NULL DEFAULT 0, "
				+ "member_count INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
