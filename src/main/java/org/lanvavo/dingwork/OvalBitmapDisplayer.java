package org.lanvavo.dingwork;

import com.e.a.b.c.b_2;

public class OvalBitmapDisplayer extends b_2 {

    public OvalBitmapDisplayer() {
        // This passes 180 to b_2. OvalBitmapDisplayer2 passes the same value, and the two classes
        // share no code.
        super( 180 );
    }
}
