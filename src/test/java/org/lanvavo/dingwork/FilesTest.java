/*
 * Runs the app's cloud-disk, file, share and voice-note screens under Robolectric and checks both
 * what the screens show and the rows the backend's store holds afterwards. Each test logs in
 * through AppHost, drives views by id or by shown text, and reads results from `backend.store`
 * tables such as disk_files, oss_objects, disk_orders and tasks. The private helpers build on each
 * other: `openDiskList` feeds `openPersonalDisk` and `openCompanyDisk`, while `screen`, `choose`
 * and `awaitText` keep retrying taps or polling until the app has loaded its data. `setUp` empties
 * the store and the event bus's default instance before each test, and `settle` ends the host
 * after it, so no rows or subscribers carry over between tests.
 */
package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.WorkStoreActivity;
import org.lanvavo.dingwork.ding_cloud_disk.activity.CreateNewFolderActivity;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingwork.ding_cloud_disk.activity.MineDiskNoOpeActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.CoreRoutes;

/** The files part: the cloud disk (terms, folders). */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * The backend whose store each test seeds (sign-ups, companies, members) and then queries for
	 * results; `setUp` reassigns it before every test.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		// The store is cleared right after it is fetched, so counts and positional reads such as
		// `size() == 1` or `get(0)` see only the current test's rows.
		backend = AppHost.backend();
		backend.store.clear();
		// A fresh process has a fresh event bus: the screens of earlier tests, never destroyed, leave it.
		org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
	}

	/**
	 * Runs after every test, whether it passed or failed, so each test starts from a fresh host.
	 */
	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	@Test
	public void agreeToDiskTermsAndCreateAFolder() throws Exception {
		// Opening the personal disk is expected to leave exactly one disk_consent row, so a second
		// consent written by the same flow would fail this check.
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000011");
		assertEquals(1, backend.store.find("disk_consent", c -> true).size());

		// The title's right button opens the manage menu; it is tapped once here, and the entry is
		// then clicked in the most recently shown dialog.
		disk.findViewById(R.id.button_title_right).performClick();
		AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新建文件夹");
		// `AppHost.next` returns the screen that the disk started, cast to the folder-creation
		// screen.
		CreateNewFolderActivity create = (CreateNewFolderActivity) AppHost.next(disk);
		((EditText) create.findViewById(R.id.createNewFolderEt)).setText("合同");
		create.findViewById(R.id.button_title_right).performClick();
		// The folder screen has to be finishing before its result is handed back; without that the
		// disk would get no result to refresh on.
		AppHost.waitFor(create::isFinishing);
		// Hands the finished screen's result to the disk screen, which then reloads; `awaitText`
		// polls for the new folder's row.
		AppHost.returnResult(create, disk);
		awaitText(disk, "合同", true);
	}

	@Test
	public void pickTwoPhotosAndViewThemLarge() throws Exception {
		// The gallery's rows are shared static state, so they are emptied before two photos are
		// added; otherwise the picker would see rows from earlier tests.
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/a.png"));
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/b.png"));
		// Registers the gallery class as the provider for the "media" authority, so the photo
		// picker's queries return these two rows.
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000051");
		// The title button is tapped on every poll until a dialog is showing, because the menu
		// opens only once the disk's data has arrived.
		AppHost.waitFor(() -> { disk.findViewById(R.id.button_title_right).performClick(); return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); });
		AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传图片");
		Activity picker = AppHost.next(disk);
		// `pickPhotos` returns how many photos it selected; all 2 must be taken for the preview to
		// hold two pages.
		assertEquals(2, AppHost.pickPhotos(picker, 2));
		picker.findViewById(R.id.preview_tv).performClick();
		Activity large = AppHost.next(picker);
		TextView index = large.findViewById(io.rong.sight.R.id.index_total);
		// The large viewer opens on the first of the two picked photos, so its counter reads "1/2"
		// and its pager holds 2 pages.
		assertEquals("1/2", index.getText().toString());
		assertEquals(2, ((android.support.v4.view.ViewPager) large.findViewById(io.rong.sight.R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void renameDeleteAndRestoreAFolderOnTheCompanyDiskThenReadTheLog() throws Exception {
		// Seeds a company with one admin and one member, so the admin's disk list offers the
		// company disk.
		seedCompany("蓝天公司", "13900000061", "13900000062");
		DingCloudDiskDetailsActivity disk = openCompanyDisk("13900000061");
		createFolder(disk, "合同");

		// The rename screen is reached from the row's "more" menu; `screen` repeats the menu pick
		// until a start is recorded.
		Activity rename = screen(disk, () -> choose(moreOf(disk, "合同"), "重命名"));
		((EditText) rename.findViewById(R.id.createNewFolderEt)).setText("旧合同");
		rename.findViewById(R.id.button_title_right).performClick();
		// Waits for the rename screen to finish before passing its result back, so the disk
		// reloads with the new name.
		AppHost.waitFor(rename::isFinishing);
		AppHost.returnResult(rename, disk);
		awaitText(disk, "旧合同", true);

		// Deleting asks for confirmation in a second dialog, whose confirm button is pressed on
		// the next line.
		choose(moreOf(disk, "旧合同"), "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		awaitText(disk, "旧合同", false);

		// The recycle-bin row opens another instance of the disk details screen, this time listing
		// deleted entries.
		DingCloudDiskDetailsActivity bin = (DingCloudDiskDetailsActivity) screen(disk, () -> rowOf(disk, "回收站").performClick());
		awaitText(bin, "旧合同", true);
		choose(moreOf(bin, "旧合同"), "恢复");
		// Restoring removes the folder from the bin and shows it on the disk again; both screens
		// are polled, and the disk screen stays alive under the bin.
		awaitText(bin, "旧合同", false);
		awaitText(disk, "旧合同", true);

		Activity log = screen(disk, () -> manage(disk, "盯盘日志"));
		// The restore entry is awaited first because it is the last action taken; once it shows,
		// the three earlier entries are checked together.
		AppHost.waitFor(() -> AppHost.texts(log.getWindow().getDecorView()).contains("恢复：旧合同"));
		java.util.List<String> shown = AppHost.texts(log.getWindow().getDecorView());
		// The shown texts are passed as the assertion message, so a failure prints what the log
		// screen actually listed.
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("新建文件夹：合同", "重命名文件夹：旧合同", "删除：旧合同")));
	}

	@Test
	public void letAllMembersUploadToTheCompanyDisk() throws Exception {
		seedCompany("远山公司", "13900000071", "13900000072");
		DingCloudDiskDetailsActivity member = openCompanyDisk("13900000072");
		// Run as the member, who has not been given upload rights yet.
		manage(member, "上传文件");
		// Only managers may upload: the entry is greyed out and the tap opens nothing.
		TextView upload = AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传文件");
		// A greyed-out entry is detected by comparing its text colour with the app's grey
		// resource.
		assertEquals(member.getResources().getColor(R.color.grayAA), upload.getCurrentTextColor());
		// The sleep is longer than the 600 ms guard on back-to-back screen starts, so an empty
		// result below comes from the rights check and not from that guard.
		Thread.sleep(700);
		upload.performClick();
		// No started screen was recorded, so the tap on the disabled entry opened nothing.
		assertEquals(null, shadowOf(member).peekNextStartedActivity());

		DingCloudDiskDetailsActivity admin = openCompanyDisk("13900000071");
		Activity rights = screen(admin, () -> manage(admin, "权限设置"));
		// Picks the option that lets every member act, then saves with the title button.
		rights.findViewById(R.id.onlyAllPeopleLl).performClick();
		rights.findViewById(R.id.button_title_right).performClick();
		// The rights screen finishing means the setting was saved before the member reopens the
		// disk.
		AppHost.waitFor(rights::isFinishing);

		DingCloudDiskDetailsActivity allowed = openCompanyDisk("13900000072");
		// With the new setting, the member's upload entry now opens the upload screen.
		assertEquals(MineDiskNoOpeActivity.class, screen(allowed, () -> manage(allowed, "上传文件")).getClass());
	}

	@Test
	public void buyMoreStorageIsLeftUnpaid() throws Exception {
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000081");
		android.support.v4.app.FragmentActivity buy = (android.support.v4.app.FragmentActivity) screen(disk, () -> manage(disk, "盯盘扩容"));
		buy.findViewById(R.id.addMemoryConfirmBt).performClick();
		// The pay-choice dialog is a fragment that appears later, so it is found by its tag only
		// after polling.
		AppHost.waitFor(() -> buy.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment") != null);
		View payDialog = buy.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment").getView();
		// by Alipay, whose stand-in leaves every order unpaid
		AppHost.scrollToAndClick(payDialog.findViewById(R.id.pay_list), "支付宝");
		payDialog.findViewById(R.id.ok_btn).performClick();
		// The failure toast shows that the payment came back unsuccessful.
		AppHost.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("支付失败！"));
		// `optBoolean` defaults to true here, so the check passes only when the order explicitly
		// stores `paid` as false; an order missing the field fails.
		assertEquals(false, backend.store.find("disk_orders", o -> true).get(0).optBoolean("paid", true));
		// After a failed payment the buy screen stays open.
		assertTrue(!buy.isFinishing());
	}

	@Test
	public void uploadAFileIntoAFolder() throws Exception {
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000101");
		createFolder(disk, "合同");
		// Tapping the folder's row opens a disk details screen scoped to that folder, where the
		// upload goes.
		DingCloudDiskDetailsActivity folder = (DingCloudDiskDetailsActivity) screen(disk, () -> rowOf(disk, "合同").performClick());
		upload(folder, "报价单.txt", "第一季度报价");
		// The disk entry holds the `objectkey` that links it to the stored object, whose `content`
		// field is Base64; the decoded bytes must equal the text that was uploaded.
		org.json.JSONObject entry = backend.store.first("disk_files", "name", "报价单.txt");
		org.json.JSONObject object = backend.store.first("oss_objects", "key", entry.getString("objectkey"));
		assertEquals("第一季度报价", new String(java.util.Base64.getDecoder().decode(object.getString("content")), "UTF-8"));
	}

	@Test
	public void theFileManagerListsMyFilesAndSendsOneToTheDisk() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The file manager reads external storage, so the permission is granted and the storage is
		// marked mounted before the file is written.
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000111");
		// The upload service reads this address from preferences, so it has to be set before any
		// upload starts.
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		// The device's work folder is keyed by the logged-in user's id, which login has already
		// stored in preferences.
		java.io.File file = new java.io.File(com.brirobex.filemanager.FileUtils2.getDingWorkDir(app, xtom.frame.util.PreferenceUtil.getString2(app, "userId")), "会议纪要.txt");
		java.nio.file.Files.write(file.toPath(), "周一例会".getBytes("UTF-8"));

		// The personal disk's first row opens the files kept on the device.
		Activity manager = screen(disk, () -> {
			View mine = disk.findViewById(R.id.mineFolderRl);
			// The row may not be laid out yet on the first try, so a null check skips the tap and
			// `screen` tries again.
			if (mine != null) mine.performClick();
		});
		android.support.v7.widget.RecyclerView list = manager.findViewById(R.id.noUploadRv);
		AppHost.waitFor(() -> AppHost.findText(list, "会议纪要.txt") != null);
		View row = AppHost.findText(list, "会议纪要.txt");
		while (row.getParent() != list) row = (View) row.getParent();
		View more = row.findViewById(R.id.moreOpe);
		Activity catalog = screen(manager, () -> choose(more, "上传至团队/企业/个人盯盘"));
		// the personal disk's row is tapped once its size has arrived (the row opens with it)
		AppHost.waitFor(() -> ((android.widget.TextView) catalog.findViewById(R.id.memoryTv)).getText().toString().contains("/"));
		Activity target = screen(catalog, () -> catalog.findViewById(R.id.mineDiskRl).performClick());
		target.findViewById(R.id.confirmBt).performClick();
		// The confirm tap only queues the upload service's intent, so the test takes it from the
		// application's started services.
		Intent upload = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services by itself, so the service is built with that
		// intent, created and given one start command (flags 0, start id 1).
		org.robolectric.Robolectric.buildService(org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileService.class, upload).create().startCommand(0, 1);
		awaitText(disk, "会议纪要.txt", true);
		org.json.JSONObject entry = backend.store.first("disk_files", "name", "会议纪要.txt");
		assertEquals("周一例会", new String(java.util.Base64.getDecoder().decode(backend.store.first("oss_objects", "key", entry.getString("objectkey")).getString("content")), "UTF-8"));
	}

	@Test
	public void shareALinkToAColleague() throws Exception {
		seedCompany("青石公司", "13900000091", "13900000092");
		// Gives the member the nickname the contact picker is searched for below.
		backend.store.first("users", "mobile", "13900000092").put("nickname", "Bob");
		AppHost.logIn("13900000091");
		// Another app shares a page to this one.
		Activity shared = AppHost.start(org.lanvavo.dingwork.activity.FileDealActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "季度报告 https://news.example/q3").putExtra(Intent.EXTRA_SUBJECT, "季度报告"));
		// The share entry screen passes on to the screen that offers where to send the link.
		Activity deal = AppHost.awaitNext(shared);
		Activity pick = screen(deal, () -> deal.findViewById(R.id.linkShareToDdFriendRl).performClick());
		AppHost.waitFor(() -> {
			View bob = AppHost.findText(pick.getWindow().getDecorView(), "Bob");
			// `performClick` returns true only when a click listener ran, so the poll goes on
			// until the contact's row is clickable and has been tapped.
			return bob != null && ((View) bob.getParent()).performClick();
		});
		// Confirms sending in the dialog the pick opens; the picker finishing shows the send went
		// through.
		AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		AppHost.waitFor(pick::isFinishing);

		// Logs in as the recipient; the returned activity hosts the tabs.
		Activity bob = AppHost.logIn("13900000092");
		AppHost.tab(bob, "消息");
		// Bob's messages list the chat with one unread message: the shared page.
		AppHost.waitFor(() -> AppHost.texts(bob.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith(" (1)")));
	}

	@Test
	public void recordAVoiceNoteOnANewTaskAndPlayItBack() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		// The microphone (a device) hands over 16-bit mono sound at its own pace: 32 bytes a millisecond.
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) buffer[offset + i] = (byte) (i % 64);
				try {
					// Sleeps one millisecond per 32 bytes, i.e. 32000 bytes a second, which is
					// 16000 two-byte samples; a read of 3200 bytes takes 100 ms, so recording time
					// runs in real time.
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the recording thread can still see that it
					// was interrupted.
					Thread.currentThread().interrupt();
				}
				// Always reports a full read, so the recorder never gets a short buffer.
				return size;
			}
		});
		// The player (a device) reads a clip's length from its AAC frames.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
				aacMillis(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource")), 0));
		// Opens the named work app as the given user; the screen it starts next is where the new
		// task is written.
		Activity write = AppHost.awaitNext(AppHost.openWorkApp("13900000121", "任务", "task"));
		// Lets the app bind to its audio service inside the test.
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);

		write.findViewById(R.id.voicebtn).performClick();
		View recorder = write.findViewById(R.id.audiorecorderview);
		// Polls until the recorder is showing and its timer reaches three seconds, which the paced
		// source makes take about three seconds of wall time.
		AppHost.waitFor(() -> recorder.getVisibility() == View.VISIBLE && AppHost.texts(recorder).contains("00:00:03"));
		// Tapping done hides the recorder and shows the voice bar with the clip's length.
		AppHost.findText(recorder, "完成").performClick();
		View voice = write.findViewById(R.id.iv_voice_lay);
		AppHost.waitFor(() -> voice.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, recorder.getVisibility());
		assertTrue(AppHost.texts(voice).toString(), AppHost.texts(voice).contains("0:03"));

		// Play it: the player bar shows the time played and the clip's length, then closes at its end.
		voice.findViewById(R.id.toggle_play).performClick();
		View player = write.findViewById(R.id.audioplayerview);
		AppHost.waitFor(() -> player.getVisibility() == View.VISIBLE);
		// Right after the play tap the player shows elapsed time, length and a close mark, in that
		// order, and the play icon is hidden.
		assertEquals(java.util.Arrays.asList("00:00", "00:03", "×"), AppHost.texts(player));
		assertEquals(View.GONE, write.findViewById(R.id.audio_play_icon).getVisibility());
		// Moves the main looper's clock forward by one second, so the elapsed time reads 00:01.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		AppHost.waitFor(() -> AppHost.texts(player).contains("00:01"));
		// Another three seconds puts the clock past the 3 s clip, so the player closes and the
		// play icon comes back.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		AppHost.waitFor(() -> player.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, write.findViewById(R.id.audio_play_icon).getVisibility());

		// Send the task: the clip goes up to the storage service first (its address is a setting the
		// company's server delivers: here, the stand-in).
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The storage service address must be in preferences before sending, because the clip is
		// uploaded first.
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		((EditText) write.findViewById(R.id.contentedit)).setText("Call the printer");
		// The first right button moves on to a second screen, whose own right button sends the
		// task.
		write.findViewById(R.id.button_title_right).performClick();
		AppHost.awaitNext(write).findViewById(R.id.button_title_right).performClick();
		// The task row appearing in the store means the send finished.
		AppHost.waitFor(() -> backend.store.first("tasks", "content", "Call the printer") != null);
		// The recorder saves clips under the app's files path with the "aacrecode_" prefix; the
		// first match is taken to be the clip just recorded.
		java.io.File clip = new java.io.File(xtom.frame.util.FileUtil.getFilesPath(app)).listFiles((dir, name) -> name.startsWith("aacrecode_"))[0];
		// The uploaded object is found by its "task/" key prefix, and its decoded content must
		// match the clip file byte for byte.
		org.json.JSONObject sent = backend.store.find("oss_objects", o -> o.optString("key").startsWith("task/")).get(0);
		org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(clip.toPath()), java.util.Base64.getDecoder().decode(sent.getString("content")));
	}

	/** While a voice note records on a new task, the device is kept awake, so sleep does not cut the recording off. */
	@Test
	public void recordingAVoiceNoteKeepsTheDeviceAwake() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		// A zero-length clip is enough here, since only the wake lock is checked.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(0, 0));
		Activity write = AppHost.awaitNext(AppHost.openWorkApp("13900000191", "任务", "task"));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		write.findViewById(R.id.voicebtn).performClick();
		View recorder = write.findViewById(R.id.audiorecorderview);
		AppHost.waitFor(() -> recorder.getVisibility() == View.VISIBLE);
		// Reads the audio service's static wake lock by reflection; while the recorder is showing
		// it has to exist and be held.
		android.os.PowerManager.WakeLock lock = org.robolectric.util.ReflectionHelpers.getStaticField(com.brirobex.audio.AudioService.class, "wakeLock");
		assertTrue(lock != null && lock.isHeld());
		// Ends the recording by tapping done and waits for the recorder to close.
		AppHost.findText(recorder, "完成").performClick();
		AppHost.waitFor(() -> recorder.getVisibility() == View.GONE);
	}

	/** The length of an AAC (ADTS) file: 1024 samples a frame, at the rate its headers give. */
	private static int aacMillis(String path) {
		try {
			// Reads the whole clip and walks its ADTS headers, each at least 7 bytes long.
			byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
			// The standard ADTS sampling-frequency table, indexed by the 4-bit index stored in
			// bits 2–5 of header byte 2.
			int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
			int frames = 0;
			// Each step jumps by the 13-bit frame length spread over bytes 3–5: the low 2 bits of
			// byte 3 shifted left 11, byte 4 shifted left 3, and the top 3 bits of byte 5. For
			// example, bytes 0x01, 0x00, 0x20 give 2048 + 0 + 1 = 2049. Counting stops once a full
			// 7-byte header no longer fits.
			for (int p = 0; p + 7 <= b.length; p += ((b[p + 3] & 3) << 11) | ((b[p + 4] & 0xff) << 3) | ((b[p + 5] & 0xff) >> 5)) frames++;
			// Files shorter than one header return 0 before the rate is read. Otherwise length =
			// frames × 1024 × 1000 / rate in long arithmetic; for example, 130 frames at 44100 Hz
			// give 133120000 / 44100 = 3018 ms.
			return b.length < 7 ? 0 : (int) (frames * 1024L * 1000 / rates[(b[2] >> 2) & 0xf]);
		} catch (java.io.IOException e) {
			// Rethrown unchecked so the method can be called from the media-info lambda, which
			// cannot throw checked exceptions.
			throw new IllegalArgumentException(e);
		}
	}

	/** Logs in and opens the disk list (the work library) from the Work tab. */
	private static WorkStoreActivity openDiskList(String mobile) throws Exception {
		// Logs in, then opens the work library from the returned home screen.
		return (WorkStoreActivity) AppHost.openWorkLibrary(AppHost.logIn(mobile));
	}

	/** Logs in, agrees to the disk's terms and opens the personal disk from the disk list. */
	private DingCloudDiskDetailsActivity openPersonalDisk(String mobile) throws Exception {
		WorkStoreActivity store = openDiskList(mobile);
		// Taps the personal-disk row on every poll until a start is recorded, because the row
		// responds only after the list has loaded.
		AppHost.waitFor(() -> { store.findViewById(R.id.mineDiskRl).performClick(); return shadowOf(store).peekNextStartedActivity() != null; });
		return (DingCloudDiskDetailsActivity) AppHost.awaitNext(store);
	}

	/** A company whose disk the admin and the member share. */
	private void seedCompany(String name, String adminMobile, String memberMobile) throws Exception {
		// `signUp` creates each user in the store and returns its row, whose `id` is used below.
		org.json.JSONObject admin = CoreRoutes.signUp(backend.store, adminMobile), member = CoreRoutes.signUp(backend.store, memberMobile);
		// A company-type workgroup (`group_type` 2) with parent "0", created by the admin and
		// listing both users as members.
		org.json.JSONObject c = backend.store.insert("workgroups", new org.json.JSONObject().put("nickname", name).put("group_type", 2)
				.put("creator", admin.getString("id")).put("members", new org.json.JSONArray().put(admin.getString("id")).put(member.getString("id"))).put("parent_id", "0").put("short_name", name));
		// Fills `group_id` and `company_id` on the returned row with its own id.
		c.put("group_id", c.getString("id")).put("company_id", c.getString("id"));
		// One members row per user, tying each to the company with an admin or member role at the
		// company's node.
		backend.store.insert("members", new org.json.JSONObject().put("company_id", c.getString("id")).put("uid", admin.getString("id")).put("role", "admin").put("node_id", c.getString("id")));
		backend.store.insert("members", new org.json.JSONObject().put("company_id", c.getString("id")).put("uid", member.getString("id")).put("role", "member").put("node_id", c.getString("id")));
	}

	/** Logs in and opens the company's disk from the disk list. */
	private static DingCloudDiskDetailsActivity openCompanyDisk(String mobile) throws Exception {
		WorkStoreActivity store = openDiskList(mobile);
		android.widget.ListView companies = store.findViewById(R.id.companyDiskLv);
		// Waits until the company list has at least one entry, then opens the first one through
		// `screen`.
		AppHost.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() > 0);
		return (DingCloudDiskDetailsActivity) screen(store, () -> shadowOf(companies).performItemClick(0));
	}

	/** Opens the disk's manage menu (once the disk's rights have arrived) and picks the entry. */
	private static void manage(DingCloudDiskDetailsActivity disk, String entry) {
		// The manage menu sits behind the title's right button, and `choose` keeps tapping it
		// until the entry can be picked.
		choose(disk.findViewById(R.id.button_title_right), entry);
	}

	/**
	 * Acts until the screen starts the next one (the app drops a start that follows another within
	 * 600 ms, as a guard against double taps), and returns it.
	 */
	private static Activity screen(Activity from, Runnable act) {
		// Peeks at the application's started activities and not at `from`'s, so starts recorded at
		// application level are also seen; `act` is repeated until one is there.
		AppHost.waitFor(() -> { act.run(); return shadowOf(from.getApplication()).peekNextStartedActivity() != null; });
		return AppHost.next(from);
	}

	/** Taps the view until its menu shows (screens wait for their data first), then picks the entry. */
	private static void choose(View trigger, String entry) {
		// The first tap may come before the screen's data has loaded, so the poll below taps again
		// whenever no matching entry is showing.
		trigger.performClick();
		AppHost.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Looks for the entry only in a dialog that is currently showing, so a dialog left
			// over and already closed is never clicked.
			TextView t = d != null && d.isShowing() ? AppHost.shownText(d.getWindow().getDecorView(), entry) : null;
			// Ends the wait only when the click actually reached a listener; otherwise the trigger
			// is tapped again.
			if (t != null) return t.performClick();
			trigger.performClick();
			return false;
		});
	}

	/** Manage, new folder, name it; the disk shows it. */
	private static void createFolder(DingCloudDiskDetailsActivity disk, String name) {
		// Starts from the manage menu's new-folder entry; the name field and save button are on
		// the screen it opens.
		CreateNewFolderActivity create = (CreateNewFolderActivity) screen(disk, () -> manage(disk, "新建文件夹"));
		((EditText) create.findViewById(R.id.createNewFolderEt)).setText(name);
		create.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(create::isFinishing);
		// The disk reloads on this result; `awaitText` then waits for the folder's row to appear.
		AppHost.returnResult(create, disk);
		awaitText(disk, name, true);
	}

	/** Waits until the screen shows (or no longer shows) the text. */
	private static void awaitText(Activity a, String text, boolean shown) {
		try {
			// Scrolls to the end before every poll so rows below the small screen are laid out,
			// then compares whether the text is present against `shown`.
			AppHost.waitFor(() -> { unfold(a); return AppHost.texts(a.getWindow().getDecorView()).contains(text) == shown; });
		} catch (AssertionError e) {
			// Replaces the bare timeout with a message naming the text and listing what the screen
			// showed at the end.
			throw new AssertionError((shown ? "never showed " : "still shows ") + text + ": " + AppHost.texts(a.getWindow().getDecorView()));
		}
	}

	/** Scrolls the disk list to its end, so its last rows are on the small test screen. */
	private static void unfold(Activity a) {
		android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.dingCloudDiskDetailsRv);
		// Skips screens without the disk list and lists with no rows, so `awaitText` also works on
		// screens such as the bin or a folder before they load.
		if (rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
	}

	/** The "more" button of the row that shows the name. */
	private static View moreOf(Activity a, String name) {
		// Looks up the row by its shown name first, so a name that is not on screen fails there.
		return rowOf(a, name).findViewById(R.id.moreOpe);
	}

	/** The disk list's row that shows the name. */
	private static View rowOf(Activity a, String name) {
		// `AppHost.row` picks the list's row that carries the given text.
		return AppHost.row(a.findViewById(R.id.dingCloudDiskDetailsRv), name);
	}


	@Test
	public void aWordFindsTheTwoFoldersThatHoldIt() throws Exception {
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000131");
		// The search word matches the first folder's name, and the subfolder created under the
		// second folder also contains it.
		createFolder(disk, "合同");
		createFolder(disk, "发票");
		DingCloudDiskDetailsActivity folder = (DingCloudDiskDetailsActivity) screen(disk, () -> rowOf(disk, "发票").performClick());
		createFolder(folder, "合同附件");

		View found = search(disk, "合同");
		AppHost.waitFor(() -> AppHost.texts(found).contains("合同附件"));
		java.util.List<String> shown = AppHost.texts(found);
		// Results include the top folder and the subfolder, but not the second folder that holds
		// the subfolder.
		assertTrue(shown.toString(), shown.contains("合同") && !shown.contains("发票"));
	}

	@Test
	public void aManagerDeletesAFolderFoundBySearchOnTheCompanyDisk() throws Exception {
		seedCompany("黄河公司", "13900000201", "13900000202");
		DingCloudDiskDetailsActivity disk = openCompanyDisk("13900000201");
		createFolder(disk, "合同");
		// Cast so the result list's child count can be checked once the deleted row is gone.
		android.view.ViewGroup found = (android.view.ViewGroup) search(disk, "合同");
		AppHost.waitFor(() -> AppHost.texts(found).contains("合同"));
		// the folder's menu offers the manager its actions
		choose(AppHost.row(found, "合同").findViewById(R.id.moreOpe), "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The result list empties after the delete, and the store keeps the folder as a row marked
		// `recycled`.
		AppHost.waitFor(() -> found.getChildCount() == 0);
		assertTrue(backend.store.first("disk_files", "name", "合同").optBoolean("recycled"));
	}

	@Test
	public void theExpansionRecordsListThePaidOrdersOnly() throws Exception {
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000141");
		android.support.v4.app.FragmentActivity buy = (android.support.v4.app.FragmentActivity) screen(disk, () -> manage(disk, "盯盘扩容"));
		// two orders, by WeChat Pay (not installed here): both stay unpaid
		for (int n = 1; n <= 2; n++) {
			buy.findViewById(R.id.addMemoryConfirmBt).performClick();
			AppHost.waitFor(() -> buy.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment") != null);
			View payDialog = buy.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment").getView();
			android.support.v7.widget.RecyclerView ways = payDialog.findViewById(R.id.pay_list);
			// Taps the first pay entry, once its text has loaded and it accepts the click, on
			// every poll until the tap lands.
			AppHost.waitFor(() -> ways.getChildCount() > 0 && AppHost.texts(ways.getChildAt(0)).contains("微信") && ways.getChildAt(0).performClick());
			payDialog.findViewById(R.id.ok_btn).performClick();
			// Copied into an effectively final local so the lambda can read this round's expected
			// order count.
			int orders = n;
			// The next round starts only once this round's order is stored, so the second order is
			// not confused with the first.
			AppHost.waitFor(() -> backend.store.find("disk_orders", o -> true).size() == orders);
		}
		// the pay service reports the first one paid (a test alone may): only it is a record
		backend.store.find("disk_orders", o -> true).get(0).put("paid", true).put("start_date", "2026-01-01").put("end_date", "2027-01-01");
		Activity records = screen(buy, () -> buy.findViewById(R.id.button_title_right).performClick());
		android.support.v7.widget.RecyclerView list = records.findViewById(R.id.addMemoryRecordRv);
		AppHost.waitFor(() -> AppHost.texts(list).contains("100G"));
		// Of the two stored orders, only the paid one shows up in the records.
		assertEquals(1, list.getAdapter().getItemCount());
		// The period appears as start date, a line break, the separator, another line break and
		// the end date.
		assertTrue(AppHost.texts(list).contains("2026-01-01\n至\n2027-01-01"));
	}

	@Test
	public void aWordFindsTheDeletedEntriesThatHoldItInTheRecycleBin() throws Exception {
		seedCompany("碧水公司", "13900000151", "13900000152");
		DingCloudDiskDetailsActivity disk = openCompanyDisk("13900000151");
		// Creates three folders; two of them are deleted below, one of those matching the search
		// word.
		for (String name : new String[] {"合同", "旧合同", "发票"}) createFolder(disk, name);
		for (String name : new String[] {"旧合同", "发票"}) {
			choose(moreOf(disk, name), "删除");
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
			awaitText(disk, name, false);
		}
		DingCloudDiskDetailsActivity bin = (DingCloudDiskDetailsActivity) screen(disk, () -> rowOf(disk, "回收站").performClick());
		// Waits for a deleted folder to be listed, so the bin has loaded before searching it.
		awaitText(bin, "发票", true);
		View found = search(bin, "合同");
		AppHost.waitFor(() -> AppHost.texts(found).contains("旧合同"));
		java.util.List<String> shown = AppHost.texts(found);
		// Only the deleted folder containing the word is found: the matching folder that was never
		// deleted, and the deleted one without the word, are both left out.
		assertTrue(shown.toString(), !shown.contains("合同") && !shown.contains("发票"));
	}

	@Test
	public void aManagerSavesAFileOfHisOwnDiskIntoTheCompanyDisk() throws Exception {
		seedCompany("白云公司", "13900000161", "13900000162");
		// The manager first uploads the file to his own personal disk.
		upload(openPersonalDisk("13900000161"), "价目表.txt", "春季价目");
		DingCloudDiskDetailsActivity disk = openCompanyDisk("13900000161");
		Activity mine = screen(disk, () -> manage(disk, "上传文件"));
		android.support.v7.widget.RecyclerView list = mine.findViewById(R.id.recyclerview);
		AppHost.waitFor(() -> AppHost.findText(list, "价目表.txt") != null);
		// Picking the file in the list of his disk's files asks for confirmation before copying it
		// into the company disk.
		AppHost.row(list, "价目表.txt").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		awaitText(disk, "价目表.txt", true);
		// the same stored object, now in the company's disk as well
		java.util.List<org.json.JSONObject> both = backend.store.find("disk_files", f -> f.optString("name").equals("价目表.txt"));
		// Two entries now share the name: disk_type "0" (personal) first, then "1" (company).
		assertEquals(java.util.Arrays.asList("0", "1"), java.util.Arrays.asList(both.get(0).getString("disk_type"), both.get(1).getString("disk_type")));
		// Both entries point at the same stored object and not at a copy.
		assertEquals(both.get(0).getString("objectkey"), both.get(1).getString("objectkey"));

		// the company's disk counts its 12 bytes in the library
		android.widget.ListView companies = openDiskList("13900000161").findViewById(R.id.companyDiskLv);
		// The four characters of the content take 3 UTF-8 bytes each, so 12 bytes; the company
		// row's size text must start with "12B/".
		AppHost.waitFor(() -> companies.getAdapter() != null && AppHost.texts(companies.getAdapter().getView(0, null, companies)).stream().anyMatch(t -> t.startsWith("12B/")));
	}

	@Test
	public void aDiskFileSentToTheCompanyChatIsSavedIntoAFolderOfMyDisk() throws Exception {
		seedCompany("青山公司", "13900000171", "13900000172");
		// the member sends a file of his disk to the company's chat
		DingCloudDiskDetailsActivity his = openPersonalDisk("13900000172");
		upload(his, "周报.txt", "第一周");
		// Sending a file from the row's menu opens a picker of chats.
		Activity picker = screen(his, () -> choose(moreOf(his, "周报.txt"), "发送"));
		// Picks the company's chat, then hands the picker's result back to the disk, which starts
		// the chat with the file.
		AppHost.clickText(picker, "青山公司");
		AppHost.returnResult(picker, his);
		// The chat screen is started from the intent the disk recorded, so the file message gets
		// sent.
		AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(his).getNextStartedActivity());

		DingCloudDiskDetailsActivity mine = openPersonalDisk("13900000171");
		createFolder(mine, "资料");
		Activity chat = companyChat("13900000171", "青山公司");
		saveChatFile(chat, "周报.txt");
		// Saving from the chat opens a screen for choosing which disk to save into.
		Activity disks = AppHost.awaitNext(chat);
		// Waits until the personal-disk entry is visible before tapping it.
		AppHost.waitFor(() -> disks.findViewById(R.id.mineDiskRl).getVisibility() == View.VISIBLE);
		Activity root = screen(disks, () -> disks.findViewById(R.id.mineDiskRl).performClick());
		AppHost.scrollToAndClick(root.findViewById(R.id.recyclerview), "资料");
		Activity folder = AppHost.awaitNext(root);
		// Confirming inside the folder saves the chat's file there; success shows as a toast.
		folder.findViewById(R.id.confirmBt).performClick();
		AppHost.waitFor(() -> "上传成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Reopening the folder from his own disk lists the saved file.
		DingCloudDiskDetailsActivity saved = (DingCloudDiskDetailsActivity) screen(mine, () -> rowOf(mine, "资料").performClick());
		awaitText(saved, "周报.txt", true);

		// once he deletes it from his disk, the chat's file can't be saved
		DingCloudDiskDetailsActivity again = openPersonalDisk("13900000172");
		choose(moreOf(again, "周报.txt"), "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		awaitText(again, "周报.txt", false);
		saveChatFile(companyChat("13900000171", "青山公司"), "周报.txt");
		// With the sender's copy deleted, a second save is refused with a toast instead of saving.
		AppHost.waitFor(() -> "文件不存在，暂不能进行操作".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in and opens the company's group chat from its page on the contacts tab. */
	private static Activity companyChat(String mobile, String company) throws Exception {
		Activity page = AppHost.openCompany(AppHost.logIn(mobile), company);
		// The group chat button records a start instead of opening the chat, so the chat is
		// started by hand from that intent.
		page.findViewById(R.id.group_chat_lay).performClick();
		return AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(page).getNextStartedActivity());
	}

	/** Long-presses the chat's file and picks 保存到我的盯盘 in its menu; the chat gets the menu's answer. */
	private static void saveChatFile(Activity chat, String name) throws Exception {
		AppHost.waitFor(() -> AppHost.findText(chat.getWindow().getDecorView(), name) != null);
		View file = AppHost.findText(chat.getWindow().getDecorView(), name);
		while (!file.isLongClickable()) file = (View) file.getParent();
		file.performLongClick();
		Activity menu = AppHost.awaitNext(chat);
		AppHost.clickText(menu, "保存到我的盯盘");
		// Waits past the chat's 600 ms guard on screen starts, so the result returned below is not
		// dropped.
		Thread.sleep(650); // the chat drops a screen start within 600 ms of its last
		AppHost.returnResult(menu, chat);
	}

	/** Opens the search from the bar that heads the disk's list and searches for the word; returns the results. */
	private static View search(DingCloudDiskDetailsActivity disk, String word) {
		android.support.v7.widget.RecyclerView rv = disk.findViewById(R.id.dingCloudDiskDetailsRv);
		Activity search = screen(disk, () -> {
			// Scrolls back to the top and runs the main looper, so the header row holding the
			// search bar is laid out before it is tapped.
			rv.scrollToPosition(0);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			rv.findViewById(R.id.titleSearch).performClick();
		});
		EditText words = search.findViewById(R.id.searchDiskFileEt);
		words.setText(word);
		// Firing the search action from the keyboard is what runs the search; setting the text
		// alone does not.
		words.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		return search.findViewById(R.id.searchDiskFileRv);
	}

	/** Puts a file in the device's storage, where the app keeps the user's files, and uploads it by the disk's manage menu. */
	private static void upload(DingCloudDiskDetailsActivity disk, String name, String content) throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The device files screen lists external storage, so access is granted and the storage is
		// marked mounted first.
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The storage service's address is a setting the company's server delivers: here, the stand-in.
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		// Writes the file into the user's work folder, where the upload screen's list finds it.
		java.io.File file = new java.io.File(com.brirobex.filemanager.FileUtils2.getDingWorkDir(app, xtom.frame.util.PreferenceUtil.getString2(app, "userId")), name);
		java.nio.file.Files.write(file.toPath(), content.getBytes("UTF-8"));
		Activity files = screen(disk, () -> manage(disk, "上传文件"));
		android.support.v7.widget.RecyclerView list = files.findViewById(R.id.noUploadRv);
		AppHost.waitFor(() -> AppHost.findText(list, name) != null);
		AppHost.row(list, name).performClick();
		// Confirming starts the upload service, but Robolectric only records that start.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Android runs the upload service the screen started.
		Intent upload = shadowOf(app).getNextStartedService();
		// Runs the recorded service once, then waits for the disk to list the file.
		org.robolectric.Robolectric.buildService(org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileService.class, upload).create().startCommand(0, 1);
		awaitText(disk, name, true);
	}

	@Test
	public void aManagerSavesAFileInAFolderOfHisOwnDiskIntoTheCompanyDiskAndDownloadsItThere() throws Exception {
		seedCompany("红叶公司", "13900000181", "13900000182");
		DingCloudDiskDetailsActivity his = openPersonalDisk("13900000181");
		createFolder(his, "合同");
		// The file is uploaded into the folder, so it sits one level down in his personal disk.
		upload((DingCloudDiskDetailsActivity) screen(his, () -> rowOf(his, "合同").performClick()), "租约.txt", "三年");
		DingCloudDiskDetailsActivity disk = openCompanyDisk("13900000181");
		Activity mine = screen(disk, () -> manage(disk, "上传文件"));
		android.support.v7.widget.RecyclerView list = mine.findViewById(R.id.recyclerview);
		AppHost.waitFor(() -> AppHost.findText(list, "合同") != null);
		// Opens the folder in the list of his files, because the file is only listed inside it.
		Activity folder = screen(mine, () -> AppHost.row(list, "合同").performClick());
		android.support.v7.widget.RecyclerView files = folder.findViewById(R.id.recyclerview);
		AppHost.waitFor(() -> AppHost.findText(files, "租约.txt") != null);
		AppHost.row(files, "租约.txt").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		awaitText(disk, "租约.txt", true);

		// its file screen downloads it from the company's disk (Android creates the downloader's provider)
		org.robolectric.Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "org.lanvavo.dingwork.com.liulishuo.okdownload");
		java.io.File dir = new java.io.File(com.brirobex.filemanager.FileUtils2.getDingWorkDir(disk, xtom.frame.util.PreferenceUtil.getString2(disk, "userId")));
		// the device's storage has room (the downloader checks it before it writes; Robolectric's has none)
		org.robolectric.shadows.ShadowStatFs.registerStats(dir, 262144, 131072, 131072);
		Activity info = screen(disk, () -> rowOf(disk, "租约.txt").performClick());
		android.widget.Button download = info.findViewById(R.id.rc_ac_btn_download_button);
		download.performClick();
		// When the download finishes, the button's label changes to the open-in-another-app text.
		AppHost.waitFor(() -> "其他应用打开".equals(download.getText().toString()));
		// beside the device's file he uploaded, under the next free name
		java.io.File file = new java.io.File(dir, "租约(1).txt");
		assertEquals("三年", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	/** My files kept on the device, many of them saved at the same moments, open in the file manager, the newest first. */
	@Test
	public void theFileManagerListsManyFilesSavedAtTheSameMoments() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		DingCloudDiskDetailsActivity disk = openPersonalDisk("13900000211");
		java.io.File dir = new java.io.File(com.brirobex.filemanager.FileUtils2.getDingWorkDir(app, xtom.frame.util.PreferenceUtil.getString2(app, "userId")));
		// 120 files saved at three moments, an hour apart: 40 at each
		long now = System.currentTimeMillis() / 1000 * 1000;
		for (int i = 0; i < 120; i++) {
			java.io.File file = new java.io.File(dir, "记录" + i + ".txt");
			java.nio.file.Files.write(file.toPath(), ("第" + i + "条").getBytes("UTF-8"));
			// `setLastModified` reports whether the time was set, so a failure here shows up at
			// once.
			assertTrue(file.setLastModified(now - (i % 3) * 3600000L));
		}

		Activity manager = screen(disk, () -> {
			View mine = disk.findViewById(R.id.mineFolderRl);
			if (mine != null) mine.performClick();
		});
		android.support.v7.widget.RecyclerView list = manager.findViewById(R.id.noUploadRv);
		AppHost.waitFor(() -> list.getChildCount() > 0);
		assertEquals(View.VISIBLE, list.getVisibility());
		// A visible list with non-zero height is actually laid out, not just filled with data.
		assertTrue(list.getHeight() > 0);
		assertEquals(120, list.getAdapter().getItemCount());
		// the first row is one of the newest files (0, 3, 6, ...)
		View first = list.getChildAt(0);
		// The first row's name must be one of the newest files, whose number is a multiple of 3.
		assertTrue(AppHost.texts(first).toString(), AppHost.texts(first).stream().anyMatch(t -> t.matches("记录\\d+\\.txt") && Integer.parseInt(t.replaceAll("\\D", "")) % 3 == 0));
	}

	/** On Wi-Fi, the advertisement download of an ad whose address the server left empty ("null") fails quietly, the app still up. */
	@Test
	public void anAdvertisementWithNoAddressFailsToDownloadWithoutACrash() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		AppHost.logIn("13900000221");
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Sets the active network to connected Wi-Fi, the condition the ad downloader checks
		// before trying.
		shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		// Clears earlier log lines so only this run's failure message can satisfy the check.
		org.robolectric.shadows.ShadowLog.clear();
		org.robolectric.Robolectric.buildService(org.lanvavo.dingwork.service.AdvertisementDownLoadService.class,
				new Intent(app, org.lanvavo.dingwork.service.AdvertisementDownLoadService.class).putExtra("url", "null")).create().startCommand(0, 1);
		// The service logs its failure under the "yyq" tag instead of crashing the test.
		assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("yyq").stream().anyMatch(l -> l.msg.startsWith("下載失敗")));
	}

	/** On Wi-Fi, Android starting the advertisement downloader again after it ended the app's process (with no intent) leaves the app up. */
	@Test
	public void theAdvertisementDownloaderRestartedByAndroidWithNoIntentStaysUp() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		// Builds and creates the service without starting it, so it can be given a null intent, as
		// happens when Android restarts the service.
		org.lanvavo.dingwork.service.AdvertisementDownLoadService service = org.robolectric.Robolectric.buildService(org.lanvavo.dingwork.service.AdvertisementDownLoadService.class).create().get();
		// Given a null intent, the service returns START_STICKY and does not throw.
		assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
	}
}
