/*
 * Shows one person's profile page and the actions the viewer can take on it. onCreate starts
 * several server requests in parallel (user info as request 722, company positions as 577, course
 * count as 483, plus a media-account request with its own callback) and a background read of the
 * local contact list. Once both the user info and the positions have come back, SetUserinfo fills
 * the header, job line, avatar and action panels; the flags setedUserinfo and getedMediaPerson
 * decide when the progress bar goes away. A single onClick switch routes taps to chat, task,
 * approval, report, sharing and settings screens, and onActivityResult handles request codes 1 to
 * 5. The share popup and the bottom app sheet are animated overlays, and the back key closes them
 * before it leaves the page.
 */
package org.lanvavo.dingwork.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.share.DdShareManager;
import com.brirobex.share.entity.Recent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.activity.ApproveTypeListActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.db.RecentDbClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.dialog.ShareGroupFragment;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.CourseNum;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteNameInfo;
import org.lanvavo.dingwork.entity.NoticeId;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.activity.SendMediaArticleActivity;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.LazyScrollView;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class HomePageActivity extends BaseCompatActivity implements
		OnClickListener, LazyScrollView.OnScrollListener {
	/**
	 * right opens the share sheet and is hidden when the viewed id is empty or belongs to the
	 * system service account; right2 opens either the viewer's own info or the per-contact
	 * settings screen.
	 */
	private ImageButton back, right, right2;
	private TextView hometitle;
	private PersionDBClient mClient;
	/**
	 * The views whose names end in 2 open the same history lists as their plain-named
	 * counterparts, except that hdworklay2 opens MyHomeWorkActivity where hdworklay opens
	 * HomeWorkActivity.
	 */
	private View infolay, worklay, chatlay, applay, qrcode, gongnenglay,
			hdworklay2, qiandaojllay2, dingcalljllay2, myapprovelay2,
			myreportlay2;
	private View hdworklay, qiandaojllay, allapprovelay, allreportlay,
			jubaoLay;
	private LazyScrollView scrollview;
	private View topbarview, morelay, dingcalljllay, reportlay, dingcallline;

	/**
	 * Local contacts that LoadDBTask reads on a background thread. getDBList_done reads them once
	 * to set bmyddhy, then clears the list and sets it to null.
	 */
	private ArrayList<SimpleUser> userList;
	private TextView delview;
	private ImageButton mobilecallbtn;
	private View shenpilay, mygongneng;
	/**
	 * Notification switch for the private conversation with the viewed user: on means the user's
	 * id is not in the application's disabled list.
	 */
	private SwitchView usetx_box;

	private View appBgView;
	private LinearLayout appContainer;
	private View otherpersonLayout;

	private ProgressBar progressbar;

	private AlertDialog dlg;
	/**
	 * Starts at 1 and is overwritten by the 722 response. A value of 0 makes SetUserinfo hide the
	 * chat, app and call-record entries.
	 */
	private int is_activated = 1;
	private TextView userid;
	private TextView userjob;
	private TextView usergs, username;
	/**
	 * These describe the viewed user. They start from the intent extras and are then replaced by
	 * the 722 response, by AllLoadDBTask when offline, or by the current user's data after an
	 * own-info edit (result code 3).
	 */
	private String useravatorstr, usernamestr, usercode, userpinyin, usermobile,
			useravatar_large, useridstr, userjobstr, usercompanystr;
	/**
	 * Remark name the viewer gave this user. It comes from the LitePal NoteNameInfo row or from
	 * the settings result, and is shown as "remark(name)".
	 */
	private String note_nickname;
	private ImageView userimg, nameline;
	private View mynotelay;

	/**
	 * Entry source read from the intent, defaulting to 3. With 3, the approval and report buttons
	 * search for groups that both users share; with any other value they use group_id directly.
	 */
	private int from;
	private int index;
	private String group_id;
	/**
	 * Hides the bottom action bar and parentLookNoSeeLl when the page is opened from a parent
	 * company.
	 */
	boolean isfromParentCompany;

	/**
	 * Set in setListener when the viewed id equals the current user's id. It switches the page
	 * between the own-profile layout and the other-profile layout.
	 */
	private boolean bmyself = false;
	/**
	 * Becomes true once the positions request succeeds, fails, or is skipped because no company id
	 * exists. The 722 handler waits for this flag before it builds the page.
	 */
	private boolean getted_companyJobs = false;
	/**
	 * Whether the viewed user is in the local contact list. It decides whether delview asks to
	 * delete the contact or opens the add-contact screen.
	 */
	private boolean bmyddhy = false;
	private View auth_img;// 认证
	/**
	 * Passed through TempDataUtil to MyInfoActivity or HomePageSetting before they start, and
	 * cleared there in onDestroy.
	 */
	private ArrayList<CompanyJob> companyJobs;
	private LinearLayout parentLookNoSeeLl;
	private View media_next;
	private TextView media_send;
	/**
	 * Last media-account reply. onMessageEvent increments its article count in place.
	 */
	private MediaPersonalInfo mediaPersonalInfo;
	private ImageView mediaicon;
	private TextView medianame;
	private TextView mediapublish;
	private TextView mediafans;
	private TextView mediaguans;
	private Button mediabtn;
	private View usermedialay;

	private View assistantLayout;// 显示助手
	private View assistantSendLayout;// 给助手发消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage2);
		// The course-count request only fills the two feed-number labels, so it does not need to
		// wait for the user info.
		getCourseNum();
		mClient = PersionDBClient.get(mappContext);
		// Starts LoadDBTask; getDBList_done runs on the main thread when it finishes.
		getDBList();
		// The content stays hidden until SetUserinfo reveals it. The bar stays until
		// checkProgressbar sees that both the user info and the media data have been handled.
		scrollview.setVisibility(View.INVISIBLE);
		topbarview.setVisibility(View.INVISIBLE);
		progressbar.setVisibility(View.VISIBLE);

		// These three requests run at the same time. 577 and 722 come back through
		// callBackForServerSucess in either order, and the media request uses its own callback.
		getUserJobs();
		getUserInfo();
		getMediaInfo();
		// 免打扰
		set_hx_box();
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		// 52 dp converted to pixels with rounding, e.g. density 3.0 gives (int)(156 + 0.5) = 156.
		scrollx = (int) (52 * density + 0.5f);
		initTitleAlpha();
		MobclickAgent.onEvent(mappContext, "view_user_homepage");
		// Offline fallback: when the intent carried no user code and there is no network, the
		// profile is read from the local all-user table instead of waiting for request 722.
		if (isNull(usercode) && !hasNetWork()) {
			new AllLoadDBTask().execute();
		}
		if (isfromParentCompany) {// 如果来自上级企业
			bottomLayout.setVisibility(View.GONE);
			parentLookNoSeeLl.setVisibility(View.GONE);
		}
		// Needed to receive PublishMediaEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void setStatusBar() {
		// Applies only on API 23 and above. It sets a fixed status-bar colour and passes false to
		// setStatusBarDarkFont, which keeps light status-bar icons.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(0xFF203649);
			int systemUi = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			systemUi = setStatusBarDarkFont(systemUi, false);
			getWindow().getDecorView().setSystemUiVisibility(systemUi);
		}
	}

	/** 免打扰 */
	private void set_hx_box() {
		// The switch starts off only if useridstr appears in the application's disabled-id list; a
		// null or empty list leaves it on.
		String[] hxDisabledIds = getApplicationContext().getHxDisabledIds();
		boolean disabled = false;
		if (hxDisabledIds != null && hxDisabledIds.length > 0) {
			for (String hxDisabledId : hxDisabledIds) {
				if (hxDisabledId.equals(useridstr)) {
					disabled = true;
					break;
				}
			}
		}
		// The switch is set before the listener is attached, so this initial toggle cannot reach
		// addorremove_hxdisable.
		usetx_box.toggleSwitch(!disabled);

		usetx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View t) {
				// Turning the switch on re-enables notifications (dis = false); turning it off
				// disables them.
				addorremove_hxdisable(false);
			}

			@Override
			public void toggleToOff(View t) {
				addorremove_hxdisable(true);
			}
		});
	}

	private void addorremove_hxdisable(boolean dis) {
		// Applies to the PRIVATE conversation keyed by the viewed user's id; dis true disables its
		// notifications.
		DingdingApplication.setConverstionNotif(
				Conversation.ConversationType.PRIVATE, useridstr, dis);
	}

	private void getUserInfo() {
		String urlString = addSysWebService("system_service.php?action=get_user_info");
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("token", getToken());
		paramsMap.put("user_uid", useridstr);
		// Request id 722. Its MResult carries SimpleUser objects, and callBackForServerSucess uses
		// the first one.
		getDataFromServer(new HttpRequest(722, urlString, paramsMap) {

			@Override
			public Object parse(JSONObject jsonBase) throws DataParseException {
				return new MResult<SimpleUser>(jsonBase) {
					@Override
					public SimpleUser parse(JSONObject json)
							throws DataParseException {
						return new SimpleUser(json);
					}
				};
			}

		});
	}

	private SimpleUser userinfo;

	private void getMediaInfo() {
		HashMap<String, String> params = new HashMap<>();
		String link = "";
		// On one's own page only user_id is posted, to the center endpoint. On another user's page
		// the viewer is sent as user_id and the viewed user as other_id, to the otherCenter
		// endpoint.
		if (bmyself) {
			params.put("user_id", useridstr);
			link = "http://flow.app.example/app/user/center";
		} else {
			params.put("user_id", getCurrentUser().getId());
			params.put("other_id", useridstr);
			link = "http://flow.app.example/app/user/otherCenter";
		}
		getDataFromServer(link, params, new HttpCallback() {
			@Override
			public void onSuccess(HttpRequest httpRequest,
								  NetResponse netResponse) {
				// The cast holds because parse below always builds a NewResult of
				// MediaPersonalInfo.
				mediaPersonalInfo = ((NewResult<MediaPersonalInfo>) netResponse)
						.getData();
				if (mediaPersonalInfo != null) {
					// Is_kong "1" hides the whole media block; any other value shows it and fills
					// in the counts.
					if ("1".equals(mediaPersonalInfo.getIs_kong())) {
						usermedialay.setVisibility(View.GONE);
					} else {
						usermedialay.setVisibility(View.VISIBLE);
						loadImageround(mediaPersonalInfo.getAvatar(),
								R.drawable.icon_media, mediaicon);
						medianame.setText(mediaPersonalInfo.getUserName());
						mediapublish.setText(mediaPersonalInfo.getArticleNum()
								+ " 发布");
						mediafans.setText(mediaPersonalInfo.getFansNum()
								+ " 粉丝");
						mediaguans.setText(mediaPersonalInfo
								.getAttentionNum() + " 关注");
						if (bmyself)//自己
						{
							media_next.setVisibility(View.VISIBLE);
							media_send.setVisibility(View.VISIBLE);
							mediabtn.setVisibility(View.GONE);
						} else {
							media_next.setVisibility(View.GONE);
							media_send.setVisibility(View.GONE);
							mediabtn.setVisibility(View.VISIBLE);
							// Attention status "0", "1" and "2" map to the follow, followed and
							// mutual labels and styles. addattention later reads this label to
							// choose between cancel and add, and any other value leaves the button
							// as the layout defines it.
							if ("0".equals(mediaPersonalInfo.getIs_attention())) {//未关注

								mediabtn.setText("关注");
								mediabtn.setTextColor(0xFF2DC4B9);
								mediabtn.setBackgroundResource(R.drawable.bg_green_white_cornor);
							} else if ("1"
									.equals(mediaPersonalInfo.getIs_attention())) {//已关注
								mediabtn.setText("已关注");
								mediabtn.setTextColor(Color.GRAY);
								mediabtn.setBackgroundResource(R.drawable.blacklist_unbind_bg);
							} else if ("2".equals(mediaPersonalInfo.getIs_attention())) {
								mediabtn.setText("互相关注");
								mediabtn.setTextColor(Color.GRAY);
								mediabtn.setBackgroundResource(R.drawable.blacklist_unbind_bg);
							}
						}
					}
				}
				// This flag is set on success, failure and network failure alike, so the progress
				// bar can still hide when the media request fails.
				getedMediaPerson = true;
				checkProgressbar();
			}

			@Override
			public void onFailure(HttpRequest httpRequest,
								  NetResponse netResponse) {
				getedMediaPerson = true;
				checkProgressbar();
				ToastUtil.showToast(mContext, netResponse.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest httpRequest) {
				super.onNetFailure(httpRequest);
				getedMediaPerson = true;
				checkProgressbar();
			}

			@Override
			public void onBefore() {

			}

			@Override
			public void onAfter() {

			}

			@Override
			public Object parse(JSONObject jsonBase) throws DataParseException {
				return new NewResult<MediaPersonalInfo>(jsonBase,
						MediaPersonalInfo.class);
			}
		});
	}

	/**
	 * True once the media request has finished in any way; checkProgressbar reads it.
	 */
	private boolean getedMediaPerson;

	private void getUserJobs() {
		// The company id comes from a GroupHomePageActivity that is still open. When none is open,
		// the positions are skipped and the flag is set, so the 722 handler can build the page at
		// once.
		String tid = getFromCompanyId();
		if (isNull(tid)) {
			this.companyJobs = null;
			getted_companyJobs = true;
			return;
		}

		String urlString = addSysWebService("webservice.php?m=webservice&c=user&a=positions");
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("uid", useridstr);
		paramsMap.put("tid", tid);
		paramsMap.put("token", getToken());
		// Request id 577. Success, server failure and network failure all set getted_companyJobs
		// and call SetUserinfo if the user info is already in.
		getDataFromServer(new HttpRequest(577, urlString, paramsMap) {
			@Override
			public Object parse(JSONObject jsonBase) throws DataParseException {
				return new MResult<CompanyJob>(jsonBase) {
					@Override
					public CompanyJob parse(JSONObject json)
							throws DataParseException {
						return new CompanyJob(json);
					}
				};
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Removes the pending dismiss runnable posted by success_dialog, so it cannot touch dlg
		// after the page is gone.
		try {
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
		}
		dlg = null;
		// Clears the positions handed over through TempDataUtil for the next screen.
		TempDataUtil.getInstance().setCompanyJobs(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		// The popup is closed only if its close animation is not already running. While it is
		// closing, the key falls through to the app-sheet check.
		if ((sharepopmenmnu != null && sharepopmenmnu.isShowing())) {
			if (!isShareMenumDissing) {
				popmenuAnimationDissmiss();
				return true;
			}
		}
		// Returns true when it consumed the key by closing an overlay, and false to let the
		// default back handling leave the page.
		if (checkAppLayout()) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {//屏蔽menu点击事件

		return false;
	}

	private boolean checkAppLayout() {
		// Starts closing the bottom app sheet if it is visible and reports whether it did. The
		// back key and the task, report and approval buttons all rely on this.
		if (appBgView.getVisibility() == View.VISIBLE) {
			applayoutdissmissanimation();
			return true;
		}
		return false;
	}

	@Override
	protected void findView() {
		scrollview = (LazyScrollView) findViewById(R.id.scrollview);
		topbarview = findViewById(R.id.topbarview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		right2 = (ImageButton) findViewById(R.id.button_title_more);
		infolay = findViewById(R.id.info_lay);
		qrcode = findViewById(R.id.qrcode);
		gongnenglay = findViewById(R.id.gongnenglay);
		mygongneng = findViewById(R.id.mygongneng);
		hdworklay2 = findViewById(R.id.hdworklay2);
		qiandaojllay2 = findViewById(R.id.qiandaojllay2);
		dingcalljllay2 = findViewById(R.id.dingcalljllay2);
		myapprovelay2 = findViewById(R.id.myapprovelay2);
		myreportlay2 = findViewById(R.id.myreportlay2);
		mynotelay = findViewById(R.id.notelay);

		parentLookNoSeeLl = (LinearLayout) findViewById(R.id.parentLookNoSeeLl);

		userimg = (ImageView) findViewById(R.id.userimg);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		auth_img = findViewById(R.id.auth_img);
		username = (TextView) findViewById(R.id.username);
		userjob = (TextView) findViewById(R.id.userjob);
		userid = (TextView) findViewById(R.id.userid);
		usergs = (TextView) findViewById(R.id.usergs);
		hometitle = (TextView) findViewById(R.id.page_title);
		worklay = findViewById(R.id.worklay);
		chatlay = findViewById(R.id.chatlay);
		applay = findViewById(R.id.applay);
		morelay = findViewById(R.id.morelay);
		shenpilay = findViewById(R.id.shenpilay);
		reportlay = findViewById(R.id.reportlay);
		dingcalljllay = findViewById(R.id.dingcalljllay);
		hdworklay = findViewById(R.id.hdworklay);
		qiandaojllay = findViewById(R.id.qiandaojllay);
		allapprovelay = findViewById(R.id.allapprovelay);
		allreportlay = findViewById(R.id.allreportlay);
		jubaoLay = findViewById(R.id.jubao_lay);
		usetx_box = (SwitchView) findViewById(R.id.usetx_box);
		delview = (TextView) findViewById(R.id.delview);
		mobilecallbtn = (ImageButton) findViewById(R.id.mobilecallbtn);
		dingcallline = findViewById(R.id.dingcallline);
		usermedialay = findViewById(R.id.usermedialay);
		mediaicon = (ImageView) findViewById(R.id.mediaicon);
		medianame = (TextView) findViewById(R.id.medianame);
		mediapublish = (TextView) findViewById(R.id.mediapublish);
		mediafans = (TextView) findViewById(R.id.mediafans);
		mediaguans = (TextView) findViewById(R.id.mediaguans);
		mediabtn = (Button) findViewById(R.id.mediabtn);
		media_next = findViewById(R.id.media_next);
		media_send = (TextView) findViewById(R.id.media_send);
		assistantLayout = findViewById(R.id.assistant_layout);
		otherpersonLayout = findViewById(R.id.other_gongneng_layout);
		assistantSendLayout = findViewById(R.id.assistant_send_layout);

		nameline = (ImageView) findViewById(R.id.line);
		// bottomLayout holds the contact action bar; SetUserinfo hides it on one's own page, for
		// the assistant account, and for parent-company visitors.
		bottomLayout = findViewById(R.id.layout);
		appBgView = findViewById(R.id.app_bg_layout);
		appContainer = (LinearLayout) findViewById(R.id.app_container);

		tv_feednum = (TextView) findViewById(R.id.tv_feednum);
		tv_feednum1 = (TextView) findViewById(R.id.tv_feednum1);
		layout_grow = findViewById(R.id.layout_grow);
		layout_grow1 = findViewById(R.id.layout_grow1);

	}

	private View bottomLayout;
	private TextView avatar_name;
	private TextView tv_feednum, tv_feednum1;
	private View layout_grow, layout_grow1;
	@Override
	protected void getExras() {
		// All profile strings may be missing from the intent. The 722 response or AllLoadDBTask
		// fills them in later.
		useravatorstr = mIntent.getStringExtra("useravatorstr");
		usernamestr = mIntent.getStringExtra("usernamestr");
		useridstr = mIntent.getStringExtra("useridstr");
		usercode = mIntent.getStringExtra("usercode");
		userpinyin = mIntent.getStringExtra("userpinyin");
		usermobile = mIntent.getStringExtra("usermobile");
		useravatar_large = mIntent.getStringExtra("useravatar_large");
		userjobstr = mIntent.getStringExtra("userjob");
		usercompanystr = mIntent.getStringExtra("usercompany");
		index = mIntent.getIntExtra("index", -1);
		from = mIntent.getIntExtra("from", 3);
		group_id = mIntent.getStringExtra("group_id");
		// The entry source is also stored in preferences under "approve_from" so other screens can
		// read it.
		PreferenceUtil.putInt2(mContext, "approve_from", from);
		isfromParentCompany = mIntent.getBooleanExtra("isfromParentCompany",
				false);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right2.setOnClickListener(this);
		usermedialay.setOnClickListener(this);
		mediabtn.setOnClickListener(this);
		media_send.setOnClickListener(this);

		qrcode.setOnClickListener(this);
		gongnenglay.setOnClickListener(this);
		hdworklay2.setOnClickListener(this);
		qiandaojllay2.setOnClickListener(this);
		dingcalljllay2.setOnClickListener(this);
		myapprovelay2.setOnClickListener(this);
		myreportlay2.setOnClickListener(this);
		mynotelay.setOnClickListener(this);

		worklay.setOnClickListener(this);
		chatlay.setOnClickListener(this);
		assistantSendLayout.setOnClickListener(this);
		applay.setOnClickListener(this);
		morelay.setOnClickListener(this);
		dingcalljllay.setOnClickListener(this);
		hdworklay.setOnClickListener(this);
		qiandaojllay.setOnClickListener(this);
		allapprovelay.setOnClickListener(this);
		allreportlay.setOnClickListener(this);
		jubaoLay.setOnClickListener(this);
		delview.setOnClickListener(this);
		mobilecallbtn.setOnClickListener(this);
		shenpilay.setOnClickListener(this);
		reportlay.setOnClickListener(this);
		infolay.setOnClickListener(this);
		// bmyself is decided here, and getMediaInfo and SetUserinfo both read it, so this must run
		// before they do.
		String touserid = getCurrentUser().getId();
		String getsys_service_uid = getSysInitInfo().getsys_service_uid();
		// An empty viewed id hides the share button; an empty id is compared first, so the equals
		// calls below never see null.
		if (isNull(useridstr)) {
			right.setVisibility(View.INVISIBLE);
		} else if (touserid.equals(useridstr)) {
			bmyself = true;
		} else if (useridstr.equals(getsys_service_uid)) {
			right.setVisibility(View.INVISIBLE);
		}
		scrollview.setOnScrollListener(this);

		appBgView.setOnClickListener(this);
		layout_grow.setOnClickListener(this);
		layout_grow1.setOnClickListener(this);
	}

	private boolean seted_avatar = false;
	private boolean setedUserinfo = false;

	private void SetUserinfo() {
		// SetUserinfo can run more than once: after 722 and 577, after AllLoadDBTask, and after an
		// own-info edit. Each run recomputes every view state from the current fields.
		setedUserinfo = true;
		String usernum = "";
		if (!isNull(usercode)) {
			usernum = usercode;
		} else {
			// Without a user code, an inactive account (is_activated 0) loses the call-record row
			// and shows a not-registered message in place of the code.
			if (is_activated == 0) {
				dingcalljllay.setVisibility(View.GONE);
				dingcallline.setVisibility(View.GONE);
				usernum = "该用户还未下载注册盯盯";
			} else {
				usernum = usercode;
			}
		}
		if (isNull(usermobile)) {
			mobilecallbtn.setVisibility(View.INVISIBLE);
		} else {
			mobilecallbtn.setVisibility(View.VISIBLE);
		}
		// 特殊群组隐藏应用和拨号
		Group group = GroupListDBClient.get(mContext).select(group_id,
				getCurrentUser().getId());
		if (group != null &&
				BaseUtil.isSpecialGroup(mContext, group.getGroup_usercode())) {
			findViewById(R.id.applay).setVisibility(View.GONE);
			mobilecallbtn.setVisibility(View.INVISIBLE);
		}

		if (!isNull(useravatorstr)) {
			// seted_avatar keeps repeat runs from reloading the same image. Result code 3 clears
			// it so that a changed avatar is shown.
			if (!seted_avatar) {
				seted_avatar = true;
				// Corners round to 8 dp; the image is cached on disk only, not in memory.
				int roundPix = BaseUtil.dip2px(this, 8.0f);
				DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
						.showImageOnFail(R.drawable.headtest).displayer(new RoundedBitmapDisplayer(roundPix)).cacheInMemory(false)
						.cacheOnDisk(true).build();
				ImageLoader.getInstance().displayImage(useravatorstr, userimg, headOptions);

			}
			avatar_name.setVisibility(View.GONE);
		} else {
			// Without an avatar URL, the user gets a coloured oval chosen by the last character of
			// the user code, or of the mobile when there is no code. For example, code "10086"
			// ends in '6', which gives bg_oval_3_6.
			int bgnameindex = 0;
			avatar_name.setVisibility(View.VISIBLE);
			String avtarsuffix = null;
			String tempstr = null;
			if (!isNull(usercode)) {
				tempstr = usercode;
				int numlength = tempstr.length();
				if (numlength > 1) {
					avtarsuffix = tempstr.substring(numlength - 1);
				}
			} else {
				tempstr = usermobile;
				int numlength = tempstr.length();
				if (numlength > 1) {
					avtarsuffix = tempstr.substring(numlength - 1);
				}
			}
			// A string of one character or fewer leaves the suffix unset, and it falls back to
			// "1".
			if (avtarsuffix == null) {
				avtarsuffix = "1";
			}
			bgnameindex = Integer.parseInt(avtarsuffix);

			switch (bgnameindex) {
				case 0:
					userimg.setImageResource(R.drawable.bg_oval_3_0);
					break;
				case 1:
					userimg.setImageResource(R.drawable.bg_oval_3_1);
					break;
				case 2:
					userimg.setImageResource(R.drawable.bg_oval_3_2);
					break;
				case 3:
					userimg.setImageResource(R.drawable.bg_oval_3_3);
					break;
				case 4:
					userimg.setImageResource(R.drawable.bg_oval_3_4);
					break;
				case 5:
					userimg.setImageResource(R.drawable.bg_oval_3_5);
					break;
				case 6:
					userimg.setImageResource(R.drawable.bg_oval_3_6);
					break;
				case 7:
					userimg.setImageResource(R.drawable.bg_oval_3_7);
					break;
				case 8:
					userimg.setImageResource(R.drawable.bg_oval_3_8);
					break;
				case 9:
					userimg.setImageResource(R.drawable.bg_oval_3_9);
					break;

				default:
					break;
			}
			// The name overlay shows at most the last two characters, e.g. "张小明" becomes "小明";
			// names of two or fewer characters are shown whole.
			int ass = 2;
			String bstr = usernamestr;
			int astrlength = bstr.length();
			if (astrlength > ass) {
				bstr = bstr.substring(astrlength - ass);
			}
			avatar_name.setText(bstr);
		}

		userid.setText(usernum);

		// The viewed user is the assistant when their id equals the system service uid. This
		// switches the page to the assistant chat entry below.
		isAssistant = useridstr.equals(getSysInitInfo().getsys_service_uid());
		boolean hasJobs = false;
		if (companyJobs != null && companyJobs.size() > 0) {
			hasJobs = true;
			int jobCount = companyJobs.size();
			String userjobs = "";
			int jobIndex = 0;
			// Position names are joined with " | " and no trailing separator, e.g. [A, B, C] gives
			// "A | B | C". A null or empty list hides the job line.
			for (CompanyJob job : companyJobs) {
				if (jobIndex < jobCount - 1) {
					userjobs += job.getName() + " | ";
				} else {
					userjobs += job.getName();
				}
				jobIndex++;
			}
			userjob.setText(userjobs);
			userjob.setVisibility(View.VISIBLE);
		} else {
			userjob.setVisibility(View.GONE);
			hasJobs = false;
		}
		if (!isNull(usercompanystr)) {
			usergs.setText(usercompanystr);
			usergs.setVisibility(View.VISIBLE);
			nameline.setVisibility(View.VISIBLE);
		} else {
			usergs.setVisibility(View.GONE);
			nameline.setVisibility(View.GONE);
		}
		// With jobs shown, the name's width is capped at the screen width minus 160 dp. For
		// example, 1080 px at density 3 is 360 dp; 360 - 160 = 200 dp, and (int)(200 * 3 + 0.5) =
		// 600 px.
		if (hasJobs) {
			Resources resources = getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			float density = dm.density;

			int screenWidth = (int) (dm.widthPixels / density);
			int pmaxWidth = screenWidth - 160;
			int realMaxWidth = (int) (pmaxWidth * density + 0.5f);
			username.setMaxWidth(realMaxWidth);
		}
		// The remark is looked up by the pair (current user, viewed user). When no row exists, any
		// earlier note_nickname is kept.
		NoteNameInfo noteNameInfo = LitePal.where(
				"myid = ? and note_id = ?", getCurrentUser().getId(),
				useridstr).findFirst(NoteNameInfo.class);
		if (noteNameInfo != null) {
			note_nickname = noteNameInfo.getNotekname();
		}
		if (!isNull(note_nickname)) {
			username.setText(note_nickname + "(" + usernamestr + ")");
		} else {
			username.setText(usernamestr);
		}
		userimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full-size viewer opens only when a large avatar URL is known; otherwise a
				// tap does nothing.
				if (!isNull(useravatar_large)) {
					ArrayList<ImageInfos> listInfos = new ArrayList<>();
					listInfos.add(getImageInfos(userimg, useravatar_large, ""));
					startToShowPicAnimationActivity(0, listInfos);
				}
			}
		});

		// One's own page shows the own-function panel and hides the contact panel, the dial button
		// and the bottom bar.
		if (bmyself) {
			gongnenglay.setVisibility(View.GONE);
			mobilecallbtn.setVisibility(View.INVISIBLE);
			mygongneng.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			if (isfromParentCompany) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				freshRedPoint();
				// The guide is offered only for non-assistant profiles, to users who are not new
				// and have not yet seen it (preference "action.showhomeguid").
				if (!isAssistant)
					if (!getCurrentUser().isNewUser()) {
						if (!PreferenceUtil.getBoolean2(this,
								"action.showhomeguid"))
							showOldGuide();
					}
			}
		}
		if (!bmyself) {
			qrcode.setVisibility(View.GONE);
		}
		// 若是助手显示与助手的聊天入口
		if (isAssistant) {
			// The assistant profile swaps the contact actions for a send-message entry and the
			// chat options block, and hides the bottom bar and dial button.
			delview.setVisibility(View.GONE);
			otherpersonLayout.setVisibility(View.GONE);
			assistantSendLayout.setVisibility(View.VISIBLE);
			assistantLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			mobilecallbtn.setVisibility(View.INVISIBLE);
			findViewById(R.id.chatoptionlay).setVisibility(View.VISIBLE);
			freshRedPoint();
		} else {
			assistantSendLayout.setVisibility(View.GONE);
			assistantLayout.setVisibility(View.GONE);
		}
		// This is the point where the content hidden in onCreate becomes visible.
		scrollview.setVisibility(View.VISIBLE);
		topbarview.setVisibility(View.VISIBLE);
		checkProgressbar();// 是否显示progressbar

		// Chat and apps need a registered, activated account, so either a missing code or
		// is_activated 0 hides both.
		if (isNull(usercode) || is_activated == 0) {
			chatlay.setVisibility(View.GONE);
			findViewById(R.id.applay).setVisibility(View.GONE);
		}
		setAuthFlag();
	}

	/**
	 * 检查是否显示progressbar
	 */
	private void checkProgressbar() {
		// Whichever of the two flags is set last hides the bar; until both are set, it stays
		// visible.
		if (setedUserinfo && getedMediaPerson) {
			progressbar.setVisibility(View.GONE);
		}
	}

	private void setAuthFlag() {
		// The badge shows when the viewed id is in either of the two stored id sets, whose
		// contents are merged here. It is never hidden again on this page.
		Set<String> authUids = PreferenceUtil.getStringSet2(this, "auth_user_ids");
		Set<String> authUids2 = PreferenceUtil.getStringSet2(this, "auth_user_ids2");
		Set<String> tempSet = new HashSet<>();
		if (authUids != null && authUids.size() > 0) {
			tempSet.addAll(authUids);
		}
		if (authUids2 != null && authUids2.size() > 0) {
			tempSet.addAll(authUids2);
		}
		if (tempSet.size() > 0) {
			for (String str : tempSet) {
				if (useridstr.equals(str)) {
					auth_img.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	private void dellianxiren() {

		HashMap<String, String> paramsMap = new HashMap<>();
		// Request id 119. On success the contact is deleted locally, a "deletecontact" local
		// broadcast carries the id to other screens, and the page closes.
		paramsMap.put("token", getToken());
		paramsMap.put("remove_uid", useridstr);
		getDataFromServer(new HttpRequest(119, addSysWebService("system_service.php?action=remove_user"), paramsMap) {
			@Override
			public Object parse(JSONObject jsonBase) throws DataParseException {
				return new MResult<BaseResult>(jsonBase) {

					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}

	private void addlianxiren() {
		String urlString = addSysWebService("system_service.php?action=add_invite");
		// Request id 111. On success the invite id is recorded, the contact is stored locally when
		// a mobile is known, and the page closes.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("token", getToken());
		paramsMap.put("to_uid", useridstr);
		getDataFromServer(new HttpRequest(111, urlString, paramsMap) {
			@Override
			public Object parse(JSONObject jsonBase) throws DataParseException {
				return new MResult<NoticeId>(jsonBase) {

					@Override
					public NoticeId parse(JSONObject json) throws DataParseException {
						return new NoticeId(json);
					}
				};
			}
		});
	}

	// 获得学习课程数量
	private void getCourseNum() {

		String urlString = addSysWebService("system_service.php?action=get_userfeed_count");
		HashMap<String, String> paramsMap = new HashMap<>();
		// Request id 483. Only the first CourseNum in the reply is used, to fill both feed labels.
		paramsMap.put("token", getToken());
		paramsMap.put("ddid", useridstr);
		getDataFromServer(new HttpRequest(483, urlString, paramsMap) {
			@Override
			public Object parse(JSONObject jsonBase) throws DataParseException {
				return new MResult<CourseNum>(jsonBase) {

					@Override
					public CourseNum parse(JSONObject json) throws DataParseException {
						return new CourseNum(json);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest pRequestData) {
		int what = pRequestData.getId();
		// Only the add and remove actions show a blocking dialog; the page-loading requests do
		// not.
		if (what == 111 || what == 119 || what == 159) {
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest pRequestData) {

		int what = pRequestData.getId();
		if (what == 111 || what == 119 || what == 159) {
			// The dialog is kept while any other network task is still outstanding.
			if (isNetTasksFinished()) {
				cancelProgressDialog();
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest pRequestData,
			BaseResult baseResult) {
		int what = pRequestData.getId();
		if (what == 111) {
			ArrayList<NoticeId> objects = ((MResult<NoticeId>) baseResult)
					.getObjects();
			// Assumes the reply holds at least one NoticeId; its id is passed to the application's
			// invite bookkeeping.
			NoticeId nid = objects.get(0);
			getApplicationContext().add_invite_after(nid.getId());

			ToastUtil.showToast(getApplication(), "请求成功!");
			if (!isNull(usermobile)) {// 有电话时插入数据库
				SimpleUser tempuser = new SimpleUser(useridstr, usercode,
						usernamestr, userpinyin, usermobile, useravatorstr,
						useravatar_large);
				mClient.insert(tempuser);
			}
			finish();
		} else if (what == 119) {
			ToastUtil.showToast(getApplication(), "删除成功!");
			mClient.delete(useridstr);
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(mappContext);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.deletecontact");
			intent.putExtra("useridstr", useridstr);
			localBroadcastManager.sendBroadcast(intent);

			finish();
		} else if (what == 722) {
			// This local list is separate from the userList field that holds local contacts.
			ArrayList<SimpleUser> userList = ((MResult<SimpleUser>) baseResult)
					.getObjects();
			if (userList != null && userList.size() > 0) {
				userinfo = userList.get(0);
				useravatorstr = userinfo.getAvatar();
				usernamestr = userinfo.getNickname();
				usercode = userinfo.getusercode();
				userpinyin = userinfo.getCharindex();
				usermobile = userinfo.getmobile();
				useravatar_large = userinfo.getAvatar_large();
				// The viewed user is recorded in the current user's recent list each time their
				// info loads.
				RecentDbClient.get(getApplicationContext(), getCurrentUser().getId())
						.insert(new Recent(userinfo), getCurrentUser().getId());
				userjobstr = userinfo.getjob();
				usercompanystr = userinfo.getcompany();
				is_activated = userinfo.getis_activated();
				// User info (722) and company jobs (577) can come back in either order, and
				// SetUserinfo needs both. This branch builds the page only if the jobs are already
				// in, failed, or were skipped because no company id was found.
				if (getted_companyJobs) {
					SetUserinfo();
				}
			} else {
				ToastUtil.showToast(mContext, "没找到相关人员!");
			}
		} else if (what == 577) {
			// A null or empty list is allowed; SetUserinfo then hides the job line.
			this.companyJobs = ((MResult<CompanyJob>) baseResult).getObjects();
			getted_companyJobs = true;
			if (userinfo != null) {
				SetUserinfo();
			}
		} else if (what == 483) {
			ArrayList<CourseNum> objects = ((MResult<CourseNum>) baseResult)
					.getObjects();
			// An empty reply leaves the feed labels as the layout defines them.
			if (objects.size() > 0) {
				CourseNum course = objects.get(0);
				tv_feednum.setText("已累计学习  " + course.getFeed_num() + "节课");
				tv_feednum1.setText("已累计学习  " + course.getFeed_num() + "节课");
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest pRequestData,
			BaseResult baseResult) {
		int what = pRequestData.getId();
		// Action requests show the server message. Load requests other than 577 fail silently.
		if (what == 111 || what == 159 || what == 118 || what == 119) {
			ToastUtil.showToast(getApplication(), baseResult.getMsg());
		} else if (what == 577) {
			// A failed jobs request counts as done, so the page is built without the jobs.
			getted_companyJobs = true;
			if (userinfo != null) {
				SetUserinfo();
			}
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errCode, int request_code) {
		super.callBackForGetDataFailed(errCode, request_code);
		// A network-level failure of 577 also counts as done, so the page is built without
		// positions.
		if (request_code == 577) {
			getted_companyJobs = true;
			if (userinfo != null) {
				SetUserinfo();
			}
		}
	}

	protected void deldialog() {
		// Asks to confirm removing the contact; OK closes the dialog and sends request 119.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_del);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dellianxiren();
			}
		});
	}

	private MyNewDialog.MySelListener delListener = new MyNewDialog.MySelListener() {

		@Override
		public void confirmmydialog() {

			dellianxiren();
		}

		@Override
		public void cancelmydialog() {

		}

	};
	/**
	 * Posted by success_dialog to close dlg after 2.5 s; onDestroy removes it.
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

	protected void adddialog() {
		// Confirms an add-contact request; OK closes the dialog and sends request 111.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_my2);
		TextView msgview = (TextView) window.findViewById(R.id.msg);
		msgview.setText("请求添加为您的联系人？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				addlianxiren();
			}
		});
	}

	private void rename() {
		Intent intent = new Intent(mContext, EditNoteNameActivity.class);
		intent.putExtra("to_uid", useridstr);
		intent.putExtra("notename", note_nickname);
		// Request code 1: onActivityResult reads the setting_type extra to either close the page
		// or update the remark.
		startActivityForResult(intent, 1);
	}

	private void gotowritework() {
		// The task screen opens addressed to the viewed user, with a private chat target
		// (chat_type 1). It also uses request code 1, whose handler reacts only to a setting_type
		// extra.
		Intent intent = new Intent(mContext, SendTaskActivityNew.class);
		intent.putExtra("forresult", true);
		intent.putExtra("sendtota", true);
		intent.putExtra("sendtouserid", useridstr);
		intent.putExtra("sendtousername", usernamestr);
		intent.putExtra("sendtouseravatar", useravatorstr);
		intent.putExtra("entry", "3");

		intent.putExtra("chat_type", 1);
		intent.putExtra("chat_targetId", useridstr);
		startActivityForResult(intent, 1);
	}

	private void gotochat() {
		DingdingApplication.startPrivateChat(mContext, useridstr,
				usernamestr, String.valueOf(from));
	}

	private void gotoappshow() {
		// The dimmed background is made clickable so a tap outside the sheet closes it through
		// app_bg_layout.
		appBgView.setClickable(true);
		appBgView.setVisibility(View.VISIBLE);
		appBgView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
		appContainer.setVisibility(View.VISIBLE);
		Animation bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		bottomInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide-in, the sheet settles from -5 px to 0 over 500 ms.
				ObjectAnimator oa = ObjectAnimator.ofFloat(appContainer, "translationY", -5f, 0f);
				oa.setDuration(500);
				oa.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		appContainer.setAnimation(bottomInAnim);
	}

	private void applayoutdissmissanimation() {
		// Clickable is turned off first so further taps on the fading background do nothing.
		appBgView.setClickable(false);
		appContainer.setVisibility(View.GONE);
		appContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
		appBgView.setVisibility(View.GONE);
		appBgView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
	}

	private void call() {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ usermobile));
		startActivity(intent);
	}

	private void gotohdwork() {
		Intent intent = new Intent(mContext, HomeWorkActivity.class);
		intent.putExtra("userid", useridstr);
		intent.putExtra("username", usernamestr);
		startActivity(intent);
	}

	private void gotomywork() {
		Intent intent = new Intent(mContext, MyHomeWorkActivity.class);
		intent.putExtra("userid", useridstr);
		intent.putExtra("username", usernamestr);
		startActivity(intent);
	}

	private void gotoexportwork() {
		Intent intent = new Intent(mContext, ExportActivity.class);
		intent.putExtra("export_type", 1);
		intent.putExtra("userid", useridstr);
		startActivity(intent);
	}

	private void gotomore() {
		Intent intent = new Intent(mContext, MoreFunctionActivity.class);
		intent.putExtra("entry", "2");
		startActivity(intent);
	}

	private void gotosign() {
		Intent intent = new Intent(mContext, SendSignActivity.class);
		intent.putExtra("entry", "2");
		startActivity(intent);
	}

	private void gotoapprove(Group group) {
		// group may be null when the local group table has no match; it is passed on as is.
		SimpleUser user = new SimpleUser(useridstr, usercode, usernamestr,
				userpinyin, usermobile, useravatorstr, useravatar_large);
		Intent intent = new Intent(mContext, ApproveTypeListActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("entry", "1");
		intent.putExtra("from", from);
		intent.putExtra("groupinfo", group);
		startActivity(intent);
	}

	private void gotoreport(Group group) {
		SimpleUser user = new SimpleUser(useridstr, usercode, usernamestr,
				userpinyin, usermobile, useravatorstr, useravatar_large);
		Intent intent = new Intent(mContext, ReportTypeActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("entry", "1");
		intent.putExtra("from", from);
		intent.putExtra("groupinfo", group);
		startActivity(intent);
	}

	private void gotoapprovelist() {
		Intent intent = new Intent(mContext, ApproveListActivity.class);
		intent.putExtra("userid", useridstr);
		startActivity(intent);
	}

	private void gotoreportlist() {
		Intent intent = new Intent(mContext, ReportListActivity.class);
		intent.putExtra("userid", useridstr);
		startActivity(intent);
	}

	private void gotonotelist() {
		Intent intent = new Intent(mContext, MyNoteWorkActivity.class);
		startActivity(intent);
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private void getDBList_done() {
		// A null or empty contact list returns early, leaving bmyddhy false and delview's text as
		// the layout defines it.
		if (userList == null || userList.size() == 0) {
			return;
		}

		boolean bhy = false;
		for (SimpleUser thisone : userList) {
			// Membership is decided by matching the viewed id against each contact's client id.
			if (useridstr.equals(thisone.getClient_id())) {
				bhy = true;
				break;
			}
		}
		if (bhy) {
			String serviceUserId = getSysInitInfo().getsys_service_uid();
			if (useridstr.equals(serviceUserId)) {
				// A contact who is the system service account loses the more/settings button.
				right2.setVisibility(View.GONE);
			}
			bmyddhy = true;

		} else {
			delview.setText("加为好友");
			bmyddhy = false;
		}
		// The list is used only for this check, so it is freed straight away.
		userList.clear();
		userList = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is the settings, remark or task result; 2 is the card-share target; 3
		// is an own-info edit; 4 and 5 are group choices for approval and report. Each case
		// assumes a non-null result Intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					String setting_type = data.getStringExtra("setting_type");
					if (isNull(setting_type)) {
						break;
					}
					// "remove_friend" closes the page. "edit_nickname" updates the title and
					// stores the remark; an empty remark shows the plain name.
					if (setting_type.equals("remove_friend")) {
						finish();
					} else if (setting_type.equals("edit_nickname")) {
						note_nickname = data.getStringExtra("note_nickname");
						if (isNull(note_nickname)) {
							username.setText(usernamestr);
						} else {
							username.setText(note_nickname + "(" + usernamestr
									+ ")");
						}
						String my_id = getCurrentUser().getId();
						// Updates the existing remark row for (current user, viewed user), or
						// creates one, so SetUserinfo finds it next time.
						NoteNameInfo noteNameInfo = LitePal.where(
								"myid = ? and note_id = ?", my_id, useridstr)
								.findFirst(NoteNameInfo.class);
						if (noteNameInfo == null) {
							noteNameInfo = new NoteNameInfo();
							noteNameInfo.setMyid(my_id);
							noteNameInfo.setNote_id(useridstr);
							noteNameInfo.setNotekname(note_nickname);
							noteNameInfo.save();
						} else {
							noteNameInfo.setNotekname(note_nickname);
							noteNameInfo.save();
						}
					}
					break;

				case 2:

					Group sGroup = data.getParcelableExtra("selgroup");
					SimpleUser seluser = (SimpleUser) data
							.getParcelableExtra("seluser");
					// Business card with category "3". Avatar, job and company are added only when
					// non-empty; mobile and code are always put.
					JSONObject cardJsonObject = new JSONObject();
					try {
						cardJsonObject.put("category", "3");
						cardJsonObject.put("user_id", useridstr);
						cardJsonObject.put("user_nickname", usernamestr);
						if (!isNull(useravatorstr)) {
							cardJsonObject.put("user_avatar", useravatorstr);
						}
						cardJsonObject.put("user_mobile", usermobile);
						cardJsonObject.put("user_code", usercode);
						if (!isNull(userjobstr)) {
							cardJsonObject.put("user_job", userjobstr);
						}
						if (!isNull(usercompanystr)) {
							cardJsonObject.put("user_company", usercompanystr);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ExMessageContent content = ExMessageContent.obtain(
							"[名片]", cardJsonObject.toString());
					ForwardOrShareMessagecontent sharecontent = new ForwardOrShareMessagecontent(
							this);
					// The card is forwarded to the chosen group and/or the chosen user, whichever
					// is present, and an entry event and a success event are logged for each.
					if (sGroup != null) {
						HashMap<String, String> contentMap = new HashMap<String, String>();
						contentMap.put("entry", "dfriend_workgroup");
						MobclickAgent.onEvent(mappContext, "share_user",
								contentMap);

						HashMap<String, String> contentMapTemp = new HashMap<String, String>();
						contentMapTemp.put("success", "dfriend_workgroup");
						MobclickAgent.onEvent(mappContext, "share_user",
								contentMapTemp);
						sharecontent.onMessageForwardOrShare(content, sGroup,
								getCurrentUser().getNickname());

					}
					if (seluser != null) {
						HashMap<String, String> contentMap = new HashMap<String, String>();
						contentMap.put("entry", "dfriend_single");
						MobclickAgent.onEvent(mappContext, "share_user",
								contentMap);

						HashMap<String, String> contentMapTemp = new HashMap<String, String>();
						contentMapTemp.put("success", "dfriend_single");
						MobclickAgent.onEvent(mappContext, "share_user",
								contentMapTemp);
						sharecontent.onMessageForwardOrShare(content, seluser,
								getCurrentUser().getNickname());
					}
					String message = getResources().getString(
							R.string.ssdk_oks_share_completed);
					// The confirmation closes itself after 2.5 s through the handler runnable.
					success_dialog(message);
					break;

				case 3:
					boolean isChanged = data.getBooleanExtra("changed", false);
					// The viewed user is oneself here, so the fields are reloaded from the current
					// user and the avatar is forced to reload.
					if (isChanged) {
						User user = getCurrentUser();
						usernamestr = user.getNickname();
						useravatorstr = user.getAvatar();
						userjobstr = user.getUserjob();
						usercompanystr = user.getcompany();
						seted_avatar = false;
						SetUserinfo();
					}
					break;
				case 4:
					Group seGroup = data.getParcelableExtra("selgroup");
					gotoapprove(seGroup);
					break;
				case 5:
					Group rGroup = data.getParcelableExtra("selgroup");
					gotoreport(rGroup);
					break;

				default:
					break;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void mapdialog() {
		// An informational dialog; both buttons just close it.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_my2);
		TextView msgview = (TextView) window.findViewById(R.id.msg);
		msgview.setText("非联系人无权查看对方的行程轨迹哦~");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	protected void success_dialog(String message) {
		// Touching outside does not close it; the runnable posted below dismisses it after 2500
		// ms.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView text = (TextView) window.findViewById(R.id.title);
		text.setText(message);
		handler.postDelayed(runnable, 2500);

	}

	private PopupWindow sharepopmenmnu;
	private OnDismissListener mDismissListener = new OnDismissListener() {
		@Override
		public void onDismiss() {
		}
	};
	private LinearLayout bgContainerLayout;
	private ViewGroup mViewGroup;
	private boolean isShareMenumDissing = false;
	private View upview;
	private LinearLayout shareContentLayout;

	private void showshareMenu(View parent) {
		// The popup and its views are built once and reused on later opens.
		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(this);
			sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(false);
			LayoutInflater inflater = LayoutInflater.from(mappContext);
			mViewGroup = (ViewGroup) inflater.inflate(R.layout.popupshare, null);
			mViewGroup.setFocusable(true);
			View temp1 = mViewGroup.findViewById(R.id.temp1);
			View temp2 = mViewGroup.findViewById(R.id.temp2);
			View temp3 = mViewGroup.findViewById(R.id.temp3);
			View temp4 = mViewGroup.findViewById(R.id.temp4);
			temp1.setOnClickListener(this);
			temp2.setOnClickListener(this);
			temp3.setOnClickListener(this);
			temp4.setOnClickListener(this);
			bgContainerLayout = (LinearLayout) mViewGroup
					.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup
					.findViewById(R.id.share_content_layout);
			upview = mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setOnDismissListener(mDismissListener);
			sharepopmenmnu.setContentView(mViewGroup);
		}

		float parenttranslationy = parent.getTranslationY();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int ylocation = location[1];

		bgContainerLayout.setBackgroundColor(getResources().getColor(
				R.color.transhalf));
		// A y offset of minus the parent's height puts the popup's top at the parent's top instead
		// of below it.
		sharepopmenmnu.showAsDropDown(parent, 0, -parent.getHeight());
		bgContainerLayout.setVisibility(View.VISIBLE);
		bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.alpha_in));
		shareContentLayout.setVisibility(View.VISIBLE);
		upview.setClickable(true);
		Animation showAnimation = AnimationUtils.loadAnimation(this,
				R.anim.top_in2);
		// After the slide-in, the content settles from 5 px to 0 over 500 ms.
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ObjectAnimator oa = ObjectAnimator.ofFloat(shareContentLayout,
						"translationY", 5f, 0f);
				oa.setDuration(500);
				oa.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		shareContentLayout.setAnimation(showAnimation);
	}

	private void popmenuAnimationDissmiss() {
		// isShareMenumDissing is true while the fade runs; onClick and onKeyBack ignore input
		// until the popup is dismissed at the end of the animation.
		Animation outAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_out);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				isShareMenumDissing = true;
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				isShareMenumDissing = false;
				bgContainerLayout.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				sharepopmenmnu.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
		});
		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.top_out2));
		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(outAnimation);
	}

	private void setwindowalpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
		// Any alpha below 1.0 turns on window dimming; 1.0 clears it.
		if (alpha < 1.0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while the share popup is fading out.
		if (isShareMenumDissing) {
			return;
		}
		switch (v.getId()) {
			case R.id.usermedialay: {
				Intent intent = new Intent(mContext, PersonalMediaActivity.class);
				if (bmyself) {
					startActivity(intent.putExtra("userid", useridstr)
							.putExtra("type", PersonalMediaActivity.TYPE_OWN));
				} else {
					startActivity(intent.putExtra("userid", useridstr)
							.putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
				}
				break;
			}
			case R.id.media_send: {
				Intent publish = new Intent(mContext, SendMediaArticleActivity.class);
				publish.putExtra("from_homepage",true);
				startActivity(publish);
				break;
			}
			case R.id.info_lay:
				// One's own page opens MyInfoActivity (result code 3); another user's opens
				// HomePageSetting (result code 1). Both receive the positions through
				// TempDataUtil.
				if (bmyself) {
					TempDataUtil.getInstance().setCompanyJobs(companyJobs);
					Intent myintent = new Intent(mappContext, MyInfoActivity.class);
					myintent.putExtra("setted_jobs", true);
					myintent.putExtra("formset", true);
					startActivityForResult(myintent, 3);
				} else {
					Intent intentxx = new Intent(mappContext, HomePageSetting.class);
					intentxx.putExtra("to_uid", useridstr);
					intentxx.putExtra("notename", note_nickname);
					intentxx.putExtra("name", usernamestr);
					TempDataUtil.getInstance().setCompanyJobs(companyJobs);
					startActivityForResult(intentxx, 1);
				}
				break;
			case R.id.hdworklay2: {
				gotomywork();
				HashMap<String, String> cardMap2 = new HashMap<String, String>();
				cardMap2.put("entry", "task");
				MobclickAgent.onEvent(mappContext, "userpage_history", cardMap2);
				break;
			}
			case R.id.myapprovelay2: {
				gotoapprovelist();
				HashMap<String, String> cardMap = new HashMap<String, String>();
				cardMap.put("entry", "approve");
				MobclickAgent.onEvent(mappContext, "userpage_history", cardMap);
				break;
			}
			case R.id.myreportlay2: {
				gotoreportlist();
				HashMap<String, String> cardMap = new HashMap<String, String>();
				cardMap.put("entry", "workreport");
				MobclickAgent.onEvent(mappContext, "userpage_history", cardMap);
				break;
			}
			case R.id.notelay: {
				gotonotelist();
				HashMap<String, String> cardMap = new HashMap<String, String>();
				cardMap.put("entry", "note");
				MobclickAgent.onEvent(mappContext, "userpage_history", cardMap);
				break;
			}
			case R.id.qiandaolay:
				gotosign();
				break;
			case R.id.worklay:
				gotowritework();
				checkAppLayout();
				break;
			case R.id.temp1: {
				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				HashMap<String, String> cardMap = new HashMap<String, String>();
				cardMap.put("entry", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_user",
						cardMap);
				// Shares the card link silently to the named platform, with the logo image.
				showShare(true, "WechatMoments", false, true, true);
				break;
			}
			case R.id.temp2: {
				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				HashMap<String, String> cardMap2 = new HashMap<String, String>();
				cardMap2.put("entry", "weixin");
				MobclickAgent.onEvent(mappContext, "share_user",
						cardMap2);
				showShare(true, "Wechat", false, true, true);
				break;
			}
			case R.id.temp3: {
				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				HashMap<String, String> cardMap3 = new HashMap<String, String>();
				cardMap3.put("entry", "qq");
				MobclickAgent
						.onEvent(mappContext, "share_user", cardMap3);
				showShare(true, "QQ", false, true, true);
				break;
			}
			case R.id.temp4: {
				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				HashMap<String, String> cardMap4 = new HashMap<String, String>();
				cardMap4.put("entry", "dfriend");
				MobclickAgent.onEvent(mappContext, "share_user",
						cardMap4);
				selonemember();
				break;
			}
			case R.id.mediabtn://公众号点击
				// Follow state is read from the button's current label: followed or mutual means
				// cancel, and anything else means add.
				if ("已关注".equals(mediabtn.getText().toString())//关注
						|| "互相关注".equals(mediabtn.getText().toString())) {
					addattention(true);
				} else {//未关注
					addattention(false);
				}
				break;
			case R.id.app_bg_layout:
				applayoutdissmissanimation();
				break;
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right: {
				sharePersonFragment();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("entry", "button");
				MobclickAgent.onEvent(mappContext, "share_user",
						map);
				break;
			}
			case R.id.button_title_more:
				// Records that the settings entry has been seen before it opens.
				PreferenceUtil.putBoolean2(this,
						"action.showhomesetting",
						true);
				freshRedPoint();
				if (bmyself) {// 如果是自己
					Intent myitent = new Intent(mappContext, MyInfoActivity.class);
					myitent.putExtra("formset", true);
					myitent.putExtra("setted_jobs", true);
					TempDataUtil.getInstance().setCompanyJobs(companyJobs);
					startActivityForResult(myitent, 3);
				} else {
					Intent intentxx = new Intent(mappContext, HomePageSetting.class);
					intentxx.putExtra("to_uid", useridstr);
					intentxx.putExtra("notename", note_nickname);
					intentxx.putExtra("name", usernamestr);
					TempDataUtil.getInstance().setCompanyJobs(companyJobs);
					startActivityForResult(intentxx, 1);
				}
				MobclickAgent.onEvent(mappContext, "userpage_setting");
				break;
			case R.id.button_title_right1: {//编辑个人信息
				if (bmyself) {
					Intent myitentx = new Intent(mappContext, MyInfoActivity.class);
					myitentx.putExtra("formset", true);
					myitentx.putExtra("setted_jobs", true);
					TempDataUtil.getInstance().setCompanyJobs(companyJobs);
					startActivityForResult(myitentx, 3);
				} else {
					rename();
				}
			}

			break;

			case R.id.my_qr_image:
			case R.id.qrcode:
				Intent incode = new Intent(mappContext,
						PersonCodeActivity.class);
				startActivity(incode);
				break;
			case R.id.chatlay:
				// chat_to_assistant 跳转到和助手的聊天界面
			case R.id.chat_to_assistant:
				gotochat();
				MobclickAgent.onEvent(mappContext, "userpage_chat");
				break;

			case R.id.jubao_lay:

				Intent advice = new Intent(mappContext, AdviceActivity.class);
				startActivity(advice);
				break;
			case R.id.applay:
				PreferenceUtil.putBoolean2(this,
						"action.showhomeapp",
						true);
				freshRedPoint();
				gotoappshow();
				MobclickAgent.onEvent(mappContext, "userpage_apps");
				break;
			case R.id.morelay:
				gotomore();
				break;
			case R.id.reportlay: {
				checkAppLayout();
				// With from 3, shared groups are the viewer's groups whose id matches a workgroup
				// id in any of the other user's records; the inner break adds each group at most
				// once. For example, viewer in {A, B, C} and other in {B, C} gives two, so a
				// picker opens.
				if (from == 3) {
					ArrayList<Group> comGroups = new ArrayList<>();
					// 判断对方和自己的组织架构
					ArrayList<Group> myGroups = GroupListDBClient.get(mContext)
							.select(getCurrentUser().getId());
					ArrayList<OneUser> other = AllUserDBClient.get(mContext, getCurrentUser().getId())
							.getUers(getCurrentUser().getId(), useridstr);
					if (myGroups == null || myGroups.size() == 0) {
						ToastUtil.showToast(mContext, "你还没有加入任何团队，不能发起汇报");
						return;
					}
					if (other == null || other.size() == 0) {
						ToastUtil.showToast(mContext, "对方还没有加入任何团队，不能发起汇报");
						return;
					}
					if (myGroups != null && other != null) {
						for (int i = 0; i < myGroups.size(); i++) {
							Group group = myGroups.get(i);
							String myGroupId = group.getGroup_id();
							for (int j = 0; j < other.size(); j++) {
								OneUser oneUser = other.get(j);
								if (myGroupId.equals(oneUser
										.getworkgroup_id())) {
									comGroups.add(group);
									break;
								}
							}
						}
					}
					// No shared group shows a toast, one opens the report directly, and several
					// open SelGroupActivity, which is not started for a result here.
					if (comGroups.size() == 0) {
						ToastUtil.showToast(mContext, "不在同一企业/团队不能对他发起汇报哦");
					} else if (comGroups.size() == 1) {
						gotoreport(comGroups.get(0));
					} else {
						Intent selGroupIntent = new Intent(mappContext,
								SelGroupActivity.class);
						selGroupIntent.putExtra("comGroups", comGroups);

						SimpleUser myUser = new SimpleUser(useridstr, usercode,
								usernamestr, userpinyin, usermobile,
								useravatorstr, useravatar_large);
						startActivity(selGroupIntent.putExtra("user", myUser)
								.putExtra("entry", "1").putExtra("fromtype",
										"report"));
					}
				} else {
					Group group = GroupListDBClient.get(mappContext).select(
							group_id, getCurrentUser().getId());
					gotoreport(group);
				}
				HashMap<String, String> mapell = new HashMap<String, String>();
				mapell.put("entry", "user_page");
				MobclickAgent.onEvent(mappContext, "workreport",
						mapell);
				break;
			}
			case R.id.shenpilay: {

				// Same shared-group search as the report case, except that several groups open the
				// picker for result code 4, and case 4 then calls gotoapprove.
				if (from == 3) {
					ArrayList<Group> comGroups = new ArrayList<>();
					// 判断对方和自己的组织架构
					ArrayList<Group> myGroups = GroupListDBClient.get(mContext)
							.select(getCurrentUser().getId());
					ArrayList<OneUser> other = AllUserDBClient.get(mContext, getCurrentUser().getId())
							.getUers(getCurrentUser().getId(), useridstr);
					if (myGroups == null || myGroups.size() == 0) {
						ToastUtil.showToast(mContext, "你还没有加入任何团队");
						return;
					}
					if (other == null || other.size() == 0) {
						ToastUtil.showToast(mContext, "对方没有加入任何团队");
						return;
					}
					if (myGroups != null && other != null) {
						for (int i = 0; i < myGroups.size(); i++) {
							Group group = myGroups.get(i);
							String myGroupId = group.getGroup_id();
							for (int j = 0; j < other.size(); j++) {
								OneUser oneUser = other.get(j);
								if (myGroupId.equals(oneUser
										.getworkgroup_id())) {
									comGroups.add(group);
									break;
								}
							}
						}
					}
					if (comGroups.size() == 0) {
						ToastUtil.showToast(mContext, "不在同一企业/团队不能对他发起审批哦");
					} else if (comGroups.size() == 1) {
						gotoapprove(comGroups.get(0));
					} else {
						Intent selGroupIntent = new Intent(mappContext,
								SelGroupActivity.class);
						selGroupIntent.putExtra("comGroups", comGroups);
						selGroupIntent.putExtra("fromtype", "approveHomePage");
						SimpleUser myUser = new SimpleUser(useridstr, usercode,
								usernamestr, userpinyin, usermobile,
								useravatorstr, useravatar_large);
						startActivityForResult(
								selGroupIntent.putExtra("user", myUser)
										.putExtra("entry", "1"),
								4);
					}

				} else {
					Group group = GroupListDBClient.get(mappContext).select(
							group_id, getCurrentUser().getId());

					gotoapprove(group);
				}
				checkAppLayout();
				HashMap<String, String> mapss = new HashMap<String, String>();
				mapss.put("entry", "user_page");
				MobclickAgent.onEvent(mappContext, "approve", mapss);
				break;
			}
			case R.id.hdworklay: {
				gotohdwork();
				HashMap<String, String> cardMap1 = new HashMap<String, String>();
				cardMap1.put("entry", "task");
				MobclickAgent.onEvent(mappContext, "userpage_history", cardMap1);
				break;
			}
			case R.id.allapprovelay: {
				gotoapprovelist();
				HashMap<String, String> cardMap21 = new HashMap<String, String>();
				cardMap21.put("entry", "approve");
				MobclickAgent.onEvent(mappContext, "userpage_history", cardMap21);

				break;
			}
			case R.id.allreportlay: {
				gotoreportlist();

				HashMap<String, String> cardMap31 = new HashMap<String, String>();
				cardMap31.put("entry", "workreport");
				MobclickAgent.onEvent(mappContext, "userpage_history", cardMap31);
				break;
			}

			case R.id.mobilecallbtn:
				call();

				MobclickAgent
						.onEvent(mappContext, "userpage_phone");
				break;
			case R.id.delview:
				// A contact gets the remove confirmation; a non-contact opens the add-contact
				// verification screen.
				if (bmyddhy) {
					deldialog();
				} else {
					addmember();
				}
				break;
			case R.id.layout_grow1:
			case R.id.layout_grow: {
				// The user name is URI-encoded so that spaces and non-ASCII characters survive in
				// the query.
				String url = "http://web.app.example/html/academy/v24/xxzl/xxzl.html?ddid="
						+ useridstr + "&nickname=" + Uri.encode(usernamestr);
				Intent idd = new Intent(mContext, CommonWebActivity.class);
				idd.putExtra("weburl", url);
				startActivity(idd);
				break;
			}

			default:
				break;
		}
	}

	private void addattention(final boolean isattention) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("user_id", getCurrentUser().getId());
		String url = "";
		// isattention true means the viewer already follows this user, so the cancel endpoint is
		// called.
		if (isattention) {//取消（互相关注，已关注）
			url = "http://flow.app.example/app/attention/cancleAttention";
		} else {//添加
			url = "http://flow.app.example/app/attention/addAttention";
		}
		paramsMap.put("attention_id", useridstr);
		// Request id 443 goes through NetWorkBuilder rather than this page's callbacks, and the
		// reply parses into AttationStatus.
		NetWorkBuilder.get().getDataFromServer(new HttpRequest(443, url, paramsMap) {
			@Override
			public Object parse(JSONObject jsonBase) throws DataParseException {
				return BaseResult_New.fromJsonObject(jsonBase.toString(), PersonalMediaActivity.AttationStatus.class);
			}
		}, new AbsNetWorkCallBack<PersonalMediaActivity.AttationStatus>() {
			@Override
			public void onSuccess(HttpRequest httpRequest, PersonalMediaActivity.AttationStatus attationStatus) {
				// A local broadcast carries the new state to other screens. Cancel always reports
				// "0"; add reports the server's status "1" or "2", and any other status leaves
				// both the button and the state extra unset.
				Intent in = new Intent("org.lanvavo.dingwork.infoflow.recommend.attention");
				in.putExtra("id", useridstr);
				if (isattention) {
					mediabtn.setText("关注");
					mediabtn.setTextColor(0xFF2DC4B9);
					mediabtn.setBackgroundResource(R.drawable.bg_green_white_cornor);
					in.putExtra("attentionState", "0");
				} else {
					if ("1".equals(attationStatus.getStatus())) {//已关注
						mediabtn.setText("已关注");
						mediabtn.setTextColor(Color.GRAY);
						mediabtn.setBackgroundResource(R.drawable.blacklist_unbind_bg);
						in.putExtra("attentionState", "1");
					} else if ("2".equals(attationStatus.getStatus())) {//互相关注
						mediabtn.setText("互相关注");
						mediabtn.setTextColor(Color.GRAY);
						mediabtn.setBackgroundResource(R.drawable.blacklist_unbind_bg);
						in.putExtra("attentionState", "2");
					}
				}
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);
			}

			@Override
			public void onFailure(HttpRequest httpRequest, BaseResult_New newResult) {
			}
		});
	}

	private void sharePersonFragment() {
		// The fragment gets the viewer's identity, the viewed userinfo (null if 722 has not
		// returned) and the web root. ddshreonClickListener handles in-app sharing and
		// mplatformActionListener records third-party results.
		FragmentManager fm = getSupportFragmentManager();
		ShareGroupFragment shareGroupFragment = new ShareGroupFragment();
		Bundle bd = new Bundle();
		bd.putString("myname", getCurrentUser().getNickname());
		bd.putString("myuid", getCurrentUser().getId());
		bd.putString("type", "person");
		bd.putParcelable("userinfo", userinfo);
		bd.putString("userCode", getCurrentUser().getId());
		bd.putString("userName", getCurrentUser().getNickname());
		bd.putString("rootUrl", getSysInitInfo().getSys_web_root());

		shareGroupFragment.setArguments(bd);
		shareGroupFragment.setDdonClickListener(ddshreonClickListener);
		shareGroupFragment.setmCustomActionListener(mplatformActionListener);
		shareGroupFragment.show(fm, "ShareGroupFragment");
	}

	/**
	 * 分享名片
	 */
	private View.OnClickListener ddshreonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Same card fields as the result-code-2 path, sent through DdShareManager with the
			// fixed code 39.
			JSONObject cardJsonObject = new JSONObject();
			try {
				cardJsonObject.put("category", "3");
				cardJsonObject.put("user_id", useridstr);
				cardJsonObject.put("user_nickname", usernamestr);
				if (!isNull(useravatorstr)) {
					cardJsonObject.put("user_avatar", useravatorstr);
				}
				cardJsonObject.put("user_mobile", usermobile);
				cardJsonObject.put("user_code", usercode);
				if (!isNull(userjobstr)) {
					cardJsonObject.put("user_job", userjobstr);
				}
				if (!isNull(usercompanystr)) {
					cardJsonObject.put("user_company", usercompanystr);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			ExMessageContent content = ExMessageContent.obtain(
					"[名片]", cardJsonObject.toString());
			DdShareManager.startShare(mContext, content, getCurrentUser()
							.getId(), 39,
					"分享", "分享");
		}
	};
	/**
	 * 分享结果回调
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {

		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
			// Only successes on QQ, WeChat and WeChat Moments are logged; errors and cancels do
			// nothing.
			String platformName = platform.getName();
			if ("QQ".equals(platformName)) {
				HashMap<String, String> contentMap = new HashMap<String, String>();
				contentMap.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "share_user",
						contentMap);
			} else if ("Wechat".equals(platformName)) {
				HashMap<String, String> contentMap = new HashMap<String, String>();
				contentMap.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "share_user",
						contentMap);
			} else if ("WechatMoments".equals(platformName)) {
				HashMap<String, String> contentMap = new HashMap<String, String>();
				contentMap.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_user",
						contentMap);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {

		}
	};

	private void addmember() {
		// Opens the add-contact verification screen for one user (bgroup false).
		Intent intent = new Intent(mContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", false);
		intent.putExtra("uid", useridstr);

		startActivity(intent);
	}

	private void selonemember() {
		// Result code 2 comes back with the chosen group or user for sending the card.
		startActivityForResult(new Intent(mContext, SelOneActivity.class), 2);
	}

	private void showShare(boolean silent, String platform, boolean dialog,
			boolean treePage, boolean image) {
		// treePage true builds a signed card link: param is "a=card&category=3&id=" plus the id,
		// "&m=Share&v=" plus getVersionString(). Its getUrlParamSignature value is appended as
		// signature.
		if (treePage) {
			final OnekeyShare oks = new OnekeyShare();
			String base_url = getSysInitInfo().getSys_web_root() + "taste.php?";
			String param = "a=card&category=3&id=" + useridstr + "&m=Share"
					+ "&v=" + getVersionString();
			String url1 = base_url + param + "&signature="
					+ getUrlParamSignature(param);
			String title = getResources().getString(R.string.share_person_card);
			oks.setTitle(String.format(title, getCurrentUser().getNickname()));
			oks.setTitleUrl(url1);
			String mess = getResources().getString(
					R.string.share_person_card_info);
			// The message template is filled with the viewed user's name, code and mobile, in that
			// order.
			mess = String.format(mess, usernamestr, usercode, usermobile);
			oks.setText(mess);
			if (image) {
				oks.setImageUrl("http://web.app.example/images/logo.png");
			}
			oks.setUrl(url1);
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			if (platform != null) {
				oks.setPlatform(platform);
			}

			oks.setDialogMode(true);
			// QQ and WechatFavorite are hidden from the platform grid, while a platform named
			// through setPlatform is still used.
			oks.addHiddenPlatform("QQ");
			oks.addHiddenPlatform("WechatFavorite");
			oks.setCallback(mplatformActionListener);
			oks.show(this);
		} else {
			// The other branch shares the system's default share text and a fixed home link
			// instead of the card.
			final OnekeyShare oks = new OnekeyShare();

			String defaultShareContent = getSysInitInfo()
					.getsys_share_content();
			oks.setTitle(defaultShareContent);
			oks.setTitleUrl("http://www.home.example/");
			oks.setText(defaultShareContent);
			oks.setUrl("http://www.home.example/");
			oks.setSilent(silent);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.addHiddenPlatform("WechatFavorite");
			if (platform != null) {
				oks.setPlatform(platform);
			}

			oks.setCallback(mplatformActionListener);
			oks.setDialogMode(true);
			oks.show(this);
		}

	}

	private void initTitleAlpha() {
		setTitleAlpha(0);

	}

	private int scrollx;

	private void setTitleAlpha(int currentAlpha) {
		Log.d("alpha", "titlebacground" + currentAlpha);

		// Only the text alpha changes; the grey RGB stays at 88, 88, 88.
		hometitle.setTextColor(Color.argb(currentAlpha, 88, 88, 88));
	}

	@Override
	public void onScrollChanged(LazyScrollView who, int l, int t, int oldl,
			int oldt) {
		// disy measures how far the name has scrolled under the title bar. For example, with a 200
		// px bar, a name bottom at 400 and a height of 60: t = 243 gives 0 and alpha 0, t = 273
		// gives 30 and alpha 112, and t = 303 gives 60 and alpha 225.
		float disy = topbarview.getHeight() - (username.getBottom() - t) - 43;
		int maxheight = username.getHeight();

		if (disy >= 0 && disy <= maxheight) {
			int currentAlpha = (int) (225 * disy / maxheight);
			setTitleAlpha(currentAlpha);
		} else if (disy < 0) {
			initTitleAlpha();
		}
	}

	@Override
	public void onTop() {

	}

	@Override
	public void onScroll() {

	}

	@Override
	public void onBottom() {
	}

	@Override
	public void onBackPressed() {
		// An open share popup is closed with its animation instead of leaving the page.
		if ((sharepopmenmnu != null && sharepopmenmnu.isShowing()))
			popmenuAnimationDissmiss();
		else
			super.onBackPressed();
	}

	private String getFromCompanyId() {
		// Looks up an open GroupHomePageActivity in the activity registry; null means positions
		// are not requested.
		Activity ac = ActivityRegistry.findActivity(GroupHomePageActivity.class);
		if (ac != null)
			return ((GroupHomePageActivity) ac).getCompany_id();
		return null;
	}

	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The flag belongs to this task instance; the select runs off the main thread and the
			// result is handed over in onPostExecute.
			if (!loading) {
				loading = true;
				userList = mClient.select();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}
	}

	private class AllLoadDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the viewed user from the local all-user table on a background thread; the
			// fields it sets are read in onPostExecute on the main thread.
			String myid = getCurrentUser().getId();
			OneUser ou = AllUserDBClient.get(mappContext, myid).getOnesUer(myid,
					useridstr);
			if (ou != null) {
				useravatorstr = ou.getAvatar();
				usernamestr = ou.getNickname();
				usercode = ou.getusercode();
				userpinyin = ou.getPinyin();
				usermobile = ou.getmobile();
				useravatar_large = ou.getAvatar_large();

				userjobstr = ou.getjob();
				usercompanystr = ou.getcompany();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The page is built only if the local table supplied a user code; otherwise it stays
			// hidden behind the progress bar.
			if (!isNull(usercode)) {
				SetUserinfo();
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SendMediaArticleActivity.PublishMediaEvent event) {
		// Runs on the main thread. Only one's own page counts new articles, and a non-numeric
		// count is left unchanged.
		if (!bmyself || mediaPersonalInfo == null)
			return;
		try {
			int count = Integer.parseInt(mediaPersonalInfo.getArticleNum()) + 1;
			mediaPersonalInfo.setArticleNum(String.valueOf(count));
			mediapublish.setText(count + " 发布");
		} catch (NumberFormatException e) {
		}
	}


	private void freshRedPoint() {
	}

	public void showOldGuide() {
	}

	private boolean isAssistant = false;

}
