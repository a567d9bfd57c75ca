/*
 * ImageSpan that gives subclasses a click action through onClick, while getDrawable and getSize
 * only delegate to ImageSpan. Nothing here calls onClick, so whatever handles touches on the text
 * must find the span and call it.
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

abstract public class ClickableImageSpan extends ImageSpan {

    public ClickableImageSpan(Drawable d) {
		super(d);
	}

	public ClickableImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public abstract void onClick(View view);

    @Override
    public Drawable getDrawable() {
        return super.getDrawable();
    }

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		return super.getSize(paint, text, start, end, fm);
	}
}
