/*
 * Robolectric tests drive the app's own screens against an in-memory backend reached through
 * AppHost: they tap views and fill fields, then check both what the screens show and which rows
 * the backend's store holds. setUp runs before each test. It empties the store, serves the audio
 * service binding and clears any kept organisation token. settle hands teardown to AppHost.end
 * after each test. Screens are chained through AppHost.next or AppHost.awaitNext, which return the
 * activity the given one started. The helpers firstSmsLogin, openSettings and openAccount walk the
 * shared paths into a first SMS sign-up, the settings screen and the account screen. Many steps
 * idle the main looper after a tab switch or click, so posted UI work has run before the next
 * lookup or assertion.
 */
package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.AccountManageActivity;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.CreateCompanyNewUserActivity;
import org.lanvavo.dingwork.activity.EditNameActivity;
import org.lanvavo.dingwork.activity.MyInfoActivity;
import org.lanvavo.dingwork.activity.NewUserGuideActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.LogOffActivity;
import org.lanvavo.dingwork.activity.LogOffVerifyActivity;
import org.lanvavo.dingwork.activity.LoginActivity;
import org.lanvavo.dingwork.activity.ModifyPswActivity;
import org.lanvavo.dingwork.activity.MsgSettingActivity;
import org.lanvavo.dingwork.activity.SetPasswordActivity;
import org.lanvavo.dingwork.activity.SettingsActivity;
import org.lanvavo.dingwork.view.SwitchView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.CoreRoutes;

