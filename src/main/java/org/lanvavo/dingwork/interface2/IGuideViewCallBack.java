/*
 * Callback with a single no-argument method that implementers use to show a view.
 */
package org.lanvavo.dingwork.interface2;

public interface IGuideViewCallBack {
    void showGuideView();
}
