/*
 * Shows a media account's header background full screen and, for the account's owner, lets them
 * pick and crop a new one. onCreate either shows a default drawable or loads picUrl with Glide,
 * with a retry panel on failure. Tapping the change button opens a single-image picker. The chosen
 * image is then sent to the system crop activity at a fixed 108:48 ratio, and the cropped file's
 * path is returned to the caller. The output path is shared through tempPath on older Android
 * versions and through CropImgFor11Util.crop_uri on Android 11 and later, so the crop result
 * handler must read the same source that startPhotoZoom wrote to.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brirobex.photo.PhotosActivity;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CropImgFor11Util;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class MediaAccountHeadBgActivity extends BaseCompatActivity implements View.OnClickListener{
    /**
     * Request code for the picker started in showPopupMenu; the crop step uses the literal 3
     * instead.
     */
    private final int PIC_SEL_REQUEST_CODE = 102;
    private SketchImageView largeview;
    private ProgressBar progressbar;
    private RelativeLayout errorlay;

    String picUrl;
    private TextView retrytxt;
    /**
     * Default for an intent without "type" is set in getExras, not here.
     */
    private int MEDIATYPE = PersonalMediaActivity.TYPE_OTHWERS;
    private TextView changeBgTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this and the fullscreen flag
        // come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_mediaaccount_head_bg);

        // The fields largeview, picUrl and MEDIATYPE are read here and must already have been
        // filled in by findView and getExras.
        largeview.setZoomEnabled(true);
        if (TextUtils.isEmpty(picUrl)){
            largeview.setImageResource(R.drawable.bg_mediaaccount_head);
        }else {
            progressbar.setVisibility(View.VISIBLE);
            loadBigImg(largeview, picUrl);
            // Retry hides the error panel and reruns the same load; it is only wired up when there
            // is a URL to load.
            retrytxt.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    errorlay.setVisibility(View.GONE);
                    progressbar.setVisibility(View.VISIBLE);
                    loadBigImg(largeview, picUrl);
                }
            });
        }
        // Only the owner sees the change-background button, so the picker and crop flow can only
        // start from the owner's view.
        if (MEDIATYPE == PersonalMediaActivity.TYPE_OWN) {
            changeBgTv.setVisibility(View.VISIBLE);
        }else {
            changeBgTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findView() {
        largeview = (SketchImageView)findViewById(R.id.largeview);
        progressbar = (ProgressBar)findViewById(R.id.progress);
        retrytxt = (TextView)findViewById(R.id.retrytxt);
        errorlay = (RelativeLayout)findViewById(R.id.errorlay);
        changeBgTv = (TextView) findViewById(R.id.changeBgTv);
    }

    @Override
    protected void getExras() {
        picUrl = mIntent.getStringExtra("picUrl");
        // A missing "type" extra means the owner's view, so callers must pass another type
        // explicitly to hide the change button.
        MEDIATYPE = mIntent.getIntExtra("type", PersonalMediaActivity.TYPE_OWN);
    }

    @Override
    protected void setListener() {
       changeBgTv.setOnClickListener(this);
       // Tapping the image itself closes the viewer.
       largeview.setOnClickListener(this);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult info) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult info) {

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeBgTv:
                // Editing is blocked offline with a toast, before the picker opens.
                if (!hasNetWork()) {
                    ToastUtil.showToast(mappContext, "无网络连接，不能编辑背景。");
                } else {
                    showPopupMenu();
                }
                break;
            case R.id.largeview:
                finish();
                break;
        }
    }

    /**
     * 打开图片选择页，选择一张图片作为背景
     */
    private void showPopupMenu() {
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        // Limits the picker to one image; dealImages still only reads the first URI.
        intent.putExtra("maxselnum", 1);
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks or crops end here, and super.onActivityResult is then not called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 3 is the request code that dealImages passes through editImage to startPhotoZoom, so
        // this branch handles the crop result.
        if (requestCode == 3) {
            // On Android 11 and later the crop was written to CropImgFor11Util.crop_uri, so the
            // file is resolved from it. Without that URI the screen closes with no result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (CropImgFor11Util.crop_uri != null) {
                    File file = CropImgFor11Util.getCropFile(this, CropImgFor11Util.crop_uri);
                    tempPath = file.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.putExtra("bgPath", tempPath);
                    intent.putExtra("bgPath1", ImageDownloader.Scheme.FILE.wrap(tempPath));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            } else {
                // On older versions tempPath was set by getTempFile when the crop intent was
                // built.
                Intent intent = new Intent();
                intent.putExtra("bgPath", tempPath);
                intent.putExtra("bgPath1", ImageDownloader.Scheme.FILE.wrap(tempPath));
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == PIC_SEL_REQUEST_CODE) {
            ArrayList<Uri> imageUris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
            dealImages(imageUris);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dealImages(List<Uri> imageUris) {
        if (imageUris == null || imageUris.size() == 0) {
            return;
        }
        Uri uri = imageUris.get(0);
        // A file: URI already holds the path. Other URIs, such as content:, are resolved through
        // the MediaStore DATA column.
        if (uri.getScheme().startsWith("file")) {
            editImage(uri.getEncodedPath(), 3, 0, 0);
        } else {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            String imagePath;
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                // Only the first row is read; the cursor is closed in finally even if reading
                // throws.
                cursor.moveToFirst();
                imagePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
            editImage(imagePath, 3, 0, 0);
        }
    }

    private void editImage(String url, int requestCode, int outputX, int outputY) {
        File file = new File(url);
        Uri uri = Uri.fromFile(file);
        // The crop size is fixed at 108*10 by 48*10, that is 1080 x 480 px, which keeps the 108:48
        // aspect set in startPhotoZoom.
        startPhotoZoom(uri, requestCode, 108 * 10, 48 * 10);
    }

    private void startPhotoZoom(Uri uri, int requestCode, int outputX, int outputY) {
        // Uses the system crop action. The cropped image goes to the EXTRA_OUTPUT URI, and
        // requestCode comes back to onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CropImgFor11Util.getCropUriFor11(mContext);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
        }else{
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        }

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 108);
        intent.putExtra("aspectY", 48);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("noFaceDetection", true); // no face detection

        intent.putExtra("scale", true);
        // With return-data false, the image is written to the output URI and not sent back as a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);

        startActivityForResult(intent, requestCode);
    }

    String tempPath;

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Ensures the files directory exists, then creates an empty .jpg named by
     * ParamUtil.getFileName(). It also stores the full path in tempPath, which the crop result
     * branch later reads.
     */
    private File getTempFile() {
        String path = FileUtil.getFilesPath(mContext);
        File dir = new File(path);// 获取手机存储位置
        if (!dir.exists()) {// 如果目录不存在则创建
            dir.mkdirs();// 创建文件路径
        }
        tempPath = path+ ParamUtil.getFileName()+".jpg";
        File file = new File(tempPath);// 创建图片文件
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }
        return file;
    }

    private void loadBigImg(final SketchImageView largeview, String imgUrl) {
        String path;
        // Keys of uploaded files are made absolute by prefixing the image host; any other value is
        // loaded as is.
        if (BaseUtil.isUploadedOssFile(imgUrl)) {
            path = "https://images.example/" + imgUrl;
        } else{
            path = imgUrl;
        }
        Glide.with(this)
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressbar.setVisibility(View.GONE);
                        errorlay.setVisibility(View.VISIBLE);
                        // Returning false lets Glide go on with its default handling after the
                        // progress and error views are updated.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressbar.setVisibility(View.GONE);
                        errorlay.setVisibility(View.GONE);
                        largeview.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(largeview);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after super.finish so that it overrides the default
        // transition.
        overridePendingTransition(R.anim.none, R.anim.alpha_out3);
    }

}
