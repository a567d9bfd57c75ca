/*
 * Holds a download's byte counts and speed text as mutable fields with plain setters, plus a
 * static formatter for byte counts. The formatter divides by 1024 per step and stops at the first
 * unit under 1024, so GB is the top unit.
 */
package org.lanvavo.dingwork.qyxy;

import java.util.Locale;

/**
 * Description 下载中文件的进度：已下载字节数、总字节数和速度（或“已暂停”）
 */
public class FileProgress {
    private long currentLength;
    private long totalLength;
    private String speed;

    public FileProgress(long currentLength, long totalLength, String speed) {
        this.currentLength = currentLength;
        this.totalLength = totalLength;
        this.speed = speed;
    }

    /** 字节数显示为 B、KB、MB 或 GB，保留一位小数，例如 1536 显示为 "1.5KB" */
    public static String getSizeStr(long length) {
        if (length < 1024) {
            return length + "B";
        }
        double size = length / 1024.0;
        if (size < 1024) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            return String.format(Locale.US, "%.1fKB", size);
        }
        size /= 1024.0;
        if (size < 1024) {
            return String.format(Locale.US, "%.1fMB", size);
        }
        // There is no larger unit, so for example 1610612736 bytes gives 1.5GB.
        return String.format(Locale.US, "%.1fGB", size / 1024.0);
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
