/*
 * Builds and at once shows a centred dialog from the dialog_two_line_warn layout, with a title, an
 * optional content line and two buttons. The constructor looks up the four text views, applies the
 * content through setContent, wires both buttons and ends by calling show, so every setter acts on
 * a dialog already on screen. Each button first tells the listener, if one is set, and then
 * dismisses the dialog. The click handlers read the listener field at click time, so a listener
 * set after construction still receives the clicks.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/**
 * A centred warning with a title line, a second (content) line and cancel / confirm buttons. Like
 * CloudDiskWarnDialog it shows as soon as it is built; the setters change it while it shows.
 */
public class TwoLineWranDialog {

	private Context context;
	private Dialog dialog;
	private TextView title;
	private TextView content;
	private TextView cancel;
	private TextView confirm;

	private OnDialogClickListener onDialogClickListener;

	/**
	 * @param content the second line; empty or blank hides it
	 */
	public TwoLineWranDialog(Context context, String content) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.dialog_push);
		dialog.setContentView(R.layout.dialog_two_line_warn);
		title = (TextView) dialog.findViewById(R.id.title);
		this.content = (TextView) dialog.findViewById(R.id.content);
		cancel = (TextView) dialog.findViewById(R.id.cancel);
		confirm = (TextView) dialog.findViewById(R.id.confirm);
		// setContent runs before show, so a blank second line is already hidden when the dialog
		// first appears rather than flashing in and out.
		setContent(content);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogClickListener != null) {
					onDialogClickListener.dialogClickConfirmListener();
				}
				// Dismissal comes after the callback, so the listener runs while the dialog is
				// still showing and can still read or change its views.
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogClickListener != null) {
					onDialogClickListener.dialogClickCloseListener();
				}
				dismiss();
			}
		});
		show();
	}

	public void show() {
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// Taps outside the window do not close it, so the buttons are the path that closes it with
		// a callback.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** gravity: a Gravity value for the title's text, e.g. 3 (LEFT). */
	public void setTitle(String text, int gravity) {
		title.setText(text);
		title.setGravity(gravity);
	}

	public void setTitlePadding(int left, int top, int right, int bottom) {
		title.setPadding(left, top, right, bottom);
	}

	public void setContent(String text) {
		// Trimming only decides visibility: text made only of spaces, such as "   ", hides the
		// line, while text that is shown keeps its own leading and trailing spaces.
		if (TextUtils.isEmpty(text == null ? null : text.trim())) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(text);
		}
	}

	public void setContent(String text, int gravity) {
		setContent(text);
		// Gravity is set even when the text hid the view, so it already holds if later text makes
		// the line visible.
		content.setGravity(gravity);
	}

	/** color is a color resource id. */
	public void setContentColor(int color) {
		// ContextCompat turns the colour resource id into a colour value using the dialog's
		// context.
		content.setTextColor(ContextCompat.getColor(context, color));
	}

	/** size in sp. */
	public void setContentSize(float size) {
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setCancelText(String text) {
		cancel.setText(text);
	}

	public void setConfirmText(String text) {
		confirm.setText(text);
	}

	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public interface OnDialogClickListener {
		void dialogClickCloseListener();

		void dialogClickConfirmListener();
	}
}
