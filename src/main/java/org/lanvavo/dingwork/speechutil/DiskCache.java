/*
 * A disk cache of byte arrays in the app's cache directory under "h5cache". open must be called
 * before use; until then, get returns null and put does nothing. Each key is stored in a file
 * named by the MD5 hex of the key, so a key containing slashes, such as a file path, still maps to
 * one flat file name. Every method is synchronized on the single instance, so reads and writes do
 * not interleave.
 */
package org.lanvavo.dingwork.speechutil;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import xtom.frame.util.FileUtil;

/**
 * 网页用到的本地图片缩略图的磁盘缓存（应用缓存目录下的 h5cache），按键的 MD5 存取字节
 */
public class DiskCache {
    private static DiskCache instance;
    private File dir;

    public static synchronized DiskCache getInstance() {
        if (instance == null) {
            instance = new DiskCache();
        }
        return instance;
    }

    public synchronized void open(Context context) {
        // Only the first call sets the directory; later calls with other contexts change nothing.
        if (dir == null) {
            dir = new File(context.getCacheDir(), "h5cache");
            dir.mkdirs();
        }
    }

    /** 缓存的字节，没有（或尚未 open）时为 null */
    public synchronized byte[] get(String key) {
        if (dir == null) {
            return null;
        }
        File file = new File(dir, md5(key));
        if (!file.exists()) {
            return null;
        }
        // The array is sized to the file length. A read may return fewer bytes than requested, so
        // the loop continues until the array is full or the stream ends.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] data) {
        if (dir == null) {
            return;
        }
        File file = new File(dir, md5(key));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            FileUtil.closeQuietly(out);
            // A failed write deletes the partly written file, so a later get does not return
            // truncated bytes.
            file.delete();
        }
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // The digest is read as a positive number and zero-padded to 32 hex digits. A digest
            // starting with a zero byte still gives a full-length name, such as "0a…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the name falls back to the decimal hashCode, which can be
            // negative (for example "-123"). UnsupportedEncodingException is an IOException, which
            // is why the second catch handles the encoding failure the same way.
            return String.valueOf(key.hashCode());
        } catch (IOException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
