/*
 * Runs the app's college, reward points, coupon, must-arrive message, wallet and pay screens end
 * to end under Robolectric, against a Backend whose store each test fills with JSON rows before it
 * logs a user in. setUp empties that store and nulls static singletons, so every test starts with
 * objects built for its own application; settle calls AppHost.end after each test. A test taps
 * through screens the way a user would, waits on view text or store rows, and then checks what the
 * screens show and what the app wrote back to the store. Private helpers hold the shared paths:
 * the points page, the college tab, the phone-times top-up, the course player, the chat bell and
 * the pay dialog. Time moves by idling the main looper, and real sleeps are used only where the
 * app measures gaps against the wall clock.
 */
package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.activity.TradeListActivity;
import org.lanvavo.dingwork.activity.WalletActivity;
import org.lanvavo.dingwork.coupon.activity.CouponAvtivity;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.messagearrive.MyWalletListActivity;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.qyxy.SchoolPlayUtil;
import org.lanvavo.dingwork.rewardpoints.activity.RewardPointsActivity;
import org.lanvavo.dingwork.rewardpoints.activity.TaskActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.CoreRoutes;

/** College courses, reward points, coupons, must-arrive messages, wallet and pay. */
@RunWith(RobolectricTestRunner.class)
public class CollegeTest {
	/**
	 * Shared with AppHost: tests insert rows into backend.store for the app's requests to read,
	 * and read rows back to check what the app sent.
	 */
	private Backend backend;

	/**
	 * Runs before every test. The store is emptied before the singletons are reset, so nothing
	 * created during the reset can see rows left by an earlier test.
	 */
	@Before
	public void setUp() {
		// Every test gets this same handle from AppHost. The clear on the next line is what keeps
		// one test's users, courses and trades out of another's lists.
		backend = AppHost.backend();
		backend.store.clear();
		// The course player's singletons are made once per JVM; each test has a new application,
		// so they are made again for it, as in a new process.
		// So are the local databases' helpers, which hold the application they were made with.
		try {
			// The two classes name their static field differently, "sInstance" and "instance", so
			// the ternary picks the name per class. set(null, null) writes null into the static
			// field, and the next getInstance call then builds a new object with this test's
			// application.
			for (Class<?> c : new Class<?>[] { SchoolPlayUtil.class, com.brirobex.audio.AudioController.class }) {
				java.lang.reflect.Field f = c.getDeclaredField(c == SchoolPlayUtil.class ? "sInstance" : "instance");
				f.setAccessible(true);
				f.set(null, null);
			}
			// Both database clients keep their static instance in a field named "mClient"; nulling
			// it makes the next use open a helper on the current application.
			for (Class<?> c : new Class<?>[] { org.lanvavo.dingwork.db.AllUserDBClient.class, org.lanvavo.dingwork.db.GroupListDBClient.class }) {
				java.lang.reflect.Field f = c.getDeclaredField("mClient");
				f.setAccessible(true);
				f.set(null, null);
			}
			// So is the course downloader, which holds the application it was made with.
			java.lang.reflect.Field down = org.lanvavo.dingwork.qyxy.FileDownUtil.class.getDeclaredField("mAudioRecordUtil");
			// setAccessible is needed because the field is private; without the reset, downloads
			// would run with the application of whichever test first made the downloader.
			down.setAccessible(true);
			down.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A renamed or removed field must fail setUp loudly, so the exception is wrapped and
			// rethrown rather than letting the test run with stale singletons.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs after each test, pass or fail, so the host's teardown is not skipped when an assertion
	 * throws.
	 */
	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	/**
	 * Follows a top-up from the wallet list to the pay-type dialog, then to the trade list, where
	 * the unpaid order must show as failed while the balance stays at 0.00.
	 */
	@Test
	public void walletShowsBalanceAndAnUnpaidAlipayTopUpShowsFailedInTrades() throws Exception {
		// the shop's coin packages
		backend.store.insert("coin_goods", new JSONObject().put("id", "g1").put("coin_num", "60").put("price", 6));
		backend.store.insert("coin_goods", new JSONObject().put("id", "g2").put("coin_num", "300").put("price", 30));
		// Each test logs in with its own mobile number, so the user row is always new and starts
		// with a zero balance.
		Activity home = AppHost.logIn("13900001301");
		AppHost.tab(home, "我");
		// Idling the main looper lets the tab switch post its work, so manage_wallet is laid out
		// before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		MyWalletListActivity list = (MyWalletListActivity) AppHost.awaitNext(home);
		// The list's "0.00" means the wallet's numbers are back from the backend; clicking
		// content_layout earlier could open the wallet before its data is loaded.
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.wallet_list)).contains("0.00"));
		list.findViewById(R.id.content_layout).performClick();
		WalletActivity wallet = (WalletActivity) AppHost.awaitNext(list);
		// "300" in the second slot means the shop's packages have arrived; only then is the
		// balance text read, and it must still be the new user's 0.00.
		AppHost.waitFor(() -> "300".equals(((TextView) wallet.findViewById(R.id.num_txt_2)).getText().toString()));
		assertEquals("0.00", ((TextView) wallet.findViewById(R.id.moneytxt)).getText().toString());
		// The second slot is the 300-coin package at price 30; pay then shows the pay-type
		// DialogFragment tagged "paySelTypeDialogFragment".
		wallet.findViewById(R.id.num_lay_2).performClick();
		wallet.findViewById(R.id.paybtn).performClick();
		// Fragment transactions are committed on the main looper, so without this idle
		// findFragmentByTag below would return null.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment paySel = (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment");
		// by Alipay, whose stand-in leaves every order unpaid
		paySel.getView().findViewById(R.id.alipaylay).performClick();
		// The failure toast ends the pay attempt; the balance read again right after must be
		// unchanged at 0.00.
		AppHost.waitFor(() -> ShadowToast.showedToast("支付失败!"));
		assertEquals("0.00", ((TextView) wallet.findViewById(R.id.moneytxt)).getText().toString());

