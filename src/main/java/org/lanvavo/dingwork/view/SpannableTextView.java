package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that underlines web addresses and phone-like numbers in the text it is given (the
 * same patterns as RichNoteEdit) and hands the tapped one to its listener.
 */
public class SpannableTextView extends AppCompatTextView {
	private MySpannableListener mSpannableListener;
	/** True once the caller has set its own movement method, which is then kept. */
	private boolean has_setMovementMethod = false;
	/** Colour of the spans; 0 keeps the link colour. */
	private int spanTextColor = 0;

	public SpannableTextView(Context context) {
		this(context, null);
	}

	public SpannableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			super.setText(text, type);
			return;
		}
		SpannableString ss = new SpannableString(text);
		boolean found = addSpans(ss, RichNoteEdit.WEB_URL);
		found |= addSpans(ss, RichNoteEdit.PHONE_URL);
		if (found && !has_setMovementMethod && getMovementMethod() == null) {
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		super.setText(ss, type);
	}

	private boolean addSpans(SpannableString ss, Pattern pattern) {
		if (pattern == null) {
			return false;
		}
		boolean found = false;
		Matcher matcher = pattern.matcher(ss.toString());
		while (matcher.find()) {
			found = true;
			ss.setSpan(new MyClickableSpan(matcher.group()), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return found;
	}

	public void setmSpannableListener(MySpannableListener listener) {
		mSpannableListener = listener;
	}

	public void sethas_setMovementMethod(boolean has) {
		has_setMovementMethod = has;
	}

	public void setSpanTextColor(int color) {
		spanTextColor = color;
	}

	private class MyClickableSpan extends ClickableSpan {
		private final CharSequence data;

		MyClickableSpan(CharSequence data) {
			this.data = data;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			if (spanTextColor != 0) {
				ds.setColor(spanTextColor);
			}
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			if (mSpannableListener != null) {
				mSpannableListener.onSpannableClick(data);
			}
		}
	}

	/**
	 * Receives the text under a tapped link or number.
	 */
	public interface MySpannableListener {
		void onSpannableClick(CharSequence data);
	}
}
