package org.lanvavo.dingwork.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.dingwork.entity.OneUser;

/**
 * Members of the signed-in user's groups, kept in AllUserDBClient's tables.
 */
public class GroupDao {
	private static GroupDao mInstance;
	private final Context context;

	private GroupDao(Context context) {
		this.context = context;
	}

	public static GroupDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GroupDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/** The uids of everyone who shares a group with this user. */
	public Set<String> getGroupMemberIds(String myuid) {
		Set<String> ids = new HashSet<String>();
		ArrayList<OneUser> users = AllUserDBClient.get(context, myuid).select(myuid);
		if (users != null) {
			for (OneUser u : users) {
				ids.add(u.getUid());
			}
		}
		return ids;
	}
}
