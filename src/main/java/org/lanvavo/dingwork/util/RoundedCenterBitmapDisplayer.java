/*
 * Displays a loaded bitmap in an ImageView as a rounded-corner rectangle that shows only the
 * central part of the image, cropped to a target width/height ratio. display wraps the bitmap in a
 * RoundedCenterDrawable. That drawable's constructor crops the bitmap once and builds a shader
 * from the crop. onBoundsChange then maps the crop onto the drawable's bounds through the shader
 * matrix, and draw paints one rounded rectangle with that shader. The margin insets both the
 * source rectangle in the bitmap and the target rectangle in the view.
 */
package org.lanvavo.dingwork.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 显示圆角图片，只显示图片中心部分
 */
public class RoundedCenterBitmapDisplayer implements BitmapDisplayer {

    // 圆角大小
    protected final int cornerRadius;
    // 边框大小
    protected final int margin;
    // 宽高比
    protected final float targetWidthHeightRatio;

    public RoundedCenterBitmapDisplayer(int cornerRadius, float targetWidthHeightRatio) {
        this(cornerRadius, 0, targetWidthHeightRatio);
    }

    public RoundedCenterBitmapDisplayer(int cornerRadius, int margin, float targetWidthHeightRatio) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
        this.targetWidthHeightRatio = targetWidthHeightRatio;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageView-backed targets are accepted; any other ImageAware makes display throw
        // IllegalArgumentException instead of setting a drawable.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new RoundedCenterDrawable(bitmap, cornerRadius, margin, targetWidthHeightRatio));
    }

    /**
     * The actual Drawable that will transform the bitmap into a scaled bitmap with rounded corner
     */
    public static class RoundedCenterDrawable extends Drawable {
        // 圆角大小
        protected final float cornerRadius;
        // 边框大小
        protected final int margin;
        // 宽高比
        protected final float targetWidthHeightRatio;
        // BitmapShader
        protected final BitmapShader bitmapShader;
        //原始图片范围
        protected final RectF mBitmapRect;
        //目标图片范围
        protected final RectF mRect = new RectF();
        // 画笔
        protected final Paint paint;

        public RoundedCenterDrawable(Bitmap bitmap, int cornerRadius, int margin, float targetWidthHeightRatio) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;
            this.targetWidthHeightRatio = targetWidthHeightRatio;

            // 创建BitmapShader，并只使用图片中心部分
            Bitmap bitmapSquared = null;
            // The source ratio picks which side to crop. If the bitmap is wider than the target
            // ratio, the height is kept and the width is cut; otherwise the width is kept and the
            // height is cut.
            float bitmapWidthHeightRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            if (bitmapWidthHeightRatio > targetWidthHeightRatio) {
                int newBitmapHeight = bitmap.getHeight();
                // Example: a 400x200 bitmap with target ratio 1.0 has a source ratio of 2.0, so it
                // takes this branch. Width becomes (int)(200*1.0) = 200 and x becomes (400-200)/2
                // = 100, so columns 100 to 299 are kept.
                int newBitmapWidth = (int) (newBitmapHeight * targetWidthHeightRatio);
                if (newBitmapWidth == 0) {
                    // When a tiny target ratio truncates the width to 0, the width falls back to
                    // height times the source ratio, which is about the full bitmap width, so x
                    // becomes about 0.
                    newBitmapWidth = (int) (newBitmapHeight * bitmapWidthHeightRatio);
                }
                int newBitmapX = (bitmap.getWidth() - newBitmapWidth) / 2;
                if (newBitmapHeight > 0 && newBitmapWidth > 0) {
                    bitmapSquared = Bitmap.createBitmap(bitmap, newBitmapX, 0, newBitmapWidth, newBitmapHeight);
                }
            } else {
                int newBitmapWidth = bitmap.getWidth();
                int newBitmapHeight = (int) (newBitmapWidth / targetWidthHeightRatio);
                if (newBitmapHeight == 0) {
                    newBitmapHeight = (int) (newBitmapWidth / bitmapWidthHeightRatio);
                }
                // Example: a 200x400 bitmap with target ratio 1.5 gives height (int)(200/1.5) =
                // 133 and y (400-133)/2 = 133, so the middle band of rows is kept.
                int newBitmapY = (bitmap.getHeight() - newBitmapHeight) / 2;
                if (newBitmapHeight > 0 && newBitmapWidth > 0) {
                    bitmapSquared = Bitmap.createBitmap(bitmap, 0, newBitmapY, newBitmapWidth, newBitmapHeight);
                }
            }
            // CLAMP repeats the edge pixels past the crop, so any area the matrix leaves uncovered
            // shows edge colour rather than a tiled copy.
            bitmapShader = new BitmapShader(bitmapSquared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The source rectangle is inset by the margin in bitmap pixels, so the outer margin of
            // the crop is left out of what gets drawn.
            mBitmapRect = new RectF(margin, margin, bitmapSquared.getWidth() - margin, bitmapSquared.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The target rectangle is inset by the same margin in view pixels, and draw fills
            // exactly this rectangle.
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            // Resize the original bitmap to fit the new bound
            Matrix shaderMatrix = new Matrix();
            // FILL stretches the crop independently on each axis. The image keeps its proportions
            // only when the inset bounds have the target ratio.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // Both corner radii are the same, so the corners are circular arcs. Pixels outside the
            // rounded rectangle are left untouched.
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Translucent is reported because the rounded corners leave transparent pixels, and
            // setAlpha can also lower opacity.
            return PixelFormat.TRANSLUCENT;
        }
    }

}
