package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.WorkStoreActivity;
import org.lanvavo.dingwork.ding_cloud_disk.activity.CreateNewFolderActivity;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The files part: the cloud disk (terms, folders). */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
	}

	@Test
	public void agreeToDiskTermsAndCreateAFolder() throws Exception {
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000011");
		assertEquals(1, backend.store.find("disk_consent", c -> true).size());

		disk.findViewById(R.id.button_title_right).performClick();
		clickText(ShadowDialog.getLatestDialog(), "新建文件夹");
		CreateNewFolderActivity create = (CreateNewFolderActivity) AppHost.next(disk);
		((EditText) create.findViewById(R.id.createNewFolderEt)).setText("合同");
		create.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(create::isFinishing);
		returnResult(create, disk);
		awaitText(disk, "合同", true);
	}

	@Test
	public void pickTwoPhotosAndViewThemLarge() throws Exception {
		Gallery.photos = new String[] {photo("DCIM/Camera/a.png"), photo("DCIM/Camera/b.png")};
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000051");
		AppHost.waitFor(() -> { disk.findViewById(R.id.button_title_right).performClick(); return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); });
		clickText(ShadowDialog.getLatestDialog(), "上传图片");
		Activity picker = AppHost.next(disk);
		android.support.v7.widget.RecyclerView grid = picker.findViewById(R.id.photos_rv);
		AppHost.waitFor(() -> grid.getChildCount() >= 2);
		int picked = 0;
		for (int i = 0; i < grid.getChildCount() && picked < 2; i++) {
			View check = grid.getChildAt(i).findViewById(R.id.checkbox);
			if (check != null && check.getVisibility() == View.VISIBLE) {
				check.performClick();
				picked++;
			}
		}
		assertEquals(2, picked);
		picker.findViewById(R.id.preview_tv).performClick();
		Activity large = AppHost.next(picker);
		TextView index = large.findViewById(io.rong.sight.R.id.index_total);
		assertEquals("1/2", index.getText().toString());
		assertEquals(2, ((android.support.v4.view.ViewPager) large.findViewById(io.rong.sight.R.id.viewpager)).getAdapter().getCount());
	}

	/** A picture in the device's storage. */
	private static String photo(String name) throws Exception {
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	/** The device's media store (a device piece): the pictures put in storage for the test. */
	public static class Gallery extends android.content.ContentProvider {
		static String[] photos = new String[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
			if (!uri.getPath().contains("images")) return c;
			for (int i = 0; i < photos.length; i++) {
				java.io.File f = new java.io.File(photos[i]);
				Object[] row = new Object[columns.length];
				for (int k = 0; k < columns.length; k++) {
					switch (columns[k]) {
					case "_id": row[k] = i + 1; break;
					case "_data": row[k] = f.getAbsolutePath(); break;
					case "_display_name": row[k] = f.getName(); break;
					case "datetaken": row[k] = f.lastModified(); break;
					case "mime_type": row[k] = "image/png"; break;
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

	/** Logs in, agrees to the disk's terms and opens the personal disk from the disk list. */
	private DingCloudDiskDetailsActivity openPersonalDisk(String mobile) throws Exception {
		AppHost.logIn(mobile);
		DingCloudDiskProtocolActivity terms = AppHost.start(DingCloudDiskProtocolActivity.class,
				new Intent().putExtra("goAll", true));
		terms.findViewById(R.id.useBt).performClick();
		WorkStoreActivity store = (WorkStoreActivity) AppHost.awaitNext(terms);
		AppHost.waitFor(() -> { store.findViewById(R.id.mineDiskRl).performClick(); return shadowOf(store).peekNextStartedActivity() != null; });
		return (DingCloudDiskDetailsActivity) AppHost.awaitNext(store);
	}

	/** Waits until the screen shows (or no longer shows) the text. */
	private static void awaitText(Activity a, String text, boolean shown) {
		try {
			AppHost.waitFor(() -> { unfold(a); return AppHost.texts(a.getWindow().getDecorView()).contains(text) == shown; });
		} catch (AssertionError e) {
			throw new AssertionError((shown ? "never showed " : "still shows ") + text + ": " + AppHost.texts(a.getWindow().getDecorView()));
		}
	}

	/** Scrolls the disk list to its end, so its last rows are on the small test screen. */
	private static void unfold(Activity a) {
		android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.dingCloudDiskDetailsRv);
		if (rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
	}

	/** The "more" button of the row that shows the name. */
	private static View moreOf(Activity a, String name) {
		return rowOf(a, name).findViewById(R.id.moreOpe);
	}

	/** The disk list's row that shows the name. */
	private static View rowOf(Activity a, String name) {
		android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.dingCloudDiskDetailsRv);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			TextView n = row.findViewById(R.id.fileName);
			if (n != null && name.contentEquals(n.getText())) return row;
		}
		throw new AssertionError("no row " + name);
	}


	/** Hands a finished screen's result to the screen that started it, as Android does. */
	private static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void clickText(Dialog dialog, String text) {
		assertTrue(text, clickText(dialog.getWindow().getDecorView(), text));
	}

	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}
}
