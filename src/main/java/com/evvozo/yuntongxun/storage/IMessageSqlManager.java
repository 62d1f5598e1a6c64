/*
 * Stores chat messages in the messages table and reads them back. insertIMessage derives a session
 * id, gets or creates its conversation through ConversationSqlManager and links the row by
 * thread_id. toValues flattens an ECMessage and its body into columns, and packageMessage rebuilds
 * one from a cursor row. The query methods return cursors in time order; callers turn them into
 * messages with packageMessage and must close them. Updates and deletes by msgid touch only rows
 * with collected = 0, so collected copies survive them.
 */
package com.evvozo.yuntongxun.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;

import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.util.Tools;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息表：每条消息属于一个会话（thread_id = 会话表的 _id）。收藏的消息是另存的一份副本，
 * collected = 1，thread_id = 0，不出现在任何会话里。
 * user_type 与 is_teacher 取自消息的 UserData（"type"、"isteacher"），用于按类型和只看老师的查询。
 */
public class IMessageSqlManager {

	private static final String TABLE = IMSQLiteHelper.TABLE_MESSAGES;

	/**
	 * The column order matches the CREATE TABLE in IMSQLiteHelper, so getNullCursor looks like a
	 * real query result.
	 */
	private static final String[] COLUMNS = {"_id", "thread_id", "msgid", "session_id", "sender", "receiver",
			"direction", "msg_type", "text", "local_path", "file_name", "file_ext", "file_length", "duration",
			"user_data", "user_type", "is_teacher", "status", "msg_time", "collected"};

	/**
	 * 保存一条消息到它的会话（发送的消息属于接收方 to，收到的群组消息属于群组，其他收到的消息属于
	 * 发送方），返回行 id
	 *
	 * @param direction ECMessage.Direction 的 ordinal
	 */
	public static long insertIMessage(MMessage mMessage, int direction) {
		ECMessage msg = mMessage.mECMessage;
		// Direction is set first because getSessionId depends on it; the ordinal indexes
		// Direction.values(), so an out-of-range value throws.
		msg.setDirection(ECMessage.Direction.values()[direction]);
		// The derived session id is written into the message itself, so the caller's object and
		// the stored row agree.
		msg.setSessionId(getSessionId(msg));
		long thread = ConversationSqlManager.getOrInsertSessionId(msg.getSessionId());
		ContentValues values = toValues(mMessage);
		values.put("thread_id", thread);
		long id = IMSQLiteHelper.getDatabase().insert(TABLE, null, values);
		// insert returns -1 on failure; only a stored row has its id copied back and, for a
		// received message, raises the conversation's unread count.
		if (id > 0) {
			msg.setId(id);
			if (msg.getDirection() == ECMessage.Direction.RECEIVE) {
				ConversationSqlManager.increaseUnreadCount(thread);
			}
		}
		return id;
	}

