/*
 * Binds a flat list of CityEntity rows. Rows of item type 1 show their initial in the initial
 * layout, and any other type is bound as a city name.
 */
package org.lanvavo.dingwork.infostream.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.entity.CityEntity;

/**
 * 城市选择列表：类型 1 是首字母标题行，类型 2 是城市行
 */
public class CityAdapter extends BaseMultiItemQuickAdapter<CityEntity, BaseViewHolder> {

    /**
     * These types must match what CityEntity.setItemType stores, because only 1 and 2 have a
     * layout registered here.
     */
    public CityAdapter(List<CityEntity> data) {
        super(data);
        addItemType(1, R.layout.item_city_initial);
        addItemType(2, R.layout.item_select_city);
    }

    @Override
    protected void convert(BaseViewHolder helper, CityEntity item) {
        if (item.getItemType() == 1) {
            helper.setText(R.id.tv_initial, item.getInitial());
        } else {
            helper.setText(R.id.title, item.getName());
        }
    }
}
