// Stand-in for the LitePal ORM library (not served here): only the members this app calls.
package org.litepal.crud;

import java.util.List;

import org.litepal.LitePal;

/**
 * The older name of {@link LitePalSupport}; its static helpers hand on to {@link LitePal}.
 */
public class DataSupport extends LitePalSupport {

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return LitePal.deleteAll(modelClass, conditions);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return LitePal.findAll(modelClass);
	}
}
