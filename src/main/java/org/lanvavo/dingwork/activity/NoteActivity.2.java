package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioRecorderView;
import com.e.a.b.c_2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.AudioPlayPopupWindow;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpanablePopupMenu;

import xtom.frame.ShareObject;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 记录消息
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout actionLayout;
    private AnimationDrawable animationdrawable;
    private String attachmentFilePath;
    private String attachmentFileWebPath;
    private int imgmargin;
    private int imgwidth;
    private Context mContext;
    protected InputMethodManager mInputMethodManager;
    private MediaPlayer mPlayer;
    private ArrayList<UpImages> mUpPics;
    private ArrayList<UpImages> mUsePics;
    private boolean mloadrecode;
    private c_2 options;
    private ImageView recode_ani;
    private AudioRecorderView recordLayout;
    private ImageView sendBtn;
    private ShareObject shareObject;
    private String share_time;
    private PopupWindow switchpopmenu;
    private AudioInfo tempAudioInfo;
    private Runnable tempInsertDBRunnable;
    private TextView text_title;
    private TextView timedurationTx;
    private long work_creattime;
    private String voiceLength;
    private String voiceFilePath;
    private String noteContent;
    private String startType;
    private String oldContent;
    private boolean isShareNote;
    private String shareType;
    private String noteID;
    private boolean needFinish;
    private boolean isInserImgClick;
    private int fileCount;
    private List<AudioInfo> audioFiles;
    private boolean bnopermission;
    private Runnable runnable_bright;
    private Handler handler;

    private RichNoteEdit tempEdit;

    private ClipboardManager cb;
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener;

    private AudioController audioRecordUtil;
    private AudioPlayPopupWindow mPlayWindow;
    private DDPopupMenu mPopupMenu;
    private SpanablePopupMenu mSpanPopupMenu; // 添加文本属性菜单

    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private TextView meetingmode;
    private View redMeetingMode;

    private PopupWindow sharepopmenmnu;
    private ImageButton leftFinishBtn;
    private String enterTime;

    public void recode_mulit(final AudioInfo audioInfo) {
        mloadrecode = true;
        String WebPath = audioInfo.getWebPath();
        // mloadrecode is already set even when this early return skips the download.
        if (isNull(WebPath)) {
            return;
        }
        // The local cache file is named after the last path segment of the web path. Two different
        // web paths ending in the same name share one cached file.
        String URlFileName = WebPath.substring(WebPath.lastIndexOf("/") + 1);
        String filePath = FileUtil.getMyFilesPath(mappContext);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        File downloadFile = new File(filePath, URlFileName);
        // An already-downloaded file is reused with no network request, and it is inserted
        // synchronously on the calling thread.
        if (downloadFile.exists()) {
            if (fileCount > 0) {
                fileCount--;
            }
            audioInfo.setPath(downloadFile.getPath());
            String duration = GetAudioDuration(downloadFile.getPath(), audioInfo);
            voiceLength = duration;
            audioInfo.setDuration(duration);
            inSertVoiceLayout(audioInfo,audioInfo.getFullPath());
            return;
        }
        showProgressDialog("正在加载音频");

        getFileFromOss(WebPath, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(final GetObjectRequest objectRequest, final GetObjectResult objectResult) {
                // 处理下载成功
                String wPath=objectRequest.getObjectKey();
                AudioInfo mLoadInfo=null;
                // The finished download is matched back to its AudioInfo by object key. If several
                // entries share that web path, the last one in audioFiles wins. With no match, the
                // downloaded data is not read or saved.
                for (AudioInfo temp_info : audioFiles) {
                    if(wPath.equals(temp_info.getWebPath())){
                        mLoadInfo=temp_info;
                    }
                }
                if(mLoadInfo!=null){
                    InputStream inputStream = objectResult.getObjectContent();
                    byte[] buffer = new byte[4096];
                    int len;
                    FileOutputStream fout;
                    try {
                        String URlFileName = wPath.substring(wPath.lastIndexOf("/") + 1);
                        String filePath = FileUtil.getMyFilesPath(mappContext);
                        File file = new File(filePath, URlFileName);
                        fout = new FileOutputStream(file);
                        while ((len = inputStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                        fout.flush();
                        fout.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        mLoadInfo.setPath(file.getPath());
                        mLoadInfo.getFullPath();
                        String duration = GetAudioDuration(file.getPath(), mLoadInfo);
                        voiceLength = duration;
                        mLoadInfo.setDuration(duration);
                        final AudioInfo audioInfo=mLoadInfo;
                        // Inserting the view touches the UI, so it is posted with runOnUiThread
                        // rather than run on whatever thread delivers the callback. fileCount is
                        // decremented there too, and never drops below zero.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fileCount > 0) {
                                    fileCount--;
                                }
                                inSertVoiceLayout(audioInfo,audioInfo.getFullPath());
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 处理下载异常
                cancelProgressDialog();
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }

                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                if (mloadrecode) {
                    mloadrecode = false;
                }
                ToastUtil.showToastRes(mContext, R.string.downloaderr);
            }
        });
    }

    private void startRecorder() {
        // The controller and its foreground notification are set up only once. Later recordings
        // reuse the same instance.
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
            setShownotify();
        }
        audioRecordUtil.startRecording(recordLayout);
        audioRecordUtil.setCompletionListener(new AudioController.CompletionListener() {
            @Override
            public void onRecordComplete(String output, String duration) {
                // A duration of "0" is treated as too short. The voice view is removed and rebuilt
                // instead of a clip being inserted.
                if (duration.equals("0")) {
                    ToastUtil.showToast(mContext, "录音时间太短!");
                    deleVoiceView();
                    initVoiceLayout();
                } else {
                    voiceFilePath = output;
                    voiceLength = String.valueOf(duration);
                    AudioInfo audioInfo = new AudioInfo(voiceLength, voiceFilePath);
                    insertVoiceToContent(audioInfo);
                    // needFinish is set by the first back press. A recording that completes after
                    // it is saved together with the note, and then the screen closes.
                    if (needFinish) {
                        doPushOrSaveNote();
                        delayedToFinish();
                    }
                }
            }

            @Override
            public void onPlayComplete() {

            }
        });
    }

    private void showRecordVoicePopwindow() {
        actionLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        startRecorder();
    }

    private void setShownotify() {
        Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The drawable resource id is used as the PendingIntent request code.
        PendingIntent pIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2, intent, 0);
        audioRecordUtil.setForeground(true, pIntent);
    }


    private boolean mloadattachfile;

    public void attachfile_down(String attachfilepath) {
        mloadattachfile = true;
        String URlFileName = attachfilepath.substring(attachfilepath
                .lastIndexOf("/") + 1);
        String filePath = FileUtil.getMyFilesPath(mappContext);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        final File downloadFile = new File(filePath, URlFileName);
        if (downloadFile.exists()) {
            // 防止容错出现多次插入
            if (mloadattachfile) {
                if (fileCount > 0) {
                    fileCount--;
                }
                mloadattachfile = false;
                attachmentFilePath = downloadFile.getPath();
                insertAttachmentFlileLayout(attachmentFileWebPath);
            }
            return;

        } else {
            showProgressDialog("请稍后");
            final File file_read = downloadFile;

            getFileFromOss(attachfilepath, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(final GetObjectRequest objectRequest, final GetObjectResult objectResult) {
                    // 处理下载成功
                    InputStream inputStream = objectResult.getObjectContent();
                    byte[] buffer = new byte[4096];
                    int len;
                    FileOutputStream fout;
                    try {
                        fout = new FileOutputStream(file_read);
                        while ((len = inputStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                        fout.flush();
                        fout.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 防止容错出现多次插入
                                if (mloadattachfile) {
                                    if (fileCount > 0) {
                                        fileCount--;
                                    }
                                    mloadattachfile = false;
                                    attachmentFilePath = downloadFile.getPath();
                                    insertAttachmentFlileLayout(attachmentFileWebPath);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 处理下载异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }

                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    // On attachment failure, mloadrecode is the flag reset here. mloadattachfile
                    // stays as it was.
                    if (mloadrecode) {
                        mloadrecode = false;
                    }
                    ToastUtil.showToastRes(mContext, R.string.downloaderr);
                }
            });
        }
    }

    private void handlerProgressMessage(Message msg, String filePath) {
        switch (msg.what) {
            case 0:
                // msg.arg1为当前录音时长
                if (tempAudioInfo == null) {
                    tempAudioInfo = new AudioInfo(String.valueOf(msg.arg1), filePath);
                }
                tempAudioInfo.setPath(filePath);
                tempAudioInfo.setDuration(String.valueOf(msg.arg1));
                timedurationTx.setText(BaseUtil.getTimeString(msg.arg1));
                // Finishing is allowed only once the progress count reaches 1, so a recording
                // cannot be ended before its first tick.
                if (msg.arg1 == 1) {
                    leftFinishBtn.setEnabled(true);
                }
                break;
            case 1:
                //录音完成的消息
                tempEdit.removeCallbacks(tempInsertDBRunnable);
                // An arg1 of 0 on completion means the recording was too short, and nothing is
                // inserted.
                if (msg.arg1 == 0) {
                    ToastUtil.showToast(mContext, "录音时间太短!");
                    deleVoiceView();
                    initVoiceLayout();
                } else {
                    voiceFilePath = filePath;
                    voiceLength = String.valueOf(msg.arg1);
                    AudioInfo audioInfo = new AudioInfo(voiceLength, voiceFilePath);
                    insertVoiceToContent(audioInfo);
                    if (needFinish) {
                        doPushOrSaveNote();
                        delayedToFinish();
                    }
                }
                break;
            case 1000:
                // 没有录音权限
                bnopermission = true;
                animationdrawable.stop();
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
                ToastUtil.showToast(mContext, "录音失败，请检查录音权限");
                break;
        }
    }

    private String GetAudioDuration(String s, AudioInfo audioInfo) {
        String str = "";
        int second = 0;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();// 创建播放用的MediaPlayer
        }
        if (mPlayer != null) {
            try {
                mPlayer.setDataSource(s);
                mPlayer.prepare();
                // The duration is whole seconds, truncated. For example, 2500 ms gives "2" and 999
                // ms gives "0". reset() lets the one shared MediaPlayer take another data source
                // on the next call.
                second = (mPlayer.getDuration()) / 1000;
                mPlayer.reset();
                str = String.valueOf(second);
            } catch (IOException e) {
                e.printStackTrace();
                // If the file cannot be read, the duration already stored on the AudioInfo is
                // returned unchanged.
                str = audioInfo.getDuration();
            }
        } else {
            str = audioInfo.getDuration();
        }
        return str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_message);
        enterTime = BaseUtil.getnowdaytimestr();
        mContext = this;
        mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        isNeedStopRecorder = false;
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, all remaining setup is skipped, including the
        // receiver and clipboard registration.
        if (checkLoginStatus()) {
            return;
        }
        int padding = Math.round(mContext.getResources().getDimension(
                R.dimen.margin_30));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The image width is the screen width minus the margin on both sides. For example, 1080 px
        // with a 30 px margin gives 1020 px.
        imgwidth = dm.widthPixels - padding * 2;
        // Adding 0.5 rounds to the nearest pixel. At density 3.0 this is 30.5, stored as 30.
        imgmargin = (int) (10 * dm.density + 0.5f);//10dp占用的像素数
        mUpPics = new ArrayList<UpImages>();
        mUsePics = new ArrayList<UpImages>();
        options = new c_2.a_2()
                .a(false).b(true)
                .a(Bitmap.Config.RGB_565)
                .a();
        refreshDate();
        regClipboardListener();
        // The first-run hint is shown once. The flag is written before the hint, so it never
        // appears again, even if this run is cut short.
        if (!PreferenceUtil.getBoolean2(
                this, "action.first_new_note")) {
            PreferenceUtil.putBoolean2(this,
                    "action.first_new_note", true);
            // 首次使用创建工作随记提示
            setEditHint("1.创新工具重磅出击\n2.图文并茂，还可添加语音输入\n3.记录你的灵感，再也不怕没有创意了\n4.记事内容支持一键转任务、审批、汇报及公告");
        }
        // Start types "0" and "2" keep the editor active. Every other type moves focus to the send
        // button, hides the keyboard and shows the content in non-editable form.
        if (!startType.equals("0") && !startType.equals("2")) {
            sendBtn.requestFocus();
            hideSoftInput();
            freshContentEdit(false);
        }
        if (startType.equals("2")) {
            showSoftInput();
        }
        if (startType.equals("3")) {
            MobclickAgent.onEvent(mappContext, "view_note");
            text_title.setVisibility(View.GONE);
        }
        getShareContent();
        mFilter = new IntentFilter("org.lanvavo.dingwork.note.send.sucess");
        mFilter.addAction("org.lanvavo.dingwork.note.send.fail");
        mFilter.addAction("org.lanvavo.dingwork.note.save.sucess");
        mFilter.addAction("org.lanvavo.dingwork.work.send.sucess");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // This receiver is unregistered in onDestroy.
        broadcastManager.registerReceiver(mReceiver, mFilter);
        log_w("onCreate 196");
        freshtipsredpoint();
    }

    private void freshtipsredpoint() {
        if (!PreferenceUtil.getBoolean2(mappContext, "action.tips_meeting_red_ico") && meetingmode.getVisibility() == View.VISIBLE) {
            redMeetingMode.setVisibility(View.VISIBLE);
        } else {
            redMeetingMode.setVisibility(View.GONE);
        }
    }

    private AlertDialog dlg;

    private void showTipsGuide() {
        //显示引导
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(org.lanvavo.dingwork.R.style.dialog_style);
        window.setContentView(org.lanvavo.dingwork.R.layout.dialog_note_yd);
        View done = window.findViewById(org.lanvavo.dingwork.R.id.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.note.send.sucess".equals(action)) {
            log_w("org.lanvavo.dingwork.note.send.sucess ");
            // A zero work_creattime means this screen has no note of its own yet, so every note
            // event is ignored. The local_create_time match below keeps broadcasts about other
            // notes from acting here.
            if (this.work_creattime == 0) {
                return;
            }
            NoteInfo noteInfo = intent.getParcelableExtra("sendnote");
            String time = intent.getStringExtra("deal_time");
            if (noteInfo == null) return;
            if (noteInfo.local_create_time == work_creattime) {
                onSendSuccess(noteInfo, time);
            }
        } else if ("org.lanvavo.dingwork.note.send.fail".equals(action)) {
            log_w("org.lanvavo.dingwork.note.send.fail");
            if (work_creattime == 0) {
                return;
            }
            long create_time = intent.getLongExtra("local_create_time", 0);
            // The failure toast appears only for a share of this note that is in progress.
            // isShareNote is then cleared, so the share is not retried when a later save succeeds.
            if (create_time == work_creattime && isShareNote) {
                cancelProgressDialog();
                ToastUtil.showToast(mContext, "网络不太好啊～");
                isShareNote = false;
            }
        } else if ("org.lanvavo.dingwork.note.save.sucess".equals(action)) {
            //随记保存成功
            if (this.work_creattime == 0) {
                return;
            }
            NoteInfo noteInfo = intent.getParcelableExtra("sendnote");
            String time = intent.getStringExtra("deal_time");
            if (noteInfo == null) return;
            if (noteInfo.local_create_time == work_creattime) {
                onSendSuccess(noteInfo, time);
            }
        } else if ("org.lanvavo.dingwork.work.send.sucess".equals(action)) {
            // Any successful work send closes this screen, whichever note it came from.
            finish();
        }
    }

    /**
     * 保存成功
     */
    private void onSendSuccess(final NoteInfo noteInfo, String time) {
        noteID = String.valueOf(noteInfo.getId());
        // The note is shared only when the deal time in the broadcast matches share_time. An
        // ordinary save that succeeds while no share is pending does not start a share.
        if (isShareNote && share_time.equals(time)) {
            if (shareType.equals("dingding")) {
                shareDingding(shareObject);
            } else {
                shareDingding(null);
            }
        }
    }

    private void regClipboardListener() {
        if (cb == null) {
            cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        cb.addPrimaryClipChangedListener(mClipChangedListener);
    }

    //去除剪贴板内容中的链接
    protected void doWhenClipboardChanged() {
        if (cb == null) {
            cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        if (cb.hasPrimaryClip()) {
            final ClipData clipData = cb.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            String ret = removeContentUrl(false, String.valueOf(item.getText()));
            // The clip is replaced only when stripping links changed the text. Setting the clip
            // fires this listener again, and that second pass finds nothing to strip, so the loop
            // ends.
            if (!ret.equals(String.valueOf(item.getText()))) {
                cb.setPrimaryClip(ClipData.newPlainText(null, ret));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While recording is in progress, the keyboard is not shown on resume.
        if (audioRecordUtil != null && audioRecordUtil.isRecording()) {
            return;
        }
        if (startType.equals("1") || startType.equalsIgnoreCase("0")) {
            // The keyboard request is posted 200 ms later through tempEdit, not made immediately.
            tempEdit.postDelayed(new Runnable() {
                public void run() {
                    showSoftInput();
                }
            }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The note is saved whenever the screen pauses, except while an image insert is under way
        // or when startType is "4".
        if (!isInserImgClick && !startType.equals("4")) {
            doPushOrSaveNote();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pending brightness runnable is removed before brightness is restored, so it cannot
        // run after the restore.
        handler.removeCallbacks(runnable_bright);
        restore_brightness();
    }


    @Override
    protected void onDestroy() {
        if (cb != null) {
            cb.removePrimaryClipChangedListener(mClipChangedListener);
        }
        mClipChangedListener = null;
        try {
            // Any exception from unregistering is ignored, so the rest of the teardown still runs.
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception ignored) {
        }
        if (audioRecordUtil != null) {
            // The recorder is told to complete before the activity is destroyed.
            audioRecordUtil.onCompleted();
        }
        super.onDestroy();
    }

    private boolean isShareDissmissing;
    private boolean isSwitchDissmissing;

    @Override
    protected boolean onKeyBack() {
        // Each back press closes only the topmost popup, checked in this order, and consumes the
        // key.
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
            return true;
        }
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
            return true;
        }
        if (sharepopmenmnu != null && sharepopmenmnu.isShowing()) {
            // While the share menu's dismiss animation is running, back is not consumed here. The
            // press falls through to the checks below.
            if (!isShareDissmissing) {
                popmenuAnimationDissmiss();
                return true;
            }
        }
        if (switchpopmenu != null && switchpopmenu.isShowing()) {
            if (!isSwitchDissmissing) {
                popmenuAnimationDissmiss2();
                return true;
            }
        }
        if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.dimiss();
            return true;
        }

        // The first back press either finishes at once or saves and then finishes after a delay,
        // depending on the content and title checks.
        if (!needFinish) {
            needFinish = true;
            if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                finish();
            } else {
                doWhenBackClick();
                delayedToFinish();
            }
            return true;
        } else {
            // While the screen is already finishing, later back presses are swallowed, except with
            // startType "3", where the default back handling runs.
            if (!startType.equals("3")) {
                return true;
            }
            return false;
        }
    }

}
