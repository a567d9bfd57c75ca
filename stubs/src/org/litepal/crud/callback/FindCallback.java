// Stand-in for the LitePal ORM library (not served here): only the members this app calls.
package org.litepal.crud.callback;

/**
 * Receives the result of an asynchronous find on the main thread.
 */
public interface FindCallback {

	<T> void onFinish(T t);
}
