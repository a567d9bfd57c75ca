/*
 * Binds blacklist entries to item_blacklist rows through BaseQuickAdapter. Each row shows a VIP
 * badge when is_approve is "1", plus the avatar, nickname and abstract text, and an unbind button
 * whose label depends on whether the entry was already released. Only rows still blacklisted
 * register the button as a child click, so only their taps reach the adapter's item-child-click
 * listener.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.BlackList;
import org.lanvavo.dingwork.view.DingAvatarView;

public  class BlacklistAdapter extends BaseQuickAdapter<BlackList, BaseViewHolder> {

    Context context;


    public BlacklistAdapter(List<BlackList> listBlacklist, Context context) {
        super(R.layout.item_blacklist, listBlacklist);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, BlackList item) {
        final DingAvatarView avatar = helper.getView(R.id.blacklistAvatar);
        if ("1".equals(item.getIs_approve())) {
            helper.getView(R.id.blacklistAvatarVip).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.blacklistAvatarVip).setVisibility(View.GONE);
        }
        // A null or empty isUnbind means the user is still blacklisted. Only then is the button
        // registered for child clicks, so released rows show "已解除" and report no tap.
        if (TextUtils.isEmpty(item.getIsUnbind())) {
            helper.setText(R.id.blacklistUnbind, "解除");
            helper.getView(R.id.blacklistUnbind).setClickable(false);
            helper.addOnClickListener(R.id.blacklistUnbind);

        } else {//isUnbind不为空即已解除
            helper.setText(R.id.blacklistUnbind, "已解除");
            helper.getView(R.id.blacklistUnbind).setClickable(false);
        }
        avatar.setAvatarInfoNoDef(item.getAvatar(), item.getUserName(), item.getBlacklistId(), 40, 40);
        helper.setText(R.id.blacklistNickname, item.getUserName());
        helper.setText(R.id.blacklistCertification, item.getAbstractX());
    }

}
