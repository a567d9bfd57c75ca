/*
 * Prepares an output Uri for image cropping by inserting a MediaStore entry that points at a new
 * JPEG under the public Pictures directory. The Uri is kept in a static field for the crop step.
 * getCropFile turns such a Uri back into a File by reading the path stored in its DATA column.
 */
package org.lanvavo.dingwork.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import xtom.frame.util.ParamUtil;

public class CropImgFor11Util {
    /**
     * Overwritten by each getCropUriFor11 call. It holds whatever insert returned, which may be
     * null.
     */
    public static Uri crop_uri;

    public static void getCropUriFor11(Context context) {
        // 裁剪图片的文件名及路径
        String PHOTO_FILE_NAME = ParamUtil.getFileName() + "_CROP.jpg";
        // The file name is ParamUtil's generated name with _CROP.jpg appended. Its absolute path
        // is stored as the entry's DATA column.
        File photo_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + PHOTO_FILE_NAME);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo_file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, PHOTO_FILE_NAME);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        crop_uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static File getCropFile(Context context, Uri uri) {
        File photo_file = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        // Returns null when the query finds no row for the Uri.
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String img_path = cursor.getString(column_index);
            cursor.close();
            photo_file = new File(img_path);
        }
        return photo_file;
    }
}
