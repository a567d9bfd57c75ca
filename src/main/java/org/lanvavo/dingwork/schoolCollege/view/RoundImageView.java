/*
 * Clips the image that onDraw paints to a rectangle the size of the view with 4dp rounded corners.
 * The path is rebuilt on each draw, so resizing is handled. Only the image drawn in onDraw is
 * clipped. The background is painted before onDraw and stays square.
 */
package org.lanvavo.dingwork.schoolCollege.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角图片（课程封面、广告图）：图片按 4dp 的圆角裁剪
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Radius in pixels: 4dp times the screen density, for example 12 px at density 3.
     */
    private float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip from affecting anything drawn on the canvas after the
        // image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
