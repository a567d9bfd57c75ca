// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * One conversation: its messages (oldest at the top, drawn by the registered providers) and the
 * input bar. Opened with rong://<package>/conversation/<type>?targetId=<id>.
 */
public class ConversationFragment extends UriFragment implements AbsListView.OnScrollListener, RongExtension.IExtensionClickListener {
	private static final int PAGE = 100;

	private Conversation.ConversationType conversationType;
	private String targetId;
	private MessageListAdapter adapter;
	private AutoRefreshListView list;
	private RongExtension extension;
	private ConversationInfo conversationInfo;
	/** How many of the newest messages the list holds: a page more each time a finger brings its top into view. */
	private int shown = PAGE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getUri();
		if (uri != null) {
			conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
			targetId = uri.getQueryParameter("targetId");
		}
		RongContext.getInstance().getEventBus().register(this);
	}

	private int id(String name) {
		return getResources().getIdentifier(name, "id", getActivity().getPackageName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		int layout = getResources().getIdentifier("rc_fr_conversation", "layout", getActivity().getPackageName());
		if (layout != 0) {
			view = inflater.inflate(layout, container, false);
			list = (AutoRefreshListView) view.findViewById(id("rc_list"));
			extension = (RongExtension) view.findViewById(id("rc_extension"));
		} else {
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);
			list = new AutoRefreshListView(getActivity());
			if (id("rc_list") != 0) list.setId(id("rc_list"));
			root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			extension = new RongExtension(getActivity());
			if (id("rc_extension") != 0) extension.setId(id("rc_extension"));
			root.addView(extension, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view = root;
		}
		adapter = onResolveAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		extension.setConversation(conversationType, targetId, this, this);
		refresh();
		return view;
	}

	/** The adapter the message list uses; subclasses may supply their own. */
	public MessageListAdapter onResolveAdapter(Context context) {
		return new MessageListAdapter(context);
	}

	public MessageListAdapter getMessageAdapter() {
		return adapter;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	/** Reloads the newest messages from the store and marks them read. */
	private void refresh() {
		if (adapter == null) return;
		load();
		list.setSelection(adapter.getCount() - 1);
		RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
	}

	private void load() {
		List<Message> messages = RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, shown);
		Collections.reverse(messages);
		List<UIMessage> items = new ArrayList<UIMessage>();
		for (Message m : messages) items.add(UIMessage.obtain(m));
		adapter.clear();
		adapter.addCollection(items);
		adapter.notifyDataSetChanged();
	}

	/** A message was stored, sent, changed or deleted: redraw if it belongs here. */
	public void onEventMainThread(Message message) {
		if (message.getConversationType() == conversationType && targetId != null && targetId.equals(message.getTargetId())) refresh();
	}

	/** A name arrived: the rows redraw with it. */
	public void onEventMainThread(UserInfo info) {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		conversationInfo = ConversationInfo.obtain(conversationType, targetId);
		RongContext.getInstance().getCurrentConversationList().add(conversationInfo);
		refresh();
	}

	@Override
	public void onPause() {
		RongContext.getInstance().getCurrentConversationList().remove(conversationInfo);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		RongContext.getInstance().getEventBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false, so the back key is never kept here, even while the plugin board is
		// open; the kit's own fragment first collapses an expanded input bar and then keeps the
		// key.
		return false;
	}

	@Override
	public void onSendToggleClick(View v, String text) {
		if (text == null || text.trim().length() == 0) return;
		// The text goes out as a plain TextMessage with no mentioned-member info attached. The
		// kit's own fragment adds the "@" mentions collected by RongMentionManager to group
		// messages.
		RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, (IRongCallback.ISendMessageCallback) null);
	}

	@Override
	public void onPluginToggleClick(View v, ViewGroup pluginBoard) {
		pluginBoard.setVisibility(pluginBoard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** Switches between the text box and the hold-to-talk button. */
	@Override
	public void onSwitchToggleClick(View v, ViewGroup inputBoard) {
		View edit = (View) extension.getInputEditText().getParent(); // the box with the app's tip beside it
		View talk = inputBoard.findViewById(id("rc_audio_input_toggle"));
		boolean toVoice = edit.getVisibility() == View.VISIBLE;
		edit.setVisibility(toVoice ? View.GONE : View.VISIBLE);
		if (talk != null && talk != inputBoard) talk.setVisibility(toVoice ? View.VISIBLE : View.GONE);
	}

	public void onWarningDialog(String msg) {
		new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public void onReadReceiptStateClick(Message message) {
	}

	/** Sends the pictures picked (uri -> media type), full size when isFull. */
	public void onImageResult(LinkedHashMap<String, Integer> selectedMedias, boolean isFull) {
		if (selectedMedias == null) return;
		List<Uri> uris = new ArrayList<Uri>();
		for (String uri : selectedMedias.keySet()) uris.add(Uri.parse(uri));
		SendImageManager.getInstance().sendImages(conversationType, targetId, uris, isFull);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (extension != null && extension.onActivityPluginResult(requestCode, resultCode, data)) return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** At the list's top the next older messages load above the ones shown, which stay where they stand. */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || view.getFirstVisiblePosition() > 0 || adapter.getCount() < shown) return;
		int count = adapter.getCount(), top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
		shown += PAGE;
		load();
		list.setSelectionFromTop(adapter.getCount() - count, top);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
