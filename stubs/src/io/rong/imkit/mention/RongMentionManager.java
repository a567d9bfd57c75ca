// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.mention;

import android.widget.EditText;

import io.rong.imlib.model.UserInfo;

/** Puts "@name " into the input box of the conversation screen in front. */
public class RongMentionManager {
	private static RongMentionManager sInstance;
	private IMentionedInputListener listener;
	private EditText input;

	public static synchronized RongMentionManager getInstance() {
		if (sInstance == null) sInstance = new RongMentionManager();
		return sInstance;
	}

	public void setMentionedInputListener(IMentionedInputListener listener) {
		this.listener = listener;
	}

	public IMentionedInputListener getMentionedInputListener() {
		return listener;
	}

	/** The input box mentions go to (set by the input bar in front). */
	public void setInputEditText(EditText input) {
		this.input = input;
	}

	public void mentionMember(UserInfo userInfo) {
		if (input == null || userInfo == null) return;
		int cursor = Math.max(input.getSelectionStart(), 0);
		CharSequence before = input.getText().subSequence(0, cursor);
		String insert = (before.length() > 0 && before.charAt(before.length() - 1) == '@' ? "" : "@") + userInfo.getName() + " ";
		input.getText().insert(cursor, insert);
	}
}
