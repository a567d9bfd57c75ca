package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.ApproveDetailActivity;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.SearchApproveActivity;
import org.lanvavo.dingwork.activity.SendApproveNewActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.approve.activity.ApproveTypeListActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.CoreRoutes;

/** Approvals: dealing with one (agree, refuse), recalling one, the lists and search, the purchase check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ApproveTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
	}

	@Test
	public void approverAgreesWithACommentAndBothSeeTheNewState() throws Exception {
		JSONObject sender = CoreRoutes.signUp(backend.store, "13900000011");
		JSONObject approver = CoreRoutes.signUp(backend.store, "13900000012");
		JSONObject approval = seedApproval(sender, approver, "出差申请");

		AppHost.logIn("13900000012");
		ApproveDetailActivity detail = openDetail(approval);
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("出差申请"));
		detail.findViewById(R.id.okbtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.edittext)).setText("同意，注意安全");
		dialog.getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> "1".equals(approval.optString("approve_status")));
		assertEquals("同意，注意安全", approval.getJSONArray("approvers").getJSONObject(0).getString("remark"));

		AppHost.logIn("13900000011");
		ApproveDetailActivity mine = openDetail(approval);
		AppHost.waitFor(() -> AppHost.texts(mine.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("已通过") && t.contains("同意，注意安全")));
	}

	@Test
	public void approverRefusesOneAndTheSenderRecallsAnother() throws Exception {
		JSONObject sender = CoreRoutes.signUp(backend.store, "13900000021");
		JSONObject approver = CoreRoutes.signUp(backend.store, "13900000022");
		JSONObject refused = seedApproval(sender, approver, "采购申请");
		JSONObject recalled = seedApproval(sender, approver, "用章申请");

		AppHost.logIn("13900000022");
		ApproveDetailActivity detail = openDetail(refused);
		detail.findViewById(R.id.nookbtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.edittext)).setText("预算不足");
		dialog.getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> "2".equals(refused.optString("approve_status")));
		AppHost.waitFor(() -> AppHost.texts(detail.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("已拒绝")));

		AppHost.logIn("13900000021");
		ApproveDetailActivity mine = openDetail(recalled);
		mine.findViewById(R.id.chebtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> "3".equals(recalled.optString("approve_status")));
		assertEquals("0", recalled.getJSONArray("approvers").getJSONObject(0).optString("approve_status"));
	}

	@Test
	public void searchApprovalsOfATeamByAWord() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000031");
		JSONObject boss = CoreRoutes.signUp(backend.store, "13900000032");
		seedApproval(boss, me, "出差申请");
		seedApproval(boss, me, "采购申请");
		AppHost.logIn("13900000031");
		SearchApproveActivity search = AppHost.start(SearchApproveActivity.class, new Intent().putExtra("tid", "500")
				.putExtra("did", "0").putExtra("type", "0").putExtra("state", "-1").putExtra("metype", "0"));
		((EditText) search.findViewById(R.id.exittxt)).setText("采购");
		AppHost.waitFor(() -> AppHost.texts(search.getWindow().getDecorView()).contains("采购申请"));
		assertTrue(!AppHost.texts(search.getWindow().getDecorView()).contains("出差申请"));
	}

	@Test
	public void approvalSettingsOfAnUnpaidTeamShowTheUnpaidIntro() throws Exception {
		Activity templates = openTemplatesFromTheWorkTab("13900000041");
		templates.findViewById(R.id.button_title_right).performClick();
		AtomicReference<Intent> next = new AtomicReference<>();
		AppHost.waitFor(() -> next.get() != null || next.getAndSet(shadowOf(templates).getNextStartedActivity()) != null);
		assertEquals(CommonWebActivity.class.getName(), next.get().getComponent().getClassName());
		assertTrue(next.get().getStringExtra("weburl").endsWith("?is_pay=0"));
	}

	@Test
	public void chooseATemplateOfMyTeamOpensItsForm() throws Exception {
		JSONObject leave = backend.store.insert("approve_templates", new JSONObject().put("tid", "500").put("a_id", "1")
				.put("name", "leave").put("title", "请假").put("status", "0").put("url", "leave"));
		Activity templates = openTemplatesFromTheWorkTab("13900000051");
		AppHost.waitFor(() -> AppHost.texts(templates.getWindow().getDecorView()).contains("请假"));
		View item = AppHost.findText(templates.getWindow().getDecorView(), "请假");
		while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) item = (View) item.getParent();
		item.findViewById(R.id.item_layout).performClick();
		AtomicReference<Intent> next = new AtomicReference<>();
		AppHost.waitFor(() -> next.get() != null || next.getAndSet(shadowOf(templates).getNextStartedActivity()) != null);
		assertEquals(SendApproveNewActivity.class.getName(), next.get().getComponent().getClassName());
		assertEquals(leave.getString("id"), next.get().getStringExtra("s_id"));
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
		home.findViewById(R.id.tab_contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.button_title_right).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_3).performClick();
		Activity create = AppHost.awaitNext(home);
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

		home.findViewById(R.id.tab_work).performClick();
		AppHost.waitFor(() -> home.findViewById(R.id.appStoreRcv) != null && AppHost.texts(home.findViewById(R.id.appStoreRcv)).contains("请假"));
		View app = AppHost.findText(home.findViewById(R.id.appStoreRcv), "请假");
		while (app.getId() != R.id.item_layout) app = (View) app.getParent();
		app.performClick();
		Activity flows = AppHost.awaitNext(home);
		AppHost.waitFor(() -> flows.findViewById(R.id.button_title_right).getVisibility() == View.VISIBLE);
		flows.findViewById(R.id.button_title_right).performClick();
		Activity manager = AppHost.awaitNext(flows);
		AppHost.waitFor(() -> AppHost.texts(manager.getWindow().getDecorView()).contains("李四、王五"));
		View row = AppHost.findText(manager.getWindow().getDecorView(), "李四、王五");
		while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
		row.performClick();
		Activity process = AppHost.awaitNext(manager);
		AppHost.waitFor(() -> AppHost.texts(process.getWindow().getDecorView()).contains("王五"));
		View step = AppHost.findText(process.getWindow().getDecorView(), "王五");
		while (!(step.getParent() instanceof android.support.v7.widget.RecyclerView)) step = (View) step.getParent();
		step.findViewById(R.id.del_img).performClick();
		process.findViewById(R.id.button_title_right).performClick();
		// the flow is saved and the admin's list shows its one approver left
		AppHost.waitFor(() -> process.isFinishing() && !AppHost.texts(manager.getWindow().getDecorView()).contains("李四、王五"));
		AppHost.waitFor(() -> AppHost.texts(manager.getWindow().getDecorView()).stream().filter("李四"::equals).count() == 2);
		assertEquals(1, flow.getJSONArray("approval_peoples").length());
	}

	/** Logs in as a member of team 500 and taps the work tab's approval app, which opens the team's templates. */
	private Activity openTemplatesFromTheWorkTab(String mobile) throws Exception {
		// the team exists before the login, so every team list the app loads has it
		String me = CoreRoutes.signUp(backend.store, mobile).getString("id");
		backend.store.insert("workgroups", new JSONObject().put("group_id", "500").put("nickname", "测试公司").put("group_type", 2)
				.put("members", new JSONArray().put(me)));
		backend.store.insert("members", new JSONObject().put("company_id", "500").put("uid", me));
		backend.store.insert("apps", new JSONObject().put("name", "审批").put("url", "approval").put("groups", "智能审批")
				.put("sort", "1").put("default", "1"));
		Activity home = AppHost.logIn(mobile);
		// the home screen loads the user's teams after the login
		AppHost.waitFor(() -> GroupListDBClient.get(home).select("500", me) != null);
		home.findViewById(R.id.tab_work).performClick();
		AppHost.waitFor(() -> home.findViewById(R.id.appStoreRcv) != null && AppHost.texts(home.findViewById(R.id.appStoreRcv)).contains("审批"));
		View app = AppHost.findText(home.findViewById(R.id.appStoreRcv), "审批");
		while (app.getId() != R.id.item_layout) app = (View) app.getParent();
		app.performClick();
		Activity templates = AppHost.awaitNext(home);
		assertEquals(ApproveTypeListActivity.class, templates.getClass());
		return templates;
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


	/** Opens an approval the way its chat message does. */
	private ApproveDetailActivity openDetail(JSONObject approval) throws Exception {
		ApproveDetailActivity detail = AppHost.start(ApproveDetailActivity.class, new Intent().putExtra("approve_id", approval.getString("id")));
		AppHost.waitFor(() -> AppHost.texts(detail.getWindow().getDecorView()).contains(approval.optString("title")));
		return detail;
	}
}
