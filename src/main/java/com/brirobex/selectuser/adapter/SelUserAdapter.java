/*
 * Binds a list of users to avatar rows. Each bind either loads the avatar URL through Universal
 * Image Loader with rounded corners and placeholders, or falls back to a coloured circle picked by
 * a digit plus a two-character label. Clicks and long clicks go to one ItemClickListener, with the
 * row's position at click time. The list passed in is kept by reference and not copied, so callers
 * change it and then notify the adapter.
 */
package com.brirobex.selectuser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.selectuser.R;
import com.brirobex.selectuser.entity.DdUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * The strip of chosen users at the bottom of the picker: the avatar, or a coloured circle with
 * the last two characters of the name.
 */
public class SelUserAdapter extends RecyclerView.Adapter<SelUserAdapter.AvatarHolder> {
    private LayoutInflater inflater;
    private ArrayList<DdUser> users;
    private ItemClickListener itemClickListener;
    private DisplayImageOptions options;

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        View colorAvatar;
        ImageView colorImage;
        TextView avatarName;

        AvatarHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.mem_avatar);
            colorAvatar = view.findViewById(R.id.color_avatar);
            colorImage = (ImageView) view.findViewById(R.id.color_img);
            avatarName = (TextView) view.findViewById(R.id.avatar_name);
        }
    }

    public SelUserAdapter(Context context, ArrayList<DdUser> users) {
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        // One placeholder covers loading, an empty URL and a failed load. Images are cached in
        // memory and on disk, and their corners are rounded by 6 pixels.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarHolder(inflater.inflate(R.layout.item_avatar_36, parent, false));
    }

    @Override
    public void onBindViewHolder(final AvatarHolder holder, int position) {
        DdUser user = users.get(position);
        if (!TextUtils.isEmpty(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatarImage, options);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.colorAvatar.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the layout while the coloured
            // circle shows.
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.colorAvatar.setVisibility(View.VISIBLE);
            // The last digit of the user code, the mobile or the uid picks the circle colour.
            String code = user.getColorCode();
            if (TextUtils.isEmpty(code)) {
                code = user.getMobile();
            }
            if (TextUtils.isEmpty(code)) {
                code = user.getUid();
            }
            // A last character of '7' picks bg_oval_7. A non-digit gives -1 and falls back to
            // bg_oval_0.
            int digit = Character.digit(code.charAt(code.length() - 1), 10);
            holder.colorImage.setImageResource(OVALS[digit < 0 ? 0 : digit]);
            String name = user.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                name = user.getNickname();
            }
            if (name == null) {
                name = "";
            }
            // Only the last two characters are shown: "abcd" becomes "cd".
            if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
            holder.avatarName.setText(name);
        }
        // Rows bound while no listener is set get no click handlers. Rows that do get handlers
        // call whichever listener the field holds at click time.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the position stays right after
                    // rows move without a rebind.
                    itemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return users == null ? 0 : users.size();
    }

    private static final int[] OVALS = {R.drawable.bg_oval_0, R.drawable.bg_oval_1, R.drawable.bg_oval_2,
            R.drawable.bg_oval_3, R.drawable.bg_oval_4, R.drawable.bg_oval_5, R.drawable.bg_oval_6,
            R.drawable.bg_oval_7, R.drawable.bg_oval_8, R.drawable.bg_oval_9};
}
