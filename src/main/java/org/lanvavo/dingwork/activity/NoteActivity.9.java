package org.lanvavo.dingwork.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.photopicker.entity.ImageInfos;
import com.e.a.b.c_2;
import com.e.a.b.d_2;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.ClickableImageSpan;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.view.RichNoteEdit;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
    private boolean iskeyboardUp;
    private RichNoteEdit tempEdit;
    private EditText titleEdit;
    private String noteContent;
    private ArrayList<UpImages> mUsePics;
    private String attachmentFilePath;
    private String attachmentFileWebPath;
    private String attachFileName;
    private String attachFileSize;
    private NoteInfo tempInfo;
    private String startType;

    @Override
    protected void setStatusBar() {
        // setStatusBarColor and dark status icons are applied only on Android 6.0 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //Android 6.0以上设置状态栏颜色
            Window window = getWindow();
            window.setStatusBarColor(Color.WHITE);
            // The status bar is white, so dark status icons are requested through the returned
            // visibility flags.
            int vis = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            window.getDecorView().setSystemUiVisibility(vis);
        }
    }

    private void setFileInfo(DdFileInfo fileInfo) {
        attachmentFilePath = fileInfo.getPath();
        attachFileName = fileInfo.getName();
        attachFileSize = fileInfo.getSize() + "";

        if (tempInfo != null) {
            tempInfo.setFile_name(attachFileName);
            tempInfo.setFile_size(attachFileSize);
            tempInfo.setFile_url(attachmentFilePath);
        }
        // tempInfo is updated first because fillFileInfoLayout reads the name and size from
        // tempInfo whenever it is set.
        Bitmap bitmap = createAttachmentFileDrawble(getApplicationContext(), attachmentFilePath);
        if (bitmap != null) {
            SpannableString mime = getBitmapMime(bitmap, "file");
            insertIntoEditText(mime);
        }
    }

    /**
     * 创建附件文件样式图片
     */
    private Bitmap createAttachmentFileDrawble(Context context, String path) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_file_attachment, null);
        // Gives the inflated card layout params before it is measured.
        v.setLayoutParams(tempEdit.getLayoutParams());
        if (fillFileInfoLayout(v, path)) {
            return null;
        }

        return createViewBitmap(context, v);
    }


    private Bitmap createViewBitmap(Context context, View v) {
        Bitmap bitmap = null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double dip1 = 52.5;
        int dip2 = 20;
        float dip_flag = 0.5f;
        // Height is two dp values, each rounded separately. At density 2.0 this is (int)105.5 +
        // (int)40.5 = 145 px.
        int height = (int) (dm.density * dip1 + dip_flag) + (int) (dm.density * dip2 + dip_flag);
        int leftAndRightPadding_flag = (int) (context.getResources().getDimension(R.dimen.margin_30) + 0.5f);
        // The card width is the screen width minus margin_30 on each side. For example, 1080 -
        // 2*60 = 960 px if margin_30 resolves to 60 px.
        int width = dm.widthPixels - leftAndRightPadding_flag * 2;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

        v.measure(widthSpec, heightSpec);
        int measuredWidth = v.getMeasuredWidth();
        int measuredHeight = v.getMeasuredHeight();
        v.layout(0, 0, measuredWidth, measuredHeight);
        v.buildDrawingCache();
        bitmap = v.getDrawingCache();
        if (bitmap != null) {
            // The drawing cache belongs to the view and is dropped by destroyDrawingCache, so an
            // immutable copy is kept instead.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            v.destroyDrawingCache();
        } else {
            v.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * 显示附件布局
     *
     * @param fileInfoView:占位View
     */
    private boolean fillFileInfoLayout(View fileInfoView, String path) {

        View fileInfo = fileInfoView.findViewById(R.id.file_lay);
        ImageView iconView = (ImageView) fileInfo.findViewById(R.id.file_type_img);
        TextView fileNameView = (TextView) fileInfo.findViewById(R.id.file_name_tx);
        TextView fileSizeView = (TextView) fileInfo.findViewById(R.id.file_size_tx);
        final ImageView deleteView = (ImageView) fileInfo.findViewById(R.id.file_delete);
        String fileName = "";

        if (tempInfo != null) {
            fileName = tempInfo.getFile_name();
            fileNameView.setText(tempInfo.getFile_name());
            if (tempInfo.getFile_size() != null) {
                // The stored size is parsed as an int here, so it must be a decimal string no
                // larger than Integer.MAX_VALUE.
                fileSizeView.setText(FileTypeUtils.formatFileSize(Integer
                        .parseInt(tempInfo.getFile_size())));
            }
        } else {
            Uri uri = Uri.parse("file://" + path);
            FileMessage file = FileMessage.obtain(uri);
            if (file == null) {
                return false;
            }
            fileName = attachFileName;
            if (!isNull(attachmentFilePath)) {
                fileNameView.setText(attachFileName);
                fileSizeView.setText(FileTypeUtils.formatFileSize(file
                        .getSize()));
            }
        }

        // The card is rendered into a static bitmap, so a delete button on it could never be
        // pressed.
        deleteView.setVisibility(View.GONE);

        fileInfo.setBackgroundResource(R.drawable.bg_white_corner_stroke);
        fileInfo.setVisibility(View.VISIBLE);
        final int resID = FileUtils.fileTypeImageId_round(fileName);
        if (resID == R.drawable.rc_file_icon_picture) {
            if (attachmentFilePath.startsWith("note/") || attachmentFilePath.startsWith("note/")) {
                c_2 options = new c_2.a_2()
                        .a(resID).b(resID).c(resID)
                        .a(true).b(true).a();
                // Remote pictures load through the image loader with the OSS style suffix. On
                // failure the icon falls back to the file-type image.
                d_2.a().a(attachmentFilePath + "?x-oss-process=style/workgroup_file", iconView, options, new com.e.a.b.f.a_2() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.e.a.b.a.b_2 failReason) {
                        ((ImageView) view).setImageResource(resID);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                // Local pictures are read straight from disk.
                iconView.setImageURI(Uri.fromFile(new File(attachmentFilePath)));
            }
        } else {
            iconView.setImageResource(resID);
        }

        return false;
    }

    /**
     * 插入附件文件
     */
    private void insertAttachmentFlileLayout(String spantp) {
        Bitmap bitmap = createAttachmentFileDrawble(getApplicationContext(), attachmentFilePath);
        if (bitmap != null) {
            SpannableString mime = getBitmapMime(bitmap, "file");
            insertIntoEditText(mime, spantp);
            // With startType "4" the card is also mirrored into the text view. startType must be
            // non-null here.
            if (startType.equals("4")) {
                insertIntoTextView(mime, spantp);
            }
        }
    }

    private void gotoFileInfoActivity() {
        String path = null;
        String url = null;

        // Paths that are absolute or start with "file:" are opened locally. Paths starting with
        // "http" or "wwww" use attachmentFileWebPath. Anything else is treated as a key under the
        // OSS host. Exactly one of path and url is non-null.
        if (attachmentFilePath.startsWith("/") || attachmentFilePath.startsWith("file:")) {
            path = attachmentFilePath;
        } else {
            if (attachmentFilePath.startsWith("http") || attachmentFilePath.startsWith("wwww")) {
                url = attachmentFileWebPath;
            } else {
                //网络地址
                url = "https://oss-bucket.example/" + attachmentFilePath;
            }
        }

        // attachFileSize must parse as a long, or this throws.
        FileTransferManager.openFileInfo(this, url, path, attachFileName, Long
                .parseLong(attachFileSize), null, getUser().getId());
    }

    /**
     * Depth-first search that returns the first regular file it meets. It skips directories whose
     * absolute path contains ".thumnail" and returns null when nothing is found.
     */
    private File getFile(String path) {
        File dirFile = new File(path);
        File[] Files = dirFile.listFiles();
        for (int i = 0; i < Files.length; i++) {
            if (Files[i].isFile()) {
                return Files[i];
            } else {
                if (!Files[i].getAbsolutePath().contains(".thumnail")) {
                    File found = getFile(Files[i].getAbsolutePath());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    private void doWhenTipsHelpBtnClick() {
    }

    private void freshTopButton() {
    }

    private String getOfficeContent() {
        String content = null;
        String title = titleEdit.getText().toString();
        content = refreshNoteContent(false);
        return content;
    }

    public void freshShareButton() {
    }

    public void onAudioImageSpanClick(AudioInfo audioInfo) {

    }

    public class ImageClickableSpan extends ClickableImageSpan {
        private String imagePath;
        private AudioInfo audioInfo;
        private SpannableString parentSpannalbe;

        public ImageClickableSpan(Context context, Drawable d) {
            super(d);
        }

        public ImageClickableSpan(Context context, Drawable d, String imagePath) {
            super(d);
            this.imagePath = imagePath;
        }

        public ImageClickableSpan(Context context, Drawable d, String imagePath, AudioInfo audioInfo) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
        }

        public ImageClickableSpan(Context context, Drawable d, String imagePath, AudioInfo audioInfo, SpannableString parentSpannalbe) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
            this.parentSpannalbe = parentSpannalbe;
        }

        public SpannableString getParentSpannalbe() {
            return parentSpannalbe;
        }

        @Override
        public void onClick(View widget) {
            // The cursor is hidden for 1.5 s so that tapping a span does not show it blinking, and
            // is then restored.
            tempEdit.setCursorVisible(false);
            tempEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tempEdit.setCursorVisible(true);
                }
            }, 1500);
            if (!isNull(imagePath)) {
                disableTempEditSoftInput();
                tempEdit.clearFocus();
                // The "file" marker is the tag getBitmapMime receives for attachment cards, so a
                // tap opens the file details instead of the gallery.
                if ("file".equals(imagePath)) {// 当前是附件的图片
                    gotoFileInfoActivity();
                } else {
                    ArrayList<ImageInfos> photoUrls = new ArrayList<>();
                    String patternImg = "<img src.*?/>";
                    int pos = 0;
                    log_d(imagePath + "==>" + mUsePics.size());
                    ArrayList<ImageInfos> tmpPhotoUrls = new ArrayList<>();
                    // Rebuilds the gallery from every img tag in noteContent, in document order.
                    // The non-greedy pattern stops at the first "/>", so "<img src='a.jpg'/>"
                    // yields "a.jpg". pos ends at the index of the last tag equal to imagePath, or
                    // 0 if none matches. For tags a, b, a, clicking a opens index 2.
                    Matcher matcher = Pattern.compile(patternImg).matcher(noteContent);
                    while (matcher.find()) {
                        String imgs = matcher.group().replace("<img src=", "").replace("/>", "").replace("'", "");
                        if (imgs.equals(imagePath)) {
                            pos = tmpPhotoUrls.size();
                            Rect rect = new Rect();
                            widget.getGlobalVisibleRect(rect);
                            tmpPhotoUrls.add(new ImageInfos(imagePath, ""));
                        } else {
                            tmpPhotoUrls.add(new ImageInfos(imgs, ""));
                        }
                    }
                    photoUrls = tmpPhotoUrls;
                    if (photoUrls.size() > 0) {
                        startToShowPicAnimationActivity(pos, photoUrls);
                    }
                }
            } else {
                // If the keyboard is already up, focus and soft input are left as they are while
                // the audio plays.
                if (!iskeyboardUp) {
                    disableTempEditSoftInput();
                    tempEdit.clearFocus();
                }
                // Playback runs 50 ms later, on a later message-loop pass after the focus changes
                // above.
                tempEdit.postDelayed(new Runnable() {
                    public void run() {
                        startPlayAudio(audioInfo, ImageClickableSpan.this);
                        freshSelection(audioInfo);
                    }
                }, 50);
            }
        }

        public void removeSpan() {
            tempEdit.getText().removeSpan(this);
        }

    }

    class ShareInfo extends BaseRequest {
        String share_id;
        String share_content;
        String audio_num;
        String image_num;
        String file_num;
        String title;

        /**
         * A null obj leaves every field null. JSON errors are rethrown as DataParseException.
         */
        public ShareInfo(JSONObject obj) throws DataParseException {
            if (obj != null) {
                try {
                    share_id = get(obj, "share_note_id");
                    share_content = get(obj, "note_content");
                    audio_num = get(obj, "audio_num");
                    image_num = get(obj, "image_num");
                    file_num = get(obj, "file_num");
                    title = get(obj, "note_title");
                } catch (JSONException e) {
                    throw new DataParseException(e);
                }
            }
        }

        public ShareInfo(String share_id, String share_content) {
            this.share_id = share_id;
            this.share_content = share_content;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getShare_content() {
            return share_content;
        }

        public String getAudio_num() {
            return audio_num;
        }

        public String getImage_num() {
            return image_num;
        }

        public String getFile_num() {
            return file_num;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Draws a bitmap with rounded corners, scaled to a width of imageHeight pixels with its aspect
     * ratio kept and shifted down by padingTop. For example, a 400x300 bitmap with imageHeight 200
     * and padingTop 10 is drawn at (0,10,200,160), and its bounds are (0,10,200,170).
     */
    private static class RoundedDrawable3 extends Drawable {

        protected final RectF mRect = new RectF();

        protected final RectF mBitmapRect;
        protected final Paint paint;
        protected final BitmapShader bitmapShader;
        protected final float cornerRadius;

        /**
         * Constructor
         *
         * @param bitmap       Bitmap to render
         * @param cornerRadius Corner radius for the image
         * @param imageHeight  Width the image is scaled to
         */
        public RoundedDrawable3(Bitmap bitmap, int cornerRadius, int padingTop, int imageHeight) {


            this.cornerRadius = cornerRadius;
            // CLAMP is used because the shader matrix maps the bitmap exactly onto mRect, so no
            // tiling is ever sampled.
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);
            // Bounds run padingTop below the drawn rect as well as above it, so the span leaves
            // equal space on both sides. Integer division truncates the scaled height.
            Rect bounds = new Rect(0, padingTop, imageHeight, bitmap.getHeight() * imageHeight / bitmap.getWidth() + padingTop * 2);
            mRect.set(0f, padingTop, imageHeight, bitmap.getHeight() * imageHeight / bitmap.getWidth() + padingTop);
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
            paint.setShader(bitmapShader);
            setBounds(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        /**
         * Rounded corners leave transparent pixels, so the drawable reports itself as translucent.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }
}
