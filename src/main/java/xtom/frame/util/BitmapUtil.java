/*
 * Crops a bitmap to its centred square and masks it to a circle. An anti-aliased oval is drawn
 * first, and the source is then drawn with SRC_IN, so only pixels inside the oval survive on the
 * ARGB_8888 output.
 */
package xtom.frame.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {
    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The side is the shorter edge. For a 300x200 bitmap, w is 200, x is 50 and y is 0, so 50
        // columns are cut from each side.
        int w = Math.min(width, height);
        int x = (width - w) / 2;
        int y = (height - w) / 2;
        Rect srcRect = new Rect(x, y, x + w, y + w);
        Rect distRect = new Rect(0, 0, w, w);
        Bitmap output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawOval(new RectF(0,0,w,w), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, distRect, paint);
        return output;
    }
}