		// Trades opens from the list screen, which already started the wallet screen; the pause
		// keeps this start more than 600 ms after that one so it is not dropped.
		userPause();
		list.findViewById(R.id.button_title_right).performClick();
		TradeListActivity trades = (TradeListActivity) AppHost.awaitNext(list);
		// The trade row's text carries the 300 coins of the chosen package, and "失败" on the same
		// list marks the order that was never paid.
		AppHost.waitFor(() -> AppHost.texts(trades.findViewById(R.id.list)).contains("充值300盯点"));
		assertTrue(AppHost.texts(trades.findViewById(R.id.list)).contains("失败"));
	}

	/**
	 * Opens a bought course's order page from the trade list, lets the page ask the app to
	 * download the course and open my downloads, then opens the finished course's files.
	 */
	@Test
	public void aCourseDownloadedFromItsOrderPageShowsDoneInMyDownloadsAndItsNameOpensItsFiles() throws Exception {
		String me = CoreRoutes.signUp(backend.store, "13900001313").getString("id");
		// The trade's content "购买课程Leading meetings" is the text the test clicks in the trade
		// list; its coin_num is -30 as a purchase and its status is 1.
		backend.store.insert("trades", new JSONObject().put("uid", me).put("source", "course").put("type", "2").put("content", "购买课程Leading meetings")
				.put("coin_num", "-30").put("money", "30").put("status", 1).put("create_time", "2026-12-01 10:00:00"));
		// the course's notes, kept in the college's object storage
		backend.store.insert("oss_objects", new JSONObject().put("id", "college/c7/notes.pdf").put("bucket", "college").put("key", "c7/notes.pdf")
				.put("content", java.util.Base64.getEncoder().encodeToString("Notes on leading meetings".getBytes("UTF-8"))).put("type", "application/pdf").put("etag", "E1"));
		// Called before any screen opens, so the manifest's providers already exist when the
		// download and the file list use them.
		installProviders();
		// the device's storage has room (the downloader checks it before it writes; Robolectric's has none)
		org.robolectric.shadows.ShadowStatFs.registerStats(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), 262144, 131072, 131072);
		// Lets the app bind to FilesDownService within the test, since the download runs through
		// that service.
		AppHost.serveBinding(org.lanvavo.dingwork.qyxy.FilesDownService.class);
		Activity home = AppHost.logIn("13900001313");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		MyWalletListActivity wallet = (MyWalletListActivity) AppHost.awaitNext(home);
		wallet.findViewById(R.id.button_title_right).performClick();
		TradeListActivity trades = (TradeListActivity) AppHost.awaitNext(wallet);
		// The trade list loads asynchronously; clicking before the row exists would click nothing.
		AppHost.waitFor(() -> AppHost.findText(trades.findViewById(R.id.list), "购买课程Leading meetings") != null);
		AppHost.clickText(trades.findViewById(R.id.list), "购买课程Leading meetings");
		// The screen the trade row starts is the order page whose web view receives the page calls
		// below.
		Activity order = AppHost.awaitNext(trades);
		// the order page downloads the course, then opens my downloads
		AppHost.pageCalls(order, "h5DownloadCourse", new JSONObject().put("_dscbstub", "cb1").put("courseid", "c7").put("cid", "c7")
				.put("lesson_name", "Leading meetings").put("author", "Li").put("file_list", new org.json.JSONArray().put(new JSONObject()
						.put("file_name", "notes.pdf").put("type", "pdf").put("parentId", "c7").put("webpath", "https://college." + "oss-cn-hangzhou.aliyuncs.com/c7/notes.pdf"))).toString());
		// Keeps the next page-driven screen start more than 600 ms after the last one, so the app
		// does not drop it.
		userPause();
		// "_dscbstub" names the callback the page expects; cb1 and cb2 keep the two calls' answers
		// apart.
		AppHost.pageCalls(order, "h5GotoMyDownload", new JSONObject().put("_dscbstub", "cb2").toString());
		Activity downloads = AppHost.awaitNext(order);
		// Both the course name and the "已完成" heading have to be in the list, which means the one
		// PDF was written and the course counted as done.
		AppHost.waitFor(() -> AppHost.listTexts(downloads.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("Leading meetings", "已完成")));
		// a finger on the course's name opens its files
		AppHost.touch(AppHost.findText(downloads.findViewById(R.id.list), "Leading meetings"));
		// A touch on the name, not a click call, starts the files screen, since the row reacts to
		// the finger's events.
		Activity files = AppHost.awaitNext(downloads);
		// The screen has to be the downloaded-files activity, not some other page started by the
		// row.
		assertTrue(files instanceof org.lanvavo.dingwork.qyxy.FilesDownedActivity);
		// The course's one file, notes.pdf, must be listed by name once the files screen loads.
		AppHost.waitShows(files, "notes.pdf");
	}

	// A course whose files are all web links has nothing to download, so it is done at once.
	@Test
	public void aCourseOfTwoWebLinksShowsDoneInMyDownloads() throws Exception {
		// The signed-up user's id ties the trade row below to this user, so the trade list shows
		// it.
		String me = CoreRoutes.signUp(backend.store, "13900001395").getString("id");
		backend.store.insert("trades", new JSONObject().put("uid", me).put("source", "course").put("type", "2").put("content", "购买课程Reading lists")
				.put("coin_num", "-30").put("money", "30").put("status", 1).put("create_time", "2026-12-01 10:00:00"));
		// The service binding is needed even though nothing is fetched, because the course still
		// goes through the download service.
		AppHost.serveBinding(org.lanvavo.dingwork.qyxy.FilesDownService.class);
		Activity home = AppHost.logIn("13900001395");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		MyWalletListActivity wallet = (MyWalletListActivity) AppHost.awaitNext(home);
		wallet.findViewById(R.id.button_title_right).performClick();
		TradeListActivity trades = (TradeListActivity) AppHost.awaitNext(wallet);
		// Unlike the previous test, this clicks without waiting for the row first; clickText is
		// expected to find it.
		AppHost.clickText(trades.findViewById(R.id.list), "购买课程Reading lists");
		Activity order = AppHost.awaitNext(trades);
		// Both files have type "url", so neither needs to be fetched; with nothing to write, the
		// course must count as done at once.
		org.json.JSONArray links = new org.json.JSONArray()
				.put(new JSONObject().put("file_name", "Week 1").put("type", "url").put("parentId", "c8").put("webpath", "https://college.example/c8/week1.html"))
				.put(new JSONObject().put("file_name", "Week 2").put("type", "url").put("parentId", "c8").put("webpath", "https://college.example/c8/week2.html"));
		AppHost.pageCalls(order, "h5DownloadCourse", new JSONObject().put("_dscbstub", "cb1").put("courseid", "c8").put("cid", "c8")
				.put("lesson_name", "Reading lists").put("author", "Li").put("file_list", links).toString());
		// Same 600 ms gap as before between the two page-driven screen starts.
		userPause();
		AppHost.pageCalls(order, "h5GotoMyDownload", new JSONObject().put("_dscbstub", "cb2").toString());
		Activity downloads = AppHost.awaitNext(order);
		AppHost.waitFor(() -> AppHost.listTexts(downloads.findViewById(R.id.list)).contains("Reading lists"));
		// shownText has to return the "已完成" heading with a real height, which rules out a heading
		// that exists but is collapsed.
		TextView heading = AppHost.shownText(downloads.findViewById(R.id.list), "已完成");
		assertTrue(heading != null && heading.getHeight() > 0);
		// No "正在下载" heading may show, because the course never has a file in progress.
		assertTrue(AppHost.shownText(downloads.findViewById(R.id.list), "正在下载") == null);
	}

	/**
	 * Claims a coupon from the list of offers and checks that my coupons lists it once that screen
	 * comes back to the front.
	 */
	@Test
	public void claimACouponAndSeeItInMyCoupons() throws Exception {
		// Status "1", minmoney "0" and an end time far ahead make the voucher claimable; keytype
		// "0" with an empty keyid is stored as given.
		backend.store.insert("vouchers", new JSONObject().put("id", "v1").put("name", "Course coupon").put("money", "20")
				.put("minmoney", "0").put("may_buy", "all courses").put("keytype", "0").put("keyid", "").put("status", "1")
				.put("starttime", "2026-01-01").put("endtime", "2099-01-01"));
		Activity home = AppHost.logIn("13900001302");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		MyWalletListActivity wallet = (MyWalletListActivity) AppHost.awaitNext(home);
		// couponRow can be null while the list binds, so it is checked before reading its text;
		// "无" there means no coupon is held yet.
		AppHost.waitFor(() -> couponRow(wallet) != null && AppHost.texts(couponRow(wallet)).contains("无"));
		couponRow(wallet).performClick();
		MyCouponActivity mine = (MyCouponActivity) AppHost.awaitNext(wallet);
		// The empty layout has to show first, so the claimed coupon seen later cannot have been
		// there before the claim.
		AppHost.waitFor(() -> mine.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.tv_getcoupon).performClick();
		CouponAvtivity all = (CouponAvtivity) AppHost.awaitNext(mine);
		RecyclerView offers = all.findViewById(R.id.rv_coupon);
		AppHost.waitFor(() -> AppHost.texts(offers).contains("Course coupon"));
		// The only offer is the first child of the list; its tv_get claims it.
		offers.getChildAt(0).findViewById(R.id.tv_get).performClick();
		AppHost.waitFor(() -> ShadowToast.showedToast("领取成功"));
		// Once claimed, the row swaps to its tv_use button; waiting for it makes sure the claim
		// finished before leaving.
		AppHost.waitFor(() -> offers.getChildAt(0).findViewById(R.id.tv_use).getVisibility() == View.VISIBLE);

		// back to my coupons, which comes to the front again
		all.finish();
		// Finishing the offers screen does not by itself resume the screen under it here, so
		// onResume is called by hand; the list of my coupons is expected to refresh there.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
		AppHost.waitFor(() -> AppHost.texts(mine.findViewById(R.id.rv_mycoupon)).contains("Course coupon"));
	}

	/**
	 * Opens the points page, checks its goods and the user's points in the header, opens the tasks
	 * screen, then opens a goods item's redeem page.
	 */
	@Test
	public void rewardPointsShowMyPointsGoodsAndTasks() throws Exception {
		// The goods row's name "Tea cup" is what the list shows and what the test clicks later;
		// goods_id "p1" becomes the id in the redeem URL.
		backend.store.insert("point_goods", new JSONObject().put("goods_id", "p1").put("goods_name", "Tea cup").put("integral", "5").put("convert_count", "2"));
		// day_counts "3" shows as "0/3" for a user who has done none, and integral "1" shows as
		// "领1元".
		backend.store.insert("point_tasks", new JSONObject().put("title", "Share a course").put("type", "2").put("integral", "1").put("day_counts", "3"));
		Activity home = AppHost.logIn("13900001303");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_jf).performClick();
		RewardPointsActivity points = (RewardPointsActivity) AppHost.awaitNext(home);
		AppHost.waitFor(() -> AppHost.texts(points.findViewById(R.id.recyclerview)).contains("Tea cup"));
		RecyclerView page = points.findViewById(R.id.recyclerview);
		// my points show in the list's header, at its top
		AppHost.waitFor(() -> {
			// The header is child 0 only while the list sits at position 0, so each try scrolls
			// back before reading tv_jf.
			page.scrollToPosition(0);
			// A new user has no points, so the header reads "0".
			return "0".equals(((TextView) page.getChildAt(0).findViewById(R.id.tv_jf)).getText().toString());
		});
		points.findViewById(R.id.ticket_rl).performClick();
		TaskActivity tasks = (TaskActivity) AppHost.awaitNext(points);
		AppHost.waitFor(() -> AppHost.texts(tasks.findViewById(R.id.recyclerview)).contains("Share a course"));
		java.util.List<String> shown = AppHost.texts(tasks.getWindow().getDecorView());
		// shown.toString() is the failure message, so a failing run prints every text on the
		// window.
		assertTrue(shown.toString(), shown.contains("当前金额:  0元") && shown.contains("0/3") && shown.contains("领1元"));

		// back on the points page, a goods item opens its redeem page (an H5 page) in the code's web screen
		tasks.finish();
		// Keeps this goods item's start more than 600 ms after the tasks screen was started from
		// the same points page.
		userPause();
		AppHost.clickText(page, "Tea cup");
		Activity detail = AppHost.awaitNext(points);
		assertTrue(detail instanceof org.lanvavo.dingwork.activity.CommonWebActivity);
		// The layout's web view is an SDK view; getView gives the platform WebView, whose shadow
		// records the last URL loaded.
		android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) detail.findViewById(R.id.webview)).getView();
		// The expected URL ends with the goods item's id, p1, taken from goods_id.
		assertEquals("http://web.app.example/integral/v3/#/productDetail?id=p1", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Checks that the points page's head shows the user's growth value from the user row's score.
	 */
	@Test
	public void thePointsPagesHeadShowsMyGrowthValue() throws Exception {
		// The score "120" is put on the row that signUp returns before login, and 120 is the text
		// the head must show.
		CoreRoutes.signUp(backend.store, "13900001377").put("score", "120");
		RewardPointsActivity points = openPoints("13900001377");
		View head = pointsHeader(points);
		TextView growth = head.findViewById(R.id.memberCenterGrowthValueTv);
		AppHost.waitFor(() -> "120".contentEquals(growth.getText()));
		// isShown and a width above zero together require the value to be laid out on screen, not
		// only set on the view.
		assertTrue(growth.isShown() && growth.getWidth() > 0);
	}

	/**
	 * Opens redemption records from the points head, where only the logged-in user's orders may be
	 * listed.
	 */
	@Test
	public void myRedemptionRecordsListMyTwoOrders() throws Exception {
		String me = CoreRoutes.signUp(backend.store, "13900001309").getString("id");
		backend.store.insert("point_redeems", new JSONObject().put("user_id", me).put("order_id", "r1").put("goods_name", "Tea cup").put("integral", "5").put("add_time", "2026-12-01"));
		backend.store.insert("point_redeems", new JSONObject().put("user_id", me).put("order_id", "r2").put("goods_name", "Notebook").put("integral", "3").put("add_time", "2026-12-02"));
		// This order belongs to another user id, so "Umbrella" must stay out of the list.
		backend.store.insert("point_redeems", new JSONObject().put("user_id", "someone else").put("order_id", "r3").put("goods_name", "Umbrella"));
		RewardPointsActivity points = openPoints("13900001309");
		pointsHeader(points).findViewById(R.id.record).performClick();
		Activity records = AppHost.awaitNext(points);
		AppHost.waitFor(() -> AppHost.listTexts(records.findViewById(R.id.rv_purchase)).containsAll(java.util.Arrays.asList("Tea cup", "Notebook")));
		// Checked only after both own orders show, so the absence is not just a list that has not
		// loaded yet.
		assertTrue(!AppHost.listTexts(records.findViewById(R.id.rv_purchase)).contains("Umbrella"));
	}

	/**
	 * Opens the voucher details from the points head and checks earned and used entries and the
	 * expiry line.
	 */
	@Test
	public void myVoucherDetailsListWhatIEarnedAndUsed() throws Exception {
		String me = CoreRoutes.signUp(backend.store, "13900001310").getString("id");
		// Status "0" is shown as earned, "+5元", and this row alone has an expire_time.
		backend.store.insert("voucher_records", new JSONObject().put("user_id", me).put("title", "Shared a course").put("goods_id", "0")
				.put("integral", "5").put("status", "0").put("create_time", "2026-12-01").put("expire_time", "2027-01-01"));
		// Status "1" is shown as used, "-2元".
		backend.store.insert("voucher_records", new JSONObject().put("user_id", me).put("title", "Bought Negotiation").put("goods_id", "0")
				.put("integral", "2").put("status", "1").put("create_time", "2026-12-03"));
		RewardPointsActivity points = openPoints("13900001310");
		pointsHeader(points).findViewById(R.id.tv_ticket_detail).performClick();
		Activity details = AppHost.awaitNext(points);
		AppHost.waitFor(() -> AppHost.texts(details.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Shared a course", "+5元", "Bought Negotiation", "-2元")));
		// The 3.0 in the expiry line is 5 earned minus 2 used.
		assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("3.0元代金券将于2027-01-01过期"));
	}

	/**
	 * Two college cards for this user must both be listed on the membership-card screen, each with
	 * its price per year.
	 */
	@Test
	public void myMembershipCardsShowBothCards() throws Exception {
		String me = CoreRoutes.signUp(backend.store, "13900001311").getString("id");
		// The price "398" is shown as "398/年"; the second card, priced 598, as "598/年".
		backend.store.insert("college_cards", new JSONObject().put("uid", me).put("xy_id", "1").put("price", "398").put("regdate", "2026-01-01").put("expire_time", "2027-01-01"));
		backend.store.insert("college_cards", new JSONObject().put("uid", me).put("xy_id", "2").put("price", "598").put("regdate", "2026-06-01").put("expire_time", "2027-06-01"));
		Activity home = AppHost.logIn("13900001311");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_ddxy).performClick();
		Activity school = AppHost.awaitNext(home);
		school.findViewById(R.id.membershipCard).performClick();
		Activity cards = AppHost.awaitNext(school);
		// The exact class is compared, so a subclass or another screen would fail here.
		assertEquals(org.lanvavo.dingwork.schoolCollege.activity.MyMembershipCardActivity.class, cards.getClass());
		AppHost.waitFor(() -> AppHost.listTexts(cards.findViewById(R.id.myMembershipCardRv)).containsAll(java.util.Arrays.asList("398/年", "598/年")));
	}

	/**
	 * Opens the radio station from the audio player's broadcast and checks that the day's two
	 * programmes are listed.
	 */
	@Test
	public void theRadioStationOpensFromItsPlayersBroadcastWithTheDaysProgrammes() throws Exception {
		backend.store.insert("radio_items", new JSONObject().put("radioid", "9").put("date", "2026-12-17").put("cid", "c1").put("title", "Morning brief")
				.put("audio", "http://media.school.example/r1.mp3").put("audio_type", "1"));
		backend.store.insert("radio_items", new JSONObject().put("radioid", "9").put("date", "2026-12-17").put("cid", "c2").put("title", "Market minute")
				.put("audio", "http://media.school.example/r2.mp3").put("audio_type", "1"));
		// The broadcast path uses the audio service, so binding to it has to work in the test.
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		Activity home = AppHost.logIn("13900001312");
		// the player's notification of a radio programme is tapped: Android hands its broadcast to the receivers that declare it
		home.sendBroadcast(new Intent("com.brirobex.audio.lay").putExtra("courseType", "1"));
		// The receiver starts the radio screen itself; awaitNext picks up that start from home.
		Activity radio = AppHost.awaitNext(home);
		assertTrue(radio instanceof org.lanvavo.dingwork.activity.RadioStationActivity);
		AppHost.waitFor(() -> AppHost.listTexts(radio.findViewById(R.id.radioStationRv)).containsAll(java.util.Arrays.asList("Morning brief", "Market minute")));
	}

	/**
	 * Searches a course, plays it, leaves the player while the audio goes on, lets the lesson end
	 * so the next lesson of the subject plays, then pauses and resumes at higher speed.
	 */
	@Test
	public void searchACourseOpenItPlayItsAudioInTheBackgroundOnToTheNextLessonAndPause() throws Exception {
		backend.store.insert("courses", new JSONObject().put("id", "c7").put("sid", "s1").put("title", "Leading meetings")
				.put("titledesc", "Leading meetings").put("sname", "Management").put("isvideo", "0").put("isebook", "0")
				.put("tags", new org.json.JSONArray()).put("play_num", 3).put("audio_url", "http://media.school.example/c7.mp3"));
		backend.store.insert("courses", new JSONObject().put("id", "c8").put("sid", "s1").put("title", "Running reviews")
				.put("sname", "Management").put("isvideo", "0").put("audio_url", "http://media.school.example/c8.mp3"));
		// The subject's count "4" is what the player shows as "4人订阅".
		backend.store.insert("college_subjects", new JSONObject().put("id", "s1").put("title", "Management").put("count", "4"));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		// the device's player: any audio it is given lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Logs in and selects the college tab; its search button is the entry to the course.
		Activity college = openCollege("13900001304");
		Activity search = openFound(college, "meetings", "Leading meetings");
		// The controller is kept so the test can drive the player's pause, stop and destroy as
		// Android does when a finished screen ends.
		org.robolectric.android.controller.ActivityController<SchoolCoursePlayerActivity> shown = openPlayer(search);
		SchoolCoursePlayerActivity player = shown.get();
		// The singleton was reset in setUp, so this instance is built with this test's player and
		// application.
		SchoolPlayUtil audio = SchoolPlayUtil.getInstance(player);
		// The method reference is polled as the condition; playback starts only after the course
		// detail arrives.
		AppHost.waitFor(audio::isPlaying);
		assertTrue(AppHost.texts(player.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Leading meetings", "4人订阅")));
		// back out of the player: the audio goes on in the background
		player.finish();
		shown.pause().stop().destroy(); // as Android ends a finished screen
		shadowOf(Looper.getMainLooper()).idle();
		// The audio belongs to the singleton, not the destroyed screen, so it keeps playing after
		// the player is gone.
		assertTrue(audio.isPlaying());
		// the lesson ends: the next lesson of its subject plays on
		AppHost.waitFor(() -> {
			// Each try moves the looper clock one second; with a 60000 ms lesson, the end arrives
			// within about sixty tries.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			// Next lesson means course c8, the other course with subject s1; the check also needs
			// it to be playing, not only loaded.
			return "c8".equals(audio.getPlayCourseInfo().getCid()) && audio.isPlaying();
		});
		// Keeps the next click more than 600 ms after the player was last started from the search
		// screen.
		userPause();
		RecyclerView results = search.findViewById(R.id.collegeSearchResultRv);
		// The last result row opens the course again; openPlayer then starts the intent it queued.
		results.getChildAt(results.getChildCount() - 1).performClick();
		SchoolCoursePlayerActivity again = openPlayer(search).get();
		View rows = again.findViewById(R.id.content_layout); // the player's controls stand in the list's head row
		// Enabled with selected false means the button shows the playing state; the test later
		// reads selected true as paused.
		AppHost.waitFor(() -> rows.findViewById(R.id.player_play).isEnabled() && !rows.findViewById(R.id.player_play).isSelected());
		// opened on the lesson that plays, the player shows no buffering frame
		assertTrue(!rows.findViewById(R.id.playerBufferIv).isShown());
		// A touch, not a click call, since the control reacts to the finger's events.
		AppHost.touch(rows.findViewById(R.id.player_play));
		AppHost.waitFor(() -> !audio.isPlaying());
		// Selected now marks the paused state that the audio's isPlaying confirms.
		assertTrue(rows.findViewById(R.id.player_play).isSelected());
		// played again, then faster: the lesson goes on from where it paused
		long at = audio.getNowplaytime();
		// The first touch resumes playback and the second on speed_play raises the speed; both
		// happen before the clock moves.
		AppHost.touch(rows.findViewById(R.id.player_play));
		AppHost.touch(again.findViewById(R.id.speed_play));
		// Two seconds of looper time must move the position past the paused point at, so playback
		// resumes rather than restarting.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(audio.isPlaying() && audio.getNowplaytime() > at);
	}

	/**
	 * A forty-minute lesson played up to ten minutes before its end must give its study points
	 * once, then the floating player shows on another screen, and reopening shows the lesson as
	 * read.
	 */
	@Test
	public void aLongLessonHeardToTenMinutesBeforeItsEndGivesItsStudyPointsOnce() throws Exception {
		backend.store.insert("courses", new JSONObject().put("id", "c6").put("sid", "s6").put("title", "Strategy")
				.put("titledesc", "Strategy").put("sname", "Management").put("isvideo", "0").put("isebook", "0")
				.put("tags", new org.json.JSONArray()).put("audio_url", "http://media.school.example/c6.mp3").put("study_score", "5"));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		// a forty-minute lesson
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400000, 0));
		// Unlike most tests, home is both the college tab and the screen where search opens the
		// other screen later.
		Activity home = openCollege("13900001314");
		Activity search = openFound(home, "Strategy", "Strategy");
		SchoolCoursePlayerActivity player = openPlayer(search).get();
		SchoolPlayUtil audio = SchoolPlayUtil.getInstance(player);
		// The lesson has to be playing before the clock is moved, or the idle would pass with
		// nothing to tick.
		AppHost.waitFor(audio::isPlaying);
		// heard for thirty minutes, to ten before its end: the player's tick there claims the lesson's points
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1800000 - audio.getNowplaytime()));
		// The idle above moves the position to 1800000 ms: the lesson is 2400000 ms, and 2400000
		// minus 600000 leaves the last ten minutes; subtracting getNowplaytime makes it land there
		// from wherever playback is.
		JSONObject me = backend.store.first("users", "mobile", "13900001314");
		// The store's user row is read live, so the score changes here once the player's claim
		// reaches the backend.
		AppHost.waitFor(() -> "5".equals(me.optString("score")));
		// its next tick, still in that second, claims them again: nothing more
		Thread.sleep(1100);
		// a screen opened while it plays carries the floating player
		home.findViewById(R.id.collegeSearch).performClick();
		// The screen opened while the lesson plays must carry the floating player.
		Activity other = AppHost.awaitNext(home);
		// getFloatPlayView is asked each time, and being attached to the window shows it was added
		// to this screen.
		AppHost.waitFor(() -> org.lanvavo.dingwork.FloatPlayManager.getInstance().getFloatPlayView(other).isAttachedToWindow());
		// with no coin band (jinbi) over it
		assertTrue(!org.lanvavo.dingwork.FloatPlayManager.getInstance().getFloatPlayView(other).findViewById(R.id.jinbi).isShown());
		// it stands whole in the window at its right edge, and a touch on it pauses the lesson
		View floating = org.lanvavo.dingwork.FloatPlayManager.getInstance().getFloatPlayView(other), play = floating.findViewById(R.id.float_status);
		// Screen coordinates of the floating view are compared with the window's size to keep its
		// whole box inside.
		int[] at = new int[2];
		floating.getLocationOnScreen(at);
		// Horizontal bounds: left edge at or after 0 and right edge at or before the decor view's
		// width.
		assertTrue(at[0] >= 0 && at[0] + floating.getWidth() <= other.getWindow().getDecorView().getWidth());
		// Vertical bounds, the same check with the height.
		assertTrue(at[1] >= 0 && at[1] + floating.getHeight() <= other.getWindow().getDecorView().getHeight());
		// float_status is the play control inside the floating view; a touch there pauses the
		// lesson.
		AppHost.touch(play);
		// getInstance with another screen returns the same singleton, so this reads the lesson's
		// state.
		AppHost.waitFor(() -> !SchoolPlayUtil.getInstance(other).isPlaying());
		// opened again, the lesson is read: the marker of its points on the progress bar is gone
		RecyclerView results = search.findViewById(R.id.collegeSearchResultRv);
		// The last search result is the course again; its start is picked up by openPlayer below.
		results.getChildAt(results.getChildCount() - 1).performClick();
		SchoolCoursePlayerActivity again = openPlayer(search).get();
		// The score marker on the progress bar is GONE for a lesson already credited.
		AppHost.waitFor(() -> again.findViewById(R.id.content_layout).findViewById(R.id.courseScoreIv).getVisibility() == View.GONE);
		// Still "5" after two ticks and a reopening, so the second claim added nothing.
		assertEquals("5", me.optString("score"));
	}

	/**
	 * A finger that moves three pixels on the floating player's play button must still count as a
	 * tap and pause the lesson.
	 */
	@Test
	public void aTapOnTheFloatingPlayerThatSlipsAFewPixelsStillPausesTheLesson() throws Exception {
		backend.store.insert("courses", new JSONObject().put("id", "c86").put("sid", "s86").put("title", "Persuasion")
				.put("titledesc", "Persuasion").put("sname", "Management").put("isvideo", "0").put("isebook", "0")
				.put("tags", new org.json.JSONArray()).put("audio_url", "http://media.school.example/c86.mp3"));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		// Forty minutes, long enough that the lesson cannot end during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400000, 0));
		Activity home = openCollege("13900001386");
		Activity search = openFound(home, "Persuasion", "Persuasion");
		SchoolCoursePlayerActivity player = openPlayer(search).get();
		// The floating player is only shown while a lesson plays, so playback has to start first.
		AppHost.waitFor(SchoolPlayUtil.getInstance(player)::isPlaying);
		home.findViewById(R.id.collegeSearch).performClick();
		Activity other = AppHost.awaitNext(home);
		View floating = org.lanvavo.dingwork.FloatPlayManager.getInstance().getFloatPlayView(other);
		// The view must be attached before it can receive the drag.
		AppHost.waitFor(floating::isAttachedToWindow);
		// a finger on the floating player's play button slips three pixels before it lifts: the lesson pauses
		AppHost.drag(floating.findViewById(R.id.float_status), 3);
		// A slip of three pixels stays under the distance that would make the gesture a move.
		AppHost.waitFor(() -> !SchoolPlayUtil.getInstance(other).isPlaying());
	}

	/**
	 * A colleague's latest lesson has to show on the college tab, placed under the banner and
	 * clear of the colleague's avatar.
	 */
	@Test
	public void aColleaguesLatestLessonShowsOnMyCollegeTab() throws Exception {
		JSONObject mate = AppHost.user("13900001321", "李一");
		// Both users in one company make them colleagues; the second is the one who logs in.
		AppHost.company("青云科技", mate, AppHost.user("13900001322", "王二"));
		backend.store.insert("courses", new JSONObject().put("id", "c5").put("sid", "s5").put("title", "Time management"));
		// This row is what the tab reads as the colleague's latest lesson, course c5.
		backend.store.insert("course_learned", new JSONObject().put("uid", mate.getString("id")).put("cid", "c5"));
		// A banner is needed so the banner view has a height for the placement check below.
		backend.store.insert("college_banners", new JSONObject().put("pic", "http://media.school.example/b1.png").put("type", "1"));
		Activity home = openCollege("13900001322");
		// The line is the colleague's name, "正在学习", and the course title in 《》.
		AppHost.waitFor(() -> AppHost.shownText(home.getWindow().getDecorView(), "李一 正在学习《Time management》") != null);
		// the row stands under the banner, clear of the colleague's avatar
		TextView learning = AppHost.shownText(home.getWindow().getDecorView(), "李一 正在学习《Time management》");
		// The avatar is looked up in the text's parent row, the banner in the parent's parent,
		// which is the header holding both.
		View avatar = ((View) learning.getParent()).findViewById(R.id.tx), banner = ((View) learning.getParent().getParent()).findViewById(R.id.collegeTitleSwitchVp);
		// Window coordinates of the row, the avatar and the banner are compared below.
		int[] row = new int[2], face = new int[2], top = new int[2];
		learning.getLocationInWindow(row);
		avatar.getLocationInWindow(face);
		banner.getLocationInWindow(top);
		// The row's top must be at or below the banner's bottom, and the row's rectangle must not
		// touch the avatar's; the message shows the three tops when it fails.
		assertTrue(row[1] + " " + face[1] + " " + top[1], row[1] >= top[1] + banner.getHeight() && !android.graphics.Rect.intersects(new android.graphics.Rect(row[0], row[1],
				row[0] + learning.getWidth(), row[1] + learning.getHeight()), new android.graphics.Rect(face[0], face[1], face[0] + avatar.getWidth(), face[1] + avatar.getHeight())));
	}

	/**
	 * An unbought course stops at the end of its free time, shows a buy dialog, and the dialog's
	 * buy_now opens the pay page for the course's subject.
	 */
	@Test
	public void anUnboughtCourseStopsAtItsFreeMinuteAndItsBuyButtonOpensThePayPage() throws Exception {
		backend.store.insert("courses", new JSONObject().put("id", "c9").put("sid", "s9").put("title", "Negotiation")
				.put("titledesc", "Negotiation").put("sname", "Sales").put("isvideo", "0").put("isebook", "0")
				.put("tags", new org.json.JSONArray()).put("play_num", 1).put("audio_url", "http://media.school.example/c9.mp3")
				.put("audio_freetime", 60)); // not bought by this user: no is_pay
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		// A ten-minute lesson, 600000 ms, so the stop can only come from the 60-second free limit,
		// not the lesson's end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Activity college = openCollege("13900001308");
		Activity search = openFound(college, "Negotiation", "Negotiation");
		SchoolCoursePlayerActivity player = openPlayer(search).get();
		SchoolPlayUtil audio = SchoolPlayUtil.getInstance(player);
		AppHost.waitFor(audio::isPlaying);
		// the free minute goes by: the player stops and offers the course for sale
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		// After the free minute, more half-second steps give the player time to stop and show the
		// dialog.
		AppHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			// buyDialog filters to this player's dialogs, since earlier tests' players may still
			// show theirs.
			return !audio.isPlaying() && buyDialog(player) != null;
		});
		// buy_now starts the pay screen, whose intent the player's shadow records.
		buyDialog(player).findViewById(R.id.buy_now).performClick();
		// The intent is taken without starting the screen, so the test checks only its target and
		// extra.
		Intent pay = shadowOf(player).getNextStartedActivity();
		assertEquals(org.lanvavo.dingwork.activity.SchoolWebActivity.class.getName(), pay.getComponent().getClassName());
		// The URL has to carry sid=s9, the course's subject; the message shows the URL when it
		// fails.
		assertTrue(pay.getStringExtra("weburl"), pay.getStringExtra("weburl").contains("payWay/payWay.html?sid=s9"));
	}

	/**
	 * Buys a course through its free-minute buy button and checks that back in the player it plays
	 * past the free minute with no new offer.
	 */
	@Test
	public void aCourseBoughtFromItsFreeMinutesBuyButtonPlaysOnPastThatMinuteBackInThePlayer() throws Exception {
		// insert's return is kept so is_pay can be set later on the same row the backend serves.
		JSONObject course = backend.store.insert("courses", new JSONObject().put("id", "c9").put("sid", "s9").put("title", "Negotiation")
				.put("titledesc", "Negotiation").put("sname", "Sales").put("isvideo", "0").put("isebook", "0")
				.put("tags", new org.json.JSONArray()).put("play_num", 1).put("audio_url", "http://media.school.example/c9.mp3")
				.put("audio_freetime", 60));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Activity college = openCollege("13900001309");
		Activity search = openFound(college, "Negotiation", "Negotiation");
		// The controller is kept so the test can pause and restart the player around the purchase.
		org.robolectric.android.controller.ActivityController<SchoolCoursePlayerActivity> shown = openPlayer(search);
		SchoolCoursePlayerActivity player = shown.get();
		SchoolPlayUtil audio = SchoolPlayUtil.getInstance(player);
		AppHost.waitFor(audio::isPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		AppHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return !audio.isPlaying() && buyDialog(player) != null;
		});
		buyDialog(player).findViewById(R.id.buy_now).performClick();
		// the pay page covers the player; there the user buys the course, then comes back
		shown.pause().stop();
		// is_pay "1" is set while the player is stopped, as if the purchase finished on the pay
		// page.
		course.put("is_pay", "1");
		// Restart, start and resume bring the player back as Android does when the pay page
		// closes; the course detail is asked for again on resume.
		shown.restart().start().resume();
		View play = player.findViewById(R.id.content_layout).findViewById(R.id.player_play);
		// Both conditions have to hold: the controls are live again and the course is playing.
		AppHost.waitFor(() -> play.isEnabled() && audio.isPlaying());
		// the bought course plays on past the free minute, with no offer to buy it again
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(70));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Still playing with controls enabled, so the free limit no longer applies.
		assertTrue(audio.isPlaying() && play.isEnabled());
		// No dialog of this player may be showing, so no offer to buy again.
		assertTrue(buyDialog(player) == null);
	}

	/**
	 * Likes, favourites and comments on a course from the college list, then reopens it and
	 * expects the like and favourite to stay selected.
	 */
	@Test
	public void likeFavouriteAndCommentOnACourseFromTheCollegeList() throws Exception {
		backend.store.insert("courses", new JSONObject().put("id", "c8").put("sid", "s1").put("title", "Budget basics")
				.put("titledesc", "Budget basics").put("sname", "Finance").put("isvideo", "0").put("isebook", "0")
				.put("tags", new org.json.JSONArray()).put("play_num", 5).put("audio_url", "http://media.school.example/c8.mp3"));
		// A section of type "2", style "1" lists course c8 on the college tab.
		backend.store.insert("college_sections", new JSONObject().put("title", "Recommended").put("type", "2").put("style", "1")
				.put("course_ids", new org.json.JSONArray().put("c8")));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		// One-minute lessons are enough, since this test does not wait for the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity college = openCollege("13900001305");
		RecyclerView courses = college.findViewById(R.id.list);
		// the course list follows the college header: scrolled to, as a user does
		AppHost.waitFor(() -> {
			// The course list sits below the college header, so each try scrolls to the adapter's
			// last item before looking for the title.
			courses.scrollToPosition(courses.getAdapter().getItemCount() - 1);
			return AppHost.texts(courses).contains("Budget basics");
		});
		AppHost.clickText(courses, "Budget basics");
		// The start came from the college tab's list, so the player's intent is read from the
		// college activity.
		SchoolCoursePlayerActivity player = openPlayer(college).get();
		AppHost.waitFor(() -> AppHost.texts(player.getWindow().getDecorView()).contains("Budget basics"));
		player.findViewById(R.id.course_zan).performClick();
		player.findViewById(R.id.course_fav).performClick();
		// Selected on both buttons shows the like and the favourite were accepted.
		AppHost.waitFor(() -> player.findViewById(R.id.course_zan).isSelected() && player.findViewById(R.id.course_fav).isSelected());
		// input_tips opens the input bar with input_edit and input_send.
		player.findViewById(R.id.input_tips).performClick();
		((EditText) player.findViewById(R.id.input_edit)).setText("Clear and useful");
		player.findViewById(R.id.input_send).performClick();
		// The new comment must show in the player's list, content_layout.
		AppHost.waitFor(() -> AppHost.texts(player.findViewById(R.id.content_layout)).contains("Clear and useful"));
		// The count text has spaces on both sides, " 1 ", as the player sets it.
		assertEquals(" 1 ", ((TextView) player.findViewById(R.id.comment_num_tv)).getText().toString());

		// opened again, the course shows what this user did
		player.finish();
		// Keeps the reopening more than 600 ms after the last start of the player.
		userPause();
		AppHost.clickText(courses, "Budget basics");
		SchoolCoursePlayerActivity again = openPlayer(college).get();
		// Both stay selected in a new player, so they come from the backend and not from the
		// earlier screen.
		AppHost.waitFor(() -> again.findViewById(R.id.course_zan).isSelected() && again.findViewById(R.id.course_fav).isSelected());
	}

	/**
	 * Sends a must-arrive message in the company chat, checking the mode chooser's place, the
	 * phone mode's path to the top-up screen with no times bought, and the stored message.
	 */
	@Test
	public void sendAMustArriveMessageToColleaguesInTheCompanyChatAndSeeItSent() throws Exception {
		// Bob is the other member; his id is the one the sent message must list as its receiver.
		JSONObject bob = backend.store.insert("users", new JSONObject().put("mobile", "13900001307").put("username", "13900001307").put("nickname", "Bob"));
		// Ann is the sender who logs in below.
		JSONObject ann = backend.store.insert("users", new JSONObject().put("mobile", "13900001306").put("username", "13900001306").put("nickname", "Ann"));
		// group_type 2 with parent_id "0" makes a top-level group; Bob is the creator and both are
		// members.
		JSONObject c = backend.store.insert("workgroups", new JSONObject().put("nickname", "Skyline").put("short_name", "Skyline").put("group_type", 2)
				.put("parent_id", "0").put("creator", bob.getString("id")).put("members", new org.json.JSONArray().put(bob.getString("id")).put(ann.getString("id"))));
		// The row's id is known only after insert, so group_id and company_id are set to it
		// afterwards.
		c.put("group_id", c.getString("id")).put("company_id", c.getString("id"));
		for (JSONObject u : new JSONObject[] { bob, ann })
			backend.store.insert("members", new JSONObject().put("company_id", c.getString("id")).put("uid", u.getString("id")).put("role", "employee").put("node_id", c.getString("id")));
		// Logging in as Ann makes Bob the only colleague to receive the message.
		Activity home = AppHost.logIn("13900001306");
		AppHost.tab(home, "联系人");
		shadowOf(Looper.getMainLooper()).idle();
		// The contacts list is scanned for the company row named "Skyline".
		RecyclerView contacts = home.findViewById(R.id.list);
		AppHost.waitFor(() -> {
			// Each position is scrolled to and the looper idled so its rows are bound before their
			// texts are read.
			for (int i = 0; contacts.getAdapter() != null && i < contacts.getAdapter().getItemCount(); i++) {
				contacts.scrollToPosition(i);
				shadowOf(Looper.getMainLooper()).idle();
				for (int r = 0; r < contacts.getChildCount(); r++) {
					// performClick returns true when a click listener ran, which ends the wait
					// with the company opened.
					if (AppHost.texts(contacts.getChildAt(r)).contains("Skyline")) return contacts.getChildAt(r).performClick();
				}
			}
			// Not found yet: the wait tries again with a fresh scan.
			return false;
		});
		// The screen that row starts is the company page.
		Activity company = AppHost.awaitNext(home);
		Activity chat = ringMustArriveBell(company);
		// The input box is the extension's edit text, used both for typing and for the position
		// check.
		EditText input = ((io.rong.imkit.RongExtension) chat.findViewById(R.id.rc_extension)).getInputEditText();
		// its chooser stands above the box
		android.view.View chooser = (android.view.View) chat.findViewById(R.id.chat_inner_message_mode).getParent();
		// The chooser has to be laid out before its position means anything.
		AppHost.waitFor(() -> chooser.getHeight() > 0);
		int[] at = new int[2], box = new int[2];
		chooser.getLocationInWindow(at);
		input.getLocationInWindow(box);
		// The chooser's bottom must be at or above the input box's top.
		assertTrue(at[1] + chooser.getHeight() <= box[1]);
		// phone calls are a bought quota (none bought): choosing them leads to the top-up screen
		AppHost.waitFor(() -> "0".equals(xtom.frame.util.PreferenceUtil.getString2(chat, "arrive_msg_num_" + ann.optString("id"))));
		// The package is added after the count is seen as "0", and is what the recharge list must
		// show.
		backend.store.insert("arrive_packages", new JSONObject().put("times", "30").put("money", "6"));
		// With no times bought, the phone mode leads to the top-up screen.
		chat.findViewById(R.id.chat_phone_mode).performClick();
		Activity recharge = AppHost.next(chat);
		// The screen must be the must-arrive recharge activity.
		assertTrue(recharge instanceof org.lanvavo.dingwork.messagearrive.ArriveMessageRechargeActivity);
		// its price rows, the server's packages: the calls each buys and what it costs
		AppHost.waitFor(() -> AppHost.listTexts(recharge.findViewById(R.id.recharge_price_list)).containsAll(java.util.Arrays.asList("30次", "6元")));
		// "in the app" it is
		chat.findViewById(R.id.chat_inner_message_mode).performClick();
		// The message text is what the test later looks for in the list and the store.
		input.setText("Quarter report due Friday");
		AppHost.findText(chat.findViewById(R.id.rc_extension), "Send").performClick();
		// The input is cleared at once when the message is sent.
		assertEquals("", input.getText().toString());
		// the sent must-arrive card shows in the chat's message list
		AppHost.waitFor(() -> AppHost.findText(chat.findViewById(R.id.rc_list), "Quarter report due Friday") != null);
		JSONObject sent = backend.store.first("arrive_messages", "content", "Quarter report due Friday");
		// The users field is a JSON-style list holding only Bob's id; the sender is not a
		// receiver.
		assertEquals("[" + bob.getString("id") + "]", sent.getString("users"));
		// Type "1" is the in-app mode chosen above; the phone mode is stored as "2" in later
		// tests.
		assertEquals("1", sent.getString("type"));
	}

	/**
	 * Android creates the content providers that the manifest declares when the app's process starts;
	 * Robolectric leaves that to the host, done here for those a test relies on.
	 */
	@SuppressWarnings("unchecked")
	private static void installProviders() throws Exception {
		// The providers are read from the package's manifest through PackageManager with
		// GET_PROVIDERS.
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
			// Each provider's class is loaded by name and created with its manifest info, so
			// authorities are set as on a device.
			Robolectric.buildContentProvider((Class<android.content.ContentProvider>) Class.forName(p.name)).create(p);
		}
	}

	/** The me tab's reward points row, as the user taps it. */
	private static RewardPointsActivity openPoints(String mobile) throws Exception {
		// Logs in and opens the me tab, the screen that holds the points row.
		Activity home = AppHost.logIn(mobile);
		AppHost.tab(home, "我");
		// Lets the tab switch finish before the row is found.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_jf).performClick();
		// The points page is the next screen that home starts.
		return (RewardPointsActivity) AppHost.awaitNext(home);
	}

	/** The points page's head, at the top of its list. */
	private static View pointsHeader(RewardPointsActivity points) {
		// The header is found as the list's first child once the list is at the top.
		RecyclerView page = points.findViewById(R.id.recyclerview);
		AppHost.waitFor(() -> {
			// Scrolled to the top each try, since recycling can put other rows first.
			page.scrollToPosition(0);
			shadowOf(Looper.getMainLooper()).idle();
			// The head row is the one holding R.id.record; a goods row would fail this check.
			return page.getChildCount() > 0 && page.getChildAt(0).findViewById(R.id.record) != null;
		});
		// Called after the wait, so child 0 is the header at this point.
		return page.getChildAt(0);
	}

	/** The college tab of the home screen, as the user taps it. */
	private Activity openCollege(String mobile) throws Exception {
		// The college tab is on the home screen, so home is returned, not a new screen.
		Activity home = AppHost.logIn(mobile);
		AppHost.tab(home, "学院");
		// The tab is ready once collegeSearch exists; tests then click it or other header views.
		AppHost.waitFor(() -> home.findViewById(R.id.collegeSearch) != null);
		return home;
	}

	/**
	 * Starts the course player the given screen asked for. On a device its first frame is drawn
	 * long before the course detail (asked for in onResume) arrives; the host does the same here.
	 */
	private static org.robolectric.android.controller.ActivityController<SchoolCoursePlayerActivity> openPlayer(Activity from) {
		// The screen's click queued this intent on its shadow; reading it here consumes it.
		Intent open = shadowOf(from).getNextStartedActivity();
		// create, start, postCreate, visible and resume bring the player up as on a device, with
		// the detail request sent from onResume.
		return Robolectric.buildActivity(SchoolCoursePlayerActivity.class, open).create().start().postCreate(null).visible().resume();
	}

	/** Searches the college for the word, and once its results show the title, opens the last; returns the search screen. */
	private static Activity openFound(Activity college, String word, String title) {
		// The search screen opens from the college tab's search button.
		college.findViewById(R.id.collegeSearch).performClick();
		Activity search = AppHost.awaitNext(college);
		EditText key = search.findViewById(R.id.collegeSearchEt);
		key.setText(word);
		// The search action runs the search as if the keyboard's search key was pressed.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView results = search.findViewById(R.id.collegeSearchResultRv);
		// Waits until the title is among the results, since the search returns asynchronously.
		AppHost.waitFor(() -> AppHost.texts(results).contains(title));
		// The last child is clicked; with one match that is the matching course, and the player's
		// intent stays queued for openPlayer.
		results.getChildAt(results.getChildCount() - 1).performClick();
		return search;
	}

	/** A screen drops a second start of one of the app's screens within 600 ms; a user is slower. */
	private static void userPause() throws InterruptedException {
		// 650 ms is 50 ms over the 600 ms window, so the next start counts as a new one.
		Thread.sleep(650);
	}

	/** The dialog the screen shows, if any (players of earlier tests still listen to the player's events). */
	private static android.app.Dialog buyDialog(Activity owner) {
		// ShadowDialog lists every dialog shown during the run, including ones of screens from
		// earlier tests.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.content.Context c = d.getContext();
			while (c != owner && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
			// Only a dialog whose context unwraps to this screen, and which is still showing, is
			// returned.
			if (c == owner && d.isShowing()) return d;
		}
		// No match means no buy dialog for this screen, which tests read as no offer.
		return null;
	}

	/** The wallet's third row, the coupons: scrolled to as a user does. */
	private static View couponRow(Activity wallet) {
		// Coupons are the wallet list's third row, adapter position 2.
		RecyclerView rows = wallet.findViewById(R.id.wallet_list);
		// Scrolled to first so the row is bound even on a short window.
		rows.scrollToPosition(2);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(2);
		// Null while the row is not yet bound; callers retry inside waitFor.
		return row == null ? null : row.itemView;
	}

	// A college banner's video opens its page (container_layout under a FrameLayout), and
	// the page's share sheet forwards it to the media account (the forward screen's emoji pager
	// holds MyGridView pages and ImageView dots).
	@Test
	public void aBannersVideoOpensAndItsShareForwardsItToMyMediaAccount() throws Exception {
		// The video page's full URL comes from H5UrlFactory and is given id 42, which the share
		// below repeats as zf_id.
		String video = org.lanvavo.dingwork.util.H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html") + "?id=42";
		// A banner of type "2" with info_type "2" opens the video page rather than a plain web
		// page.
		backend.store.insert("college_banners", new JSONObject().put("pic", "http://media.school.example/b2.png").put("url", video)
				.put("type", "2").put("info_type", "2"));
		Activity college = openCollege("13900001341");
		AppHost.waitFor(() -> {
			android.support.v4.view.ViewPager banner = college.findViewById(R.id.collegeTitleSwitchVp);
			// performClick returns true only when a click listener ran, so the wait lasts until
			// the banner page is bound and clickable.
			return banner != null && banner.getChildCount() > 0 && banner.getChildAt(0).performClick();
		});
		Activity page = AppHost.awaitNext(college);
		// The page has to load exactly the banner's URL.
		assertEquals(video, shadowOf(AppHost.webView(page)).getLastLoadedUrl());
		// The page asks for its share sheet with the video's id and title.
		AppHost.pageCalls(page, "h5ShowinforFlowShareView", new JSONObject().put("zf_id", "42").put("zf_title", "Five-minute stretch").put("_dscbstub", "cb").toString());
		shadowOf(Looper.getMainLooper()).idle();
		// temp0 in the latest dialog is the choice that forwards the video to my media account.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.temp0).performClick();
		Activity forward = AppHost.awaitNext(page);
		// The forward screen shows the title passed in zf_title.
		assertEquals("Five-minute stretch", ((TextView) forward.findViewById(R.id.tv_title)).getText().toString());
	}

	// Comment likes, college categories, the academy's search, must-arrive phone times.

	@Test
	public void likeACourseCommentAndTakeTheLikeBack() throws Exception {
		// One course with audio, so the player opens with its comment list.
		backend.store.insert("courses", new JSONObject().put("id", "c4").put("sid", "s4").put("title", "Hiring well")
				.put("titledesc", "Hiring well").put("sname", "Management").put("isvideo", "0").put("isebook", "0")
				.put("tags", new org.json.JSONArray()).put("audio_url", "http://media.school.example/c4.mp3"));
		// The comment's author, a second user; the liker is the user who logs in below.
		JSONObject ann = AppHost.user("13900001334", "Ann");
		// create_time is given as epoch seconds in a string.
		JSONObject comment = backend.store.insert("course_comments", new JSONObject().put("uid", ann.getString("id")).put("cid", "c4")
				.put("content", "Ask for examples").put("nickname", "Ann").put("create_time", "1767225600"));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity college = openCollege("13900001333");
		Activity search = openFound(college, "Hiring", "Hiring well");
		SchoolCoursePlayerActivity player = openPlayer(search).get();
		RecyclerView list = player.findViewById(R.id.content_layout);
		// The comment row loads after the course detail, so the wait is for its text.
		AppHost.waitFor(() -> AppHost.shownText(list, "Ask for examples") != null);
		// the user scrolls the list up to the comment and lets it settle (the screen's title shows above it), then taps its like
		View row = AppHost.rowOf(AppHost.shownText(list, "Ask for examples"));
		// Scrolls by the row's top so it reaches the top of the list, as a user's scroll would
		// leave it.
		list.scrollBy(0, row.getTop());
		shadowOf(Looper.getMainLooper()).idle();
		// ico_zan is the row's like icon.
		AppHost.touch(row.findViewById(R.id.ico_zan));
		// Liked shows the icon selected and the count "1".
		AppHost.waitFor(() -> commentLiked(list, "Ask for examples", true, "1"));
		// The like row, found by the liker's uid, must name the comment's id.
		assertEquals(comment.getString("id"), backend.store.first("comment_likes", "uid", backend.store.first("users", "mobile", "13900001333").getString("id")).getString("comment_id"));
		// again: the like is taken back
		View again = AppHost.rowOf(AppHost.shownText(list, "Ask for examples"));
		// The row is looked up again since the list may have rebound it; it is scrolled up again
		// before the touch.
		list.scrollBy(0, again.getTop());
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.touch(again.findViewById(R.id.ico_zan));
		// Taking the like back clears the selection and sets the count to "0".
		AppHost.waitFor(() -> commentLiked(list, "Ask for examples", false, "0"));
		// The predicate matches every row, so the table must be empty.
		assertTrue(backend.store.find("comment_likes", l -> true).isEmpty());
	}

	/** Whether the comment's row shows its like icon (un)selected with the count. */
	private static boolean commentLiked(RecyclerView list, String comment, boolean liked, String count) {
		// Null while the comment is not on screen, so callers' waits retry.
		TextView shown = AppHost.shownText(list, comment);
		if (shown == null) return false;
		View row = AppHost.rowOf(shown);
		// Both the icon's selection and the count text have to match.
		return row.findViewById(R.id.ico_zan).isSelected() == liked && count.equals(((TextView) row.findViewById(R.id.num_zan)).getText().toString());
	}

	/**
	 * A category in the college header lists only its own subjects, with their buyers and price,
	 * under its title.
	 */
	@Test
	public void aCategoryInTheCollegeHeaderListsItsSubjects() throws Exception {
		// the header's 职场 is the server's type 4
		backend.store.insert("college_subjects", new JSONObject().put("title", "Speaking up").put("type", "4").put("keytype", "1").put("price", "99").put("count", "12"));
		// keytype "2" is shown with a yearly price, "¥199/年" for this subject.
		backend.store.insert("college_subjects", new JSONObject().put("title", "Managing upward").put("type", "4").put("keytype", "2").put("price", "199").put("count", "3"));
		// Type "1" is another category, so "Team budgets" must not be listed.
		backend.store.insert("college_subjects", new JSONObject().put("title", "Team budgets").put("type", "1").put("keytype", "1").put("price", "59").put("count", "8"));
		Activity home = openCollege("13900001335");
		// The header's "职场" entry is found by its text.
		AppHost.clickText(home, "职场");
		Activity category = AppHost.awaitNext(home);
		RecyclerView list = category.findViewById(R.id.courseRv);
		// "12人购买" comes from "Speaking up"'s count of 12.
		AppHost.waitFor(() -> AppHost.listTexts(list).containsAll(java.util.Arrays.asList("Speaking up", "12人购买", "Managing upward", "¥199/年")));
		// Checked after the list has loaded, so the absence is real.
		assertTrue(!AppHost.listTexts(list).contains("Team budgets"));
		// The title is the category's name with "学院" added.
		assertEquals("职场学院", ((TextView) category.findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void theAcademysSearchIsReported() throws Exception {
		// Logs in, opens the academy from the college tab, and finishes its page load.
		Activity academy = openAcademy("13900001336");
		// the web view has loaded the academy's page (the company's, which can't be had here)
		assertTrue(shadowOf(AppHost.webView(academy)).getLastLoadedUrl().endsWith("/index/index2.html"));
		// The search bar shows only after a short delay, so it is fetched before moving the clock.
		View searchBar = academy.findViewById(R.id.search_lay2);
		// its search bar shows a moment later
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		// 400 ms of looper time is enough for the bar to show.
		assertTrue(searchBar.isShown());
		// its title bar holds its title, which the search hides
		assertTrue(AppHost.texts(academy.findViewById(R.id.layout_include)).contains("课堂"));
		// the search field waits out of sight until a finger starts the search on the bar
		EditText key = academy.findViewById(R.id.edit_txt);
		// The search results container; the web view with the results is added to it.
		android.view.ViewGroup results = academy.findViewById(R.id.search_web_lay);
		// Before the search, neither the field nor the results are shown.
		assertTrue(!key.isShown() && !results.isShown());
		// A finger on the bar starts the search mode.
		AppHost.touch(searchBar);
		// Starting the search hides the title and the bar.
		assertTrue(!academy.findViewById(R.id.text_title).isShown() && !searchBar.isShown());
		// the empty field shows no clear mark
		assertTrue(key.isShown() && !academy.findViewById(R.id.del_search).isShown());
		// The word has to reach both the action report and the search page's URL.
		key.setText("budget");
		// The action is taken from the field's own imeOptions through IME_MASK_ACTION, so whatever
		// key the field declares is pressed.
		key.onEditorAction(key.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		String me = backend.store.first("users", "mobile", "13900001336").getString("id");
		// The report row is written asynchronously, so the test waits for it by the user's id.
		AppHost.waitFor(() -> backend.store.first("action_reports", "uid", me) != null);
		// keytype "search" marks the report as a search.
		assertEquals("search", backend.store.first("action_reports", "uid", me).getString("keytype"));
		// the school's search page is asked for the word, over the academy's page
		View found = null;
		// The results container may hold more than one child; only the SDK web view is kept.
		for (int i = 0; i < results.getChildCount(); i++) if (results.getChildAt(i) instanceof com.tencent.smtt.sdk.WebView) found = results.getChildAt(i);
		// The web view's URL must end with the search page and keyword=budget.
		assertTrue(shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) found).getView()).getLastLoadedUrl().endsWith("sousuo/sousuo.html?keyword=budget"));
		// Sixteen ms lets one frame of layout run before the visible area is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		android.graphics.Rect shown = new android.graphics.Rect();
		// The results have to be visible over more than half the window's height.
		assertTrue(found.getGlobalVisibleRect(shown) && shown.height() > academy.getWindow().getDecorView().getHeight() / 2);
		// 取消 closes the search: the title is back, the field gone and the bar shows again
		AppHost.touch(AppHost.findText(academy.findViewById(R.id.search_lay_2), "取消"));
		// The title shows again at once after 取消.
		assertTrue(academy.findViewById(R.id.text_title).isShown());
		// The field hides at once.
		assertTrue(!key.isShown());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		// The bar comes back after 50 ms of looper time.
		assertTrue(searchBar.isShown());
	}

	/**
	 * Buys 30 phone times with the balance, then checks the times and the use record of an earlier
	 * phone message.
	 */
	@Test
	public void buyMustArrivePhoneTimesFromTheBalanceAndSeeTheTimesUsed() throws Exception {
		// A balance of 20.00 on the user row, enough for the 6-yuan package but not the 50-yuan
		// one.
		JSONObject me = CoreRoutes.signUp(backend.store, "13900001331").put("coin_num", "20.00");
		// a must-arrive message sent earlier by phone to two colleagues used two of the times
		backend.store.insert("arrive_messages", new JSONObject().put("uid", me.getString("id")).put("type", "2").put("users", "[7,8]")
				.put("content", "Fire drill at 3").put("create_time", "2026-12-01 09:00:00"));
		// The path opens the top-up screen with its two packages.
		Activity recharge = openPhoneTimes("13900001331");
		// The 30-time package is chosen by its row text.
		AppHost.clickText(recharge.findViewById(R.id.recharge_price_list), "30次");
		// pay opens the pay-type dialog.
		recharge.findViewById(R.id.paybtn).performClick();
		// by the balance, which the pay dialog offers first
		payDialog(recharge).findViewById(R.id.ok_btn).performClick();
		// The screen shows the user's times, 30 after the purchase.
		AppHost.waitFor(() -> "30".equals(((TextView) recharge.findViewById(R.id.moneytxt)).getText().toString()));
		// 20.00 minus the package's 6 leaves 14.00 in the user row.
		assertEquals("14.00", me.getString("coin_num"));
		// arrive_phone_times on the user row is 30.
		assertEquals("30", me.getString("arrive_phone_times"));

		// Keeps the next start more than 600 ms after the last.
		userPause();
		recharge.findViewById(R.id.button_title_right).performClick();
		Activity used = AppHost.awaitNext(recharge);
		// "使用2次" counts the two receivers in users [7,8], and the row shows the message's stored
		// create_time.
		AppHost.waitFor(() -> AppHost.listTexts(used.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("使用2次", "2026-12-01 09:00:00")));
	}

	@Test
	public void aPackageDearerThanTheBalanceLeadsToTheWalletAndBuysNothing() throws Exception {
		// 20.00 is less than the 250-time package's 50.
		JSONObject me = CoreRoutes.signUp(backend.store, "13900001332").put("coin_num", "20.00");
		Activity recharge = openPhoneTimes("13900001332");
		// The dearer package is chosen.
		AppHost.clickText(recharge.findViewById(R.id.recharge_price_list), "250次");
		recharge.findViewById(R.id.paybtn).performClick();
		View ok = payDialog(recharge).findViewById(R.id.ok_btn);
		// Too little balance makes the ok button read "余额不足，去充值".
		assertEquals("余额不足，去充值", ((TextView) ok).getText().toString());
		ok.performClick();
		// The button opens the wallet top-up screen instead of paying.
		assertEquals(WalletActivity.class, AppHost.awaitNext(recharge).getClass());
		// The balance stays at 20.00.
		assertEquals("20.00", me.getString("coin_num"));
		// No times were bought: the row has no arrive_phone_times, read here as "0".
		assertEquals("0", me.optString("arrive_phone_times", "0"));
	}

	/** Me → wallet → 必达次数, with its packages of phone times listed. */
	private Activity openPhoneTimes(String mobile) throws Exception {
		// Two packages, inserted before login, so the top-up list has 30 and 250 times.
		backend.store.insert("arrive_packages", new JSONObject().put("times", "30").put("money", "6"));
		backend.store.insert("arrive_packages", new JSONObject().put("times", "250").put("money", "50"));
		Activity home = AppHost.logIn(mobile);
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		MyWalletListActivity wallet = (MyWalletListActivity) AppHost.awaitNext(home);
		RecyclerView rows = wallet.findViewById(R.id.wallet_list);
		// The wallet list's second row, adapter position 1, is the must-arrive times row.
		AppHost.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
		// The row's content_layout opens the top-up screen.
		rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_layout).performClick();
		Activity recharge = AppHost.awaitNext(wallet);
		// The list is loaded once "250次" shows.
		AppHost.waitFor(() -> AppHost.texts(recharge.findViewById(R.id.recharge_price_list)).contains("250次"));
		return recharge;
	}

	private static View payDialog(Activity screen) {
		// Commits pending fragment transactions so the dialog fragment can be found.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment")).getView();
	}

	@Test
	public void payingForMustArriveTimesBeforeChoosingAPackageDoesNothing() throws Exception {
		Activity recharge = openPhoneTimes("13900001336");
		View pay = recharge.findViewById(R.id.paybtn);
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
			pay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// No fragment under the pay dialog's tag means nothing was offered.
		assertEquals(null, ((android.support.v4.app.FragmentActivity) recharge).getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment"));
	}

	// A must-arrive message by phone uses one of the bought times a receiver.
	@Test
	public void aMustArriveMessageByPhoneUsesOneOfMyTimesAReceiver() throws Exception {
		// Ann has 3 bought phone times on her row.
		JSONObject ann = AppHost.user("13900001342", "Ann").put("arrive_phone_times", "3");
		AppHost.company("Skyline", AppHost.user("13900001343", "Bob"), ann);
		// openCompany goes from home to the company page for "Skyline".
		Activity home = AppHost.logIn("13900001342"), company = AppHost.openCompany(home, "Skyline");
		// the must-arrive bell, by phone, to Bob
		Activity chat = ringMustArriveBell(company);
		EditText input = ((io.rong.imkit.RongExtension) chat.findViewById(R.id.rc_extension)).getInputEditText();
		// The chat stores the times left under "arrive_msg_num_" plus Ann's id; "3" shows the chat
		// has loaded them.
		AppHost.waitFor(() -> "3".equals(xtom.frame.util.PreferenceUtil.getString2(chat, "arrive_msg_num_" + ann.optString("id"))));
		// Phone mode, with times bought, stays in the chat instead of opening the top-up.
		chat.findViewById(R.id.chat_phone_mode).performClick();
		input.setText("Fire drill at 3");
		AppHost.findText(chat.findViewById(R.id.rc_extension), "Send").performClick();
		// The message is stored once the send reaches the backend.
		AppHost.waitFor(() -> backend.store.first("arrive_messages", "content", "Fire drill at 3") != null);
		// Me → wallet: its 必达次数 shows the times left, and so does the row's page
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		Activity wallet = AppHost.awaitNext(home);
		RecyclerView rows = wallet.findViewById(R.id.wallet_list);
		// One receiver used one time: 3 minus 1 leaves 2 in the wallet's second row.
		AppHost.waitFor(() -> rows.isShown() && "2".equals(((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content)).getText().toString()));
		rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_layout).performClick();
		Activity recharge = AppHost.awaitNext(wallet);
		// The top-up screen shows the same 2.
		AppHost.waitFor(() -> "2".equals(((TextView) recharge.findViewById(R.id.moneytxt)).getText().toString()));
		// its use record (使用记录) dates the send today
		userPause();
		recharge.findViewById(R.id.button_title_right).performClick();
		Activity used = AppHost.awaitNext(recharge);
		// Today's date in the yyyy-MM-dd form, with a fixed locale so digits and order do not
		// depend on the device.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
		// A use row starting with today's date is the send just made.
		AppHost.waitFor(() -> AppHost.listTexts(used.findViewById(R.id.list)).stream().anyMatch(t -> t.startsWith(today)));
	}

	/** The company page's group chat, with the must-arrive bell at the end of its input bar tapped. */
	private static Activity ringMustArriveBell(Activity company) {
		// The company page's group chat button queues the chat's intent.
		company.findViewById(R.id.group_chat_lay).performClick();
		// The chat is started from that intent through AppHost.
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(company).getNextStartedActivity());
		AppHost.waitFor(() -> chat.findViewById(R.id.rc_extension) != null);
		// The input bar is the edit text's parent in the extension.
		android.view.ViewGroup bar = (android.view.ViewGroup) ((io.rong.imkit.RongExtension) chat.findViewById(R.id.rc_extension)).getInputEditText().getParent();
		// The bell is the bar's last child.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		return chat;
	}

	// Must-arrive times, 其他: its 支付 stays off until a number of times is typed.
	@Test
	public void otherMustArriveTimesPayWaitsForANumber() throws Exception {
		// The top-up screen with its two packages and its Other price entry.
		Activity recharge = openPhoneTimes("13900001351");
		AppHost.scrollToAndClick(recharge.findViewById(R.id.recharge_price_list), "Other price");
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog for another number of times is the fragment tagged "ShareDialogFragment".
		View other = ((DialogFragment) ((android.support.v4.app.FragmentActivity) recharge).getSupportFragmentManager().findFragmentByTag("ShareDialogFragment")).getView();
		// With no number typed, pay is off.
		assertTrue(!other.findViewById(R.id.paybtn).isEnabled());
		((EditText) other.findViewById(R.id.edittext)).setText("12");
		// Typing "12" turns pay on.
		assertTrue(other.findViewById(R.id.paybtn).isEnabled());
	}

	// The wallet's other amount: a decimal point typed first is no amount yet, and 支付 stays off.
	@Test
	public void aDecimalPointTypedFirstAsTheWalletsOtherAmountKeepsPayOff() throws Exception {
		// A new user's wallet, where the other-amount slot is the one tested.
		Activity home = AppHost.logIn("13900001396");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		MyWalletListActivity list = (MyWalletListActivity) AppHost.awaitNext(home);
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.wallet_list)).contains("0.00"));
		list.findViewById(R.id.content_layout).performClick();
		WalletActivity wallet = (WalletActivity) AppHost.awaitNext(list);
		// The other-amount slot, num_lay_qita, shows once the wallet has loaded.
		AppHost.waitFor(() -> wallet.findViewById(R.id.num_lay_qita).isShown());
		AppHost.touch(wallet.findViewById(R.id.num_lay_qita));
		shadowOf(Looper.getMainLooper()).idle();
		// The amount dialog is the fragment tagged "ShareDialogFragment".
		View other = ((DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment")).getView();
		((EditText) other.findViewById(R.id.edittext)).setText(".");
		shadowOf(Looper.getMainLooper()).idle();
		// "." alone must not close the dialog.
		assertTrue(other.isShown());
		// Pay stays off for ".".
		assertTrue(!other.findViewById(R.id.paybtn).isEnabled());
		((EditText) other.findViewById(R.id.edittext)).setText(".5");
		// ".5" is a real amount, so pay turns on.
		assertTrue(other.findViewById(R.id.paybtn).isEnabled());
	}

	// A lesson with a video shows the player's video button, which opens its video page.
	@Test
	public void theNextLessonsVideoButtonOpensItsVideoPage() throws Exception {
		// The first course has no video, isvideo "0".
		backend.store.insert("courses", new JSONObject().put("id", "c10").put("sid", "s10").put("title", "Pricing").put("titledesc", "Pricing").put("sname", "Sales")
				.put("isvideo", "0").put("audio_url", "http://media.school.example/c10.mp3"));
		// The second course, in the same subject s10, has isvideo "1" and a video_url.
		backend.store.insert("courses", new JSONObject().put("id", "c11").put("sid", "s10").put("title", "Discounts").put("sname", "Sales")
				.put("isvideo", "1").put("video_url", "http://media.school.example/c11.mp4").put("audio_url", "http://media.school.example/c11.mp3"));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity college = openCollege("13900001352");
		Activity search = openFound(college, "Pricing", "Pricing");
		SchoolCoursePlayerActivity player = openPlayer(search).get();
		View rows = player.findViewById(R.id.content_layout); // the player's controls stand in the list's head row
		// player_next is enabled once the subject's lessons are loaded.
		AppHost.waitFor(() -> rows.findViewById(R.id.player_next).isEnabled());
		// The first lesson has no video, so video_play is hidden.
		assertTrue(!rows.findViewById(R.id.video_play).isShown());
		AppHost.touch(rows.findViewById(R.id.player_next));
		// After next, the c11 lesson has a video, so its button shows.
		AppHost.waitFor(() -> rows.findViewById(R.id.video_play).isShown());
		AppHost.touch(rows.findViewById(R.id.video_play));
		// The video page's intent is read from the player's shadow without starting it.
		Intent video = shadowOf(player).getNextStartedActivity();
		assertEquals(org.lanvavo.dingwork.activity.SchoolWebActivity.class.getName(), video.getComponent().getClassName());
		// The URL's id is c11, the lesson with the video.
		assertTrue(video.getStringExtra("weburl"), video.getStringExtra("weburl").contains("playAudio/playVideo2.html?id=c11"));
	}

	// A finger's pull on the academy's page asks the page to reload it.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aPullOnTheAcademysPageReloadsIt() throws Exception {
		// Opens the academy on a 360 by 640 dp window, the size set on this test.
		Activity academy = openAcademy("13900001353");
		shadowOf(Looper.getMainLooper()).idle();
		View header = academy.findViewById(R.id.refresh_textview);
		View page = academy.findViewById(R.id.webview), window = academy.getWindow().getDecorView();
		int[] at = new int[2];
		page.getLocationInWindow(at);
		// The finger starts at the page's centre, a fifth of the way down.
		float x = at[0] + page.getWidth() / 2f, y = at[1] + page.getHeight() / 5f;
		long t = android.os.SystemClock.uptimeMillis();
		// Touches go to the decor view so the pull view gets them as from a real finger.
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Fifteen moves of 20 px, 20 ms apart, pull 300 px in total; at i equal to 6 the finger is
		// 120 px down.
		for (int i = 1; i <= 15; i++) {
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + 20 * i, 0));
			// the pull's start shows its arrow and word over the page it moves down
			if (i == 6) assertTrue(page.getTop() > 0 && header.isShown() && AppHost.texts((View) header.getParent()).contains("下拉刷新")
					&& ((android.widget.ImageView) academy.findViewById(R.id.refresh_arrow)).getDrawable() != null);
		}
		// The up at 300 px below the start ends the pull.
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 320, android.view.MotionEvent.ACTION_UP, x, y + 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The app asks the page to reload by calling its h5RefreshData function.
		assertTrue(AppHost.toPage(academy).contains("window[\"h5RefreshData\"]"));
		// The page answers that the refresh succeeded.
		AppHost.pageCalls(academy, "h5RefreshCompleted", new JSONObject().put("refresh_success", true).put("_dscbstub", "cb").toString());
		// The header then shows "刷新成功".
		AppHost.waitFor(() -> AppHost.texts((View) header.getParent()).contains("刷新成功"));
	}

	/** Logs in, opens the academy from the college tab's button, and lets its page finish loading. */
	private Activity openAcademy(String mobile) throws Exception {
		Activity home = openCollege(mobile);
		// collegeTitleAlreadyBuy, on the college tab, opens the academy.
		AppHost.waitFor(() -> home.findViewById(R.id.collegeTitleAlreadyBuy) != null);
		home.findViewById(R.id.collegeTitleAlreadyBuy).performClick();
		Activity academy = AppHost.awaitNext(home);
		android.webkit.WebView web = AppHost.webView(academy);
		// onPageFinished is called with the last loaded URL, as when the page has loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return academy;
	}

	// The college tab's list stands in its pull view, so a finger's pull on it starts the tab's refresh,
	// which reloads what colleagues are learning.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aPullOnTheCollegeTabRefreshesIt() throws Exception {
		// A colleague and the logged-in user in one company.
		JSONObject mate = AppHost.user("13900001354", "李一");
		AppHost.company("青云科技", mate, AppHost.user("13900001355", "王二"));
		backend.store.insert("courses", new JSONObject().put("id", "c12").put("sid", "s12").put("title", "Time management"));
		backend.store.insert("college_banners", new JSONObject().put("pic", "http://media.school.example/b1.png").put("type", "1"));
		Activity home = openCollege("13900001355");
		RecyclerView list = home.findViewById(R.id.list);
		// The list has loaded before the learned row is added, so the colleague's line can only
		// come from the refresh.
		AppHost.waitFor(() -> list.getChildCount() > 0);
		// Inserted after the first load: the test needs the refresh to fetch it.
		backend.store.insert("course_learned", new JSONObject().put("uid", mate.getString("id")).put("cid", "c12"));
		View window = home.getWindow().getDecorView();
		int[] at = new int[2];
		list.getLocationInWindow(at);
		// The finger starts 10 px below the list's top, at its middle.
		float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
		long t = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 20 px pull the list 100 px.
		for (int i = 1; i <= 5; i++)
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + 20 * i, 0));
		// the pull moves the list down over its header
		assertTrue(home.findViewById(R.id.contentView).getTop() > 0 && home.findViewById(R.id.refreshlay).isShown());
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y + 100, 0));
		// Right after the finger lifts, the header reads "正在刷新".
		assertEquals("正在刷新", ((TextView) home.findViewById(R.id.refresh_textview)).getText().toString());
		// The refresh brings the colleague's line.
		AppHost.waitFor(() -> AppHost.shownText(window, "李一 正在学习《Time management》") != null);
	}

	// The banner row shows the served banners' pictures with a dot for each, and a touch opens the shown one
	@Test
	public void theCollegeTabShowsItsServedBannersAndATouchOpensOne() throws Exception {
		for (String name : new String[] {"b1", "b2"}) {
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			// A blank 360 by 150 PNG is served for each banner.
			android.graphics.Bitmap.createBitmap(360, 150, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
			// The object's key matches the path of the banner's pic.
			backend.store.insert("oss_objects", new JSONObject().put("key", "banner/" + name + ".png").put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
			// Each banner's url is the page its touch must open.
			backend.store.insert("college_banners", new JSONObject().put("pic", "http://bucket.storage.example/banner/" + name + ".png")
					.put("url", "http://school.example/" + name + ".html").put("type", "1"));
		}
		Activity home = openCollege("13900001351");
		android.support.v4.view.ViewPager banner = home.findViewById(R.id.collegeTitleSwitchVp);
		// The shown page has a drawable, so the picture has loaded.
		AppHost.waitFor(() -> banner.isShown() && shownPage(banner) != null && shownPage(banner).getDrawable() != null);
		// The shown page fills the pager's width.
		assertTrue(banner.getHeight() > 0 && shownPage(banner).getWidth() == banner.getWidth());
		android.view.ViewGroup dots = home.findViewById(R.id.collegeTitlePointContainer);
		// Two banners give two dots.
		assertEquals(2, dots.getChildCount());
		// The second dot has a width, so both are laid out.
		assertTrue(dots.isShown() && dots.getChildAt(1).getWidth() > 0);
		// The shown banner comes from the pager's current item: item 0 gives b1, item 1 gives b2,
		// item 2 gives b1 again.
		String shown = "http://school.example/b" + (banner.getCurrentItem() % 2 + 1) + ".html";
		AppHost.touch(shownPage(banner));
		// The touch queues the page's start on home.
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(org.lanvavo.dingwork.activity.SchoolWebActivity.class.getName(), page.getComponent().getClassName());
		// The weburl extra has to be the shown banner's url.
		assertEquals(shown, page.getStringExtra("weburl"));
	}

	// A page opened from a banner plays its list of lessons; its next plays the lesson after the one that plays, its previous the one before.
	@Test
	public void aBannersPagePlaysTheNextLessonOnNextAndThePreviousOnPrevious() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(360, 150, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		backend.store.insert("oss_objects", new JSONObject().put("key", "banner/b3.png").put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
		backend.store.insert("college_banners", new JSONObject().put("pic", "http://bucket.storage.example/banner/b3.png")
				.put("url", "http://school.example/b3.html").put("type", "1"));
		// Playback from the page goes through the audio service.
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity home = openCollege("13900001357");
		android.support.v4.view.ViewPager banner = home.findViewById(R.id.collegeTitleSwitchVp);
		AppHost.waitFor(() -> banner.isShown() && shownPage(banner) != null && shownPage(banner).getDrawable() != null);
		// The single banner opens the page that receives the play-list call.
		AppHost.touch(shownPage(banner));
		Activity page = AppHost.awaitNext(home);
		org.json.JSONArray lessons = new org.json.JSONArray();
		for (String lesson : new String[] {"l1", "l2", "l3"})
			lessons.put(new JSONObject().put("url", "http://media.school.example/" + lesson + ".mp3").put("title", lesson).put("extraInfo", new JSONObject().put("cid", lesson)));
		// currentIndex "1" counts from zero, so l2 plays first.
		AppHost.pageCalls(page, "h5AudioPlayList", new JSONObject().put("playlist", lessons).put("currentIndex", "1").put("audioSource", "Academy").put("_dscbstub", "cb").toString());
		AppHost.waitFor(() -> playing(page).contains("l2.mp3"));
		// Next from l2 plays l3.
		AppHost.pageCalls(page, "h5AudioPlayNext", new JSONObject().put("_dscbstub", "cb").toString());
		AppHost.waitFor(() -> playing(page).contains("l3.mp3"));
		// Previous from l3 plays l2.
		AppHost.pageCalls(page, "h5AudioPlayPrevious", new JSONObject().put("_dscbstub", "cb").toString());
		AppHost.waitFor(() -> playing(page).contains("l2.mp3"));
	}

	/** What the page is told plays when it asks (the page's part). */
	private static String playing(Activity page) {
		try {
			// The page asks what plays, using "now" as its callback name.
			AppHost.pageCalls(page, "h5AudioCurrentPlayItem", new JSONObject().put("_dscbstub", "now").toString());
		} catch (Exception e) {
			// JSONObject.put declares JSONException, rethrown unchecked so the helper can sit
			// inside a lambda.
			throw new IllegalStateException(e);
		}
		// The app's answer to the page is what the callers search for the file name.
		return AppHost.toPage(page);
	}

	/** The banner's page that stands in its window (the pager's current one). */
	private static android.widget.ImageView shownPage(android.support.v4.view.ViewPager pager) {
		// Children of a ViewPager keep their own lefts; the one at the pager's scrollX is the one
		// in view.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).getWidth() > 0) return (android.widget.ImageView) pager.getChildAt(i);
		// Null while no page has been laid out at the scroll position.
		return null;
	}

	// The coupon row (the wallet's third) holds its count alone, so a finger on its middle opens the coupons.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFingerOnTheWalletsCouponRowOpensMyCoupons() throws Exception {
		// A new user, so the coupon row shows "无".
		Activity home = AppHost.logIn("13900001361");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.touch(home.findViewById(R.id.manage_wallet));
		MyWalletListActivity wallet = (MyWalletListActivity) AppHost.awaitNext(home);
		// the list shows once the wallet's numbers are back
		AppHost.waitFor(() -> couponRow(wallet) != null && couponRow(wallet).isShown() && AppHost.texts(couponRow(wallet)).contains("无"));
		// A touch on the row's middle opens my coupons.
		AppHost.touch(couponRow(wallet));
		assertEquals(MyCouponActivity.class, AppHost.awaitNext(wallet).getClass());
	}

	// The must-arrive top-up from the wallet shows its own title bar and pay button, not the other path's.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theMustArriveTopUpShowsOneBackButtonAndOnePayButton() throws Exception {
		// The top-up screen on a 360 by 640 dp window.
		Activity recharge = openPhoneTimes("13900001391");
		int backs = 0, pays = 0;
		// Of the two back buttons, only the one on this screen's title bar may show.
		for (int id : new int[] {R.id.button_title_left, R.id.button_title_left2}) if (recharge.findViewById(id).isShown()) backs++;
		// Of the two pay buttons, only one may show.
		for (int id : new int[] {R.id.paybtn, R.id.paybtn2}) if (recharge.findViewById(id).isShown()) pays++;
		assertEquals(1, backs);
		assertEquals(1, pays);
	}

	// A course row keeps its own height in the search's list, so two found courses both stand on the window.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCollegeSearchWithTwoResultsShowsBothOnTheWindow() throws Exception {
		// Two courses in one subject, both with "e" in their title.
		for (String[] c : new String[][] {{"c13", "Leading meetings"}, {"c14", "Running reviews"}})
			backend.store.insert("courses", new JSONObject().put("id", c[0]).put("sid", "s13").put("title", c[1]).put("titledesc", c[1])
					.put("sname", "Management").put("isvideo", "0").put("isebook", "0").put("tags", new org.json.JSONArray()));
		Activity college = openCollege("13900001392");
		AppHost.touch(college.findViewById(R.id.collegeSearch));
		Activity search = AppHost.awaitNext(college);
		EditText key = search.findViewById(R.id.collegeSearchEt);
		// "e" matches both titles.
		key.setText("e");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView results = search.findViewById(R.id.collegeSearchResultRv);
		AppHost.waitFor(() -> AppHost.texts(results).contains("Leading meetings"));
		// each course's title stands whole on the window
		int[] at = new int[2];
		for (String title : new String[] {"Leading meetings", "Running reviews"}) {
			// row finds the result row with the title, and its own title text is checked.
			TextView shown = AppHost.findText(AppHost.row(results, title), title);
			shown.getLocationInWindow(at);
			// Each title must be fully inside the window.
			assertTrue(title + " at " + at[1], shown.isShown() && at[1] >= 0 && at[1] + shown.getHeight() <= search.getWindow().getDecorView().getHeight());
		}
	}

	// The radio opened offline hides its share button; a retry once the network is back brings it back.
	@Test
	public void theRadioStationOpenedOfflineSharesAgainAfterARetry() throws Exception {
		backend.store.insert("radio_items", new JSONObject().put("radioid", "9").put("date", "2026-12-17").put("cid", "c1").put("title", "Morning brief")
				.put("audio", "http://media.school.example/r1.mp3").put("audio_type", "1"));
		AppHost.serveBinding(com.brirobex.audio.AudioService.class);
		Activity home = AppHost.logIn("13900010973");
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The network info is kept to be put back later.
		android.net.NetworkInfo online = net.getActiveNetworkInfo();
		// No active network means offline.
		shadowOf(net).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent("com.brirobex.audio.lay").putExtra("courseType", "1"));
		Activity radio = AppHost.awaitNext(home);
		// Offline, the share button is GONE.
		assertEquals(View.GONE, radio.findViewById(R.id.share).getVisibility());
		// The network is restored before the retry.
		shadowOf(net).setActiveNetworkInfo(online);
		// replyTv is the retry control.
		radio.findViewById(R.id.replyTv).performClick();
		AppHost.waitFor(() -> AppHost.listTexts(radio.findViewById(R.id.radioStationRv)).contains("Morning brief"));
		// After the programmes load, share is visible again.
		assertEquals(View.VISIBLE, radio.findViewById(R.id.share).getVisibility());
	}

	// The wallet's package slots that the shop leaves empty.
	@Test
	public void aTapOnAnEmptyPackageSlotKeepsTheWalletOpenWithPayOff() throws Exception {
		// Two packages leave the third slot empty.
		backend.store.insert("coin_goods", new JSONObject().put("id", "g1").put("coin_num", "60").put("price", 6));
		backend.store.insert("coin_goods", new JSONObject().put("id", "g2").put("coin_num", "300").put("price", 30));
		Activity home = AppHost.logIn("13900011131");
		AppHost.tab(home, "我");
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.manage_wallet).performClick();
		MyWalletListActivity list = (MyWalletListActivity) AppHost.awaitNext(home);
		AppHost.waitFor(() -> AppHost.texts(list.findViewById(R.id.wallet_list)).contains("0.00"));
		list.findViewById(R.id.content_layout).performClick();
		WalletActivity wallet = (WalletActivity) AppHost.awaitNext(list);
		// "300" in the second slot means the packages have loaded.
		AppHost.waitFor(() -> "300".equals(((TextView) wallet.findViewById(R.id.num_txt_2)).getText().toString()));
		// the third slot holds no package
		View third = wallet.findViewById(R.id.num_lay_3);
		// The empty slot is still laid out and shown.
		assertTrue(third.isShown() && third.getWidth() > 0 && third.getHeight() > 0);
		AppHost.touch(third);
		// A touch on it must neither close the wallet nor turn pay on.
		assertTrue(!wallet.isFinishing() && !wallet.findViewById(R.id.paybtn).isEnabled());
	}

	// A college page that a push opens while no screen of the app is open goes back to the college tab when the user closes it.
	@Test
	public void aCollegePageOpenedFromAPushClosesOntoTheCollegeTab() throws Exception {
		// The user's login is kept, as after the app was used before.
		AppHost.logIn("13900011260");
		// Android ends the app in the background and the push starts it again with no screen open; the list of
		// open screens outlives a test here, so it is emptied as a new process has it
		xtom.frame.ActivityRegistry.getActivities().clear();
		// The application's started intents are drained so the next one read is the page's.
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before
		}
		// nothing in the app opens a page from a push through openSubjectDetails yet, so the test does
		org.lanvavo.dingwork.activity.SchoolWebActivity.openSubjectDetails(app, "http://school.example/subject.html", true, 0);
		// The page is started from the intent openSubjectDetails queued on the application.
		Activity page = AppHost.start(org.lanvavo.dingwork.activity.SchoolWebActivity.class, shadowOf(app).getNextStartedActivity());
		// The back button closes the page.
		AppHost.touch(page.findViewById(R.id.button_title_left));
		assertTrue(page.isFinishing());
		// With no other screen open, closing starts the home screen.
		Activity home = AppHost.awaitNext(page);
		assertTrue(home instanceof org.lanvavo.dingwork.activity.FirstPageActivity);
		// The college tab's search button shows with a height, so home opened on the college tab.
		AppHost.waitFor(() -> home.findViewById(R.id.collegeSearch) != null && home.findViewById(R.id.collegeSearch).getHeight() > 0);
	}
}
