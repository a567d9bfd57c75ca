/*
 * Converts a chat FileMessage into the plain strings and size that
 * FileTransferManager.openFileInfo takes, tagged with the current user's id, all within onCreate.
 */
package org.lanvavo.dingwork.rongIM.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brirobex.filemanager.FileTransferManager;

import io.rong.message.FileMessage;

import org.lanvavo.dingwork.DingdingApplication;

/**
 * 文件消息（或审批附件）的详情：取出 "FileMessage" 的文件地址、本地路径、名称和大小，交给文件详情页
 * （下载、打开），自己随即关闭。
 */
public class FileInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileMessage fileMessage = getIntent().getParcelableExtra("FileMessage");
        if (fileMessage != null) {
            // Either Uri can be null, so each is converted only when present and a null is passed
            // through unchanged.
            String webPath = fileMessage.getFileUrl() == null ? null : fileMessage.getFileUrl().toString();
            String localPath = fileMessage.getLocalPath() == null ? null : fileMessage.getLocalPath().getPath();
            FileTransferManager.openFileInfo(this, webPath, localPath, fileMessage.getName(), fileMessage.getSize(),
                    null, DingdingApplication.getInstance().getCurrentUser().getId());
        }
        // Runs whether or not the extra was present, so a missing FileMessage just closes the
        // activity.
        finish();
    }
}
