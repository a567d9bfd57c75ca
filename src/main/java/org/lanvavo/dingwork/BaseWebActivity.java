/*
 * Hosts an H5 page in a bridged web view and serves the native calls the page makes. Calls from
 * the page reach jsAndroidBridge.handler through the JsApi that loadUrl sets up, so the bridge
 * only exists after loadUrl. Each call is routed by action name to a handler here, or to the
 * subclass through otherMothdForH5, and is answered by completing a CompletionHandler fetched from
 * that JsApi. Network requests, picture picks and file picks share uploadFileType, allFiles,
 * h5UPloadFiles and params. Their files go to object storage first, and only when every upload has
 * come back is the request sent or the result handed to the page.
 */
package org.lanvavo.dingwork;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.google.gson.Gson;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photo.PhotosActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdUser;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.activity.TipActivity;
import org.lanvavo.dingwork.entity.FileMap;
import org.lanvavo.dingwork.entity.FileUploadForH5;
import org.lanvavo.dingwork.entity.TipPostEvent;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.speechutil.DiskCache;
import org.lanvavo.dingwork.util.AudioRecordUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.ShakeUtils;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

import xtom.frame.FrameConstants;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtil;

/**
 * Base of the H5 screens: hosts a DWebView with the JsApi bridge and answers the page's calls
 * (requests, pictures, files, recording, audio, time pickers, dialogs), the activity
 * counterpart of BaseWebFragment.
 */
public abstract class BaseWebActivity extends BaseCompatActivity implements AudioRecordUtil.AudioRecordComplete {

