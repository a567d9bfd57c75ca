/*
 * Callback for a tap on a like button, handed both the tapped view and its MediaContent.
 */
package org.lanvavo.dingwork.mediaaccount.iinterface;

import android.view.View;

import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;

/**
 * 点击动态的点赞按钮
 */
public interface IOnLikeButtonClickListener {
    void onClick(View view, MediaContent mediaContent);
}
