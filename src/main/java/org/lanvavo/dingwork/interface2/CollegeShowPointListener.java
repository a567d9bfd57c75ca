/*
 * Callback with a single no-argument method, doCheck, for implementers to act on.
 */
package org.lanvavo.dingwork.interface2;

public interface CollegeShowPointListener {
    void doCheck();
}
