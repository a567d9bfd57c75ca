/*
 * Password screen whose mode comes from the type extra. With no type it registers a new account
 * (request 4), with changepassword it changes the password (566), and with setnewpassword or
 * setsmspassword it sets one (358). The finish button validates the input locally before picking
 * the request. On success, registration saves the returned user, the login preferences and
 * user_secret, then opens the new-user guide. The other two modes mark the current user as having
 * a password, send a local broadcast, and then post a bind update (713); failures show the
 * server's message.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.User;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 重置新密码界面 
 */

public class SetPasswordActivity extends BaseActivity {

	private ImageButton back;
	private ImageButton close;
	private TextView title;// 标题栏
	private Button finish;// 结束按钮

	private EditText pswText1;// 第一次新密码
	private String psw1;

	/**
	 * Selects the mode. It also drives the titles, the exit animation and back-key handling for
	 * setsmspassword.
	 */
	private String type;
	/**
	 * All are read from the intent. username is the phone number sent in requests and saved to
	 * preferences; sign goes only to the change request, and temp_token and exist_uid only to
	 * registration.
	 */
	private String username, sign, temp_token,exist_uid;
	
	//至少8位，可以包括字母、数字 字母和数字不能全是0-9或a-z
	private String regular="^(?![0-9]+$)(?![a-zA-Z]+$)[A-Za-z0-9]{8,}$";
	// 交给框架执行
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so any lookups made during that call
		// find the views.
		setContentView(R.layout.activity_setpassword);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 4: {// 注册
			// Takes the first parsed object; the application's user is replaced only when that
			// object is non-null.
			User user = ((MResult<User>) result).getObjects().get(0);// 重新获取一下User数据
			if (user != null) {
				getApplicationContext().setUser(user);
			}
			
			
		   // Clears the local PersionDBClient store before the new account's session starts.
		   PersionDBClient.get(this).clear();
			
			// Turns on automatic login while the stored password stays empty; username and
			// last_edit_username both receive the phone number.
			PreferenceUtil.putString2(mContext, "automaticlogin", "on");
			PreferenceUtil.putString2(mContext, "password", "");// 密码不存本机
			PreferenceUtil.putString2(mContext, "username", username);// 手机号
			PreferenceUtil.putString2(mContext, "last_edit_username", username);
			getApplicationContext().Logineasemob();
			String user_secret = user.getUser_secret();
			PreferenceUtil.putString2(mContext, "user_secret", user_secret);

			Intent in = new Intent(mContext, NewUserGuideActivity.class);
			startActivity(in);
			finish();
		}
			break;

		case 566: {// 更改密码
			ToastUtil.showToast(mContext, "设置成功");
			User user = getCurrentUser();
			// Marks the cached user as having a password ("1") and saves it, so later reads of the
			// current user see the change.
			user.setIs_set_password("1");
			saveUser(user);
			PreferenceUtil.putString2(mContext, "automaticlogin", "on");
			PreferenceUtil.putString2(mContext, "password", "");// 密码不存本机
			PreferenceUtil.putString2(mContext, "username", username);// 手机号
			
			Intent intent = new Intent();
			// Local broadcast within this process; receivers of this action get the phone number
			// under newphone.
			intent.setAction("org.lanvavo.dingwork.changepassword");
			intent.putExtra("newphone", username);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
			
			// finish only schedules teardown, so the updateBind call below still runs and sends
			// its request.
			finish();
			// Gives setsmspassword mode its bottom exit animation; the call must follow finish to
			// affect the closing transition.
			if ("setsmspassword".equals(type)) {
				overridePendingTransition(R.anim.none, R.anim.bottom_out);
			}
// 更新一下绑定信息
			updateBind();
		}
			break;

