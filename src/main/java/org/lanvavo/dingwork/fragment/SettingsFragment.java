/*
 * Drives the settings tab of the host FirstPageActivity. It shows the user's name, code and
 * avatar, the wallet and points figures, the authenticated companies and the media accounts, and
 * sends taps on each row to the matching activity, dialog or dial intent. Data come from three
 * places: the host activity (media account info and the info-layout flag), local databases and
 * preferences, and server requests. Each server request carries a numeric id that picks the branch
 * in the callBefore, callAfter, callBackForServerData, callBackForServerSucess and
 * callBackForServerFailed callbacks. A local broadcast receiver registered in onCreate and removed
 * in onDestroy reruns the matching refresh when profile, authentication, group or media data
 * change elsewhere, and onResume and onHiddenChanged repeat the visible refreshes.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.QrCodeEncoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BasePullFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.UpGrade;
import org.lanvavo.dingwork.activity.AboutActivity;
import org.lanvavo.dingwork.activity.AccountManageActivity;
import org.lanvavo.dingwork.activity.AdviceActivity;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.ExportActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.GroupPageActivity2;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.MyInfoActivity;
import org.lanvavo.dingwork.activity.MySchoolActivity;
import org.lanvavo.dingwork.activity.PersonCodeActivity;
import org.lanvavo.dingwork.activity.PhoneMsgSetActivity;
import org.lanvavo.dingwork.activity.RecommedAppsActivity;
import org.lanvavo.dingwork.activity.SettingsActivity;
import org.lanvavo.dingwork.activity.ShouceActivity;
import org.lanvavo.dingwork.activity.StatisticsActivity;
import org.lanvavo.dingwork.activity.WeChatAssistantActivity;
import org.lanvavo.dingwork.authentication.activity.CompanySummaryActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.ShareGroupFragment;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.Thanks;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.mediaaccount.activity.CreateGuideActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.activity.SendMediaArticleActivity;
import org.lanvavo.dingwork.mediaaccount.entity.CompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyOpened;
import org.lanvavo.dingwork.mediaaccount.entity.MediaItemInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.messagearrive.MyWalletListActivity;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rewardpoints.activity.RewardPointsActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.UICheckMethod;
import org.lanvavo.dingwork.view.PullRefreshView;
import org.lanvavo.dingwork.view.SharePopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Extends BasePullFragment and uses its rootView, getUser, getSysInitInfo, getDataFromServer,
 * progress-dialog and image helpers. The pull view and the authentication, company and media
 * blocks are only wired when bshowInfoLay is true.
 */
public class SettingsFragment extends	BasePullFragment {
	
	private RelativeLayout manage_export;
	private View manage_zxl;
	private View manage_setting;
	private View userinfolay;//修改个人信息
	private TextView telnumber;//客服电话
	private ImageView manage_userimg;//用户头像
	private ImageView qrcode;//二维码
	private TextView manage_username;//用户名
	private TextView manage_userjob;
	private TextView newexport;
	private EditText emailedittext;
	private AlertDialog dlg;
	private ImageView newimg;
	private String usercode;
	private String nickName;
	private String userId;
	private String userAvatar;
	private String userName;
	private View view;
	/**
	 * Main-thread handler that posts the 2.5-second auto-dismiss of the success dialog; onDestroy
	 * removes that callback so it cannot run after teardown.
	 */
	private android.os.Handler handler=new android.os.Handler();
	private LinearLayout manage_fankui;
	private View manage_help;
	private View helpsettx;
	private View settingsettx;
	private NestedScrollView	setting_scrollview;
	/**
	 * Reset to false in callAfterDataBack when request 378, the wallet fetch, finishes, whether it
	 * succeeded or failed.
	 */
	private boolean getting_wallet=false;
	private ImageView mPCDownloadNowIv;
	private RelativeLayout mPCDownloadNowRl;
	private SharePopupMenu mShareMenu;
	private LinearLayout inviteOther;
	private LinearLayout contactUsTel;
	private View group_add;

	/**
	 * Last value passed to onHiddenChanged. onResume reads it so that a hidden tab does not reload
	 * its wallet, points, media and company data.
	 */
	private boolean hidden;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity decides which layout is used. The assignment inside the condition
		// stores that choice in bshowInfoLay, which later gates the pull view, the authentication
		// check, the company list and the media rows. The layout id is set before super.onCreate
		// runs.
		if(bshowInfoLay=((FirstPageActivity)getActivity()).isBshowInfoLay()){
			setContentView(R.layout.frag_setting);
		}else{
			setContentView(R.layout.frag_setting_noinfo);
			// The layout without the info block also turns pulling off in the base class.
			setBasePullDisable(true);
		}
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because it writes into views such as manage_username that
		// findView fills.
		setuserinfo();
		setNo_show_cache_toast(true);
		
		// The new-version dot shows when BaseUtil.isNeedUpDate reports the server's latest version
		// as newer than the installed one. If the installed version name can't be read, "1.0" is
		// compared instead.
		String newver=getSysInitInfo().getSys_last_version();
		String nowver="1.0";
		try {
			nowver=ParamUtil.getVersionName(mappContext);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
		if(BaseUtil.isNeedUpDate(nowver, newver)){
			newimg.setVisibility(View.VISIBLE);
		}else{
			newimg.setVisibility(View.GONE);
		}
		
		// One local receiver listens for the six actions below and hands each to handleEvent. It
		// must be unregistered in onDestroy, which checks mReceiver first.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext); 
		mFilter = new IntentFilter("org.lanvavo.dingwork.changemyinfo");
		mFilter.addAction("org.lanvavo.dingwork.change.anthenticaiton");
		mFilter.addAction("org.lanvavo.dingwork.mygrouplist");
		mFilter.addAction("org.lanvavo.dingwork.creatgroup");
		mFilter.addAction("org.lanvavo.dingwork.mediaaccount.change");
		mFilter.addAction("org.lanvavo.dingwork.mediaaccount.getted");
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
			
		};
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		setrmmsgnum();
		
