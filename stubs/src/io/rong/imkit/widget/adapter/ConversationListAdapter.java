// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

/** The current user's conversations: title, latest message summary and unread count. */
public class ConversationListAdapter extends BaseAdapter {
	protected final Context mContext;
	private final List<UIConversation> items = new ArrayList<UIConversation>();

	public ConversationListAdapter(Context context) {
		this.mContext = context;
	}

	public void add(UIConversation conversation) {
		items.add(conversation);
	}

	public void addCollection(Collection<UIConversation> collection) {
		items.addAll(collection);
	}

	public void remove(int position) {
		items.remove(position);
	}

	public void clear() {
		items.clear();
	}

	public int findPosition(Conversation.ConversationType type, String targetId) {
		for (int i = 0; i < items.size(); i++) {
			UIConversation c = items.get(i);
			if (c.getConversationType() == type && c.getConversationTargetId().equals(targetId)) return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UIConversation getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newView(mContext, position, parent);
		bindView(v, position, items.get(position));
		return v;
	}

	protected View newView(Context context, int position, ViewGroup group) {
		// Each row here is just two plain text lines: the title with the unread count, then the
		// summary. The SDK's adapter uses its own layout with portrait, time and unread badge.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(16, 12, 16, 12);
		row.addView(new TextView(context));
		row.addView(new TextView(context));
		return row;
	}

	protected void bindView(View v, int position, UIConversation data) {
		LinearLayout row = (LinearLayout) v;
		String title = data.getUIConversationTitle();
		if (data.getUnReadMessageCount() > 0) title = title + " (" + data.getUnReadMessageCount() + ")";
		((TextView) row.getChildAt(0)).setText(title);
		CharSequence summary = "";
		if (data.getMessageContent() != null) {
			IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getMessageContent().getClass());
			Spannable s = provider == null ? null : provider.getContentSummary(mContext, data.getMessageContent());
			if (s != null) summary = s;
			else if (provider == null && data.getMessageContent().getSearchableWord() != null) summary = data.getMessageContent().getSearchableWord();
		}
		((TextView) row.getChildAt(1)).setText(summary);
	}
}
