package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.lanvavo.dingwork.activity.QianDaoActivity;
import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingwork.attendance.FirstAttSignSuccessDialogActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.CoreRoutes;
import backend.Reply;
import shadows.ShadowAMapLocationClient;

/** Attendance: punching in, field sign-in, monthly statistics, the paid export, staff location. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
		// The groups' rules (23:58, 23:59) lie after every hour but the day's last minutes: the phone's zone puts its clock near noon.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).getHour())));
		// The app's location helper is a process-wide singleton; each test has a new application.
		org.robolectric.util.ReflectionHelpers.setStaticField(Location.class, "loc", null);
	}

	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void memberPunchesInAtThePlace() throws Exception {
		String uid = seedGroup("13900000001");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		AttendanceSignActionActivity sign = openPunch("13900000001");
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
		// the day's first signer, who has no picture, gets a coloured avatar of the avatar's size
		android.view.View colour = done.findViewById(R.id.color_img);
		AppHost.waitFor(() -> colour.getWidth() > 0 && colour.getWidth() == done.findViewById(R.id.color_avatar).getWidth() && colour.getHeight() == colour.getWidth());

		// The day's record lists the rule times and, under the on-work time, the punch.
		android.view.View day = sign.findViewById(R.id.sign_list);
		AppHost.waitFor(() -> drawn(day).contains(punch.optString("punch_time")));
		assertTrue(drawn(day).contains("上班 23:58:00"));

		// The success screen leads to the group's rank list of the day.
		AppHost.touch(done.findViewById(R.id.attendanceAllListLl));
		Activity ranks = AppHost.awaitNext(done);
		android.view.View rankView = ranks.getWindow().getDecorView();
		AppHost.waitFor(() -> drawn(rankView).contains("今日排名：1"));
		assertTrue(drawn(rankView).contains("总部考勤"));
		// and closes by its close button
		AppHost.touch(done.findViewById(R.id.close));
		assertTrue(done.isFinishing());

		// The day's statistics, from the punch screen: the punch with its place, the off-work punch missing.
		sign.findViewById(R.id.chakan).performClick();
		Activity stats = AppHost.awaitNext(sign);
		android.view.View statsView = stats.getWindow().getDecorView();
		AppHost.waitFor(() -> drawn(statsView).contains(punch.optString("punch_time")));
		assertTrue(drawn(statsView).contains("西湖大道1号"));
		assertTrue(drawn(statsView).contains("缺卡 1"));
	}

	/** The rank list's share sheet, its 保存 tapped before the app may use the storage: the user allows it when asked, and the card is saved. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theRankCardSavedOnceStorageIsAllowedWhenAsked() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		seedGroup("13900000016");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		AttendanceSignActionActivity sign = openPunch("13900000016");
		TextView tips = sign.findViewById(R.id.qiandao_tips);
		AppHost.waitFor(() -> "已进入打卡范围".equals(tips.getText().toString()));
		sign.findViewById(R.id.qiandaolay).performClick();
		Activity done = AppHost.awaitNext(sign);
		AppHost.touch(done.findViewById(R.id.attendanceAllListLl));
		Activity ranks = AppHost.awaitNext(done);
		AppHost.waitFor(() -> drawn(ranks.getWindow().getDecorView()).contains("今日排名：1"));
		AppHost.touch(ranks.findViewById(R.id.attGroupRankShareIv));
		android.support.v4.app.DialogFragment share = (android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) ranks)
				.getSupportFragmentManager().findFragmentByTag("shareAttendanceFragment");
		android.view.View sheet = share.getDialog().getWindow().getDecorView();
		// the card's avatar (a coloured one: the user has no picture) has come
		AppHost.waitFor(() -> sheet.findViewById(R.id.color_avatar).isShown());
		android.view.View card = sheet.findViewById(R.id.share_content);
		AppHost.touch(sheet.findViewById(R.id.save));
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(ranks).getLastRequestedPermission();
		assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
		shadowOf(ranks.getApplication()).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		ranks.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		AppHost.waitFor(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
		// the picture saved is the card, at the card's size; the sheet has gone
		java.io.File[] saved = new java.io.File(xtom.frame.util.FileUtil.getUserImagesPath(ranks)).listFiles();
		assertEquals(1, saved.length);
		android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
		assertTrue(card.getHeight() > 0);
		assertEquals(card.getWidth(), picture.getWidth());
		assertEquals(card.getHeight(), picture.getHeight());
		assertFalse(sheet.isShown());
	}

	/** A punch with a photo that the storage refuses: the failure is told and the spinner stops. */
	@Test
	@Config(qualifiers = "w360dp-h640dp", shadows = shadows.ShadowCameraShot.class)
	public void aPunchWhosePhotoFailsToUploadStopsItsSpinner() throws Exception {
		seedGroup("13900000013");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		AttendanceSignActionActivity sign = openPunch("13900000013");
		TextView tips = sign.findViewById(R.id.qiandao_tips);
		AppHost.waitFor(() -> "已进入打卡范围".equals(tips.getText().toString()));
		shadowOf(sign.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		AppHost.touch(sign.findViewById(R.id.camera));
		Activity camera = AppHost.awaitNext(sign);
		android.view.SurfaceView surface = camera.findViewById(R.id.surface);
		for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
		AppHost.touch(camera.findViewById(R.id.takephoto));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.touch(camera.findViewById(R.id.okb));
		shadowOf(sign).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		AppHost.waitFor(() -> "已进入打卡范围".equals(tips.getText().toString()) && sign.findViewById(R.id.progressbar).getVisibility() == android.view.View.GONE);

		// The punch shows the spinner above the day's content.
		android.view.View spinner = sign.findViewById(R.id.progressbar);
		android.view.View below = sign.findViewById(R.id.contentlay);
		xtom.frame.util.PreferenceUtil.putString2(sign, "sts_url", "https://sts.backend.example/sts");
		@SuppressWarnings("unchecked")
		Backend.Route storage = ((java.util.Map<String, Backend.Route>) org.robolectric.util.ReflectionHelpers.getField(backend, "routes")).get("oss-cn-hangzhou.aliyuncs.com/*");
		backend.on("oss-cn-hangzhou.aliyuncs.com/*", r -> new Backend.Raw(403, new byte[0]));
		try {
			AppHost.touch(sign.findViewById(R.id.qiandaolay));
			AppHost.waitFor(() -> spinner.getVisibility() == android.view.View.VISIBLE && below.getTop() > spinner.getTop());
			int spinnerTop = spinner.getTop();
			AppHost.waitFor(() -> "网络好像出问题了，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
			// The spinner goes, and the content moves up into its room.
			AppHost.waitFor(() -> spinner.getVisibility() == android.view.View.GONE && below.getTop() == spinnerTop);
		} finally {
			backend.on("oss-cn-hangzhou.aliyuncs.com/*", storage);
		}
		assertTrue(backend.store.find("att_punches", p -> true).isEmpty());
	}

	@Test
	public void theGroupsPlacePickerConfirmsAPlaceNearby() throws Exception {
		seedGroup("13900000008");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		grantLocation();
		Activity manage = AppHost.awaitNext(AppHost.openWorkApp("13900000008", "考勤", "attendance"));
		// The group's settings page asks for a place; the picker lists the places around the device.
		AppHost.pageCalls(manage, "h5workAttendanceLocation", "{\"isOpen\":\"1\",\"workAttendanceLocation\":{},\"_dscbstub\":\"cb\"}");
		Activity picker = AppHost.awaitNext(manage);
		AppHost.waitFor(() -> AppHost.texts(picker.findViewById(R.id.listview)).contains("西湖大道1号"));
		picker.findViewById(R.id.button_title_right).performClick();
		shadowOf(manage).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// the page gets the place chosen, with its position
		assertTrue(AppHost.toPage(manage).replace("\\", "").contains("\"name\":\"西湖大道1号\",\"location\":\"西湖大道1号\",\"latitude\":\"30.2741\""));
	}

	@Test
	public void aPunchOutOfRangeIsRefused() throws Exception {
		seedGroup("13900000002");
		ShadowAMapLocationClient.place(30.3241, 120.1551, "五公里外");
		AttendanceSignActionActivity sign = openPunch("13900000002");
		TextView tips = sign.findViewById(R.id.qiandao_tips);
		AppHost.waitFor(() -> "不在考勤范围内".equals(tips.getText().toString()));
		assertFalse(sign.findViewById(R.id.qiandaolay).isClickable());
		assertTrue(backend.store.find("att_punches", p -> true).isEmpty());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp", shadows = shadows.ShadowCameraShot.class)
	public void fieldSignInWithANoteFromTheSignApp() throws Exception {
		String uid = seedTeam("13900000003");
		backend.store.insert("apps", new JSONObject().put("name", "签到").put("url", "sign").put("groups", "办公").put("sort", "1").put("default", "1"));
		backend.store.insert("apps", new JSONObject().put("name", "考勤").put("url", "attendance").put("groups", "办公").put("sort", "2").put("default", "1"));
		// The team's attendance group, signing in anywhere (so its statistics offer the track).
		backend.store.insert("att_groups", new JSONObject().put("caption", "外勤考勤").put("team_id", "601").put("free_address", 1).put("create_time", "2026-01-01")
				.put("members", new JSONArray().put(uid)).put("rules", new JSONArray().put(new JSONObject().put("type", "0").put("require_time", "23:58:00"))));
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		Activity home = AppHost.logIn("13900000003");
		grantLocation();
		AppHost.tab(home, "工作");
		tapMyApp(home, "签到");
		Activity groups = AppHost.awaitNext(home);
		clickText(groups, "外勤团队");
		QianDaoActivity sign = (QianDaoActivity) AppHost.awaitNext(groups);
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
		((EditText) sign.findViewById(R.id.ed_remark)).setText("拜访客户");
		// A photo from the app's camera screen; Android creates its preview surface, the camera takes the shot.
		xtom.frame.util.PreferenceUtil.putString2(sign, "sts_url", "https://sts.backend.example/sts");
		shadowOf(sign.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		sign.findViewById(R.id.camera).performClick();
		Activity camera = AppHost.awaitNext(sign);
		android.view.SurfaceView surface = camera.findViewById(R.id.surface);
		for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
		camera.findViewById(R.id.takephoto).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The shot is a 640x480 JPEG (the picture size the app set); the photo is its band under the frame,
		// between the 35dp top bar and the 80dp bottom bar of the 640dp window, upright.
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) camera.findViewById(R.id.shootimage)).getDrawable()).getBitmap();
		assertEquals(480, shown.getWidth());
		assertEquals(640 - 35 - 80, shown.getHeight());
		camera.findViewById(R.id.okb).performClick();
		shadowOf(sign).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		byte[] photo = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(shadowOf(camera).getResultIntent().getStringExtra("picPath")));
		AppHost.waitFor(() -> ((TextView) sign.findViewById(R.id.addresstxt)).getText().toString().startsWith("西湖大道1号"));
		assertTrue(AppHost.texts(sign.findViewById(R.id.addresstxt)).get(0).startsWith("西湖大道1号"));
		sign.findViewById(R.id.qdimg).performClick();
		// Once signed in, the photo goes up to the storage, and the sign-in keeps its key.
		AppHost.waitFor(() -> backend.store.first("field_signs", "user_id", uid) != null && backend.store.first("field_signs", "user_id", uid).optJSONArray("images").length() == 1);
		assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> AppHost.texts(d.getWindow().getDecorView()).contains("签到成功")));
		JSONObject row = backend.store.first("field_signs", "user_id", uid);
		assertEquals("拜访客户", row.getString("remark"));
		String key = row.getJSONArray("images").getString(0);
		assertTrue(key, key.startsWith("workgroup_sign/"));
		assertTrue(photo.length > 0 && java.util.Arrays.equals(photo, java.util.Base64.getDecoder().decode(backend.store.first("oss_objects", "key", key).getString("content"))));
		assertEquals("西湖大道1号", row.getString("address"));
		// The dialog closes the screen, which leads to the team's chat.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		Intent link = org.robolectric.Shadows.shadowOf(sign).getNextStartedActivity();
		assertEquals("rong", link.getData().getScheme());
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, link);
		AppHost.waitFor(() -> AppHost.texts(chat.getWindow().getDecorView()).contains("外勤团队"));

		// The day's sign-ins: the punch screen's statistics, their track, the track's list.
		tapMyApp(home, "考勤");
		AttendanceSignActionActivity punch = punchOf(home, "外勤考勤");
		AppHost.waitFor(() -> "上班打卡".equals(((TextView) punch.findViewById(R.id.punch_title)).getText().toString()));
		punch.findViewById(R.id.chakan).performClick();
		Activity stats = AppHost.awaitNext(punch);
		AppHost.waitFor(() -> drawn(stats.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("缺卡 ")));
		stats.findViewById(R.id.button_title_guiji).performClick();
		Activity track = AppHost.awaitNext(stats);
		AppHost.waitFor(() -> "1".equals(((TextView) track.findViewById(R.id.infotxt)).getText().toString().trim()));
		track.findViewById(R.id.infolay).performClick();
		Activity list = AppHost.awaitNext(track);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.util.List<String> rows = AppHost.texts(list.getWindow().getDecorView());
		assertTrue(rows.containsAll(java.util.Arrays.asList("在本日签到 1 次", "拜访客户")));
		assertTrue(rows.stream().anyMatch(t -> t.startsWith("西湖大道1号")));
		assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.qdpic0).getVisibility());
		// its photo, loaded from the picture's address: the uploaded photo's shape (as scaled), not the loader's square default picture
		android.widget.ImageView pic = list.findViewById(R.id.qdpic0);
		AppHost.waitFor(() -> pic.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable);
		android.graphics.RectF loaded = org.robolectric.util.ReflectionHelpers.getField(pic.getDrawable(), "mBitmapRect");
		android.graphics.Bitmap up = android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length);
		assertEquals(up.getWidth() / (double) up.getHeight(), loaded.width() / loaded.height(), 0.02);
		// Tapping the photo hands the viewer the listed address, and the viewer shows the uploaded photo's shape.
		AppHost.touch(pic);
		Intent viewer = shadowOf(list).getNextStartedActivity();
		assertEquals(com.brirobex.photopicker.activity.ShowPicAnimationActivity.class.getName(), viewer.getComponent().getClassName());
		java.util.ArrayList<com.brirobex.photopicker.entity.ImageInfos> shownPics = viewer.getParcelableArrayListExtra("imgposlist");
		assertEquals("http://bucket.storage.example/" + key, shownPics.get(0).getUrl());
		android.widget.ImageView large = AppHost.start(com.brirobex.photopicker.activity.ShowPicAnimationActivity.class, viewer).findViewById(R.id.largeview);
		AppHost.waitFor(() -> large.getVisibility() == android.view.View.VISIBLE && large.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		android.graphics.Bitmap big = ((android.graphics.drawable.BitmapDrawable) large.getDrawable()).getBitmap();
		assertEquals(up.getWidth() / (double) up.getHeight(), big.getWidth() / (double) big.getHeight(), 0.02);
	}

	/** Nothing in the app opens the map's sign-in (the chat opens that screen only to pick a place), so it is started directly for the team. */
	@Test
	@Config(qualifiers = "w360dp-h640dp", shadows = shadows.ShadowCameraShot.class)
	public void theMapSignInShowsThePhotoFromTheWatermarkCamera() throws Exception {
		seedTeam("13900000010");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		AppHost.logIn("13900000010");
		grantLocation();
		Activity sign = AppHost.start(org.lanvavo.dingwork.activity.QianDaomMapActivity.class, new Intent().putExtra("groupid", "601"));
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> sign.findViewById(R.id.qddetaillayout).getVisibility() == android.view.View.VISIBLE);
		// A photo from the watermark camera; Android creates its preview surface, the camera takes the shot.
		shadowOf(sign.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		AppHost.touch(sign.findViewById(R.id.camera));
		Activity camera = AppHost.awaitNext(sign);
		android.view.SurfaceView surface = camera.findViewById(R.id.surface);
		for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
		camera.findViewById(R.id.takephoto).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		camera.findViewById(R.id.okb).performClick();
		shadowOf(sign).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The screen lists the photo under the note, as a picture of some size.
		android.support.v7.widget.RecyclerView pics = sign.findViewById(R.id.img_rv);
		AppHost.waitFor(() -> {
			drawn(sign.getWindow().getDecorView());
			return pics.getChildCount() == 1;
		});
		assertEquals(android.view.View.VISIBLE, pics.getVisibility());
		android.widget.ImageView pic = pics.getChildAt(0).findViewById(R.id.pictureimg);
		assertTrue(pic.getWidth() > 0 && pic.getHeight() > 0);
	}

	/** Nothing in the app opens the sign-in history (its openers are called by nothing), so it is started directly. */
	@Test
	public void mySignInHistoryAndTheTraceMapBehindIt() throws Exception {
		String uid = seedTeam("13900000009");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		backend.store.insert("field_signs", new JSONObject().put("user_id", uid).put("workgroup_id", "601").put("nickname", "13900000009").put("avatar", "")
				.put("images", new JSONArray()).put("sign_time", now).put("lat", "30.2741").put("lng", "120.1551").put("location", "西湖大道1号")
				.put("address", "西湖大道1号").put("remark", "拜访客户").put("device_sn", ""));
		AppHost.logIn("13900000009");
		Activity history = AppHost.start(org.lanvavo.dingwork.activity.QianDaoHisActivity.class,
				new Intent().putExtra("workgroup_id", "601").putExtra("myhistory", true));
		AppHost.waitFor(() -> AppHost.listTexts(history.findViewById(R.id.list)).contains("拜访客户"));
		history.findViewById(R.id.button_title_guiji).performClick();
		Activity track = AppHost.awaitNext(history);
		AppHost.waitFor(() -> "1".equals(((TextView) track.findViewById(R.id.infotxt)).getText().toString().trim()));
	}

	/**
	 * The team's track (from the team's sign-in list, which nothing in the app opens, so it is started directly):
	 * a member's avatar picked, then another day; the map shows that day's sign-ins of the team, none picked.
	 */
	@Test
	public void theTeamsTrackOfAnotherDayShowsThatDaysSignInsWithNoMemberPicked() throws Exception {
		String me = seedTeam("13900000017");
		JSONObject bob = AppHost.user("13900000018", "Bob");
		backend.store.insert("members", new JSONObject().put("company_id", "601").put("node_id", "601").put("uid", bob.getString("id")));
		backend.store.first("workgroups", "group_id", "601").put("member_num", 2).getJSONArray("members").put(bob.getString("id"));
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		java.util.Calendar yesterday = java.util.Calendar.getInstance();
		yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
		String today = day.format(new java.util.Date()), before = day.format(yesterday.getTime());
		for (Object[] s : new Object[][] {{me, today, "30.2741"}, {bob.getString("id"), today, "30.3041"}, {me, before, "30.3341"}})
			backend.store.insert("field_signs", new JSONObject().put("user_id", s[0]).put("workgroup_id", "601").put("nickname", "").put("avatar", "")
					.put("images", new JSONArray()).put("sign_time", s[1] + " 09:00:00").put("lat", s[2]).put("lng", "120.1551")
					.put("location", "").put("address", "西湖大道").put("remark", "").put("device_sn", ""));
		Activity home = AppHost.logIn("13900000017");
		AppHost.waitFor(() -> org.lanvavo.dingwork.db.AllUserDBClient.get(home, me).getGroupUers_s(me, "601") != null
				&& org.lanvavo.dingwork.db.GroupListDBClient.get(home).select("601", me) != null);
		Activity list = AppHost.start(org.lanvavo.dingwork.activity.GroupQianDaoListActivity.class,
				new Intent().putExtra("groupinfo", org.lanvavo.dingwork.db.GroupListDBClient.get(home).select("601", me)));
		list.findViewById(R.id.button_title_guiji).performClick();
		Activity track = AppHost.awaitNext(list);
		android.support.v7.widget.RecyclerView avatars = track.findViewById(R.id.user_recyclerview);
		AppHost.waitFor(() -> AppHost.texts(avatars).contains("Bob") && mapOf(track).markers().size() == 2);
		AppHost.touch(AppHost.rowOf(AppHost.findText(avatars, "Bob")));
		AppHost.waitFor(() -> mapOf(track).markers().size() == 1);
		assertTrue(AppHost.rowOf(AppHost.findText(avatars, "Bob")).findViewById(R.id.selimg).isShown());
		// another day: the day before
		AppHost.touch(track.findViewById(R.id.day_lay));
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.getDatePicker().updateDate(yesterday.get(java.util.Calendar.YEAR), yesterday.get(java.util.Calendar.MONTH), yesterday.get(java.util.Calendar.DAY_OF_MONTH));
		AppHost.touch(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		AppHost.waitFor(() -> before.equals(((TextView) track.findViewById(R.id.daytxt)).getText().toString()));
		AppHost.settle();
		// the team's view (with the way to my own track), its one sign-in of that day on the map
		assertTrue(track.findViewById(R.id.mytxt).isShown());
		assertEquals(1, mapOf(track).markers().size());
		assertEquals(before + " 09:00:00", ((org.lanvavo.dingwork.entity.QianDao) mapOf(track).markers().get(0).getObject()).create_time);
		for (int i = 0; i < avatars.getChildCount(); i++) assertFalse(avatars.getChildAt(i).findViewById(R.id.selimg).isShown());
		// the avatars are of that day's signers alone
		assertEquals("1", ((TextView) track.findViewById(R.id.hasnumtxt)).getText().toString());
		assertTrue(avatars.getChildCount() == 1 && AppHost.findText(avatars, "Bob") == null);
	}

	@Test
	public void monthStatisticsOfAllMyGroupsShowTheMonthsPunch() throws Exception {
		seedGroup("13900000004");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		AttendanceSignActionActivity sign = openPunch("13900000004");
		TextView tips = sign.findViewById(R.id.qiandao_tips);
		AppHost.waitFor(() -> "已进入打卡范围".equals(tips.getText().toString()));
		sign.findViewById(R.id.qiandaolay).performClick();
		AppHost.awaitNext(sign);
		String time = backend.store.first("att_punches", "address", "西湖大道1号").getString("punch_time");

		// The statistics of all the member's groups, for the month.
		sign.findViewById(R.id.chakan2).performClick();
		Activity stats = AppHost.awaitNext(sign);
		stats.findViewById(R.id.date_month).performClick();
		android.view.View statsView = stats.getWindow().getDecorView();
		AppHost.waitFor(() -> drawn(statsView).contains(time));
		assertTrue(drawn(statsView).contains(new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date())));
		assertTrue(drawn(statsView).contains("西湖大道1号"));
	}

	@Test
	public void exportingThisMonthOfMyAttendanceSendsItsRecords() throws Exception {
		String uid = seedGroup("13900000007");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		AttendanceSignActionActivity sign = openPunch("13900000007");
		TextView tips = sign.findViewById(R.id.qiandao_tips);
		AppHost.waitFor(() -> "已进入打卡范围".equals(tips.getText().toString()));
		sign.findViewById(R.id.qiandaolay).performClick();
		AppHost.awaitNext(sign);
		String time = backend.store.first("att_punches", "user_id", uid).getString("punch_time");

		// This month (the screen's default span) is free: the export goes out with the month's records.
		Activity export = openExport(sign);
		export.findViewById(R.id.exportbtn).performClick();
		AppHost.waitFor(() -> "导出成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject sent = backend.store.first("att_exports", "user_id", uid);
		assertEquals("[\"" + uid + "\"]", sent.getString("ids"));
		assertTrue(sent.getJSONArray("records").toString().contains("\"signTime\":\"" + time + "\""));
	}

	/** The punch screen's statistics, then their export button. */
	private static Activity openExport(Activity sign) {
		AppHost.waitFor(() -> "已进入打卡范围".equals(((TextView) sign.findViewById(R.id.qiandao_tips)).getText().toString()));
		sign.findViewById(R.id.chakan).performClick();
		Activity stats = AppHost.awaitNext(sign);
		stats.findViewById(R.id.button_title_export).performClick();
		return AppHost.awaitNext(stats);
	}

	@Test
	public void exportingMonthsOfMyAttendanceIsPaidAndStaysUnpaid() throws Exception {
		String uid = seedGroup("13900000005");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		Activity export = openExport(openPunch("13900000005"));

		// From the earliest year the start wheel offers: more than three months, so the export is paid.
		AppHost.touch(export.findViewById(R.id.starttimelay));
		android.view.View picker = export.getWindow().getDecorView();
		drag(firstOf(picker, org.lanvavo.dingwork.view.pictimeview.WheelView.class), 0, 100000);
		clickText(picker, export.getString(android.R.string.ok));
		assertTrue(((TextView) export.findViewById(R.id.starttimetv)).getText().toString().startsWith("2017-"));
		export.findViewById(R.id.exportbtn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment pay = (android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) export)
				.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment");
		// Alipay's pay task can't be loaded under Robolectric; WeChat Pay (the first choice) is not installed here.
		pay.getDialog().getWindow().getDecorView().findViewById(R.id.ok_btn).performClick();
		AppHost.waitFor(() -> backend.store.first("att_export_orders", "user_id", uid) != null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertFalse("导出成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = backend.store.first("att_export_orders", "user_id", uid);
		assertEquals("unpaid", order.getString("status"));
		assertEquals("[\"" + uid + "\"]", order.getString("ids"));
	}

	private static <T extends android.view.View> T firstOf(android.view.View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = firstOf(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A finger drags the view from y0 to y1. */
	private static void drag(android.view.View view, float y0, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y0, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, y1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, y1, 0));
	}

	private static void clickText(android.view.View root, String text) {
		android.view.View v = withText(root, text);
		while (!v.isClickable() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
		v.performClick();
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void staffLocationListsTheChosenColleagues() throws Exception {
		seedGroup("13900000006");
		String me = backend.store.first("users", "mobile", "13900000006").getString("id");
		String admin = backend.store.first("users", "mobile", "13900000100").getString("id");
		backend.store.insert("workgroups", new JSONObject().put("group_id", "501").put("company_id", "501").put("nickname", "杭州公司")
				.put("group_type", 2).put("parent_id", "0").put("member_num", 2).put("members", new JSONArray().put(admin).put(me)));
		backend.store.insert("apps", new JSONObject().put("name", "定位").put("url", "location").put("groups", "办公").put("sort", "1").put("default", "1"));
		Activity home = AppHost.logIn("13900000006");
		AppHost.tab(home, "工作");
		// The first time, the app shows its instructions page; the next time, the member picker.
		tapMyApp(home, "定位");
		AppHost.awaitNext(home);
		tapMyApp(home, "定位");
		Activity pick = awaitStarted(home, org.lanvavo.dingwork.activity.SelMemberFragmentActivity.class);
		android.support.v7.widget.RecyclerView list = pick.findViewById(R.id.teammember_listview);
		AppHost.scrollToAndClick(list, "杭州公司");
		AppHost.waitFor(() -> pick.findViewById(R.id.list) != null);
		android.support.v7.widget.RecyclerView members = pick.findViewById(R.id.list);
		AppHost.scrollToAndClick(members, "管理员");
		pick.findViewById(R.id.confirm_btn).performClick();
		ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		Activity located = AppHost.awaitNext(pick);
		assertTrue(located instanceof org.lanvavo.dingwork.stuffLocation.activity.LocationMemberListActivity);
		android.support.v7.widget.RecyclerView rows = located.findViewById(R.id.rv);
		AppHost.waitFor(() -> rows.getAdapter().getItemCount() > 1);
		assertTrue(allRows(rows).containsAll(java.util.Arrays.asList("管理员", "13900000006")));
	}

	/** Taps the app in "my apps" of the work tab, once the user's apps have come. */
	private static void tapMyApp(Activity home, String name) throws InterruptedException {
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		java.util.concurrent.atomic.AtomicReference<android.view.View> cell = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			android.view.View list = home.findViewById(R.id.appStoreRcv);
			android.view.View v = list == null ? null : withText(list, name);
			while (v != null && v.getId() != R.id.item_layout) v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
			cell.set(v);
			return v != null && v.hasOnClickListeners() && v.findViewById(R.id.appDelete) != null;
		});
		cell.get().performClick();
	}

	/** Waits for the screen of that type that the given one starts (passing over others started before it). */
	private static <T extends Activity> T awaitStarted(Activity from, Class<T> type) {
		java.util.concurrent.atomic.AtomicReference<Intent> found = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i == null) i = shadowOf(from.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found.set(i);
			return found.get() != null;
		});
		return AppHost.start(type, found.get());
	}

	/** What the rows of the list show, as the user scrolls through it. */
	private static java.util.List<String> allRows(android.support.v7.widget.RecyclerView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
			list.scrollToPosition(pos);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			android.support.v7.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
			if (row != null) out.addAll(AppHost.texts(row.itemView));
		}
		return out;
	}

	/** A team of the user (signed up here), that the app lists among the user's groups. */
	private String seedTeam(String mobile) throws Exception {
		String uid = CoreRoutes.signUp(backend.store, mobile).getString("id");
		backend.store.insert("members", new JSONObject().put("company_id", "601").put("node_id", "601").put("uid", uid));
		backend.store.insert("workgroups", new JSONObject().put("group_id", "601").put("company_id", "601").put("nickname", "外勤团队")
				.put("group_type", 0).put("member_num", 1).put("members", new JSONArray().put(uid)));
		return uid;
	}

	/** Waits until the screen shows the text, then clicks the nearest clickable view holding it. */
	private static void clickText(Activity screen, String text) {
		java.util.concurrent.atomic.AtomicReference<android.view.View> found = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			found.set(withText(screen.getWindow().getDecorView(), text));
			return found.get() != null;
		});
		android.view.View v = found.get();
		while (!v.isClickable() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
		v.performClick();
	}

	private static android.view.View withText(android.view.View view, String text) {
		if (view.getVisibility() != android.view.View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View v = withText(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** The admin's group: the company's place (300 m) and Wi-Fi, on-work and off-work times, the member. */
	private String seedGroup(String memberMobile) throws Exception {
		JSONObject admin = CoreRoutes.signUp(backend.store, "13900000100").put("nickname", "管理员");
		JSONObject member = CoreRoutes.signUp(backend.store, memberMobile).put("password", "pass-" + memberMobile).put("is_set_password", "1");
		backend.store.insert("members", new JSONObject().put("company_id", "501").put("node_id", "501").put("uid", admin.getString("id")));
		backend.store.insert("members", new JSONObject().put("company_id", "501").put("node_id", "501").put("uid", member.getString("id")));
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

	/** Logs in and opens the punch screen as a member does, from the work tab's 考勤 app. */
	private static AttendanceSignActionActivity openPunch(String mobile) throws Exception {
		grantLocation();
		return punchOf(AppHost.openWorkApp(mobile, "考勤", "attendance"), "总部考勤");
	}

	/**
	 * Once the 考勤 app is tapped, the attendance page opens; its "my attendance" (the page's part)
	 * lists the member's days, and today's row of the group opens the punch screen.
	 */
	private static AttendanceSignActionActivity punchOf(Activity home, String group) throws Exception {
		Activity manage = AppHost.awaitNext(home);
		AppHost.pageCalls(manage, "toMineAttHistory", "{\"_dscbstub\":\"cb\"}");
		Activity history = AppHost.awaitNext(manage);
		AppHost.waitFor(() -> AppHost.shownText(history.findViewById(R.id.listview), group) != null);
		// the day's date heads the day's first row, above the group's name
		assertTrue(AppHost.texts(AppHost.rowOf(AppHost.shownText(history.findViewById(R.id.listview), group))).indexOf(group) > 0);
		// a finger on the group's name opens the punch screen
		AppHost.touch(AppHost.shownText(history.findViewById(R.id.listview), group));
		return (AttendanceSignActionActivity) AppHost.awaitNext(history);
	}

	/** The user lets the app use the location, as the system's permission prompt asks. */
	private static void grantLocation() {
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The settings page's place found by search: a word of its name suggests it; chosen, the picker selects it and the page gets it. */
	@Test
	public void theGroupsPlacePickerFindsThePlaceBySearch() throws Exception {
		seedGroup("13900000009");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		grantLocation();
		Activity manage = AppHost.awaitNext(AppHost.openWorkApp("13900000009", "考勤", "attendance"));
		AppHost.pageCalls(manage, "h5workAttendanceLocation", "{\"isOpen\":\"1\",\"workAttendanceLocation\":{},\"_dscbstub\":\"cb\"}");
		Activity picker = AppHost.awaitNext(manage);
		AppHost.waitFor(() -> AppHost.texts(picker.findViewById(R.id.listview)).contains("西湖大道1号"));
		picker.findViewById(R.id.search_place).performClick();
		Activity search = AppHost.awaitNext(picker);
		((EditText) search.findViewById(R.id.exittxt)).setText("西湖");
		android.widget.ListView tips = search.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(tips).contains("西湖大道1号"));
		tips.performItemClick(AppHost.row(tips, "西湖大道1号"), 0, 0);
		AppHost.returnResult(search, picker);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		picker.findViewById(R.id.button_title_right).performClick();
		AppHost.returnResult(picker, manage);
		assertTrue(AppHost.toPage(manage).replace("\\", "").contains("\"name\":\"西湖大道1号\",\"location\":\"西湖大道1号\",\"latitude\":\"30.2741\""));
	}


	@Test
	public void withNoGroupYetTheAttendanceAppOffersMyTeamsSavedTemplatesAndDeletesOne() throws Exception {
		String team = AppHost.company("杭州公司", AppHost.user("13900000011", "张三")).getString("id");
		backend.store.insert("att_templates", new JSONObject().put("team_id", team).put("type", "0").put("address", "西湖大道1号").put("red", 0));
		backend.store.insert("att_templates", new JSONObject().put("team_id", "999").put("type", "0").put("address", "别家公司").put("red", 0));
		Activity rules = AppHost.awaitNext(AppHost.openWorkApp("13900000011", "考勤", "attendance"));
		android.support.v7.widget.RecyclerView list = rules.findViewById(R.id.att_rules_list);
		AppHost.waitFor(() -> allRows(list).contains("西湖大道1号"));
		assertFalse(allRows(list).contains("别家公司"));
		AppHost.scrollToAndClick(list, "西湖大道1号", R.id.del_img);
		ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(allRows(list).contains("西湖大道1号"));
		assertTrue(backend.store.find("att_templates", t -> t.optString("team_id").equals(team)).isEmpty());
		// A finger on a rule's name opens the rule (no word strip stands in for the row).
		assertFalse(allRows(list).contains("Container layout"));
		list.scrollToPosition(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.touch(AppHost.findText(list, "办公室考勤"));
		Activity rule = AppHost.next(rules);
		assertTrue(rule instanceof org.lanvavo.dingwork.attendance.AttendanceManagementActivity);
		assertEquals(1, rule.getIntent().getIntExtra("rule_type", -1));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void theRulePagesMemberPickerNamesEachMembersAttendanceGroup() throws Exception {
		String me = seedGroup("13900000012");
		backend.store.insert("workgroups", new JSONObject().put("group_id", "501").put("company_id", "501").put("nickname", "杭州公司").put("group_type", 2)
				.put("parent_id", "0").put("member_num", 2).put("members", new JSONArray().put(backend.store.first("users", "mobile", "13900000100").getString("id")).put(me)));
		Activity home = AppHost.openWorkApp("13900000012", "考勤", "attendance");
		Activity manage = AppHost.awaitNext(home);
		AppHost.waitFor(() -> org.lanvavo.dingwork.db.GroupListDBClient.get(home).select("501", me) != null);
		// the rule page (the page's part) asks for its members
		AppHost.pageCalls(manage, "chooseManyPersons", "{\"groupid\":\"501\",\"_dscbstub\":\"cb\"}");
		Activity picker = AppHost.awaitNext(manage);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the picker loads its list a moment after it opens
		AppHost.waitFor(() -> picker.findViewById(R.id.list) != null);
		android.support.v7.widget.RecyclerView members = picker.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(members).containsAll(java.util.Arrays.asList("管理员", "总部考勤")));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void aColleagueAgreesToShareTheirLocationAndTheGroupShowsTheirPlaceAndTrack() throws Exception {
		JSONObject ann = AppHost.user("13900000021", "Ann"), bob = AppHost.user("13900000022", "Bob");
		AppHost.company("杭州公司", ann, bob);
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		Activity group = locationGroup("13900000021", "杭州公司", "Bob");
		AppHost.waitFor(() -> AppHost.texts(group.findViewById(R.id.rv)).contains("等待同意"));

		// Bob's phone: Ann's request card in their chat; he agrees
		Activity card = requestCard("13900000022");
		// the request's status read: not yet answered, so the answer buttons stand in place of the result
		AppHost.waitFor(() -> card.findViewById(R.id.ll_status).isShown() && !card.findViewById(R.id.btn_status).isShown());
		card.findViewById(R.id.btn_agree).performClick();
		AppHost.waitFor(() -> card.findViewById(R.id.btn_status).isShown() && !card.findViewById(R.id.ll_status).isShown());
		assertEquals("已同意", ((TextView) card.findViewById(R.id.btn_status)).getText().toString());
		// Android runs the location reports the app then starts: his place goes to the group
		Intent reports = shadowOf(card.getApplication()).getNextStartedService();
		org.robolectric.Robolectric.buildService(org.lanvavo.dingwork.stuffLocation.service.LocationUploadService.class, reports).create().startCommand(0, 1);
		String bobId = bob.getString("id");
		AppHost.waitFor(() -> backend.store.first("staff_positions", "uid", bobId) != null);

		// Ann's group screen, pulled down, shows his place; his row opens today's track, the positions their map
		AppHost.logIn("13900000021");
		pullDown(group.findViewById(R.id.refreshlayout));
		AppHost.waitFor(() -> AppHost.texts(group.findViewById(R.id.rv)).contains("西湖大道1号"));
		AppHost.rowOf(AppHost.findText(group.findViewById(R.id.rv), "西湖大道1号")).performClick(); // Bob's row
		Activity track = AppHost.awaitNext(group);
		AppHost.waitFor(() -> !mapOf(track).markers().isEmpty());
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		group.findViewById(R.id.tv_menu2).performClick();
		Activity positions = AppHost.awaitNext(group);
		AppHost.waitFor(() -> !mapOf(positions).markers().isEmpty());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void theGroupsDistanceHeadingShowsAgainOnceAColleagueIsLocated() throws Exception {
		JSONObject ann = AppHost.user("13900000077", "Ann"), bob = AppHost.user("13900000078", "Bob");
		AppHost.company("杭州公司", ann, bob);
		Activity group = locationGroup("13900000077", "杭州公司", "Bob");
		android.support.v7.widget.RecyclerView rows = group.findViewById(R.id.rv);
		AppHost.waitFor(() -> AppHost.texts(rows).contains("Bob"));
		// nobody has a place yet: the heading of the distances is hidden
		android.view.View distance = group.findViewById(R.id.distance);
		AppHost.settle();
		assertEquals(android.view.View.GONE, distance.getVisibility());
		// Bob agrees and his place reaches the group; Ann pulls the list down
		JSONObject made = backend.store.first("location_groups", "user_id", ann.getString("id"));
		made.put("statuses", new JSONObject().put(bob.getString("id"), "1"));
		String id = made.getString("id");
		backend.store.insert("staff_positions", new JSONObject().put("uid", bob.getString("id")).put("group_id", id).put("address", "西湖大道1号").put("createtime", "2026-12-21 09:00:00"));
		pullDown(group.findViewById(R.id.refreshlayout));
		AppHost.waitFor(() -> AppHost.texts(rows).contains("西湖大道1号"));
		AppHost.settle();
		assertTrue(distance.isShown());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void theGroupsMakerRenamesItRemovesAndAddsMembersAndDeletesIt() throws Exception {
		JSONObject ann = AppHost.user("13900000031", "Ann"), cid = AppHost.user("13900000033", "Cid"), dan = AppHost.user("13900000034", "Dan");
		AppHost.company("杭州公司", ann, AppHost.user("13900000032", "Bob"), cid, dan);
		Activity group = locationGroup("13900000031", "杭州公司", "Bob", "Cid");
		android.support.v7.widget.RecyclerView rows = group.findViewById(R.id.rv);
		AppHost.waitFor(() -> AppHost.texts(rows).contains("Cid"));
		String id = backend.store.first("location_groups", "user_id", ann.getString("id")).getString("id");
		// her own row: no place reported today, so no track (a mistake the track screen checks)
		AppHost.rowOf(AppHost.findText(rows, "Ann")).performClick();
		AppHost.awaitNext(group);
		AppHost.waitFor(() -> "该日期没有轨迹".equals(ShadowToast.getTextOfLatestToast()));

		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		group.findViewById(R.id.rv_groupname).performClick();
		Activity rename = AppHost.awaitNext(group);
		((EditText) rename.findViewById(R.id.edittext)).setText("外勤组");
		rename.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(rename::isFinishing);
		AppHost.returnResult(rename, group);
		assertEquals("外勤组", ((TextView) group.findViewById(R.id.tv_groupname)).getText().toString());
		assertEquals("外勤组", backend.store.first("location_groups", "id", id).getString("name"));

		group.findViewById(R.id.tv_menu1).performClick();
		AppHost.rowOf(AppHost.findText(rows, "Cid")).findViewById(R.id.iv_del).performClick();
		String cidId = cid.getString("id"), danId = dan.getString("id");
		AppHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(backend.store.first("location_groups", "id", id).optJSONArray("members").toString().contains(cidId));
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		AppHost.clickText(group, "Layout add");
		Activity pick = AppHost.awaitNext(group);
		AppHost.scrollToAndClick(pick.findViewById(R.id.teammember_listview), "杭州公司");
		AppHost.waitFor(() -> pick.findViewById(R.id.list) != null);
		AppHost.scrollToAndClick(pick.findViewById(R.id.list), "Dan");
		pick.findViewById(R.id.confirm_btn).performClick();
		ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(pick::isFinishing);
		assertTrue(backend.store.first("location_groups", "id", id).optJSONArray("members").toString().contains(danId));

		group.findViewById(R.id.tv_delete).performClick();
		ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(group::isFinishing);
		assertEquals(null, backend.store.first("location_groups", "id", id));
	}

	/** The maker logs in and asks the colleagues named for their location (Work → 定位, the company, the names); returns the group's screen. */
	private Activity locationGroup(String mobile, String company, String... names) throws Exception {
		backend.store.insert("apps", new JSONObject().put("name", "定位").put("url", "location").put("groups", "办公").put("sort", "1").put("default", "1"));
		grantLocation();
		Activity home = AppHost.logIn(mobile);
		AppHost.tab(home, "工作");
		// The first time, the app shows its instructions page; the next time, the member picker.
		tapMyApp(home, "定位");
		AppHost.awaitNext(home);
		tapMyApp(home, "定位");
		Activity pick = awaitStarted(home, org.lanvavo.dingwork.activity.SelMemberFragmentActivity.class);
		AppHost.scrollToAndClick(pick.findViewById(R.id.teammember_listview), company);
		AppHost.waitFor(() -> pick.findViewById(R.id.list) != null);
		for (String name : names) AppHost.scrollToAndClick(pick.findViewById(R.id.list), name);
		pick.findViewById(R.id.confirm_btn).performClick();
		ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		return AppHost.awaitNext(pick);
	}

	/** A finger pulls the list down from its top and lets go (the screen refreshes). */
	private static void pullDown(android.view.View layout) {
		long t = android.os.SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{android.view.MotionEvent.ACTION_DOWN, 10}, {android.view.MotionEvent.ACTION_MOVE, 100}, {android.view.MotionEvent.ACTION_MOVE, 900}, {android.view.MotionEvent.ACTION_UP, 900}})
			layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 50, (int) e[0], 10, e[1], 0));
	}

	/** The map (AMap, its stand-in) of a screen's map view. */
	private static shadows.ShadowAMap mapOf(Activity screen) {
		return org.robolectric.shadow.api.Shadow.extract(firstOf(screen.getWindow().getDecorView(), com.amap.api.maps.MapView.class).getMap());
	}

	@Test
	public void aGroupExportPicksTwoOfTheGroupsMembers() throws Exception {
		String uid = seedGroup("13900000009");
		backend.store.first("users", "id", uid).put("nickname", "李四");
		JSONObject group = backend.store.first("att_groups", "caption", "总部考勤");
		String third = AppHost.user("13900000102", "王五").getString("id");
		group.getJSONArray("members").put(third);
		AppHost.logIn("13900000009");
		// Nothing in this build opens a group's export (every statistics opener passes user status 4; the attendance
		// page's export needs entrance "2", which no opener passes): started as the statistics screen's export starts it.
		Activity export = AppHost.start(org.lanvavo.dingwork.activity.ExportSignActivity.class, new Intent().putExtra("groupexport", true)
				.putExtra("groupname", "总部考勤").putExtra("groupid", "501").putExtra("schedule_id", group.getInt("id")));
		AppHost.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// The group's members come chosen; a touch on the admin in the chosen strip leaves two.
		AppHost.touch(export.findViewById(R.id.groupnumberlay));
		Activity pick = AppHost.awaitNext(export);
		AppHost.touch(AppHost.row(pick.findViewById(R.id.id_recyclerview), "理员"));
		pick.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(pick, export);
		assertEquals("李四等2人", ((TextView) export.findViewById(R.id.groupnumbername)).getText().toString());
		export.findViewById(R.id.exportbtn).performClick();
		AppHost.waitFor(() -> backend.store.first("att_exports", "user_id", uid) != null);
		assertEquals(new JSONArray().put(uid).put(third).toString(), backend.store.first("att_exports", "user_id", uid).getString("ids"));
	}

	/** The attendance records (a page screen with a search, 搜索同事): a touch on the bar, a word searched over the records, 取消. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theRecordsSearchLooksForAColleagueOverThePageAndCancelClosesIt() throws Exception {
		seedGroup("13900000014");
		Activity manage = AppHost.awaitNext(AppHost.openWorkApp("13900000014", "考勤", "attendance"));
		AppHost.pageCalls(manage, "h5openWebView", "{\"url\":\"records.html\",\"title\":\"考勤记录\",\"isfinish\":\"0\",\"isNeedCache\":\"1\",\"has_search_view\":true,"
				+ "\"search_hint\":\"搜索同事\",\"search_url\":\"http://h5.company.example/dingdinghtml/records_search.html?keyword=\",\"_dscbstub\":\"cb\"}");
		Activity records = AppHost.awaitNext(manage);
		android.webkit.WebView web = AppHost.webView(records);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		android.view.View bar = records.findViewById(R.id.search_lay2);
		EditText key = records.findViewById(R.id.edit_txt);
		assertTrue(bar.isShown() && !key.isShown());
		// the bar shows its hint, and a touch on it starts the search
		AppHost.touch(AppHost.findText(bar, "搜索同事"));
		// the search field and its 取消 take the title's place at the top
		android.graphics.Rect field = new android.graphics.Rect();
		assertTrue(!records.findViewById(R.id.text_title).isShown() && key.getGlobalVisibleRect(field));
		key.setText("张三");
		key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// the search page is asked for the word and shows over the records, below the field
		android.view.ViewGroup results = records.findViewById(R.id.search_web_lay);
		com.tencent.smtt.sdk.WebView found = (com.tencent.smtt.sdk.WebView) results.getChildAt(0);
		assertTrue(shadowOf((android.webkit.WebView) found.getView()).getLastLoadedUrl().endsWith("records_search.html?keyword=张三"));
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the window lays it out
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(found.getGlobalVisibleRect(shown) && shown.top >= field.bottom && shown.height() > records.getWindow().getDecorView().getHeight() / 2);
		AppHost.touch(AppHost.findText((android.view.View) key.getParent(), "取消"));
		assertTrue(records.findViewById(R.id.text_title).isShown() && !key.isShown() && !results.isShown());
	}

	// A colleague refuses a location request by touch; the answered card then offers neither answer.
	@Test
	@Config(qualifiers = "h2000dp")
	public void aRefusedLocationRequestOffersNeitherAnswer() throws Exception {
		AppHost.company("杭州公司", AppHost.user("13900000041", "Ann"), AppHost.user("13900000042", "Bob"));
		Activity group = locationGroup("13900000041", "杭州公司", "Bob");
		AppHost.waitFor(() -> AppHost.texts(group.findViewById(R.id.rv)).contains("等待同意"));
		Activity card = requestCard("13900000042");
		AppHost.waitFor(() -> card.findViewById(R.id.btn_refuse).isShown());
		AppHost.touch(card.findViewById(R.id.btn_refuse));
		AppHost.waitFor(() -> "已拒绝".contentEquals(((TextView) card.findViewById(R.id.btn_status)).getText()) && card.findViewById(R.id.btn_status).isShown());
		assertFalse(card.findViewById(R.id.btn_refuse).isShown() || card.findViewById(R.id.btn_agree).isShown());
	}

	/** The location request's card, opened from its row in the first chat on the phone of mobile. */
	private static Activity requestCard(String mobile) throws Exception {
		Activity home = AppHost.logIn(mobile);
		AppHost.tab(home, "消息");
		android.widget.ListView chats = home.findViewById(R.id.rc_list);
		AppHost.waitFor(() -> chats.getCount() > 0);
		chats.performItemClick(chats.getChildAt(0), 0, 0);
		Intent link = shadowOf(home).getNextStartedActivity();
		while (!"rong".equals(link.getScheme())) link = shadowOf(home).getNextStartedActivity();
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, link);
		AppHost.clickText(chat, chat.getString(R.string.location_Request));
		return AppHost.awaitNext(chat);
	}

	// At a phone's size the rules' time dialog (the page asks for one time) shows 设置 on the window, and a finger on it hands the page the time.
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theRulesTimeDialogFitsAPhoneAndItsSetHandsThePageTheTime() throws Exception {
		seedGroup("13900000051");
		Activity manage = AppHost.awaitNext(AppHost.openWorkApp("13900000051", "考勤", "attendance"));
		AppHost.pageCalls(manage, "h5GetTimeSingle", "{\"_dscbstub\":\"cb5\"}");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.Button set = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
		int[] at = new int[2];
		set.getLocationOnScreen(at);
		assertEquals("设置", set.getText().toString());
		assertTrue(set.isShown() && at[1] + set.getHeight() <= manage.getResources().getDisplayMetrics().heightPixels);
		android.widget.DatePicker date = dialog.findViewById(R.id.datepicker);
		android.widget.TimePicker time = dialog.findViewById(R.id.timepicker);
		String picked = String.format("%d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), time.getHour(), time.getMinute());
		// The wheels' digits stand out from the dialog's background (a contrast of at least 4.5:1).
		android.content.res.TypedArray theme = dialog.getContext().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
		float behind = android.graphics.Color.luminance(theme.getColor(0, 0));
		theme.recycle();
		for (android.view.View picker : new android.view.View[] {date, time}) {
			float digits = android.graphics.Color.luminance(((TextView) picker.findViewById(android.content.res.Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"))).getCurrentTextColor());
			assertTrue((Math.max(digits, behind) + 0.05f) / (Math.min(digits, behind) + 0.05f) >= 4.5f);
		}
		AppHost.touch(set);
		AppHost.waitFor(() -> AppHost.toPage(manage).contains("cb5") && AppHost.toPage(manage).contains(picked));
	}

	// The rules' time dialog, its day and hour wheels turned by a finger and then cancelled, opens again on the time it had and hands the page that time.
	@Test
	public void theRulesTimeDialogCancelledAfterTurningItsWheelsOpensAgainOnTheTimeItHad() throws Exception {
		seedGroup("13900000052");
		Activity manage = AppHost.awaitNext(AppHost.openWorkApp("13900000052", "考勤", "attendance"));
		AppHost.pageCalls(manage, "h5GetTimeSingle", "{\"_dscbstub\":\"cb6\"}");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.DatePicker date = dialog.findViewById(R.id.datepicker);
		android.widget.TimePicker time = dialog.findViewById(R.id.timepicker);
		String had = String.format("%d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), time.getHour(), time.getMinute());
		int day = date.getDayOfMonth(), hour = time.getHour();
		for (android.view.View wheel : new android.view.View[] {date.findViewById(android.content.res.Resources.getSystem().getIdentifier("day", "id", "android")),
				time.findViewById(android.content.res.Resources.getSystem().getIdentifier("hour", "id", "android"))}) {
			float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
			for (float[] move : new float[][] {{android.view.MotionEvent.ACTION_DOWN, y}, {android.view.MotionEvent.ACTION_MOVE, y - 40},
					{android.view.MotionEvent.ACTION_MOVE, y - 40 - wheel.getHeight()}, {android.view.MotionEvent.ACTION_UP, y - 40 - wheel.getHeight()}}) {
				wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, (int) move[0], x, move[1], 0));
			}
		}
		assertTrue(date.getDayOfMonth() != day && time.getHour() != hour);
		AppHost.touch(dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
		AppHost.pageCalls(manage, "h5GetTimeSingle", "{\"_dscbstub\":\"cb7\"}");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.touch(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		AppHost.waitFor(() -> AppHost.toPage(manage).contains("cb7") && AppHost.toPage(manage).contains(had));
	}

	// A page whose group has no place yet hands the picker "0" coordinates (no
	// coordinate); the picker selects the place found nearby, and confirming hands that place on.
	@Test
	public void thePlacePickerGivenNoCoordinatesConfirmsThePlaceNearby() throws Exception {
		seedGroup("13900000071");
		ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		grantLocation();
		Activity manage = AppHost.awaitNext(AppHost.openWorkApp("13900000071", "考勤", "attendance"));
		AppHost.pageCalls(manage, "h5workAttendanceLocation", "{\"isOpen\":\"1\",\"workAttendanceLocation\":{\"latitude\":\"0\",\"longitude\":\"0\"},\"_dscbstub\":\"cb\"}");
		Activity picker = AppHost.awaitNext(manage);
		AppHost.waitFor(() -> AppHost.texts(picker.findViewById(R.id.listview)).contains("西湖大道1号"));
		picker.findViewById(R.id.button_title_right).performClick();
		AppHost.returnResult(picker, manage);
		assertTrue(AppHost.toPage(manage).replace("\\", "").contains("\"name\":\"西湖大道1号\",\"location\":\"西湖大道1号\",\"latitude\":\"30.2741\""));
	}

	// The page asks for my records of one team; the record screen lists that
	// team's group, not the group of another team.
	@Test
	public void myRecordsAskedForByTheirTeamListThatTeamsGroup() throws Exception {
		String uid = seedGroup("13900000072");
		backend.store.insert("att_groups", new JSONObject().put("caption", "分部考勤").put("team_id", "502")
				.put("admin", uid).put("create_time", "2026-01-01").put("members", new JSONArray().put(uid))
				.put("rules", new JSONArray().put(new JSONObject().put("type", "0").put("require_time", "23:58:00"))));
		Activity manage = AppHost.awaitNext(AppHost.openWorkApp("13900000072", "考勤", "attendance"));
		AppHost.pageCalls(manage, "toMineAttHistory", "{\"team_id\":\"502\",\"_dscbstub\":\"cb\"}");
		Activity history = AppHost.awaitNext(manage);
		AppHost.waitFor(() -> AppHost.shownText(history.findViewById(R.id.listview), "分部考勤") != null);
		assertTrue(AppHost.shownText(history.findViewById(R.id.listview), "总部考勤") == null);
	}

	/**
	 * Nothing that runs opens the approval types (the chat's approve plugin answers a request that no screen makes), so
	 * they are started as the plugin starts them; their guide leads to my apps and on to the management center. There
	 * the admins of an attendance group are asked for in a company where I am an employee (refused), then in my own
	 * company: the picker opens, titled with my company.
	 */
	@Test
	public void theManagementCenterSetsAGroupsAdminsAsItsOwnCompanyAllows() throws Exception {
		JSONObject me = AppHost.user("13900000019", "Meg"), ann = AppHost.user("13900000020", "Ann");
		JSONObject theirs = AppHost.company("甲公司", ann, me), mine = AppHost.company("乙公司", me, ann);
		String uid = me.getString("id"), theirId = theirs.getString("id"), mineId = mine.getString("id");
		JSONArray flows = new JSONArray();
		for (JSONObject c : new JSONObject[] {theirs, mine}) {
			JSONObject g = backend.store.insert("att_groups", new JSONObject().put("caption", c.getString("nickname") + "考勤").put("team_id", c.getString("id"))
					.put("admin", ann.getString("id")).put("create_time", "2026-01-01").put("members", new JSONArray().put(ann.getString("id")).put(uid)).put("rules", new JSONArray()));
			flows.put(new JSONObject().put("id", g.getString("id")).put("type", "kaoqin").put("title", g.getString("caption")).put("status", "0")
					.put("tid", c.getString("id")).put("fullname", c.getString("nickname")).put("group_type", "2").put("is_admin", 1));
		}
		@SuppressWarnings("unchecked")
		Backend.Route everyone = ((java.util.Map<String, Backend.Route>) org.robolectric.util.ReflectionHelpers.getField(backend, "routes")).get("Public/userAllv2");
		// the management center's call (it names me, not my session) lists the attendance groups of my companies
		backend.on("Public/userAllv2", r -> r.get("token") != null ? everyone.handle(r) : Reply.infor(flows));
		try {
			Activity home = AppHost.logIn("13900000019");
			// my contacts have come (the contacts tab seen once)
			AppHost.tab(home, "联系人");
			org.lanvavo.dingwork.db.GroupListDBClient groups = org.lanvavo.dingwork.db.GroupListDBClient.get(home);
			AppHost.waitFor(() -> groups.select(theirId, uid) != null && groups.select(mineId, uid) != null && !org.lanvavo.dingwork.db.PersionDBClient.get(home).isEmpty()
					&& org.lanvavo.dingwork.db.AllUserDBClient.get(home, uid).getCompanyManager(uid, mineId) != null);
			Activity types = AppHost.start(org.lanvavo.dingwork.activity.ApproveTypeActivity.class, new Intent().putExtra("entry", "4").putExtra("from", 3)
					.putExtra("groupinfo", groups.select(mineId, uid)));
			AppHost.touch(types.findViewById(R.id.button_title_right));
			Activity guide = AppHost.awaitNext(types);
			AppHost.pageCalls(guide, "h5GuideFinished", "{\"type\":\"16\",\"_dscbstub\":\"cb\"}");
			shadowOf(android.os.Looper.getMainLooper()).idle();
			AppHost.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.close));
			Activity apps = AppHost.awaitNext(guide);
			AppHost.touch(apps.findViewById(R.id.myAppListManageSettingLl));
			Activity manage = AppHost.awaitNext(apps);
			android.view.View rows = manage.findViewById(R.id.manageSettingRcv);
			AppHost.waitFor(() -> AppHost.findText(rows, "乙公司考勤") != null);
			// their company's group: I am no manager there
			AppHost.touch(AppHost.rowOf(AppHost.findText(rows, "甲公司考勤")));
			AppHost.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.addMemory));
			AppHost.waitFor(() -> "您没有权限设置管理员".equals(ShadowToast.getTextOfLatestToast()));
			// my company's group
			AppHost.touch(AppHost.rowOf(AppHost.findText(rows, "乙公司考勤")));
			AppHost.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.addMemory));
			Activity picker = AppHost.awaitNext(manage);
			AppHost.waitFor(() -> picker.findViewById(R.id.title_txt) != null && picker.findViewById(R.id.title_txt).isShown());
			assertEquals("乙公司", ((TextView) picker.findViewById(R.id.title_txt)).getText().toString());
		} finally {
			backend.on("Public/userAllv2", everyone);
		}
	}
}
