/*
 * Wraps the IM SDK group manager for course groups. applyGroup and quitGroup call the SDK, and on
 * success they run syncGroupInfo, which queries the member list and stores membership and member
 * count through ContactSqlManager.saveGroup. All results arrive later in SDK callbacks. Only
 * applyGroup reports back, through its listener, and it reports false at once when there is no
 * group manager or no groupId.
 */
package com.evvozo.yuntongxun.group;

import com.evvozo.util.LogUtil;
import com.evvozo.yuntongxun.storage.ContactSqlManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.List;

/**
 * 课程群组（CourseInfo.ground_id）的加入、退出与同步。结果记在本地联系人表（ContactSqlManager）。
 * 未登录 IM 时不做任何事（申请加入报告失败）。
 */
public class GroupService {

	public static final String TAG = GroupService.class.getSimpleName();

	public interface OnApplyGroupCallbackListener {
		void onApplyGroup(boolean success);
	}

	/**
	 * 从 IM 取群组成员，记下成员数与本用户是否已加入
	 */
	public static void syncGroupInfo(final String groupId) {
		ECGroupManager manager = ECDevice.getECGroupManager();
		if (manager == null || groupId == null) {
			return;
		}
		// The user id is read before the query so the callback can test membership against the
		// logged-in user; for example, members [a, b] with user b saves joined true and a count of
		// 2.
		final String userId = ECDevice.getUserId();
		manager.queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {
			@Override
			public void onQueryGroupMembersComplete(ECError error, List<String> members) {
				if (error.errorCode == ECError.SUCCESS) {
					ContactSqlManager.saveGroup(groupId, members.contains(userId), members.size());
				} else {
					LogUtil.e(TAG, "sync group " + groupId + " failed: " + error.errorCode);
				}
			}
		});
	}

	/**
	 * 申请加入群组
	 *
	 * @param declared 申请理由
	 */
	public static void applyGroup(final String groupId, String declared, final OnApplyGroupCallbackListener listener) {
		ECGroupManager manager = ECDevice.getECGroupManager();
		if (manager == null || groupId == null) {
			if (listener != null) {
				listener.onApplyGroup(false);
			}
			return;
		}
		manager.joinGroup(groupId, declared, new ECGroupManager.OnJoinGroupListener() {
			@Override
			public void onJoinGroupComplete(ECError error, String id) {
				// A successful join is synced so the contacts table shows the new membership; the
				// listener gets the join outcome even if that sync later fails.
				boolean success = error.errorCode == ECError.SUCCESS;
				if (success) {
					syncGroupInfo(groupId);
				}
				if (listener != null) {
					listener.onApplyGroup(success);
				}
			}
		});
	}

	/**
	 * 退出群组
	 */
	public static void quitGroup(final String groupId) {
		ECGroupManager manager = ECDevice.getECGroupManager();
		if (manager == null || groupId == null) {
			return;
		}
		manager.quitGroup(groupId, new ECGroupManager.OnQuitGroupListener() {
			@Override
			public void onQuitGroupComplete(ECError error, String id) {
				if (error.errorCode == ECError.SUCCESS) {
					syncGroupInfo(groupId);
				}
			}
		});
	}
}
