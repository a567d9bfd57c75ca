/*
 * One callback, handed the MediaContent whose comment button was tapped.
 */
package org.lanvavo.dingwork.mediaaccount.iinterface;

import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;

/**
 * 点击动态的评论按钮
 */
public interface ICommentClickListener {
    void onClick(MediaContent mediaContent);
}
