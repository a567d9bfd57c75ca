/*
 * Keeps one floating playback panel, attaches it as an application panel over whichever activity
 * calls addFloatPlayView, and turns its buttons into broadcasts. addFloatPlayView checks a
 * preference switch and gets the panel from getFloatPlayView, which inflates it once. It then
 * moves the panel onto the current activity's window with the cached params from
 * getFloatLayoutParams and refreshes cover and play state from preferences. closeFloatView
 * detaches and drops the panel, so the next add inflates a new one. showGetScore runs a chained
 * star and coin animation on the panel, and all state sits in the singleton from getInstance.
 */
package org.lanvavo.dingwork;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.lanvavo.dingwork.view.FloatPlayView;

import xtom.frame.R;
import xtom.frame.util.PreferenceUtil;

public class FloatPlayManager {
    /**
     * Filled when the panel is inflated; closeFloatView does not clear them, so they still point
     * at the old panel until the next inflation.
     */
    private ImageView coverImg, statusImg, closeImg, stars, jinbi;
    private View closeDevide;
    private DisplayImageOptions options;
    private Context mContext;
    private Handler handler;
    private RelativeLayout starsRl;
    private FloatPlayView floatView;
    /**
     * Frame animation taken from jinbi's background when the coin stage starts, kept so the
     * delayed stop can reach it.
     */
    AnimationDrawable animationDrawable;
    /**
     * Computed only when still null, so the stored position is read from preferences once for the
     * life of this manager.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private static FloatPlayManager mFloatManager;
    private String TAG = "FloatPlayManager";
    private FloatPlayManager() {
    }

    public static FloatPlayManager getInstance() {
        if (mFloatManager == null) {
            mFloatManager = new FloatPlayManager();
        }

        return mFloatManager;
    }

    /**
     * 得到一个Fload_play的  LayoutParams
     */
    public WindowManager.LayoutParams getFloatLayoutParams(Activity activity) {
        // On reuse only the window token is replaced, because the panel must attach to the current
        // activity's window; x, y and the other fields keep their first values.
        if (null == mLayoutParams) {
            creatmLayoutParams(activity);
        } else {
            mLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        }

        return mLayoutParams;
    }

