/*
 * Shows users as rows, each with a name and an avatar. A user with a non-empty avatar value gets
 * that image loaded through Universal Image Loader. Otherwise the row shows a colored circle
 * chosen by the last digit of the uid, with the last two characters of the nickname on it. Each
 * bind sets the visibility of both avatar views, so a recycled row never shows both.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.CUser;

public class ApproveProcessDialogAdapter extends RecyclerView.Adapter<ApproveProcessDialogAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CUser> users;
    /**
     * Shows the headtest drawable while loading, for an empty URI and on failure. It decodes with
     * RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888, caches in memory and on
     * disk, and rounds the corners with radius 6.
     */
    private DisplayImageOptions options2;

    public ApproveProcessDialogAdapter(Context context, List<CUser> users) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.users = users;
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    @Override
    public int getItemCount() {
        // A null user list shows no rows.
        return users == null ? 0 : users.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CUser user = users.get(position);
        holder.name.setText(user.getNickname());

        // TextUtils.isEmpty is true for both null and "", so either value takes the colored circle
        // path.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, options2, null);
        } else {
            // INVISIBLE keeps the image's layout space, so the row keeps its size while the circle
            // shows.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);

            // The circle is picked by the last character of the uid's string form. For example,
            // uid 1047 gives "7" and bg_oval_7. The ten cases cover every digit.
            String dingid = String.valueOf(user.getUid());
            switch (Integer.parseInt(dingid.substring(dingid.length() - 1))) {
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
            String nickname = user.getNickname();
            String name;
            int namelen = nickname.length();
            // Longer nicknames keep only their last two characters; for example, "ABCD" shows
            // "CD". A name of two characters or fewer is shown whole.
            if (namelen > 2) {
                name = nickname.substring(namelen - 2);
            } else {
                name = nickname;
            }
            holder.avatar_name.setText(name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.approve_processuserdialog_item, parent, false));
    }

    /**
     * Holds the picture avatar, the circle avatar with its image and text, and the name label of
     * one row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar, color_img;
        TextView avatar_name, name;
        View color_avatar;

        public MyViewHolder(View itemView) {
            super(itemView);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            avatar = (ImageView) itemView.findViewById(R.id.mem_avatar);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
        }
    }

}
