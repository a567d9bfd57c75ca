package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The im part: chats, group chats, work cards, chat history, banned words, Dings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ImTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppHost.backend();
		backend.store.clear();
		// Each test starts the app anew (a new Application), as a new process would; the background
		// sender is a process-wide singleton, so it is made again for this Application.
		java.lang.reflect.Field netter = DingBackgroundNetter.class.getDeclaredField("mNetterInstance");
		netter.setAccessible(true);
		netter.set(null, null);
		DingBackgroundNetter.init((DingdingApplication) org.robolectric.RuntimeEnvironment.getApplication());
		// so is the app's location helper
		org.robolectric.util.ReflectionHelpers.setStaticField(Location.class, "loc", null);
	}

	/**
	 * A's colleague B: A opens B's profile from the contacts tab, chats, sends two texts; both show
	 * in the chat, and B's messages tab lists the chat by A's name with the last text and 2 unread.
	 */
	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	@Test
	public void privateChatFromAColleaguesProfile() throws Exception {
		Activity chat = chatWithBob("13900000061", "13900000062");
		// the text box takes the bar's spare room and holds the must-arrive tip (the app adds it to the box's parent)
		android.view.View box = chat.findViewById(R.id.rc_edit_text);
		android.view.ViewGroup holder = (android.view.ViewGroup) box.getParent();
		AppHost.waitFor(() -> holder.getChildAt(holder.getChildCount() - 1) instanceof android.widget.ImageView && holder.getChildAt(holder.getChildCount() - 1).getWidth() > 0);
		android.view.View tip = holder.getChildAt(holder.getChildCount() - 1);
		int[] b = new int[2], t = new int[2];
		box.getLocationInWindow(b);
		tip.getLocationInWindow(t);
		assertTrue(box.getWidth() > chat.getWindow().getDecorView().getWidth() / 2);
		assertTrue(b[0] <= t[0] && t[0] + tip.getWidth() <= b[0] + box.getWidth() && b[1] <= t[1] && t[1] + tip.getHeight() <= b[1] + box.getHeight());
		send(chat, "hello bob");
		send(chat, "lunch at noon?");
		AppHost.waitFor(() -> AppHost.texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("hello bob", "lunch at noon?")));

		// B's phone: a new process, whose IM kit has no one's name yet
		java.lang.reflect.Field names = io.rong.imkit.userInfoCache.RongUserInfoManager.class.getDeclaredField("sInstance");
		names.setAccessible(true);
		names.set(null, null);
		Activity home = AppHost.logIn("13900000062");
		AppHost.tab(home, "消息");
		AppHost.waitShows(home, "lunch at noon?");
		// the home screen's load of his colleagues names A in the chat list
		AppHost.waitShows(home, "Ann (2)");
	}

	/** A sends B three texts, then searches the chat history for a word. */
	@Test
	public void searchChatHistoryForAWord() throws Exception {
		AppHost.user("13900000072", "Bob").put("avatar", "https://img.example/bob.jpg");
		Activity chat = chatWithBob("13900000071", "13900000072");
		send(chat, "the budget is ready");
		send(chat, "see you at lunch");
		send(chat, "budget meeting at 3");

		Activity search = AppHost.start(org.lanvavo.dingwork.activity.SearchChatActivity.class, null);
		((EditText) search.findViewById(R.id.exittxt)).setText("budget");
		// one conversation with 2 matching records: tapping it lists the matching messages
		String records = search.getString(R.string.search_item_chat_records, 2);
		AppHost.waitFor(() -> AppHost.findText(search.getWindow().getDecorView(), records) != null);
		AppHost.rowOf(AppHost.findText(search.getWindow().getDecorView(), records)).performClick();
		Activity found = AppHost.awaitNext(search);
		AppHost.waitFor(() -> AppHost.texts(found.getWindow().getDecorView()).containsAll(Arrays.asList("budget meeting at 3", "the budget is ready")));
		assertEquals(false, AppHost.texts(found.getWindow().getDecorView()).contains("see you at lunch"));
	}

	/** A picks two pictures with the chat's picture button and sends them: both go out as pictures, each row showing its picture as a thumbnail. */
	@Test
	public void twoPicturesFromTheChatsPictureButton() throws Exception {
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/a.png"));
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/b.png"));
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		Activity chat = chatWithBob("13900000101", "13900000102");
		plugin(chat, "照片");
		Activity picker = AppHost.awaitNext(chat);
		assertEquals(2, AppHost.pickPhotos(picker, 2));
		picker.findViewById(R.id.send_btn).performClick();
		AppHost.returnResult(picker, chat);
		AppHost.waitFor(() -> rows(chat, io.rong.message.ImageMessage.class).size() == 2);
		for (int position : rows(chat, io.rong.message.ImageMessage.class)) {
			android.widget.ImageView picture = (android.widget.ImageView) content(row(chat, position));
			AppHost.waitFor(() -> picture.getDrawable() != null);
			assertTrue(row(chat, position).getHeight() < chat.getResources().getDisplayMetrics().heightPixels / 4);
		}
	}

	/** A has just taken a photo; in the chat she taps +, and allows the app her storage when asked: the photo offers itself to be sent. */
	@Test
	public void aPhotoJustTakenOffersItselfOnceStorageIsAllowed() throws Exception {
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/now.jpg"));
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		Activity chat = chatWithBob("13900000681", "13900000682");
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), "+") != null);
		AppHost.findText(chat.getWindow().getDecorView(), "+").performClick();
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE"));
		shadowOf(chat.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.PopupWindow offer = shadowOf(chat.getApplication()).getLatestPopupWindow();
		assertTrue(offer != null && offer.isShowing());
		assertTrue(offer.getContentView().findViewById(R.id.image).getWidth() > 0);
	}

	/**
	 * A sends a file from the phone with the chat's file button: it shows once, with its name and
	 * size, and a tap opens the file's screen. B downloads it from its file screen: his row reads
	 * 已下载 and opens the downloaded copy. B saves it to his disk from its long-press menu: his
	 * disk's entry names the stored object.
	 */
	@Test
	public void fileFromTheChatsFileButtonShowsOnceOpensAndSavesToTheOthersDisk() throws Exception {
		java.io.File report = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "report.pdf");
		java.nio.file.Files.write(report.toPath(), new byte[2048]);
		Activity chat = chatWithBob("13900000111", "13900000112");
		sendFromThePhone(chat, "report.pdf");
		List<Integer> sent = rows(chat, io.rong.message.FileMessage.class);
		assertEquals(1, sent.size());
		assertTrue(AppHost.texts(row(chat, sent.get(0))).containsAll(Arrays.asList("report.pdf", "2.00KB")));
		content(row(chat, sent.get(0))).performClick();
		assertTrue(AppHost.awaitNext(chat) instanceof com.brirobex.filemanager.activity.DdFileInfoActivity);

		report.delete(); // B's phone has no copy of A's file (the two phones share one storage here)
		Activity bobs = chatWithTheFile(AppHost.logIn("13900000112"));
		java.io.File dir = new java.io.File(com.brirobex.filemanager.FileUtils2.getDingWorkDir(bobs, xtom.frame.util.PreferenceUtil.getString2(bobs, "userId")));
		int got = rows(bobs, io.rong.message.FileMessage.class).get(0);
		assertTrue(AppHost.texts(row(bobs, got)).contains("未下载"));
		content(row(bobs, got)).performClick();
		android.widget.Button download = AppHost.awaitNext(bobs).findViewById(R.id.rc_ac_btn_download_button);
		download.performClick();
		AppHost.waitFor(() -> "其他应用打开".equals(download.getText().toString()));
		// his chat marks it downloaded and opens the downloaded copy
		assertTrue(AppHost.texts(row(bobs, got)).contains("已下载"));
		content(row(bobs, got)).performClick();
		assertEquals(new java.io.File(dir, "report.pdf").getPath(), AppHost.awaitNext(bobs).getIntent().getStringExtra("local_path"));
		fromMenu(bobs, io.rong.message.FileMessage.class, "保存到我的盯盘");
		Activity disks = AppHost.awaitNext(bobs);
		AppHost.waitFor(() -> disks.findViewById(R.id.mineDiskRl).getVisibility() == android.view.View.VISIBLE);
		Thread.sleep(700); // and the disk screen within 600 ms of its own start
		disks.findViewById(R.id.mineDiskRl).performClick();
		Activity folder = AppHost.awaitNext(disks);
		folder.findViewById(R.id.confirmBt).performClick();
		AppHost.waitFor(() -> backend.store.first("disk_files", "name", "report.pdf") != null);
		String key = backend.store.first("disk_files", "name", "report.pdf").getString("objectkey");
		assertTrue(backend.store.first("oss_objects", "key", key) != null);
	}

	/** B's download of a file gone from the storage fails: his file screen shows the download button again, for another try. */
	@Test
	public void aFailedDownloadShowsTheDownloadButtonAgain() throws Exception {
		java.io.File report = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "gone.pdf");
		java.nio.file.Files.write(report.toPath(), new byte[2048]);
		Activity chat = chatWithBob("13900000131", "13900000132");
		sendFromThePhone(chat, "gone.pdf");
		report.delete();
		backend.store.remove("oss_objects", o -> true);
		Activity bobs = chatWithTheFile(AppHost.logIn("13900000132"));
		content(row(bobs, rows(bobs, io.rong.message.FileMessage.class).get(0))).performClick();
		android.widget.Button download = AppHost.awaitNext(bobs).findViewById(R.id.rc_ac_btn_download_button);
		download.performClick();
		assertEquals(android.view.View.GONE, download.getVisibility());
		AppHost.waitFor(() -> download.getVisibility() == android.view.View.VISIBLE);
	}

	/** A sends the place the phone is at with the chat's location button; a tap on its row opens the map there. */
	@Test
	public void placeFromTheChatsLocationButtonOpensItsMap() throws Exception {
		shadows.ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Activity chat = chatWithBob("13900000121", "13900000122");
		plugin(chat, "位置");
		Activity map = AppHost.awaitNext(chat);
		AppHost.waitFor(() -> map.findViewById(R.id.button_title_right).getVisibility() == android.view.View.VISIBLE);
		map.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> rows(chat, io.rong.message.LocationMessage.class).size() == 1);
		android.view.View place = content(row(chat, rows(chat, io.rong.message.LocationMessage.class).get(0)));
		assertTrue(AppHost.texts(place).contains("西湖大道1号"));
		place.performClick();
		Activity where = AppHost.awaitNext(chat);
		assertTrue(where instanceof org.lanvavo.dingwork.activity.LocationActivity);
		assertEquals(30.2741, where.getIntent().getDoubleExtra("lat", 0), 1e-4);
	}

	/** The location button's map searches: words of the place's name suggest it; the suggestion chosen, the map lists the place found alone. */
	@Test
	public void theLocationMapsSearchSuggestsThePlace() throws Exception {
		shadows.ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Activity chat = chatWithBob("13900000171", "13900000172");
		plugin(chat, "位置");
		Activity map = AppHost.awaitNext(chat);
		AppHost.waitFor(() -> AppHost.texts(map.findViewById(R.id.listview)).contains("[位置]"));
		map.findViewById(R.id.search_place).performClick();
		Activity search = AppHost.awaitNext(map);
		((android.widget.EditText) search.findViewById(R.id.exittxt)).setText("西湖");
		android.widget.ListView tips = search.findViewById(R.id.listview);
		AppHost.waitFor(() -> AppHost.texts(tips).contains("西湖大道1号"));
		tips.performItemClick(AppHost.row(tips, "西湖大道1号"), 0, 0);
		AppHost.returnResult(search, map);
		AppHost.waitFor(() -> !AppHost.texts(map.findViewById(R.id.listview)).contains("[位置]"));
		assertTrue(AppHost.texts(map.findViewById(R.id.listview)).contains("西湖大道1号"));
	}

	/**
	 * Bob's phone leaves Ann 130 texts: on a phone's window her chat shows the newest, and a finger's drags on the list
	 * reach the first, the older ones loading as the list's top comes into view (the chat loads a page of 100 at first).
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aFingersDragsReachALongChatsFirstText() throws Exception {
		io.rong.imlib.model.MessageContent[] texts = new io.rong.imlib.model.MessageContent[130];
		for (int i = 0; i < texts.length; i++) texts[i] = io.rong.message.TextMessage.obtain("text " + (i + 1));
		Activity chat = chatHolding("13900000221", "13900000222", texts);
		android.widget.ListView list = chat.findViewById(R.id.rc_list);
		// the newest in view, as the chat opens on a phone (the host's window, out of touch mode, opens it at its top)
		row(chat, list.getCount() - 1);
		assertTrue(reads(list, "text 130") && !reads(list, "text 1"));
		dismissGuide(chat);
		for (int i = 0; i < 100 && !reads(list, "text 1"); i++) drag(list, 300);
		assertTrue(reads(list, "text 1"));
	}

	/** A long-presses a text in the chat and copies it from the message menu: the clipboard holds it. */
	@Test
	public void copyATextFromItsLongPressMenu() throws Exception {
		Activity chat = chatWithBob("13900000141", "13900000142");
		send(chat, "room 5 at noon");
		AppHost.waitFor(() -> rows(chat, io.rong.message.TextMessage.class).size() == 1);
		fromMenu(chat, io.rong.message.TextMessage.class, "复制");
		android.content.ClipboardManager clipboard = chat.getSystemService(android.content.ClipboardManager.class);
		assertEquals("room 5 at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Ann forwards a text in her chat with Bob to their company: its long-press menu, 转发, the company in the picker; Cara, of the company, has it. */
	@Test
	public void forwardATextFromItsLongPressMenuToTheCompany() throws Exception {
		Activity chat = chatWithBob("13900000161", "13900000162", AppHost.user("13900000163", "Cara"));
		send(chat, "room 5 at noon");
		AppHost.waitFor(() -> rows(chat, io.rong.message.TextMessage.class).size() == 1);
		fromMenu(chat, io.rong.message.TextMessage.class, "转发");
		Activity picker = AppHost.awaitNext(chat);
		AppHost.clickText(picker, "云帆科技");
		AppHost.returnResult(picker, chat);
		Activity home = AppHost.logIn("13900000163");
		AppHost.tab(home, "消息");
		AppHost.waitShows(home, "room 5 at noon");
	}

	/** A deletes one of two texts from its long-press menu: its row leaves the open chat, the other stays. */
	@Test
	public void deleteATextFromItsLongPressMenu() throws Exception {
		Activity chat = chatWithBob("13900000151", "13900000152");
		send(chat, "wrong room");
		send(chat, "room 5 at noon");
		AppHost.waitFor(() -> rows(chat, io.rong.message.TextMessage.class).size() == 2);
		fromMenu(chat, io.rong.message.TextMessage.class, "删除");
		AppHost.waitFor(() -> rows(chat, io.rong.message.TextMessage.class).size() == 1);
		assertTrue(AppHost.texts(row(chat, rows(chat, io.rong.message.TextMessage.class).get(0))).contains("room 5 at noon"));
	}

	/**
	 * Ann, with phone calls bought, reminds Bob of a text from its long-press menu: the must-arrive dialog shows a word on
	 * each of its boxes, and a finger on the phone box sends it by phone.
	 */
	@Test
	public void remindATextByPhoneFromItsLongPressMenu() throws Exception {
		Activity chat = chatWithBob("13900000171", "13900000172");
		backend.store.first("users", "mobile", "13900000171").put("arrive_phone_times", "3");
		send(chat, "room 5 at noon");
		AppHost.waitFor(() -> rows(chat, io.rong.message.TextMessage.class).size() == 1);
		fromMenu(chat, io.rong.message.TextMessage.class, "提醒");
		android.view.Window dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow();
		AppHost.waitFor(() -> dialog.findViewById(R.id.disable).getVisibility() == android.view.View.INVISIBLE); // enough calls for Bob
		TextView inner = dialog.findViewById(R.id.inner_message_mode), phone = dialog.findViewById(R.id.phone_mode);
		int[] a = new int[2], b = new int[2];
		inner.getLocationInWindow(a);
		phone.getLocationInWindow(b);
		assertTrue(inner.getLayout().getLineWidth(0) > 0 && phone.getLayout().getLineWidth(0) > 0 && b[1] >= a[1] + inner.getHeight());
		AppHost.touch(phone);
		AppHost.touch(dialog.findViewById(R.id.send));
		AppHost.waitFor(() -> backend.store.first("arrive_messages", "content", "room 5 at noon") != null);
		assertEquals("2", backend.store.first("arrive_messages", "content", "room 5 at noon").getString("type"));
	}

	/** Ann reminds Bob of one text, then of another: each reminder names its own text. */
	@Test
	public void twoTextsRemindedOneAfterTheOtherEachNameTheirOwnText() throws Exception {
		Activity chat = chatWithBob("13900000173", "13900000174");
		send(chat, "room 5 at noon");
		send(chat, "bring the slides");
		AppHost.waitFor(() -> rows(chat, io.rong.message.TextMessage.class).size() == 2);
		String[] texts = { "room 5 at noon", "bring the slides" };
		for (int n = 0; n < 2; n++) {
			android.view.View message = content(row(chat, rows(chat, io.rong.message.TextMessage.class).get(n)));
			dismissGuide(chat);
			AppHost.press(message, 1000);
			Activity menu = AppHost.awaitNext(chat);
			AppHost.clickText(menu, "提醒");
			Thread.sleep(700); // the chat drops a screen start within 600 ms of its last
			AppHost.returnResult(menu, chat);
			android.view.Window dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow();
			AppHost.touch(dialog.findViewById(R.id.inner_message_mode));
			AppHost.touch(dialog.findViewById(R.id.send));
			String text = texts[n];
			AppHost.waitFor(() -> backend.store.first("arrive_messages", "content", text) != null);
		}
		String first = backend.store.first("arrive_messages", "content", texts[0]).getString("info_id");
		String second = backend.store.first("arrive_messages", "content", texts[1]).getString("info_id");
		assertTrue(first + " / " + second, !first.isEmpty() && !second.isEmpty() && !first.equals(second));
	}

	/** A touches a landline number in a chat: its menu offers to dial, save and copy it, and no friend or team by it. */
	@Test
	public void aLandlineTouchedInAChatOffersNoFriendOrTeam() throws Exception {
		Activity chat = chatWithBob("13900000211", "13900000212");
		send(chat, "010-12345678");
		AppHost.waitFor(() -> rows(chat, io.rong.message.TextMessage.class).size() == 1);
		dismissGuide(chat);
		TextView number = AppHost.findText(row(chat, rows(chat, io.rong.message.TextMessage.class).get(0)), "010-12345678");
		AppHost.touch(number, number.getText().toString().indexOf("12345"));
		android.view.View menu = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(AppHost.texts(menu).containsAll(Arrays.asList("拨打电话", "保存到通讯录", "复制")));
		assertTrue(!menu.findViewById(R.id.popbt1).isShown() && !menu.findViewById(R.id.popbt2).isShown());
	}

	/** B deletes the chat with A from the messages tab's long-press menu: the open list drops it. */
	@Test
	public void deleteAChatFromTheMessagesTab() throws Exception {
		send(chatWithBob("13900000131", "13900000132"), "see you there");
		Activity home = AppHost.logIn("13900000132");
		AppHost.tab(home, "消息");
		AppHost.waitFor(() -> AppHost.texts(home.getWindow().getDecorView()).contains("see you there"));
		AppHost.press(AppHost.findText(home.getWindow().getDecorView(), "see you there"), 1000);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
		AppHost.waitFor(() -> !AppHost.texts(home.getWindow().getDecorView()).contains("see you there"));
	}

	/** Sixteen colleagues each leave Ann a text: on a phone's window a finger's drags on her messages tab reach the last chat. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aFingersDragsReachTheMessagesTabsLastChat() throws Exception {
		org.json.JSONObject ann = AppHost.user("13900000231", "Ann");
		org.json.JSONObject[] colleagues = new org.json.JSONObject[16];
		for (int i = 0; i < colleagues.length; i++) colleagues[i] = AppHost.user("139000002" + (40 + i), "Colleague " + (i + 1));
		AppHost.company("云帆科技", ann, colleagues);
		for (int i = 0; i < colleagues.length; i++) {
			io.rong.imlib.RongIMClient.getInstance().connect("rc:" + colleagues[i].getString("id"), null);
			io.rong.imlib.RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(ann.getString("id"),
					io.rong.imlib.model.Conversation.ConversationType.PRIVATE, io.rong.message.TextMessage.obtain("hello " + (i + 1))), null, null, null);
		}
		Activity home = AppHost.logIn("13900000231");
		AppHost.tab(home, "消息");
		AppHost.waitShows(home, "hello 16");
		android.widget.ListView list = home.findViewById(R.id.rc_list);
		assertTrue(!reads(list, "hello 1"));
		for (int i = 0; i < 20 && !reads(list, "hello 1"); i++) drag(list, -300);
		assertTrue(reads(list, "hello 1"));
	}

	/** Ann (the company's admin) opens the chat with her colleague Bob (of a company with the others too) from his profile. */
	private Activity chatWithBob(String ann, String bob, org.json.JSONObject... others) throws Exception {
		org.json.JSONObject[] colleagues = java.util.Arrays.copyOf(new org.json.JSONObject[] {AppHost.user(bob, "Bob")}, 1 + others.length);
		System.arraycopy(others, 0, colleagues, 1, others.length);
		AppHost.company("云帆科技", AppHost.user(ann, "Ann"), colleagues);
		Activity profile = AppHost.openProfile(AppHost.logIn(ann), "云帆科技", "Bob");
		profile.findViewById(R.id.chatlay).performClick();
		return openChat(profile);
	}

	/** Opens the chat's plugin board and taps the plugin. */
	private static void plugin(Activity chat, String title) {
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), "+") != null);
		AppHost.findText(chat.getWindow().getDecorView(), "+").performClick();
		AppHost.findText(chat.getWindow().getDecorView(), title).performClick();
	}

	/** The positions of the chat's messages that hold the given content, top to bottom. */
	private static List<Integer> rows(Activity chat, Class<?> content) {
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView list = chat.findViewById(R.id.rc_list);
		List<Integer> rows = new java.util.ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof io.rong.imkit.model.UIMessage && content.isInstance(((io.rong.imkit.model.UIMessage) item).getContent())) rows.add(i);
		}
		return rows;
	}

	/** A finger long-presses the chat's first message of the content and taps the item in the message menu that opens; the chat gets the menu's answer. */
	private static void fromMenu(Activity chat, Class<?> content, String item) throws InterruptedException {
		android.view.View message = content(row(chat, rows(chat, content).get(0)));
		dismissGuide(chat);
		AppHost.press(message, 1000);
		Activity menu = AppHost.awaitNext(chat);
		AppHost.clickText(menu, item);
		Thread.sleep(700); // the chat drops a screen start within 600 ms of its last
		AppHost.returnResult(menu, chat);
	}

	/** The chat's row at the position, scrolled into view. */
	private static android.view.View row(Activity chat, int position) throws InterruptedException {
		Thread.sleep(700); // reading the chat: a screen drops a start within 600 ms of its last
		android.widget.ListView list = chat.findViewById(R.id.rc_list);
		list.setSelection(position);
		AppHost.waitFor(() -> { // frames lay the list out
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			return list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition();
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The message a row shows: the first view in it that takes taps (and long presses). */
	private static android.view.View content(android.view.View v) {
		if (v.hasOnClickListeners()) return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.View c = content(((android.view.ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	/** The chat's first opening lays a guide over the window, which a touch takes away. */
	private static void dismissGuide(Activity chat) {
		android.view.ViewGroup window = (android.view.ViewGroup) chat.getWindow().getDecorView();
		for (int i = window.getChildCount() - 1; i >= 0; i--) if (window.getChildAt(i) instanceof com.guideview.GuideView) AppHost.touch(window.getChildAt(i));
	}

	/** Whether the list shows the text whole on the window. */
	private static boolean reads(android.view.View list, String text) {
		TextView shown = AppHost.findText(list, text);
		android.graphics.Rect on = new android.graphics.Rect();
		return shown != null && shown.getGlobalVisibleRect(on) && on.height() == shown.getHeight();
	}

	/** A finger drags the list by dy (down from near its top, or up from near its foot) and lets go; what it flings runs out. */
	private static void drag(android.view.View list, int dy) {
		AppHost.drag(list, dy);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** The chat screen answers the "rong://<package>/conversation/<type>" link that the app opens. */
	private static Activity openChat(Activity from) throws Exception {
		Intent link = shadowOf(from).getNextStartedActivity();
		assertEquals("rong", link.getData().getScheme());
		return AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, link);
	}

	/** The user sends a file of the phone with the chat's file button. */
	private static void sendFromThePhone(Activity chat, String name) {
		xtom.frame.util.PreferenceUtil.putString2(chat, "sts_url", "https://sts.backend.example/sts");
		plugin(chat, "文件");
		Activity files = AppHost.awaitNext(chat);
		// The picker's phone tab shows the file browser as an embedded screen (LocalActivityManager),
		// which Robolectric can't launch: the test hosts the browser with the picker as its parent.
		Activity browser = AppHost.start(org.lanvavo.dingwork.rongIM.activity.RongFileManagerActivityEx.class, new Intent());
		shadowOf(browser).setParent(files);
		android.view.View file = AppHost.findText(browser.getWindow().getDecorView(), name);
		android.widget.ListView list = (android.widget.ListView) file.getParent();
		list.performItemClick(file, list.getPositionForView(file), 0);
		AppHost.findText(browser.getWindow().getDecorView(), "发送(1)").performClick();
		AppHost.returnResult(files, chat);
		AppHost.waitFor(() -> AppHost.texts(chat.getWindow().getDecorView()).contains("已发送"));
	}

	/**
	 * The receiver opens his chat with Ann, which holds the file she sent, on a phone whose file screen
	 * can download it (Android creates the downloader's provider; the device's storage is mounted, with room).
	 */
	private static Activity chatWithTheFile(Activity home) throws Exception {
		Activity profile = AppHost.openProfile(home, "云帆科技", "Ann");
		profile.findViewById(R.id.chatlay).performClick();
		Activity bobs = openChat(profile);
		AppHost.waitFor(() -> rows(bobs, io.rong.message.FileMessage.class).size() == 1);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "org.lanvavo.dingwork.com.liulishuo.okdownload");
		java.io.File dir = new java.io.File(com.brirobex.filemanager.FileUtils2.getDingWorkDir(bobs, xtom.frame.util.PreferenceUtil.getString2(bobs, "userId")));
		org.robolectric.shadows.ShadowStatFs.registerStats(dir, 262144, 131072, 131072);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return bobs;
	}

	private static void send(Activity chat, String text) {
		AppHost.waitFor(() -> chat.findViewById(R.id.rc_extension) != null);
		io.rong.imkit.RongExtension input = chat.findViewById(R.id.rc_extension);
		input.getInputEditText().setText(text);
		AppHost.findText(input, "Send").performClick();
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

	/**
	 * Nothing in the app opens the Ding screen or the Ding record, so both are started directly, as
	 * a caller would: A Dings colleague B with a text (long press on the call button), then B's Ding
	 * record lists it.
	 */
	@Test
	public void dingAColleagueThenItShowsInTheDingList() throws Exception {
		org.json.JSONObject b = AppHost.user("13900000082", "Bob");
		AppHost.logIn("13900000081");
		Activity ding = AppHost.start(org.lanvavo.dingwork.activity.DingCallActivity.class,
				new Intent().putExtra("user", new org.lanvavo.dingwork.entity.SimpleUser(b.getString("id"), b.getString("id"), "Bob")));
		ding.findViewById(R.id.hinttxt).performClick();
		((EditText) ding.findViewById(R.id.edit_txt)).setText("come to room 5");
		ding.findViewById(R.id.okbtn).performClick();
		android.view.View call = ding.findViewById(R.id.callbtn);
		call.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		call.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.waitFor(ding::isFinishing);

		Activity list = AppHost.start(org.lanvavo.dingwork.activity.HomeDingCallActivity.class, new Intent().putExtra("userid", b.getString("id")));
		AppHost.waitFor(() -> AppHost.texts(list.getWindow().getDecorView()).contains("13900000081: come to room 5"));
	}

	/**
	 * A member of B's company opens its group chat from the contacts tab; a touch on + opens the
	 * plugin board, whose 投票 opens the vote screen at a touch. He posts a notice through the
	 * chat's notice plugin; the notice card shows in the chat and opens the notice.
	 */
	@Test
	public void noticeCardFromAGroupChatOpensTheNotice() throws Exception {
		AppHost.company("云帆科技", AppHost.user("13900000092", "Bob"), AppHost.user("13900000091", "Ann"));
		Activity company = AppHost.openCompany(AppHost.logIn("13900000091"), "云帆科技");
		company.findViewById(R.id.group_chat_lay).performClick();
		Activity chat = openChat(company);

		send(chat, "hello team");
		AppHost.waitFor(() -> AppHost.texts(chat.getWindow().getDecorView()).contains("hello team"));
		AppHost.touch(AppHost.findText(chat.getWindow().getDecorView(), "+"));
		AppHost.touch(AppHost.findText(chat.getWindow().getDecorView(), chat.getString(R.string.string_vote)));
		assertTrue(AppHost.awaitNext(chat) instanceof org.lanvavo.dingwork.activity.SendTouPiaoActivity);
		AppHost.findText(chat.getWindow().getDecorView(), chat.getString(R.string.string_gonggao)).performClick();
		Activity post = AppHost.awaitNext(chat);
		((EditText) post.findViewById(R.id.titleedit)).setText("Fire drill");
		((EditText) post.findViewById(R.id.contentedit)).setText("Friday at ten, meet outside.");
		post.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), "Fire drill") != null);
		while (shadowOf(post).getNextStartedActivity() != null) {
			// the post screen opens its own view of the notice being sent: not the card's
		}
		android.view.View card = AppHost.findText(chat.getWindow().getDecorView(), "Fire drill");
		android.view.View row = card;
		while (row.findViewById(R.id.cardavatar) == null) row = (android.view.View) row.getParent();
		assertTrue(!row.findViewById(R.id.cardavatar).isShown()); // a business card's avatar: no blank square on a notice's card
		while (!card.hasOnClickListeners()) card = (android.view.View) card.getParent(); // a tap lands on the card
		card.performClick();
		Activity notice = AppHost.awaitNext(chat);
		assertEquals(backend.store.first("notices", "title", "Fire drill").getString("id"), String.valueOf(notice.getIntent().getIntExtra("id", 0)));
		AppHost.waitFor(() -> AppHost.texts(notice.getWindow().getDecorView()).contains("Friday at ten, meet outside."));
	}

	/** Ann writes Bob a task from the + panel of their chat (任务): the task screen takes Bob as its executor with his own picture, not hers. */
	@Test
	public void aTaskFromAPrivateChatsPanelGoesToBobWithHisPicture() throws Exception {
		AppHost.user("13900000261", "Ann").put("avatar", "https://img.example/ann.jpg");
		AppHost.user("13900000262", "Bob").put("avatar", "https://img.example/bob.jpg");
		Activity chat = chatWithBob("13900000261", "13900000262");
		plugin(chat, chat.getString(R.string.string_task));
		Activity write = AppHost.awaitNext(chat);
		assertTrue(write instanceof org.lanvavo.dingwork.activity.SendTaskActivityNew);
		assertEquals("Bob", write.getIntent().getStringExtra("sendtousername"));
		assertEquals("https://img.example/bob.jpg", write.getIntent().getStringExtra("sendtouseravatar"));
	}

	/**
	 * A sends a zip of two notes in a chat. B downloads it from its file screen and unzips it there
	 * (解压到“本地文件”): the screen closes, and his local files (the personal disk's first row) hold
	 * a folder named after the zip that lists both notes.
	 */
	@Test
	public void aZipFromAChatUnzipsIntoTheOthersLocalFiles() throws Exception {
		java.io.File zip = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "minutes.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			for (String note : new String[] {"monday.txt", "friday.txt"}) {
				out.putNextEntry(new java.util.zip.ZipEntry(note));
				out.write(note.getBytes("UTF-8"));
			}
		}
		Activity chat = chatWithBob("13900000121", "13900000122");
		sendFromThePhone(chat, "minutes.zip");

		zip.delete(); // B's phone has no copy of A's file
		Activity home = AppHost.logIn("13900000122");
		Activity bobs = chatWithTheFile(home);
		content(row(bobs, rows(bobs, io.rong.message.FileMessage.class).get(0))).performClick();
		Activity screen = AppHost.awaitNext(bobs);
		android.widget.Button button = screen.findViewById(R.id.rc_ac_btn_download_button);
		button.performClick();
		AppHost.waitFor(() -> "解压到“本地文件”".equals(button.getText().toString()));
		button.performClick();
		AppHost.waitFor(() -> { // it closes half a second after the unzip
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			return screen.isFinishing();
		});

		Activity library = AppHost.openWorkLibrary(home);
		AppHost.waitFor(() -> { library.findViewById(R.id.mineDiskRl).performClick(); return shadowOf(library).peekNextStartedActivity() != null; });
		Activity disk = AppHost.awaitNext(library);
		AppHost.waitFor(() -> disk.findViewById(R.id.mineFolderRl) != null);
		disk.findViewById(R.id.mineFolderRl).performClick();
		Activity local = AppHost.awaitNext(disk);
		AppHost.waitFor(() -> AppHost.findText(local.findViewById(R.id.noUploadRv), "minutes") != null);
		android.view.View folder = AppHost.findText(local.findViewById(R.id.noUploadRv), "minutes");
		while (folder.getParent() != local.findViewById(R.id.noUploadRv)) folder = (android.view.View) folder.getParent();
		folder.performClick();
		Activity notes = AppHost.awaitNext(local);
		AppHost.waitFor(() -> AppHost.texts(notes.findViewById(R.id.noUploadRv)).containsAll(Arrays.asList("monday.txt", "friday.txt")));
	}

	/**
	 * Bob shares a web page's link with its summary and icon with Ann (as a page's share to 盯盯 sends it, through his
	 * phone's IM): at a phone's size her chat shows the card no taller than its title, its text and its icon (no empty
	 * picture block or avatar of a feed post's card beside them), each standing apart from the others in the card's
	 * bubble, and a touch on it opens the link's address in the app's web screen.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aLinkCardInAChatOpensItsPage() throws Exception {
		org.json.JSONObject ann = AppHost.user("13900000181", "Ann"), bob = AppHost.user("13900000182", "Bob");
		AppHost.company("云帆科技", ann, bob);
		org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent link = org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent
				.obtain("Spring menu", "本周汤和面包", "http://news.example/spring-menu", "http://images.example/spring.png");
		link.setDdsendinfo("{\"test\":1}");
		io.rong.imlib.RongIMClient.getInstance().connect("rc:" + bob.getString("id"), null);
		io.rong.imlib.RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(ann.getString("id"),
				io.rong.imlib.model.Conversation.ConversationType.PRIVATE, link), null, null, null);
		Activity profile = AppHost.openProfile(AppHost.logIn("13900000181"), "云帆科技", "Bob");
		profile.findViewById(R.id.chatlay).performClick();
		Activity chat = openChat(profile);
		AppHost.waitFor(() -> AppHost.shownText(chat.getWindow().getDecorView(), "Spring menu") != null);
		android.view.View row = row(chat, rows(chat, org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent.class).get(0));
		android.view.View card = content(row);
		android.view.View title = row.findViewById(R.id.ex_message_title), text = row.findViewById(R.id.ex_message_content), icon = row.findViewById(R.id.ico_link);
		assertTrue(title.isShown() && text.isShown() && icon.isShown() && AppHost.shownText(card, "本周汤和面包") != null);
		assertTrue(card.getHeight() + " > " + title.getHeight() + " + " + text.getHeight() + " + " + icon.getHeight(),
				card.getHeight() <= title.getHeight() + text.getHeight() + icon.getHeight());
		// the title, the brief and the icon stand apart on the window, in the bubble the card's colour is given to
		android.graphics.Rect t = new android.graphics.Rect(), b = new android.graphics.Rect(), i = new android.graphics.Rect(), bubble = new android.graphics.Rect();
		assertTrue(title.getGlobalVisibleRect(t) && t.height() == title.getHeight() && text.getGlobalVisibleRect(b) && b.height() == text.getHeight()
				&& icon.getGlobalVisibleRect(i) && row.findViewById(R.id.ex_message_layout).getGlobalVisibleRect(bubble));
		assertTrue(t + " " + b + " " + i, !android.graphics.Rect.intersects(t, b) && !android.graphics.Rect.intersects(t, i) && !android.graphics.Rect.intersects(b, i));
		assertTrue(bubble + " holds " + t + " " + b + " " + i, bubble.contains(t) && bubble.contains(b) && bubble.contains(i));
		// The title reads on its bubble (a contrast of at least 4.5:1)
		int paper = ((android.graphics.drawable.BitmapDrawable) row.findViewById(R.id.ex_message_layout).getBackground()).getBitmap().getPixel(0, 0);
		double reads = android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) title).getCurrentTextColor(), paper);
		assertTrue(reads + ":1 on " + Integer.toHexString(paper), reads >= 4.5);
		dismissGuide(chat);
		AppHost.touch(card);
		// the card asks for the IM kit's web view, which the manifest gives the app's web screen
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(org.lanvavo.dingwork.activity.ShouceActivity.class.getName(), chat.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		Activity web = AppHost.start(org.lanvavo.dingwork.activity.ShouceActivity.class, open);
		assertEquals("http://news.example/spring-menu", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Ann shares a three-picture post of the feed to Bob (the post page's share, 盯盯): at a phone's size her chat with
	 * Bob shows the card with its three pictures loaded, each fitting the window, beside the author's small avatar.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aSharedThreePicturePostShowsItsPicturesInTheChat() throws Exception {
		org.json.JSONArray pics = new org.json.JSONArray();
		for (String key : new String[] {"tea/1.png", "tea/2.png", "tea/3.png"}) {
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
			backend.store.insert("oss_objects", new org.json.JSONObject().put("key", key).put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
			pics.put("http://bucket.storage.example/" + key);
		}
		org.json.JSONObject channel = backend.store.insert("info_channels", new org.json.JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		org.json.JSONObject post = backend.store.insert("info_articles", new org.json.JSONObject().put("channel", channel.getString("id")).put("title", "Three teas")
				.put("type", "article").put("article_time", "2026-12-01 08:00:00"));
		AppHost.company("云帆科技", AppHost.user("13900000131", "Ann"), AppHost.user("13900000132", "Bob"));
		Activity home = AppHost.logIn("13900000131");
		android.support.v4.view.ViewPager feed = AppHost.infoTab(home);
		AppHost.waitFor(() -> AppHost.shownText(feed, "Three teas") != null);
		AppHost.rowOf(AppHost.shownText(feed, "Three teas")).performClick();
		Activity page = AppHost.awaitNext(home);
		AppHost.pageCalls(page, "h5ShowinforFlowShareView", new org.json.JSONObject().put("id", post.getString("id")).put("title", "Three teas").put("isDynamic", "1")
				.put("user_name", "Tea Writer").put("avatar", pics.getString(0)).put("pic", pics).put("_dscbstub", "cb").toString());
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.temp4)); // 盯盯
		Activity pick = AppHost.awaitNext(page);
		AppHost.clickText(pick, "Bob");
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Activity profile = AppHost.openProfile(home, "云帆科技", "Bob");
		profile.findViewById(R.id.chatlay).performClick();
		Activity chat = openChat(profile);
		AppHost.waitFor(() -> rows(chat, org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent.class).size() == 1);
		android.view.View card = row(chat, rows(chat, org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent.class).get(0));
		android.widget.GridView grid = card.findViewById(R.id.multiImgGridView);
		AppHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			int loaded = 0;
			for (int i = 0; i < grid.getChildCount(); i++) {
				android.widget.ImageView pic = grid.getChildAt(i).findViewById(R.id.pic);
				if (pic.getWidth() > 0 && pic.getHeight() > 0 && pic.getDrawable() != null) loaded++;
			}
			return loaded == 3;
		});
		// each picture fits the window beside the card's text, the author's avatar a small square, and the card the window
		android.view.View window = chat.getWindow().getDecorView();
		for (int i = 0; i < 3; i++) {
			android.view.View pic = grid.getChildAt(i);
			assertTrue(pic.getWidth() <= window.getWidth() && pic.getHeight() < window.getHeight() / 3);
		}
		android.view.View avatar = card.findViewById(R.id.authorAvatarIv);
		assertTrue(avatar.getWidth() == avatar.getHeight() && avatar.getWidth() < window.getWidth() / 4);
		assertTrue(card.getHeight() <= window.getHeight());
	}

	/**
	 * Bob's phone leaves Ann sign-in reminders of her attendance rule, one of today and one of a past day: her chat with him
	 * opens, today's punch button punches her task of today at the group's place and shows the punch, and the past day's says
	 * the rule has expired.
	 */
	@Test
	public void aSignInRemindersPunchButtonPunchesForToday() throws Exception {
		// The group's on-work time (23:58) lies after every hour but the day's last minutes: the phone's zone puts its clock near noon.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).getHour())));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Ann's attendance group at the place where her phone is, and her task 72 of today in it
		String ann = AppHost.user("13900000191", "Ann").getString("id");
		org.json.JSONObject group = backend.store.insert("att_groups", new org.json.JSONObject().put("caption", "总部考勤").put("members", new org.json.JSONArray().put(ann))
				.put("locations", new org.json.JSONArray().put(new org.json.JSONObject().put("latitude", "30.2741").put("longitude", "120.1551").put("scope", "3")))
				.put("rules", new org.json.JSONArray().put(new org.json.JSONObject().put("type", "0").put("require_time", "23:58:00"))));
		backend.store.insert("att_tasks", new org.json.JSONObject().put("id", "72").put("schedule_id", group.get("id")).put("user_id", ann).put("date", today));
		shadows.ShadowAMapLocationClient.place(30.2741, 120.1551, "西湖大道1号");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Activity chat = chatHolding("13900000191", "13900000192",
				org.lanvavo.dingwork.rongIM.widget.provider.SignRemindMessageContent.obtain("打卡提醒", "{\"msg\":\"上班时间快到了\",\"task_id\":\"71\",\"id\":\"81\",\"work_date\":\"2026-01-05\"}"),
				org.lanvavo.dingwork.rongIM.widget.provider.SignRemindMessageContent.obtain("打卡提醒", "{\"msg\":\"上班时间快到了\",\"task_id\":\"72\",\"id\":\"82\",\"require_time\":\"09:00\",\"work_date\":\"" + today + "\"}"));
		List<Integer> reminders = rows(chat, org.lanvavo.dingwork.rongIM.widget.provider.SignRemindMessageContent.class);
		assertEquals(2, reminders.size());
		dismissGuide(chat);
		android.view.View reminder = row(chat, reminders.get(1));
		assertTrue(AppHost.texts(reminder).contains("上班时间快到了"));
		AppHost.touch(reminder.findViewById(R.id.punchbuttom));
		Intent started = shadowOf(chat.getApplication()).getNextStartedService();
		assertEquals("org.lanvavo.dingwork.service.action.ChatPunch", started.getAction());
		assertEquals(Arrays.asList("72", "82", today), Arrays.asList(started.getStringExtra("org.lanvavo.dingwork.service.extra.PARAM2"),
				started.getStringExtra("detail_id"), started.getStringExtra("work_date")));
		// Android runs the service: it finds the phone's place and punches Ann's task of today, then shows her day's first punch
		org.robolectric.Robolectric.buildService(org.lanvavo.dingwork.service.PunchSignService.class, started).create().startCommand(0, 1);
		Activity done = AppHost.awaitNext(chat);
		assertTrue(done instanceof org.lanvavo.dingwork.attendance.FirstAttSignSuccessDialogActivity);
		assertTrue(AppHost.texts(done.getWindow().getDecorView()).contains("总部考勤"));
		assertEquals(today, backend.store.first("att_punches", "user_id", ann).getString("work_time"));
		AppHost.touch(row(chat, reminders.get(0)).findViewById(R.id.punchbuttom));
		assertEquals("该打卡规则已过期", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(chat.getApplication()).getNextStartedService());
	}

	/**
	 * Bob's phone leaves the end of a call (42 seconds) in his chat with Ann: her chat opens and shows the call's length;
	 * her finger on it opens the call screen the manifest names for an audio call, calling Bob, which hang-up closes.
	 */
	@Test
	public void aCallsEndShowsInTheChatAndCallsBack() throws Exception {
		Activity chat = chatHolding("13900000201", "13900000202",
				new io.rong.calllib.message.CallSTerminateMessage("{\"reason\":\"HANGUP\",\"extra\":\"00:42\"}".getBytes("UTF-8")));
		String shown = chat.getString(R.string.rc_voip_call_time_length) + "00:42";
		AppHost.waitFor(() -> AppHost.shownText(chat.getWindow().getDecorView(), shown) != null);
		dismissGuide(chat);
		AppHost.touch(AppHost.shownText(chat.getWindow().getDecorView(), shown));
		Intent call = shadowOf(chat).getNextStartedActivity();
		assertEquals("io.rong.intent.action.voip.SINGLEAUDIO", call.getAction());
		@SuppressWarnings("unchecked")
		Activity calling = AppHost.start((Class<Activity>) Class.forName(chat.getPackageManager().resolveActivity(call, 0).activityInfo.name), call);
		AppHost.waitShows(calling, "Bob");
		AppHost.touch(AppHost.findText(calling.getWindow().getDecorView(), "Hang up"));
		assertTrue(calling.isFinishing());
	}

	/** Bob's phone sends Ann the messages through the IM; she opens her chat with him from his profile. */
	private Activity chatHolding(String ann, String bob, io.rong.imlib.model.MessageContent... messages) throws Exception {
		org.json.JSONObject a = AppHost.user(ann, "Ann"), b = AppHost.user(bob, "Bob");
		AppHost.company("云帆科技", a, b);
		io.rong.imlib.RongIMClient.getInstance().connect("rc:" + b.getString("id"), null);
		for (io.rong.imlib.model.MessageContent m : messages) io.rong.imlib.RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(a.getString("id"),
				io.rong.imlib.model.Conversation.ConversationType.PRIVATE, m), null, null, null);
		Activity profile = AppHost.openProfile(AppHost.logIn(ann), "云帆科技", "Bob");
		profile.findViewById(R.id.chatlay).performClick();
		return openChat(profile);
	}
}
