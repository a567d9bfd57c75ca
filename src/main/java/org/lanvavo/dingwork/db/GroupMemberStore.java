package org.lanvavo.dingwork.db;

import android.content.Context;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.SimpleUser;

/**
 * Members of work groups as stored in AllUserDBClient's tables.
 */
public class GroupMemberStore {
	private static GroupMemberStore mInstance;
	private final AllUserDBClient client;

	private GroupMemberStore(Context context, String uid) {
		client = AllUserDBClient.get(context, uid);
	}

	public static GroupMemberStore getInstance(Context context, String uid) {
		if (mInstance == null) {
			mInstance = new GroupMemberStore(context.getApplicationContext(), uid);
		}
		return mInstance;
	}

	/** The stored members of one work group. */
	public ArrayList<SimpleUser> getMembers(String myuid, String workgroupId) {
		return client.getGroupUers_s(myuid, workgroupId);
	}
}
