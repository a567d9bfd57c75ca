package org.lanvavo.dingwork.mediaaccount.iinterface;

import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;

/**
 * 点击动态的更多菜单中的一项，所选操作记在 mediaContent 的 clicktype 里
 */
public interface IOnPopviewClickListener {
    void onClick(MediaContent mediaContent);
}
