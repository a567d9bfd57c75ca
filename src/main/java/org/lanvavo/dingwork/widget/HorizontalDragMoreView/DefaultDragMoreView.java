/*
 * Default load-more indicator: getView inflates the layout and keeps its two sections, then the
 * drag and loading callbacks swap which section is visible. getView must run before onDraging or
 * onLoading, since both use the fields it sets.
 */
package org.lanvavo.dingwork.widget.HorizontalDragMoreView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.lanvavo.dingwork.R;

public class DefaultDragMoreView implements ILoadMore {

    /**
     * Section shown while dragging; the one below is shown while loading. Both stay null until
     * getView runs.
     */
    private LinearLayout dragAgoLl;
    private LinearLayout dragLaterLl;


    @Override
    public void startDrag(View moreView) {

    }

    @Override
    public void onDraging(float dragDivce, View moreView) {
        dragAgoLl.setVisibility(View.VISIBLE);
        dragLaterLl.setVisibility(View.GONE);
    }

    @Override
    public void onLoading(View moreView) {
        dragAgoLl.setVisibility(View.GONE);
        dragLaterLl.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView(ViewGroup attachTo) {
        View view = LayoutInflater.from(attachTo.getContext()).inflate(R.layout.view_horizontal_default_more, attachTo, false);
        dragAgoLl = (LinearLayout) view.findViewById(R.id.drag_ago_ll);
        dragLaterLl = (LinearLayout) view.findViewById(R.id.drag_later_ll);
        return view;
    }
}
