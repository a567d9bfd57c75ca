package org.lanvavo.dingwork.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson using the serialized names. Every getter turns a missing field into "", so
 * callers never get null from a getter.
 */
public class DingDisk {
    @SerializedName(value = "disk_id")
    String disk_id;
    @SerializedName(value = "disk_type")
    String disk_type;
    @SerializedName(value = "file_id")
    String file_id;
    @SerializedName(value = "file_objectkey")
    String file_objectkey;
    @SerializedName(value = "file_size")
    String file_size;
    @SerializedName(value = "filename")
    String filename;
    @SerializedName(value = "title")
    String title;

    /**
     * Returns "" rather than null when the key was absent, so callers can use the value without a
     * null check.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilename() {
        return filename == null ? "" : filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDisk_id() {
        return disk_id == null ? "" : disk_id;
    }

    public void setDisk_id(String disk_id) {
        this.disk_id = disk_id;
    }

    public String getDisk_type() {
        return disk_type == null ? "" : disk_type;
    }

    public void setDisk_type(String disk_type) {
        this.disk_type = disk_type;
    }

    public String getFile_id() {
        return file_id == null ? "" : file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFile_objectkey() {
        return file_objectkey == null ? "" : file_objectkey;
    }

    public void setFile_objectkey(String file_objectkey) {
        this.file_objectkey = file_objectkey;
    }

    public String getFile_size() {
        return file_size == null ? "" : file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }
}
