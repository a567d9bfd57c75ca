/*
 * Shows a static details screen whose back button just closes it and whose action button sends a
 * local broadcast with the app-store action and then closes. It loads no data, so every server
 * callback is left empty.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class ApproveGuideActivity extends BaseCompatActivity{

	
	private ImageButton back;
	private View btn;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_guide_activity);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title=(TextView) findViewById(R.id.text_title);
		btn=(View) findViewById(R.id.btn);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		// The title is set here rather than in onCreate because the views are only bound in
		// findView.
		title.setText("详情");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A LocalBroadcastManager broadcast reaches only receivers registered with it
				// inside this app process.
				LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mappContext);      
				Intent intent = new Intent();  
				intent.setAction("org.lanvavo.dingwork.open.app.store");  
				manager.sendBroadcast(intent);  
				// Finishes right after sending, so this screen never stays open after the button
				// press.
				finish();
			}
		});
	}


	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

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
	public void callBackForServerFailed(HttpRequest request,
										BaseResult baseResult) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
										BaseResult baseResult) {

	}
	
}
