// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

/** Caches user and group info; on a miss it asks the provider the app registered with RongIM. */
public class RongUserInfoManager {
	private static RongUserInfoManager sInstance;

	private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
	private final Map<String, Group> groups = new HashMap<String, Group>();
	RongIM.UserInfoProvider userInfoProvider;
	RongIM.GroupInfoProvider groupInfoProvider;

	public static synchronized RongUserInfoManager getInstance() {
		if (sInstance == null) sInstance = new RongUserInfoManager();
		return sInstance;
	}

	public void setUserInfoProvider(RongIM.UserInfoProvider provider) {
		userInfoProvider = provider;
	}

	public void setGroupInfoProvider(RongIM.GroupInfoProvider provider) {
		groupInfoProvider = provider;
	}

	public synchronized UserInfo getUserInfo(String userId) {
		if (userId == null) return null;
		UserInfo info = users.get(userId);
		if (info == null && userInfoProvider != null) {
			// This stub calls the provider at once, on the caller's thread. The SDK fetches a
			// missing user in the background, returns null meanwhile and announces the info when
			// it arrives.
			info = userInfoProvider.getUserInfo(userId);
			if (info != null) users.put(userId, info);
		}
		return info;
	}

	public synchronized void setUserInfo(UserInfo info) {
		if (info != null && info.getUserId() != null) users.put(info.getUserId(), info);
	}

	public synchronized Group getGroupInfo(String groupId) {
		if (groupId == null) return null;
		Group group = groups.get(groupId);
		if (group == null && groupInfoProvider != null) {
			group = groupInfoProvider.getGroupInfo(groupId);
			if (group != null) groups.put(groupId, group);
		}
		return group;
	}

	public synchronized void setGroupInfo(Group group) {
		if (group != null && group.getId() != null) groups.put(group.getId(), group);
	}

	/** No public service accounts exist here. */
	public PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType type, String id) {
		return null;
	}
}
