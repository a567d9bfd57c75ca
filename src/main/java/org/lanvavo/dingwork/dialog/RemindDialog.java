/*
 * Asks whether to remind a work item's executor by nickname, and passes the answer to a
 * RemindDialogListener: OK calls sendRemind and cancel calls onCancel.
 */
package org.lanvavo.dingwork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to remind a work item's executor (by nickname) about it.
 */
public class RemindDialog {
	private final AlertDialog.Builder builder;

	public RemindDialog(Context context, String nickname, final RemindDialogListener listener) {
		// Keeps the builder rather than a dialog, so each open() builds and shows a new dialog.
		builder = new AlertDialog.Builder(context)
				.setMessage("提醒" + nickname + "处理该工作？")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.sendRemind();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				});
	}

	public void open() {
		builder.show();
	}
}
