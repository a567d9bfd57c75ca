/*
 * A GridView that lays out all its rows at full height instead of scrolling, for use inside
 * another scrolling container. Every constructor calls init, which installs Universal Image
 * Loader's PauseOnScrollListener so image loading pauses while the grid is scrolled or flung.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
        init(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure with the largest possible height so every row is shown
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size within the 30 bits MeasureSpec reserves for size,
        // since the top 2 bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
