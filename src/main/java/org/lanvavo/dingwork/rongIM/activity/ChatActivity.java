/*
 * Runs one chat conversation, whose target id and conversation type come from the launching
 * intent's data URI. It embeds a ConversationExFragment and surrounds it with a title bar, a group
 * announcement strip, real-time location sharing, and forwarding or saving of file messages.
 * onCreate reads the URI, decides whether a private peer is a stranger, picks the input extension
 * module, then either attaches the fragment at once or first reconnects the IM client through
 * isPushMessage. Local broadcasts go through handleEvent, and server calls go out through
 * getDataFromServer with numeric request ids that the callBefore/callAfter/callBack overrides
 * switch on. The fields fileName, fileSize, fileObjectKey, isFowfordFile and forwordMessage carry
 * state from onActivityResult to the asynchronous reply of request 495.
 */
package org.lanvavo.dingwork.rongIM.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.filemanager.OssManager;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.RealTimeLocationConstant.RealTimeLocationStatus;
import io.rong.imlib.location.RealTimeLocationType;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.CompanyMemberActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.GroupMemberActivity;
import org.lanvavo.dingwork.activity.GroupMemberSelActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.LoginActivity;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.activity.SendTaskActivityNew;
import org.lanvavo.dingwork.approve.activity.ApprovalTypeFlowPathListActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.ding_cloud_disk.activity.UploadDiskCatalogActivity;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.GroupFilesSize;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OSSFileMap;
import org.lanvavo.dingwork.entity.RongPushInfo;
import org.lanvavo.dingwork.entity.RongToken;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.mediaaccount.entity.TransmitMessage;
import org.lanvavo.dingwork.messagearrive.ArriveMessageHandleUtil;
import org.lanvavo.dingwork.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.dingwork.rongIM.RongCloudEvent;
import org.lanvavo.dingwork.rongIM.fragment.ConversationExFragment;
import org.lanvavo.dingwork.rongIM.model.DingExtensionModule;
import org.lanvavo.dingwork.rongIM.model.DingNoFriendModule;
import org.lanvavo.dingwork.rongIM.model.DingpanOauthModel;
import org.lanvavo.dingwork.rongIM.model.EventBusDingFile;
import org.lanvavo.dingwork.rongIM.model.EventBusGetApprove;
import org.lanvavo.dingwork.rongIM.model.RongEvent;
import org.lanvavo.dingwork.rongIM.widget.LoadingDialog;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerResultMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveInputProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.ArriveMessageContentEx;
import org.lanvavo.dingwork.rongIM.widget.provider.EnterpriseContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.FileInputProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.MediaCreatorSetContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.SignRemindMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.SpanablePopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Implements RealTimeLocationListener so that the IM client calls onStatusChange,
 * onReceiveLocation and the participant callbacks once setRealTime has registered this activity
 * for the current conversation.
 */
public class ChatActivity extends BaseFragmentActivity implements RongIMClient.RealTimeLocationListener {

	/**
	 * Request code for GroupMemberSelActivity, which the mention listener starts; its result is
	 * turned into a mention in onActivityResult.
	 */
	public static final int REQUEST_CODE_ATUSER = 100;
	/**
	 * Request code whose result codes 1 to 8 in onActivityResult pick the chosen message action:
	 * copy, delete, forward, task, recall, arrive-message, save file, or forward file.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 33;
	/**
	 * Request code for SelOneActivity; its result carries the chosen group or user and the content
	 * to forward.
	 */
	public static final int CHAT_MESSAGE_FORWARD = 32;
	/**
	 * Created once by enterFragment and null until then; handlers that touch it either check for
	 * null or run only after the fragment exists.
	 */
	private ConversationExFragment fragment;
	private ImageButton mbackbtn,mrightinfobtn,mMemberbtn;
	private String mTargetId;
	private TextView mtext_title;
	private android.content.IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by doWhenBeremovedGroup; while true, both title buttons show a toast instead of
	 * navigating, and onDestroy deletes this group's messages and conversation.
	 */
	private boolean isRemoved;
	private RelativeLayout mRealTimeBar;
	private LoadingDialog mDialog;
	private Handler mHandler;
	/**
	 * 融云的会话模式
	 */
	private ConversationType mConversationType;
	/**
	 * Taken from the targetIds query parameter; when non-empty, enterSettingActivity reads the
	 * target id back from the first attached fragment.
	 */
	private String mTargetIds;
	private String title;
	private String mEditText;
	/**
	 * Raw from query parameter; onCreate parses it into integer, and enterFragment passes the raw
	 * string to the fragment.
	 */
	private String from;
	/**
	 * Parsed from from, falling back to 3 when it is not a number; group chats force it to
	 * TYPE_GROUP, and private chats keep it only when it is already TYPE_GROUP, otherwise it
	 * becomes 3.
	 */
	Integer integer;
	private GroupListDBClient mGroupClient;
	/**
	 * These three values are compared with Group.getGroup_type() results; handleEvent also checks
	 * the literal 2, the same value as TYPE_COMPANY.
	 */
	public final int TYPE_GROUP = 0;
	public final int TYPE_DEPARTMENT = 1;
	public final int TYPE_COMPANY = 2;
	public int startType = TYPE_GROUP;
	/**
	 * Type of the local group row for mTargetId; it stays 0 (TYPE_GROUP) when no row matches,
	 * which decides the branches in gotohomepage and gotomemberlist and the department-only plugin
	 * removal.
	 */
	int group_type = 0;
	/**
	 * True only for a private chat whose target is found in neither the friends table nor the
	 * current user's all-users table; it selects the no-friend extension module, hides the info
	 * button and is passed to the fragment.
	 */
	boolean notfriends = false;
	private SpanablePopupMenu mSpanPopupMenu;
	/**
	 * 系统中收藏文件相关信息
	 */
	private String fileObjectKey;
	private String fileName;
	private long fileSize;

	private String TAG = ChatActivity.class.getSimpleName();

	private final String TextTypingTitle = "对方正在输入...";
	private final String VoiceTypingTitle = "对方正在讲话...";
	public static final int SET_TARGETID_TITLE = 0;
	public static final int SET_TEXT_TYPING_TITLE = 1;
	public static final int SET_VOICE_TYPING_TITLE = 2;

	private boolean isDiscussion = false;

	/**
	 * Set when the conversation was opened from a push; onKeyDown then finishes on any key, and
	 * onBackPressed opens FirstPageActivity before finishing.
	 */
	private boolean isFromPush = false;

	/**
	 * Makes the onResume work run only on the first resume of this instance.
	 */
	private boolean hasresumed=false;
	
