/*
 * Base plugin for the chat extension panel that adapts the kit's plugin interface to two
 * overridable hooks, obtainPluginDrawable and obtainPluginTitle, both defaulting to null. onClick
 * records the hosting activity, conversation type and target id. Subclasses call super.onClick
 * first, so these fields are set before they use them. getSessionTitle and getSenderTitle read
 * those fields to name the conversation, so they only give meaningful results after a click or an
 * explicit setContext.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import xtom.frame.util.PreferenceUtil;

public class ProviderFromIPluginModule implements IPluginModule {

    protected Context context;
    protected Conversation.ConversationType conversationType;
    protected String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return obtainPluginDrawable(context);
    }

    @Override
    public String obtainTitle(Context context) {
        // String.valueOf turns a null title from the default hook into the text "null", not a null
        // reference.
        return String.valueOf(obtainPluginTitle(context));
    }

    protected Drawable obtainPluginDrawable(Context context) {
        return null;
    }

    public CharSequence obtainPluginTitle(Context context) {
        return null;
    }

    @Override
    public void onClick(Fragment fragment, RongExtension extension) {
        // Stored as the activity hosting the fragment, which subclasses then use to build intents.
        this.context = fragment.getActivity();
        this.conversationType = extension.getConversationType();
        this.targetId = extension.getTargetId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getSessionTitle() {
        String chatTitle = "";
        // Group chats use the cached group name, left empty when the cache has none. Private chats
        // read a stored preference value. Any other conversation type returns an empty string.
        if (conversationType == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            if (group != null)
                chatTitle = group.getName();
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            chatTitle = PreferenceUtil.getString2(context, "privateChatName");
        }

        return chatTitle;
    }

    public String getSenderTitle() {
        String senderTitle = "";

        if (conversationType == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);

            if (group != null)
                senderTitle = group.getName();
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            // For private chats the name is the current user's own, not the peer's.
            UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
            senderTitle = userInfo.getName();
        }

        return senderTitle;
    }

}