	/**
	 * 收藏消息：另存一份副本（同一条消息只存一次），返回副本的行 id，失败时为 -1
	 *
	 * @param direction 副本的方向，ECMessage.Direction 的 ordinal
	 */
	public static synchronized long collectIMessage(MMessage mMessage, int direction) {
		// An existing collected copy with the same msgid is returned unchanged, so collecting a
		// message twice yields the same row id.
		Cursor cursor = IMSQLiteHelper.getDatabase().query(TABLE, new String[]{"_id"}, "collected = 1 AND msgid = ?",
				new String[]{String.valueOf(mMessage.mECMessage.getMsgId())}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = toValues(mMessage);
		// thread_id 0 matches no conversation, because conversation ids start at 1, and this keeps
		// copies out of every thread query.
		values.put("thread_id", 0);
		values.put("direction", direction);
		values.put("collected", 1);
		return IMSQLiteHelper.getDatabase().insert(TABLE, null, values);
	}

	/**
	 * 最近收藏的 limit 条消息，最新收藏的在前
	 */
	public static Cursor queryCollectCursor(int limit) {
		// rawQuery binds arguments as text, so the limit is cast in SQL; ordering by _id puts the
		// most recently collected copy first.
		return IMSQLiteHelper.getDatabase().rawQuery("SELECT * FROM " + TABLE
				+ " WHERE collected = 1 ORDER BY _id DESC LIMIT CAST(? AS INTEGER)", new String[]{String.valueOf(limit)});
	}

	/**
	 * 会话中最后 count 条消息，按时间先后
	 */
	public static Cursor queryIMessageCursor(long thread, int count) {
		// String.valueOf(count) goes last to fill the LIMIT placeholder in queryLast.
		return queryLast("thread_id = ?", new String[]{String.valueOf(thread), String.valueOf(count)});
	}

	/**
	 * 会话中 UserData 类型为 type 的最后 count 条消息，按时间先后
	 */
	public static Cursor queryIMessageCursor(long thread, int count, int type) {
		return queryLast("thread_id = ? AND user_type = ?",
				new String[]{String.valueOf(thread), String.valueOf(type), String.valueOf(count)});
	}

	/**
	 * 会话中老师（UserData isteacher 为 0）发的最后 count 条消息，按时间先后
	 */
	public static Cursor queryTeacherIMessageCursor(long thread, int count) {
		return queryLast("thread_id = ? AND is_teacher = 0", new String[]{String.valueOf(thread), String.valueOf(count)});
	}

	/**
	 * 最后 N 条（args 的最后一个是 N）满足 where 的消息，按时间先后
	 */
	private static Cursor queryLast(String where, String[] args) {
		// The inner query takes the newest N rows and the outer query re-sorts them oldest first,
		// with _id breaking ties between equal msg_time values; for example, messages at times 1
		// to 10 with N = 3 come back as 8, 9, 10.
		return IMSQLiteHelper.getDatabase().rawQuery("SELECT * FROM (SELECT * FROM " + TABLE + " WHERE " + where
				+ " ORDER BY msg_time DESC, _id DESC LIMIT CAST(? AS INTEGER)) ORDER BY msg_time ASC, _id ASC", args);
	}

	/**
	 * 会话中的消息数
	 */
	public static int qureyIMCountForSession(long thread) {
		return (int) DatabaseUtils.queryNumEntries(IMSQLiteHelper.getDatabase(), TABLE, "thread_id = ?",
				new String[]{String.valueOf(thread)});
	}

	/**
	 * 没有行的消息游标
	 */
	public static Cursor getNullCursor() {
		// Uses the same COLUMNS, so getColumnIndex lookups made for a real message cursor still
		// resolve on it.
		return new MatrixCursor(COLUMNS);
	}

	/**
	 * 会话中图片消息的 msgId，按时间先后
	 */
	public static List<String> getImageMessageIdSession(long thread) {
		List<String> ids = new ArrayList<String>();
		// msg_type holds Type ordinals, so IMAGE is compared by its ordinal; the ordering is the
		// same as in queryLast.
		Cursor cursor = IMSQLiteHelper.getDatabase().query(TABLE, new String[]{"msgid"}, "thread_id = ? AND msg_type = ?",
				new String[]{String.valueOf(thread), String.valueOf(ECMessage.Type.IMAGE.ordinal())}, null, null,
				"msg_time ASC, _id ASC");
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	/**
	 * 删除会话中的一条消息（收藏的副本保留）
	 */
	public static void delSingleMsg(String msgId) {
		IMSQLiteHelper.getDatabase().delete(TABLE, "msgid = ? AND collected = 0", new String[]{msgId});
	}

	/**
	 * 更新会话中一条消息的发送状态
	 */
	public static int updateMessageStatus(String msgId, ECMessage.MessageStatus status) {
		ContentValues values = new ContentValues();
		values.put("status", status.ordinal());
		return IMSQLiteHelper.getDatabase().update(TABLE, values, "msgid = ? AND collected = 0", new String[]{msgId});
	}

	/**
	 * 重发后更新行 id 为 msg.getId() 的消息：新的 msgId、时间与状态
	 */
	public static int updateResendMessage(ECMessage msg) {
		// The row is matched by _id rather than msgid because the resent message carries a new
		// msgId that the row does not hold yet.
		ContentValues values = new ContentValues();
		values.put("msgid", msg.getMsgId());
		values.put("msg_time", msg.getMsgTime());
		values.put("status", msg.getMsgStatus().ordinal());
		return IMSQLiteHelper.getDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(msg.getId())});
	}

