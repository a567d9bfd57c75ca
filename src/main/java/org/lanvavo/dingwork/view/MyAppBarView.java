/*
 * An AppBarLayout with no added behavior; its two constructors let it be built in code or inflated
 * from XML.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class MyAppBarView extends AppBarLayout {

    public MyAppBarView(Context context) {
        super(context);
    }

    public MyAppBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
