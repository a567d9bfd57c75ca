/*
 * Renders file messages in a chat list: newView inflates the item layout and caches its subviews
 * in a ViewHolder stored as the view's tag, and bindView reads that tag back to fill in the name,
 * size, type icon and a status line. For sent messages the progress bar and status follow the
 * upload progress and sent status, with a stored preference flag consulted when progress is zero.
 * For received messages the status says whether the file exists on the device, checking the
 * message's local path first and then a path saved in preferences. A click opens a file detail
 * screen with the file's paths and metadata, and a long press offers delete and, within the
 * configured window, recall.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.filemanager.activity.DdFileInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;

import java.io.File;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;

import xtom.frame.util.PreferenceUtil;

/**
 * Registers this provider for FileMessage content, with read state shown and the framework's own
 * progress display turned off, since bindView drives its own progress bar.
 */
@ProviderTag(messageContent = FileMessage.class, showReadState = true, showProgress=false)
public class FileMessageProviderEx extends IContainerItemProvider.MessageProvider<FileMessage> {

    /**
     * Caches the subviews found once in newView so that bindView can reuse them without repeated
     * lookups.
     */
    class ViewHolder {
        TextView fileName;
        TextView fileSize;
        ImageView fileTypeImage;
        ProgressBar fileUploadProgress;
        TextView filestatus;
    }

    /**
     * Overwritten on every bindView call, so it refers only to the view bound most recently.
     */
    private ViewHolder holder;

