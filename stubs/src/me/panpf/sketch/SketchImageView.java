// Stand-in for the Sketch image library (me.panpf.sketch, not served here): only the members this app calls.
package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An ImageView that loads an image from a URL or file path (through Glide), and, with zoom enabled,
 * zooms by pinching (1x to 4x) or double-tapping (1x / 2x) and pans while zoomed. A single tap is a click.
 */
public class SketchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private boolean zoomEnabled;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public SketchImageView(Context context) {
		this(context, null);
	}

	public SketchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setZoom(getScaleX() * detector.getScaleFactor());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setZoom(getScaleX() > 1f ? 1f : 2f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScaleX() <= 1f) {
					return false;
				}
				float maxX = getWidth() * (getScaleX() - 1) / 2;
				float maxY = getHeight() * (getScaleY() - 1) / 2;
				setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
				setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
				return true;
			}
		});
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
		if (!enabled) {
			setZoom(1f);
		}
	}

	private void setZoom(float scale) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		setScaleX(scale);
		setScaleY(scale);
		if (scale == 1f) {
			setTranslationX(0);
			setTranslationY(0);
		}
	}

	/** Shows the image at a URL or file path. */
	public void displayImage(String uri) {
		Glide.with(getContext()).load(uri).into(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!zoomEnabled) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getScaleX() > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
