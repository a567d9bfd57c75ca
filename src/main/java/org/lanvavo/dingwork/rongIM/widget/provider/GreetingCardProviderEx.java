/*
 * Adds a greeting-card entry to the chat extension panel, with its own icon and title. On a click
 * it builds an intent for GreetingCardActivity. The intent carries the chat partner or the group
 * as the "member" extra and a fixed page address as "weburl". In a private chat the partner is
 * looked up in the signed-in user's local contact database, and the activity does not open when no
 * record is found.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.greetingcard.GreetingCardActivity;

import xtom.frame.util.ToastUtil;

public class GreetingCardProviderEx extends ProviderFromIPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_greetingcard);
    }

    @Override
    public String obtainTitle(Context context) {
        return "贺卡";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The application object supplies the signed-in user. That user's id picks the per-user
        // database and also keys the lookups below.
        DingdingApplication ddw = (DingdingApplication) currentFragment.getContext()
                .getApplicationContext();
        // Conversation type and target id are read from the extension on every click, so they
        // always describe the chat that is open now.
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();

        Intent intent = new Intent(currentFragment.getActivity(), GreetingCardActivity.class);
        // A private chat passes a SimpleUser built from the stored contact. Every other
        // conversation type passes the group record selected by target id and user id, whatever
        // that lookup returns.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            //先根据单聊用户id查询单聊用户信息
            OneUser oneUser = AllUserDBClient.get(currentFragment.getContext(),
                    ddw.getCurrentUser().getId()).getOnesUer(ddw.getCurrentUser().getId(), targetId);
            // A null record means the target is not among the current user's stored contacts. A
            // toast is shown and the method returns before startActivity, so no card screen opens.
            if (oneUser == null) {
                ToastUtil.showToast(ddw, "不在同一企业/团队不能对他发起贺卡哦");
                return;
            } else {
                SimpleUser su = new SimpleUser(oneUser);
                intent.putExtra("member", su);
            }
        } else {
            //如果是群聊，传递查询到的群信息
            intent.putExtra("member", GroupListDBClient.get(currentFragment.getContext())
                    .select(targetId, ddw.getCurrentUser().getId()));
        }

        // Private and group chats send the same page address; only the member extra differs.
        intent.putExtra("weburl", "https://web.greeting.example/greetingCard/v1/#/gcardlist");
        currentFragment.getActivity().startActivity(intent);
    }
}
