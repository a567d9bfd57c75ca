/*
 * Binds a list of CUser entries to rows inflated from approve_showusers_item for a RecyclerView.
 * Each row shows one of two things: the user's remote avatar, loaded through the shared Universal
 * Image Loader singleton with rounded corners, or a colored oval badge picked by the last digit of
 * the uid with the last two characters of the nickname on it. Connector views above and below each
 * row are hidden at the ends of the list, so the rows read as one chain. The adapter keeps the
 * caller's list object, so the caller must notify the adapter after changing that list.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.CUser;

public class ShowApproversAdapter extends RecyclerView.Adapter<ShowApproversAdapter.MyViewHolder> {


    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Looks up every child view once when a row is inflated, so each bind reuses these references
     * instead of calling findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView color_img, avatar;
        TextView avatar_name, name;
        View color_avatar, linetop, linebottom, bottomLine;


        public MyViewHolder(View itemView) {
            super(itemView);
            color_img = itemView.findViewById(R.id.color_img);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            avatar_name = itemView.findViewById(R.id.avatar_name);
            linetop = itemView.findViewById(R.id.linetop);
            linebottom = itemView.findViewById(R.id.linebottom);
            bottomLine = itemView.findViewById(R.id.bottomLine);

            avatar = (ImageView) itemView.findViewById(R.id.mem_avatar);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
        }
    }

    /**
     * The same list object the caller passed in. A null list is allowed, and getItemCount treats
     * it as empty.
     */
    private List<CUser> users;
    /**
     * One options object shared by all rows. The headtest drawable shows while loading, for an
     * empty URI and on failure. RGB_565 uses two bytes per pixel instead of four. Results are
     * cached in memory and on disk, and corners are rounded with a radius of 6 pixels.
     */
    private DisplayImageOptions options2;

    public ShowApproversAdapter(Context context, List<CUser> users) {
        mContext = context;
        // Created once from the context and reused by onCreateViewHolder for every row.
        mInflater = LayoutInflater.from(mContext);
        this.users = users;
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.headtest) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.headtest) // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(6)) // 设置成圆角图片
                .build(); // 构建完成
    }


    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Rows are recycled, so every branch sets each visibility and image itself. A view left
     * untouched would keep the state of the user it showed last.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, so the lookup is in range
        // while the list is unchanged.
        CUser user = users.get(position);
        holder.name.setText(user.getNickname());
        // A non-empty avatar string takes the image path and hides the badge. Both null and an
        // empty string fall through to the badge.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, options2, null);
        } else {
            // INVISIBLE hides the image view but keeps its layout space, unlike GONE.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            String uid = String.valueOf(user.getUid());
            // The last character of the decimal uid picks one of ten oval drawables, so a user
            // gets the same color on every bind. For example, uid 1237 gives "1237", then "7",
            // then bg_oval_7.
            int index = Integer.parseInt(uid.substring(uid.length() - 1));
            switch (index) {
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
            // The badge shows at most the last two characters: "abcde" becomes "de", and a name of
            // one or two characters is shown whole.
            String newname = user.getNickname();
            if (newname.length() > 2){
                newname = newname.substring(newname.length()-2);
            }
            holder.avatar_name.setText(newname);
        }
        // The first row hides its top connector, and the last row hides its bottom connector and
        // bottom divider. In a one-item list position 0 is both first and last, so all three are
        // hidden.
        if (position == 0) {
            holder.linetop.setVisibility(View.GONE);
        } else {
            holder.linetop.setVisibility(View.VISIBLE);
        }
        if (position == getItemCount() - 1) {
            holder.linebottom.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.linebottom.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is passed so the layout params from the XML apply, and attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = mInflater.inflate(R.layout.approve_showusers_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
