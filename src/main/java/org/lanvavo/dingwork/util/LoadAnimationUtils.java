/*
 * Keeps one left-in and one left-out animation in static fields, plus a flag that says whether the
 * last animation handed out has ended. Fetching either animation clears the flag, and that
 * animation's end listener sets it again. Callers can check isAnimatinFinish so they do not start
 * a new transition while one is running. getInstance must run once with an activity before the
 * static getters, or they return null.
 */
package org.lanvavo.dingwork.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.lanvavo.dingwork.R;

public class LoadAnimationUtils {

    private static Animation leftinAnimation;
    private static Animation leftoutAnimation;
    /**
     * Starts as true, so the first check passes before any animation has run.
     */
    private static boolean isAnimationFinish = true;
    private static LoadAnimationUtils instance;

    /**
     * The animations are loaded from the first activity passed in; later getInstance calls return
     * the same instance whatever activity they receive.
     */
    private LoadAnimationUtils(Activity activity) {
        leftinAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_in);
        leftoutAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_out);
        leftoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationFinish = true;
            }
        });
        leftinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationFinish = true;
            }
        });
    }

    public static LoadAnimationUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new LoadAnimationUtils(activity);
        }
        return instance;
    }

    public static Animation getLeftOutAnimation() {
        // The flag is cleared when the animation is handed out, not when it starts, so it stays
        // false if the caller never runs it.
        isAnimationFinish = false;
        return leftoutAnimation;
    }

    public static Animation getLeftInAnimation() {
        isAnimationFinish = false;
        return leftinAnimation;
    }

    public static boolean isAnimatinFinish() {
        return isAnimationFinish;
    }

}
