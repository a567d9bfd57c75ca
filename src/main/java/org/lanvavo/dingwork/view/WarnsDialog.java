/*
 * The constructor builds, once, an alert dialog listing each warning's content text with an OK
 * button; show() displays that same dialog, which also closes on a touch outside it.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.Warning;

/**
 * Lists the warnings (reminders sent) of a work item.
 */
public class WarnsDialog {
	private final AlertDialog dialog;

	public WarnsDialog(Activity activity, ArrayList<Warning> warnings) {
		// A null list gives an empty dialog.
		String[] lines = new String[warnings == null ? 0 : warnings.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = warnings.get(i).getcontent();
		}
		dialog = new AlertDialog.Builder(activity)
				.setItems(lines, null)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		dialog.show();
	}
}
