package org.lanvavo.dingwork.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

import org.lanvavo.dingwork.entity.SimpleUser;

/**
 * The signed-in user's contacts, kept in PersionDBClient's table.
 */
public class ContactDao {
	private static ContactDao mInstance;
	private final PersionDBClient client;

	private ContactDao(Context context) {
		client = PersionDBClient.get(context);
	}

	public static ContactDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ContactDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/** The note name given to this contact, or null when it is not a stored contact. */
	public String getNoteName(String uid) {
		SimpleUser user = client.getuserbyuid(uid);
		return user == null ? null : user.getnote_nickname();
	}

	public Set<String> getContactIds() {
		return client.selectall_id();
	}

	/** The stored workmates, or null when none were saved yet. */
	public ArrayList<SimpleUser> getWorkmates() {
		return client.select();
	}

	public boolean saveWorkmates(ArrayList<SimpleUser> workmates) {
		return client.insert(workmates);
	}
}
