/*
 * Adds a "文件" (file) entry to the chat input bar. The picked files are sent as file messages to
 * the conversation the bar belongs to. onClick stores the extension and an application context,
 * then starts FileManagerDingActivity through the extension, so the result comes back to this
 * module. onActivityResult then builds one FileMessage and one Message for each selected file. It
 * sends each one through sendMediaMessage, which uses FileMessageSender and the stored userId.
 * onClick has to run before a result can be handled, because the extension is set only there. With
 * the no-argument constructor, context stays null until the first click.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.HashSet;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rongIM.FileMessageSender;
import org.lanvavo.dingwork.rongIM.activity.FileManagerDingActivity;
import org.lanvavo.dingwork.rongIM.utils.FileInfoEx;

import xtom.frame.util.PreferenceUtil;

/**
 * 聊天输入栏的“文件”：在 FileManagerDingActivity 里选文件，选中的每个文件作为文件消息发出。
 * 文件先由 FileMessageSender 传到文件服务器，再以服务器地址发送。
 */
public class FileInputProviderEx implements IPluginModule {
    /**
     * The request code the file picker is started with.
     */
    private static final int REQUEST_FILE = 25;
    /**
     * Set either by the one-argument constructor or by onClick. sendMediaMessage needs it to read
     * the userId and to build the FileMessageSender.
     */
    private Context context;
    /**
     * Null until the first onClick. It supplies the target id and conversation type for every
     * outgoing message, and while it is null onActivityResult sends nothing.
     */
    private RongExtension extension;

    public FileInputProviderEx() {
    }

    public FileInputProviderEx(Context context) {
        this.context = context;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_file);
    }

    @Override
    public String obtainTitle(Context context) {
        return "文件";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        // Keeping the application context means the stored reference does not hold on to the
        // fragment's activity after it closes.
        this.context = currentFragment.getActivity().getApplicationContext();
        Intent intent = new Intent(currentFragment.getActivity(), FileManagerDingActivity.class);
        // Starting through the extension, with this module as the handler, routes the picker's
        // result to this onActivityResult.
        extension.startActivityForPluginResult(intent, REQUEST_FILE, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is sent when the picker was cancelled, returned no data, or no click has set the
        // extension yet.
        if (resultCode != Activity.RESULT_OK || data == null || extension == null) {
            return;
        }
        // The picker returns a HashSet under "sendSelectedFiles", so files are sent in the set's
        // iteration order, not the order they were picked.
        HashSet<FileInfoEx> files = (HashSet<FileInfoEx>) data.getSerializableExtra("sendSelectedFiles");
        if (files == null) {
            return;
        }
        for (FileInfoEx file : files) {
            FileMessage fileMessage = FileMessage.obtain(Uri.fromFile(new File(file.getFilePath())));
            if (fileMessage == null) {
                // A file with no FileMessage is skipped, and the remaining files are still sent.
                continue;
            }
            Message message = Message.obtain(extension.getTargetId(), extension.getConversationType(), fileMessage);
            sendMediaMessage(message, null, null);
        }
    }

    /**
     * Sends a file that already lies in the cloud disk (objectKey): the message carries the
     * file's address, so nothing is uploaded.
     */
    public void setMediaMessageForDisk(String objectKey, Message message) {
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
    }

    /** Uploads the message's file and sends the message, as the current user. */
    public void sendMediaMessage(Message message, String pushContent, String pushData) {
        // The sender acts as the user stored under the "userId" preference key.
        String userId = PreferenceUtil.getString2(context, "userId");
        new FileMessageSender(context, userId).sendMediaMessage(message, pushContent, pushData);
    }
}
