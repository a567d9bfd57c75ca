/*
 * Lets the user pick one local video, give it a title of up to 30 characters, and publish it to a
 * personal or business media account. Picking a video renders a thumbnail, shows it as the cover
 * and writes it to a PNG file. Submitting uploads that PNG, then the video, through
 * FileTransferManager, and only after both uploads succeed are their object keys posted with the
 * title to the server. The shared ossAsyncTask and isCancel fields tie this chain together:
 * cancelling or destroying the screen cancels the running task and raises isCancel, so the next
 * completion callback stops the chain and clears the flag. When isOpen is 2, the account is opened
 * by a separate request before submitting.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.photopicker.activity.VideoSelActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.VideoPlayerActivity;
import org.lanvavo.dingwork.dialog.TwoLineWranDialog;
import org.lanvavo.dingwork.infostream.activity.PublishDynamicSuccessActivity;
import org.lanvavo.dingwork.mediaaccount.entity.Event;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Implements OnClickListener so one switch in onClick handles the title bar buttons, the play/add
 * icon, the delete icon and the cancel-upload text.
 */
public class PublishVideoActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private EditText publishVideoTitleEt;
    private ImageView publishVideoCoverIv;
    private ImageView publishVideoDeleteIv;
    private ImageView publishVideoPlayIv;
    private TextView publishVideoWarnTv;
    private ProgressBar publishVideoUploadProgressBar;
    private TextView publishVideoUploadProgressTv;
    private TextView publishVideoUploadCancelTv;
    private FrameLayout publishVideoUploadFl;

    /**
     * Absolute path of the chosen video; empty means none is chosen, which makes the play icon
     * open the picker and makes submit refuse to start.
     */
    String tempVideoPath = "";
    private String publishVideoTitle = "";
    /**
     * Path of the PNG cover written by saveBitmap; it is the first file uploaded, so it must be
     * set before submit runs.
     */
    private String bitmapPath = "";
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;
    /**
     * Read from the launching intent; when true the record is posted to the company endpoint with
     * company_id set to businessId.
     */
    boolean isBusinessMedia = false;
    String businessId = "";
    /**
     * When true, a successful publish opens the dynamic-success screen instead of the result
     * screen.
     */
    boolean fromInfoStream = false;
    private Handler mainHandler;
    /**
     * Raised when the user cancels or the screen is destroyed while a task is running; whichever
     * upload callback runs next on the main thread consumes it, resets it to false and skips the
     * rest of the chain.
     */
    private boolean isCancel;
    /**
     * Intent extra defaulting to 0; the value 2 routes the publish button through the agreement
     * dialog and openPersion.
     */
    int isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the view fields used below are assigned in
        // findView, so they must be bound by the time super.onCreate returns.
        setContentView(R.layout.activity_publish_video);
        super.onCreate(savedInstanceState);
        // Created on the main thread; every upload callback posts through it so that view changes
        // run on the UI thread.
        mainHandler = new Handler();
        // After a recreation, the saved path regenerates the thumbnail and the cover file, and the
        // saved title is put back with the caret at its end.
        if (savedInstanceState != null) {
            tempVideoPath = savedInstanceState.getString("tempVideoPath");
            publishVideoTitle = savedInstanceState.getString("publishVideoTitle");
            if (!UIUtils.isEmpty(tempVideoPath)) {
                setVideoCoverPic();
            }
            if (!UIUtils.isEmpty(publishVideoTitle)) {
                publishVideoTitleEt.setText(publishVideoTitle);
                publishVideoTitleEt.setSelection(publishVideoTitle.length());
            }
        }
        if (!UIUtils.isEmpty(publishVideoTitle)) {
            publishVideoTitleEt.setText(publishVideoTitle);
            publishVideoTitleEt.setSelection(publishVideoTitle.length());
        }

        title_bottom_line.setVisibility(View.GONE);
        button_title_right.setText("发布");

        // Only the publish.again action is registered with the local broadcast manager; onDestroy
        // unregisters this receiver.
        mFilter = new IntentFilter("org.lanvavo.dingwork.publish.again");
        mFilter.addAction("org.lanvavo.dingwork.publish.again");
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * The publish.again action is matched but does nothing; the back action closes the screen.
     */
    private void handleEvent(Intent intent) {
        final String action = intent.getAction();
        if ("org.lanvavo.dingwork.publish.again".equals(action)) {
        } else if ("org.lanvavo.dingwork.publish.back".equals(action)) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped so that an exception here does not stop the task cancel and
        // super.onDestroy below.
        try {
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        // Raising isCancel before cancelling makes the posted callback of the cancelled upload
        // return early instead of opening a result screen.
        if (ossAsyncTask != null) {
            isCancel = true;
            ossAsyncTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!UIUtils.isEmpty(tempVideoPath)) {
            outState.putString("tempVideoPath", tempVideoPath);
        }
        // The title is trimmed before saving, and empty values are left out of the bundle, so
        // onCreate finds nothing to restore for them.
        publishVideoTitle = publishVideoTitleEt.getText().toString().trim();
        if (!UIUtils.isEmpty(publishVideoTitle)) {
            outState.putString("publishVideoTitle", publishVideoTitle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);

        publishVideoTitleEt = (EditText) findViewById(R.id.publishVideoTitleEt);
        publishVideoCoverIv = (ImageView) findViewById(R.id.publishVideoCoverIv);
        publishVideoDeleteIv = (ImageView) findViewById(R.id.publishVideoDeleteIv);
        publishVideoPlayIv = (ImageView) findViewById(R.id.publishVideoPlayIv);
        publishVideoWarnTv = (TextView) findViewById(R.id.publishVideoWarnTv);
        publishVideoUploadProgressBar = (ProgressBar) findViewById(R.id.publishVideoUploadProgressBar);
        publishVideoUploadProgressTv = (TextView) findViewById(R.id.publishVideoUploadProgressTv);
        publishVideoUploadCancelTv = (TextView) findViewById(R.id.publishVideoUploadCancelTv);
        publishVideoUploadFl = (FrameLayout) findViewById(R.id.publishVideoUploadFl);
    }

    @Override
    protected void getExras() {
        isBusinessMedia = getIntent().getBooleanExtra("isBusinessMedia", false);
        businessId = getIntent().getStringExtra("businessId");
        fromInfoStream = getIntent().getBooleanExtra("fromInfoStream", false);
        isOpen = mIntent.getIntExtra("isOpen", 0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        publishVideoPlayIv.setOnClickListener(this);
        publishVideoDeleteIv.setOnClickListener(this);
        publishVideoUploadCancelTv.setOnClickListener(this);

        publishVideoTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enforces a 30-character cap: pasting 35 characters replaces the text with its
                // first 30, moves the caret to position 30 and shows a toast. The setText call
                // fires this callback again with length 30, which passes the check, so it does not
                // loop.
                if (charSequence.length() > 30) {
                    publishVideoTitleEt.setText(charSequence.subSequence(0, 30));
                    publishVideoTitleEt.setSelection(30);
                    ToastUtil.showToast(mContext, "最多只能输入30个字");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httprequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httprequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httprequest, BaseResult aBaseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httprequest, BaseResult aBaseResult) {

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
     * 控件的点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                // Leaves at once only when no video is chosen and the title field is empty;
                // otherwise a confirm dialog guards against losing the draft.
                if (TextUtils.isEmpty(tempVideoPath) && TextUtils.isEmpty(publishVideoTitleEt.getText().toString())) {
                    finish();
                } else {
                    showExitDialog();
                }
                break;

            case R.id.button_title_right:
                // While the upload panel is visible an upload chain is running, so further taps
                // are ignored rather than starting a second chain.
                if (publishVideoUploadFl.getVisibility() == View.VISIBLE) {
                    break;
                }
                // Confirming the agreement dialog calls openPersion, whose success path calls
                // submit; any other isOpen value submits directly.
                if (isOpen == 2){ // 开通提示
                    TwoLineWranDialog dialog = new TwoLineWranDialog(mContext,"提交发布即视为您已阅读并同意《媒体号使用协议》");
                    dialog.setTitle("内容将被发布");
                    dialog.setContent("提交发布即视为您已阅读并同意《媒体号使用协议》", 3);
                    dialog.setContentColor(R.color.gray88);
                    dialog.setContentSize(13);
                    dialog.setConfirmText("发布");
                    dialog.setCancelText("取消");
                    dialog.setOnDialogClickListener(new TwoLineWranDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickConfirmListener() {
                            openPersion();
                        }

                        @Override
                        public void dialogClickCloseListener() {

                        }
                    });
                } else {
                    submit();
                }
                break;
            case R.id.publishVideoDeleteIv:
                // Clearing the path turns the play icon back into the add icon, so the next tap
                // opens the picker again.
                tempVideoPath = "";
                publishVideoDeleteIv.setVisibility(View.INVISIBLE);
                publishVideoCoverIv.setImageBitmap(null);
                publishVideoPlayIv.setImageResource(R.drawable.video_add_icon);
                break;
            case R.id.publishVideoPlayIv:
                if (UIUtils.isEmpty(tempVideoPath)) {
                    Intent intent = new Intent(mappContext, VideoSelActivity.class);
                    // Size limit in bytes: 1024 * 1024 * 100 = 104,857,600, that is 100 MB; the l
                    // suffix makes it a long extra.
                    intent.putExtra("maxsize", 1024 * 1024 * 100l);//单位：字节
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    // With a video already chosen, the tap previews the local file through a file
                    // URI instead of opening the picker.
                    String url = Uri.fromFile(new File(tempVideoPath)).toString();
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case R.id.publishVideoUploadCancelTv:
                // Restores the editing state that submit hid, then cancels the running upload and
                // raises isCancel so its callback skips the result screen.
                publishVideoDeleteIv.setVisibility(View.VISIBLE);
                publishVideoPlayIv.setVisibility(View.VISIBLE);
                publishVideoUploadFl.setVisibility(View.GONE);
                publishVideoTitleEt.setFocusable(true);
                publishVideoTitleEt.setFocusableInTouchMode(true);
                publishVideoTitleEt.requestFocus();
                if (ossAsyncTask != null){
                    ossAsyncTask.cancel();
                    isCancel = true;
                }
                break;
        }
    }

    // 提示框
    private void showExitDialog() {
        // The dialog is shown before its window is configured because the custom content view is
        // set on the window itself; ok closes the screen, while cancel and outside taps only
        // dismiss the dialog.
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_mediaaccount_exit);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });
    }

    /**
     * startActivityForResult的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, keeps the current
        // selection.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 1 is the video picker started from onClick; its item extra carries the
        // chosen file path.
        if (requestCode == 1) {
            VideoSelActivity.VideoItem item = ((VideoSelActivity.VideoItem) data.getParcelableExtra("item"));
            tempVideoPath = item.getPath();
            setVideoCoverPic();
        }
    }

    /**
     * 设置封面图
     */
    private void setVideoCoverPic() {
        publishVideoDeleteIv.setVisibility(View.VISIBLE);
        publishVideoPlayIv.setImageResource(R.drawable.video_play);
        // The thumbnail is requested at 345 by 194 dp converted to pixels, then both shown as the
        // cover and written to disk so it can be uploaded.
        Bitmap bitmap = UIUtils.getVideoThumbnail(tempVideoPath, UIUtils.dip2Px(345),
                UIUtils.dip2Px(194), MediaStore.Images.Thumbnails.MINI_KIND);
        publishVideoCoverIv.setImageBitmap(bitmap);
        saveBitmap(bitmap);
    }

    /**
     * bitmap保存至文件
     */
    private void saveBitmap(Bitmap b) {
        // The PNG bytes are buffered in memory and handed to FileUtils.writeFile as a stream; PNG
        // is lossless, so the quality value 100 does not change the output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //Bitmap向Buffer（缓冲区）中写数据时需要一个输出流。这个Buffer就是baos
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        //一个新创建的InputStream，你可以用它从缓冲中读取bytes
        ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
        FileUtils.getDir("bitmap");
        // The file name is the current timestamp string from BaseUtil plus .png in the download
        // directory; each call replaces bitmapPath, so only the latest cover is uploaded.
        bitmapPath = FileUtils.getDownloadDir() + BaseUtil.getnowdaytimestrForOss() + ".png";
        FileUtils.writeFile(is, bitmapPath, true);
    }

    /**
     * 提交数据
     */
    private void submit() {
        publishVideoTitle = publishVideoTitleEt.getText().toString().trim();
        // A missing video stops here with a toast; otherwise the delete and play icons hide, the
        // progress panel shows, and the title field stays locked until the chain ends or is
        // cancelled.
        if (UIUtils.isEmpty(tempVideoPath)) {
            ToastUtil.showToast(mappContext, "请先选择视频！");
            return;
        }
        publishVideoDeleteIv.setVisibility(View.INVISIBLE);
        publishVideoPlayIv.setVisibility(View.INVISIBLE);
        publishVideoUploadFl.setVisibility(View.VISIBLE);
        publishVideoTitleEt.setFocusable(false);
        startUpLoad();
    }

    /**
     * 开始上传文件
     */
    private void startUpLoad() {
        FileTransferManager fileTransferManager = FileTransferManager.getInstance(mContext);
        // Takes the part after the last slash, i.e. the timestamped PNG name, to append to the
        // object key.
        String filename = bitmapPath.trim().substring(bitmapPath.lastIndexOf("/") + 1);
        String rule = "";
        // Builds 18 random decimal digits, each from Math.random() * 10 truncated to 0..9, so two
        // covers uploaded within the same timestamp get different keys.
        for (int i = 0; i < 18; i++) {
            rule += String.valueOf((int) (Math.random() * 10));
        }
        // Cover object key: user_file/ + timestamp + the 18 digits + _ + the stored userId + file
        // name.
        String path = "user_file/" + BaseUtil.getnowdaytimestrForOss() + rule + "_" + PreferenceUtil.getString2(mContext, "userId") + filename;
        Log.w(TAG, "upload_log  objectKey=" + path);
        // The returned task is kept in ossAsyncTask so that cancel and onDestroy can stop it; no
        // progress callback is passed, so the percentage only moves during the video upload.
        ossAsyncTask = fileTransferManager.uploadFile(bitmapPath, path, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel raised during the cover upload is consumed here and the video
                        // upload never starts; otherwise the cover's object key is handed on to
                        // upLoadVideo.
                        if (isCancel) {
                            isCancel = false;
                            return;
                        }
                        upLoadVideo(request.getObjectKey());
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The editing state is restored on every failure, but only a failure that
                        // was not a cancel opens the result screen with isSuccess false.
                        publishVideoUploadFl.setVisibility(View.GONE);
                        publishVideoDeleteIv.setVisibility(View.VISIBLE);
                        publishVideoPlayIv.setVisibility(View.VISIBLE);
                        publishVideoTitleEt.setFocusable(true);
                        publishVideoTitleEt.setFocusableInTouchMode(true);
                        if (isCancel) {
                            isCancel = false;
                            return;
                        }
                        Intent intent = new Intent(mContext, PulishResultActivity.class);
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("isArticle", false);
                        intent.putExtra("isBusinessMedia", isBusinessMedia);
                        intent.putExtra("businessId", businessId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_in, R.anim.none);
                    }
                });
            }
        }, null, null);
    }

    /**
     * Shared by both uploads: it holds the cover task first and is then replaced by the video
     * task, so cancelling targets whichever upload is current.
     */
    private OSSAsyncTask ossAsyncTask;

    /**
     * 封面图上传成功后，上传视频文件
     */
    private void upLoadVideo(final String imagePath) {
        FileTransferManager fileTransferManager = FileTransferManager.getInstance(mContext);
        String filename = tempVideoPath.trim().substring(tempVideoPath.lastIndexOf("/") + 1);
        // Video object key: media/ + userId + - + timestamp + the video's file name.
        String path = "media/" + PreferenceUtil.getString2(mContext, "userId") + "-" + BaseUtil.getnowdaytimestrForOss() + filename;
        Log.w(TAG, "upload_log  objectKey=" + path);
        // The cover key arrives as imagePath and is passed through unchanged to addVideo once the
        // video upload succeeds.
        ossAsyncTask = fileTransferManager.uploadFile(tempVideoPath, path, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The panel is hidden before the cancel check, so a chain cancelled by
                        // onDestroy still ends with the panel closed; a normal finish posts the
                        // record through addVideo.
                        publishVideoUploadFl.setVisibility(View.GONE);
                        if (isCancel) {
                            isCancel = false;
                            return;
                        }
                        addVideo(imagePath, request.getObjectKey());
                    }
                });

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        publishVideoUploadFl.setVisibility(View.GONE);
                        publishVideoDeleteIv.setVisibility(View.VISIBLE);
                        publishVideoPlayIv.setVisibility(View.VISIBLE);
                        publishVideoTitleEt.setFocusable(true);
                        publishVideoTitleEt.setFocusableInTouchMode(true);
                        // Mirrors the cover failure path: the UI is restored first, and the result
                        // screen opens only when the failure was not a cancel.
                        if (!isCancel){
                            Intent intent = new Intent(mContext, PulishResultActivity.class);
                            intent.putExtra("isSuccess", false);
                            intent.putExtra("isArticle", false);
                            intent.putExtra("isBusinessMedia", isBusinessMedia);
                            intent.putExtra("businessId", businessId);
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottom_in, R.anim.none);
                        }else {
                            isCancel = false;
                        }
                    }
                });
            }
        }, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percentage from bytes sent: 25 MB of 100 MB gives 25 * 100 / 100 = 25.
                // Multiplying before dividing keeps integer division from turning every partial
                // value into 0.
                final int progress = (int) (currentSize * 100 / totalSize);
                // Computed on the upload thread and posted, so the TextView is only touched on the
                // main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        publishVideoUploadProgressTv.setText(progress + "%");
                    }
                });
            }
        }, null);
    }

    /**
     * 将数据上传至服务器
     */
    private void addVideo(final String imagePath, String videoPath) {
        HashMap<String, String> map = new HashMap<String, String>();
        final String url;
        // company_id is added and the company endpoint is chosen only for business media;
        // otherwise the personal media endpoint is used with the same remaining fields.
        if (isBusinessMedia) {
            map.put("company_id", businessId);
            url = "http://flow.example/app/company/addVideo";
        } else {
            url = "http://flow.example/app/media/addVideo";
        }
        map.put("user_id", getCurrentUser().getId());
        map.put("title", publishVideoTitleEt.getText().toString());
        map.put("videourl", videoPath);
        map.put("img_url", imagePath);
        map.put("media_type","2");
        // Request id 100; the response JSON is parsed with BaseResult_New.fromJsonObject, and the
        // outcome arrives in the callback below.
        HttpRequest network = new HttpRequest(100, url, map){
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };
        NetWorkBuilder.get().getDataFromServer(network, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest httpRequest, Object result) {
                // The Event with its refresh, head-refresh and top flags set is posted on the
                // default EventBus before this screen closes.
                Event event =new Event();
                event.setRefreshData(true);
                event.setRefreshHead(true);
                event.setTop(true);
                EventBus.getDefault().post(event);
                // fromInfoStream picks which success screen opens; in both branches this activity
                // finishes.
                if (fromInfoStream) {
                    Intent intent = new Intent(mContext, PublishDynamicSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(mContext, PulishResultActivity.class);
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("isArticle", false);
                    intent.putExtra("isBusinessMedia", isBusinessMedia);
                    intent.putExtra("businessId", businessId);
                    startActivity(intent);
                    PublishVideoActivity.this.finish();
                    overridePendingTransition(R.anim.bottom_in, R.anim.none);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New result) {
                // On failure the result screen opens with isSuccess false, and this activity is
                // not finished, so the draft stays underneath.
                Intent intent = new Intent(mContext, PulishResultActivity.class);
                intent.putExtra("isSuccess", false);
                intent.putExtra("isArticle", false);
                intent.putExtra("isBusinessMedia", isBusinessMedia);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.none);
            }
        });
    }

    /**
     * Shows the toast layout centred with the given text, then finishes the activity 2500 ms
     * later; an outside tap cannot dismiss it.
     */
    protected void success_dialog(String text) {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.toast_my);
        window.setGravity(Gravity.CENTER);
        if (!isNull(text)) {
            TextView txt_title = (TextView) window.findViewById(R.id.title);
            txt_title.setText(text);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PublishVideoActivity.this.finish();
            }
        }, 2500);
    }

    /**开通媒体号*/
    private void openPersion(){
        // Sends the current user id to the open endpoint. On success it broadcasts the
        // account-change and user-open actions locally and then runs submit, so the upload starts
        // only after the open request succeeds. A failure shows the server message, and onBefore
        // and onAfter wrap the request in a progress dialog.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("user_id",getCurrentUser().getId());
        getDataFromServer( "http://flow.example/app/company/userOpen", map,
            new HttpCallback() {
                @Override
                public Object parse(JSONObject json) throws DataParseException {
                    return new NewResult<>(json, BaseResult.class);
                }

                @Override
                public void onSuccess(HttpRequest request, NetResponse response) {
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mappContext);
                    instance.sendBroadcast(new Intent("org.lanvavo.dingwork.mediaaccount.change"));
                    instance.sendBroadcast(new Intent("org.lanvavo.dingwork.mediaaccount.userOpen"));
                    submit();
                }

                @Override
                public void onFailure(HttpRequest request, NetResponse response) {
                    ToastUtil.showToast(mContext,response.getMsg());
                }

                @Override
                public void onNetFailure(HttpRequest request) {
                    super.onNetFailure(request);
                }

                @Override
                public void onBefore() {
                    showProgressDialog("正在开通");
                }

                @Override
                public void onAfter() {
                    cancelProgressDialog();
                }
            });
    }
}
