/*
 * Runs the screen where the user adds a progress note (type 100) or an acceptance note (types 200
 * and 300) to one task: a smooth or not-smooth status, text that can be typed or dictated, up to
 * four pictures and one file. On submit, the pictures are uploaded to OSS first, then the file,
 * and only then is the add_task_schedule request (id 303) sent with the returned object keys. When
 * request 303 succeeds, acceptance types broadcast the new task status. If the screen was opened
 * with from=finish, it then sends finish_task (id 136). Otherwise it shows a success dialog;
 * either path ends by closing with RESULT_OK after 2500 ms.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photo.PhotosActivity;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PictureAdapter;
import org.lanvavo.dingwork.entity.OSSFileMap;
import org.lanvavo.dingwork.entity.TaskId;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.speechutil.JsonParser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 描述：任务进度
 */
public class TaskInfoSummaryActivity extends BaseActivity {
    private static final String IMAGE_TYPE = ".jpg";
    private Button back;
    private Button right;
    private TextView title;
    private ImageView helpImg;
    private ImageButton picbtn;
    private ImageButton filebtn;
    private ImageButton voicebtn;

    private TextView statustv;
    private RadioButton statusSuccessBtn, statusFailBtn;
    private RadioGroup progressStatusCheck;

    private RecyclerView mRecyclerView;
    private PictureAdapter mAdapter;
    private ArrayList<String> mPics;// 本地图片路径
    private ArrayList<String> mBigPics;// 上传到服务器后的图片key

    private ArrayList<UpImages> mUpPics;

    private EditText messageInputEdt;

    private String work_id;
    private String targetname = "";

    private String imagePathByCamera;
    private String tempPath;

    private DDPopupMenu mPopupMenu;
    /**
     * These values match the literal cases 1 and 2 in onActivityResult, which route to album() and
     * camera().
     */
    private int albumRequestCode = 1;
    private int cameraRequestCode = 2;

    /**
     * Only the radio group listener rewrites this, so a user who never taps a button submits "1".
     */
    private String status = "1";// 1 顺利 2 不顺利
    /**
     * Read from the "type" extra with 100 as the default. setListener chooses the labels from it,
     * and callBackForServerSucess broadcasts a status change only for 200 and 300.
     */
    private int type = 100;// 100 添加进度 200/300 验收
    private String postUrl = "";
    private int netId = 0;
    /**
     * 100 differs from the other request codes (1, 2 and FILE_ADD_RESULT = 20), so the switch in
     * onActivityResult can tell each result apart.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;
    //文件
    private final int FILE_ADD_RESULT = 20;
    // 文件发送
    private View file_lay;
    private ImageView file_type_img;
    private ImageView file_delete;
    private TextView file_name_tx;
    private TextView file_size_tx;
    /**
     * An empty string means no file is attached. It is set from the file picker, reset by the
     * delete icon, and tested with equals("") both when submitting and after the picture uploads
     * finish.
     */
    private String filePath = "";//本地路径
    /**
     * Filled together with filenamestr by setFileInfoNew. They are sent as file_size and file_name
     * and copied into the OSSFileMap record; with no file they stay 0 and null.
     */
    private long fileSizeBytes;
    private String filenamestr;

    /**
     * Parcelable extra used after finish_task succeeds, to compare the current user with the
     * poster and the doer and to fill the finish broadcast.
     */
    private WorkDetail workDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs. initRecognizer is called at creation,
        // before any tap on the voice button can use iatDialog.
        setContentView(R.layout.activity_taskinfo_summary);
        super.onCreate(savedInstanceState);
        initRecognizer();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        int id = request.getId();

