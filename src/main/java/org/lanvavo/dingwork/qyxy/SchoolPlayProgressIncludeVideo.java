/*
 * LitePal entity for one saved media position, audio or video, keyed by user id, course id and
 * media address, with the played time and total duration as longs. Unlike the audio-only record it
 * keeps no rate or play-state flags. Getters and setters only shape the stored values.
 */
package org.lanvavo.dingwork.qyxy;

import org.litepal.crud.LitePalSupport;

public class SchoolPlayProgressIncludeVideo extends LitePalSupport {
    private String uid;//用户的登录ID
    private String cid;//所标记音频或视频所属的课程
    private String url;//所标记媒体资源的播放地址
    private long nowplaytime;//当前媒体资源已经播放的时长
    private long audioduration;//当前媒体资源的总时长

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getNowplaytime() {
        return nowplaytime;
    }

    public void setNowplaytime(long nowplaytime) {
        this.nowplaytime = nowplaytime;
    }

    public long getAudioduration() {
        return audioduration;
    }

    public void setAudioduration(long audioduration) {
        this.audioduration = audioduration;
    }

    /**
     * Returns an empty string when no user id was set, so callers comparing or concatenating it do
     * not get null; the field itself stays null.
     */
    public String getUid() {
        if(this.uid == null){
            return "";
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Prints the raw uid field, so an unset id shows as null here even though getUid returns
        // an empty string.
        return "SchoolPlayProgressIncludeVideo{" +
                "uid='" + uid + '\'' +
                ", cid='" + cid + '\'' +
                ", url='" + url + '\'' +
                ", nowplaytime=" + nowplaytime +
                ", audioduration=" + audioduration +
                '}';
    }
}
