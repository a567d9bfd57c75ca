package org.lanvavo.dingwork.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioController;
import com.brirobex.filemanager.DdFileInfo;
import com.umeng.analytics.MobclickAgent;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.ding_cloud_disk.activity.SelectSentFileActivity;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteContentToOffice;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpannableTextView;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Note editor. When startType is "4", markup is read from and written into tempText; otherwise
 * tempEdit is used. Images, voice clips and one attachment live in the text as img, audio and
 * attach markup covered by image spans.
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private AudioController audioRecordUtil;

    private String voiceLength;
    private PopupWindow switchpopmenu;
    private TextView saveToNote;
    private String startType;
    private String noteContent;

    private String entry;
    private String shareType;
    private String voiceFilePath;
    private AudioInfo tempPlayerInfo;
    /**
     * When set, this is the full voice markup used as is, instead of building an audio tag from
     * voiceFilePath.
     */
    private String voiceFileWebPathOrgin;

    private String oldContent;
    private int tempCusorPosition;
    private boolean isdonebtnclick;
    private boolean needDialog;
    private boolean needFinish;
    private boolean saveneedDialog;
    private boolean isShareNote;
    private List<DdFileInfo> attachmentFils;
    private boolean isShareDissmissing;
    private String attachmentFilePath;

    private boolean isInserImgClick;
    private RichNoteEdit tempEdit;

    private SpannableTextView tempText;
    private int imgwidth;
    private int imgmargin;
    private int selectionStart;
    private boolean isRecordEnable;
    private AudioPlayerView audioplayerview;


    /**
     * The markup is chosen in this order: a non-empty path gives an img tag. Otherwise
     * voiceFileWebPathOrgin is used as is when set, and an audio tag around voiceFilePath when it
     * is not. The span covers the whole markup.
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

    private SpannableString getBitmapMime(Bitmap bm, String path) {
        String temp = "";
        if (isNull(path)) {
            if (!isNull(voiceFileWebPathOrgin)) {
                temp = voiceFileWebPathOrgin;
            } else {
                temp = "<audio src='" + voiceFilePath + "'></audio>";
            }
        } else {
            // "file" is a marker value, not a real path: it selects the attach tag built from
            // attachmentFilePath.
            if (path.equals("file")) {
                temp = "<attach src='" + attachmentFilePath + "'></attach>";
            } else {
                temp = "<img src='" + path + "'/>";
            }
        }
        return getAudioSpannableString(bm, path, temp, null);
    }

    private SpannableString getAudioBitmapMutil(Bitmap bm, String path, AudioInfo audioInfo) {
        String temp = audioInfo.getFullPath();
        return getAudioSpannableString(bm, path, temp, audioInfo);
    }

    /**
     * Wraps markup text in an image span, based on where that markup already sits in the current
     * text. If the markup starts the text, or already follows a space, the span covers it as is.
     * Otherwise, including when it is not found (index -1), a space is prepended and the span
     * starts at 1. Example: a 20-char markup found at 5 after 'a' gives " "+markup with the span
     * on 1..21, and audioInfo gets start 5 and end 25.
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
        RoundedDrawable3 drawable = new RoundedDrawable3(bm, 0, 0, imgwidth);
        bitmapMime.setSpan(
                new ImageClickableSpan(this, drawable, path, audioInfo, bitmapMime),
                start,
                start + temp.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bitmapMime;
    }

    /**
     * Puts the cursor one character past the audio markup and makes sure that character is a
     * newline. Expects the markup to be present in tempEdit. Example: markup at 10 with length 30
     * gives cursor 41, and char 40 must be '\n'.
     */
    private void freshSelection(AudioInfo audioInfo) {
        if (audioInfo == null || isNull(audioInfo.getFullPath())) {
            tempCusorPosition = tempEdit.getText().toString().indexOf(voiceFileWebPathOrgin);
            tempCusorPosition = tempCusorPosition + voiceFileWebPathOrgin.length() + 1;
        } else {
            tempCusorPosition = tempEdit.getText().toString().indexOf(audioInfo.getFullPath());
            tempCusorPosition = tempCusorPosition + audioInfo.getFullPath().length() + 1;
        }
        // Past the end means the markup is the last thing in the text, so the newline is appended
        // rather than inserted.
        if (tempCusorPosition > tempEdit.length()) {
            tempEdit.append("\n");
        } else if (tempEdit.getText().charAt(tempCusorPosition - 1) != '\n') {
            tempEdit.getText().insert(tempCusorPosition - 1, "\n");
        }
        tempEdit.setSelection(tempCusorPosition);
    }

    private boolean isPlayerStart;
    private int playertime;
    private boolean isPause;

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
        audioRecordUtil.setStatusListener(new AudioController.PlayStatusListener() {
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
                // Flags are set on the player's callback, but the span redraw is posted to the UI
                // thread and run after 100 ms.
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
                // Plays currentInfo's path when it has one, otherwise voiceFilePath. The duration
                // comes from voiceLength when currentInfo is null. A duration that is not a number
                // throws NumberFormatException, which is caught and logged here, and then nothing
                // plays.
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

    private void freshAudioStatus(ImageClickableSpan span, boolean isStart) {
        // Nothing is playing yet, so there is no voice span to redraw.
        if (tempPlayerInfo == null) {
            return;
        }
        freshAudioStatus(span, isStart, tempPlayerInfo.getDuration());
    }

    private void freshAudioStatus(ImageClickableSpan span, boolean isStart, String duration) {
        // Read before setText below, because replacing the text resets the selection.
        tempCusorPosition = tempEdit.getSelectionStart();
        SpannableString self_bitmap_span = getAudioBitmapMutil(createVoiceDrawble
                (mContext, duration, isStart), "", tempPlayerInfo);
        if (startType.equals("4")) {
            int index = tempText.getText().toString().indexOf(tempPlayerInfo.getFullPath());
            if (index != -1) {
                SpannableStringBuilder sb = new SpannableStringBuilder(tempText.getText());
                // The replacement can be one char longer than the full path, when
                // getAudioSpannableString prepends a space.
                sb = sb.replace(index, index + tempPlayerInfo.getFullPath().length(), self_bitmap_span);
                tempText.setText(sb);
            }
        } else {
            Editable edt = tempEdit.getText();
            int index = edt.toString().indexOf(tempPlayerInfo.getFullPath());
            if (index != -1) {
                edt.replace(index, index + tempPlayerInfo.getFullPath().length(), self_bitmap_span);
                tempEdit.setText(edt);
                // A cursor outside the replaced markup is restored as it was. One inside it is
                // moved past the markup by freshSelection.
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
     * Any attach markup is removed first, so at most one attachment stays in the text. The new
     * span then goes in at selectionStart, not at the current cursor.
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
        // Posted so the insert-click flag clears only after events already queued by this insert
        // have run.
        tempEdit.post(new Runnable() {
            @Override
            public void run() {
                isInserImgClick = false;
            }
        });
    }

    /**
     * Expects pattern to occur in tempText. Its first occurrence is swapped for the span.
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
     * An empty pattern inserts at the cursor. Otherwise the first occurrence of pattern is cut out
     * and the span goes in its place. Afterwards the span is always followed by a newline, and the
     * cursor lands just after that newline.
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

        // No selection (-1) falls back to the start of the text.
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

    private MyNewDialog.MySelListener oklistener;

    // 笔记转任务
    public void noteToTask(View view) {
        refreshNoteContent();
        SpannableString noteContent = new SpannableString("确定将其\n转化为“任务”吗？\nPS:图片和语音暂不支持转化为“任务”");
        tipsdialog(noteContent, null);
        MobclickAgent.onEvent(mappContext, "note_convert_to_task");
    }

    private String refreshNoteContent(boolean showing) {
        String content = tempEdit.getText().toString();
        content = removeContentUrl(showing, content);
        return content;
    }

    /**
     * The lazy patterns remove each tag on its own, so text between two tags is kept. When showing
     * is true, the content is returned unchanged.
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
        // All clicks are ignored while the share popup is being dismissed.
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
            needFinish = true;
            // Sampled before doWhenBackClick. While recording, this handler neither finishes nor
            // schedules finishing.
            boolean isRecording = audioRecordUtil != null && audioRecordUtil.isRecording();
            doWhenBackClick();
            if (!isRecording) {
                // Finishes at once only when the stripped content is unchanged and isTitleChange()
                // returns true. Every other case goes through delayedToFinish.
                if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                    finish();
                } else {
                    delayedToFinish();
                }
            }
        } else if (i == R.id.change_to_softinput) {

            initVoiceLayout();

        } else if (i == R.id.complete_btn) {//点击完成按钮
            // Text made only of spaces and newlines counts as empty, and the click does nothing.
            if (tempEdit.getText().toString().replace(" ", "").replace("\n", "").trim().isEmpty()) {
                return;
            }
            needDialog = true;
            isdonebtnclick = true;
            if (audioRecordUtil != null && (audioRecordUtil.isRecording() || audioRecordUtil.isPlaying())) {
                // If stopRecording throws, stopPlayback is skipped.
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
            // A runtime grant alone is not enough: BaseUtil.isHasRecordPermission must also pass.
            // Its result is cached once it returns true.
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
            // Only one attachment is allowed per note.
            if (!attachmentFils.isEmpty()) {
                ToastUtil.showMessage(mContext, "只能添加一个文件!");
            } else {
                dowhenInsertFileclick();
                Intent it = new Intent(this, SelectSentFileActivity.class);
                String isAgreeDingDiskProtocol = PreferenceUtil.getString2(this, "isAgreeDingDiskProtocol");
                // The stored flag is normalised: missing, empty or "0" becomes "0", and any other
                // value becomes "1". The picker result comes back under request code 4.
                it.putExtra("isAgreeDingDiskProtocol", TextUtils.isEmpty(isAgreeDingDiskProtocol)
                        || "0".equals(isAgreeDingDiskProtocol) ? "0" : "1");
                it.putExtra("isShowDialog", false);
                startActivityForResult(it, 4);
            }

        } else if (i == R.id.del_vocie_btn) {
            deleVoiceView();

        } else if (i == R.id.save_note) {
            saveneedDialog = true;
            entry = "4";
            doWithDoneBtnClick();

        } else if (i == R.id.donebtn) {//点击发布笔记
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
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
                    "", getUser_2());

        } else if (i == R.id.toreport) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            NoteContentToOffice.turnToReport(NoteActivity.this, getOfficeContent(),
                    getUser_2());

        } else if (i == R.id.toapprove) {
            if (switchpopmenu != null) {
                popmenuAnimationDissmiss2();
            }
            if (TextUtils.isEmpty(noteContent.replace(" ", "").replace("\n", "").trim())) {
                Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            GroupListDBClient instance = GroupListDBClient.get(this);
            Object numNoDep = instance.getNumNoDep(getUser_2().getId());
            // getNumNoDep may return an Integer count or a single Group, which counts as 1.
            // Anything else maps to -1. Only 0 triggers the create-or-join dialog.
            int i1 = numNoDep instanceof Integer ? (int) numNoDep : (numNoDep instanceof Group ? 1 : -1);
            if (i1 == 0) {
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
            // The three external shares mark isShareNote before saving, so the save result can
            // lead into sharing. The in-app share (temp4) goes to member selection instead.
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
            shareType = "dingding";
            selonemember();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("entry", "dfriend");
            MobclickAgent.onEvent(mContext, "share_note", params);

        }
    }
}
