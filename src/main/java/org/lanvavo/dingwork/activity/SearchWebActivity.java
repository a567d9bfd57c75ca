/*
 * Hosts a web search page: the text submitted from the search box is appended to a search URL
 * passed in the intent and loaded into the inherited web view, with a progress bar shown while a
 * page loads. setListener reads max_searchlength, so it relies on getExras having filled the
 * intent values first. When an H5 page asks to open another page, the request's JSON options are
 * copied into an Intent, by default for SchoolWebActivity. This screen is then closed unless the
 * request sets isfinish to "0".
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseWebActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

/**
 * 网页搜索
 */
public class SearchWebActivity extends BaseWebActivity {

    /**
     * Clear button: shown only while the search field holds text, and it empties the field when
     * tapped.
     */
    private ImageView del_search;
    private TextView cancel_search;
    private EditText edit_txt;
    /**
     * Visible from a search submit or a page start until the page finishes loading.
     */
    private ProgressBar progressbar;

    /**
     * search_url is the prefix that the escaped keyword is appended to, and keyword holds the last
     * submitted search text.
     */
    private String search_url, keyword;
    /**
     * Maximum number of characters the search field accepts; 0 or less leaves the field unlimited.
     */
    private int max_searchlength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so any findViewById call made during that
        // call can find these views.
        setContentView(R.layout.searchweb_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        search_url = getIntent().getStringExtra("search_url");
        // A missing extra gives 0, which makes setListener skip the length filter.
        max_searchlength = getIntent().getIntExtra("max_searchlength", 0);
    }

