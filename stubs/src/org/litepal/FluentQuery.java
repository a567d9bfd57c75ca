// Stand-in for the LitePal ORM library (not served here): only the members this app calls.
package org.litepal;

import java.util.List;
import java.util.concurrent.Callable;

import org.litepal.crud.Store;
import org.litepal.crud.async.FindExecutor;

/**
 * A query being built: conditions (clause then "?" values), order and limit, run by one of the find calls.
 */
public class FluentQuery {

	private String[] conditions;
	private String order;
	private String limit;

	public FluentQuery where(String... conditions) {
		this.conditions = conditions;
		return this;
	}

	public FluentQuery order(String column) {
		this.order = column;
		return this;
	}

	public FluentQuery limit(int value) {
		this.limit = String.valueOf(value);
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return find(modelClass, false);
	}

	/** With isEager true, the lists of other models each result holds are loaded as well. */
	public <T> List<T> find(Class<T> modelClass, boolean isEager) {
		return Store.find(modelClass, conditions, order, limit, isEager);
	}

	public <T> T findFirst(Class<T> modelClass) {
		return findFirst(modelClass, false);
	}

	public <T> T findFirst(Class<T> modelClass, boolean isEager) {
		List<T> list = Store.find(modelClass, conditions, order, "1", isEager);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> FindExecutor findFirstAsync(final Class<T> modelClass) {
		return new FindExecutor(new Callable<T>() {
			@Override
			public T call() {
				return findFirst(modelClass);
			}
		});
	}
}
