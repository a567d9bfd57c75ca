/*
 * Runs one chat screen, one-to-one or group, on top of an EMChatManager conversation chosen by
 * chatId and chatType. onCreate calls initViews and then initChat, which reads the chat target
 * from the intent, loads the conversation and builds the message adapter; after that onCreate
 * restores saved state, registers a local broadcast receiver, lays out the "more" panel and, for
 * groups, shows the newest unread notice and asks the server for chat permission. Each send method
 * builds an EMMessage, adds avatar and nickname attributes chosen by chatType, appends it to the
 * shared conversation and refreshes the adapter. A failed permission request clears chatAllowed,
 * and onClick checks that flag before most send actions. SDK events reach onEvent only between
 * registration in onResume and removal in onStop. Pickers, the camera, the map and the notice
 * editor return through onActivityResult, which passes their data to the matching send method.
 */
package org.lanvavo.dingwork.easymob.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.lanvavo.dingwork.Analytics;
import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.ListResponse;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.ContactDao;
import org.lanvavo.dingwork.db.GongGaoDao;
import org.lanvavo.dingwork.db.GroupDao;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.GongGaoInfoActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.GroupMemberActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.activity.QianDaomMapActivity;
import org.lanvavo.dingwork.activity.SendGonggaoActivity;
import org.lanvavo.dingwork.activity.SendworkActivity;
import org.lanvavo.dingwork.easymob.EasemobManager;
import org.lanvavo.dingwork.easymob.adapter.ChatGlobals;
import org.lanvavo.dingwork.easymob.adapter.ChatMessageAdapter;
import org.lanvavo.dingwork.easymob.adapter.ExpressionAdapter;
import org.lanvavo.dingwork.easymob.adapter.ExpressionPagerAdapter;
import org.lanvavo.dingwork.easymob.utils.ImageUtil;
import org.lanvavo.dingwork.easymob.utils.SdCardUtil;
import org.lanvavo.dingwork.easymob.widget.ExpandGridView;
import org.lanvavo.dingwork.easymob.widget.PasteEditText;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.WorkItem;
import org.lanvavo.dingwork.entity.WorkList;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.view.XtomListView;

