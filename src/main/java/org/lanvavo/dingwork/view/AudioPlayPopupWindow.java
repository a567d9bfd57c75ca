/*
 * Shows a full-screen audio playback panel in a PopupWindow dropped below a given anchor view,
 * with a play/pause check box, a seek bar, elapsed and total time labels and a close button. The
 * caller builds it, calls show(), sets the range with setMaxTime and pushes the playback position
 * through updateSeekbar. Seek results come back through SeekBarChangedCallback once the user lets
 * go of the thumb. Opening and closing are animated: show() slides the player layout in and fades
 * the container in, and dimiss() runs the reverse animations and dismisses the window only when
 * the fade-out ends. The flags isDissmissing and isSeekBarDrag are shared between the listeners
 * and the public methods.
 */
package org.lanvavo.dingwork.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.BaseRequest;

/**
 * @function: 音频播放弹出窗
 */
public class AudioPlayPopupWindow extends BaseRequest {

    /**
     * Created once in the constructor and reused for every show and dismiss.
     */
    private PopupWindow mWindow;
    private Context mContext;
    private View topView;          //弹出窗所在的view

    private ViewGroup mViewGroup;
    private View upview;
    private LinearLayout playerLayout;
    private LinearLayout popContainer;

    private CheckBox play;
    private SeekBar mSeekbar;
    private TextView startTimeView;
    private TextView totalTimeView;
    private ImageButton cancel;

    /**
     * True from the start of the fade-out until its end; dimiss() checks it so a call during the
     * animation does not start another one.
     */
    private boolean isDissmissing = false;
    /**
     * Set while the user holds the seek bar thumb, so updateSeekbar does not move the thumb under
     * the finger.
     */
    private boolean isSeekBarDrag = false;

    private int startTime;
    private int totalTime;
    /**
     * Last value reported by onProgressChanged, sent to seekBarChangedCallback when a drag ends.
     */
    private int progress;

