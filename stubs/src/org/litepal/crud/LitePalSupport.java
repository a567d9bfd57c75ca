// Stand-in for the LitePal ORM library (not served here): only the members this app calls.
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * Base of the app's stored models: each subclass is a table, each plain field a column (see {@link Store}).
 */
public class LitePalSupport {

	/** Row id once saved or loaded; 0 while not stored. */
	long baseObjId;

	/**
	 * Inserts this model, or rewrites its row when it was saved or loaded before. Saved models held in its
	 * lists are linked to it. Returns false when the database refuses the write.
	 */
	public boolean save() {
		// The transaction holds the database's one connection: it is taken under the lock that table
		// set-up holds while it writes, so that the two never wait on each other.
		synchronized (LitePal.class) {
			try {
				LitePal.getDatabase().beginTransaction();
				try {
					Store.save(this);
					LitePal.getDatabase().setTransactionSuccessful();
				} finally {
					LitePal.getDatabase().endTransaction();
				}
				return true;
			} catch (RuntimeException e) {
				return false;
			}
		}
	}

	/** Deletes this model's row (and the rows linked to it); returns the number of rows of this table deleted. */
	public int delete() {
		if (baseObjId <= 0) {
			return 0;
		}
		int rows = Store.delete(this);
		baseObjId = 0;
		return rows;
	}

	/** Writes the fields set to other than their default values into every row matching the conditions. */
	public int updateAll(String... conditions) {
		return Store.updateAll(this, conditions);
	}
}
