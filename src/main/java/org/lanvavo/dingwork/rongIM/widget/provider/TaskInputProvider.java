/*
 * Adds a task plugin to the chat input extension: it supplies an icon and a title, and on click
 * opens SendTaskActivityNew prefilled for the current conversation. Private chats pass the target
 * user's id, session title and cached avatar. Group chats pass a Group entity plus id, name and
 * avatar. Other conversation types pass only chat type 0 and the target id.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SendTaskActivityNew;

public class TaskInputProvider extends ProviderFromIPluginModule {

    private int REQUEST_TASK = 20;

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_task);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.string_task);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = new Intent(context, SendTaskActivityNew.class);
        Conversation.ConversationType type = extension.getConversationType();
        // chat_type stays 0 unless the conversation is private (1) or a group (2); the "entry"
        // extra is set only in those two branches, "7" for private and "8" for group.
        int chatType = 0;
        if (type.equals(Conversation.ConversationType.PRIVATE)) {
            chatType = 1;
            String userId = extension.getTargetId();
            String username = getSessionTitle();

            // The avatar comes from the target user's cached info.
            UserInfo targetUserInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
            // An uncached user or one without a portrait yields an empty avatar string rather than
            // null, so the avatar extra is always a string.
            Uri uri = targetUserInfo != null ? targetUserInfo.getPortraitUri() : null;
            String avatarUri = "";
            if (uri != null) {
                avatarUri = uri.toString();
            }


            intent.putExtra("forresult", true);
            intent.putExtra("sendtota", true);
            intent.putExtra("sendtouserid", userId);
            intent.putExtra("sendtousername", username);
            intent.putExtra("sendtouseravatar", avatarUri);
            intent.putExtra("entry", "7");

        } else if (extension.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            chatType = 2;
            String groupId = extension.getTargetId();
            String groupname = getSessionTitle();

            // Group info also comes from the local cache; a missing group or portrait leaves
            // groupavatar empty.
            Group group = RongUserInfoManager.getInstance()
                    .getGroupInfo(groupId);
            String groupavatar = "";
            if (group != null) {
                Uri uri = group.getPortraitUri();
                if (uri != null) {
                    groupavatar = uri.toString();
                }
            }
            // Only id, name and avatar are filled in the Group entity; all its other fields are
            // null.
            intent.putExtra("sendgroupinfo", new org.lanvavo.dingwork.entity.Group(groupId, groupname, null, null,
                    groupavatar, null, null, null, null, null, null)
            );

            intent.putExtra("forresult", true);
            intent.putExtra("sendtogroup", true);
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", groupname);
            intent.putExtra("groupavatar", groupavatar);
            intent.putExtra("entry", "8");
        }
        intent.putExtra("chat_type", chatType);
        intent.putExtra("chat_targetId", extension.getTargetId());
        // The new-task flag lets the activity start from the inherited context even when that
        // context is not an Activity. No result is routed back, and onActivityResult does nothing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
