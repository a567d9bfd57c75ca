package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat bubbles' text view: links and numbers are tappable as in SpannableTextView.
 */
public class RongSpannableTextView extends SpannableTextView {

	public RongSpannableTextView(Context context) {
		super(context);
	}

	public RongSpannableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
