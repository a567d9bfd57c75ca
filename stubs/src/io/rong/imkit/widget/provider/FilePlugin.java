// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

/** Picks a file with the system picker and sends it. */
public class FilePlugin implements IPluginModule {
	private Conversation.ConversationType conversationType;
	private String targetId;

	@Override
	public Drawable obtainDrawable(Context context) {
		// Null icon in this stub, where the SDK's plugin returns a drawable.
		return null;
	}

	@Override
	public String obtainTitle(Context context) {
		return "File";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		conversationType = extension.getConversationType();
		targetId = extension.getTargetId();
		// The system picker here; the SDK's plugin opens its own file browser screen.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		extension.startActivityForPluginResult(intent, 24, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
		RongIM.getInstance().sendMediaMessage(Message.obtain(targetId, conversationType, FileMessage.obtain(data.getData())), null, null, (IRongCallback.ISendMediaMessageCallback) null);
	}
}
