/*
 * Draws a vertical index of "#" and A to Z, with each letter centred in an equal slice of the
 * view's height, and maps a finger's y position back to a slice index. onTouchEvent keeps the
 * touched index in choose and calls the listener only when that index changes. It then
 * invalidates, so onDraw repaints that letter in the highlight colour. Lifting or cancelling the
 * touch resets choose to -1, so no letter stays highlighted.
 */
package org.lanvavo.dingwork.infostream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条："#" 和 A 到 Z 竖排，按住或滑动时报告手指所在的字母
 */
public class SideLetterBar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    /**
     * Index into LETTERS of the highlighted letter, or -1 while no finger is down.
     */
    private int choose = -1;

    public SideLetterBar(Context context) {
        this(context, null);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 is scaled by scaledDensity, so the text is 12sp and follows the user's font-size
        // setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every letter gets the same slice, for example a 540 px tall view gives 540 / 27 = 20 px
        // per letter.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xff2dc4b9 : Color.GRAY);
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down far enough to centre the glyph in its slice.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example y = 105 in a 540 px view gives 105 / 540 * 27 = 5.25, truncated to 5, which
        // is "E". A y below the view gives 27 or more, and the range check below rejects it.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Skipping index == choose means moving within one slice neither repeats the
                // callback nor redraws.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true for ACTION_DOWN keeps this view receiving the later MOVE and UP
                // events of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
