/*
 * Binds PersonLocationInfo rows through the multi-item quick adapter. The constructor maps item
 * type 1 to the offline divider layout and type 2 to the member layout, and convert fills only
 * member rows. The owner sets the mode and the delete listener, and both are read again on each
 * bind. A mode change therefore shows only on rows that are bound again, for example after
 * notifyDataSetChanged.
 */
package org.lanvavo.dingwork.stuffLocation.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.stuffLocation.entity.PersonLocationInfo;
import org.lanvavo.dingwork.stuffLocation.interface2.IondelbtnClickListener;

/**
 * 位置共享组的成员列表。类型 1 是“离线”分隔行，类型 2 是成员行：头像、名字，请求未同意时显示状态
 * （等待同意 / 已拒绝），否则显示距离和地址。管理模式下成员行显示删除按钮。
 */
public class LocationMemberListAdapter extends BaseMultiItemQuickAdapter<PersonLocationInfo, BaseViewHolder> {
    private boolean manageMode;
    private IondelbtnClickListener delClickListener;

    public LocationMemberListAdapter(List<PersonLocationInfo> data) {
        super(data);
        addItemType(1, R.layout.item_location_offline_divider);
        addItemType(2, R.layout.item_location_member);
    }

    /** true 为管理模式（可删除成员） */
    public void setMode(boolean manageMode) {
        this.manageMode = manageMode;
    }

    public void setOnDelClickLister(IondelbtnClickListener listener) {
        this.delClickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final PersonLocationInfo item) {
        // A divider row receives no data from its item, so binding stops here.
        if (item.getItemType() == 1) {
            return;
        }
        helper.setText(R.id.tv_name, item.getUser_name());
        ImageView avatar = helper.getView(R.id.iv_avatar);
        Glide.with(mContext).load(item.getAvatar()).into(avatar);
        String info;
        // Status is compared as text. "0" and "2" replace the location with a status label, and
        // any other value, including null, shows the location. For example, distance "1.2km" and
        // address "X Road" give "1.2km  X Road", joined by two spaces.
        if ("0".equals(item.getStatus())) {
            info = "等待同意";
        } else if ("2".equals(item.getStatus())) {
            info = "已拒绝";
        } else if (TextUtils.isEmpty(item.getDistance())) {
            info = item.getAddress();
        } else {
            info = item.getDistance() + "  " + item.getAddress();
        }
        // The address can be null, so null becomes an empty string before it reaches setText.
        helper.setText(R.id.tv_info, info == null ? "" : info);
        View del = helper.getView(R.id.iv_del);
        del.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        // The click listener is set on every bind, even while the button is hidden. It captures
        // this row's item, so a recycled view reports the row it currently shows. The null check
        // lets rows bind before any delete listener is registered.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delClickListener != null) {
                    delClickListener.onClick(item);
                }
            }
        });
    }
}
