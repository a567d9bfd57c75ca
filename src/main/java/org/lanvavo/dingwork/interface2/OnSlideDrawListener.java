/*
 * Callback with two methods, one passing a WorkReply, one an ended flag.
 */
package org.lanvavo.dingwork.interface2;

import org.lanvavo.dingwork.entity.WorkReply;

public interface OnSlideDrawListener {
    void addworkreply(WorkReply reply);

    void onScrollEnded(boolean ended);
}
