/*
 * Drives a recording drawer shown in a PopupWindow at the bottom of the activity's root view. The
 * caller reports progress through onRecording and the end through onStop, which update a looping
 * animation, the duration label and the tip text. Those updates and interDissmiss are posted to
 * myHandler, so they run on the thread that built the object rather than the caller's thread. The
 * top area, the OK button and the record image (once microphone permission is held) start the
 * animated close in popdissmissanimation, while hideLayout and interDissmiss close the window at
 * once. isDissmissing blocks a new closing animation while one is running.
 */
package org.lanvavo.dingwork.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

/**
 * @Use:录音的抽屉效果
 */
public class AudioRecordWindowView extends BaseRequest {

    private PopupWindow mWindow;
    private Activity mContext;
    private View topView;          //View的根View

    private ViewGroup mViewGroup;        //布局View
    private View upview;          //上边透明部分View
    private LinearLayout popContainer;
    private RelativeLayout recordLayout;

    private Button okbtn;           //确定录音按钮
    private ImageButton hideLayout;
    private TextView durationTimeView;
    private TextView recordTipsText;
    private ImageView recode_ani; //录音动画View
    private AnimationDrawable animationdrawable;
    private boolean isDissmissing = false;
    private int startTime;
    private int totalTime;
    private int progress;
    private int threadid;

    /**
     * Built without a Looper argument, so it binds to the Looper of the constructing thread, which
     * must have one; a message with arg1 == 1 dismisses the window without animation.
     */
    private Handler myHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == 1){
                mWindow.dismiss();
            }
        }
    };

    public AudioRecordWindowView(Activity c, View topView) {
        this.mContext = c;
        this.topView = topView;
        mWindow = new PopupWindow(this.mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Unlike the playback popup, the height wraps the content, and show() places the window
        // with Gravity.BOTTOM.
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(false);
        mWindow.setAnimationStyle(R.style.PopdownAnimation);
        mViewGroup = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.record_audio_view_layout, null);
        mViewGroup.setFocusable(true);
        upview = mViewGroup.findViewById(R.id.upview);
        upview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clickability is switched off so repeated taps during the animation are ignored;
                // show() switches it back on.
                view.setClickable(false);
                popdissmissanimation();
            }
        });
        this.threadid = android.os.Process.myTid();
        this.okbtn = (Button) mViewGroup.findViewById(R.id.record_ok);
        this.hideLayout = (ImageButton) mViewGroup.findViewById(R.id.change_to_softinput);
        this.durationTimeView = (TextView) mViewGroup.findViewById(R.id.time_duration);
        this.recordTipsText = (TextView) mViewGroup.findViewById(R.id.record_tips);
        this.recode_ani = (ImageView) mViewGroup.findViewById(R.id.record_voice);
        this.popContainer = (LinearLayout) mViewGroup.findViewById(R.id.popup_layout);
        this.recordLayout = (RelativeLayout) mViewGroup.findViewById(R.id.firstlay);
        this.okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dimiss();
            }
        });
        this.recode_ani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without RECORD_AUDIO the tap requests it with code 101, and the answer goes to
                // the activity's onRequestPermissionsResult; with the permission the tap starts
                // the closing animation.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            101);

                } else {
                    popdissmissanimation();
                }
            }
        });

        this.hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closes immediately, bypassing the animations and isDissmissing.
                mWindow.dismiss();
            }
        });


        // The button starts GONE, so its listener fires only after the view is made visible.
        this.hideLayout.setVisibility(View.GONE);
        mWindow.setContentView(mViewGroup);
    }

    public void interDissmiss() {
        // The dismissal is posted to myHandler and runs on that handler's thread, without the
        // closing animation, so callers on other threads can use it.
        Message msg = myHandler.obtainMessage();
        msg.arg1 = 1;
        myHandler.sendMessage(msg);
    }

    private void popdissmissanimation() {
        // Guard of its own besides the one in dimiss(), since the top-area and record-image taps
        // call this method directly.
        if (isDissmissing == true) {
            return;
        }
        Animation dismissalpha = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        dismissalpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                isDissmissing = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                isDissmissing = false;
                //必须把背景颜色设为透明，否则会因无法包含动画而显示黑色
                popContainer.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mWindow.dismiss();
            }
        });
        // The drawer slides out with bottom_out while the backdrop fades, and the window is
        // dismissed only when the fade ends.
        recordLayout.setVisibility(View.INVISIBLE);
        recordLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));
        popContainer.setVisibility(View.INVISIBLE);
        popContainer.setAnimation(dismissalpha);
    }

    public void show() {
        upview.setClickable(true);        //设置最上面可以第一次点击
        // Restores the half-transparent backdrop left transparent by the last dismissal; this runs
        // before the early returns, so it happens even when nothing new is shown.
        popContainer.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
        if (topView.getRootView() == null) {
            return;
        }
        // Prevents a second showAtLocation and a restart of the entry animations while the window
        // is already up.
        if (mWindow.isShowing()) {
            return;
        }
        // Anchored to the root view of topView with Gravity.BOTTOM and no offset, so the drawer
        // sits along the bottom edge of that window.
        mWindow.showAtLocation(topView.getRootView(), Gravity.BOTTOM, 0, 0);
        recordLayout.setVisibility(View.VISIBLE);
        //显示动画
        Animation imgpvisible = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
        imgpvisible.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // After the slide-in, settles the drawer from 3 pixels down back to rest over 500
                // ms.
                ObjectAnimator ani = ObjectAnimator.ofFloat(recordLayout, "translationY", 3, 0);
                ani.setDuration(500);
                ani.start();

            }
        });
        recordLayout.setAnimation(imgpvisible);

        popContainer.setVisibility(View.VISIBLE);
        popContainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
    }

    public View getContentView() {
        return mViewGroup;
    }

    /**
     * 设置窗口消失监听
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener idismiss) {
        this.mWindow.setOnDismissListener(idismiss);
    }


    /**
     * 控制弹出窗口消失
     */
    public void dimiss() {
        if (isDissmissing == false) {
            popdissmissanimation();
        }
    }

    /**
     * 获取弹出窗口是否在显示
     */
    public boolean isShowing() {
        return mWindow.isShowing();
    }

/********************************录音开始停止****************************************/

    /**
     * 录音过程中被回调
     */
    public boolean onRecording(final String duration) {
        // Posted to myHandler; the first call loads rec_new_ani as the background and caches its
        // AnimationDrawable, and later calls put the cached drawable back because onStop swaps in
        // the idle image. Always returns true.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animationdrawable == null) {
                    recode_ani.setBackgroundResource(R.drawable.rec_new_ani);
                    animationdrawable = (AnimationDrawable) recode_ani.getBackground();
                } else {
                    recode_ani.setBackgroundDrawable(animationdrawable);
                }
                // Restarted only when not already running, so frequent progress calls do not reset
                // it; stop before start makes it begin from the first frame, looping.
                if (!animationdrawable.isRunning()) {
                    animationdrawable.setOneShot(false);
                    animationdrawable.stop();
                    animationdrawable.start();
                }
                durationTimeView.setText(duration);
                recordTipsText.setText("点击停止录音");
            }
        });
        return true;
    }


    /**
     * 停止录音
     */
    public void onStop() {
        // Posted like onRecording; stops the cached animation if one was ever created and shows
        // the idle image, which is why onRecording reattaches the cached drawable next time.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animationdrawable != null) {
                    animationdrawable.stop();
                }
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
                recordTipsText.setText("点击开始录音");

            }
        });
    }

}
