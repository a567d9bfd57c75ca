/*
 * LitePal entity for one saved audio playback record: course id, audio address, position, rate,
 * total duration and two int flags. Extending LitePalSupport lets instances be saved and queried
 * through LitePal, which maps each private field to a column; the class itself holds only getters
 * and setters.
 */
package org.lanvavo.dingwork.qyxy;

import org.litepal.crud.LitePalSupport;

/**
 * 记录学校音频播放进度记录实体类
 */
public class SchoolPlayAudioProgress extends LitePalSupport {
    private String cid;
    private String audioUrl;
    /**
     * The position is an int while the duration is a long; units are not set here, so callers must
     * convert consistently.
     */
    private int nowplaytime;
    private float nowrate;
    private long audioduration;
    /**
     * Both flags are stored as ints rather than booleans, and no allowed values are checked here.
     */
    private int isPlaying;
    private int isFinish;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getNowplaytime() {
        return nowplaytime;
    }

    public void setNowplaytime(int nowplaytime) {
        this.nowplaytime = nowplaytime;
    }

    public float getNowrate() {
        return nowrate;
    }

    public void setNowrate(float nowrate) {
        this.nowrate = nowrate;
    }

    public long getAudioduration() {
        return audioduration;
    }

    public void setAudioduration(long audioduration) {
        this.audioduration = audioduration;
    }

    public int getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(int isPlaying) {
        this.isPlaying = isPlaying;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }
}
