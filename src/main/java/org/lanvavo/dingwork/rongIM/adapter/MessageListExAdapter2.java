/*
 * Subclasses the SDK MessageListAdapter without overrides, only forwarding the context to its
 * constructor.
 */
package org.lanvavo.dingwork.rongIM.adapter;

import android.content.Context;

import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * 聊天页的消息列表（ConversationExFragment 用它替换 SDK 的列表，并设置重发、回执的处理）
 */
public class MessageListExAdapter2 extends MessageListAdapter {

    public MessageListExAdapter2(Context context) {
        super(context);
    }
}
