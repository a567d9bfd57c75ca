/*
 * Shows the announcement page in a WebView with the title bar's right button hidden; the left
 * button and the back key both close it.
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

public class PauseServiceActivity extends BaseActivity{

	private ImageButton left;
	private TextView title;
	private Button right;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist if the base class
		// looks them up during its own onCreate.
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
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		webView = (WebView) findViewById(R.id.webview);
		// The path is appended with no separator, so getSys_web_root() must end in a slash for
		// this to resolve to web/weblinks/webview/notice.html under that root.
		webView.loadUrl(getSysInitInfo().getSys_web_root()+"web/weblinks/webview/notice.html");
	}

	@Override
	protected void setListener() {
		title.setText("公告");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setVisibility(View.GONE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,BaseResult result) {
		
	}
}
