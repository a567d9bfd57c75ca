package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.ChatBanActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The im part: chats, group chats, work cards, chat history, banned words, Dings. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
	}

	/**
	 * A's colleague B: A opens B's profile, chats, sends two texts; both show in the chat, and B's
	 * messages tab lists the chat with the last text and 2 unread.
	 */
	@Test
	public void privateChatFromAColleaguesProfile() throws Exception {
		org.json.JSONObject b = backend.store.insert("users", new org.json.JSONObject().put("mobile", "13900000062").put("username", "13900000062").put("nickname", "Bob"));
		AppHost.logIn("13900000061");
		String a = backend.store.first("users", "mobile", "13900000061").getString("id");
		backend.store.insert("members", new org.json.JSONObject().put("company_id", "c1").put("uid", a));
		backend.store.insert("members", new org.json.JSONObject().put("company_id", "c1").put("uid", b.getString("id")));

		Activity profile = AppHost.start(HomePageActivity.class, new Intent().putExtra("useridstr", b.getString("id")).putExtra("usernamestr", "Bob"));
		profile.findViewById(R.id.chatlay).performClick();
		Activity chat = openChat(profile);
		send(chat, "hello bob");
		send(chat, "lunch at noon?");
		AppHost.waitFor(() -> AppHost.texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("hello bob", "lunch at noon?")));

		Activity home = AppHost.logIn("13900000062");
		home.findViewById(R.id.tab_message).performClick();
		AppHost.waitFor(() -> {
			List<String> t = AppHost.texts(home.getWindow().getDecorView());
			return t.contains("lunch at noon?") && t.stream().anyMatch(x -> x.endsWith("(2)"));
		});
	}

	/** A sends B three texts, then searches the chat history for a word. */
	@Test
	public void searchChatHistoryForAWord() throws Exception {
		org.json.JSONObject b = backend.store.insert("users", new org.json.JSONObject().put("mobile", "13900000072").put("username", "13900000072").put("nickname", "Bob"));
		AppHost.logIn("13900000071");
		Activity profile = AppHost.start(HomePageActivity.class, new Intent().putExtra("useridstr", b.getString("id")).putExtra("usernamestr", "Bob"));
		profile.findViewById(R.id.chatlay).performClick();
		Activity chat = openChat(profile);
		send(chat, "the budget is ready");
		send(chat, "see you at lunch");
		send(chat, "budget meeting at 3");

		Activity search = AppHost.start(org.lanvavo.dingwork.activity.SearchChatActivity.class, null);
		((EditText) search.findViewById(R.id.exittxt)).setText("budget");
		// one conversation with 2 matching records: tapping it lists the matching messages
		String records = search.getString(R.string.search_item_chat_records, 2);
		AppHost.waitFor(() -> findText(search.getWindow().getDecorView(), records) != null);
		android.view.View row = findText(search.getWindow().getDecorView(), records);
		while (!(row.getParent() instanceof android.widget.ListView)) row = (android.view.View) row.getParent();
		row.performClick();
		Activity found = AppHost.awaitNext(search);
		AppHost.waitFor(() -> AppHost.texts(found.getWindow().getDecorView()).containsAll(Arrays.asList("budget meeting at 3", "the budget is ready")));
		assertEquals(false, AppHost.texts(found.getWindow().getDecorView()).contains("see you at lunch"));
	}

	private static android.view.View findText(android.view.View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View f = findText(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The chat screen answers the "rong://<package>/conversation/<type>" link that the app opens. */
	private static Activity openChat(Activity from) throws Exception {
		Intent link = shadowOf(from).getNextStartedActivity();
		assertEquals("rong", link.getData().getScheme());
		return AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, link);
	}

	private static void send(Activity chat, String text) {
		AppHost.waitFor(() -> chat.findViewById(R.id.rc_extension) != null);
		io.rong.imkit.RongExtension input = chat.findViewById(R.id.rc_extension);
		input.getInputEditText().setText(text);
		android.view.ViewGroup bar = (android.view.ViewGroup) input.getInputEditText().getParent();
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Nothing in the app opens the ban-word screen, so it is started directly. */
	@Test
	public void banWordThenListTheBannedWords() throws Exception {
		AppHost.logIn("13900000051");
		ChatBanActivity ban = AppHost.start(ChatBanActivity.class, null);
		TextView result = ban.findViewById(R.id.resultinfo);
		((EditText) ban.findViewById(R.id.edit_txt)).setText("spamword");
		ban.findViewById(R.id.exebtn).performClick();
		AppHost.waitFor(() -> "发送成功".equals(result.getText().toString()));

		ban.findViewById(R.id.changebtn).performClick();
		ban.findViewById(R.id.changebtn).performClick();
		assertEquals("查看", ((TextView) ban.findViewById(R.id.type)).getText().toString());
		ban.findViewById(R.id.exebtn).performClick();
		AppHost.waitFor(() -> "spamword".equals(result.getText().toString()));
	}

}