/**
 * Acts as the click listener for the title button, the six "more" slots, the notice bar and the
 * emoticon button, and as the SDK event listener while it is registered in onResume.
 */
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener, EMEventListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the returning screen
	 * apart by these values.
	 */
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	/**
	 * Results for this code carry the message index in the "position" extra and are told apart by
	 * resultCode, RESULT_CODE_COPY or RESULT_CODE_DELETE, not by RESULT_OK.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_MAP = 4;
	/**
	 * TEXT, VOICE, PICTURE, LOCATION, VIDEO and FILE all lead to the same resendMessage call in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_VOICE = 6;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_LOCATION = 8;
	public static final int REQUEST_CODE_FILE = 10;
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_VIDEO = 14;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	/**
	 * In onActivityResult this code only matters in the fallback branch, where it forces a list
	 * refresh even when the conversation is empty.
	 */
	public static final int REQUEST_CODE_SENDWORK = 21;
	public static final int REQUEST_CODE_MAKE_VIDEO = 23;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	public static final int REQUEST_CODE_BLACK_LIST = 25;
	/**
	 * Used by openSendGongGao; a RESULT_OK reply carries a GongGao under "retGongGao", which is
	 * sent as a group notice message.
	 */
	public static final int REQUEST_CODE_SEND_GONGGAO = 1000;
	
	/**
	 * Result codes sent back by the context-menu screen; RESULT_CODE_EXIT_GROUP is checked before
	 * the request code, so it ends this screen whatever request produced it.
	 */
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_EXIT_GROUP = 7;
	
	/**
	 * Values of the "chatType" intent extra; a missing extra counts as CHATTYPE_SINGLE.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * Set to the live screen in initChat and cleared in onDestroy, so other code can reach the
	 * open chat through it.
	 */
	public static ChatActivity instance = null;
	public String playMsgId;

	/**
	 * Loaded by loadConversation; every send method appends to it and the adapter reads from it.
	 */
	EMConversation conversation;

	//自己的url
	private  String myAvatar;
	//自己的nickname
	private String myNickname;
	
	/**
	 * Created in initChat; onPause releases it only when it is held.
	 */
	PowerManager.WakeLock wakeLock;
	ImageView emoticonsButton;
	ImageButton moreButton;
	ProgressBar loadMoreProgress;
	boolean isLoading;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Filled lazily from settings and compared with chatId to detect a chat with oneself.
	 */
	private String ownUserId;
	//好友（聊天对象）账号
	String chatId;
	private String chatUsername;
	private String chatAvatar;
	private String groupId;
	private String groupName;
	private String groupAvatar;
	
	/**
	 * In group mode this holds the same value as chatId; it is kept apart so onSaveInstanceState
	 * can store it under its own key.
	 */
	private String easemobGroupId;
	private View moreLay1;
	private View moreLay2;
	
	private ImageView moreImage1;
	private TextView moreText1;
	private ImageView moreImage2;
	private TextView moreText2;
	private ImageView moreImage3;
	private TextView moreText3;
	private ImageView moreImage4;
	private TextView moreText4;
	private ImageView moreImage5;
	private TextView moreText5;
	private ImageView moreImage6;
	private TextView moreText6;
	/**
	 * Set by initMoreButtons to the view id of whichever slot holds each action. onClick compares
	 * the clicked id against them, and an action that is not shown keeps its default 0.
	 */
	private int workButtonId;
	private int gongGaoButtonId;
	private int imageButtonId;
	private int cameraButtonId;
	private int signButtonId;
	private int locationButtonId;
	/**
	 * Registered with EMGroupManager in initChat only after the conversation loads, and removed in
	 * onDestroy.
	 */
	private GroupChangeListener groupChangeListener;
	/**
	 * The names "ee_1" to "ee_35" built in initViews; createExpressionPage splits them into two
	 * pages.
	 */
	private List<String> expressionNames;
	LinearLayout faceContainer;
	LinearLayout buttonContainer;
	int chatType;
	private EMGroup emGroup;
	private GongGaoDao gongGaoDao;
	
	private ContactDao contactDao;
	private GroupDao groupDao;
	/**
	 * Id sets read from the DAOs in initChat and handed to the adapter through setContactSets.
	 */
	private Set<String> contactSet;
	private Set<String> groupMemberSet;
	
	private View gongGaoLayout;
	private TextView gongGaoTitle;
	private TextView gongGaoContent;
	
	private InputMethodManager inputMethodManager;
	private ClipboardManager clipboard;
	private ViewPager expressionPager;
	/**
	 * Fewest messages loadConversation tries to hold in memory, and how many older ones it pulls
	 * from the database at once.
	 */
	private final int pageSize = 20;
	/**
	 * Target file for the camera; onActivityResult sends it only when it exists. Its path is saved
	 * across recreation through cameraImagePath.
	 */
	private File cameraFile;
	ChatMessageAdapter messageAdapter;
	View recordingContainer;
	ImageView micImage;
	TextView recordingHint;
	private XtomListView listView;
	PasteEditText inputEdit;
	View moreLayout;
	View keyboardButton;
	private View voiceButton;
	View sendButton;
	private View pressToSpeakButton;
	boolean showMore = true;
	
	// Here holds the path of image taken by camera
	private String cameraImagePath;
	
	// 表示选中item
	int selectedPosition = 0;
	private ImageView locationButton;

	android.app.AlertDialog dialog;

	/**
	 * Lets onResume open the more panel only on the first resume of this instance.
	 */
	private boolean moreShownOnce = false;
	
	/**
	 * Static index read by resendMessage; it is shared by every instance of this screen.
	 */
	static int resendPosition;
	/**
	 * Id taken from the first item of the task-175 response and passed to SendGonggaoActivity as
	 * "add_auth_id"; it stays null until that response arrives.
	 */
	private String addAuthId;
	
	/**
	 * Built in initViews with the handler below; recordAnimations holds the 14 microphone frames
	 * loaded there.
	 */
	VoiceRecorder voiceRecorder;
	Drawable[] recordAnimations;
	
	/**
	 * Passed to the VoiceRecorder in initViews.
	 */
	private Handler handler = new ChatHandler(this);
	
	/**
	 * Handed to the adapter in initAdapter so long presses on message rows reach this screen.
	 */
	View.OnLongClickListener longClickListener = new MessageLongClickListener(
			this);
	
	/**
	 * Handles only task id 175. It casts the reply to a ListResponse and reads the id of its first
	 * WorkItem, so it expects at least one object.
	 */
	@Override
	public void onServerSuccess(HttpRequest requestTask, ApiResponse apiResponse) {

		int taskType = requestTask.getId();
		switch (taskType) {
		case 175:
			ListResponse response = (ListResponse) apiResponse;
			WorkItem item = (WorkItem) response.getObjects().get(0);
			addAuthId = item.getId();
			break;

		default:
			break;
		}

	}

	//防止多次提交
	private boolean contactAdded = false;
	/**
	 * Starts true and becomes false only when task 185 (requestChatAuth) fails. After that onClick
	 * shows a toast instead of sending text, photos, pictures, work, notices or sign-ins; the
	 * location button is not checked.
	 */
	private boolean chatAllowed = true;

	
	@Override
	protected void onActivityInit() {

	}

	@Override
	protected void onTaskStart(HttpRequest requestTask) {
		int taskType = requestTask.getId();
		switch (taskType) {

		default:
			break;
		}

	}

	/**
	 * 	通用服务器返回错误处理
	 */
	@Override
	public void onServerFailed(HttpRequest requestTask, ApiResponse apiResponse) {
		// Only task 185, the chat-permission request, is handled. It shows a toast with a 2500
		// duration value and blocks sending for the rest of this screen's life.
		int taskType = requestTask.getId();

		switch (taskType) {
		
		case 185:
			
			Toast.makeText(ChatActivity.this.getApplication(),
					"\u4f60\u73b0\u5728\u6ca1\u6709\u804a\u5929\u6743\u9650!", 2500).show();
			
			chatAllowed = false;

			break;
			
		default:
			break;
		}

	}

	/**
	 * Builds names starting at 1, so createNameList(3) returns "ee_1", "ee_2", "ee_3".
	 */
	public  List<String> createNameList(int size) {
		List<String> nameList = new ArrayList<String>();
		for(int i=1; i<=size; i++) {
			nameList.add("ee_" + i);
		}
		return nameList;
	}
	/**
	 * 覆盖手机返回键
	 */
	@Override
	public void onBackPressed() {

		// A back press while the more panel is open only closes the panel and shows the emoticon
		// button again.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			emoticonsButton.setVisibility(View.VISIBLE);
		} else {
			// When no FirstPageActivity is in the registry, back opens it and finishes this
			// screen, so the user lands on the first page instead of leaving the app's stack.
			if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
				Intent in = new Intent(ChatActivity.this,
						FirstPageActivity.class);
				startActivity(in);
				finish();
			} else {
				super.onBackPressed();
			}
		}

	}

	public void toGroupDetails(View v){
		
	}

	
	/**
	 * When three is false the copy entry and its divider are hidden and only delete remains;
	 * copyMessage assumes a text body, so callers pass false for other message types.
	 */
	protected void showCopyDialog(boolean three) {
		dialog = new android.app.AlertDialog.Builder(ChatActivity.this)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_list2);
		TextView copyTextView = (TextView) window.findViewById(R.id.item1);
		TextView deldteTextView = (TextView) window.findViewById(R.id.item2);
		
		ImageView devide2 = (ImageView) window.findViewById(R.id.item2_devide);
		if(!three){
			copyTextView.setVisibility(View.GONE);
			devide2.setVisibility(View.GONE);
		}
		
		// 复制
		copyTextView.setOnClickListener(new CopyClickListener(this));

		// 删除消息
		deldteTextView.setOnClickListener(new DeleteClickListener(this));

			copyTextView.setText(R.string.copy_message);
			deldteTextView.setText(R.string.delete_message);
	}


 
	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onTaskFinish(HttpRequest requestTask) {
		int taskType = requestTask.getId();

		switch (taskType) {

		default:
			break;
		}

	}

	/**
	 * 转发消息
	 * 
	 * @param forward_msg_id
	 */
	protected void handleForwardMessage(final String forward_msg_id) {
		// Looks up the message by id and sends it again from this chat. Text is sent with its
		// content, and an image with its local file, or with its thumbnail path when the full file
		// is gone. Other types, and images with a null local url, send nothing.
		EMMessage emMsg = EMChatManager.getInstance().getMessage(
				forward_msg_id);
		EMMessage.Type type = emMsg.getType();
		
		switch (type) {
		case TXT:
			// 获取消息内容，发送消息
			String content = ((TextMessageBody) emMsg.getBody())
					.getMessage();
			sendTextMessage(content);
			break;
		case IMAGE:
			ImageMessageBody imageMsgBody = (ImageMessageBody) emMsg
					.getBody();
			String filename = imageMsgBody.getLocalUrl();
			if (filename != null) {
				String path = filename;
				File file = new File(path);
				if (!file.exists()) {
					// 不存在大图发送缩略图
					path = ImageUtil
							.getThumbnailImagePath(filename);
				}
				sendImageMessage(path);
			}
			break;
		default:
			break;
		}

	}

	
	/**
	 * 编辑框获取焦点，隐藏表情和"更多"
	 */
	public void editClick(View view) {
		// Scrolls to the last row before closing the more panel, so the newest messages sit above
		// the keyboard.
		listView.setSelection(listView.getCount() - 1);
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			emoticonsButton.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * 点击清空聊天记录
	 * 
	 * @param view
	 */
	public void emptyHistory(View view) {
		// Asks for confirmation first; only the positive button clears the local conversation for
		// chatId and refreshes the list.
		String st = getResources().getString(
				R.string.Whether_to_empty_all_chats);
		new android.app.AlertDialog.Builder(this)
				.setMessage(st)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface d, int which) {
						// 清空会话
						EMChatManager.getInstance().clearConversation(chatId);
						messageAdapter.refresh();
					}
				}).show();

	}

	/**
	 * 显示签到地图
	 */
	private void openSignMap(){
		// Opens the sign-in map for this group with "from" 2 and logs the group_sign event.
		Intent intent = new Intent(this, QianDaomMapActivity.class);
		intent.putExtra("groupid", groupId);
		intent.putExtra("from", 2);
		startActivity(intent);
		Analytics.logEvent(mContext, "group_sign", 2);
	}
	
	/**
	 * The picked point comes back as REQUEST_CODE_MAP with latitude, longitude and address extras,
	 * which onActivityResult turns into a location message.
	 */
	private void openLocation(){
		Intent intent = new Intent(ChatActivity.this,
				LocationActivity.class);
		intent.putExtra("getloc", true);
		mActivity.startActivityForResult(intent, REQUEST_CODE_MAP);
	}
	/**
	 * 重发消息
	 * 
	 */
	private void resendMessage() {
		// Takes the message at the static resendPosition, sets its status back to CREATE and asks
		// the adapter to refresh at that index; any actual resend depends on ChatMessageAdapter.
		EMMessage msg = null;
		msg = conversation.getMessage(resendPosition);
		msg.status = EMMessage.Status.CREATE;
		messageAdapter.refreshSeekTo(resendPosition);
	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View createExpressionPage(int i) {
		// Page 1 holds names 0 to 19 and page 2 holds the rest. With the 35 names from initViews
		// that is 20 and 15 icons, and each page ends with a "delete_expression" entry. Any other
		// page number yields a page holding only the delete entry.
		View gv = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gridView = (ExpandGridView) gv.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = expressionNames.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(expressionNames.subList(20,
					expressionNames.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter gridAdapter = new ExpressionAdapter(this, 1, list);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new ExpressionItemClickListener(this, gridAdapter));
		return gv;
	}

	/**
	 * 隐藏软键盘
	 */
	final void hideKeyboard() {
		// Compares the whole softInputMode with SOFT_INPUT_STATE_HIDDEN and needs a focused view
		// for the window token. With no focused view nothing is hidden.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * 拷贝
	 */
	@SuppressWarnings("deprecation")
	final void copyMessage() {
		// Casts the body to TextMessageBody, so it is meant only for text messages at
		// selectedPosition.
		EMMessage copyMsg = messageAdapter.getMessage(selectedPosition);
		clipboard.setText(((TextMessageBody) copyMsg.getBody()).getMessage());
	}

	/**
	 * 删除消息
	 */
	final void deleteMessage() {
		// Removes the message by id, reloads the adapter, then scrolls one row up; deleting index
		// 5 leaves the list positioned at 4.
		EMMessage deleteMsg = messageAdapter.getMessage(selectedPosition);
		conversation.removeMessage(deleteMsg.getMsgId());
		messageAdapter.refresh();
		messageAdapter.refreshSeekTo(selectedPosition - 1);

	}

	/**
	 * Needs initViews to have run, since it uses listView and emoticonsButton, and needs
	 * contactDao to be set, as onCreate does first.
	 */
	private void initChat(){
		instance = this;
		listView.init();

		((ImageButton) findViewById(R.id.button_title_left)).setOnClickListener(
				this);
		emoticonsButton.setOnClickListener(this);

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 启动activity时不自动弹出软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Only the wake lock object is made here; onPause releases it if held.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// 判断单聊还是群聊
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);

		myAvatar = getUser().getAvatar();
		myNickname = getUser().getNickname();
		
		ImageButton rightbutton = (ImageButton) this
				.findViewById(R.id.button_title_right);
		ImageButton rightbutton2 = (ImageButton) this
				.findViewById(R.id.button_title_right2);
		
		if(chatType == CHATTYPE_SINGLE){
			rightbutton2.setVisibility(View.GONE);
		}else{
			rightbutton2.setVisibility(View.VISIBLE);
		}

		rightbutton.setOnClickListener(new TitleRightClickListener(this));
		rightbutton2.setOnClickListener(new TitleRight2ClickListener(this));
		
		// In single chat the peer comes from the "userId", "username" and "toChatavatar" extras;
		// chatId.equals below needs "userId" to be present.
		if (chatType == CHATTYPE_SINGLE) { // 单聊
			
			chatId = getIntent().getStringExtra("userId");
			chatUsername = getIntent().getStringExtra("username");
			chatAvatar = getIntent().getStringExtra("toChatavatar");
			if(ownUserId == null){
				ownUserId = getSettings().getUserId();
			}
			// When chatting with oneself the title and avatar come from the logged-in user instead
			// of the intent extras.
			if(chatId.equals(ownUserId)){
				chatAvatar = getApp().getOneUser().getAvatar();
				chatUsername = getApp().getOneUser().getNickname();
			}
			
			// A stored note name takes priority over the username in the title.
			String notename = contactDao.getNoteName(chatId);
			if (isNull(notename)) {
				((TextView) this.findViewById(R.id.text_title))
				.setText(chatUsername);
			}else{
				((TextView) this.findViewById(R.id.text_title))
				.setText(notename);
			}

			
		} else {// 群聊
			
			groupId = getIntent().getStringExtra("groupid");
			groupName = getIntent().getStringExtra("groupname");
			groupAvatar = getIntent().getStringExtra("groupavatar");
			easemobGroupId = getIntent().getStringExtra("easemob_groupid");
			
			// Group conversations are keyed by the SDK group id, not by the app's groupid extra.
			chatId = getIntent().getStringExtra("easemob_groupid");
			
			((TextView) this.findViewById(R.id.text_title))
			.setText(groupName);
		}
		
		// If the conversation cannot load, the screen shows a toast and finishes without building
		// the adapter, so the later adapter-dependent steps are skipped.
		if (!loadConversation()) {
			Toast.makeText(
					ChatActivity.this.getApplication(),
					"\u804a\u5929\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55!", 2500).show();
			finish();
		}else{
			String ownId = getUser().getId();
			
			contactSet = contactDao.getContactIds();
			
			groupMemberSet = groupDao.getGroupMemberIds(ownId);
			
			// The contact and group-member sets must be read before initAdapter, which passes them
			// to the adapter.
			initAdapter();
			groupChangeListener = new GroupChangeListener(this);
			EMGroupManager.getInstance().addGroupChangeListener(
					groupChangeListener);

			// 转发消息
			String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
			// An intent carrying "forward_msg_id" opens the chat and at once re-sends that message
			// here.
			if (forward_msg_id != null) {
				handleForwardMessage(forward_msg_id);
			}
			
		}
		

	}
	
	/**
	 * Does nothing before initAdapter has created the adapter; otherwise it posts the refresh to
	 * the UI thread, so onEvent can call it from any thread.
	 */
	private void refreshMessages(){
		if (messageAdapter != null) {
			runOnUiThread(new RefreshMessagesRunnable(ChatActivity.this));
		}
	}
	
	/**
	 * 点击安排工作
	 * 
	 */
	private void openSendWork(){
		// Single chat sends the peer's id, name and avatar with entry "7"; group chat sends the
		// group's details with entry "8". It uses startActivity, so no result returns here, and
		// work messages are only sent from the newworksend broadcast in handleIntent.
		if (chatType == CHATTYPE_SINGLE) {
			Intent in = new Intent(this, SendworkActivity.class);
			in.putExtra("forresult", true);
			in.putExtra("sendtota", true);
			in.putExtra("sendtouserid", chatId);
			in.putExtra("sendtousername", chatUsername);
			in.putExtra("sendtouseravatar", chatAvatar);
			
			in.putExtra("entry", "7");
			
			startActivity(in);

		} else {
			Intent in = new Intent(this, SendworkActivity.class);
			in.putExtra("forresult", true);
			in.putExtra("sendtogroup", true);
			in.putExtra("groupid", groupId);
			in.putExtra("groupname", groupName);
			in.putExtra("groupavatar", groupAvatar);
			
			in.putExtra("entry", "8");
			
			startActivity(in);

		}
	}

	/**
	 * The editor returns through REQUEST_CODE_SEND_GONGGAO; addAuthId may still be null if the
	 * task-175 reply has not arrived.
	 */
	private void openSendGongGao(){
		Intent in = new Intent(this, SendGonggaoActivity.class);
		in.putExtra("workgroup_id", groupId);
		in.putExtra("add_auth_id", addAuthId);
		in.putExtra("from", 2);
		startActivityForResult(in, REQUEST_CODE_SEND_GONGGAO);
		
		Analytics.logEvent(mContext, "group_gonggao", 2);
	}
	
	
	/**
	 * 照相获取图片
	 */
	public void openCamera() {
		// Without external storage it shows a toast and returns before any file is made.
		if (!SdCardUtil.isSdcardExist()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(getApp(), st, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is username plus current millis plus ".jpg" in the SDK image folder. The parent
		// folders are created and the camera is told to write there through EXTRA_OUTPUT, so the
		// result intent carries no image data.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				getUser().getUsername() + System.currentTimeMillis() + ".jpg");
		cameraImagePath = cameraFile.getAbsolutePath();
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);

	}
	
	
    /**
     * 选择本地图片
     */
    public void openImagePicker() {
	    Intent intent;
	    if (Build.VERSION.SDK_INT < 19) {
	        intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("image/*");
	    } else {
	        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    }
	    startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }


	/**
	 * Single chat opens the peer's home page with avatar, name and id; group chat opens the group
	 * home page with id and name.
	 */
	final void openUserHome(){
		
		if(chatType == CHATTYPE_SINGLE){
			Intent intent=new Intent(ChatActivity.this,HomePageActivity.class);
			intent.putExtra("useravatorstr", chatAvatar);
			intent.putExtra("usernamestr", chatUsername);
			intent.putExtra("useridstr", chatId);
			startActivity(intent);
		}else{
			Intent intent=new Intent(ChatActivity.this,GroupHomePageActivity.class);
			intent.putExtra("groupidstr", groupId);
			intent.putExtra("groupnamestr", groupName);
			startActivity(intent);
		}
	}
	
	final void openGroupMembers(){
		Intent in = new Intent(mActivity,
				GroupMemberActivity.class);
		in.putExtra("groupidstr", groupId);
		startActivity(in);

	}

	/**
	 * The bar keeps the GongGao as its tag so openGongGao can read it on click.
	 */
	private void showGongGaoBar(GongGao gongGao, boolean show){

			if(show){
				gongGaoLayout.setVisibility(View.VISIBLE);
				gongGaoTitle.setText(gongGao.getTitle());
				gongGaoContent.setText(gongGao.getContent());
				gongGaoLayout.setOnClickListener(this);
				gongGaoLayout.setTag(gongGao);
			}else{
				gongGaoLayout.setVisibility(View.GONE);
			}
		
	}
	
	
	/**
	 * Fills the six more-panel slots in order. other is false when chatting with oneself, which
	 * gives only picture and camera. A single chat gets work, picture, camera and location; a
	 * group gets work, notice, picture, camera, sign-in and location.
	 */
	private void initMoreButtons(boolean other){
		
		moreImage1 = (ImageView) findViewById(R.id.img_more_1);
		moreImage2 = (ImageView) findViewById(R.id.img_more_2);
		moreImage3 = (ImageView) findViewById(R.id.img_more_3);
		moreImage4 = (ImageView) findViewById(R.id.img_more_4);
		moreImage5 = (ImageView) findViewById(R.id.img_more_5);
		moreImage6 = (ImageView) findViewById(R.id.img_more_6);
		
		moreText1 = (TextView) findViewById(R.id.txt_more_1);
		moreText2 = (TextView) findViewById(R.id.txt_more_2);
		moreText3 = (TextView) findViewById(R.id.txt_more_3);
		moreText4 = (TextView) findViewById(R.id.txt_more_4);
		moreText5 = (TextView) findViewById(R.id.txt_more_5);
		moreText6 = (TextView) findViewById(R.id.txt_more_6);
		
		moreLay1 = findViewById(R.id.more_lay_1);
		moreLay2 = findViewById(R.id.more_lay_2);
		
		moreImage1.setOnClickListener(this);
		moreImage2.setOnClickListener(this);
		moreImage3.setOnClickListener(this);
		moreImage4.setOnClickListener(this);
		moreImage5.setOnClickListener(this);
		moreImage6.setOnClickListener(this);
		
		// Starts as the size of the code array (8) and is then overwritten with the number of
		// buttons shown, which decides whether the second row is kept.
		int buttonCount = 8;
		
		// Each entry is a button code from 1 to 6, and -1 marks an empty slot; only the first six
		// entries are ever read, because there are six slots.
		int names[] = new int[buttonCount];
		for(int i=0; i<buttonCount; i++){
			names[i] = -1;
		}
		
		if(other == false){
			 names[0] = 3;
			 names[1] = 4;
			 buttonCount = 2;

			 // Only two buttons exist here, so work, notice, sign and location ids keep 0 and
			 // onClick cannot reach them.
			 imageButtonId = R.id.img_more_1;
			 cameraButtonId = R.id.img_more_2;

		}else{
		if(chatType == CHATTYPE_SINGLE){
			 names[0] = 1;
			 names[1] = 3;
			 names[2] = 4;
			 names[3] = 6;
			 
			 buttonCount = 4;
			 
			 workButtonId = R.id.img_more_1;
			 imageButtonId = R.id.img_more_2;
			 cameraButtonId = R.id.img_more_3;
			 locationButtonId = R.id.img_more_4;
			 

		}else{
			names[0] = 1;
			names[1] = 2;
			names[2] = 3;
			names[3] = 4;
			names[4] = 5;
			names[5] = 6;
			buttonCount = 6;
			
			/**
			 * 用于key判断点击动作
			 */
			workButtonId = R.id.img_more_1;
			gongGaoButtonId = R.id.img_more_2;
			imageButtonId = R.id.img_more_3;
			cameraButtonId = R.id.img_more_4;
			signButtonId = R.id.img_more_5;
			
			locationButtonId = R.id.img_more_6;
			
		}
		}
		// Slot i takes the i-th image and text; the else branch stops the loop at index 6, since
		// no seventh slot exists.
		for(int i=0; i<names.length; i++){
			ImageView iv;
			TextView tv;
			
			if(i==0){
				iv = moreImage1;
				tv = moreText1;
			}else if(i==1){
				iv = moreImage2;
				tv = moreText2;
			}else if(i==2){
				iv = moreImage3;
				tv = moreText3;
			}else if(i==3){
				iv = moreImage4;
				tv = moreText4;
			}else if(i==4){
				iv = moreImage5;
				tv = moreText5;
			}else if(i==5){
				iv = moreImage6;
				tv = moreText6;
			}else{
				break;
			}
			
			// Codes map to drawables: 1 chat_work, 2 chat_gonggao, 3 chat_image_selector, 4
			// chat_takepic_selector, 5 chat_qiandao, 6 chat_position.
			if(names[i]>0){
				if(names[i] == 1){
					iv.setImageResource(R.drawable.chat_work);
					tv.setText("\u5b89\u6392\u5de5\u4f5c");
				}else if(names[i] == 2){
					iv.setImageResource(R.drawable.chat_gonggao);
					tv.setText("\u516c\u544a");
				}else if(names[i] == 3){
					iv.setImageResource(R.drawable.chat_image_selector);
					tv.setText("\u7167\u7247");
				}else if(names[i] == 4){
					iv.setImageResource(R.drawable.chat_takepic_selector);
					tv.setText("\u62cd\u7167");
				}else if(names[i] == 5){
					iv.setImageResource(R.drawable.chat_qiandao);
					tv.setText("\u7b7e\u5230");
				}else if(names[i] == 6){
					iv.setImageResource(R.drawable.chat_position);
					tv.setText("\u4f4d\u7f6e");
				}
			}else{
				// INVISIBLE rather than GONE keeps the slot's space, so the shown buttons stay in
				// their grid columns.
				iv.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
			}

		}
		
		// Four or fewer buttons fit in the first row, so the second is removed; a single chat with
		// 4 buttons drops it, a group with 6 keeps it.
		if(buttonCount<=4){
			moreLay2.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 申请聊天权限
	 * 
	 */
	private void requestChatAuth(){
		
		// Sends the token and the group id as task 185; only failure is handled, in
		// onServerFailed, where it clears chatAllowed.
		String reqUrl = buildUrl("system_service.php?action=get_workgroup_chat_auth");
		
		HashMap<String, String> para;
		para = new HashMap<String, String>();
		
		para.put("token", getToken());
		para.put("workgroup_id", groupId);
		
		ChatAuthRequest pr = new ChatAuthRequest(this, 185,
				reqUrl, para);
		
    	executeTask(pr);

	}

	/**
	 * 显示语音图标按钮
	 * 
	 * @param view
	 */
	public void setModeVoice(View view) {
		// Switches to voice input: the text field, emoticon button, send button and more panel are
		// hidden, and the press-to-speak button appears.
		hideKeyboard();
		inputEdit.setVisibility(View.GONE);
		emoticonsButton.setVisibility(View.GONE);

		moreLayout.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		keyboardButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.GONE);
	}

	/**
	 * 显示键盘图标
	 * 
	 * @param view
	 */
	public void setModeKeyboard(View view) {

		// Back to text input; an empty field shows the more button, otherwise the send button,
		// mirroring what the text watcher shows while typing.
		inputEdit.setVisibility(View.VISIBLE);
		emoticonsButton.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		voiceButton.setVisibility(View.VISIBLE);
		inputEdit.requestFocus();
		pressToSpeakButton.setVisibility(View.GONE);
		if (TextUtils.isEmpty(inputEdit.getText())) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

	}

	
	public ListView getListView() {
		return this.listView;
	}

	
	/**
	 * 更多
	 * 
	 * @param view
	 */
	public void more(View view) {
		// Three-way toggle. A hidden panel opens on the button grid. An open panel showing faces
		// switches to the grid. An open panel showing the grid closes.
		if (moreLayout.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideKeyboard();
			moreLayout.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.GONE);

		} else {
			if(faceContainer.getVisibility() == View.VISIBLE){
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);
				emoticonsButton.setVisibility(View.VISIBLE);
			}else{
				moreLayout.setVisibility(View.GONE);
			
			}

		}

	}

	/**
	 * RESULT_CODE_EXIT_GROUP is checked first and ends this screen with RESULT_OK whatever request
	 * produced it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_CODE_EXIT_GROUP) {
			//退出群组
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case RESULT_CODE_COPY: // 复制消息
				// Uses the "position" extra; the copied message must have a text body, since its
				// body is cast to TextMessageBody.
				EMMessage copyMsg = messageAdapter.getMessage(data
						.getIntExtra("position", -1));
				clipboard.setText(((TextMessageBody) copyMsg.getBody())
						.getMessage());
				break;
			case RESULT_CODE_DELETE: // 删除消息
				EMMessage deleteMsg = messageAdapter.getMessage(data
						.getIntExtra("position", -1));
				conversation.removeMessage(deleteMsg.getMsgId());
				messageAdapter.refresh();
				// Scrolls to the row before the deleted one; without a "position" extra it falls
				// back to the adapter count minus one.
				messageAdapter.refreshSeekTo(data.getIntExtra("position",
						messageAdapter.getCount()) - 1);
				break;

			default:
				break;
			}
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
				// 清空会话
				EMChatManager.getInstance().clearConversation(chatId);
				messageAdapter.refresh();
			} else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				// The photo is sent only when the camera actually wrote the file; the pending path
				// is cleared either way.
				if (cameraFile != null && cameraFile.exists())
					sendImageMessage(cameraFile.getAbsolutePath());
				
				cameraImagePath = null;

			} else if (requestCode == REQUEST_CODE_MAKE_VIDEO) { // 发送视频消息
				// "dur" is in milliseconds and is divided by 1000 with integer division, so 4500
				// ms is sent as 4 seconds.
				int duration = data.getIntExtra("dur", 0);
				String videoPath = data.getStringExtra("path");
				// The thumbnail is written to a fresh "thvideo" plus millis file in the image
				// folder before the message is built.
				File file = new File(PathUtil.getInstance().getImagePath(),
						"thvideo" + System.currentTimeMillis());
				Bitmap bitmap = null;
				FileOutputStream fos = null;
				try {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
					// When no frame can be taken from the video, a bundled video icon is used as
					// the thumbnail instead.
					if (bitmap == null) {
						EMLog.d("chatactivity",
								"problem load video thumbnail bitmap,use default icon");
						bitmap = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.app_panel_video_icon);
					}
					fos = new FileOutputStream(file);

					// JPEG at quality 100; any failure is only printed and the video is still sent
					// with whatever thumbnail path exists.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The bitmap is freed once written, because only the file path goes into the
					// message.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				sendVideoMessage(videoPath, file.getAbsolutePath(), duration
						/ 1000);

			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
				    Uri selectedImage = data.getData();
				    if (selectedImage != null) {
                       sendImageFromUri(selectedImage);
				    }
				}

			} else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选择的文件
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						sendFileFromUri(uri);
					}
				}

			} else if (requestCode == REQUEST_CODE_MAP) { // 地图
				// Missing extras default to 0; an empty or missing address shows a toast instead
				// of sending.
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					// more(moreLayout) toggles the panel by its current state before the location
					// is sent.
					this.more(moreLayout);
					sendLocationMessage(latitude, longitude, "", locationAddress);
				} else {
					String st = getResources().getString(
							R.string.unable_to_get_loaction);
					Toast.makeText(this, st, Toast.LENGTH_SHORT).show();
				}
				// 重发消息
			} else if (requestCode == REQUEST_CODE_TEXT
					|| requestCode == REQUEST_CODE_VOICE
					|| requestCode == REQUEST_CODE_PICTURE
					|| requestCode == REQUEST_CODE_LOCATION
					|| requestCode == REQUEST_CODE_VIDEO
					|| requestCode == REQUEST_CODE_FILE) {
				// 重发消息
				resendMessage();

			} else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
				// 粘贴
				if (!TextUtils.isEmpty(clipboard.getText())) {
					String pasteText = clipboard.getText().toString();
					// Only clipboard text with this prefix is treated as an image path; replace
					// removes every occurrence, so "EASEMOBIMG/sdcard/a.jpg" becomes
					// "/sdcard/a.jpg".
					if (pasteText.startsWith(
							"EASEMOBIMG")) {
						sendImageMessage(pasteText.replace(
								"EASEMOBIMG", ""));
					}
				}
			} else if (requestCode == REQUEST_CODE_BLACK_LIST) { // 移入黑名单
				// Blacklists the sender of the message at the returned "position".
				EMMessage tobeDeleteCopyMsg = messageAdapter
						.getMessage(data.getIntExtra("position", -1));
				addToBlacklist(tobeDeleteCopyMsg.getFrom());
			}else if(requestCode == REQUEST_CODE_SEND_GONGGAO){
				GongGao retGongGao = data.getParcelableExtra("retGongGao");

				sendGongGaoMessage(retGongGao);
			}else {// 刷新message list
				// Any other OK result refreshes the list and reports RESULT_OK when the
				// conversation has messages; an empty conversation is refreshed only for
				// REQUEST_CODE_SENDWORK.
				if (conversation.getMsgCount() > 0) {
					messageAdapter.refresh();
					setResult(RESULT_OK);
				} else if (requestCode == REQUEST_CODE_SENDWORK) {
					messageAdapter.refresh();
				}
			}
		}
	}

	
	 /**
     * 根据图库图片uri发送图片
     * 
     * @param imageUri
     */
    private void sendImageFromUri(Uri imageUri) {
        // Tries the media store's "_data" column first; when the resolver returns no cursor the
        // URI path is used as a file path instead.
        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
        String st8 = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("_data");
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            cursor = null;

            // Some providers return the text "null" instead of a null value, so both cases show
            // the "cannot find picture" toast.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(picturePath);
        } else {
            File file = new File(imageUri.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(file.getAbsolutePath());
        }
        
    }
	
	/**
	 * Handles the two local broadcast actions registered in onCreate; any other action is ignored.
	 */
	private void handleIntent(Intent intent) {
		
		String action = intent.getAction();
		
		if("org.lanvavo.dingwork.newworksend".equals(action)){
			
			ArrayList<WorkList> arrayList = intent.getParcelableArrayListExtra("sendwork");
			
			if(arrayList == null){
				return;
			}
			
			// Only the first WorkList is used, and only when it targets this chat: its toUid must
			// equal chatId in single chat, or its groupId must equal groupId in a group.
			int size = arrayList.size();
			
			if(size>0){
				WorkList wl = arrayList.get(0);
				
				if(chatType == CHATTYPE_SINGLE){
					if(wl.toUid.equals(chatId)){
						sendWorkMessage(String.valueOf(wl.workId), wl.content);
					}
				}else{
					if(wl.groupId.equals(groupId)){
						sendWorkMessage(String.valueOf(wl.workId), wl.content);
					}
				}
				
			}
			
		}else if("org.lanvavo.dingwork.change.notename".equals(action)){
			
			// Updates the title only in single chat and only when the note belongs to the current
			// peer.
			String to_uid = intent.getStringExtra("to_uid");
			String notename = intent.getStringExtra("note_nickname");
			
			if(chatType == CHATTYPE_SINGLE && chatId.equals(to_uid)){
				((TextView) this.findViewById(R.id.text_title))
				.setText(notename);
			}
			
		}
	}
	
	/**
	 * 发送位置信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @param imagePath
	 * @param locationAddress
	 */
	private void sendLocationMessage(double latitude, double longitude,
			String imagePath, String locationAddress) {
		// Single chat gets sender and receiver avatar and nickname attributes; a group message
		// gets the GroupChat type plus sender details and group id, name and avatar. The other
		// send methods build the same attributes the same way.
		EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.LOCATION);
		if (chatType != CHATTYPE_GROUP) {
			message.setAttribute("fromavatar", myAvatar);
			message.setAttribute("fromninkname", myNickname);
			message.setAttribute("toavatar", chatAvatar);
			message.setAttribute("toninkname", chatUsername);
		} else {
			// 群聊
			message.setChatType(EMMessage.ChatType.GroupChat);
			
			message.setAttribute("fromavatar", myAvatar);
			message.setAttribute("fromninkname", myNickname);
			message.setAttribute("groupid", groupId);
			message.setAttribute("groupname", groupName);
			message.setAttribute("groupavatar", groupAvatar);
		}
		LocationMessageBody body = new LocationMessageBody(locationAddress,
				latitude, longitude);
		message.addBody(body);
		message.setReceipt(chatId);
		conversation.addMessage(message);
		// The adapter is set on the list again before refreshSelectLast scrolls to the new last
		// row.
		listView.setAdapter(messageAdapter);
		messageAdapter.refreshSelectLast();
		setResult(RESULT_OK);
	}
	
	/**
	 * 发送视频消息
	 * 
	 * @param filePath
	 * @param thumbPath
	 * @param length
	 */
	private void sendVideoMessage(String filePath, String thumbPath,
			int length) {
		// Silently does nothing when the video file is missing; exceptions while building the
		// message are only printed.
		final File videoFile = new File(filePath);
		if (!videoFile.exists()) {
			return;
		}
		try {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.VIDEO);
			if (chatType != CHATTYPE_GROUP) {
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				message.setAttribute("toavatar", chatAvatar);
				message.setAttribute("toninkname", chatUsername);
			} else {
				// 群聊
				message.setChatType(EMMessage.ChatType.GroupChat);
				
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				message.setAttribute("groupid", groupId);
				message.setAttribute("groupname", groupName);
				message.setAttribute("groupavatar", groupAvatar);
			}
			message.setReceipt(chatId);
			// The body is given the file, the thumbnail path, the length in seconds and the size
			// in bytes.
			VideoMessageBody body = new VideoMessageBody(videoFile,
					thumbPath, length, videoFile.length());
			message.addBody(body);
			conversation.addMessage(message);
			listView.setAdapter(messageAdapter);
			messageAdapter.refreshSelectLast();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//  拍照或找图片：发送消息
	/**
	 * 发送图片
	 * 
	 * @param filePath
	 */
	private void sendImageMessage(String filePath) {

		String to = chatId;
		// create and add image message in view and db
		EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.IMAGE);
		
		if(chatType != CHATTYPE_GROUP){
			
			message.setAttribute("fromavatar", myAvatar);
			message.setAttribute("fromninkname", myNickname);
			message.setAttribute("toavatar", chatAvatar);
			message.setAttribute("toninkname", chatUsername);
			
		}else{
			message.setChatType(EMMessage.ChatType.GroupChat);
			
			message.setAttribute("fromavatar", myAvatar);
			message.setAttribute("fromninkname", myNickname);
			
			message.setAttribute("groupid", groupId);
			message.setAttribute("groupname", groupName);
			message.setAttribute("groupavatar", groupAvatar);
		}
		
		
		message.setReceipt(to);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));

		message.addBody(body);
		conversation.addMessage(message);

		listView.setAdapter(messageAdapter);
		messageAdapter.refreshSelectLast();

		setResult(RESULT_OK);
		
		// The first picture sent in single chat also adds the peer as a contact, once per screen
		// instance.
		if (chatType == CHATTYPE_SINGLE && !contactAdded) {
			contactAdded = true;
			getApp().addContact(chatId);
		}
	}
	
	
	private void openGongGao(View v){
		
		// Opens the notice details, then hides the bar so the notice no longer shows on this
		// screen.
		GongGao gongGao = (GongGao) v.getTag();
		Intent inten = new Intent(ChatActivity.this, GongGaoInfoActivity.class);
		inten.putExtra("id", gongGao.getId());
		inten.putExtra("groupid", gongGao.getGroupId());
		startActivity(inten);
		showGongGaoBar(gongGao, false);
		
	}
	
	/**
	 * 监听新消息
	 * 
	 * @param message
	 */
	private void onNewMessage(EMMessage message) {
		// Ignores events that arrive before initAdapter; otherwise it refreshes the list on the UI
		// thread.
		if (messageAdapter == null) {
			return;
		}
		
		runOnUiThread(new RefreshListRunnable(ChatActivity.this));
		
		if(message.getChatType() == EMMessage.ChatType.GroupChat){
			String category = message
							.getStringAttribute(
									"category", null);

			//公告信息
			if ("1".equals(category)) {
				String gongGaoId = message
						.getStringAttribute(
								"notice_id", null);
				String uid = message.getStringAttribute("create_uid", null);
				String gonggaoGroupId = message.getStringAttribute("workgroup_id", null);
				String title = message.getStringAttribute("title", null);
				String cotent = message.getStringAttribute("content", null);
				String nickename = message.getStringAttribute("create_nickname", null);
				String time = message.getStringAttribute("create_time", null);
				
				// A received notice is stored with the read flag "0", which onCreate later uses to
				// show the bar as unread.
				GongGao gg = new GongGao(gongGaoId, gonggaoGroupId, uid, title, cotent, nickename, 
						time, "0");
				
				String ownId = getUser().getId();
				
				// The notice is saved for the current user, shown in the bar on the UI thread,
				// then broadcast locally as "gg.change" with the notice attached.
				gongGaoDao.insert(gg, ownId);
				
				runOnUiThread(new GongGaoRunnable(ChatActivity.this, gg));
				
				Intent intent3 = new Intent("org.lanvavo.dingwork.gg.change");
				intent3.putExtra("gginfo", gg);
				broadcastManager.sendBroadcast(intent3);
			}
		}
	}
	
	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 */
	private void sendTextMessage(String content) {

		// Empty text is not sent and the input is left as is; the contact step below still runs.
		if (content.length() > 0) {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.TXT);

			if (chatType != CHATTYPE_GROUP) {
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				
				message.setAttribute("toavatar", chatAvatar);
				message.setAttribute("toninkname", chatUsername);
				
			} else {
				// 群聊
				message.setChatType(EMMessage.ChatType.GroupChat);
				
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				message.setAttribute("groupid", groupId);
				message.setAttribute("groupname", groupName);
				message.setAttribute("groupavatar", groupAvatar);
			}
			
			message.addBody(new TextMessageBody(content));
			message.setReceipt(chatId);
			// Every text message also carries "attribute1" set to "value".
			message.setAttribute("attribute1", "value");
			conversation.addMessage(message);

			messageAdapter.refreshSelectLast();
			inputEdit.setText("");

			setResult(RESULT_OK);
			
		}
		
		
		// 是否要添加到联系人
		if (chatType == CHATTYPE_SINGLE && !contactAdded) {
			contactAdded = true;
			getApp().addContact(chatId);
		}
	}

	
	//发送安排工作
	private void sendWorkMessage(String workId, String workContent){
		
		// workContent must not be null; empty content sends nothing.
		if (workContent.length() > 0) {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.TXT);

			if (chatType != CHATTYPE_GROUP) {
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				
				message.setAttribute("toavatar", chatAvatar);
				message.setAttribute("toninkname", chatUsername);
				
			} else {
				// 群聊
				message.setChatType(EMMessage.ChatType.GroupChat);
				
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				message.setAttribute("groupid", groupId);
				message.setAttribute("groupname", groupName);
				message.setAttribute("groupavatar", groupAvatar);
			}
			
			// Category "2" with workid and workcontent attributes marks a work message; the text
			// body carries the same content.
			message.setAttribute("category", "2");
			
			message.setAttribute("workid", workId);
			message.setAttribute("workcontent", workContent);
			
			message.addBody(new TextMessageBody(workContent));
			message.setReceipt(chatId);
			conversation.addMessage(message);

			messageAdapter.refreshSelectLast();
			inputEdit.setText("");

			setResult(RESULT_OK);

			}
		}
	
	/**
	 * Always sent as a group message, since notices only come from the group's more panel; gg must
	 * not be null.
	 */
	private void sendGongGaoMessage(GongGao gg){
		EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.TXT);

		message.setChatType(EMMessage.ChatType.GroupChat);
		
		message.setAttribute("fromavatar", myAvatar);
		message.setAttribute("fromninkname", myNickname);
		message.setAttribute("groupid", groupId);
		message.setAttribute("groupname", groupName);
		message.setAttribute("groupavatar", groupAvatar);
		
		// Category "1" and the seven notice keys below match what onNewMessage reads to rebuild
		// the notice on the receiving side.
		message.setAttribute("category", "1");
		
		message.setAttribute("notice_id", gg.getId());
		message.setAttribute("workgroup_id", gg.getGroupId());
		message.setAttribute("create_uid", gg.getCreateUid());
		message.setAttribute("title", gg.getTitle());
		message.setAttribute("content", gg.getContent());
		message.setAttribute("create_nickname", gg.getCreateNickname());
		message.setAttribute("create_time", gg.getCreateTime());
		
		message.addBody(new TextMessageBody(gg.getTitle()));
		message.setReceipt(chatId);
		conversation.addMessage(message);
		

		messageAdapter.refreshSelectLast();
		inputEdit.setText("");

		setResult(RESULT_OK);
	}
	
	/**
	 * 发送语音
	 * 
	 * @param filePath
	 * @param fileName
	 * @param length
	 * @param isResend
	 */
	private void sendVoiceMessage(String filePath, String fileName,
			String length, boolean isResend) {
		// Returns silently when the recording file is missing.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			final EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.VOICE);
			
			if (chatType != CHATTYPE_GROUP) {
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				
				message.setAttribute("toavatar", chatAvatar);
				message.setAttribute("toninkname", chatUsername);
			} else {
				// 群聊
				message.setChatType(EMMessage.ChatType.GroupChat);
				
				message.setAttribute("fromavatar", myAvatar);
				message.setAttribute("fromninkname", myNickname);
				message.setAttribute("groupid", groupId);
				message.setAttribute("groupname", groupName);
				message.setAttribute("groupavatar", groupAvatar);
				
			}
			
			message.setReceipt(chatId);
			// length must be a decimal string; a bad value throws, the exception is printed, and
			// nothing is added.
			int len = Integer
					.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
			message.addBody(body);
			conversation.addMessage(message);
			messageAdapter.refreshSelectLast();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached even when building the message failed, so the contact can be added without a
		// voice message being sent.
		if (chatType == CHATTYPE_SINGLE && !contactAdded) {
			contactAdded = true;
			getApp().addContact(chatId);
		}
	}

	
	/**
	 * 发送文件
	 * 
	 * @param uri
	 */
	private void sendFileFromUri(Uri uri) {
		String filePath = null;

		// A content URI is resolved through the "_data" column, a file URI through its path; any
		// other scheme leaves filePath null and leads to the not-found toast.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] filePathColumn = { "_data" };
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(uri, filePathColumn,
						null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		File file = filePath != null ? new File(filePath) : null;
		if (file == null || !file.exists()) {
			String st7 = getResources().getString(R.string.File_does_not_exist);
			Toast.makeText(getApp(), st7, Toast.LENGTH_SHORT).show();
			return;
		}
		// The limit is 10 * 1024 * 1024 = 10485760 bytes; a file of 10485761 bytes is refused with
		// a toast.
		if (file.length() > 10 * 1024 * 1024) {
			String st6 = getResources().getString(
					R.string.The_file_is_not_greater_than_10_m);
			Toast.makeText(getApp(), st6, Toast.LENGTH_SHORT).show();
			return;
		}
		// 创建一个文件消息
		EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.FILE);
		if(chatType != CHATTYPE_GROUP){
			message.setAttribute("fromavatar", myAvatar);
			message.setAttribute("fromninkname", myNickname);
			
			message.setAttribute("toavatar", chatAvatar);
			message.setAttribute("toninkname", chatUsername);
			
		}else{
			message.setChatType(EMMessage.ChatType.GroupChat);
			
			message.setAttribute("fromavatar", myAvatar);
			message.setAttribute("fromninkname", myNickname);
			message.setAttribute("groupid", groupId);
			message.setAttribute("groupname", groupName);
			message.setAttribute("groupavatar", groupAvatar);
		}
		message.setReceipt(chatId);
		// add message body
		NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);

		listView.setAdapter(messageAdapter);
		messageAdapter.refreshSelectLast();

		setResult(RESULT_OK);
	}

	@Override
	protected boolean handleMenuKey() {
		return false;
	}

	

	/**
	 * 移入黑名单
	 */
	private void addToBlacklist(String userId) {
		// Either outcome is reported with a toast; on an EaseMobException the failure text is
		// shown and the error is printed.
		String st1 = getResources().getString(
				R.string.Move_into_blacklist_success);
		String st2 = getResources().getString(
				R.string.Move_into_blacklist_failure);
		try {

			EMContactManager.getInstance().addUserToBlackList(userId, false);
			Toast.makeText(getApp(), st1, Toast.LENGTH_SHORT).show();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApp(), st2, Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Turns SDK events into list refreshes or notifications; onResume registers it for these
		// four event types.
		switch (event.getEvent()) {
		case EventNewMessage: {
			//获取到message
			EMMessage message = (EMMessage) event.getData();
		
			String username = null;
			//群组消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat
					|| message.getChatType() == EMMessage.ChatType.ChatRoom) {
				username = message.getTo();
			} else {
				// Single-chat messages with category "5" end the case at once, with no refresh and
				// no notification.
				if("5".equals(message.getStringAttribute("category", null)))
				{
					break;
				}
				
				//单聊消息
				username = message.getFrom();
			}
		
			// 如果是当前会话的消息，刷新聊天页面
			if (username.equals(ChatActivity.this
					.getChatId())) {
				onNewMessage(message);
				
				// 声音和震动提示有新消息
				HXSDKHelper.getInstance().getNotifier()
				.viberateAndPlayTone(message);
				
			} else {
				// 如果消息不是和当前聊天ID的消息
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}

			break;
		}

		case EventOfflineMessage: {
			// Offline batches and read or delivery acks only change message state, so a list
			// refresh is enough.
			refreshMessages();
			break;
		}

		case EventReadAck: {
			EMMessage message = (EMMessage) event.getData();
			refreshMessages();
			break;
		}
		// 发送消息状态变动
		case EventDeliveryAck: {
			EMMessage message = (EMMessage) event.getData();
			refreshMessages();
			break;
		}

		default:
			break;
		}

	}
	
	
	@Override
	protected void onPause() {
		// Releases the wake lock if held, stops any playing voice message, and discards a
		// recording still in progress; errors from the recorder are ignored.
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (ChatGlobals.isPlaying && ChatGlobals.currentPlayer != null)
			ChatGlobals.currentPlayer.stopPlay();
		
		try{
		if(voiceRecorder.isRecording()){
			// 删除录音文件
			voiceRecorder.discardRecording();
			recordingContainer.setVisibility(View.INVISIBLE);
		}
		}catch(Exception e){

		}
	}

	@Override
	protected void onResume() {
		// A group name from emGroup, when set, replaces the title on every resume.
		super.onResume();

		if (emGroup != null) {
			((TextView) findViewById(R.id.text_title)).setText(emGroup.getGroupName());
		}
		
		messageAdapter.refresh();
		
		// The more panel opens on the first resume so the action buttons are shown at start.
		if(!moreShownOnce){
			more(moreLayout);
			moreShownOnce = true;
		}

		((EasemobManager)EasemobManager.getInstance()).pushActivity(this);
		
		// Registration here and removal in onStop mean events arrive only while the screen is
		// visible.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck
				});

	}

	@Override
	protected void onStop() {
		
		EMChatManager.getInstance().unregisterEventListener(this);

		((EasemobManager)EasemobManager.getInstance()).popActivity(this);
		super.onStop();
	}

	/**
	 * Compares the new "userId" with chatId; the same peer reuses this screen, while any other,
	 * including a group intent without "userId", finishes this one and starts a fresh chat.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		if (chatId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	/**
	 * The HTTP session cookie is saved so a recreated screen can put it back into HttpUtil.cookie
	 * before its requests run.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (cameraImagePath != null && cameraImagePath.length() > 0) {
			outState.putString("imagePathByCamera", cameraImagePath);
		}
		
		outState.putString("sessionID", HttpUtil.cookie);
		
		outState.putInt("chatType", chatType);
		// Group state stores chatId under the same "toChatUserid" key single chat uses, and
		// onCreate reads it back that way.
		if(chatType == CHATTYPE_SINGLE){
			outState.putString("toChatUserid", chatId);
			outState.putString("toChatUsername", chatUsername);
			outState.putString("toChatavatar", chatAvatar);
		}else{
			outState.putString("groupid", groupId);
			outState.putString("groupname", groupName);
			outState.putString("groupavatar", groupAvatar);
			outState.putString("easemob_groupid", easemobGroupId);
			
			outState.putString("toChatUserid", chatId);
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Clears the static instance and removes the group listener and broadcast receiver; errors
		// during removal are ignored.
		super.onDestroy();
		instance = null;
		dialog = null;
		
		try{
			if (groupChangeListener != null) {
				EMGroupManager.getInstance().removeGroupChangeListener(
						groupChangeListener);
			}
			
			if(broadcastManager != null){
				broadcastManager.unregisterReceiver(receiver);
				receiver = null;
			}
		}catch(Exception e){
		}
		
	}
	
	 /**
	  * Finds the views and builds the 14 record frames and the two emoji pages; it must run before
	  * initChat, which uses these views.
	  */
	 protected void initViews(){
		 
		 recordingContainer = findViewById(R.id.recording_container);
		 micImage = (ImageView) findViewById(R.id.mic_image);
		 recordingHint = (TextView) findViewById(R.id.recording_hint);
		 listView = (XtomListView) findViewById(R.id.list);
		 inputEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
		 keyboardButton = findViewById(R.id.btn_set_mode_keyboard);
		 voiceButton = findViewById(R.id.btn_set_mode_voice);
		 sendButton = findViewById(R.id.btn_send);
		 pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
		 expressionPager = (ViewPager) findViewById(R.id.vPager);
		 faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		 buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		 locationButton = (ImageView) findViewById(R.id.btn_location);
		 emoticonsButton = (ImageView) findViewById(R.id.iv_emoticons_normal);

		 loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);
		 moreButton = (ImageButton) findViewById(R.id.btn_more);
		 emoticonsButton.setVisibility(View.VISIBLE);
		 moreLayout = findViewById(R.id.more);
		 
		 gongGaoLayout = findViewById(R.id.gonggaolay);
		 gongGaoTitle = (TextView) findViewById(R.id.gg_title);
		 gongGaoContent = (TextView) findViewById(R.id.gg_content);

		 
		 		recordAnimations = new Drawable[14];
				recordAnimations[0] = (getResources().getDrawable(R.drawable.record_animate_01));
				recordAnimations[1] = (getResources().getDrawable(R.drawable.record_animate_02));
				recordAnimations[2] = (getResources().getDrawable(R.drawable.record_animate_03));
				recordAnimations[3] = (getResources().getDrawable(R.drawable.record_animate_04));
				recordAnimations[4] = (getResources().getDrawable(R.drawable.record_animate_05));
				recordAnimations[5] = (getResources().getDrawable(R.drawable.record_animate_06));
				recordAnimations[6] = (getResources().getDrawable(R.drawable.record_animate_07));
				recordAnimations[7] = (getResources().getDrawable(R.drawable.record_animate_08));
				recordAnimations[8] = (getResources().getDrawable(R.drawable.record_animate_09));
				recordAnimations[9] = (getResources().getDrawable(R.drawable.record_animate_10));
				recordAnimations[10] = (getResources().getDrawable(R.drawable.record_animate_11));
				recordAnimations[11] = (getResources().getDrawable(R.drawable.record_animate_12));
				recordAnimations[12] = (getResources().getDrawable(R.drawable.record_animate_13));
				recordAnimations[13] = (getResources().getDrawable(R.drawable.record_animate_14));
		 
			// 表情list
			expressionNames = 
					createNameList(35);
			// 初始化表情viewpager
			List<View> views = new ArrayList<View>();
			View gv1 = createExpressionPage(1);
			View gv2 = createExpressionPage(2);
			views.add(gv1);
			views.add(gv2);
			expressionPager.setAdapter(new ExpressionPagerAdapter(views));

			// The recorder reports to the handler created with this screen.
			voiceRecorder = new VoiceRecorder(handler);

		 pressToSpeakButton.setOnTouchListener(new SpeakTouchListener(this));
		 
		 inputEdit.setOnClickListener(new InputClickListener(this));
		 inputEdit.addTextChangedListener(new InputTextWatcher(this));
		 
	 }
	
	/**
	 * Needs chatId, chatType, myAvatar, myNickname and the contact sets to be set first, as
	 * initChat does before calling it.
	 */
	protected void initAdapter(){
		
		messageAdapter = new ChatMessageAdapter(this, chatId, chatType);
		
		OneUser oneUser = getApp().getOneUser();
		messageAdapter.setOneUser(oneUser);
		
		messageAdapter.setLongClickListener(longClickListener);
		
		messageAdapter.setSelfInfo(myAvatar, null, myNickname);
		messageAdapter.setContactSets(contactSet, groupMemberSet);
		listView.setAdapter(messageAdapter);
		listView.setOnScrollListener(new ListScrollListener(this));

		// Scrolls to the newest message once the list is bound.
		messageAdapter.refreshSelectLast();
		listView.setOnTouchListener(new ListTouchListener(this));
		
	}
	
	/**
	 * Any exception, including a null conversation when chatType is neither value, makes it return
	 * false, and initChat then closes the screen.
	 */
	protected boolean loadConversation(){
		
		boolean success = true;
		
		try {

			if (chatType == CHATTYPE_SINGLE) {
				conversation = EMChatManager.getInstance().getConversationByType(
						chatId, EMConversation.EMConversationType.Chat);
			} else if (chatType == CHATTYPE_GROUP) {
				conversation = EMChatManager.getInstance().getConversationByType(
						chatId, EMConversation.EMConversationType.GroupChat);
			}
			// 把此会话的未读数置为0
			conversation.markAllMessagesAsRead();
			// 已加载的消息少于一页时，就多加载一些
			final List<EMMessage> msgs = conversation.getAllMessages();
			int msgCount = msgs != null ? msgs.size() : 0;
			// Loads more only when fewer than pageSize messages are in memory and the database
			// holds more; with 5 in memory and 100 stored, 20 older messages are loaded before the
			// first one in memory.
			if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
				String msgId = null;
				// With nothing in memory msgId stays null, so the load starts from the newest
				// stored messages.
				if (msgs != null && msgs.size() > 0) {
					msgId = msgs.get(0).getMsgId();
				}
				if (chatType == CHATTYPE_SINGLE) {
					conversation.loadMoreMsgFromDB(msgId, pageSize);
				} else {
					conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
				}
			}
		}catch(Exception e){
			success = false;
		}
		return success;
		
	}
	 
		public String getChatId(){
			return this.chatId;
		}
		
		@Override
		protected boolean handleBackKey(){
			return false;
		}
	
	/**
	 * The slot id fields are compared in this order and can be 0 for actions not shown; location
	 * is the one more-panel action not checked against chatAllowed.
	 */
	@Override
	public void onClick(View v) {

		String st = getResources().getString(R.string.not_connect_to_server);
		
		int id = v.getId();

		if (id == R.id.button_title_left) {
			back(v);
		} 
		
		else if (id == R.id.btn_send) { // 点击发送按钮(发文字和表情)
			if(!chatAllowed){
				Toast.makeText(ChatActivity.this.getApplication(),
						"\u4f60\u73b0\u5728\u6ca1\u6709\u804a\u5929\u6743\u9650!", 2500).show();
			}else{
				String s = inputEdit.getText().toString();
				sendTextMessage(s);
			}

		} else if (id == cameraButtonId) { // 拍照
			
			if(!chatAllowed){
				Toast.makeText(ChatActivity.this.getApplication(),
						"\u4f60\u73b0\u5728\u6ca1\u6709\u804a\u5929\u6743\u9650!", 2500).show();
			}else{
				openCamera();
			}
			
			
		} else if (id == imageButtonId) { // 选择图片	
			
			if(!chatAllowed){
				Toast.makeText(ChatActivity.this.getApplication(),
						"\u4f60\u73b0\u5728\u6ca1\u6709\u804a\u5929\u6743\u9650!", 2500).show();
			}else{
				openImagePicker();
			}
			
		} else if (id == workButtonId) { // 安排工作

			if(!chatAllowed){
				Toast.makeText(ChatActivity.this.getApplication(),
						"\u4f60\u73b0\u5728\u6ca1\u6709\u804a\u5929\u6743\u9650!", 2500).show();
			}else{
				openSendWork();
			}
			
		} else if (id == gongGaoButtonId) { // 通知公告
			if(!chatAllowed){
				Toast.makeText(ChatActivity.this.getApplication(),
						"\u4f60\u73b0\u5728\u6ca1\u6709\u804a\u5929\u6743\u9650!", 2500).show();
			}else{
				openSendGongGao();
			}
			
		} else if (id == signButtonId) {//签到
			if(!chatAllowed){
				Toast.makeText(ChatActivity.this.getApplication(),
						"\u4f60\u73b0\u5728\u6ca1\u6709\u804a\u5929\u6743\u9650!", 2500).show();
			}else{
				openSignMap();
			}
		}else if (id == locationButtonId) { //选择地图

			Analytics.logEvent(mContext, "send_position", 0);
			
			openLocation();
		} else if (id == R.id.gonggaolay) {
			openGongGao(v);
		}  else if(id== R.id.iv_emoticons_normal){
			moreLayout.setVisibility(View.VISIBLE);
			emoticonsButton.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.GONE);
			faceContainer.setVisibility(View.VISIBLE);
			hideKeyboard();		
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The DAOs are created before initChat, which reads note names and contact sets through
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		contactDao = ContactDao.getInstance(this);
		groupDao = GroupDao.getInstance(this);
		
		
		initViews();
		initChat();
		// Saved values are applied after initChat, so they replace the intent values in the
		// fields, but the conversation and adapter have already been built from the intent.
		if (savedInstanceState!= null) {

			String sessionStr = savedInstanceState.getString("sessionID");
			if(sessionStr != null && sessionStr.length()>0){
				HttpUtil.cookie = sessionStr;
			}
			
			// If the activity was recreated while the camera was open, the pending photo file is
			// restored here so onActivityResult sends it only when the capture succeeded.
			cameraImagePath = savedInstanceState.getString("imagePathByCamera");
			if(cameraImagePath != null && cameraImagePath.length()>0){
				cameraFile = new File(cameraImagePath);
			}
			// From here on only cameraFile carries the pending photo; the path string is cleared.
			cameraImagePath = null;
			
			
			chatType =  savedInstanceState.getInt("chatType");
			if(chatType == CHATTYPE_SINGLE){
				chatId = savedInstanceState.getString("toChatUserid");
				chatUsername = savedInstanceState.getString("toChatUsername");
				chatAvatar = savedInstanceState.getString("toChatavatar");
			}else{
				
				groupId = savedInstanceState.getString("groupid");
				groupName = savedInstanceState.getString("groupname");
				groupAvatar = savedInstanceState.getString("groupavatar");
				easemobGroupId = savedInstanceState.getString("easemob_groupid");
				
				chatId = savedInstanceState.getString("toChatUserid");
				
			}
			
			
		}
		
		// The receiver listens for the two actions handleIntent understands and is removed in
		// onDestroy.
		filter = new IntentFilter("org.lanvavo.dingwork.newworksend");
		
		filter.addAction("org.lanvavo.dingwork.change.notename");
		
		receiver = new ChatReceiver(this);
		broadcastManager = LocalBroadcastManager.getInstance(this);  
		broadcastManager.registerReceiver(receiver, filter);
		
		
		if(ownUserId == null){
			ownUserId = getSettings().getUserId();
		}
		// Chatting with oneself gives the reduced two-button panel.
		initMoreButtons(!chatId.equals(ownUserId));
		
		
		//公告请求和显示公告bar
		String ownId = getUser().getId();
		
		// For groups the last notice in the stored list is used; its bar is shown when the read
		// flag is "0" and hidden otherwise.
		if(chatType != CHATTYPE_SINGLE){
			gongGaoDao = GongGaoDao.getInstance(this, ownId);
			
			ArrayList<GongGao> list = gongGaoDao.getList(ownId, groupId);
			if(list!=null && list.size()>0){
				GongGao gg = list.get(list.size()-1);
				
				if(gg.getIsRead().equals("0")){
					showGongGaoBar(gg, true);
				}else{
					showGongGaoBar(gg, false);
				}
				
			}
		}
		
		// Only groups ask for chat permission, so in single chat chatAllowed stays true.
		if(chatType != CHATTYPE_SINGLE){
		//申请权限
			requestChatAuth();
		}
	}

	@Override
	protected void onActivityPause() {

	}

	@Override
	protected void onActivityResume() {

	}

}
