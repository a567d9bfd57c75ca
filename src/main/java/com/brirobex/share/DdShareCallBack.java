package com.brirobex.share;

/**
 * Told when a share started through DdShareManager has been sent as a chat message.
 */
public interface DdShareCallBack {
    void onSendMessage();
}
