/*
 * Shows help, guide and manual pages in a JavaScript-bridge WebView, picking the page from an
 * integer "type" extra or, for other types, from the intent action. Each page URL is built from
 * the server web root, a module and action pair, and the app version name. Pages opened from
 * script through "openNewPage" are pushed onto url_list, and the back key pops that list, so back
 * walks through visited pages instead of leaving at once. A broadcast receiver registered in
 * onCreate swaps the WebView for a failure layout when loading fails. reloadWebview undoes that
 * swap, and onDestroy unregisters the receiver.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.OneUser;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;

public class ShouceActivity extends BaseActivity {

    private TextView title;
    private ImageButton left;
    private Button right;
    private BridgeWebView webView;
    private RelativeLayout loadFailedLayout;
    private String npage_url;
    /**
     * Set from the "type" extra in getExras. The value selects both the page loaded in findView
     * and the heading set in setListener.
     */
    private int type = 0;//0打开通用url
    private String urlpath;
    /**
     * History stack of visited pages with their titles, which onKeyBack uses. Types 100, 19, 201
     * and 18, the intent-action cases, and the fallback page never push their first page onto it.
     */
    private ArrayList<Url_Info> url_list = new ArrayList<>();
    private BroadcastReceiver webloadStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. webView is only assigned in findView, yet it is
        // used right after super.onCreate, so findView must already have run there, and its
        // findViewById calls need this layout in place.
        setContentView(R.layout.activity_shouce);
        super.onCreate(savedInstanceState);

        webView.setDefaultHandler(new DefaultHandler());

        webView.registerHandler("openNewPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                log_d("handler = submitFromWeb, data from web = " + data);
                try {
                    JSONObject json = new JSONObject(data);
                    // get returns null for a missing key or a JSON null, so an absent page_url
                    // skips the load and the history push.
                    String page_url = get(json, "page_url");
                    String page_title = get(json, "page_title");
                    if (!isNull(page_url)) {

                        // The URL is copied to a field so the posted Runnable can read it. The
                        // load is queued on the title button's message queue rather than run
                        // inside the handler.
                        npage_url = page_url;

                        left.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(npage_url);
                            }
                        });

                        Url_Info info = new Url_Info(page_url, page_title);
                        url_list.add(info);


                    }
                    // The heading changes whenever page_title is present, even if no new URL was
                    // given.
                    if (!isNull(page_title)) {
                        title.setText(page_title);
                    }
                } catch (JSONException e) {
                }

                // The reply goes back to the page even when the data was not valid JSON, because
                // the parse error is swallowed above.
                function.onCallBack("submitFromWeb exe, response data ok from Java");
            }

        });
        webView.registerHandler("closeview", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The reply is sent before finish() so the page still gets its callback.
                function.onCallBack("submitFromWeb exe, response data ok from Java");
                finish();
            }
        });

        webloadStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the load-failed action changes the UI. The success action is registered
                // below, but this receiver ignores it.
                if (intent.getAction().equals("com.lanvavo.ding.webview.loadfailed")) {
                    loadFailedLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvavo.ding.webview.loadfailed");
        filter.addAction("com.lanvavo.ding.webview.success");
        registerReceiver(webloadStatusReceiver, filter);


    }

    @Override
    protected boolean onKeyBack() {
        // With type 0, back always closes the screen, even if pages were pushed through the
        // bridge. Example with type 1: the list starts as [guide]. The page opens A, giving
        // [guide, A]. Back removes A, reloads the guide and restores the title "学习体验". Back again
        // finds size 1 and finishes.
        if (type > 0) {
            int size = url_list.size();

            if (size > 1) {
                url_list.remove(size - 1);
                Url_Info urlInfo = url_list.get(size - 2);
                webView.loadUrl(urlInfo.page_url);
                title.setText(urlInfo.page_title);
            } else {
                finish();
            }

        } else {
            finish();
        }
        // Returning true marks the key as consumed in every branch.
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * 控件初始化
     */
    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        webView = (BridgeWebView) findViewById(R.id.webview);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.load_failed_layout);

        // JavaScript must be on for the bridge pages and their handlers to work.
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            if (type == 1) {
                String version = ParamUtil.getVersionName(mContext);
                // Example: type 3 with web root R and version name 2.1 gives R +
                // "taste.php?m=Workreport&a=guide&v=2.1". Odd types up to 11 load the guide pages
                // and even types load the FAQ pages, each with its own module.
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Approve&a=guide" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验");
                url_list.add(info);


            } else if (type == 2) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Approve&a=faq" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验与常见问题");
                url_list.add(info);

            } else if (type == 3) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Workreport&a=guide" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验");
                url_list.add(info);


            } else if (type == 4) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Workreport&a=faq" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验与常见问题");
                url_list.add(info);

            } else if (type == 9) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Note&a=guide" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验");
                url_list.add(info);

            } else if (type == 10) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Note&a=faq" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验与常见问题");
                url_list.add(info);

            } else if (type == 11) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Task&a=guide" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验");
                url_list.add(info);

            } else if (type == 12) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Task&a=faq" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "学习体验与常见问题");
                url_list.add(info);

            } else if (type == 100) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Mobilesetting&a=index" + "&v=" + version;
                webView.loadUrl(url);
            } else if (type == 200) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Index&a=index" + "&v=" + version;
                webView.loadUrl(url);

                Url_Info info = new Url_Info(url, "使用手册");
                url_list.add(info);
            } else if (type == 201) {
                // Type 201 loads the URL from the "url" extra as given, without the version
                // parameter, and does not record it in the history.
                String url = mIntent.getExtras().getString("url");
                webView.loadUrl(url);
            } else if (type == 19) {
                String version = ParamUtil.getVersionName(mContext);
                String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Index&a=emailHelp" + "&v=" + version;
                webView.loadUrl(url);
            } else {
                // an intent action takes precedence over the remaining types
                if (mIntent.getAction() != null && mIntent.
                        getAction().equals("io.rong.imkit.intent.action.webview")) {
                    String url = mIntent.getExtras().getString("url");
                    webView.loadUrl(url);
                } else if (mIntent.getAction() != null && mIntent.
                        getAction().equals(Intent.ACTION_VIEW)) {
                    // The "url" extra is used in preference to the intent's data URI. If both are
                    // null, nothing is loaded.
                    String url = mIntent.getStringExtra("url");
                    Uri data = mIntent.getData();
                    if (url != null) {
                        webView.loadUrl(url);
                    } else if (data != null) {
                        String newurl = data.toString();
                        webView.loadUrl(newurl);
                    }
                } else if (type == 13) {
                    String version = ParamUtil.getVersionName(mContext);
                    String url = getSysInitInfo().getSys_web_root() + "taste.php?m=LightCall&a=guide" + "&v=" + version;
                    webView.loadUrl(url);

                    Url_Info info = new Url_Info(url, "学习体验");
                    url_list.add(info);

                } else if (type == 14) {
                    String version = ParamUtil.getVersionName(mContext);
                    String url = getSysInitInfo().getSys_web_root() + "taste.php?m=LightCall&a=faq" + "&v=" + version;
                    webView.loadUrl(url);

                    Url_Info info = new Url_Info(url, "学习体验与常见问题");
                    url_list.add(info);
                } else if (type == 15) {
                    String version = ParamUtil.getVersionName(mContext);
                    String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Plugin&a=guide" + "&v=" + version;
                    webView.loadUrl(url);

                    Url_Info info = new Url_Info(url, "学习体验");
                    url_list.add(info);
                } else if (type == 16) {
                    String version = ParamUtil.getVersionName(mContext);
                    String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Okr&a=guide" + "&v=" + version;
                    webView.loadUrl(url);

                    Url_Info info = new Url_Info(url, "学习体验");
                    url_list.add(info);
                } else if (type == 17) {
                    String version = ParamUtil.getVersionName(mContext);
                    String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Okr&a=faq" + "&v=" + version;
                    webView.loadUrl(url);

                    Url_Info info = new Url_Info(url, "学习体验");
                    url_list.add(info);
                } else if (type == 18) {
                    // Type 18 loads urlpath, the "urlpath" extra read in getExras, without adding
                    // the version.
                    webView.loadUrl(urlpath);
                } else {
                    // This fallback is reached for types with no branch of their own, and for type
                    // 0 without a matching action. It loads the manual index page but does not
                    // push it onto url_list.
                    String version = ParamUtil.getVersionName(mContext);
                    String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Index&a=index" + "&v=" + version;
                    webView.loadUrl(url);
                }
            }


        } catch (PackageManager.NameNotFoundException e) {
        }
    }


    // 打开客服
    public void turnToAss(View v) {

        // If no customer-service user is available, a fixed default nickname is used in the chat.
        OneUser user = getApplicationContext().getkefuUser();
        String username;
        if (user == null) {
            username = "小助萌萌哒";
        } else {
            username = user.getNickname();
        }


        CSCustomServiceInfo.Builder custom = new CSCustomServiceInfo.Builder();
        CSCustomServiceInfo csInfo = custom.nickName(username).build();
        // The chat target is the service id stored in preferences. The chat starts only if the
        // RongIM instance exists; otherwise the tap does nothing.
        String service_rongId = PreferenceUtil.getString2(this, "sys_service_rongId");
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startCustomerServiceChat(mContext, service_rongId,
                    username, csInfo);
        }
    }

    @Override
    protected void getExras() {
        // Defaults to 0 when the extra is missing, which sends findView to the intent-action and
        // fallback branches.
        type = getIntent().getIntExtra("type", 0);
        urlpath = getIntent().getStringExtra("urlpath");


    }

    /**
     * 绑定控件监听器
     */
    @Override
    protected void setListener() {
        // Types 17, 19 and 201, and any type not listed here, get an empty heading. Pages loaded
        // through a bridge call or the back stack overwrite the heading later.
        switch (type) {
            case 1:
                title.setText("学习体验");
                break;
            case 2:
                title.setText("学习体验与常见问题");
                break;
            case 3:
                title.setText("学习体验");
                break;
            case 4:
                title.setText("学习体验与常见问题");
                break;
            case 9:
                title.setText("学习体验");
                break;
            case 10:
                title.setText("学习体验与常见问题");
                break;
            case 11:
                title.setText("学习体验");
                break;
            case 12:
                title.setText("学习体验与常见问题");
                break;
            case 13:
                title.setText("学习体验");
                break;
            case 14:
                title.setText("学习体验与常见问题");
                break;
            case 15:
                title.setText(R.string.shouce);
                break;
            case 16:
                title.setText("学习体验");
                break;
            case 18:
                title.setText("提醒帮助");
                break;
            case 200:
                title.setText(R.string.shouce);
                break;
            case 100:
                title.setText("提醒帮助");
                break;
            default:
                title.setText("");
        }


        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The on-screen back button goes through the same history logic as the hardware
                // back key.
                onKeyBack();
            }
        });
        right.setVisibility(View.GONE);
    }

    /**
     * Returns null for a missing key or an explicit JSON null. Otherwise it returns the value as a
     * string, so a number like 5 comes back as "5".
     */
    protected String get(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        } else {
            return json.getString(key);
        }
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

    /**
     * One history entry. page_title is restored as the heading when the user goes back to this
     * page.
     */
    private class Url_Info {
        String page_url;
        String page_title;

        public Url_Info(String p_url, String p_title) {
            page_url = p_url;
            page_title = p_title;
        }
    }

    /**
     * Called with the clicked view, which is hidden while the WebView is shown again and reloaded.
     * This reverses what the load-failed receiver did.
     */
    public void reloadWebview(View v) {
        webView.reload();
        v.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created and registered in onCreate. The null check avoids unregistering
        // when onCreate stopped before it was created.
        if (webloadStatusReceiver != null) {
            unregisterReceiver(webloadStatusReceiver);
        }
    }
}
