/*
 * Shows the result of a recharge payment, as given by the "success" intent extra. When the extra
 * is false or absent, the image switches to the failure picture and the button offers to pay
 * again. The title-bar back button and that button both run back(). On success, back() also
 * finishes any open WalletActivity and broadcasts the "url" extra for a page to reload. The
 * hardware back key takes another path: it opens FirstPageActivity if none is registered, and it
 * never closes the wallet or broadcasts.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;

public class PaySuccessActivity extends BaseCompatActivity {
	
	/**
	 * Stays false unless getExras reads the "success" extra as true, so a missing extra is shown
	 * as a failed payment.
	 */
	private boolean success = false;
	private String url;

	private ImageView img;
	private Button paybtn2;
	private ImageButton back;
	private TextView title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess);

		if(!success){
			img.setImageResource(R.drawable.pay_failed);
			paybtn2.setText("重新支付");
		}
		img.setVisibility(View.VISIBLE);
		paybtn2.setVisibility(View.VISIBLE);

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		// Starts FirstPageActivity only when the registry holds none, so backing out does not
		// stack a second copy.
		if(ActivityRegistry.findActivity(FirstPageActivity.class)==null){
			Intent intent = new Intent(mContext,FirstPageActivity.class);
			startActivity(intent);
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		img = (ImageView) findViewById(R.id.img1);
		paybtn2 = (Button) findViewById(R.id.paybtn2);
	}


	@Override
	protected void getExras() {
		success = getIntent().getBooleanExtra("success",false);
		url=getIntent().getStringExtra("url");
	}

	@Override
	protected void setListener() {
		title.setText("盯点充值");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		paybtn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	private void back(){
		// finish() only schedules the close, so the wallet cleanup and broadcast below still run.
		finish();

		if(success){
			Activity wallet = ActivityRegistry.findActivity(WalletActivity.class);
			if(wallet!=null) wallet.finish();
			// When isNull(url) is true nothing is sent, and only the wallet is closed.
			if(!isNull(url)) sendReloadUrlBroadcast(url);
		}
	}

	private void sendReloadUrlBroadcast(String url){
		// Receivers must listen for this exact action and read the reloadurl extra; the broadcast
		// is local, so only receivers registered in this app get it.
		Intent intent = new Intent("org.lanvavo.dingwork.approve.h5.reload").putExtra("reloadurl",url);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,	BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,	BaseResult result) {
		
	}

}
