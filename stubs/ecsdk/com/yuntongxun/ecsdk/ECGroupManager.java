/*
 * Stand-in for the Yuntongxun (CCP) IM cloud SDK group manager, which no registry serves. Only what
 * the app's GroupService needs, written from the app's own code. Groups live in this process's
 * memory: a group exists once someone joins it, and joining is accepted at once.
 */
package com.yuntongxun.ecsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Group membership of the logged-in user. Results come on the main thread.
 */
public class ECGroupManager {

	public interface OnJoinGroupListener {
		void onJoinGroupComplete(ECError error, String groupId);
	}

	public interface OnQuitGroupListener {
		void onQuitGroupComplete(ECError error, String groupId);
	}

	public interface OnQueryGroupMembersListener {
		void onQueryGroupMembersComplete(ECError error, List<String> members);
	}

	/** Group id → member user ids, shared by every user of this process. */
	private static final Map<String, Set<String>> GROUPS = new HashMap<String, Set<String>>();

	private final String userId;

	ECGroupManager(String userId) {
		this.userId = userId;
	}

	/**
	 * Adds the user to the group.
	 *
	 * @param declared why the user asks to join
	 */
	public void joinGroup(final String groupId, String declared, final OnJoinGroupListener listener) {
		synchronized (GROUPS) {
			Set<String> members = GROUPS.get(groupId);
			if (members == null) {
				members = new LinkedHashSet<String>();
				GROUPS.put(groupId, members);
			}
			members.add(userId);
		}
		ECDevice.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onJoinGroupComplete(new ECError(ECError.SUCCESS), groupId);
				}
			}
		});
	}

	/**
	 * Removes the user from the group.
	 */
	public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
		synchronized (GROUPS) {
			Set<String> members = GROUPS.get(groupId);
			if (members != null) {
				members.remove(userId);
			}
		}
		ECDevice.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onQuitGroupComplete(new ECError(ECError.SUCCESS), groupId);
				}
			}
		});
	}

	/**
	 * The group's member ids (empty for a group nobody has joined).
	 */
	public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
		final List<String> result = new ArrayList<String>();
		synchronized (GROUPS) {
			Set<String> members = GROUPS.get(groupId);
			if (members != null) {
				result.addAll(members);
			}
		}
		ECDevice.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onQueryGroupMembersComplete(new ECError(ECError.SUCCESS), result);
				}
			}
		});
	}
}