		case 358: {// 设置密码
			ToastUtil.showToast(mContext, "设置成功");
			User user = getCurrentUser();
			// Same handling as the change-password case; only the request id it answers differs.
			user.setIs_set_password("1");
			saveUser(user);
			PreferenceUtil.putString2(mContext, "automaticlogin", "on");
			PreferenceUtil.putString2(mContext, "password", "");// 密码不存本机
			PreferenceUtil.putString2(mContext, "username", username);// 手机号

			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.changepassword");
			intent.putExtra("newphone", username);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
			
			finish();
			if ("setsmspassword".equals(type)) {
				overridePendingTransition(R.anim.none, R.anim.bottom_out);
			}
			// 更新一下绑定信息
			updateBind();
	}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 4:
			// All three request ids only show the server's message, so the typed password stays in
			// the field for a retry.
			ToastUtil.showToast(mappContext, result.getMsg());// 注册密码失败
			break;

		case 566:
			ToastUtil.showToast(mappContext, result.getMsg());// 更改密码失败
			break;

		case 358: {// 设置密码接口
			ToastUtil.showToast(mappContext, result.getMsg());// 设置密码失败
		}
			break;
		}
	}
	
	private void updateBind(){
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends the current user's id with type 1 under request id 713. None of this
				// class's callback switches has a 713 case, so no toast or progress dialog
				// accompanies it.
				params.put("uid", getCurrentUser().getId());
				params.put("type", "1");
				HttpRequest httprequest = new HttpRequest(713,
						"https://api.example/webservice.php?m=webservice&c=public&a=updatebind", params) {

					@Override
					public BaseResult parse(JSONObject jobject) throws DataParseException {
						return new BaseResult(jobject) {
						};
					}

				};
				getDataFromServer(httprequest);
	}
	
	@Override
	protected boolean onKeyBack() {
		// Only setsmspassword handles the key here, closing with the bottom exit animation and
		// returning true; every other mode returns false.
		if("setsmspassword".equals(type)){
		    finish();
	        this.overridePendingTransition(R.anim.none, R.anim.bottom_out);			
			return true;
		}
		return false;
	}

	// 找控件ID
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		close = (ImageButton) findViewById(R.id.button_title_close);
		title = (TextView) findViewById(R.id.text_title);
		finish = (Button) findViewById(R.id.resetpsw_finish);
		pswText1 = (EditText) findViewById(R.id.restpsw_new1);
	}

	// 接收Intent传递过来的参数
	@Override
	protected void getExras() {
		username = mIntent.getStringExtra("username");
		type = mIntent.getStringExtra("type");
		sign = mIntent.getStringExtra("sign");
		temp_token = mIntent.getStringExtra("temp_token");
		exist_uid = mIntent.getStringExtra("exist_uid");
	}

	// 给OK按钮添加事件
	@Override
	protected void setListener() {
		// Only changepassword changes the hint and uses the save label. Every other value,
		// including a null type, gets the set-password wording.
		if(isNull(type)){
			title.setText("设置密码");
			finish.setText("完成");
		}else if(type.equals("changepassword")){
			pswText1.setHint("输入新密码");
			title.setText("设置新密码");
			finish.setText("保存");
		}else{
			title.setText("设置密码");
			finish.setText("完成");
		}
		if("setsmspassword".equals(type)){
			back.setImageResource(R.drawable.close_window);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("setsmspassword".equals(type)){
				    finish();
			        SetPasswordActivity.this.overridePendingTransition(R.anim.none, R.anim.bottom_out);
				}else{
				  finish();
				}
			}
		});

		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				psw1 = pswText1.getText().toString();// 新密码
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Checks run in order: empty, shorter than 8, then the pattern. So abc gets the
				// length message rather than the pattern one.
				if(isNull(psw1)){
					ToastUtil.showToast(mappContext, "请输入密码");
				}else if(psw1.length()<8){
					ToastUtil.showToast(mappContext, "密码最少8位");
				}else if(!Pattern.matches(regular, psw1)){
					ToastUtil.showToast(mappContext, "不能全是数字或字母");
				}else{
					// The request depends on type; each request method reads the validated value
					// from psw1.
					if(isNull(type)){
						register();//注册接口
					}else if("changepassword".equals(type)){
						changePassword();//修改密码
					}else if("setnewpassword".equals(type) || "setsmspassword".equals(type)){
						setPassword();
					}
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the registration and code-verification screens if the registry finds
				// them, then this one, leaving the whole sign-up flow.
				Activity activity = ActivityRegistry.findActivity(RegisterActivity.class);
				if(activity!=null){
					activity.finish();
				}
				Activity activity2 = ActivityRegistry.findActivity(VerifyCodeActivity.class);
				if(activity2!=null){
					activity2.finish();
				}
				SetPasswordActivity.this.finish();
			}
		});

	}

