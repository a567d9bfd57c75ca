/*
 * Clips everything its children draw to a rectangle the size of the view with 4dp rounded corners.
 * The path is rebuilt on every dispatchDraw, so a change in size takes effect on the next draw.
 * The view's own background is drawn before dispatchDraw, so the background itself is not clipped.
 */
package org.lanvavo.dingwork.schoolCollege.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆角 RelativeLayout：子 View 按 4dp 的圆角裁剪
 */
public class RCRelativeLayout extends RelativeLayout {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Radius in pixels: 4dp times the screen density, for example 12 px at density 3.
     */
    private float radius;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip is applied between save and restore so that it covers only the children.
        // Anything drawn on the canvas after dispatchDraw is left unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
