// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served here): only the members this app calls.
// No patch is ever fetched or applied here.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The manifest's Application. It makes the real Application class (named by the @SophixEntry on one of
 * its nested classes), runs that one's attachBaseContext and onCreate along with its own, and makes it
 * the process's application, so getApplicationContext() gives the real one.
 */
public class SophixApplication extends Application {

	private Application realApplication;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Class<?> realClass = null;
		for (Class<?> nested : getClass().getDeclaredClasses()) {
			SophixEntry entry = nested.getAnnotation(SophixEntry.class);
			if (entry != null) {
				realClass = entry.value();
			}
		}
		if (realClass == null) {
			return;
		}
		try {
			realApplication = (Application) realClass.newInstance();
			Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
			attach.setAccessible(true);
			attach.invoke(realApplication, base);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot start " + realClass.getName(), e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (realApplication != null) {
			installRealApplication();
			realApplication.onCreate();
		}
	}

	/** Puts the real application where the framework keeps the process's application. */
	@SuppressWarnings("unchecked")
	private void installRealApplication() {
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			if (activityThread != null) {
				Field initial = activityThreadClass.getDeclaredField("mInitialApplication");
				initial.setAccessible(true);
				if (initial.get(activityThread) == this) {
					initial.set(activityThread, realApplication);
				}
				Field all = activityThreadClass.getDeclaredField("mAllApplications");
				all.setAccessible(true);
				List<Application> applications = (List<Application>) all.get(activityThread);
				int index = applications.indexOf(this);
				if (index >= 0) {
					applications.set(index, realApplication);
				}
			}
			Field packageInfoField = getBaseContext().getClass().getDeclaredField("mPackageInfo");
			packageInfoField.setAccessible(true);
			Object loadedApk = packageInfoField.get(getBaseContext());
			if (loadedApk != null) {
				Field application = loadedApk.getClass().getDeclaredField("mApplication");
				application.setAccessible(true);
				application.set(loadedApk, realApplication);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot install " + realApplication.getClass().getName(), e);
		}
	}
}
