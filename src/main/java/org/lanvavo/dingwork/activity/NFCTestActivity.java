/*
 * Shows a screen whose title bar is set as the NFC check-in page, with the right button hidden and
 * the back button closing it, and offers openMain to leave for the main page. The extras hook and
 * every server callback are empty, so nothing is read from the intent or fetched.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;

public class NFCTestActivity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, the reverse of the order the guide
		// screens use.
		setContentView(R.layout.activity_nfctest);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		title.setText("盯盯NFC打卡");
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Looks up FirstPageActivity in the framework's activity registry: if none is registered the
	 * app goes through StartActivity, otherwise the existing main page is started with the
	 * brought-to-front flag; either way this screen then finishes.
	 */
	public void openMain(View view) {
		// 首页未打开时从启动页进入
		if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, StartActivity.class));
		} else {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
