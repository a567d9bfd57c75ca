package xtom.frame;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open activities in the order they were created; the framework's base activities
 * register in onCreate and unregister in onDestroy.
 */
public class ActivityRegistry {
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void register(Activity activity) {
		activities.add(activity);
	}

	public static void unregister(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * The live list, oldest first.
	 */
	public static ArrayList<Activity> getActivities() {
		return activities;
	}

	/**
	 * The newest activity, or null when none is open.
	 */
	public static Activity getTopActivity() {
		if (activities.isEmpty()) {
			return null;
		}
		return activities.get(activities.size() - 1);
	}

	/**
	 * The newest open activity of exactly this class, or null.
	 */
	public static Activity findActivity(Class<?> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * Finishes every open activity of this class.
	 */
	public static void finishActivity(Class<?> cls) {
		// A copy is walked, since a finishing activity may unregister itself meanwhile.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every open activity and empties the list.
	 */
	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
