/*
 * Runs a rich note editor whose text holds img, audio and attach markup strings, each covered by
 * an ImageClickableSpan that draws a picture, a rendered voice player or a rendered attachment
 * card in place of the markup. The type extra, kept in startType, picks the entry mode: "0" new
 * note, "1" camera first, "2" recording first, "3" viewing or editing a stored note, "4" viewing a
 * shared note. Modes 3 and 4 load a NoteInfo from the local database or the server, then rebuild
 * the spans, counting pending media loads in fileCount and fetching audio from OSS when no local
 * copy exists. refreshNoteContent parses the edit text back into a note type, a summary, image
 * paths and audio entries; addNote and saveNote then queue a NewWorkParam row and write a NoteInfo
 * row, both keyed by work_creattime. Local broadcasts that carry that same work_creattime report
 * save results and let a pending share to a chat, or to WeChat or QQ through ShareSDK, continue.
 */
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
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
import android.app.PendingIntent;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import xtom.frame.util.PreferenceUtil;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.ClickableMovementMethod;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.approve.activity.ApprovalTypeFlowPathListActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.util.H5UrlFactory;
import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.photo.PhotosActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.util.NoteContentToOffice;
import xtom.frame.exception.DataParseException;
import xtom.frame.util.ParamUtil;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.Toast;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import org.lanvavo.dingwork.ding_cloud_disk.activity.SelectSentFileActivity;
import android.content.ContentResolver;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.content.DialogInterface;
import android.view.Gravity;
import cn.sharesdk.onekeyshare.OnekeyShare;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import android.media.AudioManager;
import android.text.InputType;
import android.text.Selection;
import org.litepal.LitePal;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.User;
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
import com.brirobex.photopicker.entity.ImageInfos;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;
import org.lanvavo.dingwork.ClickableImageSpan;