        // Request ids are fixed by the HttpRequest constructors in this class: 303 comes from
        // pushToService and 136 from finishwork.
        switch (id) {
            case 303:
                if (type == 200 || type == 300) {
                    // Maps the radio choice onto a task status. Status "1" (smooth) gives
                    // statusbool true, so the broadcast and the stored status use "9"; status "2"
                    // gives false and "1".
                    boolean statusbool = ("1".equals(status));

                    send_change_brodcast(result.getCurrent_time(), statusbool);

                    getApplicationContext().saveworkstatus(work_id, statusbool ? "9" : "1");
                }

                // The "from" extra chooses the follow-up. "finish" chains straight into
                // finish_task, whose success branch closes the screen; anything else, including a
                // missing extra, shows the success dialog.
                if (TextUtils.equals("finish", getIntent().getStringExtra("from"))) {
                    finishwork();
                } else {
                    success_dialog("添加成功");
                }
                break;
            case 136:
                // Sets a per-version boolean flag whose key is "taskFinish" followed by
                // getVersionString().
                PreferenceUtil.putBoolean2(mContext, "taskFinish" + getVersionString(), true);
                List<TaskId> temp = ((MResult<TaskId>)result).getObjects();
                TaskId theTaskId = temp.get(0);
                if(theTaskId != null) {
                    getApplicationContext().finish_work_after(theTaskId.task_id);
                }
                String postUserId = workDetail.getpost_uid();
                String doUserId = workDetail.getdo_uid();
                // Roles come from comparing the current user's id with the poster and doer ids in
                // workDetail; one user can hold both roles.
                boolean create = getCurrentUser().getId().equals(postUserId);
                boolean receive = getCurrentUser().getId().equals(doUserId);

                // A poster gets the full finish broadcast. Anyone else broadcasts status "8" with
                // the server's current time.
                if (create) {
                    send_change_brodcast_finish(work_id, null, true, false, null);
                } else {
                    String current_time = result.getCurrent_time();
                    send_change_brodcast2(work_id, current_time, "8");
                }

                // The toast appears only for a doer who is not also the poster.
                if (!create && receive) {
                    ToastUtil.showToast(this.getApplicationContext(), "成功提交任务，等待验收!");
                }

                // Status "9" is stored only when the user is both poster and doer. A poster who is
                // not the doer still gets the finish broadcast above but stores "8".
                getApplicationContext().saveworkstatus(work_id, (create && receive) ? "9" : "8");
                // Closes through the same delayed runnable as the success dialog; here dlg is
                // null, so it only sets the result and finishes.
                new Handler().postDelayed(runnable2, 2500);
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int id = request.getId();
        switch (id) {
            case 303:
                // Request 303 gets a fixed message; any other id shows the server's own message
                // text.
                ToastUtil.showToast(this, "添加失败");
                break;
            default:
                ToastUtil.showToast(this, result.getMsgStr());
                break;
        }

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Each request made through getDataFromServer shows this dialog, and callAfterDataBack
        // removes it.
        showProgressDialog("请稍后");
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        cancelProgressDialog();
    }


    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void findView() {
        back = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        helpImg = (ImageView) findViewById(R.id.helpimg);

        picbtn = (ImageButton) findViewById(R.id.picbtn);
        voicebtn = (ImageButton) findViewById(R.id.voicebtn);
        filebtn = (ImageButton) findViewById(R.id.btnFile);

        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        messageInputEdt = (EditText) findViewById(R.id.contentedit);

        progressStatusCheck = (RadioGroup) findViewById(R.id.progress_status_group);
        statustv = (TextView) findViewById(R.id.statustv);
        statusSuccessBtn = (RadioButton) progressStatusCheck.findViewById(R.id.add_smooth);
        statusFailBtn = (RadioButton) progressStatusCheck.findViewById(R.id.add_unsmooth);

        file_lay = findViewById(R.id.file_lay);
        file_type_img = (ImageView) findViewById(R.id.file_type_img);
        file_delete = (ImageView) findViewById(R.id.file_delete);
        file_name_tx = (TextView) findViewById(R.id.file_name_tx);
        file_size_tx = (TextView) findViewById(R.id.file_size_tx);
    }

