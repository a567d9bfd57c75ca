/*
 * Adds a vote entry to the RongIM chat extension panel and supplies its icon and title string. A
 * tap opens SendTouPiaoActivity through the extension with request code REQUEST_VOTE. It passes
 * the conversation target id as both workgroup_id and chat_targetId, along with entry "3",
 * fromchat true and chat_type 2.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SendTouPiaoActivity;

public class VoteInputProvider extends ProviderFromIPluginModule {
	/**
	 * Request code handed to startActivityForPluginResult, so the result is sent back to this
	 * plugin.
	 */
	private int REQUEST_VOTE = 20;

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(org.lanvavo.dingwork.R.drawable.app_toup);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.string_vote);
	}

	@Override
	public void onClick(Fragment fragment, RongExtension extension) {
		super.onClick(fragment, extension);
		Intent intent = new Intent(context, SendTouPiaoActivity.class);
		intent.putExtra("entry", "3");
		intent.putExtra("workgroup_id", extension.getTargetId());
		intent.putExtra("fromchat", true);
		intent.putExtra("chat_type", 2);
		intent.putExtra("chat_targetId", extension.getTargetId());
		extension.startActivityForPluginResult(intent, REQUEST_VOTE, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