    /**
     * 构造函数 初始时为不可见，需要手动调用接口show()来显示
     *
     * @param context 上下文环境对象
     * @param topView 弹出窗口显示在其下方的view
     */
    public AudioPlayPopupWindow(Context context, View topView) {
        this.mContext = context;
        this.topView = topView;
        mWindow = new PopupWindow(this.mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(false);
        mWindow.setAnimationStyle(R.style.PopdownAnimation);
        mViewGroup = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.popvideoplay, null);
        mViewGroup.setFocusable(true);
        upview = mViewGroup.findViewById(R.id.upview);
        // Taps on the upper area are accepted but trigger nothing; closing goes through the cancel
        // button or dimiss().
        upview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        cancel = (ImageButton) mViewGroup.findViewById(R.id.button2);
        mSeekbar = (SeekBar) mViewGroup.findViewById(R.id.seekBar1);
        this.play = (CheckBox) mViewGroup.findViewById(R.id.toggle_play);
        this.startTimeView = (TextView) mViewGroup.findViewById(R.id.textView1);
        this.totalTimeView = (TextView) mViewGroup.findViewById(R.id.textView2);
        this.popContainer = (LinearLayout) mViewGroup.findViewById(R.id.popup_layout);
        this.playerLayout = (LinearLayout) mViewGroup.findViewById(R.id.firstlay);
        // Set before any listener is attached, so this initial checked state never reaches the
        // listener passed to settooglelisner.
        this.play.setChecked(true);
        this.mSeekbar.setProgress(0);

        this.mSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the seek bar itself, so dragging keeps
                // working.
                return false;
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dimiss();
            }
        });


        // SeekBar holds one change listener, so calling setseekbarlisner replaces this one and the
        // drag flag, the progress field, the elapsed label and the seek callback stop being
        // updated.
        this.mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                isSeekBarDrag = false;
                // A seek is reported once per drag, at release, with the value from the last
                // onProgressChanged rather than on every move.
                if (seekBarChangedCallback != null)
                    seekBarChangedCallback.onPlayerTimeSeek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                isSeekBarDrag = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int newProgress, boolean fromUser) {
                // Runs both for user drags and for setProgress calls from updateSeekbar, so the
                // elapsed-time label follows playback and dragging alike.
                progress = newProgress;
                startTimeView.setText(BaseUtil.getTimeString(newProgress));
            }
        });

        mWindow.setContentView(mViewGroup);
    }

    // 关闭弹出窗的动画
    private void popdissmissanimation() {
        // The player slides out with top_out2 while the container fades with alpha_out; the window
        // is dismissed in the fade's onAnimationEnd, so it stays up until the fade completes.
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
        // Visibility is set to INVISIBLE along with the animation, so the views stay hidden once
        // the animation finishes instead of reappearing.
        playerLayout.setVisibility(View.INVISIBLE);
        playerLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.top_out2));
        popContainer.setVisibility(View.INVISIBLE);
        popContainer.setAnimation(dismissalpha);
    }

    /**
     * 显示整个弹出窗
     */
    public void show() {
        upview.setClickable(true);        //设置最上面可以第一次点击
        // Restores the half-transparent backdrop, because every completed dismissal leaves the
        // container transparent.
        popContainer.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
        mWindow.showAsDropDown(topView);//显示弹出窗
        playerLayout.setVisibility(View.VISIBLE);
        Animation imgpvisible = AnimationUtils.loadAnimation(mContext, R.anim.top_in2);
        imgpvisible.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // After the slide-in ends, eases the player from 3 pixels down back to its resting
                // position over 500 ms.
                ObjectAnimator ani = ObjectAnimator.ofFloat(playerLayout, "translationY", 3, 0);
                ani.setDuration(500);
                ani.start();


            }
        });
        playerLayout.setAnimation(imgpvisible);

        popContainer.setVisibility(View.VISIBLE);
        popContainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
    }

    /**
     * seekbar的change事件
     */
    public void setseekbarlisner(SeekBar.OnSeekBarChangeListener progresslisener) {
        // Replaces the listener set in the constructor; see the note there on what stops updating.
        this.mSeekbar.setOnSeekBarChangeListener(progresslisener);
    }


    /**
     * 设置暂停按钮监听
     */
    public void settooglelisner(CompoundButton.OnCheckedChangeListener toogleclick) {
        this.play.setOnCheckedChangeListener(toogleclick);
    }

    /**
     * 设置窗口消失监听
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener idismiss) {
        this.mWindow.setOnDismissListener(idismiss);
    }


    /**
     * 设置录音总时长
     */
    public void setMaxTime(int time) {
        // The same value becomes the seek bar maximum and the total-time label, so positions
        // passed to updateSeekbar and returned by the callback use this unit.
        this.totalTime = time;
        this.mSeekbar.setMax(time);
        totalTimeView.setText(BaseUtil.getTimeString(time));
    }

    /**
     * 控制弹出窗口消失
     */
    public void dimiss() {
        // Ignored while the closing animation runs; otherwise starts it, and the window disappears
        // when it ends.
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


    /**
     * 设置seekbar的进度值
     */
    public void updateSeekbar(int progress) {
        // Skipped during a drag; when applied, the new position also refreshes the elapsed-time
        // label through onProgressChanged.
        if (isSeekBarDrag == false)
            this.mSeekbar.setProgress(progress);

    }


    /**
     * 获取当前seekbar的进度值
     */
    public int getSeekProgress() {
        return this.mSeekbar.getProgress();
    }

    /**
     * May stay null, in which case drag releases are simply not reported.
     */
    private SeekBarChangedCallback seekBarChangedCallback;

    public void setSeekBarChangedCallback(SeekBarChangedCallback seekBarChangedCallback) {
        this.seekBarChangedCallback = seekBarChangedCallback;
    }

    // seekbar进度变化之后的回调函数
    public interface SeekBarChangedCallback {
        public void onPlayerTimeSeek(int progress);

    }


}
