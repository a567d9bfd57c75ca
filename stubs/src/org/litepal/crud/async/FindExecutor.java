// Stand-in for the LitePal ORM library (not served here): only the members this app calls.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.litepal.crud.callback.FindCallback;

/**
 * Runs a find on a worker thread once a callback is given, and hands the result to it on the main thread.
 */
public class FindExecutor {

	private final Callable<?> task;

	public FindExecutor(Callable<?> task) {
		this.task = task;
	}

	public void listen(final FindCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result;
				try {
					result = task.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFinish(result);
						}
					}
				});
			}
		}).start();
	}
}
