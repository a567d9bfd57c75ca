/*
 * An image view that clips its drawing to a rounded rectangle with per-corner radii, and can force
 * its height to a fixed fraction of its width. The radii and the ratio come from XML attributes.
 * The four corner setters take dp, convert them to pixels and rebuild the radii array that onDraw
 * passes to Path.addRoundRect.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

public class MyRoundImageView extends AppCompatImageView {
    // 半径
    float radius = 0, leftTopRadius = 0, rightTopRadius = 0,
            rightBottomRadius = 0, leftBottomRadius = 0;
    // 分母
    int denominator = 0;
    // 分子
    int numerator = 0;
    /**
     * Eight values in the order Path.addRoundRect expects: x then y radius for top-left,
     * top-right, bottom-right and bottom-left. Each corner repeats its value for a circular arc.
     */
    private float[] rids;

    public MyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.MyRoundImageView);
        numerator = attributes.getInt(
                R.styleable.MyRoundImageView_numerator, 0);
        denominator = attributes.getInt(
                R.styleable.MyRoundImageView_denominator, 0);
        radius = attributes.getDimension(
                R.styleable.MyRoundImageView_radius, 0);
        // A non-zero uniform radius overrides the four per-corner attributes, which are then not
        // read.
        if (radius != 0) {
            leftTopRadius = radius;
            rightTopRadius = radius;
            rightBottomRadius = radius;
            leftBottomRadius = radius;
        } else {
            leftTopRadius = attributes.getDimension(
                    R.styleable.MyRoundImageView_leftTopRadius, 0);
            leftBottomRadius = attributes.getDimension(
                    R.styleable.MyRoundImageView_leftBottomRadius, 0);
            rightBottomRadius = attributes.getDimension(
                    R.styleable.MyRoundImageView_rightBottomRadius, 0);
            rightTopRadius = attributes.getDimension(
                    R.styleable.MyRoundImageView_rightTopRadius, 0);
        }

        rids = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        attributes.recycle();
    }

    public MyRoundImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both ratio attributes must be non-zero. The height is width*numerator/denominator with
        // integer division, so width 1080, numerator 9 and denominator 16 give 9720/16 = 607. The
        // width is taken from the spec size whatever its mode.
        if (numerator != 0 && denominator != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (width * numerator) / denominator;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Enables bitmap filtering so the scaled image is smoothed. A new filter and path are
        // built on every draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG));
        Path path = new Path();
        int width = this.getWidth();
        int height = this.getHeight();

        path.addRoundRect(new RectF(0, 0, width, height), rids, Path.Direction.CW);
        // Clipping is set before super.onDraw, so the image pixels outside the rounded rectangle
        // are never drawn.
        canvas.clipPath(path);

        super.onDraw(canvas);
    }
    /**
     * Each corner setter converts dp through BaseUtil.dip2px with the application context and does
     * not call invalidate, so the new shape appears on the next redraw.
     */
    public void setLeftTopRadius(float radius){
        leftTopRadius = BaseUtil.dip2px(DingdingApplication.getmAppContext(), radius);
        setRids();
    }

    public void setRightTopRadius(float radius){
        rightTopRadius = BaseUtil.dip2px(DingdingApplication.getmAppContext(), radius);
        setRids();
    }
    public void setRightBottomRadius(float radius){
        rightBottomRadius = BaseUtil.dip2px(DingdingApplication.getmAppContext(), radius);
        setRids();
    }
    public void setLeftBottomRadius(float radius){
        leftBottomRadius = BaseUtil.dip2px(DingdingApplication.getmAppContext(), radius);
        setRids();
    }
    /**
     * Rebuilt from the current corner fields only; the uniform radius field is not read here.
     */
    private void setRids(){
        rids = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
    }

}