/** The user's own account: profile, password, message settings, app hub, web pages, guide, upgrade, closing. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * Assertions read the backend's store with first(table, field, value), which yields a matching
	 * row or null when none matches, as the assertNull checks rely on.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		// Emptying the store keeps users, SMS codes and settings rows left by an earlier test from
		// satisfying this test's lookups.
		backend.store.clear();
		// Makes the audio service class available for binding while the screens run.
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		// a fresh device: no organisation token kept from an earlier test's account
		xtom.frame.OAuthManager.getInstance().clearToken(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@org.junit.After
	public void settle() {
		// Runs after every test; whatever must be undone between tests is left to AppHost.end.
		AppHost.end();
	}

	@Test
	public void editMyNameAndSeeItOnTheMeTab() throws Exception {
		// Logs the number in and returns the home screen; the later lookups by mobile find the
		// user row this creates.
		Activity home = AppHost.logIn("13900000010");
		// Switches home to its Me tab, the tab named by this label; its views, such as the user
		// info row, exist only after the looper has run.
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.userinfolay).performClick();
		// next returns the screen home just started; the cast throws if a different screen opened,
		// which fails the test at once.
		MyInfoActivity info = (MyInfoActivity) AppHost.next(home);
		info.findViewById(R.id.namelay).performClick();
		EditNameActivity edit = (EditNameActivity) AppHost.next(info);
		((EditText) edit.findViewById(R.id.name4)).setText("林小明");
		// Saving the name returns to the info screen; idling the looper lets that result and the
		// screen's refresh land before the nickname is read.
		edit.findViewById(R.id.okbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("林小明", ((TextView) info.findViewById(R.id.nickname)).getText().toString());
		info.findViewById(R.id.button_title_left).performClick();
		// Leaving the info screen is what lets the home screen pick up the change; both the store
		// and the Me tab's name are checked only after it has finished.
		AppHost.waitFor(info::isFinishing);
		assertEquals("林小明", backend.store.first("users", "mobile", "13900000010").optString("nickname"));
		assertEquals("林小明", ((TextView) home.findViewById(R.id.manage_username)).getText().toString());
	}

	@Test
	public void editMyProfilePictureAndSeeItOnTheMeTab() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Gallery.rows is shared static state. Clearing it and adding one photo makes the picker
		// list exactly one picture after its camera tile.
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/me.jpg"));
		// Registers the Gallery class as the content provider for the "media" authority, so the
		// picker's media queries read Gallery.rows.
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		// The picker reads the device's pictures only with this storage permission granted.
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		Activity home = AppHost.logIn("13900000020");
		// The storage service's address is a setting the company's server delivers: here, the stand-in.
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.userinfolay).performClick();
		MyInfoActivity info = (MyInfoActivity) AppHost.next(home);

		info.findViewById(R.id.headlay).performClick();
		Activity picker = AppHost.next(info);
		android.support.v7.widget.RecyclerView grid = picker.findViewById(R.id.photos_rv);
		// Child 0 of the grid is the camera tile, so the picture is child 1; the wait lasts until
		// both have been laid out.
		AppHost.waitFor(() -> grid.getChildCount() > 1); // the camera, then the picture
		grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
		picker.findViewById(R.id.send_btn).performClick();
		// Hands the picker's result code and intent back to the info screen, as the framework
		// would when the picker finishes.
		shadowOf(info).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// The crop step is the device's crop app: it writes the part it cut to the place it was given.
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The output uri's last segment is used as a 1-based row number into Gallery.rows: a
		// segment of "2" gives rows.get(1), the path where the crop must write.
		java.io.File cut = new java.io.File(AppHost.Gallery.rows.get(Integer.parseInt(out.getLastPathSegment()) - 1));
		// The file's folders may not exist yet, and FileOutputStream fails without them.
		cut.getParentFile().mkdirs();
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(cut)) {
			// A 40 by 20 bitmap gives the cut a 2:1 shape, which the end of the test finds again
			// in the loaded picture.
			android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		// An OK result from the crop is what makes the info screen upload the written file.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());

		info.findViewById(R.id.button_title_left).performClick();
		AppHost.waitFor(info::isFinishing);
		String avatar = backend.store.first("users", "mobile", "13900000020").optString("avatar");
		assertTrue(avatar, avatar.startsWith("http://bucket.storage.example/avatar/"));
		// The object's key is the avatar address with the bucket's prefix removed, and the store
		// keeps the uploaded bytes Base64-encoded under content.
		JSONObject object = backend.store.first("oss_objects", "key", avatar.substring("http://bucket.storage.example/".length()));
		// The uploaded bytes must equal the file the crop step wrote, byte for byte.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(cut.toPath()), java.util.Base64.getDecoder().decode(object.getString("content"))));
		// The me tab shows the picture, not the coloured letter placeholder.
		assertEquals(View.VISIBLE, home.findViewById(R.id.manage_userimg).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.color_avatar).getVisibility());
		// Logging in again, the me tab loads it from its address: the cut's shape, not the loader's default picture.
		Activity again = AppHost.logIn("13900000020");
		AppHost.tab(again, "我");
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ImageView shown = again.findViewById(R.id.manage_userimg);
		// The Me tab's image loader shows its picture wrapped in a RoundedDrawable; waiting for
		// that type waits for the load to finish.
		AppHost.waitFor(() -> shown.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable);
		// mBitmapRect holds the bounds of the bitmap inside the rounded drawable, read by
		// reflection.
		android.graphics.RectF loaded = org.robolectric.util.ReflectionHelpers.getField(shown.getDrawable(), "mBitmapRect");
		// The 40 by 20 cut gives 40 / 20 = 2.0; the 0.02 margin allows for scaling while loading.
		assertEquals(2.0, loaded.width() / loaded.height(), 0.02);
	}



	@Test
	public void aNewUserIsGuidedToCreateACompany() throws Exception {
		// A number that has never logged in is signed up by its SMS code and lands on the new-user
		// guide, so the cast holds.
		NewUserGuideActivity guide = (NewUserGuideActivity) firstSmsLogin("13900000015");
		// The guide's admin row leads to the company creation screen.
		guide.findViewById(R.id.adminRl).performClick();
		CreateCompanyNewUserActivity create = (CreateCompanyNewUserActivity) AppHost.next(guide);
		((EditText) create.findViewById(R.id.edit_company_name)).setText("星河科技");
		((EditText) create.findViewById(R.id.edit_company_creator)).setText("王一");
		create.findViewById(R.id.nextstep).performClick();
		// The creator's name is saved first, then the company is created with the organisation token.
		AppHost.waitFor(() -> "王一".equals(backend.store.first("users", "mobile", "13900000015").optString("nickname")));
		AppHost.waitFor(() -> backend.store.first("workgroups", "nickname", "星河科技") != null);
		// The member row found by the new user's id must carry the admin role in the new company.
		assertEquals("admin", backend.store.first("members", "uid", backend.store.first("users", "mobile", "13900000015").optString("id")).optString("role"));
		// awaitNext is used where the next screen opens only after backend replies, here when
		// company creation has finished.
		Activity after = AppHost.awaitNext(create);
		assertTrue(after instanceof FirstPageActivity); // the new admin goes home
	}

	@Test
	public void theGuideOpensTheApprovalPageWhichClosesOnThePagesRequest() throws Exception {
		NewUserGuideActivity guide = (NewUserGuideActivity) firstSmsLogin("13900000016");
		guide.findViewById(R.id.openApproveRl).performClick();
		CommonWebActivity web = (CommonWebActivity) AppHost.next(guide);
		// The web view sits somewhere inside the decor view, so it is found by a depth-first
		// search, and the shadow reports the last address it was told to load.
		String url = shadowOf(firstWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
		assertEquals("https://web.worktool.example/new_approval/v10/#/oapage", url);
		// The page asks for a share icon at the title's right: it shows, and a tap on it goes back to the page.
		AppHost.pageCalls(web, "h5SetTitleInfo", "{\"right_icon_1\":\"share\",\"_dscbstub\":\"titled\"}");
		android.widget.ImageView share = web.findViewById(R.id.button_title_right1);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertTrue(share.getDrawable() != null);
		AppHost.touch(share);
		// toPage collects what the screen sends back to the page. The tap must report both the
		// click event and which right-hand control was tapped.
		assertTrue(AppHost.toPage(web).contains("h5clickTitleRight") && AppHost.toPage(web).contains("right_icon_1"));
		// Then it asks for a text button there: the word shows, and a tap on it goes back to the page.
		AppHost.pageCalls(web, "h5SetTitleInfo", "{\"right_text_1\":\"编辑\",\"_dscbstub\":\"titled\"}");
		android.widget.TextView edit = web.findViewById(R.id.txt_title_right1);
		// The text button's word is found among all texts under the decor view, not just in the
		// text view looked up above.
		assertTrue(AppHost.texts(web.getWindow().getDecorView()).contains("编辑"));
		AppHost.touch(edit);
		assertTrue(AppHost.toPage(web).contains("h5clickTitleRight") && AppHost.toPage(web).contains("right_text_1"));
		// The title shows in the screen's own grey, and in red once the page asks for it in the "0x" form.
		android.widget.TextView title = web.findViewById(R.id.text_title);
		// With no colour asked for, the title uses an opaque dark grey.
		assertEquals(0xFF333333, title.getCurrentTextColor());
		AppHost.pageCalls(web, "h5SetTitleInfo", "{\"title_txt_color\":\"0xFFFF0000\",\"_dscbstub\":\"titled\"}");
		// The "0x" form is read as an ARGB value, so 0xFFFF0000 is opaque red and equals
		// Color.RED.
		assertEquals(android.graphics.Color.RED, title.getCurrentTextColor());
		AppHost.pageCalls(web, "h5CloseActivity", "{\"_dscbstub\":\"closed\"}");
		// The close call finishes the web screen itself; no back press is involved.
		assertTrue(web.isFinishing());
	}

	// The approval page (from the guide) asks for the date drop-down at the title's right, with the
	// title's colour in the "0x" form: the date shows there, in that colour.
	@Test
	public void theTitlesDateDropDownTakesAColourInThe0xForm() throws Exception {
		NewUserGuideActivity guide = (NewUserGuideActivity) firstSmsLogin("13900000039");
		guide.findViewById(R.id.openApproveRl).performClick();
		CommonWebActivity web = (CommonWebActivity) AppHost.next(guide);
		// right_icon_1 with right_att_order asks for the date drop-down, order_date is the text it
		// shows, and left_btn_color is the colour expected on that date text.
		AppHost.pageCalls(web, "h5SetTitleInfo", "{\"left_btn_color\":\"0xFFFF0000\",\"right_icon_1\":\"right_att_order\",\"order_date\":\"2026-12\",\"_dscbstub\":\"titled\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// findText searches only under the right button layout, so the match must be the
		// drop-down's date and not text elsewhere.
		TextView date = AppHost.findText(web.findViewById(R.id.button_right_layout), "2026-12");
		assertEquals(android.graphics.Color.RED, date.getCurrentTextColor());
	}

	@Test
	public void aNewerVersionIsOfferedWhenTheAppStarts() throws Exception {
		// A release row with a version number above the installed one is what the start screen
		// compares against when it offers an upgrade.
		backend.store.insert("releases", new JSONObject().put("version", "9.9.0").put("update_log", "9.9.0: 审批可以撤回").put("package_filesize", "52M"));
		// With no one logged in, the start screen moves on to login, and the upgrade dialog
		// appears on top of it.
		assertTrue(AppHost.awaitNext(AppHost.start(org.lanvavo.dingwork.activity.StartActivity.class, null)) instanceof LoginActivity);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("9.9.0: 审批可以撤回"));
	}

	@Test
	public void theSameVersionShowsNoUpgrade() throws Exception {
		// No release row is inserted, so there is nothing newer to offer.
		assertTrue(AppHost.awaitNext(AppHost.start(org.lanvavo.dingwork.activity.StartActivity.class, null)) instanceof LoginActivity);
		// Robolectric starts each test with no dialogs recorded, so null here means no dialog was
		// shown at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void closeMyAccountUpToItsConfirmation() throws Exception {
		SettingsActivity settings = openSettings(AppHost.logIn("13900000019"));
		settings.findViewById(R.id.setting_account_lay).performClick();
		AccountManageActivity account = (AccountManageActivity) AppHost.next(settings);
		account.findViewById(R.id.logOffBt).performClick();
		LogOffActivity logOff = (LogOffActivity) AppHost.next(account);
		logOff.findViewById(R.id.logOffBt).performClick();
		// The verify screen opens only after the account screen's request is answered, hence
		// awaitNext.
		LogOffVerifyActivity verify = (LogOffVerifyActivity) AppHost.awaitNext(logOff);
		verify.findViewById(R.id.verityCodeGetTv).performClick();
		// The code is read only once the backend has recorded the SMS it sent; reading it earlier
		// would find no row.
		AppHost.waitFor(() -> backend.store.first("sms", "mobile", "13900000019") != null);
		((EditText) verify.findViewById(R.id.verityCodeEt)).setText(backend.store.first("sms", "mobile", "13900000019").optString("code"));
		verify.findViewById(R.id.comfirmTv).performClick();
		// The confirmation dialog appears after the code is checked, so the wait lasts until it
		// exists and is showing.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The confirm button sits in the dialog's own layout, found through its window.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.confirm).performClick();
		assertTrue(AppHost.awaitNext(verify) instanceof LoginActivity);
		// Confirming deletes the user row, so no row matches the number afterwards.
		assertNull(backend.store.first("users", "mobile", "13900000019"));
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		SettingsActivity settings = openSettings(AppHost.logIn("13900000011"));
		settings.findViewById(R.id.setting_account_lay).performClick();
		AccountManageActivity account = (AccountManageActivity) AppHost.next(settings);
		account.findViewById(R.id.modifypsw).performClick();
		ModifyPswActivity modify = (ModifyPswActivity) AppHost.next(account);
		((EditText) modify.findViewById(R.id.restpsw_new1)).setText("pass-13900000011");
		modify.findViewById(R.id.resetpsw_finish).performClick();
		// A correct current password opens the set-password screen after the backend replies.
		SetPasswordActivity set = (SetPasswordActivity) AppHost.awaitNext(modify);
		((EditText) set.findViewById(R.id.restpsw_new1)).setText("newSecret99");
		set.findViewById(R.id.resetpsw_finish).performClick();
		AppHost.waitFor(set::isFinishing);

		LoginActivity login = AppHost.start(LoginActivity.class, null);
		// The login screen starts in its SMS mode; this switches it to the password fields.
		login.findViewById(R.id.passwordlogin).performClick();
		((EditText) login.findViewById(R.id.username)).setText("13900000011");
		((EditText) login.findViewById(R.id.password)).setText("newSecret99");
		// Login does nothing until the privacy box is ticked.
		login.findViewById(R.id.privacycheck).performClick();
		login.findViewById(R.id.login).performClick();
		assertTrue(AppHost.awaitNext(login) instanceof FirstPageActivity);
		// the home screen's companies and colleagues come in (left in flight, their replies would reach the next test)
		DingdingApplication app = (DingdingApplication) org.robolectric.RuntimeEnvironment.getApplication();
		AppHost.waitFor(() -> !app.isGettingGroup() && !app.isGettingUser());
	}

	@Test
	public void aMessageSettingIsKeptAfterLeaving() throws Exception {
		SettingsActivity settings = openSettings(AppHost.logIn("13900000012"));
		settings.findViewById(R.id.setting_msg_lay).performClick();
		MsgSettingActivity msg = (MsgSettingActivity) AppHost.next(settings);
		SwitchView sound = (SwitchView) msg.findViewById(R.id.sound_box);
		// The sound switch starts on for a new account.
		assertTrue(sound.isOpened());
		sound.performClick();
		msg.findViewById(R.id.button_title_left).performClick();
		// Finishing at once on the back button shows the change needs no extra save step before
		// leaving.
		assertTrue(msg.isFinishing());

		Thread.sleep(700); // the app ignores a second screen start within 600 ms
		settings.findViewById(R.id.setting_msg_lay).performClick();
		MsgSettingActivity again = (MsgSettingActivity) AppHost.next(settings);
		// Only the toggled switch changes: sound stays off after reopening while vibration keeps
		// its on state.
		assertFalse(((SwitchView) again.findViewById(R.id.sound_box)).isOpened());
		assertTrue(((SwitchView) again.findViewById(R.id.viberte_box)).isOpened());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp") // every section of the hub on one screen
	public void addAnAppToMyAppsThenRemoveIt() throws Exception {
		// The notice app is marked as a default, so it is in the user's apps from the start; the
		// vote app is only in the hub.
		String notice = backend.store.insert("apps", new JSONObject().put("name", "公告").put("url", "notice")
				.put("groups", "办公").put("sort", "1").put("default", "1")).getString("id");
		String vote = backend.store.insert("apps", new JSONObject().put("name", "投票").put("url", "vote")
				.put("groups", "办公").put("sort", "2")).getString("id");
		Activity home = AppHost.logIn("13900000017");
		AppHost.tab(home, "工作");
		// The hub list may not exist yet after the tab switch, so the wait checks for it before
		// reading its texts.
		AppHost.waitFor(() -> home.findViewById(R.id.appStoreRcv) != null && AppHost.texts(home.findViewById(R.id.appStoreRcv)).contains("投票"));
		ViewGroup apps = home.findViewById(R.id.appStoreRcv);

		// The get button of the row that shows the vote app adds it to the user's apps.
		rowShowing(apps, "投票").findViewById(R.id.otherAppGet).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the get button's animation
		AppHost.waitFor(() -> backend.store.first("my_apps", "uid", uid("13900000017")) != null);
		// lists holds app ids joined by commas in order: the default app first, then the one just
		// added.
		assertEquals(notice + "," + vote, backend.store.first("my_apps", "uid", uid("13900000017")).optString("lists"));

		// edit, tap the new app's delete mark, done
		AppHost.findText(apps, "编辑").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete mark exists on each row but shows only in edit mode, hence the visibility
		// check before the tap.
		View delete = rowShowing(apps, "投票").findViewById(R.id.appDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Runs the removal animation before done is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		AppHost.findText(apps, "完成").performClick();
		// After done, the stored list must hold only the default app's id again.
		AppHost.waitFor(() -> notice.equals(backend.store.first("my_apps", "uid", uid("13900000017")).optString("lists")));
	}

	/**
	 * Throws a NullPointerException when no user row has the number, since first then returns
	 * null.
	 */
	private String uid(String mobile) {
		return backend.store.first("users", "mobile", mobile).optString("id");
	}

	/** The list row (a direct child of the list) that shows the text. */
	private static View rowShowing(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The first login of a number by SMS code signs it up; returns the screen that follows. */
	private Activity firstSmsLogin(String mobile) {
		LoginActivity login = (LoginActivity) AppHost.awaitNext(AppHost.start(org.lanvavo.dingwork.activity.StartActivity.class, null));
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		login.findViewById(R.id.privacycheck).performClick();
		login.findViewById(R.id.login).performClick();
		Activity verify = AppHost.awaitNext(login);
		// The code is taken from the SMS row the backend wrote for this number.
		String code = backend.store.first("sms", "mobile", mobile).optString("code");
		firstEditText(verify.findViewById(R.id.verificationcodeview)).setText(code);
		return AppHost.awaitNext(verify);
	}

	/**
	 * Depth-first in child order, so the first EditText met wins; returns null when the tree has
	 * none.
	 */
	private static EditText firstEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Same depth-first search as firstEditText, for a WebView; null when there is none.
	 */
	private static android.webkit.WebView firstWebView(View view) {
		if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				android.webkit.WebView found = firstWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}


	/**
	 * Switches to the Me tab, idles so its settings row exists, and returns the settings screen
	 * that row opens.
	 */
	private static SettingsActivity openSettings(Activity home) {
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_setting).performClick();
		return (SettingsActivity) AppHost.next(home);
	}

	@Test
	public void bindAnEmailFromTheAccountScreen() throws Exception {
		AccountManageActivity account = openAccount(AppHost.logIn("13900000031"));
		account.findViewById(R.id.bindemail).performClick();
		Activity bind = AppHost.next(account);
		((EditText) bind.findViewById(R.id.phonenumber)).setText("lin@mail.example");
		bind.findViewById(R.id.phonum_next).performClick();
		Activity verify = AppHost.awaitNext(bind);
		// Typing the emailed code into the code view submits it; the code comes from the backend's
		// email code row.
		firstEditText(verify.findViewById(R.id.verificationcodeview)).setText(backend.store.first("email_codes", "email", "lin@mail.example").optString("code"));
		// The account screen shows the new address once the verify screens have closed and it has
		// refreshed.
		AppHost.waitFor(() -> "lin@mail.example".equals(((TextView) account.findViewById(R.id.email_now)).getText().toString()));
		assertEquals("lin@mail.example", backend.store.first("users", "mobile", "13900000031").optString("email"));
	}

	@Test
	public void unbindWeChatAndQQFromTheAccountScreen() throws Exception {
		// The row object is the one the backend keeps and updates, so setting wechat and qq to "1"
		// marks both as bound, and the loop later reads the same object.
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000032").put("wechat", "1").put("qq", "1");
		AccountManageActivity account = openAccount(AppHost.logIn("13900000032"));
		for (String platform : new String[] { "wechat", "qq" }) {
			// One pass per platform picks that platform's state text and row.
			TextView state = account.findViewById(platform.equals("qq") ? R.id.qq_now : R.id.wechat_now);
			assertEquals("已绑定", state.getText().toString());
			account.findViewById(platform.equals("qq") ? R.id.bindqq : R.id.bindwechat).performClick();
			// The tap on the bound row asks first; the dialog's unbind button carries out the
			// unbinding.
			AppHost.clickText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "解除绑定");
			// The state text changes only after the backend has replied, so the stored value is
			// checked after this wait.
			AppHost.waitFor(() -> !"已绑定".equals(state.getText().toString()));
			assertEquals("0", me.optString(platform));
		}
	}

	// Account screen → bind WeChat: the authorization fails (no WeChat on this device), so the
	// binding progress goes away and the account stays unbound.
	@Test
	public void aFailedWeChatBindingClosesItsProgress() throws Exception {
		AccountManageActivity account = openAccount(AppHost.logIn("13900000038"));
		account.findViewById(R.id.bindwechat).performClick();
		// The most recent dialog is the binding progress just opened by the tap.
		android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress closes once the authorization fails; if it never closes, the wait does not
		// end.
		AppHost.waitFor(() -> !progress.isShowing());
		assertFalse("已绑定".equals(((TextView) account.findViewById(R.id.wechat_now)).getText().toString()));
	}

	@Test
	public void reportFromTheMeTab() throws Exception {
		Activity home = AppHost.logIn("13900000033");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_jubao).performClick();
		Activity advice = AppHost.next(home);
		((EditText) advice.findViewById(R.id.advice_content)).setText("审批提醒来得太晚");
		// The title's right text is the submit button; sending the report finishes the screen.
		advice.findViewById(R.id.txt_title_right1).performClick();
		AppHost.waitFor(advice::isFinishing);
		assertEquals("审批提醒来得太晚", backend.store.first("feedbacks", "uid", uid("13900000033")).optString("content"));
	}

	@Test
	public void theMeTabDialsTheServicePhoneAndAboutShowsTheWebsite() throws Exception {
		// The single settings row supplies both the service phone and the website the Me tab and
		// the about screen show.
		backend.store.insert("sys_settings", new JSONObject().put("sys_service_phone", "400-800-1234").put("sys_website_url", "https://www.dingwork.example/"));
		Activity home = AppHost.logIn("13900000034");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.telnumber).performClick();
		// The phone row starts a dial intent whose data is a tel: uri built from the service
		// phone.
		assertEquals("tel:400-800-1234", shadowOf(home).getNextStartedActivity().getDataString());
		Thread.sleep(650); // the home screen drops a start that follows the last one within 600 ms
		home.findViewById(R.id.manage_about).performClick();
		Activity about = AppHost.next(home);
		// The about screen shows the website address from the settings row.
		assertEquals("https://www.dingwork.example/", ((TextView) about.findViewById(R.id.about_website)).getText().toString());
	}

	/**
	 * Builds on openSettings and returns the account screen opened from its account row.
	 */
	private static AccountManageActivity openAccount(Activity home) {
		SettingsActivity settings = openSettings(home);
		settings.findViewById(R.id.setting_account_lay).performClick();
		return (AccountManageActivity) AppHost.next(settings);
	}

	// Me → settings → account → change phone: the full old number, then the new one and the SMS code
	// sent to it; a wrong code is refused. The account then has the new number and the old one names none.
	@Test
	public void changeMyPhoneNumberWithTheCodeSentToTheNewOne() throws Exception {
		AccountManageActivity account = openAccount(AppHost.logIn("13900000035"));
		String uid = uid("13900000035");
		account.findViewById(R.id.modifyphone).performClick();
		Activity verify = AppHost.next(account);
		((EditText) verify.findViewById(R.id.phonenumber)).setText("13900000035");
		verify.findViewById(R.id.phonum_next).performClick();
		Activity number = AppHost.awaitNext(verify);
		((EditText) number.findViewById(R.id.phonenumber)).setText("13900000036");
		number.findViewById(R.id.phonum_next).performClick();
		Activity code = AppHost.awaitNext(number);
		String sent = backend.store.first("sms", "mobile", "13900000036").optString("code");
		EditText box = firstEditText(code.findViewById(R.id.verificationcodeview));
		// Picks a code that cannot match the one sent: 111111 if the sent code is 000000, else
		// 000000.
		box.setText("000000".equals(sent) ? "111111" : "000000");
		AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the wrong code the user id still sits on the old number, so nothing was changed.
		assertEquals(uid, uid("13900000035"));
		box.setText(sent);
		// The right code is submitted by being typed, and the code screen finishes once the change
		// is made.
		AppHost.waitFor(code::isFinishing);
		assertEquals(uid, uid("13900000036"));
		// The username is changed along with the mobile, so the user row shows the new number in
		// both.
		assertEquals("13900000036", backend.store.first("users", "id", uid).getString("username"));
		assertNull(backend.store.first("users", "mobile", "13900000035"));
	}

	// The feedback group and execution power on the me tab.

	@Test
	public void theFeedbackGroupRowOpensTheGroupsJoinPage() throws Exception {
		// A top-level group with one member; the settings row below names it as the feedback group
		// by its id.
		JSONObject group = backend.store.insert("workgroups", new JSONObject().put("nickname", "盯盯用户反馈群").put("group_type", 0).put("parent_id", "0")
				.put("members", new org.json.JSONArray().put(AppHost.user("13900000041", "客服").getString("id"))));
		backend.store.insert("sys_settings", new JSONObject().put("feedback_group_id", group.getString("id")));
		Activity home = AppHost.logIn("13900000040");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		// The feedback group row opens the group's join page once the backend has sent the group.
		home.findViewById(R.id.group_add).performClick();
		Activity join = AppHost.awaitNext(home);
		assertEquals(org.lanvavo.dingwork.activity.GroupPageActivity2.class, join.getClass());
		assertEquals("盯盯用户反馈群", ((TextView) join.findViewById(R.id.username)).getText().toString());
		// The join page shows 10000 plus the group id: a group with id 3 shows "10003".
		assertEquals(String.valueOf(10000 + group.getInt("id")), ((TextView) join.findViewById(R.id.userid)).getText().toString());
	}

	@Test
	public void executionPowerShowsMyTasksAndItsCentreRanksMyColleagues() throws Exception {
		JSONObject ann = AppHost.user("13900000042", "Ann"), bob = AppHost.user("13900000043", "Bob"), cai = AppHost.user("13900000044", "Cai");
		// Puts the three users in one company, so the ranking compares them with each other.
		AppHost.company("青云科技", ann, bob, cai);
		// Ann: one of her two tasks finished in time; Bob: one of two (his other is overdue); Cai: her only one
		task(bob, ann, "9", "2026-01-10 00:00:00", "2026-01-08 00:00:00");
		task(ann, ann, "0", "2099-01-01 00:00:00", "");
		task(ann, bob, "0", "2020-01-01 00:00:00", "");
		task(bob, bob, "8", "2026-01-10 00:00:00", "2026-01-09 00:00:00");
		task(bob, cai, "9", "2026-01-10 00:00:00", "2026-01-02 00:00:00");
		Activity home = AppHost.logIn("13900000042");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_zxl).performClick();
		Activity chart = AppHost.awaitNext(home);
		// the chart grows, then turns to its finished part
		AppHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return AppHost.texts(chart.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("已完成", "我发布  0", "被安排  1"));
		});
		// With one of two tasks finished, the logged-in user is ranked second behind the user who
		// finished her only one.
		assertEquals("2", ((TextView) chart.findViewById(R.id.mingci)).getText().toString());
		View pie = chart.findViewById(R.id.chart1);
		// A down and an up at the pie's centre make a tap, which opens the ranking screen.
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			pie.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, pie.getWidth() / 2f, pie.getHeight() / 2f, 0));
		Activity rank = AppHost.awaitNext(chart);
		AppHost.waitFor(() -> AppHost.texts(rank.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("第2名", "Cai", "Ann", "Bob")));
		java.util.List<String> shown = AppHost.texts(rank.findViewById(R.id.listview));
		// The list must show the three users in rank order, along with the rates 100 and 50.
		assertTrue(shown.toString(), shown.indexOf("Cai") < shown.indexOf("Ann") && shown.indexOf("Ann") < shown.indexOf("Bob")
				&& shown.containsAll(java.util.Arrays.asList("100", "50")));
	}

	/**
	 * Each task is stored as not deleted, with poster and assignee given by their user ids.
	 */
	private void task(JSONObject from, JSONObject to, String status, String end, String finished) throws Exception {
		backend.store.insert("tasks", new JSONObject().put("post_uid", from.getString("id")).put("do_uid", to.getString("id")).put("content", "task")
				.put("task_status", status).put("end_time", end).put("finish_time", finished).put("is_delete", "0"));
	}

	// The Me tab's views stand in its pull view's content, under the NewsBehavior the tab tags with it, so
	// a finger's pull at its top moves them down with the finger (the tab sets no refresh: setRefreshable(false)),
	// and a short pull springs back when the finger lets go.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aPullAtTheTopOfTheMeTabMovesItsViewsWithTheFinger() throws Exception {
		Activity home = AppHost.logIn("13900000090");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		// Touches go to the decor view, as a real finger's would, so the pull view and its
		// behaviour see the whole gesture.
		View window = home.getWindow().getDecorView(), me = home.findViewById(R.id.userinfolay);
		int[] at = new int[2], now = new int[2];
		me.getLocationInWindow(at);
		// The touch starts 5 px below the top of the user info row, inside the tab's content.
		float x = at[0] + me.getWidth() / 2f, y = at[1] + 5;
		long t = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves, 20 ms and 10 px apart, pull the finger 50 px down in total.
		for (int i = 1; i <= 5; i++)
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + 10 * i, 0));
		me.getLocationInWindow(now);
		// The row's place in the window has moved down with the pull.
		assertTrue(now[1] > at[1]);
		// The finger lifts at the last move's place, 50 px below where it went down.
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y + 50, 0));
		View content = home.findViewById(R.id.contentView);
		// The short pull springs back, and the content returns to the top of the pull view.
		AppHost.waitFor(() -> content.getTop() == 0);   // back at the pull view's top
		assertTrue(me.isShown());
	}
}
