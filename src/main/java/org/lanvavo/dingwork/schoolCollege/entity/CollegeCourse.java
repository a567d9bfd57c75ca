/*
 * A plain data holder for one course entry that exposes only getters and setters. Unlike the
 * sibling beans, it does not extend BaseRequest and has no JSON constructor, so values arrive only
 * through setters. No getter substitutes a default: unset String fields and tags read as null, and
 * int fields read as 0.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import java.util.List;

public class CollegeCourse {
    private String img;
    private String status;
    private String id;
    private String sid;
    private String title;
    private String titledesc;
    private String isvideo;
    private String isaudio;
    private String isebook;
    /**
     * play_num is an int, while duration and length are kept as Strings and are not parsed or
     * checked here.
     */
    private int play_num;
    private String duration;
    private String regdate;
    private String lasttime;
    private String sname;
    private String length;
    private String update_time_format;
    private String status_online;
    /**
     * is_bought, type and learn_status are ints with no range enforced. Any int value can be
     * stored, and an unset one reads as 0.
     */
    private int is_bought;
    /**
     * type is an int here, while CollegeContentBean keeps type as a String whose getter turns null
     * into "".
     */
    private int type;
    private int learn_status;
    /**
     * No list is created up front, so getTags returns null until setTags is called.
     */
    private List<String> tags;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_online() {
        return status_online;
    }

    public void setStatus_online(String status_online) {
        this.status_online = status_online;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitledesc() {
        return titledesc;
    }

    public void setTitledesc(String titledesc) {
        this.titledesc = titledesc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public String getIsaudio() {
        return isaudio;
    }

    public void setIsaudio(String isaudio) {
        this.isaudio = isaudio;
    }

    public String getIsebook() {
        return isebook;
    }

    public void setIsebook(String isebook) {
        this.isebook = isebook;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getUpdate_time_format() {
        return update_time_format;
    }

    public void setUpdate_time_format(String update_time_format) {
        this.update_time_format = update_time_format;
    }

    public int getIs_bought() {
        return is_bought;
    }

    public void setIs_bought(int is_bought) {
        this.is_bought = is_bought;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLearn_status() {
        return learn_status;
    }

    public void setLearn_status(int learn_status) {
        this.learn_status = learn_status;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
