package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.CoreRoutes;

/** Screens that stopped on their placeholder layouts, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppHost.backend();
		backend.store.clear();
		xtom.frame.OAuthManager.getInstance().clearToken(RuntimeEnvironment.getApplication());
		// Each test starts as a new process, without the last test's local broadcast receivers.
		java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		local.setAccessible(true);
		local.set(null, null);
		// So is the background sender (a singleton made once per JVM) that saves a note.
		java.lang.reflect.Field netter = DingBackgroundNetter.class.getDeclaredField("mNetterInstance");
		netter.setAccessible(true);
		netter.set(null, null);
		DingBackgroundNetter.init((DingdingApplication) RuntimeEnvironment.getApplication());
	}

	@Test
	public void theLoginScreenShowsItsPasswordSwitchAndSwitchesToPasswordLogin() {
		Activity login = AppHost.awaitNext(AppHost.start(org.lanvavo.dingwork.activity.StartActivity.class, null));
		View toPassword = login.findViewById(R.id.passwordlogin);
		assertTrue(toPassword.isShown() && toPassword.getHeight() > 0);
		toPassword.performClick();
		assertEquals("输入密码", ((EditText) login.findViewById(R.id.password)).getHint().toString());
		assertEquals("登录", ((TextView) login.findViewById(R.id.login)).getText().toString());
	}

	@Test
	public void aFeedWithTwoPostsShowsBoth() throws Exception {
		JSONObject tech = backend.store.insert("info_channels", new JSONObject().put("name", "科技").put("is_delete", "0").put("is_default", "1"));
		for (String title : new String[] {"Chips get smaller", "Batteries last longer"})
			backend.store.insert("info_articles", new JSONObject().put("channel", tech.getString("id")).put("title", title)
					.put("type", "article").put("author", "Tech Daily").put("article_time", "2026-12-01 08:00:00"));
		Activity home = AppHost.logIn("13900005001");
		android.support.v4.view.ViewPager pager = infoTab(home);
		AppHost.waitFor(() -> AppHost.texts(pager).containsAll(java.util.Arrays.asList("Chips get smaller", "Batteries last longer")));
	}

	@Test
	public void chooseACityOnTheInfoTabsLocalChannel() throws Exception {
		backend.store.insert("info_channels", new JSONObject().put("id", "10010").put("name", "本地").put("is_delete", "0").put("is_default", "1"));
		Activity home = AppHost.logIn("13900005002");
		android.support.v4.view.ViewPager pager = infoTab(home);
		AppHost.waitFor(() -> pager.findViewById(R.id.tv_choosecity) != null && pager.findViewById(R.id.tv_choosecity).isShown());
		pager.findViewById(R.id.tv_choosecity).performClick();
		Activity cities = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(cities.findViewById(R.id.rv_city), "杭州");
		shadowOf(home).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("杭州", xtom.frame.util.PreferenceUtil.getString2(home, "currentcity"));
	}

	@Test
	public void theMembershipCardOpensFromMyCollege() throws Exception {
		Activity home = AppHost.logIn("13900005003");
		home.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_ddxy).performClick();
		Activity college = AppHost.awaitNext(home);
		college.findViewById(R.id.membershipCard).performClick();
		assertEquals(org.lanvavo.dingwork.schoolCollege.activity.MyMembershipCardActivity.class.getName(),
				AppHost.awaitNext(college).getClass().getName());
	}

	@Test
	public void theOrgChartDrawsTheCompanyFromTheMembersMenu() throws Exception {
		JSONObject boss = CoreRoutes.signUp(backend.store, "13900005011").put("nickname", "李四");
		JSONObject me = CoreRoutes.signUp(backend.store, "13900005012").put("nickname", "王五");
		JSONObject company = company("青松科技", boss, me);
		department(company, "研发部");
		Activity home = AppHost.logIn("13900005012");
		Activity members = openMembers(home, "青松科技");
		members.findViewById(R.id.button_title_right).performClick();
		shadowOf(members.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_2).performClick();
		Activity chart = AppHost.awaitNext(members);
		android.widget.ImageView drawn = chart.findViewById(R.id.img);
		AppHost.waitFor(() -> drawn.getDrawable() instanceof android.graphics.drawable.PictureDrawable);
	}

	@Test
	public void scanACodeFromJoinATeamOrCompany() throws Exception {
		Activity home = AppHost.logIn("13900005021");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		// the device's player, for the scan's beep
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
		home.findViewById(R.id.tab_contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.button_title_right).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_2).performClick();
		Activity join = AppHost.awaitNext(home);
		AppHost.waitFor(() -> join.findViewById(R.id.join_team_scan).isShown());
		join.findViewById(R.id.join_team_scan).performClick();
		org.lanvavo.dingwork.activity.CaptureActivity scan = (org.lanvavo.dingwork.activity.CaptureActivity) AppHost.awaitNext(join);
		// the device makes the camera's preview surface, and the camera reads a code
		android.view.SurfaceView preview = scan.findViewById(R.id.preview_view);
		for (android.view.SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
		scan.getHandler().obtainMessage(com.zxing.decoding.CaptureActivityHandler.DECODE_SUCCEEDED, "TEAM-8812").sendToTarget();
		Activity result = AppHost.awaitNext(scan);
		AppHost.waitFor(() -> AppHost.texts(result.getWindow().getDecorView()).contains("TEAM-8812"));
	}

	@Test
	public void searchTheBusinessChannelAndOpenACompanysPage() throws Exception {
		for (String name : new String[] {"推荐", "科技", "体育", "财经", "商讯"})
			backend.store.insert("info_channels", new JSONObject().put("name", name).put("is_delete", "0").put("is_default", "1"));
		backend.store.insert("directory_companies", new JSONObject().put("companyName", "Lotus Tea Co").put("creditCode", "91330106LOTUS")
				.put("legalPerson", "Wang Lan").put("regCapital", "100万").put("establishTime", "2015-03-01"));
		backend.store.insert("directory_companies", new JSONObject().put("companyName", "Lotus Silk Co").put("creditCode", "91330106SILK")
				.put("legalPerson", "Li Song").put("regCapital", "500万").put("establishTime", "2009-07-12"));
		Activity home = AppHost.logIn("13900005031");
		android.support.v4.view.ViewPager pager = infoTab(home);
		pager.setCurrentItem(4); // a swipe to the business channel
		AppHost.waitFor(() -> pager.findViewById(R.id.search_lay2) != null && pager.findViewById(R.id.search_lay2).isShown());
		pager.findViewById(R.id.search_lay2).performClick();
		Activity search = AppHost.awaitNext(home);
		EditText box = search.findViewById(R.id.edit_txt);
		box.setText("Lotus");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		RecyclerView results = search.findViewById(R.id.searchResultRcv);
		AppHost.waitFor(() -> AppHost.texts(results).containsAll(java.util.Arrays.asList("Lotus Tea Co", "Lotus Silk Co")));
		AppHost.scrollToAndClick(results, "Lotus Silk Co");
		Activity page = AppHost.awaitNext(search);
		wendu.dsbridge.DWebView web = page.findViewById(R.id.webview);
		AppHost.waitFor(() -> String.valueOf(web.getUrl()).endsWith("creditcode=91330106SILK"));
		assertTrue(page.findViewById(R.id.et_sendmessage) != null);
	}

	@Test
	public void aCompanysCreatorClosingTheAccountSeesWhyNot() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900005041").put("nickname", "赵六");
		company("星河科技", me);
		company("云帆科技", me);
		Activity home = AppHost.logIn("13900005041");
		home.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_setting).performClick();
		Activity settings = AppHost.awaitNext(home);
		settings.findViewById(R.id.setting_account_lay).performClick();
		Activity account = AppHost.awaitNext(settings);
		account.findViewById(R.id.logOffBt).performClick();
		Activity logOff = AppHost.awaitNext(account);
		logOff.findViewById(R.id.logOffBt).performClick();
		Activity why = AppHost.awaitNext(logOff);
		RecyclerView reasons = why.findViewById(R.id.recyclerView);
		AppHost.waitFor(() -> AppHost.texts(reasons).containsAll(java.util.Arrays.asList(
				"您是企业「星河科技」的创建者，请先转让或解散该企业", "您是企业「云帆科技」的创建者，请先转让或解散该企业")));
	}

	@Test
	public void aColleaguesApprovalsFromTheirProfile() throws Exception {
		JSONObject boss = CoreRoutes.signUp(backend.store, "13900005051").put("nickname", "李四");
		JSONObject me = CoreRoutes.signUp(backend.store, "13900005052").put("nickname", "王五");
		company("明月科技", boss, me);
		approval(boss, me, "出差申请");
		approval(boss, me, "采购申请");
		Activity profile = openProfile(AppHost.logIn("13900005052"), "明月科技", "李四");
		clickShown(profile, R.id.allapprovelay, R.id.myapprovelay2);
		Activity approvals = AppHost.awaitNext(profile);
		AppHost.waitFor(() -> AppHost.texts(approvals.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("出差申请", "采购申请")));
	}

	@Test
	public void shareANoteToACompanyPickedInTheOnePicker() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900005062").put("nickname", "王五");
		JSONObject company = company("长风科技", me);
		Activity home = AppHost.logIn("13900005062");
		org.lanvavo.dingwork.util.AppUtil.sendNote(home);
		Activity note = AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText("Quarterly plan");
		note.findViewById(R.id.to_task_btn).performClick();
		shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.temp4).performClick();
		Activity picker = AppHost.awaitNext(note);
		RecyclerView choices = picker.findViewById(R.id.teammember_listview);
		AppHost.scrollToAndClick(choices, "长风科技");
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> !io.rong.imlib.RongIMClient.getInstance().getLatestMessages(
				io.rong.imlib.model.Conversation.ConversationType.GROUP, company.optString("id"), 10).isEmpty());
	}

	// Nothing in the app opens the notice list; it is started as its manifest entry allows.
	@Test
	public void theNoticeListShowsATeamsNotices() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900005081").put("nickname", "周八");
		JSONObject company = company("清泉科技", me);
		for (String title : new String[] {"年会通知", "放假通知"})
			backend.store.insert("notices", new JSONObject().put("workgroup_id", company.getString("id")).put("title", title)
					.put("content", title).put("create_uid", me.getString("id")).put("create_nickname", "周八")
					.put("create_time", "2026-12-01 09:00:00").put("images_list", new JSONArray()).put("read_uids", new JSONArray()));
		AppHost.logIn("13900005081");
		Activity notices = AppHost.start(org.lanvavo.dingwork.activity.GongGaoListActivity.class,
				new android.content.Intent().putExtra("workgroup_id", company.getString("id")));
		AppHost.waitFor(() -> AppHost.texts(notices.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("年会通知", "放假通知")));
	}

	/** The info tab's channel pager. */
	private static android.support.v4.view.ViewPager infoTab(Activity home) {
		home.findViewById(R.id.tab_info).performClick();
		AppHost.waitFor(() -> home.findViewById(R.id.viewPager) != null);
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewPager);
		AppHost.waitFor(() -> pager.getAdapter() != null);
		return pager;
	}

	/** A company (workgroup of type 2) made by the creator, with the others joined as employees. */
	private JSONObject company(String name, JSONObject creator, JSONObject... joined) throws Exception {
		JSONArray uids = new JSONArray().put(creator.getString("id"));
		JSONObject c = backend.store.insert("workgroups", new JSONObject().put("nickname", name).put("short_name", name)
				.put("group_type", 2).put("parent_id", "0").put("creator", creator.getString("id")).put("members", uids));
		c.put("group_id", c.getString("id")).put("company_id", c.getString("id"));
		backend.store.insert("members", new JSONObject().put("company_id", c.getString("id")).put("uid", creator.getString("id"))
				.put("role", "admin").put("node_id", c.getString("id")));
		for (JSONObject u : joined) {
			uids.put(u.getString("id"));
			backend.store.insert("members", new JSONObject().put("company_id", c.getString("id")).put("uid", u.getString("id"))
					.put("role", "employee").put("node_id", c.getString("id")));
		}
		return c;
	}

	private JSONObject department(JSONObject company, String name) throws Exception {
		JSONObject d = backend.store.insert("workgroups", new JSONObject().put("nickname", name).put("group_type", 1)
				.put("parent_id", company.getString("id")).put("company_id", company.getString("id")).put("members", new JSONArray()));
		return d.put("group_id", d.getString("id"));
	}

	private JSONObject approval(JSONObject sender, JSONObject approver, String title) throws Exception {
		return backend.store.insert("approvals", new JSONObject().put("post_uid", sender.getString("id")).put("tid", "500")
				.put("title", title).put("content", title + " 三天").put("approve_type", 0).put("approve_status", "0")
				.put("create_time", "2026-12-17 09:00:00")
				.put("approvers", new JSONArray().put(new JSONObject().put("uid", approver.getString("id")).put("approve_status", "0"))));
	}

	/** A colleague's profile, from the company's members on the contacts tab. */
	private static Activity openProfile(Activity home, String company, String name) {
		Activity members = openMembers(home, company);
		AppHost.scrollToAndClick(members.findViewById(R.id.list), name);
		Activity profile = AppHost.awaitNext(members);
		AppHost.waitFor(() -> AppHost.texts(profile.getWindow().getDecorView()).contains(name));
		return profile;
	}

	/** Taps whichever of the views the screen shows. */
	private static void clickShown(Activity screen, int... ids) {
		AppHost.waitFor(() -> java.util.Arrays.stream(ids).anyMatch(id -> screen.findViewById(id).isShown()));
		for (int id : ids) {
			if (screen.findViewById(id).isShown()) {
				screen.findViewById(id).performClick();
				return;
			}
		}
	}

	/** The company's members, from its home page on the contacts tab. */
	private static Activity openMembers(Activity home, String company) {
		home.findViewById(R.id.tab_contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = home.findViewById(R.id.list);
		AppHost.scrollToAndClick(list, company);
		Activity companyHome = AppHost.awaitNext(home);
		companyHome.findViewById(R.id.group_member_lay).performClick();
		return AppHost.awaitNext(companyHome);
	}
}
