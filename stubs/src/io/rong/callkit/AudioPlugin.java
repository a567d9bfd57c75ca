// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.callkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/** Starts an audio call screen for the conversation (io.rong.intent.action.voip.SINGLEAUDIO, if the app has one). */
public class AudioPlugin implements IPluginModule {

	@Override
	public Drawable obtainDrawable(Context context) {
		return null;
	}

	@Override
	public String obtainTitle(Context context) {
		return "Audio call";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
		intent.setPackage(currentFragment.getActivity().getPackageName());
		intent.putExtra("conversationType", extension.getConversationType().getName().toLowerCase());
		intent.putExtra("targetId", extension.getTargetId());
		intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
		currentFragment.getActivity().startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
