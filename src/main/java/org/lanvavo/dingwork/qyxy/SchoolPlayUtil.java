/*
 * Wraps the shared AudioController as a lazily created singleton that plays course audio lists,
 * remembers where each track stopped, limits free listening and reports learning progress. The
 * controller's per-second ticks, completion and status changes reach audioPlayListener. It
 * forwards them to an optional external listener, posts RadioEventBean events, writes progress
 * rows through LitePal and runs handleLearnTime. startPlayList resumes from a saved row when one
 * exists, and onPlayComplete deletes that row and may advance through nextPlay. For the "Academy"
 * source with no detail screen shown, the next course's detail is fetched, and callback builds a
 * one-item list and calls startPlayList again.
 */
package org.lanvavo.dingwork.qyxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.RadioEventBean;

import xtom.frame.exception.DataParseException;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;

public class SchoolPlayUtil {

    private AudioController audioRecordUtil;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SchoolPlayUtil sInstance;
    private AudioController.PlayStatusListener mPlayListener;
    /**
     * In-memory rate written by SetPlayRate and stored in each resume row; the detail callback
     * replays at this value, which is 1 until first set, while getPlayRate reads the preference
     * instead.
     */
    private float playRate = 1f;
    /**
     * Set from outside through setPlayerDetialShow; while true, nextPlay skips fetching the next
     * course and returns false once the last radio course is flagged.
     */
    private boolean isPlayerDetialShow = false;
    private boolean isLastRadioCourse = false;
    /**
     * Source tag from the last startPlayList call; only "Academy" enables next-course fetching and
     * progress reporting.
     */
    private String audioSource;
    /**
     * While true, reaching the free-listening limit pauses without starting the stop tips;
     * nextPlay for "Academy" and prePlay both reset it to false.
     */
    private boolean isNoFreeCourse;

    private SchoolPlayUtil(Context context) {
        audioRecordUtil = AudioController.getInstance(context);
        // Field initializers run before this body, so audioPlayListener is already non-null when
        // it is registered here.
        audioRecordUtil.setPlayStatusListener(audioPlayListener);
    }

    /**
     * Only the context of the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static SchoolPlayUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SchoolPlayUtil.class) {
                if (sInstance == null) {
                    sInstance = new SchoolPlayUtil(context);
                }
            }
        }
        return sInstance;
    }

    public void pausePlayList() {
        audioRecordUtil.pause();
    }

    public void resumePlayList() {
        audioRecordUtil.resume();
    }

    public void stopPlayList() {
        audioRecordUtil.stopAndReset();
    }

    /**
     * Keeps the rate in playRate for progress rows and the detail callback, and persists it under
     * audio_nowrate, which getPlayRate reads.
     */
    public void SetPlayRate(float rate) {
        playRate = rate;
        audioRecordUtil.setVolume(rate);
        PreferenceUtil.putFloat2(DingdingApplication.getmAppContext(),"audio_nowrate",rate);
    }

    public float getPlayRate() {
        // Reads the stored preference rather than the playRate field.
        float audio_nowrate = PreferenceUtil.getFloat2(DingdingApplication.getmAppContext(), "audio_nowrate");
        //避免播放倍速为0
        if(audio_nowrate==0f){
            audio_nowrate = 1f;
        }
        return audio_nowrate;
    }

    public AudioItem getCurrentPlayItem() {
        return audioRecordUtil.getCurrentItem();
    }

