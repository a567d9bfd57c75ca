/*
 * Draws the 27 index letters in equal rows down the view and turns touch positions into letters.
 * setHashMap marks which letters have contacts. chosen holds the row under the finger, or -1 when
 * there is none, and is drawn highlighted; the listener hears each new letter as the finger moves.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * The A-Z (and #) index down the side of a contact list. Letters that have contacts (keys of the
 * map given with setHashMap) are drawn dark, the others light; touching a letter reports it.
 */
public class ContactsSideBar extends View {
	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private HashMap<String, Integer> letterMap = new HashMap<String, Integer>();
	private OnTouchingLetterChangedListener listener;
	private int chosen = -1;

	public ContactsSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setHashMap(HashMap<String, Integer> map) {
		letterMap = map;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			boolean has = letterMap != null && letterMap.containsKey(LETTERS[i]);
			// The touched letter's colour wins over the has-contacts colour; a null map draws
			// every letter light.
			paint.setColor(i == chosen ? Color.parseColor("#3399FF") : has ? Color.parseColor("#555555") : Color.parseColor("#CCCCCC"));
			// Centred across the width, with the baseline at 80% of the row: in a 540 px view each
			// row is 20 px, so letter i is drawn at 20*i+16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.8f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps the touch to a row: y=45 in a 540 px view gives 45/540*27=2.25, truncated to 2,
		// which is C.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				chosen = -1;
				invalidate();
				break;
			default:
				// Reports only when the row changes, and ignores moves past the bottom, where the
				// index goes beyond 26.
				if (index != chosen && index >= 0 && index < LETTERS.length) {
					chosen = index;
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[index]);
					}
					invalidate();
				}
				break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
