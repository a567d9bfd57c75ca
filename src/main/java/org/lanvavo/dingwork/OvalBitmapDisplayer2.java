package org.lanvavo.dingwork;

import com.e.a.b.c.b_2;

public class OvalBitmapDisplayer2 extends b_2 {

    public OvalBitmapDisplayer2() {
        // This is identical to OvalBitmapDisplayer, which also passes 180; a change to one does
        // not reach the other.
        super( 180 );
    }
}
