/*
 * Builds the recording bar in code: a fixed label, a time text and a stop button. The owner writes
 * the elapsed time as ready-made text through setTimeText and handles the stop click. reset puts
 * the text back to zero.
 */
package com.brirobex.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown while a voice note is recorded: the time recorded so far and a button that ends the
 * recording.
 */
public class AudioRecorderView extends LinearLayout {
    private TextView timeText;
    private Button stopButton;

    public AudioRecorderView(Context context) {
        this(context, null);
    }

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp converted to pixels, rounded to the nearest pixel.
        int pad = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(pad, pad, pad, pad);

        TextView label = new TextView(context);
        label.setText("正在录音");
        label.setTextColor(Color.RED);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeText.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 gives the time text all the room left between the label and the
        // button.
        addView(timeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        stopButton = new Button(context);
        stopButton.setText("完成");
        addView(stopButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    public void setTimeText(String time) {
        timeText.setText(time);
    }

    public void setOnStopClickListener(View.OnClickListener listener) {
        stopButton.setOnClickListener(listener);
    }

    public void reset() {
        // Hours, minutes and seconds; the constructor calls this so that a new bar starts at zero.
        timeText.setText("00:00:00");
    }
}
