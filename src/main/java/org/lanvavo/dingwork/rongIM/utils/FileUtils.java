/*
 * Static helpers that turn a file name into an icon drawable or a category keyword, read a file's
 * size, cut the name part out of a path, and look for a storage mount point other than the primary
 * external storage. One icon method asks FileTypeHelper for a numeric code. The other icon method
 * and fileTypeImageTypeStr test the lowercased name against suffix arrays loaded from RongContext
 * resources through checkSuffix, so RongContext must be set up before they are called. The class
 * has no fields, so no call depends on an earlier one.
 */
package org.lanvavo.dingwork.rongIM.utils;

import android.os.Environment;

import com.brirobex.filemanager.FileTypeHelper;

import io.rong.imkit.RongContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.lanvavo.dingwork.R;
import xtom.frame.util.FileUtil;

public class FileUtils {
    // Maps the file type codes returned by FileTypeHelper to icons
    public static int fileTypeImageId(String fileName) {
        // The codes are checked in a fixed order and the first equal one wins; any code not listed
        // falls to the final else and gets file_other.
        if (FileTypeHelper.getFileType(fileName) == 7) {
            return R.drawable.file_video;
        } else if (FileTypeHelper.getFileType(fileName) == 6) {
            return R.drawable.file_mp3;
        } else if (FileTypeHelper.getFileType(fileName) == 1) {
            return R.drawable.file_word;
        } else if (FileTypeHelper.getFileType(fileName) == 2) {
            return R.drawable.file_excel;
        } else if (FileTypeHelper.getFileType(fileName) == 4) {
            return R.drawable.file_pdf;
        } else if (FileTypeHelper.getFileType(fileName) == 3) {
            return R.drawable.file_ppt;
        } else if (FileTypeHelper.getFileType(fileName) == 8) {
            return R.drawable.file_txt;
        } else if (FileTypeHelper.getFileType(fileName) == 10) {
            return R.drawable.icon_file_zip;
        } else
            return R.drawable.file_other;
    }

    /**
     * Returns true at the first suffix the lowercased name ends with; a null name or an empty
     * array gives false, and entries containing uppercase letters can never match.
     */
    private static boolean checkSuffix(String fileName, String[] fileSuffix) {
        for (String suffix : fileSuffix) {
            if (fileName != null && fileName.toLowerCase().endsWith(suffix))
                return true;
        }
        return false;
    }

    /***
     * 得到SD卡路径
     */
    public static String getSDCardPath() {
        // Runs the shell command mount and scans its output for a mount point other than the
        // primary external storage path; the result is the last qualifying line's path, or null
        // when no line qualifies.
        String cmd = "mount";
        Runtime run = Runtime.getRuntime();
        BufferedReader lineStr = null;
        // The primary path is normalised so it compares with mount points: first a trailing slash
        // is dropped, then a trailing /0 segment, so /storage/emulated/0/ becomes
        // /storage/emulated.
        String sd = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        if (sd.endsWith("/")) {
            sd = sd
                    .substring(
                            0,
                            sd.length()
                                    - 1);
        }
        if (sd.endsWith("/0")) {
            sd = sd.substring(0, sd.length() - 2);
        }
        String backPath = null;
        Process p = null;
        try {
            p = run.exec(cmd);
            InputStream is = p.getInputStream();
            lineStr = new BufferedReader(
                    new InputStreamReader(is));
            String str = null;
            // Each qualifying line is split on spaces and its second field is taken as the mount
            // point; later matches overwrite earlier ones, so the last one wins.
            while ((str = lineStr.readLine()) != null) {
                // Three line shapes are tried in order, and each skips the primary path with a
                // different test: equality here, the path being contained in sd in the second
                // branch, and sd being contained in the path in the third.
                if (str.toLowerCase().contains("sdcard") && str.contains(".android_secure")) {
                    String[] arr = str.split(" ");
                    if (arr != null && arr.length > 1) {
                        String path = arr[1];
                        path = path.replace("/.android_secure", "");
                        if (sd.equals(path)) {
                            continue;
                        }
                        backPath = path;
                    }
                } else if (str.contains("storage") && (str.contains("default_permissions") || str.contains("/dev/"))) {
                    String[] arr = str.split(" ");
                    if (arr != null && arr.length > 1) {
                        String path = arr[1];
                        path = path.replace("/.android_secure", "");
                        if (sd.contains(path)) {
                            continue;
                        }
                        backPath = path;
                    }
                } else {
                    // Fallback for any read-write storage line that is not tmpfs; the leading
                    // space in " rw" stops it matching rw inside another word.
                    if (str.contains("storage") && !str.contains("tmpfs") && str.contains(" rw")) {
                        String[] arr = str.split(" ");
                        if (arr != null && arr.length > 1) {
                            String path = arr[1];
                            if (path.contains(sd)) {
                                continue;
                            }
                            backPath = path;
                        }
                    }
                }
            }
            // Normal exit; the finally block still closes the reader and destroys the process.
            return backPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(lineStr);
            if (p != null) {
                p.destroy();
            }
        }
        // Reached only after an exception, returning the path found before it, or null.
        return backPath;
    }

