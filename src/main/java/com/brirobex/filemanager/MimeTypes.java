package com.brirobex.filemanager;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a file, taken from the extension of its name or path, for handing the file to
 * another app. Unknown extensions give any type ("*" + "/" + "*").
 */
public class MimeTypes {

    public static String getMimeType(String fileName) {
        String extension = FileUtils2.getExtension(fileName);
        String type = null;
        if (extension.length() > 1) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.ROOT));
        }
        return type == null ? "*/*" : type;
    }
}
