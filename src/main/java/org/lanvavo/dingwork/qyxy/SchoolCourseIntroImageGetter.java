/*
 * Supplies images for HTML text shown in a TextView: getDrawable returns an empty
 * LevelListDrawable at once and has Glide load the bitmap in the background. When the bitmap
 * arrives it is scaled to the TextView's inner width, added as level 1, and the TextView's text is
 * set again so the new bounds are laid out; a listener, if set, is then notified on the view's
 * message queue. Two helpers re-encode a bitmap: one lowers JPEG quality until the data is under
 * about 1000 KB, the other rebuilds a tall bitmap from 3000-pixel strips.
 */
package org.lanvavo.dingwork.qyxy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.Logger;

/**
 * 课程详解中Html的图片处理类
 */
public class SchoolCourseIntroImageGetter implements Html.ImageGetter {
    /**
     * Cast to Activity when an image arrives, so it must be an Activity for the window width
     * lookup to work.
     */
    Context context;
    //显示Html内容的TextView
    TextView container;
    /**
     * Optional; checked for null before each call, so leaving it unset is allowed.
     */
    onIMageLoadFinishListener finishListener;
    public SchoolCourseIntroImageGetter(TextView t, Context context) {
        this.context = context;
        this.container = t;
    }

    @Override
    public Drawable getDrawable(String source) {
        Logger.logDebug("SchoolImageGetter ddjs","start load img ==>"+source);
        // Starts with no levels and zero bounds, so the image takes no space until the load
        // finishes.
        LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(context).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if(resource!=null){
                    Logger.logDebug("SchoolImageGetter ddjs","load img <==> done");
                    // Available width is the display width minus the TextView's left and right
                    // padding.
                    int scree_width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()-container.getPaddingLeft()-container.getPaddingRight();

                    // Scale factor, worked example: a 1080-pixel-wide image in 1000 pixels gives
                    // 1.08, so a height of 2160 becomes 2000; a 500-wide image gives 0.5 and is
                    // enlarged, so 300 high becomes 600.
                    double beishu = resource.getWidth()*1.00/scree_width;
                    int height = (int) (resource.getHeight()/beishu);

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                    // Bounds and level must be set on this same object, because the TextView
                    // already holds it from the earlier return.
                    drawable.addLevel(1, 1, bitmapDrawable);
                    drawable.setBounds(0, 0, scree_width, height);
                    drawable.setLevel(1);

                    // Setting the same text again makes the TextView lay out its image spans anew,
                    // so the drawable is drawn at its new size.
                    container.setText(container.getText());
                    // Posted so the listener runs after the re-layout queued by setText.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if(finishListener!=null){
                                finishListener.finish();
                            }
                        }
                    });
                    container.refreshDrawableState();
                }
            }
        });

        //直接返回空白图片给TextView，等待图片加载完后再重新给TextView赋值（重新显示正常的图文混的文本）
        return drawable;
    }

    /**
     * Must be set before images finish loading, or the finish call for those images is skipped.
     */
    public void setFinishListener(onIMageLoadFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    interface onIMageLoadFinishListener{
        void finish();
    }

    //压缩图片
    public static Bitmap compressImage(Bitmap image) {
        // Starts from a full-quality JPEG, and the loop lowers quality only if that is still too
        // large.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        // Integer division makes the limit 1001 KB or more; quality steps 90, 80 and so on down to
        // 20, at most eight retries, and stops there even if still too large.
        while (baos.toByteArray().length / 1024 > 1000 && options > 10) { // 循环判断如果压缩后图片是否大于1000kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        // Decoding the JPEG bytes gives a new bitmap that carries the quality loss, whatever the
        // input's pixels were.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Re-encodes the bitmap as PNG, decodes it again in horizontal strips and draws the strips
     * onto one new ARGB_8888 bitmap of the same size; returns null if the region decoder cannot be
     * created.
     */
    private Bitmap setBitmapToImg(Bitmap bitmap) {
        BitmapRegionDecoder bitmapRegionDecoder = null;
        try {
            Rect rect = new Rect();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), true);
            int width = bitmapRegionDecoder.getWidth();
            int height = bitmapRegionDecoder.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int block = 3000;
            // Worked example: a height of 7500 gives two full strips and a remainder of 1500, so
            // the strips are rows 0 to 3000, 3000 to 6000 and 6000 to 7500.
            int blockCount = height / block;
            int remainder = height % block;
            List<Bitmap> bitmaps = new ArrayList<>();
            // Shorter than one strip: the input bitmap itself is drawn as the single piece.
            if (blockCount == 0) {
                bitmaps.add(bitmap);
            } else {
                for (int i = 0; i < blockCount; i++) {
                    rect.set(0, i * block, width, (i + 1) * block);
                    Bitmap b = bitmapRegionDecoder.decodeRegion(rect, options);
                    bitmaps.add(b);

                }
                if (remainder > 0) {
                    rect.set(0, blockCount * block, width, height);
                    Bitmap bitmap1 = bitmapRegionDecoder.decodeRegion(rect, options);
                    bitmaps.add(bitmap1);
                }
            }
            Bitmap returnBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnBm);
            Paint paint = new Paint();
            int height1 = 0;
            // Each piece is drawn below the last by adding its height to the running offset, then
            // recycled to free its memory.
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bItem = bitmaps.get(i);
                canvas.drawBitmap(bItem, 0, height1, paint);
                height1 = height1 + bItem.getHeight();
                bItem.recycle();
            }
            return returnBm;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
