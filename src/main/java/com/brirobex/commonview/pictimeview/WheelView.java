/*
 * Draws a scrolling column of strings in a custom View and turns touch gestures into a selected
 * index. scrollY is the only scroll state: drags add to it directly, and flings drive a Scroller
 * whose position computeScroll copies into it. When the finger lifts or the fling ends, snap
 * rounds scrollY to the nearest item and reports a changed index. onDraw places each item relative
 * to scrollY. It wraps indices when cycling is allowed and skips those outside the list otherwise.
 * setItems replaces the content and jumps to an index without calling the listener.
 */
package com.brirobex.commonview.pictimeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: some items show above and below the selected one, which sits between
 * two divider lines. Dragging or flinging scrolls the wheel, which then snaps to an item and
 * reports it to the OnItemSelectListener. A non-empty label is drawn after the selected item.
 */
public class WheelView extends View {

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /** Colour and thickness of the two divider lines around the selected item. */
    public static class WheelConfig {
        public boolean visible = true;
        public int color = 0xFFdddddd;
        /**
         * Stroke width of the divider lines, in pixels.
         */
        public int thick = 1;
    }

    private final List<String> items = new ArrayList<String>();
    private String label = "";
    private int selectedIndex;
    /**
     * Items shown on each side of the selected one.
     */
    private int offset = 2;
    private float lineSpaceMultiplier = 2.0f;
    private int textPadding;
    private float textSizePx;
    private boolean textSizeAutoFit = true;
    private boolean cycleDisable = true;
    /**
     * When set, onMeasure keeps the width it is given instead of fitting the text.
     */
    private boolean useWeight;
    private int hintColor = 0xFF999999;
    private int focusColor = 0xFF333333;
    private WheelConfig dividerConfig = new WheelConfig();
    private OnItemSelectListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /** Scroll distance in pixels from item 0; item i is centred at i * itemHeight. */
    private float scrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSizePx = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling, so the wheel can be caught and dragged from where
                // it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which scrolls toward later
                // items; clamp keeps a bounded wheel between its first and last item.
                scrollY = clamp(scrollY + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int max = (int) (itemHeight() * Math.max(0, items.size() - 1));
                // Velocity is negated to match that direction. A bounded wheel flings between item
                // 0 and the last item's offset, and a wrapping one gets bounds far out on both
                // sides.
                scroller.fling(0, (int) scrollY, 0, (int) -velocityY, 0, 0,
                        cycleDisable ? 0 : Integer.MIN_VALUE / 2, cycleDisable ? max : Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setItems(List<String> list, int index, String label) {
        // The entries are copied, so the caller may clear or refill its own list afterwards, as
        // DateTimePicker does.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.label = label == null ? "" : label;
        // The index is clamped into the list: -1 becomes 0, and an empty list keeps 0.
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        // Stops any fling and jumps straight to the index; the listener is not called for this.
        scroller.forceFinished(true);
        scrollY = selectedIndex * itemHeight();
        requestLayout();
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        this.lineSpaceMultiplier = multiplier;
    }

    public void setTextPadding(int padding) {
        this.textPadding = padding;
    }

    /** In sp. */
    public void setTextSize(float size) {
        this.textSizePx = size * getResources().getDisplayMetrics().scaledDensity;
        // Item height depends on text size, so the scroll position is recomputed to keep the same
        // item centred.
        scrollY = selectedIndex * itemHeight();
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Unselected items take the first colour, the selected one the second. */
    public void setTextColor(int hintColor, int focusColor) {
        this.hintColor = hintColor;
        this.focusColor = focusColor;
    }

    public void setDividerConfig(WheelConfig config) {
        if (config != null) {
            this.dividerConfig = config;
        }
    }

    /** The number of visible items: half of them (at least one) show above and below the selected one. */
    public void setOffset(int offset) {
        // 5 visible items give 2 per side; any count below 4 gives 1.
        this.offset = Math.max(1, offset / 2);
        requestLayout();
    }

    /** true: the wheel stops at its first and last item; false: it wraps around. */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** Shrinks the text of items too wide for the wheel. */
    public void setTextSizeAutoFit(boolean autoFit) {
        this.textSizeAutoFit = autoFit;
    }

    private float itemHeight() {
        // 16 sp at scaled density 2 is 32 px, and times 2.0 that gives 64 px per item.
        return textSizePx * lineSpaceMultiplier;
    }

    private float clamp(float y) {
        // A wrapping wheel is not bounded here; snap later folds the position back into the list.
        if (!cycleDisable || items.isEmpty()) {
            return y;
        }
        return Math.max(0, Math.min(y, itemHeight() * (items.size() - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the selected item plus offset items on each side: offset 2 with 64 px items
        // gives 320 px, plus padding.
        int height = (int) (itemHeight() * (offset * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An exact width, or useWeight, keeps the given width. Otherwise the width fits the widest
        // item with its label, capped by an AT_MOST limit.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && !useWeight) {
            paint.setTextSize(textSizePx);
            float widest = 0;
            for (String item : items) {
                widest = Math.max(widest, paint.measureText(item + label));
            }
            int wanted = (int) widest + textPadding * 2 + getPaddingLeft() + getPaddingRight();
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int size = items.size();
        // One extra item beyond each side covers items that are partly visible between positions.
        int first = (int) Math.floor(scrollY / h) - offset - 1;
        int last = (int) Math.ceil(scrollY / h) + offset + 1;
        for (int i = first; i <= last; i++) {
            int index = i;
            if (!cycleDisable) {
                // Wraps any integer into the list, negatives included: with 12 items, -1 gives 11
                // and 12 gives 0.
                index = ((i % size) + size) % size;
            } else if (i < 0 || i >= size) {
                continue;
            }
            float y = centerY + i * h - scrollY;
            float distance = Math.abs(y - centerY);
            // Items farther than offset plus half an item height from the centre fall outside the
            // view and are skipped.
            if (distance > h * (offset + 0.5f)) {
                continue;
            }
            // The item within half an item height of the centre counts as selected and gets the
            // label and the focus colour.
            boolean selected = distance < h / 2;
            String text = selected && label.length() > 0 ? items.get(index) + label : items.get(index);
            // Reset for each item, since autofit may have shrunk the previous one.
            paint.setTextSize(textSizePx);
            if (textSizeAutoFit) {
                float available = getWidth() - textPadding * 2;
                float width = paint.measureText(text);
                if (width > available && available > 0) {
                    // Shrinks in proportion: 150 px of text in 100 px of room gets two thirds of
                    // the size.
                    paint.setTextSize(textSizePx * available / width);
                }
            }
            paint.setColor(selected ? focusColor : hintColor);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (dividerConfig.visible) {
            paint.setColor(dividerConfig.color);
            paint.setStrokeWidth(dividerConfig.thick);
            // The lines bound the selected item's slot, half an item height above and below the
            // centre.
            canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
            canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Keeps a scrolling parent from taking over vertical drags on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Snaps only when no fling is running; otherwise computeScroll snaps once the fling
        // finishes.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollY = clamp(scroller.getCurrY());
            invalidate();
            if (scroller.isFinished()) {
                snap();
            }
        }
    }

    private void snap() {
        if (items.isEmpty()) {
            return;
        }
        float h = itemHeight();
        // Rounds to the nearest item: with 64 px items, scrollY 150 gives 2.34, so item 2 at 128
        // px.
        int position = Math.round(scrollY / h);
        int size = items.size();
        // A bounded wheel clamps, and a wrapping one folds the position into 0 to size - 1, which
        // also brings scrollY back into that range.
        int index = cycleDisable ? Math.max(0, Math.min(position, size - 1)) : ((position % size) + size) % size;
        scrollY = index * h;
        invalidate();
        // The listener hears only real changes, not a snap back to the same item.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onSelected(index);
            }
        }
    }
}