	/**
	 * The announcement currently shown in the strip; a gg.read broadcast hides the strip only when
	 * its id matches this one.
	 */
	private GongGao showgg;
	private GongGaoDBClient gonggaodb;
    private View gonggaolay;
    private TextView gg_title,gg_content;
	public static final int REQUEST_CODE_ARRIVE_RECHARGE = 0xCA;
	/**
	 * Builds the screen in a set order: views and listeners first, then the URI fields (an early
	 * return if the intent has no data), stranger detection and extension module, fragment attach
	 * or reconnect, receivers, group or private setup, title, shared-file sending, notification
	 * cleanup and user-info fallback. The title and module steps read notfriends, so they must
	 * stay after the stranger check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_rong);
		ArriveMessageHandleUtil.getInstance().clearArriveList();
		mbackbtn = (ImageButton) findViewById(R.id.button_title_left);
		mrightinfobtn = (ImageButton) findViewById(R.id.button_title_right);
		mMemberbtn = (ImageButton) findViewById(R.id.button_title_right2);
		mtext_title = (TextView) findViewById(R.id.text_title);
		gonggaolay = (View)findViewById(R.id.gonggaolay);
		gg_title = (TextView)findViewById(R.id.gg_title);
		gg_content = (TextView)findViewById(R.id.gg_content);
		mbackbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mrightinfobtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRemoved) {
					showRemovedTips();
				} else {
					gotohomepage();
				}
			}
		});

		mMemberbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRemoved) {
					showRemovedTips();
				} else {
					gotomemberlist();
				}
			}
		});
		// The member button starts hidden, and setActionBarTitle makes it visible only for group
		// conversations.
		mMemberbtn.setVisibility(View.INVISIBLE);
		
		mDialog = new LoadingDialog(ChatActivity.this);

		Intent intent = getIntent();
		// Without a data URI nothing after this runs: no target id, no conversation type, no
		// fragment and no receivers.
		if (intent == null || intent.getData() == null ) {
			return;
		}
		mTargetId = intent.getData().getQueryParameter("targetId");
		// The type comes from the URI's last path segment in upper case, so a URI ending in
		// /conversation/group?targetId=88 gives GROUP; a segment matching no enum constant makes
		// valueOf throw IllegalArgumentException.
		mConversationType = ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
		title = intent.getData().getQueryParameter("title");
		from = intent.getData().getQueryParameter("from");
		try{
			// For example, from=1 gives 1, while a missing or non-numeric from such as "abc" gives
			// 3 through the catch below.
			integer = Integer.valueOf(from);
		}catch (NumberFormatException e){
			integer = 3;
		}
		if (mConversationType.equals(ConversationType.PRIVATE)) {
			// Stranger check: the friends table is consulted first and the all-users table only
			// when that misses, so notfriends is set only when both lookups return null.
			SimpleUser frienduser  = PersionDBClient.get(mappContext).getuserbyuid(mTargetId);
			if (frienduser == null) {
				AllUserDBClient db = AllUserDBClient.get(mappContext,getCurrentUser().getId());
				OneUser user = db.getOnesUer(getCurrentUser().getId(), mTargetId);
				if (user == null) {
					notfriends = true;
				}
			}
			// Called only for private chats and after notfriends is known, because the module it
			// registers depends on that flag.
			setExtensionModule();
		}
		mTargetIds = intent.getData().getQueryParameter("targetIds");
		// Decides whether the fragment is attached now or after a reconnect; see isPushMessage.
		isPushMessage(intent);
		
		setRealTime();
		
		// The Rong event bus is registered only when the runtime class is exactly ChatActivity,
		// which is the same test onDestroy uses before unregistering, so registration and release
		// stay paired.
		if ("ChatActivity".equals(this.getClass().getSimpleName())) {
			EventBus.getDefault().register(this);
		}
		mGroupClient = GroupListDBClient.get(mappContext);
		// Looked up for every conversation type; when no row matches, group_type keeps its default
		// of 0.
		Group group = mGroupClient.select(mTargetId, getCurrentUser().getId());
		if (group != null) {
			group_type = group.getGroup_type();
		}
		mFilter = new IntentFilter("org.lanvavo.dingwork.atuser");
		mFilter.addAction("org.lanvavo.dingwork.chat.spanclick");
		mFilter.addAction("org.lanvavo.dingwork.gg.read");
		mFilter.addAction("org.lanvavo.dingwork.removegroup");
		mFilter.addAction("org.lanvavo.dingwork.filedownload.success");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Every action in mFilter is delivered to handleEvent; the receiver is unregistered in
		// onDestroy.
		broadcastManager.registerReceiver(mReceiver, mFilter);

		if (mConversationType.equals(ConversationType.GROUP)) {
			integer = TYPE_GROUP;
			RongCloudEvent.getInstance().setCurrentFrom(integer);
			String myuid = getCurrentUser().getId();
			gonggaodb =GongGaoDBClient.get(mappContext,myuid);
			ArrayList<GongGao> list = gonggaodb.selectbygroup(myuid,mTargetId);
			if (list != null && list.size() > 0) {
				// The last element of the list is taken as the latest announcement; the strip
				// shows it only when its is_read value is "0", and otherwise stays hidden.
				GongGao gongGao = list.get(list.size()-1);
				if (gongGao.getis_read().equals("0")) {
					set_gg_lay(gongGao,true);
				}else{
					set_gg_lay(gongGao,false);
				}
			}else{
				set_gg_lay(null,false);
			}

			// 根据缓存的工作组文件总大小决定是否从服务器刷新
			String lastInfoKey = "groupsize_" + mTargetId;
			// With G the cached size: G at or above 2000000000 refreshes on every open; G above
			// 1147483648 but below that refreshes only when the stored time is more than 86400000
			// ms old; smaller values never refresh here. For example, G = 1500000000 with a last
			// refresh 30 hours ago triggers getGroupFileSize, whose reply (case 288) rewrites both
			// keys.
			long groupSize = PreferenceUtil.getLong2(mappContext, lastInfoKey);
			if (groupSize >= 2000000000L) {
				getGroupFileSize(mTargetId);
            } else if (groupSize > 1147483648L) {
				// 超过该值时每24小时更新一次
				String lastTimeKey = "groupsizetime_" + mTargetId;
				long lastTime = PreferenceUtil.getLong2(mappContext,lastTimeKey);
				long nowTime = System.currentTimeMillis() ;
				if ((nowTime - lastTime) > 86400000L) {
					// 从服务器得到该群聊涉及的消息的文件大小
					getGroupFileSize(mTargetId);
                }
			}
			// 开启融云 聊天页面键盘的@提醒
			RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
				@Override
				public boolean onMentionedInput(Conversation.ConversationType conversationType, String content) {
					long now = System.currentTimeMillis();
					// handleEvent stamps longattime just before it inserts "@" itself, so when
					// this listener fires within 500 ms of that, it returns true without opening
					// the picker a second time. For example, an insert at time t followed by this
					// call at t+120 gives a difference of 120 and is swallowed; a negative
					// difference from a clock change does not suppress.
					if ((now - longattime) >= 0 && (now - longattime) < 500) {
						return true;
					}
					Intent intent = new Intent(mappContext, GroupMemberSelActivity.class);
					intent.putExtra("groupid", mTargetId);
					intent.putExtra("type", group_type);
					startActivityForResult(intent, REQUEST_CODE_ATUSER);
					// Keeps the input text as it was when "@" was typed.
					mEditText = content.toString();
					return true;
				}
			});

			mrightinfobtn.setImageResource(R.drawable.chat_title_group);
		}else {
			// Strangers get no info button, since gotohomepage would open a profile for them.
			if (!notfriends) {
				mrightinfobtn.setImageResource(R.drawable.chat_title_person);
			}else{
				mrightinfobtn.setVisibility(View.INVISIBLE);
			}
			// For example, from=0 keeps 0, while from=5 becomes 3; the result is stored under
			// approve_from and used as the current-from value, except that strangers report
			// FROM_TYPR_NOT_FRIENDS instead.
			if (integer != TYPE_GROUP) {
				integer = 3;
			}
			PreferenceUtil.putInt2(mContext,"approve_from",integer);
			if (notfriends) {
				RongCloudEvent.getInstance().setCurrentFrom(FROM_TYPR_NOT_FRIENDS);
			}else{
				RongCloudEvent.getInstance().setCurrentFrom(integer);
			}
			set_gg_lay(null,false);
        }

		//语音输入框时，申请录音权限
		RongContext.getInstance().setRequestPermissionListener(new RongIM.RequestPermissionsListener() {
			@Override
			public void onPermissionRequest(String[] permissions, int requestCode) {
				// Only the first requested permission is checked; when the system replies,
				// onRequestPermissionsResult receives the requestCode given here.
				if (ContextCompat.checkSelfPermission(mContext, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mContext, permissions, requestCode);
				}else{
					ToastUtil.showToast(mContext, "没有录音权限!");
				}
			}
		});
		// Runs after the URI fields and notfriends are set, because the private title path reads
		// both.
		setActionBarTitle(mConversationType, mTargetId);
		PreferenceUtil.putString2(mContext, "myuserid", getCurrentUser().getId());

		// 通过分享进入时直接将文件发出
		String sendFilePath = getIntent().getStringExtra("send_file_path");
		String sendFileKey = getIntent().getStringExtra("sendFileObjectKey");
		String sendFileId = getIntent().getStringExtra("sendFileId");
		String sendFileName = getIntent().getStringExtra("sendFileName");
		String sendFileUri = getIntent().getStringExtra("send_file_uri");
		boolean isNoSaveUser = getIntent().getBooleanExtra("fromNoUploadSendFriend", false);
		long sendFileSize = getIntent().getLongExtra("sendFileSize", 0);
		// Sharing into the chat: a local path takes precedence over a content URI, and either one
		// is wrapped in a FileMessage and sent at once through FileInputProviderEx.
		if (!isNull(sendFilePath) || !isNull(sendFileUri)) {
			Uri uri;
			String compressPath = null;
			FileInputProviderEx provider = new FileInputProviderEx(RongContext.getInstance());
			FileMessage fileMessage = null;
			if (!isNull(sendFilePath)) {
				uri = Uri.parse("file://" + sendFilePath);
				fileMessage = FileMessage.obtain(uri);
			} else {
				uri = Uri.parse(sendFileUri);
				fileMessage = FileMessage.obtain(uri);
			}

			if (fileMessage != null) {
				String name;
				if(!isNull(sendFilePath)) {
					name = sendFilePath.substring(sendFilePath.lastIndexOf("/") + 1);
				} else {
					name = getFileName(uri);
				}
				// The type is the text after the last dot only when that dot is not the first
				// character, so "report.pdf" gives "pdf", while ".bashrc" or "notes" give null.
				int index = name.lastIndexOf('.');
				String type = null;
				if (index > 0) {
					type = name.substring(index + 1);
				}
				JSONObject obj = new JSONObject();
				try {
					// isLocalFile "0" marks a file uploaded from the device; result cases 7 and 8
					// read this flag to choose between a direct action and the cloud-disk
					// existence check.
					obj.put("isLocalFile","0");
				} catch (JSONException e) {
					e.toString();
				}
				fileMessage.setExtra(obj.toString());
				fileMessage.setType(type);

				Message message = Message.obtain(mTargetId, mConversationType, fileMessage);
				provider.sendMediaMessage(message, null, compressPath);
				FileTransferManager localFileSave = FileTransferManager.getInstance(getApplication());
				// 未标记 fromNoUploadSendFriend 时在本地保存一份文件
				if (!isNoSaveUser) {
					if (!isNull(sendFilePath)) {
						localFileSave.copyFile(sendFilePath, getCurrentUser().getId(), true);
					} else {
						localFileSave.copyFile(uri, getCurrentUser().getId(), true);
					}
				}
			}
		} else if (!isNull(sendFileKey)) {
			// 文件已在云盘中，直接用其地址组装消息发送
			FileInputProviderEx provider = new FileInputProviderEx(RongContext.getInstance());
			// The file is already in cloud storage, so the message points at the storage URL built
			// from the object key, with size and name taken from the intent.
			String fileUrl = "https://chat-attachments.storage-region1.example/" + sendFileKey;
			FileMessage fileMessageUpLoad = FileMessage.obtain(Uri.parse(fileUrl));
			fileMessageUpLoad.setSize(sendFileSize);
			fileMessageUpLoad.setName(sendFileName);
			if (fileMessageUpLoad != null) {
				fileMessageUpLoad.setType(null);
				JSONObject obj = new JSONObject();
				try {
					// isLocalFile "1" together with fileId and fileObjectKey lets result cases 7
					// and 8 check through fileIsHas that the disk file still exists before acting
					// on it.
					obj.put("isLocalFile", "1");
					obj.put("fileId", sendFileId);
					obj.put("fileObjectKey", sendFileKey);
				} catch (JSONException e) {
					e.toString();
				}
				fileMessageUpLoad.setExtra(obj.toString());
				provider.setMediaMessageForDisk(sendFileKey,
						Message.obtain(mTargetId, mConversationType, fileMessageUpLoad));
			}
		}
		int uid= 0;
		try {
			// The notification id is the numeric target id, negated for groups: target "123"
			// cancels 123 for a private chat and -123 for a group. A non-numeric id leaves 0,
			// which skips both the cancel and the deletion of stored RongPushInfo rows.
			uid = Integer.parseInt(mTargetId);
		}catch (NumberFormatException e ){

		}

		if(mConversationType.equals(ConversationType.GROUP)){
			uid= 0-uid;
		}

		if(uid!=0){
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(uid);
			LitePal.deleteAll(RongPushInfo.class, "targetId = ?", mTargetId);
		}

		if(getIntent().getBooleanExtra("isFromShareLink",false)) {
			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
		}
		if (mConversationType.equals(ConversationType.PRIVATE)){
			// User info is looked up in the Rong cache, then in the application cache; only when
			// both miss is the server asked (request 722), and the reply refreshes the Rong cache
			// in callBackForServerSucess.
			UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(mTargetId);
			if (userInfo == null) {
				userInfo = getApplicationContext().findUserById(mTargetId);
			}
			// 如果聊天中无法搜索到好友的信息，则单独进行同步操作
			if (userInfo == null) {
				getDdUserInfo(mTargetId);
				// For this one fixed target id, a cache entry with a set portrait and the URI
				// title is also written at once, without waiting for the server reply.
				if ("1007009".equals(mTargetId)) {
					String senderUserPortrait = "http://chat-attachments.storage-region1.example/avatar/201901161627168PNoDHAlKCZEWo7fEb_1007009.jpg?x-oss-process=style/avatar";
					Uri portraitUri = null;
					if (!isNull(senderUserPortrait)) {
						portraitUri = Uri.parse(senderUserPortrait);
					}
					// 组装新的用户信息
					UserInfo rongUserInfo = new UserInfo(mTargetId, title, portraitUri);
					// 更新缓存的用户信息
					RongIM.getInstance().refreshUserInfoCache(rongUserInfo);
				}
			}
		}
        // Department groups lose the approval plugin. The removal runs 300 ms after creation and
        // acts only if the fragment exists by then; if several ApproveInputProvider entries exist,
        // only the last one found is removed.
        if(group_type == TYPE_DEPARTMENT){
			mbackbtn.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			        if (fragment != null){
                        RongExtension rongExtension = fragment.getmRongExtension();
                        IPluginModule approve= null;
                        List<IPluginModule> list = rongExtension.getPluginModules();
                        for (int i = 0;i<list.size();i++){
                            if (list.get(i) instanceof ApproveInputProvider){
                                approve = list.get(i);
                            }
                        }
                        if (approve != null)
                        rongExtension.removePlugin(approve);
                    }
                }
			},300);
		}

		// The greenrobot bus delivers EventBusGetApprove and EventBusDingFile to the two
		// @Subscribe methods; it is registered regardless of class and released in onDestroy.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);

	}

	/**
	 * An approval request from the chat fetches all approval flows for the given tid via request
	 * 581.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent1(EventBusGetApprove eb) {
		String tid = eb.tid;
		getAllApproveFlowPath(tid);
	}

	/**
	 * 获取全部审批详情
	 */
	public void getAllApproveFlowPath(String tid) {
		// Request id 581 ties this call to the progress dialog in callBeforeDataBack and
		// callAfterDataBack and to the approval branch of callBackForServerSucess, which reads tid
		// back from the request params.
		String url = addSysWebService("webservice.php?m=webservice&c=user&a=approveWorkgroupv2");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("tid", tid);
		HttpRequest request = new HttpRequest(581, url, params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// 明确所对应的泛型
				return new MResult<ApproveFlowPath>(jsonObject) {
					// 实现PaiseObject抽象函数,创建对应的Object,在父类中解析。
					@Override
					public ApproveFlowPath parse(JSONObject jsonObject) throws DataParseException {
						return new ApproveFlowPath(jsonObject);
					}
				};
			}
		};
		this.getDataFromServer(request);
	}

	/**
	 * Unpacks a cloud-disk file event and passes its fields to dingpanOauth.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent2(EventBusDingFile eb) {
		EventBusDingFile file = eb;
		String uid = file .uid;
		String tid = file.tid;
		String fileUrl = file.web_path;
		String fileName = file.fileName;
		long fileSize = file.sizeLong;
		String fileId = file.fileId;
		dingpanOauth(uid,tid,fileUrl,fileName,fileSize,fileId);
	}

	/**
	 * 盯盘url解析
	 */
	private void dingpanOauth(String uid,String tid,final String web_path,final String fileName,final long sizeLong,String fileId) {
		// Unlike the id-based requests, this call carries its own callback: status 1 opens the
		// file with the captured path, name and size, any other status shows the server message,
		// and missing data shows a generic toast. onBefore and onAfter show and hide the progress
		// dialog around the call.
		String url = addSysWebService("webservice.php?m=webservice&c=public&a=dingpanOauth");
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("uid",uid);
		params.put("click_id",getCurrentUser().getId());
		params.put("tid",tid);
		params.put("file_id",fileId);
		this.getDataFromServer(url, params, new HttpCallback() {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new NewResult<DingpanOauthModel>(jsonObject, DingpanOauthModel.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse response) {
				DingpanOauthModel multiResult = (DingpanOauthModel) ((NewResult) response).getData();
				if (multiResult != null) {
					if(1 == multiResult.getStatus()){
						FileTransferManager.openFileInfo(mContext, web_path, null,
								fileName,sizeLong, null,DingdingApplication.getInstance().getCurrentUser().getId());
					}else{
						ToastUtil.showToast(mContext,multiResult.getMsg());
					}
				} else {
					ToastUtil.showToast(mContext,"数据错误，请稍后再试！");
				}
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
				showProgressDialog("请稍后");
			}

			@Override
			public void onAfter() {
				cancelProgressDialog();
			}
		});
	}

	/**
	 * 通过Uri获取文件名称
	 *
	 * @param uri 文件对应的Uri
	 * @return 返回文件的名称
	 */
	private String getFileName(Uri uri) {
		// Returns the part of the URI path after its last '/', so a path such as /docs/a.txt gives
		// "a.txt"; a null URI or a path without '/' gives null.
		if (uri == null) {
			return null;
		}
		String fileName = null;
		String path = uri.getPath();
		int index = path.lastIndexOf('/');
		if (index != -1) {
			fileName = path.substring(index + 1);
		}
		return fileName;
	}

	/**
	 * Code 100 only warns when recording was denied; code 101 opens TakingPicturesActivity for
	 * request 24 once the camera is granted, and any other code goes to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				ToastUtil.showLongToast(mappContext,"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			}
			return;
		}
		if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				intent.setClass(ChatActivity.this, TakingPicturesActivity.class);
				startActivityForResult(intent, 24);
			}else{
				ToastUtil.showLongToast(mappContext,"您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Current-from value reported to RongCloudEvent for stranger private chats instead of integer.
	 */
	public static final int FROM_TYPR_NOT_FRIENDS = 10;
	/**
	 * Time of the last programmatic "@" insertion, read by the mention listener's 500 ms
	 * suppression window.
	 */
	private long longattime = 0;
	/**
	 * Dispatches local broadcasts by action; each branch depends on fields set in onCreate, such
	 * as mConversationType, mTargetId and fragment.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.atuser".equals(action)) {
			if (mConversationType.equals(ConversationType.GROUP)) {
				// Only in a group chat with the fragment in edit mode: "@" goes in at the cursor
				// and the cursor moves past it, so a cursor at 5 puts "@" at index 5 and the
				// cursor at 6. The timestamp is taken before the insert, so the mention listener
				// sees a difference under 500 ms and does not open the picker again.
				if (fragment.isInEditMode()) {
					EditText edittext = (EditText) fragment.getmRongExtension().getInputEditText();
					int index = edittext.getSelectionStart();
					longattime = System.currentTimeMillis();
					Editable editable = edittext.getEditableText();
					editable.insert(index,"@");
					edittext.setSelection(index+1);
					UserInfo seluser = intent.getParcelableExtra("atuser");
					RongMentionManager.getInstance().mentionMember(seluser);
				}
			}
		}else if("org.lanvavo.dingwork.chat.spanclick".equals(action)){
			String spantxt = intent.getStringExtra("spantxt");
			handlerSpanable(spantxt);
		}else if("org.lanvavo.dingwork.mygrouplist".equals(action)){
			log_w("org.lanvavo.dingwork.mygrouplist"+"  ---");
			if (mConversationType.equals(ConversationType.GROUP)) {
				ArrayList<Group> grouplist = intent.getParcelableArrayListExtra("grouplist");
				boolean has = false;
				// An empty or missing list hides both title buttons; otherwise they are shown only
				// when a group in the list has mTargetId as its id.
				if (grouplist  == null || grouplist .size() <=0) {
					 mMemberbtn.setVisibility(View.INVISIBLE);
					 mrightinfobtn.setVisibility(View.INVISIBLE);
					 return;
				}
				for (Group g: grouplist) {
					if (g.getGroup_id().equals(mTargetId)) {
						has = true;
					}
				}
				if (has) {
					 mMemberbtn.setVisibility(View.VISIBLE);
					 mrightinfobtn.setVisibility(View.VISIBLE);
				}else {
					 mMemberbtn.setVisibility(View.INVISIBLE);
					 mrightinfobtn.setVisibility(View.INVISIBLE);
				}
			}
		} else if ("org.lanvavo.dingwork.gg.read".equals(action)) {
			// Missing ggid defaults to 0; the strip hides only when that id equals the shown
			// announcement's id.
			int id = intent.getIntExtra("ggid", 0);
			if (showgg != null && showgg.id == id) {
				set_gg_lay(showgg,false);
			}
		}else if ("org.lanvavo.dingwork.removegroup".equals(action)) {
			// 某个组被移除时，判断当前会话是否属于该组
			String id = intent.getStringExtra("teamid");
			// The chat counts as removed either when the removed team is this group itself, or
			// when the removed team is a company (type 2) and this group is one of its
			// departments.
			if (isNull(id)) {
				return;
			}
			if (TextUtils.equals(id,mTargetId)) {
				// targetId 正好是退出组的id
				doWhenBeremovedGroup();
			} else {
				Group group = GroupListDBClient.get(mappContext).select(id, getCurrentUser().getId());
				if (group != null) {
					int type = group.getGroup_type();
					if (type == 2) {
						// 公司
						ArrayList<Group> departments = GroupListDBClient.get(mappContext).
								selectDepartments(id, getCurrentUser().getId());
						if (departments != null) {
							for (Group g : departments) {
								if (TextUtils.equals(mTargetId, g.getGroup_id())) {
									doWhenBeremovedGroup();
									break;
								}
							}
						}
					}
				}
			}
		}else if ("org.lanvavo.dingwork.filedownload.success".equals(action)) {
			// Marks a downloaded file message as finished: it sets the local path, posts the
			// message and a 100-of-100 progress event on the Rong bus, and remembers the path.
			Message downloadedMessage = intent.getParcelableExtra("message");
			String path = intent.getStringExtra("local_path");
			if (downloadedMessage == null) {
				return;
			}
			MessageContent messageContent = downloadedMessage.getContent();
			if (messageContent instanceof FileMessage) {
				FileMessage fileMessage = (FileMessage)messageContent;
				fileMessage.setLocalPath(Uri.parse(path));
				EventBus.getDefault().post(downloadedMessage);
				EventBus.getDefault().post(new Event.FileMessageEvent(downloadedMessage, 100, 100, null));
				// 将消息对应的本地路径保存在sp文件中
				String keyName = "Rong_File_msg_"
						+ downloadedMessage.getMessageId() + "_UID_" + downloadedMessage.getUId();
				PreferenceUtil.putString2(mappContext, keyName, path);

				if (downloadedMessage.getConversationType() == ConversationType.PRIVATE) {
					String friendId = downloadedMessage.getTargetId();
					// For private chats, the file message's name is passed as the message id to
					// receive_file_after.
					String dingMessageId = fileMessage.getName();
					getApplicationContext().receive_file_after(friendId, dingMessageId);
				}

				String md5 = "";
				// If the MD5 cannot be computed, the record is still saved with an empty MD5.
				try {
					md5 = BinaryUtil.calculateBase64Md5(path);
				} catch (Exception e) {

				}
				OSSFileMap oss = new OSSFileMap();
				oss.setLocal_path(path);
				oss.setFile_md5(md5);
				oss.setOss_path(fileMessage.getFileUrl().toString());
				oss.setType(1);
				String senderUerName = getSenderName(fileMessage.getUserInfo(), downloadedMessage);
				oss.setSender_name(senderUerName);
				long uploadtime = downloadedMessage.getSentTime();
				// A sent time below 100000 is treated as missing and replaced with the current
				// time.
				if (uploadtime < 100000) {
					uploadtime = System.currentTimeMillis();
				}
				oss.setUpload_time(uploadtime);
				oss.setFile_size(fileMessage.getSize());
				oss.setFile_name(fileMessage.getName());
				oss.save();
			}
		}
	}

	/**
	 * Flags the chat as removed and hides the fragment's content; onDestroy later deletes the
	 * group's messages and conversation.
	 */
	private void doWhenBeremovedGroup() {
		isRemoved = true;
		if (fragment != null) {
			fragment.hideContent();
		}
	}

	public void showRemovedTips() {
		ToastUtil.showToast(mappContext, "该群组已解散，功能无法使用");
	}

	/**
	 * 根据用户的id获取该消息发送人的全部信息
	 * @param userUid ： 用户在盯盯系统中的uid值
	 */
	private void getDdUserInfo(String userUid) {
		// Request id 722; the reply is handled in callBackForServerSucess, which turns the first
		// SimpleUser into a UserInfo and refreshes the Rong cache.
		String url = addSysWebService("system_service.php?action=get_user_info");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getToken());
		params.put("user_uid",userUid);
		HttpRequest request = new HttpRequest(722, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// 明确所对应的泛型
				return new MResult<SimpleUser>(jsonObject) {
					// 实现PaiseObject抽象函数,创建对应的Object,在父类中解析。
					@Override
					public SimpleUser parse(JSONObject jsonObject) throws DataParseException {
						return new SimpleUser(jsonObject);
					}
				};
			}
		};
		this.getDataFromServer(request);
	}

	/**
	 * 该消息作者的信息
	 * @param userInfo 用户的信息
	 * @param message 消息
	 * @return 发送人名称
	 */
	private String getSenderName(UserInfo userInfo, Message message) {
		// Prefers the user info carried by the message content; otherwise looks up the sender id
		// in the Rong cache, and falls back to an empty name.
		String senderName;
		if (userInfo == null) {
			UserInfo floatingUser = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
			if (floatingUser != null) {
				senderName = floatingUser.getName();
			} else {
				senderName = "";
			}
		} else {
			senderName = userInfo.getName();
		}
		return senderName;
	}

	/**
	 * Group chats open the group home page with a type extra mapped from group_type; a group_type
	 * outside the three constants adds no type extra. Private chats open the user's page with
	 * integer as from.
	 */
	private void gotohomepage() {
		if (mConversationType.equals(ConversationType.GROUP)) {
			Intent intent = new Intent(ChatActivity.this,
					GroupHomePageActivity.class);
			if (group_type == TYPE_GROUP) {
				intent.putExtra("type",0);
			}else if (group_type == TYPE_COMPANY) {
				intent.putExtra("type",2);
			}else if (group_type == TYPE_DEPARTMENT) {
				intent.putExtra("type",1);
			}
			intent.putExtra("groupnamestr", title);
			intent.putExtra("groupidstr", mTargetId);
			intent.putExtra("from", 0);
			startActivity(intent);
			MobclickAgent.onEvent(mappContext, "workgroup_chat_homepage");

		} else if (mConversationType.equals(ConversationType.PRIVATE)) {
			Intent intent = new Intent(this, HomePageActivity.class);
			intent.putExtra("useridstr", mTargetId);
			intent.putExtra("from",integer);
			startActivity(intent);
			MobclickAgent.onEvent(mappContext, "user_chat_userpage");
		}
	}

	/**
	 * Plain groups get a Group built only from id and title; departments and companies load the
	 * full local row plus the current user's admin flag when that member row exists.
	 */
	private void gotomemberlist() {
		Intent intent;
		if (group_type == TYPE_GROUP) {
			intent = new Intent(this,GroupMemberActivity.class);
			intent.putExtra("groupidstr", mTargetId);
			intent.putExtra("groupinfo",new Group(mTargetId, title, null, null, "", null, null, null, null, null, null));
			intent.putExtra("fromChat",true);
			startActivity(intent);
		}else {
			intent = new Intent(this,
					CompanyMemberActivity.class);
			intent.putExtra("groupidstr", mTargetId);
			intent.putExtra("groupinfo",GroupListDBClient.get(mContext).select(mTargetId,getCurrentUser().getId()));
			intent.putExtra("type", group_type);
			SimpleUser user = AllUserDBClient.get(mContext,getCurrentUser().getId()).getGroupUser(getCurrentUser().getId(), mTargetId);
			if (user != null) {
				intent.putExtra("admin_flag", user.getadmin_flag());
			}

			startActivity(intent);
		}
		MobclickAgent.onEvent(mappContext, "workgroup_chat_member_list");
	}

	private String getExtra() {
		TransmitMessage mtm = new TransmitMessage();
		mtm.setContent("11111111111");
		mtm.setTitle("12313");
		mtm.setImgUrl("");

		return new Gson().toJson(mtm);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * The same target and type keep this instance; any other conversation finishes this one and
	 * starts the new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null && intent.getData() != null) {
			ConversationType type = ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
			if (intent.getData().getQueryParameter("targetId").equals(mTargetId) && mConversationType == type) {
				super.onNewIntent(intent);
			} else {
				finish();
				startActivity(intent);
			}
		}
	}

	/**
	 * On the first resume of a group chat, the per-group, per-user atgroup flag is reset to false,
	 * for example under the key atgroup_88_1001.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!hasresumed) {
			if (mConversationType.equals(ConversationType.GROUP)) {
				String key = "atgroup_"+mTargetId+"_"+getCurrentUser().getId();
				PreferenceUtil.putBoolean2(mContext, key, false);
			}
			hasresumed = true;
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * An open span popup is closed first; otherwise the normal back handling runs. The key is
	 * always reported as handled.
	 */
	@Override
	protected boolean onKeyBack() {
		if (mSpanPopupMenu != null &&
				mSpanPopupMenu.isShowing()) {
			mSpanPopupMenu.dimiss();
			return true;
		}else {
			onBackPressed();
		}
		return true;
	}

	/**
	 * Back first checks whether location sharing needs a confirmation dialog; when opened from a
	 * push, any key finishes the activity and consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			closeRealTimeLocation();
		}
		if (isFromPush) {
			isFromPush = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Three outcomes: a rong URI with isFromPush=true shows the loading dialog, sets isFromPush
	 * and reconnects; a disconnected client reconnects without the push flag; a connected client
	 * attaches the fragment directly.
	 */
	private void isPushMessage(Intent intent) {
		if (intent == null || intent.getData() == null)
			return;

		if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null) {

			//通过intent.getData().getQueryParameter("isFromPush") 为true，判断是否是push消息
			if (intent.getData().getQueryParameter("isFromPush").equals("true")) {

				String pushId = intent.getData().getQueryParameter("pushId");

				if(mDialog != null && !mDialog.isShowing()){
					mDialog.show();
				}
				isFromPush = true;
				enterActivity();
			} else if (RongIM.getInstance().getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
				if(mDialog != null && !mDialog.isShowing()){
					mDialog.show();
				}
				enterActivity();
			} else {
				enterFragment(mConversationType, mTargetId);
			}
		} else if (RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
			if(mDialog != null && !mDialog.isShowing()){
				mDialog.show();
			}
			enterActivity();
		} else {
			enterFragment(mConversationType, mTargetId);
		}
	}

	/**
	 * The stored IM token "default" means there is no usable token, so the user is sent to login
	 * and this screen closes; otherwise the fragment is attached and the client reconnects with
	 * the stored token.
	 */
	private void enterActivity() {

		String token = "";

		if (getCurrentUser().getRc_token().equals("default")) {
			Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			token = getCurrentUser().getRc_token();
			enterFragment(mConversationType, mTargetId);
			reconnect(token);
		}
	}

	/**
	 * On success the dialog is dismissed and enterFragment runs again, which does nothing if the
	 * fragment already exists; token and other errors are only logged, with the dialog dismissed
	 * on error.
	 */
	private void reconnect(String token) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				Log.e(TAG, "---onTokenIncorrect--");
			}

			@Override
			public void onSuccess(String s) {
				Log.i(TAG, "---onSuccess--" + s);
				if(mDialog != null){
					mDialog.dismiss();
				}
				enterFragment(mConversationType, mTargetId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				Log.e(TAG, "---onError--" + e);
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		});
	}

	private void enterFragment(ConversationType mConversationType, String mTargetId) {

		if (fragment == null) {
			Log.e(TAG, "------------enterFragment--------");
			fragment = new ConversationExFragment();

			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
					.appendQueryParameter("targetId", mTargetId).build();

			fragment.setUri(uri);
			Bundle bundle = new Bundle();
			bundle.putString("from",from);
			if (notfriends) {
				bundle.putBoolean("notfriends",true);
			}
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.rong_content,fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Chooses the title by conversation type; for private and group chats the URI title is used
	 * only when the lookup left the title empty. System and app public service chats keep whatever
	 * the title already shows.
	 */
	private void setActionBarTitle(ConversationType mConversationType, String mTargetId) {
		if (mConversationType == null) return;
		if (mConversationType.equals(ConversationType.PRIVATE)) {
			setPrivateActionBar(mTargetId);
			if (mtext_title.getText().length() == 0 && !isNull(title)) {
				mtext_title.setText(title);
				PreferenceUtil.putString2(mContext, "privateChatName", title);
			}
		} else if (mConversationType.equals(ConversationType.GROUP)) {
			setGroupActionBar(mTargetId);
			if (mtext_title.getText().length() == 0 && !isNull(title)) {
				mtext_title.setText(title);
			}
			mMemberbtn.setVisibility(View.VISIBLE);
		} else if (mConversationType.equals(ConversationType.DISCUSSION)) {
			setDiscussionActionBar(mTargetId,mTargetIds);
		} else if (mConversationType.equals(ConversationType.CHATROOM)) {
			mtext_title.setText(title);
		} else if (mConversationType.equals(ConversationType.SYSTEM)) {
		} else if (mConversationType.equals(ConversationType.APP_PUBLIC_SERVICE)) {
		} else if (mConversationType.equals(ConversationType.PUBLIC_SERVICE)) {
			setPublicServiceActionBar(mTargetId);
		} else if (mConversationType.equals(ConversationType.CUSTOMER_SERVICE)) {
			// The customer-service title comes from a stored nickname, with a fixed default when
			// none is stored.
			String title = PreferenceUtil.getString2(this,"sys_service_nickname");
			if (title == null ) {
				mtext_title.setText("小助萌萌哒");
			}else
				mtext_title.setText(title);
			mrightinfobtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Strangers and one fixed target id use the URI title. Everyone else is looked up in the Rong
	 * cache, then the app cache, and a matching note name replaces the user's name; an unknown
	 * user blanks both the title and the stored privateChatName.
	 */
	private void setPrivateActionBar(String targetId) {
		if (notfriends && !isNull(title)) {
			mtext_title.setText(title);
			PreferenceUtil.putString2(mContext, "privateChatName", title);
		}else if (targetId.equals("5959") && !isNull(title)){
			mtext_title.setText(title);
			PreferenceUtil.putString2(mContext, "privateChatName", title);
		}else {
			UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
			if (user == null) {
				user = getApplicationContext().findUserById(targetId);
			}
			if (user == null) {
				mtext_title.setText("");
				PreferenceUtil.putString2(mContext, "privateChatName","");
				return ;
			}
			ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
			String name = user.getName();
			String uid = user.getUserId();
			if (note_names != null && note_names.size() > 0) {
				for (NoteName n: note_names) {
					if (n.getuid().equals(uid)) {
						name = n.getnote_name();
						break;
					}
				}
			}
			
			mtext_title.setText(name);
			PreferenceUtil.putString2(mContext, "privateChatName", name);
		}

	}

	private void setDiscussionActionBar(final String tartgetId, String targetIds) {
	}

	private void setDiscussionName(String name) {
	}

	private void setPublicServiceActionBar(String targetId) {
	}



	/**
	 * Company groups (type 2) show their local short name when one exists. When group info is
	 * found, it becomes the current group and sets title. Otherwise the conversation is fetched
	 * asynchronously and setGroupInfo derives the name from the latest message.
	 */
	private void setGroupActionBar(final String targetId) {
		if (targetId == null) {
			return;
		}
		io.rong.imlib.model.Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
		if (group == null) {
			group = this.getApplicationContext().findGroupById(targetId);
		}
		Group localinfo =  GroupListDBClient.get(mContext).select(targetId, getCurrentUser().getId());
		if (localinfo != null && localinfo.getGroup_type() == 2) {
			String short_name = localinfo.getShort_name();
			if (!(group == null) && !isNull(short_name)) {
				group.setName(short_name);
			}
		}
		if (group != null) {
			RongCloudEvent.getInstance().setCurrentGroup(group);
			RongCloudEvent.getInstance().setCurrentFrom(integer);
			if(group == null){
				mtext_title.setText("");
			}else{
				title = group.getName();
				mtext_title.setText(group.getName());
			}
			
		} else {
			RongIM.getInstance().getConversation(mConversationType, targetId,new RongIMClient.ResultCallback<Conversation>() {
				@Override
				public void onSuccess(Conversation conversation) {
					if (conversation == null) return;
					setGroupInfo(conversation);
				}

				@Override
				public void onError(final RongIMClient.ErrorCode errorCode) {

				}
			});
		}

	}

	/**
	 * Reads the extra JSON of the conversation's latest message by content type, with
	 * ShareMessageContent using getDdsendinfo instead. When the JSON parses, groupname and
	 * groupavatar become a Group that is cached and shown. Empty or unparsable extras, or unlisted
	 * content types, leave the title unchanged.
	 */
	private void setGroupInfo(Conversation conversation){
		MessageContent messageContent = conversation.getLatestMessage();
		String extra = "" ;
		if(messageContent instanceof TextMessage){
			extra = ((TextMessage) messageContent).getExtra();
		}else if(messageContent instanceof VoiceMessage){
			extra = ((VoiceMessage) messageContent).getExtra();
		}else if(messageContent instanceof ImageMessage){
			extra = ((ImageMessage) messageContent).getExtra();
		}else if(messageContent instanceof LocationMessage){
			extra = ((LocationMessage) messageContent).getExtra();
		}else if(messageContent instanceof ExMessageContent){
			extra = ((ExMessageContent) messageContent).getExtra();
		}else if(messageContent instanceof OKRMessageContent){
			extra = ((OKRMessageContent) messageContent).getExtra();
		} else if (messageContent instanceof ShareMessageContent) { //已知分享的会话记录
			extra = ((ShareMessageContent) messageContent).getDdsendinfo();
		} else if (messageContent instanceof OKRNewMessageContent) {
			extra = ((OKRNewMessageContent) messageContent).getExtra();
		}else if (messageContent instanceof InformationNotificationMessage) {
			extra = ((InformationNotificationMessage) messageContent).getExtra();
		}else if (messageContent instanceof SignRemindMessageContent) {
			extra = ((SignRemindMessageContent) messageContent).getExtra();
		} else if (messageContent instanceof LocationMessageContent) {
			extra = ((LocationMessageContent) messageContent).getExtra();
		} else if (messageContent instanceof MediaCreatorSetContent) {
			extra = ((MediaCreatorSetContent) messageContent).getExtra();
		} else if (messageContent instanceof ApplyCustomerMessageContent) {
			extra = ((ApplyCustomerMessageContent) messageContent).getExtra();
		} else if (messageContent instanceof ApplyCustomerResultMessageContent) {
			extra = ((ApplyCustomerResultMessageContent) messageContent).getExtra();
		}  else if (messageContent instanceof ArriveMessageContentEx) {
			extra = ((ArriveMessageContentEx) messageContent).getExtra();
		}  else if (messageContent instanceof EnterpriseContent) {
			extra = ((EnterpriseContent) messageContent).getExtra();
		}
		JSONObject jobj = null;
		try {
			if(extra != null && !extra.isEmpty())
				jobj = new JSONObject(extra);
		}catch (Exception e){
			jobj = null;
		}
		if(jobj != null){
			String groupname = BaseUtil.jsonget_str(jobj,"groupname");
			String groupavatar = BaseUtil.jsonget_str(jobj,"groupavatar");
			Uri uri = null;
			if(!isNull(groupavatar)){
				uri = Uri.parse(groupavatar);
			}
			io.rong.imlib.model.Group newgroup = new io.rong.imlib.model.Group(conversation.getTargetId(),groupname,uri);
			RongCloudEvent.getInstance().setCurrentGroup(newgroup);
			RongUserInfoManager.getInstance().setGroupInfo(newgroup);
			title = groupname;
			mtext_title.setText(groupname);
		}
	}

	/**
	 * Public service chats open their profile. Other chats open a conversationSetting view URI,
	 * first re-reading the target id from the attached fragment when mTargetIds is set.
	 */
	private void enterSettingActivity() {
		if (mConversationType == ConversationType.PUBLIC_SERVICE || mConversationType == ConversationType.APP_PUBLIC_SERVICE) {
			RongIM.getInstance().startPublicServiceProfile(this, mConversationType, mTargetId);
		} else {
			if (!TextUtils.isEmpty(mTargetIds)) {
				Fragment fragment = getSupportFragmentManager().getFragments().get(0);
				mTargetId = ((UriFragment) fragment).getUri().getQueryParameter("targetId");
			}
			Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversationSetting").appendPath(mConversationType.getName())
					.appendQueryParameter("targetId", mTargetId).build();

			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(uri);
			startActivity(intent);
		}

	}

	/**
	 * Swaps the library's DefaultExtensionModule for the stranger or the normal Ding module. Once
	 * the default has been unregistered, later calls find nothing to replace and leave the
	 * registered Ding module as it is.
	 */
	private void setExtensionModule(){
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
				if (notfriends) {
					RongExtensionManager.getInstance().registerExtensionModule(new DingNoFriendModule());
				}else {
					RongExtensionManager.getInstance().registerExtensionModule(new DingExtensionModule());
				}
			}
		}
	}

	/**
	 * Dispatches results by request code: context-menu actions, mention selection, forward target,
	 * picked images (24) and recharge.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_CONTEXT_MENU && data != null) {
			Message message = data.getParcelableExtra("message");
			switch (resultCode) {
				case 1: // 复制
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					// Copy assumes the message content is a TextMessage.
					clipboardManager.setText(((TextMessage) message.getContent()).getContent());
					break;
				case 2: // 删除
					RongIM.getInstance().deleteRemoteMessages(message.getConversationType(), message.getTargetId(), new Message[]{message}, (RongIMClient.OperationCallback) null);
					break;
				case 3: // 转发
					Intent intent = new Intent(this, SelOneActivity.class);
					intent.putExtra("forward_msg", message.getContent());
					startActivityForResult(intent, CHAT_MESSAGE_FORWARD);
					break;
				case 4: // 转为任务
					TurnToTask(message);
					break;
				case 5: // 撤回，超过2分钟的消息不能撤回
					// Server time is estimated as local time minus the IM delta. A message sent at
					// t and checked at t+150000 is past the 120000 ms limit and only shows the
					// recall dialog; at t+90000 it is recalled.
					long deltaTime = RongIM.getInstance().getDeltaTime();
					long normalTime = System.currentTimeMillis() - deltaTime;
					if (normalTime - message.getSentTime() > 120000L) {
						recall_dialog();
					} else {
						RongIM.getInstance().recallMessage(message);
					}
					break;
				case 6:
					BaseUtil.setUmengEvent(mContext,"bida_singleiwarn");
					// The arrive-message dialog opens only when the stored arrive status allows
					// it, and is addressed to the conversation's target as a single recipient.
					if (!BaseUtil.getArriveStatus(mContext)) {
						Toast.makeText(mContext, "因违规使用次数过多，功能被禁止使用", Toast.LENGTH_SHORT).show();
						return;
					}
					ArrayList<SimpleUser> users = new ArrayList<>();
					SimpleUser user = new SimpleUser(message.getTargetId(), "", "");
					users.add(user);
					ArriveMessageSendModeDialog.getInstance(this)
							.sendMessageDialog(this)
							.setMessageContent(((TextMessage) message.getContent()).getContent())
							.setNoReadPeopleList(users)
							.setInfo_type(0)
							.setConversationMessage(message);
					break;
				// Saves a received file to the cloud disk. Files without the cloud marker go
				// straight to UploadDiskCatalogActivity with a key derived from their URL. Cloud
				// files first ask the server through fileIsHas, and the 495 reply opens the
				// catalog when the file still exists.
				case 7:
					FileMessage fileMessage = (FileMessage) message.getContent();
					String jsonExtra = fileMessage.getExtra();
					String isLocalFile = "0";
					if (TextUtils.isEmpty(jsonExtra)) {
						fileName = fileMessage.getName();
						fileSize = fileMessage.getSize();
						// A local that shadows the fileObjectKey field, so this path leaves the
						// field unchanged.
						String fileObjectKey = fileMessage.getMediaUrl().toString();
						// The object key is the URL less the prefix OssManager puts on it; an
						// "http:" URL's prefix is one character shorter.
						if (fileObjectKey.startsWith("https:")) {
							fileObjectKey = fileObjectKey.substring(OssManager.getObjectUrl("").length());
						} else {
							fileObjectKey = fileObjectKey.substring(OssManager.getObjectUrl("").length() - 1);
						}
						Intent intentMine = new Intent(this, UploadDiskCatalogActivity.class);
						intentMine.putExtra("hasMine",true);
						intentMine.putExtra("isSaveFriendLocal", true);
						intentMine.putExtra("fileObjectKey", fileObjectKey);
						intentMine.putExtra("fileName", fileName);
						intentMine.putExtra("fileSize", fileSize);
						startActivity(intentMine);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(jsonExtra);
							isLocalFile = jsonObject.isNull("isLocalFile") ? "0" :
									jsonObject.getString("isLocalFile");
							if ("1".equals(isLocalFile)) {
								String fileId = jsonObject.isNull("fileId") ? "" : jsonObject.getString("fileId");
								// Only this branch writes the fileObjectKey field, and it keeps
								// its previous value when the extra has no key.
								if (!jsonObject.isNull("fileObjectKey")) {
									fileObjectKey = jsonObject.getString("fileObjectKey");
								}
								forwordMessage = message;
								// "2" tells the 495 reply to open the disk catalog rather than the
								// forward picker.
								isFowfordFile = "2";
								fileName = fileMessage.getName();
								fileSize = fileMessage.getSize();
								fileIsHas(fileId);
							} else {
								fileName = fileMessage.getName();
								fileSize = fileMessage.getSize();
								String fileObjectKey = fileMessage.getMediaUrl().toString();
								if (fileObjectKey.startsWith("https:")) {
									fileObjectKey = fileObjectKey.substring(OssManager.getObjectUrl("").length());
								} else {
									fileObjectKey = fileObjectKey.substring(OssManager.getObjectUrl("").length() - 1);
								}
								Intent intentMine = new Intent(this, UploadDiskCatalogActivity.class);
								intentMine.putExtra("hasMine",true);
								intentMine.putExtra("isSaveFriendLocal", true);
								intentMine.putExtra("fileObjectKey", fileObjectKey);
								intentMine.putExtra("fileName", fileName);
								intentMine.putExtra("fileSize", fileSize);
								startActivity(intentMine);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// Forwards a file message. Without the cloud marker the forward picker opens
				// directly; with isLocalFile "1", fileIsHas checks the disk first, and
				// isFowfordFile "1" makes the 495 reply open the picker.
				case 8:
					FileMessage fileMessageForward = (FileMessage) message.getContent();
					String jsonExtraForward = fileMessageForward.getExtra();
					String isLocalFileForward = "0";
					if (TextUtils.isEmpty(jsonExtraForward)) {
						Intent intent1 = new Intent(this, SelOneActivity.class);
						intent1.putExtra("forward_msg", message.getContent());
						startActivityForResult(intent1, CHAT_MESSAGE_FORWARD);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(jsonExtraForward);
							isLocalFileForward = jsonObject.isNull("isLocalFile") ? "0" :
									jsonObject.getString("isLocalFile");
							if ("1".equals(isLocalFileForward)) {
								String fileId = jsonObject.isNull("fileId") ? "" : jsonObject.getString("fileId");
								forwordMessage = message;
								fileName = fileMessageForward.getName();
								fileSize = fileMessageForward.getSize();
								isFowfordFile = "1";
								fileIsHas(fileId);
							} else {
								Intent intent1 = new Intent(this, SelOneActivity.class);
								intent1.putExtra("forward_msg", message.getContent());
								startActivityForResult(intent1, CHAT_MESSAGE_FORWARD);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				default:
					break;
			}
		}
		if (requestCode == REQUEST_CODE_ATUSER) {
			if (resultCode == RESULT_OK) {
				// The chosen member becomes a UserInfo using client id, nickname and, if present,
				// the avatar URI; the mention is added and the soft keyboard is toggled.
				if (data != null) {
					SimpleUser selUser = data
							.getParcelableExtra("seluser");
					Uri portraitUrl = null;
					if (!isNull(selUser.getAvatar())) {
						portraitUrl = Uri.parse(selUser.getAvatar());
					}
					UserInfo userinfo = new UserInfo(selUser.getClient_id(),selUser.getNickname(),portraitUrl);
					
					// 指定@
					RongMentionManager.getInstance().mentionMember(userinfo);
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		}else if (requestCode == CHAT_MESSAGE_FORWARD){
			if (resultCode == RESULT_OK) {
				Group group = data.getParcelableExtra("selgroup");
				SimpleUser user = data.getParcelableExtra("seluser");
				MessageContent messageItem = data.getParcelableExtra("messageItem");
				// The forwarded content is stamped with the current user's info and sent to the
				// selected group, the selected user, or both when both are set.
				if (messageItem != null){
					messageItem.setUserInfo(RongUserInfoManager.getInstance().getUserInfo(getCurrentUser().getId()));
					ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(ChatActivity.this,true);
					if (group != null)
						forwardOrShareMessagecontent.onMessageForwardOrShare(messageItem, group, getCurrentUser().getNickname());
					if (user != null)
						forwardOrShareMessagecontent.onMessageForwardOrShare(messageItem, user, getCurrentUser().getNickname());
				}
			}
		}else if (requestCode == 24) {
			if (resultCode == RESULT_OK) {
				// Content URIs are resolved to file paths on a background executor; file URIs are
				// sent as they are; a returned list queues one resolver task per URI.
				if (data.getData() != null && "content".equals(data.getData().getScheme())) {
					RongContext.getInstance().executorBackground(new PublishRunnable(data.getData()));
				}else if (data.getData() != null && "file".equals(data.getData().getScheme())) {
					RongContext.getInstance().executorBackground(new PublicLocationRunnable(data.getData()));
				} else if (data.hasExtra("android.intent.extra.RETURN_RESULT")) {
					ArrayList<Uri> uriList = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
					for (Uri selFileUri : uriList) {
						RongContext.getInstance().executorBackground(new PublishRunnable(selFileUri));

					}
				}
			}
		}else if(requestCode == REQUEST_CODE_ARRIVE_RECHARGE){
			if(resultCode == RESULT_OK){
				ArriveMessageSendModeDialog.getInstance(mContext).freshArriveNumber(mContext);
			}
		}
	}

	/**
	 * Opens task creation prefilled with the text message. Private chats add recipient extras with
	 * entry "7" and chat_type 1, groups add group extras with entry "8" and chat_type 2, and other
	 * types send chat_type 0 without recipient extras.
	 */
	private void TurnToTask(Message message) {
		String pushContent = ((TextMessage)message.getContent()).getContent();
		Intent intent = new Intent(mappContext, SendTaskActivityNew.class);
		int tagettype = 0;
		if(message.getConversationType() == ConversationType.PRIVATE){
			UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getTargetId());
			Uri usericon = user != null ? user.getPortraitUri() : null;
			String portraitstr = "";
			if (usericon != null) {
				portraitstr = usericon.toString();
			}
			intent.putExtra("forresult", true);
			intent.putExtra("sendtota", true);
			intent.putExtra("sendtouserid", message.getTargetId());
			intent.putExtra("sendtousername", user != null ? user.getName() : "");
			intent.putExtra("sendtouseravatar", portraitstr);
			intent.putExtra("entry", "7");
			tagettype = 1;

		}else if(message.getConversationType() == ConversationType.GROUP){
			io.rong.imlib.model.Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
			Uri groupicon = group != null ? group.getPortraitUri() : null;
			String portraitstr = "";
			if (groupicon != null) {
				portraitstr = groupicon.toString();
			}
			intent.putExtra("forresult", true);
			intent.putExtra("sendtogroup", true);
			intent.putExtra("groupid", message.getTargetId());
			intent.putExtra("groupname", group != null ? group.getName() : "");
			intent.putExtra("groupavatar", portraitstr);
			intent.putExtra("entry", "8");
			tagettype = 2;
		}
		intent.putExtra("contentstr", pushContent);
		intent.putExtra("chat_type", tagettype);
		intent.putExtra("chat_targetId", mTargetId);
		startActivity(intent);
	}

	//设置实时地理位置共享
	private RealTimeLocationStatus currentLocationStatus;
	/**
	 * Wires the location bar: a click reads the state if it is not cached, and only the INCOMING
	 * state offers a join dialog whose positive button joins when a session exists and starts one
	 * otherwise. The activity registers as listener only when getRealTimeLocation reports success
	 * or an ongoing session.
	 */
	private void setRealTime() {
		mRealTimeBar = (RelativeLayout) findViewById(R.id.layout);
		mRealTimeBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentLocationStatus ==null){
					currentLocationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
				}
				if(currentLocationStatus== RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
					final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("", "加入位置共享", "取消", "加入");
					alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
						@Override
						public void onDialogPositiveClick(AlterDialogFragment dialog) {
							RealTimeLocationStatus currentLocationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
							if(currentLocationStatus != null && currentLocationStatus != RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE){
								ChatActivity.this.joinRealTimeLocation();
							}else{
								ChatActivity.this.startRealTimeLocation();
							}
						}

						@Override
						public void onDialogNegativeClick(AlterDialogFragment dialog) {
							alterDialogFragment.dismiss();
						}
					});
					alterDialogFragment.show(getSupportFragmentManager());
				}
			}
		});

		if (TextUtils.isEmpty(mTargetId) || mConversationType == null) {
			return;
		}

		RealTimeLocationConstant.RealTimeLocationErrorCode code = RongIMClient.getInstance().getRealTimeLocation(mConversationType, mTargetId);
		if (code == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS || code == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_IS_ON_GOING) {
			RongIMClient.getInstance().addRealTimeLocationListener(mConversationType, mTargetId, this);
			currentLocationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType,mTargetId);
		}

	}

	/**
	 * With exactly one back-stack entry, the location-sharing prompt may appear. If the fragment
	 * does not consume back and the chat came from a push, FirstPageActivity is opened. finish
	 * runs in every case.
	 */
	@Override
	public void onBackPressed() {
		if(getSupportFragmentManager().getBackStackEntryCount() == 1){
			closeRealTimeLocation();
		}
		if (fragment != null) {
			boolean flag = fragment.onBackPressed();
			if (!flag) {
				if (isFromPush) {
					isFromPush = false;
					Intent intent = new Intent(this, FirstPageActivity.class);
					startActivity(intent);
				}
			}
		}
		finish();

	}

	/**
	 * Returns false without a dialog when there is no conversation or sharing is idle or only
	 * incoming. Otherwise it asks for confirmation, quits sharing and finishes on yes, and returns
	 * true.
	 */
	private boolean closeRealTimeLocation(){
		if (mConversationType == null || TextUtils.isEmpty(mTargetId)) {
			return false;
		}

		if(mConversationType != null && !TextUtils.isEmpty(mTargetId)) {
			RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType,mTargetId);
			if(status == RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE || status==RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING){
				return false;
			}
		}

		final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("提示", "退出当前页面将会终止实时位置共享,确定退出？", "否", "是");
		alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
			@Override
			public void onDialogPositiveClick(AlterDialogFragment dialog) {
				RongIMClient.getInstance().quitRealTimeLocation(mConversationType,mTargetId);
				ChatActivity.this.finish();
			}

			@Override
			public void onDialogNegativeClick(AlterDialogFragment dialog) {
				alterDialogFragment.dismiss();
			}
		});
		alterDialogFragment.show(getSupportFragmentManager());
		return true;
	}

	/**
	 * Resolves a content URI to the file path in its DATA column on a background thread and sends
	 * that file as an image; an empty or null cursor sends nothing and closes the cursor.
	 */
	class PublishRunnable implements Runnable {
		Uri mUri;

		public PublishRunnable(Uri uri) {
			mUri = uri;
		}

		@Override
		public void run() {
			ContentResolver mContentResolver = mContext.getContentResolver();
			String[] filePathColumn = new String[]{MediaStore.Audio.Media.DATA};
			Cursor cursor = mContentResolver.query(mUri, filePathColumn, null, null, null);

			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}

			cursor.moveToFirst();
			String path = "";
			path = cursor.getString(0);

			String url = "file://" + path;
			Uri imageUrl = Uri.parse(url);
			cursor.close();
			sendImage(imageUrl);
		}
	}


	/**
	 * Sends a file URI as an image without resolving it, since it already points at a path.
	 */
	class PublicLocationRunnable implements Runnable {
		Uri mUri;
		public PublicLocationRunnable(Uri uri) {
			mUri = uri;
		}
		@Override
		public void run() {
			sendImage(mUri);
		}
	}

	/**
	 * Caches the new state and reposts it on the Rong bus. On IDLE it hides the bar and, when
	 * getRealTimeLocation still reports success, inserts a local "sharing ended" notice into the
	 * conversation.
	 */
	@Override
	public void onStatusChange(RealTimeLocationStatus realTimeLocationStatus) {
		this.currentLocationStatus = realTimeLocationStatus;
		EventBus.getDefault().post(realTimeLocationStatus);
		if(realTimeLocationStatus == RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE){
			hideRealTimeBar();
			if(RongIMClient.getInstance().getRealTimeLocation(mConversationType,mTargetId) == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS){
				InformationNotificationMessage file = InformationNotificationMessage.obtain("位置共享已结束");
				RongIM.getInstance().insertMessage(mConversationType,mTargetId,RongIM.getInstance().getCurrentUserId(),file);
			}
		}
	}

	/**
	 * Relays each position update to the Rong bus as a RealTimeLocationReceiveEvent.
	 */
	@Override
	public void onReceiveLocation(double lat, double lon, String userId) {
		EventBus.getDefault().post(RongEvent.RealTimeLocationReceiveEvent.obtain(userId, lat, lon));
	}

	@Override
	public void onReceiveLocationWithType(double lat, double lon, RealTimeLocationType type, String userId) {

	}

	@Override
	public void onParticipantsJoin(String userId) {
		//有新成员加入时，handler 会收到此事件
		EventBus.getDefault().post(RongEvent.RealTimeLocationJoinEvent.obtain(userId));
		RongIMClient.getInstance().getCurrentUserId().equals(userId);
	}

	@Override
	public void onParticipantsQuit(String userId) {
		//有新成员退出时，handler 会收到此事件
		EventBus.getDefault().post(RongEvent.RealTimeLocationQuitEvent.obtain(userId));
	}

	@Override
	public void onError(RealTimeLocationConstant.RealTimeLocationErrorCode realTimeLocationErrorCode) {
		//共享实时地理位置出错回调
		Log.e(TAG,"onError:---"+realTimeLocationErrorCode);
	}

	private void joinRealTimeLocation(){

	}

	/**
	 * Reposts a finished download on the Rong bus only when it belongs to this conversation, has a
	 * stored id above 0, holds a FileMessage, was received, and progress is 100.
	 */
	public final void onEventMainThread(Event.FileMessageEvent event) {
		Message filemessage = event.getMessage();
		RLog.d("ConversationFragment", "FileMessageEvent message : " + filemessage.getMessageId() + ", " + filemessage.getObjectName() + ", " + filemessage.getSentStatus());
		if (mTargetId.equals(filemessage.getTargetId()) && mConversationType.equals(filemessage.getConversationType()) && filemessage.getMessageId() > 0 && filemessage.getContent() instanceof FileMessage && filemessage.getMessageDirection() == Message.MessageDirection.RECEIVE && event.getProgress() == 100) {
			EventBus.getDefault().post(filemessage);
		}
	}

	private void startRealTimeLocation(){

	}

	/**
	 * Treats the local user's own join like any other participant join.
	 */
	public void onEventMainThread(RongEvent.RealTimeLocationMySelfJoinEvent event){
		onParticipantsJoin(RongIM.getInstance().getCurrentUserId());
	}

	private void hideRealTimeBar(){
		if(mRealTimeBar != null){
			mRealTimeBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Releases both buses, the typing listener, the local receiver and the arrive dialog view. A
	 * removed group's local messages and conversation are deleted before the superclass runs.
	 */
	@Override
	protected void onDestroy() {
		if ("ChatActivity".equals(this.getClass().getSimpleName())) {
			EventBus.getDefault().unregister(this);
		}
		RongIMClient.setTypingStatusListener(null);
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		ArriveMessageSendModeDialog.getInstance(this).destoryView();
		if (isRemoved && !TextUtils.isEmpty(mTargetId)) {
			RongIM.getInstance().deleteMessages(ConversationType.GROUP, mTargetId, null);
			RongIM.getInstance().removeConversation(ConversationType.GROUP, mTargetId, null);
		}
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Requests 495 and 581 show a progress dialog before the call; callAfterDataBack closes it for
	 * the same ids.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
			case 495:
				showProgressDialog("请稍后");
				break;
			case 581:
				showProgressDialog("请稍后");
				break;
			default:
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
			case 495:
				cancelProgressDialog();
				break;
			case 581:
				cancelProgressDialog();
				break;
			default:
		}
	}

	/**
	 * Reply to fileIsHas (495). errcode 0 with data.has not "0" continues according to
	 * isFowfordFile: "1" opens the forward picker for forwordMessage, "2" opens the disk catalog
	 * with the id that was sent. A missing has, or has "0", shows "file does not exist", and a
	 * non-zero errcode shows the server msg.
	 */
	@Override
	public void callBackForServerData(HttpRequest request, String result) {

		int id = request.getId();
		switch (id) {
			case 495:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String fileHas = "0";
					int errcode = jsonObject.getInt("errcode");
					String msg = jsonObject.isNull("msg") ? "文件不存在，暂不能进行操作" : jsonObject.getString("msg");
					if (errcode == 0) {
						JSONObject dataJson = jsonObject.getJSONObject("data");
						fileHas = dataJson.isNull("has") ? "0" : dataJson.getString("has");
						if ("0".equals(fileHas)) {
							ToastUtil.showToast(this, "文件不存在，暂不能进行操作");
						} else {
							if ("1".equals(isFowfordFile)) {
								Intent intent = new Intent(this, SelOneActivity.class);
								intent.putExtra("forward_msg", forwordMessage.getContent());
								startActivityForResult(intent, CHAT_MESSAGE_FORWARD);
							} else if ("2".equals(isFowfordFile)) {
								String id1 = request.getParams().get("id");
								Intent intentMine = new Intent(this, UploadDiskCatalogActivity.class);
								intentMine.putExtra("hasMine", true);
								intentMine.putExtra("fileId", id1);
								intentMine.putExtra("fileObjectKey", fileObjectKey);
								intentMine.putExtra("fileName", fileName);
								intentMine.putExtra("fileSize", fileSize);
								startActivity(intentMine);
							}
						}
					} else {
						ToastUtil.showToast(this,msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}
	/**
	 * Request 267 reconnects with the new token. Request 581 opens the approval list when flows
	 * exist or isbuy is 1, otherwise the intro page. Request 288 stores the group size and the
	 * refresh time that onCreate compares against. Request 722 refreshes the cached user info.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int id = request.getId();
		switch (id) {
			case 267:
				RongToken token = ((MResult<RongToken>) result).getObjects().get(0);
				if (token != null) {
					reconnect(token.getrc_token());
				}
				break;
			case 581:
				MResult<ApproveFlowPath> mResult = (MResult<ApproveFlowPath>) result;
				if(mResult.getObjects().size()>0) {
					ApproveFlowPath mApproveFlowPath = mResult.getObjects().get(0);
					if (mApproveFlowPath.getData().size() > 0) {
						ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(ChatActivity.this,3,"",request.getParams().get("tid"),mApproveFlowPath.getIs_admin(),"","审批",mApproveFlowPath.getData(),"");
					} else {
						if (mApproveFlowPath.getIsbuy() == 1) {
							ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(ChatActivity.this,3,"",request.getParams().get("tid"),mApproveFlowPath.getIs_admin(),"","审批",mApproveFlowPath.getData(),"");
						} else {
							gotoIntroducePage(request.getParams().get("tid"));
						}
					}
				}
				break;
			case 288:

				// The stored size is the one onCreate compares with its thresholds; a size that
				// fails to parse leaves both the size and the time unchanged.
				GroupFilesSize allsize = ((MResult<GroupFilesSize>) result).getObjects().get(0);
				if (allsize != null) {
					String size = allsize.getSize();
					try {
						long msize = Long.parseLong(size);
						String lastInfoKey = "groupsize_" + mTargetId;
						PreferenceUtil.putLong2(mappContext, lastInfoKey, msize);
						// 记录本次更新的时间
						String lastTimeKey = "groupsizetime_" + mTargetId;
						PreferenceUtil.putLong2(mappContext, lastTimeKey, System.currentTimeMillis());
					}catch (NumberFormatException e) {
						// 数据解析错误,忽略信息,不进行操作信息的刷新
                        e.toString();
					}
				}
				break;
			case 722:
				ArrayList<SimpleUser> userList = ((MResult<SimpleUser>) result).getObjects();
				if (userList != null && userList.size() > 0) {
					SimpleUser ddUser = userList.get(0);
					String avatar = ddUser.getAvatar();
					Uri portraitUri = null;
					if (!isNull(avatar)) {
						// A relative avatar path is prefixed with the attachment storage base;
						// absolute http(s) avatars are used as they are.
						if (!avatar.startsWith("http")) {
							portraitUri = Uri.parse("https://chat-attachments.storage-region1.example/" + avatar);
						} else {
							portraitUri = Uri.parse(avatar);
						}
					}
					UserInfo rongUserInfo = new UserInfo(ddUser.getClient_id(), ddUser.getNickname(), portraitUri);
					RongIM.getInstance().refreshUserInfoCache(rongUserInfo);
				}
				break;
		}
	}
	/**
	 * "1" for forward, "2" for save-to-disk; set in onActivityResult and read by the 495 reply
	 * together with forwordMessage.
	 */
	String isFowfordFile;
	Message forwordMessage;
	/**
	 * 接口地址:/app/dingpan/search,判断投递到目标的文件是否存在
	 */
	private void fileIsHas(String id){
		// Request 495 goes to the disk search service with the user id and file id; the 495 branch
		// of callBackForServerData reads the reply, and id is read back from these params.
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("user_id",getCurrentUser().getId());
		params.put("id",id);
		HttpRequest request = new HttpRequest(495, "https://disk.appsite.example/app/dingpan/search",params) {
			@Override
			public BaseResult parse(JSONObject jsonObject) throws DataParseException {
				// 明确所对应的泛型
				return new BaseResult(jsonObject);
			}
		};
		this.getDataFromServer(request);
	}

	private void getGroupFileSize(String groupId) {
		// Request 288; its reply stores the size and the time under the groupsize_ and
		// groupsizetime_ keys for this group.
		String url = addSysWebService("system_service.php?action=get_all_objects_size");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workgroup_id", groupId);
		params.put("token",getToken());
		HttpRequest request = new HttpRequest(288, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// 明确所对应的泛型
				return new MResult<GroupFilesSize>(jsonObject) {
					// 实现PaiseObject抽象函数,创建对应的Object,在父类中解析。
					@Override
					public GroupFilesSize parse(JSONObject jsonObject) throws DataParseException {
						return new GroupFilesSize(jsonObject);
					}
				};
			}
		};
		this.getDataFromServer(request);

	}
	/**
	 * 重新获取融云token
	 */
	private void reGetRongToken() {
		// Returns silently when no username or password is stored; otherwise request 267 fetches a
		// new IM token, and its reply reconnects.
		String username = PreferenceUtil.getString2(mContext, "username");
		String password = PreferenceUtil.getString2(mContext, "password");
		if (isNull(username) || isNull(password)) {
			return;
		}
		String url = addSysWebService("system_service.php?action=get_rc_token");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		HttpRequest request = new HttpRequest(267, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// 明确所对应的泛型
				return new MResult<RongToken>(jsonObject) {
					// 实现PaiseObject抽象函数,创建对应的Object,在父类中解析。
					@Override
					public RongToken parse(JSONObject jsonObject) throws DataParseException {
						return new RongToken(jsonObject);
					}
				};
			}
		};
		this.getDataFromServer(request);
	}

	/**
	 * Opens the approval introduction web page with the local group row attached, used when the
	 * group has no flows and has not bought approval.
	 */
	private void gotoIntroducePage(String gid){
		Group group = GroupListDBClient.get(this).select(gid, getCurrentUser().getId());
		Intent intent = new Intent(this, CommonWebActivity.class);
		intent.putExtra("weburl",H5UrlFactory.getH5ApproveFullHttpUrl("applyintro")+"?from=market");
		intent.putExtra("groupinfo",group);
		startActivity(intent);
	}

	/**
	 * Reuses one popup. Type 1 (possible phone or account number) shows all five buttons; type 2
	 * (landline) hides the first two and keeps buttons 3 to 5.
	 */
	private void showSpanPopupMenu(String spantxt , int type) {
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(ChatActivity.this);
		}
		if (type == 1) {
			mSpanPopupMenu.setSpantext(spantxt);
			mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}else if (type == 2){
			mSpanPopupMenu.setSpantext(spantxt);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);

		}
		mSpanPopupMenu.show();
	}

	private void handlerSpanable(String spantxt) {
		if(spantxt.matches("[1-9][0-9]{4,}")){
			showSpanPopupMenu(spantxt, 1);
		}else if(spantxt.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")){
			showSpanPopupMenu(spantxt, 2);
		}else if(spantxt != null && isAppSiteUrl(spantxt)){
			Intent intent = new Intent(mappContext, CommonWebActivity.class);
			intent.putExtra("weburl", spantxt);
			startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(spantxt.startsWith("http:") || spantxt.startsWith("https:")){
				intent.setData(Uri.parse(spantxt));
			}else {
				intent.setData(Uri.parse("http://"+spantxt));
			}
			startActivity(intent);
		}
	}


	private boolean isAppSiteUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("appsite.example") || host.endsWith(".appsite.example");
	}

	/**
	 * Shared by recall_dialog and success_dialog; the delayed runnable dismisses whichever dialog
	 * this field holds when it fires.
	 */
	private AlertDialog dlg;
	/**
	 * Shows a one-button notice that messages older than two minutes cannot be recalled; tapping
	 * outside or on OK dismisses it.
	 */
	private void recall_dialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
		win.setWindowAnimations(R.style.dialog_style);
		win.setContentView(R.layout.dialog_ok);
		TextView msg = (TextView) win.findViewById(R.id.msg);
		msg.setText("超过2分钟的消息不能被撤回");
		TextView ok = (TextView) win.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	/**
	 * Uses the same URI for the thumbnail and the local image and sends through RongIM; the
	 * callbacks take no action.
	 */
	private void sendImage(Uri imageUrl) {
		ImageMessage imageMessage = ImageMessage.obtain(imageUrl, imageUrl);
		Message message = Message.obtain(mTargetId, mConversationType, imageMessage);
		RongIM.getInstance().sendImageMessage(message,null,null,new RongIMClient.SendImageMessageCallback() {
			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {
			}
			@Override
			public void onSuccess(Message message) {

			}
			@Override
			public void onProgress(Message message, int i) {
			}
			@Override
			public void onAttached(Message message) {
			}
		});

	}

	/**
	 * Together with runnable, this closes the dialog held in dlg when success_dialog's delay runs
	 * out.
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
	 * 显示成功提示框，1.5秒后自动关闭
	 */
	protected void success_dialog(String text) {
		// Replaces dlg, so the timed dismissal closes this dialog; it cannot be cancelled by an
		// outside touch.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window win = dlg.getWindow();
		win.setWindowAnimations(R.style.dialog_style);
		win.setContentView(R.layout.dialog_add_success);
		TextView title = (TextView) win.findViewById(R.id.title);
		title.setText(text);
		handler.postDelayed(runnable, 1500);
	}

	/**
	 * Showing needs a non-null announcement and records it in showgg; hiding only changes
	 * visibility and keeps showgg.
	 */
	private void set_gg_lay(GongGao gg,boolean show) {
		if (show) {
			gonggaolay.setVisibility(View.VISIBLE);
			gg_title.setText("【公告】"+gg.gettitle());
			gg_content.setText(gg.getcontent());
			gonggaolay.setOnClickListener(ggOnClickLiserner);
			gonggaolay.setTag(gg);
			showgg = gg;
		}else{
			gonggaolay.setVisibility(View.GONE);
		}
	}
	
	private OnClickListener ggOnClickLiserner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gotogonggaoinfo(v);
		}
	};

	/**
	 * The announcement comes from the strip's tag; its detail page opens with id and group id, and
	 * the strip is hidden at once.
	 */
	private void gotogonggaoinfo(View v) {
		GongGao sgg = (GongGao) v.getTag();
		Intent intent = new Intent(this, GongGaoInfoActivity.class);
		intent.putExtra("id", sgg.getid());
		intent.putExtra("groupid", sgg.getworkgroup_id());
		startActivity(intent);
		set_gg_lay(sgg,false);
	}
}
