/*
 * Shows the members that can be chosen as copy recipients (cc) in ChooseCcMembersActivity. Each
 * row shows a display name, a checkbox mirroring the user's admin_flag, and either a downloaded
 * avatar or a colored circle with the name's last two characters. Checking a box or tapping a row
 * flips admin_flag on the shared SimpleUser and reports the change through changeCcUsers. In "多选"
 * mode the checkbox is hidden, and tapping a row closes the activity instead. Note names set
 * through setnote_names replace nicknames in the displayed name.
 */
package org.lanvavo.dingwork.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ChooseCcMembersActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

public class ChooseCcMemberAdapter extends RecyclerView.Adapter<ChooseCcMemberAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ChooseCcMembersActivity mContext;
    private ArrayList<SimpleUser> userList;
    /**
     * Compared against "多选" in both binding and the row click listener to choose how the rows
     * behave.
     */
    private String selectMode;
    /**
     * ImageLoader display options for avatars, built once in the constructor and reused for every
     * row.
     */
    private DisplayImageOptions options;

    public ChooseCcMemberAdapter(ChooseCcMembersActivity c, ArrayList<SimpleUser> user, String selectMode) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        this.userList = user;
        this.selectMode = selectMode;
        // Display options for avatars loaded through ImageLoader. All three drawable slots use headtest,
        // and decoding uses RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)

                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))

                .build();
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must refresh the
     * adapter.
     */
    public void setList(ArrayList<SimpleUser> user) {
        this.userList = user;
    }

    // Create member variables for any view that will be set
    // as you render a row
    class ViewHolder extends RecyclerView.ViewHolder {
        View bottomview;
        CheckBox chioce;
        ImageView avator;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
        ImageView lineimg;
        View view_emp;
        TextView name;
        ImageView lastimg;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            // Only the checkbox, the avatar views and the name are looked up, and the other holder
            // fields stay null.
            chioce = (CheckBox) itemView.findViewById(R.id.chioce);

            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
        }
    }

    /**
     * Sets the note-name list that setDataText searches for a display name matching each user's
     * client id.
     */
    public void setnote_names(ArrayList<NoteName> n){
        note_names = n;
    }
    private ArrayList<NoteName> note_names;


    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ChooseCcMemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = mInflater.inflate(R.layout.listitem_ccmember, parent, false);
        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Get the data model based on position
        final SimpleUser user = userList.get(position);

        setData_2(viewHolder, user, position);
        viewHolder.itemView.setTag(R.id.TAG,user);
    }


    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (userList == null) {
            return 0;
        } else {
            return userList.size();
        }
    }

    /**
     * Binds the row's content, then stores the position and the user in tags for the shared click
     * listener.
     */
    private void setData_2(final ViewHolder holder, final SimpleUser user, int position) {
        setDataText(holder, user, position);
        holder.itemView.setTag(R.id.index, position);

        holder.itemView.setTag(R.id.TAG, user);
        holder.itemView.setOnClickListener(homeclicklistener);

    }

    /**
     * One listener serves every row and finds its user through the R.id.TAG tag. Outside "多选"
     * mode, each tap flips admin_flag between 0 and 1 and reports true or false to the activity.
     * notifyDataSetChanged then rebinds the checkboxes to match.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser)v.getTag(R.id.TAG);
            if(selectMode.equals("多选")) {
                mContext.finish();
            }else {
                if (user.getadmin_flag() == 0) {
                    user.setadmin_flag(1);
                    mContext.changeCcUsers(user,true);
                } else {
                    user.setadmin_flag(0);
                    mContext.changeCcUsers(user,false);
                }
                notifyDataSetChanged();
            }
        }
    };


    /**
     * Opens a private chat with the tagged user's client id and nickname, and logs a
     * "linkman_user_chat" event.
     */
    private View.OnClickListener chatclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);

            DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());

            MobclickAgent.onEvent(mContext, "linkman_user_chat");
        }
    };

    /**
     * 设置条目的名称、选中状态和头像
     *
     * @param holder   holder
     * @param user
     * @param position
     */
    private void setDataText(ViewHolder holder, final SimpleUser user, int position) {
        // The raw nickname is kept for the avatar initials, while showname may be replaced by a
        // note name.
        String name = user.getNickname();

        String showname = user.getNickname();

        String uid = user.getClient_id();

        // The first NoteName whose uid equals the user's client id supplies the displayed name.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName n : note_names) {
                if (n.getuid().equals(uid)) {
                    showname = n.getnote_name();

                    break;
                }

            }

        }
        holder.name.setText(showname);

        // Removes the old listener before setting the state, so a recycled holder does not report
        // the previous user's change while being bound.
        holder.chioce.setOnCheckedChangeListener(null);
        // Only an admin_flag of 1 shows as checked, and any other value shows unchecked.
        if(user.getadmin_flag() == 1){
            holder.chioce.setChecked(true);
        }else{
            holder.chioce.setChecked(false);
        }

        // Checking the box directly updates admin_flag and the activity the same way a row tap
        // does.
        holder.chioce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    user.setadmin_flag(1);
                    mContext.changeCcUsers(user,true);
                }else{
                    user.setadmin_flag(0);
                    mContext.changeCcUsers(user,false);
                }
            }
        });

        if(selectMode.equals("多选")){
            holder.chioce.setVisibility(View.GONE);
        }

        String usercode = user.getusercode();
        user.getis_activated();

        // The avatar URL is stored as the view's plain tag, and the user is stored under R.id.TAG.
        holder.avator.setTag(user.getAvatar());
        holder.avator.setTag(R.id.TAG, user);

        // A non-empty URL is loaded with the shared options. Otherwise the colored circle with
        // initials is shown instead.
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance()
                    .displayImage(user.getAvatar(), holder.avator, options, null);

            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.GONE);
            holder.color_avatar.setVisibility(View.VISIBLE);

            // The color key falls back from usercode to mobile to client id, skipping each value
            // that is null or empty.
            String temp = usercode;
            if (isNull(temp)) {
                temp = user.getmobile();
            }
            if (isNull(temp)) {
                temp = user.getClient_id();
            }

            // The last character of the key picks one of ten circles, e.g. a key ending in "4"
            // uses bg_oval_4. A non-digit last character picks a circle from its character
            // code, and a missing or empty key uses bg_oval_0.
            int color = 0;
            if (!isNull(temp)) {
                char last = temp.charAt(temp.length() - 1);
                // Character.digit gives -1 for a letter. So a key ending in 'A' (code 65) gives 65
                // % 10 = 5, which picks bg_oval_5.
                color = Character.digit(last, 10) >= 0 ? Character.digit(last, 10) : last % 10;
            }
            // The value is always between 0 and 9, so one of the cases always sets the circle
            // image.
            switch (color) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }

            // Only the last two characters are shown, so "张小明" becomes "小明", and names of two
            // characters or fewer are shown whole.
            int len = name.length();
            String show_avatar_name = name;
            if (len > 2) {
                show_avatar_name = name.substring(len - 2);
            }
            holder.avatar_name.setText(show_avatar_name);
        }

    }

    /**
     * Treats both null and "" as missing.
     */
    protected boolean isNull(String s) {
        return s == null || "".equals(s);
    }
}