    protected void findView() {
        super.findView();
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        del_search = (ImageView) findViewById(R.id.del_search);
        cancel_search = (TextView) findViewById(R.id.cancel_search);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    protected void setListener() {
        cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        del_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_txt.setText("");
            }
        });
        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search and go IME actions submit, and returning true consumes them.
                // Other actions return false and keep their normal handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    keyword = v.getText().toString();
                    // A keyword that isNull rejects is consumed without loading anything, so the
                    // current page stays as it is.
                    if (isNull(keyword)) {
                        return true;
                    }
                    progressbar.setVisibility(View.VISIBLE);
                    // The web view may be hidden before the first search; it is shown here so the
                    // result page can be seen.
                    if (webView.getVisibility() != View.VISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    // The keyword is appended with %, space, & and # escaped, so search_url must end
                    // right where the query value begins. For example, "...?q=" plus "abc" gives
                    // "...?q=abc".
                    loadUrl(search_url + BaseUtil.escapeQueryValue(keyword));
                    // The keyboard is hidden after a submit so it does not cover the results.
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        edit_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the field length on every edit, for example shown after
                // typing "a" and gone again after deleting it.
                if (s.length() > 0) {
                    del_search.setVisibility(View.VISIBLE);
                } else {
                    del_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (max_searchlength > 0) {
            // setFilters replaces any filters already on the field. With max_searchlength 20,
            // typing stops at 20 characters and pasted text is cut to fit.
            edit_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_searchlength)});
        }
    }

    @Override
    protected void onWebPageStarted(WebView webView, String url) {
        // Page loads started from links inside the result page also show the bar, not only loads
        // started by a search.
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onWebPageFinished(WebView webView, String url) {
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected boolean onKeyBack() {
        // Adds no back-key handling of its own and returns false to the base class.
        return false;
    }

    /**
     * This screen ignores reload, H5 titles, extra H5 methods and the H5 parameter start; these
     * overrides do nothing.
     */
    @Override
    protected void reloadUrl() {

    }

    @Override
    protected void setTitleFromH5(String title) {

    }

    @Override
    public void otherMothdForH5(String methodname, JSONObject json) {

    }

    @Override
    protected void onH5StartGiveParams() {

    }

    @Override
    protected void h5openWebView(JSONObject json) {
        // The target is SchoolWebActivity, and weburl is null, so the page address comes from the
        // json url key.
        h5openWebView(json, SchoolWebActivity.class, null);
    }

    protected void h5openWebView(JSONObject json, Class<?> clz, String weburl) {
        try {
            // isfinish defaults to "1", so a request without it closes this screen. "0" keeps this
            // screen open, and any other value opens nothing.
            String isfinish = "1";
            if (json.has("isfinish")) {
                isfinish = json.getString("isfinish");
            }
            Intent intent = new Intent(this, clz);
            // Extras are filled before the choice below. A JSONException inside
            // setH5openWebViewParam is caught there, so the activity can still start with only
            // part of its extras.
            setH5openWebViewParam(json, intent, weburl);
            if (isfinish.equals("0")) {//close none
                startActivity(intent);
            } else if (isfinish.equals("1")) {//close this activity
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            // On a JSONException here nothing is started and this screen stays open.
            e.printStackTrace();
        }
    }

    protected void setH5openWebViewParam(JSONObject json, Intent intent, String weburl) {
        try {
            // An explicit weburl takes priority. Otherwise the json url key is required and
            // H5UrlFactory turns it into a full address. If url is missing, getString throws and
            // the catch skips every extra, so the intent carries none.
            if (!isNull(weburl)) {
                intent.putExtra("weburl", weburl);
            } else {
                String url = json.getString("url");
                intent.putExtra("weburl", H5UrlFactory.getH5FulHttpUrl(url));
            }
            // Each optional key is copied only when present, so the target keeps its own defaults
            // otherwise. The first value that cannot be read as the requested type throws, for
            // example has_back set to "yes", and every key after it is skipped.
            if (json.has("title")) {
                intent.putExtra("title", json.getString("title"));
            }
            if (json.has("title_bg_color")) {
                intent.putExtra("title_bg_color", json.getString("title_bg_color"));
            }
            if (json.has("left_btn_color")) {
                intent.putExtra("left_btn_color", json.getString("left_btn_color"));
            }
            if (json.has("right_btn_color")) {
                intent.putExtra("right_btn_color", json.getString("right_btn_color"));
            }
            if (json.has("has_back")) {
                intent.putExtra("has_back", json.getBoolean("has_back"));
            }
            if (json.has("has_close")) {
                intent.putExtra("has_close", json.getBoolean("has_close"));
            }
            if (json.has("has_back_action")) {
                intent.putExtra("has_back_action", json.getBoolean("has_back_action"));
            }
            if (json.has("close_web_urls")) {
                intent.putExtra("close_web_urls", json.getString("close_web_urls"));
            }
            if (json.has("title_txt_color")) {
                intent.putExtra("title_txt_color", json.getString("title_txt_color"));
            }
            if (json.has("has_bottom_line")) {
                intent.putExtra("has_bottom_line", json.getBoolean("has_bottom_line"));
            }
            if (json.has("web_intop")) {
                intent.putExtra("web_intop", json.getBoolean("web_intop"));
            }
            if (json.has("statusbar_bg_color")) {
                intent.putExtra("statusbar_bg_color", json.getString("statusbar_bg_color"));
            }
            if (json.has("statusbar_icon_white")) {
                intent.putExtra("statusbar_icon_white", json.getBoolean("statusbar_icon_white"));
            }
            if (json.has("has_search_view")) {
                intent.putExtra("has_search_view", json.getBoolean("has_search_view"));
            }
            if (json.has("search_url")) {
                intent.putExtra("search_url", json.getString("search_url"));
            }
            if (json.has("search_hint")) {
                intent.putExtra("search_hint", json.getString("search_hint"));
            }
            if (json.has("refreshable")) {
                intent.putExtra("refreshable", json.getBoolean("refreshable"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // super.finish runs first. The keyboard is then hidden through the decor view, which
        // peekDecorView returns only if it already exists. Any exception is swallowed so closing
        // goes ahead.
        super.finish();
        try {
            View decorView = getWindow().peekDecorView();
            if (null != decorView) {
                mInputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
        // This must follow finish to replace this activity's closing transition; R.anim.none is
        // used for both the enter and exit side.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    protected void setStatusBar() {
        // Below API 23 the method does nothing, so the status bar keeps what the theme sets.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content lay out behind the now
            // transparent status bar. The value returned by setStatusBarDarkFont becomes the decor
            // view's whole system UI visibility.
            int visibility = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, true);
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

}
