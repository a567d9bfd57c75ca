/*
 * Offers two ways to invite colleagues: opening the in-app phone-book screen, or handing an SMS
 * draft with the system's invitation text to the phone's messaging app. When opened right after
 * registration, both the skip button and back lead to the home screen instead of simply closing.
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

import xtom.frame.http.HttpRequest;

/**
 * Ways to bring colleagues in: from the phone book, or by an SMS with the invitation text of
 * the system settings. Right after sign-up ("fromreg") the top-right button skips to the home
 * screen.
 */
public class InviteMemberActivity extends BaseActivity implements View.OnClickListener {
	private boolean fromreg;

	private ImageButton left;
	private TextView right;
	private View contactsLay, smsLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invitemember);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		fromreg = mIntent.getBooleanExtra("fromreg", false);
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (TextView) findViewById(R.id.txt_title_right1);
		contactsLay = findViewById(R.id.invite_contacts_lay);
		smsLay = findViewById(R.id.invite_sms_lay);
		((TextView) findViewById(R.id.text_title)).setText("邀请成员");
		right.setText("跳过");
		// The skip button is shown only on the registration path.
		right.setVisibility(fromreg ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		contactsLay.setOnClickListener(this);
		smsLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			onKeyBack();
		} else if (v == right) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
			finish();
		} else if (v == contactsLay) {
			startActivity(new Intent(mContext, MyContactsActivity.class));
		} else if (v == smsLay) {
			// An smsto URI without a number leaves choosing the recipient to the messaging app.
			// The body falls back to an empty string when no system init info is available.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", getSysInitInfo() == null ? "" : getSysInitInfo().getSys_msg_invite());
			startActivity(intent);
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
		// The title arrow also routes here, so it and the back key behave alike. On the
		// registration path both open the home screen before closing.
		if (fromreg) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
		finish();
		return true;
	}
}
