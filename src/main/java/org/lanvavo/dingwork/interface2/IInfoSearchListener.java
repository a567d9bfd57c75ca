/*
 * Callback that receives a keyword, a page number and a refresh flag.
 */
package org.lanvavo.dingwork.interface2;

public interface IInfoSearchListener {
    void doSearch(String keyword, int page, boolean refresh);
}
