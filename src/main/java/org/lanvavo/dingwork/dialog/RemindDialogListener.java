package org.lanvavo.dingwork.dialog;

/**
 * Answers a RemindDialog.
 */
public interface RemindDialogListener {
	/** The user confirmed: remind the executor. */
	void sendRemind();

	void onCancel();
}
