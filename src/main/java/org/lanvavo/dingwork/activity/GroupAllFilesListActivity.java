/*
 * Lists a work group's shared files and lets the user search, open, delete and upload them. The
 * file list is requested from the server under id 289; callBackForServerSucess fills allFilesList,
 * fills in sender nicknames from userList, and fillFilesList binds the adapter and broadcasts the
 * file count. Typing a search key runs SearchGroupFilesTask, which filters a copy of allFilesList
 * off the UI thread into searchFilesList; isSearchStatus decides which of the two lists a clicked
 * index refers to. A picked file is attached as a Rong group FileMessage, uploaded to OSS from the
 * attach callback, and then sent with its media URL; a long press can delete a file through
 * request 290. The requests read groupinfo and userList, so getExras must have run first.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.OssManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OSSFileMap;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.adapter.FileManagerRecyclerAdapter;
import org.lanvavo.dingwork.rongIM.utils.FileInfoEx;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class GroupAllFilesListActivity extends BaseCompatUIContorlActivity {
	/**
	 * Request code for the file picker; onActivityResult only acts on results that come back with
	 * this code.
	 */
	private int FILE_ADD = 100;
	/**
	 * Seven days in milliseconds (7 × 24 × 60 × 60 × 1000), added to the current time to set when
	 * a personal upload expires.
	 */
	private final long SEVEN_DAY_TIMES = 604800000;
	private TextView title;
	private ImageButton back;
	private ProgressBar progressbar;
	private Group groupinfo;
	private AlertDialog dlg;
	private ImageButton right;

	/**
	 * 所有文件列表，也就是不使用搜索时候看到的列表
	 */
	private ArrayList<FileInfoEx> allFilesList = new ArrayList<FileInfoEx>();
	/**
	 * 搜索文件时候使用
	 */
	private ArrayList<FileInfoEx> searchFilesList = new ArrayList<FileInfoEx>();
	/**
	 * File last clicked or long-pressed, set by setSelFile. Opening and deleting read it, and the
	 * success handler for request 290 removes it from both lists.
	 */
	private FileInfoEx selFile;
	private FileManagerRecyclerAdapter fileAdapter;
	private View sendstatuslay;
	private ImageView sendstatusimg;
	private TextView sendstatustxt;
	private Handler mHandler = new Handler();
	private View emptyLayoutView;
	private TextView emptyView;
	private ArrayList<NoteName> note_names;
	/**
	 * Group members from the intent. They supply sender nicknames for the list and the current
	 * user's admin flag; the server reply handler and the search task both loop over it, so it
	 * must not be null.
	 */
	private ArrayList<SimpleUser> userList;
	/**
	 * Only picks the title text in setListener.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupallfiles);
		// 获取所有群文件
		getGroupAllFiles();
		note_names = this.getApplicationContext().getnote_names();
		// 空关键字：只判断当前用户是否有删除权限
		new SearchGroupFilesTask().execute("");
	}

	/**
	 * 标志是否在搜索
	 */
	private boolean isSearchStatus = false;

	/**
	 * 当前用户是否为管理员，可删除任意文件
	 */
	private boolean fileCanDelete = false;

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		// Each file's sender id is matched against every member. The note nickname wins when it is
		// set; otherwise the plain nickname is used. For example, a member with note "Li" and
		// nickname "Lee" shows as "Li". When two members share an id, the last match wins.
		case 289: // 获取群文件列表
			doWhenDataBack();
			MResult<FileInfoEx> infoexs = (MResult<FileInfoEx>) result;
			allFilesList.clear();
			allFilesList.addAll(infoexs.getObjects());
			for (FileInfoEx f : allFilesList) {
				for (SimpleUser sm : userList) {
					if (f.getUserId().equals(sm.getClient_id())) {
						f.setNickname(isNull(sm.getnote_nickname())?sm.getNickname():sm.getnote_nickname()
								);
					}
				}
			}
			fillFilesList();
			break;
		// The list removals use equals on selFile, so the row that was long-pressed disappears
		// without a new list request.
		case 290: // 删除群文件
			progressbar.setVisibility(View.GONE);
			allFilesList.remove(selFile);
			searchFilesList.remove(selFile);
			fileAdapter.notifyDataSetChanged();
			break;
		default:
			// A successful delete removes selFile from allFilesList and searchFilesList.
			break;
		}

	}

	/**
	 * The first reply creates the adapter bound to allFilesList. Later replies keep the adapter
	 * and either rerun the current search against the new data or rebind allFilesList. The search
	 * bar is hidden while there are no files, and the count is broadcast on every call.
	 */
	private void fillFilesList() {
		if (null == fileAdapter) {
			fileAdapter = new FileManagerRecyclerAdapter(this, itemClicklistener, itemLongClickListener);
			// 在文件列表显示时不显示栏右下角的小选中符号
			fileAdapter.setHideSelImg(true);
			fileAdapter.setFilesList(allFilesList);
			fileAdapter.setnote_names(note_names);
			mRecyclerView.setAdapter(fileAdapter);
		} else {
			fileAdapter.setnote_names(note_names);
			if (isSearchStatus) {
				// The search result was built from a copy of the old list, so it is rebuilt from
				// the refreshed one.
				new SearchGroupFilesTask().execute(exittxt.getText().toString());
			} else {
				fileAdapter.setFilesList(allFilesList);
			}
			fileAdapter.notifyDataSetChanged();
		}

		if (allFilesList.isEmpty()) {
			hideSearchlayout();
		} else {
			showSearchlayout();
		}
		//发送群文件数
		send_depart_num();
	}

	/**
	 * Sends the file count together with the group id through the local broadcast manager, so only
	 * receivers in this app process get it.
	 */
	private void send_depart_num() {
		Intent mintent=new Intent();
		mintent.setAction("org.lanvavo.dingwork.company.filenum");
		mintent.putExtra("num", (null == allFilesList) ? 0 : allFilesList.size());
		mintent.putExtra("workgroup_id", groupinfo.getGroup_id());
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				mintent);
	}

	/**
	 * On failure the list is left as it was; only the refresh and progress indicators are cleared.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 289:
			doWhenDataBack();
			break;
		case 290:
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the pull-to-refresh animation and hides the progress bar, so either server outcome
	 * leaves the list usable.
	 */
	private void doWhenDataBack() {
		mRecyclerView.refreshSuccess();
		progressbar.setVisibility(View.GONE);
	}

	private void doWhenDataRequst() {
		progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView = findViewById(R.id.empty_layout);
		// The recycler view shows this layout whenever the list is empty; doWhenSearchDataChange
		// switches it for a "no search result" text while a key is typed.
		mRecyclerView.setEmptyView(emptyLayoutView);
		// 发送文件状态条
		sendstatuslay = findViewById(R.id.sendstatuslay);
		sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
		sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);

	}

	@Override
	protected void getExras() {
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		userList = mIntent.getParcelableArrayListExtra("groupmembers");
		type=mIntent.getIntExtra("type", 0);//0团队文件，1部门文件，2企业文件
	}

	@Override
	protected void setListener() {
		if(type==2){
			title.setText("企业文件");
		}else if(type==1){
			title.setText("部门文件");
		}else{
			title.setText("团队文件");
		}
		hideTopTextShowEdit();
		hideSearchlayout();
		right.setImageResource(R.drawable.chat_add);
		mRecyclerView.setLoadingMoreEnabled(false);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenGroupAddFileBtnClick();
			}
		});

		final LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		// Pull-to-refresh asks the server for the whole list again. Loading more is switched off,
		// and onLoadMore just ends at once.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			public void onRefresh() {
				getGroupAllFiles();
			}

			public void onLoadMore() {
				mRecyclerView.loadmoreComplete();
			}
		});
		mRecyclerView.setLoadingMoreEnabled(false);
		exittxt.addTextChangedListener(watcher);

	}

	 /**
	  * The row position is read from the view's R.id.index tag, so every item view must carry it.
	  */
	 View.OnClickListener itemClicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			doWhenFileItemClick(v,(Integer)v.getTag(R.id.index));
			
		}
	};

	private void doWhenFileItemClick(View v, int index) {
		setSelFile(index);
		gotoFileInfoActivity();
	}

	/**
	 * The download address is a fixed prefix plus the file's web path; the file name, size and
	 * current user id are passed along for the info screen.
	 */
	private void gotoFileInfoActivity() {

		FileTransferManager.openFileInfo(this, "https://oss-bucket.example/"+selFile.getWebPath(), null,
				selFile.getFileName(), selFile.getFileSize(), null, getCurrentUser().getId());
		
	}

	/**
	 * The index is a position in whatever list the adapter shows, so it has to be read from the
	 * same list.
	 */
	private void setSelFile(int index) {
		if (isSearchStatus) 
			// 搜索状态下直接返回搜索结果列表
			selFile = searchFilesList.get(index);
		else 
			selFile = allFilesList.get(index);
	}

	View.OnLongClickListener itemLongClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			return doWhenFileItemLongClick(v,(Integer)v.getTag(R.id.index));
		}
	}; 

	/**
	 * 管理员或文件上传者可删除文件，否则提示用户没有权限删除
	 */
	private boolean doWhenFileItemLongClick(View v, int index) {
		setSelFile(index);
		// Admins may delete any file; other users may delete only files whose uploader id equals
		// theirs. The method returns true either way, so the long press is always consumed.
		if (fileCanDelete|| selFile.getUserId().equals(getCurrentUser().getId())) {
			listdialog_file();
		}else{
			showAskDialog("没有权限删除该文件");
		}
		return true;
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String searchKey = s.toString();
			doWhenSearchDataChange(searchKey);
		}
	};

	/**
	 * An empty key leaves search mode and rebinds the full list. A non-empty key starts a search
	 * only when there are files; with no files, typing "a" sets the search flag but runs no task.
	 */
	private void doWhenSearchDataChange(String searchKey) {
		isSearchStatus = !searchKey.isEmpty();
		if (searchKey.isEmpty()) {
			mRecyclerView.setEmptyView(emptyLayoutView);
			emptyView.setVisibility(View.GONE);
			fileAdapter.setFilesList(allFilesList);
			fileAdapter.notifyDataSetChanged();
		} else {
			// 搜索状态，搜索结果为空，显示 无搜索内容
			if (!allFilesList.isEmpty()) {
				emptyView.setText(R.string.nosearch_content);
				mRecyclerView.setEmptyView(emptyView);
				emptyLayoutView.setVisibility(View.GONE);
				new SearchGroupFilesTask().execute(searchKey);
			}
		}
	}

	/**
	 * Runs with an empty key to work out delete rights, or with a key to filter files. The copy is
	 * taken in onPreExecute on the UI thread, so the background loop never walks allFilesList
	 * while a server reply is changing it.
	 */
	private class SearchGroupFilesTask extends AsyncTask<String, Void, Void> {
		private ArrayList<FileInfoEx> snapshot;
		private ArrayList<FileInfoEx> found;

		@Override
		protected void onPreExecute() {
			snapshot = new ArrayList<FileInfoEx>(allFilesList);
		}

		@Override
		protected Void doInBackground(String... params) {
			String searchKey = params[0];
			// Finds the current user among the members and grants delete rights when their admin
			// flag is above zero. It stops at the first match; with no match, fileCanDelete keeps
			// its old value.
			if (searchKey.isEmpty()) {
				for (SimpleUser sm : userList) {
					if(sm.getClient_id().equals(getCurrentUser().getId())==true){
						fileCanDelete=sm.getadmin_flag()>0?true:false;
						break;
					}
				}
				return null;
			}
			found = new ArrayList<FileInfoEx>();
			String userId = getCurrentUser().getId();
			// A file matches when the key is a case-sensitive substring of its name or sender id,
			// or of the sender's nickname or note nickname from the local user database. For
			// example, "rep" matches "report.pdf". When no user record is found, only the name and
			// id are compared.
			for (FileInfoEx fileInfoEx : snapshot) {
				String sendId = fileInfoEx.getUserId();
				AllUserDBClient client = AllUserDBClient.get(mContext, userId);
				OneUser user = client.getOnesUer(userId, sendId);

				boolean isContained = fileInfoEx.getFileName().contains(searchKey) || fileInfoEx.getUserId().contains(searchKey)
						|| (user != null && (user.getNickname().contains(searchKey) || user.getnote_nickname().contains(searchKey)));
				// 如果文件名或者发送者的备注部分，名称，id含有搜索关键字，那么将这个文件添加到搜索列表
				if (isContained) {
					found.add(fileInfoEx);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// found stays null for an empty key, so searchFilesList keeps its earlier contents in
			// that case.
			if (found != null) {
				searchFilesList.clear();
				searchFilesList.addAll(found);
			}
			if (fileAdapter != null) {
				fileAdapter.setFilesList(searchFilesList);
				fileAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Opens the file picker with the FILE_ADD request code; the chosen files come back in
	 * onActivityResult.
	 */
	private void doWhenGroupAddFileBtnClick() {
		FileTransferManager.startFileManager(mContext, FILE_ADD, getCurrentUser().getId(), 20971520L, 20);
	}

	/**
	 * Returns the first regular file in the directory's listing order, or null. Subfolders whose
	 * path contains ".thumnail" are not descended into.
	 */
	private File getFile(String path) { // 遍历文件夹得到文件对象

		File[] files = new File(path).listFiles(); // listFiles()函数把文件夹上的文件列出来

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				return f;
			} else {
				if (!f.getAbsolutePath().contains(".thumnail")) {
					getFile(f.getAbsolutePath());
				}
			}
		}

		return null;
	}

	/**
	 * The progress bar is shown before either request goes out, and callAfterDataBack hides it
	 * again.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 289:
			doWhenDataRequst();
			break;
		case 290:
			progressbar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 289:
			doWhenDataBack();
			break;
		case 290:
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard that the search field may have opened.
	 */
	@Override
	public void finish() {
		super.finish();
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each selected file becomes its own group FileMessage, sent through sendMediaMessage one
		// after another.
		if (requestCode == FILE_ADD && data != null) {
			ArrayList<DdFileInfo> listInfos = data.getParcelableArrayListExtra("sendSelectedFiles");
			FileTransferManager ft= FileTransferManager.getInstance(mappContext);
			ArrayList<String>list=new ArrayList<String>();
			if (listInfos != null && listInfos.size() > 0) {
				for (DdFileInfo file : listInfos) {
					// The URI is built from getName(), which holds the file's full path as the picker
					// hands it back. The upload later reads the path back
					// through getLocalPath().getPath().
					FileMessage fileMessage = FileMessage.obtain(
							Uri.parse("file://" + file.getName()));
					if (fileMessage != null) {
						// The type is left empty here; it is set to the file extension once the
						// OSS upload succeeds.
						fileMessage.setType("");
						Message myMessage = Message.obtain(groupinfo.getGroup_id(), Conversation.ConversationType.GROUP,
								fileMessage);
						String pushContent = null;
						String pushData = null;
						sendMediaMessage(myMessage, pushContent, pushData);

					}
				
				}
				ft.recordFiles(list,getCurrentUser().getId());
			}
		}
	}

	/**
	 * 获取群文件列表
	 */
	private void getGroupAllFiles() {
		// Request 289 carries the token and group id. Each JSON item is parsed into a FileInfoEx,
		// and the reply comes back to the server callbacks under the same id.
		String url = addSysWebService("system_service.php?action=get_all_objects_list");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		getDataFromServer(new HttpRequest(289, url, map) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<FileInfoEx>(json) {

					@Override
					public FileInfoEx parse(JSONObject json) throws DataParseException {
						return new FileInfoEx(json);
					}
				};
			}
		});
	}

	/**
	 * 先将文件上传到OSS，成功后再通过融云发送文件消息
	 */
	private void sendMediaMessage(final Message message, String pushContent, String pushData) {
		// The status bar shows "sending" before the message filter runs.
		setSendingStatus("sending");

		// A send listener may replace the message or return null; with null, nothing is uploaded
		// or sent.
		Message newMessage = filterSendMessage(message);
		if (newMessage != null) {
			setMessageAttachedUserInfo(newMessage.getContent());

			// One progress event object is reused and posted again for every upload progress step.
			final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
			result.t = new Event.OnReceiveMessageProgressEvent();
			IRongCallback.ISendMediaMessageCallbackWithUploader sendCallback = new IRongCallback.ISendMediaMessageCallbackWithUploader() {

				// Rong calls this once the message is stored. The real upload to OSS happens here,
				// and the finished media message is then sent from the OSS success callback.
				@Override
				public void onAttached(final Message message, final IRongCallback.MediaMessageUploader uploader) {
					message.setSentStatus(Message.SentStatus.SENDING);
					RongContext.getInstance().getEventBus().post(message);
					Log.w("FileInputProviderEx", "onAttached  pid =" + Thread.currentThread().getName());
					String sendId = message.getSenderUserId();
					final String currentId = sendId;
					String timeTag = BaseUtil.getnowdaytimestrForOss();
					String ext = "";
					String fileName = "";
					if (message.getContent() instanceof FileMessage) {
						String path = ((FileMessage) message.getContent()).getLocalPath().getPath();
						// The extension keeps its dot and the name is the part after the last
						// slash. For "/sdcard/a/report.pdf" this gives ".pdf" and "report.pdf"; a
						// path with no dot after the first character gets no extension.
						int subIndex = path.lastIndexOf(".");
						if (subIndex > 0)
							ext = path.substring(subIndex);
						int slash = path.lastIndexOf("/");
						if (slash > 0) {
							fileName = path.substring(slash + 1);
						}
						String uploadPath;
						Map<String, String> callbackParam = null;
						Map<String, String> customParam = null;
						ObjectMetadata meta = null;
						if (message.getConversationType() == Conversation.ConversationType.GROUP) {
							String targetId = message.getTargetId();
							// Group uploads go to "workgroup_file/<group id>/" plus the time tag,
							// 18 random characters, "_" and the sender id, then the extension. The
							// OSS server callback fills the ${...} placeholders, and the x: values
							// come from customParam.
							uploadPath = "workgroup_file/" + targetId + "/" + timeTag + BaseUtil.getRandomString(18) + "_" + currentId
									+ ext;
							// callbackParam 从prefence中获取
							String callbackStr = PreferenceUtil.getString2(mappContext, "upload_callbackstr");
							callbackParam = new HashMap<String, String>();
							callbackParam.put("callbackUrl", callbackStr);
							callbackParam
							.put("callbackBody",
									"bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");
							customParam = new HashMap<String, String>();
							customParam.put("x:uid", currentId);
							customParam.put("x:workgroup_id", targetId);
							customParam.put("x:file_name", fileName);
							meta=null;
						} else {
							// Files outside groups go under "user_file/", get a seven-day
							// expiration and have no server callback.
							uploadPath = "user_file/" + timeTag + BaseUtil.getRandomString(18) + "_" + currentId + ext;
							// 个人文件七天后过期
							meta = new ObjectMetadata();
							Date date = new Date();
							Date newdate=new Date();
							newdate.setTime(date.getTime() + SEVEN_DAY_TIMES);
							meta.setExpirationTime(newdate);
							callbackParam = null;
							customParam = null;
						}
						// Marks the message as uploading in preferences. Both the success and the
						// failure paths remove the flag again.
						PreferenceUtil.putBoolean2(mContext,"uploading_" + message.getMessageId(),true);

						OssManager.getInstance(mContext).asyncUploadWithOptions(
								path, uploadPath, callbackParam, customParam,
								new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
							@Override
							public void onSuccess(PutObjectRequest request,
									PutObjectResult result) {
								// The object key is turned into the media URL. The type is the
								// extension without its dot, so "report.pdf" gives "pdf", unlike
								// the dotted extension in the upload path.
								String obj=request.getObjectKey();
								Uri url=OssManager.getObjectUri(obj);
								FileMessage fileMessage = (FileMessage) message.getContent();
								String name = fileMessage.getName();
								String ext = "";
								int dotIndex = name.lastIndexOf(".");
								if (dotIndex > 0) {
									ext = name.substring(dotIndex + 1);
								}
								fileMessage.setMediaUrl(url);
								fileMessage.setType(ext);

								// The message is sent again with its media URL. Once that
								// succeeds, the file list is requested again so the new file shows
								// up.
								RongIMClient.getInstance().sendMediaMessage(message, null,null,
										new IRongCallback.ISendMediaMessageCallback() {
									@Override
									public void onSuccess(Message message1) {
										filterSentMessage(message1, null);
										setSendingStatus("success");
										getGroupAllFiles();
									}

									@Override
									public void onError(Message message1,
											RongIMClient.ErrorCode e) {
										setSendingStatus("fail");
									}

									@Override
									public void onAttached(Message message1) {
									}

									@Override
									public void onProgress(Message message1,int progress) {
									}

									@Override
									public void onCanceled(
											Message message1) {
									}
								});

								// The flag is cleared as soon as the second send has been started,
								// without waiting for its result.
								PreferenceUtil.removeValue(LitePalApplication.getContext(),"uploading_" + message.getMessageId());
								Log.w("FileInputProviderEx",
										"ossManager.putFileAsync onSuccess");

								// 存入文件发送记录表
								if (message.getContent() instanceof FileMessage){
									FileMessage file = (FileMessage) message.getContent();
									String file_path = file.getLocalPath().getPath();
									String webpath = OssManager.getObjectUrl(obj);
									String md5="";
									try {
										md5 = BinaryUtil.calculateBase64Md5(file_path);
									} catch (Exception e) {
									}
									OSSFileMap record = new OSSFileMap();
									record.setLocal_path(file_path);
									record.setFile_md5(md5);
									record.setOss_path(webpath);
									record.setType(0);
									record.setSender_name(groupinfo.getNickname());
									record.setUpload_time(System.currentTimeMillis());
									record.setFile_size(file.getSize());
									record.setFile_name(file.getName());
									record.save();
								}
								Log.w("FileInputProviderEx","ossManager.putFileAsync onSuccess  222");
							}

							@Override
							public void onFailure(PutObjectRequest request,
									ClientException clientException,
									ServiceException serviceException) {
								// Reports the failure to the Rong uploader so it can mark the
								// message, and shows the failure bar.
								uploader.error();
								setSendingStatus("fail");
								PreferenceUtil.removeValue(LitePalApplication.getContext(),"uploading_" + message.getMessageId());
							}
						}, new OSSProgressCallback<PutObjectRequest>() {

							@Override
							public void onProgress(PutObjectRequest arg0,
									long currentSize, long totalSize) {
								if (result.t != null) {
									// The percentage is a whole number. For example, 512000 of
									// 2048000 bytes gives 25.
									int progress = (int) (currentSize * 100 / totalSize);
									((Event.OnReceiveMessageProgressEvent) result.t).setMessage(message);
									((Event.OnReceiveMessageProgressEvent) result.t).setProgress(progress);
									RongContext.getInstance().getEventBus().post(result.t);
								}
							}
						}, meta);
					}
				}

				@Override
				public void onSuccess(Message message) {

				}

				@Override
				public void onProgress(Message message, int progress) {

				}

				// Marks the message failed both in memory and in Rong's store, then lets
				// filterSentMessage add the notices.
				@Override
				public void onError(Message message, RongIMClient.ErrorCode errorCode) {
					message.setSentStatus(Message.SentStatus.FAILED);
					RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
					filterSentMessage(message, errorCode);
				}

				@Override
				public void onCanceled(Message message) {

				}
			};

			RongIMClient.getInstance().sendMediaMessage(newMessage, pushContent, pushData, sendCallback);

		}

	}

	// 过滤发送消息
	private Message filterSendMessage(Message message) {
		// Without a registered listener, the message is sent unchanged.
		if (RongContext.getInstance().getOnSendMessageListener() != null) {
			return RongContext.getInstance().getOnSendMessageListener().onSend(message);
		}
		return message;
	}

	// 过滤已发送消息，发送失败时插入提示消息
	private void filterSentMessage(final Message message, RongIMClient.ErrorCode errorCode) {
		RongIM.OnSendMessageListener sendMessageListener = RongContext.getInstance().getOnSendMessageListener();
		boolean isFilterdMessage = false;
		InformationNotificationMessage informationNotificationMessage = null;

		if (sendMessageListener != null) {
			RongIM.SentMessageErrorCode sentMessageErrorCode = null;
			if (errorCode != null) {
				sentMessageErrorCode = RongIM.SentMessageErrorCode.setValue(errorCode.getValue());
				isFilterdMessage = RongContext.getInstance().getOnSendMessageListener().onSent(message, sentMessageErrorCode);
			} else {
				isFilterdMessage = RongContext.getInstance().getOnSendMessageListener().onSent(message, sentMessageErrorCode);
			}
		}

		if (errorCode != null && !isFilterdMessage) {
			if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION) || errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)
					|| errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)
					|| errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)
					|| errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)
					|| errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)
					|| errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
				if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
					informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_discussion));
				} else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
					informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_group));
				} else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
					informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_chatroom));
				} else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
					informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_rejected_by_blacklist_prompt));
				} else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
					informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_forbidden_to_talk));
				} else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
					informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_forbidden_in_chatroom));
				} else if (errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
					informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_kicked_from_chatroom));
				}

				RongIM.getInstance().insertMessage(message.getConversationType(), message.getTargetId(), "rong", informationNotificationMessage,
						new RongIMClient.ResultCallback<Message>() {
					@Override
					public void onSuccess(Message message) { }

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) { }
				});
			}
			MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
			// 只有需要持久化的消息才通知界面
			if (messageTag != null && (messageTag.flag() & 1) == 1) {
				final Message msg = message;
				RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(msg, errorCode));
			}
		} else if (message != null) {
			MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
			if (messageTag != null && (messageTag.flag() & 1) == 1) {
				RongContext.getInstance().getEventBus().post(message);
			}
		}
	}

	// 需要时给消息附带当前用户信息
	private MessageContent setMessageAttachedUserInfo(MessageContent content) {
		if (!RongContext.getInstance().getUserInfoAttachedState()) {
			return content;
		}

		if (content.getUserInfo() == null) {
			String userId = RongIM.getInstance().getCurrentUserId();
			UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
			if (userInfo == null) {
				userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
			}
			if (userInfo != null) {
				content.setUserInfo(userInfo);
				return content;
			}
		}

		return content;
	}

	/**
	 * Shows a one-item dialog. Its only entry, "删除", starts the delete request and then closes the
	 * dialog.
	 */
	private void listdialog_file() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		View item2devide = (View) window.findViewById(R.id.item2_devide);
		item2devide.setVisibility(View.GONE);
		item1.setText("删除");
		item2.setVisibility(View.GONE);
		title.setText(R.string.attach_file);
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenFileDeleteClick();
				dlg.dismiss();
			}
		});

	}

	/**
	 * 群文件删除
	 */
	private void doWhenFileDeleteClick() {
		// Request 290 names the file by its web path, and its success handler removes selFile
		// locally.
		String url = addSysWebService("system_service.php?action=remove_workgroup_file");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		map.put("file_url", selFile.getWebPath());
		getDataFromServer(new HttpRequest(290, url, map) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});

	}

	/**
	 * Only "fail", "sending" and "success" show the bar; any other value hides it. "success"
	 * schedules runnable to hide it after 1500 ms.
	 */
	private void setSendingStatus(String type) {

		// fail sending success
		if ("fail".equals(type)) {
			sendstatuslay.setBackgroundColor(-21075);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("上传失败");
		} else if ("sending".equals(type)) {
			sendstatuslay.setBackgroundColor(-27888);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setVisibility(View.GONE);
			sendstatustxt.setText("上传文件...");
		} else if ("success".equals(type)) {
			sendstatuslay.setBackgroundColor(-15551084);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("上传成功");
			mHandler.postDelayed(runnable, 1500);
		} else {
			sendstatuslay.setVisibility(View.GONE);
		}
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The empty string falls through to the branch that hides the status bar.
			setSendingStatus("");
		}
	};

	@Override
	public void showAskDialog(String msg) {
		// Reuses the dlg field, so it points to whichever dialog was opened last; the single OK
		// button closes it.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok);
		TextView dialog_msg = (TextView) window.findViewById(R.id.msg);
		dialog_msg.setText(msg);
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
