/*
 * Draws three stacked sine curves in fading shades of one color over a white surface, redrawing
 * about every 100 ms through a Handler. surfaceCreated starts the loop with drawFrame, which locks
 * the canvas, draws, posts the canvas and reschedules itself. onClose removes the pending frame
 * and stops and releases the audio capture. Each frame draws the previous two amplitudes with the
 * lighter paints before the current one, which leaves a trailing echo. The phase fields are
 * static, so every instance shares them.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Arrays;

public class MusicEnergy extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so
     * frames are drawn on that thread.
     */
    private final Handler mHandler = new Handler();
    AudioCapture mAudioCapture = null;
    private int[] mVizData = new int[1024];
    private final Paint mPaint = new Paint();
    private final Paint mPaint2 = new Paint();
    private final Paint mPaint3 = new Paint();
    private float amplifier = 0;
    private static float sinfrequency = 1;
    private static float phase = 0;
    private float amplifier1 = 0;
    private float amplifier2 = 0;
    private float amplifier3 = 0;
    private static float phase2 = 0;
    private static final int frequency = 100;
    private int height = 0;
    private int width = 0;
    private int alph = 0;
    private boolean drawLine = true;
    private SurfaceHolder holder;

    public MusicEnergy(Context context) {
        super(context);
        // Capture starts in the constructor, before any surface exists.
        mAudioCapture = new AudioCapture(0, 1024);
        mAudioCapture.start();
        holder = getHolder();
        holder.addCallback(this);
        mPaint.setColor(0xffffa23e);
        mPaint2.setColor(0x66ffa23e);
        mPaint3.setColor(0x44ffa23e);
        initPaint(mPaint);
        initPaint(mPaint2);
        initPaint(mPaint3);
        // Puts the surface above the window and makes it transparent so it can overlay other
        // content.
        this.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    private final Runnable mDrawCube = new Runnable() {
        public void run() {
            drawFrame();
        }
    };

    private final Runnable mDrawAgin = new Runnable() {
        public void run() {
        }
    };

    void drawFrame() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                drawCube(canvas);
            }
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
        // Rescheduled even when no canvas was available, so the loop continues until onClose
        // removes the callback.
        mHandler.postDelayed(mDrawCube, 100);
    }

    private void initPaint(Paint p) {
        p.setAntiAlias(true);
        p.setStrokeWidth(2);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStyle(Paint.Style.STROKE);
    }

    public void setDrawLin(boolean drawline) {
        this.drawLine = drawline;
    }

    int mWidth = 0;
    int mCenterY = 0;

    void drawCube(Canvas canvas) {
        canvas.save();
        canvas.drawColor(Color.WHITE);
        // The buffer is zeroed each frame and nothing writes to it here. As a result the peak
        // search below finds 0, and when drawLine is true amplifier1 stays 0.
        Arrays.fill(mVizData, 0);

        height = this.getHeight();
        width = this.getWidth();
        // Phase step added on each drawSinView call, three times per frame; with width 400 and
        // sinfrequency 1, that step is 100.
        phase2 = width / (sinfrequency * 4);
        amplifier1 = 0;
        if (!drawLine) {
            // Samples every tenth entry starting at index 1. When the peak is 0, it falls back to
            // a quarter of the height.
            for (int i = 1; i < mVizData.length; i = i + 10) {
                if (amplifier1 < Math.abs(mVizData[i])) {
                    amplifier1 = Math.abs(mVizData[i]);
                }
            }
            if (amplifier1 == 0 || mVizData.length < 512)
                amplifier1 = height / 4;
        }
        // 依次绘制前两帧的振幅和当前振幅
        drawSinView(canvas, mPaint3, amplifier3);
        drawSinView(canvas, mPaint2, amplifier2);
        drawSinView(canvas, mPaint, amplifier1);
        // Shifts the amplitude history so the next frame draws this one as an echo.
        amplifier3 = amplifier2;
        amplifier2 = amplifier1;
        canvas.restore();
    }

    void drawSinView(Canvas canvas, Paint paint, float modelamplifier) {
        amplifier = modelamplifier;
        // Clamps to half the height so the curve stays inside the view; with height 300, an
        // amplitude of 200 becomes 150.
        amplifier = amplifier * 2 > height ? height / 2 : amplifier;
        phase += phase2;
        float originY = height / 2;
        for (int i = 0; i < width - 1; i++) {
            // The phase is treated as degrees and converted to radians; the column term makes
            // sinfrequency full periods across the width.
            float line = amplifier * (float) Math.sin(
                    phase * 2 * (float) Math.PI / 360
                            + 2 * Math.PI * sinfrequency * i / width);
            float line2 = amplifier * (float) Math.sin(
                    phase * 2 * (float) Math.PI / 360
                            + 2 * Math.PI * sinfrequency * (i + 1) / width);
            // Joins the samples at columns i and i+1 with a short segment, forming a continuous
            // stroke.
            canvas.drawLine(i, originY - line, i + 1, originY - line2,
                    paint);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The null check skips the release when onClose has already cleared the capture.
        if (mAudioCapture != null) {
            mAudioCapture.stop();
            mAudioCapture.release();
            mAudioCapture = null;
        }
    }

    /**
     * 停止绘制并释放音频采集
     */
    public void onClose() {
        // Removing the pending runnable ends the redraw loop, since only drawFrame reposts it.
        mHandler.removeCallbacks(mDrawCube);

        if (mAudioCapture != null) {
            mAudioCapture.stop();
            mAudioCapture.release();
            mAudioCapture = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mCenterY = h / 2;
        mWidth = w;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the self-rescheduling draw loop once the surface can be locked.
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
