/*
 * Shows an existing account's avatar and name, passed in as a UidInfo extra, and asks whether that
 * account belongs to the user. The "type" extra picks the button labels in setListener and what
 * each button does in onClick. Depending on the type, a choice returns RESULT_OK to the caller or
 * opens a binding, login, password or code-verification screen. For "bind", the screen waits for
 * the verification result under request code 2 and passes it on with the account's uid added.
 * Server callbacks only toast failure messages for requests 2 and 274 and show a progress dialog
 * around request 2.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brirobex.filemanager.OssManager;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.UidInfo;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class CheckUserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Account being confirmed, read from the "uidInfo" extra; it supplies the avatar, nickname and
	 * the uid handed on by several branches.
	 */
	private UidInfo uidInfo;
	private TextView cancel, nametxt, hinttxt;
	private ImageView avatarimg;
	private Button mybtn, notmybtn;
	/**
	 * type selects the flow ("changephone", "bind", "register", "verifyphone"). username is the
	 * phone number being checked, which is masked for display and passed to every next screen.
	 */
	private String type, username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_checkuser);
		super.onCreate(savedInstanceState);
		// setUserInfo reads uidInfo, username and nametxt, so the extras and views must already be
		// loaded when it runs.
		setUserInfo();
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		req.getId();
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		int id = req.getId();
		// Only requests 2 and 274 show the server's message; other failures pass silently.
		if (id == 2 || id == 274) {
			ToastUtil.showToast(mappContext, result.getMsg());
		}
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		// Slides the screen out toward the bottom, the same exit used by the cancel button and the
		// "register" result.
		overridePendingTransition(R.anim.none, R.anim.bottom_out);
		return true;
	}

	@Override
	protected void findView() {
		cancel = (TextView) this.findViewById(R.id.cancel);
		avatarimg = (ImageView) this.findViewById(R.id.avatarimg);
		nametxt = (TextView) this.findViewById(R.id.nametxt);
		hinttxt = (TextView) this.findViewById(R.id.hinttxt);
		mybtn = (Button) this.findViewById(R.id.mybtn);
		notmybtn = (Button) this.findViewById(R.id.notmybtn);
	}

	@Override
	protected void getExras() {
		uidInfo = mIntent.getParcelableExtra("uidInfo");
		type = mIntent.getStringExtra("type");
		username = mIntent.getStringExtra("username");
	}

	@Override
	protected void setListener() {
		cancel.setOnClickListener(this);
		mybtn.setOnClickListener(this);
		notmybtn.setOnClickListener(this);
		// "register" keeps the layout's own labels; "verifyphone" hides the second button so mybtn
		// is the only choice.
		if (!isNull(type)) {
			if (type.equals("changephone")) {
				mybtn.setText("是我的，换个号试试");
				notmybtn.setText("不是我的，继续绑定");
			}
			if (type.equals("bind")) {
				mybtn.setText("是我的，绑定到上面账号");
				notmybtn.setText("不是我的，继续绑定");
			}
			if (type.equals("verifyphone")) {
				notmybtn.setVisibility(View.GONE);
				mybtn.setText("不是我的，继续注册");
			}
		}
	}

	private void setUserInfo() {
		if (uidInfo != null) {
			// With no avatar string, the image view keeps whatever the layout gave it.
			if (!isNull(uidInfo.getAvatar())) {
				if (!uidInfo.getAvatar().startsWith("http")) {// 非http地址时转换为完整链接
					this.loadImageround_all(OssManager.getObjectUrl(uidInfo.getAvatar()), R.drawable.no_avatar,
							avatarimg);
				} else
					this.loadImageround_all(uidInfo.getAvatar(), R.drawable.no_avatar, avatarimg);
			}
			String name = uidInfo.getNickname();
			// With no nickname, every character but the last is replaced by an asterisk, e.g.
			// "12345" becomes "****5". For "verifyphone", the empty nickname is shown as it is.
			if (!"verifyphone".equals(type) && isNull(name)) {
				// 没有昵称时显示只露出末位的手机号
				int len = username.length();
				String end = username.substring(len - 1, len);
				String fir = "";
				for (int i = 0; i < len - 1; i++) {
					fir += "*";
				}
				name = fir + end;
			}
			nametxt.setText(name);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 2:
			this.showProgressDialog(R.string.coding);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 2:
			this.cancelProgressDialog();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mybtn:// 是我的
			if (!isNull(type)) {
				if (type.equals("changephone")) {// 修改手机号
					// An empty RESULT_OK intent tells the caller the number is the user's own, so
					// another number should be tried.
					setResult(RESULT_OK, new Intent());
					this.finish();
				}
				if (type.equals("bind")) {// 绑定手机号
					// Forwards the third-party login ids this screen was started with, plus the
					// number, to the binding screen.
					startActivity(new Intent(this, BindThirdLoginAccountActivity.class)
							.putExtra("openid", mIntent.getStringExtra("openid"))
							.putExtra("unionid", mIntent.getStringExtra("unionid"))
							.putExtra("lastlogintype", mIntent.getStringExtra("lastlogintype"))
							.putExtra("username", username));
				}
				if (type.equals("register")) {
					// ActivityRegistry.finishAll runs before the login screen starts, and that
					// screen gets the number under "hasphone".
					ActivityRegistry.finishAll();
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("hasphone", username);
					startActivity(intent);
					overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
				}
				if (type.equals("verifyphone")) {
					Intent intent2 = new Intent(mContext, SetPasswordActivity.class);
					intent2.putExtra("temp_token", mIntent.getStringExtra("temp_token"));
					// exist_uid is added only when the account has a uid.
					if (!isNull(uidInfo.getUid())) {
						intent2.putExtra("exist_uid", uidInfo.getUid());
					}
					intent2.putExtra("username", username);
					startActivity(intent2);
				}
			} else {
				// With no type, the "mine" button behaves like the "register" branch.
				ActivityRegistry.finishAll();
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("hasphone", username);
				startActivity(intent);
				overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
			}
			break;
		case R.id.notmybtn:// 不是我的
			if (!isNull(type)) {
				if (type.equals("changephone")) {// 修改手机号则调转到验证手机号
					Intent intent = new Intent(mContext, VerifyCodeActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("type", type);
					// Scene 105 marks a phone change, and finishing here means returning from
					// verification does not land back on this screen.
					intent.putExtra("validate_scene", 105);
					startActivity(intent);
					this.finish();
				} else if (type.equals("register")) {
					// Returns regnew=true and the existing account's uid, leaving the decision to
					// the caller.
					Intent intent = new Intent();
					intent.putExtra("regnew", true);
					intent.putExtra("exist_uid", uidInfo.getUid());
					setResult(RESULT_OK, intent);
					this.finish();
					overridePendingTransition(R.anim.none, R.anim.bottom_out);
				} else if (type.equals("bind")) {// 绑定手机号
					Intent intent = new Intent(mContext, VerifyCodeActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("type", type);
					String lastlogintype = mIntent.getStringExtra("lastlogintype");
					// Each of lastlogintype, openid and unionid falls back to the stored
					// preference when the extra is missing.
					if (isNull(lastlogintype)) {
						lastlogintype = PreferenceUtil.getString2(mContext, "lastlogintype");
					}
					intent.putExtra("lastlogintype", lastlogintype);
					String openid = mIntent.getStringExtra("openid");
					if (isNull(openid)) {
						openid = PreferenceUtil.getString2(mContext, "openid");
					}
					intent.putExtra("openid", openid);
					String unionid = mIntent.getStringExtra("unionid");
					if (isNull(unionid)) {
						unionid = PreferenceUtil.getString2(mContext, "unionid");
					}
					intent.putExtra("unionid", unionid);
					// QQ sends scene 104 and Wechat sends scene 103, both with validate_type 1;
					// any other login type sends neither extra.
					if (!isNull(lastlogintype) && lastlogintype.equals(QQ.NAME)) {
						intent.putExtra("validate_type", 1);
						intent.putExtra("validate_scene", 104);
					} else if (!isNull(lastlogintype) && lastlogintype.equals(Wechat.NAME)) {
						intent.putExtra("validate_type", 1);
						intent.putExtra("validate_scene", 103);
					}
					// Request code 2 is the one onActivityResult waits for.
					startActivityForResult(intent, 2);
				}
			}
			break;
		case R.id.cancel:// 返回
			this.finish();
			overridePendingTransition(R.anim.none, R.anim.bottom_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Adds the confirmed account's uid to the verification screen's result and returns it
			// to this screen's caller.
			data.putExtra("exist_uid", uidInfo.getUid());
			setResult(RESULT_OK, data);
			this.finish();
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
