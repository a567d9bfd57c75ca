/*
 * Row model for a multi-type list adapter: the type given at construction selects a head row
 * carrying a SchoolCourseInfo or an item row carrying a SchoolCourseComment.
 */
package org.lanvavo.dingwork.qyxy;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SchoolPlayerItem implements MultiItemEntity {

    public static final int HEAD = 1;
    public static final int ITEM = 2;
    /**
     * Defaults to 0, matching neither HEAD nor ITEM, but the only constructor always sets it.
     */
    private int itemType = 0;
    private SchoolCourseInfo headInfo;
    private SchoolCourseComment commentInfo;

    public SchoolPlayerItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public SchoolCourseInfo getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(SchoolCourseInfo headInfo) {
        this.headInfo = headInfo;
    }

    public SchoolCourseComment getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(SchoolCourseComment commentInfo) {
        this.commentInfo = commentInfo;
    }

}
