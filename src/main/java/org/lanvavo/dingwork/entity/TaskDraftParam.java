/*
 * Keeps one unsent task as a local draft through LitePal: owner id, text, image list, recipients,
 * voice clip, start and end times, repeat mode and a state number. Fields are filled one by one
 * through setters and read back through getters. Those getters replace null strings with empty
 * strings and null lists with new empty lists. toString prints the raw fields, so unset values
 * show there as null.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import org.litepal.crud.LitePalSupport;

/**
 * 发任务草稿箱实体类
 */
public class TaskDraftParam extends LitePalSupport {
    private long local_create_time;//本地创建时间

    private String myuid;//当前用户
    private String content;//任务内容
    private ArrayList<String> pics;//图片
    private ArrayList<TaskDraftExePeople> exe_peoples;//执行者

    private String voicePath;//语音路径
    /**
     * Kept as a string; its getter gives an empty string when it is unset.
     */
    private String voiceLength;
    private long startTime;//开始时间
    private long endTime;//结束时间
    private String repeat_name;//循环方式
    /**
     * Defaults to 0 for a new draft; this class gives no meaning to any value.
     */
    private int state = 0;

    public String getMyuid() {
        return myuid == null ? "" : myuid;
    }

    public void setMyuid(String myuid) {
        this.myuid = myuid;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * When no list is stored, each call returns a fresh empty list. Adding to that list does not
     * change the draft; pass the list to setPics to keep the images.
     */
    public ArrayList<String> getPics() {
        return pics == null ? new ArrayList<String>() : pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    /**
     * Same rule as getPics: with no recipients stored, changes to the returned list are lost
     * unless the list is passed to setExe_peoples.
     */
    public ArrayList<TaskDraftExePeople> getExe_peoples() {
        return exe_peoples == null ? new ArrayList<TaskDraftExePeople>() : exe_peoples;
    }

    public void setExe_peoples(ArrayList<TaskDraftExePeople> exe_peoples) {
        this.exe_peoples = exe_peoples;
    }

    public String getVoicePath() {
        return voicePath == null ? "" : voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLocal_create_time() {
        return local_create_time;
    }

    public void setLocal_create_time(long local_create_time) {
        this.local_create_time = local_create_time;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRepeat_name() {
        return repeat_name == null ? "" : repeat_name;
    }

    public void setRepeat_name(String repeat_name) {
        this.repeat_name = repeat_name;
    }

    public String getVoiceLength() {
        return voiceLength == null ? "" : voiceLength;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    @Override
    public String toString() {
        return "TaskDraftParam{" +
                "local_create_time=" + local_create_time +
                ", myuid='" + myuid + '\'' +
                ", content='" + content + '\'' +
                ", pics=" + pics +
                ", exe_peoples=" + exe_peoples +
                ", voicePath='" + voicePath + '\'' +
                ", voiceLength='" + voiceLength + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", repeat_name='" + repeat_name + '\'' +
                ", state=" + state +
                '}';
    }
}
