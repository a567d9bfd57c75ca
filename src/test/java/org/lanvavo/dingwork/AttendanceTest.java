package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.LoginActivity;
import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingwork.attendance.FirstAttSignSuccessDialogActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.CoreRoutes;
import shadows.ShadowAMapLocationClient;

/** Attendance: punching in at the group's place, and a punch out of its range. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
		// The app's location helper is a process-wide singleton; each test has a new application.
		org.robolectric.util.ReflectionHelpers.setStaticField(Location.class, "loc", null);
	}

	@Test
	public void memberPunchesInAtThePlace() throws Exception {
		String uid = seedGroup("13900000001");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		logIn("13900000001");
		grantLocation();
		AttendanceSignActionActivity sign = AppHost.start(AttendanceSignActionActivity.class, new Intent());
		TextView tips = sign.findViewById(R.id.qiandao_tips);
		AppHost.waitFor(() -> "已进入打卡范围".equals(tips.getText().toString()));
		assertEquals("上班打卡", ((TextView) sign.findViewById(R.id.punch_title)).getText().toString());
		assertTrue(sign.findViewById(R.id.qiandaolay).isClickable());

		sign.findViewById(R.id.qiandaolay).performClick();
		Activity done = AppHost.awaitNext(sign);
		assertTrue(done instanceof FirstAttSignSuccessDialogActivity);
		JSONObject punch = backend.store.first("att_punches", "user_id", uid);
		String time = punch.getString("punch_time").substring(0, 5);
		assertTrue(AppHost.texts(done.getWindow().getDecorView()).contains(time));

		// The day's record lists the rule times and, under the on-work time, the punch.
		android.view.View day = sign.findViewById(R.id.sign_list);
		AppHost.waitFor(() -> drawn(day).contains(punch.optString("punch_time")));
		assertTrue(drawn(day).contains("上班 23:58:00"));

		// The success screen leads to the group's rank list of the day.
		done.findViewById(R.id.attendanceAllListLl).performClick();
		Activity ranks = AppHost.awaitNext(done);
		android.view.View rankView = ranks.getWindow().getDecorView();
		AppHost.waitFor(() -> drawn(rankView).contains("今日排名：1"));
		assertTrue(drawn(rankView).contains("总部考勤"));

		// The day's statistics, from the punch screen: the punch with its place, the off-work punch missing.
		sign.findViewById(R.id.chakan).performClick();
		Activity stats = AppHost.awaitNext(sign);
		android.view.View statsView = stats.getWindow().getDecorView();
		AppHost.waitFor(() -> drawn(statsView).contains(punch.optString("punch_time")));
		assertTrue(drawn(statsView).contains("西湖大道1号"));
		assertTrue(drawn(statsView).contains("缺卡 1"));
	}

	@Test
	public void aPunchOutOfRangeIsRefused() throws Exception {
		seedGroup("13900000002");
		ShadowAMapLocationClient.place(30.3241, 120.1551, "五公里外");
		logIn("13900000002");
		grantLocation();
		AttendanceSignActionActivity sign = AppHost.start(AttendanceSignActionActivity.class, new Intent());
		TextView tips = sign.findViewById(R.id.qiandao_tips);
		AppHost.waitFor(() -> "不在考勤范围内".equals(tips.getText().toString()));
		assertFalse(sign.findViewById(R.id.qiandaolay).isClickable());
		assertTrue(backend.store.find("att_punches", p -> true).isEmpty());
	}

	/** The admin's group: the company's place (300 m) and Wi-Fi, on-work and off-work times, the member. */
	private String seedGroup(String memberMobile) throws Exception {
		JSONObject admin = CoreRoutes.signUp(backend.store, "13900000100").put("nickname", "管理员");
		JSONObject member = CoreRoutes.signUp(backend.store, memberMobile).put("password", "pass-" + memberMobile).put("is_set_password", "1");
		backend.store.insert("members", new JSONObject().put("company_id", "501").put("uid", admin.getString("id")));
		backend.store.insert("members", new JSONObject().put("company_id", "501").put("uid", member.getString("id")));
		backend.store.insert("att_groups", new JSONObject().put("caption", "总部考勤").put("team_id", "501")
				.put("admin", admin.getString("id")).put("create_time", "2026-01-01")
				.put("members", new JSONArray().put(admin.getString("id")).put(member.getString("id")))
				.put("locations", new JSONArray().put(new JSONObject().put("caption", "总部").put("latitude", "30.2741").put("longitude", "120.1551").put("scope", "3")))
				.put("wifi", new JSONArray().put(new JSONObject().put("ssid", "office").put("mac", "AA:BB:CC:DD:EE:FF")))
				.put("rules", new JSONArray().put(new JSONObject().put("type", "0").put("require_time", "23:58:00"))
						.put(new JSONObject().put("type", "1").put("require_time", "23:59:00"))));
		return member.getString("id");
	}

	/** What the view shows once the screen has drawn its next frame (lists lay out their rows then). */
	private static java.util.List<String> drawn(android.view.View view) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return AppHost.texts(view);
	}

	/** The user lets the app use the location, as the system's permission prompt asks. */
	private static void grantLocation() {
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Logs in from the launcher with a password, as the start path does. */
	private Activity logIn(String mobile) {
		StartActivity start = AppHost.start(StartActivity.class, null);
		LoginActivity login = (LoginActivity) AppHost.awaitNext(start);
		login.findViewById(R.id.passwordlogin).performClick();
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText("pass-" + mobile);
		login.findViewById(R.id.privacycheck).performClick();
		login.findViewById(R.id.login).performClick();
		return AppHost.awaitNext(login);
	}
}
