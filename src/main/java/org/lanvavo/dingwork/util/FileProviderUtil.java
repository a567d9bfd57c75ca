/*
 * Turns a file path into a string another app can open. It returns null if the file does not exist
 * and the plain path below Android 9. Otherwise it returns a FileProvider content Uri with read
 * permission granted to one fixed package.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtil {
    public static String getFileUri(Context context, String path) {
        File file = new File(path);
        if(!file.exists()){
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return path;
        }
        // The authority must match a provider declared in the manifest, or getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(context,"org.lanvavo.dingwork.fileprovider",file);
        context.grantUriPermission("com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return imageUri.toString();
    }
}
