/*
 * Catches any uncaught exception in the process, records it and then ends the app. init must be
 * called once to install the singleton as the default handler and give it a Context. On a crash it
 * puts version and device fields into infos and appends a timestamped report with the cause chain
 * to crash_log.txt under the app's files directory. It uploads that text unless in debug mode,
 * reports the error to Umeng, shows a toast for five seconds, finishes the registered activities
 * and kills the process.
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import xtom.frame.ActivityRegistry;
import xtom.frame.FrameConstants;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
	
  public static String TAG = "AppCrashHandler";
  private String logPath;
  private Context mContext;
  /**
   * Shared by collectDeviceInfo and saveCrashInfoFile; repeated puts overwrite keys, and HashMap
   * iteration gives the report lines no fixed order.
   */
  private Map<String, String> infos = new HashMap<String, String>();

  private AppCrashHandler() {

  }

  /**
   * Eager singleton, created when the class loads.
   */
  private static AppCrashHandler mInstance = new AppCrashHandler();

  public static AppCrashHandler getInstance() {
      return mInstance;
  }

  public void init(Context stx) {
      // Keeps the application context so the handler does not hold an Activity; mContext stays
      // null until init runs.
      mContext = stx.getApplicationContext();
      Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    // Device info must be collected first, because the saved report is built from infos.
    collectDeviceInfo(mContext);
    String error_tip = saveCrashInfoFile(throwable);
    uploadExceptionToServer(error_tip);
    MobclickAgent.reportError(this.mContext, throwable);
    Log.e("AppCrashHandler: ", throwable.getMessage()  + "\n" + throwable);
    // A Toast needs a Looper, so a fresh thread prepares its own and loops to show the message
    // while the crashing thread waits.
    new Thread() {
          public void run() {
              Looper.prepare();
              Toast.makeText(mContext, "很抱歉，应用程序出错啦，即将关闭！", Toast.LENGTH_LONG).show();
              Looper.loop();
          }
      }.start();
      // Holds the crashing thread for five seconds so the toast can appear before the process is
      // killed.
      try {
          Thread.sleep(5000);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
      ActivityRegistry.finishAll();
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
  }

  public void collectDeviceInfo(Context ctx) {
    String versionName = "1.0.0";
    try {
        // Falls back to 1.0.0 if the package lookup fails.
        versionName = ParamUtil.getVersionName(mContext);
    } catch (PackageManager.NameNotFoundException e) {
    }
      infos.put("versionName", versionName);
    infos.put("MANUFACTURER", Build.MANUFACTURER);
    infos.put("MODEL", Build.MODEL);
    infos.put("Android_Version", String.valueOf(Build.VERSION.SDK_INT));
  }

  private String saveCrashInfoFile(Throwable ex) {
    StringBuffer sb = new StringBuffer();
    try {
        String userId = PreferenceUtil.getString2(mContext, "userId");
        // uid is added only when a user id is stored.
        if (!TextUtils.isEmpty(userId))
            infos.put("uid", userId);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        sb.append(date + "\n");
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain to its end, printing each cause's trace after the main one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.flush();
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String log_txt = sb.toString();
        writeFile(log_txt);
        return log_txt;
    } catch (Exception e) {
        Log.e(TAG, "an error occured while writing file...", e);
        sb.append("an error occured while writing file...\r\n");
    }
    // Any failure yields null, which uploadExceptionToServer treats as nothing to send.
    return null;
  }

  private void writeFile(String sb) throws Exception {
      String fileName = "crash_log.txt";
      String path = getCrashFileDir(mContext);
      File dirFile = new File(path, fileName);
      if (!dirFile.exists()) {
          dirFile.createNewFile();
      }
      // The directory path ends with a slash, so concatenation names the same file as dirFile;
      // true opens it in append mode, so successive crashes build up in one file.
      FileOutputStream fos = new FileOutputStream(path + fileName, true);
      fos.write(sb.getBytes());
      fos.flush();
      fos.close();
  }

  /**
   * 获取Crash文件路径
   *
   * @param context
   * @return Crash文件目录
   */
  public static final String getCrashFileDir(Context context) {
      String compositePath = context.getFilesDir().getPath();
      // For a files directory of /x/files the result is /x/files/Crash/, created on first use.
      String crashFileDir = compositePath + "/Crash/";
      File crashFile = new File(crashFileDir);
      if (!crashFile.exists()) {
          crashFile.mkdirs();
      }
      return crashFileDir;
  }

  private void uploadExceptionToServer(String error_txt2) {
      Log.e("AppCrashHandler", "uploadExceptionToServer error = " + error_txt2);
      if (error_txt2 == null)
          return;
      if (error_txt2.length() == 0)
          return;
      // Uploads only when not in debug mode; the cast requires the application class to be
      // DingdingApplication.
      if (!FrameConstants.DEBUG) {
          ((DingdingApplication) mContext).upload_logErr(error_txt2);
      }
  }
}
