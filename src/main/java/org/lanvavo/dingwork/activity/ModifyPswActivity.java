/*
 * Lets the user confirm the current login password with the server before setting a new one, and
 * offers a forgot-password path. Tapping the finish button hides the keyboard and sends request
 * 356. Its success opens SetPasswordActivity with the returned sign. The forgot-password link goes
 * through getCode2, and the callbacks treat request id 2 as that step. Replies come back through
 * the BaseActivity callbacks, which switch on the request id. A local broadcast with action
 * "org.lanvavo.dingwork.changepassword" closes this screen. Its receiver is registered in onCreate
 * and released in onDestroy.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SignL;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

//修改登录密码
public class ModifyPswActivity extends BaseActivity {

	private Button finish;
	private EditText pswText1;
	private TextView title;
	private ImageButton back;

	private TextView forget_password;//忘记密码
	
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	private String phonenumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modifypassword);
		super.onCreate(savedInstanceState);

		// Any component that sends this action through LocalBroadcastManager closes this screen.
		// The filter and the check in onReceive use the same string, so both must change together.
		mFilter = new IntentFilter("org.lanvavo.dingwork.changepassword");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (("org.lanvavo.dingwork.changepassword").equals(action)) {
					finish();
				}
			}
		};
		// The receiver is registered on the manager for the application context, and onDestroy
		// unregisters it from that same instance.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so the receiver does not
		// outlive the activity and call finish on a destroyed screen.
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult response) {

		int id = request.getId();

		switch (id) {
			// Request 15 counts as a completed password change: the user sees a confirmation and
			// the screen closes.
			case 15:
				ToastUtil.showToast(mappContext, R.string.modify_pwd_ok);
				finish();
				break;
			// The forgot-password step goes on to code verification. It passes the user's mobile,
			// type "forgetpassword" and scene 106, and this screen stays open.
			case 2://忘记密码
				Intent forgetPsw = new Intent(mContext, VerifyCodeActivity.class);
				forgetPsw.putExtra("username", getCurrentUser().getMobile());
				forgetPsw.putExtra("type", "forgetpassword");
				forgetPsw.putExtra("validate_scene", 106);
				startActivity(forgetPsw);
				break;
			// The cast holds because verifyOldPassword's parser builds an MResult of SignL. Only
			// the first object's sign is used, and an empty list raises IndexOutOfBoundsException
			// at get(0).
			case 356://验证原登录密码
				MResult<SignL> entity = (MResult<SignL>) response;
				ArrayList<SignL> list = entity.getObjects();
				SignL sgin = list.get(0);

				// Unlike case 15, the screen is not finished here. It stays until the
				// changepassword broadcast arrives.
				Intent close = new Intent(mContext,SetPasswordActivity.class);
				close.putExtra("sign",sgin.getSign());
				close.putExtra("type","changepassword");
				startActivity(close);
				break;
			default:
				break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult response) {
		// All three known requests show the server's message on failure, and any other id is
		// ignored.
		int id = request.getId();
		switch (id) {
			case 15:
				ToastUtil.showToast(mappContext, response.getMsg());
				break;
			case 2:
				ToastUtil.showToast(mappContext, response.getMsg());
				break;
			case 356:
				ToastUtil.showToast(mappContext, response.getMsg());
				break;
			default:
				break;
		}
	}

	/**
	 * 获取界面控件
	 */
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		
		finish = (Button) findViewById(R.id.resetpsw_finish);
		pswText1 = (EditText) findViewById(R.id.restpsw_new1);

		forget_password = (TextView)findViewById(R.id.forget_password);

	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, with no empty check. An empty field sends an empty
				// password to the server.
				String psw1 = pswText1.getText().toString();

				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				verifyOldPassword(psw1);//验证原登录密码

			}
		});

		forget_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getCode2(getCurrentUser().getMobile(), "2");

			}
		});


	}

	//验证原登录密码
	private void verifyOldPassword(String password){
		// Posts the token, the typed password, the user id and dx_encrypt_login "1" as request
		// 356. The parser wraps each returned object in SignL so the success callback can read the
		// sign.
		String url = addLoginService("user/password/check");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getToken());
		params.put("password",password);
		params.put("uid",getCurrentUser().getId());
		params.put("dx_encrypt_login","1");

		getDataFromServer(new HttpRequest(356,url,params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				MResult<SignL> response = new MResult<SignL>(json) {
					@Override
					public SignL parse(JSONObject json) throws DataParseException {
						return new SignL(json);
					}
				};
				return response;
			}
		});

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
	protected void callBeforeDataBack(HttpRequest request) {
		// A progress dialog is shown only for requests 15 and 2. Request 356 runs without one, and
		// callAfterDataBack mirrors the same ids.
		int id = request.getId();
		switch (id) {
			case 15:
				showProgressDialog(R.string.xgmm);
				break;
			case 2:
				showProgressDialog(R.string.coding);
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
			case 15:
				cancelProgressDialog();
				break;
			case 2:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}
}
