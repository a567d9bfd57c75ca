// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

/** The messages of one conversation, each drawn by the provider registered for its type. */
public class MessageListAdapter extends BaseAdapter {

	public interface OnItemHandlerListener {
		boolean onWarningViewClick(int position, Message data, View v);

		void onReadReceiptStateClick(Message message);
	}

	private final Context context;
	private final List<UIMessage> items = new ArrayList<UIMessage>();
	private OnItemHandlerListener onItemHandlerListener;

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemHandlerListener(OnItemHandlerListener listener) {
		this.onItemHandlerListener = listener;
	}

	public void add(UIMessage message) {
		items.add(message);
	}

	public void add(UIMessage message, int index) {
		items.add(index, message);
	}

	public void addCollection(Collection<UIMessage> collection) {
		items.addAll(collection);
	}

	public void remove(int position) {
		items.remove(position);
	}

	public void clear() {
		items.clear();
	}

	public int findPosition(int messageId) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getMessageId() == messageId) return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UIMessage getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getMessageId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UIMessage data = items.get(position);
		final IContainerItemProvider.MessageProvider provider = data.getContent() == null ? null
				: RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
		// convertView is ignored, so a new row and a new provider view are built on every call.
		// The SDK's adapter reuses rows.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(16, 8, 16, 8);
		ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
		boolean center = tag != null && tag.centerInHorizontal();
		boolean mine = data.getMessageDirection() == Message.MessageDirection.SEND;
		row.setGravity(center ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
		// Here showPortrait only adds the sender's name as text, where the SDK shows the sender's
		// portrait picture.
		if ((tag == null || tag.showPortrait()) && !center) {
			TextView name = new TextView(context);
			name.setText(data.getUserInfo() != null && data.getUserInfo().getName() != null ? data.getUserInfo().getName() : data.getSenderUserId());
			row.addView(name);
		}
		View content;
		if (provider != null) {
			content = provider.newView(context, row);
			provider.bindView(content, position, data);
		} else if (data.getContent() instanceof ImageMessage) {
			// The kit's own picture row: a thumbnail (at most 120 dp a side) of the picture, from its local file or else its remote one.
			ImageMessage image = (ImageMessage) data.getContent();
			ImageView picture = new ImageView(context);
			picture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			Glide.with(context).load(image.getLocalUri() != null ? image.getLocalUri() : image.getRemoteUri())
					.override((int) (120 * context.getResources().getDisplayMetrics().density)).into(picture);
			content = picture;
		} else {
			TextView text = new TextView(context);
			// The kit's own place row shows the place's name.
			String word = data.getContent() instanceof LocationMessage ? ((LocationMessage) data.getContent()).getPoi()
					: data.getContent() == null ? null : data.getContent().getSearchableWord();
			text.setText(word != null ? word : data.getObjectName());
			content = text;
		}
		// The app's conversation listener sees a tap or a long press first; the row's provider only when it passes.
		content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RongIM.ConversationBehaviorListener l = RongContext.getInstance().getConversationBehaviorListener();
				if (l != null && l.onMessageClick(v.getContext(), v, data.getMessage())) return;
				if (provider != null) provider.onItemClick(v, position, data.getContent(), data);
			}
		});
		content.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				RongIM.ConversationBehaviorListener l = RongContext.getInstance().getConversationBehaviorListener();
				if (l != null && l.onMessageLongClick(v.getContext(), v, data.getMessage())) return true;
				if (provider != null) provider.onItemLongClick(v, position, data.getContent(), data);
				return true;
			}
		});
		FrameLayout holder = new FrameLayout(context) {
			// a view in the message that takes its own touches (a text with links) hands on a long press it does not use, as
			// Android does to its parents: it is the message's long press
			@Override
			public boolean showContextMenuForChild(View originalView) {
				return originalView != content ? content.performLongClick() : super.showContextMenuForChild(originalView);
			}
		};
		holder.addView(content);
		row.addView(holder);
		if (mine && data.getSentStatus() == Message.SentStatus.FAILED && (tag == null || tag.showWarning())) {
			TextView warning = new TextView(context);
			warning.setText("!");
			warning.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (onItemHandlerListener != null) onItemHandlerListener.onWarningViewClick(position, data.getMessage(), v);
				}
			});
			row.addView(warning);
		}
		if (mine && tag != null && tag.showReadState() && data.getMessage().getReadReceiptInfo() != null
				&& data.getMessage().getReadReceiptInfo().isReadReceiptMessage()) {
			TextView read = new TextView(context);
			read.setText(String.valueOf(data.getMessage().getReadReceiptInfo().getRespondUserIdList() == null ? 0
					: data.getMessage().getReadReceiptInfo().getRespondUserIdList().size()));
			read.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (onItemHandlerListener != null) onItemHandlerListener.onReadReceiptStateClick(data.getMessage());
				}
			});
			row.addView(read);
		}
		return row;
	}
}
