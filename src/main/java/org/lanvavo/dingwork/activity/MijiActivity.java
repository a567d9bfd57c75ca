/*
 * Displays a page of usage tips from the server's web root in a WebView under a fixed title. The
 * left title button closes the screen, and the right one is hidden. The page starts loading in
 * findView, right after the WebView is bound. No server requests go through the callbacks.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class MijiActivity extends BaseActivity {

	private ImageButton left;
	private Button right;
	private TextView title;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the views exist for the findViewById
		// calls in findView.
		setContentView(R.layout.activity_pauseservice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
                                        BaseResult baseResult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
                                        BaseResult baseResult) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	protected void findView() {
		title=(TextView)findViewById(R.id.text_title);
		left=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		webView = (WebView)findViewById(R.id.webview);
		// The URL is the string from getSys_web_root followed directly by a fixed relative path,
		// with no separator added.
		webView.loadUrl(getSysInitInfo().getSys_web_root()+"web/weblinks/webview/cheats.html");
	}

	@Override
	protected void setListener() {
		title.setText("盯盯秘籍");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MijiActivity.this.finish();
			}
		});
		right.setVisibility(View.GONE);
		
	}

}
