/*
 * Hosts a page in a DWebView under a configurable title bar, with optional pull-to-refresh and an
 * optional search overlay that loads results in a second DWebView. Launch arguments are read into
 * fields first; onCreate then styles and lays out the views and loads the page, and
 * onWebPageFinished reveals it and enables search and refresh. The page drives the screen through
 * otherMothdForH5, which routes title, refresh, search, badge and navigation messages to handlers
 * that update the same fields and views. Native events go back to the page through callHandler
 * with the handler names h5RefreshData, h5SearchData and h5clickTitleRight.
 */
package org.lanvavo.dingwork.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseWebFragment;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.RefreshSearchWebLayout2;

import wendu.dsbridge.DWebView;

import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.FrameConstants;

/**
 * Most fields mirror launch arguments and can later be overwritten by h5SetTitleInfo, so the title
 * bar always shows the latest values from either source.
 */
public class CommenWebFragment extends BaseWebFragment {
	protected DWebView searchwebView;
	protected LocalBroadcastManager broadcastManager;
	protected BroadcastReceiver mReceiver;
	protected IntentFilter mFilter;
	private View titlelay;
	protected ImageButton left, close;
	protected TextView right1, right2;
	protected ImageView imgbtn_right1;
	protected ImageView imgbtn_right2;
	private ImageView title_bottom_line;
	protected TextView title;
	protected FrameLayout container;
	protected View top_status_layout;
	private View framlay;
	private ProgressBar progressbar;
	private RefreshSearchWebLayout2 refreshSearchWebLayout;
	private View search_lay;
	protected EditText edit_txt;
	private TextView cancel_search;
	private ImageView del_search;
	private FrameLayout search_web_lay;
	/**
	 * Hint shown both in the search bar and in the refresh layout's search entry; it defaults to
	 * the Chinese word for search when no argument is given.
	 */
	private String search_hint;
	/**
	 * Last submitted search text; it is reused by the reload button on the error view and compared
	 * in h5SearchDataCompleted.
	 */
	private String keyword;
	/**
	 * When true, pull-to-refresh is enabled, but only after the first successful page load.
	 */
	private boolean refreshable;
	/**
	 * True when the fragment is opened straight into search mode: the search bar is shown at once
	 * and the main URL is never loaded.
	 */
	private boolean searching;
	protected String titlestr;
	private String title_bg_color;
	private String left_btn_color;
	private String right_btn_color;
	private String title_txt_color;
	private boolean has_bottom_line;
	private boolean has_search_view;
	protected JSONObject rightinfo_jsonObject;
	protected JSONObject righttitle_jsonObject;
	private String right_text_1;
	private String right_text_2;
	private String right_icon_1;
	private String right_icon_2;
	private boolean has_statuslay;
	/**
	 * When true, the content fills the screen from the top and the title bar gets a transparent
	 * background.
	 */
	private boolean web_intop;
	private String statusbar_bg_color;
	private boolean statusbar_icon_white;
	private String search_url;
	private boolean notitlelay;
	/**
	 * Maximum length of the search text; zero or less means no length filter is set.
	 */
	private int max_searchlength;
	/**
	 * Comma-separated list sent in the close broadcast; the close button is only allowed when this
	 * is not empty.
	 */
	private String close_web_urls;
	/**
	 * Error flag for the search web view, reset on each page start and checked when the page
	 * finishes.
	 */
	protected boolean loadError_search;
	private boolean has_back;
	private boolean has_close;
	protected TextView redPointNumberRight1;

	/**
	 * True when webView already existed before setup, in which case parameter setup and the first
	 * load are skipped so the existing page is kept.
	 */
	private boolean hasedwebview = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before anything else so every flag used by the later setup steps
		// already holds its value.
		getWebExtras();
		// webView is checked before super.onCreate, which lets the code tell an existing web view
		// apart from one created during this onCreate.
		if (webView!=null){
			hasedwebview =true;
		}
		setContentView(R.layout.frag_dswebview);
		super.onCreate(savedInstanceState);

		// initwebparame runs after super.onCreate because it uses views that are only assigned in
		// findView.
		if (!hasedwebview){
			initwebparame();
		}

