/*
 * Singleton front for GongGaoDBClient that stores a notice and lists the notices of one group,
 * both scoped by uid.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.GongGao;

/**
 * Notices of the signed-in user's groups, kept in GongGaoDBClient's tables.
 */
public class GongGaoDao {
	private static GongGaoDao mInstance;
	private final GongGaoDBClient client;

	private GongGaoDao(Context context, String uid) {
		client = GongGaoDBClient.get(context, uid);
	}

	public static GongGaoDao getInstance(Context context, String uid) {
		// The client is bound to the uid of the first call. Later calls with another uid get that
		// same instance and client back.
		if (mInstance == null) {
			mInstance = new GongGaoDao(context.getApplicationContext(), uid);
		}
		return mInstance;
	}

	public boolean insert(GongGao gongGao, String uid) {
		return client.insert(gongGao, uid);
	}

	/** The notices of one group. */
	public ArrayList<GongGao> getList(String uid, String groupId) {
		return client.selectbygroup(uid, groupId);
	}
}
