/*
 * Static contact check that answers false for every contact id, null included.
 */
package com.evvozo.yuntongxun.contact;

/**
 * 联系人的判断
 */
public class ContactLogic {

	/**
	 * 会话是否是客服咨询。本应用的会话都是课程群组，没有客服会话，所以总是 false
	 */
	public static boolean isCustomService(String contactId) {
		return false;
	}
}