/**
 * 记录消息
 *
 * Note editor. When startType is "4", markup is read from and written into tempText; otherwise
 * tempEdit is used. Images, voice clips and one attachment live in the text as img, audio and
 * attach markup covered by image spans.
 */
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

    /**
     * mUpPics holds the uploaded image records parsed from the note's image list or added after an
     * upload; mUsePics is rebuilt by refreshNoteContent with only those records whose file name
     * appears in the current img markup, and mUpPicsToString serializes that subset into
     * imageRecordPaths.
     */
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

    /**
     * onActivityResult switches on literal request codes that line up with these fields: 1 album,
     * 2 camera, 3 chat-member picker for sharing, 4 file picker, 100 multi-photo picker, 120 the
     * system write-settings screen.
     */
    final int albumRequestCode = 1;// 从相册获取图片请求码
    final int cameraRequestCode = 2;// 拍照获取相册图片 请求码
    final int FILE_ADD_RESULT = 4; //插入文件返回请求
    private final String ENTERCHAR = "\n";
    private final int PIC_SEL_REQUEST_CODE = 100;
    private final int SYS_SETTING_REQUEST_CODE = 120;

    /**
     * tempPath is the path actually inserted for the last picked image: the picked file itself
     * when the original was requested, otherwise the scaled copy made by ImageUtils.
     */
    private String tempPath, voiceFileWebPathOld;

    private String share_time;
    private BaseRequest shareObject;
    private ShareInfo tempShareInfo;
    /**
     * Length in whole seconds, kept as text; "0" tells turnRecordToPaly that nothing usable was
     * recorded, and createVoiceDrawble parses it with Integer.parseInt, so it has to stay numeric.
     */
    private String voiceLength = "0";//语音文件时长
    private String voiceFilePath = "";//本地录音文件路径
    private String voiceFileWebPath = "";//远程录音地址
    private AudioRecorderView recordLayout;
    /**
     * Set only when a note's audio markup points at an http address; while it is non-empty,
     * getBitmapMime and recode_down reuse this exact markup string instead of rebuilding one from
     * voiceFilePath.
     */
    private String voiceFileWebPathOrgin;
    private boolean isVoiceInput = false;
    private boolean isRecordEnable;
    private boolean isNeedStopRecorder;
    private AudioController audioRecordUtil;
    private AudioPlayerView audioplayerview;
    private View topView, upview, titleEditLayout;

    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Entry modes are compared as plain strings everywhere ("0" to "4"), so these constants and
     * the literals used in the methods below must stay in step.
     */
    public static final String NORMALSTART = "0";
    public static final String PHOTOSTART = "1";
    public static final String AUDIOSTART = "2";
    public static final String DETAILSTART = "3";
    public static final String LOOKSHARESTART = "4";//查看分享的笔记详情
    /**
     * Overwritten by getExras from the "type" extra; addNote switches it to "3" after a first
     * save, so later saves go through saveNote rather than creating a new note.
     */
    private String startType = "0";//区分入口的参数
    /**
     * Copied into NewWorkParam.entry by addNote; the save_note button sets it to "4" before adding
     * someone else's note as the user's own.
     */
    private String entry = "2";

    private SpanablePopupMenu mSpanPopupMenu; // 添加文本属性菜单

    protected InputMethodManager mInputMethodManager;

    private Handler mdownHandler;
    private MediaPlayer mPlayer;
    private AudioPlayPopupWindow mPlayWindow;

    private DDPopupMenu mPopupMenu;

    /**
     * Ten minutes expressed in seconds: 10 * 60 = 600.
     */
    private int record_sec = 10 * 60;
    private ArrayList<String> mPics;

    private String mimgattachment_url, mlocal_imgs;
    /**
     * img_num is the number of img markups found by the last refreshNoteContent; imgwidth and
     * imgmargin are computed once in onCreate from the screen width and density and size every
     * image span.
     */
    private int img_num, imgwidth, imgmargin;
    private DisplayImageOptions options;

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
    /**
     * Note category derived by refreshNoteContent: 0 text only, 1 at least one image, 2 voice but
     * no image, 3 an attachment name but neither of the others.
     */
    private int  type=0;// 记事类型

    private String summery = "";// 记事摘要


    private boolean isEditEnable = true;
    private boolean isShareNote = false;// 是否是打开分享记事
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
     * U+FFFC, the Unicode object replacement character.
     */
    private String insteadImgStr = "\uFFFC";
    /**
     * Number of media loads still pending while a stored note is rebuilt: fillContentView adds one
     * for each img, audio or attach markup and each finished load subtracts one; freshFileCount
     * reveals the text once it reaches zero.
     */
    private int fileCount = 0;
    /**
     * Set when an audio or attachment load starts and cleared when its span is inserted or the
     * download fails, so a late callback cannot insert the same layout twice.
     */
    private boolean mloadrecode, mloadattachfile;
    private boolean isDetialStart = false;
    private Handler mhandler = new Handler();

    private int tempCusorPosition = 0;
    /**
     * True while title and content are both empty; checkfinish forwards it to FirstPageActivity
     * together with the note id.
     */
    private boolean needdelete = false;
    /**
     * Removed from tempEdit's message queue at the start of addNote, saveNote and when a recording
     * completes, so no queued insert runs against a note that is being saved.
     */
    private Runnable tempInsertDBRunnable;
    /**
     * The add-file button refuses a second file while this list is non-empty; refreshNoteContent
     * rebuilds it with one placeholder per attach markup in the text.
     */
    private List<DdFileInfo> attachmentFils = new ArrayList<DdFileInfo>();
    private List<AudioInfo> audioFiles = new ArrayList<AudioInfo>();
    private String attachmentFilePath;
    private DownloadRequest mfiletask;
    private String attachFileName;
    private String attachmentFileWebPath;


    private String attachFileSize = "0";
    /**
     * Start and end offsets of every img and audio markup, refreshed by refreshNoteContent after
     * each edit; the TextWatcher uses them to delete a whole markup when the character right after
     * it is deleted.
     */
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

    /**
     * Copies made from the editor would carry raw markup; this listener rewrites the clipboard
     * without it.
     */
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
    /**
     * Camera item of the picture popup: closes the popup, then checks the camera permission before
     * launching the camera.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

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
    /**
     * Posted on handler 1200 ms after the write-settings screen returns with permission granted;
     * onStop removes it and restores the saved brightness.
     */
    private Runnable runnable_bright = new Runnable() {

        @Override
        public void run() {
            set_brightness();
        }

    };
    private int playerImageTime = 0;
    private ValueAnimator animator_brightness;
    /**
     * -2 is the sentinel for "nothing saved yet"; restore_brightness returns early on it and
     * resets the mode back to -2 after restoring.
     */
    private int old_brightness_mode=-2, old_brightness_value=-2;
    private float old_brightness_auto_adj=-2;

    /**
     * Both the share and switch popups use this listener, so dismissing either one clears the
     * window dimming set through setwindowalpha.
     */
    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setwindowalpha(1.0f);
        }
    };

    // 分享成功后按平台统计
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Maps the ShareSDK platform name to the analytics value logged for a completed share;
            // other platforms log nothing.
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

    /**
     * handler also carries runnable_bright; runnable closes dlg and is posted 2500 ms after
     * success_dialog shows it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };

    /**
     * deleteSpan is the markup entity whose end offset matched a single-character deletion, and
     * beforeLength is the text length seen before that deletion; afterTextChanged only acts when
     * the text actually got shorter.
     */
    private NoteSpanEntity deleteSpan = null;
    private int beforeLength = 0;
    private TextWatcher editTextChangeWatcher = new TextWatcher() {
        // A single-character deletion has count 1 and after 0. Markup stored at 10..25 (end
        // exclusive) matches when the deleted character is at index 25, the one right after the
        // markup, which is usually the newline inserted behind every span.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 单个字符被删除时,记下结束位置与之相同的附件标记
            if (after == 0 && count == 1 && !spanList.isEmpty()) {
                for (NoteSpanEntity entity : spanList) {
                    if (entity.getEndSelection() == start) {
                        deleteSpan = entity;
                        beforeLength = s.length();
                    }
                }
            }
        }

        // Continuing the example, once the character at 25 is gone the span starting at 10 is
        // found, its span object removed and the text 10..25 deleted, so the markup disappears
        // together with the character behind it. The rest recomputes content state and toggles the
        // top buttons.
        @Override
        public void afterTextChanged(Editable s) {
            if (deleteSpan != null && beforeLength > s.length()) {
                for (ImageClickableSpan span : s.getSpans(0, s.length(), ImageClickableSpan.class)) {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    if (spanStart == deleteSpan.getStartSelection()) {
                        s.removeSpan(span);
                        s.delete(spanStart, spanEnd);
                        break;
                    }
                }
                spanList.remove(deleteSpan);
                deleteSpan = null;
            }
            // Recomputes the send button state, the parsed note content and the empty flag after
            // every edit, so noteContent and spanList always describe the current text.
            selectChangeModel();
            refreshNoteContent();
            needdelete = isNoteEmpty();
            if (needdelete) {
                sendBtn.setVisibility(View.GONE);
                mChangebutton.setVisibility(View.GONE);
                saveToNote.setVisibility(View.GONE);
                completeBt.setTextColor(ContextCompat.getColor(mContext, R.color.grayCC));
                completeBt.setVisibility(View.VISIBLE);
            } else {
                completeBt.setTextColor(ContextCompat.getColor(mContext, R.color.appcolor));
                // A selection index above -1 means the editor holds a cursor, so the editing
                // layout (complete button) is shown instead of the send and convert buttons.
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
            // In mode 3, isLoad is set by onKeyboardUp together with originContent; the first edit
            // that differs from that snapshot stamps saveTime once and clears isLoad. In mode 0
            // saveTime is stamped by the first edit only.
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

    /**
     * Shown when converting to an approval while the user belongs to no group: confirm opens
     * CreateCompany1Activity with from "4", cancel opens AddTeamActivity, and each choice is
     * logged.
     */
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
     * Packs the entry, note id and mode into the extras read by getExras; callers choose the mode
     * through type.
     */
    public static void actionStart(Activity context, String entry, String noteid, String type) {
        Intent starter = new Intent(context, NoteActivity.class);
        starter.putExtra("entry", entry);
        starter.putExtra("nId", noteid);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    /**
     * Shared-note launch: no entry extra is set, and share_content is read back in refreshDate
     * when type is "4" to seed tempShareInfo.
     */
    public static void actionShareDetailStart(Activity context, String share_content, String noteid, String type) {

        Intent starter = new Intent(context, NoteActivity.class);
        starter.putExtra("share_content", share_content);
        starter.putExtra("nId", noteid);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    /**
     * Same as the Activity overload; starting an Activity from a plain Context this way relies on
     * the caller's context being able to start one.
     */
    public static void actionShareDetailStart(Context context, String share_content, String noteid, String type) {

        Intent starter = new Intent(context, NoteActivity.class);
        starter.putExtra("share_content", share_content);
        starter.putExtra("nId", noteid);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    /**
     * Restores one voice clip from an object key: the file name after the last slash is looked up
     * in the app files directory and, if present, inserted at once; otherwise it is fetched with
     * getFileFromOss and inserted on the UI thread. Each insertion replaces the audio markup in
     * the text and lowers fileCount by one.
     */
    public void recode_down(String objectKey){
        mloadrecode = true;
        String fileName = objectKey.substring(objectKey.lastIndexOf("/")+1);
        String filePath = FileUtil.getMyFilesPath(mappContext);
       final File pathDir = new File(filePath);
        if (!pathDir.exists()) {
             pathDir.mkdir();
        }
       final  File file = new File(filePath, fileName);
        // Cached copy: mloadrecode was just set to true, so this branch always inserts; the guard
        // matters in the download callback below.
        if(file.exists()){
            if (mloadrecode) {
                if (fileCount > 0) {
                    fileCount -= 1;
                }
                mloadrecode = false;
                voiceFilePath = file.getPath();
                // The markup to replace is the original http markup when one was seen, otherwise
                // one rebuilt in single-quote form from voiceFileWebPath, which is how
                // fillContentView found it.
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

                // The OSS result body is copied to the target file in 4096-byte chunks; the view
                // insertion is posted with runOnUiThread because it changes the editor.
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[4096];
                int bytesRead;
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(file);
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fout.write(buffer, 0, bytesRead);
                    }
                    fout.flush();
                    fout.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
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
                    FileUtil.closeQuietly(fout);
                    FileUtil.closeQuietly(inputStream);
                    file.delete();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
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
                // A failed download clears the guard and tells the user; the markup stays in the
                // text without a span.
                if (mloadrecode) {
                    mloadrecode = false;
                }
                ToastUtil.showToast(mContext,R.string.downloaderr);
            }
        });
    }

    /**
     * Restores a voice clip described by an AudioInfo (markup that carries a duration). A cached
     * file gets its path and a measured duration and is inserted straight away; otherwise a
     * progress dialog is shown and the file is downloaded. Returns at once when the info has no
     * web path.
     */
    public void recode_mulit(final AudioInfo audioInfo) {
        mloadrecode = true;
        String WebPath = audioInfo.getWebPath();
        if (isNull(WebPath)) {
            return;
        }
        String URlFileName = WebPath.substring(WebPath.lastIndexOf("/") + 1);
        String filePath = FileUtil.getMyFilesPath(mappContext);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        File downloadFile = new File(filePath, URlFileName);
        if (downloadFile.exists()) {
            if (fileCount > 0) {
                fileCount--;
            }
            audioInfo.setPath(downloadFile.getPath());
            // Measures the cached file with MediaPlayer; on failure GetAudioDuration falls back to
            // the duration stored in the markup.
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
                for (AudioInfo temp_info : audioFiles) {
                    if(wPath.equals(temp_info.getWebPath())){
                        mLoadInfo=temp_info;
                    }
                }
                if(mLoadInfo!=null){
                    InputStream inputStream = objectResult.getObjectContent();
                    byte[] buffer = new byte[4096];
                    int len;
                    FileOutputStream fout = null;
                    String URlFileName = wPath.substring(wPath.lastIndexOf("/") + 1);
                    String filePath = FileUtil.getMyFilesPath(mappContext);
                    File file = new File(filePath, URlFileName);
                    try {
                        fout = new FileOutputStream(file);
                        while ((len = inputStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                        fout.flush();
                        fout.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // The local path and measured duration go onto the shared AudioInfo before
                        // the UI thread builds the span from its full markup.
                        mLoadInfo.setPath(file.getPath());
                        mLoadInfo.getFullPath();
                        String duration = GetAudioDuration(file.getPath(), mLoadInfo);
                        mLoadInfo.setDuration(duration);
                        final AudioInfo audioInfo=mLoadInfo;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                voiceLength = audioInfo.getDuration();
                                if (fileCount > 0) {
                                    fileCount--;
                                }
                                inSertVoiceLayout(audioInfo,audioInfo.getFullPath());
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileUtil.closeQuietly(fout);
                        FileUtil.closeQuietly(inputStream);
                        file.delete();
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
                ToastUtil.showToast(mContext, R.string.downloaderr);
            }
        });
    }

    /**
     * The AudioController is obtained once and kept in audioRecordUtil; the first time it is also
     * moved to the foreground with a notification intent. A completion duration of "0" means the
     * clip was too short and resets the recorder panel; any other duration inserts the clip, and
     * if back was pressed while recording the note is saved and the screen closes 500 ms later.
     */
    private void startRecorder() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
            setShownotify();
        }
        audioRecordUtil.startRecording(recordLayout);
        audioRecordUtil.setCompletionListener(new AudioController.CompletionListener() {
            @Override
            public void onRecordComplete(String output, String duration) {
                if (duration.equals("0")) {
                    ToastUtil.showToast(mContext, "录音时间太短!");
                    deleVoiceView();
                    initVoiceLayout();
                } else {
                    voiceFilePath = output;
                    voiceLength = String.valueOf(duration);
                    AudioInfo audioInfo = new AudioInfo(voiceLength, voiceFilePath);
                    insertVoiceToContent(audioInfo);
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

    /**
     * Hides both the action bar and the recorder panel before recording starts.
     */
    private void showRecordVoicePopwindow() {
        actionLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        startRecorder();
    }

    /**
     * The notification brings this activity back to the front; the request code passed to
     * PendingIntent is the integer value of a drawable resource id.
     */
    private void setShownotify() {
        Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2, intent, 0);
        audioRecordUtil.setForeground(true, pIntent);
    }

    /**
     * Attachment counterpart of recode_down: a cached file is inserted immediately, otherwise it
     * is downloaded, and in both cases the span replaces the attach markup held in
     * attachmentFileWebPath.
     */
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
                    FileOutputStream fout = null;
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
                        FileUtil.closeQuietly(fout);
                        FileUtil.closeQuietly(inputStream);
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
                    // On attachment failure, mloadattachfile is the flag reset here.
                    if (mloadattachfile) {
                        mloadattachfile = false;
                    }
                    cancelProgressDialog();
                    ToastUtil.showToast(mContext, R.string.downloaderr);
                }
            });
        }
    }

    /**
     * Handles recorder messages: what 0 carries the current length in arg1 and updates
     * tempAudioInfo and the timer, what 1 reports the finished clip, what 1000 reports that
     * recording was not allowed. The left button is enabled again once one second has been
     * recorded.
     */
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
                if (msg.arg1 == 1) {
                    leftFinishBtn.setEnabled(true);
                }
                break;
            case 1:
                //录音完成的消息
                tempEdit.removeCallbacks(tempInsertDBRunnable);
                // A final length of 0 seconds is rejected as too short; otherwise the same insert,
                // save and finish path as startRecorder's completion listener runs.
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

    /**
     * Synchronized because it runs both on the OSS callback thread (recode_mulit) and on the UI
     * thread, sharing one MediaPlayer. reset() after each prepare lets the player accept a new
     * source next time. Duration is truncated to whole seconds: 65400 ms gives "65". An
     * IOException returns the duration stored in audioInfo instead.
     */
    private synchronized String GetAudioDuration(String s, AudioInfo audioInfo) {
        String str = "";
        int second = 0;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();// 创建播放用的MediaPlayer
        }
        if (mPlayer != null) {
            try {
                mPlayer.setDataSource(s);
                mPlayer.prepare();
                second = (mPlayer.getDuration()) / 1000;
                mPlayer.reset();
                str = String.valueOf(second);
            } catch (IOException e) {
                e.printStackTrace();
                mPlayer.reset();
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
        // When checkLoginStatus returns true, setup stops here: no clipboard listener is added and
        // no broadcast receiver is registered.
        if (checkLoginStatus()) {
            return;
        }
        // imgwidth is the screen width minus margin_30 on both sides, and imgmargin is 10 dp
        // rounded to pixels. At 1080 px wide, margin 45 px and density 3.0 that gives imgwidth 990
        // and imgmargin (int)(30 + 0.5) = 30.
        int padding = Math.round(mContext.getResources().getDimension(
                R.dimen.margin_30));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imgwidth = dm.widthPixels - padding * 2;
        imgmargin = (int) (10 * dm.density + 0.5f);//10dp占用的像素数
        mUpPics = new ArrayList<UpImages>();
        mUsePics = new ArrayList<UpImages>();
        // Images are kept on disk only and decoded as RGB_565, which uses two bytes per pixel
        // instead of four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        refreshDate();
        regClipboardListener();
        // The first-use hint is shown once; the preference flag is written before the hint so it
        // never repeats.
        if (!PreferenceUtil.getBoolean2(
                this, "action.first_new_note")) {
            PreferenceUtil.putBoolean2(this,
                    "action.first_new_note", true);
            // 首次使用创建工作随记提示
            setEditHint("1.创新工具重磅出击\n2.图文并茂，还可添加语音输入\n3.记录你的灵感，再也不怕没有创意了\n4.记事内容支持一键转任务、审批、汇报及公告");
        }
        // Modes other than 0 and 2 open read-only: focus goes to the send button, the keyboard is
        // hidden and the view-mode buttons are shown.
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
        // Four local actions reach handleEvent; the receiver is unregistered in onDestroy.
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
        broadcastManager.registerReceiver(mReceiver, mFilter);
        log_w("onCreate 196");
        freshtipsredpoint();
    }

    /**
     * The red dot on the meeting-mode entry stays until the tips flag is stored, and only while
     * that entry is visible.
     */
    private void freshtipsredpoint() {
        if (!PreferenceUtil.getBoolean2(mappContext, "action.tips_meeting_red_ico") && meetingmode.getVisibility() == View.VISIBLE) {
            redMeetingMode.setVisibility(View.VISIBLE);
        } else {
            redMeetingMode.setVisibility(View.GONE);
        }
    }

    /**
     * Guide dialog that cannot be cancelled by touching outside; only its ok button closes it.
     */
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

    /**
     * Broadcasts are matched to this screen through work_creattime, the local creation time of the
     * note being edited; while it is 0 this screen has stored nothing and ignores send and save
     * events.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.note.send.sucess".equals(action)) {
            log_w("org.lanvavo.dingwork.note.send.sucess ");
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
            // A failed send only matters while a share is waiting on it: the progress dialog
            // closes and isShareNote is cleared.
            long create_time = intent.getLongExtra("local_create_time", 0);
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
            finish();
        }
    }

    /**
     * 保存成功
     */
    private void onSendSuccess(final NoteInfo noteInfo, String time) {
        // The server id replaces the local one. The share continues only when the broadcast's
        // deal_time equals share_time, the end time that addNote or saveNote stored when the share
        // started, so an older save cannot trigger it.
        noteID = String.valueOf(noteInfo.getId());
        if (isShareNote && share_time.equals(time)) {
            if (shareType.equals("dingding")) {
                shareDingding(shareObject);
            } else {
                shareDingding(null);
            }
        }
    }

    /**
     * The listener is added once per onCreate and removed in onDestroy.
     */
    private void regClipboardListener() {
        if (cb == null) {
            cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        cb.addPrimaryClipChangedListener(mClipChangedListener);
    }

    //去除剪贴板内容中的链接
    protected void doWhenClipboardChanged() {
        // Only the first clip item is examined. The clip is replaced only when stripping changed
        // the text, so the change event fired by setPrimaryClip finds nothing left to strip and
        // does not loop. Example: "a<img src='x.png'/>b" becomes "ab".
        if (cb == null) {
            cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        if (cb.hasPrimaryClip()) {
            final ClipData clipData = cb.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            String ret = removeContentUrl(false, String.valueOf(item.getText()));
            if (!ret.equals(String.valueOf(item.getText()))) {
                cb.setPrimaryClip(ClipData.newPlainText(null, ret));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a recording runs, resuming must not pop the keyboard over the recorder.
        if (audioRecordUtil != null && audioRecordUtil.isRecording()) {
            return;
        }
        // In modes 0 and 1 the keyboard is requested 200 ms after resuming rather than
        // immediately.
        if (startType.equals("1") || startType.equalsIgnoreCase("0")) {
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
        // Leaving the screen saves the note, except while a picker launched from here is open
        // (isInserImgClick) and in the read-only shared view.
        if (!isInserImgClick && !startType.equals("4")) {
            doPushOrSaveNote();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending dimming run and puts the saved brightness back whenever the screen
        // stops.
        handler.removeCallbacks(runnable_bright);
        restore_brightness();
    }


    @Override
    protected void onDestroy() {
        if (cb != null) {
            cb.removePrimaryClipChangedListener(mClipChangedListener);
        }
        // The listener field is nulled after removal, so regClipboardListener cannot be used again
        // on this instance.
        mClipChangedListener = null;
        try {
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception ignored) {
        }
        if (audioRecordUtil != null) {
            // Tells the audio controller to wrap up any recording or playback before the activity
            // is torn down.
            audioRecordUtil.onCompleted();
        }
        super.onDestroy();
    }

    /**
     * Back closes the topmost open popup first, running the exit animation for the share and
     * switch popups. The first real back press sets needFinish and either finishes at once when
     * content and title are unchanged or saves and finishes 500 ms later. Further presses are
     * swallowed except in mode 3, where false lets the base class handle them.
     */
    @Override
    protected boolean onKeyBack() {
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
            return true;
        }
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
            return true;
        }
        if (sharepopmenmnu != null && sharepopmenmnu.isShowing()) {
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

        if (!needFinish) {
            needFinish = true;
            // isTitleChange returns true when the title did not change, so this reads "content and
            // title both unchanged".
            if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                finish();
            } else {
                doWhenBackClick();
                delayedToFinish();
            }
            return true;
        } else {
            if (!startType.equals("3")) {
                return true;
            }
            return false;
        }
    }


	/**
	 * finish() is posted 500 ms later on tempEdit's queue, after the save request has been handed
	 * off.
	 */
	private void delayedToFinish(){
		tempEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				NoteActivity.this.finish();
			}
		}, 500);
	}
	@Override
	public void finish(){
		// checkfinish runs before super.finish so the home screen can be started while this
		// activity still exists.
		checkfinish();
		super.finish();
	}
	private void checkfinish(){
		// Opened from the widget with no FirstPageActivity in the registry: the home screen is
		// started and told whether the note ended up empty and which id it has.
		if(from_widget && ActivityRegistry.findActivity(FirstPageActivity.class)==null){
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			intent.putExtra("needdelete", needdelete);
			intent.putExtra("noteid", noteID);
			startActivity(intent);
		}
	}

	/**
	 * Besides binding views, gives the shared ClickableMovementMethod two widths: the content
	 * width and that width minus 20 dp. At 1080 px, margin 45 px and density 3.0 these are 990 and
	 * 930.
	 */
	@Override
	protected void findView() {
		
		text_title = (TextView) findViewById(R.id.text_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		messageLayout = (LinearLayout) findViewById(R.id.recordContent);

		leftFinishBtn = (ImageButton) findViewById(R.id.button_title_left);
		sendBtn = (ImageView) findViewById(R.id.donebtn);
		leftFinishBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		mChangebutton = (ImageButton) findViewById(R.id.to_task_btn);
		mChangebutton.setOnClickListener(this);
		saveToNote = (TextView) findViewById(R.id.saveToNote);
		saveToNote.setOnClickListener(this);
		completeBt = (TextView) findViewById(R.id.complete_btn);
		completeBt.setOnClickListener(this);
		sendBtn.setEnabled(false);
		topView = findViewById(R.id.topview);
		recode_ani = (ImageView) findViewById(R.id.record_voice);
		ImageButton changeSoftInputBtn = (ImageButton) findViewById(R.id.change_to_softinput);
		ImageButton hideVoiceRecordBtn = (ImageButton) findViewById(R.id.hide_voice_record);
		
		recode_ani.setOnClickListener(this);
		changeSoftInputBtn.setOnClickListener(this);
		hideVoiceRecordBtn.setOnClickListener(this);
		
		noteDateTx = (TextView) findViewById(R.id.note_update_time);
		timedurationTx = (TextView) findViewById(R.id.time_duration);
		recordLayout = (AudioRecorderView) findViewById(R.id.record_layout);
		actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
		recordTx = (TextView) findViewById(R.id.record_tips);
		recordTx.setText("点击开始录音");
		sendVoiceBtn = (Button) findViewById(R.id.record_ok);
		sendVoiceBtn.setOnClickListener(this);
		deleteVoiceBtn = (ImageButton) findViewById(R.id.del_vocie_btn);
		deleteVoiceBtn.setOnClickListener(this);
		meetingmode = (TextView) findViewById(R.id.meetingmode);
		meetingmode.setOnClickListener(this);
		meetingmode.setVisibility(View.VISIBLE);
		tempText = (SpannableTextView) findViewById(R.id.textView1);
		tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
		tempEdit.addTextChangedListener(editTextChangeWatcher);
		ClickableMovementMethod method = ClickableMovementMethod.getInstance();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dimen = (int) (0.5f + getResources().getDimension(R.dimen.margin_30));
		int contentWidth = dm.widthPixels - dimen - dimen;
		int spanableWidth = contentWidth - (int)(20 * dm.density);
		method.setMax_x(contentWidth, spanableWidth);
		tempEdit.setMovementMethod(method);
		tempText.setTextIsSelectable(true);
		tempText.setMovementMethod(method);
		tempText.sethas_setMovementMethod(true);
		setEditHint("新建一个工作/记录一件事情…");
		allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
		// A press counts as a tap when the finger moves at most 10 px on either axis; only a tap
		// opens editing. Returning false keeps normal scrolling.
		allLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				{
					isEventMove = false;
					scrollStartTouchX = (int)event.getRawX();
					scrollStartTouchY = (int)event.getRawY();
				}break;
				case MotionEvent.ACTION_UP:
				{
					if(!isEventMove){
						doWithScrollViewClick();
					}
				}break;
				case MotionEvent.ACTION_MOVE:{
					int x = (int)event.getRawX();
					int y = (int)event.getRawY();
					int xdistance = Math.abs(x - scrollStartTouchX);
					int ydistance = Math.abs(y - scrollStartTouchY);
					if(xdistance > 10 || ydistance > 10){
						isEventMove = true;
					}
				}break;
				default:break;
				}
				return false;
			}
		});
		final LinearLayout rootLayout = (LinearLayout)findViewById(R.id.write_lay);
		// The keyboard is taken as shown when the root view's height falls short of the screen
		// height by more than a quarter. Example: screen 2000 px, layout 1100 px, difference 900 >
		// 500, so onKeyboardUp runs; at 1900 px the difference of 100 calls onKeyboardDown.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int screenHeight = rootLayout.getRootView().getHeight();
				int content_height = rootLayout.getHeight();
				int diff = (int) (screenHeight * 0.25f );
				int diff_height = screenHeight - content_height;
				iskeyboardUp = (diff_height > diff);
				if (diff_height > diff) { // key up
					onKeyboardUp();
				} else {
					onKeyboardDown();
				}
			}
		});
		redMeetingMode = findViewById(R.id.meetingmodered);
		titleEdit = (EditText)findViewById(R.id.titleedit);
		titleEditLayout = findViewById(R.id.title_layout);
		audioplayerview = (AudioPlayerView)findViewById(R.id.play_layout);
	}

	private void setEditHint(String hint) {
		tempEdit.setHint(hint);
	}

	@Override
	protected void getExras() {
		// Each extra is read only when present, so the field defaults stay in place otherwise.
		if (mIntent.getStringExtra("nId") != null)
			noteID = mIntent.getStringExtra("nId");
		if(mIntent.getStringExtra("entry")!=null)
            entry =mIntent.getStringExtra("entry");
		if(mIntent.getStringExtra("type")!=null)
            startType =mIntent.getStringExtra("type");
        fromgroupchat = mIntent.getBooleanExtra("fromgroupchat", false);
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.work_order).setOnClickListener(this);
		findViewById(R.id.work_pic).setOnClickListener(this);
		findViewById(R.id.work_voice).setOnClickListener(this);
		// Link-like spans in the read-only text view and in the editor both go to handlerSpanable;
		// in the editor the keyboard is first suppressed for 100 ms.
		tempText.setmSpannableListener(new SpannableTextView.MySpannableListener() {
			@Override
			public void onSpannableClick(CharSequence spanable) {
				String text = spanable.toString();
				handlerSpanable(text);
			}
		});
		tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {
			@Override
			public void onSpannableClick(CharSequence spanable) {
				disableTempEditSoftInput();
				String text = spanable.toString();
				handlerSpanable(text);
			}
		});
		// Touch down hides the cursor for 2 s. A tap (movement of at most 10 px) opens editing
		// except in mode 4 and records selectionY, the raw screen y that onKeyboardUp later
		// scrolls to, and the cursor index; on an empty text the tap is consumed.
		tempEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    {
                        isEventMove = false;
                        scrollStartTouchX = (int)event.getRawX();
                        scrollStartTouchY = (int)event.getRawY();
                        tempEdit.setCursorVisible(false);
                        tempEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tempEdit.setCursorVisible(true);
                            }
                        }, 2000);
                    }break;
                    case MotionEvent.ACTION_UP:
                    {
                        if(!isEventMove){
                            if(!startType.equals("4")){
                                tempEdit.setVisibility(View.VISIBLE);
                                showSoftInput();
                            }
                            selectionX = event.getY();
                            selectionY = event.getRawY();
                            selectionStart = tempEdit.getSelectionStart();
                            tempEdit.setCursorVisible(true);
                            if(tempEdit.getText().length()==0){
                                return true;
                            }
                        }
                    }break;
                    case MotionEvent.ACTION_MOVE:{
                        int x = (int)event.getRawX();
                        int y = (int)event.getRawY();
                        int xdistance = Math.abs(x - scrollStartTouchX);
                        int ydistance = Math.abs(y - scrollStartTouchY);
                        if(xdistance > 10 || ydistance > 10){
                            isEventMove = true;
                        }
                    }break;
                    default:break;
                }
				return false;
			}
		});
		titleEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// The title watcher hides the send and convert buttons only when both title and body
			// are empty.
			@Override
			public void afterTextChanged(Editable s) {
				selectChangeModel();
				needdelete = (TextUtils.isEmpty(s.toString()) && tempEdit.getText().toString().isEmpty());
				if(needdelete){
					sendBtn.setVisibility(View.GONE);
					mChangebutton.setVisibility(View.GONE);
				}else{
					sendBtn.setVisibility(View.VISIBLE);
					mChangebutton.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
    private void handlerSpanable(String text) {
        if(text.matches("[1-9][0-9]{4,}")){
            showSpanPopupMenu(text, 1);
        }else if(text.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")){
            showSpanPopupMenu(text, 2);
        }else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(text.startsWith("http:") || text.startsWith("https:")){
                intent.setData(Uri.parse(text));
            }else {
                intent.setData(Uri.parse("http://" + text));
            }

            startActivity(intent);
        }
    }

    /**
     * Request 580 shows "please wait", share request 247 shows no dialog, and every other request
     * shows an empty progress dialog unless the screen is already closing.
     */
    @Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 580:
			showProgressDialog("请稍后");
			break;
		case 247:break;//分享
		default:
			if(!needFinish)
				showProgressDialog("");
			break;
		}
		
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Every response closes the dialog and, when back was already pressed, finishes the
		// screen; the share request also clears isShareNote.
		cancelProgressDialog();
		isFinish();
		switch (request.getId()) {
		case 9:
			Log.d("upload", "上传图片成功"+request.getParams().toString());
			cancelProgressDialog();
			break;
		case 247:
			cancelProgressDialog();
			isShareNote = false;
			break;
		case 96:
			cancelProgressDialog();
			break;
		case 580:
			cancelProgressDialog();
			break;
		default:
			break;
		}

	}
	
	/**
	 * A non-zero length switches the recorder panel to its play state with send and delete
	 * buttons; a zero length resets it and warns that the clip was too short, unless the failure
	 * came from a missing permission.
	 */
	protected void turnRecordToPaly() {

		if (!voiceLength.equals("0")) {// 如果录音时长不为0
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
			recordTx.setText(voiceLength + " ''");
			sendVoiceBtn.setVisibility(View.VISIBLE);
			deleteVoiceBtn.setVisibility(View.VISIBLE);
		} else {
			recode_ani.setBackgroundResource(R.drawable.recode_idle);
			recordTx.setText("点击开始录音");
			if(bnopermission == false){
                ToastUtil.showToast(mContext, "录音时间太短!");
            }
		}
	}

	/**
	 * Formats seconds as minutes and seconds: "75" gives "1'15", "45" gives "45", an empty value
	 * gives "".
	 */
	private String getDuration(String length){
		String duration = "";
		
		if(!isNull(length)){
			int len = Integer.parseInt(length);
			int min = len/60;
			if(min>0){
				duration+=min+"'";
			}
			duration+=len%60;
			
		}
		return duration;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Request 9 is an upload whose keytype decides the follow-up: "4" inserts the voice clip,
		// "9" inserts the uploaded image. 580 opens the approval flow list, or the intro page when
		// no flows exist and nothing was bought. 238 and 239 cover a saved note and a loaded note,
		// 247 a created share and 248 a shared note's details.
		switch (request.getId()) {
		case 9:
			String keyType = request.getParams().get("keytype");
			UpImages upimage = (UpImages) ((MResult) result).getObjects()
					.get(0);
			if(keyType.equals("4")){
				inSertVoiceLayout();
				initVoiceLayout();
			}else if(keyType.equals("9")){
				freshLayoutImage(request.getFiles().get("temp_file"),upimage);
			}
			
			break;
		case 580:
			MResult applyResult = (MResult)result;
			if(applyResult.getObjects().size() > 0){
				ApproveFlowPath object = (ApproveFlowPath) applyResult.getObjects().get(0);
				if(object.getData().size() > 0){
					ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(mContext, 2, "", "", object.getIs_admin(), "", "审批", object.getData(), getOfficeContent());
				} else {
					if(object.getIsbuy()==1){
						ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(mContext, 2, "", "", object.getIs_admin(), "", "审批", object.getData(), getOfficeContent());
					}else {
						gotoIntroducePage(object.getWorkgroupid()+"");
					}
				}
			}
			break;
		case 238:
			if(!isShareNote){
				if (needDialog && !PreferenceUtil.getBoolean2(this, "action.crate_new_note")) {
					showTextDialog("恭喜您！“记事”添加成功啦可以在【工作】页中查看哦！！！","action.crate_new_note");
				}
				if (saveneedDialog && !PreferenceUtil.getBoolean2(this, "action.save_note")) {
					showTextDialog("恭喜您！“记事”保存成功啦可以在【工作】页中查看哦！！！","action.save_note");
				}
			}else{
				showProgressDialog("正在生成链接");
			}
			
			// After a save succeeds the screen continues in mode 3, so further saves edit the note
			// instead of adding it again.
			startType = "3";
			leftBackBtn();
			break;
		case 239:
			NoteInfo info = (NoteInfo) ((MResult)result).getObjects().get(0);
			viewParseDate(info);
			// Viewing another user's note shows the save button that copies it into the user's own
			// notes.
			if(!info.getPostUID().equals(getCurrentUser().getId())){
				showSaveButton();
			}
			break;
		case 247:
            tempShareInfo = (ShareInfo)((MResult)result).getObjects().get(0);
            sentTextShare(tempShareInfo);
            break;
        case 246:
        	if(isShareNote){
        		showProgressDialog("正在生成链接");
        	}
        	break;
		case 248:
			NoteInfo sInfo = (NoteInfo) ((MResult)result).getObjects().get(0);
			viewParseDate(sInfo);
			showDealTime(sInfo);
			if(!sInfo.getPostUID().equals(getCurrentUser().getId())){
				showSaveButton();
			}
			break;
		default:
			break;
		}
		
		isFinish();
	}

	private void gotoIntroducePage(String groupid) {
		Intent intent = new Intent(mContext, CommonWebActivity.class);
		intent.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?from=market");
		// "-1" stands for no group, so no group record is attached.
		if(!"-1".equals(groupid)){
			intent.putExtra("groupinfo",GroupListDBClient.get(mContext).select(groupid,DingdingApplication.getInstance().getCurrentUser().getId()));
		}
		mContext.startActivity(intent);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

		// Every failure shows the server message; a failed save (238) also shows the "send failed"
		// dialog.
		ToastUtil.showToast(getApplication(),result.getMsg());
		isFinish();
		switch (request.getId()) {
		case 238:
			success_dialog("发送失败");
			return;

		default:
			break;
		}

	}
	
	private void refreshDate() {
		// 转到对应界面
		if (startType.equals("1")) {
			leftBackBtn();
			initVoiceLayout();
			gotocamera_M();
			showSoftInput();
		}else if(startType.equals("0")){
			sendBtn.setVisibility(View.GONE);
			mChangebutton.setVisibility(View.GONE);
			saveToNote.setVisibility(View.GONE);
			completeBt.setTextColor(ContextCompat.getColor(mContext,R.color.grayCC));
			completeBt.setVisibility(View.VISIBLE);
			showTime = enterTime;
			showTime();
			leftBackBtn();
		}else if (startType.equals("2")) {
			leftBackBtn();
			// Mode 2 asks for RECORD_AUDIO with request code 101 when it is not granted;
			// onRequestPermissionsResult then starts recording through insertVoice. When granted,
			// a second check through BaseUtil decides whether recording can start.
			if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        101);
            } else {
				if(!isRecordEnable){
					isRecordEnable = BaseUtil.isHasRecordPermission(this);
				}
				if(isRecordEnable){
					needAudio = true;
					showRecordVoicePopwindow();
				}else{
					ToastUtil.showLongToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
				}
            }

		}else if (startType.equals("3")) {
			completeBt.setTextColor(ContextCompat.getColor(mContext,R.color.appcolor));
			completeBt.setVisibility(View.GONE);
			mChangebutton.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);
			saveToNote.setVisibility(View.GONE);
			leftBackBtn();
			isDetialStart = true;
			tempEdit.setVisibility(View.GONE);
			tempText.setVisibility(View.GONE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Mode 3 prefers the local row: by id when one was given (except "-1"), falling back
			// to a server request (239) when the row is missing, otherwise by work_creattime. Both
			// text views stay hidden until fillContentView or freshFileCount reveals them.
			if(!isNull(noteID) && !"-1".equals(noteID)){
				int noteID_ = Integer.parseInt(noteID);
				String userId = getCurrentUser().getId();
				NoteInfo item = NoteDBClient.get(mappContext, userId).selectone(noteID_, userId);
				if(item == null){
					GetNoteDetail(noteID);
				} else {
					showDealTime(item);
					viewParseDate(item);
					work_creattime = item.local_create_time;
				}
				
			}else if(work_creattime>0){
			    String userId = getCurrentUser().getId();
				NoteInfo item = NoteDBClient.get(mappContext, userId).select_bytime(userId, work_creattime);
				showDealTime(item);
				viewParseDate(item);
			}

		}else if(startType.equals("4")){
			leftBackBtn();
			isDetialStart = true;
			tempEdit.setVisibility(View.GONE);
			tempText.setVisibility(View.GONE);
			sendBtn.setVisibility(View.GONE);
			mChangebutton.setVisibility(View.GONE);
			saveToNote.setVisibility(View.GONE);
			// Mode 4 always fetches the shared note from the server (248); the share_content extra
			// seeds tempShareInfo until that reply arrives.
			if(!isNull(noteID)){
				tempShareInfo = new ShareInfo(noteID, mIntent.getStringExtra("share_content"));
				GetShareNoteDetail(noteID);
			}
		}
		freshShareButton();
		freshtipsredpoint();
	}

	/**
	 * 显示时间
	 */
	private void showTime() {

		// Cuts the last three characters, so a time ending in ":ss" loses its seconds: "10:20:30"
		// becomes "10:20".
		if (showTime != null && showTime.length() > 3) {
			tv_time.setText(showTime.substring(0,showTime.length() - 3));
		}

	}

	private void leftCloseBtn(){
		leftFinishBtn.setImageResource(R.drawable.close_window);
	}
	private void leftBackBtn(){
		leftFinishBtn.setImageResource(R.drawable.bg_button_arrow);
	}
	/**
	 * true shows the editing layout (complete button), false the viewing layout (send and convert
	 * buttons); both cursors follow the flag, and setallMyClcikSpan makes the spans in the editor
	 * clickable again.
	 */
	private void freshContentEdit(boolean isEdit){
		if(isEdit){
			sendBtn.setVisibility(View.GONE);
			mChangebutton.setVisibility(View.GONE);
			saveToNote.setVisibility(View.GONE);
			completeBt.setVisibility(View.VISIBLE);

		}else{
			sendBtn.setVisibility(View.VISIBLE);
			mChangebutton.setVisibility(View.VISIBLE);
			completeBt.setVisibility(View.GONE);
		}
		freshShareButton();
		freshtipsredpoint();

		tempEdit.setCursorVisible(isEdit);
		titleEdit.setCursorVisible(isEdit);
		actionLayout.setVisibility(View.GONE);
		tempEdit.setallMyClcikSpan();
	}

	/**
	 * Copies the note's voice, attachment and content fields into the screen state, removes
	 * backslashes from the content, parses the image list and rebuilds the text. Editing is
	 * allowed only when the poster is the current user. In modes 3 and 4 the view switches to
	 * reading and scrolls to the top after layout.
	 */
	private void viewParseDate(NoteInfo info){
		freshTopButton();
		tempInfo = info;
		noteID = String.valueOf(info.getId());
		voiceLength = info.getDuration();
		voiceFilePath = info.getAudioPath();
		attachFileName = info.getFile_name();
		attachFileSize = info.getFile_size();
		noteContent = info.getContent().replace("\\","");
		freshImageList(info.getImageList());
		fillContentView(noteContent);
		isEditEnable = String.valueOf(info.getPostUID()).equals(getCurrentUser().getId());

		if(startType.equals("3") || startType .equals("4")){
			sendBtn.requestFocus();
			hideSoftInput();
			freshContentEdit(false);
			allLayout.post(new Runnable() {
				@Override
				public void run() {
					allLayout.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	/**
	 * Returns the first path segment ending in jpg, png or mp3, or the input unchanged when none
	 * matches: "note/a/123.png?x" gives "123.png". Used to compare image URLs with uploaded
	 * records by file name alone.
	 */
	private  String getFileName(String path){
		String rString = path;
		Pattern p = Pattern.compile("[^/\\\\]+(jpg|png|mp3)");
		Matcher m = p.matcher(path);
		if(m.find()){
			rString = m.group();
		}
		return rString;
	}

	/**
	 * Puts the title and content into the editor and then replaces each markup with its span:
	 * images through the image loader, audio from local files or downloads, attachments from their
	 * stored paths. Every markup found raises fileCount; when none exist the right text view is
	 * revealed at once, otherwise freshFileCount does it after the last load.
	 */
	private void fillContentView(String info){
		if (info != null && !info.isEmpty()) {
			oldContent = info;
			log_d("oldContent==>"+oldContent);

			if(  !TextUtils.isEmpty(title = tempInfo .getTitle())){
				tempEdit.setText(title + info);
				oldContent = title + info;
			}else{
				tempEdit.setText(info);
			}
			titleEdit.setText(tempInfo.getTitle());
			titleEdit.setEnabled(!startType.equals("4"));


			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			if(startType .equals("4")){
				tempText.setText(info);
			}

			/**
			 * 自动载入图片
			 */
			final Pattern pattern = Pattern.compile("<img src.*?/>");
			final Matcher matcher = pattern.matcher(info);
			while (matcher.find()) {
				fileCount ++;
				String img = matcher.group();
				img.replace("'", "");
				// NoteAttachmentUtils extracts the image location from the markup, and the markup
				// itself is passed along so the span can replace it in place.
				final String  url = NoteAttachmentUtils.getImagePath(img);
				log_d("imgUrl==>"+url);
				addImageView(url,img);
			}




			/**
			 * 自动载入音频
			 */
			final Pattern pattern2 = Pattern.compile("<audio src.*?</audio>");
			final Matcher matcher2 = pattern2.matcher(info);
			// audioFiles is rebuilt with the offsets of each audio markup in the content string.
			audioFiles.clear();
			while (matcher2.find()) {
				fileCount ++;
				final String audioPath =  matcher2.group();
				log_d("audioPath==>"+audioPath);
				final AudioInfo audioInfo = new AudioInfo(audioPath);
				audioInfo.setStartPosition(matcher2.start());
				audioInfo.setEndPosition(matcher2.end());
				audioFiles.add(audioInfo);
				// Object keys ("note/") without a duration go through recode_down and those with
				// one through recode_mulit; http markup is reduced to a key first; anything else
				// is a device path that is inserted 200 ms later when the file exists and
				// downloaded otherwise.
				if(audioPath.indexOf("note/") >= 0){
					if(isNull(audioInfo .getDuration()) ){
						voiceFileWebPath = audioPath .replace("<audio src='", "" ).replace("'></audio>", "");
						voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "" ).replace("\"></audio>", "");
						recode_down(voiceFileWebPath );
					}else{
						recode_mulit(audioInfo );
					}
				}else if(audioPath.indexOf("http:") >= 0){
					voiceFileWebPathOrgin = audioPath;
					voiceFileWebPath = audioPath .replace("<audio src='", "" ).replace("'></audio>", "");
					voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "" ).replace("\"></audio>", "");


					// The two fixed host prefixes are stripped so the remaining relative key can
					// be fetched with recode_down.
					voiceFileWebPathOld = voiceFileWebPath.replace("http://203.0.113.68/","").replace("http://203.0.113.66/","");

					recode_down(voiceFileWebPathOld );
				}else{
					if( isNull (audioInfo.getPath()) ){
						recode_mulit(audioInfo );
					}else{
						final File file = new File(audioInfo.getPath());
						if(file.exists()){
							mhandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									fileCount--;
									if(isNull(audioInfo.getDuration())){
										inSertVoiceLayout(audioPath);
									}else{
										audioInfo.setDuration(GetAudioDuration(audioInfo.getPath(),audioInfo));
										inSertVoiceLayout(audioInfo,audioInfo.getFullPath());
									}
								}
							}, 200);
						}else{
							recode_mulit(audioInfo );
						}
					}
				}
			}

			/**
			 * 自动载入附件
			 */
			final Pattern pattern3 = Pattern.compile("<attach src.*?</attach>");
			final Matcher matcher3 = pattern3.matcher(info);
			while (matcher3.find()) {
				fileCount ++;
				attachmentFileWebPath =  matcher3.group();
				attachmentFilePath = NoteAttachmentUtils.getFilePath(attachmentFileWebPath);

				if(attachmentFileWebPath.indexOf("note/") >= 0){
				}else if(attachmentFileWebPath.indexOf("user_file/") >= 0){

				}
				// Attachment cards are inserted 200 ms later; the runnable reads the field
				// attachmentFileWebPath when it runs.
				mhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fileCount--;
						insertAttachmentFlileLayout(attachmentFileWebPath);
					}
				}, 200);

			}

			if(fileCount == 0){
				cancelProgressDialog();
				tempEdit.setVisibility(startType .equals("4")? View.GONE : View.VISIBLE);
				tempText.setVisibility(startType .equals("4")  ? View .VISIBLE : View.GONE);
			}

		}else{
			// Empty content with a title: the title alone fills the editor and the separator line
			// is hidden.
			if(tempInfo != null && ! tempInfo.getTitle().isEmpty()){
				oldContent = tempInfo.getTitle();
				tempEdit.setText(tempInfo.getTitle());
				tempEdit.setVisibility(View.VISIBLE);

				titleEdit.setText(tempInfo.getTitle());
				titleEdit.setEnabled(!startType.equals("4"));
				findViewById(R.id.title_line).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expects a JSON array of image objects. A bad entry is skipped on its own, while a malformed
	 * array leaves mUpPics cleared.
	 */
	private void freshImageList(String imgList) {
		if(isNull(imgList)){
			return ;
		}
		try {
			mUpPics.clear();
			JSONArray jsonArray = new JSONArray(imgList);
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					mUpPics.add(new UpImages(jsonArray.getJSONObject(i)));
				} catch (DataParseException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys follow the order of mUsePics: two images produce {"image0":..., "image1":...}.
	 */
	private void mUpPicsToString(){
		JSONObject mUPicJObject = new JSONObject();
		int i = 0;
		for(UpImages img: mUsePics){
			try {
				mUPicJObject.put("image"+i, img.getJsonString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			i++ ;
		}
		imageRecordPaths = mUPicJObject.toString();
	}

	private void showDealTime(NoteInfo tempInfo2) {
		noteDateTx.setVisibility(View.GONE);
		// In detail modes the deal time replaces the update-time label.
		showTime = tempInfo2.getDealTime();
		showTime();
	}

	private void hideSaveButton() {
		findViewById(R.id.save_note).setVisibility(View.GONE);
	}

	private void showSaveButton(){
		findViewById(R.id.save_note).setVisibility(View.VISIBLE);
	}

	protected void freshFileCount(){
		// Runs once per detail load: isDetialStart is cleared when the count reaches zero, so
		// later inserts do not reset the view or scroll back to the top.
		if(isDetialStart && fileCount == 0){
			cancelProgressDialog();
			isDetialStart = false;
			tempEdit.setVisibility(startType .equals("4")? View.GONE : View.VISIBLE);
			tempText.setVisibility(startType .equals("4")  ? View .VISIBLE : View.GONE);
			allLayout.post(new Runnable() {
				@Override
				public void run() {
					allLayout.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	/**
	 * Opens the multi-photo picker for up to nine pictures; its result (request 100) goes to
	 * dealImages.
	 */
	private void showPopupMenu(){
		Intent intent2 = new Intent(mappContext,PhotosActivity.class);
		intent2.putExtra("maxselnum", 9);
		startActivityForResult(intent2, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in,R.anim.none);
	}

	/**
	 * When the camera permission is missing, request code 100 routes the answer to
	 * onRequestPermissionsResult, which opens the camera on success.
	 */
	private void gotocamera_M() {
		//判断是否有拍照的权限，已经获取，则直接进入拍照程序
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			gotocamera();
		}else{
			//否则就从头开始获取权限
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},100);
		}
	}

	/*
	 * 权限处理回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// 100 is the camera request from gotocamera_M and 101 the microphone request from
		// refreshDate and the voice button; other codes go to the superclass.
		if(requestCode == 100) { /////拍照授权处理


			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				gotocamera();
			} else {
				ToastUtil.showToast(mappContext, "您现在禁止了昂昂应用的拍照权限，请在安全设置中开启!");
			}
		}else if(requestCode==101){ //////录音授权处理


			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				insertVoice(tempEdit);
			} else {
				ToastUtil.showToast(mappContext, "您现在禁止了昂昂应用的录音权限，请在安全设置中开启!");
			}


		}else{//////其它授权处理
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);

		}
	}





	/**
	 * Opens the album picker for up to four pictures with request code 1; album() reads the
	 * "selimgs" list from the result.
	 */
	private void gotoalbum(){
		Intent intent2 = new Intent(mappContext,ImageSelActivity.class);
		intent2.putExtra("maxnum", 4);
		startActivityForResult(intent2, 1);
		overridePendingTransition(R.anim.bottom_in,R.anim.none);
	}

	/**
	 * The target path is also stored in preferences so camera() can still find the photo when
	 * imagePathByCamera is empty on return.
	 */
	private void gotocamera(){
		String imagename2 = ParamUtil.getFileName()+".png";
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String storagePath =  FileUtil.getFilesPath(this);
		imagePathByCamera = storagePath + imagename2;
		File storage = new File(storagePath);
		if(!storage.exists()){
			storage.mkdir();
		}
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(storage,imagename2)));
		PreferenceUtil.putString2(mappContext, "approve_camear_path", imagePathByCamera);
		startActivityForResult(intent2, 2);
		overridePendingTransition(R.anim.bottom_in,R.anim.none);
		log_w("gotocamera  imagePathByCamera = "+imagePathByCamera);	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// NoteContentToOffice gets every result first, before the cases below.
		NoteContentToOffice.handleActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				doWhenPicDataback();
				album(data);
			}
			break;
		case 2:
			if(resultCode == RESULT_OK){
				doWhenPicDataback();
				camera();
			}else{
				// A cancelled camera brings the keyboard back.
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
			break;

		case 3:   //选择、弹出发送名片
			if(resultCode == RESULT_OK){
				Group selgroup = data.getParcelableExtra("selgroup");
				SimpleUser seluser = data.getParcelableExtra("seluser");
				if(selgroup != null){
					//群聊分享
					share_mingpian(selgroup);
				}else if(seluser !=null){
					//单聊操作
					share_mingpian(seluser);
				}
			}
			break;

		case FILE_ADD_RESULT:
			if (data != null) {
				dealAddFileInfor(data);
			}
			break;
		case PIC_SEL_REQUEST_CODE:
			if(resultCode == RESULT_OK){
				doWhenPicDataback();
				// sendOrigin decides whether each picked image is inserted as is or as a scaled
				// copy.
				boolean sendOrigin = data.getBooleanExtra("sendOrigin",false);
				ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
				dealImages(uris,sendOrigin);
			}
			break;
		case SYS_SETTING_REQUEST_CODE:
			// This returns from the write-settings screen. On API 23+, the brightness
			// runnable restarts 1200 ms later if writing is now allowed.
			if (Build.VERSION.SDK_INT >= 23) {
				boolean canWrite = android.provider.Settings.System.canWrite(mContext);
				if(canWrite){
					handler.postDelayed(runnable_bright, 1200);
				}
			}
			break;
		}
	}

	/**
	 * Reads the file picker's result. A local file is referenced by its device path instead of an
	 * object key. The attachment list is replaced by this single file, and tempInfo is created
	 * when missing so the file name, size and path can be stored on it.
	 */
	private void dealAddFileInfor(Intent data) {
		final FileTransferManager fileTransferManager = FileTransferManager.getInstance(mappContext);
		ArrayList<String> deleteFileUrl = new ArrayList<String>();
		attachmentFils.clear();

		String fileName = data.getStringExtra("fileName");
		String fileUrl = data.getStringExtra("fileObjectKey");
		long fileSize = data.getLongExtra("fileSize", 0);
		boolean isLocalFile = data.getBooleanExtra("isLocalFile",false);
		String filePath = data.getStringExtra("filePath");
		if (isLocalFile) {
			fileUrl = filePath;
		}
		int iconName =FileUtils.fileTypeImageId_round(fileName);

		final DdFileInfo ddFileInfo = new DdFileInfo(fileName,fileUrl,fileSize,iconName);
		attachmentFils.add(ddFileInfo);
		if(tempInfo == null){
			tempInfo = new NoteInfo();
		}

		setNetFileInfor(ddFileInfo);
		fileTransferManager.recordFiles(deleteFileUrl,getCurrentUser().getId());
	}

	/**
	 * Stores the file's path, name and size on the screen and on tempInfo, then inserts the
	 * attachment card at the cursor saved before the picker opened.
	 */
	private void setNetFileInfor(final DdFileInfo ddFileInfo){
		attachmentFilePath = ddFileInfo.getPath();
		attachFileName = ddFileInfo.getName();
		attachFileSize = ""+ddFileInfo.getSize();

		if(tempInfo != null){
			tempInfo.setFile_name(attachFileName);
			tempInfo.setFile_size(attachFileSize);
			tempInfo.setFile_url(attachmentFilePath);
		}

		Bitmap pBitmap = createAttachmentFileDrawble(getApplicationContext(),attachmentFilePath);
		if(pBitmap!=null){
			insertIntoEditText(getBitmapMime(pBitmap, "file"));
		}


	}


	/**
	 * After a picker returns, focus and keyboard come back 500 ms later.
	 */
	private void doWhenPicDataback(){
		tempEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				tempEdit.requestFocus();
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
		}, 500);
	}

	/**
	 * Falls back to the path saved in preferences when imagePathByCamera is empty.
	 */
	private void camera() {
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera, 3);
		}else{
			String  imaString=PreferenceUtil.getString2(mappContext, "approve_camear_path");
			if (!isNull(imaString)) {
				editImage(imaString, 3);
			}
		}
	}

	/**
	 * The size argument 3 is not used: editImage(String, int) always inserts a scaled copy.
	 */
	private void album(Intent data) {
		if (data == null)
			return;
		ArrayList<String> imgs =  data.getStringArrayListExtra("selimgs");
		if(imgs != null && imgs.size()>0){
			for(String s:imgs){
				editImage(s, 3);
			}
		}
	}

	private void dealImages(List<Uri> uris,boolean sendOri){
		if (uris == null ||uris.size() == 0) {
			return;
		}


		for(Uri uri:uris){
			String srcPath = null;
			if (uri.getScheme().startsWith("file")) {
				srcPath = uri.getEncodedPath();
			} else {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri,filePathColumn, null, null, null);  
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
				cursor.moveToFirst();
				srcPath = cursor.getString(columnIndex);
				cursor.close();
			}
			editImage(srcPath,sendOri);
		}
	}

	private void editImage(String srcpath, int size) {
		editImage(srcpath,false);
	}

	/**
	 * tempPath becomes the original file when sendOri is true, otherwise a scaled copy produced by
	 * ImageUtils.
	 */
	private void editImage(String srcpath, boolean sendOri) {
		if(sendOri){
			tempPath = srcpath;
		}else{
			tempPath = ImageUtils.getScaledImage(mappContext, srcpath);
		}
		addPic(tempPath);
	}

	/**
	 * The empty markup argument makes insertIntoEditText put the image at the cursor instead of
	 * replacing existing markup.
	 */
	private void addPic(String imagePath){
		log_w("addPic  imagePath="+imagePath);
		if(mPics==null)mPics=new ArrayList<String>();
		mPics.add(imagePath);


		addImageView(imagePath,"");

	}



	/**
	 * Keeps the upload record so refreshNoteContent can match it later, and inserts the span with
	 * the uploaded URL as its markup while displaying the local file.
	 */
	private void freshLayoutImage(String imashowPath,UpImages uimage) {
		mUpPics.add(uimage);
		log_d("添加新突破");
		addImageView(imashowPath, uimage.getimgurl(),"");


	}


	private void addImageView(String url,String imagepath){
		if( !url.contains("note/")){
			if(url.contains("http:")){
				url = url .replace("http://203.0.113.68/","").replace("http://203.0.113.66/","");
			}else if(!url.contains("file:")){
				if(url.startsWith("/")){
					url = "file://" + url;
				}
			}
		}
		ImageLoader.getInstance().loadImage(url, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				fileCount --;
				freshFileCount();

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A completed or failed load decrements fileCount.
				fileCount --;
				insertIntoEditText(getBitmapImageMime(loadedImage, imageUri),imagepath);
				// The read-only text view of mode 4 gets its own copy of the span.
				if(startType .equals("4")  ){
					insertIntoTextView(getBitmapImageMime(loadedImage, imageUri),imagepath);
				}


			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Same as the two-argument version, except that the span's markup uses url2 (the uploaded
	 * address) rather than the display URL, and a failed load leaves fileCount unchanged.
	 */
	public void addImageView(String url,String url2,String imagepath){
		if( !url.contains("note/")){
			if(url.contains("http:")){
				url = url .replace("http://203.0.113.68/","").replace("http://203.0.113.66/","");
			}else if(url.startsWith("/")){
				url = "file://" + url;
			}
		}
		final String   urlPath = url2;
		final String  imagepath2 = imagepath;
		ImageLoader.getInstance().loadImage(url, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {


			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				fileCount --;
				insertIntoEditText(getBitmapImageMime(loadedImage, urlPath), imagepath2);
				if(startType .equals("4")  ){
					insertIntoTextView(getBitmapImageMime(loadedImage, urlPath),imagepath2);
				}


			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}


    /**
     * Builds one markup string covered by a single ImageClickableSpan. An empty path means the
     * current voice clip; otherwise it is img markup. The rounded drawable has corner radius 10,
     * imgmargin above it and imgwidth as its width.
     */
    private SpannableString getBitmapImageMime(Bitmap bm, String path) {
        String temp = "";
        if (isNull(path)) {
            if (!isNull(voiceFileWebPathOrgin)) {
                temp = voiceFileWebPathOrgin;
            } else {
                temp = "<audio src='" + voiceFilePath + "'></audio>";
            }
        } else {
            temp = "<img src='" + path + "'/>";
        }
        String t;
        if (startType.equals("4")) {
            t = tempText.getText().toString();
        } else {
            t = tempEdit.getText().toString();
        }
        SpannableString bitmapMime = new SpannableString(temp);
        RoundedDrawable3 drawable = new RoundedDrawable3(bm, 10, imgmargin, imgwidth);
        bitmapMime.setSpan(new ImageClickableSpan(this, drawable, path), 0, temp.length() + 0,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bitmapMime;
    }

    /**
     * path "file" selects attach markup for the current attachment, an empty path selects audio
     * markup, anything else selects img markup; the span itself is built by
     * getAudioSpannableString.
     */
    private SpannableString getBitmapMime(Bitmap bm, String path) {
        String temp = "";
        if (isNull(path)) {
            if (!isNull(voiceFileWebPathOrgin)) {
                temp = voiceFileWebPathOrgin;
            } else {
                temp = "<audio src='" + voiceFilePath + "'></audio>";
            }
        } else {
            if (path.equals("file")) {
                temp = "<attach src='" + attachmentFilePath + "'></attach>";
            } else {
                temp = "<img src='" + path + "'/>";
            }
        }
        return getAudioSpannableString(bm, path, temp, null);
    }

    /**
     * The markup comes from audioInfo.getFullPath(), so the span can later be found again by that
     * exact string.
     */
    private SpannableString getAudioBitmapMutil(Bitmap bm, String path, AudioInfo audioInfo) {
        String temp = audioInfo.getFullPath();
        return getAudioSpannableString(bm, path, temp, audioInfo);
    }

    /**
     * Looks up where this markup already sits in the current text. At index 0, or right after a
     * space, the span covers the markup alone; otherwise a space is put in front and the span
     * starts at 1. Example: "abc<audio ...>" finds index 3 after 'c', so " <audio ...>" is
     * returned with the span from 1. The AudioInfo offsets are refreshed from the index found.
     */
    private SpannableString getAudioSpannableString(Bitmap bm, String path, String temp,
                                                    AudioInfo audioInfo) {
        String filter = "";
        int index;
        if (startType.equals("4")) {
            filter = tempText.getText().toString();
        } else {
            filter = tempEdit.getText().toString();
        }
        SpannableString bitmapMime;
        int start = 0;
        if (!isNull(filter)) {
            index = filter.indexOf(temp);
            if (index == 0) {
                bitmapMime = new SpannableString(temp);
                start = 0;
            } else {
                String spanchar = index > 0 ? filter.substring(index - 1, index) : null;
                if (!" ".equals(spanchar)) {
                    bitmapMime = new SpannableString(" " + temp);
                    start = 1;
                } else {
                    bitmapMime = new SpannableString(temp);
                    start = 0;
                }
            }
            if (audioInfo != null) {
                audioInfo.setStartPosition(index);
                audioInfo.setEndPosition(index + temp.length());
            }
        } else {
            bitmapMime = new SpannableString(temp);
            start = 0;
        }
        // Voice and attachment cards get no corner radius and no padding, only the shared width.
        RoundedDrawable3 drawable = new RoundedDrawable3(bm, 0, 0, imgwidth);
        bitmapMime.setSpan(
                new ImageClickableSpan(this, drawable, path, audioInfo, bitmapMime),
                start,
                start + temp.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bitmapMime;
    }

    /**
     * Puts the cursor one character past the clip's markup and makes sure a newline follows it.
     * Example: markup at 5 with length 30 gives position 36; when 36 exceeds the length a newline
     * is appended, otherwise a newline is inserted at 35 unless one is already there.
     */
    private void freshSelection(AudioInfo audioInfo) {
        if (audioInfo == null || isNull(audioInfo.getFullPath())) {
            // the markup getBitmapMime put in
            String temp = isNull(voiceFileWebPathOrgin) ? "<audio src='" + voiceFilePath + "'></audio>" : voiceFileWebPathOrgin;
            tempCusorPosition = tempEdit.getText().toString().indexOf(temp);
            tempCusorPosition = tempCusorPosition + temp.length() + 1;
        } else {
            tempCusorPosition = tempEdit.getText().toString().indexOf(audioInfo.getFullPath());
            tempCusorPosition = tempCusorPosition + audioInfo.getFullPath().length() + 1;
        }
        if (tempCusorPosition > tempEdit.length()) {
            tempEdit.append("\n");
        } else if (tempEdit.getText().charAt(tempCusorPosition - 1) != '\n') {
            tempEdit.getText().insert(tempCusorPosition - 1, "\n");
        }
        tempEdit.setSelection(tempCusorPosition);
    }

    /**
     * A previously played clip first gets its idle icon back. The status listener rebuilds the
     * icon 100 ms after each state change. Playback uses the clip's path, or voiceFilePath when
     * the info has none, and its duration parsed as an integer; any exception is only logged.
     */
    private void startPlayAudio(final AudioInfo currentInfo, final ImageClickableSpan span) {
        //删除老的音频播放标记并刷新，如果此时当前音频播放将停止
        if (tempPlayerInfo != null) {
            isPause = false;
            isPlayerStart = false;
            freshAudioStatus(span, false);
        }
        tempPlayerInfo = currentInfo;

        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(NoteActivity.this);
        }
        audioRecordUtil.setPlayStatusListener(new AudioController.PlayStatusListener() {
            @Override
            public void updateMediaPlayTime(int i) {
                playertime = i;
            }

            @Override
            public void onPlayComplete() {
                audioplayerview.setVisibility(View.GONE);
            }

            @Override
            public void updatePlayStatus(String status) {
                // isPause and isPlayerStart are read by createVoiceDrawble to choose the icon.
                isPause = status.equals("pause");
                isPlayerStart = "start".equals(status);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tempEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                freshAudioStatus(span, true);
                            }

                        }, 100);

                    }
                });
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioRecordUtil.playAudio(audioplayerview, currentInfo != null && currentInfo.getPath() != null ?
                                    currentInfo.getPath() : voiceFilePath, "", 0,
                            Integer.parseInt(currentInfo == null ? voiceLength : currentInfo
                                    .getDuration()), "task");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when no clip has been played yet.
     */
    private void freshAudioStatus(ImageClickableSpan span, boolean isStart) {
        if (tempPlayerInfo == null) {
            return;
        }
        freshAudioStatus(span, isStart, tempPlayerInfo.getDuration());
    }

    /**
     * Swaps the playing clip's markup for a freshly rendered player bitmap. The cursor stays where
     * it was when it lies outside the markup; if it was inside, it moves to just after the clip.
     */
    private void freshAudioStatus(ImageClickableSpan span, boolean isStart, String duration) {
        tempCusorPosition = tempEdit.getSelectionStart();
        SpannableString self_bitmap_span = getAudioBitmapMutil(createVoiceDrawble
                (mContext, duration, isStart), "", tempPlayerInfo);
        if (startType.equals("4")) {
            int index = tempText.getText().toString().indexOf(tempPlayerInfo.getFullPath());
            if (index != -1) {
                SpannableStringBuilder sb = new SpannableStringBuilder(tempText.getText());
                sb = sb.replace(index, index + tempPlayerInfo.getFullPath().length(), self_bitmap_span);
                tempText.setText(sb);
            }
        } else {
            Editable edt = tempEdit.getText();
            int index = edt.toString().indexOf(tempPlayerInfo.getFullPath());
            if (index != -1) {
                edt.replace(index, index + tempPlayerInfo.getFullPath().length(), self_bitmap_span);
                tempEdit.setText(edt);
                if (tempCusorPosition < index || tempCusorPosition > index + tempPlayerInfo.getFullPath()
                        .length()) {
                    tempEdit.setSelection(tempCusorPosition);
                } else {
                    freshSelection(tempPlayerInfo);
                }
            }

        }
    }


    /**
     * Any existing attach markup is removed first, keeping a single attachment. The new span is
     * inserted at selectionStart, the cursor saved before the picker opened, and the cursor moves
     * behind it. isInserImgClick is cleared on the next loop turn, after the resulting layout
     * events.
     */
    private void insertIntoEditText(SpannableString bitmapMime) {
        Editable edt = tempEdit.getText();
        Pattern p = Pattern.compile("<attach src.*?</attach>");
        Matcher m = p.matcher(edt);
        while (m.find()) {
            String data = m.group();
            String content = edt.toString().replace(data, "");
            tempEdit.setText(content);
            tempEdit.setSelection(m.start());
        }
        int end = selectionStart;
        int index = 0;
        if (end > 1) {
            String temp = edt.toString().substring(end - 1, end);
            if (temp.equals("\n")) {
                index = end;
            } else {
                index = end;
            }
        } else {
            index = end;
        }
        edt.insert(index, bitmapMime);
        tempEdit.setText(edt);
        tempEdit.setSelection(index + bitmapMime.length());
        tempEdit.post(new Runnable() {
            @Override
            public void run() {
                isInserImgClick = false;
            }
        });
    }

    /**
     * Replaces the first occurrence of the markup in the read-only view with the span; an empty
     * pattern is found at index 0, so the span lands at the start.
     */
    private void insertIntoTextView(SpannableString bitmapMime,
                                    String pattern) {
        int index = tempText.getText().toString().indexOf(pattern);
        SpannableStringBuilder sb = new SpannableStringBuilder(tempText.getText());
        sb = sb.replace(index, index + pattern.length(), "");
        sb = sb.insert(index, bitmapMime);
        tempText.setText(sb);
        freshFileCount();
    }

    /**
     * Empty pattern inserts at the cursor; otherwise the first occurrence of the markup is removed
     * and the span takes its place, and a missing markup puts it at 0. A newline is added after
     * the span unless one is already there: span at 4 of length 20 checks the character at 24, and
     * the cursor ends at 25. At the very end of the text the range check throws and the newline is
     * appended.
     */
    private void insertIntoEditText(SpannableString bitmapMime,
                                    String pattern) {
        Editable edt = tempEdit.getText();
        int index = -1;
        if (isNull(pattern)) {
            index = tempEdit.getSelectionStart();
        } else {
            index = edt.toString().indexOf(pattern);
            edt = edt.replace(index, index + pattern.length(), "");
        }

        if (index == -1) {
            index = 0;
        } else if (index > 1) {
            String temp = edt.toString().substring(index - 1, index);
            if (temp.equals("\n")) {
                index = index;
            } else {
                index = index;
            }
        } else {
            index = index;
        }
        edt.insert(index, bitmapMime);
        try {
            String temp = edt.toString().substring(index + bitmapMime.length(), index +
                    bitmapMime.length() + 1);
            if (temp.equals("\n")) {
            } else {
                edt.insert(index + bitmapMime.length(), "\n");
            }
        } catch (IndexOutOfBoundsException e) {
            edt.insert(index + bitmapMime.length(), "\n");
        }
        tempEdit.setText(edt);
        tempEdit.setSelection(index + bitmapMime.length() + 1);
        freshFileCount();
    }

    // 笔记转任务
    public void noteToTask(View view) {
        // Refreshes the parsed content first; the dialog's confirm button converts to a task
        // because no share target is passed.
        refreshNoteContent();
        SpannableString noteContent = new SpannableString("确定将其\n转化为“任务”吗？\nPS:图片和语音暂不支持转化为“任务”");
        tipsdialog(noteContent, null);
        MobclickAgent.onEvent(mappContext, "note_convert_to_task");
    }

    /**
     * Returns the editor text without markup when showing is false; unlike the no-argument
     * refreshNoteContent it changes no fields.
     */
    private String refreshNoteContent(boolean showing) {
        String content = tempEdit.getText().toString();
        content = removeContentUrl(showing, content);
        return content;
    }

    /**
     * The reluctant .*? makes each markup match on its own: "a<img src='x'/>b<img src='y'/>c"
     * becomes "abc", whereas a greedy pattern would also remove the "b" between them.
     */
    private String removeContentUrl(boolean showing, String content) {
        if (!showing) {
            content = content.replaceAll("<img src.*?/>", "");
            content = content.replaceAll("<audio src.*?</audio>", "");
            content = content.replaceAll("<attach src.*?</attach>", "");
        }
        return content;
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while the share popup's exit animation runs.
        if (isShareDissmissing) {
            return;
        }
        int i = v.getId();
        if (i == R.id.work_pic) {//编辑时插入图片
            insertPic(v);
        } else if (i == R.id.helpimg) {
            Intent intent = new Intent(mappContext, ShouceActivity.class);
            intent.putExtra("type", 10);
            startActivity(intent);

        } else if (i == R.id.tips_note_layout) {//任务笔记的操作合集
            doWhenTipsHelpBtnClick();

        } else if (i == R.id.hide_voice_record) {
            initVoiceLayout();

        } else if (i == R.id.button_title_left
                || i == R.id.saveToNote) {
            // needFinish is set before saving so isFinish and the recording completion listener
            // close the screen once the save is handed off. While recording, doWhenBackClick stops
            // the recorder and the completion listener saves and finishes, so nothing more is done
            // here.
            needFinish = true;
            boolean isRecording = audioRecordUtil != null && audioRecordUtil.isRecording();
            doWhenBackClick();
            if (!isRecording) {
                if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                    finish();
                } else {
                    delayedToFinish();
                }
            }
        } else if (i == R.id.change_to_softinput) {

            initVoiceLayout();

        } else if (i == R.id.complete_btn) {//点击完成按钮
            // Whitespace-only text is ignored. Otherwise recording and playback stop, the view
            // switches to reading mode, and the save button appears only when content or title
            // differ from what was loaded.
            if (tempEdit.getText().toString().replace(" ", "").replace("\n", "").trim().isEmpty()) {
                return;
            }
            needDialog = true;
            isdonebtnclick = true;
            if (audioRecordUtil != null && (audioRecordUtil.isRecording() || audioRecordUtil.isPlaying())) {
                try {
                    audioRecordUtil.stopRecording();
                    audioRecordUtil.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hideSoftInput();
            freshContentEdit(false);
            if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                tempEdit.clearFocus();
            } else {
                saveToNote.setVisibility(View.VISIBLE);
            }

        } else if (i == R.id.work_voice) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            } else {
                if (!isRecordEnable) {
                    isRecordEnable = BaseUtil.isHasRecordPermission(this);
                }
                if (isRecordEnable) {
                    insertVoice(v);
                } else {
                    ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
                }
            }

        } else if (i == R.id.bx_addFile) {
            // One attachment at most. The protocol flag passed to the picker is "0" when the
            // preference is empty or "0" and "1" for anything else.
            if (!attachmentFils.isEmpty()) {
                ToastUtil.showToast(mContext, "只能添加一个文件!");
            } else {
                dowhenInsertFileclick();
                Intent it = new Intent(this, SelectSentFileActivity.class);
                String isAgreeDingDiskProtocol = PreferenceUtil.getString2(this, "isAgreeDingDiskProtocol");
                it.putExtra("isAgreeDingDiskProtocol", TextUtils.isEmpty(isAgreeDingDiskProtocol)
                        || "0".equals(isAgreeDingDiskProtocol) ? "0" : "1");
                it.putExtra("isShowDialog", false);
                startActivityForResult(it, FILE_ADD_RESULT);
            }

        } else if (i == R.id.del_vocie_btn) {
            deleVoiceView();

        } else if (i == R.id.save_note) {
            // Adds a copy of a viewed note as the user's own, with entry "4".
            saveneedDialog = true;
            entry = "4";
            doWithDoneBtnClick();

        } else if (i == R.id.donebtn) {//点击发布笔记
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            // Publishing turns the note into a task; content that is empty after removing spaces
            // and newlines is refused.
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以发布的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            turnToTask();

        } else if (i == R.id.to_task_btn) {//笔记编辑状态下，点击转换按钮
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            showswitchMenu(v);

        } else if (i == R.id.totask) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            turnToTask();

        } else if (i == R.id.togonggao) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            NoteContentToOffice.turnToGonggao(NoteActivity.this, refreshNoteContent(false),
                    "", getCurrentUser());

        } else if (i == R.id.toreport) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            NoteContentToOffice.turnToReport(NoteActivity.this, getOfficeContent(),
                    getCurrentUser());

        } else if (i == R.id.toapprove) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // getNumNoDep returns either a count or a Group; a Group counts as one and any other
            // type as -1. Exactly zero shows the create-or-join dialog instead of loading approval
            // flows.
            GroupListDBClient instance = GroupListDBClient.get(this);
            Object numNoDep = instance.getNumNoDep(getCurrentUser().getId());
            int groupNum = numNoDep instanceof Integer ? (int) numNoDep : (numNoDep instanceof Group ? 1 : -1);
            if (groupNum == 0) {
                new MyNewDialog(this, "",
                        getResources().getString(R.string.tips_no_company),
                        "创建", "加入", oklistener).show();
                MobclickAgent.onEvent(mContext, "creat_team_dialog");
            } else {
                getAllApproveFlowPath();
            }

        } else if (i == R.id.temp1) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            // External shares set the platform and save first; the share is made after the
            // save-success broadcast (onSendSuccess, share_Note, request 247, sentTextShare), or
            // directly by doWithSaveNote when nothing changed.
            isShareNote = true;
            shareType = WechatMoments.NAME;
            doPushOrSaveNote();
            showProgressDialog("正在生成链接");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("entry", "wechatcircle");
            MobclickAgent.onEvent(mContext, "share_note", params);

        } else if (i == R.id.temp2) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            isShareNote = true;
            shareType = Wechat.NAME;
            doPushOrSaveNote();
            showProgressDialog("正在生成链接");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("entry", "weixin");
            MobclickAgent.onEvent(mContext, "share_note", params);

        } else if (i == R.id.temp3) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            isShareNote = true;
            shareType = QQ.NAME;
            doPushOrSaveNote();
            showProgressDialog("正在生成链接");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("entry", "qq");
            MobclickAgent.onEvent(mContext, "share_note", params);

        } else if (i == R.id.temp4) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            // Sharing inside the app first picks a chat or user (request 3), then asks for
            // confirmation in tipsdialog.
            shareType = "dingding";
            selonemember();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("entry", "dfriend");
            MobclickAgent.onEvent(mContext, "share_note", params);

        }
    }

	// Continues a numbered list: if the current line starts with "N<sep>", a new line "N+1<sep>" is inserted
	private void lineFeedOrder() {
		// Empty content becomes "1." with the cursor after it. Otherwise the line holding the
		// cursor is examined: "3. milk" with the cursor at its end inserts "\n4." at the cursor,
		// keeping the separator. A line without a leading number appends "\n1." at the end of the
		// text.
		if (TextUtils.isEmpty(getOfficeContent())) {
			tempEdit.setText("1.");
			tempEdit.setSelection(2);
		} else {
			int selectionEndNum = tempEdit.getSelectionStart();
			String startString = tempEdit.getText().toString();
			startString = startString.substring(0, selectionEndNum);
			int lastIndex = startString.lastIndexOf("\n");
			int startIndex = 0;
			startIndex = lastIndex >= 0 ? lastIndex + 1 : startIndex;
			String trimStr = tempEdit.getText().toString();

			String str = trimStr.substring(startIndex, selectionEndNum);

			Pattern pattern = Pattern.compile("^(\\d+)[\\.,、。:：，/\\s]");
			Matcher matcher = pattern.matcher(str);

			if (matcher.find()) {
				String matchedString = matcher.group();
				String splitString = matchedString.substring(matchedString.length() - 1);
				String numString = matchedString.substring(0, matchedString.length() - 1);
				int num = Integer.parseInt(numString);
				num++;
				String inertStr = "\n" + num + splitString;

				tempEdit.getText().insert(selectionEndNum, inertStr);
			} else {
				String inertStr = "\n1.";
				tempEdit.getText().insert(tempEdit.getText().toString().length(), inertStr);
				tempEdit.setSelection(tempEdit.getText().toString().length());
			}

		}
	}

	/**
	 * Request 580; its reply is handled in callBackForServerSucess.
	 */
	public void getAllApproveFlowPath() {
		String uri = addSysWebService("webservice.php?m=webservice&c=user&a=approveallv2");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		HttpRequest req = new HttpRequest(580, uri, params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<ApproveFlowPath>(jo) {

					@Override
					public ApproveFlowPath parse(JSONObject jo) throws DataParseException {
						return new ApproveFlowPath(jo);
					}

				};
			}

		};
		getDataFromServer(req);
	}

	/**
	 * Resets the recorder panel, inserts the clip at the cursor and shows the action bar again.
	 */
	private void insertVoiceToContent(AudioInfo audioInfo) {
		deleVoiceView();
		inSertVoiceLayout(audioInfo, "");

		initVoiceLayout();

	}

	/**
	 * isInserImgClick keeps onPause from saving and onKeyboardDown from switching modes while a
	 * picker is open; the cursor is saved for the later insertion.
	 */
	private void dowhenInsertFileclick() {
		isInserImgClick = true;
		selectionStart = tempEdit.getSelectionStart();
		hideSoftInput();
	}

	/**
	 * Saves the current brightness before dimming. In automatic mode the adjustment is stored and
	 * only the window is dimmed; in manual mode the system value (default 125 when missing) is
	 * animated down to 0. A missing setting is only logged.
	 */
	private void set_brightness() {
		ContentResolver contentResolver = this.getContentResolver();
		try {
			log_w("mlp, old_brightness_value =" + old_brightness_value);

			old_brightness_mode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			log_w("mlp, old_brightness_mode =" + old_brightness_mode);
			if (old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				old_brightness_auto_adj = Settings.System.getFloat(contentResolver,
						"screen_auto_brightness_adj");

				start_brightness_animator_adj();
			} else {
				old_brightness_value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125);

				start_brightness_animator_int();
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

	}

	// -2 marks that there is no saved brightness to restore
	private void restore_brightness() {
		// Cancels any running dim animation first. Automatic mode removes the window override (-1
		// follows the system level); manual mode writes the saved value back. The mode is then
		// reset to -2 so a second call does nothing.
		if (animator_brightness != null && animator_brightness.isRunning()) {
			animator_brightness.cancel();
		}
		if (old_brightness_mode == -2) {
			return;
		}
		ContentResolver contentResolver = this.getContentResolver();
		if (old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.screenBrightness = -1;
			window.setAttributes(layoutParams);
		} else {
			Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, old_brightness_value);
		}
		old_brightness_mode = -2;
	}

	/**
	 * Lowers the system brightness linearly to 0 over 2000 ms, writing every animated value to
	 * Settings; from 125 it passes roughly 62 at the halfway mark.
	 */
	private void start_brightness_animator_int() {
		animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0);
		animator_brightness.setDuration(2000);
		animator_brightness.setRepeatCount(0);
		animator_brightness.setInterpolator(new LinearInterpolator());
		animator_brightness.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer h = (Integer) animation.getAnimatedValue();

				log_w("mlp, set  SCREEN_BRIGHTNESS h=" + h);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, h);
			}
		});

		animator_brightness.start();

	}

	/**
	 * A window-level brightness of 0.05 affects this window only and is undone by
	 * restore_brightness.
	 */
	private void start_brightness_animator_adj() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.screenBrightness = 0.05f;
		window.setAttributes(layoutParams);
	}

	/**
	 * Puts the recorder panel back to idle: idle image, start prompt, hidden send and delete
	 * buttons.
	 */
	private void deleVoiceView() {
		if (mPlayer != null) {
			mPlayer.isPlaying();
		}
		recode_ani.setBackgroundResource(R.drawable.recode_idle);
		recordTx.setText("点击开始录音");
		sendVoiceBtn.setVisibility(View.INVISIBLE);
		deleteVoiceBtn.setVisibility(View.GONE);
	}

	/**
	 * Saves the cursor so the clip lands where the user was typing; isInserVoiceClick tells
	 * onKeyboardDown not to switch to reading mode.
	 */
	private void insertVoice(View view) {
		selectionStart = tempEdit.getSelectionStart();

		isInserVoiceClick = true;
		showRecordVoicePopwindow();

	}

	/**
	 * Only asks for the microphone when it is not yet granted; request 101 is answered in
	 * onRequestPermissionsResult.
	 */
	private void BtnClickOfRecordVoice_M(View view) {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(NoteActivity.this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					101);
		}
	}

	/**
	 * Used after a voice upload (keytype "4"): renders voiceLength and inserts at the saved
	 * cursor.
	 */
	private void inSertVoiceLayout() {
		Bitmap bitmap = createVoiceDrawble(this, voiceLength);
		if (bitmap != null) {
			SpannableString span = getBitmapMime(bitmap, "");
			insertIntoEditText(span);
		}
	}

	/**
	 * Replaces the given markup (or inserts at the cursor when content is empty) with a player
	 * bitmap built from the clip's own duration; mode 4 mirrors it into the read-only view.
	 */
	private void inSertVoiceLayout(AudioInfo audioInfo, String content) {
		Bitmap bitmap = createVoiceDrawble(this, audioInfo.getDuration());
		if (bitmap != null) {

			SpannableString span = getAudioBitmapMutil(bitmap, "", audioInfo);
			insertIntoEditText(span, content);

			if (startType.equals("4")) {
				insertIntoTextView(span, content);
			}

		}
	}

	/**
	 * Restores a voice clip whose markup carries no duration, rendered from voiceLength in its
	 * idle state.
	 */
	private void inSertVoiceLayout(String content) {
		Bitmap bitmap = createVoiceDrawble(this, voiceLength, false);
		if (bitmap != null) {
			SpannableString span = getBitmapMime(bitmap, "");
			insertIntoEditText(span, content);

			if (startType.equals("4")) {
				insertIntoTextView(span, content);
			}
		}
	}

	/**
	 * Defaults isStop to true, which lets a playing clip show the stop state.
	 */
	private Bitmap createVoiceDrawble(Context context, String length) {
		return createVoiceDrawble(context, length, true);
	}

	// Renders the voice player layout into a bitmap so it can be embedded in the text
	private Bitmap createVoiceDrawble(Context context, String length, boolean isStop) {

		// Inflates the player layout, sets the duration text and chooses the icon from the
		// playback flags, then draws it at a fixed size. The height is 52.5 dp plus 20 dp, each
		// rounded: at density 3.0 that is 158 + 60 = 218 px. The width is the screen width minus
		// margin_30 on both sides.
		LayoutInflater mInflater = LayoutInflater.from(context);

		View myview = mInflater.inflate(R.layout.message_inner_voice_player, null);
		myview.setLayoutParams(tempEdit.getLayoutParams());

		int voice_len = Integer.parseInt(length);
		TextView tv = (TextView) myview.findViewById(R.id.audio_duration);
		tv.setText(BaseUtil.getTimeString(voice_len));

		ImageView icoAudio = (ImageView) myview.findViewById(R.id.ico_audio);

		if (isPlayerStart) {
			icoAudio.setVisibility(View.GONE);
		} else {
			if (audioRecordUtil != null && audioRecordUtil.isPlaying() && isStop) {
				icoAudio.setImageResource(R.drawable.audio_stop_icon);
				icoAudio.setVisibility(View.GONE);
			} else {
				icoAudio.setImageResource(R.drawable.audio_play_icon);
				icoAudio.setVisibility(isPause ? View.GONE : View.VISIBLE);
			}
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int h = (int) (dm.density * 52.5 + 0.5) + (int) (dm.density * 20 + 0.5f);
		int margin_30 = (int) (context.getResources().getDimension(R.dimen.margin_30) + 0.5f);

		int width = dm.widthPixels - margin_30 * 2;

		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

		myview.measure(widthSpec, heightSpec);
		myview.layout(0, 0, myview.getMeasuredWidth(), myview.getMeasuredHeight());
		myview.buildDrawingCache();
		Bitmap bm = myview.getDrawingCache();
		if (bm != null) {
			// The drawing cache is copied before destroyDrawingCache so the returned bitmap
			// survives it.
			Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
			myview.destroyDrawingCache();
			return bitmap;
		} else {
			myview.destroyDrawingCache();
			return bm;
		}
	}

	/**
	 * Finds the uploaded record whose thumbnail or full image has the same file name as url and
	 * renders the view at the editor's width, keeping the image's aspect ratio: 990 px wide and an
	 * 800x600 image give 990 * 600 / 800 = 742 px. Returns null when no record matches.
	 */
	private Bitmap createImgDrawble(View view, String url) {

		UpImages upImages = null;
		for (int i = 0; i < mUpPics.size(); i++) {
			String thumb = getFileName(mUpPics.get(i).getimgurl());
			String big = getFileName(mUpPics.get(i).getimgurlbig());
			String qiniu = getFileName(url);

			if (qiniu.equals(thumb) || qiniu.equals(big)) {
				upImages = mUpPics.get(i);
				break;
			}
		}
		if (upImages == null) return null;
		int imgWidth = Integer.parseInt(upImages.getwidth());
		int imgHeight = Integer.parseInt(upImages.getheight());

		int width = tempEdit.getWidth();
		int height = width * imgHeight / imgWidth;

		int widthSpec = MeasureSpec.makeMeasureSpec(tempEdit.getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bm = view.getDrawingCache();
		if (bm != null) {
			Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_4444, true);
			view.destroyDrawingCache();
			return bitmap;
		} else {
			view.destroyDrawingCache();
			return bm;
		}

	}

	/**
	 * Request 3 brings back either a group or a user for sharing.
	 */
	private void selonemember() {
		Intent intent = new Intent(mContext, SelOneActivity.class);
		this.startActivityForResult(intent, 3);

	}

	/**
	 * Shows the action bar again and hides the recorder panel.
	 */
	private void initVoiceLayout() {
		actionLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);

	}

	public void insertPic(View view) {
		dowhenInsertFileclick();
		showPopupMenu();
	}

	/**
	 * Shared confirmation dialog. Without a baseRequest, confirm converts the note to a task when
	 * title or stripped text are non-empty. With one, it shares to that chat: mode 4 sends the
	 * known share info at once, other modes save first and continue on the save broadcast.
	 */
	protected void tipsdialog(Spannable span, BaseRequest baseRequest) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_my4);
		window.setWindowAnimations(R.style.dialog_style_top);

		TextView msg = ((TextView) window.findViewById(R.id.msg));
		msg.setText(span);

		TextView textView = (TextView) window.findViewById(R.id.cancel);
		textView.setText("取消");
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
		TextView confirm = ((TextView) window.findViewById(R.id.ok));
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

				if (baseRequest == null) {
					if (!TextUtils.isEmpty(refreshNoteContent(false)) || !TextUtils.isEmpty(titleEdit.getText().toString())) {
						turnToTask();
					} else {
						ToastUtil.showToast(mContext, "内容中没有文字");
					}
				} else {
					isShareNote = true;
					showProgressDialog("正在生成链接");
					if (startType.equals("4")) {
						sentTextShare(tempShareInfo);
					} else {
						doPushOrSaveNote();
					}

				}
			}
		});
	}

	protected void turnToTask() {
		NoteContentToOffice.turnToTask(this, getOfficeContent(), getCurrentUser());

	}

	/**
	 * The send button is enabled as soon as the body or the title has non-blank text.
	 */
	private void selectChangeModel() {
		if (tempEdit.getText().toString().trim().isEmpty() && titleEdit.getText().toString().trim().isEmpty()) {
			sendBtn.setEnabled(false);
		} else {
			sendBtn.setEnabled(true);
		}
	}

	/**
	 * Stops the recorder and its animation; an IOException from stop_record is only logged.
	 */
	private void closeMediaLayout() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
		}

		try {
			stop_record();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The popup is built once and reused. mViewGroup is shared with showshareMenu and holds
	 * whichever layout was built last. The y offset of minus the anchor's height places the popup
	 * over the anchor; the backdrop fades in while the content slides up from the bottom.
	 */
	private void showswitchMenu(View view) {
		hideSoftInput();

		if (switchpopmenu == null) {
			switchpopmenu = new PopupWindow(mContext);
			switchpopmenu.setWidth(LayoutParams.MATCH_PARENT);
			switchpopmenu.setHeight(LayoutParams.WRAP_CONTENT);

			switchpopmenu.setBackgroundDrawable(new BitmapDrawable());
			switchpopmenu.setFocusable(true);

			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.note_pop_switch, null);

			mViewGroup.setFocusable(true);
			mViewGroup.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					// Back runs the exit animation instead of closing at once.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popmenuAnimationDissmiss2();
						return true;
					} else {
						return false;
					}
				}
			});
			bgContainerLayout2 = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			switchContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
			View cancel = mViewGroup.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popmenuAnimationDissmiss2();

				}
			});
			View temp1 = mViewGroup.findViewById(R.id.temp1);
			View temp2 = mViewGroup.findViewById(R.id.temp2);
			View temp4 = mViewGroup.findViewById(R.id.temp4);
			View toreport = mViewGroup.findViewById(R.id.toreport);
			View togonggao = mViewGroup.findViewById(R.id.togonggao);
			View toapprove = mViewGroup.findViewById(R.id.toapprove);


			temp1.setOnClickListener(this);
			temp2.setOnClickListener(this);
			temp4.setOnClickListener(this);
			toreport.setOnClickListener(this);
			togonggao.setOnClickListener(this);
			toapprove.setOnClickListener(this);

			switchpopmenu.setAnimationStyle(R.style.PopdownAnimation);
			switchpopmenu.setOnDismissListener(mDismissListener);
			switchpopmenu.setContentView(mViewGroup);

		}



		int height = view.getHeight();

		bgContainerLayout2.setBackgroundColor(getResources().getColor(R.color.transhalf));
		switchpopmenu.showAsDropDown(view, 0, 0 - height);

		bgContainerLayout2.setVisibility(View.VISIBLE);
		bgContainerLayout2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));

		switchContentLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		switchContentLayout.setAnimation(animation);
	}

	/**
	 * Same construction as the switch popup. Tapping the area above the sheet disables that area
	 * and runs the exit animation, so a second tap cannot start it again; it is re-enabled each
	 * time the popup opens.
	 */
	private void showshareMenu(View view) {
		hideSoftInput();

		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(mContext);
			sharepopmenmnu.setWidth(LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(LayoutParams.WRAP_CONTENT);

			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(true);

			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.note_popupshare, null);

			mViewGroup.setFocusable(true);
			mViewGroup.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popmenuAnimationDissmiss();
						return true;
					} else {
						return false;
					}
				}
			});
			View temp1 = mViewGroup.findViewById(R.id.temp1);
			View temp2 = mViewGroup.findViewById(R.id.temp2);
			View temp3 = mViewGroup.findViewById(R.id.temp3);
			View temp4 = mViewGroup.findViewById(R.id.temp4);

			bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
			upview = mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setClickable(false);

					popmenuAnimationDissmiss();

				}
			});

			temp1.setOnClickListener(this);
			temp2.setOnClickListener(this);
			temp3.setOnClickListener(this);
			temp4.setOnClickListener(this);
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setOnDismissListener(mDismissListener);
			sharepopmenmnu.setContentView(mViewGroup);

		}



		int height = view.getHeight();

		bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
		sharepopmenmnu.showAsDropDown(view, 0, 0 - height);

		bgContainerLayout.setVisibility(View.VISIBLE);
		bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
		shareContentLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		shareContentLayout.setAnimation(animation);
		upview.setClickable(true);
	}

	/**
	 * The sheet slides out while the backdrop fades; the popup is dismissed when the fade ends.
	 * isShareDissmissing stays true during the fade and blocks onClick and the back handling.
	 */
	private void popmenuAnimationDissmiss() {
		Animation alphainAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		alphainAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isShareDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				isShareDissmissing = false;
				bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				sharepopmenmnu.dismiss();

			}
		});

		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));

		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(alphainAnimation);
	}
	
	/**
	 * Exit animation for the switch popup; isSwitchDissmissing keeps onKeyBack from starting it
	 * twice.
	 */
	private void popmenuAnimationDissmiss2(){
		Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
				isSwitchDissmissing=true;
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				isSwitchDissmissing=false;
				bgContainerLayout2.setBackgroundColor(getResources().getColor(R.color.transparent));
				switchpopmenu.dismiss();
			}
		});

		switchContentLayout.setVisibility(View.INVISIBLE);
		switchContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));
		bgContainerLayout2.setVisibility(View.INVISIBLE);
		bgContainerLayout2.setAnimation(alphaAnimation);
	}
	/**
	 * Alpha below 1 dims everything behind the window; 1.0 clears the dim flag again.
	 */
	private void setwindowalpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
		if(alpha<1.0){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	
    /**
     * Only runs when showShare is true. The link is built from the encrypted share id. WeChat
     * Moments gets a separate silent share with a logo image and a title made from the content.
     * Other platforms take the note title, or the first non-blank line with "..." when the content
     * is longer than ten characters, or attachment tags when there is no text.
     */
    private void showShare(boolean silent, String platform, boolean showContentEdit, boolean showShare, boolean show_re,ShareInfo info) {
    	if(showShare){
    		OnekeyShare oks = new OnekeyShare();
    		String url="http://web.notes.example/noteshare/sharev2.html?id="+NoteAttachmentUtils.encryptShareId(tempShareInfo.getShare_id());
    		if (platform.equals(WechatMoments.NAME)) {
    			OnekeyShare oks2 = new OnekeyShare();
        		oks2.setImagePath(null);
        		oks2.setImageUrl("http://static.notes.example/images/logo.png");
        		oks2.setUrl(url);
        		oks2.setTitle(freshString(tempShareInfo.getShare_content()));
        		oks2.setTitleUrl(url);
    			oks2.setPlatform(WechatMoments.NAME);
        		oks2.setSilent(true);
                oks2.show(this);
                return;
			}
    		
    		String title="";
    		if(isNull(info.getTitle())){
				title=getNoteTitle(info.getShare_content());
				if(isNull(title)){
					title=title+getShareNoteFile();
				}else{
    				if(info.getShare_content().trim().length()>10){
    					title=title+"...";
    				}
    			}
			}else{
				title=info.getTitle();
			}
    		oks.setTitle(title);
    		oks.setTitleUrl(url);
    		oks.setText(freshString(info.getShare_content()));
    		if(show_re){
        		oks.setImagePath(null);
        		oks.setImageUrl("http://static.notes.example/images/logo.png");
    		}
    		
    		oks.setCallback(mplatformActionListener);
    		
    		oks.setUrl(url);

    		oks.setSilent(silent);
    		if (platform != null) {
    			oks.setPlatform(platform);
    		}
    		
    		oks.show(mContext);
    	}
	}
    
    /**
     * Returns the first line with non-blank text, newline included, cut to ten characters; content
     * without any newline is returned trimmed. "   \nplan\n" gives "plan\n".
     */
    private String getNoteTitle(String content){
    	String title=content.trim();
		Pattern pattern = Pattern.compile(".*\n");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			title = matcher.group();
			if(!isNull(title.replace("\n", "").replace(" ", ""))){
				break;
			}
		}
		if(title.length()>10){
			title=title.substring(0, 10);
		}
		return title;
    }
    
    /**
     * Adds a tag for each attachment kind with a count above zero: one audio, no image and two
     * files give "[语音] [附件]". The counts are parsed as integers.
     */
    private String getShareNoteFile(){
    	String attach="";
    	attach+=Integer.parseInt(tempShareInfo.getAudio_num())>0?"[语音] ":"";
    	attach+=Integer.parseInt(tempShareInfo.getImage_num())>0?"[图片]":"";
    	attach+=Integer.parseInt(tempShareInfo.getFile_num())>0?"[附件]":"";
    	return attach;
    }
    
    /**
     * Cuts the content to 15 characters plus "..."; empty content is replaced by the attachment
     * tags.
     */
    private String freshString(String content){
    	if(content.length()>15){
    		content=content.substring(0, 15);
    		content+="...";
    	}
    	return isNull(content)?content+getShareNoteFile():content;
    }
	
	/**
	 * Without a chat target the note goes to ShareSDK. Otherwise a JSON card with category "8",
	 * the share id, the summary and the note type is forwarded into the chosen chat, the success
	 * dialog is shown and two analytics events are logged.
	 */
	private void sentTextShare(ShareInfo info){
		if(shareObject==null){
			showShare(true, shareType, false, true, true,info);
		}else{
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("category", "8");
				jsonObject.put("share_note_id", info.getShare_id());
				jsonObject.put("second_line", summery);
				jsonObject.put("attachment_type", String.valueOf(type));
				String temp="[附件]";
				// With no readable text the card shows a tag for the note type instead: image,
				// voice, attachment, or the generic note label.
				if(isNull(info.getShare_content())){
					switch (type) {
					case 1:// 图片
						temp="[图片]";
						break;
					case 2:// 语音
						temp="[语音]";
						break;
					case 3:// 附件
						temp="[附件]";
						break;
					default:// 文字
						temp="["+getResources().getString(R.string.string_note)+"]";
						break;
					}
				}else{
					if(isNull(info.getShare_content().replace("\n", "").trim())){//啥都没写
						switch (type) {
						case 1:// 图片
							temp="[图片]";
							break;
						case 2:// 语音
							temp="[语音]";
							break;
						case 3:// 附件
							temp="[附件]";
							break;
						default:// 文字
							temp="["+getResources().getString(R.string.string_note)+"]";
							break;
						}
					}else{
						temp=noteContent;
					}
				}
				String share_content=NoteAttachmentUtils.getFormateNoteContent(temp);
				jsonObject.put("note_content", share_content);
				if(isNull(info.getTitle())){
					jsonObject.put("note_title", share_content);
				}else{
					jsonObject.put("note_title", info.getTitle());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final ExMessageContent content=ExMessageContent.obtain("["+getResources().getString(R.string.string_note)+"]", jsonObject.toString());
			new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(content, shareObject,getCurrentUser().getNickname());
			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
			HashMap<String, String> hashmap = new HashMap<String, String>();
			
			if (shareObject instanceof Group) {
				hashmap.put("entry", "dfriend_workgroup");
			}else {
				hashmap.put("entry", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", hashmap);
			
			HashMap<String, String> hashmap2 = new HashMap<String, String>();
			if (shareObject instanceof Group) {
				hashmap2.put("success", "dfriend_workgroup");
			}else {
				hashmap2.put("success", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", hashmap2);
			
		}
	}
	
	/**
	 * "0" stands for "no target": a group share fills only the group id, a user share only the
	 * user id, and a null item fills neither.
	 */
	private void shareDingding(BaseRequest item) {
		if (item == null) {
			shareObject=null;
			share_Note("0","0");
		}else {
			if (item instanceof Group) {
				// 转发分享到群
				share_Note(((Group) item).getGroup_id(),"0");
			}else if (item instanceof SimpleUser) {
				// 转发分享到个人
				share_Note("0",((SimpleUser) item).getClient_id());
			}
		}
	}
	/**
	 * A group of type 2 with a short name is addressed by its short name, any other group by its
	 * nickname.
	 */
	private void share_mingpian(Group shareObject){
		this.shareObject=shareObject;
		String nickname_tosend=shareObject.getNickname();
		String contents="确定将记事分享给\n";
		if(shareObject.getGroup_type()==2&&!isNull(shareObject.getShort_name()))contents+=shareObject.getShort_name()+"吗？";
		else contents+=nickname_tosend+"吗？";
		tipsdialog(new SpannableString(contents), shareObject);
	}
	private void share_mingpian(SimpleUser shareObject){
		this.shareObject=shareObject;
		String contents="确定将记事分享给\n";
		contents+=shareObject.getNickname()+"吗？";
		tipsdialog(new SpannableString(contents),shareObject);
	}
	/**
	 * Announces a new note to local listeners under the AddNote action.
	 */
	private void sendbroadcast(NoteInfo info) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.AddNote");
		intent.putExtra("addNote", info);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	/**
	 * The dialog cannot be cancelled by touching outside; runnable closes it 2500 ms later.
	 */
	protected void success_dialog(String title){
		dlg=new AlertDialog.Builder(this) .create();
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
		if(!isNull(title)){
			TextView temp= (TextView) window.findViewById(R.id.title);
			temp.setText(title);
		}
		handler.postDelayed(runnable, 2500);
	}
	/**
	 * Stops the recorder and its animation and shows the meeting-mode entry again.
	 */
	private void stop_record() throws IOException{
		leftFinishBtn.setEnabled(true);
		if (audioRecordUtil != null) {
			audioRecordUtil.stopRecording();
		}
		if (animationdrawable != null) {
			animationdrawable.stop();
		}
		meetingmode.setVisibility(View.VISIBLE);
	}
	/**
	 * 播放完毕
	 */
	private void doneWhenMediaPlayerComplete(){
        // The recorder panel shows its play image again when visible; otherwise only the animation
        // stops. The playback window is closed and dropped.
        if (recordLayout.getVisibility()==View.VISIBLE) {
        	recode_ani.setBackgroundResource(R.drawable.recode_new_play);
		}else{
			if(animationdrawable!=null)
				animationdrawable.stop();
		}
		if(mPlayWindow != null){
			mPlayWindow.dimiss();
			mPlayWindow = null;
		}
	}
	/**
	 * Mode 4 cannot save, so back only closes; other modes save first.
	 */
	private void doWhenBackClick(){
		if(startType.equals("4")){
			isFinish();
		}else {
			doPushOrSaveNote();
		}
	}
	/**
	 * Returns needFinish, after closing the screen when it is set.
	 */
	private boolean isFinish(){
		cancelProgressDialog();
		if(needFinish){
			finish();
		}
		return needFinish;
	}
	/**
	 * 保存或上传记事
	 */
	private boolean doPushOrSaveNote(){
		// Recording or playback is stopped first and the method then runs again, so the saved
		// content includes the finished clip. Mode 3 always edits; other modes add a note when
		// there is no id yet and edit otherwise.
		if(audioRecordUtil!=null&&(audioRecordUtil.isRecording()||audioRecordUtil.isPlaying())){
			try {
				audioRecordUtil.stopRecording();
				audioRecordUtil.stopPlayback();
				return doPushOrSaveNote();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		if(startType.equals("3")){// 编辑状态
			return doWithSaveNote();
		}else{
			if(noteID.isEmpty()){// 空则发表
				return doWithDoneBtnClick();
			}else{
				return doWithSaveNote();
			}
		}
	}
	/**
	 * A tap on the empty scroll area opens editing with the cursor at the end, 500 ms after the
	 * keyboard is requested.
	 */
	private void doWithScrollViewClick(){
		if (!startType.equals("4")) {
			tempEdit.setVisibility(View.VISIBLE);
			showSoftInput();
			tempEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					int position = tempEdit.getText().length();
					tempEdit.setSelection(position);// 光标移到末尾
					tempEdit.requestFocus();
				}
			}, 500);
		}
	}
	/**
	 * Uses the decor view's token, so the keyboard closes no matter which view holds focus.
	 */
	private void hideSoftInput(){
		final View v=getWindow().peekDecorView();// 获取窗口的根视图
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏键盘
		}
	}
	/**
	 * Focus has to be on tempEdit before showSoftInput can open the keyboard for it.
	 */
	private void showSoftInput(){
		tempEdit.requestFocus();
		mInputMethodManager.showSoftInput(tempEdit, 0);//显示键盘
	}
	/**
	 * 标题是否未变化
	 */
	private boolean isTitleChange(){
		// Returns true when the title equals the stored one, or when there is no stored note and
		// the title is empty; a stored note with a null title returns false.
		String temp=titleEdit.getText().toString();
		if(tempInfo==null){
			return isNull(temp);
		}else if(tempInfo.getTitle()!=null){
			return tempInfo.getTitle().equals(temp);
		}
		return false;
	}
	/**
	 * 编辑状态时保存或上传
	 */
	private boolean doWithSaveNote(){
		// Three outcomes for non-empty content. Unchanged and not sharing: nothing is saved and
		// mode 3 simply returns to reading. Unchanged while sharing with a known id: the share is
		// made directly. Otherwise oldContent takes the new text and an edit is queued, with or
		// without the voice path. Empty content marks the note for deletion and, when closing,
		// broadcasts its id for removal.
		refreshNoteContent();
		if(!isNoteEmpty()){
			Log.d("tag", "oldcontent==>"+getRealContent(oldContent)+"\n|new content==>"+noteContent.replace("'", ""));
			if(!isShareNote&&getRealContent(oldContent).equals(getRealContent(noteContent))&&isTitleChange()){
				isFinish();
				if(startType.equals("3")){
					hideSoftInput();
					freshTopButton();
					freshContentEdit(false);
				}
			}else{
				if(getRealContent(oldContent).equals(getRealContent(noteContent))&&isTitleChange()&&!isNull(noteID)){
					// 内容和标题未修改，直接分享
					if(shareType.equals("dingding")){
						shareDingding(shareObject);
					}else{
						shareDingding(null);
					}
				}else{
					oldContent=noteContent;
					if(isVoiceInput){
						saveNote(noteID, type, summery,noteContent,voiceFilePath,voiceLength,mUsePics,false);
					}else{
						saveNote(noteID, type, summery,noteContent,"","0",mUsePics,false);
					}
					return true;
				}
			}
		}else{
			needdelete=true;
			if(!isFinish()){
				leftBackBtn();
			}else{
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingwork.delete_note").putExtra("noteid", noteID));
			}
		}
		return false;
	}
	/**
	 * Drops quotes, spaces and newlines before comparing: "a 'b'\nc" becomes "abc".
	 */
	private String getRealContent(String content){
		return content.replace("'", "").replace(" ", "").replace("\n", "");
	}
	/**
	 * 判断内容空
	 */
	private boolean isNoteEmpty(){
		// Newlines are removed and the result trimmed, while the title is taken as is, so a title
		// of spaces still counts as content.
		return TextUtils.isEmpty(noteContent.replace("\n", "").trim())&&TextUtils.isEmpty(titleEdit.getText().toString());
	}
	/**
	 * 内容空时提示
	 */
	private boolean isContentEmpty(){
		// Shows a toast when the note is empty and returns the same check.
		if(isNoteEmpty()){
			ToastUtil.showToast(mContext, "内容不能为空");
		}
		return isNoteEmpty();
	}
	private boolean doWithDoneBtnClick(){
		// Mode 4 always adds the note, making a copy of the shared one; other modes add only when
		// content or title changed. Empty content just closes when back was pressed.
		refreshNoteContent();
		if(!isNoteEmpty()){
			if(startType.equals("4")||!getRealContent(oldContent).equals(getRealContent(noteContent))||!isTitleChange()){
				if(isVoiceInput){
					addNote(entry, type, summery,noteContent,voiceFilePath,voiceLength,mUsePics,false);
				}else{
					addNote(entry, type, summery,noteContent,"","0",mUsePics,false);
				}
				return true;
			}
		}else{
			isFinish();
		}
		return false;
	}
	private void refreshNoteContent(){
		// Rebuilds all state derived from the editor text: offsets in spanList, the image path
		// list, the first image, used upload records, audio entries, the attachment placeholders,
		// the note type and the summary.
		spanList.clear();
		noteContent=tempEdit.getText().toString();
		mUsePics.clear();
		// 刷新记事内容
		type=0;
		summery="";
		mimgattachment_url="";
		mlocal_imgs="";
		Pattern pattern = Pattern.compile("<img src.*?/>");
		Matcher matcher = pattern.matcher(noteContent);
		int index=0;
		img_num=0;
		while (matcher.find()) {
			String tempaddress=matcher.group();
			NoteSpanEntity entity=new NoteSpanEntity(matcher.start(), matcher.end(), tempaddress);
			spanList.add(entity);
			// The markup is reduced to its bare address, e.g. "<img src='note/a.png'/>" gives
			// "note/a.png".
			tempaddress=tempaddress.replace("<img src=", "");
			tempaddress=tempaddress.replace("/>", "");
			tempaddress=tempaddress.replace("'", "");
			if(index==0){
				mimgattachment_url=tempaddress;
			}
			if(tempaddress.startsWith("file")){//file://开头，去掉前缀
				mlocal_imgs+=tempaddress.substring(7)+"a12b@";
			}else if(tempaddress.startsWith("note")){//本地图片直接相对路径
				mlocal_imgs+=tempaddress+"a12b@";
			}else if(tempaddress.startsWith("http")){//网络图片直接路径
				mlocal_imgs+=tempaddress+"a12b@";
			}
			// An upload record is used when its thumbnail or full image has the same file name as
			// this address.
			for (int i = 0; i < mUpPics.size(); i++) {
				String smallPicName = getFileName(mUpPics.get(i).getimgurl());
				String bigPicName = getFileName(mUpPics.get(i).getimgurlbig());
				String path = getFileName(tempaddress);
				
				if(path.equals(smallPicName)||path.equals(bigPicName)){
					mUsePics.add(mUpPics.get(i));
					break;
				}
			}
			index++;
			img_num++;
		}
		// Removes the trailing five-character separator left by the last image.
		if(mlocal_imgs.endsWith("a12b@")){
			int tempLen=mlocal_imgs.length();
			mlocal_imgs = mlocal_imgs.substring(0,tempLen-5);	
		}
		
		isVoiceInput=false;
		Pattern patternaudio = Pattern
				.compile("<audio src.*?</audio>");
		Matcher matcheraudio = patternaudio.matcher(noteContent);
		audioFiles.clear();
		while (matcheraudio.find()) {
			isVoiceInput=true;
			String audioaddress=matcheraudio.group();
			NoteSpanEntity entity=new NoteSpanEntity(matcheraudio.start(), matcheraudio.end(), audioaddress);
			spanList.add(entity);
			audioFiles.add(new AudioInfo(audioaddress));
		}
		Pattern patternattach = Pattern.compile("<attach src.*?</attach>");
		Matcher matcherattach = patternattach.matcher(noteContent);
		attachmentFils.clear();
		while (matcherattach.find()) {
			String attachmentaddress = matcherattach.group();
			NoteAttachmentUtils.getFilePath(attachmentaddress);
			// The placeholder entries keep the list size equal to the number of attach markups,
			// which the add-file button checks.
			DdFileInfo ddFile=new DdFileInfo();
			attachmentFils.add(ddFile);
		}
		
		// 按图片、语音、附件的顺序确定记事类型
		if(img_num>0)type=1;
		else{
			if(audioFiles!=null&&!audioFiles.isEmpty())type=2;
			else{
				if(attachFileName!=null&&!attachFileName.isEmpty()){
					type=3;
				}
			}
		}
		// The summary is the rest of the line after the first newline, i.e. the second line:
		// "title\nsecond line\nmore" gives "second line", capped at 50 characters. Text without a
		// newline leaves it empty.
		String txtcontent = refreshNoteContent(false);
		Pattern pattern2 = Pattern.compile("\n.*");
		Matcher matcher2 = pattern2.matcher(txtcontent);
		if (matcher2.find()) {
			summery = getSummery(matcher2.group());
		}
		mUpPicsToString();// 所有图片组成字串
	}
	/**
	 * Removes newlines and keeps at most the first 50 characters.
	 */
	private String getSummery(String content){
		content = content.replace("\n", "");
		if (content.length() > 50) {
			return content.substring(0, 50);
		} else {
			return content;
		}
	}

	/**
	 * Queues an "add note" upload and writes the local row. The first save sets work_creattime to
	 * now and inserts a row; later saves update the row with that time. A user id of 0 or an empty
	 * id stops here without saving.
	 */
	private void addNote(final String entry, final int category, final String second_line, final String content, final
	String voicepath, final String repeat_custom_name, ArrayList<UpImages> images, boolean hidden) {
		tempEdit.removeCallbacks(tempInsertDBRunnable);

		boolean is_recording = audioRecordUtil != null && audioRecordUtil.isRecording();

		// An empty editor is hidden, unless a recording is still running and will add a clip.
		if (isNull(tempEdit.getText().toString()) && !is_recording) {
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}

		final User user = getCurrentUser();
		final String uid = user.getId();
		final String realname = user.getNickname();
		final int nuid;
		if (!isNull(uid)) {
			nuid = Integer.parseInt(uid);
		} else {
			nuid = 0;
		}
		if (nuid == 0)
			return;

		// drop any pending "add note" upload task for this note before queueing a new one
		List<NewWorkParam> delWorks = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(NewWorkParam.class);
		if (delWorks != null && delWorks.size() > 0) {
			for (NewWorkParam item : delWorks) {
				if (item.getCategory() == 8)
					item.delete();
			}
		}

		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(nuid);
		newWorkParam.setCategory(8);
		newWorkParam.setEntry(entry);

		// title is the field filled from the loaded note, not titleEdit.
		if (!TextUtils.isEmpty(title))
			newWorkParam.setContent(title + content);
		else
			newWorkParam.setContent(content);

		newWorkParam.setTitle("");
		newWorkParam.setSecond_line(second_line);
		// The repeat fields carry the voice length and the note type as text, and start_time also
		// gets the voice length.
		newWorkParam.setRepeat_name(repeat_custom_name);
		newWorkParam.setRepeat_custom_name(category + "");
		if (!isNull(mlocal_imgs))
			newWorkParam.setImages(mlocal_imgs);
		if (!isNull(voicepath))
			newWorkParam.setVoicepath(voicepath);

		// 2: voice, 1: image, 3: file attachment
		String attachment_url = "";
		if (category == 2) {
			attachment_url = "file://" + voicepath;
		} else if (category == 1) {
			attachment_url = mimgattachment_url;
		} else if (category == 3) {
			attachment_url = attachmentFilePath;
		}

		// File details come from tempInfo when present, otherwise from the attachment file on disk
		// when it exists.
		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			if (!isNull(tempInfo.getFile_size()))
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File attachmentFile = new File(attachmentFilePath);
			if (attachmentFile.exists()) {
				newWorkParam.setFile_name(attachmentFile.getName());
				newWorkParam.setFile_size(attachmentFile.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}

		newWorkParam.setStart_time(repeat_custom_name);
		// end_time is the current time in milliseconds; while sharing it is kept in share_time so
		// onSendSuccess can match the broadcast's deal_time.
		String temp_endTime = String.valueOf(System.currentTimeMillis());
		if (isShareNote) {
			share_time = temp_endTime;
		}
		newWorkParam.setEnd_time(temp_endTime);
		if (hidden) {
			newWorkParam.setStopped(2);
		} else {
			newWorkParam.setStopped(0);
		}

		NoteDBClient client = NoteDBClient.get(mappContext, getCurrentUser().getId());

		NoteInfo sendInfo = null;

		if (work_creattime == 0) {
			work_creattime = System.currentTimeMillis();
			String timestr = BaseUtil.TransLongTimeAndDate(work_creattime);
			saveTime = (TextUtils.isEmpty(saveTime) ? timestr : saveTime);
			sendInfo = new NoteInfo(-1, uid, 0, img_num, content, voicepath, repeat_custom_name, realname, saveTime, mlocal_imgs,
					"0", category, second_line, attachment_url, work_creattime, "sending", newWorkParam
					.getFile_name(), newWorkParam.getFile_size() + "", newWorkParam.getFile_path(), newWorkParam.getTitle());
			client.insert(sendInfo, getCurrentUser().getId());
		} else {
			String timestr = BaseUtil.getnowdaytimestr();
			saveTime = (TextUtils.isEmpty(saveTime) ? timestr : saveTime);
			sendInfo = new NoteInfo(-1, uid, 0, img_num, content, voicepath, repeat_custom_name, realname, saveTime, mlocal_imgs,
					"0", category, second_line, attachment_url, work_creattime, "sending", newWorkParam
					.getFile_name(), newWorkParam.getFile_size() + "", newWorkParam.getFile_path(), newWorkParam.getTitle());
			client.update_bytime(sendInfo, getCurrentUser().getId());
		}
		// The queue row gets the creation time after the branch above, so it is set even on the
		// first save; DingBackgroundNetter is then asked to process the queue.
		newWorkParam.setLocal_create_time(work_creattime);
		newWorkParam.setApprove_items_1(saveTime);
		newWorkParam.save();

		DingBackgroundNetter.getInstance().addNetRequest();

		// A visible save announces the note, logs the entry source and switches the screen to mode
		// 3 reading, so later saves edit this note.
		if (!hidden) {
			Intent resultIntent = new Intent();
			resultIntent.setAction("org.lanvavo.dingwork.SendNote");
			resultIntent.putExtra("sendnote", sendInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
			HashMap<String, String> map = new HashMap<String, String>();
			if (startType.equals("1")) {
				map.put("entry", "camera");
			} else if (startType.equals("2")) {
				map.put("entry", "microphone");
			} else if (startType.equals("4")) {
				if (fromgroupchat) {
					map.put("entry", "workgroup_chat_record");
				} else {
					map.put("entry", "user_chat_record");
				}
			} else {
				map.put("entry", "navigation");
			}
			MobclickAgent.onEvent(mContext, "add_note", map);

			startType = "3";
			isInserVoiceClick = false;
			hideSoftInput();
			leftBackBtn();
			freshTopButton();
			freshContentEdit(false);
			tempText.setVisibility(View.GONE);
			tempEdit.setVisibility(View.VISIBLE);
			titleEdit.setEnabled(true && !startType.equals("4"));
			hideSaveButton();
		}
	}

	/**
	 * Queues an "edit note" upload (category 100) for the note whose id is workgroup_id. An empty
	 * id or "-1" updates the local row by creation time, any other id by id. A row that had failed
	 * keeps "fail"; otherwise it becomes "sending".
	 */
	private void saveNote(String workgroup_id, final int category, final String second_line, final String content, String
			voicepath,
	                      final String repeat_custom_name, ArrayList<UpImages> images, boolean hidden) {
		tempEdit.removeCallbacks(tempInsertDBRunnable);
		if (isNull(tempEdit.getText().toString())) {
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}
		final User user = getCurrentUser();
		final String uid = user.getId();
		final String realname = user.getNickname();
		final int nuid;
		if (!isNull(uid)) {
			nuid = Integer.parseInt(uid);
		} else {
			nuid = 0;
		}
		if (nuid == 0)
			return;

		// drop any pending "edit note" upload task for this note before queueing a new one
		List<NewWorkParam> delWorks = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find
				(NewWorkParam.class);
		if (delWorks != null && delWorks.size() > 0) {
			for (NewWorkParam item : delWorks) {
				if (item.getCategory() == 100)
					item.delete();
			}
		}

		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(nuid);
		newWorkParam.setCategory(100);
		newWorkParam.setWorkgroup_id(workgroup_id);
		if (!TextUtils.isEmpty(title))
			newWorkParam.setContent(title + content);
		else
			newWorkParam.setContent(content);

		newWorkParam.setTitle("");
		newWorkParam.setSecond_line(second_line);
		newWorkParam.setRepeat_name(repeat_custom_name);
		newWorkParam.setRepeat_custom_name(category + "");


		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			if (!isNull(tempInfo.getFile_size()))
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File attachmentFile = new File(attachmentFilePath);
			if (attachmentFile.exists()) {
				newWorkParam.setFile_name(attachmentFile.getName());
				newWorkParam.setFile_size(attachmentFile.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}

		if (!isNull(voicepath))
			newWorkParam.setVoicepath(voicepath);
		if (!isNull(mlocal_imgs))
			newWorkParam.setImages(mlocal_imgs);


		// The stored preview is the first attachment address found in the content.
		String attachment = NoteAttachmentUtils.getAttachmentFirstUrl(content);
		newWorkParam.setStart_time(repeat_custom_name);
		newWorkParam.setLocal_create_time(work_creattime);
		String temp_endTime = String.valueOf(System.currentTimeMillis());
		if (isShareNote) {
			share_time = temp_endTime;
		}
		newWorkParam.setEnd_time(temp_endTime);
		if (hidden) {
			newWorkParam.setStopped(2);
		} else {
			newWorkParam.setStopped(0);
		}
		newWorkParam.setApprove_items_1(saveTime);
		newWorkParam.save();

		String nowTimeStr = BaseUtil.getnowdaytimestr();
		saveTime = (TextUtils.isEmpty(saveTime) ? nowTimeStr : saveTime);

		NoteInfo sendInfo = null;

		NoteDBClient client = NoteDBClient.get(mappContext, getCurrentUser().getId());
		if (isNull(workgroup_id) || "-1".equals(workgroup_id)) {
			String status = client.get_status_bytime(getCurrentUser().getId(), work_creattime);
			if (!"fail".equals(status))
				status = "sending";
			sendInfo = new NoteInfo(-1, uid, 0, img_num, content, voicepath, repeat_custom_name, realname, saveTime,
					mlocal_imgs, "0", category, second_line, attachment, work_creattime, status, newWorkParam.getFile_name(),
					newWorkParam.getFile_size() + "", newWorkParam.getFile_path(), newWorkParam.getTitle());
			client.update_bytime(sendInfo, getCurrentUser().getId());
		} else {
			String status = client.get_status_bytime(getCurrentUser().getId(), work_creattime);
			if (!"fail".equals(status))
				status = "sending";
			sendInfo = new NoteInfo(Integer.parseInt(workgroup_id), uid, 0, img_num, content, voicepath, repeat_custom_name,
					realname, saveTime, mlocal_imgs, "0", category, second_line, attachment, work_creattime, status,
					newWorkParam.getFile_name(), newWorkParam.getFile_size() + "", newWorkParam.getFile_path(),
					newWorkParam.getTitle());
			client.update_byid(sendInfo, getCurrentUser().getId());
		}

		DingBackgroundNetter.getInstance().addNetRequest();

		if (!hidden) {
			Intent resultIntent = new Intent();
			resultIntent.setAction("org.lanvavo.dingwork.changednote");
			resultIntent.putExtra("sendnote", sendInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
			isInserVoiceClick = false;
			freshTopButton();
			freshContentEdit(false);
			hideSaveButton();
			hideSoftInput();
			MobclickAgent.onEvent(mappContext, "edit_note");
		}
	}

	/**
	 * Request 247 asks the server for a share of the current note; the reply carries the share id,
	 * counts and title used by sentTextShare.
	 */
	private void share_Note(String workgroup_id, String user_id) {
		String url = addSysWebService("system_service.php?action=share_note");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("note_id", noteID);
		param.put("workgroup_id", workgroup_id);
		param.put("user_id", user_id);

		HttpRequest request = new HttpRequest(247, url, param) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<ShareInfo>(json) {
					@Override
					public ShareInfo parse(JSONObject json) throws DataParseException {
						return new ShareInfo(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}


	/**
	 * Request 248 fetches a shared note by its share id.
	 */
	private void GetShareNoteDetail(String share_note_id) {
		String url = addSysWebService("system_service.php?action=get_share_note_detail");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("share_note_id", share_note_id);

		HttpRequest request = new HttpRequest(248, url, param) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<NoteInfo>(json) {
					@Override
					public NoteInfo parse(JSONObject json) throws DataParseException {
						return new NoteInfo(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Request 239 fetches a stored note by id when the local database has no row for it.
	 */
	public void GetNoteDetail(String work_id) {
		String url = addSysWebService("system_service.php?action=get_note_detail");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("note_id", work_id);
		HttpRequest request = new HttpRequest(239, url, param) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<NoteInfo>(json) {
					@Override
					public NoteInfo parse(JSONObject json) throws DataParseException {
						return new NoteInfo(json);
					}
				};
			}
		};
		getDataFromServer(request);

	}

	/**
	 * Runs once per keyboard opening, guarded by isInput. In mode 3 the current text is kept as
	 * originContent and isLoad is set for afterTextChanged. Clickable spans are turned off so taps
	 * edit the text. 500 ms later the view scrolls by the distance between the tapped y and the
	 * action bar: tap at 1500, bar at 1200, scroll by 300.
	 */
	private void onKeyboardUp() {
		if (!isInput) {
			Log.d("tag", "键盘弹出状态");
			isInput = true;
			isdonebtnclick = false;
			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			titleEditLayout.setVisibility(View.GONE);
			tempEdit.setVisibility(View.VISIBLE);
			if (startType.equals("1") || startType.equals("0") || startType.equals("2") || startType.equals("3")) {
				if (startType.equals("3")) {
					originContent = tempEdit.getText().toString();
					isLoad = true;
					leftBackBtn();
				}

				// The first keyboard opening after a recording started from mode 2 puts the cursor
				// at the start.
				if (needAudio) {
					needAudio = false;
					Selection.setSelection(tempEdit.getText(), 0);
				}
				if (recordLayout.getVisibility() == View.VISIBLE) {
					actionLayout.setVisibility(View.VISIBLE);
				} else {
					actionLayout.setVisibility(View.VISIBLE);
				}
				tempEdit.clearallMyClcikSpan();
				if (!TextUtils.isEmpty(tempEdit.getText().toString())) {
					sendBtn.setVisibility(View.GONE);
					mChangebutton.setVisibility(View.GONE);
					saveToNote.setVisibility(View.GONE);
					completeBt.setVisibility(View.VISIBLE);
				}
				freshShareButton();
			} else {
				hideSoftInput();
			}
			noteDateTx.setVisibility(View.GONE);
			tempEdit.setCursorVisible(true);
			titleEdit.setCursorVisible(true);
			allLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					LinearLayout writeLayout = (LinearLayout) findViewById(R.id.write_lay);
					int[] locations = new int[]{0, 0};
					actionLayout.getLocationOnScreen(locations);
					int amountY = (int) selectionY - locations[1];
					int scrollY = allLayout.getScrollY();
					if (amountY >= 0) {
						allLayout.scrollBy(0, amountY);
					}
				}
			}, 500);
		}
		freshtipsredpoint();
	}

	/**
	 * Runs once per keyboard closing. When no picker or recording is involved, mode 3 returns to
	 * reading unless the complete button already did, and hides an empty body; mode 0 returns only
	 * with content; other modes return to reading mode.
	 */
	private void onKeyboardDown() {
		if (isInput) {
			isInput = false;
			Log.d("tag", "键盘收起状态" + isInserImgClick);
			if (startType.equals("3") || startType.equals("4") || startType.equals("0") || startType.equals("2")) {
				if (isInserVoiceClick) {
					leftBackBtn();
					isInserVoiceClick = false;
				} else if (!isInserImgClick) {
					if (startType.equals("3")) {
						if (isdonebtnclick) {
							isdonebtnclick = false;
						} else if (!isNull(noteContent.trim()) || !isNull(titleEdit.getText().toString())) {
							leftBackBtn();
							if (isNull(noteContent.trim())) {
								tempEdit.setVisibility(View.GONE);
								findViewById(R.id.title_line).setVisibility(View.GONE);
							}
						}
					} else if (startType.equals("0")) {
						if (isdonebtnclick) {
							isdonebtnclick = false;
						} else if (!isNull(noteContent.trim())) {
							leftBackBtn();
						}
					} else {
						leftBackBtn();
						freshContentEdit(false);
					}
				}
			}
			if (isNull(noteContent.trim())) {
				titleEditLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Blocks text input for 500 ms by setting TYPE_NULL, then puts the previous input type back.
	 */
	private void disableSoftInputWhenAudioStart() {
		final int inputType = tempEdit.getInputType();
		tempEdit.setInputType(InputType.TYPE_NULL);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tempEdit.setInputType(inputType);
			}
		}, 500);
	}

	/**
	 * Disables the editor for 100 ms so a tap on a span does not open the keyboard, then removes
	 * the selection.
	 */
	private void disableTempEditSoftInput() {
		tempEdit.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tempEdit.setEnabled(true);
				Editable etext = tempEdit.getText();
				Spannable spannable = etext instanceof Spannable ? (Spannable) etext : new SpannableString(etext);
				Selection.removeSelection(spannable);
			}
		}, 100);
	}

	/**
	 * Handles content sent from other apps: text replaces the editor content, an image is
	 * inserted, and audio or any "application/" type is handled as audio.
	 */
	private void getShareContent() {
		Intent shareIntent = getIntent();
		String action = shareIntent.getAction();
		String type = shareIntent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(shareIntent);
			} else if (type.startsWith("image/")) {
				handleSendImage(shareIntent);
			} else if (type.startsWith("audio/")) {
				handleSendAudio(shareIntent);
			} else if (type.startsWith("application/")) {
				handleSendAudio(shareIntent);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(shareIntent);
			}
		}
	}

	/**
	 * Only the shared text is used; it replaces whatever the editor held.
	 */
	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		String sharedSubject = intent.getStringExtra(Intent.EXTRA_TITLE);
		if (sharedText != null) {
			tempEdit.setText(sharedText);
		}
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
				dealImages(Collections.singletonList(imageUri), false);
			} else {
				editImage(imageUri.getPath(), 3);
			}
		}
	}

	/**
	 * Measures the shared clip in whole seconds and keeps its path; the player is released in
	 * finally even when preparing fails. Nothing is inserted here.
	 */
	void handleSendAudio(Intent intent) {
		Uri audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(NoteActivity.this, audioUri);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.prepare();
			voiceLength = String.valueOf(mp.getDuration() / 1000);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mp.release();
		}

		if (audioUri != null) {
			voiceFilePath = audioUri.getPath();
		}
	}

	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * Number menu: type 1 shows all buttons and calls a number starting with "1" and longer than
	 * ten characters a possible mobile number; type 2 hides the first two buttons. The menu is
	 * created once and reused.
	 */
	private void showSpanPopupMenu(String s, int spantype) {
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(this);
		}
		if (spantype == 1)
		{
			mSpanPopupMenu.setSpantext(s);
			if (s.startsWith("1") && s.length() > 10) {
				mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			} else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		} else if (spantype == 2) {
			mSpanPopupMenu.setSpantext(s);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();
	}

    @Override
    protected void setStatusBar() {
        // From API 23 the status bar is white with dark icons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //Android 6.0以上设置状态栏颜色
            Window window = getWindow();
            window.setStatusBarColor(Color.WHITE);
            int vis = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            window.getDecorView().setSystemUiVisibility(vis);
        }
    }

    /**
     * Same bookkeeping as setNetFileInfor: stores name, size and path on the screen and on
     * tempInfo, then inserts the card at the saved cursor.
     */
    private void setFileInfo(DdFileInfo fileInfo) {
        attachmentFilePath = fileInfo.getPath();
        attachFileName = fileInfo.getName();
        attachFileSize = fileInfo.getSize() + "";

        if (tempInfo != null) {
            tempInfo.setFile_name(attachFileName);
            tempInfo.setFile_size(attachFileSize);
            tempInfo.setFile_url(attachmentFilePath);
        }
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
        // Returns null when fillFileInfoLayout reports that the card cannot be filled; otherwise
        // the card is drawn into a bitmap.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_file_attachment, null);
        v.setLayoutParams(tempEdit.getLayoutParams());
        if (fillFileInfoLayout(v, path)) {
            return null;
        }

        return createViewBitmap(context, v);
    }


    /**
     * Same fixed size as the voice player: 52.5 dp plus 20 dp high and the screen width minus
     * margin_30 on both sides wide; the cache is copied before it is destroyed.
     */
    private Bitmap createViewBitmap(Context context, View v) {
        Bitmap bitmap = null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double dip1 = 52.5;
        int dip2 = 20;
        float dip_flag = 0.5f;
        int height = (int) (dm.density * dip1 + dip_flag) + (int) (dm.density * dip2 + dip_flag);
        int leftAndRightPadding_flag = (int) (context.getResources().getDimension(R.dimen.margin_30) + 0.5f);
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

        // Returns true only when there is no tempInfo and no FileMessage can be built for the
        // path. Name and size come from tempInfo when present, otherwise from the file. The delete
        // button is hidden. Pictures get a thumbnail instead of a type icon.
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
                fileSizeView.setText(FileTypeUtils.formatFileSize(Integer
                        .parseInt(tempInfo.getFile_size())));
            }
        } else {
            Uri uri = Uri.parse("file://" + path);
            FileMessage file = FileMessage.obtain(uri);
            if (file == null) {
                return true;
            }
            fileName = attachFileName;
            if (!isNull(attachmentFilePath)) {
                fileNameView.setText(attachFileName);
                fileSizeView.setText(FileTypeUtils.formatFileSize(file
                        .getSize()));
            }
        }

        deleteView.setVisibility(View.GONE);

        fileInfo.setBackgroundResource(R.drawable.bg_white_corner_stroke);
        fileInfo.setVisibility(View.VISIBLE);
        final int resID = FileUtils.fileTypeImageId_round(fileName);
        if (resID == R.drawable.rc_file_icon_picture) {
            // Remote pictures (object keys or http) are loaded with an OSS image-process style
            // appended to the address; a failure falls back to the type icon. Local pictures are
            // shown straight from the file.
            if (attachmentFilePath.startsWith("note/") || attachmentFilePath.startsWith("http")) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(resID).showImageForEmptyUri(resID).showImageOnFail(resID)
                        .cacheInMemory(true).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(attachmentFilePath + "?x-oss-process=style/workgroup_file", iconView, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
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
        // Replaces the given attach markup with a rendered card; mode 4 mirrors it into the
        // read-only view.
        Bitmap bitmap = createAttachmentFileDrawble(getApplicationContext(), attachmentFilePath);
        if (bitmap != null) {
            SpannableString mime = getBitmapMime(bitmap, "file");
            insertIntoEditText(mime, spantp);
            if (startType.equals("4")) {
                insertIntoTextView(mime, spantp);
            }
        }
    }

    private void gotoFileInfoActivity() {
        String path = null;
        String url = null;

        // Local paths are opened as files; http addresses use the attach markup held in
        // attachmentFileWebPath; anything else is treated as an object key under the storage
        // bucket address. The size is parsed as a long.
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

        FileTransferManager.openFileInfo(this, url, path, attachFileName, Long
                .parseLong(attachFileSize), null, getCurrentUser().getId());
    }

    /**
     * Depth-first search for the first regular file under path, skipping directories whose path
     * contains ".thumnail".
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
        // The menu key is not handled here.
        return false;
    }

    private void doWhenTipsHelpBtnClick() {
    }

    private void freshTopButton() {
    }

    private String getOfficeContent() {
        // Returns only the body text without markup; the title is read but not added.
        String content = null;
        String title = titleEdit.getText().toString();
        content = refreshNoteContent(false);
        return content;
    }

    public void freshShareButton() {
    }

    public void onAudioImageSpanClick(AudioInfo audioInfo) {

    }

    /**
     * Span for every embedded picture, voice clip and attachment card. imagePath is "file" for the
     * attachment, an image address for pictures and empty for voice clips. A picture tap opens the
     * viewer at its position among the img markup of noteContent (third of three gives index 2). A
     * voice tap starts playback 50 ms later and moves the cursor after the clip.
     */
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
                if ("file".equals(imagePath)) {// 当前是附件的图片
                    gotoFileInfoActivity();
                } else {
                    ArrayList<ImageInfos> photoUrls = new ArrayList<>();
                    String patternImg = "<img src.*?/>";
                    int pos = 0;
                    log_d(imagePath + "==>" + mUsePics.size());
                    ArrayList<ImageInfos> tmpPhotoUrls = new ArrayList<>();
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
                if (!iskeyboardUp) {
                    disableTempEditSoftInput();
                    tempEdit.clearFocus();
                }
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

    /**
     * Share reply fields; the two-argument constructor leaves the counts and title null until the
     * server reply replaces the object.
     */
    class ShareInfo extends BaseRequest {
        String share_id;
        String share_content;
        String audio_num;
        String image_num;
        String file_num;
        String title;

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
     * Draws a bitmap scaled to a given width with rounded corners. Example: an 800x600 bitmap at
     * width 990 with padding 30 scales to 742 px high (600 * 990 / 800, truncated); the drawing
     * rect is 0,30 to 990,772 and the bounds are 0,30 to 990,802, leaving room below the image.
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
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);
            Rect bounds = new Rect(0, padingTop, imageHeight, bitmap.getHeight() * imageHeight / bitmap.getWidth() + padingTop * 2);
            mRect.set(0f, padingTop, imageHeight, bitmap.getHeight() * imageHeight / bitmap.getWidth() + padingTop);
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
            paint.setShader(bitmapShader);
            setBounds(bounds);
        }

        /**
         * Rounded corners are produced by drawing a rounded rect filled with the scaled bitmap
         * shader.
         */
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
         * Translucent because the rounded corners leave transparent pixels.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

}
