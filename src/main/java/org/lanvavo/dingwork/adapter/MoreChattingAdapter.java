/*
 * Binds conversation search results into rows with an avatar, a title, matched text and a time.
 * For a private chat, convert looks up the other user in the local user database kept for the
 * current user. For a group, it looks up the group in the local group table. In both cases it
 * writes the id, portrait and title it found back into the result item. Below that, the subtitle
 * shows either the single matched message highlighted by the filter string or a count of matches.
 * getUser, used throughout, reads the current user from the application object.
 */
package org.lanvavo.dingwork.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imlib.model.Conversation;

import java.util.List;

import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SealSearchConversationResult;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DingAvatarView;

public class MoreChattingAdapter extends BaseQuickAdapter<SealSearchConversationResult,BaseViewHolder> {

    /**
     * The search text, passed in once and used to highlight the match in single-result rows.
     */
    private String mFilterString;
    private DisplayImageOptions options;

    public MoreChattingAdapter(int layoutResId, List<SealSearchConversationResult> data,String mFilterString) {
        super(layoutResId, data);
        this.mFilterString = mFilterString;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    @Override
    protected void convert(BaseViewHolder helper, final SealSearchConversationResult item) {

        // Only the row at layout position 0 shows the header label, so it appears once above the
        // whole result list.
        if(helper.getLayoutPosition() == 0){
            helper.getView(R.id.view_top).setVisibility(View.VISIBLE);
            ((TextView)helper.getView(R.id.view_top)).setText("相关聊天记录");
        }else{
            helper.getView(R.id.view_top).setVisibility(View.GONE);
        }

        Conversation conversation = item.getConversation();
        int count = item.getMatchCount();

        ImageView headImageView = (ImageView) helper.getView(R.id.group_avatar);
        TextView titleTextView = (TextView) helper.getView(R.id.list_member_name);
        TextView subtextTextView = (TextView) helper.getView(R.id.subtitle);
        TextView timetextTextView = (TextView) helper.getView(R.id.tv_time);
        DingAvatarView avatarView = (DingAvatarView) helper.getView(R.id.avatar_view);

        subtextTextView.setVisibility(View.VISIBLE);

        // For a private chat, the target id is the other user's id, which is looked up among the
        // current user's entries in the user database.
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            String userid = conversation.getTargetId();
            AllUserDBClient mallDbClient = AllUserDBClient.get(mContext, getUser().getId());
            User user = getUser();
            OneUser oneUser = mallDbClient.getOnesUer(user.getId(), userid);

            SimpleUser userToBeshow = new SimpleUser(oneUser);
            String id = getUser().getId();
            String uc = getUser().getUsername();
            String pwd = getUser().getAvatar();
            String avatar = userToBeshow.getAvatar();
            String clientid = userToBeshow.getClient_id();
            // The display name uses nickname and falls back to user_nickname when nickname is
            // empty or null.
            String username = !TextUtils.isEmpty(userToBeshow.getNickname()) ? userToBeshow.getNickname() : userToBeshow.getuser_nickname();

            // The item is updated here, during binding, so its id, portrait and title reflect what
            // was last drawn for it.
            item.setId(clientid);
            item.setPortraitUri(avatar);

            avatarView.setAvatarInfo(avatar,username, clientid, 40, 40);
            if (!TextUtils.isEmpty(userToBeshow.getNickname())) {
                item.setTitle(userToBeshow.getNickname());
                titleTextView.setText(userToBeshow.getNickname());
            } else {
                item.setTitle(userToBeshow.getuser_nickname());
                titleTextView.setText(userToBeshow.getuser_nickname());
            }
        }

        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            GroupListDBClient groupdbcClient = GroupListDBClient.get(mContext);
            // When no group is found, the row's title and avatar are not set, so a recycled row
            // keeps whatever it showed before.
            Group group = groupdbcClient.select(conversation.getTargetId(), getUser().getId());
            if (group != null) {
                String shortName;
                String avatar = group.getgroup_avatar();

                item.setId(group.getGroup_id());
                item.setPortraitUri(group.getgroup_avatar());

                if (!TextUtils.isEmpty(group.getShort_name())) {
                    item.setTitle(group.getShort_name());
                    titleTextView.setText(group.getShort_name());

                    // The avatar label is at most the first two characters of the name. "Sales"
                    // gives "Sa", while "HR" is used whole.
                    if (group.getShort_name().length() > 2)
                        shortName = group.getShort_name().substring(0, 2);
                    else
                        shortName = group.getShort_name();
                } else {
                    // With no short name, the group nickname is used for both the title and the
                    // avatar label.
                    item.setTitle(group.getNickname());
                    titleTextView.setText(group.getNickname());

                    if (group.getNickname().length() > 2)
                        shortName = group.getNickname().substring(0, 2);
                    else
                        shortName = group.getNickname();
                }

                avatarView.setAvatarInfo(avatar,shortName,group.getGroup_id(),40,40);
            }
        }

        // A single match shows that message with the filter text highlighted, plus its send time.
        // Two or more matches show the count filled into a string resource, for example 5, and
        // hide the time.
        if (count == 1) {
            subtextTextView.setText(CharacterParser.getInstance().getColoredChattingRecord(mFilterString, item.getConversation().getLatestMessage()));
            timetextTextView.setVisibility(View.VISIBLE);
            timetextTextView.setText(BaseUtil.TransTime(conversation.getSentTime()));
        } else {
            subtextTextView.setText(mContext.getResources().getString(R.string.search_item_chat_records, count));
            timetextTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the current user from the application on each call. convert calls it several times
     * per row, and a null user would fail at the first getId.
     */
    private User getUser(){
        DingdingApplication appliaction_app = (DingdingApplication) mContext.getApplicationContext();
        User user = appliaction_app.getCurrentUser();
        return user;
    }
}
