/*
 * Singleton front for WorkDBClient that saves a batch of works and deletes one work by id, each
 * scoped by uid.
 */
package org.lanvavo.dingwork.db;

import android.content.Context;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.WorkList;

/**
 * The works the signed-in user sent, kept in WorkDBClient's tables.
 */
public class WorkRecordStore {
	private static WorkRecordStore mInstance;
	private final WorkDBClient client;

	private WorkRecordStore(Context context, String uid) {
		client = WorkDBClient.get(context, uid);
	}

	public static WorkRecordStore getInstance(Context context, String uid) {
		// The first call's uid picks the client. Later calls ignore their uid and return this same
		// instance.
		if (mInstance == null) {
			mInstance = new WorkRecordStore(context.getApplicationContext(), uid);
		}
		return mInstance;
	}

	public boolean saveWorks(ArrayList<WorkList> works, String uid) {
		return client.insert(works, uid);
	}

	public boolean delete(String workId, String uid) {
		return client.delete(workId, uid);
	}
}
