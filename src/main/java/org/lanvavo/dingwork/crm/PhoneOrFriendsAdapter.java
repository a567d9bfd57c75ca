/*
 * Shows a list of Customer entries as contact rows in a RecyclerView. Each row has either a loaded
 * image avatar or a coloured circle with the last two characters of the name. It can also show a
 * multi-select check icon and, when type is 0, letter headers that group rows by the first
 * character of their pinyin. The caller supplies the list with setUserList, the row click listener
 * with setAddButtonClickListener and the multi-select flag with setCanchooseMulti.
 * onBindViewHolder tags each row with its Customer and leaves all drawing to setData.
 */
package org.lanvavo.dingwork.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class PhoneOrFriendsAdapter extends RecyclerView.Adapter<PhoneOrFriendsAdapter.MyViewHolder> {

    protected Context mContext;

    private ArrayList<Customer> userList;

    /**
     * One listener is shared by every row's infolay view. It learns which Customer was clicked
     * from the view tag set in onBindViewHolder.
     */
    private View.OnClickListener addButtonClickListener;

    /**
     * Any value other than 0 hides the letter headers; the one-argument constructor passes 1.
     */
    private int type;// 0 时按拼音首字母分组显示


    public PhoneOrFriendsAdapter(Context context) {
        this(context, 1);
    }

    public PhoneOrFriendsAdapter(Context context, int type) {
        mContext = context;
        this.type = type;
        // Uses the headtest drawable while loading, for an empty URI and on failure. Bitmaps are
        // decoded as RGB_565, cached in memory and on disk, and drawn with corners rounded at
        // radius 6.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * The adapter keeps this exact list. Changes made to it show only after the caller notifies
     * the adapter, and a null list gives zero rows.
     */
    public void setUserList(ArrayList<Customer> dataList) {
        this.userList = dataList;
    }

    @Override
    public PhoneOrFriendsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        MyViewHolder viewHolder = new MyViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_contact_customer, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PhoneOrFriendsAdapter.MyViewHolder holder, int i) {
        Customer mUser = userList.get(i);
        // The tag and listener are set again on every bind because row views are recycled;
        // otherwise a reused view would report the Customer it showed before.
        holder.infolay.setTag(mUser);
        holder.infolay.setOnClickListener(addButtonClickListener);
        setData(holder, mUser, i);
    }

    public void setAddButtonClickListener(View.OnClickListener onClickListener) {
        addButtonClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    private void setData(MyViewHolder holder, Customer mUser, int position) {
        holder.name.setText(mUser.getPhone_nickname());
        // With multi-select on, rows whose isCustomer() is true get the sel_have_new icon and are
        // made non-clickable. Other rows show sel_yes_new or sel_no_new according to isSelect()
        // and stay clickable.
        if (canShooseMulti) {// 多选时显示多选框
            holder.checkBtn.setVisibility(View.VISIBLE);
            if (mUser.isCustomer()) {
                holder.checkBtn.setImageResource(R.drawable.sel_have_new);
                holder.infolay.setClickable(false);
            } else {
                if (mUser.isSelect()) {
                    holder.checkBtn.setImageResource(R.drawable.sel_yes_new);
                } else {
                    holder.checkBtn.setImageResource(R.drawable.sel_no_new);
                }
                holder.infolay.setClickable(true);
            }
        } else {
            holder.checkBtn.setVisibility(View.GONE);
        }
        // bottom_view shows only under the last row; for example, with 5 items only position 4
        // shows it.
        if (position == getItemCount() - 1) {
            holder.bottom_view.setVisibility(View.VISIBLE);
        } else {
            holder.bottom_view.setVisibility(View.GONE);
        }
        // Integer.parseInt throws NumberFormatException for null or non-numeric text. A missing or
        // non-numeric uid therefore counts as 0, which rules out the image avatar below.
        int uid = 0;
        try {
            uid = Integer.parseInt(mUser.getUid());
        } catch (NumberFormatException e) {
            uid = 0;
        }
        holder.ddicon.setVisibility(View.GONE);
        boolean hasAvator = false;
        // The image avatar is used only when uid is positive and the avatar string is neither null
        // nor empty. In every other case the coloured-circle branch below runs.
        if (uid > 0 && !isNull(mUser.getAvatar())) {
            hasAvator = true;
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mUser.getAvatar(), holder.avator, options, null);
        }
        String nameStr = null;
        if (position == getItemCount() - 1) {
            holder.lineimg.setVisibility(View.VISIBLE);
        } else {
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        if (!hasAvator) {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // 没有头像时按 uid 末位或手机号末位选择背景色
            int colorIndex;
            // For a positive uid, uid % 10 is always 0 to 9, so one case below always matches; for
            // example, uid 1234 gives 4 and bg_oval_4.
            if (uid > 0) {
                colorIndex = uid % 10;// 十个图片
            } else {
                // Without a usable uid, the last character of the mobile number picks the colour.
                // A number ending in 7 gives bg_oval_7, and a non-digit last character gives 0.
                String mobile = mUser.getPhone_mobile();
                String lastDigit = mobile.substring(mobile.length() - 1);
                colorIndex = 0;
                try {
                    colorIndex = Integer.parseInt(lastDigit);
                } catch (NumberFormatException e) {
                    colorIndex = 0;
                }
            }
            switch (colorIndex) {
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
            nameStr=mUser.getPhone_nickname();

            // Keeps only the last two characters, so "ABCD" shows "CD". Names of one or two
            // characters are shown whole.
            int len = nameStr.length();
            if (len > 2) {
                nameStr = nameStr.substring(len - 2);
            }
            holder.avatar_name.setText(nameStr);
        }
        holder.avator.setTag(R.id.TAG, mUser);
        holder.infolay.setTag(mUser);
        holder.infolay.setTag(R.id.infolay, false);
        // A header shows when this row's first pinyin character differs from the previous row's,
        // so the list must be sorted by pinyin to get one header per letter. For example, a
        // previous "li" and a current "liu" both give "l", so the header is hidden. Position 0 has
        // no previous row and always shows its header. A null or empty pinyin groups under "#".
        if (type == 0) {

            String firstChar = null;
            if (position > 0) {
                String prevPinyin = userList.get(position - 1).getPinyin();
                firstChar = prevPinyin != null && !prevPinyin.isEmpty() ? prevPinyin.substring(0, 1) : "#";
            }

            nameStr = "#";
            if (mUser != null && mUser.getPinyin() != null && !mUser.getPinyin().isEmpty()) {
                nameStr = mUser.getPinyin().substring(0, 1);
            }

            if (firstChar != null && firstChar.equals(nameStr)) {
                holder.first_word_layout.setVisibility(View.GONE);
            } else {
                holder.first_word_layout.setVisibility(View.VISIBLE);
                holder.first_word.setText(nameStr);
            }
        } else {
            holder.first_word_layout.setVisibility(View.GONE);
        }


        if (mUser.isCustomer()) {
            holder.addBtn.setVisibility(View.GONE);
            holder.addedText.setVisibility(View.VISIBLE);
        } else {
            holder.addBtn.setVisibility(View.VISIBLE);
            holder.addedText.setVisibility(View.GONE);
        }
        holder.addBtn.setVisibility(View.GONE);
    }

    /**
     * 多选时使用，是否可多选
     */
    public void setCanchooseMulti(boolean can) {
        canShooseMulti = can;
    }

    /**
     * Off by default, so the check icon stays hidden until setCanchooseMulti(true) is called and
     * rows are rebound.
     */
    private boolean canShooseMulti;

    /**
     * Treats both null and the empty string as missing; used to decide whether an avatar URL can
     * be loaded.
     */
    protected boolean isNull(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avator;


        ImageView ddicon;
        ImageView lineimg;

        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
        View bottom_view;
        View infolay;
        View first_word_layout;
        TextView first_word;
        TextView addedText;
        Button addBtn;
        ImageView checkBtn;

        /**
         * Looks up every row view once per holder, so binding only fills in values.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            ddicon = (ImageView) itemView.findViewById(R.id.ddicon);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            bottom_view = itemView.findViewById(R.id.bottom_view);
            infolay = itemView.findViewById(R.id.infolay);
            first_word_layout = itemView.findViewById(R.id.pinyin_first_word);
            first_word = (TextView) itemView.findViewById(R.id.first_word_tx);
            addedText = (TextView) itemView.findViewById(R.id.added_customer);
            addBtn = (Button) itemView.findViewById(R.id.add_customer);
            checkBtn = (ImageView) itemView.findViewById(R.id.checkbox);
        }
    }

    DisplayImageOptions options;


}
