/*
 * Shows a privacy-policy prompt with a scrollable notice and two links that each open
 * DeclareActivity, passing "privacy" or "service" under the "type" extra. The two buttons report
 * the choice through mRxManager as "event_privacy_reject" (button_1) or "event_privacy_ok"
 * (button_2), each with an empty payload, and then close the activity with no transition
 * animation. The HTTP callbacks and the getExras, findView and setListener hooks are empty, so all
 * setup happens in onCreate.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

/**
 * 隐私政策提示对话框
 */
public class PrivacyDialogActivity extends BaseCompatActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the dialog appears without the default opening
		// animation; the same none/none pair follows each finish() below to suppress the closing
		// one.
		overridePendingTransition(R.anim.none, R.anim.none);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_dialog);

		TextView tv_title = (TextView) findViewById(R.id.title);
		TextView tv_privacytxt = (TextView) findViewById(R.id.privacytxt);
		TextView tv_servicetxt = (TextView) findViewById(R.id.servicetxt);

		tv_title.setText("盯盯隐私政策提示");
		tv_privacytxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DeclareActivity.class);
				// The "type" extra tells DeclareActivity which document to show; the service link
				// below sends "service" instead.
				intent.putExtra("type", "privacy");
				startActivity(intent);
			}
		});
		tv_servicetxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DeclareActivity.class);
				intent.putExtra("type", "service");
				startActivity(intent);
			}
		});

		// Caps the notice at 40% of the screen height, so on a display 2000 px tall it grows to at
		// most 800 px and scrolls beyond that.
		int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);
		TextView tv_msg = (TextView) findViewById(R.id.msg);
		tv_msg.setMaxHeight(maxHeight);// 设定最大高度
		tv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());// 先设定为可滚动，默认初始位置在最上面
		tv_msg.setText("亲爱的用户，感谢您信任并使用盯盯！\n" +
				"我们依据相关规定更新了《隐私政策》，特向您说明如下：\n" +
				"1、我们会遵循用户隐私政策及服务协议收集、使用信息，但不会因同意本隐私政策而采取强制捆绑的方式收集信息。\n" +
				"2、我们会根据您在软件安装及使用中授予的具体权限，接收并记录您所使用的设备相关信息（例如IMEI、设备MAC地址、 设备机型、OpenUDID、SIM卡IMSI信息、操作系统及版本、客户端版本）、设备所在位置相关信息（例如IP地址、GPS位置以及能够提供相关信息的Wi-Fi接入点、蓝牙地址等传感器信息，用于提供快捷登陆、签到信息获取、系统定位考勤打卡、运动轨迹记录及wifi接入自动考勤打卡等附加服务。\n" +
				"3、如您需通过我们推荐您手机通讯录上联系人以便您添加盯盯好友或同事，则您需授权我们访问并收集您的手机通讯录信息；\n" +
				"4、GPS、摄像头、麦克风、相册权限均不会默认开启，只有经过明示授权才会在为实现功能或服务时使用，不会在功能或服务不需要时通过你授权的权限收集信息。\n" +
				"5、如您需要使用分享好友功能时，则需要您授权我们获取您的安装列表，从软件列表中选择对应软件进行打开。");

		TextView confirm = (TextView) findViewById(R.id.button_1);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outcome leaves this screen only as this posted event; nothing is returned
				// through setResult.
				mRxManager.post("event_privacy_reject", "");
				finish();
				overridePendingTransition(R.anim.none, R.anim.none);
			}
		});
		TextView cancel = (TextView) findViewById(R.id.button_2);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRxManager.post("event_privacy_ok", "");
				finish();
				overridePendingTransition(R.anim.none, R.anim.none);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void setStatusBar() {
		// From API 23 the status bar is made transparent, and setStatusBarDarkFont combines the
		// layout-stable flag with the dark-font option; older versions keep the base class
		// styling.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			uiOptions = setStatusBarDarkFont(uiOptions, true);
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
		} else {
			super.setStatusBar();
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected boolean onKeyBack() {
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
