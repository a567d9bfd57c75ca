/*
 * Takes a file or link that another app opened or shared with this app, works out a local file
 * path or a web link, and hands it on to FileDdDealActivity or DdShareLinkDealActivity before
 * finishing itself. VIEW intents with a content URI are resolved through getDataColumn, then by
 * cutting the URI path at the external storage root; if both fail, the raw URI is forwarded. SEND
 * intents carry either a stream URI, resolved the same way, or plain text that is searched for a
 * web link. Every resolved file path is checked with isInAppDataDir and refused with a toast when
 * it points into this app's private data. The title bar is blanked and the HTTP callbacks do
 * nothing.
 */
package org.lanvavo.dingwork.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

//处理从第三方应用打开或分享过来的文件和链接
public class FileDealActivity extends BaseActivity {

    private ImageButton back;
    private Button right;
    private TextView title;

    private String file_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filedeal);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
    }

    @Override
    protected void getExras() {
        if (checkLoginStatus()) return;
        String url = null;
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = getIntent().getData();
            log_w("datauri =" + uri);
            // Only content URIs need resolving; any other scheme, such as file, is parsed as a
            // plain path further down.
            if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                url = getDataColumn(this, uri, null, null);
                // The provider gave no _data column, so the URI path itself is searched for the
                // external storage root, e.g. a path of /files/storage/emulated/0/a.pdf with root
                // /storage/emulated/0 gives position 6 and url /storage/emulated/0/a.pdf.
                if (url == null) {
                    String newurl = uri.getPath();
                    File f = null;
                    if (isExternalMemoryAvailable()) {
                        f = Environment.getExternalStorageDirectory();
                    }
                    if(f!=null){
                        int position = newurl.indexOf(f.getAbsolutePath());
                        if (position >= 0) {
                            url = newurl.substring(position);
                        }
                    }
                }
                // Neither lookup gave a path, so the URI itself is passed to FileDdDealActivity as
                // intent data and this screen closes at once.
                if (url == null) {
                    Intent ii = new Intent(FileDealActivity.this, FileDdDealActivity.class);
                    ii.setData(uri);
                    ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(ii);
                    finishonly();
                    FileDealActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.none);
                    return;
                }
            } else {
                // The whole data string is kept; the final block turns it into a path, taking the
                // URI path unless it already starts with a slash.
                url = getIntent().getDataString();
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = getIntent().getExtras();
            String type = getIntent().getType();
            if(extras.containsKey(Intent.EXTRA_STREAM)){
                try {
                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    Log.i(TAG, "uri:"+uri.toString());
                    // A content stream goes through the _data lookup, a file stream gives its path
                    // directly, and any other scheme falls back to the intent's data string.
                    if("content".equalsIgnoreCase(uri.getScheme())){
                        String path = getDataColumn(this, uri, null, null);
                        url = path;
                    }else if("file".equalsIgnoreCase(uri.getScheme())){
                        url = uri.getPath();
                    }else{
                        url = getIntent().getDataString();
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.toString());
                }
            }else if("text/plain".equals(type) || "text/*".equals(type)){
                if(getIntent().hasExtra(Intent.EXTRA_TEXT)){
                    String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                    // Matches an http, https or ftp scheme, a host with at least one dot and an
                    // optional path; only the first match is kept.
                    String httpurlregix = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
                    Pattern pattern = Pattern.compile(httpurlregix);
                    Matcher matcher = pattern.matcher(text);
                    if (matcher.find())
                    {
                        String temp = matcher.group();
                        text = temp;
                    }
                    // After a match the text is usually one line already; otherwise the first line
                    // starting with http (which also covers https) is chosen, and if none does the
                    // whole text is kept.
                    String[] texts = text.split("\n");
                    for(int i=0;i<texts.length;i++){
                        if(texts[i].startsWith("https") || texts[i].startsWith("http")){
                           text = texts[i];
                           break;
                        }
                    }
                    if(!TextUtils.isEmpty(text)) {
                        getLoginUser().getId();
                        String prefix = "";
                        // A share whose clip data mentions a file URI is refused here instead of
                        // being treated as a link.
                        if (getIntent().getClipData() != null) {
                            prefix = getIntent().getClipData().toString();
                            if (prefix != null && prefix.contains("file://")) {
                                ToastUtil.showToast(mContext, "暂时不支持");
                                finish();
                                return;
                            }
                        }
                        // The subject extra, when the sharing app supplies one, travels on as the
                        // page title for the link screen.
                        String mhtmlTitle = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
                        Intent ii = new Intent(FileDealActivity.this, DdShareLinkDealActivity.class);
                        ii.putExtra("sharedurl", text);
                        ii.putExtra("mhtmlTitle",mhtmlTitle);
                        ii.putExtra("fromShareLink",true);
                        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(ii);
                        finishonly();
                        FileDealActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.none);
                    }
                }else{
                    ToastUtil.showToast(mContext, "暂时不支持");
                    finish();
                }
            }
        }
        if (url != null) {
            log_w("DataString =" + url);
            if (url != null) {
                Uri uri = Uri.parse(url);
                file_path = url.startsWith("/") ? url : uri.getPath();
                log_w("path =" + file_path);
                // Files inside this app's own data directory are never handed to the file screen.
                if (isInAppDataDir(file_path)) {
                    ToastUtil.showToast(mContext, "暂时不支持");
                    finish();
                    return;
                }

                Intent ii = new Intent(FileDealActivity.this, FileDdDealActivity.class);
                ii.putExtra("file_path", file_path);
                ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ii);
                finishonly();
                FileDealActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.none);
            }
        }
    }

    /**
     * Asks the content resolver for the single _data column of the URI and returns the first row's
     * value. It returns null when the cursor is null or empty, when the column is missing, or when
     * the query throws; in every case the finally block closes any cursor that was opened.
     */
    public static String getDataColumn(Context context, Uri uri,
                                       String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception ignored) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void setListener() {
        back.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        title.setText("");
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
    /**
     * True only when external storage reports the mounted state; while it is not, the storage-root
     * fallback in getExras is skipped.
     */
    private boolean isExternalMemoryAvailable() {
        return android.os.Environment.MEDIA_MOUNTED.equals(
                android.os.Environment.getExternalStorageState());
    }

    /**
     * Both paths are made canonical first, so segments such as .. and symbolic links cannot make a
     * path inside the data directory look outside it. Appending the separator stops a sibling
     * folder whose name merely begins with the data directory's name from matching. A null path
     * counts as outside, while an IOException during resolution counts as inside, so the file is
     * refused.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }
}
