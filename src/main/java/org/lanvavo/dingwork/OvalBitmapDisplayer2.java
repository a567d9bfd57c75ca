/*
 * Displays bitmaps with rounded corners by passing a fixed corner radius of 180 to
 * RoundedBitmapDisplayer.
 */
package org.lanvavo.dingwork;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class OvalBitmapDisplayer2 extends RoundedBitmapDisplayer {

    public OvalBitmapDisplayer2() {
        super( 180 );
    }
}
