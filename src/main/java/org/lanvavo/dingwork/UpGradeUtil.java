/*
 * Shows an update dialog for the latest version held by DingdingApplication. If that version was
 * already downloaded and its file still exists, an install dialog (alert3) is shown. Otherwise a
 * download prompt (alert2) is shown. State is kept in the preferences "loadversion",
 * "loadnewversionpath", "saveappdir" and "saveappname".
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.lanvavo.dingwork.entity.SysInitInfo;

import xtom.frame.util.PreferenceUtil;

public class UpGradeUtil {

    private Context mContext;

    /**
     * The first context passed to getInstance is kept, and contexts passed on later calls are
     * ignored.
     */
    public static UpGradeUtil instance;

    public static UpGradeUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UpGradeUtil(context);
        }
        return instance;
    }

    public UpGradeUtil(Context context) {
        this.mContext = context;
    }

    public void update() {
        UpGrade upgrade = new UpGrade(mContext);
        SysInitInfo sysinfo = getSysInitInfo();
        final String version =sysinfo.getSys_last_version();
        String lastloadversion = PreferenceUtil.getString2(mContext, "loadversion");//上次下载过的版本
        // If both the stored and latest versions are "2.3.0" and the file at loadnewversionpath
        // exists, the install dialog is shown and the method returns.
        if (version.equals(lastloadversion)) {//已经下载过了该安装包
            String filepath = PreferenceUtil.getString2(mContext, "loadnewversionpath");
            File file = new File(filepath);
            if (file.exists()) {
                upgrade.alert3(installisener, cancellisener, getSysInitInfo().getupdate_log(),
                        sysinfo.getpackage_filesize(), sysinfo.getandroid_update_url());//安装包已经下载完成，弹窗可以安装
                return;
            } else {//包丢了，所以要再给下载一遍
                //清空已下载apk的记录 便于下次进app检测
                PreferenceUtil.putString2(mContext, "loadversion", "1.0.0");
            }
        }
        upgrade.alert2(cancellisener, sysinfo.getupdate_log(),
                sysinfo.getpackage_filesize(), sysinfo.getandroid_update_url(), version);//弹出更新提示
    }

    private DialogInterface.OnClickListener cancellisener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            //start install
            String saveappdir = PreferenceUtil.getString2(mContext, "saveappdir");
            String saveappname = PreferenceUtil.getString2(mContext, "saveappname");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file Uri with the package-archive MIME type goes to the system installer, and
            // NEW_TASK is set because mContext is not assumed to be an activity.
            intent.setDataAndType(Uri.fromFile(new File(saveappdir, saveappname)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    private SysInitInfo getSysInitInfo() {
        DingdingApplication application = (DingdingApplication) mContext.getApplicationContext();
        return application.getSysInitInfo();
    }

}
