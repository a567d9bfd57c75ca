/*
 * Shows an empty layout. Each time it is marked visible to the user, it posts an EventBus message
 * carrying "EmptyFragmentShowedBusiness" so that subscribers can react.
 */
package org.lanvavo.dingwork.infostream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.EventBusCommonData;

public class EmptyFragmentBusiness extends Fragment {

    private String NESTED_FRAGMENT_TAG = "nf";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_empty, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible posts the event; each time the fragment is shown again,
        // another event is posted.
        if (isVisibleToUser) {
            EventBus.getDefault().post(new EventBusCommonData("EmptyFragmentShowedBusiness"));
        }
    }
}
