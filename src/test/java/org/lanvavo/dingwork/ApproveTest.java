package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.SendApproveNewActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.approve.activity.ApproveTypeListActivity;
import org.lanvavo.dingwork.approve.data.ApproveModel;
import org.lanvavo.dingwork.util.AppUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.CoreRoutes;

/** Approvals: dealing with one (agree, refuse), recalling one, the lists and search, the purchase check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ApproveTest {
	private Backend backend;
	/** The team that the user of the work tab made (测试公司). */
	private String tid;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
		// each test starts the app anew, as a new process would: the pickers' shared data holder too
		com.brirobex.selectuser.SelUserDataHolder.getInstance().release();
		// and its event bus, whose subscribers are that process's screens (the flow lists reload on its events)
		org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
	}

	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	@Test
	public void approverAgreesFromTheChatCardAndTheSenderSeesIt() throws Exception {
		JSONObject sender = CoreRoutes.signUp(backend.store, "13900000011");
		JSONObject approver = CoreRoutes.signUp(backend.store, "13900000012");
		JSONObject approval = send(sendPage(sender, approver), "出差申请", approver);

		// the detail page (the page's part) sends the decision, then asks for the approval again
		Activity detail = openCard("13900000012", sender, "出差申请");
		JSONObject agree = request("deal_approve", approval).put("isShowIndicator", "1")
				.put("args", new JSONObject().put("approve_id", approval.getString("id")).put("approve_status", "1").put("remark", "同意，注意安全").toString());
		AppHost.pageCalls(detail, "h5NetRequest", String.valueOf(agree));
		AppHost.waitFor(() -> "1".equals(approval.optString("approve_status")));
		assertEquals("同意，注意安全", approval.getJSONArray("approvers").getJSONObject(0).getString("remark"));
		AppHost.pageCalls(detail, "h5NetRequest", String.valueOf(request("get_approve_detail", approval).put("_dscbstub", "cb2")));
		AppHost.waitFor(() -> AppHost.toPage(detail).contains("cb2"));
		assertTrue(AppHost.toPage(detail).contains("同意，注意安全"));
		// agreeing again is refused: the spinner gives way to the failure dialog
		AppHost.pageCalls(detail, "h5NetRequest", String.valueOf(agree.put("_dscbstub", "cb3")));
		AppHost.waitFor(() -> AppHost.toPage(detail).contains("cb3"));
		android.app.Dialog failed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing() && failed.findViewById(R.id.textview) != null);
		// a request that gets no answer (the server has no such action) closes the spinner as well
		failed.dismiss();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.pageCalls(detail, "h5NetRequest", String.valueOf(request("no_such_action", approval).put("isShowIndicator", "1").put("_dscbstub", "cb4")));
		AppHost.waitFor(() -> AppHost.toPage(detail).contains("cb4"));
		assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textview));

		// the service tells the sender with a card of the approval in the approver's name; its detail shows the decision
		Activity mine = openCard("13900000011", approver, "出差申请");
		assertTrue(io.rong.imlib.RongIMClient.getInstance().getLatestMessages(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, approver.getString("id"), 10)
				.stream().anyMatch(m -> m.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE));
		AppHost.pageCalls(mine, "h5NetRequest", String.valueOf(request("get_approve_detail", approval)));
		AppHost.waitFor(() -> AppHost.toPage(mine).contains("同意，注意安全"));
	}

	@Test
	public void theSenderRecallsOneFromItsCardAndTheApproverRefusesAnother() throws Exception {
		JSONObject sender = CoreRoutes.signUp(backend.store, "13900000021");
		JSONObject approver = CoreRoutes.signUp(backend.store, "13900000022");
		Activity send = sendPage(sender, approver);
		JSONObject refused = send(send, "采购申请", approver);
		JSONObject recalled = send(send, "用章申请", approver);

		// the sender confirms the recall in the app's dialog, then the page sends it
		Activity mine = openCard("13900000021", approver, "用章申请");
		AppHost.pageCalls(mine, "h5revocationDialog", "{\"message\":\"确定撤销审批？\",\"_dscbstub\":\"cb9\"}");
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		assertTrue(AppHost.toPage(mine).contains("\"ok\""));
		AppHost.pageCalls(mine, "h5NetRequest", String.valueOf(request("cancel_approve", recalled)));
		AppHost.waitFor(() -> "3".equals(recalled.optString("approve_status")));
		assertEquals("0", recalled.getJSONArray("approvers").getJSONObject(0).optString("approve_status"));

		Activity detail = openCard("13900000022", sender, "采购申请");
		AppHost.pageCalls(detail, "h5NetRequest", String.valueOf(request("deal_approve", refused)
				.put("args", new JSONObject().put("approve_id", refused.getString("id")).put("approve_status", "2").put("remark", "预算不足").toString())));
		AppHost.waitFor(() -> "2".equals(refused.optString("approve_status")));
	}

	@Test
	public void theApproverAddsACountersignerAndACopyAndEachSeesIt() throws Exception {
		JSONObject sender = CoreRoutes.signUp(backend.store, "13900000081").put("nickname", "张三");
		JSONObject approver = CoreRoutes.signUp(backend.store, "13900000082").put("nickname", "李四");
		JSONObject zhao = CoreRoutes.signUp(backend.store, "13900000083").put("nickname", "赵六");
		JSONObject wang = CoreRoutes.signUp(backend.store, "13900000084").put("nickname", "王五");
		JSONObject approval = send(sendPage(sender, approver, zhao, wang), "报销申请", approver);

		Activity detail = openCard("13900000082", sender, "报销申请");
		AppHost.waitFor(() -> GroupListDBClient.get(detail).select(tid, approver.optString("id")) != null);
		// the page asks for a countersigner, then hands the approval on to them with the decision
		AppHost.pageCalls(detail, "h5SelectApprover", "{\"tid\":\"" + tid + "\",\"type\":\"2\",\"_dscbstub\":\"cb1\"}");
		pick(detail, "赵六");
		assertTrue(AppHost.toPage(detail).contains("\\\"uid\\\":\\\"" + zhao.getString("id") + "\\\""));
		AppHost.pageCalls(detail, "h5NetRequest", String.valueOf(request("deal_approve", approval).put("args", new JSONObject()
				.put("approve_id", approval.getString("id")).put("approve_status", "4").put("uid", zhao.getString("id")).toString())));
		AppHost.waitFor(() -> approval.optJSONArray("approvers").length() == 2);
		// then for whom to copy, and copies them
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		AppHost.pageCalls(detail, "chooseManyPersons", "{\"groupid\":\"" + tid + "\",\"_dscbstub\":\"cb2\"}");
		Activity cc = AppHost.awaitNext(detail);
		AppHost.scrollToAndClick(cc.findViewById(R.id.teammember_listview), "王五", R.id.showlay);
		cc.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(cc, detail);
		assertTrue(AppHost.toPage(detail).contains("\\\"personId\\\":\\\"" + wang.getString("id") + "\\\""));
		AppHost.pageCalls(detail, "h5NetRequest", String.valueOf(request("save_approve_copy_user", approval).put("args", new JSONObject()
				.put("approve_id", approval.getString("id")).put("copy_uids", wang.getString("id")).toString())));
		AppHost.waitFor(() -> approval.optJSONArray("copy_uids") != null);

		assertTrue(approvalsWith("13900000083", "张三").containsAll(java.util.Arrays.asList("报销申请", "等待审批")));
		assertTrue(approvalsWith("13900000084", "张三").contains("报销申请"));
	}

	@Test
	public void searchTheApprovalsOfAColleagueByTheirTitle() throws Exception {
		JSONObject me = AppHost.user("13900000031", "张三");
		JSONObject boss = AppHost.user("13900000032", "李四");
		AppHost.company("测试公司", boss, me);
		seedApproval(boss, me, "请假");
		seedApproval(boss, me, "采购申请");
		Activity approvals = approvals("13900000031", "李四");
		approvals.findViewById(R.id.search_lay).performClick();
		Activity search = AppHost.awaitNext(approvals);
		((EditText) search.findViewById(R.id.exittxt)).setText("请假");
		AppHost.waitFor(() -> AppHost.texts(search.findViewById(R.id.listview)).contains("请假"));
		assertTrue(!AppHost.texts(search.findViewById(R.id.listview)).contains("采购申请"));
	}

	@Test
	public void aUserCopiedOnASentApprovalGetsItsCardOnce() throws Exception {
		JSONObject sender = CoreRoutes.signUp(backend.store, "13900000051");
		JSONObject approver = CoreRoutes.signUp(backend.store, "13900000052");
		JSONObject copied = CoreRoutes.signUp(backend.store, "13900000053");
		send(sendPage(sender, approver, copied), "用车申请", approver, copied);
		openCard("13900000053", sender, "用车申请");
		assertEquals(1, io.rong.imlib.RongIMClient.getInstance().getLatestMessages(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, sender.getString("id"), 10).size());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void sendALeaveApprovalToAnApproverChosenInThePickerWithACopy() throws Exception {
		JSONObject li = CoreRoutes.signUp(backend.store, "13900000072").put("nickname", "李四");
		JSONObject wang = CoreRoutes.signUp(backend.store, "13900000073").put("nickname", "王五");
		Activity send = sendPage(CoreRoutes.signUp(backend.store, "13900000071"), li, wang);
		// at a phone's size the form's page shows whole in the window, under its title
		View page = send.findViewById(R.id.webview);
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(page.getGlobalVisibleRect(shown) && shown.height() == page.getHeight() && page.getHeight() > 320);
		// the page colours its title bar and asks for a second icon at its right (the first is the screen's own settings
		// button); a touch on it goes back to the page
		AppHost.pageCalls(send, "h5SetTitleInfo", "{\"title_bg_color\":\"#3296FA\",\"right_icon_2\":\"share\",\"_dscbstub\":\"titled\"}");
		View bar = send.findViewById(R.id.layout_include);
		assertTrue(bar.getGlobalVisibleRect(shown) && shown.height() > 0 && ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor() == 0xFF3296FA);
		AppHost.touch(send.findViewById(R.id.button_title_right2));
		assertTrue(AppHost.toPage(send).contains("h5clickTitleRight") && AppHost.toPage(send).contains("right_icon_2"));
		// the form (the page's part) asks for the approver, then for whom to copy; the app's pickers answer it
		AppHost.pageCalls(send, "h5SelectApprover", "{\"tid\":\"" + tid + "\",\"type\":\"1\",\"_dscbstub\":\"cb1\"}");
		pick(send, "李四");
		assertTrue(AppHost.toPage(send).contains("\\\"uid\\\":\\\"" + li.getString("id") + "\\\""));
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		AppHost.pageCalls(send, "chooseManyPersons", "{\"groupid\":\"" + tid + "\",\"_dscbstub\":\"cb2\"}");
		Activity cc = AppHost.awaitNext(send);
		AppHost.scrollToAndClick(cc.findViewById(R.id.teammember_listview), "王五", R.id.showlay);
		cc.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(cc, send);
		assertTrue(AppHost.toPage(send).contains("\\\"personId\\\":\\\"" + wang.getString("id") + "\\\""));
		// the form is sent with the two it was given
		AppHost.pageCalls(send, "h5NetRequest", String.valueOf(new JSONObject().put("method", "https://approval.service.example/app/Sponsor/approvalAdd").put("isShowIndicator", "1")
				.put("args", new JSONObject().put("tid", tid).put("s_id", send.getIntent().getStringExtra("s_id")).put("content", "事假两天")
						.put("approval_peoples", li.getString("id")).put("copy_peoples", wang.getString("id")).toString()).put("_dscbstub", "cb3")));
		AppHost.waitFor(() -> backend.store.first("approvals", "content", "事假两天") != null);
		JSONObject sent = backend.store.first("approvals", "content", "事假两天");
		assertEquals("请假", sent.getString("title"));
		assertEquals(li.getString("id"), sent.getJSONArray("approvers").getJSONObject(0).getString("uid"));
		assertEquals(wang.getString("id"), sent.getJSONArray("copy_uids").getString(0));
		AppHost.waitFor(() -> AppHost.toPage(send).contains("cb3"));

		// it waits in the list of approvals the sender shares with the approver, and in the approver's
		assertTrue(approvalsWith("13900000071", "李四").containsAll(java.util.Arrays.asList("请假", "等待审批")));
		assertTrue(approvalsWith("13900000072", "13900000071").containsAll(java.util.Arrays.asList("请假", "等待审批")));
	}

	@Test
	public void aFileTheFormShowsOpensFromItsCopyOnThePhone() throws Exception {
		JSONObject li = CoreRoutes.signUp(backend.store, "13900000082").put("nickname", "李四");
		Activity send = sendPage(CoreRoutes.signUp(backend.store, "13900000081"), li);
		java.io.File copy = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/plan.pdf");
		copy.getParentFile().mkdirs();
		java.nio.file.Files.write(copy.toPath(), new byte[1024]);
		shadowOf(send.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// the form (the page's part) shows an attached file that is on the phone; a tap on it opens it from there
		AppHost.pageCalls(send, "viewFileInfo", new JSONObject().put("viewInfo", new JSONObject().put("file_url", "https://files.example/plan.pdf")
				.put("file_name", "plan.pdf").put("file_url_local", copy.getAbsolutePath()).put("file_size", "1KB").toString()).put("_dscbstub", "cb").toString());
		Activity file = AppHost.awaitNext(send);
		assertEquals(copy.getAbsolutePath(), file.getIntent().getStringExtra("local_path"));
	}

	@Test
	public void approvalSettingsOfAnUnpaidTeamShowTheUnpaidIntro() throws Exception {
		Activity templates = openTemplatesFromTheWorkTab(CoreRoutes.signUp(backend.store, "13900000041"));
		templates.findViewById(R.id.button_title_right).performClick();
		AtomicReference<Intent> next = new AtomicReference<>();
		AppHost.waitFor(() -> next.get() != null || next.getAndSet(shadowOf(templates).getNextStartedActivity()) != null);
		assertEquals(CommonWebActivity.class.getName(), next.get().getComponent().getClassName());
		assertTrue(next.get().getStringExtra("weburl").endsWith("?is_pay=0"));
	}

	@Test
	public void adminRemovesAnApproverFromALeaveFlowFromTheWorkTab() throws Exception {
		JSONObject li = CoreRoutes.signUp(backend.store, "13900000062").put("nickname", "李四");
		JSONObject wang = CoreRoutes.signUp(backend.store, "13900000063").put("nickname", "王五");
		backend.store.insert("apps", new JSONObject().put("name", "请假").put("url", "qingjia").put("groups", "智能审批")
				.put("sort", "1").put("default", "1").put("approve_id", "1"));
		backend.store.insert("approve_templates", new JSONObject().put("a_id", "1").put("name", "leave").put("title", "请假")
				.put("status", "0").put("url", "qingjia"));
		// the admin makes the company from the contacts tab; two colleagues and two leave flows of it are set up below
		Activity home = AppHost.logIn("13900000061");
		Activity create = AppHost.contactsMenu(home, R.id.option1_3);
		((EditText) create.findViewById(R.id.edit_company_name)).setText("星河科技");
		((EditText) create.findViewById(R.id.edit_company_creator)).setText("张三");
		create.findViewById(R.id.nextstep).performClick();
		// it then goes on to the buy page (pay part), left unopened here
		AppHost.waitFor(() -> shadowOf(create).getNextStartedActivity() != null);
		String tid = backend.store.first("workgroups", "nickname", "星河科技").getString("id");
		for (JSONObject u : new JSONObject[] {li, wang}) {
			backend.store.first("workgroups", "id", tid).getJSONArray("members").put(u.getString("id"));
			backend.store.insert("members", new JSONObject().put("company_id", tid).put("uid", u.getString("id")).put("role", "employee").put("node_id", tid));
		}
		JSONObject flow = seedFlow(tid, "请假流程", li, wang);
		seedFlow(tid, "销售部请假流程", li);

		AppHost.tapWorkApp(home, "请假");
		Activity flows = AppHost.awaitNext(home);
		AppHost.waitFor(() -> flows.findViewById(R.id.button_title_right).getVisibility() == View.VISIBLE);
		flows.findViewById(R.id.button_title_right).performClick();
		Activity manager = AppHost.awaitNext(flows);
		AppHost.waitShows(manager, "李四、王五");
		AppHost.rowOf(AppHost.findText(manager.getWindow().getDecorView(), "李四、王五")).performClick();
		Activity process = AppHost.awaitNext(manager);
		AppHost.waitShows(process, "王五");
		AppHost.touch(AppHost.rowOf(AppHost.findText(process.getWindow().getDecorView(), "王五")).findViewById(R.id.del_img));
		process.findViewById(R.id.button_title_right).performClick();
		// the flow is saved and the admin's list shows its one approver left
		AppHost.waitFor(() -> process.isFinishing() && !AppHost.texts(manager.getWindow().getDecorView()).contains("李四、王五"));
		AppHost.waitFor(() -> AppHost.texts(manager.getWindow().getDecorView()).stream().filter("李四"::equals).count() == 2);
		assertEquals(1, flow.getJSONArray("approval_peoples").length());
	}

	private static java.util.List<String> approvalsWith(String mobile, String colleague) throws Exception {
		return AppHost.listTexts(approvals(mobile, colleague).findViewById(R.id.list));
	}

	/** Logs in and opens the approvals shared with a colleague of 测试公司: contacts, the company, its members, the colleague, 审批. */
	private static Activity approvals(String mobile, String colleague) throws Exception {
		Activity profile = AppHost.openProfile(AppHost.logIn(mobile), "测试公司", colleague);
		AppHost.waitFor(() -> profile.findViewById(R.id.myapprovelay2).isShown() || profile.findViewById(R.id.allapprovelay).isShown());
		profile.findViewById(profile.findViewById(R.id.myapprovelay2).isShown() ? R.id.myapprovelay2 : R.id.allapprovelay).performClick();
		Activity approvals = AppHost.awaitNext(profile);
		AppHost.waitFor(() -> !AppHost.listTexts(approvals.findViewById(R.id.list)).isEmpty());
		return approvals;
	}

	/** The member picker that a page's request opened: the team, then the member, then confirm; the page gets the choice. */
	private static void pick(Activity web, String name) {
		Activity picker = AppHost.awaitNext(web);
		AppHost.waitFor(() -> picker.findViewById(R.id.list) != null);
		AppHost.scrollToAndClick(picker.findViewById(R.id.list), name);
		if (!picker.isFinishing()) picker.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(picker, web);
	}

	/** Logs in as the maker of the team 测试公司 (tid), which has a leave template, and taps the work tab's approval app, which opens the team's templates. */
	private Activity openTemplatesFromTheWorkTab(JSONObject me, JSONObject... colleagues) throws Exception {
		// the team exists before the login, so every team list the app loads has it
		tid = AppHost.company("测试公司", me, colleagues).getString("id");
		backend.store.insert("approve_templates", new JSONObject().put("tid", tid).put("a_id", "1")
				.put("name", "leave").put("title", "请假").put("status", "0").put("url", "leave"));
		backend.store.insert("apps", new JSONObject().put("name", "审批").put("url", "approval").put("groups", "智能审批")
				.put("sort", "1").put("default", "1"));
		Activity home = AppHost.logIn(me.getString("mobile"));
		// the home screen loads the user's teams after the login
		AppHost.waitFor(() -> GroupListDBClient.get(home).select(tid, me.optString("id")) != null);
		AppHost.tapWorkApp(home, "审批");
		Activity templates = AppHost.awaitNext(home);
		assertEquals(ApproveTypeListActivity.class, templates.getClass());
		return templates;
	}

	/** The send page of the team's leave template, opened from its row of the team's templates. */
	private Activity sendPage(JSONObject me, JSONObject... colleagues) throws Exception {
		Activity templates = openTemplatesFromTheWorkTab(me, colleagues);
		AppHost.waitShows(templates, "请假");
		AppHost.touch(AppHost.findText(templates.getWindow().getDecorView(), "请假")); // a finger on the template's name
		Activity send = AppHost.awaitNext(templates);
		assertEquals(SendApproveNewActivity.class, send.getClass());
		return send;
	}

	/** The send page's form sent (the page's part): an approval of the title to the approver, copied to any given; returns it as stored. */
	private JSONObject send(Activity page, String title, JSONObject approver, JSONObject... copied) throws Exception {
		JSONObject args = new JSONObject().put("tid", tid).put("s_id", page.getIntent().getStringExtra("s_id")).put("title", title)
				.put("content", title + " 三天").put("approval_peoples", approver.getString("id"));
		for (JSONObject c : copied) args.put("copy_peoples", c.getString("id"));
		AppHost.pageCalls(page, "h5NetRequest", String.valueOf(new JSONObject().put("method", "https://approval.service.example/app/Sponsor/approvalAdd")
				.put("args", args.toString()).put("_dscbstub", "cb")));
		AppHost.waitFor(() -> backend.store.first("approvals", "title", title) != null);
		return backend.store.first("approvals", "title", title);
	}

	/** A leave flow of the team that everyone may start, with one approver step for each user given. */
	private JSONObject seedFlow(String tid, String title, JSONObject... approvers) throws Exception {
		JSONArray steps = new JSONArray();
		for (JSONObject u : approvers) {
			steps.put(new JSONObject().put("initiator", "0").put("department_id", "").put("positions_id", "").put("u_ids", u.getString("id"))
					.put("leader", "0").put("qian_type", "0").put("tid", tid).put("title", u.getString("nickname")).put("icon", "")
					.put("content", "").put("type", "1"));
		}
		return backend.store.insert("approve_flows", new JSONObject().put("tid", tid).put("a_id", "1").put("title", title)
				.put("content", "请按照公司规章制度填写请假申请...").put("status", "0").put("type", "1").put("sponsor_title", "所有人")
				.put("sponsor_num", "1").put("sponsor_peoples", "all").put("approval_peoples", steps).put("copy_peoples", "")
				.put("form_id", "").put("create_time", "2026-12-01 09:00:00"));
	}

	private JSONObject seedApproval(JSONObject sender, JSONObject approver, String title) throws Exception {
		return backend.store.insert("approvals", new JSONObject().put("post_uid", sender.getString("id")).put("tid", "500")
				.put("title", title).put("content", title + " 三天").put("approve_type", 0).put("approve_status", "0")
				.put("create_time", "2026-12-17 09:00:00")
				.put("approvers", new JSONArray().put(new JSONObject().put("uid", approver.getString("id")).put("approve_status", "0"))));
	}


	/**
	 * Logs in and opens an approval's card as the user does: the messages tab, the chat with the
	 * other user, the card, which opens the web detail screen.
	 */
	private static Activity openCard(String mobile, JSONObject other, String card) throws Exception {
		Activity home = AppHost.logIn(mobile);
		AppHost.tab(home, "消息");
		android.widget.ListView chats = home.findViewById(R.id.rc_list);
		AtomicReference<Integer> at = new AtomicReference<>();
		AppHost.waitFor(() -> {
			for (int i = 0; i < chats.getCount(); i++)
				if (other.optString("id").equals(((io.rong.imkit.model.UIConversation) chats.getItemAtPosition(i)).getConversationTargetId())) at.set(i);
			return at.get() != null;
		});
		chats.performItemClick(chats.getChildAt(at.get() - chats.getFirstVisiblePosition()), at.get(), 0);
		Intent link = shadowOf(home).getNextStartedActivity();
		while (!"rong".equals(link.getScheme())) link = shadowOf(home).getNextStartedActivity();
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, link);
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), card) != null);
		View tap = AppHost.findText(chat.getWindow().getDecorView(), card);
		while (!tap.hasOnClickListeners()) tap = (View) tap.getParent();
		tap.performClick();
		Activity detail = AppHost.awaitNext(chat);
		assertEquals(org.lanvavo.dingwork.activity.ApproveDetailNewActivity.class, detail.getClass());
		return detail;
	}

	/** A request of the detail page about the approval, as it sends them through the app. */
	private static JSONObject request(String action, JSONObject approval) throws Exception {
		return new JSONObject().put("method", "system_service.php?action=" + action).put("_dscbstub", "cb")
				.put("args", new JSONObject().put("approve_id", approval.getString("id")).toString());
	}

	@Test
	public void adminMakesALeaveFlowForOneOfHisCompaniesWithACopiedColleague() throws Exception {
		JSONObject me = AppHost.user("13900000091", "张三");
		JSONObject wang = AppHost.user("13900000092", "王五");
		String tid = AppHost.company("星河科技", me, wang).getString("id");
		AppHost.company("银河科技", me);
		leaveApp();
		Activity home = AppHost.logIn("13900000091");
		Activity flows = flowSettings(home);
		// no flow yet: the new flow screen; who may start it: a company he runs, then everyone in it
		Activity process = AppHost.awaitNext(flows);
		AppHost.waitFor(() -> {
			process.findViewById(R.id.senderlay).performClick();
			return shadowOf(process).peekNextStartedActivity() != null;
		});
		Activity companies = AppHost.awaitNext(process);
		AppHost.scrollToAndClick(companies.findViewById(R.id.recy), "星河科技", R.id.item_layout);
		Activity people = AppHost.awaitNext(companies);
		AppHost.waitFor(() -> ((org.lanvavo.dingwork.approve.activity.ApproveSelUserActivity) people).getCompanyUsers() != null);
		people.findViewById(R.id.sel_all).performClick();
		people.findViewById(R.id.confirm_btn).performClick();
		AppHost.waitFor(() -> ((android.widget.TextView) process.findViewById(R.id.sendername)).getText().toString().startsWith("星河科技-"));
		// copied on it: 王五, from the company's members
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		process.findViewById(R.id.addcc).performClick();
		Activity cc = AppHost.awaitNext(process);
		AppHost.scrollToAndClick(cc.findViewById(R.id.teammember_listview), "王五");
		cc.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(cc, process);
		// its approver: the one who starts it, from the approvers' add tile
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		AppHost.touch(process.findViewById(R.id.recy).findViewById(R.id.addimg));
		AppHost.awaitNext(process).findViewById(R.id.promoterLl).performClick();
		AppHost.waitFor(() -> AppHost.texts(process.findViewById(R.id.recy)).contains("发起人"));
		process.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.first("approve_flows", "tid", tid) != null);
		JSONObject flow = backend.store.first("approve_flows", "tid", tid);
		assertEquals("1", flow.getJSONArray("approval_peoples").getJSONObject(0).getString("initiator"));
		assertEquals("0", flow.getString("status"));
		assertEquals("all", flow.getString("sponsor_peoples"));
		assertEquals(wang.getString("id"), flow.getString("copy_peoples"));
		// the flow list shows it, in force
		AppHost.waitFor(() -> AppHost.listTexts(flows.findViewById(R.id.recyclerview)).containsAll(java.util.Arrays.asList("请假", "星河科技")));
	}

	@Test
	public void adminEditsAndRemovesApproverStepsThenStopsRestartsAndDeletesAFlow() throws Exception {
		JSONObject li = AppHost.user("13900000094", "李四");
		JSONObject wang = AppHost.user("13900000095", "王五");
		String tid = AppHost.company("星河科技", AppHost.user("13900000093", "张三"), li, wang).getString("id");
		leaveApp();
		JSONObject flow = seedFlow(tid, "请假流程", li, wang);
		JSONObject other = seedFlow(tid, "销售部请假流程", li);
		// the flow was published with the template's form
		JSONObject form = backend.store.insert("approve_forms", new JSONObject().put("type_id", "1").put("typeName", "调休单")
				.put("content", new JSONArray().put(new JSONObject().put("title", "调休日期").put("isneed", 1))
						.put(new JSONObject().put("title", "调休事由").put("isneed", 0))));
		flow.put("form_id", form.getString("id"));
		Activity manager = AppHost.awaitNext(flowSettings(AppHost.logIn("13900000093")));
		AppHost.waitShows(manager, "李四、王五");
		AppHost.rowOf(AppHost.findText(manager.getWindow().getDecorView(), "李四、王五")).performClick();
		Activity process = AppHost.awaitNext(manager);
		// the reopened flow shows its template's title and fields
		AppHost.waitFor(() -> AppHost.texts(process.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("调休单", "调休日期", "调休事由")));
		// the first step gets a note; the second is removed
		AppHost.waitShows(process, "王五");
		// the form is ready once it has the company's members, which name each step's people
		AppHost.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(process, "companyUsers") != null);
		AppHost.rowOf(AppHost.findText(process.getWindow().getDecorView(), "李四")).performClick();
		Activity step = AppHost.awaitNext(process);
		((EditText) step.findViewById(R.id.edit)).setText("两天内处理");
		step.findViewById(R.id.save_btn).performClick();
		AppHost.waitFor(() -> "两天内处理".equals(flow.optJSONArray("approval_peoples").optJSONObject(0).optString("content")));
		Thread.sleep(700);
		AppHost.rowOf(AppHost.findText(process.getWindow().getDecorView(), "王五")).performClick();
		Activity second = AppHost.awaitNext(process);
		second.findViewById(R.id.del_btn).performClick();
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		AppHost.waitFor(() -> flow.optJSONArray("approval_peoples").length() == 1);
		AppHost.waitFor(() -> !AppHost.texts(process.getWindow().getDecorView()).contains("王五"));
		assertEquals(1, other.getJSONArray("approval_peoples").length());

		// the other flow: stopped, in force again, then deleted
		for (String[] action : new String[][] {{"停用", "停用成功", "已停用"}, {"启用", "启用成功", "生效中"}}) {
			Thread.sleep(700); // the screen drops a start within 600 ms of the one before
			flowMenu(manager, "销售部请假流程", action[0]);
			AppHost.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(action[1]));
			AppHost.waitFor(() -> AppHost.texts(AppHost.rowOf(AppHost.findText(manager.getWindow().getDecorView(), "销售部请假流程"))).contains(action[2]));
		}
		assertEquals("0", other.getString("status"));
		flowMenu(manager, "销售部请假流程", "删除");
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		AppHost.waitFor(() -> backend.store.first("approve_flows", "title", "销售部请假流程") == null);
		AppHost.waitFor(() -> AppHost.findText(manager.getWindow().getDecorView(), "销售部请假流程") == null);
	}

	@Test
	public void aNoteOffersTheFlowsOfAllMyCompaniesAndACompanysChatOnlyItsOwn() throws Exception {
		JSONObject me = AppHost.user("13900000097", "王五");
		String tid = AppHost.company("星河科技", AppHost.user("13900000096", "张三"), me).getString("id");
		String other = AppHost.company("银河科技", AppHost.user("13900000098", "李四"), me).getString("id");
		leaveApp();
		seedFlow(tid, "星河请假", me);
		seedFlow(other, "银河请假", me).put("status", "2");
		seedFlow(other, "银河出差", me);
		// the notes' background sender is process-wide: made again for this test's application, as a new process would
		org.robolectric.util.ReflectionHelpers.setStaticField(DingBackgroundNetter.class, "mNetterInstance", null);
		DingBackgroundNetter.init((DingdingApplication) org.robolectric.RuntimeEnvironment.getApplication());
		Activity home = AppHost.logIn("13900000097");
		AppHost.waitFor(() -> GroupListDBClient.get(home).select(other, me.optString("id")) != null);
		AppUtil.sendNote(home);
		org.lanvavo.dingwork.activity.NoteActivity note = (org.lanvavo.dingwork.activity.NoteActivity) AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText("下周一请假一天");
		note.findViewById(R.id.complete_btn).performClick();
		note.findViewById(R.id.to_task_btn).performClick();
		android.widget.PopupWindow menu = org.robolectric.util.ReflectionHelpers.getField(note, "switchpopmenu");
		menu.getContentView().findViewById(R.id.toapprove).performClick();
		Activity fromNote = AppHost.awaitNext(note);
		AppHost.waitFor(() -> AppHost.listTexts(fromNote.findViewById(R.id.recyclerview)).containsAll(java.util.Arrays.asList("星河请假", "银河出差")));
		assertTrue(!AppHost.listTexts(fromNote.findViewById(R.id.recyclerview)).contains("银河请假"));

		Thread.sleep(700); // the home screen drops a start within 600 ms of the one before
		Activity company = AppHost.openCompany(home, "星河科技");
		company.findViewById(R.id.group_chat_lay).performClick();
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(company).getNextStartedActivity());
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), "+") != null);
		AppHost.findText(chat.getWindow().getDecorView(), "+").performClick();
		AppHost.findText(chat.getWindow().getDecorView(), chat.getString(R.string.string_approve)).performClick();
		Activity fromChat = AppHost.awaitNext(chat);
		AppHost.waitFor(() -> AppHost.listTexts(fromChat.findViewById(R.id.recyclerview)).contains("星河请假"));
		assertTrue(!AppHost.listTexts(fromChat.findViewById(R.id.recyclerview)).contains("银河出差"));
	}

	/** The leave app (请假) on the work tab and its template. */
	private void leaveApp() throws Exception {
		backend.store.insert("apps", new JSONObject().put("name", "请假").put("url", "qingjia").put("groups", "智能审批")
				.put("sort", "1").put("default", "1").put("approve_id", "1"));
		backend.store.insert("approve_templates", new JSONObject().put("a_id", "1").put("name", "leave").put("title", "请假")
				.put("status", "0").put("url", "qingjia"));
	}

	/** Work tab → 请假 → the flow list, then its settings button (the admin's); returns the flow list. */
	private static Activity flowSettings(Activity home) {
		AppHost.tapWorkApp(home, "请假");
		Activity flows = AppHost.awaitNext(home);
		AppHost.waitFor(() -> flows.findViewById(R.id.button_title_right).getVisibility() == View.VISIBLE);
		flows.findViewById(R.id.button_title_right).performClick();
		return flows;
	}

	/** The flow manager: a flow's menu, then one of its options. */
	private static void flowMenu(Activity manager, String flow, String option) {
		AppHost.touch(AppHost.rowOf(AppHost.findText(manager.getWindow().getDecorView(), flow)).findViewById(R.id.approveFlowPathManageOpeIv));
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
	}

	@Test
	public void aNewLeaveFlowShowsTheLastFieldOfALongFormAfterScrolling() throws Exception {
		AppHost.company("星河科技", AppHost.user("13900000099", "张三"));
		leaveApp();
		JSONArray fields = new JSONArray();
		for (int i = 1; i <= 60; i++) fields.put(new JSONObject().put("title", "字段" + i).put("isneed", 0));
		backend.store.insert("approve_forms", new JSONObject().put("type_id", "1").put("typeName", "请假单").put("content", fields));
		Activity process = AppHost.awaitNext(flowSettings(AppHost.logIn("13900000099")));
		android.widget.ListView form = process.findViewById(R.id.setApproveModelListView);
		AppHost.waitFor(() -> form.getChildCount() > 0 && AppHost.texts(form).contains("字段60"));
		// the user scrolls the screen down to the form's last field
		View last = AppHost.row(form, "字段60");
		last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
		// 更换模板: the templates travel in the intent, which a device parcels
		AppHost.waitFor(() -> {
			process.findViewById(R.id.changeApproveModelTv).performClick();
			return shadowOf(process).peekNextStartedActivity() != null;
		});
		android.os.Parcel parcel = android.os.Parcel.obtain();
		shadowOf(process).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent sent = Intent.CREATOR.createFromParcel(parcel);
		java.util.ArrayList<ApproveModel> models = (java.util.ArrayList<ApproveModel>) sent.getSerializableExtra("modelDatas");
		assertEquals("字段60", models.get(0).getContent().get(59).getTitle());
	}

	@Test
	public void aSingleApproverWithoutAPictureReachesThePageWithAColouredAvatar() throws Exception {
		JSONObject li = CoreRoutes.signUp(backend.store, "13900000082").put("nickname", "李四");
		Activity send = sendPage(CoreRoutes.signUp(backend.store, "13900000081"), li);
		// the storage service's address is a setting the company's server delivers: here, the stand-in
		xtom.frame.util.PreferenceUtil.putString2(send, "sts_url", "https://sts.backend.example/sts");
		// the form asks for its approver through the approver picker; 李四 (signed up) has no picture
		AppHost.pageCalls(send, "h5SelectApproverNew", "{\"tid\":\"" + tid + "\",\"_dscbstub\":\"cb1\"}");
		Activity people = AppHost.awaitNext(send);
		AppHost.waitFor(() -> ((org.lanvavo.dingwork.approve.activity.ApproveSelUserActivity) people).getCompanyUsers() != null);
		AppHost.scrollToAndClick(people.findViewById(R.id.teammember_listview), "李四", R.id.item_layout);
		people.findViewById(R.id.confirm_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // it draws the avatar 100 ms after the pick
		// the app draws him a coloured avatar, uploads it and hands the page its address
		AppHost.waitFor(() -> !backend.store.find("oss_objects", o -> o.optString("key").startsWith("approve/")).isEmpty());
		JSONObject avatar = backend.store.find("oss_objects", o -> o.optString("key").startsWith("approve/")).get(0);
		String name = avatar.getString("key").substring("approve/".length());
		AppHost.waitFor(() -> AppHost.toPage(send).contains(name));
		java.awt.image.BufferedImage drawn = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(avatar.getString("content"))));
		assertTrue(drawn.getWidth() > 0 && drawn.getHeight() > 0);
	}

	// A colleague's 30 approvals: a finger scrolling the list to its end brings the next page, and each shows once.
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theApprovalsListScrolledToItsEndShowsEachApprovalOnce() throws Exception {
		JSONObject me = AppHost.user("13900000391", "张三");
		JSONObject boss = AppHost.user("13900000392", "李四");
		AppHost.company("测试公司", boss, me);
		for (int i = 1; i <= 30; i++) seedApproval(boss, me, "审批" + i);
		android.support.v7.widget.RecyclerView list = approvals("13900000391", "李四").findViewById(R.id.list);
		for (int i = 0; i < 30 && (i == 0 || list.canScrollVertically(1)); i++) {
			AppHost.drag(list, -300);
			AppHost.settle();
		}
		java.util.List<String> shown = AppHost.listTexts(list);
		for (int i = 1; i <= 30; i++) assertEquals("审批" + i, 1, java.util.Collections.frequency(shown, "审批" + i));
	}

	// The approvals list shows its approvals and none of its filter popup's views; this list, a colleague's (no team's),
	// none of its filter tabs either.
	@Test
	public void theApprovalsListShowsNoneOfItsFilterPopupsViews() throws Exception {
		JSONObject me = AppHost.user("13900000381", "张三");
		JSONObject boss = AppHost.user("13900000382", "李四");
		AppHost.company("测试公司", boss, me);
		seedApproval(boss, me, "请假");
		Activity approvals = approvals("13900000381", "李四");
		java.util.List<String> shown = AppHost.texts(approvals.getWindow().getDecorView());
		for (String stray : new String[] {"View", "Tvcancel", "Tvconfirm", "Tvstarttime", "Tvendtime", "Rlselecttype", "Rlselectstate", "Rlselecttime", "Rlselectshaixuan", "最近30天"}) assertTrue(stray, !shown.contains(stray));
	}

	// The admin removes the step above the flow's 发起人 step: that row then shows none of the removed step's labels.
	@Test
	public void aStepRemovedAboveTheInitiatorLeavesItsLabelsOffTheInitiatorsRow() throws Exception {
		JSONObject li = AppHost.user("13900000402", "李四");
		String tid = AppHost.company("星河科技", AppHost.user("13900000401", "张三"), li).getString("id");
		leaveApp();
		String sales = backend.store.insert("departments", new JSONObject().put("company_id", tid).put("fullname", "销售部")).getString("id");
		JSONObject flow = seedFlow(tid, "请假流程", li);
		// its first step: the sales department and two positions; then the one who starts it
		flow.getJSONArray("approval_peoples").getJSONObject(0).put("department_id", sales).put("positions_id", "1,2").put("u_ids", "").put("title", "销售审批");
		flow.getJSONArray("approval_peoples").put(new JSONObject().put("initiator", "1").put("department_id", "").put("positions_id", "").put("u_ids", "")
				.put("leader", "0").put("qian_type", "0").put("tid", tid).put("title", "张三").put("icon", "").put("content", "").put("type", "1"));
		seedFlow(tid, "销售部请假流程", li); // with two flows the leave app opens their list
		Activity manager = AppHost.awaitNext(flowSettings(AppHost.logIn("13900000401")));
		AppHost.waitShows(manager, "销售审批、张三");
		AppHost.rowOf(AppHost.findText(manager.getWindow().getDecorView(), "销售审批、张三")).performClick();
		Activity process = AppHost.awaitNext(manager);
		AppHost.waitFor(() -> AppHost.texts(process.findViewById(R.id.recy)).containsAll(java.util.Arrays.asList("销售部", "等2岗位")));
		AppHost.touch(AppHost.rowOf(AppHost.findText(process.findViewById(R.id.recy), "销售审批")).findViewById(R.id.del_img));
		AppHost.waitFor(() -> AppHost.findText(process.findViewById(R.id.recy), "销售审批") == null);
		java.util.List<String> initiator = AppHost.texts(AppHost.rowOf(AppHost.findText(process.findViewById(R.id.recy), "发起人")));
		assertTrue(initiator.toString(), initiator.contains("张三") && !initiator.contains("销售部") && !initiator.contains("等2岗位"));
	}
}
