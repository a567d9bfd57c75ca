/*
 * Callback with a single no-argument method, onBack, that implementers handle.
 */
package org.lanvavo.dingwork.interface2;

public interface SearchBackListener {
    void onBack();
}
