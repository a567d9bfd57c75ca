/*
 * Serves two sources. The no-arg constructor plus setters builds entries for local files, and the
 * JSONObject constructor builds entries from server data, filling webPath and setting sendtype to
 * 1. Instances are Serializable so that a HashSet of them can be put into an intent extra.
 */
package org.lanvavo.dingwork.rongIM.utils;

import org.json.JSONObject;

import java.io.Serializable;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * A file sent or received in a chat or a group: its name, size, local path, path on the file
 * server, sender, time and direction (sendtype 1: received, otherwise sent), plus the checked
 * flag of the file pickers.
 */
public class FileInfoEx extends BaseRequest implements Serializable {
    /**
     * Fixed stream version id, so serialized instances stay readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String fileName;
    private long fileSize;
    private String filePath;
    private String webPath;
    /**
     * Has a getter but no setter, so only the JSON constructor fills it and instances built
     * through setters keep null.
     */
    private String userId;
    private String nickname;
    private String upload_time;
    private int sendtype;
    /**
     * Picker state only; the JSON constructor leaves it false.
     */
    private boolean checked;

    public FileInfoEx() {
    }

    /** One entry of a group's file list. */
    public FileInfoEx(JSONObject json) throws DataParseException {
        try {
            fileName = get(json, "file_name");
            // file_size is read as text and parsed. When isNull reports it as absent the size is
            // 0; otherwise, e.g. "2048" becomes 2048L.
            String size = get(json, "file_size");
            // A non-numeric size makes parseLong throw, which surfaces as a DataParseException
            // below.
            fileSize = isNull(size) ? 0 : Long.parseLong(size);
            webPath = get(json, "file_url");
            userId = get(json, "uid");
            nickname = get(json, "nickname");
            upload_time = get(json, "upload_time");
            // filePath is left null here, so only webPath points at the file for these entries.
            sendtype = 1;
        } catch (Exception e) {
            throw new DataParseException(e);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public int getSendtype() {
        return sendtype;
    }

    public void setSendtype(int sendtype) {
        this.sendtype = sendtype;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
