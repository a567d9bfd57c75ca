/*
 * Draws a filled, scrolling wave animation in the bottom strip of the view. onSizeChanged samples
 * one full sine period and one full cosine period across the width. Each onDraw rotates the sine
 * samples by per-wave offsets and paints a vertical line per pixel column from the wave edge to
 * the bottom. onSizeChanged must run before the first onDraw, because it allocates the arrays that
 * resetPositonY copies from and writes into. Each frame advances the offsets by density-scaled
 * speeds, wraps them at the width and schedules another invalidate, so the animation keeps
 * redrawing itself.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import org.lanvavo.dingwork.util.BaseUtil;

public class DynamicWave extends View {
    /**
     * 振幅
     */
    private static final float STRETCH_FACTOR_A = 20;
    /**
     * Y轴中点偏移量
     */
    private static final int OFFSET_Y = 0;
    /**
     * 第一条波移动速度
     */
    private static final int TRANSLATE_X_SPEED_ONE = 7;
    /**
     * 第二条波移动速度
     */
    private static final int TRANSLATE_X_SPEED_TWO = 5;
    /**
     * 第三条波移动速度
     */
    private static final int TRANSLATE_X_SPEED_Third = 6;
    /*
     * 波画的颜色
     */
    private static final int WAVE_PAINT_COLOR = 0xffffa23e;
    /**
     * 一个周期对应的角度系数
     */
    private float mCycleFactorW;
    /**
     * 总宽度
     */
    private int mTotalWidth;
    /**
     * 总高度
     */
    private int mTotalHeight;
    /**
     * 用于保存波纹一的y值
     */
    private float[] mResetOneYPositions;
    /**
     * 用于保存波纹二的y值
     */
    private float[] mResetTwoYPositions;
    /**
     * 用于保存波纹三的y值
     */
    private float[] mResetThirdYPositions;
    /**
     * 用于保存原始波纹的y值
     */
    private float[] mYPositions;
    /**
     * Cosine samples, one per pixel column; these are the source that resetPositonY rotates for
     * the third wave.
     */
    private float[] mYPositionscos;

    /**
     * 第一条波的位移
     */
    private int mXOneOffset;
    /**
     * 第二条波的位移
     */
    private int mXTwoOffset;
    /**
     * 第三条波的位移
     */
    private int mXThirdOffset;
    /**
     * 第一条波移动速度
     */
    private int mXOffsetSpeedOne;
    /**
     * 第二条波移动速度
     */
    private int mXOffsetSpeedTwo;
    /**
     * 第三条波移动速度
     */
    private int mXOffsetSpeedThird;
    /**
     * 画笔
     */
    private Paint mWavePaint;
    /**
     * 绘制过滤器
     */
    private DrawFilter mDrawFilter;

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 将dp转化为px，用于控制不同分辨率上移动速度基本一致
        mXOffsetSpeedOne = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_ONE);
        mXOffsetSpeedTwo = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_TWO);
        mXOffsetSpeedThird = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_Third);

        mWavePaint = new Paint();
        // 去除画笔锯齿
        mWavePaint.setAntiAlias(true);
        // 设置风格为填充
        mWavePaint.setStyle(Paint.Style.FILL);
        // 设置画笔颜色
        mWavePaint.setColor(WAVE_PAINT_COLOR);
        // Adds anti-aliasing and bitmap filtering to every paint while this filter is set on the
        // canvas in onDraw.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);
        // Rotates the sample arrays to the current offsets before drawing. For example, with width
        // 100 and offset 30, index 0 gets mYPositions[30] and index 70 gets mYPositions[0].
        resetPositonY();

        for (int i = 0; i < mTotalWidth; i++) {
            // The sample lies in [-20, 20], so after subtracting the amplitude the top of each
            // column ranges from height-40 to height. With height 200, a sample of 20 gives y 160
            // and a sample of -20 gives y 200, so the wave fills only the bottom 40 px.
            canvas.drawLine(
                    i,
                    mTotalHeight - mResetOneYPositions[i] - STRETCH_FACTOR_A,
                    i,
                    mTotalHeight,
                    mWavePaint);
            // Drawn with the same opaque paint over the first wave, so the visible fill is the
            // union of both shapes.
            canvas.drawLine(
                    i,
                    mTotalHeight - mResetTwoYPositions[i] - STRETCH_FACTOR_A,
                    i,
                    mTotalHeight,
                    mWavePaint);
        }

        // 改变三条波纹的移动点
        mXOneOffset += mXOffsetSpeedOne;
        mXTwoOffset += mXOffsetSpeedTwo;
        mXThirdOffset += mXOffsetSpeedThird;

        // 如果已经移动到结尾处，则重头记录

        if (mXOneOffset >= mTotalWidth) {
            // Resets to 0 instead of wrapping modulo the width, so any overshoot is dropped; with
            // width 100, 98 + 7 = 105 becomes 0. Keeping the offset no larger than the width keeps
            // the arraycopy lengths in resetPositonY non-negative.
            mXOneOffset = 0;
        }
        if (mXTwoOffset > mTotalWidth) {
            mXTwoOffset = 0;
        }
        if (mXThirdOffset > mTotalWidth) {
            mXThirdOffset = 0;
        }

        // 引发view重新按照上一次的测量以及高度，从新绘制一遍
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Invalidating from a runnable posted 30 ms later gives roughly 30 ms between
                // frames.
                postInvalidate();
            }
        }, 30);

    }

    /**
     * 移动左边，修改y坐标的位置
     */
    private void resetPositonY() {
        // 第一条波的y轴起始位移
        int yOneInterval = mYPositions.length - mXOneOffset;
        // 将剩下的一部分y坐标的值放到数组前面
        System.arraycopy(mYPositions, mXOneOffset, mResetOneYPositions, 0, yOneInterval);
        // 将移动走的y坐标的值放到后面
        System.arraycopy(mYPositions, 0, mResetOneYPositions, yOneInterval, mXOneOffset);

        // 第二条波的y轴起始位移
        int yTwoInterval = mYPositions.length - mXTwoOffset;
        // 将剩下的一部分y坐标的值放到数组前面
        System.arraycopy(mYPositions, mXTwoOffset, mResetTwoYPositions, 0, yTwoInterval);
        // 将移动走的y坐标的值放到后面
        System.arraycopy(mYPositions, 0, mResetTwoYPositions, yTwoInterval, mXTwoOffset);


        // 第三条波的y轴起始位移
        int yThirdInterval = mYPositionscos.length - mXThirdOffset;
        // 将剩下的一部分y坐标的值放到数组前面
        System.arraycopy(mYPositionscos, mXThirdOffset, mResetThirdYPositions, 0, yThirdInterval);
        // 将移动走的y坐标的值放到后面
        System.arraycopy(mYPositionscos, 0, mResetThirdYPositions, yThirdInterval, mXThirdOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w; // 获取总宽度
        mTotalHeight = h; // 获取总高度
        // One sample per pixel column; all five arrays share this length, which resetPositonY
        // relies on.
        mYPositions = new float[mTotalWidth];
        mYPositionscos = new float[mTotalWidth];
        mResetOneYPositions = new float[mTotalWidth];
        mResetTwoYPositions = new float[mTotalWidth];
        mResetThirdYPositions = new float[mTotalWidth];

        // Angle step per column, so columns 0..width-1 cover exactly one period; with width 360
        // each column advances one degree.
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);

        // 循环结束时恰好记录了一个周期的sin和cos的值
        for (int i = 0; i < mTotalWidth; i++) {
            // OFFSET_Y is 0, so each sample lies in [-STRETCH_FACTOR_A, STRETCH_FACTOR_A].
            mYPositions[i] = (float) (OFFSET_Y + STRETCH_FACTOR_A * Math.sin(mCycleFactorW * i));
            mYPositionscos[i] = (float) (OFFSET_Y + STRETCH_FACTOR_A * Math.cos(mCycleFactorW * i));

        }
    }
}
