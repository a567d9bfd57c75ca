/*
 * Provides a rich-text editor for a product description in which each inline image is stored as
 * literal "<img src='...'/>" text covered by an image span, so the editor's plain text is the
 * saved content. Starting text comes from the "content" extra or from a shared text or image.
 * Picked and shared images are loaded asynchronously and spliced into the text at the cursor or in
 * place of their tag. On submit, refreshNoteContent re-derives the image and attachment lists from
 * the text, local files are uploaded to OSS one at a time, and their paths are replaced with
 * object keys. The finished text is then returned to the caller under "content".
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.photo.PhotosActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.ClickableImageSpan;
import org.lanvavo.dingwork.ClickableMovementMethod;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpanablePopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Runs as a result-returning screen: getExras reads the starting text from the "content" extra,
 * and a completed submit puts the edited text back under the same key with RESULT_OK, so a caller
 * can reopen the screen with what it got back.
 */
public class BusinessProductPublishDetailsActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String IMAGE_TYPE = ".png";
    private RichNoteEdit tempEdit;
    private LinearLayout write_lay, recordContent;
    private ScrollView allLayout;
    private RelativeLayout actionLayout;
    private ImageButton work_pic, button_title_left;
    private String mlocal_imgs;//图片路径，以a12b@分隔
    /**
     * src of the first image tag in the text, reset and refilled by each refreshNoteContent call.
     */
    private String mimgattachment_url;// 首张图片
    private int img_num;// 图片的数量
    private final int IMGHEIGHT = 0;
    /**
     * Set once in onCreate and passed to RoundedDrawable3 for every image span: imgwidth is the
     * screen width minus two margin_30 insets, and imgmargin is 10dp in pixels (density 3 gives
     * 30).
     */
    private int imgwidth, imgmargin;
    /**
     * Text position just past the last image span that was clicked, written by
     * ImageClickableSpan.onClick.
     */
    private int imgspanindex;
    private DisplayImageOptions options;
    /**
     * mUpPics holds server-side images parsed from the note's image list JSON or added by
     * freshLayoutImage. mUsePics is the subset whose file names still occur in an image tag,
     * rebuilt by refreshNoteContent.
     */
    private ArrayList<UpImages> mUpPics, mUsePics;
    /**
     * Count of image tags still waiting for their bitmap: fillContentView raises it per tag and
     * each successful load lowers it, while failed or cancelled loads leave it raised.
     */
    private int fileCount = 0;
    private Handler handler = new Handler();
    /**
     * When posted on handler, closes dlg if one exists and then finishes the screen, so finishing
     * only happens while a dialog is set.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
                finish();
            }
        }
    };
    public static final String NORMALSTART = "0";//普通模式启动发布
    private String noteContent = "", summery = "";
    private int type = 0;
    private View topview;
    private String attachFileName, attachFileSize, attachmentFilePath;
    private ArrayList<String> mPics;
    private String tempPath;
    /**
     * attachmentFils lists attachments known to the screen; usedAttachmentFils is rebuilt by
     * refreshNoteContent with those whose path appears in an attach tag, and only these are
     * uploaded.
     */
    private ArrayList<DdFileInfo> attachmentFils = new ArrayList<DdFileInfo>();
    private ArrayList<DdFileInfo> usedAttachmentFils = new ArrayList<DdFileInfo>();
    /**
     * Object key prefix for uploads, and also the marker for paths already on the server:
     * gotoFileInfoActivity and the upload chain treat a path starting with it as remote.
     */
    private String pre = "article/";
    private String imagePathByCamera;
    /**
     * Cursor into usedAttachmentFils while sendImagToOss walks the attachments; reset to 0 before
     * each upload chain.
     */
    private int attchIndex;
    /**
     * True while the editor text is empty, kept current by editTextChangeWatcher.
     */
    private boolean needdelete = false;
    /**
     * Recomputed on every global layout pass from the container height, not from keyboard events.
     */
    private boolean iskeyboardUp;
    private TextView text_title, tv_submit, note_update_time;
    /**
     * isEventMove tells a drag from a tap on the scroll view; isInput keeps onKeyboardUp and
     * onKeyboardDown from repeating work on every layout pass.
     */
    private boolean isEventMove = false, isInput = false;
    /**
     * selectionY is the raw screen Y of the last touch on the editor, which onKeyboardUp uses to
     * scroll the touched line above the toolbar.
     */
    private float selectionX, selectionY;
    private int scrollStartTouchX = 0, scrollStartTouchY = 0;
    /**
     * isdonebtnclick is set by the submit button and cleared when the keyboard goes up or down in
     * normal mode; isInserImgClick is set before the picker opens.
     */
    private boolean isdonebtnclick = false, isInserImgClick;
    /**
     * Compared with NORMALSTART to choose between showing the toolbar and hiding the keyboard in
     * onKeyboardUp, onKeyboardDown and onResume.
     */
    private String startType = "0";//0普通模式启动
    private NoteInfo tempInfo;
    /**
     * Cursor position saved on each touch of the editor and before the picker opens.
     */
    private int selectionStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_publish_details);

        // Setup stops here when checkLoginStatus returns true, so none of the fields below are
        // initialised in that case.
        if (checkLoginStatus()) {
            return;
        }

        // Two margin_30 insets, one per side, rounded to whole pixels.
        int left=Math.round(mContext.getResources().getDimension(R.dimen.margin_30))*2;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imgwidth = dm.widthPixels - left;
        imgmargin = (int) (dm.density * 10 + 0.5f);
        mUpPics = new ArrayList<>();
        mUsePics = new ArrayList<>();
        // Bitmaps are cached on disk only, and RGB_565 uses 2 bytes per pixel instead of 4, which
        // keeps large inline images cheaper to hold.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // refreshDate and getShareContent use tempEdit, so findView must already have bound the
        // views by this point.
        refreshDate();
        regClipboardListener();
        getShareContent();
        // Runs after getShareContent, so when a "content" extra is present its setText replaces
        // any shared text. Escaped angle brackets are restored and "<br />" is dropped so image
        // tags can be matched as plain text.
        if (!TextUtils.isEmpty(oldContent)) {
            String content = oldContent.replace("&lt;", "<").replace("&gt;", ">").replace("<br />", "");
            NoteInfo noteInfo = new NoteInfo(-1, getCurrentUser().getId(), 0, 0,
                    content, "", "", getCurrentUser().getNickname(), "", "", "0", 0, "", "", 0L, "sending", "", "0", "", "");
            viewParseDate(noteInfo);
        }
    }

    /**
     * Keeps the note, strips every backslash from its content, loads its image list into mUpPics,
     * then renders the text with image spans.
     */
    private void viewParseDate(NoteInfo info) {
        tempInfo = info;
        noteContent = info.getContent().replace("\\", "");
        freshImageList(info.getImageList());
        fillContentView(noteContent);
    }

    /**
     * Sets the raw text first so each image tag exists as text, then starts one asynchronous load
     * per tag. Each finished load replaces its tag with a span in insertIntoEditText, so spans
     * appear in load order, not text order.
     */
    private void fillContentView(String content) {
        if (content == null || content.isEmpty())
            return;

        oldContent = content;
        log_d("oldContent==>" + oldContent);
        tempEdit.setText(oldContent);

        Pattern p = Pattern.compile("<img src.*?/>");
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String imgStr = matcher.group();
            fileCount++;

            final String imgUrl = NoteAttachmentUtils.getImagePath(imgStr);
            log_d("imgUrl==>" + imgUrl);
            addImageView(imgUrl, imgStr);
        }

        // The cursor goes to the end of the raw text; later span insertions move it again.
        tempEdit.setSelection(content.length());
        tempEdit.requestFocus();
    }

    /**
     * An empty or null list leaves mUpPics untouched. Otherwise it is cleared first, so a
     * malformed JSON array leaves it empty, while a single bad entry is skipped and the rest are
     * kept.
     */
    private void freshImageList(String imageList) {
        if (isNull(imageList))
            return;

        try {
            UpImages upImages;
            mUpPics.clear();
            JSONArray imageListJson = new JSONArray(imageList);
            for (int i = 0; i < imageListJson.length(); i++) {
                try {
                    upImages = new UpImages(imageListJson.getJSONObject(i));
                    mUpPics.add(upImages);
                } catch (DataParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getShareContent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        //handle shared intent
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
    }

    /**
     * Shared text replaces the whole editor content. The title extra is read but not applied.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String callIntentStr = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (sharedText != null) {
            tempEdit.setText(sharedText);
        }
    }

    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            String imagePath = imageUri.getPath();
            // A content URI names no file: its file is read from the MediaStore DATA column, as
            // dealImages does for picked images. A URI without that column gives no file.
            if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
                imagePath = null;
                Cursor cursor = getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column != -1 && cursor.moveToFirst()) {
                        imagePath = cursor.getString(column);
                    }
                    cursor.close();
                }
            }
            // A path that resolves inside this app's own data directory is refused, so a share
            // cannot make the editor load the app's private files as an image.
            if (imagePath == null || isInAppDataDir(imagePath)) {
                return;
            }
            // Update UI to reflect image being shared
            editImage(imagePath, 3);
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links first, so
     * "/data/data/pkg/../pkg/x" counts as inside "/data/data/pkg".
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The appended separator keeps a sibling such as "/data/data/pkgX" from matching the
            // prefix "/data/data/pkg".
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as inside the data directory, so the
            // shared image is dropped.
            return true;
        }
    }

    void handleSendMultipleImages(Intent intent) {
        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private void editImage(String path, int from) {
        editImage(path, false);
    }

    /**
     * With bmpReady (the picker's sendOrigin) the original file is used; otherwise ImageUtils
     * writes a scaled copy and that copy's path is what ends up in the image tag and is later
     * uploaded.
     */
    private void editImage(String path, boolean bmpReady) {
        if (bmpReady) {
            tempPath = path;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, path);
        }
        addPic(tempPath);
    }

    /**
     * Records the path in mPics and inserts the image at the cursor; the empty tag string tells
     * insertIntoEditText not to look for existing text to replace.
     */
    private void addPic(String path) {
        log_w("addPic  imagePath=" + path);
        if (mPics == null)
            mPics = new ArrayList<>();

        mPics.add(path);
        addImageView(path, "");
    }

    /**
     * Adds a server image to mUpPics so refreshNoteContent can later match it by file name, then
     * shows it with its URL as the tag source.
     */
    private void freshLayoutImage(String imagePath, UpImages upImages) {
        mUpPics.add(upImages);
        log_d("添加新突破");
        addImageView(imagePath, upImages.getimgurl(), "");
    }

    private void addImageView(String imgUrl, final String imgStr) {
        // URLs containing "note/" are passed through unchanged.
        if (!imgUrl.contains("note/")) {
            if (imgUrl.contains("http:")) {
                // Two fixed host prefixes are stripped, so the rest of the URL is what gets loaded
                // and written into the tag.
                imgUrl = imgUrl.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
            } else if (!imgUrl.contains("file:")) {
                if (imgUrl.startsWith("/")) {
                    // Absolute paths need the file scheme before the image loader will read them.
                    imgUrl = "file://" + imgUrl;
                }
            }
        }

        ImageLoader.getInstance().loadImage(imgUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                // The span is built from the loaded bitmap, and imgStr, when not empty, is the raw
                // tag text that the span takes the place of.
                fileCount--;
                insertIntoEditText(getBitmapImageMime(loadedImage, imageUri), imgStr);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


    /**
     * Same flow as the two-argument form, but only the file scheme is added to the URL and the
     * tag's src is imgName, not the loader URI.
     */
    public void addImageView(String imgUrl, final String imgName, final String imgStr) {
        if (!imgUrl.contains("note/")) {
            if (imgUrl.startsWith("/")) {
                imgUrl = "file://" + imgUrl;
            }
        }
        ImageLoader.getInstance().loadImage(imgUrl, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                fileCount--;
                insertIntoEditText(getBitmapImageMime(loadedImage, imgName), imgStr);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Finds where to put the span: at the cursor when replaceStr is empty, or where replaceStr is
     * found, removing that text first. Example: "ab\n<img src='x'/>cd" removes the tag at 3, then
     * the newline at 2 (start becomes 2), inserts the span there, and adds a newline because "c"
     * follows.
     */
    private void insertIntoEditText(SpannableString ss, String replaceStr) {
        Editable et = tempEdit.getText();
        int start = 0;
        if (isNull(replaceStr)) {
            start = tempEdit.getSelectionStart();
        } else {
            String str = et.toString();
            start = str.indexOf(replaceStr);
            if (start != -1) {
                et.replace(start, start + replaceStr.length(), "");
            }
        }

        // When replaceStr is not found the span goes to the very start. The preceding newline is
        // only removed when start is above 1, so an image at position 1 keeps the newline before
        // it.
        if (start == -1) {
            start = 0;
        } else if (start > 1) {
            String str = et.toString();
            if (str.substring(start - 1, start).equals("\n")) {
                et.replace(start - 1, start, "");
                start = start - 1;
            }
        }
        // After inserting, a newline is added unless one already follows. When the span ends the
        // text, the substring call throws and the catch adds the newline, so every image is
        // followed by a line break.
        et.insert(start, ss);
        try {
            String str = et.toString();
            if (!str.substring(start + ss.length(), start + ss.length() + 1).equals("\n")) {
                et.insert(start + ss.length(), "\n");
            }
        } catch (IndexOutOfBoundsException e) {
            et.insert(start + ss.length(), "\n");
        }
        // Setting the text back refreshes the spans' layout; the cursor then goes to the end of
        // the text.
        tempEdit.setText(et);

        tempEdit.setSelection(tempEdit.getText().length());
    }

    // 生成带图片的可点击文本
    @SuppressLint("NewApi")
    private SpannableString getBitmapImageMime(Bitmap pic, String imgatturl) {
        // The span text is the tag itself, "<img src='" + url + "'/>", so saving the plain text
        // keeps the image reference. A space is put before it, with the span starting at 1, unless
        // the tag is found at index 0 or right after a space, or the text is empty. A tag that is
        // not found gives -1 and also gets the space.
        String imageName = imgatturl;
        String imgurl = "<img src='" + imageName + "'/>";
        int start = 0;
        String startchar = "K";
        if (!isNull(tempEdit.getText().toString())) {
            start = tempEdit.getText().toString().indexOf(imgurl);
            if (start == 0) {
                startchar = "K";
            } else if (start > 0) {
            	startchar = tempEdit.getText().toString().substring(start - 1, start);
            }
        }
        SpannableString ms = new SpannableString(imgurl);
        // When a space already precedes the tag no extra space is added, so repeated rebuilds do
        // not stack spaces.
        if (" ".equals(startchar)) {
            ms = new SpannableString(imgurl);
            start = 0;
        } else if (start != 0) {
            ms = new SpannableString(" " + imgurl);
            start = 1;
        }
        // Corner radius 10 and the five-argument constructor, which stretches the bitmap to the
        // full editor width.
        RoundedDrawable3 drawable = new RoundedDrawable3(pic, 10, imgmargin, imgwidth, 0);
        ms.setSpan(new ImageClickableSpan(this, drawable, imgatturl), start, start + imgurl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ms;
    }

    /**
     * Draws a bitmap as a rounded rectangle scaled to a given width. The shader matrix maps the
     * bitmap's own rectangle onto the drawing rectangle, and the bounds leave imgmargin above it
     * and below it so images do not touch the surrounding text.
     */
    private static class RoundedDrawable3 extends Drawable {
        protected final BitmapShader bitmapShader;
        protected final float cornerRadius;
        protected final RectF mRect = new RectF();
        protected final RectF mBitmapRect;
        protected final Paint paint;

        public RoundedDrawable3(Bitmap bitmap, int cornerRadius, int imgmargin, int editableWidth) {
            this.cornerRadius = cornerRadius;

            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);

            int oriwidth = bitmap.getWidth();
            int oriheight = bitmap.getHeight();
            // Height keeps the aspect ratio. Example: a 400x300 bitmap at width 1000 gives 750,
            // with margin 30 giving bounds 0,30 to 1000,810 and a drawing rectangle 0,30 to
            // 1000,780.
            int toheight = oriheight * editableWidth / oriwidth;
            // The bounds are one margin taller than the drawn rectangle, and that extra space
            // becomes the gap below the image in the text layout.
            Rect rect = new Rect(0, imgmargin, editableWidth, toheight + imgmargin * 2);
            mRect.set(0, imgmargin, editableWidth, toheight + imgmargin);

            Matrix shaderMatrix = new Matrix();

            // START keeps the bitmap's aspect ratio and aligns it to the top left of the drawing
            // rectangle.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.START);

            bitmapShader.setLocalMatrix(shaderMatrix);
            paint.setShader(bitmapShader);

            this.setBounds(rect);
        }

        public RoundedDrawable3(Bitmap bitmap, int cornerRadius, int imgmargin, int editableWidth, int variant) {
            this.cornerRadius = cornerRadius;

            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);

            int oriwidth = bitmap.getWidth();
            int oriheight = bitmap.getHeight();
            int toheight = oriheight * editableWidth / oriwidth;
            Rect rect = new Rect(0, imgmargin, editableWidth, toheight + imgmargin * 2);
            mRect.set(0, imgmargin, editableWidth, toheight + imgmargin);


            Matrix shaderMatrix = new Matrix();

            // FILL scales each axis on its own to fill the rectangle. Because toheight already
            // keeps the aspect ratio, the result differs from START only by integer rounding.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);

            bitmapShader.setLocalMatrix(shaderMatrix);
            paint.setShader(bitmapShader);

            this.setBounds(rect);
        }

        @Override
        public void draw(Canvas canvas) {
            // Only the shader paints, so the bitmap appears clipped to the rounded corners.
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public void setAlpha(int i) {
            paint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

    }

    /**
     * Image span that opens a viewer when tapped. imagePath is the tag's src, and the literal
     * value "file" routes the tap to the attachment details screen.
     */
    public class ImageClickableSpan extends ClickableImageSpan {
        private String imagePath;
        private int end;
        private SpannableString parentSpannalbe;
        private AudioInfo audioInfo;

        public ImageClickableSpan(Context contextToLoadImageFrom,
                                  Drawable d) {
            super(d);
        }

        public ImageClickableSpan(Context contextToLoadImageFrom,
                                  Drawable d, String imagePath) {
            super(d);
            this.imagePath = imagePath;
        }

        public ImageClickableSpan(Context contextToLoadImageFrom,
                                  Drawable d, String imagePath, AudioInfo audioInfo) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
        }

        public ImageClickableSpan(Context contextToLoadImageFrom,
                                  Drawable d, String imagePath, AudioInfo audioInfo,
                                  SpannableString span) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
            this.parentSpannalbe = span;
        }

        public SpannableString getParentSpannalbe() {
            return parentSpannalbe;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        /**
         * Detaches this span from the editor's current text; the tag text itself stays in place.
         */
        public void removeSpan() {
            Spannable spanText = tempEdit.getText();
            spanText.removeSpan(this);
        }

        /**
         * Disables the editor briefly so the tap does not raise the keyboard. It then opens either
         * the file info screen or the image viewer at this image's position, and finally moves the
         * cursor just past the span.
         */
        @Override
        public void onClick(View view) {
            if (!isNull(imagePath)) {
                disableTempEditSoftInput();
                // Attachment spans carry the literal path "file", and gotoFileInfoActivity reads
                // the attachment fields of the activity, not of the span.
                if ("file".equals(imagePath)) {
                    gotoFileInfoActivity();
                } else {
                    List<ImageInfos> imgList = new ArrayList<>();
                    log_d(imagePath + "==>" + mUsePics.size());
                    ArrayList<ImageInfos> imgPicList = new ArrayList<>();
                    noteContent = tempEdit.getText().toString();
                    Pattern p = Pattern.compile("<img src.*?/>");
                    Matcher matcher = p.matcher(noteContent);
                    Rect frame = new Rect();
                    int i = 0;
                    int index_now = 0;
                    // Lists every image tag's src in text order so the viewer can page through all
                    // of them. index_now is the position of the tag that equals this span's path;
                    // with duplicates, the last match wins.
                    while (matcher.find()) {
                        String img = matcher.group().replace("<img src=", "")
                                .replace("/>", "").replace("'", "");
                        if (img.equals(imagePath)) {
                            index_now = i;
                            view.getGlobalVisibleRect(frame);
                            imgPicList.add(new ImageInfos(imagePath, ""));
                        } else {
                            imgPicList.add(new ImageInfos(img, ""));
                        }
                        i++;
                    }
                    if (imgPicList.size() > 0) {
                        startToShowPicAnimationActivity(index_now, imgPicList);
                    }
                }

                // getSpanEnd gives -1 once the span has been removed from the text, and the cursor
                // is then left as it is.
                if (-1 != (end = tempEdit.getText().getSpanEnd(this))) {
                    tempEdit.setSelection(end + 1);
                    imgspanindex = end + 1;
                }
            }
        }
    }

    /**
     * Paths starting with the upload prefix are remote object keys and are turned into a download
     * URL; any other path is opened as a local file. attachFileSize must hold a decimal number or
     * Long.parseLong throws.
     */
    private void gotoFileInfoActivity() {
        String fileName = null;
        String localPath = null;
        if (attachmentFilePath.startsWith(pre)) {
            localPath = null;
            fileName = "https://files.example/" + attachmentFilePath;

        } else {
            localPath = attachmentFilePath;
            fileName = null;
        }
        FileTransferManager.openFileInfo(this, fileName, localPath, attachFileName, Long.parseLong(attachFileSize), null, getCurrentUser().getId());
    }

    /**
     * Called from onCreate; it only brings up the keyboard on the editor.
     */
    private void refreshDate() {
        showSoftInput();
    }

    private void showSoftInput() {
        tempEdit.requestFocus();
        mInputMethodManager.showSoftInput(tempEdit, 0);
    }

    /**
     * Uses request code 100, the same code onRequestPermissionsResult answers by opening the image
     * picker when permission is granted.
     */
    private void gotocamera_M() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    /**
     * Runs on every clipboard change while registered, which lasts from onCreate to onDestroy.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            doWhenClipboardChanged();
        }
    };
    private ClipboardManager cb;

    /**
     * The manager is fetched once and reused, and onDestroy removes the listener from the same
     * instance.
     */
    private void regClipboardListener() {
        //获取剪贴板管理器：
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置clip的监听
        cb.addPrimaryClipChangedListener(mClipChangedListener);
    }

    /**
     * Strips image, audio and attachment markup from copied text, so copying from the editor
     * yields only readable text.
     */
    protected void doWhenClipboardChanged() {
        //获取剪贴板管理器：
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cb.hasPrimaryClip()) {
            ClipData.Item item = cb.getPrimaryClip().getItemAt(0);
            String string_new = String.valueOf(item.getText());
            string_new = removeContentUrl(false, string_new);
            // The clip is written back only when stripping changed it. Writing it fires this
            // listener again, but the second pass finds nothing to strip and stops there.
            if (!string_new.equals(String.valueOf(item.getText()))) {
                ClipData clip = ClipData.newPlainText(null, string_new);
                // 把clip设置到cb里面
                cb.setPrimaryClip(clip);
            }
        }
    }

    /**
     * With isCheck the text is returned untouched. Otherwise each tag is removed lazily, one at a
     * time: for example, "a<img src='x'/>b<img src='y'/>c" becomes "abc" rather than losing
     * everything between the first and last tag.
     */
    private String removeContentUrl(boolean isCheck, String string) {
        if (isCheck)
            return string;
        else {
            //去掉html图片\语音\文档
            String string_new = string.replaceAll("<img src.*?/>", "");
            string_new = string_new.replaceAll("<audio src.*?</audio>", "");
            string_new = string_new.replaceAll("<attach src.*?</attach>", "");
            return string_new;
        }
    }

    private SpanablePopupMenu mSpanPopupMenu;

    @Override
    protected boolean onKeyBack() {
        // Back first closes an open span popup and consumes the key; otherwise it returns false.
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The delay lets the window finish attaching before the keyboard is requested; 200ms is
        // the chosen wait.
        if (startType.equalsIgnoreCase(NORMALSTART)) {
            tempEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                }
            }, 200);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending brightness change, then puts back whatever set_brightness saved.
        handler.removeCallbacks(runnable_bright);
        restore_brightness();
    }

    @Override
    protected void onDestroy() {
        // The clipboard service is system-wide, so a listener left registered would keep receiving
        // changes after the screen is gone.
        if (cb != null)
            cb.removePrimaryClipChangedListener(mClipChangedListener);
        mClipChangedListener = null;
        super.onDestroy();
    }

    private Runnable runnable_bright = new Runnable() {
        @Override
        public void run() {
            set_brightness();
        }
    };
    /**
     * -2 means nothing has been saved: restore_brightness does nothing while the mode is -2 and
     * sets it back to -2 after restoring, so a second onStop does not apply old values again.
     */
    private int old_brightness_value = -2;
    private int old_brightness_mode = -2;
    private float old_brightness_auto_adj = -2;
    private ValueAnimator animator_brightness;

    /**
     * Saves the current brightness mode. In automatic mode (1) it dims this window only; in manual
     * mode it saves the system brightness (default 125) and animates the system setting down to 0.
     * A missing mode setting aborts both.
     */
    private void set_brightness() {
        ContentResolver resolver = getContentResolver();
        try {
            log_w("mlp, old_brightness_value =" + old_brightness_value);
            old_brightness_mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            log_w("mlp, old_brightness_mode =" + old_brightness_mode);
            // Reads the automatic-adjust value from the settings key "screen_auto_brightness_adj",
            // which can throw SettingNotFoundException and skip the dimming.
            if (old_brightness_mode == 1) {//auto
                old_brightness_auto_adj = Settings.System.getFloat(resolver, "screen_auto_brightness_adj");
                start_brightness_animator_adj();
            } else {//manual
                old_brightness_value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 125);
                start_brightness_animator_int();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the window's own brightness to 0.05 on a 0 to 1 scale, which affects this window only
     * and leaves system settings as they are.
     */
    private void start_brightness_animator_adj() {
        float h = 0.05f;
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.screenBrightness = h;//h is float
        window.setAttributes(attrs);
    }

    /**
     * Cancels a running fade first so it cannot overwrite the restored value on its next frame.
     */
    private void restore_brightness() {
        if (animator_brightness != null && animator_brightness.isRunning()) {
            animator_brightness.cancel();
        }
        if (old_brightness_mode == -2) return;

        ContentResolver resolver = getContentResolver();

        // In automatic mode, -1 hands window brightness back to the system; in manual mode, the
        // saved system value is written back.
        if (old_brightness_mode == 1) {//auto
            float h = -1;
            Window window = getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.screenBrightness = h;//h is float
            window.setAttributes(attrs);
        } else {//manual
            Settings.System.putInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS, old_brightness_value);//old_brightness_value is int
        }
        old_brightness_mode = -2;
    }

    private void start_brightness_animator_int() {
        // Fades linearly from the saved value to 0 over 2000ms, writing each frame's value to the
        // system setting. Example: from 200, the value after 1000ms is about 100.
        animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0).setDuration(2000);
        animator_brightness.setRepeatCount(0);
        animator_brightness.setInterpolator(new LinearInterpolator());
        animator_brightness.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer h = (Integer) animation.getAnimatedValue();
                        log_w("mlp, set  SCREEN_BRIGHTNESS h=" + h);
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, h);//h is int
                    }
                });
        animator_brightness.start();
    }

    private TextWatcher editTextChangeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            selectChangeModel();
            // Only emptiness is tracked here; selectChangeModel computes a value it does not
            // store.
            needdelete = TextUtils.isEmpty(editable.toString()) ? true : false;
        }
    };

    @Override
    protected void findView() {
        topview = findViewById(R.id.topview);
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        text_title = (TextView) findViewById(R.id.text_title);
        tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
        recordContent = (LinearLayout) findViewById(R.id.recordContent);
        note_update_time = (TextView) findViewById(R.id.note_update_time);
        allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
        work_pic = (ImageButton) findViewById(R.id.work_pic);
        actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
        write_lay = (LinearLayout) findViewById(R.id.write_lay);
    }

    private String oldContent = "";

    @Override
    protected void getExras() {
        oldContent = getIntent().getStringExtra("content");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        work_pic.setOnClickListener(this);
        tempEdit.addTextChangedListener(editTextChangeWatcher);
        // Gives the movement method two horizontal limits: the editor width (screen minus two
        // margin_30 insets) and that width less 20dp.
        ClickableMovementMethod mt = ClickableMovementMethod.getInstance();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int padding = (int) (getResources().getDimension(R.dimen.margin_30) + 0.5f);
        int maxX = dm.widthPixels - padding * 2;
        int pad = (int) (dm.density * 20);
        mt.setMax_x(maxX, maxX - pad);
        tempEdit.setMovementMethod(mt);

        setEditHint("请输入50字以上详细的产品/服务描述...");
        allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);

        //区分滚动区域的点击和滑动
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getRawX();
                        scrollStartTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int offsetX = Math.abs((int) event.getRawX() - scrollStartTouchX);
                        int offsetY = Math.abs((int) event.getRawY() - scrollStartTouchY);
                        if (offsetX > 10 || offsetY > 10) {
                            isEventMove = true;//滑动过程
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isEventMove) {//如果不是滑动事件，则是点击事件
                            doWithScrollViewClick();
                        }
                        break;
                }
                // Returns false so the scroll view still scrolls normally.
                return false;
            }
        });

        final LinearLayout containerLayout = (LinearLayout) findViewById(R.id.write_lay);
        ViewTreeObserver viewTreeObserver = containerLayout.getViewTreeObserver();
        // Detects the keyboard from layout size. The keyboard counts as up when the container is
        // shorter than the root view by more than a quarter of the root height. Example: root 2000
        // and container 1200 leave 800, which is above 500, so the keyboard is up.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rootViewHeight = containerLayout.getRootView().getHeight();
                int containerHeight = containerLayout.getHeight();
                int heightDifference = (int) (rootViewHeight * 0.25f);
                int offsetHeight = rootViewHeight - containerHeight;
                iskeyboardUp = false;
                if (offsetHeight > heightDifference) {
                    iskeyboardUp = true;
                    onKeyboardUp();
                } else {
                    onKeyboardDown();
                }
            }
        });
        // Taps on link-like text spans go to handlerSpanable, with the editor briefly disabled so
        // the tap does not raise the keyboard.
        tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {

            @Override
            public void onSpannableClick(CharSequence paramSpanableInfo) {
                disableTempEditSoftInput();

                String spanText = paramSpanableInfo.toString();
                handlerSpanable(spanText);
            }

        });

        tempEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // selectionX holds the Y position within the editor, and selectionY holds the raw
                // screen Y used to scroll in onKeyboardUp.
                selectionX = event.getY();
                selectionY = event.getRawY();
                selectionStart = tempEdit.getSelectionStart();
                return false;
            }
        });
    }

    private void handlerSpanable(String spanText) {
        // Text of five or more digits not starting with 0 gets the type 1 menu. Example:
        // "13800001111" matches, while "0123" does not and falls through to the URL branch.
        if (spanText.matches("[1-9][0-9]{4,}")) {
            showSpanPopupMenu(spanText, 1);
        } else if (spanText.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
            showSpanPopupMenu(spanText, 2);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (spanText.startsWith("http:") || spanText.startsWith("https:")) {
                intent.setData(Uri.parse(spanText));
            } else {
                intent.setData(Uri.parse("http://" + spanText));
            }

            startActivity(intent);
        }
    }

    private void showSpanPopupMenu(String spanText, int type) {
        if (mSpanPopupMenu == null) {
            mSpanPopupMenu = new SpanablePopupMenu(this);
        }
        switch (type) {
            case 1:
                mSpanPopupMenu.setSpantext(spanText);
                // Numbers that start with 1 and are longer than 10 characters get the first prompt
                // wording; other numbers get the second.
                if (spanText.startsWith("1") && spanText.length() > 10)
                    mSpanPopupMenu.setMaybetext("可能是一个手机号或囧囧号，您可以:");
                else
                    mSpanPopupMenu.setMaybetext("可能是一个电话号码或囧囧号，您可以:");
                mSpanPopupMenu.setbt1visable(View.VISIBLE);
                mSpanPopupMenu.setbt2visable(View.VISIBLE);
                mSpanPopupMenu.setbt1type(1);
                mSpanPopupMenu.setbt2type(2);
                mSpanPopupMenu.setbt3type(3);
                mSpanPopupMenu.setbt4type(4);
                mSpanPopupMenu.setbt5type(5);
                break;

            case 2:
                mSpanPopupMenu.setSpantext(spanText);
                mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
                // Type 2 hides the first two buttons and keeps only button types 3 to 5.
                mSpanPopupMenu.setbt1visable(View.GONE);
                mSpanPopupMenu.setbt2visable(View.GONE);
                mSpanPopupMenu.setbt3type(3);
                mSpanPopupMenu.setbt4type(4);
                mSpanPopupMenu.setbt5type(5);
                break;
            default:
                break;
        }
        mSpanPopupMenu.show();
    }

    private void setEditHint(String string) {
        tempEdit.setHint(string);
    }


    /**
     * A tap on empty scroll area shows the editor and keyboard, then 500ms later puts the cursor
     * at the end of the text.
     */
    private void doWithScrollViewClick() {
        tempEdit.setVisibility(View.VISIBLE);
        showSoftInput();
        tempEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempEdit.setSelection(tempEdit.getText().length());
                tempEdit.requestFocus();
            }
        }, 500);
    }

    /**
     * Runs once per keyboard appearance because of the isInput guard, even though layout passes
     * repeat while the keyboard is up.
     */
    private void onKeyboardUp() {
        if (!isInput) {//解决输入法回弹
            Log.d("tag", "键盘弹出状态");
            isInput = true;
            isdonebtnclick = false;
            tempEdit.setVisibility(View.VISIBLE);
            if (startType.equals(NORMALSTART)) {//普通模式
                actionLayout.setVisibility(View.VISIBLE);
                tempEdit.clearallMyClcikSpan();
            } else {
                hideSoftInput();
            }
            tempEdit.setCursorVisible(true);
            // Waits 500ms for the keyboard layout to settle, then scrolls by the distance from the
            // toolbar's top to the last touch. Example: touch at 1500 and toolbar at 1100 scrolls
            // by 400; a touch above the toolbar does not scroll.
            allLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int location[] = {0, 0};
                    actionLayout.getLocationOnScreen(location);//工具条位置

                    int position = (int) selectionY - location[1];//当前点击位置与工具条之间的距离
                    if (position >= 0) {
                        allLayout.scrollBy(0, position);
                    }
                }

            }, 500);
        }
    }

    /**
     * Like onKeyboardUp, this runs once per transition because of the isInput guard.
     */
    private void onKeyboardDown() {
        if (isInput) {
            isInput = false;//解决输入法回弹
            Log.d("tag", "键盘收起状态" + isInserImgClick);

            if (startType.equals(NORMALSTART)) {//普通模式
                if (isdonebtnclick) {
                    isdonebtnclick = false;
                }
            } else {
                // Outside normal mode, closing the keyboard hides the cursor and toolbar and
                // restores the clickable spans.
                freshContentEdit(false);
            }
            isNull(noteContent.trim());
        }
    }

    private void hideSoftInput() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the toolbar and turns the clickable spans back on; the argument controls only whether
     * the cursor is shown.
     */
    private void freshContentEdit(boolean isInput) {
        tempEdit.setCursorVisible(isInput);
        actionLayout.setVisibility(View.GONE);
        tempEdit.setallMyClcikSpan();
    }

    private void selectChangeModel() {
        tempEdit.getText().toString().trim().isEmpty();
    }

    @Override
    protected void callBeforeDataBack(HttpRequest mHttpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest mHttpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest mHttpRequest,
                                        BaseResult mBaseResult) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.tv_submit:
                isdonebtnclick = true;
                submit();
                break;
            case R.id.work_pic:
                // Asks for storage permission with code 100 before opening the picker; once it is
                // granted, onRequestPermissionsResult opens the picker.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                } else {
                    insertPic();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Empty text is rejected with a toast; otherwise submission continues with a fresh parse of
     * the text.
     */
    private void submit() {
        if (TextUtils.isEmpty(tempEdit.getText().toString().trim())) {
            ToastUtil.showToast(mContext,"请输入50字以上详细的产品/服务描述...");
        } else {
            refreshNoteContent();
            // The 50-character minimum only applies when the text has no image tag, and it counts
            // the raw text, including any attachment markup.
            if (isNull(mlocal_imgs)) {
                if (noteContent.length() < 50) {
                    ToastUtil.showToast(mContext,"请输入50字以上详细的产品/服务描述...");
                    return;
                }
            }
            setProductDetails(type, summery, noteContent, "", "0", mUsePics);
        }
    }

    /**
     * Returns without doing anything when the user id is empty or parses to 0. A non-numeric id
     * makes Integer.parseInt throw.
     */
    private void setProductDetails(int type, String summery, String content, String mimgattachment_url, String imgnum, ArrayList<UpImages> mUsePics) {
        User user = getCurrentUser();
        String uid = user.getId();
        String nick = user.getNickname();
        int id = 0;
        if (!isNull(uid)) {
            id = Integer.parseInt(uid);
        }
        if (0 == id) {
            return;
        }
        if (!isNull(mlocal_imgs) || !usedAttachmentFils.isEmpty()) {
            // Keeps the non-empty entries between separators. With attachments but no images,
            // mlocal_imgs is "", which splits to one empty entry, so the list ends up empty and
            // only attachments are uploaded.
            String[] allimg = mlocal_imgs.split("a12b@");
            ArrayList<String> locallist = new ArrayList<>();
            for (int i = 0; i < allimg.length; i++) {
                if (!isNull(allimg[i]))
                    locallist.add(allimg[i]);
            }
            // Restarts the attachment cursor before each chain so a new submit uploads attachments
            // from the start.
            attchIndex = 0;
            showProgressDialog("正在处理内容");
            sendImagToOss(locallist, content);
        } else {//无附件  不用调用上传
            setProductDetails(content);
        }
    }

    /**
     * Closes the progress dialog, returns the final text as the "content" extra with RESULT_OK,
     * and finishes.
     */
    private void setProductDetails(String content) {
        cancelProgressDialog();

        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Uploads one file at a time by calling itself from each success callback. Each call handles
     * the head of the image list, and once that list is empty it moves on through
     * usedAttachmentFils by attchIndex. Each success swaps the local path in the text for the
     * object key, and the final text is returned when both lists are done.
     */
    private void sendImagToOss(final ArrayList<String> dirpicpaths, final String mContent) {
        if (dirpicpaths.size() > 0) {
            final String path = dirpicpaths.get(0);
            // Paths already on the server, taken from http or note tags, are dropped without
            // uploading.
            if (path.startsWith("http") || path.startsWith("note")) {
                dirpicpaths.remove(0);
                sendImagToOss(dirpicpaths, mContent);
            } else {
                sendFileToOss(pre, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        String filepathnow = request.getObjectKey();
                        String content = mContent.replace("file://" + path, filepathnow);
                        dirpicpaths.remove(0);
                        sendImagToOss(dirpicpaths, content);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // A failed upload stops the chain: the dialog closes, a toast is shown,
                        // the screen stays open and nothing is returned. Keys already swapped in
                        // exist only in that call's content string.
                        cancelProgressDialog();
                        ToastUtil.showToast(mContext, "发送失败");
                    }
                });
            }
        } else {
            // Attachments are read by index and not removed, so attchIndex is what moves the chain
            // forward.
            if (attchIndex < usedAttachmentFils.size()) {
                final String path = usedAttachmentFils.get(attchIndex).getPath();
                // A path that already starts with the prefix was uploaded earlier and is skipped.
                if (path.startsWith(pre)) {//附件已经上传过
                    attchIndex++;
                    sendImagToOss(dirpicpaths, mContent);
                } else {
                    sendFileToOss(pre, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            String filepathnow = request.getObjectKey();
                            // The attachment path is replaced wherever it appears in the text, and
                            // the DdFileInfo takes the new key, so a later submit skips this file.
                            String content = mContent.replace(path, filepathnow);
                            usedAttachmentFils.get(attchIndex).setPath(filepathnow);
                            attchIndex++;
                            sendImagToOss(dirpicpaths, content);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            cancelProgressDialog();
                            ToastUtil.showToast(mContext,"发送失败");
                        }
                    });
                }
            } else {
                // Both lists are done, so the text with every key substituted is returned.
                setProductDetails(mContent);
            }
        }
    }

    /**
     * Builds a short title: the text with image and attachment tags, spaces and newlines removed,
     * cut to 30 characters. If nothing remains, NoteAttachmentUtils picks a string from the raw
     * text instead.
     */
    private String getArticleTitle(String result) {
        String proSamll = result.replaceAll("<img src.*?/>", "");
        proSamll = proSamll.replaceAll("<attach src.*?</attach>", "");
        proSamll = proSamll.replace(" ", "");
        proSamll = proSamll.replace("\n", "");
        if (isNull(proSamll.trim())) {
            proSamll = NoteAttachmentUtils.getInstance().getContentFirstTypeString(
                    result, "");
        } else {
            if (proSamll.length() > 30) {
                proSamll = proSamll.substring(0, 30);
            }
        }
        return proSamll;
    }

    /**
     * Re-derives every submit field from the editor text: the image list, the first image, the
     * count, the used server images, the used attachments, the type and the summary. Submit and
     * the picker limit both call it, so the state always matches the current text.
     */
    private void refreshNoteContent() {
        noteContent = tempEdit.getText().toString();
        mUsePics.clear();
        type = 0;
        summery = "";
        mimgattachment_url = "";
        mlocal_imgs = "";
        img_num = 0;
        Pattern p = Pattern.compile("<img src.*?/>");
        Matcher matcher = p.matcher(noteContent);
        int i = 0;
        while (matcher.find()) {
            String img = matcher.group()
                    .replace("<img src=", "").replace("/>", "").replace("'", "");
            if (i == 0)
                mimgattachment_url = img;
            if (img.startsWith("file")) {
                mlocal_imgs += img.substring(7) + "a12b@";
            } else if (img.startsWith("note")) {
                mlocal_imgs += img + "a12b@";
            } else if (img.startsWith("http")) {
                mlocal_imgs += img + "a12b@";
            }
            // Server images match by file name against either the small or the big URL, so a tag
            // using either size keeps that UpImages entry; at most one entry is added per tag.
            for (int index = 0; index < mUpPics.size(); index++) {
                String cImg = getFileName(mUpPics.get(index).getimgurl());
                String cImgBigger = getFileName(mUpPics.get(index).getimgurlbig());
                String img1 = getFileName(img);
                if (img1.equals(cImg) || img1.equals(cImgBigger)) {
                    mUsePics.add(mUpPics.get(index));
                    break;
                }
            }
            i++;
            img_num++;
        }
        // Removes the five-character trailing separator, so "a.png" + separator + "b.png" +
        // separator becomes "a.png" + separator + "b.png".
        if (mlocal_imgs.endsWith("a12b@")) {
            int len = mlocal_imgs.length();
            mlocal_imgs = mlocal_imgs.substring(0, len - 5);
        }
        Pattern docP = Pattern.compile("<attach src.*?</attach>");
        Matcher docMatcher = docP.matcher(noteContent);
        usedAttachmentFils.clear();
        // Keeps only the known attachments whose path exactly equals a tag's path; tags with no
        // match are ignored.
        while (docMatcher.find()) {
            String filePath = NoteAttachmentUtils.getFilePath(docMatcher.group());
            for (DdFileInfo ddFile : attachmentFils) {
                if (ddFile.getPath().equals(filePath)) {
                    usedAttachmentFils.add(ddFile);
                    break;
                }
            }
        }

        // type becomes 1 when at least one image tag exists and stays 0 otherwise.
        if (img_num > 0)
            type = 1;
        String imgStrCon = refreshNoteContent(false);
        // The summary is the first match of a newline followed by the rest of that line in the
        // tag-free text, which is the second line. Example: "Title\nBody text" gives "Body text".
        // Without a newline the summary stays empty.
        Pattern pText = Pattern.compile("\n.*");
        Matcher matcherText = pText.matcher(imgStrCon);
        while (matcherText.find()) {
            String text = matcherText.group();
            summery = getSummery(text);
            break;
        }

        mUpPicsToString();
    }

    private void mUpPicsToString() {
        JSONObject jsonObject = new JSONObject();
        int i = 0;
        for (UpImages image : mUsePics) {
            try {
                jsonObject.put("image" + i, image.getJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
    }

    /**
     * Removes newlines and keeps at most the first 50 characters.
     */
    private String getSummery(String text) {
        text = text.replace("\n", "");
        if (text.length() > 50) {
            text = text.substring(0, 50);
        }
        return text;
    }

    /**
     * With mflag false, image, audio and attachment tags are stripped; with true, the text is
     * returned as it is.
     */
    private String refreshNoteContent(boolean mflag) {
        String input = tempEdit.getText().toString();
        String string_new = removeContentUrl(mflag, input);
        return string_new;
    }

    /**
     * Returns the first run of characters without a slash or backslash that ends in jpg, png or
     * mp3. Example: "a/b/photo.jpg" gives "photo.jpg". A path with no such run is returned whole,
     * so it can only match an identical string.
     */
    private String getFileName(String path) {
        Pattern p = Pattern.compile("[^/\\\\]+(jpg|png|mp3)");
        Matcher matcher = p.matcher(path);
        while (matcher.find()) {
            return matcher.group();
        }
        return path;
    }

    @Override
    public void callBackForServerSucess(HttpRequest mHttpRequest,
                                           BaseResult result) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 is answered by opening the picker when the first permission is granted, or a
        // toast when it is not; other codes go to the base class.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                insertPic();
            } else {
                ToastUtil.showToast(mappContext, "您现在禁止了囧囧应用的读取权限，请在安全设置中开启!");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 插入图片
    public void insertPic() {
        dowhenInsertFileclick();
        showPopupMenu();
    }

    /**
     * Saves the cursor position and hides the keyboard before the picker covers the screen.
     */
    private void dowhenInsertFileclick() {
        isInserImgClick = true;
        selectionStart = tempEdit.getSelectionStart();
        hideSoftInput();
    }

    private AlertDialog dlg;
    private final int PIC_SEL_REQUEST_CODE = 101;

    private void showPopupMenu() {
        // At most 9 images in total: refreshNoteContent first counts the tags already in the text.
        // Example: 7 images leave 2 selectable, and 9 or more show a toast instead.
        int maxSelNum = 9;
        refreshNoteContent();
        int canSelNum = maxSelNum - img_num;
        if (canSelNum <= 0) {
            ToastUtil.showToast(mContext,"最多只能添加9张图片");
        } else {
            Intent intent = new Intent(mappContext, PhotosActivity.class);
            intent.putExtra("maxselnum", canSelNum);
            startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
            overridePendingTransition(R.anim.bottom_in, R.anim.none);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The keyboard is brought back after 500ms. Picked URIs come in the
        // "android.intent.extra.RETURN_RESULT" list, and sendOrigin decides whether originals or
        // scaled copies are inserted.
        if (requestCode == PIC_SEL_REQUEST_CODE && resultCode == RESULT_OK) {
            doWhenPicDataback();
            boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
            ArrayList<Uri> picUris = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
            if (picUris != null)
                dealImages(picUris, sendOrigin);
        }
    }

    private void doWhenPicDataback() {
        tempEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempEdit.requestFocus();
                mInputMethodManager.showSoftInput(tempEdit, 0);
            }
        }, 500);
    }

    /**
     * Each picked image is inserted in list order at the cursor. file URIs give their path
     * directly; other URIs are looked up through the MediaStore DATA column, which throws if the
     * provider does not supply that column.
     */
    private void dealImages(List<Uri> imageUris, boolean sendOrigin) {
        if (imageUris == null || imageUris.size() == 0) return;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        String imagePath = null;
        for (int i = 0; i < imageUris.size(); i++) {
            Uri uri = imageUris.get(i);
            if (uri.getScheme().startsWith("file")) {
                imagePath = uri.getPath();
                editImage(imagePath, sendOrigin);
            } else {
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);
                cursor.close();
                editImage(imagePath, sendOrigin);

            }

        }
    }

    /**
     * Disables the editor for 100ms so a tap on a span neither raises the keyboard nor moves the
     * cursor, then re-enables it and clears the selection.
     */
    private void disableTempEditSoftInput() {
        tempEdit.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempEdit.setEnabled(true);
                Editable editable = tempEdit.getText();
                Spannable span = editable instanceof Spannable ? (Spannable) editable : new SpannableString(editable);
                Selection.removeSelection(span);
            }
        }, 100);
    }


}
