/*
 * Keeps one process-wide file selection and a single timestamp in static fields.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import com.brirobex.filemanager.FileInfo2;

import java.util.ArrayList;

/**
 * 选中准备压缩的文件
 */
public class SelectCompressFile {
    private static ArrayList<FileInfo2> selectFiles;
    private static Long[] activityOpenTimes = new Long[1];

    /**
     * Records the time and empties or creates the list, so each call begins a new selection.
     */
    public static void setActivityOpenTime(long time) {
        activityOpenTimes[0] = time;
        if (selectFiles != null) {
            selectFiles.clear();
        } else {
            selectFiles = new ArrayList<>();
        }
    }

    public static ArrayList<FileInfo2> getSelectFiles() {
        if (selectFiles == null) {
            return new ArrayList<>();
        } else {
            return selectFiles;
        }
    }

    public static long getActivityOpenTime() {
        if (activityOpenTimes == null) {
            return 0;
        } else {
            if (activityOpenTimes[0] == null) {
                return 0;
            }
            return activityOpenTimes[0];
        }
    }

    /**
     * Needs selectFiles to be non-null, so call setActivityOpenTime first. Afterwards
     * getSelectFiles returns throwaway empty lists until it is called again.
     */
    public static void clearData() {
        selectFiles.clear();
        selectFiles = null;
        activityOpenTimes[0] = 0L;
    }
}
