/*
 * Adds no behaviour to ViewPager: both constructors only pass their arguments through, so it acts
 * exactly like the base class.
 */
package org.lanvavo.dingwork.mediaaccount.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 表情面板的 ViewPager
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
