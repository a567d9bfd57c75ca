/*
 * Callback with a single no-argument method signalling that showing has finished.
 */
package org.lanvavo.dingwork.interface2;

public interface IGuideViewShowListener {
    void finishShow();
}
