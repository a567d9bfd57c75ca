package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.MyNoteWorkActivity;
import org.lanvavo.dingwork.activity.NoteActivity;
import org.lanvavo.dingwork.activity.SendTaskActivityNew;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.receiver.AlarmReceiver;
import org.lanvavo.dingwork.util.AppUtil;
import org.lanvavo.dingwork.widget.WorksAppWidgetProvider;
import org.lanvavo.dingwork.widget.WorksWidgetService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.CoreRoutes;

/** Tasks, notes, reports, OKR, votes, notices, calendar and widgets. */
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
		// So is the local broadcast manager, which keeps the receivers of the screens earlier tests left open.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
	}

	/**
	 * The background sender finishes the reply it handles (a vote's ends by setting its reminder)
	 * before the test's application goes: one handled between two tests broadcasts with no
	 * ActivityThread, and the app's crash handler ends the JVM.
	 */
	@After
	public void tearDown() {
		Object sender = org.robolectric.util.ReflectionHelpers.getField(DingBackgroundNetter.getInstance(), "netThread");
		if (sender != null) AppHost.waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(sender, "isWait"));
		AppHost.end();
	}

	/** A note written from the Work tab's note button and saved to the notes. */
	private void saveNote(Activity home, String text) throws Exception {
		AppUtil.sendNote(home);
		NoteActivity note = (NoteActivity) AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText(text);
		note.findViewById(R.id.complete_btn).performClick();
		note.findViewById(R.id.saveToNote).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "content", text) != null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void writeANoteSaveEditAndTurnItIntoATask() throws Exception {
		Activity home = AppHost.logIn("13900000101");
		for (String text : new String[] {"buy-milk", "second-note"}) {
			Thread.sleep(700); // the screen ignores a second start of a screen within 600 ms
			saveNote(home, text);
		}

		// the work library (Work tab → its disk app) counts the notes and shows the latest; its row opens them
		Activity library = AppHost.openWorkLibrary(home);
		assertEquals("2条", ((android.widget.TextView) library.findViewById(R.id.notenum)).getText().toString());
		assertEquals("second-note", ((android.widget.TextView) library.findViewById(R.id.notecontent)).getText().toString());
		library.findViewById(R.id.note_store_lay).performClick();
		MyNoteWorkActivity list = (MyNoteWorkActivity) AppHost.awaitNext(library);
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("buy-milk", "second-note")));
		// a finger on a note's title opens it (no word strip stands in for the row)
		assertTrue(!AppHost.texts(list.findViewById(R.id.list)).contains("Work lay"));
		AppHost.touch(AppHost.shownText(list.findViewById(R.id.list), "buy-milk"));
		NoteActivity edit = (NoteActivity) AppHost.awaitNext(list);
		((EditText) edit.findViewById(R.id.editText1)).setText("buy-milk-and-tea");
		edit.findViewById(R.id.complete_btn).performClick();
		edit.findViewById(R.id.saveToNote).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "content", "buy-milk-and-tea") != null);

		edit.findViewById(R.id.donebtn).performClick();
		Activity task = AppHost.awaitNext(edit);
		assertTrue(task instanceof SendTaskActivityNew);
		assertTrue(AppHost.texts(task.getWindow().getDecorView()).contains("buy-milk-and-tea"));
		// the notes' search bar, under their list, opens the search
		Thread.sleep(700);
		AppHost.touch(list.findViewById(R.id.search_lay2));
		assertTrue(AppHost.awaitNext(list) instanceof org.lanvavo.dingwork.activity.SearchNoteActivity);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aNotePinnedFromItsLongPressShowsNoDateHeader() throws Exception {
		Activity home = AppHost.logIn("13900000103");
		saveNote(home, "pin-me");
		Activity library = AppHost.openWorkLibrary(home);
		library.findViewById(R.id.note_store_lay).performClick();
		View list = AppHost.awaitNext(library).findViewById(R.id.list);
		AppHost.waitFor(() -> AppHost.findText(list, "pin-me") != null);
		View row = AppHost.rowOf(AppHost.findText(list, "pin-me"));
		assertTrue(row.findViewById(R.id.guantxt).isShown()); // the day's date heads the day's first note

		row.findViewById(R.id.work_lay).performLongClick();
		dialogView(R.id.item1).performClick(); // 置顶
		AppHost.waitFor(() -> AppHost.rowOf(AppHost.findText(list, "pin-me")).findViewById(R.id.toppost).isShown());
		assertTrue(!AppHost.rowOf(AppHost.findText(list, "pin-me")).findViewById(R.id.guantxt).isShown());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out as on a device, for a finger amid it
	public void aSecureLinkWrittenInANoteOpensItsOwnAddress() throws Exception {
		Activity home = AppHost.logIn("13900000110");
		AppUtil.sendNote(home);
		NoteActivity note = (NoteActivity) AppHost.awaitNext(home);
		EditText editor = note.findViewById(R.id.editText1);
		editor.setText("plan https://example.com/plan");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.touch(editor, editor.getText().toString().indexOf("example"));
		Intent opened = shadowOf(note).getNextStartedActivity();
		assertEquals("android.intent.action.VIEW", opened.getAction());
		assertEquals("https://example.com/plan", opened.getDataString());
	}

	@Test
	public void aNoteWithTwoPicturesReachesTheServerUploadedAndShowsThemWhenReopened() throws Exception {
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/a.png"));
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/b.png"));
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		Activity home = AppHost.logIn("13900000108");
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		AppUtil.sendNote(home);
		NoteActivity note = (NoteActivity) AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText("two-pictures");
		note.findViewById(R.id.work_pic).performClick();
		Activity picker = AppHost.awaitNext(note);
		assertEquals(2, AppHost.pickPhotos(picker, 2));
		picker.findViewById(R.id.send_btn).performClick();
		shadowOf(note).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppHost.waitFor(() -> pictures(note) == 2);
		note.findViewById(R.id.complete_btn).performClick();
		note.findViewById(R.id.saveToNote).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "image_num", "2") != null);
		for (String key : backend.store.first("notes", "image_num", "2").getString("images_list").split(",")) {
			assertTrue(key, backend.store.first("oss_objects", "key", key) != null);
		}

		MyNoteWorkActivity list = (MyNoteWorkActivity) fromLibrary(home, R.id.note_store_lay);
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.list)).contains("two-pictures"));
		list.findViewById(R.id.work_lay).performClick();
		NoteActivity again = (NoteActivity) AppHost.awaitNext(list);
		AppHost.waitFor(() -> pictures(again) == 2);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out as on a device, for a finger amid it
	public void aVoiceRecordedIntoANoteIsUploadedWithItAndShowsWhenReopened() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		// The microphone (a device) hands over 16-bit mono sound at its own pace: 32 bytes a millisecond.
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// The player (a device) reads the clip's length; the test keeps the clips handed to it.
		java.util.List<org.robolectric.shadows.util.DataSource> handed = new java.util.ArrayList<>();
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
			handed.add(source);
			return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		Activity home = AppHost.logIn("13900000109");
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		AppUtil.sendNote(home);
		NoteActivity note = (NoteActivity) AppHost.awaitNext(home);
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		View bar = note.findViewById(R.id.play_layout);
		// nothing records or plays yet: the new note shows no recorder bar and no player bar
		assertTrue(!note.findViewById(R.id.record_layout).isShown() && note.findViewById(R.id.record_layout).getHeight() == 0 && !bar.isShown() && bar.getHeight() == 0);
		// record a voice, type after it, record a second voice; the recorder reads each clip's length as it ends
		java.util.List<org.robolectric.shadows.util.DataSource> recorded = new java.util.ArrayList<>();
		for (String typed : new String[] {"a-voice", ""}) {
			int voices = pictures(note);
			AppHost.touch(note.findViewById(R.id.work_voice));
			View recorder = note.findViewById(R.id.record_layout);
			AppHost.waitFor(() -> recorder.isShown() && AppHost.texts(recorder).contains("00:00:01"));
			assertTrue(recorder.getHeight() > 0 && recorder.getWidth() > 0); // the recorder bar stands on the window
			AppHost.waitFor(() -> AppHost.texts(recorder).contains("00:00:02"));
			AppHost.touch(AppHost.findText(recorder, "完成"));
			AppHost.waitFor(() -> pictures(note) == voices + 1); // the voice stands in the text as its player's picture
			recorded.add(handed.get(handed.size() - 1));
			((EditText) note.findViewById(R.id.editText1)).getText().append(typed);
		}
		note.findViewById(R.id.complete_btn).performClick();
		note.findViewById(R.id.saveToNote).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "attachment_type", "2") != null);
		java.util.List<String> keys = voiceKeys(backend.store.first("notes", "attachment_type", "2").getString("content"));
		assertEquals(keys.toString(), 2, new java.util.HashSet<>(keys).size()); // both clips went up to the storage service
		for (String key : keys)
			assertTrue(key, key.startsWith("note/") && backend.store.first("oss_objects", "key", key) != null);

		MyNoteWorkActivity list = (MyNoteWorkActivity) fromLibrary(home, R.id.note_store_lay);
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.list)).contains("a-voice"));
		list.findViewById(R.id.work_lay).performClick();
		NoteActivity again = (NoteActivity) AppHost.awaitNext(list);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // a voice goes in 200 ms after opening
		AppHost.waitFor(() -> pictures(again) == 2);
		EditText editor = again.findViewById(R.id.editText1);
		View player = again.findViewById(R.id.play_layout);
		for (int i = 0, below = 0; i < 2; i++) {
			// a finger on each voice plays its own clip: the player is handed it and its bar counts it played
			android.text.Editable text = editor.getText();
			int at = java.util.Arrays.stream(text.getSpans(0, text.length(), android.text.style.ImageSpan.class)).mapToInt(text::getSpanStart).distinct().sorted().toArray()[i];
			handed.clear();
			AppHost.touch(editor, at);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // it plays 50 ms after the touch
			java.util.List<org.robolectric.shadows.util.DataSource> own = recorded.subList(i, i + 1);
			AppHost.waitFor(() -> handed.containsAll(own) && player.getVisibility() == View.VISIBLE && AppHost.texts(player).contains("00:02"));
			assertTrue(!handed.contains(recorded.get(1 - i)));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			AppHost.waitFor(() -> AppHost.texts(player).contains("00:01"));
			// its picture stands on the window with its size, on a line of its own under the voice before
			android.graphics.Rect picture = editor.getText().getSpans(at, at + 1, android.text.style.ImageSpan.class)[0].getDrawable().getBounds();
			android.text.Layout layout = editor.getLayout();
			int line = layout.getLineForOffset(at), top = layout.getLineTop(line), bottom = layout.getLineBottom(line);
			int[] window = new int[2];
			editor.getLocationInWindow(window);
			window[1] += editor.getTotalPaddingTop() + top;
			assertTrue(picture.toShortString(), picture.width() > 0 && picture.height() > 0 && bottom - top >= picture.height() && top >= below);
			assertTrue(window[1] + "", window[1] >= 0 && window[1] + picture.height() <= again.getWindow().getDecorView().getHeight());
			below = bottom;
		}

		// edited and saved again, the server's note still holds both clips
		editor.getText().append("\nedited");
		again.findViewById(R.id.complete_btn).performClick();
		again.findViewById(R.id.saveToNote).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "attachment_type", "2").optString("content").contains("edited"));
		assertEquals(keys, voiceKeys(backend.store.first("notes", "attachment_type", "2").getString("content")));
	}

	/** The uploaded clips a note's text names, in its order. */
	private static java.util.List<String> voiceKeys(String content) {
		java.util.List<String> keys = new java.util.ArrayList<>();
		java.util.regex.Matcher tag = java.util.regex.Pattern.compile("<audio src='([^']*)'").matcher(content);
		while (tag.find())
			keys.add(tag.group(1));
		return keys;
	}

	/** The pictures a note's editor shows. */
	private static int pictures(NoteActivity note) {
		android.text.Editable text = ((EditText) note.findViewById(R.id.editText1)).getText();
		return text.getSpans(0, text.length(), android.text.style.ImageSpan.class).length;
	}

	@Test
	public void publishANoticeTheListShowsItAndOpenIt() throws Exception {
		String uid = seedTeam("13900000111");
		Activity home = publishNotice("13900000111", "Office closed Friday", "Heating repairs all day.");

		Activity list = fromLibrary(home, R.id.gonggao_store_lay);
		AppHost.scrollToAndClick(list.findViewById(R.id.listview), "Office closed Friday", R.id.work_lay);
		Activity info = AppHost.awaitNext(list);
		AppHost.waitShows(info, "Heating repairs all day.");
		assertTrue(backend.store.first("notices", "title", "Office closed Friday").getJSONArray("read_uids").toString().contains(uid));

		// its publisher deletes it
		AppHost.clickText(info, "删除");
		AppHost.waitFor(info::isFinishing);
		assertEquals(null, backend.store.first("notices", "title", "Office closed Friday"));
	}

	@Test
	public void createAnOkrAddProgressScoreItAndTheScoreListShowsIt() throws Exception {
		seedTeam("13900000131");
		seedTeam("13900000132");
		Activity home = AppHost.openWorkApp("13900000131", "设置OKR", "okr");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		android.widget.GridView months = send.findViewById(R.id.time_set);
		months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
		((EditText) send.findViewById(R.id.object_edit)).setText("Ship the app");
		((EditText) send.findViewById(R.id.key_result_edit)).setText("All jobs run");
		send.findViewById(R.id.button_title_right).performClick();
		Activity info = AppHost.awaitNext(send);
		AppHost.waitFor(() -> backend.store.first("okrs", "objective", "Ship the app") != null);

		// add progress (the button works once the OKR has its server id), twice: each status button shows its word
		// on the window, and a finger on it sends its own status
		for (String[] pick : new String[][] {{"Add unsmooth", "2", "Two screens stuck"}, {"Add smooth", "1", "Half the screens done"}}) {
			AppHost.waitFor(() -> {
				info.findViewById(R.id.add_progress).performClick();
				return shadowOf(info).peekNextStartedActivity() != null;
			});
			Activity progress = AppHost.awaitNext(info);
			((EditText) progress.findViewById(R.id.contentedit)).setText(pick[2]);
			android.widget.TextView status = AppHost.shownText(progress.getWindow().getDecorView(), pick[0]);
			AppHost.touch(status);
			int[] at = new int[2];
			status.getLocationInWindow(at);
			assertTrue(status.getHeight() > 0 && at[1] >= 0 && at[1] + status.getHeight() <= progress.getWindow().getDecorView().getHeight());
			progress.findViewById(R.id.button_title_right).performClick();
			waitFinished(progress);
			AppHost.returnResult(progress, info);
			AppHost.waitShows(info, pick[2]);
			org.json.JSONArray sent = backend.store.first("okrs", "objective", "Ship the app").getJSONArray("allProgressLists");
			assertEquals(pick[1], sent.getJSONObject(sent.length() - 1).getString("schedule_status"));
		}

		// finish it, then score it
		info.findViewById(R.id.button_title_right).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.cancel).performClick();
		AppHost.waitFor(() -> info.findViewById(R.id.add_score).getVisibility() == View.VISIBLE);
		AppHost.waitFor(() -> { // a second screen start within 600 ms is ignored: tap until it opens
			info.findViewById(R.id.add_score).performClick();
			return shadowOf(info).peekNextStartedActivity() != null;
		});
		Activity score = AppHost.awaitNext(info);
		((EditText) score.findViewById(R.id.score_input)).setText("90");
		((EditText) score.findViewById(R.id.message_input)).setText("Well done");
		score.findViewById(R.id.button_title_right).performClick();
		waitFinished(score);
		AppHost.returnResult(score, info);
		AppHost.waitShows(info, "90.0");

		Thread.sleep(700); // the screen ignores a second start of a screen within 600 ms
		AppHost.clickText(info, "90.0");
		Activity scores = AppHost.awaitNext(info);
		AppHost.waitShows(scores, "Well done");

		String id = backend.store.first("okrs", "objective", "Ship the app").getString("id");
		// a teammate's group chat ends with the finish card, which shows the objective and opens the OKR
		Activity company = AppHost.openCompany(AppHost.logIn("13900000132"), "Team Seven");
		company.findViewById(R.id.group_chat_lay).performClick();
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(company).getNextStartedActivity());
		android.widget.ListView rows = chat.findViewById(R.id.rc_list);
		AppHost.waitFor(() -> { // scrolled to the newest message
			rows.setSelection(rows.getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View last = rows.getChildAt(rows.getChildCount() - 1);
			return last != null && "Ship the app".contentEquals(((android.widget.TextView) last.findViewById(R.id.ex_message_content)).getText());
		});
		View card = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.ex_message_content);
		while (!card.hasOnClickListeners()) card = (View) card.getParent();
		card.performClick();
		Activity opened = AppHost.awaitNext(chat);
		assertEquals(id, opened.getIntent().getStringExtra("okr_id"));
		AppHost.waitShows(opened, "Ship the app");
		// the new OKR's card just before it opens the same OKR
		rows.setSelection(rows.getCount() - 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View added = rows.getChildAt(rows.getCount() - 2 - rows.getFirstVisiblePosition()).findViewById(R.id.ex_message_title);
		while (!added.hasOnClickListeners()) added = (View) added.getParent();
		added.performClick();
		assertEquals(id, AppHost.awaitNext(chat).getIntent().getStringExtra("okr_id"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void createATaskWithDeadlineAndReminderItShowsInMyTaskList() throws Exception {
		Activity home = AppHost.openWorkApp("13900000141", "任务", "task");
		Activity write = AppHost.awaitNext(home);
		// on a phone's window the task is typed into its text box, touched as a finger does
		AppHost.touch(write.findViewById(R.id.contentedit));
		for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Paint the fence".toCharArray()))
			write.dispatchKeyEvent(key);
		assertEquals("Paint the fence", ((EditText) write.findViewById(R.id.contentedit)).getText().toString());
		// the draft panel (with its no-drafts text) shows only between two touches of the drafts row
		View drafts = write.findViewById(R.id.tvDraftEmpty);
		assertTrue(!drafts.isShown());
		for (boolean open : new boolean[] { true, false }) {
			AppHost.touch(write.findViewById(R.id.rlShowDraftList));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
			assertEquals(open, drafts.isShown());
		}
		write.findViewById(R.id.button_title_right).performClick();
		Activity settings = AppHost.awaitNext(write);
		// the executor (the writer, as the entry gives) and the offered deadline and reminder
		java.util.List<String> shown = AppHost.texts(settings.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("13900000141"));
		settings.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.first("tasks", "content", "Paint the fence") != null);
		JSONObject task = backend.store.first("tasks", "content", "Paint the fence");
		assertEquals(backend.store.first("users", "mobile", "13900000141").getString("id"), task.getString("do_uid"));
		assertTrue(task.getString("end_time"), task.getString("end_time").endsWith(" 17:30:00"));
		assertTrue(task.getString("remind_time"), task.getString("remind_time").endsWith(" 16:30:00"));

		// after "发布成功" the settings screen moves on to the task's page (an H5 page)
		waitFinished(settings);
		// my task list (opened from the work library) starts at today's date; the task, with no start
		// day, sits above it
		Activity mine = fromLibrary(home, R.id.task_store_lay);
		android.support.v7.widget.RecyclerView days = mine.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.shownText(days, "Paint the fence") != null);
		// the future days under it show their day, not a task row's failed-send mark
		assertEquals(null, AppHost.rowOf(days.findViewById(R.id.day_lay)).findViewById(R.id.failimg));
		// its search bar, under the days, opens the task search
		Thread.sleep(700);
		AppHost.touch(mine.findViewById(R.id.search_lay2));
		assertTrue(AppHost.awaitNext(mine) instanceof org.lanvavo.dingwork.activity.SearchWorkActivity);
	}

	// The voice of a task being edited that the storage service can't hand over: the wait ends and says so, and another touch asks again.
	@Test
	public void aVoiceOfATaskBeingEditedThatCannotBeFetchedEndsTheWaitAndSaysSo() throws Exception {
		String anna = seedTeam("13900000147"), ben = seedTeam("13900000148");
		JSONObject task = annasTaskForBen(anna, ben, "Oil the gate").put("audio", "task/voice/gate.aac").put("duration", "3");
		xtom.frame.util.PreferenceUtil.putString2(RuntimeEnvironment.getApplication(), "sts_url", "https://sts.backend.example/sts");
		AppHost.logIn("13900000147");
		// the task's own screen hands the task to the send screen on its menu's 编辑 (its head row's layout lacks the views it looks up)
		SendTaskActivityNew edit = AppHost.start(SendTaskActivityNew.class, new Intent()
				.putExtra("work_detail", new org.lanvavo.dingwork.entity.WorkDetail(new JSONObject(task.toString()))).putExtra("mode", 1));
		View play = edit.findViewById(R.id.toggle_play);
		assertTrue(play.isShown());
		AppHost.touch(play);
		AppHost.waitFor(() -> edit.getString(R.string.downloaderr).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		AppHost.waitFor(() -> !edit.isProgressDialogShowing());
		org.robolectric.shadows.ShadowToast.reset();
		AppHost.touch(play);
		AppHost.waitFor(() -> edit.getString(R.string.downloaderr).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** The work library's search lists a sent task that holds the word though a task still being sent holds it too. */
	@Test
	public void theWorkSearchListsASentTaskBesideOneStillBeingSent() throws Exception {
		Activity home = AppHost.logIn("13900000146");
		String me = backend.store.first("users", "mobile", "13900000146").getString("id");
		// the phone keeps a task of mine the server took and one still on its way there
		org.lanvavo.dingwork.db.WorkDBClient works = org.lanvavo.dingwork.db.WorkDBClient.get(RuntimeEnvironment.getApplication(), me);
		works.insert(new java.util.ArrayList<>(java.util.Arrays.asList(myTask(501, me, "Paint the fence"))), me);
		works.insert_sending(new java.util.ArrayList<>(java.util.Arrays.asList(myTask(-1, me, "Paint the gate"))), me);
		Activity library = AppHost.openWorkLibrary(home);
		AppHost.touch(library.findViewById(R.id.search_lay));
		Activity search = AppHost.awaitNext(library);
		assertTrue(search instanceof org.lanvavo.dingwork.activity.SearchWorkActivity);
		((EditText) search.findViewById(R.id.exittxt)).setText("Paint");
		AppHost.waitShows(search, "Paint the fence");
		assertTrue(AppHost.shownText(search.findViewById(R.id.listview), "Paint the fence").getHeight() > 0);
	}

	/** A task of its poster's own, as the app keeps it on the phone. */
	private static org.lanvavo.dingwork.entity.WorkList myTask(int id, String me, String content) {
		org.lanvavo.dingwork.entity.WorkList task = new org.lanvavo.dingwork.entity.WorkList();
		task.id = id;
		task.post_uid = me;
		task.do_uid = me;
		task.content = content;
		task.category = "2";
		task.task_status = "1";
		task.multi_do_user_num = 1;
		task.start_time = "2026-12-21 09:00:00";
		task.create_time = "2026-12-21 09:00:00";
		task.local_create_time = 1766307600000L + id;
		return task;
	}

	@Test
	public void twoUsersVoteAndTheResultsShowTheCounts() throws Exception {
		seedTeam("13900000121");
		seedTeam("13900000122");
		seedTeam("13900000123");
		startVote("13900000123", "Lunch place", "Noodles", "Pizza", "Salad");
		String voteId = backend.store.first("votes", "title", "Lunch place").getString("id");

		// two teammates open the vote and vote
		AppHost.logIn("13900000121");
		vote(AppHost.start(TouPiaoActivity.class, new Intent().putExtra("vote_id", voteId).putExtra("workgroup_id", "77")), "Pizza");
		AppHost.waitFor(() -> backend.store.first("votes", "id", voteId).optJSONObject("ballots").length() == 1);
		AppHost.logIn("13900000122");
		TouPiaoActivity second = AppHost.start(TouPiaoActivity.class, new Intent().putExtra("vote_id", voteId).putExtra("workgroup_id", "77"));
		AppHost.waitShows(second, "Lunch place");
		assertTrue(!second.findViewById(R.id.tpmingdan).isShown()); // the voters' list is the poster's
		vote(second, "Pizza");
		AppHost.waitFor(() -> AppHost.texts(second.getWindow().getDecorView()).contains("2票"));
		java.util.List<String> shown = AppHost.texts(second.getWindow().getDecorView());
		assertTrue(shown.contains("投票人数：2/3"));
		assertEquals(java.util.Arrays.asList("Noodles", "0票", "0%", "Pizza", "2票", "100%", "Salad", "0票", "0%"),
				shown.subList(shown.indexOf("Noodles"), shown.indexOf("Noodles") + 9));
	}

	@Test
	public void theHomeScreenWidgetsShowTodaysWorkAndTakeANote() throws Exception {
		seedTeam("13900000151");
		publishNotice("13900000151", "Fire drill at noon", "Everyone out by the stairs.");

		// the works widget is on the home screen; Android asks it to update (Robolectric hands the
		// broadcast to both widget providers; the works one answers last)
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(app);
		android.content.ComponentName works = new android.content.ComponentName(app, WorksAppWidgetProvider.class);
		shadowOf(manager).bindAppWidgetId(7, works);
		app.sendBroadcast(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(works)
				.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
		AppHost.waitFor(() -> shadowOf(manager).getViewFor(7) != null);
		View widget = shadowOf(manager).getViewFor(7);
		// logged in: an empty list would say there is no work (not "log in first")
		assertEquals(View.VISIBLE, widget.findViewById(R.id.noworkemptytxt).getVisibility());

		// the launcher binds the list's service and asks its factory for the rows (off the main thread)
		Intent listIntent = new Intent(app, WorksWidgetService.class);
		android.widget.RemoteViewsService.RemoteViewsFactory rows = org.robolectric.Robolectric
				.buildService(WorksWidgetService.class, listIntent).create().get().onGetViewFactory(listIntent);
		rows.onCreate();
		Thread load = new Thread(rows::onDataSetChanged);
		load.start();
		AppHost.waitFor(() -> !load.isAlive());
		java.util.List<String> shown = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			shown.addAll(AppHost.texts(rows.getViewAt(i).apply(app, (ViewGroup) widget)));
		}
		assertEquals(java.util.Arrays.asList("Fire drill at noon"), shown);

		// the note widget beside it: its button opens the quick note dialog, which saves a note
		// (added as Robolectric adds one: the provider is asked to update it)
		int notes = shadowOf(manager).createWidget(org.lanvavo.dingwork.widget.NoteAppWidgetProvider.class, R.layout.layout_widget_note_create);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before
		}
		shadowOf(manager).getViewFor(notes).findViewById(R.id.create_note_tx).performClick();
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Android finds the screen that answers the dialog's action
		Intent open = shadowOf(app).getNextStartedActivity();
		android.content.pm.ResolveInfo answer = app.getPackageManager().resolveActivity(open, 0);
		assertEquals(org.lanvavo.dingwork.activity.NoteDialogActivity.class.getName(), answer.activityInfo.name);
		Activity dialog = AppHost.start(org.lanvavo.dingwork.activity.NoteDialogActivity.class, open);
		((EditText) dialog.findViewById(R.id.tempedit)).setText("Call the plumber");
		AppHost.clickText(dialog, "保存");
		AppHost.waitFor(() -> backend.store.first("notes", "content", "Call the plumber") != null);
	}

	/** The works widget's refresh button: the list reads today's work again and the spinner gives way to the button. */
	@Test
	public void theWorksWidgetsRefreshReadsTodaysWorkAgain() throws Exception {
		seedTeam("13900000171");
		publishNotice("13900000171", "Fire drill at noon", "Everyone out by the stairs.");
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(app);
		int widget = shadowOf(manager).createWidget(WorksAppWidgetProvider.class, R.layout.layout_widget_works_list);
		// the launcher (none under Robolectric) reads the list through its service when told its data changed
		Intent listIntent = new Intent(app, WorksWidgetService.class);
		android.widget.RemoteViewsService.RemoteViewsFactory rows = org.robolectric.Robolectric
				.buildService(WorksWidgetService.class, listIntent).create().get().onGetViewFactory(listIntent);
		Thread load = new Thread(rows::onDataSetChanged);
		java.lang.reflect.Field launcher = android.appwidget.AppWidgetManager.class.getDeclaredField("mService");
		launcher.setAccessible(true);
		launcher.set(manager, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {com.android.internal.appwidget.IAppWidgetService.class},
				(proxy, method, args) -> {
					if (method.getName().equals("notifyAppWidgetViewDataChanged") && (int) args[2] == R.id.listView) load.start();
					return null;
				}));

		// a tap on the refresh button starts the widget's service with the refresh action
		while (shadowOf(app).getNextStartedService() != null) {
			// services started before
		}
		shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_refresh).performClick();
		org.robolectric.Robolectric.buildService(org.lanvavo.dingwork.widget.TempService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		AppHost.waitFor(() -> load.getState() == Thread.State.TERMINATED);
		assertEquals(1, rows.getCount());
		assertEquals(java.util.Arrays.asList("Fire drill at noon"), AppHost.texts(rows.getViewAt(0).apply(app, null)));
		assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_refresh).getVisibility());
		assertEquals(View.GONE, shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_loading).getVisibility());
	}

	@Test
	public void aVoteReminderAlarmFiresAndItsNotificationOpensTheVote() throws Exception {
		seedTeam("13900000161");
		Activity home = startVote("13900000161", "Team dinner day", "Monday", "Friday");

		// the reminder is set for 20 minutes before the vote closes (tomorrow); its time comes
		android.app.Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		java.util.concurrent.atomic.AtomicReference<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarm = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				Intent fires = shadowOf(a.operation).getSavedIntent();
				if (fires.getComponent() != null && fires.getComponent().getClassName().equals(AlarmReceiver.class.getName())) alarm.set(a);
			}
			return alarm.get() != null;
		});
		assertTrue(alarm.get().getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600 * 1000L);
		alarms.fireAlarm(alarm.get());
		// the app is not in front (no running task here): the reminder comes as a notification
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		java.util.concurrent.atomic.AtomicReference<android.app.Notification> shown = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			for (android.app.Notification one : shadowOf(nm).getAllNotifications()) {
				if ("你有投票即将截止，快去投上一票吧".contentEquals(shadowOf(one).getContentText())) shown.set(one);
			}
			return shown.get() != null;
		});
		android.app.Notification n = shown.get();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before the tap
		}
		n.contentIntent.send();
		Activity vote = AppHost.awaitNext(home);
		assertTrue(vote instanceof TouPiaoActivity);
		AppHost.waitShows(vote, "Team dinner day");
	}

	/** The reminder comes while the device is locked and the app is in front: go opens the vote, and the lock screen is back once the reminder has closed. */
	@Test
	public void aVoteReminderOnTheLockScreenOpensTheVoteAndLeavesTheLockOn() throws Exception {
		seedTeam("13900000162");
		Activity home = startVote("13900000162", "Team lunch day", "Monday", "Friday");
		android.app.Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		java.util.concurrent.atomic.AtomicReference<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarm = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				Intent fires = shadowOf(a.operation).getSavedIntent();
				if (fires.getComponent() != null && fires.getComponent().getClassName().equals(AlarmReceiver.class.getName())) alarm.set(a);
			}
			return alarm.get() != null;
		});
		// the device is locked, and the app's home screen is in front
		android.app.KeyguardManager keyguard = (android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setinRestrictedInputMode(true);
		android.app.ActivityManager.RunningTaskInfo front = new android.app.ActivityManager.RunningTaskInfo();
		front.topActivity = home.getComponentName();
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(front));
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before the alarm
		}
		alarms.fireAlarm(alarm.get());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(org.lanvavo.dingwork.activity.AlarmLockActivity.class.getName(), shown.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<org.lanvavo.dingwork.activity.AlarmLockActivity> reminder =
				org.robolectric.Robolectric.buildActivity(org.lanvavo.dingwork.activity.AlarmLockActivity.class, shown).setup();
		View go = reminder.get().findViewById(R.id.btn_go);
		assertTrue(go.isShown() && go.getHeight() > 0);
		go.performClick();
		Activity vote = AppHost.awaitNext(reminder.get());
		assertTrue(vote instanceof TouPiaoActivity);
		AppHost.waitShows(vote, "Team lunch day");
		// Android ends the finished reminder; the lock screen is on again
		assertTrue(reminder.get().isFinishing());
		reminder.pause().stop().destroy();
		assertTrue(((org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock) org.robolectric.shadow.api.Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled());
	}

	/** Ann, logged in, taps the push service's notice of a new task: the home screen opens, with its tabs. */
	@Test
	public void aNewTaskPushTappedOpensTheHomeScreen() throws Exception {
		AppHost.logIn("13900000191");
		io.rong.push.notification.PushNotificationMessage push = new io.rong.push.notification.PushNotificationMessage();
		push.setTargetId("task_message");
		push.setPushData(new JSONObject().put("notify_title", "新任务").put("category", "2").put("workid", "1").toString());
		android.app.Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before the tap
		}
		app.sendBroadcast(new Intent(io.rong.push.notification.PushMessageReceiver.ACTION_CLICKED)
				.setClassName(app, org.lanvavo.dingwork.rongIM.receiver.RongNotificationReceiver.class.getName()).putExtra("message", push));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(org.lanvavo.dingwork.activity.FirstPageActivity.class.getName(), opened.getComponent().getClassName());
		Activity home = AppHost.start(org.lanvavo.dingwork.activity.FirstPageActivity.class, opened);
		assertTrue(home.findViewById(R.id.tab_work).getWidth() > 0);
	}

	@Test
	public void aTaskShowsInTheExecutorsListOfWorkWithItsPoster() throws Exception {
		String anna = seedTeam("13900000171");
		backend.store.first("users", "id", anna).put("nickname", "Anna");
		String ben = seedTeam("13900000172");
		backend.store.first("users", "id", ben).put("nickname", "Ben");
		// Anna writes a task and picks Ben as its executor in the member picker (her team's members)
		Activity home = AppHost.openWorkApp("13900000171", "任务", "task");
		Activity write = AppHost.awaitNext(home);
		((EditText) write.findViewById(R.id.contentedit)).setText("Order new chairs");
		write.findViewById(R.id.button_title_right).performClick();
		Activity settings = AppHost.awaitNext(write);
		AppHost.touch(settings.findViewById(R.id.exelay));
		Activity picker = AppHost.awaitNext(settings);
		AppHost.scrollToAndClick(picker.findViewById(R.id.teammember_listview), "Team Seven");
		AppHost.waitFor(() -> picker.findViewById(R.id.list) != null);
		AppHost.scrollToAndClick(picker.findViewById(R.id.list), "Ben");
		picker.findViewById(R.id.confirm_btn).performClick();
		shadowOf(settings).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Thread.sleep(700); // the screen ignores a second start of a screen within 600 ms (the 2 s dialog runs on the looper's clock)
		settings.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.first("tasks", "do_uid", ben) != null);
		// two executors (Anna stays chosen): the settings screen moves on to the list of the sent tasks
		waitFinished(settings);
		Activity sent = AppHost.awaitNext(settings);
		assertTrue(sent instanceof org.lanvavo.dingwork.activity.MultiworkListActivity);
		AppHost.waitShows(sent, "安排给Ben");

		// Ben opens Anna's page from his team's members; its "work with her" entry
		AppHost.waitShows(workWith(AppHost.logIn("13900000172"), "Anna"), "Order new chairs");
	}

	@Test
	public void theExecutorAddsProgressAndFinishesATaskAndThePosterSeesItWaitForAcceptance() throws Exception {
		String anna = seedTeam("13900000181"), ben = seedTeam("13900000182");
		backend.store.first("users", "id", anna).put("nickname", "Anna");
		backend.store.first("users", "id", ben).put("nickname", "Ben");
		JSONObject task = backend.store.insert("tasks", new JSONObject().put("d_type", "2").put("content", "Fix the door").put("workgroup_id", "77")
				.put("post_uid", anna).put("post_nickname", "Anna").put("do_uid", ben).put("do_nickname", "Ben").put("task_status", "1")
				.put("is_delete", "0").put("is_filed", "0").put("create_time", "2026-01-05 09:00:00").put("multi_do_user_num", 1));
		task.put("multi_task_id", task.getString("id"));

		// Ben opens Anna's page, his work with her, and the task's (web) page
		Activity works = workWith(AppHost.logIn("13900000182"), "Anna");
		AppHost.scrollToAndClick(works.findViewById(R.id.list), "Fix the door", R.id.work_lay);
		Activity page = AppHost.awaitNext(works);
		// the page asks for the progress screen, handing it the task it shows
		AppHost.pageCalls(page, "h5TaskTurnNewActivity", new JSONObject().put("actionNew", "addSummery").put("taskId", task.getString("id"))
				.put("taskDetail", task.toString()).put("from", "finish").put("_dscbstub", "page_callback").toString());
		Activity progress = AppHost.awaitNext(page);
		((EditText) progress.findViewById(R.id.contentedit)).setText("Hinges replaced");
		((android.widget.RadioButton) progress.findViewById(R.id.add_smooth)).setChecked(true);
		// he attaches a file of his phone: the file button opens the file picker, whose local tab lists it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		xtom.frame.util.PreferenceUtil.putString2(progress, "sts_url", "https://sts.backend.example/sts");
		java.io.File file = new java.io.File(com.brirobex.filemanager.FileUtils2.getDingWorkDir(progress, ben), "door.doc");
		java.nio.file.Files.write(file.toPath(), "new hinges".getBytes("UTF-8"));
		// the first time he drops it again by its delete mark, and its name leaves the screen
		for (int pick = 0; pick < 2; pick++) {
			AppHost.touch(progress.findViewById(R.id.btnFile));
			Activity files = AppHost.awaitNext(progress);
			files.findViewById(R.id.files_local).performClick();
			AppHost.waitFor(() -> AppHost.findText(files.getWindow().getDecorView(), "door.doc") != null);
			AppHost.rowOf(AppHost.findText(files.getWindow().getDecorView(), "door.doc")).findViewById(R.id.selimg).performClick();
			files.findViewById(R.id.send_btn).performClick();
			AppHost.returnResult(files, progress);
			assertTrue(AppHost.shownText(progress.getWindow().getDecorView(), "door.doc") != null);
			if (pick == 1) break;
			AppHost.waitFor(() -> progress.findViewById(R.id.file_delete).getHeight() > 0); // laid out
			AppHost.touch(progress.findViewById(R.id.file_delete));
			assertTrue(AppHost.shownText(progress.getWindow().getDecorView(), "door.doc") == null);
			Thread.sleep(700); // a screen started within 600 ms of the last is dropped (BaseActivity)
		}
		progress.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> "8".equals(task.optString("task_status")));
		JSONObject sent = task.getJSONArray("schedules").getJSONObject(0);
		assertEquals("Hinges replaced", sent.getString("content"));
		assertEquals("new hinges", new String(java.util.Base64.getDecoder().decode(backend.store.first("oss_objects", "key", sent.getString("file_url")).getString("content")), "UTF-8"));

		AppHost.waitShows(workWith(AppHost.logIn("13900000181"), "Ben"), "等待验收");
	}

	@Test
	public void aReportToAColleagueShowsInTheirListOfMyReportsAndReadingItMarksItRead() throws Exception {
		String anna = seedTeam("13900000191"), ben = seedTeam("13900000192");
		backend.store.first("users", "id", anna).put("nickname", "Anna");
		backend.store.first("users", "id", ben).put("nickname", "Ben");
		// Anna writes Ben a daily report from his page; the form is a web page
		Activity page = AppHost.openProfile(AppHost.logIn("13900000191"), "Team Seven", "Ben");
		page.findViewById(R.id.reportlay).performClick();
		Activity types = AppHost.awaitNext(page);
		types.findViewById(R.id.day_lay).performClick();
		Activity form = AppHost.awaitNext(types);
		AppHost.pageCalls(form, "h5NetRequest", new JSONObject().put("method", "system_service.php?action=add_workreport_v2").put("args",
				new JSONObject().put("workgroup_id", "77").put("receive_uid", ben).put("copy_to_uid", "").put("workreport_type", "1").put("content", "Wrote the specs").toString()).put("_dscbstub", "page_callback").toString());
		AppHost.waitFor(() -> backend.store.first("reports", "content", "Wrote the specs") != null);

		// Ben opens Anna's page, her reports, and the report (its page fetches it)
		Activity annas = AppHost.openProfile(AppHost.logIn("13900000192"), "Team Seven", "Anna");
		annas.findViewById(R.id.allreportlay).performClick();
		Activity reports = AppHost.awaitNext(annas);
		AppHost.scrollToAndClick(reports.findViewById(R.id.list), "Wrote the specs", R.id.work_lay);
		Activity report = AppHost.awaitNext(reports);
		String id = backend.store.first("reports", "content", "Wrote the specs").getString("id");
		AppHost.pageCalls(report, "h5NetRequest", new JSONObject().put("method", "system_service.php?action=get_workreport_detail")
				.put("args", new JSONObject().put("workreport_id", id).toString()).put("_dscbstub", "page_callback").toString());
		AppHost.waitFor(() -> AppHost.toPage(report).contains("page_callback"));
		assertTrue(backend.store.first("reports", "id", id).optJSONArray("read_uids").toString().contains(ben));
		// the reply bar shows only once the page asks for a reply, with the reply's name as its hint
		View bar = report.findViewById(R.id.view_bottom);
		assertTrue(!bar.isShown());
		AppHost.pageCalls(report, "h5GetInputMessage", "{\"replyName\":\"回复Anna的评论\",\"_dscbstub\":\"reply\"}");
		AppHost.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // it shows 200 ms after the ask
			return bar.isShown();
		});
		assertEquals("回复Anna的评论", ((EditText) report.findViewById(R.id.et_sendmessage)).getHint().toString());
	}

	@Test
	public void aTeamsReportListShowsItsReports() throws Exception {
		String anna = seedTeam("13900000201");
		backend.store.insert("reports", new JSONObject().put("workgroup_id", "77").put("post_uid", anna).put("post_nickname", "Anna")
				.put("receive_uid", anna).put("content", "Team weekly").put("workreport_type", "2").put("create_time", "2026-01-05 09:00:00").put("read_uids", new org.json.JSONArray()));
		AppHost.logIn("13900000201");
		// nothing in the first commit opens the report list for a team
		Activity list = AppHost.start(org.lanvavo.dingwork.activity.ReportListActivity.class, new Intent().putExtra("groupid", "77"));
		AppHost.waitShows(list, "Team weekly");
		// a finger on the search bar opens the report search
		AppHost.touch(list.findViewById(R.id.search_lay));
		Activity search = AppHost.awaitNext(list);
		assertTrue(search instanceof org.lanvavo.dingwork.activity.SearchReportActivity);
		// the report, sent with no title, is named by its kind: a word of that finds it
		((EditText) search.findViewById(R.id.exittxt)).setText("周报");
		AppHost.waitFor(() -> AppHost.texts(search.findViewById(R.id.listview)).contains("Team weekly"));
	}

	@Test
	public void aNoteTurnedIntoAReportHandsItsTextToTheReportPage() throws Exception {
		seedTeam("13900000211");
		Activity home = AppHost.logIn("13900000211");
		AppUtil.sendNote(home);
		NoteActivity note = (NoteActivity) AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText("Visit the client on Monday");
		note.findViewById(R.id.complete_btn).performClick();
		note.findViewById(R.id.saveToNote).performClick();
		note.findViewById(R.id.to_task_btn).performClick();
		android.widget.PopupWindow menu = org.robolectric.util.ReflectionHelpers.getField(note, "switchpopmenu");
		menu.getContentView().findViewById(R.id.toreport).performClick();
		Activity types = AppHost.awaitNext(note);
		types.findViewById(R.id.nor_lay).performClick();
		Activity form = AppHost.awaitNext(types);
		AppHost.pageCalls(form, "h5createAppreveParams", "{\"_dscbstub\":\"page_callback\"}");
		AppHost.waitFor(() -> AppHost.toPage(form).contains("Visit the client on Monday"));
	}

	@Test
	public void aTeamMessagesReadStateListsTheMembersWhoHaveNotReadIt() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000221"), ben = CoreRoutes.signUp(backend.store, "13900000222").put("nickname", "Ben");
		JSONObject team = backend.store.insert("workgroups", new JSONObject().put("nickname", "Book club").put("group_type", 0).put("parent_id", "0")
				.put("creator", me.getString("id")).put("members", new org.json.JSONArray().put(me.getString("id")).put(ben.getString("id"))));
		team.put("group_id", team.getString("id"));
		Activity home = AppHost.logIn("13900000221");
		AppHost.tab(home, "联系人");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.scrollToAndClick(home.findViewById(R.id.list), "Book club");
		Activity group = AppHost.awaitNext(home);
		group.findViewById(R.id.group_chat_lay).performClick();
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(group).getNextStartedActivity());
		AppHost.waitFor(() -> chat.findViewById(R.id.rc_extension) != null);
		io.rong.imkit.RongExtension input = chat.findViewById(R.id.rc_extension);
		input.getInputEditText().setText("Chapter three by Friday");
		AppHost.findText(input, "Send").performClick();
		AppHost.clickText(chat, "0"); // how many have read it
		AppHost.waitShows(AppHost.awaitNext(chat), "未读：1");
	}

	/** The list of work with a teammate, from the teammate's page. */
	private static Activity workWith(Activity home, String name) {
		Activity page = AppHost.openProfile(home, "Team Seven", name);
		page.findViewById(R.id.hdworklay).performClick();
		return AppHost.awaitNext(page);
	}

	/** Starts a vote in Team Seven from the Work tab (it closes tomorrow); returns the home screen. */
	private Activity startVote(String mobile, String title, String... options) throws Exception {
		Activity home = AppHost.openWorkApp(mobile, "投票", "vote");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		((EditText) send.findViewById(R.id.titleedit)).setText(title);
		ViewGroup choices = send.findViewById(R.id.choicecontainer);
		for (int i = 0; i < options.length; i++) {
			if (i >= choices.getChildCount()) send.findViewById(R.id.addchoice).performClick();
			((EditText) choices.getChildAt(i).findViewById(R.id.choiceet)).setText(options[i]);
		}
		send.findViewById(R.id.button_title_right).performClick();
		Activity preview = AppHost.awaitNext(send);
		preview.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.first("votes", "title", title) != null);
		return home;
	}

	/** Publishes a notice to Team Seven from the Work tab, as the user does; returns the home screen. */
	private Activity publishNotice(String mobile, String title, String content) throws Exception {
		Activity home = AppHost.openWorkApp(mobile, "发布公告", "notice");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		((EditText) send.findViewById(R.id.titleedit)).setText(title);
		((EditText) send.findViewById(R.id.contentedit)).setText(content);
		send.findViewById(R.id.button_title_right).performClick();
		AppHost.awaitNext(send);
		AppHost.waitFor(() -> backend.store.first("notices", "title", title) != null);
		return home;
	}

	/** Opens the work library from the Work tab and one of its rows. */
	private static Activity fromLibrary(Activity home, int row) throws Exception {
		Activity library = AppHost.openWorkLibrary(home);
		library.findViewById(row).performClick();
		return AppHost.awaitNext(library);
	}

	private static void vote(Activity vote, String option) {
		AppHost.clickText(vote, option);
		vote.findViewById(R.id.submint).performClick();
	}

	/** Team 77 with the given user in it (signed up here if new); returns the user's id. */
	private String seedTeam(String mobile) throws Exception {
		JSONObject user = backend.store.first("users", "mobile", mobile);
		if (user == null) user = CoreRoutes.signUp(backend.store, mobile);
		backend.store.insert("members", new JSONObject().put("company_id", "77").put("node_id", "77").put("uid", user.getString("id")));
		JSONObject team = backend.store.first("workgroups", "group_id", "77");
		if (team == null) team = backend.store.insert("workgroups", new JSONObject().put("group_id", "77").put("company_id", "77")
				.put("nickname", "Team Seven").put("group_type", 0).put("members", new org.json.JSONArray()));
		team.getJSONArray("members").put(user.getString("id"));
		team.put("member_num", team.getJSONArray("members").length());
		return user.getString("id");
	}

	/** Lets the screen's timed steps run until it closes. */
	private static void waitFinished(Activity screen) {
		AppHost.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return screen.isFinishing();
		});
	}

	@Test
	public void aTaskForTwoMembersSentInTheGroupChatListsEachExecutorsRow() throws Exception {
		seedTeam("13900000181");
		String bob = seedTeam("13900000182");
		backend.store.first("users", "id", bob).put("nickname", "Bob");
		String cid = seedTeam("13900000183");
		backend.store.first("users", "id", cid).put("nickname", "Cid");
		// a member opens the team's group chat from the contacts tab and writes a task from its "+" panel
		Activity home = AppHost.logIn("13900000181");
		AppHost.tab(home, "联系人");
		AppHost.waitFor(() -> home.findViewById(R.id.list) != null);
		AppHost.scrollToAndClick(home.findViewById(R.id.list), "Team Seven");
		Activity company = AppHost.awaitNext(home);
		company.findViewById(R.id.group_chat_lay).performClick();
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(company).getNextStartedActivity());
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), "+") != null);
		AppHost.findText(chat.getWindow().getDecorView(), "+").performClick();
		AppHost.findText(chat.getWindow().getDecorView(), chat.getString(R.string.string_task)).performClick();
		Activity write = AppHost.awaitNext(chat);
		((EditText) write.findViewById(R.id.contentedit)).setText("Book the team lunch");
		write.findViewById(R.id.button_title_right).performClick();
		// the group's other members are its executors; a guide to that covers the screen until tapped
		Activity settings = AppHost.awaitNext(write);
		AppHost.touch(settings.findViewById(R.id.group_exe_yd));
		settings.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.find("tasks", t -> true).size() == 2);

		// the task's card shows in the chat; it opens the list of the task's executors
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), "Book the team lunch") != null);
		View card = AppHost.findText(chat.getWindow().getDecorView(), "Book the team lunch");
		while (!card.hasOnClickListeners()) card = (View) card.getParent();
		card.performClick();
		Activity list = AppHost.awaitNext(chat);
		assertTrue(list instanceof org.lanvavo.dingwork.activity.MultiworkListActivity2);
		AppHost.waitShows(list, "安排给Bob");
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("安排给Cid"));
	}

	@Test
	public void twoMessagesOnAnOkrShowAndABlankOneIsNotSent() throws Exception {
		seedTeam("13900000191");
		Activity home = AppHost.openWorkApp("13900000191", "设置OKR", "okr");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		android.widget.GridView months = send.findViewById(R.id.time_set);
		months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
		((EditText) send.findViewById(R.id.object_edit)).setText("Grow sales");
		((EditText) send.findViewById(R.id.key_result_edit)).setText("Ten new clients");
		send.findViewById(R.id.button_title_right).performClick();
		Activity info = AppHost.awaitNext(send);
		AppHost.waitFor(() -> {
			info.findViewById(R.id.add_message).performClick();
			return shadowOf(info).peekNextStartedActivity() != null;
		});
		Activity messages = AppHost.awaitNext(info);
		EditText input = messages.findViewById(R.id.et_sendmessage);
		for (String text : new String[] {"Call the old clients", "   ", "Visit the fair"}) {
			input.setText(text);
			messages.findViewById(R.id.btn_send).performClick();
		}
		AppHost.waitShows(messages, "Visit the fair");
		assertTrue(AppHost.texts(messages.getWindow().getDecorView()).contains("Call the old clients"));
		assertEquals(2, backend.store.first("okrs", "objective", "Grow sales").getJSONArray("replies").length());
	}

	@Test
	public void aTeamsVotesAreListed() throws Exception {
		seedTeam("13900000201");
		AppHost.awaitNext(startVote("13900000201", "Summer trip", "Hills", "Lake")); // the vote's page opens
		startVote("13900000201", "Office plant", "Fern", "Cactus");
		backend.store.insert("votes", new JSONObject().put("workgroup_id", "88").put("title", "Other team's vote").put("create_time", "2026-01-01 10:00:00")
				.put("choices", new org.json.JSONArray()).put("ballots", new JSONObject()));
		// nothing in the first commit opens the team's vote list: it is started directly
		Activity list = AppHost.start(org.lanvavo.dingwork.activity.VoteListActivity.class, new Intent().putExtra("groupid", "77"));
		AppHost.waitShows(list, "Office plant");
		java.util.List<String> shown = AppHost.texts(list.findViewById(R.id.list));
		assertTrue(shown.toString(), shown.contains("Summer trip") && !shown.contains("Other team's vote"));
	}

	// A task for two, the task page's own screens, deleting a notice, a vote and a note, a
	// vote's voters, a note shared in a chat, the export of works.

	@Test
	public void theSenderOfATaskForTwoRemindsAnExecutorToAcceptAndDeletesTheirTask() throws Exception {
		seedTeam("13900000231");
		String ben = seedTeam("13900000232");
		backend.store.first("users", "id", ben).put("nickname", "Ben");
		Activity sent = sendTaskWithBen("13900000231", "Sweep the yard");
		JSONObject bens = backend.store.first("tasks", "do_uid", ben);
		android.widget.ListView list = sent.findViewById(R.id.listview);
		AppHost.waitShows(sent, "待接受");
		AppHost.row(list, "安排给Ben").findViewById(R.id.work_lay).performLongClick();
		dialogView(R.id.item1).performClick(); // 提醒接受
		AppHost.waitFor(() -> bens.has("reminds"));
		AppHost.row(list, "安排给Ben").findViewById(R.id.work_lay).performLongClick();
		dialogView(R.id.item2).performClick(); // 删除
		dialogView(R.id.ok).performClick();
		AppHost.waitFor(() -> "1".equals(bens.optString("is_delete")));
		AppHost.waitFor(() -> !AppHost.texts(list).contains("安排给Ben"));
	}

	@Test
	public void thePosterDelaysATaskAndItsMessagesShowTheChangeAndTheWarningsAndTakeAReply() throws Exception {
		String anna = seedTeam("13900000241"), ben = seedTeam("13900000242");
		JSONObject task = annasTaskForBen(anna, ben, "Paint the hall");
		for (String day : new String[] {"2026-01-06", "2026-01-07"})
			backend.store.insert("task_warnings", new JSONObject().put("task_id", task.getString("id")).put("content", day + " 无工作日志"));
		Activity works = workWith(AppHost.logIn("13900000241"), "Ben");
		AppHost.scrollToAndClick(works.findViewById(R.id.list), "Paint the hall", R.id.work_lay);
		Activity page = AppHost.awaitNext(works);

		// 延期: the end moves to the last year the picker offers
		Activity delay = pageOpens(page, "delaytask", task);
		AppHost.touch(delay.findViewById(R.id.end_time_layout));
		View year = wheel(delay.getWindow().getDecorView());
		for (int[] move : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 100}, {android.view.MotionEvent.ACTION_MOVE, -100000}, {android.view.MotionEvent.ACTION_UP, -100000}}) {
			year.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
		}
		AppHost.clickText(delay, delay.getString(android.R.string.ok));
		delay.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> "2036-01-09 17:30:00".equals(task.optString("end_time")));

		// 留言: the change and the days without progress show; a message is sent
		Thread.sleep(700); // the screen ignores a second start of a screen within 600 ms
		Activity messages = pageOpens(page, "addMessageReply", task);
		AppHost.waitShows(messages, "将截止时间改为2036-01-09 17:30:00");
		AppHost.waitShows(messages, "执行人已累计2天没有写工作日志了~"); // the screen names no executor here
		((EditText) messages.findViewById(R.id.et_sendmessage)).setText("Start on Monday");
		messages.findViewById(R.id.btn_send).performClick();
		AppHost.waitFor(() -> task.optJSONArray("news").length() == 2);
		assertEquals("Start on Monday", task.getJSONArray("news").getJSONObject(1).getString("content"));
		AppHost.waitShows(messages, "Start on Monday");
		android.widget.ListView rows = messages.findViewById(R.id.listview);
		AppHost.rowOf(AppHost.findText(rows, "执行人已累计2天没有写工作日志了~")).findViewById(R.id.view_allrecode).performClick();
		AppHost.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 2);
		assertEquals("2026-01-06 无工作日志", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		AppHost.findText(rows, "将截止时间改为2036-01-09 17:30:00").performClick();
		AppHost.waitShows(AppHost.awaitNext(messages), "将截止时间改为2036-01-09 17:30:00"); // the change record
	}

	@Test
	public void aFingerOnAReplierInATasksMessagesOpensTheirPage() throws Exception {
		String anna = seedTeam("13900000243"), ben = seedTeam("13900000244");
		JSONObject task = annasTaskForBen(anna, ben, "Mend the fence");
		task.put("news", new org.json.JSONArray().put(new JSONObject().put("id", "n1").put("task_id", task.get("id")).put("uid", ben)
				.put("nickname", "Ben").put("usercode", ben).put("content", "The posts are in").put("news_status", "1").put("create_time", "2026-01-05 10:00:00")));
		Activity works = workWith(AppHost.logIn("13900000243"), "Ben");
		AppHost.scrollToAndClick(works.findViewById(R.id.list), "Mend the fence", R.id.work_lay);
		Activity messages = pageOpens(AppHost.awaitNext(works), "addMessageReply", task);
		AppHost.waitShows(messages, "The posts are in");
		android.widget.ListView rows = messages.findViewById(R.id.listview);
		assertTrue(AppHost.texts(rows).toString(), !AppHost.texts(rows).contains("View allrecode"));
		AppHost.touch(AppHost.findText(rows, "Ben"));
		Activity page = AppHost.awaitNext(messages);
		assertEquals(org.lanvavo.dingwork.activity.HomePageActivity.class, page.getClass());
		assertEquals(ben, page.getIntent().getStringExtra("useridstr"));
	}

	@Test
	public void thePosterOfANamedVoteSeesWhoVotedForWhatThenDeletesIt() throws Exception {
		seedTeam("13900000251");
		String bob = seedTeam("13900000252"), cid = seedTeam("13900000253");
		backend.store.first("users", "id", bob).put("nickname", "Bob");
		backend.store.first("users", "id", cid).put("nickname", "Cid");
		TouPiaoActivity page = (TouPiaoActivity) AppHost.awaitNext(startVote("13900000251", "Team colour", "Red", "Blue"));
		JSONObject vote = backend.store.first("votes", "title", "Team colour");
		vote.getJSONObject("ballots").put(bob, "2").put(cid, "2");
		AppHost.waitShows(page, "Team colour"); // the vote's details (and its team) are in; the list's button shows before them
		page.findViewById(R.id.tpmingdan).performClick();
		Activity voters = AppHost.awaitNext(page);
		android.widget.ListView options = voters.findViewById(R.id.vote_listview);
		AppHost.waitFor(() -> options.getAdapter() != null);
		assertEquals(java.util.Arrays.asList("Red", "0票", "0%"), AppHost.texts(options.getAdapter().getView(0, null, options)));
		View blue = options.getAdapter().getView(1, null, options);
		assertEquals(java.util.Arrays.asList("Blue", "2票", "100%"), AppHost.texts(blue));
		android.widget.ListAdapter voted = ((android.widget.GridView) blue.findViewById(R.id.gridview)).getAdapter();
		assertEquals(2, voted.getCount());
		assertTrue(AppHost.texts(voted.getView(0, null, null)).contains("Bob") && AppHost.texts(voted.getView(1, null, null)).contains("Cid"));

		page.findViewById(R.id.button_title_right).performClick(); // 删除
		dialogView(R.id.ok).performClick();
		AppHost.waitFor(page::isFinishing);
		assertEquals(null, backend.store.first("votes", "title", "Team colour"));
		assertEquals("删除成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNoteSharedToTheCompanyOpensFromItsCardInTheGroupChat() throws Exception {
		JSONObject company = AppHost.company("Share Works", AppHost.user("13900000261", "Anna"), AppHost.user("13900000262", "Ben"));
		Activity home = AppHost.logIn("13900000261");
		AppUtil.sendNote(home);
		Activity note = AppHost.awaitNext(home);
		((EditText) note.findViewById(R.id.editText1)).setText("Shared plan");
		note.findViewById(R.id.to_task_btn).performClick();
		shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.temp4).performClick();
		Activity picker = AppHost.awaitNext(note);
		AppHost.scrollToAndClick(picker.findViewById(R.id.teammember_listview), "Share Works");
		AppHost.returnResult(picker, note);
		dialogView(R.id.ok).performClick();
		AppHost.waitFor(() -> backend.store.first("note_shares", "workgroup_id", company.optString("id")) != null);

		// a colleague opens the company's chat and the card
		Activity page = AppHost.openCompany(AppHost.logIn("13900000262"), "Share Works");
		page.findViewById(R.id.group_chat_lay).performClick();
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(page).getNextStartedActivity());
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), "Shared plan") != null);
		View card = AppHost.findText(chat.getWindow().getDecorView(), "Shared plan");
		while (!card.hasOnClickListeners()) card = (View) card.getParent();
		card.performClick();
		NoteActivity shared = (NoteActivity) AppHost.awaitNext(chat);
		AppHost.waitFor(() -> "Shared plan".equals(((EditText) shared.findViewById(R.id.editText1)).getText().toString()));
	}

	@Test
	public void aNoteDeletedFromMyPagesNotesLeavesTheListAndTheServer() throws Exception {
		String me = seedTeam("13900000271");
		backend.store.first("users", "id", me).put("nickname", "Anna");
		Activity home = AppHost.logIn("13900000271");
		saveNote(home, "Old-idea");

		Activity page = AppHost.openProfile(home, "Team Seven", "Anna");
		page.findViewById(R.id.notelay).performClick();
		Activity list = AppHost.awaitNext(page);
		AppHost.waitFor(() -> AppHost.listTexts(list.findViewById(R.id.list)).contains("Old-idea"));
		AppHost.rowOf(AppHost.findText(list.findViewById(R.id.list), "Old-idea")).findViewById(R.id.work_lay).performLongClick();
		dialogView(R.id.item2).performClick(); // 删除
		dialogView(R.id.ok).performClick();
		AppHost.waitFor(() -> backend.store.first("notes", "content", "Old-idea") == null);
		AppHost.waitFor(() -> !AppHost.listTexts(list.findViewById(R.id.list)).contains("Old-idea"));
	}

	@Test
	public void exportMyTasksToAnEmailWhichTheExportAsksFor() throws Exception {
		String uid = seedTeam("13900000281");
		Activity home = AppHost.logIn("13900000281");
		AppHost.tab(home, "我");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_export).performClick();
		Activity export = AppHost.awaitNext(home);
		AppHost.waitFor(() -> xtom.frame.util.PreferenceUtil.getInt2(export, uid + "-hasoldapprove") == -1); // no old approvals
		export.findViewById(R.id.typelay).performClick();
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "任务");
		export.findViewById(R.id.selectExportWhereRl).performClick();
		shadowOf(export.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.emailTv).performClick();

		// no e-mail: the export asks for one and sends nothing
		export.findViewById(R.id.exportbtn).performClick();
		assertEquals("请输入邮箱!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) export.findViewById(R.id.editemail)).setText("anna@example.com");
		export.findViewById(R.id.exportbtn).performClick();
		AppHost.waitFor(() -> "导出成功!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.store.find("exports", e -> true).size());
		JSONObject sent = backend.store.first("exports", "uid", uid);
		assertEquals(java.util.Arrays.asList("2", "1", "anna@example.com"), java.util.Arrays.asList(sent.getString("task_range"), sent.getString("export_type"), sent.getString("email")));
	}

	/** Writes a task from the Work tab for the writer and Ben, picked from Team Seven; returns the list of the sent tasks. */
	private static Activity sendTaskWithBen(String mobile, String content) throws Exception {
		Activity home = AppHost.openWorkApp(mobile, "任务", "task");
		Activity write = AppHost.awaitNext(home);
		((EditText) write.findViewById(R.id.contentedit)).setText(content);
		write.findViewById(R.id.button_title_right).performClick();
		Activity settings = AppHost.awaitNext(write);
		AppHost.touch(settings.findViewById(R.id.exelay));
		Activity picker = AppHost.awaitNext(settings);
		AppHost.scrollToAndClick(picker.findViewById(R.id.teammember_listview), "Team Seven");
		AppHost.waitFor(() -> picker.findViewById(R.id.list) != null);
		AppHost.scrollToAndClick(picker.findViewById(R.id.list), "Ben");
		picker.findViewById(R.id.confirm_btn).performClick();
		AppHost.returnResult(picker, settings);
		Thread.sleep(700); // the screen ignores a second start of a screen within 600 ms
		settings.findViewById(R.id.button_title_right).performClick();
		waitFinished(settings);
		return AppHost.awaitNext(settings);
	}

	/** The task page asks for one of its native screens (the page's part), handing it the task. */
	private static Activity pageOpens(Activity page, String action, JSONObject task) throws Exception {
		AppHost.pageCalls(page, "h5TaskTurnNewActivity", new JSONObject().put("actionNew", action).put("taskId", task.getString("id"))
				.put("taskDetail", task.toString()).put("_dscbstub", "page_callback").toString());
		return AppHost.awaitNext(page);
	}

	/** A view of the dialog shown last. */
	private static View dialogView(int id) {
		return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
	}

	/** The first wheel (depth first) of a picker on the screen. */
	private static View wheel(View view) {
		if (view instanceof org.lanvavo.dingwork.view.pictimeview.WheelView) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = wheel(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void myCompanyCommentsRepliesQuestionsAndAnswersListedAndDeletedFromTheLibrary() throws Exception {
		deleteTabByTab("13900000291", R.id.ask_lay, new int[] {R.id.pinglun, R.id.huifu, R.id.tiwen, R.id.wenda},
				"company_comments", "company_replies", "company_questions", "company_answers");
	}

	@Test
	public void myProductCommentsAndRepliesListedAndDeletedFromTheLibrary() throws Exception {
		deleteTabByTab("13900000292", R.id.service_lay, new int[] {R.id.pinglun, R.id.huifu}, "service_comments", "service_replies");
	}

	@Test
	public void aCompanyCommentsDeleteCancelledKeepsIt() throws Exception {
		Activity home = AppHost.logIn("13900000293");
		JSONObject comment = wrote("13900000293", "company_comments");
		Activity screen = fromLibrary(home, R.id.ask_lay);
		AppHost.waitFor(() -> AppHost.shownText(screen.getWindow().getDecorView(), "said in company_comments") != null);
		AppHost.rowOf(AppHost.shownText(screen.getWindow().getDecorView(), "said in company_comments")).findViewById(R.id.del_img).performClick();
		dialogView(R.id.button_1).performClick(); // 取消
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(backend.store.find("company_comments", c -> true).contains(comment));
		assertTrue(AppHost.shownText(screen.getWindow().getDecorView(), "said in company_comments") != null);
	}

	// 45 company comments of the user: a finger scrolling the list to its end brings the second page (the first is a
	// full page of 20) and then the third, and each comment shows once.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void myCompanyCommentsScrolledToTheirEndShowEveryPage() throws Exception {
		everyPageShows("13900000294", R.id.ask_lay, "company_comments");
	}

	// The same for 45 product comments: after the second page the third comes too.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void myProductCommentsScrolledToTheirEndShowEveryPage() throws Exception {
		everyPageShows("13900000295", R.id.service_lay, "service_comments");
	}

	// The same for 45 product replies, on the replies tab: after the second page the third comes too.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void myProductRepliesScrolledToTheirEndShowEveryPage() throws Exception {
		everyPageShows("13900000296", R.id.service_lay, R.id.huifu, "service_replies");
	}

	private void everyPageShows(String mobile, int libraryRow, String table) throws Exception {
		everyPageShows(mobile, libraryRow, View.NO_ID, table);
	}

	/** The user's 45 rows of the table ("Comment 1" to "Comment 45"), on the library row's screen (on its tab, if one is given) scrolled to its end. */
	private void everyPageShows(String mobile, int libraryRow, int tab, String table) throws Exception {
		Activity home = AppHost.logIn(mobile);
		for (int i = 1; i <= 45; i++) wrote(mobile, table).put("content", "Comment " + i);
		Activity screen = fromLibrary(home, libraryRow);
		if (tab != View.NO_ID) showTab(screen, tab);
		AppHost.waitFor(() -> AppHost.shownText(screen.getWindow().getDecorView(), "Comment 1") != null);
		android.support.v7.widget.RecyclerView comments = (android.support.v7.widget.RecyclerView) AppHost
				.rowOf(AppHost.shownText(screen.getWindow().getDecorView(), "Comment 1")).getParent();
		for (int i = 0; i < 100 && !AppHost.listTexts(comments).contains("Comment 45"); i++) {
			AppHost.drag(comments, -400);
			AppHost.settle();
		}
		java.util.List<String> shown = AppHost.listTexts(comments);
		for (int i = 1; i <= 45; i++) assertEquals("Comment " + i, 1, java.util.Collections.frequency(shown, "Comment " + i));
	}

	// 25 product replies, whose second page the server answers with no data: the first page stays on the replies tab,
	// and no further page is asked for.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void myProductRepliesWhoseNextPageComesWithoutDataKeepTheFirstPage() throws Exception {
		@SuppressWarnings("unchecked")
		Backend.Route replies = ((java.util.Map<String, Backend.Route>) org.robolectric.util.ReflectionHelpers.getField(backend, "routes")).get("/app/user/serviceReply");
		java.util.concurrent.atomic.AtomicInteger later = new java.util.concurrent.atomic.AtomicInteger();
		backend.on("/app/user/serviceReply", r -> {
			if ("1".equals(r.get("page"))) return replies.handle(r);
			later.incrementAndGet();
			return new JSONObject().put("errcode", 0).put("msg", "ok");
		});
		try {
			Activity home = AppHost.logIn("13900000297");
			for (int i = 1; i <= 25; i++) wrote("13900000297", "service_replies").put("content", "Comment " + i);
			Activity screen = fromLibrary(home, R.id.service_lay);
			showTab(screen, R.id.huifu);
			AppHost.waitFor(() -> AppHost.shownText(screen.getWindow().getDecorView(), "Comment 1") != null);
			android.support.v7.widget.RecyclerView comments = (android.support.v7.widget.RecyclerView) AppHost
					.rowOf(AppHost.shownText(screen.getWindow().getDecorView(), "Comment 1")).getParent();
			for (int i = 0; i < 100 && later.get() == 0; i++) {
				AppHost.drag(comments, -400);
				AppHost.settle();
			}
			AppHost.drag(comments, -400);
			AppHost.settle();
			assertEquals(1, later.get());
			assertTrue(!screen.isFinishing() && comments.isShown() && comments.getHeight() > 0);
			java.util.List<String> shown = AppHost.listTexts(comments);
			for (int i = 1; i <= 20; i++) assertEquals("Comment " + i, 1, java.util.Collections.frequency(shown, "Comment " + i));
		} finally {
			backend.on("/app/user/serviceReply", replies);
		}
	}

	/** Opens the screen's tab; the pager slides to the tab's page, a frame at a time. */
	private static void showTab(Activity screen, int tab) {
		screen.findViewById(tab).performClick();
		android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewpager);
		AppHost.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			pager.computeScroll();
			return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
		});
	}

	/** What the user wrote on a company's directory page, kept by the company's servers as one row of the table. */
	private JSONObject wrote(String mobile, String table) throws Exception {
		return backend.store.insert(table, new JSONObject().put("user_id", backend.store.first("users", "mobile", mobile).getString("id"))
				.put("credit_code", "91310000MA1FL0001X").put("company_name", "Acme Ltd").put("content", "said in " + table)
				.put("create_time", "2024-05-01 10:30:00").put("atusername", "Lily").put("askuser_name", "Lily").put("service_title", "Repairs")
				.put("type", "1").put("field_one", "4").put("field_two", "4").put("field_three", "4").put("average_score", "4").put("passed", "1").put("status", "1"));
	}

	/** Opens the library's row; on each tab the user's row (one of each table) shows, and its delete, confirmed, takes it away. */
	private void deleteTabByTab(String mobile, int libraryRow, int[] tabs, String... tables) throws Exception {
		Activity home = AppHost.logIn(mobile);
		for (String t : tables) wrote(mobile, t);
		Activity screen = fromLibrary(home, libraryRow);
		View root = screen.getWindow().getDecorView();
		for (int i = 0; i < tabs.length; i++) {
			String table = tables[i];
			screen.findViewById(tabs[i]).performClick();
			AppHost.waitFor(() -> AppHost.shownText(root, "said in " + table) != null);
			View row = AppHost.rowOf(AppHost.shownText(root, "said in " + table));
			assertTrue(AppHost.texts(row).contains("Acme Ltd"));
			row.findViewById(R.id.del_img).performClick();
			dialogView(R.id.button_2).performClick(); // 删除
			AppHost.waitFor(() -> backend.store.find(table, c -> true).isEmpty() && AppHost.shownText(root, "said in " + table) == null);
		}
	}

	@Test
	public void aVoteItsPosterDeletedOpensFromTheLibraryAsRemovedAndLeavesIt() throws Exception {
		seedTeam("13900000291");
		Activity home = startVote("13900000291", "Old poll", "Yes", "No");
		TouPiaoActivity page = (TouPiaoActivity) AppHost.awaitNext(home);
		AppHost.waitFor(() -> "删除".contentEquals(((android.widget.Button) page.findViewById(R.id.button_title_right)).getText())); // once the vote has loaded
		page.findViewById(R.id.button_title_right).performClick();
		dialogView(R.id.ok).performClick();
		AppHost.waitFor(page::isFinishing);

		// the device's vote table keeps it: the library's votes list it; opened, the server no longer has it, and the list drops it
		Thread.sleep(650);
		Activity votes = fromLibrary(home, R.id.vote_store_lay);
		AppHost.scrollToAndClick(votes.findViewById(R.id.listview), "Old poll", R.id.work_lay);
		TouPiaoActivity gone = (TouPiaoActivity) AppHost.awaitNext(votes);
		AppHost.waitFor(() -> "投票不存在或已被移除团队!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, gone.findViewById(R.id.button_title_right).getVisibility());
		AppHost.waitFor(() -> !AppHost.listTexts(votes.findViewById(R.id.listview)).contains("Old poll"));
	}

	// The task mailbox's notices.

	@Test
	public void anExecutorsReplyShowsAsAMessageOnHisRowInThePostersListOfTheTask() throws Exception {
		String anna = seedTeam("13900000301"), ben = seedTeam("13900000302");
		backend.store.first("users", "id", anna).put("nickname", "Anna");
		backend.store.first("users", "id", ben).put("nickname", "Ben");
		sendTaskWithBen("13900000301", "Water the plants");
		JSONObject bens = backend.store.first("tasks", "do_uid", ben);

		// Ben leaves a message on his row of the task (its page, from his work with Anna)
		Activity works = workWith(AppHost.logIn("13900000302"), "Anna");
		AppHost.scrollToAndClick(works.findViewById(R.id.list), "Water the plants", R.id.work_lay);
		Activity messages = pageOpens(AppHost.awaitNext(works), "addMessageReply", bens);
		((EditText) messages.findViewById(R.id.et_sendmessage)).setText("On it");
		messages.findViewById(R.id.btn_send).performClick();
		AppHost.waitShows(messages, "On it");

		// Anna opens the task from her task library: Ben's row counts one message
		Activity mine = fromLibrary(AppHost.logIn("13900000301"), R.id.task_store_lay);
		AppHost.scrollToAndClick(mine.findViewById(R.id.listview), "Water the plants", R.id.work_lay);
		android.widget.ListView list = AppHost.awaitNext(mine).findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("安排给Ben")
				&& AppHost.row(list, "安排给Ben").findViewById(R.id.unread_msg_number).getVisibility() == View.VISIBLE);
		assertEquals("1", ((android.widget.TextView) AppHost.row(list, "安排给Ben").findViewById(R.id.unread_msg_number)).getText().toString());
	}

	// A list stands in its refresh container. No report list both reloads and pages (the reports' screens
	// turn both off or page by their own list view), so a task's change records do: a finger's pull at the top
	// reloads them, and a pull up at their end asks for the next page.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aTasksChangeRecordsReloadOnAPullAndShowTheirNextPageOnAPullAtTheirEnd() throws Exception {
		String anna = seedTeam("13900000311"), ben = seedTeam("13900000312");
		JSONObject task = annasTaskForBen(anna, ben, "Fix the door");
		org.json.JSONArray changes = new org.json.JSONArray();
		for (int i = 1; i <= 25; i++)
			changes.put(new JSONObject().put("uid", anna).put("nickname", "Anna").put("usercode", anna).put("content", "Change " + i).put("create_time", "2026-01-05 09:00:00"));
		task.put("changes", changes).put("news", new org.json.JSONArray().put(new JSONObject().put("id", "n1").put("task_id", task.get("id")).put("uid", anna)
				.put("nickname", "Anna").put("usercode", anna).put("content", "修改了任务").put("news_type", "1").put("news_status", "6").put("create_time", "2026-01-05 09:00:00")));
		Activity works = workWith(AppHost.logIn("13900000311"), "Ben");
		AppHost.scrollToAndClick(works.findViewById(R.id.list), "Fix the door", R.id.work_lay);
		Activity messages = pageOpens(AppHost.awaitNext(works), "addMessageReply", task);
		AppHost.waitShows(messages, "修改了任务");
		AppHost.touch(AppHost.findText(messages.getWindow().getDecorView(), "修改了任务"));
		Activity records = AppHost.awaitNext(messages);
		android.widget.ListView list = records.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(list).contains("Change 25"));
		// a change made meanwhile shows after a pull at the top, the list following the finger down (the
		// screen's scrolling root does not take the pull over)
		changes.put(new JSONObject().put("uid", anna).put("nickname", "Anna").put("usercode", anna).put("content", "Change 26").put("create_time", "2026-01-05 09:00:00"));
		assertTrue(AppHost.drag(list, 300) > 0);
		AppHost.waitFor(() -> AppHost.texts(list).contains("Change 26"));
		// the first page ends at Change 7; dragged to its end and pulled up, the list shows the next page
		assertTrue(list.getCount() < 26);
		for (int i = 0; i < 20 && list.canScrollVertically(1); i++) AppHost.drag(list, -300);
		AppHost.drag(list, -300);
		AppHost.waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			return AppHost.texts(list).contains("Change 1");
		});
	}

	// On a phone's window a vote's four options, two of them added by 添加选项, are typed by touch, and the vote goes out with all four.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aVoteWithFourOptionsTypedByTouchIsPublishedWithAllFour() throws Exception {
		seedTeam("13900000381");
		Activity home = AppHost.openWorkApp("13900000381", "投票", "vote");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		typeInto(send, send.findViewById(R.id.titleedit), "Picnic spot");
		ViewGroup choices = send.findViewById(R.id.choicecontainer);
		// the form starts with two options; 添加选项 adds the third and the fourth
		for (int added = 0; added < 2; added++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
			AppHost.touch(send.findViewById(R.id.addchoice));
		}
		String[] spots = {"Lake", "Hill", "Park", "Beach"};
		for (int i = 0; i < spots.length; i++) {
			typeInto(send, choices.getChildAt(i).findViewById(R.id.choiceet), spots[i]);
			assertTrue(i == 0 || choices.getChildAt(i).getTop() >= choices.getChildAt(i - 1).getBottom()); // one under another
		}
		AppHost.touch(send.findViewById(R.id.button_title_right));
		Activity preview = AppHost.awaitNext(send);
		preview.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.first("votes", "title", "Picnic spot") != null);
		assertEquals(new org.json.JSONArray(java.util.Arrays.asList(spots)).toString(), backend.store.first("votes", "title", "Picnic spot").getJSONArray("choices").toString());
	}

	/** Touches the text box as a finger does and types the text on the keyboard. */
	private static void typeInto(Activity screen, View box, String text) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		AppHost.touch(box);
		assertTrue(box.getGlobalVisibleRect(new android.graphics.Rect())); // on the window, where a finger reaches it
		for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
			screen.dispatchKeyEvent(key);
		assertEquals(text, ((EditText) box).getText().toString());
	}

	/** Anna's task for Ben, under way from 5 to 9 January, with both named. */
	private JSONObject annasTaskForBen(String anna, String ben, String content) throws Exception {
		backend.store.first("users", "id", anna).put("nickname", "Anna");
		backend.store.first("users", "id", ben).put("nickname", "Ben");
		JSONObject task = backend.store.insert("tasks", new JSONObject().put("d_type", "2").put("content", content).put("workgroup_id", "77")
				.put("post_uid", anna).put("post_nickname", "Anna").put("do_uid", ben).put("do_nickname", "Ben").put("task_status", "1")
				.put("is_delete", "0").put("is_filed", "0").put("start_time", "2026-01-05 09:00:00").put("end_time", "2026-01-09 17:30:00")
				.put("create_time", "2026-01-05 09:00:00").put("multi_do_user_num", 1));
		task.put("multi_task_id", task.getString("id"));
		return task;
	}

	// The results of a vote the user voted on stand one under another, each on the window.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aVotesResultsStandOneUnderAnotherOnTheWindow() throws Exception {
		seedTeam("13900008501");
		TouPiaoActivity page = (TouPiaoActivity) AppHost.awaitNext(startVote("13900008501", "Picnic spot", "Lake", "Hill", "Park"));
		vote(page, "Park");
		ViewGroup results = page.findViewById(R.id.choiceresultcontainer);
		AppHost.waitFor(() -> results.getChildCount() == 3);
		View window = page.getWindow().getDecorView();
		String[] options = {"Lake", "Hill", "Park"};
		for (int i = 0; i < options.length; i++) {
			View row = results.getChildAt(i);
			assertEquals(options[i], AppHost.texts(row).get(0));
			if (i > 0) assertTrue(row.getTop() >= results.getChildAt(i - 1).getBottom());
			row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			int[] at = new int[2];
			row.getLocationInWindow(at);
			assertTrue(options[i], row.getWidth() > 0 && row.getHeight() > 0 && at[0] >= 0 && at[0] + row.getWidth() <= window.getWidth()
					&& at[1] >= 0 && at[1] + row.getHeight() <= window.getHeight());
		}
	}

	// The OKR period's picked months show their numbers white on the green painted under them.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theOkrPeriodsPickedMonthsStandWhiteOnGreen() throws Exception {
		seedTeam("13900010631");
		Activity sel = AppHost.awaitNext(AppHost.openWorkApp("13900010631", "设置OKR", "okr"));
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		android.widget.GridView grid = send.findViewById(R.id.time_set);
		int first = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH);
		java.util.function.IntFunction<View> cell = p -> AppHost.row(grid, String.valueOf((first + p) % 12 + 1));
		for (int p : new int[] {1, 3}) { // a list's tap lands once the pressed state has shown
			AppHost.touch(cell.apply(p).findViewById(R.id.time_month_txt));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		}
		int green = send.getResources().getColor(R.color.dwork_green), white = send.getResources().getColor(R.color.white);
		for (int p = 0; p < 5; p++) {
			View box = cell.apply(p).findViewById(R.id.month_layout);
			android.widget.TextView number = cell.apply(p).findViewById(R.id.time_month_txt);
			int[] a = new int[2], b = new int[2];
			box.getLocationInWindow(a);
			number.getLocationInWindow(b);
			assertTrue(number.getHeight() > 0 && b[1] >= a[1] && b[1] + number.getHeight() <= a[1] + box.getHeight());
			boolean picked = p >= 1 && p <= 3;
			assertEquals("month " + p, picked ? green : white, ((android.graphics.drawable.ColorDrawable) box.getBackground()).getColor());
			assertEquals(picked ? white : green, number.getCurrentTextColor());
		}
	}

	// Enter on a quick note's line that starts with a phone number and a space (no list number) types on.
	@Test
	public void enterAfterAPhoneNumberInAQuickNoteTypesOn() throws Exception {
		AppHost.logIn("13900010971");
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(app);
		int notes = shadowOf(manager).createWidget(org.lanvavo.dingwork.widget.NoteAppWidgetProvider.class, R.layout.layout_widget_note_create);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before
		}
		shadowOf(manager).getViewFor(notes).findViewById(R.id.create_note_tx).performClick();
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity dialog = AppHost.start(org.lanvavo.dingwork.activity.NoteDialogActivity.class, shadowOf(app).getNextStartedActivity());
		EditText edit = dialog.findViewById(R.id.tempedit);
		edit.setText("13912345678 call back");
		edit.setSelection(edit.length());
		edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		assertTrue(!dialog.isFinishing());
		assertTrue(edit.getText().toString().startsWith("13912345678 call back"));
	}

	// A score of 100 typed on with a fraction stays 100, the most a score can be, and is sent so.
	@Test
	public void aScoreOfAHundredWithAFractionTypedOnIsSentAsAHundred() throws Exception {
		seedTeam("13900010972");
		Activity sel = AppHost.awaitNext(AppHost.openWorkApp("13900010972", "设置OKR", "okr"));
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		android.widget.GridView months = send.findViewById(R.id.time_set);
		months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
		((EditText) send.findViewById(R.id.object_edit)).setText("Ship the app");
		((EditText) send.findViewById(R.id.key_result_edit)).setText("All jobs run");
		send.findViewById(R.id.button_title_right).performClick();
		Activity info = AppHost.awaitNext(send);
		AppHost.waitFor(() -> backend.store.first("okrs", "objective", "Ship the app") != null);
		AppHost.waitFor(() -> {
			info.findViewById(R.id.button_title_right).performClick();
			return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.cancel).performClick();
		AppHost.waitFor(() -> info.findViewById(R.id.add_score).getVisibility() == View.VISIBLE);
		AppHost.waitFor(() -> {
			info.findViewById(R.id.add_score).performClick();
			return shadowOf(info).peekNextStartedActivity() != null;
		});
		Activity score = AppHost.awaitNext(info);
		EditText input = score.findViewById(R.id.score_input);
		for (String key : new String[] {"1", "0", "0", ".", "5"}) {
			input.append(key);
		}
		assertEquals("100", input.getText().toString());
		score.findViewById(R.id.button_title_right).performClick();
		waitFinished(score);
		assertEquals("100", backend.store.first("okrs", "objective", "Ship the app").getJSONArray("scores").getJSONObject(0).getString("score"));
	}

	/** A report page opens a second report page; the second page asks for its start parameters and gets them. */
	@Test
	public void aReportPageOpenedFromAReportPageGetsItsStartParameters() throws Exception {
		String me = seedTeam("13900001111"), ben = seedTeam("13900001112");
		backend.store.first("users", "id", ben).put("nickname", "Ben");
		Activity page = AppHost.openProfile(AppHost.logIn("13900001111"), "Team Seven", "Ben");
		page.findViewById(R.id.reportlay).performClick();
		Activity types = AppHost.awaitNext(page);
		types.findViewById(R.id.day_lay).performClick();
		Activity form = AppHost.awaitNext(types);
		AppHost.pageCalls(form, "h5openWebView", "{\"url\":\"day.html\",\"isfinish\":\"0\",\"_dscbstub\":\"cb\"}");
		Activity second = AppHost.awaitNext(form);
		AppHost.pageCalls(second, "h5createAppreveParams", "{\"_dscbstub\":\"page_callback\"}");
		AppHost.waitFor(() -> AppHost.toPage(second).contains(me));
	}

	/** Notes found by a word; the word cleared, the search shows none of them any more. */
	@Test
	public void clearingTheNoteSearchsWordClearsItsResults() throws Exception {
		Activity home = AppHost.logIn("13900001113");
		saveNote(home, "buy-milk");
		Activity list = fromLibrary(home, R.id.note_store_lay);
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.list)).contains("buy-milk"));
		Thread.sleep(700); // the screen ignores a second start of a screen within 600 ms
		AppHost.touch(list.findViewById(R.id.search_lay2));
		Activity search = AppHost.awaitNext(list);
		EditText word = search.findViewById(R.id.exittxt);
		word.setText("milk");
		AppHost.waitFor(() -> AppHost.texts(search.findViewById(R.id.listview)).contains("buy-milk"));
		word.setText("");
		AppHost.waitFor(() -> !AppHost.texts(search.findViewById(R.id.listview)).contains("buy-milk"));
	}

	// A vote's deadline, an OKR's key results.

	@Test
	public void aVotesPickedDeadlineIsSentAfterItsDialogIsOpenedAgainAndCancelled() throws Exception {
		seedTeam("13900000701");
		Activity home = AppHost.openWorkApp("13900000701", "投票", "vote");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		((EditText) send.findViewById(R.id.titleedit)).setText("Picnic day");
		ViewGroup choices = send.findViewById(R.id.choicecontainer);
		((EditText) choices.getChildAt(0).findViewById(R.id.choiceet)).setText("Saturday");
		((EditText) choices.getChildAt(1).findViewById(R.id.choiceet)).setText("Sunday");

		// a finger turns the day wheel a few days on and sets that deadline
		AppHost.touch(send.findViewById(R.id.tpstoptime));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		android.widget.DatePicker date = dialog.findViewById(R.id.datepicker);
		android.widget.TimePicker time = dialog.findViewById(R.id.timepicker);
		int today = date.getDayOfMonth();
		View day = date.findViewById(android.content.res.Resources.getSystem().getIdentifier("day", "id", "android"));
		float x = day.getWidth() / 2f, y = day.getHeight() / 2f;
		for (float[] move : new float[][] {{android.view.MotionEvent.ACTION_DOWN, y}, {android.view.MotionEvent.ACTION_MOVE, y - 40},
				{android.view.MotionEvent.ACTION_MOVE, y - 40 - day.getHeight()}, {android.view.MotionEvent.ACTION_UP, y - 40 - day.getHeight()}}) {
			day.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, (int) move[0], x, move[1], 0));
		}
		assertTrue(date.getDayOfMonth() != today);
		String picked = String.format("%d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), time.getHour(), time.getMinute());
		AppHost.touch(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));

		// the dialog opened again and cancelled keeps that deadline
		AppHost.touch(send.findViewById(R.id.tpstoptime));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.touch(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
		send.findViewById(R.id.button_title_right).performClick();
		Activity preview = AppHost.awaitNext(send);
		preview.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.first("votes", "title", "Picnic day") != null);
		String sent = backend.store.first("votes", "title", "Picnic day").getString("end_time");
		assertTrue(sent + " / " + picked, sent.startsWith(picked));
	}

	@Test
	public void enterAtTheVeryStartOfAnOkrsKeyResultsAddsOneEmptyItemAboveIt() throws Exception {
		seedTeam("13900000702");
		Activity home = AppHost.openWorkApp("13900000702", "设置OKR", "okr");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		EditText results = send.findViewById(R.id.key_result_edit);
		results.setText("All jobs run");
		results.setSelection(0);
		results.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		// each item starts with one marker (character 30): an empty one, then the item typed
		assertEquals("\u001e\n\u001eAll jobs run", results.getText().toString());
	}

	@Test
	public void theNoticesMonthShowsWhenTheirEmptyListComesBackWithAFirstNotice() throws Exception {
		seedTeam("13900000703");
		backend.store.insert("apps", new JSONObject().put("name", "发布公告").put("url", "notice").put("groups", "办公").put("sort", "1").put("default", "1"));
		Activity home = AppHost.logIn("13900000703");
		Activity list = fromLibrary(home, R.id.gonggao_store_lay);
		AppHost.waitFor(() -> list.findViewById(R.id.empty_layout).isShown());
		android.widget.TextView month = list.findViewById(R.id.data_work_info);
		assertTrue(!month.isShown());

		// a notice published from the Work tab, then back to the list
		AppHost.tapWorkApp(home, "发布公告");
		Activity sel = AppHost.awaitNext(home);
		AppHost.clickText(sel, "Team Seven");
		Activity send = AppHost.awaitNext(sel);
		((EditText) send.findViewById(R.id.titleedit)).setText("Office closed Friday");
		((EditText) send.findViewById(R.id.contentedit)).setText("Heating repairs all day.");
		send.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> backend.store.first("notices", "title", "Office closed Friday") != null);
		android.app.Instrumentation back = new android.app.Instrumentation();
		back.callActivityOnPause(list);
		back.callActivityOnResume(list);
		AppHost.waitFor(() -> AppHost.findText(list.findViewById(R.id.listview), "Office closed Friday") != null);
		java.util.Calendar now = java.util.Calendar.getInstance();
		AppHost.waitFor(month::isShown);
		assertEquals(now.get(java.util.Calendar.YEAR) + "年" + (now.get(java.util.Calendar.MONTH) + 1) + "月", month.getText().toString());
	}

	// The report schedule chosen for a new task.
	@Test
	public void aNewTaskSetToReportDailyIsSavedReportingDaily() throws Exception {
		seedTeam("13900011141");
		Activity home = AppHost.openWorkApp("13900011141", "任务", "task");
		Activity write = AppHost.awaitNext(home);
		((EditText) write.findViewById(R.id.contentedit)).setText("Report daily");
		write.findViewById(R.id.button_title_right).performClick();
		Activity settings = AppHost.awaitNext(write);
		AppHost.touch(settings.findViewById(R.id.zj_lay));
		Activity schedules = AppHost.awaitNext(settings);
		AppHost.touch(AppHost.shownText(schedules.findViewById(R.id.listview), "日汇报"));
		AppHost.returnResult(schedules, settings);
		AppHost.waitShows(settings, "日汇报");
		Thread.sleep(700); // the screen ignores a second start of a screen within 600 ms
		settings.findViewById(R.id.button_title_right).performClick();
		waitFinished(settings);
		AppHost.waitFor(() -> backend.store.first("tasks", "content", "Report daily") != null);
		assertEquals("1", backend.store.first("tasks", "content", "Report daily").optString("period_schedule_val"));
	}

	// A task finished with no deadline (the zero time a task without one is kept with) reads done, not done late.
	@Test
	public void aTaskFinishedWithNoDeadlineReadsDoneInMyTaskList() throws Exception {
		String me = seedTeam("13900011151");
		Activity home = AppHost.logIn("13900011151");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		String none = "0000-00-00 00:00:00";
		org.lanvavo.dingwork.db.WorkDBClient.get(home, me).insert(new org.lanvavo.dingwork.entity.WorkList(11151, "77", me, "Me", "9", none, none, "", "",
				"Water the plants", none, me, "Me", now, now, 0, "1", "0", now, "1", "0", 1, "2", 11151, 1, "", none, 0, "", "", "", "-1"), me);
		android.support.v7.widget.RecyclerView days = fromLibrary(home, R.id.task_store_lay).findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.shownText(days, "Water the plants") != null);
		View row = AppHost.rowOf(AppHost.shownText(days, "Water the plants"));
		assertEquals("已完成", ((android.widget.TextView) row.findViewById(R.id.task_status2)).getText().toString());
	}

	// A vote found by the search of my votes shows its state (here, waiting for ballots).
	@Test
	public void aVoteFoundBySearchShowsItWaitsForBallots() throws Exception {
		String me = seedTeam("13900011152");
		Activity home = startVote("13900011152", "Team outing", "Park", "Lake");
		AppHost.awaitNext(home); // the vote's page opens
		AppHost.waitFor(() -> org.lanvavo.dingwork.db.VoteDBClient.get(home, me).select_search(me, "outing") != null);
		Thread.sleep(650);
		Activity votes = fromLibrary(home, R.id.vote_store_lay);
		Thread.sleep(700); // a screen started within 600 ms of the last is dropped (BaseActivity)
		AppHost.touch(votes.findViewById(R.id.search_lay2));
		Activity search = AppHost.awaitNext(votes);
		((EditText) search.findViewById(R.id.exittxt)).setText("outing");
		View list = search.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.shownText(list, "Team outing") != null);
		android.widget.TextView state = AppHost.rowOf(AppHost.shownText(list, "Team outing")).findViewById(R.id.task_status2);
		assertTrue(state.isShown());
		assertEquals("待投票", state.getText().toString());
	}

	// A task finished with no deadline shows as finished, not as finished late.
	@Test
	public void aTaskFinishedWithNoDeadlineShowsFinishedNotLate() throws Exception {
		String anna = seedTeam("13900011141"), ben = seedTeam("13900011142");
		backend.store.first("users", "id", anna).put("nickname", "Anna");
		JSONObject task = backend.store.insert("tasks", new JSONObject().put("d_type", "2").put("content", "Water the plants").put("workgroup_id", "77")
				.put("post_uid", anna).put("post_nickname", "Anna").put("do_uid", ben).put("do_nickname", "Ben").put("task_status", "9")
				.put("is_delete", "0").put("is_filed", "0").put("create_time", "2026-01-05 09:00:00").put("finish_time", "2026-01-06 10:00:00")
				.put("end_time", "").put("multi_do_user_num", 1));
		task.put("multi_task_id", task.getString("id"));
		Activity works = workWith(AppHost.logIn("13900011142"), "Anna");
		AppHost.waitShows(works, "Water the plants");
		android.widget.TextView status = AppHost.rowOf(AppHost.shownText(works.getWindow().getDecorView(), "Water the plants")).findViewById(R.id.task_status2);
		assertTrue(status.isShown());
		assertEquals("已完成", status.getText().toString());
	}

	// A notice an older version of the app kept on the phone (here one whose sending failed) is
	// still in my notice list after the app is updated.
	@Test
	public void aNoticeKeptBeforeAnAppUpdateStaysInMyNoticeList() throws Exception {
		String me = seedTeam("13900011161");
		// the notices' store is made once per JVM; this test's application opens its file anew
		org.robolectric.util.ReflectionHelpers.setStaticField(org.lanvavo.dingwork.db.GongGaoDBClient.class, "mClient", null);
		java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("gonggao.db");
		file.getParentFile().mkdirs();
		android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table gonggao_" + me + " (id integer primary key,workgroup_id text,create_uid text,title text, content text,create_nickname text,"
				+ "create_time text,is_read text,read_num text,deal_time text,is_filed integer,filed_time text,is_image text,sendstatus text, local_create_time text, ma_id text DEFAULT '0')");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		old.execSQL("insert into gonggao_" + me + " (id,workgroup_id,create_uid,title,content,create_nickname,create_time,is_read,read_num,deal_time,is_filed,filed_time,"
				+ "is_image,sendstatus,local_create_time) values (-11161,'77',?,'Fire drill at ten','Meet in the yard.','Me',?,'1','0','',0,'','0','fail','11161')",
				new Object[] {me, now});
		old.setVersion(5);
		old.close();

		Activity home = AppHost.logIn("13900011161");
		Activity list = fromLibrary(home, R.id.gonggao_store_lay);
		AppHost.waitFor(() -> AppHost.shownText(list.findViewById(R.id.listview), "Fire drill at ten") != null);
		assertTrue(AppHost.rowOf(AppHost.shownText(list.findViewById(R.id.listview), "Fire drill at ten")).getHeight() > 0);
	}

	// A note kept on the phone with a date alone for its time, found by the work history's search: its row
	// shows, with that date.
	@Test
	public void theWorkHistorySearchShowsANoteKeptWithADateAlone() throws Exception {
		Activity home = AppHost.logIn("13900011165");
		String me = backend.store.first("users", "mobile", "13900011165").getString("id");
		org.lanvavo.dingwork.entity.NoteInfo note = new org.lanvavo.dingwork.entity.NoteInfo();
		note.setId(601);
		note.setPostUID(me);
		note.setContent("Sweeping");
		note.setDealTime("2026-01-05");
		org.lanvavo.dingwork.db.NoteDBClient.get(home, me).insert(note, me);
		// nothing in the app opens the work history
		Activity history = AppHost.start(org.lanvavo.dingwork.activity.HistoryActivity.class, null);
		AppHost.waitShows(history, "Sweeping");
		AppHost.touch(history.findViewById(R.id.ivHistorySearch));
		Activity search = AppHost.awaitNext(history);
		((EditText) search.findViewById(R.id.exittxt)).setText("Sweep");
		AppHost.waitShows(search, "Sweeping");
		android.widget.TextView time = AppHost.rowOf(AppHost.shownText(search.findViewById(R.id.recy), "Sweeping")).findViewById(R.id.time);
		assertTrue(time.isShown() && time.getHeight() > 0);
		assertEquals("2026-01-05", time.getText().toString());
	}

	// A merged report tapped on the works widget when no new report waits on the phone any more: the list of
	// new reports shows its empty text, not a spinner that never stops, and a report handed to it then shows.
	@Test
	public void theWidgetsNewReportsShowEmptyRatherThanLoadingForever() throws Exception {
		AppHost.logIn("13900011171");
		android.app.Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before
		}
		app.sendBroadcast(new Intent(WorksAppWidgetProvider.ACTION_JUMP_LISTITEM).setComponent(new android.content.ComponentName(app, WorksAppWidgetProvider.class))
				.putExtra("category", "7").putExtra("id", 1).putExtra("bmultireport", true));
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(org.lanvavo.dingwork.activity.ReportListActivity2.class.getName(), open.getComponent().getClassName());
		Activity reports = AppHost.start(org.lanvavo.dingwork.activity.ReportListActivity2.class, open);
		AppHost.waitFor(() -> reports.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		android.widget.TextView empty = reports.findViewById(R.id.emptyview);
		assertTrue(empty.isShown() && empty.getHeight() > 0 && empty.getText().length() > 0);
		org.lanvavo.dingwork.entity.WorkList report = new org.lanvavo.dingwork.entity.WorkList();
		report.id = 701;
		report.category = "7";
		report.post_uid = "anna";
		report.create_time = "2026-01-05 18:00:00";
		report.post_nickname = "Anna";
		report.period_summary_name = "日汇报";
		report.task_status = "-1";
		android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("org.lanvavo.dingwork.getreportlist.wait")
				.putParcelableArrayListExtra("waitreportlist", new java.util.ArrayList<>(java.util.Arrays.asList(report))));
		AppHost.waitShows(reports, "日汇报");
		assertTrue(AppHost.shownText(reports.findViewById(R.id.listview), "日汇报").getHeight() > 0);
	}
}