//  修改密码接口
	private void changePassword(){
		// Sends the new password with the current user's id and the sign extra; the reply is
		// parsed into an MResult of BaseResult.
		String url = addLoginService("user/password/modify");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", getCurrentUser().getId());
		params.put("password", psw1);
		params.put("sign", sign);
		params.put("dx_encrypt_login", "1");
		HttpRequest httprequest = new HttpRequest(566, url, params) {

			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				// 解析对象
				return new MResult<BaseResult>(jobject) {

					@Override
					public BaseResult parse(JSONObject jobject) throws DataParseException {
						return new BaseResult(jobject);
					}
				};
			}

		};
		getDataFromServer(httprequest);
	}
	// 设置新密码接口
		public void setPassword() {
			String url = addLoginService("user/password/set");
			HashMap<String, String> params = new HashMap<String, String>();
			// Unlike the change request, this one sends the token instead of sign.
			params.put("token", getToken());// 服务器用户唯一标识
			params.put("password", psw1);
			params.put("uid", getCurrentUser().getId());
            params.put("dx_encrypt_login", "1");
			HttpRequest httprequest = new HttpRequest(358, url, params) {
				@Override
				public Object parse(JSONObject jobject) throws DataParseException {
					// 解析对象
					return new MResult<BaseResult>(jobject) {

						@Override
						public BaseResult parse(JSONObject jobject) throws DataParseException {
							return new BaseResult(jobject);
						}
					};
				}
			};
			getDataFromServer(httprequest);
		}
	private void register(){
		// 地址
		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", psw1);
		params.put("device_type", "2");// 2安卓
		// The device serial and model describe the handset alongside the Android device type.
		params.put("device_sn",DeviceIdUtil.getDeviceId2(mContext ));
		params.put("mobile_type", android.os.Build.MODEL);
		params.put("temp_token", temp_token);
		// A missing exist_uid is sent as "0" rather than left out.
		if(isNull(exist_uid)){
			params.put("exist_uid", "0");
		}else{
			params.put("exist_uid", exist_uid);
		}
		String channel = PreferenceUtil.getString2(mappContext, "ChannelName");
		// An empty stored channel name is sent as 未知 instead.
		if(isNull(channel)){
			channel="未知";
		}
		params.put("channel_name",channel);
		
		// Used when the package lookup fails; the exception is swallowed and registration
		// continues with this value.
		String versionName="1.0.0";
		try {
	       versionName = ParamUtil.getVersionName(mContext);
       } catch (PackageManager.NameNotFoundException e) {
	  }
		params.put("v", versionName);
		HttpRequest httprequest = new HttpRequest(4, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				// 解析对象
				return new MResult<User>(jobject) {

					@Override
					public User parse(JSONObject jobject) throws DataParseException {
						return new User(jobject);
					}
				};
			}
		};
		getDataFromServer(httprequest);
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Only registration and password change show a progress dialog; setPassword (358) and
		// updateBind (713) do not.
		switch (request.getId()) {
		case 4:
			showProgressDialog("请稍后");
			break;
		case 566: {// 更改密码
			showProgressDialog("请稍后");
		}
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 4:
			cancelProgressDialog();
			break;

		case 566: {// 更改密码
			cancelProgressDialog();
		}
			break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(int requestId, int statusCode) {
		 super.callBackForGetDataFailed(requestId, statusCode);
		 // Shows the close button after the base failure handling, giving a way out of the flow
		 // when fetching data fails.
		 close.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
