/*
 * Universal Image Loader displayer that shows the loaded bitmap center-cropped to the target
 * view's aspect ratio, inside a rounded rectangle inset by a margin. The drawable's constructor
 * picks the crop rectangle once, from the view size at display time. onBoundsChange maps that crop
 * onto the inset bounds through the shader matrix, and draw fills the rounded rectangle with that
 * shader.
 */
package org.lanvavo.dingwork;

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

public class RoundCenterDisplayer implements BitmapDisplayer {
    protected final int cornerRadius;
    protected final int margin;

    public RoundCenterDisplayer(int cornerRadius) {
        // The margin defaults to 0, so the rounded image fills the drawable bounds.
        this(cornerRadius, 0);
    }

    public RoundCenterDisplayer(int cornerRadius, int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware is accepted, and any other ImageAware throws.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        } else {
            // The view's width and height are read now. If either is 0 or less, the whole bitmap
            // is used uncropped.
            imageAware.setImageDrawable(new RoundCenterDisplayer.RoundedDrawable(bitmap, this.cornerRadius, this.margin,imageAware.getWidth(),imageAware.getHeight()));
        }
    }

    public static class RoundedDrawable extends Drawable {
        protected final float cornerRadius;
        protected final int margin;
        protected final RectF mRect = new RectF();
        protected final RectF mBitmapRect;
        protected final BitmapShader bitmapShader;
        protected final Paint paint;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin, int width, int height) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;
            this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            //按控件宽高比居中裁剪图片
            int imgwidth = bitmap.getWidth();
            int imgheight = bitmap.getHeight();
            // The aspect ratios are compared by cross-multiplying, and value1 > value2 means the
            // bitmap is wider than the view. For a 400x200 bitmap in a 100x100 view, value1 =
            // 40000 and value2 = 20000, so left = (400 - 20000/100)/2 = 100 and the crop is
            // 100,0,300,200, a centered 200x200 square.
            int value1 = imgwidth * height;
            int value2 = imgheight * width;
            float left;
            float top;
            if (width <= 0 || height <= 0) {
                mBitmapRect = new RectF(0.0f, 0.0f, imgwidth, imgheight);
            } else if (value1 > value2) {
                left = (((float) imgwidth) - (((float) value2) / ((float) height))) / 2.0f;
                top = 0.0f;
                mBitmapRect = new RectF(left, top, bitmap.getWidth() - left, bitmap.getHeight());
            } else {
                left = 0.0f;
                // For a 200x400 bitmap in a 100x100 view, top = (400 - 20000/100)/2 = 100, so the
                // crop is 0,100,200,300. Equal ratios land here with top = 0.
                top = (((float) imgheight) - (((float) value1) / ((float) width))) / 2.0f;
                mBitmapRect = new RectF(left, top, bitmap.getWidth(), bitmap.getHeight() - top);
            }

            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.bitmapShader);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The margin is applied on all four sides. Bounds of 100x100 with a margin of 5 give a
            // target of 5,5,95,95.
            this.mRect.set(this.margin, this.margin, bounds.width() - this.margin, bounds.height() - this.margin);
            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis independently, so the crop keeps its proportions only when
            // mRect has the view's aspect ratio.
            shaderMatrix.setRectToRect(this.mBitmapRect, this.mRect, Matrix.ScaleToFit.FILL);
            this.bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // mRect starts empty, so nothing is drawn until onBoundsChange has run.
            canvas.drawRoundRect(this.mRect, this.cornerRadius, this.cornerRadius, this.paint);
        }

        @Override
        public int getOpacity() {
            // The result is translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            this.paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.paint.setColorFilter(cf);
        }
    }

}
