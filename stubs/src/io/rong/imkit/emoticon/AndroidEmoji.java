// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/** The emoji board: the face emoji U+1F600..U+1F64F, drawn with the system font. */
public class AndroidEmoji {
	private static final int FIRST = 0x1F600;
	private static final int COUNT = 0x50;

	public static void init(Context context) {
	}

	public static int getEmojiSize() {
		return COUNT;
	}

	public static int getEmojiCode(int index) {
		return FIRST + index;
	}

	public static Drawable getEmojiDrawable(Context context, int index) {
		final String text = new String(Character.toChars(getEmojiCode(index)));
		final float size = 24 * context.getResources().getDisplayMetrics().density;
		return new Drawable() {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			public void draw(Canvas canvas) {
				paint.setTextSize(getBounds().height() > 0 ? getBounds().height() * 0.8f : size);
				canvas.drawText(text, getBounds().left, getBounds().bottom - paint.descent(), paint);
			}

			@Override
			public int getIntrinsicWidth() { return (int) size; }

			@Override
			public int getIntrinsicHeight() { return (int) size; }

			@Override
			public void setAlpha(int alpha) { paint.setAlpha(alpha); }

			@Override
			public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

			@Override
			public int getOpacity() { return PixelFormat.TRANSLUCENT; }
		};
	}

	/** Whether the text holds one of the board's emoji. */
	public static boolean isEmoji(String text) {
		if (text == null) return false;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (cp >= FIRST && cp < FIRST + COUNT) return true;
			i += Character.charCount(cp);
		}
		return false;
	}

	/** The text ready for display; the system font draws the emoji itself. */
	public static SpannableStringBuilder ensure(String text) {
		return new SpannableStringBuilder(text == null ? "" : text);
	}

	public static void ensure(Spannable spannable) {
	}
}
