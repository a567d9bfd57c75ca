/*
 * Callback telling a view whether it is now visible to the user.
 */
package org.lanvavo.dingwork.infostream_business.view;

public interface OnUserVisibleChange {
    void onUserVisibleChange(boolean isVisibleToUser);
}
