/*
 * Local file helpers. They find or create a working folder on external storage, turn byte counts
 * into size labels by dividing by 1024 per unit with truncation, and split slash-separated paths
 * into parent, name and extension.
 */
package com.brirobex.filemanager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class FileUtils2 {
  /**
   * 得到钉钉工作目录
   */
  public static final String getDingWorkDir(Context context,String GPUBLIC_NAME) {
    File dir = null;
    // Returns null when external storage is not mounted; otherwise it creates the missing folders
    // and returns the folder path ending in a slash.
    if (isSdCardMounted()) {
      // 得到SDcard目录
      dir = Environment.getExternalStorageDirectory();
    }
    if (dir != null) {
      String parentPath = dir.getPath() + "/DingWork/"+GPUBLIC_NAME+"/";
      File file = new File(parentPath);
      if (!file.exists()) {
        file.mkdirs();
      }
      return parentPath;
    } else {
      return null;
    }
  }

  public static final boolean isSdCardMounted() {
    /**
     * MEDIA_MOUNTED 表示外部存储可使用
     */
    return Environment.MEDIA_MOUNTED.equals(Environment
        .getExternalStorageState());
      }

  /**
   * Each step divides by 1024 until the value is under 1024. For example, 1536 gives 1.5KB, and
   * 1572864 gives 1.50MB, because MB and GB always show two decimals.
   */
  public static String formatFileSize(long size) {
    if (size < 1024) {
      return size + "B";
    }
    double num = size / 1024.0;
    if (num < 1024) {
      return formatUpToTwoDecimals(num) + "KB";
    }
    num /= 1024.0;
    if (num < 1024) {
      return formatTwoDecimals(num) + "MB";
    }
    num /= 1024.0;
    return formatTwoDecimals(num) + "GB";
  }

  public static String formatFileSizeIntegral(long size) {
    if (size < 1024) {
      return size + "B";
    }
    // The shift truncates to whole kilobytes, so 1536 bytes shows as 1KB, and MB and GB are
    // computed from this truncated count.
    size = size >> 10;
    if (size < 1024) {
      return size + "KB";
    }
    double num = size / 1024.0;
    if (num < 1024) {
      return formatUpToTwoDecimals(num) + "MB";
    }
    num /= 1024.0;
    return formatUpToTwoDecimals(num) + "GB";
  }

  public static String formatTwoDecimals(double num) {
    NumberFormat nFromat = NumberFormat.getNumberInstance();
    nFromat.setMinimumFractionDigits(2);
    nFromat.setMaximumFractionDigits(2);
    // DOWN truncates, so 1.999 formats as 1.99; grouping is off, and the decimal separator follows
    // the default locale.
    nFromat.setRoundingMode(RoundingMode.DOWN);
    nFromat.setGroupingUsed(false);
    return nFromat.format(num);
  }

  public static String formatUpToTwoDecimals(double num) {
    NumberFormat nFromat = NumberFormat.getNumberInstance();
    nFromat.setMinimumFractionDigits(0);
    nFromat.setMaximumFractionDigits(2);
    nFromat.setRoundingMode(RoundingMode.DOWN);
    nFromat.setGroupingUsed(false);
    return nFromat.format(num);
  }

  public static String getParentPath(String aliEndpoint) {
    if (TextUtils.isEmpty(aliEndpoint)) {
      return null;
    }
    // For a/b/c.txt this yields a/b; a string with no slash, or an empty or null one, yields null.
    int lastIndex = aliEndpoint.lastIndexOf('/');
    if (lastIndex < 0) {
      return null;
    }
    return aliEndpoint.substring(0, lastIndex);
  }

  public static String getFileName(String aliEndpoint) {
    if (TextUtils.isEmpty(aliEndpoint)) {
      return null;
    }
    int lastIndex = aliEndpoint.lastIndexOf('/');
    if (lastIndex < 0) {
      return null;
    }
    // For a/b/c.txt this returns c.txt; a bare name without any slash returns null above.
    return aliEndpoint.substring(lastIndex + 1);
  }

  public static String getExtension(String filename) {
    if (TextUtils.isEmpty(filename)) {
      return "";
    }
    // dot > 0 keeps the dot in the result, so a.tar.gz gives .gz, while a name whose only dot is
    // its first character, like .profile, gives an empty string.
    int dot = filename.lastIndexOf('.');
    if ((dot > 0)) {
      return filename.substring(dot);
    }
    return "";
  }
}
