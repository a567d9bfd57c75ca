/*
 * Lazily builds one shared ThreadPoolExecutor, using double-checked locking on a volatile field so
 * every caller gets the same pool.
 */
package xtom.frame.http;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	static volatile ThreadPoolExecutor executor;

	public static ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			synchronized (ThreadPoolManager.class) {
				if (executor == null) {
					// The pool has four core threads and up to 80 in all, and extra threads end as
					// soon as they are idle. The SynchronousQueue holds nothing, so a task needs a
					// free or new thread, and a task arriving while all 80 are busy is only logged
					// and never run.
					executor = new ThreadPoolExecutor(4, 80, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new RejectedExecutionHandler() {
						@Override
						public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
							Log.e("XtomThreadPool", "rejectedExecution");
						}
					});
				}
			}
		}
		return executor;
	}
}
