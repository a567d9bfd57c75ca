/*
 * Shows a full-screen reminder that turns the screen on and holds it awake, plays a looping alarm
 * sound or vibrates, and offers a cancel button and a go button. onCreate reads the Intent extras
 * and sets exactly one of the notice flags from notice_type (and from vote_status for votes).
 * setListener then uses that flag to choose the texts, and gotoworkdetail uses it to choose where
 * the go button leads. stopall silences the sound or vibration and releases the static wake lock.
 * It runs 30 seconds later through the Handler, in onStop, and right away when an accept reminder
 * is found to be stale.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

public class AlarmActivity extends Activity {
    private RelativeLayout rootlay;
    private TextView tv_title, tv_title_content, content;

    private ImageView img_ico, img_type;

    private Button btn_cancel, btn_go;
    private View mid_lay;

    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;

    /**
     * Filled only by getExras from Intent extras; each value is compared against string codes, so
     * any of them may be null.
     */
    private String workinfo_content, workinfo_id, notice_type, remind_type, post_uid, post_nickname, vote_status;
    /**
     * Read only in onCreate: a reminder for workinfo_id "0" shown while this flag is true offers
     * only the cancel button.
     */
    private boolean isonforeground;

    /**
     * onCreate sets exactly one of these seven flags; setListener and gotoworkdetail branch on
     * them in a fixed order.
     */
    private boolean srartnotice = false;
    private boolean endnotice = false;
    private boolean acceptnotice = false;
    private boolean onetimenotice = false;
    private boolean vote_near_notice = false;
    private boolean vote_finish_notice = false;
    private boolean vote_end_notice = false;
    /**
     * Static, so a new alarm screen can release a lock still held by an earlier one before it
     * replaces the reference.
     */
    static PowerManager.WakeLock sCpuWakeLock;  // 点亮屏幕并保持唤醒
    // Wait 500 milliseconds, then vibrate for 500 milliseconds.
    private static final long[] sVibratePattern = new long[]{500, 500}; // 振动频率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 锁屏时也显示，并点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Releasing first stops an earlier lock from staying held once the static field is
        // overwritten by the next line.
        if (sCpuWakeLock != null && sCpuWakeLock.isHeld())
            sCpuWakeLock.release();
        sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "myalarm");
        sCpuWakeLock.acquire();
        getExras();
        // Mapping: "2", "5" and "10" each set their own flag, "12" picks a vote flag, and any
        // other value, a missing extra included, falls to the one-time reminder.
        if ("2".equals(notice_type))//发布时的提醒
            srartnotice = true;
        else if ("5".equals(notice_type))//截止时的提醒
            endnotice = true;
        else if ("10".equals(notice_type))//接受时的提醒
            acceptnotice = true;
        else if ("12".equals(notice_type)) { // 投票提醒
            // vote_status "8" means ended and "9" means completed; any other value, null included,
            // counts as nearly due.
            if ("8".equals(vote_status))   // 投票已截止
                vote_end_notice = true;
            else if ("9".equals(vote_status))   // 投票完成
                vote_finish_notice = true;
            else // 投票即将截止
                vote_near_notice = true;
        } else {
            onetimenotice = true;
        }
        // The layout must be inflated before findView, and findView must run before setListener,
        // because setListener writes into those views.
        setContentView(R.layout.activity_alarm_accept);
        findView();
        setListener();

        // The alarm sound is a raw app resource, addressed by package name and numeric resource
        // id.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131623938");

        try {
            String user_id = PreferenceUtil.getString2(AlarmActivity.this, "userId");
            // Looks up the task for the user id stored in preferences; the result is null when no
            // row matches.
            WorkList workList = WorkDBClient.get(AlarmActivity.this, user_id).select(workinfo_id, user_id);
            // A stale accept reminder closes before any sound starts or the timer is posted: for
            // example, a task with task_status "3" triggers stopall, finish and return, while
            // status "1" or "2", or no row at all, keeps the alarm.
            if (acceptnotice && workList != null && !("1".equals(workList.task_status) || "2".equals(workList.task_status))) {
                stopall();
                finish();
                return;
            }
            //获取AudioManager引用
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 闹钟音量不为0时响铃，否则振动
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                // prepare runs synchronously, and looping keeps the sound going until stopall
                // stops it or the 30-second timer fires.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(this, uri);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } else {
                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Repeat index 0 restarts the pattern from its beginning: 500 ms of silence, then
                // 500 ms of buzzing, repeated until cancel is called.
                mVibrator.vibrate(sVibratePattern, 0);
            }
        } catch (Exception e) {
            // A failure in the lookup or in audio setup is only logged; the screen still shows,
            // just without sound or vibration.
            Log.w("myalarm", "Exception  e=" + e);
        }
        handler = new Handler();
        // After 30000 ms the runnable only silences the alarm; the screen stays open until a
        // button is pressed.
        handler.postDelayed(runnable, 1000 * 30);//延时多少秒后执行
        // The home-screen reminder (id "0") opened while the app is in the foreground hides the go
        // button and its surrounding layout.
        if ("0".equals(workinfo_id) && isonforeground) {
            btn_go.setVisibility(View.GONE);
            mid_lay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Leaving the screen silences it and drops the pending timer, so the runnable cannot fire
        // after the activity is stopped.
        stopall();
        if (handler != null)
            handler.removeCallbacks(runnable);
        super.onStop();
    }

    private Handler handler;
    private Runnable runnable = new Runnable() {
        public void run() {

            stopall();
        }
    };

    /**
     * Sets the player and the wake lock to null after releasing them, so a repeated call from the
     * timer, onStop or the stale path skips them.
     */
    private void stopall() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVibrator != null)
            mVibrator.cancel();
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }

    }

    protected void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        content = (TextView) findViewById(R.id.tv_content);
        img_type = (ImageView) findViewById(R.id.img_type);
        img_ico = (ImageView) findViewById(R.id.img_ico);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_go = (Button) findViewById(R.id.btn_go);
        mid_lay = findViewById(R.id.mid_lay);
        rootlay = (RelativeLayout) findViewById(R.id.rootlay);
    }

    // 读取 Intent 传入的参数
    protected void getExras() {
        workinfo_id = getIntent().getStringExtra("workinfo_id");
        workinfo_content = getIntent().getStringExtra("workinfo_content");
        notice_type = getIntent().getStringExtra("notice_type");
        remind_type = getIntent().getStringExtra("remind_type");
        vote_status = getIntent().getStringExtra("vote_status");
        post_uid = getIntent().getStringExtra("post_uid");
        post_nickname = getIntent().getStringExtra("post_nickname");
        isonforeground = getIntent().getBooleanExtra("isonforeground", false);
    }

    /**
     * Fills the texts for whichever flag is set and wires both buttons; for srartnotice only the
     * content text changes.
     */
    protected void setListener() {
        if (workinfo_content != null)
            content.setText(workinfo_content);
        if (acceptnotice) {
            // For accept reminders, the title uses the note name of the first entry whose uid
            // equals post_uid; with no match it keeps the post_nickname extra.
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

            img_type.setVisibility(View.GONE);
            img_ico.setVisibility(View.VISIBLE);
            // Shifts the title 10 pixels to the right of the icon that was just made visible.
            LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
            rl.leftMargin = 10;
            tv_title.setLayoutParams(rl);
        } else if (onetimenotice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            String time = BaseUtil.getnowtimestr();
            // The comparison is lexicographic, so it assumes a zero-padded "HH:mm" string: "09:30"
            // counts as morning, "12:45" as noon, and "15:20" becomes hour 15 - 12 = 3, giving
            // "下午3:20".
            if (time.compareTo("12:00") < 0) {
                time = "上午" + time + "了, 快去跟进任务吧～";
            } else if (time.compareTo("13:00") < 0) {
                time = "中午" + time + "了, 快去跟进任务吧～";
            } else {
                int hour = Integer.parseInt(time.substring(0, 2)) - 12;
                time = "下午" + hour + time.substring(2) + "了, 快去跟进任务吧～";
            }
            tv_title_content.setText(time);
            img_type.setVisibility(View.GONE);
            img_ico.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
            rl.leftMargin = 10;
            tv_title.setLayoutParams(rl);
        } else if (endnotice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            tv_title_content.setText("截止日期到了，任务该结束了～");
            btn_go.setText("去看看");
            img_type.setVisibility(View.GONE);
            img_ico.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
            rl.leftMargin = 10;
            tv_title.setLayoutParams(rl);
        } else if (vote_near_notice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            // The vote variants keep img_type visible and show the vote icon in it, instead of
            // img_ico.
            img_type.setImageResource(R.drawable.vote_icon_2);
            tv_title_content.setText("投票即将截止，快去投上一票吧～");
            btn_go.setText("去看看");

        } else if (vote_end_notice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            img_type.setImageResource(R.drawable.vote_icon_2);
            tv_title_content.setText("投票已截止，快去看看结果吧～");
            btn_go.setText("去看看");
        } else if (vote_finish_notice) {
            tv_title.setText("");
            tv_title.setVisibility(View.INVISIBLE);
            img_type.setImageResource(R.drawable.vote_icon_2);
            tv_title_content.setText("投票已完成，快去看看结果吧～");
            btn_go.setText("去看看");

        }

        // Cancel records the reminder's status, then closes; onStop does the silencing.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setremindlist();
                finish();
            }
        });

        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setremindlist();
                gotoworkdetail();
            }
        });

    }

    /**
     * Id "0" goes to the home page with a fade; any vote flag opens the vote screen with the id as
     * vote_id; any other id opens the task detail. Every branch finishes this screen.
     */
    private void gotoworkdetail() {
        if ("0".equals(workinfo_id)) {
            startActivity(new Intent(AlarmActivity.this, FirstPageActivity.class));
            AlarmActivity.this.finish();
            overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
        } else if (vote_near_notice || vote_finish_notice || vote_end_notice) {
            Intent startIntent = new Intent(this, TouPiaoActivity.class);
            startIntent.putExtra("vote_id", workinfo_id);
            startActivity(startIntent);
            Log.w("AlarmLockActivity", "gotoworkdetail");
            finish();
        } else {
            TaskInfoNewActivity.startAction(this, workinfo_id);
            Log.w("AlarmLockActivity", "gotoworkdetail");
            finish();
        }
    }

    /**
     * Only notice_type "4" writes status 2 under "alarm_status_" plus the id; every other type
     * leaves the preferences unchanged.
     */
    private void setremindlist() {
        if ("4".equals(notice_type)) {
            String key = "alarm_status_" + workinfo_id;
            PreferenceUtil.putInt2(getApplicationContext(), key, 2);
        }
    }
}
