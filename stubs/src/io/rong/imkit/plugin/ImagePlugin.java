// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imlib.model.Conversation;

/** Picks pictures with the system picker and sends them. */
public class ImagePlugin implements IPluginModule {
	private Conversation.ConversationType conversationType;
	private String targetId;

	@Override
	public Drawable obtainDrawable(Context context) {
		// Null icon in this stub, where the SDK's plugin returns a drawable.
		return null;
	}

	@Override
	public String obtainTitle(Context context) {
		return "Picture";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		conversationType = extension.getConversationType();
		targetId = extension.getTargetId();
		// The system picker here, for one picture; the SDK's plugin opens its own album screen.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		extension.startActivityForPluginResult(intent, 23, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
		List<Uri> uris = new ArrayList<Uri>();
		uris.add(data.getData());
		SendImageManager.getInstance().sendImages(conversationType, targetId, uris, false);
	}
}