	/**
	 * 把游标当前行读成消息
	 */
	public static MMessage packageMessage(Cursor cursor) {
		// Type, Direction and MessageStatus are stored as ordinals, so a change to the order of
		// those enums would misread stored rows.
		ECMessage.Type type = ECMessage.Type.values()[cursor.getInt(cursor.getColumnIndex("msg_type"))];
		ECMessage msg = ECMessage.createECMessage(type);
		msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		msg.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
		msg.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
		msg.setForm(cursor.getString(cursor.getColumnIndex("sender")));
		msg.setTo(cursor.getString(cursor.getColumnIndex("receiver")));
		msg.setDirection(ECMessage.Direction.values()[cursor.getInt(cursor.getColumnIndex("direction"))]);
		msg.setMsgStatus(ECMessage.MessageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
		msg.setMsgTime(cursor.getLong(cursor.getColumnIndex("msg_time")));
		msg.setUserData(cursor.getString(cursor.getColumnIndex("user_data")));

		String text = cursor.getString(cursor.getColumnIndex("text"));
		String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
		String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
		String fileExt = cursor.getString(cursor.getColumnIndex("file_ext"));
		long fileLength = cursor.getLong(cursor.getColumnIndex("file_length"));
		int duration = cursor.getInt(cursor.getColumnIndex("duration"));
		ECMessageBody body = null;
		if (type == ECMessage.Type.VOICE) {
			// A null local_path becomes an empty path because the voice body is built from a File;
			// file, image and video types share a file body, and any other type gets a text body
			// only when text is present.
			ECVoiceMessageBody voiceBody = new ECVoiceMessageBody(new File(localPath == null ? "" : localPath), duration);
			voiceBody.setFileName(fileName);
			voiceBody.setLength(fileLength);
			body = voiceBody;
		} else if (type == ECMessage.Type.FILE || type == ECMessage.Type.IMAGE || type == ECMessage.Type.VIDEO) {
			ECFileMessageBody fileBody = new ECFileMessageBody();
			fileBody.setFileName(fileName);
			fileBody.setFileExt(fileExt);
			fileBody.setLocalUrl(localPath);
			fileBody.setLength(fileLength);
			body = fileBody;
		} else if (text != null) {
			body = new ECTextMessageBody(text);
		}
		msg.setBody(body);
		return new MMessage(msg);
	}

	/**
	 * 会话：发送的消息是接收方，收到的群组（"g" 开头）消息是群组，其他收到的消息是发送方
	 */
	private static String getSessionId(ECMessage msg) {
		String to = msg.getTo();
		// For example, a received message to "G100" (case ignored) is filed under G100, a received
		// message to user "u1" under its sender, and any sent message under its receiver.
		if (msg.getDirection() == ECMessage.Direction.SEND || (to != null && to.toLowerCase().startsWith("g"))) {
			return to;
		}
		return msg.getForm();
	}

	private static ContentValues toValues(MMessage mMessage) {
		ECMessage msg = mMessage.mECMessage;
		String userData = msg.getUserData();
		// When the SDK message has no user data, the MMessage's own mUserData is serialised so the
		// stored row still carries it.
		if (userData == null && mMessage.mUserData != null) {
			userData = mMessage.mUserData.toJson().toString();
		}
		JSONObject jo = Tools.getJSONObject(userData);

		ContentValues values = new ContentValues();
		values.put("msgid", msg.getMsgId());
		values.put("session_id", msg.getSessionId());
		values.put("sender", msg.getForm());
		values.put("receiver", msg.getTo());
		values.put("direction", msg.getDirection().ordinal());
		values.put("msg_type", msg.getType().ordinal());
		values.put("user_data", userData);
		// When jo is null, user_type and is_teacher get the same values as the column defaults, -1
		// and 0.
		values.put("user_type", jo == null ? -1 : Tools.getJsonInt(jo, "type"));
		values.put("is_teacher", jo == null ? 0 : Tools.getJsonInt(jo, "isteacher"));
		values.put("status", msg.getMsgStatus().ordinal());
		values.put("msg_time", msg.getMsgTime());
		ECMessageBody body = msg.getBody();
		if (body instanceof ECTextMessageBody) {
			values.put("text", ((ECTextMessageBody) body).getMessage());
		} else if (body instanceof ECFileMessageBody) {
			ECFileMessageBody fileBody = (ECFileMessageBody) body;
			values.put("local_path", fileBody.getLocalUrl());
			values.put("file_name", fileBody.getFileName());
			values.put("file_ext", fileBody.getFileExt());
			values.put("file_length", fileBody.getLength());
			// Voice bodies are file bodies too, so they get the file columns plus duration, which
			// is why this check is nested.
			if (body instanceof ECVoiceMessageBody) {
				values.put("duration", ((ECVoiceMessageBody) body).getDuration());
			}
		}
		return values;
	}
}
