/*
 * Keeps a clear drawable aside and puts it in the right compound slot only while the field has
 * focus and holds text. Every focus change and every text change checks this again. A released tap
 * over the right drawable's strip empties the text, and that text change runs the watcher, which
 * hides the icon again.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.lanvavo.dingwork.R;

/**
 * An EditText with a clear icon on the right while it has focus and text; tapping the icon empties
 * it.
 */
public class MyEditWithRightClear extends AppCompatEditText {
	private Drawable clearDrawable;

	public MyEditWithRightClear(Context context) {
		this(context, null);
	}

	public MyEditWithRightClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable. One set in the layout is reused as the clear icon;
		// otherwise the app's delete drawable is loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.task_title_right_delete);
		}
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// once here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		// Starts hidden because a new field has neither focus nor text.
		hideRightClear();
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				if (!detached) updateRightClear();   // a list that lays out its rows lends their focus away meanwhile; a change of the clear would lay it out again
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRightClear();
			}
		});
	}

	private boolean detached;

	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		detached = true;
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		detached = false;
	}

	private void updateRightClear() {
		if (hasFocus() && getText().length() > 0) {
			showRightClear();
		} else {
			hideRightClear();
		}
	}

	public void showRightClear() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], clearDrawable, d[3]);
	}

	public void hideRightClear() {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit strip lies between the start of the right drawable area and the right padding.
		// For example, width 400, total right padding 60 and padding 10 accept x between 340 and
		// 390.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			// Returning true skips the normal touch handling for this release.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
