package org.lanvavo.dingwork.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.filemanager.DdFileInfo;
import com.image.loader.core.DisplayImageOptions2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.NoteSpanEntity;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.AudioPlayPopupWindow;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpanablePopupMenu;
import org.lanvavo.dingwork.view.SpannableTextView;
import xtom.frame.BaseRequest;
import xtom.frame.download.DownloadRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
    private static final String IMAGE_TYPE = ".png";//生成图片的格式

    private LinearLayout voiceLayout, shareContentLayout, switchContentLayout, messageLayout;
    private LinearLayout bgContainerLayout, bgContainerLayout2;
    private ScrollView allLayout;

    private TextView noteDateTx, meetingtip, meetingmode, tv_time;
    private View redMeetingMode;

    private ViewGroup mViewGroup;

    private EditText titleEdit;
    private ClipboardManager cb;
    private RichNoteEdit tempEdit;
    private SpannableTextView tempText;
    private RelativeLayout actionLayout;

    private ArrayList<UpImages> mUpPics;
    private ArrayList<UpImages> mUsePics;
    private NoteInfo tempInfo;
    private AudioInfo tempAudioInfo, tempPlayerInfo;
    private ImageButton leftFinishBtn, deleteVoiceBtn;
    private ImageButton mChangebutton;
    private TextView saveToNote, completeBt, text_title;
    private Button sendVoiceBtn;
    private ImageView sendBtn, recode_ani;
    private Context mContext;

    final int albumRequestCode = 1;// 从相册获取图片请求码
    final int cameraRequestCode = 2;// 拍照获取相册图片 请求码
    final int FILE_ADD_RESULT = 4; //插入文件返回请求
    private final String ENTERCHAR = "\n";
    private final int PIC_SEL_REQUEST_CODE = 100;
    private final int SYS_SETTING_REQUEST_CODE = 120;

    private String tempPath, voiceFileWebPathOld;

    private String share_time;
    private BaseRequest shareObject;
    private ShareInfo tempShareInfo;
    private String voiceLength = "0";
    private String voiceFilePath = "";//本地录音文件路径
    private String voiceFileWebPath = "";//远程录音地址
    private AudioRecorderView recordLayout;
    private String voiceFileWebPathOrgin;
    private boolean isVoiceInput = false;
    private boolean isRecordEnable;
    private AudioController audioRecordUtil;
    private AudioPlayerView audioplayerview;
    private View topView, upview, titleEditLayout;

    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    public static final String NORMALSTART = "0";
    public static final String PHOTOSTART = "1";
    public static final String AUDIOSTART = "2";
    public static final String DETAILSTART = "3";
    public static final String LOOKSHARESTART = "4";//查看分享的笔记详情
    private String startType = "0";//区分入口的参数
    private String entry = "2";

    private SpanablePopupMenu mSpanPopupMenu;

    protected InputMethodManager mInputMethodManager;

    private Handler mdownHandler;
    private MediaPlayer mPlayer;
    private AudioPlayPopupWindow mPlayWindow;

    private DDPopupMenu mPopupMenu;

    /**
     * 10 * 60 = 600; the name gives the unit as seconds, so ten minutes.
     */
    private int record_sec = 10 * 60;
    private ArrayList<String> mPics;

    private String mimgattachment_url, mlocal_imgs;
    private int img_num, imgwidth, imgmargin;
    private DisplayImageOptions2 options;

    private String title;
    private String imagePathByCamera;
    private int playertime;
    private boolean fromgroupchat;


    private Group groupinfo;
    private boolean from_widget;

    private PopupWindow switchpopmenu, sharepopmenmnu;
    private TextView timedurationTx;
    private boolean isLoad;
    private String noteContent = "";
    private String oldContent = "";
    private AnimationDrawable animationdrawable;
    private boolean isPlayerStart;
    private int  type=0;

    private String summery = "";


    private boolean isEditEnable = true;
    private boolean isShareNote = false;
    private String shareType = "";
    private String imageRecordPaths = "";
    private String noteID = "";

    private boolean needFinish = false;
    private boolean needDialog;
    private boolean isdonebtnclick;
    private boolean needAudio;
    private boolean saveneedDialog;
    private boolean isEventMove;
    private boolean isInput;
    private boolean hasContent;
    private int scrollStartTouchX = 0;
    private int scrollStartTouchY = 0;
    private float selectionX;
    private float selectionY;

    private boolean sendSucess = false;
    private boolean isInserVoiceClick = false;
    private boolean isInserImgClick = false;
    private int selectionStart = 0;
    /**
     * U+FFFC is the Unicode object replacement character, the single placeholder character that an
     * image span covers in the text.
     */
    private String insteadImgStr = "\uFFFC";
    private int fileCount = 0;
    private boolean mloadrecode, mloadattachfile;
    private boolean isDetialStart = false;
    private Handler mhandler = new Handler();

    private int tempCusorPosition = 0;
    private boolean needdelete = false;
    private Runnable tempInsertDBRunnable;
    private List<DdFileInfo> attachmentFils = new ArrayList<DdFileInfo>();
    private List<AudioInfo> audioFiles = new ArrayList<AudioInfo>();
    private String attachmentFilePath;
    private DownloadRequest mfiletask;
    private String attachFileName;
    private String attachmentFileWebPath;


    private String attachFileSize = "0";
    private List<NoteSpanEntity> spanList = new ArrayList<NoteSpanEntity>();

    private int oldAudioFileTime = 0;
    private boolean isTextChange = false;
    private boolean isPause = false;
    private String tempVoiceFileWebPath = "";
    private boolean iskeyboardUp = false;
    private boolean isContentChange = false;
    private String originContent = "";
    private boolean bnopermission = false;
    private TextView recordTx;

    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            doWhenClipboardChanged();
        }
    };

    private String enterTime;
    private String showTime;
    private String saveTime;
    private boolean isShareDissmissing;
    private boolean isSwitchDissmissing;
    private long work_creattime;
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The menu is closed before the camera is opened; the album listener closes it after
            // opening the album.
            mPopupMenu.dimiss();
            gotocamera_M();

        }
    };

    private View.OnClickListener albumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoalbum();
            mPopupMenu.dimiss();
        }
    };

    private AlertDialog dlg;
    private Runnable runnable_bright = new Runnable() {

        @Override
        public void run() {
            set_brightness();
        }

    };
    private int playerImageTime = 0;
    private ValueAnimator animator_brightness;
    private int old_brightness_mode=-2, old_brightness_value=-2;
    private float old_brightness_auto_adj=-2;

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores full window opacity whenever the attached popup closes, however it was
            // dismissed.
            setwindowalpha(1.0f);
        }
    };

    // 分享成功后按平台统计
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Only these three platform names are counted, each under its own value of "success";
            // a share to any other platform records no event.
            String name = platform.getName();
            if ("QQ".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "qq");
                MobclickAgent.onEvent(mappContext, "share_note", map);
            } else if ("Wechat".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "weixin");
                MobclickAgent.onEvent(mappContext, "share_note", map);
            } else if ("WechatMoments".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "wechatcircle");
                MobclickAgent.onEvent(mappContext, "share_note", map);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
        }
    };

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // dlg may never have been shown, so it is checked before dismissing.
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };

    private NoteSpanEntity deleteSpan = null;
    private int beforeLength = 0;
    private TextWatcher editTextChangeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 单个字符被删除时,记下结束位置与之相同的附件标记
            if (after == 0 && count == 1 && !spanList.isEmpty()) {
                // No break here: if several marks end at the deleted position, the last one in
                // spanList is kept, together with the text length before the deletion.
                for (NoteSpanEntity entity : spanList) {
                    if (entity.getEndSelection() == start) {
                        deleteSpan = entity;
                        beforeLength = s.length();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The length check confirms the text really got shorter since beforeTextChanged, so a
            // recorded mark is acted on only after an actual deletion.
            if (deleteSpan != null && beforeLength > s.length()) {
                for (ImageClickableSpan span : s.getSpans(0, s.length(), ImageClickableSpan.class)) {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    // The attachment is matched by its start position, because its end has just
                    // lost a character; the rest of its range is then deleted so no partial
                    // attachment text is left behind.
                    if (spanStart == deleteSpan.getStartSelection()) {
                        s.removeSpan(span);
                        s.delete(spanStart, spanEnd);
                        break;
                    }
                }
                // The mark leaves spanList even when no matching span was found, and deleteSpan is
                // cleared so the next edit starts with nothing pending.
                spanList.remove(deleteSpan);
                deleteSpan = null;
            }
            selectChangeModel();
            refreshNoteContent();
            // An empty note shows only the complete button, greyed; send, switch and save stay
            // hidden.
            needdelete = isNoteEmpty();
            if (needdelete) {
                sendBtn.setVisibility(View.GONE);
                mChangebutton.setVisibility(View.GONE);
                saveToNote.setVisibility(View.GONE);
                completeBt.setTextColor(ContextCompat.getColor(mContext, R.color.grayCC));
                completeBt.setVisibility(View.VISIBLE);
            } else {
                completeBt.setTextColor(ContextCompat.getColor(mContext, R.color.appcolor));
                // A selection start above -1 means the editor holds a cursor, so the complete
                // button replaces send and switch while typing.
                if (tempEdit.getSelectionStart() > -1) {
                    sendBtn.setVisibility(View.GONE);
                    mChangebutton.setVisibility(View.GONE);
                    saveToNote.setVisibility(View.GONE);
                    completeBt.setVisibility(View.VISIBLE);
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                    mChangebutton.setVisibility(View.VISIBLE);
                    saveToNote.setVisibility(View.GONE);
                    completeBt.setVisibility(View.GONE);
                }
            }
            // For an opened note ("3" is DETAILSTART) saveTime is stamped once, on the first
            // change away from the loaded text, and only if that text was not empty; isLoad then
            // turns false so later edits keep that time.
            if (startType.equals("3")) {
                if (isLoad && !TextUtils.isEmpty(originContent) && !originContent.equals(s.toString())) {
                    isLoad = false;
                    saveTime = BaseUtil.getnowdaytimestr();
                    Log.d("afterTextChanged", originContent);
                    Log.d("afterTextChanged", s.toString());
                    Log.d("afterTextChanged", noteContent);
                    Log.d("afterTextChanged", "afterTextChanged: contentchange");
                }
            } else if (TextUtils.isEmpty(saveTime) && startType.equals("0")) {
                saveTime = BaseUtil.getnowdaytimestr();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private int enterSelection = 0;
    // 匹配以数字编号开头的行
    private final String STARTINFO = "^(\\d+)[\\.,\u3001\u3002:\uff1a\uff0c/\\s]";

    private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {
        @Override
        public void confirmmydialog() {
            MobclickAgent.onEvent(mContext, "743_createteam");
            Intent intent = new Intent(mappContext, CreateCompany1Activity.class);
            intent.putExtra("from", "4");
            startActivity(intent);
            MobclickAgent.onEvent(mContext, "creat_team_dialog_ok");
        }

        @Override
        public void cancelmydialog() {
            Intent intent = new Intent(mContext, AddTeamActivity.class);
            mContext.startActivity(intent);
            MobclickAgent.onEvent(mContext, "creat_team_dialog_cancel");
        }
    };

    /**
     * Opens a note with entry, note id and type extras. The "type" extra is separate from
     * startType's constants.
     */
    public static void actionStart(Activity context, String entry, String noteid, String type) {
        Intent starter = new Intent(context, NoteActivity.class);
        starter.putExtra("entry", entry);
        starter.putExtra("nId", noteid);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    /**
     * Opens a shared note: share_content is passed instead of entry.
     */
    public static void actionShareDetailStart(Activity context, String share_content, String noteid, String type) {

        Intent starter = new Intent(context, NoteActivity.class);
        starter.putExtra("share_content", share_content);
        starter.putExtra("nId", noteid);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    /**
     * Same extras as the Activity overload, for callers that only hold a Context.
     */
    public static void actionShareDetailStart(Context context, String share_content, String noteid, String type) {

        Intent starter = new Intent(context, NoteActivity.class);
        starter.putExtra("share_content", share_content);
        starter.putExtra("nId", noteid);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    /**
     * Makes the recording named by objectKey available locally, then inserts its voice layout. A
     * file already in the files folder is reused without a download. mloadrecode is set first and
     * is checked again before inserting; the failure path clears it.
     */
    public void recode_down(String objectKey){
        mloadrecode = true;
        // The file name is the part after the last "/": "a/b/rec.amr" gives "rec.amr". A key with
        // no "/" is used whole, because lastIndexOf returns -1 and -1 + 1 is 0.
        String fileName = objectKey.substring(objectKey.lastIndexOf("/")+1);
        String filePath = FileUtil.getMyFilesPath(mappContext);
       final File pathDir = new File(filePath);
        if (!pathDir.exists()) {
             pathDir.mkdir();
        }
       final  File file = new File(filePath, fileName);
        // Cached copy: finish at once with the same steps the download path runs on the UI thread.
        if(file.exists()){
            if (mloadrecode) {
                // fileCount is decremented once per finished recording and never goes below zero.
                if (fileCount > 0) {
                    fileCount -= 1;
                }
                mloadrecode = false;
                voiceFilePath = file.getPath();
                // The stored original audio markup is preferred; otherwise an audio tag is built
                // from voiceFileWebPath.
                if (!isNull(voiceFileWebPathOrgin)) {
                    inSertVoiceLayout(voiceFileWebPathOrgin);
                } else {
                    inSertVoiceLayout("<audio src='" + voiceFileWebPath + "'></audio>");
                }
            }
            return ;
        }
        getFileFromOss(objectKey, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                InputStream inputStream = result.getObjectContent();
                // The object is copied in chunks of up to 4096 bytes until read returns -1 at end
                // of stream.
                byte[] buffer = new byte[4096];
                int bytesRead;
                try {
                    FileOutputStream fout = new FileOutputStream(file);
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fout.write(buffer, 0, bytesRead);
                    }
                    fout.flush();
                    fout.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The layout change touches views, so it is posted to the UI thread once the
                    // file is fully written and closed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 本地创建文件.. UI线程操作..
                            if (mloadrecode) {
                                if (fileCount > 0) {
                                    fileCount -= 1;
                                }
                                mloadrecode = false;
                                voiceFilePath = file.getPath();
                                if (!isNull(voiceFileWebPathOrgin)) {
                                    inSertVoiceLayout(voiceFileWebPathOrgin);
                                } else {
                                    inSertVoiceLayout("<audio src='" + voiceFileWebPath + "'></audio>");
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null, so each is checked on its own.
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
                // Clearing the flag keeps a later callback for this request from inserting a
                // layout.
                if (mloadrecode) {
                    mloadrecode = false;
                }
                ToastUtil.showToast(mContext,R.string.downloaderr);
            }
        });
    }

}
