/*
 * Runs a full-screen portrait camera screen that shows a live preview under a check-in stamp
 * (time, date with weekday, nickname), takes one photo, shows it for review and returns the saved
 * image path as the activity result. surfaceCreated calls setStartPreview, which attaches the
 * surface and runs initCamera; initCamera picks preview and picture sizes, measures the frame and
 * bar heights and enables shooting. The shutter calls takePicture with mPictureCallback, which
 * writes the JPEG to a temp file, decodes it downsampled, crops and rotates it to the framed area
 * and shows it under a second stamp. The confirm button then saves a screenshot of the shoot
 * layout as a JPEG. initCamera must run before a shot, because the callback and getbitmp read the
 * size fields, pheight and crop heights it sets.
 */
package org.lanvavo.dingwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingHandlerThread;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * Registered as its own SurfaceHolder callback, so the preview starts only once the surface exists
 * and the camera is released when the surface goes away.
 */
public class CustomActivity extends BaseActivity implements SurfaceHolder.Callback {

    TextView finishbtn;
    TextView okbtn;

    /**
     * Set only by the confirm handler to the JPEG it writes; its absolute path is the "picPath"
     * extra of the result.
     */
    File file;
    /**
     * Pixel heights of the top and bottom bars, read in initCamera with 35dp and 80dp fallbacks.
     * They are the crop offsets along the long side of the photo: top_height for the back camera,
     * bottom_height for the front camera.
     */
    int top_height;
    int bottom_height;
    View top_layout;
    View bottom_layout;
    /**
     * Fetched fresh on each flash tap, so it does not carry other parameter changes between taps.
     */
    Camera.Parameters parameters;
    View takephotolayout;
    ImageView takephoto;
    TextView canclebtn;
    TextView flashstatus;
    FrameLayout shootfralayout;
    ImageView shootimage;
    View showoiclayout;
    ImageView flashPic;
    ImageView changeCamera;
    /**
     * The first three fields stamp the live preview; the fields ending in 2 stamp the captured
     * image under review.
     */
    TextView qd_time, qd_year, qd_name,
            qd_time2, qd_year2, qd_name2;
    /**
     * Computed once in onCreate, so both stamps show when the screen opened, not when the shutter
     * was pressed.
     */
    String time_year, time_hour, mWay; //签到 时间
    String nickname;

    String model; //机型
    FrameLayout shootlayout;
    /**
     * Diagnostic text. initCamera resets it, and the size code appends to it. It is written out
     * through DingHandlerThread.write_file_camera only when the computed crop values look
     * unusable.
     */
    String logs = "";

    SurfaceView suface;
    private SurfaceHolder mHolder;
    Camera camera;
    int cameraPosition = 0;//0代表后置摄像头，1代表前置摄像头

    /**
     * 记录是拍照灯光现在的模式 0代表自动，1代表一直打开，2代表关闭
     */
    int flashMode = 0;

    @Override
    protected void findView() {
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getExras() {
        nickname = mIntent.getStringExtra("nickName");
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, otherwise the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom);

        super.onCreate(savedInstanceState);

        Window _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        // Hides the navigation bar through both the window attributes and the decor view flags.
        // SYSTEM_UI_FLAG_IMMERSIVE keeps it hidden until the user swipes it back.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        _window.setAttributes(params);
        View decorView = _window.getDecorView();
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(flag);

        // One Date instance feeds the date, the time and the weekday, so all three describe the
        // same moment.
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        time_year = sdf.format(dt);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        time_hour = sdf2.format(dt);

        Calendar cal = Calendar.getInstance();
        // The weekday uses the same moment and the device's default zone as the date and time
        // strings above. Calendar numbers Sunday as 1 through Saturday as 7, and the character is
        // appended to "星期".
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(dt);
        mWay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        // Maps Calendar's weekday number to the Chinese day character. For example, a Wednesday
        // gives DAY_OF_WEEK 4, so mWay becomes "三" and the stamp reads "星期三".
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }


        // Only the callback is registered here. setPreviewDisplay needs a live surface, so the
        // preview is started later from surfaceCreated.
        suface = (SurfaceView) this
                .findViewById(R.id.surface);
        mHolder = suface.getHolder();
        mHolder.addCallback(this);
        suface.setFocusable(true);