		log_w("setting");
		// Starts request 378. Its success branch fills wallet_txt and caches the value under
		// "coin_num_" plus the user id.
		get_my_wallet();
		if(bshowInfoLay){
			// The pull view starts with refreshing off; its move listener only drives the header
			// gradient and the host's own listener. The pullview child keeps a tag that points
			// back to the pull view.
			pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.frag_pull_view);
			rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
			pullRefreshView.setRefreshable(false);
			pullRefreshView.setOnMoveListener(onMoveListener);
			pullDownDistance = BaseUtil.dip2px(mappContext, 100.0F);
			pullRefreshView.setPullDownDistance(pullDownDistance);
		}

		if(bshowInfoLay){
			// Authentication state, media items and media rows load only with the info layout,
			// because those views belong to it.
			checkAuthentication();
			getAllMediaItems();
			setMediaLayouts();
		}

	}
	
	/**
	 * Keeps the export "new" badge in step with the preference "action.exportworks". If the badge
	 * is still showing but the flag is already set, a clear broadcast is sent first. The badge is
	 * then hidden for new users or once the flag is set, and shown otherwise.
	 */
	private void exportShowNew() {
		if (newexport.getVisibility() == View.VISIBLE) {
			if (PreferenceUtil.getBoolean2(getActivity(),
					"action.exportworks")) {
				send_clear_msg_brodcast();
			}
		}

		boolean visible = getUser().isNewUser()
				|| PreferenceUtil.getBoolean2(getActivity(),
						"action.exportworks");
		newexport.setVisibility(visible ? View.GONE : View.VISIBLE);

	}

	/**
	 * Sent through the activity as a global broadcast, not through LocalBroadcastManager, so
	 * receivers registered only with the local manager do not get it.
	 */
	private void send_clear_msg_brodcast() {
		Intent b = new Intent();
		b.setAction("org.lanvavo.dingwork.rmwork.msg.clear");
		getActivity().sendBroadcast(b);
	}
	
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	
	/**
	 * Dispatches the six registered actions. Every branch except changemyinfo touches views from
	 * the info layout, so those branches check bshowInfoLay first.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.changemyinfo".equals(action)) {
			setuserinfo();
		}else if("org.lanvavo.dingwork.change.anthenticaiton".equals(action)){
			if(bshowInfoLay)
				checkAuthentication();
		} else if ("org.lanvavo.dingwork.mygrouplist".equals(action)) {
			if(bshowInfoLay){
				getAllAuthedCompanys();
				setAllAuthedCompanys();
			}
		}else if("org.lanvavo.dingwork.mediaaccount.change".equals(action)){
			// A media change only asks the host to fetch the account again; redrawing is left to
			// the "getted" branch below.
			if(bshowInfoLay){
				((FirstPageActivity)getActivity()).getMediaaccount();
			}
		}else if("org.lanvavo.dingwork.mediaaccount.getted".equals(action)){
			if(bshowInfoLay){
				getAllMediaItems();
				setMediaLayouts();
			}
		}else if ("org.lanvavo.dingwork.creatgroup".equals(action)) {
			// Acts only when both media kinds were counted as opened and the new group has type 2.
			// The company flag is cleared; with the info layout, setMediaLayouts then recomputes
			// both flags from the group database and the media items.
			if(is_persion_opened && is_company_opened){
				Group company = intent.getParcelableExtra("addedgroup");
				if(company.getGroup_type() == 2){
					is_company_opened = false;
					if(bshowInfoLay)
						setMediaLayouts();
				}
			}
		}
	}
	
	/**
	 * The settings reminder dot stays until "action.usersethelp" is true, which the help click
	 * sets. Passing the host's own more-image count back to setmoreimg_num makes the host apply
	 * its current count again.
	 */
	private void checkhelptx(){
		if(!PreferenceUtil.getBoolean2(mappContext, "action.usersethelp")){
			settingsettx.setVisibility(View.VISIBLE);
		}else{
			settingsettx.setVisibility(View.GONE);
		}
		FirstPageActivity actFirstPage = (FirstPageActivity)getActivity();
		actFirstPage.setmoreimg_num(actFirstPage.getmoreimg_num());
	}
	
	/**
	 * Copies the nickname, avatar and user code from getUser into fields that setuseravatar and
	 * the header reuse. The name's maximum width leaves 204 dp for the rest of the header: at 1080
	 * px wide and density 3, 1080 - 612 = 468 px.
	 */
	public void setuserinfo(){
		User user = getUser();
		nickName = user.getNickname(); 
		userAvatar = user.getAvatar(); 
		usercode = user.getusercode();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float currdensity = dm.density;
		int maxwidth = dm.widthPixels - (int)(204 * currdensity);
		manage_username.setMaxWidth(maxwidth);
		manage_username.setText(nickName);
		String usercodetip=getResources().getString(R.string.user_card_code);
		// The user_card_code resource is a format string whose placeholder receives the user code.
		String codestr=String.format(usercodetip, usercode);
		manage_userjob.setText(codestr);
		setuseravatar();

	}

	/**
	 * With an avatar URL the rounded image is shown. Otherwise a colored oval with text takes its
	 * place, and the two views always swap visibility together.
	 */
	private void setuseravatar(){
		if (!isNull(userAvatar)) {
			manage_userimg.setVisibility(View.VISIBLE);
			color_avatar.setVisibility(View.GONE);
			loadImageround_all(userAvatar, manage_userimg,
					R.drawable.avator_up_img);
		}else{
			manage_userimg.setVisibility(View.GONE);
			color_avatar.setVisibility(View.VISIBLE);
			// The oval color comes from the last character of the user code: code "10237" gives 7
			// and bg_oval_7. A code of one character or none keeps "0".
			String nnn="0";
			int len=usercode.length();
			if(len>1){
				nnn=usercode.substring(len-1);
			}
			int usercodeint = Integer.parseInt(nnn);
			// Each digit from 0 to 9 selects its own oval drawable.
			switch(usercodeint){
			case 0:
				color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			}
			
			// The oval shows at most the last two characters of the nickname, so "abcd" shows "cd"
			// and "ab" stays "ab".
			String name_str=nickName;
			int lengthnumb = name_str.length();
			if (lengthnumb > 2){
				name_str = name_str.substring(lengthnumb - 2);
			}
			avatar_name.setText(name_str);
		}
	}
	
	// 提示弹出框
	private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {
		// Install button: builds the saved package path from the preferences "saveappdir" and
		// "saveappname" and opens it with the package-archive MIME type. NEW_TASK is added because
		// the activity is started from the application context.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			String appdir = PreferenceUtil.getString2(mappContext,"saveappdir");
			String appsavename=PreferenceUtil.getString2(mappContext,"saveappname");
			File savefile = new File(appdir, appsavename);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(savefile),"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mappContext.startActivity(i);
		}
	};
	
	/**
	 * Dismiss-only button, passed as the cancel action of both optional-update dialogs in
	 * checkupgrade.
	 */
	private DialogInterface.OnClickListener cancellisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Dismisses the dialog and then finishes the host activity.
	 */
	private DialogInterface.OnClickListener finishlisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			getActivity().finish();
		}
	};

	@Override
	public void onDestroy() {
		// Removes the pending dialog dismiss, then unregisters the local receiver before the base
		// teardown runs.
		try {
			if (null != handler && null != runnable) {
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
		}

		if (null != mReceiver) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        this.hidden=hidden;
		if(!hidden){

			setrmmsgnum();
			setwalletTxt();
			
			initHeadData();
			getScore();
			if(bshowInfoLay){
				getAllAuthedCompanys();
				setAllAuthedCompanys();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// The export badge, the help dot and the creation animation run on every resume. Data
		// reloads run only when the tab is not hidden, because a hidden fragment is still resumed
		// along with its activity.
		if(!this.hidden){
			setrmmsgnum();
			setwalletTxt();
		}
		
		exportShowNew();
		checkhelptx();
		
		animateUpFromCreat();
		
		if(!this.hidden){
			
			initHeadData();
			getScore();
			if(bshowInfoLay){
				getAllAuthedCompanys();
				setAllAuthedCompanys();
			}
		}
	}

	/**
	 * 查找view
	 */
	@Override
	protected void findView() {
		// Binds the view fields that setListener and the refresh methods use, looking each up by
		// id in whichever layout onCreate chose.
		setting_scrollview =(NestedScrollView) rootView.findViewById(R.id.setting_scrollview);
		userinfolay = rootView.findViewById(R.id.userinfolay);
		manage_userimg = (ImageView) rootView.findViewById(R.id.manage_userimg);
		manage_username = (TextView) rootView.findViewById(R.id.manage_username);
		manage_userjob = (TextView) rootView.findViewById(R.id.manage_userjob);
		manage_export = (RelativeLayout) rootView.findViewById(R.id.manage_export);
		manage_zxl = rootView.findViewById(R.id.manage_zxl);
		manage_setting = rootView.findViewById(R.id.manage_setting);
		telnumber = (TextView) rootView.findViewById(R.id.telnumber);
		newexport = (TextView) rootView.findViewById(R.id.newexport);
		color_avatar = rootView.findViewById(R.id.color_avatar);
		color_img = (ImageView) rootView.findViewById(R.id.color_img);
		avatar_name = (TextView) rootView.findViewById(R.id.avatar_name);
		newimg=(ImageView) rootView.findViewById(R.id.newimg);
		manage_fankui=(LinearLayout) rootView.findViewById(R.id.manage_fankui);
		manage_shouce=(LinearLayout) rootView.findViewById(R.id.manage_shouce);
		manage_help=rootView.findViewById(R.id.manage_help);
		helpsettx=rootView.findViewById(R.id.helpsettx);
		settingsettx=rootView.findViewById(R.id.settingsettx);
		qrcode = (ImageView) rootView.findViewById(R.id.qrcode);
		qrcodeLl = (LinearLayout) rootView.findViewById(R.id.qrcodeLl);
		group_add=rootView.findViewById(R.id.group_add);
		customer_service_start = (ImageView) rootView.findViewById(R.id.customer_service_start);
		contactUsTel = (LinearLayout) rootView.findViewById(R.id.contact_us_tel_layout);
		inviteOther = (LinearLayout) rootView.findViewById(R.id.setting_invite);
		contactUsWechat = (LinearLayout) rootView.findViewById(R.id.contact_us_wechat);
		manage_wallet=rootView.findViewById(R.id.manage_wallet);
		wallet_txt=(TextView)rootView.findViewById(R.id.wallet_txt);
		manage_jubao=rootView.findViewById(R.id.manage_jubao);
		manage_ddxy=rootView.findViewById(R.id.manage_ddxy);
		collegeHotlineLayout =(LinearLayout) rootView.findViewById(R.id.college_hotline_layout);
		collegeHotlineTx = (TextView) rootView.findViewById(R.id.college_hotline);

		gradientTopView = rootView.findViewById(R.id.gradientTopView);
		contentView = rootView.findViewById(R.id.contentView);
		manageAuthenticationIv = (ImageView) rootView.findViewById(R.id.manageAuthenticationIv);
		growthValueIv = (ImageView) rootView.findViewById(R.id.growthValueIv);

		manage_jf= (LinearLayout) rootView.findViewById(R.id.manage_jf);
		jf_txt= (TextView) rootView.findViewById(R.id.jf_txt);
		tv_djq= (TextView) rootView.findViewById(R.id.tv_djq);

		mPCDownloadNowRl = (RelativeLayout) rootView.findViewById(R.id.pc_download_now_rl);
		mPCDownloadNowIv = (ImageView) rootView.findViewById(R.id.pc_download_now_tip_iv);
		company_lay = (LinearLayout) rootView.findViewById(R.id.company_lay);
		media_lay = (LinearLayout) rootView.findViewById(R.id.media_lay);
		mediaguide = (ImageView) rootView.findViewById(R.id.iv_mediaguide);
		zhapiantip = rootView.findViewById(R.id.zhapiantip);
	}
	 /**
	  * Only asks the host to fetch the media account; this method draws nothing itself.
	  */
	 private void initHeadData() {
			FirstPageActivity firstPageActivity=(FirstPageActivity) getActivity();
			firstPageActivity.getMediaaccount();
		}
	/**
	 * 设置监听
	 */
	@Override
	protected void setListener() {
		// A single listener serves every row and branches on the view id. The rows it handles are
		// registered after the switch.
		OnClickListener onClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.manage_export:{
						// Opens export and records an analytics event with entry "more".
						Intent intent = new Intent(mappContext, ExportActivity.class);
						startActivity(intent);
						HashMap<String, String> url_map = new HashMap<String, String>();
						url_map.put("entry", "more");
						MobclickAgent.onEvent(mappContext, "export_excel",
								url_map);
					}
					break;
					case R.id.manage_zxl:{
						Intent intent = new Intent(mappContext, StatisticsActivity.class);
						startActivity(intent);
					}
					break;
					case R.id.manage_setting:{
						Intent intent = new Intent(mappContext, SettingsActivity.class);
						startActivity(intent);
					}
					break;
					case R.id.manage_help:{
						// Help goes to the message-settings guide on the listed system skins and
						// manufacturers, and to a device-specific help page on one other
						// manufacturer. Every other device gets the general help page with type
						// 100.
						boolean bphonemsgset = false;
						boolean bopened = false;
						String manufacturer = Build.MANUFACTURER;
						// 这些系统先进入消息设置引导，三星打开专用帮助页
						if (UICheckMethod.isMIUI() || UICheckMethod.isMeizuFlymeOS() || UICheckMethod.isEMUI()
								|| "LeMobile".equals(manufacturer) || "oppo".equalsIgnoreCase(manufacturer)
								|| "vivo".equalsIgnoreCase(manufacturer)) {
							bphonemsgset = true;
						} else if ("samsung".equalsIgnoreCase(manufacturer)) {
							Intent helpintent = new Intent(mappContext, ShouceActivity.class);
							try {
								// The device help URL joins the web root with the current version
								// name. If the version can't be read, nothing opens here, bopened
								// stays false, and the general page is used below.
								String version = ParamUtil.getVersionName(mappContext);
								helpintent.putExtra("urlpath", getSysInitInfo().getSys_web_root()
										+ "taste.php?m=Mobilesetting&a=help&device=samsung&v=" + version);
								helpintent.putExtra("type", 18);
								startActivity(helpintent);
								bopened = true;
							} catch (PackageManager.NameNotFoundException e) {
							}
						}
						if (bphonemsgset) {
							Intent intent = new Intent(mappContext, PhoneMsgSetActivity.class);
							startActivity(intent);
						} else if (!bopened) {
							Intent intent = new Intent(mappContext, ShouceActivity.class);
							intent.putExtra("type", 100);
							startActivity(intent);
						}
						// Marks help as seen and hides the reminder dot straight away.
						PreferenceUtil.putBoolean2(mappContext, "action.usersethelp", true);
						checkhelptx();
					}
					break;
					case R.id.customer_service_start:{
						startCustomerService();
					}
					break;
					case R.id.manage_shouce:
						// This intent is declared in this case and reused by later cases, which
						// Java allows because case labels share one block scope.
						Intent intent = new Intent(mappContext, ShouceActivity.class);
						intent.putExtra("type", 200);
						startActivity(intent);
						break;
					case R.id.userinfolay:
						intent = new Intent(mappContext, MyInfoActivity.class);
						intent.putExtra("formset", true);
						// Request code 1 is matched in onActivityResult, which refreshes the name
						// and avatar when the profile screen reports a change.
						startActivityForResult(intent, 1);
						break;
					case R.id.manage_about:
						intent = new Intent(mappContext, AboutActivity.class);
						startActivity(intent);
						break;
					case R.id.manage_recommend:{
						intent = new Intent(mappContext,
								RecommedAppsActivity.class);
						startActivity(intent);
					}
					break;
					case R.id.manage_pingjia:{
						try {
							// Opens the store listing for this package through the market scheme.
							// If no app handles the scheme, a toast asks for a market instead.
							String str = "market://details?id="+ mappContext.getPackageName();
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse(str));
							startActivity(marketIntent);
						} catch (ActivityNotFoundException anfe) {
							ToastUtil.showToast(mappContext, R.string.need_market);
						}
					}
					break;
					case R.id.manage_seriessoft:{
						checkupgrade();
					}
					break;
					case R.id.manage_cleancache:{
						clear();
					}
					break;
					case R.id.manage_accountmang:{
						intent = new Intent(mappContext, AccountManageActivity.class);
						startActivity(intent);
					}
					break;
					case R.id.qrcode:
					case R.id.qrcodeLl:
						intent = new Intent(getActivity(), PersonCodeActivity.class);
						startActivity(intent);
						break;
					case R.id.manage_userimg:
						gotomyhomepage();
						break;
					case R.id.group_add:
                        get_group_feedback();
						break;
					case R.id.telnumber:
					case R.id.contact_us_tel_layout:
						// Dials the service phone from the system init info. ACTION_DIAL only
						// prefills the number, so no call permission is involved.
						Intent intent1 = new Intent("android.intent.action.DIAL", Uri.parse(new StringBuilder().append("tel:").append(getSysInitInfo().getSys_service_phone()).toString()));
						getActivity().startActivity(intent1);
						break;
					case R.id.setting_invite:
						shareInviteFragment();
						MobclickAgent.onEvent(mappContext,"view_invite");
						break;
					case R.id.contact_us_wechat:
						intent = new Intent(getContext(), WeChatAssistantActivity.class);
						startActivity(intent);
						break;
					case R.id.manage_ddxy:
						intent = new Intent(getContext(), MySchoolActivity.class);
						startActivity(intent);
						break;
					case R.id.manage_wallet:
						intent = new Intent(getContext(), MyWalletListActivity.class);
						startActivity(intent);
						break;
					case R.id.manage_jubao:
						intent = new Intent(mappContext,
								AdviceActivity.class);
						startActivity(intent);
						break;

					case R.id.college_hotline:
					case R.id.college_hotline_layout:
						// The college hotline number is read back from its own TextView.
						Intent intent2 = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + collegeHotlineTx.getText()));
						getActivity().startActivity(intent2);
						break;
					case R.id.growthValueIv: {
						Intent i = new Intent(getContext(), CommonWebActivity.class);
						i.putExtra("weburl", "http://web.company.example/growing/v1/#/");
						startActivity(i);
					}
					break;
					case R.id.manage_jf:{
						Intent i = new Intent(getActivity(), RewardPointsActivity.class);
						startActivity(i);
						// Records that the points guide has been seen once the points screen is
						// opened.
						if (!PreferenceUtil.getBoolean2(mappContext,"hasshowjfguide")) PreferenceUtil.putBoolean2(mappContext,"hasshowjfguide", true);
					}
					break;
					case R.id.zhapiantip:
						zhapian_dialog();
						break;
				}
			}
		};
		// The service phone text comes from the same init info that the dial case uses.
		telnumber.setText(getSysInitInfo().getSys_service_phone());
		telnumber.setOnClickListener(onClickListener);
		userinfolay.setOnClickListener(onClickListener);
		qrcode.setOnClickListener(onClickListener);
		qrcodeLl.setOnClickListener(onClickListener);
		growthValueIv.setOnClickListener(onClickListener);
		manage_export.setOnClickListener(onClickListener);
		manage_zxl.setOnClickListener(onClickListener);
		manage_setting.setOnClickListener(onClickListener);
		manage_wallet.setOnClickListener(onClickListener);
		manage_jubao.setOnClickListener(onClickListener);
		manage_ddxy.setOnClickListener(onClickListener);
		zhapiantip.setOnClickListener(onClickListener);
		manage_fankui.setOnClickListener(onClickListener);
		manage_shouce.setOnClickListener(onClickListener);
		manage_help.setOnClickListener(onClickListener);
		contactUsTel.setOnClickListener(onClickListener);
		group_add.setOnClickListener(onClickListener);
		customer_service_start.setOnClickListener(onClickListener);
		inviteOther.setOnClickListener(onClickListener);
		contactUsWechat.setOnClickListener(onClickListener);
		collegeHotlineLayout.setOnClickListener(onClickListener);
		collegeHotlineTx.setOnClickListener(onClickListener);
		manage_jf.setOnClickListener(onClickListener);
		// manage_about has no field, so it is bound directly by id.
		rootView.findViewById(R.id.manage_about).setOnClickListener(onClickListener);

		//PC下载引导点击事件
		mPCDownloadNowRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the PC download row hides its tip image and opens the download page in
				// the web activity.
				mPCDownloadNowIv.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(),
						CommonWebActivity.class);
                intent.putExtra("weburl", "http://web.company.example/dingtoutiao/pcdetail.html?type=3");
                getActivity().startActivity(intent);
			}
		});
	}
	private void startCustomerService(){
		// Opens a private chat through the application, using the fixed id and display name given
		// here.
		DingdingApplication.startPrivateChat(this.getActivity(), "5959", "小助萌萌哒");//设置里面的客服功能
	}
	private void checkAuthentication(){
		// Request 452 posts the user id. Its raw response is read in callBackForServerData, where
		// code 0 shows the authentication badge; the BaseResult parsed here is not what sets the
		// badge.
		HashMap<String,String> params = new HashMap<>();
		params.put("uid",getUser()==null?null:getUser().getId());
		getDataFromServer(new HttpRequest(452,"https://dd.company.example/aliauth/check.php",params) {
			@Override
			public Object parse(JSONObject jData) throws DataParseException {
				return new BaseResult(jData);
			}
		});
	}
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Requests 159 (export) and 437 (feedback group) block the screen with a progress dialog;
		// callAfterDataBack closes it for the same two ids.
		int type = request.getId();
		switch (type){
			case 159:
			case 437:
			showProgressDialog("请稍后");
				break;
		}
	}
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// For 378 this clears getting_wallet after success or failure; for 159 and 437 it closes
		// the dialog that callBeforeDataBack opened.
		int type = request.getId();
		switch (type){
			case 378:
				getting_wallet=false;
				break;
			case 159:
			case 437:
				cancelProgressDialog();
				break;
		}
	}
	@Override
	public void callBackForServerData(HttpRequest request, String strVal) {
		// Handles the raw response text, keyed by request id.
		int type = request.getId();
		switch (type){
			case 558:
				try {
					JSONObject jb = new JSONObject(strVal);
					jb.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 452:
				try {
					JSONObject jsonObject=new JSONObject(strVal);
					// A missing or null code stays -1 and hides the badge.
					int code=-1;
					if(!jsonObject.isNull("code")){
						code=jsonObject.getInt("code");
					}
					log_i("--------------------------------------code:"+code);
					if(code==0){
						manageAuthenticationIv.setVisibility(View.VISIBLE);
					}else{
						manageAuthenticationIv.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Parsed results by request id; the casts match the MResult types built in the matching
		// request's parse method.
		int type = request.getId();
		switch (type){
			case 159:
				success_dialog();
				break;
			case 167:{
				// Joins the nicknames with "@~" and cuts off the trailing separator, so names a
				// and b give "a@~b". The string is stored as "thankslist" and a local broadcast
				// announces it.
				MResult<Thanks> mthanks = (MResult<Thanks>) result;
				String thanksstr = "";
				for (Thanks thanks : mthanks.getObjects()) {
					thanksstr = thanksstr + thanks.getnickname() + "@~";
				}
				thanksstr = thanksstr.substring(0, thanksstr.length() - 2);
				PreferenceUtil.putString2(mappContext, "thankslist", thanksstr);
				Intent intent = new Intent("org.lanvavo.dingwork.thankslist");
				broadcastManager.sendBroadcast(intent);
			}
			break;
			case 378:{
				// Only the first DingCoin is read. A zero balance keeps "0.00" and any other value
				// goes through BaseUtil.formatDouble3. The shown value is cached per user so
				// setwalletTxt can restore it without a request.
				MResult<DingCoin> mr=(MResult<DingCoin>) result;
				DingCoin dc=mr.getObjects().get(0);
				String value="0.00";
				try{
					double temp=Double.parseDouble(dc.getCoin_num());
					if(temp==0){
					}else{
						value=BaseUtil.formatDouble3(temp);

						wallet_txt.setText(value);
					}
					wallet_txt.setText(value);
					String module_rights_key="coin_num_"+getUser().getId();
					PreferenceUtil.putString2(getActivity(), module_rights_key, value);
				}catch (NumberFormatException e){

				}
			}
			break;
			case 437:{
				// The feedback group opens its home page when the local databases show the user in
				// it. Otherwise it opens the public page, with the avatar and group code needed
				// for joining.
				MResult<Group> mgroup = (MResult<Group>) result;
				Group mygroup = mgroup.getObjects().get(0);
				boolean isAdded = isGroupAdded(getActivity(), getUser().getId(),
						mygroup.getGroup_id());
				Intent intent = new Intent();
				if (isAdded) {
					intent.setClass(getActivity(), GroupHomePageActivity.class);
					intent.putExtra("groupidstr", mygroup.getGroup_id());
					intent.putExtra("groupnamestr", mygroup.getNickname());
					intent.putExtra("type", 0);
				} else {
					intent.setClass(getActivity(), GroupPageActivity2.class);
					intent.putExtra("groupavatorstr", mygroup.getgroup_avatar());
					intent.putExtra("groupnamestr", mygroup.getNickname());
					intent.putExtra("groupidstr", mygroup.getGroup_id());
					intent.putExtra("groupcode", mygroup.getGroup_usercode());
					intent.putExtra("type", 0);
				}
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Only the two blocking requests show the server message on failure.
		int type = request.getId();
		switch (type){
			case 159:
			case 437:
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
		}
	}

	// 选择返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK returns before super is called.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			// Only a true "changed" extra reloads the nickname and avatar from getUser. The user
			// code and the name width set in setuserinfo are left as they were.
			boolean bchanged = data.getBooleanExtra("changed", false);
			if (bchanged) {
				User user = getUser();
				nickName = user.getNickname(); 
				userAvatar = user.getAvatar(); 
				setuseravatar();
				manage_username.setText(nickName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies the current user's profile fields into extras for the home page.
	 */
	private void gotomyhomepage(){
		Intent intent;
		intent = new Intent(mappContext, HomePageActivity.class);
		User user = getUser();
		intent.putExtra("useravatorstr", user.getAvatar());
		intent.putExtra("useravatar_large", user.getAvatarbig());
		intent.putExtra("usernamestr", user.getNickname());
		intent.putExtra("useridstr", user.getId());
		intent.putExtra("usercode", user.getusercode());
		intent.putExtra("userjob", user.getUserjob());
		intent.putExtra("usercompany", user.getcompany());
		startActivity(intent);
	}
	
	/**
	 * Compares the installed and latest versions and shows a toast when there is nothing newer. A
	 * forced update ("1" in sys_must_update) and an optional one each first look for a downloaded
	 * package of the latest version and offer to install it. If the recorded version matches but
	 * the file is gone, "loadversion" is reset to "1.0.0" and the download dialog is shown
	 * instead.
	 */
	private  void checkupgrade(){
		SysInitInfo sys=getSysInitInfo();
	    String newestver=sys.getSys_last_version();
		String nowver="1.0";
		try {
			nowver=ParamUtil.getVersionName(mappContext);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
		boolean bshowupgrade=BaseUtil.isNeedUpDate(nowver, newestver);
		if(!bshowupgrade){
			ToastUtil.showToast(mappContext, "已经是最新版本了!");
		}else {
			boolean istoshowmust=false;
			if("1".equals(sys.getSys_must_update())&&bshowupgrade){
				istoshowmust=true;
			}

			if(istoshowmust){
				UpGrade updata=new UpGrade(getActivity());
				String update_versionname=PreferenceUtil.getString2(mappContext,"loadversion");
				if(newestver.equals(update_versionname)){
					// Forced path: the saved file is located from the separate directory and name
					// preferences.
					String appdir = PreferenceUtil.getString2(mappContext, "saveappdir");
					String appsavename=PreferenceUtil.getString2(mappContext,"saveappname");
					File savefile = new File(appdir, appsavename);
					if(savefile.exists()){
						updata.alertmust_2(sys.getupdate_log(), sys.getpackage_filesize());
						return;
					}else{
						PreferenceUtil.putString2(mappContext, "loadversion", "1.0.0");
					}
				}
				updata.alertmust(sys.getupdate_log(),sys.getpackage_filesize(),sys.getandroid_update_url());
			}
			else if(bshowupgrade){
				UpGrade updata=new UpGrade(getActivity());
				String update_versionname=PreferenceUtil.getString2(mappContext,"loadversion");
				if(newestver.equals(update_versionname)){
					// Optional path: the saved file is located from the single full-path
					// preference "loadnewversionpath".
					String appsavefullname = PreferenceUtil.getString2(mappContext, "loadnewversionpath");
					File savefile = new File(appsavefullname);
					if(savefile.exists()){
						updata.alert3(installisener, cancellisener, getSysInitInfo().getupdate_log(),sys.getpackage_filesize(),sys.getandroid_update_url());
						return;
					}else{
						PreferenceUtil.putString2(mappContext, "loadversion", "1.0.0");
					}
				}
				updata.alert2(cancellisener, sys.getupdate_log(),sys.getpackage_filesize(),sys.getandroid_update_url(),newestver);
			}
		}
	}
	
	private void export_excel() {
		// Posts request 159 with the token and the email; on success the auto-dismissing success
		// dialog appears. An empty email stops early with a toast.
		String email=emailedittext.getText().toString();
		if(isNull(email)){
			ToastUtil.showToast(mappContext, "请输入邮箱!");
			return ;
		}
		String url=addSysWebService("system_service.php?action=export_excel");
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("token", getToken());
		map.put("email", email);
		HttpRequest req=new HttpRequest(159,url,map) {
			@Override
			public Object parse(JSONObject jData) throws DataParseException {
				return new MResult<BaseResult>(jData){
					@Override
					public BaseResult parse(JSONObject jData)
							throws DataParseException {
						return new BaseResult(jData);
					}
				};
			}
		};
		getDataFromServer(req);
	}

	/**
	 * Created in clear() on the main thread, so handleMessage runs there and can close the
	 * progress dialog once the worker thread has finished.
	 */
	private class ClearHandler extends Handler{
		Context context;
		public ClearHandler(Context context){
			this.context=context;
		}
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			ToastUtil.showToast(context,"清除完成。");
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Clears the image loader's memory and disk caches on a new thread because disk clearing does
	 * file work. The worker then signals ClearHandler to close the dialog and show the toast.
	 */
	private void clear(){
		final ClearHandler handler=new ClearHandler(mappContext);
		showProgressDialog("请稍后");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Posted 2500 ms after success_dialog opens; it dismisses whichever dialog dlg holds by then.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(dlg!=null) dlg.dismiss();
		}
	};
	protected void zhapian_dialog(){
		// Shows the fraud warning dialog. The custom layout is set after show(), once the dialog's
		// window exists.
		dlg = new AlertDialog.Builder(getActivity(),R.style.defdialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_zhapian);
		TextView message = (TextView) window.findViewById(R.id.msg);
		String content = "近期接到用户反馈，有不法分子利用网络交友的方式，通过诱导投资赌博，骗取钱财。\n在此，盯盯提醒广大的用户朋友注意：";
		SpannableString ss = new SpannableString(content);
		message.setText(ss);
	}
	protected void success_dialog(){
		// Cannot be closed by tapping outside; the posted runnable closes it after 2.5 s.
		dlg = new AlertDialog.Builder(getActivity(),R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.toast_my);
		handler.postDelayed(runnable, 2500);
	}
	
	private boolean joinQQGroup(String key) {
	    // Appends the key to an already-encoded URL inside a deep link. Returns false when
	    // starting the link throws, for example when no app handles it.
	    Intent intent = new Intent();
	    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
	    // 此Flag可根据具体产品需求自定义
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    try {
	        startActivity(intent);
	        return true;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	private void shareInviteFragment() {
		// Builds the invite share sheet. Both myuid and userCode carry the user id, and the SMS
		// button and platform callbacks are handled by the two listeners below.
		ShareGroupFragment sharefragment = new ShareGroupFragment();
		Bundle bundle = new Bundle();
		bundle.putString("myname", getUser().getNickname());
		bundle.putString("myuid", getUser().getId());
		bundle.putString("type", "invite");
		bundle.putString("userCode", this.getUser().getId());
		bundle.putString("userName", this.getUser().getNickname());
		bundle.putString("rootUrl", this.getSysInitInfo().getSys_web_root());
		sharefragment.setArguments(bundle);
		sharefragment.setDdonClickListener(ddshreonClickListener);
		sharefragment.setmCustomActionListener(mplatformActionListener);
		sharefragment.show(getActivity().getSupportFragmentManager(), "ShareInviteFragment");
	}
	private OnClickListener ddshreonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The smsto URI has an empty recipient, so the messaging app opens with only the body
			// filled: the formatted invite title followed by the invite content.
			Uri smsToUri = Uri.fromParts("smsto","",null);
			// 创建Intent
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			// 设置短信的内容
			String shareTitle = getResources().getString(R.string.share_invite_tile);
			String dname=String.format(shareTitle, getUser().getNickname());
			String shareContent = dname+ getResources().getString(R.string.share_invite_content);
			intent.putExtra("sms_body",shareContent);
			// 设置Intent的Flag
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Two events under the same id record both the entry and the success for the SMS
			// channel in one tap.
			HashMap<String, String> sms = new HashMap<>();
			sms.put("entry", "message");
			MobclickAgent.onEvent(mappContext, "share_invite", sms);
			HashMap<String, String> sms2 = new HashMap<>();
			sms2.put("success", "message");
			MobclickAgent.onEvent(mappContext, "share_invite", sms2);
		}
	};

	/**
	 * Only completion is tracked. Three platform names map to their own analytics labels; errors,
	 * cancels and other platforms record nothing.
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
		}

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			String platformName = platform.getName();
			if ("QQ".equals(platformName)) {
				HashMap<String, String> wechat = new HashMap<>();
				wechat.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "share_invite", wechat);
			} else if ("Wechat".equals(platformName)) {
				HashMap<String, String> wechat = new HashMap<>();
				wechat.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "share_invite", wechat);

			} else if ("WechatMoments".equals(platformName)) {
				HashMap<String, String> wechatMoment = new HashMap<>();
				wechatMoment.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_invite", wechatMoment);
			}
		}

		@Override
		public void onCancel(Platform platform, int i) {
		}
	};

	public boolean hideInviteMenu(){
		// Returns true when it closed a menu that was showing, so a caller can treat the action as
		// handled, and false when no menu was showing.
		if(mShareMenu!=null && mShareMenu.isShowing()){
			mShareMenu.dissmiss();
			return true;
		}else {
			return false;
		}
	}

	private void creatteamdialog(String joinurl,String avatar){

		// Draws a QR code of joinurl into the dialog with the size arguments 165 and 37. Encoding
		// failures are only logged and leave the image empty, and the avatar loads only when it is
		// non-empty.
		dlg = new AlertDialog.Builder(getActivity(),R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_teamqrcode);
		ImageView iv_qr_image = (ImageView) window.findViewById(R.id.iv_qr_image);
		ImageView useravatar	=	(ImageView) window.findViewById(R.id.avatar);
		TextView temptxt=(TextView)window.findViewById(R.id.temptxt);
		temptxt.setText("扫一扫，加我为盯友");

		String codestr=joinurl;
		try {
			// The string is turned into default-charset bytes and decoded back as UTF-8 before it
			// is encoded.
			codestr=new String(codestr.getBytes(),"utf-8");
			Bitmap bitmap = QrCodeEncoder.createQrCode(codestr,165,37);
			iv_qr_image.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(!isNull(avatar)){
			loadRoundImage(avatar, R.drawable.small_launcher, useravatar);
		}
	}

	private void get_my_wallet(){
		// Request 378 sends the token and the version string, and each returned object is parsed
		// as a DingCoin.
		String url=addSysWebService("system_service.php?action=get_my_wallet");

		HashMap<String, String> map = new HashMap<String,String>();
		map.put("token", getToken());
		map.put("v", getVersionString());
		getDataFromServer(new HttpRequest(378,url,map) {
			@Override
			public Object parse(JSONObject jData) throws DataParseException {
				return new MResult<DingCoin>(jData){

					@Override
					public DingCoin parse(JSONObject jData) throws DataParseException {
						return new DingCoin(jData);
					}
				};
			}
		});
	}
	private void setwalletTxt(){
		// Restores the balance cached by the 378 success branch, or clears the text when nothing
		// was cached for this user.
		String module_rights_key="coin_num_"+getUser().getId();
		String value =PreferenceUtil.getString2(getActivity(), module_rights_key);
		if(!isNull(value)){
			wallet_txt.setText(value);
		}else{
			wallet_txt.setText("");
		}
	}
	private void get_group_feedback(){
		// Request 437 fetches the feedback group; its success branch decides which group page to
		// open.
		String url=addSysWebService("system_service.php?action=get_feedback_group");

		HashMap<String, String> map = new HashMap<String,String>();
		map.put("token", getToken());
		HttpRequest req=new HttpRequest(437,url,map){
			@Override
			public Object parse(JSONObject jData)
					throws DataParseException {
				return 	new MResult<Group>(jData){
					@Override
					public Group parse(JSONObject jData)
							throws DataParseException {
						return new Group(jData);
					}
				};
			}
		};
		getDataFromServer(req);
	}
	
	//下拉刷新控件设置
	private void setPullViewsStatus(int distanceY) {
		setGradientTopView(distanceY);
	}

	/**
	 * Forwards the pull distance and the release to the host's own listener, then tints the header
	 * gradient. On release the gradient resets to 0 and hideMe runs.
	 */
	private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {
		/**
		 * 移动距离
		 *
		 * @param move
		 */
		@Override
		public void onMove(int move) {

			FirstPageActivity activity=(FirstPageActivity) getActivity();
			activity.getOnMoveListener().onMove(move);
			setPullViewsStatus(move);
		}

		/**
		 * 按下刷新动画完成事件
		 */
		@Override
		public void onDown() {
			FirstPageActivity activity=(FirstPageActivity) getActivity();
			activity.getOnMoveListener().onDown();
			//重置背景
			setGradientTopView(0);
			hideMe();
		}

		@Override
		public void onRefreshFinish() {

		}
	};

	
	private boolean isGroupAdded(Context context, String myuid, String groupid) {
		// True only when the group id is in the user's group-list database and the user database
		// also reports membership. A null or empty id set gives false.
		Log.d("tag", "groupid==>" + groupid);
		GroupListDBClient db = GroupListDBClient.get(context);
		Set<String> groupids = db.selectall_id(myuid);
		if (groupids == null || groupids.size() <= 0) {
			return false;
		} else {
			Iterator<String> itid = groupids.iterator();
			while (itid.hasNext()) {
				String groupidtemp = itid.next();
				if (groupidtemp != null && groupidtemp.equals(groupid)) {
					AllUserDBClient db_user = AllUserDBClient.get(context,
							myuid);
					return db_user.isInGroup(myuid, groupid);
				}
			}
			return false;
		}
	}
	
	//我的金币
	private void getScore() {
		// Fetches the points balance through NetWorkBuilder with request id 0, outside this
		// fragment's id switch. A positive amount is shown with the currency suffix and the
		// voucher tag; zero or less shows the task prompt instead. A failure leaves both views
		// unchanged.
		HashMap<String, String> parautm = new HashMap<>();
		parautm.put("user_id", getUser().getId());
		NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "http://flow.company.example/integral/index/getIntegral", parautm) {
			@Override
			public Object parse(JSONObject jData) throws DataParseException {
				return BaseResult_New.fromJsonObject(jData.toString(), org.lanvavo.dingwork.rewardpoints.entity.Message.class);
			}
		}, new AbsNetWorkCallBack<org.lanvavo.dingwork.rewardpoints.entity.Message>() {

			@Override
			public void onFailure(HttpRequest request, BaseResult_New baseResult) {

			}

			@Override
			public void onSuccess(HttpRequest request, org.lanvavo.dingwork.rewardpoints.entity.Message data) {
				if (Double.valueOf(data.getIntegral()) > 0) {
					jf_txt.setText(data.getIntegral() + "元");
					tv_djq.setVisibility(View.VISIBLE);
				} else {
					jf_txt.setText("做任务赚钱");
					tv_djq.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Orders groups by sort_time, ascending, using String.compareTo. For example, "100" sorts
	 * before "200", and equal strings return 0. The comparison goes character by character, so
	 * only strings of equal length and format sort as their values would.
	 */
	private class Company_sort implements Comparator<Group>{
		@Override
		public int compare(Group lhs, Group rhs) {
			String lst = lhs.getSort_time();
			String rst = rhs.getSort_time();
			if (rst.compareTo(lst) > 0) {
				return -1;
			} else if (rst.compareTo(lst) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	private void getAllAuthedCompanys() {
		// Loads the user's companies and keeps only those that meet three conditions:
		// authentication_state is 3, the user is the authenticating owner or has power in the user
		// database, and add_at is present. add_at is copied into sort_time of each kept group for
		// Company_sort.
		GroupListDBClient db_grouplist = GroupListDBClient.get(mappContext);
		comapnys = db_grouplist.getAllCompany(getUser().getId());
		if(comapnys==null||comapnys.size()==0){
			return;
		}
		String myid = getUser().getId();
		Iterator<Group> it = comapnys.iterator();
		
		AllUserDBClient db_user = AllUserDBClient.get(mappContext, myid);
		
		while(it.hasNext()){
			Group group = it.next();

			if (group.getAuthentication_state() != 3){
				it.remove();
				continue;
			}
			
			boolean bisowner=false;
			boolean bhaspower=false;
			// Ownership compares the user id with authentication_uid as text, so the database
			// lookup runs only for non-owners.
			if( myid.equals(String.valueOf(group.getAuthentication_uid())) )
				bisowner = true;
			if(!bisowner ){
				bhaspower = db_user.hasPower(myid, group.getGroup_id());
			}
			if ((!bhaspower) && (!bisowner)) {
				it.remove();
				continue;
			}

			if (group.getAdd_at() == null) {
				it.remove();
				continue;
			} else {
				group.setSort_time(group.getAdd_at());
			}
		}
		if(comapnys!=null&&comapnys.size()>0)Collections.sort(comapnys, comparator_company_time);
	}

	/**
	 * Filled and sorted by getAllAuthedCompanys and drawn by setAllAuthedCompanys; every call site
	 * runs the two in that order.
	 */
	private ArrayList<Group> comapnys;
	private Comparator<Group> comparator_company_time = new Company_sort();
	private LinearLayout company_lay;
	
	private void setAllAuthedCompanys(){
		
		if(comapnys==null || comapnys.size()<=0){
			company_lay.setVisibility(View.GONE);
			return;
		}
		
		LayoutInflater inflater = getLayoutInflater();
		Group group = null;
		View company_v = null;
		int childCount = company_lay.getChildCount();
		int countsize = comapnys.size();
		
		if(childCount > countsize){
			// Removal runs from the end so the indexes of the rows that remain stay valid.
			for(int i = childCount-1;i >= countsize ; i--){
				company_lay.removeViewAt(i);
			}
		}
		int i = 0;
		Iterator<Group> compaiter = comapnys.iterator();
		while(compaiter.hasNext()){
			group = compaiter.next();
			if(i < childCount){
				company_v = company_lay.getChildAt(i);
			}else{
				company_v = inflater.inflate(R.layout.company_setting_item, null);
				company_lay.addView(company_v);
			}
			
			company_v.setTag(group);
			company_v.setOnClickListener(companyClickListener);
			
			TextView companynametv = (TextView) company_v.findViewById(R.id.name);
			companynametv.setText(group.getNickname());
			
			View lineiv = (View) company_v.findViewById(R.id.bottomline);
			if( i < countsize-1 ){
				lineiv.setVisibility(View.VISIBLE);
			}else{
				lineiv.setVisibility(View.GONE);
			}
			i++;
		}
		company_lay.setVisibility(View.VISIBLE);
	}
	
	private OnClickListener companyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the row's Group, set when the row was bound.
			Group compmyitem = (Group) v.getTag();
			if (compmyitem != null) {
				Intent intent = new Intent(getActivity(),
						CompanySummaryActivity.class);
				intent.putExtra("group", compmyitem);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Recomputed by setMediaLayouts, cleared by the creatgroup broadcast, and passed to the create
	 * guide as extras.
	 */
	private boolean is_persion_opened = false;
	private boolean is_company_opened = false;
	/**
	 * Filled by getAllMediaItems and read by setMediaLayouts and the two opened checks.
	 */
	private List<MediaItemInfo> mediaItemInfos;
	private TextView wallet_txt;
	private ImageView mediaguide;
	private LinearLayout media_lay;
	
	private OnClickListener mediaClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Type 2 rows open the business variant with the group id and role; type 1 rows open
			// the personal media page with no extras.
			MediaItemInfo mItemInfo = (MediaItemInfo)v.getTag();
			if(mItemInfo != null){
				Intent intent = new Intent(getActivity(), PersonalMediaActivity.class);
				if(mItemInfo.getType() == 2){
					intent.putExtra("isBusinessMedia", true);
					intent.putExtra("businessId", mItemInfo.getGroupId());
					intent.putExtra("role", mItemInfo.getRole());
				}
				startActivity(intent);
			}
		}
	};
	
	private OnClickListener sendMediaClickListener = new OnClickListener() {

		@Override
		public void onClick(View v){
			// Same branching as mediaClickListener, but opens the article publisher; the tag is
			// set only on buttons that setMediaLayouts leaves visible.
			MediaItemInfo mItemInfo = (MediaItemInfo)v.getTag();
			if(mItemInfo != null){
				Intent intent = new Intent(getActivity(), SendMediaArticleActivity.class);
				if(mItemInfo.getType() == 2){
					intent.putExtra("isBusinessMedia", true);
					intent.putExtra("businessId", mItemInfo.getGroupId());
					intent.putExtra("role", mItemInfo.getRole());
				}
				startActivity(intent);
			}
		}
	};
	
	LinearLayout qrcodeLl;
	private LinearLayout contactUsWechat;
	private OnClickListener mediaGuideListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes both opened flags so the guide can offer only what is still missing.
			Intent i = new Intent(getActivity(), CreateGuideActivity.class);
			i.putExtra("is_persion_opened", is_persion_opened);
			i.putExtra("is_company_opened", is_company_opened);
			startActivity(i);
		}};
	
	private void getAllMediaItems(){
		// Without fresh account info from the host, the last rows saved for this user are used as
		// they are.
		String userid = getUser().getId();
		MediaAccountInfo  mAccountInfo = ((FirstPageActivity) getActivity())
				.getMediaAccountInfo();
		if(mAccountInfo == null){
			mediaItemInfos = LitePal.where("uid = ?" , userid).find(MediaItemInfo.class);
		}else{
			mediaItemInfos = new ArrayList<MediaItemInfo>();
			// The personal account goes first as type 1 when it has a user name, and
			// persionMediaOpened relies on that position.
			MediaPersonalInfo personalInfo = mAccountInfo.getUser();
			if(personalInfo != null && !isNull(personalInfo.getUserName())){
				MediaItemInfo item = new MediaItemInfo();
				item.setType(1);
				item.setUid(userid);
				item.setAvatar(personalInfo.getAvatar());
				item.setUserName(personalInfo.getUserName());
				item.setArticleNum(personalInfo.getArticleNum());
				item.setAttentionNum(personalInfo.getAttentionNum());
				item.setFansNum(personalInfo.getFansNum());
				item.setCreatetime("");
				item.setRole("");
				mediaItemInfos.add(item);
			}
			List<MediaCompanyInfo> companyInfos = mAccountInfo.getCompany();
			if(companyInfos != null && companyInfos.size() > 0){
				// Company accounts follow as type 2, sorted by createtime in ascending order.
				Collections.sort(companyInfos, comparator_companymedia_time );
				for(MediaCompanyInfo info : companyInfos){
					MediaItemInfo item = new MediaItemInfo();
					item.setType(2);
					item.setUid(userid);
					item.setAvatar(info.getAvatar());
					item.setGroupId(info.getCompany_id());
					item.setUserName(info.getCompany_name());
					item.setArticleNum(info.getArticle_num());
					item.setAttentionNum(info.getAttention_num());
					item.setFansNum(info.getFans_num());
					item.setCreatetime(info.getCreatetime());
					item.setRole(info.getRole());
					item.setGroup_name(info.getCompany_name_group());
					mediaItemInfos.add(item);
				}
			}
			// The cached rows for this user are replaced, not merged, so a company that is no
			// longer returned also drops out of the cache.
			LitePal.deleteAll(MediaItemInfo.class, "uid = ?" , userid);
			if(mediaItemInfos != null && mediaItemInfos.size() > 0)
				LitePal.saveAll(mediaItemInfos);
			
			// Companies whose open value is 1 are stored separately as MediaCompanyOpened rows,
			// and these are replaced the same way.
			List<MediaCompanyOpened> myCompanyOpeneds = new ArrayList<MediaCompanyOpened>();
			List<CompanyInfo> mycompanyInfos = mAccountInfo.getAllcompanys();
			if(!BaseUtil.isListEmpty(mycompanyInfos)){
				for(CompanyInfo compInfo : mycompanyInfos){
					if(compInfo.getOpen() == 1){
						myCompanyOpeneds.add(new MediaCompanyOpened(compInfo, userid));
					}
				}
			}
			LitePal.deleteAll(MediaCompanyOpened.class, "uid = ?" , userid);
			if(myCompanyOpeneds.size() > 0)
				LitePal.saveAll(myCompanyOpeneds);
		}
	}
	
	/**
	 * Orders company media by createtime, ascending, with the same String.compareTo rule as
	 * Company_sort.
	 */
	private class OnLineArticleNumSort implements Comparator<MediaCompanyInfo>{
		@Override
		public int compare(MediaCompanyInfo lhs, MediaCompanyInfo rhs) {
			String lst = lhs.getCreatetime();
			String rst = rhs.getCreatetime();
			if (rst.compareTo(lst) > 0) {
				return -1;
			} else if (rst.compareTo(lst) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	}
	
	private OnLineArticleNumSort comparator_companymedia_time = new OnLineArticleNumSort();
	private View zhapiantip;
	private void setMediaLayouts(){
		// The guide shows unless both the personal account and every company's media account
		// exist.
		is_persion_opened = persionMediaOpened();
		is_company_opened = allcompanyMediaOpened();
		boolean showguide = !(is_persion_opened && is_company_opened);
		
		LayoutInflater inflater = getLayoutInflater();
		View childView = null;
		
		if(showguide){
			mediaguide.setVisibility(View.VISIBLE);
			mediaguide.setOnClickListener(mediaGuideListener);
		}else{
			mediaguide.setVisibility(View.GONE);
		}
		
		// With no items the block is hidden, but the guide state above has already been applied.
		if(mediaItemInfos == null || mediaItemInfos.size() <=0){
			media_lay.setVisibility(View.GONE);
			return ;
		}
		
		int childCount = media_lay.getChildCount();
		int countItem = mediaItemInfos.size();
		if(childCount > countItem){
			for(int i = childCount-1; i >= countItem ; i--){
				media_lay.removeViewAt(i);
			}
		}
		int i = 0;
		// The two option sets are built the same way: placeholder icon, RGB_565, memory and disk
		// caching, and 6 px rounded corners.
		DisplayImageOptions options_personmedia = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_media) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_media) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_media) // 设置图片加载或解码过程中发生错误显示的图片
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
		.cacheOnDisk(true)// 允许sd卡缓存
		.displayer(new RoundedBitmapDisplayer(6)).build();

		DisplayImageOptions options_companymedia = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_media) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_media) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_media) // 设置图片加载或解码过程中发生错误显示的图片
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
		.cacheOnDisk(true)// 允许sd卡缓存
		.displayer(new RoundedBitmapDisplayer(6)).build();

		// Rows are reused by index like the company list; the caller has already trimmed the extra
		// rows from the end.
		for(MediaItemInfo item : mediaItemInfos){
			if(i < childCount){
				childView = media_lay.getChildAt(i);
			}else{
				childView = inflater.inflate(R.layout.media_info_item, null);
				media_lay.addView(childView);
			}
			childView.setTag(item);
			childView.setOnClickListener(mediaClickListener);
			ImageView mediatx = (ImageView)childView.findViewById(R.id.iv_mediatx);
			if(item.getType() == 1)
				ImageLoader.getInstance().displayImage(item.getAvatar(), mediatx, options_personmedia, null);
			else
				ImageLoader.getInstance().displayImage(item.getAvatar(), mediatx, options_companymedia, null);
			TextView titletx = (TextView)childView.findViewById(R.id.tv_media_title);
			titletx.setText(item.getUserName());
			
			TextView send_num = (TextView)childView.findViewById(R.id.tv_count_send);
			send_num.setText(item.getArticleNum() +" 发布");
			
			TextView fans_num = (TextView)childView.findViewById(R.id.tv_count_fans);
			fans_num.setText(item.getFansNum() +" 粉丝");
			
			ImageView media_type_icon = (ImageView)childView.findViewById(R.id.iv_mediatype);
			TextView media_type_tx = (TextView)childView.findViewById(R.id.tv_mediatype);
			// Personal rows show the follow count and its dot, and company rows hide both.
			if(item.getType() == 1){
				media_type_icon.setImageResource(R.drawable.media_person_bg);
				media_type_tx.setText("个人媒体号");
				media_type_tx.setTextColor(0xffdc9c56);
				TextView care_num = (TextView)childView.findViewById(R.id.tv_count_care);
				care_num.setText(item.getAttentionNum() +" 关注");
				care_num.setVisibility(View.VISIBLE);
				View dot = (View)childView.findViewById(R.id.tv_care_dot);
				dot.setVisibility(View.VISIBLE);
			}else{
				media_type_icon.setImageResource(R.drawable.media_company_bg);
				media_type_tx.setText("企业媒体号");
				media_type_tx.setTextColor(0xff558ada);
				TextView care_num = (TextView)childView.findViewById(R.id.tv_count_care);
				care_num.setVisibility(View.GONE);
				View dot = (View)childView.findViewById(R.id.tv_care_dot);
				dot.setVisibility(View.GONE);
			}
			
			TextView send_article = (TextView)childView.findViewById(R.id.tv_media_send);
			// The "general" role cannot publish, so its send button goes INVISIBLE and keeps its
			// space in the layout.
			if("general".equals(item.getRole())){
				send_article.setVisibility(View.INVISIBLE);
			}else{
				send_article.setVisibility(View.VISIBLE);
				send_article.setTag(item);
				send_article.setOnClickListener(sendMediaClickListener);
			}
			i++;
		}
		media_lay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True when the first item is type 1; getAllMediaItems puts the personal account first.
	 */
	private boolean persionMediaOpened(){
		if(mediaItemInfos == null || mediaItemInfos.size() == 0) return false;
		if(mediaItemInfos.get(0).getType() == 1)
			return true;
		return false;
	}
	
	/**
	 * True when the user has no companies. Otherwise every company's group id must match the
	 * groupId of some item, so companies A and B with only A's media item give false.
	 */
	private boolean allcompanyMediaOpened(){
		ArrayList<Group> allcompanys = (GroupListDBClient.get(mappContext)).getAllCompany(getUser().getId()); 
		if(allcompanys == null || allcompanys.size() <=0 ) return true;
		if(mediaItemInfos == null || mediaItemInfos.size() == 0) return false;
		for(Group group : allcompanys){
			boolean get = false;
			for(MediaItemInfo companyItemInfo : mediaItemInfos){
				if(group.getGroup_id().equals(companyItemInfo.getGroupId())){
					get = true;
					break;
				}
			}
			if(!get){
				return false;
			}
		}
		return true;
	}

	private ImageView manageAuthenticationIv;
	private LinearLayout manage_jf;
	private TextView jf_txt;
	private TextView tv_djq;
	private ImageView customer_service_start;
	private TextView collegeHotlineTx;
	private LinearLayout collegeHotlineLayout;
	private ImageView growthValueIv;

	private TextView              avatar_name;
	private ImageView             color_img;
	/**
	 * Defaults to true and is overwritten in onCreate from the host activity.
	 */
	boolean                       bshowInfoLay=true;
	private View                  color_avatar;
	private View                  manage_ddxy;
	private LinearLayout          manage_shouce;
	private View                  manage_jubao;
	private View                  manage_wallet;

	private void setrmmsgnum(){
	}
}
