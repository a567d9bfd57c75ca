/*
 * Adapter for one RecyclerView list that shows group rows first and user rows after them, all
 * using one shared row layout. onBindViewHolder maps a position below groupCount to a group and
 * any later position to a user, so groupCount must be kept in step with the groups list through
 * setGroups. With displayMode 1, taps are passed to the listeners the caller supplies; in any
 * other mode, user rows show a checkbox, and taps add users to or remove them from the shared
 * selectedUsers list, subject to the cap and the filter lists, and then report to SelUserCallback.
 * The setters only store values and none calls notifyDataSetChanged, so the caller must refresh
 * the list after changing data. Avatars load through Universal Image Loader, or fall back to a
 * coloured oval picked by the last digit of a key string.
 */
package com.brirobex.selectuser.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.selectuser.R;
import com.brirobex.selectuser.callback.SelUserCallback;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Every row, group or user, uses UserViewHolder, so a recycled holder can move between the two
 * kinds of row; each bind method therefore sets the visibility of every view it relies on.
 */
public class UserSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions teamOptions;
    private DisplayImageOptions companyOptions;

    private View.OnClickListener userClickListener;
    private View.OnClickListener groupClickListener;
    private View.OnClickListener headClickListener;
    private SelUserCallback selectListener;

    private String currentUserId;
    private ArrayList<DdUser> users;
    private ArrayList<DdGroup> groups;
    /**
     * 1 means browse mode, with plain taps and a member count on group rows; 2 shows
     * "selected/total" on group rows; any value other than 1 gives user rows a checkbox.
     */
    private int displayMode;

    /**
     * Cached size of groups, used to split positions between groups and users; if the groups list
     * is changed in place without calling setGroups, this count goes stale.
     */
    private int groupCount = 0;
    private boolean hideRight = false;
    private int pendingCount = 0;
    private String tipText;
    /**
     * Cap on selections, checked together with the number of disabled ids; the constructor sets it
     * to 100.
     */
    private int maxSelect;
    /**
     * Users whose ids are in this list get the filter icon and their taps are ignored; the size of
     * this list also counts toward maxSelect.
     */
    private ArrayList<String> disabledIds;
    /**
     * Users whose ids are in this list get the same filter icon and ignored taps as disabled ones,
     * but this list does not count toward the cap.
     */
    private ArrayList<String> excludedIds;
    /**
     * The list is stored as passed in, so the click listener adds to and removes from the caller's
     * own list.
     */
    private ArrayList<DdUser> selectedUsers;
    private String limitMessage;
    private String searchKey;
    private boolean skipUnregistered;
    private boolean enabled = true;

    /**
     * Used only by bindUser to decide whether to show the real-name hint under a matched nickname.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setHeadClickListener(View.OnClickListener clkListener) {
        headClickListener = clkListener;
    }

    public void setHideRight(boolean hideRight) {
        this.hideRight = hideRight;
    }

    public void setUserClickListener(View.OnClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    public void setSelectedUsers(ArrayList<DdUser> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public void setSelectListener(SelUserCallback selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Keeps groupCount in step with the list; null is treated as having no group rows.
     */
    public void setGroups(ArrayList<DdGroup> groups) {
        this.groups = groups;

        if (groups != null) {
            groupCount = groups.size();
        } else {
            groupCount = 0;
        }
    }

    public void setUsers(ArrayList<DdUser> users) {
        this.users = users;
    }

    public void setExcludedIds(ArrayList<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setDisabledIds(ArrayList<String> disabledIds) {
        this.disabledIds = disabledIds;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setLimitMessage(String limitMessage) {
        this.limitMessage = limitMessage;
    }

    public void setSkipUnregistered(boolean skipUnregistered) {
        this.skipUnregistered = skipUnregistered;
    }

    /**
     * The context is cast to Activity, so it must be an Activity or construction throws
     * ClassCastException. The three option sets differ only in their loading, empty and failure
     * drawables; each decodes as RGB_565, caches in memory and on disk, and rounds corners by 6
     * pixels.
     */
    public UserSelectAdapter(Context context, ArrayList<DdUser> users, ArrayList<DdGroup> groups, int displayMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.currentUserId = PreferenceUtil.getString2(context, "userId");
        this.users = users;
        setGroups(groups);
        this.activity = (Activity) context;
        this.displayMode = displayMode;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        teamOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        companyOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company).showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        // Set after the option sets are built; callers can change it later with setMaxSelect.
        maxSelect = 100;
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        View topView;
        View showLayout;
        ImageView selectImage;
        View leftPad;
        ImageView avatarImage;
        TextView rightText;
        ImageView nextArrow;
        View rightLayout;
        TextView nameText;
        TextView inactiveText;
        View colorAvatar;
        ImageView colorImage;
        TextView avatarName;
        ImageView divideLine;

        public UserViewHolder(View itemView) {
            super(itemView);
            topView = itemView.findViewById(R.id.topview);
            showLayout = itemView.findViewById(R.id.showlay);
            selectImage = (ImageView) itemView.findViewById(R.id.selimg);
            leftPad = itemView.findViewById(R.id.leftpad);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_img);
            rightText = (TextView) itemView.findViewById(R.id.righttxt);
            nextArrow = (ImageView) itemView.findViewById(R.id.nextarrow);
            rightLayout = itemView.findViewById(R.id.rightlay);
            nameText = (TextView) itemView.findViewById(R.id.nametxt);
            inactiveText = (TextView) itemView.findViewById(R.id.list_member_noactive);
            colorAvatar = itemView.findViewById(R.id.color_avatar);
            colorImage = (ImageView) itemView.findViewById(R.id.color_img);
            avatarName = (TextView) itemView.findViewById(R.id.avatar_name);
            divideLine = (ImageView) itemView.findViewById(R.id.devideline);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter has only one view type; bind methods tell rows apart by position.
        return new UserViewHolder(inflater.inflate(R.layout.listitem_usersel, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rholder, int position) {
        UserViewHolder holder = (UserViewHolder) rholder;

        // Example: with 3 groups and 5 users, positions 0 to 2 bind groups.get(0..2), and
        // positions 3 to 7 bind users.get(position - 3).
        if (position < groupCount) {
            bindGroup(holder, groups.get(position), position);
        } else {
            bindUser(holder, users.get(position - groupCount), position);
        }
    }

    /**
     * The top spacer appears when a group's category differs from the row above, and the divider
     * appears only when the next group has the same category. Example with categories [1,1,2]: row
     * 0 shows a divider and no spacer; row 1 shows neither; row 2 shows a spacer and no divider
     * because it is the last group.
     */
    private void bindGroup(final UserViewHolder holder, DdGroup group, int position) {
        if (position == 0) {
            holder.topView.setVisibility(View.GONE);
        } else {
            int preGroupId = groups.get(position - 1).getCategory();
            if (group.getCategory() != preGroupId) {
                holder.topView.setVisibility(View.VISIBLE);
            } else {
                holder.topView.setVisibility(View.GONE);
            }
        }
        boolean showDivide = true;
        int nxtPos = position + 1;
        if (nxtPos == groupCount) {
            showDivide = false;
        } else {
            int groupId = group.getCategory();
            int nxtGroupId = groups.get(nxtPos).getCategory();
            if (groupId == nxtGroupId) {
                showDivide = true;
            } else {
                showDivide = false;
            }
        }
        if (showDivide) {
            holder.divideLine.setVisibility(View.VISIBLE);
        } else {
            holder.divideLine.setVisibility(View.GONE);
        }
        // Group rows never show a checkbox, so the left padding takes its place.
        holder.selectImage.setVisibility(View.GONE);
        holder.leftPad.setVisibility(View.VISIBLE);

        // The group is put on the tag so groupClickListener can read which row was tapped.
        holder.showLayout.setTag(group);
        holder.showLayout.setOnClickListener(groupClickListener);
        holder.colorAvatar.setVisibility(View.GONE);
        holder.avatarImage.setVisibility(View.VISIBLE);
        // Type 2 uses the company placeholder and type 0 uses the team placeholder, even when the
        // avatar is empty. Other types load their avatar with team options when one exists, or
        // else fall back to a coloured oval with the first two characters of the alias or name.
        if (group.getType() == 2) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.colorAvatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(group.getAvatar(), holder.avatarImage, companyOptions, null);
        } else if (group.getType() == 0) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.colorAvatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(group.getAvatar(), holder.avatarImage, teamOptions, null);
        } else if (!TextUtils.isEmpty(group.getAvatar())) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.colorAvatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(group.getAvatar(), holder.avatarImage, teamOptions, null);
        } else {
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.colorAvatar.setVisibility(View.VISIBLE);
            String code = group.getColorCode();
            String gname = group.getAlias();
            if (isBlank(gname)) {
                gname = group.getName();
            }
            setAvatarPlaceholder(code, holder.colorImage, holder.avatarName, gname, true);
        }

        // In mode 1, the right side shows the member count followed by a unit suffix. In mode 2,
        // it shows selected over total, so 3 selected out of 10 members reads "3/10". A null set
        // counts as 0.
        if (hideRight) {
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            if (displayMode == 1) {
                HashSet<String> um = group.getMemberIds();
                int um_count = 0;
                if (um != null) {
                    um_count = um.size();
                }
                holder.rightText.setText(um_count + "人");
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.nextArrow.setVisibility(View.VISIBLE);
            } else if (displayMode == 2) {
                HashSet<String> um = group.getMemberIds();
                HashSet<String> sm = group.getSelectedIds();
                int um_count = 0, sm_count = 0;
                if (um != null) {
                    um_count = um.size();
                }
                if (sm != null) {
                    sm_count = sm.size();
                }
                holder.rightText.setText(sm_count + "/" + um_count);
                holder.rightText.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.nextArrow.setVisibility(View.VISIBLE);
            }
        }

        // The inactive note is for users only, so it is hidden on group rows; a non-empty alias
        // wins over the name.
        holder.inactiveText.setVisibility(View.GONE);
        if (!isBlank(group.getAlias())) {
            holder.nameText.setText(group.getAlias());
        } else {
            holder.nameText.setText(group.getName());
        }
    }

    /**
     * The top spacer shows only on the first user row that follows groups, which separates the two
     * sections. With groupCount 3, only position 3 gets it; with no groups, no user row gets one.
     */
    private void bindUser(final UserViewHolder holder, DdUser user, int positon) {
        if (positon == 0) {
            holder.topView.setVisibility(View.GONE);
        } else if (groupCount > 0) {
            if (positon == groupCount) {
                holder.topView.setVisibility(View.VISIBLE);
            } else {
                holder.topView.setVisibility(View.GONE);
            }
        } else {
            holder.topView.setVisibility(View.GONE);
        }

        holder.divideLine.setVisibility(View.VISIBLE);
        holder.rightText.setVisibility(View.GONE);

        // In browse mode the tap goes to the caller's userClickListener; otherwise the checkbox is
        // shown and the adapter's own selectClickListener handles the tap.
        if (displayMode == 1) {
            holder.selectImage.setVisibility(View.GONE);
            holder.leftPad.setVisibility(View.VISIBLE);
            holder.showLayout.setTag(user);
            holder.showLayout.setOnClickListener(userClickListener);
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.leftPad.setVisibility(View.GONE);

            //判断是否选中
            String userId = user.getUserId();

            // Exclusion is checked first, and the disabled list is only searched when the user is
            // not excluded, because both cases lead to the same icon.
            boolean isExclude = false;
            if (excludedIds != null && excludedIds.size() > 0) {
                for (String fltrId : excludedIds) {
                    if (userId.equals(fltrId)) {
                        isExclude = true;
                        break;
                    }
                }
            }

            boolean isDisable = false;//不可以选择的人员
            if (!isExclude) {
                if (disabledIds != null && disabledIds.size() > 0) {
                    for (String disableId : disabledIds) {
                        if (userId.equals(disableId)) {
                            isDisable = true;
                            break;
                        }
                    }
                }
            }

            // Icon priority is filtered, then selected, then unselected; a filtered user shows the
            // filter icon even if it is also in selectedUsers.
            if (isExclude || isDisable) {
                holder.selectImage.setImageResource(R.drawable.sel_filter);
            } else if (isSelected(selectedUsers, user)) {
                holder.selectImage.setImageResource(R.drawable.selbox_y);
            } else {
                holder.selectImage.setImageResource(R.drawable.selbox_n);
            }
            // The checkbox is made non-clickable so taps on it reach showLayout and its listener.
            holder.selectImage.setClickable(false);

            holder.showLayout.setTag(user);
            holder.showLayout.setOnClickListener(selectClickListener);
        }

        // The nickname is shown when present, otherwise the real name; this value is reused for
        // the placeholder text below.
        String uname = user.getNickName();
        if (isBlank(uname)) {
            uname = user.getRealName();
        }
        holder.nameText.setText(uname);

        // The colour key is colorCode, then phone, then userId, taking the first that is not
        // blank, and its last character is parsed as the digit N that picks bg_oval_N. Example: a
        // blank colorCode and a phone ending in 7 give bg_oval_7.
        String userFlag = user.getColorCode();
        if (!isBlank(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatarImage, avatarOptions, null);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.colorAvatar.setVisibility(View.GONE);
        } else {
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.colorAvatar.setVisibility(View.VISIBLE);
            String carray = userFlag;
            if (isBlank(carray)) {
                carray = user.getPhone();
            }
            if (isBlank(carray)) {
                carray = user.getUserId();
            }

            String lastc = carray.substring(carray.length() - 1);
            int lc = Integer.parseInt(lastc);
            switch (lc) {
                case 0:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_9);
                    break;
            }

            // Unlike group rows, which take the first two characters, user placeholders take the
            // last two, so a three-character name keeps only its final two.
            int perLen = uname.length();
            if (perLen > 2) {
                uname = uname.substring(perLen - 2);
            }
            holder.avatarName.setText(uname);
        }

        // The hint applies when a nickname exists and the search key matches the real name but not
        // the nickname. It shows the real name in grey so the user can see why the row matched,
        // for example a nickname of "Tom" and a real name containing the key.
        boolean newUser = !isBlank(user.getNickName()) && containsSearchKey(user.getRealName(), searchKey) && !containsSearchKey(user.getNickName(), searchKey);
        if (newUser) {
            holder.inactiveText.setText("(姓名: " + user.getRealName() + ")");
            holder.inactiveText.setTextColor(0xFF7D7D7D);
            holder.inactiveText.setVisibility(View.VISIBLE);
        } else if ("0".equals(user.getActive())) {
            holder.inactiveText.setText("该用户还未下载注册盯盯");
            holder.inactiveText.setTextColor(0xFFFC686A);
            holder.inactiveText.setVisibility(View.VISIBLE);
        } else {
            holder.inactiveText.setVisibility(View.GONE);
        }

        // A non-empty label takes over the right side as text with no arrow; with no label, the
        // whole right area is hidden.
        if (TextUtils.isEmpty(user.getLabel())) {
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(user.getLabel());
            holder.nextArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The total is the user count plus the cached group count; a null users list counts as
        // zero users.
        int retn = 0;
        if (users == null) {
            retn = 0;
        } else {
            retn = users.size();
        }
        return retn + groupCount;
    }

    /**
     * A user with a positive id matches by userId; a user with id 0 matches by phone instead. A
     * negative id never matches.
     */
    private boolean isSelected(ArrayList<DdUser> hasSelected, DdUser user) {
        if (hasSelected == null || hasSelected.size() == 0) {
            return false;
        }
        boolean retn = false;
        String userId = user.getUserId();
        int uid = Integer.parseInt(userId);
        String userFlag = user.getPhone();

        for (DdUser selectedUser : hasSelected) {
            if (uid > 0 && userId.equals(selectedUser.getUserId())) {
                return true;
            } else if (uid == 0 && userFlag.equals(selectedUser.getPhone())) {
                return true;
            }
        }
        return retn;
    }

    /**
     * A tap is ignored for disabled users, excluded users, and users with active "0" when
     * skipUnregistered is set. Otherwise, a selected user is removed and reported at its old
     * index. An unselected user is added and reported at the new last index, unless the cap is
     * reached. Example: with maxSelect 100, 2 disabled ids and 98 selected, 98 + 2 >= 100, so a
     * toast is shown, selPos stays -1, and no callback fires.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selPos = -1;

            DdUser clkUser = (DdUser) v.getTag();
            String userId = clkUser.getUserId();
            int uid = Integer.parseInt(userId);

            if (disabledIds != null && disabledIds.size() > 0) {
                for (String filterId : disabledIds) {
                    if (userId.equals(filterId)) {
                        return;
                    }
                }
            }

            if (excludedIds != null && excludedIds.size() > 0) {
                for (String filterId : excludedIds) {
                    if (userId.equals(filterId)) {
                        return;
                    }
                }
            }

            if (skipUnregistered && "0".equals(clkUser.getActive())) {
                return;
            }

            // The index is found with the same userId-or-phone rule as isSelected, so sldPos is
            // the position to remove when sldUser is true.
            String userFlag = clkUser.getPhone();
            boolean sldUser = false;
            int sldPos = 0;
            for (DdUser user : selectedUsers) {
                if ((uid > 0 && userId.equals(user.getUserId())) || (uid == 0 && userFlag.equals(user.getPhone()))) {
                    sldUser = true;
                    break;
                }
                sldPos += 1;
            }

            // The checkbox image is updated directly on the tapped row, without notifying the
            // adapter.
            ImageView selectionImage = (ImageView) v.findViewById(R.id.selimg);

            if (sldUser) {
                selectionImage.setImageResource(R.drawable.selbox_n);
                selectedUsers.remove(sldPos);
                selPos = sldPos;
            } else {
                int filtersize = 0;
                if (disabledIds != null) {
                    filtersize = disabledIds.size();
                }

                // With no limitMessage, the toast text is built from maxSelect; otherwise the
                // caller's message is shown as given.
                if (selectedUsers.size() + filtersize >= maxSelect) {
                    if (isBlank(limitMessage)) {
                        ToastUtil.showToast(context, "最多只能选择" + maxSelect + "个成员");
                    } else {
                        ToastUtil.showToast(context, limitMessage);
                    }
                } else {
                    selectionImage.setImageResource(R.drawable.selbox_y);
                    selectedUsers.add(clkUser);

                    selPos = selectedUsers.size() - 1;
                }
            }

            // The first argument is true for an add and false for a removal; the index is the
            // position in selectedUsers before a removal or after an add.
            if (selectListener != null && selPos >= 0) {
                selectListener.oneUserSel(!sldUser, selPos, clkUser);
            }
        }
    };

    /**
     * Only null or "" count as blank; a string of spaces does not.
     */
    protected boolean isBlank(String text) {
        return (text == null || "".equals(text));
    }

    public void setGroupClickListener(View.OnClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    /**
     * Public and static, so other screens can draw the same coloured placeholder. An empty key
     * maps to digit 0. The drawable bg_oval_N is looked up by reflection on R.drawable; if the
     * lookup fails, bg_oval_0 is kept and the stack trace is printed. start picks the first two
     * characters of the name, otherwise the last two.
     */
    public static void setAvatarPlaceholder(String userFlag, ImageView colorImage, TextView textView, String uname, boolean start) {
        int lastc;
        if (!userFlag.isEmpty()) {
            lastc = Integer.parseInt(userFlag.substring(userFlag.length() - 1));
        } else {
            lastc = 0;
        }
        int bgRes = R.drawable.bg_oval_0;
        try {
            String flid = "bg_oval_" + lastc;
            Field field = R.drawable.class.getDeclaredField(flid);
            bgRes = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        colorImage.setImageResource(bgRes);
        int perLen = uname.length();
        if (perLen > 2) {
            if (start) {
                uname = uname.substring(0, 2);
            } else {
                uname = uname.substring(perLen - 2);
            }
        }
        textView.setText(uname);
    }


    /**
     * False when either string is null or empty; otherwise a case-sensitive substring test.
     */
    private boolean containsSearchKey(String source, String keyword) {
        return !TextUtils.isEmpty(source) && !TextUtils.isEmpty(keyword) && source.contains(keyword);
    }
}
