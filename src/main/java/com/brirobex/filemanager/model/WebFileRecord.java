/*
 * Carries the details of one file fetched from the web: its source address, its place on the
 * device, its size and name, several identifying strings, the upload time and the download state.
 * Every field is set once by the constructor and only read afterwards through getters. No setters
 * exist, so a new state, such as a download that has finished, means building a new record.
 */
package com.brirobex.filemanager.model;

/**
 * A file downloaded from the web: where it came from, where it lies on the device and whether the
 * download finished (downFinish 1) or is still running (0).
 */
public class WebFileRecord {
    private String webPath;
    private String localPath;
    private long fileSize;
    private String fileName;
    private String fileMd5;
    private String myUid;
    private int type;
    private String senderName;
    private long uploadTime;
    private int downloadId;
    private int downFinish;

    /**
     * Arguments are stored in the order given, and several share a type (six Strings, two longs
     * and three ints), so swapping two of them still compiles and silently mixes up the fields.
     */
    public WebFileRecord(String webPath, String localPath, long fileSize, String fileName, String fileMd5,
            String myUid, int type, String senderName, long uploadTime, int downloadId, int downFinish) {
        this.webPath = webPath;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.fileMd5 = fileMd5;
        this.myUid = myUid;
        this.type = type;
        this.senderName = senderName;
        this.uploadTime = uploadTime;
        this.downloadId = downloadId;
        this.downFinish = downFinish;
    }

    public String getWebPath() {
        return webPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getMyUid() {
        return myUid;
    }

    public int getType() {
        return type;
    }

    public String getSenderName() {
        return senderName;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int getDownFinish() {
        return downFinish;
    }
}
