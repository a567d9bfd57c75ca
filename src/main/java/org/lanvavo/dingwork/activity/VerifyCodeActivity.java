/*
 * Screen where the user enters a code sent by SMS or email. Depending on the launch extra type,
 * the finished code binds an email, changes the phone number, checks a code for a password reset,
 * or logs in by SMS or through a QQ or WeChat registration. Each action is an HttpRequest tagged
 * with a numeric id, and the callBeforeDataBack, callAfterDataBack, callBackForServerSucess and
 * callBackForServerFailed hooks switch on that id to show progress, store results in preferences
 * and move to the next screen. A Time runnable on its own thread drives the resend countdown, and
 * a local broadcast receiver closes the screen when a password change is broadcast. Channel lists
 * requested as ids 414 and 475 arrive as raw JSON and are saved per user; each sets a flag, and
 * checkGoto navigates only once both flags are set.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.InfoTabDbClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.dialog.LoginErrorDialog;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.entity.SignL;
import org.lanvavo.dingwork.entity.TempToken;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.InfoTabUtils;
import org.lanvavo.dingwork.util.Time;
import org.lanvavo.dingwork.view.VerificationCodeView;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class VerifyCodeActivity extends BaseActivity {
	private ImageButton back;
	private String username;
	/**
	 * Read from the extra validate_type, default 1; only the value 2 makes the resend button ask
	 * for an email code, and any other value asks for an SMS code.
	 */
	private int validate_type;
	private String email;
	private View again;
	private VerificationCodeView verificationcodeview;
	private TextView send,second,timeunit,phone_t;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private TempToken mToken;
	/**
	 * Launch mode from the extra type; it selects what the finished code is submitted to
	 * (bindemail, changephone, forgetpassword, nophone, loginsms), and any other value, null
	 * included, is handled as a third-party registration login chosen by lastlogintype.
	 */
	private String type;
	private String openid;
	private String unionid;
	private String lastlogintype;
	private String thirdAccessToken;
	/**
	 * Countdown runnable started by showCode; kept so onDestroy can call setNoRunable on the one
	 * stored last.
	 */
	Time timeRunable;
	/**
	 * Set only by a successful login reply; gotoNext reads it to choose between the new user guide
	 * and the first page, and falls back to the first page while it is null.
	 */
	private User user;
	private int validate_scene;
	/**
	 * 获取我的订阅栏目是否完成
	 */
	private boolean getted_infochannel_my = false;
	/**
	 * 获取全部栏目是否完成
	 */
	private boolean getted_infochannel_all = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. phone_t and type are read right after it and
		// are assigned only in findView and getExras, so those hooks must have run by the time
		// super.onCreate returns.
		setContentView(R.layout.activity_verifycode);
		super.onCreate(savedInstanceState);
		// In email binding mode the address is shown as is; otherwise the number is grouped by
		// setPhoneNumber.
		if ("bindemail".equals(type)) {
			phone_t.setText(email);
		}else{
			setPhoneNumber(phone_t, username);
		}
		// The countdown starts as soon as the screen opens, without a code request being sent from
		// here.
		showCode();
		// 重置密码成功以后结束
		mFilter = new IntentFilter("org.lanvavo.dingwork.changepassword");
		// The receiver checks the action even though the filter already limits it to that one
		// action; the screen closes once a password change is broadcast within the app.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("org.lanvavo.dingwork.changepassword".equals(intent
						.getAction())) {
					finish();
				}
			}
		};
		// Registered on the application context's LocalBroadcastManager and unregistered in
		// onDestroy while mReceiver is non-null.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);

	}

	/**
	 * Formats an 11-character number as 3-4-4 groups; for example "12345678901" becomes "123 4567
	 * 8901". Null or any other length is shown unchanged.
	 */
	private void setPhoneNumber(TextView textview, String phoneNumber){
		if(null != phoneNumber && phoneNumber.length() == 11){
			String before3 = phoneNumber.substring(0, 3);
			String after4 = phoneNumber.substring(3, 7);
			String after9 = phoneNumber.substring(7);
			textview.setText(before3+" "+after4+" "+after9);
		}else{
			textview.setText(phoneNumber);
		}
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			// Pairs with the registration in onCreate so the receiver does not outlive the screen.
			broadcastManager.unregisterReceiver(mReceiver);
		}
		// showCode overwrites timeRunable on each call, so the runnable stored last is the one
		// given setNoRunable.
		if (timeRunable != null) {
			timeRunable.setNoRunable();
		}
		super.onDestroy();
	}

	/**
	 * 显示倒计时
	 */
	public void showCode() {
		// Each call builds a fresh Time over the countdown labels and the resend view, runs it on
		// a new thread and stores it in timeRunable. It is called when the screen opens and after
		// a resend request (id 2) succeeds.
		timeRunable = new Time(VerifyCodeActivity.this, second, send,
				timeunit, again);
		new Thread(timeRunable).start();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Dispatches on the id given to each HttpRequest when it was built; ids with no case, such
		// as 713 from updateBind, get no handling here.
		switch (request.getId()) {
		case 2:
			showCode();
			break;
		// Email bind succeeded. The cached user gets the new address, a changeemail broadcast
		// carries it to listeners, and Bind1Activity is closed if it is still registered, before
		// this screen finishes.
		case 103:
			ToastUtil.showToast(mappContext, "绑定成功!");
			getCurrentUser().setEmail(email);
			Intent intent= new Intent("org.lanvavo.dingwork.changeemail");
			intent.putExtra("email", email);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
			Activity activity = ActivityRegistry
					.findActivity(Bind1Activity.class);
			if (activity != null) {
				activity.finish();
			}
			// Sends the follow-up updatebind request (id 713) before closing; its reply is not
			// acted on in this class.
			updateBind();
			finish();
			break;
		case 274:  //更换手机号码

			// The new number is stored under both username and edit_username, set on the cached
			// user, and broadcast as newphone with the changephone action.
			PreferenceUtil.putString2(mContext, "username", username);
            PreferenceUtil.putString2(mContext, "edit_username", username);
            getCurrentUser().setMobile(username);
            ToastUtil.showToast(mContext,"绑定成功");
			Intent intent2 = new Intent();
			intent2.setAction("org.lanvavo.dingwork.changephone");
			intent2.putExtra("newphone", username);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent2);
			updateBind();
			finish();
			// In nophone mode the flow goes on to the first page and closes the login and phone
			// binding screens, as gotoNext does after a login.
			if ("nophone".equals(type)) {
				startActivity(new Intent(mContext, FirstPageActivity.class));
				ActivityRegistry.finishActivity(LoginActivity.class);
				ActivityRegistry
						.finishActivity(BindPhoneActivity.class);
			}

			break;
		// Third-party registration logins (ids 275 to 278) first save the third-party identity
		// from the launch extras. They then fall through, with no break, into the login handling
		// shared with 360 and 362.
		case 275:
		case 276:
		case 277:
		case 278:
			PreferenceUtil.putString2(mContext, "lastlogintype", lastlogintype);
			PreferenceUtil.putString2(mContext, "openid", openid);
			PreferenceUtil.putString2(mContext, "wx_unionid", unionid);
			PreferenceUtil.putString2(mContext, "third_accessToken",
					thirdAccessToken);
			PreferenceUtil.putBoolean2(mContext, "isthirdtypelogin", request.getId() != 5);
		case 360:
		case 362:
			// dinglogintype is stored as 360 for both 360 and 362, while the third-party ids are
			// stored as themselves; for example, a reply to request 276 stores 276.
			if(request.getId() == 360 || request.getId() == 362){
				PreferenceUtil.putInt2(mContext, "dinglogintype", 360);
			}else{
				PreferenceUtil.putInt2(mContext, "dinglogintype", request.getId());
			}
			PreferenceUtil.putString2(mContext, "edit_username", this.username);
			// The login reply holds a list of users. Only its first element is used, and it is
			// kept in the user field for gotoNext.
			MResult<User> rUser = (MResult<User>) result;
			user = rUser.getObjects().get(0);
			String userid = user.getId();
			String username = user.getUsername();
			String nickName = user.getNickname();
			String userJob = user.getUserjob();
			String userAvatar = user.getAvatar();
			String teamId = user.getTeamid();
			String temppwd = user.getRand_password();
			// When the server leaves username empty, the number this screen was opened with is
			// used instead.
			if (isNull(username)) {
				username = this.username;
			}
			// Logging in as a different account from the one stored clears the PersionDBClient
			// data. This comparison has to come before username is overwritten a few lines below.
			if (!username.equals((PreferenceUtil.getString2(mContext, "username")))) {
				PersionDBClient.get(mappContext).clear();
			}
			PreferenceUtil.putString2(mContext, "automaticlogin", "on");
			PreferenceUtil.putString2(mContext, "userId", userid);
			PreferenceUtil.putString2(mContext, "username", username);
			PreferenceUtil.putString2(mContext, "nickName", nickName);
			PreferenceUtil.putString2(mContext, "userJob", userJob);
			PreferenceUtil.putString2(mContext, "userAvatar", userAvatar);
			PreferenceUtil.putString2(mContext, "teamId", teamId);
			PreferenceUtil.putString2(mContext, "temppwd", temppwd);
			// The session values are written to preferences first; only then is Logineasemob
			// called and the screen left through gotoNext.
			getApplicationContext().Logineasemob();
			String device_sn = user.getDevice_sn();
			String device_sn_now = DeviceIdUtil.getDeviceId2(mContext);
			// When the device id the server recorded differs from this device's id, a per-user
			// flag is set under bchanged_device_pb_ plus the user id, for example
			// bchanged_device_pb_42 for user 42.
			if(!device_sn_now.equals(device_sn)){
				String tempkey = "bchanged_device_pb_"+userid;
				PreferenceUtil.putBoolean2(mContext, tempkey, true);
			}
			String user_secret = user.getUser_secret(); //保存user_secret
			PreferenceUtil.putString2(mContext, "user_secret", user_secret);
			gotoNext();
			
			break;
		case 567:
			// The sign from the SMS check is passed to SetPasswordActivity only in forgetpassword
			// mode; in any other mode the result is dropped.
			MResult<SignL> msignL = (MResult<SignL>) result;
			SignL signL = msignL.getObjects().get(0);
				if ("forgetpassword".equals(type)) {
					Intent signIntent = new Intent(mContext,
							SetPasswordActivity.class);
					signIntent.putExtra("sign", signL.getSign());
					signIntent.putExtra("type", "changepassword");
					startActivity(signIntent);
				} 
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Account-level errors are handled before the per-request switch, and each returns early.
        // Code 800 builds the suspended-account dialog; 401 and 416 are read from the reply's data
        // object.
        if(result.getError_code() == 800){
            showLoginError(2,0);
            return;
        }

		if(result.getError_code() == 401){
			String jsonStr = result.getJsonString();
			try{
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("data")) {
					JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("pwd_err_left")) {
						//pwd_err_left	密码错误剩余次数 0的话会锁定账号
						int count = data.getInt("pwd_err_left");
                        if(count == 1){
                            showLoginError(1,0);
                        }else if(count == 0){
                            showLoginError(0,900);
                        }else{
                            ToastUtil.showToast(mContext, result.getMsg());
                        }
					}
				}
			}catch (Exception e) {
				ToastUtil.showToast(mContext, result.getMsg());
			}
            return;
		}
		if(result.getError_code() == 416){
			String jsonStr = result.getJsonString();
			try{
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("data")) {
					JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("forbidden_left")) {
						//forbidden_left	剩余禁止登录时间，单位：秒
						int left_time = data.getInt("forbidden_left");
                        if(left_time != 0){
                            showLoginError(0, left_time);
                        }
					}
				}
			}catch (Exception e) {
				ToastUtil.showToast(mContext, result.getMsg());
			}
            return;
		}
		// Reached only for error codes other than 800, 401 and 416; most cases show the server
		// message as a toast.
		switch (request.getId()) {
		case 2:
			ToastUtil.showToast(mappContext, result.getMsg());
			
			break;
		case 3:
			if(result.getError_code()==401){
				ToastUtil.showToast(mContext, "验证码错误");
				return;
			}
			ToastUtil.showToast(mappContext, result.getMsg());
			// After a failed code check (id 3) the code view is reset for another attempt.
			verificationcodeview.reset();
			break;
		case 103:
			if (result.getError_code() == 401) {
				ToastUtil.showToast(mContext, "验证码不正确");
				return;
			}
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
			case 274: //设置手机号码
			case 275:
			case 276:
			case 277:
			case 278:
            case 360:
            case 362:
            case 567:
				// This group has no break and falls into default, which only breaks.
				if(result.getError_code() == 401){
					ToastUtil.showToast(mContext, "验证码不正确");
					return;
				}
				ToastUtil.showToast(mappContext,result.getMsg());

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		// Binds the title back button, the countdown labels, the resend view and the code input
		// from activity_verifycode.
		back = (ImageButton) findViewById(R.id.button_title_left);
		timeunit = (TextView) findViewById(R.id.timeunit);
		phone_t = (TextView) findViewById(R.id.phone_t);
		again = findViewById(R.id.again);
		send = (TextView) findViewById(R.id.send);
		second = (TextView) findViewById(R.id.second);
		verificationcodeview = (VerificationCodeView) findViewById(R.id.verificationcodeview);
	}

	@Override
	protected void getExras() {
		// All extras are read here. validate_type defaults to 1 and validate_scene to 101 when
		// absent, and the string extras stay null when absent.
		username = mIntent.getStringExtra("username");
		validate_type = mIntent.getIntExtra("validate_type", 1); // 验证方式 1.手机
		validate_scene = mIntent.getIntExtra("validate_scene", 101);

		type = mIntent.getStringExtra("type");
		email = mIntent.getStringExtra("email");
		openid = mIntent.getStringExtra("openid");
		unionid = mIntent.getStringExtra("unionid");
		thirdAccessToken = mIntent.getStringExtra("thirdAccessToken");
		lastlogintype = mIntent.getStringExtra("lastlogintype");

	}

	@Override
	protected void setListener() {
		again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resend: validate_type 2 requests an email code. Otherwise an SMS code is
				// requested with "1" for loginsms or an empty type, and with "2" for every other
				// mode.
				if (validate_type == 2) {
					getEmailCode(email);
				} else {
					if ("loginsms".equals(type)) {
						getCode2(username, "1");
					}else if (isNull(type)) {
						getCode2(username, "1");
					} else {
						getCode2(username, "2");
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Fires when the code view reports a complete code. The mode in type picks the request,
		// and anything unmatched becomes a third-party registration login: QQ when lastlogintype
		// equals qq ignoring case, WeChat otherwise.
		verificationcodeview
				.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {

					@Override
					public void onComplete(String content) {
						if ("bindemail".equals(type)) {// 绑定邮箱
							bindemail(email, content);
						} else if ("changephone".equals(type)) {
							// changephone and nophone both submit the new number together with the
							// current user's id.
							changeMobileNumber(getCurrentUser().getId(), username, content);
						} else if ("forgetpassword".equals(type)) {
							verifySmsCode(username, content);
						} else if ("nophone".equals(type)) {
							changeMobileNumber(getCurrentUser().getId(), username, content);
						} else if ("loginsms".equals(type)) {
							login(username, content, LoginType.SMS, null, null, null);
						} else if ("qq".equalsIgnoreCase(lastlogintype)) {
							login(username, content, LoginType.QQREG,unionid,thirdAccessToken,openid);
						} else {
							login(username, content, LoginType.WECHATREG,unionid,thirdAccessToken,openid);
						}
					}
				});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// A progress dialog is shown before each request. Ids 277 and 278, and ids with no case
		// such as 360 and 362, show none, and callAfterDataBack cancels only for the ids that
		// showed one.
		switch (request.getId()) {
		case 2:
			showProgressDialog(R.string.coding);
			break;
		case 3:
			showProgressDialog(R.string.verifying_code);
			break;
		case 103:
			showProgressDialog("正在绑定邮箱");
			break;
		case 274:
			showProgressDialog("请稍候");
			break;
		case 275:
		case 276:
			showProgressDialog("正在登录");
			break;
		case 277:
			break;
		case 278:
			break;
		case 567:
			showProgressDialog("请稍候");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 2:
			cancelProgressDialog();
			break;
		case 3:
			cancelProgressDialog();
			break;
		case 103:
			cancelProgressDialog();
			break;
		case 274:
			cancelProgressDialog();
			break;
		case 275:
			cancelProgressDialog();
			break;
		case 276:
			cancelProgressDialog();
			break;
		case 277:
			break;
		case 278:
			break;
			case 567:
				cancelProgressDialog();
				break;
		default:
			break;
		}

	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * 绑定的数据库修改
	 */
	private void updateBind(){
        // Reports to the webservice that a bind changed, sending the current user's id with type 1
        // as request 713; the reply is parsed as a plain BaseResult.
        final String uid = getCurrentUser().getId();
        String url = "https://api.example/webservice.php?m=webservice&c=public&a=updatebind";
        HashMap<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put("uid", uid);
        paramsMap.put("type", "1");
        HttpRequest getChannelDataFromServerRequest = new HttpRequest(713,url,paramsMap){
            @Override
            public BaseResult parse(JSONObject jsonObject)
                    throws DataParseException {
                return new BaseResult(jsonObject) {
                };
            }
        };
        getDataFromServer(getChannelDataFromServerRequest);
    }

    public void verifySmsCode(String mobile,String smscode){
		String url;
		// Checks an SMS code for the given mobile as request 567, with dx_encrypt_login set to 1
		// as in the email bind. The reply is parsed as an MResult of SignL, whose first object
		// callBackForServerSucess reads.
		url = addLoginService("user/sms/check");
		HashMap<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("uid", getCurrentUser().getId());
		paramsMap.put("mobile", mobile);
		paramsMap.put("code", smscode);
		paramsMap.put("dx_encrypt_login", "1");
		HttpRequest getChannelDataFromServerRequest = new HttpRequest(567,url,paramsMap){
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				MResult<SignL> rSignl = new MResult<SignL>(jsonObject) {
					@Override
					public SignL parse(JSONObject jsonObject)
							throws DataParseException {
						return new SignL(jsonObject);
					}
				};
				return rSignl;
			}
		};
		getDataFromServer(getChannelDataFromServerRequest);
	}

    private void bindemail(String eamil,String code) {
        String url;		
		// Binds the email using the session token, the user id and the code as request 103; the
		// reply is wrapped as an MResult of BaseResult.
		url = addLoginService("user/email/bind");
		HashMap<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("token", getToken());
		paramsMap.put("uid", getCurrentUser().getId());
		paramsMap.put("email", eamil);
		paramsMap.put("code", code);
		paramsMap.put("dx_encrypt_login", "1");
		HttpRequest getChannelDataFromServerRequest = new HttpRequest(103,url,paramsMap){

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				MResult<BaseResult> rBaseResult = new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				};
				return rBaseResult;
			}
		};
		getDataFromServer(getChannelDataFromServerRequest);
    }

    /**
     * 获取用户全部栏目
     */
    private void getAllInfoStreamChannel(String userid) {
        // Requests the full channel list as id 414; callBackForServerData routes its raw JSON to
        // parseInfoChannelData_All.
        String url;
        url = addWebInfoService("flow/index/channelLists");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", userid);
        HttpRequest getChannelDataFromServerRequest = new HttpRequest(414, url,
                paramsMap) {
            @Override
            public Object parse(JSONObject jsonObject)
                    throws DataParseException {
                BaseResult baseResult = new BaseResult(jsonObject);
                return baseResult;
            }

        };
        getDataFromServer(getChannelDataFromServerRequest);
    }

    /**
     * 获取用户的栏目
     */
    private void getMyInfoStreamChannel(String userid) {
        // Requests the user's own channels as id 475; callBackForServerData routes the reply to
        // parseInfoChannelData_My.
        String url;
        url = addWebInfoService("app/userchannel/get");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", userid);

        HttpRequest getChannelDataFromServerRequest = new HttpRequest(475, url,
                paramsMap) {
            @Override
            public Object parse(JSONObject jsonObject)
                    throws DataParseException {
                BaseResult baseResult = new BaseResult(jsonObject);
                return baseResult;
            }
        };
        getDataFromServer(getChannelDataFromServerRequest);

    }

    @Override
    public void callBackForServerData(HttpRequest req, String jsonString) {
        switch (req.getId()) {
            case 414:
                // 获取所有栏目
                parseInfoChannelData_All(jsonString, req);
                break;
            case 475:
                // 用户栏目
                parseInfoChannelData_My(jsonString, req);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int failType, HttpRequest req) {
        // A failed channel request still marks its flag done and calls checkGoto, so one failure
        // does not block navigation; other ids go to the base class.
        switch (req.getId()) {
            case 414:
                getted_infochannel_all = true;
                checkGoto();
                break;
            case 475:
                getted_infochannel_my = true;
                checkGoto();
                break;
            default:
                super.callBackForGetDataFailed(failType, req);
                break;
        }
    }

    /**
     * 解析用户栏目数据
     *
     * @param jsonString
     * @param req
     */
    private void parseInfoChannelData_My(String jsonString, HttpRequest req) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // Only errcode 0 with a JSON array in data is stored; any other reply leaves the saved
            // channels as they are.
            if (jsonObj.getInt("errcode") == 0 && jsonObj.has("data")) {
                if (jsonObj.get("data") instanceof JSONArray) {
                    JSONArray datas = jsonObj.getJSONArray("data");
                    ArrayList<InfoTab> infoTabs = new ArrayList<InfoTab>();
                    for (int i = 0; i < datas.length(); i++) {
                        InfoTab infoTab;
                        // An entry that fails to parse is skipped and the rest are still saved;
                        // for example, an array of 5 with one bad entry stores 4.
                        try {
                            infoTab = new InfoTab(datas.getJSONObject(i));
                            infoTabs.add(infoTab);
                        } catch (DataParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Rows are keyed by the userId preference, and the old own-channel rows (flag
                    // true) are cleared before the new list is inserted.
                    String userId = PreferenceUtil.getString2(mContext, "userId");
                    InfoTabDbClient client = InfoTabDbClient.get(mappContext, userId);
                    // 清除用户栏目
                    client.clear(userId, true);
                    // 插入用户栏目
                    client.insert(infoTabs, userId, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // 完成
        getted_infochannel_my = true;
        // 检查页面跳转
        checkGoto();
    }
    
    /**
     * 解析全部栏目数据
     *
     * @param jsonString
     * @param req
     */
    private void parseInfoChannelData_All(String jsonString, HttpRequest req) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.getInt("errcode") == 0 && jsonObj.has("data")) {
                if (jsonObj.get("data") instanceof JSONArray) {
                    JSONArray datas = jsonObj.getJSONArray("data");
                    ArrayList<InfoTab> infoTabs = new ArrayList<InfoTab>();
                    for (int i = 0; i < datas.length(); i++) {
                        InfoTab infoTab;
                        try {
                            infoTab = new InfoTab(datas.getJSONObject(i));
                            infoTabs.add(infoTab);
                        } catch (DataParseException e) {
                            e.printStackTrace();
                        }
                    }
                    String userId = PreferenceUtil.getString2(mContext, "userId");
                    // Parses the same way as parseInfoChannelData_My, but stores the full list
                    // under flag false.
                    InfoTabDbClient client = InfoTabDbClient.get(mappContext, userId);
                    //检查更新的栏目时需要
                    ArrayList<InfoTab> oldInfotabs = (ArrayList<InfoTab>) LitePal.where("userid=?",userId).find(InfoTab.class);
                    Log.d("myy",""+oldInfotabs.size());
                    // The saved list is loaded just above, before client.clear, because a
                    // comparison after the clear would find nothing. Any new channel sets
                    // FirstPageActivity's static red-point flag.
                    if(InfoTabUtils.hasNewInfoTab(oldInfotabs,infoTabs)){
                        FirstPageActivity.isshowinfoTabRedPoint = true;
                    }
                    // 清除用户栏目
                    client.clear(userId, false);
                    // 插入用户栏目
                    client.insert(infoTabs, userId, false);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 完成
        getted_infochannel_all = true;
        // 检查页面跳转
        checkGoto();
    }

    /**
     * 检查页面跳转
     */
    private void checkGoto() {
        // Both channel flags must be set. Whichever channel callback finishes second, by success
        // or failure, calls gotoNext; a login success also calls gotoNext directly.
        if (getted_infochannel_all && getted_infochannel_my) {
            gotoNext();
        }

    }

    /**
     * 页面跳转
     */
    private void gotoNext() {
        // New users (isNewUser) trigger onRegsiter and go to the guide, while known users and a
        // null user go to the first page. After that, the login screen, the phone binding screen
        // and this screen are closed.
        if (user != null) {
            if (user.isNewUser()) {
                getApplicationContext().onRegsiter();
                startActivity(new Intent(mContext, NewUserGuideActivity.class));
            } else {
                startActivity(new Intent(mContext, FirstPageActivity.class));
            }
        } else {
            startActivity(new Intent(mContext, FirstPageActivity.class));
        }
        ActivityRegistry.finishActivity(LoginActivity.class);
        ActivityRegistry.finishActivity(BindPhoneActivity.class);
        finish();
    }

    /**
     * 显示登陆错误信息dialog
     * */
    public void showLoginError(int type, int left_or_min) {
        // Builds a LoginErrorDialog by type: 1 for the last password attempt, 0 for a frozen
        // account with left_or_min in seconds, and 2 for a suspended account. Any other type
        // builds none.
        LoginErrorDialog dialog = null;
        if (1 == type) {
            // 密码错误，还有..次机会
            dialog = new LoginErrorDialog(this, "登录失败",
                    "剩余 1 次机会\n再次失败将冻结账户15分钟",
                    R.drawable.icon_login_error);
            dialog.setKnowColor(0xff2dc4b9);
            dialog.setKnowBg(R.drawable.shape_green_bg_4_3);
        } else if (0 == type) {
            // Seconds are shown as minutes rounded up, except that 15 whole minutes are not
            // rounded. For example, 900 gives 15; 125 gives 2 with 5 left, rounded to 3; and 905
            // gives 15 with 5 left, which stays 15.
            int minit = left_or_min / 60;
            int left_seconds = left_or_min % 60;
            if (minit != 15 && left_seconds > 0) {
                minit = minit + 1;
            }
            dialog = new LoginErrorDialog(this, "账号已冻结", "  您已连续多次登录失败，\n请"
                    + minit + "分钟后再试", R.drawable.icon_login_error_freeze);
            dialog.setKnowColor(0xff2dc4b9);
            dialog.setKnowBg(R.drawable.shape_green_bg_4_3);
        } else if (2 == type) {
            dialog = new LoginErrorDialog(this, "您的账号存在违规行为，已被封号",
                    "如有疑问，请联系客服\n400-000-0000",
                    R.drawable.icon_login_error_suspend);
            dialog.setKnowColor(0xffff3b30);
            dialog.setKnowBg(R.drawable.shape_white_red_bg_4_ff3b30);
        }
        if (dialog != null) {
            dialog.setOnDialogClickListener(new LoginErrorDialog.OnDialogClickListener() {

                @Override
                public void dialogClickCloseListener() {
                }

                @Override
                public void dialogDissmisListener() {
                }
            });
        }
    }
}