        shootfralayout = (FrameLayout) findViewById(R.id.shootfralayout);

        takephoto = (ImageView) findViewById(R.id.takephoto);
        finishbtn = (TextView) findViewById(R.id.finishb);
        okbtn = (TextView) findViewById(R.id.okb);
        canclebtn = (TextView) findViewById(R.id.canclebtn);

        takephotolayout = findViewById(R.id.takephotolayout);
        showoiclayout = findViewById(R.id.showoiclayout);
        shootlayout = (FrameLayout) findViewById(R.id.shootlayout);

        shootimage = (ImageView) findViewById(R.id.shootimage);

        top_layout = findViewById(R.id.top_layout);
        bottom_layout = findViewById(R.id.bottom_layout);

        flashPic = (ImageView) findViewById(R.id.flashpic);
        flashstatus = (TextView) findViewById(R.id.flashstatus);
        changeCamera = (ImageView) findViewById(R.id.changeCamera);

        qd_time = (TextView) findViewById(R.id.qd_time);
        qd_year = (TextView) findViewById(R.id.qd_year);
        qd_name = (TextView) findViewById(R.id.qd_name);

        qd_time2 = (TextView) findViewById(R.id.qd_time2);
        qd_year2 = (TextView) findViewById(R.id.qd_year2);
        qd_name2 = (TextView) findViewById(R.id.qd_name2);

        qd_time.setText(time_hour);
        qd_year.setText(time_year + "星期" + mWay);
        qd_name.setText(nickname);

        //切换前后摄像头
        changeCamera.setOnClickListener(new OnClickListener() {

            // Scans camera ids for the first one facing the other way. If none exists, the loop
            // ends and the current camera stays open. When one is found, cameraPosition is flipped
            // before setStartPreview, and initCamera recomputes every size for the new device.
            public void onClick(View v) {


                int cameraCount = 0;
                CameraInfo cameraInfo = new CameraInfo();
                cameraCount = Camera.getNumberOfCameras();

                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraPosition == 1) {
                        //现在是前置，变更为后置
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {//代表摄像机的方向
                            // The old device is stopped and released before Camera.open(i).
                            // Opening a camera that is still held by someone makes Camera.open
                            // throw.
                            camera.stopPreview();//停掉原来摄像头的预览
                            camera.release();//释放资源
                            camera = null;//取消原来摄像头
                            camera = Camera.open(i);//打开当前选中的摄像头
                            cameraPosition = 0;
                            setStartPreview(camera, mHolder);


                            break;
                        }
                    } else {
                        //现在是后置， 变更为前置
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//代表摄像机的方向
                            camera.stopPreview();//停掉原来摄像头的预览
                            camera.release();//释放资源
                            camera = null;//取消原来摄像头
                            camera = Camera.open(i);//打开当前选中的摄像头
                            cameraPosition = 1;

                            setStartPreview(camera, mHolder);

                            break;
                        }
                    }

                }
            }
        });

//		改变灯光
        flashPic.setOnClickListener(new OnClickListener() {

            // Cycles the flash through auto, on and off. For example, flashMode 2 plus 1 gives 3,
            // which wraps to 0 and selects auto. A rejected setParameters is swallowed, so the
            // label can change even when the camera kept its old mode.
            public void onClick(View v) {
                parameters = camera.getParameters();


                flashMode = flashMode + 1;
                if (flashMode == 3) {
                    flashMode = 0;
                }

                if (flashMode == 0) {

                    parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
                    flashstatus.setText("自动");
                } else if (flashMode == 1) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                    flashstatus.setText("打开");
                }

                if (flashMode == 2) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    flashstatus.setText("关闭");
                }

                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {

                }

            }
        });

//		取消拍照
        finishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

