// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

/** A yes/no dialog. */
public class AlterDialogFragment extends DialogFragment {
	private AlterDialogBtnListener listener;

	public interface AlterDialogBtnListener {
		void onDialogPositiveClick(AlterDialogFragment dialog);

		void onDialogNegativeClick(AlterDialogFragment dialog);
	}

	public static AlterDialogFragment newInstance(String title, String message, String cancelText, String okText) {
		AlterDialogFragment f = new AlterDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("cancel", cancelText);
		args.putString("ok", okText);
		f.setArguments(args);
		return f;
	}

	public void setOnAlterDialogBtnListener(AlterDialogBtnListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (!TextUtils.isEmpty(args.getString("title"))) builder.setTitle(args.getString("title"));
		builder.setMessage(args.getString("message"));
		builder.setPositiveButton(args.getString("ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onDialogPositiveClick(AlterDialogFragment.this);
			}
		});
		builder.setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onDialogNegativeClick(AlterDialogFragment.this);
			}
		});
		return builder.create();
	}

	public void show(FragmentManager manager) {
		show(manager, "AlterDialogFragment");
	}
}
