package org.lanvavo.dingwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.CoreRoutes;
import backend.Store;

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

	/**
	 * A request still out when a test ends would answer on the next test's main looper, to a gone application: the
	 * test's answers arrive before it ends.
	 */
	public static void settle() {
		waitFor(() -> xtom.frame.http.ThreadPoolManager.getExecutor().getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Ends a test as its process ends: its answers arrive, then its screens' windows go. A screen
	 * left on its window would be laid out in the next test, with that test's application, by a late
	 * picture or answer.
	 */
	public static void end() {
		settle();
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) windows.removeView(root, true);
		}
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
		return Robolectric.buildActivity(type, intent).setup().get();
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

	/** Waits for the screen that the given one starts next. */
	public static Activity awaitNext(Activity from) {
		java.util.concurrent.atomic.AtomicReference<Activity> next = new java.util.concurrent.atomic.AtomicReference<>();
		waitFor(() -> next.get() != null || next.getAndSet(next(from)) != null);
		return next.get();
	}

	/**
	 * Signs the number up at the backend stand-in (if it has no account yet), then logs in with it
	 * and a password on the login screen, as a user does; returns the home screen.
	 */
	public static Activity logIn(String mobile) throws Exception {
		org.json.JSONObject user = backend().store.first("users", "mobile", mobile);
		if (user == null) user = CoreRoutes.signUp(backend().store, mobile);
		user.put("password", "pass-" + mobile).put("is_set_password", "1");
		// From the launcher, as the app starts; when someone is already logged in, the launcher
		// leads home and the login screen is opened as after a logout.
		Activity login = awaitNext(start(org.lanvavo.dingwork.activity.StartActivity.class, null));
		if (!(login instanceof org.lanvavo.dingwork.activity.LoginActivity)) {
			login = start(org.lanvavo.dingwork.activity.LoginActivity.class, null);
		}
		login.findViewById(R.id.passwordlogin).performClick();
		((android.widget.EditText) login.findViewById(R.id.username)).setText(mobile);
		((android.widget.EditText) login.findViewById(R.id.password)).setText("pass-" + mobile);
		login.findViewById(R.id.privacycheck).performClick();
		login.findViewById(R.id.login).performClick();
		return awaitNext(login);
	}

	/** A picture (40x30, PNG or JPEG by its name) in the device's storage; returns its path. */
	public static String photo(String name) throws IOException {
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(name.endsWith(".png") ? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** Ticks the first n pictures in the photo picker (PhotosActivity); returns how many it ticked. */
	public static int pickPhotos(Activity picker, int n) {
		android.support.v7.widget.RecyclerView grid = picker.findViewById(R.id.photos_rv);
		waitFor(() -> grid.getChildCount() >= n);
		int picked = 0;
		for (int i = 0; i < grid.getChildCount() && picked < n; i++) {
			View check = grid.getChildAt(i).findViewById(R.id.checkbox);
			if (check != null && check.getVisibility() == View.VISIBLE) {
				check.performClick();
				picked++;
			}
		}
		return picked;
	}

	/**
	 * The device's media store (a device piece): the pictures a test puts in storage, and the entries
	 * apps add (a crop target). Set it up with {@code Robolectric.setupContentProvider(Gallery.class, "media")}.
	 */
	public static class Gallery extends QueryProvider {
		public static final List<String> rows = new ArrayList<>();

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			rows.add(values.getAsString("_data"));
			return android.content.ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
			if (!uri.getPath().contains("images")) return c;
			for (int i = 0; i < rows.size(); i++) {
				if (uri.getLastPathSegment().matches("\\d+") && Integer.parseInt(uri.getLastPathSegment()) != i + 1) continue;
				java.io.File f = new java.io.File(rows.get(i));
				Object[] row = new Object[columns.length];
				for (int k = 0; k < columns.length; k++) {
					switch (columns[k]) {
					case "_id": row[k] = i + 1; break;
					case "_data": row[k] = f.getAbsolutePath(); break;
					case "_display_name": row[k] = f.getName(); break;
					case "datetaken": row[k] = f.lastModified(); break;
					case "mime_type": row[k] = f.getName().endsWith(".png") ? "image/png" : "image/jpeg"; break;
					case "width": row[k] = 40; break;
					case "height": row[k] = 30; break;
					case "_size": row[k] = f.length(); break;
					default: row[k] = null;
					}
				}
				c.addRow(row);
			}
			return c;
		}
	}

	/**
	 * The phone's address book (the device's contacts provider): the people a test gives it, name to
	 * number, as the phones table. Set it up with {@code Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts")}.
	 */
	public static class PhoneBook extends QueryProvider {
		public static final java.util.Map<String, String> entries = new java.util.LinkedHashMap<>();

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] {"_id", "contact_id", "display_name", "data1", "data2", "mimetype"};
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			if (!uri.getPath().endsWith("/phones")) return cursor;
			int id = 1;
			for (java.util.Map.Entry<String, String> e : entries.entrySet()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					switch (columns[i]) {
					case "display_name": row[i] = e.getKey(); break;
					case "data1": row[i] = e.getValue(); break;
					case "data2": row[i] = 2; break; // a mobile number
					case "mimetype": row[i] = "vnd.android.cursor.item/phone_v2"; break;
					default: row[i] = id;
					}
				}
				cursor.addRow(row);
				id++;
			}
			return cursor;
		}
	}

	/** A device content provider (the phone book, the gallery) that only answers queries. */
	public abstract static class QueryProvider extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The first view (depth first) whose text is exactly the given one, or null. */
	public static TextView findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Logs in and taps the app (offered by the backend's app hub) on the Work tab. */
	public static Activity openWorkApp(String mobile, String name, String url) throws Exception {
		backend().store.insert("apps", new org.json.JSONObject().put("name", name).put("url", url).put("groups", "办公").put("sort", "1").put("default", "1"));
		Activity home = logIn(mobile);
		tapWorkApp(home, name);
		return home;
	}

	/** Taps the home screen's tab (of the six along its bottom) that shows the word. */
	public static void tab(Activity home, String word) {
		for (int id : new int[] { R.id.tab_message, R.id.tab_info, R.id.tab_work, R.id.tab_college, R.id.tab_contacts, R.id.tab_me }) {
			if (word.contentEquals(((TextView) home.findViewById(id)).getText())) {
				home.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no tab shows " + word);
	}

	/** On the Work tab, the user scrolls the app list down to the app and taps it. */
	public static void tapWorkApp(Activity home, String name) {
		tab(home, "工作");
		waitFor(() -> {
			android.support.v7.widget.RecyclerView apps = home.findViewById(R.id.appStoreRcv);
			if (apps != null && findText(apps, name) == null) apps.scrollBy(0, 100);
			// the built-in cells shown until the hub answers carry no address
			return apps != null && findText(apps, name) != null && ((org.lanvavo.dingwork.entity.App) cell(findText(apps, name)).getTag(R.id.TAG)).getUrl() != null;
		});
		cell(findText(home.findViewById(R.id.appStoreRcv), name)).performClick();
	}

	/** The app's cell (the clickable view) that holds the view. */
	private static View cell(View inCell) {
		while (!inCell.isClickable()) inCell = (View) inCell.getParent();
		return inCell;
	}

	/** The user scrolls the list until a row shows the text, and taps the nearest clickable view holding it. */
	public static void scrollToAndClick(android.support.v7.widget.RecyclerView list, String text) {
		scrollToAndClick(list, text, View.NO_ID);
	}

	/** As above, but taps the row's own view of that id (the part of the row that takes the tap). */
	public static void scrollToAndClick(android.support.v7.widget.RecyclerView list, String text, int id) {
		java.util.concurrent.atomic.AtomicReference<View> found = new java.util.concurrent.atomic.AtomicReference<>();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			for (int pos = 0; list.getAdapter() != null && pos < list.getAdapter().getItemCount(); pos++) {
				list.scrollToPosition(pos);
				shadowOf(Looper.getMainLooper()).idle();
				for (int c = 0; c < list.getChildCount(); c++) {
					View v = findText(list.getChildAt(c), text);
					if (v == null || !v.isShown()) continue;
					found.set(id == View.NO_ID ? v : list.getChildAt(c).findViewById(id));
					return true;
				}
			}
			return false;
		});
		View v = found.get();
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	/** The first shown view whose text is the given one, scrolling each list on the way to bring its rows in; or null. */
	public static TextView shownText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof android.support.v7.widget.RecyclerView) {
			android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
				list.scrollToPosition(i);
				shadowOf(Looper.getMainLooper()).idle();
				for (int c = 0; c < list.getChildCount(); c++) {
					TextView v = shownText(list.getChildAt(c), text);
					if (v != null) return v;
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView v = shownText(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Waits until the view shows the text, then taps the nearest clickable view holding it. */
	public static void clickText(View root, String text) {
		java.util.concurrent.atomic.AtomicReference<View> found = new java.util.concurrent.atomic.AtomicReference<>();
		waitFor(() -> {
			found.set(shownText(root, text));
			return found.get() != null;
		});
		View v = found.get();
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Touches the view as a finger does: scrolls it into the window, then a down and an up at its
	 * centre through the window, so a view of no size takes no tap.
	 */
	public static void touch(View view) {
		press(view, 0);
	}

	/** As above, the finger held down for so many milliseconds (a long press holds it past the long-press timeout). */
	public static void press(View view, long hold) {
		int[] at = new int[2], was;
		do { // brought into view until it stands still (what the screen lays out meanwhile may move it)
			was = at.clone();
			view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
			view.getLocationInWindow(at);
		} while (!java.util.Arrays.equals(at, was));
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			if (action == android.view.MotionEvent.ACTION_UP && hold > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(hold));
			view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (action == android.view.MotionEvent.ACTION_UP ? Math.max(50, hold) : 0), action, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the character (or picture) at offset in the text as a finger does: amid it, amid its line. */
	public static void touch(TextView view, int offset) {
		android.text.Layout layout = view.getLayout();
		float mid = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(Math.min(offset + 1, view.getText().length()))) / 2;
		int line = layout.getLineForOffset(offset), left = view.getTotalPaddingLeft() + (int) mid;
		int top = view.getTotalPaddingTop() + layout.getLineTop(line), bottom = view.getTotalPaddingTop() + layout.getLineBottom(line);
		int[] at = new int[2], was;
		do {
			was = at.clone();
			view.requestRectangleOnScreen(new android.graphics.Rect(left, top, left + 1, bottom), true);
			shadowOf(Looper.getMainLooper()).idle();
			view.getLocationInWindow(at);
		} while (!java.util.Arrays.equals(at, was));
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (action == android.view.MotionEvent.ACTION_UP ? 50 : 0), action, at[0] + left, at[1] + (top + bottom) / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger on the view's shown part drags it by dy (down from its top, or up from its bottom) in 15 moves, the
	 * screen drawing between them, and lets go; answers how far the view stood moved on the window just before.
	 */
	public static int drag(View view, int dy) {
		android.graphics.Rect shown = new android.graphics.Rect();
		view.getGlobalVisibleRect(shown);
		float x = shown.centerX(), y = dy > 0 ? shown.top + 20 : shown.bottom - 20;
		int[] from = new int[2], to = new int[2];
		view.getLocationInWindow(from);
		long t = android.os.SystemClock.uptimeMillis();
		View window = view.getRootView();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 15; i++) {
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 15f, 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
		view.getLocationInWindow(to);
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * 16, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return to[1] - from[1];
	}

	public static void clickText(Activity screen, String text) {
		clickText(screen.getWindow().getDecorView(), text);
	}

	/** Waits until the screen shows the text. */
	public static void waitShows(Activity screen, String text) {
		waitFor(() -> texts(screen.getWindow().getDecorView()).contains(text));
	}

	/** The row of the list (its direct child) that shows the text. */
	public static View row(ViewGroup list, String text) {
		for (int c = 0; c < list.getChildCount(); c++) if (texts(list.getChildAt(c)).contains(text)) return list.getChildAt(c);
		throw new AssertionError("no row shows " + text);
	}

	/** The list row (the direct child of a list) that holds the view. */
	public static View rowOf(View inRow) {
		View row = inRow;
		while (!(row.getParent() instanceof android.widget.AbsListView || row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
		return row;
	}

	/** Android hands a finished screen's result to the screen that started it; Robolectric is told to. */
	public static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Another user's account (signed up here if new), with a name. */
	public static org.json.JSONObject user(String mobile, String nickname) throws Exception {
		org.json.JSONObject u = backend().store.first("users", "mobile", mobile);
		if (u == null) u = CoreRoutes.signUp(backend().store, mobile);
		return u.put("nickname", nickname);
	}

	/** A company (a workgroup of type 2) that its creator made (its admin) and the others joined as employees. */
	public static org.json.JSONObject company(String name, org.json.JSONObject creator, org.json.JSONObject... joined) throws Exception {
		Store store = backend().store;
		org.json.JSONArray uids = new org.json.JSONArray().put(creator.getString("id"));
		org.json.JSONObject c = store.insert("workgroups", new org.json.JSONObject().put("nickname", name).put("short_name", name)
				.put("group_type", 2).put("parent_id", "0").put("creator", creator.getString("id")).put("members", uids));
		c.put("group_id", c.getString("id")).put("company_id", c.getString("id"));
		store.insert("members", new org.json.JSONObject().put("company_id", c.getString("id")).put("uid", creator.getString("id"))
				.put("role", "admin").put("node_id", c.getString("id")));
		for (org.json.JSONObject u : joined) {
			uids.put(u.getString("id"));
			store.insert("members", new org.json.JSONObject().put("company_id", c.getString("id")).put("uid", u.getString("id"))
					.put("role", "employee").put("node_id", c.getString("id")));
		}
		return c;
	}

	/** Picks an option of the contacts tab's "+" menu; returns the screen it opens. */
	public static Activity contactsMenu(Activity home, int option) {
		tab(home, "联系人");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.button_title_right).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
		return awaitNext(home);
	}

	/** The company's (or team's) home page, from its row on the contacts tab. */
	public static Activity openCompany(Activity home, String name) {
		tab(home, "联系人");
		shadowOf(Looper.getMainLooper()).idle();
		scrollToAndClick(home.findViewById(R.id.list), name);
		return awaitNext(home);
	}

	/** The company's members, from its home page on the contacts tab. */
	public static Activity openMembers(Activity home, String company) {
		Activity companyHome = openCompany(home, company);
		companyHome.findViewById(R.id.group_member_lay).performClick();
		return awaitNext(companyHome);
	}

	/** A colleague's profile, from the company's members on the contacts tab. */
	public static Activity openProfile(Activity home, String company, String name) {
		Activity members = openMembers(home, company);
		scrollToAndClick(members.findViewById(R.id.list), name);
		Activity profile = awaitNext(members);
		waitShows(profile, name);
		return profile;
	}

	/** The info tab's channel pager. */
	public static android.support.v4.view.ViewPager infoTab(Activity home) {
		tab(home, "资讯");
		waitFor(() -> home.findViewById(R.id.viewPager) != null);
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null);
		return pager;
	}

	/**
	 * Does a web page's part (the company's pages can't be had): the page's script calls the app's
	 * bridge, {@code _dsbridge.call(method, argsJson)}, on the screen's web view; a call the page
	 * makes asynchronously names its callback in "_dscbstub".
	 */
	public static String pageCalls(Activity screen, String method, String argsJson) throws Exception {
		Object bridge = shadowOf(webView(screen)).getJavascriptInterface("_dsbridge");
		java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
		call.setAccessible(true);
		return (String) call.invoke(bridge, method, argsJson);
	}

	/** The texts of every row of the list, scrolling it from top to bottom as a user does. */
	public static List<String> listTexts(android.support.v7.widget.RecyclerView list) {
		List<String> out = new ArrayList<>();
		for (int pos = 0; list.getAdapter() != null && pos < list.getAdapter().getItemCount(); pos++) {
			list.scrollToPosition(pos);
			shadowOf(Looper.getMainLooper()).idle();
			android.support.v7.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
			if (row != null) out.addAll(texts(row.itemView));
		}
		return out;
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

	/** The script the app last ran in the page (an answer to the page holds what it hands over). */
	public static String toPage(Activity screen) {
		return String.valueOf(shadowOf(webView(screen)).getLastEvaluatedJavascript());
	}

	/** The web view of a screen that shows a page (its view R.id.webview). */
	public static android.webkit.WebView webView(Activity screen) {
		return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webview)).getView();
	}

	/**
	 * From the home screen, opens the work library by the Work tab's disk app (url "dingpan"),
	 * agreeing to the disk's terms when they come first; returns the library. The tab leaves out an
	 * app named 盯盘 (AppStoreAdapter's filter), so the company here publishes its disk app as 云盘.
	 */
	public static Activity openWorkLibrary(Activity home) throws Exception {
		if (backend().store.first("apps", "url", "dingpan") == null) {
			backend().store.insert("apps", new org.json.JSONObject().put("name", "云盘").put("url", "dingpan").put("groups", "办公").put("sort", "2").put("default", "1"));
		}
		while (shadowOf(home).getNextStartedActivity() != null || shadowOf(home.getApplication()).getNextStartedActivity() != null) {
			// screens started before
		}
		tab(home, "消息"); // the Work tab reads its apps and the works again as it shows
		tapWorkApp(home, "云盘");
		Activity next = awaitNext(home);
		if (next instanceof org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskProtocolActivity) {
			next.findViewById(R.id.useBt).performClick();
			next = awaitNext(next);
		}
		return next;
	}
}