    @Override
    protected void getExras() {
        work_id = mIntent.getStringExtra("work_id");
        // Without a "type" extra the screen acts as "add progress".
        type = mIntent.getIntExtra("type", 100);
        targetname = mIntent.getStringExtra("targetname");
        workDetail = mIntent.getParcelableExtra("workdetail");
    }

    @Override
    protected void setListener() {
        // 200 and 300 get identical labels and drawables. A value outside 100, 200 and 300 leaves
        // the layout defaults in place.
        switch (type) {
            case 100:
                title.setText("添加进度");
                statustv.setText("选择进度状态");
                statusSuccessBtn.setButtonDrawable(R.drawable.task_schedule_ok);
                statusFailBtn.setButtonDrawable(R.drawable.task_schedule_cancel);
                messageInputEdt.setHint(R.string.hint_task_schedule);
                break;
            case 200:
                title.setText("验收");
                statusSuccessBtn.setButtonDrawable(R.drawable.task_check_ok);
                statusFailBtn.setButtonDrawable(R.drawable.task_check_cancel);
                statustv.setText("选择态度");
                messageInputEdt.setHint(R.string.hint_task_summary);
                break;
            case 300:
                title.setText("验收");
                statusSuccessBtn.setButtonDrawable(R.drawable.task_check_ok);
                statusFailBtn.setButtonDrawable(R.drawable.task_check_cancel);
                statustv.setText("选择态度");
                messageInputEdt.setHint(R.string.hint_task_summary);
        }
        helpImg.setVisibility(View.GONE);
        right.setEnabled(true);

        // Only the two known button ids change status; any other checked id leaves it as it was.
        progressStatusCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.add_smooth:
                        status = "1";
                        break;
                    case R.id.add_unsmooth:
                        status = "2";
                        break;
                }
            }
        });

        picbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenSelectPicBtnClick();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenDoneBtnClick();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        voicebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iatDialog.setListener(recognizerDialogListener);
                iatDialog.show();
            }
        });
        filebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible file row serves as the "a file is attached" flag, which keeps the
                // count to one.
                if (file_lay.getVisibility() == View.VISIBLE) {
                    ToastUtil.showToast(mappContext, "只能添加一个文件!");
                } else {
                    // 20 * 1024 * 1024 evaluates to 20,971,520 (20 MiB). The chosen files come
                    // back to onActivityResult under FILE_ADD_RESULT.
                    FileTransferManager.startFileManager(mContext, FILE_ADD_RESULT, getCurrentUser().getId(), 20 * 1024 * 1024, 1);
                }
            }
        });
        file_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the fields the submit path reads. A later submit then skips the file
                // upload and sends file_size "0" and no file name.
                file_lay.setVisibility(View.GONE);
                filePath = "";
                fileSizeBytes = 0;
                filenamestr = null;
            }
        });
    }

    private void doWhenDoneBtnClick() {
        View view = getWindow().peekDecorView();
        if (null != view) {
            mInputMethodManager.hideSoftInputFromWindow(view
                    .getWindowToken(), 0);
        }
        // Three paths. With pictures, their uploads run first, and the file upload or the direct
        // submit happens in their callback. With only a file, it is uploaded and then submitted.
        // With neither, the form is posted at once with an empty file URL.
        if (null != mPics && !mPics.isEmpty()) {
            uploadPicToCloud();
        } else {
            if(!filePath.equals("")){
                sendOssFile_reply_file(filePath);
            }else {
                // 没有图片和文件，直接发送
                pushToService("");
            }
        }
    }

    /**
     * Builds and sends request 303. The result is parsed only as a BaseResult, and
     * callBackForServerSucess handles it.
     */
    private void pushToService(String fileUrl) {
        String url = addSysWebService("system_service.php?action=add_task_schedule");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("task_id", work_id);
        params.put("content", messageInputEdt.getText().toString());
        params.put("schedule_status", status);

        // Pictures go as indexed keys. For example, two uploaded keys become images[0] and
        // images[1]; mBigPics is null when no picture was ever uploaded, and then no image keys
        // are sent.
        if (null != mBigPics) {
            for (int i = 0; i < mBigPics.size(); i++) {
                params.put("images["+i+"]", mBigPics.get(i));
            }
        }
        // file_size and file_name are sent even without a file, as "0" and null, next to an empty
        // file_url.
        params.put("file_size", "" + fileSizeBytes);
        params.put("file_name", filenamestr);
        params.put("file_url", fileUrl);

        HttpRequest request = new HttpRequest(303, url, params) {
            @Override
            public Object parse(JSONObject data) throws DataParseException {
                return new BaseResult(data);
            }

        };

        getDataFromServer(request);

    }

    /**
     * 上传所有选中的图片到OSS
     */
    private void uploadPicToCloud() {
        // Created on first use and emptied at each submit; each successful picture upload appends
        // one key to it.
        if (mBigPics == null) {
            mBigPics = new ArrayList<>();
        } else {
            mBigPics.clear();
        }
        // Each picture upload starts without waiting for the previous one, so the keys reach
        // mBigPics in the order their callbacks arrive, not the order of mPics.
        for (String str : mPics) {
            sendOssFile_reply_img(str);
        }
    }

    /**
     * Uploads one picture under the "okr/" prefix. The success callback records its object key and
     * checks whether this was the last upload.
     */
    private void sendOssFile_reply_img(final String filepath) {
        showProgressDialog(R.string.uploading);
        sendFileToOss("okr/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                final String fileName = request.getObjectKey();
                mBigPics.add(fileName);
                // Completion is detected by counting. With three pictures, only the third success
                // makes the sizes equal, and only that callback goes on to the file upload or to
                // pushToService.
                if (mBigPics.size() == mPics.size()) {
                    if(!filePath.equals("")){
                        sendOssFile_reply_file1(filePath);
                    }else {
                        // 没有文件，直接发送
                        pushToService("");
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                // The toast is posted through runOnUiThread, so it runs on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });

                if (clientExcepion != null) {
                    // 客户端异常，例如网络异常等
                    log_w("clientExcepion =" + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    // 服务端异常
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }

    /**
     * File-only upload path. It shows its own progress dialog, unlike the variant used after the
     * pictures.
     */
    private void sendOssFile_reply_file(final String filepath) {
        showProgressDialog(R.string.uploading);
        sendFileToOss("okr/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                final String fileName = request.getObjectKey();
                // The task note is posted as soon as the object key is known; the local
                // bookkeeping below runs afterwards.
                pushToService(fileName);
                // 文件映射
                PreferenceUtil.putString2(mContext, fileName, filepath);

                // OssManager turns the object key into a full object URL, which is stored with the
                // local path.
                String ossUrl = OssManager.getObjectUrl(fileName);
                String file_md5 = "";

                try {
                    // If the MD5 cannot be computed, the record keeps an empty string and is still
                    // saved.
                    file_md5 = BinaryUtil.calculateBase64Md5(filepath);
                } catch (Exception e) {

                }

                // Saves a record tying the local path, the OSS URL, the MD5, the size and the name
                // of the uploaded file. targetname comes from the intent extra.
                OSSFileMap map = new OSSFileMap();
                map.setLocal_path(filepath);
                map.setFile_md5(file_md5);
                map.setOss_path(ossUrl);
                map.setType(0);
                map.setSender_name(targetname);
                map.setUpload_time(System.currentTimeMillis());
                map.setFile_size(fileSizeBytes);
                map.setFile_name(filenamestr);

                map.save();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });

                if (clientExcepion != null) {
                    // 客户端异常，例如网络异常等
                    log_w("clientExcepion =" + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    // 服务端异常
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }
    /**
     * Used only after all pictures are uploaded. Unlike sendOssFile_reply_file, it neither opens a
     * progress dialog on success nor stores the key-to-path preference.
     */
    private void sendOssFile_reply_file1(final String filepath) {
        sendFileToOss("okr/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                final String fileName = request.getObjectKey();
                pushToService(fileName);

                String ossUrl = OssManager.getObjectUrl(fileName);
                String file_md5 = "";

                try {
                    file_md5 = BinaryUtil.calculateBase64Md5(filepath);
                } catch (Exception e) {

                }

                OSSFileMap map = new OSSFileMap();
                map.setLocal_path(filepath);
                map.setFile_md5(file_md5);
                map.setOss_path(ossUrl);
                map.setType(0);
                map.setSender_name(targetname);
                map.setUpload_time(System.currentTimeMillis());
                map.setFile_size(fileSizeBytes);
                map.setFile_name(filenamestr);

                map.save();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });

                if (clientExcepion != null) {
                    // 客户端异常，例如网络异常等
                    log_w("clientExcepion =" + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    // 服务端异常
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }

    private void doWhenSelectPicBtnClick() {
        View view = getWindow().peekDecorView();
        if (null != view) {
            mInputMethodManager.hideSoftInputFromWindow(view
                    .getWindowToken(), 0);
        }
        // Four pictures at most; the four-column grid in fill_list holds exactly one row of them.
        if (null != mPics && mPics.size() >= 4) {
            ToastUtil.showToast(mappContext, "只能添加4张图片!");
        } else {
            showPopupMenu();
        }
    }

    /**
     * 打开图片选择页面
     */
    private void showPopupMenu() {
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        // The picker is told how many more it may return. For example, with one picture already
        // chosen, maxselnum is 4 - 1 = 3.
        if (mPics == null) {
            intent.putExtra("maxselnum", 4);
        } else {
            intent.putExtra("maxselnum", 4 - mPics.size());
        }
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before the switch, so super.onActivityResult is
        // reached only for RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                album(data);
                break;
            case 2:
                camera();
                break;
            case FILE_ADD_RESULT:
                if (data != null) {
                    ArrayList<DdFileInfo> mFiles = data.getParcelableArrayListExtra("sendSelectedFiles");
                    FileTransferManager fileTransferManager = FileTransferManager.getInstance(mappContext);
                    ArrayList<String> mFileBytes = new ArrayList<>();
                    // 选择了文件
                    if (mFiles != null && mFiles.size() > 0) {
                        // The loop breaks after the first entry, so only one file is taken even if
                        // several were returned. getName() is used as the local path that
                        // setFileInfoNew opens.
                        for (DdFileInfo file : mFiles) {
                            filePath = file.getName();
                            setFileInfoNew(filePath, file_lay, file_type_img, file_name_tx, file_size_tx);
                            break;
                        }
                        fileTransferManager.recordFiles(mFileBytes, getCurrentUser().getId());
                    }
                }
                break;
            case PIC_SEL_REQUEST_CODE:
                // The picker returns content or file Uris under EXTRA_RETURN_RESULT, plus a flag
                // for whether to keep the originals unscaled.
                boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
                ArrayList<Uri> result = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                dealImages(result, sendOrigin);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills a file row from a local path, with its name, formatted size and type icon. Picture
     * files get the generic round picture icon rather than a thumbnail.
     */
    private void setFileInfo(String filePath, View fileChatView, ImageView fileIcon, TextView fileName, TextView fileSize) {
        FileMessage file = FileMessage.obtain(Uri.parse("file://" + filePath));

        String name = file.getName();
        fileName.setText(name);
        long size = file.getSize();
        FileTypeUtils fileTypeUtils = new FileTypeUtils();
        String sizeStr = fileTypeUtils.formatFileSize(size);
        fileSize.setText(sizeStr);

        int imageId = FileUtils.fileTypeImageId_round(name);

        // FileUtils gives R.drawable.rc_file_icon_picture for picture names; that one icon is
        // swapped for file_round_pic.
        if (imageId == R.drawable.rc_file_icon_picture) {
            fileIcon.setImageResource(R.drawable.file_round_pic);
        } else {
            fileIcon.setImageResource(imageId);
        }

        fileChatView.setVisibility(View.VISIBLE);
    }
    /**
     * Does the same as setFileInfo, but also stores the name and size in filenamestr and
     * fileSizeBytes for the submit. Picture files get a real thumbnail.
     */
    private void setFileInfoNew(String filePath, View fileChatView, ImageView fileIcon, TextView fileName, TextView fileSize) {
        FileMessage file = FileMessage.obtain(Uri.parse("file://" + filePath));

        filenamestr = file.getName();
        fileName.setText(filenamestr);
        fileSizeBytes = file.getSize();
        FileTypeUtils fileTypeUtils = new FileTypeUtils();
        String sizeStr = fileTypeUtils.formatFileSize(fileSizeBytes);
        fileSize.setText(sizeStr);

        int imageId = FileUtils.fileTypeImageId_round(filenamestr);

        // Picture files are drawn as a 50 by 50 thumbnail with corners of radius 8. They are
        // cached on disk only, and file_round_pic shows while loading, on an empty Uri and on
        // failure.
        if (imageId == R.drawable.rc_file_icon_picture) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
                    .showImageOnLoading(R.drawable.file_round_pic)
                    .showImageForEmptyUri(R.drawable.file_round_pic)
                    .showImageOnFail(R.drawable.file_round_pic)
                    .cacheInMemory(false)
                    .cacheOnDisk(true).build();
            // A file that has a local path is read from disk; otherwise the file URL with an
            // image-processing query is loaded.
            if (file.getLocalPath() != null) {
                String localPath = file.getLocalPath().toString();
                ImageLoader.getInstance().displayImage(localPath, new ImageViewAware(fileIcon), options, new ImageSize(50, 50), null, null);
            } else {
                ImageLoader.getInstance().displayImage(file.getFileUrl() + "?x-oss-process=style/workgroup_file", fileIcon, options);
            }
        } else {
            fileIcon.setImageResource(imageId);
        }

        fileChatView.setVisibility(View.VISIBLE);
    }

    /**
     * Compresses the image at imagePathByCamera and adds the compressed copy as a new picture.
     */
    private void camera() {
        tempPath = BaseUtil.compressImg(mappContext, imagePathByCamera);
        addPic(tempPath);
    }

    /**
     * Compresses each path from the "selimgs" extra and adds it. A null intent or an empty list
     * adds nothing.
     */
    private void album(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("selimgs");
        if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
            for (String path : stringArrayListExtra) {
                tempPath = BaseUtil.compressImg(mappContext, path);
                addPic(tempPath);
            }
        }
    }

    /**
     * Turns each returned Uri into a filesystem path before adding it. A null or empty list does
     * nothing.
     */
    private void dealImages(List<Uri> result, boolean sendOrigin) {
        if (result == null || result.size() == 0) {
            return;
        }

        for (Uri uri : result) {
            // Any scheme that starts with "file" already holds the path; other Uris are resolved
            // through MediaStore.
            if (uri.getScheme().startsWith("file")) {
                editImage(uri.getEncodedPath(), sendOrigin);
                continue;
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            // Reads the DATA column of the first row as the image's filesystem path.
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

            int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(colunm_index);
            cursor.close();
            editImage(path, sendOrigin);
        }
    }

    /**
     * Keeps the original path when sendOrigin is set; otherwise it adds the path that ImageUtils
     * returns for a scaled copy.
     */
    private void editImage(String srcPath, boolean sendOrigin) {
        if (sendOrigin) {
            tempPath = srcPath;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, srcPath);
        }
        addPic(tempPath);
    }

    /**
     * Appends the path and reports it at index size - 1. For example, the third picture is
     * reported as inserted at position 2.
     */
    private void addPic(String tempPath) {
        if (mPics == null) {
            mPics = new ArrayList<>();
        }
        mPics.add(tempPath);
        fill_list(true, mPics.size() - 1);
    }

    /**
     * The view's tag holds the picture's local path. The first entry in mPics equal to it is
     * removed, so if the same path was added twice, only the first copy goes.
     */
    private View.OnClickListener dellistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = 0;
            boolean test = false;
            String tag = (String) view.getTag();

            // pos counts the entries passed before the match; it is used only when test is true.
            for (String s : mPics) {
                if (s.equals(tag)) {
                    test = true;
                    break;
                }
                pos++;
            }

            if (test) {
                mPics.remove(pos);
                fill_list(false, pos);
            }
        }
    };

    private View.OnClickListener showpiclistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPics == null || mPics.size() == 0) {
                return;
            }
            int pos = 0;
            boolean test = false;
            String tag = (String) view.getTag();

            for (String s : mPics) {
                if (s.equals(tag)) {
                    test = true;
                    break;
                }
                pos++;
            }

            if (test) {
                int index = 0;
                ArrayList infos = new ArrayList<>();
                ArrayList<String> infosStr = new ArrayList<>();
                // Views and paths are paired by index, so the adapter's view list must follow the
                // order of mPics.
                ArrayList views = mAdapter.getAllPics();

                for (String url : mPics) {
                    infosStr.add("file://" + url);
                    infos.add(getImageInfos((ImageView) views.get(index), "file://" + url, ""));

                    index++;
                }
                startToShowPicAnimationActivity(pos, infos);
            }
        }
    };

    /**
     * Shows the grid only while there are pictures. The adapter is created on the first call;
     * later calls send only an insert or a remove notice for pos.
     */
    private void fill_list(boolean isAdd, int pos) {
        if (mPics != null && mPics.size() != 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
        // The first call passes mPics to the adapter and sets the listeners for delete and
        // preview.
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(TaskInfoSummaryActivity.this, mPics);
            mAdapter.setOnItemDelLitener(dellistener);
            mAdapter.setOnItemDelLitener2(showpiclistener);
            // Four columns match the limit of four pictures.
            mRecyclerView.setLayoutManager(new GridLayoutManager(TaskInfoSummaryActivity.this, 4));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            // On insert, the grid also scrolls to the new item.
            if (isAdd) {
                mAdapter.notifyItemInserted(pos);
                mRecyclerView.smoothScrollToPosition(pos);
            } else {
                mAdapter.notifyItemRemoved(pos);
            }
        }
    }

    /**
     * Held so that runnable2 can dismiss the dialog; it is null when no dialog is showing.
     */
    private AlertDialog dlg;

    private void success_dialog(String str) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        // The custom layout is placed on the window after show(), and the title view inside it is
        // filled with the message.
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView text = (TextView) window.findViewById(R.id.title);
        text.setText(str);

        // The dialog closes itself and the screen after 2500 ms through runnable2; it cannot be
        // dismissed by touching outside.
        new Handler().postDelayed(runnable2, 2500);
    }

    /**
     * Dismisses the dialog if one is showing, returns RESULT_OK with the launching intent, and
     * finishes. Both success paths use it.
     */
    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }

            setResult(RESULT_OK, mIntent);
            finish();
        }
    };

    /**
     * Broadcasts the new status of the current task after an acceptance: "9" with finish true, or
     * "1" with finish false, along with the server time.
     */
    private void send_change_brodcast(final String deal_time, final boolean finish) {
        Intent broadcast = new Intent();
        broadcast.setAction("org.lanvavo.dingwork.work.change");
        broadcast.putExtra("changedwork_id", work_id);
        broadcast.putExtra("deal_time", deal_time);
        if (finish) {
            broadcast.putExtra("finish", true);
            broadcast.putExtra("task_status", "9");
        } else {
            broadcast.putExtra("finish", false);
            broadcast.putExtra("task_status", "1");
        }

        // LocalBroadcastManager delivers the intent only to receivers registered in this app's
        // process.
        LocalBroadcastManager.getInstance(TaskInfoSummaryActivity.this)
                .sendBroadcast(broadcast);
    }

    /**
     * Sends finish_task (id 136) for the current task; its result is handled in
     * callBackForServerSucess.
     */
    private void finishwork() {
        // Without a logged-in user it returns quietly, and the screen stays open.
        if (getCurrentUser() == null) return;

        String url = addSysWebService("system_service.php?action=finish_task");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("task_id", work_id);

        // The response is parsed as a list of TaskId; the success handler reads its first entry.
        HttpRequest request = new HttpRequest(136, url, params) {
            @Override
            public Object parse(JSONObject data) throws DataParseException {
                return new MResult<TaskId>(data) {
                    @Override
                    public TaskId parse(JSONObject data) throws DataParseException {
                        return new TaskId(data);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    /**
     * Finish broadcast for the poster. The caller passes a null servertime and null content, so
     * neither deal_time nor workcontent is added.
     */
    private void send_change_brodcast_finish(String work_id, String servertime, boolean finish, boolean delete, String content) {
        Intent broadcast = new Intent();
        broadcast.setAction("org.lanvavo.dingwork.work.change");
        broadcast.putExtra("changedwork_id", work_id);
        if (servertime != null)
            broadcast.putExtra("deal_time", servertime);// server time
        broadcast.putExtra("finish", finish);
        broadcast.putExtra("delete", delete);

        // multi_task_id and from_today let receivers find the task in their own lists.
        broadcast.putExtra("multi_task_id", workDetail.getmulti_task_id());
        broadcast.putExtra("from_today", getIntent().getBooleanExtra("from_today", false));

        if (content != null)
            broadcast.putExtra("workcontent", content);

        // start_time is the task's begin time when present; otherwise its creation time is sent.
        String begintime = workDetail.getBegin_time();
        String servertime1 = workDetail.getcreate_time();
        if (!isNull(begintime))
            broadcast.putExtra("start_time", begintime);
        else {
            broadcast.putExtra("start_time", servertime1);
        }

        LocalBroadcastManager.getInstance(TaskInfoSummaryActivity.this).sendBroadcast(broadcast);
    }


    /**
     * Status broadcast for someone other than the poster, carrying the server time and the given
     * status; here the caller passes "8".
     */
    private void send_change_brodcast2(String work_id, String servertime, String deal_status) {
        Intent broadcast = new Intent();
        broadcast.setAction("org.lanvavo.dingwork.work.change");
        broadcast.putExtra("changedwork_id", work_id);
        broadcast.putExtra("deal_time", servertime);
        broadcast.putExtra("task_status", deal_status);
        broadcast.putExtra("from_today", getIntent().getBooleanExtra("from_today", false));

        LocalBroadcastManager.getInstance(TaskInfoSummaryActivity.this)
                .sendBroadcast(broadcast);
    }

    /**
     * Results arrive in pieces, and each piece is appended as it arrives; isLast is not checked.
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // JsonParser pulls the plain recognized text out of the result JSON.
            String text = JsonParser.parseIatResult(results.getResultString());
            View mFoucedView = TaskInfoSummaryActivity.this.getCurrentFocus();

            // The text goes into whichever EditText has focus. If focus is elsewhere, the piece is
            // dropped.
            if (mFoucedView instanceof EditText) {
                EditText mEditText = (EditText) mFoucedView;
                mEditText.append(text);
                // Moves the cursor to the end, so the next piece is appended after this one.
                mEditText.setSelection(mEditText.length());
            }
        }

        @Override
        public void onError(SpeechError error) {
            iatDialog.dismiss();

            // Error codes 20006 and 20001 each get a fixed message; any other code shows the
            // error's own plain description. The dialog is dismissed first in every case.
            if (error.getErrorCode() == 20006) {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            } else if (error.getErrorCode() == 20001) {
                ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
            } else {
                ToastUtil.showToast(mappContext, error.getPlainDescription(true));
            }
        }

    };

}
