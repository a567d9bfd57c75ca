/*
 * Serializable description of one chosen file: its id, folder id, object key, name, size and time,
 * with size and time in both raw and text form. All string getters turn null into an empty string,
 * while the two long fields default to 0 and are returned as stored.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import java.io.Serializable;

public class SelectFile implements Serializable {
    /**
     * Pins the serialization version so stored instances stay readable while the fields keep
     * compatible types.
     */
    private static final long serialVersionUID = 6765222113403781409L;
    String id;
    String folderId;
    String objectKey;
    String fileName;
    long fileSize;
    String fileSizeStr;
    private long time;
    private String timestr;

    public String getId() {
        if(id == null)
            return "";
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectKey() {
        if(objectKey == null)
            return "";
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getFileName() {
        if(fileName == null)
            return "";
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "SelectFile{" +
                "id='" + id + '\'' +
                ", folderId='" + folderId + '\'' +
                ", objectKey='" + objectKey + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileSizeStr='" + fileSizeStr + '\'' +
                ", time=" + time +
                ", timestr='" + timestr + '\'' +
                '}';
    }

    public String getFolderId() {
        if(folderId == null)
            return "";
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSizeStr() {
        if(fileSizeStr == null)
            return "";
        return fileSizeStr;
    }

    public void setFileSizeStr(String fileSizeStr) {
        this.fileSizeStr = fileSizeStr;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimestr() {
        if(timestr == null)
            return "";
        return timestr;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    /**
     * The only constructor takes every field in order. Ids and text may be null because the
     * getters guard them, and size and time are stored without any check on sign or range.
     */
    public SelectFile(String id, String folderId, String objectKey, String fileName, long fileSize, String fileSizeStr, long time, String timestr) {
        this.id = id;
        this.folderId = folderId;
        this.objectKey = objectKey;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileSizeStr = fileSizeStr;
        this.time = time;
        this.timestr = timestr;
    }
}
