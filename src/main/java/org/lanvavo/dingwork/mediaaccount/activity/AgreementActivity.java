/*
 * Shows an agreement or introduction page in a web view and returns the user's acceptance to the
 * calling screen. getExras reads the integer "type" extra, and onCreate uses it to pick the title
 * and page. Tapping the agreement button finishes with RESULT_OK carrying "agree" and the same
 * type. Links the page asks to open arrive in h5openWebView. It starts CommonWebActivity with
 * options copied from the page's JSON by setH5openWebViewParam, and "isfinish" decides whether
 * this and other screens close. Every finish slides the screen out toward the bottom.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.BaseWebActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.util.H5UrlFactory;

import wendu.dsbridge.DWebView;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;

/**
 * 功能：协议
 */
public class AgreementActivity extends BaseWebActivity {
    private View close_img;
    private TextView title;
    private TextView agreement;
    private ProgressBar progressbar;
    /**
     * Agreement kind from the "type" extra, 0 when absent; chooses the page in onCreate and is
     * echoed back in the result.
     */
    private int type;
    private View yinying;

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void getExras() {
        type = mIntent.getIntExtra("type", 0);
    }

    @Override
    protected void h5openWebView(JSONObject jsonObject) {
        try {
            // A missing "url" throws here, so the outer catch only logs and no screen opens.
            String weburl = jsonObject.getString("url");
            String isfinish;
            if(jsonObject.has("isfinish")){
                isfinish = jsonObject.getString("isfinish");
            }else{
                // No "isfinish" means "1": open the new page and close this one.
                isfinish = "1";
            }
            Intent webIntent = new Intent(this,CommonWebActivity.class);
            // Passing null makes the target URL the JSON "url" resolved through
            // H5UrlFactory.getH5FulHttpUrl.
            setH5openWebViewParam(jsonObject,webIntent,null);
            if(jsonObject.has("isRefresh")){
                webIntent.putExtra("isRefresh",jsonObject.getString("isRefresh"));
            }
            // isfinish codes: "0" keeps this screen, "1" finishes it, "4" keeps it and calls
            // reloadUrl, and any other value is read as a count of screens to close.
            if (isfinish.equals("0")) {
                startActivity(webIntent);
            } else if (isfinish.equals("1")) {
                startActivity(webIntent);
                finish();
            } else if(isfinish.equals("4")){
                startActivity(webIntent);
                reloadUrl();
            }
            else {
                try {
                    // Example: "3" collects the last three entries of ActivityRegistry's list,
                    // counting back from the end (fewer if it holds less), finishes them, then
                    // starts the new page.
                    int close_count = Integer.parseInt(isfinish);
                    ArrayList<Activity> close_act = new ArrayList<Activity>();
                    for (int i = 0; i < close_count && i < ActivityRegistry.getActivities().size(); i++) {
                        close_act.add(ActivityRegistry.getActivities().get(ActivityRegistry.getActivities().size() - 1 - i));
                    }
                    for (Activity myact : close_act) {
                        myact.finish();
                    }
                } catch (NumberFormatException e) {
                }
                // Also reached when isfinish is not a number; the NumberFormatException is
                // swallowed, so nothing is closed but the page still opens.
                startActivity(webIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    protected void setH5openWebViewParam(JSONObject jsonObject,Intent webIntent,String localHtml){
        try {
            // A supplied local page takes the place of the JSON "url".
            if(!isNull(localHtml)){
                webIntent.putExtra("weburl", localHtml);
            }else
                webIntent.putExtra("weburl", H5UrlFactory.getH5FulHttpUrl(jsonObject.getString("url")));
            // Each optional key is copied only when present, keeping its JSON type: colours, URLs
            // and hints as strings, the has_* flags and other switches as booleans.
            if (jsonObject.has("title")) {
                webIntent.putExtra("title", jsonObject.getString("title"));
            }
            if (jsonObject.has("title_bg_color")) {
                webIntent.putExtra("title_bg_color", jsonObject.getString("title_bg_color"));
            }
            if (jsonObject.has("left_btn_color")) {
                webIntent.putExtra("left_btn_color", jsonObject.getString("left_btn_color"));
            }
            if (jsonObject.has("right_btn_color")) {
                webIntent.putExtra("right_btn_color", jsonObject.getString("right_btn_color"));
            }
            if (jsonObject.has("has_back")) {
                // getBoolean throws JSONException when the value is neither a boolean nor
                // "true"/"false"; the catch below then stops copying, so later keys are dropped
                // while the intent built so far is still started by the caller.
                webIntent.putExtra("has_back", jsonObject.getBoolean("has_back"));
            }
            if (jsonObject.has("has_close")) {
                webIntent.putExtra("has_close", jsonObject.getBoolean("has_close"));
            }
            if (jsonObject.has("has_back_action")) {
                webIntent.putExtra("has_back_action", jsonObject.getBoolean("has_back_action"));
            }
            if (jsonObject.has("close_web_urls")) {
                webIntent.putExtra("close_web_urls", jsonObject.getString("close_web_urls"));
            }
            if (jsonObject.has("title_txt_color")) {
                webIntent.putExtra("title_txt_color", jsonObject.getString("title_txt_color"));
            }
            if (jsonObject.has("has_bottom_line")) {
                webIntent.putExtra("has_bottom_line", jsonObject.getBoolean("has_bottom_line"));
            }
            if (jsonObject.has("web_intop")) {
                webIntent.putExtra("web_intop", jsonObject.getBoolean("web_intop"));
            }
            if (jsonObject.has("statusbar_bg_color")) {
                webIntent.putExtra("statusbar_bg_color", jsonObject.getString("statusbar_bg_color"));
            }
            if (jsonObject.has("statusbar_icon_white")) {
                webIntent.putExtra("statusbar_icon_white", jsonObject.getBoolean("statusbar_icon_white"));
            }
            if (jsonObject.has("has_search_view")) {
                webIntent.putExtra("has_search_view", jsonObject.getBoolean("has_search_view"));
            }
            if (jsonObject.has("search_url")) {
                webIntent.putExtra("search_url", jsonObject.getString("search_url"));
            }
            if (jsonObject.has("search_hint")) {
                webIntent.putExtra("search_hint", jsonObject.getString("search_hint"));
            }
            if (jsonObject.has("refreshable")) {
                webIntent.putExtra("refreshable",jsonObject.getBoolean("refreshable"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void otherMothdForH5(String methodName, JSONObject jsonObject) {

    }

    @Override
    protected void reloadUrl() {

    }

    @Override
    protected void setTitleFromH5(String title) {

    }

    @Override
    protected void onH5StartGiveParams() {

    }

    @Override
    protected void findView() {
        close_img = (View) findViewById(R.id.close_img);
        title = (TextView) findViewById(R.id.title);
        webView = (DWebView) findViewById(R.id.webview);
        agreement = (TextView) findViewById(R.id.agreement);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        yinying = (View) findViewById(R.id.yinying);
    }

    @Override
    protected void setListener() {
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Echoes type back beside agree=true in the RESULT_OK data.
                Intent intent = new Intent();
                intent.putExtra("agree", true);
                intent.putExtra("type", type);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish so it applies to this closing; it
        // runs for every finish, including the close button and h5openWebView.
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }

    @Override
    protected void setStatusBar() {
        // Below Android 6.0 the status bar keeps the theme's look; from 6.0 it is made transparent
        // and given the dark-font flag from setStatusBarDarkFont.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            visibility = setStatusBarDarkFont(visibility, true);
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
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
    protected void onWebPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
        // Hides the loading bar once the page has finished loading.
        progressbar.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // type 0 and 2 load the same page with a filled agreement button, and 2 also changes the
        // button text; any other value loads a different page, keeps the button's default look and
        // shows yinying.
        if (type == 0) {
            title.setText("个人媒体号开通协议");
            loadUrl("https://web.app.example/dingtoutiao/ddmediadeal.html");
            agreement.setBackgroundColor(0xff2dc4b9);
            agreement.setTextColor(0xffffffff);
        } else if (type == 2) {
            title.setText("媒体号使用协议");
            loadUrl("https://web.app.example/dingtoutiao/ddmediadeal.html");
            agreement.setText("我已阅读并同意媒体号使用协议");
            agreement.setBackgroundColor(0xff2dc4b9);
            agreement.setTextColor(0xffffffff);
        } else {
            title.setText("开通企业媒体号");
            loadUrl("https://web.app.example/dingtoutiao/ddmedintro.html");
            yinying.setVisibility(View.VISIBLE);
        }
    }

}
