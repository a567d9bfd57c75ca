/*
 * Carries one upload task from the service to the upload manager. It holds the local path, the
 * object key, byte counters, outcome flags and a string map of server fields copied from the
 * starting Bundle.
 */
package org.lanvavo.dingwork.ding_cloud_disk.service;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传任务实体类.
 */
public class UploadFileData implements Serializable {

    public String uid;  //唯一标识符.
    public String filePath;  //本地文件地址.
    public String objectKey; //oss云端标识符.
    /**
     * Byte counts written by the manager's progress callback from the transfer's totalSize and
     * currentSize.
     */
    public long totel;  // 文件总大小.
    public long progress;  //当前进度.
    /**
     * isFailure 1 marks a failure and isSuccess 1 a success; the manager sets them as a pair, and
     * both are 0 while the task is queued or running.
     */
    public int isFailure;  //是否失败，1：失败
    public int isSuccess;  //是否成功，1：成功
    /**
     * Set true when start launches the transfer, so findNextToUp skips this entry; retry resets it
     * to false.
     */
    public boolean uploading; //是否正在上传其中.

    public Map<String, String> bundle;

    public void setBundle(Bundle b) {
        bundle = new HashMap<>();
        // Each call replaces the previous map and copies eleven keys. getString yields null for
        // keys the Bundle lacks, so those keys map to null rather than being skipped.
        bundle.put("filePath", b.getString("filePath"));
        bundle.put("user_id", b.getString("user_id"));
        bundle.put("objectKey", b.getString("objectKey"));
        bundle.put("size", b.getString("size"));
        bundle.put("type", b.getString("type"));
        bundle.put("parent_id", b.getString("parent_id"));
        bundle.put("name", b.getString("name"));
        bundle.put("disk_type", b.getString("disk_type"));
        bundle.put("disk_id", b.getString("disk_id"));
        bundle.put("content", b.getString("content"));
        bundle.put("upload_time", b.getString("upload_time"));
    }

    @Override
    public String toString() {
        // uploading is not included in this text.
        return "UploadFileData{" +
                "uid='" + uid + '\'' +
                ", filePath='" + filePath + '\'' +
                ", objectKey='" + objectKey + '\'' +
                ", totel=" + totel +
                ", progress=" + progress +
                ", isFailure=" + isFailure +
                ", isSuccess=" + isSuccess +
                ", bundle=" + bundle +
                '}';
    }


}