    /**
     * handleLearnTime requests the study score only while is_read exists and is not "1", so
     * marking it here stops further requests for this item.
     */
    public void setCurrentPlayItemRead() {
        try {
            audioRecordUtil.getCurrentItem().getExtraInfo().put("is_read", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getNowplaytime() {
        return audioRecordUtil.getCurrentPosition();
    }

    public long getNowDuration() {
        return audioRecordUtil.getDuration();
    }

    public boolean isPlaying() {
        return audioRecordUtil.isPlaying();
    }

    /**
     * Reads course fields from the chosen item's extraInfo, reports the start of learning, and
     * resumes from a stored row matching cid and audio_url. With no such row, or when parsing
     * throws DataParseException, it plays from the start.
     */
    public void startPlayList(ArrayList<AudioItem> arrayList, int index, float rate, String source) {
        audioSource = source;
        AudioItem audioItem = arrayList.get(index);
        try {
            SchoolCourseInfo schoolCourseInfo = new SchoolCourseInfo(audioItem.getExtraInfo());
            String cid = "";
            // A failing getCid leaves cid empty, which is not "0", so startCourseLearn still runs
            // with an empty id.
            try {
                cid = schoolCourseInfo.getCid();
            } catch (Exception e) {

            }
            //未付费课程且来源是在线学院时上报学习进度
            if ("0".equals(schoolCourseInfo.getIs_pay()) && TextUtils.equals("Academy",source)) {
                DingdingApplication.getInstance().sendLearnProgress(cid, "5");
            }
            if (!"0".equals(cid)) {
                DingdingApplication.getInstance().startCourseLearn(cid);
            }
            SchoolPlayAudioProgress audioProgressInfo = getAudioProgressInfo(schoolCourseInfo.getCid(), schoolCourseInfo.getAudio_url());
            if (audioProgressInfo != null) {
                // Stored progress is in seconds and the controller takes milliseconds here, e.g.
                // 75 becomes 75000.
                audioRecordUtil.playListAt(arrayList, index, rate, source, audioProgressInfo.getNowplaytime() * 1000L);
                return;
            }
        } catch (DataParseException e) {
            e.printStackTrace();
        }
        audioRecordUtil.playList(arrayList, index, rate, source);
    }

    public void seekPercent(float percent) {
        audioRecordUtil.setSpeed(percent);
    }

    public void setNowplaytime(int i) {
        audioRecordUtil.setCurrentPosition(i);
    }

    public void setStopTimer(int i) {
        audioRecordUtil.setSleepTimer(i);
    }

    public void initStopTimer() {
        audioRecordUtil.clearSleepTimer();
    }

    public int getStopTimer() {
        return audioRecordUtil.getSleepMinutes();
    }

    public void setPlayListener(AudioController.PlayStatusListener mPlayListener) {
        this.mPlayListener = mPlayListener;
    }

    /**
     * For "Academy" with no detail screen, registers callback and requests the next course's
     * detail, or pauses and returns false when next_cid is empty or "0"; exceptions there are
     * ignored. Otherwise it falls through: with the last radio course flagged and the detail
     * screen shown it returns false, else the controller's playPrevious result.
     */
    public boolean nextPlay() {
        SchoolPlayStopTipUtil.getInstance().stopPlayTips();
        if (TextUtils.equals(audioSource, "Academy")) {
            isNoFreeCourse = false;
            //学院课程，非详情界面时获取下一课程的详情，在回调中开始播放
            if (!isPlayerDetialShow()) {
                DingdingApplication.getInstance().setDetailCallback(callback);
                try {
                    if (TextUtils.isEmpty(getPlayCourseInfo().getNext_cid()) || "0".equals(getPlayCourseInfo().getNext_cid())) {
                        //播放完所有
                        pausePlayList();
                        return false;
                    } else {
                        DingdingApplication.getInstance().getCourseDetail(getPlayCourseInfo().getNext_cid());
                    }
                } catch (Exception e) {}
            }
        }
        if (isLastRadioCourse() && isPlayerDetialShow()) {
            return false;
        }
        return audioRecordUtil.playPrevious();
    }

    /**
     * Clears isNoFreeCourse and the stop tips before delegating to the controller's playNext.
     */
    public boolean prePlay() {
        isNoFreeCourse = false;
        SchoolPlayStopTipUtil.getInstance().stopPlayTips();
        return audioRecordUtil.playNext();
    }

    /**
     * Builds a fresh SchoolCourseInfo from the current item on every call; any exception,
     * including no current item, yields null, so callers wrap its use in try blocks.
     */
    public SchoolCourseInfo getPlayCourseInfo() {
        try {
            return new SchoolCourseInfo(getCurrentPlayItem().getExtraInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SchoolPlayAudioProgress getAudioProgressInfo(String cid, String audioUrl) {
        try {
            // Resume rows are keyed by cid and audio URL only, with no user id; a query error
            // returns null, the same as no row.
            return LitePal.where("cid = ? and audioUrl = ?", cid, audioUrl).findFirst(SchoolPlayAudioProgress.class);
        } catch (Exception e) {
            return null;
        }
    }

    public SchoolPlayProgressIncludeVideo getAudioProgressInfo1(String cid, String url) {
        try {
            // Also keyed by the current user's id, so each user keeps separate rows.
            return LitePal.where("uid = ? and cid = ? and url = ?", DingdingApplication.getInstance().getCurrentUser().getId(), cid, url).findFirst(SchoolPlayProgressIncludeVideo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Upserts the resume row. When one exists, a new unsaved object carries only the changed
     * fields, and updateAll rewrites the matching rows, leaving cid and audioUrl untouched; the
     * log shows the count of updated rows. Duration is stored as getNowDuration returns it, not
     * divided by 1000.
     */
    public void saveAudioProgress(String cid, String url, int nowplaytime) {
        SchoolPlayAudioProgress audioProgress = getAudioProgressInfo(cid, url);
        if (audioProgress != null) {
            SchoolPlayAudioProgress schoolPlayAudioProgress = new SchoolPlayAudioProgress();
            schoolPlayAudioProgress.setNowplaytime(nowplaytime);
            schoolPlayAudioProgress.setNowrate(playRate);
            schoolPlayAudioProgress.setAudioduration(getNowDuration());
            Logger.logInfo("AudioPlayListener", "-------update" + cid + "==>" + url + " -------time: " + nowplaytime + "------result:" + schoolPlayAudioProgress.updateAll("cid = ? and audioUrl = ?", cid, url));
        } else {
            SchoolPlayAudioProgress audioProgressInfo = new SchoolPlayAudioProgress();
            audioProgressInfo.setCid(cid);
            audioProgressInfo.setNowplaytime(nowplaytime);
            audioProgressInfo.setAudioduration(getNowDuration());
            audioProgressInfo.setAudioUrl(url);
            audioProgressInfo.setNowrate(playRate);
            audioProgressInfo.save();
            Logger.logInfo("AudioPlayListener", "-------save new: " + cid + "==>" + url + " -------time: " + nowplaytime);
        }
    }

    /**
     * Same upsert pattern as saveAudioProgress, but per user, with no rate and with the duration
     * stored in seconds.
     */
    public void saveAudioProgressIncludeComplete(String cid, String url, long nowplaytime) {
        SchoolPlayProgressIncludeVideo audioProgress = getAudioProgressInfo1(cid, url);
        if (audioProgress != null) {
            SchoolPlayProgressIncludeVideo schoolPlayAudioProgress = new SchoolPlayProgressIncludeVideo();
            schoolPlayAudioProgress.setNowplaytime(nowplaytime);
            schoolPlayAudioProgress.setAudioduration(getNowDuration() / 1000);
            schoolPlayAudioProgress.updateAll("uid = ? and cid = ? and url = ?", DingdingApplication.getInstance().getCurrentUser().getId(), cid, url);
        } else {
            SchoolPlayProgressIncludeVideo audioProgressInfo = new SchoolPlayProgressIncludeVideo();
            audioProgressInfo.setUid(DingdingApplication.getInstance().getCurrentUser().getId());
            audioProgressInfo.setCid(cid);
            audioProgressInfo.setNowplaytime(nowplaytime);
            audioProgressInfo.setAudioduration(getNowDuration() / 1000);
            audioProgressInfo.setUrl(url);
            audioProgressInfo.save();
        }
    }


    /**
     * Removing the resume row makes the next startPlayList for this track begin from the start.
     */
    private void deleteAudioProgress(String cid, String audioUrl) {
        LitePal.deleteAll(SchoolPlayAudioProgress.class, "cid = ? and audioUrl = ?", cid, audioUrl);
        Logger.logInfo("AudioPlayListener", "-------delete: " + cid + "==>" + audioUrl);
    }

    /**
     * Called once per tick with the position in seconds. Trial-limited courses are stopped at
     * audio_freetime, other long tracks request a study score ten minutes before the end, and
     * "Academy" playback reports progress at fixed percentages.
     */
    private void handleLearnTime(int nowplaytime) {
        SchoolCourseInfo info = getPlayCourseInfo();

        //试听时间限制
        if (info != null && info.getAudio_freetime() != 0 && ("0".equals(info.getIs_pay()) || "".equals(info.getIs_pay()))) {
            // The limit applies when audio_freetime is nonzero and is_pay is "0" or empty; a null
            // info takes the else branch. Once the position reaches the limit, e.g. 180 of 180
            // seconds, speed is set to 0 and the pause follows 600 ms later on the main thread.
            if (nowplaytime >= info.getAudio_freetime()) {
                audioRecordUtil.setSpeed(0f);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioRecordUtil.pause();
                        if (!isNoFreeCourse){
                            SchoolPlayStopTipUtil.getInstance().startPlayTips();
                        }
                        try {
                            // Setting the resume row to 1 second makes a later startPlayList begin
                            // at 1000 ms instead of at the limit.
                            saveAudioProgress(getPlayCourseInfo().getCid(), getPlayCourseInfo().getAudio_url(), 1);
                        } catch (Exception e) {
                        }
                        EventBus.getDefault().post(new RadioEventBean("5", 0, ""));
                    }
                }, 600);
            }
        } else {
            // Only tracks longer than 1800 s qualify; e.g. 3600 s gives a targetTime of 3000.
            long allTime = getNowDuration() / 1000;

            if (allTime > 1800) {
                long targetTime = allTime - 600;// 目标时间为总时长减去600秒
                Logger.logInfo("AudioPlayListener", "-------allTime: " + allTime + " -------targetTime: " + targetTime + " -------time: " + nowplaytime);
                // Above normal rate a tick at 3001 also counts besides 3000; at rate 1 or below
                // only the exact second does. In both branches the score is requested only when
                // is_read exists and is not "1".
                if (getPlayRate() > 1) {
                    // 达到目标时间
                    if (nowplaytime == targetTime || nowplaytime == (targetTime + 1)) {
                        try {
                            if (getCurrentPlayItem().getExtraInfo().has("is_read")) {
                                if (!"1".equals(getCurrentPlayItem().getExtraInfo().getString("is_read"))) {
                                    // 未读时领取学习积分
                                    DingdingApplication.getInstance().studyGetScore(getPlayCourseInfo().getCid());
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                } else {// 达到目标时间
                    if (nowplaytime == targetTime) {
                        try {
                            if (getCurrentPlayItem().getExtraInfo().has("is_read")) {
                                if (!"1".equals(getCurrentPlayItem().getExtraInfo().getString("is_read"))) {
                                    // 未读时领取学习积分
                                    DingdingApplication.getInstance().studyGetScore(getPlayCourseInfo().getCid());
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            }
        }

        //学习进度考核
        if (TextUtils.equals("Academy", audioSource)){
            String mulu;
            try {
                // The cast comes before the division, so duration is in whole seconds. Integer
                // division can give the same percentage on neighbouring ticks, e.g. 20 s and 21 s
                // of 200 s both give 10 and map to "4". A duration under 1000 ms divides by zero,
                // which the catch turns into no report.
                int nowpercent = nowplaytime * 100 / ((int) audioRecordUtil.getDuration() / 1000);
                switch (nowpercent) {
                    case 10:
                        mulu = "4";
                        break;
                    case 50:
                        mulu = "3";
                        break;
                    case 95:
                        mulu = "2";
                        break;
                    default:
                        mulu = "";
                        break;
                }
            } catch (Exception e) {
                mulu = "";
            }
            // Sent only for the three matched percentages and when the course info could be read.
            if (info != null && !TextUtils.isEmpty(mulu)) {
                DingdingApplication.getInstance().sendLearnProgress(info.getCid(), mulu);
            }
        }

    }

    public boolean isPlayerDetialShow() {
        return isPlayerDetialShow;
    }

    public boolean isLastRadioCourse() {
        return isLastRadioCourse;
    }

    public void setPlayerDetialShow(boolean playerDetialShow) {
        isPlayerDetialShow = playerDetialShow;
    }

    public void setIsLastRadioCourse(boolean islastRadioCourse) {
        isLastRadioCourse = islastRadioCourse;
    }

    public void setNoFreeCourse(boolean noFreeCourse) {
        isNoFreeCourse = noFreeCourse;
    }

    public void seekPlayList(int position) {
        audioRecordUtil.seekTo(position);
    }

    /**
     * Receives a course detail result; the callback field below is the implementation that
     * nextPlay registers.
     */
    public interface OnCourseDetailCallback {
        void detailBack(MResult<SchoolCourseInfo> result);
    }

    /**
     * Installed on the controller in the constructor; each callback is first passed on to
     * mPlayListener when one is set.
     */
    private AudioController.PlayStatusListener audioPlayListener = new AudioController.PlayStatusListener() {
        @Override
        public void updateMediaPlayTime(int i) {
            if (mPlayListener != null) {
                mPlayListener.updateMediaPlayTime(i);
            }
            // Order per tick: external listener, event "1" with the position, both progress
            // tables, then handleLearnTime; a failing course lookup skips only the saves.
            EventBus.getDefault().post(new RadioEventBean("1", i, ""));
            try {
                saveAudioProgress(getPlayCourseInfo().getCid(), getPlayCourseInfo().getAudio_url(), i);
                saveAudioProgressIncludeComplete(getPlayCourseInfo().getCid(), getPlayCourseInfo().getAudio_url(), i);
            } catch (Exception e) {
            }
            handleLearnTime(i);
        }

        @Override
        public void onPlayComplete() {
            //学习结束时长为总时长
            try {
                if (!"0".equals(getPlayCourseInfo().getCid())) {
                    DingdingApplication.getInstance().finishCourseLearn(getPlayCourseInfo().getCid());
                }
                deleteAudioProgress(getPlayCourseInfo().getCid(), getPlayCourseInfo().getAudio_url());
                saveAudioProgressIncludeComplete(getPlayCourseInfo().getCid(), getPlayCourseInfo().getAudio_url(), getNowDuration() / 1000);
            } catch (Exception e) {
            }
            if (getStopTimer() != -1) {
                nextPlay();
            }
            if (mPlayListener != null) {
                mPlayListener.onPlayComplete();
            }
            EventBus.getDefault().post(new RadioEventBean("2", 0, ""));
        }

        @Override
        public void updatePlayStatus(String status) {
            Logger.logDebug("schoolplay", "status" + status);
            if (mPlayListener != null) {
                mPlayListener.updatePlayStatus(status);
            }
            // Both start and play end any free-limit tips currently shown.
            switch (status) {
                case "start":
                case "play":
                    SchoolPlayStopTipUtil.getInstance().stopPlayTips();
                    break;
            }
            // prepared posts event "4"; every other status posts "3" with the status text, and
            // pause or close also clear the sleep timer.
            if ("prepared".equals(status)) {
                EventBus.getDefault().post(new RadioEventBean("4", 0, status));
            } else {
                EventBus.getDefault().post(new RadioEventBean("3", 0, status));
                if (TextUtils.equals("pause", status) || TextUtils.equals("close", status)) {
                    audioRecordUtil.clearSleepTimer();
                }
            }
        }
    };
    /**
     * Handles the detail requested by nextPlay. It takes the first result and skips non-audio
     * courses by requesting next_cid's detail. Otherwise it wraps the course as a one-item list
     * (url, title, extraInfo) and starts it as "Academy" at playRate.
     */
    private OnCourseDetailCallback callback = new OnCourseDetailCallback() {
        @Override
        public void detailBack(MResult<SchoolCourseInfo> mResult) {
            SchoolCourseInfo info = mResult.getObjects().get(0);
            try {
                if (TextUtils.equals("0", info.getIsaudio())) {
                    DingdingApplication.getInstance().getCourseDetail(info.getNext_cid());
                    return;
                }
                ArrayList<AudioItem> objects = new ArrayList<>();
                JSONObject extraInfo = new JSONObject();
                extraInfo.put("cid", info.getCid());
                extraInfo.put("img", info.getCourse_cover());
                extraInfo.put("sid", info.getSid());
                extraInfo.put("course_title", info.getCourse_title());
                extraInfo.put("isaudio", info.getIsaudio());
                extraInfo.put("isvideo", info.getIsvideo());
                extraInfo.put("audio_url", info.getAudio_url());
                extraInfo.put("audio_freetime", info.getAudio_freetime());
                extraInfo.put("is_pay", info.getIs_pay());
                extraInfo.put("prev_cid", info.getPrev_cid());
                extraInfo.put("next_cid", info.getNext_cid());
                extraInfo.put("learn_status", info.getLearn_status());
                extraInfo.put("play_status", info.getPlay_status());
                JSONObject object = new JSONObject();
                object.put("url", info.getAudio_url());
                object.put("title", info.getCourse_title());
                object.put("extraInfo", extraInfo);
                objects.add(new AudioItem(object));
                startPlayList(objects, 0, playRate, "Academy");

            } catch (Exception e) {

            }
        }
    };
}
