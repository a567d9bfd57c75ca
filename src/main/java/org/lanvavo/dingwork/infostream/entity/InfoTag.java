/*
 * A sectioned-list item that is either a header row or a content row. A header row is built from a
 * header string plus a history flag. A content row wraps a TagContent holding one text string.
 * Only the header constructor sets the flag, so content rows leave it false.
 */
package org.lanvavo.dingwork.infostream.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class InfoTag extends SectionEntity<InfoTag.TagContent> {


    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    private boolean isHistory;

    public InfoTag(boolean isHeader, String header, boolean isHistory) {
        super(isHeader, header);
        this.isHistory = isHistory;
    }

    public InfoTag(TagContent t) {
        super(t);
    }

    public static class TagContent{
        private String text;

        public TagContent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
