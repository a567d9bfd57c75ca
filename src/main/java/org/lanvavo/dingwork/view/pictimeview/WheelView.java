package org.lanvavo.dingwork.view.pictimeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the selected item sits in the middle between two divider lines,
 * offset items show above and below it. Dragging turns the wheel; on release it settles on the
 * nearest item and tells the listener (only turns by the user are reported).
 */
public class WheelView extends View {
	private List<String> items = new ArrayList<String>();
	private int selectedIndex = 0;
	private int offset = 3;
	private float textSizePx;
	private int textColorNormal = 0xFFBBBBBB;
	private int textColorFocus = 0xFF333333;
	private float lineSpaceMultiplier = 2.0f;
	private int textPadding = -1;
	private boolean textSizeAutoFit = true;
	private boolean cycleDisable = true;
	private boolean useWeight = true;
	private DividerConfig dividerConfig = new DividerConfig();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemSelectListener onItemSelectListener;

	private float downY;
	private float scrollY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(16);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setItems(List<String> items) {
		this.items = items == null ? new ArrayList<String>() : items;
		if (selectedIndex >= this.items.size()) {
			selectedIndex = Math.max(0, this.items.size() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setItems(List<String> items, int index) {
		setItems(items);
		setSelectedIndex(index);
	}

	public void setSelectedIndex(int index) {
		if (index >= 0 && index < items.size()) {
			selectedIndex = index;
			scrollY = 0;
			invalidate();
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		onItemSelectListener = listener;
	}

	/** How many items show on each side of the selected one. */
	public void setOffset(int offset) {
		this.offset = offset;
		requestLayout();
	}

	/** Text size in sp. */
	public void setTextSize(float size) {
		textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		requestLayout();
		invalidate();
	}

	public void setTextColor(int normal, int focus) {
		textColorNormal = normal;
		textColorFocus = focus;
		invalidate();
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
		invalidate();
	}

	/** Item height as a multiple of the text height. */
	public void setLineSpaceMultiplier(float multiplier) {
		lineSpaceMultiplier = multiplier;
		requestLayout();
	}

	/** Horizontal padding of the text in px; -1 for the default. */
	public void setTextPadding(int padding) {
		textPadding = padding;
	}

	/** Shrinks the text of items too wide for the wheel. */
	public void setTextSizeAutoFit(boolean autoFit) {
		textSizeAutoFit = autoFit;
	}

	/** The wheel stops at its first and last items instead of going round. */
	public void setCycleDisable(boolean disable) {
		cycleDisable = disable;
	}

	/** Whether the wheel shares its row's width with the others (weight 1) in a picker. */
	public void setUseWeight(boolean useWeight) {
		this.useWeight = useWeight;
	}

	boolean isUseWeight() {
		return useWeight;
	}

	public void setDividerConfig(DividerConfig config) {
		dividerConfig = config == null ? new DividerConfig() : config;
		invalidate();
	}

	private float itemHeight() {
		return textSizePx * lineSpaceMultiplier;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * (offset * 2 + 1));
		float widest = 0;
		paint.setTextSize(textSizePx);
		for (String item : items) {
			widest = Math.max(widest, paint.measureText(item));
		}
		int padding = textPadding < 0 ? (int) (textSizePx) : textPadding;
		setMeasuredDimension(resolveSize((int) widest + padding * 2, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		if (dividerConfig.shadowVisible) {
			paint.setColor(0x20000000 | (dividerConfig.color & 0x00FFFFFF));
			canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		}
		if (dividerConfig.visible) {
			paint.setColor(dividerConfig.color);
			paint.setStrokeWidth(dividerConfig.thick);
			canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
			canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		}
		for (int i = 0; i < items.size(); i++) {
			float y = centerY + (i - selectedIndex) * itemHeight - scrollY;
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			String text = items.get(i);
			float size = textSizePx;
			paint.setTextSize(size);
			if (textSizeAutoFit) {
				while (paint.measureText(text) > getWidth() && size > 8) {
					size -= 1;
					paint.setTextSize(size);
				}
			}
			boolean focused = Math.abs(y - centerY) < itemHeight / 2;
			paint.setColor(focused ? textColorFocus : textColorNormal);
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollY = downY - event.getY();
				float min = -selectedIndex * itemHeight();
				float max = (items.size() - 1 - selectedIndex) * itemHeight();
				scrollY = Math.max(min, Math.min(max, scrollY));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int moved = Math.round(scrollY / itemHeight());
				int index = Math.max(0, Math.min(items.size() - 1, selectedIndex + moved));
				scrollY = 0;
				boolean changed = index != selectedIndex;
				selectedIndex = index;
				invalidate();
				if (changed && onItemSelectListener != null) {
					onItemSelectListener.onSelected(index);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The two lines around the selected item.
	 */
	public static class DividerConfig {
		boolean visible = true;
		boolean shadowVisible = false;
		int color = 0xFF83CDE6;
		float thick = 2;

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/** A light shade of the divider colour behind the selected item. */
		public void setShadowVisible(boolean shadowVisible) {
			this.shadowVisible = shadowVisible;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}

	public interface OnItemSelectListener {
		void onSelected(int selectedIndex);
	}
}
