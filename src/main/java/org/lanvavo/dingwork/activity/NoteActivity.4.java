package org.lanvavo.dingwork.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.photo.PhotosActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.util.NoteContentToOffice;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpannableTextView;

import xtom.frame.exception.DataParseException;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener{
	private DisplayImageOptions options;
	private ImageButton leftFinishBtn;
	private TextView tv_time;
	private TextView completeBt;
	private RelativeLayout actionLayout;
	private ImageButton mChangebutton;
	protected InputMethodManager mInputMethodManager;
	private TextView saveToNote;
	private EditText titleEdit;
	private boolean isDetialStart;

	private Handler mhandler;

	private String voiceFilePath,voiceLength,attachFileSize,attachFileName;
	private String voiceFileWebPath, voiceFileWebPathOld,voiceFileWebPathOrgin;

	private NoteInfo tempInfo;
	private List<AudioInfo> audioFiles;
	private String noteID;
	private String attachmentFilePath,attachmentFileWebPath;
	private List<DdFileInfo> attachmentFils;
	private TextView noteDateTx;
	private String oldContent;
	private Context mContext;
	private ImageView sendBtn;
	private ScrollView allLayout;

	private boolean isEditEnable;

	private String noteContent;

	private RichNoteEdit tempEdit;
	private SpannableTextView tempText;

	private String imageRecordPaths;
	private int fileCount;

	private String startType;

	private String imagePathByCamera;

	private String showTime;
	private String tempPath;
	private String title;

	private Runnable runnable_bright;
	private Handler handler;

	/**
	 * 显示时间
	 */
	private void showTime() {

		if (showTime != null && showTime.length() > 3) {
			// Drops the last three characters, so "10:05:30" shows as "10:05". A value of three
			// characters or fewer leaves the label unchanged.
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
	 * In edit mode, send, change and save are hidden and complete is shown. In either mode, the
	 * action bar is hidden and click spans are reattached.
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
	 * tempInfo must be assigned before fillContentView, which reads the title from it.
	 */
	private void viewParseDate(NoteInfo info){
		freshTopButton();
		tempInfo = info;
		noteID = String.valueOf(info.getId());
		voiceLength = info.getDuration();
		voiceFilePath = info.getAudioPath();
		attachFileName = info.getFile_name();
		attachFileSize = info.getFile_size();
		// All backslashes are removed before parsing, so escaped quotes inside tags become plain
		// quotes that the tag patterns and src stripping expect.
		noteContent = info.getContent().replace("\\","");
		freshImageList(info.getImageList());
		fillContentView(noteContent);
		// Editing is allowed only when the poster id equals the current user id, compared as
		// strings.
		isEditEnable = String.valueOf(info.getPostUID()).equals(getUser_2().getId());

		// Start types "3" and "4" open read-only. Focus moves to the send button so the editor
		// does not grab the keyboard. The scroll is posted so it runs after layout.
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

	private  String getFileName(String path){
		String rString = path;
		// Returns the last path segment ending in jpg, png or mp3, e.g. "/a/b/c.png" gives
		// "c.png". With no match, the whole path is returned.
		Pattern p = Pattern.compile("[^/\\\\]+(jpg|png|mp3)");
		Matcher m = p.matcher(path);
		if(m.find()){
			rString = m.group();
		}
		return rString;
	}

	/**
	 * Fills the editor from the note markup. Each embedded image, audio or attachment tag adds one
	 * to fileCount, and that item's delayed or async insert takes one off. The progress dialog
	 * closes here only if nothing was embedded; otherwise freshFileCount closes it.
	 */
	private void fillContentView(String info){
		if (info != null && !info.isEmpty()) {
			oldContent = info;
			log_d("oldContent==>"+oldContent);

			// The title is put in front of the body in the editor, and oldContent keeps the same
			// combined text so it matches what the editor holds.
			if(  !TextUtils.isEmpty(title = tempInfo .getTitle())){
				tempEdit.setText(title + info);
				oldContent = title + info;
			}else{
				tempEdit.setText(info);
			}
			titleEdit.setText(tempInfo.getTitle());
			// Start type "4" is view-only, so the title cannot be edited and the body is also
			// shown in tempText.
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
				final String  url = NoteAttachmentUtils.getImagePath(img);
				log_d("imgUrl==>"+url);
				addImageView(url,img);
			}




			/**
			 * 自动载入音频
			 */
			final Pattern pattern2 = Pattern.compile("<audio src.*?</audio>");
			final Matcher matcher2 = pattern2.matcher(info);
			// Cleared first so that loading the content again does not duplicate entries.
			audioFiles.clear();
			while (matcher2.find()) {
				fileCount ++;
				final String audioPath =  matcher2.group();
				log_d("audioPath==>"+audioPath);
				final AudioInfo audioInfo = new AudioInfo(audioPath);
				// Offsets are positions in the backslash-stripped content, not in the editor text
				// that may have a title in front.
				audioInfo.setStartPosition(matcher2.start());
				audioInfo.setEndPosition(matcher2.end());
				audioFiles.add(audioInfo);
				// Audio comes from three kinds of source. A "note/" path is downloaded when it has
				// no duration. An http URL has its host prefix removed before download. Anything
				// else is a local path, inserted directly only if the file still exists.
				if(audioPath.indexOf("note/") >= 0){
					if(isNull(audioInfo .getDuration()) ){
						// Both single-quoted and double-quoted src forms are stripped, leaving the
						// bare path.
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


					// The two fixed host prefixes are removed, so recode_down receives a
					// server-relative path.
					voiceFileWebPathOld = voiceFileWebPath.replace("http://203.0.113.68/","").replace("http://203.0.113.66/","");

					recode_down(voiceFileWebPathOld );
				}else{
					if( isNull (audioInfo.getPath()) ){
						recode_mulit(audioInfo );
					}else{
						final File file = new File(audioInfo.getPath());
						if(file.exists()){
							// The insert is delayed 200 ms, and fileCount is decremented only when
							// it runs.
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
				mhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fileCount--;
						insertAttachmentFlileLayout(attachmentFileWebPath);
					}
				}, 200);

			}

			// Reaching zero here means no tag was found, since every counted item decrements only
			// later from a callback or delayed runnable.
			if(fileCount == 0){
				cancelProgressDialog();
				tempEdit.setVisibility(startType .equals("4")? View.GONE : View.VISIBLE);
				tempText.setVisibility(startType .equals("4")  ? View .VISIBLE : View.GONE);
			}

		}else{
			// With an empty body, only the title goes into the editor, and the title divider stays
			// hidden.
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
	 * A null or empty list returns early and keeps the current mUpPics. Otherwise the list is
	 * cleared first, so malformed JSON leaves it empty. A single bad entry is skipped without
	 * dropping the rest.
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
	 * Keys are "image0", "image1", ... in mUsePics order. An empty list gives "{}".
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
		showTime = tempInfo2.getDealTime();
		showTime();
	}

	private void hideSaveButton() {
		findViewById(R.id.save_note).setVisibility(View.GONE);
	}

	private void showSaveButton(){
		findViewById(R.id.save_note).setVisibility(View.VISIBLE);
	}

	private ArrayList<String> mPics;
	private ArrayList<UpImages> mUsePics;
	private ArrayList<UpImages> mUpPics;

	/**
	 * Runs its body at most once per detail load, because it resets isDetialStart.
	 */
	protected void freshFileCount(){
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

	private void showPopupMenu(){
		Intent intent2 = new Intent(mappContext,PhotosActivity.class);
		// Request code 100 is also the camera permission code. The two never clash, since
		// permission results arrive in onRequestPermissionsResult.
		intent2.putExtra("maxselnum", 9);
		startActivityForResult(intent2, 100);
		overridePendingTransition(R.anim.bottom_in,R.anim.none);
	}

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

		if(requestCode == 100) { /////拍照授权处理


			// An empty grantResults means the request was interrupted, so it is treated as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				gotocamera();
			} else {
				ToastUtil.showToast(mappContext, "您现在禁止了昂昂应用的拍照权限，请在安全设置中开启!");
			}
		}else if(requestCode==101){ //////录音授权处理


			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Request 101 retries the voice insert once recording permission is granted.
				insertVoice(tempEdit);
			} else {
				ToastUtil.showToast(mappContext, "您现在禁止了昂昂应用的录音权限，请在安全设置中开启!");
			}


		}else{//////其它授权处理
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);

		}
	}





	private void gotoalbum(){
		Intent intent2 = new Intent(mappContext,ImageSelActivity.class);
		intent2.putExtra("maxnum", 4);
		startActivityForResult(intent2, 1);
		overridePendingTransition(R.anim.bottom_in,R.anim.none);
	}

	private void gotocamera(){
		// The output path is also stored in preferences. camera() falls back to it when
		// imagePathByCamera is empty, for example after the activity is recreated.
		String imagename2 = ParamUtil.createFileName()+".png";
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String storagePath =  FileUtil.getFilesPath(this);
		imagePathByCamera = storagePath + imagename2;
		File storage = new File(storagePath);
		if(!storage.exists()){
			// mkdir creates only the last directory level.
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

		// Every result is passed here first, and the switch below still handles it.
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
				// A cancelled capture brings the keyboard back on the editor.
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

		case 4:
			// Only the presence of data is checked; resultCode is not.
			if (data != null) {
				dealAddFileInfor(data);
			}
			break;
		case 100:
			if(resultCode == RESULT_OK){
				doWhenPicDataback();
				boolean sendOrigin = data.getBooleanExtra("sendOrigin",false);
				ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
				dealImages(uris,sendOrigin);
			}
			break;
		case 120:
			// Request 120 returns from the write-settings screen. On API 23+, the brightness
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

	private void dealAddFileInfor(Intent data) {
		final FileTransferManager fileTransferManager = FileTransferManager.getInstance(mappContext);
		ArrayList<String> deleteFileUrl = new ArrayList<String>();
		attachmentFils.clear();

		String fileName = data.getStringExtra("fileName");
		String fileUrl = data.getStringExtra("fileObjectKey");
		long fileSize = data.getLongExtra("fileSize", 0);
		boolean isLocalFile = data.getBooleanExtra("isLocalFile",false);
		String filePath = data.getStringExtra("filePath");
		// For a local file, its path stands in for the remote object key.
		if (isLocalFile) {
			fileUrl = filePath;
		}
		int iconName =FileUtils.fileTypeImageId_round(fileName);

		final DdFileInfo ddFileInfo = new DdFileInfo(fileName,fileUrl,fileSize,iconName);
		attachmentFils.add(ddFileInfo);
		// Created so that setNetFileInfor can record the file fields on it.
		if(tempInfo == null){
			tempInfo = new NoteInfo();
		}

		setNetFileInfor(ddFileInfo);
		fileTransferManager.recordFiles(deleteFileUrl,getUser_2().getId());
	}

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
		// A null bitmap inserts nothing, but the file fields are still recorded.
		if(pBitmap!=null){
			insertIntoEditText(getBitmapMime(pBitmap, "file"));
		}


	}


	private void doWhenPicDataback(){
		// Delayed 500 ms so focus and the keyboard apply after the returning activity has closed.
		tempEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				tempEdit.requestFocus();
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
		}, 500);
	}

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
			// A file URI gives its encoded path directly, with percent escapes kept. Other schemes
			// are resolved through the MediaStore DATA column.
			if (uri.getScheme().startsWith("file")) {
				srcPath = uri.getEncodedPath();
			} else {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri,filePathColumn, null, null, null);  
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
				cursor.moveToFirst();
				srcPath = cursor.getString(columnIndex);
			}
			editImage(srcPath,sendOri);
		}
	}

	private void editImage(String srcpath, int size) {
		editImage(srcpath,false);
	}

	private void editImage(String srcpath, boolean sendOri) {
		// With sendOri, the original file is used. Otherwise a scaled copy from ImageUtils is
		// used.
		if(sendOri){
			tempPath = srcpath;
		}else{
			tempPath = ImageUtils.getScaledImage(mappContext, srcpath);
		}
		addPic(tempPath);
	}

	private void addPic(String imagePath){
		log_w("addPic  imagePath="+imagePath);
		if(mPics==null)mPics=new ArrayList<String>();
		mPics.add(imagePath);


		addImageView(imagePath,"");

	}



	private void freshLayoutImage(String imashowPath,UpImages uimage) {
		// Recorded in mUpPics before loading, so the list holds it even if the load never
		// completes.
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


			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only a completed load decrements fileCount.
				fileCount --;
				insertIntoEditText(getBitmapImageMime(loadedImage, imageUri),imagepath);
				// In view-only mode, the image also goes into the read-only text view.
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
	 * Like addImageView(String, String), but the inserted span carries url2 instead of the URI
	 * that was loaded.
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
}
