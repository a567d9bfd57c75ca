/*
 * Shows channel tabs as selectable labels and pre-selects items in the first eight layout
 * positions the first time each is bound. Selection is held in an identity set and mirrored into
 * each item's flag as 1 or 0, and a tap toggles both.
 */
package org.lanvavo.dingwork.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InfoTab;

public class ChannelAdapter extends BaseQuickAdapter<InfoTab, BaseViewHolder> {
    /**
     * Identity sets, so distinct InfoTab objects are tracked separately even if they compare
     * equal; mBound records items bound at least once.
     */
    private final Set<InfoTab> mBound = Collections.newSetFromMap(new IdentityHashMap<InfoTab, Boolean>());
    private final Set<InfoTab> mSelected = Collections.newSetFromMap(new IdentityHashMap<InfoTab, Boolean>());
    public ChannelAdapter(List<InfoTab> data) {
        super(R.layout.item_rv_channel_first, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoTab item) {
        final TextView tv = helper.getView(R.id.tv_name);
        tv.setText(item.getName());
        //Set the first 8 items as the default selected tabs
        if (mBound.add(item) && helper.getLayoutPosition() <= 7) {
            mSelected.add(item);
            item.setIsSeclectd(1);
        }
        // Holders are recycled across items, so the selected state is reset from mSelected on
        // every bind.
        tv.setSelected(mSelected.contains(item));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the label's current state and keeps mSelected and the item's flag
                // in step with it.
                if (v.isSelected()) {
                    v.setSelected(false);
                    mSelected.remove(item);
                    item.setIsSeclectd(0);
                } else {
                    v.setSelected(true);
                    mSelected.add(item);
                    item.setIsSeclectd(1);
                }
            }
        });
    }
}
