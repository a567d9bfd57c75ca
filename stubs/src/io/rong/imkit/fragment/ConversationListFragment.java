// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * The current user's conversations, newest first. The Uri's query parameter names pick the
 * conversation types shown (rong://<package>/conversationlist?private=false&group=false).
 */
public class ConversationListFragment extends UriFragment {
	private ConversationListAdapter adapter;
	private ListView list;

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	public void setAdapter(ConversationListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RongContext.getInstance().getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		int id = getResources().getIdentifier("rc_list", "id", getActivity().getPackageName());
		if (id != 0) list.setId(id);
		list.setNestedScrollingEnabled(true); // scrolls within the screen's scrolling
		if (adapter == null) adapter = new ConversationListAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				UIConversation c = adapter.getItem(position);
				RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
				if (l != null && l.onConversationClick(getActivity(), view, c)) return;
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getConversationTargetId(), c.getUIConversationTitle());
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long itemId) {
				RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
				return l != null && l.onConversationLongClick(getActivity(), view, adapter.getItem(position));
			}
		});
		refresh();
		return list;
	}

	private Conversation.ConversationType[] types() {
		Uri uri = getUri();
		List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
		if (uri != null) {
			for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
				// Only the parameter's presence counts here; its value is never read, so every
				// named type is listed one row per conversation. In the kit a value of "true"
				// gathers that type's conversations into a single row, and "false" lists them one
				// by one.
				if (uri.getQueryParameter(t.getName()) != null) types.add(t);
			}
		}
		return types.toArray(new Conversation.ConversationType[types.size()]);
	}

	private void refresh() {
		if (adapter == null || list == null) return;
		adapter.clear();
		for (Conversation c : RongIMClient.getInstance().getConversationList(types())) adapter.add(UIConversation.obtain(c));
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(Message message) {
		refresh();
	}

	public void onEventMainThread(Event.ConversationRemoveEvent event) {
		refresh();
	}

	/** A name arrived: titles are taken anew. */
	public void onEventMainThread(UserInfo info) {
		refresh();
	}

	/** Another user connecting brings that user's conversations. */
	public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroy() {
		RongContext.getInstance().getEventBus().unregister(this);
		super.onDestroy();
	}
}
