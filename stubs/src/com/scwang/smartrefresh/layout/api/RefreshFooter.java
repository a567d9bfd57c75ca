// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/**
 * The view below the content, shown while pulled up and loading more.
 */
public interface RefreshFooter extends RefreshInternal {
}
