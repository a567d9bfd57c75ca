/*
 * Record of a recently opened file that LitePal can store as a row. It carries the file's name,
 * path, time and size values in raw and text form, when it was opened, and for which user. Setting
 * the name also sets the numeric type from FileTypeHelper, so name and type stay linked unless
 * setType is called afterwards.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import com.brirobex.filemanager.FileTypeHelper;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class RecentOpenFileInfo extends LitePalSupport implements Serializable {
    private static final long serialVersionUID = 7644265335374817274L;
    private String name;
    private String path;
    private String timestr;
    private long time;
    private String filesizestr;
    private long filesize;
    private int type;
    private long openTime;  //打开时间
    private String openTimeStr;
    String userId;

    /**
     * No-argument constructor, used when LitePal builds instances from stored rows; it leaves
     * every field at its default.
     */
    public RecentOpenFileInfo() {

    }

    public RecentOpenFileInfo(String name, String path, long time, String timestr, long filesize, String filesizestr, long openTime,String openTimeStr,String userId) {
        // Goes through setName rather than assigning the field, so type is derived here; the
        // constructor has no type parameter.
        setName(name);
        this.path = path;
        this.time = time;
        this.timestr = timestr;
        this.filesizestr = filesizestr;
        this.filesize = filesize;
        this.openTime = openTime;
        this.openTimeStr = openTimeStr;
        this.userId = userId;
    }

    public String getFilesizestr() {
        return filesizestr;
    }

    public void setFilesizestr(String filesizestr) {
        this.filesizestr = filesizestr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Overwrites any type set earlier, so call setType after setName if a different type is
        // wanted.
        type = FileTypeHelper.getFileType(name);
    }

    public String getTimestr() {
        return timestr;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public String getOpenTimeStr() {
        // openTimeStr and userId read as "" when null; the other getters return the raw field.
        return openTimeStr == null ? "" :openTimeStr;
    }

    public void setOpenTimeStr(String openTimeStr) {
        this.openTimeStr = openTimeStr;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "RecentOpenFileInfo{" +
                "name='" + name + '\''  +
                ", path='" + path + '\'' +
                ", timestr='" + timestr + '\'' +
                ", time=" + time +
                ", filesizestr='" + filesizestr + '\'' +
                ", filesize=" + filesize +
                ", type=" + type +
                ", openTime=" + openTime +
                ", openTimeStr='" + openTimeStr + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
