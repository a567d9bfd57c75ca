/*
 * Shows a confirm-or-reject dialog as soon as it is constructed and routes taps to an
 * AcceptSelListener. The ok view calls confirm_accept, the cancel view calls reject_accept, and
 * the close image calls neither; each of these taps then dismisses the dialog. A touch outside
 * dismisses it without any callback.
 */
package org.lanvavo.dingwork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class AcceptDialog extends BaseRequest implements View.OnClickListener {
	private AlertDialog mDialog;

	private TextView cancel, ok;

	private ImageButton closeimg;

	private AcceptSelListener selclicklistener;

	public AcceptDialog(Context context, AcceptSelListener listener) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before its window content is set, because AlertDialog installs its
		// own layout when first shown and would replace content set earlier.
		mDialog.show();

		Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_accept);

		cancel = (TextView) window.findViewById(R.id.cancel);
		ok = (TextView) window.findViewById(R.id.ok);

		closeimg = (ImageButton) window.findViewById(R.id.closeimg);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

		closeimg.setOnClickListener(this);
		selclicklistener = listener;
	}

	public void show() {
		mDialog.show();

	}

	public void cancel() {
		mDialog.dismiss();

	}

	@Override
	public void onClick(View v) {
		// The listener is called before dismissal and must be non-null, since it is used without a
		// check.
		switch (v.getId()) {
		case R.id.cancel:
			selclicklistener.reject_accept();
			cancel();
			break;
		case R.id.ok:
			selclicklistener.confirm_accept();
			cancel();
			break;
		case R.id.closeimg:
			cancel();
			break;

		default:
			break;
		}

	}

	public interface AcceptSelListener {
		public void reject_accept();
		public void confirm_accept();
	}
}
