/*
 * Drives the sign-in screen, which offers password, SMS code, QQ/WeChat and one-tap phone-number
 * login. It puts the password, SMS and QQ/WeChat buttons behind the privacy checkbox, and moves to
 * the next screen once the server returns a user. Server requests carry numeric ids, and
 * callBackForServerSucess and callBackForServerFailed switch on those ids, so one flow chains
 * through several of them. For example, 3 stores a temporary token, 351 leads to a device check
 * (361) or to SMS registration (362), and a 275/276 failure leads to BindPhoneActivity and then to
 * thirdRegister (277/278). Every successful user response lands in one shared branch that writes
 * the session to preferences, records the login type and calls gotoNext. loginMode,
 * currentPlatformName, mToken and the third-party identifiers are fields shared across these
 * asynchronous steps, so each must be set before the callback that reads it arrives.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.meituan.android.walle.WalleChannelReader;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.UpGrade;
import org.lanvavo.dingwork.db.InfoTabDbClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.dialog.LoginErrorDialog;
import org.lanvavo.dingwork.entity.EventBusNewUser;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.TempToken;
import org.lanvavo.dingwork.entity.UidInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.InfoTabUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 登陆
 *
 */
public class LoginActivity extends BaseActivity implements Handler.Callback,
		PlatformActionListener {

	private EditText loginname, password;
	private ImageButton showPwdBtn;
	private Button login;

	/**
	 * Text captured at the last login click; later steps such as the code screen, verifyPhone and
	 * the SMS login read username again.
	 */
	private String username, pw;
	private ImageButton delbtn;
	private View toastview;
	private View onekeytoastview;
	private TextView reghint;
	private View passwordlay, pwdiv;
	private ImageView codelogin, pwlogin, qqlogin, wechatlogin;

	private String hasphone;
	/**
	 * Set by qqLogin or wechatLogin before authorization, then read by doWhenAuthComplete,
	 * downloadImage, thirdRegister and gotoNext, and saved as lastlogintype on third-party
	 * success; empty means no third-party flow has started, which gotoNext reports as phone.
	 */
	private String currentPlatformName = "";


	/**
	 * Third-party identity taken from the platform's stored auth data (user id, WeChat unionid,
	 * access token); forwarded to BindPhoneActivity and to the registration request.
	 */
	private String thirdPartyId = "";
	private String wx_unionid = "";
	private String thirdAccessToken = "";
	/**
	 * Profile name and avatar URL from the platform; nickname and icronUrl feed thirdRegister and
	 * are refilled from the platform store if either is empty.
	 */
	private String nickname = "", sex = "", icronUrl = "";


	private UpImages thirdUserAvart;
	/**
	 * Returned by BindPhoneActivity; only when false can the third-party registration success path
	 * upload a local avatar.
	 */
	private boolean mobileIsExist = false;
	/**
	 * Toggled by the privacy checkbox and starting false, so every gated action is refused until
	 * the user ticks it; nothing persists it beyond this activity instance.
	 */
	private boolean privacy_agreed=false;
	/**
	 * Temporary token from request 3; the 361 success branch, registerSMS and verifyPhone all read
	 * it, so those steps assume request 3 succeeded first.
	 */
	private TempToken mToken;
	private String mobileNumber = "";
	private String token;
	private boolean checkRet;
	
	
	private User user;

	/**
	 * What-codes posted from the platform callbacks to thirdPartyLoginHandler; handleMessage has
	 * cases only for error and complete, so a cancel message is dropped.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int LOAD_USER_ICON = 5;

	private String imagePathByCamera;

	private UidInfo uidInfo;

	private AlertDialog dlg;

	private View again;
	private TextView send;

	private TextView second,timeunit;

	private String temptoken;

	/**
	 * Created in onCreate with this activity as its callback, so platform results are processed by
	 * handleMessage on the main thread.
	 */
	private Handler thirdPartyLoginHandler;


	/**
	 * Installs the downloaded package: the saved directory and file name from preferences form the
	 * file, which is opened with the package-archive MIME type in a new task.
	 */
	private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

			String appdir = PreferenceUtil.getString2(mappContext, "saveappdir");
			String appname = PreferenceUtil.getString2(mappContext, "saveappname");


			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(appdir, appname)),
					"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	};


	private DialogInterface.OnClickListener cancellisener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();
			
		}
	};

	/**
	 * Dismisses the dialog and then finishes the activity.
	 */
	private DialogInterface.OnClickListener finishlisener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

			finish();

		}
	};

	/**
	 * Request id of the last successful login; gotoNext checks it for 277/278 to send freshly
	 * registered third-party users home with fromRegister.
	 */
	private int last_taskId = 0;

	/**
	 * 密码登陆
	 */
	private final static int LOGIN_MODE_USER_PASSWORD = 10;
	/**
	 * 手机验证码登陆
	 */
	private final static int LOGIN_MODE_PHONE_CODE = 11;
	/**
	 * Starts in phone-code mode, matching findView's call to loginPhonecodeModeUI;
	 * checkLoginState, the login click and the input watchers all branch on this value.
	 */
	private int loginMode = LOGIN_MODE_PHONE_CODE;

	private Handler handler = new Handler();
	private View delpwdbtn;
	/**
	 * Sent as exist_uid by thirdRegister; stays "0" unless BindPhoneActivity returns a non-empty
	 * value.
	 */
	private String existUid = "0";
	/**
	 * Set once the user clears the name field, after which showNameInput no longer restores saved
	 * names.
	 */
	private boolean isDel = false;
	/**
	 * Read from the intent in getExras, defaulting to true; decides in onCreate whether the
	 * one-tap helper is created at all.
	 */
	private boolean onekeysdkAvailable = false;

	private View codeloginlay, passwordloginlay;

	private View agreement1, agreement2;
	private ImageView privacycheck;

	/**
	 * Computed by freshLastLoginType and read again when the one-tap auth page builds its own
	 * last-login markers.
	 */
	private int last_login_type = 0;

	private View last_login_qq,last_login_wechat,last_login_pw,last_login_code;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);


		super.onCreate(savedInstanceState);

		// checkupgrade returns true whenever the server version is newer, mandatory or not; in
		// that case the one-tap page is not opened automatically and the normal screen shows at
		// once.
		boolean needUpgrade = checkupgrade();

		thirdPartyLoginHandler= new Handler(this);
		freshLastLoginType();

		if (needUpgrade) {
			root.setVisibility(View.VISIBLE);
			if (onekeysdkAvailable) {
				mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenListener);
				onekeyLogin.setVisibility(View.VISIBLE);
			} else {
				onekeyLogin.setVisibility(View.INVISIBLE);
			}
		} else {
			// Without a pending upgrade the auth page opens straight away with a 4000 ms timeout,
			// and root becomes visible when the token fails, a mode is picked there, or the 1500
			// ms timer fires.
			if (onekeysdkAvailable) {
				mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenListener);
				configLoginTokenPort(true);
				getLoginToken(4000);
				timerhandler.postDelayed(runnable, 1500);
			} else {
				root.setVisibility(View.VISIBLE);
				onekeyLogin.setVisibility(View.INVISIBLE);
			}
		}
		// Sets the login button's enabled state from whatever the name field already holds.
		checkLoginState();
	}


	/**
	 * 刷新最后一次登陆方式
	 */
	private void freshLastLoginType() {
		// lastlogintype holds the platform name saved on third-party success; dinglogintype holds
		// the request id saved by the shared success branch, with 362 stored as 360.
		String lastLoginType = PreferenceUtil.getString2(mContext, "lastlogintype");
		int dinglogintype = PreferenceUtil.getInt2(mContext, "dinglogintype");

		// The platform name counts only when the stored id is a third-party request id; e.g.
		// lastlogintype QQ with dinglogintype 5 falls to the else branch and yields 3, the
		// password marker.
		boolean isThirdPartyType= dinglogintype == 277
				|| dinglogintype == 278
				|| dinglogintype == 275
				|| dinglogintype == 276;

		if (!isNull(lastLoginType) && isThirdPartyType){
			if (lastLoginType.equals(QQ.NAME)){
				last_login_type=1;
			} else if (lastLoginType.equals(Wechat.NAME)){
				last_login_type=2;
			}
		} else {
			//用户名密码登录 验证码登录
			if (dinglogintype == 360 || dinglogintype == 362) {
				last_login_type = 4;
			}
			// Any other stored id, such as 715 from one-tap login, matches no branch, so
			// last_login_type stays 0 and all markers are hidden.
			if (dinglogintype == 5) {
				last_login_type = 3;
			}
		}

		// 0 未初始化状态，1 上次登陆QQ，2 上次登陆微信，3 上次登陆密码，4 上次登陆手机验证码

		if(last_login_type==1){
			// Exactly one marker is made visible for values 1 to 4; every other value hides all
			// four.
			last_login_qq.setVisibility(View.VISIBLE);
			last_login_wechat.setVisibility(View.INVISIBLE);
			last_login_code.setVisibility(View.INVISIBLE);
			last_login_pw.setVisibility(View.INVISIBLE);
		}else if(last_login_type==2){
			last_login_wechat.setVisibility(View.VISIBLE);
			last_login_qq.setVisibility(View.INVISIBLE);
			last_login_code.setVisibility(View.INVISIBLE);
			last_login_pw.setVisibility(View.INVISIBLE);
		}else if(last_login_type==3){
			last_login_pw.setVisibility(View.VISIBLE);
			last_login_qq.setVisibility(View.INVISIBLE);
			last_login_code.setVisibility(View.INVISIBLE);
			last_login_wechat.setVisibility(View.INVISIBLE);
		}else if(last_login_type==4){
			last_login_code.setVisibility(View.VISIBLE);
			last_login_qq.setVisibility(View.INVISIBLE);
			last_login_pw.setVisibility(View.INVISIBLE);
			last_login_wechat.setVisibility(View.INVISIBLE);
		}else{
			last_login_code.setVisibility(View.INVISIBLE);
			last_login_qq.setVisibility(View.INVISIBLE);
			last_login_pw.setVisibility(View.INVISIBLE);
			last_login_wechat.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		String type = mIntent.getStringExtra("type");
		// A changpwdfinish extra means the password change flow completed, so the user goes
		// straight to the home page and this screen closes with a fade.
		if (type != null && type.equals("changpwdfinish")) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
										BaseResult baseResult) {

		switch (request.getId()) {

			case 9:
				String keytype = request.getParams().get("keytype");

				// Only the first uploaded-image result is kept as thirdUserAvart.
				thirdUserAvart = ((MResult<UpImages>) baseResult).getObjects()
						.get(0);

				keytype.equals("1");
				break;

			case 2:

				// Saves the trimmed number under temp_input_phone, restores the button that the
				// login click locked, and opens code entry with the number as both username and
				// mobile.
				PreferenceUtil.putString2(mappContext,"temp_input_phone",  loginname.getText().toString().trim());

				login.setClickable(true);
				Intent itent = new Intent(mContext, VerifyCodeActivity.class);
				itent.putExtra("username", username);
				itent.putExtra("type", "loginsms");
				itent.putExtra("mobile", username);
				startActivity(itent);
				break;

			case 3:

				// Only the first object is used; a null token stops with a toast, so
				// getUserByPhone never runs without one.
				mToken = ((MResult<TempToken>)baseResult).getObjects().get(0);

				if (mToken==null) {
					ToastUtil.showToast(mappContext, "temp_token为空");
					return;
				}


				getUserByPhone(this.username, "1");

				break;

			case 351:

				// uidInfo is kept because verifyPhone later passes it to VerifyAccountActivity.
				uidInfo = ((MResult<UidInfo>) baseResult).getObjects().get(0);
				verfyDevice(uidInfo);

				break;

			case 361:

				if (mToken==null) {
					ToastUtil.showToast(mappContext, "temp_token为空");
					return;
				}


				// The device check passed, so the SMS login goes ahead with the temporary token
				// from request 3.
				login(mToken.getTemp_token(), "", LoginType.SMS, null , null , null);

				break;

			case 275:
			case 276:
			case 277:
			case 278:
				// Third-party ids save the platform identity first and then fall through, without
				// a break, into the shared user branch below.
				PreferenceUtil.putString2(mContext,"lastlogintype",currentPlatformName);
				PreferenceUtil.putString2(mContext,"openid",thirdPartyId);
				PreferenceUtil.putString2(mContext,"wx_unionid",wx_unionid);
				PreferenceUtil.putString2(mContext,"third_accessToken",thirdAccessToken);
				// 继续保存登录用户信息

			case 5:
			case 360:
			case 362:
			case 715:

				// Only the first returned user is used; every id from here on shares the same
				// session setup.
				user = ((MResult<User>) baseResult).getObjects().get(0);

				// isthirdtypelogin is true for every id except 5, which includes the SMS ids 360
				// and 362 and the one-tap id 715.
				PreferenceUtil.putBoolean2(mContext, "isthirdtypelogin",
						request.getId() != 5);


				// Both SMS ids are recorded as 360, which freshLastLoginType maps to the code
				// marker on the next launch.
				if (request.getId()==360 || request.getId()==362) {
					PreferenceUtil.putInt2(mContext, "dinglogintype", 360);
				} else {
					PreferenceUtil.putInt2(mContext, "dinglogintype", request.getId());
				}




				String edit_username = loginname.getText().toString();
				PreferenceUtil.putString2(mContext, "edit_username",
						edit_username);

				String id = user.getId();
				String accountname = user.getUsername();
				String nikeName = user.getNickname();
				String userjob = user.getUserjob();
				String imageUrl = user.getAvatar();

				String teamid = user.getTeamid();

				String rand_password = user.getRand_password();


				// An empty server username falls back to what was typed, so the typed phone number
				// becomes the saved account.
				String account = isNull(accountname) ? edit_username : accountname;

				String oldAccount = PreferenceUtil.getString2(mContext, "username");
				// The PersionDBClient store is cleared whenever this account differs from the one
				// saved by the previous login.
				if (!account.equals(oldAccount)) {
					PersionDBClient.get(mappContext).clear();
				}

				PreferenceUtil.putString2(mContext, "automaticlogin", "on");

				if (loginMode == LOGIN_MODE_USER_PASSWORD) {
					PreferenceUtil.putString2(mContext, "password", "");// 密码不存本机
				} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
					PreferenceUtil.putString2(mContext, "password", "");
				}


				PreferenceUtil.putString2(mContext, "userId", id);
				PreferenceUtil.putString2(mContext, "username", account);
				PreferenceUtil.putString2(mContext, "nickName", nikeName);
				PreferenceUtil.putString2(mContext, "userJob", userjob);
				PreferenceUtil.putString2(mContext, "userAvatar", imageUrl);

				PreferenceUtil.putString2(mContext, "teamId", teamid);
				PreferenceUtil.putString2(mContext, "temppwd", rand_password);

				getApplicationContext().Logineasemob();

				// Only new third-party registrations (277/278) without an existing phone account
				// send a local avatar, and only when a path has been set.
				if (!mobileIsExist
						&& (request.getId() == 278 || request
						.getId() == 277)) {
					if (imagePathByCamera != null) {
						getApplicationContext().sendImg("1",
								imagePathByCamera);

					}

				}

				String device_sn = user.getDevice_sn();
				// A device id that differs from the server's record sets a per-user flag; e.g.
				// user id 42 gives the key bchanged_device_pb_42.
				if (!DeviceIdUtil.getDeviceId2(mContext).equals(device_sn)) {
					String key = "bchanged_device_pb_" + id;

					PreferenceUtil.putBoolean2(mContext, key, true);
				}

				String user_secret = user.getUser_secret();
				PreferenceUtil.putString2(mContext, "user_secret", user_secret);

				// For password login the name actually sent in the request is remembered as
				// last_edit_username, skipped when empty.
				if (5 == request.getId()) {
					String paramemail = request.getParams().get("username");

					if (!isNull(paramemail)){
						PreferenceUtil.putString2(mContext, "last_edit_username",
								paramemail);
					}

				}


				// last_taskId must be set before gotoNext, which branches on it.
				last_taskId = request.getId();

				
				gotoNext();

				break;

			default:

				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Login-type ids first get account-state handling; codes 800, 415 and 416 return from
		// inside this block, and any other code falls through to the per-id switch.
		if (request.getId()  ==5
				||request.getId()  ==275
				||request.getId()  ==276
				||request.getId()  ==277
				||request.getId()  ==278
				||request.getId()  ==360
				||request.getId()  ==362 ||request.getId()  ==715 ||request.getId()  ==2) {

			if (result.getError_code() == 800) { // 账号被封

				// For one-tap login the auth page is closed and its listener removed first; errors
				// thrown by the helper are swallowed.
				if (request.getId() ==715 ) {

					try {
						mPhoneNumberAuthHelper.quitLoginPage();
						mPhoneNumberAuthHelper.setAuthListener(null);
					} catch (Exception e) {
					}

				}
				showLoginError(2, 0);
				return;

			} else if (result.getError_code() == 415) { // 账号会被冻结前提示

				// pwd_err_left 1 warns of one try left, 0 shows a 15-minute freeze (15 * 60 = 900
				// s), any other count shows the server message; without data or the key nothing is
				// shown.
				String jsonString = result.getJsonString();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.has("data")) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.has("pwd_err_left")) {
							int pwd_err_left = data.getInt("pwd_err_left");
							if (pwd_err_left == 1) {

								showLoginError(1, 0);

							} else if (pwd_err_left == 0) {

								showLoginError(0, 15 * 60);
							} else {
								ToastUtil.showToast(mContext, result.getMsg());
							}
						}

					}
				} catch (Exception e) {
					ToastUtil.showToast(mContext, result.getMsg());
				}

				// The button is re-enabled here with setEnabled, while the 416 branch below uses
				// setClickable.
				login.setEnabled(true);
				return;
			} else if (result.getError_code() == 416) { // 账号冻结

				String jsonString = result.getJsonString();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.has("data")) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.has("forbidden_left")) {
							int forbidden_left = data.getInt("forbidden_left");
							// forbidden_left is the remaining freeze in seconds; 0 shows nothing.
							if (forbidden_left != 0) {
								showLoginError(0, forbidden_left);
							}
						}

					}
				} catch (Exception e) {
					ToastUtil.showToast(mContext, result.getMsg());
				}

				login.setClickable(true);
				return;
			}
		}

		switch (request.getId()) {

			case 2:
				// A failed code request unlocks the button that the phone-mode login click made
				// unclickable.
				login.setClickable(true);
				ToastUtil.showToast(mContext, result.getMsg());
				break;

			case 5:

				login.setEnabled(true);
				ToastUtil.showToast(mContext, result.getMsg());

				break;

			case 351:

				// When the 351 lookup fails, the phone is registered by SMS (request 362) using
				// the temporary token.
				registerSMS();

				break;

			case 361:


				// A failed device check asks the user to verify the account in a dialog instead of
				// logging in.
				verify_dialog();

				break;

			case 275:
			case 276:

				// Unknown QQ/WeChat account: BindPhoneActivity collects a phone number, and its
				// result returns to onActivityResult under request code 2.
				startActivityForResult(new Intent(this, BindPhoneActivity.class)
						.putExtra("type", "bind")
						.putExtra("openid", thirdPartyId)
						.putExtra("unionid", wx_unionid)
						.putExtra("thirdAccessToken", thirdAccessToken)
						.putExtra("lastlogintype", currentPlatformName), 2);

				break;

			default:
				// Error code 401 is shown as a wrong verification code; any other failure shows
				// the server's message.
				if (result.getError_code()==401) {
					ToastUtil.showToast(mContext,   "验证码不正确");
				} else {
					ToastUtil.showToast(mContext,  result.getMsg());
				}
				break;
		}

	}

	@Override
	protected void findView() {

		// root is the main login layout that the one-tap flow reveals when it gives way.
		root= findViewById(R.id.lay1);
		loginname = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		delbtn = (ImageButton) findViewById(R.id.delbtn);
		toastview = findViewById(R.id.toastview);

		reghint = (TextView) findViewById(R.id.reghint);
		passwordlay = findViewById(R.id.passwordlay);
		pwdiv = findViewById(R.id.pwdiv);

		codelogin = (ImageView) findViewById(R.id.codelogin);
		pwlogin = (ImageView) findViewById(R.id.passwordlogin);

		qqlogin = (ImageView) findViewById(R.id.qqlogin);
		wechatlogin = (ImageView) findViewById(R.id.wechatlogin);

		showPwdBtn = (ImageButton) findViewById(R.id.show_pwd);

		last_login_qq=findViewById(R.id.last_login_qq);
		last_login_wechat=findViewById(R.id.last_login_wechat);
		last_login_pw=findViewById(R.id.last_login_pw);
		last_login_code=findViewById(R.id.last_login_code);

		codeloginlay = findViewById(R.id.codeloginlay);
		passwordloginlay = findViewById(R.id.passwordloginlay);

		agreement1= findViewById(R.id.agreement1);
		agreement2= findViewById(R.id.agreement2);

		privacycheck= (ImageView) findViewById(R.id.privacycheck);


		send = (TextView) findViewById(R.id.send);
		again = findViewById(R.id.again);
		second = (TextView) findViewById(R.id.second);
		timeunit = (TextView) findViewById(R.id.timeunit);
		delpwdbtn = findViewById(R.id.delpwdbtn);

		onekeyLogin = (TextView) findViewById(R.id.onekey_login);

		// Ends in phone-code mode, so the code layout is what first appears.
		loginPhonecodeModeUI();
	}

	@Override
	protected void getExras() {

		hasphone = getIntent().getStringExtra("hasphone");

		// Defaults to true when the caller passes no extra.
		onekeysdkAvailable = getIntent().getBooleanExtra("onekeysdkAvailable", true);


	}

	@Override
	protected boolean onKeyBack() {

		return false;
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	@Override
	protected void setListener() {
		// The name field is filled before watcher1 is attached, so this prefill does not trigger
		// the watcher.
		showNameInput();


		onekeyLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A button-triggered one-tap attempt uses a 5000 ms timeout, longer than the
				// automatic 4000 ms attempt in onCreate.
				configLoginTokenPort(false);
				getLoginToken(5000);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Both values stay in the fields, because later steps of the SMS flow read
				// username again.
				username = loginname.getText().toString();
				pw = password.getText().toString();
				if (loginMode == LOGIN_MODE_USER_PASSWORD) {
					if (isNull(username)) {
						ToastUtil.showToast(mappContext, R.string.nousername);
						return;
					}
					if (isNull(pw.trim())) {
						ToastUtil.showToast(mappContext, R.string.nopassword);
						return;
					}
					if (loginname.isFocused())
						mInputMethodManager.hideSoftInputFromWindow(
								loginname.getWindowToken(), 0);
					if (password.isFocused())
						mInputMethodManager.hideSoftInputFromWindow(
								password.getWindowToken(), 0);

					if (!checkPrivate()) {
						return;
					}

					login(username,pw);

					MobclickAgent.onEvent(mContext,"login_general");

				} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
					if (BaseUtil.isPhoneMobile(mappContext, username)) {

						if (loginname.isFocused())
							mInputMethodManager.hideSoftInputFromWindow(
									loginname.getWindowToken(), 0);

						if (!checkPrivate()) {
							return;
						}

						// Clicks stay blocked until one of the request-2 callbacks calls
						// setClickable(true), which prevents repeated code requests.
						view.setClickable(false);
						getCode2(username, "1");

					} else {
						// An invalid number disables the button; checkLoginState re-enables it on
						// the next edit once the number is valid, and checkPrivate here only shows
						// the privacy hint.
						view.setEnabled(false);
						checkPrivate();

					}
				}

			}
		});

		loginname.addTextChangedListener(watcher1);
		loginname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the clear button appears only if the field has text.
				if (hasFocus) {

					String content = loginname.getText().toString();
					if (!isNull(content)) {
						delbtn.setVisibility(View.VISIBLE);
					} else {
						delbtn.setVisibility(View.GONE);
					}

				} else {

					delbtn.setVisibility(View.GONE);

					String loginname2 = loginname.getText().toString().trim();

					if (loginMode == LOGIN_MODE_USER_PASSWORD) {

						// Leaving the field in password mode warns when the trimmed name is
						// shorter than 5 characters, e.g. "abcd"; this only shows a toast and does
						// not block login.
						if (isNull(loginname2) || loginname2.length() < 5) {
							ToastUtil.showToast(mappContext,
									R.string.reg_email_error);
							return;
						}
					} else if (loginMode == LOGIN_MODE_PHONE_CODE) {

						if (isNull(loginname2)) {
							ToastUtil.showToast(mappContext,
									R.string.error_empty_phone);
						} else {

							BaseUtil.isPhoneMobile(mappContext, loginname2);

						}

					}
				}
			}
		});

		delbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Besides clearing the text, this stops showNameInput from restoring saved names
				// and forgets the number passed in by the intent.
				isDel = true;
				hasphone = "";
				loginname.setText("");
			}
		});

		password.addTextChangedListener(watcher2);
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The password clear button only appears in phone-code mode; in password mode it
				// is always hidden.
				if (loginMode != LOGIN_MODE_PHONE_CODE) {
					delpwdbtn.setVisibility(View.GONE);
					return;
				}

				if (hasFocus) {
					String content = password.getText().toString();
					if (!isNull(content)) {
						delpwdbtn.setVisibility(View.VISIBLE);
					} else {
						delpwdbtn.setVisibility(View.GONE);
					}
				} else {
					delpwdbtn.setVisibility(View.GONE);
				}
			}
		});
		delpwdbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});
		pwlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginPasswordModeUI();

			}
		});

		codelogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loginPhonecodeModeUI();

			}
		});

		qqlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!checkPrivate()) {
					return;
				}
				qqLogin();


			}
		});

		wechatlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!checkPrivate()) {
					return;
				}

				wechatLogin();
			}
		});


		showPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected state records whether the password is visible, and
				// loginPasswordModeUI reads it to restore the same input type.
				v.setSelected(!v.isSelected());

				if (v.isSelected()) {
					password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				// Changing the input type can move the cursor, so it is put back at the end when
				// there is text.
				String content = password.getText().toString();
				if (!isNull(content))
					password.setSelection(content.length());
			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once; a valid number re-enables it after 2000 ms, an invalid one
				// re-enables it immediately and no code is requested.
				v.setEnabled(false);
				String phoneNum = loginname.getText().toString().trim();

				if (!BaseUtil.isPhoneMobile(mappContext, phoneNum)) {
					v.setEnabled(true);
					return;
				} else {
					send.postDelayed(new Runnable() {

						@Override
						public void run() {
							send.setEnabled(true);
						}
					}, 2000);
				}

				getCode2(phoneNum, "1");
			}
		});

		agreement1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, DeclareActivity.class).putExtra("type","service");
				startActivity(intent);
			}
		});

		agreement2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, DeclareActivity.class).putExtra("type","privacy");
				startActivity(intent);
			}
		});

		privacycheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox image follows the flag on every tap.
				privacy_agreed=!privacy_agreed;
				if (privacy_agreed) {
					privacycheck.setImageResource(R.drawable.check_private_y);
				} else {
					privacycheck.setImageResource(R.drawable.check_private_n);
				}
			}
		});


	}


	/**
	 * Gate for the login, QQ and WeChat buttons: returns the agreement flag and shows the hint
	 * when it is false.
	 */
	private boolean checkPrivate() {
		if (!privacy_agreed) {
			showPrivateToast();
			return false;
		}
		return true;
	}

	/**
	 * Shows the inline privacy hint for 1600 ms; the null check covers a layout without toastview.
	 */
	private void showPrivateToast() {
		if (toastview!=null) {

			toastview.removeCallbacks(null);
			toastview.setVisibility(View.VISIBLE);
			toastview.postDelayed(new Runnable() {
				@Override
				public void run() {
					toastview.setVisibility(View.GONE);
				}
			}, 1600);
		}
	}

	private void qqLogin(){
		// currentPlatformName must be set before authorize, because the asynchronous completion
		// and later registration read it instead of receiving the platform.
		currentPlatformName = QQ.NAME;
		Platform qqthird = ShareSDK.getPlatform(currentPlatformName);
		authorize(qqthird);
		MobclickAgent.onEvent(mContext,"login_qq");
	}


	private void wechatLogin(){
		currentPlatformName = Wechat.NAME;
		Platform wechatthird = ShareSDK.getPlatform(currentPlatformName);
		authorize(wechatthird);
		MobclickAgent.onEvent(mContext,"login_weixin");
	}


	/**
	 * Fill order: existing text, then hasphone from the intent, then the saved edit_username,
	 * username and temp_input_user; once isDel is set the saved values are skipped.
	 */
	private void showNameInput() {

		if (!TextUtils.isEmpty(loginname.getText().toString())) { //不为空时保留已输入的内容

			// The same text is set again only so the cursor can be placed at its end.
			loginname.setText(loginname.getText().toString());
			loginname.setSelection(loginname.getText().toString().length());
			return;
		}

		if (!isNull(hasphone)) {
			loginname.setText(hasphone);
			loginname.setSelection(hasphone.length());
		} else {

			String last_edit_username = PreferenceUtil.getString2(mContext,
					"edit_username");

			if (!isNull(last_edit_username) && !isDel) {
				loginname.setText(last_edit_username);
				loginname.setSelection(last_edit_username.length());
			} else {
				String phonenum = PreferenceUtil.getString2(mContext, "username");
				if (!isNull(phonenum) && !isDel) {
					loginname.setText(phonenum);
					loginname.setSelection(phonenum.length());
				} else {
					String temp_phonenum = PreferenceUtil.getString2(mContext, "temp_input_user");
				if (!isNull(temp_phonenum) && !isDel) {
					loginname.setText(temp_phonenum);
					loginname.setSelection(temp_phonenum.length());
				}
				}

			}
		}

	}


	/**
	 * Re-checks the login button after every edit and keeps the clear button in step with whether
	 * the field is empty.
	 */
	private TextWatcher watcher1 = new TextWatcher() {


		@Override
		public void afterTextChanged(Editable arg0) {
			checkLoginState();
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s.length() == 0)
				delbtn.setVisibility(View.GONE);

			else
				delbtn.setVisibility(View.VISIBLE);

		}
	};


	/**
	 * Re-checks the login button after every edit; the password clear button follows the text only
	 * in phone-code mode.
	 */
	private TextWatcher watcher2 = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			checkLoginState();

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (loginMode != LOGIN_MODE_PHONE_CODE) {
				delpwdbtn.setVisibility(View.GONE);
				return;
			}

			if (s != null && s.length() > 0) {
				delpwdbtn.setVisibility(View.VISIBLE);
			} else {
				delpwdbtn.setVisibility(View.GONE);
			}
		}
	};


	/**
	 * Switches to password mode: the password row appears and is cleared, the mode layouts swap,
	 * the resend row hides, and the input type follows showPwdBtn's selected state.
	 */
	private void loginPasswordModeUI() {

		reghint.setVisibility(View.GONE);

		passwordlay.setVisibility(View.VISIBLE);

		pwdiv.setVisibility(View.VISIBLE);

		loginMode = LOGIN_MODE_USER_PASSWORD;

		password.setText("");

		loginname.setHint(R.string.phoneordd);
		password.setHint("输入密码");
		login.setText("登录");
		codeloginlay.setVisibility(View.VISIBLE);
		passwordloginlay.setVisibility(View.GONE);


		again.setVisibility(View.GONE);
		showPwdBtn.setVisibility(View.VISIBLE);
		if (showPwdBtn.isSelected()) {
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// Runs last because in this mode the button needs both fields.
		checkLoginState();
	}

	/**
	 * Switches to phone-code mode; the password row is hidden but its text is kept, and the button
	 * now requests a code.
	 */
	private void loginPhonecodeModeUI() {



		loginMode = LOGIN_MODE_PHONE_CODE;

		reghint.setVisibility(View.VISIBLE);

		passwordlay.setVisibility(View.GONE);

		pwdiv.setVisibility(View.GONE);

		loginname.setHint(R.string.hint_input_phonum);

		login.setText("获取验证码");
		codeloginlay.setVisibility(View.GONE);
		passwordloginlay.setVisibility(View.VISIBLE);

		checkLoginState();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

		// Picks the progress message by request id; 2 and 5 get their own strings, and every other
		// request gets a generic wait text.
		switch (request.getId()) {
			case 2:

				showProgressDialog(R.string.coding);
				break;


			case 5:
				showProgressDialog(R.string.Logining);
				break;

			default:
				showProgressDialog("请稍后");

				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {


		// Every request closes the dialog; the 5 case behaves the same as the default.
		switch (request.getId()) {
			case 5:
				cancelProgressDialog();
				break;

			default:
				cancelProgressDialog();
				break;
		}

	}


	/**
	 * Returns false only when the installed version is not older than the server's; any newer
	 * version returns true, mandatory or optional, whether or not a dialog was shown.
	 */
	private boolean checkupgrade() {

		SysInitInfo sysInitInfo = getSysInitInfo();

		String lastVersion = sysInitInfo.getSys_last_version();

		// "1.0" is used if the package name lookup fails.
		String curVersion = "1.0";
		try {
			curVersion = ParamUtil.getVersionName(mappContext);
		} catch (PackageManager.NameNotFoundException e) {

		}

		boolean needUpdate = false;

		needUpdate = BaseUtil.isNeedUpDate(curVersion, lastVersion);

		if (!needUpdate) {
			return false;
		}


		boolean mustUpdate = "1".equals(sysInitInfo.getSys_must_update()) && needUpdate;

        if (mustUpdate) {
            UpGrade upGrade = new UpGrade(this);

            String prelv = PreferenceUtil.getString2(mappContext, "loadversion");
            // A matching loadversion means that version was downloaded; if the file still exists
            // the install prompt is offered, otherwise loadversion is reset to 1.0.0 so the next
            // check treats it as not downloaded.
            if (lastVersion.equals(prelv)) {// 当前版本已下载完毕
				String path = PreferenceUtil.getString2(mappContext, "saveappdir");
				String name = PreferenceUtil.getString2(mappContext, "saveappname");
				File f = new File(path, name);
				if (f.exists()) {
					upGrade.alertmust_2(sysInitInfo.getupdate_log(), sysInitInfo.getpackage_filesize());
					return true;
				}

				PreferenceUtil.putString2(mappContext, "loadversion", "1.0.0");
			}


            // Mandatory update with no local file: the download prompt with the server's log, size
            // and URL.
            upGrade.alertmust(sysInitInfo.getupdate_log(), sysInitInfo.getpackage_filesize(), sysInitInfo.getandroid_update_url());

            return true;
        } else {

            if (needUpdate) {
                UpGrade upGrade = new UpGrade(this);

                String prelv = PreferenceUtil.getString2(mappContext, "loadversion");
                if (lastVersion.equals(prelv)) {// 当前版本已下载完毕
					// Optional updates look up the downloaded file through loadnewversionpath,
					// while mandatory ones use saveappdir and saveappname.
					String apkfilename = PreferenceUtil.getString2(mappContext, "loadnewversionpath");

					File f = new File(apkfilename);
					if (f.exists()) {

						upGrade.alert3(installisener, cancellisener, getSysInitInfo().getupdate_log(), sysInitInfo.getpackage_filesize(),sysInitInfo.getandroid_update_url());
						return true;
					}

					PreferenceUtil.putString2(mappContext, "loadversion", "1.0.0");

				}

                // The optional prompt appears only while UpGrade.isCheckUpGrade is set, and
                // clearing the flag keeps it from showing again until something sets the flag
                // back.
                if (UpGrade.isCheckUpGrade) {

                    upGrade.alert2(cancellisener, sysInitInfo.getupdate_log(), sysInitInfo.getpackage_filesize(),sysInitInfo.getandroid_update_url(), lastVersion);
                    UpGrade.isCheckUpGrade=false;
                }


            }
        }

		return true;
	}


	/**
	 * Phone mode enables the button only for 11 digits starting with 1 and a second digit from 3
	 * to 9, e.g. 13800000000 passes and 12800000000 fails; password mode needs both fields
	 * non-empty.
	 */
	private void checkLoginState() {
		String loginnameText = loginname.getText().toString();

		if (loginMode == LOGIN_MODE_PHONE_CODE) {

			if (!isNull(loginnameText) && loginnameText.length()==11 && loginnameText.matches("^[1][3-9]\\d{9}$")) {
				login.setEnabled(true);
			} else {
				login.setEnabled(false);
			}
		} else {
			String passwordText = password.getText().toString();

			if (isNull(loginnameText) || isNull(passwordText)) {
				login.setEnabled(false);
			} else {
				login.setEnabled(true);
			}
		}
	}



	/**
	 * 授权
	 */
	private void authorize(Platform plat) {
		// A missing platform ends the attempt with no message.
		if (plat == null) {
			return;
		}

		// With still-valid stored authorization the profile step is skipped and the server login
		// starts at once from the cached user id and token.
		if (plat.isAuthValid()) {
			log_w("mlp plat.isAuthValid()");

			thirdPartyId = plat.getDb().getUserId();
			thirdAccessToken = plat.getDb().getToken();

			if(plat.getName().equals(QQ.NAME)){
				login(null ,"",LoginType.QQLOGIN,null, thirdAccessToken, thirdPartyId);
			}else if(plat.getName().equals(Wechat.NAME)){
				wx_unionid=plat.getDb().get("unionid");
				login(null ,"",LoginType.WECHATLOGIN, wx_unionid, thirdAccessToken, thirdPartyId);
			}

			return;
		}

		// Otherwise this activity becomes the listener, and showUser starts authorization plus a
		// profile fetch, answered through onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);



	}


	@Override
	public boolean handleMessage(Message msg) {

		// The error case maps the exception's simple class name to a missing-client toast; other
		// errors show nothing.
		switch (msg.what) {
			case MSG_AUTH_ERROR: {// 授权失败
				if (msg.obj != null) {
					String error = msg.obj.getClass().getSimpleName();
					if ("WechatClientNotExistException".equals(error)) {
						ToastUtil.showToast(mContext, "您未安装微信");
					} else if ("QQClientNotExistException".equals(error)) {
						ToastUtil.showToast(mContext, "您未安装QQ");
					}
				}
			}
			break;

			case MSG_AUTH_COMPLETE: {// 授权完成
				doWhenAuthComplete();
			}
			break;
		}
		return false;
	}


	/**
	 * 授权完成事件处理
	 */
	private  void doWhenAuthComplete() {
		// Reads identity and profile from the platform's stored data rather than the message's
		// result map, then starts the server login that matches the platform.
		log_w("mlp doWhenAuthComplete");

		Platform plat = ShareSDK.getPlatform(currentPlatformName);

		thirdPartyId = plat.getDb().getUserId();
		nickname = plat.getDb().getUserName();
		icronUrl = plat.getDb().getUserIcon();

		thirdAccessToken = plat.getDb().getToken();


		if(this.currentPlatformName.equals(QQ.NAME)){
			login(null ,"",LoginType.QQLOGIN,null, thirdAccessToken, thirdPartyId);
		}else if(this.currentPlatformName.equals(Wechat.NAME)){
			wx_unionid=plat.getDb().get("unionid");
			login(null ,"",LoginType.WECHATLOGIN, wx_unionid, thirdAccessToken, thirdPartyId);
		}


	}




	/**
	 * 授权取消事件处理
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		log_w("mlp onCancel");

		// Only user-info actions are forwarded; callbacks for any other action are dropped.
		if (action == Platform.ACTION_USER_INFOR) {
			thirdPartyLoginHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	/**
	 * 授权成功事件处理
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		log_w("mlp onComplete");

		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = thirdPartyLoginHandler.obtainMessage();
			msg.what = MSG_AUTH_COMPLETE;
			// doWhenAuthComplete does not read msg.obj; it queries the platform store again.
			msg.obj = new Object[] {plat.getName(), res};
			thirdPartyLoginHandler.sendMessage(msg);
		}
	}

	/**
	 * 授权发生错误事件处理
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		log_w("mlp onError");

		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			// The Throwable travels in msg.obj so handleMessage can check its class name.
			msg.obj = t;
			thirdPartyLoginHandler.sendMessage(msg);
		}

		t.printStackTrace();
	}



	@Override
	protected void onDestroy() {
		// Listeners are detached and pending timer posts removed so no callback reaches the
		// activity after it is destroyed.
		ShareSDK.getPlatform(QQ.NAME).setPlatformActionListener(null);
		ShareSDK.getPlatform(Wechat.NAME).setPlatformActionListener(null);

		timerhandler.removeCallbacksAndMessages(null);
		if(mPhoneNumberAuthHelper!=null){
			try {
				mPhoneNumberAuthHelper.quitLoginPage();
				mPhoneNumberAuthHelper.setAuthListener(null);
			} catch (Exception e) {
			}
		}
		
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so backing out of BindPhoneActivity leaves the
		// user on this screen.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {

			case 2:

				// The progress dialog covers the registration that downloadImage starts below.
				showProgressDialog(R.string.Logining);

				mobileNumber = data.getStringExtra("phonenumber");
				mobileIsExist = data.getBooleanExtra("phonehasexist", false);
				temptoken = data.getStringExtra("temp_token");

				// existUid keeps its "0" default unless a non-empty exist_uid comes back.
				if (!isNull(data.getStringExtra("exist_uid"))) {
					existUid = data.getStringExtra("exist_uid");
				}

				if (!isNull(mobileNumber)) {
					downloadImage();
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Makes sure nickname and icon are known, refilling them and the ids from the platform store
	 * when either is empty, then registers with the avatar URL, or with an empty avatar when the
	 * URL is empty or exactly /0.
	 */
	private void downloadImage() {



		if (isNull(nickname) || isNull(icronUrl)) {
			Platform plat = ShareSDK.getPlatform(currentPlatformName);
			thirdPartyId = plat.getDb().getUserId();
			wx_unionid=plat.getDb().get("unionid");

			nickname = plat.getDb().getUserName();
			icronUrl = plat.getDb().getUserIcon();
		}

		if (isNull(icronUrl) || icronUrl.equals("/0")) {
			thirdRegister("");
			return;
		}

		thirdRegister(icronUrl);

	}


	/**
	 * QQ uses id 277 and sends openid, WeChat uses id 278 and sends openid plus unionid; any other
	 * platform name keeps id 5 and the password login path without openid.
	 */
	private void thirdRegister(String avatar_large) {
		HashMap<String, String> paramMap = new HashMap<>();
		int id = 5;
		String methodName = "user/login/pwd";
		if (currentPlatformName.equals(QQ.NAME)) {
			id = 277;
			paramMap.put("openid", thirdPartyId);
			methodName = "webservice.php?m=Webservice&c=Public&a=reg_qq";
		} else if (currentPlatformName.equals(Wechat.NAME)) {
			id = 278;
			paramMap.put("openid", thirdPartyId);
			paramMap.put("unionid", wx_unionid);
			methodName = "webservice.php?m=Webservice&c=Public&a=reg_weixin";
		}


		paramMap.put("avatar_large", avatar_large);
		paramMap.put("nickname", nickname);
		paramMap.put("temp_token", temptoken);

		paramMap.put("device_type", "2");
		paramMap.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
		paramMap.put("mobile_type", Build.MODEL);

		// The channel comes from the package's channel info, with the given literal as fallback.
		paramMap.put("channel_name", WalleChannelReader.getChannel(this,"360市场" ));

		paramMap.put("exist_uid", existUid);

		paramMap.put("v", getVersionString());

		String url = addSysWebService(methodName);


		// The response is parsed into User objects, so success runs the shared user branch and
		// then gotoNext with last_taskId 277 or 278.
		HttpRequest req = new HttpRequest(id, url,
				paramMap) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<User>(json) {
					@Override
					public User parse(JSONObject json)
							throws DataParseException {
						return new User(json);
					}
				};
			}
		};

		getDataFromServer(req);

	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath String 原文件路径 如：c:/fqf.txt
	 * @param newPath String 复制后路径 如：f:/fqf.txt
	 */
	public void copyFile(String oldPath, String newPath) {
		// Copies in 1444-byte chunks, printing the running byte count; each stream is closed in
		// its own finally, a missing source does nothing, and any error is printed rather than
		// thrown.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread; //字节数 文件大小
							System.out.println(bytesum);
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}



	protected void verify_dialog() {


		dlg = new AlertDialog.Builder(LoginActivity.this, R.style.defdialog)
				.create();
		dlg.setCanceledOnTouchOutside(false);
		// show() comes before setContentView because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		window.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView msg = (TextView) window.findViewById(R.id.msg);

		msg.setText(R.string.dialog_identifying_tips);

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("验证");
		// Verify closes the dialog and opens account verification; Cancel only closes it.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				verifyPhone();
			}
		});

	}

	/**
	 * Passes the typed number, the temporary token and uidInfo to VerifyAccountActivity; mToken
	 * must be non-null at this point.
	 */
	private void verifyPhone() {
		startActivityForResult(new Intent(this , VerifyAccountActivity.class)
						.putExtra("user_mobile", username)
						.putExtra("temp_token", mToken.getTemp_token())
						.putExtra("uidInfo",uidInfo)
				,3);
	}

	/**
	 * Sends the account uid and this device's id as request 361; success logs in by SMS, failure
	 * opens the verification dialog.
	 */
	private void verfyDevice(UidInfo infoInfo) {
		if (infoInfo == null) {
			ToastUtil.showToast(mContext, "信息有误");
			return;
		}

		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=verify_device");


		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("uid", infoInfo.getUid());

		paramMap.put("device_type", "2");
		paramMap.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));


		paramMap.put("v", getVersionString());


		HttpRequest req = new HttpRequest(361,
				url, paramMap) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(req);
	}

	/**
	 * Registers the phone from the temporary token as request 362, whose User result goes through
	 * the shared success branch; the channel falls back to 未知 when the ChannelName preference is
	 * empty.
	 */
	private void registerSMS( ) {


		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_sms");

		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("temp_token",mToken.getTemp_token());
		paramMap.put("device_type", "2");
		paramMap.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
		paramMap.put("mobile_type", Build.MODEL);

		String channelName = PreferenceUtil.getString2(mappContext,
				"ChannelName");

		paramMap.put("channel_name", isNull(channelName)?"未知":channelName);

		paramMap.put("v", getVersionString());


		HttpRequest req = new HttpRequest(362,
				url, paramMap) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<User>(json) {
					@Override
					public User parse(JSONObject json)
							throws DataParseException {
						return new User(json);
					}
				};
			}
		};
		getDataFromServer(req);
	}


	private void gotoNext() {

		// Order matters: a third-party registration (277/278) goes home first, whatever the
		// new-user flag says; then new users get the guide, users without a mobile are sent to
		// bind one without finishing this screen, and everyone else goes home.
		if (last_taskId == 278 || last_taskId == 277) {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			intent.putExtra("fromRegister",true);
			startActivity(intent);
			finish();

		} else if (user != null && user.isNewUser()) {

			getApplicationContext().onRegsiter();

			// The registration source is phone when no third-party platform was used.
			com.ss.android.common.lib.EventUtils.setRegister(currentPlatformName.isEmpty()?
					"phone":
					currentPlatformName
					, true);

			// Posted sticky, so a subscriber that registers later still receives it.
			EventBus.getDefault().postSticky(new EventBusNewUser());


			startActivity(new Intent(mContext, NewUserGuideActivity.class));
			finish();
		} else if (user != null && isNull(user.getMobile())) {
			Intent i= new Intent(mContext, BindPhoneActivity.class);
			i.putExtra("type", "nophone");
			startActivity(i);
		} else {
			startActivity(new Intent(mContext, FirstPageActivity.class));
			finish();
			overridePendingTransition(R.anim.alpah_in_2,
					R.anim.alpha_out_2);
		}
	}

	//拉取咨讯频道列表
	private void getAllInfoStreamChannel(String userId) {

		// Request 414 returns raw JSON, which callBackForServerData hands to
		// parseInfoChannelData_All.
		String mNewsChannelListUrl = addWebInfoService("flow/index/channelLists");
		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("user_id", userId);

		HttpRequest req = new HttpRequest(414,
				mNewsChannelListUrl, paramMap) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new BaseResult(json);
			}
		};


		getDataFromServer(req);
	}

	/**
	 * 自己的咨询频道列表
	 */
	private void getMyInfoStreamChannel(String userId) {
		// Request 475 returns raw JSON, which callBackForServerData hands to
		// parseInfoChannelData_My.
		String myalltaburl = addWebInfoService("app/userchannel/get");
		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("user_id", userId);

		HttpRequest req = new HttpRequest(475,
				myalltaburl, paramMap) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new BaseResult(json);
			}
		};
		getDataFromServer(req);
	}


	@Override
	public void callBackForServerData(HttpRequest httpRequest, String backJson) {

		switch (httpRequest.getId()) {
			case 414:
				parseInfoChannelData_All(backJson,httpRequest);
				break;

			case 475:
				parseInfoChannelData_My(backJson,httpRequest);
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorType, HttpRequest request) {
		// A network failure on either channel request still marks it done, so navigation is not
		// held up by a missing list.
		switch (request.getId()) {
			case 414:
				getted_infochannel_all=true;
				checkGoto();
				break;

			case 475:
				getted_infochannel_my=true;
				checkGoto();
				break;

			case 2:

				login.setClickable(true);
				super.callBackForGetDataFailed(errorType, request);
				break;

			default:
				super.callBackForGetDataFailed(errorType, request);
				break;
		}
	}

	/**
	 * Both flags must be true before checkGoto navigates; they are set on success, on parse errors
	 * and on failure, and nothing here resets them.
	 */
	private boolean getted_infochannel_my = false;
	private boolean getted_infochannel_all = false;

	private void parseInfoChannelData_My(String backJson, HttpRequest httpRequest) {

		try {
			JSONObject jsonObject = new JSONObject(backJson);

			// Only errcode 0 with an array in data is stored; entries that fail to parse are
			// skipped, and the user's saved my-channel rows (flag true) are replaced wholesale.
			if (jsonObject.getInt("errcode") == 0) {
				if (jsonObject.has("data") && (jsonObject.get("data") instanceof JSONArray)) {
					JSONArray infoChannelArray = jsonObject.getJSONArray("data");
					ArrayList<InfoTab> infoTabsList = new ArrayList<>();
					for (int i = 0; i < infoChannelArray.length(); i++) {
						try {
							InfoTab infoTab = new InfoTab(infoChannelArray.getJSONObject(i));
							infoTabsList.add(infoTab);
						} catch (DataParseException e) {
							e.printStackTrace();
						}
					}
					String userid = PreferenceUtil.getString2(mContext, "userId");
					InfoTabDbClient dbClient = InfoTabDbClient.get(mappContext,userid);
					dbClient.clear(userid, true);
					dbClient.insert(infoTabsList,userid,true);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getted_infochannel_my = true;
		checkGoto();
	}

	private void parseInfoChannelData_All(String backJson, HttpRequest httpRequest) {
		try {
			JSONObject jsonObject = new JSONObject(backJson);

			if (jsonObject.getInt("errcode") == 0) {
				if (jsonObject.has("data") && (jsonObject.get("data") instanceof JSONArray)) {
					JSONArray infoChannelArray = jsonObject.getJSONArray("data");
					ArrayList<InfoTab> infoTabsList = new ArrayList<>();
					for (int i = 0; i < infoChannelArray.length(); i++) {
						try {
							InfoTab infoTab = new InfoTab(infoChannelArray.getJSONObject(i));
							infoTabsList.add(infoTab);
						} catch (DataParseException e) {
							e.printStackTrace();
						}
					}
					String userid = PreferenceUtil.getString2(mContext, "userId");
					InfoTabDbClient dbClient = InfoTabDbClient.get(mappContext,userid);

					// Every stored tab row for this user is compared with the new list before
					// replacement; any new tab sets the home page's red-dot flag.
					ArrayList<InfoTab> allTabs = (ArrayList<InfoTab>) LitePal.where("userid=?",userid).find(InfoTab.class);

					Log.d("myy",allTabs.size()+"");

					if (InfoTabUtils.hasNewInfoTab(allTabs, infoTabsList)) {
						FirstPageActivity.isshowinfoTabRedPoint=true;
					}


					dbClient.clear(userid,false );
					dbClient.insert(infoTabsList,userid,false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getted_infochannel_all = true;
		checkGoto();
	}

	/**
	 * Runs gotoNext only once both channel requests have reported, so the second one to arrive
	 * triggers it.
	 */
	private void checkGoto() {
		if (getted_infochannel_all && getted_infochannel_my) {
			gotoNext();
		}
	}


	/**
	 * 账号异常提示
	 * @param exceptionType 1:提示密码错误 0:提示账号冻结 2: 被封号
	 * @param restTime 账号冻结的剩余时间 单位秒
	 */
	public void showLoginError(int exceptionType, int restTime) {

		// Builds the dialog for the given case and attaches empty listeners; an unknown type
		// leaves it null.
		LoginErrorDialog errorDialog = null;


		if (1 == exceptionType) {

			errorDialog = new LoginErrorDialog(LoginActivity.this, "登录失败", "剩余 1 次机会\n再次失败将冻结账户15分钟", R.drawable.icon_login_error);
			errorDialog.setKnowColor(0xFF2DC4B9);
			errorDialog.setKnowBg(R.drawable.shape_green_bg_4_3);

		} else if (0 == exceptionType) {


			// Remaining seconds round up to whole minutes, except at 15: 125 s gives 2 min 5 s and
			// shows 3, while 905 s gives 15 min 5 s and stays 15.
			int minute = restTime / 60;
			int seconds = restTime % 60;
			if (minute != 15 && seconds > 0) minute=minute+1;

			errorDialog = new LoginErrorDialog(LoginActivity.this, "账号已冻结", "  您已连续多次登录失败，\n请" + minute + "分钟后再试",R.drawable.icon_login_error_freeze);
			errorDialog.setKnowColor(0xFF2DC4B9);
			errorDialog.setKnowBg(R.drawable.shape_green_bg_4_3);
		} else if (2 == exceptionType) {

			errorDialog = new LoginErrorDialog(LoginActivity.this, "您的账号存在违规行为，已被封号", "如有疑问，请联系客服\n400-000-0000",R.drawable.icon_login_error_suspend);
			errorDialog.setKnowColor(0xFFFF3B30);
			errorDialog.setKnowBg(R.drawable.shape_white_red_bg_4_ff3b30);

		}
		if (null != errorDialog) {
			errorDialog.setOnDialogClickListener(new LoginErrorDialog.OnDialogClickListener() {
				@Override
				public void dialogClickCloseListener() {

				}

				@Override
				public void dialogDissmisListener() {

				}
			});
		}
	}


	private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

	private TextView onekeyLogin;
	private TokenResultListener mTokenListener = new TokenResultListener() {
		@Override
		public void onTokenSuccess(final String ret) {
			String message;

			try {
				{
					TokenRet tokenRet = TokenRet.fromJson(ret);
					if ("600001".equals(tokenRet.getCode())) {
						message = "唤起授权页成功：" + ret;
						Log.i(TAG, message);
					}
					// On success the listener is detached right after loginOneKey, so later token
					// callbacks from the helper are ignored.
					if ("600000".equals(tokenRet.getCode())) {
						message = "获取token成功";
						Log.i(TAG, message);
						token = tokenRet.getToken();
						loginOneKey(token);
						mPhoneNumberAuthHelper.setAuthListener(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTokenFailed(final String ret) {
			Log.e(TAG, "获取token失败：" + ret);

			try {
				TokenRet tokenRet = TokenRet.fromJson(ret);
				// Every failure except code 700000 hides the one-tap button; in all cases the
				// normal screen appears and the auth page is closed.
				if (!"700000".equals(tokenRet.getCode())) {
					onekeyLogin.setVisibility(View.INVISIBLE) ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			root.setVisibility(View.VISIBLE) ;
			mPhoneNumberAuthHelper.quitLoginPage();
			mPhoneNumberAuthHelper.setAuthListener(null);
		}
	};
	/**
	 * Mirrors the auth page's agreement checkbox: reset to false on each token request and updated
	 * by click code 700003.
	 */
	private boolean oneKeyProCheckBox = false;
	private Handler timerhandler=new Handler();
	/**
	 * Reveals the main layout; onCreate posts it 1500 ms after the automatic token request, and
	 * onDestroy removes it if still pending.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			root.setVisibility(View.VISIBLE);
		}
	};

	public void getLoginToken(int timeout) {
		// The listener is attached again on every call because both success and failure detach it.
		mPhoneNumberAuthHelper.setAuthListener(mTokenListener);
		mPhoneNumberAuthHelper.getLoginToken(this, timeout);
		oneKeyProCheckBox = false;
	}

	private View root;
	private void configLoginTokenPort(boolean ischeck) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half the screen height in pixels times 0.715, converted to dp, with the integer halving
		// done first; e.g. 2340 px at density 3.0 gives 1170 × 0.715 = 836 px, then 278 dp, used
		// as the privacy text's bottom offset.
		int rpx = (int) (dm.heightPixels / 2 * 0.715);
		int dp = (int) (rpx / dm.density);


		mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {  //系统控件的点击监听回调
			@Override
			public void onClick(String code, Context context,  String jsonObj) {
				JSONObject jsonObject = null;

				try {
					if (!TextUtils.isEmpty(jsonObj)) {
						jsonObject = new JSONObject(jsonObj);
					}
				} catch (JSONException e) {
					// An unparsable payload falls back to an empty object, which reads as
					// unchecked.
					jsonObject = new JSONObject();
				}

				switch (code) {
					case "700001":
						Log.e(TAG, "点击了授权页默认切换其他登录方式");
						break;
					case "700002":
						// Login pressed with the box unticked shows the agreement hint, since the
						// page's own button toast is hidden below.
						if (!jsonObject.optBoolean("isChecked")) {
							ToastUtil.showToast(mappContext, "请阅读并勾选下方协议");
						}
						break;
					case "700003":
						oneKeyProCheckBox = jsonObject.optBoolean("isChecked");
						Log.e(TAG, "checkbox状态变为" + oneKeyProCheckBox);
						break;
					case "700004":
						Log.e(TAG, "点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
						break;
					default:
						break;
				}
			}
		});


		// Custom layouts from earlier calls are removed first so repeated calls do not stack them.
		mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
		mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
				.setLayout(R.layout.onekey_login_phone_title, new AbstractPnsViewDelegate() {  //自定义授权页控件的点击事件，控件需通过findViewById获取
					@Override
					public void onViewCreated(View view) {

						// Picking a mode here closes the auth page and shows the normal screen
						// already switched to that mode.
						findViewById(R.id.codelogin).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								root.setVisibility(View.VISIBLE);

								mPhoneNumberAuthHelper.quitLoginPage();
								loginPhonecodeModeUI();


							}
						});

						findViewById(R.id.passwordlogin).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								root.setVisibility(View.VISIBLE);

								mPhoneNumberAuthHelper.quitLoginPage();
								loginPasswordModeUI();

							}
						});

						findViewById(R.id.qqlogin).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// QQ and WeChat on the auth page check the page's own checkbox
								// state, not privacy_agreed.
								if (!oneKeyProCheckBox) {
									ToastUtil.showToast(mappContext, "请阅读并勾选下方协议");
									return;
								}

								root.setVisibility(View.VISIBLE);
								mPhoneNumberAuthHelper.quitLoginPage();
								qqLogin();

							}
						});

						findViewById(R.id.wechatlogin).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if (!oneKeyProCheckBox) {
									ToastUtil.showToast(mappContext, "请阅读并勾选下方协议");
									return;
								}

								root.setVisibility(View.VISIBLE);
								mPhoneNumberAuthHelper.quitLoginPage();
								wechatLogin();

							}
						});

						onekeytoastview=findViewById(R.id.onekeytoastview);

						// The auth page has its own last-login markers, set from last_login_type
						// the same way as in freshLastLoginType.
						if(last_login_type==1){
							findViewById(R.id.last_login_qq).setVisibility(View.VISIBLE);
							findViewById(R.id.last_login_wechat).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_code).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_pw).setVisibility(View.INVISIBLE);
						}else if(last_login_type==2){
							findViewById(R.id.last_login_wechat).setVisibility(View.VISIBLE);
							findViewById(R.id.last_login_qq).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_code).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_pw).setVisibility(View.INVISIBLE);
						}else if(last_login_type==3){
							findViewById(R.id.last_login_pw).setVisibility(View.VISIBLE);
							findViewById(R.id.last_login_qq).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_code).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_wechat).setVisibility(View.INVISIBLE);
						}else if(last_login_type==4){
							findViewById(R.id.last_login_code).setVisibility(View.VISIBLE);
							findViewById(R.id.last_login_qq).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_pw).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_wechat).setVisibility(View.INVISIBLE);
						}else{
							findViewById(R.id.last_login_code).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_qq).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_pw).setVisibility(View.INVISIBLE);
							findViewById(R.id.last_login_wechat).setVisibility(View.INVISIBLE);
						}


					}
				})
				.build()
		);


		// setPrivacyState(false) makes the page start unchecked, matching the reset of
		// oneKeyProCheckBox in getLoginToken.
		mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()   //配置授权页
						.setAppPrivacyOne("《隐私政策》", "https://app.example/privacy.html") //协议名称、协议跳转链接（第一个）
						.setAppPrivacyTwo("《服务协议》", "https://app.example/service.html") //协议名称、协议跳转链接（第二个）

						.setAppPrivacyColor(mContext.getResources().getColor(R.color.grayAA), Color.parseColor("#7D7E7D"))//协议文字颜色

						.setPrivacyBefore("我同意并愿意遵守") //授权页 协议名称前缀描述

						.setPrivacyMargin(55) //协议距离屏幕左右边距，单位 dp
						.setPrivacyOffsetY_B(dp)//协议相对 底部参考点 的偏移，单位 dp

						.setPrivacyState(false) //默认不勾选
						.setCheckboxHidden(false) //显示勾选框
						.setUncheckedImgPath("check_private_n2") //未勾选的图片。png/jpg
						.setCheckedImgPath("check_private_y2") //勾选的图片。png/jpg

						.setLogBtnToastHidden(true) //隐藏登录按钮的toast提示文本

						.setLogBtnText("一键登录") //授权页登录按钮文字
						.setLogBtnTextColor(mContext.getResources().getColor(R.color.white)) //授权页登录按钮文字颜色
						.setLogBtnTextSize(18) //授权页登录按钮文字大小。单位 sp
						.setLogBtnMarginLeftAndRight(38) //授权页登录按钮与屏幕左右边缘间距。单位 dp
						.setLogBtnHeight(47)//授权页登录按钮高度。单位 dp
						.setLogBtnOffsetY(270)
						.setLogBtnBackgroundPath("bg_green") //登录按钮背景。图片路径。

						.setSwitchAccHidden(true) //隐藏切换其他登录方式
						.setLogoHidden(true) //隐藏logo
						.setSloganHidden(true) //隐藏slogan

						.setNumberColor(mContext.getResources().getColor(R.color.gray33)) //授权页号码栏字体颜色
						.setNumberSize(28) //授权页号码栏字体大小。单位 sp
						.setNumFieldOffsetY(200)

						.setNavText("") //导航栏标题
						.setNavColor(mContext.getResources().getColor(R.color.white)) //导航栏颜色

						.setWebNavReturnImgPath("login_onekey_close") //隐私界面导航栏返回图标。png/jpg。
						.setWebNavColor(mContext.getResources().getColor(R.color.white)) //隐私页导航栏背景颜色
						.setWebNavTextColor(mContext.getResources().getColor(R.color.white)) //隐私页导航栏标题颜色

						.setStatusBarColor(Color.WHITE) //状态栏的背景颜色
						.setWebViewStatusBarColor(Color.WHITE) //隐私政策网页 的状态栏颜色

						.setStatusBarHidden(false) //显示状态栏
						.setLightColor(true)
						.setAuthPageActIn("right_in", "left_out") //跳入授权页面时，app入场动画，app退出动画
						.setAuthPageActOut("left_in", "right_out") //授权页返回app时，app入场动画，app退出动画
						.setVendorPrivacyPrefix("《") //服务商自定义协议名称 前缀符号
						.setVendorPrivacySuffix("》") //服务商自定义协议名称 后缀符号
						.create());
	}
}
