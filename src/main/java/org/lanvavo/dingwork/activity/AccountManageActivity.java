/*
 * Account settings screen that shows the user's masked phone number, email and WeChat/QQ binding
 * state, and routes taps to password, phone, email, logout and account-deletion screens. Binding
 * calls ShareSDK's showUser; its listener callbacks post to a Handler, and a completed
 * authorization leads to a bind request. Unbinding goes through a bottom confirmation dialog and
 * then an unbind request. Server replies come back through the callBack* methods, keyed by request
 * id. The bind and unbind steps share the currentPlatformName field, which is set when the row is
 * tapped and read again when the reply arrives.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brirobex.audio.AudioController;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.stuffLocation.service.LocationUploadService;
import org.lanvavo.dingwork.widget.WorksRemoteViews;

import xtom.frame.ActivityRegistry;
import xtom.frame.OAuthManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

// 账号管理
public class AccountManageActivity extends BaseActivity implements Callback,
		PlatformActionListener {
	@SuppressWarnings("unused")
	private TextView title;
	private ImageButton back;
	@SuppressWarnings("unused")
	private Button finish;
	private RelativeLayout bindemail, modifypsw;
	private LinearLayout modifyphone;
	/**
	 * The *_now labels also hold binding state: the click handler compares their text with "已绑定"
	 * to choose between unbinding and authorizing.
	 */
	private TextView email_now, emailText, phonenum, wechat_now, qq_now;
	private Button quit;
    private Button logOffBt;
	/**
	 * Holds whichever dialog was created last, either the logout confirmation or the unbind
	 * confirmation; each button listener dismisses the dialog through this field.
	 */
	private AlertDialog dlg;

	private LocalBroadcastManager broadcastManager; // 全局广播
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	private TextView phoneText;
	private View bindwechat;
	private View wechat_warn;
	private View bindqq;
	private View qq_warn;
	
	private static final int LOAD_USER_ICON = 5;
	private Handler thirdPartyLoginHandler;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	/**
	 * Set to Wechat.NAME or QQ.NAME when a bind row is tapped, and read later by unbinding, the
	 * auth-complete handler and bindOK/unbindOK. Nothing resets it afterwards.
	 */
	private String currentPlatformName=null;
	
	@Override
	protected void getExras() {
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
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_accountmanage);
		super.onCreate(savedInstanceState);
		// 全局广播
		mFilter = new IntentFilter("org.lanvavo.dingwork.changephone");
		mFilter.addAction("org.lanvavo.dingwork.changeemail");
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("org.lanvavo.dingwork.changephone".equals(action)) {
					String newphone = intent.getStringExtra("newphone");
					// The mask applies only to exactly 11 digits: "12345678901" becomes
					// "123****8901". Any other length leaves the row text unchanged, but the user
					// record and the stored username are still updated below.
					if (!isNull(newphone) && newphone.length() == 11) {
						String reg = "(\\d{3})\\d{4}(\\d{4})";
						String newphone2 = newphone.replaceAll(reg, "$1****$2");
						phonenum.setText(newphone2);
					}
					getCurrentUser().setMobile(newphone);

					PreferenceUtil.putString2(mContext, "username", newphone);
				} else if ("org.lanvavo.dingwork.changeemail".equals(action)) {
					String email = intent.getStringExtra("email");
					if (!isNull(email)) {
						emailText.setText(R.string.change_email);
						email_now.setText(email);
					}
				}
			}
		};
		// This is registered after setContentView and super.onCreate. The binding rows below use
		// wechat_now and qq_now, so those views must already be found at this point.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		
		// Only the string "1" counts as bound. Null, "0" or any other value shows the unbound
		// style.
		if("1".equals(getCurrentUser().getWechat()) ){
			setPlatformAuthTxt(wechat_now, wechat_warn, true);
		}else{
			setPlatformAuthTxt(wechat_now, wechat_warn, false);
		}
		if("1".equals(getCurrentUser().getQq()) ){
			setPlatformAuthTxt(qq_now, qq_warn, true);
		}else{
			setPlatformAuthTxt(qq_now, qq_warn, false);
		}
		
		// Created in onCreate, so the handler is tied to the main thread's looper, and ShareSDK
		// results posted to it are handled on the UI thread.
		thirdPartyLoginHandler=new Handler(this);
	}

	
	/**
	 * The text set here is the state that the click handler reads later. Both colours are ARGB
	 * with full alpha: grey when bound, orange when unbound, plus a warning marker that is visible
	 * only when unbound.
	 */
	private void setPlatformAuthTxt(TextView txt,View warn,boolean has){
		if(has){
			txt.setText("已绑定");
			txt.setTextColor(0xFF6F6F6F);
			warn.setVisibility(View.GONE);
		}else{
			txt.setText("未绑定");
			txt.setTextColor(0xFFF5AF4B);
			warn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		this.dlg = null;
		// Matches the registration in onCreate. The ShareSDK listeners are then cleared because
		// authorize() sets this activity as the listener on those platforms.
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}

		ShareSDK.getPlatform(QQ.NAME).setPlatformActionListener(null);
		ShareSDK.getPlatform(Wechat.NAME).setPlatformActionListener(null);
		
		super.onDestroy();
	}

	@Override
	protected void findView() {
		this.title = (TextView) findViewById(R.id.text_title);
		this.back = (ImageButton) findViewById(R.id.button_title_left);
		this.finish = (Button) findViewById(R.id.button_title_right);
		this.email_now = (TextView) findViewById(R.id.email_now);
		this.emailText = (TextView) findViewById(R.id.email_text);
		this.modifypsw = (RelativeLayout) findViewById(R.id.modifypsw);
		this.bindemail = (RelativeLayout) findViewById(R.id.bindemail);
		this.modifyphone = (LinearLayout) findViewById(R.id.modifyphone);
		this.phonenum = (TextView) findViewById(R.id.phonenum);
		this.quit = (Button) findViewById(R.id.quit);
        this.logOffBt = (Button) findViewById(R.id.logOffBt);
        

		this.bindwechat = findViewById(R.id.bindwechat);
		this.wechat_now = (TextView) findViewById(R.id.wechat_now);
		this.wechat_warn =  findViewById(R.id.wechat_warn);
		
		this.bindqq = findViewById(R.id.bindqq);
		this.qq_now = (TextView) findViewById(R.id.qq_now);
		this.qq_warn = findViewById(R.id.qq_warn);
	}

	@Override
	protected void setListener() {
		// Title text and hiding of the right-hand button are done here, after findView has filled
		// these fields.
		this.title.setText(R.string.accountmag);
		this.finish.setVisibility(View.GONE);

		// 返回
		this.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 修改密码、邮箱，修改手机,绑定邮箱,退出
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.modifypsw: // 修改密码
					// A value of "0" means no password has been set yet, so the user goes to the
					// set-password flow with the mobile number as username. Any other value, null
					// included, opens the modify-password screen.
					String is_setpassword = getCurrentUser()
							.getIs_set_password();
					if ("0".equals(is_setpassword)) {
						Intent intent = new Intent(mContext,
								SetPasswordActivity.class);
						intent.putExtra("username", getCurrentUser()
								.getMobile());
						intent.putExtra("type", "setnewpassword");
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								ModifyPswActivity.class);
						startActivity(intent);
					}

					break;
				case R.id.bindemail: // 绑定邮箱
					Intent intent = new Intent(mContext,
							Bind1Activity.class);
					intent.putExtra("type", "2"); // 邮箱
					startActivity(intent);

					break;
				case R.id.modifyphone: // 修改手机号
					// With no mobile on record, the user registers a phone number. Otherwise the
					// current number must be verified first. Both paths pass type "changephone".
					if (isNull(getCurrentUser().getMobile())) {
						Intent intent2 = new Intent(mContext,
								RegisterActivity.class);
						intent2.putExtra("type", "changephone");
						startActivity(intent2);
					} else {
						Intent intent2 = new Intent(mContext,
								VerificationActivity.class);
						intent2.putExtra("type", "changephone");
						startActivity(intent2);
					}
					break;
				case R.id.bindwechat:	
					currentPlatformName = Wechat.NAME;
					// The platform name is stored before branching, because both the unbind dialog
					// and the authorize callbacks read it later.
					if ("已绑定".equals(wechat_now.getText().toString()) ){
						removeBindDialog();
					}else{
						Platform pf = ShareSDK.getPlatform(Wechat.NAME);
						authorize(pf);
					}
					break;
				case R.id.bindqq:
					currentPlatformName = QQ.NAME;
					if ("已绑定".equals(qq_now.getText().toString()) ){
						removeBindDialog();
					}else{
						Platform pf2 = ShareSDK.getPlatform(QQ.NAME);
						authorize(pf2);
					}					
					break;				
				case R.id.quit: // 退出
					quitdialog();
					break;
                case R.id.logOffBt: //注销
                    Intent intent4 = new Intent(mContext, LogOffActivity.class);
                    startActivity(intent4);
                    overridePendingTransition(R.anim.bottom_in, R.anim.none);
                    break;
					
				}
			}
		};
		// A single listener serves all seven rows and buttons and tells them apart by view id. An
		// id missing from the switch does nothing.
		this.modifypsw.setOnClickListener(listener);
		this.modifyphone.setOnClickListener(listener);
		this.bindemail.setOnClickListener(listener);
		this.bindwechat.setOnClickListener(listener);
		this.bindqq.setOnClickListener(listener);
		this.quit.setOnClickListener(listener);
        this.logOffBt.setOnClickListener(listener);
		// 更新邮箱
		String email = getCurrentUser().getEmail();
		if (!isNull(email)) {
			this.emailText.setText(R.string.change_email);
			this.email_now.setText(email);
		}

		// 更新手机
		String phone = getCurrentUser().getMobile();
		// Same masking as the broadcast receiver, so the initial display matches the display after
		// a phone change.
		if (!isNull(phone) && phone.length() == 11) {
			String reg = "(\\d{3})\\d{4}(\\d{4})";
			String newphone = phone.replaceAll(reg, "$1****$2");
			this.phonenum.setText(newphone);
		}
	}

	// 退出
	private void quit() {
		// Sends logout request 357. Its outcome is handled in callBackForServerSucess or
		// callBackForServerFailed, and callBeforeDataBack and callAfterDataBack show and hide the
		// "quit" progress dialog around it.
		String url = addLoginService("user/logout");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("uid", getCurrentUser().getId());
		params.put("dx_encrypt_login", "1");
		getDataFromServer(new HttpRequest(357, url, params) {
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
		});
	}

	private void stopAudio() {
		AudioController.getInstance(this).stopAndReset();
	}

	@Override
	public void callBackForServerSucess(HttpRequest r, BaseResult result) {
		// Request ids: 357 is the logout sent by quit(), 363/364 are bind results, and 564/565
		// come from unbindFromNet. Id 14 is handled the same way as a shorter logout.
		switch (r.getId()) {
		case 357: // 退出
			// Logout teardown: clear analytics identity, mark logged out, leave Rong IM, erase the
			// saved password and turn off auto-login before closing every registered activity.
			com.ss.android.common.applog.TeaAgent.setUserUniqueID(null);
			PreferenceUtil.putBoolean2(mContext, "login_out", true);
			getApplicationContext().logout_RongIm();
			PreferenceUtil.putString2(mContext, "password", "");
			PreferenceUtil.putString2(mContext, "automaticlogin", "off");

			ActivityRegistry.finishAll();
			// 清除群
			getApplicationContext().clearAll_groups();

			// The stored username is read after the password is cleared but is itself kept, so the
			// login screen receives it as "hasphone".
			Intent itLogin = new Intent(mContext, LoginActivity.class);
			itLogin.putExtra("hasphone",
					PreferenceUtil.getString2(mContext, "username"));
			startActivity(itLogin);

			WorksRemoteViews mWorksRemoteViews = new WorksRemoteViews(this);
			mWorksRemoteViews.set_empty_notlogin();
			mWorksRemoteViews.notifyAppWidgetViewDataChanged();

			// Runs after the activities are finished and the login screen is started. It removes
			// any third-party session recorded by dinglogintype, clears the OAuth token, stops
			// location uploads and cancels the notification whose id is R.drawable.icon_note.
			quitThirdLogin();
			OAuthManager.getInstance().clearToken(this);

			stopService(new Intent(this, LocationUploadService.class));
			// 取消通知
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(R.drawable.icon_note);
			break;
		case 14:
			getApplicationContext().logout_RongIm();
			PreferenceUtil.putString2(mContext, "password", "");
			PreferenceUtil.putString2(mContext, "automaticlogin",
					"off");
			ActivityRegistry.finishAll();
			startActivity(new Intent(mContext, LoginActivity.class));

			WorksRemoteViews mWorksRemoteViews2 = new WorksRemoteViews(this);
			mWorksRemoteViews2.set_empty_notlogin();
			mWorksRemoteViews2.notifyAppWidgetViewDataChanged();
			break;
		// Bind results both update the local row and user record, and then call updateBind.
		case 363: // 绑定
		case 364:
			bindOK();
			updateBind();
			break;
		// Unbind results for both platforms share one path. unbindOK picks the platform from
		// currentPlatformName, not from the request id.
		case 564: // QQ 解绑
		case 565: // 微信解绑
			unbindOK();
			updateBind();
			break;
		}

	}
	
	/**
	 * Posts request 713 with the user id and type "1". None of the callBack* switches has a case
	 * for 713, so its reply causes no UI change here.
	 */
	private void updateBind() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", getCurrentUser().getId());
		params.put("type", "1");
		HttpRequest r = new HttpRequest(713,
			"https://api.example/webservice.php?m=webservice&c=public&a=updatebind", params) {
			@Override
			public BaseResult parse(JSONObject json) throws DataParseException {
				return new BaseResult(json) {

				};
			}
		};
		getDataFromServer(r);
	}
	
	
	// 登录类型 275/277 为 QQ，276/278 为微信
	private void quitThirdLogin() {
		Platform pf = null;
		if (PreferenceUtil.getInt2(this, "dinglogintype") == 275|| PreferenceUtil.getInt2(this, "dinglogintype") == 277) {
			pf = ShareSDK.getPlatform(QQ.NAME);
		}
		if(PreferenceUtil.getInt2(this, "dinglogintype") == 276
				|| PreferenceUtil.getInt2(this, "dinglogintype") == 278){
			pf = ShareSDK.getPlatform(Wechat.NAME);
		}
		
		// removeAccount is called only when a platform was chosen and its ShareSDK authorization
		// is still valid. Other login types leave pf null and skip this.
		if (pf != null && pf.isAuthValid()) {
			pf.removeAccount(true);
		}
	}
	

	@Override
	public void callBackForServerFailed(HttpRequest r, BaseResult result) {
		switch (r.getId()) {
		case 357:
			int error_code = result.getError_code();
			// Error code 205 on logout sends the user to QuitSetPassWordActivity instead of
			// showing the server message.
			if (error_code == 205) {
				startActivity(new Intent(mContext,
						QuitSetPassWordActivity.class));
			} else {
				ToastUtil.showToast(mContext,
						result.getMsg());
			}
			break;
		case 14:
			ToastUtil.showToast(mContext,
					result.getMsg());
			break;
		case 363:
		case 364:
			ToastUtil.showToast(mContext, result.getMsg());			
			break;
		case 564:
		case 565:
			ToastUtil.showToast(mContext, result.getMsg());			
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest r) {

		// Bind requests 363/364 have no case here, because authorize() already showed the "正在绑定"
		// dialog before the server call. callAfterDataBack closes it.
		switch (r.getId()) {
		case 357:
			showProgressDialog(R.string.quit);
			break;
		case 14:
			showProgressDialog(R.string.quit);
			break;
		case 564:
			showProgressDialog("正在解除绑定");	
			break;
		case 565:
			showProgressDialog("正在解除绑定");	
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest r) {

		// Every request id that gets a progress dialog, whether from here or from authorize(), has
		// its dialog cancelled here.
		switch (r.getId()) {
		case 357:
			cancelProgressDialog();
			break;
		case 14:
			cancelProgressDialog();
			break;
		case 363:
			cancelProgressDialog();	
			break;			
		case 364:
			cancelProgressDialog();
			break;
		case 564:
			cancelProgressDialog();	
			break;
		case 565:
			cancelProgressDialog();	
			break;
		}
	}

	
	/**
	 * The dialog is shown before its content is replaced. An AlertDialog builds its own layout
	 * when it is shown, so setting the window content afterwards keeps the custom dialog_my layout
	 * from being overwritten.
	 */
	protected void quitdialog() {
		this.dlg = new AlertDialog.Builder(this).create();
		this.dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);

		TextView title = (TextView) window.findViewById(R.id.title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		title.setText("退出");
		msg.setText("确定要退出登录 ?");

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
				// Dismissing first, then sending the logout request and stopping audio playback.
				// Audio stops whether or not the server accepts the logout.
				dlg.dismiss();
				quit();
				stopAudio();
			}
		});
	}


	protected void removeBindDialog() {
		// Bottom-sheet style confirmation: anchored at the bottom, full screen width, and closed
		// by an outside touch or by cancel.
		dlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCustomTitle(null);
		dlg.show();

		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		Display d = mContext.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dlg.getWindow()
				.getAttributes();
		p.width = d.getWidth(); // 宽度设置为屏幕的宽度

		// The width is applied after show() because the window attributes used here come from the
		// window created by showing the dialog.
		dlg.getWindow().setAttributes(p);
		window.setWindowAnimations(R.style.dialog_style);

		ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_remove_bind, null);

		TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
		TextView ok = (TextView) contentView.findViewById(R.id.ok);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the platform chosen when the row was tapped. unbindFromNet returns without
				// a request for any other name.
				unbindFromNet(currentPlatformName);
				dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		window.setContentView(contentView);
	}
	

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}

		// The listener must be set before showUser, because the results arrive only through
		// onComplete, onError and onCancel. SSOSetting(false) is passed on as is.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// Requests user info, so results come back through onComplete/onError/onCancel with
		// ACTION_USER_INFOR. The progress dialog stays up until onCancel, onError or the bind
		// request ends.
		plat.showUser(null);
		showProgressDialog("正在绑定");	
	}
	
	private void unbindOK() {
		// Any name other than Wechat.NAME is treated as QQ. The local ShareSDK account is removed,
		// the row switches to unbound and the saved user record is updated.
		if(Wechat.NAME.equals(this.currentPlatformName) ){
			ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
			setPlatformAuthTxt(wechat_now, wechat_warn, false);
			User u=getCurrentUser();
			u.setWechat("0");
			saveUser(u);
		}else{
			ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
			setPlatformAuthTxt(qq_now, qq_warn, false);
			User u=getCurrentUser();
			u.setQq("0");
			saveUser(u);
		}
		
	}

	/**
	 * Runs on the UI thread for messages that the ShareSDK callbacks post to
	 * thirdPartyLoginHandler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		// Completion starts the bind and an error dismisses the progress dialog. Cancel messages
		// are ignored, and m.obj is never read. Returning false lets Handler.handleMessage run too.
		if (msg.what == MSG_AUTH_COMPLETE) {
			doWhenAuthComplete();
		} else if (msg.what == MSG_AUTH_ERROR) {
			cancelProgressDialog();
		}
		
		return false;
	}
	
	private void doWhenAuthComplete(){
		// Reads the ShareSDK platform store after a successful showUser: user id, token and the
		// "unionid" field. These go with the app user id and platform name to bindThirdLogin.
		Platform pf = ShareSDK.getPlatform(this.currentPlatformName);
		String puid = pf.getDb().getUserId();
		String token = pf.getDb().getToken();
		String other_uid = pf.getDb().get("unionid");
		
		bindThirdLogin(puid,getCurrentUser().getId(),token,this.currentPlatformName,other_uid);
	}
	
	private void bindOK(){
		// Mirror of unbindOK: the row shows bound and the user record is saved with "1" for the
		// chosen platform.
		if(Wechat.NAME.equals(this.currentPlatformName) ){
			setPlatformAuthTxt(wechat_now, wechat_warn, true);
			User u=getCurrentUser();
			u.setWechat("1");
			saveUser(u);
			
		}else{
			setPlatformAuthTxt(qq_now, qq_warn, true);
			User u=getCurrentUser();
			u.setQq("1");
			saveUser(u);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
		log_w("mlp onComplete");
		// Only user-info results are forwarded. The message object is a two-element array of
		// platform name and result map.
		if (action == Platform.ACTION_USER_INFOR) {
			Message m = thirdPartyLoginHandler.obtainMessage();
			m.what=MSG_AUTH_COMPLETE;
			Object array[] = new Object[2];
			array[0] = platform.getName();
			array[1] = res;
			m.obj=array;
			thirdPartyLoginHandler.sendMessage(m);			
		}
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		log_w("mlp onError");
		// The error message is posted for ACTION_USER_INFOR, and handleMessage dismisses the dialog.
		if (action == Platform.ACTION_USER_INFOR) {
			thirdPartyLoginHandler.sendEmptyMessage(MSG_AUTH_ERROR);	
		}
	
		
		// For QQ with a still-valid authorization, onComplete is called with a null result map
		// after the error message has been queued. Both messages then reach handleMessage in
		// order: the error closes the dialog and the completion starts the bind.
		throwable.printStackTrace();
		
		if(null != platform){

			if(platform.getName().equals(QQ.NAME) ){
				if(platform.isAuthValid()){
					// QQ 授权仍有效时直接当成功处理
					this.onComplete(platform, action, null);
				}		
			}
		}		
	}

	@Override
	public void onCancel(Platform platform, int action) {
		log_w("mlp onCancel");
		if (action == Platform.ACTION_USER_INFOR) {
			thirdPartyLoginHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
		// The dialog is cancelled here directly for any action. The cancel message itself does
		// nothing in handleMessage.
		cancelProgressDialog();
	}
	
	private void unbindFromNet(String platformName){
		String url = null;
		int methodId=0;
		// QQ maps to request 564 and WeChat to 565. These ids choose the progress text and the
		// result branch in the callbacks.
		if(platformName.equals(QQ.NAME)  ){
			methodId=564;
			url = addLoginService("user/qq/unbind");
			
		}else if(platformName.equals(Wechat.NAME) ){
			methodId=565;
			url = addLoginService("user/wechat/unbind");
			
		}else{
			return;
		}
			
			
			// Same parameter set as the logout request: token, user id and the dx_encrypt_login
			// flag.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getToken());
			params.put("uid", getCurrentUser().getId());
			params.put("dx_encrypt_login", "1");

		
			getDataFromServer(new HttpRequest(methodId, url, params) {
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
			});
	}

	
	


}
