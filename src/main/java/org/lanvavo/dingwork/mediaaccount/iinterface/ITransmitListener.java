/*
 * Two callbacks: onClick forwards the post itself, and onClickShareLink forwards a link with its
 * URL, title and image URL.
 */
package org.lanvavo.dingwork.mediaaccount.iinterface;

import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;

/**
 * 点击动态的转发按钮：转发动态，或转发动态里分享的链接
 */
public interface ITransmitListener {
    void onClick(MediaContent mediaContent);

    void onClickShareLink(String shareLinkUrl, String title, String imageUrl);
}
