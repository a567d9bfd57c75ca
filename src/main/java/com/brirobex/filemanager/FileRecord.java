package com.brirobex.filemanager;

/**
 * A file the user sent or received: its path (a bare name means a file in the work folder) and
 * the time it was recorded.
 */
public class FileRecord {
    private String path;
    private long time;

    public FileRecord(String path, long time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path;
    }

    public long getTime() {
        return time;
    }
}
