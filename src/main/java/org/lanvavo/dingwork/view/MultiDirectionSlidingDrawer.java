/*
 * Treats the first child as a tap handle and the second as the content, which is hidden once
 * inflation finishes. A handle tap calls open or close according to the opened flag, and both go
 * through slide. slide runs a translate animation on the content and updates opened, moving and
 * visibility only when the animation ends. The moving flag blocks any further open or close while
 * a slide runs, and the scroll, open and close listeners fire around that animation.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A drawer made of a handle (first child) and a content (second child). Tapping the handle opens
 * or closes the content, which slides in and out along the drawer's orientation.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	/**
	 * Length of each slide animation, in milliseconds.
	 */
	private static final int DURATION = 250;

	private boolean opened = false;
	private boolean moving = false;
	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;
	private OnDrawerScrollListener onDrawerScrollListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Hiding the content here makes the drawer start closed, which matches opened being false.
		View content = getContent();
		if (content != null) {
			content.setVisibility(GONE);
		}
		View handle = getChildCount() > 0 ? getChildAt(0) : null;
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (opened) {
						close();
					} else {
						open();
					}
				}
			});
		}
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		onDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		onDrawerCloseListener = listener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		onDrawerScrollListener = listener;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isMoving() {
		return moving;
	}

	public void open() {
		// Ignored while an animation runs, so repeated taps cannot start overlapping slides.
		if (!opened && !moving) {
			slide(true);
		}
	}

	public void close() {
		if (opened && !moving) {
			slide(false);
		}
	}

	private void slide(final boolean open) {
		final View content = getContent();
		// With fewer than two children there is nothing to move, and moving stays false, so later
		// calls are still accepted.
		if (content == null) {
			return;
		}
		moving = true;
		if (onDrawerScrollListener != null) {
			onDrawerScrollListener.onScrollStarted();
		}
		// The content must stay visible during the close animation too; it is hidden only in
		// onAnimationEnd.
		content.setVisibility(VISIBLE);
		boolean vertical = getOrientation() == VERTICAL;
		// Slides by the larger of the content's size and the drawer's size along the orientation.
		// For example, content 300 px tall in a 200 px vertical drawer opens from a y offset of
		// 300 to 0.
		float distance = vertical ? Math.max(content.getHeight(), getHeight()) : Math.max(content.getWidth(), getWidth());
		float from = open ? distance : 0;
		float to = open ? 0 : distance;
		TranslateAnimation animation = vertical ? new TranslateAnimation(0, 0, from, to)
				: new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				moving = false;
				// opened changes only here, so isOpened still reports the old state while the
				// content is moving.
				opened = open;
				content.setVisibility(open ? VISIBLE : GONE);
				if (onDrawerScrollListener != null) {
					onDrawerScrollListener.onScrollEnded();
				}
				if (open && onDrawerOpenListener != null) {
					onDrawerOpenListener.onDrawerOpened();
				} else if (!open && onDrawerCloseListener != null) {
					onDrawerCloseListener.onDrawerClosed();
				}
			}
		});
		content.startAnimation(animation);
	}
}
