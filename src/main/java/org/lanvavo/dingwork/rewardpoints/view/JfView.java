/*
 * Plays a two-stage intro animation. First a base bitmap grows from its centre to full size over
 * 500 ms. Then a light bitmap sweeps across it for another 500 ms, while a third bitmap is drawn
 * at the top-left corner. Every constructor calls init, which decodes the three drawables and
 * starts the first animator right away; its end listener chains into the second. Each animator
 * writes its progress into a field and calls invalidate, so onDraw rebuilds every frame from
 * scorePercent and percent alone. Drawing happens inside an off-screen layer, so the SRC_ATOP mode
 * keeps the light on pixels already covered by the base bitmap.
 */
package org.lanvavo.dingwork.rewardpoints.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import org.lanvavo.dingwork.R;

public class JfView extends View {

    private Paint mPaint = new Paint();
    private Bitmap dstBmp;
    private RectF dstRect;
    private Bitmap srcBmp;
    private RectF srcRect;
    private RectF canvasRecF;
    private Bitmap otherBmp;
    private RectF otherRect;

    /**
     * Scale of the base bitmap, from 0 to 1, driven by the first animator; the light and the
     * corner bitmap are drawn only once it reaches 1.
     */
    private float scorePercent;
    /**
     * Progress of the light sweep, from 0 to 1, driven by the second animator; it stays at 1 after
     * that animator ends.
     */
    private float percent;
    private Xfermode mXfermode;
    private PorterDuff.Mode mPorterDuffMode = PorterDuff.Mode.SRC_ATOP;
    private Bitmap newDstBmp;

    public JfView(Context context) {
        super(context);
        init();
    }

    public JfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // 背景
        dstBmp = BitmapFactory.decodeResource(getResources(), R.drawable.qianbi);
        // 光
        srcBmp = BitmapFactory.decodeResource(getResources(), R.drawable.guang);

        otherBmp = BitmapFactory.decodeResource(getResources(), R.drawable.xinxing);
        mXfermode = new PorterDuffXfermode(mPorterDuffMode);
        startAnim1();
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // For wrap_content (AT_MOST), the view takes the base bitmap's natural size; EXACTLY and
        // UNSPECIFIED use the size given in the spec.
        setMeasuredDimension(widthSpecMode == MeasureSpec.AT_MOST ? dstBmp.getWidth() : widthSpecSize,
                heightSpecMode == MeasureSpec.AT_MOST ? dstBmp.getHeight() : heightSpecSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 新建图层
        int saveLayerCount = canvas.saveLayer(canvasRecF, mPaint, Canvas.ALL_SAVE_FLAG);
        // Centres the scaled bitmap inside its own full-size bounds: for a 200x100 bitmap at
        // scorePercent 0.5, l=50 and t=25, so the rect runs from (50,25) to (150,75).
        float l = (1 - scorePercent) * dstBmp.getWidth() / 2;
        float t = (1 - scorePercent) * dstBmp.getHeight() / 2;
        dstRect.set(l, t, l + scorePercent * dstBmp.getWidth(), t + scorePercent * dstBmp.getHeight());
        canvas.drawBitmap(dstBmp, null, dstRect, mPaint);

        // ValueAnimator ends exactly on 1f, so this becomes true on the first animation's final
        // frame and stays true for the whole second animation.
        if (scorePercent >= 1) {


            // 模式
            mPaint.setXfermode(mXfermode);
            // 填充
            mPaint.setStyle(Paint.Style.FILL);
            // 在指定区域绘制光
            srcRect = new RectF(-percent * 200, -20, srcBmp.getWidth() - (percent * 200), srcBmp.getHeight());
            // The light's rect slides left by percent*200 px: its left edge is at 0 when percent
            // is 0 and at -200 when percent is 1, and its top sits 20 px above the view.
            canvas.drawBitmap(srcBmp, null, srcRect, mPaint);
            // 还原模式
            mPaint.setXfermode(null);

            // Drawn at natural size at the origin after the mode is reset, so it uses normal
            // blending and is not clipped to the base bitmap.
            otherRect = new RectF(0, 0, otherBmp.getWidth(), otherBmp.getHeight());

            canvas.drawBitmap(otherBmp, null, otherRect, mPaint);
        }

        // 还原
        canvas.restoreToCount(saveLayerCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw only calls set on dstRect, so the rect has to exist by the time the first frame
        // is drawn.
        dstRect = new RectF(0, 0, dstBmp.getWidth(), dstBmp.getHeight());
        // Bounds the off-screen layer that onDraw saves to the view's current size.
        canvasRecF = new RectF(0, 0, getWidth(), getHeight());
    }
    /**
     * Starts from init inside the constructor, so the animation begins as soon as the view is
     * created, not when it is attached or laid out.
     */
    private void startAnim1() {
        ValueAnimator scaleScoreAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        scaleScoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scorePercent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scaleScoreAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chaining from onAnimationEnd guarantees the sweep starts only after scorePercent
                // has reached 1.
                startAnim2();
            }
        });
        scaleScoreAnim.start();
    }

    /**
     * 线性动画，控制图片
     */
    private void startAnim2() {
        ValueAnimator scaleScoreAnim = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(500);
        scaleScoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scaleScoreAnim.start();
    }

}
