/*
 * Builds a wait dialog in code: a vertical box with a spinner and a text line, on a translucent
 * dark rounded background. setText changes the line while the dialog is shown.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog of the screens: a spinner with a line of text on a dark rounded box.
 */
public class DxProgressDialog extends Dialog {
	private final TextView textView;

	public DxProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Density turns dp into pixels; at density 2 the 20 dp padding is 40 px and the radius 16
		// px.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (20 * density);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		// Black with alpha 0xCC, which is 204 of 255, or about 80% opaque.
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		box.setBackgroundDrawable(background);
		box.addView(new ProgressBar(context));
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, (int) (10 * density), 0, 0);
		box.addView(textView);
		setContentView(box);
		// A transparent window background lets only the rounded box show, without the default
		// dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Touches outside are ignored; the back key can still cancel the dialog.
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setText(int resId) {
		textView.setText(resId);
	}
}
