/*
 * Shows an agreement or policy page in a WebView, with the page and the title chosen from intent
 * extras. The enterprise certification flag takes priority over the type extra; type values
 * "service" and "privacy" pick their own pages, and anything else falls back to a terms page under
 * the system web root. Both the back key and the left title button close the page.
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

public class DeclareActivity extends BaseActivity {

	private WebView webView;
	private TextView title;
	private ImageButton left;
	private Button right;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because findView reads views from it.
		setContentView(R.layout.activity_pauseservice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyMenu() {
		
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		// Returning true tells the caller that back was handled here by finishing the activity.
		finish();
		
		return true;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		webView = (WebView) findViewById(R.id.webview);       
		
		// The choice order must match setListener's title choice, so each page gets the matching
		// heading; the extras must already be read when this runs.
		if(enterprisedeal){  //专业企业认证
		    webView.loadUrl("https://web.workapp.example/dingtoutiao/enterprisedeal2.html ");
		}else if("service".equals(type)){ //服务协议
			webView.loadUrl("https://web.workapp.example/dingtoutiao/ddservice.html");
		}else if("privacy".equals(type)){  //隐私政策
			webView.loadUrl("https://web.workapp.example/dingtoutiao/ddprivacy.html");
		}else{
			// This fallback builds the URL from the system init info, so that info must already be
			// available.
			webView.loadUrl(getSysInitInfo().getSys_web_root()+"web/weblinks/webview/agreement.html");
		}
	}

	private boolean enterprisedeal;  
	@Override
	protected void getExras() {
		enterprisedeal = getIntent().getBooleanExtra("enterprisedeal", false);
		type = getIntent().getStringExtra("type");
	}
	@Override
	protected void setListener() {
		if(enterprisedeal){
			title.setText("企业认证");
		}else if("service".equals(type)){ //服务协议
			title.setText("服务协议");
		}else if("privacy".equals(type)){  //隐私政策
			title.setText("隐私政策");
		}else{
			title.setText("使用条款和隐私政策");
		}
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onKeyBack, so the button and the back key close the page the same
				// way.
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest what, BaseResult result) {
		

	}

	@Override
	public void callBackForServerFailed(HttpRequest what, BaseResult result) {
		

	}

	@Override
	protected void callBeforeDataBack(HttpRequest what) {
		

	}

	@Override
	protected void callAfterDataBack(HttpRequest what) {
		

	}

}
