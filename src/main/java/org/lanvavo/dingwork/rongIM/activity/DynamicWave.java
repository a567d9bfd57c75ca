/*
 * Draws an animated filled wave across the bottom of the view. onSizeChanged precomputes one sine
 * period and one cosine period spanning the view's width. Each onDraw rotates those tables by
 * per-wave offsets, fills columns from the wave line down to the bottom, advances the offsets, and
 * schedules the next frame 30 ms later. The animation therefore keeps running as long as the view
 * keeps being drawn. Drawing relies on onSizeChanged having allocated the tables first.
 */
package org.lanvavo.dingwork.rongIM.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import org.lanvavo.dingwork.util.BaseUtil;

/**
 * 函数y=Asin(wx+b)+h,各常数值对函数图像的影响：
 * A：A影响振幅大小,即控制波峰和波谷的值。
 * w：w影响周期大小，就是决定一段函数图像的条数
 * b：b影响图像左右移动，产生相位差，
 * 即左右移动，达到动态效果，一般该值随着时间变化。
 * h：h影响图形整体上下移动。
 */

public class DynamicWave extends View {
    /**
     * y偏移量
     */
    private static final int OFFSET_Y = 0;

    /**
     * 波纹的偏移
     */
    private int mXOneOffset;
    private int mXThirdOffset;
    private int mXTwoOffset;

    /**
     * 每次x移动的距离ONE
     */
    private  int mXOffsetSpeedOne;
    /**
     * 每次x移动的距离TWO
     */
    private  int mXOffsetSpeedTwo;
    /**
     * 每次x移动的距离Third
     */
    private  int mXOffsetSpeedThird;

    /**
     * 波纹的宽度
     */
    private int mTotalWidth;
    /**
     * 波纹的高度
     */
    private int mTotalHeight;

    /**
     * 波纹一每次移动的距离(dp)
     */
    private static final int TRANSLATE_X_SPEED_ONE = 7;
    /**
     * 波纹二每次移动的距离(dp)
     */
    private static final int TRANSLATE_X_SPEED_TWO = 5;
    /**
     * 波纹三每次移动的距离(dp)
     */
    private static final int TRANSLATE_X_SPEED_Third = 6;

    /**
     * 波纹的原始Y轴位置数据
     */
    private float[] mYPositions;
    private float[] mYPositionscos;
    /**
     * 按偏移量重排后的各条波纹的Y轴位置数据
     */
    private float[] mResetOneYPositions;
    private float[] mResetTwoYPositions;
    private float[] mResetThirdYPositions;

    /**
     * 水波的画笔
     */
    private Paint mWavePaint;
    /**
     * 画笔颜色
     */
    private static final int WAVE_PAINT_COLOR = 0xffffa23e;

    /**
     * 抗锯齿
     */
    private DrawFilter mDrawFilter;
    /**
     * 使用函数f(x)=Asin(wx+b)+h的原因是三角函数动画互相衔接好实现
     * A：振幅、b：图形的左右迁移、w：图形的周期(由于View的宽度是一个定值，所以确定w就等于确定有几个波形图)
     * <p>
     * STRETCH_FACTOR_A 产生相位差正弦的峰值 决定了水波的振幅大小
     */
    private static final float STRETCH_FACTOR_A = 20;
    /**
     * 周期cycling值，View的宽度正好容纳一个 2π 周期
     */
    private float mCycleFactorW;

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Speeds are converted from dp to pixels once, so the waves move the same physical
        // distance per frame on any screen density.
        mXOffsetSpeedOne = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_ONE);
        mXOffsetSpeedTwo = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_TWO);
        mXOffsetSpeedThird = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_Third);

        // 初始化画笔
        mWavePaint = new Paint();
        // 去除画笔锯齿
        mWavePaint.setAntiAlias(true);
        // 设置风格为填充
        mWavePaint.setStyle(Paint.Style.FILL);
        // 设置画笔颜色
        mWavePaint.setColor(WAVE_PAINT_COLOR);

        // 设置抗锯齿
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.setDrawFilter(mDrawFilter);
        resetPositonY();
       /**循环画出每一列的两条波纹 */
        for (int i = 0; i < mTotalWidth; i++) {
            canvas.drawLine(i, mTotalHeight
                            - mResetOneYPositions[i] - 20, i,
                    mTotalHeight, mWavePaint);
            canvas.drawLine(i, mTotalHeight
                            - mResetTwoYPositions[i] - 20, i,
                    mTotalHeight, mWavePaint);
        }
        

        // 改变三条波纹的移动点
        mXOneOffset += mXOffsetSpeedOne;
        mXTwoOffset += mXOffsetSpeedTwo;
        mXThirdOffset += mXOffsetSpeedThird;
        if (mXOneOffset >= mTotalWidth) {
            mXOneOffset = 0;
        }
        if (mXTwoOffset > mTotalWidth) {
            mXTwoOffset = 0;
        }
        if (mXThirdOffset > mTotalWidth) {
            mXThirdOffset = 0;
        }

        //延时重绘
        postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 30);
    }

    private void resetPositonY() {
        //这里是实现移动的原理：
        // 他循环生成了所有可以出现坐标（不参考偏移量的话）
        //而偏移了以后，他就把偏移量之后的点的坐标用到这里，这样视觉上就有中移动的感觉了
        int yOneInterval = mYPositions.length - mXOneOffset;
        System.arraycopy(mYPositions, mXOneOffset, mResetOneYPositions, 0, yOneInterval);
        System.arraycopy(mYPositions, 0, mResetOneYPositions, yOneInterval, mXOneOffset);

        int yTwoInterval = mYPositions.length - mXTwoOffset;
        System.arraycopy(mYPositions, mXTwoOffset, mResetTwoYPositions, 0, yTwoInterval);
        System.arraycopy(mYPositions, 0, mResetTwoYPositions, yTwoInterval, mXTwoOffset);

        int yThirdInterval = mYPositionscos.length - mXThirdOffset;
        System.arraycopy(mYPositionscos, mXThirdOffset, mResetThirdYPositions, 0, yThirdInterval);
        System.arraycopy(mYPositionscos, 0, mResetThirdYPositions, yThirdInterval, mXThirdOffset);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //View宽
        mTotalWidth = w;
        //View高
        mTotalHeight = h;

        // 用于保存原始波纹的y值
        mYPositions = new float[mTotalWidth];
        mYPositionscos = new float[mTotalWidth];

        // 用于保存波纹一的y值
        mResetOneYPositions = new float[mTotalWidth];

        // 用于保存波纹二的y值
        mResetTwoYPositions = new float[mTotalWidth];

        // 用于保存波纹三的y值
        mResetThirdYPositions = new float[mTotalWidth];

        // One full 2π period fits across the width. At width 360 the step is about 0.01745 rad per
        // pixel, and column 90 gets 20·sin(π/2) = 20.
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);

        // 根据sin()函数的定义域，进行y值的预加载
        for (int i = 0; i < mTotalWidth; i++) {
            mYPositions[i] = (float) (STRETCH_FACTOR_A *
                    Math.sin(mCycleFactorW * i) + OFFSET_Y);
            mYPositionscos[i] = (float) (STRETCH_FACTOR_A *
                    Math.cos(mCycleFactorW * i) + OFFSET_Y);
        }
    }

}
