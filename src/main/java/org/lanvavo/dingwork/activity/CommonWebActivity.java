/*
 * Hosts an H5 page in a bridged WebView under a native title bar whose look and buttons come first
 * from intent extras and later from H5 calls, with optional pull-to-refresh, an inline search
 * overlay and left or right drawers that hold their own web fragments. Startup reads the extras in
 * getWebExtras before the layout is chosen and before super.onCreate; initSearchLay and
 * initwebparame then set up the views found in findView, and the page URL loads. H5 requests
 * arrive by name in otherMothdForH5, which hands them to handlers that open activities, show
 * dialogs and share panels, start payments or read the local group and user databases. Many
 * handlers answer through completion handlers taken from jsApi. Pages coordinate through local
 * broadcasts that reload or close pages by URL, and results from member, team and share pickers
 * come back through onActivityResult to the H5 call that is waiting for them.
 */
package org.lanvavo.dingwork.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.commonview.pictimeview.DistrictPicker;
import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.Alipay;
import org.lanvavo.dingwork.BaseWebActivity;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MConstant;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.UpGrade;
import org.lanvavo.dingwork.WxPay;
import org.lanvavo.dingwork.authentication.activity.AuthenticationResultActivity;
import org.lanvavo.dingwork.authentication.activity.AuthenticationTipsActivity;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.CourseScoreDialog;
import org.lanvavo.dingwork.dialog.H5CallTelDialog;
import org.lanvavo.dingwork.dialog.H5ShowBottomDialog;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.dialog.ShareCommomFragment;
import org.lanvavo.dingwork.dialog.ShareDialogFragment;
import org.lanvavo.dingwork.entity.Event24HourRegUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.fragment.CommenWebFragment;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.infostream.activity.SearchInfoActivity;
import org.lanvavo.dingwork.interface2.PayListener;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.activity.TransmitActivity;
import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;
import org.lanvavo.dingwork.rewardpoints.activity.PurchaseRecordActivity;
import org.lanvavo.dingwork.rewardpoints.activity.RewardPointsActivity;
import org.lanvavo.dingwork.rewardpoints.activity.TaskActivity;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.AppUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.DdDrawerLayout;
import org.lanvavo.dingwork.view.RefreshSearchWebLayout;
import org.lanvavo.dingwork.view.SharePopWindowView;
import org.lanvavo.dingwork.view.SharePopWindowViewCommunity;
import org.lanvavo.dingwork.view.SharePopWindowView_infostream;

import rx.functions.Action1;

import wendu.dsbridge.DWebView;

import xtom.frame.ActivityRegistry;
import xtom.frame.FrameConstants;
import xtom.frame.util.Logger;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 包含了标题栏的webview
 */
public class CommonWebActivity extends BaseWebActivity {

	/**
	 * Back and close buttons of the title bar. The close button can be absent in some layouts, and
	 * set_title_left null-checks it only where it hides it.
	 */
	protected ImageButton left, close;
	protected TextView title;
	protected TextView right1, right2;
	protected TextView redPointNumberRight1;
	protected ImageView imgbtn_right1, imgbtn_right2;
	private ImageView red_point_right1, red_point_right2;
	private View framlay;
	protected FrameLayout container;
	protected ProgressBar progressbar;
	private ImageView title_bottom_line;
	private RefreshSearchWebLayout refreshSearchWebLayout;
	/**
	 * has_statuslay adds a status-bar spacer under a non-immersive title. notitlelay hides the
	 * title bar and zeroes the container's margins. loadError_search is set by the search
	 * WebView's client on any load error and cleared when a search page starts loading.
	 */
	protected boolean has_statuslay, notitlelay, loadError_search;
	/**
	 * Display flags read in getWebExtras. has_close is forced false when close_web_urls is empty,
	 * because the close button works by broadcasting those URLs.
	 */
	private boolean has_close, refreshable, has_right_drawer, has_left_drawer;
	/**
	 * web_intop draws the page under a transparent status bar and title bar. has_search_view is
	 * honoured only when search_url is present. has_back_action makes the back button send
	 * h5BackAction before its normal action.
	 */
	private boolean has_back, frompush, has_search_view, has_back_action, web_intop, has_bottom_line;
	private String mGroupId;
	protected String entranceType;
	/**
	 * Colors are kept as strings and converted by parseColor where they are used; a value that
	 * fails to convert is ignored and the view keeps its current color. close_web_urls is a
	 * comma-separated list of page URLs that the close button closes.
	 */
	private String title_bg_color, left_btn_color, right_btn_color, title_txt_color, close_web_urls;
	protected String titleBreakMode;
	protected IntentFilter mFilter;
	protected LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	protected Group groupinfo;
	protected JSONObject rightinfo_jsonObject;
	/**
	 * Share payload set by the share-panel handlers. pic holds the image URLs joined by commas.
	 */
	protected String titlestr, media, author_id, mobLinkParams, pic, avatar, user_name, isDynamic;
	protected String shareContent = "", shareTitle = "", shareUrl = "", shareImageurl = "", shareId = "";
	/**
	 * Last JSON given to h5SetTitleRight; it is protected, so subclasses can read it.
	 */
	protected JSONObject righttitle_jsonObject;
	/**
	 * Lesson data stored by h5share_lesson and read later by ddshreonClickListener and by the
	 * share-to-chat branch of onActivityResult.
	 */
	private String lesson_name, lesson_subtitle, lesson_img, lesson_id, lesson_type, lesson_buyed,
			lesson_voucher, lesson_num;
	private String agree;
	private String myname;
	private String typeMessage;
	/**
	 * Set by changeUrlAndReload. When it is set, onKeyBack finishes the activity before it runs
	 * its other checks.
	 */
	private boolean isClose = false;// 关掉此页面，并重新打开新的
	/**
	 * When true, onWebPageFinished leaves the progress bar visible instead of hiding it.
	 */
	protected boolean waitAllLoadFinisd = false;
	/**
	 * Set by the h5StopLeftDefalt call. From then on both the title back button and the back key
	 * send h5clickLeft to the page instead of closing it, and nothing in this class clears the
	 * flag.
	 */
	private boolean h5KeyBackEnable = false;
	/**
	 * Which panel started the current third-party share: 1 for the community panel and 0 for the
	 * others. mplatformActionListener shows a toast only for 1.
	 */
	private int mShareFrom = 0;
	/**
	 * Text for the right_att_order date button, taken from order_date in h5SetTitleInfo.
	 */
	private String attOrderDate = "";

	/**
	 * Status bar color string. When the extra is absent it falls back to title_bg_color.
	 */
	private String statusbar_bg_color;
	private boolean statusbar_icon_white;
	/**
	 * Layout override. When it is non-zero at onCreate it replaces the built-in drawer or plain
	 * layout, so the replacement must still contain every id that findView looks up.
	 */
	protected int layoutResID;
	/**
	 * Red-dot switches for the two right icons: 1 shows the dot and any other value hides it.
	 * h5SetTitleInfo resets both to 0 when its JSON lacks the keys.
	 */
	private int right_reddot_1, right_reddot_2;
	/**
	 * Maximum length of the search text. At 0 or below, no input filter is installed.
	 */
	private int max_searchlength;
	private View top_status_layout, search_lay, titlelay;
	private ViewStub viewStub_search_lay;
	/**
	 * Right-button texts and icon names, the redpoint flag, the drawer page URLs and the search
	 * settings, filled from extras or from h5SetTitleInfo.
	 */
	private String right_text_1, right_text_2, right_icon_1, right_icon_2, redpoint, left_drawer_weburl,
			right_drawer_weburl, search_url, search_hint;
	private TextView cancel_search;
	private ImageView del_search;
	private EditText edit_txt;
	private DdDrawerLayout drawer_layout;

	/**
	 * Share panels are built on first use and reused afterwards, except the info-stream panel,
	 * which is rebuilt on every call.
	 */
	private SharePopWindowView mShareMenu;
	private SharePopWindowViewCommunity mShareMenuCommunity;
	private SharePopWindowView_infostream mShareMenu_infostream;

	/**
	 * Overlay that holds the search results WebView and any load-error view. Its visibility is
	 * what onKeyBack checks to decide whether search is open.
	 */
	private FrameLayout search_web_lay;
	private String keyword;
	/**
	 * True when the activity is opened straight into search mode: the search bar shows at once and
	 * the frame behind the page is dimmed.
	 */
	private boolean searching;
	/**
	 * Created lazily when search starts or when the first query is submitted. close_search removes
	 * it from the overlay.
	 */
	protected DWebView searchwebView;

