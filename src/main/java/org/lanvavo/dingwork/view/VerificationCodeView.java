/*
 * Shows six bordered digit boxes in a row and lays a transparent, number-only text field over them
 * to take the typing. Each text change copies the field's characters into the boxes one by one.
 * Once six digits are present, it hands the code to the registered listener. reset() clears the
 * field, and the same watcher then blanks every box.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Entry of a 6-digit SMS code: one box per digit over a hidden text field. When the last digit is
 * typed the whole code is reported; reset() empties the boxes for another try.
 */
public class VerificationCodeView extends FrameLayout {
	private static final int CODE_LENGTH = 6;

	private final TextView[] boxes = new TextView[CODE_LENGTH];
	private final AppCompatEditText input;
	private OnCodeFinishListener onCodeFinishListener;

	public VerificationCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < CODE_LENGTH; i++) {
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			box.setTextColor(Color.parseColor("#333333"));
			GradientDrawable frame = new GradientDrawable();
			frame.setStroke((int) density, Color.parseColor("#CCCCCC"));
			frame.setCornerRadius(4 * density);
			box.setBackgroundDrawable(frame);
			// Width 0 with weight 1 makes the six boxes share the row width equally; the height is
			// 48 dp converted through the screen density.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
			lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
			row.addView(box, lp);
			boxes[i] = box;
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		input = new AppCompatEditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The length filter keeps the text to at most six characters, so the completion check
		// below can test for exactly six.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
		input.setCursorVisible(false);
		input.setBackgroundColor(Color.TRANSPARENT);
		// Transparent text and background hide the real field, so only the boxes show the digits.
		input.setTextColor(Color.TRANSPARENT);
		// The field is added after the row so that it lies on top of the boxes and covers the
		// whole view.
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < CODE_LENGTH; i++) {
					// For text "123", boxes 0 to 2 show 1, 2 and 3, and boxes 3 to 5 are emptied.
					boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
				}
				// This fires on every change that leaves six characters, not only the first time;
				// with no listener set, the code is only shown.
				if (s.length() == CODE_LENGTH && onCodeFinishListener != null) {
					onCodeFinishListener.onComplete(s.toString());
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input.requestFocus();
			}
		});
	}

	public void setOnCodeFinishListener(OnCodeFinishListener listener) {
		onCodeFinishListener = listener;
	}

	public void reset() {
		input.setText("");
	}

	public interface OnCodeFinishListener {
		void onComplete(String content);
	}
}
