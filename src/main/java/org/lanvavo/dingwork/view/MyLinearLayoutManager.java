/*
 * A LinearLayoutManager that sizes its RecyclerView from a fixed per-item size given in dp, not
 * from its children. The constructor converts both dp values to pixels with the display density
 * and records the screen width. onMeasure combines them with the item count.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class MyLinearLayoutManager extends LinearLayoutManager {

    private int onew;
    private int oneh;
    private int maxwidth;
    private float density;


    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout,int onewidth,int oneheight) {
        super(context, orientation, reverseLayout);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;

        maxwidth = dm.widthPixels;
        // Rounds dp to the nearest pixel: 30 dp at density 2.75 gives 82.5, plus 0.5 is 83.
        onew = (int) (onewidth * density + 0.5f);
        oneh = (int) (oneheight * density + 0.5f);
    }
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        try {
            // The parent's specs are ignored: width is state.getItemCount() times one item width, capped at
            // the screen width, and height is always one item height.
            int width = state.getItemCount()*onew;
            int height = oneh;
            // With 10 items of 83 px on a 720-px screen the width is 830, which is capped to 720.
            if(width>maxwidth)
                width=maxwidth;
            setMeasuredDimension(width, height);
        } catch (Exception e) {
            // Any exception during this measurement falls back to the normal measurement with the
            // parent's specs.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
