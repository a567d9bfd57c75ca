package org.lanvavo.dingwork.rxbus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools for RxSchedulers.
 */
public class CachedQueueExecutor {

	/**
	 * Up to maxThreads threads, each ending after 60 s idle; further tasks wait in a queue instead of
	 * being refused.
	 */
	public static ExecutorService newCachedQueueThreadPool(int maxThreads) {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
