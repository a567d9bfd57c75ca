/*
 * Hosts a web page in the BaseWebActivity frame and loads the same fixed page both at start-up and
 * when a reload is requested. The page's callbacks (open a web view, other methods, start
 * parameters, title) do nothing here. The title bar keeps only a close button that finishes the
 * activity.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.BaseWebActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.http.HttpRequest;

public class TestWebActivity extends BaseWebActivity{
	
	private ImageButton left,right;
	private TextView title;
	private Group groupinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views it holds exist before the page is
		// loaded.
		setContentView(R.layout.activity_dswebview);
		super.onCreate(savedInstanceState);
		loadUrl("http://203.0.113.10:8008/groupa/dingdinghtml/common/common.html");
	}
	@Override
	protected void reloadUrl() {
		loadUrl("http://203.0.113.10:8008/groupa/dingdinghtml/common/common.html");	
	}

	@Override
	protected void h5openWebView(JSONObject jsonObject) {
		
	}

	@Override
	public void otherMothdForH5(String methodname, JSONObject jsonObject) {
	}

	@Override
	protected void onH5StartGiveParams() {
	
	}

	@Override
	protected void setTitleFromH5(String title) {
	
	}

	@Override
	protected boolean onKeyBack() {
		// Back closes the screen rather than going back in the page's history; returning true
		// marks the key as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void findView() {
		
		// The base findView runs first, then the title bar views specific to this layout are
		// looked up.
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right= (ImageButton) findViewById(R.id.button_title_right);
	}

	@Override
	protected void getExras() {
		// Reads an optional group passed by the caller; a missing extra leaves groupinfo null.
		groupinfo = getIntent().getParcelableExtra("groupinfo");
	}

	@Override
	protected void setListener() {
		setTitle();
		// 隐藏右键
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setTitle() {
		left.setImageResource(R.drawable.close_window);
		// The title text view stays hidden until setTitleWords is called with words that isNull
		// does not accept.
		setTitleWords("");
	}
	protected void setTitleWords(String words) {
		// Hidden views use GONE, so an empty title takes no space in the bar.
		if (isNull(words)) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(words);
		}
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
		super.callBeforeDataBack(request);
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
		super.callAfterDataBack(request);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult bean) {
		
		super.callBackForServerSucess(request, bean);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult bean) {
	
		super.callBackForServerFailed(request, bean);
	}
	
	
	
}
