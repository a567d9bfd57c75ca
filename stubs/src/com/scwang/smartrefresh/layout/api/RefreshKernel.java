// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/**
 * Handed to a header or footer when it is put in a SmartRefreshLayout.
 */
public interface RefreshKernel {
}