		// In search mode only the search URL is loaded, on demand, so the main url is skipped.
		if (searching || hasedwebview){
			return;
		}
		loadUrl(url);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Adds a flag to the bundle before the superclass saves its own state.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	};

	@Override
	public void onDestroy() {
		log_w("onDestroy  ---");
		// A pending delayed search-entry reveal is cancelled before the views go away.
		refreshSearchWebLayout.removeCallbacks(runnableSetSearch);
		runnableSetSearch = null;
		super.onDestroy();
	}

	/**
	 * Called when the main page finishes loading; search and refresh are only turned on when
	 * isLoadError() reports no error.
	 */
	@Override
	protected void onWebPageFinished(WebView view, String url) {
		progressbar.setVisibility(View.GONE);
		log_w("onWebPageFinished");

		boolean loadError = isLoadError();
		if (loadError == false) {
			if (has_search_view) {
				// The search entry appears 400 ms after loading; the same runnable is removed
				// again if the page turns search off or the fragment is destroyed.
				refreshSearchWebLayout.postDelayed(runnableSetSearch, 400);
			}
			refreshSearchWebLayout.setCantouch(true);
		}

		// The web view was hidden during setup and is shown here whether or not the load failed.
		webView.setVisibility(View.VISIBLE);

		// Refresh was forced off in initwebparame, so this is the point where a refreshable page
		// first becomes pullable.
		boolean refreshable = this.refreshable;
		if (refreshable && loadError == false) {
			refreshSearchWebLayout.setRefreshable(refreshable);
		}
	}



	/**
	 * Shared runnable that reveals the search entry; keeping one instance makes removeCallbacks
	 * able to cancel it.
	 */
	private Runnable runnableSetSearch = new Runnable() {
		@Override
		public void run() {
			refreshSearchWebLayout.setSearchVisable();
		}
	};

	/**
	 * Applies the launch options to the views: search hooks, refresh hooks, progress bar, margins
	 * for the status and title areas, and title styling or search-mode layout.
	 */
	private void initwebparame() {
		webView.setVisibility(View.INVISIBLE); // 一开始隐藏,等加载完后再进行下一步操作
		if (has_search_view) {
			refreshSearchWebLayout.setHas_sreachview();
			refreshSearchWebLayout.setOnSearchListener(new RefreshSearchWebLayout2.OnSearchListener() {
				@Override
				public void onStartSearch() {
					search_web_lay.setVisibility(View.VISIBLE);
					search_web_lay.setBackgroundColor(0x80000000);
					titlelay.setVisibility(View.GONE);
					search_lay.setVisibility(View.VISIBLE);
					refreshSearchWebLayout.hideSearch(true);
					edit_txt.postDelayed(new Runnable() {
						public void run() {
							edit_txt.requestFocus();
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(edit_txt, 0);
						}

					}, 100);
					// A fresh hidden search web view is created each time search opens, because
					// close_search removes every child of the overlay.
					searchwebView = new DWebView(getActivity());
					searchwebView.setVisibility(View.GONE);
					search_web_lay.addView(searchwebView);


				}
			});
			edit_txt.setHint(search_hint);
			refreshSearchWebLayout.setSearchHint(search_hint);
		}

		refreshSearchWebLayout.setVisibility(View.VISIBLE);
		// Refresh stays off until onWebPageFinished sees a successful load.
		refreshSearchWebLayout.setRefreshable(false);

		if (refreshable) {
			refreshSearchWebLayout.setOnStartListener(new RefreshSearchWebLayout2.OnStartListener() {
				@Override
				public void onStartRefresh(RefreshSearchWebLayout2 refreshSearchWebLayout) {
					// A pull asks the page to reload its data; the page answers through
					// h5RefreshCompleted.
					webView.callHandler("h5RefreshData",null);
				}

				@Override
				public void onStartLoadmore(RefreshSearchWebLayout2 refreshSearchWebLayout) {
				}
			});
		}

		if (!searching) {
			progressbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.setVisibility(View.GONE);
		}

		if (web_intop) {
			// With web_intop the content has no top margin and sits under a transparent title bar
			// with the status strip hidden.
			FrameLayout.LayoutParams container_layout_layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
			container_layout_layoutParams.setMargins(0, 0, 0, 0);
			container.setLayoutParams(container_layout_layoutParams);
			top_status_layout.setVisibility(View.GONE);
			titlelay.setBackgroundColor(0x00000000);
		} else {
			if (has_statuslay) {
				ViewGroup.LayoutParams mparams = top_status_layout.getLayoutParams();
				// The status bar height comes from preferences; when it is above zero it also
				// sizes the status strip, otherwise the strip keeps its layout height.
				int StatusBarHeight = PreferenceUtil.getInt2(mappContext, "statusBarHeight");
				if (StatusBarHeight > 0) {
					mparams.height = StatusBarHeight;
					top_status_layout.setLayoutParams(mparams);
				}
				top_status_layout.setVisibility(View.VISIBLE);
				int titlelay_height = Math.round(getActivity().getResources().getDimension(R.dimen.margin_90));
				// Only a stored value of zero falls back to the statusbarheight dimension for the
				// margins below.
				if (StatusBarHeight == 0) {
					StatusBarHeight = Math.round(getActivity().getResources().getDimension(R.dimen.statusbarheight));
				}
				FrameLayout.LayoutParams container_layout_layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
				// Content and search overlay both start below the status area plus the title bar:
				// for example a 60 px status bar and a 90 px title put them 150 px down.
				container_layout_layoutParams.setMargins(0, StatusBarHeight + titlelay_height, 0, 0);
				container.setLayoutParams(container_layout_layoutParams);

				FrameLayout.LayoutParams search_container_layout_layoutParams = (FrameLayout.LayoutParams) search_web_lay.getLayoutParams();
				search_container_layout_layoutParams.setMargins(0, StatusBarHeight + titlelay_height, 0, 0);
				search_web_lay.setLayoutParams(search_container_layout_layoutParams);

				// The progress bar sits 67 dp below the status area, converted to pixels by
				// dip2px.
				int topMargin = BaseUtil.dip2px(getActivity(), 2 + 65);
				FrameLayout.LayoutParams progressbar_layoutParams = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
				progressbar_layoutParams.setMargins(0, StatusBarHeight + topMargin, 0, 0);
				progressbar.setLayoutParams(progressbar_layoutParams);
			} else {
				top_status_layout.setVisibility(View.GONE);
			}
			titlelay.setBackgroundColor(0xffffffff);
		}

		// In search mode the keyboard is requested after 300 ms, and the whole frame is dimmed
		// while the content area is made transparent.
		if (searching) {
			titlelay.setVisibility(View.GONE);
			search_lay.setVisibility(View.VISIBLE);
			edit_txt.postDelayed(new Runnable() {
				public void run() {
					edit_txt.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit_txt, 0);
				}
			}, 300);
			framlay.setBackgroundColor(0x80000000);
			container.setBackgroundColor(0x00000000);
		} else {

			// Without a title bar the content is moved back to the top; otherwise the title bar is
			// styled from the current fields.
			if (notitlelay) {
				FrameLayout.LayoutParams container_layout_layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
				container_layout_layoutParams.setMargins(0, 0, 0, 0);
				container.setLayoutParams(container_layout_layoutParams);
				titlelay.setVisibility(View.GONE);
			} else {
				set_title_left();
				set_title_bg_color();
				set_title_txt();
				setBottomLine();
			}
		}
	}

	/**
	 * A color that parseColor rejects leaves the current background unchanged because the
	 * exception is swallowed.
	 */
	private void set_title_bg_color() {
		if (!isNull(title_bg_color)) {
			try {
				int parseColor = parseColor(title_bg_color);
				titlelay.setBackgroundColor(parseColor);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Text color is applied only when it parses; the title text is cleared when titlestr is empty
	 * so an old title does not remain.
	 */
	private void set_title_txt() {
		if (!isNull(title_txt_color)) {
			try {
				int parseColor = parseColor(title_txt_color);
				title.setTextColor(parseColor);
			} catch (Exception e) {
			}
		}
		if (!isNull(titlestr)) {
			title.setText(titlestr);
		} else {
			title.setText("");
		}
	}

	/**
	 * Shows or hides the back and close buttons and tints their icons with left_btn_color; a color
	 * that cannot be parsed keeps the icon untinted.
	 */
	private void set_title_left() {
		if (has_back) {
			left.setVisibility(View.VISIBLE);
			if (!isNull(left_btn_color)) {
				try {
					int parseColor = parseColor(left_btn_color);
					Drawable drawable = left.getDrawable();
					Drawable tintDrawable = tintDrawable(drawable, parseColor);
					left.setImageDrawable(tintDrawable);
				} catch (Exception e) {
				}
			}
		} else {
			left.setVisibility(View.GONE);
		}

		if (has_close) {
			close.setVisibility(View.VISIBLE);
			if (!isNull(left_btn_color)) {
				try {
					int parseColor = parseColor(left_btn_color);
					Drawable drawable = close.getDrawable();
					Drawable tintDrawable = tintDrawable(drawable, parseColor);
					close.setImageDrawable(tintDrawable);
				} catch (Exception e) {
				}
			}
			// Close sends the close broadcast built from close_web_urls.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closewebs();
				}
			});
		} else {
			close.setVisibility(View.GONE);
		}

	}

	private void setBottomLine() {
		if (has_bottom_line) {
			title_bottom_line.setVisibility(View.VISIBLE);
		} else {
			title_bottom_line.setVisibility(View.GONE);
		}
	}

	/**
	 * Text buttons take precedence over icon buttons: icons are only considered when both texts
	 * are empty, and showing text 1 hides both icons.
	 */
	private void setRightTitleInfo() {
		boolean right_text_1_isnull = isNull(right_text_1);
		boolean right_text_2_isnull = isNull(right_text_2);

		if (!right_text_1_isnull) {
			right1.setText(right_text_1);
			right1.setVisibility(View.VISIBLE);
			imgbtn_right1.setVisibility(View.GONE);
			imgbtn_right2.setVisibility(View.GONE);
		} else {
			// Without text 1 the second text is hidden here, but the next check shows it again if
			// text 2 is set.
			right1.setVisibility(View.GONE);
			right2.setVisibility(View.GONE);
		}

		if (!right_text_2_isnull) {
			right2.setText(right_text_2);
			right2.setVisibility(View.VISIBLE);
		} else {
			right2.setVisibility(View.GONE);
		}

		if (right_text_1_isnull && right_text_2_isnull) {
			if (!isNull(right_icon_1)) {
				setRightImabtn(imgbtn_right1, right_icon_1);
				imgbtn_right1.setVisibility(View.VISIBLE);
			} else {
				imgbtn_right1.setVisibility(View.GONE);
				imgbtn_right2.setVisibility(View.GONE);
			}

			if (!isNull(right_icon_2)) {
				setRightImabtn(imgbtn_right2, right_icon_2);
				imgbtn_right2.setVisibility(View.VISIBLE);
			} else {
				imgbtn_right2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps an icon name to a view: share and setting use bundled drawables at wrap width, any
	 * value starting with http is loaded as a remote image at 46 dp wide, anything else hides the
	 * view. Callers pass only non-empty values.
	 */
	private void setRightImabtn(ImageView imgbtn, String icon) {
		RelativeLayout.LayoutParams imgbtn1Params = (RelativeLayout.LayoutParams) imgbtn.getLayoutParams();
		if ("share".equals(icon)) {
			imgbtn1Params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			imgbtn.setLayoutParams(imgbtn1Params);
			imgbtn.setImageResource(R.drawable.share_title);
			imgbtn.setVisibility(View.VISIBLE);
		} else if ("setting".equals(icon)) {
			imgbtn1Params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			imgbtn.setLayoutParams(imgbtn1Params);
			imgbtn.setImageResource(R.drawable.more_set);
			imgbtn.setVisibility(View.VISIBLE);
		} else if (icon.startsWith("http")) {
			imgbtn1Params.width = BaseUtil.dip2px(getApplicationContext(), 46);
			imgbtn.setLayoutParams(imgbtn1Params);
			loadImage(icon, imgbtn);
			imgbtn.setVisibility(View.VISIBLE);
		} else {
			imgbtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the title bar from a page message, changing only the keys present; each group of
	 * keys is applied right away by its setter.
	 */
	protected void h5SetTitleInfo(JSONObject jsonObject) {
		log_w("h5SetTitleInfo");
		try {
			if (jsonObject.has("title_bg_color")) {
				title_bg_color = jsonObject.getString("title_bg_color");
				set_title_bg_color();
			}
			if (jsonObject.has("left_btn_color")) {
				left_btn_color = jsonObject.getString("left_btn_color");
			}
			if (jsonObject.has("has_back")) {
				has_back = jsonObject.getBoolean("has_back");
			}
			if (jsonObject.has("close_web_urls")) {
				close_web_urls = jsonObject.getString("close_web_urls");
			}
			// has_close is only accepted when close_web_urls is set, either earlier or in this
			// same message, so the close button never appears without targets.
			if (!isNull(close_web_urls)) {
				if (jsonObject.has("has_close")) {
					has_close = jsonObject.getBoolean("has_close");
				}
			}
			set_title_left();

			if (jsonObject.has("title_txt_color")) {
				title_txt_color = jsonObject.getString("title_txt_color");
			}
			if (jsonObject.has("title")) {
				titlestr = jsonObject.getString("title");
			}
			set_title_txt();

			if (jsonObject.has("has_bottom_line")) {
				has_bottom_line = jsonObject.getBoolean("has_bottom_line");
			}
			setBottomLine();

			if (jsonObject.has("right_btn_color")) {
				right_btn_color = jsonObject.getString("right_btn_color");
			}
			boolean bool = false;
			// Text and icon keys clear each other: right_text_1 clears both icons and right_icon_1
			// clears both texts. Because icons are read later, a message with both right_text_1
			// and right_icon_1 ends up showing the icon.
			if (jsonObject.has("right_text_1")) {
				right_text_1 = jsonObject.getString("right_text_1");
				right_icon_1 = null;
				right_icon_2 = null;
				bool = true;
			}
			if (jsonObject.has("right_text_2")) {
				right_text_2 = jsonObject.getString("right_text_2");
				bool = true;
			}
			if (jsonObject.has("right_icon_1")) {
				right_icon_1 = jsonObject.getString("right_icon_1");
				right_text_1 = null;
				right_text_2 = null;
				bool = true;
			}
			if (jsonObject.has("right_icon_2")) {
				right_icon_2 = jsonObject.getString("right_icon_2");
				bool = true;
			}

			// The right side is redrawn only when one of the four right keys was present, so a
			// title-only message leaves the buttons as they are.
			if (bool) {
				setRightTitleInfo();
			}


			// Status bar values are only stored here; nothing in this class applies them to a
			// view.
			if (jsonObject.has("statusbar_bg_color")) {
				statusbar_bg_color = jsonObject.getString("statusbar_bg_color");
			}
			if (jsonObject.has("statusbar_icon_white")) {
				statusbar_icon_white = jsonObject.getBoolean("statusbar_icon_white");
			}

			if (jsonObject.has("has_search_view")) {
				has_search_view = jsonObject.getBoolean("has_search_view");
				// Turning search off cancels the pending reveal, removes the search entry and
				// forces the bottom line on.
				if (!has_search_view) {
					refreshSearchWebLayout.removeCallbacks(runnableSetSearch);
					refreshSearchWebLayout.setNo_sreachview();
					has_bottom_line=true;
					setBottomLine();

				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Sends a local broadcast with the close list split on commas, for example "a,b" gives the
	 * array {"a", "b"}.
	 */
	private void closewebs() {
		Intent intent = new Intent("org.lanvavo.dingwork.closeweb");
		String[] strings = close_web_urls.split(",");
		if(strings!=null && strings.length>0) {
			intent.putExtra("close_urls", strings);
			broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Opens a new CommonWebActivity for a URL sent by the page, copying each title, status, search
	 * and refresh option that is present into the intent extras.
	 */
	@Override
	protected void h5openWebView(JSONObject jsonObject) {
		try {
			// A missing url key throws JSONException, which is caught, so no activity starts.
			String url = jsonObject.getString("url");
			// isfinish defaults to "1"; "0" and "1" both start the activity, while "2" or any
			// other value starts nothing.
			String isfinish = "1";
			if (jsonObject.has("isfinish")) {
				isfinish = jsonObject.getString("isfinish");
			}

			// The page's URL is turned into a full http URL by H5UrlFactory before it is passed
			// on.
			url = H5UrlFactory.getH5FulHttpUrl(url);

			Intent intent = new Intent(getActivity(), CommonWebActivity.class);
			intent.putExtra("weburl", url);
			if (jsonObject.has("title")) {
				intent.putExtra("title", jsonObject.getString("title"));
			}

			if (jsonObject.has("title_bg_color")) {
				intent.putExtra("title_bg_color", jsonObject.getString("title_bg_color"));
			}
			if (jsonObject.has("left_btn_color")) {
				intent.putExtra("left_btn_color", jsonObject.getString("left_btn_color"));
			}
			if (jsonObject.has("right_btn_color")) {
				intent.putExtra("right_btn_color", jsonObject.getString("right_btn_color"));
			}
			if (jsonObject.has("has_back")) {
				intent.putExtra("has_back", jsonObject.getBoolean("has_back"));
			}
			if (jsonObject.has("has_close")) {
				intent.putExtra("has_close", jsonObject.getBoolean("has_close"));
			}
			if (jsonObject.has("close_web_urls")) {
				intent.putExtra("close_web_urls", jsonObject.getString("close_web_urls"));
			}
			if (jsonObject.has("title_txt_color")) {
				intent.putExtra("title_txt_color", jsonObject.getString("title_txt_color"));
			}
			if (jsonObject.has("has_bottom_line")) {
				intent.putExtra("has_bottom_line", jsonObject.getBoolean("has_bottom_line"));
			}
			if (jsonObject.has("web_intop")) {
				intent.putExtra("web_intop", jsonObject.getBoolean("web_intop"));
			}
			if (jsonObject.has("statusbar_bg_color")) {
				intent.putExtra("statusbar_bg_color", jsonObject.getString("statusbar_bg_color"));
			}
			if (jsonObject.has("statusbar_icon_white")) {
				intent.putExtra("statusbar_icon_white", jsonObject.getBoolean("statusbar_icon_white"));
			}
			if (jsonObject.has("has_search_view")) {
				intent.putExtra("has_search_view", jsonObject.getBoolean("has_search_view"));
			}
			if (jsonObject.has("search_url")) {
				intent.putExtra("search_url", jsonObject.getString("search_url"));
			}
			if (jsonObject.has("search_hint")) {
				intent.putExtra("search_hint", jsonObject.getString("search_hint"));
			}
			if (jsonObject.has("refreshable")) {
				intent.putExtra("refreshable", jsonObject.getBoolean("refreshable"));
			}
			if (isfinish.equals("0")) {
				startActivity(intent);
			} else if (isfinish.equals("1")) {
				startActivity(intent);
			} else if (isfinish.equals("2")) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads launch arguments into fields and fills in defaults, so the color fields always hold a
	 * value that parseColor can read.
	 */
	private void getWebExtras() {
		// url is only taken from the arguments when it has not already been set.
		if (isNull(url)) {
			url =getArguments().getString("weburl");
		}
		titlestr = getArguments().getString("title");
		has_statuslay = getArguments().getBoolean("has_statuslay", false);
		notitlelay = getArguments().getBoolean("notitlelay", false);
		title_bg_color = getArguments().getString("title_bg_color");
		if (isNull(title_bg_color)) {
			// Default colors are written as 0xAARRGGBB strings, which parseColor accepts.
			title_bg_color = "0xffffffff";
		}

		left_btn_color = getArguments().getString("left_btn_color");

		right_btn_color = getArguments().getString("right_btn_color");
		if (isNull(right_btn_color)) {
			right_btn_color = "0xff666666";
		}

		has_back = getArguments().getBoolean("has_back", true);
		has_close = getArguments().getBoolean("has_close", false);
		close_web_urls = getArguments().getString("close_web_urls");
		if (isNull(close_web_urls)) {
			has_close = false;
		}

		title_txt_color = getArguments().getString("title_txt_color");
		if (isNull(title_txt_color)) {
			title_txt_color = "0xff333333";
		}
		web_intop = getArguments().getBoolean("web_intop", false);

		statusbar_bg_color = getArguments().getString("statusbar_bg_color");
		// Only a missing status color falls back to the title color; an empty string is kept.
		if (statusbar_bg_color == null) {
			statusbar_bg_color = title_bg_color;
		}
		statusbar_icon_white = getArguments().getBoolean("statusbar_icon_white", false);
		search_url = getArguments().getString("search_url");
		// A search view needs a search URL, so without search_url the has_search_view argument is
		// ignored.
		if (isNull(search_url)) {
			has_search_view = false;
		} else {
			has_search_view = getArguments().getBoolean("has_search_view", false);
		}

		// The bottom line defaults to shown only for a plain page, one with no search view and not
		// laid out under the status bar.
		if (has_search_view) {
			has_bottom_line = getArguments().getBoolean("has_bottom_line", false);
		} else {
			if (web_intop) {
				has_bottom_line = getArguments().getBoolean("has_bottom_line", false);
			} else {
				has_bottom_line = getArguments().getBoolean("has_bottom_line", true);
			}
		}

		search_hint = getArguments().getString("search_hint");
		if (isNull(search_hint)) {
			search_hint = "搜索";
		}
		refreshable = getArguments().getBoolean("refreshable", false);
		searching = getArguments().getBoolean("searching", false);
		max_searchlength = getArguments().getInt("max_searchlength", 0);
	}

	/**
	 * Looks up every view this class uses; all later methods expect these fields to be set.
	 */
	@Override
	protected void findView() {
		super.findView();
		title = (TextView) rootView.findViewById(R.id.text_title);
		titlelay = rootView.findViewById(R.id.layout_include);
		framlay = rootView.findViewById(R.id.framlay);
		search_lay = rootView.findViewById(R.id.search_lay_2);
		cancel_search = (TextView) rootView.findViewById(R.id.cancel_search);
		del_search = (ImageView) rootView.findViewById(R.id.del_search);
		edit_txt = (EditText) rootView.findViewById(R.id.edit_txt);
		left = (ImageButton) rootView.findViewById(R.id.button_title_left);
		close = (ImageButton) rootView.findViewById(R.id.button_title_close);
		right1 = (TextView) rootView.findViewById(R.id.txt_title_right1);
		right2 = (TextView) rootView.findViewById(R.id.txt_title_right2);
		imgbtn_right1 = (ImageView) rootView.findViewById(R.id.button_title_right1);
		imgbtn_right2 = (ImageView) rootView.findViewById(R.id.button_title_right2);
		redPointNumberRight1 = (TextView) rootView.findViewById(R.id.tv_red_point_number_right1);
		title_bottom_line = (ImageView) rootView.findViewById(R.id.title_bottom_line);
		container = (FrameLayout) rootView.findViewById(R.id.container_layout);
		top_status_layout = rootView.findViewById(R.id.top_status_layout);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		refreshSearchWebLayout = (RefreshSearchWebLayout2) rootView.findViewById(R.id.refreshLoadmoreLayout);
		search_web_lay = (FrameLayout) rootView.findViewById(R.id.search_web_lay);
	}

	@Override
	protected void setListener() {
		// Shows the launch title as soon as listeners are attached.
		if (!isNull(titlestr)) {
			title.setText(titlestr);
		}
		search_web_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close_search();
			}
		});
		search_web_lay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Releasing a touch on the overlay closes search; returning false lets the click
				// listener run too, which only repeats the same state changes.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					close_search();
				}
				return false;
			}
		});
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTitleRight(v);
			}
		});
		right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTitleRight(v);
			}
		});

		imgbtn_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickTitleRight(view);
			}
		});

		imgbtn_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickTitleRight(view);
			}
		});

		cancel_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close_search();
			}
		});
		del_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_txt.setText("");
			}
		});
		edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs on the keyboard's search or go action; an empty keyword is consumed without
				// doing anything.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO)) {
					try {
						keyword = v.getText().toString();
						if (isNull(keyword)) {
							return true;
						}
						progressbar.setVisibility(View.VISIBLE);
						// In search mode no overlay has been opened, so the search web view is
						// created here on first use.
						if (searchwebView == null) {
							searchwebView = new DWebView(getActivity());
							searchwebView.setVisibility(View.GONE);
							search_web_lay.addView(searchwebView);
						}
						// First search in a session loads search_url with the escaped keyword
						// appended.
						if (searchwebView.getVisibility()!=View.VISIBLE) {
							searchwebView.setVisibility(View.VISIBLE);
							loadUrl_search(search_url + BaseUtil.escapeQueryValue(keyword));
						} else {
							// Later searches on a loaded page send the keyword to the page through
							// h5SearchData as {"search_content": keyword} and hide the view until
							// h5SearchDataCompleted; if the previous load has not finished the URL
							// is loaded again.
							if (isFinish()) {
								searchwebView.setVisibility(View.INVISIBLE);
								search_web_lay.setBackgroundColor(0xffffffff);
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("search_content", keyword);
								String str = jsonObject.toString();
								searchwebView.callHandler("h5SearchData", new Object[] { str });
							} else {
								loadUrl_search(search_url + BaseUtil.escapeQueryValue(keyword));
							}
						}

						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
						// The subclass hook runs after the keyboard is hidden.
						onSearchDone(keyword);
					} catch (JSONException e) {
					}
					return true;
				}
				return false;
			}
		});
		edit_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while there is text.
				if (s.length() > 0) {
					del_search.setVisibility(View.VISIBLE);
				} else {
					del_search.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A limit of 5, for example, stops input at 5 characters.
		if (max_searchlength > 0) {
			edit_txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_searchlength) });
		}
	}

	/**
	 * A page title is used only when no title was given at launch.
	 */
	@Override
	protected void setTitleFromH5(String title_from_h5) {
		if (isNull(titlestr)) {
			title.setText(title_from_h5);
		}
	}

	/**
	 * Reload loads a fixed page path built by H5UrlFactory, not the fragment's url.
	 */
	@Override
	protected void reloadUrl() {
		String h5SchoolFullHttpUrl = H5UrlFactory.getH5SchoolFullHttpUrl("ddxy2/index/index1.html");
		webView.loadUrl(h5SchoolFullHttpUrl);
	}

	/**
	 * Routes page messages by name; names not listed are ignored.
	 */
	@Override
	public void otherMothdForH5(String method, final JSONObject jsonObject) {
		if("h5share_lesson".equals(method)) {
			h5share_lesson(jsonObject);
		} else if("h5SetTitleInfo".equals(method)) {
			// View-changing handlers are wrapped in runOnUiThread so their view changes run on the
			// main thread; the share and app-page handlers run on the calling thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					h5SetTitleInfo(jsonObject);
				}
			});
		} else if("h5RefreshCompleted".equals(method)) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					h5RefreshCompleted(jsonObject);
				}
			});
		} else if("h5SearchDataCompleted".equals(method)) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					h5SearchDataCompleted(jsonObject);
				}
			});
		}else if("h5SetRightRedPointNumber".equals(method)){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					h5SetRightRedPointNumber(jsonObject);
				}
			});
		}
		else if("h5OpenAppPage".equals(method)) {
			h5OpenAppPage(jsonObject);
		}



	}

	/**
	 * 打开本应用的指定页面
	 * @param jsonObject
     */
	private void h5OpenAppPage(JSONObject jsonObject) {
		try {
			String openPageType = "";
			// A missing type becomes an empty string, which matches no page; only my_coupon opens
			// a page.
			if(jsonObject.has("type")) {
				openPageType = jsonObject.getString("type");
			}
			Intent intent = new Intent();
			if("my_coupon".equals(openPageType)) {
				intent.setClass(getActivity(), MyCouponActivity.class);
				startActivity(intent);
			}

		}
		catch (Exception e) {

		}
	}

	/**
	 * Shows the badge on the first right button for a count above zero; a missing, zero or
	 * negative count hides it, and a non-integer value leaves the badge unchanged.
	 */
	private void h5SetRightRedPointNumber(JSONObject jsonObject){
		try {
			int number = 0;
			if(jsonObject.has("number")) {
				number = jsonObject.getInt("number");
			}
			if(number>0){
				redPointNumberRight1.setText(""+number);
				redPointNumberRight1.setVisibility(View.VISIBLE);
			} else {
				redPointNumberRight1.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Requires the host activity to be FirstPageActivity.
	 */
	protected void h5share_lesson(JSONObject jsonObject){
		((FirstPageActivity) getActivity()).showShareDialog(jsonObject);
	}

	/**
	 * Sets only the first right slot: righttext takes precedence over righticon, and when neither
	 * key is present both are hidden.
	 */
	protected void h5SetTitleRight(JSONObject jsonObject) {
		righttitle_jsonObject = jsonObject;
		try {
			if (jsonObject.has("righttext")) {
				String righttext = jsonObject.getString("righttext");
				if (isNull(righttext)) {
					right1.setVisibility(View.GONE);
				} else {
					right1.setText(righttext);
					right1.setVisibility(View.VISIBLE);
				}
				imgbtn_right1.setVisibility(View.GONE);
			} else if (jsonObject.has("righticon")) {
				right1.setVisibility(View.GONE);
				String righticon = jsonObject.getString("righticon");
				if ("share".equals(righticon)) {
					imgbtn_right1.setImageResource(R.drawable.share_title);
					imgbtn_right1.setVisibility(View.VISIBLE);
				} else if ("setting".equals(righticon)) {
					imgbtn_right1.setImageResource(R.drawable.more_set);
					imgbtn_right1.setVisibility(View.VISIBLE);
				} else {
					imgbtn_right1.setVisibility(View.GONE);
				}
			} else {
				right1.setVisibility(View.GONE);
				imgbtn_right1.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the page which right control was tapped with a one-key object such as
	 * {"right_icon_1":"share"}; org.json drops a null value, so an unset field sends {}.
	 */
	protected void clickTitleRight(View v) {
		try {
			int id = v.getId();
			JSONObject jsonObject = new JSONObject();
			switch (id) {
			case R.id.button_title_right1:
				webView.callHandler("h5clickTitleRight", new Object[] { jsonObject.put("right_icon_1", right_icon_1).toString() });
				break;
			case R.id.button_title_right2:
				webView.callHandler("h5clickTitleRight", new Object[] { jsonObject.put("right_icon_2", right_icon_2).toString() });
				break;
			case R.id.txt_title_right1:
				webView.callHandler("h5clickTitleRight", new Object[] { jsonObject.put("right_text_1", right_text_1).toString() });
				break;
			case R.id.txt_title_right2:
				webView.callHandler("h5clickTitleRight", new Object[] { jsonObject.put("right_text_2", right_text_2).toString() });
				break;
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * A missing or non-boolean refresh_success throws JSONException, which is swallowed, so the
	 * refresh layout gets neither result.
	 */
	protected void h5RefreshCompleted(JSONObject jsonObject) {
		try {
			boolean refresh_success = jsonObject.getBoolean("refresh_success");
			if (refresh_success) {
				refreshSearchWebLayout.refreshSuccess();
			} else {
				refreshSearchWebLayout.refreshFailed();
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * The page confirms a search; the spinner stops only when the confirmed text equals the
	 * current keyword, so a late reply for an earlier keyword does not hide it.
	 */
	protected void h5SearchDataCompleted(JSONObject jsonObject) {
		try {
			String content = jsonObject.getString("search_content");
			if (!isNull(content)) {
				if (keyword.equals(content)) {
					progressbar.setVisibility(View.GONE);
				}
			}
			searchwebView.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
		}
	}

	protected void onSearchDone(String key_word) {
	};

	/**
	 * Loads a search URL in the search web view with the shared JS interface and a cleared cache,
	 * then installs clients that track this view's own loading state.
	 */
	protected void loadUrl_search(String url) {
		searchwebView.setJavascriptInterface(jsApi);

		searchwebView.clearCache(true);
		searchwebView.loadUrl(url);
		searchwebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				super.onPageStarted(webView, s, bitmap);
				loadError_search = false;
				isFinish = false;
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				progressbar.setVisibility(View.GONE);
				isFinish = true;
				// On error the view is hidden and an error layout is added; otherwise the results
				// are shown.
				if (loadError_search) {
					searchwebView.setVisibility(View.INVISIBLE);
					loadUrlFailed_search();
				} else {
					searchwebView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
				super.onReceivedError(webView, webResourceRequest, webResourceError);
				loadError_search = true;
			}

			@Override
			public void onReceivedError(WebView webView, int i, String s, String s1) {
				super.onReceivedError(webView, i, s, s1);
				loadError_search = true;
			}
		});
		searchwebView.setWebChromeClient(new WebChromeClient() {
			// Page console output is logged only in debug builds, and returning false leaves the
			// default handling in place.
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				if (FrameConstants.DEBUG) {
					Logger.logDebug("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
				}
				return false;
			}
		});
		
	}

	protected void loadUrlFailed_search() {
		// Adds a reload view as the first child of the overlay, drawn under the now-invisible
		// search web view; the button removes it and reloads the current keyword.
		final ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_loadurl_error, null);
		mViewGroup.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_web_lay.removeView(mViewGroup);
				searchwebView.loadUrl(search_url + BaseUtil.escapeQueryValue(keyword));
			}
		});
		search_web_lay.addView(mViewGroup, 0);
	}

	/**
	 * Leaves search: removes the search web view and any error views, restores the title bar,
	 * clears the text (which hides the clear button) and hides the keyboard.
	 */
	private void close_search() {
		search_web_lay.removeAllViews();
		search_web_lay.setVisibility(View.GONE);
		titlelay.setVisibility(View.VISIBLE);
		edit_txt.setText("");
		search_lay.setVisibility(View.GONE);
		refreshSearchWebLayout.hideSearch(false);
		progressbar.setVisibility(View.GONE);
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
	}

	/**
	 * Returns true when back was used to close an open search overlay, and false to let the host
	 * handle back.
	 */
	public boolean onKeyBack() {
		if(search_web_lay.getVisibility()==View.VISIBLE) {
			close_search();
			return true;
		}

		return false;
	}

	/**
	 * Returns a tinted wrapper from DrawableCompat so the same call works on older platform
	 * versions.
	 */
	public static Drawable tintDrawable(Drawable drawable, int color) {
		Drawable wrapDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(wrapDrawable, color);
		return wrapDrawable;
	}

	/**
	 * Accepts only strings beginning with 0x or 0X, for example "0xff333333" becomes "#ff333333"
	 * for Color.parseColor. Empty, unprefixed or invalid values throw, and callers catch this and
	 * keep their current color.
	 */
	private int parseColor(String colorStr) throws Exception {
		if (isNull(colorStr)) {
			throw new IllegalStateException("error");
		}
		if (colorStr.startsWith("0x") || colorStr.startsWith("0X")) {
			String colorstr = "#" + colorStr.substring(2);
			try {
				return Color.parseColor(colorstr);
			} catch (Exception e) {
			}
		}
		throw new IllegalStateException("error");
	}

	/**
	 * Returns null both when the key is missing and when it holds JSON null, since
	 * JSONObject.isNull is true for both.
	 */
	protected String get(JSONObject mJsonObject, String strKey) throws JSONException {
		if (!mJsonObject.isNull(strKey)) {
			return mJsonObject.getString(strKey);
		} else {
			return null;
		}
	}

	@Override
	protected void onH5StartGiveParams() {
	}

}
