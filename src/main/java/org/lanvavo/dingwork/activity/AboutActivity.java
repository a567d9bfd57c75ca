/*
 * Shows the app version with the service phone and website from the system init info, closes when
 * the title's left button is tapped, and opens the dialer with the shown number when the phone
 * text is tapped. The views read after super.onCreate are assigned only in findView, so they must
 * be found by then.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SysInitInfo;

import xtom.frame.http.HttpRequest;

/**
 * About the app: version, service phone (tap to dial) and website, from the system settings.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton left;
	private TextView versionText, phoneText, websiteText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		// A version string "1.2.0" is shown as "V1.2.0".
		versionText.setText("V" + getVersionString());
		SysInitInfo info = getSysInitInfo();
		// With no init info the phone and website keep the layout's text, and the empty-number
		// check in onClick stops the dialer from opening.
		if (info != null) {
			phoneText.setText(info.getSys_service_phone());
			websiteText.setText(info.getsys_website_url());
		}
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		versionText = (TextView) findViewById(R.id.about_version);
		phoneText = (TextView) findViewById(R.id.about_phone);
		websiteText = (TextView) findViewById(R.id.about_website);
		((TextView) findViewById(R.id.text_title)).setText("关于");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		phoneText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == phoneText && !isNull(phoneText.getText().toString())) {
			// ACTION_DIAL only fills in the number in the dialer; the user still places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneText.getText())));
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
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
