// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.manager;

import android.net.Uri;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/** Sends picked pictures one after another as image messages. */
public class SendImageManager {
	private static SendImageManager sInstance;

	public static synchronized SendImageManager getInstance() {
		if (sInstance == null) sInstance = new SendImageManager();
		return sInstance;
	}

	public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> imageList, boolean isFull) {
		for (Uri uri : imageList) {
			Uri local = uri.getScheme() == null ? Uri.parse("file://" + uri.getPath()) : uri;
			ImageMessage content = ImageMessage.obtain(local, local, isFull);
			RongIM.getInstance().sendImageMessage(Message.obtain(targetId, type, content), null, null, (RongIMClient.SendImageMessageCallback) null);
		}
	}

	/** Pictures go out at once here, so none is ever waiting to be cancelled. */
	public void cancelSendingImage(Conversation.ConversationType type, String targetId, int messageId) {
	}
}
