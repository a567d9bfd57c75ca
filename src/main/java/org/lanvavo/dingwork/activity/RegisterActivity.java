/*
 * Checks the typed number and asks for a code through getCode2, with "2" as its second argument.
 * When request 2 succeeds, it opens VerifyCodeActivity with the number and the same type. The
 * receiver is registered at creation and removed in onDestroy, so the screen finishes whenever the
 * broadcast arrives while it exists, even behind the verify screen.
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

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Enter a mobile number and get a code for it; the code is typed in VerifyCodeActivity. With
 * "type" "changephone" the number becomes the user's new mobile; the screen closes when the
 * change is done ("org.lanvavo.dingwork.changephone").
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This is null for a plain entry; only "changephone" changes the title, and the value is
	 * passed on unchanged.
	 */
	private String type;
	/**
	 * Kept as a field so the success callback can pass on the number that was checked.
	 */
	private String phonenumber;

	private ImageButton back;
	private EditText phoneEdit;
	private Button next;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, new IntentFilter("org.lanvavo.dingwork.changephone"));
	}

	@Override
	protected void onDestroy() {
		broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void getExras() {
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		phoneEdit = (EditText) findViewById(R.id.phonenumber);
		next = (Button) findViewById(R.id.phonum_next);
		((TextView) findViewById(R.id.text_title)).setText("changephone".equals(type) ? "更换手机号" : "手机号");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == next) {
			// Spaces around the number are trimmed before any check.
			phonenumber = phoneEdit.getText().toString().trim();
			if (isNull(phonenumber)) {
				ToastUtil.showToast(mContext, "手机号不能为空");
			} else if (!phonenumber.matches("^[1][3-9]\\d{9}$")) {
				ToastUtil.showToast(mContext, "手机号不正确");
			} else if (getCurrentUser() != null && phonenumber.equals(getCurrentUser().getMobile())) {
				ToastUtil.showToast(mContext, "与当前手机号相同");
			} else {
				getCode2(phonenumber, "2");
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Other request ids reach this callback without effect.
		if (request.getId() == 2) {
			Intent intent = new Intent(mContext, VerifyCodeActivity.class);
			intent.putExtra("username", phonenumber);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Any failed request, whatever its id, shows the server's message.
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		showProgressDialog("正在发送验证码");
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
