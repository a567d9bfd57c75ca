/*
 * Checks the two entries on the device, then sends the new password to the server as request 358.
 * The progress dialog stays up while the request runs. A success clears the stored "password"
 * preference and closes the screen. A failure shows the server's message and leaves the screen
 * open for another try.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Shown when signing out is refused because the account has no password yet (it was made by
 * SMS or a third-party sign-in): the user sets one (entered twice), then can sign out.
 */
public class QuitSetPassWordActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private EditText psw1Edit, psw2Edit;
	private Button okBtn;
	/**
	 * The first entry is kept as a field because setPassword reads it after onClick has checked
	 * it.
	 */
	private String psw1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_quitsetpassword);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		psw1Edit = (EditText) findViewById(R.id.password1);
		psw2Edit = (EditText) findViewById(R.id.password2);
		okBtn = (Button) findViewById(R.id.setpsw_ok);
		((TextView) findViewById(R.id.text_title)).setText("设置密码");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == okBtn) {
			psw1 = psw1Edit.getText().toString();
			String psw2 = psw2Edit.getText().toString();
			// Length is checked before equality, so a pair that matches but is too short, such as
			// "12345" twice, gets the length message; 6 and 16 characters are both accepted.
			if (psw1.length() < 6 || psw1.length() > 16) {
				ToastUtil.showToast(mContext, "密码长度为6-16位");
			} else if (!psw1.equals(psw2)) {
				ToastUtil.showToast(mContext, "两次输入的密码不一致");
			} else {
				setPassword();
			}
		}
	}

	private void setPassword() {
		// The password goes out with the token and the current user's id; getCurrentUser() must
		// not be null here, since its id is read directly.
		String url = addLoginService("user/password/set");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("password", psw1);
		params.put("uid", getCurrentUser().getId());
		params.put("dx_encrypt_login", "1");
		getDataFromServer(new HttpRequest(358, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new BaseResult(jobject);
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// This is reached only for request 358, the one request this screen sends.
		PreferenceUtil.putString2(mContext, "password", "");// 密码不存本机
		ToastUtil.showToast(mContext, "密码设置成功");
		finish();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// The screen stays open so the user can correct the entries and send again.
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		showProgressDialog("请稍候");
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		cancelProgressDialog();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
