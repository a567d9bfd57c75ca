package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.filemanager.DdFileInfo;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.NoteSpanEntity;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.view.AudioPlayPopupWindow;
import org.lanvavo.dingwork.view.RichNoteEdit;
import xtom.frame.BaseRequest;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {


	private TextView meetingmode;
	
	private RichNoteEdit tempEdit;
	private String voiceFilePath;//语音文件路径
	private String voiceLength;//语音文件时长
	private AudioController audioRecordUtil;
	
	private ImageButton leftFinishBtn;
	private Context mContext;
	private NoteInfo tempInfo;
	private String title;
	private String entry;
	private String noteContent;
	private String startType;
	private String oldContent;
	private String noteID;
	private boolean needdelete;
	private PlatformActionListener mplatformActionListener;
	
	private LinearLayout bgContainerLayout2;
	private LinearLayout switchContentLayout;
	private List<NoteSpanEntity> spanList;
	private ArrayList<UpImages> mUsePics;
	private PopupWindow switchpopmenu;
	private ImageView recode_ani;
	private boolean isVoiceInput;
	private AudioPlayPopupWindow mPlayWindow;
	private AnimationDrawable animationdrawable;
	
	private AlertDialog dlg;
	private Handler handler;
	private Runnable runnable;
	private int img_num;
	
	protected InputMethodManager mInputMethodManager;
	private List<DdFileInfo> attachmentFils;
	private List<AudioInfo> audioFiles;
	private String attachFileName;
	
	private ShareInfo tempShareInfo;
	private EditText titleEdit;

	private boolean isSwitchDissmissing;
	
	/**
	 * The popup is dismissed only when the fade-out ends, so the fade stays visible.
	 * isSwitchDissmissing is true for the duration.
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
	
	private AudioRecorderView recordLayout;
	private void setwindowalpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
		// Any alpha below 1.0 also dims what is behind the window. Restoring 1.0 removes the dim.
		if(alpha<1.0){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	
    private void showShare(boolean silent, String platform, boolean showContentEdit, boolean showShare, boolean show_re,ShareInfo info) {
    	if(showShare){
    		OnekeyShare oks = new OnekeyShare();
    		String url="http://web.notes.example/noteshare/sharev2.html?id="+NoteAttachmentUtils.encryptShareId(tempShareInfo.getShare_id());
    		// Moments gets its own fixed silent share with the logo image and returns early, so
    		// mplatformActionListener is never set for it.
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
    		
    		// With no title and no non-blank first line, the title becomes attachment tags such as
    		// "[语音] [图片]".
    		String title="";
    		if(isNull(info.getTitle())){
				title=getNoteTitle(info.getShare_content());
				if(isNull(title)){
					title=title+getShareNoteFile();
				}else{
    				// "..." is added whenever the trimmed content exceeds 10 characters, even when
    				// the first line alone was shorter.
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
     * Returns the first line that is not blank after removing spaces and newlines, cut to 10
     * characters. Example: "\n  \nHello world today\n" gives "Hello worl". Only newline-terminated
     * lines are matched. With no newline at all, the trimmed content is used.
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
    
    private String getShareNoteFile(){
    	String attach="";
    	// Each count must be a decimal string, because Integer.parseInt throws
    	// NumberFormatException otherwise.
    	attach+=Integer.parseInt(tempShareInfo.getAudio_num())>0?"[语音] ":"";
    	attach+=Integer.parseInt(tempShareInfo.getImage_num())>0?"[图片]":"";
    	attach+=Integer.parseInt(tempShareInfo.getFile_num())>0?"[附件]":"";
    	return attach;
    }
    
    private String freshString(String content){
    	// Cut to 15 characters plus "...". Attachment tags are only appended when isNull reports
    	// the content empty.
    	if(content.length()>15){
    		content=content.substring(0, 15);
    		content+="...";
    	}
    	return isNull(content)?content+getShareNoteFile():content;
    }
	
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
				// When the shared content is blank, the placeholder depends on type: 1 image, 2
				// voice, 3 attachment, anything else the note label. Non-blank content sends the
				// current noteContent field, not info's content.
				String temp="[附件]";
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
			new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(content, shareObject,getUser_2().getNickname());
			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
			HashMap<String, String> hashmap = new HashMap<String, String>();
			
			if (shareObject instanceof Group) {
				hashmap.put("entry", "dfriend_workgroup");
			}else {
				hashmap.put("entry", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", hashmap);
			
			// The same "share_note" event is sent twice: once keyed "entry" and once keyed
			// "success".
			HashMap<String, String> hashmap2 = new HashMap<String, String>();
			if (shareObject instanceof Group) {
				hashmap2.put("success", "dfriend_workgroup");
			}else {
				hashmap2.put("success", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", hashmap2);
			
		}
	}
	
	private void shareDingding(BaseRequest item) {
		if (item == null) {
			shareObject=null;
			// "0" fills the group id or user id that does not apply. An item that is neither Group
			// nor SimpleUser shares nothing.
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
	
	private BaseRequest shareObject;

	private String shareType;
	private void share_mingpian(Group shareObject){
		this.shareObject=shareObject;
		String nickname_tosend=shareObject.getNickname();
		String contents="确定将记事分享给\n";
		// Work groups of type 2 with a short name are addressed by that short name instead of the
		// nickname.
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

	private boolean isShareNote;// 是否是打开分享记事
	private void sendbroadcast(NoteInfo info) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.AddNote");
		intent.putExtra("addNote", info);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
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
		// runnable runs 2.5 seconds after the dialog is shown. Each call replaces dlg with a new
		// dialog.
		handler.postDelayed(runnable, 2500);
	}
	private void stop_record() throws IOException{
		// The back button is disabled while recording and re-enabled here even when no recorder
		// exists.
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
	private void doWhenBackClick(){
		// Start type "4" never saves. Back only finishes, and only when needFinish is set.
		if(startType.equals("4")){
			isFinish();
		}else {
			doPushOrSaveNote();
		}
	}
	private boolean needFinish;
	private boolean isFinish(){
		// The progress dialog is always cancelled, whether or not the activity finishes.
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
		// Recording or playback is stopped first, then the method calls itself again to save once
		// the recorder reports neither state. Any exception abandons the save and returns false.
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
			// Outside edit mode (start type "3"), an empty noteID means the note was never
			// uploaded, so it is added rather than saved.
			if(noteID.isEmpty()){// 空则发表
				return doWithDoneBtnClick();
			}else{
				return doWithSaveNote();
			}
		}
	}
	private void doWithScrollViewClick(){
		if (!startType.equals("4")) {
			tempEdit.setVisibility(View.VISIBLE);
			showSoftInput();
			// The 500 ms delay lets the editor become visible before the caret is moved to the
			// end.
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
	private void hideSoftInput(){
		final View v=getWindow().peekDecorView();// 获取窗口的根视图
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏键盘
		}
	}
	private void showSoftInput(){
		tempEdit.requestFocus();
		mInputMethodManager.showSoftInput(tempEdit, 0);//显示键盘
	}
	/**
	 * 标题是否未变化
	 */
	private boolean isTitleChange(){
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
		refreshNoteContent();
		if(!isNoteEmpty()){
			Log.d("tag", "oldcontent==>"+getRealContent(oldContent)+"\n|new content==>"+noteContent.replace("'", ""));
			// Comparison ignores quotes, spaces and newlines. Here isTitleChange() returning true
			// means the title is unchanged. When both match and this is not an opened shared note,
			// nothing is saved and the activity only finishes if needFinish is set.
			if(!isShareNote&&getRealContent(oldContent).equals(getRealContent(noteContent))&&isTitleChange()){
				isFinish();
				if(startType.equals("3")){
					hideSoftInput();
					freshTopButton();
					freshContentEdit(false);
				}
			}else{
				// Unchanged content and title with an existing noteID skip saving and go straight
				// to sharing. Any share type other than "dingding" clears shareObject through
				// shareDingding(null).
				if(getRealContent(oldContent).equals(getRealContent(noteContent))&&isTitleChange()&&!isNull(noteID)){
					// 内容和标题未修改，直接分享
					if(shareType.equals("dingding")){
						shareDingding(shareObject);
					}else{
						shareDingding(null);
					}
				}else{
					// oldContent is updated before saving, so a second call with the same text
					// takes the unchanged branch instead of saving again.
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
			// An empty body and title mark the note for deletion. The delete broadcast only goes
			// out when the activity actually finishes.
			needdelete=true;
			if(!isFinish()){
				leftBackBtn();
			}else{
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingwork.delete_note").putExtra("noteid", noteID));
			}
		}
		return false;
	}
	private String getRealContent(String content){
		// Example: "a 'b'\n" becomes "ab".
		return content.replace("'", "").replace(" ", "").replace("\n", "");
	}
	/**
	 * 判断内容空
	 */
	private boolean isNoteEmpty(){
		// Both the body (ignoring newlines and surrounding whitespace) and the title must be
		// empty.
		return TextUtils.isEmpty(noteContent.replace("\n", "").trim())&&TextUtils.isEmpty(titleEdit.getText().toString());
	}
	/**
	 * 内容空时提示
	 */
	private boolean isContentEmpty(){
		if(isNoteEmpty()){
			ToastUtil.showToast(mContext, "内容不能为空");
		}
		return isNoteEmpty();
	}
	private boolean doWithDoneBtnClick(){
		refreshNoteContent();
		if(!isNoteEmpty()){
			// Start type "4" always adds. Otherwise a note is added only if its body or title
			// differs from what was loaded.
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
	
	
	private int type;// 记事类型
	private String summery;// 记事摘要
	
	private String mimgattachment_url;
	private String mlocal_imgs;
	private ArrayList<UpImages> mUpPics;
	/**
	 * Rebuilds every derived field from the editor text. All lists and counters are reset first,
	 * so calling it repeatedly never accumulates entries.
	 */
	private void refreshNoteContent(){
		spanList.clear();
		noteContent=tempEdit.getText().toString();
		mUsePics.clear();
		// 刷新记事内容
		type=0;
		summery="";
		mimgattachment_url="";
		mlocal_imgs="";
		// Non-greedy so adjacent image tags are matched separately. spanList gets all image spans
		// first and then audio spans, not in text order.
		Pattern pattern = Pattern.compile("<img src.*?/>");
		Matcher matcher = pattern.matcher(noteContent);
		int index=0;
		img_num=0;
		while (matcher.find()) {
			String tempaddress=matcher.group();
			NoteSpanEntity entity=new NoteSpanEntity(matcher.start(), matcher.end(), tempaddress);
			spanList.add(entity);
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
			// Each image tag keeps at most one upload entry, the first whose small or big file
			// name matches the tag's file name.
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
		String txtcontent = refreshNoteContent(false);
		// "\n.*" matches from the first newline to the end of that line, so the summary is the
		// second line. Text without a newline leaves the summary "".
		Pattern pattern2 = Pattern.compile("\n.*");
		Matcher matcher2 = pattern2.matcher(txtcontent);
		if (matcher2.find()) {
			summery = getSummery(matcher2.group());
		}
		mUpPicsToString();// 所有图片组成字串
	}
	private String getSummery(String content){
		content = content.replace("\n", "");
		// Summaries are capped at 50 characters.
		if (content.length() > 50) {
			return content.substring(0, 50);
		} else {
			return content;
		}
	}
}
