/*
 * Builds and creates storage directories and file paths, preferring the app-specific external
 * files directory when external storage is mounted and falling back to internal files storage. The
 * string path getters other than getExternalStoragePath end in "/" and call mkdirs before
 * returning, so callers can append a file name directly. The record and share helpers build on
 * getFilesPath. readBytes copies a bounded slice of a stream into a byte array and closes its
 * buffer through closeQuietly.
 */
package xtom.frame.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Returns the root of shared external storage without a trailing slash, or null when it is not
     * mounted.
     */
    public final static String getExternalStoragePath() {
        final boolean is_ext_storage_mounted = isExternalStorageMounted();
        if (is_ext_storage_mounted) {
            final String ext_store_path = Environment.getExternalStorageDirectory()
                    .getPath();
            return ext_store_path;
        }
        return null;
    }

    public final static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
    }

    public final static String getFilesPath(Context context) {
        final String path = getFilesDirPath(context);
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public final static File getFilesDir(Context context) {
        final String path = getFilesDirPath(context);
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * getExternalFilesDir can return null even while storage reports mounted; the path then stays
     * null and the internal files directory is used instead. The boolean from mkdirs is ignored,
     * so a returned path is not guaranteed to exist.
     */
    public final static String getFilesDirPath(Context context) {
        String path = null;
        if (isExternalStorageMounted()) {
            final File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                path = dir.getPath() + "/";
            }
        }
        if (path == null) {
            path = context.getFilesDir().getPath() + "/";
        }
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }


    /**
     * Uses the same fallback as getFilesDirPath, with a "myfiles" subfolder appended.
     */
    public final static String getMyFilesPath(Context context) {
        String path = null;
        if (isExternalStorageMounted()) {
            final File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                path = dir.getPath() + "/myfiles/";
            }
        }
        if (path == null) {
            path = context.getFilesDir().getPath() + "/myfiles/";
        }
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Builds a per-user images folder directly under shared external storage, keyed by the
     * "userId" preference; a missing preference is concatenated as the text "null". Returns null,
     * without touching internal storage, when external storage is not mounted.
     */
    public final static String getUserImagesPath(Context context) {
        String userId = PreferenceUtil.getString2(context, "userId");
        File dir = null;
        if (isExternalStorageMounted()) {
            dir = Environment.getExternalStorageDirectory();
        }
        if (dir != null) {
            String path = dir.getPath() + "/DingWork/" + userId + "/" + "Images" + "/";
            File tmpdir = new File(path);
            if (!tmpdir.exists()) {
                tmpdir.mkdirs();
            }
            return path;
        }
        return null;
    }

    /**
     * Has the same path and side effects as getUserImagesPath.
     */
    public final static String getUserImagesDir(Context context) {
        String userId = PreferenceUtil.getString2(context, "userId");
        File dir = null;
        if (isExternalStorageMounted()) {
            dir = Environment.getExternalStorageDirectory();
        }
        if (dir != null) {
            String path = dir.getPath() + "/DingWork/" + userId + "/" + "Images" + "/";
            File tmpdir = new File(path);
            if (!tmpdir.exists()) {
                tmpdir.mkdirs();
            }
            return path;
        }
        return null;
    }

    /**
     * Every call returns the same fixed file name, so a new recording overwrites the previous one.
     */
    public static File getMp3RecordFile(Context ctx) {
        String path = getFilesPath(ctx);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
            Log.d("XtomFileUtil", "Created directory");
        }
        return new File(dir, "mp3recode.mp3");
    }

    public static File getAacRecordFile(Context ctx) {
        String path = getFilesPath(ctx);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
            Log.d("XtomFileUtil", "Created directory");
        }
        // The millisecond timestamp gives each call a distinct file name, unless two calls land in
        // the same millisecond.
        long tsLong = System.currentTimeMillis();
        return new File(dir, "aacrecode_" + tsLong + ".m4a");
    }

    public static File getShareWebviewImageFile(Context ctx, String argsHash) {
        String path = getFilesPath(ctx);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
            Log.d("XtomFileUtil", "Created directory");
        }
        System.currentTimeMillis();
        // The file name depends only on argsHash, so equal hashes map to the same file.
        return new File(dir, "share_webview_" + argsHash + ".png");
    }

    /**
     * Skips skipLen bytes, then reads at most maxReadLen bytes in chunks of up to 2048 until it
     * reaches that limit or the end of the stream. For 5000 available bytes and a limit of 3000,
     * it reads 2048 bytes and then min(2048, 952) = 952. A null stream or a non-positive limit
     * returns an empty array, and the input stream itself is left open.
     */
    public static byte[] readBytes(InputStream inputStream, int maxReadLen, long skipLen) throws IOException {
        if (inputStream == null) {
            return new byte[0];
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int READ_BUF_SIZE = 2048;
        final byte[] buffer = new byte[READ_BUF_SIZE];
        int readBytes;
        int maxLen;
        int readLen = 0;
        inputStream.skip(skipLen);
        while (readLen < maxReadLen) {
            maxLen = Math.min(READ_BUF_SIZE, maxReadLen - readLen);
            readBytes = inputStream.read(buffer, 0, maxLen);

            if (readBytes > -1) {
                out.write(buffer, 0, readBytes);
                readLen = readLen + readBytes;
            } else {
                break;
            }
        }
        out.flush();
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
        // collected bytes.
        closeQuietly(out);
        return out.toByteArray();
    }

    /**
     * Closes the argument if it is non-null and swallows any IOException.
     */
    public static void closeQuietly(Closeable output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Uses the same fallback as getFilesDirPath, under "qyxy" plus a subfolder named by xyzftp.
     */
    public final static String getQyxyPath(Context context, String xyzftp) {
        String path = null;
        if (isExternalStorageMounted()) {
            final File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                path = dir.getPath() + "/qyxy/"+xyzftp+"/";
            }
        }
        if (path == null) {
            path = context.getFilesDir().getPath() + "/qyxy/"+xyzftp+"/";
        }
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
