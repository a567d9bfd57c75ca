package com.brirobex.share.linkpreview;

/**
 * Told before a link preview is fetched (onPre) and when it is done (onPos). isNull is true when
 * the page gave nothing to show.
 */
public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
