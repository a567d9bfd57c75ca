// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Makes and fills the list item views of one kind of data. */
public interface IContainerItemProvider<T> {
	View newView(Context context, ViewGroup group);

	void bindView(View v, int position, T data);

	/** Draws one message type in the message list (the type is named by the subclass's @ProviderTag). */
	abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

		@Override
		public final void bindView(View v, int position, UIMessage data) {
			bindView(v, position, (K) data.getContent(), data);
		}

		public abstract void bindView(View v, int position, K content, UIMessage message);

		/** Short text for the conversation list and notifications. */
		public abstract Spannable getContentSummary(K data);

		public Spannable getContentSummary(Context context, K data) {
			return getContentSummary(data);
		}

		public abstract void onItemClick(View view, int position, K content, UIMessage message);

		public void onItemLongClick(View view, int position, K content, UIMessage message) {
		}
	}
}
