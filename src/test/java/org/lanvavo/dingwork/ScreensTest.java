/*
 * Robolectric tests that walk the app's screens the way a user would, seed a backend store
 * directly, and then wait until a screen shows the expected text or the store holds the expected
 * row. setUp clears the store and the OAuth token, nulls two static singletons by reflection and
 * re-initialises the background sender, so no test inherits state from an earlier one. settle ends
 * the AppHost session afterwards. The tests build users, companies and departments with AppHost
 * helpers and department(), log in, and navigate by clicks, popup items and awaitNext. They check
 * results through backend.store, view texts, a private activity field or the IM client's recent
 * messages.
 */
package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Screens that stopped on their placeholder layouts, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Set in setUp from AppHost.backend(); tests seed its store and read it back directly, without
	 * going through the app.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppHost.backend();
		// Emptied first so first() and find() lookups can only match rows made by the running
		// test.
		backend.store.clear();
		// Drops any token saved by an earlier test's login, so logIn starts from a logged-out app.
		xtom.frame.OAuthManager.getInstance().clearToken(RuntimeEnvironment.getApplication());
		// Each test starts as a new process, without the last test's local broadcast receivers.
		java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		// The field is private and static, so it must be made accessible before it can be written.
		local.setAccessible(true);
		// The target is null because the field is static; the next
		// LocalBroadcastManager.getInstance builds a fresh instance.
		local.set(null, null);
		// So is the background sender (a singleton made once per JVM) that saves a note.
		java.lang.reflect.Field netter = DingBackgroundNetter.class.getDeclaredField("mNetterInstance");
		netter.setAccessible(true);
		netter.set(null, null);
		// Called right after the reset; the Robolectric application is cast to
		// DingdingApplication, so that cast fails if the test application is of another type.
		DingBackgroundNetter.init((DingdingApplication) RuntimeEnvironment.getApplication());
	}

	@org.junit.After
	public void settle() {
		// JUnit runs this after every test, also after a failed one, so a failing test still ends
		// its session.
		AppHost.end();
	}

	@Test
	public void theOrgChartDrawsTheCompanyFromTheMembersMenu() throws Exception {
		JSONObject boss = AppHost.user("13900005011", "李四");
		JSONObject me = AppHost.user("13900005012", "王五");
		// Two members, so the chart's company node is expected to read "(2)".
		JSONObject company = AppHost.company("青松科技", boss, me);
		// The department is created with an empty members array, which gives the "(0)" checked
		// below.
		department(company, "研发部");
		Activity home = AppHost.logIn("13900005012");
		Activity members = AppHost.openMembers(home, "青松科技");
		members.findViewById(R.id.button_title_right).performClick();
		// The latest popup is the menu opened by the title bar's right button; its option1_2 item
		// opens the chart screen.
		shadowOf(members.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_2).performClick();
		Activity chart = AppHost.awaitNext(members);
		android.widget.ImageView drawn = chart.findViewById(R.id.img);
		// Waits until the ImageView holds a PictureDrawable, so the SVG has been rendered before
		// the string is read.
		AppHost.waitFor(() -> drawn.getDrawable() instanceof android.graphics.drawable.PictureDrawable);
		// ReflectionHelpers reads the activity's private svg_string field.
		String svg = org.robolectric.util.ReflectionHelpers.getField(chart, "svg_string"); // what the picture is drawn from
		// The SVG is passed as the assertion message, so a failure prints what was drawn.
		assertTrue(svg, svg.contains("青松科技 (2)") && svg.contains("研发部 (0)"));
	}

	// A team's code, shown to the camera from "join a team or company", opens the team's page; the user applies from it.
	@Test
	public void scanATeamsCodeAndApplyFromItsPage() throws Exception {
		JSONObject lead = AppHost.user("13900005022", "李四");
		// group_type is set to 0 here, where department() sets 1.
		JSONObject team = AppHost.company("飞鹰小队", lead).put("group_type", 0);
		// The shown code is 10000 plus the numeric id. For example, id 7 gives "10007", which the
		// team page must show next to the name.
		String id = team.getString("id"), code = String.valueOf(10000 + team.getInt("id"));
		Activity home = AppHost.logIn("13900005021");
		// Granted before the scan screen opens, so it finds the camera permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		// the device's player, for the scan's beep
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
		Activity join = AppHost.contactsMenu(home, R.id.option1_2);
		// The scan entry is clicked only once the join screen shows it.
		AppHost.waitFor(() -> join.findViewById(R.id.join_team_scan).isShown());
		join.findViewById(R.id.join_team_scan).performClick();
		Activity scan = AppHost.awaitNext(join);
		// the device makes the camera's preview surface, and the camera sees the team's code (as its QR code screen makes it)
		android.view.SurfaceView preview = scan.findViewById(R.id.preview_view);
		// Robolectric creates no surface by itself, so every registered callback gets
		// surfaceCreated by hand, as a device would call it.
		for (android.view.SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
		// The payload carries the group code and the lead's id as query parameters, encoded into a
		// 200 by 200 matrix.
		com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode("?group_code=" + code + "&user_code=" + lead.getString("id"), com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
		// Set bits become opaque black pixels and clear bits opaque white ones.
		for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) picture.setPixel(x, y, qr.get(x, y) ? 0xff000000 : 0xffffffff);
		com.zxing.camera.CameraManager.get().show(picture);
		Activity page = AppHost.awaitNext(scan);
		// The page must show both the team's name and its code.
		AppHost.waitFor(() -> AppHost.texts(page.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("飞鹰小队", code)));
		page.findViewById(R.id.add_lay).performClick();
		Activity apply = AppHost.awaitNext(page);
		apply.findViewById(R.id.button_title_right).performClick();
		// The application counts as sent once the store holds an applications row whose node_id is
		// the team's id.
		AppHost.waitFor(() -> backend.store.first("applications", "node_id", id) != null);
	}

	@Test
	public void aCompanysCreatorClosingTheAccountSeesWhyNot() throws Exception {
		JSONObject me = AppHost.user("13900005041", "赵六");
		AppHost.company("星河科技", me);
		// Two companies created by the same user, so the reasons list is expected to hold one line
		// for each.
		AppHost.company("云帆科技", me);
		Activity home = AppHost.logIn("13900005041");
		AppHost.tab(home, "我");
		// Runs the tab switch's pending main-thread work, so the settings entry exists before it
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_setting).performClick();
		Activity settings = AppHost.awaitNext(home);
		settings.findViewById(R.id.setting_account_lay).performClick();
		Activity account = AppHost.awaitNext(settings);
		account.findViewById(R.id.logOffBt).performClick();
		Activity logOff = AppHost.awaitNext(account);
		// Both screens use the id logOffBt; the second click confirms on the log-off screen.
		logOff.findViewById(R.id.logOffBt).performClick();
		Activity why = AppHost.awaitNext(logOff);
		RecyclerView reasons = why.findViewById(R.id.recyclerView);
		AppHost.waitFor(() -> AppHost.texts(reasons).containsAll(java.util.Arrays.asList(
				"您是企业「星河科技」的创建者，请先转让或解散该企业", "您是企业「云帆科技」的创建者，请先转让或解散该企业")));
	}

	@Test
	public void shareANoteToACompanyPickedInTheOnePicker() throws Exception {
		JSONObject me = AppHost.user("13900005062", "王五");
		JSONObject company = AppHost.company("长风科技", me);
		Activity home = AppHost.logIn("13900005062");
		org.lanvavo.dingwork.util.AppUtil.sendNote(home);
		Activity note = AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText("Quarterly plan");
		note.findViewById(R.id.to_task_btn).performClick();
		// temp4 in the popup opened by to_task_btn leads to the picker.
		shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.temp4).performClick();
		Activity picker = AppHost.awaitNext(note);
		RecyclerView choices = picker.findViewById(R.id.teammember_listview);
		// The company's row may lie outside the visible part of the list, so the helper scrolls to
		// it before clicking.
		AppHost.scrollToAndClick(choices, "长风科技");
		// The picker's result is handed back to the note screen, as onActivityResult would receive
		// it.
		AppHost.returnResult(picker, note);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		// Shared once the IM client holds at least one recent message in the GROUP conversation
		// whose target is the company's id.
		AppHost.waitFor(() -> !io.rong.imlib.RongIMClient.getInstance().getLatestMessages(
				io.rong.imlib.model.Conversation.ConversationType.GROUP, company.optString("id"), 10).isEmpty());
	}

	// Nothing in the app opens the notice list; it is started as its manifest entry allows.
	@Test
	public void theNoticeListShowsATeamsNotices() throws Exception {
		JSONObject me = AppHost.user("13900005081", "周八");
		JSONObject company = AppHost.company("清泉科技", me);
		// Each notice is stored with empty image and reader lists, under the company's
		// workgroup_id.
		for (String title : new String[] {"年会通知", "放假通知"})
			backend.store.insert("notices", new JSONObject().put("workgroup_id", company.getString("id")).put("title", title)
					.put("content", title).put("create_uid", me.getString("id")).put("create_nickname", "周八")
					.put("create_time", "2026-12-01 09:00:00").put("images_list", new JSONArray()).put("read_uids", new JSONArray()));
		AppHost.logIn("13900005081");
		// Started directly with only the workgroup_id extra.
		Activity notices = AppHost.start(org.lanvavo.dingwork.activity.GongGaoListActivity.class,
				new android.content.Intent().putExtra("workgroup_id", company.getString("id")));
		AppHost.waitFor(() -> AppHost.texts(notices.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("年会通知", "放假通知")));
	}

	/**
	 * Inserts a department under the company. Both parent_id and company_id point at the company,
	 * group_type is 1 and the members list is empty. The id assigned by the store is copied into
	 * group_id on the returned object.
	 */
	private JSONObject department(JSONObject company, String name) throws Exception {
		JSONObject d = backend.store.insert("workgroups", new JSONObject().put("nickname", name).put("group_type", 1)
				.put("parent_id", company.getString("id")).put("company_id", company.getString("id")).put("members", new JSONArray()));
		return d.put("group_id", d.getString("id"));
	}

	// The admin moves an ungrouped member from the org chart; the departments to move to
	// open (that screen's search bar, app_bar, stands in a CoordinatorLayout).
	@Test
	public void movingAnUngroupedMemberOffersTheCompanysDepartments() throws Exception {
		JSONObject me = AppHost.user("13900005101", "韩一");
		// The second member is put in no department, so the chart gets a row for ungrouped
		// members.
		department(AppHost.company("北辰科技", me, AppHost.user("13900005102", "杨二")), "研发部");
		Activity home = AppHost.logIn("13900005101");
		Activity chart = AppHost.openMembers(home, "北辰科技");
		RecyclerView rows = chart.findViewById(R.id.list);
		// the row of the members in no department
		AppHost.waitFor(() -> {
			// The ungrouped row is the only one with a nodepnumber view. performClick returns
			// false while no click listener is set, so the wait keeps polling until the row is
			// bound.
			for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(R.id.nodepnumber) != null) return rows.getChildAt(i).performClick();
			return false;
		});
		Activity ungrouped = AppHost.awaitNext(chart);
		ungrouped.findViewById(R.id.button_title_right).performClick();
		// option1_1 in the ungrouped screen's menu opens the move screen.
		shadowOf(ungrouped.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_1).performClick();
		Activity move = AppHost.awaitNext(ungrouped);
		AppHost.clickText(move, "杨二");
		move.findViewById(R.id.savebtn).performClick();
		Activity departments = AppHost.awaitNext(move);
		// Passes once the list offered after saving includes the company's department.
		AppHost.waitFor(() -> AppHost.listTexts(departments.findViewById(R.id.list)).contains("研发部"));
	}

	// Screens whose openers no path of the app reaches, started with what their openers give
	// them: the account check at login (LoginActivity.verifyPhone follows a temp-token reply that no
	// request asks for), the sign-in survey (QianDaomMapActivity asks for the survey result nowhere)
	// and the company's rules (nothing opens them).
	@Test
	public void theAccountCheckTheSignInSurveyAndTheCompanysRulesOpen() throws Exception {
		JSONObject me = AppHost.user("13900005111", "朱三");
		JSONObject company = AppHost.company("南山科技", me);
		Activity verify = AppHost.start(org.lanvavo.dingwork.activity.VerifyAccountActivity.class, new android.content.Intent()
				.putExtra("user_mobile", "13900005111").putExtra("uidInfo", new org.lanvavo.dingwork.entity.UidInfo(me.getString("id"), "朱三", "")));
		AppHost.waitShows(verify, "Goto register");
		AppHost.logIn("13900005111");
		String survey = "https://h5.example/survey/survey.html";
		Activity tip = AppHost.start(org.lanvavo.dingwork.activity.ShowTipNoTitleActivity.class, new android.content.Intent().putExtra("weburl", survey));
		// The web view must have loaded exactly the URL given as the weburl extra.
		assertEquals(survey, shadowOf(AppHost.webView(tip)).getLastLoadedUrl());
		Activity rules = AppHost.start(org.lanvavo.dingwork.activity.CompanySystemActivity.class,
				new android.content.Intent().putExtra("groupid", company.getString("id")).putExtra("role", "admin"));
		AppHost.waitShows(rules, "制度");
	}

	// The company's rules searched, then pulled to reload (a rule added meanwhile): the list still shows only
	// the matches, and a long press deletes the rule pressed, not another.
	@Test
	public void aSearchedRuleReloadedByAPullIsTheOneDeleted() throws Exception {
		JSONObject me = AppHost.user("13900005121", "朱三");
		JSONObject company = AppHost.company("东湖科技", me);
		java.util.List<JSONObject> made = new java.util.ArrayList<>();
		// Three rules are prepared, but only the first two are stored before the screen opens.
		for (String title : new String[] {"年假制度", "报销制度", "报销补充制度"})
			made.add(new JSONObject().put("workgroup_id", company.getString("id")).put("title", title).put("userNick", "朱三")
					.put("postUID", me.getString("id")).put("image", "rules/" + title + ".png").put("image_str", "rules/" + title + ".png")
					.put("file_size", 1024).put("create_time", "2026-12-01 09:00:00"));
		backend.store.insert("company_rules", made.get(0));
		backend.store.insert("company_rules", made.get(1));
		AppHost.logIn("13900005121");
		Activity rules = AppHost.start(org.lanvavo.dingwork.activity.CompanySystemActivity.class,
				new android.content.Intent().putExtra("groupid", company.getString("id")).putExtra("role", "admin"));
		RecyclerView list = rules.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("年假制度", "报销制度")));
		((EditText) rules.findViewById(R.id.exittxt)).setText("报销");
		// The filter has applied once the unmatched rule is gone.
		AppHost.waitFor(() -> !AppHost.listTexts(list).contains("年假制度"));
		// Added behind the screen's back, so only the pull below can bring it in.
		backend.store.insert("company_rules", made.get(2));
		// A downward drag of 300 on the list triggers its pull-to-reload.
		AppHost.drag(list, 300);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("报销补充制度"));
		// Only texts ending in "制度" are kept, which drops other texts of each row. After the
		// reload, the list must still hold only the two matches, in order.
		assertEquals(java.util.Arrays.asList("报销制度", "报销补充制度"),
				AppHost.listTexts(list).stream().filter(t -> t.endsWith("制度")).collect(java.util.stream.Collectors.toList()));
		// A long press of 1000 ms on the shown "报销制度" row opens the delete confirmation.
		AppHost.press(AppHost.shownText(list, "报销制度"), 1000);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		// The store goes from three rules to two once the delete reaches it.
		AppHost.waitFor(() -> backend.store.find("company_rules", x -> true).size() == 2);
		// Neither of the two remaining rows has the pressed title, so the deleted row was the one
		// pressed.
		assertEquals(2, backend.store.find("company_rules", x -> !"报销制度".equals(x.optString("title"))).size());
	}
}
