package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.MyNoteWorkActivity;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.SendTaskActivityNew;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.util.AppUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.CoreRoutes;

/** Issue 10: tasks, notes, reports, OKR, votes, notices, calendar and widgets. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
		// The background sender is a singleton made once per JVM; each test has a new application
		// (and its databases), so it is made again for this one.
		try {
			java.lang.reflect.Field instance = DingBackgroundNetter.class.getDeclaredField("mNetterInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		DingBackgroundNetter.init((DingdingApplication) RuntimeEnvironment.getApplication());
	}

	@Test
	public void writeANoteSaveEditAndTurnItIntoATask() throws Exception {
		Activity home = AppHost.logIn("13900000101");
		AppUtil.sendNote(home);
		NoteActivity note = (NoteActivity) AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText("buy-milk");
		note.findViewById(R.id.complete_btn).performClick();
		note.findViewById(R.id.saveToNote).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "content", "buy-milk") != null);

		MyNoteWorkActivity list = AppHost.start(MyNoteWorkActivity.class, null);
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.list)).contains("buy-milk"));
		list.findViewById(R.id.work_lay).performClick();
		NoteActivity edit = (NoteActivity) AppHost.awaitNext(list);
		((EditText) edit.findViewById(R.id.editText1)).setText("buy-milk-and-tea");
		edit.findViewById(R.id.complete_btn).performClick();
		edit.findViewById(R.id.saveToNote).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "content", "buy-milk-and-tea") != null);

		edit.findViewById(R.id.donebtn).performClick();
		Activity task = AppHost.awaitNext(edit);
		assertTrue(task instanceof SendTaskActivityNew);
		assertTrue(AppHost.texts(task.getWindow().getDecorView()).contains("buy-milk-and-tea"));
	}

	@Test
	public void twoUsersVoteAndTheResultsShowTheCounts() throws Exception {
		// The vote screen (SendTouPiaoActivity) needs the team's member list, which the contacts
		// reply does not give yet; so a teammate's vote with three options is seeded.
		seedTeam("13900000121");
		String poster = seedTeam("13900000123");
		seedTeam("13900000122");
		JSONObject row = backend.store.insert("votes", new JSONObject().put("workgroup_id", "77").put("post_uid", poster)
				.put("post_nickname", "13900000123").put("title", "Lunch place").put("content", "").put("is_anonymous", "0")
				.put("vote_type", "1").put("end_time", "2099-01-01 12:00:00").put("create_time", "2026-01-01 09:00:00")
				.put("choices", new org.json.JSONArray().put("Noodles").put("Pizza").put("Salad")).put("ballots", new JSONObject()));
		String voteId = row.getString("id");

		AppHost.logIn("13900000121");
		vote(AppHost.start(TouPiaoActivity.class, new Intent().putExtra("vote_id", voteId).putExtra("workgroup_id", "77")), "Pizza");
		AppHost.waitFor(() -> row.optJSONObject("ballots").length() == 1);
		AppHost.logIn("13900000122");
		TouPiaoActivity second = AppHost.start(TouPiaoActivity.class, new Intent().putExtra("vote_id", voteId).putExtra("workgroup_id", "77"));
		vote(second, "Pizza");
		AppHost.waitFor(() -> AppHost.texts(second.getWindow().getDecorView()).contains("2票"));
		java.util.List<String> shown = AppHost.texts(second.getWindow().getDecorView());
		assertTrue(shown.contains("投票人数：2/3"));
		assertEquals(java.util.Arrays.asList("Noodles", "0票", "0%", "Pizza", "2票", "100%", "Salad", "0票", "0%"),
				shown.subList(shown.indexOf("Noodles"), shown.indexOf("Noodles") + 9));
	}

	private static void vote(Activity vote, String option) {
		clickText(vote, option);
		vote.findViewById(R.id.submint).performClick();
	}

	/** Team 77 with the given user in it (signed up here if new); returns the user's id. */
	private String seedTeam(String mobile) throws Exception {
		JSONObject user = backend.store.first("users", "mobile", mobile);
		if (user == null) user = CoreRoutes.signUp(backend.store, mobile);
		backend.store.insert("members", new JSONObject().put("company_id", "77").put("uid", user.getString("id")));
		JSONObject team = backend.store.first("workgroups", "group_id", "77");
		if (team == null) team = backend.store.insert("workgroups", new JSONObject().put("group_id", "77").put("company_id", "77")
				.put("nickname", "Team Seven").put("group_type", 0).put("members", new org.json.JSONArray()));
		team.getJSONArray("members").put(user.getString("id"));
		team.put("member_num", team.getJSONArray("members").length());
		return user.getString("id");
	}

	/** Waits until the screen shows the text, then clicks the nearest clickable view holding it. */
	private static void clickText(Activity screen, String text) {
		java.util.concurrent.atomic.AtomicReference<View> found = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			found.set(withText(screen.getWindow().getDecorView(), text));
			return found.get() != null;
		});
		View v = found.get();
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = withText(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

}
