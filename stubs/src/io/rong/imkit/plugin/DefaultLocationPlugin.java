// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/** Asks the app's LocationProvider for a place and sends it. */
public class DefaultLocationPlugin implements IPluginModule {

	@Override
	public Drawable obtainDrawable(Context context) {
		// Null icon in this stub, where the SDK's plugin returns a drawable for the plugin board.
		return null;
	}

	@Override
	public String obtainTitle(Context context) {
		// A fixed English title here; the SDK's plugin reads its title from a string resource.
		return "Location";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		final Conversation.ConversationType type = extension.getConversationType();
		final String targetId = extension.getTargetId();
		RongIM.LocationProvider provider = RongContext.getInstance().getLocationProvider();
		if (provider == null) return;
		provider.onStartLocation(currentFragment.getActivity(), new RongIM.LocationProvider.LocationCallback() {
			public void onSuccess(LocationMessage message) {
				RongIM.getInstance().sendLocationMessage(Message.obtain(targetId, type, message), null, null, (IRongCallback.ISendMessageCallback) null);
			}

			public void onFailure(String msg) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
