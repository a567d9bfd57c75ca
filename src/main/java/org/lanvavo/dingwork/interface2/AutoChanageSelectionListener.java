/*
 * Callback with one method that receives a position, two views and a count.
 */
package org.lanvavo.dingwork.interface2;

import android.view.View;

public interface AutoChanageSelectionListener {
    void autoChange(int position, View currentView, View lastView, int count);
}