    /**
     * Works like fileTypeImageId but by suffix arrays, re-read from resources on every call;
     * images are tested first, and a name in no tested array gets file_other.
     */
    public static int fileTypeImageId_round(String fileName) {
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_image_file_suffix))) {
            return R.drawable.file_img;
        } else if (checkSuffix(fileName,
                RongContext.getInstance().getResources().getStringArray(R.array.rc_video_file_suffix))) {
            return R.drawable.file_video;
        } else if (checkSuffix(fileName,
                RongContext.getInstance().getResources().getStringArray(R.array.rc_audio_file_suffix))) {
            return R.drawable.file_mp3;
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_word_file_suffix))) {
            return R.drawable.file_word;
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_excel_file_suffix))) {
            return R.drawable.file_excel;
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_pdf_file_suffix))) {
            return R.drawable.file_pdf;
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_ppt_file_suffix))) {
            return R.drawable.file_ppt;
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_txt_file_suffix))) {
            return R.drawable.file_txt;
        } else {
            return R.drawable.file_other;
        }
    }

    /**
     * Returns a keyword instead of an icon; when a suffix sits in two arrays the earlier test
     * wins, and unlike the icon method this one also tests the rar array, before txt.
     */
    public static String fileTypeImageTypeStr(String fileName) {
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_image_file_suffix))) {
            return "image";
        } else if (checkSuffix(fileName,
                RongContext.getInstance().getResources().getStringArray(R.array.rc_video_file_suffix))) {
            return "video";
        } else if (checkSuffix(fileName,
                RongContext.getInstance().getResources().getStringArray(R.array.rc_audio_file_suffix))) {
            return "music";
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_word_file_suffix))) {
            return "word";
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_excel_file_suffix))) {
            return "excel";
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_pdf_file_suffix))) {
            return "pdf";
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_ppt_file_suffix))) {
            return "ppt";
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_rar_file_suffix))) {
            return "rar";
        } else if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_txt_file_suffix))) {
            return "txt";
        } else {
            return "unknown";
        }
    }

    /**
     * Returns 0 for a missing path and for a directory, since isFile is false for both, as well as
     * for an empty file.
     */
    public static long getFilesize(String fileName) {
        File file = new File(fileName);
        if (file.isFile()) {
            return file.length();
        }
        return 0L;
    }

    public static String getFileName(String path) {
        // A path lacking either a slash or a dot gives an empty string.
        if (path == null || path.isEmpty() || !path.contains("/") || !path.contains(".")) {
            return "";
        }
        // The extension is cut only when the last dot comes after the last slash; otherwise the
        // name runs to the end of the path.
        int end = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
        // The start index is the slash itself, so the result keeps it: /sdcard/a/b.txt gives /b,
        // and /sdcard/v1.2/readme gives /readme.
        return path.substring(path.lastIndexOf("/"), end);
    }
}