//		拍照完成提交
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The saved file is a screenshot of shootlayout (the reviewed image plus the second
               // stamp), not the raw camera JPEG. It is compressed at quality 80.
               Bitmap bitmap = getScreenPhoto(shootlayout);

                file = new File(FileUtil.getMyFilesPath(mContext) + getPhotoFileName());
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // The path is returned only when writing succeeded.
                Intent intent = new Intent();
                intent.putExtra("picPath", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

//		取消本张照片，重新开始相机
        canclebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting through setStartPreview reruns initCamera, which also sets
                // safeToTakePicture back to true. Then the shooting controls are shown again.
                setStartPreview(camera, mHolder);
                showoiclayout.setVisibility(View.GONE);
                takephotolayout.setVisibility(View.VISIBLE);
                takephoto.setVisibility(View.VISIBLE);
            }
        });

        takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops a second takePicture before the first callback has run. It
                // becomes true again at the end of onPictureTaken and in initCamera.
                if (safeToTakePicture) {
                    takephoto.setVisibility(View.INVISIBLE);
                    camera.takePicture(null, null, mPictureCallback);
                    safeToTakePicture = false;
                }

            }
        });
    }

    /**
     * Builds the name from the literal IMG and the current local date and time to the second, with
     * the .jpg extension.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Renders the view into its drawing cache and takes a bitmap sized to the view's current width
     * and height from it. The cache is then destroyed so it is not kept alive.
     */
    public Bitmap getScreenPhoto(FrameLayout view) {
        // 打开图像缓存
        view.setDrawingCacheEnabled(true);

        // 得到可视组件的截图
        view.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(),0,0,view.getWidth(),view.getHeight());

        // 销毁缓存信息
        view.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Handles each captured JPEG. Back-camera shots go through getbitmp, rotated by 90 with the
     * crop starting at top_height. Front-camera shots are mirrored, rotated and cropped here
     * starting at bottom_height, with the extra notfit trim. The review layout replaces the
     * shooting layout before decoding.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The temp name is fixed, so each shot replaces the previous one.
            String fileName = getTempFile_time(mContext);//临时存放照片的路径

            File destFile = new File(fileName);
            // The old temp file is removed first, so the write below starts from an empty file.
            if (destFile.exists()) {//如果有这个文件的话。
                destFile.delete();
            }
            File pictureFile = new File(fileName);

            if (!pictureFile.exists()) {
                try {
                    pictureFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The layouts are swapped before decoding, so the review screen appears even if
            // decoding throws a caught IOException below.
            showoiclayout.setVisibility(View.VISIBLE);
            takephotolayout.setVisibility(View.GONE);
            try {
                //将相片 写到手机上边的fileName对应的文件
                FileOutputStream output = new FileOutputStream(pictureFile);
                output.write(data);
                output.close();

                if ((cameraPosition == 0)) { //后置摄像头
                    Bitmap bm = getbitmp(fileName, 90);
                    shootimage.setImageBitmap(bm);
                }

                if (cameraPosition == 1) {  //如果是前置摄像头的话，需要水平翻转后旋转90度
                    BitmapFactory.Options bFactoryOptions = new BitmapFactory.Options();

                    //其中0 or 1为原始图片,2为1/4,4为1/16...
                    int scale = 1;
                    // Chooses a downsample factor from the picture-to-preview width ratio. For
                    // example, 3264/1280 = 2.55 gives (int)(3.05) = 3, which the decoder applies
                    // as 2. 1920/1280 = 1.5 gives 2, and 1440/1280 = 1.125 keeps 1.
                    if (PicWidth > PreviewWidth) {
                        float scaler = ((float) PicWidth) / PreviewWidth;
                        if (scaler > 2f) {
                            scale = (int) (scaler + 0.5f);
                        } else if (scaler > 1.2f) {
                            scale = 2;
                        }
                    }
                    bFactoryOptions.inSampleSize = scale;
                    bFactoryOptions.inJustDecodeBounds = false;

                    //得到这个图片
                    FileInputStream f = new FileInputStream(pictureFile.getAbsolutePath());
                    Bitmap bp = BitmapFactory.decodeStream(f, null, bFactoryOptions);

                    // Returning here skips the second stamp and the reset of safeToTakePicture.
                    // The shutter is then re-enabled only when canclebtn restarts the preview
                    // through initCamera.
                    if (bp == null) {
                        return;
                    }
                    f.close();

                    // With inJustDecodeBounds false, outWidth and outHeight hold the size of the
                    // decoded, already downsampled bitmap.
                    int real_w = bFactoryOptions.outWidth;
                    int real_h = bFactoryOptions.outHeight;

                    logs += " getbitmp PicWidth =" + PicWidth
                            + ", PreviewWidth=" + PreviewWidth + ", inSampleSize=" + scale
                            + ",real_w=" + real_w + ",real_h=" + real_h
                            + ",bottom_height=" + bottom_height + ",img_want_h=" + img_want_h
                            + "\n";

                    Matrix matrix = new Matrix();
                    // The order matters: mirror across the vertical axis first, then rotate by 90,
                    // so the front shot appears as seen on screen and upright in portrait.
                    matrix.setScale(-1, 1);//前置需要水平翻转
                    matrix.postRotate(90);

                    // dh is where the crop window starts along real_w, the long side that becomes
                    // vertical after rotation. h is the frame height in view pixels.
                    int dh = bottom_height;
                    int h = img_want_h;

                    // Converts view pixels into decoded-bitmap pixels: the decoded long side over
                    // the preview layout height. With PicWidth 3840, scale 2 and pheight 1920 the
                    // rate is 1, so the window is used as is. With PicWidth 4000 the rate is about
                    // 1.04. The decoder applies inSampleSize as a power of two, so the rate is
                    // taken from real_w, the true decoded width.
                    float rate = (real_w * 1.0f) / pheight;//拍照图片与预览的比例
                    if (rate != 1.0f) { //比例不一致时按比例换算

                        h = (int) (h * rate);
                        dh = (int) (dh * rate);
                    }

                    if (dh + h > real_w) {

                        float rate_real = real_w * 1.0f / pheight;
                        h = (int) (h * rate_real);
                        dh = (int) (dh * rate_real);
                    }

                    int y = 0;
                    int cropHeight = real_h;

                    // When initCamera could only match the picture ratio loosely, scaleheight of
                    // real_h is trimmed from each side of the short edge. For example, with 0.125
                    // and real_h 1200, y is 150 and cropHeight is 900.
                    if (notfit) { //需要裁剪
                        y = (int) (real_h * scaleheight);
                        cropHeight = real_h - 2 * y;
                    }

                    // Dumps the collected size log when the crop would be empty or would run past
                    // the decoded width.
                    if (h <= 0 || real_h <= 0 || (dh + h > real_w)) {

                        log_w("mPictureCallback logs =" + logs);
                        DingHandlerThread.write_file_camera(logs);
                    }


                    // Bitmap.createBitmap would reject this window anyway. Throwing here puts dh,
                    // h and real_w into the message.
                    if (dh + h > real_w) {
                        throw new IllegalArgumentException("dw =" + dh + ", w= " + h + ",real_w=" + real_w);
                    }

                    Bitmap cropped = Bitmap.createBitmap(bp, dh, y, h, cropHeight, matrix, false);


                    shootimage.setImageBitmap(cropped);

                    // The full-size decode is freed once the cropped bitmap has been made from it.
                    bp.recycle();
                }

                // The review stamp reuses the strings computed in onCreate.
                qd_time2.setText(time_hour);
                qd_year2.setText(time_year + "星期" + mWay);
                qd_name2.setText(nickname);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Re-enables shooting after success and after a caught IO failure alike.
            safeToTakePicture = true;
        }
    };

    /**
     * Decodes the temp JPEG with the same downsampling as the callback and rotates it by degree.
     * It keeps a window of img_want_h (scaled into bitmap pixels) starting at top_height along the
     * long side, at full height and with no notfit trim. For example, real_w 1920, real_h 1080,
     * pheight 1920, top_height 105 and img_want_h 1500 keep x 105 to 1605, which gives a 1080 by
     * 1500 bitmap after rotation.
     */
    public Bitmap getbitmp(String fileName, float degree) throws IOException {
        // img_want_h stays 0 when initCamera ran before the frame was measured, so it is measured
        // again here.
        if (img_want_h == 0) {
            img_want_w = shootfralayout.getWidth();
            img_want_h = shootfralayout.getHeight();
        }

        BitmapFactory.Options bFactoryOptions = new BitmapFactory.Options();

        //其中0 or 1为原始图片,2为1/4,4为1/16...
        int scale = 1;
        if (PicWidth > PreviewWidth) {
            float scaler = ((float) PicWidth) / PreviewWidth;
            if (scaler > 2f) {
                scale = (int) (scaler + 0.5f);
            } else if (scaler > 1.2f) {
                scale = 2;
            }
        }
        logs += " getbitmp PicWidth =" + PicWidth + ", PreviewWidth=" + PreviewWidth + ", inSampleSize=" + scale + "\n";
        bFactoryOptions.inSampleSize = scale;
        bFactoryOptions.inJustDecodeBounds = false;

        //得到这个图片
        FileInputStream f = new FileInputStream(fileName);
        Bitmap bp = BitmapFactory.decodeStream(f, null, bFactoryOptions);

        // A null result reaches shootimage.setImageBitmap, which then shows no image.
        if (bp == null) {
            return null;
        }
        f.close();
        //按指定角度旋转图片
        Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
        matrix.postRotate(degree);

        int real_w = bFactoryOptions.outWidth;
        int real_h = bFactoryOptions.outHeight;

        int h = img_want_h;
        int dh = top_height;


        // The rate uses real_w, the decoded width, since the decoder applies inSampleSize as a
        // power of two.
        float rate = real_w * 1.0f / pheight;//拍照图片与预览的比例

        if (rate != 1.0f) { //比例不一致时按比例换算

            h = (int) (h * rate);
            dh = (int) (dh * rate);
        }
        if (dh + h > real_w) {

            float rate_real = real_w * 1.0f / pheight;
            h = (int) (h * rate_real);
            dh = (int) (dh * rate_real);
        }

        // A non-positive window height means the frame size was still unknown. The size log is
        // written out for diagnosis.
        if (h <= 0) {

            DingHandlerThread.write_file_camera(logs);
        }

        if (dh + h > real_w) {
            throw new IllegalArgumentException("dh =" + dh + ", h= " + h + ",real_h=" + real_w);
        }


        Bitmap cropped = Bitmap.createBitmap(bp, dh, 0, h, real_h, matrix, false);

        bp.recycle();
        return cropped;
    }

    @Override
    protected boolean onKeyBack() {
        return false;  //是否屏蔽返回按钮
    }

    @Override
    protected boolean onKeyMenu() {
        return false;  //是否屏蔽Menu按钮
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The no-argument Camera.open opens the first back-facing camera, so cameraPosition is
        // reset to 0 to match it.
        if (camera == null) {
            camera = getCamera();
            cameraPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the device for other apps. onResume reopens it because the
        // field is null again.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * Opens the default camera and reapplies its own parameters as a check. Any failure yields
     * null, which setStartPreview turns into a toast and finish.
     */
    private Camera getCamera() {
        Camera camera;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);

        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Chosen sizes in the sensor's landscape terms, so the Width values are compared with the
     * portrait view height pheight. All four are reset at the start of each initCamera.
     */
    private int PreviewWidth = 0;
    private int PreviewHeight = 0;
    private int PicWidth = 0;
    private int PicHeight = 0;
    boolean isEqual = false;
    float margin = 10f;
    int counter = 0;
    /**
     * Height of takephotolayout at the last initCamera. It is the denominator of the rate that
     * maps view pixels to decoded-bitmap pixels.
     */
    int pheight;

    /**
     * Size of shootfralayout, the framed area a photo is cropped to.
     */
    private int img_want_w;
    private int img_want_h;

    /**
     * Sets the preview size in up to four passes and the picture size in up to five, each pass
     * running only if the previous ones found nothing. Then it applies focus and format, sets the
     * parameters and starts the preview in portrait orientation.
     */
    private void initCamera() {
        PicWidth = 0;
        PicHeight = 0;
        PreviewWidth = 0;
        PreviewHeight = 0;
        int pwidth = takephotolayout.getWidth();
        pheight = takephotolayout.getHeight();

        // Layout may not be measured yet and report 0. In that case the frame size is read again
        // 200 ms later, in time for the crop math at capture.
        if (img_want_w == 0) {
            img_want_w = shootfralayout.getWidth();
            img_want_h = shootfralayout.getHeight();
        }
        if (!(img_want_w != 0 && img_want_h != 0)) {
            shootfralayout.postDelayed(new Runnable() {
                @Override
                public void run() {


                    img_want_w = shootfralayout.getWidth();
                    img_want_h = shootfralayout.getHeight();
                }
            }, 200);
        }

        logs = "----initCamera  pwidth =" + pwidth + ", pheight =" + pheight
                + ",img_want_w=" + img_want_w + ", img_want_h=" + img_want_h + " -- previewsize :";

        // Bar heights are measured once and fall back to 35dp and 80dp when layout still reports
        // 0.
        if (top_height == 0 || bottom_height == 0) {
            top_height = top_layout.getHeight();
            bottom_height = bottom_layout.getHeight();
        }

        if (top_height == 0) {
            top_height = BaseUtil.dip2px(mContext, 35);
        }

        if (bottom_height == 0) {
            bottom_height = BaseUtil.dip2px(mContext, 80);
        }

        Camera.Parameters params = camera.getParameters();


        // 记录支持的预览尺寸
        List<Camera.Size> spreview = params.getSupportedPreviewSizes();
        for (Size pre : spreview) {
            logs = logs + " pre.width =" + pre.width + ", pre.height=" + pre.height;
        }

        boolean isset = false;
        boolean isset2 = false;
        logs += "--- picsize :";
        // Preview pass 1 wants an exact screen match. For example, a 1080 by 1920 view matches the
        // 1920x1080 preview size.
        for (Size pre : spreview) {
            // 预览图片大小和屏幕大小一致才可以
            if (pheight == pre.width && pwidth == pre.height) {
                PreviewWidth = pre.width;
                PreviewHeight = pre.height;
                isset = true;
                break;
            }
        }
        float txsize = (float) pwidth / pheight;


        // Preview pass 2 takes the widest size whose short-to-long ratio is within 0.02 of the
        // view's. For example, 1080/1920 = 0.5625, which 1280x720 matches exactly.
        if (PreviewWidth == 0) {

            for (Size pre : spreview) {
                float txs1 = (float) (pre.height) / pre.width;
                if (abs(txs1, txsize) < 0.02 && pre.width > PreviewWidth) {

                    PreviewWidth = pre.width;
                    PreviewHeight = pre.height;
                }
            }
        }


        // Preview pass 3 requires at least half the view size on each side and takes the closest
        // ratio, with ties going to the wider size. Because advance starts at 1, a difference of 1
        // or more is never picked. isset2 is set even if nothing qualifies.
        if (PreviewWidth == 0) {
            int lowPreW = pheight / 2;
            int lowPreH = pwidth / 2;
            float advance = 1;

            for (Size pre : spreview) {
                if (pre.width >= lowPreW && pre.height >= lowPreH) {

                    float txs1 = (float) (pre.height) / (float) pre.width;
                    float detal = abs(txs1, txsize);
                    if (detal < advance) {
                        PreviewWidth = pre.width;
                        PreviewHeight = pre.height;
                        advance = detal;
                    } else if (detal == advance && pre.width > PreviewWidth) {

                        PreviewWidth = pre.width;
                        PreviewHeight = pre.height;
                    }


                }

            }
            isset2 = true;
        }

        // Preview pass 4 takes the widest size the camera lists.
        if (PreviewWidth == 0) {
            for (Size pre : spreview) {
                if (PreviewWidth == 0) {
                    PreviewWidth = pre.width;
                    PreviewHeight = pre.height;
                } else {
                    if (pre.width > PreviewWidth) {
                        PreviewWidth = pre.width;
                        PreviewHeight = pre.height;
                    }
                }
            }
        }


        // Resizes the surface so the part of the preview matching the frame ratio lines up with
        // the frame. For example, a 1080 by 1500 frame with a 1920x1080 preview gives preH 1500,
        // diff 210 and scale 1. The surface becomes 1080 by 1920, shifted up 210 px from 35dp.
        if (isset2) { //没有找到预览的分辨率 就修改布局
            float rate = (img_want_h * 1.0f) / img_want_w;

            float preH = (rate * PreviewHeight);
            float diff = (PreviewWidth - preH) / (2.0f);
            float scale = 1.0f * img_want_w / PreviewHeight;


            int topMargin = BaseUtil.dip2px(mappContext, 35) - (int) (diff * scale);//这边top的高度


            FrameLayout.LayoutParams layout_param = (FrameLayout.LayoutParams) suface.getLayoutParams();
            layout_param.topMargin = topMargin;
            layout_param.width = img_want_w;
            layout_param.height = (int) (PreviewWidth * scale);

            layout_param.gravity = Gravity.TOP;

            suface.setLayoutParams(layout_param);
        }


        // The short-to-long ratio of the chosen preview; picture sizes are matched against it.
        float target_rate = 1.0f * PreviewHeight / PreviewWidth;


        List<Size> sizesp = params.getSupportedPictureSizes();
        for (Size pre : sizesp) {
            logs = logs + " pic.width =" + pre.width + ", pic.height=" + pre.height;
        }
        isset = false;
        //根据屏幕|实际view匹配图片大小

        for (Size pre : sizesp) {    //预览图片大小和屏幕大小一致才可以

            // Picture pass 1 wants an exact screen match, and pass 2 wants a size equal to the
            // preview.
            if (pheight == pre.width && pwidth == pre.height) {
                PicWidth = pre.width;
                PicHeight = pre.height;
                isset = true;
                break;
            }
        }

        if (!isset) {
            for (Size pre : sizesp) {    //图片大小和预览大小一致

                if (PreviewWidth == pre.width && PreviewHeight == pre.height) {
                    PicWidth = pre.width;
                    PicHeight = pre.height;
                    isset = true;
                    break;
                }
            }

        }


        // Lower bounds for the later passes: the view size, or the preview size when the preview
        // is shorter than the view.
        int lowPicW = pheight;
        int lowPicH = pwidth;
        if (PreviewWidth < pheight) {
            lowPicW = PreviewWidth;
            lowPicH = PreviewHeight;
        }


        // Picture passes 3 and 4 take the smallest size above the bounds whose ratio is within
        // 0.02, or failing that within 0.03, of the preview ratio.
        if (!isset) {

            for (Size pre : sizesp) {    //根据预览的大小来获取宽高比是否一致
                float txs1 = (float) (pre.height) / pre.width;
                if (pre.width >= lowPicW && pre.height >= lowPicH &&
                        abs(txs1, target_rate) < 0.02) {
                    if (PicWidth == 0) {
                        PicWidth = pre.width;
                        PicHeight = pre.height;
                    } else {
                        if (pre.width < PicWidth) {
                            PicWidth = pre.width;
                            PicHeight = pre.height;
                        }
                    }
                }
            }
        }


        if (PicWidth == 0) {
            for (Size pre : sizesp) {
                //根据屏幕|实际view比例|预览|匹配图片大小
                float txs1 = (float) (pre.height) / pre.width;
                if (pre.width >= lowPicW && pre.height >= lowPicH &&
                        abs(txs1, target_rate) < 0.03) {
                    if (PicWidth == 0) {
                        PicWidth = pre.width;
                        PicHeight = pre.height;
                    } else {
                        if (pre.width < PicWidth) {
                            PicWidth = pre.width;
                            PicHeight = pre.height;
                        }
                    }
                }

            }

        }

        // Picture pass 5 takes the closest ratio above the bounds and records the trim. notfit is
        // cleared whenever an earlier pass chose the size.
        if (PicWidth == 0) {
            //根据屏幕|实际view比例|匹配图片大小

            float advance = 1;
            for (Size pre : sizesp) {
                if (pre.width >= lowPicW && pre.height >= lowPicH) {
                    float txs1 = (float) (pre.height) / pre.width;
                    float detal = abs(txs1, target_rate);

                    if (detal < advance) {
                        PicWidth = pre.width;
                        PicHeight = pre.height;
                        notfit = true;
                        if (txs1 > target_rate) {
                            // The trim is the share of the short edge to cut from each side. For
                            // example, a 1600x1200 picture (0.75) against 0.5625 gives 0.1875/1.5
                            // = 0.125. That leaves 900 of 1200, and 900/1600 = 0.5625. A narrower
                            // picture is not trimmed.
                            scaleheight = (txs1 - target_rate) / (2 * txs1);
                        } else {
                            scaleheight = 0;
                        }

                        advance = detal;
                    }

                }
            }

        } else {
            notfit = false;
        }

        logs += "set PreviewWidth =" + PreviewWidth + ", PreviewHeight=" + PreviewHeight
                + ",PicWidth=" + PicWidth + ",PicHeight=" + PicHeight;
        if (PreviewWidth > 0) {
            params.setPreviewSize(PreviewWidth, PreviewHeight);
            params.setPictureSize(PicWidth, PicHeight);
        }

        // Continuous-picture focus is used only when the camera lists it among its focus modes.
        boolean isContinous = false;
        List<String> focusmodels = params.getSupportedFocusModes();
        if (!(focusmodels == null || focusmodels.size() <= 0)) {
            for (String model : focusmodels) {

                if (model.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    isContinous = true;
                    break;
                }
            }

            if (isContinous) { //开启连续聚焦
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                logs += " focusmode = FOCUS_MODE_CONTINUOUS_PICTURE";
            }

        }
        params.setPictureFormat(ImageFormat.JPEG);//设置照片格式为JPEG

        setCameraParamenters(params, spreview, sizesp);

        // setDisplayOrientation rotates only the on-screen preview, not the JPEG bytes. This is
        // why the capture paths rotate the bitmap themselves.
        camera.startPreview();
        camera.setDisplayOrientation(90);
        camera.cancelAutoFocus();//取消自动对焦
        // Shooting is enabled only after the preview has started.
        safeToTakePicture = true;

    }

    /**
     * Applies the chosen sizes. If the camera rejects them, it retries with the last entries of
     * the preview and picture size lists. A second failure propagates out through initCamera and
     * setStartPreview, which catches only IOException.
     */
    private void setCameraParamenters(Camera.Parameters params, List<Size> spreview, List<Size> sizesp) {
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
//			设置失败时退回到支持列表中的最后一个尺寸


            PreviewWidth = spreview.get(spreview.size() - 1).width;
            PreviewHeight = spreview.get(spreview.size() - 1).height;
            PicWidth = sizesp.get(sizesp.size() - 1).width;
            PicHeight = sizesp.get(sizesp.size() - 1).height;
            params.setPreviewSize(PreviewWidth, PreviewHeight);
            params.setPictureSize(PicWidth, PicHeight);
            camera.setParameters(params);
            logs += ", Exception e = " + e;
        }

    }

    /**
     * Shared entry for the first start, camera switching and retakes. A null camera or holder ends
     * the screen with a toast. An IOException from setPreviewDisplay is only logged, and
     * initCamera is skipped.
     */
    private void setStartPreview(Camera camera, SurfaceHolder holder) {
        try {
            if (camera != null) {
                if (holder == null) {
                    ToastUtil.showToast(mContext, R.string.disable_camera);
                    finish();
                } else {
                    camera.setPreviewDisplay(holder);
                    initCamera();
                }
            } else {
                ToastUtil.showToast(mContext, R.string.disable_camera);
                finish();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放摄像头资源
     */
    private void releaseCamera() {
        // The preview callback is cleared before stopping. Nulling the field makes the repeated
        // calls from onPause, surfaceDestroyed and onDestroy no-ops, and lets onResume reopen the
        // camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setStartPreview(camera, mHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Returns a fixed temp file name under the app files path, creating the directory first if it
     * is missing.
     */
    private String getTempFile_time(Context context) {

        String path = FileUtil.getMyFilesPath(context);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            Log.d(TAG, "Created directory");
        }
        return path + "temp.jpeg";
    }

    private boolean safeToTakePicture = false;

    /**
     * Set only by picture pass 5 and read only by the front-camera branch of the callback.
     */
    private float scaleheight = 0;

    private boolean notfit = false;

    /**
     * Absolute difference of two floats, used for the aspect-ratio tolerances in initCamera.
     */
    private float abs(float a, float b) {
        if (a > b) {
            return a - b;
        } else {
            return b - a;
        }

    }
}
