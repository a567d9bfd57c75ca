/*
 * Hosts a dsbridge web view that loads a page address kept in preferences and lets that page's
 * script open a WeChat subscribe-message request. onCreate wires a JsApi into the web view. The
 * bridge callback maps script actions onto startWechatAssistant, which uses the IWXAPI handle that
 * regToWx creates at the end of onCreate. When a page finishes loading, the progress bar is hidden
 * and the content layout is shown.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.JsApi;
import org.lanvavo.dingwork.R;

import wendu.dsbridge.DWebView;

import xtom.frame.FrameConstants;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.http.HttpRequest;

public class DsWebActivity extends BaseActivity{
	private DWebView webView;
	private JsApi jsApi;
	
	private TextView title;
	private ImageButton left;
	
	/**
	 * Created and registered by regToWx. startWechatAssistant dereferences it, so regToWx must
	 * have run first, which onCreate does before returning.
	 */
	private IWXAPI api;
	
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * Receives actions from page script through JsApi. "goAnswer" and "zwx" both open the
	 * subscribe request, and any other action is ignored.
	 */
	private JsApi.JsAndroidBridge jsAndroidBridge = new JsApi.JsAndroidBridge() {

        @Override
        public void handler(String action, JSONObject arg) {
            if ("goAnswer".equals(action)) {
				startWechatAssistant();
            } else if ("zwx".equals(action)){
				startWechatAssistant();
			}
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. webView is only assigned in findView, so the
		// calls below depend on findView having run by the time super.onCreate returns.
		setContentView(R.layout.activity_dswebview);

		super.onCreate(savedInstanceState);

		jsApi = new JsApi(this);
        jsApi.setJsAndroidBridge(jsAndroidBridge);

        webView.setJavascriptInterface(jsApi);

        // Passing true also drops cached files on disk, so the page is fetched fresh rather than
        // served from cache.
        webView.clearCache(true);
		loadUrl();

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				findViewById(R.id.progressbar).setVisibility(View.GONE);
				findViewById(R.id.refreshLoadmoreLayout).setVisibility(View.VISIBLE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Page console output is echoed to logcat only in debug builds. Returning false
				// leaves the default console handling in place.
				if (FrameConstants.DEBUG) {
					Log.d("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
				}
				return false;
			}

		});

		regToWx();
    }

	protected void loadUrl() {
		// Reads the address from the "yy_activity_url" preference and passes whatever string is
		// stored there straight to the web view.
		setWebUrl(PreferenceUtil.getString2(mappContext, "yy_activity_url"));
	}

	public void setWebUrl(String url) {
		webView.loadUrl(url);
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
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		webView = (DWebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		setTitle();
		findViewById(R.id.layout_include).setBackgroundColor(getResources().getColor(R.color.white));

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DsWebActivity.this.finish();
			}
		});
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
	protected void callAfterDataBack(HttpRequest request) {

	}

	protected void setTitle(){
		// Sets the close icon and clears the title text through setTitleWords.
		left.setImageResource(R.drawable.close_window);
		setTitleWords("");
	}

	protected void setTitleWords(String str) {
		if (isNull(str)) {
			title.setVisibility(View.GONE);
		}else {
			title.setVisibility(View.VISIBLE);
			title.setText(str);
		}
	}

	/**
	 * 微信小助手
	 */
	private void startWechatAssistant() {
		// Shows a toast instead of sending when WeChat is missing or reports a supported API level
		// below the fixed minimum. The boolean from sendReq is only logged, not acted on.
		if (api.isWXAppInstalled()) {
			int wxver = api.getWXAppSupportAPI();

			if (wxver >= 620756998) {
				SubscribeMessage.Req req = new SubscribeMessage.Req();
				req.scene = 1;
				req.templateID = "YOUR_TEMPLATE_ID";
				boolean b = api.sendReq(req);
				Log.w("mlp","api.sendReq  b ="+b+",wxver="+wxver);
			} else {
				ToastUtil.showToast(mContext, "需要升级微信到最新版本才能查看!");
			}
		} else {
			ToastUtil.showToast(mContext, "请先安装微信再查看!");
		}
	}
}
