/*
 * Builds a horizontal playback bar in code and connects it to its owner through three hooks: the
 * toggle listener, the close click listener and SeekBarCallback. While the user drags the seek
 * bar, the played time updates locally, and the final position is reported only when the finger
 * lifts. updateProgress pushes the playing position in and is ignored during a drag. reset returns
 * the bar to playing at zero without firing the toggle listener.
 */
package com.brirobex.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The bar that plays a voice note: a play/pause toggle, the time played, a seek bar, the length
 * and a close button. Times are in seconds.
 */
public class AudioPlayerView extends LinearLayout {

    /**
     * Receives the seek bar position, in seconds, once a drag has ended.
     */
    public interface SeekBarCallback {
        void onSeek(int num);
    }

    private CheckBox toggle;
    private TextView nowText;
    private SeekBar seekBar;
    private TextView maxText;
    private TextView closeView;
    private SeekBarCallback seekBarCallback;
    /**
     * Kept so that reset can re-attach it after changing the toggle silently.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener;
    /**
     * True from the start to the end of a drag; read and written only on the UI thread, by the
     * seek listener and by the runnables posted from updateProgress.
     */
    private boolean tracking;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        toggle = new CheckBox(context);
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nowText = timeText(context);
        addView(nowText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        // Width 0 with weight 1 lets the seek bar take whatever room the toggle, the time texts
        // and the close button leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        maxText = timeText(context);
        addView(maxText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        closeView = timeText(context);
        closeView.setText("×");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeView.setPadding(pad, 0, 0, 0);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags rewrite the time here; setNowTime sets the text itself when it
                // moves the bar.
                if (fromUser) {
                    nowText.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                if (seekBarCallback != null) {
                    // Reported once per drag, after tracking is cleared, so the next progress
                    // update from the player is applied again.
                    seekBarCallback.onSeek(bar.getProgress());
                }
            }
        });
        // Called last because it needs the toggle, seek bar and time text created above.
        reset();
    }

    private TextView timeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setPadding(dp(4), 0, dp(4), 0);
        return tv;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded to nearest: 8 dp at density 2.75 gives 22 + 0.5, cast to
        // 22.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static String format(int seconds) {
        // Minutes and seconds: 125 gives "02:05"; minutes are not folded into hours, so 6000 gives
        // "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Back to the start: playing (toggle on), at 0 seconds. */
    public void reset() {
        // Detaching the listener first keeps setChecked(true) from reporting a resume to the
        // owner.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(true);
        toggle.setOnCheckedChangeListener(toggleListener);
        seekBar.setProgress(0);
        nowText.setText(format(0));
    }

    public void setNowTime(int time) {
        seekBar.setProgress(time);
        nowText.setText(format(time));
    }

    public void setMaxTime(int maxTime) {
        // The seek bar's range becomes 0 to maxTime, so its progress values, including dragged
        // ones, are seconds.
        seekBar.setMax(maxTime);
        maxText.setText(format(maxTime));
    }

    /**
     * The time played so far, unless the user is dragging the seek bar. The service's progress
     * timer calls this on its own thread, so the views are set on the UI thread.
     */
    public void updateProgress(final int time) {
        post(new Runnable() {
            @Override
            public void run() {
                // During a drag the user owns the thumb and the time text, and a timer update
                // would make them jump back.
                if (!tracking) {
                    setNowTime(time);
                }
            }
        });
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /** Checked means playing: turning the toggle on resumes, off pauses. */
    public void settooglelisner(CompoundButton.OnCheckedChangeListener listener) {
        // Stored as well as set, so that reset can restore it.
        toggleListener = listener;
        toggle.setOnCheckedChangeListener(listener);
    }

    public void setSeekBarChangedCallback(SeekBarCallback callback) {
        seekBarCallback = callback;
    }
}
