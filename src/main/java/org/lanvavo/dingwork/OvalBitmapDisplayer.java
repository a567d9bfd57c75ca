package org.lanvavo.dingwork;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class OvalBitmapDisplayer extends RoundedBitmapDisplayer {

    public OvalBitmapDisplayer() {
        // This passes 180 to RoundedBitmapDisplayer. OvalBitmapDisplayer2 passes the same value, and the two classes
        // share no code.
        super( 180 );
    }
}
