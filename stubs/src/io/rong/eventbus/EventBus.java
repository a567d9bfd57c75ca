// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers posted objects to the registered subscribers' public one-argument methods named by
 * thread: onEvent (posting thread), onEventMainThread, onEventBackgroundThread and onEventAsync.
 */
public class EventBus {
	private static EventBus sDefault;
	private static Handler sMain;
	private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

	private final List<Object> subscribers = new ArrayList<Object>();

	private static synchronized Handler main() {
		if (sMain == null) sMain = new Handler(Looper.getMainLooper());
		return sMain;
	}

	public static synchronized EventBus getDefault() {
		if (sDefault == null) sDefault = new EventBus();
		return sDefault;
	}

	/**
	 * A subscriber registered twice is silently kept once here, and one with no onEvent methods is
	 * accepted; greenrobot's EventBus 2 throws an EventBusException in both cases.
	 */
	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public synchronized boolean isRegistered(Object subscriber) {
		return subscribers.contains(subscriber);
	}

	public void post(Object event) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		for (final Object subscriber : targets) {
			for (final Method method : subscriber.getClass().getMethods()) {
				String name = method.getName();
				if (!name.startsWith("onEvent") || method.getParameterTypes().length != 1
						|| Modifier.isStatic(method.getModifiers()) || !method.getParameterTypes()[0].isInstance(event)) continue;
				final Object e = event;
				Runnable call = new Runnable() {
					public void run() {
						synchronized (EventBus.this) {
							if (!subscribers.contains(subscriber)) return;
						}
						try {
							method.invoke(subscriber, e);
						} catch (IllegalAccessException ex) {
							throw new RuntimeException(ex);
						} catch (InvocationTargetException ex) {
							Throwable cause = ex.getCause();
							if (cause instanceof RuntimeException) throw (RuntimeException) cause;
							throw new RuntimeException(cause);
						}
					}
				};
				if (name.equals("onEvent")) {
					call.run();
				} else if (name.equals("onEventMainThread")) {
					if (onMain) call.run();
					else main().post(call);
				} else if (name.equals("onEventBackgroundThread")) {
					// Background deliveries run on a cached pool, so two can run at once; EventBus
					// 2 runs them one after another on a single background thread.
					if (onMain) BACKGROUND.execute(call);
					else call.run();
				} else if (name.equals("onEventAsync")) {
					BACKGROUND.execute(call);
				}
			}
		}
	}
}
