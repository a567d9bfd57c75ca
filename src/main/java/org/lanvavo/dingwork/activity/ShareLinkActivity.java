/*
 * Shows a web page in a WebView, using the address and heading passed in the starting intent's
 * "weburl" and "title" extras. Links with an http or https scheme open inside the same view, and
 * any other scheme is handed to the system as a view intent. Once the page reports its own title,
 * that title replaces the passed heading if it looks like a real title rather than an address or
 * an error. The back button in the title bar closes the screen, and the framework hooks from
 * BaseActivity are left empty.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

/**
 * 系统分享链接展示
 *
 */
public class ShareLinkActivity extends BaseActivity implements View.OnClickListener {
    private String weburl;
    private ImageButton button_title_left;
    private TextView text_title;
    private WebView webview;
    String webTitle;
    boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link);
        // initView assigns the title view and the WebView, so it has to run before they are used
        // on the next lines.
        initView();
        weburl = getIntent().getStringExtra("weburl");
        String title = getIntent().getStringExtra("title");
        text_title.setText(title);
        webview.loadUrl(weburl);
    }

    private void initView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        webview = (WebView) findViewById(R.id.webview);

        button_title_left.setOnClickListener(this);

        // Returning true tells the WebView the URL has been handled here, so it does not load it a
        // second time itself.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    } else {
                        // Schemes such as tel: or mailto: go to whatever app handles them. If no
                        // app does, startActivity throws, the catch returns false, and the WebView
                        // tries the URL itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that are empty or contain "error" in any letter case are dropped, so a
                // failed load never replaces the heading passed in.
                if (!TextUtils.isEmpty(title) && !title.toLowerCase().contains("error")) {
                    webTitle = title;
                    // The page title is shown only if it does not start with "http", has no dot,
                    // and does not contain the first 14 characters of a fixed site address with
                    // its scheme removed. This skips titles that are just a URL. For example,
                    // "example.com/a" is rejected because it contains a dot.
                    if (!webTitle.startsWith("http") && !webTitle.contains(".") && !title.contains("http://app.example/apphtml/".replace("http://", "")
                            .replace("https://", "").substring(0, 14))) {
                        text_title.setText(webTitle);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The title-bar back button is the only view that registers this listener, and it simply
        // closes the screen.
        if (v.getId() == R.id.button_title_left) {
            finish();
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest r) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest r) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult entity) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest r, BaseResult entity) {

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