    /**
     * Set by findView from R.id.webview and nulled by destroyWebView; loadUrl and most handlers
     * use it without a check, so findView must have run first.
     */
    protected DWebView webView;
    /**
     * Read from the launching intent's "inViewPager" extra; when true, onDestroy skips
     * destroyWebView and leaves the web view for an explicit call.
     */
    protected boolean inViewPager;
    /**
     * False from onPageStarted until onPageFinished; gates the title update in onReceivedTitle and
     * the draft request in callH5DraftCache.
     */
    protected boolean isFinish;
    /**
     * Last "uploadFileCategory" sent with h5NetRequest; getOSSFileCategory turns it into the
     * storage folder for later uploads, and it stays until the page sends another.
     */
    protected String uploadFileCategory;
    // Dispatches calls coming from the page's JS bridge to the native handlers
    protected JsApi.JsAndroidBridge jsAndroidBridge = new JsApi.JsAndroidBridge() {
        @Override
        public void handler(String action, final JSONObject jsonObject) {
            // In debug builds the action and its payload are appended to the message log that
            // shaking the device shows.
            writeMsg(action);
            if (jsonObject != null) {
                writeMsg(jsonObject.toString());
            }
            Logger.logDebug("ddjsbridge-android", action);
            // Both request actions take the same path; h5NetRequest reads "method", "args" and the
            // upload options from the payload.
            if ("h5NetRequest".equals(action) || "h5NetWebRequest".equals(action)) {
                h5NetRequest(jsonObject);
            } else if ("takePictures".equals(action)) {
                choosePic();
            } else if ("uploadFile".equals(action)) {
                chooseFile();
            } else if ("obtainUserUid".equals(action)) {
                obtainUserUid();
            } else if ("viewFileInfo".equals(action)) {
                // Handlers that build dialogs, toasts or pickers are posted to the main thread,
                // where Android requires view work; the others run where the bridge called from,
                // and some, such as choosePic, post themselves.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewFileInfo(jsonObject);
                    }
                });
            } else if ("showRecordView".equals(action)) {
                showRecordView(jsonObject);
            } else if ("deletedPhoto".equals(action)) {
                deletedPhoto(jsonObject);
            } else if ("h5AudioPlay".equals(action)) {
                // Exceptions here are caught and ignored, and nothing is sent back to the page for
                // this action.
                try {
                    String cid = BaseUtil.jsonget_str(jsonObject, "cid");
                    String sid = BaseUtil.jsonget_str(jsonObject, "sid");
                    String title = BaseUtil.jsonget_str(jsonObject, "title");
                    String order = BaseUtil.jsonget_str(jsonObject, "order");
                    SchoolCoursePlayerActivity.startAction(BaseWebActivity.this, cid, sid, title, order);
                } catch (Exception e) {
                }
            } else if ("h5playAudio".equals(action)) {
                h5playAudio(jsonObject);
            } else if ("h5stopAudio".equals(action)) {
                h5stopAudio(jsonObject);
            } else if ("h5openWebView".equals(action)) {
                h5openWebView(jsonObject);
            } else if ("viewPictureInfo".equals(action)) {
                showBigPics(jsonObject);
            } else if ("h5createAppreveParams".equals(action)) {
                // Not answered here: the page's callback completes only when the subclass passes
                // its data to setH5StartParams.
                h5createAppreveParams();
            } else if ("h5AvatarOnClick".equals(action)) {
                goHomePage(jsonObject);
            } else if ("h5GetTimeSingle".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picTimeSelect();
                    }
                });
            } else if ("h5GetTimeStartEnd".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStartTimeDialog();
                    }
                });
            } else if ("h5AlterMessage".equals(action)) {
                // A missing "message" throws JSONException before anything is posted, so no toast
                // appears.
                try {
                    final String message = jsonObject.getString("message");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(BaseWebActivity.this, message);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("h5revocationDialog".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        revocationDialog(jsonObject);
                    }
                });
            } else if ("h5GetGroupInfor".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        h5GetGroupInfor(jsonObject);
                    }
                });
            } else if ("changeUrlAndReload".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeUrlAndReload(jsonObject);
                    }
                });
            } else {
                // Every unlisted action, unknown ones included, is handed to the subclass.
                otherMothdForH5(action, jsonObject);
            }
        }
    };
    /**
     * Last page title that did not contain "error"; onPageFinished applies it when the title
     * arrived before loading ended.
     */
    private String webTitle;
    /**
     * Which flow the current uploads belong to: 101 for picked pictures and 100 for picked files,
     * set from the request code in onActivityResult, or 203 for a page request with attachments,
     * set in getwebdata. uploadFiles and sendToH5 branch on it, so starting another flow while
     * uploads are pending changes where their results go.
     */
    private int uploadFileType;
    /**
     * Request codes for the file manager and picture picker results; their values are also the
     * uploadFileType values checked in uploadFiles and sendToH5.
     */
    private final int FILE_ADD_RESULT = 100;
    private final int PIC_SEL_REQUEST_CODE = 101;
    /**
     * Entries describing the picked files, built in doWhenGetFileInfo and returned whole by
     * sendToH5; uploadFiles adds "img_thumbnail" to an entry when its file finishes uploading.
     */
    private JSONArray attachmentFilesJsonArray;
    /**
     * Counter shared by file entries and picture entries; it only grows for the activity's life,
     * so ids given to the page stay distinct across picks.
     */
    private int id = 0;
    /**
     * Uploads finished in the current flow; its size is compared with the expected count to decide
     * when the flow is done, and it is cleared when a flow starts.
     */
    private ArrayList<FileUploadForH5> allFiles = new ArrayList<>();
    /**
     * Parameters of the current page request that name files to upload, each holding its key and
     * value; their local paths are swapped for storage keys before the request goes out.
     */
    private ArrayList<FileUploadForH5> h5UPloadFiles = new ArrayList<>();
    /**
     * URIs returned by the picture picker; its size is the count uploadFiles waits for in the
     * picture flow.
     */
    private List<Uri> imageList;
    private DateTimePickDialogUtil mdatetimePickDialog;
    private Calendar startcalendar, endcalendar;
    private Calendar singleTimeCalendar;
    private DateTimePickDialogUtil singleDatetimePickDialog;
    /**
     * Set by either onReceivedError overload or an error title and cleared at each page start;
     * onPageFinished reads it to choose between the page and the retry layout.
     */
    private boolean loadError = false;
    /**
     * Current page address; changeUrlAndReload overwrites it.
     */
    protected String url;
    private AudioRecordUtil mAudioRecordUtil;
    /**
     * Starts true and is set false after a successful request that showed the submitting
     * indicator.
     */
    protected boolean isNeedCache = true;
    private String pre_type;
    private String myuid;

    /**
     * Must be set true before super.onCreate runs, since the recorder is only created there;
     * without it recording and audio playback calls do nothing.
     */
    protected boolean needRecord = false;
    private ShakeUtils mShakeUtils;
    /**
     * Hold the file chosen in viewFileInfo while storage permission is requested; permission
     * result code 100 opens the file with these values.
     */
    private String temp_attachmentFilePath;
    private String temp_filesize;
    private String temp_attachFileName;

    /**
     * Kept from getwebdata so uploadFiles can send the same request once all its files are
     * uploaded, with the storage keys written into params.
     */
    private String httpPath;
    private HashMap<String, String> params;
    /**
     * Per-request flag from the page: "1" shows the submitting dialog and, on failure, the failed
     * dialog; a request without it resets it to "0".
     */
    private String isShowIndicator = "0";
    /**
     * Set by dowhensendfiletoossfailed; upload loops check it between files and stop once it is
     * true, and a new batch clears it.
     */
    protected boolean uploadFailed = false;
    /**
     * Debug log of bridge actions, payloads, URLs and console output, shown by shaking; it grows
     * for the activity's lifetime.
     */
    private StringBuilder webviewMsg = new StringBuilder();
    /**
     * Stores the values and forwards them to the recorder only if it already exists, so it affects
     * recording only after onCreate has created one.
     */
    public void init_filetype(String pre_type, String myuid) {
        this.pre_type =pre_type;
        this.myuid = myuid;
        if (mAudioRecordUtil != null) {
            mAudioRecordUtil.setPre_type(pre_type);
            mAudioRecordUtil.setMyuid(myuid);
        }
    }
    /**
     * Opens another web screen for the "h5openWebView" action; the payload is passed through as
     * is.
     */
    protected abstract void h5openWebView(JSONObject object);

    /**
     * Called by the retry button of the load-error layout after that layout is removed.
     */
    protected abstract void reloadUrl();

    /**
     * Receives the page title once the page has loaded without error.
     */
    protected abstract void setTitleFromH5(String title);

    /**
     * Called for "h5createAppreveParams"; the subclass answers the page through setH5StartParams.
     */
    protected abstract void onH5StartGiveParams();

    /**
     * Receives every bridge action the dispatcher does not handle itself, on the thread the bridge
     * called from.
     */
    public abstract void otherMothdForH5(String action, org.json.JSONObject jsonObject);

    public void closeCurrentActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first so onDestroy knows whether to destroy the web view.
        this.inViewPager = getIntent().getBooleanExtra("inViewPager", false);
        DiskCache.getInstance().open(getApplicationContext());
        // The recorder exists only when a subclass set needRecord before this call; every use of
        // mAudioRecordUtil checks it for null.
        if (needRecord) {
            mAudioRecordUtil = new AudioRecordUtil(BaseWebActivity.this);
        }

        // Pages such as the user agreement open before anyone has signed in.
        if (getCurrentUser() != null) {
            allUserDBClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
        }
        mShakeUtils = new ShakeUtils(BaseWebActivity.this);
        mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
            @Override
            public void onShake() {
                // debug builds: shaking shows the collected page messages
                if (FrameConstants.DEBUG) {
                    Intent intent = new Intent(BaseWebActivity.this, TipActivity.class);
                    // The event is posted sticky after TipActivity is started, so that screen
                    // still receives it when it registers later.
                    startActivity(intent);
                    EventBus.getDefault().postSticky(new TipPostEvent("网页参数信息", webviewMsg.toString(), BaseWebActivity.this.getLocalClassName()));
                }
            }
        });
    }

    protected JsApi jsApi;

    @Override
    protected void onDestroy() {
        // Inside a pager the web view is left alive here; destroyWebView must then be called
        // explicitly.
        if (!inViewPager) {
            destroyWebView();
        }
        if (mAudioRecordUtil!=null){
            mAudioRecordUtil.destroy();
        }
        super.onDestroy();
    }

    public void destroyWebView() {
        if (webView != null) {
            // The view is detached from its parent before destroy, so no layout still holds a
            // destroyed web view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            log_w("destroyWebView");
        }
        // Cleared even when already null, so later null checks skip the web view.
        webView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mShakeUtils is created in onCreate, so these lifecycle callbacks rely on it having run.
        mShakeUtils.onPause();
        if (webView != null) {
            // Pauses the page while the screen is not in front; onResume resumes it.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeUtils.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Each call builds a fresh JsApi, so completion handlers stored by an earlier JsApi are
     * dropped; the bridge, the web client and the chrome client are all installed here.
     */
    protected void loadUrl(String targetUrl) {
        jsApi = new JsApi(mappContext);
        jsApi.setJsAndroidBridge(jsAndroidBridge);
        webView.setJavascriptInterface(jsApi);
        // Clearing the cache, disk files included, before every load makes each page be fetched
        // anew.
        webView.clearCache(true);
        setWebUrl(targetUrl);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // A new load starts clean: the error flag and finished flag of the previous page
                // are reset.
                loadError = false;
                isFinish = false;
                // The progress dialog stays up until onPageFinished, whether the page loaded or
                // failed.
                if (isShowDialog) {
                    showProgressDialog("");
                }
                onWebPageStarted(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The subclass hook runs before isFinish becomes true, so inside it the page still
                // counts as not finished.
                onWebPageFinished(webView, s);
                isFinish = true;
                if (isShowDialog) {
                    cancelProgressDialog();
                }
                // A failed load hides the web view and adds the retry layout; a good one shows it
                // and applies a title that arrived while isFinish was still false.
                if (loadError) {
                    BaseWebActivity.this.webView.setVisibility(View.INVISIBLE);
                    loadUrlFailed();
                } else {
                    BaseWebActivity.this.webView.setVisibility(View.VISIBLE);
                    if (!isNull(webTitle))
                        setTitleFromH5(webTitle);
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Both error callbacks only flag the failure; the switch to the retry layout waits
                // for onPageFinished.
                loadError = true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                loadError = true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Messages without a line number (-1) are logged under the "android-databack=>"
                // prefix, others with their line; returning false keeps the web view's default
                // console handling.
                if (consoleMessage.lineNumber()==-1){
                    writeMsg("android-databack=>"+consoleMessage.message());
                }else {
                    writeMsg(consoleMessage.message()+" ,line:"+consoleMessage.lineNumber());
                    if (FrameConstants.DEBUG){
                 Logger.logDebug("ddjsbridge",consoleMessage.message()+" ,line:"+consoleMessage.lineNumber());}
                }
                return false;
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A title containing "error" in any case, e.g. "404 Error", counts as a failed
                // load; otherwise it is stored and applied at once only if the page already
                // finished without error, else onPageFinished applies it.
                if (!TextUtils.isEmpty(s) && s.toLowerCase().contains("error")) {
                    loadError = true;
                } else {
                    webTitle = s;
                    if (!loadError && isFinish) {
                        setTitleFromH5(s);
                    }
                }
            }
        });
    }

    /**
     * Adds the error layout at index 0 of R.id.container_layout, drawn beneath its other children
     * while the web view is invisible; the retry button removes that layout before reloadUrl, so
     * each failure adds one layout and its retry removes it.
     */
    protected void loadUrlFailed() {
        final FrameLayout container = (FrameLayout) findViewById(R.id.container_layout);
        final ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(BaseWebActivity.this).inflate(R.layout.layout_loadurl_error, null);
        View mRetryButton = mViewGroup.findViewById(R.id.reload_btn);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(mViewGroup);
                reloadUrl();
            }
        });
        container.addView(mViewGroup, 0);
    }

    /**
     * Hook for subclasses, called on every page finish before isFinish is set and before the error
     * check.
     */
    protected void onWebPageFinished(WebView webView, String s) {

    }

    /**
     * Loads the address with the bridge and clients that loadUrl already set, and logs it in debug
     * builds.
     */
    public void setWebUrl(String targetUrl) {
        webView.loadUrl(targetUrl);
        writeMsg(targetUrl);
    }

    @Override
    protected void findView() {
        // Must run before loadUrl; the layout has to hold a DWebView with id R.id.webview or the
        // cast fails.
        webView = (DWebView) findViewById(R.id.webview);
    }

    /**
     * Kept in a field so the button listeners can dismiss it.
     */
    private AlertDialog dlg;

    /**
     * Asks the user to confirm with the page's "message" text; either button dismisses the dialog
     * and answers the stored revocation callback with "cancel" or "ok". Only "ok" also sends the
     * local broadcast "org.lanvavo.dingwork.approve.close" to receivers registered for it. A
     * missing message leaves the text the layout gives and the buttons still work.
     */
    protected void revocationDialog(JSONObject jsonObject) {
        dlg = new AlertDialog.Builder(BaseWebActivity.this).create();
        dlg.setCanceledOnTouchOutside(true);
        // show() comes before getWindow().setContentView, because the dialog installs its own
        // content while showing and would replace a layout set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);

        TextView msgtv = (TextView) window.findViewById(R.id.msg);
        try {
            msgtv.setText(jsonObject.getString("message"));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        TextView negtv = (TextView) window.findViewById(R.id.cancel);
        negtv.setText("取消");
        negtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                jsApi.getCompleteHandler_h5RevocationDialog().complete("cancel");
            }
        });

        TextView posTv = (TextView) window.findViewById(R.id.ok);
        posTv.setText("确定");
        posTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                jsApi.getCompleteHandler_h5RevocationDialog().complete("ok");
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.dingwork.approve.close");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
            }
        });

    }

    /**
     * Opens the profile screen for the page's "personId", passed as the "useridstr" extra; a
     * payload without it logs the exception and opens nothing.
     */
    private void goHomePage(JSONObject jsonObject) {
        try {
            String person_id = jsonObject.getString("personId");
            Intent in = new Intent(BaseWebActivity.this, HomePageActivity.class);
            in.putExtra("useridstr", person_id);
            startActivity(in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void h5createAppreveParams() {
        onH5StartGiveParams();
    }

    /**
     * Answers the pending "h5createAppreveParams" call with the JSON as a string; without a stored
     * callback nothing is sent.
     */
    protected void setH5StartParams(JSONObject jsonObject) {
        CompletionHandler completeHandler_h5createAppreveParams = jsApi.getCompleteHandler_h5createAppreveParams();
        if (completeHandler_h5createAppreveParams != null) {
            completeHandler_h5createAppreveParams.complete(jsonObject.toString());
        }
    }

    /**
     * Resolves "record_path" to something playable: http addresses are used as given, paths
     * starting with a known storage folder such as "task" or "okr" become full storage URLs
     * through H5UrlFactory, and anything else is a local file that must have a nonzero size. E.g.
     * a missing "/sdcard/rec.aac" ends playback at once, so the page gets h5finishedPlayAudio, and
     * a toast says the file does not exist.
     */
    private void h5playAudio(JSONObject jsonObject) {

        try {
            String record_path = jsonObject.getString("record_path");
            String audio_url = record_path;
            if (!record_path.startsWith("http")) {

                if (record_path.startsWith("note") || record_path.startsWith("approve") || record_path.startsWith("workreport") || record_path.startsWith("task") || record_path.startsWith("workgroup_file") || record_path.startsWith("okr")|| record_path.startsWith("vote")|| record_path.startsWith("rules")|| record_path.startsWith("crm")) {
                    audio_url = H5UrlFactory.getH5FulOSSUrl(record_path);
                }else {
                    long filesize = FileUtils.getFilesize(record_path);
                    if (0L==filesize){
                        doWhenMediaPlayFinish();
                        ToastUtil.showToast(BaseWebActivity.this,getResources().getString(R.string.File_does_not_exist));
                        return;
                    }
                }
            }
            // Registers this activity so onPlayComplete reports the end of playback to the page.
            if (mAudioRecordUtil != null) {
                mAudioRecordUtil.start_audio_player(0, audio_url);
                mAudioRecordUtil.setCompleteListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's "h5finishedPlayAudio" handler with no arguments; the page's return value is
     * only logged.
     */
    private void doWhenMediaPlayFinish() {
        webView.callHandler("h5finishedPlayAudio", null, new OnReturnValue() {
            @Override
            public void onValue(String s) {
                Logger.logDebug("jsbridge", " h5finishedPlayAudio call succeed,return value is " + s);
            }
        });
    }

    /**
     * The payload is not read; any current playback is stopped.
     */
    private void h5stopAudio(JSONObject jsonObject) {
        if (mAudioRecordUtil != null) {
            mAudioRecordUtil.stop_audio_player();
        }
    }

    /**
     * Only logs the payload; nothing is deleted or answered here.
     */
    private void deletedPhoto(JSONObject jsonObject) {
        Logger.logDebug("apijson", "deletedPhoto" + jsonObject.toString());
    }

    /**
     * Records at once when microphone permission is held; otherwise asks for it with request code
     * 101, and onRequestPermissionsResult starts recording when granted. The payload is not used.
     */
    private void showRecordView(JSONObject jsonObject) {
        int hasPermission = ContextCompat.checkSelfPermission(BaseWebActivity.this, Manifest.permission.RECORD_AUDIO);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseWebActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
        } else {
            gotoRecordAudio();
        }
    }

    /**
     * Reads "viewInfo", a JSON string inside the payload, for the file's name, size, remote path
     * and optional local path. Without "file_url_local" the FileMap table is searched for an
     * earlier upload of that remote path to find its local copy. A local copy of size zero stops
     * here with a toast; otherwise the local path is preferred over the remote one. A payload
     * without "viewInfo" does nothing.
     */
    private void viewFileInfo(JSONObject jsonObject) {
        try {
            if (jsonObject.has("viewInfo")) {
                String viewInfo = jsonObject.getString("viewInfo");
                JSONObject object = new JSONObject(viewInfo);
                String file_url = object.getString("file_url");
                String file_name = object.getString("file_name");
                String file_url_local = "";
                if (object.has("file_url_local")) {
                    file_url_local = object.getString("file_url_local");
                } else {
                    FileMap fileMap = LitePal.where("oss_path = ?", file_url).findFirst(FileMap.class);
                    if (fileMap != null) {
                        file_url_local = fileMap.getLocal_path();
                    }
                }
                String file_size = object.getString("file_size");
                if (!isNull(file_url_local)){
                        long filesize = FileUtils.getFilesize(file_url_local);
                        if (0L==filesize){
                            ToastUtil.showToast(BaseWebActivity.this, file_name + getResources().getString(R.string.File_does_not_exist));
                            return;
                        }
                }
                // The file is opened only after storage permission; the chosen values wait in the
                // temp fields while the request with code 100 is pending.
                int hasPermission = ContextCompat.checkSelfPermission(BaseWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasPermission != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(BaseWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    temp_attachFileName = file_name;
                    temp_attachmentFilePath = isNull(file_url_local) ? file_url : file_url_local;
                    temp_filesize = file_size;
                    ActivityCompat.requestPermissions(BaseWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    gotoFileInfoActivity(file_name, isNull(file_url_local) ? file_url : file_url_local, file_size);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the request from the page: "method" names the service, "args" is a JSON object sent as
     * a string, "uploadFile" says whether attachment parameters must be uploaded first, and
     * "uploadFileCategory" picks the storage folder. A payload without "method" does nothing, and
     * a JSONException is dropped, leaving the page's callback uncompleted.
     */
    protected void h5NetRequest(JSONObject jsonObject) {
        try {
            if (jsonObject.has("method")) {
                boolean uploadFile = false;
                String method = jsonObject.getString("method");
                if (jsonObject.has("uploadFile")) {
                    uploadFile = jsonObject.getBoolean("uploadFile");
                }
                if (jsonObject.has("uploadFileCategory")) {
                    uploadFileCategory = jsonObject.getString("uploadFileCategory");
                }


                JSONObject jsonArgs = null;
                if (jsonObject.has("args")) {
                    // An empty "args" string sends the request with only the token and version.
                    String argsStr = jsonObject.getString("args");
                    if (!isNull(argsStr)) {
                        jsonArgs = new JSONObject(argsStr);
                    }
                }
                // The submitting dialog is shown before the request is built and is cancelled by
                // whichever server callback arrives.
                if (jsonObject.has("isShowIndicator")) {
                    isShowIndicator = jsonObject.getString("isShowIndicator");
                    if (isShowIndicator.equals("1")) {
                        showSubmittingDialog( );
                    }
                } else {
                    isShowIndicator = "0";
                }
                getwebdata(method, jsonArgs, uploadFile);
            }

        } catch (JSONException e) {
        }

    }

    /**
     * Starts a fresh page-request flow: uploadFileType 203 and cleared upload lists, then params
     * with the user's token, "v" version and every field of args as a string. "h5_networkid" is
     * re-read as an int, so 7 and "7" both become "7", while a non-integer value is left out. With
     * uploadFile true, keys beginning "audios" or "attachments", e.g. "attachments[0]", are also
     * queued for upload with their values. A field that fails to read is skipped and the loop goes
     * on.
     */
    private void getwebdata(String method, JSONObject jsonArgs, boolean uploadFile) {
        uploadFileType = 203;
        h5UPloadFiles.clear();
        allFiles.clear();
        httpPath = addSysWebService(method);
        params = new HashMap<>();
        // Needs a signed-in user, since the token comes from getCurrentUser.
        params.put("token", getCurrentUser().getToken());
        params.put("v", getVersionString());
        if (jsonArgs != null) {
            Iterator i = jsonArgs.keys();

            while (i.hasNext()) {
                try {

                    String key = (String) i.next();
                    String value = jsonArgs.getString(key);

                    if ("h5_networkid".equals(key)) {
                        int h5_networkid = jsonArgs.getInt(key);
                        params.put(key, String.valueOf(h5_networkid));
                    } else {

                        params.put(key, value);
                    }
                    if (uploadFile && (key.startsWith("audios") || key.startsWith("attachments"))) {
                        h5UPloadFiles.add(new FileUploadForH5(key, value));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        requestNetwork(httpPath, params, uploadFile);
    }

    /**
     * Sends the request when there is nothing to upload or uploading is off; otherwise starts the
     * uploads and leaves sending to uploadFiles. "h5_networkid" is moved out of params and handed
     * to the HttpRequest, and the callbacks parse request.getDescription() as the page's callback
     * index. Id 2000 marks these requests so the callbacks can tell them from other requests.
     */
    private void requestNetwork(String a, HashMap<String, String> params, boolean uploadFile) {
        if (h5UPloadFiles.isEmpty() || !uploadFile) {
            final String id = params.get("h5_networkid");
            params.remove("h5_networkid");
            getDataFromServer(new HttpRequest(2000, a, params, id) {
                @Override
                public Object parse(JSONObject jo) throws DataParseException {
                    return new BaseResult(jo);
                }
            });
            return;
        }
        uploadNeedOSSFile();


    }

    /**
     * Starts one upload per queued parameter from the local path it holds; uploads finish through
     * uploadFiles in any order. The loop stops early only if a failure was flagged before the next
     * file, as happens at once when there is no network.
     */
    private void uploadNeedOSSFile() {
        uploadFailed = false;
        for (FileUploadForH5 file : h5UPloadFiles) {
            if (uploadFailed) {
                break;
            }
            String local_path = file.getFile_url_local();

            sendOssFile_reply_img(local_path);

        }
    }

    /**
     * For page requests (id 2000): closes the submitting dialog, completes the page callback whose
     * index comes from the request description with the raw JSON result, then removes that
     * callback. Integer.parseInt throws NumberFormatException on a missing or non-numeric index. A
     * request that showed the indicator also sets isNeedCache false.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        if (request.getId() == 2000) {

            cancelSubmittingDialog();
            String data;
            data = result.getJsonString();
            String callbackIndex = request.getDescription();
            int cb_id = Integer.parseInt(callbackIndex);
            CompletionHandler completeHandler_getwork = jsApi.getCompleteHandler_getwork(cb_id);
            if (completeHandler_getwork != null) {
                completeHandler_getwork.complete(data);
            }
            if (isShowIndicator.equals("1")) {
                isNeedCache = false;
            }
            // Each callback index is answered once and removed after use.
            jsApi.removeCompleteHandler_getwork(cb_id);

        }

    }

    /**
     * Like success, except that indicator requests show the failed dialog; the page still receives
     * the server's JSON result.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        if (request.getId() == 2000) {
            cancelSubmittingDialog();
            if (isShowIndicator.equals("1")) {
                showSubmitFailedDialog();
            }
            String data;
            data = result.getJsonString();
            String callbackIndex = request.getDescription();
            int cb_id = Integer.parseInt(callbackIndex);
            CompletionHandler completeHandler_getwork = jsApi.getCompleteHandler_getwork(cb_id);
            if (completeHandler_getwork != null) {
                completeHandler_getwork.complete(data);
            }
            jsApi.removeCompleteHandler_getwork(cb_id);

        }

    }

    /**
     * Lets the base class handle the error code first, then answers page requests with "{}" so the
     * page's callback still resolves when there is no response body.
     */
    @Override
    protected void callBackForGetDataFailed(int errorCode, HttpRequest request) {
        callBackForGetDataFailed(errorCode, request.getId());
        if (request.getId() == 2000) {
            cancelSubmittingDialog();
            if (isShowIndicator.equals("1")) {
                showSubmitFailedDialog();
            }
            String data;
            data = "{}";
            String callbackIndex = request.getDescription();
            int cb_id = Integer.parseInt(callbackIndex);
            CompletionHandler completeHandler_getwork = jsApi.getCompleteHandler_getwork(cb_id);
            if (completeHandler_getwork != null) {
                completeHandler_getwork.complete(data);
            }
            jsApi.removeCompleteHandler_getwork(cb_id);

        }

    }

    /**
     * Answers the stored callback with the signed-in user's id; needs a signed-in user.
     */
    protected void obtainUserUid() {
        String id = getCurrentUser().getId();
        CompletionHandler completeHandler_obtainUserUid = jsApi.getCompleteHandler_obtainUserUid();
        if (completeHandler_obtainUserUid != null) {
            completeHandler_obtainUserUid.complete(id);
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    /**
     * Opens the file manager for the current user; picked files come back to onActivityResult
     * under FILE_ADD_RESULT.
     */
    protected void chooseFile() {
        FileTransferManager.startFileManager(this, FILE_ADD_RESULT, getCurrentUser().getId(), 20971520L, 0);
    }

    /**
     * Starts the picture picker for at most nine pictures on the main thread, sliding it in from
     * the bottom; results arrive under PIC_SEL_REQUEST_CODE.
     */
    protected void choosePic() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mappContext, PhotosActivity.class);
                intent.putExtra("maxselnum", 9);
                startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
                BaseWebActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.none);
            }
        });

    }

    /**
     * Builds the gallery from "allpictures" and opens it at the entry whose "Thumbnail" equals
     * that of "selectpicture", or at 0 when none matches. Thumbnails carry surrounding quotes, as
     * sendToH5 writes them, so the quotes are stripped before use.
     */
    public void showBigPics(JSONObject jsonObject) {
        ArrayList<ImageInfos> ids = new ArrayList<>();
        int index = 0;
        try {
            JSONObject selectpicture = new JSONObject(jsonObject.getString("selectpicture"));
            JSONArray allpictures = new JSONArray(jsonObject.getString("allpictures"));
            for (int i = 0; i < allpictures.length(); i++) {
                JSONObject onepicture = allpictures.getJSONObject(i);
                String tempselection = onepicture.getString("Thumbnail");

                if (tempselection.equals(selectpicture.getString("Thumbnail"))) {
                    index = i;
                }
                String imguri = onepicture.getString("Thumbnail").replace("\"", "");
                String objectkey = onepicture.getString("objectKey").replace("\"", "");

                if (imguri.contains("data:image/png;base64,")) {
                    imguri = "file:///" + objectkey;
                    ids.add(getImageInfos(null, imguri, imguri));
                } else {
                    imguri = objectkey;
                    ids.add(getImageInfos(null, OssManager.getObjectUrl(imguri), onepicture.getString("Thumbnail").replace("\"", "")));
                }
            }
            startToShowPicAnimationActivity(index, ids, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts recording against the web view, and onRecordComplete then answers the page; without a
     * recorder it does nothing.
     */
    protected void gotoRecordAudio() {
        if (mAudioRecordUtil != null) {

            mAudioRecordUtil.startRecord(BaseWebActivity.this, webView);
            mAudioRecordUtil.setCompleteListener(this);
        }
    }

    /**
     * Cancelled or failed results return before super is called and leave uploadFileType
     * untouched. For OK results the request code itself becomes uploadFileType, so 101 marks a
     * picture flow and 100 a file flow for the uploads that follow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        uploadFileType = requestCode;
        switch (requestCode) {
            case PIC_SEL_REQUEST_CODE:
                doWhenGetImageInfo(data);

                break;
            case FILE_ADD_RESULT:
                doWhenGetFileInfo(data);
                break;
            default:
                break;
        }



        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Turns each returned URI into a file path, reading file URIs directly and content URIs
     * through the MediaStore DATA column, scales it unless the picker asked to send originals, and
     * uploads it. Each finished upload lands in uploadFiles, which answers the page once as many
     * files as imageList holds are done.
     */
    protected void doWhenGetImageInfo(Intent data) {
        boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
        imageList = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
        if (imageList != null && imageList.size() != 0) {
            allFiles.clear();
            uploadFailed = false;

            List<String> imagePaths = new ArrayList<String>();
            for (Uri uri : imageList) {
                if (uploadFailed) {
                    break;
                }
                String path;
                if (uri.getScheme().startsWith("file")) {
                    path = uri.getEncodedPath();
                } else {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // The cursor is closed in finally even when the DATA column is missing and
                    // getColumnIndexOrThrow throws.
                    Cursor cursor = BaseWebActivity.this.getContentResolver().query(uri, proj, null, null, null);
                    try {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    } finally {
                        cursor.close();
                    }
                }
                if (!sendOrigin) {
                    path = ImageUtils.getScaledImage(mappContext, path);
                }

                imagePaths.add(path);
                sendOssFile_reply_img(path);

            }
        }
    }


    /**
     * Describes every picked file in attachmentFilesJsonArray with a fresh id, name, type,
     * formatted size, byte size and its local path as both file_url and file_url_local, then
     * records the paths with the file manager for the current user.
     */
    protected void doWhenGetFileInfo(Intent data) {
        if (data != null) {
            ArrayList<DdFileInfo> sendFileList;
            sendFileList = data.getParcelableArrayListExtra("sendSelectedFiles");
            FileTransferManager fileTransferManager = FileTransferManager.getInstance(mappContext);
            ArrayList<String> paths = new ArrayList<>();
            h5UPloadFiles.clear();
            allFiles.clear();
            attachmentFilesJsonArray = new JSONArray();

            if (sendFileList != null && sendFileList.size() > 0) {

                for (int i = 0; i < sendFileList.size(); i++) {
                    DdFileInfo bean = sendFileList.get(i);

                    if (bean != null && !isNull(bean.getName())) {
                        String file_name = bean.getName();
                        // A name without a dot gets ".unknown" appended before its type is worked
                        // out, e.g. "README" becomes "README.unknown".
                        int formatStart = file_name.indexOf(".");
                        if (formatStart == -1) {
                            bean.setName(file_name + ".unknown");
                        }
                    }
                    JSONObject json = new JSONObject();
                    try {

                        long filesize = bean.getSize();
                        json.put("id", id++);
                        json.put("file_name", bean.getName());
                        String imgtype = FileUtils.fileTypeImageTypeStr(bean.getName());
                        json.put("file_type", imgtype);
                        String filepath = bean.getPath();
                        paths.add(filepath);
                        json.put("file_url", filepath);
                        FileTypeUtils util=new FileTypeUtils();
                        // file_size is the formatted text for display, while file_size_byte keeps
                        // the exact count, e.g. 2048 bytes stored as "2048".
                        String size = FileTypeUtils.formatFileSize(filesize);
                        json.put("file_size", size);
                        json.put("file_size_byte", String.valueOf(filesize));

                        json.put("file_url_local", bean.getPath());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    attachmentFilesJsonArray.put(json);

                }

                fileTransferManager.recordFiles(paths, getCurrentUser().getId());
            }
            if (h5UPloadFiles.isEmpty()) {
                sendToH5();
            } else {
                uploadNeedOSSFile();
            }

        }
    }

    /**
     * Uploads one local file or reuses an earlier upload: a FileMap row with the same local path
     * skips the upload and goes straight to uploadFiles with its stored key, or upfileinfo when
     * oss_path is null. New uploads go under getOSSFileCategory's folder, and on success the
     * path-to-key pair is saved as a FileMap so later sends reuse it. Without network the whole
     * flow is marked failed.
     */
    protected void sendOssFile_reply_img(String filePath) {

        if (!hasNetWork()) {
            ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
            dowhensendfiletoossfailed();
            return;
        }
        FileMap fileMap = LitePal.where("local_path = ?", filePath).findFirst(FileMap.class);
        if (fileMap != null) {
            String localPath = fileMap.getLocal_path();

            if (fileMap.getOss_path() == null)
                uploadFiles(fileMap.getUpfileinfo(), localPath);
            else
                uploadFiles(fileMap.getOss_path(), localPath);
            return;
        }

        sendFileToOss(getOSSFileCategory(),

                filePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        log_w("send file ok");
                        String objectKey = request.getObjectKey();
                        String localPath = request.getUploadFilePath();
                        FileMap fileMap = new FileMap();
                        fileMap.setFile_type(1);
                        fileMap.setLocal_path(localPath);
                        fileMap.setOss_path(objectKey);
                        fileMap.save();
                        uploadFiles(objectKey, localPath);

                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion, ServiceException serviceException) {
                        String localPath = request.getUploadFilePath();
                        // Shows a file-missing toast when the local file is gone or empty, before
                        // the general failure dialog.
                        isFileExist(localPath);
                        dowhensendfiletoossfailed();
                        if (clientExcepion != null) {
                            log_w("clientExcepion =" + clientExcepion.getMessage());
                        }
                        if (serviceException != null) {
                            log_w("serviceException =" + serviceException.getMessage());
                        }
                    }
                }, new OSSProgressCallback<PutObjectRequest>() {
                    // Progress is only logged.
                    @Override
                    public void onProgress(PutObjectRequest request, long v, long i1) {

                        String localPath = request.getUploadFilePath();
                        String objectkey = request.getObjectKey();
                        Logger.logDebug("dsbridge", request.toString() + "||" + v + "==>" + i1);
                    }
                });
    }

    /**
     * Treats a size of zero as missing and toasts on the main thread, since upload callbacks call
     * it. Recording files, whose path contains "aacrecode_", are named as a voice; other names
     * longer than ten characters keep three at each end, e.g. "quarterly_report.pdf" shows as
     * "qua...pdf".
     */
    private boolean isFileExist(String localPath) {
        long filesize = FileUtils.getFilesize(localPath);
        if (0L==filesize){

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (localPath.contains("aacrecode_")) {
                        ToastUtil.showToast(mappContext, "声音" + getResources().getString(R.string.File_does_not_exist));
                    } else {
                        String fileName = FileUtils.getFileName(localPath);
                        String file_name = fileName;
                        if (!isNull(fileName)) {
                            if (fileName.length() > 10) {
                                file_name = fileName.substring(0, 3) + "..." + fileName.substring(fileName.length() - 3, fileName.length());
                            }
                        }
                        ToastUtil.showToast(mappContext, file_name + getResources().getString(R.string.File_does_not_exist));
                    }

                }
            });

            return false;
        }
        return true;
    }

    /**
     * Flags the batch as failed so the upload loops stop, closes the submitting dialog and shows
     * the failed dialog 500 ms later through the web view. The dialog must be cancelled first:
     * both share mFailedDialog, and a still-open submitting dialog would be reused instead of a
     * new failed one.
     */
    private void dowhensendfiletoossfailed() {
        uploadFailed = true;
        cancelSubmittingDialog();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSubmitFailedDialog();
            }
        }, 500);
    }

    /**
     * Maps the page's category code to a storage folder prefix, e.g. "3" gives "task/" and "15"
     * gives "crm/"; null or an unknown code gives "/".
     */
    private String getOSSFileCategory() {
        String ossFileCategory;
        if (uploadFileCategory == null) {
            return "/";
        }
        if (uploadFileCategory.equals("6"))
            ossFileCategory = "approve/";
        else if (uploadFileCategory.equals("1")) {
            ossFileCategory = "avatar/";
        } else if (uploadFileCategory.equals("2")) {
            ossFileCategory = "group_avatar/";
        } else if (uploadFileCategory.equals("3")) {
            ossFileCategory = "task/";
        } else if (uploadFileCategory.equals("4")) {
            ossFileCategory = "workgroup_notice/";
        } else if (uploadFileCategory.equals("5")) {
            ossFileCategory = "userlog/";
        } else if (uploadFileCategory.equals("6")) {
            ossFileCategory = "approve/";
        } else if (uploadFileCategory.equals("7")) {
            ossFileCategory = "workreport/";
        } else if (uploadFileCategory.equals("8")) {
            ossFileCategory = "note/";
        } else if (uploadFileCategory.equals("9")) {
            ossFileCategory = "user_file/";
        } else if (uploadFileCategory.equals("10")) {
            ossFileCategory = "workgroup_file/";
        } else if (uploadFileCategory.equals("11")) {
            ossFileCategory = "okr/";
        } else if (uploadFileCategory.equals("12")) {
            ossFileCategory = "workgroup_sign/";
        } else if (uploadFileCategory.equals("13")) {
            ossFileCategory = "vote/";
        } else if (uploadFileCategory.equals("14")) {
            ossFileCategory = "rules/";
        } else if (uploadFileCategory.equals("15")) {
            ossFileCategory = "crm/";
        } else {
            ossFileCategory = "/";
        }
        return ossFileCategory;
    }

    /**
     * Collects one finished upload for the current flow. Pictures (101) and files (100) record the
     * local path, key, size and styled URL, files also set "img_thumbnail" on the matching
     * attachmentFilesJsonArray entry, and sendToH5 answers the page when the count is reached.
     * Page requests (203) write the key into the queued parameter whose local path matches.
     */
    private void uploadFiles(String objectKey, String localPath) {

        if (uploadFileType == 101) {
            FileUploadForH5 imgfileUploadForH5 = new FileUploadForH5();
            imgfileUploadForH5.setFile_url_local(localPath);
            imgfileUploadForH5.setFile_url_oss(objectKey);
            imgfileUploadForH5.setFile_size(String.valueOf(FileUtils.getFilesize(localPath)));
            imgfileUploadForH5.setFile_url(OssManager.getStyledUrl(objectKey));
            allFiles.add(imgfileUploadForH5);
            if (allFiles.size() == imageList.size()) {
                sendToH5();
            }
        }

        if (uploadFileType == 100) {
            FileUploadForH5 imgfileUploadForH5 = new FileUploadForH5();
            imgfileUploadForH5.setFile_url_local(localPath);
            imgfileUploadForH5.setFile_url_oss(objectKey);
            imgfileUploadForH5.setFile_size(String.valueOf(FileUtils.getFilesize(localPath)));
            imgfileUploadForH5.setFile_url(OssManager.getStyledUrl(objectKey));
            allFiles.add(imgfileUploadForH5);
            if (!isNull(objectKey)) {
                for (int i = 0; i < attachmentFilesJsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = attachmentFilesJsonArray.getJSONObject(i);
                        String file_url_local = jsonObject.getString("file_url_local");
                        if (localPath.equals(file_url_local)) {
                            jsonObject.put("img_thumbnail", OssManager.getStyledUrl(objectKey));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (allFiles.size() == h5UPloadFiles.size()) {
                sendToH5();
            }
        }
        if (uploadFileType == 203) {
            FileUploadForH5 imgfileUploadForH5 = new FileUploadForH5();
            imgfileUploadForH5.setFile_url_local(localPath);
            imgfileUploadForH5.setFile_url_oss(objectKey);
            for (FileUploadForH5 h5UPloadFile : h5UPloadFiles) {
                if (localPath.equals(h5UPloadFile.getFile_url_local())) {
                    h5UPloadFile.setFile_url_oss(objectKey);
                    break;
                }
            }

            allFiles.add(imgfileUploadForH5);
            if (allFiles.size() == h5UPloadFiles.size()) {
                // all files uploaded: swap local paths for OSS keys in the request params
                for (FileUploadForH5 h5UPloadFile : h5UPloadFiles) {
                    String h5ParamStr;
                    h5ParamStr = h5UPloadFile.getH5ParamStr();
                    // Each parameter's original text has its local path replaced by the storage
                    // key, e.g. "/sdcard/a.pdf" inside the value becomes the key, and the result
                    // overwrites that entry of params.
                    h5ParamStr = h5ParamStr.replace(h5UPloadFile.getFile_url_local(), h5UPloadFile.getFile_url_oss());

                    params.put(h5UPloadFile.getH5ParamKey(), h5ParamStr);
                }

                // uploadFile false makes requestNetwork send the request instead of starting the
                // uploads again.
                requestNetwork(httpPath, params, false);
            }
        }

    }


    /**
     * Answers the page for the finished flow: pictures as a JSON array of fileId, fileSize, quoted
     * Thumbnail URL and objectKey, files as attachmentFilesJsonArray with any thumbnails added.
     * Other flow types send nothing.
     */
    private void sendToH5() {
        if (uploadFileType == 101) {
            JSONArray jsonArray = new JSONArray();
            for (FileUploadForH5 file : allFiles) {
                JSONObject pics_json = new JSONObject();
                try {
                    pics_json.put("fileId", id++);
                    pics_json.put("fileSize", file.getFile_size());
                    // Thumbnail is wrapped in quote characters; showBigPics strips them when the
                    // page passes the list back.
                    pics_json.put("Thumbnail", "\"" + file.getFile_url() + "\"");
                    pics_json.put("objectKey", file.getFile_url_oss());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(pics_json);
            }
            CompletionHandler completeHandler_takePictures = jsApi.getCompleteHandler_takePictures();
            if (completeHandler_takePictures != null) {
                completeHandler_takePictures.complete(jsonArray.toString());
            }

        }
        if (uploadFileType == 100) {
            CompletionHandler completeHandler_uploadFile = jsApi.getCompleteHandler_uploadFile();
            if (completeHandler_uploadFile != null) {
                completeHandler_uploadFile.complete(attachmentFilesJsonArray.toString());
            }
        }


    }


    /**
     * Answers the recording callback with path, file size and length in seconds, e.g. audioTimeSec
     * "12" gives record_time 12. A null or "0" length sends nothing, and a non-numeric length
     * throws NumberFormatException.
     */
    @Override
    public void onRecordComplete(String audioPath, String audioTimeSec) {
        if (audioTimeSec != null && !audioTimeSec.equals("0")) {

            JSONObject json = new JSONObject();
            try {

                json.put("record_path", audioPath);
                json.put("record_size", String.valueOf(FileUtils.getFilesize(audioPath)));
                if (isNull(audioTimeSec)) {
                    json.put("record_time", 0);
                } else
                    json.put("record_time", Integer.parseInt(audioTimeSec));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            CompletionHandler completeHandler_recordView = jsApi.getCompleteHandler_recordView();
            if (completeHandler_recordView != null) {
                completeHandler_recordView.complete(json.toString());
            }

        }
        Logger.logDebug("call", audioPath + audioTimeSec);
    }

    /**
     * Playback end, reported by the recorder, is passed on to the page.
     */
    @Override
    public void onPlayComplete() {
        doWhenMediaPlayFinish();
    }

    /**
     * Chooses remote or local opening: paths starting "note" get the storage host prefixed to form
     * a URL, http and https addresses are used as URLs, and anything else is a local path. The
     * file manager receives exactly one of url and path, the other null.
     */
    private void gotoFileInfoActivity(String file_name, String attachmentFilePath, String file_size) {
        String file_path = null;
        String file_url = null;
        if (attachmentFilePath.startsWith("note")) {
            file_url = "https://oss-bucket.example/" + attachmentFilePath;
            file_path = null;
        } else if (attachmentFilePath.startsWith("http:") || attachmentFilePath.startsWith("https:")) {
            file_url = attachmentFilePath;
            file_path = null;
        } else {
            file_url = null;
            file_path = attachmentFilePath;
        }
        FileTransferManager.openFileInfo(BaseWebActivity.this, file_url, file_path, file_name, 0L, file_size, getCurrentUser().getId());

    }

    /**
     * Code 101 is the microphone request from showRecordView and code 100 the storage request from
     * viewFileInfo, which needs both grants, read at indexes 0 and 1. Other codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoRecordAudio();
                } else {
                    ToastUtil.showLongToast(mappContext, "您现在禁止了瞄瞄应用的录音权限，请在安全设置中开启!");

                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    gotoFileInfoActivity(temp_attachFileName, temp_attachmentFilePath, temp_filesize);
                } else {
                    ToastUtil.showLongToast(mappContext, "您现在禁止了瞄瞄的读写手机存储权限，请在安全设置中开启!");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Whether a progress dialog covers the page while it loads; screens with their own progress
     * bar turn it off.
     */
    protected boolean isShowDialog = true;
    /**
     * Set when closing waits for the page to save its draft; the page's answer closes the screen.
     */
    protected boolean isNeedFinish = false;
    protected boolean isRecordEnable = false;
    /**
     * Set once the page answers h5DraftCache, so later calls for this activity skip asking again.
     */
    private boolean draftCached = false;

    /**
     * Asks a loaded page to keep its unsent input as a draft. Returns true when the request went
     * out (the answer then closes the screen if isNeedFinish was set), false when there is
     * nothing to wait for.
     */
    protected boolean callH5DraftCache() {
        Logger.logDebug("ddjsbridge", "h5DraftCache" + isFinish);
        if (isFinish && !draftCached && webView != null) {
            webView.callHandler("h5DraftCache", null, new OnReturnValue() {
                @Override
                public void onValue(String s) {
                    Logger.logDebug("jsbridge", "call succeed,return value is " + s);
                    draftCached = true;
                    if (isNeedFinish) {
                        isNeedFinish = false;
                        finish();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Closes the screen that opened this one (it listens for "org.lanvavo.dingwork.closelastpage").
     */
    protected void sendCloseLastPageBroadcast() {
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(new Intent("org.lanvavo.dingwork.closelastpage"));
    }

    /**
     * Sends one answer of a questionnaire page to the service.
     */
    protected void saveSurveyAnswer(String questionId, String answer) {
        String surveyUrl = addSysWebService("system_service.php?action=save_survey_answer");
        HashMap<String, String> surveyParams = new HashMap<String, String>();
        surveyParams.put("token", getToken());
        surveyParams.put("question_id", questionId);
        surveyParams.put("answer", answer);
        // The request carries no id 2000, so the page-request callbacks leave its result alone.
        getDataFromServer(new HttpRequest(surveyUrl, surveyParams, null, null) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });
    }

    /**
     * Where an approval being written was started from (for example the work bench or a chat).
     */
    protected String approveEntry;

    protected void setApproveEntry(String entry) {
        this.approveEntry = entry;
    }

    public String getJsonStr(JSONObject jsonObject, String name) {
        return getJsonString(jsonObject, name);
    }

    public int getJsonInt(JSONObject jsonObject, String key) {
        // Returns -1 for a null object, a missing or null key, or a value that is not an int.
        int jsonInt = -1;
        try {
            if (jsonObject != null && !jsonObject.isNull(key))
                jsonInt = jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInt;
    }

    /**
     * Same as the longer form with no limit toast and without forced multi-select.
     */
    public void startSelAcvity(int maxnum, ArrayList<String> filterUidList, ArrayList<DdUser> userselList, String actTitle, boolean groupSel, int requestCode) {
        startSelAcvity(maxnum, filterUidList, userselList, actTitle, groupSel, requestCode, null, false);
    }

    /**
     * Opens the user picker with its result under requestCode; filterUidList is always passed,
     * while the limit toast and preselected users are added only when present, so the picker sees
     * an absent extra rather than an empty one.
     */
    public void startSelAcvity(int maxnum, ArrayList<String> filterUidList, ArrayList<DdUser> userselList, String actTitle, boolean groupSel, int requestCode, String maxNumToast, boolean forceMultiSel) {
        Intent intent = new Intent(mContext, SelUserActivity.class);
        intent.putExtra("maxnum", maxnum);
        intent.putExtra("sel_group", groupSel);
        intent.putStringArrayListExtra("filterUidList", filterUidList);
        if (!isNull(maxNumToast))
            intent.putExtra("maxnum_toast", maxNumToast);
        intent.putExtra("force_multisel", forceMultiSel);
        if (userselList != null && userselList.size() > 0)
            intent.putParcelableArrayListExtra("userselList", userselList);
        intent.putExtra("titlestr", actTitle);
        startActivityForResult(intent, requestCode);
        rightInLeftOut();
    }

    /**
     * Starts a range pick at the current time; choosing a start opens the end picker 200 ms later
     * through start_compltelisener. One dialog object serves both steps, created or reset with 1
     * as its last argument for the start and 2 for the end.
     */
    private void showStartTimeDialog() {
        startcalendar = Calendar.getInstance();
        if (mdatetimePickDialog == null) {
            mdatetimePickDialog = new DateTimePickDialogUtil(BaseWebActivity.this, startcalendar, 0, 1);
        } else {
            mdatetimePickDialog.setInittime(startcalendar, 0, 1);
        }
        mdatetimePickDialog.dateTimePicKDialog(start_compltelisener);
    }


    /**
     * Opens the end picker at the chosen start time. A newly built dialog gets the start instant
     * as its third argument and a reused one the start day's midnight, e.g. a start at 14:30 gives
     * 00:00 of that day.
     */
    private void showEndTimeDialog() {
        if (endcalendar == null) {
            endcalendar = Calendar.getInstance();
        }
        if (startcalendar != null) {
            endcalendar.setTimeInMillis(startcalendar.getTimeInMillis());
        } else {
            endcalendar = Calendar.getInstance();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startcalendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (mdatetimePickDialog == null) {
            mdatetimePickDialog = new DateTimePickDialogUtil(BaseWebActivity.this, endcalendar, startcalendar.getTimeInMillis(), 2);
        } else {
            mdatetimePickDialog.setInittime(endcalendar, calendar.getTimeInMillis(), 2);
        }
        mdatetimePickDialog.dateTimePicKDialog(end_compltelisener);
    }

    /**
     * Seconds are zeroed, the start is kept, and the end picker opens 200 ms later, posted on the
     * web view.
     */
    DateTimePickDialogUtil.OnDateCompleteListener start_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            startcalendar.setTimeInMillis(calendar.getTimeInMillis());
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEndTimeDialog();
                }
            }, 200);
        }
    };
    /**
     * An end strictly after the start answers the page; an equal or earlier end clears both
     * calendars and shows a toast, and the page gets no answer until a new range is picked.
     */
    DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            endcalendar.setTimeInMillis(calendar.getTimeInMillis());
            if (endcalendar.compareTo(startcalendar) > 0) {
                setTimeInfo();
            } else {
                startcalendar = null;
                endcalendar = null;
                ToastUtil.showToast(mappContext, "结束时间必须大于开始时间!");
            }
        }
    };

    /**
     * Sends both instants in the two BaseUtil formats, as start_time/end_time and
     * start_date/end_date.
     */
    private void setTimeInfo() {
        String complete_start_time = BaseUtil.TransDataForStartEnd(startcalendar);
        String complete_end_time = BaseUtil.TransDataForStartEnd(endcalendar);
        String complete_start_date = BaseUtil.TransDataForApprove(startcalendar);
        String complete_end_date = BaseUtil.TransDataForApprove(endcalendar);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_time", complete_start_time);
            jsonObject.put("end_time", complete_end_time);
            jsonObject.put("start_date", complete_start_date);
            jsonObject.put("end_date", complete_end_date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler completeHandler_h5GetTimeStartEnd = jsApi.getCompleteHandler_h5GetTimeStartEnd();
        if (completeHandler_h5GetTimeStartEnd != null) {
            completeHandler_h5GetTimeStartEnd.complete(jsonObject.toString());
        }
    }

    /**
     * singleTimeCalendar lives between calls, so the picker reopens at the last chosen time; the
     * first call starts from now.
     */
    protected void picTimeSelect() {
        if (singleTimeCalendar == null) {
            singleTimeCalendar = Calendar.getInstance();
        }
        if (singleDatetimePickDialog == null) {
            singleDatetimePickDialog = new DateTimePickDialogUtil(BaseWebActivity.this, singleTimeCalendar, 0, true);
        } else {
            singleDatetimePickDialog.setInittime(singleTimeCalendar, 0);
        }
        singleDatetimePickDialog.dateTimePicKDialog(single_compltelisener);
    }

    /**
     * Keeps the chosen time and answers the single-time callback with select_time and select_date.
     */
    DateTimePickDialogUtil.OnDateCompleteListener single_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar calendar) {
            singleTimeCalendar.setTimeInMillis(calendar.getTimeInMillis());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("select_time", BaseUtil.TransDataForStartEnd(singleTimeCalendar));
                jsonObject.put("select_date", BaseUtil.TransDataForApprove(singleTimeCalendar));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CompletionHandler completeHandler_h5GetTimeSingle = jsApi.getCompleteHandler_h5GetTimeSingle();
            if (completeHandler_h5GetTimeSingle != null) {
                completeHandler_h5GetTimeSingle.complete(jsonObject.toString());
            }
        }
    };

    public boolean isLoadError() {
        return loadError;
    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * Does nothing in release builds; in debug each message becomes one line of the log.
     */
    private void writeMsg(String msg) {
        if (FrameConstants.DEBUG) {
            if (webviewMsg == null) {
                webviewMsg = new StringBuilder();
            }
            webviewMsg.append(msg);
            webviewMsg.append("\n");
        }
    }

    private Dialog mFailedDialog;

    /**
     * The failed dialog with the submit-failed text.
     */
    public void showSubmitFailedDialog() {
        showUploadFailedDialog(true);
    }

    /**
     * Shares one dialog with showSubmittingDialog; the dismiss listener clears it so the next
     * call builds a new one.
     */
    public void showUploadFailedDialog(boolean issubmit) {
        if (mFailedDialog == null) {
            mFailedDialog = new Dialog(this, R.style.dialog);
            mFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mFailedDialog = null;
                }
            });
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploadfailed, null);
            // Without issubmit the layout's own text stays.
            if (issubmit) {
                ((TextView) view.findViewById(R.id.textview)).setText(R.string.submitfailed);
            }
            mFailedDialog.setContentView(view);
        }
        showSized(mFailedDialog);
    }

    /**
     * Non-cancellable progress dialog; if the shared dialog already exists it is shown as it is,
     * whatever layout it holds.
     */
    public void showSubmittingDialog() {
        if (mFailedDialog == null) {
            mFailedDialog = new Dialog(this, R.style.dialog);
            mFailedDialog.setCancelable(false);
            mFailedDialog.setCanceledOnTouchOutside(false);
            mFailedDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_progress_alter_style, null));
        }
        showSized(mFailedDialog);
    }

    /**
     * Shows the dialog only if it is not showing and sizes its window after show, to 130 dp wide
     * by 120 dp high.
     */
    private void showSized(Dialog dialog) {
        if (!dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = BaseUtil.dip2px(mappContext, 120);
            params.width = BaseUtil.dip2px(mappContext, 130);
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Dismisses whichever dialog mFailedDialog holds and drops it, so the next show builds a new
     * one; a failed dialog's dismiss listener clears it too.
     */
    public void cancelSubmittingDialog() {
        if (mFailedDialog != null && mFailedDialog.isShowing()) {
            mFailedDialog.dismiss();
            mFailedDialog = null;
        }
    }

    /**
     * Set in onCreate only for a signed-in user; null otherwise.
     */
    protected AllUserDBClient allUserDBClient;

    /**
     * A string field of the page's JSON; a missing field throws JSONException.
     */
    protected String get(JSONObject jsonObject, String name) throws JSONException {
        return jsonObject.getString(name);
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Hook called on every page start after the flags are reset and the progress dialog is shown.
     */
    protected void onWebPageStarted(WebView webView, String url) {
    }

    /**
     * Answers the page with the stored record of the work group it names ("workgroup_id").
     */
    protected void h5GetGroupInfor(JSONObject jsonObject) {
        CompletionHandler handler = jsApi.getCompleteHandler_h5GetGroupInfor();
        if (handler == null) {
            return;
        }
        String groupId = BaseUtil.jsonget_str(jsonObject, "workgroup_id");
        // A missing id or unknown group answers "{}"; a found record is serialised with Gson as
        // stored.
        Object group = groupId == null ? null : GroupListDBClient.get(mappContext).select(groupId, getCurrentUser().getId());
        handler.complete(group == null ? "{}" : new Gson().toJson(group));
    }

    /**
     * Loads the address the page gives ("url") in place of the current one.
     */
    protected void changeUrlAndReload(JSONObject jsonObject) {
        // url is updated too, so later reads of url see the new address; an empty or missing "url"
        // does nothing.
        String newUrl = BaseUtil.jsonget_str(jsonObject, "url");
        if (!isNull(newUrl)) {
            url = newUrl;
            setWebUrl(newUrl);
        }
    }

    public String getJsonString(JSONObject jsonObject, String name) {
        return BaseUtil.jsonget_str(jsonObject, name);
    }

    /**
     * optJSONObject and optJSONArray return null for a missing key or a value of another type
     * instead of throwing.
     */
    public JSONObject getJSONObject(JSONObject jsonObject, String name) {
        return jsonObject == null ? null : jsonObject.optJSONObject(name);
    }

    public JSONArray getJSONArray(JSONObject jsonObject, String name) {
        return jsonObject == null ? null : jsonObject.optJSONArray(name);
    }

    /**
     * Colours come as "0xaarrggbb" (the screen's own defaults, as CommenWebFragment reads them) or
     * "#rrggbb" / "#aarrggbb", sometimes without the "#".
     */
    public int parseColor(String color) {
        // E.g. "0xff336699" becomes "#ff336699" and "336699" becomes "#336699"; Color.parseColor
        // throws IllegalArgumentException for other forms, and a null string throws before that.
        if (color.startsWith("0x") || color.startsWith("0X")) {
            color = color.substring(2);
        }
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        return Color.parseColor(color);
    }

    /**
     * Must be called right after startActivity or finish for the transition to take effect.
     */
    public void bottomIn() {
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    public void bottomOut() {
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }

    /**
     * Stops playback when a recorder exists; without one it does nothing.
     */
    public void stopAudioPlayonPause() {
        if (mAudioRecordUtil != null) {
            mAudioRecordUtil.stop_audio_player();
        }
    }
}
