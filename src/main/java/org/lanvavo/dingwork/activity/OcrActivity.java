/*
 * Takes a photo of a business card with the legacy Camera API, crops it to the on-screen
 * viewfinder frame, and sends the saved JPEG for name-card recognition. The lifecycle and
 * SurfaceHolder callbacks open the camera, attach it to the preview surface and post initCamera,
 * which picks preview and picture sizes that fit the screen's aspect ratio. The capture button
 * triggers mPictureCallback, which writes the JPEG to a fixed temp path kept in the static
 * mFilePath, shows a rotated crop and swaps the visible layout. The use button runs TestTask,
 * which reads mFilePath off the UI thread and, when the first result entry has code 0, hands the
 * response to CRMActivity and finishes.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qcloud.image.ImageClient;
import com.qcloud.image.exception.AbstractImageException;
import com.qcloud.image.request.NamecardDetectRequest;
import com.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.crm.CRMActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.interface2.PermissionResult;
import org.lanvavo.dingwork.util.PermissionReq;
import org.lanvavo.dingwork.view.VerticalTextView;
import org.lanvavo.dingwork.view.ViewfinderView_new;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 照相
 */
public class OcrActivity extends  BaseActivity implements SurfaceHolder.Callback,View.OnClickListener {

    public static final int RESULTCODE = 10001;
    private ViewfinderView_new viewfinderView;
    private SurfaceView suface;
    private SurfaceHolder mHolder;
    private Camera camera;
    /**
     * Sizes chosen by initCamera. A value of 0 means nothing has been chosen yet, and each
     * selection pass tests for 0 to decide whether it still has to run.
     */
    private int PreviewWidth = 0;
    private int PreviewHeight = 0;
    private int PicWidth = 0;
    private int PicHeight = 0;
    /**
     * Diagnostic text built up during initCamera. It is reset at the start of each initCamera
     * call.
     */
    private String logs = "";
    private int cameraPosition =0;
    private static VerticalTextView verticalTextView;
    private ImageView iv_center;
    private ImageView iv_capture;
    private RelativeLayout flayout1;
    private RelativeLayout rl_main;
    private Toolbar toolbar;
    private VerticalTextView mVerticaltext2;
    private TextView mTvCp;
    private TextView mTvUse;
    private RelativeLayout mRlBottom;
    private String categroy;
    private Group companyinfo;
    /**
     * Holds the most recently started recognition task.
     */
    private TestTask task;

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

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
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_capture://拍照
               // Only the JPEG callback is passed, so there are no shutter or raw callbacks. The
               // result arrives in mPictureCallback on the UI thread.
               camera.takePicture(null, null, mPictureCallback);
                break;
            case R.id.tv_cp://重拍
                rl_main.setVisibility(View.VISIBLE);
                flayout1.setVisibility(View.GONE);
                // takePicture leaves the preview stopped, so retaking releases the camera, reopens
                // the default camera and re-attaches it to mHolder. Releasing first matters
                // because Camera.open fails while the camera is still held.
                releaseCamera();
                camera = Camera.open();
                setStartPreview(camera, mHolder);
                break;
            case R.id.tv_use://识别名片
              task=  new TestTask(this);
                task.execute();
                // Retake stays disabled while recognition runs. onPostExecute makes it clickable
                // again whatever the outcome.
                mTvCp.setClickable(false);
                break;
        }
    }

    int bottom_height;
    int top_height;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_capture);
        super.onCreate(savedInstanceState);
        // 初始化
        CameraManager.init(getApplication());
        // 初始化ImageClient，设置AppId，SecretId与SecretKey
        imageClient = new ImageClient(appId, secretId, secretKey, "service.image.myqcloud.com");
    }

    private static final String bucketName = "mybucket";
    private static final String appId = "YOUR_APP_ID";
    private static final String secretId = "YOUR_SECRET_ID";
    private static final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Static, so every instance shares it, and each onCreate replaces it. TestTask reads it from a
     * background thread.
     */
    private static ImageClient imageClient;


    /**
     * The AsyncTask callbacks split the work: onPreExecute shows a status text on the UI thread,
     * doInBackground makes the network call, and onPostExecute parses the reply back on the UI
     * thread. Being an inner class, it reaches the activity's fields directly.
     */
    class TestTask extends AsyncTask<String,Integer,String>{
        private WeakReference<Activity> weakAty;

        public TestTask(Activity activity){
            weakAty = new WeakReference<Activity>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw response text, or an empty string if the request threw.
            return ocrNameCard(imageClient,bucketName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mVerticaltext2.setText("正在识别中...");
        }

        @Override
        protected void onPostExecute(String s) {
            mTvCp.setClickable(true);
            try {
                // An empty string from ocrNameCard makes this constructor throw JSONException.
                // That lands in the catch below and shows the failure toast.
                JSONObject object = new JSONObject(s);
                if(object.has("result_list")) {
                    JSONArray array = object.getJSONArray("result_list");
                    // Only the first entry is checked. An empty result_list makes getJSONObject(0)
                    // throw JSONException, which is handled the same way as a malformed reply.
                    JSONObject json=array.getJSONObject(0);
                    int code = json.getInt("code");
                    if (code == 0){
                        // On success the whole response string s is forwarded, together with the
                        // group info and category read in getExras and the count_before extra
                        // (default 1). Then this screen closes.
                        CRMActivity.startAction(mContext,companyinfo,getResources().getString(R.string.add_customer),"scan","1",categroy,"",s,getIntent().getIntExtra("count_before",1));
                        finish();
                    }else {
                        ToastUtil.showToast(mContext,"名片识别失败");
                    }
                }else {
                    ToastUtil.showToast(mContext,"名片识别失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext,"名片识别失败");
            }
        }
    }

    /**
     * Set by mPictureCallback on every capture and read by ocrNameCard on the background thread.
     * It stays null until a picture has been saved.
     */
    private static String mFilePath;
    /**
     * Wraps the single file at mFilePath in a one-element array for the request. An
     * AbstractImageException is printed and an empty string is returned, so the caller only sees a
     * parse failure.
     */
    private static String ocrNameCard(ImageClient imageClient, String bucketName) {

        System.out.println(
                "====================================================");

        File[] images = new File[1];
        images[0] = new File(mFilePath);
        String bizMsg = "";
        NamecardDetectRequest request = new NamecardDetectRequest(bucketName, images, 0);
        try {
            bizMsg = imageClient.namecardDetect(request);
        } catch (AbstractImageException e) {
            e.printStackTrace();
        }
        return bizMsg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Saves the JPEG bytes to the temp path, decodes them back into a bitmap, scales it to the
     * preview size, and crops the part under the viewfinder rotated to portrait. The crop is shown
     * in iv_center. Any save or decode failure returns early and leaves the camera layout showing.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            mFilePath = getTempFile_time(mContext);
            File file = new File(mFilePath);
            // The fixed temp file is deleted and recreated so it holds only this capture. A failed
            // createNewFile is just printed, and FileOutputStream below will still try to create
            // the file.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                fos = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
                // On a write failure the layout is not switched, so the user stays on the capture
                // screen.
                return;
            }

            Bitmap original = null;
            FileInputStream in = null;
            try {
                in = new FileInputStream(file.getAbsolutePath());
                original = BitmapFactory.decodeStream(in);
                if (original != null) {
                    in.close();
                } else {
                    // A null decode means the bytes were not a readable image, so nothing is
                    // shown.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (original == null) {
                    return;
                }
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException ignored) { }
                }
            }
            // After this call the bitmap has the preview's dimensions. For example, a 4000x3000
            // JPEG with a 1920x1080 preview is scaled by 0.48 and 0.36 to 1920x1080, which puts it
            // in the same pixel space as the preview surface.
            Bitmap compressBitmap = resizeBitmap(original, PreviewWidth, PreviewHeight);
            //以下处理是为了截取
            Matrix matrix = new Matrix();
            // Applied inside createBitmap below, this turns the landscape camera frame upright,
            // matching the 90 degree display orientation set in initCamera.
            matrix.postRotate(90);
            Log.d("height",original.getHeight()+"===="+original.getWidth()+"====="+viewfinderView.getHeight()+"====="+viewfinderView.getWidth());
            // The bitmap is landscape while the screen is portrait, so the axes swap. The crop's x
            // comes from the vertical offset of the viewfinder's parent plus the toolbar height.
            // Its y comes from the gap between the viewfinder's right edge and the surface's right
            // edge. Its width and height come from the viewfinder's height and width.
            int left = ((View) viewfinderView.getParent()).getTop()+toolbar.getHeight();
            int top = suface.getWidth() - viewfinderView.getRight();
            int width = viewfinderView.getHeight();
            int height = viewfinderView.getWidth();
            int previewWidth = compressBitmap.getWidth();
            int previewHeight = compressBitmap.getHeight();
            int viewHeight = suface.getHeight();
            int viewWidth = suface.getWidth();
            // Converts screen pixels to bitmap pixels, and the same ratio scales both axes.
            // Example: a 1920-wide bitmap on a surface 1600 tall gives 1.2, so a viewfinder 500 px
            // tall becomes a crop 600 px wide.
            float widthRatio = previewWidth *1f/ viewHeight;
            // The scaled rectangle must lie inside compressBitmap, otherwise Bitmap.createBitmap
            // throws IllegalArgumentException.
            Bitmap corpBitmap = Bitmap.createBitmap(compressBitmap, (int) (left*widthRatio), (int) (top*widthRatio), (int) (width*widthRatio), (int) (height*widthRatio),matrix,false);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_center.getLayoutParams();
            // iv_center takes the viewfinder's size, so the crop appears exactly where the frame
            // was.
            params1.width= viewfinderView.getWidth();
            params1.height=viewfinderView.getHeight();
            iv_center.setLayoutParams(params1);
            iv_center.setImageBitmap(corpBitmap);
            // Switches to the review layout. The retake button switches back.
            flayout1.setVisibility(View.VISIBLE);
            rl_main.setVisibility(View.GONE);
        }
    };

    /**
     * oriHeight holds the bitmap's width and oriWidth its height, so the first size argument
     * becomes the output width and the second the output height. The last createBitmap argument
     * enables filtering while scaling.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int height, int width) {

        int oriHeight = bitmap.getWidth();
        int oriWidth = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleHeight = ((float) height / oriHeight);
        float scaleWidth = ((float) width / oriWidth);
        matrix.postScale(scaleHeight, scaleWidth);

        return Bitmap.createBitmap(bitmap, 0, 0, oriHeight, oriWidth, matrix, true);
    }

    /**
     * Camera sizes are landscape while the screen is portrait, so the screen height is compared
     * with a size's width throughout. The preview passes run in order, each only if the earlier
     * ones found nothing: an exact swapped match; the widest size whose ratio is within 0.02; the
     * closest ratio among sizes at least half the screen each way; and finally the widest size.
     * The picture size is then chosen to match the chosen preview.
     */
    private void initCamera() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int pwidth = metrics.widthPixels;
        int pheight = metrics.heightPixels;

        PicWidth = 0;
        PicHeight = 0;
        PreviewWidth = 0;
        PreviewHeight = 0;

        logs = "----initCamera  pwidth =" + pwidth + ", pheight =" + pheight +",img_want_w="+img_want_w+", img_want_h="+img_want_h +" -- previewsize :";

        Camera.Parameters  parameters = camera.getParameters();
        List<Camera.Size> pre = parameters.getSupportedPreviewSizes();
        for(Camera.Size  s: pre ){
            logs = logs + " pre.width =" + s.width + ", pre.height="+s.height;
        }
        logs = logs + "--- picsize :";


        for(Camera.Size  s: pre ){
            if ((pheight==s.width) && (pwidth==s.height)){
                PreviewWidth = s.width;
                PreviewHeight = s.height;
                break;
            }
        }

        //pwidth, pheight ---为保持宽高比，选择PreviewWidth ，符合条件宽度最大的分辨率
        float prate = pwidth *1f/pheight;
        if (PreviewWidth==0) {
            for (Camera.Size s : pre) {
                // Both sides compare short edge over long edge. A 1080x1920 screen gives prate
                // 0.5625, and a 1280x720 size matches exactly.
                if ((abs(s.height * 1f / s.width, prate) < 0.02) && (s.width > PreviewWidth)) {
                    PreviewWidth = s.width;
                    PreviewHeight = s.height;
                }
            }
        }
        //为保持宽高比，选择PreviewWidth ，最接近图像宽高比的分辨率
        if (PreviewWidth==0) {
            int pheight4 = pheight/2;
            int pwidth4 = pwidth/2;
            // Starting at 1 lets the first size with any difference below 1 take the lead. Later
            // sizes replace it only with a strictly smaller difference.
            float rate = 1f;
            for (Camera.Size s : pre) {
                if ((s.width >= pheight4) && (s.height >= pwidth4) && (rate > abs(s.height * 1f / s.width, prate))) {
                    rate = abs(s.height * 1f / s.width, prate);
                    PreviewWidth = s.width;
                    PreviewHeight = s.height;
                }else if (((s.width >= pheight4) && (s.height >= pwidth4)) && (rate == abs(s.height * 1f / s.width, prate))&&(s.width>PreviewWidth)) {
                    PreviewWidth = s.width;
                    PreviewHeight = s.height;
                }
            }
        }
        // Last resort: the first size is taken, then any later size at least as wide replaces it.
        // So the last of the widest sizes is kept.
        if (PreviewWidth==0) {
            for(Camera.Size s : pre){
                if (PreviewWidth == 0){
                    PreviewWidth = s.width;
                    PreviewHeight = s.height;
                }else if ((s.width >=PreviewWidth) ){
                    PreviewWidth = s.width;
                    PreviewHeight = s.height;
                    if ((s.height >=PreviewHeight) ){
                        PreviewWidth = s.width;
                        PreviewHeight = s.height;
                    }
                }
            }

        }

        // From here prate is the preview's own aspect, so the picture is matched to the preview
        // rather than to the screen.
        prate = PreviewHeight*1f/PreviewWidth;



        List<Camera.Size> pic = parameters.getSupportedPictureSizes();
        for(Camera.Size s: pic ){
            logs = logs + " pic.width =" + s.width + ", pic.height="+s.height;
        }
        boolean findex = false;
        // Picture passes run in order: an exact swapped screen match, then a size equal to the
        // preview, then the ratio-based passes below.
        for(Camera.Size  s: pic ){
            if ((pheight==s.width) && (pwidth==s.height)){
                PicWidth = s.width;
                PicHeight = s.height;
                findex = true;
                break;
            }
        }
        if (!findex){
            for(Camera.Size  s: pic ){
                if (PreviewWidth==s.width && PreviewHeight==s.height){
                    PicWidth = s.width;
                    PicHeight = s.height;
                    findex = true;
                    break;
                }
            }
        }
        // When the screen's long side exceeds the preview width, the lower bounds shrink to the
        // preview. Example: a 1080x2160 screen with a 1920x1080 preview requires pictures of at
        // least 1920x1080.
        if (pheight>PreviewWidth){
            pwidth = PreviewHeight; //照片宽度
            pheight = PreviewWidth; //照片高度
        }
        // Among sizes at least as large as the bounds with a ratio within 0.02, the one with the
        // smallest width wins.
        if (!findex){
            for(Camera.Size  s: pic ) {

                if ((s.width>=pheight) && (s.height >= pwidth) ){
                    if (abs(s.height*1f/s.width, prate)<0.02){
                        if (PicWidth==0) {
                            PicWidth = s.width;
                            PicHeight = s.height;
                        }else if (s.width < PicWidth) {
                            PicWidth = s.width;
                            PicHeight = s.height;
                        }
                    }
                }
            }
        }
        // Same search with the ratio tolerance relaxed to 0.03. It runs only when no picture size
        // has been chosen yet.
        if (PicWidth==0){
            for(Camera.Size  s: pic ) {
                if ((s.width>=pheight) && (s.height >= pwidth) ){
                    if (abs(s.height*1f/s.width, prate)<0.03){
                        if (PicWidth==0) {
                            PicWidth = s.width;
                            PicHeight = s.height;
                        }else if (s.width < PicWidth){
                            PicWidth = s.width;
                            PicHeight = s.height;
                        }
                    }
                }
            }
        }

        logs = logs + "set PreviewWidth =" + PreviewWidth+ ", PreviewHeight=" + PreviewHeight+ ",PicWidth="+PicWidth+",PicHeight="+PicHeight;

        // Sizes are written only when a preview size was found. Otherwise the camera keeps its
        // current sizes.
        if (PreviewWidth>0) {
            parameters.setPreviewSize(PreviewWidth, PreviewHeight);
            Log.d("height",suface.getHeight()+"");
            parameters.setPictureSize(PicWidth, PicHeight);
        }

        // Continuous-picture focus is set only if the device lists it. Otherwise the default focus
        // mode stays.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if(focusModes != null && focusModes.size() > 0){
            boolean findfocus = false;
            for(String modes : focusModes) {
                if (modes.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    findfocus = true;
                    break;
                }
            }

            if (findfocus){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                logs = logs+ " focusmode = FOCUS_MODE_CONTINUOUS_PICTURE";
            }
        }

        parameters.setPictureFormat(ImageFormat.JPEG);

        setCameraParamenters(parameters, pre, pic);

        // The preview starts only after the parameters are applied, because sizes set on a running
        // preview are not guaranteed to take effect.
        camera.startPreview();
        camera.setDisplayOrientation(90);//预览moviesurface 旋转90
        camera.cancelAutoFocus();
    }

    /**
     * If the device rejects the chosen sizes, the last entry of each supported list is used
     * instead. A second rejection is not caught and propagates out of initCamera.
     */
    private void setCameraParamenters(Camera.Parameters parameters,List<Camera.Size> pstart,List<Camera.Size> pend){
        try{
            camera.setParameters(parameters);
        } catch (RuntimeException exception) {
            PreviewWidth = pstart.get(pstart.size()-1).width;
            PreviewHeight = pstart.get(pstart.size()-1).height;
            PicWidth = pend.get(pend.size()-1).width;
            PicHeight = pend.get(pend.size()-1).height;

            parameters.setPreviewSize(PreviewWidth, PreviewHeight);
            parameters.setPictureSize(PicWidth, PicHeight);
            camera.setParameters(parameters);
            logs = logs +  ", Exception e = " + exception;
        }
    }

    /**
     * Attaches the preview surface, then posts initCamera to this thread's looper so it runs after
     * the current callback returns. A null camera or holder shows a toast and closes the screen.
     * An IOException from setPreviewDisplay is printed and initCamera is not posted.
     */
    private void setStartPreview(Camera camera, SurfaceHolder holder) {
        try {
            if (camera == null) {
                ToastUtil.showToast(mContext, R.string.disable_camera);
                finish();
                return;
            }
            if (holder == null) {
                ToastUtil.showToast(mContext, R.string.disable_camera);
                finish();
                return;
            }
            camera.setPreviewDisplay(holder);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initCamera();
                }
            });
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the camera only when none is held. The preview starts here only if the surface holder
     * already exists; otherwise surfaceCreated starts it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null) {
            camera = getCamera();
            if (mHolder != null) {
                setStartPreview(camera, mHolder);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 相机资源释放
        releaseCamera();
    }

    /**
     * Returns the field as it stands when request() returns. The grant callback also assigns the
     * field directly after opening the camera. Any exception while requesting leaves camera null.
     */
    private Camera getCamera() {
        try{
            PermissionReq.with(this).permissions("android.permission.CAMERA").result(new PermissionResult() {
                @Override
                public void onGranted() {
                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();
                    camera.setParameters(parameters);
                }

                @Override
                public void onDenied() {

                }
            }).request();
        }catch (Exception e){
            camera = null;
            e.printStackTrace();
        }
        return  camera;
    }

    /**
     * Clears the preview callback, stops and releases the camera, then nulls the field. That makes
     * repeated calls no-ops and lets onResume open the camera again.
     */
    private void releaseCamera(){
        if(camera != null){
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Both appear only in initCamera's log text.
     */
    private int img_want_w,  img_want_h;
    @Override
    protected void findView() {
        iv_capture = (ImageView) findViewById(R.id.iv_capture);
        iv_capture.setOnClickListener(this);
        verticalTextView = (VerticalTextView) this.findViewById(R.id.verticaltext);
        viewfinderView = (ViewfinderView_new) findViewById(R.id.viewfinder_view);
        suface = (SurfaceView) findViewById(R.id.preview_view);
        flayout1 = (RelativeLayout) findViewById(R.id.flayout1);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        rl_main = (RelativeLayout) findViewById(R.id.rv_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mVerticaltext2 = (VerticalTextView) findViewById(R.id.verticaltext2);
        mTvCp = (TextView) findViewById(R.id.tv_cp);
        mTvCp.setOnClickListener(this);
        mTvUse = (TextView) findViewById(R.id.tv_use);
        mTvUse.setOnClickListener(this);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        // Registering here means surfaceCreated starts the preview and surfaceDestroyed releases
        // the camera.
        mHolder = suface.getHolder();
        mHolder.addCallback(this);
        suface.setFocusable(true);
    }

    @Override
    protected void setStatusBar() {
        // 系统版本大于等于6.0
        if (Build.VERSION.SDK_INT >= 23){
            // Applies only on API 23 and above, where a black status bar is set along with the
            // flags returned by setStatusBarDarkFont.
            getWindow().setStatusBarColor(Color.BLACK);
            int status_bar_dark_font_color = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE,false);
            getWindow().getDecorView().setSystemUiVisibility(status_bar_dark_font_color);
        }
    }

    @Override
    protected void getExras() {
        // Both extras are forwarded unchanged to CRMActivity when recognition succeeds.
        categroy = mIntent.getStringExtra("category");
        companyinfo= mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses the mHolder field, which is the same holder this SurfaceView passes in.
        setStartPreview(camera,mHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
    /**
     * The file name is appended directly to the path, so a separator between them depends on how
     * FileUtil.getMyFilesPath ends. Each capture reuses the same name and overwrites the previous
     * photo.
     */
    private String getTempFile_time(Context context)
    {
        String path = FileUtil.getMyFilesPath(context);
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
            Log.d(TAG, "Created directory");
        }
        return path + "temp2.jpeg";
    }
    /**
     * Looks up the platform's status_bar_height dimension and returns its pixel size, or 0 if the
     * resource is missing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Absolute difference of two floats. For example, abs(0.5625f, 0.5f) gives 0.0625, which fails
     * the 0.02 ratio test in initCamera.
     */
    private float abs(float x1, float x2){
        return x1 > x2 ? (x1 - x2): (x2 - x1);
    }
}
