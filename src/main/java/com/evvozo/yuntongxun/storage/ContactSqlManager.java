/*
 * Reads and upserts rows of the contacts table keyed by contact_id; saveGroup writes a group's
 * state and getContact reads back its joined flag and member count.
 */
package com.evvozo.yuntongxun.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 联系人表：本用户知道的群组，是否已加入，成员数（由 GroupService 从 IM 同步）
 */
public class ContactSqlManager {

	public static class Contact {
		public final String contactId;
		public final boolean joined;
		public final int memberCount;

		Contact(String contactId, boolean joined, int memberCount) {
			this.contactId = contactId;
			this.joined = joined;
			this.memberCount = memberCount;
		}
	}

	/**
	 * 联系人，没有同步过时为 null
	 */
	public static Contact getContact(String contactId) {
		if (contactId == null) {
			return null;
		}
		Cursor cursor = IMSQLiteHelper.getDatabase().query(IMSQLiteHelper.TABLE_CONTACTS,
				new String[]{"joined", "member_count"}, "contact_id = ?", new String[]{contactId}, null, null, null);
		try {
			// No row means the group was never synced, so callers get null rather than a default
			// contact.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// joined is stored as 0 or 1, so any non-zero value reads as true.
			return new Contact(contactId, cursor.getInt(0) != 0, cursor.getInt(1));
		} finally {
			cursor.close();
		}
	}

	/**
	 * 记下群组的成员数与本用户是否已加入
	 */
	public static synchronized void saveGroup(String groupId, boolean joined, int memberCount) {
		ContentValues values = new ContentValues();
		values.put("contact_id", groupId);
		values.put("joined", joined ? 1 : 0);
		values.put("member_count", memberCount);
		// Update first and insert only when no row matched; synchronized so two saves of a new
		// group from this class cannot both insert and hit the UNIQUE contact_id constraint.
		if (IMSQLiteHelper.getDatabase().update(IMSQLiteHelper.TABLE_CONTACTS, values, "contact_id = ?",
				new String[]{groupId}) == 0) {
			IMSQLiteHelper.getDatabase().insert(IMSQLiteHelper.TABLE_CONTACTS, null, values);
		}
	}
}