    private static final String TAG = "FileMessageProviderEx";

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so the layout is not attached here; the caller adds the
        // returned view to the list.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_file_message_ex, null);
        ViewHolder holder = new ViewHolder();
        holder.fileTypeImage = (ImageView) view.findViewById(R.id.rc_msg_iv_file_type_image);
        holder.fileName = (TextView) view.findViewById(R.id.rc_msg_tv_file_name);
        holder.fileSize = (TextView) view.findViewById(R.id.rc_msg_tv_file_size);
        holder.filestatus = (TextView) view.findViewById(R.id.filestatus);
        holder.fileUploadProgress = (ProgressBar) view.findViewById(R.id.rc_msg_pb_file_upload_progress);
        // bindView depends on this tag being a ViewHolder and casts it without a check.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, FileMessage content, UIMessage message) {
        this.holder = (ViewHolder) v.getTag();
        boolean fileExists=false;
        boolean sending = false;
        // Direction decides both the bubble background and which status branch runs below.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            sending = true;
            v.setBackgroundResource(R.drawable.chatto_expand);
        } else {
            v.setBackgroundResource(R.drawable.chatfrom_expand);
        }
        holder.fileName.setText(content.getName());
        long fileSize = content.getSize();
        holder.fileSize.setText(FileTypeUtils.formatFileSize(fileSize));

        // Sent messages load picture thumbnails from their local path as-is, while received ones
        // get a file scheme prefix.
        selectImgeFile(holder.fileTypeImage, content.getName(),content,sending);

        Message.SentStatus msgstatus = message.getSentStatus();

        Log.w(TAG, "msgstatus =" + msgstatus + ", progress = " + message.getProgress());

        if (sending) {
            int progress = message.getProgress();
            boolean uploading = false;
            // Progress 1 to 99 means uploading. The else branch can only be reached at exactly 0,
            // where a preference flag keyed by message id decides. Negative values or 100 and
            // above mean not uploading.
            if(progress>0 && progress<100){
                uploading = true;
            }else if(progress>=0 && progress<100){
                boolean flag = PreferenceUtil.getBoolean2(v.getContext(), "uploading_" + message.getMessageId());
                if (flag) {
                    uploading = true;
                }else{
                    uploading = false;
                }
            }
            // While uploading, the status text is cleared so it does not compete with the visible
            // bar.
            if (uploading) {
                holder.fileUploadProgress.setVisibility(View.VISIBLE);
                holder.fileUploadProgress.setProgress(message.getProgress());
            } else {
                holder.fileUploadProgress.setVisibility(View.GONE);
            }
            if(uploading){
                holder.filestatus.setText("");
            } else {
                // READ and SENT show the same sent label; any other status, such as FAILED, leaves
                // the text blank.
                if (msgstatus.equals(Message.SentStatus.READ)) {
                    holder.filestatus.setText("已发送");
                } else if (msgstatus.equals(Message.SentStatus.SENT)) {
                    holder.filestatus.setText("已发送");
                } else {
                    holder.filestatus.setText("");
                }
            }
        }else{
            holder.fileUploadProgress.setVisibility(View.GONE);
            // The content is read again from the message and type-checked, so a non-file message
            // here simply counts as not downloaded.
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) messageContent;
                if(fileMessage.getLocalPath()!=null) {
                    File localFile = new File(fileMessage.getLocalPath().getPath());
                    fileExists = localFile.exists();
                }
            }
            if (!fileExists) {
                // fall back to the path stored for this message after a download
                String key = "Rong_File_msg_"+message.getMessageId()+"_UID_"+message.getUId();
                // The key combines message id and UId, so each message has its own entry. An empty
                // or missing value, or a path whose file has been deleted, leaves fileExists
                // false.
                String filePath = PreferenceUtil.getString2(v.getContext(),key);
                if(!TextUtils.isEmpty(filePath) && new File(Uri.parse(filePath).getPath()).exists())
                {
                    // Records the found path on content, so later reads of this content's local
                    // path can use the downloaded file.
                    content.setLocalPath(Uri.parse(filePath));
                    fileExists = true;
                }
            }

            if(fileExists){
                holder.filestatus.setText("已下载");
            }else{
                holder.filestatus.setText("未下载");
            }
        }

    }

    /**
     * Only picture files get a thumbnail. Every other type shows the static icon chosen from the
     * filename.
     */
    private void selectImgeFile(final ImageView v, String filename,FileMessage fm,boolean send) {
        final int resID = FileUtils.fileTypeImageId(filename);
        if (resID == R.drawable.rc_file_icon_picture) {
            // A local path takes priority; the remote URL is used only when no local path is set.
            if (fm.getLocalPath()!=null) {
                String imageUri = (send?"":"file://") + fm.getLocalPath().toString();
                ImageViewAware aware2 = new ImageViewAware(v);
                // The 50 by 50 target size keeps the decoded bitmap at thumbnail scale instead of
                // full resolution.
                ImageLoader.getInstance().displayImage(imageUri, aware2,null,new ImageSize(50,50),new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String uri, View v) {
                    }

                    @Override
                    public void onLoadingComplete(String uri, View v, Bitmap bmp) {
                    }

                    // On a failed load, the view falls back to the generic picture icon rather
                    // than staying blank.
                    @Override
                    public void onLoadingFailed(String uri, View v, FailReason fr) {
                        ((ImageView)v).setImageResource(resID);
                    }

                    @Override
                    public void onLoadingStarted(String uri, View v) {
                    }

                },null);
            }else{
                // Remote thumbnails are cached on disk but not in memory.
                DisplayImageOptions doption = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .build();
                // A style query parameter is appended to the file URL so the server returns a
                // processed image rather than the original file.
                ImageLoader.getInstance().displayImage(fm.getFileUrl() + "?x-oss-process=style/workgroup_file",v,doption,new ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String uri, View v) {
                    }

                    @Override
                    public void onLoadingComplete(String uri, View v, Bitmap bmp) {
                    }

                    @Override
                    public void onLoadingFailed(String uri, View v, FailReason fr) {
                        ((ImageView)v).setImageResource(resID);
                    }

                    @Override
                    public void onLoadingStarted(String uri, View v) {
                    }
                });
            }
        } else {
            v.setImageResource(resID);
        }

    }

    @Override
    public Spannable getContentSummary(FileMessage data) {

        StringBuilder sb = new StringBuilder();
        String filename = data.getName();
        // Summary is the localized file label, a space, then the file name; a null name is
        // appended as the text null by StringBuilder.
        sb.append(RongContext.getInstance().getString(R.string.rc_message_content_file)).append(" ").append(filename);
        return new SpannableString(sb);
    }

    @Override
    public void onItemClick(View view, int i, FileMessage content, UIMessage message) {

        Intent intent = new Intent(view.getContext(), DdFileInfoActivity.class);
        // Local and web paths are sent only when present, so the detail screen has to cope with
        // either one missing.
        if (content.getLocalPath() != null) {
            intent.putExtra("local_path", content.getLocalPath().getPath());
        }
        if (content.getMediaUrl() != null) {
            intent.putExtra("web_path", content.getMediaUrl().toString());
        }
        intent.putExtra("file_size", content.getSize());
        intent.putExtra("file_name", content.getName());
        // The current user's id is read from preferences under the userId key and passed along
        // with the whole message.
        intent.putExtra("myuid",PreferenceUtil.getString2(view.getContext(),"userId"));
        intent.putExtra("message",message.getMessage());
        intent.putExtra("need_complete_broadcast", true);
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, FileMessage content, final UIMessage message) {
        // name stays null when there is no sender id or no cached user info, and the dialog is
        // then built with a null title.
        String name = null;
        if (message.getSenderUserId() != null) {
            UserInfo info = message.getUserInfo();
            if (info == null) {
                info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            }
            if (info != null) {
                name = info.getName();
            }
        }

        String[] items;

        // The delta time is subtracted from the device clock so the recall window can be compared
        // with the message's sent time.
        final long deltaTime = RongIM.getInstance().getDeltaTime();
        long normalTime = System.currentTimeMillis() - deltaTime;
        boolean canRecall = false;
        int recallTime = -1;
        // Despite its name, isMessageValid is true for SENDING or FAILED messages, so only
        // messages in neither state may be recalled.
        boolean isMessageValid = message.getSentStatus().equals(Message.SentStatus.SENDING) || message.getSentStatus().equals(Message.SentStatus.FAILED);
        boolean isAllowRecall = !isMessageValid;

        // If either resource is missing, canRecall stays false and recallTime stays -1, so no
        // recall item is offered.
        try {
            canRecall = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
            recallTime = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
        } catch (Resources.NotFoundException e) {
            RLog.e(TAG, "rc_message_recall_interval not configure in rc_config.xml");
            e.printStackTrace();
        }

        // A message still sending below 100 percent gets no menu at all.
        if (message.getSentStatus().equals(Message.SentStatus.SENDING) && message.getProgress()<100) {
            return;
        }else{
            // recallTime is in seconds and the window is in milliseconds. For example, 120 gives
            // 120000 ms, so a message sent 90 seconds ago by the current user can be recalled.
            if (isAllowRecall && canRecall && (normalTime - message.getSentTime()) <= recallTime * 1000 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
                items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete), view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall)};
            } else
                items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
            // The dialog is shown through the view's context as a FragmentActivity, so the list
            // must be hosted by one.
            ArraysDialogFragment.newInstance(name, items).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                @Override
                public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                    // which is the index into items: 0 is always delete, and 1 exists only when
                    // recall was added.
                    if (which == 0) {
                        // Cancels any send still pending for this message before deleting it
                        // locally, with no callback for the result.
                        SendImageManager.getInstance().cancelSendingImage(message.getConversationType(), message.getTargetId(), message.getMessageId());
                        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
                    } else if (which == 1) {
                        // Recall is passed the underlying Message rather than the UIMessage
                        // wrapper.
                        RongIM.getInstance().recallMessage(message.getMessage());
                    }
                }
            }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
        }
    }

}
