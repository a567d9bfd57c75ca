/*
 * Extends the messaging library's conversation screen with app-specific behaviour: a local
 * broadcast refreshes the message list, input views can be locked once the group is marked
 * removed, opening the plugin board may offer the newest gallery picture (taken under a minute
 * ago) for quick sending, failed messages can be deleted and resent through a confirm dialog, and
 * text sends can go through the "arrive" flow. Fields set in onCreateView and onStart are shared
 * by the click callbacks. Storage permission gates the picture popup, and request codes 100 and 23
 * route results back into the popup and image-sending paths.
 */
package org.lanvavo.dingwork.rongIM.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.photo.model.PicItem;
import com.brirobex.photo.preivew.PhotoPreviewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.NoReadPeopleActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.messagearrive.ArriveMessageChatSendUtil;
import org.lanvavo.dingwork.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.dingwork.messagearrive.GuideArriveMsgUtil;
import org.lanvavo.dingwork.rongIM.FileMessageSender;
import org.lanvavo.dingwork.rongIM.adapter.MessageListExAdapter2;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GsonUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.RoundImageView;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 *展示会话界面的 Fragment.<br>
 */
public class ConversationExFragment extends ConversationFragment {


    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the fragment instance.
     */
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    private RongExtension mRongExtension;
    private View mVoiceInputToggle;
    private View mButtonAdd;
    private View redtip;
    private EditText editText;
    private View audioInputToggle;
    /**
     * Message picked from a warning-icon click; sel_button_2 reads it later, so it must be set
     * before the confirm dialog is shown.
     */
    private Message warnmsg;
    /**
     * Only non-null between onResolveAdapter and the end of onCreateView, where the item listener
     * is attached and the field is cleared.
     */
    private MessageListExAdapter2 mMsgAdapter;

    private ImageView pw_greetingcard;

	/**
	 * Holds the latest picture popup so both its click handler and the 30-second timer can dismiss
	 * it.
	 */
	PopupWindow guidePopupWindow;

    /**
     * Set by hideContent; once true, the touch listeners on the plugin button and edit text
     * swallow every touch and show a toast.
     */
    private boolean isRemovedGroup;

    private AutoRefreshListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pw_greetingcard = v.findViewById(R.id.pw_greetingcard);
        mRongExtension = v.findViewById(R.id.rc_extension);
        mVoiceInputToggle = v.findViewById(R.id.rc_audio_input_toggle);
        mButtonAdd = v.findViewById(R.id.rc_plugin_toggle);
        redtip = v.findViewById(R.id.redtip);
        editText = v.findViewById(R.id.rc_edit_text);
        audioInputToggle = v.findViewById(R.id.rc_audio_input_toggle);
        mList = (AutoRefreshListView) v.findViewById(R.id.rc_list);

        // Hides the greeting card and red tip at start; the same call runs again whenever the
        // input becomes empty.
        checkShowGreetingCardTips();

