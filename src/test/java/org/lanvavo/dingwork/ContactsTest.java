package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend;
import backend.CoreRoutes;

/** Contacts and organisation: companies, departments, members, teams. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppHost.backend();
		backend.store.clear();
		// The organisation token is kept in a static across the tests of this class; each test
		// starts as a fresh install, with none.
		xtom.frame.OAuthManager.getInstance().clearToken(org.robolectric.RuntimeEnvironment.getApplication());
		// So are the local broadcast receivers of the last test's screens: a new process has none.
		java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		local.setAccessible(true);
		local.set(null, null);
		// And the app's location helper, which keeps the application it was made with, and the
		// device's place.
		org.robolectric.util.ReflectionHelpers.setStaticField(org.lanvavo.dingwork.Location.class, "loc", null);
		shadows.ShadowAMapLocationClient.reset();
		// And the chat service's event handler (which runs its commands), made with the first test's application.
		org.robolectric.util.ReflectionHelpers.setStaticField(org.lanvavo.dingwork.rongIM.RongCloudEvent.class, "mRongCloudInstance", null);
		org.lanvavo.dingwork.rongIM.RongCloudEvent.init(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	@Test
	public void createACompanyFromTheContactsTab() throws Exception {
		Activity home = AppHost.logIn("13900000001");
		Activity create = AppHost.contactsMenu(home, R.id.option1_3);
		((EditText) create.findViewById(R.id.edit_company_name)).setText("星河科技");
		((EditText) create.findViewById(R.id.edit_company_creator)).setText("张三");
		create.findViewById(R.id.nextstep).performClick();
		// Once made, the company goes on to the buy page (pay part); the contacts tab lists it.
		AppHost.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		android.support.v7.widget.RecyclerView list = home.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("星河科技"));
	}

	// A colleague's profile card, from the company's member list on the contacts tab: the number
	// that the profile call gave, and the lessons the colleague has learned.
	@Test
	public void openAColleaguesProfileCardFromTheContactsTab() throws Exception {
		JSONObject boss = AppHost.user("13900000011", "李四");
		AppHost.company("云帆科技", boss, AppHost.user("13900000012", "王五"));
		backend.store.insert("course_learned", new JSONObject().put("uid", boss.getString("id")).put("cid", "c1"));
		backend.store.insert("course_learned", new JSONObject().put("uid", boss.getString("id")).put("cid", "c2"));
		// 李四's avatar, uploaded before
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		backend.store.insert("oss_objects", new JSONObject().put("key", "avatar/li.png").put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
		boss.put("avatar", "http://bucket.storage.example/avatar/li.png").put("avatarbig", "http://bucket.storage.example/avatar/li.png");
		Activity card = AppHost.openProfile(AppHost.logIn("13900000012"), "云帆科技", "李四");
		assertTrue(AppHost.texts(card.getWindow().getDecorView()).contains(boss.getString("id")));
		AppHost.waitFor(() -> "已累计学习  2节课".equals(((android.widget.TextView) card.findViewById(R.id.tv_feednum)).getText().toString()));
		// the card shows the avatar at an avatar's size, and a touch on it opens the picture large
		android.widget.ImageView avatar = card.findViewById(R.id.userimg);
		AppHost.waitFor(() -> avatar.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable);
		assertTrue(avatar.getHeight() >= 40 && avatar.getHeight() == avatar.getWidth());
		AppHost.touch(avatar);
		android.content.Intent viewer = shadowOf(card).getNextStartedActivity();
		assertEquals(com.brirobex.photopicker.activity.ShowPicAnimationActivity.class.getName(), viewer.getComponent().getClassName());
	}

	// A colleague's profile card from the company's member list, when the call for their jobs in the company fails
	// (no answer comes through, then the server answers an error): the card still shows, its spinner gone.
	@Test
	public void aColleaguesProfileCardShowsWhenTheirJobsFailToLoad() throws Exception {
		JSONObject boss = AppHost.user("13900000541", "李四");
		AppHost.company("云帆科技", boss, AppHost.user("13900000542", "王五"));
		@SuppressWarnings("unchecked")
		Backend.Route positions = ((java.util.Map<String, Backend.Route>) org.robolectric.util.ReflectionHelpers.getField(backend, "routes")).get("user/positions");
		Activity home = AppHost.logIn("13900000542");
		try {
			for (Backend.Route failing : new Backend.Route[] { r -> new Backend.Raw(503, new byte[0]), r -> new JSONObject().put("status", 0).put("msg", "服务器繁忙").put("error_code", 1) }) {
				backend.on("user/positions", failing);
				Activity card = AppHost.openProfile(home, "云帆科技", "李四");
				android.widget.TextView name = card.findViewById(R.id.username);
				AppHost.waitFor(() -> name.isShown() && name.getHeight() > 0 && card.findViewById(R.id.progressbar).getVisibility() == View.GONE);
			}
		} finally {
			backend.on("user/positions", positions);
		}
	}

	// A team made from the contacts menu; another account finds it by its code under "join a team"
	// and applies; the team's admin agrees among the new requests; the new member is in the team.
	@Test
	public void createATeamAndJoinItFromAnotherAccount() throws Exception {
		Activity home = AppHost.logIn("13900000031");
		Activity create = AppHost.contactsMenu(home, R.id.option1_4);
		((EditText) create.findViewById(R.id.nickname)).setText("飞鹰小队");
		create.findViewById(R.id.nextstep).performClick();
		// Once made, the team goes on to the buy page (pay part).
		AppHost.waitFor(() -> {
			android.content.Intent next = shadowOf(create).getNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith(".ApproveBuyActivity");
		});
		String code = backend.store.first("workgroups", "nickname", "飞鹰小队").getString("code");

		Activity other = logInAgain("13900000032");
		Activity join = AppHost.contactsMenu(other, R.id.option1_2);
		AppHost.waitFor(() -> join.findViewById(R.id.join_team_search).getVisibility() == android.view.View.VISIBLE);
		join.findViewById(R.id.join_team_search).performClick();
		Activity search = AppHost.awaitNext(join);
		EditText term = search.findViewById(R.id.exittxt);
		term.setText(code);
		term.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		android.widget.ListView found = search.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(found).contains("飞鹰小队"));
		AppHost.row(found, "飞鹰小队").findViewById(R.id.addbtn).performClick();
		Activity apply = AppHost.awaitNext(search);
		apply.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> !backend.store.find("applications", a -> true).isEmpty());

		Activity admin = logInAgain("13900000031");
		Activity requests = openNewRequests(admin);
		android.widget.ListView list = requests.findViewById(R.id.newfriend_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("申请加入飞鹰小队"));
		AppHost.row(list, "申请加入飞鹰小队").findViewById(R.id.action_btn).performClick();
		AppHost.waitFor(() -> AppHost.texts(AppHost.row(list, "申请加入飞鹰小队")).contains(admin.getString(R.string.agreed)));
		JSONObject team = backend.store.first("workgroups", "nickname", "飞鹰小队");
		assertTrue(team.getJSONArray("members").toString().contains(backend.store.first("users", "mobile", "13900000032").getString("id")));
	}

	// The company's admin opens its 30 members from the contacts tab, the more menu by a finger, and makes a colleague a leader.
	@Test
	public void setAColleagueAsCompanyLeader() throws Exception {
		JSONObject me = AppHost.user("13900000041", "赵六");
		JSONObject mate = AppHost.user("13900000042", "钱七");
		JSONObject[] staff = new JSONObject[29];
		staff[0] = mate;
		for (int i = 1; i < staff.length; i++) staff[i] = AppHost.user(String.valueOf(13800000100L + i), "员工" + i);
		AppHost.company("星辰科技", me, staff);
		Activity members = AppHost.openMembers(AppHost.logIn("13900000041"), "星辰科技");
		AppHost.waitFor(() -> AppHost.listTexts(members.findViewById(R.id.list)).contains("钱七"));
		AppHost.touch(members.findViewById(R.id.button_title_right));
		shadowOf(members.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_2).performClick();
		Activity leaders = AppHost.awaitNext(members);
		android.widget.ListView list = leaders.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("钱七"));
		AppHost.row(list, "钱七").performClick();
		leaders.findViewById(R.id.savebtn).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(leaders::isFinishing);
		JSONObject member = backend.store.find("members", m -> m.optString("uid").equals(mate.optString("id"))).get(0);
		assertEquals("leader", member.getString("role"));
	}

	// The company's admin invites someone from the phone's address book; the invited user sees the
	// invitation among the new requests and agrees; the admin then finds the new member in the list.
	@Test
	public void inviteAColleagueByPhoneWhoAccepts() throws Exception {
		JSONObject me = AppHost.user("13900000051", "孙八");
		AppHost.user("13900000052", "周九");
		AppHost.company("晨光科技", me);
		AppHost.PhoneBook.entries.clear();
		AppHost.PhoneBook.entries.put("周九", "139 0000 0052");
		org.robolectric.Robolectric.setupContentProvider(AppHost.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		Activity home = AppHost.logIn("13900000051");
		shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		Activity members = AppHost.openMembers(home, "晨光科技");
		Activity pick = openPhoneBook(members);
		AppHost.scrollToAndClick(phoneBookList(pick), "周九");
		pick.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(pick, members);
		AppHost.waitFor(() -> !backend.store.find("applications", a -> true).isEmpty());

		Activity invited = logInAgain("13900000052");
		Activity requests = openNewRequests(invited);
		android.widget.ListView list = requests.findViewById(R.id.newfriend_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("邀请你加入晨光科技"));
		AppHost.row(list, "邀请你加入晨光科技").findViewById(R.id.action_btn).performClick();
		AppHost.waitFor(() -> AppHost.texts(AppHost.row(list, "邀请你加入晨光科技")).contains(invited.getString(R.string.agreed)));

		Activity admin = logInAgain("13900000051");
		Activity after = AppHost.openMembers(admin, "晨光科技");
		AppHost.waitFor(() -> AppHost.listTexts(after.findViewById(R.id.list)).contains("周九"));
	}

	// A team's admin opens its settings from the contacts tab and makes a member an admin too.
	@Test
	public void setATeamMemberAsAdmin() throws Exception {
		JSONObject me = AppHost.user("13900000061", "吴十");
		JSONObject mate = AppHost.user("13900000062", "郑一");
		JSONObject team = AppHost.company("雄鹰小队", me, mate).put("group_type", 0); // a team: a group of type 0
		Activity settings = openCompanySettings(AppHost.logIn("13900000061"), "雄鹰小队");
		settings.findViewById(R.id.setting_manager_layout).performClick();
		Activity admins = AppHost.awaitNext(settings);
		android.widget.ListView list = admins.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("郑一"));
		AppHost.row(list, "郑一").performClick();
		admins.findViewById(R.id.savebtn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(admins::isFinishing);
		// A team's admins are kept as its leaders (the app shows them with admin_flag 1, role "leader").
		JSONObject member = backend.store.find("members", m -> m.optString("uid").equals(mate.optString("id"))).get(0);
		assertEquals("leader", member.getString("role"));
		assertEquals(team.getString("id"), member.getString("node_id"));
	}

	// A team's members screen, three members listed, keeps its title bar on the window, and a finger on "+" opens the invite picker.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aTeamsMembersScreenKeepsItsTitleBarAndItsPlusInvites() throws Exception {
		AppHost.company("雄鹰小队", AppHost.user("13900000491", "吴十"), AppHost.user("13900000492", "郑一"), AppHost.user("13900000493", "王二")).put("group_type", 0);
		Activity members = AppHost.openMembers(AppHost.logIn("13900000491"), "雄鹰小队");
		AppHost.waitFor(() -> AppHost.listTexts(members.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("吴十", "郑一", "王二")));
		for (int id : new int[] { R.id.title, R.id.button_title_left, R.id.button_title_right }) {
			View v = members.findViewById(id);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			assertTrue(v.getHeight() > 0 && at[1] + v.getHeight() <= v.getRootView().getHeight());
		}
		AppHost.touch(members.findViewById(R.id.button_title_right));
		assertTrue(AppHost.awaitNext(members) instanceof org.lanvavo.dingwork.activity.SelMemberFragmentActivity);
	}

	// Identity verification: from my profile in the "me" tab; the face verification service refuses.
	@Test
	public void identityVerificationIsRefused() throws Exception {
		Activity home = AppHost.logIn("13900000021");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.userinfolay).performClick();
		Activity info = AppHost.awaitNext(home);
		AppHost.waitFor(() -> info.findViewById(R.id.authenticationLayRl).hasOnClickListeners());
		info.findViewById(R.id.authenticationLayRl).performClick();
		Activity verify = AppHost.awaitNext(info);
		shadowOf(verify.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
		verify.findViewById(R.id.authenticationStartBt).performClick();
		android.widget.TextView again = verify.findViewById(R.id.authenticationErrorAgainBt);
		AppHost.waitFor(() -> "重新认证".equals(again.getText().toString()));
		assertEquals(android.view.View.VISIBLE, verify.findViewById(R.id.authenticationErrorLl).getVisibility());
		assertEquals(android.view.View.GONE, verify.findViewById(R.id.authenticationSuccessLl).getVisibility());
		assertTrue(backend.store.find("identity_verifications", v -> true).isEmpty());
	}

	// The company's admin opens its org chart (the company's members entry), adds a department,
	// renames it, and dissolves it while it is still empty (the confirm shows a word on its ok and cancel).
	@Test
	public void addRenameAndDissolveADepartment() throws Exception {
		AppHost.company("青松科技", AppHost.user("13900000071", "冯二"));
		Activity home = AppHost.logIn("13900000071");
		Activity chart = AppHost.openMembers(home, "青松科技");
		android.support.v7.widget.RecyclerView list = chart.findViewById(R.id.list);
		Activity name = chartMenu(chart, R.id.option1_4);
		((EditText) name.findViewById(R.id.name)).setText("研发部");
		name.findViewById(R.id.okbtn).performClick();
		AppHost.returnResult(name, chart);
		AppHost.waitFor(() -> AppHost.listTexts(list).toString().contains("研发部"));

		Activity rename = chartMenu(chart, R.id.option1_7);
		android.widget.ListView depts = rename.findViewById(R.id.deparment_listview);
		AppHost.waitFor(() -> depts.getChildCount() > 0);
		((EditText) AppHost.row(depts, "研发部").findViewById(R.id.editname)).setText("产品部");
		rename.findViewById(R.id.savebtn).performClick();
		AppHost.waitFor(rename::isFinishing);
		AppHost.returnResult(rename, chart);
		AppHost.waitFor(() -> AppHost.listTexts(list).toString().contains("产品部"));

		Activity dissolve = chartMenu(chart, R.id.option1_5);
		android.widget.ListView left = dissolve.findViewById(R.id.deparment_listview);
		AppHost.waitFor(() -> AppHost.texts(left).contains("产品部"));
		AppHost.row(left, "产品部").performClick();
		dissolve.findViewById(R.id.savebtn).performClick();
		View confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(!AppHost.texts(confirm.findViewById(R.id.ok)).isEmpty() && !AppHost.texts(confirm.findViewById(R.id.cancel)).isEmpty());
		confirm.findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> !AppHost.texts(left).contains("产品部"));
		dissolve.findViewById(R.id.button_title_left).performClick();
		AppHost.returnResult(dissolve, chart);
		AppHost.waitFor(() -> !AppHost.listTexts(list).toString().contains("产品部"));
		assertTrue(backend.store.find("workgroups", g -> g.optInt("group_type") == 1).isEmpty());
	}

	// A plain confirm dialog, the scan's question before the camera is allowed, shows its buttons and no box, and
	// a finger on 不允许 closes it.
	@Test
	public void theScansCameraQuestionShowsNoBox() throws Exception {
		Activity home = AppHost.logIn("13900000531");
		AppHost.tab(home, "联系人");
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.touch(home.findViewById(R.id.qrcode));
		android.view.Window confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow();
		assertTrue(confirm.findViewById(R.id.button_2).getHeight() > 0 && confirm.findViewById(R.id.select_check) == null);
		AppHost.touch(confirm.findViewById(R.id.button_1)); // 不允许 closes it
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	// Renaming by finger on a phone's window: a finger on a department's name (not the one the screen
	// picks first) puts the window in touch mode, where each layout of the list lends the name's focus
	// away and back; a name typed on the keyboard, and a finger on save, which stands on the window;
	// the store holds the new name.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void renameADepartmentByFingerOnItsName() throws Exception {
		JSONObject c = AppHost.company("青松科技", AppHost.user("13900000075", "冯二"));
		JSONObject dept = department(c, "研发部");
		department(c, "市场部");
		Activity chart = AppHost.openMembers(AppHost.logIn("13900000075"), "青松科技");
		AppHost.waitFor(() -> AppHost.listTexts(chart.findViewById(R.id.list)).contains("研发部 (0)"));
		Activity rename = chartMenu(chart, R.id.option1_7);
		android.widget.ListView depts = rename.findViewById(R.id.deparment_listview);
		AppHost.waitFor(() -> depts.getChildCount() > 1);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the screen picks the first row after 500 ms
		EditText name = AppHost.row(depts, "研发部").findViewById(R.id.editname);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(rename.getWindow().getDecorView().getViewRootImpl(), "ensureTouchModeLocally",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true)); // as a finger puts the window (AppHost's passes its input stages by)
		AppHost.touch(name);
		for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("23".toCharArray()))
			rename.dispatchKeyEvent(key);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(!rename.getWindow().getDecorView().isLayoutRequested()); // the screen has laid itself out and rests
		assertEquals("研发部23", name.getText().toString());
		View save = rename.findViewById(R.id.savebtn);
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(save.getGlobalVisibleRect(shown) && shown.height() == save.getHeight());
		AppHost.touch(save);
		AppHost.waitFor(rename::isFinishing);
		assertEquals("研发部23", dept.getString("nickname"));
	}

	// The company's admin opens the positions from the org chart's header, picks a member who
	// holds none, and gives that member a position.
	@Test
	public void giveAMemberAJobPosition() throws Exception {
		JSONObject me = AppHost.user("13900000081", "陈三");
		JSONObject mate = AppHost.user("13900000082", "褚四");
		JSONObject c = AppHost.company("明月科技", me, mate);
		backend.store.insert("positions", new JSONObject().put("company_id", c.getString("id")).put("title", "销售经理")
				.put("content", "").put("uids", me.getString("id")));
		Activity home = AppHost.logIn("13900000081");
		Activity chart = AppHost.openMembers(home, "明月科技");
		android.support.v7.widget.RecyclerView header = chart.findViewById(R.id.list);
		AppHost.waitFor(() -> header.findViewById(R.id.jobtxt) != null);
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		header.findViewById(R.id.jobtxt).performClick();
		Activity jobs = AppHost.awaitNext(chart);
		android.support.v7.widget.RecyclerView list = jobs.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("未定岗成员"));
		AppHost.scrollToAndClick(list, "未定岗成员");
		Activity unplaced = AppHost.awaitNext(jobs);
		unplaced.findViewById(R.id.text_right).performClick();
		AppHost.scrollToAndClick(unplaced.findViewById(R.id.list), "褚四");
		Thread.sleep(650);
		unplaced.findViewById(R.id.confirm_btn).performClick();
		Activity choose = AppHost.awaitNext(unplaced);
		AppHost.scrollToAndClick(choose.findViewById(R.id.list), "销售经理");
		AppHost.waitFor(choose::isFinishing);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("(2人)") && !AppHost.listTexts(list).contains("未定岗成员"));
		assertTrue(backend.store.first("positions", "title", "销售经理").getString("uids").contains(mate.getString("id")));
	}

	// A company's admin opens its settings from its home page, finds another company by name and
	// applies to add it as the parent company; that company's admin sees the application among
	// the new requests, and a finger on its name opens it.
	@Test
	public void applyToLinkAParentCompanyWhichSeesTheApplication() throws Exception {
		AppHost.company("远航集团", AppHost.user("13900000091", "蒋五"));
		AppHost.company("远航物流", AppHost.user("13900000092", "沈六"));
		Activity home = AppHost.logIn("13900000092");
		Activity settings = openCompanySettings(home, "远航物流");
		settings.findViewById(R.id.add_parent_company_layout).performClick();
		Activity add = AppHost.awaitNext(settings);
		AppHost.touch(add.findViewById(R.id.join_team_search_ll));
		Activity search = AppHost.awaitNext(add);
		EditText term = search.findViewById(R.id.exittxt);
		term.setText("远航");
		term.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		android.widget.ListView found = search.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(found).contains("远航集团"));
		assertTrue(!AppHost.texts(found).contains("远航物流"));
		AppHost.row(found, "远航集团").findViewById(R.id.addbtn).performClick();
		Activity verify = AppHost.awaitNext(search);
		verify.findViewById(R.id.send).performClick();
		AppHost.waitFor(() -> "申请成功，请等待对方同意".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

		Activity parent = logInAgain("13900000091");
		Activity requests = openNewRequests(parent);
		android.widget.ListView list = requests.findViewById(R.id.newfriend_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("远航物流"));
		assertTrue(AppHost.texts(AppHost.row(list, "远航物流")).contains("申请添加贵企业为母公司"));
		settle(requests);
		AppHost.touch(AppHost.findText(AppHost.row(list, "远航物流"), "远航物流")); // a finger on the applicant's name
		Activity application = AppHost.awaitNext(requests);
		AppHost.waitFor(() -> AppHost.texts(application.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
				"远航物流", "我是远航物流管理员沈六,希望将远航集团添加为母公司", "搜索", "同意添加")));
	}

	// Company verification: from the company's settings, its profile, "not verified"; it starts
	// with the admin's face verification, which the service refuses.
	@Test
	public void companyVerificationIsRefused() throws Exception {
		AppHost.company("白云科技", AppHost.user("13900000101", "韩七"));
		Activity home = AppHost.logIn("13900000101");
		Activity settings = openCompanySettings(home, "白云科技");
		settings.findViewById(R.id.edit_group_info_layout).performClick();
		Activity info = AppHost.awaitNext(settings);
		info.findViewById(R.id.notauthtv).performClick();
		Activity tips = AppHost.awaitNext(info);
		tips.findViewById(R.id.authnow).performClick();
		Activity realName = AppHost.awaitNext(tips);
		shadowOf(realName.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
		realName.findViewById(R.id.authenticationStartBt).performClick();
		AppHost.waitFor(() -> "认证失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(realName).getNextStartedActivity());
	}

	// The company's QR code, opened from its settings' company information, shows on screen and carries its code.
	@Test
	public void theCompanysQrCodeCarriesItsCode() throws Exception {
		JSONObject c = AppHost.company("白云科技", AppHost.user("13900000211", "韩七"));
		Activity settings = openCompanySettings(AppHost.logIn("13900000211"), "白云科技");
		settings.findViewById(R.id.edit_group_info_layout).performClick();
		Activity info = AppHost.awaitNext(settings);
		info.findViewById(R.id.qrcode_lay).performClick();
		Activity code = AppHost.awaitNext(info);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // it sizes its cards 100 ms after opening
		android.widget.ImageView shown = code.findViewById(R.id.group_qrcode1);
		android.graphics.Rect onScreen = new android.graphics.Rect();
		assertTrue(shown.getGlobalVisibleRect(onScreen) && onScreen.height() == shown.getHeight() && shown.getHeight() > 0);
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertTrue(text, text.contains("group_code=" + (10000 + c.getInt("id")) + "&"));
	}

	// A company's home page, from its row on the contacts tab, counts its members.
	@Test
	public void aCompanysHomePageCountsItsMembers() throws Exception {
		AppHost.company("白云科技", AppHost.user("13900000231", "韩七"), AppHost.user("13900000232", "杨八"));
		AppHost.waitShows(AppHost.openCompany(AppHost.logIn("13900000231"), "白云科技"), "2人");
	}

	/** Opens the company's home page from the contacts tab, and there its settings. */
	private static Activity openCompanySettings(Activity home, String name) {
		Activity companyHome = AppHost.openCompany(home, name);
		companyHome.findViewById(R.id.group_setting_lay).performClick();
		return AppHost.awaitNext(companyHome);
	}

	/** Picks an option of the org chart's "more" menu; returns the screen it opens. */
	private static Activity chartMenu(Activity chart, int option) throws InterruptedException {
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		chart.findViewById(R.id.button_title_right).performClick();
		shadowOf(chart.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
		return AppHost.awaitNext(chart);
	}

	/**
	 * Logs in as another user, once the screens the last one opened are left behind and the last
	 * user's organisation token is dropped, as logging out (AccountManageActivity) does.
	 */
	private static Activity logInAgain(String mobile) throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// left behind
		}
		xtom.frame.OAuthManager.getInstance().clearToken(app);
		return AppHost.logIn(mobile);
	}

	/** The contacts tab's "new friends" row: the requests to answer. */
	private static Activity openNewRequests(Activity home) throws InterruptedException {
		return openContactsRow(home, ".MyNewFriendActivity");
	}

	/** The contacts tab's row that opens the screen (named by the end of its class name). */
	private static Activity openContactsRow(Activity home, String screen) throws InterruptedException {
		AppHost.tab(home, "联系人");
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v7.widget.RecyclerView list = home.findViewById(R.id.list);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
		shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		java.util.Set<Integer> tried = new java.util.HashSet<>();
		for (int i = 0; i < list.getAdapter().getItemCount() + 2; i++) {
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				View row = list.getChildAt(c).findViewById(R.id.list_contact_lay);
				if (row == null || !tried.add(list.getChildAdapterPosition(list.getChildAt(c)))) continue;
				while (shadowOf(home.getApplication()).getNextStartedActivity() != null) {
					// not this row's
				}
				Thread.sleep(650); // the home screen drops a start that follows the last one within 600 ms
				(row.hasOnClickListeners() ? row : list.getChildAt(c)).performClick(); // some rows take the tap on the whole row
				android.content.Intent next = shadowOf(home.getApplication()).peekNextStartedActivity();
				if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith(screen)) {
					Activity requests = AppHost.awaitNext(home);
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // it loads once its page is attached
					return requests;
				}
			}
		}
		throw new AssertionError("no row opens " + screen);
	}

	// From a profile card's "more" row, the user suggests a function; on a phone's window he swipes
	// the screen up to bring its send button in.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void suggestAFunction() throws Exception {
		AppHost.company("青云科技", AppHost.user("13900000121", "李一"), AppHost.user("13900000122", "王二"));
		Activity card = AppHost.openProfile(AppHost.logIn("13900000122"), "青云科技", "李一");
		card.findViewById(R.id.morelay).performClick();
		Activity more = AppHost.awaitNext(card);
		((EditText) more.findViewById(R.id.edittext)).setText("考勤能按周导出");
		View send = more.findViewById(R.id.sendbtn), window = more.getWindow().getDecorView();
		int[] at = new int[2];
		java.util.function.BooleanSupplier below = () -> {
			send.getLocationInWindow(at);
			return at[1] + send.getHeight() > window.getHeight();
		};
		for (int i = 0; i < 10 && below.getAsBoolean(); i++) {
			long down = android.os.SystemClock.uptimeMillis();
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 100, 500, 0));
			for (int y = 480; y >= 300; y -= 20) window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 500 - y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 300, android.view.MotionEvent.ACTION_UP, 100, 300, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(!below.getAsBoolean() && at[1] >= 0 && send.isShown());
		send.performClick();
		AppHost.waitFor(more::isFinishing);
		JSONObject suggestion = backend.store.first("suggestions", "content", "考勤能按周导出");
		assertEquals(backend.store.first("users", "mobile", "13900000122").getString("id"), suggestion.getString("uid"));
	}

	// A colleague's page → 签到: three people picked through the cc grid's add cell show in the grid, each with its
	// name, whole on a phone's window; a finger on one opens the chosen, where a finger on one's delete takes it out.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSignInsCcGridShowsThePeoplePicked() throws Exception {
		AppHost.company("青云科技", AppHost.user("13900000371", "李一"), AppHost.user("13900000372", "王二"), AppHost.user("13900000373", "张三"),
				AppHost.user("13900000374", "赵四"));
		Activity card = AppHost.openProfile(AppHost.logIn("13900000372"), "青云科技", "李一");
		AppHost.touch(card.findViewById(R.id.qiandaolay));
		Activity sign = AppHost.awaitNext(card);
		android.widget.GridView grid = sign.findViewById(R.id.gridview2);
		shadowOf(Looper.getMainLooper()).idle();
		View add = null;
		for (int c = 0; c < grid.getChildCount(); c++) {
			View image = grid.getChildAt(c).findViewById(R.id.imageview);
			if (image != null && image.hasOnClickListeners()) add = image;
		}
		AppHost.touch(add);
		Activity pick = AppHost.awaitNext(sign);
		AppHost.scrollToAndClick(pick.findViewById(R.id.teammember_listview), "青云科技");
		AppHost.waitFor(() -> pick.findViewById(R.id.list) != null);
		String[] names = { "李一", "张三", "赵四" };
		for (String name : names) AppHost.scrollToAndClick(pick.findViewById(R.id.list), name);
		pick.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(pick, sign);
		shadowOf(Looper.getMainLooper()).idle();
		int[] g = new int[2], at = new int[2];
		grid.getLocationInWindow(g);
		for (String name : names) { // each name stands whole inside the grid, and the grid on the window
			View shown = AppHost.shownText(grid, name);
			assertTrue(name, shown != null && shown.getWidth() > 0 && shown.getHeight() > 0);
			shown.getLocationInWindow(at);
			assertTrue(name + " at " + at[0] + "," + at[1] + " in the grid at " + g[1] + "+" + grid.getHeight(), at[0] >= g[0] && at[0] + shown.getWidth() <= g[0] + grid.getWidth()
					&& at[1] >= g[1] && at[1] + shown.getHeight() <= g[1] + grid.getHeight() && g[1] + grid.getHeight() <= sign.getWindow().getDecorView().getHeight());
		}
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		AppHost.touch(AppHost.rowOf(AppHost.shownText(grid, "张三")).findViewById(R.id.avator)); // a finger on one opens the chosen
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // a grid takes a cell's tap once it has shown it pressed
		Activity chosen = AppHost.awaitNext(sign);
		android.support.v7.widget.RecyclerView rows = chosen.findViewById(R.id.id_recyclerview);
		AppHost.waitFor(() -> AppHost.findText(rows, "张三") != null);
		AppHost.touch(AppHost.rowOf(AppHost.findText(rows, "张三")).findViewById(R.id.del_btn));
		AppHost.touch(chosen.findViewById(R.id.button_title_left));
		AppHost.returnResult(chosen, sign);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.shownText(grid, "张三") == null && AppHost.shownText(grid, "李一") != null && AppHost.shownText(grid, "赵四") != null);
	}

	// A colleague's page → 签到 → the cc grid's add cell → 盯友: a friend without a picture shows in the grid by her
	// initials on her circle, readable on it as the chosen people's strip's are.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFriendInASignInsCcGridShowsReadableInitials() throws Exception {
		JSONObject me = AppHost.user("13900000381", "周一"), friend = AppHost.user("13900000387", "孙七").put("id", "90007"); // her id's 7 picks the darkest circle
		AppHost.company("青云科技", me, AppHost.user("13900000382", "钱二"));
		backend.store.insert("friends", new JSONObject().put("uid", me.getString("id")).put("friend_uid", friend.getString("id")));
		backend.store.insert("friends", new JSONObject().put("uid", friend.getString("id")).put("friend_uid", me.getString("id")));
		Activity card = AppHost.openProfile(AppHost.logIn("13900000381"), "青云科技", "钱二");
		AppHost.touch(card.findViewById(R.id.qiandaolay));
		Activity sign = AppHost.awaitNext(card);
		android.widget.GridView grid = sign.findViewById(R.id.gridview2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int c = 0; c < grid.getChildCount(); c++) {
			View image = grid.getChildAt(c).findViewById(R.id.imageview);
			if (image != null && image.hasOnClickListeners()) AppHost.touch(image);
		}
		Activity pick = AppHost.awaitNext(sign);
		AppHost.waitFor(() -> pick.findViewById(R.id.view_emp) != null);
		AppHost.touch(AppHost.rowOf(pick.findViewById(R.id.view_emp))); // the 盯友 row
		AppHost.waitFor(() -> pick.findViewById(R.id.list) != null && AppHost.findText(pick.findViewById(R.id.list), "孙七") != null);
		AppHost.scrollToAndClick(pick.findViewById(R.id.list), "孙七");
		pick.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(pick, sign);
		AppHost.waitFor(() -> AppHost.shownText(grid, "孙七") != null);
		View cell = AppHost.rowOf(AppHost.shownText(grid, "孙七"));
		android.widget.ImageView circle = cell.findViewById(R.id.avator);
		android.widget.TextView initials = cell.findViewById(R.id.avatar_name);
		int[] c = new int[2], t = new int[2];
		circle.getLocationInWindow(c);
		initials.getLocationInWindow(t);
		double a = luminance(((android.graphics.drawable.BitmapDrawable) circle.getDrawable()).getBitmap().getPixel(0, 0)), b = luminance(initials.getCurrentTextColor());
		double contrast = (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
		assertTrue("contrast " + contrast, initials.isShown() && "孙七".contentEquals(initials.getText()) && java.util.Arrays.equals(c, t)
				&& initials.getWidth() == circle.getWidth() && c[1] >= 0 && contrast >= 3);
	}

	// The phone-book backup is turned on in the settings; the phone book the invite picker looks up
	// is then kept, and the contacts tab's phone-book row lists it.
	@Test
	public void backUpThePhoneBookAndListIt() throws Exception {
		AppHost.company("晨光科技", AppHost.user("13900000131", "孙八"));
		AppHost.PhoneBook.entries.clear();
		AppHost.PhoneBook.entries.put("周一", "139 0000 0132");
		AppHost.PhoneBook.entries.put("吴二", "139 0000 0133");
		org.robolectric.Robolectric.setupContentProvider(AppHost.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		Activity home = AppHost.logIn("13900000131");
		shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_setting).performClick();
		Activity settings = AppHost.next(home);
		settings.findViewById(R.id.setting_pbbackup_lay).performClick();
		Activity backup = AppHost.next(settings);
		AppHost.waitFor(() -> backup.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		org.lanvavo.dingwork.view.SwitchView box = backup.findViewById(R.id.pbsetting_box);
		assertTrue(!box.isOpened());
		Thread.sleep(250); // the screen ignores a change within 200 ms of showing the server's setting
		box.performClick();
		AppHost.waitFor(() -> !backend.store.find("pb_backups", b -> b.optInt("is_backup") == 1).isEmpty());

		Activity pick = openPhoneBook(AppHost.openMembers(home, "晨光科技"));
		AppHost.waitFor(() -> AppHost.listTexts(phoneBookList(pick)).containsAll(java.util.Arrays.asList("周一", "吴二")));
		Activity list = openContactsRow(home, ".MyContactsActivity");
		AppHost.waitFor(() -> list.findViewById(R.id.contact_listview) != null && AppHost.listTexts(list.findViewById(R.id.contact_listview)).containsAll(java.util.Arrays.asList("周一", "吴二")));
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("本地通讯录"));
	}

	// Joining a team: the teams and companies made near the user are listed, the nearest first.
	@Test
	public void nearbyTeamsAreListedWhenJoiningATeam() throws Exception {
		AppHost.company("雄鹰小队", AppHost.user("13900000141", "李一")).put("group_type", 0).put("lat", 30.2751).put("lng", 120.1561);
		AppHost.company("云帆科技", AppHost.user("13900000142", "王二")).put("lat", 30.2841).put("lng", 120.1551);
		AppHost.company("远方小队", AppHost.user("13900000143", "张三")).put("group_type", 0).put("lat", 31.2304).put("lng", 121.4737);
		Activity home = AppHost.logIn("13900000144");
		placeMe(30.2741, 120.1551);
		Activity join = AppHost.contactsMenu(home, R.id.option1_2);
		android.support.v7.widget.RecyclerView list = join.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("雄鹰小队", "云帆科技")));
		java.util.List<String> shown = AppHost.listTexts(list);
		assertTrue(shown.indexOf("雄鹰小队") < shown.indexOf("云帆科技"));
		assertTrue(!shown.contains("远方小队"));
	}

	// Adding people: those who last looked for people near here are listed.
	@Test
	public void peopleNearbyAreListedWhenAddingFriends() throws Exception {
		AppHost.user("13900000151", "李一").put("lat", "30.2751").put("lng", "120.1561");
		AppHost.user("13900000152", "王二").put("lat", "30.2841").put("lng", "120.1551");
		AppHost.user("13900000153", "张三").put("lat", "31.2304").put("lng", "121.4737");
		Activity home = AppHost.logIn("13900000154");
		placeMe(30.2741, 120.1551);
		Activity add = AppHost.contactsMenu(home, R.id.option1_1);
		android.support.v7.widget.RecyclerView list = add.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("李一", "王二")));
		assertTrue(!AppHost.listTexts(list).contains("张三"));
		assertEquals("30.2741", backend.store.first("users", "mobile", "13900000154").optString("lat"));
	}

	// A verified company's summary on the me tab shows its verification ending in five days; the
	// renewal, paid by WeChat, stays unpaid and the end does not move.
	@Test
	public void aCompanysExpiryShowsAndItsRenewalStaysUnpaid() throws Exception {
		JSONObject me = AppHost.user("13900000161", "赵六");
		long end = System.currentTimeMillis() / 1000 + 5 * 86400 + 43200;
		JSONObject c = AppHost.company("星河科技", me).put("authentication_state", 3).put("authentication_uid", me.getString("id"))
				.put("company_code", "91330100MA2B000001").put("expire_time", String.valueOf(end)).put("add_at", "2026-01-01 09:00:00");
		Activity home = AppHost.logIn("13900000161");
		AppHost.tab(home, "我");
		Activity summary = companyInfo(home, "星河科技");
		AppHost.waitFor(() -> "企业认证5天后即将到期".equals(((android.widget.TextView) summary.findViewById(R.id.expiretime)).getText().toString()));
		AppHost.touch(summary.findViewById(R.id.expirelay));
		android.support.v4.app.FragmentActivity tips = (android.support.v4.app.FragmentActivity) AppHost.awaitNext(summary);
		tips.findViewById(R.id.renewlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment pay = (android.support.v4.app.DialogFragment) tips.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment");
		AppHost.scrollToAndClick(pay.getView().findViewById(R.id.pay_list), "微信");
		pay.getView().findViewById(R.id.ok_btn).performClick();
		AppHost.waitFor(() -> backend.store.first("company_renewals", "credit_code", "91330100MA2B000001") != null);
		assertEquals("unpaid", backend.store.first("company_renewals", "credit_code", "91330100MA2B000001").getString("status"));
		assertEquals(String.valueOf(end), c.getString("expire_time"));
	}

	// The creator hands the company to a colleague from its settings.
	@Test
	public void handTheCompanyToAColleague() throws Exception {
		JSONObject me = AppHost.user("13900000171", "赵六");
		JSONObject mate = AppHost.user("13900000172", "钱七");
		JSONObject c = AppHost.company("星辰科技", me, mate);
		Activity settings = openCompanySettings(AppHost.logIn("13900000171"), "星辰科技");
		settings.findViewById(R.id.remise_group_layout).performClick();
		Activity pick = AppHost.awaitNext(settings);
		android.widget.ListView list = pick.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("钱七"));
		AppHost.row(list, "钱七").performClick();
		pick.findViewById(R.id.savebtn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(pick::isFinishing);
		assertEquals(mate.getString("id"), c.getString("creator"));
		assertEquals("admin", backend.store.find("members", m -> m.optString("uid").equals(mate.optString("id"))).get(0).getString("role"));
		assertEquals("employee", backend.store.find("members", m -> m.optString("uid").equals(me.optString("id"))).get(0).getString("role"));
	}

	// The company's admin dissolves it from its settings.
	@Test
	public void dissolveACompany() throws Exception {
		AppHost.company("白云科技", AppHost.user("13900000181", "韩七"), AppHost.user("13900000182", "杨八"));
		Activity settings = openCompanySettings(AppHost.logIn("13900000181"), "白云科技");
		settings.findViewById(R.id.delview).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
		AppHost.waitFor(settings::isFinishing);
		assertEquals(null, backend.store.first("workgroups", "nickname", "白云科技"));
		assertTrue(backend.store.find("members", m -> true).isEmpty());
	}

	// An employee leaves the company from its settings.
	@Test
	public void leaveACompany() throws Exception {
		JSONObject mate = AppHost.user("13900000192", "杨八");
		JSONObject c = AppHost.company("白云科技", AppHost.user("13900000191", "韩七"), mate);
		Activity settings = openCompanySettings(AppHost.logIn("13900000192"), "白云科技");
		settings.findViewById(R.id.delview).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(settings::isFinishing);
		assertTrue(backend.store.find("members", m -> m.optString("uid").equals(mate.optString("id"))).isEmpty());
		assertTrue(!c.getJSONArray("members").toString().contains("\"" + mate.getString("id") + "\""));
	}

	// A team's admin dissolves it from its settings.
	@Test
	public void dissolveATeam() throws Exception {
		AppHost.company("雄鹰小队", AppHost.user("13900000201", "吴十"), AppHost.user("13900000202", "郑一")).put("group_type", 0);
		Activity settings = openCompanySettings(AppHost.logIn("13900000201"), "雄鹰小队");
		settings.findViewById(R.id.delview).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
		AppHost.waitFor(settings::isFinishing);
		assertEquals(null, backend.store.first("workgroups", "nickname", "雄鹰小队"));
	}

	/** From a member list's invite option, the picker's page of the phone's address book; returns the picker. */
	private static Activity openPhoneBook(Activity members) {
		members.findViewById(R.id.button_title_right).performClick();
		shadowOf(members.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_1).performClick();
		Activity pick = AppHost.awaitNext(members);
		android.support.v7.widget.RecyclerView sources = pick.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> sources.getAdapter() != null && sources.getAdapter().getItemCount() > 1);
		for (int i = 0; i < sources.getAdapter().getItemCount() + 2 && phoneBookPage(pick) == null; i++) {
			sources.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < sources.getChildCount() && phoneBookPage(pick) == null; c++) {
				View row = sources.getChildAt(c).findViewById(R.id.list_contact_lay);
				if (row != null) row.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return pick;
	}

	private static android.support.v4.app.Fragment phoneBookPage(Activity pick) {
		return ((android.support.v4.app.FragmentActivity) pick).getSupportFragmentManager().findFragmentByTag("MyContactsFragment");
	}

	private static android.support.v7.widget.RecyclerView phoneBookList(Activity pick) {
		return phoneBookPage(pick).getView().findViewById(R.id.contact_listview);
	}

	/** The device is at the place, and the app may read it. */
	private static void placeMe(double lat, double lng) {
		shadows.ShadowAMapLocationClient.place(lat, lng, "");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	// Contacts → "+" → 添加联系人 → search: a number finds its user, who is asked to be a friend;
	// that user agrees among the new friends, and each then holds the other as a friend; among the
	// new friends a finger on his name opens his page.
	@Test
	public void findAPersonByNumberAskThemToBeAFriendAndTheyAgree() throws Exception {
		JSONObject me = AppHost.user("13900000301", "林一");
		JSONObject other = AppHost.user("13900000302", "蒋二");
		Activity search = searchPeople(AppHost.logIn("13900000301"), "13900000302");
		android.widget.ListView found = search.findViewById(R.id.listview);
		AppHost.row(found, "蒋二").findViewById(R.id.addbtn).performClick();
		Activity ask = AppHost.awaitNext(search);
		ask.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(ask::isFinishing);
		assertEquals("我是林一", backend.store.first("notices", "from_uid", me.getString("id")).getString("attachment"));

		Activity home = logInAgain("13900000302");
		Activity requests = openNewRequests(home);
		android.widget.ListView list = requests.findViewById(R.id.newfriend_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("林一"));
		AppHost.row(list, "林一").findViewById(R.id.action_btn).performClick();
		AppHost.waitFor(() -> AppHost.texts(AppHost.row(list, "林一")).contains(requests.getString(R.string.agreed)));
		for (JSONObject[] pair : new JSONObject[][] { { me, other }, { other, me } })
			assertEquals(1, backend.store.find("friends", f -> f.optString("uid").equals(pair[0].optString("id")) && f.optString("friend_uid").equals(pair[1].optString("id"))).size());
		// the chat service's command has the contacts tab load its contacts again (kept on the phone); its
		// friends screen then lists the new friend
		AppHost.waitFor(() -> org.lanvavo.dingwork.db.PersionDBClient.get(home).select().stream().anyMatch(u -> me.optString("id").equals(u.getClient_id())));
		Activity friends = openContactsRow(home, ".DdFriendActivity");
		AppHost.waitFor(() -> AppHost.listTexts(friends.findViewById(R.id.list)).contains("林一"));
		settle(requests);
		AppHost.touch(AppHost.findText(AppHost.row(list, "林一"), "林一")); // a finger on the new friend's name opens his page
		AppHost.waitShows(AppHost.awaitNext(requests), "林一");
	}

	// A friend found by number opens as a contact (their profile) from a finger on their name; its settings give
	// them a remark name, which the caller's contact list then answers, and delete them from the caller's friends.
	@Test
	public void giveAFriendARemarkNameThenDeleteThem() throws Exception {
		JSONObject me = AppHost.user("13900000311", "林一");
		JSONObject friend = AppHost.user("13900000312", "蒋二");
		backend.store.insert("friends", new JSONObject().put("uid", me.getString("id")).put("friend_uid", friend.getString("id")));
		backend.store.insert("friends", new JSONObject().put("uid", friend.getString("id")).put("friend_uid", me.getString("id")));
		Activity search = searchPeople(AppHost.logIn("13900000311"), "13900000312");
		// the contacts tab keeps the contact list it was given on the phone
		AppHost.waitFor(() -> org.lanvavo.dingwork.db.PersionDBClient.get(search).select() != null
				&& org.lanvavo.dingwork.db.PersionDBClient.get(search).select().stream().anyMatch(u -> friend.optString("id").equals(u.getClient_id())));
		AppHost.touch(AppHost.findText(AppHost.row(search.findViewById(R.id.listview), "蒋二"), "蒋二")); // a finger on his name
		Activity profile = AppHost.awaitNext(search);
		assertTrue(profile instanceof org.lanvavo.dingwork.activity.HomePageActivity);
		AppHost.waitShows(profile, "蒋二");
		profile.findViewById(R.id.button_title_more).performClick();
		Activity settings = AppHost.awaitNext(profile);
		settings.findViewById(R.id.beizhu_layout).performClick();
		Activity note = AppHost.awaitNext(settings);
		((EditText) note.findViewById(R.id.name)).setText("老蒋");
		note.findViewById(R.id.okbtn).performClick();
		AppHost.waitFor(note::isFinishing);
		AppHost.returnResult(note, settings);
		assertEquals("老蒋", ((android.widget.TextView) settings.findViewById(R.id.name_beizhu)).getText().toString());
		assertEquals("老蒋", backend.store.first("note_names", "uid", me.getString("id")).getString("note_nickname"));

		AppHost.waitFor(() -> "删除好友".contentEquals(((android.widget.TextView) settings.findViewById(R.id.delview)).getText()));
		settings.findViewById(R.id.delview).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(settings::isFinishing);
		assertTrue(backend.store.find("friends", f -> f.optString("uid").equals(me.optString("id"))).isEmpty());
		assertEquals(1, backend.store.find("friends", f -> f.optString("uid").equals(friend.optString("id"))).size());
	}

	// Contacts → scan → the code a PC shows to log in: the confirm page shows once the code is found,
	// and its 确认登录 logs the PC in.
	@Test
	public void logInOnAPcByScanningItsCode() throws Exception {
		JSONObject code = backend.store.insert("login_qrcodes", new JSONObject().put("qrcode", "pc7f3a").put("type", "1").put("status", "waiting"));
		Activity home = AppHost.logIn("13900000321");
		shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		// the device's player, for the scan's beep
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
		AppHost.tab(home, "联系人");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.qrcode).performClick();
		Activity scan = AppHost.awaitNext(home);
		// the device makes the camera's preview surface, and the camera sees the PC's code
		android.view.SurfaceView preview = scan.findViewById(R.id.preview_view);
		for (android.view.SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
		com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode("?qrcode=pc7f3a&type=1", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) picture.setPixel(x, y, qr.get(x, y) ? 0xff000000 : 0xffffffff);
		com.zxing.camera.CameraManager.get().show(picture);
		Activity confirm = AppHost.awaitNext(AppHost.awaitNext(scan));
		AppHost.waitFor(() -> confirm.findViewById(R.id.container_layout).getVisibility() == View.VISIBLE);
		assertEquals("scanned", code.getString("status"));
		AppHost.pageCalls(confirm, "h5ConfirmLogin", "{\"whichBtn\":\"确认登录\",\"_dscbstub\":\"cb\"}");
		AppHost.waitFor(confirm::isFinishing);
		assertEquals("confirmed", code.getString("status"));
	}

	/** The contacts tab's 添加联系人 → search, for the number; returns the search screen once it lists someone. */
	private static Activity searchPeople(Activity home, String number) {
		Activity add = AppHost.contactsMenu(home, R.id.option1_1);
		add.findViewById(R.id.search_lay).performClick();
		Activity search = AppHost.awaitNext(add);
		EditText term = search.findViewById(R.id.exittxt);
		term.setText(number);
		term.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> ((android.widget.ListView) search.findViewById(R.id.listview)).getChildCount() > 0);
		return search;
	}

	// Company and team settings.

	// The company's admin takes a colleague off the company in its settings (设置离职员工): the
	// colleague leaves it and its departments, and its member list, read again, no longer shows them.
	@Test
	public void removeAColleagueFromTheCompany() throws Exception {
		JSONObject mate = AppHost.user("13900000242", "杨八");
		JSONObject c = AppHost.company("白云科技", AppHost.user("13900000241", "韩七"), mate);
		JSONObject dept = department(c, "研发部", mate);
		Activity home = AppHost.logIn("13900000241");
		Activity settings = openCompanySettings(home, "白云科技");
		settings.findViewById(R.id.remove_member_layout).performClick();
		Activity remove = AppHost.awaitNext(settings);
		android.widget.ListView list = remove.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("杨八"));
		AppHost.row(list, "杨八").performClick();
		remove.findViewById(R.id.savebtn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> AppHost.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设置离职成功") != null);
		AppHost.waitFor(() -> backend.store.find("members", m -> m.optString("uid").equals(mate.optString("id"))).isEmpty());
		assertTrue(!c.getJSONArray("members").toString().contains("\"" + mate.getString("id") + "\""));
		assertTrue(!dept.getJSONArray("members").toString().contains("\"" + mate.getString("id") + "\""));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the screen closes 2 s after its success dialog
		assertTrue(remove.isFinishing());
		Activity chart = AppHost.openMembers(home, "白云科技");
		AppHost.waitFor(() -> AppHost.listTexts(chart.findViewById(R.id.list)).contains("韩七"));
		assertTrue(!AppHost.listTexts(chart.findViewById(R.id.list)).contains("杨八"));
	}

	// A team's admin renames it from its settings (编辑团队资料).
	@Test
	public void renameATeam() throws Exception {
		JSONObject team = AppHost.company("雄鹰小队", AppHost.user("13900000251", "吴十")).put("group_type", 0);
		Activity settings = openCompanySettings(AppHost.logIn("13900000251"), "雄鹰小队");
		settings.findViewById(R.id.edit_group_info_layout).performClick();
		Activity edit = AppHost.awaitNext(settings);
		edit.findViewById(R.id.namelay).performClick();
		Activity name = AppHost.awaitNext(edit);
		((EditText) name.findViewById(R.id.name3)).setText("猎鹰小队");
		name.findViewById(R.id.okbtn).performClick();
		AppHost.returnResult(name, edit);
		edit.findViewById(R.id.nextstep).performClick();
		AppHost.waitFor(edit::isFinishing);
		assertEquals("猎鹰小队", team.getString("nickname"));
	}

	// The company's admin edits its profile from its settings: the name, the industry (picked from
	// the industries and their sub-industries) and the company card's phone, all saved on leaving.
	@Test
	public void editACompanysNameIndustryAndPhone() throws Exception {
		JSONObject c = AppHost.company("白云科技", AppHost.user("13900000261", "韩七"));
		backend.store.insert("industries", new JSONObject().put("id", "1").put("name", "信息技术").put("parentid", "0"));
		backend.store.insert("industries", new JSONObject().put("id", "2").put("name", "制造业").put("parentid", "0"));
		backend.store.insert("industries", new JSONObject().put("id", "3").put("name", "软件开发").put("parentid", "1"));
		Activity settings = openCompanySettings(AppHost.logIn("13900000261"), "白云科技");
		settings.findViewById(R.id.edit_group_info_layout).performClick();
		Activity info = AppHost.awaitNext(settings);
		info.findViewById(R.id.namelay).performClick();
		Activity name = AppHost.awaitNext(info);
		((EditText) name.findViewById(R.id.name3)).setText("白云集团");
		name.findViewById(R.id.okbtn).performClick();
		AppHost.returnResult(name, info);
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		info.findViewById(R.id.companytypelayout).performClick();
		Activity industries = AppHost.awaitNext(info);
		android.widget.ListView top = industries.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(top).containsAll(java.util.Arrays.asList("信息技术", "制造业")));
		Thread.sleep(650);
		AppHost.row(top, "信息技术").findViewById(R.id.ct_layout).performClick();
		Activity sub = AppHost.awaitNext(industries);
		android.widget.ListView second = sub.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(second).contains("软件开发"));
		Thread.sleep(650);
		AppHost.row(second, "软件开发").findViewById(R.id.ct_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the tick shows
		sub.findViewById(R.id.txt_title_right1).performClick();
		AppHost.returnResult(sub, industries);
		AppHost.returnResult(industries, info);
		Thread.sleep(650);
		info.findViewById(R.id.phonelay).performClick();
		Activity phone = AppHost.awaitNext(info);
		((EditText) phone.findViewById(R.id.name2)).setText("0571-88886666");
		phone.findViewById(R.id.okbtn).performClick();
		AppHost.returnResult(phone, info);
		info.findViewById(R.id.button_title_left).performClick();
		AppHost.waitFor(info::isFinishing);
		assertEquals("白云集团", c.getString("nickname"));
		assertEquals("信息技术,软件开发", c.getString("industry_name"));
		assertEquals("0571-88886666", c.getString("tel"));
		assertEquals("软件开发", c.getString("two_industry"));
	}

	// The company's admin opens a department from the org chart, joins it (加入部门), lets its
	// subsidiaries see it (设置可见权限), and takes a colleague out of it (移除成员): the colleague
	// stays in the company.
	@Test
	public void joinADepartmentShowItAndRemoveAColleagueFromIt() throws Exception {
		JSONObject me = AppHost.user("13900000271", "韩七");
		JSONObject mate = AppHost.user("13900000272", "杨八");
		JSONObject c = AppHost.company("白云科技", me, mate);
		JSONObject dept = department(c, "研发部", mate);
		Activity chart = AppHost.openMembers(AppHost.logIn("13900000271"), "白云科技");
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		AppHost.scrollToAndClick(chart.findViewById(R.id.list), "研发部 (1)");
		Activity page = AppHost.awaitNext(chart);
		page.findViewById(R.id.button_title_right).performClick();
		shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_3).performClick();
		AppHost.waitFor(() -> "加入成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.store.find("members", m -> m.optString("uid").equals(me.optString("id")) && m.optString("node_id").equals(dept.optString("id"))).size());
		assertTrue(dept.getJSONArray("members").toString().contains("\"" + me.getString("id") + "\""));

		Activity visibility = chartMenu(page, R.id.option1_6);
		AppHost.waitFor(() -> visibility.findViewById(R.id.infolay).getVisibility() == View.VISIBLE);
		org.lanvavo.dingwork.view.SwitchView ownOnly = visibility.findViewById(R.id.onlySelfCompanyLookSwitchView);
		assertTrue(ownOnly.isOpened());
		ownOnly.performClick();
		AppHost.waitFor(() -> dept.optInt("visable_to_child") == 1);
		assertTrue(!ownOnly.isOpened());

		Activity remove = chartMenu(page, R.id.option1_2);
		android.widget.ListView list = remove.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("杨八"));
		AppHost.row(list, "杨八").performClick();
		remove.findViewById(R.id.savebtn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> !dept.optJSONArray("members").toString().contains("\"" + mate.optString("id") + "\""));
		java.util.List<JSONObject> rows = backend.store.find("members", m -> m.optString("uid").equals(mate.optString("id")));
		assertEquals(1, rows.size());
		assertEquals(c.getString("id"), rows.get(0).getString("node_id"));
		assertTrue(c.getJSONArray("members").toString().contains("\"" + mate.getString("id") + "\""));
	}

	// The company's admin searches the list of a department's members to take out (移除成员) by a name.
	@Test
	public void searchTheMembersToTakeOutOfADepartment() throws Exception {
		JSONObject me = AppHost.user("13900000276", "韩七");
		JSONObject yang = AppHost.user("13900000277", "杨八"), qian = AppHost.user("13900000278", "钱九");
		JSONObject c = AppHost.company("白云科技", me, yang, qian);
		department(c, "研发部", yang, qian);
		Activity chart = AppHost.openMembers(AppHost.logIn("13900000276"), "白云科技");
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		AppHost.scrollToAndClick(chart.findViewById(R.id.list), "研发部 (2)");
		Activity remove = chartMenu(AppHost.awaitNext(chart), R.id.option1_2);
		android.widget.ListView list = remove.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).containsAll(java.util.Arrays.asList("杨八", "钱九")));
		((EditText) remove.findViewById(R.id.edittext)).setText("钱");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.texts(list).contains("钱九"));
		assertTrue(!AppHost.texts(list).contains("杨八"));
	}

	// The company's admin sorts its departments from the org chart (排序): a department dragged
	// above another stays there when the org chart is opened again.
	@Test
	public void sortTheDepartments() throws Exception {
		JSONObject c = AppHost.company("青松科技", AppHost.user("13900000281", "冯二"));
		JSONObject finance = department(c, "财务部"), market = department(c, "市场部"), research = department(c, "研发部");
		Activity home = AppHost.logIn("13900000281");
		Activity chart = AppHost.openMembers(home, "青松科技");
		AppHost.waitFor(() -> AppHost.listTexts(chart.findViewById(R.id.list)).contains("研发部 (0)"));
		Activity sort = chartMenu(chart, R.id.option1_8);
		android.support.v7.widget.RecyclerView rows = sort.findViewById(R.id.user_recyclerview);
		AppHost.waitFor(() -> rows.getChildCount() > 3);
		assertTrue(AppHost.texts(rows.getChildAt(2)).contains("市场部") && AppHost.texts(rows.getChildAt(3)).contains("研发部"));
		drag(rows, rows.getChildAt(3), rows.getChildAt(2));
		sort.findViewById(R.id.savebtn).performClick();
		AppHost.waitFor(sort::isFinishing);
		assertEquals(java.util.Arrays.asList(1, 2, 3), java.util.Arrays.asList(finance.getInt("order_num"), research.getInt("order_num"), market.getInt("order_num")));
		Activity again = AppHost.openMembers(home, "青松科技");
		android.support.v7.widget.RecyclerView list = again.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("市场部 (0)"));
		java.util.List<String> shown = AppHost.listTexts(list);
		assertTrue(shown.toString(), shown.indexOf("研发部 (0)") < shown.indexOf("市场部 (0)"));
	}

	// The company's admin adds a position: saving it with no title is refused on the spot; the
	// template list shows the templates kept and takes a new one; a template picked fills the
	// position in, and once saved the positions list shows it.
	@Test
	public void addAPositionFromATemplate() throws Exception {
		JSONObject c = AppHost.company("明月科技", AppHost.user("13900000291", "陈三"));
		backend.store.insert("position_templates", new JSONObject().put("title", "会计").put("content", "做账报税"));
		Activity jobs = openPositions(AppHost.logIn("13900000291"), "明月科技");
		Activity add = chartMenu(jobs, R.id.option1_1);
		add.findViewById(R.id.right_save).performClick();
		assertEquals("请输入岗位名称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.job_template).performClick();
		Activity templates = AppHost.awaitNext(add);
		android.support.v7.widget.RecyclerView list = templates.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("会计"));
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		templates.findViewById(R.id.text_right).performClick();
		Activity template = AppHost.awaitNext(templates);
		((EditText) template.findViewById(R.id.jobname_edit)).setText("出纳");
		((EditText) template.findViewById(R.id.jobdetail_edit)).setText("管理现金");
		template.findViewById(R.id.right_save).performClick();
		AppHost.waitFor(template::isFinishing);
		assertEquals("管理现金", backend.store.first("position_templates", "title", "出纳").getString("content"));
		AppHost.returnResult(template, templates);
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("出纳", "会计")));
		AppHost.scrollToAndClick(list, "会计", R.id.usetxt);
		AppHost.waitFor(templates::isFinishing);
		AppHost.returnResult(templates, add);
		assertEquals("做账报税", ((EditText) add.findViewById(R.id.jobdetail_edit)).getText().toString());
		add.findViewById(R.id.right_save).performClick();
		AppHost.waitFor(() -> backend.store.first("positions", "title", "会计") != null);
		assertEquals(c.getString("id"), backend.store.first("positions", "title", "会计").getString("company_id"));
		AppHost.waitFor(() -> AppHost.listTexts(jobs.findViewById(R.id.list)).contains("会计"));
	}

	// The company's admin opens a position from the positions list, takes its holder off it (its
	// holders screen and count leave him out), renames it and deletes it.
	@Test
	public void openEditAndDeleteAPosition() throws Exception {
		JSONObject mate = AppHost.user("13900000302", "褚四");
		JSONObject c = AppHost.company("明月科技", AppHost.user("13900000301", "陈三"), mate);
		JSONObject p = backend.store.insert("positions", new JSONObject().put("company_id", c.getString("id")).put("title", "销售经理")
				.put("content", "负责销售").put("uids", mate.getString("id")));
		Activity jobs = openPositions(AppHost.logIn("13900000301"), "明月科技");
		android.support.v7.widget.RecyclerView list = jobs.findViewById(R.id.list);
		AppHost.scrollToAndClick(list, "销售经理");
		assertEquals(null, AppHost.shownText(jobs.getWindow().getDecorView(), "╮(╯▽╰)╭暂无岗位哦~")); // the list has a row
		Activity detail = AppHost.awaitNext(jobs);
		android.widget.TextView count = detail.findViewById(R.id.member_number);
		AppHost.waitFor(() -> "1人".equals(count.getText().toString()));
		assertEquals("负责销售", ((EditText) detail.findViewById(R.id.jobdetail_edit)).getText().toString());
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		detail.findViewById(R.id.member_lay).performClick();
		Activity holders = AppHost.awaitNext(detail);
		Activity remove = chartMenu(holders, R.id.option1_2);
		AppHost.scrollToAndClick(remove.findViewById(R.id.list), "褚四");
		remove.findViewById(R.id.confirm_btn).performClick();
		AppHost.waitFor(remove::isFinishing);
		assertEquals("", p.getString("uids"));
		// the holders screen and the position's count leave him out
		AppHost.returnResult(remove, holders);
		assertTrue(!AppHost.listTexts(holders.findViewById(R.id.list)).contains("褚四"));
		holders.findViewById(R.id.button_title_left).performClick();
		AppHost.returnResult(holders, detail);
		assertEquals("0人", count.getText().toString());
		// and so does the positions list, without a pull-down
		AppHost.waitFor(() -> { java.util.List<String> t = AppHost.listTexts(list); return "(0人)".equals(t.get(t.indexOf("销售经理") + 1)); });

		detail.findViewById(R.id.button_title_right).performClick();
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_1).performClick();
		((EditText) detail.findViewById(R.id.jobname_edit)).setText("销售总监");
		detail.findViewById(R.id.right_save).performClick();
		AppHost.waitFor(() -> "销售总监".equals(p.optString("title")));
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("销售总监"));

		detail.findViewById(R.id.button_title_right).performClick();
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_2).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.button_2).performClick();
		AppHost.waitFor(detail::isFinishing);
		assertEquals(null, backend.store.first("positions", "id", p.getString("id")));
		AppHost.waitFor(() -> !AppHost.listTexts(list).contains("销售总监"));
	}

	// A company's admin adding a parent or child company from its settings finds the companies
	// made near by, the one that is its mother already marked so; far ones are not listed. On a
	// phone's window, under twelve of them, the search, scan and create rows take a touch.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void nearbyCompaniesAreListedWhenAddingAParentCompany() throws Exception {
		JSONObject mine = AppHost.company("远航物流", AppHost.user("13900000311", "沈六")).put("lat", 30.2741).put("lng", 120.1551);
		JSONObject mother = AppHost.company("远航集团", AppHost.user("13900000312", "蒋五")).put("lat", 30.2751).put("lng", 120.1561);
		AppHost.company("云帆科技", AppHost.user("13900000313", "王二")).put("lat", 30.2841).put("lng", 120.1551);
		AppHost.company("远方科技", AppHost.user("13900000314", "张三")).put("lat", 31.2304).put("lng", 121.4737);
		for (int i = 0; i < 10; i++) AppHost.company("近邻" + i, AppHost.user("1390000035" + i, "邻" + i)).put("lat", 30.29 + i * 0.001).put("lng", 120.1551);
		backend.store.insert("company_links", new JSONObject().put("motherid", mother.getString("id")).put("childid", mine.getString("id"))
				.put("addchild", "0").put("status", "pending"));
		Activity home = AppHost.logIn("13900000311");
		placeMe(30.2741, 120.1551);
		Activity settings = openCompanySettings(home, "远航物流");
		settings.findViewById(R.id.add_parent_company_layout).performClick();
		Activity add = AppHost.awaitNext(settings);
		android.support.v7.widget.RecyclerView list = add.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("远航集团", "云帆科技")));
		java.util.List<String> shown = AppHost.listTexts(list);
		assertTrue(shown.toString(), !shown.contains("远方科技") && !shown.contains("远航物流"));
		assertEquals("母公司", shown.get(shown.indexOf("远航集团") + 1));
		assertEquals(1, java.util.Collections.frequency(shown, "母公司"));
		shadowOf(add.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		int[] rows = {R.id.join_team_search_ll, R.id.join_team_scan_ll, R.id.join_team_create_ll};
		String[] opens = {"SearchGroupActivity", "CaptureActivity", "CreateCompany1Activity"};
		for (int i = 0; i < rows.length; i++) {
			Thread.sleep(700);
			AppHost.touch(add.findViewById(rows[i]));
			android.content.Intent next = shadowOf(add).getNextStartedActivity();
			assertTrue(opens[i], next != null && next.getComponent().getClassName().endsWith("." + opens[i]));
		}
	}

	// A finger on a company near by, when adding a parent company, opens its profile; the company
	// gave no size, so its size reads unknown, not a made-up number.
	@Test
	public void aNearbyCompanyOfNoGivenSizeShowsItsSizeUnknown() throws Exception {
		AppHost.company("远航物流", AppHost.user("13900000321", "沈六")).put("lat", 30.2741).put("lng", 120.1551);
		AppHost.company("远航集团", AppHost.user("13900000322", "蒋五")).put("lat", 30.2751).put("lng", 120.1561);
		Activity home = AppHost.logIn("13900000321");
		placeMe(30.2741, 120.1551);
		Activity settings = openCompanySettings(home, "远航物流");
		settings.findViewById(R.id.add_parent_company_layout).performClick();
		Activity add = AppHost.awaitNext(settings);
		AppHost.scrollToAndClick(add.findViewById(R.id.listview), "远航集团");
		Activity profile = AppHost.awaitNext(add);
		android.widget.TextView size = profile.findViewById(R.id.guiMoTv);
		AppHost.waitFor(() -> size.getText().length() > 0);
		assertEquals("未知", size.getText().toString());
		assertTrue(size.isShown() && size.getWidth() > 0 && size.getHeight() > 0);
	}

	// A company whose people all sit in its departments: the member picker's page of the company
	// (from its settings' invite row) lists them, though none is on the device under the company.
	@Test
	public void thePickersPageOfACompanyListsThePeopleInItsDepartments() throws Exception {
		JSONObject me = AppHost.user("13900000321", "韩七");
		JSONObject mate = AppHost.user("13900000322", "杨八");
		JSONObject c = AppHost.company("白云科技", me);
		backend.store.remove("members", m -> true);
		department(c, "研发部", me);
		department(c, "市场部", mate);
		c.getJSONArray("members").put(mate.getString("id"));
		Activity settings = openCompanySettings(AppHost.logIn("13900000321"), "白云科技");
		settings.findViewById(R.id.invite_member_layout).performClick();
		Activity pick = AppHost.awaitNext(settings);
		AppHost.scrollToAndClick(pick.findViewById(R.id.teammember_listview), "白云科技");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the page loads 300 ms after it opens
		android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentActivity) pick).getSupportFragmentManager().findFragmentByTag("GroupMemSelFragment");
		AppHost.waitFor(() -> AppHost.listTexts(page.getView().findViewById(R.id.list)).containsAll(java.util.Arrays.asList("韩七", "杨八")));
	}

	/** A department (a workgroup of type 1) right under the company, with the colleagues in it (who may be in the company too). */
	private JSONObject department(JSONObject company, String name, JSONObject... in) throws Exception {
		JSONArray uids = new JSONArray();
		JSONObject d = backend.store.insert("workgroups", new JSONObject().put("nickname", name).put("group_type", 1)
				.put("parent_id", company.getString("id")).put("company_id", company.getString("id")).put("members", uids));
		d.put("group_id", d.getString("id"));
		for (JSONObject u : in) {
			uids.put(u.getString("id"));
			backend.store.insert("members", new JSONObject().put("company_id", company.getString("id")).put("uid", u.getString("id"))
					.put("role", "employee").put("node_id", d.getString("id")));
		}
		return d;
	}

	/** The company's positions, from the header of its org chart. */
	private static Activity openPositions(Activity home, String company) throws InterruptedException {
		Activity chart = AppHost.openMembers(home, company);
		android.support.v7.widget.RecyclerView header = chart.findViewById(R.id.list);
		AppHost.waitFor(() -> header.findViewById(R.id.jobtxt) != null);
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		header.findViewById(R.id.jobtxt).performClick();
		return AppHost.awaitNext(chart);
	}

	/** The user long-presses the row and drags it up until it is just above the other one, as a finger does. */
	private static void drag(android.support.v7.widget.RecyclerView list, View row, View onto) {
		long down = android.os.SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f, to = y + onto.getTop() - 1 - row.getTop();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a long press
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The positions list: a search typed and cleared again leaves every position on it, also one
	// that nobody holds.
	@Test
	public void clearingAPositionSearchKeepsAPositionNobodyHolds() throws Exception {
		JSONObject boss = AppHost.user("13900000381", "陈三");
		JSONObject c = AppHost.company("明月科技", boss);
		backend.store.insert("positions", new JSONObject().put("company_id", c.getString("id")).put("title", "出纳").put("uids", ""));
		backend.store.insert("positions", new JSONObject().put("company_id", c.getString("id")).put("title", "销售经理").put("uids", boss.getString("id")));
		Activity jobs = openPositions(AppHost.logIn("13900000381"), "明月科技");
		android.support.v7.widget.RecyclerView list = jobs.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("出纳", "销售经理")));
		EditText search = jobs.findViewById(R.id.exittxt1);
		search.setText("销售");
		search.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.listTexts(list).containsAll(java.util.Arrays.asList("出纳", "销售经理")));
	}

	// Contacts → a company → members: the header's positions entry shows its word, and a tap on it opens the positions list.
	@Test
	public void theOrgChartsPositionsEntryShowsItsWordAndOpensThePositions() throws Exception {
		AppHost.company("星河科技", AppHost.user("13900000331", "陈三"));
		Activity chart = AppHost.openMembers(AppHost.logIn("13900000331"), "星河科技");
		Thread.sleep(650); // a screen drops a start that follows its last one within 600 ms
		AppHost.clickText(chart, "Jobtxt");
		assertTrue(AppHost.awaitNext(chart) instanceof org.lanvavo.dingwork.activity.CompanyJobListActivity);
	}

	// A friend search for a number that belongs to nobody says so where its list is, in the window.
	@Test
	public void aFriendSearchForANumberOfNobodySaysSo() throws Exception {
		Activity add = AppHost.contactsMenu(AppHost.logIn("13900000351"), R.id.option1_1);
		add.findViewById(R.id.search_lay).performClick();
		Activity search = AppHost.awaitNext(add);
		EditText box = search.findViewById(R.id.exittxt);
		box.setText("13911112222");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> AppHost.shownText(search.getWindow().getDecorView(), search.getString(R.string.nosearch_content)) != null);
		View none = AppHost.shownText(search.getWindow().getDecorView(), search.getString(R.string.nosearch_content));
		int[] at = new int[2];
		none.getLocationInWindow(at);
		assertTrue(at[1] + none.getHeight() <= search.getWindow().getDecorView().getHeight());
	}

	// A colleague's card → 更多 with an app already chosen: a tap on another shows it chosen with one
	// more person, the server keeps the choice, and on a phone's window the grid's last row shows whole at the end.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void chooseAnotherAppUnderMore() throws Exception {
		JSONObject me = AppHost.user("13900000362", "王二");
		AppHost.company("青云科技", AppHost.user("13900000361", "李一"), me);
		JSONObject[] apps = new JSONObject[8];
		for (int i = 0; i < apps.length; i++) apps[i] = backend.store.insert("functions", new JSONObject().put("image", "").put("function_name", "应用" + i).put("need_user_num", "5"));
		backend.store.insert("function_choices", new JSONObject().put("uid", me.getString("id")).put("function_id", apps[0].getString("id")));
		Activity card = AppHost.openProfile(AppHost.logIn("13900000362"), "青云科技", "李一");
		card.findViewById(R.id.morelay).performClick();
		Activity more = AppHost.awaitNext(card);
		android.widget.GridView grid = more.findViewById(R.id.gridview);
		AppHost.waitFor(() -> grid.getChildCount() > 1);
		View cell = grid.getChildAt(1);
		android.widget.TextView count = cell.findViewById(R.id.number);
		assertEquals("(5人)", count.getText().toString());
		AppHost.clickText(cell, "Needtxt");
		assertTrue(cell.findViewById(R.id.seledimg).isShown() && !cell.findViewById(R.id.needtxt).isShown());
		assertEquals("(6人)", count.getText().toString());
		AppHost.waitFor(() -> "6".equals(apps[1].optString("need_user_num")));
		assertEquals("2", backend.store.first("function_choices", "function_id", apps[1].getString("id")).getString("entry"));
		assertEquals(apps.length - 1, grid.getLastVisiblePosition());
		((android.support.v4.widget.NestedScrollView) ((android.view.ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0)).fullScroll(View.FOCUS_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View last = grid.getChildAt(grid.getChildCount() - 1);
		int[] at = new int[2];
		last.getLocationInWindow(at);
		assertTrue(last.isShown() && last.getBottom() <= grid.getHeight() && at[1] >= 0 && at[1] + last.getHeight() <= more.getWindow().getDecorView().getHeight());
	}

	// The contacts tab's search finds my company by its name: its row shows the name, and a touch opens its home page.
	@Test
	public void theContactsSearchFindsMyCompany() throws Exception {
		JSONObject c = AppHost.company("青松贸易", AppHost.user("13900000371", "李一"));
		Activity home = AppHost.logIn("13900000371");
		AppHost.tab(home, "联系人");
		AppHost.waitFor(() -> home.findViewById(R.id.search_lay2) != null);
		AppHost.touch(home.findViewById(R.id.search_lay2));
		Activity search = AppHost.awaitNext(home);
		((EditText) search.findViewById(R.id.exittxt)).setText("青松");
		AppHost.waitFor(() -> AppHost.shownText(search.getWindow().getDecorView(), "青松贸易") != null);
		AppHost.touch(AppHost.rowOf(AppHost.shownText(search.getWindow().getDecorView(), "青松贸易")));
		Activity page = AppHost.awaitNext(search);
		assertEquals(org.lanvavo.dingwork.activity.GroupHomePageActivity.class, page.getClass());
		assertEquals(c.getString("id"), page.getIntent().getStringExtra("groupidstr"));
	}

	// A stranger's page opened from search hides their mobile, so nothing on it that a finger touches dials
	// (or texts it).
	@Test
	public void aStrangersPageFromSearchOffersNothingThatDials() throws Exception {
		AppHost.user("13900000372", "蒋二");
		Activity search = searchPeople(AppHost.logIn("13900000371"), "13900000372");
		AppHost.row(search.findViewById(R.id.listview), "蒋二").findViewById(R.id.userinfolay).performClick();
		Activity page = AppHost.awaitNext(search);
		assertEquals(org.lanvavo.dingwork.activity.HomePageActivity2.class, page.getClass());
		AppHost.waitFor(() -> page.findViewById(R.id.scrollview).isShown());
		java.util.List<View> touchable = new java.util.ArrayList<>();
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(page.getWindow().getDecorView()));
		while (!views.isEmpty()) {
			View v = views.pop();
			if (v.isShown() && v.isClickable() && v.getWidth() > 0 && v.getHeight() > 0 && v.getId() != R.id.button_title_left) touchable.add(v);
			for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		assertTrue(!touchable.isEmpty());
		for (View v : touchable) {
			AppHost.touch(v);
			for (android.content.Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; )
				assertTrue(String.valueOf(v), !android.content.Intent.ACTION_DIAL.equals(started.getAction()) && !android.content.Intent.ACTION_SENDTO.equals(started.getAction()));
		}
	}

	// The company's info shows no expiry row while its verification ends a year away (the row shows near its end:
	// aCompanysExpiryShowsAndItsRenewalStaysUnpaid).
	@Test
	public void aCompanysExpiryRowStaysHiddenFarFromItsEnd() throws Exception {
		JSONObject me = AppHost.user("13900000381", "孙八");
		AppHost.company("远山科技", me).put("authentication_state", 3).put("authentication_uid", me.getString("id")).put("company_code", "91330100MA2B000381")
				.put("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 365 * 86400)).put("add_at", "2026-01-01 09:00:00");
		Activity home = AppHost.logIn("13900000381");
		AppHost.tab(home, "我");
		Activity far = companyInfo(home, "远山科技");
		AppHost.waitFor(() -> far.findViewById(R.id.info_lay_1).isShown());
		assertTrue(!far.findViewById(R.id.expirelay).isShown());
	}

	/** The company's info screen, from its row on the me tab. */
	private static Activity companyInfo(Activity home, String name) {
		AppHost.waitFor(() -> AppHost.findText(home.findViewById(R.id.company_lay), name) != null);
		View row = AppHost.findText(home.findViewById(R.id.company_lay), name);
		while (!row.hasOnClickListeners()) row = (View) row.getParent();
		AppHost.touch(row);
		return AppHost.awaitNext(home);
	}

	// A team's admin invites three colleagues from its settings (邀请成员): the chosen people's strip
	// shows them side by side, 40dp squares, the one without an avatar by her initials in the avatar's place,
	// three invitations are stored, and the team's page stays open.
	@Test
	public void inviteThreeColleaguesToATeamFromItsSettings() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		backend.store.insert("oss_objects", new JSONObject().put("key", "avatar/ding.png").put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
		JSONObject me = AppHost.user("13900000391", "丙三");
		JSONObject ding = AppHost.user("13900000392", "丁四").put("avatar", "http://bucket.storage.example/avatar/ding.png");
		JSONObject wu = AppHost.user("13900000393", "戊五").put("avatar", "http://bucket.storage.example/avatar/ding.png"), ji = AppHost.user("13900000394", "己六");
		AppHost.company("晨星科技", me, ding, wu, ji);
		JSONObject team = AppHost.company("雄鹰小队", me).put("group_type", 0);
		Activity page = AppHost.openCompany(AppHost.logIn("13900000391"), "雄鹰小队");
		AppHost.touch(page.findViewById(R.id.group_setting_lay));
		Activity settings = AppHost.awaitNext(page);
		AppHost.touch(settings.findViewById(R.id.invite_member_layout));
		Activity pick = AppHost.awaitNext(settings);
		AppHost.waitFor(() -> AppHost.shownText(pick.findViewById(R.id.teammember_listview), "晨星科技") != null);
		AppHost.touch(AppHost.rowOf(AppHost.shownText(pick.findViewById(R.id.teammember_listview), "晨星科技")));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the page loads 300 ms after it opens
		View people = ((android.support.v4.app.FragmentActivity) pick).getSupportFragmentManager().findFragmentByTag("GroupMemSelFragment").getView().findViewById(R.id.list);
		for (String name : new String[] { "丁四", "戊五", "己六" }) {
			AppHost.waitFor(() -> AppHost.shownText(people, name) != null);
			AppHost.touch(AppHost.rowOf(AppHost.shownText(people, name)));
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		android.support.v7.widget.RecyclerView strip = pick.findViewById(R.id.id_recyclerview);
		assertEquals(3, strip.getChildCount());
		int[] at = new int[2], before = null;
		for (int c = 0; c < 3; c++, before = at.clone()) { // the chosen three side by side on the window
			View cell = strip.getChildAt(c);
			cell.getLocationInWindow(at);
			assertTrue(cell.getHeight() >= 40 && cell.getWidth() == cell.getHeight() && strip.getHeight() >= cell.getHeight());
			assertTrue(before == null ? at[0] >= 0 : at[1] == before[1] && at[0] >= before[0] + cell.getWidth());
			assertTrue(at[0] + cell.getWidth() <= pick.getWindow().getDecorView().getWidth());
		}
		android.widget.TextView initials = AppHost.shownText(strip, "己六");
		View place = AppHost.rowOf(initials).findViewById(R.id.mem_avatar);
		int[] there = new int[2];
		initials.getLocationInWindow(at);
		place.getLocationInWindow(there);
		assertTrue(java.util.Arrays.equals(at, there) && initials.getWidth() == place.getWidth() && initials.getHeight() == place.getHeight());
		AppHost.touch(pick.findViewById(R.id.confirm_btn));
		AppHost.returnResult(pick, settings);
		AppHost.returnResult(settings, page);
		AppHost.waitFor(() -> backend.store.find("applications", a -> a.optString("node_id").equals(team.optString("id"))).size() == 3);
		assertEquals(java.util.Arrays.asList(ding.getString("id"), wu.getString("id"), ji.getString("id")), backend.store.find("applications", a -> true).stream().map(a -> a.optString("uid")).sorted().collect(java.util.stream.Collectors.toList()));
		AppHost.waitFor(() -> page.getString(R.string.invite_suc).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertTrue(!page.isFinishing());
	}

	// + → 创建团队 → a name → 下一步, and the buy page left by its back button: the team's page counts its creator.
	@Test
	public void aTeamJustMadeCountsItsCreatorOnItsPage() throws Exception {
		Activity create = AppHost.contactsMenu(AppHost.logIn("13900000391"), R.id.option1_4);
		((EditText) create.findViewById(R.id.nickname)).setText("猎鹰小队");
		AppHost.touch(create.findViewById(R.id.nextstep));
		Activity buy = AppHost.awaitNext(create);
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		AppHost.touch(buy.findViewById(R.id.button_title_left));
		Activity page = AppHost.awaitNext(create);
		AppHost.waitFor(() -> "1人".equals(((android.widget.TextView) page.findViewById(R.id.group_member_num)).getText().toString()));
		assertEquals("猎鹰小队", ((android.widget.TextView) page.findViewById(R.id.group_name)).getText().toString());
	}

	// 加入团队's search finds a company by the ID the app shows for it (10000 + its id), and its row shows that ID.
	@Test
	public void joiningFindsACompanyByItsShownId() throws Exception {
		JSONObject maple = AppHost.company("Maple Co", AppHost.user("13900000392", "Lee"));
		String shown = String.valueOf(10000 + maple.getInt("id"));
		Activity join = AppHost.contactsMenu(AppHost.logIn("13900000393"), R.id.option1_2);
		AppHost.waitFor(() -> join.findViewById(R.id.join_team_search).getVisibility() == View.VISIBLE);
		AppHost.touch(join.findViewById(R.id.join_team_search));
		Activity search = AppHost.awaitNext(join);
		EditText term = search.findViewById(R.id.exittxt);
		term.setText(shown);
		term.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		android.widget.ListView found = search.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(found).contains("Maple Co"));
		assertTrue(AppHost.texts(AppHost.row(found, "Maple Co")).contains("盯盯号：" + shown));
	}

	// Anna agrees to a team's invitation in her new friends list; back on her contacts tab, the team is listed.
	@Test
	public void aTeamJoinedByAnInvitationShowsOnTheContactsTab() throws Exception {
		JSONObject anna = AppHost.user("13900000394", "Anna");
		AppHost.company("Harbor Ltd", anna);
		JSONObject team = AppHost.company("Falcons", AppHost.user("13900000395", "Ben")).put("group_type", 0);
		backend.store.insert("applications", new JSONObject().put("type", 1).put("node_id", team.getString("id")).put("uid", anna.getString("id"))
				.put("message", "").put("status", "pending").put("is_read", "0").put("create_time", "2026-12-01 09:00:00"));
		Activity home = AppHost.logIn("13900000394");
		Activity requests = openNewRequests(home);
		android.widget.ListView list = requests.findViewById(R.id.newfriend_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("邀请你加入Falcons"));
		AppHost.row(list, "邀请你加入Falcons").findViewById(R.id.action_btn).performClick();
		AppHost.waitFor(() -> AppHost.texts(AppHost.row(list, "邀请你加入Falcons")).contains(requests.getString(R.string.agreed)));
		AppHost.touch(requests.findViewById(R.id.button_title_left));
		AppHost.tab(home, "联系人");
		AppHost.waitFor(() -> AppHost.listTexts(home.findViewById(R.id.list)).contains("Falcons"));
	}

	// In a team's group chat, opened from its home page, the members button lists its three members by name; two
	// without avatars (their ids end in different digits) show their initials on circles of different colours
	// in the avatar's place, the letters readable on them.
	@Test
	public void aTeamsGroupChatListsItsMembers() throws Exception {
		AppHost.company("雄鹰小队", AppHost.user("13900000471", "吴十"), AppHost.user("13900000472", "郑一"), AppHost.user("13900000473", "王二")).put("group_type", 0);
		Activity page = AppHost.openCompany(AppHost.logIn("13900000471"), "雄鹰小队");
		AppHost.touch(page.findViewById(R.id.group_chat_lay));
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(page).getNextStartedActivity());
		AppHost.touch(chat.findViewById(R.id.button_title_right2));
		Activity members = AppHost.awaitNext(chat);
		android.widget.ListView list = members.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).containsAll(java.util.Arrays.asList("吴十", "郑一", "王二")));
		int[] circle = new int[2];
		for (int k = 0; k < 2; k++) {
			View row = AppHost.row(list, k == 0 ? "郑一" : "王二"), place = row.findViewById(R.id.list_member_img);
			android.widget.ImageView img = row.findViewById(R.id.color_img);
			android.widget.TextView initials = row.findViewById(R.id.avatar_name);
			int[] at = new int[2], there = new int[2];
			place.getLocationInWindow(at);
			for (View v : new View[] { img, initials }) {
				v.getLocationInWindow(there);
				assertTrue(v.isShown() && java.util.Arrays.equals(at, there) && v.getWidth() == place.getWidth() && v.getHeight() == place.getHeight() && v.getHeight() >= 40);
			}
			circle[k] = ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0);
			double a = luminance(circle[k]), b = luminance(initials.getCurrentTextColor());
			assertTrue((Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 3 && (luminance(0xFFFAFAFA) + 0.05) / (a + 0.05) >= 3);
		}
		assertTrue(circle[0] != circle[1]);
	}

	// A team of one member; its members screen, from its group chat, stands its add button on the window, and
	// a finger on it opens the invite picker.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aOneMemberTeamsMembersScreenReachesItsAddButton() throws Exception {
		AppHost.company("孤雁小队", AppHost.user("13900000501", "吴五")).put("group_type", 0);
		Activity page = AppHost.openCompany(AppHost.logIn("13900000501"), "孤雁小队");
		AppHost.touch(page.findViewById(R.id.group_chat_lay));
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(page).getNextStartedActivity());
		AppHost.touch(chat.findViewById(R.id.button_title_right2));
		Activity members = AppHost.awaitNext(chat);
		AppHost.waitFor(() -> AppHost.texts(members.findViewById(R.id.teammember_listview)).contains("吴五"));
		View add = members.findViewById(R.id.button_title_right);
		int[] at = new int[2];
		add.getLocationInWindow(at);
		assertTrue(add.isShown() && add.getHeight() > 0 && at[1] + add.getHeight() <= add.getRootView().getHeight());
		AppHost.touch(add);
		assertTrue(AppHost.awaitNext(members) instanceof org.lanvavo.dingwork.activity.SelMemberFragmentActivity);
	}

	// A company's members list shows a member's uploaded avatar as a square picture, and a member without one her
	// initials, readable, on the colour circle in the picture's place; her page shows the initials on the colour.
	@Test
	public void aCompanysMembersShowPicturesOrInitialsInTheirPlace() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		backend.store.insert("oss_objects", new JSONObject().put("key", "avatar/zhou.png").put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
		AppHost.company("长风科技", AppHost.user("13900000511", "钱三"), AppHost.user("13900000512", "周一").put("avatar", "http://bucket.storage.example/avatar/zhou.png"),
				AppHost.user("13900000513", "孙二"));
		Activity members = AppHost.openMembers(AppHost.logIn("13900000511"), "长风科技");
		android.support.v7.widget.RecyclerView list = members.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("周一", "孙二")));
		android.widget.ImageView avatar = AppHost.row(list, "周一").findViewById(R.id.list_member_img);
		AppHost.waitFor(() -> avatar.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable);
		assertTrue(avatar.isShown() && avatar.getHeight() >= 40 && avatar.getHeight() == avatar.getWidth());
		View row = AppHost.row(list, "孙二");
		assertInitialsOnCircle(row.findViewById(R.id.avatar_name), row.findViewById(R.id.color_img), "孙二");
		AppHost.touch(row);
		Activity page = AppHost.awaitNext(members);
		AppHost.waitShows(page, "孙二");
		assertInitialsOnCircle(page.findViewById(R.id.avatar_name), page.findViewById(R.id.userimg), "孙二");
	}

	// Dissolving a department, a finger on a row shows its mark on the window, a finger on another moves the
	// mark there, and the department marked is the one dissolved.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aDepartmentPickedToDissolveShowsItsMark() throws Exception {
		JSONObject c = AppHost.company("青松科技", AppHost.user("13900000521", "冯二"));
		department(c, "财务部");
		department(c, "市场部");
		Activity dissolve = chartMenu(AppHost.openMembers(AppHost.logIn("13900000521"), "青松科技"), R.id.option1_5);
		android.widget.ListView list = dissolve.findViewById(R.id.deparment_listview);
		AppHost.waitFor(() -> AppHost.texts(list).containsAll(java.util.Arrays.asList("财务部", "市场部")));
		AppHost.touch(AppHost.row(list, "财务部"));
		assertMarked(AppHost.row(list, "财务部"), true);
		assertMarked(AppHost.row(list, "市场部"), false);
		AppHost.touch(AppHost.row(list, "市场部"));
		assertMarked(AppHost.row(list, "财务部"), false);
		assertMarked(AppHost.row(list, "市场部"), true);
		AppHost.touch(dissolve.findViewById(R.id.savebtn));
		AppHost.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		AppHost.waitFor(() -> !AppHost.texts(list).contains("市场部"));
		assertEquals(java.util.Arrays.asList("财务部"), backend.store.find("workgroups", g -> g.optInt("group_type") == 1).stream().map(g -> g.optString("nickname")).collect(java.util.stream.Collectors.toList()));
	}

	/** The row's mark shows on the window within the row, with a size, or is not shown. */
	private static void assertMarked(View row, boolean marked) {
		View mark = row.findViewById(R.id.sel_img);
		int[] at = new int[2], in = new int[2];
		mark.getLocationInWindow(at);
		row.getLocationInWindow(in);
		assertEquals(marked, mark.isShown());
		assertTrue(mark.getHeight() > 0 && mark.getWidth() > 0 && at[1] >= in[1] && at[1] + mark.getHeight() <= in[1] + row.getHeight()
				&& at[1] + mark.getHeight() <= row.getRootView().getHeight());
	}

	/** The initials stand on the circle, the same square on the window, readable on its colour. */
	private static void assertInitialsOnCircle(android.widget.TextView initials, android.widget.ImageView circle, String text) {
		int[] at = new int[2], there = new int[2];
		circle.getLocationInWindow(at);
		initials.getLocationInWindow(there);
		assertEquals(text, initials.getText().toString());
		assertTrue(initials.isShown() && circle.isShown() && java.util.Arrays.equals(at, there) && initials.getWidth() == circle.getWidth()
				&& initials.getHeight() == circle.getHeight() && circle.getHeight() >= 40 && circle.getHeight() == circle.getWidth());
		double a = luminance(((android.graphics.drawable.BitmapDrawable) circle.getDrawable()).getBitmap().getPixel(0, 0)), b = luminance(initials.getCurrentTextColor());
		assertTrue((Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 3);
	}

	/** A colour's relative luminance, by which two colours' contrast is told. */
	private static double luminance(int color) {
		double l = 0;
		for (int shift = 16, k = 0; shift >= 0; shift -= 8, k++) l += new double[] { 0.2126, 0.7152, 0.0722 }[k] * Math.pow((((color >> shift) & 0xFF) / 255.0 + 0.055) / 1.055, 2.4);
		return l;
	}

	// A member's uploaded avatar, which the members list draws round, shows there as a small square, not a line.
	@Test
	public void aTeamMembersUploadedAvatarShowsAsASquare() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		backend.store.insert("oss_objects", new JSONObject().put("key", "avatar/zheng.png").put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
		JSONObject zheng = AppHost.user("13900000482", "郑三").put("avatar", "http://bucket.storage.example/avatar/zheng.png");
		AppHost.company("飞鱼小队", AppHost.user("13900000481", "吴四"), zheng).put("group_type", 0);
		Activity page = AppHost.openCompany(AppHost.logIn("13900000481"), "飞鱼小队");
		AppHost.touch(page.findViewById(R.id.group_chat_lay));
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(page).getNextStartedActivity());
		AppHost.touch(chat.findViewById(R.id.button_title_right2));
		android.widget.ListView list = AppHost.awaitNext(chat).findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("郑三"));
		android.widget.ImageView avatar = AppHost.row(list, "郑三").findViewById(R.id.list_member_img);
		AppHost.waitFor(() -> avatar.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable);
		assertTrue(avatar.getHeight() >= 40 && avatar.getHeight() == avatar.getWidth());
	}

	// A team chat's member search: a letter taken off the search word brings back the members it matches again.
	@Test
	public void aShorterSearchWordFindsTheMembersItMatches() throws Exception {
		AppHost.company("青鸟小队", AppHost.user("13900010901", "吴四"), AppHost.user("13900010902", "郑一"), AppHost.user("13900010903", "郑二")).put("group_type", 0);
		Activity page = AppHost.openCompany(AppHost.logIn("13900010901"), "青鸟小队");
		AppHost.touch(page.findViewById(R.id.group_chat_lay));
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(page).getNextStartedActivity());
		AppHost.touch(chat.findViewById(R.id.button_title_right2));
		Activity members = AppHost.awaitNext(chat);
		android.widget.ListView list = members.findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> AppHost.texts(list).containsAll(java.util.Arrays.asList("吴四", "郑一", "郑二")));
		android.text.Editable word = ((EditText) members.findViewById(R.id.exittxt)).getText();
		word.append("郑一");
		AppHost.waitFor(() -> !AppHost.texts(list).contains("郑二"));
		word.delete(1, 2);
		AppHost.waitFor(() -> AppHost.texts(list).containsAll(java.util.Arrays.asList("郑一", "郑二")));
	}

	/** A second passes and the screen draws a frame, as a phone's does: a scroll it began comes to rest (a finger that lands on a scrolling view only stops it). */
	private static void settle(Activity screen) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View d = screen.getWindow().getDecorView();
		d.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	// A department's dissolve is on its way when a finger picks another: the one
	// dissolved leaves the list, and the other stays in it.
	@Test
	public void anotherDepartmentPickedWhileOneIsDissolvedStays() throws Exception {
		JSONObject c = AppHost.company("青松科技", AppHost.user("13900010911", "冯二"));
		department(c, "财务部");
		department(c, "市场部");
		Activity dissolve = chartMenu(AppHost.openMembers(AppHost.logIn("13900010911"), "青松科技"), R.id.option1_5);
		android.widget.ListView list = dissolve.findViewById(R.id.deparment_listview);
		AppHost.waitFor(() -> AppHost.texts(list).containsAll(java.util.Arrays.asList("财务部", "市场部")));
		AppHost.touch(AppHost.row(list, "财务部"));
		AppHost.touch(dissolve.findViewById(R.id.savebtn));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppHost.row(list, "市场部").performClick(); // before the answer comes in
		AppHost.waitFor(() -> !AppHost.texts(list).contains("财务部"));
		assertTrue(AppHost.texts(list).contains("市场部"));
	}

	// The company's admin changes only the company card's phone: its address, email,
	// website and description stay as they were.
	@Test
	public void changingTheCompanysPhoneKeepsTheRestOfItsCard() throws Exception {
		JSONObject c = AppHost.company("白云科技", AppHost.user("13900010921", "韩七")).put("company_code", "91330100MA2B010921")
				.put("tel", "0571-80000000").put("address", "杭州市西湖区文三路1号").put("email", "info@baiyun.example")
				.put("url", "www.baiyun.example").put("des", "做软件");
		Activity settings = openCompanySettings(AppHost.logIn("13900010921"), "白云科技");
		settings.findViewById(R.id.edit_group_info_layout).performClick();
		Activity info = AppHost.awaitNext(settings);
		AppHost.settle();
		info.findViewById(R.id.phonelay).performClick();
		Activity phone = AppHost.awaitNext(info);
		((EditText) phone.findViewById(R.id.name2)).setText("0571-88886666");
		phone.findViewById(R.id.okbtn).performClick();
		AppHost.returnResult(phone, info);
		info.findViewById(R.id.button_title_left).performClick();
		AppHost.waitFor(info::isFinishing);
		assertEquals("0571-88886666", c.getString("tel"));
		assertEquals(java.util.Arrays.asList("杭州市西湖区文三路1号", "info@baiyun.example", "www.baiyun.example", "做软件"),
				java.util.Arrays.asList(c.getString("address"), c.getString("email"), c.getString("url"), c.getString("des")));
	}

	// A colleague joins the company meanwhile, in no department: a pull on the list of its members in no
	// department (from the org chart) shows her row.
	@Test
	public void pullingTheUngroupedMembersShowsOneWhoJoinedMeanwhile() throws Exception {
		JSONObject me = AppHost.user("13900000561", "韩一");
		JSONObject c = AppHost.company("北辰科技", me, AppHost.user("13900000562", "杨二"));
		department(c, "研发部");
		Activity chart = AppHost.openMembers(AppHost.logIn("13900000561"), "北辰科技");
		android.support.v7.widget.RecyclerView rows = chart.findViewById(R.id.list);
		AppHost.waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(R.id.nodepnumber) != null) return rows.getChildAt(i).performClick();
			return false;
		});
		Activity ungrouped = AppHost.awaitNext(chart);
		android.support.v7.widget.RecyclerView list = ungrouped.findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("杨二"));
		backend.store.insert("members", new JSONObject().put("company_id", c.getString("id")).put("uid", AppHost.user("13900000563", "孙三").getString("id"))
				.put("role", "employee").put("node_id", c.getString("id")));
		list.scrollToPosition(0);
		AppHost.drag(list, 400);
		AppHost.waitFor(() -> {
			View row = AppHost.shownText(list, "孙三");
			return row != null && row.getHeight() > 0;
		});
	}

	// The company's admin opens the org chart's picture (架构图) when the server sends one that cannot be read,
	// and taps 保存本地 in its menu: the screen stays, with nothing saved.
	@Test
	public void savingAnOrgChartPictureThatCannotBeReadSavesNothing() throws Exception {
		AppHost.company("青松科技", AppHost.user("13900000581", "冯二"));
		@SuppressWarnings("unchecked")
		Backend.Route chartRoute = ((java.util.Map<String, Backend.Route>) org.robolectric.util.ReflectionHelpers.getField(backend, "routes")).get("/v1/organization/chart");
		try {
			backend.on("/v1/organization/chart", r -> new JSONObject().put("errcode", 200).put("ret_code", 200).put("msg", "ok").put("data", new JSONArray().put(
					new JSONObject().put("svg", java.util.Base64.getEncoder().encodeToString("<svg xmlns=\"http://www.w3.org/2000/svg\"><g>".getBytes("UTF-8"))))));
			Activity members = AppHost.openMembers(AppHost.logIn("13900000581"), "青松科技");
			Activity chart = chartMenu(members, R.id.option1_6);
			shadowOf(chart.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			AppHost.settle();
			AppHost.touch(chart.findViewById(R.id.button_title_right));
			View save = shadowOf(chart.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_1);
			assertTrue(save.isShown() && save.getHeight() > 0);
			AppHost.touch(save);
			AppHost.settle();
			assertTrue(!chart.isFinishing() && chart.findViewById(R.id.img).isShown());
			assertTrue(!"图片已保存".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.on("/v1/organization/chart", chartRoute);
		}
	}

	// A colleague's note name changed, and a contact deleted, elsewhere while the contacts list still loads: the list
	// comes with its rows (the company's). Nothing opens this contacts list (LianxirenFragment): it is put on the home screen directly.
	@Test
	public void aNoteNameAndADeletedContactArrivingWhileTheContactsListLoadsLeaveItToFill() throws Exception {
		JSONObject me = AppHost.user("13900001591", "林一");
		JSONObject mate = AppHost.user("13900001592", "顾二");
		AppHost.company("东岳科技", me, mate);
		android.support.v4.app.FragmentActivity home = (android.support.v4.app.FragmentActivity) AppHost.logIn("13900001591");
		AppHost.settle();
		org.lanvavo.dingwork.fragment.LianxirenFragment contacts = new org.lanvavo.dingwork.fragment.LianxirenFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
		android.support.v4.content.LocalBroadcastManager local = android.support.v4.content.LocalBroadcastManager.getInstance(home);
		local.sendBroadcastSync(new android.content.Intent("org.lanvavo.dingwork.change.notename").putExtra("to_uid", mate.getString("id")).putExtra("note_nickname", "老顾"));
		local.sendBroadcastSync(new android.content.Intent("org.lanvavo.dingwork.deletecontact").putExtra("useridstr", mate.getString("id")));
		android.widget.ExpandableListView list = contacts.getView().findViewById(R.id.teammember_listview);
		AppHost.waitFor(() -> list.getAdapter() != null && contacts.getView().findViewById(R.id.refreshLoadmoreLayout).isShown());
		android.widget.TextView company = AppHost.findText(list, "东岳科技");
		assertTrue(list.isShown() && company != null && company.isShown() && company.getHeight() > 0);
	}
}
