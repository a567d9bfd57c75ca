/*
 * Maps a file name to an integer type code by testing its ending against fixed extension lists, in
 * order, and the first match wins. Only all-lowercase or all-uppercase extensions match, so a
 * mixed-case name such as report.Pdf falls through to the default code 5.
 */
package com.brirobex.filemanager;

import android.text.TextUtils;

public class FileTypeHelper {
  public static int getFileType(String fileName) {
    // TextUtils.isEmpty treats null and the empty string alike, so both get code 5 without
    // reaching any endsWith call.
    if (TextUtils.isEmpty(fileName)) {
      return 5;
    } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")
        || fileName.endsWith(".DOC") || fileName.endsWith(".DOCX")) {
      return 1;
    } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")
        || fileName.endsWith(".XLS") || fileName.endsWith(".XLSX")) {
      return 2;
    } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")
        || fileName.endsWith(".PPT") || fileName.endsWith(".PPTX")) {
      return 3;
    } else if (fileName.endsWith(".pdf") || fileName.endsWith(".PDF")) {
      return 4;
    } else if (fileName.endsWith(".mp4") || fileName.endsWith(".avi")
        || fileName.endsWith(".wmv") || fileName.endsWith(".rm")
        || fileName.endsWith(".mov") || fileName.endsWith(".3gp")
        || fileName.endsWith(".3GP") || fileName.endsWith(".flv")
        || fileName.endsWith(".mkv") || fileName.endsWith(".MP4")
        || fileName.endsWith(".AVI") || fileName.endsWith(".WMV")
        || fileName.endsWith(".RM") || fileName.endsWith(".MOV")
        || fileName.endsWith(".3GP") || fileName.endsWith(".FLV")
        || fileName.endsWith(".MKV")) {
      // Codes are not in branch order: the video list returns 7 and the audio list below returns
      // 6.
      return 7;
    } else if (fileName.endsWith(".mp3") || fileName.endsWith(".wma")
        || fileName.endsWith(".wav") || fileName.endsWith(".aac")
        || fileName.endsWith(".ogg") || fileName.endsWith(".ape")
        || fileName.endsWith(".flac") || fileName.endsWith(".MP3")
        || fileName.endsWith(".WMA") || fileName.endsWith(".WAV")
        || fileName.endsWith(".AAC") || fileName.endsWith(".OGG")
        || fileName.endsWith(".APE") || fileName.endsWith(".FLAC")) {
      return 6;
    } else if (fileName.endsWith(".txt") || fileName.endsWith(".TXT")) {
      return 8;
    } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
        || fileName.endsWith(".png") || fileName.endsWith(".bmp")
        || fileName.endsWith(".JPG") || fileName.endsWith(".JPEG")
        || fileName.endsWith(".PNG") || fileName.endsWith(".BMP")) {
      return 9;
    } else if (fileName.endsWith(".zip") || fileName.endsWith(".ZIP")) {
      return 10;
    }
    // Any name with no listed extension, including one without a dot, shares code 5 with the empty
    // case.
    return 5;
  }
}