	/**
	 * Receives third-party share outcomes from the share panels and reports the platform and
	 * result to H5 through shareResult.
	 */
	protected PlatformActionListener mplatformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			if (mShareFrom == 1) {
				ToastUtil.showToast(mContext, "分享成功");
			}
			shareResult(platform, true);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			if (mShareFrom == 1) {
				ToastUtil.showToast(mContext, "分享成功");
			}
			shareResult(platform, false);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (mShareFrom == 1) {
				ToastUtil.showToast(mContext, "分享成功");
			}
			shareResult(platform, false);
		}

		// 把分享平台和结果回传给H5
		private void shareResult(Platform platform, boolean success) {
			// Answers the pending h5ShowShareView call, if one is waiting. Platform names map to
			// share_type 4 for QQ, 3 for Wechat and 2 for WechatMoments, and any other name gives
			// 0. For example, a completed WechatMoments share sends
			// {"share_type":2,"share_result":1}. Only onComplete passes success as true.
			wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5ShowShareView();
			if (completeHandler == null) {
				return;
			}
			String name = platform.getName();
			int shareType = 0;
			if ("QQ".equals(name)) {
				shareType = 4;
			} else if ("Wechat".equals(name)) {
				shareType = 3;
			} else if ("WechatMoments".equals(name)) {
				shareType = 2;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("share_type", shareType);
				jsonObject.put("share_result", success ? 1 : 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			completeHandler.complete(jsonObject.toString());
		}
	};

	/**
	 * Extras must be read first, because the drawer flags and layoutResID decide which layout is
	 * inflated, and every setup step below depends on those fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWebExtras();
		if (layoutResID != 0) {
			setContentView(layoutResID);
		} else {
			if (has_left_drawer || has_right_drawer) {
				setContentView(R.layout.activity_dswebview_drawer);
			} else {
				setContentView(R.layout.activity_dswebview);
			}
		}
		needRecord = false;
		super.onCreate(savedInstanceState);
		// initSearchLay runs before initwebparame because initwebparame uses edit_txt and
		// search_lay, which exist only once the stub has been inflated.
		initSearchLay();
		initwebparame();
		// Nothing loads when no weburl extra was given.
		if (!isNull(url)) {
			loadUrl(url);
		}
		// The receiver stays registered for the whole life of the activity and is unregistered in
		// onDestroy.
		registerReloadRecevier();
		// drawer_layout is looked up only when one of these flags is set, so every drawer call is
		// guarded the same way. The drawers stay locked closed while shut, so edge swipes cannot
		// open them; the listener unlocks them only while one is open, which lets a swipe close
		// it.
		if (has_left_drawer || has_right_drawer) {
			drawer_layout.setDrawerElevation(0);
			drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}

				@Override
				public void onDrawerStateChanged(int newState) {
				}
			});
			// The drawer web fragments are added before the initial lock is applied.
			addDrawerFragment();
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// Any event_create_group_close_approve event delivered through mRxManager closes this
		// page.
		mRxManager.on("event_create_group_close_approve", new Action1<Object>() {
			@Override
			public void call(Object o) {
				finish();
			}
		});
	}

	/**
	 * Left empty here; subclasses may override it.
	 */
	@Override
	protected void onH5StartGiveParams() {

	}

	/**
	 * Wraps and mutates the drawable before tinting, so the tint applies to this copy only and not
	 * to other views that share the same drawable state.
	 */
	public static Drawable tintDrawable(Drawable drawable, int colors) {
		final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
		DrawableCompat.setTint(wrappedDrawable, colors);
		return wrappedDrawable;
	}

	/**
	 * Adds both drawer fragments in one transaction. Each fragment gets its own web URL and
	 * notitlelay true, so it shows no title bar, and the tags leftdrawerlay and rightdrawerlay let
	 * the fragments be found by tag.
	 */
	private void addDrawerFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 添加左侧抽屉布局
		if (has_left_drawer) {
			CommenWebFragment layLeft = new CommenWebFragment();
			Bundle b = new Bundle();
			b.putString("weburl", left_drawer_weburl);
			b.putBoolean("notitlelay", true);
			layLeft.setArguments(b);
			transaction.add(R.id.leftdrawerlay, layLeft, "leftdrawerlay");
		}
		// 添加右侧抽屉布局
		if (has_right_drawer) {
			CommenWebFragment layRight = new CommenWebFragment();
			Bundle b = new Bundle();
			b.putString("weburl", right_drawer_weburl);
			b.putBoolean("notitlelay", true);
			layRight.setArguments(b);
			transaction.add(R.id.rightdrawerlay, layRight, "rightdrawerlay");
		}
		transaction.commit();
	}

	/**
	 * Opens the start drawer if it is shut and closes it if it is open. The drawer is unlocked
	 * while open and locked closed afterwards, matching the listener set in onCreate.
	 */
	private void toggleLeftSliding() {
		if (drawer_layout.isDrawerOpen(Gravity.START)) {
			drawer_layout.closeDrawer(Gravity.START);
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			drawer_layout.openDrawer(Gravity.START);
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * Same as toggleLeftSliding, for the end drawer.
	 */
	private void toggleRightSliding() {
		if (drawer_layout.isDrawerOpen(Gravity.END)) {
			drawer_layout.closeDrawer(Gravity.END);
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			drawer_layout.openDrawer(Gravity.END);
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	protected void showProgressBar() {
		progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Each page start shows the progress bar; onWebPageFinished hides it again.
	 */
	@Override
	protected void onWebPageStarted(WebView view, String webUrl) {
		progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * After a page finishes, hides the progress bar unless waitAllLoadFinisd is set. Only on a
	 * clean load does it show the search box, enable touch on the refresh layout and turn
	 * pull-to-refresh on. The WebView is made visible in either case.
	 */
	@Override
	protected void onWebPageFinished(WebView view, String webUrl) {
		if (!waitAllLoadFinisd) {
			progressbar.setVisibility(View.GONE);
		}
		boolean loadError = isLoadError();
		if (!loadError) {
			if (has_search_view) {
				refreshSearchWebLayout.setSearchVisable();
			}
			refreshSearchWebLayout.setCantouch(true);
		}
		webView.setVisibility(View.VISIBLE);
		if (refreshable && !loadError) {
			refreshSearchWebLayout.setRefreshable(refreshable);
		}
	}

	/**
	 * Immersive pages get a transparent status bar with the layout drawn under it; other pages get
	 * statusbar_bg_color. Both paths change the window only on API 23 and above.
	 */
	@Override
	protected void setStatusBar() {
		if (web_intop) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.getWindow().setStatusBarColor(Color.TRANSPARENT);
				int uiOptions = setStatusBarDarkFont(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
				this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			}
		} else {
			// Color choice: a missing color string gives transparent, and a string that fails to
			// parse gives white.
			int color = Color.TRANSPARENT;
			if (!isNull(statusbar_bg_color)) {
				color = Color.WHITE;
				try {
					color = parseColor(statusbar_bg_color);
				} catch (Exception e) {

				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.getWindow().setStatusBarColor(color);
				// The dark-font flag passed to setStatusBarDarkFont is true unless
				// statusbar_icon_white is set.
				int uiOptions = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
						statusbar_icon_white ? false : true);
				this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			}
		}
	}

	/**
	 * Applies the extras to the views once, at startup. Search and refresh hooks are set first,
	 * then setWeb_intop sets the margins, and finally one of three title modes is chosen: search
	 * mode, no title, or a styled title bar.
	 */
	protected void initwebparame() {
		// Kept hidden until onWebPageFinished makes it visible.
		webView.setVisibility(View.INVISIBLE);
		if (has_search_view) {
			refreshSearchWebLayout.setHas_sreachview();
			refreshSearchWebLayout.setOnSearchListener(new RefreshSearchWebLayout.OnSearchListener() {
				// Tapping the search box replaces the title bar with the search bar, dims the
				// content with a half-transparent overlay and creates a new results WebView, which
				// stays hidden until a query is submitted.
				@Override
				public void onStartSearch() {
					search_web_lay.setVisibility(View.VISIBLE);
					search_web_lay.setBackgroundColor(Color.parseColor("#80000000"));// 透明度50%
					titlelay.setVisibility(View.GONE);
					search_lay.setVisibility(View.VISIBLE);
					refreshSearchWebLayout.hideSearch(true);
					// Focus and the keyboard are requested 100 ms later, after the newly shown
					// search bar has been posted for layout.
					edit_txt.postDelayed(new Runnable() {
						@Override
						public void run() {
							edit_txt.requestFocus();
							InputMethodManager inputManager =
									(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(edit_txt, 0);
						}
					}, 100);
					searchwebView = new DWebView(mContext);
					searchwebView.setVisibility(View.GONE);
					search_web_lay.addView(searchwebView);
				}
			});
			edit_txt.setHint(search_hint);
			refreshSearchWebLayout.setSearchHint(search_hint);
		}
		refreshSearchWebLayout.setVisibility(View.VISIBLE);
		// Pull-to-refresh starts off; onWebPageFinished turns it on only after a clean load.
		refreshSearchWebLayout.setRefreshable(false);
		if (refreshable) {
			refreshSearchWebLayout.setOnStartListener(new RefreshSearchWebLayout.OnStartListener() {
				// A pull asks the page to reload its data through h5RefreshData. The page reports
				// back with h5RefreshCompleted, which ends the refresh animation.
				@Override
				public void onStartRefresh(RefreshSearchWebLayout layout) {
					webView.callHandler("h5RefreshData", null);
				}

				@Override
				public void onStartLoadmore(RefreshSearchWebLayout layout) {

				}
			});
		}
		// In search mode the page only serves as a backdrop, so no progress bar is shown.
		if (!searching) {
			progressbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.setVisibility(View.GONE);
		}
		setWeb_intop();
		if (searching) {
			titlelay.setVisibility(View.GONE);
			search_lay.setVisibility(View.VISIBLE);
			// Focus and the keyboard are requested 300 ms later instead of during onCreate.
			edit_txt.postDelayed(new Runnable() {
				@Override
				public void run() {
					edit_txt.requestFocus();
					mInputMethodManager.showSoftInput(edit_txt, 0);
				}
			}, 300);
			// The whole frame gets a half-transparent black background while the container is made
			// transparent, so the dim shows behind the page area.
			framlay.setBackgroundColor(Color.parseColor("#80000000"));// 透明度50%
			container.setBackgroundColor(Color.TRANSPARENT);
		} else if (notitlelay) {
			titlelay.setVisibility(View.GONE);
			// With no title bar, the container's margins are zeroed so the page starts at the top.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			container.setLayoutParams(params);
		} else {
			// Styled title: buttons, background, text and bottom line. Passing true to
			// set_title_txt keeps the layout's own title when no titlestr was given.
			set_title_left();
			set_title_bg_color();
			set_title_txt(true);
			setBottomLine();
		}
	}

	/**
	 * 设置background_top沉浸
	 */
	private void setWeb_intop() {
		// Immersive mode puts the container flush to the top and makes the status bar and title
		// bar transparent; below API 23 the status spacer is simply hidden. Otherwise the status
		// spacer is shown only with has_statuslay, and then the container, the search overlay and
		// the progress bar are pushed down by the title height plus the status height.
		if (web_intop) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			container.setLayoutParams(params);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.getWindow().setStatusBarColor(Color.TRANSPARENT);
				int uiOptions = setStatusBarDarkFont(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
				this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			} else {
				top_status_layout.setVisibility(View.GONE);
			}
			titlelay.setBackgroundColor(Color.TRANSPARENT);
		} else {
			if (has_statuslay) {
				ViewGroup.LayoutParams py = top_status_layout.getLayoutParams();
				// Status bar height stored in preferences. A value of 0 means unknown, and the
				// statusbarheight dimension is used instead.
				int height = PreferenceUtil.getInt2(mappContext, "statusBarHeight");
				if (height > 0) {
					py.height = height;
					top_status_layout.setLayoutParams(py);
				}
				top_status_layout.setVisibility(View.VISIBLE);
				// Worked example: if margin_90 resolves to 90 px and the stored height is 63 px,
				// the container and the search overlay get a top margin of 153 px. With no stored
				// height, the statusbarheight dimension takes the place of 63.
				int h1 = Math.round(getResources().getDimension(R.dimen.margin_90));
				int h2 =
						height == 0 ? Math.round(getResources().getDimension(R.dimen.statusbarheight))
								: height;
				int h3 = h1 + h2;
				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) container.getLayoutParams();
				params1.setMargins(0, h3, 0, 0);
				container.setLayoutParams(params1);
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) search_web_lay.getLayoutParams();
				params2.setMargins(0, h3, 0, 0);
				search_web_lay.setLayoutParams(params2);
				// 设置progressbar
				int h4 = BaseUtil.dip2px(mappContext, 67);
				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
				params3.setMargins(0, h4 + h2, 0, 0);
				progressbar.setLayoutParams(params3);
			} else {
				top_status_layout.setVisibility(View.GONE);
			}
			// Non-immersive title bars are reset to white here; set_title_bg_color paints over
			// this when it runs later.
			titlelay.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Paints both the title bar and the status spacer with title_bg_color so they form one band. A
	 * color that fails to parse is ignored.
	 */
	private void set_title_bg_color() {
		if (!isNull(title_bg_color)) {
			try {
				int color = parseColor(title_bg_color);
				titlelay.setBackgroundColor(color);
				top_status_layout.setBackgroundColor(color);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * init is true on first setup, where a missing titlestr keeps the title the layout already
	 * shows. Later calls from h5SetTitleInfo pass false, which clears the text instead.
	 */
	private void set_title_txt(boolean init) {
		if (!isNull(title_txt_color)) {
			try {
				int c = parseColor(title_txt_color);
				title.setTextColor(c);
			} catch (Exception e) {

			}
		}
		if (!isNull(titlestr)) {
			title.setText(titlestr);
		} else if (!init) {
			title.setText("");
		}
		// 标题到底是截取开头还是结尾
		if (!isNull(titleBreakMode)) {
			// "0" truncates the end, "2" the start and "1" the middle; any other value leaves the
			// ellipsize setting unchanged.
			if (titleBreakMode.equals("0")) {
				title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			} else if (titleBreakMode.equals("2")) {
				title.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
			} else if (titleBreakMode.equals("1")) {
				title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
			}
		}
	}

	/**
	 * Reapplies the back and close state and their tint each time the page returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		set_title_left();
	}

	/**
	 * Shows or hides the back and close buttons from has_back and has_close and tints them with
	 * left_btn_color, wrapping the drawable each button currently has. The close click listener is
	 * set again on every call, and only the latest one is kept.
	 */
	private void set_title_left() {
		if (has_back) {
			left.setVisibility(View.VISIBLE);
			if (!isNull(left_btn_color)) {
				try {
					int c2 = parseColor(left_btn_color);
					Drawable drawables = left.getDrawable();
					left.setImageDrawable(tintDrawable(drawables, c2));
					left.invalidate();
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
					int c2 = parseColor(left_btn_color);
					Drawable drawables = close.getDrawable();
					close.setImageDrawable(tintDrawable(drawables, c2));
				} catch (Exception e) {

				}
			}
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closewebs();
				}
			});
		} else {
			if (close != null) {
				close.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * has_bottom_line gets its default in getWebExtras and can be changed by h5SetTitleInfo.
	 */
	private void setBottomLine() {
		if (has_bottom_line) {
			title_bottom_line.setVisibility(View.VISIBLE);
		} else {
			title_bottom_line.setVisibility(View.GONE);
		}
	}

	/**
	 * Text buttons take priority: when right_text_1 is set, both icon buttons are hidden, and
	 * icons are considered only when both texts are empty. With right_text_1 empty the second text
	 * button is also hidden, although the right_text_2 step below may show it again.
	 */
	private void setRightTitleInfo() {
		if (!isNull(right_text_1)) {
			right1.setText(right_text_1);
			right1.setVisibility(View.VISIBLE);
			if (!isNull(right_btn_color)) {
				try {
					int color = parseColor(right_btn_color);
					right1.setTextColor(color);
				} catch (Exception e) {

				}
			}
			imgbtn_right1.setVisibility(View.GONE);
			imgbtn_right2.setVisibility(View.GONE);
		} else {
			right1.setVisibility(View.GONE);
			right2.setVisibility(View.GONE);
		}
		if (!isNull(right_text_2)) {
			if (!isNull(right_btn_color)) {
				try {
					int color = parseColor(right_btn_color);
					right2.setTextColor(color);
				} catch (Exception e) {

				}
			}
			right2.setText(right_text_2);
			right2.setVisibility(View.VISIBLE);
		} else {
			right2.setVisibility(View.GONE);
		}
		if (isNull(right_text_1) && isNull(right_text_2)) {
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
		// 右侧小红点单独处理
		if (!isNull(redpoint)) {
			if (red_point_right1 != null) {
				red_point_right1.setVisibility(View.VISIBLE);
			}
		} else {
			if (red_point_right1 != null) {
				red_point_right1.setVisibility(View.GONE);
			}
		}
		// 右侧小红点单独处理
		if (imgbtn_right1.getVisibility() == View.VISIBLE) {
			if (red_point_right1 != null) {
				red_point_right1.setVisibility(right_reddot_1 == 1 ? View.VISIBLE : View.GONE);
			}
		}
		if (imgbtn_right2.getVisibility() == View.VISIBLE) {
			if (red_point_right2 != null) {
				red_point_right2.setVisibility(right_reddot_2 == 1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Maps an icon name from H5 to a built-in drawable; a width of -2 is WRAP_CONTENT. A name
	 * starting with http is loaded as a remote image, right_att_order replaces the right button
	 * area with a date label, and an unknown name hides the button.
	 */
	public void setRightImabtn(ImageView image, String title) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
		if ("share".equals(title)) {
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.share_title);
			image.setVisibility(View.VISIBLE);
		} else if ("setting".equals(title)) {// 右上角出现的是更多图标
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.more_set);
			image.setVisibility(View.VISIBLE);
		} else if ("xyshare_arrow".equals(title)) {
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.xyshare_gift);
			image.setVisibility(View.VISIBLE);
			// Swings between +20 and -20 degrees early in each 3-second cycle and holds at 0 for
			// the rest. The key values are evenly spaced in time by the linear interpolator, and
			// the loop repeats without end.
			ObjectAnimator animator = ObjectAnimator.ofFloat(image, "rotation", 0f, 20f, 0f, -20f, 0, 20, 0,
					-20, 0, 20, 0, -20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			animator.setInterpolator(new LinearInterpolator());
			// 重复次数
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setDuration(3000).start();
		} else if ("xyshare_gift".equals(title)) {
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.xyshare_gift);
			image.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(image, "rotation", 0f, 20f, 0f, -20f, 0, 20, 0,
					-20, 0, 20, 0, -20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			animator.setInterpolator(new LinearInterpolator());
			// 重复次数
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setDuration(3000).start();
		} else if ("xyshare_assign".equals(title)) {
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.xyshare_assign);
			image.setVisibility(View.VISIBLE);
		} else if (title.startsWith("http")) {
			layoutParams.width = (int) BaseUtil.dip2px(mContext, 46);
			image.setLayoutParams(layoutParams);
			loadImage(title, image);
			image.setVisibility(View.VISIBLE);
		} else if ("crm_addcustomer".equals(title)) {// 手动加入客户
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.add_customer);
			image.setVisibility(View.VISIBLE);
		} else if ("crm_setting".equals(title)) {
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.crm_more_setting);
			image.setVisibility(View.VISIBLE);
		} else if ("normal_more_navi_icon".equals(title)) {// 更多设置
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.more_set);
			image.setVisibility(View.VISIBLE);
		} else if ("crm_scan_card".equals(title)) {
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.crm_scan_card);
			image.setVisibility(View.VISIBLE);
		} else if ("crm_change_type".equals(title)) {// 转客户池
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.crm_change_type);
			image.setVisibility(View.VISIBLE);
		} else if ("crm_customer_homepage".equals(title)) {// 客户主页
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.crm_customer_homepage);
			image.setVisibility(View.VISIBLE);
		} else if ("inforflow_attention".equals(title)) {// 关注
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.infostream_addcare);
			image.setVisibility(View.VISIBLE);
		} else if ("inforflow_detail_more_white".equals(title)) {// 更多白色
			layoutParams.width = -2;
			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.infostream_more_white);
			image.setVisibility(View.VISIBLE);
		} else if ("right_att_order".equals(title)) {// 日期下拉按钮
			// Removes every child of the right button area and adds one date label, so the icon
			// views are no longer in that layout. The label shows attOrderDate in left_btn_color,
			// and the arrow is the white one only when left_btn_color is exactly "0xFFFFFF".
			image.setVisibility(View.GONE);
			LinearLayout viewGroup = (LinearLayout) findViewById(R.id.button_right_layout);
			viewGroup.removeAllViews();
			viewGroup.setOrientation(LinearLayout.HORIZONTAL);
			viewGroup.setGravity(Gravity.CENTER);
			TextView tvTime = new TextView(this);
			tvTime.setText(attOrderDate);
			try {
				tvTime.setTextColor(parseColor(left_btn_color));
			} catch (Exception e) {

			}
			tvTime.setTextSize(15);
			tvTime.setCompoundDrawablePadding(5);
			tvTime.setPadding(BaseUtil.dip2px(mappContext, 15), 0, BaseUtil.dip2px(mappContext, 15), 0);
			BaseUtil.setTextViewRightDrawable(this, tvTime,
					TextUtils.equals("0xFFFFFF", left_btn_color) ? R.drawable.arrow_down_white : R.drawable.arrow_down_gray);
			tvTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap sends the label's current text to h5clickRight as {"rightTxt": text}.
					String rightTxt = ((TextView) v).getText().toString();
					JSONObject json = new JSONObject();
					try {
						json.put("rightTxt", rightTxt);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					webView.callHandler("h5clickRight", new Object[]{json.toString()}, null);
				}
			});
			viewGroup.addView(tvTime);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies only the keys that are present, in a fixed order: immersion, background, back and
	 * close buttons, title, bottom line, right buttons, then status bar. A single try wraps every
	 * step, so a key of the wrong type stops all the steps after it.
	 */
	protected void h5SetTitleInfo(JSONObject jsonObject) {
		try {
			if (jsonObject.has("web_intop")) {
				web_intop = jsonObject.getBoolean("web_intop");
				setWeb_intop();
			}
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
			if (jsonObject.has("close_web_urls")) { // 关闭按钮
				close_web_urls = jsonObject.getString("close_web_urls");
			}
			// A has_close value from H5 takes effect only while close_web_urls is known.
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
			if (jsonObject.has("title_break_mode")) {
				titleBreakMode = jsonObject.getString("title_break_mode");
			}
			set_title_txt(false);
			if (jsonObject.has("has_bottom_line")) {
				has_bottom_line = jsonObject.getBoolean("has_bottom_line");
			}
			setBottomLine();
			if (jsonObject.has("right_btn_color")) {
				right_btn_color = jsonObject.getString("right_btn_color");
			}
			// Text and icon keys clear each other: right_text_1 drops both icons, and right_icon_1
			// drops both texts. If right_text_1 and right_icon_1 arrive together, the icon wins
			// because it is read later.
			if (jsonObject.has("right_text_1")) {
				right_text_1 = jsonObject.getString("right_text_1");
				right_icon_1 = null;
				right_icon_2 = null;
			}
			if (jsonObject.has("right_text_2")) {
				right_text_2 = jsonObject.getString("right_text_2");
			}
			if (jsonObject.has("right_icon_1")) {
				right_icon_1 = jsonObject.getString("right_icon_1");
				right_text_1 = null;
				right_text_2 = null;
			}
			if (jsonObject.has("right_icon_2")) {
				right_icon_2 = jsonObject.getString("right_icon_2");
			}
			// Red dots are not sticky: a call without right_reddot_1 or right_reddot_2 sets them
			// back to 0.
			right_reddot_1 = jsonObject.has("right_reddot_1") ? jsonObject.getInt("right_reddot_1") : 0;
			right_reddot_2 = jsonObject.has("right_reddot_2") ? jsonObject.getInt("right_reddot_2") : 0;
			if (jsonObject.has("redpoint")) {
				redpoint = jsonObject.getString("redpoint");
			}
			if (jsonObject.has("order_date")) {
				attOrderDate = jsonObject.getString("order_date");
			}
			setRightTitleInfo();
			if (jsonObject.has("statusbar_bg_color")) {
				statusbar_bg_color = jsonObject.getString("statusbar_bg_color");
			}
			// statusbar_icon_white also recolors the title, white when the icons are white and the
			// title_txt color otherwise, replacing any title_txt_color applied above.
			if (jsonObject.has("statusbar_icon_white")) {
				statusbar_icon_white = jsonObject.getBoolean("statusbar_icon_white");
				if (title != null) {
					if (statusbar_icon_white) {
						title.setTextColor(ContextCompat.getColor(this, R.color.white));
					} else {
						title.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
					}

				}

			}
			setStatusBar();
		} catch (JSONException e) {
		}
	}

	/**
	 * Pages with towhere "academy" open in SchoolWebActivity. Anything else may first trigger an
	 * approve-bought broadcast and then opens a page of this activity's own runtime class. A
	 * JSONException in the towhere check is ignored, and the default path runs.
	 */
	@Override
	protected void h5openWebView(JSONObject jsonObject) {
		try {
			if (jsonObject != null && jsonObject.has("towhere")
					&& "academy".equals(jsonObject.getString("towhere"))) {
				h5openWebView(jsonObject, SchoolWebActivity.class, null);
				return;
			}
		} catch (JSONException e) {

		}
		checkApproveBuy(jsonObject);
		h5openWebView(jsonObject, getClass(), null);
	}

	/**
	 * Variant that uses an intent built by the caller. isfinish "0" keeps every page. Any other
	 * number N finishes the top N activities in ActivityRegistry before the intent starts, and the
	 * default "1" finishes only the top one. entranceType "1" selects the bottom-in animation.
	 */
	protected void h5openWebView(JSONObject jsonObject, Intent intent) {
		try {
			String isfinish = "1";
			if (jsonObject.has("isfinish")) {
				isfinish = jsonObject.getString("isfinish");
			}
			entranceType = "0";
			if (jsonObject.has("instyle")) {
				entranceType = jsonObject.getString("instyle");
			}
			setH5openWebViewParam(jsonObject, intent, "");
			if (isfinish.equals("0")) {
				startActivity(intent);
				setEntranceStyle();
			} else {
				try {
					// Example: isfinish "3" collects the last three registered activities from the
					// top down and then finishes them. A non-numeric value skips the closing step,
					// but the intent still starts.
					int close = Integer.parseInt(isfinish);
					List<?> allactivities = ActivityRegistry.getActivities();
					ArrayList<Activity> fahters = new ArrayList<Activity>();
					for (int i = 0; i < close; i++) {
						fahters.add((Activity) allactivities.get(allactivities.size() - 1 - i));
					}
					for (Activity activity : fahters) {
						activity.finish();
					}
				} catch (NumberFormatException e) {
				}
				startActivity(intent);
				setEntranceStyle();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant that also passes a category extra; a non-empty weburl overrides the url from the
	 * JSON. url is read first, so JSON without a url aborts before any navigation.
	 */
	protected void h5openWebView(JSONObject jsonObject, Class<?> cls, String weburl, String category) {
		try {
			String url = jsonObject.getString("url");
			String isfinish = "1";
			if (jsonObject.has("isfinish")) {
				isfinish = jsonObject.getString("isfinish");
			}
			entranceType = "0";
			if (jsonObject.has("instyle")) {
				entranceType = jsonObject.getString("instyle");
			}
			Intent intent = new Intent(this, cls);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("category", category);
			intent.putExtra("instyle", entranceType);
			setH5openWebViewParam(jsonObject, intent, weburl);
			// Navigation by isfinish: "0" keeps this page, "1" closes it with the exit animation,
			// "2" and "3" close one or two pages below at once and this page 500 ms after starting
			// the new one, and other numbers close that many top pages.
			if (isfinish.equals("0")) {
				startActivity(intent);
				setEntranceStyle();
			} else if (isfinish.equals("1")) {
				startActivity(intent);
				finish();
				setOutStyle();
			} else if (isfinish.equals("2")) {// 前一页面
				if (ActivityRegistry.getActivities().size() > 1) {
					ActivityRegistry.getActivities().get(ActivityRegistry.getActivities().size() - 2).finish();
				}
				// The raw url from the JSON replaces the weburl set by setH5openWebViewParam in
				// these branches, so this url is not expanded by H5UrlFactory.
				intent.putExtra("weburl", url);
				startActivity(intent);
				// finish is posted on the title view with a 500 ms delay, so the new page starts
				// before this one goes away.
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						setOutStyle();
					}
				}, 500);
			} else if (isfinish.equals("3")) {// 前两个页面
				if (ActivityRegistry.getActivities().size() > 1) {
					ActivityRegistry.getActivities().get(ActivityRegistry.getActivities().size() - 2).finish();
				}
				Activity activity = ActivityRegistry.getActivities().size() > 2 ? ActivityRegistry.getActivities().get(ActivityRegistry.getActivities().size() - 3) : null;

				if (activity != null) {
					activity.finish();
				}
				intent.putExtra("weburl", url);
				startActivity(intent);
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			} else {
				try {
					int close = Integer.parseInt(isfinish);
					List<?> allactivities = ActivityRegistry.getActivities();
					ArrayList<Activity> fahters = new ArrayList<Activity>();
					for (int i = 0; i < close; i++) {
						fahters.add((Activity) allactivities.get(allactivities.size() - 1 - i));
					}
					for (Activity activity : fahters) {
						activity.finish();
					}
				} catch (NumberFormatException e) {
				}
				intent.putExtra("weburl", url);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Main variant, used by the single-argument h5openWebView. The third argument goes to
	 * setH5openWebViewParam as its weburl override; when it is null or empty, the JSON url is
	 * expanded by H5UrlFactory.
	 */
	protected void h5openWebView(JSONObject jsonObject, Class<?> cls, String category) {
		try {
			// Read only to require a url: a missing url throws, and nothing opens.
			jsonObject.getString("url");
			String isfinish = "1";
			if (jsonObject.has("isfinish")) {
				isfinish = jsonObject.getString("isfinish");
			}
			entranceType = "0";
			if (jsonObject.has("instyle")) {
				entranceType = jsonObject.getString("instyle");
			}
			Intent intent = new Intent(this, cls);
			// Hook that lets subclasses add their own extras before the shared ones are put.
			addParamsToIntent(intent);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("instyle", entranceType);
			setH5openWebViewParam(jsonObject, intent, category);
			if (jsonObject.has("isRefresh")) {
				intent.putExtra("isRefresh", jsonObject.getString("isRefresh"));
			}
			if (isfinish.equals("0")) {
				startActivity(intent);
				setEntranceStyle();
			} else if (isfinish.equals("1")) {
				startActivity(intent);
				finish();
				setOutStyle();
			} else if (isfinish.equals("4")) {
				// isfinish "4" reloads this page and then opens the new one on top of it.
				reloadUrl();
				startActivity(intent);
				setEntranceStyle();
			} else {
				try {
					int close = Integer.parseInt(isfinish);
					List<?> allactivities = ActivityRegistry.getActivities();
					ArrayList<Activity> fahters = new ArrayList<Activity>();
					for (int i = 0; i < close; i++) {
						fahters.add((Activity) allactivities.get(allactivities.size() - 1 - i));
					}
					for (Activity activity : fahters) {
						activity.finish();
					}
				} catch (NumberFormatException e) {
				}
				startActivity(intent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only entranceType "1" gets a special animation, applied through bottomIn on entry and
	 * bottomOut on exit.
	 */
	protected void setEntranceStyle() {
		if (entranceType.equals("1")) {
			bottomIn();
		}
	}

	protected void setOutStyle() {
		if (entranceType.equals("1")) {
			bottomOut();
		}
	}

	/**
	 * Copies the title and display keys present in the JSON into the new page's extras, under the
	 * same names that getWebExtras reads, so the opened page starts with the look H5 asked for.
	 * Keys that are absent are left out, and the new page uses its own defaults for them.
	 */
	protected void setH5openWebViewParam(JSONObject jsonObject, Intent intent, String weburl) {
		try {
			if (!isNull(weburl)) {
				intent.putExtra("weburl", weburl);
			} else {
				intent.putExtra("weburl",
						H5UrlFactory.getH5FulHttpUrl(jsonObject.getString("url")));
			}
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
			if (jsonObject.has("has_back_action")) {
				intent.putExtra("has_back_action", jsonObject.getBoolean("has_back_action"));
			}
			if (jsonObject.has("close_web_urls")) { // 关闭按钮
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells every page with a registered reload receiver to reload if its URL contains the given
	 * text; this page receives the broadcast as well.
	 */
	protected void sendReloadUrlBroadcast(String url) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingwork.approve.h5.reload").putExtra(
				"reloadurl", url));
	}

	/**
	 * Keeps workgroup_id for intentBuyWebView; when it is missing, the earlier value stays.
	 */
	@Override
	protected void h5GetGroupInfor(JSONObject jsonObject) {
		super.h5GetGroupInfor(jsonObject);
		try {
			mGroupId = jsonObject.getString("workgroup_id");
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the new url at once and marks the page, so the next back key closes it.
	 */
	@Override
	protected void changeUrlAndReload(JSONObject jsonObject) {
		try {
			url = jsonObject.getString("url");
			reloadUrl();
			isClose = true;
		} catch (JSONException e) {
		}
	}

	// 返回键
	@Override
	protected boolean onKeyBack() {
		// Back key order: a page marked by changeUrlAndReload is finished (the remaining checks
		// still run), an open search is closed, H5 interception sends h5clickLeft, and an open
		// drawer is closed. Returning false leaves the key to the default handling.
		if (isClose) {
			finish();
		}
		// 关闭搜索
		if (search_web_lay.getVisibility() == View.VISIBLE) {
			close_search();
			return true;
		}
		if (h5KeyBackEnable) {
			webView.callHandler("h5clickLeft", null);
			return true;
		} else {
			if (has_left_drawer || has_right_drawer) {
				if (drawer_layout.isDrawerOpen(Gravity.START)) {
					drawer_layout.closeDrawer(Gravity.START);
					drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					return true;
				}
				if (drawer_layout.isDrawerOpen(Gravity.END)) {
					drawer_layout.closeDrawer(Gravity.END);
					drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Reads the group extras. mGroupId is used later by intentBuyWebView, and isRefresh goes to
	 * setRefresh, which does nothing here.
	 */
	@Override
	protected void getExras() {
		if (getIntent().hasExtra("group_id")) {
			mGroupId = getIntent().getStringExtra("group_id");
		}
		if (getIntent().hasExtra("isRefresh")) {
			setRefresh(getIntent().getStringExtra("isRefresh"));
		}
		if (getIntent().hasExtra("groupinfo")) {
			groupinfo = getIntent().getParcelableExtra("groupinfo");
		}
	}

	/**
	 * Empty hook; a subclass can add extras to the intents built by h5openWebView.
	 */
	protected void addParamsToIntent(Intent intent) {

	}

	/**
	 * Empty hook that receives the isRefresh extra.
	 */
	protected void setRefresh(String isRefresh) {

	}

	/**
	 * Fills the display fields from the launching intent, with defaults: back button on, close
	 * button off unless close_web_urls is given, fixed default color strings for the title text
	 * and right buttons, and a fully transparent title background for immersive pages but an
	 * opaque one otherwise.
	 */
	private void getWebExtras() {
		url = getIntent().getStringExtra("weburl");
		frompush = getIntent().getBooleanExtra("frompush", false);
		titlestr = getIntent().getStringExtra("title");
		has_statuslay = getIntent().getBooleanExtra("has_statuslay", false);
		mobLinkParams = getIntent().getStringExtra("mobLinkParams");
		has_back_action = getIntent().getBooleanExtra("has_back_action", false);
		web_intop = getIntent().getBooleanExtra("web_intop", false);
		if (getIntent().hasExtra("instyle")) {
			entranceType = getIntent().getStringExtra("instyle");
		}
		title_bg_color = getIntent().getStringExtra("title_bg_color");
		if (web_intop) {
			if (isNull(title_bg_color)) {
				title_bg_color = "0x00000000";
			}
		} else {
			if (isNull(title_bg_color)) {
				title_bg_color = "0xFFFFFFFF";
			}
		}
		left_btn_color = getIntent().getStringExtra("left_btn_color");
		right_btn_color = getIntent().getStringExtra("right_btn_color");
		if (isNull(right_btn_color)) {
			right_btn_color = "0xFF666666";
		}
		has_back = getIntent().getBooleanExtra("has_back", true);
		has_close = getIntent().getBooleanExtra("has_close", false);
		close_web_urls = getIntent().getStringExtra("close_web_urls");
		if (isNull(close_web_urls)) {
			has_close = false;
		}
		title_txt_color = getIntent().getStringExtra("title_txt_color");
		if (isNull(title_txt_color)) {
			title_txt_color = "0xFF333333";
		}
		notitlelay = getIntent().getBooleanExtra("notitlelay", false);
		web_intop = getIntent().getBooleanExtra("web_intop", false);
		statusbar_bg_color = getIntent().getStringExtra("statusbar_bg_color");
		// Falls back only when the extra is absent; a string that is present is kept as given.
		if (statusbar_bg_color == null) {
			statusbar_bg_color = title_bg_color;
		}
		statusbar_icon_white = getIntent().getBooleanExtra("statusbar_icon_white", false);
		search_url = getIntent().getStringExtra("search_url");
		// The search box needs search_url to build query URLs, so without it has_search_view is
		// forced false whatever the extra says.
		if (isNull(search_url)) {
			has_search_view = false;
		} else {
			has_search_view = getIntent().getBooleanExtra("has_search_view", false);
		}
		// Default bottom line: off with search or immersion, on otherwise. An explicit
		// has_bottom_line extra always wins.
		if (has_search_view) {
			has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", false);
		} else {
			// 沉浸式的情况下，默认无线，无搜索的时候，默认有线
			if (web_intop) {
				has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", false);
			} else {
				has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", true);
			}
		}
		search_hint = getIntent().getStringExtra("search_hint");
		if (isNull(search_hint)) {
			search_hint = "搜索";
		}
		refreshable = getIntent().getBooleanExtra("refreshable", false);
		searching = getIntent().getBooleanExtra("searching", false);
		// 0 when absent, which leaves the search input unlimited.
		max_searchlength = getIntent().getIntExtra("max_searchlength", 0);
		has_left_drawer = getIntent().getBooleanExtra("has_left_drawer", false);
		has_right_drawer = getIntent().getBooleanExtra("has_right_drawer", false);
		left_drawer_weburl = getIntent().getStringExtra("left_drawer_weburl");
		right_drawer_weburl = getIntent().getStringExtra("right_drawer_weburl");
	}

	/**
	 * Looks up the title bar, content and search views after the base class has found its own. The
	 * drawer view exists only in the drawer layout, so it stays null otherwise.
	 */
	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		titlelay = findViewById(R.id.layout_include);
		framlay = findViewById(R.id.framlay);
		viewStub_search_lay = (ViewStub) findViewById(R.id.viewstub_search_lay);
		left = (ImageButton) findViewById(R.id.button_title_left);
		close = (ImageButton) findViewById(R.id.button_title_close);
		right1 = (TextView) findViewById(R.id.txt_title_right1);
		right2 = (TextView) findViewById(R.id.txt_title_right2);
		imgbtn_right1 = (ImageView) findViewById(R.id.button_title_right1);
		imgbtn_right2 = (ImageView) findViewById(R.id.button_title_right2);
		redPointNumberRight1 = (TextView) findViewById(R.id.tv_red_point_number_right1);
		red_point_right1 = (ImageView) findViewById(R.id.button_right1_redimg);
		red_point_right2 = (ImageView) findViewById(R.id.button_right2_redimg);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
		container = (FrameLayout) findViewById(R.id.container_layout);
		top_status_layout = findViewById(R.id.top_status_layout);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		refreshSearchWebLayout = (RefreshSearchWebLayout) findViewById(R.id.refreshLoadmoreLayout);
		search_web_lay = (FrameLayout) findViewById(R.id.search_web_lay);
		if (has_left_drawer || has_right_drawer) {
			drawer_layout = (DdDrawerLayout) findViewById(R.id.drawer_layout);
		}
	}

	/**
	 * Keeps titlestr in step with the shown title, so later set_title_txt calls do not bring back
	 * an old title.
	 */
	@Override
	protected void setTitleFromH5(String title) {
		this.title.setText(title);
		this.titlestr = title;
	}

	/**
	 * Wires the title and search-overlay clicks. Tapping the dimmed area outside the results
	 * closes search; the touch listener returns false, so the click listener still receives the
	 * tap.
	 */
	@Override
	protected void setListener() {
		if (!isNull(titlestr)) {
			title.setText(titlestr);
		}
		search_web_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close_search();
			}
		});
		// 触摸消失
		search_web_lay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					close_search();
				}
				return false;
			}
		});
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back button order: an optional h5BackAction after stopping audio, then H5
				// interception, then a drawer toggle when the page has drawers, and only otherwise
				// finish. With has_back_action and no interception, the page still closes right
				// after h5BackAction is sent.
				if (has_back_action) {
					stopAudioPlayonPause();
					try {
						webView.callHandler("h5BackAction", null);
					} catch (Exception e) {
					}
				}
				if (h5KeyBackEnable) {
					webView.callHandler("h5clickLeft", null);
				} else if (has_left_drawer) {
					toggleLeftSliding();
				} else if (has_right_drawer) {
					toggleRightSliding();
				} else {
					finish();
				}
			}
		});
		// All four right buttons share clickTitleRight, which tells them apart by view id.
		right1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickTitleRight(v);
			}
		});
		right2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickTitleRight(v);
			}
		});
		imgbtn_right1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickTitleRight(v);
			}
		});
		imgbtn_right2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickTitleRight(v);
			}
		});
	}

	/**
	 * Inflates the search bar at most once, and only when the page has a search view or opens in
	 * search mode; otherwise edit_txt, search_lay and the other search views stay null.
	 */
	private void initSearchLay() {
		if (search_lay != null) {
			return;
		}
		if (has_search_view || searching) {
			search_lay = viewStub_search_lay.inflate();
			cancel_search = (TextView) search_lay.findViewById(R.id.cancel_search);
			del_search = (ImageView) search_lay.findViewById(R.id.del_search);
			edit_txt = (EditText) search_lay.findViewById(R.id.edit_txt);
			cancel_search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close_search();
				};
			});
			del_search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					edit_txt.setText("");
				}
			});

			edit_txt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The Search and Go keys run the query; other editor actions return false for
					// the default handling. An empty keyword is consumed without searching.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
						try {
							keyword = v.getText().toString();
							if (isNull(keyword)) {
								return true;
							}
							progressbar.setVisibility(View.VISIBLE);
							if (searchwebView == null) {
								searchwebView = new DWebView(mContext);
								searchwebView.setVisibility(View.GONE);
								search_web_lay.addView(searchwebView);
							}
							// The first query on a results WebView loads search_url with the
							// keyword, escaped by escapeQueryValue, appended. Later queries, once
							// isFinish reports the page loaded, send h5SearchData with
							// {"search_content": keyword} to the page already open and keep it
							// hidden until h5SearchDataCompleted; if the page is still loading,
							// the URL is loaded again.
							if (searchwebView.getVisibility() != View.VISIBLE) {
								searchwebView.setVisibility(View.VISIBLE);
								loadUrl_search(search_url + BaseUtil.escapeQueryValue(keyword));
							} else {
								if (isFinish()) {
									searchwebView.setVisibility(View.INVISIBLE);
									// A white background replaces the dim while the new results
									// are fetched.
									search_web_lay.setBackgroundColor(Color.WHITE);
									String content = new JSONObject().put("search_content", keyword)
											.toString();
									searchwebView.callHandler("h5SearchData", new Object[] {content});
								} else {
									loadUrl_search(search_url + BaseUtil.escapeQueryValue(keyword));
								}
							}
							mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							// Hook called with the submitted keyword after the keyboard is hidden;
							// it is empty here.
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
					// The clear button shows only while there is text.
					if (s.length() > 0) {
						del_search.setVisibility(View.VISIBLE);
					} else {
						del_search.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// LengthFilter caps both typed and pasted text at max_searchlength characters.
			if (max_searchlength > 0) {
				edit_txt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max_searchlength)});
			}
		}
	}

	protected void onSearchDone(String keyword2) {

	}

	/**
	 * A page opened from a push, when no FirstPageActivity is in the registry, starts
	 * FirstPageActivity before finishing, so that page is what remains.
	 */
	@Override
	public void finish() {
		if (frompush && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
			super.finish();
		} else {
			super.finish();
		}
	}

	/**
	 * Shares the lesson stored by h5share_lesson as a chat message. The category comes from
	 * lesson_type: empty or the first escaped type literal gives "15", the second gives "21", the
	 * third gives "22", and any other type leaves the category out.
	 */
	private View.OnClickListener ddshreonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			JSONObject shareJson = new JSONObject();
			try {
				if (isNull(lesson_type)) {
					shareJson.put("category", "15");
				} else if ("\u8bfe\u7a0b".equals(lesson_type)) {
					shareJson.put("category", "15");
				} else if ("\u4e13\u9898".equals(lesson_type)) {
					shareJson.put("category", "21");
				} else if ("\u9891\u9053".equals(lesson_type)) {
					shareJson.put("category", "22");
				}
				shareJson.put("lesson_id", lesson_id);
				shareJson.put("lesson_title", lesson_name);
				shareJson.put("lesson_img", lesson_img);
				shareJson.put("lesson_subtitle", lesson_subtitle);
				shareJson.put("lesson_buyed", lesson_buyed);
				shareJson.put("lesson_type", lesson_type);
				shareJson.put("lesson_voucher", lesson_voucher);
				shareJson.put("lesson_num", lesson_num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The summary is lesson_type in square brackets: a type T gives "[T]", and a null
			// lesson_type gives "[null]".
			ExMessageContent myExMessageContent = ExMessageContent.obtain("[" + lesson_type + "]", shareJson.toString());
			DdShareManager.startShare(mContext, myExMessageContent, getCurrentUser().getId(),
					39, "分享", "分享");
		}
	};

	/**
	 * Stores the lesson fields and opens a share dialog: ShareDialogFragment for an empty
	 * lesson_type or the first escaped type literal, and ShareCommomFragment otherwise, which also
	 * receives the voucher and the count. The six lesson keys are required; if any is missing,
	 * getString throws and no dialog opens.
	 */
	protected void h5share_lesson(JSONObject jsonObject) {
		try {
			lesson_name = jsonObject.getString("lesson_name");
			lesson_subtitle = jsonObject.getString("lesson_subtitle");
			lesson_img = jsonObject.getString("lesson_img");
			lesson_id = jsonObject.getString("lesson_id");
			lesson_buyed = jsonObject.getString("lesson_buyed");
			lesson_type = jsonObject.getString("lesson_type");
			myname = getCurrentUser().getNickname();
			// Optional keys keep their previous value when absent, so a voucher or count from an
			// earlier lesson can carry over.
			if (jsonObject.has("lesson_voucher")) {
				lesson_voucher = jsonObject.getString("lesson_voucher");
			}
			if (jsonObject.has("lesson_num")) {
				lesson_num = jsonObject.getString("lesson_num");
			}
			if (isNull(lesson_type) || "\u8bfe\u7a0b".equals(lesson_type)) {
				ShareDialogFragment fragment = new ShareDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putString("lesson_name", lesson_name);
				bundle.putString("lesson_subtitle", lesson_subtitle);
				bundle.putString("lesson_img", lesson_img);
				bundle.putString("lesson_id", lesson_id);
				bundle.putString("lesson_buyed", lesson_buyed);
				bundle.putString("lesson_type", lesson_type);
				bundle.putString("myname", myname);
				bundle.putString("myuid", getCurrentUser().getId());
				fragment.setArguments(bundle);
				fragment.setDdonClickListener(ddshreonClickListener);
				fragment.show(getSupportFragmentManager(), "ShareDialogFragment");
			} else {
				ShareCommomFragment fragment = new ShareCommomFragment();
				Bundle bundle = new Bundle();
				bundle.putString("lesson_name", lesson_name);
				bundle.putString("lesson_subtitle", lesson_subtitle);
				bundle.putString("lesson_img", lesson_img);
				bundle.putString("lesson_id", lesson_id);
				bundle.putString("lesson_buyed", lesson_buyed);
				bundle.putString("lesson_type", lesson_type);
				bundle.putString("lesson_voucher", lesson_voucher);
				bundle.putString("lesson_num", lesson_num);
				bundle.putString("myname", myname);
				bundle.putString("myuid", getCurrentUser().getId());
				fragment.setArguments(bundle);
				fragment.setDdonClickListener(ddshreonClickListener);
				fragment.show(getSupportFragmentManager(), "ShareCommomFragment");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Simpler right-button call that affects only the first slot: righttext wins over righticon,
	 * an empty righttext hides the text button, and JSON with neither key hides both first-slot
	 * buttons.
	 */
	protected void h5SetTitleRight(JSONObject jsonObject) {
		this.righttitle_jsonObject = jsonObject;
		try {
			if (jsonObject.has("righttext")) {
				String realRightText = jsonObject.getString("righttext");
				if (isNull(realRightText)) {
					right1.setVisibility(View.GONE);
				} else {
					right1.setText(realRightText);
					right1.setVisibility(View.VISIBLE);
				}
				imgbtn_right1.setVisibility(View.GONE);
			} else if (jsonObject.has("righticon")) {
				right1.setVisibility(View.GONE);
				String righticon = jsonObject.getString("righticon");
				setRightImabtn(imgbtn_right1, righticon);
			} else {
				right1.setVisibility(View.GONE);
				imgbtn_right1.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null both for a missing key and for a JSON null, whereas getString throws on a
	 * missing key.
	 */
	@Override
	protected String get(JSONObject jsonObject, String name) throws JSONException {
		if (!jsonObject.isNull(name)) {
			return jsonObject.getString(name);
		} else {
			return null;
		}
	}

	/**
	 * Turns the page's lists into picker input: selones gives the ids already chosen, and choosed
	 * gives the people to preselect. Phone-book entries become SimpleUsers with id "0" and
	 * is_added 100, the marker onActivityResult reads back. App users come from AllUserDBClient
	 * or, when not stored locally, are built from the given name and the avatar cached in
	 * preferences.
	 */
	private void chooseManyPersons(JSONObject jsonObject) {
		try {
			String groupid = get(jsonObject, "groupid");
			ArrayList<String> haved_ids = new ArrayList<String>();
			// selones or choosed values that are not arrays are ignored.
			if (jsonObject.has("selones")) {
				Object object = jsonObject.get("selones");
				if (object instanceof JSONArray) {
					JSONArray array = (JSONArray) object;
					for (int i = 0; i < array.length(); i++) {
						JSONObject selone = array.getJSONObject(i);
						String person_id = selone.getString("uid");
						haved_ids.add(person_id);
					}
				}
			}
			ArrayList<SimpleUser> userselList = new ArrayList<SimpleUser>();
			if (jsonObject.has("choosed")) {
				Object object = jsonObject.get("choosed");
				if (object instanceof JSONArray) {
					JSONArray array = (JSONArray) object;
					AllUserDBClient userClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
					for (int i = 0; i < array.length(); i++) {
						JSONObject choosed = array.getJSONObject(i);
						String isFromPhone = get(choosed, "isFromPhone");
						if ("1".equals(isFromPhone)) {
							String personName = get(choosed, "personName");
							String phoneNumber = get(choosed, "phoneNumber");
							SimpleUser simUser = new SimpleUser("0", "", personName);
							simUser.setmobile(phoneNumber);
							simUser.setuser_nickname(personName);
							simUser.setis_added(100);
							userselList.add(simUser);
						} else {
							String personId = get(choosed, "personId");
							OneUser oneUser = userClient.getOnesUer(getCurrentUser().getId(), personId);
							if (oneUser == null) {
								String personName = get(choosed, "personName");
								String portrait = PreferenceUtil.getString2(mappContext, "avatar_pb_" + personId);
								oneUser = new OneUser(personId, personId, personName, portrait);
								userselList.add(new SimpleUser(oneUser));
							} else {
								userselList.add(new SimpleUser(oneUser));
							}
						}
					}
				}
			}
			selMany(groupid, haved_ids, userselList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the multi-member picker with a limit of 100 people, scoped to groupid's group when
	 * that group is in the local database; SchoolWebActivity also gets its own picker title. The
	 * result comes back under REQUEST_CODE_SEL_MANY_PERSIONS.
	 */
	private void selMany(String groupid, ArrayList<String> haved_ids, ArrayList<SimpleUser> userselList) {
		Group groupinfo = null;
		if (!isNull(groupid)) {
			groupinfo = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
		}
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("choiceType", 2);
		if (groupinfo != null) {
			intent.putExtra("groupinfo", groupinfo);
		}
		intent.putExtra("maxnum", 100);
		intent.putExtra("show_number", true);
		intent.putExtra("confirm_btn_has_state", true);
		intent.putExtra("phonebook_show_dialog", true);
		if (this instanceof SchoolWebActivity) {
			intent.putExtra("titlestr", "选择赠送对象");
		}
		intent.putStringArrayListExtra("haved_ids", haved_ids);
		intent.putExtra("userselList", userselList);
		startActivityForResult(intent, MConstant.REQUEST_CODE_SEL_MANY_PERSIONS);
	}

	/**
	 * Shows the count badge on the first right button when number is above 0, so 5 shows "5", and
	 * hides it for 0, for negatives or when the key is missing.
	 */
	private void h5SetRightRedPointNumber(JSONObject jsonObject) {
		try {
			int number = 0;
			if (jsonObject.has("number")) {
				number = jsonObject.getInt("number");
			}
			if (number > 0) {
				redPointNumberRight1.setText("" + number);
				redPointNumberRight1.setVisibility(View.VISIBLE);
			} else {
				redPointNumberRight1.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends {"parameter":{key:value}} to h5clickTitleRight, where the key names the tapped button.
	 * For example, tapping the second icon with right_icon_2 "share" sends
	 * {"parameter":{"right_icon_2":"share"}}. A null value is dropped by JSONObject.put, which
	 * leaves an empty parameter object.
	 */
	protected void clickTitleRight(View v) {
		try {
			JSONObject parameter = new JSONObject();
			switch (v.getId()) {
				case R.id.button_title_right1:
					parameter.put("right_icon_1", right_icon_1);
					break;
				case R.id.button_title_right2:
					parameter.put("right_icon_2", right_icon_2);
					break;
				case R.id.txt_title_right1:
					parameter.put("right_text_1", right_text_1);
					break;
				case R.id.txt_title_right2:
					parameter.put("right_text_2", right_text_2);
					break;
				default:
					break;
			}
			JSONObject json = new JSONObject();
			json.put("parameter", parameter);
			webView.callHandler("h5clickTitleRight", new Object[] {json.toString()});
		} catch (JSONException e) {
		}
	}

	/**
	 * Ends the pull-to-refresh animation as a success or a failure. JSON without refresh_success
	 * leaves the animation running.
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
	 * Hides the progress bar only when the reply matches the latest keyword, so a reply to an
	 * older query does not hide the bar for a newer one. The results view is shown either way.
	 */
	protected void h5SearchDataCompleted(JSONObject jsonObject) {
		try {
			String search_content = jsonObject.getString("search_content");
			if (!isNull(search_content) && keyword.equals(search_content)) {
				progressbar.setVisibility(View.GONE);
			}
			searchwebView.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
		}
	}

	/**
	 * getNumNoDep returns either a count or a single Group: a Group counts as 1, and anything else
	 * as -1. With 0 teams a dialog offers to create or join one; otherwise the team picker opens
	 * and answers under request code 10005.
	 */
	private void h5choseOneTeam() {
		GroupListDBClient dbClient = GroupListDBClient.get(mContext.getApplicationContext());
		Object object = dbClient.getNumNoDep(getCurrentUser().getId());
		int num = -1;
		if (object instanceof Integer) {
			num = (Integer) object;
		} else if (object instanceof Group) {
			num = 1;
		}
		if (num == 0) {
			new MyNewDialog(mContext, "", mContext.getResources()
					.getString(R.string.tips_no_company), "创建", "加入", oklistener).show();
			MobclickAgent.onEvent(mContext, "creat_team_dialog");
		} else {
			Intent intent = new Intent(mContext, SelGroupActivity.class);
			intent.putExtra("noDepartment", true);
			startActivityForResult(intent, 10005);
		}
	}

	/**
	 * Same count for H5: a Group gives "1", an Integer its string form and anything else "0". The
	 * value is sent as {"team_nums": value} only when a call is waiting.
	 */
	private void h5getTeamNums() {
		GroupListDBClient dbClient = GroupListDBClient.get(getApplicationContext());
		Object object = dbClient.getNumNoDep(getCurrentUser().getId());
		String num = "0";
		if (object instanceof Group) {
			num = "1";
		} else if (object instanceof Integer) {
			num = object.toString();
		}
		wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5getTeamNums();
		if (completeHandler == null) {
			return;
		}
		JSONObject finallyInfo = new JSONObject();
		try {
			finallyInfo.put("team_nums", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		completeHandler.complete(finallyInfo.toString());
	}

	/**
	 * Buttons of the no-team dialog: confirm opens company creation and cancel opens team joining,
	 * and each logs an analytics event.
	 */
	private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {
		@Override
		public void confirmmydialog() {
			MobclickAgent.onEvent(mContext, "743_createteam");
			Intent intent = new Intent(mappContext, CreateCompany1Activity.class);
			intent.putExtra("from", "5");
			intent.putExtra("fromApproveDetails", true);
			mContext.startActivity(intent);
			MobclickAgent.onEvent(mContext, "creat_team_dialog_ok");
		}

		@Override
		public void cancelmydialog() {
			Intent intent = new Intent(mContext, AddTeamActivity.class);
			mContext.startActivity(intent);
			MobclickAgent.onEvent(mContext, "creat_team_dialog_cancel");
		}

	};

	/**
	 * Closes the page for h5FinishActivity and h5CloseActivity.
	 */
	private void checkfinish() {
		finish();
	}

	private void checkupgrade() {
		SysInitInfo info = getSysInitInfo();
		String last_version = info.getSys_last_version();
		// 获取本地版本号
		String nowvateion = "1.0";
		try {
			nowvateion = ParamUtil.getVersionName(mappContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		boolean needUpdate = BaseUtil.isNeedUpDate(nowvateion, last_version);
		boolean force_update = "1".equals(info.getSys_must_update()) && needUpdate;
		if (force_update) {
			UpGrade up = new UpGrade(this);
			String loadversion = PreferenceUtil.getString2(mappContext, "loadversion");
			if (last_version.equals(loadversion)) {
				String dir = PreferenceUtil.getString2(mappContext, "saveappdir");
				String name = PreferenceUtil.getString2(mappContext, "saveappname");
				File file = new File(dir, name);
				if (file.exists()) {
					up.alertmust_2(info.getupdate_log(), info.getpackage_filesize());
					return;
				} else {
					PreferenceUtil.putString2(mappContext, "loadversion", "1.0.0");
				}
			}
			up.alertmust(info.getupdate_log(), info.getpackage_filesize(), info.getandroid_update_url());
		} else {
			if (needUpdate) {
				UpGrade up = new UpGrade(this);
				String loadversion = PreferenceUtil.getString2(mappContext, "loadversion");
				if (last_version.equals(loadversion)) {
					String filepath = PreferenceUtil.getString2(mappContext, "loadnewversionpath");
					File file = new File(filepath);
					if (file.exists()) {
						up.alert3(installisener, cancellisener, getSysInitInfo().getupdate_log(),
								info.getpackage_filesize(), info.getandroid_update_url());
						return;
					} else {
						PreferenceUtil.putString2(mappContext, "loadversion", "1.0.0");
					}
				}
				up.alert2(cancellisener, info.getupdate_log(), info.getpackage_filesize(),
						info.getandroid_update_url(), last_version);
			} else {
				ToastUtil.showToast(mappContext, "已经是最新版本了!");
			}
		}
	}

	private android.content.DialogInterface.OnClickListener installisener =
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();// 关闭对话框
					String dir = PreferenceUtil.getString2(mappContext, "saveappdir");
					String name = PreferenceUtil.getString2(mappContext, "saveappname");
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(new File(dir, name)), "application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mappContext.startActivity(i);
				}
			};
	private android.content.DialogInterface.OnClickListener cancellisener =
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();// 关闭对话框
				}
			};

	/**
	 * 使用alipay
	 */
	private PayListener payListener_ali = new PayListener() {
		// Each payment outcome answers the waiting h5PayforAli call with {"result": n}: 1 for
		// success, 0 for failure, 2 from dealWithLogoutClick and 3 while paying. Nothing is sent
		// when no call is waiting.
		@Override
		public void doWhenPaySuccess() {
			wendu.dsbridge.CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 1);
					completeHandler_h5PayforAli.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}

		}

		@Override
		public void doWhenPayFailed() {
			wendu.dsbridge.CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 0);
					completeHandler_h5PayforAli.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}

		}

		@Override
		public void dealWithLogoutClick() {

			wendu.dsbridge.CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 2);
					completeHandler_h5PayforAli.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}
		}

		@Override
		public void doWhenPaying() {
			wendu.dsbridge.CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 3);
					completeHandler_h5PayforAli.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}

		}

		// The progress dialog calls go to the activity's own dialog helpers.
		public void showPayProgressDialog(String msg) {
			showProgressDialog(msg);
		}

		public void cancelPayProgressDialog() {
			cancelProgressDialog();
		}
	};
	/**
	 * Created on the first payment and reused for later ones, always with payListener_ali.
	 */
	private Alipay alipay;

	/**
	 * 使用alipay支付
	 * 
	 * @param jsonObject
	 */
	private void h5PayforAli(JSONObject jsonObject) {
		// orderInfo is passed to Alipay as a string and is null when absent. Exceptions thrown
		// before or during pay are swallowed.
		try {
			String orderInfo = get(jsonObject, "orderInfo");
			if (alipay == null) {
				alipay = new Alipay(mContext, payListener_ali);
			}
			alipay.pay(orderInfo);
		} catch (Exception e) {
		}
	}

	private PayListener payListener_wx = new PayListener() {
		// Same result codes as the Alipay listener, but they answer the waiting h5PayforWx call.
		@Override
		public void doWhenPaySuccess() {
			wendu.dsbridge.CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 1);
					completeHandler_h5PayforWx.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}
		}

		@Override
		public void doWhenPayFailed() {
			wendu.dsbridge.CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 0);
					completeHandler_h5PayforWx.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}
		}

		@Override
		public void dealWithLogoutClick() {
			wendu.dsbridge.CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 2);
					completeHandler_h5PayforWx.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}
		}

		@Override
		public void doWhenPaying() {
			wendu.dsbridge.CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx != null) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("result", 3);
					completeHandler_h5PayforWx.complete(jsonObject.toString());
				} catch (JSONException e) {
				}
			}
		}

		public void showPayProgressDialog(String msg) {
			showProgressDialog(msg);
		}

		public void cancelPayProgressDialog() {
			cancelProgressDialog();
		}
	};

	/**
	 * Created on the first payment with payListener_wx and reused afterwards.
	 */
	private WxPay wxPay;

	/**
	 * 使用微信支付
	 * 
	 * @param jsonObject
	 */
	private void h5PayforWx(JSONObject jsonObject) {
		// WxPayOrderInfo is built directly from the page's JSON.
		WxPayOrderInfo info = new WxPayOrderInfo(jsonObject);
		if (wxPay == null) {
			wxPay = new WxPay(this, payListener_wx);
		}
		wxPay.pay(info);
	}

	/**
	 * 打开私聊
	 * 
	 * @param jsonObject
	 */
	private void chatWithDingding(JSONObject jsonObject) {
		// Opens a private chat with targetId, titled by title; type "1" also asks ActivityRegistry
		// to finish CommonWebActivity. All three keys are required.
		try {
			String from = jsonObject.getString("type");
			String targetId = jsonObject.getString("targetId");
			String titleString = jsonObject.getString("title");
			DingdingApplication.startPrivateChat(mContext, targetId, titleString,
					String.valueOf(3));
			if (from.equals("1")) {
				ActivityRegistry.finishActivity(CommonWebActivity.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 私聊或群聊
	 * 
	 * @param jsonObject
	 */
	private void h5GoChat(JSONObject jsonObject) {
		// type "0" opens a private chat, passing "10" when from is "info" and "3" otherwise; any
		// other type opens a group chat through RongIM. All four keys are required.
		try {
			String chatstyle = jsonObject.getString("type");
			String targetId = jsonObject.getString("targetId");
			String titleString = jsonObject.getString("title");
			String source = jsonObject.getString("from");
			if ("0".equals(chatstyle)) {
				// 私聊
				if ("info".equals(source)) {
					DingdingApplication.startPrivateChat(mContext, targetId, titleString,
							"10");
				} else {
					DingdingApplication.startPrivateChat(mContext, targetId, titleString,
							String.valueOf(3));
				}
			} else {
				RongIM.getInstance().startGroupChat(mContext, targetId, titleString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the media page of the company named by companyId.
	 */
	private void h5GoCompanyMeida(JSONObject jsonObject) {
		try {
			String companyId = jsonObject.getString("companyId");
			Intent intent = new Intent(mContext, PersonalMediaActivity.class);
			intent.putExtra("isBusinessMedia", true);
			intent.putExtra("businessId", companyId);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用一句h5传的东西来判断点击按钮跳哪
	 */
	private void intentBuyWebView(JSONObject jsonObject) {
		// Picks where a buy button leads from the current page URL: fromtype=0 opens an approval
		// group chooser, fromtype=1 opens the auto-buy page for mGroupId with that group's names
		// as extras, and any other URL does nothing. The JSON argument is not read.
		if (url.contains("fromtype=0")) {// 自动加入审批
			AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 8,
					"自动化审批");
		} else if (url.contains("fromtype=1")) {// 自动加入审批
			// Looks up mGroupId in the local group list; the result also replaces groupinfo.
			groupinfo = GroupListDBClient.get(mContext).select(mGroupId, getCurrentUser().getId());
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra("nick_name", groupinfo.getNickname());
			intent.putExtra("short_name", groupinfo.getShort_name());
			intent.putExtra("group_id", groupinfo.getGroup_id());
			intent.putExtra("weburl",
					"https://web.example/approval/v8/auto/autoBuy.html?fromtype=1&group_id=" + mGroupId);
			startActivity(intent);
		}
	}

	/**
	 * 点击认证跳哪
	 * 
	 * @param jsonObject
	 */
	private void h5ClickCompanyCertify(JSONObject jsonObject) {
		// Company certification entry. A company_id that is not among the user's local groups
		// stops with a toast. state "1" and "2" open the result page with that state; any other
		// state opens the tips page with the group found, or with null when no company_id was
		// sent.
		try {
			BaseUtil.setUmengEvent(mContext, "781_business_details_authentication");
			String credit_code = "";
			if (jsonObject.has("credit_code")) {
				credit_code = jsonObject.getString("credit_code");
			}
			String company_name = "";
			if (jsonObject.has("company_name")) {
				company_name = jsonObject.getString("company_name");
			}
			String state = "";
			if (jsonObject.has("state")) {
				state = jsonObject.getString("state");
			}
			String aboutcompany_id = null;
			if (jsonObject.has("company_id")) {
				aboutcompany_id = jsonObject.getString("company_id");
			}
			Group top_groupinfo = null;
			if (!isNull(aboutcompany_id)) {
				top_groupinfo = GroupListDBClient.get(mContext).select(aboutcompany_id, getCurrentUser().getId());
				if (top_groupinfo == null) {
					ToastUtil.showToast(mContext, "您不在该企业，不能进行认证");
					return;
				}
			}
			if ("1".equals(state)) {// 认证中
				Intent intent = new Intent(mContext, AuthenticationResultActivity.class);
				intent.putExtra("state", 1);
				intent.putExtra("credit_code", credit_code);
				intent.putExtra("company_name", company_name);
				intent.putExtra("entry", 1);
				startActivity(intent);
			} else if ("2".equals(state)) {// 认证成功
				Intent intent = new Intent(mContext, AuthenticationResultActivity.class);
				intent.putExtra("state", 2);
				intent.putExtra("credit_code", credit_code);
				intent.putExtra("company_name", company_name);
				intent.putExtra("entry", 1);
				startActivity(intent);
			} else {
				AuthenticationTipsActivity.startAction(this, credit_code, company_name, 1, top_groupinfo);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取自动审批团队信息
	 */
	private void getAutoApprovalTeam() {
		// Answers H5 with the team from this page's extras, as set by intentBuyWebView or by
		// request code 1 in onActivityResult, together with the team's member count from the local
		// database.
		wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5GetAutoApprovalTeam();
		JSONObject finallyInfo = new JSONObject();
		try {
			String name = getIntent().getStringExtra("nick_name");
			String shortName = getIntent().getStringExtra("short_name");
			String teamid = getIntent().getStringExtra("group_id");
			int num = allUserDBClient.getGroupUers_num(getCurrentUser().getId(), teamid);
			finallyInfo.put("name", name);
			finallyInfo.put("shortName", shortName);
			finallyInfo.put("num", num);
			finallyInfo.put("teamid", teamid);
			finallyInfo.put("uid", getCurrentUser().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		completeHandler.complete(finallyInfo.toString());

	}

	/**
	 * 按关键字打开搜索页
	 */
	private void h5OpenSearchVC(JSONObject jsonObject) {
		// Opens the native search page preset with searchWord.
		try {
			String searchWord = jsonObject.getString("searchWord");
			Intent intent = new Intent(this, SearchInfoActivity.class);
			intent.putExtra("searchStringfromOutSide", searchWord);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地点功能选择成员
	 */
	private void h5SetLocationFunction() {
		// Opens the member picker configured for the location feature; nothing is returned to H5
		// here.
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("selme", false);
		intent.putExtra("first_me", false);
		intent.putExtra("titlestr", "选择");
		intent.putExtra("entry", "10");
		intent.putExtra("for_location", true);
		intent.putExtra("addtype", "0");
		startActivity(intent);
	}

	/**
	 * Opens the single-person picker in greeting-card mode.
	 */
	public void openSelect() {
		Intent intent = new Intent(this, SelOneActivity.class);
		intent.putExtra("fromgreetingcard", true);
		startActivity(intent);
	}

	/**
	 * h5添加积分
	 * 
	 * @param jsonObject
	 */
	private void h5AddPoint(JSONObject jsonObject) {
		// Score popup by type: "1" shows nothing, "2", "3" and "4" each have their own title, and
		// other types get an empty title. Pages whose URL contains mediaNumber/v6/ never show it.
		// For example, score "5" with type "3" on another page shows the comment title with "+5"
		// followed by the unit suffix.
		try {
			String score = jsonObject.getString("score");
			String type = jsonObject.getString("type");
			String title = "";
			if ("1".equals(type)) {
				return;
			} else if ("2".equals(type)) {
				title = "奖励认真分享的你";
			} else if ("3".equals(type)) {
				title = "奖励认真评论的你";
			} else if ("4".equals(type)) {
				title = "成长奖励";
			}
			if (url.indexOf("mediaNumber/v6/") == -1) {
				new CourseScoreDialog(this, title, "+" + score + "元");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog reference shared by the universal popup, the success dialogs and the no-show dialog;
	 * runnable dismisses whatever it holds 2500 ms after a success dialog.
	 */
	private AlertDialog dlg;

	/**
	 * 购买Popup
	 * 
	 * @param jsonObject
	 */
	private void h5PurchasePopup(JSONObject jsonObject) {
		// Asks for purchase confirmation, with popupMessage highlighted in a fixed color between
		// two fixed texts. The dialog is a local variable, so the timed runnable cannot dismiss
		// it. Confirm answers {"agree":"0"} and cancel answers {"agree":"1"}; a tap outside closes
		// the dialog without answering.
		String str = "";
		try {
			str = jsonObject.getString("popupMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SpannableString textJFText = new SpannableString(str);
		textJFText.setSpan(new ForegroundColorSpan(Color.parseColor("#F5AF4B")), 0, textJFText.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder displayInfo = new SpannableStringBuilder();
		displayInfo.append("确定使用").append(textJFText).append("购买吗？");
		final AlertDialog dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_jfbuy);
		TextView info = (TextView) window.findViewById(R.id.title);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView ok = (TextView) window.findViewById(R.id.submit);
		info.setText(displayInfo);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject param = new JSONObject();
					param.put("agree", "0");
					jsApi.getCompleteHandler_h5PurchasePopup().complete(param.toString());
					dlg.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject param = new JSONObject();
					param.put("agree", "1");
					jsApi.getCompleteHandler_h5PurchasePopup().complete(param.toString());
					dlg.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Main-thread handler; onDestroy removes the pending dismiss so it cannot run after the
	 * activity is gone.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	/**
	 * Shows a short confirmation that dismisses itself 2500 ms later. It replaces dlg, so an
	 * earlier dialog held there is no longer tracked.
	 */
	protected void success_dialog(String info) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView msg = (TextView) window.findViewById(R.id.title);
		msg.setText(info);
		handler.postDelayed(runnable, 2500);
	}

	/**
	 * Same as success_dialog, using the add-success layout.
	 */
	protected void success_dialog_crm(String info) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_add_success);
		TextView msg = (TextView) window.findViewById(R.id.title);
		msg.setText(info);
		handler.postDelayed(runnable, 2500);
	}

	/**
	 * Binds the same jsApi as the main page, so search pages can call native methods, and clears
	 * the cache before each load. The client hides the progress bar on finish and shows the
	 * results only when no error was seen; otherwise it shows the error view.
	 */
	protected void loadUrl_search(String searchUrl) {
		searchwebView.setJavascriptInterface(jsApi);
		searchwebView.clearCache(true);
		searchwebView.loadUrl(searchUrl);
		searchwebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				super.onPageStarted(view, pageUrl, favicon);
				// Reset for each page, so an error from an earlier load does not mark this one.
				loadError_search = false;
			}

			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				super.onPageFinished(view, pageUrl);
				progressbar.setVisibility(View.GONE);
				if (loadError_search) {
					searchwebView.setVisibility(View.INVISIBLE);
					loadUrlFailed_search();
					return;
				}
				searchwebView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				loadError_search = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadError_search = true;
			}
		});
		searchwebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Page console output is logged only in debug builds.
				if (FrameConstants.DEBUG) {
					Logger.logDebug("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
				}
				return false;
			}
		});
	}

	/**
	 * 搜索页加载失败，显示重新加载
	 */
	protected void loadUrlFailed_search() {
		// Adds a reload view at index 0, below the results view that was hidden just before. The
		// reload button removes it and loads the same query again.
		final ViewGroup errorView = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_loadurl_error, null);
		errorView.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_web_lay.removeView(errorView);
				searchwebView.loadUrl(search_url + BaseUtil.escapeQueryValue(keyword));
			}
		});
		search_web_lay.addView(errorView, 0);
	}

	/**
	 * Removes the results WebView and any error view from the overlay, then restores the title
	 * bar, clears the text and hides the keyboard.
	 */
	private void close_search() {
		search_web_lay.removeAllViews();
		search_web_lay.setVisibility(View.GONE);
		titlelay.setVisibility(View.VISIBLE);
		edit_txt.setText("");
		search_lay.setVisibility(View.GONE);
		refreshSearchWebLayout.hideSearch(false);
		progressbar.setVisibility(View.GONE);
		mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 兑换码、验证码复制
	 */
	private void h5CopyString(JSONObject jsonObject) {
		try {
			// Copies content to the clipboard through BaseUtil.
			String infoString = jsonObject.getString("content");
			BaseUtil.copeyString(mContext, infoString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 去任务中心
	 * 
	 * @param jsonObject
	 */
	private void h5GoTaskCenter(JSONObject jsonObject) {
		// Opens the task center; the JSON is not read.
		startActivity(new Intent(this, TaskActivity.class));
	}

	/**
	 * 去购买纪录
	 */
	private void h5GoPurchaseRecord() {
		Intent intent = new Intent(this, PurchaseRecordActivity.class);
		// NEW_TASK with CLEAR_TOP brings an existing purchase record page forward and closes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 去会员中心
	 */
	private void h5GoMemberCenter() {
		Intent intent = new Intent(this, RewardPointsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 普通的带title/content的popup
	 */
	public void universalPopup(JSONObject jsonObject) {
		// Two-button popup built from popupMessage, leftMessage and rightMessage; a missing left
		// text hides the left button and its divider. The left button answers agree "1" and the
		// right button agree "0", each as {"typeMessage":..., "returnedValue": text}, where
		// returnedValue holds a JSON string, not an object.
		final String popupMessage = getJsonString(jsonObject, "popupMessage");
		final String leftString = getJsonString(jsonObject, "leftMessage");
		final String rightString = getJsonString(jsonObject, "rightMessage");
		typeMessage = getJsonString(jsonObject, "typeMessage");
		final JSONObject extraneousInformation = getJSONObject(jsonObject, "extraneousInformation");
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView txtmsg = (TextView) window.findViewById(R.id.msg);
		if (!isNull(popupMessage)) {
			txtmsg.setText(popupMessage);
		}
		TextView btn_left = (TextView) window.findViewById(R.id.cancel);
		if (!isNull(leftString)) {
			btn_left.setText(leftString);
		} else {
			btn_left.setVisibility(View.GONE);
			window.findViewById(R.id.line_v).setVisibility(View.GONE);
		}
		TextView btn_right = (TextView) window.findViewById(R.id.ok);
		if (!isNull(rightString)) {
			btn_right.setText(rightString);
		}
		final JSONObject returnjson = new JSONObject();
		final JSONObject returnedValue = new JSONObject();
		try {
			returnjson.put("typeMessage", typeMessage);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				agree = "1";
				try {
					returnedValue.put("agree", agree);
					returnjson.put("returnedValue", returnedValue.toString());
					jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				agree = "0";
				// The right button answers and closes only when extraneousInformation is missing
				// or empty. For example, "{}" strips to "" and counts as empty, while {"a":1}
				// leaves the dialog open with no answer.
				if (extraneousInformation == null
						|| isNull(extraneousInformation.toString().replace("{", "").replace("}", ""))) {
					// extraneousInformation为空，说明没有需要传的值得反馈给H5
					dlg.dismiss();
					try {
						returnedValue.put("agree", agree);
						returnjson.put("returnedValue", returnedValue.toString());
						jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * 获得默认的group,所有公司的group_id
	 * 
	 */
	protected void h5GetDefaultInfo(JSONObject jsonObject) {
		// Describes the user and one company for H5: groupinfo, or the default company when none
		// is set. Roles map admin to 2, leader to 1 and anything else to 0; group_is_leader is "1"
		// for any non-zero role, and group_is_creater is "1" only for admin, so a leader gets "1"
		// and "0". allcompanys repeats this for each company, and the whole object is sent under
		// attendancedata.
		JSONObject json = new JSONObject();
		try {
			Group group = groupinfo;
			if (group == null) {// 没有指定公司的情况下，获取默认公司
				group = GroupListDBClient.get(this).getCompany(getCurrentUser().getId());
			}
			int role = 0;
			if (group != null) {
				AllUserDBClient alluserdbClient = AllUserDBClient.get(this, getCurrentUser().getId());
				String role_string = alluserdbClient.getRole(getCurrentUser().getId(), group.getGroup_id());
				if ("admin".equals(role_string)) {
					role = 2;
				} else if ("leader".equals(role_string)) {
					role = 1;
				}
			}
			json.put("user_id", getCurrentUser().getId());
			json.put("user_name", getCurrentUser().getNickname());
			json.put("group_id", group != null ? group.getGroup_id() : "");
			json.put("group_name", group != null ? group.getShort_nameOrNick_name() : "");
			json.put("group_is_leader", group != null && role != 0 ? "1" : "0");
			json.put("group_is_creater", group != null && role == 2 ? "1" : "0");
			json.put("version", getVersionString());// 添加版本号
			// 创建一个数组
			JSONArray jsonArray = new JSONArray();
			for (Group item : GroupListDBClient.get(this).getAllCompany(getCurrentUser().getId())) {
				int role2 = 0;
				if (item != null) {
					AllUserDBClient alluserdbClient = AllUserDBClient.get(this, getCurrentUser().getId());
					String role_string = alluserdbClient.getRole(getCurrentUser().getId(), item.getGroup_id());
					if ("admin".equals(role_string)) {
						role2 = 2;
					} else if ("leader".equals(role_string)) {
						role2 = 1;
					}
				}
				JSONObject json2 = new JSONObject();
				json2.put("group_id", item != null ? item.getGroup_id() : "");
				json2.put("group_name", item != null ? item.getShort_nameOrNick_name() : "");
				json2.put("group_is_leader", item != null && role2 != 0 ? "1" : "0");
				json2.put("group_is_creater", item != null && role2 == 2 ? "1" : "0");
				jsonArray.put(json2);
			}
			json.put("allcompanys", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject json2 = new JSONObject();
		try {
			json2.put("attendancedata", json);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		String jsonstr = json2.toString();
		wendu.dsbridge.CompletionHandler completeHandler_h5GetDefaultInfo = jsApi.getCompleteHandler_h5GetDefaultInfo();
		if (completeHandler_h5GetDefaultInfo != null) {
			completeHandler_h5GetDefaultInfo.complete(jsonstr);
		}
	}

	/**
	 * 获取群人数
	 */
	private void h5GetGroupNumber() {
		// Sends the member count only when this page has a group; otherwise the waiting call gets
		// no answer.
		if (groupinfo != null) {
			int num =
					AllUserDBClient.get(mappContext, getCurrentUser().getId()).getGroupUers_num(
							getCurrentUser().getId(), groupinfo.getGroup_id());
			wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5GetGroupNumber();
			if (completeHandler != null) {
				JSONObject finallyInfo_team = new JSONObject();
				try {
					finallyInfo_team.put("team_nums", num);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				completeHandler.complete(finallyInfo_team.toString());
			}
		}

	}

	/**
	 * Builds the start parameters for H5 from groupinfo. Without one it falls back to the first
	 * group without a department and stores it in groupinfo for later calls. Relative avatars get
	 * the files host prepended, so "a/b.png" becomes the host followed by "a/b.png". With no group
	 * at all, only user_id is sent.
	 */
	@Override
	protected void h5createAppreveParams() {
		JSONObject finallyInfo_team = new JSONObject();
		try {
			finallyInfo_team.put("user_id", getCurrentUser().getId());
			if (groupinfo != null) {
				finallyInfo_team.put("team_id", groupinfo.getGroup_id());
				finallyInfo_team.put("team_name", groupinfo.getNickname());
				String portrait = groupinfo.getGroup_avatar();
				if (isNull(portrait)) {
					finallyInfo_team.put("team_portrait", "");
				} else {
					if (portrait.startsWith("http")) {
						finallyInfo_team.put("team_portrait", portrait);
					} else {
						finallyInfo_team.put("team_portrait", "https://files.example/" + portrait);
					}
				}
			} else {
				GroupListDBClient groupListDBClient = GroupListDBClient.get(mContext);
				ArrayList<Group> tempgroups =
						groupListDBClient
								.getGroupNoDep(DingdingApplication.getInstance().getCurrentUser().getId());
				if (tempgroups != null && tempgroups.size() > 0) {
					groupinfo = tempgroups.get(0);
					finallyInfo_team.put("team_id", groupinfo.getGroup_id());
					finallyInfo_team.put("team_name", groupinfo.getNickname());
					String portrait = groupinfo.getGroup_avatar();
					if (isNull(portrait)) {
						finallyInfo_team.put("team_portrait", "");
					} else {
						if (portrait.startsWith("http")) {
							finallyInfo_team.put("team_portrait", portrait);
						} else {
							finallyInfo_team.put("team_portrait", "https://files.example/" + portrait);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		setH5StartParams(finallyInfo_team);
	}

	/**
	 * Confirm/cancel dialog with a don't-show-again checkbox. Either button dismisses, clears dlg,
	 * answers H5 and then clears select_check.
	 */
	private void h5AlertDialogWithNoShow(JSONObject jsonObject) {
		String content = getJsonString(jsonObject, "content");
		// Dialog width is 72% of the screen width, truncated, so a 1080 px screen gives 777 px.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.72F);
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		LayoutInflater mLayoutFactory = getLayoutInflater();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(mLayoutFactory.inflate(R.layout.common_dialog_withnoshow, null), layoutParams);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(content);
		TextView button_1 = (TextView) window.findViewById(R.id.button_1);
		button_1.setText("取消");
		button_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				// The answer is sent before select_check is cleared, because building it reads the
				// checkbox.
				doneh5AlertDialogWithNoShow(false);
				select_check = null;
			}
		});
		TextView button_2 = (TextView) window.findViewById(R.id.button_2);
		button_2.setText("确定");
		button_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				doneh5AlertDialogWithNoShow(true);
				select_check = null;
			}
		});
		select_check = (CheckBox) window.findViewById(R.id.select_check);
	}

	private void doneh5AlertDialogWithNoShow(boolean isok) {
		// Answers with sel_option "1" for confirm and "0" for cancel, and with sel_noshow taken
		// from the checkbox.
		wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5AlertDialogWithNoShow();
		if (completeHandler != null) {
			JSONObject finallyInfo_team = new JSONObject();
			try {
				if (isok) {
					finallyInfo_team.put("sel_option", "1");
				} else {
					finallyInfo_team.put("sel_option", "0");
				}
				if (select_check.isChecked()) {
					finallyInfo_team.put("sel_noshow", "1");
				} else {
					finallyInfo_team.put("sel_noshow", "0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			completeHandler.complete(finallyInfo_team.toString());
		}
	}

	/**
	 * Checkbox of the current no-show dialog; it is set only while that dialog is open.
	 */
	private CheckBox select_check;

	/**
	 * 向原生发送消息
	 * 
	 * @param jsonObject
	 */
	private void h5SendMsgToApp(JSONObject jsonObject) {
		// type "1" broadcasts a reload for pages whose URL contains url; type "2" broadcasts a
		// follow-up refresh with no data; other types do nothing.
		String type = getJsonString(jsonObject, "type");
		String url = getJsonString(jsonObject, "url");
		if ("1".equals(type)) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingwork.approve.h5.reload")
					.putExtra("reloadurl", url));
		} else if ("2".equals(type)) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingwork.crm.followup.fresh"));
		}
	}

	/**
	 * Broadcasts an approve-bought event when the page about to open starts with the approve
	 * orderdetail URL.
	 */
	private void checkApproveBuy(JSONObject jsonObject) {
		try {
			if (jsonObject.has("url")) {
				String url_string = jsonObject.getString("url");
				if (isNull(url_string)) {
					return;
				}
				if (url_string.startsWith(H5UrlFactory.getH5ApproveFullHttpUrl("orderdetail"))) {
					LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
					broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingwork.approve.buyed"));
				}
			}
		} catch (JSONException e) {

		}

	}

	private void registerReloadRecevier() {
		// The reload action reloads when this page's url contains reloadurl, so one short path can
		// match many pages. The close action finishes the page when any entry in close_urls equals
		// its url exactly.
		mFilter = new IntentFilter("org.lanvavo.dingwork.approve.h5.reload");
		mFilter.addAction("org.lanvavo.dingwork.closeweb");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("org.lanvavo.dingwork.approve.h5.reload".equals(action)) {
					String reloadurl = intent.getStringExtra("reloadurl");// 有可能需要重新加载指定url的h5
					// Example: reloadurl "list.html" matches a page at ".../list.html?id=3".
					if (!isNull(reloadurl) && url.contains(reloadurl)) {
						reloadUrl(reloadurl);
					}
				} else if ("org.lanvavo.dingwork.closeweb".equals(action)) {// 通过标识url来关闭页面
					String[] close_urls = intent.getStringArrayExtra("close_urls");
					if (close_urls != null && close_urls.length > 0) {
						for (String close_url : close_urls) {
							if (close_url.equals(url)) {
								finish();
								return;
							}
						}
					}
				}
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	private void closewebs() {
		// Splits close_web_urls on commas and broadcasts the parts, so every page with a
		// registered receiver whose url matches one of them closes, then finishes this page
		// itself. For example, "a.html,b.html" closes the pages whose url is exactly a.html or
		// b.html.
		Intent intent = new Intent("org.lanvavo.dingwork.closeweb");
		String close_web_urls_ary[] = close_web_urls.split(",");
		if (close_web_urls_ary != null && close_web_urls_ary.length > 0) {
			intent.putExtra("close_urls", close_web_urls_ary);
			broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.sendBroadcast(intent);
		}
		finish();
	}

	/**
	 * Reloads the current url; the argument only matters to the receiver's matching.
	 */
	protected void reloadUrl(String reloadurl) {
		reloadUrl();
	}

	@Override
	protected void reloadUrl() {
		if (!isNull(url)) {
			loadUrl(url);
		}
	}

	/**
	 * Unregisters the reload receiver and cancels the pending auto-dismiss.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		try {
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Empty hook for sharing to a media account; the info-stream panel's media button calls it.
	 */
	protected void shareToMedia(MediaContent content) {

	}

	protected void shareToDd() {
		// Shares the current shareTitle, shareUrl and shareImageurl as an in-app chat message;
		// ddSharedCallBack answers H5 once it is sent.
		ShareMessageContent ddcontent =
				ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
		try {
			JSONObject json = new JSONObject();
			json.put("test", 1);
			ddcontent.setDdsendinfo(json.toString());
		} catch (JSONException e) {
		}
		DdShareManager.startShare2(mContext, ddcontent, getCurrentUser().getId(),
				39, "分享",
				"分享", false, ddSharedCallBack);
	}

	private DdShareCallBack ddSharedCallBack = new DdShareCallBack() {
		// In-app shares report share_type 1 with success.
		@Override
		public void onSendMessage() {
			wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5ShowShareView();
			if (completeHandler == null) {
				return;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("share_type", 1);
				jsonObject.put("share_result", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			completeHandler.complete(jsonObject.toString());
		}
	};

	private void h5ShowShareView(JSONObject jsonObject) {
		// Stores the share content and shows the general panel. The panel and its listeners are
		// made once, but the listeners read the share fields at click time, so each call's content
		// is what gets shared.
		shareId = getJsonString(jsonObject, "id");
		shareUrl = getJsonString(jsonObject, "url");
		shareImageurl = getJsonString(jsonObject, "imageurl");
		shareContent = getJsonString(jsonObject, "content");
		shareTitle = getJsonString(jsonObject, "title");
		mShareFrom = 0;
		if (mShareMenu == null) {
			mShareMenu = new SharePopWindowView(this, title);
			mShareMenu.setActionListener(mplatformActionListener);
			mShareMenu.setOnShareBtnClickListener(new SharePopWindowView.OnShareBtnClickListener() {
				@Override
				public void onShareBtnCLick(String name) {
					if ("WechatMoments".equals(name)) {
					} else if ("Wechat".equals(name)) {
					} else if ("QQ".equals(name)) {
					}
					mShareMenu.share(shareTitle, shareUrl, shareContent, shareImageurl);
				}
			});
			mShareMenu.setOnOtherBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareMenu.dissmiss();
					shareToDd();
				}
			});
			mShareMenu.setOtherShareView("盯盯", R.drawable.share_ding);
		}
		mShareMenu.show();
	}

	/**
	 * 检测app是否安装
	 */
	private boolean checkAppInstalled(String pkgName) {
		// Null or empty names count as not installed. Otherwise it looks up the package info and
		// treats NameNotFoundException as not installed.
		if (pkgName == null || pkgName.isEmpty()) {
			return false;
		}
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null) {
			return false;
		} else {
			return true;
		}
	}

	private void h5ShowCommunityShareView(JSONObject jsonObject) {
		// Community panel: the same share fields, mShareFrom set to 1, and a check that the target
		// app is installed before sharing, with a toast when it is not.
		BaseUtil.setUmengEvent(mappContext, "master_circle_function", "entry", "click_web_share");
		shareUrl = getJsonString(jsonObject, "url");
		shareImageurl = getJsonString(jsonObject, "imageurl");
		shareContent = getJsonString(jsonObject, "content");
		shareTitle = getJsonString(jsonObject, "title");
		mShareFrom = 1;
		if (mShareMenuCommunity == null) {
			mShareMenuCommunity = new SharePopWindowViewCommunity(this, title);
			mShareMenuCommunity.setActionListener(mplatformActionListener);
			mShareMenuCommunity.setOnShareBtnClickListener(new SharePopWindowViewCommunity.OnShareBtnClickListener() {
				@Override
				public void onShareBtnCLick(String name) {
					if ("WechatMoments".equals(name)) {
						if (!checkAppInstalled("com.tencent.mm")) {
							ToastUtil.showToast(mContext, "您未安装微信");
							return;
						}
					} else if ("Wechat".equals(name)) {
						if (!checkAppInstalled("com.tencent.mm")) {
							ToastUtil.showToast(mContext, "您未安装微信");
							return;
						}
					} else if ("QQ".equals(name)) {
						if (!checkAppInstalled("com.tencent.mobileqq")) {
							ToastUtil.showToast(mContext, "您未安装QQ");
							return;
						}
					}
					mShareMenuCommunity.share(shareTitle, shareUrl, shareContent, shareImageurl);
				}
			});
		}
		mShareMenuCommunity.show();
	}

	private void h5ShowinforFlowShareView(JSONObject jsonObject) {
		Log.d("InfoFlowShare", "h5ShowinforFlowShareView");
		// Info-stream panel with forward-to-media data from the zf_ keys and the noMedia flag. It
		// is rebuilt on every call because its media listener captures this call's zf_ values.
		shareId = getJsonString(jsonObject, "id");
		shareUrl = getJsonString(jsonObject, "url");
		shareImageurl = getJsonString(jsonObject, "imageurl");
		shareContent = getJsonString(jsonObject, "content");
		shareTitle = getJsonString(jsonObject, "title");
		author_id = getJsonString(jsonObject, "author_id");
		isDynamic = getJsonString(jsonObject, "isDynamic");
		media = getJsonString(jsonObject, "media");
		avatar = getJsonString(jsonObject, "avatar");
		user_name = getJsonString(jsonObject, "user_name");
		pic = "";
		// Joins the pic array with commas: ["x","y"] builds ",x,y", and cutting the leading comma
		// gives "x,y". An empty or missing array leaves pic empty.
		try {
			JSONArray jSONArray = getJSONArray(jsonObject, "pic");
			if (jSONArray != null && jSONArray.length() > 0) {
				for (int i = 0; i < jSONArray.length(); i++) {
					pic += "," + jSONArray.getString(i);
				}
				pic = pic.substring(1);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String zf_media_type = getJsonString(jsonObject, "zf_media_type");
		String zf_source_type = getJsonString(jsonObject, "zf_source_type");
		String zf_shareId = getJsonString(jsonObject, "zf_id");
		String zf_shareImageurl = getJsonString(jsonObject, "zf_imageurl");
		String zf_shareTitle = getJsonString(jsonObject, "zf_title");
		String zf_shareUrl = getJsonString(jsonObject, "zf_share_url");
		String zf_author_id = getJsonString(jsonObject, "zf_author_id");
		String noMedia = "";
		if (jsonObject.has("noMedia")) {
			noMedia = getJsonString(jsonObject, "noMedia");
		}
		mShareFrom = 0;
		mShareMenu_infostream = null;// 每次按本次传入的转发内容和noMedia重新创建
		if (mShareMenu_infostream == null) {
			mShareMenu_infostream = new SharePopWindowView_infostream(this, title, noMedia);
			mShareMenu_infostream.setActionListener(mplatformActionListener);
			mShareMenu_infostream.setOnShareBtnClickListener(new SharePopWindowView_infostream.OnShareBtnClickListener() {
				@Override
				public void onShareBtnCLick(String name) {
					if ("WechatMoments".equals(name)) {
						if (!checkAppInstalled("com.tencent.mm")) {
							ToastUtil.showToast(mContext, "您未安装微信");
							return;
						}
					} else if ("Wechat".equals(name)) {
						if (!checkAppInstalled("com.tencent.mm")) {
							ToastUtil.showToast(mContext, "您未安装微信");
							return;
						}
					} else if ("QQ".equals(name)) {
						if (!checkAppInstalled("com.tencent.mobileqq")) {
							ToastUtil.showToast(mContext, "您未安装QQ");
							return;
						}
					}
					String title;
					String content;
					// Dynamic posts build the title from user_name, with a different form for
					// WechatMoments; other posts use shareTitle. For example, user_name "U" and
					// shareTitle "Hi" shared to Wechat give "U", a full-width colon, then "Hi".
					if ("1".equals(isDynamic)) {
						title = "WechatMoments".equals(name) ? user_name + "的动态" : user_name + "：" + shareTitle;
						content = user_name + "发布了一条动态，邀请你来看";
					} else {
						title = shareTitle;
						content = user_name + "发布了一个作品，邀请你来看";
					}
					// The share is marked as video when the host context is
					// InfoStreamVideoActivity.
					boolean isVideo = mContext instanceof InfoStreamVideoActivity;
					mShareMenu_infostream.share(title, shareUrl, content, shareImageurl, isVideo);
				}
			});
			mShareMenu_infostream.setOnOtherBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareMenu_infostream.dissmiss();
					shareToDd();
				}
			});
			mShareMenu_infostream.setOnMediaBtnClickListener(new OnClickListener() {// 分享到媒体号
						@Override
						public void onClick(View v) {
							mShareMenu_infostream.dissmiss();
							// zf_id "outlink" forwards a link page; anything else goes to
							// shareToMedia as MediaContent.
							if ("outlink".equals(zf_shareId)) {
								Intent intent = new Intent(mContext, TransmitActivity.class);
								intent.putExtra("shareLink", true);
								intent.putExtra("mhtmlTitle", zf_shareTitle);
								intent.putExtra("shareUrl", zf_shareUrl);
								intent.putExtra("imageString", zf_shareImageurl);
								startActivity(intent);
								return;
							}
							MediaContent content = new MediaContent();
							content.setAuthor_id(zf_author_id);
							content.setId(zf_shareId);
							content.setMediaType(zf_media_type);
							content.setSource_type(zf_source_type);
							content.setFlowTitle(zf_shareTitle);
							content.setFlowImg(zf_shareImageurl);
							shareToMedia(content);
						}
					});
			mShareMenu_infostream.setOtherShareView("盯盯",
					R.drawable.share_icon_dd);
		}
		mShareMenu_infostream.show();
	}

	private void h5OpenMoreAttentionVC() {
		AddAttentionWebActivity.startActivity(this, 10004);
	}

	private void h5OpenArticleDetailVC(JSONObject jsonObject) {
		// source_type "media" uses startMediaActivity, with true for media_type "1" and false for
		// "0", plus an extra true when type is "2"; "inforFlow" uses startActivity chosen by
		// media_type. Other values open nothing, and all five keys are required.
		try {
			String detailid = jsonObject.getString("detailid");
			String source_type = jsonObject.getString("source_type");
			String media_type = jsonObject.getString("media_type");
			String author_id = jsonObject.getString("author_id");
			String type = jsonObject.getString("type");
			if ("media".equals(source_type)) {
				if ("1".equals(media_type)) {
					if ("2".equals(type)) {
						InfoStreamWebActivity.startMediaActivity(this, detailid, author_id, true, true);
					} else {
						InfoStreamWebActivity.startMediaActivity(this, detailid, author_id, true);
					}
				} else if ("0".equals(media_type)) {
					if ("2".equals(type)) {
						InfoStreamWebActivity.startMediaActivity(this, detailid, author_id, false, true);
					} else {
						InfoStreamWebActivity.startMediaActivity(this, detailid, author_id, false);
					}
				}
			} else if ("inforFlow".equals(source_type)) {
				if ("1".equals(media_type)) {
					InfoStreamWebActivity.startActivity(this, detailid, author_id, true);
				} else if ("0".equals(media_type)) {
					InfoStreamWebActivity.startActivity(this, detailid, author_id, false);
				}
			}
		} catch (Exception e) {
		}
	}

	private void h5OpenVideoDetailVC(JSONObject jsonObject) {
		// Same routing as h5OpenArticleDetailVC, but for the video page.
		try {
			String detailid = jsonObject.getString("detailid");
			String source_type = jsonObject.getString("source_type");
			String media_type = jsonObject.getString("media_type");
			String author_id = jsonObject.getString("author_id");
			String type = jsonObject.getString("type");
			if ("media".equals(source_type)) {
				if ("1".equals(media_type)) {
					if ("2".equals(type)) {
						InfoStreamVideoActivity.startMediaActivity(this, detailid, author_id, true, true);
					} else {
						InfoStreamVideoActivity.startMediaActivity(this, detailid, author_id, true);
					}
				} else if ("0".equals(media_type)) {
					if ("2".equals(type)) {
						InfoStreamVideoActivity.startMediaActivity(this, detailid, author_id, false,
								true);
					} else {
						InfoStreamVideoActivity.startMediaActivity(this, detailid, author_id, false);
					}
				}
			} else if ("inforFlow".equals(source_type)) {
				if ("1".equals(media_type)) {
					InfoStreamVideoActivity.startActivity(this, detailid, author_id, true);
				} else if ("0".equals(media_type)) {
					InfoStreamVideoActivity.startActivity(this, detailid, author_id, false);
				}
			}
		} catch (Exception e) {
		}
	}

	private void h5OpenShareLinkDetails(JSONObject jsonObject) {
		// Opens shareURL titled shareTitle in ActiveWebActivity; missing keys become empty
		// strings.
		try {
			String title = jsonObject.has("shareTitle") ? jsonObject.getString("shareTitle") : "";
			String url = jsonObject.has("shareURL") ? jsonObject.getString("shareURL") : "";
			Intent intent = new Intent(mContext, ActiveWebActivity.class);
			intent.putExtra("weburl", url);
			intent.putExtra("title", title);
			startActivity(intent);
		} catch (JSONException e) {
		}
	}

	private void h5ShowAddressPicker(JSONObject jsonObject) {
		// The four keys are read in one try, so the first missing key leaves itself and every
		// later key null; for example, a missing cityCode leaves cityCode, districtCode and
		// okBtnColor null. The codes are parsed as ints and applied as the selection only when at
		// least one is above 0.
		String provinceCode = null;
		String cityCode = null;
		String districtCode = null;
		String okBtnColor = null;
		try {
			provinceCode = jsonObject.getString("provinceCode");
			cityCode = jsonObject.getString("cityCode");
			districtCode = jsonObject.getString("districtCode");
			okBtnColor = jsonObject.getString("okBtnColor");
		} catch (Exception e) {
		}
		DistrictPicker picker = new DistrictPicker(this, 0);
		int provinceInt = 0;
		int cityInt = 0;
		int districtInt = 0;
		if (!TextUtils.isEmpty(provinceCode)) {
			provinceInt = Integer.parseInt(provinceCode);
		}
		if (!TextUtils.isEmpty(cityCode)) {
			cityInt = Integer.parseInt(cityCode);
		}
		if (!TextUtils.isEmpty(districtCode)) {
			districtInt = Integer.parseInt(districtCode);
		}
		if ((provinceInt > 0) || (cityInt > 0) || (districtInt > 0)) {
			picker.setSelectedIndex(provinceInt, cityInt, districtInt);
		}
		try {
			if (!TextUtils.isEmpty(okBtnColor)) {
				picker.setConfirmTextColor(parseColor2(okBtnColor));
			}
		} catch (Exception e) {
		}
		// The picked names and codes go back to the waiting H5 call, with the codes as strings.
		picker.setOnDistrictPickedListener(new DistrictPicker.OnDistrictPickedListener() {
			@Override
			public void onDistrictTimePicked(String selectedProvince, int provinceCode,
					String selectedCity, int cityCode, String selectedDistrict, int districtCode) {
				wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5ShowAddressPicker();
				if (completeHandler == null) {
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("provinceName", selectedProvince);
					jsonObject.put("provinceCode", String.valueOf(provinceCode));
					jsonObject.put("cityName", selectedCity);
					jsonObject.put("cityCode", String.valueOf(cityCode));
					jsonObject.put("districtName", selectedDistrict);
					jsonObject.put("districtCode", String.valueOf(districtCode));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				completeHandler.complete(jsonObject.toString());
			}
		});
		picker.show();
	}

	public int parseColor2(String colorStr) throws Exception {
		// Rejects empty input and any value that Color.parseColor refuses with the same
		// IllegalStateException, so callers catch a single type. Accepted forms include "#RRGGBB"
		// and "#AARRGGBB".
		if (isNull(colorStr)) {
			throw new IllegalStateException("error");
		}
		try {
			return Color.parseColor(colorStr);
		} catch (Exception e) {
			throw new IllegalStateException("error");
		}
	}

	private void h5getMobLinkParams(JSONObject jsonObject) {
		// Returns the mobLinkParams extra unchanged, which may be null.
		wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5getMobLinkParams();
		if (completeHandler == null) {
			return;
		}
		completeHandler.complete(mobLinkParams);
	}

	/**
	 * Dispatches H5 calls by method name. Handlers that change the title, refresh state, search or
	 * share panels are posted with runOnUiThread; the others run on whichever thread delivered the
	 * call. Unknown names and h5UpdateVersion are ignored.
	 */
	@Override
	public void otherMothdForH5(String method, final JSONObject jsonObject) {
		if ("h5SaveSelectedSubtype".equals(method)) {
			// Returns the JSON to the caller as subtypeinfo with RESULT_OK and closes the page.
			Intent it = new Intent();
			it.putExtra("subtypeinfo", jsonObject.toString());
			setResult(Activity.RESULT_OK, it);
			finish();
		} else if ("h5SetTitleRight".equals(method)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					h5SetTitleRight(jsonObject);
				}
			});
		} else if ("h5share_lesson".equals(method)) {// 打开分享面板
			h5share_lesson(jsonObject);
		} else if ("chooseManyPersons".equals(method)) {// 选择多成员
			chooseManyPersons(jsonObject);
		} else if ("h5SetTitleInfo".equals(method)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					h5SetTitleInfo(jsonObject);
				}
			});
		} else if ("h5RefreshCompleted".equals(method)) {// 下拉刷新接口
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					h5RefreshCompleted(jsonObject);
				}
			});
		} else if ("h5SearchDataCompleted".equals(method)) {// 搜索接口
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					h5SearchDataCompleted(jsonObject);
				}
			});
		} else if ("h5FinishActivity".equals(method) || "h5CloseActivity".equals(method)) {// 结束页面
			checkfinish();
		} else if ("h5UniversalPopup".equals(method)) {// 普通小popup
			universalPopup(jsonObject);
		} else if ("h5StopLeftDefalt".equals(method)) {// 左按钮拦截
			// Turns on back interception for the rest of this page's life.
			h5KeyBackEnable = true;
		} else if ("h5GetDefaultInfo".equals(method)) {// 出勤用到
			h5GetDefaultInfo(jsonObject);
		} else if ("h5ShowShareView".equals(method)) {// 分享
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					h5ShowShareView(jsonObject);
				}
			});
		} else if ("h5ShowCommunityShareView".equals(method)) {//分享商圈分享
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					h5ShowCommunityShareView(jsonObject);
				}
			});
		} else if ("h5ShowinforFlowShareView".equals(method)) {// 分享
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					h5ShowinforFlowShareView(jsonObject);
				}
			});
		} else if ("h5OpenMoreAttentionVC".equals(method)) {// 打开添加关注页面
			h5OpenMoreAttentionVC();
		} else if ("h5OpenArticleDetailVC".equals(method)) {// 打开详情
			h5OpenArticleDetailVC(jsonObject);
		} else if ("h5OpenVideoDetailVC".equals(method)) {
			h5OpenVideoDetailVC(jsonObject);
		} else if ("h5OpenShareLinkDetails".equals(method)) {// 在原生打开分享
			h5OpenShareLinkDetails(jsonObject);
		} else if ("h5ShowAddressPicker".equals(method)) {// 打开地址选择器
			h5ShowAddressPicker(jsonObject);
		} else if ("h5getMobLinkParams".equals(method)) {
			h5getMobLinkParams(jsonObject);
		} else if ("h5GreetingCardOpenSelectPersonVC".equals(method)) {// 选择可见成员
			openSelect();
		} else if ("h5GreetingCardSystemMessageOpenSelectPersonVC".equals(method)) {// 选择可见成员
			openSelect();
		} else if ("h5SetLocationFunction".equals(method)) {// 地点搜索部门成员选择
			h5SetLocationFunction();
		} else if ("h5OpenSearchVC".equals(method)) {
			h5OpenSearchVC(jsonObject);
		} else if ("h5JudgeHasTeam".equals(method)) {// 选择团队购买
			intentBuyWebView(jsonObject);
		} else if ("h5GetAutoApprovalTeam".equals(method)) {// 获取自动审批团队信息
			getAutoApprovalTeam();
		} else if ("h5PayforAli".equals(method)) {// 支付宝支付
			h5PayforAli(jsonObject);
		} else if ("h5PayforWx".equals(method)) {// 微信支付
			h5PayforWx(jsonObject);
		} else if ("h5ChatWithDingding".equals(method)) {
			chatWithDingding(jsonObject);
		} else if ("h5GoChat".equals(method)) {// 私聊或群聊
			h5GoChat(jsonObject);
		} else if ("h5GoCompanyMeida".equals(method)) {
			h5GoCompanyMeida(jsonObject);
		} else if ("h5ClickCompanyCertify".equals(method)) {
			h5ClickCompanyCertify(jsonObject);
		} else if ("h5AddPoint".equals(method)) {// 添加积分
			h5AddPoint(jsonObject);
		} else if ("h5PurchasePopup".equals(method)) {
			h5PurchasePopup(jsonObject);
		} else if ("h5GoTaskCenter".equals(method)) {// 去任务中心
			h5GoTaskCenter(jsonObject);
		} else if ("h5CopyString".equals(method)) {
			h5CopyString(jsonObject);
		} else if ("h5GoPurchaseRecord".equals(method)) {// 去购买记录
			h5GoPurchaseRecord();
		} else if ("h5GoMemberCenter".equals(method)) {// 去会员中心
			h5GoMemberCenter();
		} else if ("h5IntoStore".equals(method)) {// 去整个积分商城
			startActivity(new Intent(this, RewardPointsActivity.class));
		} else if ("h5UpdateVersion".equals(method)) {
			// 不处理
		} else if ("h5GetGroupNumber".equals(method)) {// 获取群人数
			h5GetGroupNumber();
		} else if ("h5AlertDialogWithNoShow".equals(method)) {
			h5AlertDialogWithNoShow(jsonObject);
		} else if ("h5SendMsgToApp".equals(method)) {// 向原生发送消息
			h5SendMsgToApp(jsonObject);
		} else if ("h5getTeamNums".equals(method)) {
			h5getTeamNums();
		} else if ("h5choseOneTeam".equals(method)) {
			h5choseOneTeam();
		} else if ("h5SetRightRedPointNumber".equals(method)) {// 右侧红点数字
			h5SetRightRedPointNumber(jsonObject);
		} else if ("h5OpenAppPage".equals(method)) {// 其他页面
			h5OpenAppPage(jsonObject);
		} else if ("h5ClickVideo".equals(method)) {// 播放视屏
			h5ClickVideo(jsonObject);
		} else if ("h5ClickTel".equals(method)) {// 打电话
			h5ClickTel(jsonObject);
		} else if ("h5ShowBottomDialog".equals(method)) {// 底部弹窗
			h5ShowBottomDialog(jsonObject);
		} else if ("h5MediaOpenPersonVC".equals(method)) {// 作者主页
			h5MediaOpenPersonVC(jsonObject);
		} else if ("h5ShowInputMethod".equals(method)) {// 调起软键盘
			h5ShowInputMethod();
		} else if ("h5ApproveBuySuccess".equals(method)) {// 审批购买成功
			h5ApproveBuySuccess(jsonObject);
		} else if ("h5gotoPay".equals(method)) {// 去付款
			h5gotoPay();
		}
	}

	private void h5ApproveBuySuccess(JSONObject jsonObject) {
		// Refreshes the group and user lists, and when result is "1" posts an Event24HourRegUser
		// with show set to false.
		getApplicationContext().get_workgroup_list();
		getApplicationContext().get_alluser();
		try {
			if (jsonObject.has("result")) {
				String result = jsonObject.getString("result");
				if ("1".equals(result)) {
					Event24HourRegUser event24HourRegUser = new Event24HourRegUser();
					event24HourRegUser.setShow(false);
					EventBus.getDefault().post(event24HourRegUser);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 打开审批页面
	 */
	private void h5gotoPay() {
		// Opens the payment-way page with from=alert, closes this page and plays the right-in,
		// left-out animation.
		MobclickAgent.onEvent(mContext, "805_register_open_approve_2");
		Intent intent = new Intent(mContext, ApproveBuyActivity.class);
		intent.putExtra("weburl",
				H5UrlFactory.getH5ApproveFullHttpUrl("payway") + "?from=alert");
		intent.putExtra("fromNewUserBuy", true);
		startActivity(intent);
		finish();
		rightInLeftOut();
	}

	private void h5ShowInputMethod() {
		// Errors while showing the keyboard are only logged.
		try {
			UIUtils.showInputMethod(mContext);
		} catch (Exception e) {
			log_i("h5调起软件盘错误");
		}
	}

	private void h5MediaOpenPersonVC(JSONObject jsonObject) {
		// type "2" opens a company media page; any other type opens a personal media page, as the
		// user's own when detailid is the current user and as someone else's otherwise.
		if (jsonObject.has("detailid")) {
			try {
				String detailid = jsonObject.getString("detailid");
				String type = jsonObject.getString("type");
				Intent intent = new Intent(this, PersonalMediaActivity.class);
				if ("2".equals(type)) {// 企业
					intent.putExtra("isBusinessMedia", true).putExtra("businessId", detailid);
					startActivity(intent);
				} else {
					if (detailid.equals(getCurrentUser().getId())) {// 本人
						intent.putExtra("userid", detailid).putExtra("type", PersonalMediaActivity.TYPE_OWN);
						startActivity(intent);
					} else {// 好友
						intent.putExtra("userid", detailid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Results other than RESULT_OK return before super is called. Request code 1 opens the
	 * auto-buy page for the chosen group, 10001 shares the stored lesson to the chosen group or
	 * user, REQUEST_CODE_SEL_MANY_PERSIONS returns people to chooseManyPersons, 10005 returns a
	 * team to h5choseOneTeam, and 10004 reloads after attention was added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1: {
				String group_id = data.getStringExtra("group_id");
				// groupinfo is replaced by the chosen group before its names are copied into the
				// new page's extras.
				groupinfo = GroupListDBClient.get(mContext).select(group_id, getCurrentUser().getId());
				Intent intent = new Intent(this, CommonWebActivity.class);
				intent.putExtra("nick_name", groupinfo.getNickname());
				intent.putExtra("short_name", groupinfo.getShort_name());
				intent.putExtra("group_id", groupinfo.getGroup_id());
				intent.putExtra("weburl",
						"https://web.example/approval/v8/auto/autoBuy.html?fromtype=0&group_id=" + group_id);
				startActivity(intent);
			}
			break;
			case 10001: {// 分享课程到会话
				Group sel_group = data.getParcelableExtra("selgroup");
				SimpleUser selUser = data.getParcelableExtra("seluser");
				JSONObject shareJsonObject = new JSONObject();
				try {
					if (isNull(lesson_type)) {
						shareJsonObject.put("category", "15");
					} else if ("\u8bfe\u7a0b".equals(lesson_type)) {
						shareJsonObject.put("category", "15");
					} else if ("\u4e13\u9898".equals(lesson_type)) {
						shareJsonObject.put("category", "21");
					} else if ("\u9891\u9053".equals(lesson_type)) {
						shareJsonObject.put("category", "22");
					}
					shareJsonObject.put("lesson_id", lesson_id);
					shareJsonObject.put("lesson_title", lesson_name);
					shareJsonObject.put("lesson_img", lesson_img);
					shareJsonObject.put("lesson_subtitle", lesson_subtitle);
					shareJsonObject.put("lesson_buyed", lesson_buyed);
					shareJsonObject.put("lesson_type", lesson_type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ExMessageContent shareMessageContent = ExMessageContent.obtain("[" + lesson_type + "]", shareJsonObject.toString());
				ForwardOrShareMessagecontent dockingUtils = new ForwardOrShareMessagecontent(this);
				// A group and a user can both be present; the message goes to each target that is
				// present, and the success dialog shows in any case.
				if (sel_group != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", lesson_id);
					MobclickAgent.onEvent(this, "472_share_course", map);
					dockingUtils.onMessageForwardOrShare(shareMessageContent, sel_group, myname);
				}
				if (selUser != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", lesson_id);
					MobclickAgent.onEvent(this, "472_share_course", map);
					dockingUtils.onMessageForwardOrShare(shareMessageContent, selUser, myname);
				}
				success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
			}
			break;
			case MConstant.REQUEST_CODE_SEL_MANY_PERSIONS: {// 多个人选择返回
				if (data == null) {
					return;
				}
				JSONArray array = new JSONArray();
				ArrayList<SimpleUser> sel_nearbyList = data.getParcelableArrayListExtra("add_users");
				if (sel_nearbyList != null && sel_nearbyList.size() > 0) {
					for (int i = 0; i < sel_nearbyList.size(); i++) {
						SimpleUser simpleUser = sel_nearbyList.get(i);
						String client_id = simpleUser.getClient_id();
						String nickname = simpleUser.getNickname();
						String note_nickname = simpleUser.getnote_nickname();
						String user_nickname = simpleUser.getuser_nickname();
						JSONObject object = new JSONObject();
						try {
							// Phone-book people, marked by is_added 100 or client id "0", go back
							// with personId "0" and their phone number. App users use the first
							// non-empty of user_nickname, note_nickname and nickname as
							// personName.
							if (simpleUser.getis_added() == 100 || simpleUser.getClient_id().equals("0")) {
								object.put("personId", "0");
								object.put("personName", simpleUser.getuser_nickname());
								object.put("phoneNumber", simpleUser.getmobile());
								object.put("isFromPhone", "1");
							} else {
								if (!isNull(user_nickname)) {
									object.put("personName", user_nickname);
								} else if (!isNull(note_nickname)) {
									object.put("personName", note_nickname);
								} else {
									object.put("personName", nickname);
								}
								object.put("personId", client_id);
								object.put("isFromPhone", "0");
							}
							array.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// An empty or missing selection sends no answer.
					String jsontxte = array.toString();
					jsApi.getCompleteHandler_chooseManyPersons().complete(jsontxte);
				}
			}
			break;
			case 10005: {// 选择单部门
				if (data == null) {
					return;
				}
				String group_id = data.getStringExtra("group_id");
				groupinfo =
						GroupListDBClient.get(mContext).select(group_id,
								DingdingApplication.getInstance().getCurrentUser().getId());
				wendu.dsbridge.CompletionHandler completeHandler = jsApi.getCompleteHandler_h5choseOneTeam();
				if (completeHandler != null) {
					JSONObject object = new JSONObject();
					try {
						object.put("user_id", getCurrentUser().getId());
						if (groupinfo != null) {
							object.put("team_id", groupinfo.getGroup_id());
							object.put("team_name", groupinfo.getNickname());
							// Same avatar rule as h5createAppreveParams: a full http URL is kept,
							// a relative path gets the files host prepended, and an empty value
							// gives "".
							String gportrait = groupinfo.getGroup_avatar();
							if (isNull(gportrait)) {
								object.put("team_portrait", "");
							} else {
								if (gportrait.startsWith("http")) {
									object.put("team_portrait", gportrait);
								} else {
									object.put("team_portrait", "https://files.example/"
											+ gportrait);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					completeHandler.complete(object.toString());
				}
			}
			break;
			case 10004:

				if (data == null) {
					return;
				}
				// Reloads only when the attention page reports addId as true.
				if (data.getBooleanExtra("addId", false)) {
					reloadUrl();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void h5ShowBottomDialog(final JSONObject jsonObject) {
		// Shows a bottom dialog with the given title and content, each empty when absent.
		try {
			String title = jsonObject.has("title") ? jsonObject.getString("title") : "";
			String content = jsonObject.has("content") ? jsonObject.getString("content") : "";
			new H5ShowBottomDialog(this, title, content);
		} catch (Exception e) {
		}
	}

	private void h5ClickTel(final JSONObject jsonObject) {
		try {
			// The call button dials tel and dismisses the dialog; the close callback does nothing
			// here.
			String tel = "";
			if (jsonObject.has("tel")) {
				tel = jsonObject.getString("tel");
			}
			H5CallTelDialog dialog = new H5CallTelDialog(mContext, tel);
			final String finalTel = tel;
			dialog.setOnDialogClickListener(new H5CallTelDialog.OnDialogClickListener() {
				@Override
				public void dialogClickCallListener() {
					BaseUtil.call(mContext, finalTel);
					dialog.dismiss();
				}

				@Override
				public void dialogClickCloseListener() {
				}
			});
		} catch (Exception e) {
		}
	}

	private void h5ClickVideo(final JSONObject jsonObject) {
		try {
			// Plays videoUrl, empty when absent, in VideoPlayerActivity.
			String videoUrl = jsonObject.has("videoUrl") ? jsonObject.getString("videoUrl") : "";
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("url", videoUrl);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/***
	 * 跳转原生页面
	 */
	private void h5OpenAppPage(JSONObject jsonObject) {
		// Only type "my_coupon" is handled, opening the coupon page; other types do nothing.
		try {
			String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
			Intent intent = new Intent();
			if ("my_coupon".equals(type)) {
				intent.setClass(this, MyCouponActivity.class);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

}
