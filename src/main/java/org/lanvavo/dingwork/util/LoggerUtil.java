/*
 * Appends text entries to Logger/logger.txt in the app's internal files folder and also writes
 * each one to logcat as a warning. One lazily created instance holds the application context, and
 * each save opens the file, appends, and closes it again. Any error during writing is silently
 * dropped.
 */
package org.lanvavo.dingwork.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LoggerUtil {

    private Context mContext;
    private static volatile LoggerUtil sInstance;

    public static LoggerUtil getInstance(Context context){
        if (null == sInstance) {
            synchronized (LoggerUtil.class) {
                if (null == sInstance) {
                    // The volatile field and the second null check inside the lock ensure that
                    // only one instance is built when several threads call this at once.
                    sInstance = new LoggerUtil(context);
                }
            }
        }
        return sInstance;
    }
    private LoggerUtil(Context context){
        // Holds the application context so the long-lived instance does not keep the caller's
        // activity alive.
        mContext = context.getApplicationContext();
    }

    public void save(String crashReport){
        saveIn(crashReport);
    }

    private void saveIn(String crashReport) {
        String path = getLoggerFileDir(mContext);
        Log.w("LoggerUtil", "log=" + crashReport);
        String logLocalContent = crashReport + "\n";
        try {
            File fp = new File(path,("logger.txt"));
            if (!fp.exists()) {
                fp.createNewFile();
            }
            // The directory path ends with "/", so this names the same file as fp; the true flag
            // appends instead of overwriting.
            FileOutputStream outStream = new FileOutputStream(path + ("logger.txt"), true);
            try {
                // getBytes uses the platform's default charset.
                outStream.write(logLocalContent.getBytes());
                outStream.flush();
            } finally {
                outStream.close();
            }
        } catch (Exception e) {
        }
    }

    private final String getLoggerFileDir(Context context) {
        // Creates the folder on every call if it is missing, and ignores the result of mkdirs.
        String loggerDir = context.getFilesDir().getPath() + "/Logger/";
        File file = new File(loggerDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return loggerDir;
    }
}
