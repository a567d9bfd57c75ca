/*
 * Displays a placeholder layout and, whenever it becomes the page visible to the user, posts an
 * EmptyFragmentShowed event on the default EventBus.
 */
package org.lanvavo.dingwork.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.EventBusCommonData;

public class EmptyFragment extends Fragment {

    private String NESTED_FRAGMENT_TAG = "nf";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_empty, container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible posts the event; being hidden posts nothing.
        if (isVisibleToUser) {
            EventBus.getDefault().post(new EventBusCommonData("EmptyFragmentShowed"));
        }
    }

}
