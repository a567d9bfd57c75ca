/*
 * Shows a punch-success confirmation with the punch time, group name, status and a message for the
 * punch type. startAction packs these into intent extras, and onCreate reads them, binds the views
 * and schedules a 30-second timeout. When the timeout fires, and again in onStop, stopall stops
 * the media player and the vibrator if they are set and releases the static CPU wake lock. The OK
 * button closes the screen with no transition animation.
 */
package org.lanvavo.dingwork.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class AttSignSuccessDialogActivity extends Activity {
    private TextView content;
    private TextView punchGroupNameTx;
    private TextView punchStatusTx;
    private TextView btn_cancel;
    private String punchTime;
    private String punchGroupName;
    private TextView tipsText;
    private String punchType;
    private int punchStatus;
    private static final long[] sVibratePattern = new long[]{500L, 500L};
    /**
     * Static, so every instance shares it. stopall releases it and sets it to null, which makes
     * any later call skip the release.
     */
    static PowerManager.WakeLock sCpuWakeLock;

    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;


    private Handler handler;
    /**
     * The 30-second timeout posted in onCreate. It only stops sound, vibration and the wake lock
     * and leaves the screen open.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // handler自带方法实现定时器
            stopall();
        }
    };

    public static void startAction(Context context, String punchTime, String punchGroupName, int punchStatus, String punchType) {
        Intent intent = new Intent(context, AttSignSuccessDialogActivity.class);
        intent.putExtra("punch_time", punchTime);
        intent.putExtra("punch_group_name", punchGroupName);
        intent.putExtra("punch_status", punchStatus);
        intent.putExtra("punch_type", punchType);
        // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is
        // not an Activity, so callers may pass any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. The extras must be read before setListener uses them, and findView
        // needs the content view to be set first.
        getExras();
        setContentView(R.layout.activity_attsign_puch_dialog);
        findView();
        setListener();
        handler = new Handler();
        // 1000 * 30 milliseconds is 30 seconds.
        handler.postDelayed(runnable, 1000 * 30); // 设置超时时间30秒

    }

    @Override
    protected void onStop() {
        stopall();
        // Removes the pending timeout, so stopall does not run again after the activity has
        // stopped.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    private void stopall() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        if (mVibrator != null) {
            mVibrator.cancel();
        }

        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }


    protected void findView() {
        content = (TextView) findViewById(R.id.punch_time);
        punchGroupNameTx = (TextView) findViewById(R.id.punch_group_name);
        punchStatusTx = (TextView) findViewById(R.id.punch_status);
        btn_cancel = (TextView) findViewById(R.id.punch_ok);
        tipsText = (TextView) findViewById(R.id.tips);
    }

    protected void getExras() {
        punchTime = getIntent().getStringExtra("punch_time");
        punchGroupName = getIntent().getStringExtra("punch_group_name");
        // A missing punch_status extra becomes 0.
        punchStatus = getIntent().getIntExtra("punch_status", 0);
        punchType = getIntent().getStringExtra("punch_type");
    }

    protected void setListener() {
        if (punchTime != null) {
            content.setText(punchTime);
        }
        if (punchGroupName != null) {
            punchGroupNameTx.setText(punchGroupName);
        }

        // The status text and style come from AttendanceSignViewControl and are based on the
        // numeric punch status.
        AttendanceSignViewControl.getInstance().setSignStatusView(punchStatusTx, punchStatus);
        if ("0".equals(punchType)) {
            tipsText.setText("上班打卡成功");
        }
        if ("1".equals(punchType)) {
            tipsText.setText("下班打卡成功");
        }
        // Type "2" is a generic punch, so the status view is hidden. Any value other than "0", "1"
        // or "2" leaves the tips text as the layout defines it.
        if ("2".equals(punchType)) {
            tipsText.setText("打卡成功");
            punchStatusTx.setVisibility(View.GONE);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing R.anim.none for both enter and exit replaces the default close animation.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

}
