// Stand-in for the EaseUI chat-screen library (com.hyphenate.easeui, not served here; the hyphenate-chat SDK under
// it is served): only the members this app calls. The members have the obfuscated names the app uses.
package com.hyphenate.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat screen over a hyphenate conversation: the arguments "userId" (whom or which group) and
 * "chatType" (1 one-to-one, 2 group) pick it. Messages are listed oldest first (text messages by their
 * text); a tap goes to the helper's b(message), a long press (after keeping the message in t) to its
 * c(message). Pictures and videos are sent to the same conversation.
 */
public class EaseChatFragment extends Fragment {

	private static final int CHATTYPE_GROUP = 2;

	/** Copies message text. */
	protected ClipboardManager j_2;
	/** The conversation shown. */
	protected EMConversation h_2;
	/** The message list. */
	protected MessageList f_3;
	/** The message last long-pressed. */
	protected EMMessage t;
	/** Ids of the user's friends. */
	protected List<String> y = new ArrayList<>();
	/** Ids of the groups the user is in. */
	protected List<String> z = new ArrayList<>();

	private String toChatUsername;
	private int chatType;
	private q helper;
	private ListView listView;

	/** The list of the conversation's messages. */
	protected class MessageList {
		private final ArrayAdapter<String> adapter;
		private final List<EMMessage> shown = new ArrayList<>();

		MessageList(Context context) {
			adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
			listView.setAdapter(adapter);
		}

		/** Shows the conversation's messages again. */
		public void a() {
			shown.clear();
			adapter.clear();
			if (h_2 != null) {
				for (EMMessage message : h_2.getAllMessages()) {
					shown.add(message);
					adapter.add(message.getBody() instanceof EMTextMessageBody
							? ((EMTextMessageBody) message.getBody()).getMessage() : "[" + message.getType() + "]");
				}
			}
			adapter.notifyDataSetChanged();
		}

		EMMessage get(int position) {
			return shown.get(position);
		}
	}

	/** Sets the helper the screen asks. */
	public void a(q helper) {
		this.helper = helper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(inflater.getContext());
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			toChatUsername = args.getString("userId");
			chatType = args.getInt("chatType", 1);
		}
		c();
		b();
	}

	/** Builds the screen's parts. */
	protected void c() {
		j_2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		f_3 = new MessageList(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (helper != null) {
					helper.b(f_3.get(position));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				t = f_3.get(position);
				if (helper != null) {
					helper.c(t);
				}
				return true;
			}
		});
	}

	/** Opens the conversation and shows its messages. */
	protected void b() {
		h_2 = EMClient.getInstance().chatManager().getConversation(toChatUsername,
				chatType == CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat,
				true);
		h_2.markAllMessagesAsRead();
		f_3.a();
	}

	/** Sends a picture. */
	protected void b(Uri imageUri) {
		send(EMMessage.createImageSendMessage(imageUri, false, toChatUsername));
	}

	/** Sends a video with its thumbnail and length in seconds. */
	protected void a(String videoPath, String thumbPath, int videoLength) {
		send(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
	}

	private void send(EMMessage message) {
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		if (helper != null) {
			helper.a(message);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		f_3.a();
	}
}