        // Views must be found before this point, because the listener is attached to them
        // directly.
        checkViewWhenRemoved(mButtonAdd);
        checkViewWhenRemoved(editText);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed text hides the hints; clearing the field routes through
                // checkShowGreetingCardTips, which currently also hides them.
                if (s.length() > 0) {
                    pw_greetingcard.setVisibility(View.GONE);
                    redtip.setVisibility(View.GONE);
                } else {
                    checkShowGreetingCardTips();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Relies on mMsgAdapter having been set by onResolveAdapter; if it is still null, the
        // helper returns without attaching anything.
        setAdapterOnItemHandlerListener(mMsgAdapter);
        // Clearing the field means a later call cannot attach a second listener to a stale
        // adapter.
        mMsgAdapter = null;
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same action string is checked again in handleEvent, so both must change together.
        mFilter = new IntentFilter("org.lanvavo.dingwork.refresh.chat.list");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    private void handleEvent(Intent intent) {
        // The adapter null check covers broadcasts that arrive after onCreate but before the view
        // and adapter exist.
        if ("org.lanvavo.dingwork.refresh.chat.list".equals(intent.getAction()) && getMessageAdapter() != null) {
            getMessageAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregister errors are swallowed so super.onDestroy always runs.
        try {
            broadcastManager.unregisterReceiver(mReceiver);
        }catch (Exception e){

        }
        super.onDestroy();
    }

    private void checkViewWhenRemoved(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isRemovedGroup) {
                    ToastUtil.showToast(getContext(),"该群组已解散，功能无法使用");
                }
                // Returning true consumes the touch, so the wrapped view never gets focus or a
                // click while the group is removed.
                return isRemovedGroup;
            }
        });
    }

    @Override
    public void onPluginToggleClick(View v, ViewGroup pluginBoard) {
        super.onPluginToggleClick(v, pluginBoard);
        // Without write permission, the popup is deferred until onRequestPermissionsResult reports
        // a grant for REQUEST_CODE_WRITE.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE);
        } else {
            showNearbySavePicPop(v);
        }
    }

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; other codes fall
     * through to the superclass.
     */
    int REQUEST_CODE_WRITE = 100;
    /**
     * Reloads the gallery and looks only at the first row, which is the newest by DATE_TAKEN
     * because of the query's sort order.
     */
    private void showNearbySavePicPop(View v) {
        initPhotoData();
        if (mAllPhotos.size() > 0) {
            final PicItem picItem = mAllPhotos.get(0);
            // Age is measured against item.time (file modification time or DATE_TAKEN); for
            // example, a picture saved 45 s ago gives 45000 < 60000 and qualifies, while one saved
            // 90 s ago does not.
            if (System.currentTimeMillis() - picItem.time < 60*1000) {//小于1分钟的图片
                String localPath = PreferenceUtil.getString2(getContext(), "nearbySavePicPath");
                // The stored path makes each picture pop up at most once: opening the plugin board
                // again within the minute finds the same path and shows nothing.
                if (!picItem.path.equals(localPath)) {//不一样，则保存
                    PreferenceUtil.putString2(getContext(), "nearbySavePicPath", picItem.path);
                    View view = getLayoutInflater().inflate(R.layout.pop_nearby_pic, null);
                    RoundImageView picView = (RoundImageView)view.findViewById(R.id.image);
                    picView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
                            intent.putExtra("maxselnum", 1);
                            intent.putExtra("takepic", true);
                            intent.putExtra("isFromChat", true);
                            intent.putExtra("sendstr", "发送");
                            intent.putExtra("isFromNearbySavePic", true);
                            List<PicItem> objList = new ArrayList<>();
                            objList.add(picItem);
                            String listJson = GsonUtil.toJson(objList);
                            // The chosen picture travels to the preview screen as JSON through
                            // TempDataUtil, not in the intent extras.
                            TempDataUtil.getInstance().setPhoto_list(listJson);
                            // Request code 23 is matched in onActivityResult to send the picture
                            // the user confirms.
                            startActivityForResult(intent, 23);
                            guidePopupWindow.dismiss();
                        }
                    });
                    GlideApp.with(DingdingApplication.getmAppContext()).load(picItem.path).into(picView);
                    guidePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    guidePopupWindow.setOutsideTouchable(true);
                    // The negative dip offset lifts the popup above the anchor instead of dropping
                    // it below.
                    guidePopupWindow.showAsDropDown(v,0,UIUtils.dip2Px(-162));

                    // Closes the popup after 30 seconds if the user does nothing; dismiss errors
                    // (for example, a popup already gone) are ignored.
                    new CountDownTimer(30000,1000) {
                        @Override
                        public void onTick(long arg0) {

                        }
                        @Override
                        public void onFinish() {
                            if (guidePopupWindow != null) {
                                try {
                                    guidePopupWindow.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }.start();

                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 1 from request 23 is handled; the result is JSON mapping picture path
        // to an integer, parsed into a LinkedHashMap so the order is kept for onImageResult.
        if (requestCode == 23 && resultCode == 1) {//最近发送过的截图
            boolean isOrigin = intent.getBooleanExtra("sendOrigin", false);
            String result = intent.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedHashMap<String, Integer>>() {
            }.getType();
            LinkedHashMap<String, Integer> photoList = gson.fromJson(result, type);
            onImageResult(photoList, isOrigin);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, the popup is anchored to the plugin button, because the original clicked
        // view is not available here.
        if (requestCode == REQUEST_CODE_WRITE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showNearbySavePicPop(mButtonAdd);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Gallery snapshot rebuilt by each initPhotoData call; index 0 is the newest picture by
     * DATE_TAKEN.
     */
    private LinkedList<PicItem> mAllPhotos = new LinkedList<PicItem>();
    private void initPhotoData() {
        // Clearing first stops repeated popups from stacking up duplicate entries.
        mAllPhotos.clear();

        // 相片
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.SIZE};
        // Sorted by DATE_TAKEN descending so the most recent picture comes first; the cursor is
        // closed in the finally block even if reading a row throws.
        Cursor c = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        // Column indexes are looked up once per query rather than once per row.
        int dataIndex = 0, displayIndex = 0, dateindex = 0, typeindex = 0, sizeindex = 0, widthindex = 0, heightindex = 0;
        try {
        if (c != null && c.moveToFirst()) {
            dataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
            displayIndex = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            dateindex = c.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            typeindex = c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
            sizeindex = c.getColumnIndex(MediaStore.Images.Media.SIZE);
            widthindex = c.getColumnIndex(MediaStore.Images.Media.WIDTH);
            heightindex = c.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            do {
                // 获取每张图片的信息
                PicItem item = new PicItem();
                // uri and path both take the DATA column, the file path on disk.
                item.uri = c.getString(dataIndex);
                item.name = c.getString(displayIndex);
                item.path = c.getString(dataIndex);
                item.type = c.getString(typeindex);
                item.width = c.getInt(widthindex);
                item.height = c.getInt(heightindex);
                item.size = c.getInt(sizeindex);
                String fileSavePath = item.path;
                File file = new File(fileSavePath);
                // lastModified gives 0 for a missing or unreadable file, which triggers the
                // fallback to the DATE_TAKEN column.
                item.time = file.lastModified();//文件的最后编辑时间
                if (item.time == 0) {
                    item.time = c.getLong(dateindex);
                }
                mAllPhotos.add(item);
            } while (c.moveToNext());
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Sorts newest first: for o1.time = 100 and o2.time = 200 the difference is 100 > 0, so it
     * returns 1 and o1 goes after o2.
     */
    private void sortDatas() {
        Collections.sort(mAllPhotos, new Comparator<PicItem>() {
            @Override
            public int compare(PicItem o1, PicItem o2) {
                if (o1.time == o2.time) {
                    return 0;
                } else if (o2.time - o1.time > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
		// Special groups and conversations opened with the notfriends argument do not get the
		// arrive-message helper.
		boolean isSpecialGroup = false;
        if (getConversationType() == Conversation.ConversationType.GROUP) {
	        String userid = PreferenceUtil.getString2(getContext(), "userId");
	        Group group = GroupListDBClient.get(getContext()).select(getTargetId(), userid);
	        if (group != null && BaseUtil.isSpecialGroup(getContext(),group.getGroup_usercode())) {
		        isSpecialGroup = true;
	        }
        }
        boolean notfriends = getArguments().getBoolean("notfriends");
        if (notfriends) {
        	isSpecialGroup = notfriends;
        }
        // The null check stops repeated onStart calls from creating and showing a second helper.
        if (!isSpecialGroup && aMCSUtil==null) {
	        aMCSUtil = new ArriveMessageChatSendUtil(editText,mRongExtension);
	        aMCSUtil.setConversationInfo(getTargetId(),getConversationType());
	        aMCSUtil.show(getActivity());
        }

        // Group conversations show the group-chat guide on every start; any once-only logic lives
        // in GuideArriveMsgUtil.
        if (getConversationType() == Conversation.ConversationType.GROUP) {
            GuideArriveMsgUtil.getInstance().showGuideGroupChat(getActivity());
        }
    }

    private void checkShowGreetingCardTips() {
        pw_greetingcard.setVisibility(View.GONE);
        redtip.setVisibility(View.GONE);
    }



    @Override
    public void onWarningDialog(String msg) {
        // Chatroom conversations, identified by the URI's last path segment, suppress the
        // superclass warning dialog.
        if (!getUri().getLastPathSegment().equals("chatroom")) {
            super.onWarningDialog(msg);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        mMsgAdapter = new MessageListExAdapter2(context);
        return mMsgAdapter;
    }

    private void setAdapterOnItemHandlerListener(MessageListExAdapter2 adapter) {
        if (adapter == null) {
            return;
        }
        adapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public boolean onWarningViewClick(int position, final Message data, View v) {
                warnmsg = data;
                new ConfirmDialog(getActivity(), "您需要重发此消息吗?", null, "取消", "重新发送", 0xff8a8a8a, 0xff2dc4b9, false, commonDialogInterface).show();
                return true;
            }

            @Override
            public void onReadReceiptStateClick(Message message) {
                // Forwards to the fragment's own override, which opens the unread-people screen
                // for groups.
                ConversationExFragment.this.onReadReceiptStateClick(message);
            }
        });
    }

    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {
        @Override
        public void sel_button_1() {

        }

        // Deletes the failed local copy first, then resends it as a new message; nothing happens
        // if deletion fails or reports false.
        @Override
        public void sel_button_2() {
            //先删除这条消息，然后在重新发送
            RongIM.getInstance().deleteMessages(new int[]{warnmsg.getMessageId()}, new RongIMClient.ResultCallback<Boolean>(){

                @Override
                public void onSuccess(Boolean aBoolean) {
                    if(aBoolean){
                        // Resetting the id to 0 treats the message as new rather than reusing the
                        // deleted id.
                        warnmsg.setMessageId(0);
                        if(warnmsg.getContent() instanceof ImageMessage){
                            ImageMessage imageMessage = (ImageMessage)warnmsg.getContent();
                            // A missing remote URI or a file-scheme one means the image was never
                            // uploaded, so it goes through the image-upload send; otherwise the
                            // existing remote copy is resent as-is.
                            if(imageMessage.getRemoteUri() == null || imageMessage.getRemoteUri().toString().startsWith("file")) {
                                RongIM.getInstance().sendImageMessage(warnmsg, null, null, (RongIMClient.SendImageMessageCallback)null);
                            } else {
                                RongIM.getInstance().sendMessage(warnmsg, null, null, (IRongCallback.ISendMediaMessageCallback)null);
                            }
                        }else if(warnmsg.getContent() instanceof FileMessage){
                            FileMessageSender fileMessageSender = new FileMessageSender(getContext(), warnmsg.getSenderUserId());
                            fileMessageSender.sendMediaMessage(warnmsg, null, null);
                        } else if(warnmsg.getContent() instanceof LocationMessage) {
                            RongIM.getInstance().sendLocationMessage(warnmsg, null, null, (IRongCallback.ISendMessageCallback)null);
                        } else if((warnmsg.getContent() instanceof MediaMessageContent)) {
                            // A null media URL means the content still has to be uploaded before
                            // sending.
                            if(((MediaMessageContent)warnmsg.getContent()).getMediaUrl() == null) {
                                RongIM.getInstance().sendMediaMessage(warnmsg, null, null, (IRongCallback.ISendMediaMessageCallback)null);
                            } else {
                                RongIM.getInstance().sendMessage(warnmsg, null, null, (IRongCallback.ISendMediaMessageCallback)null);
                            }
                        } else {
                            RongIM.getInstance().sendMessage(warnmsg, null, null,(IRongCallback.ISendMessageCallback)null);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    };

    @Override
    public void onReadReceiptStateClick(Message message) {
        // Only group messages open the unread-people screen, passing both the message and the
        // group id taken from its target id.
        if(message.getConversationType() == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent(getActivity(), NoReadPeopleActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("groupidstr",message.getTargetId());
            getActivity().startActivity(intent);

            Log.w("ConversationFragment", "onReadReceiptStateClick: ");
        }
    }


    public RongExtension getmRongExtension() {
        return mRongExtension;
    }

    public boolean isInEditMode() {
        // The voice toggle is hidden while the input is in another mode, which counts here as edit
        // mode.
        return mVoiceInputToggle.getVisibility() != View.VISIBLE;
    }

	/**
	 * 发送消息的按钮
	 *
	 * @param v 点击的按钮
	 * @param text 消息内容
	 */
	@Override
	public void onSendToggleClick(View v, String text) {
		// Arrive mode needs the helper, its selected state and text that is not blank;
		// whitespace-only text falls to the normal send.
		if (aMCSUtil!=null&&aMCSUtil.isArriveSelected()&&!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
			ArrayList<SimpleUser> arrayList = getNoreadList(v.getContext());
			// Sends with an empty info id and type -1, with recipients taken from getNoreadList.
			ArriveMessageSendModeDialog.getInstance(getActivity())
					.setMessageContent(text).setInfo_id("").setInfo_type(-1)
					.setNoReadPeopleList(getActivity(),arrayList)
					.setTargetId(getTargetId())
					.setConversationType(getConversationType())
					.sendArriveMessageToserver(getActivity());
		} else {//普通文本消息
			super.onSendToggleClick(v,text);
		}
		// Whatever path was taken, arrive mode is reset after each send if the helper is showing,
		// so the next message defaults to normal text.
		if (aMCSUtil!=null&&aMCSUtil.isShow(getActivity())) {
			ArriveMessageSendModeDialog.getInstance(getActivity()).destoryView();
			aMCSUtil.setSelected(false);
		}
	}

	//传递至"致达包括我"界面的未读者
	private ArrayList<SimpleUser> getNoreadList(Context context) {
		// For a group, returns all members except the current user; for a one-to-one chat, returns
		// only the target with empty name fields.
		String userid = PreferenceUtil.getString2(context, "userId");
		ArrayList<SimpleUser> list = new ArrayList<>();
		if (Conversation.ConversationType.GROUP == getConversationType()) {
			try {
				List<SimpleUser> groupUsers = AllUserDBClient.get(context,userid).getGroupUers_s(userid, getTargetId());
				list.addAll(groupUsers);
				// Removal stops at the first match, and the break is needed because changing the
				// list further while iterating with for-each would throw.
				for (SimpleUser u:list){
					if (userid.equals(u.getClient_id())) {
						list.remove(u);
						break;
					}
				}
			} catch (Exception e) {

			}
		} else {
			list.add(new SimpleUser(getTargetId(),"",""));
		}

		return list;
	}

	/**
	 * Created at most once in onStart and left null for special groups, so every use is
	 * null-checked.
	 */
	private ArriveMessageChatSendUtil aMCSUtil;

	/***
	 * 按语音弹起键盘或按键盘弹起语音
	 */
	@Override
	public void onSwitchToggleClick(View v, ViewGroup inputBoard) {
		super.onSwitchToggleClick(v, inputBoard);
		// A GONE audio toggle after the superclass switch means the mode picker should also be
		// hidden.
		if (View.GONE == audioInputToggle.getVisibility()) {
			ArriveMessageSendModeDialog.getInstance(getActivity()).hideModeChooseView();
		}
	}

	public void onEventMainThread(JSONObject data) {
        // Any event object carrying the "qiandao" key scrolls the list to its end.
        if (data.has("qiandao")) {
            mList.setSelection(mList.getCount());
        }
    }
    public void hideContent() {
      // Collapses the input extension and locks further input through the touch listeners
      // installed in onCreateView.
      mRongExtension.collapseExtension();
      isRemovedGroup = true;
    }
}
