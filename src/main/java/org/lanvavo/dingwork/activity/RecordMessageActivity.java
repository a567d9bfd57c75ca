/*
 * Lets the user create, edit, view and share a note built as a vertical list of text boxes, images
 * and at most one voice clip inside messageLayout. On save, refreshNoteContent walks that list and
 * turns it into one string, with images as <img src=URL/> tags and the clip as an <audio
 * src='URL'></audio> tag; addNote or saveNote then sends it to the server. Loading works the other
 * way: GetNoteDetail or GetShareNoteDetail returns a NoteInfo, and viewParseDate and
 * fillContentView split its content back into views. Server replies are routed by request id
 * through callBackForServerSucess. Images and the voice file are uploaded as soon as they are
 * inserted. The needFinish flag makes any of these paths close the screen once it is done.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.czt.mp3recorder.MP3Recorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.EventAgent;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.RechEdit;
import org.lanvavo.dingwork.view.RoundImageView;

import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.BaseRequest;

/**
 * 创作记录
 */
public class RecordMessageActivity extends BaseActivity implements
        View.OnClickListener, RechEdit.PopupWindowClickListener {
    /**
     * Start-type codes, compared with the "type" extra in refreshDate. Only the first three show
     * the done button. LOOKSHARESTART is also reused as the "entry" value when a shared note is
     * saved as a copy.
     */
    public static final String NORMALSTART = "0";
    public static final String PHOTOSTART = "1";
    public static final String AUDIOSTART = "2";
    public static final String DETAILSTART = "3";
    public static final String LOOKSHARESTART = "4";// 查看其他人分享的的笔记

    /**
     * ENTERCHAR matches each complete line up to and including its newline, because "." never
     * matches "\n". IMGAEONLY is non-greedy, so each match stops at the first "/>" and covers
     * exactly one image tag. AUDIOONLY likewise ends at the first closing audio tag.
     */
    private final String ENTERCHAR = ".*\n";
    private final String IMGAEONLY = "<img src.*?/>";
    private final String AUDIOONLY = "<audio src.*?</audio>";
    /**
     * albumRequestCode and cameraRequestCode are matched in onActivityResult; the share-target
     * picker uses the literal code 3. ADDVIEW and DELETEVIEW select the mode of checkLastView.
     */
    final int albumRequestCode = 1;
    final int cameraRequestCode = 2;
    final int CC_RESULT = 10;
    final int ADDVIEW = 1;
    final int DELETEVIEW = 0;
    /**
     * voiceLength holds the clip length in seconds as text, and "0" means no usable recording.
     * voiceFilePath is the local mp3 that is played. voiceFileWebPath is the uploaded URL written
     * into the audio tag.
     */
    String voiceLength = "0";
    String voiceFilePath = "";
    private String voiceFileWebPath = "";
    /**
     * Recomputed by RefreshViewContent: it is true when any LinearLayout child, that is the voice
     * view, is present. It blocks recording or inserting a second clip.
     */
    private boolean isVoiceInput = false;
    /**
     * Maximum recording length in seconds. start_record resets it to 60 and schedules
     * audioRunnable after record_sec * 1000 ms.
     */
    int record_sec = 60;// 录音时间
    /**
     * Sent as the "entry" parameter of add_note. getExras overwrites it from the intent.
     */
    private String entry = "2";
    private String noteContent = "";
    /**
     * Attachment type sent to the server. refreshNoteContent sets it to 0 for text only, 1 when
     * the first non-text child is an image, or 2 when it is the voice view.
     */
    private int type = 0;
    /**
     * Summary line sent as "second_line". It is derived in refreshNoteContent from the first or
     * second text box.
     */
    private String summery = "";
    /**
     * Chosen from the intent and used by refreshDate, fillContentView and doWhenBackClick. After a
     * successful add it becomes DETAILSTART.
     */
    String startType = NORMALSTART; // 启动方式：照片启动1，默认0，录音启动2，详情启动3，查看分享4
    /**
     * Content string as it was loaded. The done and save paths compare it with the rebuilt
     * noteContent so that an unchanged note is not sent again.
     */
    private String oldContent = "";
    /**
     * Set by viewParseDate to true only when the note's poster id equals the current user id. When
     * it is false, taps on the scroll area show a "cannot edit" toast.
     */
    boolean isEditEnable = true;
    /**
     * Set when a share target is picked. It forces a save even when the content is unchanged, and
     * pushOrSaveBackData then runs the share and clears the flag.
     */
    private boolean isShareNote = false;
    private String shareType = "";
    /**
     * JSON object string with keys image0, image1 and so on, each holding one uploaded image's
     * JSON. It is built by mUpPicsToString and read back by freshLocalLayoutImage.
     */
    private String imageRecordPaths = "";
    /**
     * An empty value means the note has not been created yet, so doPushOrSaveNote adds it.
     * Otherwise the note is saved under this id.
     */
    private String noteID = ""; // 服务器返回的noteid
    /**
     * Set by the back key and the title back button. isFinish, called at the end of every server
     * callback and no-op path, then closes the activity.
     */
    private boolean needFinish = false;
    /**
     * needDialog and saveneedDialog gate the one-time congratulation dialogs shown after an add
     * from the done button or the save-copy button.
     */
    private boolean needDialog = false;
    boolean needAudio = false;
    private boolean saveneedDialog = false; // 保存的时候是否显示dialog
    /**
     * isEventMove records that the current touch on the scroll view moved more than 10 px, so its
     * ACTION_UP is not treated as a tap. isInput is true while the soft keyboard is judged
     * visible.
     */
    boolean isEventMove = false;
    boolean isInput = false;
    /**
     * 分享用
     */

    private BaseRequest shareObject;
    private Group groupinfo;

    /**
     * Uploaded images in content order. refreshNoteContent and freshImageList rebuild it, and
     * freshLayoutImage appends to it after each upload.
     */
    private ArrayList<UpImages> mUpPics;
    private DisplayImageOptions options;

    /**
     * True when any image or voice view exists. It drives whether the share button is enabled.
     */
    private boolean hasContent = false;
    int scrollStartTouchX = 0, scrollStartTouchY = 0;
    /**
     * Hidden edit box used only to read the visible window frame for keyboard detection. The
     * measured height is kept in keyboardHeight.
     */
    private EditText invisibleEdt;
    private int keyboardHeight;
    private LinearLayout messageLayout;
    private ImageButton deleteVoiceBtn;
    private TextView recordTx;

    /**
     * Reply model of the share_note request (id 247). It is also built locally for LOOKSHARESTART
     * from the intent's note id and share_content, so showShare has an id and title before any
     * server reply arrives.
     */
    class ShareInfo extends BaseRequest {
        String share_id;
        String share_content;

        public String getShare_id() {
            return share_id;
        }

        public String getShare_content() {
            return share_content;
        }

        public ShareInfo() {
            super();
        }

        public ShareInfo(String share_id, String share_content) {
            this.share_id = share_id;
            this.share_content = share_content;
        }

        /**
         * Reads "share_note_id" and "note_content". A null json leaves both fields null, and a
         * JSONException is rethrown wrapped in DataParseException.
         */
        public ShareInfo(JSONObject json) throws xtom.frame.exception.DataParseException {
            if (json != null) {
                try {
                    this.share_id = get(json, "share_note_id");
                    this.share_content = get(json, "note_content");
                } catch (JSONException e) {
                    throw new xtom.frame.exception.DataParseException(e);
                }
            }
        }
    }

    /**
     * tempShareInfo supplies the id and title used by showShare. tempEdit always points at the
     * last EditText child after each RefreshViewContent, and text loading and selection act on it.
     */
    ShareInfo tempShareInfo;
    EditText tempEdit;
    RelativeLayout actionLayout;
    ImageView recode_ani;
    TextView noteDateTx;
    private TextView titleTx;
    /**
     * animationdrawable is the recording animation, taken from recode_ani's background in
     * start_record. Stopping paths call stop() on it.
     */
    AnimationDrawable animationdrawable;
    /**
     * mPlayer is the single playback instance. start_audio_player releases any previous one before
     * creating a new one.
     */
    private MediaPlayer mPlayer;
    /**
     * mfiletask is the voice download started by recode_down, and mloadrecode becomes true once
     * such a download has been created.
     */
    xtom.frame.download.DownloadRequest mfiletask;
    boolean mloadrecode;
    Context mContext;
    private PopupWindow mPopWindow;
    /**
     * Records into the file from FileUtil.getMp3RecordFile and reports stop and save events to
     * recordHandler.
     */
    MP3Recorder mRecorder;

    /**
     * One dialog field is shared by success_dialog, fail_dialog and tipsdialog. runnable dismisses
     * whichever dialog is held at that moment.
     */
    AlertDialog dlg;
    private ImageView tempImage;
    private String tempPath;
    DDPopupMenu mPopupMenu;
    /**
     * Text chosen for copying or for turning into a task. It is set by the last-line select
     * button, the "all" button or the RechEdit popup.
     */
    String selectString;
    /**
     * Target file of the pending camera capture. The path is also stored in preferences under
     * "approve_camear_path" so camera() can recover it if this field is empty when the result
     * arrives.
     */
    private String imagePathByCamera;
    private PopupWindow sharepopmenmnu;
    /**
     * The single "turn to task" button. addLastSelectView moves it so it always sits right after
     * the last text box.
     */
    private ImageView selectBtn;

    /**
     * Opens the editor with entry, note id and start type. getExras reads these three extras back.
     */
    public static void actionStart(Activity activity, String entry, String nId, String type) {
        Intent intent = new Intent(activity, RecordMessageActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("nId", nId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Opens a shared note. It passes share_content but no "entry" extra; refreshDate reads
     * share_content for LOOKSHARESTART.
     */
    public static void actionShareDetailStart(Activity activity, String shareContent, String nId, String type) {
        Intent intent = new Intent(activity, RecordMessageActivity.class);
        intent.putExtra("share_content", shareContent);
        intent.putExtra("nId", nId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mInputMethodManager are set up before super.onCreate. RefreshViewContent
        // right after it needs messageLayout to be bound by the time super.onCreate returns.
        setContentView(R.layout.frag_record_message);
        mContext = RecordMessageActivity.this;
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        super.onCreate(savedInstanceState);
        // mUpPics must exist before RefreshViewContent and refreshDate, because the loading paths
        // clear and fill it.
        mRecorder = new MP3Recorder(FileUtil.getMp3RecordFile(mappContext),
                recordHandler);
        mUpPics = new ArrayList<UpImages>();
        RefreshViewContent();
        refreshDate();
        // On the very first note a sample text is filled in. The preference flag makes this happen
        // once per install of the preference store.
        if (!PreferenceUtil.getBoolean2(this, "action.first_new_note")) {
            PreferenceUtil.putBoolean2(this, "action.first_new_note", true);
            tempEdit
                    .setText("1.创新工具重磅出击\n2.图文并茂，还可添加语音输入\n3.记录你的灵感，再也不怕没有创意了\n4.滑动选中文字可以转成任务");
        }
    }

    /**
     * Sets needFinish before running the save path so that the screen closes once saving finishes.
     * Returning true consumes the key.
     */
    @Override
    protected boolean onKeyBack() {
        needFinish = true;
        doWhenBackClick();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        // Missing extras come back as null from getStringExtra.
        noteID = mIntent.getStringExtra("nId");
        entry = mIntent.getStringExtra("entry");
        startType = mIntent.getStringExtra("type");
    }

    /**
     * Runs the start action for the chosen type. Photo start opens the camera at once. Audio start
     * hides the keyboard and shows the record panel. Detail start loads the user's own note. Share
     * start loads a shared note by id.
     */
    private void refreshDate() {
        if (startType.equals(PHOTOSTART)) {// 照片启动，直接拍照
            gotocamera();
        } else if (startType.equals(NORMALSTART)) {
            // 默认启动无需额外处理
        } else if (startType.equals(AUDIOSTART)) {
            needAudio = true;
            hideSoftInput();
            showRecordVoicePopwindow();
        } else if (startType.equals(DETAILSTART)) { // 查看笔记详情
            GetNoteDetail(noteID);
        } else if (startType.equals(LOOKSHARESTART)) {
            Log.d("tag", "LOOKSHARESTART==>" + noteID + "--"
                    + mIntent.getStringExtra("share_content"));
            // For a shared note, nId is the share-note id. tempShareInfo is prefilled so
            // forwarding the share works without a new share_note request.
            if (!isNull(noteID)) {
                tempShareInfo = new ShareInfo(noteID,
                        mIntent.getStringExtra("share_content"));
                GetShareNoteDetail(noteID);
            }
        }
        // Only new-note starts get the done button; detail and share views hide it.
        findViewById(R.id.donebtn)
                .setVisibility(
                        startType.equals(PHOTOSTART)
                                || startType.equals(NORMALSTART)
                                || startType.equals(AUDIOSTART) ? View.VISIBLE
                                : View.GONE);
    }

    /**
     * Request 247 shows a "generating link" spinner. Every other request shows a plain spinner
     * unless the screen is about to close.
     */
    @Override
    protected void callBeforeDataBack(xtom.frame.http.HttpRequest task) {
        switch (task.getId()) {
            case 247:
                showProgressDialog("正在生成链接");
                break;

            default:
                if (needFinish)
                    break;
                showProgressDialog("");
                break;
        }
    }

    /**
     * The spinner is cancelled for every finished request, so the per-id cases only repeat that
     * step.
     */
    @Override
    protected void callAfterDataBack(xtom.frame.http.HttpRequest task) {
        cancelProgressDialog();
        switch (task.getId()) {
            case 9: {
                Log.d("upload",
                        "上传图片成功" + task.getParams().toString());
                cancelProgressDialog();
            }
            break;
            case 247: {
                cancelProgressDialog();
            }
            break;
            case 96:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches server successes by request id: 238 add, 246 save, 9 file upload, 248 shared note
     * detail, 239 own note detail, 247 share link. The final isFinish closes the screen if a back
     * action started the request.
     */
    @Override
    public void callBackForServerSucess(xtom.frame.http.HttpRequest task, BaseResult result) {
        switch (task.getId()) {
            // 新建笔记
            case 238:
                // The congratulation dialogs are skipped while sharing. Each is shown at most
                // once, because of its preference key.
                if (!isShareNote) {
                    if (needDialog
                            && !PreferenceUtil.getBoolean2(RecordMessageActivity.this, "action.crate_new_note")) {
                        showTextDialog("恭喜您！“记录”添加成功啦可以在【工作】页中查看哦！！！",
                                "action.crate_new_note");
                    }
                    if (saveneedDialog
                            && !PreferenceUtil.getBoolean2(RecordMessageActivity.this, "action.save_note")) {
                        showTextDialog("恭喜您！“记录”保存成功啦可以在【工作】页中查看哦！！！",
                                "action.save_note");
                    }
                }

                // After the first add the screen behaves like a detail view. pushOrSaveBackData
                // stores the new noteID, so the next back press goes through saveNote instead of
                // adding again.
                startType = DETAILSTART;
                pushOrSaveBackData(result, true);

                break;

            // 保存笔记
            case 246:
                pushOrSaveBackData(result, false);
                break;
            // 上传文件
            case 9: {
                // keytype comes from the upload parameters: "4" is the voice file and "9" is an
                // image.
                String keyType = task.getParams().get("keytype");
                UpImages upImages = (UpImages) ((MResult) result).getObjects().get(0);
                // Voice: the returned URL becomes voiceFileWebPath, then a voice view and a fresh
                // text box are added and the bottom bar returns to text mode. Image: the reply is
                // attached to the image view whose local path matches the uploaded file.
                if (keyType.equals("4")) {
                    voiceFileWebPath = upImages.getimgurlbig();
                    inSertVoiceLayout();
                    initVoiceLayout();// 返回文本模式
                } else if (keyType.equals("9")) {
                    freshLayoutImage(
                            (String) task.getFiles().get("temp_file"), upImages);
                }
            }
            break;
            // 加载分享笔记
            case 248:
                // A shared note that the current user did not post becomes read-only and shows the
                // save-copy button.
                NoteInfo mNote = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(mNote);
                if (!mNote.getPostUID().equals(getCurrentUser().getId())) {
                    showSaveButton();
                }
                break;
            // 加载笔记
            case 239:
                // The user's own note refreshes its local database copy. Anyone else's note is
                // shown read-only with the save-copy button.
                NoteInfo note = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(note);
                if (note.getPostUID()
                        .equals(getCurrentUser().getId())) {
                    // 本地数据更新
                    NoteDBClient.get(mContext, getCurrentUser().getId())
                            .insert(note, getCurrentUser().getId());
                } else {
                    showSaveButton();
                }
                break;
            // 生成分享链接
            case 247:
                // The returned link info replaces tempShareInfo, so showShare builds its URL from
                // the new share id.
                ShareInfo info = (ShareInfo) ((MResult) result).getObjects().get(0);
                sentTextShare(tempShareInfo = info);
                break;
            default:
                break;
        }
        isFinish();
    }

    /**
     * Common end step after an add (sendBroadcast true) or a save. It fills the returned note with
     * user, voice, image and summary data from this screen, records noteID, and stores the note in
     * mIntent under "retNote" and in the local database. It then locks editing through sendSucess
     * and hidden bars, and runs any pending share.
     */
    private void pushOrSaveBackData(BaseResult result, boolean sendBroadcast) {
        NoteInfo tempNoteInfo;
        tempNoteInfo = (NoteInfo) ((MResult) result).getObjects().get(0);
        tempNoteInfo.setPostUID(getCurrentUser().getId());
        tempNoteInfo.setUserNick(getCurrentUser().getNickname());
        tempNoteInfo.setAudioPath(voiceFileWebPath);
        tempNoteInfo.setDuration(voiceLength);
        if (imageRecordPaths != null && !imageRecordPaths.isEmpty())
            tempNoteInfo.setImageList(imageRecordPaths);
        tempNoteInfo.setSecondLine(summery);
        noteID = String.valueOf(tempNoteInfo.getId());
        sendbroadcast(tempNoteInfo);
        mIntent.putExtra("retNote", tempNoteInfo);
        NoteDBClient.get(mContext, getCurrentUser().getId()).insert(
                tempNoteInfo, getCurrentUser().getId());
        showDealTime(tempNoteInfo);
        tempEdit.requestFocus();
        tempEdit.setCursorVisible(false);
        actionLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        // A pending share runs only after the note exists on the server, because shareNote sends
        // noteID. For the "dingding" type it goes to the chosen group or user; other types call
        // shareNote("0","0") to get a link for the third-party share.
        if (isShareNote) {
            isShareNote = false;

            if (shareType.equals("dingding"))
                shareDingding(shareObject);
            else
                shareDingding(null);
        }
        hideSaveButton();
        sendSucess = true;
        // New notes are announced with the SendNote action and saved notes with changednote. Both
        // also get the earlier AddNote broadcast from sendbroadcast.
        if (sendBroadcast) {
            Intent temIntent = new Intent();
            temIntent.setAction("org.lanvavo.dingwork.SendNote");
            temIntent.putExtra("sendnote", tempNoteInfo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(temIntent);
        } else {
            Intent temIntent = new Intent();
            temIntent.setAction("org.lanvavo.dingwork.changednote");
            temIntent.putExtra("sendnote", tempNoteInfo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(temIntent);
        }
        isFinish();
    }

    /**
     * Returns needFinish, so callers can stop early when the activity is closing.
     */
    private boolean isFinish() {
        if (needFinish)
            finish();
        return needFinish;
    }

    /**
     * Fills the screen from a loaded note. noteContent must be set before freshImageList, because
     * that method matches image tags in it, and before fillContentView.
     */
    private void viewParseDate(NoteInfo note) {
        noteID = String.valueOf(note.getId());
        voiceLength = note.getDuration();
        voiceFileWebPath = note.getAudioPath();
        noteContent = note.getContent();
        freshImageList(note.getImageList());
        titleTx.setText("记录");
        titleTx.setVisibility(View.GONE);
        fillContentView(noteContent);
        isEditEnable = String.valueOf(note.getPostUID()).equals(
                getCurrentUser().getId());
        showDealTime(note);
    }

    /**
     * Shows the deal time without its last three characters when it is longer than three, for
     * example "10:20:30" becomes "10:20".
     */
    private void showDealTime(NoteInfo note) {
        noteDateTx.setVisibility(View.VISIBLE);
        String dealtime = note.getDealTime();
        noteDateTx.setText(note.getDealTime());
        if (dealtime.length() > 3) {
            noteDateTx.setText(dealtime.substring(0, dealtime.length() - 3));
        }
    }

    private void freshImageList(String imageList) {
        JSONArray jsonarray;
        try {
            mUpPics.clear();
            jsonarray = new JSONArray(imageList);
            Matcher mat = Pattern.compile(IMGAEONLY).matcher(noteContent);
            while (mat.find()) {
                String string = mat.group();
                string = string.replace("<img src=", "");
                string = string.replace("/>", "");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    if (jsonobject.getString("image_large").equals(string))
                        try {
                            mUpPics.add(new UpImages(jsonobject));
                        } catch (xtom.frame.exception.DataParseException e) {
                            e.printStackTrace();
                        }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUpPicsToString();
    }

    private void hideSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.GONE);
    }

    private void showSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.VISIBLE);
        // 不能编辑
        actionLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
    }

    private void freshLayoutImage(String tag, UpImages upImages) {
        for (int i = 0; i < messageLayout.getChildCount() - 1; i++) {
            View view = messageLayout.getChildAt(i);
            if (view instanceof ImageView) {
                ImageView tempImageview = ((ImageView) view);
                if (tempImageview.getTag(R.id.image_local_path).toString()
                        .equals("file://" + tag)) {
                    tempImageview.setTag(R.id.image_web_path,
                            upImages.getJsonString());
                    mUpPics.add(upImages);
                    return;
                }
            }
        }
    }

    /**
     * Any failure shows the server message and closes the screen if a back action is pending. A
     * failed add also shows a "send failed" dialog.
     */
    @Override
    public void callBackForServerFailed(xtom.frame.http.HttpRequest task, BaseResult result) {
        ToastUtil.showToast(getApplication(), result.getMsg());
        isFinish();
        switch (task.getId()) {
            case 238:
                success_dialog("发送失败");
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and wires the listeners for the title bar, the record panel and the first
     * text box.
     */
    @Override
    protected void findView() {
        messageLayout = (LinearLayout) findViewById(R.id.recordContent);
        findViewById(R.id.button_title_left).setOnClickListener(this);
        findViewById(R.id.donebtn).setOnClickListener(this);
        findViewById(R.id.button_title_left).setOnClickListener(this);
        invisibleEdt = (EditText) findViewById(R.id.invisible_edit);
        recode_ani = (ImageView) findViewById(R.id.record_voice);
        ImageButton change_to_softbtn = (ImageButton) findViewById(R.id.change_to_softinput);
        ImageButton hide_voice_btn = (ImageButton) findViewById(R.id.hide_voice_record);
        recode_ani.setOnClickListener(this);
        change_to_softbtn.setOnClickListener(this);
        hide_voice_btn.setOnClickListener(this);
        noteDateTx = (TextView) findViewById(R.id.note_update_time);
        titleTx = (TextView) findViewById(R.id.text_title);
        recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
        actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
        recordTx = (TextView) findViewById(R.id.record_tips);
        recordTx.setText("点击开始录音");
        sendVoiceBtn = (Button) findViewById(R.id.record_ok);
        sendVoiceBtn.setOnClickListener(this);
        deleteVoiceBtn = (ImageButton) findViewById(R.id.del_vocie_btn);
        deleteVoiceBtn.setOnClickListener(this);
        tempEdit = (EditText) findViewById(R.id.editText1);
        ((RechEdit) tempEdit).setPopupWindowClickListener(this);
        // Pressing delete in an empty first text box rebuilds the view list. Returning false still
        // lets the box handle the key.
        tempEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        String content = ((EditText) v).getText().toString();
                        if (content.isEmpty()) {
                            RefreshViewContent();
                        }
                    }
                }
                return false;
            }
        });
        ScrollView scrollViewLayout = (ScrollView) this
                .findViewById(R.id.scrollViewLayout);
        // Distinguishes taps from drags on the scroll area. A tap focuses the last text box and
        // shows the keyboard, unless the note is read-only or already sent.
        scrollViewLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        // An ACTION_UP after a drag is consumed; isEventMove is cleared again on
                        // the next ACTION_DOWN.
                        if (isEventMove)
                            return true;
                        isEventMove = false;
                        if (!isEditEnable || sendSucess) {
                            ToastUtil.showToast(mappContext, "不能编辑");
                            return true;
                        }
                        doWithScrollViewClick();
                    }
                    break;
                    case MotionEvent.ACTION_DOWN: {
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getX();
                        scrollStartTouchY = (int) event.getY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement of more than 10 px on either axis counts as a drag, for example
                        // from x 100 to x 112.
                        if (Math
                                .abs((int) (scrollStartTouchX - event.getX())) > 10
                                || Math
                                .abs((int) (scrollStartTouchY - event
                                        .getY())) > 10) {
                            isEventMove = true;
                        }
                        break;
                }

                return false;
            }
        });
        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.write_lay);
        // Judges the keyboard as open when the root view is more than 200 px taller than the
        // visible frame's bottom. For example, root 1920 and r.bottom 1100 give 820, so
        // keyboardHeight becomes 820. When the frame closes after a voice-button press, isInput is
        // kept unchanged for that pass.
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        invisibleEdt.getWindowVisibleDisplayFrame(r);
                        int screenHeight = invisibleEdt.getRootView()
                                .getHeight();
                        int heightDifference = screenHeight - (r.bottom);
                        if (heightDifference > 200) {
                            keyboardHeight = heightDifference;
                            isInput = true;
                            isInserVoiceClick = false;
                        } else {
                            // 不是因为按钮而隐藏显示键盘
                            if (!isInserVoiceClick)
                                isInput = false;
                            isInserVoiceClick = false;
                        }
                    }
                });
    }

    /**
     * 将内容填充进控件
     *
     * @param oldContentString
     */
    private void fillContentView(String oldContentString) {
        if (oldContentString == null || oldContentString.isEmpty())
            return;
        List<Point> pointList = new ArrayList<Point>();
        oldContent = oldContentString;
        Matcher mat = Pattern.compile(IMGAEONLY).matcher(oldContentString);
        while (mat.find()) {
            String secondString = mat.group();
            Point point = new Point();
            point.x = mat.start();
            point.y = point.x + secondString.length();

            pointList.add(point);
        }
        Matcher mat2 = Pattern.compile(AUDIOONLY).matcher(oldContentString);
        while (mat2.find()) {
            String secondString = mat2.group();
            Point point = new Point();
            point.x = mat2.start();
            point.y = point.x + secondString.length();

            pointList.add(point);
        }
        /**
         * 排序顺位
         */
        Collections.sort(pointList, new Comparator<Point>() {

            @Override
            public int compare(Point lhs, Point rhs) {
                // Orders ranges by start offset, so images and audio are rebuilt in the order they
                // appear in the text.
                if (lhs.x > rhs.x)
                    return 1;
                else if (lhs.x < rhs.x)
                    return -1;
                return 0;
            }
        });
        if (pointList.isEmpty())
            tempEdit.setText(oldContentString);
        else {
            int afterIndex = 0;
            for (int i = 0; i < pointList.size(); i++) {
                Point point = pointList.get(i);
                // Each setText targets whichever box tempEdit points to, and addEditText moves
                // tempEdit to the newest box. Text before each tag therefore lands in the box that
                // follows the previous tag.
                tempEdit.setText(oldContentString.substring(afterIndex, point.x));
                afterIndex = point.y;
                String temp = oldContentString.substring(point.x, point.y);
                // The URL is cut from "http:" through the end of ".jpg" or ".mp3". An audio tag
                // starts its download and adds the voice view and a following box.
                if (temp.contains(".jpg")) {
                    temp = temp
                            .substring(temp.indexOf("http:"),
                                    temp.indexOf(".jpg") + 4);
                    addImageView(messageLayout, mContext, temp);
                    addEditText(messageLayout, mContext);
                } else if (temp.contains(".mp3")) {
                    voiceFileWebPath = temp.substring(temp.indexOf("http:"),
                            temp.indexOf(".mp3") + 4);
                    recode_down(voiceFileWebPath);
                    inSertVoiceLayout();
                }
            }
            // The text after the last tag goes to the final box. freshLocalLayoutImage then gives
            // each image view its uploaded-image JSON from imageRecordPaths, which
            // refreshNoteContent needs to write the tag back.
            tempEdit.setText(oldContentString.substring(afterIndex,
                    oldContentString.length()));
            freshLocalLayoutImage();
        }
        // Only editable start types keep focus in the text box; detail and share views clear it.
        if (startType.equals(PHOTOSTART)
                || startType.equals(NORMALSTART) || startType
                .equals(AUDIOSTART))
            tempEdit.requestFocus();
        else {
            tempEdit.clearFocus();
        }

    }

    /**
     * Reuses the single select button. It is removed from its old position and reinserted at
     * index, right-aligned.
     */
    public void addLastSelectView(int index) {
        if (selectBtn == null) {
            selectBtn = new ImageView(this);
        } else {
            messageLayout.removeView(selectBtn);
        }
        selectBtn.setImageResource(R.drawable.bg_note_turn_to_task_btn);
        selectBtn.setBackgroundDrawable(new BitmapDrawable());
        selectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBtnClick();
            }
        });
        LinearLayout.LayoutParams Paramslay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Paramslay.gravity = Gravity.RIGHT;
        messageLayout.addView(selectBtn, index, Paramslay);
    }

    /**
     * Selects the last line of the last text box and opens the copy/all/to-task popup. In
     * "ab\ncd\nef" two full lines match, so start is 6 and "ef" is selected. If the text ends with
     * a newline, the selection is empty.
     */
    protected void selectBtnClick() {
        Editable edt = tempEdit.getText();
        if (edt.toString().trim().isEmpty()) {
            return;
        }
        Matcher mat = Pattern.compile(ENTERCHAR).matcher(edt.toString());
        int start = 0;
        while (mat.find()) {
            start += mat.group().length();
        }
        // 选中最后一行
        tempEdit.requestFocus(start);
        tempEdit.setHighlightColor(getResources().getColor(
                R.color.note_select_color_bg));
        tempEdit.setSelection(start, edt.toString().length());
        selectString = edt.toString().substring(start, edt.toString().length());
        showPopWindow(tempEdit);

    }

    /**
     * Returns the 1-based line of the selection start, or -1 when there is no selection.
     */
    private int getCurrentCursorLine(EditText editText) {
        int selectionStart = Selection.getSelectionStart(editText.getText());
        Layout layout = editText.getLayout();
        if (selectionStart != -1) {
            return layout.getLineForOffset(selectionStart) + 1;
        }
        return -1;
    }

    /**
     * The tag is a child index set by RefreshViewContent. The view at tag minus one is removed.
     * Above index 0, checkLastView in delete mode merges a trailing text box into the one before
     * it. At index 0 only a non-text view is removed.
     */
    protected void deleteView(Object tag) {
        if (tag.toString().equals("0"))
            return;
        messageLayout.removeView(selectBtn);
        int viewIndex = Integer.parseInt(tag.toString()) - 1;
        if (viewIndex > 0) {
            messageLayout.removeViewAt(viewIndex);
            checkLastView(messageLayout, DELETEVIEW);
            RefreshViewContent();
        } else if (viewIndex == 0) {
            if (!(messageLayout.getChildAt(viewIndex) instanceof EditText)) {
                messageLayout.removeViewAt(viewIndex);
                RefreshViewContent();
            }
        }
    }

    /**
     * Runs after every structural change. The select button is removed first so it does not count
     * in the indices. Each child is retagged with its position, the image and voice flags are
     * recomputed, and tempEdit is moved to the last text box. Only the first text box gets the
     * hint. The select button goes back after the last box, and a watcher is added to that box.
     */
    final void RefreshViewContent() {// 每次布局发生改变后控制主layout视图的变化
        isVoiceInput = false;
        hasContent = false;
        messageLayout.removeView(selectBtn);
        int editViewCount = 0;
        for (int index = 0; index < messageLayout.getChildCount(); index++) {
            View tempView = messageLayout.getChildAt(index);
            tempView.setTag(index);
            if (tempView instanceof ImageView) {
                hasContent = true;
            } else if (tempView instanceof LinearLayout) {
                isVoiceInput = true;
                hasContent = true;
            } else if (tempView instanceof EditText) {
                tempEdit = (EditText) tempView;
                if (editViewCount == 0) {
                    SpannableString spanhintString = new SpannableString("记录这一刻的想法");
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
                    spanhintString.setSpan(ass, 0, spanhintString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannedString spannedString = new SpannedString(
                            spanhintString);
                    tempEdit.setHint(spannedString);
                }
                editViewCount++;
            }
        }
        findViewById(R.id.share_third).setEnabled(hasContent);
        if (tempEdit != null) {
            // Places the button right after the last text box. For children [text, image, text],
            // the last box has tag 2, so the button goes to index 3.
            int index = Integer.parseInt(tempEdit.getTag().toString()) + 1;
            addLastSelectView(index);
            showSoftInput();
            tempEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    selectChangeModel();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        }
    }

    /**
     * In add mode, a trailing image or the voice view is removed, and so is an empty trailing text
     * box, so new content follows directly. In delete mode a trailing text box is merged into the
     * text box before it; for example "ab" and "cd" become "abcd" with the cursor at 2.
     */
    private void checkLastView(LinearLayout layout, int operate) {
        if (layout.getChildCount() >= 1) {
            // 每次移除
            layout.removeView(selectBtn);
            View tempView = layout.getChildAt(layout.getChildCount() - 1);
            if (tempView instanceof ImageView || tempView.equals(voiceLayout)) {
                layout.removeView(tempView);
                return;
            }
            // Once images and the voice view are excluded, the last child is assumed to be a text
            // box.
            EditText tempEdt = ((EditText) tempView);
            if (operate == ADDVIEW
                    && tempEdt.getText().toString().length() == 0) {
                layout.removeView(tempView);
                return;
            }
            if (operate == DELETEVIEW && layout.getChildCount() > 1) {
                View lastView = layout.getChildAt(layout.getChildCount() - 2);
                if (lastView instanceof EditText) {
                    EditText lastEdt = ((EditText) lastView);
                    int len = lastEdt.getText().length();
                    lastEdt.append(tempEdt.getText());
                    lastEdt.requestFocus();
                    lastEdt.setSelection(len);
                    layout.removeView(tempView);
                    return;
                }
            }

        }
    }

    protected void showPopWindow(EditText view) {

        if (mPopWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View popView = inflater.inflate(R.layout.message_inner_popwindow,
                    null);
            mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setFocusable(true);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popView.findViewById(R.id.copy_button).setOnClickListener(this);
            popView.findViewById(R.id.all_button).setOnClickListener(this);
            popView.findViewById(R.id.to_renwu_button).setOnClickListener(this);
        }
        mPopWindow.getContentView().measure(0, 0);
        int stringHeight = view.getHeight();
        int popHeight = mPopWindow.getContentView().getMeasuredHeight();
        int yOff = view.getLineHeight();
        int cursorLine = getCurrentCursorLine(view);
        int lineOffset = (stringHeight + popHeight + 10)
                - ((cursorLine - 1) * yOff);
        mPopWindow.showAsDropDown(view, 0, lineOffset * -1);

    }

    /**
     * Swaps the action bar for the recording panel.
     */
    final void showRecordVoicePopwindow() {
        actionLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a text box with 15 px margins, a delete-when-empty rebuild and the text popup
     * callbacks. RefreshViewContent then makes it the new tempEdit.
     */
    public void addEditText(LinearLayout layout, Context context) {
        RechEdit tempEdit = (RechEdit) LinearLayout.inflate(mContext,
                R.layout.note_input_edit, null);
        LinearLayout.LayoutParams Paramslay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Paramslay.bottomMargin = 15;
        Paramslay.topMargin = 15;
        tempEdit.setLayoutParams(Paramslay);
        tempEdit.setTextIsSelectable(true);
        tempEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Deleting in an empty box refreshes the list, and returning false still passes
                    // the key to the box.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        EditText edt = (EditText) v;
                        if (edt.getText().toString().isEmpty()) {
                            RefreshViewContent();
                        }
                    }
                }
                return false;
            }
        });
        tempEdit.setPopupWindowClickListener(this);

        layout.addView(tempEdit);
        RefreshViewContent();

    }

    public void addImageView(LinearLayout layout, Context context,
                             String imgurlString) {

        checkLastView(layout, ADDVIEW);
        final String tempUrl = imgurlString.contains("http:") ? imgurlString
                : "file://" + imgurlString;
        RoundImageView tempImage = new RoundImageView(context);
        tempImage.setType(1);
        tempImage.setBorderRadius(10);
        LinearLayout.LayoutParams Paramslay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Paramslay.bottomMargin = 15;
        Paramslay.topMargin = 15;
        tempImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tempImage.setLayoutParams(Paramslay);
        tempImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 点击图片查看大图
                Intent intent = new Intent(RecordMessageActivity.this, EditImageActivity.class);
                intent.putExtra("temp_name", tempUrl);
                intent.putExtra(
                        PhotoViewActivity.FLAG_DELETE_OR_SETTEXT, false);
                startActivity(intent);
            }

        });
        tempImage.setTag(messageLayout.getChildCount());
        tempImage.setTag(R.id.image_local_path, tempUrl);
        layout.addView(tempImage);
        RefreshViewContent();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(tempUrl, tempImage, options, null);

    }

    /**
     * Builds the single voice view and keeps it in voiceLayout so checkLastView can recognise it.
     * Checking the toggle plays the local file when it exists and otherwise downloads the clip;
     * unchecking stops playback.
     */
    public void addVoiceView(LinearLayout layout, Context context) {
        checkLastView(layout, ADDVIEW);
        voiceLayout = (LinearLayout) LinearLayout.inflate(mContext,
                R.layout.message_inner_voice_player, null);
        LinearLayout.LayoutParams Paramslay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Paramslay.bottomMargin = 15;
        Paramslay.topMargin = 15;

        voiceLayout.setLayoutParams(Paramslay);
        ToggleButton button = (ToggleButton) voiceLayout
                .findViewById(R.id.toggle_play);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                if (checked) {
                    if (!isNull(voiceFilePath) && new File(voiceFilePath).exists()) {
                        start_audio_player();
                    } else
                        recode_down(voiceFileWebPath);
                } else {
                    stop_audio_player();
                }
            }
        });
        ((TextView) voiceLayout.findViewById(R.id.audio_duration))
                .setText(String.format("0:%02d", Integer.parseInt(voiceLength)));
        layout.addView(voiceLayout);
        RefreshViewContent();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.work_voice).setOnClickListener(this);
        findViewById(R.id.work_pic).setOnClickListener(this);
    }

    /*
     * 插入图片相关
     */
    private void showPopupMenu() {
        // The picker menu is built once. The first button opens the camera and the second the
        // album.
        if (mPopupMenu == null) {
            mPopupMenu = new DDPopupMenu(this);
            mPopupMenu.setbt1lisner(cameraListener);
            mPopupMenu.setbt2lisner(albumListener);
        }
        mPopupMenu.show();
    }

    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotocamera();
        }
    };
    private View.OnClickListener albumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoalbum();
        }
    };

    /**
     * Allows up to 4 images to be picked; they come back in the "selimgs" extra.
     */
    final void gotoalbum() {
        Intent intent = new Intent(mappContext, ImageSelActivity.class);
        intent.putExtra("maxnum", 4);
        startActivityForResult(intent, albumRequestCode);
    }

    /**
     * Creates the capture folder if needed and names the file with a .png suffix. The full path
     * goes into both imagePathByCamera and preferences before the camera starts.
     */
    final void gotocamera() {
        String mFileName = xtom.frame.util.ParamUtil.getFileName() + IMAGE_TYPE;
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String tfile = FileUtil.getFilesPath(this);
        imagePathByCamera = tfile + mFileName;
        File mFilePath = new File(tfile);
        if (!mFilePath.exists()) {
            mFilePath.mkdir();
        }
        in.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mFilePath, mFileName)));
        PreferenceUtil.putString2(mappContext, "approve_camear_path", imagePathByCamera);
        startActivityForResult(in, cameraRequestCode);
        log_w("gotocamera  imagePathByCamera = " + imagePathByCamera);
    }

    public void insertPic(View v) {
        hideSoftInput();
        showPopupMenu();
    }

    protected InputMethodManager mInputMethodManager;
    private Handler mdownHandler;

    /**
     * Uses the decor view's window token, and does nothing when the window has no decor view yet.
     */
    final void hideSoftInput() {
        View view = RecordMessageActivity.this.getWindow()
                .peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view
                    .getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        mInputMethodManager.showSoftInput(tempEdit, 0);
    }

    boolean isInserVoiceClick = false;

    /**
     * Only one clip is allowed per note. The record panel opens only when the keyboard is not up,
     * and the flag stops the next layout pass from clearing isInput.
     */
    public void insertVoice(View v) {
        if (isVoiceInput)
            Toast.makeText(mContext, "只能插入一段语音", Toast.LENGTH_SHORT).show();
        else {
            isInserVoiceClick = true;
            if (!isInput)
                showRecordVoicePopwindow();
        }
    }

    /**
     * Code 3 returns from SelOneActivity: a picked group wins over a picked user, and cancelling
     * clears the share intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case albumRequestCode:
                if (resultCode == RESULT_OK) {
                    album(data);
                }
                break;

            case cameraRequestCode:
                if (resultCode == RESULT_OK) {
                    camera();
                }
                break;
            case 3: {// 选择分享对象
                if (resultCode == RESULT_OK) {
                    Group group = data.getParcelableExtra("selgroup");
                    SimpleUser tempSimpleUser = data
                            .getParcelableExtra("seluser");
                    if (group != null) {
                        share_mingpian(group);

                    } else if (tempSimpleUser != null) {
                        share_mingpian(tempSimpleUser);
                    }
                } else {
                    isShareNote = false;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Falls back to the path saved in preferences when imagePathByCamera is empty.
     */
    private void camera() {
        if (!isNull(imagePathByCamera)) {
            editImage(imagePathByCamera, 3);
        } else {
            String pathByCamera = PreferenceUtil.getString2(mappContext, "approve_camear_path");
            if (!isNull(pathByCamera)) {
                editImage(pathByCamera, 3);
            }
        }

    }

    /**
     * Each picked path is compressed, inserted and uploaded in turn.
     */
    private void album(Intent data) {
        if (data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selimgs");
            if (paths != null) {
                if (paths.size() > 0) {
                    for (String path : paths) {
                        editImage(path, 3);
                    }
                }
            }
        }
    }

    /**
     * The image is compressed locally before it is shown and uploaded; the compressed path is what
     * the upload reply is later matched against.
     */
    private void editImage(String path, int requestcode) {
        tempPath = BaseUtil.compressImg(mappContext, path);// 先本地压缩
        addPic(tempPath);
    }

    /**
     * Inserts the image plus a following text box, then uploads it with keytype "9". Request 9's
     * success attaches the web data to the view.
     */
    private void addPic(String imagepath) {
        log_w("addPic  imagePath=" + imagepath);
        addImageView(messageLayout, mContext, imagepath);
        addEditText(messageLayout, mContext);
        showProgressDialog("正在处理图片");
        sendImg("9", imagepath);
    }

    private void sendbroadcast(NoteInfo items) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.AddNote");
        intent.putExtra("addNote", items);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A recorder stop halts the animation and cancels the 60-second timeout. A saved file provides
     * the length and path and switches the panel to play mode.
     */
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MP3Recorder.MSG_REC_STOPPED:
                    animationdrawable.stop();
                    handler.removeCallbacks(audioRunnable);
                    break;
                case MP3Recorder.MSG_FILE_SAVED:
                    Map<String, Object> filesaveinfo = (Map<String, Object>) msg.obj;
                    log_w("ALbumActivity   MSG_FILE_SAVED  filesaveinfo=" + filesaveinfo.toString());
                    voiceLength = ((String) filesaveinfo.get("audiolen"));
                    voiceFilePath = (String) filesaveinfo
                            .get("audiopath");
                    turnRecordToPaly();
                default:
                    break;
            }
        }
    };
    LinearLayout voiceLayout;
    RelativeLayout recordLayout;
    private Button sendVoiceBtn;

    /**
     * Share menu items set shareType and then save or add the note; the share itself runs in
     * pushOrSaveBackData once the note has an id. The in-app target first goes through member
     * selection and a confirm dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                needFinish = true;
                doWhenBackClick();
                break;
            case R.id.temp1:
                if (sharepopmenmnu != null)
                    sharepopmenmnu.dismiss();
                isShareNote = true;
                shareType = WechatMoments.NAME;
                doPushOrSaveNote();
                break;
            case R.id.temp2:
                if (sharepopmenmnu != null)
                    sharepopmenmnu.dismiss();
                isShareNote = true;
                shareType = Wechat.NAME;
                doPushOrSaveNote();
                break;
            case R.id.temp4:
                if (sharepopmenmnu != null)
                    sharepopmenmnu.dismiss();
                isShareNote = true;
                shareType = "dingding";
                selonemember();
                break;
            case R.id.temp3:
                if (sharepopmenmnu != null)
                    sharepopmenmnu.dismiss();
                isShareNote = true;
                shareType = QQ.NAME;
                doPushOrSaveNote();
                break;
            case R.id.share_third:// 分享
                // The share button rebuilds noteContent first, so the empty check sees the current
                // views.
                refreshNoteContent();
                if (!isContentEmpty())
                    showshareMenu(v);
                break;
            case R.id.donebtn:
                needDialog = true;
                doPushOrSaveNote();
                break;
            case R.id.helpimg: {
                Intent intent = new Intent(mappContext, ShouceActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
            }
            break;
            // Saves a viewed note as the user's own copy. entry becomes "4" and the add path is
            // forced even when nothing changed, because startType is LOOKSHARESTART.
            case R.id.save_note:
                saveneedDialog = true;
                entry = LOOKSHARESTART;
                doWithDoneBtnClick();
                break;
            // Uploads the recorded file as keytype "4". The voice view is inserted only after the
            // server returns its URL.
            case R.id.record_ok: {
                sendImg("4", voiceFilePath);
            }
            break;
            case R.id.change_to_softinput:
                initVoiceLayout();
                break;
            case R.id.hide_voice_record:
                initVoiceLayout();
                break;
            case R.id.record_voice:
                BtnClickOfRecordVoice(v);
                break;
            // Only resets the panel controls; voiceFilePath and voiceLength keep their values.
            case R.id.del_vocie_btn:
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
                recordTx.setText("点击开始录音");
                sendVoiceBtn.setVisibility(View.INVISIBLE);
                deleteVoiceBtn.setVisibility(View.GONE);
                break;
            case R.id.work_pic:
                insertPic(v);
                break;
            case R.id.work_voice:
                insertVoice(v);
                break;
            case R.id.copy_button:
                copySelectString(selectString);
                mPopWindow.dismiss();
                break;
            case R.id.all_button:
                selectString = tempEdit.getText().toString();
                Selection.setSelection(tempEdit.getEditableText(), 0,
                        tempEdit.getEditableText().length());
                break;
            case R.id.to_renwu_button:
                // With selected text, the confirm dialog gets null data, which means "turn to
                // task" rather than share.
                if (TextUtils.isEmpty(selectString))
                    ToastUtil.showToast(mappContext, "没有选中内容");
                else
                    tipsdialog(
                            new SpannableString("确定将其\n转化为任务吗？"),
                            null);
                mPopWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * A viewed shared note is just closed. Every other start type saves or adds before closing.
     */
    private void doWhenBackClick() {
        if (startType.equals(LOOKSHARESTART)) {
            isFinish();
        } else {
            doPushOrSaveNote();
        }

    }

    Handler handler = new Handler();
    private boolean sendSucess = false;

    /**
     * A length of "0" is treated as too short and the panel returns to idle. Otherwise the play
     * icon, the length label and the send and delete buttons appear.
     */
    protected void turnRecordToPaly() { // 录音转换成播放button
        if (!voiceLength.equals("0")) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play); // 显示播放button
            recordTx.setText(voiceLength + " ''");
            sendVoiceBtn.setVisibility(View.VISIBLE);
            deleteVoiceBtn.setVisibility(View.VISIBLE);
        } else {
            recode_ani.setBackgroundResource(R.drawable.recode_idle);
            recordTx.setText("点击开始录音");
            ToastUtil.showToast(mappContext, "录音时间太短!");
        }
    }

    /**
     * Returns from the record panel to text input and resets the panel to its idle state.
     */
    private void initVoiceLayout() {
        actionLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
        showSoftInput();
        recode_ani.setBackgroundResource(R.drawable.recode_idle);
        recordTx.setText("点击开始录音");
        sendVoiceBtn.setVisibility(View.INVISIBLE);
        deleteVoiceBtn.setVisibility(View.GONE);
    }

    /**
     * Chooses between add and save by whether the server has assigned a note id yet.
     */
    final void doPushOrSaveNote() {
        if (noteID.isEmpty()) {
            doWithDoneBtnClick();
        } else {
            doWithSaveNote();
        }
    }

    final void doWithScrollViewClick() {
        Log.d("tag", "on scrollview click");
        tempEdit.requestFocus();
        showSoftInput();
    }

    /**
     * 转移到任务界面
     *
     * @param string
     */
    final void turnToTask(String string) {
        Intent intent = new Intent(mappContext, SendTaskActivity.class);
        intent.putExtra("entry", "11");
        intent.putExtra("contentstr", string);
        startActivity(intent);
    }

    private void copySelectString(String string) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(string.trim());
        Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the note only when the content changed, or when saving a viewed shared note as a copy.
     * Empty content either closes the screen on back or shows an "empty" toast.
     */
    private void doWithDoneBtnClick() {
        refreshNoteContent();
        if (!noteContent.isEmpty()) {
            if (startType.equals(LOOKSHARESTART)
                    || !oldContent.equals(noteContent))
                addNote(entry, String.valueOf(type), summery, noteContent,
                        voiceFileWebPath, voiceLength, mUpPics);
        } else {
            if (isFinish())
                return;
            Toast.makeText(mContext, "记录内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void doWithSaveNote() {
        refreshNoteContent();
        if (!noteContent.isEmpty()) {
            Log.d("tag", oldContent.equals(noteContent) + "oldcontent==>"
                    + oldContent + "\n noteContent==>" + noteContent);
            // Unchanged content without a pending share just closes when leaving; a change or a
            // pending share sends save_note.
            if (!(isShareNote || !oldContent.equals(noteContent))) {// 内容没有被修改
                isFinish();
            } else {
                saveNote(noteID, String.valueOf(type), summery, noteContent,
                        voiceFileWebPath, voiceLength, mUpPics);
            }
        } else {
            if (isFinish())
                return;
            Toast.makeText(mContext, "记录内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the empty-content toast as a side effect of the check.
     */
    private boolean isContentEmpty() {
        if (noteContent.isEmpty())
            Toast.makeText(mContext, "记录内容不能为空", Toast.LENGTH_SHORT).show();
        return noteContent.isEmpty();
    }

    /**
     * Rebuilds noteContent from the views in order. Images that already have upload data become
     * <img src=big-URL/> and go into mUpPics; images still uploading are skipped. Text boxes add
     * their raw text, and the voice view adds the audio tag. The select button is excluded even
     * though it is an ImageView.
     */
    private void refreshNoteContent() {
        noteContent = "";
        type = 0;
        mUpPics.clear();
        summery = "";
        int textCount = 0;
        for (int index = 0; index < messageLayout.getChildCount(); index++) {
            View tempView = messageLayout.getChildAt(index);
            if (tempView instanceof ImageView && tempView != selectBtn) {
                if (type == 0)
                    type = 1;
                Object object = ((ImageView) tempView)
                        .getTag(R.id.image_web_path);
                if (object != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        UpImages upImages = new UpImages(jsonObject);
                        if (upImages != null) {
                            noteContent += "<img src=" + upImages.getimgurlbig()
                                    + "/>";
                            mUpPics.add(upImages);
                        }

                    } catch (xtom.frame.exception.DataParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            } else if (tempView instanceof RechEdit) {
                textCount++;
                String string = ((RechEdit) tempView).getText().toString();
                // The summary is the second line of the first box after trimming, so
                // "Title\nBody\nmore" gives "Body". If there is none, it is the second box's text
                // cut to 50 characters.
                if (textCount == 1) {
                    Matcher mat = Pattern.compile("\n.*").matcher(
                            string.trim());
                    if (mat.find()) {
                        summery = mat.group().replace("\n", "");
                    }
                }
                noteContent += string;
                if (textCount == 2 && summery.isEmpty()) {
                    if (string.length() > 50)
                        summery = string.substring(0, 50);
                    else
                        summery = string;
                }
            } else if (tempView instanceof LinearLayout) {
                if (type == 0)
                    type = 2;
                noteContent += "<audio src='" + voiceFileWebPath + "'></audio>";
            }
        }
        mUpPicsToString();
    }

    /**
     * Takes the second newline-terminated line of noteContent, cut to 50 characters. With only one
     * such line, it takes that many characters from the end instead, so "ab\ncd" gives "\ncd".
     */
    private void getSummery() {
        Matcher mat = Pattern.compile(ENTERCHAR).matcher(noteContent);
        int number = 0;
        String secondString = "";
        while (mat.find()) {
            number++;
            secondString = mat.group();
            if (number != 2)
                continue;
            if (secondString.length() > 50)
                summery = secondString.substring(0, 50);
            else
                summery = secondString;
            return;
        }
        if (number != 0) {
            summery = noteContent.substring(noteContent.length()
                    - secondString.length());
        }
    }

    /**
     * The result comes back to onActivityResult under code 3.
     */
    private void selonemember() {
        Intent i = new Intent(mContext, SelOneActivity.class);
        startActivityForResult(i, 3);
    }

    /**
     * The panel's state is read from the tip text: the start text starts recording and the stop
     * text stops it. When the text shows a length instead, a tap toggles playback. Any exception,
     * such as a denied microphone, resets the panel and cancels the timeout.
     */
    private void BtnClickOfRecordVoice(View view) {
        try {
            if (isVoiceInput)
                Toast.makeText(mContext, "只能插入一段语音", Toast.LENGTH_SHORT).show();
            else {
                if (recordTx.getText().toString().equals("点击开始录音")) {
                    recordTx.setText("点击停止录音");
                    start_record();
                } else if (recordTx.getText().toString().equals("点击停止录音")) {
                    stop_record();
                }
                recode_ani.setImageBitmap(null);
                if (mPlayer != null && mPlayer.isPlaying()) {
                    // 关闭播放
                    stop_audio_player();
                    recode_ani.setBackgroundResource(R.drawable.recode_new_play);
                } else if (!(recordTx.getText().toString().contains("录音")) // 开始播放
                        && (recordTx.getText().toString().contains(voiceLength))) {
                    start_audio_player();
                    recode_ani.setBackgroundResource(R.drawable.recode_new_stop);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(mappContext, "录音失败，请检查录音权限");
            recordTx.setText("点击开始录音");
            handler.removeCallbacks(audioRunnable);
            recode_ani.setBackgroundResource(R.drawable.recode_idle);
        }
    }

    /**
     * The voice view is always followed by a new text box so typing can continue after it.
     */
    private void inSertVoiceLayout() {
        addVoiceView(messageLayout, mContext);
        addEditText(messageLayout, mContext);
    }

    final void stop_record() throws IOException {
        animationdrawable.stop();
        mRecorder.stop();

        handler.removeCallbacks(audioRunnable);
    }

    private static final String IMAGE_TYPE = ".png";

    /**
     * The 60-second auto-stop is scheduled before recording starts. The animation is stopped and
     * started again so it replays from its first frame.
     */
    private void start_record() throws Exception {
        recode_ani.setBackgroundResource(R.drawable.rec_new_ani);
        animationdrawable = (AnimationDrawable) recode_ani.getBackground();
        record_sec = 60;
        handler.postDelayed(audioRunnable, record_sec * 1000);
        animationdrawable.setOneShot(false);
        animationdrawable.stop();
        animationdrawable.start();
        mRecorder.start();
    }

    /**
     * Each play uses a new player. On completion the callback releases its own player and clears
     * mPlayer only if a newer player has not replaced it. A failed load is ignored.
     */
    final void start_audio_player() {
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                recode_ani.setBackgroundResource(R.drawable.recode_new_play);
                mp.release();
                if (mPlayer == mp)
                    mPlayer = null;
            }
        });
        try {
            mPlayer.setDataSource(voiceFilePath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {

        }
    }

    final void stop_audio_player() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The menu is built once. The window is dimmed to 0.6 while it shows above the anchor, shifted
     * up by the anchor's height, and its dismiss listener restores full opacity.
     */
    private void showshareMenu(View view) {
        if (sharepopmenmnu == null) {
            sharepopmenmnu = new PopupWindow(mContext);
            sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
            sharepopmenmnu.setFocusable(true);
            ViewGroup menuView = (ViewGroup) LayoutInflater.from(mappContext)
                    .inflate(R.layout.popupshare, null);
            View temp1 = menuView.findViewById(R.id.temp1);
            View temp2 = menuView.findViewById(R.id.temp2);
            View temp3 = menuView.findViewById(R.id.temp3);
            View temp4 = menuView.findViewById(R.id.temp4);
            temp1.setOnClickListener(this);
            temp2.setOnClickListener(this);
            temp3.setOnClickListener(this);
            temp4.setOnClickListener(this);
            sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
            sharepopmenmnu.setOnDismissListener(mDismissListener);
            sharepopmenmnu.setContentView(menuView);
        }
        int height = view.getHeight();
        float alpha = 0.6f;
        setwindowalpha(alpha);
        sharepopmenmnu.showAsDropDown(view, 0, 0 - height);
        EventAgent.onEvent(mappContext, "group_share",
                0);
    }

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setwindowalpha(1.0f);
        }
    };

    /**
     * Window alpha below 1 also turns on the dim-behind flag, and alpha 1 turns it off.
     */
    final void setwindowalpha(float f) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = f;
        getWindow().setAttributes(params);
        if (f < 1.0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Does nothing unless b_direct is true. The note URL is built from the server web root, the
     * share id and the app version, which falls back to "1.0.0". The moments platform always
     * shares silently with the note content as its title; other platforms use the passed silent
     * flag, an optional logo and a set platform only when one is given.
     */
    private void showShare(boolean silent, String platform, boolean b_noediting,
                           boolean b_direct, boolean b_hasimage) {
        if (b_direct) {
            OnekeyShare oks = new OnekeyShare();
            String appversion;
            String url = "";
            try {
                appversion = xtom.frame.util.ParamUtil.getVersionName(mContext);
            } catch (PackageManager.NameNotFoundException e) {
                appversion = "1.0.0";
            }
            url = getSysInitInfo().getSys_web_root()
                    + "taste.php?m=Share&a=note&id="
                    + tempShareInfo.getShare_id() + "&v=" + appversion;
            Log.d("tag", "share info ==>" + platform + "|" + url);
            if (platform.equals(WechatMoments.NAME)) {
                OnekeyShare oks2 = new OnekeyShare();

                oks2.setImageUrl("http://logo-host.example/images/logo.png");
                oks2.setUrl(url);
                oks2.setTitle(tempShareInfo.getShare_content());
                oks2.setTitleUrl(url);
                oks2.setText("我新建了一个记录 快去看看吧");
                oks2.setPlatform(WechatMoments.NAME);
                oks2.setSilent(true);
                oks2.show(this);
            } else {
                oks.setTitle("我分享了一个记录 快去看看吧");
                oks.setTitleUrl(url);
                oks.setText(tempShareInfo.getShare_content());
                if (b_hasimage)
                    oks.setImageUrl("http://logo-host.example/images/logo.png");
                oks.setUrl(url);
                oks.setSilent(silent);
                if (platform != null) {
                    oks.setPlatform(platform);
                }
                oks.show(mContext);
            }
        }
    }

    /**
     * A null target requests a plain link with group and user "0". A group sends its group id and
     * a user sends their client id. The reply (247) reaches sentTextShare.
     */
    private void shareDingding(BaseRequest temObject) {
        if (temObject == null) {
            shareObject = null;
            shareNote("0", "0");
        } else if (temObject instanceof Group) {
            Group tempgroup = (Group) temObject;
            shareNote(tempgroup.getGroup_id(), "0");
        } else if (temObject instanceof SimpleUser) {
            SimpleUser taskuser = (SimpleUser) temObject;
            shareNote("0", taskuser.getClient_id());
        }

    }

    /**
     * With no in-app target the third-party share sheet opens; otherwise the group or user branch
     * runs.
     */
    final void sentTextShare(ShareInfo info) {
        if (shareObject == null)
            showShare(true, shareType, false, true, true);
        else {
            if (shareObject instanceof Group) {
                Group tempgroup = (Group) shareObject;
                sendText_mingpian(tempgroup, info);
            } else if (shareObject instanceof SimpleUser) {
                SimpleUser taskuser = (SimpleUser) shareObject;
                sendText_mingpian(taskuser, info);
            }
        }
    }

    private void sendText_mingpian(Group tempgroup2, ShareInfo info) {
    }

    /**
     * Remembers the target and highlights its nickname inside the confirm text. Confirming stores
     * it again and saves or adds the note, and the pending share follows in pushOrSaveBackData.
     */
    private void share_mingpian(Group group) {
        shareObject = group;
        String tempString = "确定将记录分享给\n" + group.getNickname() + "吗？";
        SpannableString spnbString = new SpannableString(tempString);
        spnbString.setSpan(new ForegroundColorSpan(0xff1cb49d),
                tempString.indexOf(group.getNickname()), tempString
                        .indexOf(group.getNickname())
                        + group.getNickname().length(),
                0);

        tipsdialog(spnbString, group);
    }

    private void share_mingpian(SimpleUser taskuser) {
        shareObject = taskuser;
        String tempString = "确定将记录分享给\n" + taskuser.getNickname() + "吗？";
        SpannableString spnbString = new SpannableString(tempString);
        spnbString.setSpan(new ForegroundColorSpan(0xff1cb49d),
                tempString.indexOf(taskuser.getNickname()), tempString
                        .indexOf(taskuser.getNickname())
                        + taskuser.getNickname().length(),
                0);
        tipsdialog(spnbString, taskuser);
    }

    private void sendText_mingpian(SimpleUser tempgroup2, ShareInfo info) {
    }

    /**
     * The custom layout is applied after show(), and the dialog closes itself after 2500 ms
     * through runnable.
     */
    protected void success_dialog(String msg) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        Window window = dlg.getWindow();
        window.setContentView(R.layout.toast_my);
        window.setGravity(Gravity.CENTER);
        if (!isNull(msg))
            ((TextView) window.findViewById(R.id.title)).setText(msg);
        handler.postDelayed(runnable, 2500);
    }

    protected void fail_dialog(String msg) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.toast_my);
        if (!isNull(msg))
            ((TextView) window.findViewById(R.id.title)).setText(msg);
        handler.postDelayed(runnable, 2500);
    }

    /**
     * Each image is sent as "small|big|width|height" under images[0], images[1] and so on, for
     * example "u1|u2|640|480". The reply is parsed into NoteInfo under request id 238.
     */
    public void addNote(String entryType, String attachmentType, String secondLine,
                        String content, String audio, String duration,
                        ArrayList<UpImages> images) {
        String path = addSysWebService("system_service.php?action=add_note");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("entry", entryType);
        params.put("attachment_type", attachmentType);
        params.put("second_line", secondLine);
        params.put("content", content);
        params.put("audio", audio);
        params.put("duration", duration);
        if (images != null && images.size() > 0) {
            int index = 0;
            for (UpImages image : images) {
                String imageInfo = image.getimgurl() + "|" + image.getimgurlbig() + "|"
                        + image.getwidth() + "|" + image.getheight();
                params.put("images[" + index + "]", imageInfo);
                index++;
            }
        }
        getDataFromServer(new xtom.frame.http.HttpRequest(238, path, params) {
            @Override
            public Object parse(JSONObject json) throws xtom.frame.exception.DataParseException {
                return new MResult<NoteInfo>(json) {
                    @Override
                    public NoteInfo parse(JSONObject item) throws xtom.frame.exception.DataParseException {
                        return new NoteInfo(item);
                    }
                };
            }
        });
    }

    /**
     * Same payload as addNote but keyed by note_id and without entry, under request id 246.
     */
    public void saveNote(String noteId, String attachmentType, String secondLine,
                         String content, String audio, String duration,
                         ArrayList<UpImages> images) {
        String path = addSysWebService("system_service.php?action=save_note");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("note_id", noteId);
        params.put("attachment_type", attachmentType);
        params.put("second_line", secondLine);
        params.put("content", content);
        params.put("audio", audio);
        params.put("duration", duration);
        if (images != null && images.size() > 0) {
            int index = 0;
            for (UpImages image : images) {
                String imageInfo = image.getimgurl() + "|" + image.getimgurlbig() + "|"
                        + image.getwidth() + "|" + image.getheight();
                params.put("images[" + index + "]", imageInfo);
                index++;
            }
        }
        getDataFromServer(new xtom.frame.http.HttpRequest(246, path, params) {
            @Override
            public Object parse(JSONObject json) throws xtom.frame.exception.DataParseException {
                return new MResult<NoteInfo>(json) {
                    @Override
                    public NoteInfo parse(JSONObject item) throws xtom.frame.exception.DataParseException {
                        return new NoteInfo(item);
                    }
                };
            }
        });
    }

    /**
     * Uses the current noteID, so it must run after the note exists. "0" for a group or user means
     * no in-app target.
     */
    public void shareNote(String workgroupId, String userId) {
        String path = addSysWebService("system_service.php?action=share_note");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("note_id", noteID);
        params.put("workgroup_id", workgroupId);
        params.put("user_id", userId);
        getDataFromServer(new xtom.frame.http.HttpRequest(247, path, params) {
            @Override
            public Object parse(JSONObject json) throws xtom.frame.exception.DataParseException {
                return new MResult<ShareInfo>(json) {
                    @Override
                    public ShareInfo parse(JSONObject item) throws xtom.frame.exception.DataParseException {
                        return new ShareInfo(item);
                    }
                };
            }
        });
    }

    /**
     * Reply id 248 is handled as a shared note and can show the save-copy button.
     */
    private void GetShareNoteDetail(String shareNoteId) {
        String path = addSysWebService("system_service.php?action=get_share_note_detail");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("share_note_id", shareNoteId);
        getDataFromServer(new xtom.frame.http.HttpRequest(248, path, params) {
            @Override
            public Object parse(JSONObject json) throws xtom.frame.exception.DataParseException {
                return new MResult<NoteInfo>(json) {
                    @Override
                    public NoteInfo parse(JSONObject item) throws xtom.frame.exception.DataParseException {
                        return new NoteInfo(item);
                    }
                };
            }
        });
    }

    /**
     * Reply id 239 updates the local database when the note belongs to the current user.
     */
    public void GetNoteDetail(String noteId) {
        String path = addSysWebService("system_service.php?action=get_note_detail");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("note_id", noteId);
        getDataFromServer(new xtom.frame.http.HttpRequest(239, path, params) {
            @Override
            public Object parse(JSONObject json) throws xtom.frame.exception.DataParseException {
                return new MResult<NoteInfo>(json) {
                    @Override
                    public NoteInfo parse(JSONObject item) throws xtom.frame.exception.DataParseException {
                        return new NoteInfo(item);
                    }
                };
            }
        });
    }

    /**
     * Dismisses the shared dlg field only if it is still showing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        }
    };
    // 录音达到最长时间后自动停止
    Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            // The max-length toast is shown even when stopping throws, because it sits outside the
            // try.
            try {
                stop_record();
                turnRecordToPaly();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ToastUtil.showToast(mContext, "录音时间最长60秒");
        }
    };

    /**
     * The download handler is created once. Message 0 carries the local file path and shows the
     * play icon; message -1 shows a load-failure toast.
     */
    public void recode_down(String webaddr) {
        if (mdownHandler == null)
            mdownHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: // 下载完成
                            voiceFilePath = msg.obj.toString();
                            Log.d("audiopath", voiceFilePath + "--down");
                            recode_ani
                                    .setBackgroundResource(R.drawable.recode_new_play);
                            break;

                        case -1: // 下载失败
                            ToastUtil.showToast(mContext, "加载失败");
                            break;
                    }
                }
            };
        mfiletask = loadfile(webaddr, mdownHandler);
        if (mfiletask != null) {
            mloadrecode = true;
        }
    }

    private String getLastWord(String str) {
        return str;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pausing stops any playback or recording so neither continues after the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeMediaLayout();
    }

    /**
     * Also resets the record icon and cancels the auto-stop when a recording is cut off.
     */
    final void closeMediaLayout() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stop_audio_player();
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
        }
        if (mRecorder != null && mRecorder.isRecording()) {
            animationdrawable.stop();
            try {
                mRecorder.stop();
                handler.removeCallbacks(audioRunnable);
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives image views, in order, the values image0, image1 and so on from imageRecordPaths as
     * their web-path tags. A missing key throws and leaves the remaining images untagged. The last
     * child is not scanned.
     */
    private void freshLocalLayoutImage() {
        JSONObject jsonArray;
        try {
            if (imageRecordPaths != null && !imageRecordPaths.isEmpty()) {
                imageRecordPaths.replace("\\", "");
                jsonArray = new JSONObject(imageRecordPaths);
                int j = 0;
                for (int i = 0; i < messageLayout.getChildCount() - 1; i++) {
                    View view = messageLayout.getChildAt(i);
                    if (view instanceof ImageView) {
                        ImageView tempImageview = ((ImageView) view);
                        tempImageview.setTag(R.id.image_web_path,
                                jsonArray.getString("image" + j));
                        j++;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Serialises mUpPics as {"image0":...,"image1":...} in list order; an empty list gives "{}".
     */
    private void mUpPicsToString() {
        JSONObject jsonArray = new JSONObject();
        int tempinteger = 0;
        for (UpImages tempupLoadImage : mUpPics) {
            try {
                jsonArray.put("image" + tempinteger,
                        tempupLoadImage.getJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tempinteger++;
        }
        imageRecordPaths = jsonArray.toString();
        Log.d("tag", "imageRecordPaths==>" + imageRecordPaths);
    }

    /**
     * The popup callbacks from RechEdit reuse the same copy and turn-to-task paths as the built-in
     * popup.
     */
    @Override
    public void onCopyBtnClick(String content) {
        copySelectString(content);

    }

    @Override
    public void onAllBtnClick() {
    }

    @Override
    public void onRenwuBtnClick(String content) {
        selectString = content;
        tipsdialog(new SpannableString("确定将其\n转化为任务吗？"), null);
    }

    /**
     * A confirm dialog with two meanings. With null data it turns selectString into a task. With a
     * group or user it records the share target and starts the save or add that leads to the
     * share.
     */
    protected void tipsdialog(Spannable spannableString,
                              final BaseRequest tempdata) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText(spannableString);
        TextView cancel1 = (TextView) window.findViewById(R.id.cancel);
        cancel1.setText("取消");
        cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }
        });
        TextView sure1 = (TextView) window.findViewById(R.id.ok);
        sure1.setText("确定");
        sure1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (tempdata == null)
                    turnToTask(selectString);
                else {
                    shareObject = tempdata;
                    doPushOrSaveNote();
                }
            }
        });
    }

    /**
     * Hides the select button while the last text box is blank. Typed text re-enables sharing even
     * without images or voice.
     */
    final void selectChangeModel() {
        if (tempEdit.getText().toString().trim().isEmpty()) {
            selectBtn.setVisibility(View.GONE);
        } else {
            selectBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.share_third).setEnabled(true);
        }
    }
}
