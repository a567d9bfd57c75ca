/*
 * Two callbacks: onClick for a forwarded post, and onClickLink with a shared link's URL and title.
 */
package org.lanvavo.dingwork.mediaaccount.iinterface;

import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;

/**
 * 点击转发动态里被转发的内容区域：原动态，或分享的链接
 */
public interface ITransmitAreaClickListener {
    void onClick(MediaContent mediaContent);

    void onClickLink(String linkUrl, String title);
}