    /**
     * 返回一个悬浮播放控件
     */
    public View getFloatPlayView(Context context) {
        // The view is inflated once and kept until closeFloatView drops it. The application
        // context stays in mContext and is later used for density in the star animation.
        if (floatView == null) {
            mContext = context.getApplicationContext();
            floatView = (FloatPlayView) LayoutInflater.from(mContext).inflate(R.layout.floatplay, null);
            coverImg = (ImageView) floatView.findViewById(R.id.float_img);
            statusImg = (ImageView) floatView.findViewById(R.id.float_status);
            closeImg = (ImageView) floatView.findViewById(R.id.float_close);
            closeDevide = floatView.findViewById(R.id.float_close_devide);
            starsRl = (RelativeLayout) floatView.findViewById(R.id.starsRl);
            stars = (ImageView) floatView.findViewById(R.id.stars);
            jinbi = (ImageView) floatView.findViewById(R.id.jinbi);
            // Bound to the looper of the thread that first inflates the panel; showGetScore posts
            // its animation start through it.
            handler = new Handler();
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaches the panel first, then tells local listeners that the user closed
                    // it.
                    closeFloatView(v.getContext());
                    Intent intent = new Intent("org.lanvavo.dingwork.float.close");
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                }
            });
            statusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is written by setStatusImg: "playing" means audio is running, so a
                    // tap asks for pause; any other tag, including none, asks for play.
                    if ("playing".equals((String) v.getTag())) {
                        Intent intent = new Intent("org.lanvavo.dingwork.float.pause");
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("org.lanvavo.dingwork.float.play");
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                    }
                }
            });
            coverImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoWebView(v.getContext());
                }
            });
        }
        return floatView;
    }

    /**
     * 动态的创建一个LayoutPrames
     */
    private WindowManager.LayoutParams creatmLayoutParams(Activity activity) {
        mLayoutParams = new WindowManager.LayoutParams();

        // 设置类型
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        // 设置标志
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // A panel window needs the parent activity's token; addFloatPlayView reaches this only
        // after checking that token is non-null.
        mLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();

        // 宽高
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 设置透明
        mLayoutParams.format = PixelFormat.TRANSLUCENT;

        // 默认左上对齐
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // x y 坐标
        int x = PreferenceUtil.getInt2(activity, "floatplay_x");
        int y = PreferenceUtil.getInt2(activity, "floatplay_y");
        int maxx = PreferenceUtil.getInt2(activity, "floatplay_maxx");
        // A stored maximum of zero falls back to the full display width in pixels.
        if (maxx == 0) maxx = activity.getResources().getDisplayMetrics().widthPixels;
        // With no saved position the panel sits 109 dp in from the right edge and halfway between
        // miny and maxy: density 3, width 1080, miny 200 and maxy 1800 give x = 1080 - 327 = 753
        // and y = 200 + 1600 / 2 = 1000.
        if (x == 0 && y == 0) {
            int miny = PreferenceUtil.getInt2(activity, "floatplay_miny");
            int maxy = PreferenceUtil.getInt2(activity, "floatplay_maxy");
            if (maxy == 0) maxy = activity.getResources().getDisplayMetrics().heightPixels;
            x = maxx - (int) (activity.getResources().getDisplayMetrics().density * 109 + 0.5f);
            y = miny + (maxy - miny) / 2;
        } else if (x > 0) {
            // A saved positive x snaps to the same right-side position, while an x of zero or less
            // with a saved y is kept as stored.
            x = maxx - (int) (activity.getResources().getDisplayMetrics().density * 109 + 0.5f);
        }

        mLayoutParams.x = x;
        mLayoutParams.y = y;
        return mLayoutParams;
    }

    /**
     * 关闭浮动窗口
     */
    public void closeFloatView(Context context) {
        // A panel that exists but is not attached is kept for reuse; once removal is attempted the
        // reference is dropped even if removeView threw, and the next getFloatPlayView inflates a
        // fresh panel.
        if (floatView != null && floatView.isAttachedToWindow()) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(floatView);
            } catch (Exception e) {
            }
            floatView = null;
        }
    }
    public void showGetScore() {
        // Does nothing before a panel is inflated; the start is posted through handler so the
        // views are touched on that handler's thread.
        if (floatView==null||starsRl==null||stars==null||jinbi==null)return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                starsRl.setVisibility(View.VISIBLE);
                starAnimator0();
            }
        });

    }
    /**
     * First link of the chain, with each stage started from the previous stage's end listener.
     * Timeline from the post: fade-in 0-200 ms, slide-up 200-700 ms, star blink 700-2700 ms, coin
     * frames 700-2100 ms, hold 2100-3600 ms, fade-out 3600-3800 ms, after which the views are
     * hidden again.
     */
    private void starAnimator0() {
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(starsRl,"alpha",0,1);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(200).start();
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                starAnimator1();
            }
        });
    }
    private void starAnimator1() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // 55 dp plus 0.5, e.g. 165.5 px at density 3, so the group slides up from below its
        // resting place to zero translation.
        float yz = 55*density+0.5f;
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(starsRl,"translationY",yz,0);
        mAnimator.setDuration(500).start();
        jinbi.setVisibility(View.VISIBLE);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                starAnimator2();
                // The coin frames run for 1400 ms; the delayed runnable then stops them and starts
                // the hold stage.
                animationDrawable = (AnimationDrawable) jinbi.getBackground();
                animationDrawable.start();
                jinbi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (animationDrawable!=null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                        starAnimator3();
                    }
                },1400);
            }
        });

    }
    private void starAnimator2() {
        stars.setVisibility(View.VISIBLE);
        // Alpha dips to 0.5 four times over 2000 ms and ends fully opaque.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(stars,"alpha",1,0.5f,1,0.5f,1,0.5f,1,0.5f,1);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(2000).start();
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }
    private void starAnimator3() {
        // Animates alpha from 1 to 1, so nothing visibly changes; it only acts as a 1500 ms wait
        // before the fade-out.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(starsRl,"alpha",1,1);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(1500).start();
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                starAnimator4();
            }
        });
    }
    private void starAnimator4() {
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(starsRl,"alpha",1,0);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(200).start();
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // stars goes GONE while jinbi and starsRl become INVISIBLE and keep their layout
                // space; the next run makes each visible again in its own stage.
                stars.setVisibility(View.GONE);
                jinbi.setVisibility(View.INVISIBLE);
                starsRl.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * 添加播放悬浮窗口
     *
     * @param activity
     */
    public void addFloatPlayView(Activity activity) {
        // The panel is added only while this preference is true.
        if (!PreferenceUtil.getBoolean2(activity, "show_school_play_float")) {
            return;
        }

        IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
        // A null token means the activity's decor view has no window yet, and a panel cannot be
        // added without one.
        if (windowToken == null) {
            return;
        }

        View float_play_view = getFloatPlayView(activity);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // 已经被添加
        // 判断悬浮播放控件是否是activity
        if (float_play_view.isAttachedToWindow()) {

            // Already on this activity's window, so nothing is done and cover and status are not
            // refreshed.
            if (windowToken.equals(float_play_view.getWindowToken())) {
                return;
            }

            // Attached to another activity's window, so it is detached before being added here; a
            // failed removal is ignored.
            if (!windowToken.equals(float_play_view.getWindowToken())) {
                // 不是activity
                try {
                    windowManager.removeView(float_play_view);
                } catch (Exception e) {
                }
            }
        }

        // 拿到 FloatLayoutParams
        WindowManager.LayoutParams FloatLayoutParams = getFloatLayoutParams(activity);

        // 添加
        try {
            // A failed add is swallowed, and cover and status are still refreshed on the panel.
            windowManager.addView(float_play_view, FloatLayoutParams);
        } catch (Exception e) {
        }

        setCoveImg(activity);
        setStatusImg(activity);
    }

    /**
     * 设置封面图片
     *
     * @param context
     */
    private void setCoveImg(Context context) {
        // An empty or missing path leaves coverImg showing whatever it had.
        String imgPath = PreferenceUtil.getString2(context, "school_play_covepath");
        if (!TextUtils.isEmpty(imgPath)) {
            if (options == null) {
                // Built once and shared: disk caching on, corners rounded with a 6 pixel radius.
                options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .displayer(new RoundedBitmapDisplayer(6))
                        .build();
            }
            ImageLoader.getInstance().displayImage(imgPath, coverImg, options, null);
        }
    }

    /**
     * 设置状态图片
     *
     * @param context
     */
    public void setStatusImg(Context context) {
        // Nothing to update before the panel has been inflated.
        if (floatView == null || statusImg == null || closeImg == null) {
            return;
        }

        // The play state comes only from the stored preference; the tag set below is what the
        // status button's listener reads.
        String isplaying = PreferenceUtil.getBoolean2(context, "audio_isPlaying") ? "playing" : "pause";
        if (isplaying.equals("playing")) {
            statusImg.setImageResource(R.drawable.float_pause);
            statusImg.setTag("playing");
            closeImg.setVisibility(View.GONE);
            closeDevide.setVisibility(View.GONE);

            // The rotation starts 100 ms later, and only if the panel was not closed meanwhile.
            floatView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (floatView != null)
                        floatView.startSideAnimation();    // 开始启动旋转动画
                }
            }, 100);
        } else {
            statusImg.setImageResource(R.drawable.float_play);
            statusImg.setTag("pause");
            // Close and its divider show only while paused, so the panel cannot be closed during
            // playback.
            closeImg.setVisibility(View.VISIBLE);
            closeDevide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转到播放校园页
     *
     * @param context
     */
    public void gotoWebView(Context context) {
        // Unlike the button broadcasts, this one goes through the context's global sendBroadcast
        // and carries the stored page address as the weburl extra.
        Intent intent = new Intent("com.brirobex.audio.lay");
        intent.putExtra("weburl", PreferenceUtil.getString2(context, "school_play_weburl"));
        context.sendBroadcast(intent);
    }

}
