/*
 * Converts a dp gap to pixels once, then adds it as the top offset of every item except the first.
 */
package org.lanvavo.dingwork.mediaaccount.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目之间留出 space dp 的间隔（第一条上方不留）
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(Context context, int spaceDp) {
        // Rounds dp to pixels, for example 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        this.space = (int) (spaceDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and neither does a view the adapter no longer tracks, which
        // reports -1.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
