/*
 * Shows a reminder over the lock screen: it wakes the device, fills in the reminder text, and on
 * every onStart begins a looping alarm sound or vibration together with a 30-second silencing
 * timer. onCreate maps notice_type to one flag, fills the views and can close the screen at once
 * when an accept reminder is no longer needed. Both buttons record the reminder, silence
 * everything and cancel the timer before closing. The go button also disables the keyguard, and
 * onDestroy re-enables it.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

public class AlarmLockActivity extends Activity {
    private RelativeLayout rootlay;
    private TextView tv_title, tv_title_content, content;

    private Button btn_cancel, btn_go;

    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;

    /**
     * There is no vote_status extra here, so every type "12" notice is treated as a nearly-due
     * vote.
     */
    private String workinfo_content, workinfo_id, notice_type, remind_type, post_uid, post_nickname;

    private boolean srartnotice = false;
    private boolean endnotice = false;
    private boolean vote_near_notice = false;// 投票提醒
    private boolean acceptnotice = false;
    private boolean onetimenotice = false;

    /**
     * inkeyguard is set to true in onCreate and never cleared, so every go press disables the
     * keyguard through kl.
     */
    private KeyguardManager km;
    private KeyguardManager.KeyguardLock kl;
    private boolean inkeyguard;
    static PowerManager.WakeLock sCpuWakeLock;  // 点亮屏幕并保持唤醒
    // Wait 500 milliseconds, then vibrate for 500 milliseconds.
    private static final long[] sVibratePattern = new long[]{500, 500}; // 振动频率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyguard service is fetched before super.onCreate; it is only used later, by
        // gotoworkdetail.
        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        inkeyguard = true;


        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 锁屏时也显示，并点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Releases a lock still held by an earlier alarm screen before the static field is
        // replaced.
        if (sCpuWakeLock != null && sCpuWakeLock.isHeld())
            sCpuWakeLock.release();
        sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "myalarm");
        sCpuWakeLock.acquire();
        getExras();
        // Any notice_type other than "2", "5", "10" or "12", a missing extra included, falls to
        // the one-time reminder.
        if ("2".equals(notice_type))//发布时的提醒
            srartnotice = true;
        else if ("5".equals(notice_type))//截止时的提醒
            endnotice = true;
        else if ("10".equals(notice_type))//接受时的提醒
            acceptnotice = true;
        else if ("12".equals(notice_type))//投票即将截止
        {
            vote_near_notice = true;
        } else {
            onetimenotice = true;
        }
        setContentView(R.layout.activity_alarm_accept);
        findView();
        setListener();

        // Looks up the task for the stored user id; workList is null when no row matches, and both
        // checks below then let the alarm proceed.
        String user_id = PreferenceUtil.getString2(AlarmLockActivity.this, "userId");
        WorkList workList = WorkDBClient.get(AlarmLockActivity.this, user_id).select(workinfo_id, user_id);
        // An accept reminder closes silently when its task exists and has a task_status other than
        // "1" or "2".
        if (acceptnotice && workList != null && !("1".equals(workList.task_status) || "2".equals(workList.task_status))) {
            stopall();
            finish();
            return;
        }

        //接受者的工作已经接受的又重复发接受的提醒，没有remindtype的不提醒
        if (acceptnotice && workList != null && ("2".equals(workList.task_status) && TextUtils.isEmpty(remind_type))) {
            stopall();
            finish();
            return;
        }


        // The handler is created only after both checks pass, so on the early-return paths it
        // stays null, which onStop and onStart check for.
        handler = new Handler();
        handler.postDelayed(runnable, 1000 * 30);//延时多少秒后执行
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starting the sound here, not in onCreate, makes it resume each time the screen comes
        // back after onStop has silenced it.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131623938");
        // Re-posting the runnable gives every visible period a full 30 seconds before
        // auto-silencing.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000 * 30);//延时多少秒后执行
        }

        try {
            //获取AudioManager引用
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 闹钟音量不为0时响铃，否则振动
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                // Plays on the alarm stream and loops until stopall stops and releases the player.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(this, uri);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } else {
                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Repeat index 0 loops the 500 ms pause and 500 ms buzz until stopall cancels it.
                mVibrator.vibrate(sVibratePattern, 0);
            }
        } catch (Exception e) {
            // A failure during audio setup is only logged; the reminder still shows, without
            // sound.
            Log.w("myalarm", "Exception  e=" + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        stopall();
        if (handler != null)
            handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // kl is set only when the go button was pressed; this re-enables the keyguard that
        // gotoworkdetail disabled.
        if (kl != null)
            kl.reenableKeyguard();
        super.onDestroy();
    }

    private Handler handler;
    private Runnable runnable = new Runnable() {
        public void run() {
            stopall();
        }
    };

    /**
     * Sets each resource to null after stopping it, so later calls from a button, the timer or
     * onStop do nothing more.
     */
    private void stopall() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }

    }


    /**
     * Every variant here shows img_ico, hides img_type and moves the title 10 pixels right.
     */
    protected void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        content = (TextView) findViewById(R.id.tv_content);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_go = (Button) findViewById(R.id.btn_go);
        rootlay = (RelativeLayout) findViewById(R.id.rootlay);

        findViewById(R.id.img_type).setVisibility(View.GONE);
        findViewById(R.id.img_ico).setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
        rl.leftMargin = 10;
        tv_title.setLayoutParams(rl);

    }

    // 读取 Intent 传入的参数
    protected void getExras() {
        workinfo_id = getIntent().getStringExtra("workinfo_id");
        workinfo_content = getIntent().getStringExtra("workinfo_content");
        notice_type = getIntent().getStringExtra("notice_type");
        remind_type = getIntent().getStringExtra("remind_type");
        post_uid = getIntent().getStringExtra("post_uid");
        post_nickname = getIntent().getStringExtra("post_nickname");
    }

    /**
     * Sets the content text and the per-flag title texts; srartnotice only changes the content
     * text.
     */
    protected void setListener() {
        if (workinfo_content != null)
            content.setText(workinfo_content);

        if (acceptnotice) {
            // The first note name whose uid equals post_uid replaces the nickname; with no match
            // the extra's value is kept.
            ArrayList<NoteName> note_names = ((DingdingApplication) getApplicationContext()).getnote_names();
            if (note_names != null && note_names.size() > 0) {
                for (NoteName note_name : note_names) {
                    if (note_name.getuid().equals(post_uid)) {
                        post_nickname = note_name.getnote_name();
                        break;
                    }
                }
            }
            if (remind_type != null) {
                tv_title_content.setText("提醒你去完成任务");
                btn_go.setText("去完成");
            }
            tv_title.setText(post_nickname);
        } else if (onetimenotice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            String time = BaseUtil.getnowtimestr();
            // This is a lexicographic test on a zero-padded "HH:mm" string: "11:59" counts as
            // morning, "12:30" as noon, and "18:05" becomes hour 6, giving "下午6:05".
            if (time.compareTo("12:00") < 0) {
                time = "上午" + time + "了, 快去跟进任务吧～";
            } else if (time.compareTo("13:00") < 0) {
                time = "中午" + time + "了, 快去跟进任务吧～";
            } else {
                int hour = Integer.parseInt(time.substring(0, 2)) - 12;
                time = "下午" + hour + time.substring(2) + "了, 快去跟进任务吧～";
            }
            tv_title_content.setText(time);
        } else if (endnotice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            tv_title_content.setText("截止日期到了，任务该结束了～");
            btn_go.setText("去看看");
        } else if (vote_near_notice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            tv_title_content.setText("投票即将截止，快去投上一票吧～");
            btn_go.setText("去看看");
        }

        // Silences the alarm and removes the timer before closing, so the sound ends at the tap
        // rather than at onStop.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setremindlist();
                stopall();
                handler.removeCallbacks(runnable);
                finish();
            }
        });

        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setremindlist();
                stopall();
                handler.removeCallbacks(runnable);
                gotoworkdetail();
            }
        });

    }

    /**
     * Opens the home page for id "0"; otherwise it opens the vote screen for vote reminders or the
     * task detail for the rest, and finishes in every case.
     */
    private void gotoworkdetail() {
        // Lifts the keyguard while the next screen opens; onDestroy puts it back.
        if (inkeyguard) {
            kl = km.newKeyguardLock("");
            kl.disableKeyguard();
        }
        if (!"0".equals(workinfo_id)) {
            if (vote_near_notice) {
                Intent startIntent = new Intent(this, TouPiaoActivity.class);
                startIntent.putExtra("vote_id", workinfo_id);//将需要的参数传过去
                startActivity(startIntent);
                finish();
            } else {
                TaskInfoNewActivity.startAction(this, workinfo_id);
                finish();
            }

        } else {
            startActivity(new Intent(AlarmLockActivity.this, FirstPageActivity.class));
            AlarmLockActivity.this.finish();

            overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
        }
        Log.w("AlarmLockActivity", "gotoworkdetail");

    }

    /**
     * Writes status 2 under "alarm_status_" plus the id for every notice type, including when the
     * id is null or "0".
     */
    private void setremindlist() {
        String key = "alarm_status_" + workinfo_id;
        PreferenceUtil.putInt2(getApplicationContext(), key, 2);
    }
}
