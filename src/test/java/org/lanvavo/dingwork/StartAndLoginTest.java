/*
 * Robolectric tests of the start path: the launcher, SMS-code and password login, setting a
 * password, a refused password, the appeal screen and logging out. openLogin starts the launcher
 * and returns the LoginActivity it opens. smsLogin and passwordLogin fill that screen and return
 * whatever screen follows. seedAccount creates a user in the backend store through
 * CoreRoutes.signUp. Every wait on a next activity keeps the first non-null result of AppHost.next
 * in an AtomicReference across polls. storedOnDevice reads the preference files back for checks
 * that a password is not saved on the device.
 */
package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.AccountManageActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.LoginActivity;
import org.lanvavo.dingwork.activity.SetPasswordActivity;
import org.lanvavo.dingwork.activity.SettingsActivity;
import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.activity.VerifyCodeActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.CoreRoutes;

/** The start path: launcher, sign-up, password and SMS-code login, a refused password, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		// Cleared so the sms and users lookups see only rows made by the running test.
		backend.store.clear();
	}

	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	@Test
	public void launcherLeadsToLoginWhenNoOneIsLoggedInWhoseSwitchOffersPasswordLogin() {
		Activity login = openLogin();
		assertTrue(login instanceof LoginActivity);
		View toPassword = login.findViewById(R.id.passwordlogin);
		// The password switch must be both visible and laid out with a real height, not just
		// present.
		assertTrue(toPassword.isShown() && toPassword.getHeight() > 0);
		toPassword.performClick();
		assertEquals("输入密码", ((EditText) login.findViewById(R.id.password)).getHint().toString());
		assertEquals("登录", ((TextView) login.findViewById(R.id.login)).getText().toString());
	}

	// The password login's eye shows the password, and the field still asks the keyboard for text.
	@Test
	public void theShownPasswordStillTakesText() {
		Activity login = openLogin();
		login.findViewById(R.id.passwordlogin).performClick();
		// The eye is driven by a touch rather than a click.
		AppHost.touch(login.findViewById(R.id.show_pwd));
		android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo();
		((EditText) login.findViewById(R.id.password)).onCreateInputConnection(keyboard);
		// Only the class and variation bits are compared: visible-password text must still be a
		// text class, so the keyboard offers letters.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				keyboard.inputType & (android.text.InputType.TYPE_MASK_CLASS | android.text.InputType.TYPE_MASK_VARIATION));
	}

	@Test
	public void signUpSetPasswordThenLogInWithPassword() {
		// This is the first login of a new number, so its result must be a screen other than
		// login.
		Activity guide = smsLogin(openLogin(), "13800000001");
		assertEquals("first login of a new number signs it up", false, guide instanceof LoginActivity);

		// Started directly with the extras that make it set a new password for that number.
		SetPasswordActivity set = AppHost.start(SetPasswordActivity.class, new android.content.Intent()
				.putExtra("username", "13800000001").putExtra("type", "setnewpassword"));
		((EditText) set.findViewById(R.id.restpsw_new1)).setText("secret123");
		set.findViewById(R.id.resetpsw_finish).performClick();
		// Waits until the server has marked the user's password as set.
		AppHost.waitFor(() -> "1".equals(backend.store.first("users", "mobile", "13800000001").optString("is_set_password")));

		// A fresh login screen, not the one used for the SMS login.
		Activity home = passwordLogin(AppHost.start(LoginActivity.class, null), "13800000001", "secret123");
		assertTrue(home instanceof FirstPageActivity);
		TextView open = home.findViewById(R.id.tab_message), me = home.findViewById(R.id.tab_me);
		View bar = (View) open.getParent();
		// The six tab labels, in order.
		assertEquals(java.util.Arrays.asList("消息", "资讯", "工作", "学院", "联系人", "我"), AppHost.texts(bar));
		// one row along the bottom, under the content; the open tab's word in another colour
		assertTrue(open.getTop() == me.getTop() && open.getRight() <= me.getLeft() && bar.getHeight() > 0
				&& bar.getTop() == home.findViewById(R.id.firstpage_content).getBottom() && bar.getBottom() == ((View) bar.getParent()).getHeight());
		assertTrue(open.getCurrentTextColor() != me.getCurrentTextColor());
	}

	// A password set from the account screen, then typed at login, goes to the server and is kept nowhere on the device.
	@Test
	public void aPasswordSetAndLoggedInWithIsNotKeptOnTheDevice() throws Exception {
		// Signed up in the store beforehand, so the SMS login lands on the home screen that the
		// cast expects.
		CoreRoutes.signUp(backend.store, "13800000005");
		// AppHost serves bindings to AudioService before the home screen opens.
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		FirstPageActivity home = (FirstPageActivity) smsLogin(openLogin(), "13800000005");
		AppHost.tab(home, "我");
		// Lets the tab switch finish on the main looper before the settings entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_setting).performClick();
		SettingsActivity settings = (SettingsActivity) AppHost.next(home);
		settings.findViewById(R.id.setting_account_lay).performClick();
		AccountManageActivity account = (AccountManageActivity) AppHost.next(settings);
		account.findViewById(R.id.modifypsw).performClick();
		SetPasswordActivity set = (SetPasswordActivity) AppHost.next(account);
		((EditText) set.findViewById(R.id.restpsw_new1)).setText("secret456");
		set.findViewById(R.id.resetpsw_finish).performClick();
		// The set-password screen finishing marks that the server has accepted the change.
		AppHost.waitFor(set::isFinishing);
		assertTrue("1".equals(backend.store.first("users", "mobile", "13800000005").optString("is_set_password")));
		// Checked against the raw text of every preference file, so any key or value holding the
		// password fails it.
		assertTrue(!storedOnDevice().contains("secret456"));

		Activity again = passwordLogin(AppHost.start(LoginActivity.class, null), "13800000005", "secret456");
		assertTrue(again instanceof FirstPageActivity);
		// A width above zero shows the home screen has been laid out after the second login.
		assertTrue(again.findViewById(R.id.tab_me).getWidth() > 0);
		assertTrue(!storedOnDevice().contains("secret456"));
	}

	/** What the app's preference files hold, as a backup of the device would read them. */
	private static String storedOnDevice() throws Exception {
		// Reads each file in the app's shared_prefs directory as UTF-8 and joins them all, so
		// callers can search every stored value at once.
		StringBuilder all = new StringBuilder();
		java.io.File[] files = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs").listFiles();
		for (java.io.File f : files) all.append(new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8));
		return all.toString();
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		seedAccount("13800000002", "right-pass1");
		LoginActivity login = openLogin();
		fillPasswordLogin(login, "13800000002", "wrong-pass1");
		// The toast must carry the server's own message text.
		AppHost.waitFor(() -> ShadowToast.showedToast("密码错误"));
		// A refused login starts no new screen and leaves the login screen open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void logInWithSmsCode() throws Exception {
		seedAccount("13800000003", "right-pass1");
		// A stored password does not stop a code login from reaching the home screen.
		assertTrue(smsLogin(openLogin(), "13800000003") instanceof FirstPageActivity);
	}

	@Test
	public void logOutFromTheAccountScreen() throws Exception {
		seedAccount("13800000004", "right-pass1");
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		FirstPageActivity home = (FirstPageActivity) passwordLogin(openLogin(), "13800000004", "right-pass1");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_setting).performClick();
		SettingsActivity settings = (SettingsActivity) AppHost.next(home);
		settings.findViewById(R.id.setting_account_lay).performClick();
		AccountManageActivity account = (AccountManageActivity) AppHost.next(settings);
		account.findViewById(R.id.quit).performClick();
		// getLatestDialog is cast to AlertDialog, so another kind of dialog fails here.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// the confirm holds none of the rows another window of the app looks up
		assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).stream().noneMatch(java.util.Arrays.asList("Button 1", "Button 2", "Text1", "Closeimg")::contains));
		dialog.getWindow().findViewById(R.id.ok).performClick();
		AtomicReference<Activity> next = new AtomicReference<>();
		// Same wait as in openLogin.
		AppHost.waitFor(() -> (next.get() != null) || (next.getAndSet(AppHost.next(account)) != null));
		assertTrue(next.get() instanceof LoginActivity);
	}

	private LoginActivity openLogin() {
		StartActivity start = AppHost.start(StartActivity.class, null);
		AtomicReference<Activity> next = new AtomicReference<>();
		// getAndSet returns the old value, so the poll that first finds an activity still answers
		// false. For example, poll one stores activity A and sees null; poll two sees next.get()
		// non-null and passes. After that, the short circuit keeps A from being replaced.
		AppHost.waitFor(() -> next.get() != null || next.getAndSet(AppHost.next(start)) != null);
		return (LoginActivity) next.get();
	}

	private void seedAccount(String mobile, String password) throws Exception {
		// The password and its flag are put on the object that signUp returns.
		CoreRoutes.signUp(backend.store, mobile).put("password", password).put("is_set_password", "1");
	}

	private Activity smsLogin(LoginActivity login, String mobile) {
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		// The privacy box is ticked before the login click.
		login.findViewById(R.id.privacycheck).performClick();
		login.findViewById(R.id.login).performClick();
		AtomicReference<Activity> verify = new AtomicReference<>();
		AppHost.waitFor(() -> verify.get() != null || verify.getAndSet(AppHost.next(login)) != null);
		assertTrue(verify.get() instanceof VerifyCodeActivity);
		// The code is read from the sms row that the login request stored for this number.
		String code = backend.store.first("sms", "mobile", mobile).optString("code");
		// Entering the code into the first text field inside the code view is enough to move on;
		// no button is clicked.
		firstEditText((ViewGroup) verify.get().findViewById(R.id.verificationcodeview)).setText(code);
		AtomicReference<Activity> next = new AtomicReference<>();
		AppHost.waitFor(() -> next.get() != null || next.getAndSet(AppHost.next(verify.get())) != null);
		return next.get();
	}

	private Activity passwordLogin(LoginActivity login, String mobile, String password) {
		fillPasswordLogin(login, mobile, password);
		AtomicReference<Activity> next = new AtomicReference<>();
		AppHost.waitFor(() -> next.get() != null || next.getAndSet(AppHost.next(login)) != null);
		return next.get();
	}

	private static void fillPasswordLogin(LoginActivity login, String mobile, String password) {
		// The switch to password mode comes first, so the password field is shown before it is
		// filled.
		login.findViewById(R.id.passwordlogin).performClick();
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.privacycheck).performClick();
		login.findViewById(R.id.login).performClick();
	}

	/**
	 * A depth-first search for the first EditText under the group, taking children in order and
	 * descending into nested groups. It returns null when there is none.
	 */
	private static EditText firstEditText(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) return (EditText) child;
			if (child instanceof ViewGroup) {
				EditText found = firstEditText((ViewGroup) child);
				if (found != null) return found;
			}
		}
		return null;
	}

	// The login screen's account appeal (ComplainAccountActivity): the appeal is kept and the screen
	// closes. Its opener, the login screen's security check (VerifyAccountActivity), opens only after
	// a new device's check that follows a temporary token the login screen never asks for, so the
	// test starts the appeal as that check does, with the number.
	@Test
	public void appealAboutTheAccountOfANumber() {
		// The intent names the appeal screen explicitly and carries only the number being
		// appealed.
		Activity appeal = AppHost.start(org.lanvavo.dingwork.activity.ComplainAccountActivity.class, new android.content.Intent(
				org.robolectric.RuntimeEnvironment.getApplication(), org.lanvavo.dingwork.activity.ComplainAccountActivity.class).putExtra("user_mobile", "13800000041"));
		((EditText) appeal.findViewById(R.id.complain_name)).setText("王五");
		((EditText) appeal.findViewById(R.id.complain_contact)).setText("13800000042");
		((EditText) appeal.findViewById(R.id.complain_reason)).setText("号码被他人注册");
		appeal.findViewById(R.id.complain_submit).performClick();
		// The screen closes once the appeal has been sent.
		AppHost.waitFor(appeal::isFinishing);
		assertEquals("申诉已提交", ShadowToast.getTextOfLatestToast());
		// The stored appeal, found by the number passed in, must hold the typed reason.
		assertEquals("号码被他人注册", backend.store.first("complaints", "mobile", "13800000041").optString("reason"));
	}
}
