/*
 * Shows a fading text banner inside the current Activity's content view, using a single static
 * instance. show reuses or rebuilds that instance, sets the text and duration, and returns it;
 * show itself starts no animation. startShowAnimation fades the container in and posts
 * hideRunnable, which fades it out after showDuration. release clears the static references, so
 * the next show builds a new instance.
 */
package xtom.frame.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import xtom.frame.R;

/**
 * 自定义简单的提示框
 */
public class NoticeToast {

    private LinearLayout container; // 提示窗口容器
    private static TextView messageView;
    private static NoticeToast instance;
    private final int animDuration = 600; // 动画执行时间
    private int showDuration = 2000; // 显示时间
    private ViewGroup contentView;
    private View inflatedView;
    private AlphaAnimation fadeInAnimation; // 透明度-渐显
    private AlphaAnimation fadeOutAnimation; // 透明度-渐隐
    private static Context appContext;
    private boolean animating = false;

    /**
     * The context must be an Activity, or the cast fails. The banner layout is inflated into the
     * content view only when no mbContainer is already there, so repeated construction in one
     * Activity reuses the existing banner.
     */
    private NoticeToast(Context context) {
        appContext = context;
        // Activity的根视图
        Activity activity = (Activity) context;
        contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        container = (LinearLayout) contentView.findViewById(R.id.mbContainer);
        if (container == null) {
            inflatedView = activity.getLayoutInflater().inflate(R.layout.ntoast, contentView);
            container = (LinearLayout) inflatedView.findViewById(R.id.mbContainer);
            container.setVisibility(View.GONE);
            messageView = (TextView) inflatedView.findViewById(R.id.mbMessage);
        } else {
            messageView = (TextView) container.findViewById(R.id.mbMessage);
        }
    }

    public static NoticeToast show(Context context, String messageText, int seconds) {
        // A new instance is built only when the Activity class name differs from the one last
        // used, so two Activities of the same class share the cached instance.
        if (instance == null) {
            instance = new NoticeToast(context);
        } else {
            String name = appContext.getClass().getName();
            String name2 = context.getClass().getName();
            if (!name.equals(name2)) {
                instance = new NoticeToast(context);
            }
        }
        // A seconds value of 1 shows the banner for 3000 ms, and any other value shows it for 1500
        // ms.
        if (seconds == 1) {
            instance.showDuration = 3000;
        } else {
            instance.showDuration = 1500;
        }
        // 设置显示文本
        messageView.setText(messageText);
        return instance;
    }

    /**
     * 启动窗口动画
     */
    public void startShowAnimation() {
        // Calls made while a banner is fading in or showing are ignored. The flag clears when the
        // fade-out starts, so a new message can begin while the old one is still fading.
        if (this.animating) {
            return;
        }
        this.animating = true;
        // 透明度-渐显
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // 透明度-渐隐
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(animDuration);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 渐隐动画开始时重置动画标志
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束时隐藏容器
                container.setVisibility(View.GONE);
            }
        });
        container.setVisibility(View.VISIBLE);
        fadeInAnimation.setDuration(animDuration);
        // 启动渐显动画
        container.startAnimation(fadeInAnimation);

        // Fade-out begins showDuration ms after the fade-in starts, so the 600 ms fade-in counts
        // toward that time.
        handler.postDelayed(hideRunnable, showDuration);
    }

    /**
     * The Handler is created with the instance, so it posts to the Looper of the thread that built
     * it.
     */
    private Handler handler = new Handler();
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // 启动渐隐动画
            container.startAnimation(fadeOutAnimation);
        }
    };

    public static void release() {
        if (instance != null) {
            instance = null;
        }
        if (messageView != null) {
            messageView = null;
        }
        if (appContext != null) {
            appContext = null;
        }
    }
}
