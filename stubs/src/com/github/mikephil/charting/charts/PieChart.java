// Stand-in for the app's customised MPAndroidChart (com.github.mikephil.charting, not served here): only the
// members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnAnimationListener;
import com.github.mikephil.charting.listener.OnChartTapUpListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A pie (or ring, with the hole on) chart. Slices follow each other clockwise from the rotation angle
 * (degrees, 0 = 3 o'clock). A highlighted slice moves out by its data set's selection shift. The opening
 * animation grows the slices; spins turn the chart; listeners hear when each ends, and hear taps on a
 * slice or on the centre hole.
 */
public class PieChart extends View {

	private PieData data;
	private float rotationAngle = 270f;
	private float holeRadiusPercent = 50f;
	private float transparentCircleRadiusPercent = 55f;
	private boolean holeColorTransparent;
	private boolean drawHole = true;
	private boolean drawCenterText = true;
	private boolean drawXValues = true;
	private boolean drawYValues = true;
	private boolean usePercentValues;
	private boolean rotationEnabled = true;
	private String description = "";
	private String centerText = "";
	private float phase = 1f;
	private int highlighted = -1;
	private float[] drawAngles = new float[0];
	private OnChartValueSelectedListener valueSelectedListener;
	private OnAnimationListener animationListener;
	private OnChartTapUpListener tapUpListener;
	private float downX;
	private float downY;
	private final int touchSlop;
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		holePaint.setColor(Color.WHITE);
	}

	// ---------------------------------------------------------------- settings

	public void setHoleColorTransparent(boolean transparent) {
		holeColorTransparent = transparent;
	}

	/** Hole radius, in percent of the chart radius. */
	public void setHoleRadius(float percent) {
		holeRadiusPercent = percent;
	}

	/** Radius of the half-transparent ring around the hole, in percent of the chart radius. */
	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadiusPercent = percent;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
	}

	public void setDrawXValues(boolean enabled) {
		drawXValues = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
		invalidate();
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		valueSelectedListener = listener;
	}

	public void setOnAnimationListener(OnAnimationListener listener) {
		animationListener = listener;
	}

	public void setOnChartTapUpListener(OnChartTapUpListener listener) {
		tapUpListener = listener;
	}

	public void setData(PieData data) {
		this.data = data;
		highlighted = -1;
		computeAngles();
		invalidate();
	}

	// ---------------------------------------------------------------- values

	private List<Entry> entries() {
		return data == null ? null : data.getDataSet().getYVals();
	}

	private float total() {
		float total = 0;
		if (entries() != null) {
			for (Entry entry : entries()) {
				total += entry.getVal();
			}
		}
		return total;
	}

	private void computeAngles() {
		List<Entry> entries = entries();
		if (entries == null) {
			drawAngles = new float[0];
			return;
		}
		float total = total();
		drawAngles = new float[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			drawAngles[i] = total > 0 ? entries.get(i).getVal() / total * 360f : 0f;
		}
	}

	/** Degrees each slice takes, in entry order. */
	public float[] getDrawAngles() {
		return drawAngles;
	}

	/** The centre of the pie, in this view's pixels. */
	public PointF getCenterOffsets() {
		return new PointF(getWidth() / 2f, getHeight() / 2f);
	}

	/** The highlighted slice's x index, or -1. */
	public int getNowHighlight() {
		return highlighted;
	}

	// ---------------------------------------------------------------- highlight and animation

	/** Highlights the given values (only the first counts); null clears the highlight. */
	public void highlightValues(Highlight[] highs) {
		if (highs == null || highs.length == 0 || highs[0] == null) {
			highlighted = -1;
			if (valueSelectedListener != null) {
				valueSelectedListener.onNothingSelected();
			}
		} else {
			highlightValue(highs[0].getXIndex(), highs[0].getDataSetIndex());
			return;
		}
		invalidate();
	}

	/** Highlights the value at an x index. */
	public void highlightValue(int xIndex, int dataSetIndex) {
		List<Entry> entries = entries();
		if (entries == null || xIndex < 0 || xIndex >= entries.size()) {
			highlightValues(null);
			return;
		}
		highlighted = xIndex;
		if (valueSelectedListener != null) {
			valueSelectedListener.onValueSelected(entries.get(xIndex), dataSetIndex);
		}
		invalidate();
	}

	/** Grows the slices in over the longer of the two durations (ms), then tells onAnimationEnd. */
	public void animateXY(int durationMillisX, int durationMillisY) {
		// This stub drives one phase for both axes over the longer of the two durations, whereas
		// MPAndroidChart animates its X and Y phases separately, each over its own duration.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(durationMillisX, durationMillisY));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				phase = 1f;
				if (animationListener != null) {
					animationListener.onAnimationEnd();
				}
			}
		});
		animator.start();
	}

	/** Turns the chart from one rotation angle to another over the duration (ms), then tells onSpinAnimationEnd. */
	public void spin(int durationMillis, float fromAngle, float toAngle) {
		ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setRotationAngle((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animationListener != null) {
					animationListener.onSpinAnimationEnd();
				}
			}
		});
		animator.start();
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed, but only a tap (down and up within the touch slop) acts here;
		// rotationEnabled is never read, so a drag never turns the chart, unlike MPAndroidChart's
		// pie chart, which rotates with a drag when rotation is enabled.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
					tapAt(event.getX(), event.getY());
				}
				return true;
			default:
				return true;
		}
	}

	private void tapAt(float x, float y) {
		if (tapUpListener == null || data == null) {
			return;
		}
		PointF c = getCenterOffsets();
		float dx = x - c.x;
		float dy = y - c.y;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		float radius = radius();
		if (drawHole && distance <= radius * holeRadiusPercent / 100f) {
			tapUpListener.onChartCenterTapUp();
			return;
		}
		if (distance > radius) {
			return;
		}
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		float relative = ((angle - rotationAngle) % 360f + 720f) % 360f;
		float start = 0;
		for (int i = 0; i < drawAngles.length; i++) {
			if (relative >= start && relative < start + drawAngles[i]) {
				tapUpListener.onChartTapUp(new Highlight(i, 0));
				return;
			}
			start += drawAngles[i];
		}
	}

	// ---------------------------------------------------------------- drawing

	private float radius() {
		float shift = data == null ? 0 : data.getDataSet().getSelectionShift();
		return Math.min(getWidth(), getHeight()) / 2f - shift;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		PieDataSet dataSet = data.getDataSet();
		List<Entry> entries = dataSet.getYVals();
		List<Integer> colors = dataSet.getColors();
		PointF c = getCenterOffsets();
		float radius = radius();
		float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
		float total = total();
		float start = rotationAngle;
		for (int i = 0; i < drawAngles.length; i++) {
			float sweep = drawAngles[i] * phase;
			if (sweep <= 0) {
				continue;
			}
			float gap = Math.min(dataSet.getSliceSpace(), sweep / 2);
			float shift = i == highlighted ? dataSet.getSelectionShift() : 0f;
			double mid = Math.toRadians(start + sweep / 2);
			float ox = (float) (Math.cos(mid) * shift);
			float oy = (float) (Math.sin(mid) * shift);
			RectF outer = new RectF(c.x - radius + ox, c.y - radius + oy, c.x + radius + ox, c.y + radius + oy);
			Path path = new Path();
			if (holeRadius > 0 && sweep < 360f) {
				RectF inner = new RectF(c.x - holeRadius + ox, c.y - holeRadius + oy, c.x + holeRadius + ox, c.y + holeRadius + oy);
				path.arcTo(outer, start + gap / 2, sweep - gap);
				path.arcTo(inner, start + sweep - gap / 2, -(sweep - gap));
				path.close();
			} else if (sweep >= 360f) {
				path.addOval(outer, Path.Direction.CW);
				if (holeRadius > 0) {
					path.addCircle(c.x, c.y, holeRadius, Path.Direction.CCW);
				}
			} else {
				path.moveTo(c.x + ox, c.y + oy);
				path.arcTo(outer, start + gap / 2, sweep - gap);
				path.close();
			}
			slicePaint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
			canvas.drawPath(path, slicePaint);
			if ((drawYValues || drawXValues) && phase >= 1f && drawAngles[i] > 0) {
				float labelRadius = holeRadius > 0 ? (radius + holeRadius) / 2 : radius * 0.7f;
				float lx = c.x + ox + (float) (Math.cos(mid) * labelRadius);
				float ly = c.y + oy + (float) (Math.sin(mid) * labelRadius);
				StringBuilder label = new StringBuilder();
				if (drawYValues) {
					float value = entries.get(i).getVal();
					label.append(usePercentValues && total > 0 ? String.format("%.1f %%", value / total * 100f)
							: String.valueOf(value));
				}
				if (drawXValues && data.getXVals() != null && i < data.getXVals().size()) {
					if (label.length() > 0) {
						label.append(' ');
					}
					label.append(data.getXVals().get(i));
				}
				textPaint.setColor(Color.WHITE);
				canvas.drawText(label.toString(), lx, ly, textPaint);
			}
			start += sweep;
		}
		if (holeRadius > 0 && !holeColorTransparent) {
			holePaint.setColor(Color.WHITE);
			holePaint.setAlpha(100);
			canvas.drawCircle(c.x, c.y, radius * transparentCircleRadiusPercent / 100f, holePaint);
			holePaint.setAlpha(255);
			canvas.drawCircle(c.x, c.y, holeRadius, holePaint);
		}
		if (drawCenterText && centerText != null && !centerText.isEmpty()) {
			textPaint.setColor(Color.DKGRAY);
			String[] lines = centerText.split("\n");
			float lineHeight = textPaint.getFontSpacing();
			float y = c.y - lineHeight * (lines.length - 1) / 2f;
			for (String line : lines) {
				canvas.drawText(line, c.x, y, textPaint);
				y += lineHeight;
			}
		}
		if (description != null && !description.isEmpty()) {
			textPaint.setColor(Color.DKGRAY);
			canvas.drawText(description, getWidth() - textPaint.measureText(description) / 2 - 10, getHeight() - 10, textPaint);
		}
	}
}
