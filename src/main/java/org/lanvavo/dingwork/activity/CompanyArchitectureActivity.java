/*
 * Fetches a company's organization chart as base64-encoded SVG text, renders it into a zoomable
 * PhotoView, and lets the user save it as a PNG or share it. Request 517 is built in getArch; its
 * success callback decodes the SVG into svg_string and posts setBitMap so the view has its size
 * first. The title's right button opens a two-option popup. Saving passes through a
 * storage-permission check and sending does not, but both run SaveImgTask. That task draws the
 * chart into a bitmap on the UI thread, writes the file in the background, then adds it to the
 * gallery or hands it to the share manager.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVG;
import com.brirobex.photopicker.view.photoview.PhotoView;
import com.brirobex.share.DdShareManager;

import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Svg;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class CompanyArchitectureActivity extends BaseCompatActivity {
    /**
     * Read from the "company_id" intent extra in getExras and sent as the request parameter of the
     * same name.
     */
    private String company_id;

    private ImageButton back;
    private ImageButton right;
    private PhotoView photoView;
    private SVGImageView svgImageView;

    private OptionPopupMenu_New mPopupMenu;
    /**
     * The drawable copied from photoView in SaveImgTask.onPreExecute and placed into svgImageView,
     * which is the view actually drawn onto the bitmap.
     */
    private PictureDrawable svgBM;
    /**
     * Decoded SVG text from the last successful 517 response; written in callBackForServerSucess
     * and read only by setBitMap.
     */
    private String svg_string;

    /**
     * Dismisses the popup first, then goes through saveImg, which may ask for storage permission
     * before anything is written.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            saveImg();
        }
    };

    /**
     * Sending writes to the app's files directory, so it starts the task directly without the
     * permission check.
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            new SaveImgTask().execute("send");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_architecture);
        getArch();

    }

    /**
     * 获取组织架构
     */
    private void getArch() {
        String url = addCompanyWebService("chart");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("company_id", company_id);
        params.put("dx_get", "1");
        // Id 517 links this request to the before, after, success and failure callbacks below, and
        // each of them filters on it.
        HttpRequest request = new HttpRequest(517, url, params) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                // Each JSON object becomes an Svg; the success callback reads only the first one.
                return new GResult<Svg>(jo) {
                    @Override
                    public Svg parse(JSONObject jo) throws DataParseException {
                        return new Svg(jo);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    /**
     * 设置bitmap
     */
    private void setBitMap() {
        SVG svg;
        try {
            svg = SVG.getFromString(svg_string);
        } catch (Exception e) {
            // If the string cannot be parsed, the view is left unchanged, so saving or sending
            // later has no PictureDrawable to read and does nothing.
            return;
        }
        Picture picture = svg.renderToPicture();

        // These sizes are only valid after layout, which is why the success callback posts this
        // method to photoView instead of calling it directly.
        int photoViewWidth = photoView.getWidth();
        int photoViewHeight = photoView.getHeight();

        int picWidth = picture.getWidth();
        int picHeight = picture.getHeight();

        // Compares height/width ratios. For a 1000x500 chart in a 1080x1920 view, 0.5 <= 1.78, so
        // FIT_START fills the width and pins the chart to the top. A 500x2000 chart has ratio 4 >
        // 1.78, so FIT_CENTER fits it to the height and centers it.
        if (picHeight / (float) picWidth <= photoViewHeight / (float) photoViewWidth) {
            photoView.setScaleType(ImageView.ScaleType.FIT_START);
            // svgImageView gets the same scale type so that what it later draws into the bitmap
            // matches the on-screen layout.
            svgImageView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            svgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        photoView.setImageDrawable(new PictureDrawable(picture));

    }

    /**
     * 保存图片
     */
    private boolean saveImg() {
        // The first check is for read permission and the second for write; both are passed in that
        // order in the request below.
        int writeExStoPer = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int readContactPer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission is requested only when neither is granted; otherwise the save starts at once.
        if (writeExStoPer != PackageManager.PERMISSION_GRANTED && readContactPer != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is matched in onRequestPermissionsResult, which starts the save
            // when both are granted.
            ActivityCompat.requestPermissions(CompanyArchitectureActivity.this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            new SaveImgTask().execute("save");
        }
        // Always returns true; saveListener ignores the result.
        return true;
    }

    /**
     * The single argument, "save" or "send", chooses both the output directory and what
     * onPostExecute does with the file path.
     */
    private class SaveImgTask extends AsyncTask<String, Void, String> {
        Bitmap bitmap;

        String type;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the view can be drawn here; doInBackground only compresses
            // the finished bitmap. This cast needs the PictureDrawable set in setBitMap; with none
            // (the chart did not load or parse) there is nothing to save or send.
            if (!(photoView.getDrawable() instanceof PictureDrawable)) {
                cancel(true);
                return;
            }
            svgBM = (PictureDrawable) photoView.getDrawable();
            svgImageView.setImageDrawable(svgBM);
            int screenWidth = photoView.getWidth();
            int screenHeight = photoView.getHeight();

            int realWidth = svgBM.getPicture().getWidth();
            int realHeight = svgBM.getPicture().getHeight();

            // The bitmap is always as wide as the view. In the 1000x500 chart and 1080x1920 view
            // example, it is 1080 x (int)(1080*0.5) = 540 pixels, the height the chart covers
            // under FIT_START. Taller charts use the full view size.
            if ((float) realHeight / realWidth <= screenHeight / (float) screenWidth) {

                bitmap = Bitmap.createBitmap(screenWidth, (int) (screenWidth * ((float) realHeight / realWidth)), Bitmap.Config.ARGB_8888);

            } else {

                bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

            }
            Canvas canvas = new Canvas(bitmap);
            // Anything svgImageView draws beyond the bitmap's bounds is clipped by the canvas.
            svgImageView.draw(canvas);
        }

        @Override
        protected String doInBackground(String... strs) {
            try {
                String saveAddRes;
                // Kept in a field because onPostExecute only receives the path and needs the type
                // to pick its action.
                type = strs[0];
                if ("save".equals(type)) {
                    // Prefixing the current time in milliseconds gives each save a new name, and
                    // the stream opens with append set to false.
                    String fileName = System.currentTimeMillis() + "namear.png";
                    saveAddRes = FileUtil.getUserImagesPath(mappContext) + fileName;
                } else {
                    String fileName = System.currentTimeMillis() + "namear.png";
                    saveAddRes = FileUtil.getFilesDirPath(mappContext) + fileName;
                }
                FileOutputStream output = new FileOutputStream(saveAddRes, false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);// 将图片压缩为

                // png格式的图片，质量为100%
                output.flush();
                output.close();
                return saveAddRes;
            } catch (Exception e) {
                // Any failure yields null. onPostExecute then shows the save-failed toast, or for
                // "send" does nothing.
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if ("save".equals(type)) {
                if (!CompanyArchitectureActivity.this.isNull(result)) {
                    ToastUtil.showToast(mappContext, "图片已保存");
                    try {
                        String fileUri = result;
                        // Takes the text after the last slash, so "/a/b/123namear.png" gives
                        // "123namear.png", used as the gallery title.
                        String fileName = fileUri.substring(fileUri.lastIndexOf("/") + 1);
                        // Failures here are swallowed so that the toast and the scan broadcast
                        // still happen.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), fileUri, fileName, null);
                    } catch (Exception e) {
                    }
                    // Asks the media scanner to index the file so gallery apps list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(result))));
                } else {
                    ToastUtil.showToast(mappContext, "保存失败!");
                }
            } else {
                if (!CompanyArchitectureActivity.this.isNull(result)) {
                    shareToDd(result);
                }
            }


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Indexes 0 and 1 follow the order requested in saveImg: read, then write.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                new SaveImgTask().execute("save");
            } else {
                ToastUtil.showToast(mappContext, "图片保存失败!");
            }
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult br) {
        if (request.getId() == 517) {
            GResult<Svg> result = (GResult<Svg>) br;
            // The response must carry at least one Svg; only the first is used.
            Svg svg = result.getObjects().get(0);
            // Decodes the base64 field with Base64.DEFAULT and builds the text with the platform
            // default charset.
            svg_string = new String(Base64.decode(svg.getSvg_base64().getBytes(), Base64.DEFAULT));
            // Defers rendering until photoView has been measured, because setBitMap scales against
            // the view's width and height.
            photoView.post(new Runnable() {
                @Override
                public void run() {
                    setBitMap();
                }
            });
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult br) {
        if (request.getId() == 517) {
            ToastUtil.showToast(mContext, br.getMsg());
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
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        photoView = (PhotoView) findViewById(R.id.img);
        svgImageView = (SVGImageView) findViewById(R.id.saveimg);
    }

    @Override
    protected void getExras() {
        company_id = getIntent().getStringExtra("company_id");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu_2();
            }
        });
        right.setVisibility(View.VISIBLE);
    }

    private void showPopupMenu_2() {
        // The popup is built once on first use and then reused, keeping its labels and listeners.
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(CompanyArchitectureActivity.this, 2);
            mPopupMenu.setoptiontxt_1("保存本地");
            mPopupMenu.setoptiontxt_2("转发好友");
            mPopupMenu.setop1lisner(saveListener);
            mPopupMenu.setop2lisner(sendListener);
        }
        PopupWindow window = mPopupMenu.getpopwindow();
        // Drops below the right button, shifted up by 20 pixels.
        window.showAsDropDown(right, 0, -20);

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        if (request.getId() == 517) {
            // The progress dialog covers only the chart request and is closed in
            // callAfterDataBack.
            showProgressDialog("请稍候");
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 517) {
            cancelProgressDialog();
        }
    }

    protected void shareToDd(String result) {
        File file = new File(result);
        // The same file URI is passed as both arguments.
        ImageMessage img = ImageMessage.obtain(Uri.fromFile(file), Uri.fromFile(file));

        DdShareManager.startShare(mContext, img, getCurrentUser().getId(), 39, "分享", "分享");
    }

}
