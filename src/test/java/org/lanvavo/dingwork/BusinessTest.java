/*
 * Robolectric tests that drive the app's business screens against an in-process Backend. Each test
 * seeds rows into backend.store tables, logs a user in through AppHost, and walks the screens with
 * clicks, synthetic touches and calls made as the web pages' bridge would make them. It then
 * checks both what the views show and which rows the app's own requests left in the store. setUp
 * empties the store, drops the LocalBroadcastManager singleton and inserts the work-tab customer
 * app, and settle calls AppHost.end after every test. Private helpers hold the navigation several
 * tests share and the seeding of common rows, and rows handed back by store.insert are the stored
 * rows, so tests change them with put and read the app's updates off them.
 */
package org.lanvavo.dingwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.infostream.activity.ExportBusinessActivity;
import org.lanvavo.dingwork.infostream_business.activity.SearchBusinessInfoActivity;
import org.lanvavo.dingwork.mediaaccount.activity.AgreementActivity;
import org.lanvavo.dingwork.mediaaccount.activity.CreateGuideActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.activity.SendMediaArticleActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.CoreRoutes;

/** The business part: media accounts, CRM customers from the phone book, the business directory and its paid export. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
	/**
	 * Set anew in setUp from AppHost.backend(). Because setUp clears the store first, counts such
	 * as find(...).size() start from zero in every test.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppHost.backend();
		// The clear has to come before the insert below. In the other order the
		// customer-management row would be wiped, and every test that reaches customers through
		// customerManagement would find no such app on the work tab.
		backend.store.clear();
		// a new process has none of the last test's local broadcast receivers (the last home screen's)
		org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
		// customer management (客户管理) on the work tab
		backend.store.insert("apps", new JSONObject().put("name", "客户管理").put("url", "customer").put("groups", "办公").put("sort", "1").put("default", "1"));
	}

	/**
	 * Runs after every test, also when an assertion failed, so AppHost.end always runs before the
	 * next test's setUp takes the backend again.
	 */
	@org.junit.After
	public void settle() {
		AppHost.end();
	}

	/**
	 * Following from another account's page: the follow button's label changes, a second opening
	 * of the same page shows one fan, and the page owner's visits are recorded in media_visits.
	 */
	@Test
	public void followAnotherMediaAccountAndItCountsAsAFan() throws Exception {
		// The first mobile is the user who logs in, the second the owner of the page that opens.
		PersonalMediaActivity page = othersMediaPage("13900000002", "13900000003");
		page.findViewById(R.id.tv_care).performClick();
		// Waiting for the label 已关注 means the follow request has been answered; reopening earlier
		// could load the fan count before the follow is stored and show 0.
		AppHost.waitFor(() -> "已关注".equals(((TextView) page.findViewById(R.id.tv_care)).getText().toString()));
		// Started again with the first page's own intent, so it asks for the same account and
		// reads the fan count afresh rather than from the first page's views.
		PersonalMediaActivity again = AppHost.start(PersonalMediaActivity.class, page.getIntent());
		AppHost.waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tv_count_fans)).getText().toString()));
		// Visits are looked up by the page owner's user id. Each of the two openings, the helper's
		// and the restart above, accounts for one, so the count must reach 2; >= tolerates extra
		// loads.
		assertTrue(backend.store.find("media_visits", v -> v.optString("user_id").equals(backend.store.first("users", "mobile", "13900000003").optString("id"))).size() >= 2);
	}

	/**
	 * Likes two articles on another account's page one after the other. It then checks that the
	 * store holds one praise row per like and that a fresh opening of the page still shows a like.
	 */
	@Test
	public void likeTwoArticlesOfAnotherMediaAccount() throws Exception {
		PersonalMediaActivity page = othersMediaPage("13900000051", "13900000052", "Spring tea", "Autumn tea");
		for (String title : new String[] {"Spring tea", "Autumn tea"}) {
			// shownRow scrolls the list until the title is on screen and returns its whole row, so
			// the like button found next belongs to that article.
			android.view.View row = shownRow(page.findViewById(R.id.rv), title);
			row.findViewById(R.id.tv_zan).performClick();
			// Each like waits for its own counter to read 1 before the loop moves on, so the
			// second click never races the first request.
			AppHost.waitFor(() -> "1".equals(((TextView) row.findViewById(R.id.tv_zan)).getText().toString()));
		}
		// Exactly two rows, one per article; a click counted twice would make three.
		assertEquals(2, backend.store.find("media_praises", p -> true).size());
		// opened again, the page shows both liked
		PersonalMediaActivity again = AppHost.start(PersonalMediaActivity.class, page.getIntent());
		// Only the second article is checked on the reopened page; its counter of 1 can only come
		// from what the backend stored, since this page never saw the click.
		AppHost.waitFor(() -> "1".equals(((TextView) shownRow(again.findViewById(R.id.rv), "Autumn tea").findViewById(R.id.tv_zan)).getText().toString()));
	}

	/**
	 * Blocking from the page's menu: the menu item reads 拉黑, a confirmation follows, the follow
	 * button turns to 解除拉黑, and the menu opened again offers 解除拉黑 in the same place.
	 */
	@Test
	public void blockAnotherMediaAccountFromItsPage() throws Exception {
		PersonalMediaActivity page = othersMediaPage("13900000053", "13900000054", "Spring tea");
		AppHost.touch(page.findViewById(R.id.iv_right));
		// getLatestDialog returns the most recently shown dialog, so the menu is read right after
		// the touch, before the confirmation becomes the latest.
		android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("拉黑", ((TextView) menu.findViewById(R.id.tv_lh)).getText().toString());
		menu.findViewById(R.id.tv_lh).performClick();
		// The confirmation is a second dialog; its ok button is looked up on that dialog's window.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> "解除拉黑".equals(((TextView) page.findViewById(R.id.tv_care)).getText().toString()));
		AppHost.touch(page.findViewById(R.id.iv_right));
		// A fresh menu dialog, so getLatestDialog is called again; the same item id now carries
		// the unblock label.
		assertEquals("解除拉黑", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_lh)).getText().toString());
	}

	/**
	 * An unverified company's media account with seven potential clients: the data centre counts
	 * all seven, while the list of all clients shows six readers followed by the verification
	 * prompt.
	 */
	@Test
	public void myUnverifiedCompanyMediaAccountListsItsPotentialClientsWithTheVerificationPrompt() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000055");
		JSONObject company = AppHost.company("Lotus Tea Co", me).put("add_at", "2026-01-01 09:00:00");
		// This row gives the company a media account owned by the user; mediaAccount below finds
		// it on the me tab by the company's name.
		backend.store.insert("media_companies", new JSONObject().put("company_id", company.getString("id")).put("company_name", "Lotus Tea Co")
				.put("user_id", me.getString("id")).put("abstract", "").put("createtime", "2026-01-02 09:00:00"));
		// seven readers got in touch through its articles
		for (int i = 0; i < 7; i++) {
			// Mobiles are the fixed prefix plus i, so i = 0 … 6 gives seven distinct users named
			// Reader 0 to Reader 6.
			JSONObject reader = AppHost.user("1390000007" + i, "Reader " + i);
			// All seven rows share one createtime; only the reader and the item title differ from
			// row to row.
			backend.store.insert("media_potential_clients", new JSONObject().put("company_id", company.getString("id")).put("client_id", reader.getString("id"))
					.put("item_title", "Tea " + i).put("createtime", "2026-12-01 10:00:00"));
		}
		Activity home = AppHost.logIn("13900000055");
		Activity page = mediaAccount(home, "Lotus Tea Co");
		// The click waits until the data centre link shows on the loaded page.
		AppHost.waitFor(() -> page.findViewById(R.id.dataCenterTv).isShown());
		page.findViewById(R.id.dataCenterTv).performClick();
		Activity center = AppHost.awaitNext(page);
		// Waits on the qianzaiLeijiTv counter reading 7, one per seeded row: the six-row cap on
		// the list below does not apply to this count.
		AppHost.waitFor(() -> "7".equals(((TextView) center.findViewById(R.id.qianzaiLeijiTv)).getText().toString()));
		center.findViewById(R.id.qianzaiLeijiLl).performClick();
		Activity clients = AppHost.awaitNext(center);
		// "7人" anywhere in the pager's texts shows the clients screen got the same total of seven.
		AppHost.waitFor(() -> AppHost.texts(clients.findViewById(R.id.viewpager)).contains("7人"));
		// the whole list, scrolled through, in the page of all clients (the second tab): the company is not verified,
		// so it shows the latest six, then the prompt
		android.support.v4.app.Fragment all = ((android.support.v4.app.FragmentActivity) clients).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		java.util.List<String> shown = AppHost.listTexts(all.getView().findViewById(R.id.fangkeRcv));
		// The filter keeps only reader names and the prompt, which starts with 企业, dropping item
		// titles and times. Reader 0, the first row inserted, is the one left out, and the prompt
		// must come after Reader 6.
		assertEquals(java.util.Arrays.asList("Reader 1", "Reader 2", "Reader 3", "Reader 4", "Reader 5", "Reader 6", "企业还没有认证？只能查看最近6条"),
				shown.stream().filter(t -> t.startsWith("Reader ") || t.startsWith("企业")).collect(java.util.stream.Collectors.toList()));
	}

	/**
	 * Opens a personal media account from the me tab's guide, then writes an article from the
	 * account page's title menu and waits for it in the page's own list.
	 */
	@Test
	public void openMyMediaAccountAndPostAnArticleThatShowsInMyArticles() throws Exception {
		Activity home = AppHost.logIn("13900000012");
		// R.id.persontype picks the personal kind; the company-account test passes
		// R.id.companytype to the same helper.
		CreateGuideActivity guide = agreeToOpenAMediaAccount(home, R.id.persontype);
		AppHost.waitFor(() -> "开通成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The screen started after the guide is the new account's page; it is kept so its list can
		// be checked once the article is written.
		PersonalMediaActivity mine = (PersonalMediaActivity) AppHost.awaitNext(guide);
		AppHost.touch(mine.findViewById(R.id.tv_title_right));
		// The title's right button opens a popup window; the shadow application's latest popup is
		// that menu, and its tv_sendarticle opens the writing screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sendarticle).performClick();
		SendMediaArticleActivity write = (SendMediaArticleActivity) AppHost.awaitNext(mine);
		((EditText) write.findViewById(R.id.titleedit)).setText("Spring news");
		((EditText) write.findViewById(R.id.editText1)).setText("The garden opens on Monday.");
		write.findViewById(R.id.tv_submit).performClick();
		// Waits for the screen the submit opens, so the publish has gone through before the test
		// looks back at the account page.
		AppHost.awaitNext(write);
		// back on my page, my articles list it below the page's head
		AppHost.waitFor(() -> AppHost.listTexts(mine.findViewById(R.id.rv)).stream().anyMatch(t -> t.contains("Spring news")));
	}

	/**
	 * A directory search by one word lists only the company whose name holds it and counts one
	 * result, and the products tab then finds the product whose title holds the same word.
	 */
	@Test
	public void searchTheDirectoryForCompaniesAndProductsByAWord() throws Exception {
		seedDirectory();
		Activity home = AppHost.logIn("13900000013");
		SearchBusinessInfoActivity search = searchCompanies(home, "Lotus");
		assertTrue(AppHost.texts(search.findViewById(R.id.searchResultRcv)).contains("Lotus Tea Co"));
		assertTrue(!AppHost.texts(search.findViewById(R.id.searchResultRcv)).contains("Pine Steel Co"));
		// searchNumTv reads 1: of the two seeded companies only one name contains the word.
		assertEquals("1", ((TextView) search.findViewById(R.id.searchNumTv)).getText().toString());
		// Switching to the products tab searches again with the word still in the box.
		AppHost.clickText(search, "找产品/服务");
		AppHost.waitFor(() -> AppHost.texts(search.findViewById(R.id.searchResultRcv)).contains("Lotus tea gift box"));
	}

	/**
	 * The business channel's company rows, scrolled down and back up, each show their own firm's
	 * avatar. A firm whose avatar is text shows its initials; a firm whose avatar is an image
	 * address shows the logo view and no initials.
	 */
	@Test
	public void theBusinessChannelShowsEachCompanysOwnLogoOrInitialsAfterAScroll() throws Exception {
		seedDirectory();
		// firms with a logo and firms whose avatar is their initials, by turns
		for (int i = 1; i <= 8; i++)
			backend.store.insert("directory_companies", new JSONObject().put("companyName", "Firm " + i).put("creditCode", "9133FIRM" + i).put("isCompany", 1)
					.put("avatar", i % 2 == 0 ? "F" + (char) ('a' + i) : "http://images.example/firm" + i + ".png").put("randNum", String.valueOf(i)));
		// infoTab returns the info tab's pager on the logged-in home screen; 商讯 is then clicked in
		// the tab row, which lives in the pager's root view.
		android.support.v4.view.ViewPager pager = AppHost.infoTab(AppHost.logIn("13900000011"));
		AppHost.clickText(pager.getRootView().findViewById(R.id.info_tabs), "商讯");
		// The wait first checks that businessRcv is found at all, since findViewById returns null
		// until the business channel's page holds it.
		AppHost.waitFor(() -> pager.findViewById(R.id.businessRcv) != null && AppHost.texts(pager.findViewById(R.id.businessRcv)).contains("Lotus Tea Co"));
		android.support.v7.widget.RecyclerView list = pager.findViewById(R.id.businessRcv);
		// down the list and back up: each firm's row shows its own initials, or its logo and no initials
		int n = list.getAdapter().getItemCount();
		// Steps 0 … n-1 scroll to positions 0 … n-1, and steps n … 2n-1 go to 2n-1-step, back from
		// n-1 to 0. With n = 10, step 10 goes to 9 and step 19 to 0. Coming back up rebinds
		// recycled rows, where an avatar left over from another firm would show.
		for (int step = 0; step < 2 * n; step++) {
			list.scrollToPosition(step < n ? step : 2 * n - 1 - step);
			// Idling the main looper lets the scroll's layout and binding run before the children
			// are read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				java.util.List<String> row = AppHost.texts(list.getChildAt(c));
				for (int i = 1; i <= 8; i++) {
					// Only rows showing this firm's exact name are checked; the seeded companies'
					// rows are skipped.
					if (!row.contains("Firm " + i)) continue;
					String own = "F" + (char) ('a' + i);
					// The conditional operator binds looser than &&, so the logo check belongs to
					// the odd branch only. An even firm must show its own initials; an odd firm
					// must show no text of the form F plus a lowercase letter, and must show
					// businessLogoIv. The row's texts are the failure message.
					assertTrue(row.toString(), i % 2 == 0 ? row.contains(own) : row.stream().noneMatch(t -> t.matches("F[a-z]"))
							&& list.getChildAt(c).findViewById(R.id.businessLogoIv).isShown());
				}
			}
		}
	}

	/**
	 * Both directory companies go through the same steps. Each card is opened from the search, a
	 * reply its page asks for is sent back through the reply bar, and the card's registration and
	 * trademark screens list that company's own data.
	 */
	@Test
	public void eachOfTwoDirectoryCompaniesShowsItsRegistrationAndTrademarks() throws Exception {
		seedDirectory();
		// Trademarks point at companies by creditCode, the same codes seedDirectory gives the two
		// companies.
		backend.store.insert("directory_trademarks", new JSONObject().put("creditCode", "91330106LOTUS").put("tmName", "LOTUS LEAF").put("regNo", "3301")
				.put("tmClass", "30").put("appDate", "2016-01-01").put("status", "注册"));
		backend.store.insert("directory_trademarks", new JSONObject().put("creditCode", "91330106PINE").put("tmName", "PINE RIDGE").put("regNo", "3302")
				.put("tmClass", "6").put("appDate", "2010-01-01").put("status", "注册"));
		Activity home = AppHost.logIn("13900000018");
		SearchBusinessInfoActivity search = searchCompanies(home, "Co");
		// Each entry holds the company name to tap, its credit code, its legal person as the
		// registration screen lists it, and its trademark name.
		for (String[] c : new String[][] {{"Lotus Tea Co", "91330106LOTUS", "Wang Lan", "LOTUS LEAF"}, {"Pine Steel Co", "91330106PINE", "Li Song", "PINE RIDGE"}}) {
			// The sleep runs before every round, since the second round's tap follows the first
			// round's screens within the 600 ms window.
			Thread.sleep(650);
			AppHost.scrollToAndClick(search.findViewById(R.id.searchResultRcv), c[0]);
			Activity card = AppHost.awaitNext(search);
			wendu.dsbridge.DWebView web = card.findViewById(R.id.webview);
			// The card's web view URL ends with the tapped company's credit code, which shows
			// which company opened before the page calls start.
			AppHost.waitFor(() -> String.valueOf(web.getUrl()).endsWith("creditcode=" + c[1]));
			// the page asks for a reply: the reply bar under the page takes it, and a touch on send hands it back
			AppHost.pageCalls(card, "h5GetInputMessage", "{\"replyName\":\"回复\",\"_dscbstub\":\"reply\"}");
			AppHost.waitFor(() -> { // the bar shows 200 ms after the ask
				// Each check moves the main looper's clock on 100 ms, so the 200 ms delay has
				// passed within a few checks.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				return card.findViewById(R.id.btn_send).isShown();
			});
			((android.widget.EditText) card.findViewById(R.id.et_sendmessage)).setText("Good " + c[0]);
			AppHost.touch(card.findViewById(R.id.btn_send));
			// toPage(card) holds what the app sent back to the page; the typed reply must be among
			// it.
			assertTrue(AppHost.toPage(card).contains("Good " + c[0]));
			// the company card (a page) opens its registration record, then its trademarks
			AppHost.pageCalls(card, "h5ClickBusinessAboutInfo", new JSONObject().put("_dscbstub", "cb").put("credit_code", c[1]).put("about_code", "gongshang").put("about_name", "工商信息").toString());
			Activity record = AppHost.awaitNext(card);
			// c[2], the legal person, is in the record list only if the record is this company's.
			AppHost.waitFor(() -> AppHost.listTexts(record.findViewById(R.id.recyclerview)).contains(c[2]));
			Thread.sleep(650);
			// The same card asks again, now with about_code shangbiao, which opens the trademarks
			// screen; the sleep above keeps this second start out of the 600 ms window.
			AppHost.pageCalls(card, "h5ClickBusinessAboutInfo", new JSONObject().put("_dscbstub", "cb").put("credit_code", c[1]).put("about_code", "shangbiao").put("about_name", "商标信息").toString());
			Activity marks = AppHost.awaitNext(card);
			AppHost.waitFor(() -> AppHost.listTexts(marks.findViewById(R.id.recyclerview)).contains(c[3]));
			// Counting names that end with either company's trademark ending gives 1: the list
			// holds its own mark and not the other company's.
			assertEquals(1, AppHost.listTexts(marks.findViewById(R.id.recyclerview)).stream().filter(t -> t.endsWith("RIDGE") || t.endsWith("LEAF")).count());
		}
	}

	/**
	 * Exporting searched companies: the range 1 to 2 leads to the payment dialog and its price.
	 * Choosing a payment there makes an order that stays unpaid, while the export screen stays
	 * open and shows no success toast.
	 */
	@Test
	public void exportSearchedCompaniesAndThePayStandInLeavesItUnpaid() throws Exception {
		seedDirectory();
		Activity home = AppHost.logIn("13900000014");
		SearchBusinessInfoActivity search = searchCompanies(home, "Co");
		search.findViewById(R.id.searchExportDataTv).performClick();
		ExportBusinessActivity export = (ExportBusinessActivity) AppHost.awaitNext(search);
		((EditText) export.findViewById(R.id.startNumTv)).setText("1");
		((EditText) export.findViewById(R.id.endNumTv)).setText("2");
		export.findViewById(R.id.exportBtn).performClick();
		// Waits for both the fragment and its view: a DialogFragment is found by tag before its
		// view exists, and getView is null until then.
		AppHost.waitFor(() -> export.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment") != null
				&& export.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment").getView() != null);
		android.view.View dialog = export.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment").getView();
		// ￥2.0 is the price the dialog shows for this range.
		assertTrue(AppHost.texts(dialog).contains("￥2.0"));
		// WeChat Pay is not installed here, so the order is made and stays unpaid.
		AppHost.clickText(dialog, "微信");
		dialog.findViewById(R.id.ok_btn).performClick();
		// The pay_type "1" row appears once the order is made; the click on 微信 above chose that
		// type.
		AppHost.waitFor(() -> backend.store.first("export_orders", "pay_type", "1") != null);
		// Idles the main looper so whatever the payment attempt posts has run before the order and
		// the screen are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// paid stays "0": nothing came back to mark the order paid.
		assertEquals("0", backend.store.first("export_orders", "pay_type", "1").getString("paid"));
		assertTrue(!"导出成功！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The export screen is not finishing, so no success path closed it.
		assertTrue(!export.isFinishing());
	}

	/**
	 * Adding customers from the phone book: a contact whose number matches an existing customer of
	 * the company is marked and refused, and another contact is added with the company's id.
	 */
	@Test
	public void addCustomersToTheCompanyFromThePhoneBook() throws Exception {
		// The user created first is the other member; the second is the one who logs in. Both join
		// the company made below.
		JSONObject boss = CoreRoutes.signUp(backend.store, "13900000016");
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000015");
		// The customer row below belongs to the company but was added by the other member, so the
		// mark checked later holds for the company as a whole.
		JSONObject company = AppHost.company("Lotus Works", boss, me);
		// the boss added one of them as the company's customer already
		backend.store.insert("crm_customers", new JSONObject().put("name", "Old Friend").put("mobile", "13811110000")
				.put("company_id", company.getString("id")).put("user_id", boss.getString("id")));
		// entries is a static map, so it is cleared before this test's two contacts go in.
		AppHost.PhoneBook.entries.clear();
		// Numbers are written as a phone book may hold them, with spaces, a country prefix and
		// dashes. The second must still match the stored digits-only customer mobile, since its
		// row is marked, and the first is saved as plain digits, as the crm_customers check below
		// shows.
		AppHost.PhoneBook.entries.put("Zhao Ming", "138 1111 2222");
		AppHost.PhoneBook.entries.put("Old Friend", "+86 138-1111-0000");
		// setupContentProvider registers PhoneBook under the contacts authority, so the app's
		// contact queries read the test's entries.
		org.robolectric.Robolectric.setupContentProvider(AppHost.PhoneBook.class, "com.android.contacts");
		// READ_CONTACTS is granted before the import screen opens, so the app's permission check
		// passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);

		Activity home = AppHost.logIn("13900000015");
		// The screen customerManagement opens is the chooser of how to add a customer.
		customerManagement(home, me.getString("id"));
		Activity choose = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "批量导入手机联系人");
		Activity book = AppHost.awaitNext(choose);
		// the one who is a customer already is marked so; a row is picked by tapping its info part
		AppHost.waitFor(() -> shownRow(book.findViewById(R.id.content_list), "Old Friend").findViewById(R.id.added_customer).isShown());
		// The tap goes to infolay, the row's info part; the existing customer is refused with a
		// toast instead of being picked.
		shownRow(book.findViewById(R.id.content_list), "Old Friend").findViewById(R.id.infolay).performClick();
		assertEquals("不可重复添加哦~", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		shownRow(book.findViewById(R.id.content_list), "Zhao Ming").findViewById(R.id.infolay).performClick();
		// Only the new contact is picked when confirming.
		book.findViewById(R.id.confirm_btn).performClick();
		// The new customer is stored under its mobile with the spaces gone; waiting on that row
		// means the add request has been answered.
		AppHost.waitFor(() -> backend.store.first("crm_customers", "mobile", "13811112222") != null);
		// The new row carries the company's id, the one both members share.
		assertEquals(company.getString("id"), backend.store.first("crm_customers", "mobile", "13811112222").getString("company_id"));
	}

	/**
	 * Adds two customers by hand, each from the page's form through the department chooser. It
	 * then opens the follow-up list from the works widget and one customer's follow-up page from
	 * its row.
	 */
	@Test
	public void addTwoCustomersByHandAndBothShowInTheFollowUpList() throws Exception {
		// crmCompany puts the user in two departments, Sales and Service, and returns the user.
		JSONObject me = crmCompany("13900000061");
		Activity home = AppHost.logIn("13900000061");
		for (String[] c : new String[][] {{"Zhao Ming", "13811112222"}, {"Qian Li", "13811113333"}}) {
			// Each round taps customer management again on the home screen and awaits the screens
			// it opens in turn.
			customerManagement(home, me.getString("id"));
			Activity choose = AppHost.awaitNext(home);
			AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "手动添加");
			Activity page = AppHost.awaitNext(choose);
			// the page's form hands the customer to the app, which asks for its department
			AppHost.pageCalls(page, "h5SendCustomerData", new JSONObject().put("_dscbstub", "cb")
					.put("args", new JSONObject().put("name", c[0]).put("mobile", c[1]).toString()).toString());
			Activity department = AppHost.awaitNext(page);
			// Sales is chosen both times, so the stored department_id is the Sales workgroup's id.
			AppHost.scrollToAndClick(department.findViewById(R.id.rv), "Sales");
			// Waiting for the row keeps the next round from starting before this customer is
			// stored.
			AppHost.waitFor(() -> backend.store.first("crm_customers", "mobile", c[1]) != null);
			Thread.sleep(650);
		}
		// Looks up the workgroup by the second customer's department_id and checks its nickname.
		assertEquals("Sales", backend.store.first("workgroups", "id", backend.store.first("crm_customers", "mobile", "13811113333").getString("department_id")).getString("nickname"));
		// the works widget's customer row opens the follow-up list
		android.app.Application app = RuntimeEnvironment.getApplication();
		// setClass makes the broadcast explicit to WorksAppWidgetProvider with
		// ACTION_JUMP_LISTITEM and the extras category "18" and id 100; the screen it starts over
		// home is the follow-up list.
		app.sendBroadcast(new Intent(org.lanvavo.dingwork.widget.WorksAppWidgetProvider.ACTION_JUMP_LISTITEM)
				.setClass(app, org.lanvavo.dingwork.widget.WorksAppWidgetProvider.class).putExtra("category", "18").putExtra("id", 100));
		Activity follow = AppHost.awaitNext(home);
		// Both hand-added customers must be listed.
		AppHost.waitFor(() -> AppHost.listTexts(follow.findViewById(R.id.listview)).containsAll(java.util.Arrays.asList("Zhao Ming", "Qian Li")));
		// a customer's row opens the page to write its follow-up
		Thread.sleep(650);
		// content_layout is the part of the row that opens the customer; the sleep before it keeps
		// it clear of the follow-up list's own start.
		shownRow(follow.findViewById(R.id.listview), "Qian Li").findViewById(R.id.content_layout).performClick();
		Activity write = AppHost.awaitNext(follow);
		// The write screen's web view last loaded a URL ending in writefollow/3/ and the
		// customer's id, so it is this customer's page.
		assertTrue(shadowOf(AppHost.webView(write)).getLastLoadedUrl().endsWith("writefollow/3/" + backend.store.first("crm_customers", "mobile", "13811113333").getString("id")));
	}

	/**
	 * Imports one phone contact and stores it under the department picked in the chooser that
	 * opens after confirming. The user belongs to two departments here, unlike in the earlier
	 * import test.
	 */
	@Test
	public void importAPhoneContactAsACustomerOfOneOfMyTwoDepartments() throws Exception {
		crmCompany("13900000062");
		AppHost.PhoneBook.entries.clear();
		AppHost.PhoneBook.entries.put("Zhao Ming", "138 1111 2222");
		org.robolectric.Robolectric.setupContentProvider(AppHost.PhoneBook.class, "com.android.contacts");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		Activity home = AppHost.logIn("13900000062");
		// customerManagement needs the user's id; crmCompany's result is not kept here, so the id
		// is read back from users by mobile.
		customerManagement(home, backend.store.first("users", "mobile", "13900000062").getString("id"));
		Activity choose = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "批量导入手机联系人");
		Activity book = AppHost.awaitNext(choose);
		// a finger on a contact's name picks it, as its row does
		AppHost.touch(shownRow(book.findViewById(R.id.content_list), "Zhao Ming").findViewById(R.id.list_member_name));
		book.findViewById(R.id.confirm_btn).performClick();
		Activity department = AppHost.awaitNext(book);
		// Service, the second department, is chosen, so the check below cannot pass by taking the
		// first one.
		AppHost.scrollToAndClick(department.findViewById(R.id.rv), "Service");
		AppHost.waitFor(() -> backend.store.first("crm_customers", "mobile", "13811112222") != null);
		assertEquals("Service", backend.store.first("workgroups", "id", backend.store.first("crm_customers", "mobile", "13811112222").getString("department_id")).getString("nickname"));
	}

	/**
	 * customer management's 扫名片 opens OcrActivity, and with the camera permission granted
	 * beforehand its viewfinder and capture button show.
	 */
	@Test
	public void theBusinessCardScannerOpensFromCustomerManagement() throws Exception {
		JSONObject me = crmCompany("13900000064");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		Activity home = AppHost.logIn("13900000064");
		customerManagement(home, me.getString("id"));
		Activity choose = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "扫名片");
		Activity scan = AppHost.awaitNext(choose);
		assertTrue(scan instanceof org.lanvavo.dingwork.activity.OcrActivity);
		// the camera's card frame and its shutter show
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(scan.findViewById(R.id.viewfinder_view).isShown() && scan.findViewById(R.id.iv_capture).isShown());
	}

	/**
	 * Imports two of the user's personal customers, rows with no company_id, into the company
	 * through the page's h5AddFriend call and the company list.
	 */
	@Test
	public void importMyTwoPersonalCustomersIntoTheCompany() throws Exception {
		JSONObject me = crmCompany("13900000063");
		String[] mine = new String[2];
		for (int i = 0; i < 2; i++) {
			// Mobiles are the fixed prefix plus i; insert returns the stored row with its new id,
			// kept for the page call.
			mine[i] = backend.store.insert("crm_customers", new JSONObject().put("name", "Friend " + i).put("mobile", "1381111000" + i)
					.put("user_id", me.getString("id"))).getString("id");
		}
		Activity home = AppHost.logIn("13900000063");
		customerManagement(home, me.getString("id"));
		Activity choose = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "手动添加");
		Activity page = AppHost.awaitNext(choose);
		// the page's customer list picks my two and asks to bring them into the company
		AppHost.pageCalls(page, "h5AddFriend", new JSONObject().put("_dscbstub", "cb").put("type", "import")
				.put("customer_id", mine[0] + "," + mine[1]).put("entrance", "2").toString());
		Activity into = AppHost.awaitNext(page);
		// list_compnay, as the id stands, is the company entry that brings the customers in.
		into.findViewById(R.id.list_compnay).performClick();
		// Neither row had a company_id before, so a count of 2 means both were brought into the
		// company.
		AppHost.waitFor(() -> backend.store.find("crm_customers", c -> c.has("company_id")).size() == 2);
	}

	/**
	 * Publishes a product of the user's verified company with a cropped picture and a service
	 * type. It then takes the product offline, edits it from the offline list and publishes it
	 * again.
	 */
	@Test
	public void publishAProductOfMyCompanyAndEditIt() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000017");
		// The company gets the credit code that product rows use as companyId, and authentication
		// fields put on the returned company object.
		AppHost.company("Lotus Tea Co", me).put("add_at", "2026-01-01 09:00:00")
				.put("company_code", "91330106LOTUS").put("authentication_state", 3).put("authentication_uid", me.getString("id"));
		// Gallery.rows is static: it is cleared, then given the one photo the picker offers.
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/tea.jpg"));
		// Registers Gallery under the media authority, so the picker's media-store queries read
		// Gallery.rows.
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		Activity home = AppHost.logIn("13900000017");
		// sts_url is stored after login, before any upload starts.
		xtom.frame.util.PreferenceUtil.putString2(home, "sts_url", "https://sts.backend.example/sts");
		AppHost.tab(home, "我");
		AppHost.clickText(home, "Lotus Tea Co");
		Activity summary = AppHost.awaitNext(home);
		summary.findViewById(R.id.productManagerRl).performClick();
		Activity manage = AppHost.awaitNext(summary);
		manage.findViewById(R.id.createBusinessProductIv).performClick();
		Activity publish = AppHost.awaitNext(manage);
		((EditText) publish.findViewById(R.id.productNameEt)).setText("Lotus tea gift box");
		((EditText) publish.findViewById(R.id.productTelEt)).setText("0571-88886666");
		// a picture, through the grid's add cell; the device's crop app writes the part it cut where it is told
		android.widget.GridView pics = publish.findViewById(R.id.productPicGv);
		// With no picture yet, the grid's only cell, child 0, holds the add button.
		AppHost.touch(pics.getChildAt(0).findViewById(R.id.addButton));
		Activity picker = AppHost.awaitNext(publish);
		// One photo is picked; send_btn then hands it back to publish.
		AppHost.pickPhotos(picker, 1);
		picker.findViewById(R.id.send_btn).performClick();
		AppHost.returnResult(picker, publish);
		// Robolectric records the crop request as publish's next started activity instead of
		// launching it, so the test answers it itself.
		Intent crop = shadowOf(publish).getNextStartedActivity();
		// The output Uri's last segment is read as a 1-based row number of Gallery.rows: a segment
		// of "2" means rows.get(1). That path is where the cut picture has to be written.
		java.io.File cut = new java.io.File(AppHost.Gallery.rows.get(Integer.parseInt(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getLastPathSegment()) - 1));
		cut.getParentFile().mkdirs();
		// Copies the photo's bytes to the output path, which is what the app reads back as the
		// crop.
		java.nio.file.Files.copy(new java.io.File(AppHost.Gallery.rows.get(0)).toPath(), cut.toPath());
		// Delivers RESULT_OK for the crop intent, so publish reads the cut file and puts it in the
		// grid.
		shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// the grid shows the picture and the add cell after it, each whole
		AppHost.waitFor(() -> pics.getChildCount() == 2 && !pics.isLayoutRequested());
		// Each cell has some height and ends inside the grid: neither is cut off at the bottom.
		for (int i = 0; i < 2; i++) assertTrue(pics.getChildAt(i).getHeight() > 0 && pics.getChildAt(i).getBottom() <= pics.getHeight());
		Thread.sleep(700); // a screen drops a second start within 600 ms of the last
		// productAddTypeIv opens the service-type chooser.
		AppHost.touch(publish.findViewById(R.id.productAddTypeIv));
		Activity types = AppHost.awaitNext(publish);
		// The type list loads after the screen opens; its text is waited for before the touch.
		AppHost.waitFor(() -> AppHost.findText(types.getWindow().getDecorView(), "代理记账") != null);
		AppHost.touch(AppHost.findText(types.getWindow().getDecorView(), "代理记账"));
		// returnResult hands the chosen type back to publish.
		AppHost.returnResult(types, publish);
		publish.findViewById(R.id.button_right_publish).performClick();
		AppHost.waitFor(() -> "发布成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Found by its title; its serviceThree must hold the chosen type.
		JSONObject product = backend.store.first("business_products", "title", "Lotus tea gift box");
		assertEquals("代理记账", product.getString("serviceThree"));
		// img is the storage key of the uploaded picture; an object stored under it shows the
		// upload happened.
		assertTrue(backend.store.first("oss_objects", "key", product.getString("img")) != null);
		// to edit it, it is taken offline, then edited from the offline list and published again
		shownRow(manage.getWindow().getDecorView(), "Lotus tea gift box").findViewById(R.id.manageTv).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppHost.waitFor(() -> "操作成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The offline tab 已下线 now lists the product.
		AppHost.clickText(manage, "已下线");
		shownRow(manage.getWindow().getDecorView(), "Lotus tea gift box").findViewById(R.id.manageTv).performClick();
		// From the offline list the menu offers 修改, which opens the edit screen.
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改");
		Activity edit = AppHost.awaitNext(manage);
		// The edit screen fills the name from the stored product; waiting for it keeps that fill
		// from overwriting the new name typed next.
		AppHost.waitFor(() -> "Lotus tea gift box".equals(((EditText) edit.findViewById(R.id.productNameEt)).getText().toString()));
		((EditText) edit.findViewById(R.id.productNameEt)).setText("Lotus tea gift box, large");
		edit.findViewById(R.id.button_right_publish).performClick();
		// Back on the online tab 已上线; shownRow waits until the new title shows there.
		AppHost.clickText(manage, "已上线");
		shownRow(manage.getWindow().getDecorView(), "Lotus tea gift box, large");
		// The row under the new title has status "1".
		assertEquals("1", backend.store.first("business_products", "title", "Lotus tea gift box, large").getString("status"));
	}

	// A product of three service types, opened for editing, shows them and offers no fourth.
	@Test
	public void editingAProductOfThreeServiceTypesOffersNoFourth() throws Exception {
		// A company set up as in the publishing test, with one product inserted straight into the
		// store.
		JSONObject me = CoreRoutes.signUp(backend.store, "13900001431");
		AppHost.company("Lotus Tea Co", me).put("add_at", "2026-01-01 09:00:00")
				.put("company_code", "91330106LOTUS").put("authentication_state", 3).put("authentication_uid", me.getString("id"));
		// status "3" puts the product on the offline tab, where the test finds it; serviceThree
		// holds three types joined by commas.
		backend.store.insert("business_products", new JSONObject().put("companyId", "91330106LOTUS").put("user_id", me.getString("id")).put("status", "3")
				.put("title", "Lotus tea gift box").put("mobile", "0571-88886666").put("content", "").put("price", "").put("img", "")
				.put("serviceThree", "代理记账,工商注册,商标注册"));
		Activity home = AppHost.logIn("13900001431");
		AppHost.tab(home, "我");
		AppHost.clickText(home, "Lotus Tea Co");
		Activity summary = AppHost.awaitNext(home);
		summary.findViewById(R.id.productManagerRl).performClick();
		Activity manage = AppHost.awaitNext(summary);
		AppHost.clickText(manage, "已下线");
		shownRow(manage.getWindow().getDecorView(), "Lotus tea gift box").findViewById(R.id.manageTv).performClick();
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改");
		Activity edit = AppHost.awaitNext(manage);
		AppHost.waitFor(() -> "Lotus tea gift box".equals(((EditText) edit.findViewById(R.id.productNameEt)).getText().toString()));
		// shownRow waits for each type in productTypeRcv, so all three must show.
		for (String type : new String[] {"代理记账", "工商注册", "商标注册"}) shownRow(edit.findViewById(R.id.productTypeRcv), type);
		// With three types, productAddTypeIv is hidden.
		assertTrue(!edit.findViewById(R.id.productAddTypeIv).isShown());
	}

	/**
	 * Channels on the info tab: which rows become tabs and in what order, a channel's feed and
	 * selection colour, the editor's remove, drag and choose, and the local channel named after a
	 * chosen city.
	 */
	@Test
	public void theInfoTabShowsMyChannelsEachWithItsFeed() throws Exception {
		// 关注 and 推荐 have is_delete "0", the rest "1"; every row but 娱乐 has is_default "1".
		for (String name : new String[] {"关注", "推荐"})
			backend.store.insert("info_channels", new JSONObject().put("name", name).put("is_delete", "0").put("is_default", "1"));
		// The local channel's row carries a fixed id, the same the local-city test gives it.
		backend.store.insert("info_channels", new JSONObject().put("id", "10010").put("name", "本地").put("is_delete", "1").put("is_default", "1"));
		// tech is kept for its id; the two articles below belong to it.
		JSONObject tech = backend.store.insert("info_channels", new JSONObject().put("name", "科技").put("is_delete", "1").put("is_default", "1"));
		for (String name : new String[] {"房产", "体育", "财经", "汽车"})
			backend.store.insert("info_channels", new JSONObject().put("name", name).put("is_delete", "1").put("is_default", "1"));
		// 娱乐, the only row with is_default "0", is missing from the expected tab row.
		backend.store.insert("info_channels", new JSONObject().put("name", "娱乐").put("is_delete", "1").put("is_default", "0"));
		for (String title : new String[] {"Chips get smaller", "Batteries last longer"})
			backend.store.insert("info_articles", new JSONObject().put("channel", tech.getString("id")).put("title", title)
					.put("type", "article").put("author", "Tech Daily").put("article_time", "2026-12-01 08:00:00"));
		Activity home = AppHost.logIn("13900000021");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		android.view.ViewGroup row = home.findViewById(R.id.info_tabs);
		// 关注 first and the business channel (商讯) third, as the channel editor counts them
		assertEquals(java.util.Arrays.asList("关注", "推荐", "商讯", "本地", "科技", "房产", "体育", "财经", "汽车"), AppHost.texts(row));
		AppHost.clickText(row, "科技");
		// texts(pager) includes the open page's feed, which must hold both 科技 articles.
		AppHost.waitFor(() -> AppHost.texts(pager).containsAll(java.util.Arrays.asList("Chips get smaller", "Batteries last longer")));
		// Child 4 is 科技 (关注 0, 推荐 1, 商讯 2, 本地 3, 科技 4); it is selected, and its text colour
		// differs from the unselected 推荐 at child 1.
		assertTrue(row.getChildAt(4).isSelected());
		assertTrue(((TextView) row.getChildAt(4)).getCurrentTextColor() != ((TextView) row.getChildAt(1)).getCurrentTextColor());
		// the editor opens marking the open channel: 体育 is removed, 汽车 dragged ahead of 财经, and 财经 chosen
		home.findViewById(R.id.info_channel_btn).performClick();
		Activity editor = AppHost.awaitNext(home);
		android.support.v7.widget.RecyclerView grid = editor.findViewById(R.id.recy);
		AppHost.waitFor(() -> AppHost.findText(grid, "科技") != null);
		// The editor marks the open channel, 科技.
		assertTrue(AppHost.findText(grid, "科技").isSelected());
		// 编辑 puts the grid in edit mode, where the tap on 体育 removes it.
		AppHost.clickText(grid, "编辑");
		AppHost.clickText(grid, "体育");
		// Waits for layout, so the cell positions read next hold after the removal.
		AppHost.waitFor(() -> !grid.isLayoutRequested());
		// rowOf gives each text's grid cell; their positions place the touches below.
		android.view.View car = AppHost.rowOf(AppHost.findText(grid, "汽车")), money = AppHost.rowOf(AppHost.findText(grid, "财经"));
		long t = android.os.SystemClock.uptimeMillis();
		// The drag is built by hand: a down 5 px inside the 汽车 cell, a long click to start
		// dragging, two moves to the 财经 cell's left edge and an up there.
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, car.getLeft() + 5, car.getTop() + 5, 0));
		car.performLongClick();
		for (int i = 0; i < 2; i++)
			grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 + i, android.view.MotionEvent.ACTION_MOVE, money.getLeft(), money.getTop() + 5, 0));
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, money.getLeft(), money.getTop() + 5, 0));
		// 完成 ends editing; the tap on 财经 then chooses it and closes the editor.
		AppHost.clickText(grid, "完成");
		AppHost.clickText(grid, "财经");
		// 关注 and the local channel stay where they stood; the open 财经 is scrolled into view
		AppHost.waitFor(() -> java.util.Arrays.asList("关注", "推荐", "商讯", "本地", "科技", "房产", "汽车", "财经").equals(AppHost.texts(row)));
		assertEquals(8, pager.getAdapter().getCount());
		// Item 7, the last tab, is 财经, the channel chosen.
		AppHost.waitFor(() -> pager.getCurrentItem() == 7 && row.getChildAt(7).isSelected());
		android.view.View scroll = (android.view.View) row.getParent();
		// The tab's right edge lies beyond the scroll view's width, so it lies off the unscrolled
		// row, yet within scrollX plus width, so the row was scrolled to show it. With width 360
		// and scrollX 200, a right edge of 500 passes both checks.
		assertTrue(row.getChildAt(7).getRight() > scroll.getWidth() && row.getChildAt(7).getRight() <= scroll.getScrollX() + scroll.getWidth());
		// with 宁波 chosen on the local channel the tab is named after it; the editor lists it as 本地, and choosing it there opens it
		AppHost.clickText(row, "本地");
		// The 本地 page shows tv_choosecity once it is built.
		AppHost.waitFor(() -> pager.findViewById(R.id.tv_choosecity) != null && pager.findViewById(R.id.tv_choosecity).isShown());
		pager.findViewById(R.id.tv_choosecity).performClick();
		Activity cities = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(cities.findViewById(R.id.rv_city), "宁波");
		// The chosen city goes back to home, which rebuilds the tab row.
		AppHost.returnResult(cities, home);
		// Tab 3 now reads the city, and the first tab is selected after the rebuild.
		AppHost.waitFor(() -> "宁波".equals(((TextView) row.getChildAt(3)).getText().toString()) && row.getChildAt(0).isSelected());
		Thread.sleep(650); // a screen drops a second start within 600 ms of the last
		// The editor opened again lists the renamed tab under its channel name.
		home.findViewById(R.id.info_channel_btn).performClick();
		android.support.v7.widget.RecyclerView local = AppHost.awaitNext(home).findViewById(R.id.recy);
		AppHost.waitFor(() -> AppHost.findText(local, "本地") != null);
		// Choosing 本地 in the editor must open tab 3 in home's viewPager.
		AppHost.clickText(local, "本地");
		AppHost.waitFor(() -> row.getChildAt(3).isSelected() && ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem() == 3);
	}

	/**
	 * The 关注 channel lists only posts of followed accounts. A row says the account is followed and
	 * gives the post's month and day, and a three-picture post takes view type 5.
	 */
	@Test
	public void theFollowChannelListsThePostsOfTheAccountsIFollow() throws Exception {
		backend.store.insert("info_channels", new JSONObject().put("name", "关注").put("is_delete", "0").put("is_default", "1"));
		JSONObject me = AppHost.user("13900000025", "Me");
		for (String[] w : new String[][] {{"13900000026", "Tea Writer", "Spring tea is in"}, {"13900000027", "Steel Writer", "Steel prices fall"}}) {
			JSONObject writer = AppHost.user(w[0], w[1]);
			backend.store.insert("media_accounts", new JSONObject().put("user_id", writer.getString("id")).put("user_name", w[1]));
			backend.store.insert("media_articles", new JSONObject().put("author_id", writer.getString("id")).put("user_name", w[1]).put("title", w[2])
					.put("content", w[2]).put("type", "0").put("media_type", "1").put("pic", new org.json.JSONArray("Tea Writer".equals(w[1]) ? "['a.png','b.png','c.png']" : "[]")).put("article_time", "2026-12-01 09:00:00").put("status", "1"));
		}
		// AppHost.user is called again with the first writer's mobile and name, and its id is used
		// as the followed one, so the test expects the same user back.
		backend.store.insert("media_attention", new JSONObject().put("user_id", me.getString("id")).put("other_id", AppHost.user("13900000026", "Tea Writer").getString("id")));
		android.support.v4.view.ViewPager pager = AppHost.infoTab(AppHost.logIn("13900000025"));
		// Waits for the followed writer's post before checking the other is absent.
		AppHost.waitFor(() -> AppHost.texts(pager).contains("Spring tea is in"));
		assertTrue(!AppHost.texts(pager).contains("Steel prices fall"));
		// the row says the account is followed and gives the post's date
		assertTrue(AppHost.texts(pager).contains("已关注"));
		// The month and day of article_time must appear somewhere; the texts are the failure
		// message.
		assertTrue(AppHost.texts(pager).toString(), AppHost.texts(pager).stream().anyMatch(t -> t.contains("12-01")));
		// the three-picture post's row (view type 5) shows no id's word where its code writes no text
		android.view.View row = AppHost.rowOf(AppHost.findText(pager, "Spring tea is in"));
		// getChildViewHolder(row).getItemViewType() reads the type the adapter bound this row
		// with.
		assertEquals(5, ((android.support.v7.widget.RecyclerView) row.getParent()).getChildViewHolder(row).getItemViewType());
		assertTrue(AppHost.texts(row).toString(), AppHost.texts(row).stream().noneMatch(t -> t.startsWith("Tv ")));
	}

	/**
	 * The local channel: choosing a city rebuilds the tab, and its feed lists only posts whose
	 * city field matches.
	 */
	@Test
	public void chooseACityOnTheLocalChannelAndItListsThatCitysPosts() throws Exception {
		// 本地 is the only channel row; its page's tv_choosecity is waited for without a tab tap.
		backend.store.insert("info_channels", new JSONObject().put("id", "10010").put("name", "本地").put("is_delete", "0").put("is_default", "1"));
		for (String[] p : new String[][] {{"杭州", "West Lake lights up"}, {"北京", "Snow on the Great Wall"}})
			backend.store.insert("info_articles", new JSONObject().put("city", p[0]).put("title", p[1]).put("type", "article").put("article_time", "2026-12-01 08:00:00"));
		Activity home = AppHost.logIn("13900000024");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		AppHost.waitFor(() -> pager.findViewById(R.id.tv_choosecity) != null && pager.findViewById(R.id.tv_choosecity).isShown());
		pager.findViewById(R.id.tv_choosecity).performClick();
		Activity cities = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(cities.findViewById(R.id.rv_city), "杭州");
		AppHost.returnResult(cities, home);
		// the tab is built again, its local channel named after the city and listing its posts
		AppHost.waitFor(() -> AppHost.texts(home.findViewById(R.id.viewPager)).contains("West Lake lights up"));
		assertTrue(!AppHost.texts(home.findViewById(R.id.viewPager)).contains("Snow on the Great Wall"));
	}

	/**
	 * Publishing from the info feed by a user with no media account. The choose screen offers a
	 * personal account, two pictures are picked and uploaded, and after a refresh the post is in
	 * the feed.
	 */
	@Test
	public void publishAPostFromTheInfoTabAndItShowsInTheFeed() throws Exception {
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		// Two gallery photos for the picker to offer.
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/a.png"));
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/b.png"));
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		Activity home = AppHost.logIn("13900000022");
		// sts_url is stored before the upload starts.
		xtom.frame.util.PreferenceUtil.putString2(home, "sts_url", "https://sts.backend.example/sts");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		// add_btn on the feed opens the choose screen.
		AppHost.waitFor(() -> pager.findViewById(R.id.add_btn) != null && pager.findViewById(R.id.add_btn).isShown());
		pager.findViewById(R.id.add_btn).performClick();
		Activity choose = AppHost.awaitNext(home);
		// no media account yet: posting opens one
		AppHost.waitFor(() -> "个人媒体号".equals(((TextView) choose.findViewById(R.id.nicknameTv)).getText().toString()));
		// publishDongtaiLl opens the post-writing screen.
		choose.findViewById(R.id.publishDongtaiLl).performClick();
		Activity write = AppHost.awaitNext(choose);
		((EditText) write.findViewById(R.id.edittext)).setText("Our new office opens today");
		// two pictures, added through the picture grid's add cell
		AppHost.touch(((android.support.v7.widget.RecyclerView) write.findViewById(R.id.recyclerview)).getChildAt(0));
		Activity picker = AppHost.awaitNext(write);
		// pickPhotos returns how many it picked; 2 shows both gallery photos were offered.
		assertEquals(2, AppHost.pickPhotos(picker, 2));
		picker.findViewById(R.id.send_btn).performClick();
		AppHost.returnResult(picker, write);
		Thread.sleep(700); // the screen drops a start within 600 ms of the one before
		write.findViewById(R.id.publishTv).performClick();
		// The publish asks for a confirmation in a dialog.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Activity done = AppHost.awaitNext(write);
		// gotoInfoTv on the result screen goes back to the feed.
		done.findViewById(R.id.gotoInfoTv).performClick();
		// back on the feed, pulled down to refresh
		((com.scwang.smartrefresh.layout.SmartRefreshLayout) pager.findViewById(R.id.refreshLayout)).autoRefresh();
		AppHost.waitFor(() -> AppHost.texts(pager).contains("Our new office opens today"));
		// One media account, where the user had none, so publishing made exactly one.
		assertEquals(1, backend.store.find("media_accounts", a -> true).size());
		// pic holds two storage keys, each of which must name an uploaded object.
		org.json.JSONArray pics = backend.store.first("media_articles", "title", "Our new office opens today").getJSONArray("pic");
		assertEquals(2, pics.length());
		for (int i = 0; i < 2; i++) assertTrue(backend.store.first("oss_objects", "key", pics.getString(i)) != null);
	}

	/**
	 * The picker's album list: thirty photos in thirty folders give more albums than fit at once,
	 * and every album seen while scrolling must show its count, 1张.
	 */
	@Test
	public void thePickersAlbumListShowsTheCountOfEveryAlbumAsItScrolls() throws Exception {
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		// a picture in each of many folders, more albums than the list shows at once
		AppHost.Gallery.rows.clear();
		// Paths Pictures/Trip1/a.png … Pictures/Trip30/a.png put one photo in each folder, so each
		// album's count is 1.
		for (int i = 1; i <= 30; i++) AppHost.Gallery.rows.add(AppHost.photo("Pictures/Trip" + i + "/a.png"));
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		Activity home = AppHost.logIn("13900000024");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		AppHost.waitFor(() -> pager.findViewById(R.id.add_btn) != null && pager.findViewById(R.id.add_btn).isShown());
		pager.findViewById(R.id.add_btn).performClick();
		Activity choose = AppHost.awaitNext(home);
		AppHost.waitFor(() -> "个人媒体号".equals(((TextView) choose.findViewById(R.id.nicknameTv)).getText().toString()));
		choose.findViewById(R.id.publishDongtaiLl).performClick();
		Activity write = AppHost.awaitNext(choose);
		AppHost.touch(((android.support.v7.widget.RecyclerView) write.findViewById(R.id.recyclerview)).getChildAt(0));
		Activity picker = AppHost.awaitNext(write);
		// the album list, scrolled from top to bottom: every folder's album shows its count
		picker.findViewById(R.id.album_tv).performClick();
		// Moves the clock on 300 ms so the list has opened before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		android.support.v7.widget.RecyclerView albums = picker.findViewById(R.id.album_rv);
		java.util.Set<String> seen = new java.util.TreeSet<>(), uncounted = new java.util.TreeSet<>();
		// Scrolls to every position in turn and reads all children each time, so rows rebound
		// during scrolling are checked as well as the first screen.
		for (int pos = 0; pos < albums.getAdapter().getItemCount(); pos++) {
			albums.scrollToPosition(pos);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int c = 0; c < albums.getChildCount(); c++) {
				android.view.View row = albums.getChildAt(c);
				String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
				TextView count = row.findViewById(R.id.number);
				// Rows not named after a Trip folder are skipped.
				if (!name.startsWith("Trip")) continue;
				seen.add(name);
				// A row is uncounted if its number view is hidden or reads anything but 1张.
				if (!count.isShown() || !"1张".equals(count.getText().toString())) uncounted.add(name);
			}
		}
		// At least 20 of the 30 albums must have been seen, so the list really scrolled.
		assertTrue(seen.size() >= 20);
		// An empty set is expected; on failure the message lists the albums with no count.
		assertEquals(new java.util.TreeSet<String>(), uncounted);
	}

	/**
	 * Choosing the video of a video post from the device's videos: the Videos provider lists one
	 * clip, the picker previews and sends it, and the post form shows the clip's cover.
	 */
	@Test
	public void pickTheVideoOfAVideoPostFromTheDevicesVideos() throws Exception {
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		// a clip the camera took, in the device's media store; the device's decoder gives its first frame
		java.io.File clip = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
		clip.getParentFile().mkdirs();
		// 2048 zero bytes give the file a length, which Videos reports as its size.
		java.nio.file.Files.write(clip.toPath(), new byte[2048]);
		// Videos.clips is static, so it is set before the provider is registered.
		Videos.clips = new String[] {clip.getAbsolutePath()};
		org.robolectric.Robolectric.setupContentProvider(Videos.class, "media");
		// Width, height and duration are registered with the shadow retriever under the clip's
		// path.
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
		// The frame is registered at 7,500,000 µs, that is 7.5 s, half of the 15000 ms duration;
		// getFrameAtTime takes microseconds.
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 7500000L,
				android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888));
		Activity home = AppHost.logIn("13900000023");
		// READ_EXTERNAL_STORAGE is granted before the picker reads the videos.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		AppHost.waitFor(() -> pager.findViewById(R.id.add_btn) != null && pager.findViewById(R.id.add_btn).isShown());
		pager.findViewById(R.id.add_btn).performClick();
		Activity choose = AppHost.awaitNext(home);
		AppHost.waitFor(() -> "个人媒体号".equals(((TextView) choose.findViewById(R.id.nicknameTv)).getText().toString()));
		// publishShipinLl opens the video post form.
		choose.findViewById(R.id.publishShipinLl).performClick();
		Activity publish = AppHost.awaitNext(choose);
		// The play button opens the video picker.
		publish.findViewById(R.id.publishVideoPlayIv).performClick();
		Activity picker = AppHost.awaitNext(publish);
		// gridlist comes from io.rong.sight's own R, the picker's resources.
		android.widget.GridView grid = picker.findViewById(io.rong.sight.R.id.gridlist);
		// One item, the single clip.
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// performItemClick runs the grid's item-click listener for position 0.
		shadowOf(grid).performItemClick(0);
		Activity preview = AppHost.awaitNext(picker);
		preview.findViewById(io.rong.sight.R.id.send).performClick();
		// Results go back one screen at a time: preview to picker, then picker to publish.
		AppHost.returnResult(preview, picker);
		AppHost.returnResult(picker, publish);
		// the post's form shows the clip's cover, ready to publish
		assertEquals(android.view.View.VISIBLE, publish.findViewById(R.id.publishVideoDeleteIv).getVisibility());
		assertTrue(((android.widget.ImageView) publish.findViewById(R.id.publishVideoCoverIv)).getDrawable() != null);
	}

	/**
	 * A visit to a company's media page by another user is counted in the company account's data
	 * centre and listed among its visitors.
	 */
	@Test
	public void aVisitorOfMyCompanyMediaPageShowsInItsVisitorList() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000031");
		JSONObject company = AppHost.company("Lotus Tea Co", me).put("add_at", "2026-01-01 09:00:00");
		// I open my company's media account
		Activity home = AppHost.logIn("13900000031");
		// companytype picks the company kind in the guide.
		CreateGuideActivity guide = agreeToOpenAMediaAccount(home, R.id.companytype);
		Activity pick = AppHost.awaitNext(guide);
		// The pick screen lists the user's company; openbtn opens its account.
		AppHost.clickText(pick, "Lotus Tea Co");
		pick.findViewById(R.id.openbtn).performClick();
		// The dialog's button_2 confirms.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_2).performClick();
		AppHost.awaitNext(pick);
		// someone else opens its page, as the recommend list and a company article's author do
		CoreRoutes.signUp(backend.store, "13900000032").put("nickname", "Visiting Zhou");
		AppHost.logIn("13900000032");
		PersonalMediaActivity seen = AppHost.start(PersonalMediaActivity.class,
				new Intent().putExtra("isBusinessMedia", true).putExtra("businessId", company.getString("id")));
		// Waiting for the company name makes sure the page has loaded before the owner logs back
		// in.
		AppHost.waitFor(() -> AppHost.texts(seen.getWindow().getDecorView()).contains("Lotus Tea Co"));
		// back as me: my company's media account, its data centre, all its visitors
		Activity again = AppHost.logIn("13900000031");
		AppHost.tab(again, "我");
		AppHost.waitFor(() -> again.findViewById(R.id.media_lay) != null);
		AppHost.clickText(again.findViewById(R.id.media_lay), "Lotus Tea Co");
		Activity page = AppHost.awaitNext(again);
		AppHost.waitFor(() -> page.findViewById(R.id.dataCenterTv).isShown());
		page.findViewById(R.id.dataCenterTv).performClick();
		Activity center = AppHost.awaitNext(page);
		// The wait passes only when fangkeLeijiTv reads exactly 1.
		AppHost.waitFor(() -> "1".equals(((TextView) center.findViewById(R.id.fangkeLeijiTv)).getText().toString()));
		center.findViewById(R.id.fangkeLeijiLl).performClick();
		Activity visitors = AppHost.awaitNext(center);
		// The visitors' pager lists the visitor's nickname.
		AppHost.waitFor(() -> AppHost.texts(visitors.findViewById(R.id.viewpager)).contains("Visiting Zhou"));
	}

	/**
	 * A community helper's chat message opens its post in the community web screen. The screen's
	 * switch, the author's follow button and the followed list are then driven by page calls and
	 * touches.
	 */
	@Test
	public void theCommunityHelpersChatOpensAPostOnTheCommunityPage() throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, "13900000041");
		// the community's helper account tells me of a post by someone I follow there
		backend.store.insert("community_messages", new JSONObject().put("user_id", me.getString("id")).put("status", "2").put("content_type", "0")
				.put("content", "Ten ways to brew green tea").put("author_name", "Master Li").put("contents_id", "88").put("jump_link", "1")
				.put("article_time", "2026-12-16 09:00:00").put("end_time", ""));
		// Connects the IM client and sends a private text message to the user's id, so the message
		// tab lists a chat with it.
		io.rong.imlib.RongIMClient.getInstance().connect("token:message_friends", null);
		io.rong.imlib.RongIMClient.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(me.getString("id"),
				io.rong.imlib.model.Conversation.ConversationType.PRIVATE, io.rong.message.TextMessage.obtain("Master Li posted")), null, null, null);
		Activity home = AppHost.logIn("13900000041");
		AppHost.tab(home, "消息");
		AppHost.waitFor(() -> AppHost.findText(home.getWindow().getDecorView(), "Master Li posted") != null);
		android.view.View row = AppHost.rowOf(AppHost.findText(home.getWindow().getDecorView(), "Master Li posted"));
		android.widget.ListView chats = (android.widget.ListView) row.getParent();
		// performItemClick with the row's position runs the list's item-click listener as a tap
		// would.
		chats.performItemClick(row, chats.getPositionForView(row), 0);
		Activity messages = AppHost.awaitNext(home);
		AppHost.waitFor(() -> { // the list takes the server's messages 300 ms after they come
			// Each check moves the clock on 300 ms, the delay the comment above names.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			return AppHost.shownText(messages.findViewById(R.id.message_list_rv), "Ten ways to brew green tea") != null;
		});
		android.view.View post = AppHost.shownText(messages.findViewById(R.id.message_list_rv), "Ten ways to brew green tea");
		while (post.getId() != R.id.content_rl) post = (android.view.View) post.getParent();
		post.performClick();
		// the post opens in the code's community web screen (an H5 page)
		Activity page = AppHost.awaitNext(messages);
		assertTrue(page instanceof org.lanvavo.dingwork.master_community.activity.MasterCommunityWebActivity);
		// The loaded URL carries the user's id and the message row's contents_id, 88.
		assertEquals("https://web.app.example/moments/v2/detail.html?userId=" + me.getString("id") + "&id=88", shadowOf(AppHost.webView(page)).getLastLoadedUrl());
		// its title bar's switch offers only the people I follow
		assertTrue(AppHost.texts(page.findViewById(R.id.title_rl)).contains("只看我的关注"));
		// the page names its author: his details show with 关注, which follows him; then it hides them
		String li = AppHost.user("13900000042", "Master Li").getString("id");
		// show 1 with attention 0 shows the author's details with a 关注 button.
		AppHost.pageCalls(page, "h5ShowAttentionButton", new JSONObject().put("show", 1).put("uid", li).put("attention", 0).put("_dscbstub", "cb").toString());
		assertTrue(AppHost.texts(page.findViewById(R.id.details_rl)).contains("关注"));
		AppHost.touch(page.findViewById(R.id.attention_tv));
		// A media_attention row naming the author shows the follow reached the backend.
		AppHost.waitFor(() -> backend.store.first("media_attention", "other_id", li) != null);
		// show 0 hides the details again.
		AppHost.pageCalls(page, "h5ShowAttentionButton", new JSONObject().put("show", 0).put("uid", li).put("_dscbstub", "cb").toString());
		assertTrue(!page.findViewById(R.id.attention_tv).isShown());
		// touched, the switch offers all again and the list of the people I follow loads
		AppHost.touch(page.findViewById(R.id.content_switch_tv));
		String followed = "https://web.community.example/moments/v2/list.html?userId=" + me.getString("id") + "&isattent=1";
		// The switch now offers 查看全部, and the web view's last load is the followed-people list for
		// this user with isattent=1.
		AppHost.waitFor(() -> AppHost.texts(page.findViewById(R.id.title_rl)).contains("查看全部") && followed.equals(shadowOf(AppHost.webView(page)).getLastLoadedUrl()));
	}

	/** Logs in and opens a colleague's media page (with the articles named) from the colleague's page. */
	private PersonalMediaActivity othersMediaPage(String mine, String theirs, String... titles) throws Exception {
		// The owner gets a fixed nickname and the caller its own mobile; the owner gets a media
		// account and one article per title, each with an empty picture list.
		JSONObject other = AppHost.user(theirs, "Other Writer");
		// Both users in one company, so openProfile reaches the owner through that company's
		// members.
		AppHost.company("Lotus Works", other, AppHost.user(mine, "Me"));
		backend.store.insert("media_accounts", new JSONObject().put("user_id", other.getString("id")).put("user_name", "Other Writer"));
		for (String title : titles) {
			backend.store.insert("media_articles", new JSONObject().put("author_id", other.getString("id")).put("user_name", "Other Writer")
					.put("title", title).put("content", title).put("type", "0").put("media_type", "1").put("pic", new org.json.JSONArray())
					.put("article_time", "2026-12-01 09:00:00").put("status", "1"));
		}
		// Logs in as the caller, then opens the owner's profile from the company.
		Activity profile = AppHost.openProfile(AppHost.logIn(mine), "Lotus Works", "Other Writer");
		// The click waits until the profile shows usermedialay, its media entry.
		AppHost.waitFor(() -> profile.findViewById(R.id.usermedialay).isShown());
		profile.findViewById(R.id.usermedialay).performClick();
		PersonalMediaActivity page = (PersonalMediaActivity) AppHost.awaitNext(profile);
		// Returns only after the page shows the owner's name, so callers start from a loaded page.
		AppHost.waitFor(() -> AppHost.texts(page.getWindow().getDecorView()).contains("Other Writer"));
		return page;
	}

	/** From the me tab's media guide: the user picks the account's kind, opens it and agrees to the terms. */
	private static CreateGuideActivity agreeToOpenAMediaAccount(Activity home, int kind) throws InterruptedException {
		AppHost.tab(home, "我");
		// iv_mediaguide on the me tab is waited for until shown, then opens the guide.
		AppHost.waitFor(() -> home.findViewById(R.id.iv_mediaguide) != null && home.findViewById(R.id.iv_mediaguide).isShown());
		home.findViewById(R.id.iv_mediaguide).performClick();
		CreateGuideActivity guide = (CreateGuideActivity) AppHost.awaitNext(home);
		// kind is a view id in the guide: R.id.persontype or R.id.companytype in the calls here.
		guide.findViewById(kind).performClick();
		guide.findViewById(R.id.openbtn).performClick();
		AgreementActivity agreement = (AgreementActivity) AppHost.awaitNext(guide);
		Thread.sleep(700); // reading it: a screen drops a second start within 600 ms of the last
		agreement.findViewById(R.id.agreement).performClick();
		// The agreement's result goes back to the guide, which carries on from there; callers then
		// await the guide's next screen.
		AppHost.returnResult(agreement, guide);
		return guide;
	}

	/** Waits until the view (a list, or a screen's) shows the text, its lists scrolled to it; returns the list row that holds it. */
	private static android.view.View shownRow(android.view.View in, String text) {
		// A lambda cannot assign a local, so the found text view is kept in an AtomicReference;
		// the check that finds it leaves it set.
		java.util.concurrent.atomic.AtomicReference<android.view.View> found = new java.util.concurrent.atomic.AtomicReference<>();
		AppHost.waitFor(() -> {
			found.set(AppHost.shownText(in, text));
			return found.get() != null;
		});
		// rowOf climbs from the text view to the list row holding it.
		return AppHost.rowOf(found.get());
	}

	/** A company of the user (signed up with the mobile), with two departments, Sales and Service, both of which the user is in. */
	private JSONObject crmCompany(String mobile) throws Exception {
		JSONObject me = CoreRoutes.signUp(backend.store, mobile);
		JSONObject company = AppHost.company("Lotus Works", me);
		for (String name : new String[] {"Sales", "Service"}) {
			// Each department is a workgroups row under the company with the user as its only
			// member.
			JSONObject dept = backend.store.insert("workgroups", new JSONObject().put("nickname", name).put("short_name", name).put("group_type", 1)
					.put("parent_id", company.getString("id")).put("company_id", company.getString("id")).put("members", new org.json.JSONArray().put(me.getString("id"))));
			// The id is set by insert, so group_id can only be copied afterwards; put changes the
			// stored row itself.
			dept.put("group_id", dept.getString("id"));
			// A members row with role employee places the user at the department's node.
			backend.store.insert("members", new JSONObject().put("company_id", company.getString("id")).put("uid", me.getString("id"))
					.put("role", "employee").put("node_id", dept.getString("id")));
		}
		// Returns the user, not the company.
		return me;
	}

	/** The device's media store, holding the video clips a test gives it (path, 15 s, their size). */
	public static class Videos extends AppHost.QueryProvider {
		/**
		 * Static, so every query shares it and it keeps whatever the last test set; both tests
		 * that register Videos set it first.
		 */
		static String[] clips = new String[0];

		/**
		 * Builds a cursor on the caller's projection; a path containing "video" gets one row per
		 * clip, and any other path an empty cursor.
		 */
		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
			if (uri.getPath().contains("video")) {
				// Values are positional: path, 15000 ms, file size. MatrixCursor.addRow throws
				// unless the array length equals the projection's column count, so the query must
				// ask for three columns. A 2048-byte clip gives (path, 15000, 2048).
				for (String c : clips) rows.addRow(new Object[] {c, 15000L, new java.io.File(c).length()});
			}
			return rows;
		}
	}

	/** Customer management (客户管理) tapped on the work tab once the home screen has the user's company from the server. */
	private static void customerManagement(Activity home, String userId) {
		// GroupListDBClient reads the app's local database; the wait holds until the user's
		// company is stored there.
		AppHost.waitFor(() -> org.lanvavo.dingwork.db.GroupListDBClient.get(home).getCompany(userId) != null);
		// tapWorkApp taps the work-tab app by its name, the row setUp inserted.
		AppHost.tapWorkApp(home, "客户管理");
	}

	/** The info tab's channels (the business channel goes third), and companies and a product of other parties in the business directory. */
	private void seedDirectory() throws Exception {
		// Four channels with is_delete "0"; the app adds 商讯 itself, since no row names it.
		for (String name : new String[] {"推荐", "科技", "体育", "财经"})
			backend.store.insert("info_channels", new JSONObject().put("name", name).put("is_delete", "0").put("is_default", "1"));
		// Each company has a credit code, which the trademark, accessory and product rows in the
		// tests use to point at it.
		backend.store.insert("directory_companies", new JSONObject().put("companyName", "Lotus Tea Co").put("creditCode", "91330106LOTUS").put("isCompany", 1)
				.put("legalPerson", "Wang Lan").put("regCapital", "100万").put("establishTime", "2015-03-01"));
		backend.store.insert("directory_companies", new JSONObject().put("companyName", "Pine Steel Co").put("creditCode", "91330106PINE").put("isCompany", 1)
				.put("legalPerson", "Li Song").put("regCapital", "500万").put("establishTime", "2009-07-12"));
		// The product points at its company through companyId, the credit code.
		backend.store.insert("business_products", new JSONObject().put("title", "Lotus tea gift box").put("companyName", "Lotus Tea Co")
				.put("companyId", "91330106LOTUS").put("status", "1").put("score", "5").put("serviceThree", "礼品"));
	}

	/** Opens the directory search from the info tab's business channel and searches the word. */
	private static SearchBusinessInfoActivity searchCompanies(Activity home, String word) {
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		// Sets position 2, the business channel, directly.
		pager.setCurrentItem(2); // a swipe to the business channel
		// search_lay2 is the business channel's search box, waited for until shown.
		AppHost.waitFor(() -> pager.findViewById(R.id.search_lay2) != null && pager.findViewById(R.id.search_lay2).isShown());
		pager.findViewById(R.id.search_lay2).performClick();
		SearchBusinessInfoActivity search = (SearchBusinessInfoActivity) AppHost.awaitNext(home);
		EditText box = search.findViewById(R.id.edit_txt);
		box.setText(word);
		// onEditorAction with IME_ACTION_SEARCH runs the box's editor action as the keyboard's
		// search key would.
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// Returns only once the result list shows some text, so a word matching nothing makes this
		// wait fail.
		AppHost.waitFor(() -> search.findViewById(R.id.searchResultRcv).isShown()
				&& !AppHost.texts(search.findViewById(R.id.searchResultRcv)).isEmpty());
		return search;
	}

	// The customer page asks the app to choose a member; for an employee in no department
	// the chooser opens with no one in it (it hides its search bar, app_bar, which stands in a
	// CoordinatorLayout).
	@Test
	public void theCustomerPagesMemberChoiceOpensEmptyForAnEmployeeInNoDepartment() throws Exception {
		// The user joins a company with another member but gets no workgroup, so belongs to no
		// department.
		JSONObject me = AppHost.user("13900000066", "Lin Yi");
		AppHost.company("Lotus Works", AppHost.user("13900000067", "Boss"), me);
		Activity home = AppHost.logIn("13900000066");
		customerManagement(home, me.getString("id"));
		Activity choose = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "手动添加");
		Activity page = AppHost.awaitNext(choose);
		// chooseSomeone asks the app to pick a member.
		AppHost.pageCalls(page, "chooseSomeone", new JSONObject().put("_dscbstub", "cb").toString());
		Activity people = AppHost.awaitNext(page);
		// empty_layout shows, the chooser having no one to list.
		AppHost.waitFor(() -> people.findViewById(R.id.empty_layout).isShown());
		assertEquals("选择成员", ((TextView) people.findViewById(R.id.title)).getText().toString());
		assertTrue(!people.findViewById(R.id.button_title_right_txt).isShown()); // the departments button is a company manager's
	}

	/**
	 * A dislike with the reason 拉黑作者 stores a row keyed by the author; a fresh feed then hides
	 * both of that author's posts but keeps another post.
	 */
	@Test
	public void notInterestedInAPostAndItsAuthorHidesThemFromMyFeed() throws Exception {
		// One channel; its info article is the post that must stay.
		JSONObject channel = backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		backend.store.insert("info_articles", new JSONObject().put("channel", channel.getString("id")).put("title", "春茶上市").put("type", "article")
				.put("author", "Tea Daily").put("article_time", "2026-12-01 08:00:00"));
		JSONObject writer = AppHost.user("13900000082", "Loud Writer");
		// mediaPost gives the writer one media account and two posts.
		for (String title : new String[] {"茶园日记", "茶山清晨"}) mediaPost(writer, title);
		Activity home = AppHost.logIn("13900000081");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		// the post's ×, the reason 拉黑作者, then 确定
		shownRow(pager, "茶园日记").findViewById(R.id.iv_close).performClick();
		// The reasons are in the latest popup window.
		android.view.View reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppHost.clickText(reasons, "拉黑作者");
		AppHost.clickText(reasons, "确定");
		// The dislike row names the author's id.
		AppHost.waitFor(() -> backend.store.first("info_dislikes", "author_id", writer.optString("id")) != null);
		// the feed read again has neither of that author's posts
		android.support.v4.view.ViewPager again = AppHost.infoTab(AppHost.logIn("13900000081"));
		// Waiting for the kept post means the feed has loaded before the absence is checked.
		AppHost.waitFor(() -> AppHost.texts(again).contains("春茶上市"));
		assertTrue(!AppHost.texts(again).contains("茶园日记") && !AppHost.texts(again).contains("茶山清晨"));
	}

	// A post whose page tells that its detail is gone leaves the feed it was opened from.
	@Test
	public void aPostWhosePageFindsNoDetailLeavesTheFeed() throws Exception {
		JSONObject channel = backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		for (String title : new String[] {"春茶上市", "钢价下跌"})
			backend.store.insert("info_articles", new JSONObject().put("channel", channel.getString("id")).put("title", title).put("type", "article")
					.put("author", "Tea Daily").put("article_time", "2026-12-01 08:00:00"));
		Activity home = AppHost.logIn("13900003301");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		// The touch opens the post's web screen.
		AppHost.touch(shownRow(pager, "钢价下跌"));
		Activity post = AppHost.awaitNext(home);
		assertTrue(post instanceof org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity);
		// The page reports that the post's detail is gone.
		AppHost.pageCalls(post, "h5InforFlowDetailEmpty", "{\"_dscbstub\":\"cb\"}");
		// shownText returns null once the post has left the feed.
		AppHost.waitFor(() -> AppHost.shownText(pager, "钢价下跌") == null);
		// The other post's row still has height: it is laid out, not collapsed.
		assertTrue(shownRow(pager, "春茶上市").getHeight() > 0);
	}

	@Test
	public void searchTheInfoStreamForAWordAndForNothingWithTheHotWordShown() throws Exception {
		// 茶 finds the info article and the media post that hold it but not 钢价下跌; an empty search
		// uses the hot word 钢价 and finds 钢价下跌 only.
		JSONObject channel = backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		for (String title : new String[] {"春茶上市", "钢价下跌"})
			backend.store.insert("info_articles", new JSONObject().put("channel", channel.getString("id")).put("title", title).put("type", "article").put("article_time", "2026-12-01 08:00:00"));
		mediaPost(AppHost.user("13900000084", "Tea Writer"), "茶园日记");
		// 钢价 is the hot word an empty search uses; 新茶 in info_machine_words is a suggestion shown
		// on opening.
		backend.store.insert("info_hot_words", new JSONObject().put("word", "钢价"));
		backend.store.insert("info_machine_words", new JSONObject().put("word", "新茶"));
		Activity home = AppHost.logIn("13900000083");
		Activity search = infoSearch(home);
		// the screen opens on its suggested words (it reads the search history kept in the local database)
		AppHost.waitFor(() -> AppHost.texts(search.findViewById(R.id.vp)).contains("新茶"));
		EditText box = search.findViewById(R.id.edit_txt);
		box.setText("茶");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// 茶 is in 春茶上市 and 茶园日记 but not in 钢价下跌.
		AppHost.waitFor(() -> AppHost.listTexts(search.findViewById(R.id.rv)).containsAll(java.util.Arrays.asList("春茶上市", "茶园日记")));
		assertTrue(!AppHost.listTexts(search.findViewById(R.id.rv)).contains("钢价下跌"));
		// a search for nothing searches the hot word the box shows
		box.setText("");
		// An empty box; the hot word is searched.
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> AppHost.listTexts(search.findViewById(R.id.rv)).contains("钢价下跌"));
		// 春茶上市 holds no 钢价, so it is no longer listed.
		assertTrue(!AppHost.listTexts(search.findViewById(R.id.rv)).contains("春茶上市"));
	}

	/**
	 * Following a company account from who-to-follow. The button turns 已关注, a refresh of 关注 lists
	 * the company's post, and unfollowing turns it back to 关注 and leaves no company attention row.
	 */
	@Test
	public void followACompanyAccountFromWhoToFollowAndTheFollowChannelListsItsPosts() throws Exception {
		backend.store.insert("info_channels", new JSONObject().put("name", "关注").put("is_delete", "0").put("is_default", "1"));
		JSONObject owner = AppHost.user("13900000086", "Tea Boss");
		// companyAccount gives the company a media account owned by the owner, with one article.
		companyAccount(AppHost.company("Lotus Tea Co", owner), owner, "Lotus spring harvest");
		Activity home = AppHost.logIn("13900000085");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		// following no one yet, the channel offers accounts to follow
		AppHost.waitFor(() -> pager.findViewById(R.id.btn_care) != null && pager.findViewById(R.id.btn_care).isShown());
		pager.findViewById(R.id.btn_care).performClick();
		Activity follows = AppHost.awaitNext(home);
		shownRow(follows.findViewById(R.id.recyclerView), "Lotus Tea Co").findViewById(R.id.attentionTv).performClick();
		// Waiting for the label means the follow is stored before the refresh.
		AppHost.waitFor(() -> "已关注".equals(((TextView) shownRow(follows.findViewById(R.id.recyclerView), "Lotus Tea Co").findViewById(R.id.attentionTv)).getText().toString()));
		// the channel pulled down lists the company's post; unfollowed, the company is no longer followed
		((com.scwang.smartrefresh.layout.SmartRefreshLayout) pager.findViewById(R.id.refreshLayout)).autoRefresh();
		AppHost.waitFor(() -> AppHost.texts(pager).contains("Lotus spring harvest"));
		// follows is still the open who-to-follow screen; a second click on the same button
		// unfollows.
		shownRow(follows.findViewById(R.id.recyclerView), "Lotus Tea Co").findViewById(R.id.attentionTv).performClick();
		AppHost.waitFor(() -> "关注".equals(((TextView) shownRow(follows.findViewById(R.id.recyclerView), "Lotus Tea Co").findViewById(R.id.attentionTv)).getText().toString()));
		// No company attention rows remain.
		assertTrue(backend.store.find("media_company_attention", a -> true).isEmpty());
	}

	/**
	 * The follow list and who-to-follow: followed and unfollowed rows with their labels, the
	 * recommended tab leaving out the followed writer, the fans tab sorted by fan count, and a
	 * name search.
	 */
	@Test
	public void myFollowListShowsWhomIFollowAndWhomToFollowMostFollowedFirst() throws Exception {
		JSONObject me = AppHost.user("13900000087", "Me");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		JSONObject amy = AppHost.user("13900000088", "Amy Writer"), bob = AppHost.user("13900000089", "Bob Writer"), cai = AppHost.user("13900000090", "Cai Writer");
		for (JSONObject u : new JSONObject[] {amy, bob, cai}) backend.store.insert("media_accounts", new JSONObject().put("user_id", u.getString("id")).put("user_name", u.getString("nickname")));
		// I follow Amy; Cai has two fans, Amy one
		for (JSONObject[] f : new JSONObject[][] {{me, amy}, {amy, cai}, {bob, cai}})
			backend.store.insert("media_attention", new JSONObject().put("user_id", f[0].getString("id")).put("other_id", f[1].getString("id")));
		JSONObject steel = AppHost.user("13900000091", "Steel Boss");
		// A company account with no articles, which the list shows under 推荐关注.
		companyAccount(AppHost.company("Pine Steel Co", steel), steel);
		Activity home = AppHost.logIn("13900000087");
		Activity page = mediaAccount(home, "个人媒体号");
		// tv_count_care reads 1, the one account the user follows.
		AppHost.waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.tv_count_care)).getText().toString()));
		// linearLayout3 opens the follow list.
		page.findViewById(R.id.linearLayout3).performClick();
		Activity follows = AppHost.awaitNext(page);
		AppHost.waitFor(() -> AppHost.listTexts(follows.findViewById(R.id.recyclerView)).contains("Amy Writer"));
		// The filter keeps company names, writer names and the two section headers. The company
		// comes under 推荐关注, the two unfollowed writers after 你可能感兴趣的人, and the followed writer
		// last.
		assertEquals(java.util.Arrays.asList("推荐关注", "Pine Steel Co", "你可能感兴趣的人", "Bob Writer", "Cai Writer", "Amy Writer"),
				AppHost.listTexts(follows.findViewById(R.id.recyclerView)).stream().filter(t -> t.endsWith(" Co") || t.endsWith("Writer") || t.startsWith("推荐") || t.startsWith("你可能"))
						.collect(java.util.stream.Collectors.toList()));
		// The followed writer's attentionTv reads 已关注, the unfollowed writer's 关注.
		assertEquals("已关注", ((TextView) shownRow(follows.findViewById(R.id.recyclerView), "Amy Writer").findViewById(R.id.attentionTv)).getText().toString());
		assertEquals("关注", ((TextView) shownRow(follows.findViewById(R.id.recyclerView), "Bob Writer").findViewById(R.id.attentionTv)).getText().toString());
		// more to follow: the recommended people, then everyone by fans, and by a name
		follows.findViewById(R.id.addAttentionTv).performClick();
		android.support.v4.app.FragmentActivity more = (android.support.v4.app.FragmentActivity) AppHost.awaitNext(follows);
		// Tab 0's fragment, found by its pager tag, holds the recommended people.
		android.support.v7.widget.RecyclerView recommended = more.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.recyclerView);
		AppHost.waitFor(() -> AppHost.listTexts(recommended).contains("Cai Writer"));
		// Recommended holds both unfollowed writers and leaves out the followed one.
		assertTrue(AppHost.listTexts(recommended).contains("Bob Writer") && !AppHost.listTexts(recommended).contains("Amy Writer"));
		// userTv switches to tab 1.
		more.findViewById(R.id.userTv).performClick();
		android.view.View mostFollowed = more.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").getView();
		android.support.v7.widget.RecyclerView byFans = mostFollowed.findViewById(R.id.recyclerView);
		AppHost.waitFor(() -> AppHost.listTexts(byFans).contains("Bob Writer"));
		// Ordered by fans: cai has 2, amy 1 and bob 0.
		assertEquals(java.util.Arrays.asList("Cai Writer", "Amy Writer", "Bob Writer"),
				AppHost.listTexts(byFans).stream().filter(t -> t.endsWith("Writer")).collect(java.util.stream.Collectors.toList()));
		EditText box = mostFollowed.findViewById(R.id.searchEt);
		box.setText("Bob");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// Waits until cai is gone; only bob should remain.
		AppHost.waitFor(() -> !AppHost.listTexts(byFans).contains("Cai Writer"));
		assertEquals(java.util.Arrays.asList("Bob Writer"), AppHost.listTexts(byFans).stream().filter(t -> t.endsWith("Writer")).collect(java.util.stream.Collectors.toList()));
	}

	// A who-to-follow search that finds no one shows the empty view; a next one that finds someone shows them without it.
	@Test
	public void aWhoToFollowSearchThatFindsSomeoneAfterOneThatFoundNoOneLeavesNoEmptyView() throws Exception {
		// The user and one other writer, each with a media account.
		JSONObject me = AppHost.user("13900001411", "Me");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		JSONObject bob = AppHost.user("13900001412", "Bob Writer");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", bob.getString("id")).put("user_name", "Bob Writer"));
		Activity home = AppHost.logIn("13900001411");
		Activity page = mediaAccount(home, "个人媒体号");
		AppHost.waitFor(() -> AppHost.texts(page.getWindow().getDecorView()).contains("My Notes"));
		page.findViewById(R.id.linearLayout3).performClick();
		Activity follows = AppHost.awaitNext(page);
		follows.findViewById(R.id.addAttentionTv).performClick();
		android.support.v4.app.FragmentActivity more = (android.support.v4.app.FragmentActivity) AppHost.awaitNext(follows);
		android.view.View recommended = more.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
		android.support.v7.widget.RecyclerView people = recommended.findViewById(R.id.recyclerView);
		AppHost.waitFor(() -> AppHost.listTexts(people).contains("Bob Writer"));
		EditText box = recommended.findViewById(R.id.searchEt);
		// "Zed" matches no one.
		box.setText("Zed");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// Both the empty view and an empty list.
		AppHost.waitFor(() -> recommended.findViewById(R.id.emptyLl).isShown() && AppHost.listTexts(people).isEmpty());
		box.setText("Bob");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> AppHost.listTexts(people).contains("Bob Writer"));
		// The empty view must be hidden once a search finds someone.
		assertTrue(!recommended.findViewById(R.id.emptyLl).isShown());
		// The row has height: it is laid out, not collapsed.
		assertTrue(shownRow(people, "Bob Writer").getHeight() > 0);
	}

	/**
	 * On the user's own page: a post pinned comes first and marked, a post deleted leaves the list
	 * and the store, and a refused post re-edited is published again.
	 */
	@Test
	public void pinDeleteAndEditAgainMyOwnPosts() throws Exception {
		JSONObject me = AppHost.user("13900000092", "Me");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		mediaPost(me, "Old news");
		mediaPost(me, "Spring tea");
		// put returns the same stored row, so the post now has status "3"; the list shows it with
		// a prefix, as the menu lookup below expects.
		JSONObject rejected = mediaPost(me, "Rejected tea").put("status", "3");
		Activity home = AppHost.logIn("13900000092");
		Activity page = mediaAccount(home, "个人媒体号");
		android.support.v7.widget.RecyclerView posts = page.findViewById(R.id.rv);
		// the oldest post pinned: it comes first, marked so
		AppHost.clickText(postMenu(posts, "Old news"), "置顶");
		// titles skips rows without a shown title, so index 0 is the first post; tv_top marks the
		// pin.
		AppHost.waitFor(() -> titles(posts).indexOf("Old news") == 0 && shownRow(posts, "Old news").findViewById(R.id.tv_top).isShown());
		// a post deleted
		AppHost.clickText(postMenu(posts, "Spring tea"), "删除");
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppHost.waitFor(() -> !titles(posts).contains("Spring tea"));
		// null from the store: the post was deleted, not just hidden.
		assertEquals(null, backend.store.first("media_articles", "title", "Spring tea"));
		// a refused post edited again and published
		AppHost.clickText(postMenu(posts, "[审核未通过] Rejected tea"), "重新编辑");
		Activity write = AppHost.awaitNext(page);
		// The write screen loads the title without the prefix.
		AppHost.waitFor(() -> "Rejected tea".equals(((EditText) write.findViewById(R.id.titleedit)).getText().toString()));
		((EditText) write.findViewById(R.id.titleedit)).setText("Green tea, again");
		write.findViewById(R.id.tv_submit).performClick();
		AppHost.awaitNext(write);
		AppHost.waitFor(() -> titles(posts).contains("Green tea, again"));
		// Read on the very row inserted: the re-edit updated that post rather than adding another,
		// and its status is now "1".
		assertEquals("1", rejected.getString("status"));
	}

	/**
	 * A company account publishes an article carrying the company's id and pins an older one. From
	 * the page's head it then makes a colleague an author and revokes it after a confirmation.
	 */
	@Test
	public void myCompanyAccountPublishesAndPinsAnArticleAndMakesAColleagueAnAuthorAndBackAgain() throws Exception {
		JSONObject me = AppHost.user("13900000093", "Tea Boss"), zhou = AppHost.user("13900000094", "Zhou Writer");
		// Both users join the company; the first owns the account made next.
		JSONObject company = AppHost.company("Lotus Tea Co", me, zhou).put("add_at", "2026-01-01 09:00:00");
		companyAccount(company, me, "Older harvest");
		Activity home = AppHost.logIn("13900000093");
		Activity page = mediaAccount(home, "Lotus Tea Co");
		android.support.v7.widget.RecyclerView posts = page.findViewById(R.id.rv);
		AppHost.waitFor(() -> titles(posts).contains("Older harvest"));
		// The title's right button opens the same popup as on a personal page.
		AppHost.touch(page.findViewById(R.id.tv_title_right));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sendarticle).performClick();
		Activity write = AppHost.awaitNext(page);
		((EditText) write.findViewById(R.id.titleedit)).setText("Lotus autumn harvest");
		((EditText) write.findViewById(R.id.editText1)).setText("Picked by hand.");
		write.findViewById(R.id.tv_submit).performClick();
		AppHost.awaitNext(write);
		AppHost.waitFor(() -> titles(posts).contains("Lotus autumn harvest"));
		// The new article carries the company's id.
		assertEquals(company.getString("id"), backend.store.first("media_articles", "title", "Lotus autumn harvest").getString("company_id"));
		// the older article pinned comes first
		AppHost.clickText(postMenu(posts, "Older harvest"), "置顶");
		// The pinned older article comes first.
		AppHost.waitFor(() -> titles(posts).indexOf("Older harvest") == 0);
		// Zhou made an author, then no longer (from the page's head, scrolled back to)
		posts.scrollToPosition(0);
		AppHost.waitFor(() -> { // the arrow, brought into view, stands whole on the window once the page has settled
			android.view.View arrow = page.findViewById(R.id.authorArrowIv);
			if (arrow == null) return false;
			// requestRectangleOnScreen(…, true) asks the parents to scroll the whole arrow into
			// view at once.
			arrow.requestRectangleOnScreen(new android.graphics.Rect(0, 0, arrow.getWidth(), arrow.getHeight()), true);
			int[] at = new int[2];
			arrow.getLocationInWindow(at);
			// at[1] is the arrow's top in the window; its bottom must lie within the decor view's
			// height.
			return arrow.getHeight() > 0 && at[1] + arrow.getHeight() <= page.getWindow().getDecorView().getHeight();
		});
		Thread.sleep(650); // a screen drops a second start within 600 ms of the last
		AppHost.touch(page.findViewById(R.id.authorArrowIv)); // a finger on the arrow reaches it, not the authors' list
		Activity authors = AppHost.awaitNext(page);
		android.support.v7.widget.RecyclerView people = authors.findViewById(R.id.managerSetAuthorRcv);
		TextView set = shownRow(people, "Zhou Writer").findViewById(R.id.setAuthorTv);
		// Before the click the row offers 设为创作者.
		assertEquals("设为创作者", set.getText().toString());
		set.performClick();
		// After it the row reads 撤销.
		AppHost.waitFor(() -> "撤销".equals(((TextView) shownRow(people, "Zhou Writer").findViewById(R.id.setAuthorTv)).getText().toString()));
		// media_company_framers holds the company's row with the colleague's id.
		assertEquals(zhou.getString("id"), backend.store.first("media_company_framers", "company_id", company.getString("id")).getString("user_id"));
		// A click on 撤销 asks for a confirmation.
		shownRow(people, "Zhou Writer").findViewById(R.id.setAuthorTv).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppHost.waitFor(() -> "设为创作者".equals(((TextView) shownRow(people, "Zhou Writer").findViewById(R.id.setAuthorTv)).getText().toString()));
		// No framer rows are left.
		assertTrue(backend.store.find("media_company_framers", f -> true).isEmpty());
	}

	/**
	 * Renames the personal account, then sets its certification note after a confirmation; a
	 * second note is refused with a toast and the stored note stays.
	 */
	@Test
	public void renameMyMediaAccountAndSetItsCertificationNoteOnlyOnce() throws Exception {
		JSONObject me = AppHost.user("13900000095", "Me");
		// insert returns the stored account row; the test later waits on its approve field.
		JSONObject account = backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		Activity home = AppHost.logIn("13900000095");
		Activity page = mediaAccount(home, "个人媒体号");
		AppHost.waitFor(() -> page.findViewById(R.id.tv_edit).isShown());
		page.findViewById(R.id.tv_edit).performClick();
		Activity info = AppHost.awaitNext(page);
		// The info screen shows the current name first.
		AppHost.waitFor(() -> "My Notes".equals(((TextView) info.findViewById(R.id.mediaAccountNameTv)).getText().toString()));
		info.findViewById(R.id.mediaAccountNameRl).performClick();
		Activity name = AppHost.awaitNext(info);
		((EditText) name.findViewById(R.id.mediaAccountEditEt)).setText("Tea Notes");
		// button_title_right saves the name.
		name.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> "Tea Notes".equals(((TextView) info.findViewById(R.id.mediaAccountNameTv)).getText().toString()));
		// The account page shows the new name too.
		AppHost.waitFor(() -> "Tea Notes".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()));
		// the certification note is set, after a confirmation
		Thread.sleep(650);
		info.findViewById(R.id.mediaAccountCertificationRl).performClick();
		Activity note = AppHost.awaitNext(info);
		((EditText) note.findViewById(R.id.mediaAccountEditEt)).setText("茶艺师");
		note.findViewById(R.id.button_title_right).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		// Waits on the stored row itself, so the note counts only once the app's request has
		// changed it.
		AppHost.waitFor(() -> "茶艺师".equals(account.optString("approve")));
		// the account read again says it has its note: a second one is refused
		Thread.sleep(650);
		page.findViewById(R.id.tv_edit).performClick();
		Activity again = AppHost.awaitNext(page);
		AppHost.waitFor(() -> "茶艺师".equals(((TextView) again.findViewById(R.id.mediaAccountCertificationTv)).getText().toString()));
		again.findViewById(R.id.mediaAccountCertificationRl).performClick();
		Activity second = AppHost.awaitNext(again);
		((EditText) second.findViewById(R.id.mediaAccountEditEt)).setText("品茶师");
		second.findViewById(R.id.button_title_right).performClick();
		// The second attempt is refused by a toast straight away, with no confirmation dialog.
		assertEquals("认证说明仅可修改一次！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// approve keeps the first note.
		assertEquals("茶艺师", account.getString("approve"));
	}

	/**
	 * On another account's page: an article collected and uncollected, then reported for its
	 * title. The account is blocked and unblocked from the page's head, and a company account is
	 * blocked and unblocked from its menu.
	 */
	@Test
	public void collectAndReportAnotherAccountsArticleAndUnblockItAndACompanyAccount() throws Exception {
		PersonalMediaActivity page = othersMediaPage("13900000096", "13900000097", "Spring tea");
		android.support.v7.widget.RecyclerView posts = page.findViewById(R.id.rv);
		// 收藏 collects; a toast reports it.
		AppHost.clickText(postMenu(posts, "Spring tea"), "收藏");
		AppHost.waitFor(() -> "收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// opened again, the article is collected: the menu takes the collection back
		PersonalMediaActivity again = AppHost.start(PersonalMediaActivity.class, page.getIntent());
		// The reopened page's list; the menu now offers 取消收藏.
		android.support.v7.widget.RecyclerView shown = again.findViewById(R.id.rv);
		AppHost.clickText(postMenu(shown, "Spring tea"), "取消收藏");
		AppHost.waitFor(() -> "取消收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// After uncollecting, no collect rows remain.
		assertTrue(backend.store.find("media_collects", c -> true).isEmpty());
		// reported for its title
		AppHost.clickText(postMenu(shown, "Spring tea"), "举报");
		// The report dialog lists the reasons.
		android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		AppHost.clickText(report.getWindow().getDecorView(), "标题不符");
		report.findViewById(R.id.tv_finish).performClick();
		AppHost.waitFor(() -> "举报成功,系统将尽快处理".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// content is each chosen reason followed by a comma, so the one reason gives "标题不符,".
		assertEquals("标题不符,", backend.store.first("media_reports", "type", "1").getString("content"));
		// blocked, then unblocked from the button on the page's head, scrolled back to
		shown.scrollToPosition(0);
		// tv_care is found once the head is back.
		AppHost.waitFor(() -> again.findViewById(R.id.tv_care) != null);
		AppHost.touch(again.findViewById(R.id.iv_right));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_lh).performClick();
		// The confirmation's ok.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> "解除拉黑".equals(((TextView) again.findViewById(R.id.tv_care)).getText().toString()));
		// A tap on 解除拉黑 unblocks; the label returns to 关注.
		again.findViewById(R.id.tv_care).performClick();
		AppHost.waitFor(() -> "关注".equals(((TextView) again.findViewById(R.id.tv_care)).getText().toString()));
		assertTrue(backend.store.find("media_blacklist", k -> true).isEmpty());
		// a company account's page, from its post in the feed: blocked and unblocked from its menu
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		JSONObject owner = AppHost.user("13900000098", "Steel Boss");
		// The company account gets one article, which the 推荐 feed lists.
		companyAccount(AppHost.company("Pine Steel Co", owner), owner, "Steel prices fall");
		// Logging in again builds a home screen that reads the channel just added.
		android.support.v4.view.ViewPager pager = AppHost.infoTab(AppHost.logIn("13900000096"));
		// The pager's context is the home activity, used to await the next screen.
		Activity home = (Activity) pager.getContext();
		// The post's tv_media_name opens the company account's page.
		shownRow(pager, "Steel prices fall").findViewById(R.id.tv_media_name).performClick();
		Activity company = AppHost.awaitNext(home);
		AppHost.waitFor(() -> "关注".equals(((TextView) company.findViewById(R.id.tv_care)).getText().toString()));
		AppHost.touch(company.findViewById(R.id.iv_right));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_lh).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		AppHost.waitFor(() -> "解除拉黑".equals(((TextView) company.findViewById(R.id.tv_care)).getText().toString()));
		AppHost.touch(company.findViewById(R.id.iv_right));
		assertEquals("解除拉黑", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_lh)).getText().toString());
		// Unblocking from the menu item needs no confirmation, unlike blocking.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_lh).performClick();
		AppHost.waitFor(() -> "关注".equals(((TextView) company.findViewById(R.id.tv_care)).getText().toString()));
		assertTrue(backend.store.find("media_blacklist", k -> true).isEmpty());
	}

	/**
	 * Forwarding another account's article with a comment that names a followed person through @,
	 * then forwarding a shared link to the user's own account.
	 */
	@Test
	public void forwardAnotherAccountsArticleNamingSomeoneIFollowAndALinkItShared() throws Exception {
		JSONObject me = AppHost.user("13900000099", "Me");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		JSONObject other = AppHost.user("13900000100", "Other Writer");
		// The follow row lets the @ picker offer the other writer.
		backend.store.insert("media_attention", new JSONObject().put("user_id", me.getString("id")).put("other_id", other.getString("id")));
		// mediaPost returns the stored row; the puts make it a shared link whose content is the
		// share fields as a JSON string.
		mediaPost(other, "Shared a page").put("type", "1").put("transmit_id", "outlink")
				.put("content", new JSONObject().put("shareTitle", "Tea guide").put("shareURL", "https://tea.example/guide").put("shareImageURL", "").toString());
		PersonalMediaActivity page = othersMediaPage("13900000099", "13900000100", "Spring tea");
		android.support.v7.widget.RecyclerView posts = page.findViewById(R.id.rv);
		// tv_share opens the forward screen.
		shownRow(posts, "Spring tea").findViewById(R.id.tv_share).performClick();
		Activity forward = AppHost.awaitNext(page);
		((EditText) forward.findViewById(R.id.et)).setText("Worth a read ");
		// "@": the people I follow, one picked
		forward.findViewById(R.id.at).performClick();
		Activity people = AppHost.awaitNext(forward);
		AppHost.clickText(people, "Other Writer");
		people.findViewById(R.id.confirm_btn).performClick();
		// returnResult adds the picked name to the text.
		AppHost.returnResult(people, forward);
		forward.findViewById(R.id.button_title_right).performClick();
		AppHost.waitFor(() -> "转发成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Found by flow_title, the forwarded article's title.
		JSONObject forwarded = backend.store.first("media_articles", "flow_title", "Spring tea");
		// The title is the typed text, then "@", the name and a space: "Worth a read " + "@Other
		// Writer ".
		assertEquals("Worth a read @Other Writer ", forwarded.getString("title"));
		// The forward's author is the user, not the original writer.
		assertEquals(me.getString("id"), forwarded.getString("author_id"));
		// the link the other account shared, forwarded to my account
		Thread.sleep(650);
		shownRow(posts, "Shared a page").findViewById(R.id.tv_share).performClick();
		Activity link = AppHost.awaitNext(page);
		link.findViewById(R.id.button_title_right).performClick();
		// Exactly one outlink article by the user: the original belongs to the other writer.
		AppHost.waitFor(() -> backend.store.find("media_articles", a -> "outlink".equals(a.optString("transmit_id")) && a.optString("author_id").equals(me.optString("id"))).size() == 1);
		// content is JSON text, parsed to compare shareURL.
		assertTrue(new JSONObject(backend.store.find("media_articles", a -> a.optString("author_id").equals(me.optString("id")) && "outlink".equals(a.optString("transmit_id"))).get(0)
				.getString("content")).getString("shareURL").equals("https://tea.example/guide"));
	}

	// A link forwarded while the server answers the media accounts' lookup with no data: the picker of where
	// to forward opens, with no account in it.
	@Test
	public void forwardALinkWhileTheServerSendsNoMediaAccountsOpensThePicker() throws Exception {
		// While the media-account lookup answers with no data, forwarding a link still opens the
		// picker of where to publish, titled 发布至 and empty.
		JSONObject other = AppHost.user("13900000128", "Other Writer");
		mediaPost(other, "Shared a page").put("type", "1").put("transmit_id", "outlink")
				.put("content", new JSONObject().put("shareTitle", "Tea guide").put("shareURL", "https://tea.example/guide").put("shareImageURL", "").toString());
		@SuppressWarnings("unchecked")
		Backend.Route center = ((java.util.Map<String, Backend.Route>) org.robolectric.util.ReflectionHelpers.getField(backend, "routes")).get("/app/company/center");
		// The stand-by answer has errcode 0 and a message, and no data.
		backend.on("/app/company/center", r -> new JSONObject().put("errcode", 0).put("msg", "ok"));
		try {
			PersonalMediaActivity page = othersMediaPage("13900000127", "13900000128");
			shownRow(page.findViewById(R.id.rv), "Shared a page").findViewById(R.id.tv_share).performClick();
			Activity link = AppHost.awaitNext(page);
			link.findViewById(R.id.button_title_right).performClick();
			Activity where = AppHost.awaitNext(link);
			// settle lets the picker finish starting before it is checked.
			AppHost.settle();
			TextView title = where.findViewById(R.id.text_title);
			// The picker stays open and its title is laid out.
			assertTrue(!where.isFinishing() && title.isShown() && title.getHeight() > 0);
			assertEquals("发布至", title.getText().toString());
			assertTrue(AppHost.listTexts(where.findViewById(R.id.recyclerView)).isEmpty());
		} finally {
			// The backend object is reused by later tests, so the saved route is put back even
			// when an assertion fails; without it they would get the empty answer.
			backend.on("/app/company/center", center);
		}
	}

	/**
	 * The export tips list one fee line per fee row, headed by the row's count limit.
	 */
	@Test
	public void theExportsTipsListTheFeesByHowManyCompanies() throws Exception {
		seedDirectory();
		// Two fee rows: up to 100 with fee 0 and up to 1000 with fee 10.
		backend.store.insert("export_fees", new JSONObject().put("end", "100").put("fee", 0));
		backend.store.insert("export_fees", new JSONObject().put("end", "1000").put("fee", 10));
		Activity home = AppHost.logIn("13900000101");
		SearchBusinessInfoActivity search = searchCompanies(home, "Co");
		search.findViewById(R.id.searchExportDataTv).performClick();
		Activity export = AppHost.awaitNext(search);
		export.findViewById(R.id.tipsExportTv).performClick();
		Activity tips = AppHost.awaitNext(export);
		AppHost.waitFor(() -> AppHost.listTexts(tips.findViewById(R.id.recyclerview)).contains("10元/次"));
		// Fee 0 shows as 免费（1次/天） and fee 10 as 10元/次, each after its 导出…条内数据 line.
		assertEquals(java.util.Arrays.asList("导出100条内数据", "免费（1次/天）", "导出1000条内数据", "10元/次"),
				AppHost.listTexts(tips.findViewById(R.id.recyclerview)).stream().filter(t -> t.startsWith("导出") || t.contains("次")).collect(java.util.stream.Collectors.toList()));
	}

	/**
	 * Changes the personal media page's background: a photo is picked and cropped, and the
	 * uploaded object holds exactly the cropped file's bytes.
	 */
	@Test
	public void changeMyMediaPagesBackgroundToAnUploadedPicture() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/hills.jpg"));
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		JSONObject me = AppHost.user("13900000102", "Me");
		JSONObject account = backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		Activity home = AppHost.logIn("13900000102");
		// sts_url is stored through the application context here, before the upload.
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		Activity page = mediaAccount(home, "个人媒体号");
		AppHost.waitFor(() -> "My Notes".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()));
		// A tap on the head background opens the background screen.
		page.findViewById(R.id.mediaAccountHeadBgIv).performClick();
		Activity background = AppHost.awaitNext(page);
		background.findViewById(R.id.changeBgTv).performClick();
		Activity picker = AppHost.awaitNext(background);
		AppHost.pickPhotos(picker, 1);
		picker.findViewById(R.id.send_btn).performClick();
		AppHost.returnResult(picker, background);
		// the device's crop app writes the part it cut where it is told
		Intent crop = shadowOf(background).getNextStartedActivity();
		android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The same 1-based numbering of Gallery.rows as in the product test picks the output path.
		java.io.File cut = new java.io.File(AppHost.Gallery.rows.get(Integer.parseInt(out.getLastPathSegment()) - 1));
		cut.getParentFile().mkdirs();
		// try-with-resources closes the file, so it is complete before the result is delivered.
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(cut)) {
			android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(background).receiveResult(crop, Activity.RESULT_OK, new Intent());
		AppHost.returnResult(background, page);
		AppHost.waitFor(() -> "更换成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Stored content is Base64; equal bytes mean the cut file went up unchanged, under the key
		// the account's back_img now names.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(cut.toPath()),
				java.util.Base64.getDecoder().decode(backend.store.first("oss_objects", "key", account.getString("back_img")).getString("content"))));
	}

	/**
	 * A company account publishes a video post: the clip and a cover go to storage, the post
	 * carries the company's id, and the page lists it.
	 */
	@Test
	public void myCompanyAccountPublishesAVideoOnceItIsUploaded() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		java.io.File clip = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/harvest.mp4");
		clip.getParentFile().mkdirs();
		java.nio.file.Files.write(clip.toPath(), new byte[2048]);
		Videos.clips = new String[] {clip.getAbsolutePath()};
		org.robolectric.Robolectric.setupContentProvider(Videos.class, "media");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 7500000L,
				android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888));
		// Both storage permissions before the picker reads and the upload writes.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		JSONObject me = AppHost.user("13900000103", "Tea Boss");
		JSONObject company = AppHost.company("Lotus Tea Co", me).put("add_at", "2026-01-01 09:00:00");
		// A company account with no articles.
		companyAccount(company, me);
		Activity home = AppHost.logIn("13900000103");
		xtom.frame.util.PreferenceUtil.putString2(app, "sts_url", "https://sts.backend.example/sts");
		Activity page = mediaAccount(home, "Lotus Tea Co");
		AppHost.waitFor(() -> page.findViewById(R.id.tv_title_right).isShown());
		AppHost.touch(page.findViewById(R.id.tv_title_right));
		// tv_sendmedia in the popup opens the video post form.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sendmedia).performClick();
		Activity publish = AppHost.awaitNext(page);
		publish.findViewById(R.id.publishVideoPlayIv).performClick();
		Activity picker = AppHost.awaitNext(publish);
		android.widget.GridView grid = picker.findViewById(io.rong.sight.R.id.gridlist);
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		shadowOf(grid).performItemClick(0);
		Activity preview = AppHost.awaitNext(picker);
		preview.findViewById(io.rong.sight.R.id.send).performClick();
		AppHost.returnResult(preview, picker);
		AppHost.returnResult(picker, publish);
		((EditText) publish.findViewById(R.id.publishVideoTitleEt)).setText("Picking the autumn tea");
		Thread.sleep(650); // a screen drops a second start within 600 ms of the last (the result screen follows the upload)
		publish.findViewById(R.id.button_title_right).performClick();
		// the cover and the video go to storage, then the post names them
		AppHost.waitFor(() -> backend.store.first("media_articles", "title", "Picking the autumn tea") != null);
		JSONObject post = backend.store.first("media_articles", "title", "Picking the autumn tea");
		assertEquals(company.getString("id"), post.getString("company_id"));
		// video_url and the first pic are storage keys, each of which must name an uploaded
		// object.
		assertTrue(backend.store.first("oss_objects", "key", post.getString("video_url")) != null);
		assertTrue(backend.store.first("oss_objects", "key", post.getJSONArray("pic").getString(0)) != null);
		// Waits for the result screen that follows the upload.
		AppHost.awaitNext(publish);
		// The company page's list now holds the video post.
		AppHost.waitFor(() -> titles(page.findViewById(R.id.rv)).contains("Picking the autumn tea"));
	}

	/** A post of the user's media account (opened for it if need be), as the feeds and its page list it. */
	private JSONObject mediaPost(JSONObject writer, String title) throws Exception {
		// Inserts an account only when the writer has none, so several posts by one writer share
		// one account.
		if (backend.store.first("media_accounts", "user_id", writer.getString("id")) == null)
			backend.store.insert("media_accounts", new JSONObject().put("user_id", writer.getString("id")).put("user_name", writer.optString("nickname")));
		// Returns the stored row, which callers change with put, as with status, type or content.
		return backend.store.insert("media_articles", new JSONObject().put("author_id", writer.getString("id")).put("user_name", writer.optString("nickname"))
				.put("title", title).put("content", title).put("type", "0").put("media_type", "1").put("pic", new org.json.JSONArray())
				.put("article_time", "2026-12-01 09:00:00").put("status", "1"));
	}

	/** The company's media account, opened by the owner, with the articles named. */
	private void companyAccount(JSONObject company, JSONObject owner, String... titles) throws Exception {
		// company_name comes from the company row's nickname field.
		backend.store.insert("media_companies", new JSONObject().put("company_id", company.getString("id")).put("company_name", company.getString("nickname"))
				.put("user_id", owner.getString("id")).put("abstract", "").put("createtime", "2026-01-02 09:00:00"));
		// Each article carries the company's id, the owner as author and the company's name.
		for (String title : titles)
			backend.store.insert("media_articles", new JSONObject().put("company_id", company.getString("id")).put("author_id", owner.getString("id"))
					.put("user_name", company.getString("nickname")).put("title", title).put("content", title).put("type", "0").put("media_type", "1")
					.put("pic", new org.json.JSONArray()).put("article_time", "2026-12-01 09:00:00").put("status", "1"));
	}

	/** Opens the menu (▾) of the post shown with the title on a media page's list; returns the menu. */
	private static android.view.View postMenu(android.support.v7.widget.RecyclerView posts, String title) {
		// iv_arrow opens the row's menu in a popup.
		AppHost.touch(shownRow(posts, title).findViewById(R.id.iv_arrow));
		// The latest popup window is that menu; callers click a text in it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The post titles a media page's list shows, in order. */
	private static java.util.List<String> titles(android.support.v7.widget.RecyclerView posts) {
		java.util.List<String> out = new java.util.ArrayList<>();
		// The adapter is checked on every pass; a list without one gives an empty result.
		for (int pos = 0; posts.getAdapter() != null && pos < posts.getAdapter().getItemCount(); pos++) {
			// Scrolling to each position and idling binds its holder before it is looked up.
			posts.scrollToPosition(pos);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			android.support.v7.widget.RecyclerView.ViewHolder row = posts.findViewHolderForAdapterPosition(pos);
			// Positions with no holder or no tv_title, such as the page's head, are skipped, so
			// indexes count posts only. With the head at 0 and a pinned post at 1, the pinned
			// title has index 0.
			TextView title = row == null ? null : row.itemView.findViewById(R.id.tv_title);
			if (title != null && title.isShown()) out.add(title.getText().toString());
		}
		// The list is left scrolled to its last position.
		return out;
	}
	/**
	 * The CRM page's list of colleagues marks the colleague whose mobile is already a customer of
	 * the company, and not the other.
	 */
	@Test
	public void theCrmPagesListOfMyColleaguesMarksOneWhoIsACustomerAlready() throws Exception {
		JSONObject me = AppHost.user("13900000065", "Me");
		String company = AppHost.company("Lotus Works", me, AppHost.user("13811112222", "Zhao Ming"), AppHost.user("13811113333", "Qian Li")).getString("id");
		// The existing customer has the same mobile as one colleague and belongs to the shared
		// company.
		backend.store.insert("crm_customers", new JSONObject().put("name", "Qian Li").put("mobile", "13811113333").put("company_id", company).put("user_id", me.getString("id")));
		Activity home = AppHost.logIn("13900000065");
		customerManagement(home, me.getString("id"));
		Activity choose = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "手动添加");
		Activity page = AppHost.awaitNext(choose);
		// the page asks for the colleagues in the app (盯友)
		AppHost.pageCalls(page, "h5GetUserList", new JSONObject().put("_dscbstub", "cb").put("type", "dingding").toString());
		Activity friends = AppHost.awaitNext(page);
		AppHost.waitFor(() -> shownRow(friends.findViewById(R.id.content_list), "Qian Li").findViewById(R.id.added_customer).isShown());
		// The other colleague's row has no mark.
		assertTrue(!shownRow(friends.findViewById(R.id.content_list), "Zhao Ming").findViewById(R.id.added_customer).isShown());
	}

	/**
	 * A directory company's card opens its change record and its shareholders, each list holding
	 * the value seeded for it.
	 */
	@Test
	public void aDirectoryCompanysCardOpensItsChangesAndItsShareholders() throws Exception {
		seedDirectory();
		// Accessory rows point at the company by credit code; code picks the screen, list holds
		// key and value pairs.
		backend.store.insert("directory_accessories", new JSONObject().put("creditCode", "91330106LOTUS").put("code", "change").put("name", "变更记录")
				.put("list", new org.json.JSONArray().put(new JSONObject().put("key", "变更事项").put("value", "注册资本"))));
		backend.store.insert("directory_accessories", new JSONObject().put("creditCode", "91330106LOTUS").put("code", "gudong").put("name", "Wang Lan")
				.put("list", new org.json.JSONArray().put(new JSONObject().put("key", "出资比例").put("value", "60%"))));
		Activity home = AppHost.logIn("13900000019");
		SearchBusinessInfoActivity search = searchCompanies(home, "Lotus");
		AppHost.scrollToAndClick(search.findViewById(R.id.searchResultRcv), "Lotus Tea Co");
		Activity card = AppHost.awaitNext(search);
		// Each entry holds about_code, its name and a value the opened list must show.
		for (String[] about : new String[][] {{"change", "变更记录", "注册资本"}, {"gudong", "股东信息", "60%"}}) {
			// Sleeps before each start from the card, outside the 600 ms window.
			Thread.sleep(650);
			AppHost.pageCalls(card, "h5ClickBusinessAboutInfo", new JSONObject().put("_dscbstub", "cb").put("credit_code", "91330106LOTUS")
					.put("about_code", about[0]).put("about_name", about[1]).toString());
			Activity records = AppHost.awaitNext(card);
			AppHost.waitFor(() -> AppHost.listTexts(records.findViewById(R.id.recyclerview)).contains(about[2]));
		}
	}

	/** Me → the media account row of that name: the account's page. */
	private static Activity mediaAccount(Activity home, String name) {
		AppHost.tab(home, "我");
		// media_lay is waited for until the me tab has built it.
		AppHost.waitFor(() -> home.findViewById(R.id.media_lay) != null);
		// Clicks the row by name: 个人媒体号 for a personal account, the company's name for a company
		// account.
		AppHost.clickText(home.findViewById(R.id.media_lay), name);
		return AppHost.awaitNext(home);
	}

	/**
	 * Two searches, then the search screen opened again shows its history header and both words on
	 * the screen.
	 */
	@Test
	public void theInfoSearchShowsMyLastTwoSearchesWhenOpenedAgain() throws Exception {
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		Activity home = AppHost.logIn("13900000331");
		Activity search = infoSearch(home);
		EditText box = search.findViewById(R.id.edit_txt);
		// Two searches in a row with no wait between them.
		for (String word : new String[] {"春茶", "钢价"}) {
			box.setText(word);
			box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		}
		AppHost.waitFor(() -> search.findViewById(R.id.rv).isShown());
		// cancel_search closes the screen.
		search.findViewById(R.id.cancel_search).performClick();
		Activity again = infoSearch(home);
		for (String word : new String[] {"历史记录", "钢价", "春茶"}) {
			AppHost.waitFor(() -> AppHost.shownText(again.findViewById(R.id.vp), word) != null);
			// getGlobalVisibleRect returns true only if some part is on screen, not merely in the
			// tree.
			assertTrue(word, AppHost.shownText(again.findViewById(R.id.vp), word).getGlobalVisibleRect(new android.graphics.Rect()));
		}
	}

	// Two users of one phone: one clears the info search's history, and the other's stays.
	@Test
	public void clearingMyInfoSearchHistoryLeavesAnotherUsersOnThePhone() throws Exception {
		// Each of two users on one phone searches one word; the second clears the history, which
		// must leave the first user's word.
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		Activity first = infoSearch(AppHost.logIn("13900003302"));
		EditText box = first.findViewById(R.id.edit_txt);
		box.setText("春茶");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> first.findViewById(R.id.rv).isShown());
		// The second user logs in on the same phone.
		Activity home = AppHost.logIn("13900003303");
		Activity search = infoSearch(home);
		EditText other = search.findViewById(R.id.edit_txt);
		other.setText("钢价");
		other.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> search.findViewById(R.id.rv).isShown());
		search.findViewById(R.id.cancel_search).performClick();
		Activity again = infoSearch(home);
		AppHost.waitFor(() -> AppHost.shownText(again.findViewById(R.id.vp), "钢价") != null);
		// iv_del in the row of the 历史记录 header clears the history.
		AppHost.touch(AppHost.rowOf(AppHost.shownText(again.findViewById(R.id.vp), "历史记录")).findViewById(R.id.iv_del));
		AppHost.waitFor(() -> AppHost.shownText(again.findViewById(R.id.vp), "钢价") == null);
		// The first user logs in again.
		Activity mine = infoSearch(AppHost.logIn("13900003302"));
		AppHost.waitFor(() -> AppHost.shownText(mine.findViewById(R.id.vp), "春茶") != null);
		assertTrue(AppHost.shownText(mine.findViewById(R.id.vp), "春茶").getGlobalVisibleRect(new android.graphics.Rect()));
	}

	/** The info tab's search box: the search screen. */
	private static Activity infoSearch(Activity home) throws InterruptedException {
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		// search_lay is the info tab's search box, waited for until shown.
		AppHost.waitFor(() -> pager.findViewById(R.id.search_lay) != null && pager.findViewById(R.id.search_lay).isShown());
		// Keeps the click 600 ms after the last start from home, such as a search screen just
		// cancelled.
		Thread.sleep(650);
		pager.findViewById(R.id.search_lay).performClick();
		return AppHost.awaitNext(home);
	}

	// A video of the feed shared to a colleague's chat, and no network error after it; then the chat opens and shows its card under its sender's name.
	@Test
	public void shareAVideoOfTheFeedToAColleagueWithNoNetworkErrorAfter() throws Exception {
		// Sharing a feed video to a colleague's chat: the share stores a row and shows no network
		// error, and the chat shows the card under the sender's name.
		JSONObject channel = backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		JSONObject film = backend.store.insert("info_articles", new JSONObject().put("channel", channel.getString("id")).put("title", "Tea harvest film")
				.put("type", "video").put("video_url", "http://media.example/tea.mp4").put("article_time", "2026-12-01 08:00:00"));
		AppHost.company("Lotus Works", AppHost.user("13900000124", "Me"), AppHost.user("13900000125", "Bob"));
		Activity home = AppHost.logIn("13900000124");
		shownRow(AppHost.infoTab(home), "Tea harvest film").performClick();
		Activity video = AppHost.awaitNext(home);
		// The page asks for the share sheet with the article's id.
		AppHost.pageCalls(video, "h5ShowinforFlowShareView", new JSONObject().put("id", film.getString("id")).put("title", "Tea harvest film").put("_dscbstub", "cb").toString());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.temp4)); // 盯盯
		Activity pick = AppHost.awaitNext(video);
		AppHost.clickText(pick, "Bob");
		// 确定 confirms sharing to the picked colleague.
		AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// info_shares gets its share_type "1" row.
		AppHost.waitFor(() -> backend.store.first("info_shares", "share_type", "1") != null);
		Thread.sleep(500); // the reply reaches the screen
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The network-error toast never showed.
		assertTrue(!org.robolectric.shadows.ShadowToast.showedToast("网络好像出问题了，请检查网络设置"));
		Activity profile = AppHost.openProfile(home, "Lotus Works", "Bob");
		profile.findViewById(R.id.chatlay).performClick();
		// Robolectric records startActivity without running it, so the chat is started from the
		// intent the profile sent.
		Activity chat = AppHost.start(org.lanvavo.dingwork.rongIM.activity.ChatActivity.class, shadowOf(profile).getNextStartedActivity());
		AppHost.waitFor(() -> AppHost.texts(chat.getWindow().getDecorView()).contains("Tea harvest film"));
		// the name above the card is its sender's
		assertEquals("Me", AppHost.texts(AppHost.rowOf(AppHost.findText(chat.getWindow().getDecorView(), "Tea harvest film"))).get(0));
	}

	// A video's share sheet, closed by a tap on the area above it and opened again by the page, closes by that tap again.
	@Test
	public void aShareSheetOpenedAgainClosesByATapAboveIt() throws Exception {
		// The page asks for the same share sheet twice, with the same argument each time.
		JSONObject channel = backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		backend.store.insert("info_articles", new JSONObject().put("channel", channel.getString("id")).put("title", "Tea harvest film")
				.put("type", "video").put("video_url", "http://media.example/tea.mp4").put("article_time", "2026-12-01 08:00:00"));
		Activity home = AppHost.logIn("13900000126");
		shownRow(AppHost.infoTab(home), "Tea harvest film").performClick();
		Activity video = AppHost.awaitNext(home);
		String share = new JSONObject().put("title", "Tea harvest film").put("url", "https://tea.example/film").put("_dscbstub", "cb").toString();
		AppHost.pageCalls(video, "h5ShowShareView", share);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// upview is the area above the sheet; a touch there dismisses it.
		AppHost.touch(sheet.getWindow().findViewById(R.id.upview));
		assertTrue(!sheet.isShowing());
		AppHost.pageCalls(video, "h5ShowShareView", share);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The earlier Dialog object is showing again, so the page's second call reuses that sheet.
		assertTrue(sheet.isShowing());
		android.view.View above = sheet.getWindow().findViewById(R.id.upview);
		// upview has height, so a touch can land on it.
		assertTrue(above.getHeight() > 0);
		AppHost.touch(above);
		assertTrue(!sheet.isShowing());
	}

	// The info stream's search: a stored post's row gives its date.
	@Test
	public void aSearchResultGivesItsPostsDate() throws Exception {
		// A search result row for a post three days old reads 3天前.
		JSONObject channel = backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		// 73 hours is three days and one hour before now; the extra hour keeps the age past three
		// whole days while the test runs.
		String threeDaysAgo = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() - 73 * 3600 * 1000L));
		backend.store.insert("info_articles", new JSONObject().put("channel", channel.getString("id")).put("title", "春茶上市").put("type", "article").put("article_time", threeDaysAgo));
		Activity home = AppHost.logIn("13900000104");
		Activity search = infoSearch(home);
		EditText box = search.findViewById(R.id.edit_txt);
		box.setText("春茶");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> AppHost.listTexts(search.findViewById(R.id.rv)).containsAll(java.util.Arrays.asList("春茶上市", "3天前")));
	}

	// Me → my media account: a tap on one of my posts opens it.
	@Test
	public void tapAPostOnMyMediaPageAndItOpens() throws Exception {
		// Tapping a post on the user's own media page opens the post screen, whose search icon
		// opens the info search.
		mediaPost(AppHost.user("13900000105", "Me"), "Spring news");
		Activity page = mediaAccount(AppHost.logIn("13900000105"), "个人媒体号");
		shownRow(page.findViewById(R.id.rv), "Spring news").performClick();
		Activity post = AppHost.awaitNext(page);
		assertTrue(post instanceof org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity);
		// the post's page shows its search icon, and a touch on it opens the search
		AppHost.pageCalls(post, "h5ShowAttentionButton", "{\"show\":0,\"_dscbstub\":\"cb\"}");
		// button_title_right2 is the search icon, shown after the show-0 call above.
		AppHost.touch(post.findViewById(R.id.button_title_right2));
		assertTrue(AppHost.awaitNext(post) instanceof org.lanvavo.dingwork.infostream.activity.SearchInfoActivity);
	}

	// My media page, opened after its background was uploaded, shows that picture.
	@Test
	public void myMediaPageOpensAgainOnItsUploadedBackground() throws Exception {
		JSONObject me = AppHost.user("13900000106", "Me");
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 60×20 PNG, three times as wide as high.
		android.graphics.Bitmap.createBitmap(60, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		// Stored under a key that the account's back_img names.
		backend.store.insert("oss_objects", new JSONObject().put("id", "dx-dingding/avatar/hills.png").put("bucket", "dx-dingding").put("key", "avatar/hills.png")
				.put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())).put("type", "image/png"));
		backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes").put("back_img", "avatar/hills.png"));
		Activity page = mediaAccount(AppHost.logIn("13900000106"), "个人媒体号");
		// The bounds below test width against 2 and 4 times height: 60/20 = 3 passes, a square 1
		// fails, and 9 fails.
		android.widget.ImageView background = page.findViewById(R.id.mediaAccountHeadBgIv);
		// the page shows the stored picture (three times as wide as high, as scaled to the view), not its square default nor the layout's placeholder (nine times)
		AppHost.waitFor(() -> background.getDrawable() != null && background.getDrawable().getIntrinsicWidth() > 2 * background.getDrawable().getIntrinsicHeight()
				&& background.getDrawable().getIntrinsicWidth() < 4 * background.getDrawable().getIntrinsicHeight());
		// a tap opens it in the viewer, which loads it from the image host
		Thread.sleep(650);
		background.performClick();
		// largeview is the viewer's image.
		android.widget.ImageView large = AppHost.awaitNext(page).findViewById(R.id.largeview);
		AppHost.waitFor(() -> large.getDrawable() != null && large.getDrawable().getIntrinsicWidth() > 2 * large.getDrawable().getIntrinsicHeight());
	}

	// With the recommended accounts above the feed, the second post's close mark, 标题党 and 确定 close that post.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void closeTheSecondPostBelowTheRecommendedAccountsAsClickbait() throws Exception {
		// Closing the second post as clickbait below the recommended accounts, at a phone's size
		// set by the Config qualifiers.
		JSONObject channel = backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		java.util.List<JSONObject> posts = new java.util.ArrayList<>();
		for (String title : new String[] {"春茶上市", "钢价下跌", "新车发布"})
			posts.add(backend.store.insert("info_articles", new JSONObject().put("channel", channel.getString("id")).put("title", title).put("type", "article")
					.put("article_time", "2026-12-01 08:00:00")));
		// Another user's media account, so the feed has an account to recommend.
		backend.store.insert("media_accounts", new JSONObject().put("user_id", AppHost.user("13900000108", "Tea Writer").getString("id")).put("user_name", "Tea Notes"));
		Activity home = AppHost.logIn("13900000107");
		android.support.v4.view.ViewPager pager = AppHost.infoTab(home);
		// Waits for recommendPeopleRcv above the posts.
		AppHost.waitFor(() -> pager.findViewById(R.id.recommendPeopleRcv) != null && pager.findViewById(R.id.recommendPeopleRcv).isShown());
		AppHost.touch(shownRow(pager, "钢价下跌").findViewById(R.id.iv_close));
		android.view.View reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppHost.clickText(reasons, "标题党");
		AppHost.clickText(reasons, "确定");
		// The dislike row names the second post's id.
		AppHost.waitFor(() -> backend.store.first("info_dislikes", "item_id", posts.get(1).optString("id")) != null);
		// clickbait "1" records the reason 标题党.
		assertEquals("1", backend.store.first("info_dislikes", "item_id", posts.get(1).optString("id")).optString("clickbait"));
		AppHost.waitFor(() -> !AppHost.texts(pager).contains("钢价下跌"));
		assertTrue(AppHost.texts(pager).containsAll(java.util.Arrays.asList("春茶上市", "新车发布")));
	}

	// The company's product management list: a row gives its poster's name and the count of its comments.
	@Test
	public void theProductListsRowGivesItsPosterAndItsCommentCount() throws Exception {
		// The product management row shows its poster and its comment count.
		JSONObject me = AppHost.user("13900000107", "Ann");
		AppHost.company("Lotus Tea Co", me).put("add_at", "2026-01-01 09:00:00")
				.put("company_code", "91330106LOTUS").put("authentication_state", 3).put("authentication_uid", me.getString("id"));
		JSONObject box = backend.store.insert("business_products", new JSONObject().put("title", "Lotus tea gift box").put("companyId", "91330106LOTUS")
				.put("user_id", me.getString("id")).put("status", "1").put("createTime", "2026-12-01 09:00:00"));
		// AppHost.user is called in each round with one mobile, so both comments are expected to
		// come from the same user.
		for (String said : new String[] {"Fine tea", "Quick delivery"})
			backend.store.insert("service_comments", new JSONObject().put("service_id", box.getString("id")).put("credit_code", "91330106LOTUS")
					.put("user_id", AppHost.user("13900000108", "Bob").getString("id")).put("content", said));
		Activity home = AppHost.logIn("13900000107");
		AppHost.tab(home, "我");
		AppHost.clickText(home, "Lotus Tea Co");
		Activity summary = AppHost.awaitNext(home);
		summary.findViewById(R.id.productManagerRl).performClick();
		Activity manage = AppHost.awaitNext(summary);
		// The row shows 发布者: with the poster's nickname, and 2条评价 from the two comment rows.
		assertTrue(AppHost.texts(shownRow(manage.getWindow().getDecorView(), "Lotus tea gift box")).containsAll(java.util.Arrays.asList("发布者:Ann", "2条评价")));
	}

	// The 推荐 feed stands in its refresh container, so a finger's pull on it reloads it.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aPullOnTheRecommendedFeedReloadsIt() throws Exception {
		// A finger's pull on the 推荐 feed reloads it and brings a post written after the first
		// load.
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		JSONObject writer = AppHost.user("13900000331", "Tea Writer");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", writer.getString("id")).put("user_name", "Tea Writer"));
		// article builds the row; insert stores it.
		backend.store.insert("media_articles", article(writer, "Spring tea is in"));
		android.support.v4.view.ViewPager pager = AppHost.infoTab(AppHost.logIn("13900000332"));
		AppHost.waitFor(() -> AppHost.texts(pager).contains("Spring tea is in"));
		// a post written meanwhile shows after the pull
		backend.store.insert("media_articles", article(writer, "Summer tea is in"));
		android.view.View feed = pager.findViewById(R.id.recyclerview);
		android.graphics.Rect shown = new android.graphics.Rect();
		feed.getGlobalVisibleRect(shown);
		// Touches start at the feed's horizontal centre, 10 px below its visible top.
		float x = shown.centerX(), y = shown.top + 10;
		long t = android.os.SystemClock.uptimeMillis();
		// Events go to the root view, so they pass down through the refresh container.
		android.view.View window = feed.getRootView();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// 15 moves of 20 px each: 300 px down over 300 ms, then the up at 320 ms at +300.
		for (int i = 1; i <= 15; i++)
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + 20 * i, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 320, android.view.MotionEvent.ACTION_UP, x, y + 300, 0));
		AppHost.waitFor(() -> AppHost.texts(pager).contains("Summer tea is in"));
	}

	/**
	 * Builds the row without inserting it; user_name is always the same fixed name whatever the
	 * writer, and callers may replace pic before inserting.
	 */
	private static JSONObject article(JSONObject writer, String title) throws Exception {
		return new JSONObject().put("author_id", writer.getString("id")).put("user_name", "Tea Writer").put("title", title).put("content", title)
				.put("type", "0").put("media_type", "1").put("pic", new org.json.JSONArray()).put("article_time", "2026-12-01 09:00:00").put("status", "1");
	}

	// The 关注 feed at a phone's size: a followed account's one-picture post shows its picture across the row.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theFollowFeedsOnePicturePostShowsItsPictureAcrossTheRow() throws Exception {
		// The 关注 feed at a phone's size: a followed account's one-picture post shows its picture
		// across the row.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 640×360 PNG.
		android.graphics.Bitmap.createBitmap(640, 360, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		backend.store.insert("oss_objects", new JSONObject().put("key", "media/harbour.png").put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
		backend.store.insert("info_channels", new JSONObject().put("name", "关注").put("is_delete", "0").put("is_default", "1"));
		JSONObject me = AppHost.user("13900000107", "Me"), writer = AppHost.user("13900000108", "Sea Writer");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", writer.getString("id")).put("user_name", "Sea Writer"));
		backend.store.insert("media_articles", new JSONObject().put("author_id", writer.getString("id")).put("user_name", "Sea Writer").put("title", "Harbour at dawn")
				.put("content", "Harbour at dawn").put("type", "0").put("media_type", "1").put("pic", new org.json.JSONArray().put("media/harbour.png"))
				.put("article_time", "2026-12-01 09:00:00").put("status", "1"));
		backend.store.insert("media_attention", new JSONObject().put("user_id", me.getString("id")).put("other_id", writer.getString("id")));
		android.view.View row = shownRow(AppHost.infoTab(AppHost.logIn("13900000107")), "Harbour at dawn");
		android.widget.ImageView picture = row.findViewById(R.id.iv_big_pic);
		// Waits for a BitmapDrawable at least nine tenths of the row's width, with integer
		// division, and more than 100 px high.
		AppHost.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& picture.getDrawable().getIntrinsicWidth() >= row.getWidth() * 9 / 10 && picture.getDrawable().getIntrinsicHeight() > 100);
		// The view itself is wide, taller than 100 px and shorter than the row is wide.
		assertTrue(picture.getWidth() >= row.getWidth() * 9 / 10 && picture.getHeight() > 100 && picture.getHeight() < row.getWidth());
	}

	// Another's follow list, from their media page, holds the user's own row, which offers no follow.
	@Test
	public void myOwnRowInAnothersFollowListOffersNoFollow() throws Exception {
		// Another user's follow list, opened from their media page, holds the user's own row with
		// no follow control.
		JSONObject me = AppHost.user("13900000095", "Me");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		JSONObject other = AppHost.user("13900000096", "Other Writer");
		// The other user follows the user, so the user's account is in their follow list.
		backend.store.insert("media_attention", new JSONObject().put("user_id", other.getString("id")).put("other_id", me.getString("id")));
		PersonalMediaActivity page = othersMediaPage("13900000095", "13900000096");
		page.findViewById(R.id.linearLayout3).performClick();
		Activity follows = AppHost.awaitNext(page);
		android.view.View mine = shownRow(follows.findViewById(R.id.recyclerView), "My Notes");
		// Both attentionTv and attentionLl are hidden on the user's own row.
		assertTrue(!mine.findViewById(R.id.attentionTv).isShown() && !mine.findViewById(R.id.attentionLl).isShown());
	}

	// The customer page's menu of two items shows both, one under another; a touch on the second hands its text to the page.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCustomerPagesMenuShowsBothItemsAndTheSecondReachesThePage() throws Exception {
		// The customer page's two-item menu shows both items stacked, and touching the second
		// hands its text and the menu type to the page.
		JSONObject me = crmCompany("13900000381");
		Activity home = AppHost.logIn("13900000381");
		customerManagement(home, me.getString("id"));
		Activity choose = AppHost.awaitNext(home);
		AppHost.scrollToAndClick(choose.findViewById(R.id.rv), "手动添加");
		Activity page = AppHost.awaitNext(choose);
		// showMenuList passes the menu type and two items with their texts.
		AppHost.pageCalls(page, "showMenuList", new JSONObject().put("_dscbstub", "cb").put("type", "right_icon_1")
				.put("items", new org.json.JSONArray().put(new JSONObject().put("txt", "编辑客户")).put(new JSONObject().put("txt", "转移客户"))).toString());
		// Idles so the popup is shown and laid out.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView edit = AppHost.shownText(menu, "编辑客户"), move = AppHost.shownText(menu, "转移客户");
		assertTrue(edit.getWidth() > 0 && edit.getHeight() > 0 && move.getWidth() > 0 && move.getHeight() > 0);
		// one under another, with nothing else in the menu
		assertTrue(move.getTop() >= edit.getBottom());
		// Equal heights: no padding, divider or other child adds height.
		assertEquals(edit.getHeight() + move.getHeight(), menu.getHeight());
		AppHost.touch(move);
		// toPage holds what the app sent back to the page.
		AppHost.waitFor(() -> AppHost.toPage(page).contains("menuItemClick"));
		assertTrue(AppHost.toPage(page).contains("转移客户") && AppHost.toPage(page).contains("right_icon_1"));
	}

	// The no-account screen's back button and text stand in it, so a media account's page offers neither.
	@Test
	public void aMediaAccountsPageOffersNoBackOfTheNoAccountScreen() throws Exception {
		// Another account's page.
		PersonalMediaActivity page = othersMediaPage("13900008513", "13900008514");
		assertTrue(!page.findViewById(R.id.noMediaBackBt).isShown() && !page.findViewById(R.id.noMediaBackTv).isShown());
	}

	// At a phone's size a three-picture post in the Info feed has its pictures right under its text, with no
	// empty block for a big picture between them.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aThreePicturePostsPicturesStandRightUnderItsText() throws Exception {
		// Three 300×300 PNGs are stored under three keys, which the post's pic array names.
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		org.json.JSONArray pics = new org.json.JSONArray();
		for (String name : new String[] {"media/lake.png", "media/hill.png", "media/park.png"}) {
			backend.store.insert("oss_objects", new JSONObject().put("key", name).put("type", "image/png").put("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
			pics.put(name);
		}
		backend.store.insert("info_channels", new JSONObject().put("name", "推荐").put("is_delete", "0").put("is_default", "1"));
		JSONObject writer = AppHost.user("13900000391", "Tea Writer");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", writer.getString("id")).put("user_name", "Tea Writer"));
		// article's empty pic is replaced by the three keys before inserting.
		backend.store.insert("media_articles", article(writer, "Three walks").put("pic", pics));
		android.view.View row = shownRow(AppHost.infoTab(AppHost.logIn("13900000392")), "Three walks");
		android.view.View text = row.findViewById(R.id.tv_title), pictures = row.findViewById(R.id.recyclerView);
		// Waits for the pictures to be laid out taller than 50 px.
		AppHost.waitFor(() -> pictures.getHeight() > 50);
		int[] t = new int[2], p = new int[2];
		text.getLocationOnScreen(t);
		pictures.getLocationOnScreen(p);
		assertTrue(p[1] >= t[1] + text.getHeight() && p[1] <= t[1] + 2 * text.getHeight());   // at most its empty content line between
	}

	// At a phone's size, after a company search its first result shows on the window (the hot words the
	// search hides leave no room above it).
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCompanySearchsFirstResultShowsOnTheWindow() throws Exception {
		// A company search at a phone's size leaves its first result on the window.
		seedDirectory();
		SearchBusinessInfoActivity search = searchCompanies(AppHost.logIn("13900000393"), "Lotus");
		android.view.View first = AppHost.rowOf(AppHost.shownText(search.findViewById(R.id.searchResultRcv), "Lotus Tea Co"));
		// getGlobalVisibleRect true: some part of the row is on screen.
		assertTrue(first.getGlobalVisibleRect(new android.graphics.Rect()));
	}

	// The 关注 feed at a phone's size: a followed account's post without a picture shows its text and no empty picture block.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theFollowFeedsTextOnlyPostHasNoEmptyBlock() throws Exception {
		// A followed account's text-only post in the 关注 feed.
		backend.store.insert("info_channels", new JSONObject().put("name", "关注").put("is_delete", "0").put("is_default", "1"));
		JSONObject me = AppHost.user("13900000407", "Me"), writer = AppHost.user("13900000408", "Lake Writer");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", writer.getString("id")).put("user_name", "Lake Writer"));
		backend.store.insert("media_articles", new JSONObject().put("author_id", writer.getString("id")).put("user_name", "Lake Writer").put("title", "Still water")
				.put("content", "Still water").put("type", "0").put("media_type", "1").put("pic", new org.json.JSONArray())
				.put("article_time", "2026-12-01 09:00:00").put("status", "1"));
		backend.store.insert("media_attention", new JSONObject().put("user_id", me.getString("id")).put("other_id", writer.getString("id")));
		android.view.View row = shownRow(AppHost.infoTab(AppHost.logIn("13900000407")), "Still water");
		// The content shows and iv_big_pic does not.
		assertTrue(row.findViewById(R.id.tv_content).isShown() && !row.findViewById(R.id.iv_big_pic).isShown());
	}

	// 商讯 at a phone's size: a company without a comment carries no empty square (the comment's
	// colour avatar stands with the comment's picture); one with a comment shows its author's picture in the row.
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theBusinessChannelsCompanyWithoutACommentHasNoEmptySquare() throws Exception {
		// 商讯 at a phone's size: a company with no comment has no visible colour avatar, and a
		// commented one shows its commenter's picture inside the comment.
		seedDirectory();
		// The avatar is put on the returned user row.
		JSONObject critic = AppHost.user("13900000411", "Critic").put("avatar", "http://images.example/critic.png");
		// The comment points at the second company by credit code.
		backend.store.insert("company_comments", new JSONObject().put("user_id", critic.getString("id")).put("credit_code", "91330106PINE").put("content", "Good steel"));
		android.support.v4.view.ViewPager pager = AppHost.infoTab(AppHost.logIn("13900000410"));
		AppHost.waitFor(() -> AppHost.shownText(pager.getRootView().findViewById(R.id.info_tabs), "商讯") != null);
		AppHost.touch(AppHost.shownText(pager.getRootView().findViewById(R.id.info_tabs), "商讯"));
		AppHost.waitFor(() -> AppHost.shownText(pager, "Good steel") != null);
		android.view.View lotus = AppHost.rowOf(AppHost.shownText(pager, "Lotus Tea Co")), pine = AppHost.rowOf(AppHost.shownText(pager, "Good steel"));
		android.graphics.Rect at = new android.graphics.Rect(), comment = new android.graphics.Rect();
		// at is filled by the first call; the second returns false, since the colour avatar has no
		// visible part.
		assertTrue(lotus.getGlobalVisibleRect(at) && !lotus.findViewById(R.id.comment_color_avatar_fl).getGlobalVisibleRect(at));
		AppHost.drag(pager.findViewById(R.id.businessRcv), -200);   // the finger brings the commented company's row up
		// at is reused for the avatar; it must be 40×40 px and lie inside the comment's rectangle.
		assertTrue(pine.findViewById(R.id.commentAvatarIv).getGlobalVisibleRect(at) && pine.findViewById(R.id.commentLl).getGlobalVisibleRect(comment)
				&& comment.contains(at) && at.width() == 40 && at.height() == 40);
	}

	// Two people followed quickly from who-to-follow: my follow list, reloaded for each, shows its sections and rows once.
	@Test
	public void twoQuickFollowsFromWhoToFollowLeaveMyFollowListWithEachRowOnce() throws Exception {
		// Two quick follows from who-to-follow: the follow list, reloaded for each, ends with
		// every section and row once.
		JSONObject me = AppHost.user("13900001601", "Me");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", me.getString("id")).put("user_name", "My Notes"));
		JSONObject amy = AppHost.user("13900001602", "Amy Writer"), bob = AppHost.user("13900001603", "Bob Writer"),
				cai = AppHost.user("13900001604", "Cai Writer"), dan = AppHost.user("13900001605", "Dan Writer");
		for (JSONObject u : new JSONObject[] {amy, bob, cai, dan}) backend.store.insert("media_accounts", new JSONObject().put("user_id", u.getString("id")).put("user_name", u.getString("nickname")));
		// The user follows amy only at the start.
		backend.store.insert("media_attention", new JSONObject().put("user_id", me.getString("id")).put("other_id", amy.getString("id")));
		Activity home = AppHost.logIn("13900001601");
		Activity page = mediaAccount(home, "个人媒体号");
		AppHost.waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.tv_count_care)).getText().toString()));
		page.findViewById(R.id.linearLayout3).performClick();
		Activity follows = AppHost.awaitNext(page);
		android.support.v7.widget.RecyclerView list = follows.findViewById(R.id.recyclerView);
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("Amy Writer"));
		follows.findViewById(R.id.addAttentionTv).performClick();
		android.support.v4.app.FragmentActivity more = (android.support.v4.app.FragmentActivity) AppHost.awaitNext(follows);
		android.support.v7.widget.RecyclerView recommended = more.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.recyclerView);
		// Both rows are found before either click, so the second click follows the first at once.
		android.view.View bobRow = shownRow(recommended, "Bob Writer"), caiRow = shownRow(recommended, "Cai Writer");
		bobRow.findViewById(R.id.attentionTv).performClick();
		caiRow.findViewById(R.id.attentionTv).performClick();
		// the list is whole again and every reload of it has answered
		java.util.function.Supplier<java.util.List<String>> writers = () -> AppHost.listTexts(list).stream().filter(t -> t.endsWith("Writer") || t.startsWith("你可能")).collect(java.util.stream.Collectors.toList());
		AppHost.waitFor(() -> {
			AppHost.settle();
			java.util.concurrent.ThreadPoolExecutor net = xtom.frame.http.ThreadPoolManager.getExecutor();
			// Waiting on the size alone could pass mid-reload; the HTTP executor idle with an
			// empty queue and an idle main looper mean every reload has answered.
			return writers.get().size() >= 5 && net.getActiveCount() == 0 && net.getQueue().isEmpty() && shadowOf(android.os.Looper.getMainLooper()).isIdle();
		});
		java.util.List<String> shown = writers.get();
		// dan, the only writer not followed, comes first after the header.
		assertEquals(java.util.Arrays.asList("你可能感兴趣的人", "Dan Writer"), shown.subList(0, 2));
		// Header plus dan plus the three followed writers make 5; a row doubled by overlapping
		// reloads would make 6 or more.
		assertEquals(5, shown.size());
		// The three followed writers, in any order.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Amy Writer", "Bob Writer", "Cai Writer")), new java.util.HashSet<>(shown.subList(2, 5)));
		assertTrue(shownRow(list, "Cai Writer").getHeight() > 0);
	}

	// My verified company's 20 potential clients: a pull for more with no network, then one with the network back,
	// shows the second page.
	@Test
	public void aNextPageOfPotentialClientsLostToTheNetworkComesOnTheNextPull() throws Exception {
		// A verified company with 20 potential clients: a pull for more with no network, then one
		// with the network back, shows the second page.
		JSONObject me = CoreRoutes.signUp(backend.store, "13900001621");
		// authentication_state is put on the returned company object.
		JSONObject company = AppHost.company("Lotus Tea Co", me).put("add_at", "2026-01-01 09:00:00").put("authentication_state", 3);
		backend.store.insert("media_companies", new JSONObject().put("company_id", company.getString("id")).put("company_name", "Lotus Tea Co")
				.put("user_id", me.getString("id")).put("abstract", "").put("createtime", "2026-01-02 09:00:00"));
		for (int i = 1; i <= 20; i++) {
			// Mobiles end in 30 + i, so i = 1 … 20 gives endings 31 to 50, named Reader 1 to
			// Reader 20.
			JSONObject reader = AppHost.user("139000016" + (30 + i), "Reader " + i);
			backend.store.insert("media_potential_clients", new JSONObject().put("company_id", company.getString("id")).put("client_id", reader.getString("id"))
					.put("item_title", "Tea " + i).put("createtime", "2026-12-01 10:00:00"));
		}
		Activity home = AppHost.logIn("13900001621");
		Activity page = mediaAccount(home, "Lotus Tea Co");
		AppHost.waitFor(() -> page.findViewById(R.id.dataCenterTv).isShown());
		page.findViewById(R.id.dataCenterTv).performClick();
		Activity center = AppHost.awaitNext(page);
		AppHost.waitFor(() -> "20".equals(((TextView) center.findViewById(R.id.qianzaiLeijiTv)).getText().toString()));
		center.findViewById(R.id.qianzaiLeijiLl).performClick();
		Activity clients = AppHost.awaitNext(center);
		android.support.v4.app.Fragment all = ((android.support.v4.app.FragmentActivity) clients).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		android.support.v7.widget.RecyclerView list = all.getView().findViewById(R.id.fangkeRcv);
		// Waits until Reader 15 is listed before the network is cut.
		AppHost.waitFor(() -> AppHost.listTexts(list).contains("Reader 15"));
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) clients.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The active NetworkInfo is saved to restore later.
		android.net.NetworkInfo online = net.getActiveNetworkInfo();
		// null as the active network makes the device seem offline.
		shadowOf(net).setActiveNetworkInfo(null);
		list.scrollToPosition(0);
		AppHost.settle();
		// Drags up to 20 times, stopping once the list cannot scroll further down.
		for (int i = 0; i < 20 && list.canScrollVertically(1); i++) AppHost.drag(list, -300);
		AppHost.drag(list, -300); // the pull at the end asks for more: no network
		AppHost.settle();
		// The saved network is active again.
		shadowOf(net).setActiveNetworkInfo(online);
		// Up to 10 more drags until Reader 20 shows.
		for (int i = 0; i < 10 && AppHost.shownText(list, "Reader 20") == null; i++) {
			AppHost.drag(list, -300);
			AppHost.settle();
		}
		java.util.List<String> shown = AppHost.listTexts(list);
		// Each reader exactly once: the failed page was asked again without losing or doubling
		// rows.
		for (int i = 1; i <= 20; i++) assertEquals("Reader " + i, 1, java.util.Collections.frequency(shown, "Reader " + i));
		assertTrue(shownRow(list, "Reader 20").getHeight() > 0);
	}

	// A gallery picture that another app shares to the product details editor, by its content address, shows in the editor.
	@Test
	public void aGalleryPictureSharedToTheProductDetailsEditorShowsInIt() throws Exception {
		// A gallery picture shared to the product details editor by content address shows in it.
		AppHost.Gallery.rows.clear();
		AppHost.Gallery.rows.add(AppHost.photo("DCIM/Camera/teapot.jpg"));
		org.robolectric.Robolectric.setupContentProvider(AppHost.Gallery.class, "media");
		AppHost.logIn("13900011261");
		// the app opens this editor from the product page, never with a share: Android hands it the share directly
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
		// The editor is started with the share intent itself.
		Activity details = AppHost.start(org.lanvavo.dingwork.infostream_business.activity.BusinessProductPublishDetailsActivity.class, share);
		EditText editor = details.findViewById(R.id.editText1);
		// The Uri's last segment 1 is row 1 in the 1-based numbering, rows.get(0), whose file path
		// the editor writes as an img tag.
		AppHost.waitFor(() -> editor.getText().toString().contains("<img src='file://" + AppHost.Gallery.rows.get(0) + "'/>"));
		// One ImageSpan, with a drawable of positive height.
		android.text.style.ImageSpan[] pics = editor.getText().getSpans(0, editor.length(), android.text.style.ImageSpan.class);
		assertTrue(pics.length == 1 && pics[0].getDrawable().getBounds().height() > 0 && editor.getHeight() > 0);
	}

	// In the channel editor, a long press on a channel (without tapping 编辑 first) and a drag of it onto the one before
	// moves it there: the info tab then lists the two channels the other way round.
	@Test
	public void aChannelLongPressedAndDraggedInTheEditorMovesAheadOfTheOtherOnTheInfoTab() throws Exception {
		// A long press and drag in the channel editor moves a channel ahead of the other, without
		// tapping 编辑 first.
		for (String name : new String[] {"关注", "推荐"})
			backend.store.insert("info_channels", new JSONObject().put("name", name).put("is_delete", "0").put("is_default", "1"));
		for (String name : new String[] {"科技", "财经"})
			backend.store.insert("info_channels", new JSONObject().put("name", name).put("is_delete", "1").put("is_default", "1"));
		Activity home = AppHost.logIn("13900011240");
		AppHost.infoTab(home);
		android.view.ViewGroup row = home.findViewById(R.id.info_tabs);
		// Five tabs: the four rows plus 商讯 third.
		AppHost.waitFor(() -> java.util.Arrays.asList("关注", "推荐", "商讯", "科技", "财经").equals(AppHost.texts(row)));
		home.findViewById(R.id.info_channel_btn).performClick();
		Activity editor = AppHost.awaitNext(home);
		android.support.v7.widget.RecyclerView grid = editor.findViewById(R.id.recy);
		// Waits for the grid's cells and a finished layout, so positions are current.
		AppHost.waitFor(() -> AppHost.findText(grid, "财经") != null && !grid.isLayoutRequested());
		android.view.View money = AppHost.rowOf(AppHost.findText(grid, "财经")), tech = AppHost.rowOf(AppHost.findText(grid, "科技"));
		assertTrue(money.getWidth() > 0 && tech.getWidth() > 0);
		// the finger holds 财经 past the long press, the screen drawing meanwhile, then moves it onto 科技 and lets go
		int[] from = new int[2], to = new int[2];
		money.getLocationInWindow(from);
		tech.getLocationInWindow(to);
		// x, y is the centre of the 财经 cell; dx is the gap to the 科技 cell less 5 px, so the finger
		// ends 5 px short of the same point in the 科技 cell, further along in the direction of 科技.
		float x = from[0] + money.getWidth() / 2f, y = from[1] + money.getHeight() / 2f, dx = to[0] - from[0] - 5;
		android.view.View window = grid.getRootView();
		long t = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// The 800 ms hold is longer than Android's default long-press timeout of 500 ms.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
		for (int i = 1; i <= 10; i++) {
			// Ten steps of dx/10 each, 16 ms apart; at i = 10 the finger is at x + dx.
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800 + 16 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
		// The up comes 176 ms after the hold, at the end point.
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800 + 16 * 11, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// 完成 ends editing; 推荐 is chosen to close the editor.
		AppHost.clickText(grid, "完成");
		AppHost.clickText(grid, "推荐");
		// 财经 now stands ahead of 科技.
		AppHost.waitFor(() -> java.util.Arrays.asList("关注", "推荐", "商讯", "财经", "科技").equals(AppHost.texts(row)));
		// The moved tab is laid out with width.
		assertTrue(AppHost.findText(row, "财经").getWidth() > 0);
	}
}
