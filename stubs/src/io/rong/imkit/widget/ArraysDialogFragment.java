// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

/** A dialog listing choices (e.g. the long-press menu of a message). */
public class ArraysDialogFragment extends DialogFragment {
	private OnArraysDialogItemListener listener;

	public interface OnArraysDialogItemListener {
		void OnArraysDialogItemClick(DialogInterface dialog, int which);
	}

	public static ArraysDialogFragment newInstance(String title, String[] items) {
		ArraysDialogFragment f = new ArraysDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("items", items);
		f.setArguments(args);
		return f;
	}

	public ArraysDialogFragment setArraysDialogItemListener(OnArraysDialogItemListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (!TextUtils.isEmpty(args.getString("title"))) builder.setTitle(args.getString("title"));
		builder.setItems(args.getStringArray("items"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.OnArraysDialogItemClick(dialog, which);
			}
		});
		return builder.create();
	}

	public void show(FragmentManager manager) {
		show(manager, "ArraysDialogFragment");
	}
}
