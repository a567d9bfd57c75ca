package org.lanvavo.dingwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Test support shared by the start runner and the tests: boots the backend stand-in once and points
 * the app at it through the JVM's proxy settings (https URLs go the same way, as plain http), and
 * does the host's part of starting activities.
 */
public final class AppHost {
	private static Backend backend;

	private AppHost() {
	}

	public static synchronized Backend backend() {
		if (backend == null) {
			backend = new Backend();
			try {
				int port = backend.start();
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
				System.setProperty("http.nonProxyHosts", "");
				if (System.getProperty("apphost.https") == null) {
					System.setProperty("apphost.https", "1");
					URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL u) throws IOException {
							return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
						}
					} : null);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	/**
	 * Android creates a service that the app binds and hands its binder to the caller; Robolectric
	 * does that for the services named here.
	 */
	public static void serveBinding(Class<? extends android.app.Service> type) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.content.Intent intent = new android.content.Intent(app, type);
		android.app.Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, type), service.onBind(intent));
	}

	/** Runs the main looper until the condition holds (requests answer on pool threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Starts an activity as Android would: create, start, resume, show. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Starts the activity that the given one asked for, if any. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) intent = shadowOf(from.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) return null;
		try {
			return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that a screen shows, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
		}
		return out;
	}
}
